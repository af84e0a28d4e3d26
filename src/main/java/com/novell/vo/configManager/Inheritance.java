package com.novell.vo.configManager;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.debug.Debug;
import com.novell.vo.gadgetManager.BrandingAreaGadget;
import com.novell.vo.gadgetManager.InheritableAreaGadget;
import com.novell.vo.gadgetManager.XmlUtil;
import com.novell.vo.serviceProviders.NPSMacroParser;
import com.novell.vo.sessionManager.PortalSession;
import com.novell.xml.util.XMLUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is meant for parsing, creating, writing, and deleting
 * configuration settings that are found at object (community, server, or
 * user/group) level for a snapshot of a particular portal context.
 */
public class Inheritance implements Cloneable, Serializable
{
	/** constant string used for debug messages */
    private static final String DT = "Inheritance";

	/** record type for Object Config */
    public static final int REC_TYPE_OC = 0;   
    
	/** record type for Object Scheme */
    public static final int REC_TYPE_OS = 1;
    
	/** record type for Branding Area */
    public static final int REC_TYPE_BA = 2;
    
	/** record type for Gadget Config */
    public static final int REC_TYPE_GC = 3;
    
	/** record type for Object Scheme Overrides */
    public static final int REC_TYPE_OSOV = 5;
    
	/** record type for All Gadgets Config */
    public static final int REC_TYPE_AGC = 6;   
    
	/** record type for Directory Config */
    public static final int REC_TYPE_DCF = 7;    
    
	/** record type for Commander Config */
    public static final int REC_TYPE_COMMANDER = 8;        
    
	/** record type for Tree History Config */
    public static final int REC_TYPE_TREE_HISTORY = 9;
    
	/** record type for Favorites Config */
    public static final int REC_TYPE_FAVORITES = 10;
    
	/** record type for primary View ID */
    public static final int REC_TYPE_PRIMARY_VIEW_ID = 11;

	/** Read Parent Schemes directory setting */
    public static final String READ_PARENT_SCHEMES = "Read Parent Schemes"; 
    
	/** Read Groups directory setting */
    public static final String READ_GROUPS = "Read Groups";     
    
	/** Read Portal Groups directory setting */
    public static final String READ_PORTAL_GROUPS = "Read Portal Groups";     
    
	/** Read Communities directory setting */
    public static final String READ_COMMUNITIES = "Read Communities";     
    
	/** Allow Users to Select Themes directory setting */
    public static final String ALLOW_USERS_TO_SELECT_THEMES = "Allow Users to Select Themes";
    
	/** Allow User Pages directory setting */
    public static final String ALLOW_USER_PAGES = "Allow User Pages";
    
	/** Allow Users to Create Communities directory setting */
    public static final String ALLOW_USERS_TO_CREATE_COMMUNITIES = "Allow Users to Create Communities";

	/** Read Parent Schemes default setting */
    public static final int DEFAULT_READ_PARENT_SCHEMES = 1;
    
	/** Read Groups default setting */
    public static final int DEFAULT_READ_GROUPS = 1;
    
	/** Read Portal Groups default setting */
    public static final int DEFAULT_READ_PORTAL_GROUPS = 1;
    
	/** Read Communities default setting */
    public static final int DEFAULT_READ_COMMUNITIES = 1;
    
	/** Allow Users to Select Themes default setting */
    public static final int DEFAULT_ALLOW_USERS_TO_SELECT_THEMES = 1;
    
	/** Allow User Pages default setting */
    public static final int DEFAULT_ALLOW_USER_PAGES = 1;
    
	/** Allow Users to Create Communities default setting */
    public static final int DEFAULT_ALLOW_USERS_TO_CREATE_COMMUNITIES = 1;

	/** XML page element constant used by getHierarchyXML */
    public static final String PAGE_ELEMENT = "Page";
    
	/** XML name attribute constant used by getHierarchyXML */
    public static final String NAME_ATTRIBUTE = "name";
    
	/** XML actual name attribute constant used by getHierarchyXML */
    public static final String ACTUAL_NAME_ATTRIBUTE = "actualname";
    
	/** XML id attribute constant used by getHierarchyXML */
    public static final String ID_ATTRIBUTE = "id";
    
	/** XML unique id attribute constant used by getHierarchyXML */
    public static final String UNIQUE_ID_ATTRIBUTE = "uid";
    
	/** XML priority attribute constant used by getHierarchyXML */
    public static final String PRIORITY_ATTRIBUTE = "priority";
    
	/** XML community attribute constant used by getHierarchyXML */
    public static final String COMMUNITY_ATTRIBUTE = "community";    
    
	/** XML useradded attribute constant used by getHierarchyXML */
    public static final String USER_ADDED_ATTRIBUTE = "useradded";   
    
	/** XML node for Commander Configs */
    public static final String COMMANDER_CONFIG = "CommanderConfig";   
    
	/** XML node for Commander */
    public static final String COMMANDER = "Commander";
    
	/** XML node for Commander Unique ID */
    public static final String COMMANDER_UNIQUE_ID = "CommanderUniqueID";

	/** Vector of Schemes */
    private Vector m_objectSchemes = null;

	/** Scheme object from m_vBrandingSchemes */
    private Scheme m_brandingScheme = null;
    
	/** Vector of Scheme objects */
    private Vector m_vBrandingSchemes = null;
    
	/** DN of context object */
    private String m_szObject = null;

	/** Directory configuration */
    private ConfigData m_directoryConfig = null;

	/** keeps track of when configuration was updated in people's session */
    private boolean m_bUpdated = false;

	/** Scheme overrides */
    private Vector m_schemeOverrides = null;

	/** Gadget Config overrides */
    private Vector m_gadgetConfigOverrides = new Vector();

	/** time when last changed */
    private long m_lastChanged = 0;

	/** time when last read */
    private long m_lastRead = 0;
    
	/** time when services last read */
    private long m_lServicesTimestamp = 0;
    
	/** number of records of this configuration */
    private int m_iRecordCount = 0;
    
	/** data size of this configuration */
    private int m_iDataSize = 0;

	/** Object Config that was read */
    private ObjectConfig m_ocCache = null;

	/** Flag that tells whether current configuration is valid */
    private boolean m_bIsValid = true;

	/** Hashtable of object guids that have been read already */
    private Hashtable m_htObjectGUIDs = null;
    
	/** Hierarchy Document Object */
    transient private Document m_domHierarchy = null;
    
	/** Hierarchy XML String */
    private String m_sHierarchyXML = null;

	/** Default Scheme */
    private Scheme m_defaultScheme = null;
    
	/** Vector of Services assignments */
    private Vector m_vServices = null; 
    
	/** HashMap that keeps track of all assignments */
    private volatile HashMap m_hmAllAssignments = null;
    
	/** Object used for synchronization of m_hmAllAssignments */
    private Object m_hmAllAssignmentsSync = new Object();
    
	/** Commander's configuration */
    private HashMap m_hmCommanderConfig = null;
    	    

	/**
	 * Method that returns object schemes for this context.
	 * 
	 * @return Vector of Scheme objects.
	 */
    public Vector getObjectSchemes()
    {
        return m_objectSchemes;
    }

	/**
	 * Method that sets the object schemes for this context.
	 * 
	 * @param pass
	 *            Vector of Scheme objects
	 */
    public void setObjectSchemes(
        Vector pass)
    {
        m_objectSchemes = pass;
    }

	/**
	 * Method that returns the gadget config overrides for this context.
	 * 
	 * @return Vector of ObjectConfigRecord objects.
	 */
    public Vector getGadgetConfigOverrides()
    {
        return m_gadgetConfigOverrides;
    }

	/**
	 * Method that sets the gadget config overrides for this context.
	 * 
	 * @param pass
	 *            Vector of ObjectConfigRecord objects.
	 */
    public void setGadgetConfigOverrides(
        Vector pass)
    {
        m_gadgetConfigOverrides = pass;
    }

	/**
	 * Method that appends object schemes to this context.
	 * 
	 * @param session
	 * @param schemes
	 *            Vector of Scheme objects.
	 */
    public void addObjectSchemes(
        PortalSession session,
        Vector schemes)
    {
        this.addObjectSchemes(session, schemes, null);
    }

	/**
	 * Method that appends object schemes to this context.
	 * 
	 * @param session
	 * @param schemes
	 *            Vector of Scheme objects.
	 * @param userFilter
	 */
    public void addObjectSchemes(
        PortalSession session,
        Vector schemes,
        String userFilter)
    {
        Scheme scheme = null;

        if (schemes != null)
        {
            for (Enumeration e = schemes.elements(); 
                e.hasMoreElements();)
            {
                scheme = (Scheme) e.nextElement();

                String userFilterString = scheme.getUserFilterString();
                // A scheme with no user filter is accepted only when no filter was requested. A
                // scheme that has a filter needs a requested filter equal to it, compared
                // case-insensitively. When a filter is requested, schemes without one are dropped,
                // because the equality test below fails for them.
                if ((userFilter == null
                        ||
                        userFilter.length() == 0)
                    &&
                    (userFilterString == null
                        ||
                        userFilterString.length() == 0))
                {
                    // neither a requested nor a scheme user filter, add it at the top level
                    
                    if (!bIsSchemePresent(m_objectSchemes, scheme))
                    {
                    	if (m_objectSchemes == null)
                    		m_objectSchemes = new Vector();

                    	m_objectSchemes.add(scheme);

                        // The page hierarchy is updated only if it has been set up. Otherwise
                        // putAllPagesIntoPageHierarchyDOM adds these schemes later.
                        if (m_domHierarchy != null)
                        {
                    	    addObjectSchemeToHierarchy(session,scheme);
                        }
                    }
                    continue;
                }

                if (userFilter == null
                    ||
                    userFilter.length() == 0)
                {
                    // the scheme has a user filter but none was requested
                    continue;
                }

                if (userFilter.equalsIgnoreCase(userFilterString))
                {
                    // all good, add it to the regular location
                    if (!bIsSchemePresent(m_objectSchemes, scheme))
                    {
                        if (m_objectSchemes == null)
                    		m_objectSchemes = new Vector();

                    	m_objectSchemes.add(scheme);

                        if (m_domHierarchy != null)
                        {
                    	    addObjectSchemeToHierarchy(session,scheme);
                        }
                    }
                }
            }
        }
    }

	/**
	 * Method that adds Scheme objects to the schemes overrides vector.
	 * 
	 * @param schemes
	 *            Vector of Scheme objects.
	 */
    public void addObjectSchemeOverrides(
        Vector schemes)
    {
        Scheme scheme = null;

        if (schemes != null)
        {
            if (m_schemeOverrides == null)
            {
                m_schemeOverrides = new Vector();
            }
            
            for (Enumeration e = schemes.elements(); 
                e.hasMoreElements();)
            {
                scheme = (Scheme) e.nextElement();
                m_schemeOverrides.add(scheme);
            }
        }
    }

	/**
	 * Method that returns the default branding scheme from the available
	 * branding schemes.
	 * 
	 * @return Scheme object from branding schemes.
	 */
    public Scheme getBrandingAreaScheme()
    {
        // The chosen branding scheme is cached. Any method that changes m_vBrandingSchemes clears
        // m_brandingScheme so the choice is recomputed.
        if (m_brandingScheme == null && m_vBrandingSchemes != null)
        {
            Scheme scheme = null;
            Scheme schemeToReturn = null;
            
            int priority = Integer.MAX_VALUE;
    
            for (int i = 0; i < m_vBrandingSchemes.size(); i++)
            {
                scheme = (Scheme) m_vBrandingSchemes.elementAt(i);
    
                // find the scheme with the lowest priority #
                ConfigData configData = scheme.getSettings();
                // A missing priority counts as 0, so unset schemes win over any positive priority.
                // On a tie the earlier scheme in the vector is kept, because the comparison is
                // strict.
                int sp = configData.getSingleIntSetting("Scheme Priority", 0);
    
                if (sp < priority)
                {
                    priority = sp;
                    schemeToReturn = scheme;
                }
            }
            
            m_brandingScheme = schemeToReturn;
        }
        
        return m_brandingScheme;
    }
    
