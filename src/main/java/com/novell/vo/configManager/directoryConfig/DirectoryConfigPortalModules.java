package com.novell.vo.configManager.directoryConfig;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.configManager.NPSVersion;
import com.novell.vo.configManager.PCO;
import com.novell.vo.resourceSet.ResourceSetClassLoader;
import com.novell.vo.serviceProviders.PortalModule;
import com.novell.vo.serviceProviders.PortalModuleInstallManager;
import com.novell.vo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
*********************************************************************************************************************
* Gets a list of Portal Modules from Packages
* folder, iterates through them, and installs/upgrades them.
*/

public class DirectoryConfigPortalModules implements DirectoryConfigInterface
{

    //---------------------------------------------------------------------------------------------------------------------
    // Class Data

    private static final String KEY_PROGRESS = "Progress_PortalModules";
    private static final String KEY_SUMMARY = "Summary_PortalModules"; 	// resource file key for locales
    private static final String KEY_FINAL_SUMMARY = "FinalSummary_PortalModules"; // resource file key for locales

    static final String ACTION = "PortalModules"; 							// XSL call-back
    public static final String EXT_MODULE = ".npm";
    
    private static final String SYS_PARAMETER_USER_HOME = "user.home";
    private static final String SYS_PARAMETER_USER_DIR = "user.dir";
    private static final String SYS_PARAMETER_PATH_CLASS = "java.class.path";
    private static final String SYS_PARAMETER_PATH_LIB = "java.library.path";
    private static final String DT = "DirectoryConfigPortalModule";

    //---------------------------------------------------------------------------------------------------------------------
    // Data members

    private PortalModuleInstallManager m_portalModuleInstallManager = null;	// Handle to the manager that does the actual work
    private static Locale m_locale = null;

    //---------------------------------------------------------------------------------------------------------------------
    // DirectoryConfigInterface implementation

    /**
    *	Gets the list of action names called by this object.  This is used to
    *	dispatch into the data collection phase, giving this object the opportunity
    *	to collect data.
    *
    *	@return A list of action names.
    */
    public String [] getActionNames()
    {
        return new String [] { ACTION };
    }

    /**
    *	Copies any modules found to the packages folder and hands control to the Portal Module manager.
    *
    *	@param req The request from the portal.
    *	@param aParameters Installation parameters that must be maintained between calls
    *	@return The XML page to display through the portal
    */
    public String getData(HttpServletRequest req, Hashtable aParameters)
    {

        if (null != req)
        {
            m_locale = req.getLocale();
        }
        String sXML = null;
        // The packages folder sits under the install path; gatherModules writes copied modules
        // into it.
        File packagesFolder = new File(DirectoryConfigWizard.getInstallPath(aParameters), "packages");

        // For each potential folder on the machine containing NPM files, copy
        // the NPM's to the packages folder.
        String [] a = findModulePaths();
        // Every candidate folder is scanned on each call, so modules dropped in between calls are
        // picked up again.
        for (int i=0;i<a.length;i++)
        {
            gatherModules(a[i], packagesFolder);
        }

        // Get the manager to process this, if it hasn't already
        sXML = getPortalModuleInstallManager(aParameters).getData(req, aParameters);

        // Save the fact that we came here
        if (null == sXML)
        {
            // A null page means the manager is finished, so the summary is recorded only at that
            // point.
            setSettings(aParameters);
        }

        return sXML;
    }

    /**
    *	Does the actual configuration, or installation, of this portion of the app.
    *	The component-relevant information is in the parameters and will be
    *	gathered from them.
    *
    *	@param aParameters Installation parameters and status information.
    *	@return Summary of the configuration step.
    */
    public SummaryItem doConfig(Hashtable aParameters)
    {
        SummaryItem s = null;
        String [] sSummary = getPortalModuleInstallManager(aParameters).install(DirectoryConfigWizard.getHost(aParameters), DirectoryConfigPCO.getWebAppServerContextPath(aParameters), DirectoryConfigPCO.getPCO(aParameters));
        s = new SummaryItem(ACTION, getResourceString(KEY_FINAL_SUMMARY));
        s.setItems(sSummary);
        return s;
    }

