package com.novell.vo.configManager.directoryConfig;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * <P>This interface defines the methods a directory configuration component provides to the configuration wizard.</P>
 * 
 */
public interface DirectoryConfigInterface
{
	/**
	 * Returns the names of the actions this component supports.
	 * This is an action list to support one component that supports more than one action in the event we want to add additional components for those actions.
	 * 
	 * @return A String array containing the action names that this component supports.
	 */
	public String[] getActionNames();
	
	/**
	 * Returns the data source for prompting the user for input information for this action type.
	 * 
	 * @param request HttpServletRequest for the JSP request.
	 * @param h Hashtable containing the user-entered values.
	 * 
	 * @return String containing an XML document for the user, or null if there is nothing to show.
	 */
	public String getData(HttpServletRequest request, Hashtable h);
	
	/**
	 * Executes the action specified by the action type code.
	 * 
	 * @param h Hashtable containing the user-entered values.
	 * 
	 * @return SummaryItem containing the results of the action for display on the final summary sheet.
	 */
	public SummaryItem doConfig(Hashtable h);
	
	/**
	 * Returns the text string for the installation progress.
	 * 
	 * @return String containing the progress text, or null if nothing or progress not supported.
	 */
	public String getProgress();
	
	/**
	 * This method is used to forget any data stored in the session hashtable.
	 * 
	 * @param h Hashtable containing the user-entered values.
	 * 
	 */
	public void reset(Hashtable h);
	
}//end interface
