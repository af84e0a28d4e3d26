/*
 * Gadget-creation failure event that sends itself as an SNMP v1 trap numbered 8, carrying the
 * gadget DN and a fixed text; host lookup and SNMP errors are logged, never thrown.
 */
package com.novell.vo.event;

import Snmp2.SnmpException;
import Snmp2.SnmpString;

import com.novell.vo.debug.Debug;
import com.novell.vo.snmp.PortalSnmpAgent;

import java.net.UnknownHostException;

public class GadgetCreateFailureClassNotFoundEvent extends GadgetCreateFailureEvent
{
	/**
	 * Hides the parent's field of the same name; the one-argument constructor fills both, so getDN
	 * and SendTrap agree, while the no-argument constructor leaves both null.
	 */
	protected String gadgetDN = null;
	
	public GadgetCreateFailureClassNotFoundEvent()
	{
		super();		
	}
	
	public GadgetCreateFailureClassNotFoundEvent(String gadgetDN)
	{
		super(gadgetDN);		
		this.gadgetDN = gadgetDN;
	}
	public void SendTrap (String host)
	{
		try
		{
			PortalSnmpAgent agent = new PortalSnmpAgent(host);
			agent.addVarBind(".1.3.6.1.4.1.23.2.97.1.2", new SnmpString("user entered a null password"));
			agent.addVarBind(".1.3.6.1.4.1.23.2.97.1.1", new SnmpString( gadgetDN ));
			agent.sendV1Trap(8);
		}
		catch(UnknownHostException uhe)
		{
			Debug.log("Snmp", 1, uhe);		
		}
		catch(SnmpException snmpe)
		{
			Debug.log("Snmp", 1, snmpe);				
		}
	}//end SendTrap routine
}
