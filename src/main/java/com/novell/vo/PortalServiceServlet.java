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
 * This class provides services for gadgets that want a minimal html 
 * request and response. 
 */
public class PortalServiceServlet extends PortalServlet 
{
	/**
	 * Minimal HTML service: wraps the request with begin and end events around the gadget
	 * manager's portal service handling.
	 */
	void processRequest(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		// Initialize the request objects with this caller.
        DefaultPortalRequest portalRequest = new DefaultPortalRequest(req, resp, true);
		// Get the user's portal session
        PortalSession portalSession = portalRequest.getPortalSession(true);
        PortalEventManager.postEvent(new PortalRequestBeginEvent(portalSession));
		// Request that the gadget manager process the 
		// portal service request
		gadgetMan.processPortalServiceRequest(portalRequest, resp, portalSession);
        // Only posted after a normal return from the gadget manager.
        PortalEventManager.postEvent(new PortalRequestEndEvent(portalSession));
	}
}
