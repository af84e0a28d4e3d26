package com.novell.vo.configManager;
import com.novell.vo.authentication.AuthenticationEventListener;
import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.debug.Debug;
import com.novell.vo.event.PortalEventManager;
import com.novell.vo.gadgetManager.GadgetInstaller;
import com.novell.vo.gadgetManager.GadgetManager;
import com.novell.vo.i18n.ResourceFileManager;
import com.novell.vo.logging.LoggingManager;
import com.novell.vo.serviceProviders.PortalLang;
import com.novell.vo.sessionManager.DefaultPortalRequest;
import com.novell.vo.sessionManager.PortalSession;
import com.novell.vo.snmp.SnmpTrapManager;
import com.novell.vo.statistics.StatBroker;
import java.io.Serializable;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class ConfigManager implements AuthenticationEventListener, Serializable
{
	static ResourceBundle m_res = ResourceBundle.getBundle("com.novell.vo.configManager.ConfigManagerRes");
	
	// The PCO class contains the current state of the settings from the 
	// Portal Configuration Object in the directory
	private static PCO m_pco = null;

	// Connection to the directory as the admin user	
	private static PortalConnection m_portalConnection = null;		

    private static HashMap m_hmInheritCache = null;   
    private static Object m_hmInheritCacheSync = new Object();
    
    // Stores the PageConfig, ThemeConfig, LandingPageConfig, and CommunityConfig
    // objects for public-users.  This is kept separate so that it is not
    // cleared by the normal inheritance cache refreshes.
    private static HashMap m_hmPublicInheritCache = new HashMap();
    private static Object m_hmPublicSync = new Object();
                               
    /**
     * Membership flags are distinct bits so one community can carry several at once; callers test
     * them with a bitwise AND.
     */
    public static int CM_MEMBER_TYPE_INVITATION = 0x1;
    public static int CM_MEMBER_TYPE_ACCEPTED = 0x2;
    public static int CM_MEMBER_TYPE_ASSIGNED = 0x4;
    public static int CM_MEMBER_TYPE_OWNER = 0x8;
    public static int CM_MEMBER_TYPE_APPROVED = 0x10;
    public static int CM_MEMBER_TYPE_DENIED = 0x20;

    // The system locale
    private static Locale m_locPortal = Locale.getDefault();
    
    private static HashMap m_hmUserResourceBundle = new HashMap();
    
    // Map of boolean values indicating if this directory server should be
    // accessed via SSL
    private static HashMap m_hmDirectorySSL = new HashMap();
    
    // Custom inheritance providers, or null if none have been discovered
    private static Vector m_vCustomInheritanceProviders = null;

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
			for (int i=0; i<vReturn.size(); i++)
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
					if (communityConfig.getType() != 3)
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
						if (cconfig.getType() != 3)
						{
							vReturn.add(cconfig.getGUID());
						}
					}
				}
			}
			
			return vReturn;
		}
	  
}
