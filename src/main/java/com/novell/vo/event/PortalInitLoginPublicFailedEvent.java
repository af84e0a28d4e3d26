/*
 * Event for a failed initial public login that can hold a session and report itself to a given
 * host as an SNMP v1 trap.
 */
package com.novell.vo.event;

import Snmp2.SnmpException;
import Snmp2.SnmpString;

import com.novell.vo.debug.Debug;
import com.novell.vo.sessionManager.PortalSession;
import com.novell.vo.snmp.PortalSnmpAgent;

import java.net.UnknownHostException;

/** 
 * PortalInitLoginPublicFailedEvent
 * 
 * This class can be extended by handler to react to failed initial public login attempts
 */
public class PortalInitLoginPublicFailedEvent extends PortalInitFailedEvent
{
    /**
     * This declaration shadows the inherited session field, so the constructor below sets this one
     * and not the superclass's.
     */
    protected PortalSession session;
	
    /** Creates new PortalInitLoginPublicFailedEvent */
    public PortalInitLoginPublicFailedEvent() 
    {}
    
    public PortalInitLoginPublicFailedEvent( PortalSession sess) 
    {
	session = sess;  
    }
	
    /**
     * Builds an agent for the host, binds one text message and sends a v1 trap; host and SNMP
     * errors are logged under "Snmp" at level 1, not rethrown.
     */
    public void SendTrap(String host) {
	try{
	    PortalSnmpAgent theAgent = new PortalSnmpAgent(host);
	    theAgent.addVarBind(".1.3.6.1.4.1.23.2.97.1.2",
				new SnmpString("Initial login to LDAP server as public user failed"));
	    theAgent.sendV1Trap(1);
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
