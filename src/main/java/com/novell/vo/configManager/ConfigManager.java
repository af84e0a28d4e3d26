package com.novell.vo.configManager;

import com.novell.vo.PortalServlet;
import com.novell.vo.WebappUtil;
import com.novell.vo.authentication.AuthenticationEventListener;
import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.authentication.LoginException;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.debug.Debug;
import com.novell.vo.event.PortalEventManager;
import com.novell.vo.event.PortalInitLoginFailedEvent;
import com.novell.vo.gadgetManager.GadgetInstaller;
import com.novell.vo.gadgetManager.GadgetInstance;
import com.novell.vo.sdk.ldap.ldapServer;
import com.novell.vo.sdk.ldap.pTreeValue;
import com.novell.vo.serviceProviders.ServiceManager;
import com.novell.vo.sessionManager.DefaultPortalRequest;
import com.novell.vo.sessionManager.PortalSession;
import com.novell.vo.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletException;

/**
 * Holds the portal's static configuration state: startup settings, the portal connection, the
 * configuration object, caches and the directory server lists. Instances only register as
 * authentication listeners, and every other member is static.
 */
public class ConfigManager implements AuthenticationEventListener, Serializable {
    static ResourceBundle m_res = ResourceBundle.getBundle("com.novell.vo.configManager.ConfigManagerRes");

    // Debug tags
    public static final String DT = "ConfigManager";
    private static final String INHERITANCE = DT + ".Inheritance";
    private static final String NULL_FILTER_STRING = INHERITANCE + ".NullFilterString";

    /** A Special category name string used to indicate that all categories should be returned. */
    public static final String CATEGORY_SHOW_ALL = "*";

    /** Special category name string used to indicate to a gadget that a given setting has not yet been associated with any user-defined category. */
    public static final String CATEGORY_UNCLASSIFIED = "-";

    /** Key name (minus line item suffix) of the portal ldap directory address settings */
    public static final String SYSTEM_DIRECTORY = "System.Directory";
    /** Item suffix to obtain a full ID when concatenated with SYSTEM_DIRECTORY key. */
    public static final String X_ADDRESS = "Address";
    /** Item suffix used to designate whether SSL is used when concatenated with SYSTEM_DIRECTORY key. */
    public static final String X_SSL = "SSL";

    /** Key name that stores the ldap server connection address. */
    public static final String SYSTEM_DIRECTORY_ADDRESS = "System.DirectoryAddress";
    /** Key name that stores the ldap server SSL setting. */
    public static final String SYSTEM_DIRECTORY_SSL = "System.DirectorySSL";
    /** Key name that stores the DN of the portal object. */
    public static final String SYSTEM_DN = "System.PortalConfigurationObjectDN";
    /** Key name that stores the portal GUID. */
    public static final String SYSTEM_GUID = "System.GUID";
    /** Key name that stores the portal password. */
    public static final String SYSTEM_PASSWORD = "System.Password";

    /** Key name of the failover-only directory connection setting. */
    public static final String SYSTEM_FAILOVER_ONLY = "System.FailoverOnly";

    /** Disables the inheritance cache. Default is to use the cache. */
    private static final String DISABLE_SCHEME_CACHE = "System.DisableSchemeCache";

    public static String SYSTEM_DECODE_REQUEST = "System.DecodeRequest";
    public static String SYSTEM_DECODE_CHARSET = "System.DecodeCharset";

    /** Name of the class to use as the authenticated user. */
    public static String SYSTEM_USER_CLASS = "System.UserClass";

    /** Portal configuration settings read at startup */
    private static HashMap m_hmProps = new HashMap();
    /** URI path to the file that contains the portal configuration settings */
    private static String m_sPropURI = null;

    /** Portal Configuration Object : This holds the Portal information. channels/groups etc are in PCO */
    private static PCO m_pco = null;

    /** Portal Connection single instance that is used for all processing */
    private static PortalConnection m_portalConnection = null;

    // cache for peformance enhancement
    private static HashMap m_hmInheritCache = null;
    /**
     * Used to guard the inheritance cache, which may be null when caching is disabled.
     */
    private static Object m_hmInheritCacheSync = new Object();

    // public caches
    private static HashMap m_hmPublicInheritCache = new HashMap();
    private static Object m_hmPublicSync = new Object();

