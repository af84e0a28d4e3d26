package com.novell.vo.sessionManager;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.debug.Debug;
import com.novell.vo.event.PortalEventManager;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;

/**
 *  The Portal Session.  This is the representation of
 *  the HttpSession in the Portal Services.
 *
 *  DefaultPortal session wraps the Http Session which is passed to it.
 *  The Default Portal Session sets values in the Session on behalf
 *  of the Portal Servlet and Sub-Servlets.
 */
public class DefaultPortalSession implements PortalSession, HttpSessionBindingListener,java.io.Serializable {

	
		    
    // property for the default XSL render setting
    private static final String RENDER = "System.SessionManager.Render";
    
    private static final String RENDER_OVERRIDE =
                                    "System.SessionManager.RenderOverride";
                        
    // session attribute holding whether XSL is supported
    private static final String XSLSUPPORTED =
                                    "System.SessionManager.XSLSupported";
                        
    // save the Login Date/Time
    private static final String LOGIN_TIME =
                                   "System.SessionManager.LoginTime";
                        
    /** Debug Area Tag */
    private static final String DT = "DefaultPortalSession";
    
    public static final String DEVICES_SETTING = "Devices";
    
    private static final String DETECTION_STRINGS = "DetectionStrings";
    
    // Devices that need special stylesheet handling
    public static final String SPECIAL_STYLESHEET_DEVICES_SETTING =
        "SpecialStylesheetDevices";
    
    // Devices that can support one gadget on a page
    public static final String SINGLE_GADGET_DEVICES_SETTING =
        "SingleGadgetDevices";
    


    /** default content-type of the response (if no device is detected) */
    private static final String DEFAULT_CONTENT_TYPE =
        "text/html; charset=UTF-8";

    /** device specific content-type of the response */
    private static final String CONTENT_TYPE = "ContentType";
    
    /** name of the SystemSkinName attribute */
    private static final String SYSTEM_SKIN_NAME = "SystemSkinName";
    

    
    
    /** Values of this session. */
    protected Hashtable values = new Hashtable();

    /** internal copy of the Session. */
    protected transient HttpSession session;

    /* ------ internal variables in the case the real session is invalid ---- */

    /** internal copy of the ID (when the session is invalidated). */
    protected String Id;

    /** the creation time. */
    protected long creationTime;

    /** internal copy of the time last accessed. */
    protected long lastAccessedTime;

    /** internal copy of the MaxInactiveInterval. */
    protected int maxInactiveInterval;


    /**
     * The session 'isNew' is stored since this may
     * differ after the portal sessions has joined
     * the realSession.
     */
    private boolean isNewValue = true;

    /** variable to know if the real session is valid. */
    private boolean realSessionIsValid = true;


    /**
     * Admin System Override property on whether or not the application
     * should render using the XSL.
     */
    static boolean globalRenderOverride = getDefaultRenderSetting();

    /**
     * Whether the global render override is used instead of the
     * session setting.
     */
    static boolean useGlobalRenderOverride = getGlobalRenderOverrideSetting();

    /** 
     * The content type of the response for the current device:
     */
    String contentType = DEFAULT_CONTENT_TYPE;
    
    /**
     * List of Devices that need special stylesheet handling:
     */
    static HashSet specialStylesheetDevices = new HashSet();
    
    /**
     * The current device is a special stylesheet device
     */
    boolean isSpecialStylesheetDevice;

        
    /**
     * List of Devices that can not suport more than one gadget at at
     * time.
     */
    static HashSet singleGadgetDevices = new HashSet();
    
    /**
     * The current device is a single gadget device
     */
    boolean isSingleGadgetDevice;

    private static final String PUBLIC_CONNECTION =
                                    "AuthenticationManager.PublicConnection";
    
    /* -------------------------------------------------------- */

