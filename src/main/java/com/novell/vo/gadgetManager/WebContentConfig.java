package com.novell.vo.gadgetManager;

import java.util.Properties;

/**
 * Encapsulates parameters for the configuration of an html content gadget.
 */

public class WebContentConfig {

	 // the url to connect the web application
	 public String url;
	 // All the parameters that given to the web application
	 public Properties params;
	 // whether use the basic authentication
	 public boolean hasBasic;
	 // whether use the POST method to access web application
	 public boolean doPost;
}
