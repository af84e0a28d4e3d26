package com.novell.vo.sessionManager;

import javax.servlet.http.HttpServletRequest;

/**
 * Manages the Sessions for the Portal.  This class delegates the
 * request to a particular SessionProvider.
 */
public class SessionManager
{
    /** The default sessionProvider. */
    protected static SessionProvider sessionProvider =
                        new DefaultSessionProvider();

    
     /**
     * Initialize the Session Manager.
     */
    public void init()
    {
         
         // Must run before sessions are created, so that the device sets are loaded.
         sessionProvider.init();
    }
    

    /**
     * Delegates the call to the appropriate Session Provider
     * @param request A <code>HttpServletRequest</code>
     * @return Portal Session object
     */
    public static PortalSession getSession( HttpServletRequest request )
    {
        // One static provider serves every SessionManager instance and every caller.
        return sessionProvider.getSession( request );
    }
    
}
