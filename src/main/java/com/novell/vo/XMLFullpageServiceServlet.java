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
 * Servlet for full page requests in the standard XML full page mode.
 */
public class XMLFullpageServiceServlet extends PortalServlet
{
   void processRequest( HttpServletRequest pRequest, HttpServletResponse pResponse )
   throws ServletException, IOException
   {
		// handle the request to this servlet

    DefaultPortalRequest request = new DefaultPortalRequest( pRequest, pResponse, true );
    // Flags the request as full page before any listener sees the begin event.
    request.setAttribute( "NPFullpage", Boolean.TRUE );

		// get the portal session
		PortalSession session = request.getPortalSession( true );

		PortalRequestBeginEvent startEvent  = new PortalRequestBeginEvent ( session );

		// notify the session PortalRequestBeginEvent listeners
		PortalEventManager.postEvent( startEvent );

    // process the request in the standard XML full page mode
    gadgetMan.processXMLFullpageServiceRequest( request, pResponse, session );

		// Not in a finally block, so if processing throws, end listeners never hear of this
		// request.
		PortalRequestEndEvent endEvent  = new PortalRequestEndEvent ( session );

		// notify the session PortalRequestEndEvent listeners
		PortalEventManager.postEvent( endEvent );
	}
}
