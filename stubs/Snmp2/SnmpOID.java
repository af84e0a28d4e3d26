// Stand-in for an SNMP library (not available), handing on to SNMP4J: an OBJECT IDENTIFIER value,
// written dotted with or without a leading dot.
package Snmp2;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

public class SnmpOID extends SnmpVar
{
	private final OID oid;

	public SnmpOID(String oid)
	{
		this.oid = new OID(oid.startsWith(".") ? oid.substring(1) : oid);
	}

	OID toOID()
	{
		return oid;
	}

	Variable toVariable()
	{
		return oid;
	}
}
