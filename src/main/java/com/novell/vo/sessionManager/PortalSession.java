package com.novell.vo.sessionManager;

import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.HttpSession;

/**
 *  The Portal Session.
 *
 */
public interface PortalSession extends HttpSession
{

    /** the default name of the session attribute that contains the portal session */
    public static final String PORTAL_SESSION_ATTR_NAME = "PORTAL_SESSION";
    
    /** The name of the User in the Session Attributes */
    public static final String USERNAME = "USERNAME";

    /** The Distinguished Name of the User in the Session Attributes */
    public static final String USERDN = "USERDN";

    /** The Common Name of the User in the Session Attributes */
    public static final String USERCN = "USERCN";

    /** XML Not Supported.  Can be used to check or set in the session */
    public static final String XMLNOTSUPPORTED = "XMLNOTSUPPORTED";

    /** The folder in the session attributes.  Can be used to check or set. */
    public static final String FOLDER = "FOLDER";

    /** The Request Headers. */
    public static final String REQUEST_HEADER = "REQUEST_HEADER";

    /** The Browser cookies. */
    public static final String BROWSER_COOKIES = "BROWSER_COOKIES";

    /** The Browser locales. */
    public static final String BROWSER_LOCALES = "BROWSER_LOCALES";

    /** The String of Browser locales */
    public static final String BROWSER_LOCALES_STRING =
                                    "BROWSER_LOCALES_STRING";

    /** The Browser platform */
    public static final String BROWSER_PLATFORM = "BROWSER_PLATFORM";

    /** The Browser host (name) */
    public static final String BROWSER_HOST = "BROWSER_HOST";

    /** The Client remote address (IP number) */
    public static final String BROWSER_ADDR = "BROWSER_ADDR";

    /** The Portal server host (name) */
    public static final String PORTAL_HOST_NAME = "PORTAL_HOST_NAME";

    /** The Browser Internet IP addr */
    public static final String BROWSER_IP_ADDR = "BROWSER_IP_ADDR";

    /** The Portal Server Locales */
    public static final String PORTAL_LOCALES = "PORTAL_LOCALES";

    /** The Portal Server Locales as a String */
    public static final String PORTAL_LOCALES_STRING = "PORTAL_LOCALES_STRING";

    /** The Microsoft IE5 value */
    public static final String MICROSOFT_IE5 = "MSIE 5";

    /** The Microsoft IE6 value */
    public static final String MICROSOFT_IE6 = "MSIE 6";

    /** The name for the type of device of the current session */
    public static final String DEVICE_TYPE = "DEVICE_TYPE";

    /** The name for the type of device of the current session */
    public static final String DEVICETYPE_IMANAGER = "DeviceType";

	
    /** The name for the the PDA device */
    public static final String PDA_DEVICE = "pda";
    
    /** Request ID String */
    public static final String REQ_ID = "NPSID";
    
    /* Standard	Session Methods	*/

    /**
     * Gets the the User Distinguished Name.
     *
     * @return the User name as a String or null if not available.
     */
    public String getUserDN();

    /**
     * Gets the User Common Name.
     *
     * @return the User name as a String or null if not available.
     */
    public String getUserCN();

    /**
     * Return whether this browser supports XSL.
     *
     * @return boolean <code>true</code> if this browser supports XSL
     */
    public boolean isXSLSupported();

    /** 
     * Gets the saved device-type based on user-agent detection
     *
     * @return the device type of the session.
     */
    public String getDeviceType();

    /** 
     * Gets the content type set based on user-agent detection
     *
     * @return the content type of the session.
     */
    public String getContentType();

    /**
      * @return Whether the current device is a single gadget device.
      */
    public boolean isSingleGadgetDevice();
    
    /**
     * @return true if it is a special stylesheet device
     */
    public boolean isSpecialStylesheetDevice();
    
    /**
     * Detect the device this request is coming from.
     *
     * @param userAgent String to detect the device (from the request)
     */
    public void setDeviceType( String userAgent );


    /**
     * Getting the last browser accessing this session.
     * Gets the saved browser name for the session
     *
     * @return rest of the description for checking platform
     */
    public String getCurrentBrowser();


    /**
     * Getting the current locale for the user.
     *
     * Will return itself if it is a Portal Locale, otherwise will
     * return back the according Portal Locale.
     *
     * @return the locale as a <code>Locale</code> object or null if not found.
     */
    public Locale getCurrentLocale();

    /**
     * Getting the Portal Locales for the user.
     *
     * @return an array of locale as a <code>Locale</code> object or null if not found.
     */
    public Locale[] getLocales();

    /**
     * Returns the locales in a String format, the Portal locales
     * if set, otherwise the Browser locales.
     *
     * @return the locales as a String or null if not found.
     */
    public String getLocaleString();
    
    /**
     * Sets whether the users can override the global session setting
     *
     * @param useGlobalRenderOverride boolean override
     */
    public void setUseGlobalRenderOverride(boolean useGlobalRenderOverride);

    /**
      * Sets a global override for the user setting
      *
      * @param globalOverride - whether to totally override usersetting
      */
    public void setGlobalRenderOverride(boolean globalOverride);


    /**
     * Sets if this browser or client supports XSL.
     *
     * @param theXSLSupport boolean for whether this browser supports XSL.
     */
    public void setXSLSupported( boolean theXSLSupport );
    
    /**
     * Clears the XSL Support Setting.  The test will be done again on
     * the next request.
     */
    public void clearTestXSLSupport();

    /**
     * If this is a Microsoft browser (5.0 or 6.0), then test
     * if XSL is actually supported.
     *
     * @return boolean <code>true</code> if XSL support still has to be tested
     */
    public boolean testXSLSupport();


    /**
     * Gets the time the user last logged in
     *
     * @return time of last login
     */
    java.util.Date getLoginTime();
    
    /**
     * Sets the time the user last logged in
     *
     * @param theTime - time of last login
     */
    void setLoginTime( java.util.Date theTime );



    /**
     * Clears the time the user last logged in
     *
     */
    void clearLoginTime();

    /**
     * Set a Session Attrialute.
     *
     * @param name the name to identify the object by.
     * @param value the value (object) to be stored in the session.
     */
    public void setAttribute( String name, Object value );

    /**
     * Getting an attribute from the Portal Session
     *
     * @param theName the name of the Object in the session.
     * @return the object associated with the string in the session.
     */
    public Object getAttribute( String theName );


    /**
     * Getting the object names in the Portal Session
     *
     * @return a <code>Enumeration</code> object of the object names in the session.
     */
    public Enumeration getAttributeNames();

    /**
     * Removes a attribute from the Session.
     *
     * @param theName The Name of the object to be removed.
     */
    public void removeAttribute( String theName );


    /**
     * Set the Skin for this Session
     * @param skinName name of the skin
     */
    public void setSkin( String skinName );

    /**
     * Get Skin name set in this session
     * @return the Skin Name set in this session
     */
    public String getSkin();


    /**
     * This method is implemented so that we can make sure, when we
     * are making sure we make the Session 'isNew' flag 'false'.
     */
    public void setToOld();    


}
