package com.novell.vo.configManager;

import com.novell.vo.WebappUtil;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.authentication.PortalObjectAttribute;
import com.novell.vo.debug.Debug;
import com.novell.vo.gadgetManager.GadgetManager;
import com.novell.vo.i18n.ResourceFileMap;
import com.novell.vo.sessionManager.PortalSession;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * This class represents the class and configuration information for a single 
 * gadget instance.
 *<p>
 * This class maintains the parameters needed to instantiate and configure a 
 * gadget into a portal. It also maintains the list of User Objects and Tasks 
 * to which the portal object should be assigned.
 *<p>
 * This class accesses and modifies the gadget portal objects and provides 
 * functionality to save any modified information back to the gadget portal 
 * object.
 *<p>
 * The current implementation provides:
 *<ul>
 *  <li> The public GadgetConfig() constructor creates an empty instance.
 *  <li> The public GadgetConfig(PortalConnection connection, String sFDN, 
 *       String sPortalGUID) constructor can be used to initialize a GadgetConfig.
 *  <li> The public GadgetConfig copy() method can be used to create a copy of an
 *       existing GadgetConfig.
 *</ul>
 */
public class GadgetConfig implements Cloneable, Serializable
{
static private final String DT = "GadgetConfig";

/* Identifies gadget id in the XML data headers. */
public static final String GADGETID 			= "GADGETID";
/* Identifies the FDN of the gadget in the XML data headers. */
public static final String GADGETFDN 			= "GADGETFDN";

/* The configuration setting defining the list of categories for a gadget. */
public static final String CATEGORIES_SETTING 	= "Categories";

/**
 * The PCO setting that lists the gadget categories.
 */
 public static final String GADGET_CATEGORIES = "GadgetCategories";

// Name of the SupportsTableData setting
public static final String SUPPORTS_TABLE_DATA = "SupportsTableData"; 
// Name of the SupportsFullFrame setting
public static final String SUPPORTS_FULL_FRAME = "SupportsFullFrame"; 
// Name of the AssignableGadget setting
public static final String ASSIGNABLE_GADGET   = "AssignableGadget"; 
// Name of the ServiceName setting
public static final String SERVICE_NAME        = "ServiceName"; 

public static final String FALSE = "false";
public static final String TRUE  = "true";
public static final String SUPPORTS_TABLE_DATA_DEFAULT = TRUE;
public static final String SUPPORTS_FULL_FRAME_DEFAULT = FALSE;
public static final String ASSIGNABLE_GADGET_DEFAULT   = TRUE;

/**
 * Holds the FDN of this gadget configuration object.
 */
private String	m_sFDN 					= null;
/**
 * Holds the GUID of this gadget configuration object.
 */
private String	m_sGUID 				= null;
/**
 * Holds the GUID of this gadget configuration object's portal object.
 */
private String	m_sPortalGUID 			= null;
/**
 * Holds the gadget instanceclass name of this gadget configuration object.
 */
private String	m_sInstanceClassName 	= null;
/**
 * Holds the gadget instances arguments for this gadget configuration object.
 */
private String[] m_saInstanceArgs 		= null;
/**
 * Holds the class name for this gadget configuration object.
 */
private String	m_sClassName 			= null;
/**
 * Holds the arguments for this gadget configuration object.
 */
private String[] m_saArgs 				= null;
/**
 * Holds the GadgetSettings ConfigSettings object for this gadget 
 * configuration object.
 */
private ConfigSettings  m_settings 		= null;
/**
 * Holds the list of DNs of all the Objects and Users assigned 
 * to this gadget configuration object.
 */
private Vector	m_vDNList 				= null;
/**
 * Holds the list of DNs of all the Portals assigned 
 * to this gadget configuration object.
 */
private Vector	m_vPortalDNList 		= null;
/**
 * Holds the list of DNs of all the Users assigned 
 * to this gadget configuration object.
 */
private Vector	m_vUserDNList 			= null;
/**
 * Holds the list of DNs of all the User Tasks assigned 
 * to this gadget configuration object.
 */
private Vector	m_vTaskDNList 			= null;
/**
 * Holds the version for this gadget configuration object.
 */
private String	m_sVersion 				= null;
/**
 * Holds the package name for this gadget configuration object.
 */
private String	m_sPackageName 			= null;
/**
 * Holds the list of locations for this gadget configuration object.
 */
private Vector	m_vLocation 			= null;
/**
 * Holds the gadgets avialable settings DOM record.
 */
private ObjectConfigRecord m_ocrAvail 	= null;
/**
 * Holds the gadget's available settings ConfigSettings objects.
 */
// Key is the language-specific/qualified configuration file URL. 
// Value is the ConfigSettings object.
private HashMap m_gadgetConfigSettingsCache = new HashMap(); 
/**
 * Holds the gadget object settings for this gadget configuration object.
 */
private ConfigSettings m_gadgetObjectSettings = null;
/**
 * Holds the list of gadget categories for this gadget configuration object.
 */
private Hashtable m_htCategoryList = null;
/**
 * Holds the list of parent modules for this gadget configuration object.
 */
private Vector m_vParentModuleList = null;

/**
 * Creates an empty instance of the GadgetConfig.
 */
public GadgetConfig()
{
}

/**
 * Creates instance of GadgetConfig object, using data from the 
 * gadget object.
 * <P>
 * This constructor creates an instance and reads all the
 * gadget object's data.
 *
 * @param connection Holds the connection to the User Portal.
 * @param sFDN The object's FDN.
 * @param sPortalGUID The object's portal object's GUID.
 *
 * @exception PortalDirectoryException Thrown only on severe communications
 * failures or User Portal Shared Library failures.
 */
public GadgetConfig(PortalConnection connection, String sFDN, String sPortalGUID)
	throws PortalDirectoryException
{
	Vector vCachedRecords = null;
	m_vDNList = new Vector();
	m_vTaskDNList = new Vector();

	Vector vAttributes = new Vector();
	vAttributes.add(new PortalObjectAttribute("bhObjectGUID", 3, null));
	vAttributes.add(new PortalObjectAttribute("bhClassName", 1, null));
	vAttributes.add(new PortalObjectAttribute("bhArguments", 2, null));
	vAttributes.add(new PortalObjectAttribute("bhInstanceClassName", 1, null));
	vAttributes.add(new PortalObjectAttribute("bhInstanceArguments", 2, null));
	vAttributes.add(new PortalObjectAttribute("bhObjectList", 2, null));
	vAttributes.add(new PortalObjectAttribute("bhTaskList", 2, null));
	vAttributes.add(new PortalObjectAttribute("cn", 1, null));
	vAttributes.add(new PortalObjectAttribute("bhVersion", 1, null));
	vAttributes.add(new PortalObjectAttribute("bhPackageName", 1, null));
	vAttributes.add(new PortalObjectAttribute("bhLocation", 2, null));
	vAttributes.add(new PortalObjectAttribute("bhParentModuleList", 2, null));
	vAttributes.add(new PortalObjectAttribute("bhConfig", 4, null));

	connection.readAttributes(sFDN, vAttributes);

	Vector vData = null;
	for(int i = 0; i < vAttributes.size(); i++)
	{
		PortalObjectAttribute poa = (PortalObjectAttribute)vAttributes.elementAt(i);
		vData = poa.getData();
		if(vData != null)
		{
			String sAttrName = poa.getName();
			if(sAttrName.equalsIgnoreCase("bhObjectGUID"))
			{
				if(vData.size() > 0)
				{
					// The GUID attribute comes back as bytes and is decoded with the platform
					// default charset. createObject encodes it the same way, with getBytes().
					m_sGUID = new String((byte[])vData.elementAt(0));
				}
			}
			else if(sAttrName.equalsIgnoreCase("bhClassName"))
			{
				if(vData.size() > 0)
				{
					m_sClassName = (String)vData.elementAt(0);
				}
			}
			else if(sAttrName.equalsIgnoreCase("bhArguments"))
			{
				// Multi-valued attributes keep every value, and an empty list yields an empty
				// array, not null. Single-valued attributes take only the first value.
				m_saArgs = new String[vData.size()];
				vData.toArray(m_saArgs);
			}
			else if(sAttrName.equalsIgnoreCase("bhInstanceClassName"))
			{
				if(vData.size() > 0)
				{
					m_sInstanceClassName = (String)vData.elementAt(0);
				}
			}
			else if(sAttrName.equalsIgnoreCase("bhInstanceArguments"))
			{
				m_saInstanceArgs = new String[vData.size()];
				vData.toArray(m_saInstanceArgs);
			}
			else if(sAttrName.equalsIgnoreCase("bhObjectList"))
			{
				// The directory's Vector is stored directly, not copied. It replaces the empty
				// default only when the attribute was returned.
				m_vDNList = vData;
			}
			else if(sAttrName.equalsIgnoreCase("bhTaskList"))
			{
				m_vTaskDNList = vData;
			}
			else if(sAttrName.equalsIgnoreCase("bhVersion"))
			{
				if(vData.size() > 0)
				{
					m_sVersion = (String)vData.elementAt(0);
				}
			}
			else if(sAttrName.equalsIgnoreCase("bhPackageName"))
			{
				if(vData.size() > 0)
				{
					m_sPackageName = (String)vData.elementAt(0);
				}
			}
			else if(sAttrName.equalsIgnoreCase("bhLocation"))
			{
				m_vLocation = vData;
			}
			else if(sAttrName.equalsIgnoreCase("bhParentModuleList"))
			{
				m_vParentModuleList = vData;
			}
			else if(sAttrName.equalsIgnoreCase("bhConfig"))
			{
				vCachedRecords = vData;
			}
		} //if(vData != null)
	}

	// A directory entry with no bhObjectGUID is treated as not being a gadget. The constructor
	// stops here, leaving the FDN, the portal GUID and all settings null, although the attribute
	// fields read above stay set.
	if(m_sGUID == null)
	{
		return;
	}

	m_sFDN = sFDN;
	m_sPortalGUID = sPortalGUID;
	ObjectConfig ocConfig = new ObjectConfig(sPortalGUID, m_sFDN, "bhConfig");

	// Get the settings from the attribute value list previously read.
	if(vCachedRecords != null)
	{
		ocConfig.read(vCachedRecords);
	}
	else
	{
		ocConfig.read(connection);
	}

	Vector vConfigRecords = ocConfig.getRecords();
	if ((vConfigRecords == null) || (vConfigRecords.isEmpty() == true)) 
	{	// There were no settings configured for this object.
		return;
	}

	for (Enumeration eConfigRecords = vConfigRecords.elements(); 
		eConfigRecords.hasMoreElements();) 
	{
		ObjectConfigRecord ocrCur = 
			(ObjectConfigRecord) eConfigRecords.nextElement();
		// Record type 3 holds the instance settings and type 0 holds the gadget object settings.
		// Other types are ignored. If several records share a type, the last one wins.
		if (ocrCur.getType() == 3) 
		{
			m_settings = new ConfigSettings(ocrCur);
			m_settings.readSettings();
		}
		else if (ocrCur.getType() == 0) 
		{
			m_gadgetObjectSettings = new ConfigSettings(ocrCur);
			m_gadgetObjectSettings.readSettings();
		}
	}
}

/**
 * Returns the ConfigSettings object for this gadget.
 *
 * @return The ConfigSettings object.
 */
public ConfigSettings getConfigSettings()
{
	return m_settings;
}

/**
 * Sets the ConfigSettings object for this gadget.
 *
 * @param settings The ConfigSettings object.
 */
public void setConfigSettings(ConfigSettings settings)
{
	m_settings = settings;
}

/**
 * Sets the ConfigSettings object for this gadget from an InputStream.
 *
 * @param inputStream The InputStream.
 */
public void setConfigSettings(InputStream inputStream)
{
	ObjectConfigRecord ocrSettings = new ObjectConfigRecord(inputStream);
	m_settings = new ConfigSettings(ocrSettings);
	m_settings.readSettings();
}

/**
 * Returns the gadget object ConfigSettings object.
 *
 * @return The ConfigSettings object.
 */
public ConfigSettings getGadgetObjectSettings()
{
	return m_gadgetObjectSettings;
}

/**
 * Sets the gadget object ConfigSettings object for this gadget.
 *
 * @param settings The ConfigSettings object.
 */
public void setGadgetObjectSettings(ConfigSettings settings)
{
	m_gadgetObjectSettings = settings;
	m_htCategoryList = null;
}

/**
 * Sets the gadget object ConfigSettings object for this gadget from an 
 * InputStream.
 *
 * @param inputStream The InputStream.
 */
public void setGadgetObjectSettings(InputStream inputStream)
{
	ObjectConfigRecord ocrSettings = new ObjectConfigRecord(inputStream);
	m_gadgetObjectSettings = new ConfigSettings(ocrSettings);
	m_gadgetObjectSettings.readSettings();
	m_htCategoryList = null;
}

/**
 * Sets the available gadget configuration ConfigSettings cache for this 
 * gadget.
 *
 * @param gadgetConfigSettingsCache The gadget configuration ConfigSettings 
 * cache
 */
public void setAvailableConfigSettingsCache
	(HashMap gadgetConfigSettingsCache)
{
	m_gadgetConfigSettingsCache = gadgetConfigSettingsCache;
}

/**
 * Returns the available gadget configuration ConfigSettings for this 
 * gadget.
 *
 * @param portalSession The PortalSession for the context.
 *
 * @return The ConfigSettings object.
 */
public ConfigSettings getAvailableConfigSettings(PortalSession portalSession)
{
	ConfigSettings cs = null;
	String localizedConfigFile = null;
	
	try
	{	
		// Build the pathname of the gadget's "AvailableSettings.xml" file.
		StringBuffer sbRealPathName = new StringBuffer();
		sbRealPathName.append
			(WebappUtil.getRealPath
				(GadgetManager.getPublishedResourcePathRelToCX()));
		sbRealPathName.append("/gadgets");
		sbRealPathName.append(File.separator);
		sbRealPathName.append(m_sInstanceClassName);
		sbRealPathName.append(File.separator);
		sbRealPathName.append("AvailableSettings.xml");

		// The cache key is the localized DTD URL, not the XML path. So each locale gets its own
		// parsed ConfigSettings. When there is no resource map, every locale shares the key null,
		// which HashMap accepts.
		localizedConfigFile = getLanguageFile(sbRealPathName.toString(), portalSession);
		
		// The cache is keyed by the localized DTD file URL.
		cs = (ConfigSettings)m_gadgetConfigSettingsCache.get(localizedConfigFile);
		
		if(cs == null) // We haven't cached it yet, do so.
		{
			File aFile = new File(sbRealPathName.toString());
			FileInputStream f = new FileInputStream(aFile);
			BufferedInputStream b = new BufferedInputStream(f);
			// The whole file is read into one buffer sized from File.length(), then decoded as
			// UTF-8.
			byte[] dst = new byte[(int)aFile.length()];
			b.read(dst);
			b.close();

			String xml = new String(dst, "UTF8");
			StringBuffer xmlBuffer = new StringBuffer(xml);
			
			// Remove the DOCTYPE declaration.
			int iDocType = xml.indexOf("<!DOCTYPE");
			// The file's own DOCTYPE is cut out, from "<!DOCTYPE" through the first ">" after it.
			// For each malformed case below, an empty ConfigSettings is cached under the key, so
			// the file is not reparsed on later calls.
			if (iDocType != -1) 
			{
				int iEnd = xml.indexOf(">", iDocType);
				if (iEnd <= iDocType) 
				{
					// There is a malformed AvailableSettings DTD in this 
					// gadget.
					if (Debug.isLoggable(3)) 
					{
						Debug.log
							(DT, 
							3, 
							"Malformed AvailableSettings.xml file for " 
								+ m_sInstanceClassName);
					}
					cs = new ConfigSettings();
					m_gadgetConfigSettingsCache.put(localizedConfigFile, cs);
					return cs;
				}
				xmlBuffer.delete(iDocType, iEnd+1);
			} // if (iDocType != -1)
			
			// Insert the language-specified DTD at the proper location.
			// While anything is possible, it is assumed that the <?xml header is 
			// the first thing in the file, and then white space till the DOCTYPE
			
			if ((localizedConfigFile != null) && 
				(localizedConfigFile.length() != 0))
			{
				xml = xmlBuffer.toString();
				int iXMLHdr = xml.indexOf("<?xml version");
				
				if (iXMLHdr == -1) 
				{
					// There is a malformed AvailableSettings XML file in this 
					// gadget.
					if (Debug.isLoggable(3)) 
					{
						Debug.log
							(DT, 
							3, 
							"Malformed AvailableSettings.xml file for " 
								+ m_sInstanceClassName);
					}
					cs = new ConfigSettings();
					m_gadgetConfigSettingsCache.put(localizedConfigFile, cs);
					return cs;
				}
				int iXMLHdrEnd = xml.indexOf("?>", iXMLHdr);
				if (iXMLHdrEnd <= iXMLHdr) 
				{
					// There is a malformed AvailableSettings XML file in this 
					// gadget.
					if (Debug.isLoggable(3)) 
					{
						Debug.log
							(DT, 
							3, 
							"Malformed AvailableSettings.xml file for " 
								+ m_sInstanceClassName);
					}
					cs = new ConfigSettings();
					m_gadgetConfigSettingsCache.put(localizedConfigFile, cs);
					return cs;
				}
				String insertedDTD = 
					"<!DOCTYPE config SYSTEM \"" + 
					localizedConfigFile + "\">";
				// The "+2" skips the "?>" itself, so the DOCTYPE lands straight after the XML
				// declaration. Example: for a declaration ending at index 36, the insert goes at
				// 38.
				xmlBuffer.insert(iXMLHdrEnd+2, insertedDTD);
				xml = xmlBuffer.toString();
			}
			
			StringReader stringReader = new StringReader(xmlBuffer.toString());
			
			ObjectConfigRecord ocrSettings = new ObjectConfigRecord(stringReader);
			// Type 6 marks this as the available-settings record. writeAvailableConfigDOM and
			// deleteConfigSettings use the same type.
			ocrSettings.setType(6);
			cs = new ConfigSettings(ocrSettings);
			cs.readSettings();
			
			stringReader.close();
			
			m_gadgetConfigSettingsCache.put(localizedConfigFile, cs);				
		}
	}
	catch(IOException e)
	{
		cs = new ConfigSettings();
		m_gadgetConfigSettingsCache.put(localizedConfigFile, cs);	
	}
	
	return cs;
}

/**
 * Returns the available gadget configuration DTD file for this gadget
 * that is specific to the locale of the given PortalSession object.
 *
 * @param sPath The pathanme of the AvailableSettings.dtdfile, not
 * specific to the locale.
 * @param portalSession The PortalSession instance.
 *
 * @return The available gadget configuration DTD file pathname.
 */
public String getLanguageFile(String sPath, PortalSession portalSession)
{
	String localizedConfigFile = null;

	// Create a new file that is language-specific
	ResourceFileMap rsfm = 
		GadgetManager.getGadgetResourceFileMap(m_sInstanceClassName);

	if (rsfm == null)
	{ // The gadget has no resource file map.
		// A null return tells the caller to skip DTD insertion.
		return null;
	}
	
	localizedConfigFile = rsfm.getLocalizedPath
		("AvailableSettings.dtd", portalSession, portalSession.getCurrentLocale());
	
	if(localizedConfigFile == null || localizedConfigFile.length() == 0)
	{ 
		return null;
	}
	
	StringBuffer sbCX = new StringBuffer();
	sbCX.append("file:");
	sbCX.append(WebappUtil.getRealPath("/"));
	
	// One leading slash or backslash is dropped so that the path joins onto the webapp root
	// without a doubled separator. Example: root "/app/" plus "/x/a.dtd" gives
	// "file:/app/x/a.dtd".
	if(localizedConfigFile.charAt(0) == '/' || localizedConfigFile.charAt(0) == '\\')
		sbCX.append(localizedConfigFile.substring(1));
	else
		sbCX.append(localizedConfigFile);
	
	return sbCX.toString();
}

/**
 * Sets the available gadget configuration DTD file stream for this gadget.
 *
 * @param inputStream The available gadget configuration DTD file stream.
 */
public void setAvailableConfigDOM(InputStream inputStream)
{
	m_ocrAvail = new ObjectConfigRecord(inputStream);
}

/**
 * Returns GUID of this gadget.
 *
 * @return The GUID.
 */
public String getGUID()
{
	return m_sGUID;
}

/**
 * Sets the GUID for this gadget.
 *
 * @param sGUID The GUID.
 */
public void setGUID(String sGUID)
{
	m_sGUID = sGUID;
}

/**
 * Returns GUID of the portal object of this gadget.
 *
 * @return The portal object GUID.
 */
public String getPortalGUID()
{
	return m_sPortalGUID;
}

/**
 * Sets the portal object GUID for this gadget.
 *
 * @param sPortalGUID The portal object GUID.
 */
public void setPortalGUID(String sPortalGUID)
{
	m_sPortalGUID = sPortalGUID;
}

/**
 * Returns FDN of this gadget.
 *
 * @return The FDN.
 */
public String getFDN()
{
	return m_sFDN;
}

/**
 * Sets the FDN for this gadget.
 *
 * @param sFDN The FDN.
 */
public void setFDN(String sFDN)
{
	m_sFDN = sFDN;
}

/**
 * Returns instance class name for this gadget.
 *
 * @return The instance class name.
 */
public String getGadgetInstanceClass()
{
	return m_sInstanceClassName;
}

/**
 * Sets the instance class name for this gadget.
 *
 * @param sInstanceClassName The instance class name.
 */
public void setGadgetInstanceClass(String sInstanceClassName)
{
	m_sInstanceClassName = sInstanceClassName;
}

/**
 * Returns class name for this gadget.
 *
 * @return The class name.
 */
public String getGadgetClass()
{
	return m_sClassName;
}

/**
 * Sets the class name for this gadget.
 *
 * @param sClassName The class name.
 */
public void setGadgetClass(String sClassName)
{
	m_sClassName = sClassName;
}

/**
 * Returns instance arguments for this gadget.
 *
 * @return The instance arguments.
 */
public String[] getGadgetInstanceArgs()
{
	return m_saInstanceArgs;
}

/**
 * Sets the instance arguments for this gadget.
 *
 * @param saInstanceArgs The instance arguments.
 */
public void setGadgetInstanceArgs(String[] saInstanceArgs)
{
	m_saInstanceArgs = saInstanceArgs;
}

/**
 * Returns parent module list for this gadget.
 *
 * @return The parent module list.
 */
public Vector getParentModuleList()
{
	return m_vParentModuleList;
}

/**
 * Sets the parent module list for this gadget.
 *
 * @param vParentModuleList The parent module list.
 */
public void setParentModuleList(Vector vParentModuleList)
{
	m_vParentModuleList = vParentModuleList;
}

/**
 * Returns name of this gadget.
 *
 * @return The name.
 */
public String getGadgetName()
{
	String sGadgetName = null;
	if (m_gadgetObjectSettings != null) 
	{
		sGadgetName = m_gadgetObjectSettings.getSingleSetting("Name");
	}
	// Falls back to the DN derived from the FDN when no Name is set or the Name is empty.
	if ((sGadgetName == null) || (sGadgetName.length() == 0)) 
	{
		sGadgetName = AdminAPI.getDNFromFDN(m_sFDN);
	}
	return sGadgetName;
}

/**
 * Sets the name for this gadget.
 *
 * @param sGadgetName The name.
 */
public void setGadgetName(String sGadgetName)
{
	if (m_gadgetObjectSettings == null) 
	{
		m_gadgetObjectSettings = new ConfigSettings();
	}
	m_gadgetObjectSettings.setSetting("Name", sGadgetName);
}

/**
 * Returns description of this gadget.
 *
 * @return The description.
 */
public String getGadgetDescription()
{
	String sGadgetDescription = null;
	if (m_gadgetObjectSettings != null) 
	{
		sGadgetDescription = m_gadgetObjectSettings.getSingleSetting("Description");
	}
	return sGadgetDescription;
}

/**
 * Sets the description for this gadget.
 *
 * @param sGadgetDescription The description.
 */
public void setGadgetDescription(String sGadgetDescription)
{
	if (m_gadgetObjectSettings == null) 
	{
		m_gadgetObjectSettings = new ConfigSettings();
	}
	m_gadgetObjectSettings.setSetting("Description", sGadgetDescription);
}

/**
 * Returns "SupportsTableData" setting of this gadget.
 *
 * @return <code>true</code> if the gadget supports table data.
 */
public boolean getSupportsTableData()
{
	// An absent settings object, or any value other than "false" (case-insensitive), reads as
	// true, even for SupportsFullFrame, whose stored default is "false".
	String sBool = null;
	boolean bRet = true;
	if (m_gadgetObjectSettings != null) 
	{
		sBool = m_gadgetObjectSettings.getSingleSetting(SUPPORTS_TABLE_DATA, SUPPORTS_TABLE_DATA_DEFAULT);
		if ((sBool != null) && (sBool.equalsIgnoreCase(FALSE))) 
		{
			bRet = false;
		}
		else
		{
			bRet = true;
		}
	}
	return bRet;
}

/**
 * Sets the "SupportsTableData" setting of this gadget.
 *
 * @param bSupportsTableData <code>true</code> if the gadget supports table data.
 */
public void setSupportsTableData(boolean bSupportsTableData)
{
	if (m_gadgetObjectSettings == null) 
	{
		m_gadgetObjectSettings = new ConfigSettings();
	}
	if (bSupportsTableData == true) 
	{
		m_gadgetObjectSettings.setSetting(SUPPORTS_TABLE_DATA, TRUE);
	}
	else
	{
		m_gadgetObjectSettings.setSetting(SUPPORTS_TABLE_DATA, FALSE);
	}
}

/**
 * Returns "SupportsFullFrame" setting of this gadget.
 *
 * @return <code>true</code> if the gadget supports full frame.
 */
public boolean getSupportsFullFrame()
{
	String sBool = null;
	boolean bRet = true;
	if (m_gadgetObjectSettings != null) 
	{
		sBool = m_gadgetObjectSettings.getSingleSetting(SUPPORTS_FULL_FRAME, SUPPORTS_FULL_FRAME_DEFAULT);
		if ((sBool != null) && (sBool.equalsIgnoreCase(FALSE))) 
		{
			bRet = false;
		}
		else
		{
			bRet = true;
		}
	}
	return bRet;
}

/**
 * Sets the "SupportsFullFrame" setting of this gadget.
 *
 * @param bSupportsFullFrame <code>true</code> if the gadget supports full 
 * frame.
 */
public void setSupportsFullFrame(boolean bSupportsFullFrame)
{
	if (m_gadgetObjectSettings == null) 
	{
		m_gadgetObjectSettings = new ConfigSettings();
	}
	if (bSupportsFullFrame == true) 
	{
		m_gadgetObjectSettings.setSetting(SUPPORTS_FULL_FRAME, TRUE);
	}
	else
	{
		m_gadgetObjectSettings.setSetting(SUPPORTS_FULL_FRAME, FALSE);
	}
}

/**
 * Returns "IsAssignable" setting of this gadget.
 *
 * @return <code>true</code> if the gadget is assignable.
 */
public boolean getIsAssignable()
{
	String sBool = null;
	boolean bRet = true;
	if (m_gadgetObjectSettings != null) 
	{
		sBool = m_gadgetObjectSettings.getSingleSetting(ASSIGNABLE_GADGET, ASSIGNABLE_GADGET_DEFAULT);
		if ((sBool != null) && (sBool.equalsIgnoreCase(FALSE))) 
		{
			bRet = false;
		}
		else
		{
			bRet = true;
		}
	}
	return bRet;
}

/**
 * Sets the "IsAssignable" setting of this gadget.
 *
 * @param bIsAssignable <code>true</code> if the gadget is assignable.
 */
public void setIsAssignable(boolean bIsAssignable)
{
	if (m_gadgetObjectSettings == null) 
	{
		m_gadgetObjectSettings = new ConfigSettings();
	}
	if (bIsAssignable == true) 
	{
		m_gadgetObjectSettings.setSetting(ASSIGNABLE_GADGET, TRUE);
	}
	else
	{
		m_gadgetObjectSettings.setSetting(ASSIGNABLE_GADGET, FALSE);
	}
}

/**
 * Returns "ServiceName" setting of this gadget.
 *
 * @return The service name, or the gadget's GUID if none is set.
 */
public String getServiceName()
{
	String sServiceName = null;
	if (m_gadgetObjectSettings != null) 
	{
		sServiceName = m_gadgetObjectSettings.getSingleSetting(SERVICE_NAME);
	}
	// Falls back to the GUID when no ServiceName is set or it is empty, so the result may still be
	// null.
	if ((sServiceName == null) || (sServiceName.length() == 0)) 
	{
		sServiceName = getGUID();
	}
	return sServiceName;
}

/**
 * Sets the "ServiceName" setting of this gadget.
 *
 * @param sServiceName The service name for the gadget.
 */
public void setServiceName(String sServiceName)
{
	if (m_gadgetObjectSettings == null) 
	{
		m_gadgetObjectSettings = new ConfigSettings();
	}
	m_gadgetObjectSettings.setSetting(SERVICE_NAME, sServiceName);
}

/**
 * Returns arguments for this gadget.
 *
 * @return The arguments.
 */
public String[] getGadgetArgs()
{
	return m_saArgs;
}

/**
 * Sets the arguments for this gadget.
 *
 * @param saArgs The arguments.
 */
public void setGadgetArgs(String[] saArgs)
{
	m_saArgs = saArgs;
}

/**
 * Returns the version this gadget.
 *
 * @return The version.
 */
public String getVersion()
{
	return m_sVersion;
}

/**
 * Sets the version for this gadget.
 *
 * @param sVersion The version.
 */
public void setVersion(String sVersion)
{
	m_sVersion = sVersion;
}

/**
 * Returns the package name for this gadget.
 *
 * @return The package name.
 */
public String getPackageName()
{
	return m_sPackageName;
}

/**
 * Sets the package name for this gadget.
 *
 * @param sPackageName The package name.
 */
public void setPackageName(String sPackageName)
{
	m_sPackageName = sPackageName;
}

/**
 * Returns the list of locations for this gadget.
 *
 * @return The list of locations.
 */
public Vector getLocation()
{
	return m_vLocation;
}

/**
 * Sets the list of locations for this gadget.
 *
 * @param vLocation The list of locations.
 */
public void setLocation(Vector vLocation)
{
	m_vLocation = vLocation;
}

/**
 * Returns the list of category names for this gadget.
 *
 * @return The list of category names.
 */
public Vector getCategoryList()
{
	Vector vList = new Vector();
	
	if (m_gadgetObjectSettings != null) 
	{
		String[] categories = m_gadgetObjectSettings.getSetting(CATEGORIES_SETTING);
		if (categories != null) 
		{
			for (int i = 0; i < categories.length; i++) 
			{
				vList.add(categories[i]);
			}
		}
	}
	return vList;
}

/**
 * Compares this gadget's category list to the given list of categories.
 * If every category in the given list is found in this gadget's list then
 * the result is <code>true</code>.
 *
 * @param vCategoryList The list of categories to match against.
 *
 * @return <code>true</code> if every category in the given list is found 
 * in this gadget's list, or the given list is null, or it is empty and this
 * gadget has no categories.
 */
public boolean isCategoryMatch(Vector vCategoryList)
{
	// The category table is built once and reused. Both setGadgetObjectSettings variants reset it
	// to null so it is rebuilt, but setSetting calls on the existing settings object do not reset
	// it.
	boolean bRet = false;
	
	// Load the Hashtable used for matching, if necessary.
	if (m_htCategoryList == null) 
	{
		String[] categories = null;

		Hashtable htCategoryList = new Hashtable();

		if (m_gadgetObjectSettings != null) 
		{
			categories = m_gadgetObjectSettings.getSetting(CATEGORIES_SETTING);
		}
		if (categories != null) 
		{
			for (int i = 0; i < categories.length; i++) 
			{
				String sKey = categories[i];
				htCategoryList.put(sKey, sKey);
			}
		}
		m_htCategoryList = htCategoryList;
	}
	
	// A null list matches every gadget. An empty list matches only gadgets with no categories.
	// Otherwise every requested category must be present, for example {A} matches a gadget with
	// {A, B}, but {A, C} does not.
	if (vCategoryList == null) {
		bRet = true;
	} else if (vCategoryList.size() == 0) {
		// Match gadgets that have no categories.
		if ((m_htCategoryList == null) || (m_htCategoryList.size() == 0)) {
			bRet = true;
		}
	} else if ((m_htCategoryList != null) && (m_htCategoryList.size() > 0)) {
		bRet = true;
		
		for (int j = 0; j < vCategoryList.size(); j++) {
			if (m_htCategoryList.get((String) vCategoryList.elementAt(j)) == null) 
			{ // A category does not match, so leave the loop.
				bRet = false;
				break;
			}
		}
	}
	
	return bRet;
}

/**
 * Writes the information in this instance to the Portal Directory.
 *
 * @param connection Handle to the User Portal connection.
 *
 * @exception PortalDirectoryException Thrown when the write operation suffers
 * either catastrophic failure or the FDN is not a gadget object.
 */
public void writeGadgetParameters(PortalConnection connection)
	throws PortalDirectoryException
{
	// Only bhLocation, bhParentModuleList and bhTaskList are skipped when null. The string and
	// argument attributes are written whatever their value.
	connection.writeStringAttribute(m_sFDN, "bhClassName", m_sClassName);
	connection.writeMultiStringAttribute(m_sFDN, "bhArguments", m_saArgs, true);
	connection.writeStringAttribute(m_sFDN, "bhInstanceClassName", m_sInstanceClassName);
	connection.writeMultiStringAttribute(m_sFDN, "bhInstanceArguments", m_saInstanceArgs, true);
	connection.writeStringAttribute(m_sFDN, "bhVersion", m_sVersion);
	connection.writeStringAttribute(m_sFDN, "bhPackageName", m_sPackageName);
	if (m_vLocation != null) 
	{
		String[] saArray = new String[m_vLocation.size()];
		m_vLocation.toArray(saArray);
		connection.writeMultiStringAttribute(m_sFDN, "bhLocation", saArray, true);
	}
	if (m_vParentModuleList != null) 
	{
		String[] saArray = new String[m_vParentModuleList.size()];
		m_vParentModuleList.toArray(saArray);
		connection.writeMultiStringAttribute(m_sFDN, "bhParentModuleList", saArray, true);
	}
	if (m_vTaskDNList != null) 
	{
		String[] saArray = new String[m_vTaskDNList.size()];
		m_vTaskDNList.toArray(saArray);
		connection.writeMultiStringAttribute(m_sFDN, "bhTaskList", saArray, true);
	}
}

/**
 * Writes the gadget instance configuration settings in this instance to the 
 * Portal Directory.
 *
 * @param connection Handle to the User Portal connection.
 *
 * @exception PortalDirectoryException Thrown when the write operation suffers
 * either catastrophic failure or the FDN is not a gadget object.
 */
public void writeConfigSettings(PortalConnection connection)
	throws PortalDirectoryException
{
	if (m_settings == null) 
	{
		return;
	}
	
	ObjectConfigRecord ocrSettings = new ObjectConfigRecord(m_settings);
	// Gadget ID and scheme ID are fixed at 0. Type 3 here matches the instance-settings type the
	// constructor reads back.
	ocrSettings.setGadgetID(0);
	ocrSettings.setObjectGUID(m_sGUID);
	ocrSettings.setPCO(m_sPortalGUID);
	ocrSettings.setSchemeID(0);
	ocrSettings.setType(3);
	ocrSettings.convertDOMtoXML();

	// This record is written through an ObjectConfig built on m_sGUID, while
	// writeGadgetObjectSettings builds its ObjectConfig on m_sPortalGUID.
	ObjectConfig ocConfig = new ObjectConfig(m_sGUID, m_sFDN, "bhConfig");
	ocConfig.writeRecord(connection, ocrSettings);
}

/**
 * Writes the object configuration settings in this instance to the 
 * Portal Directory.
 *
 * @param connection Handle to the User Portal connection.
 *
 * @exception PortalDirectoryException Thrown when the write operation suffers
 * either catastrophic failure or the FDN is not a gadget object.
 */
public void writeGadgetObjectSettings(PortalConnection connection)
	throws PortalDirectoryException
{
	if (m_gadgetObjectSettings == null) 
	{
		return;
	}
	
	ObjectConfigRecord ocrSettings = new ObjectConfigRecord(m_gadgetObjectSettings);
	ocrSettings.setGadgetID(0);
	ocrSettings.setObjectGUID(m_sGUID);
	ocrSettings.setPCO(m_sPortalGUID);
	ocrSettings.setSchemeID(0);
	// Type 0 matches the gadget-object record type the constructor reads back.
	ocrSettings.setType(0);
	ocrSettings.convertDOMtoXML();

	ObjectConfig ocConfig = new ObjectConfig(m_sPortalGUID, m_sFDN, "bhConfig");
	ocConfig.writeRecord(connection, ocrSettings);
}

/**
 * Deletes the gadget instance's configuration settings for its 
 * configuration file in this instance to the Portal Directory.
 *
 * @param connection Handle to the User Portal connection.
 */
public void deleteConfigSettings(PortalConnection connection)
{
	if (m_ocrAvail == null) 
	{
		return;
	}
	
	// Both the delete and the write do nothing unless an available-settings DOM was set and is
	// valid.
	if (m_ocrAvail.isValid() != true) 
	{
		return;
	}
	
	m_ocrAvail.setGadgetID(0);
	m_ocrAvail.setObjectGUID(m_sGUID);
	m_ocrAvail.setPCO(m_sPortalGUID);
	m_ocrAvail.setSchemeID(0);
	m_ocrAvail.setType(6);

	ObjectConfig ocConfig = new ObjectConfig(m_sGUID, m_sFDN, "bhConfig");
	
	// A failed delete is swallowed, so reusing an object continues even when no old record exists.
	try 
	{
		ocConfig.deleteRecord(connection, m_ocrAvail);
	}
	catch (PortalDirectoryException pde) 
	{
		// A failed delete is ignored.
	}
	
}

/**
 * Writes the gadget instance's configuration settings for its configuration 
 * file in this instance to the Portal Directory.
 *
 * @param connection Handle to the User Portal connection.
 *
 * @exception PortalDirectoryException Thrown when the write operation suffers
 * either catastrophic failure or the FDN is not a gadget object.
 */
public void writeAvailableConfigDOM(PortalConnection connection)
	throws PortalDirectoryException
{
	if (m_ocrAvail == null) 
	{
		return;
	}
	
	if (m_ocrAvail.isValid() != true) 
	{
		return;
	}
	
	m_ocrAvail.setGadgetID(0);
	m_ocrAvail.setObjectGUID(m_sGUID);
	m_ocrAvail.setPCO(m_sPortalGUID);
	m_ocrAvail.setSchemeID(0);
	m_ocrAvail.setType(6);
	m_ocrAvail.convertDOMtoXML();

	ObjectConfig ocConfig = new ObjectConfig(m_sGUID, m_sFDN, "bhConfig");
	ocConfig.writeRecord(connection, m_ocrAvail);
}

/**
 * Returns the list of DNs of all the Objects and Users assigned 
 * to this gadget.
 *
 * @return The Vector of DNs.
 */
public Vector getDNList()
{
	return m_vDNList;
}

/**
 * Sets the list of DNs of all the Objects and Users assigned to this gadget.
 *
 * @param vDNList The Vector of DNs of all the Objects and Users.
 */
public void setDNList(Vector vDNList)
{
	m_vDNList = vDNList;
}

/**
 * Returns the list of DNs of all the User Tasks assigned to this gadget.
 *
 * @return The Vector of DNs.
 */
public Vector getTaskDNList()
{
	return m_vTaskDNList;
}

/**
 * Sets the list of DNs of all the User Tasks assigned to this gadget.
 *
 * @param vTaskDNList The Vector of DNs.
 */
public void setTaskDNList(Vector vTaskDNList)
{
	m_vTaskDNList = vTaskDNList;
}

/**
 * Returns the list of DNs of Portal type for this gadget.
 *
 * @param connection The PortalConnection.
 *
 * @return The Vector of DNs.
 */
public Vector getPortalDNList(PortalConnection connection)
{
	// The Portal and User lists are computed together on first use and then kept. A later
	// setDNList does not refresh them. m_vDNList must not be null here, so this needs the
	// constructor to have run or setDNList to have been called.
	if (m_vPortalDNList == null) 
	{
		fillPortalUserLists(connection);
	}
	return m_vPortalDNList;
}

/**
 * Sets the list of DNs of Portal type for this gadget.
 *
 * @param vPortalDNList The Vector of DNs.
 */
public void setPortalDNList(Vector vPortalDNList)
{
	m_vPortalDNList = vPortalDNList;
}

/**
 * Returns the list of DNs of normal/User type for this gadget.
 *
 * @param connection The PortalConnection.
 *
 * @return The Vector of DNs.
 */
public Vector getUserDNList(PortalConnection connection)
{
	if (m_vUserDNList == null) 
	{
		fillPortalUserLists(connection);
	}
	return m_vUserDNList;
}

/**
 * Sets the list of DNs of normal/User type for this gadget.
 *
 * @param vUserDNList The Vector of DNs.
 */
public void setUserDNList(Vector vUserDNList)
{
	m_vUserDNList = vUserDNList;
}

/**
 * Fills in the class instance variables for Portal and User lists.
 *
 * @param connection Handle to the User Portal connection.
 */
private void fillPortalUserLists(PortalConnection connection)
{
	boolean bResult;
	String sDN = null;
	
	m_vPortalDNList = new Vector();
	m_vUserDNList = new Vector();
	
	for(int i = 0; i < m_vDNList.size(); i++)
	{
		sDN = (String)m_vDNList.elementAt(i);
		
		try
		{
			// A DN whose class check throws is counted as a user, not a portal.
			bResult = connection.verifyObjectClass(sDN, "bhPortal");
		}
		catch(PortalDirectoryException e)
		{
			bResult = false;
		}
		
		if(bResult == true)
		{
			m_vPortalDNList.addElement(sDN);
		}
		else
		{
			m_vUserDNList.addElement(sDN);
		}
	}
}

/**
 * @return The directory class name of a gadget object.
 */
public static String getDirectoryClass()
{
	return "bhGadget";
}

/**
* Add a package location attribute to a gadget object.
*
* @param connection Handle to the User Portal connection.
* @param location The gadget package location to add.
* @param force <code>true</code> to overwrite the information already on the 
* gadget. <code>false</code> to add a new location.
*
* @exception PortalDirectoryException Thrown when the write operation suffers
* either catastrophic failure or the FDN is not a gadget object.
*/
public void addLocation
	(PortalConnection connection, String location, boolean force)
	throws PortalDirectoryException 
{
	String[] saVals = new String[1];
	saVals[0] = location;
	// force is passed straight through as the write's overwrite flag.
	connection.writeMultiStringAttribute
		(m_sFDN, 
		"bhLocation", 
		saVals, 
		force);
}

/**
 * Create LDAP object for this gadget.
 *
 * @param connection Handle to the User Portal connection.
 * @param sFDN The FDN of the gadget object to create.
 * @param sPortalFDN The FDN of the Portal.
 *
 * @exception PortalDirectoryException Thrown when the write operation suffers
 * either catastrophic failure or the FDN is not a gadget object.
 */
public void createObject
	(PortalConnection connection, String sFDN, String sPortalFDN) 
	throws PortalDirectoryException
{
	// An instance class name is required, because it is always written as bhInstanceClassName.
	if (m_sInstanceClassName == null) 
	{
		ResourceBundle rb = ConfigManager.getResourceBundle();
		throw new PortalDirectoryException
			(rb.getString("Instance_class_name"));
	}
	
	m_sPortalGUID = connection.getObjectGUID(sPortalFDN);

	Vector vAttributes = new Vector();

	// A GUID is generated only if none is set, so a GUID assigned by the caller is kept.
	if (m_sGUID == null)
	{ 
		m_sGUID = (new GUID()).toString();
    }

	byte[] baGUID = m_sGUID.getBytes();
	Vector vGUID = new Vector();
	vGUID.add(baGUID);
	vAttributes.add
		(new PortalObjectAttribute
			("bhObjectGUID", 3, vGUID));

	PortalObjectAttribute poaTemp = null;
	
	// Make sure the cn is set to something sensible.
	String sCN = null;
    // The cn is the value of the first RDN. Example: "cn=Mail,o=Org" gives "Mail", and an FDN with
    // no "," or "=" is used whole.
    int index = sFDN.indexOf(',');
    if (index != -1) 
    {
     	sCN = sFDN.substring(0, index);
    }
    else 
    {
		sCN = sFDN;
	}
	
    index = sCN.indexOf('=');
    
    if (index != -1) 
    {
		sCN = sCN.substring(index + 1);
	}

	Vector vCN = new Vector();
	vCN.add(sCN);
	vAttributes.add(new PortalObjectAttribute("cn", 1, vCN));

	Vector vClassname = new Vector();
	vClassname.add(m_sInstanceClassName);	
	poaTemp = new PortalObjectAttribute
		("bhInstanceClassName", 1, vClassname);
	vAttributes.add(poaTemp);

	if ((m_sVersion != null) && (m_sVersion.length()>0)) 
	{
		Vector vTemp = new Vector();
		vTemp.add(m_sVersion);
		poaTemp = new PortalObjectAttribute
			("bhVersion", 1, vTemp);
		vAttributes.add(poaTemp);
	}

	if((m_saInstanceArgs != null) && (m_saInstanceArgs.length > 0))
	{
		Vector vTemp = new Vector();
		for (int i=0; i <m_saInstanceArgs.length;i++) 
		{
			vTemp.add(m_saInstanceArgs[i]);
		}

		poaTemp = new PortalObjectAttribute
			("bhInstanceArguments", 2, vTemp);
		vAttributes.add(poaTemp);
	}

	if(m_sClassName !=null && m_sClassName.length()>0)
	{
		Vector vTemp = new Vector();
		vTemp.add(m_sClassName);	
		poaTemp = new PortalObjectAttribute
			("bhClassName", 1, vTemp);
		vAttributes.add(poaTemp);
	}

	if ((m_sPackageName != null) && (m_sPackageName.length()>0)) 
	{
		Vector vTemp = new Vector();
		vTemp.add(m_sPackageName);
		poaTemp = new PortalObjectAttribute
			("bhPackageName", 1, vTemp);
			
		vAttributes.add(poaTemp);
	}

	if((m_saArgs != null) && (m_saArgs.length > 0))
	{
		Vector vTemp = new Vector();
		for (int i=0; i < m_saArgs.length;i++) 
		{
			vTemp.add(m_saArgs[i]);
		}
		poaTemp = new PortalObjectAttribute("bhArguments", 2, vTemp);
		vAttributes.add(poaTemp);
	}

	// Empty lists and strings are left out of the create, so the new object simply lacks those
	// attributes.
	if ((m_vLocation != null) && (m_vLocation.size() > 0)) 
	{
		poaTemp = new PortalObjectAttribute
			("bhLocation", 2, m_vLocation);
		vAttributes.add(poaTemp);
	}

	if ((m_vParentModuleList != null) && (m_vParentModuleList.size() > 0)) 
	{
		poaTemp = new PortalObjectAttribute
			("bhParentModuleList", 2, m_vParentModuleList);
		vAttributes.add(poaTemp);
	}

	if ((m_vTaskDNList != null) && (m_vTaskDNList.size() > 0)) 
	{
		poaTemp = new PortalObjectAttribute("bhTaskList", 2, m_vTaskDNList);
		vAttributes.add(poaTemp);
	}

	// Now we have all the params collected, we can write it out. 	
	boolean bObjectExists = false;
	// A create failure whose message contains "-606" or "error code 68" is treated as the object
	// already existing, and the object is reused. Any other failure is rethrown as a new
	// PortalDirectoryException that keeps only the message text.
	try 
 	{
		connection.createObject(sFDN, getDirectoryClass(), vAttributes);
	} 
	catch (PortalDirectoryException e) 
	{
		String msg = e.getMessage();
 		// msg may be null if the exception carries no message. In that case indexOf throws a
 		// NullPointerException instead of rethrowing the PortalDirectoryException.
 		if ((msg.indexOf("-606") != -1) || 
 			(msg.indexOf("error code 68") != -1)) 
 		{
			bObjectExists = true;
 		}
 		else 
 		{
			throw new PortalDirectoryException(msg);
		}
	}

	m_sFDN = sFDN;

	// When an existing object is reused, each attribute this instance leaves empty is removed, so
	// stale values from the earlier object do not survive. The GUID is then taken from the
	// directory, replacing any GUID generated above, and the old type-6 record is deleted before
	// the fresh writes below.
	if (bObjectExists == true) // We reused an existing object
	{
		connection.writeStringAttribute(m_sFDN, "bhVersion", m_sVersion);

		if(m_sClassName != null && m_sClassName.length()>0)
		{
			connection.writeStringAttribute(m_sFDN, "bhClassName", m_sClassName);
		}
		else 
		{
			connection.removeStringAttribute(m_sFDN, "bhClassName", null);
		}
		
		if((m_saArgs != null) && (m_saArgs.length > 0))
		{
			connection.writeMultiStringAttribute(m_sFDN, "bhArguments", m_saArgs, true);
		}
		else 
		{
			connection.removeStringAttribute(m_sFDN, "bhArguments", null);
		}
			
		connection.writeStringAttribute(m_sFDN, "bhInstanceClassName", m_sInstanceClassName);
		
		if((m_saInstanceArgs != null) && (m_saInstanceArgs.length > 0))
		{
			connection.writeMultiStringAttribute(m_sFDN, "bhInstanceArguments", m_saInstanceArgs, true);
		}
		else 
		{
			connection.removeStringAttribute(m_sFDN, "bhInstanceArguments", null);
		}
	
		if(m_sPackageName != null) 
		{
			connection.writeStringAttribute(m_sFDN, "bhPackageName", m_sPackageName);
		}
		else		
		{		
			connection.removeStringAttribute(m_sFDN, "bhPackageName", null);	
		}		
		
		// Take the GUID of the existing object.
		m_sGUID = connection.getObjectGUID(m_sFDN);
	
		deleteConfigSettings(connection);
	}
	else
	{
		// Only a newly created object is linked to the portal. A reused object is assumed to be
		// linked already.
		connection.linkObjects(sPortalFDN, m_sFDN);
	}
	
	// Add the portal as trustee of the gadget object.
	
	int rights = 4 | 2;
	
	// The rights value is 4 | 2 = 6, which grants both bits to the portal over all attributes of
	// the gadget object.
	connection.addTrustee(m_sFDN, sPortalFDN, "[All Attributes Rights]", rights, false, false);
	
	
	// These writes come after the GUID and FDN are final, because each record is stamped with
	// m_sGUID and m_sPortalGUID.
	writeConfigSettings(connection);
	writeGadgetObjectSettings(connection);
	writeAvailableConfigDOM(connection);
	
	// Make sure the gadget categories are listed on the PCO.
	Vector vCategoryList = getCategoryList();
	// Categories are only ever added to the PCO's GadgetCategories list, never removed. The PCO is
	// written only if at least one category is new. Example: PCO {A, B} plus gadget {B, C} gives
	// {A, B, C}, and one write.
	if ((vCategoryList != null) && (vCategoryList.size() > 0)) 
	{
		// Get the list of catgories on the Portal.
		PCO pco = new PCO(ConfigManager.getPCOFDN());
		ConfigSettings portalSettings = pco.getConfigSettings(connection);
		String[] categories = portalSettings.getSetting(GADGET_CATEGORIES);
		Vector vPortalCategories = new Vector();
		if (categories != null) 
		{
			for (int i = 0; i < categories.length; i++) 
			{
				vPortalCategories.add(categories[i]);
			}
		}
		
		boolean bSave = false;
		String sKey = null;
		
		// Check gadget categories and update list on Portal, if necessary.
		for (int i=0; i < vCategoryList.size(); i++) 
		{
			sKey = (String) vCategoryList.elementAt(i);
			if (PortalConnection.containsString(vPortalCategories, sKey) == null) 
			{
				bSave = true;
				vPortalCategories.add(sKey);
			}
		}
		
		if (bSave == true) 
		{
			String[] saPortalCategories = new String[vPortalCategories.size()];
			vPortalCategories.toArray(saPortalCategories);
			portalSettings.setSetting(GADGET_CATEGORIES, saPortalCategories);
			pco.writeConfigSettings(connection);
		}
	}
	
}

/**
 * Returns a copy of the current GadgetConfig instance.
 *
 * @return The copy of this instance.
 */
public GadgetConfig copy() 
{
	try
	{
		// Arrays and Vectors are cloned shallowly and ConfigSettings through copy(). The
		// available-settings cache is shared with the copy, not duplicated. m_ocrAvail is not
		// copied, and the category table is left null so the copy rebuilds it.
		GadgetConfig copy = new GadgetConfig();
		
		copy.setGUID(m_sGUID);
		copy.setFDN(m_sFDN);
		copy.setPortalGUID(m_sPortalGUID);
		copy.setGadgetInstanceClass(m_sInstanceClassName);
		if (m_saInstanceArgs != null)
		{
			copy.setGadgetInstanceArgs((String[]) m_saInstanceArgs.clone());
		}
		copy.setGadgetClass(m_sClassName);
		if (m_saArgs != null)
		{
			copy.setGadgetArgs((String[]) m_saArgs.clone());
		}
		if (m_settings != null) 
		{
			copy.setConfigSettings((ConfigSettings) m_settings.copy());
		}
		if (m_gadgetObjectSettings != null) 
		{
			copy.setGadgetObjectSettings((ConfigSettings) m_gadgetObjectSettings.copy());
		}
		if (m_vDNList != null) 
		{
			copy.setDNList((Vector) m_vDNList.clone());
		}
		if (m_vTaskDNList != null) 
		{
			copy.setTaskDNList((Vector) m_vTaskDNList.clone());
		}
		if (m_vUserDNList != null) 
		{
			copy.setUserDNList((Vector) m_vUserDNList.clone());
		}
		if (m_vPortalDNList != null) 
		{
			copy.setPortalDNList((Vector) m_vPortalDNList.clone());
		}
		copy.setVersion(m_sVersion);
		copy.setPackageName(m_sPackageName);
		if (m_vLocation != null) 
		{
			copy.setLocation((Vector) m_vLocation.clone());
		}
		if (m_gadgetConfigSettingsCache != null)
		{
			copy.setAvailableConfigSettingsCache(m_gadgetConfigSettingsCache);   
		}
		if (m_vParentModuleList != null) 
		{
			copy.setParentModuleList((Vector) m_vParentModuleList.clone());
		}
		
		return copy;
	}
	catch (Throwable e) 
	{
		throw sneakyThrow(e);
	}
}


/**
 * clone() returns copy(), not Object.clone(), so it gets the same partly deep copy.
 */
protected Object clone() throws CloneNotSupportedException
{
    return this.copy();
}

/**
 * Rethrows the given throwable unchanged, without declaring it.
 */
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
{
	// The unchecked cast lets a checked Throwable escape without being declared. The
	// RuntimeException return type exists only so that callers can write "throw".
	throw (T) thrown;
}
}
