/*
 * Wraps a PortalDirectory delegate (a JNDIPortalDirectory) with stored credentials, idle-timeout
 * disconnects, periodic revalidation and multi-server failover, and builds portal-specific
 * directory operations on top of it. Directory reads, writes, searches and schema calls go through
 * retry wrappers that get the delegate from getDirectory, which reconnects or re-authenticates
 * when needed. On a PortalCommunicationException a wrapper retries, then asks ConfigManager for
 * the next server. The higher-level helpers cover ACL trustee strings of the form
 * rights#scope#trustee#attribute, two-way links through list attributes, GUID assignment, XOR
 * encoding keyed by an object's GUID, unique DN generation and schema extension. A connection must
 * be authenticated through login or authenticate before any wrapper is used.
 */
package com.novell.vo.authentication;

import com.novell.vo.configManager.AttrMapper;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.configManager.GUID;
import com.novell.vo.debug.Debug;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 Class representing connection to a user's personal specific directory
 */

public class PortalConnection implements PortalDirectory, Serializable
{
	
	/**
	 * Tag passed to Debug.log by every log call in this class: finalize, reconnect and
	 * re-authenticate messages, GUID creation, trustee additions and the end of schema extension.
	 */
	private static final String DT = "PortalConnection";
	
  // Portal attributes and classes
  //
  public final static String CONFIG_RO_ATTRIBUTE = "bhConfig";
  /**
   * CONFIG_RW_ATTRIBUTE and CONFIG_SS_ATTRIBUTE are each the single MAY attribute of the
   * bhPortalConfigRW and bhPortalConfigSecretStore auxiliary classes that extendSchema defines.
   */
  public final static String CONFIG_RW_ATTRIBUTE = "bhConfigRW";
  public final static String CONFIG_SS_ATTRIBUTE = "bhConfigSecretStore";
  /**
   * Holds the object GUID as bytes. setObjectGUID writes the GUID string's bytes here and
   * getObjectGUID turns them back into a String. extendSchema marks it single-valued. The GUID
   * read from it is also the key that setEncryptedAttribute and verifyEncryptedAttribute pass to
   * encodePassword.
   */
  public final static String GUID_ATTRIBUTE = "bhObjectGUID";
  /**
   * Default link attribute used on both ends by the two-argument linkObjects and unlinkObjects.
   */
  public final static String OBJECT_LIST_ATTRIBUTE = "bhObjectList";

  /**
   * CLASS_NAME_ATTRIBUTE, ARGUMENTS_ATTRIBUTE and the two instance variants appear in the bhGadget
   * definition in extendSchema. INSTANCE_CLASS_NAME_ATTRIBUTE is the only MUST attribute of any
   * class defined there; the others are optional.
   */
  public final static String CLASS_NAME_ATTRIBUTE = "bhClassName";
  public final static String ARGUMENTS_ATTRIBUTE = "bhArguments";
  public final static String INSTANCE_CLASS_NAME_ATTRIBUTE = "bhInstanceClassName";
  public final static String INSTANCE_ARGUMENTS_ATTRIBUTE = "bhInstanceArguments";
  /**
   * GADGET_NAME_ATTRIBUTE is the cn attribute. extendSchema uses it as the naming attribute of
   * every structural class it defines, and getUniqueDN builds its DNs with the same cn= prefix.
   */
  public final static String GADGET_NAME_ATTRIBUTE = "cn";
  public final static String VERSION_ATTRIBUTE = "bhVersion";
  public final static String LOCATION_ATTRIBUTE = "bhLocation";
  public final static String PACKAGE_NAME_ATTRIBUTE = "bhPackageName";
  public final static String GROUP_LIST_ATTRIBUTE = "bhGroupList";
  public final static String QUERY_STRING_ATTRIBUTE = "bhQueryString";
  public final static String PORTAL_DN_ATTRIBUTE = "bhPortalDN";
  public final static String GUID_LIST_ATTRIBUTE = "bhGUIDList";
  public final static String PAGE_LIST_ATTRIBUTE = "bhPageList";
  public final static String THEME_LIST_ATTRIBUTE = "bhThemeList";
  public final static String PAGE_SET_LIST_ATTRIBUTE = "bhPageSetList";
  public final static String EXCLUDE_LIST_ATTRIBUTE = "bhExcludeList";
  public final static String COMMUNITY_LIST_ATTRIBUTE = "bhCommunityList";
  public final static String CM_ACCEPT_LIST_ATTRIBUTE = "bhCmAcceptList";
  public final static String CM_INVITE_LIST_ATTRIBUTE = "bhCmInviteList";
  public final static String CM_ASSIGN_LIST_ATTRIBUTE = "bhCmAssignList";
  public final static String CM_APPROVED_LIST_ATTRIBUTE = "bhCmApprovedList";
  public final static String CM_DENIED_LIST_ATTRIBUTE = "bhCmDeniedList";
  public final static String OWNER_LIST_ATTRIBUTE = "bhOwnerList";
  public final static String COMMUNITY_CONTAINER_ATTRIBUTE = "bhCommunityContainer";
  public final static String REQUEST_LIST_ATTRIBUTE = "bhRequestList";
  public final static String MODULE_LIST_ATTRIBUTE = "bhModuleList";
  public final static String GADGET_LIST_ATTRIBUTE = "bhGadgetList";
  public final static String PARENT_MODULE_LIST_ATTRIBUTE = "bhParentModuleList";
  public final static String CHILD_MODULE_LIST_ATTRIBUTE = "bhChildModuleList";
  public final static String TASK_LIST_ATTRIBUTE = "bhTaskList";
  public final static String COLLECTION_LIST_ATTRIBUTE = "bhCollectionList";

  public final static String MEMBER_QUERY_URL_ATTRIBUTE = "memberQueryURL";
  public final static String UNIQUE_MEMBER_ATTRIBUTE = "uniqueMember";

  /**
   * Class names of portal objects. setObjectGUID and the linkObjects overloads test an object's
   * structuralObjectClass against eight of these, all but PORTAL_CONFIG, COMMUNITY_MEMBERSHIP and
   * GROUP_LIST. They add an auxiliary class only to objects outside that set, and the test uses
   * case-sensitive equals.
   */
  public final static String PORTAL_DIRECTORY_CLASS = "bhPortal";
  public final static String GADGET_DIRECTORY_CLASS = "bhGadget";
  public final static String PORTAL_GROUP_DIRECTORY_CLASS = "bhPortalGroup";
  public final static String PORTAL_CONFIG_DIRECTORY_CLASS = "bhPortalConfig";
  public final static String PAGE_DIRECTORY_CLASS = "bhPage";
  public final static String THEME_DIRECTORY_CLASS = "bhTheme";
  public final static String PAGE_SET_DIRECTORY_CLASS = "bhPageSet";
  public final static String COMMUNITY_DIRECTORY_CLASS = "bhCommunity";
  public final static String COMMUNITY_MEMBERSHIP_DIRECTORY_CLASS = "bhCommunityMembership";
  public final static String GROUP_LIST_DIRECTORY_CLASS = "bhPortalGroupList";
  public final static String MODULE_DIRECTORY_CLASS = "bhModule";

  /**
   * Standard directory class names. The five container classes (country, locality, organization,
   * organizationalUnit, domain) are the ones isContainer accepts and the ones extendSchema lists
   * as allowed parents of the structural portal classes.
   */
  public final static String DYNAMIC_GROUP_DIRECTORY_CLASS = "dynamicGroup";
  public final static String COUNTRY_DIRECTORY_CLASS = "country";
  public final static String LOCALITY_DIRECTORY_CLASS = "locality";
  public final static String ORGANIZATION_DIRECTORY_CLASS = "organization";
  public final static String ORGANIZATIONAL_UNIT_DIRECTORY_CLASS = "organizationalUnit";
  /**
   * Default for the static user class; setUserClass(null) restores it.
   */
  public final static String USER_DIRECTORY_CLASS = "inetOrgPerson";
  public final static String GROUP_DIRECTORY_CLASS1 = "group";
  public final static String GROUP_DIRECTORY_CLASS = "groupOfNames";
  public final static String GROUP_DIRECTORY_CLASS2 = "groupOfUniqueNames";
  public final static String DOMAIN_DIRECTORY_CLASS = "domain";

  // Access rights
  //
  public final static int RIGHTS_COMPARE = 0x0001;
  /**
   * Attribute-level rights bits, stored as the decimal prefix of ACL values. addTrustee and both
   * addTrustees overloads merge with bitwise OR, so RIGHTS_READ | RIGHTS_WRITE gives 2 | 4 = 6,
   * stored as "6#...". linkObjects grants RIGHTS_READ.
   */
  public final static int RIGHTS_READ = 0x0002;
  public final static int RIGHTS_WRITE = 0x0004;
  public final static int RIGHTS_SELF = 0x0008;
  public final static int RIGHTS_ATTR_SUPERVISOR = 0x0020;
  public final static int RIGHTS_ATTR_INHERIT = 0x0040; 

  // Directory Access Rights
  //
  public final static int ENTRY_RIGHTS_BROWSE = 0x0001;
  /**
   * Entry-level rights bits. ENTRY_RIGHTS_ADD and ENTRY_RIGHTS_CREATE share the value 0x0002, so
   * either name sets the same bit.
   */
  public final static int ENTRY_RIGHTS_ADD = 0x0002;
  public final static int ENTRY_RIGHTS_CREATE = 0x0002;
  public final static int ENTRY_RIGHTS_DELETE = 0x0004;
  public final static int ENTRY_RIGHTS_RENAME = 0x0008;
  public final static int ENTRY_RIGHTS_SUPERVISOR = 0x0010; 

  /**
   * Used as the last field of ACL values built by the trustee methods. linkObjects grants, and
   * unlinkObjects removes, an entry whose attribute field is ALL_ATTRIBUTES_RIGHTS. Matching
   * lower-cases both sides, so the bracketed text is compared without regard to case.
   */
  public final static String ALL_ATTRIBUTES_RIGHTS = "[All Attributes Rights]";
  public final static String ENTRY_RIGHTS = "[Entry Rights]";

  // Search levels
  //
  public final static int SEARCH_SCOPE_BASE = 0;
  /**
   * Scope codes forwarded to the delegate's searchDirectory: 0 base only, 1 one level, 2 subtree.
   * getUniqueDN searches one level, and the boolean overload of searchDirectory maps to 2 or 1.
   */
  public final static int SEARCH_SCOPE_ONE = 1;
  public final static int SEARCH_SCOPE_SUB = 2;

  // Timeout for server connections
  //
  public final static String CONNECTION_TIMEOUT = "Connection Timeout";
  /**
   * Default idle timeout in milliseconds, used as is. The configured CONNECTION_TIMEOUT setting is
   * read in seconds and multiplied by 1000 by the constructors, so a setting of 300 becomes 300000
   * ms.
   */
  public final static long DEFAULT_CONNECTION_TIMEOUT = 5000;
  /**
   * Static, so one value serves every PortalConnection in the JVM. Each constructor that finds the
   * setting, or that resets to the default, overwrites it for all instances, and checkTimeout
   * compares idle time against it.
   */
  private static long m_lConnectionTimeout = DEFAULT_CONNECTION_TIMEOUT;

  /**
   * Credentials and target server, set by the four-argument constructor, setProperties or
   * authenticate. getDirectory and the retry wrappers replay them to reconnect without the
   * caller's help. During failover, getNextServer replaces m_sDirectory and m_bUseSSL.
   */
  private String m_sUsername = null; // The name of the authenticated user
  private String m_sPassword = null; // The password of the authenticated user
  private String m_sDirectory = null; // The name/address of the authenticated directory
  private boolean m_bUseSSL = false; // Flag is authenticated using SSL
  /**
   * Both timestamps are System.currentTimeMillis() values, and logout resets both to 0. After a
   * communication error the wrappers zero m_lLastValid, so the next getDirectory call sees an
   * elapsed time above the threshold and asks isValid before using the delegate.
   */
  private long m_lLastValid = 0; // Time we last checked if the LDAP server connection is valid
  private long m_lLastUsed = 0; // Time the connection was last used
  /**
   * Read in getDirectory. When more than this many milliseconds have passed since m_lLastValid,
   * the delegate's isValid is consulted before the connection is used, and a failed check triggers
   * re-authentication.
   */
  private long m_lValidateThreshold = 120000; // Revalidate the connection if it was verified more than 2 minutes ago

  /**
   * Set by login when loginTime sorts after passwordExpirationTime. While it is true, checkTimeout
   * leaves the connection open. Only logout or setPasswordExpired clears it; a second login does
   * not.
   */
  private boolean m_bPasswordExpired = false;
  /**
   * The loginGraceRemaining string as read at login. It is set only when login flags the password
   * as expired, and logout resets it to null.
   */
  private String m_sGraceRemaining = null;

  /**
   * Attempts each retry wrapper and authenticate make against one server before asking
   * getNextServer for another. After a switch the counter restarts at 0 and is then incremented,
   * so the first server gets 3 attempts and each later server gets 2.
   */
  private int m_iRetryCount = 3;

  /**
   * Static flag set by initSSLProvider and shared by all connections.
   */
  private static boolean m_bSSLInited = false;
  /**
   * Delegate that does the directory work. The retry wrappers reach it through getDirectory.
   * authenticate, rawAuthenticate, unauthenticate, disconnect, isAuthenticated, isDisconnected,
   * isValid and addBinaryAttributes call it directly.
   */
  private PortalDirectory m_pd = null;
  /**
   * Transient, so it is null after deserialization; getResourceBundle reloads it on first use.
   */
  transient private ResourceBundle m_res = null;
  
  // Default class used for information from other directory types
  //
  private static String m_sUserClass = USER_DIRECTORY_CLASS;

  /**
     Constructor
   */
  public PortalConnection()
    {
      // The no-argument constructor leaves credentials null, so setProperties or authenticate must
      // supply them before login. Unlike the four-argument form, it does not catch
      // NoClassDefFoundError. When the setting is absent it keeps whatever timeout another
      // instance last stored in the shared static.
      m_pd = new JNDIPortalDirectory();

      String sTime = ConfigManager.getPortalSetting(PortalConnection.CONNECTION_TIMEOUT);
      if (sTime != null)
      {
        try
        {
          // The setting is in seconds: "30" parses to 30, and the next step makes it 30000 ms. A
          // non-numeric value such as "abc" falls back to DEFAULT_CONNECTION_TIMEOUT.
          m_lConnectionTimeout = Long.parseLong(sTime);
          m_lConnectionTimeout *= 1000;
        }
        catch (NumberFormatException ne)
        {
          m_lConnectionTimeout = PortalConnection.DEFAULT_CONNECTION_TIMEOUT;
        }
      }

    }

  /**
     Constructor
     @param sDirectory - The directory
     @param sUsername - The username
     @param sPassword - The password
   */
  public PortalConnection(String sDirectory, String sUsername, String sPassword)
    {
      // Delegates with SSL off.
      this(sDirectory,sUsername,sPassword,false);
    }

  /**
     Constructor
     @param sDirectory - The directory
     @param sUsername - The username
     @param sPassword - The password
     @param bUseSSL - Set if should talk over SSL
   */
  public PortalConnection(String sDirectory, String sUsername, String sPassword, boolean bUseSSL)
    {
      // Only stores the arguments; no connection is made until login or authenticate is called.
      m_pd = new JNDIPortalDirectory();
      m_sUsername = sUsername;
      m_sPassword = sPassword;
      m_sDirectory = sDirectory;
      m_bUseSSL = bUseSSL;

      String sTime = null;
      try
      {
        // A NoClassDefFoundError here means the ConfigManager class could not be loaded at run
        // time. Catching it lets a connection be built without configuration, and sTime then stays
        // null.
        sTime = ConfigManager.getPortalSetting(PortalConnection.CONNECTION_TIMEOUT);
      }
      catch (NoClassDefFoundError nc)
      {
        // The configuration manager is not available; use the default timeout
      }

      // When sTime is null, the else branch restores DEFAULT_CONNECTION_TIMEOUT (5000 ms), and
      // because the field is static every instance now uses that value.
      if (sTime != null)
      {
        try
        {
          m_lConnectionTimeout = Long.parseLong(sTime);
          m_lConnectionTimeout *= 1000;
        }
        catch (NumberFormatException ne)
        {
          m_lConnectionTimeout = PortalConnection.DEFAULT_CONNECTION_TIMEOUT;
        }
      }
      else
        m_lConnectionTimeout = PortalConnection.DEFAULT_CONNECTION_TIMEOUT;
    }

