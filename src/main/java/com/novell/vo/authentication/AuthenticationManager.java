/*
 * Keeps a user's portal login and logout state in a PortalSession. beginPortalLogin binds a
 * directory PortalConnection and parks it under "authenticating" session attributes.
 * processPostAuthenticationServices collects delegate steps from the configured PostAuthService
 * instances, delegateToPostAuthServiceDelegates runs one of those steps per call, and
 * finishAuthentication makes the parked connection the logged-in one. A static AuthSSProvider
 * backs every secret-store credential method. getConnection falls back to a lazily created
 * public-user connection when nobody is logged in. Listeners registered globally or per session
 * hear logout events, and global ones also hear login. init must run before any secret-store call,
 * because ssProvider is only created there.
 */
package com.novell.vo.authentication;

import com.novell.vo.PortalException;
import com.novell.vo.WebappUtil;
import com.novell.vo.authentication.sso.AuthSSProvider;
import com.novell.vo.authentication.sso.CryptSS;
import com.novell.vo.authentication.sso.SSException;
import com.novell.vo.authentication.sso.XORCrypt;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.configManager.GUID;
import com.novell.vo.configManager.GadgetAssignment;
import com.novell.vo.debug.Debug;
import com.novell.vo.event.PortalEventManager;
import com.novell.vo.event.PortalInitLoginPublicFailedEvent;
import com.novell.vo.event.PortalLoginEvent;
import com.novell.vo.event.PortalLoginFailedBadCredentialsEvent;
import com.novell.vo.event.PortalLogoutEvent;
import com.novell.vo.gadgetManager.ContainerGadget;
import com.novell.vo.gadgetManager.GadgetInstance;
import com.novell.vo.gadgetManager.GadgetManager;
import com.novell.vo.serviceProviders.PortalLang;
import com.novell.vo.serviceProviders.ServiceManager;
import com.novell.vo.sessionManager.PortalSession;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;


/*
 *  This class is used to centralize authentication control.
 */

public class AuthenticationManager {

    /**
     * Session key for the PostAuthServiceDelegateInfo array built by
     * processPostAuthenticationServices and walked by delegateToPostAuthServiceDelegates.
     */
    private static final String SESSION_ATTR_POST_AUTH_SERVICE_DELEGATES = "System.authentication.PostAuthServiceDelegates";
    /**
     * Serves as both the portal setting name that lists PostAuthService class names and the
     * servlet-context attribute that holds the created instances. The instance list is therefore
     * shared by every session.
     */
    private static final String SETTING_POST_AUTH_SERVICES = "System.authentication.PostAuthServices";


    /**
     * Loaded with the JVM default locale when the class loads; init reloads it with the configured
     * system locale.
     */
    static  ResourceBundle m_res = ResourceBundle.getBundle("com.novell.vo.authentication.AuthenticationRes");

    public static final String CTX_LOGIN_USER_DNS = "CTX_LOGIN_USER_DNS";

    private final static String DT = "AuthenticationManager";
    /**
     * Global listeners, notified for every session's login and logout. Per-session listeners live
     * in the session under SESS_LISTENERS instead.
     */
    private static Vector authListeners = new Vector();

    // portal connection
    private static final String PORTAL_CONNECTION = "AuthenticationManager.PortalConnection";

    // public connection
    private static final String PUBLIC_CONNECTION = "AuthenticationManager.PublicConnection";

    // currently authenticating connection
    private static final String AUTHENTICATING_PORTAL_CONNECTION = "AuthenticationManager.AuthenticatingPortalConnection";

    // currently authenticating connection properties
    private static final String AUTHENTICATING_PROPERTIES = "AuthenticationManager.AuthenticatingProperties";

    public static final SingleSignOnProvider defaultSSOProvider = new DefaultSSO();

    /**
     * Session key for the LDAPCredentials of the logged-in user, read back by
     * getCurrentCredentials.
     */
    private static final String CREDENTIALS = "PortalCredentials";
    /**
     * PORTAL_ID, USER_CREDENTIALS_ENTRY and PORTAL_ID_KEY are the secret-store coordinates that
     * unlockSS and deleteSS use to save the user's own credentials.
     */
    private static final String PORTAL_ID  = "Portal";

    private static final String USER_CREDENTIALS_ENTRY = "USER";
    private static final String PORTAL_ID_KEY  = "Portal_2000";

    /**
     * beginPortalLogin sets this after a successful bind, while STATE_VALUE only becomes logged in
     * in finishAuthentication. Between the two calls, a session has bound but not yet finished its
     * post-auth steps.
     */
    public static final String AUTHENTICATION_PROCESS_STATE = "System.AuthProcessState";
    public static final String STATE_VALUE = "System.CurrentState";
    public static final String STATE_LOGGED_IN = "StateLoggedIn";
    public static final String STATE_LOGGED_OUT = "StateLoggedOut";

    /**
     * Session key holding one of the SS states below; the code here sets LOCKED and OKAY.
     */
    public static final String STATE_SS_VALUE = "SS.CurrentState";
    public static final String STATE_SS_LOCKED = "SSLocked";
    public static final String STATE_SS_PROMPT = "SSLockedPrompt";
    public static final String STATE_SS_OKAY = "SSOkay";
    public static final String STATE_SS_MANAGE = "SSManage";

    public static final String SESS_LISTENERS = "SessionListeners";

    public static final String ICS_SSO = "ICS_SSO";
    public static final String CONTEXTLESS_LOGIN_ALLOW_WILDCARD = "Authentication.AllowWildcard";

    /**
     * Set once by initSSProvider and stays null if init never ran or instantiation failed. Every
     * secret-store method here dereferences it.
     */
    private static AuthSSProvider ssProvider = null;

	/**
	 *  should be called during portal init to start AuthenticationManager
	 */
	public static void init () {
		m_res = ResourceBundle.getBundle( "com.novell.vo.authentication.AuthenticationRes", ConfigManager.getSystemLocale() );
		initPostAuthServices();
        initSSProvider();
	}

