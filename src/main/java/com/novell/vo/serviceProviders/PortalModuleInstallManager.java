package com.novell.vo.serviceProviders;

import com.novell.vo.WebappUtil;
import com.novell.vo.authentication.LoginException;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.configManager.NPSVersion;
import com.novell.vo.configManager.PCO;
import com.novell.vo.configManager.directoryConfig.ParameterFilteredRequest;
import com.novell.vo.resourceSet.ResourceSetClassLoader;
import com.novell.vo.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Object to hold a list of portal modules.  It contains convenience methods to
 * work in groups with the list and to install them
 */
public class PortalModuleInstallManager extends HttpServlet {
	
	static final public String HEADER_MODULE_RESULT = "ModuleResult";
	
	private static final String PARAMETER_MODULE = PortalModuleInstallManager.class.getName()+"_MODULE";
	
	private static final String HTML_TAG_FORM = "form";
	private static final String HTML_TAG_FORM_ATTRIBUTE_ACTION = "action";
	private static final String HTML_TAG_INPUT = "input";
	private static final String HTML_TAG_INPUT_TYPE = "type";
	private static final String HTML_TAG_INPUT_TYPE_HIDDEN = "hidden";
	private static final String HTML_TAG_INPUT_NAME = "name";
	private static final String HTML_TAG_INPUT_VALUE = "value";
	
	private static final String PARAMETER_MODULE_PATH = "MODULE_PATH";
	private static final String PARAMETER_MODULE_FILE = "MODULE_FILE";
	private static final String PARAMETER_ADMIN_DN = "DN";
	private static final String PARAMETER_ADMIN_PASSWORD = "PASSWORD";
	
	private static final String KEY_LDAP_SERVER = "System.DirectoryAddress";
	private static final String KEY_LDAP_SSL = "System.DirectorySSL";
	private static final String KEY_PCODN = "System.PortalConfigurationObjectDN";

	private static final String SERVLET_PROPERTIES_FILE_PATH = 
		"/WEB-INF/PortalServlet.properties";
	
	private static final String HEADER_SERVER_HOST = "host";
	
	private static final String SYSTEM_PROPERTY_TEMP_FOLDER = "java.io.tmpdir";
	
	private static final String DT = "PortalModuleInstallManager";
	
	private ServletContext m_context = null;
	
	PortalModule[] m_modules = null;
	PortalModule m_module = null;
	
	private PCO m_PCO = null;
	
	/**
	 * Beginning of boundary always starts with "--" then the supplied 
	 * value is appended
	 */
	private static final String TAG_TYPE_MULTIPART_FORM = "multipart/form-data";
	private static final String TAG_MULTIPART_FORM_DATA_BOUNDARY = "boundary=";
	private static final String TAG_ENTRY_NAME = "name=\"";
	private static final String TAG_FILE_NAME = "filename=\"";
	
	/****************************************************************************
	 * FilenameFilter class for finding NPMs in a directory
	 ***************************************************************************/
	public static class PortalModuleFilenameFilter implements FilenameFilter {
		/**
		 * Accepts strings that end in .npm and represent a readable file
		 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
		 */
		public boolean accept(File dir, String name) {
			boolean b = false;
			if (name.endsWith(".npm")) {
				File f = new File(dir, name);
				if (!f.isFile()) {
					Log.log(DT, 2,"Not a File: "+
							f.getAbsolutePath());
				} else if (!f.canRead()) {
					Log.log(DT, 2,"Cannot read: "+
							f.getAbsolutePath());
				} else {
					b = true;
				}
			} else if (name.endsWith(".npg") || name.endsWith(".xar")) {
				//ignore npg and xar files
			} else {
				Log.log(DT, 2,"Not a Module: "+name);
			}
			
			return b;
		}
		
	}
	
	/**
	 * Constructs an empty object
	 */
	public PortalModuleInstallManager() {
		super();
	}
	
	/**
	 * Constructs a map around existing modules
	 * @param modules
	 */
	PortalModuleInstallManager(PortalModule[] modules) {
		super();
		m_modules = modules;
	}

