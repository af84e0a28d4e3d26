package com.novell.vo.gadgetManager;

import com.novell.vo.configManager.GadgetAssignment;
import com.novell.vo.configManager.GadgetConfig;
import com.novell.vo.sessionManager.PortalSession;

import java.io.BufferedWriter;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

/**
 * Contract for one gadget on a portal page: the request, data and lifecycle hooks the gadget
 * manager calls, plus the state (window, delegation chain, locale) kept between requests.
 */
public interface GadgetInstance {
	
	/**
	 * Request parameter naming a full-page rendering mode; getFullPageMode reads it, and its
	 * expected values are FULLPAGE_DATA_MODE and FULLPAGE_BRANDING_AREA_MODE.
	 */
	String FULLPAGE_REQUEST_PROPERTY = "FULLPAGE";
	String FULLPAGE_DATA_MODE = "data";
	String FULLPAGE_BRANDING_AREA_MODE = "branding";
	
	String GADGET_INSTANCE_ID_PROPERTY = "GI_ID"; 
	String STATE_PROPERTY = "NPState";
			
	/**
	 * Window state values passed to setWindowState; InheritableAreaGadget keeps at most one of its
	 * gadgets at "max" and sets the rest to "min".
	 */
	String WINDOW_STATE_MAXIMIZED = "max";
	String WINDOW_STATE_MINIMIZED = "min";

 // used to set/get the GADGET_INSTANCE_CLASS from a gadget's Assignment
    String GADGET_INSTANCE_CLASS ="GadgetInstance.ClassName";
    /**
     * Keys read from a gadget's assignment, next to GADGET_INSTANCE_CLASS.
     */
    String GADGET_INSTANCE_ARGS = "GadgetInstance.Args";
    String GADGET_DN = "GadgetInstance.GadgetDN";
   
    /***************************** Lifecycle Constants ***********************************************/
    int LIFECYCLE_TYPE_NEW = 1;//gadget instance is totally new
    /**
     * Values for setLifeCycleType and getLifeCycleType. JobGadget delegates to its initiator with
     * EXISTING and to each chained gadget with NEW.
     */
    int LIFECYCLE_TYPE_REUSE = 2; //state is changing but reusing the gadget instance, a kind of reset()
    int LIFECYCLE_TYPE_RESET = 3; //existing gadget instance is being reset, a kind of poolable object reset
    int LIFECYCLE_TYPE_EXISTING = 4; //gadget instance is re-used as is, e.g. used in the same request for another delegation
    int LIFECYCLE_TYPE_RECREATE = 5; //gadget instance is new/re-created because the result of a create from the session cache

    
    /***************************** Property Constants ***********************************************/
    String PARAM_RETURN_STATUS = "return";
    /**
     * Exit statuses passed to processSecondaryGadgetResults. JobGadget ends the job early on
     * ERROR_ABORT and goes on to the next chained gadget on the others.
     */
    String RETURN_STATUS_CANCEL = "cancel";
    String RETURN_STATUS_FINISHED = "finished";
    String RETURN_STATUS_ERROR_ABORT = "error_abort";
    String RETURN_STATUS_ERROR_CONTINUE = "error_continue";
    String TEXT_HTML = "text/html";
    String TEXT_XML = "text/xml";
    
    /********************************************************************************/
    
    /** 
     * <code>LAUNCH_TYPE_LAUNCH</code> Indicates that the GadgetInstance has been launched.
     */
    int LAUNCH_TYPE_LAUNCH = 1;
    
    /** 
     * <code>LAUNCH_TYPE_DELEGATE</code> Indicates that the GadgetInstance has been delegated to.
     */
    int LAUNCH_TYPE_DELEGATE = 2;
	
      
    

	/**
	 * Called once with the gadget's configuration.
	 */
	public void onPortalInit(GadgetConfig gadgetConfig);
		
	/**
	 * Entry point the manager calls to write output; getData is the step implementations override.
	 */
	public void callGetData(
			GadgetInstance gadgetInstance,
			HttpServletRequest request,			
			BufferedWriter bw,
			Document userMetaData)
		throws GadgetInstanceException;

	
	public void getData(HttpServletRequest request,	BufferedWriter bw, Document userMetaDa) 
			throws GadgetInstanceException;
	
    public void processRequest(HttpServletRequest request)
    	throws GadgetInstanceException;
    
    public void prepare(HttpServletRequest request, HttpServletResponse response) 
		throws GadgetInstanceException;
    
    public void handleAction(String actionName, HttpServletRequest request)
    throws GadgetInstanceException;
    
    /**
     * Returns a boolean result to the caller after the request has been processed.
     */
    public boolean handlePostRequestActions(HttpServletRequest request, HttpServletResponse response)
		throws GadgetInstanceException;

    public void setState(String value);
    
    public String getState();

    public String getAction(HttpServletRequest request);

    public String getFullPageMode(HttpServletRequest request);

    /**
     * Overload that also receives the response, next to the request-only processRequest.
     */
    public void processRequest(HttpServletRequest request, HttpServletResponse response)
    	throws GadgetInstanceException;
    
    /**
     * Fills the two maps passed in; they are outputs, not inputs.
     */
    public void getStylesheetAndResourceSets(HttpServletRequest request,
			StylesheetSetMap out_mapStylesheets,
			ResourceSetMap out_mapResources);
    
