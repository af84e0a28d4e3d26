/*
 * Builds each session's ordered list of preferred locales. The portal's configured default locales
 * and the lookup order of user sources are loaded into static fields when the class loads and are
 * refreshed together by setupPortalLang under a shared lock. setupLang walks that order,
 * collecting locales from the browser list that setupBrowserLocales stored in the session or from
 * the user's directory language attribute. It drops duplicates and appends the portal defaults
 * last. It stores the resulting array in the session, along with a comma-separated language string
 * with descending weights.
 */
package com.novell.vo.serviceProviders;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;
import com.novell.vo.sessionManager.PortalSession;

import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class PortalLang {
    /**
     * Name of the directory attribute read for the current user when the lookup order asks for
     * directory locales.
     */
    private static final String NW_LANG_ATTRIBUTE = new String("Language");
    public static final String Locale_Lookup = "Locale Lookup";
    public static final String Locale_Config = "Locale Config";
    /**
     * Codes stored in portalLookupOrder; an unrecognised configured entry stays 0, which matches
     * no case in setupLang's switch.
     */
    private static final int USE_DIRECTORY_LOCALE = 2;
    private static final int USE_BROWSER_LOCALE = 3;
    public static final String USE_DIRECTORY_LOCALE_STRING = "USE_DIRECTORY_LOCALE";
    public static final String USE_BROWSER_LOCALE_STRING = "USE_BROWSER_LOCALE";
    /**
     * Used when no Locale Lookup setting exists: browser locales first, then directory locales,
     * the same order the public string array below gives by name.
     */
    private static final int[] DEFAULT_LOCALE_LOOKUP_INTS = {
                    USE_BROWSER_LOCALE, USE_DIRECTORY_LOCALE
    };
    public static final String[] DEFAULT_LOCALE_LOOKUP_STRINGS = {
                    USE_BROWSER_LOCALE_STRING, USE_DIRECTORY_LOCALE_STRING
    };
    /**
     * Guards the two static fields below; setupPortalLang assigns new arrays rather than editing
     * existing ones, so a reader holding a reference keeps a consistent snapshot.
     */
    private static Object portalRefreshSynch = new Object();
    static Locale[] portalLocales;
    static int[] portalLookupOrder;
    
    
    static {
        // Loads configuration on first use of the class; calling setupPortalLang again picks up
        // changed settings.
        setupPortalLang();
    }
    
    /**
     * Appends each non-null locale not already present and keeps first-seen order, so a source
     * consulted earlier gets the higher position. A null array is ignored, and null elements are
     * logged and skipped.
     */
    private static void addLocalesToVector(Locale[] locales, Vector localeSet) {
        if (null == locales) {
            return;
        }
        
        for (int i = 0; i < locales.length; i++) {
            if (null != locales[i]) {
                if (!localeSet.contains(locales[i])) {
                    localeSet.add(locales[i]);
                } else {
                    if (Debug.isLoggable(3)) {
                        Debug.log("PortalLang", 3, locales[i] + ": Already found in set");
                    }
                }
            } else {
                if (Debug.isLoggable(2)) {
                    Debug.log("PortalLang", 2,
                                new Exception("Element at index: " + i + "is null in " +
                                "locales array"));
                }
            }
        }
    }
    
    public static void setupLang(PortalConnection con, PortalSession session) {
        Vector localeVector = new Vector();
        Locale[] localeList = null;
        int[] orderList;
        
        synchronized (portalRefreshSynch) {
            // The reference is taken under the lock and iterated outside it, so a concurrent
            // refresh replaces the field but not this array.
            orderList = portalLookupOrder;
        }
        
        for (int x = 0; x < orderList.length; x++) {
            int languageLookup = orderList[x];
            if (Debug.isLoggable(3)) {
                Debug.log("PortalLang", 3, "languageLookup=" + languageLookup);
            }
            
            // When an entry matches no case, localeList keeps the previous iteration's value;
            // addLocalesToVector then finds every element already present and adds nothing.
            switch (languageLookup) {
                case USE_DIRECTORY_LOCALE:
                    if (Debug.isLoggable(3)) {
                        Debug.log("PortalLang", 3, "Language: " +
                                    "Adding user locales from directory (NWLANGUAGE)");
                    }
                    
                    String langString = null;
                    
                    try {
                        // On a directory error the exception is logged and langString stays null,
                        // and that null is still passed to the converter below.
                        langString = con.readStringAttribute(
                                                con.getUsername(), NW_LANG_ATTRIBUTE);
                    } catch (PortalDirectoryException e) {
                        if (Debug.isLoggable(1)) {
                            Debug.log("PortalLang", 1, e);
                        }
                    }
                    
                    localeList =
                                new NetwareLang().convertDirLangsToISOLocales(langString, session);
                    break;
                    
                case USE_BROWSER_LOCALE:
                    if (Debug.isLoggable(3)) {
                        Debug.log("PortalLang", 3, "Language: " +
                                    "Adding user locales from browser");
                    }
                    // Set by setupBrowserLocales under this attribute name; if it is absent this
                    // source contributes nothing.
                    localeList = (java.util.Locale[])session.getAttribute("BROWSER_LOCALES");
                    break;
            }
            
            if (localeList != null) {
                if (Debug.isLoggable(3)) {
                    StringBuffer b = new StringBuffer();
                    for (int i = 0; i < localeList.length; i++) {
                        b.append((localeList[i]));
                        b.append(",");
                    }
                    Debug.log("PortalLang", 3, "Adding user locales from "
                                + languageLookup + ": " + b);
                }
                
                addLocalesToVector(localeList, localeVector);
            }
        }
        
        //the portal default languages always come last
        synchronized (portalRefreshSynch) {
            // Defaults are added after all user sources, and only those not already chosen, so a
            // user preference is never pushed below a default.
            addLocalesToVector(portalLocales, localeVector);
        }
        
        Locale[] finalLocales = (Locale[])localeVector.toArray(new Locale[0]);
        // Stored even when the array is empty.
        session.setAttribute("PORTAL_LOCALES", finalLocales);
        if (Debug.isLoggable(3)) {
            StringBuffer b = new StringBuffer();
            b.append(new StringBuffer().append("Locales for: [").append(session.getUserDN()).append("] are: ").toString());
            for (int i = 0; i < localeVector.size(); i++) {
                b.append((localeVector.elementAt(i)));
                if (i + 1 < localeVector.size()) {
                    b.append(", ");
                }
            }
            Debug.log("PortalLang", 3, b.toString());
        }
        
        // For example, {en_US, de, fr} becomes "en-US,de;0.7,fr;0.3".
        String contentLangString = PortalLang.convertLocalesToISOString(finalLocales);
        if (contentLangString != null) {
            session.setAttribute("BROWSER_LOCALES_STRING", contentLangString);
        }
    }
    
    public static void setupPortalLang() {
        synchronized (portalRefreshSynch) {
            setupPortalLocales();
            // Both fields are replaced in one locked block, so setupLang never pairs a new lookup
            // order with old defaults or the reverse.
            portalLookupOrder = getLookupOrder();
        }
    }
    
    static void setupPortalLocales() {
        //get the portal default languages
        String[] portalISOLocaleStrings = ConfigManager.getPortalSettings(Locale_Config);
        // A missing or empty setting gives an empty array, so setupLang then appends no defaults.
        if ((portalISOLocaleStrings != null) &&
                    (portalISOLocaleStrings.length > 0)) {
            portalLocales = convertISOStringsToLocales(portalISOLocaleStrings);
        } else {
            portalLocales = new Locale[0];
        }
    }
    
    private static int[] getLookupOrder() {
        String[] languageLookup = ConfigManager.getPortalSettings(Locale_Lookup);
        
        // With no setting, the shared default array is returned itself, not a copy.
        if (languageLookup == null) {
            if (Debug.isLoggable(2)) {
                Debug.log("PortalLang", 2,
                            "Locale Lookup setting not set using default:  " +
                            "USE_PORTAL_LOCALE,USE_DIRECTORY_LOCAL,USE_BROWSER_LOCALE");
            }
            return DEFAULT_LOCALE_LOOKUP_INTS;
        } else {
            StringBuffer b = null;
            if (Debug.isLoggable(3)) {
                b = new StringBuffer("Using Locale Lookup: ");
            }
            
            // create the look up vector
            int convertedLocales[] = new int[languageLookup.length];
            
            // Entries keep their configured positions; for example {"USE_DIRECTORY_LOCALE",
            // "OTHER"} becomes {2, 0}.
            for (int i = 0; i < languageLookup.length; i++) {
                //List MUST match equivelent cases in switch statement in setupLang
                //unknown entries stay 0 and are ignored by that switch
                if (languageLookup[i].equals(USE_DIRECTORY_LOCALE_STRING)) {
                    convertedLocales[i] = USE_DIRECTORY_LOCALE;
                } else if (languageLookup[i].equals(USE_BROWSER_LOCALE_STRING)) {
                    convertedLocales[i] = USE_BROWSER_LOCALE;
                }
                
                if (Debug.isLoggable(3)) {
                    b.append(languageLookup[i]);
                    b.append("  ");
                }
            }
            
            if (Debug.isLoggable(3)) {
                Debug.log("PortalLang", 3, "Using Locale Lookup: " + b.toString());
            }
            
            return convertedLocales;
        }
    }
    
    /**
     * Each output slot matches its input position; convertISOStringToLocale always returns a
     * Locale, so every slot is filled.
     */
    private static Locale[] convertISOStringsToLocales(String[] isoStrings) {
        Locale[] results = new Locale[isoStrings.length];
        
        for (int i = 0; i < isoStrings.length; i++) {
            Locale convertedLocale = convertISOStringToLocale(isoStrings[i]);
            if (convertedLocale != null) {
                results[i] = convertedLocale;
            }
        }
        
        return results;
    }
    
    /**
     * Splits at the first underscore only: "en_US" gives ("en", "US"), "de" gives ("de", ""), and
     * "zh_Hant_TW" gives ("zh", "Hant_TW"); a null argument throws NullPointerException.
     */
    static Locale convertISOStringToLocale(String isoString) {
        String lang = null;
        String country = null;
        
        //check if its lang_country
        int indexOfUnderscore = isoString.indexOf("_");
        if (indexOfUnderscore != -1) {
            lang = isoString.substring(0, indexOfUnderscore);
            country = isoString.substring(indexOfUnderscore + 1);
        } else {
            lang = isoString;
            country = "";
        }
        
        //create the locale
        return new Locale(lang, country);
    }
    
    /**
     * Language and country are joined by '-'. Every entry after the first gets ';' and a weight of
     * 1 - i/n, formatted to one decimal place. Entries are separated by commas. For n = 3 the
     * weights are 0.7 and 0.3, and an empty array gives an empty string.
     */
    static private String convertLocalesToISOString(Locale[] input) {
        StringBuffer langString = new StringBuffer();
        for (int i = 0; i < input.length; i++) {
            langString.append(input[i].getLanguage());
            String country = input[i].getCountry();
            if (country != null && country.length() > 0) {
                langString.append('-');
                langString.append(country);
            }
            if (i > 0) {
                langString.append(';');
                float q = (1 - (((float)i) / ((float)input.length)));
                langString.append(
                            new DecimalFormat("0.0").format(q));
            }
            if (i < input.length - 1) {
                langString.append(',');
            }
        }
        return langString.toString();
    }
    
    /**
     * Copies every element, cast to Locale, into an array under BROWSER_LOCALES, the attribute the
     * browser lookup in setupLang reads; an element of another type throws ClassCastException.
     */
    public static void setupBrowserLocales(HttpSession session, Enumeration e) {
        Vector v = new Vector();
        while (e.hasMoreElements()) {
            v.add((Locale)e.nextElement());
        }
        
        session.setAttribute("BROWSER_LOCALES", (Locale[])
                                v.toArray(new Locale[v.size()]));
    }
}
