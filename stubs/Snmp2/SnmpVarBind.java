// Stand-in for an SNMP library (not available), handing on to SNMP4J: one variable binding
// (OID and value) of a PDU.
package Snmp2;

public class SnmpVarBind
{
	public SnmpOID oid;
	public SnmpVar variable;

	public SnmpVarBind()
	{
	}
}
