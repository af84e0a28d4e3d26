package com.novell.vo.configManager;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.authentication.PortalObjectAttribute;
import com.novell.vo.debug.Debug;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The CommunityConfig class contains configuration data specific to a 
 * Community, as well as methods to obtain configuration data such as the 
 * page and theme schemes for this Community.
 * <p>
 * CommunityConfig instances should not be created directly: use 
 * <code>ConfigManager.lookupCommunity()</code>.
 * 
 * @see ConfigManager#lookupCommunity(String)
 * @see CmConfigManager
 */
public class CommunityConfig implements Serializable
{
    private static final String DT = "CommunityConfig";

    /**
     * The CM_NAME_SETTING constant is the ConfigSetting that stores the 
     * Community's name. Returns unlocalized string.
     */
    public static final String CM_NAME_SETTING = "CmName";
    /**
     * The CM_KEYWORD_SETTING constant is the ConfigSetting that stores the 
     * Community's keywords.
     */
    public static final String CM_KEYWORD_SETTING = "CmKeyword";
    /**
     * The CM_DESCRIPTION_SETTING constant is the ConfigSetting that stores 
     * the Community's description.
     */
    public static final String CM_DESCRIPTION_SETTING = "CmDescription";
    /**
     * The CM_TYPE_SETTING constant is the ConfigSetting that stores the 
     * Community's type (private, restricted, or public).
     */
    public static final String CM_TYPE_SETTING = "CmType";         
    /**
     * The CM_MAX_SIZE constant is the ConfigSetting that stores the 
     * Community's foldersize limit.
     */
    public static final String CM_MAX_SIZE = "Team File Size Limit";    
    /** 
     * The CM_MODIFIED_SETTING constant is the ConfigSetting that stores 
     * the Community's Last Modified date.
     */
    public static final String CM_MODIFIED_SETTING = "CmModified";
    /**
     * The CATEGORIES_SETTING constant is the ConfigSetting that stores the 
     * Community's categories. 
     */
    public static final String CATEGORIES_SETTING = "Categories";
    /**
     * The COMMUNITY_CATEGORIES is the portal level access category name
     * for searching Communities by category.
     */
    public static final String COMMUNITY_CATEGORIES = "CommunityCategories";

    /**
     * The CM_TYPE_PUBLIC constant is the ConfigSetting value of CM_TYPE_SETTING 
     * when the Community is public, meaning anyone has access to its information.
     */
    public static final int CM_TYPE_PUBLIC = 1;
    /**
     * The CM_TYPE_RESTRICTED constant is the ConfigSetting value of CM_TYPE_SETTING
     * when a Community is restricted, meaning users can view the information but
     * must ask permission to join.
     */
    public static final int CM_TYPE_RESTRICTED = 2;
    /**
     * The CM_TYPE_PRIVATE constant is the ConfigSetting value of CM_TYPE_SETTING 
     * when the Community is private, meaning the user cannot see any information 
     * without joining the Community first. 
     */
    public static final int CM_TYPE_PRIVATE = 3;   

    /**
     * The full DN (FDN) of this <code>CommunityConfig</code>.
     */
    private String m_sFDN = null;
    /** 
     * The GUID associated with the object. This is the same as the 
     * objectGUID attribute of the object.
     */
    private String m_sGUID = null;
    /**
     * portalDN stores the DN value of the Portal that this Community exists on.
     */
    private String m_sPortalDN = null;
    /**
     * The list of schemes assigned to this Community.
     */
    private Vector m_vGUIDList = null; // List of GUID values.
    /**
     * The ConfigSettings for this Community.
     */
    private ConfigSettings m_settings = null;
    /**
     * The list of DNs of all users excluded from this Community 
     */
    private Vector m_vExcludeList = null;
    private Hashtable m_htExcludeList = null;
    /**
     * The list of users who are owners of this Community.
     * Owners are essentially admins of the Community.
     */
    private Vector m_vOwnerList = null;
    private Hashtable m_htOwnerList = null;
    /**
     * The list of new <code>PageConfig</code>s to be created with the Community.
     */
    private Vector m_vNewPageList = null;
    /**
     * The list of new <code>ThemeConfig</code>s added to the 
     * Community.
     */
    private Vector m_vNewThemeList = null;
    /**
     * The category list for this Community
     */
    private Hashtable m_htCategoryList = null;

	private Vector m_vCachedRecords = null;

    /**
     * Constructs a blank Community.
     */
    public CommunityConfig()
    {
    }
    
