package com.novell.vo.gadgetManager;

import javax.servlet.http.HttpServletRequest;

/**
 * A secret store gadget instance that can be shown as a shortcut; when it is a
 * shortcut its full page mode is "branding".
 */
public class ShortcutableInstance extends BaseSSGadgetInstance implements Shortcutable {

	public ShortcutableInstance() { super(); }

	// for Shortcutable interface
	public boolean usesSecretStore() {
		return usesSecretStore;
	}
	
	/**
	 * Resetting the secret store means removing this instance's stored secret.
	 */
	public void resetSecretStore() throws GadgetInstanceException {
		removeSecret();
	}

	public void setIsShortcut(boolean b) {
		shortcut = b;
	}

	public boolean isAShortcut() {
		return shortcut;
	}
	
	/**
	 * The parent's mode is still computed, but a shortcut always reports "branding" instead.
	 */
	public String getFullPageMode(HttpServletRequest request) {
		String mode = super.getFullPageMode(request);
		if (shortcut)
			return "branding";
		else
			return mode;
	}

	private boolean shortcut = false;
}