	/**
	 *  should be called during portal destroy to destroy AuthenticationManager
	 */
	public static void destroy() {
		destroyPostAuthServices();
	}

	/**
	 * A PortalException from one service is logged and the loop continues, so the remaining
	 * services are still destroyed.
	 */
	private static void destroyPostAuthServices() {
		List postAuthServices = getPostAuthServices();
		if( postAuthServices == null )
			return;
		Iterator itr = postAuthServices.iterator();
		while( itr.hasNext() ) {
			PostAuthService postAuthService = ( PostAuthService )itr.next();
			try {
				postAuthService.destroy();
			} catch( PortalException pe ) {
				Debug.log( DT, 1, pe );
			}
		}
	}

	/**
	 * Returns null when init stored nothing. That happens when the setting is absent or no service
	 * could be created, because an empty list is never stored.
	 */
	private static List getPostAuthServices() {
		return ( List )WebappUtil.getStaticServletContext()
			.getAttribute( AuthenticationManager.SETTING_POST_AUTH_SERVICES );
	}

	/**
	 * Each configured class name is loaded and its init called. Classes that cannot be created are
	 * skipped, and services whose init throws PortalException are logged and left out of the list.
	 */
	private static void initPostAuthServices() {
		String[] postAuthServiceNames = ConfigManager.getPortalSettings( AuthenticationManager.SETTING_POST_AUTH_SERVICES );
		if( postAuthServiceNames == null )
			return;

		List postAuthServices = new ArrayList();
		for( int i = 0; i < postAuthServiceNames.length; i++ ) {
			String postAuthServiceName = postAuthServiceNames[ i ];
			PostAuthService postAuthService = createPostAuthService( postAuthServiceName );
			try {
				if( postAuthService != null ) {
					postAuthService.init();
					postAuthServices.add( postAuthService );
				}
				else {
					// For this one class name, a failed creation throws ClassFormatError. It is an
					// Error, not a PortalException, so it escapes the catch below and aborts init.
					if( postAuthServiceName.equalsIgnoreCase( "com.novell.forgotpassword.PostAuthentication" ) )
					{
						throw new ClassFormatError("update error, please restart tomcat");
					}
				}
			} catch( PortalException e ) {
				if( postAuthServiceName != null )
					Debug.log( DT, 1, "postAuthServiceName: " + postAuthServiceName );
				Debug.log( DT, 1, e );
			}
		}
		// Only a non-empty list is published, so callers test for null rather than for an empty
		// list.
		if( !postAuthServices.isEmpty() )
			WebappUtil.getStaticServletContext().setAttribute( AuthenticationManager.SETTING_POST_AUTH_SERVICES, postAuthServices );
	}

	/**
	 * Uses the public no-argument constructor through reflection. Load, instantiation and access
	 * failures are logged and yield null.
	 */
	private static PostAuthService createPostAuthService( String postAuthServiceName ){
		PostAuthService postAuthService = null;
		try {
			Class authClass = Class.forName( postAuthServiceName );
			if ( authClass != null ){
				postAuthService = ( PostAuthService ) authClass.newInstance();
			}
		} catch ( ClassNotFoundException e ) {
			Debug.log( DT, 1, e );
		} catch ( InstantiationException ie ) {
			Debug.log( DT, 1, ie );
		} catch ( IllegalAccessException iae ) {
			Debug.log( DT, 1, iae );
		}
		return postAuthService;
	}

    /**
     * The null check means the provider is built at most once per class load. The class name comes
     * from ConfigManager.getProperty, with the portal setting and then the PortalSecretStoreImpl
     * name passed as fallbacks. Any creation failure is logged and ssProvider stays null.
     */
    private static void initSSProvider() {
        if (ssProvider == null) {
			String ssProviderClass = ConfigManager.getProperty("AuthSSProvider",
					ConfigManager.getSingleSetting("AuthSSProvider","com.novell.vo.authentication.sso.PortalSecretStoreImpl"));
			try {
				ssProvider  = (AuthSSProvider)(Class.forName(ssProviderClass)).newInstance();
			} catch (Exception e) {
				Debug.log(DT, 1, "Could not create a SSProvider instance: " + ssProviderClass);
				Debug.log(DT, 1, e);
			}
        }
    }

    /**
     * Opens the secret store with the old password (flag 1). If newPwd is non-empty, it
     * re-encrypts the store under the new password. It then rewrites the stored user credentials,
     * refreshes the cookie password and marks the store OK. Any SSException marks the store LOCKED
     * and leaves a localized message under SS_MESSAGE. newPwd must be non-null because its length
     * is read.
     */
    public static void unlockSS(String oldPwd,String newPwd,PortalSession session) {
		try {
		    ssProvider.initializeAuthMgr(session, oldPwd, 1);
		    if (newPwd.length() > 0)
			    syncStorage(session, oldPwd, newPwd);
		    // Runs after syncStorage so that, when a logged-in connection exists,
		    // getCurrentCredentials already returns credentials rebuilt with the new password.
		    setCredentials(session,PORTAL_ID,USER_CREDENTIALS_ENTRY,getCurrentCredentials(session),PORTAL_ID_KEY);
		    updateCookiePassword(session, newPwd);
		    session.setAttribute(STATE_SS_VALUE,STATE_SS_OKAY);
		} catch (SSException e) {
		    // Lock the secret store when it cannot be unlocked
		    session.setAttribute(STATE_SS_VALUE,STATE_SS_LOCKED);
		    session.setAttribute("SS_MESSAGE",m_res.getString("Password_Invalid"));
		    Debug.log(DT,1,"Couldn't set credentials for the Secret Store.");
		}
    }

