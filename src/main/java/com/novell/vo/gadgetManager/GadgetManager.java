/*
 * Routes each portal HTTP request to a gadget instance and produces its output, either as raw XML
 * with a stylesheet processing instruction or as markup transformed on the server by the shared
 * renderer. Every process* entry point starts with authenticationAndGetService, which may log the
 * user in and then resolves the target instance from the session table under
 * SESSION_GADGET_INSTANCES, creating it from the user's assignments when missing. The entry point
 * then locks that instance, lets it handle the action, and runs post-request actions that may end
 * the response early; only after that does it write output. Shared static state includes the
 * renderer, the cache of generated combined stylesheets, the servlet-reference fragments and the
 * validated custom session data. init() must run before any rendering because it creates the
 * renderer. The delegation and launch methods keep one table slot per root delegator ID and swap
 * which instance fills it.
 */
package com.novell.vo.gadgetManager;

import com.novell.vo.PortalException;
import com.novell.vo.WebappUtil;
import com.novell.vo.authentication.AuthenticationEventListener;
import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.authentication.Authenticator;
import com.novell.vo.authentication.LDAPCredentials;
import com.novell.vo.authentication.LoginException;
import com.novell.vo.authentication.MultipleLdapObjectsException;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.SecretStoreGadget;
import com.novell.vo.authentication.sso.CryptSS;
import com.novell.vo.authentication.sso.XORCrypt;
import com.novell.vo.configManager.ConfigData;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.configManager.GUID;
import com.novell.vo.configManager.GadgetAssignment;
import com.novell.vo.configManager.GadgetConfig;
import com.novell.vo.configManager.Inheritance;
import com.novell.vo.configManager.NPSVersion;
import com.novell.vo.configManager.Setting;
import com.novell.vo.configManager.SettingValue;
import com.novell.vo.debug.Debug;
import com.novell.vo.event.GadgetHitGadgetEvent;
import com.novell.vo.event.GadgetHitSchemeEvent;
import com.novell.vo.event.GadgetInitFailureClassNotFoundEvent;
import com.novell.vo.event.GadgetInitFailureIllegalAccessEvent;
import com.novell.vo.event.GadgetInitFailureInstantiationEvent;
import com.novell.vo.event.PortalEventManager;
import com.novell.vo.i18n.ResourceFileManager;
import com.novell.vo.i18n.ResourceFileMap;
import com.novell.vo.rendering.JaxpRendererImpl;
import com.novell.vo.rendering.NxslRendererImpl;
import com.novell.vo.rendering.Renderer;
import com.novell.vo.serviceProviders.NPSMacroParser;
import com.novell.vo.sessionManager.DefaultPortalRequest;
import com.novell.vo.sessionManager.PortalSession;
import com.novell.vo.statistics.StatsReaderImpl;
import com.novell.xml.util.XMLUtil;
import com.novell.xtier.xtierhttp.NetIdentityCredential;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.xerces.parsers.SAXParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Holds the request-routing logic plus static helpers used by gadgets; init() registers the
 * instance as an authentication listener, so login and logout events clear each session's gadget
 * instances.
 */
public class GadgetManager implements AuthenticationEventListener
{

	// Properties
	private static final String JOB_ASSIGNMENT_PREFIX = "Job-";
	/**
	 * Session attribute holding a HashMap whose keys are "Job-" plus a service name and whose
	 * values are the job assignments created for gadgets with chained services.
	 */
	private static final String SESSION_JOBS_TABLE = "System.JobsTable";
	/**
	 * System property read as the last part of the generated stylesheet file name, appended after
	 * the instance ID or IP.
	 */
	public static final String directHttpPort_PROPERTY = "com.novell.vo.directHttpPort";
	/**
	 * System property preferred over instanceIP_PROPERTY when building generated stylesheet names,
	 * so each server instance writes its own files into the shared work folder.
	 */
	public static final String instanceID_PROPERTY = "com.novell.vo.instanceID";
	/**
	 * Fallback for instanceID_PROPERTY; when neither is set an empty string is used.
	 */
	public static final String instanceIP_PROPERTY = "com.novell.vo.instanceIP";
	/**
	 * Request parameter whose mere presence, with any value, makes processRequest hand the whole
	 * response to the instance's own processRequest.
	 */
	public static final String CUSTOM_CONTENT_TYPE = "CUSTOM_CONTENT_TYPE";

	/**
	 * Start of the XML prolog; the href is filled with context path plus the generated stylesheet
	 * URI and closed by XML_HEADER_FINISH, so a browser that supports XSL can apply the stylesheet
	 * itself.
	 */
	public final static String XML_HEADER_START = "<?xml version=\"1.0\"?>\n<?xml-stylesheet type=\"text/xsl\" href=\"";
	public final static String XML_HEADER_FINISH = "\"?>";
	public final static String XML_DOCTYPE_START = "<!DOCTYPE PortalData SYSTEM \"";
	public final static String XML_DOCTYPE_END = "\">";
	public final static String XML_DOCTYPE_FILENAME = "PortalData.dtd";
	/**
	 * Opening of every generated combined stylesheet; createStylesheet writes this, then one
	 * xsl:include per sheet, then the main template and footer.
	 */
	public final static String XSL_FILE_HEADER = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:output indent=\"no\"/>";
	/**
	 * Root template of the generated stylesheet: it matches the PortalData root written by
	 * buildXMLResponse and buildPage and applies templates to its Gadget child.
	 */
	public final static String XSL_FILE_MAIN_TEMPLATE = "<xsl:template match=\"PortalData\"><xsl:apply-templates select=\"Gadget\"/></xsl:template>";
	public final static String XSL_FILE_FOOTER = "</xsl:stylesheet>";

	// Normal Servlet references...
	public static final String NormalServletStartTag_STRING = "<Normal>";
	/**
	 * Servlet paths end with "?" so callers can append query parameters directly; the AndEndTag
	 * variants add the closing tag for the Servlets block in writeWebAppInfo.
	 */
	public static final String NormalServlet_STRING = "/servlet/portalservice?";
	public static final String NormalServletAndEndTag_STRING = NormalServlet_STRING
			+ "</Normal>";

	// Normal Fullpage Servlet references...
	public static final String NormalFullpageServlet_STRING = "/servlet/normalfullpageservice?";
	public static final String NormalFullpageServletAndEndTag_STRING = NormalFullpageServlet_STRING
			+ "</Normal>";

	// Full Page Servlet references...
	public static final String FullPageServletStartTag_STRING = "<FullPage>";
	public static final String FullPageServlet_STRING = "/servlet/fullpageservice?";
	public static final String FullPageServletAndTag_STRING = FullPageServlet_STRING
			+ "</FullPage>";

	// Custom Content Servlet references...
	public static final String CustomContentServletStartTag_STRING = "<CustomContent>";
	public static final String CustomContentServlet_STRING = "/servlet/customcontentservice?";
	public static final String CustomContentServletAndEndTag_STRING = CustomContentServlet_STRING
			+ "</CustomContent>";

	// Full Frame Servlet references...
	public static final String FullFrameServletStartTag_STRING = "<FullFrame>";
	public static final String FullFrameServlet_STRING = "/servlet/frameservice?";
	public static final String FullFrameServletAndEndTag_STRING = FullFrameServlet_STRING
			+ "</FullFrame>";
	/**
	 * Public static slot that is not assigned anywhere in this class.
	 */
	public static String Servlets_STRING;

	// XML Normal Servlet references...
	public static final String XmlNormalServletStartTag_STRING = "<Normal>";
	public static final String XmlNormalServlet_STRING = "/servlet/xmlportalservice?";
	public static final String XmlNormalServletAndEndTag_STRING = XmlNormalServlet_STRING
			+ "</Normal>";

	// XML Normal Fullpage Servlet references...
	public static final String XmlNormalFullpageServlet_STRING = "/servlet/xmlnormalfullpageservice?";
	public static final String XmlNormalFullpageServletAndEndTag_STRING = XmlNormalFullpageServlet_STRING
			+ "</Normal>";

	// XML Full Page Servlet references...
	public static final String XmlFullPageServletStartTag_STRING = "<FullPage>";
	public static final String XmlFullPageServlet_STRING = "/servlet/xmlfullpageservice?";
	public static final String XmlFullPageServletAndEndTag_STRING = XmlFullPageServlet_STRING
			+ "</FullPage>";

	// XML Full Frame Servlet references...
	public static final String XmlFullFrameServletStartTag_STRING = "<FullFrame>";
	public static final String XmlFullFrameServlet_STRING = "/servlet/xmlframeservice?";
	public static final String XmlFullFrameServletAndEndTag_STRING = XmlFullFrameServlet_STRING
			+ "</FullFrame>";
	public static String XmlServlets_STRING;

	/**
	 * Cached servlet-list XML for plain page requests without XSL support; built once from the
	 * context path of the first such request and reused for all later requests.
	 */
	public static String PortalServlets_STRING;
	/**
	 * Cached servlet-list XML for non-XSL requests that carry the NPFULLPAGE attribute; built
	 * lazily the same way as PortalServlets_STRING.
	 */
	public static String NormalFullpageServlets_STRING;
	/**
	 * Cached servlet-list XML for plain page requests when the browser supports XSL.
	 */
	public static String XmlPortalServlets_STRING;
	/**
	 * Cached servlet-list XML for XSL-capable requests carrying NPFULLPAGE.
	 */
	public static String XmlNormalFullpageServlets_STRING;

	// Resources
	public static final String ResourcesStartTag_STRING = "<ResourcePath>";
	/**
	 * Both parts are compile-time constants, so the forward reference to
	 * PUBLISHED_RESOURCE_PATH_RELATIVE_TO_CX folds to "/portal</ResourcePath>".
	 */
	public static final String ResourcesPathAndEndTag_STRING = GadgetManager.PUBLISHED_RESOURCE_PATH_RELATIVE_TO_CX
			+ "</ResourcePath>";
	/**
	 * Cached ResourcePath XML; read from the "Resource String" portal setting on first use in
	 * writeWebAppInfo and never reloaded afterwards.
	 */
	public static String Resources_STRING;

	public static final String GADGETS_BASE_PATH = "/gadgets";
	public static final String STYLESHEETS_BASE_PATH = "/stylesheets";
	/**
	 * Folder under the published resource path where createStylesheet writes generated combined
	 * stylesheets.
	 */
	public static final String WORKING_STYLESHEETS_BASE_PATH = "/work";
	/**
	 * Published resource root relative to the web context; every stylesheet, module and detection
	 * page path here is built on it.
	 */
	public static final String PUBLISHED_RESOURCE_PATH_RELATIVE_TO_CX = "/portal";

	/**
	 * Values of the "render" parameter read by setXSLSupport: "off" marks the browser as
	 * XSL-capable so the server skips its own transform, "clear" restarts detection, and any other
	 * value makes the server render.
	 */
	public static final String RENDER_OFF = "off";
	public static final String RENDER_ON = "on";
	public static final String RENDER_CLEAR = "clear";
	public static final String RENDER = "render";
	/**
	 * Name kept beside the render switches; it is not read anywhere in this class.
	 */
	public static final String RENDER_GLOBAL_OVERRIDE = "render_override";

	/**
	 * Attribute name written on the Gadget tag, with value "y", when the user may configure the
	 * assignment.
	 */
	public static final String CONFIG_PARAM_NAME = "NPConfig";
	/**
	 * Request parameter naming the action; getAction falls back to the instance's own getAction
	 * when it is absent.
	 */
	public static final String NPACTION = "NPAction";
	/**
	 * Request parameter naming a service; it is also used as a request attribute name to tell
	 * service requests apart in writeWebAppInfo and getNormalServletReference.
	 */
	public static final String NPSERVICE = "NPService";
	public static final String NPFULLPAGE = "NPFullpage";
	/**
	 * Request parameter with the page ID; it is the last fallback in getGadgetInstanceID.
	 */
	public static final String NPPAGE = "NPPage";
	/**
	 * Form parameter names for the user name and password; when both are present on a logged-out
	 * session, shouldAuthenticate returns true.
	 */
	public static final String NPUSERNAME = "NPUser";
	public static final String NPPASSWORD = "NPPassword";
	/**
	 * Attribute name for the localized help URL on the Gadget tag.
	 */
	public static final String HELP_SUPPORT_PARAM_NAME = "NPHelp";
	
	/**
	 * Request attribute a gadget can set while handling its action; its presence makes the caller
	 * run handlePostRequestActions, which may finish the response.
	 */
	public final static String NPPOST_REQUEST_ACTIONS_ATTR = "NPPostRequestActions";
 	public final static String SERVICE_NOT_FOUND_PARAM = "ServiceNotFound";
 	public final static String TASKID = "taskId";
 	/**
 	 * Request attribute that marks a frame service request; it selects unrendered HTML output for
 	 * HTML-preferring gadgets and affects the stylesheet choice.
 	 */
 	public final static String FRAME_SERVICE_REQUEST = "FrameServiceRequest";
	/**
	 * Request attribute holding a RequestServletManager; when present, it overrides the servlet
	 * references computed here.
	 */
	public final static String NPSERVLETMANAGER = "NPServletManager";
	/**
	 * Request parameter whose value "PortalData" makes a service request build the full page
	 * instead of the raw data response.
	 */
	public final static String PORTAL_SERVICE_DATA_TYPE = "NPServiceDataType"; 
	public final static String PORTAL_SERVICE_PORTAL_DATA = "PortalData"; 
	/**
	 * Session attribute holding a Hashtable of client properties read by getClientProperty.
	 */
	public final static String CLIENT_PROPERTIES = "ClientProperties";
	
	/**
	 * NPServiceDataType value that also keeps a service request on the full-page path in
	 * processRequest.
	 */
	public static final String PORTAL_SERVICE_AS_GADGET_DATA = "ServiceAsData";
	/**
	 * Key used both as the portal setting that holds custom session XML and as the session
	 * attribute caching its macro-parsed form.
	 */
	public static final String Custom_Session_Data = "Custom Session Data";
	public static final String GADGET_TIMEOUT_PARAMETER = "Gadget Timeout";
	public static final int DEFAULT_GADGET_TIMEOUT_VALUE = 8000;

	/**
	 * Session attribute holding the Hashtable from instance ID to GadgetInstance; this is the
	 * per-session registry that lookups, delegation and releases all act on.
	 */
	public static final String SESSION_GADGET_INSTANCES = "System.SessionGadgetInstances";
	/**
	 * Session Integer counting IDs generated by createGadgetInstanceID for assignments without a
	 * service name.
	 */
	private static final String SESSION_TOTAL_GADGET_INSTANCES = "System.SessionTotalGadgetInstances";
	/**
	 * Session attribute receiving the full URL, with query string, of a request made while logged
	 * out for an instance that could not be found.
	 */
	public static final String SESSION_AUTH_SERVICE_REDIRECT = "System.AuthServiceRedirect";
	/**
	 * Checked on both the session and the request; when set, the system stylesheet set is not used
	 * and Cache-Control no-cache is not added in processServiceRequest.
	 */
	public static final String SESSION_NO_SYSTEM_STYLESHEETS = "System.DontUseSystemStylesheets";
	public static final String SESSION_PREV_NO_SYSTEM_STYLESHEETS = "System.PreviousDontUseSystemStylesheets";
	/**
	 * When set on the session or request, and system stylesheets are off, the global variables
	 * stylesheet set is used as the base set.
	 */
	public static final String SESSION_INCLUDE_GLOBAL_VARIABLES = "System.IncludeGlobalVariables";
	/**
	 * When present on the session, releaseAllGadgets keeps the main page instance across login and
	 * logout.
	 */
	public static final String SESSION_KEEP_MAINPAGE_INSTANCE = "System.KeepMainpageInstance";
	/**
	 * Request attribute set to "true" by delegateToGadget before the delegate processes the
	 * request.
	 */
	public static final String DELEGATING_ATTRIBUTE = "System.Delegating";
	/**
	 * Session attribute holding a Hashtable from pool name to List of reusable delegate instances.
	 */
	private static final String SESSION_DELEGATE_GADGET_POOLS = "System.DelegatesPools";
	/**
	 * Portal setting that, when present, supplies the absolute servlet context passed to the
	 * renderer, replacing the value derived from the request URL.
	 */
	public static final String CUSTOM_BACKEND_RENDERER_PORTAL_LOCATION = "Custom Backend Renderer Portal Location";
	/**
	 * Portal setting that turns on renderer timing output even when the log is below level 3.
	 */
	public static final String DISPLAY_RENDERING_TIMES = "Display Rendering Times";
	/**
	 * Tag passed to Debug.log for every message from this class.
	 */
	private final static String DT = "GadgetManager";
	/**
	 * Setting that, when "true", puts a class-name suffix in front of the counter in generated
	 * instance IDs.
	 */
	public final static String USE_CLASS_NAME_IN_ID = "System.UseGadgetInstanceClassNameInInstanceIDs";
	/**
	 * Default cookie name used whenever the "Cookie Name" setting is missing.
	 */
	private static final String SYSTEM_SESSION_COOKIE_NAME = "VO";
	/**
	 * Session Long holding the configuration change time last applied to the branding instance.
	 */
	private static final String SESSION_CONFIG_LAST_CHANGE_TIME = "System.ConfigLastChangeTime";

	/**
	 * Static initializers run in textual order, so the static block below fills these vectors
	 * before the StylesheetSets further down wrap them.
	 */
	static Vector systemStylesheets = new Vector();
	static Vector globalStylesheets = new Vector();
	/**
	 * Base sheets for the system set; setSystemStylesheets appends them to systemStylesheets.
	 */
	final static String[] systemStylesheetsArray = { "main.xsl",
			"main_lang.xsl" };

	/**
	 * Base sheets used when global variables are requested without the system sheets.
	 */
	final static String[] globalStylesheetsArray = { "globalvariables.xsl",
			"SystemMessages.xsl", "main_lang.xsl" };

	static
	{
		setSystemStylesheets(systemStylesheetsArray);
		setGlobalStylesheets(globalStylesheetsArray);
	}

	/**
	 * Shared base set cloned per request in getFullBrandingStylesheetURI, so a gadget can add its
	 * own sheets to the copy without changing the shared set.
	 */
	static StylesheetSet systemStylesheetSet = new StylesheetSet(
			"System.ResourceFileMap", systemStylesheets);
	static StylesheetSet globalStylesheetSet = new StylesheetSet(
			"System.ResourceFileMap", globalStylesheets);
	/**
	 * Concatenation of all Custom Session Data settings that parsed as XML; null until
	 * getAndValidateCustomSessionData succeeds with at least one value.
	 */
	static String sm_sCustomSessionData;

	/**
	 * Single renderer shared by all sessions; null until init() or setRenderer assigns it.
	 */
	private static Renderer renderer;

	/**
	 * Gadget objects created in init(), keyed by gadget DN; registerGadget overwrites any earlier
	 * entry for the same DN.
	 */
	private static Hashtable gadgets = new Hashtable();

	/**
	 * Factory used by createGadgetInstance for every assignment, whatever the assignment names as
	 * its class.
	 */
	private static Gadget defaultGadget = new DefaultGadgetImpl();

	static final String MAIN_PAGE_GADGET_INSTANCE_CLASS_PROPERTY = "System.GadgetManagerMainPageGadgetInstanceClass";

	public final static String MAIN_PAGE_GADGET_INSTANCE_ARGS_PROPERTY = "System.GadgetManagerMainPageGadgetInstanceArgs";

	public final static String INHERITABLE_AREA_GADGET_INSTANCE_CLASS_PROPERTY = "System.GadgetManagerInheritableAreaGadgetInstanceClass";

	public final static String INHERITABLE_AREA_GADGET_INSTANCE_ARGS_PROPERTY = "System.GadgetManagerInheritableAreaGadgetInstanceArgs";

	public final static String INHERITABLE_AREA_SERVICE_NAME = "System.InheritableArea";

	public final static String LOGGEDOUT_INHERITABLE_AREA_SERVICE_NAME = "System.LoggedOutInheritableArea";

