package com.novell.vo.configManager.directoryConfig;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * First wizard step: a welcome page shown until the user submits Next. It collects no settings.
 */
public class DirectoryConfigWelcome implements DirectoryConfigInterface {

	/**
	 * The action name this step answers to; getXML also uses it as the root element of the page.
	 */
	static final String ACTION = "Welcome";

	// Submits
	private static final String SUBMIT_NEXT = "NEXT";

	// XSL file
	private static final String XSL_FILE = "/portal/services/com.novell.vo.configManager.directoryConfig.DirectoryConfigWizard/skins/default/devices/default/DirectoryConfigWelcome.xsl";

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

		// A silent install (no request) has nothing to show here
		if (null != request)
			{
			// Show the page until the user clicks next
			if (null == request.getParameter(SUBMIT_NEXT))
				{
				sXML = getXML();
				}
			}

		// Null means this step shows no page. That is always the case with no request, and
		// otherwise once NEXT was submitted.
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
		// The welcome step changes no settings, so it adds no row to the summary.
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
	// Description	: implements DirectoryConfigInterface.reset()
	//
	// Parameters	:	settings
	//
	// Returns		:	none
	//------------------------------------------------------------------------------
	public void reset(Hashtable settings)
		{
		}

	/**
	 * Builds a page of three parts: the XML declaration, a stylesheet instruction pointing at
	 * XSL_FILE, and an empty root element named after ACTION, i.e. <Welcome/>.
	 */
	private String getXML()
		{
		String sXML = null;

		String sXStyleSheet = XSL_FILE;

		// Prep the XML string
		sXML = "<?xml version=\"1.0\"?>";
		sXML += "<?xml-stylesheet type=\"text/xsl\" href=\"" + sXStyleSheet +  "\"?>";

		// The page has no data of its own
		sXML += "<" + ACTION + "/>";

		return sXML;
		}

	// Returns the host name of this web server as the request reached it; the wizard uses it for
	// the web server address and as the default directory server address.
	public static String getLocalAddress(HttpServletRequest request)
		{
		// The value is the host the client addressed, without the port, so it may be a name rather
		// than a numeric address.
		return request.getServerName();
		}

}