  /**
     Make sure that the connection is closed
   */
  protected void finalize()
    throws Throwable
    {
      // Runs when the collector reclaims the object. logout unbinds the delegate if it is still
      // authenticated. A LogoutException is ignored so that super.finalize still runs.
      Debug.log(DT,1,"finalize::"+m_sUsername);
      try { logout(); }
      catch(LogoutException e) { }
      super.finalize();
    }

  /**
     Login method
     @exception LoginException
   */
  public void login()
    throws LoginException
    {
      // A connection that is already authenticated is unbound first so authenticate starts a new
      // session. An error while unbinding is ignored.
      if (isAuthenticated())
      {
        try { unauthenticate(); }
        catch(PortalDirectoryException pe) {}
      }

      // The three checks run in this order, so a connection missing both directory and username
      // reports only the missing directory. Empty strings are rejected the same as null.
      if (m_sDirectory == null || m_sDirectory.length() == 0)
      {
        ResourceBundle res = getResourceBundle();
        throw new LoginException(res.getString("No_directory"));
      }

      if (m_sUsername == null || m_sUsername.length() == 0)
      {
        ResourceBundle res = getResourceBundle();
        throw new LoginException(res.getString("No_user_name"));
      }

      if (m_sPassword == null || m_sPassword.length() == 0)
      {
        ResourceBundle res = getResourceBundle();
        throw new LoginException(res.getString("No_password_specified"));
      }

      try
      {
        // authenticate can switch m_sDirectory and m_bUseSSL through failover, so after login the
        // stored directory may differ from the one originally set.
        authenticate(m_sDirectory,m_sUsername,m_sPassword,m_bUseSSL);
        // Both clocks start at the same instant, so neither the revalidation in getDirectory nor
        // the idle check in checkTimeout fires right after login.
        m_lLastValid = System.currentTimeMillis();
        m_lLastUsed = m_lLastValid;

        if (m_sUsername != null && m_sPassword != null)
        {
          try
          {
            String lGraceRemaining = null;
            String lGraceLimit = null;
            String loginTime = null;
            String passwordExpirationTime = null;
         
            // Builds the four attribute requests, and readAttributes fills each
            // PortalObjectAttribute's data vector in place. The loop below expects String values
            // for the two grace attributes and byte[] values for the two time attributes.
            Vector vecPAttrs = new Vector();
            PortalObjectAttribute attr = new PortalObjectAttribute("loginGraceRemaining",1,null);
            vecPAttrs.add(attr);
         
            attr = new PortalObjectAttribute("loginGraceLimit",1,null);
            vecPAttrs.add(attr);
         
            attr = new PortalObjectAttribute("loginTime",3,null);
            vecPAttrs.add(attr);

            attr = new PortalObjectAttribute("passwordExpirationTime",3,null);
            vecPAttrs.add(attr);

            // m_sUsername is passed as the DN to read from. Any PortalDirectoryException from this
            // read is swallowed by the inner catch, so login still succeeds and the expiry fields
            // stay as they were.
            readAttributes(m_sUsername,vecPAttrs);

            // Names are matched ignoring case. Attributes with a null data vector are skipped, and
            // only the first value of each attribute is kept.
            for (int j = 0; j < vecPAttrs.size(); j++)
            {
              PortalObjectAttribute patrDirect = (PortalObjectAttribute)vecPAttrs.elementAt(j);
              Vector vData = patrDirect.getData();
              if (vData != null)
              {
                String sAName = patrDirect.getName();
         
                if (sAName.equalsIgnoreCase("loginGraceRemaining"))
                {
                  if (vData.size() > 0)
                    lGraceRemaining = (String)vData.elementAt(0);
                }
                else if (sAName.equalsIgnoreCase("loginGraceLimit"))
                {
                  if (vData.size() > 0)
                    lGraceLimit = (String)vData.elementAt(0);
                }
                else if (sAName.equalsIgnoreCase("loginTime"))
                {
                  if (vData.size() > 0)
                  {
                    // Time values arrive as byte arrays and become Strings with the platform
                    // default charset.
                    byte[] bData = (byte[])vData.elementAt(0);
                    if (bData != null)
                      loginTime = new String(bData);
                  }
                }
                else if (sAName.equalsIgnoreCase("passwordExpirationTime"))
                {
                  if (vData.size() > 0)
                  {
                    byte[] bData = (byte[])vData.elementAt(0);
                    if (bData != null)
                      passwordExpirationTime = new String(bData);
                  }
                }
              }
            }

            // The password counts as expired when loginTime sorts after passwordExpirationTime.
            // This is a plain string comparison, which follows time order when both values share
            // the same fixed-width layout. If either attribute is missing, nothing is decided and
            // m_bPasswordExpired keeps its previous value.
            if (loginTime != null && passwordExpirationTime != null)
            {
              if (loginTime.compareTo(passwordExpirationTime) > 0)
              {
                m_bPasswordExpired = true;
                m_sGraceRemaining = lGraceRemaining;
              }
            }
          }
          catch(PortalDirectoryException pe)
          {
          }
        }
      }
      catch(PortalDirectoryException pe)
      {
        // Failures from authenticate are rethrown as a LoginException carrying the localized
        // message and the original error code, so login's callers see one exception type.
        String sUserMessage = pe.getLocalizedMessage();
        LoginException le = new LoginException(sUserMessage);
        le.setErrorCode(pe.getErrorCode());
        throw le;
      }
    }

  /**
     Logout method
     @exception LogoutException
   */
  public void logout()
    throws LogoutException
    {
      // A no-op when the delegate is not authenticated, so a second call, or finalize after an
      // explicit logout, does nothing.
      if (isAuthenticated())
      {
        try
        {
          // State is cleared only after unauthenticate succeeds. If it throws, the password,
          // directory and timestamps are kept and a LogoutException with the same error code is
          // raised. m_sUsername is kept in both cases.
          unauthenticate();
          m_sPassword = null;
          m_sDirectory = null;
          m_bUseSSL = false;
          m_lLastValid = 0;
          m_lLastUsed = 0;
          m_bPasswordExpired = false;
          m_sGraceRemaining = null;
        }
        catch(PortalDirectoryException pe)
        {
          String sUserMessage = pe.getLocalizedMessage();
          LogoutException le = new LogoutException(sUserMessage);
          le.setErrorCode(pe.getErrorCode());
          throw le;
        }
      }
    }

  /**
     Create a properties object from this object
     @return a new Properties object
   */
  public Properties getProperties()
    {
      // Only non-null strings and a true SSL flag are written. The password goes out exactly as
      // held, which after setProperties with a GUID is the encoded hex form.
      Properties props = new Properties();

      if (null != m_sUsername)
        props.setProperty("Username",m_sUsername);
      if (null != m_sPassword)
        props.setProperty("Password",m_sPassword);
      if (m_bUseSSL)
        props.setProperty("UseSSL","true");
      if (null != m_sDirectory)
        props.setProperty("Directory",m_sDirectory);

      return props;
    }

  /**
     Set up this object based on a properties object
     @param props - Properties object to use
   */
  public void setProperties(Properties props)
    {
      // Missing keys leave the matching field null. With a GUID property, the password is replaced
      // by encodePassword's hex output keyed by that GUID, so authenticate later sends that hex
      // string. A Password property must then be present, because encodePassword calls getBytes on
      // it.
      m_sDirectory = props.getProperty("Directory");
      m_sUsername = props.getProperty("Username");
      m_sPassword = props.getProperty("Password");

      String sGUID = props.getProperty("GUID");
      if (sGUID != null)
      {
        GUID guid = new GUID(sGUID);
        m_sPassword = encodePassword(m_sPassword,guid);
      }

      // Only "true", in any case, sets SSL. Any other or missing value leaves m_bUseSSL unchanged
      // rather than clearing it.
      String sUseSSL = props.getProperty("UseSSL");
      if (sUseSSL != null && sUseSSL.equalsIgnoreCase("true"))
        m_bUseSSL = true;
    }

  /**
     Check that connection is still valid
     @exception PortalDirectoryException if the connection is not authenticated
     @return PortalDirectory object for the connection
   */
  private PortalDirectory getDirectory()
    throws PortalDirectoryException
    {
      // Check if still connected
      if (isAuthenticated())
      {
        // This branch is reached when the delegate still reports authenticated but checkTimeout
        // has disconnected it. The stored credentials are replayed through authenticate, which has
        // its own retry and failover, so the reconnect may land on another server.
        if (isDisconnected())
        {
          if (Debug.isLoggable(1))
          {
            Debug.log(DT,1,
                      new MessageFormat("Re-connecting: [{0}] to directory [{1}]").format(new Object[] {m_sUsername, m_sDirectory}));
          }
          
          authenticate(m_sDirectory,m_sUsername,m_sPassword,m_bUseSSL);

          m_lLastValid = System.currentTimeMillis();
        }

        // Example: with m_lLastValid at 1000 and now at 122000, the 121000 ms gap exceeds the
        // 120000 ms threshold, so isValid is consulted. A valid answer only refreshes
        // m_lLastValid; an invalid one re-authenticates with the stored, possibly failed-over,
        // server.
        long lNow = System.currentTimeMillis();
        if (lNow - m_lLastValid > m_lValidateThreshold)
        {
          if (m_pd.isValid())
            m_lLastValid = lNow;
          else
          {
            try
            {
              if (Debug.isLoggable(1))
              {
                Debug.log(DT,1,
                          new MessageFormat("Re-authenticating: [{0}] to directory [{1}]").format(new Object[] {m_sUsername, m_sDirectory}));
              }
              authenticate(m_sDirectory,m_sUsername,m_sPassword,m_bUseSSL);

              m_lLastValid = System.currentTimeMillis();
            }
            catch(PortalDirectoryException pe)
            {
              throw pe;
            }
          }
        }

        // Every successful access refreshes the idle clock that checkTimeout reads.
        m_lLastUsed = System.currentTimeMillis();
        return m_pd;
      }
      else
      {
        // Not authenticated. The retry wrappers catch only PortalCommunicationException, so this
        // plain PortalDirectoryException reaches the caller on the first attempt.
        ResourceBundle res = getResourceBundle();
        throw new PortalDirectoryException(res.getString("Connection_is_not"));
      }
    }

  /**
     Checks if the connection has timed out.
     @exception PortalDirectoryException
   */
  public void checkTimeout()
    throws PortalDirectoryException
    {
      // Don't automatically disconnect if the password is expired.
      if (!isDisconnected() && !isPasswordExpired())
      {
        // Example: with the timeout at 5000 ms and m_lLastUsed at 1000, a call at 7000 sees 6000
        // ms idle and disconnects. getDirectory reconnects on the next use, so callers can run
        // this periodically without ending the session.
        long lNow = System.currentTimeMillis();
        if (lNow - m_lLastUsed > m_lConnectionTimeout)
        {
          disconnect();
        }
      }
    }

  /**
   * Lets callers move the idle clock that checkTimeout compares against. For example, passing
   * System.currentTimeMillis() keeps a session open without a directory call.
   */
  public void setLastUsed(long lTime)
    {
      m_lLastUsed = lTime;
    }

  /**
     Lookup the GUID for an object
     @param sDN - Distinguished name of object
     @exception PortalDirectoryException
     @return GUID as a string
   */
  public String getObjectGUID(String sDN)
    throws PortalDirectoryException
    {
      // Returns null when the object has no GUID value, which is the signal setObjectGUID uses to
      // create one. The bytes become a String with the platform default charset, reversing
      // setObjectGUID's getBytes.
      byte[] bGuid = readByteArrayAttribute(sDN,GUID_ATTRIBUTE);
      String sGuid = null;
      if (bGuid != null)
        sGuid = new String(bGuid);
      return sGuid;
    }

  /**
     Lookup the str. obj. class for an object
     @param sDN - Distinguished name of object
     @exception PortalDirectoryException
     @return Str. obj. class as a string
   */
  public String getObjectType(String sDN)
    throws PortalDirectoryException
    {
      // The result is compared with the portal class names by setObjectGUID and the linkObjects
      // overloads; null means the attribute was not returned.
      return readStringAttribute(sDN,"structuralObjectClass");
    }

  /**
   * Splits at the first comma character without any DN parsing: "cn=a,ou=b,o=c" gives "ou=b,o=c",
   * and a DN with no comma gives the empty string. sDN must not be null.
   */
  public static String getObjectParent(String sDN)
    {
      String sParent = null;
      int iSplit = -1;
      iSplit = sDN.indexOf(',');
      if (iSplit == -1)
        sParent = "";
      else
        sParent = sDN.substring(iSplit+1);
      return sParent;
    }

  /**
   * Case-insensitive linear search. It returns the element as stored, not the argument, or null
   * when absent. vec must not be null and must hold only Strings.
   */
  public static String containsString(Vector vec, String value)
    {
      String sValue = null;
      Enumeration e = null;
      e = vec.elements();
      if (e != null)
      {
        while(e.hasMoreElements())
        {
          String cmp = (String)e.nextElement();
          if (cmp.equalsIgnoreCase(value))
          {
            sValue = cmp;
            break;
          }
        }
      }
      return sValue;
    }

  /**
   * AttrMapper.findClass maps the given name to an object class; callers in this class pass
   * attribute names such as GUID_ATTRIBUTE or a link attribute. When no class is found nothing
   * happens. Otherwise a directory compare checks objectClass, and the class is appended only if
   * missing, so repeated calls do not write it twice.
   */
  public void addAuxClass(String sDN, String sClass)
    throws PortalDirectoryException
    {
      String sOCName = null;
      // Lookup the corresponding LDAP object class
      AttrMapper am = new AttrMapper();

      // Verify the class is added
      //
      sOCName = am.findClass(sClass);
      if (sOCName != null)
      {
        boolean bContainsValue = compareStringAttribute(sDN,"objectClass",sOCName);

        if (!bContainsValue)
        {
          String sValues[] = new String[1];
          sValues[0] = sOCName;
          writeMultiStringAttribute(sDN,"objectClass",sValues,false);
        }
      }
    }

  /**
   * A single compareMultiStringAttribute on all mapped classes comes first. Only when it fails are
   * the actual classes read and diffed. Missing ones are collected, skipping duplicates in both
   * the existing and the pending list, then written in one call. Example: existing [top, A] and
   * names mapping to A, B, B add just B.
   */
  public void addAuxClasses(String sDN, String[] vecAuxClasses)
    throws PortalDirectoryException
    {
      String sOCName = null;
      AttrMapper am = new AttrMapper();
      Vector vecOCs = null;

      vecOCs = new Vector();
      for (int i = 0; i < vecAuxClasses.length; i++)
      {
        sOCName = am.findClass(vecAuxClasses[i]);
        vecOCs.add(sOCName);
      }

      // Verify the classes are added
      //
      if (!compareMultiStringAttribute(sDN,"objectClass",vecOCs))
      {
        Vector vecActualOCs = readMultiStringAttribute(sDN,"objectClass");
        if (vecActualOCs != null)
        {
          boolean bContainsValue = false;
          Vector vecAdds = new Vector();

          for (int i = 0; i < vecAuxClasses.length; i++)
          {
            sOCName = am.findClass(vecAuxClasses[i]);

            String sFound = containsString(vecActualOCs,sOCName);
            if (sFound == null)
            {
              sFound = containsString(vecAdds,sOCName);
              if (sFound == null)
              {
                vecAdds.add(sOCName);
                bContainsValue = true;
              }
            }
          }

          if (bContainsValue)
          {
            String sValues[] = new String[vecAdds.size()];
            for (int i = 0; i < vecAdds.size(); i++)
            {
              sOCName = (String)vecAdds.elementAt(i);
              sValues[i] = sOCName;
            }
            
            writeMultiStringAttribute(sDN,"objectClass",sValues,false);
          }
        }
        else
        {
          ResourceBundle res = getResourceBundle();
          // Thrown when the compare said classes were missing but objectClass could not be read to
          // find which.
          throw new PortalDirectoryException(res.getString("Unable_to_read"));
        }
      }
    }

