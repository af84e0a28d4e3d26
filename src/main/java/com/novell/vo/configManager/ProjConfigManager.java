package com.novell.vo.configManager;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.sessionManager.PortalSession;

import java.util.Vector;

/*******************************************************************************
 * The class manages the settings associated with a project.
 */
public class ProjConfigManager extends CmConfigManager
{
	/*******************************************************************************
	 * This method creates a new instance of project configuration manager.
	 * 
	 * @param m_pcPortal the Portal Connection to the directory
	 */
	public ProjConfigManager(PortalConnection m_pcPortal,
			ProjectConfig m_cmConfig)
	{
		super(m_pcPortal, m_cmConfig);
	}

	/*******************************************************************************
	 * This method will write a page set to the project.
	 * 
	 * @param psUser the Portal User object
	 * @param pageSet the page set to write
	 */
	public void writePageSet(PortalSession psUser, PageSetConfig pageSet)
			throws PortalDirectoryException
	{
		String sProjectContainer = null;
		String sFDN = null;
		String sName = null;
		String sCN = null;
		boolean bExists = false;

		// If the user is not a community moderator, then the operation is invalid
		if (!isOwner(psUser))
		{
			throw new PortalDirectoryException(getUserString(psUser, "Not_Community_Owner"), -6007);
		}

		// If the project container is empty, then we should return an error to the
		// user.
		sProjectContainer = ConfigManager.getCommunityContainer();
		if (sProjectContainer == null || sProjectContainer.length() == 0)
			throw new PortalDirectoryException(getUserString(psUser, "Create_Comm_Disabled"), -6001);

		// If the community is null, exit
		if (m_cmConfig == null)
			return;

		// Verify that the guid list is a superset of the page set's guids
		Vector vPageSetGUIDList = null;
		Vector vCommunityGUIDList = null;
		vPageSetGUIDList = pageSet.getGUIDList();
		vCommunityGUIDList = m_cmConfig.getGUIDList();

		// This assumes the page set's GUID list is not null. If any GUID is missing from the
		// community's list, the method returns without writing anything or raising an error.
		for (int i = 0; i < vPageSetGUIDList.size(); i++)
		{
			bExists = PortalConnection.containsString(vCommunityGUIDList,
					(String) vPageSetGUIDList.elementAt(i)) != null;

			// If the page set cannot be found within the community, then exit
			if (!bExists)
				return;
		}

		// If we get to this point, then the page set has been validated, so we
		// can continue.

		// Set the administrator filter string and the community guid.
		ConfigData pageConfigData = pageSet.getConfigSettings();
		if (pageConfigData != null)
		{
			// The settings are updated before the create or write below, so the community binding
			// is stored with them.
			pageConfigData.setSetting("Admin Filter String", "Community");
			pageConfigData.setSetting("Community GUID", getGUID());
		}

		// If the guid is empty, then we should create the object, otherwise we
		// should just write the attributes.
		if (pageSet.getGUID() == null)
		{
			// Generate the dn of the scheme using the page set's name.
			sName = pageSet.getName();
			// A null name produces "nullPageSet"; getUniqueDN picks a name that does not clash
			// under the container.
			sCN = sName + "PageSet";

			// Get a unique name under the project container
			sFDN = m_pcPortal.getUniqueDN(sCN, sProjectContainer);

			// Create the object
			pageSet.createObject(m_pcPortal, sFDN, ConfigManager.getPCOFDN());
			m_pcPortal.addTrustee(sFDN, ConfigManager.getPCOFDN(),
					"[All Attributes Rights]",
					6, false, false);

			// Register the object with config manager
			ConfigManager.refreshPortalScheme(sFDN, pageSet.getGUID());
			// The new scheme is added to the community's list only after it is created and
			// registered.
			m_cmConfig.addSchemeGUID(m_pcPortal, pageSet.getGUID());
		}
		else
		{
			// Write the config settings and guid list attributes.
			pageSet.writeConfigSettings(m_pcPortal);
			pageSet.writeGUIDList(m_pcPortal);
			m_pcPortal.addTrustee(pageSet.getFDN(), ConfigManager.getPCOFDN(),
					"[All Attributes Rights]",
					6, false, false);

			// Update the scheme in config manager
			ConfigManager.refreshPortalScheme(pageSet.getFDN(), pageSet.getGUID());
		}
	}
}
