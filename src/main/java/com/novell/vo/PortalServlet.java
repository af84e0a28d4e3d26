/*
 * Base controller servlet: the first instance to initialize builds the static managers from the
 * properties file, and every subclass reuses them through its own processRequest. Initialization
 * runs at most once across all instances, and shared teardown does too. GET requests are
 * redirected to the configure servlet while no portal servlet is registered. Otherwise GET and
 * POST build a portal request, get or create the session and pass both to the gadget manager
 * between begin and end request events.
 */
package com.novell.vo;

import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;
import com.novell.vo.event.PortalEventManager;
import com.novell.vo.event.PortalRequestBeginEvent;
import com.novell.vo.event.PortalRequestEndEvent;
import com.novell.vo.event.PortalStartupEvent;
import com.novell.vo.gadgetManager.GadgetManager;
import com.novell.vo.i18n.ResourceFileManager;
import com.novell.vo.logging.LoggingManager;
import com.novell.vo.serviceProviders.web.PortalURL;
import com.novell.vo.sessionManager.DefaultPortalRequest;
import com.novell.vo.sessionManager.PortalSession;
import com.novell.vo.sessionManager.SessionManager;
import com.novell.vo.snmp.SnmpTrapManager;
import com.novell.vo.statistics.StatBroker;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Controller servlet of the portal. Initializes the portal managers once
 * and passes each request to the gadget manager.
 */
public class PortalServlet extends HttpServlet
{
	public static final String PORTAL_PROPERTIES = "/WEB-INF/PortalServlet.properties";

	/**
	 * Static so every subclass instance shares the managers created by the first successful init.
	 */
	protected static SessionManager sessionMan;
	protected static GadgetManager gadgetMan;
	protected static ResourceFileManager resourceFileMan;
	
	protected static  boolean bDisconnected = false;
	private PortalURL portalURL;
	private ConfigManager configMan;
	private StatBroker statBrok;
	private SnmpTrapManager trapMan;
	private LoggingManager logMan;
	/**
	 * First initializing instance; reset to null when the properties file is not found, which
	 * makes doGet redirect to the configure servlet.
	 */
	static PortalServlet portalServlet = null;

	
	// stops double initialization of servlet
	private static Boolean initialized = new Boolean(false);
	private static Boolean s_bDestroyed = new Boolean(false);

	public void doGet(HttpServletRequest req, HttpServletResponse resp)	throws ServletException, IOException	{
		if(portalServlet == null) {
			String url = req.getRequestURL().toString();
			int index = url.indexOf("/servlet/portal");
			String newurl = url.substring(0, index);
			resp.sendRedirect(newurl + "/servlet/configure");
		} else {
			processRequest(req, resp);
		}
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp)	throws ServletException, IOException	{
		// Unlike GET, POST is never redirected when no portal servlet is registered.
		processRequest(req, resp);
	}

	void processRequest(HttpServletRequest req, HttpServletResponse resp)	throws ServletException, IOException	{
		// Initialize the request objects with this caller.
		DefaultPortalRequest portalRequest = new DefaultPortalRequest(req, resp, true);
		// Get the user's portal session
		PortalSession portalSession = portalRequest.getPortalSession(true);
		
		PortalEventManager.postEvent(new PortalRequestBeginEvent(portalSession));
		// Request that the gadget manager process the
		// gadget request
		gadgetMan.processRequest(portalRequest, resp, portalSession);

		PortalEventManager.postEvent(new PortalRequestEndEvent(portalSession));
	}

	public void getSystemConfig() {

	}

	public void init(ServletConfig config) throws ServletException{
		super.init(config);
		// super.init runs first for every instance; only the first pass through this block builds
		// the managers, and later ones return at once.
		synchronized(initialized){
			if (initialized)
				return;

			if(portalServlet!=null){
				log("Error:  multiple portal servlets instanciated!");
			}else{
				portalServlet=this;
			}
			WebappUtil.init(this);
			
			sessionMan = new SessionManager();
			gadgetMan = new GadgetManager();
			resourceFileMan = new ResourceFileManager();
			configMan = new ConfigManager();
			statBrok = new StatBroker();
	
	
			// The location of the PortalServlet.properties file is hard-coded.
	
			String s = PORTAL_PROPERTIES;
	
			boolean bDev = false;;
			try{
				StringBuffer msg = new StringBuffer();
	    		msg.append( "PortalServlet.properties file = " );
				msg.append(s);
	    		Debug.log("PortalServlet", 3, msg.toString() );
	    		ConfigManager.setProperties(s);
				Boolean devMode = new Boolean(ConfigManager.getPortalSetting("DEVELOPERMODE", "false"));
				bDev = devMode.booleanValue();
		
			}catch( FileNotFoundException f){
				// A missing properties file leaves initialized false and drops the registration,
				// so later GETs redirect to configuration and a later init tries again.
				portalServlet = null;
				return;
			}catch( Exception e){
				System.err.println( e.toString() );
				// Any other setup failure makes the servlet unavailable.
				throw new UnavailableException(e.toString(), 0);
			}
	
			Debug.init();

			trapMan = new SnmpTrapManager();
			
			// Developer mode skips creating the portal URL service.
			if(!bDev){
				portalURL = new PortalURL();
			}
			ConfigManager.init();
			System.gc();
			trapMan.updateSnmpTrapManager();
			
			logMan = new LoggingManager();
			
			// initialize the stat broker
			statBrok.init();
			
			// inform everyone that the servlet is starting
			PortalEventManager.postEvent(new PortalStartupEvent());
			
			// The gadget manager is initialized only after the startup event has been posted.
			gadgetMan.init();
			System.gc();
			
			resourceFileMan.init();
			
			sessionMan.init();
			AuthenticationManager.init();
			// Set last, so an exception in any step above leaves the portal marked uninitialized.
			initialized = new Boolean(true);
		}
	}

	public void destroy()
	{
		super.destroy();
		// Shared teardown runs for the first destroyed instance only; later calls just return.
		synchronized(s_bDestroyed){
			if(s_bDestroyed)
				return;
			// Close the log helpers
			Debug.stop();
			AuthenticationManager.destroy();
			s_bDestroyed = Boolean.TRUE;
		}
	}
		
	public static boolean isDisconnected() {
		return PortalServlet.bDisconnected;
	}

    public static boolean isInitialized(){
        return PortalServlet.initialized.booleanValue();
    }

}