    public String getProgress()
    {
        String sProgress = null;
        // Passing null never creates a manager, so progress is null until getData or doConfig has
        // built one.
        PortalModuleInstallManager p = getPortalModuleInstallManager(null);
        if (null != p)
        {
            PortalModule m = p.getCurrentModule();
            if (null != m)
            {
                Object [] o = new Object [] { m.getModuleTitle() };
                // The resource string is expected to hold a {0} placeholder that receives the
                // module title.
                sProgress = MessageFormat.format(getResourceString(KEY_PROGRESS), o);
            }
        }
        return sProgress;
    }

    //---------------------------------------------------------------------------------------------------------------------
    // Public methods

    /**
    *	Resets this object
    *
    *	@param aParameters installation parameters
    */
    public void reset(Hashtable aParameters)
    {
        // Clear out to save memory
        m_portalModuleInstallManager = null;
    }


    //---------------------------------------------------------------------------------------------------------------------
    // Private Methods

    /**
     * Puts a summary of the modules on the summary panel.  Nothing needs to be put into the hashtable to hand to the next call.
     *
     * @param aParameters installation parameters
     */
    private void setSettings(Hashtable aParameters)
    {
        // Show a summary
        PortalModule [] a = getPortalModuleInstallManager(aParameters).getModules();
        if ((null != a)&&(0 < a.length))
        {
            String [] sSummary = new String [a.length];
            for (int i=0;i<a.length;i++)
            {
                sSummary[i] = a[i].getModuleTitle();
            }
            DirectoryConfigWizard.addSummaryItem(aParameters, ACTION, getResourceString(KEY_SUMMARY), sSummary);
        }
    }

    /**
     * Guesses what folders contain portal modules.
     *
     * @return An array of paths
     */
    private String [] findModulePaths()
    {
        Vector v = new Vector();

        Vector vURL = null;
        try
        {
            ServletContext s = ResourceSetClassLoader.getClassLoader().getServletContext();
            // getRealPath returns null when the web app is not unpacked, so both the app folder
            // and its parent are then left out.
            if (null != s.getRealPath("/"))
            {
                // extracted
                String sPath = s.getRealPath("/");
                v.add(sPath);

                sPath = new File(sPath).getParent();
                v.add(sPath);
            }
        }
        catch (Exception ex)
        {
            Log.log(DT, 2, "Can't find webapps and current webapp folders. " +
                                    "(Could be silent configure, or not running extracted .war.");
        }


        // The file system home directory of the user
        String sFolder = System.getProperty(SYS_PARAMETER_USER_HOME);
        // A system property can be null; duplicateEntry then finds no match, so null is added and
        // later throws in new File, which gatherModules catches.
        if(!duplicateEntry(v, sFolder)) v.add(sFolder);

        // The user's current working directory
        sFolder = System.getProperty(SYS_PARAMETER_USER_DIR);
        if(!duplicateEntry(v, sFolder))  v.add(sFolder);

        // Path used to find directories and JAR archives containing class files. Elements of the class path are separated by a platform-specific character specified in the path.separator property.
        sFolder = System.getProperty(SYS_PARAMETER_PATH_CLASS);
        // The class path is added as one string; with several entries separated by path.separator
        // it is not a directory and gets skipped.
        if(!duplicateEntry(v, sFolder)) v.add(sFolder);

        // List of paths to search when resolving library references
        sFolder = System.getProperty(SYS_PARAMETER_PATH_LIB);
        if(!duplicateEntry(v, sFolder)) v.add(sFolder);

        String [] a = (String [])v.toArray(new String[0]);

        return a;
    }

    private boolean duplicateEntry(Vector v, String sFolder)
    {
        boolean bFound = false;
        Enumeration e = v.elements();
        while (e.hasMoreElements())
        {
            // The comparison is exact and case-sensitive, unlike findEntry in the portal container
            // code.
            if (e.nextElement().toString().equals(sFolder))
            {
                bFound = true;
                break;
            }
        }
        return bFound;
    }

