package com.novell.vo.i18n;

import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.gadgetManager.GadgetInstance;
import com.novell.vo.sessionManager.PortalSession;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * <p>ResourceFileMap keeps track of a module's resources and
 * selects one resource for a given environment.</p>
 *
 */
public class ResourceFileMap
{
    protected String basePath = null;
    /**
     * Lookup cache from the hash key to a relative path; it holds both files actually found and
     * fallbacks resolved later.
     */
    protected HashMap resourceFiles = new HashMap();
    /**
     * Shared by all maps, so the exclusion rules apply to every directory scan.
     */
    private static ResourceFileFilter resourceFileFilter = new ResourceFileFilter();
    /**
     * Static: setSearchStrategy on any instance changes fallback for every map.
     */
    private static ResourceFileSearchStrategy searchStrategy = new SkinPrioritySearchStrategy();
    /**
     * Default language is English
     */
    public static final String DEFAULT_LANGUAGE = "en";
    
    protected HashSet availableBaseFiles = new HashSet();
    protected HashSet availableSkins = new HashSet();
    protected HashSet availableDevices = new HashSet();
    protected HashSet availableLocales = new HashSet();
    
    /**
     * Only files found on disk; fallback searches read from here so a cached fallback is never
     * treated as a real file.
     */
    protected HashMap realResourceFiles = new HashMap();
    
    public static final String SKINS_DIRECTORY = "skins";
    public static final String DEVICES_DIRECTORY = "devices";
    public static final String DEFAULT_SKIN = "default";
    public static final String DEFAULT_DEVICE = "default";
    
    /**
     * Default constructor used by classes extending this class.
     * May be difficult to insure that required elements have been
     * de facto initalized.
     */
    public ResourceFileMap()
    {
    	super();
    	
    	init();
    }
    
    /**
     * Used by the ResourceFileManager class to create a map of resources for
     * a particular module.
     * 
     * @param absolutePath the absolute path to a module's directory
     */
    public ResourceFileMap(String absolutePath)
    {
        super();
        
        this.basePath = absolutePath;
        
        init();
    }
    
    /**
     * The default skin and device are always listed as available, even in a map with no files.
     */
    protected void init()
    {
    	availableDevices.add(DEFAULT_DEVICE);
    	availableSkins.add(DEFAULT_SKIN);
    }
    
    /**
     * Refresh the content of the resource map.
     * 
     * @throws FileNotFoundException this is thrown when the
     *         physical resource directory cannot be found
     */
    public void refresh() throws FileNotFoundException
    {
      synchronized (resourceFiles)
      {
    	// Both caches are emptied first so files removed since the last scan disappear. The
    	// available-variant sets are not cleared.
    	resourceFiles.clear();
    	realResourceFiles.clear();
    	// With no base path the map just stays empty.
    	if (basePath != null)
    	{
    		File file = new File(basePath);
            if (file.isDirectory())
            {
            	recurseDirectories(file);
            }
            else
            {
            	throw new FileNotFoundException("The base path \"" + basePath + "\" does not point to a valid directory for a gadget resource path.");
            }
    	}
      }
    }

    /**
     * Tries successive fallbacks from the strategy until a key names a real file, then caches it
     * under the originally requested key. It stops when the strategy produces a key it has already
     * seen, so a strategy that stops changing the path ends the loop.
     */
    private boolean deriveReplacement(ResourceFilePath path)
    {
    	boolean pathCreated = false;
    	
    	if (searchStrategy != null)
    	{
	    	String replacement = null;
			String pathHash = null;
			// make a set of the potential replacements we've found already
	    	HashSet pathSet = new HashSet();
				String originalHash = path.toHashString();
	    	pathSet.add(originalHash);
			// the ResourceFilePath objects will be used to create new HashKeys
			ResourceFilePath newPath = (ResourceFilePath)path.clone();
	    	do
	    	{
					// derive a replacement
					searchStrategy.modifyToNextDefault(path, newPath, this);
					pathHash = newPath.toHashString();
					// if we've already been through this set of possible replacements, return
					// with no guess to make
					if (pathSet.contains(pathHash))
					{
							break;
					}

					// we have discovered a unique replacement, so get the actual file from the 
					// unique HashKey
					pathSet.add(pathHash);
	        replacement = (String)realResourceFiles.get(pathHash);
	    	} while (replacement == null);
    		
	    	if (replacement != null)
		    {
	    		// The lookup and refresh paths hold the same lock on the map.
	    		synchronized (resourceFiles)
		    	{
	    			// add an mapping from the original (invalid) HashKey
	    			// to the actual file for which we searched
	           resourceFiles.put(originalHash, replacement);
	           pathCreated = true;
		        }
		    }
    	}
    	
    	return pathCreated;
    }
    
