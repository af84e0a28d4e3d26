// Stand-in for an SNMP library (not available), handing on to SNMP4J: an OCTET STRING value.
package Snmp2;

import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

public class SnmpString extends SnmpVar
{
	private final String value;

	public SnmpString(String value)
	{
		this.value = value;
	}

	Variable toVariable()
	{
		return value == null ? new OctetString() : new OctetString(value);
	}
}