    /**
     *
     * Copies new or newer package files from the given folder to the packages folder
     *
     * @param sPath path to npm files
     * @param packagesFolder the "packages" folder for this machine
     * @return the number of files copied
     */
    private int gatherModules(String sPath, File packagesFolder)
    {
        int iCount = 0;
        try
        {
            File f = new File(sPath);
            if (f.isDirectory())
            {
                // listFiles may return null on an I/O error; the Throwable catch below then ends
                // the scan of this folder.
                File [] a = f.listFiles(new ModuleFilenameFilter());
                for (int i=0;i<a.length;i++)
                {
                    // Is there a newer version?
                    File newFile = new File(packagesFolder, a[i].getName());
                    // A module is copied when it is missing from packages or the source is newer,
                    // so repeat runs copy nothing.
                    if (!newFile.exists()||newer(a[i], newFile))
                    {
                        try
                        {
                            copyFile(a[i], newFile);
                            iCount ++;
                        }
                        catch (Exception ex)
                        {
                            Log.log(DT, 2, ex);
                        }
                    }
                }
            }
        }
        catch (Throwable t)
        {
            Log.log(DT, 1, t);
        }

        return iCount;
    }

    public static boolean newer(File fileNew, File fileOld)
    {
        boolean bNewer = false;
        try
        {
            // A negative compareTo result is taken to mean fileNew is the newer one; any exception
            // falls back to modification times.
            if (0 > new NPSVersion(fileNew).compareTo(fileOld)) bNewer = true;
        }
        catch (Exception e)
        {
            // Dated time
            if (fileNew.lastModified() > fileOld.lastModified()) bNewer = true;
        }
        return bNewer;
    }

    private static void copyFile(File fromFile, File toFile) throws IOException
    {
        InputStream in = new FileInputStream(fromFile);
        // When the target is a folder, the file keeps its own name inside that folder.
        if (toFile.isDirectory()) toFile = new File(toFile, fromFile.getName());
        OutputStream out = new FileOutputStream(toFile);
        byte [] b = new byte [4096];
        int iAmt;
        while (-1 != (iAmt=in.read(b)))
        {
            out.write(b, 0, iAmt);
        }
        // Any exception before the closes leaves both streams open.
        out.flush();
        out.close();
        in.close();
        // The copy keeps the source's modification time, so the timestamp fallback in newer does
        // not treat it as newer next time.
        toFile.setLastModified(fromFile.lastModified());
    }

    private PortalModuleInstallManager getPortalModuleInstallManager(Hashtable aParameters)
    {
        // The manager is built once and reused until reset; a null aParameters only returns
        // whatever already exists.
        if ((null == m_portalModuleInstallManager)&&(null != aParameters))
        {
            File packagesFolder = new File(DirectoryConfigWizard.getInstallPath(aParameters), "packages");
            PortalConnection c = DirectoryConfigLDAP.getPortalConnection(aParameters);
            String sManagerWebApp = DirectoryConfigWizard.getWebServer(aParameters);
            File installDirFolder = new File(DirectoryConfigWizard.getInstallPath(aParameters));
            PCO pco = DirectoryConfigPCO.getPCO(aParameters);
            // Without a PCO object the manager is built from the PCO DN instead.
            if (null != pco)
            {
                m_portalModuleInstallManager = new PortalModuleInstallManager(packagesFolder, c, pco, sManagerWebApp, installDirFolder);
            }
            else
            {
                m_portalModuleInstallManager = new PortalModuleInstallManager(packagesFolder, c, DirectoryConfigPCO.getPCODN(aParameters),
                        sManagerWebApp, installDirFolder);
            }
        }

        return m_portalModuleInstallManager;
    }

    //---------------------------------------------------------------------------------------------------------------------
    // Static Methods

	private static String getResourceString(String sKey)
	{
		if (null == m_locale) m_locale = Locale.getDefault();
        return ResourceBundle.getBundle("com.novell.vo.configManager.directoryConfig.DirectoryConfig", m_locale).getString(sKey);
	}

    //---------------------------------------------------------------------------------------------------------------------
    // Inner Classes

public static class ModuleFilenameFilter implements FilenameFilter
{
    public boolean accept(File f, String sPathname)
    {
        // Only the name suffix is checked and the case must match, so ".NPM" files are skipped.
        return sPathname.endsWith(EXT_MODULE);
    }
}

}
