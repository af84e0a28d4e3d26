/*
 * Serves the portal in disconnected mode unless the shared portal state was already initialized by
 * another servlet. In that case init only records the fact, and each request is routed to the
 * error service with a localized message instead of normal gadget processing. Otherwise init marks
 * the whole portal as disconnected and runs the shared initialization. Requests then go to the
 * gadget manager as usual, between begin and end request events.
 */
package com.novell.vo;

import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;
import com.novell.vo.event.PortalEventManager;
import com.novell.vo.event.PortalRequestBeginEvent;
import com.novell.vo.event.PortalRequestEndEvent;
import com.novell.vo.gadgetManager.ErrorGadget;
import com.novell.vo.sessionManager.DefaultPortalRequest;
import com.novell.vo.sessionManager.PortalSession;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DisconnectedServlet extends PortalServlet {

	/**
	 * True when the portal was already initialized before this servlet's init ran; checked on
	 * every request to choose the error path.
	 */
	private boolean bAlreadyRunningInConnected = false;

	public void init(ServletConfig config)	throws ServletException {
		if (isInitialized())
			bAlreadyRunningInConnected = true;
		else {
			// Set before the shared init so the static flag is already true while the portal
			// managers are being created.
			PortalServlet.bDisconnected = true;
			super.init(config);
		}
	}

	void processRequest(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
        DefaultPortalRequest portalRequest = new DefaultPortalRequest(req, resp, true);
		PortalSession portalSession = portalRequest.getPortalSession(true); 
		if (bAlreadyRunningInConnected) {
			// Set an error message attribute for the error service
			ResourceBundle rb = ConfigManager.getUserResourceBundle(portalSession);
			// Without a bundle no message is stored, but the error service is still invoked below.
			if (rb != null) {
				String msg = rb.getString("PortalAlreadyRunningConnectedMode");
				portalSession.setAttribute(ErrorGadget.ERROR_GADGET_MESSAGE, msg);
			}
			portalRequest.setParameter("GI_ID", "ErrorService");
			if (Debug.isLoggable(1))
				Debug.log(1, "DisconnectedServlet", "Portal is already running in connected mode");
			portalRequest.setAttribute("FrameServiceRequest", Boolean.TRUE);
			portalRequest.setAttribute("NPService", Boolean.TRUE);
			
			PortalEventManager.postEvent(new PortalRequestBeginEvent(portalSession));	
			gadgetMan.processServiceRequest(portalRequest, resp, portalSession, true);	
			PortalEventManager.postEvent(new PortalRequestEndEvent(portalSession));		
		} else {
			PortalEventManager.postEvent(new PortalRequestBeginEvent(portalSession));
			
			gadgetMan.processRequest(portalRequest, resp, portalSession);
			
			PortalEventManager.postEvent(new PortalRequestEndEvent(portalSession));
		}
	}
}
