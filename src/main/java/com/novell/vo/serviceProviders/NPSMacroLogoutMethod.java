/*
 * Clears the session's NPSMACROCACHE attribute on login and again before logout, so each login
 * starts with an empty macro cache; the post-logout event does nothing.
 */
package com.novell.vo.serviceProviders;

import com.novell.vo.authentication.AuthenticationEventListener;
import com.novell.vo.sessionManager.PortalSession;

public class NPSMacroLogoutMethod implements AuthenticationEventListener
{

	public NPSMacroLogoutMethod()
	{

	}

	public void loginEvent(PortalSession session)
	{
		session.removeAttribute("NPSMACROCACHE");
	}

	public void preLogoutEvent(PortalSession session)
	{
		session.removeAttribute("NPSMACROCACHE");
	}

	public void postLogoutEvent(PortalSession session)
	{

	}

}
