/*
 * Resource map for one gadget. The constructor finds the gadget's directory from a per-gadget
 * portal setting, or else from the published gadgets folder. It then copies the system map's
 * locales, skins and devices into its own sets, before any refresh scans files.
 */
package com.novell.vo.i18n;

import com.novell.vo.WebappUtil;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.gadgetManager.GadgetManager;

public class GadgetResourceFileMap extends ResourceFileMap
{
	public static final String  SPECIFIC_GADGET_RESOURCE_BASE_PATH = "System.SpecificGadgetResourceBasePath";
	
	public GadgetResourceFileMap(String gadgetName)
	{
		super(buildRealPath(gadgetName));
		
		// refresh() clears only the file maps and not these sets, so the entries copied here stay
		// next to those found by the scan.
		populateWithSystem();
	}
    
    private static String buildRealPath(String gadgetName) {

        // For gadget Weather the key is System.SpecificGadgetResourceBasePath.Weather, and a value
        // found there is used as the path as it stands.
        String path = ConfigManager.getPortalSetting(SPECIFIC_GADGET_RESOURCE_BASE_PATH + "." + gadgetName);

        if (path == null) {
        	
            StringBuffer buf = new StringBuffer();
            buf.append(GadgetManager.getPublishedResourcePathRelToCX());
            buf.append("/gadgets");
            buf.append("/");
            buf.append(gadgetName);
            path = WebappUtil.getRealPath(buf.toString());
        }
        return path;
    }
	
    private void populateWithSystem()
    {
    	ResourceFileMap systemMap = GadgetManager.getSystemResourceFileMap();
    	
    	if (systemMap != null)
    	{
    		availableLocales.addAll(systemMap.getAvailableLocales());
    		availableSkins.addAll(systemMap.getAvailableSkins());
    		availableDevices.addAll(systemMap.getAvailableDevices());
    	}
    }
}