    // recursively navigates the directories to build a HashMap of the resources found
    private void recurseDirectories(File file)
    {
        if (file != null && file.isDirectory())
        {
	        // The filter is applied to directories too, so an excluded directory is never
	        // descended into.
	        File[] subFiles = file.listFiles(resourceFileFilter);
	        if (subFiles != null)
	        {
		    	for (int i = 0; i < subFiles.length; i++)
		    {
		    		if (subFiles[i].isDirectory())
		    {
		    			recurseDirectories(subFiles[i]);
		    		}
		    else
		    {
						// get the relative path
		    			String relativePath = getRelativePath(subFiles[i]);
		    			if (relativePath != null)
	        		{
		    				// create a ResourceFilePath from the relative path
		    				ResourceFilePath newPath = new ResourceFilePath(relativePath);
	        	    	String hashKey = newPath.toHashString();
		    				// store the relative path in a HashMap using the HashKey as the key
	    	    		resourceFiles.put(hashKey, relativePath);
	    	    		realResourceFiles.put(hashKey, relativePath);
				 // update the sets of available variations to help with later guesses
				 updateAvailableLists(newPath);
	        		}
			}
		}
	    	}
        }
    }
    
    // fills in the sets of the resource variations found for later guessing attempts
    private void updateAvailableLists(ResourceFilePath path)
    {
        if (path.getBaseFile() != null)
        {
        		availableBaseFiles.add(path.getBaseFile());
        }
        
        if (path.getLanguage() != null)
        {
        		Locale locale = createLocale(path);
        		if (locale != null)
        {
        		    availableLocales.add(locale);
        		}
        }
        
        if (path.getSkin() != null)
        {
        		availableSkins.add(path.getSkin());
        }
        
        if (path.getDevice() != null)
        {
        		availableDevices.add(path.getDevice());
        }
    }
    
	private Locale createLocale(ResourceFilePath path)
	{
		Locale locale = null;
		String lang = path.getLanguageCode();
		String country = path.getCountryCode();
		
		// Passes the path's language and country codes straight to Locale, so the result depends
		// on what ResourceFilePath returns for both.
		locale = new Locale(lang, country);
		
		return locale;
	}
    
    /**
     * Cuts the path at the first "/portal/gadgets", otherwise at "/portal/modules";
     * "C:\\x\\portal\\gadgets\\a.xsl" gives "/portal/gadgets/a.xsl". An index of 0 is not accepted
     * and the whole path is used instead.
     */
    protected String getRelativePath(File file)
    {
    	String relativePath = null;
    	String filePath = null;

    	filePath = file.getPath();
    	// Backslashes are converted so paths produce the same keys on Windows.
    	filePath = filePath.replace('\\', '/');
    	
    	int index = filePath.indexOf("/portal/gadgets");
    	if (index > 0)
    	{
    		relativePath = filePath.substring(index);
    	}
    	else
    	{
    		index = filePath.indexOf("/portal/modules");
    		if (index > 0)
    		{
    			relativePath = filePath.substring(index);
    		}
    	}
    	
    	if (relativePath == null)
    	{
    		relativePath = filePath;
    	}
    	
    	return relativePath;
    }
    
/*******************************************************************************************
 * Accessor methods for resource type variations
 *******************************************************************************************/
	
    public Collection getAvailableLocales()
    {
    	return availableLocales;
    }
    
    public Collection getAvailableBaseFiles()
    {
    	return availableBaseFiles;
    }
    
    public Collection getAvailableSkins()
    {
    	return availableSkins;
    }
    
    public Collection getAvailableDevices()
    {
    	return availableDevices;
    }
    
/*******************************************************************************************
 * Retrieving resources
 *******************************************************************************************/
    