	/**
	 * Rejects a second login on a session that already holds a logged-in connection. The caller's
	 * Properties are modified when the directory uses SSL. If pc.login throws, nothing is stored
	 * in the session.
	 */
	public static void beginPortalLogin( Properties props, PortalSession session)
			throws LoginException, SSException {
		if( null != ( PortalConnection )session.getAttribute( PORTAL_CONNECTION ) )
            throw new LoginException( m_res.getString("Already_logged_in_") );

        PortalConnection pc = new PortalConnection();

		if (ConfigManager.useDirectorySSL(props.getProperty("Directory"))) {
			props.setProperty("UseSSL","true");
		}

		// Init and connect to directory.
        pc.setProperties(props);
		pc.login();

		// The connection is held under the authenticating keys, not PORTAL_CONNECTION. The session
		// therefore still reads as logged out until finishAuthentication promotes it.
		session.setAttribute(AUTHENTICATING_PROPERTIES,props);
		session.setAttribute(AUTHENTICATING_PORTAL_CONNECTION,pc);
		session.setAttribute(AUTHENTICATION_PROCESS_STATE,STATE_LOGGED_IN);

		processPostAuthenticationServices( session, pc );
	}

	/**
	 * Gathers delegate infos from every service in configured order. A PostAuthServiceException
	 * skips that service. A HaltPostAuthProcessingException is rethrown with the same message
	 * before the session attributes are touched. With no services configured, the method returns
	 * without changing the session.
	 */
	public static void processPostAuthenticationServices( PortalSession session,
					PortalConnection pc )
			throws HaltPostAuthProcessingException {
		List postAuthServices = getPostAuthServices();
		if( postAuthServices == null )
			return;

		Iterator itr = postAuthServices.iterator();
		List postAuthServiceDelegates = new ArrayList();
		while( itr.hasNext() ) {
			PostAuthService postAuthService = ( PostAuthService )itr.next();
			try {
				postAuthServiceDelegates.addAll( postAuthService.getPostAuthServiceDelegates( session, pc ) );
			} catch( HaltPostAuthProcessingException e ) {
				Debug.log( DT, 1, e );
				throw new HaltPostAuthProcessingException( e.getLocalizedMessage() );
			} catch( PostAuthServiceException pase ) {
				Debug.log( DT, 1, pase );
			}
		}
		session.setAttribute( SESSION_ATTR_POST_AUTH_SERVICE_DELEGATES,
			( PostAuthServiceDelegateInfo[] )
				postAuthServiceDelegates.toArray( new PostAuthServiceDelegateInfo[ postAuthServiceDelegates.size() ] ) );
		// Resetting the index to 0 makes the next delegateToPostAuthServiceDelegates call save the
		// current main gadget and start from the first delegate.
		setPostAuthServiceDelegateIndex( session, 0 );
	}

	/*
	* Something is just coming back after running a post auth delegate service.
	* Run the next one on the list or if all have been run, set things back up
	* for the application gadget and finish login
	* Returns true when there are no additional PostAuthServices. False otherwise.*/
	public static boolean delegateToPostAuthServiceDelegates( HttpServletRequest req, PortalSession session, GadgetInstance gadget ) {
		// Example with two delegates: the first call saves state, runs delegate 0 and returns
		// false with index 1. The second call runs delegate 1 and returns false with index 2. The
		// third call restores the saved gadget and stylesheet flag and returns true. With no
		// delegate array, the first call saves and restores the same values and returns true.
		int postAuthServiceDelegateIndex = getPostAuthServiceDelegateIndex( session );
		PostAuthServiceDelegateInfo[] postAuthServices =
			( PostAuthServiceDelegateInfo[] )session.getAttribute( AuthenticationManager.SESSION_ATTR_POST_AUTH_SERVICE_DELEGATES );

		// The main page gadget and stylesheet flag are saved only on the first step, so later
		// steps cannot overwrite them with a delegate's gadget.
		if( postAuthServiceDelegateIndex == 0 ) {
			GadgetInstance mainGadget = ( GadgetInstance )session.getAttribute( "System.MainPageGadgetInstance" );
			String previousDontUseSystemStylesheets = ( String )session.getAttribute( "System.DontUseSystemStylesheets" );
			if( previousDontUseSystemStylesheets != null )
				session.setAttribute( "System.PreviousDontUseSystemStylesheets",
					previousDontUseSystemStylesheets );
			if( mainGadget != null )
				session.setAttribute( "System.PrevMainPageGadgetInstance", mainGadget );
		}

		if( postAuthServices != null
				&& postAuthServiceDelegateIndex < postAuthServices.length ) {
			try {
				session.setAttribute( "System.MainPageGadgetInstance",
                    GadgetManager.delegateToGadget(gadget, session, req,
                        postAuthServices[ postAuthServiceDelegateIndex ].getServiceName(),
                        postAuthServices[postAuthServiceDelegateIndex].getLifeCycle()) );
            } catch( PortalException e ) {
				// A PortalException is logged and the index still advances below, so a failing
				// delegate is passed over on the next call.
				Debug.log( DT, 1, e );
			}
			postAuthServiceDelegateIndex++;
			setPostAuthServiceDelegateIndex( session, postAuthServiceDelegateIndex );
			return false;
		}

		// Restores only values that were saved; if nothing was saved, the delegate's gadget stays
		// as the main page gadget.
		GadgetInstance previousMainGadget = ( GadgetInstance )session.getAttribute( "System.PrevMainPageGadgetInstance" );
		if( previousMainGadget != null )
			session.setAttribute( "System.MainPageGadgetInstance", previousMainGadget );
		String previousDontUseSystemStylesheets = ( String )session.getAttribute( "System.PreviousDontUseSystemStylesheets" );
		if( previousDontUseSystemStylesheets != null )
			session.setAttribute( "System.DontUseSystemStylesheets",
				previousDontUseSystemStylesheets );
		return true;
	}

	private static int getPostAuthServiceDelegateIndex( PortalSession session ) {
		// A missing attribute counts as index 0.
		Integer i = ( Integer )session.getAttribute( "System.authentication.PostAuthServiceDelegateIndex." );
		if( i != null )
			return i.intValue();
		else
			return 0;
	}

