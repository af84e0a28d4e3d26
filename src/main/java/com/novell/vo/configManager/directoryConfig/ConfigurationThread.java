/*
 * Runs the directory configuration as a background thread and can also undo it. configure walks
 * the wizard's chain of DirectoryConfigInterface actions and collects their summaries. It then
 * rewrites PortalServlet.properties under the install path's WEB-INF directory and refreshes
 * portal settings if the servlet is running. While that runs, getData reports the current action's
 * progress as XML, read from the same m_configAction field the worker updates. unconfigure logs
 * into the directory with admin credentials, deletes the properties file, and clears portal
 * objects from the directory when no bhLocation values remain on the portal configuration object.
 */
package com.novell.vo.configManager.directoryConfig;

import com.novell.vo.PortalException;
import com.novell.vo.PortalServlet;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.configManager.NPSVersion;
import com.novell.vo.resourceSet.ResourceSetClassLoader;
import com.novell.vo.utils.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * BaseConfigurationThread.createConfigurationThread loads this class by name and calls its
 * Hashtable constructor by reflection, so that constructor signature must stay public and
 * unchanged.
 */
public class ConfigurationThread extends BaseConfigurationThread {

  /**
   * These two names serve as XML element names in getData; the admin DN and password names below
   * are Hashtable keys read by unconfigure.
   */
  private static final String PARAMETER_WEB_APP_SERVER_CONTEXT_PATH =
    "PARAMETER_WEB_APP_SERVER_CONTEXT_PATH";
  private static final String PARAMETER_MESSAGE = "PARAMETER_MESSAGE";
  private static final String PARAMETER_ADMIN_DN = "PARAMETER_ADMIN_DN";
  private static final String PARAMETER_ADMIN_PASSWORD = "PARAMETER_ADMIN_PASSWORD";

  /**
   * Referenced by the xml-stylesheet processing instruction in getData, so the progress document
   * renders through this XSL.
   */
  private static final String XSL_FILE =
    "/portal/services/com.novell.vo.configManager.directoryConfig.DirectoryConfigWizard/skins/default/devices/default/ConfigurationThread.xsl";
  /**
   * Relative path joined to the install path, so install path "/opt/portal" gives
   * "/opt/portal/WEB-INF/PortalServlet.properties" on Unix.
   */
  private static final String PSP_DIRECTORY =
    File.separator + "WEB-INF";
  private static final String SERVLET_PROPERTIES_FILE_NAME = "PortalServlet.properties";

  /**
   * Threshold passed to NPSVersion.compareTo; custom session data is migrated only when the old
   * PCO version compares above it.
   */
  private static final String CSD_UPGRADE_VERSION = "1.50.0000";
  /**
   * Bit mask for the effective-rights check: both bits of 6 must be set, so rights 7 gives 7 & 6 =
   * 6 and passes, while rights 4 gives 4 and fails.
   */
  private static final int RIGHTS_REQUIRED = 6;

  /**
   * Root element name of the progress XML that getData returns.
   */
  static final String ACTION = "Progress";
  public static final String DT = "ConfigurationThread";

  /**
   * Current action of the configure loop; null before the loop starts and after it ends, which
   * makes getData report an empty message.
   */
  private DirectoryConfigInterface m_configAction;
  /**
   * Vector is synchronized per call, so the worker thread can add items while getSummary copies
   * them from another thread.
   */
  private Vector m_vSummary = new Vector();

  /** Constructors/Setup Methods **/

  public ConfigurationThread (Hashtable htParameters) {
    super(htParameters);
  }//ConfigurationThread()

  /** END: Constructors/Setup Methods **/

  /** Methods **/

  public void run () {
    // The entire configuration runs on this thread once it is started; nothing here restarts it.
    configure(getParameters());
  }//run()

