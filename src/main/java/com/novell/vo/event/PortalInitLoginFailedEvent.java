package com.novell.vo.event;

import Snmp2.SnmpException;
import Snmp2.SnmpString;

import com.novell.vo.debug.Debug;
import com.novell.vo.snmp.PortalSnmpAgent;

import java.net.UnknownHostException;

/** 
 * PortalInitLoginFailedEvent
 * 
 * This class can be extended by handler to react to failed initial login attempts
 */
public class PortalInitLoginFailedEvent extends PortalInitFailedEvent
{
	/** Creates new PortalInitLoginFailedEvent */
	public PortalInitLoginFailedEvent() 
	{}
	
    /**
     * Failures to resolve the host or to send the trap are logged and swallowed, so callers never
     * see them.
     */
    public void SendTrap(String host) {
	try{
	    PortalSnmpAgent theAgent = new PortalSnmpAgent(host);
	    theAgent.addVarBind(".1.3.6.1.4.1.23.2.97.1.2",
				new SnmpString("The initial login to LDAP as PCO user failed"));
	    // This sends an SNMP v1 trap with specific code 2, which tells this event apart from the
	    // public-user case.
	    theAgent.sendV1Trap(2);
	}
	catch (UnknownHostException e)
	{
	    Debug.log("Snmp",1,e);
	}
	catch (SnmpException e)
	{
	    Debug.log("Snmp",1,e);
	}
    }
	
}
