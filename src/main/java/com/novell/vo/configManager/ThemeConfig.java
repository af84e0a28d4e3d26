package com.novell.vo.configManager;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;

/**
 * Adds only a constant and constructors, so all behaviour comes from SchemeConfig.
 */
public class ThemeConfig extends SchemeConfig
{
  public ThemeConfig()
  {
  } // end ThemeConfig

  /**
   * Instance for a new theme.
   * 
   * @param theme
   *          name of this theme.
   */
  public ThemeConfig(PortalConnection portalConnection, String theme)
      throws PortalDirectoryException
  {
    // Directory failures from the superclass surface here as PortalDirectoryException.
    super(portalConnection, theme);
  }

  /**
   * This determines the theme categories for the theme object.
   */
  public static final String THEME_CATEGORIES = "ThemeCategories";

} // end class ThemeConfig