    /**
     * Create a PortalSession.  This will make sure some variables
     * are pulled out of the session for use as internal variables.
     *
     * @param session - The real HttpSession.
     */
    public DefaultPortalSession( HttpSession session )
    {
        // With a container session the timing fields are copied from it, and this object is stored
        // in it under PORTAL_SESSION_ATTR_NAME so later lookups can find the wrapper.
        if( session != null )
        {
            this.session = session;
            creationTime = session.getCreationTime();
            Id = session.getId();
            lastAccessedTime = session.getLastAccessedTime();
            maxInactiveInterval = session.getMaxInactiveInterval();

            // store a reference to the session in the session
            this.session.setAttribute( PORTAL_SESSION_ATTR_NAME, this );
        }
        else
        {
            // With no container session the ID and times are made up locally, and
            // realSessionIsValid is false, so every attribute from here on lives only in the
            // values table.
            creationTime = new java.util.Date().getTime();
	    Id = (new com.novell.vo.configManager.GUID()).toShortString();
            lastAccessedTime = new java.util.Date().getTime();     
            // This interval is only kept in the field. It is never pushed to a container session
            // because there is none.
            maxInactiveInterval = 20;
            realSessionIsValid = false;
        }

        // Set the user to Public.

        try
        {
            // The user is set to the public user through setAttribute, so the fields above must
            // already be filled. Swallowing NoClassDefFoundError lets a session still be built
            // when the authentication classes cannot be loaded.
            com.novell.vo.authentication.AuthenticationManager.setUserDNAndCN( this ,
                 com.novell.vo.configManager.ConfigManager.getPublicUserName() );
        }
        // ignore the NoClassDefFoundError exception.
        catch(java.lang.NoClassDefFoundError ncdfe){}
    }


    /**
     * This method updated the pointer to the Real Session
     *
     *  @param session  -  the new HttpSession
     */
    public void updateTheSession( HttpSession session ) 
    { 
        this.session = session;
    }

    

    /**
     * Gets the User Distinguished Name.
     *
     * @return the User name as a String or null if not available.
     */
    public String getUserDN()
    {
        return (String) getAttribute( USERDN );
    }



    /**
     *  Gets the User Common Name.
     
     *  @return the User name as a String or null if not available.
     */
    public String getUserCN()
    {
        return (String) getAttribute( USERCN );  
    }


    /**
     * Default setting to find out if XSL is not supported.
     *
     * @return boolean - Returns false if RENDER is not part of the properties
     *                   Returns the raw value if found in the property
     */
    static boolean getDefaultRenderSetting()
    {
        String propValue = null;
        
        try
        {
           // This runs while the class's static fields are being set up. Catching the error keeps
           // class loading from failing and falls back to false.
           propValue = com.novell.vo.configManager.ConfigManager.getProperty(RENDER);
        }
        catch(ExceptionInInitializerError eiie){}

        boolean booleanValue = false;

        // Boolean.valueOf gives true only for "true" in any case; any other text, such as "yes",
        // gives false.
        if (propValue != null)
            booleanValue = Boolean.valueOf(propValue).booleanValue();

        return  booleanValue;
    }


    /**
     * Default setting to override old request/response style. If this
     * setting returns true then the application doesn't render using the
     * the XSL.
     *
     * @return boolean - Returns false if RENDER_OVERRIDE is not part
     *                   of the property
     *                   Returns the raw value if found in the property
     */
    static boolean getGlobalRenderOverrideSetting()
    {
        String propValue = null;
        
        try
        {
            // Same fallback as getDefaultRenderSetting, but a missing config class is also
            // tolerated here.
            propValue = com.novell.vo.configManager.ConfigManager.getProperty(
                                                            RENDER_OVERRIDE);
        }
        catch(ExceptionInInitializerError eiie){}
        catch(java.lang.NoClassDefFoundError ncdfe){}        

        boolean booleanValue = false;

        if (propValue != null)
            booleanValue = Boolean.valueOf(propValue).booleanValue();

        return  booleanValue;
    }


    /**
     * Greturn whether this browser supports XSL.
     *
     * @return boolean <code>true</code> if this browser supports XSL
     */
    public boolean isXSLSupported()
    {
        // When the global override is in use, the per-session attribute is ignored completely.
        if ( !useGlobalRenderOverride )
        {
            String set = (String) getAttribute( XSLSUPPORTED );

            boolean result;
            if( set != null ) 
            {
                result = Boolean.valueOf( set ).booleanValue();
            }
            else 
            {
                // The first call stores the default as the string "true" or "false" in the
                // session. Later property changes then have no effect on this session until
                // clearTestXSLSupport removes it.
                result = this.getDefaultRenderSetting();
                setXSLSupported( result );
            }

            return  result;
        }

        // The override flag means "do not render with XSL", so it is negated to answer "is XSL
        // supported".
        return !globalRenderOverride;
    }

    
    /**
     * Set whether XSL is supported.
     *
     * @param supported boolean for whether this browser supports XSL.
     */
    public void setXSLSupported( boolean supported )
    {
        setAttribute( XSLSUPPORTED, String.valueOf( supported ) );
    }