	/**
	 * Constructs a map around modules specified with the parameters
	 * @param localizedModules List of modules for which localized versions should
	 * be kept.
	 * @param conn Connection with authorization to use the TDL
	 * @param pco Location for TDL
	 * @param myLocation URL for this server
	 * @param outputDir Directory in which extracted data will be output
	 */
	public PortalModuleInstallManager(
			PortalModule.PortalModuleDescriptor[] localizedModules,
			PortalConnection conn, PCO pco, String myLocation, File outputDir)
	{
		this(getModules(localizedModules, conn, pco, myLocation, outputDir));
	}
	
	/**
	 * Constructs a map around modules specified with the parameters
	 * @param modules List of modules to map
	 * @param conn Connection with authorization to use the TDL
	 * @param pco Location for TDL
	 * @param myLocation URL for this server
	 * @param outputDir Directory in which extracted data will be output
	 */
	public PortalModuleInstallManager(File[] modules, 
			PortalConnection conn, PCO pco, String myLocation,
			File outputDir)
	{
		this(getPortalModuleDescriptors(modules), conn, pco, myLocation, 
				outputDir);
	}

	/**
	 * Constructs a map around modules specified with the parameters
	 * @param module Module to map
	 * @param moduleTitle Title of language in which module should localize
	 * @param conn Connection with authorization to use the TDL
	 * @param pco Location for TDL
	 * @param myLocation URL for this server
	 * @param outputDir Directory in which extracted data will be output
	 */
	public PortalModuleInstallManager(File module, String moduleTitle, 
			PortalConnection conn, PCO pco, String myLocation, 
			File outputDir)
	{
		this(new PortalModule.PortalModuleDescriptor[] {
				new PortalModule.PortalModuleDescriptor(module, moduleTitle)},
				conn, pco, myLocation, outputDir);
	}
	
	/**
	 * Constructs a map around modules specified with the parameters
	 * @param modulePath Path to the module to map
	 * @param moduleTitle Title of language in which module should localize
	 * @param conn Connection with authorization to use the TDL
	 * @param pco Location for TDL
	 * @param myLocation URL for this server
	 * @param outputDir Directory in which extracted data will be output
	 */
	public PortalModuleInstallManager(String modulePath, String moduleTitle, 
			PortalConnection conn, PCO pco, String myLocation, 
			File outputDir) 
	{
		this(new File(modulePath), moduleTitle, conn, pco, myLocation, 
				outputDir);
	}

	/**
	 * Constructs a map around modules specified with the parameters
	 * @param moduleOrDirectory Path to the module to map, or directory name which
	 * containing modules to map.
	 * @param conn Connection with authorization to use the TDL
	 * @param pco Location for TDL
	 * @param myLocation URL for this server
	 * @param outputDir Directory in which extracted data will be output
	 */
	public PortalModuleInstallManager(File moduleOrDirectory, 
			PortalConnection conn, PCO pco, 
			String myLocation, File outputDir)
	{
		this(moduleOrDirectory.isDirectory()?
				moduleOrDirectory.listFiles(new PortalModuleFilenameFilter()):
				new File[] {moduleOrDirectory}, conn, pco, myLocation, outputDir);
	}

	/**
	 * Constructs a map around all modules in a directory
	 * @param directory File object for directory to contain modules
	 * @param conn Connection with authorization to use the TDL
	 * @param myLocation URL for this server
	 * @param contentPath Portal context path for installed modules
	 * @param outputDir Directory in which extracted data will be output
	 */
	public PortalModuleInstallManager(File directory, 
			PortalConnection conn, String myLocation, String contentPath,
			File outputDir)
	{
		this(getModules(getPortalModuleDescriptors(
				directory.listFiles(
						new PortalModuleFilenameFilter())), 
						conn, myLocation, contentPath, outputDir));
	}