	/**
	 * Class name constant for the branding area gadget; getMainPageGadgetInstance sets the gadget
	 * DN to the property key above rather than to this name.
	 */
	final static String MAIN_PAGE_GADGET_INSTANCE_CLASS = "com.novell.vo.gadgetManager.BrandingAreaGadget";

	public final static String INHERITABLE_AREA_GADGET_INSTANCE_CLASS = "com.novell.vo.gadgetManager.InheritableAreaGadget";

	/**
	 * Session attribute holding the branding area instance shared by all full page builds of that
	 * session.
	 */
	public final static String SESSION_MAIN_PAGE_GADGET_INSTANCE_PROPERTY = "System.MainPageGadgetInstance";

	/**
	 * Attribute name for a previous main page instance; it is not read in this class.
	 */
	public final static String SESSION_PREV_MAIN_PAGE_GADGET_INSTANCE_PROPERTY = "System.PrevMainPageGadgetInstance";

	public final static String OBJECT_SCHEME_GADGET_INSTANCE_CLASS_PROPERTY = "System.ObjectSchemeGadgetInstanceClass";

	public final static String OBJECT_SCHEME_GADGET_INSTANCE_ARGS_PROPERTY = "System.ObjectSchemeGadgetInstanceArgs";

	public final static String OBJECT_SCHEME_GADGET_INSTANCE_CLASS = "com.novell.vo.gadgetManager.ObjectSchemeGadget";

	public final static String SESSION_STYLESHEETS = "System.SessionStylesheets";

	/**
	 * Session attribute holding the Resource XML built by getAndSaveLocalizedResourceSets and
	 * emitted by writeResources.
	 */
	private static final String SESSION_RESOURCES_ATTRIB = "System.Resources";

	/**
	 * Version data is computed once at class load; the three strings are written as attributes of
	 * every PortalData root element.
	 */
	private static final NPSVersion sm_version = NPSVersion.getPortalVersion();
	private static final String sm_sVersion = sm_version.toString();
	private static final String sm_sMajorVersion = String.valueOf(sm_version.getMajor());
	private static final String sm_sMinorVersion = String.valueOf(sm_version.getMinor());

	/**
	 * Hashtable.put replaces any earlier entry for the DN without notice, and a null DN or
	 * instance throws NullPointerException.
	 */
	public static void registerGadget(GadgetInstance gadgetInstance,
			String gadgetDN)
	{
		/*
		 * if already registered, should we call onPortalShutdown for existing
		 * entry ?
		 */
		gadgets.put(gadgetDN, gadgetInstance);
	}

	/**
	 * Returns null when nothing was registered under the DN.
	 */
	public static Gadget getGadget(String gadgetDN)
	{
		return (Gadget) gadgets.get(gadgetDN);
	}

	/**
	 * Resolves the ID from the request parameters first; a null ID selects the session's main page
	 * instance.
	 */
	public static GadgetInstance getGadgetInstance(
			HttpServletRequest httpRequest, PortalSession session)
	{
		return getGadgetInstance(getGadgetInstanceID(httpRequest), session);
	}

	/**
	 * With a RequestServletManager present the decision is left to it; otherwise dropping the
	 * NPFULLPAGE attribute makes servlet references fall back to the normal, non-fullpage
	 * servlets.
	 */
	public static void overrideFullpageRequest(HttpServletRequest request)
	{
		RequestServletManager manager = (RequestServletManager) request
				.getAttribute(GadgetManager.NPSERVLETMANAGER);

		if (null != manager)
		{
			manager.overrideFullpageRequest(request);
		}
		else
		{
			// Kill fullpageservice
			request.removeAttribute(NPFULLPAGE);
		}
	}

	/**
	 * Returns null when the request has no NPPage value; a value that matches no instance or
	 * assignment also yields null through getGadgetInstance.
	 */
	public static GadgetInstance getPageInstance(HttpServletRequest request,
			PortalSession session)
	{
		String viewID;
		if (null == (viewID = getPageID(request)))
		{
			return null;
		}

		return getGadgetInstance(viewID, session);
	}

	/**
	 * Rebuilds the user's inheritance on each call and looks the service up by name; null when the
	 * user has no such assignment.
	 */
	public static GadgetAssignment getServiceAssignment(PortalSession session,
			String serviceName)
	{
		GadgetAssignment gadgetAssignment = null;
		Inheritance gadgetHierarchy = ConfigManager.buildMyPage(session);
		HashMap assignmentTable = gadgetHierarchy
				.getAllGadgetAssignmentsHashMap(session);
		if (assignmentTable != null)
		{
			gadgetAssignment = (GadgetAssignment) assignmentTable
					.get(serviceName);
		}
		return gadgetAssignment;
	}

	/**
	 * The cast requires the request to be a DefaultPortalRequest; any other request type throws
	 * ClassCastException.
	 */
	public static String getPageID(HttpServletRequest request)
	{
		DefaultPortalRequest mRequest = (DefaultPortalRequest) request;
		return mRequest.getParameter(NPPAGE,true);
	}

	/**
	 * Lazily creates one branding instance per session and on later calls re-reads the portal
	 * title and skin when the configuration changed. For example, with 1000 stored under
	 * SESSION_CONFIG_LAST_CHANGE_TIME and the hierarchy reporting 1500, the title and skin are
	 * refreshed and 1500 is stored; the next call with 1500 changes nothing. The first creation
	 * does not store a change time, so the first later call refreshes whenever the hierarchy time
	 * is above zero.
	 */
	private static GadgetInstance getMainPageGadgetInstance(
			PortalSession session)
	{
		GadgetInstance mainPageGadgetInstance = null;

		Inheritance gadgetHierarchy = ConfigManager.buildMyPage(session);
		mainPageGadgetInstance = (GadgetInstance) session
				.getAttribute(SESSION_MAIN_PAGE_GADGET_INSTANCE_PROPERTY);
		if (null == mainPageGadgetInstance)
		{
			// Builds an assignment in code instead of reading one from configuration, placing the
			// branding area in the body's first column with priority "0".
			GadgetAssignment assignment = new GadgetAssignment();

			ConfigData cd = gadgetHierarchy.getBrandingAreaScheme()
					.getSettings();

			String sTitle = cd.getSingleSettingDisplayValue(
					"Portal Title", session);
			// Used only when the branding scheme has no "Portal Title" setting.
			if (sTitle == null)
				sTitle = new String("Novell Virtual Office");

			assignment.setAssignmentName(sTitle);
			assignment
					.setGadgetDN(MAIN_PAGE_GADGET_INSTANCE_CLASS_PROPERTY);

			assignment.setColumn("Column 1");
			assignment.setLocation("Body");
			assignment
					.setPriority("0");

			// createGadgetInstance also registers the instance in the session table under its
			// generated ID, besides the dedicated session attribute set below.
			mainPageGadgetInstance = createGadgetInstance(assignment, session);
			session.setAttribute(SESSION_MAIN_PAGE_GADGET_INSTANCE_PROPERTY,
					mainPageGadgetInstance);

			// A skin chosen through the SkinSwitcher override takes precedence over the configured
			// "Skin Name".
			if ((String) session.getAttribute("SkinSwitcher.SkinOverride") == null)
			{
				session.setSkin(cd.getSingleSetting("Skin Name",
						"default"));
			}
		}
		else
		{
			// Check to see if settings have changed
			long lastChangeTime = 0;
			// A missing attribute counts as 0, so any positive hierarchy change time triggers a
			// refresh.
			Long ct = (Long) session
					.getAttribute(SESSION_CONFIG_LAST_CHANGE_TIME);
			if (ct != null)
				lastChangeTime = ct.longValue();
			
			if (gadgetHierarchy.getLastChangedTime() > lastChangeTime)
			{
				if (Debug.isLoggable(3))
					Debug.log(DT, 3,
							"Configuration change detected: Updating the Branding Area Settings");
				lastChangeTime = gadgetHierarchy.getLastChangedTime();
				session.setAttribute(SESSION_CONFIG_LAST_CHANGE_TIME, new Long(
						lastChangeTime));

				ConfigData cd = gadgetHierarchy.getBrandingAreaScheme()
						.getSettings();
				GadgetAssignment cur_ga = mainPageGadgetInstance
						.getGadgetAssignment();

				String sTitle = cd.getSingleSettingDisplayValue(
						"Portal Title", session);
				// Only a non-null title replaces the current name; the skin is still re-applied
				// below whatever the title lookup returned.
				if (sTitle != null)
				{
					cur_ga.setAssignmentName(sTitle);
				}

				if ((String) session
						.getAttribute("SkinSwitcher.SkinOverride") == null)
				{
					session.setSkin(cd.getSingleSetting(
							"Skin Name",
							"default"));
				}
			}
		}
		return mainPageGadgetInstance;
	}

	/**
	 * A null ID means the main page; otherwise the session table is searched, and on a miss the
	 * instance is created from the user's assignment with the same service name. An ID with no
	 * assignment returns null.
	 */
	public static GadgetInstance getGadgetInstance(String instanceID,
			PortalSession session)
	{
		GadgetInstance gadgetInstance = null;

		if (null == instanceID)
		{
			gadgetInstance = getMainPageGadgetInstance(session);
		}
		else
		{
			Hashtable instances = (Hashtable) session
					.getAttribute(SESSION_GADGET_INSTANCES);
			if (null != instances)
			{
				gadgetInstance = (GadgetInstance) instances.get(instanceID);
			}

			if (null == gadgetInstance)
			{
				GadgetAssignment assignment = getServiceAssignment(session,
						instanceID);
				if (assignment != null)
					gadgetInstance = createGadgetInstance(assignment, session);
			}
		}

		return gadgetInstance;
	}

	/**
	 * Unlike getGadgetInstance, a null ID does not fall back to the main page; once the instance
	 * table exists, Hashtable.get(null) throws NullPointerException, so callers pass a real
	 * service name.
	 */
	public static GadgetInstance getExactGadgetInstance(String instanceID,
			PortalSession session)
	{
		GadgetInstance gadgetInstance = getExistingGadgetInstance(instanceID,
				session);

		if (null == gadgetInstance)
		{
			GadgetAssignment assignment = getServiceAssignment(session,
					instanceID);
			if (assignment != null)
				gadgetInstance = createGadgetInstance(assignment, session);
		}

		return gadgetInstance;
	}

	/**
	 * Lookup only: nothing is created, and null is returned when the table or entry is missing.
	 */
	public static GadgetInstance getExistingGadgetInstance(String instanceID,
			PortalSession session)
	{
		GadgetInstance gadgetInstance = null;

		Hashtable instances = (Hashtable) session
				.getAttribute(SESSION_GADGET_INSTANCES);
		if (null != instances)
		{
			gadgetInstance = (GadgetInstance) instances.get(instanceID);
		}

		return gadgetInstance;
	}

	/**
	 * Creates, registers and sizes an instance for an assignment; a null assignment or a factory
	 * returning null gives null.
	 */
	public static GadgetInstance createGadgetInstance(
			GadgetAssignment assignment, PortalSession session)
	{

		GadgetInstance gadgetInstance = null;

		if (assignment != null)
		{
			Gadget gadget = defaultGadget;

			// Check to see if a Job is associated with this gadget
			if (assignment.getChainedServices() != null
					&& needsJobAssignment(assignment, session))
				assignment = createJobAssignment(assignment, session);

			gadgetInstance = (gadget).createGadgetInstance(assignment,
					session);

			if (null != gadgetInstance)
			{
				// Registration also assigns an ID when the instance has none, so the returned
				// instance is always findable by ID afterwards.
				GadgetManager.registerGadgetInstance(gadgetInstance,
						session);

				// The window state shown on the Gadget tag follows the assignment's minimized
				// flag: "min" when minimized, otherwise "max".
				if (!assignment.getMinimized())
				{
					gadgetInstance.setWindowState("max");
				}
				else
				{
					gadgetInstance.setWindowState("min");
				}
			}
		}

		return gadgetInstance;
	}

	/**
	 * Decides if a fresh job must be made: true when no table exists, when no job is stored under
	 * "Job-"+service, or when the stored job belongs to another assignment; false only when the
	 * stored job is this assignment's own.
	 */
	private static boolean needsJobAssignment(GadgetAssignment assignment,
			PortalSession session)
	{
		HashMap jobs_table = (HashMap) session.getAttribute(SESSION_JOBS_TABLE);
		if (jobs_table != null)
		{
			GadgetAssignment job_init_assignment = (GadgetAssignment) jobs_table
					.get(JOB_ASSIGNMENT_PREFIX + assignment.getServiceName());
			if (job_init_assignment == null) // try to find one
				return true;
			else if (job_init_assignment == assignment.getJobAssignment())
				// check to see if it's our job assignment
				return false;
			else
			// if not, release current job and create one of our own
			{
				// The slot holds a different job, so it is removed first to make room for the one
				// the caller creates next.
				releaseFromJobsTable(assignment, session);
				return true;
			}
		} else
			return true;
	}

	/**
	 * Derives a job assignment; for service "Mail" it is a copy named "Job-Mail" with no chained
	 * services, the job gadget class and a back link to the original, then it is stored in the
	 * jobs table.
	 */
	private static GadgetAssignment createJobAssignment(
			GadgetAssignment assignment, PortalSession session)
	{
		GadgetAssignment job_assignment = assignment.copy();
		job_assignment.setServiceName(JOB_ASSIGNMENT_PREFIX
				+ assignment.getServiceName());
		// With chained services cleared, releaseGadgetInstance does not treat the job's own
		// instance as an initiator to remove from the jobs table.
		job_assignment.setChainedServices(null);
		job_assignment.setGadgetInstanceClass("com.novell.vo.gadgetManager.JobGadget");
		job_assignment.setJobInitiatorAssignment(assignment);
		addToJobTable(job_assignment, session);
		return job_assignment;
	}
	
	private static void addToJobTable(GadgetAssignment job_assignment,	PortalSession session)
	{
		// Keyed by the job's service name, which already carries the "Job-" prefix.
		getJobsTable(session).put(job_assignment.getServiceName(), job_assignment);
	}
	
	private static void releaseFromJobsTable(GadgetAssignment assignment, PortalSession session)
	{
		// Adds the prefix to the initiator's service name, so this removes the job created for
		// that initiator.
		getJobsTable(session).remove(JOB_ASSIGNMENT_PREFIX + assignment.getServiceName());
	}

	/**
	 * Creates and stores an empty table on first use, so callers never see null.
	 */
	static HashMap getJobsTable(PortalSession session)
	{
		HashMap jobsTable = (HashMap)session.getAttribute(SESSION_JOBS_TABLE);
		if (jobsTable == null)
		{
			jobsTable = new HashMap();
			session.setAttribute(SESSION_JOBS_TABLE, jobsTable);
		}
		return jobsTable;
	}

	/**
	 * Returns null when the assignment links no job, when the job is not in the session table, or
	 * when the registered instance is not a JobGadget.
	 */
	public static JobGadget getJobForGadget(GadgetInstance gadget)
	{
		GadgetInstance job = null;
		JobGadget jobGadget = null;
		GadgetAssignment assignment = gadget.getGadgetAssignment();
		GadgetAssignment jobAssignment = assignment.getJobAssignment();
		if (jobAssignment != null)
		{
			job = getExistingGadgetInstance(jobAssignment.getServiceName(), gadget.getSession());
			if (job instanceof JobGadget)
				jobGadget = (JobGadget)job;
		}
		return jobGadget;
	}

	/**
	 * Instance ID precedence is GI_ID, then NPService, then taskId, then NPPage; empty values
	 * count as missing. For example GI_ID="" and NPService="Mail" gives "Mail"; with all four
	 * absent the result is null, which callers read as the main page.
	 */
	public static String getGadgetInstanceID(
			HttpServletRequest req)
	{
		String instanceID = null;
		DefaultPortalRequest httpRequest = (DefaultPortalRequest) req;
		instanceID = httpRequest.getParameter("GI_ID", true);

		if (instanceID == null || instanceID.length() == 0)
		{
			instanceID = httpRequest.getParameter(NPSERVICE, true);
			if (instanceID == null || instanceID.length() == 0)
			{
				instanceID = httpRequest.getParameter(TASKID, true);
				if (instanceID == null || instanceID.length() == 0)
					instanceID = getPageID(httpRequest);
			}
		}

		return instanceID;
	}

	/**
	 * Matches "branding" in any letter case, from the FULLPAGE parameter or the instance.
	 */
	public static boolean isFullBranding(HttpServletRequest req,
			PortalSession session)
	{
		return "branding".equalsIgnoreCase(getFullPageMode(req,
				session));
	}

	/**
	 * Both "data" and "y", in any case, mean data-only full page output.
	 */
	public static boolean isFullData(HttpServletRequest req, PortalSession session)
	{
		String mode = getFullPageMode(req, session);
		return  "data".equalsIgnoreCase(mode) || "y".equalsIgnoreCase(mode);
	}
	
	/**
	 * Same result as isFullData; full branding mode is not counted as full page here.
	 */
	public static boolean isFullPage(HttpServletRequest req, PortalSession session)
	{
		return isFullData(req,session);
	}

	/**
	 * True only for a non-empty NPService value.
	 */
	public static boolean isServiceReq(HttpServletRequest request)
	{
		String service = ((DefaultPortalRequest) request).getParameter(NPSERVICE, true);
		if (service != null)
			return service.length() > 0;

		return false;
	}

	/**
	 * An explicit FULLPAGE parameter wins; otherwise the resolved instance decides, and resolving
	 * it may create the instance as a side effect.
	 */
	static String getFullPageMode(HttpServletRequest req,
			PortalSession session)
	{
		DefaultPortalRequest httpRequest = (DefaultPortalRequest) req;
		String fullPageMode = httpRequest.getParameter("FULLPAGE", true);
		if (fullPageMode == null)
		{
			GadgetInstance gi;
			if (null != (gi = getGadgetInstance(req, session)))
			{
				fullPageMode = gi.getFullPageMode(req);
			}
		}

		return fullPageMode;
	}

	/**
	 * Returns "" rather than null when no proxy is configured, so callers can prepend it to URLs
	 * unconditionally.
	 */
	public static String getProxyServer()
	{
		String proxyServer;
		if ((null != (proxyServer = ConfigManager
				.getSingleSetting("ProxyServer")))
				&& (proxyServer.length() > 0))
		{
			return proxyServer;
		}

		return "";
	}

	/**
	 * Falls back to the session's PORTAL_HOST_NAME attribute when no ProxyServer setting exists.
	 */
	public static String getPortalHostname(PortalSession session)
	{
		return ConfigManager.getSingleSetting(
				"ProxyServer", (String) session
						.getAttribute("PORTAL_HOST_NAME"));
	}

	/**
	 * Converts the "Cookie Expire Time" setting from days to seconds; for example 7 gives
	 * 7*24*60*60 = 604800. Zero or negative values are returned unchanged, and callers treat
	 * values of zero or below as persistent cookies being off.
	 */
	public static int getCookieTimeout()
	{
		int imres;
		if ((imres = ConfigManager
				.getSingleIntSetting("Cookie Expire Time",
						0)) > 0)
		{
			imres = imres * 24 * 60 * 60;
		}
		return imres;
	}

	/**
	 * Only acts when the "render" parameter is present; without it the session keeps its earlier
	 * XSL decision.
	 */
	public static void setXSLSupport(HttpServletRequest request,
			PortalSession session)
	{
		DefaultPortalRequest httpRequest = (DefaultPortalRequest) request;
		String xslSupport = httpRequest.getParameter(RENDER, true);
		if (null != xslSupport)
		{
			if (xslSupport.equals(RENDER_OFF))
			{
				session.setXSLSupported(true);
			}
			else if (xslSupport.equals(RENDER_CLEAR))
			{
				session.clearTestXSLSupport();
			}
			else
			{
				session.setXSLSupported(false);
			}
		}
	}

	/**
	 * Returns null when the session has no client property table or no such property.
	 */
	public static String getClientProperty(PortalSession session,
			String propertyName)
	{
		String sPropValue = null;
		Hashtable props;
		if (null != (props = (Hashtable) session
				.getAttribute(CLIENT_PROPERTIES)))
		{
			sPropValue = (String) props.get(propertyName);
		}
		return sPropValue;
	}

