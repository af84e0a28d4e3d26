package com.novell.vo.configManager;

import com.novell.vo.event.DefaultPortalEventImpl;

/**
 * This class events that will refresh an individual portal group.
 * 
 */
public class RefreshPortalGroupEvent extends DefaultPortalEventImpl
{
	private String m_sDN = null;

	/**
	 * Constructor
	 */
	public RefreshPortalGroupEvent(String sDN)
	{
		// The DN is stored unchecked and may be null.
		m_sDN = sDN;
	}

	/**
	 * Return the FDN of the portal group to refresh
	 */
	public String getDN()
	{
		return m_sDN;
	}
}