	/**
	 * Returns a list of portal module descriptors for the specified files
	 * @param files Collection of files representing Novell Portal Modules
	 * @return List of Portal Module Descriptors, one per file
	 */
	private static PortalModule.PortalModuleDescriptor[] 
			getPortalModuleDescriptors(File[] files)
	{
		PortalModule.PortalModuleDescriptor[] localizedModules = null;
		if (files == null) {
			Log.log(DT, 1, 
				"getPortalModuleDescriptors() called with no modules available to install");
		} else {
			Vector localizedModulesVector = new Vector();
			for (int i=0; i<files.length; i++) {
				try {
					localizedModulesVector.add(
							new PortalModule.PortalModuleDescriptor(files[i], null));
				} catch (Exception e) {
					Log.log(DT, 1, e);
				}
			}
			localizedModules = 
				(PortalModule.PortalModuleDescriptor[])
					localizedModulesVector.toArray(
							new PortalModule.PortalModuleDescriptor[0]);
		}
		return localizedModules;
	}
		
	/**
	 * Returns an array of PortalModule objects for a list of module descriptors
	 * @param moduleDescriptors Portal Module Descriptors for all desired modules
	 * @param conn for accessing portal configuration object
	 * @param pco for accessing portal configuration object
	 * @param myLocation for URL of this server
	 * @param outputDir to which results are output
	 * @return array of PortalModule objects one per descriptor
	 */
	private static PortalModule[] getModules(
			PortalModule.PortalModuleDescriptor[] moduleDescriptors,
			PortalConnection conn, PCO pco, String myLocation, File outputDir) 
	{
		Vector modulesVector = new Vector();
		for (int i=0; i<moduleDescriptors.length; i++) {
			try {
				add(modulesVector, new PortalModule(conn, pco, myLocation, 
						outputDir, moduleDescriptors[i]));
			} catch (Exception e) {
				Log.log(DT, 1, e);
			}
		}
		return (PortalModule[])modulesVector.toArray(new PortalModule[0]);
	}

	/**
	 * Returns an array of PortalModule objects for a list of module descriptors
	 * @param moduleDescriptors Portal Module Descriptors for all desired modules
	 * @param conn for accessing portal configuration object
	 * @param myLocation for URL of this server
	 * @param contentPath Portal context path for installed modules
	 * @param outputDir to which results are output
	 * @return array of PortalModule objects one per descriptor
	 */
	private static PortalModule[] getModules(
			PortalModule.PortalModuleDescriptor[] moduleDescriptors,
			PortalConnection conn, 
			String myLocation, String contentPath, File outputDir) 
	{
		PortalModule[] modules = null;
		if (moduleDescriptors != null) {
			Vector modulesVector = new Vector();
			for (int i=0; i<moduleDescriptors.length; i++) {
				try {
					add(modulesVector, new PortalModule(conn, myLocation, 
							contentPath, outputDir, moduleDescriptors[i]));
				} catch (Exception e) {
					Log.log(DT, 1, e);
				}
			}
			modules = (PortalModule[])modulesVector.toArray(new PortalModule[0]);
		}
		return modules;
	}

	/**
	 * Adds a module to the list.  If a module with the same ID is already in
	 * the list and the new module has a version, the old module is removed
	 * when the new version compares lower, otherwise the new module is dropped.
	 * @param result Vector in which new module is being added
	 * @param module New module
	 * @return always false
	 */
	private static boolean add(Vector result, PortalModule module) {
		boolean replaced = false;
		String moduleID = module.getModuleID();
		if (null != moduleID) {
			Enumeration e = result.elements();
			while (e.hasMoreElements()) {
				PortalModule oldModule = (PortalModule)e.nextElement();
				if (moduleID.equals(oldModule.getModuleID())) {
					String moduleVersion = module.getModuleVersion();
					if (null != moduleVersion) {
						NPSVersion v = new NPSVersion(moduleVersion);
						if (0 > v.compareTo(oldModule.getModuleVersion())) {
							result.remove(oldModule);
						} else {
							module = null;
						}
					}
					break;
				}
			}
		}
		if (null != module) result.add(module);
		return replaced;
	}

	public void init(ServletConfig cfg) throws ServletException {
		super.init(cfg);
		
		m_context = cfg.getServletContext();
		if (null == WebappUtil.getPortalServlet()) {
			WebappUtil.init(this);
		}
	}

	public void doGet(HttpServletRequest req, HttpServletResponse rsp) 
			throws IOException {
		processRequest(req, rsp);
	}
	
	public void doPost(HttpServletRequest req, HttpServletResponse rsp) 
			throws IOException {
		processRequest(req, rsp);
	}

