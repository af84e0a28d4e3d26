package com.novell.vo.configManager;

import com.novell.vo.event.DefaultPortalEventImpl;

/**
 * This class events that will refresh the stylesheet cache.
 * 
 */
public class RefreshStylesheetCacheEvent extends DefaultPortalEventImpl
{
	/**
	 * Constructor
	 */
	public RefreshStylesheetCacheEvent()
	{
	}
}
