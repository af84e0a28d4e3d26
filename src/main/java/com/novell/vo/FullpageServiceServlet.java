/*
 * Handles fullpage-mode requests: it builds the portal request, flags it as fullpage, gets or
 * creates the user's session and hands both to the gadget manager's fullpage path between a begin
 * and an end request event.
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
 * This class is the controller servlet running the portal in fullpage
 * mode.
 **/

public class FullpageServiceServlet extends PortalServlet 
{
	void processRequest(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
        // Initialize the request objects with this caller.
        DefaultPortalRequest portalRequest = new DefaultPortalRequest(req, resp, true);
		// Set before the session lookup and processing so later code handling this request can see
		// the fullpage flag.
		portalRequest.setAttribute("NPFullpage", Boolean.TRUE);
        PortalSession portalSession = portalRequest.getPortalSession(true);
        
        PortalEventManager.postEvent(new PortalRequestBeginEvent(portalSession));
        gadgetMan.processFullpageServiceRequest(portalRequest, resp, portalSession);
        PortalEventManager.postEvent(new PortalRequestEndEvent(portalSession));
	}
}