	private void processRequest(HttpServletRequest req, HttpServletResponse rsp) 
			throws IOException {
		int result = HttpServletResponse.SC_EXPECTATION_FAILED;
		try {
			URL url = m_context.getResource(SERVLET_PROPERTIES_FILE_PATH);
			if (null != url) {
				Properties servletProperties = new Properties();
				InputStream in = url.openStream();
				servletProperties.load(in);
				in.close();
				
				String ldapHost = 
					servletProperties.getProperty(KEY_LDAP_SERVER);
				
				boolean useSsl = 
					new Boolean(
							servletProperties.getProperty(KEY_LDAP_SSL)).
								booleanValue();
				String pcoDn = servletProperties.getProperty(KEY_PCODN);
				
				String dn = null;
				String password = null;
				String moduleLocation = null;
				boolean uploaded = false;
				if (isMultiPart(req)) {
					HashMap multiPartParameters = getMultiPartParameters(req);
					dn = (String)multiPartParameters.get(PARAMETER_ADMIN_DN);
					password = (String)multiPartParameters.get(PARAMETER_ADMIN_PASSWORD);
					moduleLocation = (String)multiPartParameters.get(PARAMETER_MODULE_FILE);
					uploaded = null != moduleLocation && 
						multiPartParameters.containsKey(new File(moduleLocation));
				} else {
					dn = req.getParameter(PARAMETER_ADMIN_DN);
					password = req.getParameter(PARAMETER_ADMIN_PASSWORD);
					moduleLocation = req.getParameter(PARAMETER_MODULE_PATH);
				}

				Log.log(DT, 3,
						"Recieved parameters:");
				Log.log(DT, 3,
						"\tAdminDN=\""+dn+"\"");
				Log.log(DT, 3,
						"\tModule uploaded to \""+moduleLocation+"\"");
				
				File module = new File(moduleLocation);
				
				Log.log(DT, 3,
						"Creating connection to LDAP directory.");
				PortalConnection conn = 
					new PortalConnection(ldapHost, dn, password, useSsl);
				try {
					Log.log(DT, 3,
							"Authenticating.");
					//authenticate against ldap
					conn.login();
					
					if (module.isFile()) {
						Log.log(DT, 3,
								"Checking Versions.");
						File packagesDir = new File(WebappUtil.getRealPath("/packages"));
					
						File oldModule = new File(packagesDir, module.getName());
						if (oldModule.exists() && 0 < new NPSVersion(module).compareTo(oldModule)) {
							Log.log(DT, 3, "Module is already there and up to date.");
							result = HttpServletResponse.SC_CONFLICT;
						} else {
							if (!oldModule.equals(module)) {
								copyFile(module, oldModule);
							}
							
							Log.log(DT, 3,
									"Installing module.");
							try {
								String myLocation = req.getScheme()+"://"+
										req.getHeader(HEADER_SERVER_HOST);
								//get PCO
								PCO pco = getPCO(conn, pcoDn);
	
								PortalModule moduleToInstall = new PortalModule(conn, pco, myLocation, 
									packagesDir.getParentFile(), oldModule);
								
								moduleToInstall.getData(null, null);
								
								//install
								moduleToInstall.install(
										myLocation, 
										req.getContextPath(), pco, true);
								Log.log(DT, 3,
										"Finished installing.");
								result = HttpServletResponse.SC_OK;
							} catch (Throwable e) {
								Log.log(DT, 2,
										"Error installing module", e);
								result = HttpServletResponse.
								SC_INTERNAL_SERVER_ERROR;
							}
						}
					} else {
						Log.log(DT, 2,
								"Specified module file doesn't exist!");
						//bad request
						result = HttpServletResponse.SC_BAD_REQUEST;
					}
				} catch (LoginException e) {
					Log.log(DT, 3,
							"Error authenticating using credentials provided", e);
					//forbidden
					result = HttpServletResponse.SC_FORBIDDEN;
				} finally {
					//an upload is not kept in the temp folder, so the next one is saved under its own name
					if (uploaded) module.delete();
				}
			} else {
				Log.log(DT, 1,
						"Couldn't find PortalServlet.properties file. (Maybe this head is not configured.)");
				//precondition failed
				result = HttpServletResponse.SC_PRECONDITION_FAILED;
			}
		} catch (Exception e) {
			Log.log(DT, 1,
					"An unexpected exception occurred:", e);
		}
		Log.log(DT, 3,
				"Returning code: "+result);
		
		rsp.addIntHeader(HEADER_MODULE_RESULT, result);
		
		if (HttpServletResponse.SC_OK == result || 
				HttpServletResponse.SC_CONFLICT == result) {
			rsp.setStatus(HttpServletResponse.SC_OK);
		} else {
			rsp.sendError(result);
		}
	}

