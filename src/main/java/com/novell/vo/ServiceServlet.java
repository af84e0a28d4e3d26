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
 * request and response. <br>
 * This is the service to use when a request only needs a filtered 
 * action to be processed, and for a small amount of data to be displayed 
 * on the user's screen.<br>
 */
public class ServiceServlet extends PortalServlet 
{
	/**
	 * Full service flow with the NPService flag set, for actions that return a small piece of
	 * content.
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
		// gadget service request
		gadgetMan.processServiceRequest(portalRequest, resp, portalSession, true);
        // Not posted if the service request throws.
        PortalEventManager.postEvent(new PortalRequestEndEvent(portalSession));
	}
}
