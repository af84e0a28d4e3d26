package com.novell.vo.configManager;

import com.novell.vo.event.DefaultPortalEventImpl;

/**
 * This class events that will refresh individual portal gadgets.
 * 
 */
public class RefreshPortalGadgetEvent extends DefaultPortalEventImpl
{
	private String m_sDN = null;

	/**
	 * Constructor
	 */
	public RefreshPortalGadgetEvent(String sDN)
	{
		// The DN is stored unchecked and may be null.
		m_sDN = sDN;
	}

	/**
	 * Return the FDN of the portal gadget to refresh
	 */
	public String getDN()
	{
		return m_sDN;
	}
}
