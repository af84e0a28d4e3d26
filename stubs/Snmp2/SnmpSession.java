// Stand-in for an SNMP library (not available), handing on to SNMP4J: a session to one peer, set up
// through its public fields. open() makes an SNMP4J UDP transport, send() sends a v1 trap (PDUv1) or
// a v2c trap to peername:remote_port with the session's version, close() releases the transport.
// Only traps are sent: nothing here waits for a response.
package Snmp2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpSession
{
	public int version = SnmpAPI.SNMP_VERSION_1;
	public SnmpClient client;
	public String peername;
	public int remote_port = 162;
	public String community = "public";
	public int retries;
	/** Milliseconds. */
	public int timeout = 5000;

	private Snmp snmp;

	public SnmpSession(SnmpAPI api)
	{
	}

	public void open() throws SnmpException
	{
		close();
		try {
			snmp = new Snmp(new DefaultUdpTransportMapping());
		}
		catch (IOException e) {
			throw new SnmpException("Cannot open SNMP transport: " + e.getMessage());
		}
	}

	/** Sends the trap; on failure the session is closed and SnmpException thrown. */
	public void send(SnmpPDU pdu) throws SnmpException
	{
		if (snmp == null)
			throw new SnmpException("Session not open");
		try {
			int type = pdu.command; // SNMP4J keeps PDU types as the same signed bytes
			PDU out;
			if (type == PDU.V1TRAP) {
				PDUv1 v1 = new PDUv1();
				if (pdu.enterprise != null)
					v1.setEnterprise(pdu.enterprise.toOID());
				if (pdu.agent_addr != null)
					v1.setAgentAddress(new IpAddress(pdu.agent_addr));
				v1.setGenericTrap(pdu.trap_type);
				v1.setSpecificTrap(pdu.specific_type);
				v1.setTimestamp(pdu.time);
				out = v1;
			}
			else if (type == PDU.TRAP) {
				out = new PDU();
			}
			else {
				throw new SnmpException("Only traps can be sent, not PDU type " + type);
			}
			out.setType(type);
			out.setRequestID(new Integer32(pdu.reqid));
			for (int i = 0; pdu.variables != null && i < pdu.variables.size(); i++) {
				SnmpVarBind vb = (SnmpVarBind) pdu.variables.elementAt(i);
				out.add(new VariableBinding(vb.oid.toOID(), vb.variable.toVariable()));
			}

			String comm = (pdu.community != null) ? pdu.community : community;
			CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>(
				new UdpAddress(InetAddress.getByName(peername), remote_port), new OctetString(comm));
			target.setVersion(version);
			target.setRetries(retries);
			target.setTimeout(timeout);
			snmp.send(out, target);
		}
		catch (UnknownHostException e) {
			close();
			throw new SnmpException("Unknown host " + peername);
		}
		catch (IOException | IllegalArgumentException e) {
			close();
			throw new SnmpException("Cannot send trap to " + peername + ":" + remote_port + ": " + e.getMessage());
		}
		catch (SnmpException e) {
			close();
			throw e;
		}
	}

	public void close()
	{
		if (snmp != null) {
			try {
				snmp.close();
			}
			catch (IOException e) {
				// the transport is gone either way
			}
			snmp = null;
		}
	}
}
