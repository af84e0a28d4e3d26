package com.novell.vo.configManager;

import com.novell.vo.authentication.LoginException;
import com.novell.vo.authentication.LogoutException;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.authentication.PortalObjectAttribute;
import com.novell.vo.debug.Debug;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class PortalGroupConfig
    implements
        Cloneable,
        Serializable
    {
    /**
     * Debug channel
     */
    private final static String DT = "PortalGroupConfig";
    public final static String
        CATEGORIES_SETTING = "Categories",
        PORTAL_GROUP_CATEGORIES = "PortalGroupCategories";
    private final static String
        LDAP_PREFIX = "ldap://",
        BINDNAME = "bindname",
        BINDNAME_REQ = "!" + BINDNAME,
        PASSWORD = "x-bindpassword",
        PASSWORD_REQ = "!" + PASSWORD,
        USE_SSL = "x-usessl",
        USE_SSL_REQ = "!" + USE_SSL,
        NULL_FILTER_STRING = "ConfigManager.PortalGroupConfig.NullFilterString";
    private String
        m_sFDN = null,
        m_sGUID = null,
        m_sQueryString = null,
        m_sFilterString = "",
        m_sHostName = null,
        m_sHostUserName = null,
        m_sHostPassword = null;
    private boolean
        m_bUseSSL = false;
    private Vector
        m_vPortalDNs = null,
        m_vGUIDList = null;
    private Hashtable
        m_htInheritances = null;
    private Inheritance
        m_fullInheritance = null;
    private ConfigSettings
        m_settings = null;
    private Vector
        m_vCachedRecords = null;
    private String
        m_sPortalGUID = null;
    private Hashtable
        m_htCategoryList = null;

    /**
     * Default constructor
     */
    public PortalGroupConfig()
        {
        super();
        return;
        } // END defconst

    /**
     * Constructor that takes a connection as a parameter and
     * reads the portal group object
     *
     * @param oPC Portal connection
     * @param sFDN Portal group object to read
     * @param sPortalGUID Portal GUID
     */
    public PortalGroupConfig(PortalConnection oPC,String sFDN, String sPortalGUID)
        throws PortalDirectoryException
        {
        Vector
            vData = null;
        PortalObjectAttribute
            poa = null;
        Vector
            vAttrs = new Vector();

        vAttrs.add(new PortalObjectAttribute("bhObjectGUID",3,null));
        vAttrs.add(new PortalObjectAttribute("bhGroupList",2,null));
        vAttrs.add(new PortalObjectAttribute("bhQueryString",1,null));
        vAttrs.add(new PortalObjectAttribute("bhGUIDList",2,null));
        vAttrs.add(new PortalObjectAttribute("bhConfig",4,null));

        // Read attributes
        oPC.readAttributes(sFDN,vAttrs);

        vData = null;
        for (int x=0; x < vAttrs.size(); x++)
            {
            poa = (PortalObjectAttribute) vAttrs.elementAt(x);
            vData = poa.getData();
            if (vData!=null)
                {
                String
                    sName = poa.getName();

                if (sName.equalsIgnoreCase("bhObjectGUID"))
                    {
                    // The GUID is stored as raw bytes and turned into a String with the platform
                    // default charset, the reverse of getBytes in createObject.
                    if (vData.size()>0) m_sGUID = new String((byte[]) vData.elementAt(0));
                    }
                else if (sName.equalsIgnoreCase("bhGroupList"))
                    {
                    m_vPortalDNs = vData;
                    }
                else if (sName.equalsIgnoreCase("bhQueryString"))
                    {
                    if (vData.size()>0) m_sQueryString = (String) vData.elementAt(0);
                    }
                else if (sName.equalsIgnoreCase("bhGUIDList"))
                    {
                    if (vData.size()>0) m_vGUIDList = vData;
                    }
                else if (sName.equalsIgnoreCase("bhConfig"))
                    {
                    // The bhConfig values are kept so the settings record can be parsed below.
                    m_vCachedRecords = vData;
                    }
                } // END if
            } // END for

        m_sPortalGUID = sPortalGUID;
        if (m_vCachedRecords!=null && m_vCachedRecords.size()!=0)
            {
            ConfigSettings
                settings = null;
            ObjectConfig
                oc = null;
            // m_sFDN is still null at this point because it is assigned only at the end of the
            // constructor, so ObjectConfig gets a null FDN here.
            oc = new ObjectConfig(m_sPortalGUID,m_sFDN,"bhConfig");
            oc.read(m_vCachedRecords);
            Vector
                records = oc.getRecords();
            if (records!=null && !records.isEmpty())
                {
                ObjectConfigRecord
                    record = null;
                for (Enumeration e=records.elements(); e.hasMoreElements();)
                    {
                    record = (ObjectConfigRecord) e.nextElement();
                    // Type 0 records hold the group settings; if several exist the last one wins.
                    if (record.getType()==0)
                        {
                        settings = null;
                        settings = new ConfigSettings(record);
                        settings.readSettings();
                        m_settings = settings;
                        } // END if
                    } // END for
                } // END if
            } // END if

        // Parse query string
        parseQueryString();

        m_sFDN = sFDN;
        return;
        } // END defconst

    /**
     * Reads the portal group configuration
     *
     * @param oPC Portal connection
     * @return Inheritance object
     */
    public Inheritance readConfig(PortalConnection oPC)
        throws PortalDirectoryException
        {
        return readConfig(oPC,null);
        } // END readConfig

    /**
     * Reads the portal group configuration applying the schemes that match
     * the filter string
     *
     * @param oPC Portal connection
     * @param sFilterString Filter string to match against
     * @return Inheritance object
     */
    public Inheritance readConfig(PortalConnection oPC,String sFilterString)
        throws PortalDirectoryException
        {
        Inheritance
            inh = null;
        Vector
            vObjectSchemes = null,
            vBrandingAreaSchemes = null;

        // Without an FDN nothing can be read and callers get null; getInheritance then falls back
        // to an empty Inheritance.
        if (m_sFDN==null) return null;

        // Create the inheritances hashtable if it is null
        if (m_htInheritances==null)
            {
            m_htInheritances = new Hashtable();
            } // END if

        // Read all the portal, config manager and branding schemes
        inh = new Inheritance();
        m_fullInheritance = inh;
        inh.setBaseDirectoryObject(m_sFDN);
        inh.readAll(oPC,m_sPortalGUID,true,false,true);

        // Now we need to add the schemes to the result inheritance object
        inh = new Inheritance();
        inh.setBaseDirectoryObject(m_sFDN);

        vObjectSchemes = m_fullInheritance.getObjectSchemes();
        if (vObjectSchemes != null && vObjectSchemes.size() != 0) {
            inh.addObjectSchemes(null, vObjectSchemes, sFilterString);
        } // END if

        vBrandingAreaSchemes = m_fullInheritance.getBrandingAreaSchemes();
        if (vBrandingAreaSchemes != null && vBrandingAreaSchemes.size() != 0) {
            inh.addBrandingAreaSchemes(vBrandingAreaSchemes, sFilterString);
        } // END if

        inh.addPortalSchemes(null,oPC,sFilterString);

        // Add the inheritance to the cache
        if (sFilterString!=null && sFilterString.length()!=0)
            {
            m_htInheritances.put(sFilterString, inh);
            }
        else
            {
            m_htInheritances.put(NULL_FILTER_STRING,inh);
            } // END if

        return inh;
        } // END readConfig

    /**
     * Gets the inheritances object
     *
     * @param oPC Portal connection
     * @return Inheritance object
     */
    public Inheritance getInheritance(PortalConnection oPC)
        throws PortalDirectoryException
        {
        return getInheritance(oPC,null);
        } // END getInheritance

    /**
     * Gets the inheritance object matching the filter string
     *
     * @param oPC Portal connection
     * @param sFilterString Filter string to match against
     * @return Inheritance object
     */
    public Inheritance getInheritance(PortalConnection oPC,String sFilterString)
        throws PortalDirectoryException
        {
        Inheritance
            inh = null;

        // Create the inheritances hashtable if it is null
        if (m_htInheritances==null)
            {
            m_htInheritances = new Hashtable();
            } // END if

        // Get the inheritance, either from the cache or from the directory
        if (sFilterString!=null && sFilterString.length()!=0)
            {
            // Each cache hit still goes through the copy at the end, so callers never alter the
            // cached object.
            inh = (Inheritance) m_htInheritances.get(sFilterString);
            }
        else
            {
            inh = (Inheritance) m_htInheritances.get(NULL_FILTER_STRING);
            } // END if

        if (inh==null)
            inh = readConfig(oPC,sFilterString);

        if (inh==null)
            {
            inh = new Inheritance();
            inh.setBaseDirectoryObject(m_sFDN);
            return inh;
            } // END if

        // readConfig's result is cached and also copied here, so the cached instance stays
        // private.
        return inh.copy();
        } // END getInheritance

    /**
     * Gets the portal GUID
     *
     * @return Portal GUID
     */
    public String getPortalGUID()
        {
        return m_sPortalGUID;
        } // END getPortalGUID

    /**
     * Sets the portal GUID
     *
     * @param sPortalGUID Portal GUID
     */
    public void setPortalGUID(String sPortalGUID)
        {
        m_sPortalGUID = sPortalGUID;
        return;
        } // END setPortalGUID

    /**
     * Gets the query string
     *
     * @return Query string
     */
    public String getQueryString()
        {
        return m_sQueryString;
        } // END getQueryString

    /**
     * Sets the query string
     *
     * @param sQueryString Query string
     */
    public void setQueryString(String sQueryString)
        {
        m_sQueryString = sQueryString;
        return;
        } // END setQueryString

    /**
     * Gets the filter string
     *
     * @return Filter string
     */
    public String getFilterString()
        {
        return m_sFilterString;
        } // END getFilterString

    /**
     * Sets the filter string
     *
     * @param sFilterString Filter string
     */
    public void setFilterString(String sFilterString)
        {
        // Null is stored as "", so the filter string is never null and the length checks elsewhere
        // don't need a null test.
        if (sFilterString==null)
            sFilterString = "";
        m_sFilterString = sFilterString;
        return;
        } // END setFilterString

    /**
     * Gets the host name of the LDAP object
     *
     * @return Host name of the LDAP object
     */
    public String getHostName()
        {
        return m_sHostName;
        } // END getHostName

    /**
     * Sets the host name of the LDAP object
     *
     * @param sHostName Host name of the LDAP object
     */
    public void setHostName(String sHostName)
        {
        m_sHostName = sHostName;
        return;
        } // END setHostName

    /**
     * Gets the host name username
     *
     * @return Host name username
     */
    public String getHostUserName()
        {
        return m_sHostUserName;
        } // END getHostUserName

    /**
     * Sets the host name username
     *
     * @param sHostUserName Host name username
     */
    public void setHostUserName(String sHostUserName)
        {
        m_sHostUserName = sHostUserName;
        return;
        } // END setHostUserName

    /**
     * Gets the host name password
     *
     * @return Host name password
     */
    public String getHostPassword()
        {
        return m_sHostPassword;
        } // END getHostPassword

    /**
     * Sets the host name password
     *
     * @param sHostPassword Host name password
     */
    public void setHostPassword(String sHostPassword)
        {
        m_sHostPassword = sHostPassword;
        return;
        } // END setHostPassword

    /**
     * Gets whether to use SSL to the LDAP host
     *
     * @return Whether to use SSL to the LDAP host
     */
    public boolean getUseSSL() {
        return m_bUseSSL;
    } // END getUseSSL

    /**
     * Sets whether to use SSL to the LDAP host
     *
     * @param bUseSSL Whether to use SSL to the LDAP host
     */
    public void setUseSSL(boolean bUseSSL)
        {
        m_bUseSSL = bUseSSL;
        return;
        } // END setUseSSL

    /**
     * Gets the portal group FDN
     *
     * @return Portal group FDN
     */
    public String getFDN()
        {
        return m_sFDN;
        } // END getFDN

    /**
     * Sets the portal group FDN
     *
     * @param sFDN Portal group FDN
     */
    public void setFDN(String sFDN)
        {
        m_sFDN = sFDN;
        return;
        } // END setFDN

    /**
     * Gets a list of portal DNs
     *
     * @return Portal DNs
     */
    public Vector getPortalDNs()
        {
        return m_vPortalDNs;
        } // END getPortalDNs

    /**
     * Sets a list of portal DNs
     *
     * @param vPortalDNs Portal DNs
     */
    public void setPortalDNs(Vector vPortalDNs)
        {
        m_vPortalDNs = vPortalDNs;
        return;
        } // END setPortalDNs

    /**
     * Gets the portal group GUID
     *
     * @return Portal group GUID
     */
    public String getGUID()
        {
        return m_sGUID;
        } // END getGUID

    /**
     * Sets the portal group GUID
     *
     * @param sGUID Portal group GUID
     */
    public void setGUID(String sGUID)
        {
        m_sGUID = sGUID;
        return;
        } // END setGUID

    /**
     * Gets the portal group GUID list
     *
     * @return Portal group GUID list
     */
    public Vector getGUIDList()
        {
        return m_vGUIDList;
        } // END getGUIDList

    /**
     * Sets the portal group GUID list
     *
     * @param vGUIDList Portal group GUID list
     */
    public void setGUIDList(Vector vGUIDList)
        {
        m_vGUIDList = vGUIDList;
        return;
        } // END setGUIDList

    /**
     * Gets the category list for this Node
     *
     * @return Category list for this node
     */
    public Vector getCategoryList()
        {
        Vector
            vResults = new Vector();
        String[]
            scategoryList = null;

        if (m_settings != null)
            {
            scategoryList = m_settings.getSetting(CATEGORIES_SETTING);
            if (scategoryList != null)
                {
                for (int i=0; i<scategoryList.length; i++)
                    {
                    vResults.add(scategoryList[i]);
                    } // END for
                } // END if
            } // END if
        return vResults;
        } // END getCategoryList

    /**
     * Returns whether the category list matches that of the object
     *
     * @param vCategoryList Category list to match against
     * @return Whether the category list matches that of the object
     */
    public boolean isCategoryMatch(Vector vCategoryList)
        {
        boolean
            bMatch = false;
        Hashtable
            htCategoryList = null;
        String[]
            sCategoryList = null;

        // Put the category list into a hashtable for fast searches
        if (m_htCategoryList==null)
            {
            htCategoryList = new Hashtable();
            if (m_settings!=null)
                sCategoryList = m_settings.getSetting(CATEGORIES_SETTING);
            if (sCategoryList!=null)
                {
                for (int i=0; i<sCategoryList.length; i++)
                    {
                    htCategoryList.put(sCategoryList[i],sCategoryList[i]);
                    } // END for
                } // END if
            m_htCategoryList = htCategoryList;
            } // END if

        // Null means no restriction and always matches; an empty list matches only a group with no
        // categories.
        if (vCategoryList==null)
            {
            bMatch = true;
            }
        else if (vCategoryList.size()==0)
            {
            if (m_htCategoryList==null || m_htCategoryList.size()==0)
                bMatch = true;
            }
        else if (m_htCategoryList != null && m_htCategoryList.size() > 0)
            {
            bMatch = true;
            for (int i=0; i<vCategoryList.size(); i++)
                {
                if (m_htCategoryList.get((String) vCategoryList.elementAt(i))==null)
                    {
                    bMatch = false;
                    break;
                    } // END if
                } // END for

            } // END if/else

        return bMatch;
        } // END isCategoryMatch

    /**
     * Builds the query string
     */
    public void buildQueryString()
        {
        StringBuffer
            sb = null;

        // The output must be the form parseQueryString reads back: with no host, the query string
        // is the bare filter; with one, an LDAP URL with empty DN, attributes and scope.
        if (m_sHostName!=null && m_sHostName.length()>0)
            {
            // Perform escaping
            sb = new StringBuffer();
            // Credentials are written only when both user name and password are non-empty;
            // otherwise neither is included.
            if (m_sHostUserName!=null && m_sHostUserName.length()>0 &&
                m_sHostPassword!=null && m_sHostPassword.length()>0)
                {
                sb.append(LDAP_PREFIX);
                sb.append(m_sHostName);
                sb.append("/???");
                // The single-argument encode uses the platform default encoding; parsing decodes
                // the same way, so both ends must stay in step.
                sb.append(URLEncoder.encode(m_sFilterString));
                sb.append("?");
                sb.append(BINDNAME);
                sb.append("=");
                sb.append(URLEncoder.encode(m_sHostUserName));
                sb.append(",");
                sb.append(PASSWORD);
                sb.append("=");
                sb.append(URLEncoder.encode(m_sHostPassword));
                if (m_bUseSSL)
                    {
                    sb.append(",");
                    sb.append(USE_SSL);
                    sb.append("=true");
                    } // END if
                m_sQueryString = sb.toString();
                }
            else
                {
                sb.append(LDAP_PREFIX);
                sb.append(m_sHostName);
                sb.append("/???");
                sb.append(URLEncoder.encode(m_sFilterString));
                if (m_bUseSSL)
                    {
                    sb.append("?");
                    sb.append(USE_SSL);
                    sb.append("=true");
                    } // END if
                m_sQueryString = sb.toString();
                } // END if
            }
        else
            {
            m_sQueryString = m_sFilterString;
            } // END if

        return;
        } // END buildQueryString

    /**
     * Parses the query string
     */
    public void parseQueryString()
        {
        StringTokenizer
            tokens = null;
        String
            s1 = null;
        String
            sFilterString = "",
            token;
        int
            iOffset = 0,
            iTemp = 0;

        m_sHostName = null;
        m_sHostUserName = null;
        m_sHostPassword = null;
        m_bUseSSL = false;

        // Host, user, password and SSL are reset first, so a plain filter or malformed URL never
        // keeps values from an earlier parse.
        if (m_sQueryString==null || m_sQueryString.length()==0)
            {
            // Empty string
            m_sFilterString = "";
            }
        else if (!m_sQueryString.startsWith(LDAP_PREFIX))
            {
            // No LDAP prefix
            m_sFilterString = m_sQueryString;
            }
        else
            {
            // Parse the host name
            s1 = null;
            iOffset = LDAP_PREFIX.length();
            iTemp = m_sQueryString.indexOf('/',iOffset);
            // On this and the later malformed-URL returns, m_sFilterString keeps its earlier
            // value, since it is only assigned once the filter is found.
            if (iTemp==-1)
                {
                // A LDAP URL without a slash after the host is invalid
                return;
                } // END if

            // Clean up the host name
            token = m_sQueryString.substring(iOffset,iTemp);
            if (token!=null && token.length()>0)
                {
                m_sHostName = token;
                } // END if

            iOffset = iTemp+1;
            iTemp = m_sQueryString.indexOf('?',iOffset);
            // With no '?' at all only the host is taken and the filter stays as it was.
            if (iTemp==-1)
                {
                // Only a host name; no errors
                return;
                } // END if

            iOffset = iTemp+1;
            iTemp = m_sQueryString.indexOf('?',iOffset);
            if (iTemp==-1)
                {
                // A LDAP URL without a second question mark is invalid
                return;
                } // END if

            iOffset = iTemp+1;
            iTemp = m_sQueryString.indexOf('?',iOffset);
            if (iTemp==-1)
                {
                // A LDAP URL without a third question mark is invalid
                return;
                } // END if
            iOffset = iTemp+1;
            iTemp = m_sQueryString.indexOf('?',iOffset);

            if (iTemp==-1)
                {
                // No more extensions
                if (iOffset<m_sQueryString.length())
                    {
                    // The rest is the filter
                    sFilterString = m_sQueryString.substring(iOffset);
                    } // END if
                }
            else
                {
                // Get the filter
                token = m_sQueryString.substring(iOffset,iTemp);
                sFilterString = token;
                } // END if

            // Clean up the filter string
            try
                {
                // The single-argument decode uses the platform default encoding; a decode failure
                // keeps the raw text.
                sFilterString = URLDecoder.decode(sFilterString);
                }
            catch (Exception ex) {}

            m_sFilterString = sFilterString;

            // iTemp still holds the fourth '?' position only when extensions follow it.
            if (iTemp!=-1)
                {
                // Parse what comes after this string
                s1 = null;
                // Extensions are split on ',' before decoding, which is why buildQueryString
                // URL-encodes the values and a raw ',' inside a value would split it.
                tokens = new StringTokenizer(m_sQueryString.substring(iTemp+1),",");
                while (tokens.hasMoreTokens())
                    {
                    token = tokens.nextToken();
                    iTemp = token.indexOf('=');
                    if (iTemp==-1)
                        {
                        // Invalid attribute_name=attribute_value
                        continue;
                        } // END if

                    s1 = token.substring(0,iTemp);
                    // A leading '!' marks the extension as critical in LDAP URL syntax; both
                    // spellings are accepted alike, and unknown names are ignored.
                    if (s1.equalsIgnoreCase(BINDNAME) ||
                        s1.equalsIgnoreCase(BINDNAME_REQ))
                        {
                        s1 = token.substring(iTemp+1);
                        try
                            {
                            s1 = URLDecoder.decode(s1);
                            }
                        catch (Exception ex) {}
                        m_sHostUserName = s1;
                        }
                    else if (s1.equalsIgnoreCase(PASSWORD) ||
                             s1.equalsIgnoreCase(PASSWORD_REQ))
                        {
                        s1 = token.substring(iTemp+1);
                        try
                            {
                            s1 = URLDecoder.decode(s1);
                            }
                        catch (Exception ex) {}
                        m_sHostPassword = s1;
                        }
                    else if (s1.equalsIgnoreCase(USE_SSL) ||
                             s1.equalsIgnoreCase(USE_SSL_REQ))
                        {
                        s1 = null;
                        s1 = token.substring(iTemp+1);
                        try
                            {
                            s1 = URLDecoder.decode(s1);
                            // Only the text "true" in any case turns SSL on; any other value
                            // leaves it off.
                            if (s1.equalsIgnoreCase("true"))
                                {
                                m_bUseSSL = true;
                                } // END if
                            }
                        catch (Exception ex) {}
                        } // END if

                    } // END while

                } // END if

            } // END if

        return;
        } // END parseQueryString

    /**
     * Gets the name attribute
     *
     * @return Name attribute
     */
    public String getName()
        {
        String
            sName = null;

        if (m_settings!=null)
            {
            sName = m_settings.getSingleSetting("Name");
            } // END if

        if (sName==null || sName.length()==0)
            {
            sName = AdminAPI.getDNFromFDN(m_sFDN);
            } // END if

        return sName;
        } // END getName

    /**
     * Sets the name of the node
     *
     * @param sName Name of the node
     */
    public void setName(String sName)
        {
        if (m_settings==null)
            {
            m_settings = new ConfigSettings();
            } // END if
        m_settings.setSetting("Name",sName);
        return;
        } // END setName

    /**
     * Gets the description of the node
     *
     * @return Description of the node
     */
    public String getDescription()
        {
        String
            sDescription = null;

        if (m_settings!=null)
            {
            sDescription = m_settings.getSingleSetting("Description");
            } // END if

        return sDescription;
        } // END getDescription

    /**
     * Sets the description of the node
     *
     * @param sDescription Description of the node
     */
    public void setDescription(String sDescription)
        {
        if (m_settings==null)
            {
            m_settings = new ConfigSettings();
            } // END if
        m_settings.setSetting("Description",sDescription);
        return;
        } // END setDescription

    /**
     * Writes the parameters
     *
     * @param oPC Portal connection
     */
    public void writeParameters(PortalConnection oPC)
        throws PortalDirectoryException
        {
        Vector
            vNewDNs = null,
            vCurrentDNs = null,
            vExtraDNs = null;
        Enumeration
            e = null;
        String
            sDN = null,
            sMatch = null;

        // Build the query string
        buildQueryString();
        // Write the query string
        oPC.writeStringAttribute(m_sFDN,"bhQueryString",m_sQueryString);
        // Write the linked portals

        // Do the array search stuff
        vCurrentDNs = oPC.readMultiStringAttribute(m_sFDN,"bhGroupList");
        if (vCurrentDNs==null) vCurrentDNs = new Vector();
        // A missing DN list on either side counts as empty. The diff removes each already linked DN from
        // the new list, so only true additions are linked and only dropped DNs are unlinked.
        vNewDNs = (m_vPortalDNs==null) ? new Vector() : (Vector) m_vPortalDNs.clone();
        vExtraDNs = new Vector();

        for (e=vCurrentDNs.elements(); e.hasMoreElements(); )
            {
            sDN = (String) e.nextElement();
            // The match is looked up through containsString and the found entry is removed, so the
            // entry removed is the matching element itself.
            sMatch = PortalConnection.containsString(vNewDNs,sDN);
            if (sMatch!=null)
                {
                vNewDNs.remove(sMatch);
                }
            else
                {
                vExtraDNs.add(sDN);
                } // END if

            } // END for

        // Remove the link for the extra DNs
        for (e=vExtraDNs.elements(); e.hasMoreElements(); )
            {
            sDN = (String) e.nextElement();
            oPC.unlinkObjects(sDN,"bhGroupList",
                              m_sFDN,"bhGroupList");
            } // END for

        // Add the link for the new DNs
        for (e=vNewDNs.elements(); e.hasMoreElements(); )
            {
            sDN = (String) e.nextElement();
            oPC.linkObjects(sDN,"bhGroupList",
                            m_sFDN,"bhGroupList",true);
            } // END for

        return;
        } // END writeParameters

    /**
     * Writes the GUID list
     *
     * @param oPC Portal connection
     */
    public void writeGUIDList(PortalConnection oPC)
        throws PortalDirectoryException
        {
        Vector
            v = null;
        String[]
            saList = null;

        // A null list is written as an empty value set.
        if (m_vGUIDList==null) v = new Vector();
        else v = m_vGUIDList;

        saList = new String[v.size()];
        v.toArray(saList);
        oPC.writeMultiStringAttribute(m_sFDN,"bhGUIDList",saList,true);

        return;
        } // END writeGUIDList

    /**
     * Grants the necessary trustee rights for using the filter string
     *
     * @param oPC Portal connection
     * @param sGroupDN Trustee
     * @param vPortalDNs Portal DNs to grant rights to
     */
    public void grantFilterStringRights(PortalConnection oPC,String sGroupDN,Vector vPortalDNs)
        throws PortalDirectoryException
        {
        Vector
            vFilterAttrs = null;

        if (vPortalDNs!=null && sGroupDN!=null)
            {
            vFilterAttrs = getGroupFilterAttrList();

            if (vFilterAttrs!=null)
                {
                // Modify the name attribute
                String sTemp = PortalConnection.containsString(vFilterAttrs,"name");
                if (sTemp!=null)
                    {
                    // Map name to cn
                    vFilterAttrs.remove(sTemp);
                    vFilterAttrs.add("cn");
                    } // END if

                // Grant the trustee rights
                String sAttr = null;
                for (int x=0; x<vFilterAttrs.size(); x++)
                    {
                    sAttr = (String) vFilterAttrs.elementAt(x);
                    for (int y=0; y<vPortalDNs.size(); y++)
                        {
                        sTemp = (String) vPortalDNs.elementAt(y);
                        // Every attribute is granted on every portal DN, so the number of trustee
                        // calls is attributes times portals.
                        oPC.addTrustee(sTemp,sGroupDN,sAttr,2,true,false);
                        } // END for
                    } // END for

                } // END if

            } // END if

        return;
        } // END grantFilterStringRights

    /**
     * Gets the config settings
     *
     * @return Config settings
     */
    public ConfigSettings getConfigSettings()
        {
        return m_settings;
        } // END getConfigSettings

    /**
     * Sets the config settings
     *
     * @param settings Config settings
     */
    public void setConfigSettings(ConfigSettings settings)
        {
        m_settings = settings;
        return;
        } // END setConfigSettings

    /**
     * Writes the config settings
     *
     * @param oPC Portal connection
     */
    public void writeConfigSettings(PortalConnection oPC)
        throws PortalDirectoryException
        {
        ObjectConfig
            oc = null;
        ObjectConfigRecord
            record = null;

        // Nothing is written without settings, so a group with no name or description has no
        // bhConfig record.
        if (m_settings==null) return;

        // Initialize the record
        record = new ObjectConfigRecord(m_settings);
        record.setGadgetID(0);
        record.setObjectGUID(m_sGUID);
        record.setPCO(m_sPortalGUID);
        record.setSchemeID(0);
        record.setType(0);
        record.convertDOMtoXML();

        // Create ObjectConfig object
        oc = new ObjectConfig(m_sGUID,m_sFDN,"bhConfig");
        oc.writeRecord(oPC,record);

        return;
        } // END writeConfigSettings

    /**
     * Gets the portal group directory class
     *
     * @return Portal group directory class
     */
    public static String getDirectoryClass()
        {
        return "bhPortalGroup";
        } // END getDirectoryClass

    /**
     * Creates an object in the eDirectory
     *
     * @param oPC Portal connection
     * @param sFDN FDN
     * @param sParentFDN Object to link the new portal group to
     */
    public void createObject(PortalConnection oPC,String sFDN,String sParentFDN)
        throws PortalDirectoryException
        {
        Vector
            vAttr = null,
            vValue = null;
        PortalObjectAttribute
            poa = null;
        String
            sValue = null,
            sTemp = null;
        byte[]
            baValue = null;
        int
            iOffset = 0;

        vAttr = new Vector();

        // A missing GUID is generated here and kept in the object, so later writes reuse it.
        if (m_sGUID==null) m_sGUID = new GUID().toString();
        baValue = m_sGUID.getBytes();
        vValue = new Vector();
        vValue.add(baValue);
        poa = new PortalObjectAttribute("bhObjectGUID",3,vValue);
        vAttr.add(poa);

        // Set the CN property
        poa = null;
        sTemp = null;
        // The CN is the value of the first RDN. Example: "cn=Sales,o=acme" gives "Sales"; a string
        // with no '=' is used whole.
        iOffset = sFDN.indexOf(',');
        if (iOffset!=-1) sTemp = sFDN.substring(0,iOffset);
        else sTemp = sFDN;
        iOffset = sTemp.indexOf('=');
        if (iOffset!=-1) sTemp = sTemp.substring(iOffset+1);
        sValue = sTemp;
        vValue = new Vector();
        vValue.add(sValue);
        poa = new PortalObjectAttribute("cn",1,vValue);
        vAttr.add(poa);

        // Set the GUID list
        if (m_vGUIDList!=null && m_vGUIDList.size()>0)
            {
            poa = null;
            poa = new PortalObjectAttribute("bhGUIDList",2,m_vGUIDList);
            vAttr.add(poa);
            } // END if

        // Build the query string
        buildQueryString();
        if (m_sQueryString!=null)
            {
            poa = null;
            vValue = new Vector();
            vValue.add(m_sQueryString);
            poa = new PortalObjectAttribute("bhQueryString",1,vValue);
            vAttr.add(poa);
            } // END if

        // Create the object
        oPC.createObject(sFDN,getDirectoryClass(),vAttr);
        // The FDN is set only after the object exists, so the link and the config write below
        // address the new object.
        m_sFDN = sFDN;

        // Link it to the given object
        if (sParentFDN!=null)
            {
            oPC.linkObjects(sParentFDN,"bhGroupList",
                            m_sFDN,"bhGroupList",true);
            } // END if

        // Write the config settings
        writeConfigSettings(oPC);

        return;
        } // END createObject

    /**
     * Tests to see if the given DN is considered a member of this portal group
     * @param oPC - PortalConnection to use
     * @param sObjectDN - DN to be tested
     * @return true if this object is a member of this portal group
     */
    public boolean testMembership(PortalConnection oPC,String sObjectDN)
        {
        boolean
            bResult = false;
        String
            fltrStr = null;
        Vector
            results = null;
        PortalConnection
            remoteConn = null;
        boolean
            needsLogout = false;

        fltrStr = getFilterString();
        // A group with no filter has no members.
        if (fltrStr==null || fltrStr.length()==0)
            return false;

        // Check to see if this is an alternate authentication group
        if (m_sHostName!=null && m_sHostName.length()>0)
            {
            remoteConn = null;
            needsLogout = false;
            if (Debug.isLoggable(3))
                {
                Debug.log(DT,3,"Portal group alternate authentication:");
                }

            // Try to authenticate to the remote Directory
            StringBuffer
                tempBuf = new StringBuffer();
            tempBuf.append("  Host: [");
            tempBuf.append(m_sHostName);
            tempBuf.append("]  User: [");
            tempBuf.append(m_sHostUserName);
            tempBuf.append("]  SSL: [");
            tempBuf.append(m_bUseSSL);
            tempBuf.append("]");
            if (Debug.isLoggable(3))
                {
                Debug.log(DT,3,tempBuf.toString());
                }

            remoteConn = new PortalConnection(m_sHostName,m_sHostUserName,m_sHostPassword,m_bUseSSL);
            try
                {
                remoteConn.login();
                if (Debug.isLoggable(3))
                    {
                    Debug.log(DT,3,"  Done!");
                    }
                needsLogout = true;
                } // END try
            catch (LoginException lex)
                {
                if (Debug.isLoggable(1))
                   {
                   tempBuf = new StringBuffer();
                   tempBuf.append("Unable to authenticate to remote Directory: ");
                   tempBuf.append(m_sHostName);
                   Debug.log("PortalGroupConfig",1,tempBuf.toString());
                   } // END if
                // A failed remote login makes the test report false instead of throwing.
                remoteConn = null;
                } // END catch

            }
        else // use the current connection
            {
            remoteConn = oPC;
            needsLogout = false;
            } // END if/else

        if (remoteConn!=null)
            {
            try
                {
                // A search error also counts as not a member; any non-empty result means a member.
                results = remoteConn.searchDirectory(sObjectDN,fltrStr,0);
                if (results!=null && results.size()!=0)
                    bResult = true;
                } // END try
            catch (PortalDirectoryException pex) {}

            // Logout (if necessary)
            if (needsLogout)
                {
                try
                    {
                    remoteConn.logout();
                    } // END try
                catch (LogoutException lex) {}
                remoteConn = null;
                } // END if

            } // END if

        return bResult;
        } // END testMembership

    /**
     * Gets a list of the attributes found in the filter string
     *
     * @return Attribute list of node filters
     */
    public Vector getGroupFilterAttrList()
        {
        return getGroupFilterAttrList(m_sFilterString);
        } // END getGroupFilterAttrList

    /**
     * Gets a list of the attributes found in the filter string
     *
     * @param sFilterString Filter string
     * @return List of attributes
     */
    public static Vector getGroupFilterAttrList(String sFilterString)
        {
        Vector
            vAttrList = new Vector();
        GroupFilterNode
            gfn = null;

        // A null filter string throws here; the instance overload passes m_sFilterString, which
        // setFilterString keeps non-null.
        if (sFilterString.length()==0) return vAttrList;
        // A throwaway ITEM root holds the parsed tree as its only child, so m_nodes[0] is the real
        // top node.
        gfn = new GroupFilterNode(GroupFilterNode.COMPARE_ITEM,null);
        try
            {
            buildFilterNode(gfn,sFilterString,0);
            buildFilterAttrList(gfn.m_nodes[0],vAttrList);
            } // END try
        catch (ParseFilterException pfe) {}

        return vAttrList;
        } // END getGroupFilterAttrList

    /**
     * Builds the group filter node
     *
     * @param gfnParent The parent to build on
     * @param sFilterString Filter string
     * @param iOffset Offset
     * @return New offset
     * @throws ParseFilterException
     */
    public static int buildFilterNode(GroupFilterNode gfnParent,String sFilterString,int iOffset)
        throws ParseFilterException
        {
        // Recursive descent over one parenthesised filter; the new node is appended to gfnParent's
        // children and the offset just past its ')' is returned. Text after the outermost ')' is
        // never examined.
        GroupFilterNode
            gfn = null;
        char
            c = ' ';
        ResourceBundle
            rb = null;
        String
            sException = null;
        int
            iEnd = -1,
            iChildCount = 0,
            iNodeCount = 0;

        // Every skip throws when the string runs out, so a truncated filter such as "(&(a=1)" ends
        // in a ParseFilterException rather than an index error.
        iOffset = skipWhiteSpace(sFilterString,iOffset);

        // Check for opening parenthesis
        if (sFilterString.charAt(iOffset)!='(')
            {
            rb = ConfigManager.getResourceBundle();
            sException = rb.getString("Expected_(_");
            throw new ParseFilterException(sException,iOffset);
            } // END if
        iOffset++;

        // Skip whitespace again
        iOffset = skipWhiteSpace(sFilterString,iOffset);

        // Look for logical operator
        c = sFilterString.charAt(iOffset);
        if (c=='&' || c=='|' || c=='!')
            {
            if (c=='&')
                {
                gfn = new GroupFilterNode(GroupFilterNode.COMPARE_AND,gfnParent);
                }
            else if (c=='|')
                {
                gfn = new GroupFilterNode(GroupFilterNode.COMPARE_OR,gfnParent);
                }
            else
                {
                gfn = new GroupFilterNode(GroupFilterNode.COMPARE_NOT,gfnParent);
                } // END if/else

            gfn.m_parent = gfnParent;
            if (gfnParent.m_nodes==null)
                {
                // Set the children
                gfnParent.m_nodes = new GroupFilterNode[1];
                gfnParent.m_nodes[0] = gfn;
                }
            else
                {
                // Add to the children
                iNodeCount = gfnParent.m_nodes.length;
                // The child array grows by exactly one slot per child, copying the old entries, so
                // child order matches the order in the filter text.
                GroupFilterNode[]
                    nodes = new GroupFilterNode[iNodeCount+1];
                System.arraycopy(gfnParent.m_nodes,0,nodes,0,iNodeCount);
                gfnParent.m_nodes = nodes;
                gfnParent.m_nodes[iNodeCount] = gfn;
                } // END if/else

            iOffset++;
            iOffset = skipWhiteSpace(sFilterString,iOffset);

            // Verify start parenthesis
            if (sFilterString.charAt(iOffset)!='(')
                {
                rb = ConfigManager.getResourceBundle();
                sException = rb.getString("Expected_(_");
                throw new ParseFilterException(sException,iOffset);
                } // END if

            // Search for more nodes
            iChildCount = 0;
            // Each child filter must start with '('; the loop ends at the first non-'(' character,
            // which must then be the operator's closing ')'. Example: "(&(a=1)(b=2))" parses two
            // children, then stops at the final ')'.
            while (sFilterString.charAt(iOffset)=='(')
                {
                iChildCount++;

                // NOT node can only have 1 child
                if (iChildCount>1 && gfn.m_compareType.equals(GroupFilterNode.COMPARE_NOT))
                    {
                    rb = ConfigManager.getResourceBundle();
                    sException = rb.getString("NOT_operator_can_only");
                    throw new ParseFilterException(sException,iOffset);
                    } // END if

                iOffset = buildFilterNode(gfn,sFilterString,iOffset);
                iOffset = skipWhiteSpace(sFilterString,iOffset);
                } // END while

            }
        else
            {
            gfn = new GroupFilterNode(GroupFilterNode.COMPARE_ITEM,gfnParent);
            gfn.m_parent = gfnParent;
            if (gfnParent.m_nodes==null)
                {
                // Set the children
                gfnParent.m_nodes = new GroupFilterNode[1];
                gfnParent.m_nodes[0] = gfn;
                }
            else
                {
                // Add to the children
                iNodeCount = gfnParent.m_nodes.length;
                GroupFilterNode[]
                    nodes = new GroupFilterNode[iNodeCount+1];
                System.arraycopy(gfnParent.m_nodes,0,nodes,0,iNodeCount);
                gfnParent.m_nodes = nodes;
                gfnParent.m_nodes[iNodeCount] = gfn;
                } // END if/else
            // An item runs to the first ')' after its start, so a value containing ')' is cut
            // short there and the rest fails the closing-parenthesis check or becomes trailing
            // text.
            iEnd = sFilterString.indexOf(')',iOffset);
            if (iEnd==-1)
                {
                rb = ConfigManager.getResourceBundle();
                sException = rb.getString("Expected_a_closing_)_");
                throw new ParseFilterException(sException,iOffset);
                } // END if

            // Set the item
            gfn.m_item = sFilterString.substring(iOffset,iEnd);
            // The offset is left on the ')' so the shared closing check below consumes it for
            // items and operators alike.
            iOffset = iEnd;

            } // END if

        // Verify closing parenthesis
        if (sFilterString.charAt(iOffset)!=')')
            {
            rb = ConfigManager.getResourceBundle();
            sException = rb.getString("Expected_a_closing_)_");
            throw new ParseFilterException(sException,iOffset);
            } // END if
        iOffset++;

        return iOffset;
        } // END buildFilterNode

    /**
     * Builds the filter attribute list
     *
     * @param gfn Group filter node
     * @param vAttrList Atribute list
     */
    private static void buildFilterAttrList(GroupFilterNode gfn,Vector vAttrList)
        {
        int
            iOffset = -1;
        String
            sItem = null,
            sTemp = null;

        sItem = gfn.m_item;
        if (gfn.m_compareType.equals(GroupFilterNode.COMPARE_ITEM))
            {
            // Build attribute list
            if (sItem!=null)
                {
                // The first operator character found in the order '~', '<', '>', '=' marks the
                // attribute end. Example: "age>=21" finds '>' at 3 and yields "age"; "cn~=x"
                // yields "cn".
                iOffset = sItem.indexOf('~');
                if (iOffset==-1)
                    iOffset = sItem.indexOf('<');
                if (iOffset==-1)
                    iOffset = sItem.indexOf('>');
                if (iOffset==-1)
                    iOffset = sItem.indexOf('=');
                if (iOffset!=-1)
                    {
                    sTemp = sItem.substring(0,iOffset);
                    sTemp = sTemp.trim();
                    // Duplicates are dropped with a case-sensitive compare, so "CN" and "cn" are
                    // both kept.
                    if (!vAttrList.contains(sTemp))
                        vAttrList.add(sTemp);
                    } // END if
                } // END if

            }
        else
            {
            // Find other items
            for (int x=0; x<gfn.m_nodes.length; x++)
                {
                buildFilterAttrList(gfn.m_nodes[x],vAttrList);
                } // END for
            } // END if/else

        return;
        } // END buildFilterAttrList

    /**
     * Moves the offset past any whitespace to the next visible
     * character.  An exception is generated if the end-of-stream
     * is encountered.
     *
     * @param sFilterString Filter string
     * @param iOffset Start offset
     * @return New offset
     * @throws ParseFilterException
     */
    private static int skipWhiteSpace(String sFilterString,int iOffset)
        throws ParseFilterException
        {
        final String
            sWhiteSpace = " \n\r\t";
        ResourceBundle
            rb = null;
        String
            sException = null;
        char
            c = ' ';
        int
            iPos = iOffset;

        // Only space, newline, carriage return and tab count as whitespace.
        while (true)
            {
            if (sFilterString.length()<=iPos)
                {
                // No more characters; report the start offset
                rb = ConfigManager.getResourceBundle();
                sException = rb.getString("Expected_more_data");
                // The exception reports the offset where skipping began, not the end of the
                // string.
                throw new ParseFilterException(sException,iOffset);
                } // END if

            // Get character
            c = sFilterString.charAt(iPos);
            if (sWhiteSpace.indexOf(c) == -1)
                {
                // Returned non-whitespace character
                break;
                } // END if

            iPos++;
            } // END while

        return iPos;
        } // END skipWhiteSpace

    /**
     * Clears the Inheritance contents
     */
    public void clearInheritances()
        {
        m_htInheritances = new Hashtable();
        return;
        } // END clearInheritances

    /**
     * Sets the inheritance
     *
     * @param inherit Inheritance contents
     */
    public void setInheritances(Hashtable inherit) {
        m_htInheritances = inherit;
    } // END setInheritances

    /**
     * Sets the full inheritance object
     *
     * @param inheritance Full inheritance object
     */
    public void setFullInheritance(Inheritance inheritance) {
        m_fullInheritance = inheritance;
    } // END setFullInheritance

    /**
     * Copy of the object
     *
     * @return PortalGroupConfig object
     */
    public PortalGroupConfig copy()
        {
        PortalGroupConfig
            pgc = new PortalGroupConfig();

        pgc.setFDN(m_sFDN);
        pgc.setGUID(m_sGUID);
        pgc.setQueryString(m_sQueryString);
        pgc.setFilterString(m_sFilterString);
        pgc.setHostName(m_sHostName);
        pgc.setHostUserName(m_sHostUserName);
        pgc.setHostPassword(m_sHostPassword);
        pgc.setUseSSL(m_bUseSSL);
        pgc.setPortalGUID(m_sPortalGUID);
        if (m_vPortalDNs!=null)
            pgc.setPortalDNs((Vector) m_vPortalDNs.clone());
        if (m_vGUIDList!=null)
            pgc.setGUIDList((Vector) m_vGUIDList.clone());
        // The inheritance table is a shallow clone, so the copy shares the cached Inheritance
        // objects. The category table is not carried over.
        if (m_htInheritances!=null)
            pgc.setInheritances((Hashtable) m_htInheritances.clone());
        if (m_fullInheritance!=null)
            pgc.setFullInheritance(m_fullInheritance.copy());
        if (m_settings!=null)
            pgc.setConfigSettings((ConfigSettings) m_settings.copy());

        return pgc;
        } // END copy

    /**
     * clone is routed to copy, so it never calls Object.clone and never throws
     * CloneNotSupportedException.
     */
    protected Object clone()
        throws CloneNotSupportedException {
        return copy();
    }


    } // PortalGroupConfig
