package com.novell.vo.configManager;

import com.novell.vo.event.DefaultPortalEventImpl;

/**
 * This class events that will refresh the skin cache.
 * 
 */
public class RefreshSkinCacheEvent extends DefaultPortalEventImpl
{
	/**
	 * Constructor
	 */
	public RefreshSkinCacheEvent()
	{
	}
}
