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
import com.novell.vo.authentication.sso.SSException;
import com.novell.vo.file.NPSFile;
import com.novell.vo.gadgetManager.GadgetManager;
import com.novell.vo.gadgetManager.XmlUtil;
import com.novell.vo.i18n.ResourceFileManager;
import com.novell.vo.logging.LoggingManager;
import com.novell.vo.serviceProviders.NPSMacroParser;
import com.novell.vo.serviceProviders.PortalLang;
import com.novell.vo.snmp.SnmpTrapManager;
import com.novell.vo.statistics.StatBroker;
import com.novell.xml.util.XMLUtil;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import javax.servlet.http.HttpServletRequest;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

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
    public static void installInit(PortalConnection conn, String sPortalDN) throws PortalDirectoryException {
            // A fresh connection is built from a copy of the given connection's properties, so the
            // portal does not share the caller's session. A login failure is rethrown as a
            // directory exception.
            m_portalConnection = new PortalConnection();
            m_portalConnection.setProperties(conn.getProperties());
            try {
                m_portalConnection.login();
            } catch ( LoginException le ) {
                throw new PortalDirectoryException(le.getLocalizedMessage()) ;
            }
            // An existing PCO is kept. One is built only when none exists yet and a DN was given.
            if (null == m_pco && null != sPortalDN) {
                m_pco = new PCO(conn, sPortalDN) ;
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
                // the save thread ends at once while the server is not ready, so it starts now
                m_ldapServer.startSaveAlways();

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
                    if ( (sDir = getNextPortalDirectory( sDir )) != null )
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

    /**
     * Reloads from the last URI; an IOException is dropped and the current properties stay in
     * place.
     */
    public static void refreshProperties() {
        try {
            setProperties(m_sPropURI);
        } catch (IOException ioe) {}
    }

    public static String getPropertiesURI() {
        return m_sPropURI;
    }

    public static String getPortalSetting(String sSettingName) {
        Object result = null;
        String sPropertiesURI = null;
        String sBase = null;
        // Spaces become underscores for the properties lookup, e.g. "Scheme Cache Timeout" is
        // looked up as "Scheme_Cache_Timeout"; the original name is used for the setting lookup.
        result = ConfigManager.getProperty(sSettingName.replace(' ', '_'));
        if (result == null) {
            result = ConfigManager.getSingleSetting(sSettingName);
        }
        return (String) result;
    }

    public static String getPortalSetting(String sSettingName,
                                          String sDefault) {
        Object result = null;
        String sPropertiesURI = null;
        String sBase = null;
        result = ConfigManager.getProperty(sSettingName.replace(' ', '_'));
        if (result == null) {
            result = ConfigManager.getSingleSetting(sSettingName);
        }
        if (result == null) {
            result = sDefault;
        }
        return (String) result;
    }

    public static String[] getPortalSettings(String sSettingName) {
        String[] result = null;
        String sPropertiesURI = null;
        String sBase = null;
        result = ConfigManager.getProperties(sSettingName.replace(' ', '_'));
        if (result == null) {
            result = ConfigManager.getSetting(sSettingName);
        }
        return result;
    }

    public static int getIntPortalSetting(String sSettingName,
                                          int iDefault) {
        int result = -1;
        String sPropertiesURI = null;
        result = ConfigManager.getIntProperty(sSettingName.replace(' ', '_'));
        // A negative result means the property is missing or not a number, so a configured
        // negative value also falls through to the setting lookup.
        if (result < 0) {
            result = ConfigManager.getSingleIntSetting(sSettingName, iDefault);
        }
        return result;
    }

    public static String getProperty(String sKey) {
        return (String) m_hmProps.get(sKey);
    }

    public static String getProperty(String sKey, String sDefault) {
        String result = getProperty(sKey);
        if (result == null) {
            result = sDefault;
        }
        return result;
    }

    public static int getIntProperty(String sKey) {
        int result = -1;
        String sValue = null;
        sValue = getProperty(sKey);
        if (null != sValue) {
            if (sValue != null) {
                try {
                    result = Integer.parseInt(sValue);
                } catch (NumberFormatException n) {
                    result = -1;
                }
            }
        }
        return result;
    }

    public static int getIntProperty(String sKey, int iDefault) {
        int result = iDefault;
        String sValue = null;
        sValue = getProperty(sKey);
        if (null != sValue) {
            try {
                result = Integer.parseInt(sValue);
            } catch (NumberFormatException n) {
                // A value that is present but not a number yields -1, not iDefault.
                result = -1;
            }
        }
        return result;
    }

    /**
     * Splits a comma-separated property into trimmed-free tokens, e.g. "a,,b" gives ["a","b"];
     * returns null rather than an empty array when there are no tokens.
     */
    public static String[] getProperties(String sKey) {
        Vector vResult = new Vector();
        StringTokenizer stResult;
        String[] sResult = null;
        String sSetting = getProperty(sKey);
        if (sSetting != null) {
            stResult = new StringTokenizer(sSetting, ",");
            while (stResult.hasMoreTokens()) {
                vResult.addElement(stResult.nextToken());
            }
        }

        if (vResult.size() > 0) {
            sResult = new String[vResult.size()];
            vResult.toArray(sResult);
        }
        return sResult;
    }

    private static Inheritance getCachedInheritance(PortalSession userSession,
        PortalConnection portalconnection, String cacheKey,
        String strFullInheritPath, String filterScheme) {

        HashMap inheritCache;
        Inheritance result = null;
        // Cache keys use the lowercased path, so paths differing only in case share one entry.
        String currentInheritPath = strFullInheritPath.toLowerCase();

        inheritCache = null;
        // With no cache map set up, every call reads the directory from scratch and nothing is
        // cached.
        if (null != m_hmInheritCache) {
            if (m_hmInheritCache != null) {
                inheritCache = (HashMap) m_hmInheritCache.get(currentInheritPath);
            }
            // check again under the lock before creating the per-path cache
            if (inheritCache == null) {
                synchronized (m_hmInheritCacheSync) {
                    inheritCache = (HashMap) m_hmInheritCache.get(
                        currentInheritPath);
                    if (null == inheritCache) {
                        inheritCache = new HashMap();
                        m_hmInheritCache.put(currentInheritPath, inheritCache);
                    }
                }
            }

            if ((filterScheme != null) && (filterScheme.length() != 0)) {
                result = (Inheritance) inheritCache.get(filterScheme);
            } else {
                result = (Inheritance) inheritCache.get(
                    "ConfigManager.Inheritance.NullFilterString");
            }

            if (result != null) {
                long currTimeStamp = System.currentTimeMillis();
                if (currTimeStamp - result.getLastReadTime() <=
                    m_lInheritCacheTimeout) {
                    // An entry no older than m_lInheritCacheTimeout is served as a copy, so
                    // callers never get the shared cached object.
                    return result.copy();
                } else {
                    // only one caller re-reads an expired entry
                    synchronized (result) {
                        if (currTimeStamp - result.getLastReadTime() <=
                            m_lInheritCacheTimeout) {
                            return result.copy();
                        } else {
                            result.setLastReadTime(System.currentTimeMillis());
                        }
                    }

                    // Data size and record count of the cached entry are used as a cheap change
                    // test against a fresh read of the object config.
                    int prevDataSize = result.getDataSize();
                    int prevRecSize = result.getRecordCount();
                    Inheritance i = new Inheritance();
                    i.setBaseDirectoryObject(strFullInheritPath);
                    i.readObjectConfig(portalconnection, cacheKey, true);

                    // Only when both size and record count match is the cached entry kept; any
                    // difference replaces it with the new read.
                    if (prevDataSize == i.getDataSize()) {
                        if (prevRecSize == i.getRecordCount()) {
                            // no change
                            result.setLastReadTime(System.currentTimeMillis());
                            return result.copy();
                        } else {
                            result = i;
                        }
                    } else {
                        result = i;
                    }
                }
            }
        }

        if (result == null) {
            result = new Inheritance();
            if (Debug.isLoggable(3)) {
                StringBuffer buffer =
                    new StringBuffer(25 + strFullInheritPath.length());
                buffer.append("Reading inheritance for ");
                buffer.append(strFullInheritPath);
                Debug.log("ConfigManager", 3, buffer.toString());
            }
            result.setBaseDirectoryObject(strFullInheritPath);
        }
        // Both a brand new entry and a changed re-read reach here and are fully read and given
        // portal schemes before being cached.
        result.readAll(portalconnection, cacheKey, true, true, true);
        try {
            result.addPortalSchemes(userSession,
                                    portalconnection,
                                    filterScheme);
        } catch (PortalDirectoryException pde) {
            // ignored, go on with what has been read
        }
        // Only a valid result is stored, keyed by the lowercased path and then by filter scheme,
        // or by the NullFilterString key when the scheme is null or empty.
        if (result.isValid()) {
            if (m_hmInheritCache != null) {
                inheritCache = (HashMap) m_hmInheritCache.get(currentInheritPath);
                // This relies on the per-path map created at the top of the method; it is only
                // reached when m_hmInheritCache is non-null, which is the same test that created
                // it.
                synchronized (inheritCache) {
                    if ((filterScheme != null) && (filterScheme.length() != 0)) {
                        inheritCache.put(filterScheme, result);
                    } else {
                        inheritCache.put(
                            "ConfigManager.Inheritance.NullFilterString", result);
                    }
                }
                synchronized (m_hmInheritCacheSync) {
                    m_hmInheritCache.put(currentInheritPath, inheritCache);
                }
            }
            return result.copy();
        } else {
            // unable to populate result, so try to return a cached
            // copy as it might still be available.
            Inheritance temp = null;
            if (m_hmInheritCache != null) {
                inheritCache = (HashMap) m_hmInheritCache.get(currentInheritPath);
                if (null != inheritCache) {
                    if ((filterScheme != null) && (filterScheme.length() != 0)) {
                        temp = (Inheritance) inheritCache.get(filterScheme);
                    } else {
                        temp = (Inheritance) inheritCache.get(
                            "ConfigManager.Inheritance.NullFilterString");
                    }
                    if (null != temp) {
                        temp = temp.copy();
                    }
                }
            }
            return temp;
        }
    }

    /**
     * "Scheme Cache Timeout" is in milliseconds and takes precedence; otherwise "Scheme Cache
     * Timeout Minutes" is multiplied by 60000, e.g. 30 gives 1800000. Any missing, unparsable or
     * negative value falls back to 23 hours.
     */
    private static void readInheritCacheTimeout() {
        String strTimeout = null;
        long i = DEFAULT_CACHE_TIMEOUT;
        strTimeout = ConfigManager.getPortalSetting("Scheme Cache Timeout");
        if (strTimeout != null) {
            // read in milliseconds
            try {
                i = Long.parseLong(strTimeout);
            } catch (NumberFormatException nfe) {
                i = DEFAULT_CACHE_TIMEOUT;
            }
        } else {
            strTimeout = ConfigManager.getPortalSetting(
                "Scheme Cache Timeout Minutes");
            if (strTimeout != null) {
                // read in minutes
                try {
                    i = Long.parseLong(strTimeout);
                    i *= 60 * 1000;
                } catch (NumberFormatException nfe) {
                    i = DEFAULT_CACHE_TIMEOUT;
                }
            } else {
                i = DEFAULT_CACHE_TIMEOUT;
            }
        }

        if (i < 0) {
            i = DEFAULT_CACHE_TIMEOUT;
        }
        m_lInheritCacheTimeout = i;
        if (Debug.isLoggable(1)) {
            Debug.log("ConfigManager", 1,
                      new StringBuffer().append("Scheme Cache Timeout is set to: [").
                      append(m_lInheritCacheTimeout).append("]").toString());
        }
    }

    /**
     * Value is in seconds; a missing or unparsable setting gives 1800. Negative values are kept as
     * given.
     */
    private static void readLoggedInUserSessionTimeout() {
        String strTimeout = null;
        int i = DEFAULT_LOGGED_IN_SESSION_TIMEOUT;
        strTimeout = ConfigManager.getPortalSetting("Logged In User Session Timeout");
        if (strTimeout != null) {
            // read in seconds
            try {
                i = Integer.parseInt(strTimeout);
            } catch (NumberFormatException nfe) {
                i = DEFAULT_LOGGED_IN_SESSION_TIMEOUT;
            }
        } else {
            i = DEFAULT_LOGGED_IN_SESSION_TIMEOUT;
        }

        m_LoggedInUserSessionTimeout = i;
        if (Debug.isLoggable(1)) {
            Debug.log("ConfigManager", 1,
                      new StringBuffer().append(
                          "Logged in user's app server session timeout is set to: [").
                      append(m_LoggedInUserSessionTimeout).append(
                          "] seconds").toString());
        }
    }

    /**
     * Value is in seconds; a missing or unparsable setting gives 5.
     */
    private static void readLoggedOutUsersSessionTimeout() {
        String strTimeout = null;
        int i = DEFAULT_LOGGED_OUT_SESSION_TIMEOUT;
        strTimeout = ConfigManager.getPortalSetting("Logged Out User Session Timeout");
        if (strTimeout != null) {
            // read in seconds
            try {
                i = Integer.parseInt(strTimeout);
            } catch (NumberFormatException nfe) {
                i = DEFAULT_LOGGED_OUT_SESSION_TIMEOUT;
            }
        } else {
            i = DEFAULT_LOGGED_OUT_SESSION_TIMEOUT;
        }

        m_LoggedOutUserSessionTimeout = i;
        if (Debug.isLoggable(1)) {
            Debug.log("ConfigManager", 1,
                      new StringBuffer().append(
                          "Logged out user's app server session timeout is set to: [").
                      append(m_LoggedOutUserSessionTimeout).append(
                          "] seconds").toString());
        }
    }

    public static void setLoggedOutUsersSessionTimeout(PortalSession session) {
        session.setMaxInactiveInterval(m_LoggedOutUserSessionTimeout);
    }

    public static void setLoggedInUsersSessionTimeout(PortalSession session) {
        session.setMaxInactiveInterval(m_LoggedInUserSessionTimeout);
    }

    public static Inheritance buildMyPage(PortalSession session) {
        return buildMyPage(session, null);
    }

    /**
     * The session attribute name includes the filter scheme, e.g. scheme "x" uses
     * "ConfigManager.Inheritance.x", so each scheme is cached separately per session.
     */
    public static Inheritance buildMyPage(PortalSession session,
                                          String filterScheme) {
        Inheritance result = null;
        Object o;
        String userDN = null;
        PortalConnection portalconnection = null;
        long lStartTime = 0;
        long publicSession = 0;
        long lSetAttributeTime = 0;

        String schemeAttribute = null;
        if (Debug.isLoggable(3)) {
            lStartTime = System.currentTimeMillis();
        }

        if ((filterScheme != null) && (filterScheme.length() != 0)) {
            StringBuffer buffer =
                new StringBuffer("ConfigManager.Inheritance".length() + 2 +
                                 filterScheme.length());
            buffer.append("ConfigManager.Inheritance");
            buffer.append(".");
            buffer.append(filterScheme);
            schemeAttribute = buffer.toString();
        } else {
            schemeAttribute = "ConfigManager.Inheritance";
        }

        // page builds are serialized per session
        synchronized (session) {
            if (null == session) {
                // request has no user session
                // assume public user
                userDN = getPublicUserName();
            } else {
                userDN = session.getUserDN();

                if ((userDN == null) || (userDN.length() == 0)) {
                    userDN = getPublicUserName();
                }

                result = (Inheritance) session.getAttribute(schemeAttribute);
            }

            if (result == null) { // nothing cached in the session
                // Public users share one cached scheme per filter instead of building their own,
                // and get the short logged-out session timeout.
                if (userDN.equalsIgnoreCase(getPublicUserName())) {
                    result = getPublicInheritance(filterScheme, session, schemeAttribute, userDN,
                        AuthenticationManager.getConnection(session));
                    if (Debug.isLoggable(3)) {
                        long lEndTime = System.currentTimeMillis();
                        if (lEndTime - lStartTime > 0) {
                            StringBuffer buffer = new StringBuffer(75);
                            buffer.append(
                                "Finished buildMyPage (public cached) with total time (in ms): ");
                            buffer.append(lEndTime - lStartTime);
                            Debug.log("ConfigManager", 3, buffer.toString());
                        }
                    }

                    ConfigManager.setLoggedOutUsersSessionTimeout(session);
                    return result;
                }
            } else { // result != null
                long lTimestamp = getServiceAssignmentsTimestamp();
                // A session copy older than the latest service assignment change is discarded and
                // rebuilt.
                if (result.getServicesTimestamp() < lTimestamp) {
                    session.removeAttribute(schemeAttribute);
                    result = null;
                }

                if (result != null) {
                    // flush result if beyond LDAP automatic refresh time setting
                    long lRefreshTime = ConfigManager.getIntPortalSetting(
                        "LDAP Automatic Refresh Update Time", 0);
                    // A refresh time of 0, the default when the setting is absent, keeps the
                    // session copy indefinitely.
                    if (lRefreshTime == 0) {
                        // no automatic refresh, keep the session copy
                        if (Debug.isLoggable(3)) {
                            long lEndTime = System.currentTimeMillis();
                            if (lEndTime - lStartTime > 0) {
                                StringBuffer buffer = new StringBuffer(75);
                                buffer.append(
                                    "Finished buildMyPage (session cached) with total time (in ms): ");
                                buffer.append(lEndTime - lStartTime);
                                Debug.log("ConfigManager", 3, buffer.toString());
                            }
                        }
                        return result;
                    }
                    if (lRefreshTime != 0) {
                        long lCurrTime = System.currentTimeMillis();
                        // Elapsed time is whole seconds since the last read and is compared
                        // directly with the setting, e.g. 125000 ms against a setting of 120
                        // triggers a re-read.
                        long lTimeDiffSeconds = (lCurrTime -
                                                 result.getLastReadTime()) /
                                                MILLIS_TO_SECONDS;
                        if (lTimeDiffSeconds >= lRefreshTime) {
                            if (Debug.isLoggable(1)) {
                                StringBuffer buffer = new StringBuffer(70);
                                buffer.append("Passed ");
                                buffer.append("LDAP Automatic Refresh Update Time");
                                buffer.append(" setting of ");
                                buffer.append(lRefreshTime);
                                buffer.append(" minutes.");
                                Debug.log("ConfigManager", 1, buffer.toString());
                                StringBuffer buffer2 =
                                    new StringBuffer(30 + userDN.length());
                                buffer2.append("Re-reading from LDAP for ");
                                buffer2.append(userDN);
                                Debug.log("ConfigManager", 1, buffer2.toString());
                            }
                            session.removeAttribute(schemeAttribute);
                            result = null;
                        } else { // still within valid time limit
                            if (Debug.isLoggable(3)) {
                                long lEndTime = System.currentTimeMillis();
                                if (lEndTime - lStartTime > 0) {
                                    StringBuffer buffer = new StringBuffer(75);
                                    buffer.append(
                                        "Finished buildMyPage (session cached) with total time (in ms): ");
                                    buffer.append(lEndTime - lStartTime);
                                    Debug.log("ConfigManager", 3, buffer.toString());
                                }
                            }
                            return result;
                        }
                    }
                }
            } // result null so reinitiate read

            // Reached when the session copy was discarded; a user who is now the public user goes
            // back to the shared public cache.
            if (userDN.equalsIgnoreCase(getPublicUserName())) {
                result = getPublicInheritance(filterScheme, session, schemeAttribute, userDN,
                                           AuthenticationManager.getConnection(session));
                if (Debug.isLoggable(3)) {
                    long lEndTime = System.currentTimeMillis();
                    if (lEndTime - lStartTime > 0) {
                        StringBuffer buffer = new StringBuffer(75);
                        buffer.append(
                            "Finished buildMyPage (public cached) with total time (in ms): ");
                        buffer.append(lEndTime - lStartTime);
                        Debug.log("ConfigManager", 3, buffer.toString());
                    }
                }

                return result;
            }

            // generate the page scheme
            result = generateUserPage(userDN,
                                      AuthenticationManager.getConnection(session),
                                      session, filterScheme);
            // Only the generated per-user page is stored here; the public paths store into the
            // session themselves.
            if (session != null) {
                session.setAttribute(schemeAttribute, result);
            }
        }

        if (Debug.isLoggable(3)) {
            long lEndTime = System.currentTimeMillis();
            StringBuffer buffer = new StringBuffer(75);
            buffer.append("Finished buildMyPage with total time (in ms): ");
            buffer.append(lEndTime - lStartTime);
            Debug.log("ConfigManager", 3, buffer.toString());
        }
        return result;
    }

    /**
     * Returns the shared public scheme for the filter, or the NullFilterString entry when the
     * filter is null or empty, and also stores it in the session.
     */
    private static Inheritance getPublicInheritance(String filterScheme,
        PortalSession session, String schemeAttribute, String userDN,
        PortalConnection portalconnection) {
        Inheritance result;
        if ((filterScheme != null) && (filterScheme.length() != 0)) {
            result = (Inheritance) m_hmPublicInheritCache.get(filterScheme);
        } else {
            result = (Inheritance) m_hmPublicInheritCache.get(
                "ConfigManager.Inheritance.NullFilterString");
        }
        long lTimestamp = getServiceAssignmentsTimestamp();
        // A fresh enough entry is returned without taking any lock.
        if ((result != null) && (result.getServicesTimestamp() >= lTimestamp)) {
            if (session != null) {
                session.setAttribute(schemeAttribute, result);
            }
        } else {
            synchronized (m_syncPublic) {
                if ((filterScheme != null) && (filterScheme.length() != 0)) {
                    result = (Inheritance) m_hmPublicInheritCache.get(
                        filterScheme);
                } else {
                    result = (Inheritance) m_hmPublicInheritCache.get(
                        "ConfigManager.Inheritance.NullFilterString");
                }
                // The entry is re-read under m_syncPublic so only one thread goes on to regenerate
                // it.
                if ((result == null) || (result.getServicesTimestamp() < lTimestamp)) {
                    // missing or outdated public scheme, check again under the generation lock
                    synchronized (m_hmPublicSync) {
                        if ((filterScheme != null) &&
                            (filterScheme.length() != 0)) {
                            result = (Inheritance) m_hmPublicInheritCache.get(
                                filterScheme);
                        } else {
                            result = (Inheritance) m_hmPublicInheritCache.get(
                                "ConfigManager.Inheritance.NullFilterString");
                        }
                        // Generation happens when no entry exists or the entry is out of date.
                        if ((result == null) || (result.getServicesTimestamp() < lTimestamp)) {
                            // generate the page scheme
                            result = generateUserPage(userDN,
                                                      portalconnection,
                                                      session,
                                                      filterScheme);
                            if ((filterScheme != null) &&
                                (filterScheme.length() != 0)) {
                                m_hmPublicInheritCache.put(filterScheme, result);
                            } else {
                                m_hmPublicInheritCache.put(
                                    "ConfigManager.Inheritance.NullFilterString",
                                    result);
                            }
                        }
                    }
                }
            }
            if (session != null) {
                session.setAttribute(schemeAttribute, result);
            }
        }
        return result;
    }
    
    /**
     * Generates the Inheritance object for the requested object.
     * 
     * @param name
     *                Sets the object to generate inheritance for.
     * @param conn
     *                The <code>PortalConnection</code> object to be used to perform reads on the directory or cache.
     * @param session
     *                The <code>PortalSession</code> that owns this operation.
     * @param portalScope
     *                The <code>String</code> having the portal scope to use for the inheritance.
     */
    private static Inheritance generateUserPage(String name, PortalConnection conn,
            PortalSession session, String portalScope) {
        
        Inheritance cachedInherit;
        Inheritance userInherit = new Inheritance();
        userInherit.setupPageHierarchyDOM();
        Inheritance objInherit = null;
        Inheritance objConfig = null;
        Vector configInheritVector = new Vector();
        Vector groupInheritVector = new Vector();
        String parentName = null;
        boolean continueWalk = true;
        ConfigData cfgData = null;
        boolean bReadObjectSchemes = true;
        boolean bReadGroups = true;
        boolean bReadPortalGroups = true;
        boolean bReadCommunities = true;
        StringBuffer sbEntry = null;

        
        if (Debug.isLoggable(1)) {
            sbEntry = new StringBuffer(20 + (name == null ? 0 : name.length()));
            sbEntry.append("Building Page for:");
            sbEntry.append(name);
            Debug.log("ConfigManager",
                    1, sbEntry.toString());
        }
        
        // No object name: build a default page only
        if ((name == null) || (name.length() == 0)) {
            if (Debug.isLoggable(1) == true) {
                Debug.log("ConfigManager",
                        1,
                        "No public username found");
                Debug.log("ConfigManager",
                        1,
                        "  Building a default Branding Area");
            }
            userInherit.addBrandingAreaScheme(
                    createDefaultBrandingArea(name, portalScope),
                    portalScope);
            
            // don't read schemes, groups or communities
            userInherit.addServices(getServiceAssignments());
            userInherit.setServicesTimestamp(
                    getServiceAssignmentsTimestamp());
            userInherit.setLastReadTime(System.currentTimeMillis());
            // An empty name yields a page with only the default branding area and portal services;
            // no schemes, groups, communities or overrides are read.
            userInherit.setBaseDirectoryObject(name);
            userInherit.getHierarchyXML();
            
            return userInherit;
        }
        
        // Read the inheritance of the object itself
        objInherit = new Inheritance();
        objInherit.setBaseDirectoryObject(name);
        objInherit.readAll(conn, getPCOID(), true, true, true);
        
        // check for custom schemes (for portal objects) and
        // add them to this inheritance
        try {
            objInherit.addPortalSchemes(session, conn, portalScope);
        } catch (PortalDirectoryException pde) {
            // the object's inheritance is used without its portal schemes
        }

        Vector brandingVec = objInherit.getBrandingAreaSchemes();
        
        // branding area schemes
        if (null != brandingVec)
            userInherit.addBrandingAreaSchemes(brandingVec, portalScope);
        
        // object schemes
        if (objInherit.getObjectSchemes() != null)
            userInherit.addObjectSchemes(session, objInherit.getObjectSchemes(),
                    portalScope);
        
        // default config
        if (objInherit.getDirectoryConfig() != null)
            userInherit.setDirectoryConfig(objInherit.getDirectoryConfig());
        
        // object guids
        userInherit.addObjectGUIDs(objInherit.getObjectGUIDs());
        
        // add services
        userInherit.addServices(objInherit.getServices());
        userInherit.addCommanderConfig(objInherit);
        
        // Second read of the object; its schemes, overrides and commander
        // config are applied last, on top of everything inherited.
        objConfig = new Inheritance();
        objConfig.setBaseDirectoryObject(name);
        // This second read differs from objInherit only in its last readAll flag; its schemes,
        // overrides and commander config are applied at the very end so the object's own choices
        // win over anything inherited.
        objConfig.readAll(conn, getPCOID(), true, true, false);
        // The read flags come from objInherit, not objConfig, so the object's own config decides
        // whether parents, groups, portal groups and communities are read at all.
        cfgData = objInherit.getDirectoryConfig();
        
        if (null != cfgData) {
            // Each flag defaults to 1 (read) when the setting is absent; only an explicit 0 turns
            // it off.
            bReadObjectSchemes = (cfgData.getSingleIntSetting(
                    "Read Parent Schemes",
                    Inheritance.DEFAULT_READ_PARENT_SCHEMES) != 0);
            if (!bReadObjectSchemes)
                continueWalk = false;
            bReadGroups = cfgData.getSingleIntSetting(
                    "Read Groups", Inheritance.DEFAULT_READ_GROUPS) != 0;
            bReadPortalGroups = cfgData.getSingleIntSetting(
                    "Read Portal Groups",
                    Inheritance.DEFAULT_READ_PORTAL_GROUPS) != 0;
            bReadCommunities = cfgData.getSingleIntSetting(
                    "Read Communities", Inheritance.DEFAULT_READ_COMMUNITIES)
                    != 0;
        } else {
            // With no config on the object, the parent walk always runs.
            continueWalk = true;
        }

        parentName = name;
        
        String str = null;
        // The walk climbs one parent at a time until getObjectParent returns null or empty, or a
        // container sets "Read Parent Schemes" to 0.
        while (continueWalk) {
            
            str = PortalConnection.getObjectParent(parentName);
            if ((null == str) || (str.length() == 0)) {
                continueWalk = false;
                break;
            }
            
            // parentName must advance before the cached read, or the next iteration would ask for
            // the same parent again and never end.
            parentName = str;
            cachedInherit = ConfigManager.getCachedInheritance(session, conn,
                    getPCOID(), str, portalScope);
            
            // A parent with no cached inheritance contributes nothing and leaves the flags
            // unchanged; the walk simply moves on to its parent.
            if (cachedInherit != null) {
                // Once a container has turned off parent schemes, containers above it add no
                // branding or object schemes, but their directory config and services are still
                // merged.
                if ( bReadObjectSchemes ) {
                    // branding schemes
                    brandingVec = cachedInherit.getBrandingAreaSchemes();
                    if (null != brandingVec) {
                        userInherit.addBrandingAreaSchemes(brandingVec,
                                portalScope);
                    }
                
                    // object schemes
                    if (cachedInherit.getObjectSchemes() != null) {
                        userInherit.addObjectSchemes(session, cachedInherit.getObjectSchemes(),
                                portalScope);
                    }
                    
                    // object guids
                    userInherit.addObjectGUIDs(cachedInherit.getObjectGUIDs());
                }
                
                // directory config
                if (cachedInherit.getDirectoryConfig() != null)
                    userInherit.addDirectoryConfig(cachedInherit
                            .getDirectoryConfig());
                
                // add services
                userInherit.addServices(cachedInherit.getServices());
                userInherit.addCommanderConfig(cachedInherit);
                
                // and add them to a temporary Vector that I'll use
                // later on
                configInheritVector.add(cachedInherit);
                
                cfgData = cachedInherit.getDirectoryConfig();
                if (cfgData != null) {
                    // Flags only ever go from true to false while climbing: a 0 at any level
                    // switches the feature off for the whole page, and a 1 higher up cannot switch
                    // it back on.
                    if (bReadObjectSchemes && (cfgData.getSingleIntSetting(
                            "Read Parent Schemes",
                            Inheritance.DEFAULT_READ_PARENT_SCHEMES) == 0)) {
                        bReadObjectSchemes = false;
                    }
                    if (!bReadObjectSchemes) {
                        continueWalk = false;
                    }
                    
                    if (bReadGroups && (cfgData.getSingleIntSetting(
                            "Read Groups",
                            Inheritance.DEFAULT_READ_GROUPS) == 0)) {
                        bReadGroups = false;
                    }
                    
                    if (bReadPortalGroups
                            && (cfgData.getSingleIntSetting(
                                    "Read Portal Groups",
                                    Inheritance.DEFAULT_READ_PORTAL_GROUPS) == 0)) {
                        bReadPortalGroups = false;
                    }
                    
                    if (bReadCommunities
                            && (cfgData.getSingleIntSetting(
                                    "Read Communities",
                                    Inheritance.DEFAULT_READ_COMMUNITIES) == 0)) {
                        bReadCommunities = false;
                    }
                } else {
                    // A container without config never stops the walk.
                    continueWalk = true;
                }
            }
        }
        
        int i;
        
        // Portal Groups
        if (bReadPortalGroups) {
            try {
                groupInheritVector = ConfigManager.getUserPortalGroups(name,
                        portalScope);
                
            } catch (PortalDirectoryException pde) {
                // A failed portal group read is treated as having no portal groups, so the page is
                // still built.
                groupInheritVector = new Vector();
            }
            
            Enumeration portalGroupInherEnum = groupInheritVector.elements();
            while (portalGroupInherEnum.hasMoreElements()) {
                Inheritance groupInher = (Inheritance) portalGroupInherEnum
                        .nextElement();
                
                Vector v = groupInher.getBrandingAreaSchemes();
                if (null != v)
                    userInherit.addBrandingAreaSchemes(v, portalScope);
                
                // object schemes
                if (groupInher.getObjectSchemes() != null) {
                    userInherit.addObjectSchemes(session,
                            groupInher.getObjectSchemes(), portalScope);
                }
                userInherit.addObjectGUIDs(groupInher.getObjectGUIDs());
                userInherit.addServices(groupInher.getServices());
                userInherit.addCommanderConfig(groupInher);
            }
        } else {
            if (Debug.isLoggable(3))
                Debug.log("ConfigManager",
                        3,
                        "Not reading portal groups.");
        }

        // Communities
        if (bReadCommunities) {
            try {
                Vector communities = getObjectPortalCommunities(conn, name);
                Enumeration communityList = communities.elements();
                while (communityList.hasMoreElements()) {
                    Inheritance vcommunity = (Inheritance) communityList
                            .nextElement();

                    Vector v = vcommunity.getBrandingAreaSchemes();
                    if (null != v)
                        userInherit.addBrandingAreaSchemes(v, portalScope);
                
                    // object schemes
                    if (vcommunity.getObjectSchemes() != null) {
                        userInherit.addObjectSchemes(session,
                                vcommunity.getObjectSchemes(), portalScope);
                    }
                    userInherit.addObjectGUIDs(vcommunity.getObjectGUIDs());
                    userInherit.addServices(vcommunity.getServices());
                    userInherit.addCommanderConfig(vcommunity);
                }

            } catch (PortalDirectoryException pde) {
                // communities are skipped if they can't be read
            }
            
        } else {
            if (Debug.isLoggable(3))
                Debug.log("ConfigManager",
                        3,
                        "Not reading communities.");
        }
        
        if (bReadGroups) {
            Vector memberships = null;
            try {
                memberships = 
                    conn.readMultiStringAttribute(name, "groupMembership");
            } catch (PortalDirectoryException pde) {
                memberships = null;
            }
            
            if (null == memberships) {
                // An unreadable or missing groupMembership attribute just skips directory groups.
                bReadGroups = false;
            }
            
            if (bReadGroups) {
                for (Enumeration en = memberships.elements(); en
                        .hasMoreElements();) {
                    str = (String) en.nextElement();
                    if (Debug.isLoggable(3)) {
                        sbEntry = new StringBuffer(
                                30 + str.length());
                        sbEntry.append("Reading config from group ");
                        sbEntry.append(str);
                        Debug.log(
                                "ConfigManager",
                                3,
                                sbEntry.toString());
                    }
                    cachedInherit = ConfigManager.getCachedInheritance(session, conn,
                            getPCOID(), str, portalScope);
                    
                    if (cachedInherit != null) {
                        
                        Vector v = cachedInherit.getBrandingAreaSchemes();
                        if (null != v) {
                            userInherit.addBrandingAreaSchemes(v, portalScope);
                        }
                        
                        // object schemes
                        if (cachedInherit.getObjectSchemes() != null) {
                            userInherit.addObjectSchemes(session, 
                                    cachedInherit.getObjectSchemes(), portalScope);
                        }
                        
                        userInherit.addObjectGUIDs(cachedInherit.getObjectGUIDs());
                        userInherit.addServices(cachedInherit.getServices());
                        userInherit.addCommanderConfig(cachedInherit);
                        // Directory groups join groupInheritVector after the portal groups, so
                        // their overrides are applied after portal group overrides.
                        groupInheritVector.add(cachedInherit);
                    }
                }
            }
        
        } else {
            if (Debug.isLoggable(3))
                Debug.log("ConfigManager",
                        3, "Not reading groups.");
        }

        // Load CustomInheritanceProviders if we haven't already
        if (ConfigManager.m_vCustomInheritanceProviders == null) {
            synchronized (ConfigManager.m_vCustomInheritanceProvidersSync) {
                if (ConfigManager.m_vCustomInheritanceProviders == null) {
                    Vector v = new Vector();
                    String strClasses [] = getSetting("Custom Inheritance Providers");
                    if ( null != strClasses ) {
                        Class oClass = null;
                        // A class that cannot be found, is not a CustomInheritanceProvider or
                        // cannot be instantiated is logged at level 3 and skipped, so one bad
                        // entry does not stop the others from loading.
                        for ( i = 0 ; i < strClasses.length; i++ ) {
                            oClass = null;
                            try {
                                oClass = Class.forName(strClasses[i]);
                            } catch (ClassNotFoundException e) {
                                if (Debug.isLoggable(3))
                                    Debug.log("ConfigManager",
                                            3, e);
                            }
                            
                            if (oClass != null) {
                                try {
                                    CustomInheritanceProvider obj = (CustomInheritanceProvider) oClass.newInstance();
                                    v.add(obj);
                                } catch ( java.lang.ClassCastException cce) {
                                    if (Debug.isLoggable(3))
                                        Debug.log("ConfigManager",
                                                3, cce);
                                } catch (IllegalAccessException e) {
                                    if (Debug.isLoggable(3))
                                        Debug.log("ConfigManager",
                                                3, e);
                                } catch (InstantiationException e) {
                                    if (Debug.isLoggable(3))
                                        Debug.log("ConfigManager",
                                                3, e);
                                }
                            }
                        }
                    }
                    // Assigned only after the list is fully built, so another thread never sees a
                    // partly filled Vector; an empty Vector still counts as loaded, so the setting
                    // is not read again.
                    ConfigManager.m_vCustomInheritanceProviders = v;
                }
            }
        }

        // Get custom inheritances from the CustomInheritanceProviders
        if ( ConfigManager.m_vCustomInheritanceProviders != null) {
            Vector providers = ConfigManager.m_vCustomInheritanceProviders;
            Vector v = null;
            CustomInheritanceProvider obj = null;
            for ( i = 0; i < providers.size(); i++ ) {
                obj = (CustomInheritanceProvider) providers.elementAt(i);
                // A provider may return null, which contributes nothing.
                v = obj.getCustomInheritances(name, conn, session, portalScope);
                
                if (v != null) {
                    for (Enumeration en = v.elements(); en.hasMoreElements();) {
                        Inheritance customInherit = (Inheritance) en.nextElement();
                        
                        Vector configV = customInherit.getBrandingAreaSchemes();
                        if (null != configV) {
                            userInherit.addBrandingAreaSchemes(configV, portalScope);
                        }
                        
                        // object schemes
                        if (customInherit.getObjectSchemes() != null) {
                            userInherit.addObjectSchemes(session, 
                                    customInherit.getObjectSchemes(), 
                                    portalScope);
                        }
                        
                        userInherit.addObjectGUIDs(customInherit.getObjectGUIDs());
                        userInherit.addServices(customInherit.getServices());
                        userInherit.addCommanderConfig(customInherit);
                    }

                }
            }
        }

        // Enhance the schemes with page editors
        Vector objSchemeVector = userInherit.getObjectSchemes();
        // Page edit assignments are added only when no portal scope is given.
        if (null != objSchemeVector && 0 != objSchemeVector.size()
         && null == portalScope) {
        
            // Admins, and authenticated owners of a page, get a page edit
            // assignment on the page's scheme.
            boolean bOwner = false;
            boolean bAdmin = false;
            String username = conn.getUsername();
            
            // find out whether they're an admin
            if (conn.isAuthenticated() && session != null) {
                // Admin status is checked only for an authenticated connection with a session;
                // otherwise only ownership can grant editing.
                bAdmin = AdminAPI.hasAdminAccess(session);
            }

            for (Enumeration en = objSchemeVector.elements(); en.hasMoreElements();) {
                Scheme scheme = (Scheme) en.nextElement();
                String objectID = scheme.getObjectID(); 
                bOwner = false;
                
                if (null != objectID 
                        && objectID.length() != 0) {
                    // is the scheme a community? Ignore those
                    if (!scheme.isCommunity()) {
                        // does the scheme define a page?
                        if (scheme.showPageInHierarchy()) {
                        	PageConfig pageConfig = (PageConfig)lookupPortalScheme(objectID);
                        	if (pageConfig != null){
	                            // Ownership is checked only for authenticated non-admins, since
	                            // admins already qualify.
	                            if ((!bAdmin) && (conn.isAuthenticated())) {
	                            	bOwner = pageConfig.isOwner(username);
	                            }
	                            if (bAdmin || bOwner) {
	                                Vector assignments = scheme.getGadgetAssignments();
	                                if ( null == assignments )
	                                    assignments = new Vector();
	                                // This changes the scheme held in userInherit's scheme list
	                                // directly, so the edit gadget appears on that scheme in the
	                                // built page.
	                                assignments.add(getPageEditAssignment(scheme));
	                                scheme.setGadgetAssignments(assignments);
	                            }
                            }
                    	}
                    }
                }
            }
            
        }
        
        // see whether to add back in the users custom inheritance
        boolean allowUserPages = true;
        // The portal-wide "Enable User Pages" setting overrides the directory's "Allow User
        // Pages"; both default to 1.
        boolean enableUserPages = getSingleIntSetting(
                "Enable User Pages", 
                1) != 0;
        
        if (enableUserPages) {
            cfgData = userInherit.getDirectoryConfig();
            if (null != cfgData) {
                allowUserPages =  
                        cfgData.getSingleIntSetting(
                                "Allow User Pages", 
                                Inheritance.DEFAULT_ALLOW_USER_PAGES) != 0;
            }
        } else {
            allowUserPages = false;
        }
        
        if (objConfig.getObjectSchemes() != null 
                && allowUserPages == true) {
            // Adjust the schemes whose pages were created by the user
            // and add those schemes back in
            userInherit.fixupUserAddedPages(objConfig.getObjectSchemes());
            userInherit.addObjectSchemes(session, objConfig.getObjectSchemes(),
                    portalScope);
        }
        
        // check for null Branding Area - add the default one if necessary
        if (userInherit.getBrandingAreaScheme() == null) {
            
            if (Debug.isLoggable(1)) {
                Debug.log("ConfigManager", 1,
                        "No Branding Area found in any config - Building a default Branding Area");
            }
            // This runs before the user's branding override below, so there is always a default to
            // fall back on.
            userInherit.addBrandingAreaScheme(createDefaultBrandingArea(name, portalScope), portalScope);
        }
        
        // Add the portal services; non-public users also get the
        // authenticated services.
        userInherit.addServices(getServiceAssignments());
        // name is known to be non-empty here, so this call cannot fail on a null name.
        if (!name
                .equalsIgnoreCase(ConfigManager.getPublicUserName())) {
            userInherit.addServices(getAuthenticatedServiceAssignments());
        }
        userInherit.setServicesTimestamp(getServiceAssignmentsTimestamp());
        
        // get the Private Services from the session
        HashMap map = (HashMap)session.getAttribute("PrivateServices");
        
        // if there are private services, assign copies of them to a pseudo scheme
        if (map != null && map.size() != 0) {
            Scheme managerOnlyScheme = new Scheme();
            managerOnlyScheme.setFDN(ConfigManager.getPCOFDN());
            managerOnlyScheme.setObjectID(ConfigManager.getPCOID());
            managerOnlyScheme.setPortalID(ConfigManager.getPCOID());
            managerOnlyScheme.setSchemeID(172938402L);
            managerOnlyScheme.setSchemeType(1);
            
            ConfigData managerOnlySettings = new ConfigSettings();
            managerOnlySettings.setSetting("Scheme Type", "3 Column");
            // Integer.MAX_VALUE gives this private services scheme the highest priority value
            // possible.
            managerOnlySettings.setIntSetting("Scheme Priority", Integer.MAX_VALUE);
            // ServiceName and Name both take the form objectID:schemeID, built from the PCO ID and
            // the scheme ID above.
            managerOnlySettings.setSetting("ServiceName", managerOnlyScheme.getObjectID()+":"+managerOnlyScheme.getSchemeID());
            managerOnlySettings.setSetting("Name", managerOnlyScheme.getObjectID()+":"+managerOnlyScheme.getSchemeID());
            managerOnlyScheme.setSettings(managerOnlySettings);
            
            // Apply this scheme to each private service.
            Vector services = new Vector();
            Iterator keyIter = map.keySet().iterator();
            String key = null;
            GadgetAssignment service = null;
            HashMap hmSchemesMap = new HashMap();
            while (keyIter.hasNext()) {
                key = (String) keyIter.next();
                service = (GadgetAssignment)map.get(key);
                
                if (service != null) {
                    
                    // Work on a copy so the session's assignment stays unchanged
                    GadgetAssignment copy = service.copy();
                    // hmSchemesMap is shared across the loop so every private service uses the
                    // same scheme setup.
                    m_pco.setSchemeForService(copy, managerOnlyScheme, hmSchemesMap);
                    
                    services.add(copy);
                }
            }
            userInherit.addServices(services);
        }

        
        // now for the overrides
        Vector overrides = objInherit.getSchemeOverrides();
        // Scheme overrides are applied in a fixed order: the object, then each parent container
        // from nearest to farthest, then portal groups and directory groups, then the user's own
        // overrides with the true flag, so later ones take effect over earlier ones.
        if (null != overrides) {
            userInherit.overrideObjectSchemes(overrides, false);
        }
        if (null != configInheritVector && configInheritVector.size() != 0) {
            for (Enumeration en = configInheritVector.elements(); en
                    .hasMoreElements();) {
                Inheritance current = (Inheritance) en.nextElement();
                overrides = current.getSchemeOverrides();
                if (null != overrides) {
                    userInherit.overrideObjectSchemes(overrides, false);
                }
            }
        }
        if (null != groupInheritVector && groupInheritVector.size() != 0) {
            for (Enumeration en2 = groupInheritVector.elements(); en2
                    .hasMoreElements();) {
                Inheritance current = (Inheritance) en2.nextElement();
                overrides = current.getSchemeOverrides();
                if (null != overrides) {
                    userInherit.overrideObjectSchemes(overrides, false);
                }
            }
        }
        // now for the user overrides
        overrides = objConfig.getSchemeOverrides();
        if (null != overrides) {
            userInherit.overrideObjectSchemes(overrides, true);
        }
        
        // Add Branding Area override after default Branding Area was set
        brandingVec = objConfig.getBrandingAreaSchemes();
        // The user's branding choice is applied only when "Allow Users to Select Themes" is
        // exactly 1 or no config exists; any other value keeps the inherited default.
        if ((null != brandingVec) && (brandingVec.size() != 0)) {
            
            boolean themeSelectionEnabled = true;
            
            cfgData = userInherit.getDirectoryConfig();
            if (null == cfgData)
                themeSelectionEnabled = true;
            else
                themeSelectionEnabled = (cfgData.getSingleIntSetting(
                        "Allow Users to Select Themes",
                        Inheritance.DEFAULT_ALLOW_USERS_TO_SELECT_THEMES) == 1);
            
            if (themeSelectionEnabled) {
                userInherit.setDefaultBrandingAreaScheme(objConfig
                        .getBrandingAreaScheme());
            }
                
            // Copy the Default Scheme setting of the user's Branding
            // Area scheme, if present
            cfgData = objConfig.getBrandingAreaScheme()
                    .getSettings();
            if (null != cfgData) {
                String[] schemeList = cfgData.getSetting(
                        "Default Scheme");
                if (schemeList != null) {
                    cfgData = userInherit.getBrandingAreaScheme()
                            .getSettings();
                    if (null != cfgData) {
                        cfgData.setSetting("Default Scheme",
                                schemeList);
                        // Clearing the default scheme after copying the user's "Default Scheme"
                        // setting means that setting decides the default scheme instead of an
                        // earlier cached choice.
                        userInherit
                                .setDefaultScheme(null);
                    }
                }
            }
        }
        
        // Merge the gadget's default config settings into each assignment's
        // gadget config
        Vector gadgetAssignmentVector = userInherit.getAllGadgetAssignments();
        if (null != gadgetAssignmentVector
                && gadgetAssignmentVector.size() != 0) {
            
            for (Enumeration en = gadgetAssignmentVector.elements(); en
                    .hasMoreElements();) {
                GadgetAssignment current = (GadgetAssignment) en
                        .nextElement();
                // Assumes every gadget config is a ConfigSettings and non-null; a gadget DN with
                // no known gadget leaves the assignment untouched.
                ConfigSettings newGadgetConfig = (ConfigSettings) current
                        .getGadgetConfig();
                GadgetConfig defaultConf = getGadget(current
                        .getGadgetDN());
                ConfigData defConfData = null;
                if (null != defaultConf) {
                    defConfData = defaultConf.getConfigSettings();
                    if (defConfData != null) {
                        // The defaults are copied before merging so the shared gadget definition
                        // is not changed by one page's merge.
                        newGadgetConfig.mergeConfig(
                                defConfData.copy(), false, false);
                    }
                    newGadgetConfig.setAvailableSettingsTypes(defaultConf, session);
                    current.setGadgetConfig(newGadgetConfig);
                }
            }
        }
        
        // and for the overridden gadget settings
        overrides = objInherit.getGadgetConfigOverrides();
        if (overrides != null) {
            userInherit.overrideGadgetConfig(overrides, false, session);
        }
        // and for cascading overridden gadget settings
        if (null != configInheritVector) {
            for (Enumeration e = configInheritVector.elements(); e
                    .hasMoreElements();) {
                Inheritance current = (Inheritance) e.nextElement();
                overrides = current.getGadgetConfigOverrides();
                if (overrides != null) {
                    userInherit.overrideGadgetConfig(overrides, false, session);
                }
            }
        }
        // and for groups
        if (groupInheritVector != null) {
            for (Enumeration g = groupInheritVector.elements(); g
                    .hasMoreElements();) {
                Inheritance tmp = (Inheritance) g.nextElement();
                overrides = tmp.getGadgetConfigOverrides();
                if (overrides != null)
                    userInherit.overrideGadgetConfig(overrides, false, session);
            }
        }
        
        //----------------------------------------------------------
        // Portalize the config data for each gadget assignment
        Vector gadgetAssignments = userInherit.getAllGadgetAssignments();
        
        if (gadgetAssignments != null && gadgetAssignments.size() != 0) {
            Enumeration gadgets = gadgetAssignments.elements();
            GadgetAssignment gAssignment = null;
            Setting s = null;
            ConfigData currentData = null;
            Iterator settings = null;
            while (gadgets.hasMoreElements()) {
                gAssignment = (GadgetAssignment) gadgets.nextElement();
                
                // Gadget config: mark as inherited and resolve portal macros
                currentData = gAssignment.getGadgetConfig();
                if (currentData != null && !currentData.isEmpty()) {
                    settings = currentData.getSettingsCollection().iterator();
                    while (settings.hasNext()) {
                        s = (Setting) settings.next();
                        // Only gadget config settings are marked as inherited; custom assignment
                        // settings get macro parsing only.
                        s.setFromParent(true);
                        s.parsePortalMacros(session);
                    }
                }
                
                // Portalize custom assignment config
                currentData = gAssignment.getCustomAssignmentConfig();
                if (currentData != null && !currentData.isEmpty()) {
                    settings = currentData.getSettingsCollection().iterator();
                    while (settings.hasNext()) {
                        s = (Setting) settings.next();
                        s.parsePortalMacros(session);
                    }
                }
            }
        }
        //----------------------------------------------------------
        
        // and the user's own gadget overrides last
        overrides = objConfig.getGadgetConfigOverrides();
        if (overrides != null) {
            userInherit.overrideGadgetConfig(overrides, true, session);
        }
        
        // Mark all commander settings as inherited
        HashMap commanderMap = userInherit.getCommanderHashMap();
        if (null != commanderMap && 0 != commanderMap.size()) {
            
            HashMap map2;
            CommanderConfig config;
            
            Iterator commanderIterator = commanderMap.keySet()
                    .iterator();
            String key;
            Iterator iter2;
            String key2;
            ConfigData data;
            
            while (commanderIterator.hasNext()) {
                key = (String) commanderIterator.next();
                
                map2 = (HashMap) commanderMap.get(key);
                
                if (null != map2 && 0 != map2.size()) {
                    
                    iter2 = map2.keySet().iterator();
                    
                    while (iter2.hasNext()) {
                        key2 = (String) iter2.next();
                        
                        config = (CommanderConfig) map2.get(key2);
                        if (null != config) {
                            data = config.getSettings();
                            if (null != data && !data.isEmpty()) {
                                Setting s = null;
                                for (Iterator it = data.getSettingsCollection().iterator(); it.hasNext();) {
                                    s = (Setting) it.next();
                                    s.setFromParent(true);
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // again for x-ref commands and all that other good stuff...
        userInherit.mergeCommanderConfig(objConfig);
        
        // Add last read time
        userInherit.setLastReadTime(System.currentTimeMillis());
        
        userInherit.setBaseDirectoryObject(name);
        
        // Called for its effect of building the hierarchy XML now, as in the empty-name path; the
        // returned string is not used.
        userInherit.getHierarchyXML();

        return userInherit;
    }

    public static Scheme createDefaultBrandingArea(String sLoggedInDN, String sGadgetDN)
    {
        Scheme scheme = new Scheme();
        scheme.setObjectID("1234");
        scheme.setSchemeID(204128354);

        ConfigSettings settings = new ConfigSettings();

        // scheme settings...
        settings.addSettingValue("Scheme Type", "3 Column");
        settings.setSetting("Skin Name", "default");
        if ((sGadgetDN != null) && (sGadgetDN.length() != 0))
            settings.setSetting("User Filter String", sGadgetDN);
        // The built-in public user counts the same as no login: a 3-column inherited area, and
        // below, the authenticator in the page body rather than the header.
        if ((sLoggedInDN == null) || (sLoggedInDN.length() == 0) || sLoggedInDN.equalsIgnoreCase(getPublicUserName()))
            settings.addSettingValue("Inherited Area Scheme Type", "3 Column");
        else
            settings.addSettingValue("Inherited Area Scheme Type", "Paged");
        settings.addSettingValue("Inherited Area Scheme Position", "Column 1");
        settings.addSettingIntValue("Inherited Area Priority", 1);
        settings.addSettingValue("Portal Title", m_res.getString("Novell_Portal"));

        scheme.setSettings(settings);

        // gadget assignments...
        Vector vAssignments = new Vector();

        GadgetAssignment gad  = new GadgetAssignment();
        // An empty DN marks this assignment as built in, not tied to a configured gadget.
        gad.setGadgetDN("");
        gad.setAssignmentName(m_res.getString("Authenticator"));
        gad.setColumn("Column 1");
        // Each call creates a new assignment ID, so two default schemes never share assignment
        // IDs.
        gad.setGadgetAssignmentID(getGUIDAsInt());
        gad.setGadgetInstanceClass("com.novell.vo.authentication.Authenticator");
        gad.setHasFrame(false);
        if ((sLoggedInDN == null) || (sLoggedInDN.length() == 0) || sLoggedInDN.equalsIgnoreCase(getPublicUserName()))
            gad.setLocation("Body");
        else
            gad.setLocation("Header");
        gad.setPriority("2");
        gad.setScheme(scheme);
        vAssignments.add(gad);

        scheme.setGadgetAssignments(vAssignments);

        return scheme;
    }


    public static Vector getGadgetDNList()
    {
        // With no PCO loaded, the list holds only the SDKGadget DN. getGadget still returns null
        // for it, so lookups over the list find nothing.
        if (m_pco != null) return m_pco.getGadgetDNList();

        String gadget = "SDKGadget"; // special DN used when no PCO is loaded
        Vector vGadgetDNs = new Vector();
        vGadgetDNs.add(gadget);
        return vGadgetDNs;
    }

    public static GadgetConfig getGadget(String sDN)
    {
    	if (m_pco != null) return m_pco.getGadgetConfig(sDN);
    	else return null;
    }

    public static GadgetConfig getGadgetByServiceName(String sName)
    {
       Vector eduGadgets = getGadgetDNList();
        String service;
        GadgetConfig    gadget = null;

       for (int i = 0; eduGadgets != null && i < eduGadgets.size(); i++)
        {
            gadget = getGadget((String)eduGadgets.elementAt(i));
            if (gadget != null)
            {
                service = gadget.getServiceName();
                // Service names compare ignoring case. Instance classes in lookupGadget compare
                // exactly. A null sName throws once a gadget has a service name.
                if (service != null && sName.equalsIgnoreCase(service))
                            return gadget;
            }
        }

        return null;
    }

    public static GadgetConfig lookupGadget(String sInstanceClass)
    {
        Vector eduGadgets = getGadgetDNList();
        String instanceClass;
        GadgetConfig    gadget = null;

        for (int i = 0; eduGadgets != null && i < eduGadgets.size(); i++)
        {
            gadget = getGadget((String)eduGadgets.elementAt(i));
            if (gadget != null)

            {
                instanceClass = gadget.getGadgetInstanceClass();
                if (instanceClass != null && sInstanceClass.equals(instanceClass))
                            return gadget;
            }
        }

        return null;
    }

    public static Vector getLocationList()
    {
        if (m_pco != null) return m_pco.getLocation();
        return new Vector();
    }

    public static String[] getPortalLocations(boolean bIncludeMyLocation, HttpServletRequest request)
    {
        // check for the need to resolve the location from the request.
        if (needToResolveLocationUsingRequest && (request != null))
        {
            resolveLocation(request);
            needToResolveLocationUsingRequest = false; // stops us from resolving again
        }

        // now return the appropriate list of locations.
        if (bIncludeMyLocation)
           return locationsWithMyLocation;

        return locationsWithoutMyLocation;
    }

    public static String getMyLocation(HttpServletRequest request)
    {
        // check for the need to resolve the location from the request.
        if (needToResolveLocationUsingRequest && (request != null))
        {
            resolveLocation(request);
            needToResolveLocationUsingRequest = false; // stops us from resolving again
        }

        return m_sMyLocation;
    }

    public static boolean isLocalURL(HttpServletRequest request, String url)
    {
        boolean result = false;
        if (url != null)
        {
            // ensure that my location has been retrieved
            getMyLocation(request);

            // now compare if this location matches me.
            if ((m_sMyLocation != null) && (url.compareTo(m_sMyLocation) == 0))
                result = true;
        }

        return result;
    }

    /**
     * Resolves this instance's location again without a request and rebuilds
     * the cached location lists.
     */
    public static void updateLocalPortalLocation()
    {
        // Passing null leaves the request-based override unused, even if it is pending.
        resolveLocation(null);
    }


    static void resolveLocation(HttpServletRequest request )
    {
        // check for override
        String sInstanceIP = System.getProperty("com.novell.vo.instanceIP", System.getProperty("com.novell.vo.instanceIPAddress"));

        String sProtocol = "http";

        // local variables for building the location.
        String                  location = null;
        String                  servletPath = WebappUtil.getContext() + "/servlet/portal";
        InetAddress[]           addressesToMatch = null;

        try
        {
            if (null == sInstanceIP)  // default the instance IP
            {
                // get this machine's host name 'A' record.
                addressesToMatch = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());

                // make it a list
                Vector tmpList = new Vector(Arrays.asList(addressesToMatch));

                // add localhost to the list.
                tmpList.add(InetAddress.getByName("127.0.0.1"));

                // now make into an array to pass into get matching urls.
                addressesToMatch = (InetAddress[])tmpList.toArray(new InetAddress[tmpList.size()]);
            }
            else // use the override IP.
            {
                addressesToMatch = new InetAddress[1];
                addressesToMatch[0] = InetAddress.getByName(sInstanceIP);
            }

            String sPort = System.getProperty("com.novell.vo.directHttpPort");
            String propertyPort = sPort;
            if (needToResolveLocationUsingRequest && (request != null))
            {   // use the address and port of this request.
                // A request's server name replaces both the NIC list and the override IP. This
                // happens only while an earlier pass left the location ambiguous or unmatched.
                addressesToMatch = new InetAddress[1]; // override NIC addresses with the address used for this request.
                addressesToMatch[0] = InetAddress.getByName(request.getServerName());

                // A directHttpPort property still wins over the request's port when the two
                // differ. The mismatch is only logged.
                if (sPort == null) // directPort not found
                    sPort = String.valueOf(request.getServerPort());
                else if (!sPort.equalsIgnoreCase(String.valueOf(request.getServerPort())))
                    // if it's found, check the port against the request.
                    Debug.log("ConfigManager", 1, "Ports on request and in directHttpPort don't match.  Using directHttpPort:" + propertyPort);
                // set the protocol using the protocol for this request.
                sProtocol = request.getScheme();
            }

            String possibleMatches[] = getMatchingURLs(addressesToMatch, sPort);
            if (possibleMatches.length > 1) // too many matches!!!
            {
                String allFoundList = possibleMatches[0];
                for (int i = 1; i < possibleMatches.length; i++)
                    allFoundList = allFoundList + "; " + possibleMatches[i];
                Debug.log("ConfigManager", 1, "The server("+addressesToMatch[0]+":"+sPort+") resolved to multiple locations in the location list:  " + allFoundList);
                // Setting this flag makes the next call that carries a request run resolution
                // again, using that request's host and port to narrow the choice.
                needToResolveLocationUsingRequest = true;

                // pick the first one
                myLocationFoundInList = true;
                // With several matches, the first in location-list order is used until a
                // request-based pass replaces it.
                location = possibleMatches[0];

                Debug.log("ConfigManager", 1, "Using Location: " + location);
                Debug.log("ConfigManager", 1, "To specify more clearly which location corresponds to this instance set java properties com.novell.vo.directHttpPort, and/or com.novell.vo.instanceIP.  See documentation for more information.");
            }
            else if (possibleMatches.length < 1) // no matches found!
            {
                Debug.log("ConfigManager", 1, "no matching locations were found in the location list.");
                // Without any match, this instance is kept out of the configured list.
                // setupLocationLists then appends the location built below as an extra entry.
                needToResolveLocationUsingRequest = true;
                myLocationFoundInList = false;

                // we will make up our own definition.
                if (null == sPort)
                {
                    // port still unknown, build the URL without a port.
                    if (null == propertyPort)
                        location = new URL(sProtocol, addressesToMatch[0].getHostAddress(), servletPath).toString();
                    // port is specified in the overrideProperty
                    else
                        location = new URL(sProtocol, addressesToMatch[0].getHostAddress(), Integer.valueOf(propertyPort).intValue(), servletPath).toString();
                }
                else
                    location = new URL(sProtocol, addressesToMatch[0].getHostAddress(), Integer.valueOf(sPort).intValue(), servletPath).toString();

                Debug.log("ConfigManager", 1, "Using " + location + " as the location for this server.");
                Debug.log("ConfigManager", 1, "To specify more clearly which location corresponds to this instance set java properties com.novell.vo.directHttpPort, and/or com.novell.vo.instanceIPAddress.  See documentation for more information.");
            }
            else // only one match was found.
            {
                myLocationFoundInList = true;
                location = possibleMatches[0];
            }
            // m_sMyLocation must be set before setupLocationLists, which reads it. On an
            // UnknownHostException or MalformedURLException, both it and the lists keep their
            // earlier values.
            m_sMyLocation = location;
            setupLocationLists();
        }
        catch (UnknownHostException e)
        {
            Debug.log("ConfigManager",1, e.getLocalizedMessage());
            Debug.log("ConfigManager",2, e);
        }
        catch (MalformedURLException e)
        {
            Debug.log("ConfigManager",1, e.getLocalizedMessage());
            Debug.log("ConfigManager",2, e);
        }
    }

    /**
     * helper method that sets up the two members <code>locationsWithoutMyLocation</code> and
     * <code>locationsWithMyLocation</code>, based on m_sMyLocation.
     */
    static void setupLocationLists()
    {
        Vector possibles = getLocationList();

        // now, if m_sMyLocation was found in the list, we'll want to remove it from the list for one set and add it to the list for the other.
        if (myLocationFoundInList)
        {
            int indexToRemove = possibles.indexOf(m_sMyLocation);
            if (indexToRemove >= 0)
            {
                // set the list of all locations
                locationsWithMyLocation = (String[])possibles.toArray(new String[possibles.size()]);

                // set the list of non-myLocations
                int len = possibles.size();
                // With only one location, and that one this instance's, the array keeps one slot.
                // The loop never fills it, so it stays null.
                if (len > 1) len--; // keep at least one slot
                locationsWithoutMyLocation = new String[len]; // create array of correct length

                int locWithitr = 0;
                // Copies every entry except the one at indexToRemove, keeping list order. For
                // example, [a, me, b] gives [a, b].
                for (int locWithoutitr = 0; locWithoutitr < possibles.size(); locWithoutitr++)
                    if (locWithoutitr != indexToRemove)
                        locationsWithoutMyLocation[locWithitr++] = (String)possibles.elementAt(locWithoutitr);
            }
            else
            {
                Debug.log("ConfigManager",1, "Error locating url("+m_sMyLocation+") in locations list.");
                // Clearing the flag before recursing means the second call takes the else branch.
                // The recursion is therefore only one level deep.
                myLocationFoundInList = false;
                setupLocationLists(); // use this same method to construct the list
            }
        }
        else // m_sMyLocation was not found in the list
        {
            // very simple setup
            // set the list of non-myLocation
            locationsWithoutMyLocation = (String[])possibles.toArray(new String[possibles.size()]);

            // set the list with my location
            locationsWithMyLocation = (String[])possibles.toArray(new String[possibles.size()+1]);
            locationsWithMyLocation[possibles.size()] = m_sMyLocation; // set the last element to be my location.
        }
    }

    /**
     *
     * @return array of URL Strings that match the given addresses and port.
     */
    static String[] getMatchingURLs(InetAddress[] addressesToMatch, String port)
    {
        // for each location determine if the address matches.
        // get all of the locations
        Vector locations = getLocationList();

        // convert locations into URLs and make a list...
        URL[] locationURLs = new URL[locations.size()];

        for (int i = 0; i < locationURLs.length; i++)
        {
            // A malformed entry leaves a null slot, so indexes still line up with the locations
            // Vector.
            try{ locationURLs[i] = new URL((String)locations.elementAt(i)); }
            catch (MalformedURLException e)
            {
                Debug.log("ConfigManager",1, "Malformed URL:"+locations.elementAt(i));
                Debug.log("ConfigManager",2, e);
            }
        }

        // now create a list to fill in with the matches
        Vector matches = new Vector();
        for (int addressItr = 0; addressItr < addressesToMatch.length; addressItr++)
            for (int locationURLItr = 0; locationURLItr < locationURLs.length; locationURLItr++)
                if (null != locationURLs[locationURLItr])  // ignore locations for which a URL can't be constructed.
                    try
                    {
                        // Each location host goes through a DNS lookup, once for every address
                        // being matched.
                        InetAddress[] adressesForThisURL = InetAddress.getAllByName(locationURLs[locationURLItr].getHost());
                        for (int i = 0; i < adressesForThisURL.length; i++)
                        {
                            Debug.log("ConfigManager",3, "Comparing "+
                                addressesToMatch[addressItr]+" and  "+ adressesForThisURL[i]+ " for location:"+locations.elementAt(locationURLItr));
                            if (addressesToMatch[addressItr].equals(adressesForThisURL[i]))
                            {
                                // we found a match now, if there is a port, and they ports don't match, then don't add the location to the matches.
                                if (port != null)
                                {
                                    // A non-numeric port throws NumberFormatException here. Only
                                    // UnknownHostException is caught.
                                    int matchPort = Integer.valueOf(port).intValue();
                                    Debug.log("ConfigManager",3, "comparing ports: "+port+" to "+locationURLs[locationURLItr].getPort());
                                    // URL.getPort() returns -1 when the location gives no explicit
                                    // port, so such a location never matches a given port.
                                    if (matchPort == locationURLs[locationURLItr].getPort())
                                    {
                                        Debug.log("ConfigManager",3, "Match found!");
                                        matches.add(locations.elementAt(locationURLItr));
                                    }
                                } else
                                {
                                    Debug.log("ConfigManager",3, "Port unavailable for comparison");
                                    Debug.log("ConfigManager",3, "Considered a match!");
                                    matches.add(locations.elementAt(locationURLItr));
                                }
                                // Only one match is recorded per address/location pair, however
                                // many addresses the host resolves to.
                                break;
                            }
                        }
                    } catch (UnknownHostException e) {
                        Debug.log("ConfigManager",1, "Unable to getHost for: "+locationURLs[locationURLItr]+" from location: "+locations.elementAt(locationURLItr));
                        Debug.log("ConfigManager",1, e.getLocalizedMessage());
                        Debug.log("ConfigManager",2, e);
                    }

        // convert back into a String array.
        String[] stringMatches = new String[matches.size()];
        return (String[])matches.toArray(stringMatches);
    }

    public static Object[] getObjectSetting(String sSettingKey)
    {
        if (m_pco != null)
               return m_pco.getConfigSettings().getObjectSetting(sSettingKey);
        else
            return null;
    }

    public static Object getSingleObjectSetting(String sSettingKey)
    {
        if (m_pco != null)
               return m_pco.getConfigSettings().getSingleObjectSetting(sSettingKey);
        else
            return null;
    }

    public static String[] getSetting(String sSettingKey)
    {
        if (m_pco != null)
           return m_pco.getConfigSettings().getSetting(sSettingKey);
        else
            return null;
    }

    public static String getSingleSetting(String sSettingKey)
    {
        if (m_pco != null)
            return m_pco.getConfigSettings().getSingleSetting(sSettingKey);
        else
            return null;
    }

    public static String getSingleSettingDisplayValue(String sSettingKey, PortalSession portalSession)
    {
        if (m_pco != null)
            return m_pco.getConfigSettings().getSingleSettingDisplayValue(sSettingKey, portalSession);
        else
            return null;
    }

    public static String getSettingValueDisplayValue(String sSettingKey, String sValue, PortalSession portalSession)
    {
        if (m_pco != null)
            return m_pco.getConfigSettings().getSettingValueDisplayValue(sSettingKey, sValue, portalSession);
        else
            return null;
    }

    public static int getSingleIntSetting(String sSettingKey)
    {
        if (m_pco != null)
            return m_pco.getConfigSettings().getSingleIntSetting(sSettingKey);
        else
            return 0;
    }

    public static int getSingleIntSetting(String sSettingKey, int nDefault)
    {
        if (m_pco != null)
            return m_pco.getConfigSettings().getSingleIntSetting(sSettingKey, nDefault);
        else
            return nDefault;
     }

    public static String getSingleSetting(String sSettingKey, String sDefault)
    {
        if (m_pco != null)
            return m_pco.getConfigSettings().getSingleSetting(sSettingKey, sDefault);
        else
            return sDefault;
    }

    public static Setting getSingleSettingObject(String sSettingKey)
    {
        if (m_pco != null)
            return m_pco.getConfigSettings().getSingleSettingObject(sSettingKey);
        else
            return null;
    }

    public static String getPCOID()
    {
        if (m_pco != null)
            return m_pco.getGUID();   

        return null;
    }
    
    /**
     * Gets fully-distinguished name of PCO.
     */
    public static String getPCOFDN()
    {
        if (m_pco != null)
            return m_pco.getFDN();   

        return null;
    }

    public static String getPortalDirectory()
    {
        String dir = "";

        // iterate through all available servers in round-robin fashion
        if (m_vDirectoryAddrs.size() > 0)    // good servers
        {
            // The size was checked outside the lock, so it is checked again inside, because
            // another thread may have moved servers to the bad list meanwhile.
            synchronized (m_vDirectoryAddrs)
            {
                // The index can point past the end after servers were removed. It wraps to the
                // first server.
                if (m_iCurrentDirectory >= m_vDirectoryAddrs.size()) m_iCurrentDirectory = 0;
                if (m_vDirectoryAddrs.size() > 0)
                {
                    dir = (String)m_vDirectoryAddrs.elementAt(m_iCurrentDirectory);

                    // update the index if more than 1 good server and in round-robin mode
                    if (!m_bFailoverOnly && (m_vDirectoryAddrs.size() > 1))
                        m_iCurrentDirectory++;
                }
            }
        }
        else if (m_vBadDirectoryAddrs.size() > 0)    // bad servers
        {
            // When no server is marked good, the first bad one is still returned, so callers get
            // an address rather than "".
            dir = (String)m_vBadDirectoryAddrs.elementAt(0);
        }

        return dir;
    }

    public static String getNextPortalDirectory(String sLastTried)
    {
        String sContains = null;
        String sRetVal = null;

            // if match, then mark as bad and remove from good list
        sContains = PortalConnection.containsString(m_vDirectoryAddrs, sLastTried);
        // The server that failed moves from the good list to the bad list. This changes what
        // getPortalDirectory hands out from now on.
        if (sContains != null)
        {
            m_vDirectoryAddrs.remove(sContains);
            m_vBadDirectoryAddrs.add(sContains);

            if (Debug.isLoggable(1))
                Debug.log(1, "ConfigManager", "Bad server found: [" + sLastTried + "]");
        }
        else
            sContains = PortalConnection.containsString(m_vBadDirectoryAddrs, sLastTried);

         // if we've lost any servers
        if (m_vBadDirectoryAddrs.size() > 0)
        {
                // Any server on the bad list starts the check thread if it is not running. A
                // Thread can only be started once, so a finished one is replaced by a new one.
                if (!m_thServerCheck.isAlive())
                {
                    m_thServerCheck = new ServerCheckThread(m_vDirectoryAddrs, m_vBadDirectoryAddrs);
                    m_thServerCheck.start();
                }
            }

        // the server was known, so hand out the first good one, if any
        if (sContains != null)
        {
            if (m_vDirectoryAddrs.size() > 0)
                sRetVal = (String)m_vDirectoryAddrs.elementAt(0);
        }

        return sRetVal;
    }


    public static Vector getDirectoryAddresses()
    {
        if (m_vDirectoryAddrs != null)
            return (Vector)m_vDirectoryAddrs.clone();
        else
            return null;
    }


    public static Vector getDownDirectoryAddresses()
    {
        if (m_vBadDirectoryAddrs != null)
            return (Vector)m_vBadDirectoryAddrs.clone();
        else
            return null;
    }


    public static boolean getFailoverFlag()
    {
        return m_bFailoverOnly;
    }

    public static String getGadgetClass(String sGadgetDN)
    {
        String sGadgetClass = null;
        if ((sGadgetDN == null) || (sGadgetDN.length() == 0))
            return sGadgetClass;

        GadgetConfig eduGadget = getGadget(sGadgetDN);
        if (eduGadget != null)
        {
            sGadgetClass = eduGadget.getGadgetClass();
        }

        return sGadgetClass;
    }

    public static String[] getGadgetArgs(String sGadgetDN)
    {
        String[] sGadgetArgs = null;
        if ((sGadgetDN == null) || (sGadgetDN.length() == 0))
            return sGadgetArgs;

        GadgetConfig eduGadget = getGadget(sGadgetDN);
        if (eduGadget != null)
        {
            sGadgetArgs = eduGadget.getGadgetArgs();
        }

        return sGadgetArgs;
    }

    public static String getGadgetInstanceClass(String sGadgetDN)
    {
        String sInstanceClass = null;
        if (m_pco != null)
        {
            if ((sGadgetDN == null) || (sGadgetDN.length() == 0))
                return sInstanceClass;

            GadgetConfig eduGadget = getGadget(sGadgetDN);
            if (eduGadget != null)
                sInstanceClass = eduGadget.getGadgetInstanceClass();
        }
        else if ((sGadgetDN != null) && sGadgetDN.equals("SDKGadget"))
            sInstanceClass = getPortalSetting("GADGETCODE", "HelloWorld");

        return sInstanceClass;
    }

    public static String[] getGadgetInstanceArgs(String sGadgetDN)
    {
        String[] sInstanceArgs = null;

        if ((sGadgetDN == null) || (sGadgetDN.length() == 0))
            return sInstanceArgs;

        GadgetConfig eduGadget = getGadget(sGadgetDN);
        if (eduGadget != null)
        {
            sInstanceArgs = eduGadget.getGadgetInstanceArgs();
        }

        return sInstanceArgs;
    }


    public void loginEvent(PortalSession portalSession)
    {
        // Inherited settings and the cached private services are dropped on both login and logout.
        // That way nothing from the previous identity carries over into the session.
        removeSavedInheritance(portalSession);
        portalSession.removeAttribute( "PrivateServices" );

        setLoggedInUsersSessionTimeout(portalSession);
    }


    public void preLogoutEvent(PortalSession portalSession)
    {
    }


    public void postLogoutEvent(PortalSession portalSession)
    {
        removeSavedInheritance(portalSession);
        portalSession.removeAttribute( "PrivateServices" );

        setLoggedOutUsersSessionTimeout(portalSession);
    }

  /**
   * Make sure the user information is in order.
   * @param userFDN The FDN for the user to create/fix.
   */
  public static void fixUpUser(String userFDN) throws PortalDirectoryException
  {
    // If no portal connection has been set, the user is left unchanged and no directory call is
    // made.
    if (m_portalConnection == null)
      return;

    // Make sure the AuxClass bhconfigRW is added.  This object stores
    //  all of the information that is read/write by the client.
    String auxClasses[] =
    { "bhConfigRW", "bhConfigSecretStore", "bhConfig" };
    m_portalConnection.addAuxClasses(userFDN, auxClasses);

    // Now, make sure that the user has modify rights to the attributes.
    String ldapAttributes[] =
    { "bhConfigRW", "bhConfigSecretStore", "bhConfig", "bhObjectGUID", "bhGUIDList" };
    // ldapAttributes, trustees, rights, inheritable and deref are parallel arrays. Index n of each
    // describes one grant, so all five must keep the same length and order.
    String trustees[] =
    { userFDN, userFDN, userFDN, userFDN, userFDN };
    int rights[] =
    { 6, // bhconfigRW
      6, // bhconfigSecretStore
      2, // bhConfig
      2, // bhObjectGUID
      2 // bhGUIDlist
    };
    boolean[] inheritable =
    { false, false, false, false, false };
    boolean[] deref =
    { false, false, false, false, false };

    // The user is made trustee of its own object, with the listed rights on each attribute. No
    // grant is inheritable.
    m_portalConnection.addTrustees(userFDN, trustees, ldapAttributes, rights, inheritable, deref);

    // Update the user's object guid.
    m_portalConnection.setObjectGUID(userFDN);

    // If cookies are in use, then the SecretStore needs to allow the user to update the password.
    if (getSingleIntSetting("Cookie Expire Time", 0) > 0)
    {
      String attributeName = getSingleSetting("Encrypted Password Attribute");
      // The extra grant is made only when the attribute name is configured.
      if (attributeName != null)
        m_portalConnection.addTrustee(userFDN, userFDN, attributeName, 6, false, false);
    }
  }

  /**
   * Returns one Inheritance per static or dynamic group that the user belongs to. Static groups
   * come first, then dynamic groups, each in list order. With no connection the result is an empty
   * Vector, never null.
   */
  public static Vector getUserPortalGroups(String userFDN, String userGuid) throws PortalDirectoryException
  {
    Vector groups = new Vector();

    if (m_portalConnection == null)
      return (groups);

    // Check the static groups.
    PortalGroupConfig staticGroup = null;
    Enumeration e = m_pco.getPortalGroupsList().elements();

    while (e.hasMoreElements())
    {
      staticGroup = (PortalGroupConfig) e.nextElement();
      if (staticGroup.testMembership(m_portalConnection, userFDN))
      {
        groups.add(staticGroup.getInheritance(m_portalConnection, userGuid));
      }
    }

    // Now, for each dynamic group, check to see if the user is in the group.
    DynamicGroupConfig dynamicGroup = null;
    e = m_pco.getDynamicGroupsList().elements();
    while (e.hasMoreElements())
    {
      dynamicGroup = (DynamicGroupConfig) e.nextElement();

      if (dynamicGroup.testMembership(m_portalConnection, userFDN))
      {
        groups.add(dynamicGroup.getInheritance(m_portalConnection, userGuid));
      }
    }

    return (groups);

  }

  /**
   * 
   * @param location Actual URL or URL pattern to filter the post to.  If null, then filtering is done on all local URLs.
   */
  public static void refreshPortalGroups(String[] location) throws PortalDirectoryException
  {
    if (Debug.isLoggable(3))
      Debug.log("ConfigManager", 3, "refreshPortalGroups");
    // If location is null, then update the caches for this VM, no need to look at the location strings
    boolean update = true;
    // A location list sets update to true only if at least one entry is a local URL. An empty
    // array therefore skips the local refresh but still posts the event to that empty list.
    if (location != null)
    {
      update = false;
      for (int i = 0; i < location.length; i++)
      {
        if (isLocalURL(null, location[i]))
        {
          update = true;
          break;
        }
      }
    }
    if (update)
    {
      refreshLocalPortalGroups();
    }
    // The event is posted whether or not this VM refreshed. With a location list, delivery is
    // limited to those URLs; with null, the true flag is passed and the event is posted to all.
    RefreshPortalGroupEvent refreshGroups = new RefreshPortalGroupEvent(null);
    if (location != null)
    {
      PortalEventManager.postEvent(refreshGroups, location);
    }
    else
    {
      PortalEventManager.postEvent(refreshGroups, true);
    }
  }

  /**
   * Refresh all of the portal groups and dynamic groups installed locally.
   */
  public static void refreshLocalPortalGroups() throws PortalDirectoryException
  {
    if (m_pco != null)
      m_pco.readPortalGroups(m_portalConnection); // This will refresh static groups and dynamic groups.
  }

  /**
   * @param filter The group to refresh.  i.e. cn=PortalGroup1.portal.bh.
   */
  public static void refreshPortalGroup(String filter) throws PortalDirectoryException
  {
    if (Debug.isLoggable(3))
      Debug.log("ConfigManager", 3, "refreshPortalGroup");
    // The local group is refreshed before the event is posted, so this VM is current before the
    // others are notified.
    refreshLocalPortalGroup(filter);
    RefreshPortalGroupEvent refreshGroup = new RefreshPortalGroupEvent(filter);
    PortalEventManager.postEvent(refreshGroup, true);
  }

  public static void refreshLocalPortalGroup(String filter) throws PortalDirectoryException
  {
    if (Debug.isLoggable(3))
      Debug.log("ConfigManager", 3, "refreshLocalPortalGroup");
    if (m_pco != null)
      m_pco.refreshPortalGroup(m_portalConnection, filter);
  }

  /**
   * Dynamic groups are kept in the same store as static groups, so one refresh path handles both.
   */
  public static void refreshDynamicGroup(String filter) throws PortalDirectoryException
  {
    // Call the other method, the objects are stored together.
    refreshPortalGroup(filter);
  }

  /**
   * 
   * @param location Actual URL or URL pattern to filter the post to.  If null, then filtering is done on all local URLs.
   */
  public static void refreshModules(String[] location) throws PortalDirectoryException
  {
    if (Debug.isLoggable(3))
      Debug.log("ConfigManager", 3, "refreshModules");
    // If location is null, then update the caches for this VM, no need to look at the location strings
    boolean update = true;
    // This uses the same locality test as refreshPortalGroups: refresh here only if some listed
    // location is local, then always post the module event.
    if (location != null)
    {
      update = false;
      for (int i = 0; i < location.length; i++)
      {
        if (isLocalURL(null, location[i]))
        {
          update = true;
          break;
        }
      }
    }
    if (update)
    {
      refreshLocalModules();
    }
    RefreshModuleEvent refreshModule = new RefreshModuleEvent(null);
    if (location != null)
    {
      PortalEventManager.postEvent(refreshModule, location);
    }
    else
    {
      PortalEventManager.postEvent(refreshModule, true);
    }
  }

  /**
   * Refresh the modules in the local cache.
   */
  public static void refreshLocalModules() throws PortalDirectoryException
  {
    if (m_pco != null)
      m_pco.readModules(m_portalConnection);
  }

  /**
   * 
   * @param filter The module to refresh.
   */
  public static void refreshModule(String filter) throws PortalDirectoryException
  {
    if (Debug.isLoggable(3))
      Debug.log("ConfigManager", 3, "refreshModule");
    refreshLocalModule(filter);
    RefreshModuleEvent refreshModule = new RefreshModuleEvent(filter);
    PortalEventManager.postEvent(refreshModule, true);
  }

  /**
   * 
   * @param filter The module to refresh.
   */
  public static void refreshLocalModule(String filter) throws PortalDirectoryException
  {
    if (Debug.isLoggable(3))
      Debug.log("ConfigManager", 3, "refreshLocalModule");
    if (m_pco != null)
    {
      m_pco.refreshModule(m_portalConnection, filter);
    }

  }

  /**
   * 
   * 
   * @param filter The community to refresh.  i.e. cn=Community.portal.bh.
   */
  public static void refreshPortalCommunity(String filter) throws PortalDirectoryException
  {
    long startTime = 0;
    if (Debug.isLoggable(3))
    {
      // The start time is only taken when level 3 logging is on. The elapsed time logged at the
      // end relies on that same check.
      startTime = System.currentTimeMillis();
      Debug.log("ConfigManager", 3, "refreshPortalCommunity::Start");
    }
    refreshLocalPortalCommunity(filter);
    RefreshCommunityEvent refreshCommunity = new RefreshCommunityEvent(filter);
    PortalEventManager.postEvent(refreshCommunity, true);
    if (Debug.isLoggable(3))
    {
      StringBuffer buf = new StringBuffer(50);
      buf.append("refreshPortalCommunity::End ");
      buf.append(System.currentTimeMillis() - startTime);
      buf.append("ms");
      Debug.log("ConfigManager", 3, buf.toString());
      buf.append(System.currentTimeMillis() - startTime);
    }

  }

  /**
   * 
   * @param filter The community to refresh.  i.e. cn=Community.portal.bh.
   */
  public static void refreshLocalPortalCommunity(String filter) throws PortalDirectoryException
  {
    if (Debug.isLoggable(3))
      Debug.log("ConfigManager", 3, "refreshLocalPortalCommunity");
    if (m_pco != null)
    {
      m_pco.refreshPortalCommunity(m_portalConnection, filter);
    }

  }

  /**
   * Get all of the Portal Page Schemes, Portal Theme Schemes, and nested Portal Theme Schemes in the Page Scheme
   * for a given object in the tree. This is used in determining settings for a user.
   */
  public static Vector getObjectPortalSchemes(PortalConnection pCon, String fdn) throws PortalDirectoryException
  {
    return (getObjectPortalSchemes(pCon, fdn, null, null));
  }

  /**
   * Get all of the Portal Page Schemes, Portal Theme Schemes, and nested Portal Theme Schemes in the Page Scheme
   * for a given object in the tree. This is used in determining settings for a user.
   * @param filter The user filter to match against.
   * @param affectedPSMap A hashtable that is filled with the GUIDs of the schemes affected for the filter based on the
   *        object.  Both the key and the value are the scheme's GUID.  Page sets assigned to the object are always
   *        added.  May be null.
   */
  public static Vector getObjectPortalSchemes(PortalConnection pCon, String fdn, String filter, Hashtable affectedPSMap)
      throws PortalDirectoryException
  {
    // Order of the result follows bhGUIDList order. A page set adds its matching members in place,
    // in the set's own order. GUIDs that do not resolve to a known scheme are skipped without
    // error.
    Vector retList = new Vector();
    Object o = null;
    PageConfig pConfig = null;
    ThemeConfig thConfig = null;
    PageSetConfig pSet = null;

    // Go through the objects list and find the ones the user
    //  uses and get their inheritance.

    Vector guidList = pCon.readMultiStringAttribute(fdn, "bhGUIDList");
    // Go through all of the schemes..
    for (int i = 0; guidList != null && i < guidList.size(); i++)
    {
      // look up the scheme by its GUID
      String thisGUID = (String) guidList.elementAt(i);
      o = lookupPortalScheme(thisGUID);

      // if the object is not found, just continue
      if (o == null)
        continue;

      // Look up the scheme
      if (o instanceof PageConfig) // or a page scheme
      {
        pConfig = (PageConfig) o;
        // Check to see if this scheme matches the filter
        if (doesSchemeMatchFilter(pConfig, filter))
        {
          Inheritance tempI = pConfig.getInheritance();
          retList.add(tempI);
          if (affectedPSMap != null)
            affectedPSMap.put(thisGUID, thisGUID);
        }
      }
      else
      if (o instanceof ThemeConfig) // or a theme scheme
      {
        thConfig = (ThemeConfig) o;

        if (doesSchemeMatchFilter(thConfig, filter))
        {
          Inheritance tempI = thConfig.getInheritance();
          retList.add(tempI);
          if (affectedPSMap != null)
            affectedPSMap.put(thisGUID, thisGUID);
        }
      }
      else
      if (o instanceof PageSetConfig) // or a page SET scheme
      {
        // In this case, since it is a page set, it is always "affected" by the filter.
        if (affectedPSMap != null)
          affectedPSMap.put(thisGUID, thisGUID);
        pSet = (PageSetConfig) o;
        Vector pageSetItems = pSet.getPagesAndThemes();
        if (pageSetItems != null && pageSetItems.size() != 0)
        {
          Enumeration e = pageSetItems.elements();
          while (e.hasMoreElements())
          {
            Object pSetObj = e.nextElement();
            if (pSetObj instanceof PageConfig)
            {
              pConfig = (PageConfig) pSetObj;
              // Check to see if this scheme matches the filter
              if (doesSchemeMatchFilter(pConfig, filter))
              {
                Inheritance tempI = pConfig.getInheritance();
                retList.add(tempI);
                if (affectedPSMap != null)
                  affectedPSMap.put(pConfig.getGUID(), pConfig.getGUID());
              }
            }
            else
            if (pSetObj instanceof ThemeConfig)
            {
              thConfig = (ThemeConfig) pSetObj;
              // Check to see if this scheme matches the filter
              if (doesSchemeMatchFilter(thConfig, filter))
              {
                Inheritance tempI = thConfig.getInheritance();
                retList.add(tempI);
                if (affectedPSMap != null)
                  affectedPSMap.put(thConfig.getGUID(), thConfig.getGUID());
              }
            }

          }
        }
      }
    }

    return retList;
  }

  /**
   * Builds a header service assignment for the page edit gadget. If that gadget is not configured,
   * the DN is set to an empty string instead of null.
   */
  public static GadgetAssignment getPageEditAssignment(Scheme s)
  {
    // create and populate a GadgetAssignment
    GadgetAssignment g = new GadgetAssignment();

    // need to lookup gadget FDN
    String instClass = "com.novell.vo.gadgets.pageedit.PageEdit";
    GadgetConfig gc = ConfigManager.lookupGadget(instClass);
    if (gc != null)
    {
      g.setGadgetDN(gc.getFDN());
    }
    else
    {
      g.setGadgetDN("");
    }
    g.setScheme(s);
    g.setGadgetAssignmentID(ConfigManager.getGUIDAsInt());

    g.setAssignmentName("Edit Page");
    // The service name is taken from the assignment's unique ID, so it must be set after the
    // fields that ID depends on.
    g.setServiceName(g.getUniqueID());
    g.setColumn("Column 1");
    g.setGadgetAssignmentID(getGUIDAsInt());
    g.setGadgetInstanceClass(instClass);
    g.setHasFrame(false);
    g.setLocation("Header");
    g.setPriority("0");
    g.setIsServiceAssignment(true);
    ConfigSettings cs = new ConfigSettings();
    cs.setSetting("Allow Copying In Preferences", "false");
    g.setGadgetConfig(cs);

    return g;
  }

  /**
   * A null or empty filter matches only schemes that have no user filter. A non-empty filter
   * matches only an equal filter string, ignoring case. A non-empty filter never matches a scheme
   * whose filter is null.
   */
  public static boolean doesSchemeMatchFilter(SchemeConfig s, String filter)
  {
    String schemeFilterString = s.getUserFilterString();
    if (filter == null || filter.length() == 0)
    {
      if (schemeFilterString == null || schemeFilterString.length() == 0)
      {
        return true;
      }
    }
    else
    {
      if (filter != null && filter.equalsIgnoreCase(schemeFilterString))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * @param filter The community to lookup.
   * @return Get a Community config object by the fully qualified name.  This is NOT case sensitive.
   */
  public static CommunityConfig lookupCommunity(String filter)
  {
    if (m_pco != null)
      return (m_pco.lookupPortalCommunity(filter));
    return null;
  }

  /**
   * @param guid The unique GUID of the page or theme scheme object.
   * @return Get a page or theme scheme config object by the GUID.  This is NOT case sensitive.
   */
  public static Object lookupPortalScheme(String guid)
  {
    if (m_pco != null)
      return (m_pco.lookupPortalScheme(guid));
    return null;
  }

  /**
   * @param serviceName The service name of the page scheme to find.
   * @return The page config whose scheme has the given service name, or null if none matches.
   */
  public static Object lookupPortalSchemeByServiceName(String serviceName)
  {
    // Pages without a scheme or a service name cannot match and are skipped. The comparison is
    // exact and case sensitive.
    Vector pages = m_pco.getPageList();
    if (pages == null)
    {
      return null;
    }
    else
    {
      for (int i = 0; i < pages.size(); i++)
      {
        PageConfig tempPage = (PageConfig) pages.get(i);
        Scheme s = tempPage.getScheme();
        if (s == null)
        {
          continue; // skip incomplete page schemes (ie has no services)
        }
        else
        {
          String pageServiceName = s.getServiceName();
          if (pageServiceName == null)
          {
            continue; // skip pages with no services
          }
          else
          {
            if (serviceName.compareTo(pageServiceName) == 0)
            {
              return (tempPage);
            }
          }
        }

      }
    }

    return (null);
  }

  /**
   * 
   * @param themeName The theme name to look up: PortalThemeName
   */
  public static ThemeConfig lookupPortalThemeByName(String themeName)
  {
    // A null name returns null before the theme list is read. Matching is exact and case sensitive
    // against each theme's name.
    if (themeName == null)
    {
      return (null);
    }
    else
    {
      Vector themes = m_pco.getThemeList();
      if (themes == null)
        return (null);

      for (int i = 0; i < themes.size(); i++)
      {
        ThemeConfig t = (ThemeConfig) themes.get(i);
        if (themeName.compareTo(t.getName()) == 0)
        {
          return (t);
        }
      }
    }
    return (null);
  }

  /**
   * Use this method to refresh the portal schemes, themes, and theme containers.  There is only one method to reload/
   * refresh these elements, as there is only one PCO, not one per "object" or "scheme"
   * 
   * @param location Actual URL or URL pattern to filter the post to.  If null, then filtering is done on all local URLs.
   */
  public static void refreshPortalSchemes(String[] location) throws PortalDirectoryException
  {
    if (Debug.isLoggable(3))
      Debug.log("ConfigManager", 3, "refreshPortalSchemes");
    // If location is null, then update the caches for this VM, no need to look at the location strings
    boolean update = true;
    // The same locality test decides whether the local PCO is reread. The posted event carries
    // null filter and GUID, which marks it as a full scheme refresh.
    if (location != null)
    {
      update = false;
      for (int i = 0; i < location.length; i++)
      {
        if (isLocalURL(null, location[i]))
        {
          update = true;
          break;
        }
      }
    }

    if (update)
    {
      refreshLocalPortalSchemes();
    }

    RefreshPortalSchemeEvent refreshSchemeEvent = new RefreshPortalSchemeEvent(null, null);
    if (location != null)
    {
      PortalEventManager.postEvent(refreshSchemeEvent, location);
    }
    else
    {
      PortalEventManager.postEvent(refreshSchemeEvent, true);
    }

  }

  /**
   * Refresh the schemes, containers in the local cache.
   */
  public static void refreshLocalPortalSchemes() throws PortalDirectoryException
  {
    // Reading schemes also refreshes themes and theme containers, since the PCO holds them all
    // together.
    if (m_pco != null)
      m_pco.readPortalSchemes(m_portalConnection);

    // The cached tree roots come from the schemes, so they are dropped after every reread. They
    // are cleared even when no PCO is loaded.
    m_htTreeRoots = null;
    m_htUserTreeRoots = null;
    m_htUserTreeRootsXML = null;

  }

  /**
   * Use this method to refresh the portal schemes.
   * @param filter GUID of scheme to refresh - will be refreshed if it is a page scheme or a theme scheme
   *
   * @note If trying to refresh both the theme scheme and its container, then the
   *  the container should be refreshed first and than the theme scheme can be passed here.
   */
  public static void refreshPortalScheme(String filter, String objectGUID) throws PortalDirectoryException
  {
    long startTime = 0;
    if (Debug.isLoggable(3))
    {
      startTime = System.currentTimeMillis();
      Debug.log("ConfigManager", 3, "refreshPortalScheme::Start");
    }
    // The scheme is refreshed locally, including cache eviction and group refreshes, before the
    // event is posted, so this VM is current first.
    refreshLocalPortalScheme(filter, objectGUID);
    RefreshPortalSchemeEvent refreshScheme = new RefreshPortalSchemeEvent(filter, objectGUID);
    PortalEventManager.postEvent(refreshScheme, true);
    if (Debug.isLoggable(3))
    {
      StringBuffer buf = new StringBuffer(50);
      buf.append("refreshPortalScheme::End ");
      buf.append(System.currentTimeMillis() - startTime);
      buf.append("ms");
      Debug.log("ConfigManager", 3, buf.toString());
      buf.append(System.currentTimeMillis() - startTime);
    }
  }

  /**
   * Use this method to refresh the portal schemes.
   * @param filter GUID of scheme to refresh - will be refreshed if it is a page scheme or a theme scheme.  This
   *        can also be a theme container...
   */
  public static void refreshLocalPortalScheme(String filter, String objectGUID) throws PortalDirectoryException
  {
    if (Debug.isLoggable(3))
      Debug.log("ConfigManager", 3, "refreshLocalPortalScheme");

    if (m_pco != null)
    {
      m_pco.refreshPortalScheme(m_portalConnection, filter);

      // The scan only runs when a specific object GUID was given and an inheritance cache exists.
      // Each cached map that holds an Inheritance listing that GUID is dropped, so it is rebuilt
      // on next use.
      if (objectGUID != null && m_hmInheritCache != null)
      {
        // We need to test the entry to see if the passed in object guid
        //  is used.  Since this is called after the read of schemes, just test the cache.
        // For each entry in the cache, test it looking for the guid.
        //   Keep track of the guids that use it and then remove them from the cache.
        Vector removedGUIDs = new Vector();
        Inheritance i = null;
        HashMap hmCurrent = null;
        String guid = null;
        Set guidKeys = null;
        Set t = null;
        Hashtable ht = null;
        // The scan runs under the cache lock so the key set cannot change while it is iterated.
        // Matches are only collected here, because removing entries from the map while iterating
        // its key set would make the iterator fail.
        synchronized (m_hmInheritCacheSync)
        {
          guidKeys = m_hmInheritCache.keySet();
          if (guidKeys != null)
          {

            Iterator iter = guidKeys.iterator();

            while (iter.hasNext())
            {
              guid = (String) iter.next();

              hmCurrent = (HashMap) m_hmInheritCache.get(guid);

              if (hmCurrent != null)
              {
                // Each per-GUID map is also locked while its own keys are walked. The lock order
                // is the cache lock first, then the inner map, and any other code locking both
                // must use the same order.
                synchronized (hmCurrent)
                {
                  t = hmCurrent.keySet();
                  if (t != null)
                  {

                    Iterator tIter = t.iterator();

                    while (tIter.hasNext())
                    {
                      Object temp = tIter.next();
                      i = (Inheritance) hmCurrent.get(temp);
                      if (i != null)
                      {
                        ht = i.getObjectGUIDs();
                        if (ht != null)
                        {
                          if (ht.get(objectGUID) != null)
                          {
                            removedGUIDs.add(guid);
                            // One matching Inheritance is enough to mark this cache entry, so the
                            // rest of its map is skipped.
                            break;
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }

        Enumeration e = removedGUIDs.elements();
        while (e.hasMoreElements())
        {
          String temp = (String) e.nextElement();
          // Removal happens after the scan, and the lock is taken again for each removal. Another
          // thread may add entries in between, but any entry added after the scheme was reread is
          // built from current data.
          synchronized (m_hmInheritCacheSync)
          {
            m_hmInheritCache.remove(temp);
          }
        }
        Vector directs = new Vector();
        PortalGroupConfig currentG = null;
        // Static groups whose own inheritance lists the changed object GUID are gathered first and
        // refreshed afterwards. Refreshing a group changes the group data, so doing it inside this
        // loop could disturb the enumeration.
        Enumeration gEnum = m_pco.getPortalGroupsList().elements();
        Inheritance tempI = null;
        Hashtable affectedSchemes = null;

        while (gEnum.hasMoreElements())
        {
          currentG = (PortalGroupConfig) gEnum.nextElement();
          tempI = currentG.getInheritance(m_portalConnection);

          if (tempI != null)
          {
            affectedSchemes = tempI.getObjectGUIDs();
            if (affectedSchemes != null)
            {
              if (affectedSchemes.get(objectGUID) != null)
              {
                directs.add(currentG.getFDN());
              }
            }
          }
        }
        // Update all of the static groups effected.
        Enumeration gEnum2 = directs.elements();
        while (gEnum2.hasMoreElements())
        {
          String thisFDN = (String) gEnum2.nextElement();
          // refreshPortalGroup refreshes the group locally and also posts an event to the other
          // VMs. Each affected group is therefore broadcast separately, in addition to the scheme
          // event that the caller posts.
          refreshPortalGroup(thisFDN);
        }

        DynamicGroupConfig currentD = null;
        Vector indirects = new Vector();
        // Dynamic groups go through the same two steps: collect the matching FDNs, then refresh
        // each one. refreshDynamicGroup passes the FDN to the same group refresh path.
        gEnum = m_pco.getDynamicGroupsList().elements();
        while (gEnum.hasMoreElements())
        {
          currentD = (DynamicGroupConfig) gEnum.nextElement();
          tempI = currentD.getInheritance(m_portalConnection);

          if (tempI != null)
          {
            affectedSchemes = tempI.getObjectGUIDs();
            if (affectedSchemes != null)
            {
              if (affectedSchemes.get(objectGUID) != null)
              {
                indirects.add(currentD.getFDN());
              }
            }
          }
        }

        // Update all of the dynamic groups effected.
        gEnum2 = indirects.elements();
        while (gEnum2.hasMoreElements())
        {
          String thisFDN = (String) gEnum2.nextElement();
          refreshDynamicGroup(thisFDN);
        }

      }
    }

    // Clear the cached tree roots.
    m_htTreeRoots = null;
    m_htUserTreeRoots = null;
    m_htUserTreeRootsXML = null;

  }

  /**
   * Tell the rest of the modules to refresh their Gadget (Portlets) Data.
   */
  public static void refreshPortalGadgetData(String[] location)
  {
    if (Debug.isLoggable(3))
      Debug.log("ConfigManager", 3, "refreshPortalGadgetData");
    RefreshPortalGadgetDataEvent refreshModule = new RefreshPortalGadgetDataEvent();
    if (location != null)
    {
      PortalEventManager.postEvent(refreshModule, location);
    }
    else
    {
      PortalEventManager.postEvent(refreshModule, true);
    }
  }

  public static void refreshPortalGadgets(String[] location) throws PortalDirectoryException
  {
    if (Debug.isLoggable(3))
      Debug.log("ConfigManager", 3, "refreshPortalGadgets");
    // If location is null, then update the caches for this VM, no need to look at the location strings
    boolean update = true;
    // The same locality test is used for gadgets. The local refresh reloads all gadget config, and
    // the event has a null filter.
    if (location != null)
    {
      update = false;
      for (int i = 0; i < location.length; i++)
      {
        if (isLocalURL(null, location[i]))
        {
          update = true;
          break;
        }
      }
    }
    if (update)
    {
      refreshLocalPortalGadgets();
    }
    // Tell the rest of the modules to refresh their Gadgets (Portlets).
    RefreshPortalGadgetEvent refreshGadgets = new RefreshPortalGadgetEvent(null);
    if (location != null)
    {
      PortalEventManager.postEvent(refreshGadgets, location);
    }
    else
    {
      PortalEventManager.postEvent(refreshGadgets, true);
    }
  }

  public static void refreshLocalPortalGadgets() throws PortalDirectoryException
  {
    // Refresh the gadget config (Used in all of the scheme assignments)
    if (m_pco != null)
    {
      m_pco.refreshGadgetConfig(m_portalConnection);
    }
  }

  /**
   * Use this method to refresh the portal gadgets (Portlets).
   * @param filter GUID of gadget to refresh - will be refreshed if it is a gadget (Portlet)
   */
  public static void refreshPortalGadget(String filter) throws PortalDirectoryException
  {
    if (Debug.isLoggable(3))
      Debug.log("ConfigManager", 3, "refreshPortalGadget");
    refreshLocalPortalGadget(filter);
    // Resource file maps are rebuilt after the gadget is reread, so they reflect that gadget
    // before the other VMs are told to refresh.
    ResourceFileManager.rebuildResourceFileMaps();
    RefreshPortalGadgetEvent refreshGadget = new RefreshPortalGadgetEvent(filter);
    PortalEventManager.postEvent(refreshGadget, true);
  }

  /**
   * Use this method to refresh the portal gadgets (Portlets).
   * @param filter GUID of gadget to refresh - will be refreshed if it is a gadget (Portlet)
   */
  public static void refreshLocalPortalGadget(String filter) throws PortalDirectoryException
  {
    if (Debug.isLoggable(3))
      Debug.log("ConfigManager", 3, "refreshLocalPortalGadget");
    if (m_pco != null)
    {
      m_pco.refreshGadgetConfig(m_portalConnection, filter);
    }
  }

	public static void refreshPortalSettings(String[] portalURLs)
		throws PortalDirectoryException
	{
		// Refresh settings on the local portal
		if (Debug.isLoggable(3))
			Debug.log("ConfigManager", 3, "refreshPortalSettings");
		// With a null URL list the refresh always runs locally and the event goes to every portal.
		// With a list, it runs locally only if one URL names this portal, and the event is posted
		// just to the listed portals. An empty array therefore refreshes nothing locally. Each
		// refresh method below follows the same pattern.
		boolean local = true;
		if (portalURLs != null)
		{
			local = false;
			for (int i=0; i<portalURLs.length; i++)
			{
				if (isLocalURL(null, portalURLs[i]))
				{	local = true;
					break;
				}
			}
		}
		
		if (local)
		{	refreshLocalPortalSettings();
		}
		
		// The event is posted even when the local refresh has already run, so other portals get
		// the change too.
		RefreshPortalSettingsEvent rpse = new RefreshPortalSettingsEvent();
		if (portalURLs != null)
			PortalEventManager.postEvent(rpse, portalURLs);
		else
			PortalEventManager.postEvent(rpse, true);
	}
	
	public static void refreshPortalSettings()
		throws PortalDirectoryException
	{
		refreshPortalSettings(null);
	}
	
	public static void refreshLocalPortalSettings()
		throws PortalDirectoryException
	{
		// Refresh the settings on this portal
		if (Debug.isLoggable(3))
			Debug.log("ConfigManager", 3, "refreshLocalPortalSettings");
		// When no PCO is loaded the directory reads are skipped, but the other dependent settings
		// are still reloaded.
		if (m_pco != null)
		{
		    // Parameters are read before settings and public services, which are read with the
		    // same connection, and all three come before the dependent refreshes below, which read
		    // the new values.
		    m_pco.refreshParameters(m_portalConnection);		    
			m_pco.readSettings(m_portalConnection);
			m_pco.readPublicServices(m_portalConnection);
		}
		
		refreshProperties();
		readInheritCacheTimeout();
		readLoggedInUserSessionTimeout();
		readLoggedOutUsersSessionTimeout();
		PortalLang.setupPortalLang();
		GadgetManager.refreshPortalSettingDependencies();
	    DefaultPortalRequest.init();	    
	    updateLocalPortalLocation();
		// Custom inheritance providers are reset to null so they are found again under the new
		// settings.
		m_vCustomInheritanceProviders = null;
	}	
	
	public static void refreshLoggingManager(String[] portalURLs)
	{
		if (Debug.isLoggable(3))
			Debug.log("ConfigManager", 3, "refreshLoggingManager");
		boolean local = true;
		if (portalURLs != null)
		{
			local = false;
			for (int i=0; i<portalURLs.length; i++)
			{
				if (isLocalURL(null, portalURLs[i]))
				{	local = true;
					break;
				}
			}
		}
		
		if (local)
		{	refreshLocalLoggingManager();
		}
		
		RefreshLoggingManagerEvent rlme = new RefreshLoggingManagerEvent();
		if (portalURLs != null)
			PortalEventManager.postEvent(rlme, portalURLs);
		else
			PortalEventManager.postEvent(rlme, true);	
	}

	public static void refreshLocalLoggingManager()
	{
		LoggingManager.refresh();
	}
	
	public static void refreshSnmpManager(String[] portalURLs)
	{
		if (Debug.isLoggable(3))
			Debug.log("ConfigManager", 3, "refreshSnmpManager");
		boolean local = true;
		if (portalURLs != null)
		{
			local = false;
			for (int i=0; i<portalURLs.length; i++)
			{
				if (isLocalURL(null, portalURLs[i]))
				{	local = true;
					break;
				}
			}
		}
		
		if (local)
		{	refreshLocalSnmpManager();
		}
		
		RefreshSnmpManagerEvent rsme = new RefreshSnmpManagerEvent();
		if (portalURLs != null)
			PortalEventManager.postEvent(rsme, portalURLs);
		else
			PortalEventManager.postEvent(rsme, true);
	}

	public static void refreshLocalSnmpManager()
	{
		SnmpTrapManager.refresh();
	}

	public static void refreshStatBroker(String[] portalURLs)
	{
		if (Debug.isLoggable(3))
			Debug.log("ConfigManager", 3, "refreshStatBroker");
		boolean local = true;
		if (portalURLs != null)
		{
			local = false;
			for (int i=0; i<portalURLs.length; i++)
			{
				if (isLocalURL(null, portalURLs[i]))
				{	local = true;
					break;
				}
			}
		}
		
		if (local)
		{	refreshLocalStatBroker();
		}
		
		RefreshStatBrokerEvent rsbe = new RefreshStatBrokerEvent();
		if (portalURLs != null)
			PortalEventManager.postEvent(rsbe, portalURLs);
		else
			PortalEventManager.postEvent(rsbe, true);	
	}
	
	public static void refreshLocalStatBroker()
	{
		StatBroker.refresh();
	}

	public static void refreshSyncGadgets(String[] portalURLs)
	{
		if (Debug.isLoggable(3))
			Debug.log("ConfigManager", 3, "refreshSyncGadgets");
		boolean local = true;
		if (portalURLs != null)
		{
			local = false;
			for (int i=0; i<portalURLs.length; i++)
			{
				if (isLocalURL(null, portalURLs[i]))
				{	local = true;
					break;
				}
			}
		}
		
		if (local)
		{	refreshLocalSyncGadgets();
		}
		
		RefreshSyncGadgetsEvent rsge = new RefreshSyncGadgetsEvent();
		if (portalURLs != null)
			PortalEventManager.postEvent(rsge, portalURLs);
		else
			PortalEventManager.postEvent(rsge, true);	
	}
	
	public static void refreshLocalSyncGadgets()
	{
		GadgetInstaller.SyncGadgets(m_portalConnection, m_pco, true);
	}
	
	public static void refreshSkinCache(String[] portalURLs)
	{
		if (Debug.isLoggable(3))
			Debug.log("ConfigManager", 3, "refreshSkinCache");
		boolean local = true;
		if (portalURLs != null)
		{
			local = false;
			for (int i=0; i<portalURLs.length; i++)
			{
				if (isLocalURL(null, portalURLs[i]))
				{	local = true;
					break;
				}
			}
		}
		
		if (local)
		{	refreshLocalSkinCache();
		}
		
		RefreshSkinCacheEvent rsce = new RefreshSkinCacheEvent();
		if (portalURLs != null)
			PortalEventManager.postEvent(rsce, portalURLs);
		else
			PortalEventManager.postEvent(rsce, true);
	}
	
	public static void refreshLocalSkinCache()
	{
		ResourceFileManager.rebuildResourceFileMaps();
	}
	
	public static void refreshStylesheetCache(String[] portalURLs)
	{
		if (Debug.isLoggable(3))
			Debug.log("ConfigManager", 3, "refreshStylesheetCache");
		boolean local = true;
		if (portalURLs != null)
		{
			local = false;
			for (int i=0; i<portalURLs.length; i++)
			{
				if (isLocalURL(null, portalURLs[i]))
				{	local = true;
					break;
				}
			}
		}
		
		if (local)
		{	refreshLocalStylesheetCache();
		}
		
		RefreshStylesheetCacheEvent rssce = new RefreshStylesheetCacheEvent();
		if (portalURLs != null)
			PortalEventManager.postEvent(rssce, portalURLs);
		else
			PortalEventManager.postEvent(rssce, true);
	}

	public static void refreshLocalStylesheetCache()
	{
		GadgetManager.getRenderer().clearStylesheetCache();
	}

	public static void refreshInheritCache(String[] portalURLs)
	{
		if (Debug.isLoggable(3))
			Debug.log("ConfigManager", 3, "refreshInheritCache");
		boolean local = true;
		if (portalURLs != null)
		{
			local = false;
			for (int i=0; i<portalURLs.length; i++)
			{
				if (isLocalURL(null, portalURLs[i]))
				{	local = true;
					break;
				}
			}
		}
		
		if (local)
		{	clearInheritCache();
		}
		
		RefreshInheritCacheEvent rice = new RefreshInheritCacheEvent();
		if (portalURLs != null)
			PortalEventManager.postEvent(rice, portalURLs);
		else
			PortalEventManager.postEvent(rice, true);	
	}

	public static void clearInheritCache()
	{
		// The per-user cache is guarded by its own lock, while the public cache has a separate
		// one. It can be null before it is first set up, but the public cache always exists and is
		// always cleared here.
		if (m_hmInheritCache != null)
		{
			synchronized(m_hmInheritCacheSync)
			{
				m_hmInheritCache.clear();
			}	
		}
		synchronized(m_hmPublicSync)
		{
		    m_hmPublicInheritCache.clear();
		}
	}

	public static void clearInheritCache(String objDN)
	{
		// Cache keys are lower-cased DNs, so a lookup ignores the case of the DN. A null objDN
		// throws NullPointerException.
		String key = objDN.toLowerCase();
		if (m_hmInheritCache != null)
		{
			// This get is not made under m_hmInheritCacheSync. Only the entry for this DN is
			// emptied, by locking on that inner map, and the map stays in the outer cache.
			HashMap hmInheritanceObjects = (HashMap)m_hmInheritCache.get(key);       
		    if (hmInheritanceObjects != null)
		    {
		    	synchronized(hmInheritanceObjects)
		    	{
		    		hmInheritanceObjects.clear();
		    	}
		    }		 
		}
	}

	public static int getGUIDAsInt()
	{
		GUID guid = new GUID();
		String sGuid = guid.toString();
		// The GUID is folded to an int through String.hashCode, so two different GUIDs can give
		// the same value.
		return sGuid.hashCode();
	}
	
	/**
	 * Removes the saved inheritance information in the session in order to 
	 * force the inheritance to be reloaded from LDAP.
	 * 
	 * @param session a PortalSession object representing the user's session
	 */
	public static void removeSavedInheritance(PortalSession session)
	{
		if (Debug.isLoggable(1))
			Debug.log("ConfigManager", 1, "Removing saved config from the session to force rereading from LDAP.");
		// Remove all items from the session that begin with ConfigManager.Inheritance
		Vector attrs = new Vector();
		
		boolean busy = true;
		String attrName = null;
		// Reading the attribute names can throw ConcurrentModificationException while another
		// request changes the session, so the scan restarts from the beginning until it completes
		// without one. The Vector is not cleared on a retry, so a name can be collected twice, and
		// removing it a second time does nothing.
		while (busy)
		{	
		    busy = false;
		    try
		    {
				Enumeration enAttr = session.getAttributeNames();
				while (enAttr.hasMoreElements())
				{	attrName = (String)enAttr.nextElement();
					if (attrName.startsWith("ConfigManager.Inheritance"))
					{	attrs.add(attrName);
					}
				}
			}
			catch (ConcurrentModificationException cme)
			{	busy = true;
			}
		}
		
		// Names are removed only after the full scan, so the session is never changed while its
		// own enumeration is open.
		Enumeration enAttr = attrs.elements();
		while (enAttr.hasMoreElements())
		{	
			attrName = (String)enAttr.nextElement();
			session.removeAttribute(attrName);
		}
		
		// Cached admin-access results are cleared along with the inheritance so both are rebuilt
		// from the directory together.
		AdminAPI.clearCachedHasAdminAccess(session);
	}

	public static void createNewUser(String dn, Vector vAttributes)
		throws PortalDirectoryException
	{
		m_portalConnection.createObject(dn, PortalConnection.getUserClass(), vAttributes);
	}
	
	/**
	 * Returns true if the System.DirectorySSL setting is enabled, and 
	 * false otherwise.
	 * @return true if the System.DirectorySSL setting is enabled
	 */
	public static boolean useDirectorySSL()
	{
	    boolean bReturn = false;
	    // An unset System.DirectorySSL property defaults to "false", so SSL is off unless the
	    // value is "true" in any case.
	    String sValue = getProperty("System.DirectorySSL", "false");
	    if (sValue.equalsIgnoreCase("true"))
	        bReturn = true;
	    return bReturn;
	}
	
	/**
	 * Returns true if the directory server with the given hostname and port
	 * is configured to use SSL connections, and false otherwise.
	 */
	public static boolean useDirectorySSL(String server_host_port_key)
	{
	    boolean bReturn = false;
	    // The keys are server host/port strings, and any value other than "true" (ignoring case),
	    // including a missing entry, means no SSL.
	    String sReturn = (String)m_hmDirectorySSL.get(server_host_port_key);
	    if (sReturn != null)
	    {
		    if (sReturn.equalsIgnoreCase("true"))
		        bReturn = true;    
	    }
	    
	    return bReturn;
	}
	
	/**
	 * Returns a Vector of ServiceAssignmentObjects which specify the services which
	 * are available to public anonymous users.
	 * <p>
	 * NOTE: You should always call getServiceAssignmentsTimestamp when
	 * getServiceAssignments is called so that users can be notified of any
	 * changes to their cached list of available services.
	 * </p>
	 * @return A Vector which is always non-null.
	 */
	public static Vector getServiceAssignments()
	{
		if (m_pco != null)
			return m_pco.getServiceAssignments();
		else
			return new Vector();
	}
	
	/**
	 * Returns a Vector of ServiceAssignmentObjects which specify the services which
	 * are available to authenticated users.
	 * 
	 * @return A Vector which is always non-null.
	 */
	public static Vector getAuthenticatedServiceAssignments()
	{
		if (m_pco != null)
			return m_pco.getAuthenticatedServiceAssignments();
		else
			return new Vector();
	}

	/**
	 * Returns the timestamp associated with the service assignments.
	 * <p>
	 * NOTE: You should always call getServiceAssignmentsTimestamp when
	 * getServiceAssignments is called so that users can be notified of any
	 * changes to their cached list of available services.
	 * </p>
	 * @return A timestamp, or 0 if no settings are loaded.
	 */
	public static long getServiceAssignmentsTimestamp()
	{
		if (m_pco != null)
			return m_pco.getServiceAssignmentsTimestamp();
		else
			return 0;
	}
	
	/**
	 * Returns the DN of the user account to use when the user has not logged
	 * in yet.  Returns an empty string if no settings are loaded.
	 *
	 * @return DN of the public user, or empty string if none.
	 */
	public static String getPublicUserName()
	{
		String sReturn = "";
		if (m_pco != null)
			sReturn = m_pco.getPublicUserName();
		return sReturn;
	}
	
	/**
	 * Returns the password to use with the account returned by 
	 * getPublicUserName.
	 *
	 * @return User password, or empty string if no settings are loaded.
	 */
	public static String getPublicUserPassword()
	{
		String sReturn = "";
		if (m_pco != null)
			sReturn = m_pco.getPublicUserPassword();
		return sReturn;
	}

	/**
	 * Returns the portal containers.
	 *
	 * @return A Vector of the portal containers, or null if no settings are loaded
	 */
	public static Vector getPortalContainers()
	{
		if (m_pco != null)
			return m_pco.getPortalContainers();
		else
			return null;
	}
	
	/**
	 * Returns a String array containing the LDAP attributes that can be used
	 * to identify a user for logging into the portal.
	 * @return an array of String containing the login attribute names
	 */
	public static String[] getLoginAttributes()
	{
		// Unlike the other getters, this has no null check, so it throws NullPointerException if
		// no PCO is loaded.
		return m_pco.getLoginAttributes();		
	}
	
	/**
	 * Returns the Java Locale for the system, built from the portal language
	 * and country settings.
	 * @return a Locale object representing the System default
	 */
	public static Locale getSystemLocale()
	{
	    String sLanguage = getPortalSetting("Portal Language", "en");
	    String sCountry = getPortalSetting("Portal Country", "");
	    
	    // A new Locale is built only when the language or country setting differs from the cached
	    // one, so repeated calls reuse the same object. With the defaults "en" and "" the result
	    // is the plain English locale.
	    if (!sLanguage.equals(m_locPortal.getLanguage()) ||
	        !sCountry.equals(m_locPortal.getCountry()))
	    {
	        // Locale has changed, so update it
	        m_locPortal = new Locale(sLanguage, sCountry);
	    }
	    
	    return m_locPortal;
	}

	/**
	 * Returns the System resource bundle.
	 * @return the System resource bundle
	 */
	public static ResourceBundle getResourceBundle()
	{
		return m_res;
	}
	
	/**
	 * Returns the resource bundle to use for this user, based on the first
	 * locale stored in the user's session.
	 * @param session the user's portal session object
	 * @return The resource bundle specific to the user being logged in
	 */
	public static ResourceBundle getUserResourceBundle(PortalSession session)
	{
	    ResourceBundle res = null;	    
	    Locale[] locales = (Locale[])session.getAttribute("PORTAL_LOCALES");
	    if (locales != null && locales.length > 0)
	    {
	        res = (ResourceBundle)m_hmUserResourceBundle.get(locales[0]);
	        // This is double-checked: the unsynchronized get skips the lock when the bundle is
	        // cached, and the second get under the lock stops two threads from both loading the
	        // same locale. Reads outside the lock use a plain HashMap while another thread may be
	        // writing to it.
	        if (res == null)
	        {
	            synchronized(m_hmUserResourceBundle)
	            {
		            res = (ResourceBundle)m_hmUserResourceBundle.get(locales[0]);
			        if (res == null)
			        {
					    res = ResourceBundle.getBundle("com.novell.vo.configManager.ConfigManagerRes", locales[0]);
					    if (res != null)
					        m_hmUserResourceBundle.put(locales[0], res);
					}					
	            }					        
	        }
	    }
	    
	    // This falls back to the system bundle when the session has no PORTAL_LOCALES or the array
	    // is empty, so the result is never null while m_res is set.
	    if (res == null)
		{
		    // Something is askew, return the system-level resource bundle
		    res = m_res;
		}	    

	    return res;
	}
	
	/**
	 * Returns a Vector containing the inheritance objects of the page and
	 * theme configurations of the communities the object has accepted or
	 * been assigned to.
	 */	
	public static Vector getObjectPortalCommunities(PortalConnection connection, String objDN)
		throws PortalDirectoryException
	{
	    Vector vReturn = new Vector();
	    // Both accepted and assigned communities add to the result, so a community on both lists
	    // adds its inheritance twice. Either list may be missing, which is shown by null.
	    Vector vGuids = getCommunitiesInheritances(connection, objDN, "bhCmAcceptList");
		if (vGuids != null)
			vReturn.addAll(vGuids);
	    vGuids = getCommunitiesInheritances(connection, objDN, "bhCmAssignList");
		if (vGuids != null)
			vReturn.addAll(vGuids);

	    return vReturn;
	}
	
	private static Vector getCommunitiesInheritances(PortalConnection connection, 
													 String objDN, 
													 String sAttributeName)
	    throws PortalDirectoryException
	{
	    Vector vReturn = connection.readMultiStringAttribute(objDN, sAttributeName);

			CommunityConfig config = null;
			String communityGuid	  = null;
			String configGuid     = null;
			ThemeConfig themeConfig = null;
			PageConfig pageConfig = null;
			Vector guidList = null;
			Vector inheritance = new Vector();
			// Only the PageConfig and ThemeConfig schemes of each community are collected. Unknown
			// community GUIDs, and schemes of other types, are skipped.
			for (int i=0; vReturn != null && i<vReturn.size(); i++)
			{
				communityGuid = (String)vReturn.elementAt(i);
				config = m_pco.lookupPortalCommunity(communityGuid);
				if (config != null)
				{
					guidList = config.getGUIDList();
					if (guidList != null)
					{
						for (int j=0; j<guidList.size(); j++)
						{
							configGuid = (String)guidList.elementAt(j);
								Object obj  = m_pco.lookupPortalScheme(configGuid);
							if (obj instanceof PageConfig)
							{
							    pageConfig = (PageConfig)obj;
							    inheritance.add(pageConfig.getInheritance());
							}
							else if (obj instanceof ThemeConfig)
							{
							    themeConfig = (ThemeConfig)obj;
							    inheritance.add(themeConfig.getInheritance());
							}
						}
					}
				}
			}
		    return inheritance;	
		}

		public static Hashtable getCommunityMemberships(PortalSession session)
			throws PortalDirectoryException
		{
			Hashtable htResults = new Hashtable();

			PortalConnection connection = AuthenticationManager.getConnection(session);

			Vector bhCmInviteList = connection.readMultiStringAttribute(connection.getUsername(), "bhCmInviteList");
			if (bhCmInviteList != null)
			{
				addMemberships(bhCmInviteList, htResults, CM_MEMBER_TYPE_INVITATION);
			}

			Vector bhCmApprovedList = connection.readMultiStringAttribute(connection.getUsername(), "bhCmApprovedList");
			if (bhCmApprovedList != null)
			{
				addMemberships(bhCmApprovedList, htResults, CM_MEMBER_TYPE_APPROVED);
			}

			Vector bhCmDeniedList = connection.readMultiStringAttribute(connection.getUsername(), "bhCmDeniedList");
			if (bhCmDeniedList != null)
			{
				addMemberships(bhCmDeniedList, htResults, CM_MEMBER_TYPE_DENIED);
			}

			Vector bhCmAcceptList = connection.readMultiStringAttribute(connection.getUsername(), "bhCmAcceptList");
			if (bhCmAcceptList != null)
			{
				addMemberships(bhCmAcceptList, htResults, CM_MEMBER_TYPE_ACCEPTED);
			}

			Vector bhCmAssignList = connection.readMultiStringAttribute(connection.getUsername(), "bhCmAssignList");
			if (bhCmAssignList != null)
			{
				addMemberships(bhCmAssignList, htResults, CM_MEMBER_TYPE_ASSIGNED);
			}

			// Owned communities are worked out from the community list rather than read from a
			// user attribute.
			Vector bhCmOwnedList = getCommunitiesOwned(session);
			if (bhCmOwnedList != null)
			{
				addMemberships(bhCmOwnedList, htResults, CM_MEMBER_TYPE_OWNER);
			}

			// Look through all of the DynamicGroups that the user belongs to based on the
			// LDAP criteria
			DynamicGroupConfig dgConfig = null;
			// Dynamic group membership is tested with the admin connection, and every group that
			// matches adds its communities with the ASSIGNED flag.
			Vector vDynamicGroups = m_pco.getDynamicGroupsList();
			for (int idx=0; idx<vDynamicGroups.size(); idx++)
			{
				dgConfig = (DynamicGroupConfig)vDynamicGroups.elementAt(idx);
				if (dgConfig.testMembership(m_portalConnection, connection.getUsername()))
				{
					// We have a match, so add this DynamicGroup to the assigned
					// communities of the user
					bhCmAssignList = dgConfig.getCmAssignList();
					if (bhCmAssignList != null)
					{
						addMemberships(bhCmAssignList, htResults, CM_MEMBER_TYPE_ASSIGNED);
					}
				}
			}

			return htResults;
		}

		private static void addMemberships(Vector v, Hashtable htResults, int type)
		{
			String communityGuid = null;
			Integer integerType = null;
			Integer integerAccumulatedType = null;
			for (int i=0; i<v.size(); i++)
			{
				communityGuid = (String)v.elementAt(i);
				// Several lists can name the same community, so flags are ORed into one value per
				// GUID. Example: a community in both bhCmAcceptList (0x2) and bhCmAssignList (0x4)
				// ends up as 0x6, and adding the same list twice leaves the value unchanged.
				integerAccumulatedType = (Integer)htResults.get(communityGuid);
				if (integerAccumulatedType == null)
				{
					integerType = new Integer(type);
					htResults.put(communityGuid, integerType);
				}
				else
				{
					integerType = new Integer(type | integerAccumulatedType.intValue());
					htResults.put(communityGuid, integerType);
				}
			}
		}
	    
		public static Vector getCommunitiesOwned(PortalSession session)
		{
			Vector vReturn = new Vector();

			CommunityConfig cConfig = null;
			PortalConnection connection = AuthenticationManager.getConnection(session);
			// Unauthenticated users own no communities and get back an empty Vector.
			if (connection.isAuthenticated())
			{
				Vector communities = m_pco.getCommunityList();
				for (int i=0; i<communities.size(); i++)
				{
					cConfig = (CommunityConfig)communities.elementAt(i);
					if (cConfig.isOwner(connection.getUsername()))
					{
						vReturn.add(cConfig.getGUID());
					}
				}
			}

			return vReturn;
		}

		public 	static Vector 	getCommunityGUIDList()
		{
			Vector communityGUIDList = m_pco.getCommunityGUIDList();
			Vector communityGUIDListFiltered = new Vector();
			CommunityConfig communityConfig = null;
			for (int i=0; i<communityGUIDList.size(); i++)
			{
				String guid = (String)communityGUIDList.elementAt(i);
				communityConfig = m_pco.lookupPortalCommunity(guid);
				if (communityConfig != null)
				{
					// Communities of type 3 are left out
					if (communityConfig.getType() != CommunityConfig.CM_TYPE_PRIVATE)
					{
						communityGUIDListFiltered.add(guid);
					}
				}
			}

			return communityGUIDListFiltered;
		}

		public 	static Vector	getCommunityGUIDList(String category)
		{
			Vector vReturn = new Vector();
			CommunityConfig cconfig = null;
			Vector vAllCommunities = m_pco.getCommunityList();
			Vector vCategories = null;
			
			// "*" matches all categories, "-" matches with an empty category list
			if (!category.equals("*"))
			{
				vCategories = new Vector();
				if (!category.equals("-"))
				{
					vCategories.add(category);
				}
			}
			
			if (vAllCommunities != null)
			{
				for (int i=0; i<vAllCommunities.size(); i++)
				{
					cconfig = (CommunityConfig)vAllCommunities.elementAt(i);
					if (cconfig.isCategoryMatch(vCategories))
					{
						if (cconfig.getType() != CommunityConfig.CM_TYPE_PRIVATE)
						{
							vReturn.add(cconfig.getGUID());
						}
					}
				}
			}
			
			return vReturn;
		}

 	/**
 	* Get a list of communities that match the category name.
 	* @param category The category name to look for. A value of "*" indicates
 	* to return all communities. A value of "-" indicates to return the
 	* communities that don't belong to any category.
 	* @return Vector containing CommunityConfig items for the community
 	* objects that match the category name. This vector may be empty, but
 	* won't be null.
 	*/
 	public static Vector getCommunityList(String category)
 	{
 		// The returned vector is always new and never null, even when the PCO holds no
 		// communities.
 		Vector ret = new Vector();

 		Vector communityList = m_pco.getCommunityList();

 		Vector categories = null;
 		// A category of "*" leaves categories null, which matches every community. A category of
 		// "-" gives an empty vector, which matches only communities with no category. Any other
 		// value gives a vector holding just that category. A null category throws a
 		// NullPointerException.
 		if (!category.equals("*"))
 		{
 			categories = new Vector();

 			if (!category.equals("-"))
			{
 				categories.add(category);
			}
		}

 			
 		CommunityConfig config = null;
 		if (communityList != null)
 		{		
 			for(int i = 0; i < communityList.size(); i++)
 			{
 				config = (CommunityConfig)communityList.elementAt(i);
 				if (config.isCategoryMatch(categories))
 				{
 					ret.add(config);
				}
			}
		}
 		return ret;
	}
 		 	
 	/**
	* Get community with the given GUID.
	* @param guid GUID of community
	* @return CmConfigManager class for the community.
	*/
	public static CmConfigManager getCommunity(String guid)
	{
		CmConfigManager cmConfigManager = null;
		CommunityConfig cc = m_pco.lookupPortalCommunity(guid);
		if (cc != null)
		{
			cmConfigManager = new CmConfigManager(m_portalConnection, cc);
		}
		return cmConfigManager;
	}
 	
	/**
 	* Create a community and add user as an owner.
 	* @param ps Current user session.
 	* @param config CommunityConfig that describes community.
 	* @exception PortalDirectoryException if the request fails
	*/
	public static void createCommunity(PortalSession ps, CommunityConfig config)
	throws PortalDirectoryException
	{
		PortalConnection conn = AuthenticationManager.getConnection(ps);
		// An unauthenticated session returns silently without creating anything and without
		// throwing.
		if (!conn.isAuthenticated())
		{
			return;
		}
		// A portal-wide "Community Creation" value of 0 blocks creation for everyone, and 0 is
		// also the default when the setting is unset. The per-user directory setting below is
		// checked only after this one passes.
		int iCommunityType = getSingleIntSetting("Community Creation", 0);

		// check old community creation flag
		if (iCommunityType == 0)
		{
			ResourceBundle res = getUserResourceBundle(ps);
			String s = res.getString("Create_Comm_Disabled");
			throw new PortalDirectoryException(s, -6001);
		}
		// check user's portal settings
		Inheritance in = ConfigManager.buildMyPage(ps);
		if (in != null)
		{
			// Creation is allowed by default when the user has no directory config or the setting
			// is missing. Only an explicit 0 blocks it.
			int userCreate = 1;
			ConfigData cd = in.getDirectoryConfig();
			if (cd != null)
			{
				userCreate = cd.getSingleIntSetting("Allow Users to Create Communities", Inheritance.DEFAULT_ALLOW_USERS_TO_CREATE_COMMUNITIES);
			}
			if (userCreate == 0)
			{
				ResourceBundle res = getUserResourceBundle(ps);
				String s = res.getString("Create_Comm_Disabled");
				throw new PortalDirectoryException(s, -6001);
			}
		}
		
		Vector ownerList = new Vector();
		ownerList.add(conn.getUsername());
		// The caller's config is changed in place, so its owner list becomes only the current
		// user.
		config.setOwnerList(ownerList);
		// The object is written with the portal's own connection, not the user's, so the user does
		// not need create rights on the container.
		createCommunity(m_portalConnection, config);

		// join community if created
		CmConfigManager cm = ConfigManager.getCommunity(config.getGUID());
		if (cm != null)
		{
			cm.join(ps);
		}
		else if (Debug.isLoggable(3))
		{
			Debug.log("ConfigManager", 3, "Community not found after being created.");
		}

	}

	/**
 	* Create a community. This does not add the user to the community.
 	* @param conn Connection to the directory with permission to create object.
 	* @param config Configuration info for the community.
 	* @exception PortalDirectoryException if the request fails
	*/
	public static void createCommunity(PortalConnection conn, CommunityConfig config)
	throws PortalDirectoryException
	{
		Debug.log("ConfigManager", 3, "createCommunity");
		String cmContainer = m_pco.getCommunityContainer();
		Debug.log("ConfigManager", 3, "community container: " + cmContainer);
		// Creation fails with the same "disabled" error, code -6001, when no community container
		// is configured.
		if (cmContainer == null || cmContainer.length() == 0)
		{
			Debug.log("ConfigManager", 3, "community container object is null");
			throw new PortalDirectoryException(m_res.getString("Create_Comm_Disabled"), -6001);
		}
		String cmName = config.getName();
		// Every community DN name is prefixed with "Team". getUniqueDN then produces a name that
		// does not collide with an existing object in the container.
		cmName = "Team" + cmName;
		String uniqueName = conn.getUniqueDN(cmName, cmContainer);
		Debug.log("ConfigManager", 3, "new community dn: " + uniqueName);
		config.createObject(conn, uniqueName, getPCOFDN());
		config.writeConfigSettings(conn);

		// Refresh the cache
		ConfigManager.refreshPortalCommunity(uniqueName);
	}
		

	/**
 	* Remove a community. This method checks to see if the user has
 	* permission to delete the community.
 	* @param ps Current user session.
 	* @param guid GUID of community.
 	* @exception PortalDirectoryException if the request fails
	*/
	public static void removeCommunity(PortalSession ps, String guid)
	throws PortalDirectoryException
	{
		// make sure user is community owner before deleting
		PortalConnection conn = AuthenticationManager.getConnection(ps);
		// An unauthenticated user gets a silent return, and a GUID that is not in the cache is
		// also ignored without an error.
		if (!conn.isAuthenticated())
		{
			return;
		}
		CommunityConfig config = m_pco.lookupPortalCommunity(guid);
		if (config != null)
		{
			// Only a listed owner may delete, and the check uses the cached config. The actual
			// deletion then runs with the portal connection.
			if (!config.isOwner(conn.getUsername()))
			{
				ResourceBundle res = getUserResourceBundle(ps);
				String s = res.getString("Not_Community_Owner");
				throw new PortalDirectoryException(s, -6007);
			}	
			ConfigManager.removeCommunity(m_portalConnection, guid);
		}
	}
		
	/**
 	* Remove a community.  This method does not check the permissions of the
 	* user.	
 	* @param conn Administration connection.
 	* @param guid GUID of community.
 	* @exception PortalDirectoryException if the request fails
	*/
	public static void removeCommunity(PortalConnection conn, String guid)
	throws PortalDirectoryException
	{
		CommunityConfig cc = null;
		if (Debug.isLoggable(3))
		{
			Debug.log("ConfigManager", 3, "removeCommunity");
		}

		cc = m_pco.lookupPortalCommunity(guid);
		if (cc != null)
		{
			// check if community files should be deleted
			int deleteSetting = getIntPortalSetting("Community File Delete", 1);
			if (deleteSetting == 1)
			{
				// delete community files directory
				NPSFile.deleteAllCmFiles(cc.getConfigSettings(), guid);
			}
			
			// remove page overlays, themes, and page sets from this community
			Vector pages = cc.getPageList();
			PageConfig pageCfg = null;
			for (int i = 0; i < pages.size(); i++)
			{
				pageCfg = (PageConfig)pages.elementAt(i);
				m_pco.removePortalScheme(conn, pageCfg.getGUID());
				// Each removed scheme is refreshed by FDN and GUID so the cached PCO stops listing
				// it.
				refreshPortalScheme(pageCfg.getFDN(), pageCfg.getGUID());
			}
						
			Vector themes = cc.getThemeList();
			ThemeConfig themeCfg = null;
			for (int i = 0; i < themes.size(); i++)
			{
				themeCfg = (ThemeConfig)themes.elementAt(i);
				m_pco.removePortalScheme(conn, themeCfg.getGUID());
				refreshPortalScheme(themeCfg.getFDN(), themeCfg.getGUID());
			}
						
			Vector pageSets = cc.getPageSetList();
			PageSetConfig pageSetCfg = null;
			for (int i = 0; i < pageSets.size(); i++)
			{
				pageSetCfg = (PageSetConfig)pageSets.elementAt(i);
				m_pco.removePortalScheme(conn, pageSetCfg.getGUID());
				refreshPortalScheme(pageSetCfg.getFDN(), pageSetCfg.getGUID());
			}

			// The community is removed only after its pages, themes and page sets. Those are
			// looked up through cc, so this order keeps each scheme from being left behind without
			// its community.
			m_pco.removePortalCommunity(conn, guid);

			// remove community from member, assignment, invitation, approved, and denied lists
			Vector attributeNames = new Vector();
			// Only the search filter uses the escaped GUID. The removeStringAttribute calls below
			// pass the raw guid because they match an attribute value, not a filter.
			String filterGuid = escapeFilterValue(guid);
			// Sizes the buffer for five attribute terms of about 20 characters each plus the
			// escaped GUID repeated five times. A 36-character GUID gives 100 + 180 = 280.
			StringBuffer buf = new StringBuffer(100 + filterGuid.length() * 5);
			// (|(bhCmAcceptList=guid)(bhCmAssignList=guid)(bhCmInviteList=guid)(bhCmApprovedList=guid)(bhCmDeniedList=guid))
			buf.append("(|");
			buf.append("(");
			buf.append("bhCmAcceptList").append("=").append(filterGuid);
			buf.append(")");
			buf.append("(");
			buf.append("bhCmAssignList").append("=").append(filterGuid);
			buf.append(")");
			buf.append("(");
			buf.append("bhCmInviteList").append("=").append(filterGuid);
			buf.append(")");
			buf.append("(");
			buf.append("bhCmApprovedList").append("=").append(filterGuid);
			buf.append(")");
			buf.append("(");
			buf.append("bhCmDeniedList").append("=").append(filterGuid);
			buf.append(")");
			buf.append(")");
			// The search returns the DNs of every object that holds the GUID in at least one of
			// the five lists. Each matching object then has the GUID removed from all five lists,
			// even ones that never held it.
			Vector dns = AdminAPI.searchPortal(conn, AdminAPI.SEARCH_BASE_USER, buf.toString(), PortalConnection.SEARCH_SCOPE_SUB);
			for (int i = 0; i < dns.size(); i++)
			{
				String userDN = (String)dns.elementAt(i);
				conn.removeStringAttribute(userDN, "bhCmAcceptList", guid);
				conn.removeStringAttribute(userDN, "bhCmAssignList", guid);
				conn.removeStringAttribute(userDN, "bhCmInviteList", guid);
				conn.removeStringAttribute(userDN, "bhCmApprovedList", guid);
				conn.removeStringAttribute(userDN, "bhCmDeniedList", guid);
			}
		}
	}
		
 	/**
 	* Remove a community invitation.
 	* @param ps Current user session.
 	* @param guid GUID of community.
 	* @exception PortalDirectoryException if removal fails
 	*/
	public static void removeCommunityInvitation(PortalSession ps, String guid)
	throws PortalDirectoryException
	{
		PortalConnection conn = AuthenticationManager.getConnection(ps);
		// The user's own connection only supplies the user's DN. The write is made with the portal
		// connection.
		m_portalConnection.removeStringAttribute(conn.getUsername(), "bhCmInviteList", guid);
	}

	/**
 	* Remove a community membership.
 	* @param ps Current user session.
 	* @param guid GUID of community.
 	* @exception PortalDirectoryException if removal fails
 	*/
	public static void removeCommunityMembership(PortalSession ps, String guid)
	throws PortalDirectoryException
	{
		PortalConnection conn = AuthenticationManager.getConnection(ps);
		m_portalConnection.removeStringAttribute(conn.getUsername(), "bhCmAcceptList", guid);
		// The saved inheritance is dropped so the user's page settings are rebuilt without the
		// community they left.
		removeSavedInheritance(ps);
	}

	/**
 	* Remove community assignments. The assignment is only removed when the
 	* GUID no longer names a valid community.
 	* @param ps Current user session.
 	* @param guid GUID of community.
 	* @exception PortalDirectoryException if removal fails
 	*/
	public static void removeCommunityAssignment(PortalSession ps, String guid)
	throws PortalDirectoryException
	{
		// An assignment to a community that still exists is kept. The GUID is removed only once
		// the community is gone.
		if (!ConfigManager.isValidCommunityGUID(guid))
		{
			PortalConnection conn = AuthenticationManager.getConnection(ps);
			m_portalConnection.removeStringAttribute(conn.getUsername(), "bhCmAssignList", guid);
			removeSavedInheritance(ps);
		}
	}

	/**
 	* Remove community processed requests.
 	* @param ps Current user session.
 	* @param guid GUID of community.
 	* @param isApproved true if the request was approved, false if
 	* denied
 	* @exception PortalDirectoryException if removal fails
 	*/
	public static void removeCommunityProcessedRequest(PortalSession ps, String guid, boolean isApproved)
	throws PortalDirectoryException
	{
		PortalConnection conn = AuthenticationManager.getConnection(ps);
		// Unauthenticated sessions are ignored silently.
		if (conn.isAuthenticated())
		{
			String attribute = null;
			if (isApproved)
			{
				attribute = "bhCmApprovedList";				
			}
			else
			{
				attribute = "bhCmDeniedList";
			}
			m_portalConnection.removeStringAttribute(conn.getUsername(), attribute, guid);
		}
	}

	/**
 	* Get the community container.
 	* @return String containing fully qualified container name
 	*/
	public static String getCommunityContainer()
	{
		String communityContainer = null;
		if (m_pco != null)
		{
			communityContainer	= m_pco.getCommunityContainer();
		}
		return communityContainer;
	}
			
	/**
 	* Set the community container name.
 	* @param communityContainer Community container DN
 	*/
	public static void setCommunityContainer(String communityContainer)
	{
		if (m_pco != null)
		{
			m_pco.setCommunityContainer(communityContainer);
		} 
	}

	/**
 	* Get the scheme container.
 	* This is the one level up container the PCO object is in.
 	* @return Scheme container fully qualified name.
 	*/
	public static String getSchemeContainer()
	{
		String container = null;
		String pcoFDN = getPCOFDN();
		// The scheme container is the parent of the PCO object's DN.
		container = PortalConnection.getObjectParent(pcoFDN);
		return container;
	}

	/**
 	* Get the task container.
 	* @return Task container fully qualified name.
 	*/
	public static String getTaskContainer()
	{
		String taskCont = null;
		String schemeCont = ConfigManager.getSchemeContainer();
		// Tasks always live in the "ou=Tasks" container directly under the scheme container.
		taskCont = "ou=Tasks," + schemeCont;
		return taskCont;
	}
			
	public static void setCredentials(PortalConnection conn, String container, String name, Object credential, String className)
	throws SSException, PortalDirectoryException
	{
		AuthenticationManager.setCredentials(conn, ConfigManager.getPCOFDN(), container, name, credential, className);
	}
			 
	public static Object getCredentials(String container, String name, String className)
	throws SSException, PortalDirectoryException
	{
		// Credentials are read with the portal connection, while set and remove use the caller's
		// connection.
		return AuthenticationManager.getCredentials(m_portalConnection, ConfigManager.getPCOFDN(), container, name, className);
	}
			
	public static void removeCredentials(PortalConnection conn, String container, String name)
	throws PortalDirectoryException
	{		
		AuthenticationManager.removeCredentials(conn, ConfigManager.getPCOFDN(), container, name);
	}
			
	/**
 	* Get the complete user page list. This list comes from the cached copy
 	* of the PCO. Do not modify any data in this list.
 	* @return Vector of PageConfig objects
	*/
	public static Vector getCompleteUserPageList()
	{
		return getCompleteUserPageList(null);
	}

	/**
 	* Get the complete user page list. This list comes from the cached copy
 	* of the PCO. Do not modify any data in this list.
 	* @param category Filter user pages by this category. Pass in null to show
 	* all pages no matter what category.
 	* @return Vector of PageConfig objects
	*/
	public static Vector getCompleteUserPageList(String category)
	{
		return m_pco.getUserPageList(category);
	}

	/**
 	* Get the page list. Portal Admin level administrators will get all
 	* pages. Other users will only get the pages that they own.
 	* The pages come from the cached copy of the PCO. Do not modify the
 	* PageConfig objects in this list or the PageConfig objects will no longer
 	* be synchronized with the PCO.
 	* @param ps Current user session.
 	* @return Vector of PageConfig objects
	*/
	public static Vector getPageList(PortalSession ps)
	{
		return getPageList(ps, null);
	}

	/**
 	* Get the page list. Portal Admin level administrators will get all
 	* pages. Other users will only get the pages that they own.
 	* The pages come from the cached copy of the PCO. Do not modify the
 	* PageConfig objects in this list or the PageConfig objects will no longer
 	* be synchronized with the PCO.
 	* @param ps Current user session.
 	* @param category Filter user pages by this category. Pass in null to
 	* show all pages no matter what category.
 	* @return Vector of PageConfig objects
	*/
	public static Vector getPageList(PortalSession ps, String category)
	{
		// Admins receive the PCO's own vector, while other users get a new vector. Changes to the
		// admin result therefore affect the cache.
		if (AdminAPI.hasAdminAccess(ps))
		{
			return m_pco.getPageList(category);
		}
		else
		{
			Vector returnVector = new Vector();

			// make sure user owns page before returning
			Vector pages = null;
			pages = m_pco.getPageList(category);

			if (pages == null || pages.size() == 0)
			{
				return returnVector;
			}
			PageConfig pc = null;
			Enumeration e = pages.elements();
			while (e.hasMoreElements())
			{
				pc = (PageConfig)(e.nextElement());
				// The connection is fetched inside the loop, so an unauthenticated user gets an
				// empty list after every page has been checked.
				PortalConnection conn = AuthenticationManager.getConnection(ps);
				if (conn.isAuthenticated() && pc.isOwner(conn.getUsername()))
				{
					returnVector.add(pc);
				}
			}
			return returnVector;
		}
	}
			
	/**
 	* Get the theme list. Portal Admin level administrators will get all themes.
 	* Other users will only get the themes that they own.
 	* The themes come from the cached copy of the PCO. Do not modify the
 	* ThemeConfig objects in this list or the ThemeConfig objects will no longer
 	* be synchronized with the PCO.
 	* @param ps Current user session.
 	* @return Vector of ThemeConfig objects.
	*/
	public static Vector getThemeList(PortalSession ps)
	{
		return getThemeList(ps, null);
	}

	/**
 	* Get the theme list. Portal Admin level administrators will get all themes.
 	* Other users will only get the themes that they own.
 	* The themes come from the cached copy of the PCO. Do not modify the
 	* ThemeConfig objects in this list or the ThemeConfig objects will no longer
 	* be synchronized with the PCO.
 	* @param ps Current user session.
 	* @param category Filter themes by this category. Pass in null to
 	* show all themes no matter what category.
 	* @return Vector of ThemeConfig objects.
	*/
	public static Vector getThemeList(PortalSession ps, String category)
	{
		if (AdminAPI.hasAdminAccess(ps))
		{
			return m_pco.getThemeList(category);
		}
		else
		{
			Vector returnVector = new Vector();

			// make sure user owns theme before returning
			Vector themes = null;
			themes = m_pco.getThemeList(category);

			if (themes == null || themes.size() == 0)
			{
				return returnVector;
			}
			ThemeConfig tc = null;
			Enumeration e = themes.elements();
			while (e.hasMoreElements())
			{
				tc = (ThemeConfig)(e.nextElement());
				PortalConnection conn = AuthenticationManager.getConnection(ps);
				if (conn.isAuthenticated() && tc.isOwner(conn.getUsername()))
				{
					returnVector.add(tc);
				}
			}
			return returnVector;
		}
	}

	/**
 	* Get the page set list. This list comes from the cached copy of the PCO.
 	* Do not modify the PageSetConfig objects in this list or they will no
 	* longer be synchronized with the PCO.
 	* @return Vector of PageSetConfig objects.
	*/
	public static Vector getPageSetList()
	{
		return getPageSetList(null);
	}

	/**
 	* Get the page set list. This list comes from the cached copy of the PCO.
 	* Do not modify the PageSetConfig objects in this list or they will no
 	* longer be synchronized with the PCO.
 	* @param category Filter page sets by their category. Pass in null to
 	* show all page sets no matter what category.
 	* @return Vector of PageSetConfig objects.
	*/
	public static Vector getPageSetList(String category)
	{
		return m_pco.getPageSetList(category);
	}

	/**
 	* Get the portal group list. If you modify this list, the PCO will no
 	* longer be synchronized.
 	* @return Vector of PortalGroupConfig objects.
	*/
	public static Vector getPortalGroupsList()
	{
		return m_pco.getPortalGroupsList();
	}

	/**
 	* Get the portal dynamic group list. If you modify this list, the PCO will no
 	* longer be synchronized.
 	* @return Vector of DynamicGroupConfig objects.
	*/
	public static Vector getDynamicGroupsList()
	{
		return m_pco.getDynamicGroupsList();
	}

	/**
	* Get the module list.
	* @return Vector containing ModuleConfig objects.
	*/
	public static Vector getModulesList()
	{
		return m_pco.getModulesList();
	}

	/**
	* Get the module with specified name.
	* @param moduleName Name of module.
 	* @return ModuleConfig class. May be null if not found.
	*/
	public static ModuleConfig getModule(String moduleName)
	{
		return m_pco.getModule(moduleName);
	}

	/**
 	* Check to see if the community GUID is a valid community.
 	* This method does not query the directory. It checks the
 	* PCO to see if the community GUID is listed there.
 	* @param guid GUID to check.
 	* @return true if the GUID exists. false otherwise.
	*/
	public static boolean isValidCommunityGUID(String guid)
	{
		boolean ret = false;
		CommunityConfig cc = null;

		cc = m_pco.lookupPortalCommunity(guid);
		if (cc != null)
		{
			ret = true;
		}
		return ret;
	}

 	/**
 	* Get the Setting that controls the gadget timeout threshold.
 	* @param ps Current user session.
	* @return Setting containing the gadget timeout description and range.
	*/
	public static Setting getGadgetTimeoutAvailableSetting(PortalSession ps)
	{
		ResourceBundle res = getUserResourceBundle(ps);
		Setting returnSetting = new Setting();
		returnSetting.setName("Gadget Timeout");
		returnSetting.setDescription(res.getString("Gadget_timeout_description"));
		returnSetting.setRangeDescription(res.getString("Unlimited1"));
		// The timeout setting is given no default value and cannot be overwritten.
		returnSetting.setOverwriteable(false);
		returnSetting.setCumulative(false);
		returnSetting.setAdvanced(true);
		returnSetting.setAdminConfigurable(true);
		returnSetting.setUserConfigurable(false);
		returnSetting.setHideFromAdmin(false);
		returnSetting.setHideFromUser(true);
		returnSetting.setAllowMultipleValues(false);
		// Order values 100 to 103 place these built-in settings after one another in display
		// order.
		returnSetting.setOrder(100);
		returnSetting.setDisplayName(res.getString("Gadget_timeout_display_name"));
		returnSetting.setType(Setting.TYPE_INT);
		return returnSetting;
	}
	
	/**
 	* Get the Setting that controls if the gadget has help.
 	* @param ps Current user session.
 	* @return Setting containing the has help description and range.
	*/
	public static Setting getHasHelpAvailableSetting(PortalSession ps)
	{
		ResourceBundle res = getUserResourceBundle(ps);
		Setting returnSetting = new Setting();
		returnSetting.setName("Has Help");
		returnSetting.setDescription(res.getString("Gadget_has_help_description"));
		returnSetting.setRangeDescription(res.getString("true_or_false"));
		Vector values = new Vector();
		values.add(new SettingValue("false"));
		returnSetting.setValues(values);
		returnSetting.setOverwriteable(true);
		returnSetting.setCumulative(false);
		returnSetting.setAdvanced(true);
		returnSetting.setAdminConfigurable(true);
		returnSetting.setUserConfigurable(false);
		returnSetting.setHideFromAdmin(false);
		returnSetting.setHideFromUser(true);
		returnSetting.setAllowMultipleValues(false);
		returnSetting.setOrder(101);
		returnSetting.setDisplayName(res.getString("Gadget_has_help_display_name"));
		returnSetting.setType(Setting.TYPE_BOOLEAN);
		return returnSetting;
	}
	
	/**
 	* Get the Setting that controls if copying is allowed in preferences.
 	* @param ps Current user session.
 	* @return Setting containing the allow copying description and range.
	*/
	public static Setting getAllowCopyingInPreferencesAvailableSetting(PortalSession ps)
	{
		ResourceBundle res = getUserResourceBundle(ps);
		Setting returnSetting = new Setting();
		returnSetting.setName("Allow Copying In Preferences");
		returnSetting.setDescription(res.getString("Allow_copying_description"));
		returnSetting.setRangeDescription(res.getString("true_or_false"));
		Vector values = new Vector();
		values.add(new SettingValue("true"));
		returnSetting.setValues(values);
		returnSetting.setOverwriteable(true);
		returnSetting.setCumulative(false);
		returnSetting.setAdvanced(true);
		returnSetting.setAdminConfigurable(true);
		returnSetting.setUserConfigurable(false);
		returnSetting.setHideFromAdmin(false);
		returnSetting.setHideFromUser(true);
		returnSetting.setAllowMultipleValues(false);
		returnSetting.setOrder(102);
		returnSetting.setDisplayName(res.getString("Allow_copying_display_name"));
		returnSetting.setType(Setting.TYPE_BOOLEAN);
		return returnSetting;
	}

	/**
 	* Get the hide import tag setting.
 	* @return Setting containing the layout component ID setting. This setting
 	* is meant to be a hidden setting, so it is set to allow people to change it
 	* but to hide it from the administrator UI.
	*/
	public static Setting getHideImportTagAvailableSetting()
	{
		Setting returnSetting = new Setting();
		// Uses the layout component ID name even though the method is named for the hide-import
		// tag. The setting is editable but hidden from both the admin and the user UI.
		returnSetting.setName("com.novell.vo.configManager.LayoutSettings.componentID");
		returnSetting.setOverwriteable(true);
		returnSetting.setCumulative(false);
		returnSetting.setAdvanced(true);
		returnSetting.setAdminConfigurable(true);
		returnSetting.setUserConfigurable(true);
		returnSetting.setHideFromAdmin(true);
		returnSetting.setHideFromUser(true);
		returnSetting.setAllowMultipleValues(false);
		returnSetting.setOrder(103);
		returnSetting.setType(Setting.TYPE_STRING);
		return returnSetting;
	}

	/**
 	* Get the complete page hierarchy. The pages come from the cached copy of
 	* the PCO. Do not modify the PageConfig objects in this hierarchy or the
 	* PageConfig objects will no longer be synchronized with the PCO.
 	* @return TreeNode containing page hierarchy.
	*/
	public static DefaultMutableTreeNode getCompletePageHierarchy()
	{
		return getCompletePageHierarchy(null);
	}

	/**
 	* Get the complete page hierarchy. The pages come from the cached copy of
 	* the PCO. Do not modify the PageConfig objects in this hierarchy or the
 	* PageConfig objects will no longer be synchronized with the PCO.
 	* @param category Category to filter pages by. Pass in null to include all
 	* pages.
 	* @return DefaultMutableTreeNode containing page hierarchy.
	*/
	public static DefaultMutableTreeNode getCompletePageHierarchy(String category)
	{
		return getCompletePageHierarchy(category, null);
	}
	
	/**
 	* Get the complete page hierarchy. The pages come from the cached copy of
 	* the PCO. Do not modify the PageConfig objects in this hierarchy or the
 	* PageConfig objects will no longer be synchronized with the PCO.
 	* @param filterCategory Category to filter pages by. Pass in null to
 	* include all pages.
 	* @param pageCategories Either a null vector or a vector of Strings that
 	* display only pages with those categories associated with them. If the
 	* vector is zero length, then display only pages with no category
 	* assignments.
 	* @return DefaultMutableTreeNode containing page hierarchy, or null if
 	* there are no pages.
	*/
	public static DefaultMutableTreeNode getCompletePageHierarchy(String filterCategory, Vector pageCategories)
	{
		Vector allPages = m_pco.getPageList(filterCategory);

		if (allPages == null || allPages.size() == 0)
		{
			// Null is returned, not an empty root, when no page matches the filter, and nothing is
			// cached in that case.
			return null;
		}
		// The tree cache is created lazily and is never cleared here. A cached root stays as it
		// was even if the page list changes later.
		if (m_htTreeRoots == null)
		{
			m_htTreeRoots = new Hashtable();
		}
		DefaultMutableTreeNode root = null;
		String savedRootName = null;
		// cache key built from the filter category and page categories
		StringBuffer buf = new StringBuffer(50);
		// The cache key joins the filter and the page categories with "::". A null or empty filter
		// share a placeholder. A null page-category vector and an empty one get different keys
		// because they match different pages. For example, filter "News" with categories [a, b]
		// gives "News::a::b".
		if (filterCategory == null || filterCategory.length() == 0)
		{
			buf.append("ConfigManager.Inheritance.NullFilterString");
		}
		else
		{
			buf.append(filterCategory);
		}
		if (pageCategories == null)
		{
			buf.append("::").append("ConfigManager.Inheritance.NullFilterString");			
		}
		else if (pageCategories.size() == 0)
		{
			buf.append("::").append("0");			
		}
		else
		{
			String pageCategory = null;
			for (int i = 0; i < pageCategories.size(); i++)
			{
				pageCategory = (String)pageCategories.elementAt(i);
				buf.append("::").append(pageCategory);
			}
		}
		savedRootName = buf.toString();
		root = (DefaultMutableTreeNode)m_htTreeRoots.get(savedRootName);
		if (root == null)
		{
			root = new DefaultMutableTreeNode();
			PageConfig pc = null;
			Enumeration e = allPages.elements();
			while (e.hasMoreElements())
			{
				pc = (PageConfig)(e.nextElement());
				// Page overlays are never added to the hierarchy.
				if (!pc.isPageOverlay() && pc.isCategoryMatch(pageCategories))
				{
					AdminAPI.addPageToHierarchy(root, pc);
				}
			}
			m_htTreeRoots.put(savedRootName, root);
		}
		return root;
	}

	/**
 	* Get XML portal hierarchy for the given user. This is the same
 	* hierarchy that is returned for the user's Menu.
 	* @param ps PortalSession describing the current user.
 	* @return String containing XML menu to be fed to XML parser.
	*/
	public static String getCompleteUserPageHierarchyXML(PortalSession ps)
	{
		return getCompleteUserPageHierarchyXML(null, ps);
	}

	/**
 	* Get XML portal hierarchy for the given user. This is the same
 	* hierarchy that is returned for the user's Menu.
 	* @param category Filter the pages by this category.
 	* @param ps PortalSession describing the current user.
 	* @return String containing XML menu to be fed to XML parser.
	*/
	public static String getCompleteUserPageHierarchyXML(String category, PortalSession ps)
	{
		return getCompleteUserPageHierarchyXML(category, null, ps);
	}

	/**
 	* Escape a value for use inside an LDAP search filter (RFC 4515).
 	* @param value Value to escape.
 	* @return Escaped value.
	*/
	private static String escapeFilterValue(String value)
	{
		// Escapes the four characters that are special in an LDAP filter value, plus NUL, as a
		// backslash and two hex digits, so a GUID cannot change the structure of the filter it is
		// placed into. For example a(b* becomes a\28b\2a. Every other character is copied
		// unchanged, and an empty value gives an empty result. A null value throws a
		// NullPointerException.
		StringBuffer sb = new StringBuffer(value.length() + 16);
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				// The backslash must be escaped like the others. Otherwise a literal backslash in
				// the value would be read as the start of an escape sequence.
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

  /**
   *  Get the user page hierarchy as XML, cached by filter string and
   *  categories.
   *
   *  @return The complete page hierarchy based on the passed in filter
   *          string and categories.
   */
  public static String getCompleteUserPageHierarchyXML(String filter, Vector categories, PortalSession session ) {
      DefaultMutableTreeNode userhierarchy = null;
      DefaultMutableTreeNode childNode;
      Enumeration e;
      Element rootNode;
      Document doc = null;
      String sResult;

      if (m_htUserTreeRootsXML==null) {
          m_htUserTreeRootsXML = new Hashtable();
      }
      // The XML cache key is built exactly as in getCompleteUserPageHierarchy(filter, categories),
      // so both caches split on the same filter and category combinations. A null or empty filter
      // maps to one placeholder; null categories and an empty category list get different
      // suffixes. Example: filter "abc" with categories ["x","y"] gives "abc::x::y".
      StringBuffer tree_id = new StringBuffer(50);
      if (filter == null || filter.length() == 0) {
          tree_id.append("ConfigManager.Inheritance.NullFilterString");
      } else {
          tree_id.append(filter);
      }
      if (categories == null) {
          tree_id.append("::");
          tree_id.append("ConfigManager.Inheritance.NullFilterString");
      } else if (categories.size()==0) {
          tree_id.append("::");
          tree_id.append("0");
      } else {
          for (int i=0;i<categories.size();i++) {
              tree_id.append("::");
              tree_id.append((String)categories.elementAt(i));
          }
      }

      String key=tree_id.toString();
      // The cached XML is stored once per key and never cleared in this class, so later changes to
      // the page tree are not reflected for a key that was already built. The XML also depends on
      // session (macro parsing and page names), yet the key ignores it, so the first
      // caller's session decides what later callers receive.
      sResult=(String)m_htUserTreeRootsXML.get(key);
      if (sResult==null) {
          userhierarchy = getCompleteUserPageHierarchy( filter, categories );

          // A null tree means the page list was empty or null, and nothing is cached for that key,
          // so the next call retries the lookup.
          if ( userhierarchy == null ) {
              return null;
          }

          // Build the XML
          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

          try {
              doc = factory.newDocumentBuilder().newDocument();
              rootNode = doc.createElement("PageHierarchy");
              doc.appendChild(rootNode);

          } catch (ParserConfigurationException ex) {
              if (Debug.isLoggable(3))
                  Debug.log("ConfigManager", ex);
              // On a parser configuration failure nothing is cached and null is returned, so the
              // build is attempted again on the next call.
              return null;
          }
          e = userhierarchy.children();
          while(e.hasMoreElements()) {
              childNode = (DefaultMutableTreeNode)e.nextElement();
              addNodeToHierarchyXML( doc, rootNode, childNode, session );
          }
          sResult=XmlUtil.domToXML(doc, false, false);
          m_htUserTreeRootsXML.put(key,sResult);
      }
      return sResult;
  }

    /**
     * Appends one "Page" element for hiernode under Parent, then recurses into its children, then
     * adds one "Gadget" element per gadget assignment. Children are added before gadgets, so
     * inside a Page element the sub-pages always come first.
     */
    public static void addNodeToHierarchyXML(Document Doc, Node Parent, DefaultMutableTreeNode hiernode, PortalSession session )
    {
        PageConfig pgNode;
        String pgName, parsedName;
        if ( hiernode==null ) {
            return;
        }
        pgNode = (PageConfig)hiernode.getUserObject();
        if ( pgNode==null ) {
            return;
        }
        pgName=pgNode.getName(session);
        // An empty display name falls back to the FDN so the page can still be labelled.
        if ( pgName == null || pgName.length() == 0 ) {
            pgName = pgNode.getFDN();
        }
        // pgName could be null.
        if( pgName != null ) {
            // The name is escaped before macro parsing, and the escaped form is what goes into
            // "actualname".
            pgName=XMLUtil.escape( pgName );
        }
        parsedName = NPSMacroParser.parseMacroString(pgName, session, false);

        // Filter out pages with no name
        if ( parsedName == null || parsedName.length() == 0 ) {
            return;
        }

        // The scheme is used without a null check here. The tree builder only adds pages whose
        // scheme is non-null, so nodes reaching this point are expected to have one.
        Scheme scheme=pgNode.getScheme();
        Element elem, elem2;

        // Add this node
        elem=Doc.createElement("Page");

        elem.setAttribute("name",parsedName);
        elem.setAttribute("actualname",pgName);

        elem.setAttribute("id",scheme.getServiceName());
        elem.setAttribute("uid",scheme.getUniqueID());
        elem.setAttribute("priority",scheme.getPriority());
        if (scheme.isCommunity())
            elem.setAttribute("community","y");
        if (scheme.getUserAddedScheme())
            elem.setAttribute("useradded","true");

        Parent.appendChild(elem);

        // Add any Sub trees
        Enumeration e = hiernode.children();
        while(e.hasMoreElements()) {
            DefaultMutableTreeNode treepage = (DefaultMutableTreeNode)e.nextElement();
            addNodeToHierarchyXML(Doc, elem, treepage, session);
        }

        // Now add the nonpagelets
        Inheritance pginherit=pgNode.getInheritance();
        if (pginherit!=null) {
            Vector nonPagelets=pginherit.getGadgetAssignments();
            if (nonPagelets!=null) {
                for (int i=0;i<nonPagelets.size();i++) {
                    GadgetAssignment na=(GadgetAssignment)nonPagelets.get(i);
                    String assignmentName=na.getAssignmentName();
                    String parsedAssignmentName = NPSMacroParser.parseMacroString(assignmentName, session, false);

                    elem2=Doc.createElement("Gadget");
                    elem2.setAttribute("id",na.getServiceName());
                    elem2.setAttribute("uid",na.getUniqueID());
                    elem2.setAttribute("name",parsedAssignmentName);
                    elem.appendChild(elem2);
                }
            }
        }
    }

   /**
    * This will get the complete user portal tree.  This tree should only
    * be used by trusted code since it will not check page category.  This
    * method should generally only be used by admin code.
    *
    * @return The complete page hierarchy.
    */
    public static DefaultMutableTreeNode getCompleteUserPageHierarchy () {
        // Passes a null filter, which shares the cache entry that an empty filter uses.
        return getCompleteUserPageHierarchy( null );
    }

   /**
    * This will get the complete user portal tree filtered with the passed in
    * string.  This tree should only be used by trusted code since it will
    * not check page category.  This method should generally only be used by
    * admin code.
    *
    * @param String filter - a filter string.  This will filter page names.
    *
    * @return The complete page hierarchy based on the passed in filter
    *          string.
    */
   public static DefaultMutableTreeNode getCompleteUserPageHierarchy (
      String filter ) {
        // Passes null categories, which builds a different cache key from an empty category
        // Vector.
        return getCompleteUserPageHierarchy(filter, null);
   }

   /**
    * This will get the complete user portal tree filtered with the passed in
    * string and categories.  This tree should only be used by trusted code
    * since it will not check page category.  This method should generally
    * only be used by admin code.
    *
    * @param String filter - a filter string.  This will filter page names.
    *
    * @return The complete page hierarchy based on the passed in filter
    *          string and categories.
    */
   public static DefaultMutableTreeNode getCompleteUserPageHierarchy (
       String filter, Vector categories ) {

      // The page list is fetched on every call, even when the tree is already cached. It is used
      // only to reject the request when it is empty, or to build the tree on a cache miss.
      Vector pagelist = m_pco.getUserPageList( filter );

      if (pagelist==null || pagelist.size()==0) {
          return null;
      }
      // Trees are cached by filter string and categories
      if (m_htUserTreeRoots==null) {
          m_htUserTreeRoots = new Hashtable();
      }
      DefaultMutableTreeNode treeRoot = null;

      StringBuffer tree_id = new StringBuffer(50);
      if (filter == null || filter.length() == 0) {
          tree_id.append("ConfigManager.Inheritance.NullFilterString");
      } else {
          tree_id.append(filter);
      }
      if (categories == null) {
          tree_id.append("::");
          tree_id.append("ConfigManager.Inheritance.NullFilterString");
      } else if (categories.size()==0) {
          tree_id.append("::");
          tree_id.append("0");
      } else {
          for (int i=0;i<categories.size();i++) {
              tree_id.append("::");
              tree_id.append((String)categories.elementAt(i));
          }
      }

      String key=tree_id.toString();
      // The cached DefaultMutableTreeNode itself is returned, not a copy, so a caller that
      // modifies it changes what every later caller gets for this key.
      treeRoot=(DefaultMutableTreeNode)m_htUserTreeRoots.get(key);
      if (treeRoot==null) {
          treeRoot= new DefaultMutableTreeNode();

          Enumeration en = pagelist.elements();

          while ( en.hasMoreElements() )
          {
              PageConfig pageConfig = (PageConfig)en.nextElement();

              // Page overlays and pages outside the requested categories are left out of the tree.
              if(pageConfig.isPageOverlay() || !pageConfig.isCategoryMatch(categories)) {
                  continue;
              }


              Scheme scheme = pageConfig.getScheme();
              // A page with no scheme, or whose scheme hides it from the hierarchy, is never
              // added.
              if ( scheme != null && scheme.showPageInHierarchy() )
              {
                  AdminAPI.addPageToHierarchy( treeRoot, pageConfig );
              }
          }
          m_htUserTreeRoots.put(key,treeRoot);
      }
      return treeRoot;
   }

   /**
    * This will get the portal's page hierarchy based on what the
    *  calling container has rights to see.
    *
    * This filters out unauthorized, unpublished or hidden pages
    *
    * @param PortalSession session
    *
    * @return The complete page hierarchy.
    */
   public static DefaultMutableTreeNode getPageHierarchy (
      PortalSession session ) {
      return getPageHierarchy(session, null);
   }

   /**
    * This will get the portal's page hierarchy based on what the
    *  calling container has rights to see and the filter string.
    *
    * This filters out unauthorized, unpublished or hidden pages
    *
    * @param PortalSession session
    * @param String filter - a filter string.  This will filter page names.
    *
    * @return The complete page hierarchy.
    */
   public static DefaultMutableTreeNode getPageHierarchy(
       PortalSession session,
       String filter) {
      return getPageHierarchy(session,filter, null);
   }

   /**
    * This will get the portal's page hierarchy based on what the
    *  calling container has rights to see, the filter string and the
    *  categories.
    *
    * This filters out unauthorized, unpublished or hidden pages
    *
    * @param PortalSession session
    * @param String filter - a filter string.  This will filter page names.
    * @param Vector categories - a list of categories to check. ensure that
    *          the page is in one or more of these categories.
    *
    * @return The complete page hierarchy.
    */
   public static DefaultMutableTreeNode getPageHierarchy(
       PortalSession session,
       String filter,
       Vector categories) {

      DefaultMutableTreeNode hierarchy    = null;

      // Callers with admin access get the complete hierarchy from getCompletePageHierarchy and
      // skip the per-session page list. The per-user filtering below applies only to non-admin
      // callers.
      if ( AdminAPI.hasAdminAccess(session) ) {
         hierarchy = getCompletePageHierarchy(filter, categories);
         return hierarchy;
      }
      Vector pagelist = getPageList(session, filter);

      if (pagelist==null || pagelist.size()==0) {
          return null;
      }

      // The non-admin tree is rebuilt on every call and is not cached.
      hierarchy = new DefaultMutableTreeNode();

      for ( Enumeration e = pagelist.elements(); e.hasMoreElements(); )
      {
          PageConfig pageConfig = (PageConfig) e.nextElement();

          if(pageConfig.isPageOverlay() || !pageConfig.isCategoryMatch(categories)) {
              continue;
          }
          AdminAPI.addPageToHierarchy(hierarchy, pageConfig);
      }
      return hierarchy;
   }

   /**
    * This will return the name of the community page
    *
    * @param PortalSession session
    * @return String
    *          The name of the community page with macros parsed
    *
    */
  public static String getCommunityPageName(PortalSession session)
  {
    String communityPageName = getSingleSettingDisplayValue(
                                        "Community Page Name",
                                        session);
    // A null setting is turned into "" so the macro parser always receives a non-null string.
    if (communityPageName == null || communityPageName.length() == 0)
    {
      communityPageName = "";
    }

    communityPageName = NPSMacroParser.parseMacroString(communityPageName, session, false);

    return communityPageName;
  }



   /**
   * This method is to provide the translated names for each of
   * the locales.
   *
   * 1. The parameter showlang is a must.
   * 2. If two-letter language AND country:
   *    Variable lang had a format like : ja_JP
   *    Variable lang will be set up with the value like Japanese-Japan
   * 3. If two-letter language only:
   *    Variable lang had a format like : ja
   *    Variable lang will be set up with the value like Japanese
   *
   * @param showlang - Locale in which the names are displayed
   * @param lang - The String of the format "ja" language OR ja_JP language+country which needs to be translated
   */

   public static String getLanguageString(Locale showlang, String lang) {

        Locale inpLocale = null;
        String locLang= null;
        String locCountry= null;
        // Everything after the first underscore counts as the country. Example: "ja_JP" gives
        // language "ja" and country "JP", and the result is the language name, a hyphen, then the
        // country name, both shown in showlang. Input without an underscore returns only the
        // language name. A null lang throws a NullPointerException here.
        int  pos = lang.indexOf("_");
        if (pos != -1)
        {
            // Getting the locale language
            locLang=lang.substring(0,pos);
            // Getting the locale country
            locCountry=lang.substring(pos + 1);
        }
        else  // Language only like "ru"
        {
            locLang = lang;
            locCountry = "";
        }
        // Creating the locale to be described
        inpLocale = new Locale(locLang, locCountry);

        if (locCountry.equalsIgnoreCase(""))
        {
            // Language only
            lang=inpLocale.getDisplayLanguage(showlang);
        }
        else
        {
            // Language and country
            StringBuffer lang_and_country = new StringBuffer().append(inpLocale.getDisplayLanguage(showlang)).append("-");
            lang=lang_and_country.append(inpLocale.getDisplayCountry(showlang)).toString();
        }

        return lang;

   }

   /**
    * This method is to provide locale code for the locale passed to it
    * The format returned is
    *          2 digit language code     if it is an ISO language code
    *          for Chinese - language code_Country code, e.g. zh_CN or zh_HK
    *          empty string otherwise
    *
    * @param loc - The Locale of the which code is needed
    */
    public static String getLanguageCode(Locale loc)
    {
        if (loc == null)
        {
            return null;
        }
        String langCode = "";
        String language = null;

        language = loc.getLanguage();
        if (language != null)
        {
            String twoLetterLang = null;
            twoLetterLang = language;
            // Language codes longer than two letters are cut to their first two letters before the
            // ISO list check. Example: "jpn" becomes "ja"'s neighbour check as "jp", which is
            // returned only if that two-letter code is in the ISO list.
            if (language.length()>2)
                twoLetterLang = language.substring(0,2);

            // Only "zh" keeps its country, so different Chinese locales get different codes.
            // Example: zh with country CN gives "zh_CN". A zh locale with no country gives "zh_".
            if (language.equalsIgnoreCase("zh"))
            {
                // chinese has three options zh_CN, zh_TW, zh_HK
                langCode = language+"_"+loc.getCountry();
            }
            else
            {
                String a[]=Locale.getISOLanguages();
                // A code not in the ISO list leaves langCode as "", so the method returns an empty
                // string rather than null for such locales.
                if (Arrays.asList(a).contains(twoLetterLang) )
                {
                    // two letter iso code exists
                    langCode=twoLetterLang;
                }
            }
        }
        return langCode;
    }

   /**
    * Register a public service which the user's portal can access.
    * This method should not get called until the service knows
    * that it is ready to handled RPC calls.
    *
    * @param GadgetAssignment assignment
    *
    * @return void
    */
   public static void registerPublicService (GadgetAssignment assignment)
   {
     m_pco.registerPublicService(assignment);
   }

   /**
    * Register a service which the user's portal can access.
    * This method should not get called until the service knows
    * that it is ready to handled RPC calls.
    *
    * @param HashMap serviceList - the key is the service ID, the value is the
    *                       service connection point
    *
    * @return void
    */
   public static void registerPublicServices (HashMap serviceList)
   {
     m_pco.registerPublicServices(serviceList);
   }

   public static boolean isPublicServiceRegistered(String serviceName)
   {
     return m_pco.isPublicServiceRegistered(serviceName);
   }

   public static void clearRegisteredPublicServices(String servicePrefix)
   {
     m_pco.clearRegisteredPublicServices(servicePrefix);
   }

   public static void clearRegisteredPublicService (String serviceId)
   {
     m_pco.clearRegisteredPublicService(serviceId);
   }

   public static void reregisterPublicServices(HashMap serviceList, String servicePrefix)
   {
     m_pco.reregisterPublicServices(serviceList, servicePrefix);
   }

   /**
    * Register a public service which the user's portal can access. This
    * method should not get called until the service knows that it is ready
    * to handled RPC calls. Note that these services are for Rpclets that
    * can only be accessed once the user has authenticated.
    *
    * @param GadgetAssignment assignment
    *
    * @return void
    */
   public static void registerAuthenticatedPublicService (GadgetAssignment assignment)
   {
      m_pco.registerAuthenticatedPublicService(assignment);
   }

   /**
    * Register one or more services which the user's portal can access. This
    * method should not get called until the service knows that it is ready
    * to handled RPC calls. Note that these services are for Rpclets that
    * can only be accessed once the user has authenticated.
    *
    * @param HashMap serviceList - the key is the service ID, the value is the
    *                       service connection point
    *
    * @return void
    */
   public static void registerAuthenticatedPublicServices (HashMap serviceList)
   {
      m_pco.registerAuthenticatedPublicServices(serviceList);
   }

   /**
    * Checks if an authenticated public service is registered with the server.
    *
    * @param String serviceName
    *
    * @return boolean
    *   true if the service is registered, false if it is not.
    */
   public static boolean isAuthenticatedPublicServiceRegistered(String serviceName)
   {
      return m_pco.isAuthenticatedPublicServiceRegistered(serviceName);
   }

   /**
    * Clear the registered authenticated public services.
    *
    * @return void
    */
   public static void clearRegisteredAuthenticatedPublicServices (String servicePrefix)
   {
      m_pco.clearRegisteredAuthenticatedPublicServices(servicePrefix);
   }

   /**
    * Clear the specified registered public service.  This should be called before
    * an authenticated public service is unloaded.
    *
    * @return void
    */
   public static void clearRegisteredAuthenticatedPublicService (String serviceId)
   {
      m_pco.clearRegisteredAuthenticatedPublicService(serviceId);
   }

   /**
    * Clears and re-registers authenticatd public services under a prefix.  This
    * is used to refresh services.  This should only be called if the service
    * knows that is it ready for RPC calls.
    *
    * @param HashMap serviceList
    *
    * @param String servicePrefix
    *
    * @return void
    */
   public static void reregisterAuthenticatedPublicServices(HashMap serviceList, String servicePrefix)
   {
      m_pco.reregisterAuthenticatedPublicServices(serviceList, servicePrefix);
   }

   /**
    * Register a private service which the user's portal can access.
    * This method should not get called until the service knows
    * that it is ready to handle RPC calls.
    *
    * @param PortalSession session
    *
    * @param GadgetAssignment assignment
    *
    * @return void
    */
   public static void registerPrivateService (PortalSession session,
                                              GadgetAssignment assignment)
   {
      // Sanity
      if ( session == null || assignment == null )
      {
         return;
      }

      // Private services live per session under the "PrivateServices" attribute, keyed by service
      // name.
      HashMap privateServices = (HashMap)session.getAttribute("PrivateServices");

      if ( privateServices == null )
      {
         privateServices = new HashMap();

         // Store the list to the portal session
         session.setAttribute("PrivateServices", privateServices);
      }

      // Check what is already registered under this service name against
      // the incoming assignment.
      GadgetAssignment existingAssignment =
         (GadgetAssignment)privateServices.get( assignment.getServiceName() );

      // Now process the new one
      if ( existingAssignment == null )
      {
         synchronized(privateServices)
         {
            privateServices.put( assignment.getServiceName(), assignment );
         }
      }
      else
      {
         // Only add the new service if the new service's priority is better
         // than the existing one.  One is probably an updated version
         if ( assignment.getIntPriority() <
              existingAssignment.getIntPriority() )
         {

            synchronized( privateServices )
            {
               privateServices.put( assignment.getServiceName(), assignment );
            }
         }
      }

      session.setAttribute("PrivateServices", privateServices);

      // Recalculate
      removeSavedInheritance(session);
   }

   /**
    * Register a set of private services which the user's portal can access.
    * This method should not get called until the service knows
    * that it is ready to handle RPC calls.  You must register an entire
    * service here - if you are serving up 5 pages, you must register all
    * 5 assignments in the serviceList HashMap not just the assignment
    * on a particular page.
    *
    * @param PortalSession session
    * @param HashMap serviceList - this is a HashMap of Collections of
    *                           of GadgetAssignment services
    *
    * @return void
    */
   public static void registerPrivateServices (PortalSession session,
                                              HashMap serviceList)
   {
      // Sanity
      if ( serviceList == null || serviceList.size() == 0 )
      {
         return;
      }

      HashMap privateServices = (HashMap)session.getAttribute("PrivateServices");

      if ( privateServices == null )
      {
         privateServices = new HashMap();

         // Store the list to the portal session
         session.setAttribute("PrivateServices", privateServices);
      }

      HashMap privateServicesClone = null;

      // The merge is done on a clone, and the shared map is only cleared and refilled inside the
      // same lock, so other code that locks this map never sees a half-merged state.
      synchronized(privateServices)
      {
         // Merge the incoming services into a copy of the registered ones,
         // then replace the registered ones with the result
         privateServicesClone = (HashMap)privateServices.clone();
         m_pco.registerServices(privateServicesClone, serviceList);
         privateServices.clear();
         privateServices.putAll(privateServicesClone);
         session.setAttribute("PrivateServices", privateServices);
      }

      // Recalculate
      removeSavedInheritance(session);
   }

   /**
    * Checks if a private service is registered with the server.
    *
    * @param String serviceName
    *
    * @return boolean
    *   true if the service is registered, false if it is not.
    */
   public static boolean isPrivateServiceRegistered(PortalSession session,
                                                    String serviceName)
   {
      // Sanity
      if ( session == null || serviceName == null )
      {
         return false;
      }

      HashMap privateServices = (HashMap)session.getAttribute("PrivateServices");

      if ( privateServices == null )
      {
         return false;
      }

      // Get the GadgetAssignment
      GadgetAssignment service = (GadgetAssignment)privateServices.get( serviceName );

      return (service!=null);
   }

   /**
    * Clear the registered private services.
    *
    * @param PortalSession session
    *
    * @return void
    */
   public static void clearRegisteredPrivateServices (PortalSession session, String servicePrefix)
   {
      if ( session == null )
      {
         return;
      }

      HashMap privateServices = (HashMap)session.getAttribute("PrivateServices");

      if ( privateServices == null )
      {
         return;
      }
      synchronized(privateServices)
      {
         // Prefix clearing runs on the live map under its lock; no clone is taken here.
         m_pco.clearServices(privateServices, servicePrefix);
      }
      // Recalculate
      removeSavedInheritance(session);
   }

   /**
    * Clear the specified registered private service.  This should be called before
    * a private service is unloaded.
    *
    * @param PortalSession session, String serviceId
    *
    * @return void
    */
   public void clearRegisteredPrivateService (PortalSession session, String serviceId)
   {
      // This method is an instance method, unlike the other private-service methods, so a
      // ConfigManager instance is needed to call it.
      if ( session == null )
      {
         return;
      }

      HashMap privateServices = (HashMap)session.getAttribute("PrivateServices");

      if ( privateServices == null )
      {
         return;
      }

      if ( serviceId == null )
      {
         return;
      }

      synchronized(privateServices)
      {
         privateServices.remove(serviceId);
      }

      // Recalculate
      removeSavedInheritance(session);
   }

   /**
    * Clears and re-registers private services under a prefix.  This
    * is used to refresh services.  This should only be called if the service
    * knows that is it ready for RPC calls.
    *
    * @param PortalSession session
    * @param HashMap serviceList
    * @param String servicePrefix
    *
    * @return void
    */
   public static void reregisterPrivateServices(PortalSession session,
                                                HashMap serviceList,
                                                String servicePrefix)
   {
      if ( session == null || serviceList == null )
      {
         return;
      }

      HashMap privateServices = (HashMap)session.getAttribute("PrivateServices");

      if ( privateServices == null )
      {
         privateServices = new HashMap();
         session.setAttribute("PrivateServices", privateServices);
      }
      HashMap privateServicesClone = null;

      // Clearing the prefix and then registering is done on a clone and copied back under the
      // lock, so the map never appears with the prefix cleared but the new services not yet added.
      synchronized(privateServices)
      {
         privateServicesClone = (HashMap)privateServices.clone();
         m_pco.clearServices(privateServicesClone, servicePrefix);
         m_pco.registerServices(privateServicesClone, serviceList);
         privateServices.clear();
         privateServices.putAll(privateServicesClone);
      }
      // Recalculate
      removeSavedInheritance(session);
   }

  /**
   * Returns the name of the portal's directory tree.
   *
   * @return      the name of the PortalTree or null if the PortalTree name cannot be read.
   */
   public static String getPortalTree()
   {
      if ( PortalServlet.isDisconnected() )
        return null;

      // The tree name is read once and cached in a static field. A read that returns null or "" is
      // retried on the next call, and a directory error returns null without caching.
      if ( m_sPortalTree == null || m_sPortalTree.length() == 0 )
      {
        try
        {
          m_sPortalTree = m_portalConnection.readStringAttribute(
                                    "", "directoryTreeName");
        }
        catch ( PortalDirectoryException pde )
        {
          Debug.log("ConfigManager", pde);
          return null;
        }
      }
      return m_sPortalTree;
  }

  /**
   * Returns true if the tree associated with the specified string is
   * the portal tree.
   *
   * @param sObjectFDN the FDN of the tree to check.
   * @return true if the tree associated with the specified string is
   * the portal tree.
   */
   public static boolean isPortalTree(String sObjectFDN)
  {
    String sPortalTree = getPortalTree();
    // Two nulls compare as equal, so when the portal is disconnected a null FDN counts as the
    // portal tree.
    if( sObjectFDN == null && sPortalTree == null ) return true;
    if( sObjectFDN == null ) return false;
    if( sPortalTree == null ) return false;
    // The comparison ignores case.
    return ( sObjectFDN.equalsIgnoreCase( sPortalTree ) );
  }

   /**
    * This method will get the configuration for the commander.
    *
    * @param String sObjectFDN - FDN of the destination group.
    * @param String sCommanderName - Name of commander whose settings
    *    will be retrieved.
    *
    * @return ConfigData - The configuration for the designated commander.
    *        Will be null if the commander could not be found.
    *
    */
   public static ConfigData getCommanderConfig(String sObjectFDN, String sCommanderName)
  {
    if (sObjectFDN == null || sObjectFDN.length()==0 ||
        sCommanderName==null || sCommanderName.length()==0) return null;

    String sObjectGUID = getObjectGUID(sObjectFDN);
    if (sObjectGUID==null) return null;

    SchemeConfig scheme = (SchemeConfig)lookupPortalScheme(sObjectGUID);
    if (scheme==null) return null;

    return scheme.getCommanderConfig(sObjectFDN,sCommanderName);
  }

  /**
   * Accepts an FDN to a user configuration (a GUID followed by ':' and
   * further information) and returns the GUID.
   *
   * @return The part of the FDN before the first ':', or null if there is none.
   */
   public static String getObjectGUID(String sObjectFDN)
  {
    String sObjectGUID = null;
    try {
        // With no ':' indexOf returns -1 and substring throws, which is caught and leads to a null
        // return. A null FDN is not caught and throws a NullPointerException.
        sObjectGUID=sObjectFDN.substring(0,sObjectFDN.indexOf(':'));
    } catch (java.lang.StringIndexOutOfBoundsException e) { }
    return sObjectGUID;
  }

  /**
   *   Get the Portal Properties
   *
   *  @return Properties
   */
   public static Properties getPortalProperties ()
   {
     Properties props=new Properties();
      if (m_pco != null)
     {
       // Entries in m_hmProps are added after the PCO settings, so they override PCO settings that
       // have the same key.
       props.putAll(m_pco.getConfigSettings().getSettingsHashMap());
     }
      if ( m_hmProps != null)
     {
       props.putAll( m_hmProps );
     }

     return props;
   }

   /**
    * Determine whether a datastore is in use.  The result is cached.
    *
    * @return false if the root of the portal's directory tree is of class
    *                treeRoot, true otherwise
    */
   static public boolean isDatastore()
   {
      if (m_bUsingDatastore != null)
      {
         return m_bUsingDatastore.booleanValue();
      }

      // The result defaults to true. It stays true when the tree name cannot be read or the
      // directory read fails, and that result is cached like any other.
      boolean ret = true;

      try
      {
         String tree = m_portalConnection.readStringAttribute("",
            "directoryTreeName");

         if (tree != null && tree.length() > 0)
         {
            // Only a tree root whose objectClass includes "treeRoot" gives false.
            Vector classTypes = m_portalConnection.readMultiStringAttribute("t=" + tree,
                  "objectClass");

            if ((classTypes != null)
                  && (PortalConnection.containsString(classTypes, "treeRoot") != null))
            {
               ret = false;
            }
         }
      }
      catch (PortalDirectoryException e)
      {
         Debug.log("ConfigManager", e);
      }
      // The cached result is never reset in this class, so it holds for the life of the class.
      m_bUsingDatastore = new Boolean(ret);
      return ret;
   }

   /**
    * See if RBS is installed on this portal
    */
   public static boolean isRBSInstalled()
   {
      try
      {
         Vector v = m_portalConnection.readMultiStringAttribute(
                                    getPCOFDN(), "bhCollectionList");
         // RBS counts as installed when bhCollectionList has at least one value. A read error is
         // also treated as not installed.
         if ( v == null||v.size() == 0)
         {
            return false;
         }
         return true;
      }
      catch ( PortalDirectoryException pde )
      {
         Debug.log("ConfigManager", 1,
                   "Error reading the bhCollectionList attribute to see if RBS is installed.");
         Debug.log("ConfigManager", 1,
                   "Most likely RBS is not installed.  Exception:");
         Debug.log("ConfigManager", pde);
         return false;
      }
   }
}