  public String getData (HttpServletRequest req, Hashtable params) {
    // No running action, or an action with null progress, yields an empty PARAMETER_MESSAGE
    // element.
    String strProgress = (null == m_configAction) ? "" : m_configAction.getProgress();
    // For context path "/nps" and progress "Working", the body is
    // <Progress><PARAMETER_WEB_APP_SERVER_CONTEXT_PATH>/nps</PARAMETER_WEB_APP_SERVER_CONTEXT_PATH><PARAMETER_MESSAGE>Working</PARAMETER_MESSAGE></Progress>,
    // after the XML declaration and stylesheet instruction.
    return(
      "<?xml version=\"1.0\"?>" +
        "<?xml-stylesheet type=\"text/xsl\" href=\"" +
        XSL_FILE +
        "\"?>" +
        "<" + ACTION + ">" +
        "<" + PARAMETER_WEB_APP_SERVER_CONTEXT_PATH + ">" +
        DirectoryConfigPCO.getWebAppServerContextPath(params) +
        "</" + PARAMETER_WEB_APP_SERVER_CONTEXT_PATH + ">" +
        "<" + PARAMETER_MESSAGE + ">" +
        ((null == strProgress) ? "" : strProgress) +
        "</" + PARAMETER_MESSAGE + ">" +
      "</" + ACTION + ">"
    );
  }//getData(HttpServletRequest, Hashtable)

  /**
   * Same work as run, but performed synchronously on the caller's thread.
   */
  public void configure() {
    configure(getParameters());
  }

  public SummaryItem[] getSummary () {
    // Passing a zero-length array makes toArray allocate a SummaryItem[] of the current size; with
    // no summaries the result is an empty array.
    return (SummaryItem[])m_vSummary.toArray(new SummaryItem[0]);
  }//getSummary()

  private void configure (Hashtable htParameters) {
    // getAction(null) yields the first action, and the loop ends when getNextAction returns null.
    m_configAction = DirectoryConfigWizard.getAction((String)null);
    while (null != m_configAction) {
      // Each action has its own try, so an action that throws is logged and the following actions
      // still run.
      try {
        Log.log(DT, 3, "Configuring action: " + m_configAction);
        SummaryItem summary = m_configAction.doConfig(htParameters);
        // Actions that return null add nothing, so getSummary holds only real items.
        if (null != summary) {
          m_vSummary.add(summary);
        }
      } catch (Exception err) {
        Log.log(DT, 1, err);
      }
      // Advancing sits outside the try, so the chain moves on even after a failure.
      m_configAction = DirectoryConfigWizard.getNextAction(m_configAction);
    }

    //portal guid needed later
    String strPCOGUID = null;
    // On failure strPCOGUID stays null, which leaves any existing System.GUID in the properties
    // file unchanged.
    try {
      strPCOGUID = DirectoryConfigPCO.getPCOGUID(htParameters);
    } catch (Exception err) {
      Log.log(DT, 1, "Could not get the PCO's GUID!!!", err);
    }

    // Runs after every action has had its doConfig call, reading its values from the same
    // htParameters those actions received.
    writePortalServletsPropeties(
      DirectoryConfigAuthenticate.getLDAPServer(htParameters),
      DirectoryConfigAuthenticate.getLDAPServerPort(htParameters),
      DirectoryConfigAuthenticate.getLDAPServerSSL(htParameters),
      DirectoryConfigPCO.getPCODN(htParameters),
      DirectoryConfigPCO.getPCOPassword(htParameters),
      strPCOGUID,
      DirectoryConfigWizard.getInstallPath(htParameters),
      DirectoryConfigPCO.getOldPCOVersion(htParameters),
      BaseConfigurationThread.getPSP(htParameters)
    );

    try {
      // Skipped when the servlet is not initialized; a refresh failure is only logged, so
      // configure never throws from here.
      if (PortalServlet.isInitialized()) {
        ConfigManager.refreshPortalSettings();
      }
    } catch (Exception e) {
      Log.log(DT, 1, e);
    }

  }//configure(Hashtable)

