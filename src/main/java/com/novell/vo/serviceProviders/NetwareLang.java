package com.novell.vo.serviceProviders;

import com.novell.vo.sessionManager.PortalSession;

import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

/**
 * This class implements the DirLanguage interface for NetWare directory language formats
 */
public class NetwareLang implements DirLanguage
{		
	/**
	 * Converts locales string received from NetWare directory to a list of ISO Locales
	 * 
	 * @param dirLangs the "$"-separated language list read from the directory
	 * @param session the session of the caller, not used
	 * @returns ISO locales of user
	 * @returns empty array if no known languages are given
	 */
	
	public Locale[] convertDirLangsToISOLocales(String dirLangs, PortalSession session)
	{							
		// dirLangs is a "$"-separated list of language names, such as "ENGLISH$DEUTSCH",
		// which gives en and de; unknown names are dropped, so the result may be empty.
		return NetwareLang.vectorToLocales(NetwareLang.convertNWDirLangsToISOLocales(dirLangs));
	}		
		
	/**
	 * Known directory language names map to ISO codes. Otherwise a two-letter ISO language passes
	 * through, or a five-character language and country form such as "en_US". Anything else gives
	 * null.
	 */
	private static String convertNWtoISO(String lang)
	{		
		if (lang.equalsIgnoreCase("ENGLISH"))	return "en";
		if (lang.equalsIgnoreCase("DEUTSCH"))	return "de";
		if (lang.equalsIgnoreCase("ESPANOL"))	return "es";
		if (lang.equalsIgnoreCase("FRANCAIS"))	return "fr";
		if (lang.equalsIgnoreCase("ITALIANO"))	return "it";
		if (lang.equalsIgnoreCase("NIHONGO"))	return "ja";
		if (lang.equalsIgnoreCase("DANSK"))	return "da";
		if (lang.equalsIgnoreCase("NEDERLAN"))	return "nl";
		if (lang.equalsIgnoreCase("CHINESES"))	return "zh_CN";
		if (lang.equalsIgnoreCase("CHINESET"))	return "zh_TW";
		if (lang.equalsIgnoreCase("SUOMI")) 	return "fi";
		if (lang.equalsIgnoreCase("HANGUL")) 	return "ko";
		if (lang.equalsIgnoreCase("NORSK")) 	return "no";
		if (lang.equalsIgnoreCase("PORTUGUE")) return "pt";
		if (lang.equalsIgnoreCase("RUSSKI")) 	return "ru";
		if (lang.equalsIgnoreCase("SVENSKA")) 	return "sv";
		if (lang.equalsIgnoreCase("POLSKI")) 	return "pl";
		if (lang.equalsIgnoreCase("CESKO")) 	return "cs";
		if (lang.equalsIgnoreCase("MAGYAR")) 	return "hu";
		
		if (lang.length() == 2 && Arrays.asList(Locale.getISOLanguages()).contains(lang))
		{
			return lang;
		}
		else if (lang.length() == 5 && 
				 Arrays.asList(Locale.getISOLanguages()).contains(lang.substring(0,2)) && 
				 Arrays.asList(Locale.getISOCountries()).contains(lang.substring(3)))
		{
			return lang;
		}		
		else
		{
			return null;
		}		
	}
			
	private static Vector convertNWDirLangsToISOLocales(String dirLangs)
	{
		Vector listValues = new Vector();

		// An empty name between separators is simply skipped because it converts to null.
		while (dirLangs != null)
		{
			String data = null;	
			String currentLocale = null;			

			int endOfNLM = dirLangs.indexOf("$");
			if (endOfNLM != -1)
			{
				currentLocale = dirLangs.substring(0, endOfNLM);
				dirLangs = dirLangs.substring(endOfNLM + 1);
			}				
			else
			{
				currentLocale = dirLangs;
				dirLangs = null;
			}
			
			data = convertNWtoISO(currentLocale);
			
			if (data != null)
   			{
   				listValues.add(PortalLang.convertISOStringToLocale(data));   				    				    			
   			}			
		}
		
		return listValues;
	}	
	
	private static Locale[] vectorToLocales(Vector list)
	{
		Locale[] array = new Locale[list.size()];
		
		for (int i = 0; i < list.size(); i++)
		{
			array[i] = (Locale)list.get(i);
		}
		
		return array;
	}
}