    /**
     * Receives the assignment's instance arguments. JobGadget reads its assignment here, so
     * setGadgetAssignment and setSession must be called first.
     */
    public void init(String[] serviceArgs);
   
	void setSession(PortalSession portal);

	PortalSession getSession();

	void setGadgetAssignment(GadgetAssignment gadgetAssignment);

	GadgetAssignment getGadgetAssignment();
	 
    public String getGadgetInstanceID();
    
    public void setGadgetInstanceID(String gadgetInstanceID);

	/**
	 * Gadget this instance was delegated from, if there is one.
	 */
	public GadgetInstance getParentInstance();
	
	public void setParentInstance(GadgetInstance gadget);
    
    public int getLaunchType();

	void setLaunchType(int launchType);
	 
	/**
	 * will be used commonly by primary gadgets to handle events from delegated gadgets
	 * by laying them on gadgets that are delegated back to when the delegation is over
	 * The primary gadget lays its own ID on the gadgets it delegates to and all "receiver" gadgets 
	 * can get the reference of the gadget from that
	 */
	GadgetInstance getPrimary();
	
	/**
	 * see above
	 */
	void setPrimary(GadgetInstance primary);

	
	/** can be used to lay on delegated gadgets a semicolon delimited ID chain of gadgetInstance ID-s where 
	 * the first element of the list is the first gadget of the cycle of the delegation from the current 
	 * gadget back to it itself.   
	 */
	String getRootDelegator();

	/**
	 * Semicolon-delimited chain of gadget instance IDs, described above.
	 */
	void setRootDelegator(String rootDelegator);
	
	/**
	 * 	can be used to delegate back to BEs in the same request cycle, where the BE delegated from
	 * is a BE re-instantiated from the sessioncache which can only be un-filled (prevent exception) this way
	 */	
	void returnToPrimary(HttpServletRequest request, Object retVal) throws GadgetInstanceException;
	
	/**
	 * A map of request params that have to be repeated in a page
	 */
	Map getRepeatParams();
	
	/**
	 * parameter entries have to be repeated in a page
	 * 
	 * @param map
	 */
	void setRepeatParams(Map map);
		
	/**
	 * Instance that should handle calls for this one. JobGadget sets it to its initiator instance.
	 */
	public GadgetInstance getRedirectionOrSelf();
	
	public String getOriginalServiceName();
	
	public void setRedirectionOrSelf(GadgetInstance instance);
	
	/**
	 * resets the gadget's state as if newly created
	 */
	public void reset();
	
	/**
	 * if there is any extension of BaseGadgetInstance which has complex state
	 * that restrains holding it in the session cache for a long time, this should be implemented
	 * 
	 */
	public void release();
	
	/**
	 * Tells the actual type of Lifecycle of the gadget being used
	 * 
	 */
	public int getLifeCycleType();
	
	/**
	 * This is used by GadgetManager, must not be called from gadget implementations
	 * @param type
	 */
	public void setLifeCycleType(int type);
	
	/**
	 * This function must be overridden if any functionality is required from the 
	 * primary gadget
	 * 
	 * @param request
	 * @param gi - chained or delegated gadget
	 * @param exitStatus
	 * @param returnedObject
	 */
	void processSecondaryGadgetResults(HttpServletRequest request, 
			GadgetInstance gi, String exitStatus, Object returnedObject);
	
	/**
	 * Takes WINDOW_STATE_MAXIMIZED or WINDOW_STATE_MINIMIZED.
	 */
	public void setWindowState(String value);
    
    public String getWindowState();
    
    public boolean isTimedOut();
    
    public void setTimedOut(boolean value);
    
    public boolean isForceRead();
    
    public void setForceRead(boolean value);
    
    public boolean getDataFromLastTry();
    
    public void setGetDataFromLastTry(boolean value);
    
    /**
     * returns a list of action icons provided by the gadget to allow quick, direct access to its own actions
     *
     * @param request        the current http request.
     */
    public GadgetInstanceActionIcon[] getActionIcons(HttpServletRequest request);
    
    public boolean hasHelp();
    
    /**
     * Can throw MissingResourceException when the help entry is absent from the resource bundle.
     */
    public String getLocHelpURL(HttpServletRequest request) throws MissingResourceException;
    
    public void setResourceBundle(ResourceBundle gadgetResources);
    
    public ResourceBundle getResourceBundle();

	/**
	 * Registers a method, by name, on the given object as a listener.
	 */
	public void addActionListener(Object object, String methodName);

    public void setLocale(Locale locale);
    
	public Locale getLocale();
	
    public void onPageMaximize();
    
    void onPageMinimize();

    /** 
     * Returns a string indicating which type of data the gadget prefers to return. 
     */
    public String getPreferredDataType();

    /** 
     * The data type requested for the request. Only set if the 
     * data type is requested explicitly by the client.
     */
    public void setRequestedDataType(String requestedDataType);
    
    /** 
     * Returns 'true' if the gadget allows the processRequest for all Http methods,
     * otherwise 'false'.
     */
    public boolean getAllowProcessRequestAsync();
    
    /** 
     * Sets the flag for the gadget allowing to processRequest for all Http methods,
     * or not.
     */
    public void setAllowProcessRequestAsync(boolean allowProcessRequestAsync);

}
