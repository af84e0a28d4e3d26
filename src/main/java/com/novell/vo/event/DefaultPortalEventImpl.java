package com.novell.vo.event;

import java.io.Serializable;

/**
 * Base event. The wrapper fields stay null until a setter runs, so the getters return 0 or false
 * for unset values.
 */
public class DefaultPortalEventImpl implements PortalEvent, Serializable
{
	//Was this event raised locally or remotely?  Assume locally raised unless otherwise specified
	private boolean bIsLocalEvent = true;
	
	private Long timeStamp = null;
	private Boolean bSendToAllServers = null;
	private String originServerID = null;
	private String[] m_saSendToServers = null;
	
	public long getTimeStamp()
	{
		return (timeStamp != null) ? timeStamp.longValue() : 0;
	}
	public void setTimeStamp(long timeStamp)
	{
		// The array is kept as passed and is not copied, so the caller's later changes show
		// through.
		this.timeStamp = new Long(timeStamp);
	}

	/**
	 * Does nothing here. Failure events that send traps override it.
	 */
	public void SendTrap (String host){;}
	
	//Should this event be sent to all remote Portal Servers?
	public boolean getSendToAllServers()
	{
		return (bSendToAllServers != null) ? bSendToAllServers.booleanValue() : false;
	}
	public void setSendToAllServers(boolean sendToAllServers)
	{
		bSendToAllServers = new Boolean(sendToAllServers);
	}

	//Send this event to the specified remote Portal Servers (overrides setSendToAllServers)
	public String[] getSendToServers()
	{
		return m_saSendToServers;
	}
	public void setSendToServers(String[] saSendToServers)
	{
		m_saSendToServers = saSendToServers;
	}
	
	public String getOriginServerID() { return originServerID; }
	public void setOriginServerID(String serverID) { originServerID = serverID; }
	
	public boolean isLocalEvent() { return bIsLocalEvent; }
	public void setLocal(boolean bIsLocal) { bIsLocalEvent = bIsLocal; }
}
