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
 * Servlet for standard XML service requests, using the same processing call as the frame servlet
 * but without its extra flags.
 */
public class XMLServiceServlet extends PortalServlet
{
   void processRequest( HttpServletRequest pRequest, HttpServletResponse pResponse )
   throws ServletException, IOException
   {
		// handle the request to this servlet
    DefaultPortalRequest request = new DefaultPortalRequest( pRequest, pResponse, true );
    // Set before the begin event so listeners and processing see the service flag.
    request.setAttribute( "NPService", Boolean.TRUE );

		// get the portal session
		PortalSession session = request.getPortalSession( true );

		PortalRequestBeginEvent startEvent  = new PortalRequestBeginEvent ( session );

		// notify the session PortalRequestBeginEvent listeners
		PortalEventManager.postEvent( startEvent );

    // process the request in the standard XML service mode
    gadgetMan.processXMLServiceRequest( request, pResponse, session );

		// Skipped if processing throws, leaving the begin event unmatched.
		PortalRequestEndEvent endEvent  = new PortalRequestEndEvent ( session );

		// notify the session PortalRequestEndEvent listeners
		PortalEventManager.postEvent( endEvent );
	}
}