	/**
	 * <p>Given a base file name, returns the most appropriate, localized version
	 * of that file.</p>
	 * 
	 * @param fileName
	 * @param session
	 * @return the path of the correct localized version of this file or null
	 * if the file cannot be found
	 */
    public String getLocalizedPath(String fileName, PortalSession session, Locale pageLocale)
    {
        String result = null;
        
        if (fileName != null && fileName.length() != 0)
        {
            // A page locale overrides the session locale.
            Locale locale = pageLocale;
            if (locale == null)
            {
                locale = session.getCurrentLocale();
            }
            
			result = getLocalizedPath(fileName, locale, session.getSkin(), session.getDeviceType());
        }
        
        return result;
    }

	/**
	 * <p>Given a base file name, returns the most appropriate, localized version
	 * of that file.</p>
	 * 
	 * @param fileName
	 * @param session
     * @param pageLocale
	 * @param skinName
	 * @return the path of the correct localized version of this file or null
	 * if the file cannot be found
	 */
    public String getLocalizedPath(String fileName, PortalSession session, Locale pageLocale, String skinName)
    {
        String result = null;
        
        if (fileName != null && fileName.length() != 0)
        {
            Locale locale = pageLocale;
            if (locale == null)
            {
                locale = session.getCurrentLocale();
            }
            
            if (null == skinName)
            {
                skinName = session.getSkin();
            }
            
			result = getLocalizedPath(fileName, locale, skinName, session.getDeviceType());
        }
        
        return result;
    }
    
    /**
     * Given a file name, the current session, and the optional gadget instance,
     * this method will return the most appropriate localized version of that file.  
     * If the necessary, exact localized version cannot be found, these methods will search 
     * throught the entire hierarchy of possible paths to find a suitable alternative.
     * 
     * @param fileName
     * @param session
     * @param gadgetInstance (may be null)
     * @return the path of the correct localized version of this file or null
     * if the file cannot be found
     */
    public String getLocalizedPath(String fileName, PortalSession session, GadgetInstance gadgetInstance)
    {
        String result = null;
        
        if (fileName != null && fileName.length() != 0)
        {
            Locale locale = null;
            // The gadget's locale is used even if it is null, in which case the system language
            // applies further on.
            if (gadgetInstance != null)
            {
            	    locale = gadgetInstance.getLocale();
            }
            else
            {
            	    locale = session.getCurrentLocale();
            }
            
            result = getLocalizedPath(fileName, locale, session.getSkin(), session.getDeviceType());
        }
        
        return result;
    }

	private String getLocalizedPath(String baseFile, Locale locale, String skinName, String deviceName)
	{
		String result = null;
        ResourceFilePath rfp = null;
        String pathString = null;
        
        // return the path as-is if it seems to reference a full path
        if (baseFile.indexOf(':') != -1)
        {
        	result = baseFile;
        }
        else
        {
	        // handle path-name conversion
            pathString = baseFile.replace('\\', '/');
	        
	        // create the path
	        rfp = new ResourceFilePath(pathString);
	        
	        // set the base file
	        rfp.setBaseFile(pathString);
	        
	        // set the language
	        if (locale != null)
	        {
	            String language = locale.getLanguage();
	            String country = "";
	            // Only Chinese keeps its country, so "zh_TW" and "zh_CN" stay distinct while
	            // "fr_CA" becomes "fr".
	            if (language.equalsIgnoreCase("zh"))
	            {
	                country = locale.getCountry();
	            }
	            Locale newLocale = new Locale(language, country);
	            rfp.setLanguage(newLocale);
	        }
	        else
	        {
	            // With no locale, the system locale's language is used without its country.
	            Locale newLocale = new Locale(ConfigManager.getSystemLocale().getLanguage(), "");
	            rfp.setLanguage(newLocale);
	        }
	        
	        // set the device
	        if (deviceName != null && deviceName.length() > 0)
	        {
	            rfp.setDevice(deviceName);
	        }
	        else
	        {
	            rfp.setDevice(DEFAULT_DEVICE);
	        }
	        
	        // set the skin
	        if (skinName != null && skinName.length() > 0)
	        {
	            rfp.setSkin(skinName);
	        }
	        else
	        {
	            rfp.setSkin(DEFAULT_SKIN);
	        }
	        
	        // find the correct path by searching through a series of defaults
            String filePathHash = rfp.toHashString();
            synchronized (resourceFiles)
            {
            result = (String)resourceFiles.get(filePathHash);
            
            // if a file path for the current set of variables does not exist,
            // derive a replacement
            if (result == null)
            {
            	// When a fallback is found it is cached under the original key, so the second
            	// lookup below returns it.
            	boolean derived = deriveReplacement(rfp);
            	if (derived)
            	{
            		// get the derived replacement
            		result = (String)resourceFiles.get(filePathHash);
            	}
            }
            }
        }
     	
        return result;
	}

