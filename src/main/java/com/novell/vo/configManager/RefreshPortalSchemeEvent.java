package com.novell.vo.configManager;

import com.novell.vo.event.DefaultPortalEventImpl;

/**
 * This class events that will refresh individual portal schemes.
 * 
 */
public class RefreshPortalSchemeEvent extends DefaultPortalEventImpl
{
	private String m_sDN = null;
	private String m_sGUID = null;

	/**
	 * Constructor
	 */
	public RefreshPortalSchemeEvent(String sDN, String sGUID)
	{
		// The DN and GUID are stored unchecked and may be null, since they are taken straight from
		// the caller.
		m_sDN = sDN;
		m_sGUID = sGUID;
	}

	/**
	 * Return the FDN of the scheme to refresh
	 */
	public String getDN()
	{
		return m_sDN;
	}

	/**
	 * Return the GUID of the scheme to refresh
	 */
	public String getGUID()
	{
		return m_sGUID;
	}

}
