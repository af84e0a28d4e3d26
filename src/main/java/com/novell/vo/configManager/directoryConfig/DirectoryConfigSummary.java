package com.novell.vo.configManager.directoryConfig;

import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Final wizard page listing the summary items collected by earlier steps.
 */
public class DirectoryConfigSummary implements DirectoryConfigInterface {

	//  Parameters
	private static final String PARAMETER_ACTION = "ACTION";
	static final String ACTION = "Summary";
	private static final String XSL_FILE = "/portal/services/com.novell.vo.configManager.directoryConfig.DirectoryConfigWizard/skins/default/devices/default/DirectoryConfigSummary.xsl";


	private static final String PARAMETER_ITEM = "PARAMETER_ITEM";

	// Submits
	private static final String SUBMIT_NEXT = "NEXT";

	
	
	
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
	// Description	:	Implements DirectoryConfigInteface.getData()
	//
	// Parameters	:	request, settings
	//
	// Returns: String
	//------------------------------------------------------------------------------
	public String getData(HttpServletRequest request, Hashtable settings)
		{
		// Return object
		String sXML = null;
		
		// If the user clicked a link
		if (null != request)
			{
			// Any other action means the user arrived from another step and needs to see the page.
			String sAction = request.getParameter(PARAMETER_ACTION); 
			
				// Show the page unless next was clicked on the Summary page
				if (false == ACTION.equals(sAction) || (null == request.getParameter(SUBMIT_NEXT)))
					{
					// Returning null only when Next comes from this page lets the wizard go on to
					// configuration.
					sXML = getXML(settings);
					}
			}
				
		return sXML;
		}

	private String getXML(Hashtable settings)
		{
		// Return string
		String sXML = null;

		String sXStyleSheet = XSL_FILE;
		
		// Declared UTF-8 because descriptions may hold localized resource text.
		sXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><?xml-stylesheet type=\"text/xsl\" href=\"" + sXStyleSheet +  "\"?>";
		
		// Open the action tag
		sXML += "<" + ACTION + ">";
		
		// Get the summary items
		Vector summaryItems = DirectoryConfigWizard.getSummaryItems(settings);
		
		// If there are items
		if (null != summaryItems) 
			{
			// The vector holding all that the items's sub items
			Vector subSummaryItemItems = null;
			
			// Iterate through each main summary item
			for (int i = 0; i < summaryItems.size(); i++)
				{
				// Get the summary item
				SummaryItem pItem = (SummaryItem)summaryItems.elementAt(i);
				 
				// One PARAMETER_ITEM element per step, holding a Description and its Item values.
				sXML += "<" + PARAMETER_ITEM + ">";
				
				// Get the description element
				sXML += "<Description>";
				
				// Add the description text
				sXML += "<![CDATA[" + pItem.getDesc() + "]]>";
				
				// Descriptions go in CDATA so DNs and localized text need no escaping; a "]]>"
				// inside would still end the section.
				sXML += "</Description>";
				
				// Get the Item sub items 
				subSummaryItemItems = pItem.getItems();
	
				// If there were items available
				if (null != subSummaryItemItems)
					{
					// Iterate through the items
					for (int j = 0; j < subSummaryItemItems.size(); j++)
						{
						sXML += "<Item>";
						
						// Sub items are converted with string concatenation, so any object type
						// works and null shows as "null".
						sXML += "<![CDATA[" + subSummaryItemItems.elementAt(j) + "]]>";
						
						sXML += "</Item>";
						}
					}
				// close parameter_item
				sXML += "</" + PARAMETER_ITEM + ">";
				}	
			}
			
		// Close action tag
		sXML += "</" + ACTION + ">";
			
		return sXML;
		}
	
	//------------------------------------------------------------------------------
	// Name			:	doConfig()
	//
	// Description	:	Implements DirectoryConfigInteface.doConfig()
	//
	// Parameters	:	settings
	//
	// Returns		:	none
	//------------------------------------------------------------------------------
	public SummaryItem doConfig(Hashtable settings)
		{
		// The summary step writes nothing.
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
	
}
