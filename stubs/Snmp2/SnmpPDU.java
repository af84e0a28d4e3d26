// Stand-in for an SNMP library (not available), handing on to SNMP4J: a PDU as its public fields;
// command holds the BER tag of the PDU type as a signed byte (-92 v1 trap, -89 v2 trap).
package Snmp2;

import java.net.InetAddress;
import java.util.Vector;

public class SnmpPDU
{
	public int reqid;
	/** sysUpTime in hundredths of a second. */
	public long time;
	public String community;
	public InetAddress agent_addr;
	public int trap_type;
	public int specific_type;
	public byte command;
	public SnmpOID enterprise;
	/** SnmpVarBind elements. */
	public Vector variables = new Vector();

	public SnmpPDU(SnmpAPI api)
	{
	}
}
