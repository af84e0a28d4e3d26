package com.novell.vo.configManager;

import com.novell.vo.PortalException;

/** 
 * ConfigManagerException is the exception thrown for any ConfigManager errors.
 * @see ConfigManager
 */
public class ConfigManagerException extends PortalException
{
    
}
