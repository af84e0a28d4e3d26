/*
 * Supplies the directory configuration wizard with its fixed set of step objects and passes
 * servlet start-up through to WebappUtil.init, which is expected to run before the steps are used.
 */
package com.novell.vo.configManager.directoryConfig;

import com.novell.vo.WebappUtil;

import javax.servlet.http.HttpServlet;

public class ConfigActions {
  public ConfigActions () {
  }//ConfigActions()

  public static void init(HttpServlet servlet) {
    WebappUtil.init(servlet);
  }//init(HttpServlet)

  /** Methods **/

  public static final DirectoryConfigInterface [] getActions () {
      // Each call builds new step instances, so state held by one returned array is never shared
      // with another call's array.
      return new DirectoryConfigInterface[]{
        new DirectoryConfigLDAP(),
        new DirectoryConfigType(),
        new DirectoryConfigPCO(),
        new DirectoryConfigPublicUser(),
        new DirectoryConfigPortalContainers(),
        new DirectoryConfigGadgets(),
        new DirectoryConfigPortalModules(),
        new DirectoryConfigSummary()
      };
  }//getActions()

  /** END: Methods **/

}//class ConfigActions
