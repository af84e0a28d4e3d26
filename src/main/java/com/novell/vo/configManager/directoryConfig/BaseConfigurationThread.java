package com.novell.vo.configManager.directoryConfig;

import com.novell.vo.utils.Log;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Base for the background thread that writes the portal configuration; subclasses do the directory
 * work and report progress and a summary.
 */
public abstract class BaseConfigurationThread extends Thread {

  private static final String DEFAULT_CONFIG_CLASSNAME =
    "com.novell.vo.configManager.directoryConfig.ConfigurationThread";
  private static final String DT = "BaseConfigurationThread";

  private Hashtable m_htParameters = null;

  /** Constructors/Setup Methods **/

  protected BaseConfigurationThread (Hashtable htParameters) {
    Log.log(DT, 3, "calling constructor");
    setParameters(htParameters);
  }//BaseConfigurationThread()

  /** END: Constructors/Setup Methods **/

  /** Abstract Methods **/

  //this method must be implemented and does the configuration work
  public abstract String getData(HttpServletRequest req, Hashtable params);
  public abstract void configure();

  //this method must be implemented and does the unconfigure work
  public abstract void unconfigure() throws Exception;
  public abstract SummaryItem[] getSummary();

  /** END: Abstract Methods **/

  /** Getters/Setters **/

  protected Hashtable getParameters () {
    return m_htParameters;
  }//getParameters()

  protected void setParameters (Hashtable htParameters) {
    m_htParameters = htParameters;
  }//setParameters()

  /** END: Getters/Setters **/

  /** Static Methods **/

  public static BaseConfigurationThread createConfigurationThread (Hashtable htParameters) {
    // Stays null when loading or constructing the implementation fails, so callers must check for
    // null.
    BaseConfigurationThread configurationThread = null;
    try {
      //load the implementation through this class's own classloader
      Constructor constructor = BaseConfigurationThread.class.getClassLoader().loadClass(
        DEFAULT_CONFIG_CLASSNAME
      ).getConstructor(
        new Class[] {
          Hashtable.class
        }
      );
      // The implementation must have a public constructor taking one Hashtable, or getConstructor
      // throws and null is returned.
      configurationThread = (BaseConfigurationThread) constructor.newInstance(
        new Object[] {
          htParameters
        }
      );
    } catch (Throwable err) {
      // Every failure, including linkage errors, is caught here and only logged.
      Log.log(DT, 1, err);
    }
    return configurationThread;
  }//createConfigurationThread()

  public static Properties getPSP (Hashtable parameters) {
    // Throws NullPointerException when parameters is null; returns null when no "KEY_PSP_MODS"
    // entry is present.
    return (Properties)parameters.get("KEY_PSP_MODS");
  }//getPSP()

  public String getPSPEntry (String name) {
    // Reads from the shared parameter table, not from any properties file; returns null for a
    // missing name.
    return (String)m_htParameters.get(name);
  }//getPSPEntry()

  /** END: Static Methods **/

}//class BaseConfigurationThread