    /** Default inherit timeout value in millis */
    public static final long DEFAULT_CACHE_TIMEOUT = 1000L * 60L * 60L * 23L; // 23 hours
    private static long m_lInheritCacheTimeout = DEFAULT_CACHE_TIMEOUT;

    /** Default user session timeout in seconds */
    public static final int DEFAULT_LOGGED_IN_SESSION_TIMEOUT = 1800;

    /** The session timeout for logged in users */
    private static int m_LoggedInUserSessionTimeout = DEFAULT_LOGGED_IN_SESSION_TIMEOUT;

    /** Default session timeout for anonymous users in seconds */
    public static final int DEFAULT_LOGGED_OUT_SESSION_TIMEOUT = 5;

    /** The session timeout for anonymous users */
    private static int m_LoggedOutUserSessionTimeout = DEFAULT_LOGGED_OUT_SESSION_TIMEOUT;

    /** Defines if the gadget has help available */
    public static final String GADGET_HAS_HELP = "Has Help";
    public static final String GADGET_HAS_HELP_DEFAULT = "false";

    /** Defines if copying gadget property sets through Preferences is available */
    public static final String ALLOW_COPYING_IN_PREFERENCES = "Allow Copying In Preferences";
    public static final String ALLOW_COPYING_IN_PREFERENCES_DEFAULT = "true";

    /** Setting that names the custom inheritance providers */
    public static final String CUSTOM_INHERITANCE_PROVIDERS_SETTING = "Custom Inheritance Providers";

    /** Setting that names the private services */
    public static final String PRIVATE_SERVICES = "PrivateServices";

    /** Member type flags */
    public static int CM_MEMBER_TYPE_INVITATION = 0x00000001;
    /**
     * Each flag is a separate bit, so flags can be combined with OR and tested with AND. For
     * example, ACCEPTED | OWNER = 0x0A.
     */
    public static int CM_MEMBER_TYPE_ACCEPTED = 0x00000002;
    public static int CM_MEMBER_TYPE_ASSIGNED = 0x00000004;
    public static int CM_MEMBER_TYPE_OWNER = 0x00000008;
    public static int CM_MEMBER_TYPE_APPROVED = 0x00000010;
    public static int CM_MEMBER_TYPE_DENIED = 0x00000020;

    private static final long MILLIS_TO_SECONDS = 1000;

    static Object m_syncPublic = new Object();
    private static Locale m_locPortal = Locale.getDefault();
    private static Hashtable m_htTreeRoots = null;
    private static Hashtable m_htUserTreeRoots = null;
    private static Hashtable m_htUserTreeRootsXML = null;
    private static ConfigUpdateListener m_configUpdateListener = null;
    private static HashMap m_hmUserResourceBundle = new HashMap();

    // directory server lists
    private static Vector m_vDirectoryAddrs = new Vector();
    /**
     * The bad list holds configured addresses that are not yet known to be reachable. The
     * background check works on it together with the good list.
     */
    private static Vector m_vBadDirectoryAddrs = new Vector();
    private static HashMap m_hmDirectorySSL = new HashMap();
    /**
     * Index into the good directory list. It is reset to 0 whenever the lists are rebuilt.
     */
    private static int m_iCurrentDirectory = 0 ;
    static boolean m_bFailoverOnly = false;

    private static ServerCheckThread m_thServerCheck = null;

    private static Vector m_vCustomInheritanceProviders = null;
    private static Object m_vCustomInheritanceProvidersSync = new Object();

    private static ldapServer m_ldapServer = null;
    private static String m_sDisconnectedDatastoreFile = "/WEB-INF/Disconnected.xml";

    private static String m_sPortalTree = null;
    /**
     * This is a Boolean object, so null can mean not yet determined.
     */
    private static Boolean m_bUsingDatastore = null;

    // portal location in its directory tree
    static boolean myLocationFoundInList = false;
    static boolean needToResolveLocationUsingRequest = false;
    static String[] locationsWithoutMyLocation;
    static String[] locationsWithMyLocation;
    static String m_sMyLocation;

    /** Constructor */
    public ConfigManager() {
        // Every instance registers itself, so creating several instances registers several
        // listeners.
        AuthenticationManager.addAuthenticationListener(this);
    }

