package com.novell.vo.sessionManager;

import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 *  Provider of the session.
 *  This is the default implementation which uses the
 *  DefaultPortaSession implementation as the (PortalSession) Implementation.
 */
public class DefaultSessionProvider implements SessionProvider 
{


    /**
     * Init the Session Provider
     */
    public void init()
    {
        // Fills the static device sets. Sessions that detect their device before this runs get
        // false for both flags.
        DefaultPortalSession.setSingleGadgetDevices();
        DefaultPortalSession.setSpecialStylesheetDevices();
    }
    
    
    /**
     * Parses the request and returns a new PortalSession
     * wrapping the request's HttpSession.
     *
     * @return Portal Session object
     */
    public PortalSession getSession( HttpServletRequest request )
    {
        HttpSession theRealSession = null;

        if( request != null )
        {
            // Creates a container session if the request has none.
            theRealSession = request.getSession( true );
        }

        PortalSession result = null;

        if( result==null )
        {
            // create a new one
            result = new DefaultPortalSession( theRealSession );
            
            //Adding 'isNew' capability
            if( ( request != null ) && ( request.getAttribute("PortalSessionIsNew")!=null ) )
            {
                // The header snapshot, locales and device detection run only when the request
                // carries the PortalSessionIsNew attribute.
                Properties requestHeaders = new Properties();

                Enumeration enumHeaders = request.getHeaderNames();

                while( (enumHeaders != null) && enumHeaders.hasMoreElements() )
                {
                    String headerName = (String) enumHeaders.nextElement();
                
                    // Cookie, authorization, host, encoding, content and language headers are left
                    // out of the stored copy.
                    if( (!headerName.equalsIgnoreCase( "Cookie" )) &&
                        (!headerName.equalsIgnoreCase( "Accept-Language" )) &&
                        (!headerName.equalsIgnoreCase( "Host" )) &&
                        (!headerName.equalsIgnoreCase( "Content-Type" )) &&
			(!headerName.equalsIgnoreCase( "Accept-Encoding" )) &&
                        (!headerName.equalsIgnoreCase( "Authorization" )) &&
                        (!headerName.equalsIgnoreCase( "NovINet" )) &&
                        (!headerName.equalsIgnoreCase( "X-NovINet" )) &&
                        (!headerName.equalsIgnoreCase( "Content-Length" )) )
                    {
                        requestHeaders.put( headerName, request.getHeader(headerName) );
                    }
                }
                result.setAttribute(PortalSession.REQUEST_HEADER, requestHeaders);

                Enumeration enumLocales = request.getLocales();
                if( enumLocales != null )
                    com.novell.vo.serviceProviders.PortalLang.setupBrowserLocales( result, enumLocales );

                // Default the device type to "default"
                result.setAttribute( PortalSession.DEVICE_TYPE, "default" );
                // These defaults stay in place when there is no user agent. Otherwise
                // setDeviceType may replace them.
                result.setAttribute( PortalSession.DEVICETYPE_IMANAGER, "default" );

                // try to get the user-agent set in the header                
                String platform = request.getHeader("User-Agent");
                if (platform==null) platform = request.getHeader("user-agent");
                if ( platform!=null ) 
                {
                    // The platform is stored before device detection, because XSL support tests
                    // read BROWSER_PLATFORM.
                    result.setAttribute( PortalSession.BROWSER_PLATFORM, platform);
                    result.setDeviceType( platform );
                }

                // set the client remote host in the session
                // NOTE: unfortunately this gets resolved over the DNS
                String host = request.getRemoteHost();
                if ( host!=null )
                    result.setAttribute( PortalSession.BROWSER_HOST, host);

                // set the client IP address in the session
                String ipaddr = request.getRemoteAddr();
                if ( ipaddr!=null )
                    result.setAttribute( PortalSession.BROWSER_ADDR, ipaddr);

                // when using X-Forwarded-For, the IP address is set to the one specified in the header
                String useXForwardedFor = com.novell.vo.configManager.ConfigManager.getPortalSetting(
                                                "System.UseXForwardedFor",
                                                "false");
                // When enabled, the header value replaces the remote address exactly as sent. It
                // may list several addresses separated by commas.
                if (useXForwardedFor.equalsIgnoreCase("true"))
                {
                    ipaddr = request.getHeader("X-Forwarded-For");
                    if (ipaddr!=null)
                        result.setAttribute( PortalSession.BROWSER_ADDR, ipaddr);
                }

                // save the portal server host name (with the port if it isn't 80)
                String host_name = request.getServerName();
                if (host_name!=null)
                {
                    int port = request.getServerPort();
                    // For server "portal" on port 8080 this gives "portal:8080". Any port but 80,
                    // including 443, is appended.
                    if (port!=80)
                        host_name += ":"+String.valueOf(port);

                    result.setAttribute(PortalSession.PORTAL_HOST_NAME, host_name);
                }

                // save the context path
                String contextPath = request.getContextPath();
                // For an application at the root context this is the empty string.
                result.setAttribute("ContextPath" ,contextPath);

            }

        }
        else
        {
            // update the pointer to the httpSession object
            ((DefaultPortalSession)result).updateTheSession(theRealSession);

            // update the internal copies from the real session
            ((DefaultPortalSession)result).updateLastAccessedTime();
            ((DefaultPortalSession)result).updateMaxInactiveInterval();
        
            // update the Browser Cookies, they can change during the
            // lifetime of the portal session
            if( request.getCookies() != null )
                result.setAttribute(PortalSession.BROWSER_COOKIES, request.getCookies() );
            else
                result.removeAttribute(PortalSession.BROWSER_COOKIES);
        }

        return( result );
    }

}