    public Scheme getExactDefaultScheme()
    {
    	Scheme brandingAreaScheme = getBrandingAreaScheme();
    	
    	if (brandingAreaScheme != null)
    	{
            Scheme defaultScheme = null;
            String[] defaultPath = null;
            // The Default Scheme setting holds the path entries followed by the page name. For
            // example, ["Home","News","Sports"] means the name is "Sports" and the path is
            // ["Home","News"].
            String[] defaultSchemeArray =
                brandingAreaScheme.getSettings().getSetting("Default Scheme");
            
            if (defaultSchemeArray == null || defaultSchemeArray.length == 0)
            {
                return null;
            }
            
            String defaultName = null;
            if (defaultSchemeArray.length == 1)
            {
            	defaultName = defaultSchemeArray[0];
            }
            else
            {
            	defaultName = defaultSchemeArray[defaultSchemeArray.length - 1];
            	defaultPath = new String[defaultSchemeArray.length - 1];
            	
            	for (int i = 0; i < (defaultSchemeArray.length - 1); i++)
            	{
            		defaultPath[i] = defaultSchemeArray[i];
            	}
            }
            
            if (m_objectSchemes == null || m_objectSchemes.size() == 0)
            {
            	return null;
            }
            
            Scheme checkScheme = null;
            for (Enumeration schemesEnum = m_objectSchemes.elements(); schemesEnum.hasMoreElements(); )
            {
                checkScheme = (Scheme) schemesEnum.nextElement();
                ConfigData sds = checkScheme.getSettings();
                
                if (defaultName != null)
                {
                    String schemeLongNameSetting = sds.getSingleSetting("Name");
                    if (schemeLongNameSetting != null)
                    {
                        // The name is compared case-insensitively, but each path element is
                        // compared case-sensitively. A one-element setting matches only schemes
                        // with no Path setting at all.
                        if (defaultName.compareToIgnoreCase(schemeLongNameSetting) == 0)
                        {
                            String[] sdsPath = sds.getSetting("Path");
                            if (defaultPath == null && sdsPath == null)
                            {
                                defaultScheme = checkScheme;
                                break;
                            }
                            else if (defaultPath != null && sdsPath != null &&
                                defaultPath.length == sdsPath.length)
                            {
                                boolean pathsEqual = true;
                                
                                for (int i = 0; i < defaultPath.length; i++)
                                {
                                    if (!defaultPath[i].equals(sdsPath[i]))
                                    {
                                        pathsEqual = false;
                                        break;
                                    }
                                }
                                
                                if (pathsEqual)
                                {
                                    defaultScheme = checkScheme;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            
            return defaultScheme;
    	}
    	
    	return null;
    }
    	

	/**
	 * Method to get default scheme for context.
	 * 
	 * @return Scheme object that is the default scheme.
	 */
    public Scheme getDefaultScheme()
    {
        // Once set, the default scheme is cached and returned even if the object schemes change
        // later. emptyAll does not clear it.
        if (m_defaultScheme != null)
        {
            return m_defaultScheme;
        }
        
        Scheme exactDefaultScheme = getExactDefaultScheme();
        
        if (exactDefaultScheme != null)
        {
            m_defaultScheme = exactDefaultScheme;
            return m_defaultScheme;
        }

        if (m_objectSchemes == null || m_objectSchemes.size() == 0)
        {
            return null;
        }
        
        Scheme firstCheckedScheme = null;

        int topLevelPriority = Integer.MAX_VALUE;
        int firstCheckedPriority = Integer.MAX_VALUE;
        int priority = Integer.MAX_VALUE;
        for (Enumeration schemesEnum = m_objectSchemes.elements(); schemesEnum.hasMoreElements();) {
            Scheme checkScheme = (Scheme) schemesEnum.nextElement();
            
            // Schemes hidden from the page hierarchy are never candidates for default.
            if (checkScheme.showPageInHierarchy() == false)
                continue;

            ConfigData sds = checkScheme.getSettings();

            // find the scheme with the lowest priority #
            priority = sds.getSingleIntSetting("Scheme Priority", 0);
            // This tracks the overall lowest-priority visible scheme as a fallback for when no
            // top-level scheme exists.
            if (firstCheckedScheme == null || priority < firstCheckedPriority)
            {
                firstCheckedScheme = checkScheme;
                firstCheckedPriority = priority;
            }

            // check for top level scheme
            String[] topSchemeArray = sds.getSetting("Path");

            // Only schemes without a Path, that is top-level pages, can become the preferred
            // default.
            if (topSchemeArray != null && topSchemeArray.length != 0)
            {
                continue;
            }

            // Among top-level schemes the lowest priority wins, and on a tie the first one seen is
            // kept. The first top-level scheme is always taken because m_defaultScheme starts
            // null.
            if (m_defaultScheme != null && priority >= topLevelPriority)
            {
                continue;
            }

            m_defaultScheme = checkScheme;
            topLevelPriority = priority;
        }

        if (m_defaultScheme == null)
        {
            m_defaultScheme = firstCheckedScheme;
        }

        return m_defaultScheme;
    }

	/**
	 * Method to set a default scheme for the current context.
	 * 
	 * @param pass
	 *            Scheme that becomes the default scheme.
	 */
    public void setDefaultScheme(
        Scheme pass)
    {
        m_defaultScheme = pass;
    }


    public Vector getBrandingAreaSchemes()
    {
        return m_vBrandingSchemes;
    }
    
	/**
	 * Method to set a default scheme for the branding area.
	 * 
	 * @param scheme
	 *            Scheme object that is added to branding schemes.
	 */
    public void setDefaultBrandingAreaScheme(
        Scheme scheme)
    {
        // A null argument clears the cached branding choice so the next getBrandingAreaScheme
        // recomputes it. A non-null scheme is only honoured if an equal scheme is already in the
        // list.
        if (scheme == null)
        {
            m_brandingScheme = null;
            return;
        }
        
        if (m_vBrandingSchemes == null || m_vBrandingSchemes.size() == 0)
        {
            return;
        }
        
        Scheme checkScheme = null;
        for (Enumeration schemesEnum = m_vBrandingSchemes.elements(); schemesEnum.hasMoreElements();)
        {
            checkScheme = (Scheme) schemesEnum.nextElement();
            // The scheme found in the list is the one kept, not the argument. copy() relies on
            // this, so the new object ends up pointing at its own copied scheme.
            if (checkScheme.getObjectID().equalsIgnoreCase(scheme.getObjectID()) &&
                checkScheme.getSchemeID() == scheme.getSchemeID())
            {
                m_brandingScheme = checkScheme;
                break;
            }
        }
    }

	/**
	 * Method that sets the object's branding area schemes.
	 * 
	 * @param pass
	 *            Vector of Scheme objects.
	 */
    public void setBrandingAreaSchemes(
        Vector pass)
    {
        // The vector is recreated before adding, so the schemes are filtered through the same
        // user-filter rules as addBrandingAreaSchemes. Duplicates by unique ID are dropped.
        m_vBrandingSchemes = new Vector();
        this.addBrandingAreaSchemes(pass);
    }

	/**
	 * Method that appends branding area schemes to object.
	 * 
	 * @param schemes
	 *            Vector of Scheme objects.
	 */
    public void addBrandingAreaSchemes(
        Vector schemes)
    {
        this.addBrandingAreaSchemes(schemes, null);
    }

	/**
	 * Method that appends branding area schemes to this context.
	 * 
	 * @param schemes
	 *            Vector of Scheme objects.
	 * @param userFilter
	 */
    public void addBrandingAreaSchemes(
        Vector schemes,
        String userFilter)
    {
        Scheme scheme = null;

        if (schemes != null)
        {
            for (Enumeration e = schemes.elements(); 
                e.hasMoreElements();)
            {
                scheme = (Scheme) e.nextElement();

                String userFilterString = scheme.getUserFilterString();
                if ((userFilter == null
                        ||
                        userFilter.length() == 0)
                    &&
                    (userFilterString == null
                        ||
                        userFilterString.length() == 0))
                {
                    // neither a requested nor a scheme user filter
                    if (!bIsSchemePresent(m_vBrandingSchemes, scheme))
                    {
                        // Adding a branding scheme invalidates the cached choice, since the new
                        // one may have a lower priority.
                        m_brandingScheme = null;
                        if (m_vBrandingSchemes == null)
                        {
                    	    m_vBrandingSchemes = new Vector();
                        }
                    	m_vBrandingSchemes.add(scheme);
                    }
                    continue;
                }

                if (userFilter == null
                    ||
                    userFilter.length() == 0)
                {
                    // the scheme has a user filter but none was requested
                    continue;
                }

                if (userFilter.equalsIgnoreCase(userFilterString))
                {
                    // all good, add it to the regular location
                    if (!bIsSchemePresent(m_vBrandingSchemes, scheme))
                    {
                        m_brandingScheme = null;
                        if (m_vBrandingSchemes == null)
                        {
                    	    m_vBrandingSchemes = new Vector();
                        }
                        m_vBrandingSchemes.add(scheme);
                    }
                }
            }
        }
    }

	/**
	 * Method that appends a branding area scheme to this context.
	 * 
	 * @param scheme
	 *            Scheme object
	 */
    public void addBrandingAreaScheme(
        Scheme scheme)
    {
        this.addBrandingAreaScheme(scheme, null);
    }

	/**
	 * Method that appends branding area scheme to this context.
	 * 
	 * @param scheme
	 *            Scheme object
	 * @param userFilter
	 */
    public void addBrandingAreaScheme(
        Scheme scheme,
        String userFilter)
    {
        if (scheme == null)
        {
            // do nothing
            return;
        }
        
        String userFilterString = scheme.getUserFilterString();
        // Same filter rules as addBrandingAreaSchemes, but no duplicate check is done here, so the
        // same scheme can be added twice.
        if ((userFilter == null
                ||
                userFilter.length() == 0)
            &&
            (userFilterString == null
                ||
                userFilterString.length() == 0))
        {
            // neither a requested nor a scheme user filter
            m_brandingScheme = null;
            if (m_vBrandingSchemes == null)
            {
        	    m_vBrandingSchemes = new Vector();
            }
        	m_vBrandingSchemes.add(scheme);
            return;
        }

        if (userFilter == null
            ||
            userFilter.length() == 0)
        {
            // the scheme has a user filter but none was requested
            return;
        }

        if (userFilter.equalsIgnoreCase(userFilterString))
        {
            // all good, add it to the regular location
            m_brandingScheme = null;
            if (m_vBrandingSchemes == null)
            {
        	    m_vBrandingSchemes = new Vector();
            }
        	m_vBrandingSchemes.add(scheme);
        }
    }
        

	/**
	 * Method that returns the scheme overrides.
	 * 
	 * @return Vector of Scheme objects.
	 */
    public Vector getSchemeOverrides()
    {
        return m_schemeOverrides;
    }

	/**
	 * Method that sets the scheme overrides.
	 * 
	 * @param pass
	 *            Vector of Schemes.
	 */
    public void setSchemeOverrides(
        Vector pass)
    {
        m_schemeOverrides = pass;
    }

	/**
	 * Method that returns the directory configuration.
	 * 
	 * @return ConfigData object containing directory configuration.
	 */
    public ConfigData getDirectoryConfig()
    {
        return m_directoryConfig;
    }

	/**
	 * Method that sets the directory configuration for this context.
	 * 
	 * @param pass
	 *            ConfigData object containing directory configuration.
	 */
    public void setDirectoryConfig(
        ConfigData pass)
    {
        m_directoryConfig = pass;
    }

	/**
	 * Method that add to the current directory configuration.
	 * 
	 * @param pass
	 *            ConfigData object that is added to the current config data.
	 */
    public void addDirectoryConfig(
        ConfigData pass)
    {
        // checks to see if current directory configuration has been set
        // already, if not, sets it. Otherwise, it overwrites settings.
        if (m_directoryConfig == null)
        {
            m_directoryConfig = pass;
        } else {
            // Incoming settings are merged into the existing directory config object. The first
            // one set becomes the base, and it is the caller's object rather than a copy.
            m_directoryConfig.mergeConfig(pass, false, false);
        }
    }

	/**
	 * Method that returns the context object's DN.
	 * 
	 * @return String object that is the object's DN.
	 */
    public String getBaseDirectoryObject()
    {
        return m_szObject;
    }

	/**
	 * Method that sets the context object's DN.
	 * 
	 * @param pass
	 *            String object that is the object's DN.
	 */
    public void setBaseDirectoryObject(
        String pass)
    {
        m_szObject = pass;
    }

	/**
	 * Method that returns true if object has been updated.
	 * 
	 * @return Boolean value whether or not object has been updated.
	 */
    public boolean getUpdated()
    {
        return m_bUpdated;
    }
    
	/**
	 * Method that sets whether or not the object has been updated for this
	 * context.
	 * 
	 * @param pass
	 *            Boolean value if object has been updated.
	 */
    public void setUpdated(
        boolean pass)
    {
        m_bUpdated = pass;
    }

	/**
	 * Method that returns the object guids for this context.
	 * 
	 * @return
	 */
    public Hashtable getObjectGUIDs()
    {
        return m_htObjectGUIDs;
    }

	/**
	 * Method that sets the object guids for this context.
	 * 
	 * @param pass
	 */
    public void setObjectGUIDs(
        Hashtable pass)
    {
        m_htObjectGUIDs = pass;
    }

	/**
	 * Method that adds object guids for this context.
	 * 
	 * @param pass
	 */
    public void addObjectGUIDs(
        Hashtable pass)
    {
        String guid = null;
        if (pass != null)
        {
            // Only the values of the passed table are used, and each is stored as both key and
            // value, so the result acts as a set of GUIDs.
            for (Enumeration e = pass.elements(); e.hasMoreElements();) {
                guid = (String) e.nextElement();
                if (m_htObjectGUIDs == null)
                {
                    m_htObjectGUIDs = new Hashtable();
                }
                m_htObjectGUIDs.put(guid, guid);
            }
        }
    }

	/**
	 * Method that parses a bhConfig attribute and sets the object's various
	 * configurations.
	 * 
	 * @param connection
	 *            PortalConnection that is connected with the directory.
	 * @param contextName
	 *            The context that will be used to scope the configuration.
	 * @param readUserRWConfig 
	 */
    public void readObjectConfig(
        PortalConnection connection,
        String contextName,
        boolean readUserRWConfig)
    {
        ObjectConfig oc = null;
        
        String configNameToUse = "bhConfig";
        
        // User read/write configuration lives in a separate attribute from the object's own
        // configuration; callers pass true to read the object's own (bhConfig) records.
        if (!readUserRWConfig)
        {
        	configNameToUse = "bhConfigRW";
        }
        
        oc = new ObjectConfig(contextName, m_szObject, configNameToUse);
        // A failed directory read still caches the ObjectConfig and records its counts. The object
        // is only marked invalid, so readAll proceeds with whatever records it holds.
        try
        {
            oc.read(connection);
        } catch (PortalDirectoryException e)
        {
            m_bIsValid = false;
            if (Debug.isLoggable(1))
            {
                Debug.log("Inheritance::oc.read", 1, e);
            }
        }
        m_ocCache = oc;
        m_iRecordCount = oc.getRecordCount();
        m_iDataSize = oc.getTotalSize();
    }

	/**
	 * Method that parses a bhConfig attribute and sets the object's various
	 * configurations.
	 * 
	 * @param connection
	 *            PortalConnection that is connected with the directory.
	 * @param contextName
	 *            The context that will be used to scope the configuration.
	 * @param brandingGadgets
	 * @param recursive
	 * @param readUserRWConfig 
	 */
    public void readAll(
        PortalConnection connection,
        String contextName,
        boolean brandingGadgets,
        boolean recursive,
        boolean readUserRWConfig)
    {
        ObjectConfig oc = null;

        if (m_ocCache != null)
        {
            oc = m_ocCache;
        } else {
            readObjectConfig(connection, contextName, readUserRWConfig);
            oc = m_ocCache;
        }
        // The cached ObjectConfig is used at most once. It is cleared here so that a later readAll
        // without a preceding readObjectConfig reads the directory again instead of reusing stale
        // records.
        m_ocCache = null;

        String guid = null;
        
        try
        {
        	guid = connection.getObjectGUID(m_szObject);
        } catch (PortalDirectoryException pde) 
        {
        	m_bIsValid = false;
        	// Without a GUID the scheme and branding records cannot be sorted into own schemes
        	// versus overrides, so the branding/gadget part of readAll is switched off. Directory
        	// config is still read.
        	brandingGadgets = false;

            if (Debug.isLoggable(1))
            {
                Debug.log("Inheritance::getObjectGUID", 1, pde);
            }
        }

        this.readAll(contextName, guid, oc, brandingGadgets, recursive, readUserRWConfig);
    }

	/**
	 * Method that parses a bhConfig attribute and sets the object's various
	 * configurations.
	 * 
	 * @param contextName
	 * @param guid
	 * @param oc
	 * @param brandingGadgets
	 * @param recursive
	 * @param readUserRWConfig 
	 */
    public void readAll(
        String contextName,
        String guid,
        ObjectConfig oc,
        boolean brandingGadgets,
        boolean recursive,
        boolean readUserRWConfig)
    {
        Scheme scheme = null;
        ObjectConfigRecord ocr = null;

        // make sure things are initialized properly.
        emptyAll();
        
        setUpdated(true);
        
        Vector vRecords;
        
        // A null GUID marks the whole configuration invalid even when called directly with an
        // ObjectConfig, not just via the connection-based overload.
        if (guid == null)
        {
        	m_bIsValid = false;
        	brandingGadgets = false;
        }

        if (brandingGadgets)
        {
            // read Scheme information
            vRecords = oc.getRecords(Inheritance.REC_TYPE_OS);
            if (vRecords != null && !vRecords.isEmpty())
            {
                for (Enumeration e = vRecords.elements(); e.hasMoreElements();)
                {
                    scheme = new Scheme();
                    ocr = (ObjectConfigRecord) e.nextElement();
                    scheme.setData(ocr);
                    scheme.setFDN(m_szObject);
                    scheme.setPortalID(ocr.getPCO());
                    scheme.setObjectID(ocr.getObjectGUID());
                    scheme.setSchemeID(ocr.getSchemeID());
    
                    scheme.setSchemeType(ocr.getType());
                    
                    // With no context every scheme record is taken as this object's own scheme.
                    // With a context, only records whose object GUID matches this object's GUID
                    // are own schemes; the rest become scheme overrides.
                    if (contextName == null)
                    {
	                    // regular scheme case
	                    if (m_objectSchemes == null)
	                    {
	                        m_objectSchemes = new Vector();
	                    }
	                    m_objectSchemes.addElement(scheme);
	                    continue;
                    }

                    if (guid != null && guid.equalsIgnoreCase(ocr.getObjectGUID()))
                    {
                        // regular scheme case
                        if (m_objectSchemes == null)
                        {
                            m_objectSchemes = new Vector();
                        }
                        m_objectSchemes.addElement(scheme);
                    }
                    else
                    {
                        // override case
                        if (m_schemeOverrides == null)
                        {
                            m_schemeOverrides = new Vector();
                        }
                        m_schemeOverrides.addElement(scheme);
                    }
                }
            }
            
            // read Branding Area information
            vRecords = oc.getRecords(Inheritance.REC_TYPE_BA);
            if (vRecords != null && !vRecords.isEmpty())
            {
                // Without a context, branding-area records are folded into the ordinary object
                // schemes rather than kept as branding schemes. Code that later reads
                // m_vBrandingSchemes sees nothing for such an object.
                if (contextName == null)
                {
                    // there is no context, so just appending all of the configuration

                    if (m_objectSchemes == null)
                    {
                        m_objectSchemes = new Vector();
                    }
                    Enumeration enu = vRecords.elements();

                    while (enu.hasMoreElements())
                    {
                        ocr = (ObjectConfigRecord) enu.nextElement();

                        scheme = new Scheme();

                        scheme.setData(ocr);
                        scheme.setFDN(m_szObject);
                        scheme.setPortalID(ocr.getPCO());
                        scheme.setObjectID(ocr.getObjectGUID());
                        scheme.setSchemeID(ocr.getSchemeID());
    
                        scheme.setSchemeType(ocr.getType());
                        m_objectSchemes.addElement(scheme);
                    }
                }
                else
                {
                    // there is a context, so it is definite that we are doing proper
                    // inheritance
                    if (m_vBrandingSchemes == null)
                    {
                        m_vBrandingSchemes = new Vector();
                    }
                    
                    Enumeration enu = vRecords.elements();

                    while (enu.hasMoreElements())
                    {
                        ocr = (ObjectConfigRecord) enu.nextElement();

                        scheme = new Scheme();

                        scheme.setData(ocr);
                        scheme.setFDN(m_szObject);
                        scheme.setPortalID(ocr.getPCO());
                        scheme.setObjectID(ocr.getObjectGUID());
                        scheme.setSchemeID(ocr.getSchemeID());
    
                        scheme.setSchemeType(ocr.getType());
                        m_vBrandingSchemes.addElement(scheme);
                    }
                }
            }
            
            // read Scheme Overrides information
            vRecords = oc.getRecords(Inheritance.REC_TYPE_OSOV);
            if (vRecords != null && !vRecords.isEmpty())
            {
                if (m_schemeOverrides == null)
                {
                    m_schemeOverrides = new Vector();
                }
                Enumeration enu = vRecords.elements();

                while (enu.hasMoreElements())
                {
                    ocr = (ObjectConfigRecord) enu.nextElement();

                    scheme = new Scheme();

                    scheme.setData(ocr);
                    scheme.setFDN(m_szObject);
                    scheme.setPortalID(ocr.getPCO());
                    scheme.setObjectID(ocr.getObjectGUID());
                    scheme.setSchemeID(ocr.getSchemeID());
    
                    scheme.setSchemeType(ocr.getType());
                    m_schemeOverrides.addElement(scheme);
                }
            }

            // read Gadget Config information
            vRecords = oc.getRecords(Inheritance.REC_TYPE_GC);
            if (vRecords != null && !vRecords.isEmpty())
            {
                Enumeration enu = vRecords.elements();

                while (enu.hasMoreElements())
                {
                    ocr = (ObjectConfigRecord) enu.nextElement();
                    ConfigData gcd = new ConfigSettings(ocr);
                    gcd.readSettings();
                    boolean bFoundHome = false;
                    // first loop through the branding schemes
                    if (readUserRWConfig && m_vBrandingSchemes != null)
                    {
                        for (Enumeration enumSchemes = m_vBrandingSchemes.elements(); enumSchemes.hasMoreElements();)
                        {
                            Scheme checkScheme = (Scheme) enumSchemes.nextElement();
                            // A record belongs to a tile only when both the scheme ID and the
                            // gadget assignment ID match. The object GUID is not compared in this
                            // loop.
                            if (ocr.getSchemeID() == checkScheme.getSchemeID())
                            {
                                for (Enumeration enumAssignments = checkScheme.getGadgetAssignments().elements(); enumAssignments.hasMoreElements();)
                                {
                                    GadgetAssignment homeTile = (GadgetAssignment) enumAssignments.nextElement();
                                    if (ocr.getGadgetID() == homeTile.getGadgetAssignmentID())
                                    {
                                        // this tile owns the gadget config
                                        homeTile.setGadgetConfig(gcd);
                                        bFoundHome = true;
                                        break;
                                    }
                                }
                                
                                if (bFoundHome == true)
                                {
                                    // found the scheme we were looking for, break out of this enumeration
                                    break;
                                }
                            }
                        }
                    }
                    
                    // loop through the regular schemes
                    if (!bFoundHome && readUserRWConfig && m_objectSchemes != null)
                    {
                        for (Enumeration enumSchemes = m_objectSchemes.elements(); enumSchemes.hasMoreElements();)
                        {
                            Scheme checkScheme = (Scheme) enumSchemes.nextElement();
                            if (ocr.getSchemeID() == checkScheme.getSchemeID())
                            {
                                for (Enumeration enumAssignments = checkScheme.getGadgetAssignments().elements(); enumAssignments.hasMoreElements();)
                                {
                                    GadgetAssignment homeTile = (GadgetAssignment) enumAssignments.nextElement();
                                    if (ocr.getGadgetID() == homeTile.getGadgetAssignmentID())
                                    {
                                        // this tile owns the gadget config
                                        homeTile.setGadgetConfig(gcd);
                                        bFoundHome = true;
                                        break;
                                    }
                                }
                                
                                if (bFoundHome == true)
                                {
                                    // found the scheme we were looking for, break out of this enumeration
                                    break;
                                }
                            }
                        }
                    }
                    
                    // loop through the overrides if we haven't found it yet
                    if (!bFoundHome && readUserRWConfig && m_schemeOverrides != null)
                    {
                        for (Enumeration enumSchemes = m_schemeOverrides.elements(); enumSchemes.hasMoreElements();)
                        {
                            Scheme checkScheme = (Scheme) enumSchemes.nextElement();
                            if (ocr.getSchemeID() == checkScheme.getSchemeID())
                            {
                                for (Enumeration enumAssignments = checkScheme.getGadgetAssignments().elements(); enumAssignments.hasMoreElements();)
                                {
                                    GadgetAssignment homeTile = (GadgetAssignment) enumAssignments.nextElement();
                                    if (ocr.getGadgetID() == homeTile.getGadgetAssignmentID())
                                    {
                                        // this tile owns the gadget config
                                        homeTile.setGadgetConfig(gcd);
                                        bFoundHome = true;
                                        break;
                                    }
                                }
                                
                                if (bFoundHome == true)
                                {
                                    // found the scheme we were looking for, break out of this enumeration
                                    break;
                                }
                            }
                        }
                    }
                    
                    // Unmatched records are kept as raw ObjectConfigRecords, not parsed
                    // ConfigData. overrideGadgetConfig later re-parses them.
                    if (bFoundHome == false)
                    {
                        // we did not find the gadget assignment to set this gcd
                        // mark it as an override for now
                        m_gadgetConfigOverrides.add(ocr);
                    }
                }
            }
            // read Commander Config information
            readCommanderConfig(oc);
        }
        
        // read Directory Config information
        vRecords = oc.getRecords(Inheritance.REC_TYPE_DCF);
        
        if (vRecords != null && !vRecords.isEmpty())
        {
            // Only the first directory-config record is used; any further records of that type are
            // ignored.
            ocr = (ObjectConfigRecord) vRecords.firstElement();
            m_directoryConfig = new ConfigSettings(ocr, null);
			m_directoryConfig.readSettings();
        }
        
        // setLastReadTime also moves the last-changed time to the same value.
        setLastReadTime(System.currentTimeMillis());

    }

	/**
	 * Method that adds portal level schemes to this one.
	 * 
	 * @param session
	 * @param connection
	 *            PortalConnection that is connected to the directory.
	 * @throws PortalDirectoryException
	 *             If problems occur during portal read.
	 */
    public void addPortalSchemes(
        PortalSession session,
        PortalConnection connection)
        throws PortalDirectoryException
    {
        this.addPortalSchemes(session, connection, null);
    }

	/**
	 * Method that adds portal level schemes to this one.
	 * 
	 * @param session
	 * @param connection
	 *            PortalConnection that is connected to the directory.
	 * @throws PortalDirectoryException
	 *             If problems occur during portal read.
	 */
    public void addPortalSchemes(
        PortalSession session,
        PortalConnection connection,
        String userFilter)
        throws PortalDirectoryException
    {
        Vector portalSettings = null;
        Inheritance is = null;

        // The GUID table is created before the lookup so ConfigManager can record visited objects
        // into this same table. If it were left null, the objects already read could not be
        // tracked.
        if (m_htObjectGUIDs == null)
        {
        	m_htObjectGUIDs = new Hashtable();
        }

        portalSettings = ConfigManager.getObjectPortalSchemes(connection, m_szObject, userFilter, m_htObjectGUIDs);

        for (int i = 0; i < portalSettings.size(); i++) {
            is = (Inheritance) portalSettings.elementAt(i);
            this.addObjectSchemes(session, is.getObjectSchemes(), userFilter);
            this.addBrandingAreaSchemes(is.getBrandingAreaSchemes(), userFilter);
            this.addObjectSchemeOverrides(is.getSchemeOverrides());
            this.addServices(is.getServices());
            this.addCommanderConfig(is);
            // A context counts as valid again as soon as at least one portal-level Inheritance was
            // merged in, even if its own read failed earlier.
            m_bIsValid = true;
        }
    }

	/**
	 * Method that adds community level schemes as well as all objects above
	 * them to this one.
	 * 
	 * @param session 
	 * @param communityNames
	 *            Vector of community names.
	 * @throws PortalDirectoryException
	 *             If problems occur during community read.
	 */
    public void addCommunitySchemes(
        PortalSession session,
        Vector communityNames)
        throws PortalDirectoryException
    {
        Inheritance is = null;
        CommunityConfig cc = null;
        Vector CommunityObjects = null;
        String cn = null;
        if (communityNames == null)
        {
            return;
        }
        
        if (m_htObjectGUIDs == null)
        {
        	m_htObjectGUIDs = new Hashtable();
        }
        
        for (int i = 0; i < communityNames.size(); i++) {
            cn = (String) communityNames.elementAt(i);
            cc = ConfigManager.lookupCommunity(cn);
            if (cc != null)
            {
                // Every Inheritance of each community is merged in order. Community names that
                // ConfigManager does not know are skipped silently.
                CommunityObjects = cc.getInheritances();
                for (int j = 0; j < CommunityObjects.size(); j++) {
                    is = (Inheritance) CommunityObjects.elementAt(j);
                    this.addObjectGUIDs(is.getObjectGUIDs());
                    this.addObjectSchemes(session, is.getObjectSchemes());
                    this.addBrandingAreaSchemes(is.getBrandingAreaSchemes());
                    this.addObjectSchemeOverrides(is.getSchemeOverrides());
                    this.addServices(is.getServices());
                    this.addCommanderConfig(is);
                    m_bIsValid = true;
                }
            }
        }
    }

	/**
	 * Method that overrides one vector of object schemes on top of another vector of object schemes.
	 * 
	 * @param overrideObjectSchemes
	 * @param userAddingScheme
	 */
    public void overrideObjectSchemes(Vector overrideObjectSchemes, boolean userAddingScheme)
    {	
        // Overrides apply only to schemes already present. Nothing is added when there are no base
        // schemes, and an override scheme with no matching base scheme is dropped.
        if (m_objectSchemes == null || overrideObjectSchemes == null || overrideObjectSchemes.size() == 0)
        {
        	return;
        }
        
        // Assignments and services are collected once, before any override is merged. Tiles
        // appended during this loop are therefore not visible as parents or gadget matches for
        // later overrides.
        Vector vTiles = getGadgetAssignmentsAndServices();

        HashMap hm = AdminAPI.getAssignmentsHashMap(vTiles);
        
        for (Enumeration e1 = overrideObjectSchemes.elements(); e1.hasMoreElements();)
        {
            Scheme overrideScheme = (Scheme) e1.nextElement();
            Scheme baseScheme = null;
            for (Enumeration e2 = m_objectSchemes.elements(); e2.hasMoreElements();)
            {
                baseScheme = (Scheme) e2.nextElement();
                // Base and override are matched by scheme ID plus exact, case-sensitive object ID.
                if (overrideScheme.getSchemeID() == baseScheme.getSchemeID() &&
                    overrideScheme.getObjectID().equals(baseScheme.getObjectID()))
                {
                	// scheme match, override the configuration
                	ConfigData baseSchemeSettings = baseScheme.getSettings();
                	ConfigData overrideSchemeSettings = overrideScheme.getSettings();
                	
                	if (userAddingScheme)
                	{
                		// When a user is adding a scheme, the override settings are first marked
                		// overwriteable. That way later layers can still replace them after the
                		// merge.
                		overrideSchemeSettings.markAllSettingsOverwriteable();
                	}
                	
                	baseSchemeSettings.mergeConfig(overrideSchemeSettings, false, false);
                	
                	baseScheme.setSettings(baseSchemeSettings);

                	if (overrideScheme.getGadgetAssignments() != null)
                	{
                		for (Enumeration e3 = overrideScheme.getGadgetAssignments().elements(); e3.hasMoreElements();)
                    	{
                			boolean bGadgetAssignmentFound = false;
                    		GadgetAssignment overrideGA = (GadgetAssignment) e3.nextElement();
                    		
                    		Vector vGA = baseScheme.getGadgetAssignments();
                    		if (vGA != null)
                    		{
                        		GadgetAssignment baseGA = null;
                        		for (Enumeration e4 = vGA.elements(); e4.hasMoreElements();)
                        		{
                        			baseGA = (GadgetAssignment) e4.nextElement();
                        			// check to see if they are the same gadget
                        			if (baseGA.getGadgetAssignmentID() == overrideGA.getGadgetAssignmentID())
                        			{
                        				bGadgetAssignmentFound = true;
                        				// they are the same tile
                        				// first check to see if the override setting is able to be overriden
                        				if (baseGA.isAssignmentOverwriteable())
                        				{
                        					// override is allowed, so override location, column, priority, and minimized
                                        	if (overrideGA.getLocation() != null)
                                        	{
                                        		baseGA.setLocation(overrideGA.getLocation());
                                        	}
                                        	if (overrideGA.getColumn() != null)
                                        	{
                                        		baseGA.setColumn(overrideGA.getColumn());
                                        	}
                                        	if (overrideGA.getPriority() != null)
                                        	{
                                        		baseGA.setPriority(overrideGA.getPriority());
                                        	}
                                        	
                                        	baseGA.setMinimized(overrideGA.getMinimized());
                        				}
                        				break;
                        			}
                        		}
                    		}
                    		
                			ConfigData baseGAConfigData = null;
	            			if (userAddingScheme)
	            			{
	            				// The "Users Can Add Gadgets" setting is read from the base scheme
	            				// after the merge above, so an override can itself switch the
	            				// permission on.
	            				baseGAConfigData = baseScheme.getSettings();
	            			}

                    		// New tiles are appended unconditionally for non-user overrides. For
                    		// user overrides they are appended only when the scheme allows users
                    		// to add gadgets; the default is "false" when the setting is absent.
                    		if (bGadgetAssignmentFound == false && (!userAddingScheme || 
                    			(userAddingScheme && baseGAConfigData.getSingleSetting("Users Can Add Gadgets", "false").equalsIgnoreCase("true"))))
                    		{
                            	// tile not found, need to append
                    			if (userAddingScheme)
                    			{
                                    // A tile with a parent assignment ID comes from a user-add
                                    // preview. It is added only if the parent exists among current
                                    // assignments or services, and it inherits copies of the
                                    // parent's gadget and custom assignment config.
                                    if (overrideGA.getParentAssignmentID() != null)
                                    {
                                    	// user is adding a gadget from a user add preview
                                    	GadgetAssignment parentGA = (GadgetAssignment) hm.get(overrideGA.getParentAssignmentID());

                                    	if (parentGA != null)
                                    	{
                                            overrideGA.setGadgetAddedByUser(true);
                                        	ConfigData serviceGadgetConfig = parentGA.getGadgetConfig();
                                        	if (serviceGadgetConfig != null)
                                        	{
                                        		// do not just set this to a new object because customizations won't be copied correctly
                                        		overrideGA.setGadgetConfig(serviceGadgetConfig.copy());
                                        	}
                                        	
                                        	ConfigData serviceCustomAssignmentConfig = parentGA.getCustomAssignmentConfig();
                                        	if (serviceCustomAssignmentConfig != null)
                                        	{
                                        		overrideGA.setCustomAssignmentConfig(serviceCustomAssignmentConfig.copy());
                                        	}
                                        	
                                        	if (vGA == null)
                                        	{
                                        		vGA = new Vector();
                                        	}
                                        	
                                        	vGA.addElement(overrideGA);
                                        	baseScheme.setGadgetAssignments(vGA);
                                    	}
                                    }
                                    else
                                    {
                                    	// only add the gadget if one of the available assignments uses the same gadget
                                        boolean matchFound = false;
                                        for (Enumeration localGadgetEnum = vTiles.elements(); localGadgetEnum.hasMoreElements();)
                                        {
                                            GadgetAssignment checkGadgetAssignment = (GadgetAssignment) localGadgetEnum.nextElement();
                                    		
                                            if (checkGadgetAssignment.getGadgetDN() == null)
                                            {
                                                continue;
                                            }
                                            
                                            if (checkGadgetAssignment.getGadgetDN().equalsIgnoreCase(overrideGA.getGadgetDN()))
                                            {
                                                matchFound = true;
                                                break;
                                            }
                                    	}
                                        
                                        if (matchFound == true)
                                        {
                                            overrideGA.setGadgetAddedByUser(true);
                                        	if (vGA == null)
                                        	{
                                        		vGA = new Vector();
                                        	}
                                        	
                                        	vGA.addElement(overrideGA);
                                        	baseScheme.setGadgetAssignments(vGA);
                                        }
                                    }
                    			}
                    			else
                    			{
                            	    if (vGA == null)
                            	    {
                            		    vGA = new Vector();
                            	    }
                            	
                            	    vGA.addElement(overrideGA);
                            	    baseScheme.setGadgetAssignments(vGA);
                    			}
                    		}
                    	}
                	}
                }
            }
        }	
    }

	/**
	 * 
	 * @param overrideGadgetConfig
	 * @param userAddingScheme
	 * @param session 
	 */
    public void overrideGadgetConfig(Vector overrideGadgetConfig, 
    	boolean userAddingScheme,
    	PortalSession session)
    {
        if (m_objectSchemes == null)
        {
        	return;
        }
        
        ConfigData gcd = null;
        ObjectConfigRecord ocr = null;
        
        // Each record is parsed into its own ConfigData, so marking or macro parsing one record
        // does not affect others.
        for (Enumeration e1 = overrideGadgetConfig.elements(); e1.hasMoreElements();)
        {	
            ocr = (ObjectConfigRecord) e1.nextElement();
            
            gcd = new ConfigSettings(ocr);
            
            // read the settings
            gcd.readSettings();
            
            if (userAddingScheme)
            {
            	// need to mark all of the settings as overwrteable
            	gcd.markAllSettingsOverwriteable();
            }
            
            // The assignment list is rebuilt for every record. Its contents depend on the current
            // schemes, branding scheme and services.
            Vector vAllGadgetsAndServices = getAllGadgetAssignments();
    		if (vAllGadgetsAndServices == null || vAllGadgetsAndServices.size() == 0)
    	    {
                continue;
            }
    		
    		for (Enumeration e2 = vAllGadgetsAndServices.elements(); e2.hasMoreElements();)
    		{
    			GadgetAssignment checkGadgetAssignment = (GadgetAssignment) e2.nextElement();
	            Scheme scheme = checkGadgetAssignment.getScheme();

		        // A record targets an assignment only when scheme ID, object GUID and gadget
		        // assignment ID all match. Only the first matching assignment is updated.
		        if (ocr.getSchemeID() == scheme.getSchemeID())
            	{
		            if (!ocr.getObjectGUID().equals(scheme.getObjectID()))
		            {
		            	continue;
		            }
		            
            	    if (ocr.getGadgetID() == checkGadgetAssignment.getGadgetAssignmentID())
            	    {
            		    // we found a new one to replace
                        if (userAddingScheme)
                        {
                    		// do the substitution of tokens
                        	Collection c = gcd.getSettingsCollection();
                        	if (c != null)
                        	{
                            	for (Iterator i = c.iterator(); i.hasNext();)
                            	{
                            		Setting setting = (Setting) i.next();
                            		setting.parsePortalMacros(session);
                            	}
                        	}
                        }
        		        ConfigData oldGadgetConfig = checkGadgetAssignment.getGadgetConfig();
        		        // The override is merged into the assignment's existing config object in
        		        // place, rather than replacing it. This keeps settings the override does
        		        // not mention. The existing config is expected to be non-null here.
        		        oldGadgetConfig.mergeConfig(gcd, false, false);
        		        checkGadgetAssignment.setGadgetConfig(oldGadgetConfig);
                		break;
        		    }
            	}
            }
	    }
    }


	/**
	 * Method that returns GadgetAssignment objects of the object schemes
	 * of this context.
	 * 
	 * @return Vector of GadgetAssignment objects.
	 */
    public Vector getGadgetAssignments()
    {
        Vector vTiles = new Vector();
        
        Scheme scheme = null;
        
        if (m_objectSchemes == null)
        {
        	// Returns null rather than an empty vector when there are no object schemes. Callers
        	// such as getAllGadgetAssignments check for this.
        	return null;
        }
        
        for (Enumeration e = m_objectSchemes.elements(); e.hasMoreElements();)
        {
        	scheme = (Scheme) e.nextElement();
            // Every object scheme is expected to return a non-null assignment vector, since addAll
            // is called without a null check.
            vTiles.addAll(scheme.getGadgetAssignments());
        }
        
        return vTiles;
    }
        
    public Vector getBrandingGadgetAssignments()
    {
        Scheme brandingAreaScheme = getBrandingAreaScheme();
        if (brandingAreaScheme == null)
        {
            return null;
        }
        
        return brandingAreaScheme.getGadgetAssignments();
    }
    
    /**
     * The order is object-scheme tiles, then branding-scheme tiles, then services. Callers that
     * take the first match depend on this order.
     */
    public Vector getAllGadgetAssignments()
    {
        Vector vTiles = new Vector();
        
        Vector vAssignments = getGadgetAssignments();
        
        if (vAssignments != null && vAssignments.size() != 0)
        {
            vTiles.addAll(vAssignments);
        }
        
        vAssignments = getBrandingGadgetAssignments();
        
        if (vAssignments != null && vAssignments.size() != 0)
        {
            vTiles.addAll(vAssignments);
        }
        
        if (m_vServices != null && m_vServices.size() != 0)
        {
            vTiles.addAll(m_vServices);
        }
        
        return vTiles;
    }
    
    public HashMap getAllGadgetAssignmentsHashMap(PortalSession session)
    {
        if (m_hmAllAssignments != null)
        {
            return m_hmAllAssignments;
        }
        
        // The map is checked once without the lock and again inside it. This way only the first
        // caller pays for the build, and callers that were waiting on the lock return the map the
        // winner built. The map is published only after it is filled, so an unlocked reader
        // never sees a partial map.
        synchronized (m_hmAllAssignmentsSync)
        {
            if (m_hmAllAssignments != null)
            {
                return m_hmAllAssignments;
            }
            
            Vector vAssignments = getAllGadgetAssignments();
            
            Vector vObjectSchemes = getObjectSchemes();
            GadgetAssignment ga = null;
            if (vObjectSchemes != null)
            {
                Scheme defaultScheme = getDefaultScheme();
                
                for (Enumeration schemesEnum = vObjectSchemes.elements(); schemesEnum.hasMoreElements();)
                {
                    Scheme scheme = (Scheme) schemesEnum.nextElement();
                    // Each object scheme gets a synthetic assignment. Only the scheme equal to
                    // getDefaultScheme() is flagged as the default one.
                    ga = InheritableAreaGadget.createObjectSchemeGadgetAssignment(scheme, scheme.equals(defaultScheme), session);
                    vAssignments.add(ga);
                }
            }
            
            ga = BrandingAreaGadget.createInheritableAreaGadgetAssignment(this, session);
            vAssignments.add(ga);
            
            // The map is created only after all assignments are collected. Because of that, the
            // emptiness check below never returns a null map; at minimum it holds the
            // branding-area assignment added just above.
            HashMap hmAll = new HashMap();
            
            if (vAssignments == null || vAssignments.size() == 0)
            {
                m_hmAllAssignments = hmAll;
                return m_hmAllAssignments;
            }
            
            ga = null;
            for (Enumeration e = vAssignments.elements(); e.hasMoreElements();)
            {
                ga = (GadgetAssignment) e.nextElement();
                // Entries are keyed by service name, so a later assignment with the same service
                // name replaces an earlier one. Object schemes and the branding area are added
                // last, so they win over plain gadget assignments.
                hmAll.put(ga.getServiceName(), ga);
            }
            m_hmAllAssignments = hmAll;
        }
        
        return m_hmAllAssignments;
    }
    
	/**
	 * Method that returns all gadget assignments as well as service assignments.
	 * 
	 * @return
	 */
    public Vector getGadgetAssignmentsAndServices()
    {
        Vector vTiles = new Vector();
        
        Vector vAssignments = getGadgetAssignments();
        
        if (vAssignments != null && vAssignments.size() != 0)
        {
            vTiles.addAll(vAssignments);
        }
        
        if (m_vServices != null && m_vServices.size() != 0)
        {
            vTiles.addAll(m_vServices);
        }
        
        return vTiles;
    }
    
	/**
	 * Method that empties all configuration stored in this context.
	 */
	public void emptyAll()
	{
        m_objectSchemes = null;
        m_schemeOverrides = null;
        m_brandingScheme = null;
        m_vBrandingSchemes = null;
        m_vServices = null;
        m_directoryConfig = null;
        // Gadget config overrides are reset to an empty vector rather than null, because readAll
        // appends to it without a null check.
        m_gadgetConfigOverrides = new Vector();
        m_htObjectGUIDs = null;
        // Clearing the cached assignment map forces getAllGadgetAssignmentsHashMap to rebuild from
        // the newly read schemes.
        m_hmAllAssignments = null;
	}
	
	/**
	 * Method that returns the list of portal DNs, which holds the PCO's DN.
	 * 
	 * @param connection
	 *            PortalConnection object
	 * @return Vector of String objects.
	 */
	public Vector getPortalDNList(
		PortalConnection connection)
	{
		Vector portalDNs = new Vector();
		String szRDN = ConfigManager.getPCOFDN();
		portalDNs.addElement(szRDN);

		return portalDNs;
	}

	/**
	 * @return Returns the lastChanged.
	 */
	public long getLastChangedTime()
	{
		return m_lastChanged;
	}
	/**
	 * @param lastChanged The lastChanged to set.
	 */
	public void setLastChangedTime(
		long lastChanged)
	{
		m_lastChanged = lastChanged;
	}
	/**
	 * @return Returns the lastRead.
	 */
	public long getLastReadTime()
	{
		return m_lastRead;
	}
	/**
	 * @param lastRead The lastRead to set.
	 */
	public void setLastReadTime(
		long lastRead)
	{
		m_lastRead = lastRead;
		m_lastChanged =  m_lastRead;
	}
 
    /**
     * @return Returns the time the services were read.
     */
    public long getServicesTimestamp()
    {
        return m_lServicesTimestamp;
    }
    /**
     * @param timeStamp the time the services were read
     */
    public void setServicesTimestamp(
        long timeStamp)
    {
        m_lServicesTimestamp = timeStamp;
    }
    
	/**
	 * Method that returns an exhaustive list of available directory settings.
	 * 
	 * @param session 
	 * @return ConfigData object that contains directory settings.
	 */
    public static ConfigData getAllAvailableDirectoryConfigSettings(PortalSession session)
    {
        ConfigSettings directorySettings = new ConfigSettings();

        Setting sSetting = null;
        SettingValue sdsv = null;
        Vector vValues = null;
        
        ResourceBundle rb = ConfigManager.getUserResourceBundle(session);
        sSetting = new Setting();

		sSetting.setName(READ_PARENT_SCHEMES);
		sSetting.setDisplayName(rb.getString("Read_parent_schemes_display_name"));
		vValues = new Vector();
		sdsv = new SettingValue(String.valueOf(DEFAULT_READ_PARENT_SCHEMES));
		vValues.add(sdsv);
		sSetting.setValues(vValues);
		sSetting.setOverwriteable(false);
		sSetting.setAllowMultipleValues(false);
		sSetting.setDescription(rb.getString("Whether_to_read"));
        sSetting.setRangeDescription(rb.getString("on_BR_off"));
		sSetting.setMaximumRange(0);
		sSetting.setMinimumRange(0);
		sSetting.setType(4);
		sSetting.setOrder(1);
		
        directorySettings.setSingleSettingObject(sSetting);
        
		sSetting = new Setting();
		sSetting.setName(READ_GROUPS);
		sSetting.setDisplayName(rb.getString("Read_groups_display_name"));
		vValues = new Vector();
		sdsv = new SettingValue(String.valueOf(DEFAULT_READ_GROUPS));
		vValues.add(sdsv);
		sSetting.setValues(vValues);
		sSetting.setOverwriteable(false);
		sSetting.setAllowMultipleValues(false);
		sSetting.setDescription(rb.getString("Whether_to_read1"));
        sSetting.setRangeDescription(rb.getString("on_BR_off"));
		sSetting.setMaximumRange(0);
		sSetting.setMinimumRange(0);
		sSetting.setType(4);
		sSetting.setOrder(3);
		
        directorySettings.setSingleSettingObject(sSetting);
        
		sSetting = new Setting();
		sSetting.setName(READ_PORTAL_GROUPS);
		sSetting.setDisplayName(rb.getString("Read_portal_groups_display_name"));
		vValues = new Vector();
		sdsv = new SettingValue(String.valueOf(DEFAULT_READ_PORTAL_GROUPS));
		vValues.add(sdsv);
		sSetting.setValues(vValues);
		sSetting.setOverwriteable(false);
		sSetting.setAllowMultipleValues(false);
		sSetting.setDescription(rb.getString("Whether_to_read2"));
        sSetting.setRangeDescription(rb.getString("on_BR_off"));
		sSetting.setMaximumRange(0);
		sSetting.setMinimumRange(0);
		sSetting.setType(4);
		sSetting.setOrder(4);
		
		directorySettings.setSingleSettingObject(sSetting);
		
		sSetting = new Setting();
		sSetting.setName(READ_COMMUNITIES);
		sSetting.setDisplayName(rb.getString("Read_communities_display_name"));
		vValues = new Vector();
		sdsv = new SettingValue(String.valueOf(DEFAULT_READ_COMMUNITIES));
		vValues.add(sdsv);
		sSetting.setValues(vValues);
		sSetting.setOverwriteable(false);
		sSetting.setAllowMultipleValues(false);
		sSetting.setDescription(rb.getString("Whether_to_read_Comm"));
        sSetting.setRangeDescription(rb.getString("on_BR_off"));
		sSetting.setMaximumRange(0);
		sSetting.setMinimumRange(0);
		sSetting.setType(4);
		sSetting.setOrder(5);
		
		directorySettings.setSingleSettingObject(sSetting);

		sSetting = new Setting();
		sSetting.setName(ALLOW_USERS_TO_SELECT_THEMES);
		sSetting.setDisplayName(rb.getString("Allow_users_to_select_themes_display_name"));
		vValues = new Vector();
		sdsv = new SettingValue(String.valueOf(DEFAULT_ALLOW_USERS_TO_SELECT_THEMES));
		vValues.add(sdsv);
		sSetting.setValues(vValues);
		sSetting.setOverwriteable(false);
		sSetting.setAllowMultipleValues(false);
		sSetting.setDescription(rb.getString("Whether_to_allow_users_to_select_themes"));
        sSetting.setRangeDescription(rb.getString("on_BR_off"));
		sSetting.setMaximumRange(0);
		sSetting.setMinimumRange(0);
		sSetting.setType(4);
		sSetting.setOrder(6);
		
		directorySettings.setSingleSettingObject(sSetting);
		
        sSetting = new Setting();
        sSetting.setName(ALLOW_USER_PAGES);
        sSetting.setDisplayName(rb.getString("Enable_User_Pages_Display_Name"));
        vValues = new Vector();
        sdsv = new SettingValue(String.valueOf(DEFAULT_ALLOW_USER_PAGES));
        vValues.add(sdsv);
        sSetting.setValues(vValues);
		sSetting.setOverwriteable(false);
		sSetting.setAllowMultipleValues(false);
		sSetting.setDescription(rb.getString("Allow_user_pages"));
        sSetting.setRangeDescription(rb.getString("on_BR_off"));
		sSetting.setMaximumRange(0);
		sSetting.setMinimumRange(0);
		sSetting.setType(4);
		sSetting.setOrder(7);
		
        directorySettings.setSingleSettingObject(sSetting);
        
		sSetting = new Setting();
		sSetting.setName(ALLOW_USERS_TO_CREATE_COMMUNITIES);
		sSetting.setDisplayName(rb.getString("Allow_users_to_create_communities_display_name"));
		vValues = new Vector();
		sdsv = new SettingValue(String.valueOf(DEFAULT_ALLOW_USERS_TO_CREATE_COMMUNITIES));
		vValues.add(sdsv);
		sSetting.setValues(vValues);
		sSetting.setOverwriteable(false);
		sSetting.setAllowMultipleValues(false);
		sSetting.setDescription(rb.getString("Whether_to_allow_users_to_create_communities"));
        sSetting.setRangeDescription(rb.getString("on_BR_off"));
		sSetting.setMaximumRange(0);
		sSetting.setMinimumRange(0);
		sSetting.setType(4);
		sSetting.setOrder(8);
		
        directorySettings.setSingleSettingObject(sSetting);
        
        return directorySettings;
    }

	/**
	 * Method that writes the directory configuration to the directory.
	 * 
	 * @param connection
	 *            PortalConnection that is connected to the directory.
	 * @param contextName
	 *            The context that the object is under.
	 * @param pco
	 *            The current PCO object.
	 * @throws PortalDirectoryException
	 *             If error occurs during write.
	 */
    public void writeDirectoryConfig(
        PortalConnection connection,
        String contextName,
        String pco)
        throws PortalDirectoryException
    {
        ObjectConfig oc = null;
        // The cast assumes the directory config is a ConfigSettings instance, which is how readAll
        // builds it. The record is built before the emptiness check below, so m_directoryConfig
        // must be non-null here.
        ObjectConfigRecord ocr = new ObjectConfigRecord((ConfigSettings) m_directoryConfig);
        ocr.setGadgetID(0);
        String guid = null;
        try
        {
        	// A failed GUID assignment is logged only; the record is then written with a null
        	// object GUID.
        	guid = connection.setObjectGUID(contextName);
        } catch (PortalDirectoryException pde) 
        {
            if (Debug.isLoggable(1))
            {
                Debug.log(DT + "1603", 1, pde);
            }
        }
        ocr.setObjectGUID(guid);
        ocr.setPCO(pco);
        ocr.setSchemeID(0);
        ocr.setType(Inheritance.REC_TYPE_DCF);
        ocr.convertDOMtoXML();

		oc = new ObjectConfig(pco,contextName, "bhConfig");

		// An empty or missing directory config deletes the stored record instead of writing an
		// empty one. Writing also grants rights on the bhConfig and bhObjectGUID attributes of the
		// object to itself.
		if (m_directoryConfig != null && !m_directoryConfig.isEmpty())
        {
		    oc.writeRecord(connection, ocr);
		    connection.addTrustee(contextName,
				contextName,
				"bhConfig",
				2,
				false,
                false);
			connection.addTrustee(contextName,
				contextName,
				"bhObjectGUID",
				2,
				false,
				false);
        }
        else
        {
            // delete old entry
            oc.deleteRecord(connection, ocr);
        }
    }

	/**
	 * Method that deep copies this object and returns the copy.
	 * 
	 * @return Inherit clone of current object.
	 */
    public Inheritance copy()
    {
        Enumeration e = null;
        
        Inheritance newInheritance = new Inheritance();
        Scheme s = null;
        Vector v = null;
        if (m_objectSchemes != null)
        {
            for (e = null, v = new Vector(), e = m_objectSchemes.elements(); e.hasMoreElements();)
            {
                s = (Scheme) e.nextElement();
                v.addElement(s.copy());
            }
            newInheritance.setObjectSchemes(v);            
        }
        
        if (m_vBrandingSchemes != null)
        {
            for (e = null, v = new Vector(), e = m_vBrandingSchemes.elements(); e.hasMoreElements();)
            {
                s = (Scheme) e.nextElement();
                v.addElement(s.copy());
            }
            // setBrandingAreaSchemes re-applies the no-filter rule. Copied branding schemes that
            // carry a user filter are therefore dropped from the copy.
            newInheritance.setBrandingAreaSchemes(v);            
        }
        
        if (m_vServices != null)
        {
            for (e = null, v = new Vector(), e = m_vServices.elements(); e.hasMoreElements();)
            {
                GadgetAssignment ga = (GadgetAssignment) e.nextElement();
                v.addElement(ga.copy());
            }
            newInheritance.setServices(v);            
        }
        
        if (m_brandingScheme != null)
        {
            // This runs after the branding schemes are set, because the copy is only honoured when
            // a matching scheme is already in the copied list.
            newInheritance.setDefaultBrandingAreaScheme(m_brandingScheme.copy());
        }
        if (m_szObject != null)
        {
            newInheritance.setBaseDirectoryObject(m_szObject);
        }
        if (m_directoryConfig != null)
        {
            newInheritance.setDirectoryConfig(m_directoryConfig.copy());
        }
        newInheritance.setUpdated(m_bUpdated);
        if (m_schemeOverrides != null)
        {
            for (e = null, v = new Vector(), e = m_schemeOverrides.elements(); e.hasMoreElements();)
            {
                s = (Scheme) e.nextElement();
                v.addElement(s.copy());
            }
            newInheritance.setSchemeOverrides(v);
        }
        if (m_gadgetConfigOverrides != null)
        {
            // The gadget config override vector is shared with the original, not copied. Appending
            // to it in one object shows in the other.
            newInheritance.setGadgetConfigOverrides(m_gadgetConfigOverrides);
        }
        newInheritance.setLastChangedTime(m_lastChanged);
        newInheritance.setLastReadTime(m_lastRead);
        newInheritance.setServicesTimestamp(m_lServicesTimestamp);
        if (m_htObjectGUIDs != null)
        {
            Hashtable ht = new Hashtable();
            for (e = m_htObjectGUIDs.elements(); e.hasMoreElements();)
            {
                String szGuid = (String) e.nextElement();
                ht.put(szGuid, szGuid);
            }
            newInheritance.setObjectGUIDs(ht);
        }
        
        // need to update the hierarchy DOM if we haven't yet
        if (m_sHierarchyXML == null && m_domHierarchy != null)
        {
            getHierarchyXML();
        }
        newInheritance.setHierarchyXML(m_sHierarchyXML);
        // The default scheme and the object GUID strings are shared references, not copies.
        newInheritance.setDefaultScheme(m_defaultScheme);
        
        if (m_hmCommanderConfig != null)
        {
        	// The commander map is a shallow clone. The per-unique-ID inner maps and
        	// CommanderConfig objects are still shared with the original.
        	newInheritance.setCommanderHashMap((HashMap) m_hmCommanderConfig.clone());
        }
        return newInheritance;
    }

	/**
	 * Overrides the clone method of Object to perform a deep copy.
	 * 
	 * @return
	 * @throws CloneNotSupportedException
	 */
    protected Object clone()
        throws CloneNotSupportedException
    {
        // clone() is a deep copy via copy(), with the shared parts noted there.
        return copy();
    }

	/**
	 * Method that returns the number of records that are used for this configuration.
	 * Primarily used for the configuration summary.
	 * 
	 * @return Integer value of the record count.
	 */
    public int getRecordCount()
    {
		return m_iRecordCount;
    }
    
	/**
	 * Method that returns the total data size used for this configuration in bytes.
	 * Primarily used for the configuration summary.
	 * 
	 * @return Integer value of the data size of configuration.
	 */
    public int getDataSize()
    {
        return m_iDataSize;
    }
    
  
	/**
	 * Method that returns if this configuration is valid.
	 * 
	 * @return boolean value whether this configuration is valid.
	 */
    public boolean isValid()
    {
        return m_bIsValid;
    }
    
    /**
     * Remove a page and all its children from the DOM of page hierarchy
     * It does not operate on the XML
     * In order to include the change in the XML, call getHierarchyXML again
     * 
     * @param uniqueID
     * @param elem
     */
    public void removePageFromDOM(String uniqueID, Element elem)
    {
        Element currElement = elem;
        
        if (currElement == null)
        {
            if (m_domHierarchy == null)
            {
                return;
            }
            
            currElement = m_domHierarchy.getDocumentElement();
        }
        
        NodeList nl = currElement.getChildNodes();
        
        // walk backwards since the live list shrinks when a child removes itself
        for (int i = nl.getLength() - 1; i >= 0; i--)
        {
            // The cast assumes every child node is an Element. Whitespace text nodes would throw
            // here, so the hierarchy document must contain only elements, which is what
            // setupPageHierarchyDOM and addObjectSchemeToHierarchy build.
            removePageFromDOM(uniqueID, (Element)nl.item(i));
        }
            
        String tagName = currElement.getNodeName();

        if (tagName.equalsIgnoreCase(PAGE_ELEMENT) ||
            tagName.equalsIgnoreCase("PageHierarchy"))
        {
            String uid = currElement.getAttribute(UNIQUE_ID_ATTRIBUTE);
            // The uid is matched exactly or as a colon-separated prefix, so a page and every
            // descendant whose unique ID extends the given ID are removed together. An empty
            // uniqueID matches every page element that has a uid attribute.
            if (uid != null && (uniqueID.length() == 0 || uid.equals(uniqueID) || uid.startsWith(uniqueID + ":")))
            {
                Node parentNode = currElement.getParentNode();
                
                parentNode.removeChild(currElement);
            }
        }
    }
    
    /**
     * 
     * @return a document representing the page hierarchy
     */
    public Document getPageHierarchyDOM()
    {
        return m_domHierarchy;
    }
    
    public void setPageHierarchyDOM(Document doc)
    {
        m_domHierarchy = doc;
    }
    
    public void setupPageHierarchyDOM()
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        
        DocumentBuilder builder = null;

	    try 
	    {
	        builder = factory.newDocumentBuilder();
		    m_domHierarchy = builder.newDocument();

		    Element root = m_domHierarchy.createElement("PageHierarchy");
    		m_domHierarchy.appendChild(root);

	    } catch (ParserConfigurationException e) 
	    {
            if (Debug.isLoggable(3))
            {
                Debug.log("Inheritance", e);
            }
	    }
    }

    /**
     * 
     * @param session
     */
    public void putAllPagesIntoPageHierarchyDOM(PortalSession session)
    {
        if (m_domHierarchy == null)
        {
            return;
        }
        
        Scheme scheme = null;
        if (m_objectSchemes == null || m_objectSchemes.size() == 0)
        {
            return;
        }
        
        for (Enumeration schemesEnum = m_objectSchemes.elements(); schemesEnum.hasMoreElements();)
        {
            scheme = (Scheme) schemesEnum.nextElement();

            addObjectSchemeToHierarchy(session,scheme);
        }
    }

    /**
     * 
     * @param session
     * @param scheme
     */
    public void addObjectSchemeToHierarchy(PortalSession session, Scheme scheme)
    {
        if (m_domHierarchy == null)
        {
            return;
        }

        ConfigData sds = scheme.getSettings();
        if (sds == null)
        {
            return;
        }

        String schemeName = sds.getSingleSetting("Name");
        if (schemeName == null || schemeName.length() == 0)
        {
            return;
        }
                    
        if (scheme.showPageInHierarchy() == false)
        {
            return;
        }

        String schemeDisplayName = sds.getSingleSettingDisplayValue("Name",
        	session);
        
        // Names may contain portal macros. They are expanded for display, and a page whose
        // expanded name is empty is left out of the hierarchy.
        schemeDisplayName = getTrueSchemeName(session, schemeDisplayName);
        
        if (schemeDisplayName == null || schemeDisplayName.length() == 0)
        {
            return;
        }
        
        Node root = m_domHierarchy.getDocumentElement();
        
        Node current = null;
        
        // Each Path entry is a page level under the root. Missing levels are created as
        // placeholder pages so the scheme can hang below them.
        String[] path = sds.getSetting("Path");

        boolean bFound = false;
        
        if (path != null && path.length != 0)
        {
            for (int index = 0; index < path.length; index++)
            {
                if (path[index] == null || path[index].length() == 0)
                {
                    continue;
                }
                
                String actualPagePathName = path[index];
                String pagePathName = getTrueSchemeName(session, path[index]);
                
                if (pagePathName == null || pagePathName.length() == 0)
                {
                    continue;
                }
                
                current = XmlUtil.findFirstElement(root, PAGE_ELEMENT);

                bFound = false;
                
                while (current != null)
                {
                    String useStr = XmlUtil.getNodeAttributeValue(current, ACTUAL_NAME_ATTRIBUTE);
                    // Levels are matched on the raw actual name, not the macro-expanded display
                    // name, so two paths that only render alike stay separate.
                    if (useStr != null && useStr.equals(actualPagePathName))
                    {
                        root = current;
                        bFound = true;
                        break;
                    }
                    if (bFound == false)
                    {
                        current = XmlUtil.findNextElement(current);
                    }
                }
                
                if (bFound == false)
                {
                    Element newPage = m_domHierarchy.createElement(PAGE_ELEMENT);
                    newPage.setAttribute(ACTUAL_NAME_ATTRIBUTE, actualPagePathName);
                    
                    // look up the page using the path entries above this level
                    String lineToSearch = path[index];
                    String[] shavedPath = null;
                    
                    if (index != 0)
                    {
                        shavedPath = new String[index];
                        for (int i = 0; i < (index); i++)
                        {
                            shavedPath[i] = path[i];
                        }
                    }
                    
                    // The lookup passes the path entries above this level (null at the first
                    // level) plus this level's name, to find the real page for priority and
                    // display name.
                    PageConfig pc = AdminAPI.getPageFromPath(scheme.getUserFilterString(), shavedPath, lineToSearch);
                    
                    if (pc != null)
                    {
                        Scheme sParentSchemeObject = pc.getScheme();
                        if (sParentSchemeObject != null)
                        {
                            newPage.setAttribute(PRIORITY_ATTRIBUTE, sParentSchemeObject.getPriority());
                            newPage.setAttribute(NAME_ATTRIBUTE, getTrueSchemeName(session, sParentSchemeObject.getName(session)));
                        }
                    }
                    else
                    {
                        // A placeholder with no backing page sorts last, using Integer.MAX_VALUE
                        // as its priority.
                        newPage.setAttribute(PRIORITY_ATTRIBUTE, String.valueOf(Integer.MAX_VALUE));
                        newPage.setAttribute(NAME_ATTRIBUTE, getTrueSchemeName(session, lineToSearch));
                    }
                    
                    current = root.appendChild(newPage);
                }
                
                root = current;
            }
        }
        
        bFound = false;
        current = XmlUtil.findFirstElement(root, PAGE_ELEMENT);
        while (current != null)
        {
            // check to make sure we aren't adding the same page name in the same location twice
            String useStr = XmlUtil.getNodeAttributeValue(current, ACTUAL_NAME_ATTRIBUTE);

            if (useStr != null && useStr.equals(schemeName))
            {
                // make sure it is a different scheme
                String pageGUID = XmlUtil.getNodeAttributeValue(current, ID_ATTRIBUTE);
                
                // A page with this name but no id is a placeholder made for an earlier child's
                // path. It is filled in with this scheme's identity instead of adding a second
                // node.
                if (pageGUID == null)
                {
                    // we need to replace this one
                    bFound = true;
                    break;
                }
                
                // The same name with the same id means this scheme is already in the hierarchy. A
                // different id adds a sibling with the same name.
                if (pageGUID.equals(scheme.getServiceName()))
                {
                    // we found it, just return
                    return;
                }
            }
            
            if (bFound == false)
            {
                current = XmlUtil.findNextElement(current);
            }
        }

        if (bFound == true)
        {
            // A filled-in placeholder keeps its existing display name and only gains id, uid,
            // priority and flags.
            Element existingPage = (Element) current;
            existingPage.setAttribute(ID_ATTRIBUTE, scheme.getServiceName());
            existingPage.setAttribute(UNIQUE_ID_ATTRIBUTE, scheme.getUniqueID());
            existingPage.setAttribute(PRIORITY_ATTRIBUTE, scheme.getPriority());
            if (scheme.isCommunity())
            {
                existingPage.setAttribute(COMMUNITY_ATTRIBUTE, "y");
            }

            if (scheme.getUserAddedScheme() == true)
            {
                existingPage.setAttribute(USER_ADDED_ATTRIBUTE, "true");
            }
        }
        else
        {
            Element newPage = m_domHierarchy.createElement(PAGE_ELEMENT);
            newPage.setAttribute(NAME_ATTRIBUTE, schemeDisplayName);
            newPage.setAttribute(ACTUAL_NAME_ATTRIBUTE, schemeName);
            newPage.setAttribute(ID_ATTRIBUTE, scheme.getServiceName());
            newPage.setAttribute(UNIQUE_ID_ATTRIBUTE, scheme.getUniqueID());
            newPage.setAttribute(PRIORITY_ATTRIBUTE, scheme.getPriority());
            if (scheme.isCommunity())
            {
                newPage.setAttribute(COMMUNITY_ATTRIBUTE, "y");
            }
            
            if (scheme.getUserAddedScheme() == true)
            {
                newPage.setAttribute(USER_ADDED_ATTRIBUTE, "true");
            }
            
            root.appendChild(newPage);
        }
    }
    
	/*
	 * Outputs XML representation of page hierarchy
	 * 
	 * NOTE: Any additions to the hierarchy DOM after this is called,
	 *       the XML changes will not be reflected in this XML unless
	 *       this is called again
	 */
    public String getHierarchyXML()
    {
        // The XML is cached and only rebuilt when the cache is empty. DOM changes made afterwards
        // do not show until setHierarchyXML(null) or similar clears it.
        if (m_sHierarchyXML != null && m_sHierarchyXML.length() != 0)
            return m_sHierarchyXML;
        
        if (m_domHierarchy == null)
            return null;
        
        Element rootElement = m_domHierarchy.getDocumentElement();
                
        // Link attributes are computed just before serialising so they reflect the current tree.
        updateAllLinkAttributes(rootElement);
        
        m_sHierarchyXML = XmlUtil.domToXML(m_domHierarchy, false, false);
        
        return m_sHierarchyXML;
    }
    
    public void setHierarchyXML(String xml)
    {
        m_sHierarchyXML = xml;
    }
    
    /**
     * Helper function giving the id of the page reached by repeatedly
     * following the child with the lowest priority number
     * Used in hierarchy XML creation
     * 
     * @param elem
     * @return id of the assigned child page, or an empty string
     */
    private String getAssignedChildID(Element elem)
    {
        Element currElem = elem;
        String id = "";
        
        NodeList nl = currElem.getChildNodes();
        
        if (nl.getLength() > 0)
        {
            // The first child is the fallback when no child has a parsable priority below
            // MAX_VALUE. An unparsable priority counts as MAX_VALUE - 1, so it still beats
            // placeholders at MAX_VALUE. For example, children at "MAX_VALUE", "x" and "3" pick
            // "3"; children at "MAX_VALUE" and "x" pick "x".
            currElem = (Element) nl.item(0);

            int lowestPriority = Integer.MAX_VALUE;
            
            // look for the Page with the lowest priority to determine the link attribute
            
            for (int i=0;i<nl.getLength();i++)
            {
                Element checkPageElement = (Element) nl.item(i);
                int priority = Integer.MAX_VALUE - 1; // just below highest priority number (lowest priority)
                try
                {
                    // convert string attribute to integer
                    priority = Integer.parseInt(checkPageElement.getAttribute(PRIORITY_ATTRIBUTE));
                } catch (NumberFormatException pe)
                {
                }
                
                if (priority < lowestPriority)
                {
                    // new lowest priority so this is the new schemeObject to assign the link
                    lowestPriority = priority;
                    currElem = checkPageElement;
                    continue;
                }
            }
    
            String ret = currElem.getAttribute(ID_ATTRIBUTE);
            
            // If the chosen child is itself a placeholder, the search continues down through it
            // until a page with an id is reached, or returns an empty string at a leaf.
            if (ret != null && ret.length() > 0)
                id = ret;
            else
                id = getAssignedChildID(currElem);
        }
        
        return id;
    }
    
    /**
     * Recursively traverses the w3c Document tree in preorder.
     * At each page node without an id, the link attribute is set to the assigned child's id
     * 
     * @param currElem
     */
    private void updateAllLinkAttributes(Element currElem)
    {
        String tagName = currElem.getNodeName();
        if (tagName.equalsIgnoreCase(PAGE_ELEMENT) ||
            tagName.equalsIgnoreCase("PageHierarchy"))
        {
            String idAttr = currElem.getAttribute(ID_ATTRIBUTE);
            
            // Only placeholders and the root get a link, pointing at the page that should open
            // when they are selected.
            if (idAttr == null ||
                idAttr.length() <= 0)
            {            
                currElem.setAttribute("link",getAssignedChildID(currElem)); 
            }
        }

        NodeList nl = currElem.getChildNodes();

        for (int i=0;i<nl.getLength();i++)
        {
            Element child = (Element) nl.item(i);
            
            updateAllLinkAttributes(child);
        }
    }

    /**
     * Outputs the xml for this node and (recursively) its children
     * 
     * @param node
     * @param name
     * @param fo
     * @param currentScheme
     * @param indentLevel
     * @throws IOException
     */
    static public void outputUserPageHierarchy(
    	Node node, 
    	String name, 
    	BufferedWriter fo,
    	Scheme currentScheme,
    	int indentLevel) 
    	throws IOException 
    {
        if (node == null)
        {
            return;
        }
        Properties prop = new Properties();
        String str = XmlUtil.getNodeAttributeValue(node, ID_ATTRIBUTE);
        if (str != null && str.length() != 0)
        {
        	if (currentScheme != null)
        	{
                if (currentScheme.getServiceName() != null && 
                    currentScheme.getServiceName().equalsIgnoreCase(str))
                {
                    prop.setProperty("Selected", "true");
                }
        	}
        }        
        
        str = XmlUtil.getNodeAttributeValue(node, USER_ADDED_ATTRIBUTE);
        // Any useradded attribute value marks the page, not only "true".
        if (str != null)
        {
            prop.setProperty("UserAdded", "true");
        }
        
        if (prop.isEmpty())
            XmlUtil.writeStartTag(name, fo);
        else
            XmlUtil.writeStartTag(name, prop, fo);
        
        str = XmlUtil.getNodeAttributeValue(node, NAME_ATTRIBUTE);
        
        // Nodes without a name attribute write a start tag with no end tag; the PageHierarchy root
        // is such a node.
        if (str != null)
        {
            String curName = XMLUtil.escape(str);
            
            StringBuffer strBuf = new StringBuffer(curName.length() + 2);
            
            // user-added scheme, add an asterisk
            if (XmlUtil.getNodeAttributeValue(node, USER_ADDED_ATTRIBUTE) != null)
            {
                strBuf.append("*");
                strBuf.append(curName);
                
                curName = strBuf.toString();
            }
            
            // Each indent level adds four non-breaking space entities (24 characters), and the
            // buffer is sized at 25 per level.
            strBuf = new StringBuffer(25 * indentLevel + curName.length());
        
            // the space breaks are necessary for the indentation to show in HTML
            for (int i = 0; i < indentLevel; i++)
            {
                strBuf.append("&#160;&#160;&#160;&#160;");
            }
        
            strBuf.append(curName);
        
            curName = strBuf.toString();
        
            str = XmlUtil.getNodeAttributeValue(node, ID_ATTRIBUTE);
            XmlUtil.writeCDataTag("ID", str, fo);
            
            str = XmlUtil.getNodeAttributeValue(node, UNIQUE_ID_ATTRIBUTE);
            if (str != null && str.length() != 0)
            {
                XmlUtil.writeCDataTag(UNIQUE_ID_ATTRIBUTE, str, fo);
            }
        
            XmlUtil.writeTag("Name", curName, fo);

            XmlUtil.writeTag("Priority", XmlUtil.getNodeAttributeValue(node, PRIORITY_ATTRIBUTE), fo);

            if (node.hasChildNodes())
            {
                NodeList nl = node.getChildNodes();
                for (int index = 0; index < nl.getLength(); index++)
                {
                    Node currentChild = nl.item(index);
                    
                    if (currentChild.getNodeType() == Node.ELEMENT_NODE)
                     outputUserPageHierarchy(currentChild, name, fo, currentScheme, indentLevel + 1);
                                 
                }
            }
            
            XmlUtil.writeEndTag(name, fo);
        }
    }

	/**
	 * Compares the scheme passed in with all schemes available to see if
	 * this scheme is already in the list to avoid constantly adding
	 * the same scheme again and again.
	 *
	 * @param schemes
	 *            Vector of schemes to look through.
	 * @param checkScheme
	 *            Scheme to check for.
	 * @return true if a scheme with the same unique ID is present.
	 */
    public boolean bIsSchemePresent(Vector schemes, Scheme checkScheme)
    {
        if (schemes == null || schemes.size() == 0)
        {
            return false;
        }
        
        Scheme scheme = null;
        for (Enumeration e = schemes.elements(); e.hasMoreElements();) {
            scheme = (Scheme) e.nextElement();

            // Schemes are compared by unique ID, case-insensitively; both schemes must have a
            // non-null unique ID.
            if (scheme.getUniqueID().equalsIgnoreCase(checkScheme.getUniqueID()))
            {
                return true;
            }
        }
        
        return false;
    }

    
    public static String getTrueSchemeName(PortalSession session, String rawString)
    {
    	String trueName = NPSMacroParser.parseMacroString(
    		rawString,
    		session,
    		false);
    	
    	return trueName;
    }
    

    /**
     * Returns the services Vector.
     */
    public Vector getServices()
    {
        return m_vServices;
    }
    
    public void setServices(Vector vServices)
    {
        m_vServices = vServices;
    }
    
    public void addServices(Vector vServices)
    {
        if (vServices == null || vServices.size() == 0)
        {
            return;
        }
        
        if (m_vServices == null)
        {
            m_vServices = new Vector();
        }
        
        m_vServices.addAll(vServices);
    }
    
    /**
     * Puts the scheme at the bottom of its hierarchy level and configures the ScehemePriority setting
     * 
     * @param root
     * @param scheme
     */
    public void putSchemeAtBottomOfHierarcyLevel(Node root, Scheme scheme)
    {
        Node current = null;
                
        if (root == null)
        {
            return;
        }
        
        current = root;
        
        boolean bFound = false;
        ConfigData configData = scheme.getSettings();
        String namePath[] = configData.getSetting("Path");
        if (namePath != null && namePath.length != 0)
        {
            for (int index = 0; index < namePath.length; index++)
            {
                if (namePath[index] == null || namePath[index].length() == 0)
                {
                    continue;
                }

                Node nextPage = XmlUtil.findFirstElement(current, PAGE_ELEMENT);

                bFound = false;
                    
                while (nextPage != null)
                {
                    String useStr = XmlUtil.getNodeAttributeValue(nextPage, Inheritance.ACTUAL_NAME_ATTRIBUTE);
                    if (useStr != null && useStr.equals(namePath[index]))
                    {
                        current = nextPage;
                        bFound = true;
                        break;
                    }
                    if (bFound == false)
                    {
                        nextPage = XmlUtil.findNextElement(nextPage);
                    }
                }
                
                // If any level of the scheme's path is not in the hierarchy yet, the priority is
                // left unchanged.
                if (bFound == false)
                {
                    // we need to return out of this function since this path isn't configured yet
                    return;
                }
            }
        }

        bFound = false;        

        int highestPriority = 0;
        
        ///////////////////////////////////////////////////////////////////////
        // calculate what the highest priority is at this level of hierarchy
        ///////////////////////////////////////////////////////////////////////
        
        Node nextPage = XmlUtil.findFirstElement(current, PAGE_ELEMENT);
        
        while (nextPage != null)
        {
            String strPriority = XmlUtil.getNodeAttributeValue(nextPage, PRIORITY_ATTRIBUTE);
            if (strPriority == null || strPriority.length() == 0)
            {
                nextPage = XmlUtil.findNextElement(nextPage);
                continue;
            }
            
            int priority;
            try 
            {
                priority = Integer.parseInt(strPriority);
            } catch (NumberFormatException e)
            {
                // Unparsable priorities count as 0, and pages without a priority are ignored. On a
                // level with no priced pages the scheme gets priority 1.
                priority = 0;
            }
            
            if (priority > highestPriority)
            {
                highestPriority = priority;
            }
            
            nextPage = XmlUtil.findNextElement(nextPage);
            continue;
        }
        
        // go one above the highest priority unless it is already the maximum
        if (highestPriority != Integer.MAX_VALUE)
        {
        	highestPriority = highestPriority + 1;
        }
        
        // set the priority to one above the highest priority found in this level
        configData.setIntSetting("Scheme Priority", highestPriority);
    }

	/**
	 * Fixes up user-added pages so that all gadget config and custom assignment config is added
	 * 
	 * @param vUserPages
	 */
    public void fixupUserAddedPages(Vector vUserPages)
    {
        if (vUserPages == null || vUserPages.size() == 0)
        {
            return;
        }
    
        // create a hash of all gadget assignments and services and parse for children gadget assignments only
        Vector vTiles = getGadgetAssignmentsAndServices();
        
        HashMap hm = AdminAPI.getAssignmentsHashMap(vTiles);
        
        Scheme userPage = null;
        GadgetAssignment parentTile = null;
        for (Enumeration pageEnum = vUserPages.elements(); pageEnum.hasMoreElements();)
        {
            userPage = (Scheme) pageEnum.nextElement();
            // Every page passed in is marked user-added, even when it has no gadgets to fix up.
            userPage.setUserAddedScheme(true);
            
            Vector vGadgetAssignments = userPage.getGadgetAssignments();
            if (vGadgetAssignments == null || vGadgetAssignments.size() == 0)
            {
                continue;
            }
            
            for (Enumeration gaEnum = vGadgetAssignments.elements(); gaEnum.hasMoreElements();)
            {
                GadgetAssignment userGa = (GadgetAssignment)gaEnum.nextElement();
                
                // Only inline gadgets, which name a parent assignment, are fixed up. Each gets
                // copies of the parent's gadget and custom assignment config so its own changes do
                // not alter the parent.
                if (userGa.getParentAssignmentID() == null)
                {
                    continue;
                }
        
                // this is a user-added InLine gadget
                parentTile = (GadgetAssignment) hm.get(userGa.getParentAssignmentID());
        
                if (parentTile == null)
                {
                    // couldn't find parent tile
                    continue;
                }
        
                userGa.setGadgetAddedByUser(true);
                    
                ConfigData serviceGadgetConfig = parentTile.getGadgetConfig();
                if (serviceGadgetConfig != null)
                {
                    // do not just set this to a new object because customizations won't be copied correctly
                    userGa.setGadgetConfig(serviceGadgetConfig.copy());
                }
                ConfigData serviceCustomAssignmentConfig = parentTile.getCustomAssignmentConfig();
                if (serviceCustomAssignmentConfig != null)
                {
                    // do not just set this to a new object because customizations won't be copied correctly
                    userGa.setCustomAssignmentConfig(serviceCustomAssignmentConfig.copy());
                }
            }
        }
    }

	/**
	 * Method that gets the child pages of an object scheme.
	 * 
	 * @param currentScheme
	 * @return A vector of the pages whose path starts with the path of the current page.
	 */
    public Vector getChildPages(Scheme currentScheme)
    {
		if (currentScheme == null)
		{
		    return null;
		}	
		
		Vector childPages = new Vector();
	
		// determine the name & path of the current scheme and form a Path array 
		
		String pageName = currentScheme.getName();
		
		String[] currentPagePath = currentScheme.getSettings().getSetting("Path");
		
		String[] newPath = null;
		
		// append the page name we are looking for onto the path
		if (currentPagePath != null && currentPagePath.length != 0)
		{
		    int newPathSize = currentPagePath.length + 1;
		    newPath = new String[newPathSize];
		    for (int i = 0; i < currentPagePath.length; i++)
		    {
		        newPath[i] = currentPagePath[i];
		    }
		    newPath[newPathSize - 1] = pageName;
		}
		else
		{
		    newPath = new String[1];
		    newPath[0] = pageName;
		}
		
		// find each scheme that has this path
		
		Vector vSchemes = getObjectSchemes();
		Scheme checkScheme = null;
		String[] checkSchemePath = null;
			
		boolean potentialChild = true;
		
		if (vSchemes != null && vSchemes.size() != 0)
		{
		    for (Enumeration schemeEnum = vSchemes.elements(); schemeEnum.hasMoreElements();)
		    {
		        checkScheme = (Scheme) schemeEnum.nextElement();
		        
		        if (checkScheme.equals(currentScheme))
		        {
		            continue;
		        }
		        
		        // get the path
		        
		        checkSchemePath = checkScheme.getSettings().getSetting("Path");
		        
		        // A child's path must start with the current page's path followed by its name,
		        // compared case-insensitively. This returns all descendants, not just direct
		        // children. For example, the page "B" under ["A"] finds schemes with paths
		        // ["A","B"] and ["A","B","C"].
		        if (checkSchemePath == null || checkSchemePath.length == 0 ||
		            checkSchemePath.length < newPath.length)
		        {
		            continue;
		        }
		        
		        potentialChild = true;
		        
		        for (int i = 0; i < newPath.length; i++)
		        {
		            if (!(checkSchemePath[i].equalsIgnoreCase(newPath[i])))
		            {
		                potentialChild = false;
		                break;
		            }
		        }

		        if (potentialChild)
		        {
		            childPages.add(checkScheme);
		        }
		    }
		}
		
		return childPages;    	
    }
    
	/**
	 * Method to parse the Commander's config in an ObjectConfig
	 * 
	 * @param oc 
	 */
	public void readCommanderConfig(ObjectConfig oc)
	{
		// The commander map is replaced, not merged, on every read.
		m_hmCommanderConfig = new HashMap();
		
		Vector vRecords = null;
		vRecords = oc.getRecords(Inheritance.REC_TYPE_COMMANDER);
		if (vRecords != null && !vRecords.isEmpty())
		{
			CommanderConfig commanderConfig = null;
			Node commanderNodes = null;
			ConfigSettings cs = null;
			ObjectConfigRecord ocrCommander = null;

			for (Enumeration enumRecords = vRecords.elements(); enumRecords.hasMoreElements();)
			{
				ocrCommander = (ObjectConfigRecord) enumRecords.nextElement();

				// The key is "objectGUID:schemeID" for scheme-level records and
				// "objectGUID:schemeID:gadgetID" for gadget-level ones. It must match Scheme and
				// GadgetAssignment getUniqueID() for writeCommanderConfig to find the entries
				// again.
				StringBuffer uniqueIDKey = new StringBuffer(60);
				uniqueIDKey.append(ocrCommander.getObjectGUID());
				uniqueIDKey.append(":");
				uniqueIDKey.append(ocrCommander.getSchemeID());
				if (ocrCommander.getGadgetID() != 0)
				{
				    uniqueIDKey.append(":");		    
				    uniqueIDKey.append(ocrCommander.getGadgetID());
				}				
					
				commanderNodes = ocrCommander.findFirstElement(COMMANDER_CONFIG + "\\" + COMMANDER);
				Node setting = null;
				while (commanderNodes != null)
				{
					setting = ocrCommander.findFirstElement(commanderNodes, "config\\setting");
		
					if (setting != null)
					{
						commanderConfig = new CommanderConfig();
						String key = uniqueIDKey.toString();
						commanderConfig.setUniqueID(key);
						String commanderID = XmlUtil.getNodeAttributeValue(commanderNodes, COMMANDER_UNIQUE_ID);
						
						// Commander entries without a unique ID are skipped, as are those with no
						// config/setting child.
						if (commanderID == null || commanderID.length() == 0)
						{
							commanderNodes = ObjectConfigRecord.findNextElement(commanderNodes);
							continue;
						}
						
						commanderConfig.setCommanderID(commanderID);
						
						cs = new ConfigSettings();
						cs.readSettings(setting, 1);
						commanderConfig.setSettings(cs);
			
						HashMap hmUniqueIDList = (HashMap) m_hmCommanderConfig.get(key);
						
						if (hmUniqueIDList == null)
						{
							hmUniqueIDList = new HashMap();
						}

						// A later entry with the same commander ID in the same record replaces the
						// earlier one.
						hmUniqueIDList.put(commanderID, commanderConfig);
						m_hmCommanderConfig.put(key, hmUniqueIDList);
					}
					
					commanderNodes = ObjectConfigRecord.findNextElement(commanderNodes);
					continue;
				}
			}
		}
	}
	
	/**
	 * Method that writes the commander config objects under a user's rw config 
	 * 
	 * @param connection
	 * @param contextName
	 * @throws PortalDirectoryException 
	 */

	public void writeUserRWCommanderConfig(PortalConnection connection, String contextName) throws PortalDirectoryException
	{
		writeCommanderConfig(connection, contextName, ConfigManager.getPCOID(), "bhConfigRW");
	}

	/**
	 * Method that writes the commander objects under an object's config
	 * 
	 * @param connection
	 * @throws PortalDirectoryException 
	 */

	public void writeCommanderConfig(PortalConnection connection) throws PortalDirectoryException
	{
		writeCommanderConfig(connection, m_szObject, ConfigManager.getPCOID(), "bhConfig");
	}
	
	/**
	 * Method that writes the commander objects to the directory under a given config name
	 * 
	 * @param connection
	 * @param contextName
	 * @param contextPCO
	 * @param configNameToUse
	 * @throws PortalDirectoryException 
	 */

	public void writeCommanderConfig(PortalConnection connection, String contextName, String contextPCO, String configNameToUse) throws PortalDirectoryException
    {
    	// With no commander config loaded at all, nothing is written and nothing is deleted.
    	if (m_hmCommanderConfig == null || m_hmCommanderConfig.size() == 0)
		{
			return;
		}
    	
    	Vector vSchemes = new Vector();
    	
    	if (m_objectSchemes != null && m_objectSchemes.size() != 0)
		{
    	    vSchemes.addAll(m_objectSchemes);
		}
    	
    	if (m_vBrandingSchemes != null && m_vBrandingSchemes.size() != 0)
    	{
    	    vSchemes.addAll(m_vBrandingSchemes);
    	}
		
		Scheme scheme = null;
		GadgetAssignment gadgetAssignment = null;
		boolean bContainsConfig = true;
		
		for (Enumeration schemeEnum = vSchemes.elements(); schemeEnum.hasMoreElements();)
		{
			scheme = (Scheme) schemeEnum.nextElement();
			
			// Schemes with no commander entries get their stored commander records deleted, so
			// removing the last entry through setCommanderConfig clears the directory too.
			HashMap hm = (HashMap) m_hmCommanderConfig.get(scheme.getUniqueID());

			if (hm == null || hm.size() == 0)
			{
                // delete all commander configs for this scheme because there are none to write
                scheme.deleteCommanderConfig(connection, contextName, contextPCO, configNameToUse);
			}
			else
			{
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

				DocumentBuilder builder = null;	
				Document doc = null;

				try {
					builder = docBuilderFactory.newDocumentBuilder();
					doc = builder.newDocument();
				} catch(ParserConfigurationException e) {
		            if (Debug.isLoggable(3))
		            {
		                Debug.log(DT, e);
		            }
				}
				
				if (doc == null)
				{
					// If no XML builder is available the whole write stops here, so later schemes
					// and assignments are not processed.
					return;
				}
	
				Element docNodeSet = doc.createElement(COMMANDER_CONFIG);
				doc.appendChild(docNodeSet);
	
				ConfigData newConfigDS = null;

				Element commanderNode = null;
				Element settingNode = null;
				String key = null;
				CommanderConfig cc = null;

				bContainsConfig = false;

				for (Iterator i = hm.keySet().iterator(); i.hasNext();)
				{
					key = (String) i.next();
					cc = (CommanderConfig) hm.get(key);

					if (cc != null)
					{
						newConfigDS = cc.getSettings(); 

						if (newConfigDS != null)
						{
							ConfigSettings collapsedConfigDS = null;
	
							// For the user read/write attribute, settings inherited from parents
							// are stripped from a copy before writing. This keeps the user's
							// record to its own changes without altering the in-memory config.
							if (configNameToUse.equalsIgnoreCase("bhConfigRW"))
							{
								// remove parent settings
								collapsedConfigDS = (ConfigSettings) newConfigDS.copy();
								collapsedConfigDS.removeParentSettingsFromUserRWSettings();
							}
							else
							{
								collapsedConfigDS = (ConfigSettings) newConfigDS;
							}
	
							if (!collapsedConfigDS.isEmpty())
							{
								bContainsConfig = true;
							}
							
							commanderNode = doc.createElement(COMMANDER);
							commanderNode.setAttribute(COMMANDER_UNIQUE_ID, cc.getCommanderID());
							docNodeSet.appendChild(commanderNode);
							settingNode = doc.createElement("config");
							commanderNode.appendChild(settingNode);
							
							// takes care of converting to xml and creating cdata node
							collapsedConfigDS.addSettingsToDOMAtNode(doc, settingNode);
						}
					}
				}
				
				// The record is written only if at least one commander has settings left after
				// stripping. Otherwise the existing stored record is neither rewritten nor
				// deleted.
				if (bContainsConfig == true)
				{
					ObjectConfigRecord ocrSetting = new ObjectConfigRecord(doc);
					ocrSetting.setGadgetID(0);
					ocrSetting.setObjectGUID(scheme.getObjectID());
					ocrSetting.setPCO(contextPCO);
					ocrSetting.setSchemeID((int) scheme.getSchemeID());
					ocrSetting.setType(Inheritance.REC_TYPE_COMMANDER);
					ocrSetting.convertDOMtoXML();
					
					ObjectConfig oc = new ObjectConfig(contextPCO, contextName, configNameToUse);

					oc.writeRecord(connection, ocrSetting);
				}
			}			

			Vector vAssignments = scheme.getGadgetAssignments();
			
			if (vAssignments != null)
			{
				for (Enumeration e = vAssignments.elements(); e.hasMoreElements();)
				{
					gadgetAssignment = (GadgetAssignment) e.nextElement();
					
					HashMap hmAssignment = (HashMap) m_hmCommanderConfig.get(gadgetAssignment.getUniqueID());

					if (hmAssignment == null || hmAssignment.size() == 0)
					{	
						gadgetAssignment.deleteCommanderConfig(connection, contextName, contextPCO, configNameToUse);
					}
					else
					{
						DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

						DocumentBuilder builder = null;	
						Document doc = null;

						try {
							builder = docBuilderFactory.newDocumentBuilder();
							doc = builder.newDocument();
						} catch(ParserConfigurationException e1) {
				            if (Debug.isLoggable(3))
				            {
				                Debug.log(DT, e1);
				            }
						}
						
						if (doc == null)
						{
							return;
						}
	
						Element docNodeSet = doc.createElement(COMMANDER_CONFIG);
						doc.appendChild(docNodeSet);
	
						ConfigData newConfigDS = null;
		
						Element commanderNode = null;
						Element settingNode = null;
						String key = null;
						CommanderConfig cc = null;
		
						bContainsConfig = false;

						for (Iterator i = hmAssignment.keySet().iterator(); i.hasNext();)
						{
							key = (String) i.next();
							cc = (CommanderConfig) hmAssignment.get(key);
								
							if (cc != null)
							{
								newConfigDS = cc.getSettings();
			
								if (newConfigDS != null)
								{
									ConfigSettings collapsedConfigDS = null;
			
									if (configNameToUse.equalsIgnoreCase("bhConfigRW"))
									{
										// remove parent settings
										collapsedConfigDS = (ConfigSettings) newConfigDS.copy();
										collapsedConfigDS.removeParentSettingsFromUserRWSettings();
									}
									else
									{
										collapsedConfigDS = (ConfigSettings) newConfigDS;
									}
			
									if (!collapsedConfigDS.isEmpty())
									{
										bContainsConfig =  true;
									}

									commanderNode = doc.createElement(COMMANDER);
									commanderNode.setAttribute(COMMANDER_UNIQUE_ID, cc.getCommanderID());
									docNodeSet.appendChild(commanderNode);
									settingNode = doc.createElement("config");
									commanderNode.appendChild(settingNode);
				
									// takes care of converting to xml and creating cdata node
									collapsedConfigDS.addSettingsToDOMAtNode(doc, settingNode);
								}
							}
						}
						
						if (bContainsConfig == true)
						{
							ObjectConfigRecord ocrSetting = new ObjectConfigRecord(doc);
							// Gadget-level records carry the assignment ID, matching the
							// three-part key used when reading.
							ocrSetting.setGadgetID((int) gadgetAssignment.getGadgetAssignmentID());
							ocrSetting.setObjectGUID(scheme.getObjectID());
							ocrSetting.setPCO(contextPCO);
							ocrSetting.setSchemeID((int) scheme.getSchemeID());
							ocrSetting.setType(Inheritance.REC_TYPE_COMMANDER);
							ocrSetting.convertDOMtoXML();
							
							ObjectConfig oc = new ObjectConfig(contextPCO, contextName, configNameToUse);

							oc.writeRecord(connection, ocrSetting);
						}
					}
				}
			}
		}
	}
	
	public HashMap getCommanderHashMap()
	{
		return m_hmCommanderConfig;
	}

	public void setCommanderHashMap(HashMap commanderHashMap)
	{
		m_hmCommanderConfig = commanderHashMap;
	}
	
	public ConfigData getCommanderConfig(String uniqueID, String commanderID)
	{
		if (uniqueID == null || uniqueID.length() == 0 ||
		    commanderID == null || commanderID.length() == 0)
		{
			return null;
		}
		
		// A null commander map is not checked here. Before any read or set it throws instead of
		// returning null.
		HashMap hm = (HashMap) m_hmCommanderConfig.get(uniqueID);
		
		if (hm == null)
		{
			return null;
		}
		
		CommanderConfig cc = (CommanderConfig) hm.get(commanderID);
		
		if (cc == null)
		{
			return null;
		}
		
		return cc.getSettings();
	}
	
	public void setCommanderConfig(String uniqueID, String commanderID, ConfigData commanderConfig)
    {
        if (uniqueID == null || uniqueID.length() == 0 ||
            commanderID == null || commanderID.length() == 0)
        {
            return;
        }
        
        if (m_hmCommanderConfig == null)
    	{
    		m_hmCommanderConfig = new HashMap();
    	}
        
        HashMap hmCommanders = (HashMap) m_hmCommanderConfig.get(uniqueID);
        
        if (hmCommanders == null)
        {
            hmCommanders = new HashMap();
        }

        // A null config removes the commander entry. The emptied inner map is not stored back, so
        // a unique ID seen for the first time is not added.
        if (commanderConfig == null)
        {
            hmCommanders.remove(commanderID);
        } 
        else
        {
            CommanderConfig cc = (CommanderConfig) hmCommanders.get(commanderID);
            
            if (cc == null)
            {
                cc = new CommanderConfig();
                
                cc.setCommanderID(commanderID);
                cc.setUniqueID(uniqueID);
                cc.setSettings(commanderConfig);
            }
            else
            {
                cc.setSettings(commanderConfig);
            }
            
            hmCommanders.put(commanderID, cc);
            m_hmCommanderConfig.put(uniqueID, hmCommanders);
        }
    }
	
	public void setUserRWCommanderConfig(String uniqueID, String commanderID, ConfigData commanderConfig)
	{
		setCommanderConfig(uniqueID, commanderID, commanderConfig);
	}
	
	public void addCommanderConfig(Inheritance newConfig)
	{
		if (newConfig != null)
		{
			HashMap hm = null;

			if (m_hmCommanderConfig == null)
			{
				m_hmCommanderConfig = new HashMap();
			}

			hm = newConfig.getCommanderHashMap();
			
			if (hm != null && hm.size() != 0)
			{
				// putAll replaces whole inner maps per unique ID. A later Inheritance with the
				// same key overwrites the earlier one's commanders rather than merging them;
				// mergeCommanderConfig merges instead.
				m_hmCommanderConfig.putAll(hm);
			}
		}
	}
	
	public void mergeCommanderConfig(Inheritance newConfig)
	{
		if (newConfig == null)
		{
			return;
		}
	    
	    HashMap newCommanderConfig = newConfig.getCommanderHashMap();
	    
	    if (newCommanderConfig == null || newCommanderConfig.size() == 0)
	    {
	        return;
	    }
	    
	    CommanderConfig commanderInfo = null;
	    
	    ConfigData selfConfig = null;
	    ConfigData newCD = null;

	    HashMap currentMap = null;
	    HashMap newMap = null;

	    String uniqueID = null;
	    String commanderID = null;

	    if (m_hmCommanderConfig == null)
	    {
	    	m_hmCommanderConfig = new HashMap();
	    }
	    
	    for (Iterator i = newCommanderConfig.keySet().iterator(); i.hasNext();)
	    {
	        uniqueID = (String) i.next();
	        
	        newMap = (HashMap) newCommanderConfig.get(uniqueID);
	        
	        if (newMap == null || newMap.size() == 0)
	        {
	            continue;
	        }

	        CommanderConfig checkForConfig = null;
	        
	        for (Iterator j = newMap.keySet().iterator(); j.hasNext();)
	        {
	            commanderID = (String) j.next();   

	            checkForConfig = (CommanderConfig) newMap.get(commanderID);
	            
	            if (checkForConfig != null)
	            {
	                newCD = checkForConfig.getSettings();
	                
	                // Incoming entries with no settings or empty settings never remove or override
	                // existing ones.
	                if (newCD == null || newCD.isEmpty())
	                {
	                    continue;
	                }
	                
	                // See if we have to create an object for this unique ID
	            	currentMap = (HashMap) m_hmCommanderConfig.get(uniqueID);

	                if (currentMap == null)
	                {
	                	currentMap = new HashMap();
	                }
	                
    	            // See if we have a commander config object for this commander ID
    	            commanderInfo = (CommanderConfig) currentMap.get(commanderID);
    	            
    	            // if nothing matches, just put the new object into the hashmap
	                if (commanderInfo == null)
	                {
	                	// The incoming CommanderConfig object is stored directly, so this map and
	                	// the source share it.
	                	currentMap.put(commanderID, checkForConfig);
    		            m_hmCommanderConfig.put(uniqueID, currentMap);

    	            }
    	            else
    	            {
    	            	// we know that the commander record is there, now see if we have config data for it
    	            	selfConfig = commanderInfo.getSettings();
    	                
            		    if (selfConfig == null)
            		    {
    	                	// there was no config data present, so just put the new commander config into the hashmap
            		    	currentMap.put(commanderID, checkForConfig);
        		            m_hmCommanderConfig.put(uniqueID, currentMap);
        	            }
        	            else
        	            {
        	                // merge the configuration data, we know that we have config data present in both structures
        	                selfConfig.mergeConfig(newCD, false, false);
        	                currentMap.put(commanderID, commanderInfo);
        		            m_hmCommanderConfig.put(uniqueID, currentMap);
        	            }
    	            }
	            }
	        }
	    }
	}
}
