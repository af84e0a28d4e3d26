/*
 * Steps a resource path one fallback at a time, moving newPath toward the default device, the
 * default language en and the default skin. It uses failedPath to restore fields that an earlier
 * step reset. Callers such as ResourceFileMap.deriveReplacement call it repeatedly and stop when a
 * hash repeats, so a call that leaves newPath unchanged ends the search.
 */
package com.novell.vo.i18n;

import java.util.Iterator;
import java.util.Vector;

/**
 * SkinPrioritySearchStrategy falls back to the default device first,
 * then to the default language and finally to the default skin.
 *
 */
public class SkinPrioritySearchStrategy implements
        ResourceFileSearchStrategy
{

    public void modifyToNextDefault(ResourceFilePath failedPath, ResourceFilePath newPath, ResourceFileMap meta)
    {
		if ((failedPath != null) && (newPath != null))
        {
            String defaultLanguage = ResourceFileMap.DEFAULT_LANGUAGE;
            // These values are read once from newPath at entry; the later skin and device tests
            // use them, not what this call has already changed.
            String  language = newPath.getLanguage();
            String skin = newPath.getSkin();
            String device = newPath.getDevice();
            
            // search order: 1. device, 2. language, 3. skin

            // check for a specific device
            if ((device != null) && (!device.equalsIgnoreCase(ResourceFileMap.DEFAULT_DEVICE)))
            {
                // Only the device changes in this step: skin classic1 with device pocketpc becomes
                // classic1 with the default device, and language and skin wait for a later call.
                newPath.setDevice(ResourceFileMap.DEFAULT_DEVICE);
            }
            // check for a non-default language
            else if ((language != null) && (!language.equalsIgnoreCase(defaultLanguage)))
            {
                boolean resetSkin = false;

                // strip off the country code if it is set
                String country = newPath.getCountryCode();
                if (country != null && country.length() > 0)
                {
                    // When a country is present, this step keeps only the failed path's language
                    // code and drops the country, before any move to en.
                    newPath.setLanguage(failedPath.getLanguageCode());
                }
                else
                {
                    // if the skin is also the default skin, just set the default language
                    if (skin.equalsIgnoreCase(ResourceFileMap.DEFAULT_SKIN))
                    {
                        // The skin is already the default and there is no country, so fall back to
                        // en and restore the failed path's skin and device; the en version is then
                        // tried under the original skin and device.
                        newPath.setLanguage(defaultLanguage);
                        
	                    newPath.setSkin(failedPath.getSkin());
                        newPath.setDevice(failedPath.getDevice());
                    }
                    else
                    {
                        // A non-default skin with a country-less language restores the failed
                        // path's language, and below, the default skin and the failed device. This
                        // starts a new round of device and language steps under the default skin.
                        newPath.setLanguage(failedPath.getLanguage());
                        resetSkin = true;
                    }
                }

                // Every language step ends by restoring the failed device, so the next call tries
                // the default device again with the new language.
                if (device.equalsIgnoreCase(ResourceFileMap.DEFAULT_DEVICE) && skin.equalsIgnoreCase(ResourceFileMap.DEFAULT_SKIN))
                {
                	    newPath.setDevice(failedPath.getDevice());
                }
                else
                {
                    if (resetSkin)
                    {
                        newPath.setSkin(ResourceFileMap.DEFAULT_SKIN);
                    }
                    else
                    {
                        newPath.setSkin(failedPath.getSkin());
                    }

                    newPath.setDevice(failedPath.getDevice());
                }
            }
            // check for a non-default skin
            else if ((skin != null) && (!skin.equalsIgnoreCase(ResourceFileMap.DEFAULT_SKIN)))
            {
                // Last rung: default skin, language en and the failed device. Once device,
                // language and skin are all defaults no branch runs and newPath comes back
                // unchanged.
                newPath.setSkin(ResourceFileMap.DEFAULT_SKIN);
            	
                newPath.setDevice(failedPath.getDevice());
                newPath.setLanguage(ResourceFileMap.DEFAULT_LANGUAGE);
            }
        }
    }

    public static void main(String[] args)
    {
        SkinPrioritySearchStrategy searchStrategy = new SkinPrioritySearchStrategy();
        
        testPath(searchStrategy, "/testing/skins/classic1/devices/pocketpc/myfile_fi_FI.xsl");
        testPath(searchStrategy, "/testing/skins/classic1/devices/default/myfile_fi_FI.xsl");
        testPath(searchStrategy, "/testing/skins/default/devices/pocketpc/myfile_fi_FI.xsl");
        testPath(searchStrategy, "/testing/skins/classic1/devices/pocketpc/myfile.xsl");
        testPath(searchStrategy, "/testing/myfile.xsl");
        testPath(searchStrategy, "/testing/skins/clinic/devices/default/main.xsl");
        testPath(searchStrategy, "/testing/skins/clinic/devices/default/main_ja.xsl");
        testPath(searchStrategy, "/testing/skins/default/devices/default/main_ja.xsl");
        testPath(searchStrategy, "/gadget/skins/classic/devices/ie5/main_ja_JP.xsl");
        testPath(searchStrategy, "/gadget/skins/base/devices/default/main_fr.xsl");
    }
    
    private static void testPath(ResourceFileSearchStrategy searchStrategy, String path)
    {
        ResourceFilePath file = new ResourceFilePath(path);
        Vector setPaths = new Vector();
        // The Vector keeps insertion order, so the printout lists the original hash and then each
        // step in sequence. meta is passed as null since this strategy never reads it.
        setPaths.add(file.toHashString());
        ResourceFilePath newPath = (ResourceFilePath)file.clone();
        do
        {
            searchStrategy.modifyToNextDefault(file, newPath, null);
            String hashString = newPath.toHashString();
            if (setPaths.contains(hashString))
            {
                break;
            }
            else
            {
                setPaths.add(hashString);
            }
        } while (true);
        System.out.println("Original path: \n\t" + file.toHashString());
        System.out.println("Intermediate Paths:");
        for (Iterator pathsIter = setPaths.iterator(); pathsIter.hasNext(); )
        {
            System.out.println("\t" + pathsIter.next());
        }
    }
}
