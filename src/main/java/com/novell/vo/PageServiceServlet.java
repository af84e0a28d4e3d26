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
 * This class provides services for gadgets that want a minimal page request and response. <br>
 * This is the service to use when returning data to the client that does
 * not require an entire page surrounding that data.<br>
 * Unlike the ServiceServlet, the client will not get any html page decoration.
 */
public class PageServiceServlet extends PortalServlet 
{
	/**
	 * Minimal page service: the NPService flag must be set before processing so that the gadget
	 * manager leaves out the page decoration.
	 */
	void processRequest(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
        // Initialize the request objects with this caller.
        DefaultPortalRequest portalRequest = new DefaultPortalRequest(req, resp, true);
		// set the service flag
		portalRequest.setAttribute("NPService", Boolean.TRUE);
        PortalSession portalSession = portalRequest.getPortalSession(true);
        PortalEventManager.postEvent(new PortalRequestBeginEvent(portalSession));
        // Request that the gadget manager process the 
		// page service request
		gadgetMan.processPageServiceRequest(portalRequest, resp, portalSession);
        // The end event is skipped if the page service request throws.
        PortalEventManager.postEvent(new PortalRequestEndEvent(portalSession));
	}
}