	/**
	 * Returns installed module data (localized name, version...)
	 * @param request Client HTTP request from which module can be determined 
	 * or null for the default module.
	 * @param responseObject Place for installed data
	 * @return First non null HTML page constructed by any module or null if 
	 * there are none
	 */
	public String getData(
			javax.servlet.http.HttpServletRequest request, 
			java.util.Hashtable responseObject) {
		return getData(request, null, responseObject);
	}	

	/**
	 * Returns installed module data (localized name, version...)
	 * @param request Client HTTP request from which module can be determined 
	 * or null for the default module.
	 * @param formAction If not equal to null, causes all FORM actions in the
	 * HTML to be replaced with this string.
	 * @param responseObject Place for installed data
	 * @return First non null HTML page constructed by any module or null if 
	 * there are none
	 */
	public String getData(javax.servlet.http.HttpServletRequest request, 
			String formAction,
			java.util.Hashtable responseObject)
	{
		String data = null;
		if (null != request) {
			String moduleTitle = request.getParameter(PARAMETER_MODULE);
			if (null == moduleTitle) {
				request = new ParameterFilteredRequest(request);
			}
			PortalModule module = getModule(moduleTitle);
			while (null != module && null == 
					(data = module.getData(request, responseObject))) {
				//go to the next module
				module = getNextModule(module);
				if (!(request instanceof ParameterFilteredRequest)) {
					request = new ParameterFilteredRequest(request);
				}
			}
			if (null != data) {
				data = setFormModule(data, module.getModuleTitle(), formAction);				
			}
		} else {
			//let every module fill in the response object
			PortalModule module = getModule(null);
			while (null != module) {
				module.getData(null, responseObject);
				module = getNextModule(module);
			}
		}
		return data;
	}
	

	/**
	 * Installs the modules using the context path of the request and 
	 * appropriate URLs from the PCO.
	 * @param request for getting the context path
	 * @param pco for locating portal configuration data and URLs
	 * @return Array of messages explaining module installation status.
	 */
	public String[] install(
			javax.servlet.http.HttpServletRequest request, 
			PCO pco)
	{
		String location = ConfigManager.getMyLocation(null);
		int trimAt = location.indexOf("//");
		if (trimAt == -1) {
			trimAt = 0;
		} else {
			trimAt += 2;
			int slash = location.indexOf('/', trimAt);
			if (slash != -1) {
				trimAt = slash;
			} else {
				trimAt = location.length();
			}
		}
		location = location.substring(0, trimAt);
		return install(
				location, request.getContextPath(), pco);
	}
	
	/**
	 * Installs the modules using the supplied parameters and given certain
	 * given URLs from the PCO and the mirror paths.
	 * @param myLocation Location for this server
	 * @param mirrorPath Path for this server for synchronization
	 * @param pco for locating portal configuration data and URLs
	 * @return Array of messages explaining module installation status.
	 */
	public String[] install(String myLocation, String mirrorPath, PCO pco)
	{
		return install(myLocation, mirrorPath, pco, true);
	}
	
	/**
	 * Installs the modules using the supplied parameters and given certain
	 * given URLs from the PCO and the mirror paths.
	 * @param myLocation Location for this server
	 * @param mirrorPath Path for this server for synchronization
	 * @param pco for locating portal configuration data and URLs
	 * @param force passed on to each module's install
	 * @return Array of messages explaining module installation status.
	 */
	public String[] install(String myLocation, String mirrorPath, PCO pco, 
			boolean force)
	{
		return install(myLocation, mirrorPath, pco, force, true);
	}
	