    /**
     * If the current browser is a Microsoft browser (5.0 or 6.0), 
     * and if RenderOverride is not true
     *
     * @return boolean - Returns true if the browsers tested  either
     *                   Microsoft 5.0, or Microsoft 6.0
     *                 - Returns false for all other browsers
     */
    public boolean testXSLSupport()
    {
        if ( !useGlobalRenderOverride )
        {
            String browserPlatform = (String) getAttribute( BROWSER_PLATFORM );
        
            // browser needs to support XSL but Must Test for Support
            if( ( browserPlatform != null ) &&
                ( ( browserPlatform.indexOf( MICROSOFT_IE5 ) >= 0 ) ||
                ( browserPlatform.indexOf( MICROSOFT_IE6 ) >= 0 ) ) )
            {
                // Only IE5 or IE6 agents whose result is not yet recorded need the test. Once
                // XSLSUPPORTED is set, this returns false.
                if (getAttribute( XSLSUPPORTED ) == null)
                    return true;		   	
            }
        }
                
        return false;
    }

    /**
     *   Clear the test of support so it must be retested
     */
    public void clearTestXSLSupport()
    {
        removeAttribute( XSLSUPPORTED);
    }


    /* ------------------------------------------------------ */

   
    /**
     * Sets a value for the global override so that the session is forced to
     *  use the value set by the admin config property
     *
     * @param overrideValue - True/False System wide admin override setting
     */
     public synchronized void setGlobalRenderOverride(boolean overrideValue)
     {
         // Although called on one session, this changes static state for every session. The lock
         // that matters is the class lock taken by the static setter.
         setTheGlobalRenderOverride(overrideValue);
     }


    
    /**
     * Sets the options for the global render override thru Service Provider
     *
     * @param globalRenderOverride indicates whether to override or not
     */
     static synchronized public void setTheGlobalRenderOverride(boolean
                                                              globalRenderOverride)
     {
         // Setting a global value also turns on its use, so the two flags never disagree in the
         // "set but ignored" direction.
         DefaultPortalSession.globalRenderOverride = globalRenderOverride;

        // Set the boolean to ignore the user setting
        setTheUseGlobalRenderOverride(true);
     }



    /**
     * Sets whether the users can override the global session setting
     *
     * @param useGlobal
     */
    public synchronized void setUseGlobalRenderOverride(boolean useGlobal)
    {
        setTheUseGlobalRenderOverride(useGlobal);
    }

    
    /**
     * Sets the options for the global render override
     *
     * @param useGlobalRenderOverride indicates whether to use the global override
     */
    static synchronized void setTheUseGlobalRenderOverride(boolean
                                                           useGlobalRenderOverride)
    {
        DefaultPortalSession.useGlobalRenderOverride = useGlobalRenderOverride;
    }

    /**
     * Stub, does nothing.
     * @param key Session Key Index
     */
    void getSessionData( String key )
    {
    }

    /**
     * Getting an attribute from the Portal Session
     *
     * @param Name the name of the Object in the session.
     * @return the object associated with the string in the session.
     */
    public Object getAttribute( String Name )
    {
        Object result = null;
        
        // detect that the session is not valid anymore
        if( realSessionIsValid )
        {
            // The container session is asked first. A null there falls back to the local copy,
            // which is the only store once the real session is gone.
            result = session.getAttribute( Name );
        }
        
        if( null == result )
        {
            result = values.get(Name);
        }
        return result;
    }


    /**
     * Getting the object names in the Portal Session
     *
     * @return a <code>Enumeration</code> object of the object names in the session.
     */
    public Enumeration getAttributeNames()
    {
        Enumeration names = null;

        if( realSessionIsValid )
        {
            names = session.getAttributeNames();
        }

        // The local names are used only when the container session gives none. The two sets are
        // never merged.
        if( ( names == null ) || ( names.hasMoreElements() == false ) )
        {
            names = values.keys();
        }
        return names;
    }

    /**
     * Getting the Creation Time for the Session.
     *
     * @return the creation time as a long
     */
    public long getCreationTime()
    {
        return (  creationTime );
    }
  

