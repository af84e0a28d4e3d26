package com.novell.vo.configManager;
import com.novell.vo.authentication.AuthenticationEventListener;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.debug.Debug;
import com.novell.vo.sessionManager.PortalSession;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * ConfigManager reads inheritance and page configuration information from the directory (and its cache) to generate the correct
 * Scheme and Gadget assignments for a particular object.
 *
 */

public class ConfigManager implements AuthenticationEventListener, Serializable {

    
    private static PCO m_pco = null;
    private static Vector m_vCustomInheritanceProviders = null;
    private static Object m_vCustomInheritanceProvidersSync = new Object();
    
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
                    1) != 0);
            if (!bReadObjectSchemes)
                continueWalk = false;
            bReadGroups = cfgData.getSingleIntSetting(
                    "Read Groups", 1) != 0;
            bReadPortalGroups = cfgData.getSingleIntSetting(
                    "Read Portal Groups",
                    1) != 0;
            bReadCommunities = cfgData.getSingleIntSetting(
                    "Read Communities", 1)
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
                            1) == 0)) {
                        bReadObjectSchemes = false;
                    }
                    if (!bReadObjectSchemes) {
                        continueWalk = false;
                    }
                    
                    if (bReadGroups && (cfgData.getSingleIntSetting(
                            "Read Groups",
                            1) == 0)) {
                        bReadGroups = false;
                    }
                    
                    if (bReadPortalGroups
                            && (cfgData.getSingleIntSetting(
                                    "Read Portal Groups",
                                    1) == 0)) {
                        bReadPortalGroups = false;
                    }
                    
                    if (bReadCommunities
                            && (cfgData.getSingleIntSetting(
                                    "Read Communities",
                                    1) == 0)) {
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
                                1) != 0;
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
                        1) == 1);
            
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



}
