// Stand-in for an SNMP library (not available), handing on to SNMP4J: the base of SNMP values;
// each turns itself into an SNMP4J Variable.
package Snmp2;

import org.snmp4j.smi.Variable;

public abstract class SnmpVar
{
	abstract Variable toVariable();
}
