/*
 * An IOException subtype for configuration failures. The no-argument constructor takes its message
 * from ConfigManager's resource bundle, while the other constructor uses the caller's text.
 */
package com.novell.vo.configManager;

import java.io.IOException;
import java.io.Serializable;

public class ConfigurationException extends IOException implements Serializable
{
    final public static String ERROR_WHILE_CONFIGURING = new String("There was an error while configuring.");
    
    public ConfigurationException() {
        super(ConfigManager.getResourceBundle().getString("There_was_an_error"));
    }
    
    public ConfigurationException(String msg)
    {
        super(msg);
    }
}
