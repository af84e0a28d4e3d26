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
 * Servlet for XML portal service requests; unlike the other service servlets it sets no request
 * attribute.
 */
public class XMLPortalServiceServlet extends PortalServlet
{
	void processRequest( HttpServletRequest pRequest, HttpServletResponse pResponse )
	throws ServletException, IOException
	{
		// handle the request to this servlet
		DefaultPortalRequest request = new DefaultPortalRequest( pRequest, pResponse, true );

		// get the portal session
		PortalSession session = request.getPortalSession( true );

		// Passing true to getPortalSession above means a session exists for these events even on a
		// first request.
		PortalRequestBeginEvent startEvent  = new PortalRequestBeginEvent ( session );

		// notify the session PortalRequestBeginEvent listeners
		PortalEventManager.postEvent( startEvent );

		// process the request in the XML portal service mode
		gadgetMan.processXMLPortalServiceRequest( request, pResponse, session );

		// No finally here, so a thrown exception leaves listeners without the end event.
		PortalRequestEndEvent endEvent  = new PortalRequestEndEvent ( session );

		// notify the session PortalRequestEndEvent listeners
		PortalEventManager.postEvent( endEvent );
	}
}