    /** init the ConfigManager singleton for gadget testing **/
    public static void initGadgetTest() {
        // Any exception during test setup is swallowed, leaving the defaults in place.
        try {
            m_res = ResourceBundle.getBundle("com.novell.vo.configManager.ConfigManagerRes", getSystemLocale());
            Debug.log(DT, Debug.INFO_LOW, "Low");
            Debug.log(DT, Debug.INFO_MED, "Med");
            Debug.log(DT, Debug.INFO_HIGH, "High");

            String disableCache = getProperty(DISABLE_SCHEME_CACHE);
            // The inheritance cache exists unless the setting is exactly "true", ignoring case. If
            // it is never created, the cache stays null.
            if ((null == disableCache) || ! disableCache.equalsIgnoreCase("true")) {
                // create the cache
                m_hmInheritCache = new HashMap();
            }

        } catch (Exception exc){
        }
    }

    /** init the ConfigManager singleton from an existing connection **/
    public static void installInit(PortalConnection misConn, String sPortalDN) throws PortalDirectoryException {
            // A fresh connection is built from a copy of the given connection's properties, so the
            // portal does not share the caller's session. A login failure is rethrown as a
            // directory exception.
            m_portalConnection = new PortalConnection();
            m_portalConnection.setProperties(misConn.getProperties());
            try {
                m_portalConnection.login();
            } catch ( LoginException le ) {
                throw new PortalDirectoryException(le.getLocalizedMessage()) ;
            }
            // An existing PCO is kept. One is built only when none exists yet and a DN was given.
            if (null == m_pco && null != sPortalDN) {
                m_pco = new PCO(misConn, sPortalDN) ;
            }
    }

    /**
     * Initializes the portal with an existing portal configuration object.
     *
     * @param pco the portal configuration object to use for this portal.
     */
    public static void init(PCO pco) {
        // This replaces any current PCO without reading services, schemes or groups.
        m_pco = pco;
    }

