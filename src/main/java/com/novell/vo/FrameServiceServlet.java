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
 * This class provides services for gadgets that are embedded into a frame <br>
 */
public class FrameServiceServlet extends PortalServlet 
{
	/**
	 * Serves gadgets embedded in a frame: marks the request as a frame service request without
	 * system stylesheets, then runs the service flow.
	 */
	void processRequest(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
        // Initialize the request objects with this caller.
        DefaultPortalRequest portalRequest = new DefaultPortalRequest(req, resp, true);

		// These attributes must be set before the gadget manager runs, because it reads them to
		// choose how the output is rendered.
		portalRequest.setAttribute("NPService", Boolean.TRUE);
		portalRequest.setAttribute("System.DontUseSystemStylesheets", Boolean.TRUE);
		portalRequest.setAttribute("System.IncludeGlobalVariables", Boolean.TRUE);
		portalRequest.setAttribute("FrameServiceRequest", Boolean.TRUE);

		PortalSession portalSession = portalRequest.getPortalSession(true);
		PortalEventManager.postEvent(new PortalRequestBeginEvent(portalSession));
		// The finally block makes sure the end event is posted even when the service request
		// throws.
		try {
			// Request that the gadget manager process the 
			// gadget service request
			gadgetMan.processServiceRequest(portalRequest, resp, portalSession, true);
		} finally {
			PortalEventManager.postEvent(new PortalRequestEndEvent(portalSession));
		}
	}
}
