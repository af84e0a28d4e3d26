package com.novell.vo.configManager;
import com.novell.vo.authentication.AuthenticationEventListener;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.debug.Debug;
import com.novell.vo.event.PortalEventManager;
import com.novell.vo.i18n.ResourceFileManager;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class ConfigManager implements AuthenticationEventListener, Serializable
{

  private static PCO m_pco = null;

  private static PortalConnection m_portalConnection = null;

  // Cache of inheritance maps, keyed by GUID
  private static HashMap m_hmInheritCache = null;

  // Synchronization objects
  private static Object m_hmInheritCacheSync = new Object();

  // Cached tree roots, cleared whenever the portal schemes are refreshed
  private static Hashtable m_htTreeRoots = null;

  private static Hashtable m_htUserTreeRoots = null;

  private static Hashtable m_htUserTreeRootsXML = null;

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
    for (int i = 0; i < guidList.size(); i++)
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

}