	/**
	 * Installs the modules using the supplied parameters and given certain
	 * given URLs from the PCO and the mirror paths.
	 * @param myLocation Location for this server
	 * @param mirrorPath Path for this server for synchronization
	 * @param pco for locating portal configuration data and URLs
	 * @param force passed on to each module's install
	 * @param localize passed on to each module's install
	 * @return Array of messages explaining module installation status.
	 */
	public String[] install(String myLocation, String mirrorPath, PCO pco, 
			boolean force, boolean localize)
	{
		Vector v = new Vector();
		//sort the modules for install...
		Vector sorted = new Vector();
		for (int i = 0;i < m_modules.length;i++) {
			String s = m_modules[i].getModuleTitle();
			int location;
			for (location = 0;location < sorted.size();location++) {
				String value = (String)sorted.elementAt(location);
				if (s.compareTo(value) < 0) {
					sorted.insertElementAt(s, location);
					break;
				}
			}
			if (location == sorted.size()) sorted.add(s);
		}
		
		Log.log(DT, 3, "sorted module order");
		for (int i = 0;i < sorted.size();i++) {			
			Log.log(DT, 3, "module: "+sorted.get(i));
		}
		
		for (int i = 0;i < sorted.size();i++) {
			m_module = getModule((String)sorted.get(i));
			try {
				Log.log(DT, 3, "Installing Module: "
						+m_module.getModuleTitle());
				String errorMessage = m_module.install(myLocation, mirrorPath, pco,
						force, localize);
				Log.log(DT, 3,
						"\tDone installing: "+m_module.getModuleTitle());
				if (null != errorMessage && 0 < errorMessage.length()) {
					v.add(errorMessage);
				} else {
					v.add(m_module.getModuleTitle());					
				}
			} catch (Exception e) {
				Log.log(DT, 2, e);
				v.add(m_module.getModuleTitle()+":"+e.getLocalizedMessage());
			}
		}
		m_module = null;
		
		ResourceSetClassLoader c = ResourceSetClassLoader.getClassLoader();
		if (null != c) {
			c.refresh();
		}
		
		return (String[])v.toArray(new String[0]);
	}
	
	private PCO getPCO(PortalConnection conn, String pcoDn) {
		if (null == m_PCO) {
			try {
				m_PCO = new PCO(conn, pcoDn);
			} catch (Exception e) {
				Log.log(DT, 1,
						"Couldn't load PCO from "+pcoDn, e);
			}
		}
		return m_PCO;
	}
	
	/**
	 * @return Returns the list of modules being managed.
	 */
	public PortalModule[] getModules() {
		return m_modules;
	}

	public PortalModule getCurrentModule() {
		PortalModule result = m_module;
		if (null == result && null != m_modules && 0 != m_modules.length) {
			result = m_modules[0];
		}
		return result;	
	}
	
	private PortalModule getModule(String title) {
		PortalModule result = null;
		if (null != title) {
			int index;
			for (index=0; index<m_modules.length; index++) {
				if (m_modules[index].getModuleTitle().equals(title)) {
					result = m_modules[index];
					break;
				}
			}
		} else {
			if (0 < m_modules.length) result = m_modules[0];
		}
		return result;
	}
	
	private PortalModule getNextModule(PortalModule module) {
		PortalModule result = null;
		if (null != module) {
			int index;
			for (index=0; index<m_modules.length-1; index++) {
				if (m_modules[index].equals(module)) {
					result = m_modules[index+1];
					break;
				}
			}
		} else {
			result = m_modules[0];
		}
		return result;		
	}
	
