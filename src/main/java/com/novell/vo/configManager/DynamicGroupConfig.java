package com.novell.vo.configManager;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.authentication.PortalObjectAttribute;
import com.novell.vo.debug.Debug;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Configuration of one dynamic group entry: its member query URLs, portal links, GUID list,
 * community assignments and config settings, plus an optional cached membership list. Inheritances
 * are cached per filter string.
 */
public class DynamicGroupConfig implements Cloneable, Serializable {

    private static final String DT = "DynamicGroupConfig";

	public static final String SYSTEM_CACHE_DYNAMIC_GROUP_MEMBERSHIP = "System.CacheDynamicGroupMembership";
	public static final String SYSTEM_CLEAR_DYNAMIC_GROUP_MEMBERSHIP_TIME = "System.ClearDynamicGroupMembershipTime";
	public static final long MILLIS_TO_MINUTES = 60 * 1000;

	public static final String CATEGORIES_SETTING = "Categories";
	public static final String DYNAMIC_GROUP_CATEGORIES = "DynamicGroupCategories";

	/** The LDAP protocol. */
	private static final String LDAP_PREFIX = "ldap://";
	/** Default filter string for readConfig and getInheritance(). */
	private static final String NULL_FILTER_STRING = "ConfigManager.DynamicGroupConfig.NullFilterString";

	private String m_sFDN = null;
	private String m_sGUID = null;
	private Vector m_vQueryStringList = null;
	private Vector m_vPortalDNs = null;
	private Vector m_vGUIDList = null;
	private Hashtable m_htInheritances = null;
	private Inheritance m_fullInheritance = null;
	private ConfigSettings m_settings = null;
	private java.util.Vector m_vCachedRecords = null;
	private String m_sPortalGUID = null;
	private Hashtable m_htCategoryList = null;
	private Vector m_vCmAssignList = null;
	/** List of currently known members, keyed by lower-case DN. */
	private HashMap m_hmMembershipList = null;
	/** time in milliseconds after which the dynamic group membership is refreshed */
	private long m_lMembershipCacheExpires = 0;
	/** thread to rebuild dynamic group membership */
	private DynamicGroupRefreshThread m_dgrt = null;
	/** Cache membership and do a list lookup instead of a ldapCompare? Defaults to false. */
	private boolean m_bCacheMembership = false;

	public DynamicGroupConfig() {}

	/**
	 * Reads all attributes in one call. uniqueMember is requested only when membership caching is
	 * on, so m_bCacheMembership is fixed at construction.
	 */
	public DynamicGroupConfig(PortalConnection pc, String sFDN, String portalGUID)
		throws PortalDirectoryException
	{
		m_sFDN = sFDN;
		m_vGUIDList = new Vector();
		Vector vWhat = new Vector(10);
		Vector vData = null;

		vWhat.add(new PortalObjectAttribute("bhObjectGUID", 3, null));
		vWhat.add(new PortalObjectAttribute("bhGroupList", 2, null));
		vWhat.add(new PortalObjectAttribute("memberQueryURL", 2, null));
		vWhat.add(new PortalObjectAttribute("bhGUIDList", 2, null));
		vWhat.add(new PortalObjectAttribute("bhConfig", 4, null));
		vWhat.add(new PortalObjectAttribute("bhCmAssignList", 2, null));
		// Caching is decided here from the portal setting. A later change to the setting does not
		// affect existing instances.
		if (isCacheMembership()) {
			m_bCacheMembership = true;
			vWhat.add(new PortalObjectAttribute("uniqueMember", 2, null));
		}

		// Read dynamic group attributes.
		pc.readAttributes(sFDN, vWhat);
		// Use vData and p as temporary holding objects.
		vData = null;
		PortalObjectAttribute p = null;
		for(int i = 0; i < vWhat.size(); i++) {
			p = (PortalObjectAttribute)vWhat.elementAt(i);
			vData = p.getData();
			if (vData == null) {
				continue;
			}
			String pName = p.getName();
			if (pName.equalsIgnoreCase("bhObjectGUID")) {
				if (vData.size() > 0) {
					// The GUID is stored as bytes and decoded with the platform default charset,
					// matching the getBytes() call in createObject.
					m_sGUID = new String((byte[]) vData.elementAt(0));
				}
			} else if (pName.equalsIgnoreCase("bhGroupList")) {
				m_vPortalDNs = vData;
			} else if (pName.equalsIgnoreCase("memberQueryURL")) {
				m_vQueryStringList = vData;
			} else if (pName.equalsIgnoreCase("bhGUIDList")) {
				// An empty bhGUIDList keeps the empty Vector created above, so getGUIDList is
				// non-null after construction.
				if (vData.size() > 0)
					m_vGUIDList = vData;
			} else if (pName.equalsIgnoreCase("bhCmAssignList")) {
				if (vData.size() > 0)
					m_vCmAssignList = vData;
			} else if (pName.equalsIgnoreCase("bhConfig")) {
				m_vCachedRecords = vData;
			} else if (pName.equalsIgnoreCase("uniqueMember")) {
				// Filling the cache here also sets the first expiry time for testMembership.
				resetMembershipList(vData);
			}
		}

		m_sPortalGUID = portalGUID;
		if (m_vCachedRecords != null && m_vCachedRecords.size() != 0){
			ObjectConfig oc = new ObjectConfig(m_sPortalGUID, m_sFDN, "bhConfig");
			oc.read(m_vCachedRecords);
			Vector records = oc.getRecords();
			if (records != null && !records.isEmpty()) {
				// Go through the returned records and pick up the config settings.
				for (Enumeration e = records.elements(); e.hasMoreElements(); ) {
					ObjectConfigRecord ref = (ObjectConfigRecord)e.nextElement();
					// Only type 0 records hold the group's ConfigSettings. If several exist, the
					// last one read wins.
					if (ref.getType() == 0) {
						ConfigSettings cs = null;
						cs = new ConfigSettings(ref);
						cs.readSettings();
						this.m_settings = cs;
					}
				}
			}
		}
	}

