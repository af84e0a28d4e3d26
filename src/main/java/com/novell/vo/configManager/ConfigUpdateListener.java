/*
 * Keeps this server's cached portal configuration in step with refresh events. The constructor
 * subscribes the listener to a fixed set of refresh event types. onPortalEvent then matches the
 * event's class and calls the matching ConfigManager refresh or clear method. For every type,
 * events whose isLocalEvent() is true are ignored, so only non-local events cause work. Directory
 * failures during a refresh are logged at debug level 1 and swallowed, so a failed refresh never
 * stops later events from being handled.
 */
package com.novell.vo.configManager;

import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.debug.Debug;
import com.novell.vo.event.PortalEvent;
import com.novell.vo.event.PortalEventListener;
import com.novell.vo.event.PortalEventManager;

import java.io.Serializable;

public class ConfigUpdateListener
	implements PortalEventListener, Serializable
{
	private static final String DT = "ConfigUpdateListener";
	
	
    /**
     * Creates a new ConfigUpdateListener object
     */
    public ConfigUpdateListener(){
    	// Registration is done in the constructor, so creating the object is enough to subscribe
    	// it; each string names one of the event classes tested in onPortalEvent.
    	PortalEventManager.registerEventListener(this, "com.novell.vo.configManager.RefreshCommunityEvent");

		PortalEventManager.registerEventListener(this, "com.novell.vo.configManager.RefreshPortalSchemeEvent");	
		PortalEventManager.registerEventListener(this, "com.novell.vo.configManager.RefreshPortalGadgetEvent");
		PortalEventManager.registerEventListener(this, "com.novell.vo.configManager.RefreshPortalGroupEvent");
		
		PortalEventManager.registerEventListener(this, "com.novell.vo.configManager.RefreshPortalSettingsEvent");
		
		PortalEventManager.registerEventListener(this, "com.novell.vo.configManager.RefreshModuleEvent" );
		
		PortalEventManager.registerEventListener(this, "com.novell.vo.configManager.RefreshInheritCacheEvent" );
		
		PortalEventManager.registerEventListener(this, "com.novell.vo.configManager.RefreshStylesheetCacheEvent" );
		PortalEventManager.registerEventListener(this, "com.novell.vo.configManager.RefreshSkinCacheEvent" );
		PortalEventManager.registerEventListener(this, "com.novell.vo.configManager.RefreshSyncGadgetsEvent" );
		PortalEventManager.registerEventListener(this, "com.novell.vo.configManager.RefreshStatBrokerEvent" );
		PortalEventManager.registerEventListener(this, "com.novell.vo.configManager.RefreshSnmpManagerEvent" );
		PortalEventManager.registerEventListener(this, "com.novell.vo.configManager.RefreshLoggingManagerEvent" );
    }

    /**
     * A single instanceof chain, so at most one branch runs per event; an event of any other type
     * is ignored without error.
     */
    public void onPortalEvent(PortalEvent evt)
    {
    	if(evt instanceof RefreshCommunityEvent)
    	{
    		RefreshCommunityEvent refreshEvt = (RefreshCommunityEvent)evt;
    		// Skipping local events here is the same rule that every branch below follows.
    		if(!refreshEvt.isLocalEvent())
    		{
	    		try{
	    			// If this throws PortalDirectoryException, the exception is written to the
	    			// debug log only when level 1 is loggable and is otherwise dropped; the method
	    			// still returns normally.
	    			ConfigManager.refreshLocalPortalCommunity(refreshEvt.getDN());
	    		} catch (PortalDirectoryException re){
	    			if (Debug.isLoggable(1))
	    				Debug.log(DT, 1, re);
	    		}
    		}
    	} else if(evt instanceof RefreshPortalSchemeEvent)
    	{
    		RefreshPortalSchemeEvent refreshEvt = (RefreshPortalSchemeEvent)evt;
    		if(!refreshEvt.isLocalEvent())
    		{
    			try{
    				// A null DN means reload every scheme; otherwise only the scheme identified by
    				// this DN and GUID is reloaded.
    				if(refreshEvt.getDN() == null)
    					ConfigManager.refreshLocalPortalSchemes();
    				else
    					ConfigManager.refreshLocalPortalScheme(refreshEvt.getDN(), refreshEvt.getGUID());
    			} catch (PortalDirectoryException re){
    				if (Debug.isLoggable(1))
	    				Debug.log(DT, 1, re);
	    		}
    		}
    	} else if(evt instanceof RefreshPortalGadgetEvent)
    	{
    		RefreshPortalGadgetEvent refreshEvt = (RefreshPortalGadgetEvent)evt;
    		if(!refreshEvt.isLocalEvent())
    		{
    			try{
    				// Same null-DN rule: null reloads all gadgets, a DN reloads just that gadget.
    				if(refreshEvt.getDN() == null)
    					ConfigManager.refreshLocalPortalGadgets();
    				else
    					ConfigManager.refreshLocalPortalGadget(refreshEvt.getDN());
    			} catch (PortalDirectoryException re){
    				if (Debug.isLoggable(1))
	    				Debug.log(DT, 1, re);
	    		}
    		}
    	} else if(evt instanceof RefreshPortalGroupEvent)
    	{
    		RefreshPortalGroupEvent refreshEvt = (RefreshPortalGroupEvent)evt;
    		if(!refreshEvt.isLocalEvent())
    		{
    			try{
    				// Null DN reloads all groups; a DN reloads one group.
    				if(refreshEvt.getDN() == null)
    					ConfigManager.refreshLocalPortalGroups();
    				else
    					ConfigManager.refreshLocalPortalGroup(refreshEvt.getDN());
    			} catch (PortalDirectoryException re){
    				if (Debug.isLoggable(1))
	    				Debug.log(DT, 1, re);
	    		}
    		}
    	} else if(evt instanceof RefreshPortalSettingsEvent)
    	{
    		RefreshPortalSettingsEvent refreshEvt = (RefreshPortalSettingsEvent)evt;
    		if(!refreshEvt.isLocalEvent())
    		{
    			try{
    				// Settings events carry no DN here, so the whole settings set is always
    				// refreshed.
    				ConfigManager.refreshLocalPortalSettings();
    			} catch (PortalDirectoryException re){
    				if (Debug.isLoggable(1))
	    				Debug.log(DT, 1, re);
	    		}
    		}
    	} else if (evt instanceof RefreshModuleEvent) {
    		RefreshModuleEvent refreshEvt = (RefreshModuleEvent)evt;
    		if (!refreshEvt.isLocalEvent()) {
    			try {
    				if (refreshEvt.getDN() == null) {
    					// Null DN reloads all modules; a DN reloads only that module.
    					ConfigManager.refreshLocalModules();
    				} else {
    					ConfigManager.refreshLocalModule(refreshEvt.getDN());
    				}
    			} catch (PortalDirectoryException re){
    				if (Debug.isLoggable(1))
	    				Debug.log(DT, 1, re);
	    		}
    		}
    	} else if (evt instanceof RefreshInheritCacheEvent) {
			// From here on, the cache and manager events use no DN and have no try/catch, so any
			// unchecked exception from these ConfigManager calls reaches onPortalEvent's caller.
			if (!((RefreshInheritCacheEvent)evt).isLocalEvent()) {
				ConfigManager.clearInheritCache();
			}
		} else if (evt instanceof RefreshStylesheetCacheEvent) {
			if (!((RefreshStylesheetCacheEvent)evt).isLocalEvent()) {
				ConfigManager.refreshLocalStylesheetCache();
			}
    	} else if (evt instanceof RefreshSkinCacheEvent) {
			if (!((RefreshSkinCacheEvent)evt).isLocalEvent()) {
				ConfigManager.refreshLocalSkinCache();
			}
		} else if (evt instanceof RefreshSyncGadgetsEvent) {
			if (!((RefreshSyncGadgetsEvent)evt).isLocalEvent()) {
				ConfigManager.refreshLocalSyncGadgets();
			}
		} else if (evt instanceof RefreshStatBrokerEvent) {
			if (!((RefreshStatBrokerEvent)evt).isLocalEvent()) {
				ConfigManager.refreshLocalStatBroker();
			}
		} else if (evt instanceof RefreshSnmpManagerEvent) {
			if (!((RefreshSnmpManagerEvent)evt).isLocalEvent()) {
				ConfigManager.refreshLocalSnmpManager();
			}
		} else if (evt instanceof RefreshLoggingManagerEvent) {
			if (!((RefreshLoggingManagerEvent)evt).isLocalEvent()) {
				ConfigManager.refreshLocalLoggingManager();
			}
    	}
    }
}
