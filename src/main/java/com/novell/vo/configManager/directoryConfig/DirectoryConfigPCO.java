/*
 * Drives the wizard step that picks, creates, attaches to or upgrades a PCO entry in an LDAP
 * directory, and later applies that choice. getData is called once per page visit. With no request
 * it fills in values without asking the user. With a request it reads the submitted ACTION and
 * either returns XML for the step's page or, once input is complete, stores the choices in
 * hashState through setSettings. Instance fields keep the working values between calls, and
 * hashState passes them to other steps and back into reset. doConfig then runs processPCO, which
 * attaches to, upgrades or builds the directory object and its internal gadgets.
 */
package com.novell.vo.configManager.directoryConfig;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.configManager.ConfigSettings;
import com.novell.vo.configManager.GadgetConfig;
import com.novell.vo.configManager.NPSVersion;
import com.novell.vo.configManager.PCO;
import com.novell.vo.configManager.Setting;
import com.novell.vo.configManager.SettingValue;
import com.novell.vo.utils.DOMUtil;
import com.novell.vo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.servlet.http.HttpServletRequest;

/**
 * Instance fields carry this step's values across successive getData calls. m_locale is static and
 * so is shared by every instance.
 */
public class DirectoryConfigPCO implements DirectoryConfigInterface
{
    /**
     * Keys looked up in the DirectoryConfig resource bundle through getResourceString; each value
     * must match an entry in that bundle, or the lookup throws MissingResourceException.
     */
    private static final String KEY_PROGRESS = "Progress_PCO";
    private static final String KEY_SUMMARY_CREATE = "Summary_PCO_Create";
    private static final String KEY_SUMMARY_UPGRADE = "Summary_PCO_Upgrade";
    private static final String KEY_SUMMARY_ATTACH = "Summary_PCO_Attach";
    private static final String KEY_FINAL_SUMMARY_CREATE = "FinalSummary_PCO_Create";
    private static final String KEY_FINAL_SUMMARY_UPGRADE = "FinalSummary_PCO_Upgrade";
    private static final String KEY_FINAL_SUMMARY_ATTACH = "FinalSummary_PCO_Attach";
    private static final String KEY_FINAL_SUMMARY_NO_CONNECTION = "FinalSummary_PCO_No_Connection";
    private static final String KEY_FINAL_SUMMARY_ERROR = "FinalSummary_PCO_Error";
    private static final String KEY_DEFAULT_PCO_DESCRIPTION = "Default_PCODescription";
    /**
     * Bundle keys indexed by Calendar.MONTH, which runs from 0 to 11, so MONTH 0 selects
     * MonthShortJanuary and MONTH 11 selects MonthShortDecember.
     */
    private static final String[] MONTHS =
    {
            "MonthShortJanuary",
            "MonthShortFebruary",
            "MonthShortMarch",
            "MonthShortApril",
            "MonthShortMay",
            "MonthShortJune",
            "MonthShortJuly",
            "MonthShortAugust",
            "MonthShortSeptember",
            "MonthShortOctober",
            "MonthShortNovember",
            "MonthShortDecember"
    };
    /**
     * getData compares request parameters against string literals with the same text as these
     * constants, so changing a constant alone does not change what the XSL page must submit.
     */
    private static final String PARAMETER_ACTION = "ACTION";
    static final String ACTION = "PCO";
    private static final String ACTION_SELECT_PCO = "SelectPCO";
    private static final String ACTION_UPGRADE_PCO = "QueryUpgradePCO";
    private static final String ACTION_ATTACH_NEWER_PCO = "QueryAttachNewerPCO";
    private static final String ACTION_ATTACH_PCO = "QueryAttachPCO";
    private static final String ACTION_CREATE_CONTEXT = "QueryCreateContext";
    private static final String SUBMIT_NEXT = "NEXT";
    /**
     * Written into the xml-stylesheet processing instruction at the head of every document getXML
     * builds, so the page is rendered with this stylesheet.
     */
    private static final String XSL_FILE = "/portal/services/com.novell.vo.configManager.directoryConfig.DirectoryConfigWizard/skins/default/devices/default/DirectoryConfigPCO.xsl";
    /**
     * Appended to the install path from DirectoryConfigWizard, so getData looks for
     * PortalServlet.properties in that path's WEB-INF directory.
     */
    private static final String PSP_DIRECTORY = File.separator + "WEB-INF";
    private static final String SERVLET_PROPERTIES_FILE_NAME = "PortalServlet.properties";
    private static final String PARAMETER_ADMIN_DN = "PARAMETER_ADMIN_DN";
    private static final String PARAMETER_ADMIN_PASSWORD = "PARAMETER_ADMIN_PASSWORD";
    private static final String PARAMETER_EXISTING_PCO = "PARAMETER_EXISTING_PCO";
    private static final String PARAMETER_CONNECT_PCO = "PARAMETER_CONNECT_PCO";
    private static final String PARAMETER_PCO = "PARAMETER_PCO";
    private static final String PARAMETER_PCO_DN = "PARAMETER_PCO_DN";
    private static final String PARAMETER_PCO_CONTAINER_DN = "PARAMETER_PCO_CONTAINER_DN";
    private static final String PARAMETER_PCO_PASSWORD = "PARAMETER_PCO_PASSWORD";
    private static final String PARAMETER_PCO_DESCRIPTION = "PARAMETER_PCO_DESCRIPTION";
    private static final String PARAMETER_PCO_VERSION = "PARAMETER_PCO_VERSION";
    private static final String PARAMETER_OLD_PCO_VERSION = "PARAMETER_OLD_PCO_VERSION";
    private static final String PARAMETER_WEB_APP_SERVER_CONTEXT_PATH = "PARAMETER_WEB_APP_SERVER_CONTEXT_PATH";
    /**
     * Codes placed in m_sError and emitted inside the ERROR element. ERROR_ codes report a problem
     * with the input. QUERY_ codes ask the user to confirm an upgrade, an attach or the creation
     * of a container, and the matching Query action comes back on the next submit.
     */
    private static final String ERROR_NO_SELECTION = "ERROR_NO_SELECTION";
    private static final String ERROR_PCO_DN = "ERROR_PCO_DN";
    private static final String ERROR_PCO_PASSWORD = "ERROR_PCO_PASSWORD";
    private static final String ERROR_BAD_PCO_PASSWORD = "ERROR_BAD_PCO_PASSWORD";
    private static final String ERROR_BAD_CONTEXT = "ERROR_BAD_CONTEXT";
    private static final String ERROR_BAD_DN_FORMAT = "ERROR_BAD_DN_FORMAT";
    private static final String ERROR_BAD_CONNECTION = "ERROR_BAD_CONNECTION";
    private static final String QUERY_UPGRADE_PCO = "QUERY_UPGRADE_PCO";
    private static final String QUERY_ATTACH_NEWER_PCO = "QUERY_ATTACH_NEWER_PCO";
    private static final String QUERY_ATTACH_PCO = "QUERY_ATTACH_PCO";
    private static final String QUERY_CREATE_CONTEXT = "QUERY_CREATE_CONTEXT";
    private static final String XML_TAG_ERROR = "ERROR";
    /**
     * getDefaultPCODN makes a unique ou under the server's container from VirtualOffice and places
     * cn=pco inside it.
     */
    public static final String OU_PORTAL_DEFAULT = "VirtualOffice";
    public static final String CN_PORTAL_DEFAULT = "cn=pco";
    public static final String DS_ROOT_OBJECT = "";
    /**
     * Read from the root entry, whose DN is the empty DS_ROOT_OBJECT, to get the DN of the
     * directory server. Its parent container becomes the home of the default PCO.
     */
    public static final String ATTR_SERVER_NCP = "dsaName";
    /**
     * acceptablePCO uses MIN and MAX to decide which PCOs found by the directory search appear in
     * the selection list. upgradePCO uses CSD and GGR as the thresholds for its two migration
     * steps.
     */
    public static final String VERSION_UPGRADE_MIN = "1.50.0000";
    public static final String VERSION_UPGRADE_MAX = "4.00.0000";
    public static final String VERSION_UPGRADE_GGR = "1.51.0000";
    public static final String VERSION_UPGRADE_CSD = "1.50.0000";
    private static final String PORTAL_ADMIN_SERVICE = "PortalAdminService";
    private static final String XML_DATA_SERVICE_SERVLET = "/xmldataservice";
    private static final String CONFIGURE_SERVLET = "/configure";
    private static final String NODE_PATH_PASSWORD = "com.novell.vo.gadgets.admin.AdminGadget/PortalPassword";
    private static final String NODE_PATH_VALUE = "com.novell.vo.configManager.directoryConfig.DirectoryConfigWizard/Value";
    /**
     * Slot positions in each String[3] row built by getPCOEntry and read by acceptablePCO and
     * getXML.
     */
    private static final int ARRAY_INDEX_DN = 0;
    private static final int ARRAY_INDEX_VERSION = 1;
    private static final int ARRAY_INDEX_DESCRIPTION = 2;
    private static final String DT = "DirectoryConfigPCO";
    /**
     * Gadget classes that processPCO creates beside a new PCO, or deletes the version of and
     * recreates when it upgrades one.
     */
    public static final String[] m_saInternalGadgets =
    {
            "com.novell.vo.authentication.Authenticator"
    };
    /**
     * Class names stored as the Available statBeans, loggerBeans and snmpBeans settings of every
     * PCO built by createPCO.
     */
    public static final String[] m_saBeansStat =
    {
            "com.novell.vo.statistics.statBeans.PortalAccessStatBean",
            "com.novell.vo.statistics.statBeans.PortalLoggedInUserStatBean",
            "com.novell.vo.statistics.statBeans.PortalUptimeStatBean"
    };
    public static final String[] m_saBeansLogger =
    {
            "com.novell.vo.logging.logBeans.PortalLoggingLogLoginBean",
            "com.novell.vo.logging.logBeans.PortalLoggingLogGadgetHitBean"
    };
    public static final String[] m_saBeansSNMP =
    {
            "com.novell.vo.snmp.snmpBeans.GadgetCreateFailureSnmpBean",
            "com.novell.vo.snmp.snmpBeans.GadgetInitFailureSnmpBean",
            "com.novell.vo.snmp.snmpBeans.PortalInitLoginFailedSnmpBean",
            "com.novell.vo.snmp.snmpBeans.PortalLoginFailedSnmpBean"
    };
    /**
     * Code of the message for the next page, or null when there is none. getData clears it at the
     * start of every submitted request.
     */
    String m_sError;
    /**
     * True when this step attaches to a PCO that already exists. That happens when one is read
     * from PortalServlet.properties, or when the user picks one whose password could not be
     * fetched. When it is true, getParameters keeps the DN and description and getXML adds the
     * connect flag.
     */
    boolean m_bExistingPCO;
    PCO m_PCO;
    /**
     * Rows of DN, version and description for the PCOs found in the directory. When it is non-null
     * and non-empty, getXML shows them as a list instead of the single-PCO form.
     */
    String[][] m_saaExistingPCO;
    String m_sPCODN;
    String m_sPCOPassword;
    String m_sPCODescription;
    String m_sWebAppServerContextPath;
    String m_sOldPCOVersion;
    /**
     * Taken from the most recent request and shared by every instance. getResourceString falls
     * back to the JVM default locale when no request has set it yet.
     */
    private static Locale m_locale;

