package com.novell.vo.configManager;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.authentication.PortalObjectAttribute;
import com.novell.vo.debug.Debug;
import com.novell.vo.sessionManager.PortalSession;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <b>SchemeConfig</b> is the class that serves as the base of all of
 * the scheme configuration classes.
 */
public class SchemeConfig implements Cloneable, Serializable
{
	public static final String CATEGORIES_SETTING = "Categories";

	private static final String DT ="SchemeConfig";

	private String m_sFDN = null;
	private String m_sGUID = null;
	private String m_sPortalGUID = null;
	private String m_sPortalDN = null;
	
	private Vector m_vOwnerList = null;
	private Hashtable m_htOwnerList = null; // String[LDAPDN] = LDAPDN
	protected Inheritance m_inheritance = null;
	
	private Hashtable m_htCategoryList = null;
	
	private Vector m_vParentModuleList = null;

	/**
	 * Constructor for an empty SchemeConfig object.
	 */
	public SchemeConfig()
	{
	}
	
	/**
	 * Constructor for a portal object that reads in the base configuration
	 * information.
	 * 
	 * @param con A PortalConnection with read-base privileges
	 * @param sFDN A full distinguished name of the scheme object
	 * 
	 * @exception PortalDirectoryException if an error was encountered during
	 * 			  directory operations.
	 */
	public SchemeConfig(PortalConnection con, String sFDN) throws PortalDirectoryException
	{
		Vector data = null;
		
		// read this object
		Vector vAttrs = new Vector();
		vAttrs.add(new PortalObjectAttribute("bhObjectGUID", 3, null));
		vAttrs.add(new PortalObjectAttribute("bhPortalDN", 1, null));
		vAttrs.add(new PortalObjectAttribute("bhOwnerList", 2, null));
		vAttrs.add(new PortalObjectAttribute("bhParentModuleList", 2, null));
		con.readAttributes(sFDN, vAttrs);
		
		String sGUID = null;
		String sPortalDN = null;
		Vector vOwnerList = null;
		Vector vParentModuleList = null;
		for (int i = 0; i < vAttrs.size(); i++)
		{
			PortalObjectAttribute attr = (PortalObjectAttribute)vAttrs.elementAt(i);
			data = attr.getData();
			if (data == null)
				continue;
				
			String sName = attr.getName();
			if (sName.equalsIgnoreCase("bhObjectGUID"))
			{
				// The GUID is stored as a binary attribute, so its first value is turned back into
				// a String with the platform charset, matching the getBytes() call used when the
				// object is created.
				if (data.size() > 0)
					sGUID = new String((byte[])data.elementAt(0));
			}
			else if (sName.equalsIgnoreCase("bhPortalDN"))
			{
				if (data.size() > 0)
					sPortalDN = (String)data.elementAt(0);
			}
			else if (sName.equalsIgnoreCase("bhOwnerList"))
			{
				// An owner list that comes back empty is treated like one that is absent and
				// leaves the field null.
				if (data.size() > 0)
					vOwnerList = data;
			}
			else if (sName.equalsIgnoreCase("bhParentModuleList"))
			{
				// Unlike the owner list, an empty parent module list is kept as an empty Vector
				// rather than being turned into null.
				vParentModuleList = data;
			}
		}

		// Fields are assigned only after every attribute has been parsed, so a read that throws
		// leaves this object with no partial state.
		m_sGUID = sGUID;
		m_sPortalDN = sPortalDN;
		m_vOwnerList = vOwnerList;
		m_vParentModuleList = vParentModuleList;
		m_sFDN = sFDN;
	}
	