  /**
     Lookup the GUID for an object or add it if it does not exist
     @param sDN - Distinguished name of object
     @exception PortalDirectoryException
     @return GUID as a string
   */
  public String setObjectGUID(String sDN)
    throws PortalDirectoryException
    {
      // An existing GUID is returned unchanged, so every call after the first returns the same
      // value without writing.
      String sGuid = null;
      sGuid = getObjectGUID(sDN);
      if (sGuid == null)
      {
        Debug.log(DT,3,"Set GUID for: "+sDN);
        // Objects whose structural class is outside the eight portal classes first get the
        // auxiliary class that findClass maps GUID_ATTRIBUTE to. A null structural class skips
        // that step.
        String sObject = getObjectType(sDN);
        if (sObject != null)
        {
          if (!sObject.equals(PORTAL_DIRECTORY_CLASS) && !sObject.equals(GADGET_DIRECTORY_CLASS) &&
              !sObject.equals(PORTAL_GROUP_DIRECTORY_CLASS) && !sObject.equals(PAGE_DIRECTORY_CLASS) &&
              !sObject.equals(THEME_DIRECTORY_CLASS) && !sObject.equals(PAGE_SET_DIRECTORY_CLASS) &&
              !sObject.equals(COMMUNITY_DIRECTORY_CLASS) && !sObject.equals(MODULE_DIRECTORY_CLASS))
          {
            // Add the BH Object
            addAuxClass(sDN,PortalConnection.GUID_ATTRIBUTE);
          }
        }

        // A new GUID is generated and its string form is stored as bytes. That string is what this
        // method and getObjectGUID return, and what setEncryptedAttribute later uses as the
        // encoding key.
        GUID guid = new GUID();
        String sGUID = guid.toString();

        // Store the GUID
        writeByteArrayAttribute(sDN,GUID_ATTRIBUTE,sGUID.getBytes());

        sGuid = sGUID;
      }
      return sGuid;
    }

  /**
     Lookup a trustee's rights for an object
     @param sDN - Distinguished name of object
     @param sTDN - Distinguished name of trustee
     @param sAttr - Attribute for rights
     @param bSubtree - Flag that giving rights extends over the subtree
     @exception PortalDirectoryException
     @return - Rights as an integer
   */
  public int readTrustee(String sDN, String sTDN, String sAttr, boolean bSubtree)
    throws PortalDirectoryException
    {
      // ACL values have the form rights#scope#trusteeDN#attribute, with scope subtree or entry.
      // Matching uses a lower-cased suffix, and the rights are the decimal number before the first
      // '#'. Example: "2#entry#cn=u,o=x#[All Attributes Rights]" matches sTDN "CN=U,O=X",
      // ALL_ATTRIBUTES_RIGHTS and bSubtree false, giving 2. No match, or no ACL at all, gives 0.
      int iRights = 0;
      Vector vecActualTrustees = readMultiStringAttribute(sDN,"ACL");
      if (vecActualTrustees == null)
        vecActualTrustees = new Vector();
      
      String sFound = null;
      String sSearch = null;
      
      String sSubtree;
      if (bSubtree)
        sSubtree = "subtree";
      else
        sSubtree = "entry";
      
      // The scope field and its '#' separators are part of the suffix, so trustee ou=a,cn=u,o=x
      // does not match a search for cn=u,o=x.
      StringBuffer sb = new StringBuffer();
      sb.append("#");
      sb.append(sSubtree);
      sb.append("#");
      sb.append(sTDN);
      sb.append("#");
      sb.append(sAttr);

      sSearch = sb.toString().toLowerCase();

      Enumeration eTrustees = null;
      eTrustees = vecActualTrustees.elements();
      while (eTrustees.hasMoreElements())
      {
        sFound = (String)eTrustees.nextElement();
        sFound = sFound.toLowerCase();
      
        if (sFound.endsWith(sSearch))
        {
          int idx = sFound.indexOf('#');
          if (idx != -1)
          {
            String sRights = sFound.substring(0,idx);
            // A non-numeric prefix throws NumberFormatException, which is not a
            // PortalDirectoryException and passes straight to the caller.
            iRights = Integer.valueOf(sRights);
            break;
          }
        }
      }
      
      return iRights;
    }

  /**
     Add trustee for an object to it's ACL
     @param sDN - Distinguished name of object
     @param sTDN - Distinguished name of trustee
     @param sAttr - Attribute for rights
     @param iRights - Rights to set
     @param bSubtree - Flag that giving rights extends over the subtree
     @param bOverwrite - Flag that giving rights either overwrites or extends an existing entry
     @exception PortalDirectoryException
   */
  public void addTrustee(String sDN, String sTDN, String sAttr, int iRights, boolean bSubtree, boolean bOverwrite)
    throws PortalDirectoryException
    {
      // With bOverwrite false, an existing value for the same scope, trustee and attribute is
      // merged. Existing "2#entry#cn=u,o=x#cn" plus iRights 4 becomes "6#entry#cn=u,o=x#cn" and
      // replaces the old value in place. With bOverwrite true, the rights are used as given
      // without looking for an old value.
      Vector vecActualTrustees = readMultiStringAttribute(sDN,"ACL");
      if (vecActualTrustees == null)
        vecActualTrustees = new Vector();
      
      boolean bAdd = false;
      String sSubtree;
      String sFound = null;
      if (bSubtree)
        sSubtree = "subtree";
      else
        sSubtree = "entry";

      if (!bOverwrite)
      {
        StringBuffer sb1 = new StringBuffer();
        sb1.append("#");
        sb1.append(sSubtree);
        sb1.append("#");
        sb1.append(sTDN);
        sb1.append("#");
        sb1.append(sAttr);
      
        String sSearch = sb1.toString().toLowerCase();

        Enumeration eTrustees = null;
        eTrustees = vecActualTrustees.elements();
        while (eTrustees.hasMoreElements())
        {
          sFound = (String)eTrustees.nextElement();
          
          if (sFound.toLowerCase().endsWith(sSearch))
          {
            // sFound keeps its original case, so replaceStringAttributeValue receives the value
            // exactly as stored.
            int idx = sFound.indexOf('#');
            if (idx != -1)
            {
              String sRights = sFound.substring(0,idx);
              int iCurrentRights = Integer.valueOf(sRights);
              iRights = (iCurrentRights|iRights);
              bAdd = true;
              break;
            }
          }
        }
      }

      StringBuffer sb2 = new StringBuffer();
      sb2.append(iRights);
      sb2.append("#");
      sb2.append(sSubtree);
      sb2.append("#");
      sb2.append(sTDN);
      sb2.append("#");
      sb2.append(sAttr);
      String sTrustee = sb2.toString();

      // If the resulting value is already present (ignoring case), nothing is written. For
      // example, requesting 2 when "6#..." exists merges to 6, which is left alone.
      if (PortalConnection.containsString(vecActualTrustees,sTrustee) == null)
      {
        // bAdd is true only when a merge source was found, so the old value is replaced. Otherwise
        // the new value is appended as an extra ACL value.
        if (bAdd == true)
          replaceStringAttributeValue(sDN,"ACL",sFound,sTrustee);
        else
        {
          String sValues[] = new String[1];
          sValues[0] = sTrustee;
          writeMultiStringAttribute(sDN,"ACL",sValues,false);
        }
      }
    }
  
  /**
     Add trustees for an object to it's ACL
     @param sDN - Distinguished name of object
     @param sTDNs[] - Distinguished names of trustees
     @param sAttrs[] - Attributes for rights
     @param iRights[] - Rights to set
     @param bSubtree[] - Flags that giving rights extend over the subtree
     @param bOverwrite[] - Flags that giving rights either overwrite or extend an existing entry
     @exception PortalDirectoryException
   */
  public void addTrustees(String sDN, String sTDNs[], String sAttrs[], int iRights[], boolean bSubtree[], boolean bOverwrite[])
    throws PortalDirectoryException
    {
      // Parallel arrays: sAttrs, iRights, bSubtree and bOverwrite must be at least as long as
      // sTDNs. The ACL is read once. Merged entries are replaced at once and mirrored in the local
      // vector so later elements see them. New entries are collected in vecAdds and written
      // together in one call at the end.
      int iTrustees = sTDNs.length;
      Vector vecActualTrustees = readMultiStringAttribute(sDN,"ACL");
      if (vecActualTrustees == null)
        vecActualTrustees = new Vector();
      
      String sTrustee = null;
      boolean bAdd = false;
      Vector vecAdds = new Vector();
      String sFound = null;

      for (int i = 0; i < iTrustees; i++)
      {
        String sSubtree;
        
        if (bSubtree[i])
          sSubtree = "subtree";
        else
          sSubtree = "entry";
        
        String sOld = null;
        if (!bOverwrite[i])
        {
          StringBuffer sb1 = new StringBuffer();
          sb1.append("#");
          sb1.append(sSubtree);
          sb1.append("#");
          sb1.append(sTDNs[i]);
          sb1.append("#");
          sb1.append(sAttrs[i]);
          String sSearch = sb1.toString().toLowerCase();
          
          Enumeration eTrustees = null;
          eTrustees = vecActualTrustees.elements();
          while (eTrustees.hasMoreElements())
          {
            sFound = (String)eTrustees.nextElement();
            
            if (sFound.toLowerCase().endsWith(sSearch))
            {
              int idx = sFound.indexOf('#');
              if (idx != -1)
              {
                String sRights = sFound.substring(0,idx);
                int iOldRights = Integer.valueOf(sRights);
                // The merged bits are written back into the caller's iRights array, so after the
                // call iRights[i] holds the combined value.
                iRights[i] = (iRights[i]|iOldRights);
                sOld = sFound;
                break;
              }
            }
          }
        }
        
        StringBuffer sb2 = new StringBuffer();
        sb2.append(iRights[i]);
        sb2.append("#");
        sb2.append(sSubtree);
        sb2.append("#");
        sb2.append(sTDNs[i]);
        sb2.append("#");
        sb2.append(sAttrs[i]);
        sTrustee = sb2.toString();

        // A replacement happens only when the merged value differs from every existing value.
        // Swapping sOld for the new value in the local copy makes the following containsString
        // check find it, so it is not queued again as an addition.
        if (sOld != null && PortalConnection.containsString(vecActualTrustees,sTrustee) == null)
        {
          replaceStringAttributeValue(sDN,"ACL",sOld,sTrustee);
          vecActualTrustees.remove(sOld);
          vecActualTrustees.add(sTrustee);
        }

        if (PortalConnection.containsString(vecActualTrustees,sTrustee) == null)
        {
          StringBuffer sb = new StringBuffer();
          sb.append("Add Trustee to: ");
          sb.append(sDN);
          sb.append(" for: ");
          sb.append(sTrustee);
          
          Debug.log(DT,3,sb.toString());

          // vecAdds also removes duplicates within the batch, so two identical requests for the
          // same trustee yield one new ACL value.
          if (PortalConnection.containsString(vecAdds,sTrustee) == null)
          {
            bAdd = true;
            vecAdds.add(sTrustee);
          }
        }
      }

      if (bAdd == true)
      {
        String sValues[] = new String[vecAdds.size()];

        for (int idx = 0; idx < vecAdds.size(); idx++)
        {
          sTrustee = (String)vecAdds.elementAt(idx);
          sValues[idx] = sTrustee;
        }

        writeMultiStringAttribute(sDN,"ACL",sValues,false);
      }
    }
  
  /**
     Add trustees for an object to it's ACL
     @param sDN - Distinguished name of object
     @param acls[] - ACL enteries to add
     @exception PortalDirectoryException
   */
  public void addTrustees(String sDN, PortalACL acls[])
    throws PortalDirectoryException
    {
      // Same flow as the array overload. Each PortalACL supplies trustee (getObject), attribute,
      // rights, scope and overwrite flag. The merged rights stay in a local variable and are not
      // stored back into the PortalACL.
      int iTrustees = acls.length;
      Vector vecActualTrustees = readMultiStringAttribute(sDN,"ACL");
      if (vecActualTrustees == null)
        vecActualTrustees = new Vector();
      
      String sTrustee = null;
      boolean bAdd = false;
      Vector vecAdds = new Vector();
      String sFound = null;

      for (int i = 0; i < iTrustees; i++)
      {
        String sSubtree;
        
        if (acls[i].getSubtree())
          sSubtree = "subtree";
        else
          sSubtree = "entry";

        int iRights = acls[i].getRights();

        String sOld = null;
        if (!acls[i].getOverwrite())
        {
          StringBuffer sb1 = new StringBuffer();
          sb1.append("#");
          sb1.append(sSubtree);
          sb1.append("#");
          sb1.append(acls[i].getObject());
          sb1.append("#");
          sb1.append(acls[i].getAttribute());
          String sSearch = sb1.toString().toLowerCase();
          
          Enumeration eTrustees = null;
          eTrustees = vecActualTrustees.elements();
          while (eTrustees.hasMoreElements())
          {
            sFound = (String)eTrustees.nextElement();
            
            if (sFound.toLowerCase().endsWith(sSearch))
            {
              int idx = sFound.indexOf('#');
              if (idx != -1)
              {
                String sRights = sFound.substring(0,idx);
                int iOldRights = Integer.valueOf(sRights);
                iRights = (iRights|iOldRights);
                sOld = sFound;
                break;
              }
            }
          }
        }
        
        StringBuffer sb2 = new StringBuffer();
        sb2.append(iRights);
        sb2.append("#");
        sb2.append(sSubtree);
        sb2.append("#");
        sb2.append(acls[i].getObject());
        sb2.append("#");
        sb2.append(acls[i].getAttribute());
        sTrustee = sb2.toString();

        if (sOld != null && PortalConnection.containsString(vecActualTrustees,sTrustee) == null)
        {
          replaceStringAttributeValue(sDN,"ACL",sOld,sTrustee);
          vecActualTrustees.remove(sOld);
          vecActualTrustees.add(sTrustee);
        }

        if (PortalConnection.containsString(vecActualTrustees,sTrustee) == null)
        {
          StringBuffer sb = new StringBuffer();
          sb.append("Add Trustee to: ");
          sb.append(sDN);
          sb.append(" for: ");
          sb.append(sTrustee);

          Debug.log(DT,3,sb.toString());

          if (PortalConnection.containsString(vecAdds,sTrustee) == null)
          {
            bAdd = true;
            vecAdds.add(sTrustee);
          }
        }
      }

      if (bAdd == true)
      {
        String sValues[] = new String[vecAdds.size()];

        for (int idx = 0; idx < vecAdds.size(); idx++)
        {
          sTrustee = (String)vecAdds.elementAt(idx);
          sValues[idx] = sTrustee;
        }

        writeMultiStringAttribute(sDN,"ACL",sValues,false);
      }
    }
  
