/*
 * Follows the fullpage flow but dispatches to the gadget manager's normal fullpage path: the
 * request is flagged fullpage, the session is fetched or created, and processing runs between
 * begin and end request events.
 */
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
 * This class provides services for fullpage based client.
 */
public class NormalFullpageServiceServlet extends PortalServlet 
{
	void processRequest(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
        // Initialize the request objects with this caller.
        DefaultPortalRequest portalRequest = new DefaultPortalRequest(req, resp, true);
		portalRequest.setAttribute("NPFullpage", Boolean.TRUE);
        PortalSession portalSession = portalRequest.getPortalSession(true);
        // Listeners see the begin event before any gadget work, and the end event only after
        // processing returns.
        PortalEventManager.postEvent(new PortalRequestBeginEvent(portalSession));
        gadgetMan.processNormalFullpageServiceRequest(portalRequest, resp, portalSession);
        PortalEventManager.postEvent(new PortalRequestEndEvent(portalSession));
	}

}