	private static String setFormModule(String html, String moduleTitle, 
			String formAction)
	{
		String result = html;
		
		try {
			DocumentBuilderFactory docFactory = 
				DocumentBuilderFactory.newInstance();
			docFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false);
			DocumentBuilder docBuilder = 
				docFactory.newDocumentBuilder();
			Document doc = 
				docBuilder.parse(
						new ByteArrayInputStream(html.getBytes("UTF-8")));
			
			setFormModule(doc, moduleTitle, formAction);

			TransformerFactory transFact = TransformerFactory.newInstance();
			Transformer trans = transFact.newTransformer();
			Properties props = new Properties();
			props.put(OutputKeys.METHOD, "xml");
			props.put(OutputKeys.ENCODING, "UTF-8");
			props.put(OutputKeys.INDENT, "yes");
			trans.setOutputProperties(props);
			StringWriter sw = new StringWriter();
			DOMSource source = new DOMSource(doc);
			StreamResult streamResult = new StreamResult(sw);
			trans.transform(source, streamResult);
			result = sw.toString();
		} catch (Exception e) {
			Log.log(DT, 2, e);
		}
		return result;
	}
		
	private static Node setFormModule(Node node, String moduleTitle, 
			String formAction)
	{
		if (HTML_TAG_FORM.equalsIgnoreCase(node.getNodeName())) {
			//node is a form, insert an entry into it for the module
			Document doc = node.getOwnerDocument();
			if (null == doc && node instanceof Document) doc = (Document)node;
			if (null != doc) {
				Element module = doc.createElement(HTML_TAG_INPUT);
				module.setAttribute(HTML_TAG_INPUT_TYPE, 
						HTML_TAG_INPUT_TYPE_HIDDEN);
				module.setAttribute(HTML_TAG_INPUT_NAME, PARAMETER_MODULE);
				module.setAttribute(HTML_TAG_INPUT_VALUE, moduleTitle);
				node.appendChild(module);
				if (null != formAction) {
					((Element)node).setAttribute(HTML_TAG_FORM_ATTRIBUTE_ACTION, 
							formAction);
				}
			}
		} else {
			NodeList children = node.getChildNodes();
			int i;
			for (i=0; i<children.getLength(); i++) {
				setFormModule(children.item(i), moduleTitle, formAction);
			}
		}
		return node;
	}
	
	private static void copyFile(File source, File destination) 
			throws IOException
	{
		InputStream input = new FileInputStream(source);
		if (destination.isDirectory()) {
			destination = new File(destination, source.getName());
		}
		OutputStream output = new FileOutputStream(destination);

		byte[] buffer = new byte[4096];
		int cnt;
		while (-1 != (cnt = input.read(buffer))) {
			output.write(buffer, 0, cnt);
		}
		
		output.flush();
		output.close();
		input.close();
		
		destination.setLastModified(source.lastModified());
	}

	private boolean isMultiPart(HttpServletRequest request) {
		boolean result = false;

		String contentType = request.getContentType();
		if (null != contentType && 
				contentType.toLowerCase().startsWith(TAG_TYPE_MULTIPART_FORM)) 
		{
			result = true;
		}
		
		return result;
	}
	
	private HashMap getMultiPartParameters(HttpServletRequest request) 
			throws IOException {
		HashMap result = new HashMap();
		
		String boundary = getMultiPartParameterBoundary(request);
		String encoding;
		if (2 < m_context.getMajorVersion() || 
				(2 == m_context.getMajorVersion() && 
				3 <= m_context.getMinorVersion())) {
			encoding = "UTF-8";
		} else {
			encoding = null;
		}		
		
		ServletInputStream in = request.getInputStream();
		byte[] buffer = new byte[4096];
		in.readLine(buffer, 0, buffer.length);
		while (getEntry(in, encoding, boundary, result)) { }
		
		return result;
	}
	
	private String getMultiPartParameterBoundary(HttpServletRequest request) {
		String result = null;
		
		String contentType = request.getContentType();
		
		//boundary lines in the body are "--" followed by the declared value
		result = "--" + contentType.substring(
				contentType.indexOf(TAG_MULTIPART_FORM_DATA_BOUNDARY)+
				TAG_MULTIPART_FORM_DATA_BOUNDARY.length());
		
		return result;
	}
	
	private boolean getEntry(ServletInputStream in, String encoding, 
			String boundary, HashMap map) {
		boolean result = true;
		try {
			byte[] buffer = new byte[4096];
			in.readLine(buffer, 0, buffer.length);
			
			String content = 
				(null != encoding)?new String(buffer, encoding):new String(buffer);
			String parameterName = content.substring(
					content.indexOf(TAG_ENTRY_NAME)+TAG_ENTRY_NAME.length(),
					content.indexOf('\"', 
							content.indexOf(TAG_ENTRY_NAME)+
							TAG_ENTRY_NAME.length()));
			
			String temp;
			try {
				StringBuffer value = new StringBuffer();
				if (-1 != content.indexOf(TAG_FILE_NAME)) {
					String fileName = content.substring(
							content.indexOf(TAG_FILE_NAME)+TAG_FILE_NAME.length(), 
							content.indexOf('\"', 
									content.indexOf(TAG_FILE_NAME)+
									TAG_FILE_NAME.length()));
					if (0 < fileName.length()) {
						File uploadedFile = uploadFile(fileName, in, boundary, encoding);
						value.append(uploadedFile.getAbsolutePath());
						map.put(new File(uploadedFile.getAbsolutePath()), parameterName);
					} else {
						//skip field
						int len = in.readLine(buffer, 0, buffer.length);
						temp = (null != encoding)?
								new String(buffer, 0, len, encoding):
								new String(buffer, 0, len);
						while (!temp.startsWith(boundary)) {
							len = in.readLine(buffer, 0, buffer.length);
							temp = (null != encoding)?
									new String(buffer, 0, len, encoding):
									new String(buffer, 0, len);
						}
					}
				} else {
					int len = in.readLine(buffer, 0, buffer.length);
					temp = (null != encoding)?
							new String(buffer, 0, len, encoding):
							new String(buffer, 0, len);
					while (!temp.startsWith(boundary)) {
						if (temp.endsWith("\r\n")) {
							temp = temp.substring(0, temp.length()-2);
						} else if (temp.endsWith("\r") || temp.endsWith("\n")) {
							temp = temp.substring(0, temp.length()-1);
						}
						if (0 < temp.length()) value.append(temp);
						len = in.readLine(buffer, 0, buffer.length);
						temp = (null != encoding)?
								new String(buffer, 0, len, encoding):
								new String(buffer, 0, len);
					}
				}
				map.put(parameterName, value.toString());
			} catch (Exception e) {
Log.log(DT, 1, e);
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	private File uploadFile(String originalFileName, ServletInputStream in, String boundary, String encoding) throws IOException {
		File tempFile = null;
		String fileName = 
			originalFileName.substring(Math.max(originalFileName.lastIndexOf('/'),
					originalFileName.lastIndexOf('\\'))+1);
		String tmpDirectory = System.getProperty(SYSTEM_PROPERTY_TEMP_FOLDER);
		File saveDirectory = new File(tmpDirectory);
		tempFile = new File(saveDirectory, fileName);
		if (tempFile.exists()) {
			int dot = fileName.lastIndexOf('.');
			String extension;
			if (0 < dot) {
				extension = fileName.substring(dot);
			} else {
				extension = "";
			}
			String prefix;
			if (3 <= dot) {
				prefix = fileName.substring(0, dot);
			} else {
				prefix = "dex";
			}
			tempFile = File.createTempFile(prefix, extension, saveDirectory);
		}
		OutputStream output = new FileOutputStream(tempFile);

		byte[] buffer = new byte[64*1024];
		int cnt;
		String content;
		//skip the part's Content-Type header and the blank line after it
		in.readLine(buffer, 0, buffer.length);
		in.readLine(buffer, 0, buffer.length);
		boolean written = false;
		while (-1 != (cnt = in.readLine(buffer, 0, buffer.length))) {
			if (2 < cnt && '-' == buffer[0] && '-' == buffer[1]) {
				content = "";
				content = (null != encoding)?
						new String(buffer, 0, cnt, encoding):
						new String(buffer, 0, cnt);
				if (content.startsWith(boundary)) break;
			}
			if (written) {
				output.write('\r');
				output.write('\n');
				written = false;
			}
			if (2 <= cnt && 0x0d == buffer[cnt-2] && 0x0a == buffer[cnt-1]) {
				//hold back a trailing CRLF; it is only written once another
				//line follows, since the one before the boundary belongs to
				//the multipart framing
				cnt -= 2;
				written = true;
			}
			output.write(buffer, 0, cnt);
		}
		
		output.flush();
		output.close();
		
		return tempFile;
	}

}