	/**
	 * Read in the full configuration of the scheme object.
	 * 
	 * @param con A PortalConnection with read-base privileges
	 * @param sPortalGUID The GUID of the portal object
	 * 
	 * @exception PortalDirectoryException if an error is encountered during
	 * 			  directory operations.
	 */
	public void readConfig(PortalConnection con, String sPortalGUID) throws PortalDirectoryException
	{
		// An object with no distinguished name has nothing to read, so the inheritance and portal
		// GUID stay unchanged.
		if (m_sFDN == null)
			return;
			
		m_sPortalGUID = sPortalGUID;
		
		m_inheritance = new Inheritance();
		m_inheritance.setBaseDirectoryObject(m_sFDN);
		// The inheritance is rebuilt from scratch on every read, replacing any scheme that was set
		// locally.
		m_inheritance.readAll(con, m_sPortalGUID, true, false, true);
		
		if (m_sGUID != null)
		{
			Hashtable ht = new Hashtable();
			ht.put(m_sGUID, m_sGUID);
			m_inheritance.setObjectGUIDs(ht);
		}
		else
		{
			if (Debug.isLoggable(3))
			{
				StringBuffer buf = new StringBuffer(20 + m_sFDN.length());
				buf.append("Invalid scheme: ");
				buf.append(m_sFDN);
				Debug.log(DT, 3, buf.toString());
			}			
		}
		
		// The category cache was built from the old scheme settings, so it must be dropped
		// whenever the inheritance is replaced.
		m_htCategoryList = null;
	}
	
	/**
	 * @return A deep copy of the inheritance for this scheme object.
	 */
	public Inheritance getInheritance()
	{
		if (m_inheritance == null)
			return null;
		
		return m_inheritance.copy();
	}
	
	/**
	 * Sets the inheritance for this scheme object.
	 * 
	 * @param in The new object's inheritance
	 */
	public void setInheritance(Inheritance in)
	{
		m_inheritance = in;
		
		// The category cache depends on the inheritance, so it is cleared here too.
		m_htCategoryList = null;
	}
	
	/**
	 * @return The full distinguished name of this scheme object
	 */
	public String getFDN()
	{
		return m_sFDN;
	}
	
	/**
	 * Sets the full distinguished name of the scheme object.
	 * 
	 * @param sFDN The scheme object's full distinguished name
	 */
	public void setFDN(String sFDN)
	{
		m_sFDN = sFDN;
	}
	
	/**
	 * @return The LDAP distinguished name of the namespace to which this
	 * scheme object belongs.
	 */
	public String getPortalDN()
	{
		return m_sPortalDN;
	}
	
	/**
	 * Sets the namespace to which this scheme object belongs.
	 * 
	 * @param sPortalDN The namespace's LDAP distinguished name
	 */
	public void setPortalDN(String sPortalDN)
	{
		m_sPortalDN = sPortalDN;
	}
	
	/**
	 * @return The object GUID of the namespace to which this scheme
	 * object belongs.
	 */
	public String getPortalGUID()
	{
		return m_sPortalGUID;
	}
	
	/**
	 * Sets the namespace GUID.
	 * 
	 * @param sPortalGUID The namespace GUID
	 */
	public void setPortalGUID(String sPortalGUID)
	{
		m_sPortalGUID = sPortalGUID;
	}
	
	/**
	 * @return The object GUID of this scheme object
	 */
	public String getGUID()
	{
		return m_sGUID;
	}
	
	/**
	 * Sets the object GUID for this object.
	 * 
	 * @param sGUID The scheme object's object GUID
	 */
	public void setGUID(String sGUID)
	{
		m_sGUID = sGUID;
	}
	
	/**
	 * @return A vector containing the list of object GUIDs for parent
	 * module objects.
	 */
	public Vector getParentModuleList()
	{
		return m_vParentModuleList;
	}

	/**
	 * Sets the list of module objects that contain this object as a child.
	 * 
	 * @param v A Vector containing the module object GUIDs
	 */
	public void setParentModuleList(Vector v)
	{
		m_vParentModuleList = v;
	}

