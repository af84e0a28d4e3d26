/*
 * Adapts a servlet request into a portal request. It holds the real HttpServletRequest, wrapped in
 * an XTierHttpServletRequest when NetIdentity is on, and passes most calls through to it,
 * returning null, 0 or false when there is none. Parameter reads go through a per-request cache,
 * m_hmParamCache, that also holds values from setParameter and multipart parsing. Gadget wrappers
 * share that cache and expose parameters only when marked as the request's target. The static
 * init() sets the decode and NetIdentity flags from portal settings, and the static sessionCache
 * maps session keys to PortalSession objects for getPortalSession.
 */
package com.novell.vo.sessionManager;

import com.novell.vo.WebappUtil;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;
import com.novell.vo.gadgetManager.GadgetInstance;
import com.novell.xtier.xtierhttp.servlet.XTierHttpServletRequest;
import com.oreilly.servlet.MultipartRequest;
import com.oreilly.servlet.multipart.DefaultFileRenamePolicy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DefaultPortalRequest implements PortalRequest
{
	/**
	 * Name of the request parameter that getPortalSession reads as the key into sessionCache.
	 */
	public static final String PORTAL_SESSION_ID = "NPSID";
	
    /**
     * Only the Properties constructor sets header and parameters; they are the fallbacks for
     * getHeader, getHeaderNames and getParameterNames when no real request exists.
     */
    private Properties header = null;
    private Properties parameters = null;
	/**
	 * Shared by every request and thread; Hashtable makes single get and put calls synchronized.
	 * Entries leave only through removeCachedSession.
	 */
	private static Hashtable sessionCache = new Hashtable();
    private HttpServletRequest theRequest = null;
    private HttpServletResponse theResponse = null;
    /**
     * Compared case-insensitively against the gadget instance ID in getInstanceRequestWrapper to
     * choose the wrapper key.
     */
    public static String FW_LAUNCH_SERVICE = "fw.LaunchService";
    /**
     * Stays true for directly constructed requests; getInstanceRequestWrapper recomputes it on
     * every call for a wrapper. When false, the one-argument parameter getters return null or an
     * empty enumeration.
     */
    private boolean bTargetGadget = true; 

    /**
     * Portal-level attributes kept apart from the real request's attributes; getAttribute never
     * reads theRequest.
     */
    private Hashtable attributes = new Hashtable();
    /**
     * Fallback session key used by getPortalSession when the request carries no NPSID parameter.
     */
    private String context = null;

    /**
     * Maps a parameter name to a String[] and may hold null values for names looked up but absent.
     * It is shared by reference between a request and its gadget wrappers.
     */
    private HashMap m_hmParamCache = new HashMap();
    
    /**
     * Maps an instance key to its wrapper. Only constructors that take a response, plus the
     * private wrapper constructor, set it.
     */
    private Hashtable htInstanceWrappers;
    
    private static final String DT = "DefaultPortalRequest";
    
    /**
     * These three static flags are set once by the static init() and are then read by every
     * instance.
     */
    private static boolean m_bDecodeRequest = false;
    /**
     * Charset used to turn container-decoded strings back into raw bytes before they are read
     * again as UTF-8.
     */
    private static String m_sDecodeCharset = "8859_1";
    private static boolean m_bUseNetIdentity = true;

    /**
     * Only the keys matter; values are always null. getPortalSession adds the server name whenever
     * it asks SessionManager for a session.
     */
    private static HashMap m_hmMyHostNames = new HashMap();
    
    /**
     * Reports whether setParameter was ever called with "merge" on this object; nothing here
     * resets the flag.
     */
    public boolean mergeChanged()
    {
	return mergeHasChanged;
    }
    
    public boolean errorChanged()
    {
    	return errorHasChanged;
    }

    private boolean mergeHasChanged = false;
    private boolean errorHasChanged = false;
    /**
     * Request attribute set just before SessionManager is asked, so later getPortalSession calls
     * on the same real request know the HTTP session was created during this request.
     */
    public static final String SESSION_IS_NEW = "PortalSessionIsNew";
    
    // Vector for returning empty enumerations.
    private static Vector vEmptyEnum = new Vector();
    
    /**
     * Stores a one-element array in the cache, which getParameterValues checks first, so this
     * value hides the real request's values; it is also mirrored into attributes. For example,
     * setParameter("merge","x") sets mergeHasChanged, caches merge={"x"} and sets attribute
     * merge="x". A null value is cached as {null} and removes the attribute.
     */
    public void setParameter(String name, String value)
    {
	if (name.equals("merge")) 
	{
	    mergeHasChanged = true;
	}
	else
	{
	    if (name.equals("error")) 
	    {
		errorHasChanged = true;
	    }
	}
	String values[] = new String[1];
	values[0] = value;
 	m_hmParamCache.put(name,values);
    	setAttribute(name,value);
    }
    
    /**
     * Needs to run before requests are read. An explicit true or false setting wins; any other
     * non-null value leaves m_bDecodeRequest at its current value (false by default). With no
     * setting, the servlet container decides.
     */
    public static void init() {
        // Check the version and server information in the servlet context
        String sDecodeRequest = ConfigManager.getPortalSetting(ConfigManager.SYSTEM_DECODE_REQUEST);
        
        if (sDecodeRequest != null)
        {
            if (sDecodeRequest.equalsIgnoreCase("true"))
                m_bDecodeRequest = true;
            else if (sDecodeRequest.equalsIgnoreCase("false"))
                m_bDecodeRequest = false;
        }
        else
        {
            ServletContext sc = WebappUtil.getStaticServletContext();
            
            int majorVersion = sc.getMajorVersion();
            int minorVersion = sc.getMinorVersion();
    
            String sServletInfo = sc.getServerInfo();
            if (Debug.isLoggable(1))
            {
                Debug.log(1, DT, "Servlet version: "
                        + majorVersion + "." + minorVersion);
                Debug
                        .log(1, DT, "Servlet info: "
                                + sServletInfo);
            }
    
            // For servlet version 2.3 and above, only Tomcat gets the request decoded
            if ((majorVersion > 2) || ((majorVersion >= 2) && (minorVersion >= 3)))
            {
                String sLowerCaseServerInfo = sServletInfo.toLowerCase();
                
                // Matches "tomcat" anywhere in the server info, ignoring case, since the info was
                // lowercased.
                if (sLowerCaseServerInfo.indexOf("tomcat") != -1)
                {
                    Debug.log(1,DT,"TOMCAT Servlet info: "+ sServletInfo);
                    m_bDecodeRequest = true;
                }
                else
                {
                    m_bDecodeRequest = false;
                }
            }
        }
        
        // The charset setting is consulted only when decoding is on.
        if (m_bDecodeRequest)
        {
            // Look for a decode character set in the properties
            String sDecodeCharset = ConfigManager.getPortalSetting(ConfigManager.SYSTEM_DECODE_CHARSET);
            
            if (sDecodeCharset != null)
            {
                // Validate the character encoding
                try
                {
                    // Building a string from an empty byte array with the named charset throws
                    // UnsupportedEncodingException for an unknown name; the default is then kept
                    // and the exception logged.
                    new String("".getBytes(), sDecodeCharset);
                    m_sDecodeCharset = sDecodeCharset;
                }
                catch (UnsupportedEncodingException ex)
                {   
                    Debug.log(DT, 1, ex);                
                }
            }
        }

        if (Debug.isLoggable(1))
        {
            Debug.log(1, DT, "Decode Request: " + Boolean.valueOf(m_bDecodeRequest));
            if (m_bDecodeRequest)
                Debug.log(1, DT, "Decode Charset: " + m_sDecodeCharset);
        }

        // NetIdentity is on by default, and only a case-insensitive "false" turns it off. Nothing
        // here turns it back on.
        String sUseNetIdentity = ConfigManager.getPortalSetting("System.UseNetIdentity");
        if ((sUseNetIdentity != null) && (sUseNetIdentity.equalsIgnoreCase("false")))
            m_bUseNetIdentity = false;        
    }
    
    /**
     * Returns the request as stored, which may be the XTier wrapper rather than the object passed
     * to the constructor.
     */
    public HttpServletRequest getRealRequest()
    {
        return theRequest;
    }
    
    /**
     * Exact, case-sensitive match against server names recorded by getPortalSession.
     */
    public static boolean isThisNameMyHostName(String serverName)
    {
        // Returns true if this serverName is one of the hostNames served by this servlet
        if (m_hmMyHostNames.containsKey(serverName))
            return true;
        return false;
    }
    
    /**
     * The bDummy argument is not read.
     */
    private void init(HttpServletRequest request, HttpServletResponse response, boolean bDummy)
    {
        // Wrap the request for NetIdentity if enabled
        if (m_bUseNetIdentity)
        {
            // NetIdentity
            if (request instanceof XTierHttpServletRequest)
                this.theRequest = request;
            else
            {
                this.theRequest = new XTierHttpServletRequest(request,this.theResponse);
            }
        }
        else
        {
            this.theRequest = request;
        }
        
        this.theResponse = response;
        
        // Parse multipart requests right away when asked to
        String sContentType = this.theRequest.getContentType();
        // Multipart content is detected by a case-insensitive prefix. It is parsed into the
        // default temp directory during construction only when an "Autoparse" parameter is present
        // with any value, even an empty one.
        if ((sContentType != null) &&
                (sContentType.toLowerCase().startsWith("multipart/form-data")))
        {
            String sAutoParse = this.theRequest.getParameter("Autoparse");
            if (sAutoParse != null)
            {
                parseMultipartRequest(null);
            }
        }
    }

    /**
     * Builds a request from given headers, parameters and a session key. init runs with no real
     * request and htInstanceWrappers stays null.
     */
    public DefaultPortalRequest(Properties header, Properties parameters, String context)
    {
    	init(null,null,true);
        this.header = header;
        this.parameters = parameters;
        this.context = context;
    }

    /**
     * @param request The original request;
     * @param response The original response
     * @param bDummy unused
     */
    public DefaultPortalRequest(HttpServletRequest request, HttpServletResponse response, boolean bDummy)
    {
    	init(request,response,bDummy);

        // A fresh table lets this request act as the holder passed to getInstanceRequestWrapper.
        htInstanceWrappers = new Hashtable();
    }

    /**
     * @param request The original request;
     * @param response The original response
     */
    public DefaultPortalRequest(HttpServletRequest request, HttpServletResponse response)
    {        
    	init(request,response,false);
        htInstanceWrappers = new Hashtable();
    }

    /**
     * @param request The original request;
     * @param bDummy unused
     */
    public DefaultPortalRequest(HttpServletRequest request, boolean bDummy) {
    	// Without a response, theResponse and htInstanceWrappers stay null, so getInstanceResponse
    	// returns null.
    	init(request,null,bDummy);
    }

    /**
     * @param request The original request;
     */
    public DefaultPortalRequest(HttpServletRequest request) {
    	init(request,null,false);
    }

    /**
     * Used for gadget wrappers. The wrapper table and parameter cache are shared by reference, so
     * values set or cached through any wrapper are seen by the parent and its other wrappers.
     */
    private DefaultPortalRequest(HttpServletRequest httpservletrequest, Hashtable wrapperHashtable, HashMap hmParamCache, HttpServletResponse response)
    {
    	init(httpservletrequest,response,false);
        htInstanceWrappers = wrapperHashtable;
        theResponse = response;
        m_hmParamCache = hmParamCache;
    }

    /**
     * Each call builds a new wrapper around theResponse; nothing is cached.
     */
    public PortalResponseWrapper getInstanceResponseWrapper()
    {
        return new PortalResponseWrapper(theResponse);
    }

    public HttpServletResponse getInstanceResponse()
    {
        return theResponse;
    }
    
    /**
     * Gets a DefaultPortalRequest object that wraps the given one for a gadget
     * instance, sharing its parameter cache. Whether the wrapper exposes the
     * parameters depends on whether the gadget is the target of the request.
     * 
     * @param request The request holding the instance wrappers
     * @param instance The Gadget for which this is being called
     * @return A DefaultPortalRequest for that gadget instance
     */
    public DefaultPortalRequest getInstanceRequestWrapper(DefaultPortalRequest request,GadgetInstance instance)
    {
        DefaultPortalRequest wrapper;
        DefaultPortalRequest pr = null;
        String sInstanceID = null;
		
        // The LaunchService is keyed by its own instance ID, other gadgets by their root delegator
        if (FW_LAUNCH_SERVICE.equalsIgnoreCase(instance.getGadgetInstanceID())) {
        	sInstanceID = instance.getGadgetInstanceID();
        } 
        else { 
        	sInstanceID = instance.getRootDelegator();
        }
		
        
        if (null == sInstanceID) sInstanceID = instance.getGadgetInstanceID();
        
        // Wrappers are reused by key, so a second call for the same key returns the same object
        // and recomputes its flag.
        wrapper = (DefaultPortalRequest) (request.htInstanceWrappers)
                .get(sInstanceID);

        if (wrapper == null)
        { 
            // The new wrapper shares the wrapper table and parameter cache, so the parameter reads
            // below see values already cached or set.
            wrapper = pr = new DefaultPortalRequest(request.theRequest,
                htInstanceWrappers, m_hmParamCache, theResponse);
            request.htInstanceWrappers.put(sInstanceID, pr);
        } 
        pr = wrapper;
        // set bTargetGadget
        pr.bTargetGadget = false;
        
        // See if the gadget instance id is on the request
        String sGI_ID = pr.getParameter("GI_ID", true);
        // Case-insensitive match, so GI_ID=G1 targets the wrapper keyed "g1".
        if ((sGI_ID != null) &&
        		(sGI_ID.equalsIgnoreCase(sInstanceID)))
      			pr.bTargetGadget = true;

        if (!pr.bTargetGadget)
        {
		// See if the NPService parameter names the gadget's service
            String sNPService = pr.getParameter("NPService", true);
		// equalsIgnoreCase returns false for a null service name, so such a gadget is not targeted
		// by NPService.
		if ((sNPService != null) &&
		   (sNPService.equalsIgnoreCase(instance.getGadgetAssignment().getServiceName())))
				pr.bTargetGadget = true;
        }
        
        
        if (!pr.bTargetGadget)
        {
            // See if the taskId parameter names the gadget's service
            String strTaskId = pr.getParameter("taskId", true);
            if ((strTaskId != null) &&
            		(strTaskId.equalsIgnoreCase(instance.getGadgetAssignment().getServiceName())))
                pr.bTargetGadget = true;
        }
        
        
        // A gadget that is not its own root delegator is always targeted
        if ((!pr.bTargetGadget) && 
        		(!instance.getGadgetInstanceID().equalsIgnoreCase(instance.getRootDelegator())))
        {        	
        	pr.bTargetGadget=true;        	
        }
        return pr;
    }

    /**
     * Like most accessors below, this passes the call to the real request and returns null, 0 or
     * false when there is none.
     */
    public String getAuthType()
    {
        if (null != this.theRequest)
            return this.theRequest.getAuthType();
        return null;
    }

    public String getContextPath()
    {
    	if (null != this.theRequest)
        {
    		String cxt = this.theRequest.getContextPath();
    		
    		// A null context path from the container is replaced with the webapp's context.
    		if (null == cxt) {
    		    cxt = WebappUtil.getContext();    		    
    		}
    		
    		return cxt;
    	}
    		return null;
    }

    public Cookie[] getCookies()
    {
        if (null != this.theRequest)
            return this.theRequest.getCookies();
        return null;
    }

    public long getDateHeader(String name)
    {
        if (null != this.theRequest)
            return this.theRequest.getDateHeader(name);
        return (long) 0;
    }

    public String getHeader(String name)
    {
        if (null != this.theRequest)
            return this.theRequest.getHeader(name);
        // Falls back to the Properties given to the Properties constructor.
        return header.getProperty(name);
    }

    public Enumeration getHeaderNames()
    {
        if (null != this.theRequest)
            return this.theRequest.getHeaderNames();
        return header.keys();
    }

    /**
     * Unlike getHeader, this has no Properties fallback.
     */
    public Enumeration getHeaders(String name)
    {
        if (null != this.theRequest)
            return this.theRequest.getHeaders(name);
        else
            return null;
    }

    public int getIntHeader(String name)
    {
        if (null != this.theRequest)
            return this.theRequest.getIntHeader(name);
        return 0;
    }

    public String getMethod()
    {
        if (null != this.theRequest)
            return this.theRequest.getMethod();
        return null;
    }

    public String getPathInfo()
    {
        if (null != this.theRequest)
            return this.theRequest.getPathInfo();
        return null;
    }

    public String getPathTranslated()
    {
        if (null != this.theRequest)
            return this.theRequest.getPathTranslated();
        return null;
    }

    public String getQueryString()
    {
        if (null != this.theRequest)
            return this.theRequest.getQueryString();
        return null;
    }

    public String getRemoteUser()
    {
        if (null != this.theRequest)
            return this.theRequest.getRemoteUser();
        return null;
    }

    public String getRequestURI()
    {
        if (null != this.theRequest)
            return this.theRequest.getRequestURI();
        return null;
    }

    public String getRequestedSessionId()
    {
        if (null != this.theRequest)
            return this.theRequest.getRequestedSessionId();
        return null;
    }

	/**
	 * Requires a real request. A path without a leading slash gets one, so "portal" becomes
	 * "/portal"; a null or empty path is returned unchanged.
	 */
	public String getServletPath() {             
		String servletPath = theRequest.getServletPath();
		if (servletPath != null && servletPath.length() > 0) {
            if (servletPath.charAt(0) != '/') {
                StringBuffer strBuff = new StringBuffer();
                strBuff.append('/');
                strBuff.append(servletPath);
                servletPath = strBuff.toString();
            }
        }
        return servletPath;
	}
	    
    public HttpSession getSession()
    {
        return getSession(true);
    }
    
    /**
     * The flag is passed on, but getPortalSession does not read it, so both overloads do the same
     * lookup.
     */
    public HttpSession getSession(boolean flag)
    {
        return getPortalSession(flag);
    }
    
    /**
     * Finds the portal session for this request, looking in the session cache,
     * then in the real HTTP session and finally asking the SessionManager.
     *
     * @param flag unused
     * @return the PortalSession
     */
    public PortalSession getPortalSession(boolean flag)
    {
        HttpSession realSession = null;
        PortalSession portalSession = null;
        // Read through getParameter, so a non-target gadget wrapper gets null here and falls back
        // to context.
        String sNPSID = getParameter(PORTAL_SESSION_ID);
        boolean storeInCache = false;        
        
        if (sNPSID == null)
        { 
        	// No Session ID passed as a parameter
            sNPSID = context;
        }

        // With NPSID=abc the cache is searched under "abc". On a miss, a session from
        // SessionManager is cached under its own getId(), which need not be "abc".
        if (sNPSID != null)
        {
            // Find the PortalSession in the Cache
            portalSession = (PortalSession) sessionCache.get(sNPSID);
            storeInCache = true;
        }

        // A session found in the cache skips every refresh step below, including the last-access
        // update and the cookie copy.
        if (portalSession == null)
        { 
            if (null != theRequest)
            {
            	// getSession(true) creates the HTTP session if needed. A DefaultPortalSession is
            	// unwrapped so attributes come from the container's session.
            	realSession = theRequest.getSession(true);
            	if (realSession instanceof DefaultPortalSession)	            	 
                       realSession = ((DefaultPortalSession)realSession).getRealSession();
            	
                // Once this request has gone through the SessionManager branch, a later call reads
                // PORTAL_SESSION even though the HTTP session still reports isNew. Otherwise a new
                // HTTP session is not searched.
                if (theRequest.getAttribute(SESSION_IS_NEW) != null) {
                	portalSession = (PortalSession) realSession.getAttribute("PORTAL_SESSION");                                    
                } else if (realSession != null && !realSession.isNew()) {
                	
                    // get PortalSession
                	portalSession = (PortalSession) realSession.getAttribute("PORTAL_SESSION");
                }
            }
	            
            // Records the host name for isThisNameMyHostName and marks the request before asking
            // SessionManager.
            if (portalSession == null) {
	            // The PortalSession isn't in the httpSession, so get it from the SessionManager
	            m_hmMyHostNames.put(theRequest.getServerName(), null);
	            theRequest.setAttribute(SESSION_IS_NEW, "true");	            
	            portalSession = SessionManager.getSession(theRequest);		
	            if (storeInCache && portalSession != null) 
	            {
	                String sID = portalSession.getId();
	                sessionCache.put(sID, portalSession); 
	            }	            
            } 
            
            // These casts assume every PortalSession reaching here is a DefaultPortalSession; any
            // other implementation fails with ClassCastException.
            if (portalSession != null)
            {	            	            	
	            	// copy the credential into the new session if exists
	                if (m_bUseNetIdentity && realSession.getAttribute("NETIDENTITY_CREDENTIAL")!= null)	                	
                        portalSession.setAttribute("NETIDENTITY_CREDENTIAL", realSession.getAttribute("NETIDENTITY_CREDENTIAL"));
                
			    // update last accessed time
            	((DefaultPortalSession)portalSession).updateTheSession(realSession);
            	((DefaultPortalSession)portalSession).updateLastAccessedTime();
            	
            	((DefaultPortalSession)portalSession).updateMaxInactiveInterval();
            	
                // BROWSER_COOKIES is replaced on each refresh, or removed when the request has no
                // cookies, so it reflects only the current request.
                if (theRequest.getCookies() != null)
                {
	                portalSession.setAttribute("BROWSER_COOKIES", theRequest.getCookies());
	            } else {
	            	portalSession.removeAttribute("BROWSER_COOKIES"); 
	            }            
            }
        }
        return portalSession;
    }
    
    /**
     * Removes the session from the session cache.
     * 
     * @param ps
     */

    public static void removeCachedSession(PortalSession ps)
    {        
    	// Removes by the session's own ID, the key used when it was cached. A null session or null
    	// ID is ignored.
    	if (null != ps && null != ps.getId())
    		sessionCache.remove(ps.getId());
    }

    public Principal getUserPrincipal()
    {
        if (null != this.theRequest)
            return this.theRequest.getUserPrincipal();
        else
            return null;
    }

    public boolean isRequestedSessionIdFromCookie()
    {
        if (null != this.theRequest)
            return this.theRequest.isRequestedSessionIdFromCookie();
        return false;
    }

    public boolean isRequestedSessionIdFromURL()
    {
        if (null != this.theRequest)
            return this.theRequest.isRequestedSessionIdFromURL();
        return false;
    }

    /**
     * Older spelling of the servlet API method; it answers like isRequestedSessionIdFromURL.
     */
    public boolean isRequestedSessionIdFromUrl()
    {
        if (null != this.theRequest)
            return this.theRequest.isRequestedSessionIdFromURL();
        return false;
    }

    public boolean isRequestedSessionIdValid()
    {
        if (null != this.theRequest)
            return this.theRequest.isRequestedSessionIdValid();
        return false;
    }

    public boolean isUserInRole(String role)
    {
        if (null != this.theRequest)
            return this.theRequest.isUserInRole(role);
        return false;
    }

    public Object getAttribute(String name)
    {
        // Reads only the local table, which includes values mirrored by setParameter; the real
        // request's attributes are not seen.
        return attributes.get(name);
    }

    public Enumeration getAttributeNames()
    {
        return attributes.keys();
    }

    public String getCharacterEncoding()
    {
        if (null != this.theRequest)
        {
            String sCharEnc = null;
            try
            {
                sCharEnc = this.theRequest.getCharacterEncoding();
            }
            catch (Exception e)
            {
                // A failure is logged and treated like a missing encoding, so callers with a real
                // request never get null.
                Debug.log(DT, e);
            }
            // Set default encoding when sCharEnc is null.
            if (sCharEnc == null)
                sCharEnc = "UTF-8";
            return sCharEnc;
        }
        return null;
    }

    public int getContentLength()
    {
        if (null != this.theRequest)
            return this.theRequest.getContentLength();
        return 0;
    }

    public String getContentType()
    {
        if (null != this.theRequest)
            return this.theRequest.getContentType();
        return null;
    }

    public ServletInputStream getInputStream()
    {
        ServletInputStream servletinputstream = null;
        if (null != this.theRequest)
        {
            try
            {
                // An IOException is logged and null is returned.
                servletinputstream = this.theRequest.getInputStream();
            }
            catch (IOException ioexception)
            {
                Debug.log("Request", ioexception);
            }
        }
        
        return servletinputstream;
    }

    public Locale getLocale()
    {
        if (null != this.theRequest)
            return this.theRequest.getLocale();
        return null;
    }

    public Enumeration getLocales()
    {
        if (null != this.theRequest)
            return this.theRequest.getLocales();
        return null;
    }

    public String getParameter(String name)
    {
    	// Uses this object's flag, so a non-target wrapper gets null for every name.
    	if (bTargetGadget)
    		return getParameter(name,true);
    	else
    		return getParameter(name,false);
    }

    public String getParameter(String name,boolean bTargetGadget)
    {
        String value = null;
        // Returns only the first value, so {"a","b"} gives "a". When the flag is false, neither
        // the cache nor the request is consulted.
        if (bTargetGadget)
	      {	      		
	          String asTemp[] = getParameterValues(name,bTargetGadget);
	          if (asTemp == null)
	              value = null;
	          else
	              value = asTemp[0];
	      }
        return value;
    }

    public Enumeration getParameterNames()
    {
    	if (bTargetGadget)
    		return getParameterNames(true);
    	else
    		return getParameterNames(false);
    }
    
    public Enumeration getParameterNames(boolean bTargetGadget)
    {
    	Enumeration enumeration = vEmptyEnum.elements();
        // When the cache is empty the result is empty even if the real request has parameters, so
        // names appear only after at least one parameter has been read or set.
        if (bTargetGadget && (m_hmParamCache.size() != 0))
        {
        	if (null != this.theRequest) {
            
	            // First let's get the HttpservletRequest.getParameterNames()
	            Vector v = new Vector();
	            // Union of the request's names, in request order, followed by cache keys with
	            // non-null values in HashMap order; Vector.contains drops duplicates.
	            Enumeration e = theRequest.getParameterNames();
	            
	            while (e.hasMoreElements()) {
	            	v.add((String) e.nextElement());        	
	            }
	            	            
	            // Now, add the names which are in m_hmParamCache but not in the request
	            Set set = m_hmParamCache.keySet();
	            Iterator iter = set.iterator();
	            while (iter.hasNext()) {	            	
	            	String key = (String) iter.next();
	            	
	            	// Skip the params cached without values
	            	if (m_hmParamCache.get(key) != null) {
	            		if (!v.contains(key)) {
	            			v.add(key);
	            		}
	            	}	            	
	            }	           
	            return v.elements();        	
        	}
        	// With no real request, the keys of the Properties given at construction are returned.
        	return parameters.keys();
        }
        else
            return enumeration;
    }

    public String[] getParameterValues(String name)
    {
    	if (bTargetGadget)
    		return getParameterValues(name,true);
    	else
    		return getParameterValues(name,false);
    }

    public String[] getParameterValues(String name,boolean bTargetGadget)
    {
    	String values[] = null;
    	if (bTargetGadget)
	      {
	        // Holding the cache lock covers the check, the request read and the store, so sharing
	        // wrappers never run these steps at the same time.
	        synchronized( m_hmParamCache)
	        {
	            // Look for the cached response parameters first
	            values = (String[]) m_hmParamCache.get(name);
	            
	            if (values != null)
	                return values;
	            
	            try
	            {
	                // Assumes a real request; the resulting NullPointerException is caught below
	                // and yields null.
	                values = theRequest.getParameterValues(name);
	                // If request has no parameter values, return null;
	                if (values == null) 
	                {
	                    values = null;
	                }
	                // Re-decode the values as UTF-8 when decoding is enabled
	                else if (values[0].length() != 0 && m_bDecodeRequest)
	                {
	                    try
	                    {
	                        for (int i = 0; i < values.length; i++)
	                        {
	                        	// If the charset is rejected partway through, elements already
	                        	// converted stay converted and the rest are left as they were.
	                        	values[i] = new String (values[i].getBytes(m_sDecodeCharset), "UTF-8");
	                        }
	                    }
	                    catch (UnsupportedEncodingException e)
	                    {
	                        // Ignore exception and leave string alone
	                    }        
	                }
	
	            }
	            catch (Exception ex)
	            {
	                values = null;
	            }
	            
	            // A null result is stored as well. It does not short-circuit later lookups, since
	            // get returns null either way, but it makes the cache non-empty, and
	            // getParameterNames skips such keys.
	            m_hmParamCache.put(name,values);
	      		}
	      }
        return values;
    }

    public String getProtocol()
    {
        if (null != this.theRequest)
            return this.theRequest.getProtocol();
        else
            return null;
    }

    public BufferedReader getReader()
    {
        BufferedReader bufferedreader = null;
        try
        {
            // Requires a real request; an IOException is logged and null is returned.
            bufferedreader = this.theRequest.getReader();
        }
        catch (IOException ioexception)
        {
            Debug.log("Request", ioexception);
        }
        return bufferedreader;
    }

    public String getRealPath(String path)
    {
        // Always null, whatever the path.
        return null;
    }

    public String getRemoteAddr()
    {
        if (null != this.theRequest)
            return this.theRequest.getRemoteAddr();
        return null;
    }

    public String getRemoteHost()
    {
        if (null != this.theRequest)
            return this.theRequest.getRemoteHost();
        return null;
    }

    public RequestDispatcher getRequestDispatcher(String path)
    {
        if (null != this.theRequest)
            return this.theRequest.getRequestDispatcher(path);
        return null;
    }

    public String getScheme()
    {
        if (null != this.theRequest)
            return this.theRequest.getScheme();
        return null;
    }

    public String getServerName()
    {
        if (null != this.theRequest)
            return this.theRequest.getServerName();
        return null;
    }

    public int getServerPort()
    {
        if (null != this.theRequest)
            return this.theRequest.getServerPort();
        return 0;
    }

    public boolean isSecure()
    {
        if (null != this.theRequest)
            return this.theRequest.isSecure();
        return false;
    }

    public void removeAttribute(String name)
    {
        attributes.remove(name);
    }

    public void setAttribute(String name, Object obj)
    {
        if (obj == null)
        {
            removeAttribute(name);
        }
        else
        {
            attributes.put(name, obj);
        }
    }

    public StringBuffer getRequestURL() {
        return theRequest.getRequestURL();
    }

    public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException {
        theRequest.setCharacterEncoding(encoding);
    }

    public Map getParameterMap() {
        HashMap hmRet = new HashMap();
        // Always reads as the target, so even a non-target wrapper returns the full map. The map
        // is new on each call, edits do not reach the cache, and reading values may fill the
        // cache.
        Enumeration enRet = getParameterNames(true);
        while (enRet.hasMoreElements())
        {
        	String sName = (String) enRet.nextElement();
        	hmRet.put(sName,getParameterValues(sName,true));
        }
		return hmRet;
    }
    
    /**
     * Computed once from the webapp's real path and shared by all requests.
     */
    private static String m_tempDir = null;
    /**
     * Lists temp files saved to the default directory so finalize can delete them; files saved to
     * a caller-given directory are not tracked.
     */
    private Vector m_vFilesSaved = null;
    /**
     * Set on the real request, so parsing runs at most once per real request, even across wrappers
     * that share it.
     */
    private static String ALREADY_PARSED = "Req.AlreadyParsed";
	
	/**
     * @param saveDirectoryName
     */
    public void parseMultipartRequest(String saveDirectoryName)
    {
		if (theRequest.getAttribute(ALREADY_PARSED) != null) {
            return;
		}
	
		String dirName;
	
		// With no directory given, files go to the webapp's tempFiles folder, created once. The
		// saved-file list is replaced on each such call.
		if (saveDirectoryName == null) {
            if (m_tempDir == null) {
                m_tempDir = WebappUtil.getRealPath("");
                new File(m_tempDir + "/tempFiles/").mkdirs();
            }
            dirName = m_tempDir + "/tempFiles/";
            m_vFilesSaved = new Vector();
		}
		else {
            File f = new File(saveDirectoryName);
            if (!f.exists()) {
                // Directory does not exist
                if (f.mkdirs()) {
                    // Directory created
                    dirName = saveDirectoryName;
                }
                else {
		    		// Thrown before ALREADY_PARSED is set, so a later call can try again.
		    		throw (new UnsupportedOperationException("DirectoryNotFound"));
                }
            }
            else {
                // Directory does exist
                dirName = (saveDirectoryName);
            }
		}
	
		String contentType = theRequest.getContentType();
		if ((contentType != null) && (contentType.toLowerCase().startsWith("multipart/form-data")))
		{ 
            // Must be a multi-part request
            int totalBytes = Integer.parseInt(theRequest.getHeader("Content-Length"));
            try
            {
                // Default to UTF-8 when the request has no charset
                String sCharset = theRequest.getCharacterEncoding();                                 
                if (sCharset == null || sCharset.length() ==0)
                	sCharset = "UTF-8"; //default 
                
                // MultipartRequest reads the whole body and saves file parts into dirName;
                // DefaultFileRenamePolicy renames a file rather than overwrite an existing one.
                MultipartRequest m = new MultipartRequest(theRequest, dirName, totalBytes,
                        sCharset, new DefaultFileRenamePolicy());
                
			    Enumeration e = m.getFileNames();
			    while (e.hasMoreElements()) {
			        String name = (String) e.nextElement();
			        File f = null;
			        // File fields submitted without a file have no original name and are skipped.
			        if (m.getOriginalFileName(name) == null) {
			            // This was not a filename, so just ignore it
			            continue;
			        }
			        
			        // For field "doc" carrying report.pdf of 2048 bytes, the cache gets
			        // doc={"report.pdf"}, doc.tempFile={absolute path} and doc.size={"2048"}.
			        String values[] = new String[1];
			        values[0] = m.getOriginalFileName(name);
			        m_hmParamCache.put(name,values);
			
			        if ((f = m.getFile(name)) != null)
			        {
			        	String oFileName [] = new String[1];
			        	oFileName[0] = f.getAbsolutePath();
			            m_hmParamCache.put(name+".tempFile", oFileName);
			            
			            // Remember files put in the temporary directory so we can clean them up ourselves
			            if (saveDirectoryName == null)
			                m_vFilesSaved.add(oFileName[0]);
			            
			            String sSize[] = new String[1];
			            sSize[0] = String.valueOf(f.length());
			            m_hmParamCache.put(name+".size",sSize);
			        }
			    
			    }
			
			    // Now copy the parameters in
			    e = m.getParameterNames();
			    // Form fields are copied after the file entries, so a form field sharing a file
			    // field's name replaces its cache entry.
			    while (e.hasMoreElements()) {
			        String name = (String) e.nextElement();
			        m_hmParamCache.put(name,m.getParameterValues(name));
			    }
            }
            catch (IOException ex)
            {
                // The failure is only logged. The flag below is still set, so a failed parse is
                // not retried.
                com.novell.vo.debug.Debug.log(DT, ex);
            }
            	
		    // Set the flag so we do not process anymore MULTIPART
		    theRequest.setAttribute(ALREADY_PARSED,"true");
            
            return;
		}
	    // Non-multipart requests are marked too, so later calls return at once.
	    theRequest.setAttribute(ALREADY_PARSED,"true");
    }
    
    // Delete the temporary files saved by parseMultipartRequest
    protected void finalize() throws Throwable
    {
        // Try to clean up the files we may have created
        if (m_vFilesSaved != null)
        {
            // Runs when this object is garbage-collected, so the timing depends on the collector.
            // The result of each delete is not checked.
            for (Enumeration e = m_vFilesSaved.elements(); e.hasMoreElements(); )
            {
                String fileName = (String) e.nextElement();
                File file = new File(fileName);
                file.delete();
            }
        }
        
        super.finalize();
    }


}
