/*
 * Holds one module's directory entry in memory: the constructor reads its attributes and bhConfig
 * records through a PortalConnection, the getters and setters edit this copy, and the write
 * methods send it back. Two ConfigSettings objects are kept apart: a general one built from
 * records of type 3, and a module-object one built from records of type 0. Each write method
 * stores its settings back as a record of the same type. The module-object settings hold the ID,
 * name, description, display name and categories, and the category lookup table is a lazy cache
 * that the module-object setters clear. createObject creates or reuses the directory entry, then
 * calls the settings writers and merges this module's categories into the portal-wide setting.
 */
package com.novell.vo.configManager;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.authentication.PortalObjectAttribute;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ModuleConfig implements Cloneable, Serializable {
    /**
     * The setting names are also exposed as constants: SETTING_ID, CATEGORIES_SETTING,
     * RBS_DISPLAYNAME and MODULE_CATEGORIES hold the same strings that the methods below use as
     * literals, so a rename has to change both places.
     */
    public static final String GADGETID = "GADGETID";
    public static final String GADGETFDN = "GADGETFDN";
    public static final String CATEGORIES_SETTING = "Categories";
    public static final String MODULE_CATEGORIES = "ModuleCategories";
    public static final String SETTING_ID = "com.novell.vo.configManager.ModuleConfig.componentID";
    public static final String RBS_DISPLAYNAME = "RBS-DisplayName";
    /**
     * Every directory read and write below targets this address. It stays null until the reading
     * constructor finds a GUID, createObject runs or setFDN is called.
     */
    private String m_sFDN = null;
    /**
     * Held as text. The constructor decodes the stored byte value with new String(byte[]) and
     * createObject encodes it with getBytes(), both in the platform default charset.
     */
    private String m_sGUID = null;
    private String m_sPortalGUID = null;
    private ConfigSettings m_settings = null;
    private String m_sPortalDN = null;
    private String m_sVersion = null;
    /**
     * The Vector fields hold the multi-valued attribute data exactly as the connection returned
     * it, or whatever a setter stored; null means the attribute was absent, and writeParameters
     * then leaves that attribute alone.
     */
    private Vector m_vLocation = null;
    private Vector m_vChildModuleList = null;
    private Vector m_vParentModuleList = null;
    private Vector m_vGadgetList = null;
    private Vector m_vPageSetList = null;
    private Vector m_vPageList = null;
    private Vector m_vThemeList = null;
    /**
     * Raw bhConfig values from the attribute read; the constructor lets ObjectConfig parse these
     * instead of reading the records through the connection.
     */
    private Vector m_vCachedRecords = null;
    private ConfigSettings m_moduleObjectSettings = null;
    /**
     * Lazily built set of this module's category names, filled by isCategoryMatch and reset to
     * null by both setModuleObjectSettings overloads so the next match rebuilds it.
     */
    private Hashtable m_htCategoryList = null;

    /**
     * All fields start null; copy() fills an instance like this through the setters.
     */
    public ModuleConfig() {
    }

    /**
     * Loads an existing module from the entry at fdn. A single readAttributes call fills each
     * requested attribute's data, and the numeric second argument of each attribute is passed
     * through to the connection as given.
     */
    public ModuleConfig(PortalConnection con, String fdn, String portalGUID) throws PortalDirectoryException {
        Vector params = new Vector();
        params.add(new PortalObjectAttribute("bhObjectGUID", 3, (Vector)null));
        params.add(new PortalObjectAttribute("bhPortalDN", 1, (Vector)null));
        params.add(new PortalObjectAttribute("bhVersion", 1, (Vector)null));
        params.add(new PortalObjectAttribute("bhLocation", 2, (Vector)null));
        params.add(new PortalObjectAttribute("bhGadgetList", 2, (Vector)null));
        params.add(new PortalObjectAttribute("bhPageSetList", 2, (Vector)null));
        params.add(new PortalObjectAttribute("bhPageList", 2, (Vector)null));
        params.add(new PortalObjectAttribute("bhThemeList", 2, (Vector)null));
        params.add(new PortalObjectAttribute("bhChildModuleList", 2, (Vector)null));
        params.add(new PortalObjectAttribute("bhParentModuleList", 2, (Vector)null));
        params.add(new PortalObjectAttribute("bhConfig", 4, (Vector)null));
        con.readAttributes(fdn, params);

        // Attributes that came back with no data are skipped, so their field keeps null.
        // Single-valued attributes take only the first value, while list attributes keep the whole
        // Vector.
        for(int i = 0; i < params.size(); ++i) {
            PortalObjectAttribute param = (PortalObjectAttribute)params.elementAt(i);
            Vector vParam = param.getData();
            if (vParam != null) {
                String sParam = param.getName();
                if (sParam.equalsIgnoreCase("bhObjectGUID")) {
                    if (vParam.size() > 0) {
                        this.m_sGUID = new String((byte[])vParam.elementAt(0));
                    }
                } else if (sParam.equalsIgnoreCase("bhPortalDN")) {
                    if (vParam.size() > 0) {
                        this.m_sPortalDN = (String)vParam.elementAt(0);
                    }
                } else if (sParam.equalsIgnoreCase("bhVersion")) {
                    if (vParam.size() > 0) {
                        this.m_sVersion = (String)vParam.elementAt(0);
                    }
                } else if (sParam.equalsIgnoreCase("bhLocation")) {
                    this.m_vLocation = vParam;
                } else if (sParam.equalsIgnoreCase("bhGadgetList")) {
                    this.m_vGadgetList = vParam;
                } else if (sParam.equalsIgnoreCase("bhPageSetList")) {
                    this.m_vPageSetList = vParam;
                } else if (sParam.equalsIgnoreCase("bhPageList")) {
                    this.m_vPageList = vParam;
                } else if (sParam.equalsIgnoreCase("bhThemeList")) {
                    this.m_vThemeList = vParam;
                } else if (sParam.equalsIgnoreCase("bhChildModuleList")) {
                    this.m_vChildModuleList = vParam;
                } else if (sParam.equalsIgnoreCase("bhParentModuleList")) {
                    this.m_vParentModuleList = vParam;
                } else if (sParam.equalsIgnoreCase("bhConfig")) {
                    this.m_vCachedRecords = vParam;
                }
            }
        }

        // Without a GUID the module counts as not loaded: fdn, the portal GUID and both settings
        // stay null, although the list fields read above are already set.
        if (this.m_sGUID == null) {
            return;
        }

        this.m_sFDN = fdn;
        this.m_sPortalGUID = portalGUID;
        // ObjectConfig parses the cached values when the attribute read returned them; otherwise
        // it reads the records through the connection.
        ObjectConfig config = new ObjectConfig(this.m_sPortalGUID, this.m_sFDN, "bhConfig");
        if (this.m_vCachedRecords != null) {
            config.read(this.m_vCachedRecords);
        } else {
            config.read(con);
        }

        // Each record is routed by its type: 3 fills m_settings and 0 fills
        // m_moduleObjectSettings, matching the types the two write methods set. Records of other
        // types are ignored, and if several records share a type the last one wins.
        Vector records = config.getRecords();
        if (records != null && !records.isEmpty()) {
            for(Enumeration ee = records.elements(); ee.hasMoreElements(); ) {
                ObjectConfigRecord record = (ObjectConfigRecord)ee.nextElement();
                if (record.getType() == 3) {
                    this.m_settings = new ConfigSettings(record);
                    this.m_settings.readSettings();
                } else if (record.getType() == 0) {
                    this.m_moduleObjectSettings = new ConfigSettings(record);
                    this.m_moduleObjectSettings.readSettings();
                }
            }
        }
    }

    public ConfigSettings getConfigSettings() {
        return this.m_settings;
    }

    public void setConfigSettings(ConfigSettings settings) {
        this.m_settings = settings;
    }

    /**
     * Parses a record from the stream and reads its settings at once, unlike the ConfigSettings
     * overload, which stores the object as given.
     */
    public void setConfigSettings(InputStream in) {
        ObjectConfigRecord _ocRecord = new ObjectConfigRecord(in);
        this.m_settings = new ConfigSettings(_ocRecord);
        this.m_settings.readSettings();
    }

    public ConfigSettings getModuleObjectSettings() {
        return this.m_moduleObjectSettings;
    }

    /**
     * The category cache is cleared because the categories live in these settings.
     */
    public void setModuleObjectSettings(ConfigSettings settings) {
        this.m_moduleObjectSettings = settings;
        this.m_htCategoryList = null;
    }

    public void setModuleObjectSettings(InputStream in) {
        ObjectConfigRecord _ocRecord = new ObjectConfigRecord(in);
        this.m_moduleObjectSettings = new ConfigSettings(_ocRecord);
        this.m_moduleObjectSettings.readSettings();
        this.m_htCategoryList = null;
    }

    public Vector getRegisteredServices() {
        Vector<String> _vReturn = null;
        return _vReturn;
    }

    public String getGUID() {
        return this.m_sGUID;
    }

    public void setGUID(String id) {
        this.m_sGUID = id;
    }

    public String getPortalGUID() {
        return this.m_sPortalGUID;
    }

    public void setPortalGUID(String guid) {
        this.m_sPortalGUID = guid;
    }

    public String getFDN() {
        return this.m_sFDN;
    }

    public void setFDN(String fdn) {
        this.m_sFDN = fdn;
    }

    /**
     * Returns null when there are no module-object settings. The setter below creates empty
     * settings on first use instead, and the name, description and display-name pairs follow the
     * same pattern.
     */
    public String getID() {
        String _sReturn = null;
        if (this.m_moduleObjectSettings != null) {
            _sReturn = this.m_moduleObjectSettings.getSingleSetting("com.novell.vo.configManager.ModuleConfig.componentID");
        }

        return _sReturn;
    }

    public void setID(String id) {
        if (this.m_moduleObjectSettings == null) {
            this.m_moduleObjectSettings = new ConfigSettings();
        }

        this.m_moduleObjectSettings.setSetting("com.novell.vo.configManager.ModuleConfig.componentID", id);
    }

    /**
     * When no Name setting exists or it is empty, the name comes from AdminAPI.getDNFromFDN
     * applied to m_sFDN, so in that case the result depends on the FDN.
     */
    public String getName() {
        String _sReturn = null;
        if (this.m_moduleObjectSettings != null) {
            _sReturn = this.m_moduleObjectSettings.getSingleSetting("Name");
        }

        if (_sReturn == null || _sReturn.length() == 0) {
            _sReturn = AdminAPI.getDNFromFDN(this.m_sFDN);
        }

        return _sReturn;
    }

    public void setName(String name) {
        if (this.m_moduleObjectSettings == null) {
            this.m_moduleObjectSettings = new ConfigSettings();
        }

        this.m_moduleObjectSettings.setSetting("Name", name);
    }

    public String getDescription() {
        String _sReturn = null;
        if (this.m_moduleObjectSettings != null) {
            _sReturn = this.m_moduleObjectSettings.getSingleSetting("Description");
        }

        return _sReturn;
    }

    public void setDescription(String description) {
        if (this.m_moduleObjectSettings == null) {
            this.m_moduleObjectSettings = new ConfigSettings();
        }

        this.m_moduleObjectSettings.setSetting("Description", description);
    }

    public String getVersion() {
        return this.m_sVersion;
    }

    public void setVersion(String version) {
        this.m_sVersion = version;
    }

    public Vector getLocation() {
        return this.m_vLocation;
    }

    public void setLocation(Vector location) {
        this.m_vLocation = location;
    }

    public String getRBSDisplayName() {
        String _sReturn = null;
        if (this.m_moduleObjectSettings != null) {
            _sReturn = this.m_moduleObjectSettings.getSingleSetting("RBS-DisplayName");
        }

        return _sReturn;
    }

    public void setRBSDisplayName(String name) {
        if (this.m_moduleObjectSettings == null) {
            this.m_moduleObjectSettings = new ConfigSettings();
        }

        this.m_moduleObjectSettings.setSetting("RBS-DisplayName", name);
    }

    public Vector getGadgetList() {
        return this.m_vGadgetList;
    }

    public void setGadgetList(Vector gadgetFDNs) {
        this.m_vGadgetList = gadgetFDNs;
    }

    public Vector getPageSetList() {
        return this.m_vPageSetList;
    }

    public void setPageSetList(Vector pageSetFDNs) {
        this.m_vPageSetList = pageSetFDNs;
    }

    public Vector getPageList() {
        return this.m_vPageList;
    }

    public void setPageList(Vector pageFDNs) {
        this.m_vPageList = pageFDNs;
    }

    public Vector getThemeList() {
        return this.m_vThemeList;
    }

    public void setThemeList(Vector themeFDNs) {
        this.m_vThemeList = themeFDNs;
    }

    public Vector getChildModuleList() {
        return this.m_vChildModuleList;
    }

    public void setChildModuleList(Vector moduleFDNs) {
        this.m_vChildModuleList = moduleFDNs;
    }

    public Vector getParentModuleList() {
        return this.m_vParentModuleList;
    }

    public void setParentModuleList(Vector moduleFDNs) {
        this.m_vParentModuleList = moduleFDNs;
    }

    /**
     * Always returns a new Vector, which is empty when there are no settings or no Categories
     * value, so callers need no null check. Adding to or removing from it does not change the
     * settings.
     */
    public Vector getCategoryList() {
        Vector<String> _vReturn = new Vector();
        String[] _sValue = null;
        if (this.m_moduleObjectSettings != null) {
            _sValue = this.m_moduleObjectSettings.getSetting("Categories");
            if (_sValue != null) {
                for(int i = 0; i < _sValue.length; ++i) {
                    _vReturn.add(_sValue[i]);
                }
            }
        }

        return _vReturn;
    }

    /**
     * Returns true when every name in categoryList is one of this module's categories. Example:
     * with categories {News, Sports}, [News] gives true and [News, Weather] gives false. A null
     * list always matches, an empty list matches only a module with no categories, and a non-empty
     * list never matches a module without categories.
     */
    public boolean isCategoryMatch(Vector categoryList) {
        boolean _bReturn = false;
        // The table is built once from the Categories setting as it is at that moment. A later
        // change made directly on the settings object is not seen until a setModuleObjectSettings
        // call clears the table.
        if (this.m_htCategoryList == null) {
            Hashtable _htReturn = null;
            _htReturn = new Hashtable();
            String[] _sValue = null;
            if (this.m_moduleObjectSettings != null) {
                _sValue = this.m_moduleObjectSettings.getSetting("Categories");
            }

            if (_sValue != null) {
                for(int i = 0; i < _sValue.length; ++i) {
                    String category = _sValue[i];
                    _htReturn.put(category, category);
                }
            }

            this.m_htCategoryList = _htReturn;
        }

        if (categoryList == null) {
            _bReturn = true;
        } else if (categoryList.size() == 0) {
            if (this.m_htCategoryList == null || this.m_htCategoryList.size() == 0) {
                _bReturn = true;
            }
        } else if (this.m_htCategoryList != null && this.m_htCategoryList.size() > 0) {
            _bReturn = true;

            for(int i = 0; i < categoryList.size(); ++i) {
                // Hashtable lookup uses equals, so matching is exact and case-sensitive; the first
                // missing name ends the loop.
                if (this.m_htCategoryList.get(categoryList.elementAt(i)) == null) {
                    _bReturn = false;
                    break;
                }
            }
        }

        return _bReturn;
    }

    /**
     * Writes the plain attributes to m_sFDN. The version is written even when it is null, but the
     * GUID and each list are written only when non-null. Every list element must be a String,
     * because toArray into a String[] throws ArrayStoreException otherwise.
     */
    public void writeParameters(PortalConnection con) throws PortalDirectoryException {
        con.writeStringAttribute(this.m_sFDN, "bhVersion", this.m_sVersion);
        if (this.m_sGUID != null) {
            con.writeStringAttribute(this.m_sFDN, "bhObjectGUID", this.m_sGUID);
        }

        String[] params = null;
        if (this.m_vLocation != null) {
            params = new String[this.m_vLocation.size()];
            this.m_vLocation.toArray(params);
            con.writeMultiStringAttribute(this.m_sFDN, "bhLocation", params, true);
        }

        // After each of the gadget, page set, page, theme and child module lists is stored,
        // linkModuleObject adds this module's FDN to the bhParentModuleList of every listed
        // object. The parent list further down is written without such a back link.
        if (this.m_vGadgetList != null) {
            params = new String[this.m_vGadgetList.size()];
            this.m_vGadgetList.toArray(params);
            con.writeMultiStringAttribute(this.m_sFDN, "bhGadgetList", params, true);
            this.linkModuleObject(con, this.m_vGadgetList);
        }

        if (this.m_vPageSetList != null) {
            params = new String[this.m_vPageSetList.size()];
            this.m_vPageSetList.toArray(params);
            con.writeMultiStringAttribute(this.m_sFDN, "bhPageSetList", params, true);
            this.linkModuleObject(con, this.m_vPageSetList);
        }

        if (this.m_vPageList != null) {
            params = new String[this.m_vPageList.size()];
            this.m_vPageList.toArray(params);
            con.writeMultiStringAttribute(this.m_sFDN, "bhPageList", params, true);
            this.linkModuleObject(con, this.m_vPageList);
        }

        if (this.m_vThemeList != null) {
            params = new String[this.m_vThemeList.size()];
            this.m_vThemeList.toArray(params);
            con.writeMultiStringAttribute(this.m_sFDN, "bhThemeList", params, true);
            this.linkModuleObject(con, this.m_vThemeList);
        }

        if (this.m_vChildModuleList != null) {
            params = new String[this.m_vChildModuleList.size()];
            this.m_vChildModuleList.toArray(params);
            con.writeMultiStringAttribute(this.m_sFDN, "bhChildModuleList", params, true);
            this.linkModuleObject(con, this.m_vChildModuleList);
        }

        if (this.m_vParentModuleList != null) {
            params = new String[this.m_vParentModuleList.size()];
            this.m_vParentModuleList.toArray(params);
            con.writeMultiStringAttribute(this.m_sFDN, "bhParentModuleList", params, true);
        }

    }

    /**
     * Stores m_settings as a type 3 bhConfig record that carries this module's GUID and portal
     * GUID. It does nothing when there are no settings.
     */
    public void writeConfigSettings(PortalConnection con) throws PortalDirectoryException {
        if (this.m_settings == null) {
            return;
        }

        ObjectConfigRecord _ocRecord = new ObjectConfigRecord(this.m_settings);
        _ocRecord.setGadgetID(0);
        _ocRecord.setObjectGUID(this.m_sGUID);
        _ocRecord.setPCO(this.m_sPortalGUID);
        _ocRecord.setSchemeID(0);
        _ocRecord.setType(3);
        _ocRecord.convertDOMtoXML();
        ObjectConfig oc = new ObjectConfig(this.m_sPortalGUID, this.m_sFDN, "bhConfig");
        oc.writeRecord(con, _ocRecord);
    }

    /**
     * Works like writeConfigSettings but writes the module-object settings as a type 0 record, the
     * type the constructor reads back into m_moduleObjectSettings.
     */
    public void writeModuleObjectSettings(PortalConnection con) throws PortalDirectoryException {
        if (this.m_moduleObjectSettings == null) {
            return;
        }

        ObjectConfigRecord _ocRecord = new ObjectConfigRecord(this.m_moduleObjectSettings);
        _ocRecord.setGadgetID(0);
        _ocRecord.setObjectGUID(this.m_sGUID);
        _ocRecord.setPCO(this.m_sPortalGUID);
        _ocRecord.setSchemeID(0);
        _ocRecord.setType(0);
        _ocRecord.convertDOMtoXML();
        ObjectConfig oc = new ObjectConfig(this.m_sPortalGUID, this.m_sFDN, "bhConfig");
        oc.writeRecord(con, _ocRecord);
    }

    public String getPortalDN() {
        return this.m_sPortalDN;
    }

    public void setPortalDN(String portalDN) {
        this.m_sPortalDN = portalDN;
    }

    public static String getDirectoryClass() {
        return "bhModule";
    }

    /**
     * Writes one location value to the bhLocation attribute. bAdd is passed straight to
     * writeMultiStringAttribute, and m_vLocation is not updated.
     */
    public void addLocation(PortalConnection con, String location, boolean bAdd) throws PortalDirectoryException {
        String[] sLocation = new String[1];
        sLocation[0] = location;
        con.writeMultiStringAttribute(this.m_sFDN, "bhLocation", sLocation, bAdd);
    }

    /**
     * Creates the module entry at fdn under the portal at portalFDN, or reuses the entry if the
     * directory reports that it already exists. The portal GUID and this GUID are settled first
     * because both settings records written at the end carry them.
     */
    public void createObject(PortalConnection con, String fdn, String portalFDN) throws PortalDirectoryException {
        this.m_sPortalGUID = con.getObjectGUID(portalFDN);
        Vector params = new Vector();
        // A GUID that is already set, for example by copy() or setGUID, is kept; otherwise a new
        // one is generated.
        if (this.m_sGUID == null) {
            this.m_sGUID = new GUID().toString();
        }

        byte[] binary = this.m_sGUID.getBytes();
        Vector vData = new Vector();
        vData.add(binary);
        params.add(new PortalObjectAttribute("bhObjectGUID", 3, vData));

        // the cn is the value of the first RDN of the FDN
        String sRDN;
        // Takes the text before the first comma, then the text after its first equals sign.
        // Example: cn=Mail,o=Portal gives the cn value Mail. Without a comma or an equals sign,
        // the whole string is used for that step.
        int pos = fdn.indexOf(44);
        if (pos != -1) {
            sRDN = fdn.substring(0, pos);
        } else {
            sRDN = fdn;
        }

        String sData;
        pos = sRDN.indexOf(61);
        if (pos != -1) {
            sData = sRDN.substring(pos + 1);
        } else {
            sData = sRDN;
        }

        Vector vName = new Vector();
        vName.add(sData);
        params.add(new PortalObjectAttribute("cn", 1, vName));
        // The version is sent at creation only when it is non-empty.
        if (this.m_sVersion != null && this.m_sVersion.length() > 0) {
            Vector vVersion = new Vector();
            vVersion.add(this.m_sVersion);
            params.add(new PortalObjectAttribute("bhVersion", 1, vVersion));
        }

        int iObjectExists = 0;

        try {
            con.createObject(fdn, "bhModule", params);
        } catch (PortalDirectoryException e) {
            String sMessage = e.getMessage();
            // anything other than "object already exists" is passed on
            if (sMessage.indexOf("-606") == -1 && sMessage.indexOf("error code 68") == -1) {
                throw new PortalDirectoryException(sMessage);
            }

            iObjectExists = 1;
        }

        this.m_sFDN = fdn;
        // For an existing entry, the version is rewritten and the directory's own GUID replaces
        // the local one, so the records written below match the stored object. Only a newly
        // created entry is linked into the portal's bhModuleList.
        if (iObjectExists == 1) {
            con.writeStringAttribute(this.m_sFDN, "bhVersion", this.m_sVersion);
            this.m_sGUID = con.getObjectGUID(this.m_sFDN);
        } else {
            con.linkObjects(portalFDN, "bhModuleList", fdn, "bhPortalDN", true);
        }

        // The flags combine to 6 and are granted on this entry to the portal object as trustee.
        int rights = 2 | 4;
        con.addTrustee(fdn, portalFDN, "[All Attributes Rights]", rights, false, false);
        this.writeConfigSettings(con);
        this.writeModuleObjectSettings(con);
        // Every category of this module is merged into the portal-wide ModuleCategories setting.
        // Example: the portal holds [News] and the module has [News, Sports], so Sports is
        // appended and the portal settings are written once. If no name is new, nothing is
        // written.
        Vector _vData = this.getCategoryList();
        if (_vData != null && _vData.size() > 0) {
            PCO pco = new PCO(ConfigManager.getPCOFDN());
            ConfigSettings _csData = pco.getConfigSettings(con);
            String[] _sData = _csData.getSetting("ModuleCategories");
            Vector _vData2 = new Vector();
            if (_sData != null) {
                for(int i = 0; i < _sData.length; ++i) {
                    _vData2.add(_sData[i]);
                }
            }

            boolean _isUpdateNeeded = false;

            for(int l = 0; l < _vData.size(); ++l) {
                String sName = (String)_vData.elementAt(l);
                // containsString returns null when the name is absent, which marks it for
                // appending.
                Object _cPos = PortalConnection.containsString(_vData2, sName);
                if (_cPos == null) {
                    _isUpdateNeeded = true;
                    _vData2.add(sName);
                }
            }

            if (_isUpdateNeeded) {
                _sData = new String[_vData2.size()];
                _vData2.toArray(_sData);
                _csData.setSetting("ModuleCategories", _sData);
                pco.writeConfigSettings(con);
            }
        }
    }

    /**
     * Makes a detached copy: both settings objects through their copy(), and each list as a cloned
     * Vector, so adding or removing entries does not affect this instance, though the elements
     * themselves are shared. The category cache is not copied; setModuleObjectSettings leaves it
     * null, and it is rebuilt on first use.
     */
    public ModuleConfig copy() {
        ModuleConfig _mcReturn = new ModuleConfig();
        _mcReturn.setGUID(this.m_sGUID);
        _mcReturn.setFDN(this.m_sFDN);
        _mcReturn.setPortalGUID(this.m_sPortalGUID);
        _mcReturn.setPortalDN(this.m_sPortalDN);
        _mcReturn.setVersion(this.m_sVersion);
        if (this.m_settings != null) {
            _mcReturn.setConfigSettings((ConfigSettings)this.m_settings.copy());
        }

        if (this.m_moduleObjectSettings != null) {
            _mcReturn.setModuleObjectSettings((ConfigSettings)this.m_moduleObjectSettings.copy());
        }

        if (this.m_vLocation != null) {
            _mcReturn.setLocation((Vector)this.m_vLocation.clone());
        }

        if (this.m_vChildModuleList != null) {
            _mcReturn.setChildModuleList((Vector)this.m_vChildModuleList.clone());
        }

        if (this.m_vParentModuleList != null) {
            _mcReturn.setParentModuleList((Vector)this.m_vParentModuleList.clone());
        }

        if (this.m_vGadgetList != null) {
            _mcReturn.setGadgetList((Vector)this.m_vGadgetList.clone());
        }

        if (this.m_vPageSetList != null) {
            _mcReturn.setPageSetList((Vector)this.m_vPageSetList.clone());
        }

        if (this.m_vPageList != null) {
            _mcReturn.setPageList((Vector)this.m_vPageList.clone());
        }

        if (this.m_vThemeList != null) {
            _mcReturn.setThemeList((Vector)this.m_vThemeList.clone());
        }

        return _mcReturn;
    }

    /**
     * Delegates to copy(), so it never actually throws CloneNotSupportedException.
     */
    protected Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    /**
     * Adds this module's FDN as a value on each object named in the list. Every element is cast to
     * String, so an element of another type throws ClassCastException.
     */
    private void linkModuleObject(PortalConnection con, Vector vFDNList) throws PortalDirectoryException {
        if (vFDNList != null) {
            for(int i = 0; i < vFDNList.size(); ++i) {
                String sFDN = (String)vFDNList.elementAt(i);
                con.addStringAttributeValue(sFDN, "bhParentModuleList", this.m_sFDN);
            }
        }

    }
}
