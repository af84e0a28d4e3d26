/*
 * Builds a GadgetInstance for an assignment and session by loading a class by name and preparing
 * the new object. The public createGadgetInstance resolves the class name and arguments, falling
 * back to system settings for three reserved DNs. It then has the static createGadgetInstance load
 * the class through this class's loader and instantiate it. The new object gets its assignment,
 * session, locale (through setupLocale), ID, init call and configuration actions, in that order.
 * Any failure is logged, sometimes also posted as an event, and null is returned.
 */
package com.novell.vo.gadgetManager;

import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.configManager.GadgetAssignment;
import com.novell.vo.configManager.GadgetConfig;
import com.novell.vo.debug.Debug;
import com.novell.vo.event.GadgetCreateFailureClassNotFoundEvent;
import com.novell.vo.event.GadgetCreateFailureIllegalAccessEvent;
import com.novell.vo.event.GadgetCreateFailureInstantiationEvent;
import com.novell.vo.event.PortalEventManager;
import com.novell.vo.i18n.ResourceFileMap;
import com.novell.vo.sessionManager.PortalSession;

import java.util.Collection;
import java.util.Locale;

public class DefaultGadgetImpl implements Gadget
{
	/**
	 * Used only by getGadgetDN and setGadgetDN; createGadgetInstance reads the DN from the
	 * assignment, not from this field.
	 */
	private String theGadgetDN = null;

	/**
	 * Takes no configuration: the parameters are ignored, so per-instance settings come only from
	 * the assignment.
	 */
	public void init(GadgetConfig parameters)
	{
		//intentionally empty
	}

	/**
	 * create a new GadgetInstance currently being view in the portal through a session.
	 */
	public GadgetInstance createGadgetInstance(GadgetAssignment assign, PortalSession pSession)
	{
		GadgetInstance instance = null;

		//get the name of the class from the GadgetAssignment
		String gadgetInstanceClassName = assign.getGadgetInstanceClass();
		String[] gadgetInstanceClassArgs = assign.getGadgetInstanceArgs();
		String gadgetDN = assign.getGadgetDN();

		// When the assignment names no class, its DN picks a fallback: three reserved DNs read the
		// class from ConfigManager with a built-in default, and any other DN re-reads both values
		// from the assignment.
		if (null == gadgetInstanceClassName)
		{
			if (gadgetDN != null)
			{
				if (gadgetDN.equals("System.GadgetManagerMainPageGadgetInstanceClass"))
				{
					gadgetInstanceClassName = ConfigManager.getSingleSetting("System.GadgetManagerMainPageGadgetInstanceClass",
							"com.novell.vo.gadgetManager.BrandingAreaGadget");
					gadgetInstanceClassArgs = ConfigManager.getSetting("System.GadgetManagerMainPageGadgetInstanceArgs");
				}
				else if (gadgetDN.equals("System.GadgetManagerInheritableAreaGadgetInstanceClass"))
				{
					gadgetInstanceClassName = ConfigManager.getSingleSetting("System.GadgetManagerInheritableAreaGadgetInstanceClass",
							"com.novell.vo.gadgetManager.InheritableAreaGadget");
					gadgetInstanceClassArgs = ConfigManager.getSetting("System.GadgetManagerInheritableAreaGadgetInstanceArgs");
				}
				else if (gadgetDN.equals("System.ObjectSchemeGadgetInstanceClass"))
				{
					gadgetInstanceClassName = ConfigManager.getSingleSetting("System.ObjectSchemeGadgetInstanceClass",
							"com.novell.vo.gadgetManager.ObjectSchemeGadget");
					// Unlike the two branches above, the object scheme case keeps the assignment's
					// own arguments instead of reading an Args setting.
					gadgetInstanceClassArgs = assign.getGadgetInstanceArgs();
				}
				else
				{
					gadgetInstanceClassName = assign.getGadgetInstanceClass();
					gadgetInstanceClassArgs = assign.getGadgetInstanceArgs();
				}
			}
			else
			{
				gadgetInstanceClassName = assign.getGadgetInstanceClass();
				gadgetInstanceClassArgs = assign.getGadgetInstanceArgs();
			}
		}

		if (null != gadgetInstanceClassName)
		{
			//create the gadget implementation
			try
			{
				instance = createGadgetInstance(gadgetInstanceClassName);
				if (instance != null)
				{
					instance.setGadgetAssignment(assign);
					instance.setSession(pSession);
					// setupLocale reads the session from the instance, so setSession must come
					// first; the ID is created only once assignment, session and locale are in
					// place.
					setupLocale(instance);
					instance.setGadgetInstanceID(GadgetManager.createGadgetInstanceID(instance, pSession));
					instance.init(gadgetInstanceClassArgs);
					//register the standard configuration actions on every gadget
					instance.addActionListener(instance, "Configurable");
					instance.addActionListener(instance, "ShowUserConfig");
					instance.addActionListener(instance, "UserConfigComplete");
				}
			}
			catch (ClassNotFoundException cnfe)
			{
				// Each of these three checked failures is logged and posted as its own failure
				// event carrying the assignment's DN, which may be null.
				Debug.log(1, "DefaultGadgetImpl", cnfe.getLocalizedMessage());
				PortalEventManager.postEvent(new GadgetCreateFailureClassNotFoundEvent(gadgetDN));
			}
			catch (InstantiationException ie)
			{
				Debug.log(1, "DefaultGadgetImpl", ie.getLocalizedMessage());
				PortalEventManager.postEvent(new GadgetCreateFailureInstantiationEvent(gadgetDN));
			}
			catch (IllegalAccessException iae)
			{
				Debug.log(1, "DefaultGadgetImpl", iae.getLocalizedMessage());
				PortalEventManager.postEvent(new GadgetCreateFailureIllegalAccessEvent(gadgetDN));
			}
			catch (Exception e)
			{
				// Any other failure, including a ClassCastException when the loaded class is not a
				// GadgetInstance, is only logged and posts no event.
				Debug.log("DefaultGadgetImpl", 1, e);
			}
			catch (Throwable t)
			{
				Debug.log("DefaultGadgetImpl", 1, t);
			}
		}

		return instance;
	}

