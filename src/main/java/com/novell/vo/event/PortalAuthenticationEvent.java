/*
 * Event wrapping a PortalSession; getUserName reads the user CN from that session, so it needs the
 * one-argument constructor, since the no-argument one leaves the session null.
 */
package com.novell.vo.event;

import com.novell.vo.sessionManager.PortalSession;

public class PortalAuthenticationEvent extends DefaultPortalEventImpl 
{
	protected PortalSession session = null;
	
	public PortalAuthenticationEvent()
	{
		super();		
	}
	
	public PortalAuthenticationEvent( PortalSession session)
	{
		super();
		this.session = session;		
	}

	public String getUserName()
	{
		return session.getUserCN();
	}
	
	public PortalSession getPortalSession()
	{
		return session;
	}

}
