package com.novell.vo.configManager;

import com.novell.vo.event.DefaultPortalEventImpl;

/**
 * This class events that will refresh the portal gadget data cache.
 * 
 */
public class RefreshPortalGadgetDataEvent extends DefaultPortalEventImpl
{
	/**
	 * Constructor
	 */
	public RefreshPortalGadgetDataEvent()
	{
	}
}