    /**
     * Constructs the CommunityConfig from the parameters passed in.
     * This is the real constructor.
     * @param connection The PortalConnection to be used.
     * @param fdn The FDN of the object.
     * @throws PortalDirectoryException If creating fails.
     */
    public CommunityConfig(PortalConnection connection, String fdn)
        throws PortalDirectoryException
    {
        // Both lists start empty so that a missing or empty attribute leaves a usable empty
        // Vector. m_vOwnerList gets no such default and stays null when bhOwnerList is absent or
        // empty.
        m_vGUIDList = new Vector(); 
        m_vExcludeList = new Vector();
        Vector v = null;
        // Because the size of the config type can be large (depending on the
        // configuration, really), we'll read this one into our local ram cache.
        Vector attrs = new Vector();
        // All six attributes are read in one directory call. The ints 1 to 4 are passed to
        // PortalObjectAttribute as they stand, and bhObjectGUID uses the same value, 3, in
        // createObject.
        attrs.add(new PortalObjectAttribute("bhObjectGUID", 3, null));
        attrs.add(new PortalObjectAttribute("bhPortalDN", 1, null));
        attrs.add(new PortalObjectAttribute("bhGUIDList", 2, null));
        attrs.add(new PortalObjectAttribute("bhExcludeList", 2, null));
        attrs.add(new PortalObjectAttribute("bhOwnerList", 2, null));
        attrs.add(new PortalObjectAttribute("bhConfig", 4, null));
        connection.readAttributes(fdn, attrs);
        String name = null;
        PortalObjectAttribute theAttr = null;
        for (int i = 0; i < attrs.size(); i++)
        {
            theAttr = (PortalObjectAttribute)attrs.elementAt(i);
            v = theAttr.getData();            
            // An attribute with no data keeps the field's default instead of overwriting it.
            if (v == null)
            {
                continue;
            }
            name = theAttr.getName();
            
            if (name.equalsIgnoreCase("bhObjectGUID"))
            {
                if (v.size() > 0)
                {
                    m_sGUID = new String((byte[])v.elementAt(0));
                }
            }
            else
            if (name.equalsIgnoreCase("bhPortalDN"))
            {
                if (v.size() > 0)
                {
                    m_sPortalDN = (String)v.elementAt(0);
                }
            }
            else
            if (name.equalsIgnoreCase("bhGUIDList"))
            {
                if (v.size() > 0)
                {
                    // The Vector from the read is kept as is. Later edits to it change this
                    // Community's list until it is written back.
                    m_vGUIDList = v;
                }
            }
            else
            if (name.equalsIgnoreCase("bhExcludeList"))
            {
                if (v.size() > 0)
                {
                    m_vExcludeList = v;
                }
            }
            else
            if (name.equalsIgnoreCase("bhOwnerList"))
            {
                if (v.size() > 0)
                {
                    m_vOwnerList = v;
                }
            }
            else
            if (name.equalsIgnoreCase("bhConfig"))
            {
                // bhConfig records are kept unparsed. readSettings consumes them once and then
                // drops them, which saves a second directory read.
                m_vCachedRecords = v;
            }
        }
        
        m_sFDN = fdn;
    }

    /**
     * Reads the settings for this CommunityConfig.
     * The ConfigSettings will be set to what was loaded.
     * @param connection The PortalConnection to be used.
     * @throws PortalDirectoryException If reading fails.
     */
    public void readSettings(PortalConnection connection)
        throws PortalDirectoryException
    {
        ObjectConfig cfg = new ObjectConfig(null, m_sFDN, 
            "bhConfig");
        
        // Cached records from the constructor are used only on the first call. Every later call
        // reads the directory again.
        if (m_vCachedRecords != null)
        {
        	cfg.read(m_vCachedRecords);
        	m_vCachedRecords = null;
        }
        else
        {
        	cfg.read(connection);
        }

        // Only the first record is used.
        ConfigSettings settings = null;
        Vector v = cfg.getRecords();
        // Only the first record is turned into settings. When there are no records, fresh empty
        // settings are used, so m_settings is never null after this method returns.
        if ((v != null) && (!v.isEmpty()))
        {
            Enumeration iter = v.elements();
            if (iter.hasMoreElements())
            {
                ObjectConfigRecord rec = 
                    (ObjectConfigRecord)iter.nextElement();
                iter = null;
                // Get the gadget settings...
                
                settings = new ConfigSettings(rec);
                settings.readSettings();                
                m_settings = settings;
            }
            else
            {
                m_settings = new ConfigSettings();
            }
        }
        else
        {
            m_settings = new ConfigSettings();
        }
        
        // set the category list dirty
        m_htCategoryList = null;
    }

    /**
     * Gets the ConfigSettings for this Community.
     * @return The ConfigSettings for this Community.
     */
    public ConfigSettings getConfigSettings()
    {
        return m_settings;
    }

    /**
     * Sets the ConfigSettings for this Community.
     * @param settings The ConfigSettings to be used.
     */
    public void setSettings(ConfigSettings settings)
    {
        m_settings = settings;

        // set the category list dirty
        m_htCategoryList = null;
    }

