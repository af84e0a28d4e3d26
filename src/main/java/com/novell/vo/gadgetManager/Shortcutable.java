package com.novell.vo.gadgetManager;

import com.novell.vo.authentication.SecretStoreGadget;

/**
 * A secret store gadget that can be shown as a shortcut.
 */
public interface Shortcutable extends SecretStoreGadget {
	/**
	 * Marks whether the gadget is shown as a shortcut.
	 */
	public void setIsShortcut(boolean b);
	boolean usesSecretStore();
	/**
	 * Clears the stored secret for this gadget.
	 */
	public void resetSecretStore() throws GadgetInstanceException;
}
