/*
 * Declares one call that returns a user's credentials as Properties for a session.
 */
package com.novell.vo.authentication;

import com.novell.vo.sessionManager.PortalSession;

import java.util.Properties;

public interface SingleSignOnProvider {

	public Properties getCredentials(String portalUserID, Authenticatable authenticatable, PortalSession sess);
	
}