  /**
     Remove trustee for an object from it's ACL
     @param sDN - Distinguished name of object
     @param sTDN - Distinguished name of trustee
     @param sAttr - Attribute for rights
     @param bSubtree - Flag that giving rights extends over the subtree
     @exception PortalDirectoryException
   */
  public void removeTrustee(String sDN, String sTDN, String sAttr, boolean bSubtree)
    throws PortalDirectoryException
    {
      // Removes at most one ACL value: the first whose lower-cased text ends with
      // #scope#trustee#attribute. A missing or empty ACL makes this a no-op.
      Vector vecActualTrustees = readMultiStringAttribute(sDN,"ACL");

      if (vecActualTrustees != null)
      {
        if (vecActualTrustees.size() > 0)
        {
          String sSubtree;
      
          if (bSubtree)
            sSubtree = "subtree";
          else
            sSubtree = "entry";

          StringBuffer sb = new StringBuffer();
          sb.append("#");
          sb.append(sSubtree);
          sb.append("#");
          sb.append(sTDN);
          sb.append("#");
          sb.append(sAttr);
          String sSearch = sb.toString().toLowerCase();

          String sFound = null;
          Enumeration eTrustees = null;
          eTrustees = vecActualTrustees.elements();
          while (eTrustees.hasMoreElements())
          {
            sFound = (String)eTrustees.nextElement();
            
            if (sFound.toLowerCase().endsWith(sSearch))
            {
              // The stored value, in its original case, is passed to removeStringAttribute, and
              // break stops after the first match.
              removeStringAttribute(sDN,"ACL",sFound);

              break;
            }
          }
        }
      }
    }
  
  /**
     Remove trustees for an object from it's ACL
     @param sDN - Distinguished name of object
     @param sTDN - Distinguished name of trustee
     @param bSubtree - Flag that giving rights extends over the subtree
     @exception PortalDirectoryException
   */
  public void removeTrustee(String sDN, String sTDN, boolean bSubtree)
    throws PortalDirectoryException
    {
      // Leaves the attribute field out of the search and matches #scope#trustee# anywhere in the
      // value. Every entry for that trustee and scope is removed, whatever attribute it names:
      // "2#entry#cn=u,o=x#cn" and "4#entry#cn=u,o=x#[All Attributes Rights]" both go.
      Vector vecActualTrustees = readMultiStringAttribute(sDN,"ACL");

      if (vecActualTrustees != null)
      {
        if (vecActualTrustees.size() > 0)
        {
          String sSubtree;
      
          if (bSubtree)
            sSubtree = "subtree";
          else
            sSubtree = "entry";

          StringBuffer sb = new StringBuffer();
          sb.append("#");
          sb.append(sSubtree);
          sb.append("#");
          sb.append(sTDN);
          sb.append("#");
          String sSearch = sb.toString().toLowerCase();

          String sFound = null;
          Enumeration eTrustees = null;
          eTrustees = vecActualTrustees.elements();
          while (eTrustees.hasMoreElements())
          {
            sFound = (String)eTrustees.nextElement();
            
            // Removal happens in the directory while the loop walks the local vector read earlier,
            // so the enumeration is not disturbed and each matching value gets its own remove
            // call.
            if (sFound.toLowerCase().indexOf(sSearch) != -1)
            {
              removeStringAttribute(sDN,"ACL",sFound);
            }
          }
        }
      }
    }
  
  /**
     Verify an object's obj. class
     @param sDN - Distinguished name of object
     @param sOC - Object class
     @exception PortalDirectoryException
     @return true if found, false otherwise
   */
  public boolean verifyObjectClass(String sDN, String sOC)
    throws PortalDirectoryException
    {
      // Case-insensitive membership test, through containsString, on the values read from
      // objectClass.
      boolean bVerified = false;
      Vector vecOCs = readMultiStringAttribute(sDN,"objectClass");
      if (PortalConnection.containsString(vecOCs,sOC) != null)
        bVerified = true;

      return bVerified;
    }

  /**
     Link two objects
     @param sDN - Distinguished name of the 'from' object
     @param sDN2 - Distinguished name of the 'to' object
     @exception PortalDirectoryException
   */
  public void linkObjects(String sDN, String sDN2)
    throws PortalDirectoryException
    {
      // Links both ways through OBJECT_LIST_ATTRIBUTE and grants sDN read rights on sDN2.
      linkObjects(sDN,PortalConnection.OBJECT_LIST_ATTRIBUTE,sDN2,PortalConnection.OBJECT_LIST_ATTRIBUTE,true);
    }

  /**
     Link two objects
     @param sDN - Distinguished name of the 'from' object
     @param sAttr - The 'from' attribute
     @param sDN2 - Distinguished name of the 'to' object
     @param sAttr2 - The 'to' attribute
     @param bGrantAccess - Grant read access to DN
     @exception PortalDirectoryException
   */
  public void linkObjects(String sDN, String sAttr, String sDN2, String sAttr2, boolean bGrantAccess)
    throws PortalDirectoryException
    {
      String sValues[] = null;

      // Each direction is handled separately. A compare checks whether sDN's sAttr already holds
      // sDN2, and only when it does not is the auxiliary class ensured and the value appended. A
      // second run with the same arguments writes no link values; addTrustee then finds the merged
      // rights already present.
      if (!compareStringAttribute(sDN,sAttr,sDN2))
      {
        String sObject = getObjectType(sDN);
        if (sObject != null)
        {
          // Objects of the eight portal classes skip this step. Other objects get the auxiliary
          // class that findClass maps sAttr to before the new value is written.
          if (!sObject.equals(PORTAL_DIRECTORY_CLASS) && !sObject.equals(GADGET_DIRECTORY_CLASS) &&
              !sObject.equals(PORTAL_GROUP_DIRECTORY_CLASS) && !sObject.equals(PAGE_DIRECTORY_CLASS) &&
              !sObject.equals(THEME_DIRECTORY_CLASS) && !sObject.equals(PAGE_SET_DIRECTORY_CLASS) &&
              !sObject.equals(COMMUNITY_DIRECTORY_CLASS) && !sObject.equals(MODULE_DIRECTORY_CLASS))
          {
            // Add the BH Object
            addAuxClass(sDN,sAttr);
          }
        }

        sValues = new String[1];
        sValues[0] = sDN2;
        writeMultiStringAttribute(sDN,sAttr,sValues,false);
      }
      
      if (!compareStringAttribute(sDN2,sAttr2,sDN))
      {
        String sObject = getObjectType(sDN2);
        if (sObject != null)
        {
          if (!sObject.equals(PORTAL_DIRECTORY_CLASS) && !sObject.equals(GADGET_DIRECTORY_CLASS) &&
              !sObject.equals(PORTAL_GROUP_DIRECTORY_CLASS) && !sObject.equals(PAGE_DIRECTORY_CLASS) &&
              !sObject.equals(THEME_DIRECTORY_CLASS) && !sObject.equals(PAGE_SET_DIRECTORY_CLASS) &&
              !sObject.equals(COMMUNITY_DIRECTORY_CLASS) && !sObject.equals(MODULE_DIRECTORY_CLASS))
          {
            // Add the BH Object
            addAuxClass(sDN2,sAttr2);
          }
        }

        sValues = new String[1];
        sValues[0] = sDN;
        writeMultiStringAttribute(sDN2,sAttr2,sValues,false);
      }

      // Grants sDN read on all attributes of sDN2 at entry scope, merged into any existing rights:
      // an existing "4#entry#<sDN>#[All Attributes Rights]" becomes 6.
      if (bGrantAccess)
        addTrustee(sDN2,sDN,PortalConnection.ALL_ATTRIBUTES_RIGHTS,PortalConnection.RIGHTS_READ,false,false);
    }

  /**
     Link two objects
     @param sDN - Distinguished name of the 'from' object
     @param sAttr - The 'from' attribute
     @param sDN2 - Distinguished name of the 'to' objects
     @param sAttr2 - The 'to' attribute
     @param bGrantAccess - Grant read access to DN
     @exception PortalDirectoryException
   */
  public void linkObjects(String sDN, String sAttr, String sDN2[], String sAttr2, boolean bGrantAccess)
    throws PortalDirectoryException
    {
      String sValues[] = null;

      // The auxiliary class on sDN is ensured once up front, even if every target is already
      // linked. Forward links are gathered in vecLinks and written in one call at the end. Reverse
      // links and read grants are written per target as the loop goes.
      String sObject = getObjectType(sDN);
      if (sObject != null)
      {
        if (!sObject.equals(PORTAL_DIRECTORY_CLASS) && !sObject.equals(GADGET_DIRECTORY_CLASS) &&
            !sObject.equals(PORTAL_GROUP_DIRECTORY_CLASS) && !sObject.equals(PAGE_DIRECTORY_CLASS) &&
            !sObject.equals(THEME_DIRECTORY_CLASS) && !sObject.equals(PAGE_SET_DIRECTORY_CLASS) &&
            !sObject.equals(COMMUNITY_DIRECTORY_CLASS) && !sObject.equals(MODULE_DIRECTORY_CLASS))
        {
          // Add the BH Object
          addAuxClass(sDN,sAttr);
        }
      }

      Vector vecLinks = new Vector();
      
      for (int i = 0; i < sDN2.length; i++)
      {
        if (!compareStringAttribute(sDN,sAttr,sDN2[i]))
          vecLinks.add(sDN2[i]);
        
        if (!compareStringAttribute(sDN2[i],sAttr2,sDN))
        {
          sObject = getObjectType(sDN2[i]);
          if (sObject != null)
          {
            if (!sObject.equals(PORTAL_DIRECTORY_CLASS) && !sObject.equals(GADGET_DIRECTORY_CLASS) &&
                !sObject.equals(PORTAL_GROUP_DIRECTORY_CLASS) && !sObject.equals(PAGE_DIRECTORY_CLASS) &&
                !sObject.equals(THEME_DIRECTORY_CLASS) && !sObject.equals(PAGE_SET_DIRECTORY_CLASS) &&
                !sObject.equals(COMMUNITY_DIRECTORY_CLASS) && !sObject.equals(MODULE_DIRECTORY_CLASS))
            {
              // Add the BH Object
              addAuxClass(sDN2[i],sAttr2);
            }
          }

          sValues = new String[1];
          sValues[0] = sDN;
          writeMultiStringAttribute(sDN2[i],sAttr2,sValues,false);
        }

        if (bGrantAccess)
          addTrustee(sDN2[i],sDN,PortalConnection.ALL_ATTRIBUTES_RIGHTS,PortalConnection.RIGHTS_READ,false,false);
      }
      
      // No forward write is made when every target was already present in sAttr.
      if (vecLinks.size() > 0)
      {
        sValues = new String[vecLinks.size()];
        vecLinks.toArray(sValues);
        writeMultiStringAttribute(sDN,sAttr,sValues,false);
      }
    }

  /**
     Unlink objects
     @param sDN - Distinguished name of the 'from' object
     @param sDN2 - Distinguished name of the 'to' object
     @exception PortalDirectoryException
   */
  public void unlinkObjects(String sDN, String sDN2)
    throws PortalDirectoryException
    {
      // Reverses the two-argument linkObjects on OBJECT_LIST_ATTRIBUTE, including the trustee
      // entry created for the read grant.
      unlinkObjects(sDN,PortalConnection.OBJECT_LIST_ATTRIBUTE,sDN2,PortalConnection.OBJECT_LIST_ATTRIBUTE);
    }

  public void unlinkObjects(String sDN, String sAttr, String sDN2, String sAttr2)
    throws PortalDirectoryException
    {
      // Both lists are read before anything is removed. Both reads must return a vector, because
      // containsString iterates it directly.
      Vector vecParents = readMultiStringAttribute(sDN,sAttr);
      Vector vecChildren = readMultiStringAttribute(sDN2,sAttr2);

      // Each DN is passed through normalizeObjectDN, and the normalized form is what is searched
      // for, ignoring case, and removed.
      String sNormalizedDN2 = normalizeObjectDN(sDN2);
      String sFound = containsString(vecParents,sNormalizedDN2);
      if (sFound != null)
        removeStringAttribute(sDN,sAttr,sNormalizedDN2);

      String sNormalizedDN = normalizeObjectDN(sDN);
      sFound = containsString(vecChildren,sNormalizedDN);
      if (sFound != null)
        removeStringAttribute(sNormalizedDN2,sAttr2,sNormalizedDN);

      // The trustee entry is removed even when neither side held a link. It is the whole entry for
      // sDN on sDN2 at entry scope, so any rights merged into it beyond read are dropped as well.
      removeTrustee(sNormalizedDN2,sNormalizedDN,PortalConnection.ALL_ATTRIBUTES_RIGHTS,false);
    }

  /**
     Is the password expired
     @return true if password expired, false otherwise
   */
  public boolean isPasswordExpired() {return m_bPasswordExpired;}

  /**
     Set the password expired flag
   */
  public void setPasswordExpired(boolean bExpired)
    {
      // Setting false lets checkTimeout disconnect idle sessions again.
      m_bPasswordExpired = bExpired;
    }

  /**
     get the grace logins remaining
     @return # logins left
   */
  public String getGraceRemaining()
    {
      // Returns the directory's string as read at login, or null. It is not parsed into a number
      // here.
      return m_sGraceRemaining;
    }

  /**
     Encode/Encrypt a string to be used for a password
     @param sPassword - Password to encode
     @param guid - GUID used as the key
     @return a string with the encoded password
   */
  private String encodePassword(String sPassword, GUID guid)
    {
      // Derives an 8-byte key by XOR-ing the first 8 GUID bytes with the next 8, so guid.bytes()
      // must supply at least 16. Each password byte is XOR-ed with key[i % 8] and emitted as hex.
      // Example: a 10-byte password uses key bytes 0 to 7, then 0 and 1 again. An empty password
      // yields an empty string.
      String sEncryptedPassword = "";
      
      byte[] bPassword = sPassword.getBytes();
      byte[] bGuid = guid.bytes();

      for (int i = 0; i < 8; i++)
        bGuid[i]^=bGuid[i+8];

      int numBytes = bPassword.length;
      
      for (int i = 0; i < numBytes; i++)
        bPassword[i] ^= bGuid[i%8];

      for (int j = 0; j < numBytes; j++)
       {
        // Hex digits are appended in byte order. The final toUpperCase makes the result
        // independent of the case byteAsHexString returns, so stored and freshly computed values
        // compare equal.
        sEncryptedPassword = sEncryptedPassword + GUID.byteAsHexString(bPassword[j]);
       }

      sEncryptedPassword = sEncryptedPassword.toUpperCase();
      return sEncryptedPassword;
    }

  /**
     Verify an object's password
     @param sDN - Distinguished name of the object
     @param sPassword - password to check
     @exception PortalDirectoryException
     @return true if password verified, false otherwise
   */
  public boolean verifyPassword(String sDN, String sPassword)
    throws PortalDirectoryException
    {
      // Without a GUID the password is compared as given.
      return verifyPassword(sDN,sPassword,null);
    }
  
  /**
     Verify an object's password
     @param sDN - Distinguished name of the object
     @param sPassword - password to check
     @param sGuid - guid to encrypt passwd with
     @exception PortalDirectoryException
     @return true if password verified, false otherwise
   */
  public boolean verifyPassword(String sDN, String sPassword, String sGuid)
    throws PortalDirectoryException
    {
      // With a GUID, the compared value is encodePassword's hex string. It matches only a
      // userPassword that setPassword stored with the same GUID. The comparison itself is done by
      // the directory.
      String sEncodedPassWord = sPassword;
      if (sGuid != null)
      {
        GUID guid = new GUID(sGuid);
        sEncodedPassWord = encodePassword(sPassword,guid);
      }

      return compareStringAttribute(sDN,"userPassword",sEncodedPassWord);
    }

  /**
     Set an object's password
     @param sDN - Distinguished name of the object
     @param sOldPassword - old password
     @param sNewPassword - new password
     @exception PortalDirectoryException
   */
  public void setPassword(String sDN, String sOldPassword, String sNewPassword)
    throws PortalDirectoryException
    {
      setPassword(sDN,sOldPassword,sNewPassword,null);
    }
  
