package com.novell.vo.gadgetManager;

import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.configManager.ConfigData;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.configManager.GadgetAssignment;
import com.novell.vo.configManager.Inheritance;
import com.novell.vo.configManager.Scheme;
import com.novell.vo.sessionManager.PortalSession;

import java.util.Vector;

/**
 * BrandingAreaGadget is the base class for containers that are "behind"
 * each PageView. The behavior of the branding area gadget initially will be
 * to provide a place where a fixed background can be placed around each
 * page.
 *
 */
public class BrandingAreaGadget extends ContainerGadget
{

	// The number of columns that are to be generated in the portal table
	protected Integer numberOfColumns = null;
	
	/**
	 * Override ContainerGadget.getGadgetAssignments to add a new
	 * "inheritable area" placeholder gadget at the end of the assignments list.
	 *
	 * @see ContainerGadget
	 * @see GadgetAssignment
	 * @see Inheritance#getBrandingGadgetAssignments()
	 */
	public Vector getGadgetAssignments()
	{
		// The inheritable area is always appended after the branding assignments, even when there
		// are none.
		Inheritance inherit = ConfigManager.buildMyPage(session, this.getFilter());
		Vector v = new Vector();
		Vector assignments = inherit.getBrandingGadgetAssignments();

		if (null != assignments)
			v.addAll(assignments);

		GadgetAssignment ga = createInheritableAreaGadgetAssignment(inherit, session);
		v.addElement(ga);
		return v;
	}

	// Builds the placeholder assignment for the inheritable area.
	public static GadgetAssignment createInheritableAreaGadgetAssignment(Inheritance inherit_,
																	PortalSession session_)
	{
		GadgetAssignment ga = new GadgetAssignment();
		ga.setAssignmentName("InheritableArea");
		ga.setGadgetDN("System.GadgetManagerInheritableAreaGadgetInstanceClass");
		// Column 1 is preset, so an unrecognised position still lands in the body's Column 1.
		ga.setColumn("Column 1");

		Scheme bas = inherit_.getBrandingAreaScheme();
		ConfigData d = bas.getSettings();
		// Positions other than "Header" and "Footer" go to the body. Only the three exact column
		// names change the column.
		String pos = d.getSingleSetting("Inherited Area Scheme Position", "Column 1");

		// Determine the GadgetAssignment location.

		if (pos.equals("Header"))
		{
			ga.setLocation("Header");
		}
		else if (pos.equals("Footer"))
		{
			ga.setLocation("Footer");
		}
		else
		{
			// Position should be one of the columns.
			ga.setLocation("Body");

			if (pos.equals("Column 1"))
			{
				ga.setColumn("Column 1");
			}
			else if (pos.equals("Column 2"))
			{
				ga.setColumn("Column 2");
			}
			else if (pos.equals("Column 3"))
			{
				ga.setColumn("Column 3");
			}
		}

		// Set the priority of the "inheritable area" gadget using ConfigData
		String priorityStr = d.getSingleSetting("Inherited Area Priority", "0");
		// The priority is passed on as the raw setting string, with "0" when unset.
		ga.setPriority(priorityStr);

		// Create a Scheme and pack it into this Assignment.
		Scheme scheme = new Scheme();
		scheme.setFDN("System.GadgetManagerInheritableAreaGadgetInstanceClass");
		Vector assignments = new Vector();
		assignments.addElement(ga);
		scheme.setGadgetAssignments(assignments);
		scheme.setObjectID("System.GadgetManagerInheritableAreaGadgetInstanceClass");
		// The wrapping scheme copies the user and admin filters from the branding scheme, so the
		// placeholder is filtered the same way.
		scheme.setSchemeID(0);
		scheme.setUserFilterString(bas.getUserFilterString());
		scheme.setAdminFilterString(bas.getAdminFilterString());

		// add the Scheme to GA
		ga.setScheme(scheme);

		// Since this is a substitute, create a substitute FDN and set
		// it as the serviceName.
		if (AuthenticationManager.getAuthenticationState(session_).equals("StateLoggedOut"))
		{
			ga.setServiceName("System.LoggedOutInheritableArea");
		}
		else
			ga.setServiceName("System.InheritableArea");

		return(ga);

	} //createInheritablePage


	/**
	 * Revision the updateGadgetInfos method to only add either the
	 * logged in or logged out area gadget to the list.
	 *
	 * @param gadgetDNs_ the Vector of gadget DNs to fetch info for.
	 */
	protected void updateGadgetInfos(Vector gadgetDNs_)
	{
		super.updateGadgetInfos(gadgetDNs_);

		// The parent fills gadgetInfos. If nothing was loaded, there is nothing to prune.
		if ((gadgetInfos == null) || (gadgetInfos.size() == 0)) return;

		// Exactly one of the two inheritable-area gadgets is kept, the one matching the current
		// login state.
		if (AuthenticationManager.getAuthenticationState(session).equals("StateLoggedOut"))
		{
			// We are logged out, remove the logged in gadget.
			gadgetInfos.remove("System.InheritableArea");
		}
		else
		{
			// we are logged in, remove the logged out gadget.
			gadgetInfos.remove("System.LoggedOutInheritableArea");
		}
	}

	
	/**
	 * Implement getFilter from ContainerGadget return null, this will use
	 * the current "My Page".
	 *
	 * @return the filter string, which is null.
	 */
	public String getFilter()
	{
		// A null filter makes buildMyPage use the current "My Page".
		return null;
	}


	/**
	 * Return the starting tag.
	 *
	 * @return the starting tag.
	 */
	public String getGadgetXMLStartTag()
	{
		return "<com.novell.vo.BrandingArea>";
	}

	/**
	 * Return the ending tag.
	 *
	 * @return the ending tag.
	 */
	public String getGadgetXMLEndTag()
	{
		return "</com.novell.vo.BrandingArea>";
	}

	
	/**
	 * Retrieve the type of the branding area scheme.
	 *
	 * @return the scheme type, from "Scheme Type" of the scheme settings,
	 *		with default of "1 Column".
	 */
	public String getSchemeType()
	{
		// The value is computed once and cached. Later changes to the branding scheme are not
		// picked up by this instance.
		if (schemeType == null)
		{
			ConfigData d = ConfigManager.buildMyPage(session, getFilter()).getBrandingAreaScheme().getSettings();
			schemeType = d.getSingleSetting("Scheme Type", "1 Column");
		}

		return schemeType;
	}

}