	/**
	 * Main page entry: it authenticates and resolves the instance, may redirect to XSL detection,
	 * then runs the custom-content path or the action path and writes either raw data or the full
	 * page. The whole request runs while holding the instance's monitor, so requests for the same
	 * instance are handled one at a time.
	 */
	public void processRequest(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, PortalSession session)
			throws javax.servlet.ServletException
	{
		GadgetInstance gadgetInstance = authenticationAndGetService(httpRequest,
				httpResponse, session);	
		synchronized (gadgetInstance)
		{
			setXSLSupport(httpRequest, session);
			// Normal case
			try
			{
				// Redirects only plain page requests, those with no instance ID and no service,
				// while the session still needs its XSL capability tested.
				if (getGadgetInstanceID(httpRequest) == null
						&& session.testXSLSupport()
						&& !isServiceReq(httpRequest))
				{	
					// We haven't determined yet whether XSL is
					// supported or not, and we're not getting a service,
					// so redirect to the detect XSL support page.
					httpResponse
							.sendRedirect(getProxyServer()
									+ getAbsolutePublishedResourcePathRelToDomain(httpRequest)
									+ "/detect.html?"
									+ httpRequest.getContextPath()
									+ httpRequest.getServletPath());
					return;
				}
			}
			catch (IOException jee)
			{
				throw new ServletException(jee.getMessage());
			}
	
			DefaultPortalRequest instanceRequest;
			// The wrapper gives the instance its own view of the request; it is built once here
			// and shared by both the custom-content and the action paths.
			instanceRequest = ((DefaultPortalRequest) httpRequest)
					.getInstanceRequestWrapper(
							((DefaultPortalRequest) httpRequest),
							gadgetInstance);
			try
			{
				// With CUSTOM_CONTENT_TYPE set, the instance writes the entire response itself, so
				// no page building, cookie or timeout step follows.
				if (customContentType(httpRequest))
				{
					postGadgetHitEvent(httpRequest, gadgetInstance, session);
					gadgetInstance.processRequest(instanceRequest, httpResponse);
					return;
				}
	
				postGadgetHitEvent(httpRequest, gadgetInstance, session);
				// The action is taken from NPAction or, failing that, from the instance's
				// getAction on the original request.
				gadgetInstance.handleAction(getAction(httpRequest, session),
						instanceRequest);
	
				Object actionsObj = instanceRequest
						.getAttribute(NPPOST_REQUEST_ACTIONS_ATTR);
	
				// A true result means the post-request actions already produced the response, so
				// nothing else may be written.
				if (null != actionsObj
						&& handlePostRequestActions(gadgetInstance,
								instanceRequest, httpResponse, session))
				{
					return;
				}
	
				// Check to see if we need to set a cookie
				if (session.getAttribute("SET_COOKIE") != null)
					setCookie(httpResponse, session);
	
				// check if this is just a service request
				if (isServiceReq(httpRequest)
						&& !isPortalServiceDataReq(httpRequest)
						&& !(isServiceAsGadgetReg(httpRequest)))
				{
					getServiceResponse(httpRequest, httpResponse, gadgetInstance);
				}
				else
					buildPage(httpRequest, httpResponse, session);
	
				// Checked after output is written, so a timeout found here does not cut short the
				// current response.
				AuthenticationManager
						.getConnection(session)
						.checkTimeout();
			}
			catch (PortalException pe)
			{
				Debug.log(DT, 1, pe);
				throw new ServletException(pe.getMessage(), pe);
			}
			catch (Exception e)
			{
				Debug.log(DT, 1, e);
				throw new ServletException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Renders the requested instance, or the instance it redirects to after delegation; bClose
	 * decides if the output stream is closed when done.
	 */
	public void processServiceRequest(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, PortalSession session,
			boolean bClose) throws ServletException
	{
		GadgetInstance gadgetInstance = authenticationAndGetService(httpRequest,
				httpResponse, session);

		// no-cache is set only while system stylesheets are in use for this request.
		if (null == httpRequest
				.getAttribute(SESSION_NO_SYSTEM_STYLESHEETS))
		{
			httpResponse.setHeader("Cache-Control", "no-cache");
		}
		
		synchronized (gadgetInstance)
		{

			if (processInstanceRequest(httpRequest, httpResponse,
					gadgetInstance, session))
			{
				return;
			}

			// generate output
			httpResponse.setContentType(session.getContentType());
			
			// After delegation the output comes from the delegate target, while the action above
			// was handled by the resolved instance.
			GadgetInstance outputInstance = gadgetInstance.getRedirectionOrSelf();
			// In frame mode, an instance preferring text/html writes HTML directly with no XSL
			// pass; any other type is rendered as usual.
			if  (httpRequest.getAttribute(FRAME_SERVICE_REQUEST) != null) {
				if ("text/html".equalsIgnoreCase(outputInstance
						.getPreferredDataType()))
					buildUnrenderedHTMLResponse(outputInstance, httpRequest, httpResponse, session, bClose);
				else
					buildRenderedResponse(httpRequest, httpResponse,
							outputInstance, session, bClose);
			} else  {
				buildRenderedResponse(httpRequest, httpResponse,
						outputInstance, session, bClose);
			}
			return;
		}
	}

	/**
	 * Same action handling as processServiceRequest, but the XML with its stylesheet instruction
	 * goes to the client untransformed.
	 */
	public void processXMLServiceRequest(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, PortalSession session)
			throws ServletException
	{
		GadgetInstance gadgetInstance = authenticationAndGetService(httpRequest,
				httpResponse, session);

		synchronized (gadgetInstance)
		{
			if (processInstanceRequest(httpRequest, httpResponse,
					gadgetInstance, session))
			{
				return;
			}
			buildUnrenderedXMLResponse(gadgetInstance.getRedirectionOrSelf(), httpRequest, httpResponse, session);
			return;
		}
	}

	/**
	 * The action goes to the resolved instance, but the rendered output is always the session's
	 * main page.
	 */
	public void processPortalServiceRequest(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, PortalSession session)
			throws ServletException
	{

		GadgetInstance gadgetInstance = authenticationAndGetService(httpRequest,
				httpResponse, session);
				
		// Disable caching of stylesheet by the browser as
		// different users will be allowed different stylesheets
		httpResponse.setHeader("Cache-Control", "no-cache");
		
		synchronized (gadgetInstance)
		{
			if (processInstanceRequest(httpRequest, httpResponse,
					gadgetInstance, session))
			{
				return;
			}

			httpResponse.setContentType(session.getContentType());
			buildRenderedResponse(httpRequest, httpResponse,
					getMainPageGadgetInstance(session), session, true);
			return;
		}
	}

	/**
	 * XML counterpart of processPortalServiceRequest: the main page XML is sent without a
	 * server-side transform.
	 */
	public void processXMLPortalServiceRequest(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, PortalSession session)
			throws ServletException
	{

		GadgetInstance gadgetInstance = authenticationAndGetService(httpRequest,
				httpResponse, session);

		synchronized (gadgetInstance)
		{
			if (processInstanceRequest(httpRequest, httpResponse,
					gadgetInstance, session))
			{
				return;
			}
			buildUnrenderedXMLResponse(getMainPageGadgetInstance(session), httpRequest, httpResponse, session);
			return;
		}
	}

	/**
	 * Renders the resolved instance, or its delegate target, as a full page and always closes the
	 * stream.
	 */
	public void processFullpageServiceRequest(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, PortalSession session)
			throws ServletException
	{
		GadgetInstance gadgetInstance = authenticationAndGetService(httpRequest,
				httpResponse, session);

		// Disable client-side caching of stylesheet as different users will be
		// allowed different stylesheets
		httpResponse.setHeader("Cache-Control", "no-cache");
		
		synchronized (gadgetInstance)
		{
			if (processInstanceRequest(httpRequest, httpResponse,
					gadgetInstance, session))
			{
				return;
			}

			gadgetInstance = gadgetInstance.getRedirectionOrSelf();
			httpResponse.setContentType(session.getContentType());
			buildRenderedResponse(httpRequest, httpResponse, gadgetInstance,
					session, true);
			return;
		}
	}

	/**
	 * XML counterpart of processFullpageServiceRequest.
	 */
	public void processXMLFullpageServiceRequest(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, PortalSession session)
			throws ServletException
	{

		GadgetInstance gadgetInstance = authenticationAndGetService(httpRequest,
				httpResponse, session);

		synchronized (gadgetInstance)
		{
			if (processInstanceRequest(httpRequest, httpResponse,
					gadgetInstance, session))
			{
				return;
			}
			buildUnrenderedXMLResponse(gadgetInstance.getRedirectionOrSelf(), httpRequest, httpResponse, session);
			return;
		}
	}

	/**
	 * Keeps rendering the fullpage instance while it still reports a fullpage mode; otherwise it
	 * falls back to the main page.
	 */
	public void processNormalFullpageServiceRequest(
			HttpServletRequest httpRequest, HttpServletResponse httpResponse,
			PortalSession session) throws ServletException
	{
		GadgetInstance gadgetInstance = authenticationAndGetService(httpRequest,
				httpResponse, session);
		
		// Disable client-side caching of stylesheet as different users will be
		// allowed different stylesheets
		httpResponse.setHeader("Cache-Control", "no-cache");
		
		synchronized (gadgetInstance)
		{
			if (processInstanceRequest(httpRequest, httpResponse,
					gadgetInstance, session))
			{
				return;
			}

			httpResponse.setContentType(session.getContentType());

			GadgetInstance targetInstance;
			// A null mode means the gadget left fullpage mode; removing NPFULLPAGE makes
			// writeWebAppInfo and getNormalServletReference emit the normal servlet references
			// again.
			if (null == gadgetInstance.getFullPageMode(httpRequest))
			{
				// No longer in fullpage mode
				targetInstance = getMainPageGadgetInstance(session);

				httpRequest.removeAttribute(NPFULLPAGE);
			}
			else
			{
				targetInstance = gadgetInstance.getRedirectionOrSelf();
			}

			buildRenderedResponse(httpRequest, httpResponse, targetInstance,
					session, true);
			return;
		}
	}

	/**
	 * XML counterpart of processNormalFullpageServiceRequest, with the same fallback to the main
	 * page.
	 */
	public void processXMLNormalFullpageServiceRequest(
			HttpServletRequest httpRequest, HttpServletResponse httpResponse,
			PortalSession session) throws ServletException
	{

		GadgetInstance gadgetInstance = authenticationAndGetService(httpRequest,
				httpResponse, session);

		synchronized (gadgetInstance)
		{
			if (processInstanceRequest(httpRequest, httpResponse,
					gadgetInstance, session))
			{
				return;
			}

			GadgetInstance targetInstance;
			if (null == gadgetInstance.getFullPageMode(httpRequest))
			{
				// No longer in fullpage mode
				targetInstance = getMainPageGadgetInstance(session);

				httpRequest.removeAttribute(NPFULLPAGE);
			}
			else
			{
				targetInstance = gadgetInstance.getRedirectionOrSelf();
			}

			buildUnrenderedXMLResponse(targetInstance, httpRequest, httpResponse, session);
			return;
		}
	}

	/**
	 * Renders the page containing the instance: the NPPage instance if given, else the instance's
	 * parent, else the instance itself.
	 */
	public void processPageServiceRequest(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, PortalSession session)
			throws ServletException
	{
		GadgetInstance gadgetInstance = authenticationAndGetService(httpRequest,
				httpResponse, session);
		// Disable client-side caching of stylesheet as different users will be
		// allowed different stylesheets
		httpResponse.setHeader("Cache-Control", "no-cache");

		synchronized (gadgetInstance)
		{
			if (processInstanceRequest(httpRequest, httpResponse,
					gadgetInstance, session))
			{
				return;
			}

			httpResponse.setContentType(session.getContentType());
			GadgetInstance pageInstance = getPageInstance(httpRequest, session);
			if (pageInstance == null)
				pageInstance = gadgetInstance.getParentInstance();
			if (pageInstance == null)
				pageInstance = gadgetInstance;
			buildRenderedResponse(httpRequest, httpResponse, pageInstance,
					session, true);
			return;
		}
	}

	/**
	 * XML counterpart of processPageServiceRequest using the same three-step page fallback.
	 */
	public void processXMLPageServiceRequest(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, PortalSession session)
			throws ServletException
	{
		GadgetInstance gadgetInstance = authenticationAndGetService(httpRequest,
				httpResponse, session);

		synchronized (gadgetInstance)
		{
			if (processInstanceRequest(httpRequest, httpResponse,
					gadgetInstance, session))
			{
				return;
			}

			GadgetInstance pageInstance = getPageInstance(httpRequest, session);
			if (pageInstance == null)
				pageInstance = gadgetInstance.getParentInstance();
			if (pageInstance == null)
				pageInstance = gadgetInstance;
			buildUnrenderedXMLResponse(pageInstance, httpRequest, httpResponse, session);
			return;
		}
	}

	/**
	 * Writes only the instance's getData output as UTF-8 XML, with no PortalData wrapper and no
	 * stylesheet instruction.
	 */
	public void processXMLDataServiceRequest(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, PortalSession session)
			throws ServletException
	{
		GadgetInstance gadgetInstance = authenticationAndGetService(httpRequest,
				httpResponse, session);

		synchronized (gadgetInstance)
		{
			if (processInstanceRequest(httpRequest, httpResponse,
					gadgetInstance, session))
			{
				return;
			}
			httpResponse.setContentType("text/xml; charset=UTF-8");
			try
			{
				BufferedWriter writer = new BufferedWriter(httpResponse
						.getWriter());
				GadgetManager.callGetData(gadgetInstance, httpRequest, writer,
						null);
				writer.close();

				AuthenticationManager.getConnection(session)
						.checkTimeout();
			}
			catch (IOException io)
			{
				throw new ServletException(io);
			}
			catch (com.novell.vo.PortalException pe)
			{
				throw new ServletException(pe);
			}
		}
	}

	/**
	 * Hands the response to the instance; the monitor is taken only when the instance does not
	 * allow asynchronous processing.
	 */
	public void processCustomContentServiceRequest(
			HttpServletRequest httpRequest, HttpServletResponse httpResponse,
			PortalSession session) throws ServletException
	{
		GadgetInstance gadgetInstance = authenticationAndGetService(httpRequest,
				httpResponse, session);

		if (gadgetInstance.getAllowProcessRequestAsync())
		{
			// Don't restrict the instance to one call at a time,
			// so it can be used for file uploads or downloads
			// without blocking until the whole transfer finishes.
			try
			{
				postGadgetHitEvent(httpRequest, gadgetInstance, session);
				gadgetInstance.processRequest(httpRequest, httpResponse);
				if (session.getAttribute("SET_COOKIE") != null)
					setCookie(httpResponse, session);
			}
			catch (PortalException pe)
			{
				throw new ServletException(pe.getMessage());
			}
		}
		else
		{

			synchronized (gadgetInstance)
			{
				try
				{
					postGadgetHitEvent(httpRequest, gadgetInstance, session);
					gadgetInstance.processRequest(httpRequest, httpResponse);
					if (session.getAttribute("SET_COOKIE") != null)
						setCookie(httpResponse, session);
				}
				catch (PortalException pe)
				{
					throw new ServletException(pe.getMessage());
				}
			}
		}
	}

	/**
	 * Converts the instance's PortalException into a ServletException carrying only the message;
	 * the boolean tells if the response is complete.
	 */
	public boolean handlePostRequestActions(GadgetInstance gadgetInstance,
			HttpServletRequest instanceRequest,
			HttpServletResponse httpResponse, PortalSession session)
			throws ServletException
	{
		try
		{
			return gadgetInstance.handlePostRequestActions(instanceRequest,
					httpResponse);
		}
		catch (PortalException pe)
		{
			throw new ServletException(pe.getMessage());
		}
	}

	/**
	 * Logs in first when credentials are present, then returns the requested instance. If it is
	 * missing and the user is logged out, the request URL is saved and the authentication service
	 * is returned; otherwise the error service is returned with the bad ID recorded.
	 */
	GadgetInstance authenticationAndGetService(
			HttpServletRequest httpRequest, HttpServletResponse httpResponse,
			PortalSession session)
	{
		// Authentication
		if (shouldAuthenticate(httpRequest, session))
		{
			authenticate(httpRequest, httpResponse, session);
		}

		GadgetInstance gadgetInstance;
		if (null != (gadgetInstance = getGadgetInstance(httpRequest, session)))
		{
			// Found the requested instance
		}
		else if (AuthenticationManager
				.getAuthenticationState(session)
				.equals("StateLoggedOut"))
		{
			// The full URL, including the query string when there is one, is kept in the session
			// under SESSION_AUTH_SERVICE_REDIRECT.
			String sAuthServiceRequest;
			sAuthServiceRequest = httpRequest.getRequestURL().toString();
			if (null != httpRequest.getQueryString())
				sAuthServiceRequest = sAuthServiceRequest
						+ "?"
						+ httpRequest
								.getQueryString();

			session.setAttribute(SESSION_AUTH_SERVICE_REDIRECT,
					sAuthServiceRequest);
			gadgetInstance = getAuthService(session);
		}
		else
		{
			gadgetInstance = getErrorService(session, getGadgetInstanceID(httpRequest));
		}
		
		return gadgetInstance;
	}

	/**
	 * Runs the shared pre-output steps for the process* methods: hit event, action handling and
	 * post-request actions. Returns true when the response is already complete.
	 */
	boolean processInstanceRequest(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, GadgetInstance gadgetInstance,
			PortalSession session) throws ServletException
	{
		DefaultPortalRequest instanceRequest = ((DefaultPortalRequest) httpRequest)
				.getInstanceRequestWrapper(
						((DefaultPortalRequest) httpRequest), gadgetInstance);
		try
		{
			postGadgetHitEvent(httpRequest, gadgetInstance, session);
			gadgetInstance.handleAction(getAction(httpRequest, session),
					instanceRequest);
		}
		catch (PortalException pe)
		{
			throw new ServletException(pe.getMessage());
		}

		if (null != instanceRequest.getAttribute(NPPOST_REQUEST_ACTIONS_ATTR))
		{
			return handlePostRequestActions(gadgetInstance, instanceRequest,
					httpResponse, session);
		}

		return false;
	}

	/**
	 * Stores the user's password, serialized and transformed with a per-user key, in the
	 * configured LDAP attribute and sends a cookie carrying the user DN and that key. It does
	 * nothing when the DN or password is missing; with no attribute configured no cookie is sent,
	 * but SET_COOKIE is still cleared.
	 */
	public static void setCookie(HttpServletResponse httpResponse,
			PortalSession session)
	{

		LDAPCredentials creds = AuthenticationManager
				.getCurrentCredentials(session);
		String userDN = session.getUserDN();
		String password = creds.getPassword();
		if (userDN == null || password == null)
			return;
		String attrName = ConfigManager
				.getSingleSetting("Encrypted Password Attribute");
		String cookieName = ConfigManager.getSingleSetting(
				"Cookie Name",
				SYSTEM_SESSION_COOKIE_NAME);
		Cookie nsCookie;
		NPCookie cookie;
		if (attrName != null)
		{
			String key;
			try
			{
				// The key is looked up in the credential store under "Cookie"/"Key"; any failure
				// there is treated as having no key yet.
				key = (String)(AuthenticationManager.getCredentials(session, "Cookie", "Key"));
			}
			catch (Exception exc)
			{
				// key is initialized only once then used again and again
				key = (new GUID()).toString(); 
				// The newly made GUID key is saved so later cookies reuse it; if saving fails it
				// is only logged and the new key is still used for this cookie.
				try
				{
					AuthenticationManager.setCredentials(session, "Cookie", "Key", key, null);
				}
				catch (Exception e)
				{
					Debug.log(DT, e);
				}
			}
			CryptSS crypt = new XORCrypt();
			ObjectOutputStream oos = null;

			try
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(bos);
				oos.writeObject(password);
				// Serializing through ObjectOutputStream means authenticate must read the value
				// back with ObjectInputStream.
				byte[] writebuf = bos.toByteArray();
				oos.flush();
				bos.close();
				// The return value is not used; the writebuf array as left after this call is what
				// gets written to the directory.
				crypt.encryptCredentials(key, writebuf);
				AuthenticationManager.getConnection(session).writeByteArrayAttribute(userDN, attrName, writebuf);
			}
			catch (Exception exc)
			{
				// A failure in serialization or the directory write is only logged; the cookie
				// below is still issued.
				Debug.log(DT, 1, exc);
			}
			// The cookie carries only the user DN and key in NPCookie string form; the stored
			// password stays in the directory attribute.
			cookie = new NPCookie(userDN, key);
			nsCookie = new Cookie(cookieName, cookie.getObjectAsString());
			// A value of zero or below from getCookieTimeout is passed as is; the servlet API
			// treats a negative max age as a browser-session cookie and zero as a request to
			// delete it.
			nsCookie.setMaxAge(getCookieTimeout());
			httpResponse.addCookie(nsCookie);
		}
		session.removeAttribute("SET_COOKIE");
		return;
	}

	/**
	 * Decides if authenticate should run; it can only be true for a logged-out session.
	 * NetIdentity credentials in the session return true at once, and a user name with password or
	 * a Basic Authorization header sets true. Otherwise a request naming an instance, or
	 * persistent cookies being off, returns what was found so far; a plain page request returns
	 * true when a cookie with the configured name, in any case, is present.
	 */
	protected static boolean shouldAuthenticate(HttpServletRequest req,
			PortalSession session)
	{
		boolean shouldAuthenticate = false;

		if (AuthenticationManager
				.getAuthenticationState(session)
				.equals("StateLoggedOut"))
		{
			if (shouldAuthenticate == false
					&& null != session.getAttribute("NETIDENTITY_CREDENTIAL")) 
					// We have Netidentity credential waiting on us, we should try to authenticate 
					return true;
						
			if (((DefaultPortalRequest) req).getParameter(NPUSERNAME,true) != null
					&& ((DefaultPortalRequest) req).getParameter(NPPASSWORD,true) != null)
				shouldAuthenticate = true;

			String authHeader = null;
			if ((null != (authHeader = req.getHeader("Authorization")))
					&& (authHeader.indexOf("Basic") != -1))
			{
				shouldAuthenticate = true;
			}
			else if (getGadgetInstanceID(req) != null)
			{
				// Persistent cookies are only looked at for plain page requests that name no
				// instance.
				return shouldAuthenticate;
			}
			else if (getCookieTimeout() <= 0)
			{
				// The user has turned off support for persistent cookies
				return shouldAuthenticate;
			}
			else
			{
				String cookieName = ConfigManager.getSingleSetting(
						"Cookie Name",
						SYSTEM_SESSION_COOKIE_NAME);
				Cookie[] httpCookies = req.getCookies();
				if (httpCookies != null)
				{
					for (int i = 0; i < httpCookies.length; i++)
					{
						if (httpCookies[i].getName().equalsIgnoreCase(
								cookieName))
						{
							shouldAuthenticate = true;
							break;
						}
					}
				}
			}
		}
		return shouldAuthenticate;
	}

	/**
	 * Gathers credentials in order: NetIdentity session credential, then form parameters, then
	 * Basic authentication or, failing that, the persistent cookie; then starts the login with the
	 * full LDAP DN. Each failure in the cookie path returns silently, leaving the session logged
	 * out.
	 */
	protected static void authenticate(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, PortalSession session)
	{
		boolean bSetCookie = false;
		// The authentication service instance is resolved up front and must implement
		// Authenticator, or the cast throws.
		Authenticator authService = (Authenticator) getAuthService(session);
		String userDN = null;
		String passwd = null;

		String portalDirectory = ConfigManager.getPortalDirectory();

		// Get loginID and PW from NetIdentity first.
		if ((null == userDN) || (0 == userDN.length()))
		{
			NetIdentityCredential nicred = (NetIdentityCredential) session
					.getAttribute("NETIDENTITY_CREDENTIAL");
			if (nicred != null)
			{
				Debug.log(DT, "Found NetIdentity Credential:" + nicred.GetSessionUsername());
				// Need to replace '.' in the dn with ','
				userDN = nicred.GetSessionUsername().replace('.', ',');
				passwd = nicred.GetSessionPassword();
			}
		}

		// Get loginID and PW from form parameters.
		if ((null == userDN) || (0 == userDN.length()))
		{
			userDN = ((DefaultPortalRequest) httpRequest)
					.getParameter(NPUSERNAME,true);
			passwd = ((DefaultPortalRequest) httpRequest)
					.getParameter(NPPASSWORD,true);

		}

		// Cookie name and attribute are read for every call, though they are only used on the
		// cookie path below.
		String cookieName = ConfigManager.getSingleSetting(
				"Cookie Name", SYSTEM_SESSION_COOKIE_NAME);
		String attrName = ConfigManager
				.getSingleSetting("Encrypted Password Attribute");
		// OR look at basic auth, then persistent cookies.
		if ((null == userDN) || (0 == userDN.length()))
		{
			// processbasic authentication
			String authHeader = null;
			if ((null != (authHeader = httpRequest.getHeader("Authorization")))
					&& (authHeader.indexOf("Basic") != -1))
			{
				try
				{
					// processBasicAuth handles the header itself; userDN stays null, so the login
					// step below is skipped and only the no-username message is logged.
					AuthenticationManager.processBasicAuth(httpRequest, session);
				}
				catch (LoginException lex)
				{
					return;
				}
			}
			else if ((attrName != null) && (attrName.length() > 0))
			{
				Debug.log(DT, 1, "Looking for Peristent Cookies");
				Cookie[] httpCookies = httpRequest.getCookies();
				if (httpCookies != null)
				{
					for (int i = 0; i < httpCookies.length; i++)
					{
						if (httpCookies[i].getName().equalsIgnoreCase(
								cookieName))
						{
							// A cookie value that NPCookie cannot parse gives null and ends
							// authentication.
							NPCookie cookie = NPCookie
									.getNewObject(httpCookies[i].getValue());
							String key;
							if (null == cookie)
							{
								return;
							}
							try
							{
								userDN = cookie.getUserDN();
								key = cookie.getKey();
								Debug.log(DT, 1,
										"Found Key on Persistent Cookie");
							}
							catch (Exception exc)
							{
								Debug.log(DT, 1, exc);
								return;
							}

							try
							{
								CryptSS crypt = new XORCrypt();
								PortalConnection pconn = AuthenticationManager
										.getConnection(session);
								if (pconn == null)
								{
									return;
								}
								// Reads the stored bytes from the user's entry, applies the same
								// XORCrypt and key used in setCookie, and deserializes the result;
								// its toString becomes the password.
								byte[] readbuf = pconn.readByteArrayAttribute(
										userDN, attrName);
								if (readbuf != null)
								{
									crypt.decryptCredentials(key, readbuf);
									ByteArrayInputStream bis = new ByteArrayInputStream(
											readbuf);
									ObjectInputStream ois = new ObjectInputStream(
											bis);
									Object readObj = ois.readObject();
									ois.close();
									bis.close();
									passwd = readObj.toString();
									// Marks that the login came from the cookie, so the cookie and
									// stored password are written again after a successful login.
									bSetCookie = true;
								}
								else
								{
									Debug.log(DT, 1,
											"Could not read encrypted password");
									return;
								}
							}
							catch (Exception exc)
							{
								Debug.log(DT, 1, exc);
								return;
							}
							// Only the first cookie with the configured name is used.
							break;
						}
					}
				}
				else
				{
					Debug.log(DT, "Did not find Any Cookies");
				}
			}
		}

		if (null != userDN)
		{

			try
			{
				// The short name is expanded to a full LDAP DN before login, and the portal
				// directory is passed along.
				authService.beginLogin(httpRequest, AuthenticationManager
						.getFullLdapDN(userDN, session), passwd,
						portalDirectory);
				// The cookie is re-issued only when the login actually reached StateLoggedIn.
				if (bSetCookie
						&& AuthenticationManager
								.getAuthenticationState(session).equals(
										"StateLoggedIn"))
				{
					setCookie(httpResponse, session);
				}
			}
			catch (MultipleLdapObjectsException mule)
			{
				// When several directory objects match, the password is kept in the session under
				// CTX_LOGIN_PW and the exception is logged instead of being thrown.
				if (passwd != null)
					session.setAttribute("CTX_LOGIN_PW", passwd);
				Debug
						.log(DT,
								2,
								"Multiple User DNs found for same CN, in service authentication attemp.");
				Debug.log(DT, 2, mule);

			}

		}
		else
		{
			Debug.log(DT, 1,
					"Authentication requested without username.");
		}
	}

	/**
	 * Looks up the instance for the "AuthenticationService" assignment, creating it when the
	 * session has none; null when no such assignment exists.
	 */
	public static GadgetInstance getAuthService(PortalSession session)
	{
		return getExactGadgetInstance("AuthenticationService", session);
	}
	
	/**
	 * Records the unknown ID in the session for the error gadget, or clears a stale one when the
	 * ID is empty, before returning the "ErrorService" instance.
	 */
	public static GadgetInstance getErrorService(PortalSession session, String instanceID)
	{
		if (instanceID != null && instanceID.length() != 0)
			session.setAttribute(ErrorGadget.ERROR_GADGET_BAD_INSTANCE_ID, instanceID);
		else
			session.removeAttribute(ErrorGadget.ERROR_GADGET_BAD_INSTANCE_ID);
		return getExactGadgetInstance("ErrorService", session);
	}

	/**
	 * True only when NPServiceDataType is exactly "PortalData".
	 */
	protected static boolean isPortalServiceDataReq(HttpServletRequest req)
	{
		return PORTAL_SERVICE_PORTAL_DATA.equals(getServiceDataTypeParam(req));
	}

	protected static String getServiceDataTypeParam(HttpServletRequest request)
	{
		return (((DefaultPortalRequest) (request))
				.getParameter(PORTAL_SERVICE_DATA_TYPE,true));
	}

	/**
	 * The NPAction parameter wins; otherwise the instance resolved from the request supplies its
	 * own action, which may be null.
	 */
	protected static String getAction(HttpServletRequest httpRequest,
			PortalSession session)
	{
		DefaultPortalRequest req = ((DefaultPortalRequest) httpRequest);
		String action = req.getParameter(NPACTION,true);
		if (action == null)
		{
			GadgetInstance i;
			if (null != (i = getGadgetInstance(httpRequest, session)))
			{
				action = i.getAction(httpRequest);
			}
		}
		return action;
	}

	/**
	 * Posts one hit event per request that names an instance: a scheme event for container gadgets
	 * and a gadget event for others. When no action is known, the query string with '&' turned
	 * into spaces is used, e.g. "a=1&b=2" becomes "a=1 b=2"; with no query string the action is
	 * "Unknown".
	 */
	void postGadgetHitEvent(HttpServletRequest req,
			GadgetInstance gadgetInstance, PortalSession session)
	{
		// Don't post an event if there is no gadget instance ID
		String gid = getGadgetInstanceID(req);
		if (gid != null)
		{
			String action = getAction(req, session);
			if (null == action)
			{
				String args;
				if ((null != (args = req.getQueryString())))
				{
					action = args.replace('&', ' ');
				}
				else
				{
					action = "Unknown";
				}
			}
			if (gadgetInstance instanceof ContainerGadget)
			{
				PortalEventManager.postEvent(new GadgetHitSchemeEvent(session
						.getUserDN(), gadgetInstance.getGadgetAssignment(),
						action));
			}
			else
			{
				if (session != null && gadgetInstance != null)
				{
					PortalEventManager.postEvent(new GadgetHitGadgetEvent(
							session.getUserDN(), gadgetInstance
									.getGadgetAssignment(), action));
				}
				else
				{
					if (session == null)
						Debug.log("Gadget Manager",
								"Session is null in postGadgetHitEvent");
					if (gadgetInstance == null)
						Debug.log("Gadget Manager",
								"gadgetInstance is null in postGadgetHitEvent");
				}
			}
		}
	}

	/**
	 * Writes the instance's bare getData output as text/xml, without the PortalData wrapper or
	 * stylesheet header, and closes the writer.
	 */
	public static void getServiceResponse(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, GadgetInstance gadgetInstance)
			throws PortalException
	{
		try
		{
			httpResponse.setContentType("text/xml");
			PrintWriter out = httpResponse.getWriter();
			BufferedWriter buffOut = new BufferedWriter(out);

			callGetData(gadgetInstance, httpRequest, buffOut, null);

			// close output stream
			buffOut.flush();
			buffOut.close();
		}
		catch (IOException e)
		{
			Debug.log(DT,1,e);
			throw new PortalException(e.getMessage());
		}
		catch (com.novell.vo.gadgetManager.GadgetInstanceException pe)
		{
			throw new PortalException(pe.getMessage());
		}
	}

	/**
	 * Builds the full page. When the browser does XSL, the XML with its stylesheet instruction is
	 * streamed straight to the response; otherwise it is collected in a StringWriter and
	 * transformed on the server into the response stream. The data-only full page mode skips the
	 * PortalData, session and Gadget wrapper.
	 */
	void buildPage(HttpServletRequest req, HttpServletResponse httpResponse,
			PortalSession session) throws PortalException
	{
		try
		{
			Writer out = null;
			if (session.isXSLSupported())
			{
				httpResponse.setContentType("text/xml; charset=UTF-8");
				out = httpResponse.getWriter();
			}
			else
			{
				httpResponse.setContentType(session.getContentType());

				// Disable caching of stylesheet by the browser as
				// different users will be allowed different stylesheets
				httpResponse.setHeader("Cache-Control", "no-cache");

				// No XSL support
				out = new StringWriter();
			}
			BufferedWriter buffOut = new BufferedWriter(out);

			// Get the gadget instance
			GadgetInstance gadgetInstance = null;
			// Full page modes render the requested instance; every other request renders the
			// session's main page instance.
			if (isFullData(req, session) || isFullBranding(req, session))
			{
				gadgetInstance = getGadgetInstance(req, session);
			}
			else
			{
				gadgetInstance = getMainPageGadgetInstance(session);
			}
			gadgetInstance.setRequestedDataType("text/xml");
			// Must run before the header and before writeResources: besides returning the
			// stylesheet URI it saves the localized resource XML in the session that
			// writeResources emits below.
			String styleSheetURI = getFullBrandingStylesheetURI(gadgetInstance, 
																req, session);
			// Write the XML header 
			buffOut.write(XML_HEADER_START);
			buffOut.write(req.getContextPath() + styleSheetURI);
			buffOut.write(XML_HEADER_FINISH);

			// Construct output
			if (!isFullData(req, session))
			{
				buffOut.write("<" + PORTAL_SERVICE_PORTAL_DATA + " version=\"");
				buffOut.write(sm_sVersion);
				buffOut.write("\" major-ver=\"");
				buffOut.write(sm_sMajorVersion);
				buffOut.write("\" minor-ver=\"");
				buffOut.write(sm_sMinorVersion);
				buffOut.write("\">");
				writeResources(req, session, buffOut);
				writeSessionInfo(req, session, buffOut);
				Inheritance heirarchy = ConfigManager
						.buildMyPage(session);
				if (heirarchy != null)
				{
					String heirarchyXML = heirarchy.getHierarchyXML();
					if (heirarchyXML != null)
						buffOut.write(heirarchyXML);
				}
				buffOut.write(createGadgetXMLStartTag(gadgetInstance, req,
						session));
				String gadgetConfigXML = createCustomAssignmentConfigTags(gadgetInstance);
				if (gadgetConfigXML != null && gadgetConfigXML.length() != 0)
					buffOut.write(gadgetConfigXML);
			}

			// call getData method to build output draw gadget
			callGetData(gadgetInstance, req, buffOut, null);

			if (!isFullData(req, session))
			{
				// close Gadget tag
				buffOut.write("</Gadget>");

				// close top-level tag
				buffOut.write("</" + PORTAL_SERVICE_PORTAL_DATA + ">");
			}

			// close output stream
			buffOut.flush();

			// Perform XSL Transformation
			if (!session.isXSLSupported())
			{
				// The cast holds because out was created as a StringWriter in the non-XSL branch
				// above.
				StringWriter writer = (StringWriter)out;
				renderer.applyStyleSheet(writer.toString(),
						styleSheetURI, 
						getAbsoluteServletContext(req), 
						httpResponse.getOutputStream(), 
						session,
						req);
			}

			buffOut.close();
		} 
		catch (IOException e)
		{
			Debug.log(DT,1,e);
			throw new PortalException(e.getMessage());
		} 
		catch (com.novell.vo.gadgetManager.GadgetInstanceException pe)
		{
			throw new PortalException(pe.getMessage());
		}		
	}

	/**
	 * Prepares the instance, builds the complete XML in memory, then transforms it through the
	 * shared renderer into a buffered response stream; close decides if that stream is closed. Any
	 * failure becomes a ServletException.
	 */
	void buildRenderedResponse(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, GadgetInstance gadgetInstance,
			PortalSession session, boolean close) throws ServletException
	{

		try
		{

			gadgetInstance.setRequestedDataType("text/xml");
			gadgetInstance.prepare(httpRequest, httpResponse);
			
			// Get the output stream
			BufferedOutputStream bo = new BufferedOutputStream(httpResponse.getOutputStream());

			StringWriter writer = new StringWriter();
			BufferedWriter bw = new BufferedWriter(writer);

			// Construct output
			String styleSheetURI = buildXMLResponse(gadgetInstance, httpRequest, session, bw);
			bw.flush();

			renderer.applyStyleSheet(writer.toString(), styleSheetURI, 
			                         getAbsoluteServletContext(httpRequest), 
			                         bo, session, httpRequest);
			if (close)
				bo.close();
		}
		catch (Exception e)
		{
			// If we have an error here, we've already started to write out
			// content for the rendered page.
			// We should rethrow the exception, so we don't tamper with our own
			// output.
			throw new ServletException(e);
		}
	}
	
	/**
	 * Writes the instance's getData output as HTML straight to the response, with no wrapper and
	 * no XSL; close decides if the writer is closed.
	 */
	private void buildUnrenderedHTMLResponse(GadgetInstance gadgetInstance,
			HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, PortalSession session, boolean close) throws ServletException {
		try
		{
			gadgetInstance.setRequestedDataType("text/html");
			gadgetInstance.prepare(httpRequest, httpResponse);
			BufferedWriter buffOut = new BufferedWriter(httpResponse.getWriter());
			callGetData(gadgetInstance, httpRequest, buffOut, null);
			AuthenticationManager.getConnection(session)
					.checkTimeout();
			if (close)
				buffOut.close();
		}
		catch (IOException io)
		{
			throw new ServletException(io);
		}
		catch (com.novell.vo.PortalException pe)
		{
			throw new ServletException(pe);
		}
	}

	/**
	 * Sends the complete PortalData XML, with its stylesheet instruction, untransformed as UTF-8
	 * and always closes the writer.
	 */
	private void buildUnrenderedXMLResponse(GadgetInstance gadgetInstance,
			HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, PortalSession session) throws ServletException {
		httpResponse.setContentType("text/xml; charset=UTF-8");
		try
		{
			gadgetInstance.setRequestedDataType("text/xml");
			gadgetInstance.prepare(httpRequest, httpResponse);
			BufferedWriter buffOut = new BufferedWriter(httpResponse.getWriter());			
			
			// Construct output
			buildXMLResponse(gadgetInstance, httpRequest, session, buffOut);

			// close output stream
			buffOut.close();
		}
		catch (IOException io)
		{
			throw new ServletException(io);
		}
		catch (com.novell.vo.PortalException pe)
		{
			throw new ServletException(pe);
		}
		
	}

	
	/**
	 * Writes the full PortalData document in a fixed order: prolog, root with version attributes,
	 * resources, session info, hierarchy XML, Gadget start tag, custom config, action icons,
	 * getData output and closing tags. It returns the stylesheet URI so callers that render can
	 * apply the same sheet.
	 */
	String buildXMLResponse(GadgetInstance gadgetInstance,
			HttpServletRequest httpRequest, PortalSession session, BufferedWriter buffOut) 
		throws PortalException, IOException {

		// Write the XML header
		buffOut.write(XML_HEADER_START);
		// Computed before writeResources because it also refreshes the session's resource XML.
		String styleSheetURI = getFullBrandingStylesheetURI(gadgetInstance, httpRequest, session);
		buffOut.write(httpRequest.getContextPath() + styleSheetURI);
		buffOut.write(XML_HEADER_FINISH);

		// Construct output
		buffOut.write("<" + PORTAL_SERVICE_PORTAL_DATA + " version=\"");
		buffOut.write(sm_sVersion);
		buffOut.write("\" major-ver=\"");
		buffOut.write(sm_sMajorVersion);
		buffOut.write("\" minor-ver=\"");
		buffOut.write(sm_sMinorVersion);
		buffOut.write("\">");
		writeResources(httpRequest, session, buffOut);
		writeSessionInfo(httpRequest, session, buffOut);
		Inheritance heirarchy = ConfigManager.buildMyPage(session);
		if (heirarchy != null)
		{
			String heirarchyXML = heirarchy.getHierarchyXML();
			if (heirarchyXML != null)
				buffOut.write(heirarchyXML);
		}
		buffOut.write(createGadgetXMLStartTag(gadgetInstance, httpRequest,
				session)); 
		String gadgetConfigXML = createCustomAssignmentConfigTags(gadgetInstance);
		if (gadgetConfigXML != null && gadgetConfigXML.length() != 0)
			buffOut.write(gadgetConfigXML);
		String actionIconsXML = getGadgetInstanceActionIconsXML(httpRequest, gadgetInstance);
		if (actionIconsXML != null)
			buffOut.write(actionIconsXML);
		
		// call getData method to build output draw gadget
		callGetData(gadgetInstance, httpRequest, buffOut, null);

		// close Gadget tag
		buffOut.write("</Gadget>");

		// close top-level tag
		buffOut.write("</" + PORTAL_SERVICE_PORTAL_DATA + ">");

		try
		{
			AuthenticationManager.getConnection(session)
					.checkTimeout();
		}
		catch (PortalException pe)
		{
			// An error here should only occur if the authentication state is
			// LoggedOut; the credentials were already removed on logout,
			// so nothing needs to be reported back to the user.
		}
		return styleSheetURI;
	}

	/**
	 * Cached for all requests once found; refreshPortalSettingDependencies clears it so the next
	 * request derives it again.
	 */
	private static String absoluteServletContext;

	String getAbsoluteServletContext(HttpServletRequest req)
	{
		if (absoluteServletContext == null)
		{

			// Check if the portal site has defined a location

			absoluteServletContext = ConfigManager
					.getPortalSetting(CUSTOM_BACKEND_RENDERER_PORTAL_LOCATION);
			// The configured value has already been stored in the static field, so later calls
			// return it without reading the setting again.
			if (absoluteServletContext != null)
			{
				// return the specified value
				return absoluteServletContext;
			}

			StringBuffer reqString = req.getRequestURL();
			String urlString = new String(reqString);
			int lastIndexOfReqServlet = urlString.lastIndexOf(req
					.getServletPath());
			if (lastIndexOfReqServlet >= 0)
			{
				absoluteServletContext = urlString.substring(0,
						lastIndexOfReqServlet);
			}
			else
			{
				/*
				 * Unable to determine the absolute servlet context by looking
				 * at the request's ServletPath. Some special case checks will
				 * be done.
				 */

				String reqServlet = req.getServletPath();
				int servletDirIndex = urlString.indexOf("/servlet/");
				if (servletDirIndex >= 0)
				{
					absoluteServletContext = urlString.substring(0,
							servletDirIndex);
				}
				else
				{
					int startLocation;
					int endLocation;
					// Takes the first path segment of the servlet path: "/abc/x" gives "abc", and
					// "abc/x" gives "abc" as well.
					int servletPath = reqServlet.indexOf('/');
					if (servletPath == 0)
					{
						startLocation = 1;
						endLocation = reqServlet.indexOf('/', startLocation);
					}
					else if (servletPath > 0)
					{
						startLocation = 0;
						endLocation = servletPath;
					}
					else
					{
						startLocation = 0;
						endLocation = reqServlet.length();
					}
					String partialPath = reqServlet.substring(startLocation,
							endLocation);
					// Index of the slash in front of the partial path
					servletPath = urlString.lastIndexOf(partialPath) - 1;
					if (servletPath < 1)
					{
						// Something is wrong. Make a debug note.
						Debug
								.log(
										DT,
										1,
										"Unable to determine the absolute servlet context from the request for use in determining the default Backend Rendering Location.  Please assign Custom backend renderer location for the portal.");
						Debug.log(DT, 2, "req.ServletPath:  "
								+ req.getServletPath() + "  urlString: "
								+ urlString.toString());
						// When no cut point can be found, the whole request URL is cached as the
						// context.
						absoluteServletContext = urlString;
					}
					else
					{
						servletPath--;
						absoluteServletContext = urlString.substring(0,
								servletPath);
					}
				}
			}
		}
		return absoluteServletContext;
	}

	/**
	 * True only for a non-empty NPService together with NPServiceDataType equal to
	 * "ServiceAsData".
	 */
	protected static boolean isServiceAsGadgetReg(HttpServletRequest req)
	{
		return (isServiceReq(req) && PORTAL_SERVICE_AS_GADGET_DATA
				.equals(((DefaultPortalRequest) req)
						.getParameter(PORTAL_SERVICE_DATA_TYPE,true)));
	}

	/* Methods relating to getData */
	public static void callGetData(GadgetInstance gadgetInstance,
			HttpServletRequest httpRequest, BufferedWriter buffOut,
			Document configDoc) throws com.novell.vo.gadgetManager.GadgetInstanceException
	{
		// Calls the instance's getData with its per-instance request wrapper, holding the instance
		// monitor for ordinary gadgets. Java monitors are reentrant, so the process* methods,
		// which already hold that lock, do not block themselves here.
		DefaultPortalRequest req = ((DefaultPortalRequest) httpRequest);

		DefaultPortalRequest instanceRequest = req.getInstanceRequestWrapper(
				req, gadgetInstance);

		if (!(gadgetInstance instanceof BrandingAreaGadget) &&
			!(gadgetInstance instanceof InheritableAreaGadget) &&
			!(gadgetInstance instanceof ObjectSchemeGadget)) {
			synchronized(gadgetInstance) {
				gadgetInstance.callGetData(gadgetInstance, 
										instanceRequest,	
										buffOut,
										configDoc);
			}
		}
		else
		{
			// Branding area, inheritable area and object scheme instances
			// are called without locking them.
			GadgetManager.callGetDataNoLock(gadgetInstance, 
										httpRequest, 
										buffOut,	
										configDoc);
		}
	}
	
	/**
	 * Same call without taking any lock, used for the container-like branding, inheritable-area
	 * and object-scheme instances.
	 */
	public static void callGetDataNoLock(GadgetInstance gadgetInstance,
			HttpServletRequest httpRequest, BufferedWriter buffOut,
			Document configDoc) throws com.novell.vo.gadgetManager.GadgetInstanceException
	{
		DefaultPortalRequest req = ((DefaultPortalRequest) httpRequest);

		DefaultPortalRequest instanceRequest = req.getInstanceRequestWrapper(
				req, gadgetInstance);

		gadgetInstance.callGetData(gadgetInstance, 
								   instanceRequest,	
								   buffOut,
								   configDoc);
	}

	/**
	 * Returns the NPState parameter only when the request targets this instance, directly or
	 * through its root delegator; for a delegate "Mail0" whose root delegator is "Mail", a request
	 * with ID "Mail" gets the state, while any other ID gets null.
	 */
	public static String getState(GadgetInstance gadgetInstance,
			HttpServletRequest httpRequest)
	{
		String curGadgetInstanceID = gadgetInstance.getGadgetInstanceID();
		String dataGadgetInstanceID = getGadgetInstanceID(httpRequest);
		if (!curGadgetInstanceID.equals(dataGadgetInstanceID))
		{
			String delegatorID = gadgetInstance.getRootDelegator();
			if (!delegatorID.equalsIgnoreCase(dataGadgetInstanceID))
				return null;
		}
		return getState(httpRequest);
	}

	/**
	 * Reads NPState without checking which instance the request targets.
	 */
	public static String getState(HttpServletRequest httpRequest)
	{
		return (((DefaultPortalRequest) (httpRequest))
			.getParameter("NPState",true));
	}

	/*
	 * returns the Method (if it exists) based upon the specified name. For use
	 * with call data within getData.
	 */
	protected static Method getGetDataMethod(GadgetInstance gadgetInstance,
			String stateName)
	{
		// Looks up a public method named "get" + state + "Data", so state "Edit" finds
		// getEditData(HttpServletRequest, BufferedWriter, Document); any lookup failure is logged
		// and gives null.
		Method getStateDataMethod = null;

		String methodName = "get" + stateName + "Data";

		Class[] args = new Class[3];
		try
		{
			args[0] = Class.forName("javax.servlet.http.HttpServletRequest");
			args[1] = Class.forName("java.io.BufferedWriter");
			args[2] = Class.forName("org.w3c.dom.Document");
			getStateDataMethod = gadgetInstance.getClass().getMethod(
					methodName, args);
		}
		catch (Exception e)
		{
			Debug.log("GadgetManager: Couldn't get " + methodName + " for "
					+ gadgetInstance.getGadgetAssignment().getAssignmentName() + "because of excecption:"
							+ e.getLocalizedMessage(), 2, e);
			getStateDataMethod = null;
		}

		return getStateDataMethod;
	}

	/* End of Methods relating to getData */

	/* Methods dealing with stylesheets */
	public static String getPublishedResourcePathRelToCX()
	{
		return PUBLISHED_RESOURCE_PATH_RELATIVE_TO_CX;
	}

	/**
	 * For context path "/nps" this returns "/nps/portal".
	 */
	public static String getAbsolutePublishedResourcePathRelToDomain(HttpServletRequest req)
	{
		return req.getContextPath() + getPublishedResourcePathRelToCX();
	}

	static void setSystemStylesheets(String[] stylesheets)
	{
		// Appends to the shared list rather than replacing it, so calling this again adds
		// duplicates.
		systemStylesheets.addAll(Arrays.asList(stylesheets));
	}

	static void setGlobalStylesheets(String[] stylesheets)
	{
		globalStylesheets.addAll(Arrays.asList(stylesheets));
	}

	/**
	 * Chooses a base stylesheet set, lets the gadget add its stylesheets and resources, saves the
	 * localized resource XML in the session, localizes every stylesheet and returns the URI of one
	 * generated stylesheet that includes them all.
	 */
	public String getFullBrandingStylesheetURI(GadgetInstance requestingGadget, 
											   HttpServletRequest request,
											   PortalSession session)
	{

		String styleSheetName = null;

		ResourceSetMap map = new ResourceSetMap();
		StylesheetSetMap sssMap;
		
		// Allow a NoStylesheet attribute to be set, which prevents the
		// request from being rendered with the system stylesheets.
		if (null == session.getAttribute(SESSION_NO_SYSTEM_STYLESHEETS) && 
		    null == request.getAttribute(SESSION_NO_SYSTEM_STYLESHEETS)) {
		    
		    sssMap = new StylesheetSetMap();
			sssMap.put((StylesheetSet)systemStylesheetSet.clone());
		} else {
			boolean isFullFrameRequest = false;
			boolean fullFrameCapable = true;
			if (request.getAttribute(FRAME_SERVICE_REQUEST) != null) {
				isFullFrameRequest = true;
				if (requestingGadget != null) {
					GadgetAssignment assignment = requestingGadget.getGadgetAssignment();
					if (assignment != null)
						fullFrameCapable = assignment.getSupportsFullFrame();
				}	
			}
			// A frame request for an assignment that does not support full frame still gets the
			// system sheets, even though they were switched off; otherwise the global set or an
			// empty set is used.
			if (isFullFrameRequest && fullFrameCapable == false) {
				sssMap = new StylesheetSetMap();
				sssMap.put((StylesheetSet)systemStylesheetSet.clone());
			} else if ( (null != session.getAttribute(SESSION_INCLUDE_GLOBAL_VARIABLES)) ||
				(null != request.getAttribute(SESSION_INCLUDE_GLOBAL_VARIABLES)) ) {
				
				sssMap = new StylesheetSetMap();
				sssMap.put((StylesheetSet)globalStylesheetSet.clone());
			} else sssMap = new StylesheetSetMap();
		}
		
		// requestingGadget is dereferenced here, so a null gadget throws even though the frame
		// check above allows null.
		requestingGadget.getStylesheetAndResourceSets(request, sssMap, map);
		getAndSaveLocalizedResourceSets(map, request, session);
		HashSet localizedSet = getLocalizedStylesheetsForSets(sssMap, session);		
		styleSheetName = getStyleSheetForContainedSet(localizedSet, request);

		return styleSheetName;
	}
	
	/**
	 * Builds one Resource element per entry of every set, localizing JavaScript and CSS paths
	 * through the set's resource file map, and stores the concatenation in the session. An empty
	 * map leaves the previously stored resource XML unchanged.
	 */
	void getAndSaveLocalizedResourceSets(ResourceSetMap map, 
			HttpServletRequest request, PortalSession session) {
		
		if (!map.isEmpty()) {
			Iterator iter = map.values().iterator();
			// Capacity is only a sizing hint of 25 characters per set; the buffer grows as needed.
			StringBuffer resources = new StringBuffer(map.size() * 25);
		
			while (iter.hasNext()) {				
				ResourceSet set = (ResourceSet)iter.next();
				ResourceFileMap localizedResourceSet = null; 
				
				if (null == set)
					continue;
				
				localizedResourceSet = ResourceFileManager.getResourceFileMap(set.getLocator());
				
				Iterator resourceEntries = set.iterator();
				while (resourceEntries.hasNext()) {
					ResourceEntry entry = (ResourceEntry)resourceEntries.next();
					if (null == entry)
						continue;
					switch (entry.getType()) {
						case ResourceEntry.TYPE_JAVASCRIPT:
						case ResourceEntry.TYPE_CASCADING_STYLESHEET:
							resources.append(writeFileResource(request, 
									localizedResourceSet.getLocalizedPath(entry.getValue(), session, set.getLocale()),
									entry));
							break;
						case ResourceEntry.TYPE_OTHER:
							resources.append(writeOtherResource(entry));
							break;
						default:
							resources.append(writeTextResource(entry)); 
							break;
					}
				}
			}
			session.setAttribute(SESSION_RESOURCES_ATTRIB, resources.toString());
		}
	}
	
	/**
	 * Builds a file Resource element; absolute paths get the context path prefix. For a CSS entry
	 * at "/portal/x.css" with context "/nps" and priority 2 this gives <Resource type="css"
	 * href="/nps/portal/x.css" priority="2"/>; a priority of 0 or below is left out.
	 */
	String writeFileResource(HttpServletRequest request, String localizedName, ResourceEntry entry) {
		
		StringBuffer buf = new StringBuffer(60 + request.getContextPath().length()); 
		
		buf.append("<Resource ");
		buf.append("type=\"");
		// Every file type other than CSS is labelled "js"; only JavaScript and CSS entries reach
		// this method.
		buf.append((entry.getType() == ResourceEntry.TYPE_CASCADING_STYLESHEET ? "css" : "js"));
		buf.append("\" href=\"");
		if ((localizedName.length() > 0) && (localizedName.charAt(0) == '/'))
			buf.append(request.getContextPath());
		buf.append(XMLUtil.escape(localizedName));
		if (entry.getPriority() > 0) {
			buf.append("\" priority=\"");
			buf.append(String.valueOf(entry.getPriority()));
		}
		buf.append("\"/>");
		return buf.toString();
	}

	/**
	 * The value is written between the tags without escaping, so it must already be valid XML
	 * content.
	 */
	String writeTextResource(ResourceEntry entry) {
		
		StringBuffer buf = new StringBuffer(60 + entry.getValue().length()); 
		
		buf.append("<Resource ");
		buf.append("type=\"text");
		if (entry.getPriority() > 0) {
			buf.append("\" priority=\"");
			buf.append(String.valueOf(entry.getPriority()));
		}
		buf.append("\">");
		buf.append(entry.getValue());
		buf.append("</Resource>");
		return buf.toString();
	}

	/**
	 * Only the other-type attribute is escaped; the value itself is written as is.
	 */
	String writeOtherResource(ResourceEntry entry) {
		
		StringBuffer buf = new StringBuffer(60 + entry.getValue().length()); 
		
		buf.append("<Resource ");
		buf.append("type=\"other\" other-type=\"");
		buf.append(XMLUtil.escape(entry.getOtherType()));
		if (entry.getPriority() > 0) {
			buf.append("\" priority=\"");
			buf.append(String.valueOf(entry.getPriority()));
		}
		buf.append("\">");
		buf.append(entry.getValue());
		buf.append("</Resource>");
		return buf.toString();
	}
	
	/**
	 * Unions the localized paths of all sets, so a sheet named by several sets appears once.
	 */
	HashSet getLocalizedStylesheetsForSets(StylesheetSetMap stylesheetSets, PortalSession session) {

		HashSet allSheets = new HashSet();

		Iterator iter = stylesheetSets.values().iterator();
		while (iter.hasNext()) {
			allSheets.addAll(getLocalizedStylesheetsForSet((StylesheetSet)iter.next(),
					                                        session));
		
		}
		return allSheets;
	}

	
	/**
	 * Maps each stylesheet name through the set's resource file map for the session, locale and
	 * skin. A missing map gives an empty set, and unmapped or null names are logged and skipped.
	 */
	HashSet getLocalizedStylesheetsForSet(StylesheetSet set, PortalSession session) {
		
		ResourceFileMap localizedSheets = null;
		HashSet stylesheetFilePaths = new HashSet();
		String fileNameHolder = null;

		localizedSheets = ResourceFileManager.getResourceFileMap(set.getLocator());

		if (null == localizedSheets) {
			Debug.log(DT, 1, "No Resource File Map found for StylesheetSet: " + set.getLocator());
			return stylesheetFilePaths;
		}
			
		Iterator stylesheetsIter = set.iterator();
		while (stylesheetsIter.hasNext()) {
			
			fileNameHolder = (String)stylesheetsIter.next();
			if (null != fileNameHolder) {	
				String mappedPath = localizedSheets.getLocalizedPath(fileNameHolder, session, set.getLocale(), set.getSkin());
				if (null != mappedPath) {
					stylesheetFilePaths.add(mappedPath);
				}
				else {
					Debug.log(DT, 1, "Could not find resource file mapping for stylesheet: " + 
							                        fileNameHolder + " in " + set.getLocator());
				}
			}
			else {
				Debug.log(DT, 1, "Null stylesheet found in set for: " + set.getLocator());
			}
		}

		return stylesheetFilePaths;		
	}

	/**
	 * Cache from a sorted array of localized stylesheet paths to the URI of the generated file
	 * including them; the comparator lets arrays with equal contents find the same entry.
	 */
	private static TreeMap stylesheetTree = new TreeMap(new StringArrayComparator());

	/**
	 * Numbers generated files; it is only changed while holding the stylesheetTree lock.
	 */
	private static int StyleSheetNameCounter = 0;

	/*
	 * Flushes the cache of generated stylesheets and the renderer's
	 * stylesheet cache.
	 */
	public static void resetStylesheetSet()
	{
		// Holding the same lock as getStyleSheetForContainedSet means no lookup can map a key to a
		// file number that is about to be reused.
		synchronized (stylesheetTree)
		{
			stylesheetTree.clear();
			StyleSheetNameCounter = 0;
			getRenderer().clearStylesheetCache();
		}
	}

	
	/**
	 * Sorting makes the key independent of HashSet order: {b.xsl, a.xsl} and {a.xsl, b.xsl} both
	 * become [a.xsl, b.xsl] and share one generated file.
	 */
	protected static String getStyleSheetForContainedSet(HashSet containedSet, 
			HttpServletRequest req)
	{
		String styleSheetName = null;
		String[] sortedSet = (String[])containedSet.toArray(new String[containedSet.size()]);
		Arrays.sort(sortedSet);
		// Lookup and creation run under one lock, so two requests with the same set cannot write
		// two files for it.
		synchronized (stylesheetTree)
		{
			styleSheetName = (String) stylesheetTree.get(sortedSet);
			if (null == styleSheetName)
			{
				// Needed to create it.
				styleSheetName = createStylesheet(sortedSet, req);
				stylesheetTree.put(sortedSet, styleSheetName);
			}
		}
		return styleSheetName;
	}

	/**
	 * Builds the URI under which the generated file is served; with instance ID "node1", port
	 * "8080" and file "3.xsl" it is "/portal/work/node180803.xsl".
	 */
	public static String getStylesheetURIForFile(String filename)
	{
		return getPublishedResourcePathRelToCX()+WORKING_STYLESHEETS_BASE_PATH+"/"+
		    System.getProperty(instanceID_PROPERTY,System.getProperty(instanceIP_PROPERTY,""))+
		    System.getProperty(directHttpPort_PROPERTY,"")+filename;
	}

	/**
	 * Writes a new stylesheet file numbered from the counter that includes every given sheet, then
	 * returns its URI. The disk path uses the same instance prefix as getStylesheetURIForFile, so
	 * the URI points at this file. An IOException is only logged and the URI is still returned.
	 */
	protected static String createStylesheet(String[] stylesheetSet, 
			HttpServletRequest req)
	{
		String stylesheetName = new StringBuffer().append(Integer
				.toString(StyleSheetNameCounter++)).append(".xsl").toString();
		String contextPath = WebappUtil.getRealPath(getPublishedResourcePathRelToCX());
		try
		{			
			File file = new File(contextPath+ WORKING_STYLESHEETS_BASE_PATH + "/" +
			            System.getProperty(instanceID_PROPERTY,System.getProperty(instanceIP_PROPERTY,""))+
		                System.getProperty(directHttpPort_PROPERTY,"")+stylesheetName);

			// createNewFile returns false when the file already exists, for example after the
			// counter was reset; the old file is deleted and recreated so it starts empty.
			if (!file.createNewFile())
			{
				file.delete();
				file.createNewFile();
			}
			OutputStreamWriter writer = null;
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");

			if (null != writer)
			{
				writer.write(XSL_FILE_HEADER);
				writer.flush();
				for (int i = 0; i < stylesheetSet.length; i++)
				{
					writer.write("<xsl:include href=\"");
					String curName;
					// Absolute include paths get the context path so they resolve within the web
					// application.
					if (((curName = stylesheetSet[i]).length() > 0)
							&& (curName.charAt(0) == '/'))
					{
						writer.write(req.getContextPath());
					}
					writer.write(curName);
					writer.write("\"/>");
				}
				writer.write(XSL_FILE_MAIN_TEMPLATE);
				writer.write(XSL_FILE_FOOTER);

				writer.flush();
				writer.close();
			}
			else
			{
				Debug.log(DT, 1,
						"Couldn't open the main stylesheet!");
			}
		}
		catch (IOException ex)
		{
			Debug.log(DT, 1, ex);
		}
		return getStylesheetURIForFile(stylesheetName);
	}

	/* End of methods dealing with stylesheets */

	protected boolean customContentType(HttpServletRequest request)
	{
		// True whenever the CUSTOM_CONTENT_TYPE parameter is present, even with an empty value.
		return ((DefaultPortalRequest) request)
				.getParameter(CUSTOM_CONTENT_TYPE,true) != null;
	}

	/**
	 * Builds the opening Gadget tag with its title, root delegator ID, container and scheme flags,
	 * top flag, position, priority, frame, window state and optional help, config, close and
	 * tearaway attributes; for example <Gadget title="Mail" id="Mail" container="n" top="n"
	 * position="Column 1" priority="0" hasframe="y" state="max" allowClose="y">. Returns null when
	 * the assignment has no location.
	 */
	public static String createGadgetXMLStartTag(GadgetInstance gadgetInstance,
			HttpServletRequest request, PortalSession session)
	{
		GadgetAssignment assignment = gadgetInstance.getGadgetAssignment();
		StringBuffer buffer = new StringBuffer(255);
		buffer.append("<Gadget title=\"");
		buffer.append(assignment.getProcessedAssignmentName(session));
		buffer.append("\" id=\"");

		// The root delegator ID is used so a delegate keeps the ID of the slot it fills in the
		// session table.
		buffer.append(gadgetInstance.getRootDelegator());
		buffer.append("\" container=\"");	
		
		if (gadgetInstance instanceof com.novell.vo.gadgetManager.ContainerGadget) {
			buffer.append("y");
			buffer.append("\" ");
			String scheme = ((ContainerGadget)gadgetInstance).getSchemeType();
			if (scheme != null) {
				buffer.append("scheme=\"");
				buffer.append(scheme);
				buffer.append("\" ");
			}
		} else {
			buffer.append("n");
			buffer.append("\" ");
		}

		// Marked as top either when it is the session's main page instance or when the request is
		// in full branding mode.
		if (gadgetInstance == getMainPageGadgetInstance(session)) {
			buffer.append("top=\"y");
			buffer.append("\" ");
		} else if(isFullBranding(request, session)) {
			buffer.append("top=\"y");
			buffer.append("\" ");
		} else {
			buffer.append("top=\"n");
			buffer.append("\" ");
		}
		buffer.append("position=\"");
		
		String location = assignment.getLocation();
		if (location != null)
		{
			// Body gadgets report their column as position; other locations are written as they
			// are.
			if(location.equals("Body"))
				location = assignment.getColumn();
			buffer.append(location);
			buffer.append("\" priority=\"");
			buffer.append(assignment.getPriority());
			if (assignment.hasFrame())
				buffer.append("\" hasframe=\"y\"");
			else
				buffer.append("\" hasframe=\"n\"");

			buffer.append(" state=\"");
			buffer.append(gadgetInstance.getWindowState());
			buffer.append("\"");
			if (gadgetInstance instanceof SecretStoreGadget &&
			    ((SecretStoreGadget)gadgetInstance).usesSecretStore())
		    {
		    	buffer.append(" ssGad=\"y\"");
		    }

			if (gadgetInstance.hasHelp())
			{
				try
				{
					String localizedHelpURL = gadgetInstance
							.getLocHelpURL(request);
					if (null != localizedHelpURL)
					{
						buffer.append(" ");
						buffer.append(HELP_SUPPORT_PARAM_NAME);
						buffer.append("=\"");
						buffer.append(request.getContextPath());
						buffer.append(localizedHelpURL);
						buffer.append("\"");
					}
				}
				catch (Exception e)
				{
					Debug.log("Error getting help url for gadget:"
							+ gadgetInstance.getGadgetAssignment().getAssignmentName(),
							2, e);
				}
			}

			if (assignment.getIsUserConfigurable(session))
			{
				buffer.append(" ");
				buffer.append(CONFIG_PARAM_NAME);
				buffer.append("=\"");
				buffer.append("y");
				buffer.append("\"");
			}

			buffer.append(" allowClose=\"");
			if (assignment.isAssignmentOverwriteable())
			{
				buffer.append("y");
			}
			else
			{
				buffer.append("n");
			}
			if (assignment.allowTearaway())
			{
				buffer.append("\" allowTearaway=\"y");

				buffer.append("\" tearawayWidth=\"");
				buffer.append(String.valueOf(assignment.getTearawayWidth()));
				buffer.append("\" tearawayHeight=\"");
				buffer.append(String.valueOf(assignment.getTearawayHeight()));
			}
			buffer.append("\"");
			
			buffer.append(">");

			return buffer.toString();
		}
		return null;
	}
	
	/**
	 * Writes each setting that has values as a Setting element with its name and values in CDATA
	 * sections; returns null when the assignment has no custom config or it is empty.
	 */
	public static String createCustomAssignmentConfigTags(
			GadgetInstance gadgetInstance)
	{
		// get Arguments
		ConfigData assignmentConfig = gadgetInstance.getGadgetAssignment()
				.getCustomAssignmentConfig();
		if (assignmentConfig == null || assignmentConfig.isEmpty())
			return null;
		else
		{
			Collection settings = assignmentConfig.getSettingsCollection();
			if (settings != null)
			{
				StringBuffer buffer = new StringBuffer(30+100*settings.size());
				buffer.append("<CustomConfig>");
				
				Setting setting = null;
				Vector values = null;
				SettingValue value = null;
				Enumeration valueEnumeration = null;
				Iterator settingIterator = settings.iterator();
				while (settingIterator.hasNext())
				{
					setting = (Setting) settingIterator.next();
					
					values = setting.getValues();
					if(values != null && values.size() != 0)
					{
						buffer.append("<Setting>");
						buffer.append("<Name>");
						buffer.append("<![CDATA[");
						buffer.append(setting.getName());
						buffer.append("]]>");
						buffer.append("</Name>");
						
							valueEnumeration = values.elements();
							while (valueEnumeration.hasMoreElements())
							{
								value = (SettingValue) valueEnumeration
										.nextElement();
								buffer.append("<Value><![CDATA[");
								buffer.append(value.getValue());
								buffer.append("]]>");
								buffer.append("</Value>");
							}
						buffer.append("</Setting>");
					}
				}

				buffer.append("</CustomConfig>");
				return buffer.toString();
			}
			return null;
		}
	}

	/**
	 * Writes nothing when no resource XML has been saved in the session yet.
	 */
	void writeResources(HttpServletRequest request, 
			PortalSession session, 
			BufferedWriter out) throws IOException
	{	
		String localizedResourceSets = (String) session.getAttribute(SESSION_RESOURCES_ATTRIB);
		if (null != localizedResourceSets) {
		    
		    out.write("<Resources>");
		    out.write(localizedResourceSets);
			out.write("</Resources>");
		}
	}
	
	/**
	 * Writes browser, device, locale, user, custom data, authentication state and web application
	 * details inside SessionInfo for the stylesheets.
	 */
	protected static void writeSessionInfo(HttpServletRequest request,
			PortalSession session, BufferedWriter out) throws IOException
	{
		out.write("<SessionInfo>");

		XmlUtil.writeTag("BrowserXSLSupport", String.valueOf(session.isXSLSupported()), out);

		XmlUtil.writeCDataTag("DeviceType", session.getDeviceType(), out);
		XmlUtil.writeCDataTag("UserAgent", session.getCurrentBrowser(), out);
		
		// Locales that use a script type need to have the cc appended 
		out.write("<CurrentLocale>");
		String language = session.getCurrentLocale().getLanguage();
		// Only Chinese gets its country appended, e.g. "zh" with "TW" becomes "zh_TW", while "de"
		// stays "de".
		if (language.equalsIgnoreCase("zh"))
			language = language + "_" + session.getCurrentLocale().getCountry();
		out.write(language);	
		out.write("</CurrentLocale>");

		String cn, dn;

		out.write("<User>");
		dn = session.getUserDN();
		cn = session.getUserCN();
		
		XmlUtil.writeCDataTag("CN", cn, out);
		XmlUtil.writeCDataTag("DN", dn, out);
		out.write("</User>");

		out.write("<Custom>");
		writeCustomData(session, out);
		out.write("</Custom>");
		// --------------- 
				
		out.write("<AuthInfo>");
		out.write("<State><![CDATA[");
		out.write(AuthenticationManager.getAuthenticationState(session));
		out.write("]]></State>");
		
	    out.write("</AuthInfo>");
		// ---------------

		writeWebAppInfo(request, session, out);
		out.write("</SessionInfo>");
	}

	/**
	 * Expands the validated custom session XML through the macro parser once per session and
	 * caches the result; when the expanded text contains "systemtime" it is not cached, so it is
	 * expanded again on every page.
	 */
	protected static void writeCustomData(PortalSession session, BufferedWriter out)
			throws IOException
	{
		if ((null != sm_sCustomSessionData)
				&& (sm_sCustomSessionData.length() > 0))
		{

			String parsedData = (String) session
					.getAttribute(Custom_Session_Data);

			if (null == parsedData)
			{
				// aggregated, validated, etc
				parsedData = NPSMacroParser.parseMacroString(
						sm_sCustomSessionData, session, false);

				if (parsedData.indexOf("systemtime") == -1)
				{
					session.setAttribute(Custom_Session_Data, parsedData);
				}
			}
			out.write(parsedData);
		}
	}

	/**
	 * Writes the servlet URLs and resource path; a request attribute named "ServletManager", a
	 * different key from NPSERVLETMANAGER, can supply the whole servlet list instead. Service
	 * requests build their list on every call from the request's servlet path, while the other
	 * lists are built once and cached in static fields.
	 */
	protected static void writeWebAppInfo(HttpServletRequest request,
			PortalSession session, BufferedWriter out) throws IOException
	{
		try
		{
			out.write("<WebAppInfo>");
			RequestServletManager servletManager;
			if ((null != (servletManager = (RequestServletManager) request
					.getAttribute("ServletManager"))))
			{
				servletManager.writeWebAppInfo(request, session, out);
			}
			else
			{
				// Servlets
				try {
					out.write("<Servlets>");
					
					// Check to see if this browser supports XSL
					if (!session.isXSLSupported())
					{
						// No XSL support
						if (null != request.getAttribute(NPSERVICE))
						{
							StringBuffer buffer = new StringBuffer(90+5*request.getContextPath().length());
							buffer.append(NormalServletStartTag_STRING);
							buffer.append(request.getContextPath());
							buffer.append(request.getServletPath());
							buffer.append("?</Normal>");
										
							buffer.append(FullPageServletStartTag_STRING);
							buffer.append(request.getContextPath());
							buffer.append("/servlet/fullpageservice?</FullPage>");
							buffer.append(CustomContentServletStartTag_STRING);
							buffer.append(request.getContextPath());
							buffer.append("/servlet/customcontentservice?</CustomContent>");
							buffer.append(FullFrameServletStartTag_STRING);
							buffer.append(request.getContextPath());
							buffer.append("/servlet/frameservice?</FullFrame>");
							out.write(buffer.toString());
						}
						else if (null != request.getAttribute(NPFULLPAGE))
						{
							if (null == NormalFullpageServlets_STRING)
							{
								StringBuffer buffer = new StringBuffer(90+4*request.getContextPath().length());
								buffer.append(NormalServletStartTag_STRING);
								buffer.append(request.getContextPath());
								buffer.append("/servlet/normalfullpageservice?</Normal>");
								buffer.append(FullPageServletStartTag_STRING);
								buffer.append(request.getContextPath());
								buffer.append("/servlet/fullpageservice?</FullPage>");
								buffer.append(CustomContentServletStartTag_STRING);
								buffer.append(request.getContextPath());
								buffer.append("/servlet/customcontentservice?</CustomContent>");
								buffer.append(FullFrameServletStartTag_STRING);
								buffer.append(request.getContextPath());
								buffer.append("/servlet/frameservice?</FullFrame>");
								NormalFullpageServlets_STRING = buffer.toString();
							}
							out.write(NormalFullpageServlets_STRING);
						}
						else
						{
							if (null == PortalServlets_STRING)
							{
								StringBuffer buffer = new StringBuffer(90+4*request.getContextPath().length());
								buffer.append(NormalServletStartTag_STRING);
								buffer.append(request.getContextPath());
								buffer.append(NormalServletAndEndTag_STRING);
								buffer.append(FullPageServletStartTag_STRING);
								buffer.append(request.getContextPath());
								buffer.append(FullPageServletAndTag_STRING);
								buffer.append(CustomContentServletStartTag_STRING);
								buffer.append(request.getContextPath());
								buffer.append(CustomContentServletAndEndTag_STRING);
								buffer.append(FullFrameServletStartTag_STRING);
								buffer.append(request.getContextPath());
								buffer.append(FullFrameServletAndEndTag_STRING);
								PortalServlets_STRING = buffer.toString();
							}
							out.write(PortalServlets_STRING);
						}
					}
					else
					{
						// XML Support exists.
						if (null != request.getAttribute(NPSERVICE)
								&& ((Boolean) request.getAttribute(NPSERVICE))
										.booleanValue())
						{
							StringBuffer buffer = new StringBuffer(90+5*request.getContextPath().length());
							buffer.append(XmlNormalServletStartTag_STRING);
							buffer.append(request.getContextPath());
							buffer.append(request.getServletPath());
							buffer.append("?</Normal>");
							
							buffer.append(XmlFullPageServletStartTag_STRING);
							buffer.append(request.getContextPath());
							buffer.append("/servlet/xmlfullpageservice?</FullPage>");
							buffer.append(CustomContentServletStartTag_STRING);
							buffer.append(request.getContextPath());
							buffer.append("/servlet/customcontentservice?</CustomContent>");
							buffer.append(FullFrameServletStartTag_STRING);
							buffer.append(request.getContextPath());
							buffer.append("/servlet/xmlframeservice?</FullFrame>");
							out.write(buffer.toString());
						}
						else
						{
							if (null != request.getAttribute(NPFULLPAGE))
							{
								if (null == XmlNormalFullpageServlets_STRING)
								{
									StringBuffer buffer = new StringBuffer(90+4*request.getContextPath().length());
									buffer.append(XmlNormalServletStartTag_STRING);
									buffer.append(request.getContextPath());
									buffer.append("/servlet/xmlnormalfullpageservice?</Normal>");
									buffer.append(XmlFullPageServletStartTag_STRING);
									buffer.append(request.getContextPath());
									buffer.append("/servlet/xmlfullpageservice?</FullPage>");
									buffer.append(CustomContentServletStartTag_STRING);
									buffer.append(request.getContextPath());
									buffer.append("/servlet/customcontentservice?</CustomContent>");
									buffer.append(FullFrameServletStartTag_STRING);
									buffer.append(request.getContextPath());
									buffer.append("/servlet/xmlframeservice?</FullFrame>");
									XmlNormalFullpageServlets_STRING = buffer.toString();
								}
								out.write(XmlNormalFullpageServlets_STRING);
							}
							else
							{
								if (null == XmlPortalServlets_STRING)
								{
									StringBuffer buffer = new StringBuffer(90+4*request.getContextPath().length());
									buffer.append(XmlNormalServletStartTag_STRING);
									buffer.append(request.getContextPath());
									buffer.append(XmlNormalServletAndEndTag_STRING);
									buffer.append(XmlFullPageServletStartTag_STRING);
									buffer.append(request.getContextPath());
									buffer.append(XmlFullPageServletAndEndTag_STRING);
									buffer.append(CustomContentServletStartTag_STRING);
									buffer.append(request.getContextPath());
									buffer.append(CustomContentServletAndEndTag_STRING);
									buffer.append(FullFrameServletStartTag_STRING);
									buffer.append(request.getContextPath());
									buffer.append(XmlFullFrameServletAndEndTag_STRING);
									XmlPortalServlets_STRING = buffer.toString();
								}
								out.write(XmlPortalServlets_STRING);
							}
						}
					}
				} finally
				{
					// Written in finally, so the closing Servlets tag is still attempted when
					// building the list throws.
					out.write("</Servlets>");
				}
				
				// The "Resource String" portal setting is only looked up once.
				if (null == Resources_STRING)
				{
					// The default is the ResourcePath element built from the web context and
					// "/portal".
					Resources_STRING = ConfigManager.getPortalSetting("Resource String",
							ResourcesStartTag_STRING+WebappUtil.getContext()+ResourcesPathAndEndTag_STRING);
				}
				out.write(Resources_STRING);
			}
		}
		finally
		{
			out.write("</WebAppInfo>");
		}
	}

	/**
	 * Chooses the servlet URL used for normal links: a RequestServletManager wins, then the choice
	 * depends on XSL support and on the service or fullpage request attributes.
	 */
	public String getNormalServletReference(HttpServletRequest request, 
			PortalSession session)
	{

		RequestServletManager servletManager = (RequestServletManager) request
				.getAttribute(NPSERVLETMANAGER);
		if (null != servletManager)
		{
			return servletManager.getNormalServletReference(request, session);
		}
		
		// Check to see if this browser supports XSL
		if (session.isXSLSupported())
		{
			// XSL Support exists.
			if (null != request.getAttribute(NPSERVICE))
			{
				return getXmlServiceServletReference(request);
			}
			else if (null != request.getAttribute(NPFULLPAGE))
			{
				return getXmlNormalFullpageServletReference(request);
			}
			else
			{
				return getXmlNormalServletReference(request);
			}
		}
		else // No XSL Support.
		{
			if (null != request.getAttribute(NPSERVICE))
			{
				return getServiceServletReference(request);
			}
			else if (null != request.getAttribute(NPFULLPAGE))
			{
				return getNormalFullpageServletReference(request);
			}
			else
			{
				return getNormalServletReference(request);
			}
		}
	}

	/**
	 * Full page reference, delegated to a RequestServletManager when one is set, otherwise the XML
	 * or plain fullpage servlet chosen by XSL support.
	 */
	public static String getFullPageServletReference(HttpServletRequest req,
			PortalSession session)
	{
		RequestServletManager servletManager = (RequestServletManager) req
				.getAttribute(NPSERVLETMANAGER);
		if (null != servletManager)
		{
			return servletManager.getFullPageServletReference(req, session);
		}
		// Check to see if this browser supports XSL
		if (session.isXSLSupported())
		{
			return getXmlFullpageServletReference(req);
		}
		else
		{
			return getFullpageServletReference(req);
		}
	}

	/**
	 * Custom content has a single servlet for both XSL and non-XSL sessions.
	 */
	public static String getCustomContentServletReference(
			HttpServletRequest req, PortalSession session)
	{
		RequestServletManager servletManager = (RequestServletManager) req
				.getAttribute(NPSERVLETMANAGER);
		if (null != servletManager)
		{
			return servletManager.getCustomContentServletReference(req, session);
		}
		return getCustomContentServletReference(req);
	}

	/**
	 * Unlike the other references, this one is the current servlet without a trailing "?".
	 */
	private String getServiceServletReference(HttpServletRequest request)
	{
		// No XSL support
		StringBuffer buffer = new StringBuffer(
				(request.getContextPath().length()
						+ request.getServletPath().length() + 1));
		buffer.append(request.getContextPath());
		buffer.append(request.getServletPath());
		return buffer.toString();
	}

	private String getXmlServiceServletReference(HttpServletRequest request)
	{
		// XSL Support exists.
		StringBuffer buffer = new StringBuffer(
				(request.getContextPath().length()
						+ request.getServletPath().length() + 1));
		buffer.append(request.getContextPath());
		buffer.append(request.getServletPath());
		return buffer.toString();
	}

	private String getNormalServletReference(HttpServletRequest request)
	{
		// No XSL
		StringBuffer buffer = new StringBuffer(
				(request.getContextPath().length()
						+ NormalServlet_STRING.length() + 1));
		// For context "/nps" this gives "/nps/servlet/portalservice?".
		buffer.append(request.getContextPath());
		buffer.append(NormalServlet_STRING);
		return buffer.toString();
	}

	private String getXmlNormalServletReference(HttpServletRequest request)
	{
		// XSL Support exists.
		StringBuffer buffer = new StringBuffer(
				(request.getContextPath().length()
						+ XmlNormalServlet_STRING.length() + 1));
		buffer.append(request.getContextPath());
		buffer.append(XmlNormalServlet_STRING);
		return buffer.toString();
	}

	private String getNormalFullpageServletReference(HttpServletRequest request)
	{
		// No XSL support
		StringBuffer buffer = new StringBuffer(
				(request.getContextPath().length()
						+ NormalFullpageServlet_STRING.length() + 1));
		buffer.append(request.getContextPath());
		buffer.append(NormalFullpageServlet_STRING);
		return buffer.toString();
	}

	private String getXmlNormalFullpageServletReference(HttpServletRequest request)
	{
		// XSL support exists
		StringBuffer buffer = new StringBuffer(
				(request.getContextPath().length()
						+ XmlNormalFullpageServlet_STRING.length() + 1));
		buffer.append(request.getContextPath());
		buffer.append(XmlNormalFullpageServlet_STRING);
		return buffer.toString();
	}

	private static String getFullpageServletReference(HttpServletRequest request)
	{
		// No XSL support
		StringBuffer buffer = new StringBuffer((request.getContextPath()
				.length() + FullPageServlet_STRING.length() + 1));
		buffer.append(request.getContextPath());
		buffer.append(FullPageServlet_STRING);
		return buffer.toString();
	}

	private static String getXmlFullpageServletReference(HttpServletRequest request)
	{
		// XSL support exists.
		StringBuffer buffer = new StringBuffer((request.getContextPath()
				.length() + XmlFullPageServlet_STRING.length() + 1));
		buffer.append(request.getContextPath());
		buffer.append(XmlFullPageServlet_STRING);
		return buffer.toString();
	}

	private static String getCustomContentServletReference(HttpServletRequest request)
	{
		// non-Xsl support
		StringBuffer buffer = new StringBuffer((request.getContextPath()
				.length() + CustomContentServlet_STRING.length() + 1));
		buffer.append(request.getContextPath());
		buffer.append(CustomContentServlet_STRING);
		return buffer.toString();
	}

	/**
	 * Registers for authentication events, then creates and registers one gadget object per
	 * configured gadget DN and calls its onPortalInit. A failure for one gadget is logged and
	 * posted as an init failure event, and the loop moves on. Finally it creates the renderer and
	 * loads the custom session data.
	 */
	public void init()
	{
		// Register for authentication events
		AuthenticationManager
				.addAuthenticationListener((AuthenticationEventListener) this);

		// Instantiate Gadgets associated with this portal
		String gadgetDN;

		// Get all Gadget DNs associated with this portal
		Vector gadgetIds = ConfigManager.getGadgetDNList();

		for (Enumeration e = gadgetIds.elements(); e.hasMoreElements();)
		{
			gadgetDN = (String) e.nextElement();

			String gadgetClassName = ConfigManager.getGadgetClass(gadgetDN);
			if (null != gadgetClassName && gadgetClassName.length() > 0)
			{
				try
				{
					// Instantiate and register the Gadget
					GadgetInstance gadget = createGadget(gadgetClassName);
					GadgetConfig config = ConfigManager.getGadget(gadgetDN);
					// Registration happens before onPortalInit, so a gadget whose init throws
					// stays registered.
					GadgetManager.registerGadget(gadget, gadgetDN);

					// Give the gadget a chance to do any initialization
					gadget.onPortalInit(config);
				}
				catch (ClassNotFoundException e1)
				{
					Debug.log(DT, 3, e1);
					PortalEventManager
							.postEvent(new GadgetInitFailureClassNotFoundEvent(
									gadgetDN));
				}
				catch (InstantiationException e2)
				{
					Debug.log(DT, 3, e2);
					PortalEventManager
							.postEvent(new GadgetInitFailureInstantiationEvent(
									gadgetDN));
				}
				catch (IllegalAccessException e3)
				{
					Debug.log(DT, 3, e3);
					PortalEventManager
							.postEvent(new GadgetInitFailureIllegalAccessEvent(
									gadgetDN));
				} catch (java.lang.NoClassDefFoundError e4) {
					Debug.log(DT, 3, e4);
					PortalEventManager
							.postEvent(new GadgetInitFailureClassNotFoundEvent(
									gadgetDN));
				} catch (Exception e5)
				{
					Debug.log(DT, 3, e5);
					PortalEventManager
							.postEvent(new GadgetInitFailureClassNotFoundEvent(
									gadgetDN));
				}
			}
		}
		
		// Create a renderer: JAXP if configured, otherwise NXSL
		String useJAXP = ConfigManager.getPortalSetting("System.renderer.UseJAXP", "false");

		// Only the value "true", in any case, selects the JAXP renderer.
		if ("true".equalsIgnoreCase(useJAXP))
			renderer = new JaxpRendererImpl();
		else
			renderer	= new NxslRendererImpl();

		renderer.resetCacheStylesheets();
		// Turn on rendering timing if the log is at info level 
		boolean setRenderTiming = Debug.isLoggable(3);
		if (!setRenderTiming) 
			setRenderTiming = "true".equalsIgnoreCase(ConfigManager.getPortalSetting(DISPLAY_RENDERING_TIMES));
		renderer.setPrintTimes(setRenderTiming);
		getAndValidateCustomSessionData();
	}
	
	/**
	 * Re-applies portal settings without a restart: clears the renderer's stylesheet cache,
	 * recomputes timing, forgets the cached servlet context and reloads statistics and custom
	 * session data. It needs a renderer, so init() must have run first.
	 */
	public static void refreshPortalSettingDependencies() {
		
		renderer.resetCacheStylesheets();
		boolean setPrintTimes = Debug.isLoggable(3);
		if (!setPrintTimes) 
			setPrintTimes = "true".equalsIgnoreCase(ConfigManager.getPortalSetting(DISPLAY_RENDERING_TIMES));
		
		renderer.setPrintTimes(setPrintTimes);
		
		absoluteServletContext = null;
		
		StatsReaderImpl.init();
		getAndValidateCustomSessionData();
		
	}
	
	/**
	 * Parses each Custom Session Data value on its own with SAX, resolving no external entities or
	 * DTDs, and joins the valid values. One invalid value stops the whole update, leaving the
	 * previous value in place; for example with two values where the second fails to parse,
	 * nothing changes. Each value must be a complete XML document with its own root element.
	 */
	static void getAndValidateCustomSessionData() {
		
		String[] portalSettings = ConfigManager.getPortalSettings(Custom_Session_Data);
		
		if ((portalSettings != null) && (portalSettings.length > 0)) {
			
			StringBuffer dataString = new StringBuffer(portalSettings.length * 50);
			
			for (int i = 0; i < portalSettings.length; i++) {
				
				try {
					SAXParser parser = new SAXParser();
					// Validation only; don't resolve external entities or DTDs
					parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
					parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					parser.parse(new InputSource(new StringReader(portalSettings[i])));
					dataString.append(portalSettings[i]);
				}
				catch (Exception e) {
					Debug.log(DT, 1, "Invalid CustomSessionData value:  " + portalSettings[i]);
					Debug.log(DT, 1, e);
					return;
				}
			}
			sm_sCustomSessionData = dataString.toString();
		}
	}

	/**
	 * Needs a class with an accessible no-argument constructor; the caught ClassNotFoundException
	 * is thrown again with only the class name.
	 */
	public GadgetInstance createGadget(String gadgetClassName)
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException
	{

		Class gadgetClass = null;
		try
		{
			gadgetClass = Class.forName(gadgetClassName);
		}
		catch (ClassNotFoundException ex)
		{
			throw new ClassNotFoundException(gadgetClassName);
		}
		
		return (GadgetInstance) gadgetClass.newInstance();
	}

	/**
	 * Gives an instance with no ID a generated one before storing it; a null instance is only
	 * logged.
	 */
	public static void registerGadgetInstance(GadgetInstance gadgetInstance,
			PortalSession session)
	{

		if (null != gadgetInstance)
		{
			String gadgetInstanceID = gadgetInstance.getGadgetInstanceID();
			if (gadgetInstanceID == null || gadgetInstanceID.length() == 0)
			{
				gadgetInstanceID = createGadgetInstanceID(gadgetInstance,
						session);
				gadgetInstance.setGadgetInstanceID(gadgetInstanceID);
			}
			registerGadgetInstance(gadgetInstance, gadgetInstanceID, session);
		}
		else
		{
			Debug
					.log(2, "GadgetManager",
							"GadgetManager.registerGadgetInstance(GadgetInstance, PortalSession) passed null GadgetInstance!");
		}
	}

	/**
	 * Creates the session table on first use and sets the attribute again after each insert; an
	 * existing entry with the same ID is replaced.
	 */
	protected static void registerGadgetInstance(GadgetInstance gadgetInstance,
			String gadgetInstanceID, PortalSession session)
	{

		Hashtable instances;

		if (null != gadgetInstance)
		{
			instances = (Hashtable) session
					.getAttribute(SESSION_GADGET_INSTANCES);
			if (null == instances)
			{
				instances = new Hashtable();
			}
			instances.put(gadgetInstanceID, gadgetInstance);

			session.setAttribute(SESSION_GADGET_INSTANCES, instances);
		}
		else
		{
			Debug.log(2, "GadgetManager",
					"GadgetManager.registerGadgetInstance(GadgetInstance, PortalSession) passed null GadgetInstance!");
		}
	}

	/**
	 * Picks the logged-out or logged-in inheritable area instance by authentication state; the
	 * instance found must be an InheritableAreaGadget or the cast throws.
	 */
	public static void setActivePage(String objectScheme, PortalSession session)
	{
		GadgetInstance iag = null;
		if (AuthenticationManager
				.getAuthenticationState(session)
				.equals("StateLoggedOut"))
			iag = getGadgetInstance(LOGGEDOUT_INHERITABLE_AREA_SERVICE_NAME,
					session);
		else
			iag = getGadgetInstance(INHERITABLE_AREA_SERVICE_NAME, session);

		if (iag != null)
		{
			((InheritableAreaGadget) iag).setActiveObjectScheme(objectScheme);
		}
	}

	/**
	 * Uses the assignment's service name as ID when there is one; otherwise increments the session
	 * counter and uses it. For a counter at 4 the ID is "5", and with class names enabled an
	 * instance of a.b.MailGadget gets ".MailGadget5", because the substring starts at the last
	 * dot.
	 */
	public static String createGadgetInstanceID(GadgetInstance gadgetInstance,
			PortalSession session)
	{
		String gid = gadgetInstance.getGadgetAssignment().getServiceName();
		if (null == gid)
		{
			int sessionGadgetInstanceCount = 0;
			Integer count = (Integer) session
					.getAttribute(SESSION_TOTAL_GADGET_INSTANCES);
			if (null != count)
			{
				sessionGadgetInstanceCount = (count).intValue();
			}
			// Increment count and write to session
			session.setAttribute(SESSION_TOTAL_GADGET_INSTANCES, new Integer(
					++sessionGadgetInstanceCount));

			if (ConfigManager.getSingleSetting(USE_CLASS_NAME_IN_ID, "false")
					.equalsIgnoreCase("true"))
			{
				String className = gadgetInstance.getClass().getName();
				// Just get the final part of the class name
				int lastDot = className.lastIndexOf('.');
				if (lastDot != -1)
					className = className.substring(lastDot);
				gid = className + (new Integer(sessionGadgetInstanceCount))
						.toString();
			}
			else
			{
				gid = (new Integer(sessionGadgetInstanceCount)).toString();
			}
		}
		return gid;
	}

	/**
	 * Returns "/portal/stylesheets/" with its trailing slash.
	 */
	public static String getSystemStyleSheetPath()
	{
		StringBuffer buffer = new StringBuffer(getPublishedResourcePathRelToCX());
		buffer.append(STYLESHEETS_BASE_PATH);
		buffer.append("/");
		return buffer.toString();
	}

	// AuthenticationEventListener interface

	public void loginEvent(PortalSession session)
	{

		// Make sure we don't have any existing gadgets running
		releaseAllGadgets(session);

		// Init Session Gadget Instance Count
		session.removeAttribute(SESSION_TOTAL_GADGET_INSTANCES);
		
		// remove cached custom session data
		session.removeAttribute(Custom_Session_Data);
	}

	/**
	 * Nothing is cleaned before logout; cleanup happens in postLogoutEvent.
	 */
	public void preLogoutEvent(PortalSession session)
	{
	}

	/**
	 * Same cleanup as loginEvent, so instances, the ID counter and cached custom data do not carry
	 * over to the next user.
	 */
	public void postLogoutEvent(PortalSession session)
	{

		// Make sure we don't have any existing gadgets running
		releaseAllGadgets(session);

		// Init Session Gadget Instance Count
		session.removeAttribute(SESSION_TOTAL_GADGET_INSTANCES);
		
		// remove cached custom session data
		session.removeAttribute(Custom_Session_Data);
	}

	/**
	 * Releases every instance in the session table and empties it. When
	 * SESSION_KEEP_MAINPAGE_INSTANCE is set, the main page instance is fetched first, also
	 * released in the loop like the others, and put back afterwards; otherwise its session
	 * attribute is removed so a new one is built.
	 */
	private void releaseAllGadgets(PortalSession session)
	{

		Hashtable instances = (Hashtable) session
				.getAttribute(SESSION_GADGET_INSTANCES);
		if (null != instances)
		{
			String key;
			GadgetInstance gadgetInstance = null;
			GadgetInstance mainPageInstance = null;

			if (null != session.getAttribute(SESSION_KEEP_MAINPAGE_INSTANCE))
			{
				mainPageInstance = getMainPageGadgetInstance(session);
				if (mainPageInstance != null && Debug.isLoggable(3)) 
					Debug.log(DT, 3, "Preserving MainPageID: " + mainPageInstance.getGadgetInstanceID());

			} else
				session.removeAttribute(SESSION_MAIN_PAGE_GADGET_INSTANCE_PROPERTY);

			for (Iterator ii = instances.keySet().iterator(); ii.hasNext();)
			{
				key = (String) ii.next();
				if (key != null)
				{
					gadgetInstance = (GadgetInstance) instances.get(key);
					if (Debug.isLoggable(3)) 
						Debug.log(DT, 3, "Releasing ID: " + gadgetInstance.getGadgetInstanceID());
					gadgetInstance.release();
				}
			}
			instances.clear();
			if (null != mainPageInstance)
			{
				instances.put(mainPageInstance.getGadgetInstanceID(),
						mainPageInstance);
			}
			session.setAttribute(SESSION_GADGET_INSTANCES, instances);
		}
	}

	/**
	 * used to release gadget instances based on a specific registration key
	 * 
	 * @param session
	 * @param registrationKey
	 */
	public static void releaseGadgets(PortalSession session,
			String registrationKey)
	{
		// Matching instances are collected first and removed afterwards, because removing from a
		// Hashtable while iterating its key set would break the iterator. A null key matches only
		// instances without a registration key; otherwise keys are compared ignoring case.
		Hashtable instances = (Hashtable) session
				.getAttribute(SESSION_GADGET_INSTANCES);
		if (null != instances)
		{
			// add all instances that need to be removed into a list
			Vector gadgetList = new Vector();

			GadgetInstance gadgetInstance = null;
			GadgetAssignment gadgetAssignment = null;
			String value = null;
			String key = null;

			// loop over all instances, looking for any with the indicated
			// registration key or no registration key
			for (Iterator ii = instances.keySet().iterator(); ii.hasNext();)
			{
				key = (String) ii.next();
				if (key != null)
				{
					gadgetInstance = (GadgetInstance) instances.get(key);
					gadgetAssignment = gadgetInstance.getGadgetAssignment();
					value = gadgetAssignment.getRegistrationKey();
					// remove instances with no registration key...these are
					// probably system level instances
					if (value == null && registrationKey == null)
						gadgetList.add(gadgetInstance);
					else
					// remove instances with matching registration key
					if (null != value)
						if (null != registrationKey)
							if (registrationKey.equalsIgnoreCase(value))
								gadgetList.add(gadgetInstance);
				}
			}

			// loop over list made of instances that need to be removed
			for (Enumeration removeEnum = gadgetList.elements(); removeEnum
					.hasMoreElements();)
			{
				gadgetInstance = (GadgetInstance) removeEnum.nextElement();
				// values().remove drops the first mapping holding this instance, which works when
				// an instance is not stored under its own ID.
				instances.values().remove(gadgetInstance);
				
				if (Debug.isLoggable(3)) 
					Debug.log(DT, 3, "Releasing ID: " + gadgetInstance.getGadgetInstanceID());
				gadgetInstance.release();
			}
		}
	}

	/**
	 * Wraps the XML of each non-null action icon in an Icons element; null when the instance
	 * returns no icons.
	 */
	public static String getGadgetInstanceActionIconsXML(HttpServletRequest request, 
														GadgetInstance gadgetInstance)
	{

		GadgetInstanceActionIcon[] icons = gadgetInstance.getActionIcons(request);
		if (icons != null && icons.length > 0)
		{
			StringBuffer buff = new StringBuffer(15+icons.length*50);
			buff.append("<Icons>");
			for (int i = 0; i < icons.length; i++) {
				GadgetInstanceActionIcon icon = icons[i];
				if (icon != null) {
					buff.append(icon.toXML());
				}
			}
			buff.append("</Icons>");
			return buff.toString();
		}
		return null;
	}

	public static Renderer getRenderer() {
		return renderer;
	}
	
	/**
	 * Replaces the shared renderer for all sessions at once.
	 */
	public static void setRenderer(Renderer renderer) {
		GadgetManager.renderer = renderer;
	}
	
	public static ResourceFileMap getSystemResourceFileMap() {
		
		return ResourceFileManager.getSystemResourceFileMap();
	}
	
	/**
	 * Resource file maps are looked up by the gadget's runtime class name; a null instance gives
	 * null.
	 */
	public static ResourceFileMap getGadgetResourceFileMap(GadgetInstance gadgetInstance) {
		
		ResourceFileMap gadgetResourceFileMap = null;
		
		if (gadgetInstance != null)
			gadgetResourceFileMap = getGadgetResourceFileMap(gadgetInstance.getClass().getName());
		
		return gadgetResourceFileMap;
	}
	
	public static ResourceFileMap getGadgetResourceFileMap(String gadgetClassName) {
		
		return ResourceFileManager.getResourceFileMap(gadgetClassName);
	}

	/**
	 * For context "/nps" this gives "/nps/portal/modules".
	 */
	public static String getModulesUrl(HttpServletRequest req) {
	    
	    String contextPath = req.getContextPath();
	    
	    return contextPath + "/portal" + "/modules";
	}
	
	/**
	 * Maps "module/path" to the module's default skin and device folder, e.g. "mail/img/x.gif"
	 * gives "/portal/modules/mail/skins/default/devices/default/img/x.gif"; a name without a slash
	 * gives "".
	 */
	public static String locateUrl(String myfile) {
	    
	    StringBuffer buf = new StringBuffer(128);
	    String module = null;
	    String resource;
	    int i = myfile.indexOf('/');
	    if (i != -1) {
		    module = myfile.substring(0, i);
		    try {
		        resource = myfile.substring(i + 1);
		    }
		    catch (IndexOutOfBoundsException e) {
		        resource = "";
		    }
			buf.append("/portal").append("/modules").append("/").append(module).append("/skins/default/devices/default/");
			buf.append(resource);
	    }
	    return buf.toString();
	}
	
	
	
	/*****************************************
	 * 
	 *  Methods for supporting delegation
	 * 
	 *****************************************/
	
	public static GadgetInstance delegateToGadget(GadgetInstance currentGadget, 
													PortalSession session,
													HttpServletRequest request, 
													String gadgetToDelegateName, 
													int lifeCycleType) 
		throws PortalException {
				
		// The lifecycle type decides if the delegate is new, pooled, existing, reset or recreated;
		// an unknown type throws PortalException.
		GadgetInstance gadgetToDelegate = getDelegateGadgetInstance(gadgetToDelegateName, session, lifeCycleType);	
		
		// indicate that we are delegating
		request.setAttribute(DELEGATING_ATTRIBUTE, Boolean.TRUE.toString());
		// Done before the delegate processes the request, so lookups by the original ID during
		// processRequest already reach the delegate.
		switchGadgetInstanceInTableAndAddToDelegatorStack(currentGadget, gadgetToDelegate, session);
		gadgetToDelegate.processRequest(request);

		// The launch type is set only after processRequest returns, so it is not yet set while the
		// delegate handles its first request.
		gadgetToDelegate.setLaunchType(GadgetInstance.LAUNCH_TYPE_DELEGATE);
		
		return gadgetToDelegate;
	}

	public static void returnToDelegator(GadgetInstance currentGadget,
										 String resultsName,
										 Object results,
										 HttpServletRequest request) {
	    
	    // Default form: the primary's processSecondaryGadgetResults is called with the results.
	    returnToDelegator(currentGadget, resultsName, results, request, false);
	}
	
	/**
	 * Ends the delegate's lifecycle, points both instances' redirection at the primary, puts the
	 * primary back in the table slot and, unless avoidBubbling is set, passes the results to it.
	 * With no primary the delegate only has its lifecycle ended and redirection cleared.
	 */
	public static void returnToDelegator(GadgetInstance currentGadget,
										 String resultsName,
										 Object results,
										 HttpServletRequest request, 
										 boolean avoidBubbling) {
		// restore the primary gadget instance in the gadget instance table
		// as well as pop your own pointer off the delegate stack
		
		endSecondaryGadgetLifecycle(currentGadget, (PortalSession)request.getSession());	
		
		GadgetInstance gadgetToReturnTo = currentGadget.getPrimary();
		currentGadget.setRedirectionOrSelf(gadgetToReturnTo);
		
		if (gadgetToReturnTo != null) {				
			gadgetToReturnTo.setRedirectionOrSelf(gadgetToReturnTo);
			restoreGadgetInstanceInTableandRemoveDelegatorFromStack(gadgetToReturnTo, currentGadget, 
													(PortalSession) request.getSession());
			if ( !avoidBubbling ) {
			    gadgetToReturnTo.processSecondaryGadgetResults(request, currentGadget,
			        resultsName, results);
			}	
		}		
	}
	
	/*****************************************
	 * 
	 *  Methods for supporting launching
	 * 
	 *****************************************/
	
	public static GadgetInstance launchGadget(GadgetInstance currentGadget, 
												PortalSession session,
												HttpServletRequest request, 
												String gadgetToLaunchName, 
												int lifeCycleType) 
		throws PortalException {
		
		// A launched gadget gets a primary but does not take the launcher's slot in the session
		// table, so both stay reachable by their own IDs.
		GadgetInstance gadgetToLaunch = getDelegateGadgetInstance(gadgetToLaunchName, session, lifeCycleType);	
		gadgetToLaunch.setPrimary(currentGadget);	
		gadgetToLaunch.processRequest(request);
		
		gadgetToLaunch.setLaunchType(GadgetInstance.LAUNCH_TYPE_LAUNCH);
		
		return gadgetToLaunch;
	}	

	/**
	 * Ends the launched gadget's lifecycle and passes results to the launcher; the table and
	 * delegator stack are left as they are.
	 */
	public static void returnToLauncher(GadgetInstance currentGadget,
										 String resultsName,
										 Object results,
										 HttpServletRequest request) {
		
		endSecondaryGadgetLifecycle(currentGadget, (PortalSession)request.getSession());
		
		GadgetInstance gadgetToReturnTo = currentGadget.getPrimary();
		
		/* DO NOT POP THE STACK OR REMOVE THE GADGETINSTANCE !! */
		
		if (gadgetToReturnTo != null) {
			gadgetToReturnTo.processSecondaryGadgetResults(request, currentGadget, 
												resultsName, results);
			// Make the launcher our redirected instance, so that processRequest
			// can be called on either object and reaches the same instance.
			currentGadget.setRedirectionOrSelf(gadgetToReturnTo);
		}
	}		
	
	static GadgetInstance getPrimaryForSecondary(GadgetInstance currentGadget) {
		return currentGadget.getPrimary();	
	}
		
	/**
	 * NEW and RECREATE instances are released and removed from the session; REUSE instances are
	 * reset and returned to their pool; RESET and EXISTING instances are left in place.
	 */
	static void endSecondaryGadgetLifecycle(GadgetInstance currentGadget, 
	                                PortalSession sess) {
		// perform clean up based on the current lifecycletype
		switch (currentGadget.getLifeCycleType()) {
			case GadgetInstance.LIFECYCLE_TYPE_NEW:
				GadgetManager.releaseGadgetInstance(currentGadget, sess);
				break;
			case GadgetInstance.LIFECYCLE_TYPE_REUSE:
				currentGadget.reset();
				returnGadgetInstanceToPool(currentGadget, sess);
				break;
			case GadgetInstance.LIFECYCLE_TYPE_RECREATE:
				GadgetManager.releaseGadgetInstance(currentGadget, sess);
				break;
			default:
				break;
		}				
	}
	
	
	
	/*****************************************
	 * 
	 *  Methods for handling pooling and replacement instances
	 * 
	 *****************************************/
	public static GadgetInstance getDelegateGadgetInstance(String gadgetToDelegateName, PortalSession session, int lifeCycleType) 
		throws PortalException {
		
		// Obtains the delegate according to its lifecycle: NEW makes a fresh uniquely named copy,
		// REUSE takes one from the pool, RESET and EXISTING use the named instance (RESET also
		// resets it) and RECREATE releases any existing one before building it again.
		GadgetInstance gadgetToDelegate=null;	
		
		switch (lifeCycleType) {
			case GadgetInstance.LIFECYCLE_TYPE_NEW:			
				gadgetToDelegate = createNewGadgetInstanceFromServiceAssignment(gadgetToDelegateName, session);
				break;
			case GadgetInstance.LIFECYCLE_TYPE_REUSE:
				gadgetToDelegate = getResetGadgetInstanceFromPool(gadgetToDelegateName, session);
				break;
			case GadgetInstance.LIFECYCLE_TYPE_RESET:
			case GadgetInstance.LIFECYCLE_TYPE_EXISTING:
							
				gadgetToDelegate = getExactGadgetInstance(gadgetToDelegateName, session);
				
				if (lifeCycleType == GadgetInstance.LIFECYCLE_TYPE_RESET) {			
					if (gadgetToDelegate != null)
						gadgetToDelegate.reset();
				}								
				break;
			case GadgetInstance.LIFECYCLE_TYPE_RECREATE:

				GadgetInstance sameNamedGadgetInstance = getExistingGadgetInstance(gadgetToDelegateName, session);
				
				if (sameNamedGadgetInstance != null) {
						
					releaseGadgetInstance(sameNamedGadgetInstance, session);
				}
				gadgetToDelegate = getExactGadgetInstance(gadgetToDelegateName, session);	
				
								
				break;
			default:
				String msg = "Unsupported Deletation type:  " + lifeCycleType;
				Debug.log(DT, 1, msg);
				throw new PortalException(msg);				
		}

		// A name with no assignment yields the error service, and the lifecycle type is set only
		// on a real delegate.
		if (gadgetToDelegate == null) {
			gadgetToDelegate = getErrorService(session, gadgetToDelegateName);
		} else {
			gadgetToDelegate.setLifeCycleType(lifeCycleType);
		}			
				
		return gadgetToDelegate;
	}	
	

	/**
	 * Copies the named assignment under the first free ID made from its service name plus a
	 * counter; if "Mail0" is taken and "Mail1" is free, the copy becomes "Mail1". The original
	 * name is kept so the instance can return to the right pool later.
	 */
	static GadgetInstance createNewGadgetInstanceFromServiceAssignment(String gadgetToDelegateName, 
																				PortalSession session) {
		
		GadgetAssignment assignment = getServiceAssignment(session, gadgetToDelegateName);
		if (assignment == null)
			return null;
		GadgetInstance gadgetToDelegate = null;
		GadgetAssignment newAssignment = assignment.copy();
		
		int suffix = 0;
		
		// find a unique instance id based on the name 
		// of the gadget we are delegating to
		boolean foundUnique = false;
		String newInstanceId = null;
		while (!foundUnique) {
			newInstanceId = newAssignment.getServiceName() + suffix++;
			if (getExistingGadgetInstance(newInstanceId, session) == null) {
				// we can use this id as the name of the new instance
				foundUnique = true;
			}
		}		
		
		newAssignment.setServiceName(newInstanceId);
		newAssignment.setOriginalServiceName(gadgetToDelegateName);
		gadgetToDelegate = createGadgetInstance(newAssignment, session);
		
		
		return gadgetToDelegate;
	}		
	
	/**
	 * Takes the oldest pooled instance for the name, or builds a new one when the pool is missing
	 * or empty; instances are not reset here because they were reset when pooled.
	 */
	static GadgetInstance getResetGadgetInstanceFromPool(String gadgetToDelegateName, 
												PortalSession session) {
		
		GadgetInstance gadgetToDelegate = null;
		
		Hashtable pools = (Hashtable) session.getAttribute(SESSION_DELEGATE_GADGET_POOLS);
		if (pools == null) {
			pools = new Hashtable();
			session.setAttribute(SESSION_DELEGATE_GADGET_POOLS, pools);
		}
		
		List pool = (List) pools.get(gadgetToDelegateName);
		
		if (pool != null) {
			if (!pool.isEmpty()) {
				gadgetToDelegate = (GadgetInstance) pool.remove(0);
			} else {
				gadgetToDelegate = createNewGadgetInstanceFromServiceAssignment(gadgetToDelegateName, session);
			}					
		} else {
			gadgetToDelegate = createNewGadgetInstanceFromServiceAssignment(gadgetToDelegateName, session);
		}
		
		return gadgetToDelegate;
	}
	
	/**
	 * Pools are keyed by the original service name, falling back to the instance ID, which matches
	 * the name getResetGadgetInstanceFromPool asks for.
	 */
	static void returnGadgetInstanceToPool(GadgetInstance gadget, PortalSession session) {
		
		gadget.reset();
		
		Hashtable pools = (Hashtable) session.getAttribute(SESSION_DELEGATE_GADGET_POOLS);
		
		final int LENGTH_OF_ID_SUFFIX_TO_USE = 4;
		
		String gadgetID = gadget.getGadgetInstanceID();
		String poolName = gadget.getOriginalServiceName();
		if (poolName == null)
			poolName = gadgetID;
		
		if (pools == null) {
			pools = new Hashtable();
			session.setAttribute(SESSION_DELEGATE_GADGET_POOLS, pools);	
	
		} 
		
		List pool = (List) pools.get(poolName);
		if (pool == null) {
			pool = new LinkedList();
			pools.put(poolName, pool);
		} 
		
		pool.add(gadget);
		
	}	
	/**
	 * Removes the instance from the session table by ID and releases it only if it was there; a
	 * gadget with chained services also gives up its job slot. The instance table must exist in
	 * the session.
	 */
	static void releaseGadgetInstance(GadgetInstance gadget, PortalSession session) {		
		if (gadget == null)
			return;

		if (Debug.isLoggable(3)) 
			Debug.log(DT, 3, "Releasing ID: " + gadget.getGadgetInstanceID());
		
		Hashtable sessionGadgets = (Hashtable) session.getAttribute(SESSION_GADGET_INSTANCES);
		
		gadget = (GadgetInstance)sessionGadgets.remove(gadget.getGadgetInstanceID());
		if (gadget != null) {					
					gadget.release();
					
					// remove from jobs data structure if gadget had assignment in jobs table
					if (gadget.getGadgetAssignment().getChainedServices() != null)
						releaseFromJobsTable(gadget.getGadgetAssignment(), session);
		}
 	
	}
	
	
	
	/*****************************************
	 * 
	 * Methods for handling how gadgets delegate to each other in a proxy like fashion
	 * A gadget that is delegating to another gadget needs to be replaced by the gadget it
	 * is delegating to in the gadget delegate table.   The gadget that was delegating needs to
	 * either continue to delegate to the first gadget in the delegator stack, or if the stack
	 * is empty, then to itself. 
	 * 
	 *****************************************/
	
	static void switchGadgetInstanceInTableAndAddToDelegatorStack(GadgetInstance currentGadget, 
														GadgetInstance gadgetToDelegate, 
														PortalSession session) {
		// add new gadget to session gadget instances table
		String rootDelegatorID = getRootDelegatorID(currentGadget);
		// The delegate inherits the root delegator ID and takes over that table slot, so every
		// later request addressed to the original ID reaches the delegate.
		gadgetToDelegate.setRootDelegator(rootDelegatorID);
		gadgetToDelegate.setPrimary(currentGadget);
		currentGadget.setRedirectionOrSelf(gadgetToDelegate);
		
		Hashtable sessionGadgets = (Hashtable) session.getAttribute(SESSION_GADGET_INSTANCES);
		if (sessionGadgets != null) {
			sessionGadgets.remove(rootDelegatorID);
			sessionGadgets.put(rootDelegatorID, gadgetToDelegate);
		}
		
		// The parent container is told to swap its child as well; the parent must be a
		// ContainerGadget or the cast throws.
		ContainerGadget parentInstance = (ContainerGadget) currentGadget.getParentInstance();
		if (parentInstance != null) {
			
			parentInstance.delegate(currentGadget, gadgetToDelegate);
		}
		

	}
	
	/**
	 * Reverses the swap: the primary takes back the root delegator's slot and the parent container
	 * restores its original child.
	 */
	static void restoreGadgetInstanceInTableandRemoveDelegatorFromStack(GadgetInstance currentGadget,  
														GadgetInstance secondaryGadget,
														PortalSession session) {	
		
		String rootDelegatorID = secondaryGadget.getRootDelegator();
			
		Hashtable sessionGadgets = (Hashtable) session.getAttribute(SESSION_GADGET_INSTANCES);
		if (sessionGadgets != null) {
			sessionGadgets.remove(rootDelegatorID);
			sessionGadgets.put(rootDelegatorID, currentGadget);
		}
		
		ContainerGadget parentInstance = (ContainerGadget) secondaryGadget.getParentInstance();
		if (parentInstance != null) {
			
			parentInstance.restoreDelegator(secondaryGadget);
		}

	}	
	
	static String getRootDelegatorID(GadgetInstance currentGadget) {
		
		return currentGadget.getRootDelegator();
		
	}
	
	/**
	 * Returns the original service name of an instance made as a delegate copy, the ID itself for
	 * other instances, or null when no such instance is registered.
	 */
	public static String getOriginalServiceNameFromId(String serviceId,
			PortalSession session)
		{
			GadgetInstance targetInstance = null;
			Hashtable instances = (Hashtable) session
					.getAttribute(SESSION_GADGET_INSTANCES);
			if (null != instances)
			{
				targetInstance = (GadgetInstance) instances.get(serviceId);
			}
	
			if ( null != targetInstance )
			{
				String originalName = targetInstance.getOriginalServiceName();
				if ( originalName == null )
				{
					return serviceId;
				}
				else
					return originalName;
			}
			return null;
		}
	
	/**
	 * Throws DeviceUnsupportedException when the service is not assigned or the session's device
	 * type is not in its list, compared ignoring case. No list, an empty list or an unknown device
	 * type lets the call pass. The message is taken from a resource bundle when one can be found,
	 * otherwise the exception is thrown without a message.
	 */
	public static void supportsDeviceCharacteristics(HttpServletRequest request, String gadgetName) throws Exception 
	{
		PortalSession session = (PortalSession) request.getSession();
		boolean supportsDevice = false;
		GadgetAssignment assignment = GadgetManager.getServiceAssignment(session, gadgetName);
		
		if(assignment != null) {
			ArrayList supportedDevices = assignment.getSupportedDevices();
			if(supportedDevices != null && supportedDevices.size() != 0) {
				String portalSessionDeviceType = session.getDeviceType();		
				if (portalSessionDeviceType != null) {
					for(int i=0; i<supportedDevices.size(); i++) {
						if(portalSessionDeviceType.equalsIgnoreCase((String)supportedDevices.get(i)))
						{
							supportsDevice = true;
							break;
						}
					}
					if(!supportsDevice) {
						
						String message = null;
						 try{
							 ResourceBundle bundle = ResourceBundle.getBundle("FwResources", session.getCurrentLocale());
							 if(bundle != null)
									message = bundle.getString("PluginError.DeviceNotSupported");
						 } catch(Exception e) {
							 //Do nothing
						 }
						 if(message != null && message.length() != 0)
							throw new DeviceUnsupportedException(message);
						 else
							 throw new DeviceUnsupportedException();
					}
				}
			}
		}
		else {
			String message = null;
			try {
				ResourceBundle bundle = ConfigManager.getUserResourceBundle(session);
				if(bundle != null)
					message = bundle.getString("Service_Not_Found");
			} catch(Exception e) {
				//Do nothing
			}
			if(message != null && message.length() != 0)
				throw new DeviceUnsupportedException(message);
			else
				throw new DeviceUnsupportedException();
		}
	}
}
