package com.novell.vo.serviceProviders;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.configManager.ConfigSettings;
import com.novell.vo.configManager.LayoutSettings;
import com.novell.vo.configManager.ModuleConfig;
import com.novell.vo.configManager.NPSVersion;
import com.novell.vo.configManager.PCO;
import com.novell.vo.configManager.Setting;
import com.novell.vo.configManager.SettingValue;
import com.novell.vo.utils.DOMUtil;
import com.novell.vo.utils.Log;
import com.novell.vo.utils.NPSClassLoader;
import com.novell.vo.utils.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A portal module package (.npm) that is installed into a portal container (PCO).
 */
public class PortalModule {
	// Folder in module with files that go into webapp folder when installed
	public final static String FOLDER_ADDITIONAL_FILES = "currentwebapp/";
	public final static String FOLDER_MODULE_FILES     = "currentmodule/";
	// Module: <Module Name>.npm
	public final static String FILE_MODULE_PROPERTIES  = "module";
	public final static String FILE_EXT_PROPERTIES     = ".properties";
	public final static String FILE_EXT_GADGET         = ".npg";
	public final static String FILE_EXT_PORTAL_MODULE  = ".npm";
	public final static String FILE_EXT_XAR            = ".xar";

	// default filename for xsl stylesheet
	private static final String DEFAULT_FILE_XSL           = "main.xsl";
	private static final String FILENAME_GADGET_SETUP      = "GadgetSetup.xml";
	private static final String TAG_OPEN_GADGET_CLASS_NAME = "<GADGETCODE>";
	private static final String TAG_CLOSE_GADGET_CLASS_NAME= "</GADGETCODE>";

	private static final String MARKER_HREF                = "href";     
	private static final String MARKER_INCLUDE             = "xsl:include";
	private static final String MANIFEST                   = "META-INF/MANIFEST.MF";
	// keys in manifest
	private static final String KEY_MANIFEST_VERSION       = Attributes.Name.MANIFEST_VERSION.toString();
	private static final String KEY_MODULE_INSTALLER       = Attributes.Name.MAIN_CLASS.toString();
	private static final String KEY_MODULE_TITLE           = Attributes.Name.IMPLEMENTATION_TITLE.toString();
	private static final String KEY_MODULE_VERSION         = Attributes.Name.IMPLEMENTATION_VERSION.toString();
	private static final String KEY_MODULE_DESCRIPTION     = "Implementation-Description";
	private static final String KEY_MODULE_VENDOR          = Attributes.Name.IMPLEMENTATION_VENDOR.toString();
	private static final String KEY_MODULE_ID              = "Module-ID";

	
	private static final String PSP_DIRECTORY              = new StringBuffer().append(File.separator).append("WEB-INF").toString();
	private static final String SERVLET_PROPERTIES_FILE_NAME = "PortalServlet.properties";

	// resources from the installer used by this class during installation
 	private static final String ENTRY_RESOURCES            = "Resources";
	private static final String SYS_PROPERTY_TMP_DIR       = "java.io.tmpdir";

	// default installer entries
	private static final Object[][] ZIP_ENTRIES = { 
		{new Integer(PortalModuleInstaller.INDEX_STREAM_EULA), ENTRY_RESOURCES + "/EULA.html"},
		{new Integer(PortalModuleInstaller.INDEX_STREAM_PAGE_LAYOUT), ENTRY_RESOURCES + "/Layout.xml"},
		{new Integer(PortalModuleInstaller.INDEX_STREAM_ADDITIONAL_PORTAL_SETTINGS), ENTRY_RESOURCES + "/PortalServlet.properties"}};	

	/** The zip file containing the module.
	 */
	private JarFile m_jarFile = null;
	
	/** the file for the installer module.  It is a jar file.
	 */
	private File m_fArchiveFile = null;

	/** This is the connection to the directory that the modules are to be installed into
	 */
	private PortalConnection m_portalConn = null;
	
	private String m_sWebServerAddress = null;
	
	/** This is the web project that the modules are to be installed into
	 */
	private File m_fDestFolder = null;
	
	private String m_sModuleCN = null;
	private String m_sModuleDN = null; // if already installed
	private String m_sModuleTitle = null;
	private String m_sModuleDescription = null;
	private String m_sModuleVersion = null;
	private String m_sModuleID = null;
	private boolean m_bInstall = true;
	
	private static final String DT = "PortalModule";
	
	/**
	 * reads the installer and gets the manifest
	 */
	PortalModule(
			PortalConnection portalConn, 
			String sContainerDN,
			String sWebServerAddress, 
			File destFolder, 
			PortalModuleDescriptor descriptor) throws IOException {
		this(portalConn, sContainerDN, sWebServerAddress, destFolder, descriptor.m_fArchiveFile, descriptor.m_sModuleCN);
	}

	/**
	 * reads the installer and gets the manifest
	 */
	PortalModule(
			PortalConnection portalConn, 
			PCO pco,
			String sWebServerAddress, 
			File destFolder,
			PortalModuleDescriptor descriptor) throws IOException {
		this(portalConn, pco, sWebServerAddress, destFolder, descriptor.m_fArchiveFile, descriptor.m_sModuleCN);
	}
	
	/**
	 * reads the installer and gets the manifest
	 */
	PortalModule(
			PortalConnection portalConn, 
			PCO pco,
			String sWebServerAddress, 
			File destFolder,
			File archiveFile) throws IOException {
		this(portalConn, pco, sWebServerAddress, destFolder, archiveFile, null);
	}
	