    /**
     * Gets a list of the Inheritance for all the schemes assigned to the 
     * Community.
     * @return A vector of Inheritance objects associated with the Community.
     */
    public Vector getInheritances()
    {
        Vector result = new Vector();
        // A Community without an FDN has never been read or created. m_vGUIDList may still be null
        // then, so the loop is skipped.
        if (m_sFDN == null)
        {
            // uninitialized CM SO return empty result
            return result;
        }
        Object o = null;
        Vector temp = null;
        for (int i=0;i<m_vGUIDList.size();i++)
        {
            // GUIDs that the portal lookup doesn't resolve to a known scheme type are skipped
            // without a message.
            o = ConfigManager.lookupPortalScheme(
                (String)m_vGUIDList.elementAt(i));
            if (o instanceof PageConfig)
            {
                result.add(((PageConfig)o).getInheritance());
            }
            else
            if (o instanceof ThemeConfig)
            {
                result.add(((ThemeConfig)o).getInheritance());
            }
            else
            if (o instanceof PageSetConfig)
            {
                // A page set adds all of its own inheritances, not a single entry.
                temp = ((PageSetConfig)o).getInheritances();
                if (temp != null)
                {
                    result.addAll(temp);
                }
            }
        }

        o = null;
        temp = null;
        
        return result;
    }

    /**
     * Gets the Scheme objects for the <code>Pageconfig</code>s for the 
     * Community.
     *
     * @return The <code>PageConfig</code> instances for the Community
     */
    public Vector getPageList()
    {
        Vector result = new Vector();
        if (m_sFDN == null)
        {
            // uninitialized CM SO return empty result
            return result;
        }
        Object o = null;
        String s = null;
        for (int i=0; i < m_vGUIDList.size(); i++)
        {
            s = (String)m_vGUIDList.elementAt(i);
            o = ConfigManager.lookupPortalScheme(s);
            if (o instanceof PageConfig)
            {
                result.add(o);
            }
        }
        o = null;
        s = null;
        
        return result;
    }

    /**
     * Gets the Scheme objects for the <code>Themeconfig</code>s for the 
     * Community.
     *
     * @return The Scheme instances for the <code>ThemeConfig</code>s 
     * for the Community
     */
    public Vector getThemeList()
    {
        Vector result = new Vector();
        if (m_sFDN == null)
        {
            // uninitialized CM SO return empty result
            return result;
        }
        Object o = null;
        String s = null;
        for (int i=0; i < m_vGUIDList.size(); i++)
        {
            s = (String)m_vGUIDList.elementAt(i);
            o = ConfigManager.lookupPortalScheme(s);
            if (o instanceof ThemeConfig)
            {
                result.add(o);
            }
        }
        o = null;
        s = null;
        
        return result;
    }

    /**
     * Gets the Scheme objects for the <code>PageSetconfig</code>s for the 
     * Community.
     *
     * @return The Scheme instances for the <code>PageSetConfig</code>s 
     * for the Community
     */
    public Vector getPageSetList()
    {
        Vector result = new Vector();
        if (m_sFDN == null)
        {
            // uninitialized CM SO return empty result
            return result;
        }
        Object o = null;
        String s = null;
        for (int i=0; i < m_vGUIDList.size(); i++)
        {
            s = (String)m_vGUIDList.elementAt(i);
            o = ConfigManager.lookupPortalScheme(s);
            if (o instanceof PageSetConfig)
            {
                result.add(o);
            }
        }
        o = null;
        s = null;
        
        return result;
    }


    /**
     * Gets the fully qualified domain name for this object.
     * @return The FDN associated with this object.
     */
    public String getFDN()
    {
        return m_sFDN;
    }
    /**
     * Sets the fully qualified domain name for this object.
     * @param fdn The fully qualified domain name to use.
     */
    public void setFDN(String fdn)
    {
        m_sFDN = fdn;
    }

    /**
     * Gets the portal DN (FDN of the Portal object that the Community
     * exists on).
     * @return The portal DN.
     */
    public String getPortalDN()
    {
        return m_sPortalDN;
    }
    /**
     * Sets the portal DN.
     * @param portalDN The portal DN to use.
     */
    public void setPortalDN(String portalDN)
    {
        m_sPortalDN = portalDN;
    }
    
    /**
     *Gets the GUID of the object.
     * @return The GUID associated with this object.
     */
    public String getGUID()
    {
        return m_sGUID;
    }
    /**
     * Sets the GUID to be used by this object.
     * @param guid The GUID to use.
     */
    public void setGUID(String guid)
    {
        m_sGUID = guid;
    }

    /**
     * Gets the list of scheme GUID's associated with this Community Object
     * @return List of scheme GUID's associated with this community
     */    
    public Vector getGUIDList()
    {
    	return m_vGUIDList;
    }
    
    /**
     * Set the scheme GUID list
     * @param schemeList The list of schemes to be used.
     */
    
    public void setGUIDList(Vector schemeList)
    {
        m_vGUIDList = schemeList;
    }
    