	/**
	 * @return A ConfigData object containing the top-level settings of the
	 * scheme.
	 */
	public ConfigData getSchemeProperties()
	{
		ConfigData props = null;
		
		if (m_inheritance != null)
		{
			Vector vSchemes = null;
			
			// Page schemes fall back to the scheme overrides when the object has no schemes of its
			// own; themes use only the branding area schemes. Other subclasses get no scheme at
			// all, so this returns null for them.
			if (this instanceof PageConfig)
			{
				// Page schemes
				vSchemes = m_inheritance.getObjectSchemes();
				if (vSchemes == null || vSchemes.size() == 0)
					vSchemes = m_inheritance.getSchemeOverrides();
			}
			else if (this instanceof ThemeConfig)
			{
				// Site Branding, Logo, or Banner scheme
				vSchemes = m_inheritance.getBrandingAreaSchemes();
			}
			
			if (vSchemes != null && vSchemes.size() > 0)
			{
				// Only the first scheme in the list is used, both here and in the other scheme
				// accessors below.
				Scheme scheme = (Scheme)vSchemes.elementAt(0);
				if (scheme != null)
					props = scheme.getSettings();
			}
		}
		
		return props;
	}
	
	/**
	 * @return A <b>Scheme</b> object containing the scheme settings for
	 * this object.
	 */
	public Scheme getScheme()
	{
		Scheme scheme = null;
		
		if (m_inheritance != null)
		{
			Vector vSchemes = null;
			
			if (this instanceof PageConfig)
			{
				// Page scheme (if any)
				vSchemes = m_inheritance.getObjectSchemes();
				if (vSchemes == null || vSchemes.size() == 0)
					vSchemes = m_inheritance.getSchemeOverrides();
			}
			else if (this instanceof ThemeConfig)
			{
				// Site Branding, Logo, or Banner scheme
				vSchemes = m_inheritance.getBrandingAreaSchemes();
			}
			
			if (vSchemes != null && vSchemes.size() > 0)
				scheme = (Scheme)vSchemes.elementAt(0);
			
		}
		
		return scheme;
	}
	
	/**
	 * Sets the single scheme settings for this object.
	 * 
	 * @param scheme The <b>Scheme</b> object containing the new scheme settings
	 */
	public void setScheme(Scheme scheme)
	{
		// A missing inheritance is created on demand, so that a scheme can be attached to an
		// object that was never read from the directory.
		if (m_inheritance == null)
		{
			m_inheritance = new Inheritance();
			m_inheritance.setBaseDirectoryObject(m_sFDN);
		}
		
		// The category cache was built from the scheme being replaced.
		m_htCategoryList = null;
		
		// The new scheme replaces the whole list with a single entry. For objects that are neither
		// pages nor themes the scheme is silently ignored.
		if (this instanceof PageConfig)
		{
			Vector vSchemes = new Vector();
			vSchemes.add(scheme);
			m_inheritance.setObjectSchemes(vSchemes);
		}
		else if (this instanceof ThemeConfig)
		{
			Vector vSchemes = new Vector();
			vSchemes.add(scheme);
			m_inheritance.setBrandingAreaSchemes(vSchemes);
		}
	}
	
	/**
	 * Writes the scheme settings for this object.
	 * 
	 * @param con A PortalConnection with write-base privileges
	 * 
	 * @exception PortalDirectoryException If an error is encountered during
	 * 			  directory operations.
	 */
	public void writeScheme(PortalConnection con) throws PortalDirectoryException
	{
		Scheme scheme = getScheme();
		if (scheme != null)
			scheme.writeSchemeSettings(con, m_sFDN, scheme.getPortalID(), scheme.getSchemeType(), "bhConfig");
	}
	
	/**
	 * Writes the Commander configuration of the object.
	 * 
	 * @param con A PortalConnection with write-base privileges
	 * 
	 * @exception PortalDirectoryException If an error is encountered during
	 * 			  directory operations 
	 */
	public void writeCommanderConfig(PortalConnection con) throws PortalDirectoryException
	{
		if (m_inheritance != null)
			m_inheritance.writeCommanderConfig(con);
	}
	
