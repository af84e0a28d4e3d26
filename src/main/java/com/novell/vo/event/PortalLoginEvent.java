/*
 * Login event whose session constructor stamps the current time on the session as its login time.
 */
package com.novell.vo.event;

import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.sessionManager.PortalSession;

import java.util.Date;

/** 
 * Fires when a user logs into the Portal
 */
public class PortalLoginEvent extends PortalAuthenticationEvent
{

    /** Creates new PortalLoginEvent */
    public PortalLoginEvent(PortalSession sess) 
    {
        // The session must be non-null here, since the next line calls it.
        this.session = sess;  
    session.setLoginTime( new Date());
    }
    
    public PortalLoginEvent() 
    {}
    
    public String getBrowserAddr ()
    {
        // The address is resolved from the stored session, so this needs a session to have been
        // set.
        return AuthenticationManager.getUserIPAddress(session);
    }
	
}