    /**
     * Getting the Session Id
     *
     * @return the Session Id for this session
     */
    public String getId()
    {
	// we have to return the cached Id since it may be used in the case the real Session 
        // has been invalidated
	return ( Id );
    }



    /**
     * Getting the last browser accessing this session.
     * Gets the saved browser name for the session
     *
     * @return rest of the description for checking platform
     */
    public String getCurrentBrowser()
    {
        String currentBrowser =
                      (String)getAttribute( BROWSER_PLATFORM );
        return( currentBrowser );
    }


    /**
     * Detect the device this request is coming from.
     *
     * @param userAgent
     */
    public void setDeviceType( String userAgent )
    {
        // Check for the  name of the device type
        
        String[] devices = 
            com.novell.vo.configManager.ConfigManager.getPortalSettings(DEVICES_SETTING );
        
        // A null list means the Devices setting is absent. Device attributes and the per-device
        // flags are then left as they were.
        if( null == devices )
        {
            // getPortalSettings returns null if the system setting name is invalid
            return;
        }
        
        // Devices are tried in the order they are configured. The first device with any detection
        // string contained in the agent wins, and the match is case-sensitive. userAgent must not
        // be null.
        boolean foundDevice = false;
        for( int i=0; i<devices.length; i++ )
        {
            String device = devices[i];
            if( null == device  )
            {
                continue;
            }
            
            String detectionStrings[] =
                    com.novell.vo.configManager.ConfigManager.getPortalSettings(
                                device + DETECTION_STRINGS );
            
            if( null == detectionStrings )
            {
                Debug.log( DT, 1, 
                            "No DeviceDetectionStrings found for the device: " 
                            + device 
                            + " Add " + device + DETECTION_STRINGS 
                            + " setting to the PCO." );
                continue;
            }
            
            for( int j=0; j<detectionStrings.length; j++ )
            {
                String detectionString = detectionStrings[j];
                if( null == detectionString )
                {
                    continue;
                }
               
                // NOTE: check if the string is not case sensitive
                if(  0 <= userAgent.indexOf( detectionString ) )
                {
                    // The same device name is stored under two keys, because callers read either
                    // one.
                    setAttribute( DEVICE_TYPE, device );
                    setAttribute( DEVICETYPE_IMANAGER, device );
                    foundDevice = true;
                    break;
                }
            }
            if( foundDevice )
            {
                break;
            }      
        }
        
        // assign default device type if no device detected
        if( !foundDevice ) 
        {
            // DEVICE_TYPE is set on every path before the three setters below, which read it back
            // through getDeviceType.
            setAttribute( DEVICE_TYPE, "default" );
            setAttribute( DEVICETYPE_IMANAGER, "default" );
        }

	// Set whether this device is a single gadget device.
	setIsSingleGadgetDevice();

	// Set the global setting for whether this devices needs pseudo stylesheet
	// handling.
	setIsSpecialStylesheetDevice();

	// Set the content type
	setContentType();
    }

    
    /**
     * Gets the saved device-type based on user-agent detection
     *
     * @return rest of the description for checking platform
     */
    public String getDeviceType()
    {
        String currentDevice =
                      (String)getAttribute(DEVICE_TYPE);
        return currentDevice;
    }

    /**
     * Gets the content type for current device
     * @return the content type for a device (if configured) or the default content type
     */
    public String getContentType()
    {
       return this.contentType;
    }


    /**
     * Finds the content type for a device
     */
    public void setContentType()
    {
        String deviceType = getDeviceType();
        // A null device keeps the previous content type. For device "pda" the key looked up is
        // "pdaContentType", falling back to the UTF-8 HTML default.
        if(deviceType != null)
            this.contentType =
               com.novell.vo.configManager.ConfigManager.getSingleSetting(
                                            deviceType+ CONTENT_TYPE,
                                            DEFAULT_CONTENT_TYPE);
    }


    /**
     * Set the global data on whether the device is a special stylesheet type or not.
     */
    static void setSpecialStylesheetDevices()
    {
        // The set is filled locally and then swapped in with one reference assignment, so readers
        // never see it half built. A null setting gives an empty set.
        HashSet deviceBuffer = new HashSet();
        String devices[]=
          com.novell.vo.configManager.ConfigManager
            .getSetting(SPECIAL_STYLESHEET_DEVICES_SETTING );
	if( null != devices )
        {
          for( int i=0; i<devices.length; i++ )
	  {
              deviceBuffer.add( devices[i] );
	  }
        }
        specialStylesheetDevices = deviceBuffer;
    }