    /**
     * Starts m_sPCODN as an empty string. getData treats that the same as null when deciding
     * whether to compute a default DN.
     */
    public DirectoryConfigPCO()
    {
        m_sError = null;
        m_bExistingPCO = false;
        m_PCO = null;
        m_saaExistingPCO = null;
        m_sPCODN = "";
        m_sPCOPassword = null;
        m_sPCODescription = null;
        m_sWebAppServerContextPath = null;
        m_sOldPCOVersion = null;
    }

    /**
     * The single name returned here is also the root element of the page XML and the key of this
     * step's summary item.
     */
    public String[] getActionNames()
    {
        return (new String[]
        {
            ACTION
        });
    }

    /**
     * Returns page XML when the user must see or correct something. Returns null after setSettings
     * has stored a complete choice in hashState. It also returns null when an exception is caught
     * on a first visit, and then nothing is stored. Without a request, values are filled in
     * without asking the user. With a request, the presence of NEXT separates a form submission
     * from a first visit.
     */
    public String getData(HttpServletRequest request, Hashtable hashState)
    {
        if (null != request)
        {
            // Stored in the static field so that later getResourceString calls, including those in
            // doConfig, use the browser's language.
            m_locale = request.getLocale();
        }
        String sXML = null;
        // Unattended path: computes a default DN if none is set, finds or generates a password,
        // and records the settings without building any page.
        if (null == request)
        {
            PortalConnection connLDAP = DirectoryConfigLDAP.getPortalConnection(hashState);
            if (null == m_sPCODN || 0 == m_sPCODN.length())
            {
                try
                {
                    m_sPCODN = getDefaultPCODN(hashState);
                    Log.log("DirectoryConfigPCO", 3, (new StringBuffer()).append("getDefaultPCODN() = ").append(m_sPCODN).toString());
                }

                catch (PortalDirectoryException ex)
                {
                    Log.log("DirectoryConfigPCO", 1, ex);
                }
            }
            // getPassword asks running portal heads for the password only when the DN held in
            // hashState already names a bhPortal object. Otherwise a password already in the field
            // is kept, or a random one is generated.
            String sTemp = getPassword(m_sPCODN, hashState);
            if (null != sTemp)
            {
                m_sPCOPassword = sTemp;
            } else
            if (null == m_sPCOPassword)
            {
                m_sPCOPassword = DirectoryConfigLDAP.generateRandomPassword();
            }
            // When the object does not exist yet, its parent container is created now and a dated
            // default description is used. When it does exist, its stored version is read so that
            // setSettings reports an upgrade or an attach.
            if (!upgradingPCO(null, hashState))
            {
                DirectoryConfigLDAP.createContext(connLDAP, PortalConnection.getObjectParent(m_sPCODN));
                if (null == m_sPCODescription)
                {
                    m_sPCODescription = getDefaultPCODescription();
                }
            } else
            {
                try
                {
                    m_sOldPCOVersion = DirectoryConfigLDAP.getPortalConnection(hashState).readStringAttribute(m_sPCODN, "bhVersion");
                }

                catch (Exception ex)
                {
                    Log.log("DirectoryConfigPCO", 2, "Couldn't get the Version from the existing PCO.", ex);
                }
            }
            setSettings(hashState);
        } else
        {
            m_sError = null;
            // NEXT marks a form submission. Its absence marks the step's first display, which is
            // handled in the final else branch.
            if (null != request.getParameter("NEXT"))
            {
                // The user has confirmed one of the QUERY_ prompts from validateParameters. The
                // target's current version is read, so that setSettings picks the upgrade or
                // attach summary, and the choice is stored without validating again.
                if ("QueryUpgradePCO".equals(request.getParameter("ACTION")) || "QueryAttachNewerPCO".equals(request.getParameter("ACTION")) || "QueryAttachPCO".equals(request.getParameter("ACTION")))
                {
                    try
                    {
                        m_sOldPCOVersion = DirectoryConfigLDAP.getPortalConnection(hashState).readStringAttribute(m_sPCODN, "bhVersion");
                    }

                    catch (Exception ex)
                    {
                        Log.log("DirectoryConfigPCO", 1, "Couldn't get the Version from the existing PCO", ex);
                    }
                    setSettings(hashState);
                } else
                if ("QueryCreateContext".equals(request.getParameter("ACTION")))
                {
                    if (DirectoryConfigLDAP.createContext(DirectoryConfigLDAP.getPortalConnection(hashState), PortalConnection.getObjectParent(m_sPCODN)))
                    {
                        if (validateParameters(hashState))
                        {
                            setSettings(hashState);
                        } else
                        {
                            sXML = getXML();
                        }
                    } else
                    {
                        m_sError = "ERROR_BAD_CONTEXT";
                        sXML = getXML();
                    }
                } else
                if ("SelectPCO".equals(request.getParameter("ACTION")))
                {
                    if (null == request.getParameter("PARAMETER_PCO_DN"))
                    {
                        m_sError = "ERROR_NO_SELECTION";
                        sXML = getXML();
                    } else
                    if (0 >= request.getParameter("PARAMETER_PCO_DN").length())
                    {
                        // For a typical configuration a new PCO with default DN, password and
                        // description is stored at once. Otherwise the list is dropped so that
                        // getXML falls back to the single form, which is pre-filled with those
                        // defaults.
                        if (typicalPCO(request, hashState))
                        {
                            getDefaults(hashState);
                            setSettings(hashState);
                        } else
                        {
                            m_saaExistingPCO = null;
                            getDefaults(hashState);
                            sXML = getXML();
                        }
                    } else
                    {
                        getParameters(request, hashState);
                        // If no password can be fetched for the chosen PCO, the form is shown with
                        // the connect flag so that the user types it in. The description comes
                        // from the loaded object, and the NPE thrown when it cannot be loaded is
                        // caught and logged.
                        m_sPCOPassword = getPassword(m_sPCODN, hashState);
                        if (null == m_sPCOPassword)
                        {
                            m_saaExistingPCO = null;
                            m_bExistingPCO = true;
                            try
                            {
                                m_sPCODescription = loadPCO(hashState).getConfigSettings().getSingleSetting("PortalDescription");
                            }

                            catch (Exception ex)
                            {
                                Log.log("DirectoryConfigPCO", 1, "The PCO is null!", ex);
                            }
                            sXML = getXML();
                        } else
                        {
                            setSettings(hashState);
                        }
                    }
                } else
                {
                    // Ordinary form submission: field values are read and validated. The page is
                    // shown again with m_sError set whenever validation does not pass.
                    getParameters(request, hashState);
                    if (validateParameters(hashState))
                    {
                        setSettings(hashState);
                    } else
                    {
                        sXML = getXML();
                    }
                }
            } else
            {
                m_bExistingPCO = false;
                // A PortalServlet.properties file under the install path means this install
                // already has a PCO. Its DN and password are reused and the step completes with no
                // page. Any exception is only logged, and then null is returned without settings
                // being stored.
                File propFile = new File((new StringBuffer()).append(DirectoryConfigWizard.getInstallPath(hashState)).append(PSP_DIRECTORY).toString(), "PortalServlet.properties");
                if (propFile.exists())
                {
                    try
                    {
                        m_bExistingPCO = true;
                        Properties propNovPortalServletProperties = new Properties();
                        FileInputStream streamNovPortalServletProperties = new FileInputStream(propFile);
                        propNovPortalServletProperties.load(streamNovPortalServletProperties);
                        streamNovPortalServletProperties.close();
                        m_sPCODN = propNovPortalServletProperties.getProperty("System.PortalConfigurationObjectDN");
                        m_sPCOPassword = propNovPortalServletProperties.getProperty("System.Password");
                        m_sWebAppServerContextPath = request.getContextPath();
                        loadPCO(hashState);
                        setSettings(hashState);
                    }

                    catch (Exception e)
                    {
                        Log.log("DirectoryConfigPCO", 2, e);
                    }
                } else
                {
                    PortalConnection connLDAP = DirectoryConfigLDAP.getPortalConnection(hashState);
                    try
                    {
                        // Searches the whole subtree from the root for bhPortal objects and keeps
                        // those whose version acceptablePCO accepts. If any remain, the user
                        // chooses from that list. If none remain, defaults are used.
                        Vector vPCO = connLDAP.searchDirectory("", "(objectClass=bhPortal)", PortalConnection.SEARCH_SCOPE_SUB);
                        Enumeration eumPCO = vPCO.elements();
                        Vector vExistingPCO = new Vector(); // Vector of String[] - DN, Version (optional), Description (optional)).
                        while (eumPCO.hasMoreElements()) 
                        {
                            String[] saPCO = getPCOEntry(eumPCO.nextElement().toString(), hashState);
                            if (acceptablePCO(saPCO))
                            {
                                vExistingPCO.add(saPCO);
                            }
                        }
                        if (!vExistingPCO.isEmpty())
                        {
                            // The zero-length array argument only supplies the String[][] element
                            // type for toArray.
                            m_saaExistingPCO = (String[][])vExistingPCO.toArray(new String[0][3]);
                            sXML = getXML();
                        } else
                        {
                            m_saaExistingPCO = null;
                            if (null == m_sPCODN || 0 >= m_sPCODN.length())
                            {
                                getDefaults(hashState);
                            }
                            // With no existing PCO, a typical configuration completes with the
                            // defaults. A custom configuration shows the form so that the user can
                            // edit them.
                            if (typicalPCO(request, hashState))
                            {
                                setSettings(hashState);
                            } else
                            {
                                sXML = getXML();
                            }
                        }
                    }

                    catch (Exception e)
                    {
                        Log.log("DirectoryConfigPCO", 2, e);
                    }
                }
            }
        }
        return sXML;
    }

