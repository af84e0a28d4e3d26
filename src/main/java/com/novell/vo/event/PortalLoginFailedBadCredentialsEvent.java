/*
 * Bad-credentials login event that sends an SNMP v2 trap carrying a message plus the user name and
 * directory read from the inherited login properties.
 */
package com.novell.vo.event;

import Snmp2.SnmpException;
import Snmp2.SnmpOID;
import Snmp2.SnmpString;

import com.novell.vo.debug.Debug;
import com.novell.vo.snmp.PortalSnmpAgent;

import java.net.UnknownHostException;
import java.util.Properties;

/** 
 * PortalLoginFailedBadCredentialsEvent
 * 
 * This class can be extended by handler to react to failed login attempts
 */
public class PortalLoginFailedBadCredentialsEvent extends PortalLoginFailedEvent
{

    /** Creates new PortalLoginFailedBadCredentialsEvent */
    public PortalLoginFailedBadCredentialsEvent() 
    {}
    
    /**
     * SendTrap reads the user name and directory from these properties, so they must be set before
     * a trap is sent.
     */
    public PortalLoginFailedBadCredentialsEvent( Properties p) 
    {
      props = p;  
    }
    
    public void SendTrap(String host) {
		try {
	    	// With the no-argument constructor props stays null, and this call then throws a
	    	// NullPointerException that neither catch below handles.
	    	String usr = getUserName();
	    	String dir = getDirectory();
	    
	    	PortalSnmpAgent theAgent = new PortalSnmpAgent(host);
	    	theAgent.addVarBind(".1.3.6.1.4.1.23.2.97.1.2",
				new SnmpString("user entered a bad username or password"));
	    	theAgent.addVarBind(".1.3.6.1.4.1.23.2.97.1.5",
				new SnmpString(usr));
	    	theAgent.addVarBind(".1.3.6.1.4.1.23.2.97.1.3",
				new SnmpString(dir));
	    	// Only host and SNMP errors are caught and logged; the event itself is unchanged.
	    	theAgent.sendV2Trap(new SnmpOID(".1.3.6.1.4.1.23.2.97.2.1.1.3"));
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