  /**
     Set an object's password
     @param sDN - Distinguished name of the object
     @param sOldPassword - old password
     @param sNewPassword - new password
     @param sGuid - guid to encrypt passwd with
     @exception PortalDirectoryException
   */
  public void setPassword(String sDN, String sOldPassword, String sNewPassword, String sGuid)
    throws PortalDirectoryException
    {
      // A null old password is passed through unencoded, while a GUID always causes the new
      // password to be encoded. setObjectPassword receives both values.
      String sEncodedOldPassword = sOldPassword;
      String sEncodedNewPassword = sNewPassword;
      if (sGuid != null)
      {
        GUID guid = new GUID(sGuid);
        if (sOldPassword != null)
          sEncodedOldPassword = encodePassword(sOldPassword,guid);
        sEncodedNewPassword = encodePassword(sNewPassword,guid);
      }

      setObjectPassword(sDN,sEncodedOldPassword,sEncodedNewPassword);
    }

  /**
     Write an attribute value encoded with the object's GUID
     @param sDN - Distinguished name of the object
     @param sAttr - Attribute to write
     @param sValue - Value to encode and write
     @exception PortalDirectoryException
   */
  public void setEncryptedAttribute(String sDN, String sAttr, String sValue)
    throws PortalDirectoryException
    {
      // The key is the target object's own GUID as read from the directory; setObjectGUID is the
      // method here that creates one. The same plain value therefore produces different stored
      // strings on objects with different GUIDs.
      String sGuid = getObjectGUID(sDN);

      String sEncryptedValue = sValue;
      GUID guid = new GUID(sGuid);
      sEncryptedValue = encodePassword(sValue,guid);

      writeStringAttribute(sDN,sAttr,sEncryptedValue);
    }

  /**
     Compare an attribute against a value encoded with the object's GUID
     @param sDN - Distinguished name of the object
     @param sAttr - Attribute to compare
     @param sValue - Value to encode and compare
     @exception PortalDirectoryException
     @return true if the value matches, false otherwise
   */
  public boolean verifyEncryptedAttribute(String sDN, String sAttr, String sValue)
    throws PortalDirectoryException
    {
      // Re-encodes the candidate with the same per-object key and lets the directory compare it.
      // The stored value is not read back by this method.
      int iDelim = 0;
      String sGuid = getObjectGUID(sDN);

      String sEncryptedValue = sValue;
      GUID guid = new GUID(sGuid);
      sEncryptedValue = encodePassword(sValue,guid);

      return (compareStringAttribute(sDN,sAttr,sEncryptedValue));
    }

  /**
     Mark the SSL provider as initialized
   */
  public static void initSSLProvider()
    {
      // Only records that SSL was requested. The flag is static, so after the first call it stays
      // true for the rest of the JVM; the delegate gets the SSL choice through m_bUseSSL.
      if (!m_bSSLInited)
      {
        m_bSSLInited = true;
      }
    }

  /**
     Return the username
     @return the username
   */
  public String getUsername() {return m_sUsername;}

  /**
     Return the directory
     @return the directory
   */
  public String getDirectoryAddress() {return m_sDirectory;}

  /**
     Set the connection password
     @param sPassword - the password
   */
  public void setConnectionPassword(String sPassword) {m_sPassword = sPassword;}

  /**
     Escape the special LDAP filter characters *,(,),\,#,/,"
     @param s - the string to escape
     @return the escaped string
   */
  public static String escapeFilterStringValue(String s)
    {
      // Each listed character becomes a backslash and its hex code, and all other characters pass
      // through. Example: "a*b(c)" becomes "a\2ab\28c\29", and '\\' becomes "\5c", '#' "\23", '/'
      // "\2f", '"' "\22".
      StringBuffer sb = new StringBuffer();
      char c = 0;
      char[] ca = s.toCharArray();
      for (int i = 0; i < ca.length; i++)
      {
        if (ca[i] == '*' || ca[i] == '(' || ca[i] == ')' || ca[i] == '\\' || ca[i] == '#' || ca[i] == '/' || ca[i] == '\"')
        {
          c = ca[i];
          sb.append("\\");
          // Integer.toHexString gives lowercase digits. Every escaped character lies between 0x22
          // and 0x5c, so each escape is exactly two hex digits.
          sb.append(Integer.toHexString(c));
        }
        else
          sb.append(ca[i]);
      }
      return sb.toString();
    }

  /**
     Verify that the version of the directory is supported
     @exception PortalDirectoryException
   */
  public void validateDirectoryVersion()
    throws PortalDirectoryException
    {
      // Starts as unsupported, so any failure to read or parse leaves it unsupported and the
      // method throws.
      boolean bUnsupported = true;
      String sVendor = null;
      String sVersion = null;

      try
      {
        // Both values are read with an empty DN. Read errors are swallowed, so a missing value
        // leads to the version exception below rather than a read error.
        sVendor = readStringAttribute("","vendorName");
        sVersion = readStringAttribute("","vendorVersion");
      }
      catch(PortalDirectoryException pe) { }

      if (sVendor != null && sVersion != null)
      {
        // The vendor test is a case-sensitive substring match; any other vendor is unsupported.
        if(sVendor.indexOf("Novell") != -1)
        {
          String sVersionNumber = null;
          int iVersion = -1;
          int iEndIndex = -1;

          // The number comes from inside the first parenthesized part when there is one, else from
          // the whole string, and is the text before the first dot. Examples: "X (10300.1)" gives
          // 10300 and "X (90.2)" gives 90, both supported. "X 8.7" gives "X 8", which fails to
          // parse and stays unsupported.
          int iStartIndex = sVersion.indexOf('(');
          if (iStartIndex != -1)
          {
            iStartIndex++;
            iEndIndex = sVersion.indexOf(')',iStartIndex);
            if (iEndIndex == -1)
              iEndIndex = sVersion.length();
          }
          else
          {
            iStartIndex = 0;
            iEndIndex = sVersion.length();
          }

          String sSubVersion = sVersion.substring(iStartIndex,iEndIndex);
          int iDot = sSubVersion.indexOf('.');
          if (iDot != -1)
          {
        	  
            sVersionNumber = sSubVersion.substring(0,iDot);
            try
            {
              iVersion = Integer.parseInt(sVersionNumber);
              // Two accepted bands: 85 to 99 inclusive, or 10300 and above. 100 through 10299, and
              // anything below 85, are rejected.
              if (iVersion >= 85 && iVersion < 100)
                bUnsupported = false;
              else if (iVersion >= 10300)
              	bUnsupported = false;
            }
            catch (NumberFormatException ne) { }
          }
        }
      }

      if (bUnsupported)
      {
        ResourceBundle res = getResourceBundle();
        MessageFormat mf = new MessageFormat(res.getString("Invalid_version_0_1_"));
       
        // When the reads failed, vendor and version are null, and MessageFormat prints them as
        // "null" in the message.
        Object[] messageParams = new Object[2];
        messageParams[0] = sVendor;
        messageParams[1] = sVersion;
        
        String userMessage = mf.format(messageParams);
        
        throw new PortalDirectoryException(userMessage);
      }
    }