  /**
   * Order matters: migrate the existing file, load it, overwrite with the given directory values,
   * add defaults only for missing keys, force the two SessionManager entries, and apply
   * substitutions last so they win over everything. For example, an existing System.Logging=true
   * survives the defaults, but a substitution System.Logging=false replaces it.
   */
  static void writePortalServletsPropeties (
    String strDirectoryAddress, String strDirectoryPort, boolean fDirectorySSL,
    String strPCODN, String strPCOPassword, String strPCOGUID, String strInstallPath,
    String strOldPCOVersion, Properties substitutions
  ) {
    Log.log(DT, 3, "writing PortalServlet.properties file");
    Properties properties = new Properties();

    //get current values
    File psf = new File(strInstallPath + PSP_DIRECTORY, SERVLET_PROPERTIES_FILE_NAME);
    // When the file does not exist, properties start empty, every default below applies, and store
    // creates the file.
    if (psf.exists()) {
      // Migration rewrites the file on disk before it is loaded, so the loaded values are already
      // in the migrated form.
      MigrateCustomSessionData(psf, strOldPCOVersion);
      try {
        FileInputStream fis = new FileInputStream(psf);
        properties.load(fis);
        // A load failure is logged and writing continues with whatever properties currently holds.
        fis.close();
      } catch (Exception err) {
        Log.log(DT, 1, err);
      }
    }

    //set my values
    if (null != strDirectoryAddress && null != strDirectoryPort) {
      // Stored as host:port, so server "dirhost" with port "389" gives "dirhost:389"; if either is
      // null the previous value is kept.
      properties.setProperty(
        "System.DirectoryAddress",
        strDirectoryAddress + ":" + strDirectoryPort
      );
    }
    // Always written, since a boolean has no null case, so an existing DirectorySSL value is
    // always replaced.
    properties.setProperty(
      "System.DirectorySSL", Boolean.toString(fDirectorySSL)
    );
    // Null DN, GUID or password values leave the file's previous entries in place.
    if (null != strPCODN) {
      properties.setProperty(
        "System.PortalConfigurationObjectDN", strPCODN
      );
    }
    if (null != strPCOGUID) {
      properties.setProperty("System.GUID", strPCOGUID);
    }
    if (null != strPCOPassword) {
      properties.setProperty("System.Password", strPCOPassword);
    }

    //set defaults
    if (null == properties.getProperty("System.Logging")) {
      // Defaults fill only missing keys, so values an administrator already set survive
      // reconfiguration.
      properties.setProperty("System.Logging", "false");
    }
    if (null == properties.getProperty("System.Logging.Priority")) {
      properties.setProperty("System.Logging.Priority", "high");
    }
    if (null == properties.getProperty("System.Logging.Output")) {
      properties.setProperty("System.Logging.Output", "err");
    }
    if (null == properties.getProperty("Devices")) {
      properties.setProperty("Devices", "default,browser,pocket");
    }
    if (null == properties.getProperty("defaultDetectionStrings")) {
      properties.setProperty("defaultDetectionStrings", "Opera");
    }
    if (null == properties.getProperty("browserDetectionStrings")) {
      properties.setProperty("browserDetectionStrings", "Microsoft Internet Explorer,Mozilla/4.0 (compatible; MSIE 5,Mozilla/4.0 (compatible; MSIE 6,Mozilla/4.0 (compatible; MSIE 7");
    }
    if (null == properties.getProperty("pocketDetectionStrings")) {
      properties.setProperty("pocketDetectionStrings", "Windows CE");
    }

    // Unlike the defaults, these two entries are set to true on every run regardless of prior
    // values.
    properties.setProperty("!System.SessionManager.Render", "true");
    properties.setProperty("!System.SessionManager.RenderOverride", "true");

    //set any command line/psp entries
    if (null != substitutions) {
      // Keys come from toString, and each replaces any value set above.
      Enumeration psps = substitutions.keys();
      while (psps.hasMoreElements()) {
        String key = psps.nextElement().toString();
        properties.setProperty(key, substitutions.getProperty(key));
      }
    }

    //store
    try {
      OutputStream os = new FileOutputStream(psf);
      // Properties.store writes the "VirtualOffice" header and a timestamp comment, and it does
      // not keep the file's earlier comments or key order.
      properties.store(os, "VirtualOffice");
      os.flush();
      os.close();
      //let the resource set classloader pick up the rewritten file
      ResourceSetClassLoader classLoader = ResourceSetClassLoader.getClassLoader();
      if (null != classLoader) {
        // Refresh runs only when a resource set class loader exists, so the rewritten file is
        // picked up without a restart.
        classLoader.refresh(psf);
      }
    } catch (Exception err) {
      Log.log(DT, 1, err);
    }
  }//writePortalServletsPropeties()