    /** init the ConfigManager singleton **/
    public static void init() throws ServletException {

        m_res = ResourceBundle.getBundle("com.novell.vo.configManager.ConfigManagerRes", getSystemLocale());

        String sPcoDN = null;
        Debug.log(DT, Debug.INFO_LOW, "Low");
        Debug.log(DT, Debug.INFO_MED, "Med");
        Debug.log(DT, Debug.INFO_HIGH, "High");

        {
            String startDatastore = getProperty("System.StartDatastore", "false");
            if ( PortalServlet.isDisconnected() || startDatastore.equalsIgnoreCase("true") ) {
                // create and start the datastore
                m_ldapServer = new ldapServer();
                m_sDisconnectedDatastoreFile = getProperty("System.DatastoreFile", m_sDisconnectedDatastoreFile);

                // Enable translate checks
                pTreeValue.checkTranslate = true;

                String xmlFile = WebappUtil.getRealPath (m_sDisconnectedDatastoreFile);

                if ( Debug.isLoggable( Debug.INFO_LOW ) ) {
                    Debug.log( DT, Debug.INFO_LOW, "Initializing data store [" + xmlFile + "]..." );
                }

                // A failure to start the datastore is only logged. The readiness wait and the
                // later portal login then decide whether startup works.
                try {
                    m_ldapServer.init(xmlFile, false, false /*inDebugOutput */);
                    m_ldapServer.start();
                    m_ldapServer.startSaveAlways();
                    Thread.sleep(1);

                } catch( Exception e ) {
                    if( Debug.isLoggable( Debug.INFO_HIGH ) )
                    {
                        Debug.log( DT, Debug.INFO_HIGH, e );
                    }
                }
                // wait up to about ten seconds for the datastore to become ready
                for (int j = 0; j < 100; j++) {
                    if (m_ldapServer.isReady == false) {
                        try {
                            Thread.sleep(100);
                        } catch( Exception ex ){ /* Don't want to do anything here. */ }
                    }
                }

                if ( Debug.isLoggable( Debug.INFO_LOW ) ) {
                    Debug.log( DT, Debug.INFO_LOW, "done." );
                }
            }
        }

        // Same rule as in initGadgetTest. Any value other than "true" keeps the cache on.
        String disableCache = getProperty(DISABLE_SCHEME_CACHE);
        if ((null == disableCache) || ! disableCache.equalsIgnoreCase("true")) {
            // create the cache
            m_hmInheritCache = new HashMap();
        }

        {// Use this variable for the name of the 'User' class read from the UJS rather than hardcode it to "User"
            String dirUserClass = ConfigManager.getProperty(SYSTEM_USER_CLASS);
            // An empty or missing setting leaves the connection's default user class in place.
            if ( (dirUserClass != null) && (dirUserClass.length() > 0) )
            {
                Debug.log(ConfigManager.DT, Debug.INFO_HIGH, "*** Using [" + dirUserClass + "] as the user class ***");
                // Store the class name in use.
                PortalConnection.setUserClass(dirUserClass);
            }
        }

        Properties props = new Properties();
        String sDir = getPortalDirectory();
        if (sDir == null || sDir.length() == 0)
        {
            // No ldap directory service address is configured.
            MessageFormat mf = new MessageFormat(m_res.getString("Missing_setting_0_"));
            Object[] objs = {SYSTEM_DIRECTORY + X_ADDRESS};
            ServletException se = new ServletException(mf.format(objs));
            if (Debug.isLoggable(Debug.INFO_HIGH))
            {
                Debug.log(DT, Debug.INFO_HIGH, se);
            }
            throw se;
        }
        else
        {
            if (Debug.isLoggable(Debug.INFO_LOW))
            {
                StringBuffer sb = new StringBuffer(22 + sDir.length());
                sb.append("Portal directory is:");
                sb.append(sDir);
                Debug.log(DT, Debug.INFO_LOW, sb.toString());
            }
            props.setProperty("Directory", sDir);

            // The SSL provider is set up before any connection is created. The same check below
            // also adds UseSSL to the login properties.
            if (useDirectorySSL(sDir))
            {
                if (Debug.isLoggable(Debug.INFO_HIGH))
                {
                    Debug.log(DT, Debug.INFO_HIGH, "Portal directory will use SSL");
                }
                PortalConnection.initSSLProvider();
            }

            sPcoDN = getProperty(SYSTEM_DN);
            if (sPcoDN == null)
            {
                MessageFormat mf = new MessageFormat(m_res.getString("Missing_setting_0_"));
                Object[] objs = {SYSTEM_DN};
                ServletException se = new ServletException(mf.format(objs));
                if (Debug.isLoggable(Debug.INFO_HIGH))
                {
                    Debug.log(DT, Debug.INFO_HIGH, se);
                }
                throw se;
            }

            if (Debug.isLoggable(Debug.INFO_LOW))
            {
                StringBuffer sb = new StringBuffer(15 + sPcoDN.length());
                sb.append("Portal DN is:");
                sb.append(sPcoDN);
                Debug.log(DT, Debug.INFO_LOW, sb.toString());
            }
            props.setProperty("Username", sPcoDN);

            String sPwd = getProperty(SYSTEM_PASSWORD);
            if (sPwd == null)
            {
                MessageFormat mf = new MessageFormat(m_res.getString("Missing_setting_0_"));
                Object[] objs = {SYSTEM_PASSWORD};
                ServletException se = new ServletException(mf.format(objs));
                if (Debug.isLoggable(Debug.INFO_HIGH))
                {
                    Debug.log(DT, Debug.INFO_HIGH, se);
                }
                throw se;
            }

            String sGUID = getProperty(SYSTEM_GUID);
            if (sGUID == null)
            {
                MessageFormat mf = new MessageFormat(m_res.getString("Missing_setting_0_"));
                Object[] objs = {SYSTEM_GUID};
                ServletException se = new ServletException(mf.format(objs));
                if (Debug.isLoggable(Debug.INFO_HIGH))
                {
                    Debug.log(DT, Debug.INFO_HIGH, se);
                }
                throw se;
            }
            // The GUID object is built only to check the format, and it is dropped once validated.
            GUID guid = null;
            guid = new GUID(sGUID);
            if( !guid.isValid() )
            {
                MessageFormat mf = new MessageFormat(m_res.getString("Invalid_0_setting_1_"));
                Object[] objs = {SYSTEM_GUID, sGUID};
                ServletException se = new ServletException(mf.format(objs));
                if (Debug.isLoggable(Debug.INFO_HIGH))
                {
                    Debug.log(DT, Debug.INFO_HIGH, se);
                }
                throw se;
            }

            guid = null;

            props.setProperty("Password", sPwd);
            props.setProperty("GUID", sGUID);
            if (useDirectorySSL(sDir))
            {
                props.setProperty("UseSSL", "true");
            }

            m_portalConnection = new PortalConnection();
            m_portalConnection.setProperties(props);
            if (Debug.isLoggable(Debug.INFO_HIGH))
            {
                StringBuffer sb = new StringBuffer(22 + sPcoDN.length());
                sb.append("Login as PORTAL: [");
                sb.append(sPcoDN);
                sb.append("]");
                Debug.log(DT, Debug.INFO_HIGH, sb.toString());
            }

            // This loop ends only on a successful login or on the exception thrown once
            // getNextPortalDirectory finds no further address. The failed-login event is posted
            // before that exception.
            while (true)
            {
                try
                {
                    // log in as the portal; this fails if the address is bogus.
                    // if successful, break out of While(true)
                    m_portalConnection.login();
                    break;
                }
                catch ( LoginException e )
                {
                    // failover the directory or throw a ServletException
                    // if there are no other addresses to try.
                    if ( getNextPortalDirectory( sDir ) != null )
                    {
                        // reset the directory address
                        props.setProperty("Directory", sDir);
                        m_portalConnection.setProperties(props);
                    }
                    else
                    {
                        // We are out of addresses to try, so set the message and throw the servlet exception...
                        PortalEventManager.postEvent(new PortalInitLoginFailedEvent());
                        MessageFormat mf = new MessageFormat(m_res.getString("The_portal_is_unable"));
                        Object[] objs = {e.getLocalizedMessage()};
                        ServletException se = new ServletException(mf.format(objs));
                        if (Debug.isLoggable(Debug.INFO_HIGH))
                        {
                            Debug.log(DT, Debug.INFO_HIGH, se);
                        }
                        throw se;
                    }
                }
            }
            if (Debug.isLoggable(Debug.INFO_HIGH))
            {
                Debug.log(DT, Debug.INFO_HIGH, "  Done!");
            }

            try
            {
                // The DN is normalized before the PCO is built, so later lookups use the
                // directory's form of the name.
                sPcoDN = m_portalConnection.normalizeObjectDN(sPcoDN);
                m_pco = new PCO(m_portalConnection, sPcoDN);
            }
            catch (PortalDirectoryException e)
            {
                MessageFormat mf = new MessageFormat(m_res.getString("Unable_to_read_portal"));
                Object[] objs = {sPcoDN, e.getLocalizedMessage()};
                ServletException se = new ServletException(mf.format(objs));
                if (Debug.isLoggable(Debug.INFO_HIGH))
                {
                    Debug.log(DT, Debug.INFO_HIGH, se);
                }
                throw se;
            }

            // reload the resources with the portal locale
            m_res = ResourceBundle.getBundle("com.novell.vo.configManager.ConfigManagerRes", getSystemLocale());

            // A PCO without a GUID stops startup, even though the GUID setting itself was valid.
            String sGuid = m_pco.getGUID();
            if (sGuid == null)
            {
                MessageFormat mf = new MessageFormat(m_res.getString("Unable_to_read_GUID"));
                Object[] objs = {sPcoDN};
                ServletException se = new ServletException(mf.format(objs));
                if (Debug.isLoggable(Debug.INFO_HIGH))
                {
                    Debug.log(DT, Debug.INFO_HIGH, se);
                }
                throw se;
            }

            m_pco.readPublicServices(m_portalConnection);

            try
            {
                // Schemes and groups are read after public services. Any directory failure in
                // these reads aborts startup with a ServletException.
                m_pco.readPortalSchemes(m_portalConnection);
            }
            catch (PortalDirectoryException e)
            {
                MessageFormat mf = new MessageFormat(m_res.getString("Unable_to_read_portal"));
                Object[] objs = {sPcoDN};
                ServletException se = new ServletException(mf.format(objs));
                if (Debug.isLoggable(Debug.INFO_HIGH))
                {
                    Debug.log(DT, Debug.INFO_HIGH, se);
                }
                throw se;
            }

            try
            {
                // read all the groups...
                m_pco.readPortalGroups(m_portalConnection);
            }
            catch (PortalDirectoryException e)
            {
                MessageFormat mf = new MessageFormat(m_res.getString("Unable_to_read_Portal"));
                Object[] objs = {sPcoDN};
                ServletException se = new ServletException(mf.format(objs));
                if (Debug.isLoggable(Debug.INFO_HIGH))
                {
                    Debug.log(DT, Debug.INFO_HIGH, se);
                }
                throw se;
            }

            // The timeouts are read once the PCO is loaded, since they come from the portal
            // configuration.
            readInheritCacheTimeout();

            // read the Logged in user session timeout
            readLoggedInUserSessionTimeout();

            // read the Logged out user session timeout
            readLoggedOutUsersSessionTimeout();

            // Service, request and location setup runs only after the connection and PCO are
            // ready, and gadget synchronization comes last.
            ServiceManager.init();
            m_configUpdateListener = new ConfigUpdateListener();

            DefaultPortalRequest.init();

            // resolve the portal location
            updateLocalPortalLocation();

            // synchronize the installed gadgets
            GadgetInstaller.SyncGadgets(m_portalConnection, m_pco, false);
        }
    }

