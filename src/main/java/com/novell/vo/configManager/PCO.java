package com.novell.vo.configManager;

import com.novell.vo.authentication.PortalACL;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.authentication.PortalObjectAttribute;
import com.novell.vo.debug.Debug;
import com.novell.vo.rmi.RMIBroker;
import com.novell.vo.sessionManager.PortalSession;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

/**
 * This class represents the core configuration for the Portal.
 */
public class PCO implements Serializable {
    /**
     * Tag passed to every Debug.log call in this class so its log lines can be picked out.
     */
    private final static String DT = "PCO";
    /**
     * Settings key used as a fallback source for the public user when no user object was found on
     * bhObjectList.
     */
    private final static String PUBLIC_USER = "PublicUser";
    public final static String PUBLIC_PASSWORD = "PublicPassword";
    public static final String SERVICE_PROVIDERS = "ServiceProviders";
    public static final String GADGET_GET_DATA_ASYNCH_THRESHOLD = "System.GadgetGetDataAsynchThreshold";
    public final static String CONTEXTLESS_LOGIN = "Contextless Login";
    public final static String CONTEXTLESS_LOGIN_ATTRS = "Contextless Login Attributes";
    public final static String SHOW_EXTENDED_AUTH_ERROR = "Show Extended Authentication Errors";
    public final static String SCHEME_CACHE_TIMEOUT = "Scheme Cache Timeout";
    public final static String SCHEME_CACHE_TIMEOUT_MINUTES = "Scheme Cache Timeout Minutes";
    public final static String LOGGED_IN_USER_SESSION_TIMEOUT = "Logged In User Session Timeout";
    public final static String LOGGED_OUT_USER_SESSION_TIMEOUT = "Logged Out User Session Timeout";
    public final static String COMMUNITY_STORE = "Community Store";
    public final static String EMAIL_SMTP = "Email SMTP Server";
    public final static String LDAP_UPDATE_TIME = "LDAP Automatic Refresh Update Time";
    public final static String AVAILABLE_STAT_BEANS = "Available statBeans";
    public final static String STAT_BEANS = "statBeans";
    public final static String AVAILABLE_LOGGER_BEANS = "Available loggerBeans";
    public final static String LOGGER_BEANS = "loggerBeans";
    public final static String AVAILABLE_SNMP_BEANS = "Available snmpBeans";
    public final static String SNMP_BEANS = "snmpBeans";
    public final static String PROXY_SERVER = "ProxyServer";
    public final static String ENABLE_USER_PAGES = "Enable User Pages";
    public final static String COMMUNITY_CREATION = "Community Creation";
    public final static String COMMUNITY_FILE_DELETE = "Community File Delete";
    public final static String COMMUNITY_PAGE_NAME = "Community Page Name";
    public final static String COMMUNITY_PAGE_MACRO_NAME = "communitypagename";
    public final static String LANGUAGES_FOR_TRANSLATION = "LanguagesForTranslation";
    /**
     * Language codes used when the translation setting has no values of its own; "zh_CN" and
     * "zh_TW" carry a region, unlike the bare ISO codes below.
     */
    public final static String[] LANGUAGES_FOR_TRANSLATION_DEFAULT = {"cs", "de", "en", "es", "fr", "hu", "it", "ja", "pl", "pt", "ru", "sk", "zh_CN", "zh_TW"};
    /**
     * Filled once at class load from the JVM's list of ISO 639 codes, so its contents follow the
     * running Java runtime.
     */
    public final static String[] ALL_LANGUAGES_FOR_TRANSLATION = Locale.getISOLanguages();
    public final static String MODULES_BASE_PATH = "modules";  //$NON-NLS-1$
    public final static String PLUGINS_PATH = "plugins";  //$NON-NLS-1$
    public final static String PORTAL_DESCRIPTION = "PortalDescription";
    /**
     * Stored as 1 for on and 0 for off, to match the integer settings read with
     * getSingleIntSetting.
     */
    public final static int DEFAULT_ENABLE_USER_PAGES = 1;
    public final static int DEFAULT_COMMUNITY_CREATION = 0;
    public final static int DEFAULT_COMMUNITY_FILE_DELETE = 1;
    public final static String COOKIE_AGE = "Cookie Expire Time";
    public final static String ENCRYPTED_PASSWORD_ATTRIBUTE = "Encrypted Password Attribute";
    public final static String COOKIE_NAME = "Cookie Name";
    public final static String FALSE_SETTING = "false";
    public final static String TRUE_SETTING = "true";
    public final static String IFRAME_DETECTION_STRINGS = "IFrameDetectionStrings";
    /**
     * Null until readSettings or setConfigSettings runs; getConfigSettings(pc) uses null as the
     * signal to read.
     */
    private ConfigSettings m_settings = null;
    private String m_sGUID = null;
    private String m_sFDN = null;
    /**
     * Gadget configs keyed by lower-cased DN, so lookups by DN ignore case.
     */
    private Hashtable m_htGadgets = null;
    private Vector m_vGadgetDNList = null;
    private Vector m_vModuleDNList = null;
    private Vector m_vModuleList = null;
    /**
     * Lazy lower-cased DN index over m_vModuleList; readModules sets it back to null so
     * refreshModule rebuilds it from the current list.
     */
    private Hashtable m_htModuleList = null;
    private Vector m_vGroupDNList = null;
    private Vector m_vPortalGroupList = null;
    /**
     * Lazy lower-cased DN index over m_vPortalGroupList; readPortalGroups sets it back to null so
     * refreshPortalGroup rebuilds it before using it.
     */
    private Hashtable m_htPortalGroupList = null;
    private String m_sVersion = null;
    private Vector m_vLocation = null;
    /**
     * Holds the bhConfig values fetched by readParameters so the next readSettings can parse them
     * without a second directory read; cleared once used.
     */
    private Vector m_vCachedRecords = null;   //This is used when reading twice
    private String m_sPublicUser = null;
    private Vector m_vPortalContainerList = null;
    private Vector m_vPageDNList = null;
    private Vector m_vThemeDNList = null;
    private Vector m_vPageSetDNList = null;
    /**
     * Page, theme and page-set configs keyed by GUID, which is also the scheme ID that
     * lookupPortalScheme takes.
     */
    private Hashtable m_htSchemeConfigList = null;
    private Vector m_vCommunityDNList = null;
    /**
     * Community configs keyed by community GUID.
     */
    private Hashtable m_htCommunityConfigList = null;
    private String m_sCommunityContainer = null;
    // private members for service assignments
    private Inheritance m_inheritance = null;
    private Scheme m_servicesScheme = null;
    /**
     * Registered public services by service name; for each name only the lowest priority number is
     * kept.
     */
    private HashMap m_hmRegisteredServices = new HashMap();
    private HashMap m_hmAuthenticatedRegisteredServices = new HashMap();
    /**
     * Copy of the registrations that readRegisteredServices restores m_hmRegisteredServices from.
     */
    private HashMap m_hmManualRegisteredServices = new HashMap();  // this keeps a backup if we're clearing
    private HashMap m_hmManualAuthenticatedRegisteredServices = new HashMap();  // this keeps a backup if we're clearing
    private Vector m_vServiceAssignments = null;
    private Vector m_vAuthenticatedServiceAssignments = null;
    /**
     * Updated whenever either assignment list is rebuilt or a registration changes, so callers can
     * compare it to spot changes.
     */
    private long m_lServiceAssignmentsTimestamp = 0;

    /**
     * Empty instance with no DN; fields are filled through setters, for example before
     * createObject.
     */
    public PCO() {
    }

    /**
     * Holds only the DN and reads nothing; the lazy getters load data on first use.
     */
    public PCO(String sFDN) {
        m_sFDN = sFDN;
    }

    /**
     * This method instantiates a PCO object for an entry in the portal
     * directory. It inspects the object for its configuration parameters and
     * settings.
     *
     * @param pc           the PortalConnection object
     * @param sPCOFullPath the PCO object full distinguished name
     * @throws PortalDirectoryException can occur when reading
     */
    public PCO(PortalConnection pc, String sPCOFullPath) throws PortalDirectoryException {
        m_sFDN = sPCOFullPath;

        // Writes the running portal version into bhVersion when they differ, so the directory
        // always records the version that last loaded this object. A null bhVersion value would
        // throw here.
        String versionAttr = pc.readStringAttribute(m_sFDN, "bhVersion");
        String currentModuleVersion = NPSVersion.getPortalVersion().toString();
        if (!versionAttr.equalsIgnoreCase(currentModuleVersion)) {
            Debug.log(DT, 3, "class version and current directory pco.bhVersion attr don't match; doing an update to the directory");
            pc.writeStringAttribute(m_sFDN, "bhVersion", currentModuleVersion);
        }

        // These steps must run in this order: readParameters fills m_vGadgetDNList and
        // m_vCachedRecords, readSettings consumes the cached records, and readGadgetConfig walks
        // the gadget list.
        readParameters(pc);            //READ LEVEL 1
        readSettings(pc);              //READ LEVEL 2
        readGadgetConfig(pc);          //READ LEVEL 3
        readModules(pc);
       
    }  //end constructor

    /**
     * This method reads the PCO parameters.
     * This method call is read level 1
     *
     * @param pc the PortalConnection object
     * @throws PortalDirectoryException can occur when reading the attributes or when no gadgets are found
     */
    public void readParameters(PortalConnection pc) throws PortalDirectoryException {
        // Read level 1. Every list and table is replaced with a new empty one first, so a second
        // call never mixes old entries with new ones.
        Vector vObjectList = null;
        m_vGadgetDNList = new Vector();
        m_vPortalContainerList = new Vector();
        m_htGadgets = new Hashtable();
        m_vModuleDNList = new Vector();
        m_vPageDNList = new Vector();
        m_vThemeDNList = new Vector();
        m_vPageSetDNList = new Vector();
        m_htSchemeConfigList = new Hashtable();
        m_vCommunityDNList = new Vector();
        m_htCommunityConfigList = new Hashtable();
        Vector vAttrEntries = null;

        //Get ALL info on each object
        vAttrEntries = new Vector();
        // The second argument selects how each attribute's values are decoded; the GUID comes back
        // as bytes and is turned into a String below.
        vAttrEntries.add(new PortalObjectAttribute("bhObjectGUID", 3));
        vAttrEntries.add(new PortalObjectAttribute("bhObjectList", 2));
        vAttrEntries.add(new PortalObjectAttribute("bhVersion", 1));
        vAttrEntries.add(new PortalObjectAttribute("bhLocation", 2));
        vAttrEntries.add(new PortalObjectAttribute("bhCommunityContainer", 1));
        // bhConfig is fetched in the same directory call so readSettings can reuse the values
        // instead of reading again.
        vAttrEntries.add(new PortalObjectAttribute("bhConfig", 4));

        pc.readAttributes(m_sFDN, vAttrEntries);
        int iAttrCount = vAttrEntries.size();
        PortalObjectAttribute paeAttr = null;
        Vector vAttrValues = null;
        String sAttrName = null;

        //Pick out all the data
        for (int i = 0; i < iAttrCount; i++) {
            paeAttr = (PortalObjectAttribute) vAttrEntries.elementAt(i);
            vAttrValues = paeAttr.getData();
            // An attribute with no data leaves its field unchanged, so a missing bhVersion keeps
            // the m_sVersion already held.
            if (vAttrValues != null) {
                sAttrName = paeAttr.getName();
                if (sAttrName.equalsIgnoreCase("bhObjectGUID")) {
                    if (vAttrValues.size() > 0)
                        m_sGUID = new String((byte[]) vAttrValues.elementAt(0));
                } else if (sAttrName.equalsIgnoreCase("bhObjectList")) //List of all...
                {
                    vObjectList = vAttrValues;
                } else if (sAttrName.equalsIgnoreCase("bhVersion")) {
                    if (vAttrValues.size() > 0) {
                        m_sVersion = (String) vAttrValues.elementAt(0);
                    }
                } else if (sAttrName.equalsIgnoreCase("bhLocation")) {
                    // The value vector is kept as the field itself, not copied.
                    m_vLocation = vAttrValues;
                } else if (sAttrName.equalsIgnoreCase("bhCommunityContainer")) {
                    m_sCommunityContainer = paeAttr.getStringValue();
                } else if (sAttrName.equalsIgnoreCase("bhConfig")) {
                    m_vCachedRecords = vAttrValues;
                }
            }
        }

        //Ensure that we have a valid GUID
        if (m_sGUID == null) {
            return;
        }

        //Ensure that there are gadgets on this PCO
        if (vObjectList.size() == 0) {
            ResourceBundle rb = ConfigManager.getResourceBundle();
            MessageFormat mf = new MessageFormat(rb.getString("No_gadgets_found_on_0"));
            throw new PortalDirectoryException(mf.format(new Object[]{m_sFDN}));

        }

        // Splits bhObjectList into gadget DNs and container DNs; the one user object found on the
        // list becomes the public user.
        m_sPublicUser = filterPortalDNList(pc, vObjectList, m_vGadgetDNList, m_vPortalContainerList);

    }  //end readParameters

    /**
     * This method reads the PCO settings.
     * This method call is read level 2
     * This method call must be called after readParameters has been called
     *
     * @param pc the PortalConnection object
     * @throws PortalDirectoryException can occur when reading config for the object
     */
    public void readSettings(PortalConnection pc) throws PortalDirectoryException {

        //Get and read in the config info
        ObjectConfig oc = new ObjectConfig(getGUID(pc), m_sFDN, "bhConfig");
        if (m_vCachedRecords != null) {  //Is this read being called twice
            oc.read(m_vCachedRecords);
            m_vCachedRecords = null;
        } else {  //No cache, do normal read
            oc.read(pc);
        }

        // Only type-0 records are looked at; with none found, empty default settings are used so
        // m_settings is never left null by this method.
        Vector vRecords = oc.getRecords(0);
        if (vRecords == null || vRecords.isEmpty()) {
            m_settings = new ConfigSettings();
        } else {
            Enumeration e = vRecords.elements();
            // The loop breaks after the first record, so any extra config records are ignored.
            while (e.hasMoreElements()) {
                ObjectConfigRecord rcdConfig = (ObjectConfigRecord) e.nextElement();

                //We only want the first config settings
                ConfigSettings settings = new ConfigSettings(rcdConfig);
                settings.readSettings();
                m_settings = settings;
                break;
            }
        }
    }  //end readSettings

    /**
     * This method reads the PCO portal groups.
     * This method call is read level 1
     *
     * @param pc the PortalConnection object
     * @throws PortalDirectoryException can occur when reading group list
     */
    public void readPortalGroups(PortalConnection pc) throws PortalDirectoryException {
        String sObjDN = null;
        PortalGroupConfig pgc = null;
        DynamicGroupConfig dgc = null;
        String sObjectClass = null;

        Vector vPortalGroups = pc.readMultiStringAttribute(m_sFDN, "bhGroupList");

        // The DN list is the vector returned by the directory read, not a copy.
        m_vGroupDNList = vPortalGroups;

        m_vPortalGroupList = new Vector();
        // Cleared so refreshPortalGroup rebuilds its lookup index from the new list.
        m_htPortalGroupList = null;

        for (int i = 0; i < vPortalGroups.size(); i++) {
            sObjDN = (String) vPortalGroups.elementAt(i);
            sObjectClass = pc.getObjectType(sObjDN);
            if (sObjectClass.equals("bhPortalGroup")) {
                if (Debug.isLoggable(3)) {
                    // The capacity of 25 plus the DN length fits the fixed prefix, so the buffer
                    // does not grow.
                    StringBuffer sb = new StringBuffer(25 + sObjDN.length());
                    sb.append("Reading Portal Group Config: ");
                    sb.append(sObjDN);
                    Debug.log(DT, 3, sb.toString());
                }
                pgc = new PortalGroupConfig(pc, sObjDN, m_sGUID);
                pgc.readConfig(pc, getGUID(pc));
                m_vPortalGroupList.add(pgc);
            } else if (sObjectClass.equals("dynamicGroup")) {
                if (Debug.isLoggable(3)) {
                    StringBuffer sb = new StringBuffer(25 + sObjDN.length());
                    sb.append("Reading Dynamic Group Config: ");
                    sb.append(sObjDN);
                    Debug.log(DT, 3, sb.toString());
                }
                dgc = new DynamicGroupConfig(pc, sObjDN, m_sGUID);
                dgc.readConfig(pc, getGUID(pc));
                m_vPortalGroupList.add(dgc);
            }
        }
    }  //end readPortalGroups

    /**
     * Loads a ModuleConfig for each bhModuleList entry whose object type is still bhModule; other
     * entries stay in the DN list but get no config. A missing attribute gives an empty list.
     */
    public void readModules(PortalConnection pc) throws PortalDirectoryException {
        String sObjDN = null;
        ModuleConfig moduleConfig = null;

        // get the module list
        m_vModuleDNList = pc.readMultiStringAttribute(m_sFDN, "bhModuleList");
        if (null == m_vModuleDNList)
            m_vModuleDNList = new Vector();

        m_vModuleList = new Vector();
        // Cleared so refreshModule rebuilds its lower-cased index from the new list.
        m_htModuleList = null;
        for (int i = 0; i < m_vModuleDNList.size(); i++) {
            // check and make sure we are still actually a configured module before using it
            sObjDN = (String) m_vModuleDNList.elementAt(i);
            String objType = pc.getObjectType(sObjDN);
            if (objType.equals("bhModule")) {
                if (Debug.isLoggable(3)) {
                    StringBuffer sb = new StringBuffer(25 + sObjDN.length());
                    sb.append("Reading module: ");
                    sb.append(sObjDN);
                    Debug.log(DT, 3, sb.toString());
                }

                moduleConfig = new ModuleConfig(pc, sObjDN, m_sGUID);
                m_vModuleList.add(moduleConfig);
            }  // if modules
        } // for each module DN
    }  // end readModules()

