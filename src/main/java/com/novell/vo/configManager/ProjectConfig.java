package com.novell.vo.configManager;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;

/**
 * This class contains the configuration for a project, which is handled
 * like a community.
 */
public class ProjectConfig extends CommunityConfig 
{

	/**
	 * Constructor
	 */
	public ProjectConfig()
	{
		// All behavior is inherited from CommunityConfig, so a project is stored and read exactly
		// like a community.
		super();
	}

	/**
	 * Constructor
	 */
	public ProjectConfig(PortalConnection pcPortal, String sFDN)
			throws PortalDirectoryException
	{
		super(pcPortal, sFDN);
	}
}
