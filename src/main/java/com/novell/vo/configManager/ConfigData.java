package com.novell.vo.configManager;

import com.novell.vo.sessionManager.PortalSession;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The <code>ConfigData</code> interface defines the basic functionality
 * that all configuration objects have: get, set and remove values. Data 
 * represented by instances of this interface are used for 
 * gadget-level customization or data.
 * This interface is implemented by <code>ConfigSettings</code>.
 */
public interface ConfigData
{
    /**
     * Get the names of all of the ConfigSettings in the object.
     * @return List of ConfigSettings
     */
    public String[] getSettingNames();
    /**
     * Get a setting with the specified name as a String array.
     * @param name The name of the setting.
     * @return A String array of values.
     * @see #getObjectSetting
     */
    public String[] getSetting(String name);
    /**
     * Get a setting with the specified name as an Object array.
     * @param name The name of the setting.
     * @return An Object array of values.
     * @see #getSetting
     */
    public Object[] getObjectSetting(String name);
    /**
     * Get a single setting with the specified name as a String.
     * @param name The name of the setting.
     * @return The single value of the setting.
     */
    public String getSingleSetting(String name);
    /**
	 * Gets a single setting value and trys to resolve the value for
	 * display to the current user.
	 * <p>
	 * The resolution of the display value is as follows:
	 * First the ACR List for the user is checked for a Gadget
	 * occurance. If there is a single gadget assignment that supports the
	 * requested setting then a call to that gadget's
	 * <code>AbstractGadgetServlet#getDisplayValueForSetting(String, String, PortalSession)</code>
	 * is made;
	 * If there are more than
	 * one gadgets available for the setting then an assignment for that
	 * setting and gadget is attempted to get the resolved value;
	 * If a gadget assignment is not found then the value stored in the configuration
	 * object is used. 
	 * @param name the name of the setting
	 * @param session the active session
	 * @return The setting with the current user's human readable
	 * equivalent value.
	 * 
	 */
	public String getSingleSettingDisplayValue(String name, PortalSession session);
    /**
     * Get a single setting with the specified name as a String.
     * @param name The name of the setting.
     * @param defaultR The default value in case something goes wrong.
     * @return The single value of the setting.
     */
    public String getSingleSetting(String name, String defaultR);
    /**
     * Get a single setting with the specified name as an integer.
     * @param name The name of the setting.
     * @return The single value of the setting.
     */
    public int getSingleIntSetting(String name);
    /**
     * Get a single setting with the specified name as an integer.
     * @param name The name of the setting.
     * @param defaultR The default value to use.
     * @return The single value of the setting.
     */
    public int getSingleIntSetting(String name, int defaultR);
    /**
     * Get a single setting with the specified name as an object.
     * @param name The name of the setting.
     * @return The single value of the setting.
     */
    public Object getSingleObjectSetting(String name);
    /**
     * Get a single setting with the specified name as an object.
     * @param name The name of the setting.
     * @param defaultR The default object value to use.
     * @return The single value of the setting.
     * @throws ClassNotFoundException If error occurs.
     */
    public Object getSingleObjectSetting(String name, Object defaultR)
        throws ClassNotFoundException;
    
    /**
     * Delete the specified setting.
     * @param name The name of the setting to remove.
     */
    public void emptySetting(String name);
    
    /**
     * Set a setting with the specified name to the String array values.
     * @param name The name of the setting to set.
     * @param values The String array to store in the setting.
     * @see #setObjectSetting(String, Object[])
     */
    public void setSetting(String name, String[] values);
    /**
     * Set a single value (String) setting.
     * @param name Name of the setting.
     * @param value String value to store in the setting.
     */
    public void setSetting(String name, String value);
    /**
     * Set a setting with the specified name to the integer array values.
     * @param name The name of the setting to set.
     * @param values The integer array to store in the setting.
     */
    public void setIntSetting(String name, int[] values);
    /**
     * Set a single value (int) setting.
     * @param name Name of the setting.
     * @param value Integer value to store in the setting.
     */
    public void setIntSetting(String name, int value);
    /**
     * Set a single value (Object) setting.
     * @param name Name of the setting.
     * @param value Object value to store in the setting.
     */
    public void setObjectSetting(String name, Object value);
    /**
     * Set a setting with the specified name to the Object array values.
     * @param name The name of the setting to set.
     * @param values The Object array to store in the setting.
     * @see #setSetting(String, String[])
     */
    public void setObjectSetting(String name, Object[] values);
    
    /**
     * Add another value to the setting with the specified name.
     * @param name The name of the setting.
     * @param value The String to add to the setting.
     */
    public void addSettingValue(String name, String value);
    /**
     * Add another value to the setting with the specified name.
     * @param name The name of the setting.
     * @param value The int to add to the setting.
     */
    public void addSettingIntValue(String name, int value);
    /**
     * Remove the specified setting.
     * The specified setting will not be deleted from LDAP unless 
     * <code>WriteSettings</code>is called. All values for the specified 
     * setting are removed.
     * @param name The name of the setting to remove.
     */
    public void removeSetting(String name);
    /**
     * Remove a value from the setting.
     * The specified setting will not be deleted from LDAP unless 
     * <code>WriteSettings</code>is called. Only the specified setting's 
     * value will be removed - all other values will exist.
     * @param name The name of the setting.
     * @param value The value to remove.
     */
    public void removeSettingValue(String name, String value);
    /**
     * Remove a value from the setting.
     * The specified setting will not be deleted from LDAP unless 
     * <code>WriteSettings</code>is called. Only the specified setting's 
     * value will be removed - all other values will exist.
     * @param name The name of the setting.
     * @param value The int value to remove.
     */
    public void removeSettingIntValue(String name, int value);
    