    public static void setGadgetConfiguration(GadgetInstance gi, PortalSession ps) {
    }

    /**
     * Sets the named property.
     *
     * @param sName The name of the property
     * @param sProp The value of the property
     */
    public static void setProperty(String sName, String sProp) {
        // This writes into the current map. A later setProperties call replaces the whole map and
        // drops this value.
        m_hmProps.put(sName,sProp);
    }

    /**
     * Loads the properties from the given URI and rebuilds the directory server lists.
     */
    public static void setProperties(String sPropURI) throws IOException
    {
        Properties props = new Properties();
        InputStream is = null;
        try
        {
            URL url = WebappUtil.getStaticServletContext().getResource(sPropURI);
            if (url == null) {
                throw new FileNotFoundException(sPropURI);
            }
            is = url.openStream();
        }
        catch (FileNotFoundException e) {
            // A missing properties file is tolerated only in disconnected mode. The stream then
            // stays null, and only the built-in disconnected settings below are used.
            if (! PortalServlet.isDisconnected()) {
                throw e;
            }
        }
        byte[] buff = null;

        HashMap hmProps = new HashMap();
        if (is != null)
        {
            // The whole stream is read into one buffer sized by available().
            int len = is.available();
            buff = new byte[len];
            is.read(buff, 0, len);
            String sProps = new String ( buff, 0, len, "UTF8" );
            props.load(new ByteArrayInputStream(sProps.getBytes()));
            is.close();
            hmProps.putAll(props);
        }

        // In disconnected mode these values replace any loaded from the file for the same keys.
        if ( PortalServlet.isDisconnected() ) {
            // *****************************************************
            // in DISCONNECTED mode so set all the system.properties
            // *****************************************************
            Log.log(DT, Debug.INFO_LOW, "logging into disconnected ldap server");

            // settings for the disconnected portal
            hmProps.put(SYSTEM_DN, "cn=portal,o=nps");
            hmProps.put(SYSTEM_GUID, "{E5BAE001-0000-00F1-1D4E-C6AB89419537}");
            hmProps.put(SYSTEM_PASSWORD, "<DISCONNECTED_PASSWORD>");
            hmProps.put(SYSTEM_DIRECTORY_SSL, "false");

            // get the ip address of this machine
            String addr = "";
            try
            {
                InetAddress inetAddr = InetAddress.getLocalHost();
                // The datastore is reached on port 4422 of this host. If the local host cannot be
                // resolved, the address stays empty.
                addr = inetAddr.getHostAddress() +":4422";
            }
            catch (UnknownHostException ex )
            {
                Debug.log(DT, Debug.INFO_HIGH, ex);
            }
            hmProps.put(SYSTEM_DIRECTORY_ADDRESS, addr);
            // Failover-only mode is forced on, since there is a single local directory.
            hmProps.put(SYSTEM_FAILOVER_ONLY, "true");
        }

        // Avoid synchronizing on the reads since update should be infrequent.
        m_hmProps = hmProps;
        m_sPropURI = sPropURI;

        Vector vDirectoryAddrs = new Vector();
        if (m_vDirectoryAddrs != null)
        {
            // Carry the previously known good server addresses forward.
            vDirectoryAddrs.addAll(m_vDirectoryAddrs);
        }

        HashMap hmDirSSL = new HashMap();
        // Use Vector since it is synchronized
        Vector vBadDirAddrs = new Vector();

        // Up to 13 possible configured settings.
        String sSystemDirectory = null;
        String sDirectorySSL = null;
        // Build two lists - the "good" and the "bad"
        for (int i = 0; i <= 12; i++)
        {
            if (0 != i)
            {
                sSystemDirectory = SYSTEM_DIRECTORY + i;
            }
            else
            {
                sSystemDirectory = SYSTEM_DIRECTORY;
            }
            String sAddress = getProperty(sSystemDirectory + X_ADDRESS);
            if (sAddress != null)
            {
            	// The SSL setting is stored per address and may be null when the key is absent.
            	sDirectorySSL = getProperty(sSystemDirectory + X_SSL);
            	hmDirSSL.put(sAddress, sDirectorySSL);
            	// In disconnected mode the address goes straight to the good list, without
            	// duplicates. In connected mode every configured address starts out on the bad
            	// list, and only the background check is left to move it to the good list.
            	if (PortalServlet.isDisconnected())
            	{
                    // *****************************************[
                    // the disconnect datastore is not a cluster
                    // *****************************************[
                    String sNodeIPAddress = PortalConnection.containsString(vDirectoryAddrs, sAddress);
                    if (sNodeIPAddress == null)
                    {
                        // no address configured for this node so add it
	                    vDirectoryAddrs.add(sAddress);
                    }
            	}
            	else
            	{
	                vBadDirAddrs.add(sAddress);
            	}
            }
            // In disconnected mode only the unnumbered key is read, because the local datastore
            // has one address.
            if (PortalServlet.isDisconnected())
            {
                break;
            }
        }

        // Good addresses carried over from the last load survive only if they are still
        // configured, since the bad list now holds every configured address. If a reload removes
        // an address, the portal stops using it.
        if (! PortalServlet.isDisconnected())
        {
            // Drop good addresses that are no longer configured.
            for (int i=0; i < vDirectoryAddrs.size(); i++)
            {
            	String sDirectoryAddr = (String) vDirectoryAddrs.elementAt(i);
                String bFound = PortalConnection.containsString(vBadDirAddrs, sDirectoryAddr);
                if (bFound == null)
                {
                    // Removing at i shifts the next element into slot i. For example, with [a, b]
                    // and a dropped, b moves to index 0, and the loop must look at index 0 again.
                    vDirectoryAddrs.remove(i);
                    // Step back so the next element is not skipped.
                    i--;
                }
            }
        }

        // The old lists are kept so they can be emptied after the new ones are installed. Anyone
        // still holding the old Vector objects, such as a checker started by an earlier load, then
        // sees them empty.
        Vector vToClear = m_vDirectoryAddrs;
        Vector vBadToClear = m_vBadDirectoryAddrs;

        // The current index is reset because the good list has just been replaced, and an old
        // index could point past its end.
        m_iCurrentDirectory = 0;
        m_vDirectoryAddrs = vDirectoryAddrs;
        m_vBadDirectoryAddrs = vBadDirAddrs;
        m_hmDirectorySSL = hmDirSSL;

     	// Start the background check for servers that are not yet known to be up.
     	m_thServerCheck = new ServerCheckThread(m_vDirectoryAddrs, m_vBadDirectoryAddrs);
     	// The thread is started only when some address still needs checking. With no bad
     	// addresses, it is created but never run.
     	if ((m_vBadDirectoryAddrs.size() > 0) && (!m_thServerCheck.isAlive()))
	{
	    m_thServerCheck.start();
	}

     	if (null != vToClear)
     	{
     		vToClear.clear();
     	}

     	if (null != vBadToClear)
     	{
     		vBadToClear.clear();
     	}

     	// Failover-only mode is on only for a case-insensitive "true". A missing or other value
     	// turns it off.
     	String sFailoverOnly = getProperty(SYSTEM_FAILOVER_ONLY);
     	if ((sFailoverOnly != null) && sFailoverOnly.equalsIgnoreCase("true"))
     	{
     		m_bFailoverOnly = true;
     	}
     	else
     	{
     		m_bFailoverOnly = false;
     	}

     	// This blocks the caller until the checker signals only when no good server is known yet
     	// and the check is not finished. Otherwise, setProperties returns at once. An interrupt
     	// ends the wait early, and the good list may then still be empty.
     	synchronized (m_thServerCheck)
     	{
     		// If the check is not done and no good server is known yet, wait for the checker.
     		if (!m_thServerCheck.isReady() && (m_vDirectoryAddrs.size() == 0))
     		{
     			try
			{
	     			m_thServerCheck.wait();
			}
			catch (InterruptedException ignoreMe)
			{
			}
     		}
     	}
    }
}