	/**
	* Reads the inheritance settings for all configuration properties
	* and portal settings, then sets up the full and dynamic group
	* specific inheritances.
	* <p>
	* @param pc Administrative connection used to read the inherited settings.
	*/
	public Inheritance readConfig(PortalConnection pc)
		throws PortalDirectoryException
	{
		return readConfig(pc, null);
	}

	/**
	* Reads the inheritance settings for all configuration properties
	* and portal settings, then sets up the full and dynamic group
	* specific inheritances.  If a filter string is used, it is
	* applied to the returned list of inheritable values.
	* <p>
	* @param pc Administrative connection used to read the inherited settings.
	* @param sFilterString Filter string to apply to the applied inheritance.
	* @return Inheritance specific to the dynamic group.
	*/
	public Inheritance readConfig(PortalConnection pc, String sFilterString)
		throws PortalDirectoryException
	{
		// Can't read inheritance if there isn't an object to get it from.
		if (m_sFDN == null) {
			return null;
		}
		if (m_htInheritances == null) {
			m_htInheritances = new Hashtable();
		}
		m_fullInheritance = new Inheritance();
		m_fullInheritance.setBaseDirectoryObject(m_sFDN);

		// Read the full inheritance for this object.
		m_fullInheritance.readAll(pc, m_sPortalGUID,
			true, false, true);

		// Create the 'dynamic group-specific' inheritance settings.
		Inheritance inheritance = new Inheritance();
		inheritance.setBaseDirectoryObject(m_sFDN);

		// Now setup the dynamic group specific objects.
		Vector objectSchemes = m_fullInheritance.getObjectSchemes();
		if (objectSchemes != null && objectSchemes.size() != 0) {
			inheritance.addObjectSchemes(null, objectSchemes, sFilterString);
		}

		Vector vBrandingAreaSchemes = m_fullInheritance.getBrandingAreaSchemes();
		if (vBrandingAreaSchemes != null && vBrandingAreaSchemes.size() != 0) {
			inheritance.addBrandingAreaSchemes(vBrandingAreaSchemes, sFilterString);
		}

		// Read the Portals which the dynamic group is a member of.
		inheritance.addPortalSchemes(null, pc, sFilterString);

		inheritance.addCommunitySchemes(null, m_vCmAssignList);

		// Null and empty filters share the NULL_FILTER_STRING key, so they address the same cache
		// entry.
		if (sFilterString != null && sFilterString.length() != 0) {
			m_htInheritances.put(sFilterString, inheritance);
		} else {
			m_htInheritances.put(NULL_FILTER_STRING, inheritance);
		}
		return inheritance;
	}