	/**
	 * @return The unlocalized name of this object 
	 */
	public String getName()
	{
		return getName(null);
	}
	
	/**
	 * @param session The current PortalSession requesting this information
	 * 
	 * @return The name of this object localized to the session's locale
	 */
	public String getName(PortalSession session)
	{
		String name = null;
		
		ConfigData props = getSchemeProperties();
		if (props != null)
		{
			if (session != null)
				name = props.getSingleSettingDisplayValue("Name", session);
			else
				name = props.getSingleSetting("Name");
		}
			
		return name;
	}
	
	/**
	 * @return The unlocalized description of this object 
	 */
	public String getDescription()
	{
		return getDescription(null);
	}
	
	/**
	 * @param session The current PortalSession requesting this information
	 * 
	 * @return The description of this object localized to the session's locale
	 */
	public String getDescription(PortalSession session)
	{
		String description = null;
		
		ConfigData props = getSchemeProperties();
		if (props != null)
		{
			if (session != null)
				description = props.getSingleSettingDisplayValue("Description", session);
			else
				description = props.getSingleSetting("Description");
		}
			
		return description;
	}

	/**
	 * @return An integer priority that is used for inheriting the best
	 * scheme settings.
	 */
	public int getIntPriority()
	{
		int nPriority = 0;
		
		if (m_inheritance != null)
		{
			Vector vSchemes = null;
			
			if (this instanceof PageConfig)
			{
				// Page schemes
				vSchemes = m_inheritance.getObjectSchemes();
				if (vSchemes == null || vSchemes.size() == 0)
					vSchemes = m_inheritance.getSchemeOverrides();
			}
			else if (this instanceof ThemeConfig)
			{
				// Site Branding, Logo, or Banner scheme
				vSchemes = m_inheritance.getBrandingAreaSchemes();
			}
			
			if (vSchemes != null && vSchemes.size() > 0)
			{
				Scheme scheme = (Scheme)vSchemes.elementAt(0);
				if (scheme != null)
				{
					ConfigData settings = scheme.getSettings();
					if (settings != null)
						nPriority = settings.getSingleIntSetting("Scheme Priority", 0);
				}
			}			
		}

		return nPriority;
	}

	/**
	 * Sets the priority of this object.
	 * 
	 * @param nPriority An integer priority
	 */
	public void setIntPriority(int nPriority)
	{
		// With no inheritance or scheme, the priority is not stored anywhere and the call does
		// nothing.
		if (m_inheritance != null)
		{
			Vector vSchemes = null;
			
			if (this instanceof PageConfig)
			{
				// Page schemes
				vSchemes = m_inheritance.getObjectSchemes();
				if (vSchemes == null || vSchemes.size() == 0)
					vSchemes = m_inheritance.getSchemeOverrides();
			}
			else if (this instanceof ThemeConfig)
			{
				// Site Branding, Logo, or Banner scheme
				vSchemes = m_inheritance.getBrandingAreaSchemes();
			}
			
			if (vSchemes != null && vSchemes.size() > 0)
			{
				Scheme scheme = (Scheme)vSchemes.elementAt(0);
				if (scheme != null)
				{
					ConfigData settings = scheme.getSettings();
					if (settings != null)
						settings.setIntSetting("Scheme Priority", nPriority);
				}
			}			
		}
	}

	/**
	 * @return The LDAP filter string that is used to determine if this
	 * scheme applies to the user that is currently logged in.
	 */
	public String getUserFilterString()
	{
		String sFilter = null;
		
		if (m_inheritance != null)
		{
			Vector vSchemes = null;
			
			if (this instanceof PageConfig)
			{
				// Page schemes
				vSchemes = m_inheritance.getObjectSchemes();
				if (vSchemes == null || vSchemes.size() == 0)
					vSchemes = m_inheritance.getSchemeOverrides();
			}
			else if (this instanceof ThemeConfig)
			{
				// Site Branding, Logo, or Banner scheme
				vSchemes = m_inheritance.getBrandingAreaSchemes();
			}
			
			if (vSchemes != null && vSchemes.size() > 0)
			{
				Scheme scheme = (Scheme)vSchemes.elementAt(0);
				if (scheme != null)
					sFilter = scheme.getUserFilterString();
			}			
		}

		return sFilter;
	}