	/**
	 * reads the installer and gets the manifest
	 */
	PortalModule(
		PortalConnection portalConn, 
		String sContainerDN,
		String sWebServerAddress, 
		File destFolder, 
		File archiveFile,
		String sModuleCN) throws IOException {
		String sTry = null;
		// When the archive is missing or unreadable, every field stays at its default. m_bInstall
		// is still true, but m_jarFile is null.
		if (archiveFile.exists() && archiveFile.isFile() && archiveFile.canRead()) {
			m_portalConn = portalConn;
			m_sWebServerAddress = sWebServerAddress;
			m_fDestFolder = destFolder;
			// set up module file
			m_fArchiveFile = archiveFile;
			if (m_fArchiveFile.canRead())
				m_jarFile = new JarFile(m_fArchiveFile);
			try {
				m_manifest = m_jarFile.getManifest();
			} catch (Exception e) {
				Log.log(DT, 1, "*************************************");
				Log.log(DT, 1, "Bad Manifest in Module: " + archiveFile.getAbsolutePath());
				Log.log(DT, 1, e.getLocalizedMessage());
				Log.log(DT, 1, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				// rebuild the manifest from the entries read as properties
				try {
					ZipEntry ze = m_jarFile.getEntry(MANIFEST);
					InputStream is = m_jarFile.getInputStream(ze);
					Properties prop = new Properties();
					prop.load(is);
					is.close();
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					sTry = prop.getProperty(KEY_MANIFEST_VERSION);
					if (null != sTry)
						os.write(new StringBuffer().append(KEY_MANIFEST_VERSION).append(": ").append(sTry).append("\r\n").toString().getBytes());
					Enumeration keys = prop.keys();
					while (keys.hasMoreElements()) {
						String key  = keys.nextElement().toString();
						// This skips Manifest-Version here because it was already written as the
						// first line. The match ignores case, so a differently cased copy is not
						// written twice.
						if (KEY_MANIFEST_VERSION.equalsIgnoreCase(key))
							continue;
						String value = prop.getProperty(key);
						os.write(new StringBuffer().append(key).append(": ").append(value).append("\r\n").toString().getBytes());
					}
					os.close();
					byte[] b = os.toByteArray();
					ByteArrayInputStream bis = new ByteArrayInputStream(b);
					m_manifest = new Manifest(bis);
				} catch (Throwable t) {
					Log.log(DT, 1, "Could not get manifest information", t);
				}
			}
			// set up module title
			if (null != m_manifest) {
				m_sModuleTitle = m_manifest.getMainAttributes().getValue(KEY_MODULE_TITLE);
			}
			if (null == m_sModuleTitle) {
				// This strips the last four characters, assuming the file ends in ".npm". For
				// example, "Mail.npm" becomes "Mail". A name shorter than the extension makes
				// substring throw.
				m_sModuleTitle = m_fArchiveFile.getName().substring(0, m_fArchiveFile.getName().length()-FILE_EXT_PORTAL_MODULE.length());
			}
			// set up module cn
			if (null != sModuleCN) {
				m_sModuleCN = sModuleCN;
			} else {
				m_sModuleCN = makeCN(m_sModuleTitle);
			}
			// set up module description
			if (null != m_manifest) {
				m_sModuleDescription = m_manifest.getMainAttributes().getValue(KEY_MODULE_DESCRIPTION);
			}
			// set up module version
			if (null != m_manifest) {
				m_sModuleVersion = m_manifest.getMainAttributes().getValue(KEY_MODULE_VERSION);
			}
			// set up module ID
			if (null != m_manifest) {
				m_sModuleID = m_manifest.getMainAttributes().getValue(KEY_MODULE_ID);
				if (null == m_sModuleID) {
					String sVendor = m_manifest.getMainAttributes().getValue(KEY_MODULE_VENDOR);
					String sTitle = m_manifest.getMainAttributes().getValue(KEY_MODULE_TITLE);
					// The fallback ID is built only when both vendor and title are present. For
					// example, vendor "Acme" and title "Mail" give "Acme: Mail". Otherwise the ID
					// stays null.
					if (null != sVendor && null != sTitle)
						m_sModuleID = new StringBuffer().append(sVendor).append(": ").append(sTitle).toString();
				}
			}
			
			// The installer is loaded last, because it receives the fields set above: connection,
			// destination folder, archive file and web server address.
			loadInstaller(sContainerDN);
		}
	}
	
	/**
	 * reads the installer and gets the manifest
	 */
	PortalModule(
			PortalConnection portalConn, 
			PCO pco,
			String sWebServerAddress, 
			File destFolder, 
			File archiveFile,
			String sModuleCN) throws IOException {
		// The chained constructor must finish first, because m_sModuleID is read from the manifest
		// there and is used to look up an existing module in the container.
		this(portalConn, pco.getFDN(), sWebServerAddress, destFolder, archiveFile, sModuleCN);
		try {
			ModuleConfig mc = pco.getModule(m_sModuleID);
			if (null != mc) {
				// if module object exists, set the module dn
				// since we will be installing over an existing module,
				// then we do not want to make a new CN for the module.
				m_sModuleDN = mc.getFDN();
				String sInstalledVersion = mc.getVersion();
				if (null != sInstalledVersion) {
					NPSVersion nVersionInstalled = new NPSVersion(sInstalledVersion);
					if (0 > nVersionInstalled.compareTo(getModuleVersion())) {
						Log.log(DT, 2, "Do Not install:" + getModuleTitle() + ": " + getModuleDescription());
						Log.log(DT, 2, "\tVersion: " + getModuleVersion());
						Log.log(DT, 2, "\tAlready installed Version: " + sInstalledVersion);
						m_bInstall = false;
					}
				}
			}
		} catch (Exception e) {
			Log.log(DT, 1, e);
		}
	}
	
	/** returns the file for fileName in the temp dir, or null if it would lie outside of it
	 */
	private static File getTempFile(String fileName) throws IOException {
		File tmpDir = new File(System.getProperty(SYS_PROPERTY_TMP_DIR));
		// fileName comes from an entry name inside the archive, so it is not trusted as a plain
		// child name until the canonical check below passes.
		File file = new File(tmpDir, fileName);
		String sBase = tmpDir.getCanonicalPath();
		if (!sBase.endsWith(File.separator))
			sBase += File.separator;
		// Comparing canonical paths resolves any "..", so a package entry name cannot place the
		// extracted file outside the temp dir. The separator appended above stops a sibling such
		// as "/tmp2" from passing the prefix test against "/tmp".
		if (!file.getCanonicalPath().startsWith(sBase))
			return null;
		return file;
	}

	/** removes the non-alphanumeric characters from sString
	 */
	private String makeCN(String sString) {
		StringBuffer sb = new StringBuffer(sString.length());
		for (int i = 0;  i < sString.length(); i++) {
			char c = sString.charAt(i);
			if (Character.isLetterOrDigit(c))
				sb.append(c);
		}
		return sb.toString();
	}

	//---------- getters ----------
	/**
	 * get the installer title
	 * @return the Title field from the manifest
	 */
	public String getModuleTitle() {
		return m_sModuleTitle;
	}

	/**
	 * get the module description
	 * @return the Description field from the manifest
	 */
	public String getModuleDescription() {
		return m_sModuleDescription;
	}

	/**
	 * get the module version
	 * @return the Version field from the manifest
	 */
	public String getModuleVersion() {
		return m_sModuleVersion;
	}

	/**
	 * generate the module's dn (in ldap format)
	 */
	public String getModuleDN(PCO selectedPCO) {
		// The DN is computed once and cached. Later calls, including both calls during install,
		// return the same value. A failure leaves it null, so the next call retries.
		if (null == m_sModuleDN) {
			// get the top part of the pcoFDN
			try {
				// This drops the first RDN of the container FDN to get its parent. For example,
				// "cn=pco,o=org" gives "o=org". With no comma, indexOf returns -1 and the whole
				// FDN is used.
				String sContainer = selectedPCO.getFDN().substring(selectedPCO.getFDN().indexOf(',')+1);
				m_sModuleDN = m_portalConn.getUniqueDN(m_sModuleCN, sContainer);
			} catch (Exception e) {
				Log.log(DT, 1, "Error getting unique DN for module: " + m_sModuleCN, e);					
			}
		}
		return m_sModuleDN;
	}

	/**
	 * get the module's unique ID
	 */
	public String getModuleID() {
		return m_sModuleID;
	}

	/**
	 * get the install status of the module
	 */
	public boolean getInstallStatus() {
		return m_bInstall;
	}
	
	/**
	 * retrieve a stream from the installer
	 * @param selectorID - the id of the requested data
	 * @param locale - the locale
	 * @return returns an InputStream from the installer, or null
	 */
	public InputStream getStream(int selectorID, Locale locale) {
		InputStream stream = null;
		ZipEntry ze = null;
		try {
			// The installer may supply the stream itself. Only when it returns null is the default
			// resource in the archive used, chosen by locale.
			if (null != m_installer) {
				stream = (InputStream)(m_installer.getData(selectorID, locale));
			}
			if (null == stream) {
				// An unknown selector gives a null entry name. getLocalizedEntry then throws
				// inside its own catch and returns null, so the stream is null.
				String sEntry = getZipEntry(selectorID); 
				if (null != (ze = getLocalizedEntry(sEntry, locale))) {
					stream = m_jarFile.getInputStream(ze);
				}
			}
		} catch (Throwable e) {
			Log.log(DT, 1, "Error getting Stream from module", e);
		}
		return stream;
	}
	
	public boolean hasUI(PCO pco) {
		boolean bHasUI = false;
		// The instanceof test is already false for null; the pco argument is not used.
		if (null != m_installer && m_installer instanceof PortalModuleUI) {
			bHasUI = true;
		}
		return bHasUI;
	}

	public String getData(HttpServletRequest request, Hashtable context) {
		String sData = null;
		if (m_installer instanceof PortalModuleUI) {
			sData = ((PortalModuleUI)m_installer).getData(request, context);
			// Only a non-null UI result is passed through the module's stylesheet. If no
			// stylesheet is found, getOutput returns the XML unchanged.
			if (null != sData)
				sData = getOutput(sData, request.getLocale());
		}
		return sData;
	}

	/**
	 * 
	 * @param sXML  the XML output to put into the UI
	 * @param locale the locale used to find the stylesheet
	 * @return  if the XML has an XSL with a tag of href="xxx"
	 * 		then read file xxx
	 * else,
	 * 		the default file-name is used.
	 */
	private String getOutput(String sXML, Locale locale) {
		String sOutput = sXML;
		try {
			Document xslDocument = getXSL(sXML, locale);
			if (null != xslDocument) {
				TransformerFactory transFactory = TransformerFactory.newInstance();
				Transformer transformer = transFactory.newTransformer(new DOMSource(xslDocument));
				Properties pOut = new Properties();
				pOut.put("method", "xml");
				pOut.put("encoding", "UTF-8");
				pOut.put("indent", "yes");
				transformer.setOutputProperties(pOut);
				CharArrayWriter aw = new CharArrayWriter();
				// The XML is parsed a second time here as the transform input; getXSL only used
				// its own parse to locate the stylesheet reference.
				transformer.transform(new StreamSource(new StringReader(sXML)), new StreamResult(aw));
				sOutput = aw.toString();
			}
		} catch (Exception ex) {
			Log.log(DT, 1, ex);
		}
		return sOutput;
	}

	/**
	 * This installs the portal module
	 * @param sBaseURL - teh base URL for the portal
	 * @param sNPSRootServlet - the location of the portalservlet (In tomcat, this could be "PortalServlet")
	 * @param selectedPCO - the container where this module is installed
	 * @param bMakeModuleObject - set true, if this installation should create a module object
	 * @return an empty string
	 */
	public String install(String sBaseURL, String sNPSRootServlet, PCO selectedPCO, boolean bMakeModuleObject) throws PortalDirectoryException {
		return (install(sBaseURL, sNPSRootServlet, selectedPCO, bMakeModuleObject, true));
	}
	
	public String install(String sBaseURL, String sNPSRootServlet, PCO selectedPCO, boolean bMakeModuleObject, boolean bCommit) throws PortalDirectoryException {
		String sReturn = "";
		ModuleConfig moduleConfig = null;

		// When the constructor decided not to install, all steps are skipped, but the archive is
		// still closed below.
		if (m_bInstall) {
			if (bMakeModuleObject) {
				moduleConfig = new ModuleConfig();
				// The DN must be set on the config before setModuleConfigInfo and createObject,
				// which are given the same cached DN.
				moduleConfig.setFDN(getModuleDN(selectedPCO));
				moduleConfig.setID(getModuleID());
				setModuleConfigInfo(moduleConfig, sBaseURL, sNPSRootServlet, bCommit);
				
				try {
					moduleConfig.createObject(m_portalConn, getModuleDN(selectedPCO), selectedPCO.getFDN());
					selectedPCO.refreshModule(m_portalConn, moduleConfig.getFDN());
					Log.log(DT, 3, "created module: " + moduleConfig.getFDN());
				} catch (Exception e) {
					Log.log(DT, 1, e);
				}
			} else {
				// This branch reuses the module object already at m_sModuleDN. When none was found
				// at construction, m_sModuleDN is null here.
				String sContainerGUID = m_portalConn.getObjectGUID(selectedPCO.getFDN());
				moduleConfig = new ModuleConfig(m_portalConn, m_sModuleDN, sContainerGUID);
				setModuleConfigInfo(moduleConfig, sBaseURL, sNPSRootServlet, bCommit);
				try {
					moduleConfig.writeParameters(m_portalConn);
				} catch (Exception e) {
					Log.log(DT, 1, e);
				}
			}

			try {
				if (null != m_installer) {
					// The installer receives the module DN before preInstall so that its hooks can
					// refer to the module object.
					m_installer.setData(PortalModuleInstaller.INDEX_STRING_MODULE_DN, m_sModuleDN);
				}
			} catch (Exception e) {
				Log.log(DT, 1, "installer threw when called \"setData(MODULE_DN)\"", e);
			}			
			
			try {
				if (null != m_installer) {
					m_installer.preInstall();
					Log.log(DT, 3, "preInstall() ran");
				}
			} catch (Exception e) {
				Log.log(DT, 2, e);
				try {
					if (null != m_installer)
						m_installer.errorInstall(e);
				} catch (Exception ex) {}				
			}

			try {
				if (null != m_installer) {
					m_installer.preFilesInstall();
					Log.log(DT, 3, "preFilesInstall() ran");
				}
			} catch (Exception e) {
				Log.log(DT, 2, e);
				try {
					if (null != m_installer)
						m_installer.errorInstall(e);
				} catch (Exception ex) {}				
			}

			try {
				// Copying currentwebapp/ into the web project is the one step whose failure aborts
				// the whole install. It is rethrown as PortalDirectoryException after the
				// installer's errorFilesInstall hook, and the archive is left open.
				ZipUtils.extract(m_jarFile, FOLDER_ADDITIONAL_FILES, m_fDestFolder);
				if (null != m_installer) {
					m_installer.postFilesInstall();
					Log.log(DT, 3, "postFilesInstall() ran");
				}
			} catch (Exception e) {
				Log.log(DT, 2, e);
				try {
					if (null != m_installer)
						m_installer.errorFilesInstall(e);
				} catch (Exception ex) {}				
				throw new PortalDirectoryException(e.getLocalizedMessage());
			} catch (Throwable t) {
				Log.log(DT, 2, t);
				try {
					if (null != m_installer)
						m_installer.errorFilesInstall(new Exception(t));
				} catch (Exception ex) {}				
				throw new PortalDirectoryException(t.getLocalizedMessage());
			}

			String sModuleNames[] = getModuleNames();
			if (0 < sModuleNames.length) {
				try {
					int idx = sBaseURL.indexOf("//"); // "//"
					String sServerAddress = sBaseURL;
					if (0 <= idx) {
						sServerAddress = sBaseURL.substring(idx+2);
					}
					File files[] = new File[sModuleNames.length];
					for (int i = 0; i < sModuleNames.length; i++) {
						String fileName = sModuleNames[i];
						// A null result means the entry name would escape the temp dir. This
						// throws, which abandons all remaining submodules, because the catch below
						// wraps the whole loop.
						File destinationFile = getTempFile(fileName);
						if (null == destinationFile)
							throw new IOException("Invalid package entry name: " + fileName);
						files[i] = ZipUtils.extractFile(m_jarFile, "packages/" + fileName, destinationFile);
						Log.log(DT, 3, "extracted submodule " + fileName);
					}
					PortalModuleInstallManager pmim = new PortalModuleInstallManager(files, m_portalConn, selectedPCO, sServerAddress, m_fDestFolder);
					pmim.getData(null, null);
					// Nested modules are installed with bCommit false, so their package location
					// is not added to the module info. They also get their own module objects in
					// the same container.
					pmim.install(sBaseURL, sNPSRootServlet, selectedPCO, true, false);
				} catch (Exception e) { // catch all Exceptions
					Log.log(DT, 1, e);
				}
			}

			try {
				Vector vGadgetList = new Vector();
				String sContainer = selectedPCO.getFDN().substring(selectedPCO.getFDN().indexOf(',')+1);
				String sNames[] = this.getGadgetNames();
				int iStart = sBaseURL.indexOf("//"); // "//"
				String sServerAddress = sBaseURL;
				if (0 <= iStart) {
					sServerAddress = sBaseURL.substring(iStart+2);
				}
				// The servlet path is appended to host:port only, with no scheme, as the gadget
				// install and installer hooks expect.
				String sWebServerAddress = new StringBuffer().append(sServerAddress).append(sNPSRootServlet).toString();
				for (int i = 0; i < sNames.length; i++) {
					String fileName = sNames[i];
					// Unlike the submodule loop, a bad gadget entry name only skips that gadget,
					// and the remaining gadgets still install.
					File destinationFile = getTempFile(fileName);
					if (null == destinationFile) {
						Log.log(DT, 1, "Invalid package entry name: " + fileName);
						continue;
					}
					// get the gadget first, so we can get its class name
					File file = ZipUtils.extractFile(m_jarFile, "packages/" + fileName, destinationFile);
					// The gadget must be extracted before its DN is chosen, because an existing
					// gadget with the same class name keeps its DN.
					String sGadgetDN = getGadgetDN(file,sContainer, selectedPCO);
					Log.log(DT, 3, "extracted gadget " + fileName + " with gadgetDN " + sGadgetDN);
					boolean bInstalled = false;
					try {
						if (null != m_installer) {
							m_installer.preGadgetInstall(file, sWebServerAddress, sGadgetDN);
							Log.log(DT, 3, "preGadgetInstall() ran");
						}
					} catch (Exception e) {
						Log.log(DT, 2, e);
						try {
							if (null != m_installer)
								m_installer.errorInstall(e);
						} catch (Exception ex) {}				
					}
					try {
						bInstalled = installGadget(file, m_fDestFolder, sWebServerAddress, sGadgetDN, selectedPCO.getFDN(), bMakeModuleObject);
						Log.log(DT, 3, sGadgetDN + " installed");
						// The DN is recorded even when installGadget returned false, for example
						// for an already installed gadget, so the module still lists it.
						vGadgetList.add(sGadgetDN); // add dn to list
						Vector vAllGadgets = selectedPCO.getGadgetDNList(m_portalConn);
						// This adds the new DN to the container's gadget list so that later
						// gadgets in this loop can match it by class name.
						vAllGadgets.add(sGadgetDN);
						// add config object values
						selectedPCO.getGadgetConfig(m_portalConn, sGadgetDN);
						// postGadgetInstall runs only when the gadget was really installed, not
						// when it already existed.
						if (bInstalled && null != m_installer) {
							m_installer.postGadgetInstall(file, sWebServerAddress, sGadgetDN);
							Log.log(DT, 3, "postGadgetInstall() ran");
						}
					} catch (Exception e) {
						Log.log(DT, 2, e);
						try {
							if (null != m_installer)
								m_installer.errorGadgetInstall(e, file, sWebServerAddress, sGadgetDN);
						} catch (Exception ex) {}				
					}
					// delete the file
					try {
						// The extracted temp file is removed after each gadget. If it is still
						// locked, it is deleted when the JVM exits.
						if (!file.delete())
							file.deleteOnExit();
					} catch (Exception e) {
						Log.log(DT, 2, e);
						try {
							if (null != m_installer)
								m_installer.errorInstall(e);
						} catch (Exception ex) {}				
					}
				}
				// When bMakeModuleObject was false and a new ModuleConfig was built above, the
				// gadget list is still stored. If this throws, the error is sent to the installer.
				moduleConfig.setGadgetList(vGadgetList);
			} 
			catch (Exception e) {
				Log.log(DT, 2, e);
				try {
					if (null != m_installer)
						m_installer.errorInstall(e);
				} catch (Exception ex) {}				
			}

			// This early return skips postInstall and the final writes of the module config, and
			// it also leaves the archive open.
			if (!bMakeModuleObject) {
				// without a module object, layout and servlet settings are not imported
				return sReturn;
			}
			try {
				LayoutSettings layout = new LayoutSettings(m_portalConn, selectedPCO);
				Vector vPageSets = new Vector();
				Vector vPages = new Vector();
				Vector vThemes = new Vector();
				// The layout import fills these three vectors with the page sets, pages and themes
				// it creates. Only non-empty lists are recorded on the module.
				layout.setVector(1, vPageSets);
				layout.setVector(2, vPages);
				layout.setVector(3, vThemes);
				// Selector 257 maps to Resources/Layout.xml in ZIP_ENTRIES, and the installer may
				// override it. A null locale means the default locale.
				InputStream is = getStream(PortalModuleInstaller.INDEX_STREAM_PAGE_LAYOUT, null);
				if (null != is) {
					Log.log(DT, 3, "importing Layout.xml");
					layout.importSettings(is);
				}
				if (0 < vPageSets.size())
					moduleConfig.setPageSetList(vPageSets);
				if (0 < vPages.size())
					moduleConfig.setPageList(vPages);
				if (0 < vThemes.size())
					moduleConfig.setThemeList(vThemes);
			} catch (Exception e) {
				Log.log(DT, 2, e);
				try {
					if (null != m_installer)
						m_installer.errorInstall(e);
				} catch (Exception ex) {}				
			}

			try {
				// Selector 259 maps to Resources/PortalServlet.properties in ZIP_ENTRIES.
				InputStream is = getStream(PortalModuleInstaller.INDEX_STREAM_ADDITIONAL_PORTAL_SETTINGS, null);
				if (null != is) {
					Log.log(DT, 3, "importing PortalServlet.properties");
					Properties prop = new Properties();
					prop.load(is);
					is.close();
					File f = new File(new StringBuffer().append(m_fDestFolder).append(PSP_DIRECTORY).toString(), SERVLET_PROPERTIES_FILE_NAME);
					if (f.exists()) { // add current properties to the import
						try {
							FileInputStream fis = new FileInputStream(f);
							// Loading the existing file second makes its values replace imported
							// ones with the same key. Keys only present in the import are added.
							prop.load(fis);  // existing values override the imported ones
							fis.close();
						} catch (Exception e) {
							Log.log(DT, 1, "Couldn't add settings to " + SERVLET_PROPERTIES_FILE_NAME, e);
						}
					}
					try {
						// The merged properties replace the whole file. Comments and key order in
						// the existing file are not kept.
						prop.store(new FileOutputStream(f), "VirtualOffice"); // write it out
					} catch (Exception ex) {
						Log.log(DT, 1, "Could not store " + SERVLET_PROPERTIES_FILE_NAME, ex);
					}
				}
			} catch (Exception e) {
				Log.log(DT, 2, e);
				try {
					if (null != m_installer)
						m_installer.errorInstall(e);
				} catch (Exception ex) {}				
			}

			try {
				if (null != m_installer) {
					m_installer.postInstall();
					Log.log(DT, 3, "postInstall() ran");
				}
			} catch (Exception e) {
				Log.log(DT, 2, e);
				try {
					if (null != m_installer)
						m_installer.errorInstall(e);
				} catch (Exception ex) {}				
			}
			// The module config is written only after postInstall, so the installer's changes and
			// the gadget, page and theme lists are all persisted together.
			try {
					moduleConfig.writeParameters(m_portalConn);
			} catch (Exception e) {
				Log.log(DT, 1, e);
			}
			try {
				moduleConfig.writeModuleObjectSettings(m_portalConn);
			} catch (Exception e) {
				Log.log(DT, 1, e);
			}

		}
		// The archive is closed after install, so this object cannot install again or serve
		// streams afterwards.
		if (null != m_jarFile) {
			try {
				m_jarFile.close();
				m_jarFile = null;
			} catch (IOException ioex) {}			
		}
		return(sReturn);
	}

	/** if this method is called before install, then the portal module cannot be done.
	 * (It will have no access to resources from the installer)
	 * because the zip file is closed.
	 *
	 */
	public void releaseResources() {
		if (null != m_jarFile) {
			try {
				m_jarFile.close();
				m_jarFile = null;
			} catch (IOException ioex) {}			
		}
	}

	/** sets the field values from the Manifest and the module.properties file
	 * the ConfigSettings object is used b/c the installer will use it for the module object display
	 * @param moduleConfig - the module config object to write into
	 * @param sBaseURL - the base URL of the portal instance
	 * @param sNPSRootServlet - the subdir of the servlet
	 * @param bCommit - whether to add the package location to the module info
	 */
	private void setModuleConfigInfo(ModuleConfig moduleConfig, String sBaseURL, String sNPSRootServlet, boolean bCommit) {
		if (true == bCommit) {
			Vector vLocation = moduleConfig.getLocation();
			if (null == vLocation)
				vLocation = new Vector();
			String sModuleName = m_fArchiveFile.getName();
			// This strips the temp prefix so that the recorded package URL uses the module's own
			// file name. For example, "tmp-Mail.npm" gives ".../packages/Mail.npm".
			if (sModuleName.startsWith("tmp-")) { // isolate the module name
				sModuleName = sModuleName.substring(4);
			}
			// This builds baseURL + servlet + "/packages/" + file name, appended to any locations
			// already present.
			vLocation.add(new StringBuffer().append(sBaseURL).append(sNPSRootServlet).append("/").append(
						"packages").append(
						"/").append( sModuleName).toString());
			moduleConfig.setLocation(vLocation);
		}
		moduleConfig.setVersion(getModuleVersion());
		moduleConfig.setName(getModuleTitle());
		moduleConfig.setDescription(getModuleDescription());
				
		// ---------- gather the data and put it into the moduleConfig object ----------
		ConfigSettings csModuleObject = moduleConfig.getModuleObjectSettings();

		// IMPLEMENTATION FIELDS
		if (null != m_manifest) {
			Attributes atAttributes = m_manifest.getMainAttributes();
			Object[] keys = atAttributes.keySet().toArray();
			// Every main manifest attribute is copied into the module object settings, including
			// Main-Class and Module-ID.
			for (int i = 0; i < keys.length; i++) {
				csModuleObject.addSettingValue(keys[i].toString(), atAttributes.getValue(keys[i].toString()));
			}
		}

		// module.properties file
		ZipEntry zeModuleAbout = m_jarFile.getEntry(FOLDER_MODULE_FILES + FILE_MODULE_PROPERTIES + FILE_EXT_PROPERTIES);
		HashMap hmDisplayValues;
		if (null != zeModuleAbout) {
			try {
				Properties prop = new Properties();
				prop.load(m_jarFile.getInputStream(zeModuleAbout));
				Enumeration enu = prop.keys();
				while (enu.hasMoreElements()) {
					String sKey = (String)enu.nextElement();
					String sValue = prop.getProperty(sKey);
					Setting setting = new Setting();
					setting.setTranslatableValues(true);
					setting.setName(sKey);
					// Each setting starts with an empty per-locale display map. The localized
					// property files below fill it by locale code.
					hmDisplayValues = new HashMap();
					SettingValue sv = new SettingValue(sValue, hmDisplayValues);
					Vector vValue = new Vector();
					vValue.add(sv);
					setting.setValues(vValue);
					// add setting into module's object
					csModuleObject.setSingleSettingObject(setting);
				}

				// module_ln.properties files
				Enumeration enuLocales = getModulePropertiesLocales().elements();
				while (enuLocales.hasMoreElements()) {
					String sLocale = (String)enuLocales.nextElement();
					// For example, locale "de" reads currentmodule/module_de.properties.
					ZipEntry zeModuleAboutLocale = m_jarFile.getEntry(FOLDER_MODULE_FILES + FILE_MODULE_PROPERTIES + "_" + sLocale + FILE_EXT_PROPERTIES);
					if (null != zeModuleAboutLocale) {
						Properties propLocal = new Properties();
						propLocal.load(m_jarFile.getInputStream(zeModuleAboutLocale));
						Enumeration enuLocalKeys = propLocal.keys();
						while (enuLocalKeys.hasMoreElements()) {
							String sKey = (String)enuLocalKeys.nextElement();
							Setting setting = csModuleObject.getSingleSettingObject(sKey);
							// Localized keys that are absent from the base module.properties are
							// ignored.
							if (null != setting) {
								hmDisplayValues = ((SettingValue)setting.getValues().elementAt(0)).getDisplayValueMap();
								hmDisplayValues.put(sLocale, propLocal.getProperty(sKey));
							}
						}
					}
				}
			}
			catch (Exception e) {
				Log.log(DT, 1, e);
			}
		}
		// store the settings in the module config
		moduleConfig.setModuleObjectSettings(csModuleObject);
	}
		
	/**
	 * This is the fixed set of locale suffixes searched for module_<locale>.properties. Other
	 * locales are never read.
	 */
	private Vector getModulePropertiesLocales() {
		Vector v = new Vector();
		v.add("en");
		v.add("de");
		v.add("es");
		v.add("fr");
		v.add("it");
		v.add("ja");
		v.add("pl");
		v.add("pt");
		v.add("ru");
		v.add("cs");
		v.add("hu");
		v.add("sk");
		v.add("zh_CN");
		v.add("zh_TW");
		return v;
	}

	private String getGadgetDN(File file, String sContainerFDN, PCO selectedPCO) {
		String sGadgetDN = null;
		String sClassName = getPackageClassName(file);
		try {
			Vector vAllGadgets = selectedPCO.getGadgetDNList();
			if (null != vAllGadgets) {
				Enumeration enu = vAllGadgets.elements();
				while (enu.hasMoreElements()) {
					String sGadgetName = enu.nextElement().toString();
					// Matching is by gadget class name. When the class name is null or no gadget
					// matches, a new unique DN is made from the file name.
					if (getGadgetClassName(sGadgetName).equals(sClassName)) {
						sGadgetDN = sGadgetName;
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.log(DT, 1, e);
		}
		if (null == sGadgetDN) {
			try {
				String sGadgetName = file.getName();
				// This assumes the name ends in ".npg". For example, "Clock.npg" gives the base
				// name "Clock" for the new DN.
				sGadgetDN = m_portalConn.getUniqueDN(sGadgetName.substring(0, sGadgetName.length()-FILE_EXT_GADGET.length()), sContainerFDN);
			} catch (Exception e) {
				Log.log(DT, 1, e);
			}
		}
		return sGadgetDN;
	}

	public String getGadgetClassName(String sDN) throws PortalDirectoryException {
		return m_portalConn.readStringAttribute(sDN, "bhInstanceClassName");
	}
	
	public static String getPackageClassName(File file) {
		String sClassName = null;
		try {
			if (file.canRead()) {
				ZipFile zf = new ZipFile(file);
				ZipEntry ze = zf.getEntry(FILENAME_GADGET_SETUP);
				StringBuffer sb = new StringBuffer();
				InputStream is = zf.getInputStream(ze);
				byte[] buffer = new byte[4096];
				int iSize = is.read(buffer);
				while(iSize != -1) {
					sb.append(new String(buffer));
					iSize = is.read(buffer);
				}
				String sStart = sb.toString();
				// This takes the text between the first <GADGETCODE> and the first </GADGETCODE>.
				// If either tag is missing, substring throws, and null is returned after logging.
				sClassName = sStart.substring(sStart.indexOf(TAG_OPEN_GADGET_CLASS_NAME)+TAG_OPEN_GADGET_CLASS_NAME.length(), sStart.indexOf(TAG_CLOSE_GADGET_CLASS_NAME));
				zf.close();
			}
		} catch (Exception e) {
			Log.log(DT, 1, e);
		}
		return sClassName;
	}
	
	private InputStream findI18NEntry(String sFilename, Locale locale) {
		InputStream is = null;
		String sName;
		String sExt;
		// A dot inside a directory name is treated as the extension start here, unlike
		// getLocalizedEntry.
		int iDotPos = sFilename.lastIndexOf('.');
		if (-1 == iDotPos) {
			sName = sFilename;
			sExt = "";
		}
		else {
			sName = sFilename.substring(0, iDotPos);
			sExt = sFilename.substring(iDotPos);
		}
		try {
			String sEntry;
			ZipEntry ze = null;

			// check filename_locale.ext
			sEntry = ENTRY_RESOURCES + "/" + sName + "_" + locale.toString() + sExt;
			ze = m_jarFile.getEntry(sEntry);
			
			// language locale
			if (null == ze) {
				sEntry = ENTRY_RESOURCES + "/" + sName + "_" + locale.getLanguage() + sExt;
				ze =  m_jarFile.getEntry(sEntry);
				
				// use default
				if (null == ze) {
					sEntry = ENTRY_RESOURCES + "/" + sFilename;
					ze =  m_jarFile.getEntry(sEntry);
				}
			}
			if (null != ze)
				is = m_jarFile.getInputStream(ze);
		} catch (Exception e) {
			Log.log(DT, 1, e);
		}
		return(is);
	}
	
	private ZipEntry getLocalizedEntry(String sFilename, Locale locale) {
		ZipEntry ze = null;
		// A null locale, as in install, falls back to the JVM default locale.
		if (null == locale)
			locale = Locale.getDefault();
		try {
			String sName;
			String sExt;
			int iDotPos = sFilename.lastIndexOf('.');
			// The dot must come after the last "/", so "Resources/a.b/file" is not split inside
			// the folder name.
			if (iDotPos > sFilename.lastIndexOf('/')) {
				sName = sFilename.substring(0, iDotPos);
				sExt = sFilename.substring(iDotPos);
			}
			else {
				sName = sFilename;
				sExt = "";
			}

			String sEntry;

			// check filename_locale.ext
			sEntry = sName + "_" + locale.toString() + sExt;
			ze = m_jarFile.getEntry(sEntry);
			
			// language locale
			if (null == ze) {
				sEntry = sName + "_" + locale.getLanguage() + sExt;
				ze =  m_jarFile.getEntry(sEntry);
				
				// use default
				if (null == ze) {
					sEntry = sFilename;
					ze =  m_jarFile.getEntry(sEntry);
				}
			}
		} catch (Throwable e) {
			Log.log(DT, 1, e);
		}
		return(ze);
	}

	/**
	 * returns an array of all .npg file names minus the "packages/" path
	 */
	private String[] getGadgetNames() {
		ZipEntry[] zeGadgets = getGadgetEntries();
		String[] names = new String[zeGadgets.length];
		for (int i = 0; i < zeGadgets.length; i++) {
			// Only the "packages/" prefix is removed, so nested paths keep their subfolders.
			names[i] = zeGadgets[i].getName().substring("packages/".length());
		}
		return(names);
	}
	
	/**
	 * returns an array of all .npm file names minus the "packages/" path
	 */
	private String[] getModuleNames() {
		ZipEntry[] zeModules = getModuleEntries();
		String[] names = new String[zeModules.length];
		for (int i = 0; i < zeModules.length; i++) {
			names[i] = zeModules[i].getName().substring("packages/".length());
		}
		return(names);
	}
	
	private String getZipEntry(int iSelector) {
		String sEntry = null;
		for (int i = 0; i < ZIP_ENTRIES.length; i++) {
			if (((Integer)(ZIP_ENTRIES[i][0])).intValue() == iSelector) {
				sEntry = (String)ZIP_ENTRIES[i][1];
				break;
			}
		}
		return(sEntry);
	}
	
	/**
	 * @return all .npg entries in the "packages/" folder
	 */
	private ZipEntry[] getGadgetEntries() {
		Vector vecEntries = new Vector();
		Enumeration enu = m_jarFile.entries();
		while (enu.hasMoreElements()) {
			ZipEntry zeString = (ZipEntry)enu.nextElement();
			// This matches .npg files at any depth under packages/.
			if (zeString.getName().startsWith("packages/") && zeString.getName().endsWith(FILE_EXT_GADGET)) {
				vecEntries.add(zeString);
			}
		}
		return((ZipEntry[])(vecEntries.toArray(new ZipEntry[0])));
	}

	/**
	 * @return all .npm entries in the "packages/" folder
	 */
	private ZipEntry[] getModuleEntries() {
		Vector vecEntries = new Vector();
		Enumeration enu = m_jarFile.entries();
		while (enu.hasMoreElements()) {
			ZipEntry zeString = (ZipEntry)enu.nextElement();
			if (zeString.getName().startsWith("packages/") && zeString.getName().endsWith(FILE_EXT_PORTAL_MODULE)) {
				vecEntries.add(zeString);
			}
		}
		return((ZipEntry[])(vecEntries.toArray(new ZipEntry[0])));
	}

	private PortalModuleInstaller m_installer = null;
	private Manifest m_manifest = null;
	
	/**
	 * loads the installer class named in the manifest and hands it the install data
	 */
	private void loadInstaller(String sContainerDN) {
		if (null != m_manifest) {
			Attributes atAttributes = m_manifest.getMainAttributes();
			String sValue = atAttributes.getValue(KEY_MODULE_INSTALLER);
			if (null != sValue) {
				// load the installation class
				try {
					// The installer class is loaded from this archive, with this class's loader as
					// parent, so it can implement PortalModuleInstaller. A class that does not
					// implement it throws ClassCastException, which is only logged, leaving
					// m_installer null.
					m_installer = (PortalModuleInstaller)(
					new NPSClassLoader(
							m_jarFile.getName(), this.getClass().getClassLoader()).loadClass(sValue).newInstance());
					if (null != m_installer) {
						// init must come before setData, so the installer sees the connection and
						// destination folder before the other values.
						m_installer.init(m_portalConn, m_fDestFolder.getAbsolutePath());
						m_installer.setData(PortalModuleInstaller.INDEX_FILE_ARCHIVE, m_fArchiveFile);
						m_installer.setData(PortalModuleInstaller.INDEX_STRING_WEB_SERVER_ADDRESS, m_sWebServerAddress);
						m_installer.setData(PortalModuleInstaller.INDEX_STRING_PCO_DN, sContainerDN);
						m_installer.setData(PortalModuleInstaller.INDEX_FILE_DEST_FOLDER, m_fDestFolder);
					}
				} catch (Exception e) {
					Log.log(DT, 1, e);
				}
			}
		}
	}
	
	private boolean installGadget(
		File file, 
		File rootPackageFolder, 
		String sWebServerAddress, 
		String sGadgetDN, 
		String sParentFDN,
		boolean bInstall) {
		UnZipGadget unzipGadget = null;
		boolean bInstalled = false;
		try {
			unzipGadget = new UnZipGadget(file.getAbsolutePath());
			bInstalled = unzipGadget.installGadget(m_portalConn, rootPackageFolder.getAbsolutePath(), sWebServerAddress, sGadgetDN, sParentFDN, bInstall, false);
		} catch (Throwable t) {
			// these error codes mean the package was already installed
			int iError = t.getLocalizedMessage().indexOf("-606");
			if (-1 == iError)
				iError = t.getLocalizedMessage().indexOf("error code 68");
			if (-1 == iError)
				Log.log(DT, 1, "Error installing gadget: " + sGadgetDN + " (" + file.getAbsolutePath() + ")", t);
			else
				Log.log(DT, 3, "Warning: gadget already installed " + sGadgetDN + " (" + file.getAbsolutePath() + ")");
		}
		return(bInstalled);
	}

	private Document getXSL(String sXML, Locale locale) {
		Document document = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// be sure to set this true, else an error
			// org.xml.sax.SAXParseException: Prefix must resolve to a namespace:c
			// gets thrown when an xsl attribute with a non-xsl prefix is encountered
			factory.setNamespaceAware(true);

			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();
			DOMResult result = new DOMResult();
			transformer.transform(new StreamSource(new StringReader(sXML)), result);
			// now we have the xml as a DOM node, so do stuff to it.
			Node node = result.getNode(); // the document
			NodeList nl = node.getChildNodes();
			// Only top-level processing instructions are examined, and the first one found decides
			// the result.
			for (int iFind = 0; iFind < nl.getLength(); iFind++) {
				Node nToEvaluate = nl.item(iFind);
				if (Node.PROCESSING_INSTRUCTION_NODE == nToEvaluate.getNodeType()) {
					// found the XSL reference
					String sXSLTag = nToEvaluate.getNodeValue(); // of the format: xsl-stylesheet type="text/xsl" href="layer_am.xsl
					// if it contains href
					InputStream is;
					int iStart = sXSLTag.indexOf(MARKER_HREF);
					if (0 <= iStart) {
						int iEnd;
						String sXSLFileName;
						// This skips past "href" plus the two characters '=' and the opening
						// quote. For example, href="layer.xsl" yields layer.xsl, which assumes
						// double quotes and no spaces around '='.
						iStart += MARKER_HREF.length()+2;
						iEnd = sXSLTag.indexOf('\"', iStart);
						sXSLFileName = sXSLTag.substring(iStart, iEnd);
						is = findI18NEntry(sXSLFileName, locale);
					}
					else {
						is = findI18NEntry(DEFAULT_FILE_XSL, locale);
					}
					if (null != is) {
						DocumentBuilder documentBuilder = factory.newDocumentBuilder();
						Node nDocument = documentBuilder.parse(is);
						if (Node.DOCUMENT_NODE == nDocument.getNodeType()) {
							// Only the stylesheet root's direct children are scanned for
							// xsl:include. Each one is replaced inline with the localized file
							// from Resources, so includes resolve inside the archive.
							NodeList nlIncludes = nDocument.getFirstChild().getChildNodes();
							for (int iInclude = 0; iInclude < nlIncludes.getLength(); iInclude++) {
								Node nInclude = nlIncludes.item(iInclude);
								if (MARKER_INCLUDE.equalsIgnoreCase(nInclude.getNodeName())) {
									// replace this node with the contents of new stream
									DOMUtil.replaceNode(nInclude, DOMUtil.XMLToDOM(
											findI18NEntry(nInclude.getAttributes().getNamedItem("href").getNodeValue(), locale), "UTF-8"));
								}
							}
							return((Document)nDocument);
						}
					}
					// A processing instruction whose stylesheet cannot be found gives null, and
					// the XML is then shown untransformed.
					return(document);
				}
			}
		} catch (Exception ex) {
			Log.log(DT, 1, ex);
		}
		return(document);
	}
	
	/**
	 * This carries an archive file and an optional CN, which is passed unchanged into the matching
	 * constructor.
	 */
	public static class PortalModuleDescriptor {
		File m_fArchiveFile;
		String m_sModuleCN;
		PortalModuleDescriptor(File fArchiveFile, String sModuleCN) {
			m_fArchiveFile = fArchiveFile;
			m_sModuleCN = sModuleCN;
		}
	}

}