	public Inheritance getInheritance(PortalConnection pc)
		throws PortalDirectoryException
	{
		return getInheritance(pc, null);
	}

	/**
	 * Returns a copy of the cached inheritance so callers cannot change the cached one. It reads
	 * from the directory only on a cache miss.
	 */
	public Inheritance getInheritance(PortalConnection pc, String sFilterString)
		throws PortalDirectoryException
	{
		Inheritance in = null;
		if (m_htInheritances == null) {
			m_htInheritances = new Hashtable();
		}
		if (sFilterString != null && sFilterString.length() != 0) {
			in = (Inheritance) m_htInheritances.get(sFilterString);
		} else {
			in = (Inheritance) m_htInheritances.get(NULL_FILTER_STRING );
		}
		if (in == null) {
			// Call readConfig.
			in = readConfig(pc, sFilterString);
		}
		// readConfig returns null only when there is no FDN. In that case an empty inheritance
		// based on the (null) FDN is returned uncached.
		if (in == null) {
			// There is no object.
			in = new Inheritance();
			in.setBaseDirectoryObject(m_sFDN);
			return(in);
		}
		return in.copy();
	}

	public String getPortalGUID() { return this.m_sPortalGUID; }
	public void setPortalGUID(String s) {
		this.m_sPortalGUID = s;
	}

	/**
	 * Duplicate query strings, as judged by PortalConnection.containsString, are not added twice.
	 */
	public void addQueryString(String sBaseDN, String sFilter){
		String sQueryString = DynamicGroupConfig.buildQueryString(sBaseDN, sFilter);
		if (m_vQueryStringList == null) {
			m_vQueryStringList = new Vector();
			m_vQueryStringList.add(sQueryString);
		} else {
			// See if it's already there.
			if (PortalConnection.containsString(m_vQueryStringList, sQueryString) == null) {
				m_vQueryStringList.add(sQueryString);
			}
		}
	}

	public void setQueryStringList(Vector vQueryStringList){
		m_vQueryStringList = vQueryStringList;
	}

	public Vector getQueryStringList(){
		return m_vQueryStringList;
	}

	public String getFDN(){
		return m_sFDN;
	}

	public void setFDN(String sFDN){
		m_sFDN = sFDN;
	}

	public Vector getPortalDNs(){
		return m_vPortalDNs;
	}

	public void setPortalDNs(Vector vPortalDNs){
		m_vPortalDNs = vPortalDNs;
	}

	public String getGUID(){
		return m_sGUID;
	}

	public void setGUID(String sGUID){
		m_sGUID = sGUID;
	}

  	public Vector getGUIDList() {
		return m_vGUIDList;
	}


	public void setGUIDList(Vector vList) {
		this.m_vGUIDList = vList;
	}

	public void setCmAssignList(Vector v) {
		this.m_vCmAssignList = v;
	}

	public Vector getCmAssignList() {
		return m_vCmAssignList;
	}

	/**
	* Is the named community one of the assigned communities?
	*
	* @param communityDN The DN of the community.
	* @return True if already assigned, otherwise false.
	*/
	public boolean isCommunityAssigned(String communityDN) {
		boolean bIsAssigned = false;
		if (m_vCmAssignList != null) {
			bIsAssigned = m_vCmAssignList.contains(communityDN);
		}
		return(bIsAssigned);
	}

    /**
    * Returns the list of categories assigned to the Dynamic group.
    * <p>
    * @return List of categories assigned to the Dynamic group.
    */
    public Vector getCategoryList() {
        Vector categories = new Vector();
        if (m_settings != null) {
            String [] primaryCategories =
				m_settings.getSetting(CATEGORIES_SETTING);
			if (primaryCategories != null) {
                for (int i = 0; i < primaryCategories.length; i++) {
                    categories.add(primaryCategories[i]);
                }
            }
        }
        return categories;
    }

