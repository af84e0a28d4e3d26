package com.novell.vo.configManager;

import java.io.Serializable;

/**
 * Design Pattern: Value Object (or PropertySet in Modeling)
 *	
 * This class is the base class that is used to hold structures of
 * attribute information from the Commander objects.
 */

public class CommanderConfig 
		implements Cloneable, Serializable {
	
	/**
	 * The Unique ID is the identifier that is the name of the configuration object.
	 */
	protected String m_sUniqueID = null;
	/**
	 * copy() does not carry this value over, so copies always have a null Commander ID.
	 */
	protected String m_sCommanderID = null;
	
	protected ConfigData m_settings = null;

	/**
	 * Get the Unique ID for this configuration
	 * @return String
	 */
	public String getUniqueID(){
		return m_sUniqueID;
	}

    /**
	 * Set the Unique ID for this configuration
	 * @param sUniqueID
	 */
	public void setUniqueID(String sUniqueID) {
		m_sUniqueID = sUniqueID;
	}

	/**
	 * Get the Commander ID associated with this configuration
	 * @return String
	 */
	public String getCommanderID(){
		return m_sCommanderID;
	}

    /**
	 * Set the Commander ID associated with this configuration
	 * @param sCommanderID
	 */
	public void setCommanderID(String sCommanderID) {
		m_sCommanderID = sCommanderID;
	}

	/**
	 * Get the settings for this configuration
	 */
	public ConfigData getSettings(){
		return m_settings;
	}
	
	public void setSettings(ConfigData settings) {
		m_settings = settings;
	}

	public CommanderConfig copy() {
		// Always builds a plain CommanderConfig, so a subclass instance is copied as the base type
		// only.
		CommanderConfig ccopy = new CommanderConfig();
		
		if (this.m_sUniqueID != null) {
			ccopy.setUniqueID(this.m_sUniqueID);
		}
		
		// The settings reference is shared; changes made through either object show in both.
		ccopy.setSettings(this.m_settings);
		
		return ccopy;
	}
	
	
	/**
	 * return a copy of this object; the settings are shared, not copied.
	 */
	protected Object clone () throws CloneNotSupportedException  {
		// Uses Object.clone(), so the subtype and all fields, including the Commander ID, are
		// kept.
		return super.clone();
	}
}
