/*
 * Single sign-on provider that never supplies credentials: getCredentials ignores all three of its
 * arguments and returns null.
 */
package com.novell.vo.authentication;

import com.novell.vo.sessionManager.PortalSession;

import java.util.Properties;

public class DefaultSSO implements SingleSignOnProvider
{

  public Properties getCredentials(String strTechnique, 
		                           Authenticatable ssoCredentials, 
                                   PortalSession portalsession) 
  {
	// No credentials exist
    return null;
  }

}
