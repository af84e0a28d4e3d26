/*
 * A container gadget whose contents come from the object scheme that matches its object ID and
 * scheme ID in the page built for the session. init takes those IDs and an initial window state,
 * and setWindowState tells the already-loaded child gadgets that the page was maximized or
 * minimized. On single-gadget devices one child is kept maximized: after the gadget infos are
 * created or updated, setSingleGadgetInstance picks the scheme's default assignment, or else the
 * first child that has an instance. The scheme lookup runs from getGadgetAssignments and
 * getSchemeType.
 */
package com.novell.vo.gadgetManager;

import com.novell.vo.configManager.ConfigData;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.configManager.GadgetAssignment;
import com.novell.vo.configManager.Inheritance;
import com.novell.vo.configManager.Scheme;

import java.util.Enumeration;
import java.util.Vector;

public class ObjectSchemeGadget extends ContainerGadget {
	protected String objID = null;
	/**
	 * Stays -1 until init sets it.
	 */
	protected long schemeID = -1;
	protected Scheme objectScheme = null;
	/**
	 * The child currently maximized on a single-gadget device.
	 */
	private GadgetInstance activeGadget;
	
	protected GadgetAssignment defaultGadgetAssignment;

    /**
     * initData holds the object ID, the scheme ID as a long, and "true" to start maximized; a
     * non-numeric scheme ID throws NumberFormatException, and a null array leaves the defaults.
     */
    public void init(String[] initData) {
    	if (initData != null) {
    		objID = initData[0];
    		schemeID = Long.parseLong(initData[1]);
    		if (objID == null) objID = "";
    		if (initData[2].equals("true")) {
    			setWindowState("max"); 
    		} else {
     			setWindowState("min");
    		}
    	}
    }
    protected void createGadgetInfos(Vector gadgetAssignments)
	{
		super.createGadgetInfos(gadgetAssignments);
		if (session.isSingleGadgetDevice())
			setSingleGadgetInstance();
	}
	public void setWindowState(String windowStateStr) {
		// Any other value is ignored, so the state changes and children are notified only for
		// "max" or "min".
		if (windowStateStr.equals("max") || windowStateStr.equals("min")) {
			this.windowState = windowStateStr;
			if (windowStateStr.equals("max"))
				notifyGadgetsInfocus();
			else
				notifyGadgetsOutoffocus();
		}
	}
	private void notifyGadgetsInfocus() {
		Vector gadgets = getContainedGadgetsAlreadyLoaded();
		GadgetInstance gi = null;
		if (gadgets != null) {
			for (int x =0; x < gadgets.size(); x++) {
				gi = (GadgetInstance)gadgets.get(x);
				gi.onPageMaximize();
			}
		}
	}

	private void notifyGadgetsOutoffocus() {
		Vector gadgets = getContainedGadgetsAlreadyLoaded();
		GadgetInstance gi = null;
		if (gadgets != null) {
			for (int x =0; x < gadgets.size(); x++) {
				gi = (GadgetInstance)gadgets.get(x);
				gi.onPageMinimize();
			}
		}		
	}

