// Stand-in for an SNMP library (not available), handing on to SNMP4J: a TimeTicks value
// (hundredths of a second).
package Snmp2;

import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;

public class SnmpTimeticks extends SnmpVar
{
	private final long ticks;

	public SnmpTimeticks(long ticks)
	{
		this.ticks = ticks;
	}

	Variable toVariable()
	{
		return new TimeTicks(ticks);
	}
}
