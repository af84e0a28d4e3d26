/*
 * Failed-initialization event that can carry the session it concerns; the no-argument constructor
 * leaves the session null.
 */
package com.novell.vo.event;

import com.novell.vo.sessionManager.PortalSession;

public class PortalInitFailedEvent extends DefaultPortalEventImpl
{  
	  protected PortalSession session;		

	  /** Creates new PortalInitFailedEvent */
    public PortalInitFailedEvent() 
    {}
    
    public PortalInitFailedEvent( PortalSession sess) 
    {
      session = sess;  
    }
}
