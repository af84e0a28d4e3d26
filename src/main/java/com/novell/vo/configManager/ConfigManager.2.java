package com.novell.vo.configManager;
import com.novell.vo.authentication.AuthenticationEventListener;
import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.debug.Debug;
import com.novell.vo.sessionManager.PortalSession;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class ConfigManager implements AuthenticationEventListener, Serializable {
    private static HashMap m_hmProps = new HashMap();
    private static String m_sPropURI = null;
    private static HashMap m_hmInheritCache = null;
    private static Object m_hmInheritCacheSync = new Object();
    private static HashMap m_hmPublicInheritCache = new HashMap();
    private static Object m_hmPublicSync = new Object();
    // 23 hours in milliseconds
    private static long m_lInheritCacheTimeout = 82800000L;
    // 30 minutes
    private static int m_LoggedInUserSessionTimeout = 1800;
    // 5 seconds
    private static int m_LoggedOutUserSessionTimeout = 5;
    static Object m_syncPublic = new Object();

    /**
     * Reloads from the last URI; an IOException is dropped and the current properties stay in
     * place.
     */
    public static void refreshProperties() {
        try {
            setProperties(m_sPropURI);
        } catch (IOException ioe) {}
    }

    public static String getPropertiesURI() {
        return m_sPropURI;
    }

    public static String getPortalSetting(String sSettingName) {
        Object result = null;
        String sPropertiesURI = null;
        String sBase = null;
        // Spaces become underscores for the properties lookup, e.g. "Scheme Cache Timeout" is
        // looked up as "Scheme_Cache_Timeout"; the original name is used for the setting lookup.
        result = ConfigManager.getProperty(sSettingName.replace(' ', '_'));
        if (result == null) {
            result = ConfigManager.getSingleSetting(sSettingName);
        }
        return (String) result;
    }

    public static String getPortalSetting(String sSettingName,
                                          String sDefault) {
        Object result = null;
        String sPropertiesURI = null;
        String sBase = null;
        result = ConfigManager.getProperty(sSettingName.replace(' ', '_'));
        if (result == null) {
            result = ConfigManager.getSingleSetting(sSettingName);
        }
        if (result == null) {
            result = sDefault;
        }
        return (String) result;
    }

    public static String[] getPortalSettings(String sSettingName) {
        String[] result = null;
        String sPropertiesURI = null;
        String sBase = null;
        result = ConfigManager.getProperties(sSettingName.replace(' ', '_'));
        if (result == null) {
            result = ConfigManager.getSetting(sSettingName);
        }
        return result;
    }

    public static int getIntPortalSetting(String sSettingName,
                                          int iDefault) {
        int result = -1;
        String sPropertiesURI = null;
        result = ConfigManager.getIntProperty(sSettingName.replace(' ', '_'));
        // A negative result means the property is missing or not a number, so a configured
        // negative value also falls through to the setting lookup.
        if (result < 0) {
            result = ConfigManager.getSingleIntSetting(sSettingName, iDefault);
        }
        return result;
    }

    public static String getProperty(String sKey) {
        return (String) m_hmProps.get(sKey);
    }

    public static String getProperty(String sKey, String sDefault) {
        String result = getProperty(sKey);
        if (result == null) {
            result = sDefault;
        }
        return result;
    }

    public static int getIntProperty(String sKey) {
        int result = -1;
        String sValue = null;
        sValue = getProperty(sKey);
        if (null != sValue) {
            if (sValue != null) {
                try {
                    result = Integer.parseInt(sValue);
                } catch (NumberFormatException n) {
                    result = -1;
                }
            }
        }
        return result;
    }

    public static int getIntProperty(String sKey, int iDefault) {
        int result = iDefault;
        String sValue = null;
        sValue = getProperty(sKey);
        if (null != sValue) {
            try {
                result = Integer.parseInt(sValue);
            } catch (NumberFormatException n) {
                // A value that is present but not a number yields -1, not iDefault.
                result = -1;
            }
        }
        return result;
    }

    /**
     * Splits a comma-separated property into trimmed-free tokens, e.g. "a,,b" gives ["a","b"];
     * returns null rather than an empty array when there are no tokens.
     */
    public static String[] getProperties(String sKey) {
        Vector vResult = new Vector();
        StringTokenizer stResult;
        String[] sResult = null;
        String sSetting = getProperty(sKey);
        if (sSetting != null) {
            stResult = new StringTokenizer(sSetting, ",");
            while (stResult.hasMoreTokens()) {
                vResult.addElement(stResult.nextToken());
            }
        }

        if (vResult.size() > 0) {
            sResult = new String[vResult.size()];
            vResult.toArray(sResult);
        }
        return sResult;
    }

    private static Inheritance getCachedInheritance(PortalSession userSession,
        PortalConnection portalconnection, String cacheKey,
        String strFullInheritPath, String filterScheme) {

        HashMap inheritCache;
        Inheritance result = null;
        // Cache keys use the lowercased path, so paths differing only in case share one entry.
        String currentInheritPath = strFullInheritPath.toLowerCase();

        inheritCache = null;
        // With no cache map set up, every call reads the directory from scratch and nothing is
        // cached.
        if (null != m_hmInheritCache) {
            if (m_hmInheritCache != null) {
                inheritCache = (HashMap) m_hmInheritCache.get(currentInheritPath);
            }
            // check again under the lock before creating the per-path cache
            if (inheritCache == null) {
                synchronized (m_hmInheritCacheSync) {
                    inheritCache = (HashMap) m_hmInheritCache.get(
                        currentInheritPath);
                    if (null == inheritCache) {
                        inheritCache = new HashMap();
                        m_hmInheritCache.put(currentInheritPath, inheritCache);
                    }
                }
            }

            if ((filterScheme != null) && (filterScheme.length() != 0)) {
                result = (Inheritance) inheritCache.get(filterScheme);
            } else {
                result = (Inheritance) inheritCache.get(
                    "ConfigManager.Inheritance.NullFilterString");
            }

            if (result != null) {
                long currTimeStamp = System.currentTimeMillis();
                if (currTimeStamp - result.getLastReadTime() <=
                    m_lInheritCacheTimeout) {
                    // An entry no older than m_lInheritCacheTimeout is served as a copy, so
                    // callers never get the shared cached object.
                    return result.copy();
                } else {
                    // only one caller re-reads an expired entry
                    synchronized (result) {
                        if (currTimeStamp - result.getLastReadTime() <=
                            m_lInheritCacheTimeout) {
                            return result.copy();
                        } else {
                            result.setLastReadTime(System.currentTimeMillis());
                        }
                    }

                    // Data size and record count of the cached entry are used as a cheap change
                    // test against a fresh read of the object config.
                    int prevDataSize = result.getDataSize();
                    int prevRecSize = result.getRecordCount();
                    Inheritance i = new Inheritance();
                    i.setBaseDirectoryObject(strFullInheritPath);
                    i.readObjectConfig(portalconnection, cacheKey, true);

                    // Only when both size and record count match is the cached entry kept; any
                    // difference replaces it with the new read.
                    if (prevDataSize == i.getDataSize()) {
                        if (prevRecSize == i.getRecordCount()) {
                            // no change
                            result.setLastReadTime(System.currentTimeMillis());
                            return result.copy();
                        } else {
                            result = i;
                        }
                    } else {
                        result = i;
                    }
                }
            }
        }

        if (result == null) {
            result = new Inheritance();
            if (Debug.isLoggable(3)) {
                StringBuffer buffer =
                    new StringBuffer(25 + strFullInheritPath.length());
                buffer.append("Reading inheritance for ");
                buffer.append(strFullInheritPath);
                Debug.log("ConfigManager", 3, buffer.toString());
            }
            result.setBaseDirectoryObject(strFullInheritPath);
        }
        // Both a brand new entry and a changed re-read reach here and are fully read and given
        // portal schemes before being cached.
        result.readAll(portalconnection, cacheKey, true, true, true);
        try {
            result.addPortalSchemes(userSession,
                                    portalconnection,
                                    filterScheme);
        } catch (PortalDirectoryException pde) {
            // ignored, go on with what has been read
        }
        // Only a valid result is stored, keyed by the lowercased path and then by filter scheme,
        // or by the NullFilterString key when the scheme is null or empty.
        if (result.isValid()) {
            if (m_hmInheritCache != null) {
                inheritCache = (HashMap) m_hmInheritCache.get(currentInheritPath);
                // This relies on the per-path map created at the top of the method; it is only
                // reached when m_hmInheritCache is non-null, which is the same test that created
                // it.
                synchronized (inheritCache) {
                    if ((filterScheme != null) && (filterScheme.length() != 0)) {
                        inheritCache.put(filterScheme, result);
                    } else {
                        inheritCache.put(
                            "ConfigManager.Inheritance.NullFilterString", result);
                    }
                }
                synchronized (m_hmInheritCacheSync) {
                    m_hmInheritCache.put(currentInheritPath, inheritCache);
                }
            }
            return result.copy();
        } else {
            // unable to populate result, so try to return a cached
            // copy as it might still be available.
            Inheritance temp = null;
            if (m_hmInheritCache != null) {
                inheritCache = (HashMap) m_hmInheritCache.get(currentInheritPath);
                if (null != inheritCache) {
                    if ((filterScheme != null) && (filterScheme.length() != 0)) {
                        temp = (Inheritance) inheritCache.get(filterScheme);
                    } else {
                        temp = (Inheritance) inheritCache.get(
                            "ConfigManager.Inheritance.NullFilterString");
                    }
                    if (null != temp) {
                        temp = temp.copy();
                    }
                }
            }
            return temp;
        }
    }

    /**
     * "Scheme Cache Timeout" is in milliseconds and takes precedence; otherwise "Scheme Cache
     * Timeout Minutes" is multiplied by 60000, e.g. 30 gives 1800000. Any missing, unparsable or
     * negative value falls back to 23 hours.
     */
    private static void readInheritCacheTimeout() {
        String strTimeout = null;
        long i = 82800000L;
        strTimeout = ConfigManager.getPortalSetting("Scheme Cache Timeout");
        if (strTimeout != null) {
            // read in milliseconds
            try {
                i = Long.parseLong(strTimeout);
            } catch (NumberFormatException nfe) {
                i = 82800000L;
            }
        } else {
            strTimeout = ConfigManager.getPortalSetting(
                "Scheme Cache Timeout Minutes");
            if (strTimeout != null) {
                // read in minutes
                try {
                    i = Long.parseLong(strTimeout);
                    i *= 60 * 1000;
                } catch (NumberFormatException nfe) {
                    i = 82800000L;
                }
            } else {
                i = 82800000L;
            }
        }

        if (i < 0) {
            i = 82800000L;
        }
        m_lInheritCacheTimeout = i;
        if (Debug.isLoggable(1)) {
            Debug.log("ConfigManager", 1,
                      new StringBuffer().append("Scheme Cache Timeout is set to: [").
                      append(m_lInheritCacheTimeout).append("]").toString());
        }
    }

    /**
     * Value is in seconds; a missing or unparsable setting gives 1800. Negative values are kept as
     * given.
     */
    private static void readLoggedInUserSessionTimeout() {
        String strTimeout = null;
        int i = 1800;
        strTimeout = ConfigManager.getPortalSetting("Logged In User Session Timeout");
        if (strTimeout != null) {
            // read in seconds
            try {
                i = Integer.parseInt(strTimeout);
            } catch (NumberFormatException nfe) {
                i = 1800;
            }
        } else {
            i = 1800;
        }

        m_LoggedInUserSessionTimeout = i;
        if (Debug.isLoggable(1)) {
            Debug.log("ConfigManager", 1,
                      new StringBuffer().append(
                          "Logged in user's app server session timeout is set to: [").
                      append(m_LoggedInUserSessionTimeout).append(
                          "] seconds").toString());
        }
    }

    /**
     * Value is in seconds; a missing or unparsable setting gives 5.
     */
    private static void readLoggedOutUsersSessionTimeout() {
        String strTimeout = null;
        int i = 5;
        strTimeout = ConfigManager.getPortalSetting("Logged Out User Session Timeout");
        if (strTimeout != null) {
            // read in seconds
            try {
                i = Integer.parseInt(strTimeout);
            } catch (NumberFormatException nfe) {
                i = 5;
            }
        } else {
            i = 5;
        }

        m_LoggedOutUserSessionTimeout = i;
        if (Debug.isLoggable(1)) {
            Debug.log("ConfigManager", 1,
                      new StringBuffer().append(
                          "Logged out user's app server session timeout is set to: [").
                      append(m_LoggedOutUserSessionTimeout).append(
                          "] seconds").toString());
        }
    }

    public static void setLoggedOutUsersSessionTimeout(PortalSession session) {
        session.setMaxInactiveInterval(m_LoggedOutUserSessionTimeout);
    }

    public static void setLoggedInUsersSessionTimeout(PortalSession session) {
        session.setMaxInactiveInterval(m_LoggedInUserSessionTimeout);
    }

    public static Inheritance buildMyPage(PortalSession session) {
        return buildMyPage(session, null);
    }

    /**
     * The session attribute name includes the filter scheme, e.g. scheme "x" uses
     * "ConfigManager.Inheritance.x", so each scheme is cached separately per session.
     */
    public static Inheritance buildMyPage(PortalSession session,
                                          String filterScheme) {
        Inheritance result = null;
        Object o;
        String userDN = null;
        PortalConnection portalconnection = null;
        long lStartTime = 0;
        long publicSession = 0;
        long lSetAttributeTime = 0;

        String schemeAttribute = null;
        if (Debug.isLoggable(3)) {
            lStartTime = System.currentTimeMillis();
        }

        if ((filterScheme != null) && (filterScheme.length() != 0)) {
            StringBuffer buffer =
                new StringBuffer("ConfigManager.Inheritance".length() + 2 +
                                 filterScheme.length());
            buffer.append("ConfigManager.Inheritance");
            buffer.append(".");
            buffer.append(filterScheme);
            schemeAttribute = buffer.toString();
        } else {
            schemeAttribute = "ConfigManager.Inheritance";
        }

        // page builds are serialized per session
        synchronized (session) {
            if (null == session) {
                // request has no user session
                // assume public user
                userDN = getPublicUserName();
            } else {
                userDN = session.getUserDN();

                if ((userDN == null) || (userDN.length() == 0)) {
                    userDN = getPublicUserName();
                }

                result = (Inheritance) session.getAttribute(schemeAttribute);
            }

            if (result == null) { // nothing cached in the session
                // Public users share one cached scheme per filter instead of building their own,
                // and get the short logged-out session timeout.
                if (userDN.equalsIgnoreCase(getPublicUserName())) {
                    result = getPublicInheritance(filterScheme, session, schemeAttribute, userDN,
                        AuthenticationManager.getConnection(session));
                    if (Debug.isLoggable(3)) {
                        long lEndTime = System.currentTimeMillis();
                        if (lEndTime - lStartTime > 0) {
                            StringBuffer buffer = new StringBuffer(75);
                            buffer.append(
                                "Finished buildMyPage (public cached) with total time (in ms): ");
                            buffer.append(lEndTime - lStartTime);
                            Debug.log("ConfigManager", 3, buffer.toString());
                        }
                    }

                    ConfigManager.setLoggedOutUsersSessionTimeout(session);
                    return result;
                }
            } else { // result != null
                long lTimestamp = getServiceAssignmentsTimestamp();
                // A session copy older than the latest service assignment change is discarded and
                // rebuilt.
                if (result.getServicesTimestamp() < lTimestamp) {
                    session.removeAttribute(schemeAttribute);
                    result = null;
                }

                if (result != null) {
                    // flush result if beyond LDAP automatic refresh time setting
                    long lRefreshTime = ConfigManager.getIntPortalSetting(
                        "LDAP Automatic Refresh Update Time", 0);
                    // A refresh time of 0, the default when the setting is absent, keeps the
                    // session copy indefinitely.
                    if (lRefreshTime == 0) {
                        // no automatic refresh, keep the session copy
                        if (Debug.isLoggable(3)) {
                            long lEndTime = System.currentTimeMillis();
                            if (lEndTime - lStartTime > 0) {
                                StringBuffer buffer = new StringBuffer(75);
                                buffer.append(
                                    "Finished buildMyPage (session cached) with total time (in ms): ");
                                buffer.append(lEndTime - lStartTime);
                                Debug.log("ConfigManager", 3, buffer.toString());
                            }
                        }
                        return result;
                    }
                    if (lRefreshTime != 0) {
                        long lCurrTime = System.currentTimeMillis();
                        // Elapsed time is whole seconds since the last read and is compared
                        // directly with the setting, e.g. 125000 ms against a setting of 120
                        // triggers a re-read.
                        long lTimeDiffSeconds = (lCurrTime -
                                                 result.getLastReadTime()) /
                                                1000;
                        if (lTimeDiffSeconds >= lRefreshTime) {
                            if (Debug.isLoggable(1)) {
                                StringBuffer buffer = new StringBuffer(70);
                                buffer.append("Passed ");
                                buffer.append("LDAP Automatic Refresh Update Time");
                                buffer.append(" setting of ");
                                buffer.append(lRefreshTime);
                                buffer.append(" minutes.");
                                Debug.log("ConfigManager", 1, buffer.toString());
                                StringBuffer buffer2 =
                                    new StringBuffer(30 + userDN.length());
                                buffer2.append("Re-reading from LDAP for ");
                                buffer2.append(userDN);
                                Debug.log("ConfigManager", 1, buffer2.toString());
                            }
                            session.removeAttribute(schemeAttribute);
                            result = null;
                        } else { // still within valid time limit
                            if (Debug.isLoggable(3)) {
                                long lEndTime = System.currentTimeMillis();
                                if (lEndTime - lStartTime > 0) {
                                    StringBuffer buffer = new StringBuffer(75);
                                    buffer.append(
                                        "Finished buildMyPage (session cached) with total time (in ms): ");
                                    buffer.append(lEndTime - lStartTime);
                                    Debug.log("ConfigManager", 3, buffer.toString());
                                }
                            }
                            return result;
                        }
                    }
                }
            } // result null so reinitiate read

            // Reached when the session copy was discarded; a user who is now the public user goes
            // back to the shared public cache.
            if (userDN.equalsIgnoreCase(getPublicUserName())) {
                result = getPublicInheritance(filterScheme, session, schemeAttribute, userDN,
                                           AuthenticationManager.getConnection(session));
                if (Debug.isLoggable(3)) {
                    long lEndTime = System.currentTimeMillis();
                    if (lEndTime - lStartTime > 0) {
                        StringBuffer buffer = new StringBuffer(75);
                        buffer.append(
                            "Finished buildMyPage (public cached) with total time (in ms): ");
                        buffer.append(lEndTime - lStartTime);
                        Debug.log("ConfigManager", 3, buffer.toString());
                    }
                }

                return result;
            }

            // generate the page scheme
            result = generateUserPage(userDN,
                                      AuthenticationManager.getConnection(session),
                                      session, filterScheme);
            // Only the generated per-user page is stored here; the public paths store into the
            // session themselves.
            if (session != null) {
                session.setAttribute(schemeAttribute, result);
            }
        }

        if (Debug.isLoggable(3)) {
            long lEndTime = System.currentTimeMillis();
            StringBuffer buffer = new StringBuffer(75);
            buffer.append("Finished buildMyPage with total time (in ms): ");
            buffer.append(lEndTime - lStartTime);
            Debug.log("ConfigManager", 3, buffer.toString());
        }
        return result;
    }

    /**
     * Returns the shared public scheme for the filter, or the NullFilterString entry when the
     * filter is null or empty, and also stores it in the session.
     */
    private static Inheritance getPublicInheritance(String filterScheme,
        PortalSession session, String schemeAttribute, String userDN,
        PortalConnection portalconnection) {
        Inheritance result;
        if ((filterScheme != null) && (filterScheme.length() != 0)) {
            result = (Inheritance) m_hmPublicInheritCache.get(filterScheme);
        } else {
            result = (Inheritance) m_hmPublicInheritCache.get(
                "ConfigManager.Inheritance.NullFilterString");
        }
        long lTimestamp = getServiceAssignmentsTimestamp();
        // A fresh enough entry is returned without taking any lock.
        if ((result != null) && (result.getServicesTimestamp() >= lTimestamp)) {
            if (session != null) {
                session.setAttribute(schemeAttribute, result);
            }
        } else {
            synchronized (m_syncPublic) {
                if ((filterScheme != null) && (filterScheme.length() != 0)) {
                    result = (Inheritance) m_hmPublicInheritCache.get(
                        filterScheme);
                } else {
                    result = (Inheritance) m_hmPublicInheritCache.get(
                        "ConfigManager.Inheritance.NullFilterString");
                }
                // The entry is re-read under m_syncPublic so only one thread goes on to regenerate
                // it.
                if ((result == null) || (result.getServicesTimestamp() < lTimestamp)) {
                    // missing or outdated public scheme, check again under the generation lock
                    synchronized (m_hmPublicSync) {
                        if ((filterScheme != null) &&
                            (filterScheme.length() != 0)) {
                            result = (Inheritance) m_hmPublicInheritCache.get(
                                filterScheme);
                        } else {
                            result = (Inheritance) m_hmPublicInheritCache.get(
                                "ConfigManager.Inheritance.NullFilterString");
                        }
                        // Generation happens only when no entry exists; an entry that is merely
                        // out of date is not regenerated here and is returned as found.
                        if (result == null) {
                            // generate the page scheme
                            result = generateUserPage(userDN,
                                                      portalconnection,
                                                      session,
                                                      filterScheme);
                            if ((filterScheme != null) &&
                                (filterScheme.length() != 0)) {
                                m_hmPublicInheritCache.put(filterScheme, result);
                            } else {
                                m_hmPublicInheritCache.put(
                                    "ConfigManager.Inheritance.NullFilterString",
                                    result);
                            }
                        }
                    }
                }
            }
            if (session != null) {
                session.setAttribute(schemeAttribute, result);
            }
        }
        return result;
    }
}
