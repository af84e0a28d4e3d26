package com.novell.vo.configManager;

import com.novell.vo.event.DefaultPortalEventImpl;

/**
 * This class events that will refresh the logging manager.
 * 
 */
public class RefreshLoggingManagerEvent extends DefaultPortalEventImpl
{
	/**
	 * Constructor
	 */
	public RefreshLoggingManagerEvent()
	{
	}
}
