package com.novell.vo.configManager;

import com.novell.vo.gadgetManager.Gadget;
import com.novell.vo.sessionManager.PortalSession;

import java.util.Vector;

/*
 * This provides ties for the Config Manager to the Server Config Manager, Config Manager,
 * and any custom code that we choose to use. This allows providers to get Gadget Config Data
 * and to make updating Configuration Data easier.
 */

public interface ConfigProvider
{   
    /*****************		Config Methods  ********************/
    /**
     *		Gets the config data for the gadget instance if there is personalization for it
     *		in the current session.
     */
    public ConfigData getGadgetConfiguration(Gadget gadget, PortalSession session);
    /**
     * Variant without a session, so no per-session personalization can be applied to the returned
     * data.
     */
    public ConfigData getGadgetConfiguration(Gadget gadget);
    /**
     * Looks the gadget up by its GUID alone; there is no instance or session to draw
     * personalization from.
     */
    public ConfigData getGadgetConfiguration(String gadgetGUID);
    
    /**
     *	Determines if the config data is invalid.
     */
    public boolean isConfigurationInvalid(Gadget gadget, PortalSession session);
    
    /**
     *		Invalidates the config data stored in the session for the gadget
     *		so that it will be recalculated.
     */
    public void invalidateGadgetConfigData(Gadget gadget, PortalSession session);
    
    /**
     *		Sets the config data. This method sets config data either at the gadget instance
     *		level within the current session, or in the specified a db somewhere. It is the job of 
     *		the provider. You should always perform a getGadgetConfiguration() following a set for
     *		the changes to appear to the user.
     */
    public void setGadgetConfiguration(Gadget gadget, PortalSession session);

    /******************	Server Config Methods    ******************/
    /**
     *	This returns all of the GUID's of the gadgets described within a Server Config.
     */
    public Vector getGadgetCodes();
    /**
     *		This returns the Class path to the gadget code specified.
     */
    public String getGadgetClass(String gadgetGUID);
    /**
     * Returns the init arguments for the gadget code with this GUID, in the form the server config
     * holds them.
     */
    public String[] getGadgetInitArgs(String gadgetGUID);
    
    /**
     * Returns the config data that is not tied to any single gadget.
     */
    public ConfigData getPCOConfig();
    /**
     *		This method must set the public user configuration.
     */
    public void initPublicUserConfig(Vector cachedCommunities);
    /*****************	Misc Methods   ******************/
    /**
     *	This returns the Groups that a user is a member of given the userDN.
     */
    public Vector getGroupMemberships(String userDN);
}
