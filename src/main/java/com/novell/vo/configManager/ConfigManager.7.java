package com.novell.vo.configManager;

import com.novell.vo.authentication.AuthenticationEventListener;
import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.authentication.sso.SSException;
import com.novell.vo.debug.Debug;
import com.novell.vo.file.NPSFile;
import com.novell.vo.sessionManager.PortalSession;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;
import javax.swing.tree.DefaultMutableTreeNode;

public class ConfigManager implements AuthenticationEventListener, Serializable {

	static ResourceBundle m_res = ResourceBundle.getBundle("com.novell.vo.configManager.ConfigManagerRes");

	// Stores info about communities, pages, themes, and page sets.
	private static PCO m_pco = null;
	
	// The portal's connection to the directory.
	private static PortalConnection m_portalConnection = null;

	// Hashtable containing tree root for category/filter combinations.
	private static Hashtable m_htTreeRoots = null;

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
				userCreate = cd.getSingleIntSetting("Allow Users to Create Communities", 1);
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
			Vector dns = AdminAPI.searchPortal(conn, 2, buf.toString(), 2);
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
		returnSetting.setType(2);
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
		returnSetting.setType(3);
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
		returnSetting.setType(3);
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
		returnSetting.setType(0);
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
}