	private static void setPostAuthServiceDelegateIndex( PortalSession session, int i ) {
		session.setAttribute( "System.authentication.PostAuthServiceDelegateIndex.", new Integer( i ) );
	}

	/**
	 * Requires beginPortalLogin to have stored the authenticating properties and connection;
	 * otherwise props is null and getProperty throws. The method then promotes the connection and
	 * drops the public one. It sets the user DN and CN and runs user fix-up, logging any failure.
	 * Next it opens the secret store with the login password, stores the credentials and posts the
	 * login event. Finally it notifies the global listeners, sets the language and builds the
	 * user's page.
	 */
	public static void finishAuthentication( PortalSession session) {

		Properties props = getAuthenticationProperties(session);
		PortalConnection myConnection = getAuthenticationPortalConnection(session);

		// We're good to go.  Set the new connection in the session.
		session.setAttribute(PORTAL_CONNECTION,myConnection);
		session.setAttribute(STATE_VALUE,STATE_LOGGED_IN);

		// Dump the public connection.
		clearPublicConnection(session);

		String user = props.getProperty("Username");

		// Get the dn and cn of the user.
		setUserDNAndCN(session, user);

        // Do special checking for users who are logging in
        // that first time.
        try {
            ConfigManager.fixUpUser(user);
        } catch (PortalDirectoryException e) {
			Debug.log(DT, 1, "Unable to fixup user: [" + user + "]");
        }

		// Init communication with Secret Store Manager.
		try {
		    ssProvider.initializeAuthMgr(session, props.getProperty("Password"), 1);
		    session.setAttribute(STATE_SS_VALUE,STATE_SS_OKAY);
		} catch (SSException e) {
			// Only an out-of-sync store is marked LOCKED; other secret-store failures leave
			// STATE_SS_VALUE as it was.
			if (e.getMessage().equals(SSException.SS_STORE_OUT_OF_SYNC)) {
				session.setAttribute(STATE_SS_VALUE,STATE_SS_LOCKED);
			}
			Debug.log(DT,1,"Couldn't set credentials for the Secret Store.");
		}

		session.setAttribute(CREDENTIALS,new LDAPCredentials(props.getProperty("Username"),props.getProperty("Password")));

        // Send off a login event.
        PortalEventManager.postEvent(new PortalLoginEvent(session));

        // Only global listeners get loginEvent here; per-session listeners are called only from
        // portalLogout.
        for (Enumeration e = authListeners.elements(); e.hasMoreElements(); ) {
            AuthenticationEventListener ael = (AuthenticationEventListener)e.nextElement();
            ael.loginEvent(session);
        }

		// Set up this users prefered language.
		PortalLang.setupLang(myConnection,session);

		// Set up the users page.
		ConfigManager.buildMyPage(session);

        myConnection.setLastUsed(0L);
    }


    private static PortalConnection getAuthenticationPortalConnection(PortalSession session) {
        return (PortalConnection)session.getAttribute(AUTHENTICATING_PORTAL_CONNECTION);
    }


    private static Properties getAuthenticationProperties(PortalSession session) {
        return (Properties)session.getAttribute(AUTHENTICATING_PROPERTIES);
    }


    /**
     * Package-private instance method; sets only the state flag, without touching the connection
     * attributes.
     */
    void finishPostAuthentication(PortalSession session) {
        session.setAttribute(STATE_VALUE,STATE_LOGGED_IN);
    }


    public static final void portalChangePassword(PortalSession session, String currentPass, String newPass) throws PortalDirectoryException {
    	// Changes the password in the directory as well as on the connection.
    	portalChangePassword( session, currentPass, newPass, true );
    }

    /**
     * Acts on whatever getConnection returns, which is the public connection when no one is logged
     * in. With actuallyChangePassword false, only the connection's cached password and expiry flag
     * change. A null currentPass skips unlocking the secret store and just marks it OK. newPass
     * must be non-null when currentPass is non-null, because unlockSS reads its length.
     */
    public static final void portalChangePassword(PortalSession session, String currentPass, String newPass, boolean actuallyChangePassword ) throws PortalDirectoryException {
		PortalConnection myConnection = getConnection(session);

        if (actuallyChangePassword)
            // Change password in the directory
            myConnection.setPassword(myConnection.getUsername(),currentPass,newPass);

		myConnection.setConnectionPassword(newPass);
		myConnection.setPasswordExpired(false);

        // Say okay.
		if (currentPass != null)
		unlockSS(currentPass,newPass,session);
		else
		session.setAttribute(STATE_SS_VALUE,STATE_SS_OKAY);
		// Cached session cookies are dropped after a password change.
		session.removeAttribute("SESSION_COOKIES");
    }


    /**
     * The CN is the text between the first '=' and the first ','. For example,
     * "cn=jdoe,ou=users,o=org" gives "jdoe". A name without '=' gives indexOf -1 + 1 = 0, so
     * "jdoe" stays "jdoe". A null or empty DN stores empty strings for both attributes.
     */
    public static final void setUserDNAndCN(PortalSession session, String userDN) {
        String userCN = null;

        if (userDN == null || userDN.equals("")) {
            Debug.log(DT, 2, "UserDN and CN could not be set.");
            session.setAttribute("USERDN", "");
            session.setAttribute("USERCN", "");
        } else {
            // Get the cn of the user.
            session.setAttribute("USERDN", userDN);
            int attributePosition = userDN.indexOf("=");
            int commaPosition = userDN.indexOf(',');
            if (commaPosition != -1) {
                userCN = userDN.substring(attributePosition + 1, commaPosition);
            } else {
                userCN = userDN.substring(attributePosition + 1);
            }
            session.setAttribute("USERCN", userCN.trim());
        }
    }


