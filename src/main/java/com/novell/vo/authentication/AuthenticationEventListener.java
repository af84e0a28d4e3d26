package com.novell.vo.authentication;

import com.novell.vo.sessionManager.PortalSession;

/**
 * Listener for login and logout on a portal session; pre and post logout calls bracket the logout
 * itself.
 */
public interface AuthenticationEventListener
{
	// called when a login occurs
	public void loginEvent(PortalSession pSession);

  // called just before a logout occurs
	public void preLogoutEvent(PortalSession pSession);

	// called just after a logout occurs
	public void postLogoutEvent(PortalSession pSession);

}