    /**
     * Runs after the wizard has collected its input. It takes the public-user DN and password
     * stored by the public-user step, and bProxy is always false here. The returned summary text
     * is one of the FinalSummary strings. The System.Password property is set from m_sPCOPassword
     * whether or not processPCO succeeded.
     */
    public SummaryItem doConfig(Hashtable hashState)
    {
        String sResult = null;
        PortalConnection connLDAP = DirectoryConfigLDAP.getPortalConnection(hashState);
        if (null != connLDAP)
        {
            String sPublicUserDN = DirectoryConfigPublicUser.getPublicUserDN(hashState);
            String sPublicUserPassword = DirectoryConfigPublicUser.getPublicUserPassword(hashState);
            sResult = processPCO(connLDAP, m_sPCODN, m_sPCOPassword, m_sPCODescription, sPublicUserDN, sPublicUserPassword, DirectoryConfigWizard.getHost(hashState), m_sWebAppServerContextPath, false, hashState);
            ConfigManager.setProperty("System.Password", m_sPCOPassword);
        } else
        {
            sResult = getResourceString("FinalSummary_PCO_No_Connection");
        }
        return (new SummaryItem("PCO", sResult));
    }

    public String getProgress()
    {
        return getResourceString("Progress_PCO");
    }

    /**
     * Rebuilds the fields from the values setSettings stored in hashState. m_PCO is cleared first
     * so that loadPCO reads the object again for the stored DN. m_bExistingPCO and
     * m_saaExistingPCO are left unchanged.
     */
    public void reset(Hashtable hashState)
    {
        Log.log("DirectoryConfigPCO", 3, "reset()");
        m_sError = null;
        m_sPCODN = "";
        m_sPCOPassword = null;
        m_sPCODescription = null;
        m_sOldPCOVersion = null;
        m_sWebAppServerContextPath = null;
        m_PCO = null;
        String sTemp = (String)hashState.get("PARAMETER_PCO_DN");
        if (null != sTemp)
        {
            m_sPCODN = sTemp;
            loadPCO(hashState);
        }
        sTemp = (String)hashState.get("PARAMETER_PCO_PASSWORD");
        if (null != sTemp)
        {
            m_sPCOPassword = sTemp;
        }
        sTemp = (String)hashState.get("PARAMETER_OLD_PCO_VERSION");
        if (null != sTemp)
        {
            m_sOldPCOVersion = sTemp;
        }
        sTemp = (String)hashState.get("PARAMETER_WEB_APP_SERVER_CONTEXT_PATH");
        if (null != sTemp)
        {
            m_sWebAppServerContextPath = sTemp;
        }
    }

    /**
     * Computes the default DN and a random password in one try block, so if the DN lookup throws,
     * the password also stays unchanged. The description is set in every case.
     */
    private void getDefaults(Hashtable hashState)
    {
        try
        {
            m_sPCODN = getDefaultPCODN(hashState);
            m_sPCOPassword = DirectoryConfigLDAP.generateRandomPassword();
        }

        catch (Exception e)
        {
            Log.log("DirectoryConfigPCO", 2, "Error getting default DN for PCO.", e);
        }
        m_sPCODescription = getDefaultPCODescription();
    }

    /**
     * Example: if dsaName is cn=srv,o=org, the parent is o=org. The unique DN returned for
     * VirtualOffice keeps everything after its first two characters, with ou put in front of that.
     * For a return of xx=VirtualOffice,o=org, that gives ou=VirtualOffice,o=org and the PCO DN
     * cn=pco,ou=VirtualOffice,o=org. Directory errors propagate as PortalDirectoryException.
     */
    private static String getDefaultPCODN(Hashtable hashState)
        throws PortalDirectoryException
    {
        PortalConnection connLDAP = DirectoryConfigLDAP.getPortalConnection(hashState);
        String sServer = connLDAP.readStringAttribute("", "dsaName");
        String sOuServer = PortalConnection.getObjectParent(sServer);
        String sOuPortal = (new StringBuffer()).append("ou").append(connLDAP.getUniqueDN("VirtualOffice", sOuServer).substring(2)).toString();
        String sPCO = (new StringBuffer()).append("cn=pco,").append(sOuPortal).toString();
        return sPCO;
    }