    /**
     * Throws LogoutException when only a public connection or no connection exists. Pre-logout
     * listeners run first, global then per-session. Then come the service provider logouts, the
     * secret-store logout and the directory logout. After that, container gadget threads are
     * stopped, the logout event is posted and the session is reset to the public user. Finally,
     * post-logout listeners run and the logged-out session timeout is applied.
     */
    public static void portalLogout(PortalSession session) throws LogoutException {
		PortalConnection connection = ( PortalConnection )session.getAttribute( PORTAL_CONNECTION );
		if ( null != connection) {

            Enumeration e = authListeners.elements();
            while (e.hasMoreElements()) {
                AuthenticationEventListener ael = (AuthenticationEventListener)e.nextElement();
                ael.preLogoutEvent(session);
            }

            // Read once and reused for the post-logout calls, even though the attribute is removed
            // at the end.
            Vector sessListeners = (Vector)session.getAttribute("SessionListeners");
            if (sessListeners != null) {
                e = sessListeners.elements();
                while (e.hasMoreElements()) {
                    AuthenticationEventListener ael = (AuthenticationEventListener)e.nextElement();
                    ael.preLogoutEvent(session);
                }
            }

            // Every registered service provider is cast to Authenticatable and told to log out.
            Enumeration providers = ServiceManager.getProviders(session);
            Authenticatable auth;
            while (providers.hasMoreElements()) {
                auth = (Authenticatable)providers.nextElement();
                auth.logout();
            }
            session.removeAttribute("SESSION_COOKIES");

            // Indicate that the user has logged out
            ssProvider.logoutAuthMgr(session);

			// A LogoutException thrown here propagates before PORTAL_CONNECTION is removed, so the
			// session still counts as logged in.
			connection.logout();

			Hashtable instances = (Hashtable)session.getAttribute
				("System.SessionGadgetInstances");
			// Only ContainerGadget instances have active gadget threads to stop; other gadgets are
			// left untouched.
			if (instances != null && instances.size() != 0) {
				for (Enumeration en = instances.elements(); en.hasMoreElements();) {
					GadgetInstance gadget = (GadgetInstance)en.nextElement();

					// shutdown any active gadget thread
					if (gadget instanceof ContainerGadget) {
						( (ContainerGadget)gadget).destroyActiveGadgetThreads();
					}
				}
			}

            // Send off a logout event.
            PortalEventManager.postEvent(new PortalLogoutEvent(session));

			session.removeAttribute( PORTAL_CONNECTION );

			session.setAttribute(STATE_VALUE,STATE_LOGGED_OUT);
			session.setAttribute(STATE_SS_VALUE,STATE_SS_OKAY);

			// Reset the user DN and CN to the public user
			setUserDNAndCN(session,ConfigManager.getPublicUserName());
			session.removeAttribute("System.SessionDirectoryProvider");


            // Post-Logout code
            e = authListeners.elements();
            while (e.hasMoreElements()) {
                AuthenticationEventListener ael = (AuthenticationEventListener)e.nextElement();
                ael.postLogoutEvent(session);
            }

            if (sessListeners != null) {
                e = sessListeners.elements();
                while (e.hasMoreElements()) {
                    AuthenticationEventListener ael = (AuthenticationEventListener)e.nextElement();
                    ael.postLogoutEvent(session);
                }

                // Dropping the list means per-session listeners do not carry over into a later
                // login on the same session.
                session.removeAttribute("SessionListeners");
            }


            ConfigManager.setLoggedOutUsersSessionTimeout(session);
		} else {
            throw new LogoutException( m_res.getString("Not_logged_in_") );
		}
    }


    /**
     * Logs in from an HTTP Basic Authorization header, following the same begin, delegate and
     * finish steps as an interactive login. It returns quietly when the header is absent.
     */
    public static void processBasicAuth(HttpServletRequest req, PortalSession session)
        throws LoginException {

        String user, pass = null;
        Properties props = new Properties();

        // get the encodedStr from request.
        String auth = req.getHeader("Authorization");

        // no basic auth header
        if (auth == null)
            return;

        try {
            // substring(6) skips the six-character "Basic " scheme prefix before MIME Base64
            // decoding.
            byte [] byteStr = java.util.Base64.getMimeDecoder().decode(auth.substring(6));
            // Decodes the bytes with the platform default charset.
            String decodedStr = new String(byteStr);

            // Splits on the first colon, so a decoded "jdoe:pa:ss" gives user "jdoe" and password
            // "pa:ss". Text without a colon makes substring throw, and the generic catch below
            // logs it.
            user = new String(decodedStr.substring(0, decodedStr.indexOf(":")));
            pass = decodedStr.substring(decodedStr.indexOf(":") + 1,
                                        decodedStr.length());

            // Log in to the default portal directory.
            String directory = ConfigManager.getPortalDirectory();
            if (user != null) {
                user = getFullLdapDN(user, session);
                props.setProperty("Username", user);
            }
            if (pass != null)
                props.setProperty("Password", pass);
            if (directory != null)
                props.setProperty("Directory", directory);

            // Authenticate with LDAP.
            Debug.log(DT, 1, "Login as user: [" + user + "]");
            AuthenticationManager.beginPortalLogin(props, session);

            session.removeAttribute("Gadget.Authenticator.ErrorString");
            session.removeAttribute("Gadget.Authenticator.ErrorStringEx");

			// When no post-auth delegates are configured, login completes here. Otherwise the
			// first delegate gadget is installed and finishAuthentication is not called by this
			// method.
			if ( delegateToPostAuthServiceDelegates( req, session, GadgetManager.getAuthService( session ) ) ) {
				AuthenticationManager.finishAuthentication(session);
			}

            // Set whether or not delegates are still pending.
            session.setAttribute(ICS_SSO, "true");
        } catch (MultipleLdapObjectsException munfe) {
            // Keep the password for the contextless login selection
            if (pass != null)
                session.setAttribute("CTX_LOGIN_PW", pass);
            throw new BasicAuthException();
        } catch( LoginException le ) {
            // Authentication failed.  Something is wrong with the credentials.
            String err = m_res.getString("Login_failed_Please");
            String exErr = le.getLocalizedMessage();

            if (err != null) {
                session.setAttribute("Gadget.Authenticator.ErrorString", err);
            }

            if (exErr != null) {
                session.setAttribute("Gadget.Authenticator.ErrorStringEx", exErr);
            }

            // fire login failed event
            props.put("BROWSER_ADDR", getUserIPAddress(session));
            PortalEventManager.postEvent(new PortalLoginFailedBadCredentialsEvent(props));

            Debug.log(DT, 1, le);
        } catch (Exception e) {
            Debug.log(DT, 1, e);
        }
    }