    /** 
     * Gets the list of DNs of all users excluded from this Community
     * @return List of users whose membership if prohibited or revoked
     */
    public Vector getExcludeList()
    {
        return m_vExcludeList;
    }
    
    /**
     * Set the exclude list
     * @param excludedList List of exclude DNs
     */
    public void setExcludeList(Vector excludedList)
    {
        // The lowercase lookup cache is dropped so that isUserExcluded rebuilds it from the new
        // list.
        m_htExcludeList = null;
        m_vExcludeList = excludedList;
    }

    
    /**
     * Gets the list of categories this Community is assigned to.
     * It is a convenience method equivalent to reading the
     * <code>CATEGORIES_SETTING</code> setting.
     * 
     * @return The categories associated with this Community.
     */
    public Vector getCategoryList()
    {
        Vector result = new Vector();
        if (m_settings != null)
        {
            String[] l = m_settings.getSetting(CATEGORIES_SETTING);
            if (l != null)
            {
                for (int i=0; i < l.length; i++)
                {
                    result.add(l[i]);
                }
            }
            l = null;
        }

        return result;
    }

    /** 
     * Gets the list of DNs of users who 'own' this Community
     * @return List of users who 'own' this Community
     */
    public Vector getOwnerList()
    {
        return m_vOwnerList;
    }
    
    /**
     * Set the owner list
     * @param ownerList A <code>Vector</code> containing the owners for this 
     * Community.
     */
    public void setOwnerList(Vector ownerList)
    {
        // The lowercase lookup cache is dropped so that isOwner rebuilds it from the new list.
        m_htOwnerList = null;
        m_vOwnerList = ownerList;
    }

    /** 
     * This method calls .writeMultiStringAttribute to write a new member for this 
     * attribute.
     * @param connection The PortalConnection to be used.
     * @param userDN The DN of the new owner to add.
     * @throws PortalDirectoryException If error occurs.
     */
    public void addOwner(PortalConnection connection, String userDN)
        throws PortalDirectoryException
    {
        // The value is added only when the directory doesn't already hold it, which avoids a
        // duplicate value.
        if (connection.compareStringAttribute(m_sFDN,
            "bhOwnerList", userDN) != true)
        {
            // UserDN is not already in LDAP...
            String list[] = new String[1];
            list[0] = userDN;
            connection.writeMultiStringAttribute(m_sFDN, 
                "bhOwnerList", list, false);
            // Reload our copy of the owner list..
            m_vOwnerList = connection.readMultiStringAttribute(m_sFDN, 
                "bhOwnerList");
            m_htOwnerList = null;
        }
    }

    /** 
     * This method uses .removeStringAttribute to delete a member from this 
     * attribute.
     * NOTE:  The remove will NOT return an error if the old value didn't 
     * exist to begin with.
     * 
     * @param connection The PortalConnection to be used.
     * @param owner The name of the user to remove as an owner.
     * @throws PortalDirectoryException If error occurs.
     */
    public void removeOwner(PortalConnection connection, String owner)
        throws PortalDirectoryException
    {
        connection.removeStringAttribute(m_sFDN, 
            "bhOwnerList", owner);
        // Reload our copy of the owner list..
        m_vOwnerList = connection.readMultiStringAttribute(m_sFDN, 
            "bhOwnerList");
        m_htOwnerList = null;
    }
    
    /** 
     * This method calls .writeMultiStringAttribute to write a new member for this 
     * attribute.
     *
     * @param connection The PortalConnection to be used.
     * @param userDN The name of the user to exclude.
     * @throws PortalDirectoryException If error occurs.
     */
    public void addExcludedUser(PortalConnection connection, String userDN)
        throws PortalDirectoryException
    {
        if (connection.compareStringAttribute(m_sFDN,
            "bhExcludeList", userDN) != true)
        {
            // UserDN is not already in LDAP...
            String list[] = new String[1];
            list[0] = userDN;
            connection.writeMultiStringAttribute(m_sFDN, 
                "bhExcludeList", list, false);
            // Reload our copy of the exclude list..
            m_vExcludeList = connection.readMultiStringAttribute(m_sFDN, 
                "bhExcludeList");
            m_htExcludeList = null;
        }
        // Remove the Community from the user's cmacceptlist
        connection.removeStringAttribute(userDN, 
                "bhCmAcceptList", this.getGUID());
        // isOwner is checked against the owner list held in memory, which may lag behind the
        // directory.
        if (this.isOwner(userDN) == true)
        {
            // If the user is also an owner - delete!
            this.removeOwner(connection, userDN);
        }
    }

