package com.novell.vo.configManager;

import com.novell.vo.event.DefaultPortalEventImpl;

/**
 * This class events that will refresh an individual portal's settings.
 * 
 */
public class RefreshPortalSettingsEvent extends DefaultPortalEventImpl
{

}
