// Stand-in for an SNMP library (not available), handing on to SNMP4J: the library's entry point and
// its version constants. Sessions open their own SNMP4J transport, so start() has nothing to run.
package Snmp2;

public class SnmpAPI
{
	public static final int SNMP_VERSION_1 = org.snmp4j.mp.SnmpConstants.version1;
	public static final int SNMP_VERSION_2C = org.snmp4j.mp.SnmpConstants.version2c;

	public SnmpAPI()
	{
	}

	public void start()
	{
	}
}