    /**
    * Does this Dynamic Group exactly match the list of categories
    * passed as a parameter?
    * <p>
    * @param categoryList a list of categories to check.
    * @return true if there is an exact match; false otherwise.
    */
    public boolean isCategoryMatch(Vector categoryList)
    {
        boolean match = false;
        boolean matchCategory = false;

        // The category table is built lazily once. setConfigSettings clears it so it is rebuilt
        // from the new settings.
        if (m_htCategoryList == null) {
            String [] primaryCategories = null;
            Hashtable htCurrentCategories = new Hashtable();
            if (m_settings != null) {
                primaryCategories = m_settings.getSetting(CATEGORIES_SETTING);
            }
            if (primaryCategories != null) {
                for (int i = 0; i < primaryCategories.length; i++) {
					String category = primaryCategories[i];
                    htCurrentCategories.put(category, category);
                }
            }
            m_htCategoryList = htCurrentCategories;
        }

        if (categoryList == null) {
            return true;
        }

        if (categoryList.size() == 0) {
            if (m_htCategoryList == null || m_htCategoryList.size() == 0) {
                matchCategory = true;
            }
        } else {
            if (m_htCategoryList != null && m_htCategoryList.size() > 0) {
                // For now, force a match, then unmatch if we find an
                // exception.  This allows our algorithm run through
                // each case.
                matchCategory = true;

                for (int i = 0; i < categoryList.size(); i++) {
                    if (m_htCategoryList.get(
							categoryList.elementAt(i)) == null)  {
                        // Category not assigned to this group.
                        matchCategory = false;
                        break;
                    }
                }
            }
        }
        match = matchCategory;
        return match;
    }

	public static String buildQueryString(String sBaseDN, String sFilter){
		StringBuffer sQueryString = new StringBuffer(50);
		if (sFilter != null) {
			sQueryString.append(LDAP_PREFIX);
			sQueryString.append("/");
			if (sBaseDN != null) {
				sQueryString.append(sBaseDN);
			}
			sQueryString.append("??sub?");
			sQueryString.append(sFilter);
		}

		return sQueryString.toString();
	}


	public static String parseQueryStringContainer(String sQueryString) {
		String ret = null;
    if (sQueryString != null && sQueryString.length() > 0 && sQueryString.startsWith(LDAP_PREFIX)) {
			int iSlash = sQueryString.indexOf('/', LDAP_PREFIX.length());
			if (iSlash != -1){
				// Make sure there's another '?', in case the user enters bad data.
				int iQuery = sQueryString.indexOf('?', iSlash + 1);
				if (iQuery == -1) {
					return(ret);
				} else {
					// The container may be blank.
					ret = sQueryString.substring(iSlash+1, iQuery) ;
				}
			}
    }
		return(ret);
  }

	public static String parseQueryStringFilter(String sQueryString) {
		String sRet = null;
		String sFilter = null;
		//
		// Now, get the filter.  Start by making sure the format is correct.
    if (sQueryString != null && sQueryString.length() > 0 && sQueryString.startsWith(LDAP_PREFIX)) {
			int iSlash = sQueryString.indexOf('/', LDAP_PREFIX.length());
			if (iSlash != -1){
				// Make sure there's another '?', in case the user enters bad data.
				int iQuery = sQueryString.indexOf('?', iSlash + 1);
				if (iQuery == -1) {
					return(sRet);
				}
				// Get the type of match that this should be (sub, one, base)
				iQuery = sQueryString.indexOf('?', iQuery + 1);
				if (iQuery == -1) {
					return(sRet); // One more to check for.
				}
				// Find the question mark for the filter.
				iQuery = sQueryString.indexOf('?', iQuery + 1);
				if (iQuery == -1) {
					return(sRet);
				}
				int iNextQuestion = sQueryString.indexOf('?', iQuery + 1);
				if (iNextQuestion == -1) {
					sFilter = sQueryString.substring(iQuery + 1);
				} else {
					sFilter = sQueryString.substring(iQuery + 1, iNextQuestion);
				}
			}
		}
		try {
			sRet = sFilter;
		} catch (Exception e) {
			sRet = sFilter;
		}
		return(sRet);
	}

	public String getName() {
		String sName = null;
		if (m_settings != null) {
			sName = this.m_settings.getSingleSetting("Name");
		}
		// Falls back to the DN derived from the FDN when no Name setting exists or it is empty.
		if (sName == null || sName.length() == 0) {
			// Pick up the name of the dynamic group.
			sName = AdminAPI.getDNFromFDN(this.m_sFDN);
		}
		return(sName);
	}

