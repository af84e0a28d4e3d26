package com.novell.vo.configManager;

import com.novell.vo.event.DefaultPortalEventImpl;

/**
 * This class events that will refresh the inheritance cache.
 * 
 */
public class RefreshInheritCacheEvent extends DefaultPortalEventImpl
{
	/**
	 * Constructor
	 */
	public RefreshInheritCacheEvent()
	{
	}
}
