package com.novell.vo;

import com.novell.vo.event.PortalEventManager;
import com.novell.vo.event.PortalRequestBeginEvent;
import com.novell.vo.event.PortalRequestEndEvent;
import com.novell.vo.gadgetManager.GadgetManager;
import com.novell.vo.runtime.http.RemoteManager;
import com.novell.vo.runtime.rendering.Renderer;
import com.novell.vo.sessionManager.DefaultPortalRequest;
import com.novell.vo.sessionManager.PortalSession;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Portal servlet that renders requests through a runtime renderer
 * and passes them to the remote manager.
 */
public class RuntimeServlet extends PortalServlet
{
	/**
	 * Same value as the base class constant, which it hides.
	 */
	public static final String PORTAL_PROPERTIES = "/WEB-INF/PortalServlet.properties";
	
	private RemoteManager remoteMan;
	private Renderer currentRenderer;

	/**
	 * Sets the renderer each time, because it is static on GadgetManager and other servlets may
	 * change it.
	 */
	void processRequest(HttpServletRequest req, HttpServletResponse resp)	throws ServletException, IOException	{
		// Initialize the request objects with this caller.
		DefaultPortalRequest portalRequest = new DefaultPortalRequest(req, resp, true);
		// Get the user's portal session
		PortalSession portalSession = portalRequest.getPortalSession(true);
		PortalEventManager.postEvent(new PortalRequestBeginEvent(portalSession));
						
		// Request that the remote manager process the
		// gadget request
		GadgetManager.setRenderer(currentRenderer);
		// Hands the request to the remote manager, passing the shared gadget manager along.
		remoteMan.processRequest(portalRequest, resp, portalSession, PortalServlet.gadgetMan);
		

		PortalEventManager.postEvent(new PortalRequestEndEvent(portalSession));
	}

	/**
	 * The base init has to run first so the shared managers exist before the renderer and remote
	 * manager are set up.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		currentRenderer = new Renderer();
		GadgetManager.setRenderer(currentRenderer);
		remoteMan = new RemoteManager();
	}
    
}
