package com.novell.vo.i18n;

import com.novell.vo.WebappUtil;
import com.novell.vo.debug.Debug;
import com.novell.vo.gadgetManager.GadgetInstance;
import com.novell.vo.gadgetManager.GadgetManager;
import com.novell.vo.sessionManager.PortalSession;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Locale;

/**
 * <p>ResourceFileManager builds and holds the resource file maps for the system,
 * the gadgets and the modules.</p>
 * 
 *
 */
public class ResourceFileManager
{
    /**
     * Keys are the system key, gadget directory names and module directory names. A rebuild swaps
     * in a new map rather than editing this one, so readers see either the old set or the new set.
     */
    static HashMap resourceFileMaps = new HashMap();

	public static final String DT = "ResourceFileManager";
	public static final String SYSTEM_RESOURCE_FILE_MAP = "System.ResourceFileMap";
	public static final String MODULE_RESOURCES_BASE_PATH = "/modules";
	public static final String MODULE_IDENTIFIER_SEPARATOR = "/";
	
    public ResourceFileManager()
    {
    }
	
	/**
	 * <p>Given a session and a unique identifier for a module's resource:
	 * <li>Find the proper file-related, localized resource
	 * and
	 * <li>Return the full path of that file
	 * </p>
	 * 
	 * <p>The resourceIdentifier consists of the module's name followed by the "/" character 
	 * followed by the relative path to the base file within the module's resource directory.
	 * </p>
	 * 
	 * @param session   the current PortalSession
	 * @param resourceIdentifier the unique identifier for a resource within a module
     *        (ex.: "News/testing/garply.txt")
     * @return the URI of the specific localized resource, or null if no resource can be found
	 */
	public static String getModuleResourceFile(PortalSession session, Locale locale, String resourceIdentifier)
	{
        String localizedPath = null;
        
        if ((session != null) && 
            (resourceIdentifier != null) && (locale != null))
        {
            // The module name is everything before the first "/", and the rest is the path inside
            // the module; "News/testing/garply.txt" gives module "News" and path
            // "testing/garply.txt".
            int i = resourceIdentifier.indexOf(MODULE_IDENTIFIER_SEPARATOR);
            if ((i != -1) && (i != resourceIdentifier.length()))
            {
                String moduleName = resourceIdentifier.substring(0, i);
                String resourcePath = resourceIdentifier.substring(i + 1);
                
                if (moduleName != null && resourcePath != null)
                {
                    ResourceFileMap fileMap = getResourceFileMap(moduleName);
                    if (fileMap != null)
                    {
                        localizedPath = fileMap.getLocalizedPath(resourcePath, session, locale);
                    }
                }
            }
        }
		
		return localizedPath;
	}
	
	public static ResourceFileMap getResourceFileMap(String resourceFileMapKey)
	{
		return (ResourceFileMap)resourceFileMaps.get(resourceFileMapKey);
	}
	
	public static ResourceFileMap getGadgetResourceFileMap(GadgetInstance gadget)
	{
		ResourceFileMap rfMap = null;
		
		if (gadget != null)
		{
			// Gadget maps are keyed by the gadget instance's class name, so gadget directories
			// must be named after the gadget classes.
			Class gadgetClass = gadget.getClass();
			String gadgetClassName = gadgetClass.getName();
			rfMap = getResourceFileMap(gadgetClassName);
		}
		
		return rfMap;
	}
	
	public static ResourceFileMap getSystemResourceFileMap()
	{
		return getResourceFileMap(SYSTEM_RESOURCE_FILE_MAP);
	}
	