	/**
	 * @return The LDAP filter string that is used to determine if this
	 * scheme applies to the administrator that is currently logged in.
	 */
	public String getAdminFilterString()
	{
		String sFilter = null;
		
		if (m_inheritance != null)
		{
			Vector vSchemes = null;
			
			if (this instanceof PageConfig)
			{
				// Page schemes
				vSchemes = m_inheritance.getObjectSchemes();
				if (vSchemes == null || vSchemes.size() == 0)
					vSchemes = m_inheritance.getSchemeOverrides();
			}
			else if (this instanceof ThemeConfig)
			{
				// Site Branding, Logo, or Banner scheme
				vSchemes = m_inheritance.getBrandingAreaSchemes();
			}
			
			if (vSchemes != null && vSchemes.size() > 0)
			{
				Scheme scheme = (Scheme)vSchemes.elementAt(0);
				if (scheme != null)
					sFilter = scheme.getAdminFilterString();
			}			
		}

		return sFilter;
	}

	/**
	 * @return A vector list of the categories for this scheme object.
	 */
	public Vector getCategoryList()
	{
		Vector vList = new Vector();		// any data type
		
		String[] list = null;
		
		ConfigData props = getSchemeProperties();
		if (props != null)
		{
			list = props.getSetting(CATEGORIES_SETTING);
			if (list != null)
			{
				for (int i = 0; i < list.length; i++)
					vList.add(list[i]);
			}
		}
		
		return vList;
	}
	
	/**
	 * Determines if all of the vector list of categories exist for this
	 * scheme object.
	 * 
	 * @param vList A vector of string-based categories that can be found.
	 * 
	 * @return True if all of the categories are found; false otherwise.
	 */
	public boolean isCategoryMatch(Vector vList)
	{
		boolean match = false;
		
		// The category set is built lazily and cached. It is cleared by setInheritance,
		// readConfig and setScheme.
		if (m_htCategoryList == null)
		{
			String[] list = null;
		
			Hashtable ht = new Hashtable();		// String[category] = category
			
			ConfigData props = getSchemeProperties();
			if (props != null)
				list = props.getSetting(CATEGORIES_SETTING);
			
			if (list != null)
			{
				String s = null;
				for (int i = 0; i < list.length; i++)
				{
					s = list[i];
					ht.put(s, s);						
				}
			}
			
			m_htCategoryList = ht;
		}
		
		// A null filter matches everything. An empty filter matches only objects that have no
		// categories. Otherwise every filter entry must be present, so an object with no
		// categories never matches a non-empty filter.
		if (vList == null)
			match = true;					// no filter list, everything matches
		else if (vList.size() == 0)
		{
			if (m_htCategoryList == null || m_htCategoryList.size() == 0)
				match = true;				// if no categories, everything matches
		}
		else if (m_htCategoryList != null && m_htCategoryList.size() > 0)
		{
			match = true;	
			for (int i = 0; i < vList.size(); i++)
			{
				// The lookup is case-sensitive, unlike isOwner, which compares lowercased names.
				if (m_htCategoryList.get(vList.elementAt(i)) == null)
				{
					match = false;		// all items must match
					break;
				}
			}
		}					
			
		return match;
	}
	