    /**
     * refreshes a portal group object reference
     *
     * @param pc      the PortalConnection object
     * @param sGrpDN  the group distinguished name
     * @throws PortalDirectoryException can occur when reading group list
     */
    public void refreshPortalGroup(PortalConnection pc, String sGrpDN) throws PortalDirectoryException {
        // Brings one group in line with the directory. If the group is still on bhGroupList, its
        // config is read again and takes the place of any cached one; if not, it is dropped from
        // both the DN list and the cache.
        String sGrpObjClass = null;
        Object objPGC = null;

        //Get the array of group DN's associated with this PCO
        Vector vPortalGroups = pc.readMultiStringAttribute(m_sFDN, "bhGroupList");
        // The index is built lazily from the list, keyed by lower-cased FDN, so DN case does not
        // affect matching.
        if (m_htPortalGroupList == null) {
            m_htPortalGroupList = new Hashtable();
            if (m_vPortalGroupList != null) {
                for (int i = 0; i < m_vPortalGroupList.size(); i++) {
                    objPGC = m_vPortalGroupList.elementAt(i);
                    if (objPGC instanceof PortalGroupConfig) {
                        PortalGroupConfig pgc = null;
                        pgc = (PortalGroupConfig) m_vPortalGroupList.elementAt(i);
                        m_htPortalGroupList.put(pgc.getFDN().toLowerCase(), pgc);
                    } else if (objPGC instanceof DynamicGroupConfig) {
                        DynamicGroupConfig dgc = null;
                        dgc = (DynamicGroupConfig) m_vPortalGroupList.elementAt(i);
                        m_htPortalGroupList.put(dgc.getFDN().toLowerCase(), dgc);
                    }
                }
            }
        }

        //Verify portal has the group, update array to include it
        String sPortalGroupDN = PortalConnection.containsString(vPortalGroups, sGrpDN);
        if (sPortalGroupDN != null) {
            // get the objects group type
            sGrpObjClass = pc.getObjectType(sGrpDN);
            //Create the PortalGroup Config parameter
            objPGC = null;
            // Object types other than the two group classes leave objPGC null, so nothing is
            // cached for them.
            if (sGrpObjClass.equals("bhPortalGroup")) {
                objPGC = new PortalGroupConfig(pc, sGrpDN, m_sGUID);
                PortalGroupConfig pgc = (PortalGroupConfig) objPGC;
                // Unlike readPortalGroups, this readConfig call passes no PCO GUID.
                pgc.readConfig(pc);
                //Add to the vector and hashtable
            } else if (sGrpObjClass.equals("dynamicGroup")) {
                objPGC = new DynamicGroupConfig(pc, sGrpDN, m_sGUID);
                DynamicGroupConfig dgc = (DynamicGroupConfig) objPGC;
                dgc.readConfig(pc);
            }
            if (objPGC != null) {
                //If it is already referenced, remove it so we can make
                //this a fresh reference.
                Object objOld = m_htPortalGroupList.get(sGrpDN.toLowerCase());
                // Drops the stale entry from both the list and the index so the group is never
                // held twice.
                if (objOld != null) {
                    m_vPortalGroupList.remove(objOld);
                    m_htPortalGroupList.remove(sGrpDN.toLowerCase());
                }
                //Update reference arrays
                m_vPortalGroupList.add(objPGC);
                m_htPortalGroupList.put(sGrpDN.toLowerCase(), objPGC);
                sPortalGroupDN = PortalConnection.containsString(m_vGroupDNList, sGrpDN);
                // Adds the DN only when no match exists, so the DN list gets no duplicates that
                // differ only in case.
                if (sPortalGroupDN == null) { //force proper case update
                    m_vGroupDNList.add(sGrpDN);
                }
            }
        } else {  //Remove group from the collection
            sPortalGroupDN = PortalConnection.containsString(m_vGroupDNList, sGrpDN);
            if (sPortalGroupDN != null) {
                m_vGroupDNList.remove(sPortalGroupDN);
            }
            // The index was built above, so it is not null on this path.
            Object objOld = m_htPortalGroupList.get(sGrpDN.toLowerCase());
            if (objOld != null) {
                m_vPortalGroupList.remove(objOld);
                m_htPortalGroupList.remove(sGrpDN.toLowerCase());
            }
        }
    }  //end refreshPortalGroup

    /**
     * Same as refreshPortalGroup, but for modules. Every gadget of a module that is refreshed is
     * also refreshed, so gadget caches follow module changes.
     */
    public void refreshModule(PortalConnection pc, String sModuleDN) throws PortalDirectoryException {
        String sModuleObjClass = null;
        ModuleConfig objMC = null;
        ModuleConfig objPGC = null;

        //Get the array of module DN's associated with this PCO
        Vector vModules = pc.readMultiStringAttribute(m_sFDN, "bhModuleList");
        // The index is built lazily from the list, keyed by lower-cased FDN.
        if (m_htModuleList == null) {
            m_htModuleList = new Hashtable();
            if (m_vModuleList != null) {
                for (int i = 0; i < m_vModuleList.size(); i++) {
                    objPGC = (ModuleConfig) m_vModuleList.elementAt(i);
                    objPGC = (ModuleConfig) m_vModuleList.elementAt(i);
                    m_htModuleList.put(objPGC.getFDN().toLowerCase(), objPGC);
                }
            }
        }

        //Verify portal has the module, update array to include it
        String sGrpDN = PortalConnection.containsString(vModules, sModuleDN);
        if (sGrpDN != null) {
            // get the objects type
            sModuleObjClass = pc.getObjectType(sModuleDN);
            //Create the Module Config parameter
            objMC = null;
            // Objects that are no longer of type bhModule are not cached again, even though they
            // are still on bhModuleList.
            if (sModuleObjClass.equals("bhModule")) {
                objPGC = new ModuleConfig(pc, sModuleDN, m_sGUID);
                objMC = objPGC;
            }
            if (objMC != null) {
                //If it is already referenced, remove it so we can make
                //this a fresh reference.
                Object objOld = m_htModuleList.get(sModuleDN.toLowerCase());
                if (objOld != null) {
                    m_vModuleList.remove(objOld);
                    m_htModuleList.remove(sModuleDN.toLowerCase());
                }
                //Update reference arrays
                if (null == m_vModuleList)
                    m_vModuleList = new Vector();
                m_vModuleList.add(objMC);
                m_htModuleList.put(sModuleDN.toLowerCase(), objMC);
                sGrpDN = PortalConnection.containsString(m_vModuleDNList, sModuleDN);
                if (sGrpDN == null) { //force proper case update
                    m_vModuleDNList.add(sModuleDN);
                }
            }
            // objPGC is only non-null here when a new ModuleConfig was made just above, so only
            // that module's gadgets are refreshed.
            if (objPGC != null) {
                // get the gadget list
                Vector vModuleGadgetList = objPGC.getGadgetList();
                if (vModuleGadgetList != null) {
                    // for each gadget, make sure appropriate refresh location updates made
                    for (int i = 0; i < vModuleGadgetList.size(); i++) {
                        // Each gadget DN is checked against bhObjectList in refreshGadgetConfig,
                        // so gadgets that are no longer on the portal are dropped from the cache.
                        refreshGadgetConfig(pc, (String) vModuleGadgetList.elementAt(i));
                    } // for each gadget in module
                }
            }  // end if objPGC
        } else {  //Remove module from the collection
            sGrpDN = PortalConnection.containsString(m_vModuleDNList, sModuleDN);
            if (sGrpDN != null) {
                m_vModuleDNList.remove(sGrpDN);
            }
            Object objOld = m_htModuleList.get(sModuleDN.toLowerCase());
            if (objOld != null) {
                m_vModuleList.remove(objOld);
                m_htModuleList.remove(sModuleDN.toLowerCase());
            }
        }
    }  // end refreshModule

    /**
     * This method reads in and caches all portal object's config info
     * such as pages, themes and page configurations.
     * The hashtable of portal objects uses their schemes as keys. This
     * allows us to make a call that says "lookup this scheme" and
     * we get back its configuration object directly.
     *
     * @param pc the PortalConnection object
     * @throws com.novell.vo.authentication.PortalDirectoryException
     *          See exception message
     */
    public void readPortalSchemes(PortalConnection pc) throws PortalDirectoryException {
        // Replaces the page, theme and page-set cache with a new table built here, so entries
        // removed from the directory disappear. Each list read here must not be null.
        String sObjDN = null;
        PageConfig pc2 = null;
        ThemeConfig tc = null;
        PageSetConfig psc = null;
        CommunityConfig cmc = null;
        Hashtable htPortalSchemes = new Hashtable();

        // pages
        m_vPageDNList = pc.readMultiStringAttribute(m_sFDN, "bhPageList");
        for (int i = 0; i < m_vPageDNList.size(); i++) {
            sObjDN = (String) m_vPageDNList.elementAt(i);
            if (Debug.isLoggable(3)) {
                StringBuffer sb = new StringBuffer(16 + sObjDN.length());
                sb.append("Reading page: ");
                sb.append(sObjDN);
                Debug.log(DT, 3, sb.toString());
            }

            pc2 = new PageConfig(pc, sObjDN);

            // Objects with no GUID are skipped, since the GUID is the lookup key; they stay in the
            // DN list.
            if (pc2.getGUID() != null) {
                pc2.readConfig(pc, getGUID(pc));
                htPortalSchemes.put(pc2.getGUID(), pc2);
            } else {
                if (Debug.isLoggable(3)) {
                    StringBuffer sb = new StringBuffer(16 + sObjDN.length());
                    sb.append("Invalid page: ");
                    sb.append(sObjDN);
                    Debug.log(DT, 3, sb.toString());
                }
            }
        }

        //themes
        m_vThemeDNList = pc.readMultiStringAttribute(m_sFDN, "bhThemeList");
        for (int i = 0; i < m_vThemeDNList.size(); i++) {
            sObjDN = (String) m_vThemeDNList.elementAt(i);
            if (Debug.isLoggable(3)) {
                StringBuffer sb = new StringBuffer(16 + sObjDN.length());
                sb.append("Reading theme: ");
                sb.append(sObjDN);
                Debug.log(DT, 3, sb.toString());
            }
            tc = new ThemeConfig(pc, sObjDN);
            if (tc.getGUID() != null) {
                tc.readConfig(pc, getGUID(pc));
                htPortalSchemes.put(tc.getGUID(), tc);
            } else {
                if (Debug.isLoggable(3)) {
                    StringBuffer sb = new StringBuffer(16 + sObjDN.length());
                    sb.append("Invalid theme: ");
                    sb.append(sObjDN);
                    Debug.log(DT, 3, sb.toString());
                }
            }
        }

        //page sets
        m_vPageSetDNList = pc.readMultiStringAttribute(m_sFDN, "bhPageSetList");
        for (int i = 0; i < m_vPageSetDNList.size(); i++) {
            sObjDN = (String) m_vPageSetDNList.elementAt(i);
            if (Debug.isLoggable(3)) {
                StringBuffer sb = new StringBuffer(20 + sObjDN.length());
                sb.append("Reading page set: ");
                sb.append(sObjDN);
                Debug.log(DT, 3, sb.toString());
            }
            // Page sets are not given a readConfig call, unlike pages and themes; only the GUID is
            // needed to cache them.
            psc = new PageSetConfig(pc, sObjDN);
            if (psc.getGUID() != null)  //Is this a valid page set
            {
                htPortalSchemes.put(psc.getGUID(), psc);
            }
        }

        // Assigned only after all three lists are read, so readers never see a half-built table.
        // If a read throws, the old table stays.
        m_htSchemeConfigList = htPortalSchemes;  //Cache for later

        //Now, get communities
        Hashtable htCommunityConfigs = new Hashtable();
        m_vCommunityDNList = pc.readMultiStringAttribute(m_sFDN, "bhCommunityList");
        for (int i = 0; i < m_vCommunityDNList.size(); i++) {
            sObjDN = (String) m_vCommunityDNList.elementAt(i);
            // readCommunity returns null for DNs whose type is not bhCommunity; those are skipped.
            cmc = readCommunity(pc, sObjDN);
            if (cmc != null) {
                if (cmc.getGUID() != null) {
                    htCommunityConfigs.put(cmc.getGUID(), cmc);
                }
            }
        }
        m_htCommunityConfigList = htCommunityConfigs;  //Cache for later

    }  //end readPortalSchemes

    /**
     * used to update a community object reference
     *
     * @param pc              the PortalConnection object
     * @param sCommunityDN    the community's distinguished name
     * @throws PortalDirectoryException can occur when reading the community
     */
    public void refreshPortalCommunity(PortalConnection pc, String sCommunityDN) throws PortalDirectoryException {
        // Adds or updates one community in the cache when it is still on bhCommunityList. A
        // community that has been removed is not taken out of the cache here.
        // m_htCommunityConfigList must already exist.
        CommunityConfig cc = null;
        //Get the array of community DN's associated with this PCO
        Vector vCommunities = pc.readMultiStringAttribute(m_sFDN, "bhCommunityList");
        //Verify portal has the community, update array to include it
        String sCommunityDN_Check = PortalConnection.containsString(vCommunities, sCommunityDN);
        if (sCommunityDN_Check != null) {
            cc = readCommunity(pc, sCommunityDN);
            if (cc != null) {
                if (cc.getGUID() != null) {
                    m_htCommunityConfigList.put(cc.getGUID(), cc);
                }
            }

            //Update reference arrays
            //If it already exists, don't add it again (done for case consistancy)
            if (PortalConnection.containsString(m_vCommunityDNList, sCommunityDN) == null) {
                m_vCommunityDNList.add(sCommunityDN);
            }
        }
    }  //end refreshPortalCommunity

    /**
     * reads in public and authenticated Portal gadget services.
     *
     * @param pc the PortalConnection object
     */
    public void readPublicServices(PortalConnection pc) {
        // read the registered services
        readRegisteredServices();

        m_inheritance = new Inheritance();
        m_inheritance.setBaseDirectoryObject(m_sFDN);

        // Needs m_sGUID to be set already.
        m_inheritance.readAll(pc, m_sGUID, true, false, true);
        // Clearing these caches forces the two getters below to rebuild both assignment lists with
        // the new inheritance data.
        m_servicesScheme = null;  // force recalc of services
        m_vServiceAssignments = null;
        getServiceAssignments();
        m_vAuthenticatedServiceAssignments = null;
        getAuthenticatedServiceAssignments();

    }  //end readPublicServices

    /**
     * Finds the portal object data for a scheme ID
     *
     * @param sSchemeID  the scheme id
     * @return the portal object configuration data for the scheme ID
     */
    public Object lookupPortalScheme(String sSchemeID) {
        Object objScheme = null;
        // Null before readPortalSchemes has run; callers then get null, the same as for an unknown
        // ID.
        if (m_htSchemeConfigList == null) {
            return objScheme;
        }
        objScheme = m_htSchemeConfigList.get(sSchemeID);
        return objScheme;
    }  //end lookupPortalScheme

    /**
     * Finds the portal object data for a community ID
     *
     * @param sCommunityID  the community scheme id
     * @return the portal object configuration data for the scheme ID
     */
    public CommunityConfig lookupPortalCommunity(String sCommunityID) {
        CommunityConfig cmcConfig = null;
        if (m_htCommunityConfigList == null) {
            return cmcConfig;
        }
        cmcConfig = (CommunityConfig) m_htCommunityConfigList.get(sCommunityID);
        return cmcConfig;
    }  //end lookupPortalCommunity

    /**
     * This method updates the portal with new, changed or deleted
     * pages, themes or page sets.
     *
     * @param pc the PortalConnection object
     * @param sSchemeKey  the scheme DN
     * @throws PortalDirectoryException can occur when reading objects
     */
    public void refreshPortalScheme(PortalConnection pc, String sSchemeKey) throws PortalDirectoryException {
        // Brings one page, theme or page set in line with the directory. The key is matched
        // case-insensitively against the cached DN lists. A known DN that can no longer be
        // resolved is removed; one that still exists is read again; an unknown DN makes every list
        // sync in new entries.
        Object objTempRef = null;
        PortalGroupConfig pgc = null;
        PageConfig pcTemp = null;
        ThemeConfig tc = null;
        PageSetConfig pcsTemp = null;
        Vector vLists = null;
        int iMatchFound = 0;
        String sMatchDN = null;
        String sSchemeType = null;
        Vector vMatch = null;

        sSchemeType = null;
        vMatch = null;

        //Is DN a page?
        sMatchDN = PortalConnection.containsString(m_vPageDNList, sSchemeKey);
        // Checked in order page, theme, page set; vMatch is left pointing at the list that
        // matched, for the removal below.
        if (sMatchDN == null) {
            sMatchDN = PortalConnection.containsString(m_vThemeDNList, sSchemeKey);
            if (sMatchDN == null) {
                sMatchDN = PortalConnection.containsString(m_vPageSetDNList, sSchemeKey);
                if (sMatchDN != null) {
                    vMatch = m_vPageSetDNList;
                }
            } else {
                vMatch = m_vThemeDNList;
            }
        } else {
            vMatch = m_vPageDNList;
        }

        if (sMatchDN != null) {
            //Scheme is in our cache for update or removal
            String sGUID = null;
            boolean mblExists = false;
            try {
                // A failed GUID lookup is treated as "object deleted" and not passed on to the
                // caller.
                sGUID = pc.getObjectGUID(sSchemeKey);
                mblExists = true;
            } catch (PortalDirectoryException e) {
                mblExists = false;
            }

            if (mblExists == false) {
                //clean up all entries when the DN can't be found
                vMatch.remove(sMatchDN);

                // Hashtable.remove while walking elements() does not throw, since this Enumeration
                // is not fail-fast; the loop matches by FDN because the GUID of a deleted object
                // cannot be read.
                Enumeration e = m_htSchemeConfigList.elements();
                while (e.hasMoreElements()) {
                    objTempRef = e.nextElement();

                    if (objTempRef instanceof PageConfig) {
                        pcTemp = (PageConfig) objTempRef;
                        if (pcTemp.getFDN().equalsIgnoreCase(sMatchDN)) {
                            m_htSchemeConfigList.remove(pcTemp.getGUID());
                        }
                    } else if (objTempRef instanceof ThemeConfig) {
                        tc = (ThemeConfig) objTempRef;
                        if (tc.getFDN().equalsIgnoreCase(sMatchDN)) {
                            m_htSchemeConfigList.remove(tc.getGUID());
                        }
                    } else if (objTempRef instanceof PageSetConfig) {
                        pcsTemp = (PageSetConfig) objTempRef;
                        if (pcsTemp.getFDN().equalsIgnoreCase(sMatchDN)) {
                            m_htSchemeConfigList.remove(pcsTemp.getGUID());
                        }
                    }
                }
            } else  //DN still exists, refresh its cache entry
            {
                // The type of the cached entry decides how the object is read again; a GUID that
                // is not in the cache matches no branch, so nothing is refreshed.
                objTempRef = m_htSchemeConfigList.get(sGUID);

                if (objTempRef instanceof PageConfig) {
                    pcTemp = new PageConfig(pc, sSchemeKey);
                    pcTemp.readConfig(pc, getGUID(pc));

                    // Removed before the put, so a changed GUID does not leave the old entry
                    // behind.
                    m_htSchemeConfigList.remove(sGUID);
                    if (pcTemp.getGUID() != null) {
                        m_htSchemeConfigList.put(pcTemp.getGUID(), pcTemp);
                    }
                } else if (objTempRef instanceof ThemeConfig) {
                    tc = new ThemeConfig(pc, sSchemeKey);
                    tc.readConfig(pc, getGUID(pc));
                    m_htSchemeConfigList.remove(sGUID);
                    if (tc.getGUID() != null) {
                        m_htSchemeConfigList.put(tc.getGUID(), tc);
                    }
                } else if (objTempRef instanceof PageSetConfig) {
                    pcsTemp = new PageSetConfig(pc, sSchemeKey);
                    m_htSchemeConfigList.remove(sGUID);
                    if (pcsTemp.getGUID() != null) {
                        m_htSchemeConfigList.put(pcsTemp.getGUID(), pcsTemp);
                    }
                }
            }  //end else scheme removed

        } else { //The scheme was not in our reference list, check to see if it exists on the portal directory

            // sync up page objects
            Vector vPages = pc.readMultiStringAttribute(m_sFDN, "bhPageList");
            String sPageDN = null;
            for (int i = 0; i < vPages.size(); i++) {
                sPageDN = (String) vPages.elementAt(i);
                //Verify the page is actually there, if not, add it
                if (PortalConnection.containsString(m_vPageDNList, sPageDN) == null) {
                    pcTemp = new PageConfig(pc, sPageDN);
                    pcTemp.readConfig(pc, getGUID(pc));

                    if (pcTemp.getGUID() != null) {
                        m_htSchemeConfigList.put(pcTemp.getGUID(), pcTemp);
                    }

                    //Update reference arrays
                    vMatch = m_vPageDNList;
                    vMatch.add(sPageDN);
                }
            }

            // sync up theme objects
            Vector vThemes = pc.readMultiStringAttribute(m_sFDN, "bhThemeList");
            String sThemeDN = null;
            for (int i = 0; i < vThemes.size(); i++) {
                sThemeDN = (String) vThemes.elementAt(i);
                //Verify the theme is actually there, if not, add it
                if (PortalConnection.containsString(m_vThemeDNList, sThemeDN) == null) {
                    tc = new ThemeConfig(pc, sThemeDN);
                    tc.readConfig(pc, getGUID(pc));
                    if (tc.getGUID() != null) {
                        m_htSchemeConfigList.put(tc.getGUID(), tc);
                    }
                    vMatch = m_vThemeDNList;
                    vMatch.add(sThemeDN);
                }
            }

            // sync up page set objects
            Vector vPageSets = pc.readMultiStringAttribute(m_sFDN, "bhPageSetList");
            String sPageSetDN = null;
            for (int i = 0; i < vPageSets.size(); i++) {
                sPageSetDN = (String) vPageSets.elementAt(i);
                //Verify the page set is actually there, if not, add it
                if (PortalConnection.containsString(m_vPageSetDNList, sPageSetDN) == null) {
                    vMatch = m_vPageSetDNList;
                    pcsTemp = new PageSetConfig(pc, sPageSetDN);
                    // An entry with no GUID is still added to the DN list, so it is not tried
                    // again on the next sync.
                    if (pcsTemp.getGUID() != null) {
                        m_htSchemeConfigList.put(pcsTemp.getGUID(), pcsTemp);
                    }

                    //Update reference arrays
                    vMatch.add(sPageSetDN);
                }
            }
        } //end else ... not in reference list

    }  //end refreshPortalScheme

