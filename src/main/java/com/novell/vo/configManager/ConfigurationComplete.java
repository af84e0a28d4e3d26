package com.novell.vo.configManager;

import java.util.Locale;

/**
 * Callback passed to configureSetting. The configurable item calls back exactly once, on either
 * completion or cancellation, so the cascade can move on to the next step.
 */
public interface ConfigurationComplete
{
	/**
	*	Allows the user to call this to indicate that the configuration is now complete, and that the next
	* 	step in the configuration cascade should be executed. This allows the completion of the cascade
	* 	to allow the modal dialog to complete it's configuration before it releases the modality of the
	*	configuration window.
	*/
    public void configureComplete(ConfigData data);
    /**
     * Ends this step without handing back data.
     */
    public void configureCancel();
    /**
     * Locale used for the text shown during configuration.
     */
    public Locale getLocale();
    /**
     * Returns the unique ID that was used to modify/create the config.
     */
    public String getConfiguredUniqueID();
}