	public void setName(String sNewName) {
		if (m_settings == null) {
			m_settings = new ConfigSettings();
		}
		m_settings.setSetting("Name", sNewName);
		return;
	}

	public String getDescription() {
		String sDesc = null;
		if (m_settings != null) {
			sDesc = this.m_settings.getSingleSetting("Description");
		}
		return(sDesc);
	}

	public void setDescription(String sDesc) {
		if (m_settings == null) {
			m_settings = new ConfigSettings();
		}
		m_settings.setSetting("Description", sDesc);
		return;
	}

	/**
	 * Writes the query URLs, then makes the portal links match m_vPortalDNs by diffing against the
	 * bhGroupList currently stored.
	 */
	public void writeParameters(PortalConnection pc)
		throws PortalDirectoryException
	{
		if (m_vQueryStringList != null) {
			String [] sQueryStringList = new String[m_vQueryStringList.size()];
			m_vQueryStringList.toArray(sQueryStringList);
			pc.writeMultiStringAttribute(m_sFDN, "memberQueryURL", sQueryStringList, true);
		}
		Vector vOldList = pc.readMultiStringAttribute(this.m_sFDN, "bhGroupList");
		if (vOldList == null) {
			vOldList = new Vector();
		}
		Vector vToAdd = (m_vPortalDNs == null) ? new Vector() : (Vector) m_vPortalDNs.clone();
		Vector vToRemove = new Vector();
		String sMatch = null;

		// Now, link the group to the Portal.
		// Figure out the Portals to remove.
		for (Enumeration e = vOldList.elements(); e.hasMoreElements(); ) {
			String sTemp = (String)e.nextElement();
			// Each matched old entry is removed from vToAdd. What remains afterwards is only the
			// new portals, and portals no longer listed go to vToRemove.
			sMatch = PortalConnection.containsString(vToAdd, sTemp);
			if (sMatch != null) {
				vToAdd.remove(sMatch);
			} else {
				vToRemove.add(sTemp);
			}
		}
		// Remove links with Portals for which this group is no longer in.
		for (Enumeration e = vToRemove.elements(); e.hasMoreElements(); ) {
			String sPortal = (String)e.nextElement();
			// Remove group from this Portal membership attribute.
			pc.unlinkObjects(sPortal, "bhGroupList", this.m_sFDN, "bhGroupList");
		}
		// Add links with Portals for which this group is now in.
		for (Enumeration e = vToAdd.elements(); e.hasMoreElements(); ) {
			String sPortal = (String)e.nextElement();
			pc.linkObjects(sPortal, "bhGroupList", this.m_sFDN, "bhGroupList", true);
		}
		return;
	}

  /**
   * A null GUID list writes an empty value list rather than skipping the write.
   */
  public void writeGUIDList(PortalConnection pc) throws PortalDirectoryException {
		Vector vNewList = null;
		if (m_vGUIDList == null) {
			vNewList = new Vector();
		} else {
			vNewList = m_vGUIDList;
		}
		String[] sGUIDs = new String[vNewList.size()];
		vNewList.toArray(sGUIDs);
		pc.writeMultiStringAttribute(m_sFDN, "bhGUIDList", sGUIDs, true);
	}

	public ConfigSettings getConfigSettings() {
		return m_settings;
	}

	/**
	 * Replacing the settings invalidates the cached category table used by isCategoryMatch.
	 */
	public void setConfigSettings(ConfigSettings cs) {
		m_settings = cs;
		m_htCategoryList = null;
	}

	public void writeConfigSettings(PortalConnection pc)
		throws PortalDirectoryException
	{
		if (m_settings == null) {
			return;
		}
		// Create the Object Config record.
		ObjectConfigRecord r = new ObjectConfigRecord(this.m_settings);
        // Type 0 with gadget and scheme 0 is the record form the constructor reads back as the
        // group's settings.
        r.setGadgetID(0);
        r.setObjectGUID(m_sGUID);
        r.setPCO(m_sPortalGUID);
        r.setSchemeID(0);
        r.setType(0);
        r.convertDOMtoXML();
        ObjectConfig oc = new ObjectConfig(m_sGUID, m_sFDN, "bhConfig");
        oc.writeRecord(pc, r);
		return;
	}