  /**
   * The whole file is read into memory first because opening the FileWriter on the same file
   * truncates it; every failure is logged and not rethrown.
   */
  private static void MigrateCustomSessionData (File psf, String strOldPCOVersion) {
    try {
      NPSVersion oldVersion = new NPSVersion(strOldPCOVersion);
      // Only a positive comparison triggers the rewrite; otherwise the file is left untouched.
      if (0 < oldVersion.compareTo(CSD_UPGRADE_VERSION)) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream is = new FileInputStream(psf);
        byte [] buf = new byte[4096];
        int iReadBytes = is.read(buf);
        while (-1 != iReadBytes) {
          baos.write(buf, 0, iReadBytes);
          iReadBytes = is.read(buf);
        }
        is.close();
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        try {
          baos.close();
        } catch (IOException err) {
          //do nothing
        }
        // InputStreamReader and FileWriter both use the platform default charset, so bytes
        // round-trip with the same encoding.
        BufferedReader br = new BufferedReader(new InputStreamReader(bais));
        BufferedWriter bw = new BufferedWriter(new FileWriter(psf));
        String strLine = br.readLine();
        while (null != strLine) {
          // The single character after the key, normally "=", is skipped, so "Custom Session
          // Data=a,1,b,2" is rewritten as "Custom Session Data=<a>1</a>,<b>2</b>".
          if (strLine.startsWith("Custom Session Data")) {
            bw.write("Custom Session Data=" + MigrateCustomSessionDataSettings(strLine.substring("Custom Session Data".length()+1)));
          } else {
            bw.write(strLine);
          }
          // Every line, rewritten or copied, ends with the platform line separator.
          bw.newLine();
          strLine = br.readLine();
        }
        bw.flush();
        bw.close();
      }
    } catch (Exception err) {
      Log.log(DT, 1, err);
    }
  }//MigrateCustomSessionData(File)

  /**
   * Tokens are paired as name,value; StringTokenizer skips empty tokens, and a trailing name
   * without a value is dropped, so "a,1,b" gives "<a>1</a>".
   */
  private static String MigrateCustomSessionDataSettings (String strString) {
    String strRet = "";
    StringTokenizer stringTokenizer = new StringTokenizer(strString, ",");
    while(stringTokenizer.hasMoreTokens()) {
      String strName = stringTokenizer.nextToken();
      if (stringTokenizer.hasMoreTokens()) {
        String strValue = stringTokenizer.nextToken();
        if (0 != strRet.length()) {
          strRet += ",";
        }
        strRet +=
          "<" + strName + ">" +
          strValue +
          "</" + strName + ">";
      }
    }
    return strRet;
  }//MigrateCustomSessionDataSettings(String)

  /**
   * Requires PARAMETER_ADMIN_DN and PARAMETER_ADMIN_PASSWORD in the parameters; a missing key
   * fails in toString with a NullPointerException.
   */
  public void unconfigure() throws Exception {
    unconfigure(getParameters());
  }//unconfigure()

  private static void unconfigure (Hashtable htParameters) throws IOException, PortalException {
    unconfigure(
      DirectoryConfigWizard.getHost(htParameters),
      DirectoryConfigPCO.getWebAppServerContextPath(htParameters),
      DirectoryConfigWizard.getInstallPath(htParameters),
      htParameters.get(PARAMETER_ADMIN_DN).toString(),
      htParameters.get(PARAMETER_ADMIN_PASSWORD).toString()
    );
  }//unconfigure(Hashtable)

  /**
   * Does nothing if the properties file is absent. Otherwise it uses the stored address and SSL
   * flag, checks rights, removes this host's bhLocation value and deletes the file. Full directory
   * cleanup follows only if no bhLocation values remain afterwards.
   */
  private static void unconfigure (
    String strHost, String strWebAppServerContextPath,
    String strInstallPath, String strAdminDN, String strAdminPassword
  ) throws IOException, PortalException {
    //remove existing PortalServlet.properties (if any)
    File fileToDelete = new File(strInstallPath + PSP_DIRECTORY, SERVLET_PROPERTIES_FILE_NAME);
    if (fileToDelete.exists()) {
      FileInputStream fis = new FileInputStream(fileToDelete);
      Properties props = new Properties();
      props.load(fis);
      fis.close();
      // new Boolean treats a missing or non-"true" DirectorySSL value as false, so the connection
      // is non-SSL.
      PortalConnection pc = new PortalConnection(
        props.getProperty("System.DirectoryAddress"),
        strAdminDN,
        strAdminPassword,
        new Boolean(props.getProperty("System.DirectorySSL")).booleanValue()
      );
      pc.login();

      //verify required rights before deleting everything from pco
      String strPCODN = props.getProperty("System.PortalConfigurationObjectDN");
      int iRights = pc.getEffectiveRights(
        strPCODN,
        strAdminDN,
        "[All Attributes Rights]"
      );
      // Thrown before any change, so insufficient rights leave both the directory and the file
      // untouched.
      if (RIGHTS_REQUIRED != (iRights & RIGHTS_REQUIRED)) {
        throw new PortalDirectoryException("", PortalDirectoryException.EC_INSUFFICIENT_ACCESS_RIGHTS);
      }

      //remove for myself
      pc.removeStringAttribute(
        strPCODN,
        "bhLocation",
        strHost + strWebAppServerContextPath + "/servlet/portal"
      );
      // Deleted only after this host's location has been removed; if that removal throws, the file
      // stays.
      fileToDelete.delete();

      //remove from eDirectory
      if (0 == pc.readMultiStringAttribute(
        strPCODN,
        "bhLocation"
      ).size()) {
        // Reached only when the PCO has no bhLocation values left once this host's entry is gone.
        Log.log(DT, 3, "removing all vo data from eDirectory");

        //pages
        Vector vPageDNs = pc.readMultiStringAttribute(
          strPCODN,
          "bhPageList"
        );
        // GUIDs of pages, themes and page sets are read before each delete, since the object is
        // gone afterwards; the list later prunes bhGUIDList.
        Vector deletedGUIDs = new Vector(vPageDNs.size());
        for (int iCount = 0; vPageDNs.size() > iCount; iCount++) {
          deletedGUIDs.add(pc.readStringAttribute((String)vPageDNs.elementAt(iCount),
                                                  "bhObjectGUID"));
          pc.deleteObject((String)vPageDNs.elementAt(iCount));
        }

        //themes
        Vector vThemeDNs = pc.readMultiStringAttribute(
          strPCODN,
          "bhThemeList"
        );
        for (int iCount = 0; vThemeDNs.size() > iCount; iCount++) {
          deletedGUIDs.add(pc.readStringAttribute((String)vThemeDNs.elementAt(iCount),
                                                  "bhObjectGUID"));
          pc.deleteObject((String)vThemeDNs.elementAt(iCount));
        }

        //pageSets
        Vector vPageSetDNs = pc.readMultiStringAttribute(
          strPCODN,
          "bhPageSetList"
        );
        for (int iCount = 0; vPageSetDNs.size() > iCount; iCount++) {
          deletedGUIDs.add(pc.readStringAttribute((String)vPageSetDNs.elementAt(iCount),
                                                  "bhObjectGUID"));
          pc.deleteObject((String)vPageSetDNs.elementAt(iCount));
        }

        //modules
        Vector vModuleDNs = pc.readMultiStringAttribute(
          strPCODN,
          "bhModuleList"
        );
        // Modules are deleted without recording their GUIDs, so bhGUIDList entries for them are
        // not pruned below.
        for (int iCount = 0; vModuleDNs.size() > iCount; iCount++) {
          pc.deleteObject((String)vModuleDNs.elementAt(iCount));
        }

        //communities
        Vector vCommunityDNs = pc.readMultiStringAttribute(
          strPCODN,
          "bhCommunityList"
        );
        // Community GUIDs are kept apart because they are pruned from the five bhCm lists, not
        // from bhGUIDList.
        Vector vCommunityGUIDs = new Vector(vCommunityDNs.size());
        for (int iCount = 0; vCommunityDNs.size() > iCount; iCount++) {
          vCommunityGUIDs.add(pc.readStringAttribute((String)vCommunityDNs.elementAt(iCount), "bhObjectGUID"));
          pc.deleteObject((String)vCommunityDNs.elementAt(iCount));
        }

        //users and gadgets
        Vector vObjectDNs = pc.readMultiStringAttribute(
          strPCODN,
          "bhObjectList"
        );
        // Only objects whose class is bhGadget or inetOrgPerson, case-insensitively, are deleted;
        // other listed objects remain.
        for (int iCount = 0; vObjectDNs.size() > iCount; iCount++) {
          String strObjectClass = pc.getObjectType(
            (String)vObjectDNs.elementAt(iCount)
          );
          if (
            strObjectClass.equalsIgnoreCase("bhGadget") ||
            strObjectClass.equalsIgnoreCase("inetOrgPerson")
          ) {
            pc.deleteObject((String)vObjectDNs.elementAt(iCount));
          }
        }

        //communityContainers
        Vector vCommunityContainerDNs = pc.readMultiStringAttribute(
          strPCODN,
          "bhCommunityContainer"
        );
        for (int iCount = 0; vCommunityContainerDNs.size() > iCount; iCount++) {
          pc.deleteObject((String)vCommunityContainerDNs.elementAt(iCount));
        }

        //WARNING: This code assumes vo data only exists under containers registered in the VO
        //         and will not clean up any vo stuff outside the registered containers.

        //loop through the portalContainers
        String strPCOObjectGUID = pc.readStringAttribute(strPCODN, "bhObjectGUID");
        // The built filter is (|(bhConfig=*)(bhConfigRW=*)(bhConfigSecretStore=*)), matching
        // objects that carry any of the three attributes.
        String strSearchFilter =                                                      "(|";
        strSearchFilter += "(" + "bhConfig" + "=*)";
        strSearchFilter += "(" + "bhConfigRW" + "=*)";
        strSearchFilter += "(" + "bhConfigSecretStore" + "=*)";
        strSearchFilter +=                                                          ")";
        // A null container list skips the search, leaving vPublishToVos empty so no values are
        // pruned.
        Vector vPortalContainers = ConfigManager.getPortalContainers();
        Vector vPublishToVos = new Vector();
        if (null != vPortalContainers) {
          for (int iIndex = 0; iIndex < vPortalContainers.size(); iIndex++) {
            try {
              // The container DN is added only after its search succeeds, so a directory error for
              // one container skips that container and everything under it.
              Vector vPublishTos = pc.searchDirectory(
                (String)vPortalContainers.elementAt(iIndex),
                strSearchFilter,
                true
              );

              //add in portal container dn
              vPublishToVos.add(vPortalContainers.elementAt(iIndex));

              //add in any objects found under it
              Enumeration eVos = vPublishTos.elements();
              while (eVos.hasMoreElements()) {
                vPublishToVos.add(eVos.nextElement());
              }
            } catch (PortalDirectoryException err) {
              //ignore
            }
          }
        }
        if (null != vPublishToVos) {
          // Each collected DN gets community GUIDs removed from five bhCm lists, deleted object
          // GUIDs removed from bhGUIDList, and config values mentioning the PCO GUID removed.
          for (int iIndex = 0; iIndex < vPublishToVos.size(); iIndex++) {
            String strPublishTo = (String)vPublishToVos.elementAt(iIndex);
            Vector vMultiStringValues = pc.readMultiStringAttribute(
              strPublishTo,
              "bhCmAcceptList"
            );
            for (int iValue = 0; iValue < vMultiStringValues.size(); iValue++) {
              String strMultiStringValue = (String)vMultiStringValues.elementAt(iValue);
              if (vCommunityGUIDs.contains(strMultiStringValue)) {
                pc.removeStringAttribute(
                  strPublishTo,
                  "bhCmAcceptList",
                  strMultiStringValue
                );
              }
            }
            vMultiStringValues = pc.readMultiStringAttribute(
              strPublishTo,
              "bhCmInviteList"
            );
            for (int iValue = 0; iValue < vMultiStringValues.size(); iValue++) {
              String strMultiStringValue = (String)vMultiStringValues.elementAt(iValue);
              if (vCommunityGUIDs.contains(strMultiStringValue)) {
                pc.removeStringAttribute(
                  strPublishTo,
                  "bhCmInviteList",
                  strMultiStringValue
                );
              }
            }
            vMultiStringValues = pc.readMultiStringAttribute(
              strPublishTo,
              "bhCmAssignList"
            );
            for (int iValue = 0; iValue < vMultiStringValues.size(); iValue++) {
              String strMultiStringValue = (String)vMultiStringValues.elementAt(iValue);
              if (vCommunityGUIDs.contains(strMultiStringValue)) {
                pc.removeStringAttribute(
                  strPublishTo,
                  "bhCmAssignList",
                  strMultiStringValue
                );
              }
            }
            vMultiStringValues = pc.readMultiStringAttribute(
              strPublishTo,
              "bhCmDeniedList"
            );
            for (int iValue = 0; iValue < vMultiStringValues.size(); iValue++) {
              String strMultiStringValue = (String)vMultiStringValues.elementAt(iValue);
              if (vCommunityGUIDs.contains(strMultiStringValue)) {
                pc.removeStringAttribute(
                  strPublishTo,
                  "bhCmDeniedList",
                  strMultiStringValue
                );
              }
            }
            vMultiStringValues = pc.readMultiStringAttribute(
              strPublishTo,
              "bhCmApprovedList"
            );
            for (int iValue = 0; iValue < vMultiStringValues.size(); iValue++) {
              String strMultiStringValue = (String)vMultiStringValues.elementAt(iValue);
              if (vCommunityGUIDs.contains(strMultiStringValue)) {
                pc.removeStringAttribute(
                  strPublishTo,
                  "bhCmApprovedList",
                  strMultiStringValue
                );
              }
            }
            vMultiStringValues = pc.readMultiStringAttribute(
              strPublishTo,
              "bhGUIDList"
            );
            for (int iValue = 0; iValue < vMultiStringValues.size(); iValue++) {
              String strMultiStringValue = (String)vMultiStringValues.elementAt(iValue);
              if (deletedGUIDs.contains(strMultiStringValue)) {
                pc.removeStringAttribute(
                  strPublishTo,
                  "bhGUIDList",
                  strMultiStringValue
                );
              }
            }
            vMultiStringValues = pc.readMultiStringAttribute(
              strPublishTo,
              "bhConfigSecretStore"
            );
            for (int iValue = 0; iValue < vMultiStringValues.size(); iValue++) {
              String strMultiStringValue = (String)vMultiStringValues.elementAt(iValue);
              // Substring match: any bhConfigSecretStore value containing the PCO GUID text
              // anywhere is removed, and bhConfigRW below uses the same test.
              if (-1 < strMultiStringValue.indexOf(strPCOObjectGUID)) {
                pc.removeStringAttribute(
                  strPublishTo,
                  "bhConfigSecretStore",
                  strMultiStringValue
                );
              }
            }
            vMultiStringValues = pc.readMultiStringAttribute(
              strPublishTo,
              "bhConfigRW"
            );
            for (int iValue = 0; iValue < vMultiStringValues.size(); iValue++) {
              String strMultiStringValue = (String)vMultiStringValues.elementAt(iValue);
              if (-1 < strMultiStringValue.indexOf(strPCOObjectGUID)) {
                pc.removeStringAttribute(
                  strPublishTo,
                  "bhConfigRW",
                  strMultiStringValue
                );
              }
            }
          }
        }

        //pco
        pc.deleteObject(strPCODN);
      }
    }
  }//unconfigure(String, String, String, String, String)

  /** END: Methods **/

}//class ConfigurationThread
