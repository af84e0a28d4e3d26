/*
 * Declares a conversion from a string and a portal session to Locale values.
 */
package com.novell.vo.serviceProviders;

import com.novell.vo.sessionManager.PortalSession;

import java.util.Locale;

public interface DirLanguage
{
    public Locale[] convertDirLangsToISOLocales(String s,PortalSession portalsession);
}
