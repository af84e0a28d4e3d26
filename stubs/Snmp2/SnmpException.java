// Stand-in for an SNMP library (not available), handing on to SNMP4J: the error the library raises.
package Snmp2;

public class SnmpException extends Exception
{
	public SnmpException(String message)
	{
		super(message);
	}
}
