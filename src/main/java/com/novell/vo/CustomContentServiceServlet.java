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
 * This class provides custom content services.<br>
 */
public class CustomContentServiceServlet extends PortalServlet 
{
	/**
	 * Builds the portal request and session for this call, then hands it to the gadget manager's
	 * custom content path between the begin and end events.
	 */
	void processRequest(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		// Initialize the request objects with this caller.
        DefaultPortalRequest portalRequest = new DefaultPortalRequest(req, resp, true);
        PortalSession portalSession = portalRequest.getPortalSession(true);
        PortalEventManager.postEvent(new PortalRequestBeginEvent(portalSession));
		// Request that the gadget manager process the 
		// custom content service request

		gadgetMan.processCustomContentServiceRequest(portalRequest, resp, portalSession);
        // The end event is posted only when the gadget manager returns normally; an exception
        // skips it, since there is no finally here.
        PortalEventManager.postEvent(new PortalRequestEndEvent(portalSession));

	}
}
