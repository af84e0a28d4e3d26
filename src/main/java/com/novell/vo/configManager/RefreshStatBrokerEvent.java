package com.novell.vo.configManager;

import com.novell.vo.event.DefaultPortalEventImpl;

/**
 * This class events that will refresh the statistics broker cache.
 * 
 */
public class RefreshStatBrokerEvent extends DefaultPortalEventImpl
{
	/**
	 * Constructor
	 */
	public RefreshStatBrokerEvent()
	{
	}
}