	/**
	 * Builds every map into a temporary table and publishes it in one assignment at the end.
	 */
	public static void rebuildResourceFileMaps()
	{
		HashMap tempMap = new HashMap();
		
		// first build up a map of the system resources
		ResourceFileMap systemRFMap = new SystemResourceFileMap(WebappUtil.getRealPath(GadgetManager.getSystemStyleSheetPath()));
		if (systemRFMap != null)
		{
					    	try
					    	{
							systemRFMap.refresh();
						}
						catch (FileNotFoundException ae)
						{
							Debug.log(1, DT, "System ResourceFileMap could not be built!  Verify that the system's \"/portal/stylesheets\" directory exists.");
						}
						
					    // A system map is kept even when refresh failed, so lookups against it
					    // return null rather than the key being absent.
					    tempMap.put(SYSTEM_RESOURCE_FILE_MAP, systemRFMap);
			// The system map also goes into the live table straight away, because each
			// GadgetResourceFileMap built below copies its variants from the live system map.
			resourceFileMaps.put(SYSTEM_RESOURCE_FILE_MAP, systemRFMap);
		}
		
        // next, walk the Gadget directories to create a map of all resources
        File baseDir = new File(getGadgetsBasePath());
        if (baseDir != null && baseDir.isDirectory())
        {
            File[] moduleDirs = baseDir.listFiles();
            if (moduleDirs != null)
            {
		    	for (int i = 0; i < moduleDirs.length; i++)
		    	{
		    		File gadgetDir = moduleDirs[i];
		    		
		    		if (gadgetDir.isDirectory())
		    		{
				    	String gadgetClass = gadgetDir.getName();
				    	GadgetResourceFileMap gadgetRFMap = new GadgetResourceFileMap(gadgetClass);

				    	if (gadgetRFMap != null)
				    	{
					    	try
					    	{
						    	// Gadgets whose directory cannot be read are logged and left out
						    	// of the table.
						    	gadgetRFMap.refresh();
						    	tempMap.put(gadgetClass, gadgetRFMap);
					    	}
					    	catch (FileNotFoundException ae)
					    	{
					    		Debug.log(DT, 1, ae);
					    	}
				    	}
		    		}
		    	}
            }
        }
        
        // next, walk the Module directories to create a map of all resources
        baseDir = new File(getModulesBasePath());
        if (baseDir != null && baseDir.isDirectory())
        {
            File[] moduleDirs = baseDir.listFiles();
            if (moduleDirs != null)
            {
		    	for (int i = 0; i < moduleDirs.length; i++)
		    	{
		    		File moduleResourceDir = moduleDirs[i];
		    		
		    		if (moduleResourceDir.isDirectory())
		    		{
				    	String moduleName = moduleResourceDir.getName();
				    	// Modules use the base class, so their relative paths are cut at
				    	// "/portal/gadgets" or "/portal/modules".
				    	ResourceFileMap moduleRFMap = new ResourceFileMap(moduleResourceDir.getAbsolutePath());

				    	if (moduleRFMap != null)
				    	{
					    	try
					    	{
						    	moduleRFMap.refresh();
						    	tempMap.put(moduleName, moduleRFMap);
					    	}
					    	catch (FileNotFoundException ae)
					    	{
					    		Debug.log(DT, 1, ae);
					    	}
				    	}
		    		}
		    	}
            }
        }
        
        resourceFileMaps = tempMap;
	}

	public static String getModulesBasePath()
	{
        StringBuffer filePath = new StringBuffer();
        filePath.append(GadgetManager.getPublishedResourcePathRelToCX());
        filePath.append(MODULE_RESOURCES_BASE_PATH);
		return WebappUtil.getRealPath(filePath.toString());
	}
	
	public static String getGadgetsBasePath()
	{
        StringBuffer filePath = new StringBuffer();
        filePath.append(GadgetManager.getPublishedResourcePathRelToCX());
        filePath.append("/gadgets");
		return WebappUtil.getRealPath(filePath.toString());
	}

	/**
	 * Logs how long the full rebuild took.
	 */
	public void init()
	{
        long start = System.currentTimeMillis();
        
        rebuildResourceFileMaps();
		
        long end = System.currentTimeMillis();
        
       	Debug.log(DT, 3, "Total time to build ResourceFileMaps: " + String.valueOf(end-start) + "ms");
	}
}