    /**
     * Joins the localized description text, the day of the month, the localized short month and
     * the year, separated by spaces. For DAY_OF_MONTH 5 and MONTH 2, the middle parts are 5 and
     * the MonthShortMarch entry.
     */
    private static String getDefaultPCODescription()
    {
        Calendar calendar = GregorianCalendar.getInstance();
        return (new StringBuffer()).append(getResourceString("Default_PCODescription")).append(" ").append(calendar.get(Calendar.DAY_OF_MONTH)).append(" ").append(getResourceString(MONTHS[calendar.get(Calendar.MONTH)])).append(" ").append(calendar.get(Calendar.YEAR)).toString();
    }

    /**
     * Builds the page document by concatenating strings, with each value wrapped in CDATA. An
     * ERROR element comes first when m_sError is set. Then either one PARAMETER_EXISTING_PCO
     * element per list row, or the single-form fields: DN, description, connect flag and password,
     * each included only when present.
     */
    private String getXML()
    {
        String sXML = (new StringBuffer()).append("<?xml version=\"1.0\"?><?xml-stylesheet type=\"text/xsl\" href=\"").append(XSL_FILE).append("\"?><").append(ACTION).append(">").toString();
        if (null != m_sError)
        {
            sXML = (new StringBuffer()).append(sXML).append("<ERROR><![CDATA[").append(m_sError).append("]]></").append("ERROR").append(">").toString();
            // Only the create-context prompt needs the container DN, so the page can name the
            // container it offers to create.
            if ("QUERY_CREATE_CONTEXT".equals(m_sError))
            {
                sXML = (new StringBuffer()).append(sXML).append("<PARAMETER_PCO_CONTAINER_DN><![CDATA[").append(PortalConnection.getObjectParent(m_sPCODN)).append("]]></").append("PARAMETER_PCO_CONTAINER_DN").append(">").toString();
            }
        }
        if (null != m_saaExistingPCO && 0 < m_saaExistingPCO.length)
        {
            for (int i = 0; i < m_saaExistingPCO.length; i++)
            {
                String sTemp = (new StringBuffer()).append(sXML).append("<PARAMETER_EXISTING_PCO>").toString();
                // Within each row the DN is always written. The description from slot 2 and the
                // version from slot 1 are written only when they are non-null.
                sTemp = (new StringBuffer()).append(sTemp).append("<PARAMETER_PCO_DN><![CDATA[").append(m_saaExistingPCO[i][0]).append("]]>").append("</").append("PARAMETER_PCO_DN").append(">").toString();
                if (null != m_saaExistingPCO[i][2])
                {
                    sTemp = (new StringBuffer()).append(sTemp).append("<PARAMETER_PCO_DESCRIPTION><![CDATA[").append(m_saaExistingPCO[i][2]).append("]]>").append("</").append("PARAMETER_PCO_DESCRIPTION").append(">").toString();
                }
                if (null != m_saaExistingPCO[i][1])
                {
                    sTemp = (new StringBuffer()).append(sTemp).append("<PARAMETER_PCO_VERSION><![CDATA[").append(m_saaExistingPCO[i][1]).append("]]>").append("</").append("PARAMETER_PCO_VERSION").append(">").toString();
                }
                sXML = (new StringBuffer()).append(sTemp).append("</PARAMETER_EXISTING_PCO>").toString();
            }

        } else
        {
            sXML = (new StringBuffer()).append(sXML).append("<PARAMETER_PCO_DN><![CDATA[").append(m_sPCODN).append("]]></").append("PARAMETER_PCO_DN").append(">").toString();
            if (null != m_sPCODescription)
            {
                sXML = (new StringBuffer()).append(sXML).append("<PARAMETER_PCO_DESCRIPTION><![CDATA[").append(m_sPCODescription).append("]]></").append("PARAMETER_PCO_DESCRIPTION").append(">").toString();
            }
            if (m_bExistingPCO)
            {
                sXML = (new StringBuffer()).append(sXML).append("<PARAMETER_CONNECT_PCO>true</PARAMETER_CONNECT_PCO>").toString();
            }
            if (m_sPCOPassword != null)
            {
                sXML = (new StringBuffer()).append(sXML).append("<PARAMETER_PCO_PASSWORD><![CDATA[").append(m_sPCOPassword).append("]]></").append("PARAMETER_PCO_PASSWORD").append(">").toString();
            }
        }
        sXML = (new StringBuffer()).append(sXML).append("</").append(ACTION).append(">").toString();
        return sXML;
    }

    /**
     * For a new PCO the DN is taken from the form and normalized through the LDAP connection, and
     * any old version is cleared so the summary reads as a create. For an existing PCO the DN
     * stays as chosen, and the old version is read from its bhVersion attribute. The password and
     * context path are read in both cases. The description is read only for a new PCO.
     */
    private void getParameters(HttpServletRequest request, Hashtable hashState)
    {
        if (!m_bExistingPCO)
        {
            m_sOldPCOVersion = null;
            m_sPCODN = DirectoryConfigWizard.getParameter(request, "PARAMETER_PCO_DN");
            try
            {
                PortalConnection connLDAP = DirectoryConfigLDAP.getPortalConnection(hashState);
                if (null != connLDAP)
                {
                    m_sPCODN = connLDAP.normalizeObjectDN(m_sPCODN);
                }
            }

            catch (Exception ex)
            {
                Log.log("DirectoryConfigPCO", 1, ex);
            }
        } else
        {
            try
            {
                m_sOldPCOVersion = DirectoryConfigLDAP.getPortalConnection(hashState).readStringAttribute(m_sPCODN, "bhVersion");
            }

            catch (Exception ex)
            {
                Log.log("DirectoryConfigPCO", 1, ex);
            }
        }
        m_sPCOPassword = DirectoryConfigWizard.getParameter(request, "PARAMETER_PCO_PASSWORD");
        m_sWebAppServerContextPath = request.getContextPath();
        if (!m_bExistingPCO)
        {
            m_sPCODescription = DirectoryConfigWizard.getParameter(request, "PARAMETER_PCO_DESCRIPTION");
        }
    }

    /**
     * Hashtable rejects null values, so m_sPCODN and m_sPCOPassword must be non-null before this
     * is called. The other three values are stored only when set. No old version gives the create
     * summary. A negative comparison of the portal version with the old version gives the upgrade
     * summary. Any other result gives the attach summary.
     */
    private void setSettings(Hashtable hashState)
    {
        hashState.put("PARAMETER_PCO_DN", m_sPCODN);
        hashState.put("PARAMETER_PCO_PASSWORD", m_sPCOPassword);
        if (null != m_sOldPCOVersion)
        {
            hashState.put("PARAMETER_OLD_PCO_VERSION", m_sOldPCOVersion);
        }
        if (null != m_sPCODescription)
        {
            hashState.put("PARAMETER_PCO_DESCRIPTION", m_sPCODescription);
        }
        if (null != m_sWebAppServerContextPath)
        {
            hashState.put("PARAMETER_WEB_APP_SERVER_CONTEXT_PATH", m_sWebAppServerContextPath);
        }
        String sSummary;
        if (null == m_sOldPCOVersion)
        {
            sSummary = getResourceString("Summary_PCO_Create");
        } else
        if (0 > NPSVersion.getPortalVersion().compareTo(m_sOldPCOVersion))
        {
            sSummary = getResourceString("Summary_PCO_Upgrade");
        } else
        {
            sSummary = getResourceString("Summary_PCO_Attach");
        }
        DirectoryConfigWizard.addSummaryItem(hashState, "PCO", sSummary, m_sPCODN);
    }