  /**
     Extend the schema with NPS Information
     @exception PortalDirectoryException
   */
  public void extendSchema()
    throws PortalDirectoryException
    {
      // Builds one Hashtable per definition, keyed by schema keywords, each value a Vector of
      // strings, and hands it to setSchemaAttributeDefinition or setSchemaClassDefinition. All
      // attributes are defined first because the class definitions name them in MAY and MUST. A
      // failure stops the method there with later definitions unwritten, except for bhGadget,
      // whose failure is ignored.
      Hashtable h = null;
      String sName = null;
      String sAux = null;
      String sContainer = null;
      String sDesc = null;
      String sSyntax = null;
      String sOid = null;
      Vector vec = null;

      // A new Hashtable and a new Vector are created for every key because Hashtable.put keeps the
      // reference. Reusing one Vector would make several keys share, and later overwrite, the same
      // list.
      h = new Hashtable();
      sName = "bhConfig";
      
      vec = new Vector();
      // Each attribute has its own numeric OID under one common prefix, and the final component
      // must stay distinct when an attribute is added.
      sOid = "2.16.840.1.113719.1.200.4.1";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Generic configuration store";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      // Three SYNTAX values recur. The config stores and the GUID share one. The object, group,
      // page, theme, page set, community, owner, request, module, gadget, task and collection
      // lists, the portal DN and the community container share a second. Class names, arguments,
      // versions, locations, query strings and the GUID and community GUID lists share the third.
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.40";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      // Every attribute definition here carries this sync key with value "1"; every class
      // definition instead carries the not-container key with value "1".
      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhConfigRW";
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.2";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Read/write configuration store";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.40";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhConfigSecretStore";
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.3";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Secret configuration store";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.40";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhObjectGUID";
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.4";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Object GUID";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.40";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      // SINGLE-VALUE is set on eight attributes: bhObjectGUID, bhClassName, bhInstanceClassName,
      // bhVersion, bhPackageName, bhQueryString, bhPortalDN and bhCommunityContainer. Every other
      // attribute defined here is multi-valued.
      String sSVal = "true";
      vec.add(sSVal);
      h.put("SINGLE-VALUE", vec);
      
      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhObjectList";
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.5";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Object list";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.12";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      // From here on, the class name, argument and version attributes are the ones read as strings
      // by gadget and module objects.
      sName = "bhClassName"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.6";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Initial Java class name";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.15";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      sSVal = "true";
      vec.add(sSVal);
      h.put("SINGLE-VALUE", vec);
      
      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhArguments"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.7";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Arguments for initial Java class";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.15";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhInstanceClassName"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.8";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Instance Java class name";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.15";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      sSVal = "true";
      vec.add(sSVal);
      h.put("SINGLE-VALUE", vec);
      
      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhInstanceArguments"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.9";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Arguments for instance Java class";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.15";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhVersion"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.10";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Version string for NPS component";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.15";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      sSVal = "true";
      vec.add(sSVal);
      h.put("SINGLE-VALUE", vec);
      
      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhLocation"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.11";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Location addresses";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.15";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhPackageName"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.12";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Package file name";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.15";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      sSVal = "true";
      vec.add(sSVal);
      h.put("SINGLE-VALUE", vec);
      
      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      // bhGroupList is the attribute that the auxiliary bhPortalGroupList class, defined further
      // down, carries.
      sName = "bhGroupList"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.13";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: List of NPS groups/portals linked for Portal Groups";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.12";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhQueryString"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.14";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Query string for qualifying distribution of portal content";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.15";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      sSVal = "true";
      vec.add(sSVal);
      h.put("SINGLE-VALUE", vec);
      
      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhPortalDN"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.15";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Distinguished name of the portal this object is registered in.";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.12";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      sSVal = "true";
      vec.add(sSVal);
      h.put("SINGLE-VALUE", vec);
      
      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhGUIDList"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.16";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Page, Theme, and Page Set GUIDs";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.15";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhPageList"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.17";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Distinguished name list of page objects.";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.12";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhThemeList"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.18";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Distinguished name list of theme objects.";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.12";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhPageSetList"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.19";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Distinguished name list of page set objects.";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.12";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhExcludeList"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.20";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Distinguished name list of excluded user objects.";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.12";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhCommunityList"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.21";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Distinguished name list of community objects.";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.12";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      // The five bhCm lists share one syntax and are all multi-valued; the auxiliary
      // bhCommunityMembership class groups them.
      sName = "bhCmAcceptList"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.22";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Accepted community GUIDs";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.15";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhCmInviteList"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.23";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Invited community GUIDs";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.15";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhCmAssignList"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.24";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Assigned community GUIDs";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.15";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhOwnerList"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.25";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Distinguished name list of community owner user objects.";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.12";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhCommunityContainer"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.26";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Distinguished name of the community container.";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.12";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      sSVal = "true";
      vec.add(sSVal);
      h.put("SINGLE-VALUE", vec);
      
      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhCmApprovedList"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.27";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Request approved community GUIDs";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.15";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhCmDeniedList"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.28";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Request denied community GUIDs";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.15";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhRequestList"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.29";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: Distinguished name list of user objects requesting membership.";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.12";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhModuleList"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.31";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: List of NPS modules linked to a module/gadget/portal";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.12";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhGadgetList"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.32";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: List of NPS gadgets linked to a module/gadget/portal";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.12";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhParentModuleList"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.33";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: List of parent NPS modules";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.12";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhChildModuleList"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.34";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: List of child NPS modules";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.12";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhTaskList"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.35";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: List of RBS Tasks";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.12";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      h = new Hashtable();
      sName = "bhCollectionList"; 	      
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.4.36";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Attribute: List of RBS Collections";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sSyntax = "1.3.6.1.4.1.1466.115.121.1.12";
      vec.add(sSyntax);
      h.put("SYNTAX", vec);

      vec = new Vector();
      vec.add("1");
      h.put("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",vec);

      setSchemaAttributeDefinition(sName,h);

      //
      // Extend schema with object classes
      //
      h = new Hashtable();
      // Class definitions follow. Auxiliary classes (the three config stores, community
      // membership, group list) have no superclass or containment list. Structural classes have a
      // superclass, a MAY list, allowed parent classes and cn as the naming attribute.
      sName = "bhPortalConfig";
      
      vec = new Vector();
      // Class OIDs use their own prefix, separate from the attribute OIDs above, and each final
      // component is distinct.
      sOid = "2.16.840.1.113719.1.200.6.1";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Object Class: Configuration store";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sAux = "true";
      vec.add(sAux);
      h.put("AUXILIARY", vec);
      
      // bhPortalConfig may hold the read-only config, GUID, object list and GUID list.
      vec = new Vector();
      vec.add(PortalConnection.CONFIG_RO_ATTRIBUTE);
      vec.add(PortalConnection.GUID_ATTRIBUTE);
      vec.add(PortalConnection.OBJECT_LIST_ATTRIBUTE);
      vec.add(PortalConnection.GUID_LIST_ATTRIBUTE);
      h.put("MAY", vec);

      vec = new Vector();
      sContainer = "1";
      vec.add(sContainer);
      h.put("X-NDS_NOT_CONTAINER", vec);

      setSchemaClassDefinition(sName,h);

      h = new Hashtable();
      sName = "bhPortalConfigRW";
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.6.2";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Object Class: Read/write configuration store";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sAux = "true";
      vec.add(sAux);
      h.put("AUXILIARY", vec);
      
      vec = new Vector();
      vec.add(PortalConnection.CONFIG_RW_ATTRIBUTE);
      h.put("MAY", vec);

      vec = new Vector();
      sContainer = "1";
      vec.add(sContainer);
      h.put("X-NDS_NOT_CONTAINER", vec);

      setSchemaClassDefinition(sName,h);

      h = new Hashtable();
      sName = "bhPortalConfigSecretStore";
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.6.3";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Object Class: Secret configuration store";
      vec.add(sDesc);
      h.put("DESC", vec);
      
      vec = new Vector();
      sAux = "true";
      vec.add(sAux);
      h.put("AUXILIARY", vec);
      
      vec = new Vector();
      vec.add(PortalConnection.CONFIG_SS_ATTRIBUTE);
      h.put("MAY", vec);

      vec = new Vector();
      sContainer = "1";
      vec.add(sContainer);
      h.put("X-NDS_NOT_CONTAINER", vec);

      setSchemaClassDefinition(sName,h);

      h = new Hashtable();
      sName = "bhPortal";
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.6.4";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Object Class: Portal object";
      vec.add(sDesc);
      h.put("DESC", vec);

      // bhPortal is the only class here with two superclass values. Its MAY list covers the
      // portal-wide group, page, theme, page set, community, module and collection lists.
      vec = new Vector();
      vec.add("top");
      vec.add("ndsLoginProperties");
      h.put("SUP", vec);

      vec = new Vector();
      sAux = "true";
      vec.add(sAux);
      h.put("STRUCTURAL", vec);
      
      vec = new Vector();
      vec.add(PortalConnection.GADGET_NAME_ATTRIBUTE);
      vec.add(PortalConnection.CONFIG_RO_ATTRIBUTE);
      vec.add(PortalConnection.GUID_ATTRIBUTE);
      vec.add(PortalConnection.OBJECT_LIST_ATTRIBUTE);
      vec.add(PortalConnection.GROUP_LIST_ATTRIBUTE);
      vec.add(PortalConnection.VERSION_ATTRIBUTE);
      vec.add(PortalConnection.LOCATION_ATTRIBUTE);
      vec.add(PortalConnection.PAGE_LIST_ATTRIBUTE);
      vec.add(PortalConnection.THEME_LIST_ATTRIBUTE);
      vec.add(PortalConnection.PAGE_SET_LIST_ATTRIBUTE);
      vec.add(PortalConnection.COMMUNITY_LIST_ATTRIBUTE);
      vec.add(PortalConnection.COMMUNITY_CONTAINER_ATTRIBUTE);
      vec.add(PortalConnection.MODULE_LIST_ATTRIBUTE);
      vec.add(PortalConnection.COLLECTION_LIST_ATTRIBUTE);
      h.put("MAY", vec);

      vec = new Vector();
      sContainer = "1";
      vec.add(sContainer);
      h.put("X-NDS_NOT_CONTAINER", vec);

      // Portal objects may be created only under these five container classes, the same ones
      // isContainer recognizes.
      vec = new Vector();
      vec.add(PortalConnection.ORGANIZATION_DIRECTORY_CLASS);
      vec.add(PortalConnection.ORGANIZATIONAL_UNIT_DIRECTORY_CLASS);
      vec.add(PortalConnection.COUNTRY_DIRECTORY_CLASS);
      vec.add(PortalConnection.LOCALITY_DIRECTORY_CLASS);
      vec.add(PortalConnection.DOMAIN_DIRECTORY_CLASS);
      h.put("X-NDS_CONTAINMENT", vec);

      vec = new Vector();
      vec.add(PortalConnection.GADGET_NAME_ATTRIBUTE);
      h.put("X-NDS_NAMING", vec);

      setSchemaClassDefinition(sName,h);

      h = new Hashtable();
      sName = "bhGadget";
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.6.5";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Object Class: Gadget object";
      vec.add(sDesc);
      h.put("DESC", vec);

      vec = new Vector();
      vec.add("top");
      h.put("SUP", vec);

      vec = new Vector();
      sAux = "true";
      vec.add(sAux);
      h.put("STRUCTURAL", vec);
      
      // The only MUST list in any class defined by this method.
      vec = new Vector();
      vec.add(PortalConnection.INSTANCE_CLASS_NAME_ATTRIBUTE);
      h.put("MUST", vec);

      vec = new Vector();
      vec.add(PortalConnection.GADGET_NAME_ATTRIBUTE);
      vec.add(PortalConnection.CONFIG_RO_ATTRIBUTE);
      vec.add(PortalConnection.GUID_ATTRIBUTE);
      vec.add(PortalConnection.OBJECT_LIST_ATTRIBUTE);
      vec.add(PortalConnection.CLASS_NAME_ATTRIBUTE);
      vec.add(PortalConnection.ARGUMENTS_ATTRIBUTE);
      vec.add(PortalConnection.INSTANCE_ARGUMENTS_ATTRIBUTE);
      vec.add(PortalConnection.VERSION_ATTRIBUTE);
      vec.add(PortalConnection.PACKAGE_NAME_ATTRIBUTE);
      vec.add(PortalConnection.LOCATION_ATTRIBUTE);
      vec.add(PortalConnection.PARENT_MODULE_LIST_ATTRIBUTE);
      vec.add(PortalConnection.TASK_LIST_ATTRIBUTE);
      h.put("MAY", vec);

      vec = new Vector();
      sContainer = "1";
      vec.add(sContainer);
      h.put("X-NDS_NOT_CONTAINER", vec);

      vec = new Vector();
      vec.add(PortalConnection.ORGANIZATION_DIRECTORY_CLASS);
      vec.add(PortalConnection.ORGANIZATIONAL_UNIT_DIRECTORY_CLASS);
      vec.add(PortalConnection.COUNTRY_DIRECTORY_CLASS);
      vec.add(PortalConnection.LOCALITY_DIRECTORY_CLASS);
      vec.add(PortalConnection.DOMAIN_DIRECTORY_CLASS);
      h.put("X-NDS_CONTAINMENT", vec);

      vec = new Vector();
      vec.add(PortalConnection.GADGET_NAME_ATTRIBUTE);
      h.put("X-NDS_NAMING", vec);

      // Only this class definition is wrapped. A failure here is swallowed and the remaining
      // classes are still defined, while a failure on any other definition ends the method.
      try
      {
        setSchemaClassDefinition(sName,h);
      }
      catch(Exception e)
      {
      }

      h = new Hashtable();
      sName = "bhPortalGroup";
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.6.6";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Object Class: Portal Group object";
      vec.add(sDesc);
      h.put("DESC", vec);

      vec = new Vector();
      vec.add("top");
      h.put("SUP", vec);

      vec = new Vector();
      sAux = "true";
      vec.add(sAux);
      h.put("STRUCTURAL", vec);
      
      vec = new Vector();
      vec.add(PortalConnection.GADGET_NAME_ATTRIBUTE);
      vec.add(PortalConnection.QUERY_STRING_ATTRIBUTE);
      vec.add(PortalConnection.CONFIG_RO_ATTRIBUTE);
      vec.add(PortalConnection.GUID_ATTRIBUTE);
      vec.add(PortalConnection.OBJECT_LIST_ATTRIBUTE);
      vec.add(PortalConnection.GROUP_LIST_ATTRIBUTE);
      vec.add(PortalConnection.GUID_LIST_ATTRIBUTE);
      h.put("MAY", vec);

      vec = new Vector();
      sContainer = "1";
      vec.add(sContainer);
      h.put("X-NDS_NOT_CONTAINER", vec);

      vec = new Vector();
      vec.add(PortalConnection.ORGANIZATION_DIRECTORY_CLASS);
      vec.add(PortalConnection.ORGANIZATIONAL_UNIT_DIRECTORY_CLASS);
      vec.add(PortalConnection.COUNTRY_DIRECTORY_CLASS);
      vec.add(PortalConnection.LOCALITY_DIRECTORY_CLASS);
      vec.add(PortalConnection.DOMAIN_DIRECTORY_CLASS);
      h.put("X-NDS_CONTAINMENT", vec);

      vec = new Vector();
      vec.add(PortalConnection.GADGET_NAME_ATTRIBUTE);
      h.put("X-NDS_NAMING", vec);

      setSchemaClassDefinition(sName,h);

      h = new Hashtable();
      sName = "bhPage";
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.6.7";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Object Class: Page object";
      vec.add(sDesc);
      h.put("DESC", vec);

      vec = new Vector();
      vec.add("top");
      h.put("SUP", vec);

      vec = new Vector();
      sAux = "true";
      vec.add(sAux);
      h.put("STRUCTURAL", vec);
      
      vec = new Vector();
      vec.add(PortalConnection.GADGET_NAME_ATTRIBUTE);
      vec.add(PortalConnection.CONFIG_RO_ATTRIBUTE);
      vec.add(PortalConnection.GUID_ATTRIBUTE);
      vec.add(PortalConnection.OBJECT_LIST_ATTRIBUTE);
      vec.add(PortalConnection.PORTAL_DN_ATTRIBUTE);
      vec.add(PortalConnection.OWNER_LIST_ATTRIBUTE);
      vec.add(PortalConnection.PARENT_MODULE_LIST_ATTRIBUTE);
      h.put("MAY", vec);

      vec = new Vector();
      sContainer = "1";
      vec.add(sContainer);
      h.put("X-NDS_NOT_CONTAINER", vec);

      vec = new Vector();
      vec.add(PortalConnection.ORGANIZATION_DIRECTORY_CLASS);
      vec.add(PortalConnection.ORGANIZATIONAL_UNIT_DIRECTORY_CLASS);
      vec.add(PortalConnection.COUNTRY_DIRECTORY_CLASS);
      vec.add(PortalConnection.LOCALITY_DIRECTORY_CLASS);
      vec.add(PortalConnection.DOMAIN_DIRECTORY_CLASS);
      h.put("X-NDS_CONTAINMENT", vec);

      vec = new Vector();
      vec.add(PortalConnection.GADGET_NAME_ATTRIBUTE);
      h.put("X-NDS_NAMING", vec);

      setSchemaClassDefinition(sName,h);

      h = new Hashtable();
      sName = "bhTheme";
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.6.8";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Object Class: Theme object";
      vec.add(sDesc);
      h.put("DESC", vec);

      vec = new Vector();
      vec.add("top");
      h.put("SUP", vec);

      vec = new Vector();
      sAux = "true";
      vec.add(sAux);
      h.put("STRUCTURAL", vec);
      
      vec = new Vector();
      vec.add(PortalConnection.GADGET_NAME_ATTRIBUTE);
      vec.add(PortalConnection.CONFIG_RO_ATTRIBUTE);
      vec.add(PortalConnection.GUID_ATTRIBUTE);
      vec.add(PortalConnection.OBJECT_LIST_ATTRIBUTE);
      vec.add(PortalConnection.PORTAL_DN_ATTRIBUTE);
      vec.add(PortalConnection.OWNER_LIST_ATTRIBUTE);
      vec.add(PortalConnection.PARENT_MODULE_LIST_ATTRIBUTE);
      h.put("MAY", vec);

      vec = new Vector();
      sContainer = "1";
      vec.add(sContainer);
      h.put("X-NDS_NOT_CONTAINER", vec);

      vec = new Vector();
      vec.add(PortalConnection.ORGANIZATION_DIRECTORY_CLASS);
      vec.add(PortalConnection.ORGANIZATIONAL_UNIT_DIRECTORY_CLASS);
      vec.add(PortalConnection.COUNTRY_DIRECTORY_CLASS);
      vec.add(PortalConnection.LOCALITY_DIRECTORY_CLASS);
      vec.add(PortalConnection.DOMAIN_DIRECTORY_CLASS);
      h.put("X-NDS_CONTAINMENT", vec);

      vec = new Vector();
      vec.add(PortalConnection.GADGET_NAME_ATTRIBUTE);
      h.put("X-NDS_NAMING", vec);

      // bhTheme alone also sets a name key, with its own class name as the value.
      vec = new Vector();
      vec.add(PortalConnection.THEME_DIRECTORY_CLASS);
      h.put("X-NDS_NAME", vec);

      setSchemaClassDefinition(sName,h);

      h = new Hashtable();
      sName = "bhPageSet";
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.6.9";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Object Class: Page Set object";
      vec.add(sDesc);
      h.put("DESC", vec);

      vec = new Vector();
      vec.add("top");
      h.put("SUP", vec);

      vec = new Vector();
      sAux = "true";
      vec.add(sAux);
      h.put("STRUCTURAL", vec);
      
      vec = new Vector();
      vec.add(PortalConnection.GADGET_NAME_ATTRIBUTE);
      vec.add(PortalConnection.CONFIG_RO_ATTRIBUTE);
      vec.add(PortalConnection.GUID_ATTRIBUTE);
      vec.add(PortalConnection.PORTAL_DN_ATTRIBUTE);
      vec.add(PortalConnection.GUID_LIST_ATTRIBUTE);
      vec.add(PortalConnection.PARENT_MODULE_LIST_ATTRIBUTE);
      h.put("MAY", vec);

      vec = new Vector();
      sContainer = "1";
      vec.add(sContainer);
      h.put("X-NDS_NOT_CONTAINER", vec);

      vec = new Vector();
      vec.add(PortalConnection.ORGANIZATION_DIRECTORY_CLASS);
      vec.add(PortalConnection.ORGANIZATIONAL_UNIT_DIRECTORY_CLASS);
      vec.add(PortalConnection.COUNTRY_DIRECTORY_CLASS);
      vec.add(PortalConnection.LOCALITY_DIRECTORY_CLASS);
      vec.add(PortalConnection.DOMAIN_DIRECTORY_CLASS);
      h.put("X-NDS_CONTAINMENT", vec);

      vec = new Vector();
      vec.add(PortalConnection.GADGET_NAME_ATTRIBUTE);
      h.put("X-NDS_NAMING", vec);

      setSchemaClassDefinition(sName,h);

      h = new Hashtable();
      sName = "bhCommunity";
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.6.10";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Object Class: Community object";
      vec.add(sDesc);
      h.put("DESC", vec);

      vec = new Vector();
      vec.add("top");
      h.put("SUP", vec);

      vec = new Vector();
      sAux = "true";
      vec.add(sAux);
      h.put("STRUCTURAL", vec);
      
      vec = new Vector();
      vec.add(PortalConnection.GADGET_NAME_ATTRIBUTE);
      vec.add(PortalConnection.CONFIG_RO_ATTRIBUTE);
      vec.add(PortalConnection.GUID_ATTRIBUTE);
      vec.add(PortalConnection.GUID_LIST_ATTRIBUTE);
      vec.add(PortalConnection.PORTAL_DN_ATTRIBUTE);
      vec.add(PortalConnection.EXCLUDE_LIST_ATTRIBUTE);
      vec.add(PortalConnection.OWNER_LIST_ATTRIBUTE);
      vec.add(PortalConnection.REQUEST_LIST_ATTRIBUTE);
      h.put("MAY", vec);

      vec = new Vector();
      sContainer = "1";
      vec.add(sContainer);
      h.put("X-NDS_NOT_CONTAINER", vec);

      vec = new Vector();
      vec.add(PortalConnection.ORGANIZATION_DIRECTORY_CLASS);
      vec.add(PortalConnection.ORGANIZATIONAL_UNIT_DIRECTORY_CLASS);
      vec.add(PortalConnection.COUNTRY_DIRECTORY_CLASS);
      vec.add(PortalConnection.LOCALITY_DIRECTORY_CLASS);
      vec.add(PortalConnection.DOMAIN_DIRECTORY_CLASS);
      h.put("X-NDS_CONTAINMENT", vec);

      vec = new Vector();
      vec.add(PortalConnection.GADGET_NAME_ATTRIBUTE);
      h.put("X-NDS_NAMING", vec);

      setSchemaClassDefinition(sName,h);

      h = new Hashtable();
      sName = "bhCommunityMembership";
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.6.11";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Object Class: Community membership";
      vec.add(sDesc);
      h.put("DESC", vec);

      // Auxiliary, so it can be added to objects of other classes, and it holds the five community
      // membership GUID lists.
      vec = new Vector();
      sAux = "true";
      vec.add(sAux);
      h.put("AUXILIARY", vec);
      
      vec = new Vector();
      vec.add(PortalConnection.CM_ACCEPT_LIST_ATTRIBUTE);
      vec.add(PortalConnection.CM_INVITE_LIST_ATTRIBUTE);
      vec.add(PortalConnection.CM_ASSIGN_LIST_ATTRIBUTE);
      vec.add(PortalConnection.CM_APPROVED_LIST_ATTRIBUTE);
      vec.add(PortalConnection.CM_DENIED_LIST_ATTRIBUTE);
      h.put("MAY", vec);

      vec = new Vector();
      sContainer = "1";
      vec.add(sContainer);
      h.put("X-NDS_NOT_CONTAINER", vec);

      setSchemaClassDefinition(sName,h);

      h = new Hashtable();
      sName = "bhPortalGroupList";
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.6.13";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Object Class: Group List";
      vec.add(sDesc);
      h.put("DESC", vec);

      vec = new Vector();
      sAux = "true";
      vec.add(sAux);
      h.put("AUXILIARY", vec);
      
      // Auxiliary class whose single MAY attribute is GROUP_LIST_ATTRIBUTE.
      vec = new Vector();
      vec.add(PortalConnection.GROUP_LIST_ATTRIBUTE);
      h.put("MAY", vec);

      vec = new Vector();
      sContainer = "1";
      vec.add(sContainer);
      h.put("X-NDS_NOT_CONTAINER", vec);

      setSchemaClassDefinition(sName,h);

      h = new Hashtable();
      sName = "bhModule";
      
      vec = new Vector();
      sOid = "2.16.840.1.113719.1.200.6.14";
      vec.add(sOid);
      h.put("NUMERICOID", vec);

      vec = new Vector();
      vec.add(sName);
      h.put("NAME", vec);

      vec = new Vector();
      sDesc = "NPS Object Class: Module object";
      vec.add(sDesc);
      h.put("DESC", vec);

      vec = new Vector();
      vec.add("top");
      h.put("SUP", vec);

      vec = new Vector();
      sAux = "true";
      vec.add(sAux);
      h.put("STRUCTURAL", vec);
      
      // bhModule carries both parent and child module lists, plus gadget, page set, page and theme
      // lists.
      vec = new Vector();
      vec.add(PortalConnection.GADGET_NAME_ATTRIBUTE);
      vec.add(PortalConnection.CONFIG_RO_ATTRIBUTE);
      vec.add(PortalConnection.GUID_ATTRIBUTE);
      vec.add(PortalConnection.GADGET_LIST_ATTRIBUTE);
      vec.add(PortalConnection.PARENT_MODULE_LIST_ATTRIBUTE);
      vec.add(PortalConnection.CHILD_MODULE_LIST_ATTRIBUTE);
      vec.add(PortalConnection.VERSION_ATTRIBUTE);
      vec.add(PortalConnection.LOCATION_ATTRIBUTE);
      vec.add(PortalConnection.PORTAL_DN_ATTRIBUTE);
      vec.add(PortalConnection.PAGE_SET_LIST_ATTRIBUTE);
      vec.add(PortalConnection.PAGE_LIST_ATTRIBUTE);
      vec.add(PortalConnection.THEME_LIST_ATTRIBUTE);
      h.put("MAY", vec);

      vec = new Vector();
      sContainer = "1";
      vec.add(sContainer);
      h.put("X-NDS_NOT_CONTAINER", vec);

      vec = new Vector();
      vec.add(PortalConnection.ORGANIZATION_DIRECTORY_CLASS);
      vec.add(PortalConnection.ORGANIZATIONAL_UNIT_DIRECTORY_CLASS);
      vec.add(PortalConnection.COUNTRY_DIRECTORY_CLASS);
      vec.add(PortalConnection.LOCALITY_DIRECTORY_CLASS);
      vec.add(PortalConnection.DOMAIN_DIRECTORY_CLASS);
      h.put("X-NDS_CONTAINMENT", vec);

      vec = new Vector();
      vec.add(PortalConnection.GADGET_NAME_ATTRIBUTE);
      h.put("X-NDS_NAMING", vec);

      setSchemaClassDefinition(sName,h);

    	// Logged at level 3 once every definition call has returned or, for bhGadget, been
    	// swallowed.
    	Debug.log(DT,3,"Finished extending schema");
    }