    public ResourceFileSearchStrategy getSearchStrategy()
    {
        return searchStrategy;
    }

    /**
     * Changes the static field, so every map is affected.
     */
    public void setSearchStrategy(ResourceFileSearchStrategy searchStrategy)
    {
        ResourceFileMap.searchStrategy = searchStrategy;
    }

    /**
     * For testing purposes only!  Use at the command line to create a ResourceFileMap
     * for a gadget path.
     * 
     * @param args
     */
    public static void main(String[] args)
    {
    		if (args.length > 0)
    		{
    		    String gadgetPath = args[0];
    		    testPath(gadgetPath);
    		}
    		else
    		{
    			System.err.println("Syntax:\n\tResourceFileMap <Gadget Base Path>");
    		}
    }
    
    private static void testPath(String gadgetPath)
    {
        ResourceFileMap rfm = new ResourceFileMap(gadgetPath);
        rfm.availableSkins.add("base");
        rfm.availableLocales.add(new Locale("fr", ""));
        try
        {
            long start = System.currentTimeMillis();
            
            rfm.refresh();
            
            long end = System.currentTimeMillis();

            	System.out.println("Time to build ResourceFileMap: " + String.valueOf(end-start) + "ms");
        	}
        	catch (FileNotFoundException fnfe)
        	{
        		System.out.println(fnfe.getLocalizedMessage());
        	}
        
        System.out.println(rfm.toString());
        String testPath = rfm.getLocalizedPath("main.xsl", new Locale("de", ""), "finance", "default");
        System.out.println("main.xsl+de+finance+default = " + testPath);
        testPath = rfm.getLocalizedPath("main_lang.xsl", new Locale("de", ""), "finance", "default");
        System.out.println("main_lang.xsl+de+finance+default = " + testPath);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
            
        sb.append("Available Base Files:\n");
        String baseFile;
        for (Iterator baseFileIter = getAvailableBaseFiles().iterator();
        	baseFileIter.hasNext();
        	sb.append("\n")
        	)
        {
        	baseFile = (String)baseFileIter.next();
        	sb.append("\t");
        	sb.append(baseFile);
        }
        
        sb.append("Available Locales:\n");
        Locale loc;
        for (Iterator locIter = getAvailableLocales().iterator();
        	locIter.hasNext();
        	sb.append("\n")
        	)
        {
        	loc = (Locale)locIter.next();
        	sb.append("\t");
        	sb.append(loc.toString());
        }
        
        sb.append("Available Skins:\n");
        String skin;
        for (Iterator skinIter = getAvailableSkins().iterator();
        	skinIter.hasNext();
        	sb.append("\n")
        	)
        {
        	skin = (String)skinIter.next();
        	sb.append("\t");
        	sb.append(skin);
        }
        
        sb.append("Available Devices:\n");
        String device;
        for (Iterator deviceIter = getAvailableDevices().iterator();
        	deviceIter.hasNext();
        	sb.append("\n")
        	)
        {
        	device = (String)deviceIter.next();
        	sb.append("\t");
        	sb.append(device);
        }
        
        sb.append("Resource Files Map:\n");
        Set keys = resourceFiles.keySet();
        for (Iterator keysIter = keys.iterator();
        	keysIter.hasNext();
        	)
        {
        	Object key = keysIter.next();
        	if (key != null)
        	{
    		    	String value = (String)resourceFiles.get(key);
    		    	if (value != null)
    		    	{
			        sb.append("\t");
			        sb.append(key);
			        sb.append(" = ");
			        sb.append((String)resourceFiles.get(key));
			        sb.append("\n");
    		    	}
        	}
        }

        return sb.toString();
    }
}