    /**
     * Returns true only when the input can be applied without asking the user. Otherwise it sets
     * m_sError, except when an exception is caught by the outer handler. Then it returns false
     * with m_sError still null.
     */
    private boolean validateParameters(Hashtable hashState)
    {
        boolean valid = false;
        if (null == m_sPCODN || 0 >= m_sPCODN.length())
        {
            m_sError = "ERROR_PCO_DN";
        } else
        if (null == m_sPCOPassword || 0 >= m_sPCOPassword.length())
        {
            m_sError = "ERROR_PCO_PASSWORD";
        } else
        {
            try
            {
                PortalConnection connLDAP = DirectoryConfigLDAP.getPortalConnection(hashState);
                if (null == connLDAP)
                {
                    m_sError = "ERROR_BAD_CONNECTION";
                } else
                {
                    // A DN with no parent, such as a bare cn=x, cannot be placed in a container
                    // and is rejected as badly formatted.
                    String sContext = PortalConnection.getObjectParent(m_sPCODN);
                    if (null == sContext || 0 >= sContext.length())
                    {
                        m_sError = "ERROR_BAD_DN_FORMAT";
                    } else
                    {
                        try
                        {
                            // Throwing here means the container cannot be read, so the user is
                            // asked whether to create it.
                            connLDAP.getObjectType(sContext);
                            try
                            {
                                // If the GUID or password check throws, the PCO is taken not to
                                // exist and the input is accepted, so that processPCO will create
                                // it.
                                String sGUID = connLDAP.getObjectGUID(m_sPCODN);
                                if (connLDAP.verifyPassword(m_sPCODN, m_sPCOPassword, sGUID))
                                {
                                    // Negative, positive and zero comparisons of the portal
                                    // version with the stored bhVersion lead to the upgrade
                                    // prompt, the attach-newer prompt and the attach prompt. When
                                    // the comparison is zero and the object was already marked
                                    // existing, the input is accepted with no prompt.
                                    int compare = NPSVersion.getPortalVersion().compareTo(connLDAP.readStringAttribute(m_sPCODN, "bhVersion"));
                                    if (0 > compare)
                                    {
                                        m_sError = "QUERY_UPGRADE_PCO";
                                    } else
                                    if (0 < compare)
                                    {
                                        m_sError = "QUERY_ATTACH_NEWER_PCO";
                                    } else
                                    if (!m_bExistingPCO)
                                    {
                                        m_sError = "QUERY_ATTACH_PCO";
                                    } else
                                    {
                                        valid = true;
                                    }
                                } else
                                {
                                    m_sError = "ERROR_BAD_PCO_PASSWORD";
                                }
                            }

                            catch (Exception e)
                            {
                                valid = true;
                            }
                        }

                        catch (Exception e)
                        {
                            m_sError = "QUERY_CREATE_CONTEXT";
                            Log.log("DirectoryConfigPCO", 3, "The PCO couldn't be read. Assuming it doesn't exist.");
                        }
                    }
                }
            }

            catch (Exception e)
            {
                Log.log("DirectoryConfigPCO", 1, e);
            }
        }
        return valid;
    }

    /**
     * Decides between attach, upgrade and create by whether the DN's GUID can be read. Each path
     * initializes ConfigManager with the resulting PCO. Exceptions from loading, upgrading,
     * creating or granting access are caught by the outer handler, which returns the error summary
     * followed by the exception message.
     */
    private String processPCO(PortalConnection connLDAP, String sPCODN, String sPCOPassword, String sPCODescription, String sPublicUserDN, String sPublicUserPassword, String sHost, 
            String sWebAppServerContextPath, boolean bProxy, Hashtable hashState)
    {
        String sResult = null;
        try
        {
            try
            {
                // Fails when the PCO doesn't exist yet, in which case it gets created below.
                connLDAP.getObjectGUID(sPCODN);
                loadPCO(hashState);
                // A negative comparison here takes the same branch that validateParameters offered
                // as QUERY_UPGRADE_PCO. After upgradePCO, ConfigManager is initialized before the
                // internal gadgets are deleted and recreated.
                if (0 > NPSVersion.getPortalVersion().compareTo(m_PCO.getVersion()))
                {
                    upgradePCO(connLDAP, m_PCO);
                    try
                    {
                        ConfigManager.init(m_PCO);
                        ConfigManager.installInit(connLDAP, null);
                    }

                    catch (Exception e)
                    {
                        Log.log("DirectoryConfigPCO", 1, e);
                    }
                    for (int i = 0; i < m_saInternalGadgets.length; i++)
                    {
                        updateInternalGadget(connLDAP, m_PCO, m_saInternalGadgets[i]);
                    }

                    sResult = getResourceString("FinalSummary_PCO_Upgrade");
                } else
                {
                    try
                    {
                        ConfigManager.init(m_PCO);
                        ConfigManager.installInit(connLDAP, null);
                    }

                    catch (Exception e)
                    {
                        Log.log("DirectoryConfigPCO", 1, e);
                    }
                    sResult = getResourceString("FinalSummary_PCO_Attach");
                }
                try
                {
                    // The PCO's bhLocation is replaced with this head's address. For a host H and
                    // context path /p, the value is H/p/servlet/portal, which getPassword later
                    // trims back to H/p/servlet. A failure here is ignored, so the summary already
                    // chosen stands.
                    Vector vLocations = new Vector();
                    vLocations.add((new StringBuffer()).append(sHost).append(sWebAppServerContextPath).append("/servlet/portal").toString());
                    connLDAP.writeMultiStringAttribute(sPCODN, "bhLocation", (String[])vLocations.toArray(new String[0]), false);
                }

                catch (Exception ex) { }
            }

            catch (Exception e)
            {
                // Reached when the GUID lookup fails. createPCO returns null on failure, which
                // gives the error summary. On success the new object is put into hashState under
                // PARAMETER_PCO, where getPCO finds it.
                m_PCO = createPCO(connLDAP, sPCODN, sPCOPassword, sPCODescription, sPublicUserDN, sPublicUserPassword, sHost, sWebAppServerContextPath, bProxy);
                if (m_PCO == null)
                {
                    sResult = getResourceString("FinalSummary_PCO_Error");
                } else
                {
                    hashState.put("PARAMETER_PCO", m_PCO);
                    Log.log("DirectoryConfigPCO", 3, (new StringBuffer()).append("successfully created PCO object ").append(sPCODN).toString());
                    try
                    {
                        ConfigManager.init(m_PCO);
                        ConfigManager.installInit(connLDAP, null);
                    }

                    catch (Exception ex)
                    {
                        Log.log("DirectoryConfigPCO", 1, ex);
                    }

                    catch (NoClassDefFoundError ncdfe)
                    {
                        Log.log("DirectoryConfigPCO", 1, ncdfe);

                    }
                    // The connected user is given admin access to the new object before its
                    // internal gadgets are created beneath its container.
                    PCO.addAdminAccess(connLDAP, sPCODN, connLDAP.getUsername());
                    for (int i = 0; i < m_saInternalGadgets.length; i++)
                    {
                        createInternalGadget(connLDAP, m_PCO, m_saInternalGadgets[i]);
                    }

                    sResult = getResourceString("FinalSummary_PCO_Create");
                }
            }
        }

        catch (Exception e)
        {
            sResult = (new StringBuffer()).append(getResourceString("FinalSummary_PCO_Error")).append(" ").append(e.getLocalizedMessage()).toString();
            Log.log("DirectoryConfigPCO", 1, e);
        }
        return sResult;
    }