	/**
	 * Creates the dynamicGroup entry with its attributes, links it to the portal if one is given,
	 * then writes the config settings.
	 */
	public void createObject(PortalConnection pc, String sNewFDN, String sPortalDN)
		throws PortalDirectoryException
	{
		Vector vWhat = new Vector(8);
		Vector vData = new Vector();
		vData.add("bhPortalGroupList");
		vData.add("bhPortalConfig");
		if (m_vCmAssignList != null) {
			vData.add(new AttrMapper().findClass("bhCmAssignList"));
		}
		vWhat.add(new PortalObjectAttribute("objectClass", 2, vData));
		// A GUID is generated only if none was set, so a preset GUID is kept.
		if (this.m_sGUID == null) {
			GUID nguid = new GUID();
			m_sGUID = nguid.toString();
		}
		// Set the GUID.
		vData = new Vector();
		byte [] bGUID = m_sGUID.getBytes();
		vData.add(bGUID);
		PortalObjectAttribute portalAttribute = new PortalObjectAttribute("bhObjectGUID", 3, vData);
		vWhat.add(portalAttribute);
		vData = null;
		// Set the CN.
		String sCN = null;
		// The CN value is taken from the first RDN. Example: "cn=Sales,o=acme" -> "Sales". A name
		// without '=' is used whole.
		int iDelim = sNewFDN.indexOf(',');
		if (iDelim != -1) {
			sCN = sNewFDN.substring(0, iDelim);
		} else {
			sCN = sNewFDN;
		}
		iDelim = sCN.indexOf('=');
		if (iDelim != -1) {
			sCN = sCN.substring(iDelim + 1);
		}
		vData = new Vector();
		vData.add(sCN);
		portalAttribute = new PortalObjectAttribute("cn", 1, vData);
		vWhat.add(portalAttribute);
		vData = null;
		// Add any GUIDs
		if (m_vGUIDList != null && m_vGUIDList.size() > 0) {
			portalAttribute = new PortalObjectAttribute("bhGUIDList", 2, m_vGUIDList);
			vWhat.add(portalAttribute);
		}
		if (m_vQueryStringList != null) {
			portalAttribute = new PortalObjectAttribute("memberQueryURL", 2, m_vQueryStringList);
			vWhat.add(portalAttribute);
		}
		if (m_vCmAssignList != null) {
			portalAttribute = new PortalObjectAttribute("bhCmAssignList", 2, m_vCmAssignList);
			vWhat.add(portalAttribute);
		}
		vData = new Vector(1);
		vData.add("true");
		vWhat.add(new PortalObjectAttribute("dgAllowDuplicates", 1, vData));
		vData = new Vector(1);
		Random rand = new SecureRandom();
		// The value is a secure random int plus the GUID hash. Integer addition wraps on overflow,
		// and the result is written as a decimal string.
		vData.add(Integer.toString(rand.nextInt() + m_sGUID.hashCode()));
		vWhat.add(new PortalObjectAttribute("userPassword", 1, vData));

		pc.createObject(sNewFDN, "dynamicGroup", vWhat);
		// m_sFDN is set only after the entry exists, and writeConfigSettings below depends on it.
		m_sFDN = sNewFDN;
		if (sPortalDN != null) {
			pc.linkObjects(sPortalDN, "bhGroupList", m_sFDN, "bhGroupList", true);
		}

		m_vPortalDNs = new Vector();
		if (sPortalDN != null) {
			m_vPortalDNs.add(sPortalDN);
		}

		writeConfigSettings(pc);

		return;
	}

