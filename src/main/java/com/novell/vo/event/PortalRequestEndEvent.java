package com.novell.vo.event;

import com.novell.vo.sessionManager.PortalSession;

/** 
 * Fires when a request ends.
 */
public class PortalRequestEndEvent extends PortalRequestEvent
{

    /** Creates new PortalRequestEndEvent */
    public PortalRequestEndEvent(PortalSession sess) 
    {
      // The session is stored through PortalRequestEvent.setSession.
      super(sess);
    }
    
    public PortalRequestEndEvent() 
    {}
}
