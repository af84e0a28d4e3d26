// Stand-in for an SNMP library (not available), handing on to SNMP4J: the callbacks a session's
// user supplies.
package Snmp2;

public interface SnmpClient
{
	boolean callback(SnmpSession session, SnmpPDU pdu, int error_status_or_reqId);

	boolean authenticate(SnmpPDU pdu, String community);

	void debugPrint(String message);
}
