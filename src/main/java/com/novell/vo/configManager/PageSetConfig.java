package com.novell.vo.configManager;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.authentication.PortalObjectAttribute;
import com.novell.vo.sessionManager.PortalSession;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * This class manages the configuration of a page set.
 */

public class PageSetConfig implements Serializable
{
	// String constant for the category settings in an inheritance and a page
	// set
	public static final String CATEGORIES_SETTING = "Categories";

	// Identifier for the Page Set Categories setting
	public static final String PAGE_SET_CATEGORIES = "PageSetCategories";

	private String m_sFDN = null;
	private String m_sGUID = null;
	private String m_sPortalDN = null;
	private Vector m_vGUIDList = null;
	private Vector m_vCachedRecords = null;

	// This contains the configuration settings for the page set
	private ConfigData m_settings = null;

	// This contains the list of categories that match this page set
	private Hashtable m_htCategoryList = null;

	// This contains the list of modules that are using the page set
	private Vector m_vParentModuleList = null;

	/**
	 * Constructor
	 */
	public PageSetConfig()
	{
	}

	/**
	 * Constructor
	 */
	public PageSetConfig(PortalConnection pc, String sFDN)
			throws PortalDirectoryException
	{
		Vector vAttrs = null;
		PortalObjectAttribute poa = null;
		Vector vData = null;
		String sAttrName = null;

		// Build a list of attribute names that must be read
		vAttrs = new Vector();
		// The bhObjectGUID value comes back as a byte array, so it is converted to a String below;
		// createObject writes it back the same way.
		poa = new PortalObjectAttribute("bhObjectGUID", 3, null);
		vAttrs.add(poa);
		poa = new PortalObjectAttribute("bhPortalDN", 1, null);
		vAttrs.add(poa);
		poa = new PortalObjectAttribute("bhGUIDList", 2, null);
		vAttrs.add(poa);
		poa = new PortalObjectAttribute("bhParentModuleList", 2, null);
		vAttrs.add(poa);
		poa = new PortalObjectAttribute("bhConfig", 4, null);
		vAttrs.add(poa);

		// Perform the read operation
		pc.readAttributes(sFDN, vAttrs);

		// Each attribute's values are filled into its PortalObjectAttribute by readAttributes, so
		// the loop reads results from the request vector itself.
		vData = null;

		// Capture all of the page set attributes into the new instance
		for (int i = 0; i < vAttrs.size(); i++)
		{
			poa = (PortalObjectAttribute) vAttrs.elementAt(i);
			vData = poa.getData();
			if (vData != null)
			{
				sAttrName = poa.getName();
				if (sAttrName.equalsIgnoreCase("bhObjectGUID"))
				{
					// An attribute that was read but holds no values leaves the GUID null, so
					// getGUID(PortalConnection) will fetch it again on demand.
					if (vData.size() > 0)
						m_sGUID = new String((byte[]) vData.elementAt(0));
				}
				else if (sAttrName.equalsIgnoreCase("bhPortalDN"))
				{
					if (vData.size() > 0)
						m_sPortalDN = (String) vData.elementAt(0);
				}
				else if (sAttrName.equalsIgnoreCase("bhGUIDList"))
				{
					// An empty GUID list stays null rather than empty; callers must check for null
					// before iterating.
					if (vData.size() > 0)
						m_vGUIDList = vData;
				}
				else if (sAttrName.equalsIgnoreCase("bhParentModuleList"))
				{
					// The parent module list keeps an empty vector as it is, unlike the GUID list
					// above.
					m_vParentModuleList = vData;
				}
				else if (sAttrName.equalsIgnoreCase("bhConfig"))
				{
					// The raw config values are kept so readSettings can parse them without a
					// second directory read.
					m_vCachedRecords = vData;
				}
			}
		}
		// The FDN must be set before readSettings, which builds its ObjectConfig from it.
		m_sFDN = sFDN;

		// Read the settings for the page set
		readSettings(pc);
	}

