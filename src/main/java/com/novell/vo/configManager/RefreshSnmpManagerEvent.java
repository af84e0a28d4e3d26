package com.novell.vo.configManager;

import com.novell.vo.event.DefaultPortalEventImpl;

/**
 * This class events that will refresh the snmp manager.
 * 
 */
public class RefreshSnmpManagerEvent extends DefaultPortalEventImpl
{
	/**
	 * Constructor
	 */
	public RefreshSnmpManagerEvent()
	{
	}
}