    /** 
     * This method uses .removeStringAttribute to delete the member from this 
     * attribute.
     * <p>NOTE:  The remove will NOT return an error if the old value didn't 
     * exist to begin with.
     * 
     * @param connection The PortalConnection to be used.
     * @param excludedUser The name of the excluded user to remove.
     * @throws PortalDirectoryException If error occurs.
     */
    public void removeExcludedUser(PortalConnection connection, 
        String excludedUser) throws PortalDirectoryException
    {
        connection.removeStringAttribute(m_sFDN, 
            "bhExcludeList", excludedUser);
        // Reload our copy of the exclude list..
        m_vExcludeList = connection.readMultiStringAttribute(m_sFDN, 
            "bhExcludeList");
        m_htExcludeList = null;
    }
    
    /** 
     * This method uses .writeMultiStringAttribute to write a new member for this 
     * attribute. 
     * <p>If the attribute has multiple values, the caller should instead 
     * write all of the values at the same time.
     * 
     * @param connection The PortalConnection to be used.
     * @param value The scheme to add to the scheme GUID list.
     * @throws PortalDirectoryException If error occurs.
     */
    public void addSchemeGUID(PortalConnection connection, String value)
        throws PortalDirectoryException
    {
        // There is no compare first, unlike addOwner, so a duplicate value is left to the
        // directory to handle.
        String list[] = new String[1];
        list[0] = value;
        connection.writeMultiStringAttribute(m_sFDN, 
            "bhGUIDList", list, false);
        // Reload our copy of the add scheme list..
        m_vGUIDList = connection.readMultiStringAttribute(m_sFDN, 
            "bhGUIDList");
    }

    /** 
     * This method uses .removeStringAttribute to delete the member from this 
     * attribute.
     * <p>NOTE:  The remove will NOT return an error if the old value didn't 
     * exist to begin with.
     * 
     * @param connection The PortalConnection to be used.
     * @param value The scheme GUID to remove.
     * @throws PortalDirectoryException If error occurs.
     */
    public void removeSchemeGUID(PortalConnection connection, String value)
        throws PortalDirectoryException
    {
        connection.removeStringAttribute(m_sFDN, 
            "bhGUIDList", value);
         // Reload our copy of the add scheme list..
        m_vGUIDList = connection.readMultiStringAttribute(m_sFDN, 
            "bhGUIDList");
    }
 
    /**Method to see if the userDN passed is an owner of this Community.
     * 
     * @param userDN The DN of the user to test.
     * @return True if userDN is an owner of this Community.
     */
    public boolean isOwner(String userDN)
    {
        boolean result = false;
        
        // Lookups ignore case. A Hashtable keyed by the lowercased DN is built lazily and thrown
        // away by every change to the owner list. A null userDN throws NullPointerException.
        if (m_htOwnerList == null)
        {
            Hashtable ownerList = null;
            String temp = null;

            // Build list
            ownerList = new Hashtable();
            if (m_vOwnerList != null)
            {
                for (int i=0;i<m_vOwnerList.size();i++)
                {
                    temp = (String)m_vOwnerList.elementAt(i);
                    ownerList.put(temp.toLowerCase(), temp);
                }                
            }
            
            m_htOwnerList = ownerList;
            ownerList = null;
            temp = null;
        }

        if (m_htOwnerList.get(
            userDN.toLowerCase()) != null)
        {
            result = true;
        }
        
        return result;
    }

    /**
     * Method to see if the userDN passed is on this Community's excluded list.
     *
     * @param userDN The DN of the user to check for.
     * @return True if the user DN is on this Community's excluded list.
     */
    public boolean isUserExcluded(String userDN)
    {
        boolean result = false;
                
        // This is the same lazy, case-insensitive cache as isOwner, built here over the exclude
        // list.
        if (m_htExcludeList == null)
        {
            Hashtable excludeList = null;
            String temp = null;

            // Build list
            excludeList = new Hashtable();
            if (m_vExcludeList != null)
            {
                for (int i=0;i<m_vExcludeList.size();i++)
                {
                    temp = (String)m_vExcludeList.elementAt(i);
                    excludeList.put(temp.toLowerCase(), temp);
                }                
            }
            
            m_htExcludeList = excludeList;
            excludeList = null;
            temp = null;            
        }

        if (m_htExcludeList.get(
            userDN.toLowerCase()) != null)
        {
            result = true;
        }
        
        return result;
    }
    
    /**
     * Method to see if the userDN passed is already associated with this
     * community
     * @param connection PortalConnection object used to access LDAP
     * @param userDN   String representing a user's DN
     * @return       true if userDN is member of the community
     * @throws PortalDirectoryException If error occurs.
     */                
   