	/**
	* Tests whether the user is a member of this dynamic group.  Uses the
	* cached membership list when membership caching is enabled (starting a
	* refresh once the cache has expired), otherwise compares uniqueMember
	* on the entry.
	*/
	public boolean testMembership(PortalConnection pc, String sUserDN) {
		// Just in case.
		if (sUserDN == null || sUserDN.length() == 0) {
			return(false);
		}
		boolean bRet = false;
		if (m_bCacheMembership) {
			long now = System.currentTimeMillis();
	    // The check is repeated inside the lock so concurrent callers start at most one refresh
	    // thread while one is alive.
	    if (m_lMembershipCacheExpires < now) {
	        synchronized (this) {
	            if (m_lMembershipCacheExpires < now && (m_dgrt == null || !m_dgrt.isAlive())) {
	                m_dgrt = new DynamicGroupRefreshThread(pc, this);
	                m_dgrt.start();
	            }
	        }
	    }
	    bRet = isUserMember(sUserDN);
		} else {
			// Non-cached lookup via a compare on the entry.
			try {
        			bRet = pc.compareStringAttribute(m_sFDN, "uniqueMember", sUserDN);
      	} catch (PortalDirectoryException pe) {
      	  if (Debug.isLoggable(1)) {
      	  	Debug.log(DT, 1, pe);
      	  }
        	bRet = false;
    		}
		}
		return(bRet);
	}

	/**
	 * The lookup is case-insensitive because keys are lower-cased DNs.
	 */
	private boolean isUserMember(String sUserDN) {
		// User is in the cached membership list.
		boolean bRet = false;
		if (m_hmMembershipList != null) {
			if (m_hmMembershipList.get(sUserDN.toLowerCase()) != null) {
				bRet = true;
			}
		}
		return(bRet);
	}
	
	private boolean isCacheMembership() {
		boolean bIsCacheMembership = false;
      	if (ConfigManager.getPortalSetting(SYSTEM_CACHE_DYNAMIC_GROUP_MEMBERSHIP, "false").
      			equalsIgnoreCase("true")) {
      		bIsCacheMembership = true;
      	}
      	return(bIsCacheMembership);
	}

    /**
	* Replaces the cached list of known members and schedules the next refresh.
	*/
	public void resetMembershipList(Vector vMembers) {
		if (Debug.isLoggable(3)) {
			Debug.log(DT, 3,
               	"Reset cached membership list: " + this.m_sFDN);
      	}
      	if (vMembers != null) {
      		String sCurr = null;
      		HashMap hmTemp = new HashMap(vMembers.size() + 1);
      		for (int i = 0; i < vMembers.size(); i++) {
      			sCurr = (String) vMembers.elementAt(i);
      			hmTemp.put(sCurr.toLowerCase(), sCurr);
      		}
          	m_hmMembershipList = hmTemp;
      	}
      	// The expiry is now plus a random 0..N minutes, where N is the setting. Example: N=30
      	// spreads refreshes over 0-30 minutes. With the default N=0, nextInt(1) is 0, so the cache
      	// expires immediately.
      	int iRefreshTime = ConfigManager.getIntPortalSetting(
			SYSTEM_CLEAR_DYNAMIC_GROUP_MEMBERSHIP_TIME, 0);
      	// refresh cache with a slight delay from one DG to the next
      	// (random number of minutes up to the setting, converted to milliseconds)
      	m_lMembershipCacheExpires =
          	new Random().nextInt(iRefreshTime + 1) * MILLIS_TO_MINUTES +
          	System.currentTimeMillis();
    }

	/**
	* Removes all inherited settings from this object.
	*/
	public void clearInheritances() {
		m_htInheritances = new Hashtable();
	}

	public void setInheritances(Hashtable ht) {
		this.m_htInheritances = ht;
	}

	public void setFullInheritance(Inheritance in) {
		this.m_fullInheritance = in;
	}

    /**
	* Allows the caller to set the cached membership list for this object.
	*
	* @param hm A HashMap of lower-case DNs & their case-sensitive DNs.
	*/
	public void setMembershipList(HashMap hm) {
		m_hmMembershipList = hm;
	}

    /**
    * Creates a copy of this dynamic group config.
	*/
	public DynamicGroupConfig copy() {
		DynamicGroupConfig cc = new DynamicGroupConfig();
		cc.setFDN(this.m_sFDN);
		cc.setGUID(this.m_sGUID);
		cc.setPortalGUID(this.m_sPortalGUID);
		if (m_vQueryStringList != null) {
			cc.setQueryStringList((Vector)m_vQueryStringList.clone());
		}
		if (m_vPortalDNs != null) {
			cc.setPortalDNs((Vector)m_vPortalDNs.clone());
		}
		if (m_vGUIDList != null) {
			cc.setGUIDList((Vector)m_vGUIDList.clone());
		}
		if (m_vCmAssignList != null) {
			cc.setCmAssignList((Vector)m_vCmAssignList.clone());
		}
		if (this.m_htInheritances != null) {
			cc.setInheritances((Hashtable)m_htInheritances.clone());
		}
		if (this.m_fullInheritance != null) {
			cc.setFullInheritance(m_fullInheritance.copy());
		}
		if (this.m_settings != null) {
			cc.setConfigSettings(
				(ConfigSettings)this.m_settings.copy());
		}
		if (this.m_hmMembershipList != null) {
			cc.setMembershipList(
				(HashMap)this.m_hmMembershipList.clone());
		}
		return cc;
	}

