/*
 * Null-password login event that keeps the user name it was given and sends an SNMP v1 trap with a
 * message and that name.
 */
package com.novell.vo.event;

import Snmp2.SnmpException;
import Snmp2.SnmpString;

import com.novell.vo.debug.Debug;
import com.novell.vo.snmp.PortalSnmpAgent;

import java.net.UnknownHostException;

public class PortalLoginFailedBadCredentialsNullPasswordEvent
	extends PortalLoginFailedEvent
{
    protected String username;
    
    /** Creates new PortalLoginFailedBadCredentialsNullPasswordEvent */
    public PortalLoginFailedBadCredentialsNullPasswordEvent() 
    {}
    
    public PortalLoginFailedBadCredentialsNullPasswordEvent( String s) 
    {
		username = s;  
    }
    
    /**
     * This override returns the stored name instead of reading the inherited properties, so
     * SendTrap works even when props is null.
     */
    public String getUserName()
    {
		return username;	
    }

    /**
     * Host and SNMP errors are logged under "Snmp" at level 1 and are not rethrown.
     */
    public void SendTrap(String host) {
		try{
	    	String usr = getUserName();
	    
	    	PortalSnmpAgent theAgent = new PortalSnmpAgent(host);
	    	theAgent.addVarBind(".1.3.6.1.4.1.23.2.97.1.2",
				new SnmpString("user entered a null password"));
	    	theAgent.addVarBind(".1.3.6.1.4.1.23.2.97.1.5",
				new SnmpString(usr));
	    	theAgent.sendV1Trap(4);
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
