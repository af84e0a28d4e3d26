/*
 * Declares per-session lookups that return a home directory string, a Vector of groups and a
 * config string, plus one shared constant.
 */
package com.novell.vo.serviceProviders;

import com.novell.vo.sessionManager.PortalSession;

import java.util.Vector;

public interface NDSUtility
{
	public static final String USER_HOME_DIRECTORY = "NWUserHomeDir";
	
	public String getUserHomeDirectory(PortalSession session);
	
	public Vector getUserGroups(PortalSession session);	
	
	public String getUserConfig(PortalSession session);

}
