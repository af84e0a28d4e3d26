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
 * This class provides services for returning xml data. <br>
 */
public class XMLDataServiceServlet extends PortalServlet 
{
	/**
	 * XML data service: fires the begin and end events around the gadget manager's XML data
	 * handling.
	 */
	void processRequest(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
        // Initialize the request objects with this caller.
        DefaultPortalRequest portalRequest = new DefaultPortalRequest(req, resp, true);
		PortalSession portalSession = portalRequest.getPortalSession(true);
        PortalEventManager.postEvent(new PortalRequestBeginEvent(portalSession));
		// Request that the gadget manager process the 
		// xml data service request
		gadgetMan.processXMLDataServiceRequest(portalRequest, resp, portalSession);
        // Skipped when the XML data request throws.
        PortalEventManager.postEvent(new PortalRequestEndEvent(portalSession));
	}
}