    /**
     * @return Whether this is a Special Stylesheet Device
     */
    public boolean isSpecialStylesheetDevice()
    {
        return isSpecialStylesheetDevice;
    }

    /**
      * Set the variable for whether the current device is a Special Stylesheet Device.
      */
    void setIsSpecialStylesheetDevice()
    {
        String deviceType = getDeviceType();
        if( null != deviceType && null != singleGadgetDevices )
        {
	    // When the device type is null, the flag keeps its previous value.
	    this.isSpecialStylesheetDevice =
                specialStylesheetDevices
		  .contains( deviceType );
        }
    }

    /**
     * Set the global data on whether the device is a single gadget device or not.
     */
    static void setSingleGadgetDevices()
    {
        // Built the same way as the special stylesheet set: filled first, then swapped in.
        String devices[] =
            com.novell.vo.configManager.ConfigManager
                .getSetting( SINGLE_GADGET_DEVICES_SETTING );
        HashSet deviceBuffer = new HashSet();
        if( null != devices )
        {
            for( int i=0; i<devices.length; i++ )
            {
                deviceBuffer.add( devices[i] );
            }
        }    
	singleGadgetDevices = deviceBuffer;
    }

    /**
     * @return Whether this is a Single Gadget Device
     */
    public boolean isSingleGadgetDevice()
    {
	return isSingleGadgetDevice;
    }

    /**
      * Set the variable for whether the current device is a Single Gadget Device.
      */
    void setIsSingleGadgetDevice()
    {
        String deviceType = getDeviceType();
        if( null != deviceType && null != singleGadgetDevices )
        {
	    // Relies on setSingleGadgetDevices having run at provider init; before that the set is
	    // empty and the flag becomes false.
	    this.isSingleGadgetDevice =
                singleGadgetDevices
		  .contains( deviceType );
        }
    }

    /**
     * Getting the current locale for the user.
     *
     * Will return itself if it is a Portal Locale, otherwise will
     * return back the according Portal Locale.
     *
     * @return the locale as a <code>Locale</code> object or null if not found.
     */
    public Locale getCurrentLocale()
    {
        Locale loc[] = (Locale[]) getAttribute(PORTAL_LOCALES);
        // An empty portal array also falls back to the browser locales. getAllLocales, by
        // contrast, falls back only on null.
        if( ( loc==null ) || ( loc.length<1 ) )
        {
            loc = (Locale[]) getAttribute(BROWSER_LOCALES);
        }
        // The first entry is the most specific locale.
        return( ( ( loc!=null ) && ( loc.length>0 ) ) ? loc[0] : null );
    }


    /**
     * Returns the locales in a String format.
     *
     * @return the locales as a String object or null if not found.
     */
    public String getLocaleString()
    {
        String loc = (String) getAttribute(PORTAL_LOCALES_STRING);
        if( loc == null )
        {
            loc = (String) getAttribute(BROWSER_LOCALES_STRING);
        }
        return( loc );
    }


    /**
     * Getting all the locales for the user, most specific to less specific.
     *
     * Will return itself if it is a Portal Locale, otherwise will
     * return back the according More Generic Locale.
     * Will always return<BR>
     *    <B>to the Portal Locale if it exists first</B>,<BR>
     *    <B>then to Browser locales if set</B><BR>
     *
     * @return an array of locale as a <code>Locale</code> object or null if not found.
     */
    public Locale[] getAllLocales()
    {
        // An empty portal array is returned as is, without falling back to the browser locales.
        Locale loc[] = (Locale[]) getAttribute(PORTAL_LOCALES);
        if( loc==null )
        {
            loc = (Locale[]) getAttribute(BROWSER_LOCALES);
        }
        return( loc );
    }

    /**
     * Getting the Portal Locales for the user.
     *
     * @return an array of locale as a <code>Locale</code> object or null if not found.
     */
    public Locale[] getLocales()
    {
        Locale loc[] = (Locale[]) getAttribute(PORTAL_LOCALES);
        return( loc );
    }



    /*------------------------------------------------------*/



