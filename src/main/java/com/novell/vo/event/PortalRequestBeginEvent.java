package com.novell.vo.event;

import com.novell.vo.sessionManager.PortalSession;

/** 
 * Fires when a request begins.
 */
public class PortalRequestBeginEvent extends PortalRequestEvent
{

    /** Creates new PortalRequestBeginEvent */
    public PortalRequestBeginEvent(PortalSession sess) 
    {
      // The session is stored through PortalRequestEvent.setSession.
      super(sess);
    }
    
    public PortalRequestBeginEvent() 
    {}
}
