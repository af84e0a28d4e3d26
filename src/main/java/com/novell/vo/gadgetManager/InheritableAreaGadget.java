/*
 * Container gadget for the inherited page area that decides which gadget assignments to show and
 * which gadget is maximized. getGadgetAssignments reads the branding area scheme's "Inherited Area
 * Scheme Type" setting; in "Paged" mode it builds one assignment per object scheme through
 * createObjectSchemeGadgetAssignment, otherwise it uses the inheritance's own assignments.
 * processRequest takes the "maxWnd" request parameter, and setActiveObjectScheme maximizes that
 * gadget and minimizes the one it tracked before.
 */
package com.novell.vo.gadgetManager;

import com.novell.vo.configManager.ConfigData;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.configManager.GadgetAssignment;
import com.novell.vo.configManager.Inheritance;
import com.novell.vo.configManager.Scheme;
import com.novell.vo.configManager.Setting;
import com.novell.vo.sessionManager.PortalSession;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class InheritableAreaGadget extends ContainerGadget {
	/**
	 * Gadget maximized by the last successful setActiveObjectScheme call; while it is null, the
	 * next success minimizes every gadget first.
	 */
	protected GadgetInstance activeObjectScheme = null;
	protected Boolean bPagedMode = null;
	protected Integer numberOfColumns = null;

	public InheritableAreaGadget() {
	}
	
	public void processRequest(HttpServletRequest request)
	    	throws GadgetInstanceException {

		// Without a maxWnd parameter the request leaves all window states unchanged.
		String activeObject = request.getParameter("maxWnd");
		if ( activeObject != null )
			setActiveObjectScheme(activeObject);
	}
	
	public void setActiveObjectScheme(String objectName) {
		// An unknown name, even after the second lookup, leaves the active gadget and all window
		// states untouched.
		GadgetInstance newObjectScheme = GadgetManager.getExactGadgetInstance(objectName, session);
		if (null == newObjectScheme)
		{
			// Refresh the cached gadget infos and look the instance up again.
			updateGadgetInfos();
			newObjectScheme = GadgetManager.getExactGadgetInstance(objectName, session);
		}
		if (null == newObjectScheme)
		{
			// Nothing to do.
			return;
		}

		// On the first run all gadgets are minimized. If there has been an ActiveObjectScheme before,
		// only that one has to be minimized.
		if (null == activeObjectScheme)
		{
			minimizeAllGadgets();
		}
		else
		{
			// Selecting the already active gadget again minimizes and then re-maximizes the same
			// instance, so it ends maximized.
			activeObjectScheme.setWindowState(WINDOW_STATE_MINIMIZED);
		}
		activeObjectScheme = newObjectScheme;
		activeObjectScheme.setWindowState(WINDOW_STATE_MAXIMIZED);
	}
	
	public Vector getGadgetAssignments() {
		Vector gadgetAssignments = null;
		// Returns null when the inheritance, its branding area scheme or that scheme's settings
		// are missing, and in Paged mode when there are no object schemes.
		Inheritance ih = ConfigManager.buildMyPage(this.session,this.getFilter());
		if (ih != null) {
			Scheme branding = ih.getBrandingAreaScheme();
			if (branding != null)
			{
				ConfigData userConfig = branding.getSettings();
				if (userConfig != null)
				{
					// Check if we have just an ObjectScheme.
					String schemeType = userConfig.getSingleSetting("Inherited Area Scheme Type", "1 Column");
					// Any type other than "Paged", including the "1 Column" default, uses the
					// inheritance's combined assignments.
					if (schemeType.equals("Paged")) 
					{
						// Every object scheme gets its own gadget assignment.
						Scheme defaultScheme = ih.getDefaultScheme();
						Vector objectSchemes = ih.getObjectSchemes();
						if (objectSchemes != null) {
							boolean bDefaultSchemeAlreadyMaximized = false;
							// only one gadget assignment for the default scheme has to be maximized
							gadgetAssignments = new Vector();
							for ( int i = 0; i < objectSchemes.size(); i ++) {
								boolean bMaximize = false;
								Scheme currentScheme = (Scheme)objectSchemes.elementAt(i);
								// Only the first scheme equal to the default is maximized; for
								// schemes [A, D, D] with default D, A is minimized, the first D
								// maximized and the second D minimized.
								if ((defaultScheme != null) && (!bDefaultSchemeAlreadyMaximized) && (defaultScheme.equals(currentScheme)))
								{
									// activate/maximize the page for the active object scheme
									bMaximize = true;
									bDefaultSchemeAlreadyMaximized = true;
								}
								// A null scheme element yields no assignment, so the vector can be
								// shorter than the scheme list.
								GadgetAssignment ga = createObjectSchemeGadgetAssignment(currentScheme, bMaximize, session);
								if (ga != null)
									gadgetAssignments.addElement(ga);
							}
						}
					}
					else
						gadgetAssignments = ih.getGadgetAssignments();
				}
			}
		}
		return gadgetAssignments;
	}
	
	/**
	 * Returns null for a null scheme. Otherwise the assignment is minimized unless bMaximize is
	 * set, and its name, service name and priority come from the scheme's settings when those
	 * exist.
	 */
	public static GadgetAssignment createObjectSchemeGadgetAssignment(Scheme objectScheme, boolean bMaximize, PortalSession session) {
		
		GadgetAssignment objectSchemeAssignment = null;

		// The GadgetAssignment is built fully manually.

		if (objectScheme != null) {

			objectSchemeAssignment = new GadgetAssignment();
			objectSchemeAssignment.setGadgetDN("System.ObjectSchemeGadgetInstanceClass");
			objectSchemeAssignment.setLocation("Header");
			objectSchemeAssignment.setColumn("Column 1");
			// Default priority, overwritten by the "Scheme Priority" setting when the scheme has
			// settings.
			objectSchemeAssignment.setPriority("0");
			objectSchemeAssignment.setMinimized(!bMaximize);

			// Name, Priority

			ConfigData objectSchemeConfig = objectScheme.getSettings();

			if (objectSchemeConfig != null) {
				String name = objectSchemeConfig.getSingleSettingDisplayValue("Name", session);
				if (name == null || name.length() == 0) {
					// An empty or missing display name falls back to a fixed label.
					name = new String("Object Scheme");
				}
				objectSchemeAssignment.setAssignmentName(name);
				objectSchemeAssignment.setServiceName(objectScheme.getServiceName());
				objectSchemeAssignment.setPriority(objectSchemeConfig.getSingleSetting("Scheme Priority", "0"));
			}

			// Custom Configuration 
			ConfigData customConfig = objectScheme.getCustomConfigSettings();
			if (customConfig != null && !customConfig.isEmpty()) {

				// Macro parsing runs with this session on the result of copy(), and that result
				// becomes the assignment's custom config.
				ConfigData cloneConfig = customConfig.copy();
				
				Setting newSetting = null;

				Collection settingsColl = cloneConfig.getSettingsCollection();
				Iterator settingsIter = settingsColl.iterator();
				while (settingsIter.hasNext()) {
					Setting aSetting = (Setting) settingsIter.next();
					aSetting.parsePortalMacros(session);
				}

				objectSchemeAssignment.setCustomAssignmentConfig(cloneConfig);
			}

			// Create the left scheme for the returned GadgetAssignment.

			Scheme leftScheme = new Scheme();
			// The new scheme carries the source scheme's identifiers and filter strings plus only
			// this one assignment, and the assignment points back to it.
			leftScheme.setFDN(objectScheme.getFDN());

			Vector singleAssignmentVector = new Vector();
			singleAssignmentVector.addElement(objectSchemeAssignment);
			leftScheme.setGadgetAssignments(singleAssignmentVector);
			leftScheme.setObjectID(objectScheme.getObjectID());
			leftScheme.setSchemeID(objectScheme.getSchemeID());
			leftScheme.setUserFilterString(objectScheme.getUserFilterString());
			leftScheme.setAdminFilterString(objectScheme.getAdminFilterString());

			objectSchemeAssignment.setScheme(leftScheme);
			
			// Fill the arguments with the proper args required for init
			String[] args = new String[3];
			// Init args in order: object ID, scheme ID and maximize flag as text; scheme ID 7
			// maximized gives {objectID, "7", "true"}.
			args[0] = objectScheme.getObjectID();
			args[1] = String.valueOf(objectScheme.getSchemeID());
			args[2] = String.valueOf(bMaximize);
			objectSchemeAssignment.setGadgetInstanceArgs(args);
		}
		
		return objectSchemeAssignment;
	}
	
	public String getGadgetXMLStartTag() {
		return "<com.novell.vo.MainPage>";
	}

	public String getGadgetXMLEndTag() {
		return "</com.novell.vo.MainPage>";
	}

	/**
	 * Uses the same setting name and "1 Column" default as getGadgetAssignments, so both agree on
	 * the page type.
	 */
	public String getSchemeType() {
		// Computed once and cached. Missing inheritance data gives the default type, which is not
		// cached.
		if (schemeType == null) {
			Inheritance ih = ConfigManager.buildMyPage(this.session, this.getFilter());
			Scheme branding = (ih != null) ? ih.getBrandingAreaScheme() : null;
			ConfigData userConfig = (branding != null) ? branding.getSettings() : null;
			if (userConfig == null)
				return "1 Column";
			schemeType = userConfig.getSingleSetting("Inherited Area Scheme Type", "1 Column");
		}
		return schemeType;
	}

}