	/**
	 * This method will read the configuration settings for this page set from
	 * the portal directory.
	 */
	public void readSettings(PortalConnection pc)
			throws PortalDirectoryException
	{
		ObjectConfigRecord ocr = null;
		Vector vRecords = null;
		ObjectConfig oc = null;
		Enumeration eRecords = null;

		// Create an object config for the settings
		oc = new ObjectConfig(ConfigManager.getPCOID(), m_sFDN, "bhConfig");
		// Cached records are used once and then dropped, so any later call reads fresh values from
		// the directory.
		if (m_vCachedRecords != null)
		{
			oc.read(m_vCachedRecords);
			m_vCachedRecords = null;
		}
		else
		{
			oc.read(pc);
		}

		// Get the config data from the first record
		vRecords = oc.getRecords();
		if ((vRecords != null) && (!vRecords.isEmpty()))
		{
			// Only the first record is used; any further records are ignored.
			eRecords = vRecords.elements();
			if (eRecords.hasMoreElements())
			{
				ocr = (ObjectConfigRecord) eRecords.nextElement();
				ConfigData tempConfigData = null;

				// Create a settings object from the record
				tempConfigData = new ConfigSettings(ocr);

				// Read the settings for a page set
				tempConfigData.readSettings();
				m_settings = tempConfigData;
			}
			else
			{
				// With no records, an empty ConfigSettings is stored, so m_settings is never null
				// after this method.
				m_settings = new ConfigSettings();
			}
		}
		else
		{
			m_settings = new ConfigSettings();
		}

		// Clear the category list
		m_htCategoryList = null;
	}

	/**
	 * This method gives access to the settings for the page set
	 */
	public ConfigData getConfigSettings(PortalConnection pc)
			throws PortalDirectoryException
	{
		if (m_settings == null)
			readSettings(pc);
		return(m_settings);
	}

	/**
	 * This method gives access to the settings for the page set
	 */
	public ConfigData getConfigSettings()
	{
		return(m_settings);
	}

	/**
	 * This method sets the config data for this page set
	 */
	public void setConfigSettings(ConfigData configSettings)
	{
		m_settings = configSettings;

		// Clear the category list
		m_htCategoryList = null;
	}

	/**
	 * This method will read all of the inheritance objects from the guid list
	 */
	public Vector getInheritances()
	{
		Vector vInheritances = new Vector();

		// An object that has never been read or created has no GUID list to resolve, so an empty
		// vector is returned.
		if (m_sFDN == null)
			return(vInheritances);

		PageConfig pc = null;
		ThemeConfig tc = null;
		Object oScheme = null;

		if (m_vGUIDList != null && m_vGUIDList.size() > 0)
		{
			for (int i=0; i < m_vGUIDList.size(); i++)
			{
				// Get the scheme for this GUID
				oScheme = ConfigManager.lookupPortalScheme((String) m_vGUIDList.elementAt(i));
				// GUIDs that resolve to neither a page nor a theme, including unknown ones, are
				// skipped silently.
				if (oScheme instanceof PageConfig)
				{
					pc = (PageConfig) oScheme;
					vInheritances.add(pc.getInheritance());
				}
				else if (oScheme instanceof ThemeConfig)
				{
					tc = (ThemeConfig) oScheme;
					vInheritances.add(tc.getInheritance());
				}
			}
		}
		return(vInheritances);
	}

	/**
	 * This method will read all of the pages and themes from the guid list
	 */
	public Vector getPagesAndThemes()
	{
		Vector vPagesAndThemes = new Vector();

		if (m_sFDN == null)
			return(vPagesAndThemes);

		PageConfig pc = null;
		ThemeConfig tc = null;
		Object oScheme = null;

		if (m_vGUIDList != null && m_vGUIDList.size() > 0)
		{
			for (int i=0; i < m_vGUIDList.size(); i++)
			{
				// Get the scheme for this GUID
				oScheme = ConfigManager.lookupPortalScheme((String) m_vGUIDList.elementAt(i));
				// Same filtering as getInheritances, but the configs themselves are returned
				// instead of their inheritances.
				if (oScheme instanceof PageConfig)
				{
					pc = (PageConfig) oScheme;
					vPagesAndThemes.add(pc);
				}
				else if (oScheme instanceof ThemeConfig)
				{
					tc = (ThemeConfig) oScheme;
					vPagesAndThemes.add(tc);
				}
			}
		}
		return(vPagesAndThemes);
	}

