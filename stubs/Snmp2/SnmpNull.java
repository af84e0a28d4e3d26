// Stand-in for an SNMP library (not available), handing on to SNMP4J: a NULL value.
package Snmp2;

import org.snmp4j.smi.Null;
import org.snmp4j.smi.Variable;

public class SnmpNull extends SnmpVar
{
	Variable toVariable()
	{
		return new Null();
	}
}
