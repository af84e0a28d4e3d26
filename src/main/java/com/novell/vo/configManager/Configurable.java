package com.novell.vo.configManager;

import com.novell.vo.gadgetManager.GadgetInstanceException;

import java.io.BufferedWriter;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

/**
 * Implemented by gadget code that supplies its own configuration UI and handles the actions that
 * come back from it.
 */
public interface Configurable
{
	/**
	*	Singles out an interface item, and configures it. This allows the should-be-configurable element
	*	to pop up a box and ask for information on a single configuration element and then call
	*	configureComplete() on the callback when it is done.
	*/
	public void configureSetting(String settingName, ConfigData data, boolean isModal, 
				ConfigurationComplete callback);
	
	/**
	*	Singles out an interface item, and returns a textual representation of the data.
	*	This allows the configuration dialog to get a hold of the data for the gadget in the
	*	current state. The returned text should alert the user to the state of the particular item,
	*	such as "Gadget is currently allowed to buttonize, but is not allowed to input".
	*/
	public String getTextualRepresentationOfSetting( String settingName, 
            ConfigData data, boolean isModal );
	
	/**
	*	Outputs config data to the configuration system. This is done by outputting the data directly
	*	as HTML to the attached BufferedWriter object. Any errors are reported by throwing a
	*	GadgetInstanceException. Use writer.write("string") to output what should be sent to the browser.
	*	
	*	The document can be used to create new elements which may be required. This is especially useful
	*	in the creation of SELECT or other HTML elements.
	*/
	public void getConfigData(HttpServletRequest req, BufferedWriter writer,
                              Document doc)
		throws GadgetInstanceException;
	
	/**
	*	Allows the Gadget Code to handle it's own config data. This stuff can be done by the Configurator,
	*	but is easier if handled where the data is required the most. This is considered to be more or less
	*	an internal method, as it used internally.
	*/
	public void onConfigAction(HttpServletRequest req)
		throws GadgetInstanceException;
    
  
}
