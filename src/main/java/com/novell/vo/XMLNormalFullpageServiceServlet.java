package com.novell.vo;

import com.novell.vo.event.PortalEventManager;
import com.novell.vo.event.PortalRequestBeginEvent;
import com.novell.vo.event.PortalRequestEndEvent;
import com.novell.vo.sessionManager.DefaultPortalRequest;
import com.novell.vo.sessionManager.PortalSession;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for full page requests in the normal XML full page mode, sharing the full page flag with
 * the standard mode.
 */
public class XMLNormalFullpageServiceServlet extends PortalServlet
{
   void processRequest( HttpServletRequest pRequest, HttpServletResponse pResponse )
   throws ServletException, IOException
   {
		// handle the request to this servlet
    DefaultPortalRequest request = new DefaultPortalRequest( pRequest, pResponse, true );
    // Set before the begin event so listeners can tell this is a full page request.
    request.setAttribute( "NPFullpage", Boolean.TRUE );

		// get the portal session
		PortalSession session = request.getPortalSession( true );

		PortalRequestBeginEvent startEvent  = new PortalRequestBeginEvent ( session );

		// notify the session PortalRequestBeginEvent listeners
		PortalEventManager.postEvent( startEvent );

    // process the request in the normal XML full page mode
    gadgetMan.processXMLNormalFullpageServiceRequest( request, pResponse, session );

		// Posted only when processing returns normally, so an exception leaves the begin event
		// unmatched.
		PortalRequestEndEvent endEvent  = new PortalRequestEndEvent ( session );

		// notify the session PortalRequestEndEvent listeners
		PortalEventManager.postEvent( endEvent );
	}
}
