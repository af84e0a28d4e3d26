package com.novell.vo.gadgetManager;

import com.novell.vo.configManager.Configurable;

/**
 * The interface of html content gadget.
 */

public interface WebContentGadget extends Configurable {
	
	/*
	* set the content gadget configuration
	* @param the webContentConfig that stores all the gadget's information
	*/
	public void setWebContentConfig(WebContentConfig webContentConfig);
	
	/*
	* get the content gadget configuration
	* @return the webContentConfig that stores all the gadget's information
	*/
	public WebContentConfig getWebContentConfig();
	
	/*
	* get the name of the basic gadget
	* @return the name of the basic gadget
	*/
	public String getGadgetCode();
}
