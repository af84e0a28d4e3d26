package com.novell.vo.event;

import java.util.Properties;

/** 
 * LoginFailedEvent
 * 
 * This class can be extended by handler to react to failed login attempts
 */
public class PortalLoginFailedEvent extends DefaultPortalEventImpl
{
	/**
	 * The keys read from this object are Username, Directory and BROWSER_ADDR, and each is
	 * case-sensitive.
	 */
	protected Properties props;	

	/** Creates new PortalLoginFailedEvent */
    public PortalLoginFailedEvent() 
    {}
    
    public PortalLoginFailedEvent( Properties p) 
    {
      props = p;  
    }
    
    public String getUserName()
    {
	// This throws NullPointerException when the no-argument constructor was used and props is
	// still null.
	return props.getProperty( "Username");	
    }
    
    public String getDirectory()
    {
	return props.getProperty( "Directory");	
    }
    
    public String getBrowserAddr()
    {
	return props.getProperty( "BROWSER_ADDR");	
    }
	
}
