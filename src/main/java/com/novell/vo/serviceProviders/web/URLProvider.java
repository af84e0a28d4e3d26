package com.novell.vo.serviceProviders.web;

import com.novell.vo.sessionManager.PortalSession;

import java.net.URL;
import java.net.URLConnection;

/**
 * This URLProvider is a general interface that presents a method to convert
 * an URLConnection to a more "specific" one.
 */

public interface URLProvider
{
    
    /**
     * Get the connection handler.
     * To cache additional credentials should use {@link com.novell.vo.authentication.AuthenticationManager#setCredentials}.
     *
     * @param session the portal session handler
     * @param connection the connection handler
     * @param urlToGetTo a string which can be used to parse the realm information
     *                  to allow the application servers to authenticate the
     *                  client requests.
     */
	public URLConnection getConnection ( PortalSession session, URLConnection connection,String urlToGetTo );
    
    /**
     * Does the handler own this URL.
     * @param session the portal session handler
     * @param aUrl the URL to check
     * @param urlToGetTo a string which can be used to parse the realm information
     */
    public boolean doYouOwnThisURL ( PortalSession session, URL aUrl, String urlToGetTo );
    
}
