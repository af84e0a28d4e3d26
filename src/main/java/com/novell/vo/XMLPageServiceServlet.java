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
 * Servlet for XML page service requests, flagged as a service request like the plain service
 * servlet.
 */
public class XMLPageServiceServlet extends PortalServlet
{
   void processRequest( HttpServletRequest pRequest, HttpServletResponse pResponse )
   throws ServletException, IOException
   {
		// handle the request to this servlet
    DefaultPortalRequest request = new DefaultPortalRequest( pRequest, pResponse, true );
    // Set before the session is fetched so later steps see the service flag.
    request.setAttribute( "NPService", Boolean.TRUE );

		// get the portal session
		PortalSession session = request.getPortalSession( true );

		PortalRequestBeginEvent startEvent  = new PortalRequestBeginEvent ( session );

		// notify the session PortalRequestBeginEvent listeners
		PortalEventManager.postEvent( startEvent );

    // process the request in the XML page service mode
    gadgetMan.processXMLPageServiceRequest( request, pResponse, session );

		// Reached only on normal return, so an exception skips the end event that pairs with the
		// begin event.
		PortalRequestEndEvent endEvent  = new PortalRequestEndEvent ( session );

		// notify the session PortalRequestEndEvent listeners
		PortalEventManager.postEvent( endEvent );
	}
}