    /**
     * Resolves a typed user name to a full DN. With contextless login on (the default setting is
     * 1) and a non-empty public user name, the directory is searched. One match returns that DN.
     * Several matches store the list under CTX_LOGIN_USER_DNS and throw. No match or a search
     * error falls through to normalizing the name on the current connection, and the typed name is
     * returned unchanged if normalization throws.
     */
    public static String getFullLdapDN(String user, PortalSession session) throws MultipleLdapObjectsException {

        // were we able to determine the DN of the login user?
        boolean userDNSet = false;

        // holds user DN if found via contextless login
        String userDN = null;

        // see if the user name is an LDAP style name
        // if not search for it
        if (ConfigManager.getSingleIntSetting("Contextless Login", 1) != 0) {
             /*
               * If contextless login is turned on, do an identity search for the
               * user name.
               * If the search returns more than one result
               * to bubble exception to caller.
               */
            if (ConfigManager.getPublicUserName().length() > 0) {
                if (user != null){
                    Collection userDNList = null;
                    try {
                        // A search failure is logged and treated like no match.
                        userDNList = ObjectContextSearch.getObjectFullDNList(user, session);
                    } catch (com.novell.vo.PortalException ue) {
                        Debug.log(DT, 1, ue);
                    }
                    if(userDNList != null ){
                        int usize = userDNList.size();

                        if (usize > 0) {
                             if ( usize > 1 ) {
                                 session.setAttribute(AuthenticationManager.CTX_LOGIN_USER_DNS, userDNList);
                                 throw new MultipleLdapObjectsException();
                             } else {
                                 Iterator il = userDNList.iterator();
                                     if (il != null){
                                         userDN = (String)il.next();
                                         userDNSet = true;
                                     }
                             }
                         }
                    }
                }
            }
        }
        String full_ldap_dn = null;

        if( ! userDNSet ) {
            // contextless login is turned off
            // use the original user account as the
            // default.
            // Try to normalize the user name entered.  If the user
            // is not in the store, use the user name entered without
            // modification.

            full_ldap_dn=user;

            // When not logged in, this is the public connection, which may be created on this
            // call.
            PortalConnection pc = getConnection(session);
            try{
                  full_ldap_dn = pc.normalizeObjectDN(user);
            }catch (PortalDirectoryException e){
            }
        } else {
            // used for contextless login
            full_ldap_dn = userDN;
        }

        return full_ldap_dn;
    }

    /**
     * Returns the normalized DN for names containing '='. It returns null for names without '=' or
     * when normalization throws. getConnection runs first, so even a plain name can set up the
     * public connection.
     */
    public static String isLdapFormat(String user, PortalSession session)
    {
        PortalConnection pc = getConnection(session);

        // Try to normalize the user name entered.  Returns null if the
        // name is not in LDAP format or cannot be normalized.

        String full_ldap_dn = null;

        try{
            if (user.indexOf('=') == -1)
            {
                return full_ldap_dn;
            }
            full_ldap_dn = pc.normalizeObjectDN(user);
        } catch (PortalDirectoryException e)
        {
        }

        return full_ldap_dn;
    }

    /**
     * Add an authentication event listener
     *
     * @param listener the authentication event listener to add
     *
     */
	public static void addAuthenticationListener(AuthenticationEventListener listener) {
        // Gadget listeners are stored in their own session so they are dropped at that session's
        // logout. A gadget without a session is logged and not registered. All other listeners
        // join the static global list.
        if (null == listener)
            return;

        if (listener instanceof GadgetInstance) {
            GadgetInstance gi = (GadgetInstance) listener;
            PortalSession portalSession = gi.getSession();
            if (portalSession == null) {
                Debug.log("AuthListener: No Session found in "+listener.getClass().toString());
                return;
            }
            addAuthenticationListener(listener, portalSession);
        } else {
		    authListeners.addElement(listener);
        }
	}


    /**
     * Creates the session's Vector on first use. Duplicates are not checked, so adding the same
     * listener twice makes it run twice.
     */
    public static void addAuthenticationListener(AuthenticationEventListener listener, PortalSession portalSession) {
        Vector sessListeners = (Vector)portalSession.getAttribute(SESS_LISTENERS);

        if (sessListeners == null) {
            sessListeners = new Vector();
            portalSession.setAttribute(SESS_LISTENERS, sessListeners);
        }

        sessListeners.addElement(listener);
    }


    public static void removeAuthenticationListener(AuthenticationEventListener listener, PortalSession portalSession) {
        Vector sessListeners = (Vector)portalSession.getAttribute(SESS_LISTENERS);
        if (sessListeners != null) {
            // Vector.remove drops only the first matching occurrence.
            sessListeners.remove(listener);
        }
    }

    public static void removeAuthenticationListener(AuthenticationEventListener listener) {
    }


    /**
     * Retrieve the credentials object from the secret store.
     *
     * @param portalid The portal identifier of the entry.
     * @param user_id The user identifier of the entry.
     * @param entry_id The idenifier of the entry.
     * This id should be unique for the container gadget.
     *
     * @return Returns the Object.
     *
     */
	public static Object getCredentials(PortalSession session, String portalid, String user_id, String entry_id) throws SSException {
		return ssProvider.getCredentials(session,portalid,user_id,entry_id);
	}