  /**
     Get a unique DN in the container specified
     @param name - Requested name
     @param container - Distinguished name of the container
     @exception PortalDirectoryException
     @return a distinguished name
   */
  public String getUniqueDN(String name, String container)
    throws PortalDirectoryException
    {
      // The candidate cn keeps only the letters and digits of name, which also keeps the search
      // filter free of characters that need escaping. Example: "My Page!" becomes "MyPage". A null
      // or symbol-only name falls back to the current date as eight digits, and the base is cut to
      // 50 characters.
      StringBuffer base = new StringBuffer();
      if(null == name)
        name = "";
      
      for(int i = 0; i < name.length(); i++)
      {
        char c = name.charAt(i);         
   
       	// Keep only letters and digits
       	if(Character.isLetterOrDigit(c)) 
          base.append(c);
      }
   
      if(base.length() == 0)
      {
        Date date = new Date();            
        base.append(new SimpleDateFormat("yyyyMMdd").format(date));
      }

      if (base.length() > 50)
        base.delete(50,base.length());
   
      int requestNumber = -1;
      String finalName = null;
      Vector listDns = null;
      StringBuffer searchFilter = null;
      
      // The suffix sequence starts at rand.nextInt() % 1000, which Java keeps signed, so it lies
      // between -999 and 999; -5 gives candidates "MyPage-5", then "MyPage-4". The bare base is
      // tried first.
      Random rand = new Random();
      requestNumber = rand.nextInt() % 1000;   
   
      // Loops until a one-level search of container finds no entry whose name equals the
      // candidate, with no attempt limit. Example: if "MyPage" is taken and the suffix starts at
      // 412, "MyPage412" is tried next, giving "cn=MyPage412,<container>" when free.
      for(;;)
      {
   	 	searchFilter = new StringBuffer("(name=");
        searchFilter.append(base.toString());
   
        if(null != finalName)
          searchFilter.append(finalName);
        
        searchFilter.append(")");
   
   	 	listDns = searchDirectory(container,searchFilter.toString(),PortalConnection.SEARCH_SCOPE_ONE);
   
   		if(listDns.size() == 0)
   		{
          StringBuffer sb = new StringBuffer("cn=");
          sb.append(base.toString());
   
          if(null != finalName)
            sb.append(finalName);
   
          sb.append(",");
          sb.append(container);
          return sb.toString();
   		}
   	   
   		finalName = Integer.toString(requestNumber++);
      }
  	}

  /**
     Added string attribute value to object if the value is not already present
     @param sDN - Distinguished name of object
     @param sAttr - Attribute to update
     @param sValue - The value to check for
     @exception PortalDirectoryException
   */
  public void addStringAttributeValue(String sDN, String sAttr, String sValue)
    throws PortalDirectoryException
    {
    	// A directory compare comes first, then a single-value append only when the value is
    	// absent, so the same value is not written twice. addAuxClass and linkObjects follow the
    	// same pattern.
    	boolean bContainsValue = compareStringAttribute(sDN,sAttr,sValue);
    	if (!bContainsValue)
    	{
        String sValues[] = new String[1];
        sValues[0] = sValue;
        writeMultiStringAttribute(sDN,sAttr,sValues,false);
    	}
    }

  /**
     Lookup attribute in Vector
     @param vec - Vector to use
     @param sAttr - Attribute name
     @return PortalObjectAttribute if found, null otherwise
   */
  public static PortalObjectAttribute lookupAttribute(Vector vec, String sAttr)
  {
    // Returns the first PortalObjectAttribute whose name matches sAttr, ignoring case. A null
    // vector gives null. sAttr must not be null, and the elements must all be
    // PortalObjectAttribute.
    PortalObjectAttribute poa = null;
    Enumeration e = null;
    if (vec != null)
    {
      e = vec.elements();
      while(e.hasMoreElements())
      {
        poa = (PortalObjectAttribute)e.nextElement();
        if (sAttr.equalsIgnoreCase(poa.getName()))
          return poa;
      }
    }
    return null;
  }

  /**
     Basic authenticate method, uses vendor specific authentication
     @param sDirectory - The directory
     @param sUsername - The username
     @param sPassword - The password
     @param bUseSSL - Set if should talk over SSL
     @exception PortalDirectoryException
   */
  public void authenticate(String sDirectory, String sUsername, String sPassword, boolean bUseSSL)
    throws PortalDirectoryException
    {
      // Credentials are stored before connecting so getDirectory can replay them and getNextServer
      // starts from the current server. They stay stored even if every attempt fails.
      m_sUsername = sUsername;
      m_sPassword = sPassword;
      m_sDirectory = sDirectory;
      m_bUseSSL = bUseSSL;

      // initSSLProvider only sets a static flag; the delegate receives m_bUseSSL directly.
      if (bUseSSL)
        initSSLProvider();

      // This loop has the same shape as every retry wrapper below. A PortalCommunicationException
      // zeroes m_lLastValid and retries. On the last attempt getNextServer is asked for another
      // server, and if none remains the exception is rethrown. Other PortalDirectoryExceptions
      // leave the loop at once.
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          // Uses the fields rather than the parameters, so a server chosen by getNextServer takes
          // effect on the next pass.
          m_pd.authenticate(m_sDirectory,m_sUsername,m_sPassword,m_bUseSSL);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          // Trace with m_iRetryCount 3: attempts at retryCount 0, 1 and 2 fail. At 2 a new server
          // is found, and the counter is set to 0 and incremented to 1, so the new server gets
          // attempts at 1 and 2 before the next switch.
          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
      // Refreshes only the idle clock. login sets m_lLastValid itself, and getDirectory sets it
      // after re-authenticating.
      m_lLastUsed = System.currentTimeMillis();
    }

  /**
     Simple authenticate method
     @exception PortalDirectoryException
   */
  public void rawAuthenticate()
    throws PortalDirectoryException
    {
      // Single attempt with the stored credentials: no retry, no failover, and m_lLastValid is not
      // touched.
      if (m_bUseSSL)
        initSSLProvider();
      m_pd.authenticate(m_sDirectory,m_sUsername,m_sPassword,m_bUseSSL);
      m_lLastUsed = System.currentTimeMillis();
    }

  /**
     Basic unauthenticate method, uses vendor specific unauthentication
     @exception PortalDirectoryException
   */
  public void unauthenticate()
    throws PortalDirectoryException
    {
      // Goes straight to the delegate without retry. login and logout call it and handle its
      // exception themselves.
      m_pd.unauthenticate();
    }

  /**
     Disconnect method
     @exception PortalDirectoryException
   */
  public void disconnect()
    throws PortalDirectoryException
    {
      // Called by checkTimeout after idle time. getDirectory reconnects later when isDisconnected
      // reports true.
      m_pd.disconnect();
    }

  /**
     Check if connection is still open (authenticated)
     @return true if authenticated, false otherwise
   */
  public boolean isAuthenticated()
    {
      // getDirectory, login and logout all branch on this delegate state; this class keeps no
      // separate authenticated flag.
      return m_pd.isAuthenticated();
    }

  /**
     Check if the connection has been disconnected
     @return true if disconnected, false otherwise
   */
  public boolean isDisconnected()
    {
      // Checked by getDirectory to decide on a reconnect, and by checkTimeout to avoid
      // disconnecting twice.
      return m_pd.isDisconnected();
    }

  /**
     Check if connection to directory is still valid
     @return true if still connected, false otherwise
     @exception PortalDirectoryException
   */
  public boolean isValid()
    throws PortalDirectoryException
    {
      // Direct check with no timestamp update. getDirectory calls the delegate's isValid itself
      // and records the time.
      return m_pd.isValid();
    }

  /**
     Read a string attribute from an object
     @param sDN - Distinguished name of object
     @param sAttr - Attribute to read
     @exception PortalDirectoryException
     @return the string value
   */
  public String readStringAttribute(String sDN, String sAttr)
    throws PortalDirectoryException
    {
      // getDirectory is called inside the loop, so each attempt gets the reconnect and
      // revalidation checks. After a failure, the zeroed m_lLastValid makes the next attempt ask
      // isValid first, which re-authenticates against a switched server if the old session is not
      // valid.
      String sValue = null;
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          sValue = pd.readStringAttribute(sDN,sAttr);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
      return sValue;
    }

  /**
     Read a multiple string attribute from an object
     @param sDN - Distinguished name of object
     @param sAttr - Attribute to read
     @exception PortalDirectoryException
     @return a vector with string values (Java strings)
   */
  public Vector readMultiStringAttribute(String sDN, String sAttr)
    throws PortalDirectoryException
    {
      // Callers here treat a null result in two ways. readTrustee, addTrustee and the addTrustees
      // overloads replace it with an empty vector, while addAuxClasses and removeTrustee check it
      // explicitly.
      Vector vecValues = null;
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          vecValues = pd.readMultiStringAttribute(sDN,sAttr);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
      return vecValues;
    }

  /**
     Read a byte array attribute from an object
     @param sDN - Distinguished name of object
     @param sAttr - Attribute to read
     @exception PortalDirectoryException
     @return the byte array
   */
  public byte[] readByteArrayAttribute(String sDN, String sAttr)
    throws PortalDirectoryException
    {
      // getObjectGUID is the caller in this class; a null result there means the object has no
      // GUID.
      byte[] bData = null;
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          bData = pd.readByteArrayAttribute(sDN,sAttr);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
      return bData;
    }

  /**
     Read a multiple byte array attribute from an object
     @param sDN - Distinguished name of object
     @param sAttr - Attribute to read
     @exception PortalDirectoryException
     @return a vector byte arrays (Java byte[])
   */
  public Vector readMultiByteArrayAttribute(String sDN, String sAttr)
    throws PortalDirectoryException
    {
      // Each element of the returned vector is a byte[]. The retry and failover rules match the
      // other wrappers.
      Vector vecValues = null;
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          vecValues = pd.readMultiByteArrayAttribute(sDN,sAttr);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
      return vecValues;
    }

  /**
     Read a set of attributes from an object
     @param sDN - Distinguished name of object
     @param vec - Vector with PortalObjectAttributes for the attributes to read
     @exception PortalDirectoryException
   */
  public void readAttributes(String sDN, Vector vec)
    throws PortalDirectoryException
    {
      // The delegate fills the PortalObjectAttribute entries of vec in place, which is how login
      // collects the grace and expiry values; nothing is returned.
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          pd.readAttributes(sDN,vec);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
    }

  /**
     Read a set of attributes from an object
     @param sDN - Distinguished name of object
     @param htAttrs - Hashtable with attribute names
     @exception PortalDirectoryException
   */
  public void readAttributes(String sDN, Hashtable htAttrs)
    throws PortalDirectoryException
    {
      // Passes htAttrs to the delegate, which works on it in place; no value is returned.
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          pd.readAttributes(sDN,htAttrs);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
    }

  /**
     Read the attributes of an object
     @param sDN - Distinguished name of object
     @exception PortalDirectoryException
     @return Hashtable with the attributes
   */
  public Hashtable readAttributes(String sDN)
    throws PortalDirectoryException
    {
      // Returns the delegate's Hashtable for the object as is; a null from the delegate is passed
      // through.
      Hashtable ht = null;
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          ht = pd.readAttributes(sDN);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
      return ht;
    }

  /**
     Write a string attribute to an object
     @param sDN - Distinguished name of object
     @param sAttr - Attribute to update
     @param sValue - The value to write
     @exception PortalDirectoryException
   */
  public void writeStringAttribute(String sDN, String sAttr, String sValue)
    throws PortalDirectoryException
    {
      // setEncryptedAttribute writes its encoded string through here. A communication failure is
      // retried, so the delegate may be asked for the same write more than once.
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          pd.writeStringAttribute(sDN,sAttr,sValue);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
    }

  /**
     Write a multiple string attribute to an object
     @param sDN - Distinguished name of object
     @param sAttr - Attribute to update
     @param sValues[] - Java string array with the values
     @param bMerge - Flag to merge with existing values
     @exception PortalDirectoryException
   */
  public void writeMultiStringAttribute(String sDN, String sAttr, String sValues[], boolean bMerge)
    throws PortalDirectoryException
    {
      // The append path for this class: ACL entries, objectClass values and link values are all
      // added by calling this with bMerge false and only the new values.
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          pd.writeMultiStringAttribute(sDN,sAttr,sValues,bMerge);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
    }

  /**
     Write a byte array attribute to an object
     @param sDN - Distinguished name of object
     @param sAttr - Attribute to update
     @param bValue - The value to write
     @exception PortalDirectoryException
   */
  public void writeByteArrayAttribute(String sDN, String sAttr, byte[] bValue)
    throws PortalDirectoryException
    {
      // setObjectGUID stores the GUID string's bytes through this wrapper.
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          pd.writeByteArrayAttribute(sDN,sAttr,bValue);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
    }

  /**
     Write a multiple byte array attribute to an object
     @param sDN - Distinguished name of object
     @param sAttr - Attribute to update
     @param vecValues - Java vector with the values
     @param bMerge - Flag to merge with existing values
     @exception PortalDirectoryException
   */
  public void writeMultiByteArrayAttribute(String sDN, String sAttr, Vector vecValues, boolean bMerge)
    throws PortalDirectoryException
    {
      // vecValues holds byte[] elements, the same shape readMultiByteArrayAttribute returns.
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          pd.writeMultiByteArrayAttribute(sDN,sAttr,vecValues,bMerge);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
    }

