package com.novell.vo.configManager;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.sessionManager.PortalSession;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class encapsulates the page scheme configuration data for the portal.
 *
 */
public class PageConfig extends SchemeConfig
{
	/**
	 * Key for page categories
	 */
	public static final String PAGE_CATEGORIES = "PageCategories";

	/**
	 * Constructs a page scheme configuration object.
	 */
	public PageConfig()
	{
		super();
	}

	/**
	 * Constructor that reads in the page scheme configuration data for the specified scheme.
	 * 
	 * @param pc the portal connection
	 * @param schemeGUID the page configuration data's scheme identifier
	 * @exception PortalDirectoryException thrown if error reading
	 */
	public PageConfig(
		PortalConnection pc,
		String      schemeGUID) throws PortalDirectoryException
	{
		super(pc, schemeGUID);
	}

	/**
	 * Gets the display path settings for the page.
	 *
	 * @return The display path settings.
	 */
	public String[] getDisplayPath()
	{
		String[] displayPath = null;

		Scheme schemeSetting = null;
		Vector schemes = null;

		if (m_inheritance != null)
		{
			schemes = m_inheritance.getObjectSchemes();
			// Pages that are not overlays carry their settings in object schemes; overlays carry
			// them in scheme overrides.
			if (schemes == null || schemes.size() == 0)
				schemes = m_inheritance.getSchemeOverrides();

			if (schemes != null && schemes.size() > 0)
			{
				schemeSetting = (Scheme)schemes.elementAt(0);
				if (schemeSetting != null)
				{
					ConfigData pageConfig = schemeSetting.getSettings();
					if (pageConfig != null)
						displayPath = pageConfig.getSetting("Path");
				}
			}
		}
		return displayPath;
	}

	/**
	 * Determines if page is a page overlay
	 */
	public boolean isPageOverlay()
	{
		if (m_inheritance != null)
		{
			// if the page is a portal/group/user page
			// object inherits from scheme
			Vector schemes = m_inheritance.getObjectSchemes();
			// Object schemes take precedence, so a page with both kinds of scheme is not an
			// overlay.
			if ( (schemes != null) && (schemes.size() > 0) )
				return false;

			// if the page is a page overlay
			// scheme inherits from object
			schemes = m_inheritance.getSchemeOverrides();
			if (schemes != null && schemes.size() > 0)
				return true;
		}
		return false;
	}

	/**
	 * Gets the page overlays relative to the current page from the cached page list
	 */
	public Vector getPageOverlays(PortalSession session)
	{
		// cannot get overlays of a page overlay
		if (isPageOverlay())
			return null;

		// get all pages from cache
		Vector pageList = ConfigManager.getPageList(session);
		if (pageList == null || pageList.size() == 0)
			return null;

		// get page overlays of current page
		Vector pageOverlays = new Vector();
		Scheme scheme = null;

		Enumeration enumPages = pageList.elements();
		while (enumPages.hasMoreElements())
		{
			PageConfig page = (PageConfig)enumPages.nextElement();
			if ( ! page.isPageOverlay())
				continue;
			scheme = page.getScheme();
			if (scheme == null)
				continue;
			// An overlay belongs to this page when its scheme's object ID equals this page's GUID;
			// a null object ID throws here.
			if (scheme.getObjectID().equals(this.getGUID()))
				pageOverlays.add(page);
		}
		return pageOverlays;
	}
}