	/**
	 * Returns a copy of this object.
	 * @return Object
	 */
	protected Object clone() throws CloneNotSupportedException {
		return this.copy();
	}

	/**
	* Collects the containers named in the query strings (or all portal
	* containers if there are none) and grants this dynamic group rights
	* on the filter attributes there.
	* <p>
	* @param pc The connection - should be an Admin Connection
	*/
	public void grantFilterStringRights(PortalConnection pc)
		throws PortalDirectoryException
	{
		Vector vQueryStrings = getQueryStringList();
		Vector vContainerList = new Vector();
		String sContext = null;

		// Only grant rights where needed.
		if (vQueryStrings != null && vQueryStrings.size() > 0) {
			String sTemp = null;
			for (int i = 0; i < vQueryStrings.size(); i++) {
				sTemp = (String) vQueryStrings.elementAt(i);
				sContext = parseQueryStringContainer(sTemp);
				if (sContext != null && sContext.length() != 0) {
					if (PortalConnection.containsString(vContainerList, sContext) == null) {
						vContainerList.add(sContext);
					}
				}
			}
		}
		if (vContainerList.size() == 0) {
			vContainerList.addAll(ConfigManager.getPortalContainers());
		}
		grantFilterStringRights(pc, vContainerList);
	}

	/**
	* Grants the trustee, this dynamic group, rights on the attributes listed
	* in each filter string, on the context in the filter string or, if it
	* has none, on each of the given containers.
	* <p>
	* @param pc The connection - should be an Admin Connection
	* @param vUserContainers The list of containers.
	*/
	public void grantFilterStringRights(PortalConnection pc, Vector vUserContainers)
		throws PortalDirectoryException
	{
		Vector vFilterContexts;
		Vector vQueryStrings = m_vQueryStringList;
		if (vQueryStrings == null) {
			return;
		}
		Vector vAttrs = null;
		String sTemp = null;
		String sBaseDN = null;
		String sFilterString = null;
		String sContext = null;

		for (int i = 0; i < vQueryStrings.size(); i++) {
			sFilterString = (String) m_vQueryStringList.elementAt(i);
			sTemp = DynamicGroupConfig.parseQueryStringFilter(sFilterString);
			sBaseDN = DynamicGroupConfig.parseQueryStringContainer(sFilterString);
			vFilterContexts = null;

			if (sBaseDN != null && sBaseDN.length() != 0) {
				// Just the one - otherwise, use all the given containers.
				vFilterContexts = new Vector();
				vFilterContexts.add(sBaseDN);
			} else {
				// Get a copy of the list.
				vFilterContexts = new Vector(vUserContainers);
			}

			// Get the attributes which the filter happens upon.
			vAttrs = PortalGroupConfig.getGroupFilterAttrList(sTemp);
			if (vAttrs != null) {
				// "name" in a filter is granted as "cn", and cn is always granted, even when the
				// filter does not use it.
				sTemp = PortalConnection.containsString(vAttrs, "name");
				if (sTemp != null) {
					vAttrs.remove(sTemp);
					vAttrs.add("cn");
				}
				if (PortalConnection.containsString(vAttrs, "cn") == null) {
					vAttrs.add("cn");
				}
				for (int a = 0; a < vAttrs.size(); a++) {
					sTemp = (String) vAttrs.elementAt(a);
					for (int j = 0; j < vFilterContexts.size(); j++) {
						sContext = (String) vFilterContexts.elementAt(j);
						// Now, add a trustee to the context for this attribute.
						pc.addTrustee(sContext, m_sFDN, sTemp,
							2,
							true, false);
					}
				}
			}
		}
		return;
	}
}
