package com.novell.vo.configManager;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.sessionManager.PortalSession;

import java.util.Vector;

/**
 * Base class to allow ConfigManager to be extended with other ways of finding
 * inherited values besides the community hierarchy.
 */
public abstract class CustomInheritanceProvider
{
    /**
     * This method is called from the ConfigManager when a custom provider is registered and
     * is currently being included in the mechanism to find inherited settings. It returns a 
     * list of new inheritance sources.
     * @param type defines what type of inheritance this callback provides
     */
    public abstract Vector getCustomInheritances(String nodeDN, PortalConnection conn, PortalSession sess, String type);
}
