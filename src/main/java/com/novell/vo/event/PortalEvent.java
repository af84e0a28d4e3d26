package com.novell.vo.event;

import java.io.Serializable;

/**
 * This interface declares all the capabilities that must be implemented by any
 * class trying to do the work of a PortalEvent.  PortalEvents are meant to be
 * broadcast to all GadgetServers (and their associated gadgets) currently
 * running within the portal environment.  When implementing <code>PortalEvent</code>,
 * the class <code>DefaultPortalEventImpl.java</code> can be used as a
 * base.  However, that is by no means required.
 * <p>
 * <b>Note</b>: subclasses of this interface must ensure <code>Serializable</code> capability.
 * <p>
 * Only the method <code>getSendToAllServers()</code> from this interface is of any 
 * real concern to you.  This method is what declares whether the event of interest
 * is destined to remain local to the Portal Server it originated with, or if it
 * should be broadcast out to all running GadgetServers in the cloud.
 * 
 */
public abstract interface PortalEvent extends Serializable
{
	public long getTimeStamp();
	public void setTimeStamp(long timeStamp);
	
	//Should this event be sent to all remote Portal Servers?
	public boolean getSendToAllServers();
	public void setSendToAllServers(boolean sendToAllServers);
	
	//Send this event to the specified remote Portal Servers (overrides setSendToAllServers)
	public String[] getSendToServers();
	/**
	 * When this is non-null the dispatcher sends only to these locations and ignores
	 * getSendToAllServers. An empty array delivers nowhere, not even locally.
	 */
	public void setSendToServers(String[] saSendToServers);
	
	//Get the BaseURL of the Portal Server from where this event came from
	public String getOriginServerID();
	/**
	 * The dispatcher fills this in before sending. The receiver requires it to appear exactly in
	 * the location list and its host to resolve to the sender's address.
	 */
	public void setOriginServerID(String serverID);
	
	//Was this event raised locally or remotely?
	public boolean isLocalEvent();
	/**
	 * The dispatcher clears this only on the broadcast path, after local delivery.
	 */
	public void setLocal(boolean bIsLocal);
}