	/**
	 * Writes the relationship and trustee data added for this scheme object.
	 * 
	 * @param con A PortalConnection with write-base privileges
	 * 
	 * @exception PortalDirectoryException If an error is encountered during
	 * 			  directory operations.
	 */
	public void writeParameters(PortalConnection con) throws PortalDirectoryException
	{
		String sAttr = null;
		
		if (this instanceof PageConfig)
			sAttr = "bhPageList";
		else if  (this instanceof ThemeConfig)
			sAttr = "bhThemeList";
		else
			sAttr = "bhPageList";		// default to Pages
		
		// Adjust the namespace only if it's different
		String sPortalDN = con.readStringAttribute(m_sFDN, "bhPortalDN");
		// When the namespace has changed, the object is unlinked from the old namespace before the
		// new one is written. Without this, the old namespace would keep a stale entry in its page
		// or theme list.
		if (sPortalDN == null)
			con.writeStringAttribute(m_sFDN, "bhPortalDN", m_sPortalDN);
		else if ( !sPortalDN.equalsIgnoreCase(m_sPortalDN) )
		{
			// Remove the old namespace relationship
			con.unlinkObjects(sPortalDN, sAttr, m_sFDN, "bhPortalDN");
			con.writeStringAttribute(m_sFDN, "bhPortalDN", m_sPortalDN);
		}

		if (m_vParentModuleList != null)
		{
			String[] list = new String[m_vParentModuleList.size()];
			m_vParentModuleList.toArray(list);
			
			// The parent module list is written in replace mode (true), while addOwner appends
			// (false).
			con.writeMultiStringAttribute(m_sFDN, "bhParentModuleList", list, true);
		}
		
		// The link and the trustee are written again even when the namespace did not change.
		con.linkObjects(m_sPortalDN, sAttr, m_sFDN, "bhPortalDN", false);
		
		con.addTrustee(m_sFDN, m_sPortalDN, "[All Attributes Rights]", 
					   2 | 4, false, false);
	}
	
	/**
     * Create a scheme object in the eDirectory tree.
     * <p>
     * The creation process is as follows:
     * <ul>
     * <li> Create the scheme object
	 * <li> Establish the namespace relationship
	 * <li> Establish the trustee rights
     * </ul>
     * </p>
     * 
     * @param con A PortalConnection with create-base privileges
     * @param sFDN The full distinguished name of the scheme object
     * @param sPortalDN The LDAP distinguished name of the namespace to which
     * 					the new object will belong.
     * 
     * @exception PortalDirectoryException If an error is encountered during
     * 			  directory operations.
     */
	public void createObject(PortalConnection con, String sFDN, String sPortalDN) throws PortalDirectoryException
	{
		String sAttr = null;
		Vector vAttr = null;
		Vector vData = null;
		
		// Create this page
		vAttr = new Vector();

		// Set the object GUID
		if (m_sGUID == null)
			m_sGUID = new GUID().toString();
		
		// Store the value in binary format
		byte[] guid = m_sGUID.getBytes();
		
		vData = new Vector();
		vData.add(guid);
		vAttr.add(new PortalObjectAttribute("bhObjectGUID", 3, vData));

		int nIndex = -1;
		
		// Set the cn
		String sTmp = null;
		// The cn is taken from the first RDN with its attribute type removed. For example,
		// "cn=Home,o=Portal" becomes "Home".
		nIndex = sFDN.indexOf(',');
		if (nIndex != -1)
			sTmp = sFDN.substring(0, nIndex);
		else
			sTmp = sFDN;

		nIndex = sTmp.indexOf('=');
		if (nIndex != -1)
			sTmp = sTmp.substring(nIndex+1);
			
		vData = new Vector();
		vData.add(sTmp);
		vAttr.add(new PortalObjectAttribute("cn", 1, vData));

		// Set the portal DN to the given namespace
		vData = new Vector();
		vData.add(sPortalDN);
		vAttr.add(new PortalObjectAttribute("bhPortalDN", 1, vData));

		// Set the parent module list
		if (m_vParentModuleList != null && m_vParentModuleList.size() > 0)
			vAttr.add(new PortalObjectAttribute("bhParentModuleList", 2, m_vParentModuleList));
		
		String sRelAttr = null;
	
		if (this instanceof PageConfig)
		{
			sAttr = "bhPage";
			sRelAttr = "bhPageList";
		}
		else if (this instanceof ThemeConfig)
		{
			sAttr = "bhTheme";
			sRelAttr = "bhThemeList";
		}
		else
		{
			sAttr = "bhPage";
			sRelAttr = "bhPageList";
		}
		
		con.createObject(sFDN, sAttr, vAttr);

		m_sFDN = sFDN;
		
		// With a null namespace the object is still created, but it gets no portal link or
		// trustee, and m_sPortalDN keeps its previous value.
		if (sPortalDN != null)
		{
			// Establish the page to portal relationship
			con.linkObjects(sPortalDN, sRelAttr, sFDN, "bhPortalDN", true);
	
			// Add the portal to the object entry rights trustee list
			con.addTrustee(sFDN, sPortalDN, "[All Attributes Rights]", 
						   2 | 4, false, false);
			
			m_sPortalDN = sPortalDN;
		}
		
		// Must be last. Write the user configuration only after the required parent has been created
		writeCommanderConfig(con);
	}
	
