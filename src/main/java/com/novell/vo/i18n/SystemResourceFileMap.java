/*
 * Resource map for the system stylesheets. It reuses the ResourceFileMap scan but keys each file
 * by its path from /portal/stylesheets on, and it can test whether a skin ships a
 * firstLookResources.xml file.
 */
package com.novell.vo.i18n;

import com.novell.vo.WebappUtil;
import com.novell.vo.gadgetManager.GadgetManager;
import com.novell.vo.sessionManager.PortalSession;

import java.io.File;
import java.util.Locale;

public class SystemResourceFileMap extends ResourceFileMap
{
	private SystemResourceFileMap()
	{
		super();
	}

	public SystemResourceFileMap(String absolutePath) {
        super(absolutePath);        
    }
	
    protected String getRelativePath(File file)
    {
    	String relativePath = null;
    	String filePath = null;

    	filePath = file.getPath();
    	filePath = filePath.replace('\\', '/');
    	
    	int index = filePath.indexOf("/portal/stylesheets");
    	// index > 0 requires something before the match:
    	// C:\app\portal\stylesheets\skins\x\main.xsl becomes /portal/stylesheets/skins/x/main.xsl.
    	// A path without that part, or starting with it, is kept whole with forward slashes.
    	if (index > 0)
    	{
    		relativePath = filePath.substring(index);
    	}
    	
    	if (relativePath == null)
    	{
    		relativePath = filePath;
    	}
    	
    	return relativePath;
    }
    
	/**
	 * Tells whether the given skin has a first look resources file.
	 */
    public boolean isFirstLookSkin(String skin, PortalSession pSession, Locale pageLocale)
    {
        // Built from the published resource path rather than this map's base path:
        // <published>/stylesheets/skins/<skin>/firstLookResources.xml must exist on disk.
        String firstLookResourcesPath = WebappUtil.getRealPath(GadgetManager.getPublishedResourcePathRelToCX());
        firstLookResourcesPath += "/stylesheets";
        firstLookResourcesPath += "/skins/";
        firstLookResourcesPath += skin;
        firstLookResourcesPath += "/" + "firstLookResources.xml";
        
        File firstLookFile = new File(firstLookResourcesPath);
        
        return firstLookFile.exists();
    }

}