	/**
	 * Sets the first session locale that the chosen resource map supports, trying an exact match
	 * and then the same language without country; otherwise sets plain English.
	 */
	private void setupLocale(GadgetInstance gadgetMe)
	{
		boolean localeFound = false;
		PortalSession pSession = null;
		if (gadgetMe != null && ((pSession = gadgetMe.getSession()) != null))
		{
			Locale[] masterLocaleList = pSession.getLocales();
			if (masterLocaleList != null && masterLocaleList.length > 0)
			{
				ResourceFileMap rfm = null;
				// Branding area, container and object scheme gadgets always use the system map;
				// other gadgets use their own map, falling back to the system map when they have
				// none.
				if ((gadgetMe instanceof BrandingAreaGadget) || (gadgetMe instanceof ContainerGadget) ||
						(gadgetMe instanceof ObjectSchemeGadget))
				{
					rfm = GadgetManager.getSystemResourceFileMap();
				}
				else
				{
					rfm = GadgetManager.getGadgetResourceFileMap(gadgetMe);
					if (null == rfm)
						rfm = GadgetManager.getSystemResourceFileMap();
				}
				if (rfm != null)
				{
					Collection availableLocales = rfm.getAvailableLocales();
					// Session order decides: with session locales [nl_NL, fr] and a map offering
					// nl and fr, nl_NL fails exactly, its country NL is non-empty, so nl is tried
					// and chosen before fr.
					for (int localeListCtr = 0; localeListCtr < masterLocaleList.length; ++localeListCtr)
					{
						if (availableLocales.contains(masterLocaleList[localeListCtr]))
						{
							gadgetMe.setLocale(masterLocaleList[localeListCtr]);
							localeFound = true;
							break;
						}
						else
						{
							//There are locales like "nl-nl" with country codes - they should match any other "nl" locale
							//so try a "nl" locale if "nl-nl" is not found
							String localeCountryCode = masterLocaleList[localeListCtr].getCountry();
							if (localeCountryCode != null && localeCountryCode.length() > 0)
							{
								Locale trimmedLocale = new Locale(masterLocaleList[localeListCtr].getLanguage(), "");
								if (availableLocales.contains(trimmedLocale))
								{
									gadgetMe.setLocale(trimmedLocale);
									localeFound = true;
									break;
								}
							}
						}
					}
				}
			}
		}
		// Also reached when the session, its locale list or every resource map is missing.
		if (!localeFound)
			gadgetMe.setLocale(new Locale("en", ""));
	}

	/**
	 * return the GadgetDN property
	 */
	public String getGadgetDN()
	{
		return theGadgetDN;
	}

	/**
	 * set the GadgetDN property
	 * @param newGadgetDN
	 */
	public void setGadgetDN(String newGadgetDN)
	{
		theGadgetDN = newGadgetDN;
	}

    //------------------------------------------------------------------------------
    private static GadgetInstance createGadgetInstance
(String className) throws ClassNotFoundException,
                                                              InstantiationException,
                                                              IllegalAccessException
    {
        // Loads className through DefaultGadgetImpl's class loader, caching that Class in
        // defaultGadgetImplClass on first use, then calls the no-argument constructor.
        GadgetInstance instance = null;
        Class gadgetInstanceClass = null;

    //------------------------------------------------------------------------------

		try
		{
				//load the class through this class's own class loader
				gadgetInstanceClass =
            (defaultGadgetImplClass == null
             ? (defaultGadgetImplClass =
            classForName("com.novell.vo.gadgetManager.DefaultGadgetImpl"))
             : defaultGadgetImplClass).getClassLoader().loadClass(className);
		}
		catch ( ClassNotFoundException e )
		{
				throw new ClassNotFoundException( className );
		}

		// The cast throws ClassCastException for a class that is not a GadgetInstance; the caller
		// catches it as a general Exception.
		instance =
        (GadgetInstance)gadgetInstanceClass.newInstance();

    //------------------------------------------------------------------------------

        return instance;
    }
	//------------------------------------------------------------------------------
	static Class defaultGadgetImplClass;
	/**
	 * Turns a missing class into the unchecked NoClassDefFoundError, so the caching expression
	 * above needs no checked handler.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
