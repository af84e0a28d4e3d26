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
 * Servlet for frame service requests; marks the request so the gadget manager renders it as an XML
 * service frame.
 */
public class XMLFrameServiceServlet extends PortalServlet
{
   void processRequest( HttpServletRequest pRequest, HttpServletResponse pResponse )
   throws ServletException, IOException
   {
		// handle the request to this servlet
    DefaultPortalRequest request = new DefaultPortalRequest( pRequest, pResponse, true );

    request.setAttribute( "NPService", Boolean.TRUE );
		// These attributes are set before the session and events so every listener and the gadget
		// manager see them.
		request.setAttribute( "System.DontUseSystemStylesheets", Boolean.TRUE );
		request.setAttribute( "System.IncludeGlobalVariables", Boolean.TRUE );
		request.setAttribute( "FrameServiceRequest", Boolean.TRUE );

		// get the portal session
		PortalSession session = request.getPortalSession( true );

		PortalRequestBeginEvent startEvent  = new PortalRequestBeginEvent ( session );

		// notify the session PortalRequestBeginEvent listeners
		PortalEventManager.postEvent( startEvent );

		// The end event is posted in finally, so begin and end listeners stay paired even when
		// processing throws.
		try
		{
			// process the request in the standard XML frame service mode
			gadgetMan.processXMLServiceRequest( request, pResponse, session );
		}
		finally
		{
			PortalRequestEndEvent endEvent  = new PortalRequestEndEvent ( session );

			// notify the session PortalRequestEndEvent listeners
			PortalEventManager.postEvent( endEvent );
		}
	}
}