  /**
     Write a set of attributes to an object
     @param sDN - Distinguished name of object
     @param vec - Vector of PortalObjectAttributes
     @exception PortalDirectoryException
   */
  public void writeAttributes(String sDN, Vector vec)
    throws PortalDirectoryException
    {
      // Takes the same PortalObjectAttribute vector shape that readAttributes(String, Vector)
      // fills.
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          pd.writeAttributes(sDN,vec);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
    }

  /**
     Delete a string attribute value from an object
     @param sDN - Distinguished name of object
     @param sAttr - Attribute to update
     @param sValue - The value to delete
     @exception PortalDirectoryException
   */
  public void deleteStringAttributeValue(String sDN, String sAttr, String sValue)
    throws PortalDirectoryException
    {
      // The trustee and unlink code in this class use removeStringAttribute instead; this wrapper
      // is for callers outside it.
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          pd.deleteStringAttributeValue(sDN,sAttr,sValue);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
    }

  /**
     Delete a binary attribute value from an object
     @param sDN - Distinguished name of object
     @param sAttr - Attribute to update
     @param bValue - The value to delete
     @exception PortalDirectoryException
   */
  public void deleteByteArrayAttributeValue(String sDN, String sAttr, byte[] bValue)
    throws PortalDirectoryException
    {
      // Same retry and failover loop as the string form, for binary values.
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
            PortalDirectory pd = getDirectory();
            pd.deleteByteArrayAttributeValue(sDN, sAttr, bValue);
            break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
            {
              throw e;
            }
            else
            {
              retryCount = 0;
            }
          }
          retryCount++;
        }
      }
    }

  /**
     Replace a string attribute value from an object
     @param sDN - Distinguished name of object
     @param sAttr - Attribute to update
     @param sOldValue - The value to replace
     @param sNewValue - The /new value
     @exception PortalDirectoryException
   */
  public void replaceStringAttributeValue(String sDN, String sAttr, String sOldValue, String sNewValue)
    throws PortalDirectoryException
    {
      // addTrustee and both addTrustees overloads use this to swap a merged ACL value for the old
      // one, passing the old value exactly as stored.
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          pd.replaceStringAttributeValue(sDN,sAttr,sOldValue,sNewValue);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
    }

  /**
     Replace a binary attribute value from an object
     @param sDN - Distinguished name of object
     @param sAttr - Attribute to update
     @param bOldValue - The value to replace
     @param bNewValue - The /new value
     @exception PortalDirectoryException
   */
  public void replaceByteArrayAttributeValue(String sDN, String sAttr, byte[] bOldValue, byte[] bNewValue)
    throws PortalDirectoryException
    {
      // Binary counterpart of replaceStringAttributeValue, with the same retry and failover loop.
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          pd.replaceByteArrayAttributeValue(sDN,sAttr,bOldValue,bNewValue);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
    }

  /**
     Search for objects in a directory
     @param sDNSearch - Base DN for search
     @param sSearch - The LDAP search filter
     @param bSingleLevel - Whether to do a single level or subtree search (TRUE = subtree, FALSE = one level)
     @exception PortalDirectoryException
     @return Vector of string values (Java strings)
   */
  public Vector searchDirectory(String sDNSearch, String sSearch, boolean bSingleLevel)
    throws PortalDirectoryException
    {
      // true maps to scope 2 (SEARCH_SCOPE_SUB) and false to scope 1 (SEARCH_SCOPE_ONE); there is
      // no base-only option in this form.
      int searchType = PortalConnection.SEARCH_SCOPE_ONE;
      if(bSingleLevel)
        searchType = PortalConnection.SEARCH_SCOPE_SUB;

      return searchDirectory(sDNSearch,sSearch,searchType);
    }

  /**
     Search for objects in a directory
     @param sDNSearch - Base DN for search
     @param sSearch - The LDAP search filter
     @param iScope - Whether to do a single level or subtree search (0 = base DN only, 1 = one level, 2 = subtree)
     @exception PortalDirectoryException
     @return Vector of string values (Java strings)
   */
  public Vector searchDirectory(String sDNSearch, String sSearch, int iScope)
    throws PortalDirectoryException
    {
      // getUniqueDN calls this for one-level searches and calls size() on the result.
      Vector vecValues = null;
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          vecValues = pd.searchDirectory(sDNSearch,sSearch,iScope);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
      return vecValues;
    }

  /**
     Search for objects in a directory
     @param sDNSearch - Base DN for search
     @param sSearch - The LDAP search filter
     @param iScope - Whether to do a single level or subtree search (0 = base DN only, 1 = one level, 2 = subtree)
     @param vecAttrs - Attributes to return for every search entry
     @param iPageRequest - Page size for paging search
     @param iPageResult - Paged search result
     @exception PortalDirectoryException
     @return Hashtable of search results
   */
  public Hashtable searchDirectory(String sDNSearch, String sSearch, int iScope, Vector vecAttrs, int iPageRequest, int iPageResult)
    throws PortalDirectoryException
    {
      // Paged variant: the page size and result arguments go to the delegate unchanged, and the
      // Hashtable it builds is returned.
      Hashtable htValues = null;
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          htValues = pd.searchDirectory(sDNSearch,sSearch,iScope,vecAttrs,iPageRequest,iPageResult);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
      return htValues;
    }

  /**
     Remove string attribute value from an object if the value is present
     @param sDN - Distinguished name of object
     @param sAttr - Attribute to update
     @param sValue - The value to remove
     @exception PortalDirectoryException
   */
  public void removeStringAttribute(String sDN, String sAttr, String sValue)
    throws PortalDirectoryException
    {
      // Trustee removal passes values found in an earlier read; unlinkObjects passes a normalized
      // DN.
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          pd.removeStringAttribute(sDN,sAttr,sValue);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
    }

  /**
     Create an object in the directory
     @param sDN - Distinguished name of the object
     @param sObjectClass - The object class
     @param vecAttrs - Vector with the object's attributes
     @exception PortalDirectoryException
   */
  public void createObject(String sDN, String sObjectClass, Vector vecAttrs)
    throws PortalDirectoryException
    {
      // sObjectClass and vecAttrs go to the delegate unchanged; a communication failure repeats
      // the create call on the retry.
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          pd.createObject(sDN,sObjectClass,vecAttrs);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
    }

  /**
     Delete an object from the directory
     @param sDN - Distinguished name of the object
     @exception PortalDirectoryException
   */
  public void deleteObject(String sDN)
    throws PortalDirectoryException
    {
      // Retry and failover as in the other wrappers; a failure other than a communication error is
      // thrown at once.
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          pd.deleteObject(sDN);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
    }

  /**
     Rename an object
     @param sOldDN - Distinguished name of the object to rename
     @param sNewDN - The new name
     @exception PortalDirectoryException
   */
  public void renameObject(String sOldDN, String sNewDN)
    throws PortalDirectoryException
    {
      // Both DNs go to the delegate as given.
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          pd.renameObject(sOldDN,sNewDN);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
    }
  
  /**
     Normalize a distinguished name
     @param sDN - Distinguished name of the object
     @exception PortalDirectoryException
   */
  public String normalizeObjectDN(String sDN)
    throws PortalDirectoryException
    {
      // unlinkObjects calls this for both DNs before matching and removing values. It runs through
      // the same loop, so normalizing can trigger a reconnect or a server switch.
      String sNormalizedDN = null;
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          sNormalizedDN = pd.normalizeObjectDN(sDN);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
      return sNormalizedDN;
    }
  
  /**
     See if an object's attribute has specified value
     @param sDN - Distinguished name of object
     @param sAttr - Attribute to look for
     @param sValue - The value to check for
     @exception PortalDirectoryException
     @return true if found, false otherwise
   */
  public boolean compareStringAttribute(String sDN, String sAttr, String sValue)
    throws PortalDirectoryException
    {
      // The presence test behind linkObjects, addAuxClass, addStringAttributeValue, verifyPassword
      // and verifyEncryptedAttribute; the directory does the comparison instead of returning all
      // values.
      boolean bContainsValue = false;
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          bContainsValue = pd.compareStringAttribute(sDN,sAttr,sValue);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
      return bContainsValue;
    }

  /**
     See if an object's attribute has specified values
     @param sDN - Distinguished name of object
     @param sAttr - Attribute to look for
     @param vecValues - The values to check for
     @exception PortalDirectoryException
     @return true if found, false otherwise
   */
  public boolean compareMultiStringAttribute(String sDN, String sAttr, Vector vecValues)
    throws PortalDirectoryException
    {
      // addAuxClasses uses this as a quick check before it reads and diffs objectClass.
      boolean bContainsValue = false;
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          bContainsValue = pd.compareMultiStringAttribute(sDN,sAttr,vecValues);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
      return bContainsValue;
    }

  /**
     Set an object's password
     @param sUser - Directory DN of the object
     @param sOldPassword - The old password
     @param sNewPassword - The new password
     @exception PortalDirectoryException
   */
  public void setObjectPassword(String sUser, String sOldPassword, String sNewPassword)
    throws PortalDirectoryException
    {
      // setPassword sends already-encoded values here when it was given a GUID, and the old
      // password may be null.
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          pd.setObjectPassword(sUser,sOldPassword,sNewPassword);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
    }

  /**
     Get the base connection to the directory
     @see com.novell.vo.authentication.JNDIPortalDirectory#getBaseConnection
     @exception PortalDirectoryException
     @return the base connection object
   */
  public Object getBaseConnection()
    throws PortalDirectoryException
    {
      // Returns the delegate's underlying connection object after getDirectory has reconnected or
      // revalidated it.
      Object o = null;

      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          o = pd.getBaseConnection();
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
      return o;
    }

  /**
     Return the schema definition for a class
     @see com.novell.vo.authentication.JNDIPortalDirectory#getSchemaClassDefinition
     @param sClass - class to look up
     @exception PortalDirectoryException
     @return Hashtable of schema information
   */
  public Hashtable getSchemaClassDefinition(String sClass)
    throws PortalDirectoryException
    {
      // Read counterpart of setSchemaClassDefinition; the delegate's Hashtable is returned as is.
      Hashtable ht = null;

      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          ht = pd.getSchemaClassDefinition(sClass);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
      return ht;
    }

  /**
     Return the schema definition for an attribute
     @see com.novell.vo.authentication.JNDIPortalDirectory#getSchemaAttributeDefinition
     @param sAttr - atribute to look up
     @exception PortalDirectoryException
     @return Hashtable of schema information
   */
  public Hashtable getSchemaAttributeDefinition(String sAttr)
    throws PortalDirectoryException
    {
      // Read counterpart of setSchemaAttributeDefinition; the delegate's Hashtable is returned as
      // is.
      Hashtable ht = null;
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          ht = pd.getSchemaAttributeDefinition(sAttr);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
      return ht;
    }

  /**
     Extend the schema by adding the attribute definition
     @see com.novell.vo.authentication.JNDIPortalDirectory#setSchemaAttributeDefinition
     @param sAttr - name of the attribute
     @param h - property set with the attribute definition (example: NAME=myAttribute)
     @exception PortalDirectoryException
   */
  public void setSchemaAttributeDefinition(String sAttr, Hashtable h)
    throws PortalDirectoryException
    {
      // extendSchema calls this once per attribute, with a Hashtable mapping schema keywords to
      // Vectors.
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          pd.setSchemaAttributeDefinition(sAttr,h);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
    }

  /**
     Extend the schema by adding the class definition
     @see com.novell.vo.authentication.JNDIPortalDirectory#setSchemaClassDefinition
     @param sClass - name of the class
     @param h - property set with the class definition (example: NAME=myClass)
     @exception PortalDirectoryException
   */
  public void setSchemaClassDefinition(String sClass, Hashtable h)
    throws PortalDirectoryException
    {
      // extendSchema calls this once per class. For bhGadget, extendSchema itself swallows any
      // exception this throws after its retries.
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          pd.setSchemaClassDefinition(sClass,h);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
    }
  
  /**
   * Asks the directory for computed rights. readTrustee, by contrast, parses only the object's own
   * stored ACL values.
   */
  public int getEffectiveRights(String sDN, String sTrusteeDN, String sAttr)
    throws PortalDirectoryException
    {
      int iRights = 0;
      int retryCount = 0;
      while(retryCount < m_iRetryCount)
      {
        try
        {
          PortalDirectory pd = getDirectory();
          iRights = pd.getEffectiveRights(sDN,sTrusteeDN,sAttr);
          break;
        }
        catch (PortalCommunicationException e)
        {
          m_lLastValid = 0;

          if (retryCount >= m_iRetryCount - 1)
          {
            if (getNextServer() == false)
              throw e;
            else
              retryCount = 0;
          }
          retryCount++;
        }
      }
      return iRights;
    }
  
    /**
     * Search with result limit, attribute list, sort keys and a PortalVirtualSearch, all forwarded
     * unchanged inside the same retry and failover loop.
     */
    public Vector searchDirectory(String sDNSearch, String sSearch, int iScope, int iResult, Vector vecAttributes, Vector vecSortKeys, PortalVirtualSearch pvs)
      throws PortalDirectoryException
    {
        Vector vResults = null;

        int retryCount = 0;
        while(retryCount < m_iRetryCount)
        {
            try
            {
                PortalDirectory pd = getDirectory();
                vResults = pd.searchDirectory(sDNSearch,sSearch,iScope,iResult,vecAttributes,vecSortKeys,pvs);
                break;
            }
            catch (PortalCommunicationException e)
            {
                m_lLastValid = 0;

                  if (retryCount >= m_iRetryCount - 1)
                  {
                      if (getNextServer() == false)
                    {
                          throw e;
                    }
                      else
                    {
                        retryCount = 0;
                    }
                  }
                retryCount++;
              }
          }
        return vResults;
      }

    /**
     * Passes straight to the delegate, without the authentication check or retry.
     */
    public void addBinaryAttributes(Vector vecAttrs)
    {
        m_pd.addBinaryAttributes(vecAttrs);
    }

    public static String getUserClass() {return m_sUserClass;}
    /**
     * Static, so the change applies to every connection; null restores USER_DIRECTORY_CLASS.
     */
    public static void setUserClass(String sUserClass)
    {
        if (sUserClass == null)
            m_sUserClass = USER_DIRECTORY_CLASS;
        else
            m_sUserClass = sUserClass;
    }

    /**
     * Fetched from AuthenticationManager on first use and cached in the transient field.
     */
    private ResourceBundle getResourceBundle()
      {
        if (m_res == null)
          {
            m_res = AuthenticationManager.getResourceBundle();
          }
        return m_res;
      }

    /**
     * Asks ConfigManager for the server after the current one. On success, both directory and SSL
     * flag switch, so the next attempt uses the new server's SSL setting. Returning false makes
     * the retry loops rethrow.
     */
    private boolean getNextServer()
      {
        boolean bMore = false;
        String sNewDir = ConfigManager.getNextPortalDirectory(m_sDirectory);
        if (sNewDir != null)
          {
          m_sDirectory = sNewDir;
          m_bUseSSL = ConfigManager.useDirectorySSL(sNewDir);
          bMore = true;
        }
        return bMore;
      }

    /**
     * Case-insensitive match against the five container classes that extendSchema also lists as
     * allowed parents. sClass must not be null.
     */
    public boolean isContainer(String sClass)
      {
        boolean bContainer = false;
        if (sClass.equalsIgnoreCase(PortalConnection.COUNTRY_DIRECTORY_CLASS) ||
            sClass.equalsIgnoreCase(PortalConnection.LOCALITY_DIRECTORY_CLASS) ||
            sClass.equalsIgnoreCase(PortalConnection.ORGANIZATION_DIRECTORY_CLASS) ||
            sClass.equalsIgnoreCase(PortalConnection.ORGANIZATIONAL_UNIT_DIRECTORY_CLASS) ||
            sClass.equalsIgnoreCase(PortalConnection.DOMAIN_DIRECTORY_CLASS))
          {
            bContainer = true;
        }
        return bContainer;
    }
}