	/**
	 * This method returns the FDN of the pageset
	 */
	public String getFDN()
	{
		return m_sFDN;
	}

	/**
	 * This method sets the FDN of the pageset
	 */
	public void setFDN(String sFDN)
	{
		m_sFDN = sFDN;
	}

	/**
	 * This method will get the portal dn of this page set
	 */
	public String getPortalDN()
	{
		return m_sPortalDN;
	}

	/**
	 * This method will set the portal dn associated with this page set
	 */
	public void setPortalDN(String sPortalDN)
	{
		m_sPortalDN = sPortalDN;
	}

	/**
	 * This method will get the GUID associated with this page set.
	 * 
	 * @param oPC the Portal Connection to the directory
	 */
	public String getGUID(PortalConnection oPC) throws PortalDirectoryException
	{
		// The GUID is fetched lazily and cached; the no-argument getGUID returns null until this
		// or a read has filled it.
		if (m_sGUID == null)
			m_sGUID = oPC.getObjectGUID(m_sFDN);
		return m_sGUID;
	}

	/**
	 * This method will get the GUID associated with this page set.
	 */
	public String getGUID()
	{
		return m_sGUID;
	}

	/**
	 * This method will set the GUID associated with this page set.
	 */
	public void setGUID(String sGUID)
	{
		m_sGUID = sGUID;
	}

	/**
	 * This method will return the vector of guids.
	 */
	public Vector getGUIDList()
	{
		return m_vGUIDList;
	}

	/**
	 * This method will set the vector of guids.
	 */
	public void setGUIDList(Vector vGUIDList)
	{
		m_vGUIDList = vGUIDList;
	}

	/**
	 * This method will return the parent module list
	 */
	public Vector getParentModuleList()
	{
		return m_vParentModuleList;
	}

	/**
	 * This method sets the parent module list
	 */
	public void setParentModuleList(Vector vParentModuleList)
	{
		m_vParentModuleList = vParentModuleList;
	}

	/**
	 * This method will return the list of categories that match the page set
	 */
	public Vector getCategoryList()
	{
		String[] saSettings = null;
		Vector vList = new Vector();

		if (m_settings != null)
		{
			saSettings = m_settings.getSetting(CATEGORIES_SETTING);
			if (saSettings != null)
			{
				for (int i=0; i < saSettings.length; i++)
					vList.add(saSettings[i]);
			}
		}
		return(vList);
	}

	/**
	 * This method will check if a set of categories matches a page set
	 * 
	 * @param vCategories - a vector of categories that are being tested for a
	 *        match
	 */
	public boolean isCategoryMatch(Vector vCategories)
	{
		boolean bFound = false;

		// Build the category list if needed
		if (m_htCategoryList == null)
		{
			Hashtable htCategoryList = null;
			String[] saSettings = null;

			htCategoryList = new Hashtable();

			// Check for settings
			if (m_settings != null)
				saSettings = m_settings.getSetting(CATEGORIES_SETTING);

			// Build the category list
			if (saSettings != null)
			{
				String sCategory = null;

				for (int i=0; i < saSettings.length; i++)
				{
					sCategory = saSettings[i];
					htCategoryList.put(sCategory, sCategory);
				}
			}

			// Store the list
			m_htCategoryList = htCategoryList;
		}

		// Compare the search category list against the scheme category list
		if (vCategories == null)
		{
			// searching for all page sets regardless of category
			bFound = true;
		}
		else if (vCategories.size() == 0)
		{
			// searching for all page sets with no category
			if (m_htCategoryList == null || m_htCategoryList.size() == 0)
				bFound = true;
		}
		else
		{
			// check if all of the search categories are part of the scheme
			if (m_htCategoryList != null && m_htCategoryList.size() > 0)
			{
				bFound = true;
				for (int i=0; i < vCategories.size(); i++)
				{
					if (m_htCategoryList.get((String) vCategories.elementAt(i)) == null)
					{
						bFound = false;
						break;
					}
				}
			}
		}
		return(bFound);
	}