    public boolean isMember(PortalConnection connection, String userDN)
    	throws PortalDirectoryException
    {
        boolean result = false;
        
        // Membership is found through the accept list, then the assign list, then any dynamic
        // group assigned to this Community. The first true result ends the search, so the more
        // costly group tests run only when needed.
        result = connection.compareStringAttribute(userDN,
                "bhCmAcceptList", m_sGUID);
        if (result == false)
        {
            result = connection.compareStringAttribute(userDN,
                "bhCmAssignList", m_sGUID);
            if (result == false)
            {
                // Check the dynamic groups assigned to this Community
                Vector dgcs = ConfigManager.getDynamicGroupsList();
                DynamicGroupConfig dgc = null;
                for (int i=0;i<dgcs.size();i++)
                {
                    dgc = (DynamicGroupConfig)dgcs.elementAt(i);
                    if (dgc.isCommunityAssigned(m_sGUID) == true)
                    {
                        result = dgc.testMembership(connection, userDN);
                        if (result)
                        {
                            break;
                        }
                    }
                }
                dgcs = null;
                dgc = null;
            }
        }
        
        return result;
    }

    /**
     * Method to see if the Vector of categories matchs the 
     * Community's category list.
     * @param l A <code>Vector</code> containing the list to check with.
     * @return True if there is a match, false otherwise.
     */
    public boolean isCategoryMatch(Vector l)
    {
        boolean result = false;
        // Unlike owners and excludes, category matching is case-sensitive.
        if (m_htCategoryList == null)
        {
            Hashtable temp = new Hashtable();
            String st = null;
            String[] sa = null;
            
            // cache the category list
            if (m_settings != null)
            {
                sa = m_settings.getSetting(CATEGORIES_SETTING);
            }
            if (sa != null)
            {
                for (int i=0; i < sa.length; i++)
                {
                    st = sa[i];
                    temp.put(st, st);
                }
            }

            m_htCategoryList = temp;
            temp = null;
            st = null;
            sa = null;
        }
        // A null list means no filter and matches every Community. An empty list matches only
        // Communities that have no categories. Otherwise every requested category must be present.
        // Example: with categories {A,B}, [A] matches, but [A,C] does not.
        if (l == null)
        {
            // If a search was not restricted by category then 
            // look at all Communities
            result = true;
        }
        else
        if (l.size() == 0)
        {
            // If the request was for NO categories and this Community
            // has none associated with it, then return true
            if ((m_htCategoryList == null) || (m_htCategoryList.size() == 0))
            {
                result = true;
            }
        }
        else
        {
            // At this point there were categories searched for, 
            // AND this Community may or may not have categories.
            // If this Community doesn't have categories then return false
            if ((m_htCategoryList != null) && (m_htCategoryList.size() > 0))
            {
                result = true;
                for (int i=0;i<l.size();i++)
                {
                    // If the search list doesn't match the 
                    // category list return false
                    if (m_htCategoryList.get(l.elementAt(i)) == null)
                    {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Write the parameters for the CommunityConfig to the Directory.
     * @param connection The PortalConnection to be used.
     * @throws PortalDirectoryException If error occurs.
     */
    public void writeParameters(PortalConnection connection)
        throws PortalDirectoryException
    {
        // First, let's write PortalDN...
        // Check if the value already exists...
        // If it does and is different - then unlink the Community from 
        // the previous portal and write the new value.
        // Then link to the new PCO
        String currPCODN = connection.readStringAttribute(m_sFDN, 
                "bhPortalDN");
        // A null value means the object has no portal yet. A different value means the Community
        // is moving portals, so the back-link from the old portal is removed first.
        if (currPCODN == null)
        {
            // happens on create...
            connection.writeStringAttribute(m_sFDN, "bhPortalDN", 
                    m_sPortalDN);
        }
        else
        if (!currPCODN.equals(m_sPortalDN))
        {
            // We are reassociating this community...
            connection.unlinkObjects(currPCODN, 
                "bhCommunityList", m_sFDN, 
                "bhPortalDN");
            connection.writeStringAttribute(m_sFDN, "bhPortalDN", 
                    m_sPortalDN);
        }
        // Now link to the new portal...
        connection.linkObjects(m_sPortalDN, "bhCommunityList", m_sFDN, 
                "bhPortalDN", true);
        // Write the excluded users field
        if (m_vExcludeList != null)
        {
            // write the new list...
            String[] values = new String[m_vExcludeList.size()];
            m_vExcludeList.toArray(values);
            connection.writeMultiStringAttribute(m_sFDN, 
                "bhExcludeList", values, true);
            values = null;
        }        
        // Write the owner list
        if (m_vOwnerList != null)
        {
            // write the new list...
            String[] values = new String[m_vOwnerList.size()];
            m_vOwnerList.toArray(values);
            connection.writeMultiStringAttribute(m_sFDN, 
                    "bhOwnerList", values, true);
            values = null;
        }
    }

    /**
     * Writes the GUID list associated with this Community.
     * @param connection The PortalConnection to be used.
     * @throws PortalDirectoryException If error occurs.
     */        
    public void writeGUIDList(PortalConnection connection)
        throws PortalDirectoryException
    {
        Vector usedValue = null;
        
        // A null list is written as an empty array, unlike writeParameters, which skips null
        // lists.
        if (m_vGUIDList == null)
        {
            usedValue = new Vector();
        }
        else
        {
            usedValue = m_vGUIDList;
        }
        String[] values = new String[usedValue.size()];
        usedValue.toArray(values);
        connection.writeMultiStringAttribute(m_sFDN, 
            "bhGUIDList", values, true);
        values = null;
        usedValue = null;
    }
        
    /**
     * Writes the bhConfig attribute associated with this Community. 
     * It is used for writing the Community name and type.
     * 
     * @param connection The PortalConnection to be used.
     * @throws PortalDirectoryException If error occurs.
     */    
    public void writeConfigSettings(PortalConnection connection)
        throws PortalDirectoryException
    {
        if (m_settings == null)
        {
            return;
        }

        ObjectConfig cfg = new ObjectConfig(null, m_sFDN, 
                "bhConfig");
        // The stored settings are read before they are overwritten, so a rename can be detected
        // against the old name.
        cfg.read(connection);
        Vector v = cfg.getRecords(0);
        if ((v != null) && (!v.isEmpty()))
        {
            ObjectConfigRecord config = 
                (ObjectConfigRecord)v.elementAt(0);
                
            // Get the gadget settings...
                
            ConfigSettings oldSettings = 
                new ConfigSettings(config);
            oldSettings.readSettings();
            String oldName = oldSettings.getSingleSetting(
                    CommunityConfig.CM_NAME_SETTING);
            String newName = this.getName();
            // getName can return null here if settings lack CM_NAME_SETTING; no rename is done then.
            if ((newName != null) && !newName.equals(oldName))
            {
                // Rename the page that carries the old Community name
                Vector pages = getPageList();
                PageConfig p = null;
                for (int i=0;i<pages.size();i++)
                {
                    p = (PageConfig)pages.elementAt(i);
                    // Only the first page whose name equals the old Community name is renamed.
                    // That page is refreshed in the portal cache so later lookups see the new
                    // name.
                    if (p.getName().equals(oldName))
                    {
                        Scheme s = p.getScheme();
                        ConfigSettings temp = 
                            (ConfigSettings)s.getSettings();
                        temp.setSetting("Name", newName);
                        s.setSettings(temp);
                        p.setScheme(s);
                        p.writeScheme(connection);
                        
                        ConfigManager.refreshPortalScheme(p.getFDN(), p.getGUID());
                        
                        break;
                    }
                }
            }
        }

        // The record is rebuilt from m_settings with gadget, scheme and type set to zero, and
        // stamped with this object's GUID and the current PCO ID.
        ObjectConfigRecord rec = new ObjectConfigRecord(m_settings);
        rec.setGadgetID(0);
        rec.setObjectGUID(m_sGUID);
        rec.setPCO(ConfigManager.getPCOID());
        rec.setSchemeID(0);
        rec.setType(0);
        rec.convertDOMtoXML();
        cfg = new ObjectConfig(m_sGUID, m_sFDN, 
            "bhConfig");
       cfg.writeRecord(connection, rec);
    }

    /**
     * This method creates the object associated with this CommunityConfig.
     * @param connection The PortalConnection to be used.
     * @param fdn The FDN to be used.
     * @param creator The DN of the user who is creating this.
     * @throws PortalDirectoryException If error occurs.
     */
    public void createObject(PortalConnection connection, String fdn, 
            String creator) throws PortalDirectoryException
    {
    	Debug.log(DT, 3, "createObject::Start");
        if (m_vGUIDList == null)
        {
            m_vGUIDList = new Vector();
        }
        if (m_sGUID == null)
        {
        	Debug.log(DT, 3, "    generating new guid");
	        GUID localGUID = new GUID();
	        m_sGUID = localGUID.toString();
        }
        
        // CmConfigManager is built only after m_sGUID is settled, so schemes written through it
        // can be tied to this Community's final GUID. New pages and themes are written before the
        // object itself and their GUIDs go into m_vGUIDList, so bhGUIDList below already lists them.
        CmConfigManager m = new CmConfigManager(connection, this);
        if (m_vNewPageList != null)
        {
        	Debug.log(DT, 3, "    creating new page");
	        PageConfig p = null;        
	        for (int i=0;i< m_vNewPageList.size();i++)
	        {
	            p = (PageConfig)m_vNewPageList.elementAt(i);
	            m.writeScheme(connection, null, p);
	            m_vGUIDList.add(p.getGUID());
	        }
	        
	        p = null;
        }
        if (m_vNewThemeList != null)
        {
        	Debug.log(DT, 3, "    creating new theme");
	        ThemeConfig t = null;
	        for (int i=0;i< m_vNewThemeList.size();i++)
	        {
	            t = (ThemeConfig)m_vNewThemeList.elementAt(i);
	            m.writeScheme(connection, null, t);
	            m_vGUIDList.add(t.getGUID());
	        }
	        
	        t = null;
        }
        
        // Write all attributes for the new object...
        Vector attrs = new Vector();          
        // The GUID string is stored as bytes in bhObjectGUID, and the constructor turns those
        // bytes back into a String. Both sides use the platform default charset, so reading and
        // writing stay in step only on like platforms.
        byte[] objGUID = m_sGUID.getBytes();
        Vector objGUIDVector = new Vector();
        objGUIDVector.add(objGUID);
        PortalObjectAttribute attr = new PortalObjectAttribute(
            "bhObjectGUID", 
            3, objGUIDVector);             
        attrs.add(attr);
        String cnValue = null;
        // The cn is the value of the first RDN of the FDN
        int comma = fdn.indexOf(',');
        if (comma != -1)
        {
            cnValue = fdn.substring(0, comma);
        }
        else
        {
            cnValue = fdn;
        }
        int equals = cnValue.indexOf('=');
        if (equals != -1)
        {
            cnValue = cnValue.substring(equals + 1);
        }
        Vector cnValueVector = new Vector();
        cnValueVector.add(cnValue);

        attr = new PortalObjectAttribute("cn", 1, cnValueVector);
        attrs.add(attr);

        // If these Vectors don't have entries - then don't add the attributes
        if ((m_vGUIDList != null) && (m_vGUIDList.size() > 0))
        {
        	Debug.log(DT, 3, "    size of guid list" + m_vGUIDList.size());
	        attr = new PortalObjectAttribute("bhGUIDList", 2, 
	            m_vGUIDList); 
	        attrs.add(attr);
        }
        if ((m_vExcludeList != null) && (m_vExcludeList.size() > 0))
        {
        	Debug.log(DT, 3, "    size of excludelist list" + m_vExcludeList.size());
	        attr = new PortalObjectAttribute("bhExcludeList", 2, 
	            m_vExcludeList);              
	
	        attrs.add(attr);
        }
        if ((m_vOwnerList != null) && (m_vOwnerList.size() > 0))
        {
        	Debug.log(DT, 3, "    size of owner list" + m_vOwnerList.size());
	        attr = new PortalObjectAttribute("bhOwnerList", 2, 
	                m_vOwnerList);
	        attrs.add(attr);
        }
        // m_sFDN is assigned only after the directory create succeeds. If createObject throws,
        // this instance keeps its old FDN, and the getters that test m_sFDN still treat it as
        // uninitialized.
        connection.createObject(fdn, "bhCommunity", attrs);          
        m_sFDN = fdn;
        // With a null creator, no link is made and no rights are granted.
        if (creator != null)
        {
            connection.linkObjects(creator, "bhCommunityList", m_sFDN, 
                "bhPortalDN", true);
            // Grant the user all attribute rights to this object
            // so he can complete the creation process
            connection.addTrustee(m_sFDN, creator, "[All Attributes Rights]", 
                6, false, false);
        }
        Debug.log(DT, 3, "createObject::End");
    }

    /**
     * Gets the Community's name.
     * @return A <code>String</code> containing the community name.
     */
    public String getName()
    {
        String name = null;
        if (m_settings != null)
        {
            name = m_settings.getSingleSetting(CM_NAME_SETTING);
        }
        return name;
    }

    /**
     * Gets the Community's description.
     * @return A <code>String</code> containing the description.
     */
    public String getDescription()
    {
        String description = null;
        if (m_settings != null)
        {
            description = m_settings.getSingleSetting(CM_DESCRIPTION_SETTING);
        }
        return description;
    }

    /**
     * Gets the Community's type.  
     * The type can be public, restricted, or private.
     * @return An <code>int</code> indicating the type.
     * @see #CM_TYPE_PUBLIC
     * @see #CM_TYPE_RESTRICTED
     * @see #CM_TYPE_PRIVATE
     */
    public int getType()
    {
        // CM_TYPE_PUBLIC is the result when there are no settings or no type value.
        int type = CM_TYPE_PUBLIC;
        if (m_settings != null)
        {
            type = m_settings.getSingleIntSetting(CM_TYPE_SETTING, 
                CM_TYPE_PUBLIC);
        }
        
        return type;
    }

    /**
     * Adds a new page to the Community.
     * @param pc A <code>PageConfig</code> instance to be used as a page.
     */
    public void addNewPage(PageConfig pc)
    {
        if (m_vNewPageList == null)
        {
            m_vNewPageList = new Vector();
        }
        // Pages queued here, like themes queued by addNewTheme, are written only by createObject.
        m_vNewPageList.add(pc);
    }

    /**
     * Adds a new theme to the Community.
     * @param tc A <code>ThemeConfig</code> instance to be used as a theme.
     */
    public void addNewTheme(ThemeConfig tc)
    {
        if (m_vNewThemeList == null)
        {
            m_vNewThemeList = new Vector();
        }
        m_vNewThemeList.add(tc);
    }
}