	/**
	 * After an update a new active gadget is chosen only when there is none yet, or when its
	 * service name no longer has a GadgetInfo; otherwise the current one stays.
	 */
	protected void updateGadgetInfos(Vector gadgetAssignments)
	{
		super.updateGadgetInfos(gadgetAssignments);
		if (session.isSingleGadgetDevice()) {
			if (activeGadget != null) {
				String serviceName = activeGadget.getGadgetAssignment().getServiceName();
				GadgetInfo gi = (GadgetInfo)gadgetInfos.get(serviceName);
				if (null == gi)
					setSingleGadgetInstance();
				// last active gadget was not deleted.  need to check if still applicable to object linkage
			} else
				setSingleGadgetInstance();
		}
	}
	/**
	 * objectScheme must already be set, since it is used without a null check. When the scheme
	 * names no default, the first enumerated GadgetInfo that has an instance supplies the
	 * assignment.
	 */
	public void setSingleGadgetInstance() {
		defaultGadgetAssignment = objectScheme.getDefaultGadgetAssignment();
		if ((defaultGadgetAssignment == null) && (gadgetInfos.size() > 0)) {
			Enumeration e = gadgetInfos.elements();
			while ((defaultGadgetAssignment == null) && (e.hasMoreElements())) {
	        	Object next = e.nextElement();
	        	if (next == null)
	        		continue;
	        	GadgetInfo gadgetInfo = (GadgetInfo)next;
	        	if (gadgetInfo != null) {
	        		GadgetInstance gadgetInstance = gadgetInfo.getGadgetInstance();
	        		if (gadgetInstance != null) {
	        			defaultGadgetAssignment = gadgetInstance.getGadgetAssignment();
	        		}
	        	}
			}		
		}
		if (defaultGadgetAssignment != null) {
			// Get the default gadget instance from the list of gadget instances that
			// corresponds to linkages.
			GadgetInfo defaultGadgetInfo = (GadgetInfo)gadgetInfos.get(defaultGadgetAssignment.getServiceName());
			GadgetInstance defaultGadgetInstance = null;
			if (defaultGadgetInfo != null)
				defaultGadgetInstance = defaultGadgetInfo.getGadgetInstance();
			else {
				Enumeration e = gadgetInfos.elements();
				if (e.hasMoreElements()) {
					GadgetInfo gadgetInfo = (GadgetInfo)e.nextElement();
					if (gadgetInfo != null) {
						defaultGadgetInstance = gadgetInfo.getGadgetInstance();
					}
				}	
			}
			setSingleGadgetInstance(defaultGadgetInstance);
		}
	}
	
	/**
	 * The first call minimizes every gadget, and later calls minimize only the previous active
	 * gadget; either way the given gadget ends up maximized.
	 */
	public void setSingleGadgetInstance(GadgetInstance gadgetInstance) {
		if (gadgetInstance != null) {
			if (activeGadget == null) {
				// Minimize all gadgets that may be maximized on the page
				activeGadget = gadgetInstance;
				 minimizeAllGadgets();
			} else {
				//  if there is an active gadget, minimize it
				activeGadget.setWindowState("min");
			}
			activeGadget = gadgetInstance;
			activeGadget.setWindowState("max");
		}
	}

	/**
	 * Repeats the scheme lookup on each call and returns null when no scheme is known.
	 */
	public Vector getGadgetAssignments() {
		Vector gas = null;
		setupMyObjectScheme();
		if (objectScheme != null)
			gas = objectScheme.getGadgetAssignments();
		return gas;
	}
	public String getGadgetXMLStartTag() {
		return "<com.novell.vo.gadgetManager.ObjectSchemeGadget>";
	}
	public String getGadgetXMLEndTag() {
		return "</com.novell.vo.gadgetManager.ObjectSchemeGadget>";
	}
	/**
	 * Takes the first scheme with an equal scheme ID and an equal, non-null object ID; when none
	 * matches, objectScheme keeps its earlier value.
	 */
	private void setupMyObjectScheme() {
		Inheritance inheritance = null;
		Vector schemes = null;
		Scheme scheme = null;
		inheritance = ConfigManager.buildMyPage(session, getFilter());
		if (inheritance != null) {
			schemes = inheritance.getObjectSchemes();
			if (schemes != null) {
				for (int x = 0; x < schemes.size(); x++) {
					scheme = (Scheme)schemes.elementAt(x);
					if (scheme != null) {
						if (schemeID == scheme.getSchemeID()) {
							String objectID = scheme.getObjectID();
							if ((objectID != null) && (objectID.equals(objID))){
								objectScheme = scheme;
								return;
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Reads the Scheme Type setting with "1 Column" as the default; if the scheme has no settings,
	 * the schemeType field keeps its previous value.
	 */
	public String getSchemeType() {
		if (objectScheme == null)
			setupMyObjectScheme();
		if (objectScheme != null) {
			ConfigData configData = objectScheme.getSettings();
			if (configData != null) {
				schemeType = configData.getSingleSetting("Scheme Type", "1 Column");
			}
		} else
			schemeType = super.getSchemeType();
		
		return schemeType;
	}
}
