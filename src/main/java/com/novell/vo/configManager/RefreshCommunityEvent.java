package com.novell.vo.configManager;

import com.novell.vo.event.DefaultPortalEventImpl;

/**
 * This class events that will refresh individual communities.
 * 
 */
public class RefreshCommunityEvent extends DefaultPortalEventImpl
{
	private String m_sDN = null;

	/**
	 * Constructor
	 */
	public RefreshCommunityEvent(String sDN)
	{
		// The DN is stored unchecked and may be null.
		m_sDN = sDN;
	}

	/**
	 * Return the FDN of the community to refresh
	 */
	public String getDN()
	{
		return m_sDN;
	}
}