    /**
     * Creates the parent container, fills a new PCO with the current portal version, this head's
     * location, the public user and the default settings, and then writes it. The returned PCO is
     * read back from the directory with the DN and connection. Null is returned when writing or
     * reading back throws. The ProxyServer setting is added only when bProxy is true.
     */
    private static PCO createPCO(PortalConnection connLDAP, String sPCODN, String sPCOPassword, String sPCODescription, String sPublicUserDN, String sPublicUserPassword, String sHost, 
            String sWebAppServerContextPath, boolean bProxy)
    {
        String sOU = PortalConnection.getObjectParent(sPCODN);
        DirectoryConfigLDAP.createContext(connLDAP, sOU);
        PCO pco = new PCO();
        pco.setVersion(NPSVersion.getPortalVersion().toString());
        Vector vLocations = new Vector();
        vLocations.addElement((new StringBuffer()).append(sHost).append(sWebAppServerContextPath).append("/servlet/portal").toString());
        pco.setLocation(vLocations);
        ConfigSettings settings = new ConfigSettings();
        pco.setPublicUserName(sPublicUserDN);
        settings.setSetting("PublicPassword", sPublicUserPassword);
        if (bProxy)
        {
            settings.setSetting("ProxyServer", sHost);
        }
        settings.setSetting("Available statBeans", m_saBeansStat);
        settings.setSetting("Available loggerBeans", m_saBeansLogger);
        settings.setSetting("Available snmpBeans", m_saBeansSNMP);
        settings.setSetting("System.GadgetGetDataAsynchThreshold", "500");
        settings.setSetting("PortalDescription", sPCODescription);
        settings.setSetting("Security.Warn.nonSecure", "true");
        // Each device name has a matching DetectionStrings setting made from its name. The
        // browser, pocket and default entries below must stay in step with this list.
        settings.setSetting("Devices", new String[] {"browser", "pocket", "default"});
        settings.setSetting("browserDetectionStrings", new String[] 
                {
                    "Microsoft Internet Explorer", "Mozilla/4.0 (compatible; MSIE 5", "Mozilla/4.0 (compatible; MSIE 6", "Mozilla/4.0 (compatible; MSIE 7"
                });
        settings.setSetting("pocketDetectionStrings", new String[] 
                {
                    "Windows CE"
                });
        settings.setSetting("defaultDetectionStrings", new String[] 
                {
                    "Opera"
                });
        // Gadget categories with their names translated into each supported language
        Setting settingCategories = new Setting();
        settingCategories.setName("GadgetCategories");
        settingCategories.setTranslatableValues(true);
        // Each category value maps language codes to names read from the DirectoryConfig bundle
        // for that language. A language whose lookup throws is logged and left out of that
        // category's map.
        Vector vLanguages = new Vector();
        vLanguages.add("en");
        vLanguages.add("de");
        vLanguages.add("es");
        vLanguages.add("fr");
        vLanguages.add("it");
        vLanguages.add("ja");
        vLanguages.add("pl");
        vLanguages.add("pt");
        vLanguages.add("ru");
        vLanguages.add("cs");
        vLanguages.add("hu");
        vLanguages.add("sk");
        vLanguages.add("zh_CN");
        vLanguages.add("zh_TW");
        Vector vCategories = new Vector();
        HashMap mapAdministration = new HashMap();
        getLangSetting("Gadget_Category_Administration", vLanguages, mapAdministration);
        vCategories.add(new SettingValue("Administration", mapAdministration));
        HashMap mapApplication = new HashMap();
        getLangSetting("Gadget_Category_Application", vLanguages, mapApplication);
        vCategories.add(new SettingValue("Application", mapApplication));
        HashMap mapCollaboration = new HashMap();
        getLangSetting("Gadget_Category_Collaboration", vLanguages, mapCollaboration);
        vCategories.add(new SettingValue("Collaboration", mapCollaboration));
        HashMap mapCommunity = new HashMap();
        getLangSetting("Gadget_Category_Community", vLanguages, mapCommunity);
        vCategories.add(new SettingValue("Community", mapCommunity));
        HashMap mapIntegration = new HashMap();
        getLangSetting("Gadget_Category_Integration", vLanguages, mapIntegration);
        vCategories.add(new SettingValue("Integration", mapIntegration));
        HashMap mapPreferences = new HashMap();
        getLangSetting("Gadget_Category_Preferences", vLanguages, mapPreferences);
        vCategories.add(new SettingValue("Preferences", mapPreferences));
        HashMap mapSystem = new HashMap();
        getLangSetting("Gadget_Category_System", vLanguages, mapSystem);
        vCategories.add(new SettingValue("System", mapSystem));
        settingCategories.setValues(vCategories);
        settings.setSingleSettingObject(settingCategories);
        pco.setConfigSettings(settings);
        try
        {
            // The object is read back after createObject so that the PCO handed to ConfigManager
            // and stored in hashState reflects what the directory holds.
            pco.createObject(connLDAP, sPCODN, sPCOPassword);
            return new PCO(connLDAP, sPCODN);
        } 
        catch (Exception e)
        {
            Log.log("DirectoryConfigPCO", 1, (new StringBuffer()).append("failed to create pco object: ").append(sPCODN).toString());
            Log.log("DirectoryConfigPCO", 1, e);
        }
        return null;
    }

    /**
     * Puts one translation per language into mapTranslations, keyed by the code as given, such as
     * zh_CN. ResourceBundle falls back to the default locale's bundle and then the base bundle, so
     * a language without its own bundle can still receive the fallback text. Only a key missing
     * from every candidate bundle is skipped.
     */
    private static void getLangSetting(String sKey, Vector vLanguages, HashMap mapTranslations)
    {
        for (int i = 0; i < vLanguages.size(); i++)
        {
            String sLanguage = (String)vLanguages.elementAt(i);
            try
            {
                String sTranslation = ResourceBundle.getBundle("com.novell.vo.configManager.directoryConfig.DirectoryConfig", new Locale(sLanguage, "")).getString(sKey);
                if (sTranslation != null)
                {
                    mapTranslations.put(sLanguage, sTranslation);
                }
            }

            catch (MissingResourceException e)
            {
                Log.log("DirectoryConfigPCO", 1, e);
            }
        }
    }

    /**
     * Runs the migration steps that the stored version calls for. The custom-session-data rewrite
     * runs when that version compares greater than zero against the CSD threshold, and the
     * gadget-rights grant runs when it compares greater than zero against the GGR threshold. Each
     * step's failure is only logged. The version and parameters are then written in a separate
     * try, whatever the earlier steps did.
     */
    private static void upgradePCO(PortalConnection connLDAP, PCO pco)
    {
        NPSVersion npsPCO = new NPSVersion(pco.getVersion());
        if (0 < npsPCO.compareTo(VERSION_UPGRADE_CSD))
        {
            try
            {
                ConfigSettings settings = pco.getConfigSettings();
                String sCSDs[] = settings.getSetting("Custom Session Data");
                // Only a non-empty Custom Session Data setting is rewritten and written back to
                // the directory.
                if (null != sCSDs && 0 < sCSDs.length)
                {
                    String sMigratedCSDs[] = MigrateCustomSessionDataSettings(sCSDs);
                    settings.setSetting("Custom Session Data", sMigratedCSDs);
                    pco.setConfigSettings(settings);
                    pco.writeConfigSettings(connLDAP);
                }
            }

            catch (Exception e)
            {
                Log.log("DirectoryConfigPCO", 1, e);
            }
        }
        if (0 < npsPCO.compareTo(VERSION_UPGRADE_GGR))
        {
            try
            {
                pco.grantGadgetRights(connLDAP);
            }

            catch (Exception e)
            {
                Log.log("DirectoryConfigPCO", 1, e);
            }
        }
        try
        {
            pco.setVersion(NPSVersion.getPortalVersion().toString());
            pco.writeParameters(connLDAP);
        }

        catch (Exception e)
        {
            Log.log("DirectoryConfigPCO", 1, e);
        }
    }

    /**
     * Keeps an entry only when the MIN constant compares zero or greater against its version, and
     * the MAX constant compares zero or less against it.
     */
    private static boolean acceptablePCO(String[] sPCO)
    {
        boolean acceptable = true;
        if (0 > (new NPSVersion(VERSION_UPGRADE_MIN)).compareTo(sPCO[ARRAY_INDEX_VERSION]))
        {
            acceptable = false;
        }
        if (0 < (new NPSVersion(VERSION_UPGRADE_MAX)).compareTo(sPCO[ARRAY_INDEX_VERSION]))
        {
            acceptable = false;
        }
        return acceptable;
    }

    /**
     * Returns a String[3] row whose DN slot is always set. The version and description slots hold
     * null when their reads throw. An exception outside those inner reads is logged, and the row
     * is returned with its remaining slots still null.
     */
    private String[] getPCOEntry(String sPCO, Hashtable hashState)
    {
        String[] sPCOEntry = new String[3];
        sPCOEntry[ARRAY_INDEX_DN] = sPCO;
        try
        {
            PortalConnection connPCO = DirectoryConfigLDAP.getPortalConnection(hashState);
            try
            {
                sPCOEntry[ARRAY_INDEX_VERSION] = connPCO.readStringAttribute(sPCO, "bhVersion");
            }

            catch (Exception e)
            {
                sPCOEntry[ARRAY_INDEX_VERSION] = null;
            }
            try
            {
                sPCOEntry[ARRAY_INDEX_DESCRIPTION] = m_PCO.getConfigSettings().getSingleSetting("PortalDescription");
            }

            catch (Exception e)
            {
                sPCOEntry[ARRAY_INDEX_DESCRIPTION] = null;
            }
        }

        catch (Exception e)
        {
            Log.log("DirectoryConfigPCO", 2, e);
        }
        return sPCOEntry;
    }