	/**
	 * @return A vector list of the object GUIDs of the owners of this scheme
	 * object.
	 */
	public Vector getOwnerList()
	{
		return m_vOwnerList;
	}

	/**
	 * Sets the list of object GUIDs that are designated as the owners of this
	 * object. 
	 * 
	 * @param vOwnerList A vector of String-based object GUIDs.
	 */
	public void setOwnerList(Vector vOwnerList)
	{
		m_htOwnerList = null;	// clear the hash table
		
		m_vOwnerList = vOwnerList;
	}

	/**
	 * Adds a single owner to the owner list.
	 * 
	 * @param con A PortalConnection with write-base privileges
	 * @param sOwner The object GUID of the owner to add
	 * 
	 * @exception PortalDirectoryException If an error is encountered during
	 * 			  directory operations.
	 */
	public void addOwner(PortalConnection con, String sOwner) throws PortalDirectoryException
	{
		String[] userDN = new String[1];
		userDN[0] = sOwner;

		// The trustee is granted before the owner is added to the list. The cached owner list is
		// then re-read from the directory rather than updated locally.
		con.addTrustee(m_sFDN, sOwner, "[All Attributes Rights]", 
					   2 | 4, false, false);
		con.writeMultiStringAttribute(m_sFDN, "bhOwnerList", userDN, false);
		
		m_vOwnerList = con.readMultiStringAttribute(m_sFDN, "bhOwnerList");
		
		m_htOwnerList = null;	// clear the hash table
	}
	
	/**
	 * Removes a single owner from the list of owners.
	 * 
	 * @param con A PortalConnection with write-base privileges
	 * @param sOwner The object GUID of the owner to remove
	 * 
	 * @exception PortalDirectoryException If an error is encountered during 
	 * 			  directory operations.
	 */
	public void removeOwner(PortalConnection con, String sOwner) throws PortalDirectoryException
	{
		// The owner is removed from the list before its trustee rights are revoked, which is the
		// reverse of the order used in addOwner.
		con.removeStringAttribute(m_sFDN, "bhOwnerList", sOwner);
		con.removeTrustee(m_sFDN, sOwner, "[All Attributes Rights]", false);
		
		m_vOwnerList = con.readMultiStringAttribute(m_sFDN, "bhOwnerList");
		
		m_htOwnerList = null;	// clear the hash table
	}
	
	/**
	 * Determines if the given object GUID is an owner of this scheme object.
	 *
	 * @param sOwner The object GUID to check for ownership
	 * 
	 * @return True if the user owns this scheme object; false otherwise.
	 */
	public boolean isOwner(String sOwner)
	{
		boolean bFound = false;

		if (m_htOwnerList == null)
		{
			Hashtable ht = new Hashtable();		// String[LDAPDN] = LDAPDN
			
			if (m_vOwnerList != null)
			{
				for (int i = 0; i < m_vOwnerList.size(); i++)
				{
					String name = (String)m_vOwnerList.elementAt(i);

					// Keys are lowercased so that owner lookups ignore case. This means sOwner
					// must not be null.
					ht.put(name.toLowerCase(), name);
				}
			}

			m_htOwnerList = ht;
		}

		if (m_htOwnerList.get(sOwner.toLowerCase()) != null)
			bFound = true;
				
		return bFound;
	}

