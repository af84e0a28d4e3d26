package com.novell.vo.sessionManager;

import javax.servlet.http.HttpServletRequest;

/**
 *  The SessionProvider.
 *
 */
public interface SessionProvider
{

    /**
     * Init this class
     */
    public void init();
    
    /**
     * Gets the PortalSession Object.
     *
     * @param request the request
     * @return the PortalSession Object.
     */
    public PortalSession getSession( HttpServletRequest request );

}