	/**
	 * This method writes the page set parameters to the directory.
	 * 
	 * @param oPC the Portal Connection to the directory
	 */
	public void writeParameters(PortalConnection oPC)
			throws PortalDirectoryException
	{
		// Update the bhPortalDN attribute on the page set
		String sCurrentPortalDN = oPC.readStringAttribute(m_sFDN, "bhPortalDN");
		// With no current value, the attribute is written directly and there is no old portal link
		// to remove.
		if (sCurrentPortalDN == null)
		{
			oPC.writeStringAttribute(m_sFDN, "bhPortalDN", m_sPortalDN);
		}
		else if (!sCurrentPortalDN.equals(m_sPortalDN))
		{
			// The old portal's bhPageSetList entry is removed before relinking, so the page set is
			// not listed under two portals.
			oPC.unlinkObjects(sCurrentPortalDN, "bhPageSetList", m_sFDN,
					"bhPortalDN");
			oPC.writeStringAttribute(m_sFDN, "bhPortalDN", m_sPortalDN);
		}

		// Update the bhPageSetList attribute on the portal
		oPC.linkObjects(m_sPortalDN, "bhPageSetList", m_sFDN, "bhPortalDN", true);

		// Write the parent module list attribute since it is not part of the
		// configuration object
		if (m_vParentModuleList != null)
		{
			// The parent module list is written only when it is non-null; a null list leaves the
			// directory value as it is.
			String sValues[] = new String[m_vParentModuleList.size()];
			m_vParentModuleList.toArray(sValues);
			oPC.writeMultiStringAttribute(m_sFDN, "bhParentModuleList", sValues, true);
		}
	}

	/**
	 * This method is the insert routine for the object into the directory.
	 * 
	 * @param oPC the Portal Connection to the directory
	 * @param sFDN the fully distinguished name of the object
	 * @param sPortalDN the fully distinguished name of the portal object
	 */
	public void createObject(PortalConnection oPC, String sFDN, String sPortalDN)
			throws PortalDirectoryException
	{
		Vector vAttrs = null;
		PortalObjectAttribute poa = null;
		Vector vValues = null;
		byte uuidbytes[] = null;
		String sRDN = null;
		String sCN = null;
		int iPos = -1;

		// Create the internal attributes
		vAttrs = new Vector();

		// Create the GUID
		if (m_sGUID == null)
			m_sGUID = new GUID().toString();
		uuidbytes = m_sGUID.getBytes();
		vValues = new Vector();
		vValues.add(uuidbytes);
		poa = new PortalObjectAttribute("bhObjectGUID", 3, vValues);
		vAttrs.add(poa);

		// Extract the RDN
		iPos = sFDN.indexOf(',');
		if (iPos != -1)
			sRDN = sFDN.substring(0, iPos);
		else
			sRDN = sFDN;

		// Extract the common name from the RDN
		iPos = sRDN.indexOf('=');
		if (iPos != -1)
			sCN = sRDN.substring(iPos + 1);
		else
			sCN = sRDN;

		// Create the common name
		vValues = new Vector();
		vValues.add(sCN);
		poa = new PortalObjectAttribute("cn", 1, vValues);
		vAttrs.add(poa);

		// Empty lists are left out so the object is not created with empty multi-valued
		// attributes.
		if (m_vGUIDList != null && m_vGUIDList.size() > 0)
		{
			poa = new PortalObjectAttribute("bhGUIDList", 2, m_vGUIDList);
			vAttrs.add(poa);
		}

		if (m_vParentModuleList != null && m_vParentModuleList.size() > 0)
		{
			poa = new PortalObjectAttribute("bhParentModuleList", 2, m_vParentModuleList);
			vAttrs.add(poa);
		}

		// Perform the create operation
		oPC.createObject(sFDN, "bhPageSet", vAttrs);
		// The FDN is stored only after the directory create succeeds; writeConfigSettings below
		// depends on it.
		m_sFDN = sFDN;

		// If the parent is not empty, create the bhPortalDN and update the
		// bhPageSetList at the appropriate portal
		if (sPortalDN != null)
		{
			// Cache the portal DN
			m_sPortalDN = sPortalDN;

			// Issue the commands
			oPC.linkObjects(sPortalDN, "bhPageSetList", sFDN, "bhPortalDN", true);
		}

		// Write the config settings
		writeConfigSettings(oPC);
	}