	/**
	 * Returns the unique identifier of the scheme of this object.
	 * 
	 * @return The scheme's unique identifier, or null if the GUID was not
	 * yet assigned or no scheme is set.
	 */
	public String getUniqueID()
	{
		if (m_sGUID == null)
			return null;
		else
		{
			Scheme scheme = getScheme();
			if (scheme == null)
				return null;
			
			return scheme.getUniqueID();
		}
	}
	
	/**
	 * Creates a deep copy of an object.
	 * 
	 * @return A non-shallow copy of the object
	 */
	public SchemeConfig copy()
	{
		SchemeConfig config = null;
		
		// Only PageConfig and ThemeConfig are handled. For any other class config stays null and
		// the next line throws a NullPointerException.
		if (this instanceof PageConfig)
			config = new PageConfig();
		else if (this instanceof ThemeConfig)
			config = new ThemeConfig();
				
		config.setFDN(m_sFDN);
		config.setGUID(m_sGUID);
		config.setPortalGUID(m_sPortalGUID);
		config.setPortalDN(m_sPortalDN);
		
		if (m_vOwnerList != null)
			config.setOwnerList((Vector)m_vOwnerList.clone());
			 
		if (m_vParentModuleList != null)
			config.setParentModuleList((Vector)m_vParentModuleList.clone());

		if (m_inheritance != null)
			config.setInheritance(m_inheritance.copy());
			
		return config;
	}

	
	/**
	 * Creates and returns a copy of this SchemeConfig object.
	 *
	 * Calls the copy() function to create a new instance of this SchemeConfig
	 * object with all private data fields duplicated.
	 * 
	 * @return A non-shallow copy of the object
	 */
	protected Object clone() throws CloneNotSupportedException
	{
		return copy();
	}
	
	/**
	 * Returns a vector of module assignments that this object has been
	 * assigned to.
	 * 
	 * @param con A PortalConnection with read-base privileges
	 * 
	 * @return The search results, or null if this object has no GUID.
	 * 
	 * @exception PortalDirectoryException If an error was encountered during
	 * 			  the directory search.
	 */
	public Vector getAssignmentList(PortalConnection con) throws PortalDirectoryException
	{
		Vector vList = null;
		
		if (m_sGUID == null)
			return null;
		
		// The GUID is inserted into the LDAP filter without escaping, for example
		// "(bhGUIDList=abc)".
		StringBuffer buf = new StringBuffer(15 + m_sGUID.length());
		buf.append("(");
		buf.append("bhGUIDList");
		buf.append("=");
		buf.append(m_sGUID);
		buf.append(")");
		
		vList = AdminAPI.searchPortal(con, 1, buf.toString(), 2);

		return vList;
	}
	
	/**
	 * Returns a custom user settings object for the application.
	 * 
	 * @param sAppName The UNC name of the application that owns the settings
	 * @param sContext The subcontext in which the setting appears
	 * 
	 * @return The previously stored ConfigData object or null if none found
	 */
	public ConfigData getCommanderConfig(String sAppName, String sContext)
	{
		if (m_inheritance == null)
			return null;
		
		return m_inheritance.getCommanderConfig(sAppName, sContext);
	}
	
	/**
	 * Associates a custom user configuration into the Inheritance object.
	 * 
	 * @param sAppName The UNC name of the application that owns the settings
	 * @param sContext The subcontext in which the setting appears
	 * @param newConfig The new user-specific configuration object
	 */
	public void setCommanderConfig(String sAppName, String sContext, ConfigData newConfig)
	{
		if (m_inheritance == null)
			return;
		
		m_inheritance.setCommanderConfig(sAppName, sContext, newConfig);
	}
}