	public static Object getCredentials(PortalSession session,GadgetInstance gadget, String user_id, String entry_id) throws SSException {
		// The portal id is the gadget assignment's unique id. If reading it throws, the error is
		// logged and null is passed on, with no class-name fallback.
		GadgetAssignment ga = gadget.getGadgetAssignment();
		String portalid = null;
		try{
			portalid = ga.getUniqueID();
		} catch (Exception e){
			Debug.log("No assignment found",e);
		}
		return ssProvider.getCredentials(session,portalid,user_id,entry_id);

	}

	public static Object getCredentials(PortalSession session, String portalid, String entry_id) throws SSException {
		// Passes entry_id in the user_id position and null as entry_id. For example, ("Cookie",
		// "Key") reads the slot that updateCookiePassword writes with setCredentials(session,
		// "Cookie", "Key", guid, null).
		return getCredentials(session,portalid,entry_id,null);
	}

	public static Object getCredentials(PortalSession session,GadgetInstance gadget, String entry_id) throws SSException {
		return getCredentials(session,gadget,entry_id,null);
	}


    public static Object getCredentials(PortalConnection conn, String portalid, String user_id, String entry_id,String subkey)
                throws SSException, PortalDirectoryException {
		return ssProvider.getCredentials(conn,portalid,user_id,entry_id,subkey);
    }

    public static BasicCredentials getSharedCredentials(PortalSession session, String portalid, String entry_id) throws SSException,PortalDirectoryException {
		return ssProvider.getSharedCredentials(session,portalid,entry_id);
	}

    public static String getUserIPAddress(PortalSession session) {
        Object o = null;

        return (String)session.getAttribute("BROWSER_ADDR");
    }

	/**
	 *  Set secret store credentials
     *
     * @param user_id The user identifier of the entry.
	 * @param obj  The credentials object.
	 */
	public static void setCredentials(PortalSession session, GadgetInstance gadget, String user_id, Object obj ) throws SSException {
		setCredentials(session,gadget,user_id, obj,null);
	}

    /**
     * The portal id is the assignment's unique id, falling back to the gadget class name when
     * missing. Gadgets without an assignment still write to a slot per class.
     */
    public static void setCredentials(PortalSession session, GadgetInstance gadget, String user_id, Object obj ,String subkey )	throws SSException
	{
		GadgetAssignment ga = gadget.getGadgetAssignment();
		String portalid = null;
		try{
			portalid = ga.getUniqueID();
		} catch (Exception e){
			Debug.log("No assignment found",e);
		}
		if(portalid==null){
			portalid = gadget.getClass().getName();
		}

		ssProvider.setCredentials(session,portalid,user_id, obj, subkey);
	}

    public static void setCredentials(PortalSession session, String son, String portalid, Object obj ,String subkey )	throws SSException
    {
        // Arguments are forwarded in order; for example, unlockSS passes PORTAL_ID,
        // USER_CREDENTIALS_ENTRY, the current credentials and PORTAL_ID_KEY as subkey.
        ssProvider.setCredentials(session,son,portalid, obj, subkey);
	}


    public static void setCredentials(PortalConnection conn, String son, String portalid, String entry_id, Object data ,String subkey)
        throws SSException, PortalDirectoryException {
		ssProvider.setCredentials(conn,son,portalid, entry_id, data, subkey);
    }

    public static void setSharedCredentials(PortalSession session, String son, BasicCredentials sc,String subkey) throws SSException, PortalDirectoryException {
		ssProvider.setSharedCredentials(session,son,sc,subkey);
    }

    /**
     * Secret-store errors are logged, not thrown, in this and the other remove methods that catch
     * SSException.
     */
    public static void removeSecretStore(PortalSession session, String user_id, String portalid){
		try {
			ssProvider.removeSecretStore(session,user_id, portalid);
		} catch (SSException e){
			Debug.log("SecretStore",e);
		}
    }

    public static void removeSharedSecretStore(PortalSession session, String son){
		try {
			ssProvider.removeSharedSecretStore(session,son);
		} catch (SSException e){
			Debug.log("SecretStore",e);
		}
    }

    public static void removeCredentials(PortalConnection conn, String user_id, String portalid, String subkey)
                throws PortalDirectoryException {
		ssProvider.removeCredentials(conn,user_id, portalid, subkey);
    }

	/**
	 * Derives the portal id the same way as the gadget setCredentials overload, then passes it
	 * first to removeSecretStore.
	 */
	public static void removeSecretStore(PortalSession session, GadgetInstance gadget, String user_id)
	{
			GadgetAssignment ga = gadget.getGadgetAssignment();
			String portalid = null;
			try{
				portalid = ga.getUniqueID();
			} catch (Exception e){
				Debug.log("No assignment found",e);
			}
			if(portalid==null){
				portalid = gadget.getClass().getName();
			}

			try {
				ssProvider.removeSecretStore(session,portalid, user_id);
			} catch (SSException e) {
				Debug.log("SecretStore",e);
			}
	}

	/**
	 * Re-encrypts the secret store from the old to the new password, logging failures and
	 * continuing. Session credentials are rebuilt with the new password only when a logged-in
	 * connection exists.
	 */
	public static void syncStorage(PortalSession session, String oldpass,String newpass) {
		try {
			ssProvider.syncStorage(session,oldpass,newpass);
		} catch (SSException e) {
			Debug.log("SecretStore",e);
		}
		PortalConnection myConnection = (PortalConnection)session.getAttribute(PORTAL_CONNECTION);
		if (myConnection != null) {
			session.setAttribute(CREDENTIALS,new LDAPCredentials(myConnection.getUsername(),newpass));
		}
	}

	public static int getAuthFlags(PortalSession session) {
		return ssProvider.getAuthFlags(session);
	}

