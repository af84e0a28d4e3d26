package com.novell.vo.event;

import com.novell.vo.sessionManager.PortalSession;

/** 
 * Fires when a user logs out of the Portal.
 */
public class PortalLogoutEvent extends PortalAuthenticationEvent
{
    /**
     * The empty default is kept only when the no-argument constructor is used.
     */
    private String username = "";

    /** Creates new PortalLogoutEvent */
    public PortalLogoutEvent(PortalSession sess) 
    {
        this.session = sess;  
        // The login time is cleared before the user name is read; the session must not be null.
        session.clearLoginTime();
        username = session.getUserCN();
    }
    
    public String getUserName()
    {
        return username;
    }
    
    public PortalLogoutEvent() 
    {}
}
