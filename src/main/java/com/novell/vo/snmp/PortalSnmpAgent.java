/*
 * Builds SNMP v1 and v2c trap PDUs and sends them over one SnmpSession, which each send opens and
 * closes around its own PDU. Callers either collect variable bindings in the agent's own list with
 * addVarBind and then call a send overload that takes no list, or they pass their own Vector.
 * Every send copies the list into the PDU, so clearing or reusing the list afterwards leaves that
 * PDU unchanged. Trap time comes from SnmpTrapManager's uptime. The static target address and port
 * are set from configuration and are read when an agent is constructed with defaults.
 */
package com.novell.vo.snmp;

import Snmp2.SnmpAPI;
import Snmp2.SnmpClient;
import Snmp2.SnmpException;
import Snmp2.SnmpNull;
import Snmp2.SnmpOID;
import Snmp2.SnmpPDU;
import Snmp2.SnmpSession;
import Snmp2.SnmpTimeticks;
import Snmp2.SnmpVar;
import Snmp2.SnmpVarBind;

import com.novell.vo.debug.Debug;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

public class PortalSnmpAgent extends Thread implements SnmpClient
{
	/**
	 * Shared binding list filled by addVarBind and insertVarBindElementAt. It persists across
	 * sends until clearVarBindList empties it, so a second trap sent without clearing repeats the
	 * first trap's bindings.
	 */
	private Vector varBindList = new Vector();
	private SnmpSession m_session;
	private SnmpAPI m_api;
	private final static String DT = "PortalSnmpAgent";
	/**
	 * Rebuilt by every send method, so after a send it holds the last PDU built.
	 */
	private SnmpPDU m_trap;
	/**
	 * Used as the enterprise of every v1 trap except those sent through the overloads that take
	 * their own OID.
	 */
	private String enterpriseOID;
	private String m_target;
	private String m_community;
	/**
	 * These defaults are read only when a constructor that fills in defaults runs, so changing
	 * them later does not move an agent already built.
	 */
	private static String s_target = "Localhost";
	private static int s_port = 162;

public PortalSnmpAgent(String target, int port, String community) throws UnknownHostException,SnmpException
{
	m_api = new SnmpAPI();
	m_api.start();

	m_target = target;
    m_community = community;

	// Version 1 is the starting version; a sendV2Trap call switches the session to 2C and
	// each v1 send switches it back to version 1.
	m_session = new SnmpSession(m_api);
	m_session.version = SnmpAPI.SNMP_VERSION_1;
	// This agent is the session's SnmpClient, so the callback, authenticate and debugPrint methods
	// below serve this session.
	m_session.client = this;
	m_session.peername = target;
	m_session.remote_port = port;
	m_session.community = community;
	m_session.retries = 2;
	m_session.timeout = 5000;
    enterpriseOID = ".1.3.6.1.4.1.23.2.97";
}



public PortalSnmpAgent() throws UnknownHostException, SnmpException
{
	// default address and port #.  public community string.
	this (s_target, s_port, "public");
}



/**
 * Unlike the no-argument constructor, this uses the literal "Localhost" rather than s_target, so
 * setTargetAddress has no effect here.
 */
public PortalSnmpAgent(int port) throws UnknownHostException, SnmpException
{
	// default address (localhost). public community string.
	this("Localhost", port, "public");
}

public PortalSnmpAgent(int port, String target) throws UnknownHostException, SnmpException
{
	// public community string.
	this(target, port, "public");
}



public PortalSnmpAgent(String target) throws UnknownHostException, SnmpException
{
	//s_port, public community string.
	this(target, s_port, "public");
}



public SnmpVarBind addVarBind (String oid)
{
   SnmpVarBind varBind = addVarBind(oid, null);
   return varBind;
}



public SnmpVarBind addVarBind (String oid, SnmpVar snmpVar)
{
	SnmpVarBind varBind = new SnmpVarBind();
	varBind.oid = new SnmpOID(oid);
	// A null value becomes an SnmpNull, so a binding can be added by OID alone, as the
	// one-argument overload does.
	varBind.variable = (snmpVar != null) ? snmpVar : new SnmpNull();
	varBindList.addElement(varBind);
	return varBind;
}



public SnmpVarBind insertVarBindElementAt (String oid, SnmpVar snmpVar, int index)
{
	SnmpVarBind varBind = new SnmpVarBind();
	varBind.oid = new SnmpOID(oid);
	varBind.variable = (snmpVar != null) ? snmpVar : new SnmpNull();
	// The index must lie between 0 and the list's size, or Vector.insertElementAt throws
	// ArrayIndexOutOfBoundsException.
	varBindList.insertElementAt(varBind, index);
	return varBind;
}



/**
 * Writes into the caller's Vector instead of the agent's list; the v2 send methods use the insert
 * form of this to prepend their header bindings to a copy.
 */
public SnmpVarBind addVarBind(String oid, SnmpVar snmpVar, Vector vector)
{
	SnmpVarBind varBind = new SnmpVarBind();
	varBind.oid = new SnmpOID(oid);
	varBind.variable = (snmpVar != null) ? snmpVar : new SnmpNull();
	vector.addElement(varBind);
	return varBind;
}



public SnmpVarBind insertVarBindElementAt(String oid, SnmpVar snmpVar, Vector vector, int index)
{
	SnmpVarBind varBind = new SnmpVarBind();
	varBind.oid = new SnmpOID(oid);
	varBind.variable = (snmpVar != null) ? snmpVar : new SnmpNull();
	vector.insertElementAt(varBind, index);
	return varBind;
}




public void clearVarBindList()
{
	varBindList.removeAllElements();
}


public void sendV1Trap(String dest, String community, int traptype, int backuptrap, Vector vb)
{
	try
	{
		m_session.open();
		m_session.version = SnmpAPI.SNMP_VERSION_1;
		// Peer name and community are set on the shared session and stay there, so a later
		// overload that does not set them, such as sendV1Trap(int, int, Vector), sends to this
		// last destination.
		m_session.peername = dest;
		m_session.community = community;
		m_trap = new SnmpPDU(m_api);
		m_trap.reqid = 0;
		// Uptime is in hundredths of seconds since SnmpTrapManager was constructed; if none has
		// been, the start time is still 0 and this is milliseconds since the epoch divided by 10.
		m_trap.time = SnmpTrapManager.getPortalUptime();
		m_trap.community = community;
		m_trap.agent_addr = InetAddress.getLocalHost();
		m_trap.trap_type = traptype;
		m_trap.specific_type = backuptrap;
		m_trap.command = -92;

		m_trap.enterprise = new SnmpOID(enterpriseOID);
		if (vb == null )
			vb = new Vector();
		// A null list sends a trap with no bindings. The clone is shallow, so later additions to
		// or removals from the caller's list do not change this PDU, though the SnmpVarBind
		// objects are shared.
		m_trap.variables = (Vector) vb.clone();

		m_session.send(m_trap);
		m_session.close();
	}catch (SnmpException e)
	{
		// Failures are only logged at level 1; the caller gets no exception or return value to
		// detect them.
		Debug.log(DT, 1, e);
	}catch (UnknownHostException u)
	{
		Debug.log(DT, 1, u);
	}
}


public void sendV1Trap(String dest, String community, String enterpriseOID, int traptype, int backuptrap, Vector vb)
{
	try
	{
		m_session.open();
		m_session.version = SnmpAPI.SNMP_VERSION_1;
		m_session.peername = dest;
		m_session.community = community;
		m_trap = new SnmpPDU(m_api);
		m_trap.reqid = 0;
		m_trap.time = SnmpTrapManager.getPortalUptime();
		m_trap.community = community;
		m_trap.agent_addr = InetAddress.getLocalHost();
		m_trap.trap_type = traptype;
		m_trap.specific_type = backuptrap;
		m_trap.command = -92;

		// Uses the parameter, which hides the enterpriseOID field, so the agent's default
		// enterprise is untouched.
		m_trap.enterprise = new SnmpOID(enterpriseOID);

		if (vb == null)
			vb = new Vector();
		m_trap.variables = (Vector) vb.clone();

		m_session.send(m_trap);
		m_session.close();
	}
	catch (SnmpException e)
	{
		Debug.log(DT, 1, e);
	}
	catch (UnknownHostException u)
	{
		Debug.log(DT, 1, u);
	}
}


public void sendV1Trap(int traptype, int backuptrap, Vector vb)
{
	try
	{
		// The session's peer and community are left as last set: the constructor's values unless
		// an earlier overload changed them. Only the PDU community comes from m_community.
		m_session.open();
		m_session.version = SnmpAPI.SNMP_VERSION_1;
		m_trap = new SnmpPDU(m_api);
		m_trap.reqid = 0;
		m_trap.time = SnmpTrapManager.getPortalUptime();
		m_trap.community = m_community;
		m_trap.agent_addr = InetAddress.getLocalHost();
		m_trap.trap_type = traptype;
		m_trap.specific_type = backuptrap;
		m_trap.command = -92;

		m_trap.enterprise = new SnmpOID(enterpriseOID);

		if (vb == null)
			vb = new Vector();
		m_trap.variables = (Vector) vb.clone();

		m_session.send(m_trap);
		m_session.close();
	}
	catch (SnmpException e)
	{
		Debug.log(DT, 1, e);
	}
	catch (UnknownHostException u)
	{
		Debug.log(DT, 1, u);
	}
}


public void sendV1Trap(int traptype, int backuptrap)
{
	sendV1Trap(traptype, backuptrap, varBindList);
}

public void sendV1Trap(int traptype, Vector vb)
{
	// 6 is the SNMPv1 enterpriseSpecific generic trap type, so traptype travels as the specific
	// trap code.
	sendV1Trap(6, traptype, vb);
}

public void sendV1Trap(int backuptrap)
{
	sendV1Trap(6, backuptrap, varBindList);
}


public void sendV1Trap(int backuptrap, String enterpriseOID)
{
	// Passing m_target and m_community resets the session to the constructor's destination, and
	// the enterpriseOID parameter replaces the default for this trap only.
	sendV1Trap(m_target, m_community, enterpriseOID, 6, backuptrap, varBindList);
}


public void sendV2Trap(String dest, String community, SnmpOID trapType, Vector vb)
{
	try
	{
		m_session.open();
		m_session.peername = dest;
		m_session.community = community;
		m_session.version = SnmpAPI.SNMP_VERSION_2C;
		m_trap = new SnmpPDU(m_api);
		m_trap.reqid = 0;
		m_trap.time = SnmpTrapManager.getPortalUptime();
		m_trap.community = community;
		m_trap.agent_addr = InetAddress.getLocalHost();
		m_trap.command = -89;
		// Built from the same time as the PDU header, so the sysUpTime binding and the PDU time
		// agree.
		SnmpTimeticks upTime = new SnmpTimeticks(m_trap.time);

		// The varbinds are prepended to a copy, so the caller's list, or the agent's own, is left as it was.
		vb = (vb == null) ? new Vector() : (Vector) vb.clone();

		// snmpTrapOID.0 and sysUpTime.0 lead the v2 trap varbinds
		SnmpVarBind snmpVarBind1 = insertVarBindElementAt(".1.3.6.1.6.3.1.1.4.1.0", trapType, vb, 0);
		// Inserting at 0 again pushes the trap OID to second place: a list [a] becomes [trapOID,
		// a], then [sysUpTime, trapOID, a].
		SnmpVarBind snmpVarBind2 = insertVarBindElementAt(".1.3.6.1.2.1.1.3.0", upTime, vb, 0);

		m_trap.variables = (Vector) vb.clone();

		m_session.send(m_trap);
		m_session.close();
	}
	catch (SnmpException e)
	{
		Debug.log(DT, 1, e);
	}
	catch (UnknownHostException u)
	{
		Debug.log(DT, 1, u);
	}
}



public void sendV2Trap(String dest, String community, SnmpOID trapType)
{
	sendV2Trap (dest, community, trapType, varBindList);
}


public void sendV2Trap(SnmpOID trapType, Vector vb)
{
	try
	{
		// Unlike the overload above, this does not set the peer or community on the session, so
		// the trap goes wherever the last call pointed it.
		m_session.open();
		m_session.version = SnmpAPI.SNMP_VERSION_2C;
		m_trap = new SnmpPDU(m_api);
		m_trap.reqid = 0;
		m_trap.time = SnmpTrapManager.getPortalUptime();
		m_trap.community = m_community;
		m_trap.agent_addr = InetAddress.getLocalHost();
		m_trap.command = -89;
		SnmpTimeticks upTime = new SnmpTimeticks(m_trap.time);

		// The varbinds are prepended to a copy, so the caller's list, or the agent's own, is left as it was.
		vb = (vb == null) ? new Vector() : (Vector) vb.clone();

		SnmpVarBind snmpVarBind1 = insertVarBindElementAt(".1.3.6.1.6.3.1.1.4.1.0", trapType, vb, 0);
		SnmpVarBind snmpVarBind2 = insertVarBindElementAt(".1.3.6.1.2.1.1.3.0", upTime, vb, 0);

		m_trap.variables = (Vector) vb.clone();

		m_session.send(m_trap);
		m_session.close();
	}
	catch (SnmpException e)
	{
		Debug.log(DT, 1, e);
	}
	catch (UnknownHostException u)
	{
		Debug.log(DT, 1, u);
	}
}

/**
 * Uses the agent's own list.
 */
public void sendV2Trap(SnmpOID trapType)
{
	sendV2Trap(trapType, varBindList);
}


/**
 * Returns true for every response without inspecting it.
 */
public synchronized boolean callback(SnmpSession session, SnmpPDU pdu, int error_status_or_reqId)
{
	return true;
}


/**
 * Accepts every PDU, whatever its community.
 */
public boolean   authenticate(SnmpPDU pdu, String community)
{
	return true;
}


public void debugPrint(String message)
{
	Debug.log(DT, 1, message);
}



public static void setTargetAddress(String address)
{
	s_target = address;
}



/**
 * There is no getter for the port; it is read only in the constructors.
 */
public static void setTargetPort(int port)
{
	s_port = port;
}


public static String getTargetAddress()
{
	return s_target;
}


}