	public static void setAuthFlags(PortalSession session,int flags) {
		ssProvider.setAuthFlags(session,flags);
	}

    public static void unlockSecrets(PortalSession session, Object authData) {
		try {
			ssProvider.unlockSecrets(session,authData);
		} catch (SSException e) {
			Debug.log("SecretStore",e);
		}

	}

    /**
     * Deletes the user's secret store. With a non-empty newPass it stores fresh credentials built
     * from the session DN and marks the store OK. With an empty newPass the store stays deleted
     * and the state is unchanged. Any SSException is only logged.
     */
    public static void deleteSS(PortalSession session, String newPass) {
		try {
			ssProvider.deleteSS(session);
		    if (newPass.length() > 0) {
			    AuthenticationManager.setCredentials(session, PORTAL_ID, USER_CREDENTIALS_ENTRY, new LDAPCredentials(session.getUserDN(),newPass),PORTAL_ID_KEY);
                session.setAttribute(STATE_SS_VALUE,STATE_SS_OKAY);
		    }
		} catch (SSException e) {
		    Debug.log(DT,1,"Couldn't set credentials for the Secret Store.");
		}
    }

	/**
	 * Runs only when the "Encrypted Password Attribute" setting is non-empty. The password is
	 * Java-serialized and passed through XORCrypt with a freshly generated GUID. The resulting
	 * bytes are written to that directory attribute of the user. The GUID is saved in the secret
	 * store under "Cookie"/"Key", and SET_COOKIE is flagged. Any exception is logged and nothing
	 * propagates.
	 */
	private static void updateCookiePassword(PortalSession session,String password) {
		String encAtt = ConfigManager.getSingleSetting("Encrypted Password Attribute");
		// Skip if no encrypted password attribute is set
		if (encAtt != null && encAtt.length() > 0) {
			try {
				String guid = (String) AuthenticationManager.getCredentials(session,"Cookie","Key");
				CryptSS crypto = new XORCrypt();
				ByteArrayOutputStream bos = null;
				ObjectOutputStream oos = null;
				bos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(bos);
				oos.writeObject((Object)password);
				byte [] pwdBytes = bos.toByteArray();
				oos.flush();
				bos.close();

				guid = new GUID().toString();
				crypto.encryptCredentials(guid,pwdBytes);

				PortalConnection pc = getConnection(session);
				pc.writeByteArrayAttribute(session.getUserDN(), encAtt, pwdBytes);

				// Same slot that getCredentials(session, "Cookie", "Key") reads.
				AuthenticationManager.setCredentials(session,"Cookie","Key",guid,null);
				session.setAttribute("SET_COOKIE","true");
			} catch (Exception cse) {
				Debug.log( DT, 1, cse );
			}
		}
	}


	/**
	 * Returns a PortalConnection - this is either the authenticated user's
     * connection or the public user's connection
	 */
	public static PortalConnection getConnection( PortalSession session ) {

		PortalConnection myConnection = (PortalConnection) session.getAttribute(PORTAL_CONNECTION);
		if (null == myConnection) {

    		// Not authenticated
    		myConnection = (PortalConnection) session.getAttribute(PUBLIC_CONNECTION);
    		if (null == myConnection) {

        		// Set up public user connection if none exists.
    			Properties props = new Properties();
    			String directory = ConfigManager.getPortalDirectory();
                props.setProperty("Username", ConfigManager.getPublicUserName());
                props.setProperty("Password", ConfigManager.getPublicUserPassword());
                props.setProperty("Directory", directory);

        		myConnection = new PortalConnection();

				if (ConfigManager.useDirectorySSL(directory)) {
					props.setProperty("UseSSL","true");
				}

                myConnection.setProperties(props);

                MessageFormat msg = new MessageFormat( "Login as PUBLIC USER: [{0}] to directory [{1}]" );
                Object[] msgArgs = new Object[] { props.getProperty("Username"), directory };
                Debug.log( DT, 1, msg.format( msgArgs ) );
                try {
                    myConnection.login();
                  } catch (LoginException e) {
                    msg = new MessageFormat( "Unable to login as: [{0}]" );
                    msgArgs = new Object[] {props.getProperty("Username")};
                    Debug.log( DT, 1, msg.format( msgArgs ) );
                    Debug.log( DT, 1, e );
                    PortalEventManager.postEvent( new PortalInitLoginPublicFailedEvent(session) );
                }
                Debug.log(DT, 1, "  Done!");

        		session.setAttribute(PUBLIC_CONNECTION,myConnection);

        		// Set up this users prefered language.
        		PortalLang.setupLang(myConnection,session);

                 myConnection.setLastUsed(0L);
    		}
		}
		return myConnection;
	}

    /**
     * clearPublicConnection() - clears the public connection of the specified session
     * @param session session containing the public connection
     */

	public static void clearPublicConnection(PortalSession session) {
	    // The attribute is removed even when logout throws; the failure is only logged.
	    PortalConnection pc = (PortalConnection)session.getAttribute(PUBLIC_CONNECTION);
	    if (pc != null) {
            try {
                pc.logout();
            } catch (LogoutException le) {
                Debug.log(DT, 1, "Clearing public connection");
                Debug.log(DT, 1, le);
            }
            session.removeAttribute(PUBLIC_CONNECTION);
	    }
	}

	public static LDAPCredentials getCurrentCredentials(PortalSession session) {
		return (LDAPCredentials)session.getAttribute(CREDENTIALS);
	}

    /**
     * Any value other than exactly STATE_LOGGED_IN, including a missing attribute, is reported as
     * logged out.
     */
    public static String getAuthenticationState(PortalSession session) {
        String myState = (String)session.getAttribute(STATE_VALUE);
        if (null != myState) {
            if (myState.equals(STATE_LOGGED_IN))
                return STATE_LOGGED_IN;
        }

        return STATE_LOGGED_OUT;
    }

	public static ResourceBundle getResourceBundle() {
		return m_res;
	}

}