    /**
     * Standard JavaMethod: Getting the last time this session was accessed by the client.
     *
     * @return the last accessed time as a long
     */
    public long getLastAccessedTime()
    {
        return ( lastAccessedTime );
    }

    
    /**
     * Update the last accessed time from the real session.
     */
    public void updateLastAccessedTime()
    {
        try 
        {
            // The container session may refuse calls once its request is finished. The failure is
            // logged and the cached time is kept.
            if (session != null) lastAccessedTime = session.getLastAccessedTime();   
        }
        catch(Exception e)
        {
            Debug.log( DT, 1,"Cannot update the last access time after a request is closed!");
            Debug.log( DT, 1, e);
        }
    }


    /**
     * Standard JavaMethod: Getting the maximum inactive interval
     *
     * @return the maximum inactive interval as an integer
     */
    public int getMaxInactiveInterval()
    {
        return ( maxInactiveInterval );
    }


    /**
     * Get the Session Context.
     */
    public HttpSessionContext getSessionContext()
    {
        return ( null );
    }


    /**
     * Get a Value from the Session.
     */
    public Object getValue( String name )
    {
        return ( getAttribute( name ) );
    }


    /**
     * Get the value names from the Session Data
     */
    public String[] getValueNames()
    {
        return session.getValueNames();
    }


    /**
     * Invalidate the Session.
     *
     */
    public void invalidate()
    {
        if (session != null)
        {
           session.invalidate();
           realSessionIsValid = false;
        }
    }


    /**
     * Determine whether the Sessions is new.
     *
     * @return true if the session is new.
     */
    public boolean isNew()
    {
        // Without a usable container session, the flag stored locally and cleared by setToOld is
        // reported instead.
        return ( realSessionIsValid && session != null ? session.isNew() : isNewValue );
    }


    /**
     * Put the value into a session
     */
    public void putValue( String name, Object value )
    {
        setAttribute( name, value );
    }


    /**
     * Removes a attribute from the Session.
     *
     * @param name The Name of the object to be removed.
     */
    public void removeAttribute( String name )
    {
        // Removal is applied to both stores so that a stale local copy cannot resurface through
        // getAttribute's fallback.
        if( realSessionIsValid )
        {
            session.removeAttribute( name );    
        }
        
        values.remove( name );
    }


    /**
     * Removes a 'Value' for the Session.
     *
     * Calls removeAttribute
     * @param name The Name of the object to be removed.
     */
    public void removeValue( String name )
    {
        removeAttribute( name );
    }


    /**
     * Set a Session Attrialute.
     *
     * @param name the name to identify the object by.
     * @param value the value (object) to be stored in the session.
     */
    public void setAttribute( String name, Object value )
    {
        if( realSessionIsValid )
        {
            session.setAttribute( name, value );	
        }
        // Every value is mirrored locally so it stays readable after the container session is
        // invalidated.
        values.put( name, value );

        // If the object being added to the session implements
        // HttpSessionBindingListener, the 'valueBound' method of that object
        // is called
        if (value instanceof HttpSessionBindingListener)
        {
            ((HttpSessionBindingListener)value).valueBound(
                            new HttpSessionBindingEvent(this, name));
        }

        if (!(value instanceof java.io.Serializable))
        {
           Debug.log( DT, 1,
                       "Added non-serializable object to session: " +
                       value.getClass().getName() );
        }
    }


    /**
     * Set the Maximum Inactive Time for the Session.
     *
     * @param time the maximum length of time the session can go inactive.
     */
    public void setMaxInactiveInterval( int time )
    {
        try 
        {
        // The local copy is updated even when there is no container session.
        if( realSessionIsValid && session != null )
        {
            session.setMaxInactiveInterval( time );
        }
        maxInactiveInterval = time;
        }
        catch(Exception e)
        {
            Debug.log( DT, 1,"Cannot set the MaxInactiveInterval after the request is closed!");
            Debug.log( DT, 1, e);
        }

    }


    /**
     * Update the max inactive interval from the session.
     */
    public void updateMaxInactiveInterval()
    {
        try 
        {
        if( realSessionIsValid && session != null )
        {
            maxInactiveInterval = session.getMaxInactiveInterval();
        }
        }
        catch(Exception e)
        {
            Debug.log( DT, 1,"Cannot update the MaxInactiveInterval after the request is closed!");
            Debug.log( DT, 1, e);
        }

    }


