package com.novell.vo.configManager;

import com.novell.vo.event.DefaultPortalEventImpl;

/**
 * <b>RefreshSyncGadgetsEvent</b> is the portal-specific refresh sync gadgets 
 * event in the eDir-based portal.
 * 
 * @see com.novell.vo.event.DefaultPortalEventImpl
 */
public class RefreshSyncGadgetsEvent extends DefaultPortalEventImpl
{
	
}