    /**
     * returns the hash table of schemes.
     *
     * @return  the hashtable of schemes key = scheme ID, value = scheme data
     */
    public Hashtable getSchemeConfigList() {
        // The live table is returned, not a copy; changes made by callers affect the cache.
        return m_htSchemeConfigList;
    }  //end getSchemeConfigList

    /**
     * returns a vector of all the user pages
     *
     * @return the vector of user pages
     */
    public Vector getUserPageList() {
        return getUserPageList(null);
    }  //end getUserPageList

    /**
     * returns a user page vector for a given group DN
     *
     * @param sGroupDN the Dynamic group DN string
     * @return the vector of user pages for the given group
     */
    public Vector getUserPageList(String sGroupDN) {
        // Collects pages whose user filter matches sGroupDN, ignoring case. A null or empty
        // sGroupDN selects the pages with no user filter. Returns an empty vector before the
        // schemes are read.
        Object objTempRef = null;
        PageConfig pc = null;
        String sUserFilter = null;
        Vector vOut = new Vector();

        if (m_htSchemeConfigList == null) {
            return vOut;
        }

        Enumeration eTheList = m_htSchemeConfigList.elements();
        while (eTheList.hasMoreElements()) {
            objTempRef = eTheList.nextElement();
            if (objTempRef instanceof PageConfig) {
                pc = (PageConfig) objTempRef;
                sUserFilter = pc.getUserFilterString();
                // Example: with sGroupDN "" and filter "", the page is included; with sGroupDN ""
                // and filter "cn=g", it is left out, since "" does not equal "cn=g".
                if ((sGroupDN == null || sGroupDN.length() == 0)
                        && (sUserFilter == null || sUserFilter.length() == 0)) {
                    vOut.add(objTempRef);
                    continue;
                }
                if (sGroupDN != null) {
                    if (sGroupDN.equalsIgnoreCase(sUserFilter) == true) {
                        vOut.add(objTempRef);
                        continue;
                    }
                }
            }
        }
        return vOut;
    }  //end getUserPageList

    /**
     * returns a vector of all the pages associated with this PCO
     *
     * @return the vector of pages for this PCO
     */
    public Vector getPageList() {
        return getPageList(null);
    }  //end getPageList

    /**
     * returns a vector of the pages based on the group scheme filter group.
     *
     * @param sGroupDN the group DN string the Dynamic group filter rules
     * @return the vector of pages
     */
    public Vector getPageList(String sGroupDN) {
        // Same selection as getUserPageList, but matched on the admin filter string instead of the
        // user filter.
        Object objTempRef = null;
        PageConfig pc = null;
        String sAdminFilter = null;
        Vector vOut = new Vector();

        if (m_htSchemeConfigList == null) {
            return vOut;
        }

        Enumeration eTheList = m_htSchemeConfigList.elements();
        while (eTheList.hasMoreElements()) {
            objTempRef = eTheList.nextElement();
            if (objTempRef instanceof PageConfig) {
                pc = (PageConfig) objTempRef;
                sAdminFilter = pc.getAdminFilterString();
                if ((sGroupDN == null || sGroupDN.length() == 0)
                        && (sAdminFilter == null || sAdminFilter.length() == 0)) {
                    vOut.add(objTempRef);
                    continue;
                }
                if (sGroupDN != null) {
                    if (sGroupDN.equalsIgnoreCase(sAdminFilter) == true) {
                        vOut.add(objTempRef);
                        continue;
                    }
                }
            }
        }
        return vOut;
    }  //end getPageList

    /**
     * returns a vector of all the themes associated with this PCO or a group
     *
     * @return the vector of themes
     */
    public Vector getThemeList() {
        return getThemeList(null);
    }  //end getThemeList

    /**
     * returns a vector of  all the themes associated with a given group
     *
     * @param sGroupDN the group DN string
     * @return the vector of themes
     */
    public Vector getThemeList(String sGroupDN) {
        // Same filter rule as getPageList, applied to ThemeConfig entries.
        Object objTempRef = null;
        ThemeConfig tc = null;
        String sAdminFilter = null;
        Vector vOut = new Vector();

        if (m_htSchemeConfigList == null) {
            return vOut;
        }

        Enumeration eTheList = m_htSchemeConfigList.elements();
        while (eTheList.hasMoreElements()) {
            objTempRef = eTheList.nextElement();
            if (objTempRef instanceof ThemeConfig) {
                tc = (ThemeConfig) objTempRef;
                sAdminFilter = tc.getAdminFilterString();
                if ((sGroupDN == null || sGroupDN.length() == 0)
                        && (sAdminFilter == null || sAdminFilter.length() == 0)) {
                    vOut.add(objTempRef);
                    continue;
                }
                if (sGroupDN != null) {
                    if (sGroupDN.equalsIgnoreCase(sAdminFilter) == true) {
                        vOut.add(objTempRef);
                        continue;
                    }
                }
            }
        }
        return vOut;
    }  //end getThemeList

    /**
     * returns a vector of all the page sets associated with this PCO
     *
     * @return the vector of page sets
     */
    public Vector getPageSetList() {
        return getPageSetList(null);
    }  //end getPageSetList

    /**
     * returns a vector of the page sets associated with a given group
     *
     * @param sGroupDN the group DN string
     * @return the vector of page sets
     */
    public Vector getPageSetList(String sGroupDN) {
        // Same filter rule as getPageList, applied to PageSetConfig entries.
        Object objTempRef = null;
        PageSetConfig psc = null;
        String sAdminFilter = null;
        Vector vOut = new Vector();

        if (m_htSchemeConfigList == null) {
            return vOut;
        }

        Enumeration eTheList = m_htSchemeConfigList.elements();
        while (eTheList.hasMoreElements()) {
            objTempRef = eTheList.nextElement();
            if (objTempRef instanceof PageSetConfig) {
                psc = (PageSetConfig) objTempRef;
                sAdminFilter = psc.getAdminFilterString();
                if ((sGroupDN == null || sGroupDN.length() == 0)
                        && (sAdminFilter == null || sAdminFilter.length() == 0)) {
                    vOut.add(objTempRef);
                    continue;
                }
                if (sGroupDN != null) {
                    if (sGroupDN.equalsIgnoreCase(sAdminFilter) == true) {
                        vOut.add(objTempRef);
                        continue;
                    }
                }
            }
        }
        return vOut;
    }  //end getPageSetList

    /**
     * returns a vector of all the communities associated with this PCO
     *
     * @param pc the PortalConnection object
     * @return  the vecotr of all the communites
     * @throws PortalDirectoryException can occur when reading community list
     */
    public Vector getCommunityList(PortalConnection pc) throws PortalDirectoryException {
        // Loading communities also reloads all pages, themes and page sets, since they are read
        // together.
        if (m_htCommunityConfigList == null) {
            readPortalSchemes(pc);
        }

        return getCommunityList();

    }  //end getCommunityList(c)

    /**
     * returns a vector of all the communities objects associated with this PCO
     *
     * @return the vector of communities
     */
    public Vector getCommunityList() {
        // Returns a new vector each call, so adding to or removing from it does not change the
        // cache; the elements are the cached objects themselves.
        Object objTempRef = null;
        Vector vOut = new Vector();

        if (m_htCommunityConfigList == null) {
            return vOut;
        }

        Enumeration eTheList = m_htCommunityConfigList.elements();
        while (eTheList.hasMoreElements()) {
            objTempRef = eTheList.nextElement();
            vOut.add(objTempRef);
        }
        return vOut;
    }  //end getCommunityList

    /**
     * returns a vector of Community GUIDs.
     * This doesn't look into the directory but returns a quick cashed list.
     *
     * @return the vector of all the Community GUIDs
     */
    public Vector getCommunityGUIDList() {
        // Lists the cached keys only; no directory access happens here.
        Enumeration eTheList = null;
        String sGUID = null;
        Vector vOut = new Vector();
        if (m_htCommunityConfigList == null) {
            return vOut;
        }
        eTheList = m_htCommunityConfigList.keys();
        while (eTheList.hasMoreElements()) {
            sGUID = (String) eTheList.nextElement();
            vOut.add(sGUID);
        }
        return vOut;
    }  //end getCommunityGUIDList

    /**
     * returns the configuration settings
     *
     * @param pc the PortalConnection object
     * @return the config settings
     * @throws PortalDirectoryException can occur when reading config settings
     */
    public ConfigSettings getConfigSettings(PortalConnection pc) throws PortalDirectoryException {
        // Reads the settings only the first time; later calls return the cached object even if the
        // directory has changed.
        if (m_settings == null) {
            readSettings(pc);
        }
        return m_settings;
    }  //getConfigSettings()

    /**
     * returns the configuration settings
     *
     * @return the config settings
     */
    public ConfigSettings getConfigSettings() {
        return m_settings;
    }  //getConfigSettings()

    /**
     * returns the GUID
     *
     * @param pc  the PortalConnection object
     * @return  the GUID
     * @throws PortalDirectoryException can occur when reading GUID
     */
    public String getGUID(PortalConnection pc) throws PortalDirectoryException {

        // Caches the GUID on first use; setGUID or a read that found a GUID makes this skip the
        // directory.
        if (m_sGUID == null) {
            m_sGUID = pc.getObjectGUID(m_sFDN);
        }
        return m_sGUID;

    } //end getGUID()

    /**
     * returns the GUID
     *
     * @return GUID (not complete if m_sGUID not set) 
     */
    public String getGUID() {
        return m_sGUID;
    }  //end getGUID

    /**
     *  sets the GUID
     *
     *  @param guid the GUID
     */
    public void setGUID(String guid) {
        m_sGUID = guid;
    } // end setGUID()

    /**
     * returns the full distinguished name (FDN) of the PCO
     *
     * @return the FDN
     */
    public String getFDN() {
        return (m_sFDN);
    }  //end getFDN

    /**
     * returns the gadget distinguished name (GDN) list
     * clients calling this should not change the vector returned
     * as it is a reference and not a copy.
     *
     * @param pc the PortalConnection object
     * @return the gadget DN list
     * @throws PortalDirectoryException can occur when reading object list
     */
    public Vector getGadgetDNList(PortalConnection pc) throws PortalDirectoryException {
        // Loads the gadget list from bhObjectList the first time, then returns the live vector.
        if (m_vGadgetDNList == null) {
            readObjectList(pc);
        }
        return m_vGadgetDNList;
    }  //end getGadgetDNList(c)

    /**
     * returns the gadget distinguished name (GDN) list
     * clients calling this should not change the vector returned
     * as it is a reference and not a copy.
     *
     * @return the gadget DN list
     */
    public Vector getGadgetDNList() {
        return m_vGadgetDNList;
    }  //end getGadgetDNList

    /**
     * sets the gadget configuration list.
     * Its modifies the reference passed in
     *
     * @param ht the hashtable of configurations settings
     */
    public void setGadgetConfigList(Hashtable ht) {
        m_htGadgets = ht;
    }  //end setGadgetConfigList

    /**
     * returns the module distinguished name (MDN) list
     * clients calling this should not change the vector returned
     * as it is a reference and not a copy.
     *
     * @param pc the PortalConnection object
     * @return the module DN list
     * @throws PortalDirectoryException can occur when reading module list
     */
    public Vector getModuleDNList(PortalConnection pc) throws PortalDirectoryException {
        // A null list means modules were never read; readModules then fills both the DN list and
        // the config list.
        if (m_vModuleDNList == null) {
            readModules(pc);
        }
        return m_vModuleDNList;
    }  //end getModuleDNList(c)

    /**
     * returns the module distinguished name (MDN) list
     * clients calling this should not change the vector returned
     * as it is a reference and not a copy.
     *
     * @return the module DN list
     */
    public Vector getModuleDNList() {
        return m_vModuleDNList;
    }  //end getModuleDNList

    public Vector getModuleConfigList(PortalConnection pc) throws PortalDirectoryException {
        if (m_vModuleList == null) {
            readModules(pc);
        }
        return m_vModuleList;
    }  //end getModuleConfigList()

    /**
     * returns the module list
     *
     * @return the module list
     */
    public Vector getModulesList() {
        return m_vModuleList;
    }  //end getModulesList()

    /**
     * returns a copy of the module with the supplied ID.
     *
     * @param id  the module ID
     * @return the  module
     */
    public ModuleConfig getModule(String id) {
        // Matches module IDs ignoring case and returns module.copy(), so changes made by the
        // caller do not reach the cache. Returns null when the ID is empty or no module matches.
        if (id == null || id.length() == 0) {
            return null;
        }

        if (m_vModuleList == null || m_vModuleList.size() == 0) {
            return null;
        }

        ModuleConfig module;
        Enumeration eTheList = m_vModuleList.elements();
        while (eTheList.hasMoreElements()) {
            module = (ModuleConfig) eTheList.nextElement();
            if (id.equalsIgnoreCase(module.getID())) {
                return module.copy();
            }
        }

        return null;
    }  //end getModule(id)

    /**
     * returns the distinguished name (GDN) list of portal groups
     * clients calling this should not change the vector returned
     * as it is a reference and not a copy.
     *
     * @param pc the PortalConnection object
     * @return the group DN list of portal groups
     * @throws PortalDirectoryException can occur when reading group list
     */
    public Vector getGroupDNList(PortalConnection pc) throws PortalDirectoryException {
        if (m_vGroupDNList == null) {
            readPortalGroups(pc);
        }
        return m_vGroupDNList;
    }  //end getGroupDNList(c)

    /**
     * returns the distinguished name (GDN) list of portal groups
     * clients calling this should not change the vector returned
     * as it is a reference and not a copy.
     *
     * @return group DN list
     */
    public Vector getGroupDNList() {
        return m_vGroupDNList;
    }  //end getGroupDNList

    public void setGroupDNList(Vector vGroupList) {
        m_vGroupDNList = vGroupList;
    }  //end setGroupDNList

    /**
     * returns an array of portal groups
     *
     * @param pc the PortalConnection object
     * @return the portal groups config object array
     * @throws PortalDirectoryException can occur when reading groups
     */
    public Vector getPortalGroupsList(PortalConnection pc) throws PortalDirectoryException {
        // Portal and dynamic groups share one list, so one read serves both getters.
        if (m_vPortalGroupList == null) {
            readPortalGroups(pc);
        }
        return getPortalGroupsList();
    }  //end getPortalGroupsList(c)

    /**
     * return an array of dynamic groups
     *
     * @param pc the PortalConnection object
     * @return the dynamic groups config object array
     * @throws PortalDirectoryException can occur when reading groups
     */
    public Vector getDynamicGroupsList(PortalConnection pc) throws PortalDirectoryException {
        if (m_vPortalGroupList == null) {
            readPortalGroups(pc);
        }
        return getDynamicGroupsList();
    }  //end getDynamicGroupsList(c)

    /**
     * return an array of portal groups
     *
     * @return the portal groups config object array
     */
    public Vector getPortalGroupsList() {
        // Returns only PortalGroupConfig entries, in a new vector.
        Object objPortalGroup = null;
        Vector vOut = new Vector();
        if (m_vPortalGroupList != null) {
            for (int igc = 0; igc < m_vPortalGroupList.size(); igc++) {
                objPortalGroup = m_vPortalGroupList.elementAt(igc);
                if (objPortalGroup instanceof PortalGroupConfig) {
                    vOut.add(objPortalGroup);
                } //if
            }  //for
        }  //if
        return vOut;
    }  //end getPortalGroupsList

