package com.novell.vo.configManager.directoryConfig;

import java.io.File;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Wizard step choosing a typical or custom install; other steps read the choice through
 * getConfigType.
 */
public class DirectoryConfigType implements DirectoryConfigInterface {
	
	static final String ACTION = "Type";
	
	// Submits
	private static final String SUBMIT_NEXT = "NEXT";
	
	public static final String PARAMETER_TYPE = "PARAMETER_TYPE";
	
		// XSL file
	private static final String XSL_FILE = "/portal/services/com.novell.vo.configManager.directoryConfig.DirectoryConfigWizard/skins/default/devices/default/DirectoryConfigType.xsl";
	
	/**
	 * Joined to the install path with plain concatenation, so the install path must not end with a
	 * separator.
	 */
	private static final String PSP_DIRECTORY = File.separator + "WEB-INF";
	
	private static final String SERVLET_PROPERTIES_FILE_NAME = "PortalServlet.properties";
	
	// Expected types
	public static final String TYPE_TYPICAL = "TYPE_TYPICAL";
	public static final String TYPE_CUSTOM = "TYPE_CUSTOM";
	
	// The type of install in progress
	private String m_sType;
	
	public DirectoryConfigType()
		{
			// Typical is the default until the user submits a choice.
			m_sType = TYPE_TYPICAL;
		}

		//------------------------------------------------------------------------------
	// Name				: getActionNames()
	//
	// Description	:	Get the actionNames that this class uses
	//
	// Parameters	:	none
	//
	// Returns		:	String[]
	//------------------------------------------------------------------------------
	public String[]  getActionNames()
		{
		return new String[]{
		ACTION	
		};
		}
	
	//------------------------------------------------------------------------------
	// Name			:	getData()
	//
	// Description	:	Implements DirectoryConfigInterface.getData()
	//
	// Parameters	:	request, settings
	//
	// Returns		:	String
	//------------------------------------------------------------------------------
	public String getData(HttpServletRequest request, Hashtable settings)
		{
		// Xml to return
		String sXML = null;

		// When the user clicks a submit
		if (null != request) 
			{
			// If the user clicked next
			if (null != request.getParameter(SUBMIT_NEXT))
				{
				// The submitted type is stored as sent; a missing parameter stores null.
				getParameters(request);
								
				// Hashtable.put throws NullPointerException if the submitted type was absent.
				setSettings(settings);
				}
			else 
				{
				// Does PortalServlet.properties already exist
				File fPSPPropertiesFile = new File(DirectoryConfigWizard.getInstallPath(settings) + PSP_DIRECTORY, SERVLET_PROPERTIES_FILE_NAME );

				// If properties file does not exist
				if (false == fPSPPropertiesFile.exists())
					{
					// Get the page	
					sXML = getXML();
					}
				}
			}
		
		// When the page is skipped the type is never put in settings, so getConfigType returns
		// null and the step is treated as not typical.
		return sXML;
		}
	
	//------------------------------------------------------------------------------
	// Name			:	doConfig()
	//
	// Description	:	implements DirectoryConfigInterface.doConfig()
	//
	// Parameters	:	settings
	//
	// Returns		:	none
	//------------------------------------------------------------------------------
	public SummaryItem doConfig(Hashtable settings)
		{
		return null;
		}
	
	//------------------------------------------------------------------------------
	// Name			:	getProgress()
	//
	// Description	: implements DirectoryConfigInterface.getProgress()
	//
	// Parameters	:	none
	//
	// Returns		:	String
	//------------------------------------------------------------------------------
	public String getProgress()
		{
		return null;
		}
	
	//------------------------------------------------------------------------------
	// Name			:	reset()
	//
	// Description	: implements DirectoryConfigInterfac.reset()
	//
	// Parameters	:	settings
	//
	// Returns		:	none
	//------------------------------------------------------------------------------
	public void reset(Hashtable settings)
		{
			// Restores the default choice, leaving the settings untouched.
			m_sType = TYPE_TYPICAL;
		}
	
		private void getParameters(HttpServletRequest request)
		{
			m_sType = request.getParameter(PARAMETER_TYPE);
		}

	private void setSettings(Hashtable settings)
		{
			settings.put(PARAMETER_TYPE, m_sType);
		}
		
	private String getXML()
		{
		String sXML = null;

		String sXStyleSheet = XSL_FILE;
	
		// Prep the XML string
		sXML = "<?xml version=\"1.0\"?>";
		sXML += "<?xml-stylesheet type=\"text/xsl\" href=\"" + sXStyleSheet +  "\"?>";
		
		// Open this page's ACTION tag
		sXML += "<" + ACTION + ">";

		// The current choice is sent so the stylesheet can preselect it.
		sXML += "<" + DirectoryConfigType.PARAMETER_TYPE + "><![CDATA[" + m_sType + "]]></" + DirectoryConfigType.PARAMETER_TYPE + ">";
			
		// Close the ACTION tag
		sXML += "</" + ACTION + ">";
		
		// Return the XML
		return sXML;	
			
		}


	// Returns the config type
	public static String getConfigType(Hashtable settings)
		{
		// Null until Next was submitted on this page.
		return (String)settings.get(PARAMETER_TYPE);
		}

}
