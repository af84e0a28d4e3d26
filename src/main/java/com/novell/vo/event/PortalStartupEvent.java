package com.novell.vo.event;

/** 
 * StartupEvent
 * 
 * This class fires when the portal is initialized.  
 */
public class PortalStartupEvent extends DefaultPortalEventImpl
{

}