    /**
     * Only the TYPE_TYPICAL configuration type returns true. In that case it also creates the
     * parent container of the current DN, generates a new random password and records the context
     * path. For other types nothing is changed.
     */
    private boolean typicalPCO(HttpServletRequest request, Hashtable hashState)
    {
        boolean bIsTypical = false;
        String sType = DirectoryConfigType.getConfigType(hashState);
        if ("TYPE_TYPICAL".equals(sType))
        {
            bIsTypical = true;
            DirectoryConfigLDAP.createContext(DirectoryConfigLDAP.getPortalConnection(hashState), PortalConnection.getObjectParent(m_sPCODN));
            m_sPCOPassword = DirectoryConfigLDAP.generateRandomPassword();
            m_sWebAppServerContextPath = request.getContextPath();
        }
        return bIsTypical;
    }

    /**
     * Attempts to fetch an existing PCO's password only when hashState's PARAMETER_PCO_DN, not the
     * sPCODN argument, names a bhPortal object. Otherwise it returns null. It tries each address
     * in the PCO's bhLocation in turn and stops at the first password found.
     */
    private String getPassword(String sPCODN, Hashtable hashState)
    {
        String sPassword = null;
        PortalConnection connLDAP = DirectoryConfigLDAP.getPortalConnection(hashState);
        if (upgradingPCO(connLDAP, hashState))
        {
            try
            {
                // The admin name and password are URL-encoded once and then placed into two form
                // bodies. The first is for the admin gadget behind the data service. The second is
                // for the configure servlet, asking for the System.Password key.
                String sAdminDN = URLEncoder.encode(DirectoryConfigLDAP.getPortalConnection(hashState).getUsername(), "UTF-8");
                String sAdminPassword = URLEncoder.encode(DirectoryConfigLDAP.getPortalConnection(hashState).getProperties().getProperty("Password"), "UTF-8");
                String sQueryAdminService = (new StringBuffer()).append("NPService").append("=").append("PortalAdminService").append("&").append("GetPortalPassword").append("=").append(true).append("&").append("NPUser").append("=").append(sAdminDN).append("&").append("NPPassword").append("=").append(sAdminPassword).toString();
                String sQueryPSP = (new StringBuffer()).append(DirectoryConfigWizard.PARAMETER_ACTION).append("=").append("PSP").append("&").append("PARAMETER_ADMIN_DN").append("=").append(sAdminDN).append("&")
                        .append("PARAMETER_ADMIN_PASSWORD").append("=").append(sAdminPassword).append("&").append("PARAMETER_KEY").append("=").append("System.Password").toString();
                Log.log("DirectoryConfigPCO", 3, (new StringBuffer()).append("Reading: ").append(sPCODN).append(" attribute: ").append("bhLocation").toString());
                Vector vLocation = connLDAP.readMultiStringAttribute(sPCODN, "bhLocation");
                Enumeration eumLocation = vLocation.elements();
                while (eumLocation.hasMoreElements()) 
                {
                    try
                    {
                        String sAddress = (String)eumLocation.nextElement();
                        Log.log("DirectoryConfigPCO", 3, (new StringBuffer()).append("Contacting portal head: ").append(sAddress).toString());
                        // For HTTPS addresses the head's certificate is imported before
                        // connecting, so that the TLS handshake can succeed.
                        if (sAddress.startsWith("https://"))
                        {
                            Log.log("DirectoryConfigPCO", 3, (new StringBuffer()).append("importing certificate from portal head: ").append(sAddress).toString());
                            DirectoryConfigAuthenticate.importCertificate(sAddress);
                        }
                        try
                        {
                            // The last path segment of the address is replaced. For example,
                            // H/p/servlet/portal becomes H/p/servlet/xmldataservice. The password
                            // is then read from the AdminGadget PortalPassword node of the XML
                            // reply.
                            URL urlDataServlet = new URL((new StringBuffer()).append(sAddress.substring(0, sAddress.lastIndexOf('/'))).append(XML_DATA_SERVICE_SERVLET).toString());
                            URLConnection connURL = urlDataServlet.openConnection();
                            if (connURL instanceof HttpsURLConnection)
                            {
                                HttpsURLConnection httpsURLConnection = (HttpsURLConnection)connURL;
                                httpsURLConnection.setHostnameVerifier(new InternalHostnameVerifier());
                            }
                            // The credentials go in the body of a POST, not in the URL.
                            connURL.setDoOutput(true);
                            OutputStream osQuery = connURL.getOutputStream();
                            osQuery.write(sQueryAdminService.getBytes("UTF-8"));
                            osQuery.close();
                            InputStream isStream = connURL.getInputStream();
                            sPassword = DOMUtil.getDescendantNodeValue(DOMUtil.XMLToDOM(isStream, "UTF-8"), NODE_PATH_PASSWORD);
                            isStream.close();
                        }

                        catch (Throwable t)
                        {
                            Log.log("DirectoryConfigPCO", 3, (new StringBuffer()).append("Failed to talk to admin gadget ").append(t.getMessage()).toString());
                        }
                        // A password from the admin gadget ends the search. Otherwise the same
                        // head's configure servlet is tried before the loop moves on to the next
                        // address.
                        if (null != sPassword)
                        {
                            Log.log("DirectoryConfigPCO", 3, (new StringBuffer()).append("found system password from ").append(sAddress).toString());
                            break;
                        }
                        try
                        {
                            // Same trimming as above, but ending in /configure. The answer is read
                            // from the wizard's Value node.
                            URL urlPSP = new URL((new StringBuffer()).append(sAddress.substring(0, sAddress.lastIndexOf('/'))).append(CONFIGURE_SERVLET).toString());
                            URLConnection connURL = urlPSP.openConnection();
                            if (connURL instanceof HttpsURLConnection)
                            {
                                HttpsURLConnection httpsURLConnection = (HttpsURLConnection)connURL;
                                httpsURLConnection.setHostnameVerifier(new InternalHostnameVerifier());
                            }
                            // The credentials go in the body of a POST, not in the URL.
                            connURL.setDoOutput(true);
                            OutputStream osQuery = connURL.getOutputStream();
                            osQuery.write(sQueryPSP.getBytes("UTF-8"));
                            osQuery.close();
                            InputStream isStream = connURL.getInputStream();
                            sPassword = DOMUtil.getDescendantNodeValue(DOMUtil.XMLToDOM(isStream, "UTF-8"), NODE_PATH_VALUE);
                            isStream.close();
                        }

                        catch (Throwable t)
                        {
                            Log.log("DirectoryConfigPCO", 3, (new StringBuffer()).append("Failed to talk to configure servlet ").append(t.getMessage()).toString());
                        }
                        if (null != sPassword)
                        {
                            Log.log("DirectoryConfigPCO", 3, (new StringBuffer()).append("found configure servlet system password from ").append(sAddress).toString());
                            break;
                        }
                    }

                    catch (Exception e)
                    {
                        Log.log("DirectoryConfigPCO", 3, e);
                    }
                }
            }

            catch (Exception e)
            {
                Log.log("DirectoryConfigPCO", 3, "Fatal: Couldn't contact other portal heads to get password. System.password in PortalServlet.properties will not be correct.", e);
            }
            try
            {
                if (null == sPassword)
                {
                    String sGUID = connLDAP.getObjectGUID(sPCODN);
                    if (connLDAP.verifyPassword(sPCODN, "novell", sGUID))
                    {
                        sPassword = "novell";
                    }
                }
            }

            catch (Throwable t)
            {
                Log.log("DirectoryConfigPCO", 3, t);
            }
        }
        return sPassword;
    }

    /**
     * Pairs a tag name with its value. For example, {a, 1, b, 2} becomes {<a>1</a>, <b>2</b>}. The
     * result length is half the input length, rounded down, so with five entries the unpaired last
     * name is dropped.
     */
    private static String[] MigrateCustomSessionDataSettings(String sTagged[])
    {
        String sCSDs[] = new String[sTagged.length / 2];
        for (int i = 0; i < sTagged.length - 1; i += 2)
        {
            sCSDs[i / 2] = (new StringBuffer()).append("<").append(sTagged[i]).append(">").append(sTagged[i + 1]).append("</").append(sTagged[i]).append(">").toString();
        }

        return sCSDs;
    }