	/**
	 * This method gets the name of the page set.
	 */
	public String getName()
	{
		// Without a session the raw stored value is returned instead of a localized display value.
		return(getName(null));
	}

	/**
	 * This method gets the name of the page set.
	 */
	public String getName(PortalSession ps)
	{
		String sDisplayName = null;

		if (m_settings != null)
		{
			if (ps != null)
				sDisplayName = m_settings.getSingleSettingDisplayValue("Name", ps);
			else
				sDisplayName = m_settings.getSingleSetting("Name");
		}
		return sDisplayName;
	}

	/**
	 * This method gets the description of the page set.
	 */
	public String getDescription()
	{
		return(getDescription(null));
	}

	/**
	 * This method gets the description of the page set.
	 */
	public String getDescription(PortalSession ps)
	{
		String sDescription = null;

		if (m_settings != null)
		{
			if (ps != null)
				sDescription = m_settings.getSingleSettingDisplayValue("Description", ps);
			else
				sDescription = m_settings.getSingleSetting("Description");
		}
		return sDescription;
	}

	/**
	 * This method will update the page set in the portal directory.
	 * 
	 * @param oPC the Portal Connection to the directory
	 */
	public void writePageSet(PortalConnection oPC)
			throws PortalDirectoryException
	{
		// Write the configuration settings
		writeConfigSettings(oPC);

		// Write the guid list
		writeGUIDList(oPC);

		// Update the scheme
		ConfigManager.refreshPortalScheme(getFDN(), getGUID());
	}

	/**
	 * This method will update the guid list in the directory
	 * 
	 * @param oPC the Portal Connection to the directory
	 */
	public void writeGUIDList(PortalConnection oPC)
			throws PortalDirectoryException
	{
		Vector vGUIDList = null;
		String sGUIDs[] = null;

		// Create the empty vector if needed
		if (m_vGUIDList == null)
			vGUIDList = new Vector();
		else
			vGUIDList = m_vGUIDList;

		// Write the guid list attribute
		sGUIDs = new String[vGUIDList.size()];
		vGUIDList.toArray(sGUIDs);
		// A null list is written as an empty array, which clears the attribute in the directory.
		oPC.writeMultiStringAttribute(m_sFDN, "bhGUIDList", sGUIDs, true);
	}

	/**
	 * This method writes the configuration settings for the page set to the
	 * directory.
	 */
	public void writeConfigSettings(PortalConnection oPC)
			throws PortalDirectoryException
	{
		ObjectConfigRecord ocr = null;

		if (m_settings != null)
		{
			// This cast requires m_settings to be a ConfigSettings; any other ConfigData would
			// throw ClassCastException.
			ocr = new ObjectConfigRecord((ConfigSettings) m_settings);
			ocr.setGadgetID(0);
			// This may query the directory for the GUID if it is not cached yet.
			ocr.setObjectGUID(getGUID(oPC));
			ocr.setPCO(ConfigManager.getPCOID());
			ocr.setSchemeID(0);
			ocr.setType(0);

			// The DOM has to be serialized to XML before the record is written.
			ocr.convertDOMtoXML();

			ObjectConfig oc = new ObjectConfig(ConfigManager.getPCOID(), m_sFDN, "bhConfig");
			oc.writeRecord(oPC, ocr);
		}
	}