    /**
     * return an array of dynamic groups
     *
     * @return the dynamic groups config object array
     */
    public Vector getDynamicGroupsList() {
        Object objPortalGroup = null;
        Vector vOut = new Vector();
        if (m_vPortalGroupList != null) {
            for (int igc = 0; igc < m_vPortalGroupList.size(); igc++) {
                objPortalGroup = m_vPortalGroupList.elementAt(igc);
                if (objPortalGroup instanceof DynamicGroupConfig) {
                    vOut.add(objPortalGroup);
                } //if
            }  //for
        }  //if
        return vOut;
    }  //end getDynamicGroupsList

    /**
     * returns a list of page distinguished names
     *
     * @return the list of page DN strings
     */
    public Vector getPageDNList() {
        return m_vPageDNList;
    }  //end getPageDNList

    /**
     * returns a list of theme distinguished names
     *
     * @return the list of theme DN strings
     */
    public Vector getThemeDNList() {
        return m_vThemeDNList;
    }  //end getThemeDNList

    /**
     * returns a list of page set distinguished names
     *
     * @return the list of page set DN strings
     */
    public Vector getPageSetDNList() {
        return m_vPageSetDNList;
    }  //end getPageSetDNList

    /**
     * returns a list of community distinguished names
     *
     * @return the list of community DN strings
     */
    public Vector getCommunityDNList() {
        return m_vCommunityDNList;
    }  //end getCommunityDNList

    /**
     * gets a vector of gadget objects associated with this PCO
     * we separate the gadgets from containers and user objects.
     * this is used when configuration information changes.
     *
     * @param pc the PortalConnection object
     * @throws PortalDirectoryException can occur when reading object list
     */
    private void readObjectList(PortalConnection pc) throws PortalDirectoryException {
        // Builds into local vectors and assigns the fields only at the end, so a failed read
        // leaves the old gadget and container lists in place.
        Vector vObjectList = pc.readMultiStringAttribute(m_sFDN, "bhObjectList");
        Vector vGadgetDNList = new Vector();
        Vector vPortalContainerList = new Vector();
        // The public user is replaced even when the list has no user object, which sets it to
        // null.
        m_sPublicUser = filterPortalDNList(pc, vObjectList, vGadgetDNList, vPortalContainerList);
        m_vGadgetDNList = vGadgetDNList;
        m_vPortalContainerList = vPortalContainerList;
    }  //end readObjectList

    /**
     * reads the parameters from the directory.
     * this is used when configuration information changes.
     *
     * @param pc the PortalConnection object
     * @throws PortalDirectoryException can occur when reading the directory
     */
    public void refreshParameters(PortalConnection pc) throws PortalDirectoryException {
        // Reads each attribute on its own; unlike readParameters, the GUID and the settings are
        // not read again.
        readObjectList(pc);
        m_sVersion = pc.readStringAttribute(m_sFDN, "bhVersion");
        m_vLocation = pc.readMultiStringAttribute(m_sFDN, "bhLocation");
        m_sCommunityContainer = pc.readStringAttribute(m_sFDN, "bhCommunityContainer");
    }  //end refreshParameters

    /**
     * This method does a full refresh of the PCOs gadget
     * reference configuration list.
     *
     * @param pc the PortalConnection object
     * @throws PortalDirectoryException can occur when reading the gadget configuration
     */
    public void refreshGadgetConfig(PortalConnection pc) throws PortalDirectoryException {

        //Refresh gadget/container list
        readObjectList(pc);

        //Read fresh gadget configuration data, id's stay the same
        readGadgetConfig(pc);

        //Collect the cached gadgets that are no longer on the gadget list
        String sGadgetDN = null;
        // Keys are collected first and removed in a second pass, so the table is not changed while
        // its keys are being walked.
        String sGadgetKey = null;
        Enumeration eTheList = m_htGadgets.keys();
        Vector vKey = null;
        vKey = new Vector();
        while (eTheList.hasMoreElements()) {
            sGadgetKey = (String) eTheList.nextElement();
            // Cache keys are lower-cased DNs, so the match must ignore case.
            sGadgetDN = PortalConnection.containsString(m_vGadgetDNList, sGadgetKey);
            if (sGadgetDN == null) {
                vKey.add(sGadgetKey);
            }
        }

        //Remove the orphaned gadgets
        eTheList = vKey.elements();
        while (eTheList.hasMoreElements()) {
            sGadgetKey = (String) eTheList.nextElement();
            m_htGadgets.remove(sGadgetKey);
        }

    }  //end refreshGadgetConfig

    /**
     * This method updates an existing entry in the gadget configuration
     * list.
     *
     * @param pc      the PortalConnection object
     * @param sGadgetDN the gadget distinguished name
     * @throws PortalDirectoryException can occur when reading the gadget configuration
     */
    public void refreshGadgetConfig(PortalConnection pc, String sGadgetDN) throws PortalDirectoryException {
        GadgetConfig gc = null;
        Object objGC = null;

        // keep the local gadget list in step with the object list on the directory
        if (pc.compareStringAttribute(m_sFDN, "bhObjectList", sGadgetDN)) {
            // only gadgets belong on the gadget list, not containers
            String sObjectClass = pc.getObjectType(sGadgetDN);
            if (sObjectClass.equalsIgnoreCase("bhGadget")
                    && PortalConnection.containsString(m_vGadgetDNList, sGadgetDN) == null) {
                m_vGadgetDNList.add(sGadgetDN);
            }
        } else {
            // it was removed from the object list
            String sGadgetDN_Local = PortalConnection.containsString(m_vGadgetDNList, sGadgetDN);
            if (sGadgetDN_Local != null) {
                m_vGadgetDNList.remove(sGadgetDN_Local);
            }
        }

        //Verify the gadget DN is on the local list
        String sGadgetDN_Check = PortalConnection.containsString(m_vGadgetDNList, sGadgetDN);
        // Only gadgets still on the local list are read again; this second check covers both
        // branches above.
        if (sGadgetDN_Check != null) {
            //If it is already referenced, remove it so we can make
            //this a fresh reference.
            String sHashTableKey = sGadgetDN.toLowerCase();
            objGC = m_htGadgets.get(sHashTableKey);
            if (objGC != null) {
                m_htGadgets.remove(sHashTableKey);
            }

            // A failed gadget read is logged and leaves the gadget with no cache entry, so one bad
            // gadget does not stop the refresh.
            try {
                if (Debug.isLoggable(3)) {
                    StringBuffer sb = new StringBuffer(25 + sGadgetDN.length());
                    sb.append("Reading Gadget Config: ");
                    sb.append(sGadgetDN);
                    Debug.log(DT, 3, sb.toString());
                }

                //Create the gadget config parameter file
                gc = new GadgetConfig(pc, sGadgetDN, getGUID(pc));

                m_htGadgets.put(sHashTableKey, gc);
            } catch (com.novell.vo.authentication.PortalDirectoryException e) {
                if (Debug.isLoggable(1)) {
                    Debug.log(DT, 1, e);
                }
            }
        } else {  //Remove gadget from "our list"

            //Remove gadget from the collection
            sGadgetDN_Check = PortalConnection.containsString(m_vGadgetDNList, sGadgetDN);
            if (sGadgetDN_Check != null) {
                m_vGadgetDNList.remove(sGadgetDN_Check);
            }
            // Removed by lower-cased key, matching how entries are stored.
            m_htGadgets.remove(sGadgetDN.toLowerCase());
        }
    }  //end refreshGadgetConfig

    /**
     * This method reads in and caches the PCO's gadget parameters
     * collection and stores them in a hashtable for future
     * one step lookups given the full distinguished name of a gadget.
     * Be aware that there may be orpahned gadgets in here.
     * <P>
     * NOTE!: Only call this method after calling getGadgetDNList()
     * or readObjectList to ensure the list is up to date.
     *
     * @param pc the PortalConnection object
     */
    private void readGadgetConfig(PortalConnection pc) {

        String sGadgetDN = null;
        GadgetConfig gc = null;

        //We expect that m_vGadgetDNList has already been loaded
        for (int iGadget = 0; iGadget < m_vGadgetDNList.size(); iGadget++) {
            //Get the gadget DN and object
            gc = null;
            sGadgetDN = (String) m_vGadgetDNList.elementAt(iGadget);
            String sHashTableKey = sGadgetDN.toLowerCase();
            // The old entry is removed before the read, so a gadget whose read fails has no entry
            // rather than a stale one.
            Object objOld = m_htGadgets.get(sHashTableKey);
            if (objOld != null) {
                m_htGadgets.remove(sHashTableKey);
            }

            try {
                //output gadget name
                if (Debug.isLoggable(3)) {
                    StringBuffer sb = new StringBuffer(25 + sGadgetDN.length());
                    sb.append("Reading Gadget Config: ");
                    sb.append(sGadgetDN);
                    Debug.log(DT, 3, sb.toString());
                }

                //Create the gadget config parameter file
                gc = new GadgetConfig(pc, sGadgetDN, getGUID(pc));

                // reinsert the gadget into the hashtable indexed
                // by lower case key so lookups are case insensitive
                m_htGadgets.put(sHashTableKey, gc);

            } catch (com.novell.vo.authentication.PortalDirectoryException e) {
                if (Debug.isLoggable(1)) {
                    Debug.log(DT, 1, e);
                }
            }
        }  //end for
    }  //end readGadgetConfig

    /**
     * This method returns a parameter file (as GadgetConfig)
     * for the given gadget DN reference passed in.
     * If it has not been read or loaded into the PCO,
     * then it is loaded and stored for future hashtable
     * lookups of this type.
     * A null GadgetConfig object is returned if the
     * gadget could not be found.
     *
     * @param pc      the PortalConnection object
     * @param sGadgetDN the gadget distinguished name
     * @return the gadget configutration
     * @throws PortalDirectoryException can occur when accessing the gadget configuration
     */
    public GadgetConfig getGadgetConfig(PortalConnection pc, String sGadgetDN) throws PortalDirectoryException {
        // Loads the config lazily, but only for DNs on the cached gadget list; other DNs return
        // null and are not cached. A read error is passed to the caller.
        GadgetConfig gc = null;
        Object objGC = null;
        if (m_vGadgetDNList == null) {
            getGadgetDNList(pc);
        }
        if (m_htGadgets == null) {
            m_htGadgets = new Hashtable();
        }

        //Has the gadget parameter file been read yet?
        //We are case insensitive on lookups
        String sHashTableKey = sGadgetDN.toLowerCase();
        objGC = m_htGadgets.get(sHashTableKey);
        if (objGC == null) {

            // only gadgets on our cached list are loaded
            String sGadgetDN_Check = PortalConnection.containsString(m_vGadgetDNList, sGadgetDN);
            if (sGadgetDN_Check == null)
                return gc;

            //Create the gadget config parameter
            gc = new GadgetConfig(pc, sGadgetDN, getGUID(pc));
            m_htGadgets.put(sHashTableKey, gc);
        } else {
            gc = (GadgetConfig) objGC;
        }
        return gc;
    }  //end getGadgetConfig(pc, sDN)

    /**
     * returns the gadget configuration
     * given a gadget DN address.
     * This is to be used when you know
     * its been loaded into the PCO previously.
     *
     * @param sGadgetDN  the gadget DN string
     * @return  the gadget configuration
     */
    public GadgetConfig getGadgetConfig(String sGadgetDN) {
        // Looks in the cache only; it never reads the directory, so an unloaded gadget gives null.
        GadgetConfig gc = null;
        if (sGadgetDN == null || sGadgetDN.length() == 0) {
            return gc;
        }
        if (m_htGadgets == null) {
            return gc;
        }
        String sHashtableKey = sGadgetDN.toLowerCase();
        gc = (GadgetConfig) m_htGadgets.get(sHashtableKey);
        return gc;
    }  //end getGadgetConfig(DN)

    /**
     * sets the PCO configuration settings
     *
     * @param settings the config settings
     */
    public void setConfigSettings(ConfigSettings settings) {
        m_settings = settings;
    }  //end setConfigSettings

    /**
     * writes the PCO settings to the directory.
     *
     * @param pc the PortalConnection object
     * @throws PortalDirectoryException can occur when writing the configuration settings
     */
    public void writeConfigSettings(PortalConnection pc) throws PortalDirectoryException {
        // Nothing is written until settings exist.
        if (m_settings == null)
            return;

        //Add this as a record to this object config file
        ObjectConfigRecord rcdConfig = new ObjectConfigRecord(m_settings);
        // The IDs and type set here mark the record as the PCO's own settings, the same type 0
        // that readSettings reads back.
        rcdConfig.setGadgetID(0);
        rcdConfig.setObjectGUID(getGUID(pc));
        rcdConfig.setPCO(getGUID(pc));
        rcdConfig.setSchemeID(0);
        rcdConfig.setType(0);
        // Turns the settings into XML before the write; writeRecord needs the XML form.
        rcdConfig.convertDOMtoXML();

        //Write the new config data at once
        ObjectConfig oc = new ObjectConfig(getGUID(pc), m_sFDN, "bhConfig");
        oc.writeRecord(pc, rcdConfig);

    }  //end writeConfigSettings

    /**
     * returns a specific object class for PortalConnection reference
     *
     * @return the directory class name
     */
    static public String getDirectoryClass() {
        // Object class name used for PCO entries; createObject makes entries of the same class.
        return ("bhPortal");
    }  //end getDirectoryClass