    /**
     * Gets the time the user last logged in
     *
     * @return time of last login
     */
    public java.util.Date getLoginTime()
    {
        return (java.util.Date)getAttribute( LOGIN_TIME );
    }

    
    /**
     * Sets the time the user last logged in
     *
     * @param theTime - time of last login
     */
    public void setLoginTime( java.util.Date theTime )
    {
        setAttribute( LOGIN_TIME, theTime);
    }


    /**
     * Clears the time the user last logged in
     *
     */
    public void clearLoginTime()
    {
        removeAttribute( LOGIN_TIME );
    }



    /**
     * This method allows a user specified object to
     * determine or gain access to the Session when it is being
     * created via the implementation variable of the
     * 'HttpSessionBindingListener.
     *
     * @param event The Session Binding Event (when
     * <code>HttpSession.putValue</code> is called).
     *
     * @see javax.servlet.http.HttpSessionBindingListener
     * @see javax.servlet.http.HttpSession
     */
    public void valueBound(HttpSessionBindingEvent event)
    {
        // we do nothing here
    }



    /**
     * This method closes the underlying authenticated portal session.
     *
     * @param event The Session Binding Event (when
     * <code>HttpSession.removeValue</code> is called.
     * @see javax.servlet.http.HttpSessionBindingListener
     * @see javax.servlet.http.HttpSession
     */
    public void valueUnbound(HttpSessionBindingEvent event)
    {
        //fire Session Timeout Event
        PortalEventManager.postEvent( new PortalSessionTimeoutEvent( this ) );

        // This is reached when the container unbinds this object from its session, which includes
        // timeout and invalidation.
        Debug.log( DT, "Session Timed out" );

        // the underlying session is no longer valid
        realSessionIsValid = false;

        // The container session is marked invalid before the cleanup below, so the removeAttribute
        // calls touch only the local table and not the dying session.
        DefaultPortalRequest.removeCachedSession( this );

        
        // Check if already logged out
        if( com.novell.vo.authentication.AuthenticationManager.getAuthenticationState( this ).equalsIgnoreCase("StateLoggedIn") )
        {
            // if not logged out, then do now.
            try
            {
                // destroy the internal session information
                com.novell.vo.authentication.AuthenticationManager.portalLogout( this );
            }
            catch( com.novell.vo.authentication.LogoutException loex )
            {
                // Logout failures are logged and do not stop the rest of the cleanup.
                Debug.log( DT, 3, loex );
            }
        }

        // The public connection must be read before the values are cleared below.
        PortalConnection pconn = (PortalConnection)getAttribute( PUBLIC_CONNECTION );
        if (pconn!=null) {
            try {
                pconn.logout();
            } catch(Exception e) {
                Debug.log( DT, 3, e );
            }
        }

        // remove all values from our session
        Enumeration keys = values.keys();
        // Each key goes through removeAttribute. With the real session already marked invalid,
        // this clears only the local table.
        while (keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            removeAttribute(key);
        }
    }




    /**
     * Set the Skin for this Session
     * @param skinName Name of the Skin to be used
     */
    public void setSkin(String skinName)
    {
        setAttribute( SYSTEM_SKIN_NAME, skinName);
    }


    /**
     * Get the Skin Name for this Session
     * @return the Skin Name set in this session
     */
    public String getSkin()
    {
       return (String) getAttribute( SYSTEM_SKIN_NAME );
    }


    /**
     * This method is implemented so that we can make sure, when we
     * are making sure we make the Session 'isNew' flag 'false'.
     */
    public void setToOld()
    {
        isNewValue = false;
    }


    /**
     * Removes session attributes that are not to be serialized
     * before writing the session.
     */
    private void writeObject(java.io.ObjectOutputStream os)
      throws java.io.IOException
    {
	// These removals go through removeAttribute, so they also drop the entries from the live
	// container session, not just from the serialized form.
	removeAttribute( "System.SessionGadgetInstances" ); 

	// the main page gadget instance is regenerated when needed
	removeAttribute( "System.MainPageGadgetInstance" );
	removeAttribute( "SESSION_COOKIES" );
	// The session field is transient, so a deserialized copy has no container session reference
	// until updateTheSession is called.
	os.defaultWriteObject();
    }

    public ServletContext getServletContext() {
        throw new UnsupportedOperationException("Method getServletContext() not yet implemented.");
    }


    /**
     * TESTING AND DOCUMENTATION ONLY DO NOT USE
     */
    public HttpSession getRealSession()
    {
           return session;
    }
}