	/**
	 * This method will generate a set of settings with all of the settings
	 * that are available.
	 */
	public static ConfigSettings getAllAvailableConfigSettings(PortalSession ps)
	{
		ConfigSettings cs = new ConfigSettings();
		Setting s = null;
		ResourceBundle rb = null;

		rb = ConfigManager.getUserResourceBundle(ps);

		// Add the name setting
		s = new Setting();
		s.setName("Name");
		s.setDisplayName(rb.getString("Scheme_name_display_name"));
		s.setOverwriteable(true);
		s.setAllowMultipleValues(false);
		s.setDescription(rb.getString("The_name_of_the_page"));
		s.setRangeDescription(rb.getString("Unlimited"));
		s.setMaximumRange(0);
		s.setMinimumRange(0);
		s.setType(0);
		s.setOrder(1);
		s.setTranslatableValues(true);
		cs.setSingleSettingObject(s);

		// Add the description setting
		s = new Setting();
		s.setName("Description");
		s.setDisplayName(rb.getString("Scheme_Description"));
		s.setOverwriteable(true);
		s.setAllowMultipleValues(false);
		s.setDescription(rb.getString("Scheme_Description_Description"));
		s.setRangeDescription(rb.getString("Unlimited"));
		s.setMaximumRange(0);
		s.setMinimumRange(0);
		s.setType(0);
		s.setOrder(2);
		s.setTranslatableValues(true);
		cs.setSingleSettingObject(s);

		// Add the categories setting (hidden)
		s = new Setting();
		s.setName("Categories");
		s.setOverwriteable(true);
		s.setAllowMultipleValues(true);
		s.setMaximumRange(0);
		s.setMinimumRange(0);
		s.setType(0);
		s.setOrder(99);
		// Categories are hidden from both admins and users; they are kept only for
		// isCategoryMatch.
		s.setHideFromAdmin(true);
		s.setHideFromUser(true);
		cs.setSingleSettingObject(s);

		// Add the hide import tag setting
		cs.setSingleSettingObject(ConfigManager.getHideImportTagAvailableSetting());

		return(cs);
	}

	/**
	 * This method will generate a set of settings used to create the page
	 * set.
	 */
	public static ConfigSettings getCreateConfigSettings(PortalSession ps)
	{
		ConfigSettings cs = new ConfigSettings();
		Setting s = null;
		ResourceBundle rb = null;

		rb = ConfigManager.getUserResourceBundle(ps);

		// Add the name setting
		s = new Setting();
		s.setName("Name");
		s.setDisplayName(rb.getString("Scheme_name_display_name"));
		s.setOverwriteable(true);
		s.setAllowMultipleValues(false);
		s.setDescription(rb.getString("The_name_of_the_page"));
		s.setRangeDescription(rb.getString("Unlimited"));
		s.setMaximumRange(0);
		s.setMinimumRange(0);
		s.setType(0);
		s.setOrder(1);
		s.setTranslatableValues(true);
		cs.setSingleSettingObject(s);

		// Add the description setting
		s = new Setting();
		s.setName("Description");
		s.setDisplayName(rb.getString("Scheme_Description"));
		s.setOverwriteable(true);
		s.setAllowMultipleValues(false);
		s.setDescription(rb.getString("Scheme_Description_Description"));
		s.setRangeDescription(rb.getString("Unlimited"));
		s.setMaximumRange(0);
		s.setMinimumRange(0);
		s.setType(0);
		s.setOrder(2);
		s.setTranslatableValues(true);
		cs.setSingleSettingObject(s);
		return cs;
	}

	/**
	 * This method will return the LDAP filter string used to filter the user
	 * list that appears in the available list.
	 */
	public String getUserFilterString()
	{
		String sFilter = null;

		if (m_settings != null)
		{
			sFilter = m_settings.getSingleSetting("User Filter String");
		}
		return sFilter;
	}

	/**
	 * This method will return the LDAP filter string used to filter the admin
	 * list that appears in the available list.
	 */
	public String getAdminFilterString()
	{
		String sFilter = null;

		if (m_settings != null)
		{
			sFilter = m_settings.getSingleSetting("Admin Filter String");
		}
		return sFilter;
	}

	/**
	 * This method will return the list of objects that the page set is
	 * assigned to.
	 * 
	 * @param oPC the Portal Connection to the directory
	 */
	public Vector getAssignmentList(PortalConnection oPC)
			throws PortalDirectoryException
	{
		Vector vAssignmentList = null;
		StringBuffer sbLdapFilter = null;

		// If the GUID does not exist, then the page set has not been
		// persisted.
		if (m_sGUID == null)
			return(null);

		// Create the ldap filter string
		sbLdapFilter = new StringBuffer("bhGUIDList".length() + m_sGUID.length() + 5);
		sbLdapFilter.append("(");
		sbLdapFilter.append("bhGUIDList");
		sbLdapFilter.append("=");
		sbLdapFilter.append(m_sGUID);
		sbLdapFilter.append(")");

		// Issue the search
		vAssignmentList = AdminAPI.searchPortal(oPC, 1, sbLdapFilter.toString(), 2);

		return(vAssignmentList);
	}
}