    /**
     * returns a collection of all available configuration classes
     * loaded into a ConfigSettings collection
     *
     * @param ps the PortalSession object
     * @return the available config settings
     */
    public ConfigSettings getAllAvailableConfigSettings(PortalSession ps) {
        // Builds the full list of settings the admin UI can show. Each setting gets the next order
        // number, so its place in this method sets its display order.
        int iOrder = 1;
        Setting setting = null;
        Vector vDefaults = null;
        ConfigSettings defaults = new ConfigSettings();
        ResourceBundle rb = ConfigManager.getUserResourceBundle(ps);

        setting = new Setting();
        setting.setName("PublicPassword");
        setting.setDisplayName(rb.getString("Public_password_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("The_password_for_the"));
        setting.setRangeDescription(rb.getString("256_characters"));
        // Type, range limits and "required" flags are read by the settings editor; the limits here
        // mark a maximum of 256.
        setting.setMaximumRange(256);
        setting.setMinimumRange(0);
        setting.setType(1);
        setting.setRequired(true);
        setting.setOrder(iOrder++);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName("Contextless Login");
        setting.setDisplayName(rb.getString("Contextless_login_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("Allow_users_to_login"));
        setting.setRangeDescription(rb.getString("On_or_Off"));
        // A range of 0 to 0 is used by the on/off, list and text settings below, where the limits
        // play no part.
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(4);
        setting.setOrder(iOrder++);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName("Contextless Login Attributes");
        setting.setDisplayName(rb.getString("Contextless_login_attrs_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("Select_the_attributes"));
        setting.setRangeDescription("");
        // Allows up to 65 values from a select list (type 6).
        setting.setMaximumRange(65);
        setting.setMinimumRange(0);
        setting.setType(6);
        setting.setOrder(iOrder++);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        vDefaults = new Vector();
        // Default on: DEFAULT_ENABLE_USER_PAGES is 1.
        SettingValue sv = new SettingValue(Integer.toString(DEFAULT_ENABLE_USER_PAGES));
        vDefaults.add(sv);
        setting.setValues(vDefaults);
        setting.setName("Enable User Pages");
        setting.setDisplayName(rb.getString("Enable_User_Pages_Display_Name"));
        // Marked not overwriteable, so lower levels cannot override the portal value.
        setting.setOverwriteable(false);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("Allow_user_pages"));
        setting.setRangeDescription(rb.getString("On_or_Off"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(4);
        setting.setOrder(iOrder++);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        vDefaults = new Vector();
        sv = new SettingValue(Integer.toString(DEFAULT_COMMUNITY_CREATION));
        vDefaults.add(sv);
        setting.setValues(vDefaults);
        setting.setName("Community Creation");
        setting.setDisplayName(rb.getString("Community_Creation_Display_Name"));
        setting.setOverwriteable(false);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("Allow_users_to_create_communities"));
        setting.setRangeDescription(rb.getString("On_or_Off"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(4);
        setting.setOrder(iOrder++);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName(COMMUNITY_PAGE_NAME);
        setting.setDisplayName(rb.getString("Community_Page_Name_Display_Name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("Community_Page_Name_Desc"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setTranslatableValues(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName(PORTAL_DESCRIPTION);
        setting.setDisplayName(rb.getString("Portal_Description_Display_Name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("Portal_Description_Desc"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(0);
        setting.setOrder(iOrder++);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        vDefaults = new Vector();
        // Default is 1380 minutes, that is 23 hours.
        sv = new SettingValue(Long.toString(1380));
        vDefaults.add(sv);
        setting.setValues(vDefaults);
        setting.setName(SCHEME_CACHE_TIMEOUT_MINUTES);
        setting.setDisplayName(rb.getString("Scheme_cache_timeout_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("The_number_of_minutes"));
        setting.setRangeDescription(rb.getString("0to_unlimited_minutes"));
        setting.setMaximumRange(Integer.MAX_VALUE);
        setting.setMinimumRange(0);
        setting.setType(2);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        vDefaults = new Vector();
        // Minimum 1, so a timeout of 0 cannot be entered.
        sv = new SettingValue(Long.toString(5));
        vDefaults.add(sv);
        setting.setValues(vDefaults);
        setting.setName("Connection Timeout");
        setting.setDisplayName(rb.getString("Connection_timeout_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("Connection_Timeout_Description"));
        setting.setRangeDescription(rb.getString("1to_unlimited_seconds"));
        setting.setMaximumRange(Integer.MAX_VALUE);
        setting.setMinimumRange(1);
        setting.setType(2);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        vDefaults = new Vector();
        sv = new SettingValue(Integer.toString(5));
        vDefaults.add(sv);
        setting.setValues(vDefaults);
        setting.setName(LOGGED_OUT_USER_SESSION_TIMEOUT);
        setting.setDisplayName(rb.getString("Logged_out_session_timeout_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("Logged_out_session_timeout_description"));
        setting.setRangeDescription(rb.getString("1to65535"));
        setting.setMaximumRange(Integer.MAX_VALUE);
        // Minimum -1 allows one value below zero; what -1 means is decided by whoever reads the
        // setting.
        setting.setMinimumRange(-1);
        setting.setType(2);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        vDefaults = new Vector();
        // Default 30 * 60 = 1800, so a logged-in session defaults to 30 minutes if the value is in
        // seconds.
        sv = new SettingValue(Integer.toString(30 * 60));
        vDefaults.add(sv);
        setting.setValues(vDefaults);
        setting.setName(LOGGED_IN_USER_SESSION_TIMEOUT);
        setting.setDisplayName(rb.getString("Logged_in_session_timeout_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("Logged_in_session_timeout_description"));
        setting.setRangeDescription(rb.getString("1to65535"));
        setting.setMaximumRange(Integer.MAX_VALUE);
        setting.setMinimumRange(-1);
        setting.setType(2);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName(COMMUNITY_STORE);
        setting.setDisplayName(rb.getString("Community_Store_Display_Name"));
        setting.setOverwriteable(false);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("Community_Store_Description"));
        setting.setRangeDescription(rb.getString("Community_Store_Range_Description"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(6);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        vDefaults = new Vector();
        sv = new SettingValue(Integer.toString(DEFAULT_COMMUNITY_FILE_DELETE));
        vDefaults.add(sv);
        setting.setValues(vDefaults);
        setting.setName(COMMUNITY_FILE_DELETE);
        setting.setDisplayName(rb.getString("Community_File_Delete_Display_Name"));
        setting.setOverwriteable(false);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("Community_File_Delete_Description"));
        setting.setRangeDescription(rb.getString("On_or_Off"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(4);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        vDefaults = new Vector();
        // Default "0" is stored as text (type 0), not as a number.
        sv = new SettingValue("0");
        vDefaults.add(sv);
        setting.setValues(vDefaults);
        setting.setName("Team File Size Limit");
        setting.setDisplayName(rb.getString("Team_File_Maximum_Display_Name"));
        setting.setOverwriteable(false);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("Team_File_Maximum_Description"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        //SMTP server
        setting = new Setting();
        setting.setName(EMAIL_SMTP);
        setting.setDisplayName(rb.getString("SMTP_Address"));
        setting.setOverwriteable(false);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("SMTP_Address_Desc"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(6);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        // statBeans
        setting = new Setting();
        setting.setName(AVAILABLE_STAT_BEANS);
        setting.setDisplayName(rb.getString("Available_stat_beans_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("The_list_of_all"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName(STAT_BEANS);
        setting.setDisplayName(rb.getString("Stat_beans_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("Use_the_Wizard_to"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(6);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        // loggerBeans
        setting = new Setting();
        setting.setName(AVAILABLE_LOGGER_BEANS);
        setting.setDisplayName(rb.getString("Available_logger_beans_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("The_list_of_all1"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName(LOGGER_BEANS);
        setting.setDisplayName(rb.getString("Logger_beans_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("Use_the_Wizard_to1"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(6);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName("LoggerBeansLogFile");
        setting.setDisplayName(rb.getString("Logfile_for_beans_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("Log_events_file"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        // snmpBeans
        setting = new Setting();
        setting.setName(AVAILABLE_SNMP_BEANS);
        setting.setDisplayName(rb.getString("Available_snmp_beans_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("The_list_of_all2"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName(SNMP_BEANS);
        setting.setDisplayName(rb.getString("Snmp_beans_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("Use_the_Wizard_to2"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(6);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        vDefaults = new Vector();
        // Default "0" for a true/false setting (type 3).
        sv = new SettingValue("0");
        vDefaults.add(sv);
        setting.setValues(vDefaults);
        setting.setName(SHOW_EXTENDED_AUTH_ERROR);
        setting.setDisplayName(rb.getString("Show_extended_authentication_errors_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("To_see_extended_LDAP"));
        setting.setRangeDescription(rb.getString("true_or_false"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(3);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName(LDAP_UPDATE_TIME);
        setting.setDisplayName(rb.getString("Ldap_update_time_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("The_number_of_seconds"));
        setting.setRangeDescription(rb.getString("0to_unlimited_seconds"));
        setting.setMaximumRange(Integer.MAX_VALUE);
        setting.setMinimumRange(0);
        setting.setType(2);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName(GADGET_GET_DATA_ASYNCH_THRESHOLD);
        setting.setDisplayName(rb.getString("Gadget_get_data_asynch_threashold_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("The_number_of"));
        setting.setRangeDescription(rb.getString("1to_1000000"));
        // Limited to 1 to 1,000,000.
        setting.setMaximumRange(1000000);
        setting.setMinimumRange(1);
        setting.setType(2);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName("Devices");
        setting.setDisplayName(rb.getString("Devices_setting_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("Devices_setting_description"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName("SingleGadgetDevices");
        setting.setDisplayName(rb.getString("Single_gadget_device_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("Single_gadget_device_description"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName("SpecialStylesheetDevices");
        setting.setDisplayName(rb.getString("Special_stylesheet_device_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("Special_stylesheet_device_description"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName(PROXY_SERVER);
        setting.setDisplayName(rb.getString("Reverse_proxy_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("Reverse_proxy_description"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName(COOKIE_AGE);
        setting.setDisplayName(rb.getString("Cookie_Age_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("Cookie_Age_description"));
        setting.setRangeDescription(rb.getString("Cookie_Age_range"));
        setting.setMaximumRange(10000);
        setting.setMinimumRange(0);
        setting.setType(2);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName(ENCRYPTED_PASSWORD_ATTRIBUTE);
        setting.setDisplayName(rb.getString("Encyrpted_Password_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("Encyrpted_Password_description"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName(COOKIE_NAME);
        setting.setDisplayName(rb.getString("Cookie_Name_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("Cookie_Name_description"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName("Gadget Timeout");
        setting.setDisplayName(rb.getString("Gadget_timeout_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("Gadget_timeout_description"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setMaximumRange(Integer.MAX_VALUE);
        setting.setMinimumRange(0);
        setting.setType(2);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName("Custom Session Data");
        setting.setDisplayName(rb.getString("Custom_session_data_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("Custom_session_data_description"));
        setting.setRangeDescription(rb.getString("Custom_session_data_range_description"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName("Locale Lookup");
        setting.setDisplayName(rb.getString("Locale_lookup_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("Locale_lookup_description"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(6);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName("Locale Config");
        setting.setDisplayName(rb.getString("Locale_config_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("Locale_config_description"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName("Custom Backend Renderer Portal Location");
        setting.setDisplayName(rb.getString("Custom_backend_renderer_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("Custom_backend_renderer_description"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName(RMIBroker.STATS_RMI_PORT);
        setting.setDisplayName(rb.getString("RMI_port_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("RMI_port_description"));
        setting.setRangeDescription(rb.getString("0to_2_147_483_647"));
        setting.setMaximumRange(Integer.MAX_VALUE);
        setting.setMinimumRange(0);
        setting.setType(2);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        vDefaults = new Vector();
        // Default "true"; the constant keeps the spelling that readers of the setting expect.
        sv = new SettingValue(TRUE_SETTING);
        vDefaults.add(sv);
        setting.setValues(vDefaults);
        setting.setName("Display Rendering Times");
        setting.setDisplayName(rb.getString("Display_renderer_times_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("Display_renderer_times_description"));
        setting.setRangeDescription(rb.getString("true_or_false"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(3);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName("ChatHostPort");
        setting.setDisplayName(rb.getString("Chat_Host_Port_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(false);
        setting.setDescription(rb.getString("Chat_Host_Port_description"));
        setting.setRangeDescription(rb.getString("1to65535"));
        // Limited to the TCP port range 1 to 65535.
        setting.setMaximumRange(65535);
        setting.setMinimumRange(1);
        setting.setType(2);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName(LANGUAGES_FOR_TRANSLATION);
        setting.setDisplayName(rb.getString("Languages_for_translation_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("Languages_for_translation_description"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setMaximumRange(0);
        setting.setMinimumRange(0);
        setting.setType(6);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName("CommunityCategories");
        setting.setDisplayName(rb.getString("Community_categories_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("Community_categories_description"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        // The category settings set no range limits; values are marked translatable.
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        setting.setTranslatableValues(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName("GadgetCategories");
        setting.setDisplayName(rb.getString("Gadget_categories_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("Gadget_categories_description"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        setting.setTranslatableValues(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName("PageCategories");
        setting.setDisplayName(rb.getString("Page_categories_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("Page_categories_description"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        setting.setTranslatableValues(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName("ThemeCategories");
        setting.setDisplayName(rb.getString("Theme_categories_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("Theme_categories_description"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        setting.setTranslatableValues(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName("PageSetCategories");
        setting.setDisplayName(rb.getString("Page_set_categories_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("Page_set_categories_description"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        setting.setTranslatableValues(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName("DynamicGroupCategories");
        setting.setDisplayName(rb.getString("Dynamic_group_categories_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("Dynamic_group_categories_description"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        setting.setTranslatableValues(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName("PortalGroupCategories");
        setting.setDisplayName(rb.getString("Portal_group_categories_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("Portal_group_categories_description"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        setting.setTranslatableValues(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName("ModuleCategories");
        setting.setDisplayName(rb.getString("Module_categories_display_name"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("Module_categories_description"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        setting.setTranslatableValues(true);
        defaults.setSingleSettingObject(setting);

        setting = new Setting();
        setting.setName(IFRAME_DETECTION_STRINGS);
        setting.setDisplayName(rb.getString("IFrameDetectionStrings_display"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("IFrameDetectionStrings_description"));
        setting.setRangeDescription(rb.getString("Unlimited1"));
        setting.setType(0);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        // Detection strings are matched as written, so they are not translated.
        setting.setTranslatableValues(false);
        defaults.setSingleSettingObject(setting);

        // SecurityWarnNonSecure
        setting = new Setting();
        setting.setName("Security.Warn.nonSecure");
        setting.setDisplayName(rb.getString("SecurityWarnNonSecure_display"));
        setting.setOverwriteable(true);
        setting.setAllowMultipleValues(true);
        setting.setDescription(rb.getString("SecurityWarnNonSecure_description"));
        setting.setRangeDescription(rb.getString("true_or_false"));
        setting.setType(3);
        setting.setOrder(iOrder++);
        setting.setAdvanced(true);
        setting.setTranslatableValues(false);
        defaults.setSingleSettingObject(setting);

        return defaults;

    }  //end getAllAvailableConfigSettings

    public String getVersion() {
        return (m_sVersion);
    }  //end getVersion

    public void setVersion(String sVersion) {
        m_sVersion = sVersion;
    }  //end setVersion

    /**
     * returns a list of URI locations
     *
     * @return a list of URI strings
     */
    public Vector getLocation() {
        // With no location stored, a single local default URL is set and kept, so the default is
        // later written by writeParameters.
        if (m_vLocation == null) {
            m_vLocation = new Vector();
            m_vLocation.add("http://localhost/vo/servlet/portal");
        }
        return (m_vLocation);
    }  //end getLocation

    /**
     * set the location list
     *
     * @param vLocation the (vector of strings) directory location list
     */
    public void setLocation(Vector vLocation) {
        m_vLocation = vLocation;
    }  //end setLocation

    /**
     * write the PCO parameters to the directory
     *
     * @param pc the PortalConnection object
     * @throws PortalDirectoryException can occur when writing
     */
    public void writeParameters(PortalConnection pc) throws PortalDirectoryException {

        // set the permissions so the PCO can write its config
        pc.addTrustee(m_sFDN, m_sFDN, "[All Attributes Rights]", 4 | 2, false, false);

        //Set the version
        if (m_sVersion != null) {
            pc.writeStringAttribute(m_sFDN, "bhVersion", m_sVersion);
        }

        //Set the location list
        if (m_vLocation != null) {
            String[] sAry = new String[m_vLocation.size()];
            m_vLocation.toArray(sAry);
            // The final true passes the replace flag, so the stored location list is replaced by
            // this one.
            pc.writeMultiStringAttribute(m_sFDN, "bhLocation", sAry, true);
        }

        //Set the community container
        if (m_sCommunityContainer != null) {
            pc.writeStringAttribute(m_sFDN, "bhCommunityContainer", m_sCommunityContainer);
            //Set community container permission for the PCO
            if (m_sCommunityContainer.length() > 0) {
                PortalACL[] acls =
                        {new PortalACL(m_sFDN, "[Entry Rights]", 3, false, false),
                                new PortalACL(m_sFDN, "[All Attributes Rights]", 6, true, false)};
                pc.addTrustees(m_sCommunityContainer, acls);
            }
        }

        //Write the delta changes to the groups
        if (m_vGroupDNList != null) {

            //Get list from the directory
            Vector vPortalGroups = pc.readMultiStringAttribute(m_sFDN, "bhGroupList");
            String sGroupObjectDN = null;

            //There are two states:
            // - Groups in new list but not old list make link
            // - Groups not in new list but are in old list, make unlink
            //Duplicate new list, remove any entries that are found in old list
            Vector vTheList = (Vector) m_vGroupDNList.clone();
            //All the items remaining in this list are to be linked
            String sFoundMatch = null;
            String sCheckGroupDN = null;

            //Groups on the old list that are not in our new list
            Vector vObsoleteLinks = new Vector();

            //Loop to find obsolete items
            Enumeration eTheList = vPortalGroups.elements();
            String sGroupToLink = null;
            String sGroupToUnlink = null;
            while (eTheList.hasMoreElements()) {
                sCheckGroupDN = (String) eTheList.nextElement();
                // Matching ignores case, so a DN that differs only in case counts as the same
                // group and is not relinked.
                sFoundMatch = PortalConnection.containsString(vTheList, sCheckGroupDN);
                if (sFoundMatch != null) {
                    vTheList.remove(sFoundMatch);
                } else {
                    vObsoleteLinks.add(sCheckGroupDN);
                }
            }

            //Remove obsolete links
            eTheList = vObsoleteLinks.elements();
            while (eTheList.hasMoreElements()) {
                sGroupToUnlink = (String) eTheList.nextElement();
                // Unlinks run before links, so a group that is removed and added again in one
                // write ends up linked.
                pc.unlinkObjects(m_sFDN, "bhGroupList", sGroupToUnlink, "bhGroupList");
            }

            //Add all the new group links
            eTheList = vTheList.elements();
            while (eTheList.hasMoreElements()) {
                sGroupToLink = (String) eTheList.nextElement();
                pc.linkObjects(m_sFDN, "bhGroupList", sGroupToLink, "bhGroupList", true);
            }

        }

        writePortalDNList(pc);

    }  //end writeParameters

    /**
     * updates to PCO portal list when configuration information changes
     *
     * @param pc the PortalConnection object
     * @throws PortalDirectoryException can occur when writing
     */
    public void writePortalDNList(PortalConnection pc) throws PortalDirectoryException {

        String sObjectDN = null;

        // read the current object list from the directory first
        // so the list written back stays in sync
        Vector vObjectList = pc.readMultiStringAttribute(m_sFDN, "bhObjectList");
        Vector vGadgetDNList = new Vector();
        Vector vPortalContainerList = new Vector();
        if (m_vPortalContainerList == null)
            m_vPortalContainerList = new Vector();
        String sPublicUser = filterPortalDNList(pc, vObjectList, vGadgetDNList, vPortalContainerList);

        // Falls back to the PublicUser setting when bhObjectList held no user object.
        if (m_sPublicUser == null && m_settings != null) {
            m_sPublicUser = m_settings.getSingleSetting(PUBLIC_USER, null);
        }

        // remove the old public user from the container ACLs
        // if we have a new public user
        if (sPublicUser != null && m_sPublicUser != null && !sPublicUser.equalsIgnoreCase(m_sPublicUser)) {
            for (int iDelete = 0; iDelete < vPortalContainerList.size(); iDelete++) {
                sObjectDN = (String) vPortalContainerList.elementAt(iDelete);
                pc.removeTrustee(sObjectDN, sPublicUser, true);
            }
        }


        //Remove trustees from containers that are no longer on our list
        for (int iDelete = 0; iDelete < vPortalContainerList.size(); iDelete++) {
            sObjectDN = (String) vPortalContainerList.elementAt(iDelete);
            // Containers on the directory list but not in m_vPortalContainerList lose both the
            // public user's and the PCO's rights.
            if (PortalConnection.containsString(m_vPortalContainerList, sObjectDN) == null) {
                if (sPublicUser != null) {
                    pc.removeTrustee(sObjectDN, sPublicUser, true);
                }
                //Now, remove the PCO
                pc.removeTrustee(sObjectDN, m_sFDN, true);
            }
        }

        //Install new portal ACL on container objects, except gadgets
        String[] sLoginAttrs = getLoginAttributes();
        PortalACL[] paclArray = null;
        String sCookieExiresTime = null;
        String sEncryptedPasswordField = null;
        int iCommunityCreation = DEFAULT_COMMUNITY_CREATION;
        //Step 1, read config settings
        if (m_settings != null) {
            sCookieExiresTime = m_settings.getSingleSetting(COOKIE_AGE);
            sEncryptedPasswordField = m_settings.getSingleSetting(ENCRYPTED_PASSWORD_ATTRIBUTE);
            iCommunityCreation = m_settings.getSingleIntSetting(COMMUNITY_CREATION, DEFAULT_COMMUNITY_CREATION);
        }

        Vector vPortalACLs;
        // Every cached container gets the full ACL set each time, so running this again gives the
        // same result.
        for (int iLoop = 0; iLoop < m_vPortalContainerList.size(); iLoop++) {
            sObjectDN = (String) m_vPortalContainerList.elementAt(iLoop);
            vPortalACLs = new Vector();
            // Rights value 2 | 4 = 6 grants the PCO the attribute rights used elsewhere in this
            // class for writing its config; true passes inheritance.
            vPortalACLs.add(new PortalACL(m_sFDN, "ACL", 2 | 4, true, false));
            vPortalACLs.add(new PortalACL(m_sFDN, "objectClass", 2 | 4, true, false));
            vPortalACLs.add(new PortalACL(m_sFDN, "bhObjectGUID", 2 | 4, true, false));
            vPortalACLs.add(new PortalACL(m_sFDN, "bhCmAcceptList", 2 | 4, true, false));
            vPortalACLs.add(new PortalACL(m_sFDN, "bhCmApprovedList", 2 | 4, true, false));
            vPortalACLs.add(new PortalACL(m_sFDN, "bhCmAssignList", 2 | 4, true, false));
            vPortalACLs.add(new PortalACL(m_sFDN, "bhCmDeniedList", 2 | 4, true, false));
            vPortalACLs.add(new PortalACL(m_sFDN, "bhCmInviteList", 2 | 4, true, false));

            //Set the public user acl
            if (m_sPublicUser != null && m_sPublicUser.length() > 0) {
                //Login
                for (int iAttrs = 0; iAttrs < sLoginAttrs.length; iAttrs++) {
                    //Grant rights to the login attribute
                    vPortalACLs.add(new PortalACL(m_sPublicUser, sLoginAttrs[iAttrs], 2, true, false));
                }
                // Rights on the password attribute are granted only when both the cookie age and
                // the encrypted password attribute are set.
                if (sCookieExiresTime != null && sEncryptedPasswordField != null) {
                    //access to password field
                    vPortalACLs.add(new PortalACL(m_sPublicUser, sEncryptedPasswordField, 2, true, false));
                }
            }

            // Community Creation
            if (iCommunityCreation == 1) {
                // The container DN is used as its own trustee for these name and mail attributes.
                vPortalACLs.add(new PortalACL(sObjectDN, "cn", 2, true, false));
                vPortalACLs.add(new PortalACL(sObjectDN, "sn", 2, true, false));
                vPortalACLs.add(new PortalACL(sObjectDN, "givenName", 2, true, false));
                vPortalACLs.add(new PortalACL(sObjectDN, "fullName", 2, true, false));
                vPortalACLs.add(new PortalACL(sObjectDN, "mail", 2, true, false));
            }

            //Install this ACL
            paclArray = new PortalACL[vPortalACLs.size()];
            vPortalACLs.toArray(paclArray);
            pc.addTrustees(sObjectDN, paclArray);

        }  //end for each container trustee acl set

        //Write the gadgets, public user and containers back to the object list on PCO in one call
        if (m_sPublicUser != null && m_sPublicUser.length() > 0) {
            vGadgetDNList.add(m_sPublicUser);
        }
        vGadgetDNList.addAll(m_vPortalContainerList);
        String sObjAry[] = new String[vGadgetDNList.size()];
        vGadgetDNList.toArray(sObjAry);
        pc.writeMultiStringAttribute(m_sFDN, "bhObjectList", sObjAry, true);

    }  //end writePortalDNList

    /**
     * Returns the cached scheme when set; otherwise the first scheme from inheritance. Null when
     * neither exists.
     */
    public Scheme getServiceAssignmentsScheme() {
        if (null != m_servicesScheme) {
            return m_servicesScheme;
        }
        if (m_inheritance != null) {
            Vector schemes = m_inheritance.getObjectSchemes();
            if (null != schemes && schemes.size() > 0) {
                m_servicesScheme = (Scheme) schemes.elementAt(0);
            }
        }
        return m_servicesScheme;
    }

    public void setServiceAssignmentsScheme(Scheme sch) {
        m_servicesScheme = sch;
    }

    public long getServiceAssignmentsTimestamp() {
        return m_lServiceAssignmentsTimestamp;
    }

    /**
     * Lazily merges three sources by service name: the inherited scheme's assignments, the
     * registered services, then the required defaults. A lower priority number wins between the
     * first two.
     */
    public Vector getServiceAssignments() {
        if (null == m_vServiceAssignments) {
            HashMap hmRequired = new HashMap();
            Scheme serviceAssignmentsScheme = null;
            serviceAssignmentsScheme = getServiceAssignmentsScheme();

            // when we don't have a services scheme, we gotta make one
            if (null == serviceAssignmentsScheme) {
                serviceAssignmentsScheme = new Scheme();
                serviceAssignmentsScheme.setFDN(ConfigManager.getPCOFDN());
                serviceAssignmentsScheme.setObjectID(ConfigManager.getPCOID());
                serviceAssignmentsScheme.setPortalID(ConfigManager.getPCOID());
                serviceAssignmentsScheme.setSchemeID(239492029L);
                serviceAssignmentsScheme.setSchemeType(1);
                ConfigData cd = new ConfigSettings();
                cd.setSetting("Scheme Type", "3 Column");
                cd.setIntSetting("Scheme Priority", Integer.MAX_VALUE);
                cd.setSetting("ServiceName", "" + serviceAssignmentsScheme.getObjectID() + ":" + serviceAssignmentsScheme.getSchemeID());
                cd.setSetting("Name", "" + serviceAssignmentsScheme.getObjectID() + ":" + serviceAssignmentsScheme.getSchemeID());
                serviceAssignmentsScheme.setSettings(cd);
            }

            Vector vRequiredAssignments = serviceAssignmentsScheme.getGadgetAssignments();

            if (null == vRequiredAssignments) {
                vRequiredAssignments = new Vector();
            }

            // put the required gadget assignments in a hashtable for ease of retrieval
            if (vRequiredAssignments.size() != 0) {
                Enumeration enRequiredAssignments = vRequiredAssignments.elements();
                while (enRequiredAssignments.hasMoreElements()) {
                    GadgetAssignment ga = (GadgetAssignment) enRequiredAssignments.nextElement();
                    // Two assignments with the same service name keep only the last one seen.
                    hmRequired.put(ga.getServiceName(), ga);
                }
            }

            // here we store the mapped registered services
            if (m_hmRegisteredServices.size() != 0) {
                synchronized (m_hmRegisteredServices) {
                    Collection cValues = m_hmRegisteredServices.values();
                    if (null != cValues) {
                        Iterator iValues = cValues.iterator();
                        GadgetAssignment gaRegisteredService = null;
                        while (iValues.hasNext()) {
                            gaRegisteredService = (GadgetAssignment) iValues.next();
                            GadgetAssignment gaRequiredService = (GadgetAssignment) hmRequired.get(gaRegisteredService.getServiceName());
                            if (null != gaRequiredService) {
                                // Registered services replace inherited ones only with a strictly
                                // lower priority number; on a tie the inherited one is kept.
                                if (gaRegisteredService.getIntPriority() < gaRequiredService.getIntPriority()) {
                                    // we have a service assignment to replace the required one
                                    gaRegisteredService.setScheme(serviceAssignmentsScheme);
                                    hmRequired.put(gaRegisteredService.getServiceName(), gaRegisteredService);
                                }
                            } else {
                                gaRegisteredService.setScheme(serviceAssignmentsScheme);
                                hmRequired.put(gaRegisteredService.getServiceName(), gaRegisteredService);
                            }
                        }
                    }
                }
            }  // end if something in registered services

            // here we store the mapped default services we need for the portal
            // if we don't explicitly override yet
            Vector vDefaultServices = getRequiredServiceAssignments();
            if (null != vDefaultServices) {
                GadgetAssignment ga = null;
                Enumeration enRequiredServices = vDefaultServices.elements();
                while (enRequiredServices.hasMoreElements()) {
                    ga = (GadgetAssignment) enRequiredServices.nextElement();
                    GadgetAssignment gaRequiredService = (GadgetAssignment) hmRequired.get(ga.getServiceName());
                    // A default service always ends up in the map; when an assignment already
                    // exists, the default object replaces it but takes over that assignment's
                    // gadget config and custom config. Example: a registered AuthenticationService
                    // with its own config becomes the default object carrying that config.
                    if (null == gaRequiredService) {
                        ga.setScheme(serviceAssignmentsScheme);
                        hmRequired.put(ga.getServiceName(), ga);
                    } else {
                        // something is there, so lets replace the default one here with mappings onto the local one
                        ga.setScheme(serviceAssignmentsScheme);
                        ga.setGadgetConfig(gaRequiredService.getGadgetConfig());
                        ga.setCustomAssignmentConfig(gaRequiredService.getCustomAssignmentConfig());
                        hmRequired.put(ga.getServiceName(), ga);
                    }
                } // while more default services
            }

            Vector vAllRequiredServices = new Vector();
            GadgetAssignment ga = null;
            Set keyset = hmRequired.keySet();
            if (null != keyset) {
                Iterator iKeySet = keyset.iterator();
                while (iKeySet.hasNext()) {
                    ga = (GadgetAssignment) hmRequired.get((String) iKeySet.next());
                    if (null != ga)
                        vAllRequiredServices.add(ga);
                }
            }
            serviceAssignmentsScheme.setGadgetAssignments(vAllRequiredServices);
            setServiceAssignmentsScheme(serviceAssignmentsScheme);
            // now lets give back a vector of services
            Collection cAllRequiredServices = hmRequired.values();
            // The returned vector holds the same objects as the scheme's list, so the change below
            // also reaches the scheme.
            m_vServiceAssignments = new Vector(cAllRequiredServices);

            // we need to set the allow copying to false for ALL services
            Enumeration enAssignments = m_vServiceAssignments.elements();
            GadgetAssignment assignment = null;
            while (enAssignments.hasMoreElements()) {
                assignment = (GadgetAssignment) enAssignments.nextElement();
                // we do not allow service assignments to be copied to a
                // user's preference page
                ConfigData cd = assignment.getGadgetConfig();
                if (null == cd) {
                    cd = new ConfigSettings();
                }
                // Every service assignment is marked not copyable to user preference pages,
                // including ones that arrive with no gadget config.
                cd.setSetting("Allow Copying In Preferences", FALSE_SETTING);
                assignment.setGadgetConfig(cd);
            }

            m_lServiceAssignmentsTimestamp = System.currentTimeMillis();
        }
        return m_vServiceAssignments;
    }

    /**
     * Unlike the public list, this one uses no inherited scheme and no required defaults; only
     * authenticated registrations are used, each with a scheme per registration key.
     */
    public Vector getAuthenticatedServiceAssignments() {
        if (null == m_vAuthenticatedServiceAssignments) {
            HashMap hmRequired = new HashMap();
            // Schemes made so far for each registration key, so services with the same key share
            // one scheme.
            HashMap hmSchemes = new HashMap();
            Scheme authenticatedServiceAssignmentsScheme = null;
            authenticatedServiceAssignmentsScheme = new Scheme();
            authenticatedServiceAssignmentsScheme.setFDN(ConfigManager.getPCOFDN());
            authenticatedServiceAssignmentsScheme.setObjectID(ConfigManager.getPCOID());
            authenticatedServiceAssignmentsScheme.setPortalID(ConfigManager.getPCOID());
            authenticatedServiceAssignmentsScheme.setSchemeID(192810392L);
            authenticatedServiceAssignmentsScheme.setSchemeType(1);
            ConfigData cd = new ConfigSettings();
            cd.setSetting("Scheme Type", "3 Column");
            cd.setIntSetting("Scheme Priority", Integer.MAX_VALUE);
            cd.setSetting("ServiceName", "" + authenticatedServiceAssignmentsScheme.getObjectID() + ":" + authenticatedServiceAssignmentsScheme.getSchemeID());
            cd.setSetting("Name", "" + authenticatedServiceAssignmentsScheme.getObjectID() + ":" + authenticatedServiceAssignmentsScheme.getSchemeID());
            authenticatedServiceAssignmentsScheme.setSettings(cd);

            if (m_hmAuthenticatedRegisteredServices.size() != 0) {
                synchronized (m_hmAuthenticatedRegisteredServices) {
                    Collection cValues = m_hmAuthenticatedRegisteredServices.values();
                    if (null != cValues) {
                        Iterator iValues = cValues.iterator();
                        GadgetAssignment gaRegisteredService = null;
                        while (iValues.hasNext()) {
                            gaRegisteredService = (GadgetAssignment) iValues.next();
                            GadgetAssignment gaRequiredService = (GadgetAssignment) hmRequired.get(gaRegisteredService.getServiceName());
                            if (null != gaRequiredService) {
                                if (gaRegisteredService.getIntPriority() < gaRequiredService.getIntPriority()) {
                                    // we have a service assignment to replace the required one
                                    setSchemeForService(gaRegisteredService, authenticatedServiceAssignmentsScheme, hmSchemes);
                                    hmRequired.put(gaRegisteredService.getServiceName(), gaRegisteredService);
                                }
                            } else {
                                setSchemeForService(gaRegisteredService, authenticatedServiceAssignmentsScheme, hmSchemes);
                                hmRequired.put(gaRegisteredService.getServiceName(), gaRegisteredService);
                            }
                        }
                    }
                }
            }  // end if something in registered services

            // now lets give back a vector of services
            Collection cAllRequiredServices = hmRequired.values();
            m_vAuthenticatedServiceAssignments = new Vector(cAllRequiredServices);

            // we need to set the allow copying to false for ALL services
            Enumeration enAssignments = m_vAuthenticatedServiceAssignments.elements();
            GadgetAssignment assignment = null;
            while (enAssignments.hasMoreElements()) {
                assignment = (GadgetAssignment) enAssignments.nextElement();
                // we do not allow service assignments to be copied to a
                // user's preference page
                cd = assignment.getGadgetConfig();
                if (null == cd) {
                    cd = new ConfigSettings();
                }
                cd.setSetting("Allow Copying In Preferences", FALSE_SETTING);
                assignment.setGadgetConfig(cd);
            }

            // Shares one timestamp with the public list, so a rebuild of either list changes it.
            m_lServiceAssignmentsTimestamp = System.currentTimeMillis();
        }
        return m_vAuthenticatedServiceAssignments;
    }

    /**
     * Attaches a service to a scheme and appends it to that scheme's assignments. Services with no
     * registration key go to the given scheme; the rest get a new scheme per key, created on first
     * use.
     */
    public void setSchemeForService(GadgetAssignment gaService, Scheme scheme, HashMap hmSchemes) {
        if (null == gaService.getRegistrationKey()) {
            gaService.setScheme(scheme);
            Vector vGadgetAssignments = scheme.getGadgetAssignments();
            if (null == vGadgetAssignments) {
                vGadgetAssignments = new Vector();
            }
            vGadgetAssignments.add(gaService);
            scheme.setGadgetAssignments(vGadgetAssignments);
        } else {
            Scheme myScheme = (Scheme) hmSchemes.get(gaService.getRegistrationKey());
            if (null == myScheme) {
                // one scheme per registration key
                myScheme = new Scheme();
                myScheme.setFDN(ConfigManager.getPCOFDN());
                myScheme.setObjectID(ConfigManager.getPCOID());
                myScheme.setPortalID(ConfigManager.getPCOID());
                // The scheme ID is the key's String hashCode, so two different keys with the same
                // hash get the same ID.
                myScheme.setSchemeID(gaService.getRegistrationKey().hashCode());
                myScheme.setSchemeType(1);
                hmSchemes.put(gaService.getRegistrationKey(), myScheme);
            }
            gaService.setScheme(myScheme);
            Vector vGadgetAssignments = myScheme.getGadgetAssignments();
            if (null == vGadgetAssignments) {
                vGadgetAssignments = new Vector();
            }
            vGadgetAssignments.add(gaService);
            myScheme.setGadgetAssignments(vGadgetAssignments);
        }
    }

    /**
     * these are services that are always assigned to the portal
     *
     * @return the required service assignment
     */
    public static Vector getRequiredServiceAssignments() {
        // Builds new objects on every call, each with a new assignment ID from ConfigManager, so
        // changing the result does not affect later calls.
        Vector vReturn = new Vector();

        // making the service assignment for the AuthenticationService
        GadgetAssignment gaAssignment1 = new GadgetAssignment();
        gaAssignment1.setGadgetDN("");
        gaAssignment1.setAssignmentName("AuthenticationService");
        gaAssignment1.setServiceName("AuthenticationService");
        gaAssignment1.setColumn("Column 1");
        gaAssignment1.setGadgetAssignmentID(ConfigManager.getGUIDAsInt());
        gaAssignment1.setGadgetInstanceClass("com.novell.vo.authentication.Authenticator");
        gaAssignment1.setHasFrame(false);
        gaAssignment1.setLocation("Body");
        gaAssignment1.setColumn("Column 1");
        // Priorities are kept as strings; lower numbers win when compared with getIntPriority.
        gaAssignment1.setPriority("1");
        gaAssignment1.setIsServiceAssignment(true);
        gaAssignment1.setSupportsFullFrame(false);
        gaAssignment1.setSupportsTableData(true);
        vReturn.add(gaAssignment1);

        // making the service assignment for the TransformService
        GadgetAssignment transformService = new GadgetAssignment();
        transformService.setGadgetDN("");
        transformService.setAssignmentName("TransformService");
        transformService.setServiceName("TransformService");
        transformService.setColumn("Column 1");
        transformService.setGadgetAssignmentID(ConfigManager.getGUIDAsInt());
        transformService.setGadgetInstanceClass("com.novell.vo.rendering.TransformService");
        transformService.setHasFrame(false);
        transformService.setLocation("Body");
        transformService.setColumn("Column 1");
        transformService.setPriority("3");
        transformService.setIsServiceAssignment(true);
        transformService.setSupportsFullFrame(false);
        transformService.setSupportsTableData(true);
        vReturn.add(transformService);

        GadgetAssignment gaAssignment2 = new GadgetAssignment();
        gaAssignment2.setGadgetDN("");
        gaAssignment2.setAssignmentName("PortalAdminService");
        gaAssignment2.setServiceName("PortalAdminService");
        gaAssignment2.setColumn("Column 1");
        gaAssignment2.setGadgetAssignmentID(ConfigManager.getGUIDAsInt());
        gaAssignment2.setGadgetInstanceClass("com.novell.vo.gadgets.admin.AdminGadget");
        gaAssignment2.setHasFrame(false);
        gaAssignment2.setLocation("Body");
        gaAssignment2.setColumn("Column 1");
        gaAssignment2.setPriority("4");
        gaAssignment2.setIsServiceAssignment(true);
        gaAssignment2.setGadgetConfig(PCO.getDefaultSubAdminGadgets());
        gaAssignment2.setSupportsFullFrame(false);
        gaAssignment2.setSupportsTableData(true);
        vReturn.add(gaAssignment2);

        GadgetAssignment gaAssignment4 = new GadgetAssignment();
        gaAssignment4.setGadgetDN("");
        gaAssignment4.setAssignmentName("PortalEventGadgetService");
        gaAssignment4.setServiceName("PortalEventGadgetService");
        gaAssignment4.setColumn("Column 1");
        gaAssignment4.setGadgetAssignmentID(ConfigManager.getGUIDAsInt());
        gaAssignment4.setGadgetInstanceClass("com.novell.vo.event.PortalEventGadgetService");
        gaAssignment4.setHasFrame(false);
        gaAssignment4.setLocation("Body");
        gaAssignment4.setColumn("Column 1");
        gaAssignment4.setPriority("6");
        gaAssignment4.setIsServiceAssignment(true);
        gaAssignment4.setSupportsFullFrame(false);
        gaAssignment4.setSupportsTableData(true);
        vReturn.add(gaAssignment4);

        GadgetAssignment gaAssignment5 = new GadgetAssignment();
        gaAssignment5.setGadgetDN("");
        gaAssignment5.setAssignmentName("ErrorService");
        gaAssignment5.setServiceName("ErrorService");
        gaAssignment5.setColumn("Column 1");
        gaAssignment5.setGadgetAssignmentID(ConfigManager.getGUIDAsInt());
        gaAssignment5.setGadgetInstanceClass("com.novell.vo.gadgetManager.ErrorGadget");
        gaAssignment5.setHasFrame(false);
        gaAssignment5.setLocation("Body");
        gaAssignment5.setColumn("Column 1");
        gaAssignment5.setPriority("7");
        gaAssignment5.setIsServiceAssignment(true);
        gaAssignment5.setSupportsFullFrame(false);
        gaAssignment5.setSupportsTableData(true);
        vReturn.add(gaAssignment5);

        GadgetAssignment gaAssignment6 = new GadgetAssignment();
        gaAssignment6.setGadgetDN("");
        gaAssignment6.setAssignmentName("DeviceService");
        gaAssignment6.setServiceName("DeviceService");
        gaAssignment6.setColumn("Column 1");
        gaAssignment6.setGadgetAssignmentID(ConfigManager.getGUIDAsInt());
        gaAssignment6.setGadgetInstanceClass("com.novell.vo.gadgetManager.DeviceSwitcher");
        gaAssignment6.setHasFrame(false);
        gaAssignment6.setLocation("Body");
        gaAssignment6.setColumn("Column 1");
        gaAssignment6.setPriority("8");
        gaAssignment6.setIsServiceAssignment(true);
        gaAssignment6.setSupportsFullFrame(false);
        gaAssignment6.setSupportsTableData(true);
        vReturn.add(gaAssignment6);

        GadgetAssignment gaAssignment7 = new GadgetAssignment();
        gaAssignment7.setGadgetDN("");
        gaAssignment7.setAssignmentName("SkinService");
        gaAssignment7.setServiceName("SkinService");
        gaAssignment7.setColumn("Column 1");
        gaAssignment7.setGadgetAssignmentID(ConfigManager.getGUIDAsInt());
        gaAssignment7.setGadgetInstanceClass("com.novell.vo.gadgetManager.SkinSwitcher");
        gaAssignment7.setHasFrame(false);
        gaAssignment7.setLocation("Body");
        gaAssignment7.setColumn("Column 1");
        gaAssignment7.setPriority("9");
        gaAssignment7.setIsServiceAssignment(true);
        gaAssignment7.setSupportsFullFrame(false);
        gaAssignment7.setSupportsTableData(true);
        vReturn.add(gaAssignment7);

        GadgetAssignment gaAssignment8 = new GadgetAssignment();
        gaAssignment8.setGadgetDN("");
        gaAssignment8.setAssignmentName("fw.LaunchService");
        gaAssignment8.setServiceName("fw.LaunchService");
        gaAssignment8.setColumn("Column 1");
        gaAssignment8.setGadgetAssignmentID(ConfigManager.getGUIDAsInt());
        gaAssignment8.setGadgetInstanceClass("com.novell.vo.gadgetManager.LaunchService");
        gaAssignment8.setHasFrame(false);
        gaAssignment8.setLocation("Body");
        gaAssignment8.setColumn("Column 1");
        gaAssignment8.setPriority("11");
        gaAssignment8.setIsServiceAssignment(true);
        gaAssignment8.setSupportsFullFrame(true);
        gaAssignment8.setSupportsTableData(true);
        vReturn.add(gaAssignment8);

        GadgetAssignment gaAssignment9 = new GadgetAssignment();
        gaAssignment9.setGadgetDN("");
        gaAssignment9.setAssignmentName("gwContainer");
        gaAssignment9.setServiceName("gwContainer");
        gaAssignment9.setColumn("Column 1");
        // This assignment uses a fixed ID instead of a generated one, so its ID stays the same
        // from call to call.
        gaAssignment9.setGadgetAssignmentID(1705345736L);
        gaAssignment9.setGadgetInstanceClass("com.novell.vo.gadgets.gwcontainer.gwContainer");
        gaAssignment9.setHasFrame(false);
        gaAssignment9.setLocation("Body");
        gaAssignment9.setColumn("Column 1");
        gaAssignment9.setPriority("12");
        gaAssignment9.setIsServiceAssignment(true);
        gaAssignment9.setSupportsFullFrame(true);
        gaAssignment9.setSupportsTableData(false);
        vReturn.add(gaAssignment9);

        return vReturn;
    }

    /**
     * Keeps the new service only when its name is unregistered or its priority number is lower.
     * Whenever it is kept, the assignment cache is cleared so the next getServiceAssignments
     * rebuilds it.
     */
    public void registerPublicService(GadgetAssignment service) {
        if (null == service) {
            return;
        }

        String serviceName = service.getServiceName();
        // The read happens outside the lock, so two threads registering the same name at once can
        // each see the old entry.
        GadgetAssignment previousService = (GadgetAssignment) m_hmRegisteredServices.get(serviceName);
        if (null == previousService) {
            synchronized (m_hmRegisteredServices) {
                m_hmRegisteredServices.put(serviceName, service);
                m_lServiceAssignmentsTimestamp = System.currentTimeMillis();
                m_vServiceAssignments = null;
            }
        } else if (service.getIntPriority() < previousService.getIntPriority()) {
            synchronized (m_hmRegisteredServices) {
                m_hmRegisteredServices.put(serviceName, service);
                m_lServiceAssignmentsTimestamp = System.currentTimeMillis();
                m_vServiceAssignments = null;
            }
        }

        // the following stores a backup in case we clear
        previousService = (GadgetAssignment) m_hmManualRegisteredServices.get(serviceName);
        if (null == previousService) {
            synchronized (m_hmManualRegisteredServices) {
                m_hmManualRegisteredServices.put(serviceName, service);
            }
        } else if (service.getIntPriority() < previousService.getIntPriority()) {
            synchronized (m_hmManualRegisteredServices) {
                m_hmManualRegisteredServices.put(serviceName, service);
            }
        }
    }

    /**
     * Merges a batch under the map's lock using the same priority rule. Work is done on a clone
     * and copied back, so the backup then matches the live map exactly.
     */
    public void registerPublicServices(HashMap hmServices) {
        if (null == hmServices || hmServices.size() == 0) return;

        synchronized (m_hmRegisteredServices) {
            HashMap hmMyServices = (HashMap) m_hmRegisteredServices.clone();
            registerServices(hmMyServices, hmServices);
            m_hmRegisteredServices.clear();
            m_hmRegisteredServices.putAll(hmMyServices);

            // the following stores a backup in case we clear
            synchronized (m_hmManualRegisteredServices) {
                m_hmManualRegisteredServices.clear();
                m_hmManualRegisteredServices.putAll(hmMyServices);
            }

            m_lServiceAssignmentsTimestamp = System.currentTimeMillis();
            m_vServiceAssignments = null;
        }
    }

    /**
     * Only the live map is checked, not the backup.
     */
    public boolean isPublicServiceRegistered(String sServiceName) {
        if (null == sServiceName) return false;

        GadgetAssignment previousService = (GadgetAssignment) m_hmRegisteredServices.get(sServiceName);
        if (null == previousService)
            return false;
        return true;
    }

    /**
     * removes the registered public services that were registered with the given key
     *
     * @param sRegistrationKey the key the services were registered with
     */
    public void clearRegisteredPublicServices(String sRegistrationKey) {
        synchronized (m_hmRegisteredServices) {
            clearServices(m_hmRegisteredServices, sRegistrationKey);

            // the following stores a backup in case we clear
            synchronized (m_hmManualRegisteredServices) {
                m_hmManualRegisteredServices.clear();
                m_hmManualRegisteredServices.putAll(m_hmRegisteredServices);
            }

            m_lServiceAssignmentsTimestamp = System.currentTimeMillis();
            m_vServiceAssignments = null;
        }
    }

    /**
     * Removes the name from both the backup and the live map, so it stays gone after a reload.
     */
    public void clearRegisteredPublicService(String serviceName) {
        if (null == serviceName) return;

        // the following clears the backup
        synchronized (m_hmManualRegisteredServices) {
            m_hmManualRegisteredServices.remove(serviceName);
        }

        synchronized (m_hmRegisteredServices) {

            m_hmRegisteredServices.remove(serviceName);

            m_lServiceAssignmentsTimestamp = System.currentTimeMillis();
            m_vServiceAssignments = null;
        }
    }

    /**
     * Swaps out every service of one key for a new batch in one locked step; readers never see the
     * map with the old services gone and the new ones missing.
     */
    public void reregisterPublicServices(HashMap hmServices, String sRegistrationKey) {
        synchronized (m_hmRegisteredServices) {
            HashMap hmMyServices = (HashMap) m_hmRegisteredServices.clone();

            clearServices(hmMyServices, sRegistrationKey);
            registerServices(hmMyServices, hmServices);
            m_hmRegisteredServices.clear();
            m_hmRegisteredServices.putAll(hmMyServices);

            // the following stores a backup in case we clear
            synchronized (m_hmManualRegisteredServices) {
                m_hmManualRegisteredServices.clear();
                m_hmManualRegisteredServices.putAll(hmMyServices);
            }

            m_lServiceAssignmentsTimestamp = System.currentTimeMillis();
            m_vServiceAssignments = null;
        }
    }

    /**
     * Same priority and backup rules as registerPublicService, applied to the authenticated maps.
     */
    public void registerAuthenticatedPublicService(GadgetAssignment service) {
        if (null == service) {
            return;
        }

        String serviceName = service.getServiceName();
        GadgetAssignment previousService = (GadgetAssignment) m_hmAuthenticatedRegisteredServices.get(serviceName);
        if (null == previousService) {
            synchronized (m_hmAuthenticatedRegisteredServices) {
                m_hmAuthenticatedRegisteredServices.put(serviceName, service);
                m_lServiceAssignmentsTimestamp = System.currentTimeMillis();
                m_vAuthenticatedServiceAssignments = null;
            }
        } else if (service.getIntPriority() < previousService.getIntPriority()) {
            synchronized (m_hmAuthenticatedRegisteredServices) {
                m_hmAuthenticatedRegisteredServices.put(serviceName, service);
                m_lServiceAssignmentsTimestamp = System.currentTimeMillis();
                m_vAuthenticatedServiceAssignments = null;
            }
        }

        // the following stores a backup in case we clear
        previousService = (GadgetAssignment) m_hmManualAuthenticatedRegisteredServices.get(serviceName);
        if (null == previousService) {
            synchronized (m_hmManualAuthenticatedRegisteredServices) {
                m_hmManualAuthenticatedRegisteredServices.put(serviceName, service);
            }
        } else if (service.getIntPriority() < previousService.getIntPriority()) {
            synchronized (m_hmManualAuthenticatedRegisteredServices) {
                m_hmManualAuthenticatedRegisteredServices.put(serviceName, service);
            }
        }
    }

    public void registerAuthenticatedPublicServices(HashMap hmServices) {
        if (null == hmServices || hmServices.size() == 0) return;

        synchronized (m_hmAuthenticatedRegisteredServices) {
            HashMap hmMyServices = (HashMap) m_hmAuthenticatedRegisteredServices.clone();
            registerServices(hmMyServices, hmServices);
            m_hmAuthenticatedRegisteredServices.clear();
            m_hmAuthenticatedRegisteredServices.putAll(hmMyServices);

            // the following stores a backup in case we clear
            synchronized (m_hmManualAuthenticatedRegisteredServices) {
                m_hmManualAuthenticatedRegisteredServices.clear();
                m_hmManualAuthenticatedRegisteredServices.putAll(hmMyServices);
            }

            m_lServiceAssignmentsTimestamp = System.currentTimeMillis();
            m_vAuthenticatedServiceAssignments = null;
        }
    }

    public boolean isAuthenticatedPublicServiceRegistered(String sServiceName) {
        if (null == sServiceName) return false;

        GadgetAssignment previousService = (GadgetAssignment) m_hmAuthenticatedRegisteredServices.get(sServiceName);
        if (null == previousService) {
            return false;
        }
        return true;
    }

    /**
     * removes the registered authenticated services that were registered with the given key
     *
     * @param sRegistrationKey the key the services were registered with
     */
    public void clearRegisteredAuthenticatedPublicServices(String sRegistrationKey) {
        synchronized (m_hmAuthenticatedRegisteredServices) {
            clearServices(m_hmAuthenticatedRegisteredServices, sRegistrationKey);

            // the following stores a backup in case we clear
            synchronized (m_hmManualAuthenticatedRegisteredServices) {
                m_hmManualAuthenticatedRegisteredServices.clear();
                m_hmManualAuthenticatedRegisteredServices.putAll(m_hmAuthenticatedRegisteredServices);
            }

            m_lServiceAssignmentsTimestamp = System.currentTimeMillis();
            m_vAuthenticatedServiceAssignments = null;
        }
    }

    public void clearRegisteredAuthenticatedPublicService(String serviceName) {
        if (null == serviceName) return;

        // the following clears the backup
        synchronized (m_hmManualAuthenticatedRegisteredServices) {
            m_hmManualAuthenticatedRegisteredServices.remove(serviceName);
        }

        synchronized (m_hmAuthenticatedRegisteredServices) {

            m_hmAuthenticatedRegisteredServices.remove(serviceName);

            m_lServiceAssignmentsTimestamp = System.currentTimeMillis();
            m_vAuthenticatedServiceAssignments = null;
        }
    }

    public void reregisterAuthenticatedPublicServices(HashMap hmServices, String sRegistrationKey) {
        synchronized (m_hmAuthenticatedRegisteredServices) {
            HashMap hmMyServices = (HashMap) m_hmAuthenticatedRegisteredServices.clone();
            clearServices(hmMyServices, sRegistrationKey);
            registerServices(hmMyServices, hmServices);
            m_hmAuthenticatedRegisteredServices.clear();
            m_hmAuthenticatedRegisteredServices.putAll(hmMyServices);

            // the following stores a backup in case we clear
            synchronized (m_hmManualAuthenticatedRegisteredServices) {
                m_hmManualAuthenticatedRegisteredServices.clear();
                m_hmManualAuthenticatedRegisteredServices.putAll(hmMyServices);
            }

            m_lServiceAssignmentsTimestamp = System.currentTimeMillis();
            m_vAuthenticatedServiceAssignments = null;
        }
    }

    /**
     * Copies each non-null service from source to target when the name is new or the priority
     * number is lower. On a tie the target keeps the service it had.
     */
    public void registerServices(HashMap hmTarget, HashMap hmSource) {
        String serviceName = null;
        GadgetAssignment service = null;
        GadgetAssignment previousService = null;
        Set keyset = hmSource.keySet();
        if (null != keyset) {
            Iterator iKeySet = keyset.iterator();
            while (iKeySet.hasNext()) {
                serviceName = (String) iKeySet.next();
                service = (GadgetAssignment) hmSource.get(serviceName);
                if (null != service) {
                    previousService = (GadgetAssignment) hmTarget.get(serviceName);
                    if (null == previousService) {
                        hmTarget.put(serviceName, service);
                    } else if (service.getIntPriority() < previousService.getIntPriority()) {
                        hmTarget.put(serviceName, service);
                    }
                }
            }
        }
    }

    /**
     * Removes entries whose registration key matches, ignoring case; a null key matches only
     * entries with no key. Names are collected first, so the map is not changed while its keys are
     * being walked.
     */
    public void clearServices(HashMap hmTarget, String sRegistrationKey) {
        Vector vRemovals = new Vector();
        String serviceName = null;
        GadgetAssignment service = null;
        Set keyset = hmTarget.keySet();
        if (null != keyset) {
            Iterator iKeySet = keyset.iterator();
            while (iKeySet.hasNext()) {
                serviceName = (String) iKeySet.next();
                service = (GadgetAssignment) hmTarget.get(serviceName);
                if (null != service) {
                    String sServiceKey = service.getRegistrationKey();
                    if (null == sRegistrationKey && null == sServiceKey) {
                        vRemovals.add(serviceName);
                    } else if (null != sRegistrationKey && null != sServiceKey && sRegistrationKey.equalsIgnoreCase(sServiceKey)) {
                        vRemovals.add(serviceName);
                    }
                }
            }

            Enumeration enRemovals = vRemovals.elements();
            while (enRemovals.hasMoreElements()) {
                serviceName = (String) enRemovals.nextElement();
                hmTarget.remove(serviceName);
            }
        }
    }

    /**
     * Resets the live maps to their backups; each is locked on its own, so the two resets are not
     * one atomic step.
     */
    private void readRegisteredServices() {
        synchronized (m_hmRegisteredServices) {
            m_hmRegisteredServices.clear();
            m_hmRegisteredServices.putAll(m_hmManualRegisteredServices);
        }

        synchronized (m_hmAuthenticatedRegisteredServices) {
            m_hmAuthenticatedRegisteredServices.clear();
            m_hmAuthenticatedRegisteredServices.putAll(m_hmManualAuthenticatedRegisteredServices);
        }
    }

    /**
     * Matches by service name ignoring case. It builds the full required list on each call, which
     * takes new assignment IDs from ConfigManager each time.
     */
    public static boolean isRequiredService(GadgetAssignment ga) {
        Vector vRequiredAssignments = getRequiredServiceAssignments();
        GadgetAssignment gaChecker = null;
        Enumeration enRequiredAssignments = vRequiredAssignments.elements();
        while (enRequiredAssignments.hasMoreElements()) {
            gaChecker = (GadgetAssignment) enRequiredAssignments.nextElement();
            if (gaChecker.getServiceName().equalsIgnoreCase(ga.getServiceName())) return true;
        }
        return false;
    }

    /**
     * Uses the installed admin gadget's settings when they list any AdminGadgets; otherwise it
     * falls back to the built-in list of sub-admin gadgets.
     */
    public static ConfigData getDefaultSubAdminGadgets() {
        ConfigData cdGadgetSpecificConfigChanges = null;
        GadgetConfig gcConfig = ConfigManager.lookupGadget("com.novell.vo.gadgets.admin.AdminGadget");

        // use the admin gadget's own settings when they list sub admin gadgets
        if (null != gcConfig) {
            cdGadgetSpecificConfigChanges = gcConfig.getConfigSettings();
            if (null != cdGadgetSpecificConfigChanges) {
                String[] sGadgetNames = cdGadgetSpecificConfigChanges.getSetting("AdminGadgets");
                if (null == sGadgetNames || sGadgetNames.length == 0) {
                    cdGadgetSpecificConfigChanges = null;
                }
            }
        }

        if (null == cdGadgetSpecificConfigChanges) {
            cdGadgetSpecificConfigChanges = new ConfigSettings();
            String[] sGadgetNames = {"Pages", "Page Sets", "Communities", "Dynamic Groups", "Themes", "Gadgets", "Portal", "AdvancedProperties"};
            cdGadgetSpecificConfigChanges.setSetting("AdminGadgets", sGadgetNames);
            cdGadgetSpecificConfigChanges.setSetting("Pages", "com.novell.vo.gadgets.admin.PageAdmin");
            cdGadgetSpecificConfigChanges.setSetting("Page Sets", "com.novell.vo.gadgets.admin.PageSetAdmin");
            cdGadgetSpecificConfigChanges.setSetting("Communities", "com.novell.vo.gadgets.cmAdmin.CmAdminGadget");
            cdGadgetSpecificConfigChanges.setSetting("Dynamic Groups", "com.novell.vo.gadgets.admin.DynamicGroupAdmin");
            // Themes map to the same admin class as Pages.
            cdGadgetSpecificConfigChanges.setSetting("Themes", "com.novell.vo.gadgets.admin.PageAdmin");
            cdGadgetSpecificConfigChanges.setSetting("Gadgets", "com.novell.vo.gadgets.admin.GadgetAdmin");
            cdGadgetSpecificConfigChanges.setSetting("Portal", "com.novell.vo.gadgets.admin.PCOAdmin");
            cdGadgetSpecificConfigChanges.setSetting("AdvancedProperties", "com.novell.vo.gadgets.advAdmin.AdvancedAdminGadget");
        }

        return cdGadgetSpecificConfigChanges;
    }

    /**
     * gets public portal user DN
     *
     * @param pc the PortalConnection object
     * @return the public portal user DN
     * @throws PortalDirectoryException can occur when reading for the user
     */
    public String getPublicUserName(PortalConnection pc) throws PortalDirectoryException {
        // A null public user triggers a directory read; if bhObjectList has no user object, the
        // answer comes from settings.
        if (m_sPublicUser == null) {
            //Recover full data
            readObjectList(pc);
        }
        return getPublicUserName();
    }  //end getPublicUserName

    /**
     * gets public portal user DN
     *
     * @return the public portal user DN
     */
    public String getPublicUserName() {
        // Returns "" instead of null when neither a user object nor settings exist.
        if (m_sPublicUser != null) {
            return m_sPublicUser;
        } else
            return ((m_settings != null) ? m_settings.getSingleSetting(PUBLIC_USER, "") : "");
    }  //end getPublicUserName

    /**
     *  returns  the public portal password
     *
     * @return the public portal password
     */
    public String getPublicUserPassword() {
        return ((m_settings != null) ? m_settings.getSingleSetting(PUBLIC_PASSWORD, "") : "");
    }  //end getPublicUserPassword

    /**
     * sets the public portal username
     *
     * @param sPublicUser the public portal username (full distinguished name)
     */
    public void setPublicUserName(String sPublicUser) {
        m_sPublicUser = sPublicUser;
    }  //end setPublicUserName

    /**
     * sets the community container
     *
     * @param sContainer the community container directory FDN
     */
    public void setCommunityContainer(String sContainer) {
        m_sCommunityContainer = sContainer;
    }  //end setCommunityContainer

    /**
     * returns the community container;
     *
     * @return the community container directory FDN
     */
    public String getCommunityContainer() {
        return m_sCommunityContainer;
    }  //end getCommunityContainer

    /**
     * Gets a vector container DN references associated with this PCO
     * Clients of this should not modify the object returned as it is a reference.
     *
     * @param pc the PortalConnection object
     * @return the vector of container DN Strings
     * @throws PortalDirectoryException can occur when reading the directory
     */
    public Vector getPortalContainers(PortalConnection pc) throws PortalDirectoryException {
        if (m_vPortalContainerList == null) {
            readObjectList(pc);
        }
        return m_vPortalContainerList;
    }  //end getPortalContainers(c)

    /**
     * Gets a vector container DN references associated with this PCO
     * Clients of this should not modify the object returned as it is a reference.
     *
     * @return the vector of container DN Strings
     */
    public Vector getPortalContainers() {
        return m_vPortalContainerList;
    }  //end getPortalContainers

    /**
     * sets PCO container object list
     *
     * @param vContainers a vector of directory strings (full distinguished paths)
     */
    public void setPortalContainers(Vector vContainers) {
        m_vPortalContainerList = vContainers;
    }  //end setPortalContainers

    /**
     *  gets the list of context-less login attributes
     *
     * @return the string array of context-less login attributes
     */
    public String[] getLoginAttributes() {
        String[] sAttrs = null;
        if (m_settings != null) {
            sAttrs = m_settings.getSetting(CONTEXTLESS_LOGIN_ATTRS);
        }
        // A missing or empty setting falls back to "cn", so callers always get at least one
        // attribute.
        if (sAttrs == null || sAttrs.length == 0) {
            sAttrs = new String[1];
            sAttrs[0] = "cn";
        }
        return sAttrs;
    }  //end getLoginAttributes

    /**
     * gets the PCO list, breaks apart the objects into gadgets and containers.
     *
     * @param pc             the current portal connection
     * @param vList            object list from DA
     * @param vGadgets         receives the gadget DNs
     * @param vContainers      receives the container DNs
     * @return  the public user object DN
     * @throws PortalDirectoryException can occur when accessing user information
     */
    public static String filterPortalDNList(PortalConnection pc, Vector vList, Vector vGadgets, Vector vContainers) throws PortalDirectoryException {

        String sObjectDN = null;
        String sObjectType = null;
        String sPublicUser = null;
        for (int iGadget = 0; iGadget < vList.size(); iGadget++) {
            sObjectDN = (String) vList.elementAt(iGadget);
            sObjectType = pc.getObjectType(sObjectDN);

            if (sObjectType.equalsIgnoreCase("bhGadget")) {
                if (vGadgets != null) {
                    vGadgets.add(sObjectDN);
                }
            } else if (sObjectType.equalsIgnoreCase(PortalConnection.getUserClass()) ||
                    sObjectType.equalsIgnoreCase("inetOrgPerson")) {
                sPublicUser = sObjectDN;
            } else if (pc.isContainer(sObjectType)) {
                if (vContainers != null) {
                    vContainers.add(sObjectDN);
                }
            }

        }

        return sPublicUser;
    }  //end filterPortalDNList

    /**
     *  adds administration rights to a given portal object for a specific user.
     *
     * Note:
     *   This sets the access rights to the PCO, not the config attribute on the PCO.
     *
     * @param pc            portal connection (current)
     * @param sPortalObject name of portal object
     * @param sTrustee      name of trustee to get the access
     * @throws PortalDirectoryException can occur when adding trustee
     */
    public static void addAdminAccess(PortalConnection pc, String sPortalObject, String sTrustee) throws PortalDirectoryException {

        //Add rights on all attributes of the PCO to this trustee
        pc.addTrustee(sPortalObject, sTrustee, "[All Attributes Rights]", 2, false, false);

    }  //end addAdminAccess

    /**
     * removes administration rights to a given portal object for a specific user.
     *
     * Note:
     *   This sets the access rights to the PCO, not the config attribute on the PCO.
     *
     * @param pc            portal connection (current)
     * @param sPortalObject name of portal object (pco for):
     * @param sTrustee      name of trustee to lose the access
     * @throws PortalDirectoryException can occur when removing trustee
     */
    public static void removeAdminAccess(PortalConnection pc, String sPortalObject, String sTrustee) throws PortalDirectoryException {

        //Remove the rights on all attributes of the PCO from this trustee
        pc.removeTrustee(sPortalObject, sTrustee, "[All Attributes Rights]", false);
    }  //end removeAdminAccess

    /**
     * gets a vector of user objects that have admin rights to the PCO
     *
     * @param pc            portal connection (current)
     * @param sPortalObject name of portal object (pco for):
     * @return the vector of object names that have admin access
     * @throws PortalDirectoryException can occur when reading in the trustee information
     */
    public static Vector getAdminList(PortalConnection pc, String sPortalObject) throws PortalDirectoryException {

        // Lists user objects whose "[All Attributes Rights]" ACL entry includes rights bit 2.
        // Trustees of other object types are skipped.
        Vector vOut = new Vector();
        Vector vACLEntries = null;
        String sAttrName = null;
        String sFDN = null;
        String sACL = null;
        ACL parsedACL = null;
        vACLEntries = pc.readMultiStringAttribute(sPortalObject, "ACL");

        for (int iAttrs = 0; iAttrs < vACLEntries.size(); iAttrs++) {
            sACL = (String) vACLEntries.elementAt(iAttrs);
            parsedACL = new ACL(sACL);
            sAttrName = parsedACL.getAttribute();
            if (sAttrName.equals("[All Attributes Rights]") == false)
                continue;

            //Only user objects are collected
            sFDN = parsedACL.getObjectName();
            String sObjectType = pc.getObjectType(sFDN);
            if (sObjectType.equals(PortalConnection.getUserClass())) {
                int iRights = parsedACL.getRights();
                // Bit 2 must be set; other bits may be set as well.
                if ((iRights & 2) == 2) {
                    vOut.add(sFDN);
                }
                continue;
            }

        }  //end for each acl

        return vOut;
    }  //end getAdminList

    /**
     *  determines if an object is an administrator for a portal object.
     *
     * Note:
     *   This reads the access rights to the PCO, not the config attribute on the PCO.
     *
     * @param pc            portal connection (current)
     * @param sPortalObject name of portal object (pco for):
     * @param sTrustee      name of trustee to get the access
     * @return true if administrator, false if not a administrator
     * @throws PortalDirectoryException can occur when reading trustee information
     */
    public static boolean getAdminAccess(PortalConnection pc, String sPortalObject, String sTrustee) throws PortalDirectoryException {
        boolean blnIsAdmin = false;

        //Reads the trustee rights on all attributes of the specified PCO
        int iEffectiveRights = pc.readTrustee(sPortalObject, sTrustee, "[All Attributes Rights]", false);

        if ((iEffectiveRights & 2) == 2) {
            blnIsAdmin = true;
        }

        return blnIsAdmin;
    }  //end getAdminAccess

    /**
     *  determines if an object can edit the ACL of a portal object.
     *
     * Note:
     *   This reads the access rights to the PCO, not the config attribute on the PCO.
     *
     * @param pc            portal connection (current)
     * @param sPortalObject name of portal object (pco for):
     * @param sTrustee      name of trustee to get the access
     * @return true if administrator, false if not a administrator
     * @throws PortalDirectoryException can occur when reading trustee information
     */
    public static boolean getAdminEditAccess(PortalConnection pc, String sPortalObject, String sTrustee) throws PortalDirectoryException {
        boolean blnIsAdmin = false;

        //Reads the effective rights on the ACL attribute of the specified PCO
        int iEffectiveRights = pc.getEffectiveRights(sPortalObject, sTrustee, "ACL");

        // Both bits 4 and 2 on the ACL attribute are needed, that is all of value 6.
        if (((iEffectiveRights & 4) == 4) &&
                ((iEffectiveRights & 2) == 2)) {
            blnIsAdmin = true;
        }

        return blnIsAdmin;
    }  //end getAdminEditAccess

    /**
     * removes a portal scheme from Portal and the directory.
     *
     * @param pc the PortalConnection object
     * @param sSchemeID the scheme id supplied
     * @throws PortalDirectoryException can occur when removing scheme
     */
    public void removePortalScheme(PortalConnection pc, String sSchemeID) throws PortalDirectoryException {
        // Deletes the directory object and then drops it from the cache and its DN list. An
        // unknown ID matches no branch, so nothing happens.
        PageConfig pc2 = null;
        ThemeConfig tc = null;
        PageSetConfig psc = null;
        String sFDN = null;
        String sMatchDN = null;
        Object objPortalSchemes = null;

        // Get the scheme based off the scheme id
        objPortalSchemes = lookupPortalScheme(sSchemeID);
        if (objPortalSchemes instanceof PageConfig) {
            pc2 = (PageConfig) objPortalSchemes;
            sFDN = pc2.getFDN();
            // The delete runs first; if it throws, the cache still holds the entry.
            pc.deleteObject(sFDN);            // delete the scheme object

            m_htSchemeConfigList.remove(sSchemeID);          // remove scheme from scheme reference list

            // remove from scheme DN list
            sMatchDN = PortalConnection.containsString(m_vPageDNList, sFDN);
            if (sMatchDN != null) {
                m_vPageDNList.remove(sMatchDN);
            }

        } else if (objPortalSchemes instanceof ThemeConfig) {
            tc = (ThemeConfig) objPortalSchemes;
            sFDN = tc.getFDN();
            pc.deleteObject(sFDN);            // delete the scheme object

            m_htSchemeConfigList.remove(sSchemeID);          // remove scheme from scheme reference list

            // remove from scheme DN list
            sMatchDN = PortalConnection.containsString(m_vThemeDNList, sFDN);
            if (sMatchDN != null) {
                m_vThemeDNList.remove(sMatchDN);
            }

        } else if (objPortalSchemes instanceof PageSetConfig) {
            psc = (PageSetConfig) objPortalSchemes;
            sFDN = psc.getFDN();
            pc.deleteObject(sFDN);            // delete the scheme object

            m_htSchemeConfigList.remove(sSchemeID);          // remove scheme from scheme reference list

            // remove from scheme DN list
            sMatchDN = PortalConnection.containsString(m_vPageSetDNList, sFDN);
            if (sMatchDN != null) {
                m_vPageSetDNList.remove(sMatchDN);
            }
        }

    }  //end removePortalScheme

    /**
     * removes a portal community scheme from Portal and the directory.
     *
     * @param pc             the PortalConnection object
     * @param sCommunityGUID the community GUID
     * @throws PortalDirectoryException can occur when removing object
     */
    public void removePortalCommunity(PortalConnection pc, String sCommunityGUID) throws PortalDirectoryException {
        //Find the FDN and delete this object
        CommunityConfig cmc = lookupPortalCommunity(sCommunityGUID);
        // The community must be cached: an unknown GUID gives null and this call throws.
        pc.deleteObject(cmc.getFDN());

        // remove community from scheme reference list
        m_htCommunityConfigList.remove(sCommunityGUID);
    }  //end removePortalCommunity

    /**
     * used for creating PCO objects.
     *
     * @param pc        the PortalConnection object
     * @param sFDN      the full distinguished name
     * @param sPassword password to set on the new object, if any
     * @throws com.novell.vo.authentication.PortalDirectoryException Can occur when creating portal objects
     */
    public void createObject(PortalConnection pc, String sFDN, String sPassword) throws PortalDirectoryException {
        // Makes the bhPortal entry with its attributes, then grants rights and writes settings and
        // the object list. Each step needs the entry from the one before.
        Vector vAttributes = null;
        //Create attribute parameters (some are blank)
        vAttributes = new Vector();

        //Need to have a guid for this object
        if (m_sGUID == null) {
            GUID guid = new GUID();
            m_sGUID = guid.toString();
        }
        // Encoded with the default charset, the same way readParameters decodes it.
        byte[] byGUID = m_sGUID.getBytes();
        Vector vGuid = new Vector();
        vGuid.add(byGUID);
        vAttributes.add(new PortalObjectAttribute("bhObjectGUID", 3, vGuid));

        Vector vValues = null;
        String sTemp = null;

        // get substring before the first comma
        sTemp = sFDN;
        int i = sTemp.indexOf(',');
        if (i != -1) {
            sTemp = sTemp.substring(0, i);
        }
        // get substring after '='
        i = sTemp.indexOf('=');
        if (i != -1) {
            sTemp = sTemp.substring(i + 1);
        }

        //Common name
        vValues = new Vector();
        vValues.add(sTemp);
        PortalObjectAttribute paeTemp = new PortalObjectAttribute("cn", 1, vValues);
        vAttributes.add(paeTemp);

        //Version
        if (m_sVersion != null && m_sVersion.length() > 0) {
            vValues = new Vector();
            vValues.add(m_sVersion);
            paeTemp = new PortalObjectAttribute("bhVersion", 1, vValues);
            vAttributes.add(paeTemp);
        }

        //Portal server locations
        if (m_vLocation != null && m_vLocation.size() > 0) {
            paeTemp = new PortalObjectAttribute("bhLocation", 2, m_vLocation);
            vAttributes.add(paeTemp);
        }

        //Community container
        if (m_sCommunityContainer != null && m_sCommunityContainer.length() > 0) {
            vValues = new Vector();
            vValues.add(m_sCommunityContainer);
            paeTemp = new PortalObjectAttribute("bhCommunityContainer", 1, vValues);
            vAttributes.add(paeTemp);
        }

        Vector vPortalObjects = new Vector();

        //Public user login
        if (m_sPublicUser != null && m_sPublicUser.length() > 0) {
            vPortalObjects.add(m_sPublicUser);
        }

        //Object list (list of containers)
        if (m_vPortalContainerList != null && m_vPortalContainerList.size() > 0) {
            vPortalObjects.addAll(m_vPortalContainerList);
        }

        //Write object list at once
        if (vPortalObjects.size() > 0) {
            paeTemp = new PortalObjectAttribute("bhObjectList", 2, vPortalObjects);
            vAttributes.add(paeTemp);
        }

        // The attribute list must hold the GUID and cn; the other attributes are added only when
        // they have values.
        pc.createObject(sFDN, "bhPortal", vAttributes);

        //Set the FDN to the location created
        m_sFDN = sFDN;

        //Set the password if there is one
        if (sPassword != null && sPassword.length() > 0) {
            // The password is set only after the entry exists.
            pc.setPassword(m_sFDN, null, sPassword, m_sGUID);
        }

        // set the permissions so the PCO can write its config
        pc.addTrustee(m_sFDN, m_sFDN, "[All Attributes Rights]", 4 | 2, false, false);

        //Set community container permission for the PCO
        if (m_sCommunityContainer != null && m_sCommunityContainer.length() > 0) {
            PortalACL[] acls =
                    {new PortalACL(m_sFDN, "[Entry Rights]", 3, false, false),
                            new PortalACL(m_sFDN, "[All Attributes Rights]", 6, true, false)};
            pc.addTrustees(m_sCommunityContainer, acls);
        }


        //Write the Config settings
        writeConfigSettings(pc);

        //And update PCO object list
        writePortalDNList(pc);

    }  //end createObject

    private CommunityConfig readCommunity(PortalConnection pc, String community) throws PortalDirectoryException {
        // Returns null for objects that are not communities, so callers skip them.
        if (pc.getObjectType(community).equals("bhCommunity")) {
            CommunityConfig cmcTemp = new CommunityConfig(pc, community);
            cmcTemp.readSettings(pc);
            return cmcTemp;
        }
        return null;
    }  //end readCommunity

    /**
     * grants the PCO rights to its gadgets
     *
     * @param pc the PortalConnection object
     * @throws PortalDirectoryException can occur when granting rights
     */
    public void grantGadgetRights(PortalConnection pc) throws PortalDirectoryException {
        // Gives the PCO read/write attribute rights on each cached gadget; nothing happens before
        // the gadget list is loaded.
        if (m_vGadgetDNList != null) {
            for (int i = 0; i < m_vGadgetDNList.size(); i++) {
                pc.addTrustee((String) m_vGadgetDNList.elementAt(i), m_sFDN, "[All Attributes Rights]", 4 | 2, false, false);
            }
        }
    }

}  //end PCO