    /**
     * Merges data from another config data into the existing data.
     * Since the individual settings in each ConfigData can have different 
     * properties - such as overwriteable or cumulative - this method attempts 
     * to keep the original properties on the setting while adding in the new 
     * values to the cumulative settings. For non-cumulative values, the property
     * will remain as it was in the ConfigData that calls merge and the value 
     * will change to be that value from the configData being added (if the
     * overwriteCollision parameter is true, else leave existing value alone).
     * @param newData ConfigData object to merge
     * @param addNewNOs If true the non-overwriteables will also be added
     * (meaning they will be added!). If false, only overwriteable will be added.
     * @param overwriteCollision If true, the non-cumulative values in newData
     * will replace those values in the original ConfigData object
     */
    public void mergeConfig(ConfigData newData, boolean addNewNOs,
            boolean overwriteCollision);

    /**
     * Get a collection of the settings.
     * Members of the collection are <code>Setting</code>s. This is a 
     * fairly generic way of dealing with Settings.
     * @return A <code>Collection</code> object containing the settings.
     */
    public Collection getSettingsCollection();
    /**
     * Get the inner HashMap (wrapped in a Collection).
     * Members of the collect are <code>Setting</code> instances.
     * @return The inner hashmap wrapped in a <code>Collection</code> object.
     */
    public HashMap getSettingsHashMap();
    /**
     * Get the inner Hashtable that contains the settings.
     * This method is here only for the sake of completeness.
     * @return A Hashtable containing the <code>Setting</code> instances.
     */
    public Hashtable getSettingsHash();
    /**
     * Check to see if this object is empty.
     * @return True if this object is empty, false otherwise.
     */
    public boolean isEmpty();
    /**
     * Set the hashtable that contains the <code>Setting</code> instances.
     * @param h A Hashtable containing the settings for this object.
     */
    public void setSettingsHash(Hashtable h);
    /**
     * Get the single setting as a Setting object and not just a String.
     * Be warned that a change made to the Setting instance returned by this 
     * method might unintentionally result in a change made to this object.
     * @param name The name of the setting to access.
     * @return The requested setting.
     */
    public Setting getSingleSettingObject(String name);
    /**
     * Set the single setting to a single Setting instance.
     * Setting the Setting will overwrite the named Setting in the data.
     * @param s The Setting to use.
     */
    public void setSingleSettingObject(Setting s);
    
    /**
     * Reads the settings associated with this ConfigSettings object.
     */
    public void readSettings();
    /**
     * Writes the settings associated with this ConfigData object.
     */
    public void writeSettings(GadgetAssignment ga, PortalSession session);
    /**
     * Copies this ConfigData instance to another.
     * In some cases this can mean converting to another
     * ConfigData representation.
     * Objects returned by this method are likely to be shallow 
     * copies in that they reference the same underlying Settings.
     * @return A copy of the ConfigData.
     */
    public ConfigData copy();
    /**
     * Check to see if the setting is overwriteable.
     * @param settingName The name of the setting.
     * @return True if the setting can be overwritten.  
     *         
     */
    public boolean isSettingOverwriteable(String settingName);
    /**
     * Check to see if the setting is cumulative.
     * @param settingName The name of the setting.
     * @return True if the setting is indicated cumulative.
     */
    public boolean isSettingCumulative(String settingName);
    /**
     * Adds a new setting to this ConfigSettings object.
     * This is most useful when you want to "pre-add" a setting 
     * with defaults values to add data to later.
     * @param settingName The name of the setting.
     * @param values Vector containing values. 
     * The <code>Setting</code> is always created even if there aren't 
     * currently values.
     * @param overwriteable True if the settings should be overwriteable. For 
     * details as to what overwritable means, see the overwritable attribute 
     * in 
     * {@link Setting Setting}.
     * @param cumulative True if the settings should be cumulative. For 
     * details as to what cumulative means, see the cumulative attribute in 
     * {@link Setting Setting}.
     */
    public void addNewSetting(String settingName, Vector values, boolean overwriteable,
    	boolean cumulative);
    
    /**
     * Sets the path in the Portal File System that this ConfigData refernces.
     * The path is in Name Space format. In the File System the path will
     * be prepended with the File System Prefix.
     * @param path The path .IS. name space compliant. Ex
     * Applications/Page/<guid>
     */
    public void setFileSystemPath(String path);
    
    /**
     * Gets the File System Path of this ConfigData
     * @return The path which is .IS. name space compliant
     */
    public String getFileSystemPath();
    
    /** 
     * Mark all the settings in this object as overwriteable.  
     * This should be used for settings data using AIRBook specific data such 
     * as guid/resource and styles AND schemes (since these are designer 
     * controlled).  Other settings that come with the gadget should be left
     * as they are.
     */
    public void markAllSettingsOverwriteable();
    
    
    /**
     * Removes any settings from this ConfigData that aren't marked 
     * overwriteable.   
     * This is so settings from a parent object aren't written at a 
     * user's root - instead, only user-specific data is written. 
     */
    public void removeParentSettingsFromUserRWSettings();
    
    /**
     * Sets an individual setting to be overwriteable or not.
     * @param settingName The name of the setting to set.
     * @param overwriteable True if the setting is overwriteable.
     */
    public void setSettingOverwriteable(String settingName, boolean overwriteable);
    /**
     * Sets an individual setting to be cumulative or not.
     * @param settingName The name of the setting to set.
     * @param cumulative True if the setting is cumulative.
     */
    public void setSettingCumulative(String settingName, boolean cumulative);
}
