package com.novell.vo.configManager;

import com.novell.vo.PortalServlet;
import com.novell.vo.authentication.AuthenticationEventListener;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.debug.Debug;
import com.novell.vo.gadgetManager.XmlUtil;
import com.novell.vo.serviceProviders.NPSMacroParser;
import com.novell.vo.sessionManager.PortalSession;
import com.novell.xml.util.XMLUtil;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConfigManager implements AuthenticationEventListener, Serializable {
  private static PCO                        m_pco              = null;

  private static HashMap<Object, Object>    m_hmProps          = new HashMap<Object, Object>();

  private static PortalConnection           m_portalConnection = null;

  private static Hashtable                  m_htUserTreeRoots  = null;

  private static Hashtable                  m_htUserTreeRootsXML = null;

  private static String                     m_sPortalTree      = null;

  private static Boolean                    m_bUsingDatastore  = null;

  /**
   *  Get the user page hierarchy as XML, cached by filter string and
   *  categories.
   *
   *  @return The complete page hierarchy based on the passed in filter
   *          string and categories.
   */
  public static String getCompleteUserPageHierarchyXML(String filter, Vector categories, PortalSession recordContext ) {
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
      // recordContext (macro parsing and page names), yet the key ignores it, so the first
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
              addNodeToHierarchyXML( doc, rootNode, childNode, recordContext );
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
    public static void addNodeToHierarchyXML(Document Doc, Node Parent, DefaultMutableTreeNode hiernode, PortalSession recordContext )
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
        pgName=pgNode.getName(recordContext);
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
        parsedName = NPSMacroParser.parseMacroString(pgName, recordContext, false);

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
            addNodeToHierarchyXML(Doc, elem, treepage, recordContext);
        }

        // Now add the nonpagelets
        Inheritance pginherit=pgNode.getInheritance();
        if (pginherit!=null) {
            Vector nonPagelets=pginherit.getGadgetAssignments();
            if (nonPagelets!=null) {
                for (int i=0;i<nonPagelets.size();i++) {
                    GadgetAssignment na=(GadgetAssignment)nonPagelets.get(i);
                    String assignmentName=na.getAssignmentName();
                    String parsedAssignmentName = NPSMacroParser.parseMacroString(assignmentName, recordContext, false);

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
      Vector pagelist = (Vector)m_pco.getUserPageList( filter );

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
    * @param PortalSession callable
    *
    * @return The complete page hierarchy.
    */
   public static DefaultMutableTreeNode getPageHierarchy (
      PortalSession callable ) {
      return getPageHierarchy(callable, null);
   }

   /**
    * This will get the portal's page hierarchy based on what the
    *  calling container has rights to see and the filter string.
    *
    * This filters out unauthorized, unpublished or hidden pages
    *
    * @param PortalSession callable
    * @param String filter - a filter string.  This will filter page names.
    *
    * @return The complete page hierarchy.
    */
   public static DefaultMutableTreeNode getPageHierarchy(
       PortalSession callable,
       String filter) {
      return getPageHierarchy(callable,filter, null);
   }

   /**
    * This will get the portal's page hierarchy based on what the
    *  calling container has rights to see, the filter string and the
    *  categories.
    *
    * This filters out unauthorized, unpublished or hidden pages
    *
    * @param PortalSession callable
    * @param String filter - a filter string.  This will filter page names.
    * @param Vector categories - a list of categories to check. ensure that
    *          the page is in one or more of these categories.
    *
    * @return The complete page hierarchy.
    */
   public static DefaultMutableTreeNode getPageHierarchy(
       PortalSession callable,
       String filter,
       Vector categories) {

      DefaultMutableTreeNode hierarchy    = null;

      // Callers with admin access get the complete hierarchy from getCompletePageHierarchy and
      // skip the per-session page list. The per-user filtering below applies only to non-admin
      // callers.
      if ( AdminAPI.hasAdminAccess(callable) ) {
         hierarchy = getCompletePageHierarchy(filter, categories);
         return hierarchy;
      }
      Vector pagelist = getPageList(callable, filter);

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
    * @param PortalSession recordContext
    * @return String
    *          The name of the community page with macros parsed
    *
    */
  public static String getCommunityPageName(PortalSession recordContext)
  {
    String communityPageName = getSingleSettingDisplayValue(
                                        "Community Page Name",
                                        recordContext);
    // A null setting is turned into "" so the macro parser always receives a non-null string.
    if (communityPageName == null || communityPageName.length() == 0)
    {
      communityPageName = "";
    }

    communityPageName = NPSMacroParser.parseMacroString(communityPageName, recordContext, false);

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
    * @param PortalSession recordContext
    *
    * @param GadgetAssignment assignment
    *
    * @return void
    */
   public static void registerPrivateService (PortalSession recordContext,
                                              GadgetAssignment assignment)
   {
      // Sanity
      if ( recordContext == null || assignment == null )
      {
         return;
      }

      // Private services live per session under the "PrivateServices" attribute, keyed by service
      // name.
      HashMap privateServices = (HashMap)recordContext.getAttribute("PrivateServices");

      if ( privateServices == null )
      {
         privateServices = new HashMap();

         // Store the list to the portal session
         recordContext.setAttribute("PrivateServices", privateServices);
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

      recordContext.setAttribute("PrivateServices", privateServices);

      // Recalculate
      removeSavedInheritance(recordContext);
   }

   /**
    * Register a set of private services which the user's portal can access.
    * This method should not get called until the service knows
    * that it is ready to handle RPC calls.  You must register an entire
    * service here - if you are serving up 5 pages, you must register all
    * 5 assignments in the serviceList HashMap not just the assignment
    * on a particular page.
    *
    * @param PortalSession recordContext
    * @param HashMap serviceList - this is a HashMap of Collections of
    *                           of GadgetAssignment services
    *
    * @return void
    */
   public static void registerPrivateServices (PortalSession recordContext,
                                              HashMap serviceList)
   {
      // Sanity
      if ( serviceList == null || serviceList.size() == 0 )
      {
         return;
      }

      HashMap privateServices = (HashMap)recordContext.getAttribute("PrivateServices");

      if ( privateServices == null )
      {
         privateServices = new HashMap();

         // Store the list to the portal session
         recordContext.setAttribute("PrivateServices", privateServices);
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
         recordContext.setAttribute("PrivateServices", privateServices);
      }

      // Recalculate
      removeSavedInheritance(recordContext);
   }

   /**
    * Checks if a private service is registered with the server.
    *
    * @param String serviceName
    *
    * @return boolean
    *   true if the service is registered, false if it is not.
    */
   public static boolean isPrivateServiceRegistered(PortalSession recordContext,
                                                    String serviceName)
   {
      // Sanity
      if ( recordContext == null || serviceName == null )
      {
         return false;
      }

      HashMap privateServices = (HashMap)recordContext.getAttribute("PrivateServices");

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
    * @param PortalSession recordContext
    *
    * @return void
    */
   public static void clearRegisteredPrivateServices (PortalSession recordContext, String servicePrefix)
   {
      if ( recordContext == null )
      {
         return;
      }

      HashMap privateServices = (HashMap)recordContext.getAttribute("PrivateServices");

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
      removeSavedInheritance(recordContext);
   }

   /**
    * Clear the specified registered private service.  This should be called before
    * a private service is unloaded.
    *
    * @param PortalSession recordContext, String serviceId
    *
    * @return void
    */
   public void clearRegisteredPrivateService (PortalSession recordContext, String serviceId)
   {
      // This method is an instance method, unlike the other private-service methods, so a
      // ConfigManager instance is needed to call it.
      if ( recordContext == null )
      {
         return;
      }

      HashMap privateServices = (HashMap)recordContext.getAttribute("PrivateServices");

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
      removeSavedInheritance(recordContext);
   }

   /**
    * Clears and re-registers private services under a prefix.  This
    * is used to refresh services.  This should only be called if the service
    * knows that is it ready for RPC calls.
    *
    * @param PortalSession recordContext
    * @param HashMap serviceList
    * @param String servicePrefix
    *
    * @return void
    */
   public static void reregisterPrivateServices(PortalSession recordContext,
                                                HashMap serviceList,
                                                String servicePrefix)
   {
      if ( recordContext == null || serviceList == null )
      {
         return;
      }

      HashMap privateServices = (HashMap)recordContext.getAttribute("PrivateServices");

      if ( privateServices == null )
      {
         privateServices = new HashMap();
         recordContext.setAttribute("PrivateServices", privateServices);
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
      removeSavedInheritance(recordContext);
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