    /**
     * Derives the gadget DN from the simple class name and the PCO's container. For
     * ...authentication.Authenticator and the FDN cn=pco,ou=X,o=Y, the DN is
     * cn=Authenticator,ou=X,o=Y. The FDN must contain a comma, or substring throws.
     */
    private static void createInternalGadget(PortalConnection connLDAP, PCO pco, String sInternalGadgetFQCIN)
        throws PortalDirectoryException
    {
        String sDN = (new StringBuffer()).append("cn=").append(sInternalGadgetFQCIN.substring(sInternalGadgetFQCIN.lastIndexOf('.') + 1)).append(pco.getFDN().substring(pco.getFDN().indexOf(','))).toString();
        createInternalGadget(connLDAP, pco, sDN, sInternalGadgetFQCIN);
    }

    /**
     * Writes a gadget configuration for the class, filed under the System category. The gadget is
     * created under the PCO's FDN and its DN is added to the PCO's gadget list.
     */
    private static void createInternalGadget(PortalConnection connLDAP, PCO pco, String sDN, String sInternalGadgetFQCIN)
        throws PortalDirectoryException
    {
        GadgetConfig authcfg = new GadgetConfig();
        authcfg.setGadgetInstanceClass(sInternalGadgetFQCIN);
        ConfigSettings settings = new ConfigSettings();
        settings.setSetting("Categories", new String[]
            {
                "System"
            });
        authcfg.setGadgetObjectSettings(settings);
        authcfg.createObject(connLDAP, sDN, pco.getFDN());
        pco.getGadgetDNList(connLDAP).add(sDN);
        pco.getGadgetConfig(connLDAP, sDN);
    }

    private static void updateInternalGadget(PortalConnection connLDAP, PCO pco, String sInternalGadgetFQCIN)
        throws PortalDirectoryException
    {
        String sDN = (new StringBuffer()).append("cn=").append(sInternalGadgetFQCIN.substring(sInternalGadgetFQCIN.lastIndexOf('.') + 1)).append(pco.getFDN().substring(pco.getFDN().indexOf(','))).toString();
        updateInternalGadget(connLDAP, pco, sDN, sInternalGadgetFQCIN);
    }

    /**
     * Removes the bhVersion attribute from the existing gadget entry, then runs the same creation
     * path as for a new PCO. A failed removal is logged, and creation is still attempted.
     */
    private static void updateInternalGadget(PortalConnection connLDAP, PCO pco, String sDN, String sInternalGadgetFQCIN)
        throws PortalDirectoryException
    {
        try
        {
            connLDAP.removeStringAttribute(sDN, "bhVersion", null);
        }

        catch (Exception e)
        {
            Log.log("DirectoryConfigPCO", 1, e);
        }
        createInternalGadget(connLDAP, pco, sDN, sInternalGadgetFQCIN);
    }

    /**
     * Caches the PCO read for m_sPCODN. Later DN changes do not reload it until m_PCO is cleared,
     * as reset does. A failed read is logged and leaves null, so callers must expect null or catch
     * the resulting NPE, as getData does.
     */
    public PCO loadPCO(Hashtable hashState)
    {
        if (null == m_PCO)
        {
            try
            {
                m_PCO = new PCO(DirectoryConfigLDAP.getPortalConnection(hashState), m_sPCODN);
                hashState.put("PARAMETER_PCO", m_PCO);
            }

            catch (Exception e)
            {
                Log.log("DirectoryConfigPCO", 1, (new StringBuffer()).append("Couldn't load PCO from ").append(m_sPCODN).append(" Not an upgrade?").toString());
            }
        }
        return m_PCO;
    }

    /**
     * Returns whatever loadPCO or processPCO last stored, or null before either has stored a PCO.
     */
    public static PCO getPCO(Hashtable hashState)
    {
        return (PCO)hashState.get("PARAMETER_PCO");
    }

    /**
     * Checks the DN stored by setSettings. Exceptions, including a missing connection, are logged
     * and give false.
     */
    public static boolean isPCO(Hashtable hashState)
    {
        boolean bIsPCO = false;
        try
        {
            bIsPCO = isPCO(DirectoryConfigLDAP.getPortalConnection(hashState), (String)hashState.get("PARAMETER_PCO_DN"));
        }

        catch (Exception e)
        {
            Log.log("DirectoryConfigPCO", 1, e);
        }
        return bIsPCO;
    }

    /**
     * True only when the directory reports bhPortal as the object type. A lookup that throws, for
     * example for a DN that does not exist, gives false.
     */
    public static boolean isPCO(PortalConnection connection, String dn)
    {
        boolean bIsPCO = false;
        try
        {
            if ("bhPortal".equals(connection.getObjectType(dn)))
            {
                bIsPCO = true;
            }
        }

        catch (Exception e)
        {
            Log.log("DirectoryConfigPCO", 3, (new StringBuffer()).append("isPCO(): Could not find the object in the directory, therefore the DN is not a PCO. ").append(dn).toString());
            Log.log("DirectoryConfigPCO", 3, e.getLocalizedMessage());
        }
        return bIsPCO;
    }

    /**
     * Uses the DN stored in hashState, not the instance fields. It falls back to the state's
     * connection when none is passed in. Only PortalDirectoryException is caught and treated as
     * "not upgrading". Other exceptions propagate to the caller.
     */
    public static boolean upgradingPCO(PortalConnection connection, Hashtable hashState)
    {
        boolean bUpgrading = false;
        if (connection == null)
        {
            connection = DirectoryConfigLDAP.getPortalConnection(hashState);
        }
        String sDN = (String)hashState.get("PARAMETER_PCO_DN");
        try
        {
            Log.log("DirectoryConfigPCO", 3, (new StringBuffer()).append("Checking to see if PCO already exists (upgrade): ").append(sDN).toString());
            if ("bhPortal".equals(connection.getObjectType(sDN)))
            {
                bUpgrading = true;
            }
        }

        catch (PortalDirectoryException ex) { }
        if (bUpgrading)
        {
            Log.log("DirectoryConfigPCO", 3, (new StringBuffer()).append("Upgrading PCO: ").append(sDN).toString());
        }
        return bUpgrading;
    }

    public static String getPCOGUID(Hashtable hashState)
    {
        String sGUID = null;
        try
        {
            sGUID = getPCOGUID(DirectoryConfigLDAP.getPortalConnection(hashState), (String)hashState.get("PARAMETER_PCO_DN"));
        }

        catch (Exception e)
        {
            Log.log("DirectoryConfigPCO", 1, e);
        }
        return sGUID;
    }

    /**
     * With a null connection, this logs and returns null instead of throwing. Directory errors
     * propagate to the caller.
     */
    public static String getPCOGUID(PortalConnection connection, String sDN)
        throws PortalDirectoryException
    {
        String sGUID = null;
        if (connection != null)
        {
            sGUID = connection.getObjectGUID(sDN);
        } else
        {
            Log.log("DirectoryConfigPCO", 3, "getPCOGUID() : portal connection was null");
        }
        return sGUID;
    }

    /**
     * These accessors read the hashState keys written by setSettings and return null for any key
     * not yet stored.
     */
    public static String getPCODN(Hashtable hashState)
    {
        return (String)hashState.get("PARAMETER_PCO_DN");
    }

    public static String getPCOPassword(Hashtable hashState)
    {
        return (String)hashState.get("PARAMETER_PCO_PASSWORD");
    }

    public static String getPCODescription(Hashtable hashState)
    {
        return (String)hashState.get("PARAMETER_PCO_DESCRIPTION");
    }

    public static String getOldPCOVersion(Hashtable hashState)
    {
        return (String)hashState.get("PARAMETER_OLD_PCO_VERSION");
    }

    public static String getWebAppServerContextPath(Hashtable hashState)
    {
        return (String)hashState.get("PARAMETER_WEB_APP_SERVER_CONTEXT_PATH");
    }

    /**
     * Uses the locale of the last request, or the JVM default locale when no request has set one.
     * A missing key throws MissingResourceException to the caller.
     */
    private static String getResourceString(String sKey)
    {
        if (null == m_locale)
        {
            m_locale = Locale.getDefault();
        }
        return ResourceBundle.getBundle("com.novell.vo.configManager.directoryConfig.DirectoryConfig", m_locale).getString(sKey);
    }

    /*
     * Accepts any host name when contacting other portal heads over HTTPS.
     */
    private static class InternalHostnameVerifier 
        implements HostnameVerifier
    {

        public boolean verify(String sHostname, SSLSession session)
        {
            return true;
        }
    }
}
