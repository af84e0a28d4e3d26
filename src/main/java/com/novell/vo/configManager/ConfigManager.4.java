package com.novell.vo.configManager;
import com.novell.vo.WebappUtil;
import com.novell.vo.authentication.AuthenticationEventListener;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.debug.Debug;
import com.novell.vo.sessionManager.PortalSession;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;

public class ConfigManager implements AuthenticationEventListener, Serializable
{
    static ResourceBundle m_res = ResourceBundle.getBundle( "com.novell.vo.configManager.ConfigManagerRes" );

    private static PCO          m_pco                   = null;

    private static Vector       m_vDirectoryAddrs       = new Vector(); // list of good servers
    private static Vector       m_vBadDirectoryAddrs    = new Vector(); // list of bad servers
    private static int          m_iCurrentDirectory     = 0;
    static boolean              m_bFailoverOnly         = false;
    private static ServerCheckThread  m_thServerCheck     = null;

    // location stuff
    static boolean myLocationFoundInList = false;
    static boolean needToResolveLocationUsingRequest = false;

    static String[] locationsWithoutMyLocation;  // all locations except this instance's
    static String[] locationsWithMyLocation;     // all locations including this instance's
    static String m_sMyLocation;

    public static Scheme createDefaultBrandingArea(String sLoggedInDN, String sGadgetDN)
    {
        Scheme scheme = new Scheme();
        scheme.setObjectID("1234");
        scheme.setSchemeID(204128354);

        ConfigSettings settings = new ConfigSettings();

        // scheme settings...
        settings.addSettingValue("Scheme Type", "3 Column");
        settings.setSetting("Skin Name", "default");
        if ((sGadgetDN != null) && (sGadgetDN.length() != 0))
            settings.setSetting("User Filter String", sGadgetDN);
        // The built-in public user counts the same as no login: a 3-column inherited area, and
        // below, the authenticator in the page body rather than the header.
        if ((sLoggedInDN == null) || (sLoggedInDN.length() == 0) || sLoggedInDN.equalsIgnoreCase(getPublicUserName()))
            settings.addSettingValue("Inherited Area Scheme Type", "3 Column");
        else
            settings.addSettingValue("Inherited Area Scheme Type", "Paged");
        settings.addSettingValue("Inherited Area Scheme Position", "Column 1");
        settings.addSettingIntValue("Inherited Area Priority", 1);
        settings.addSettingValue("Portal Title", m_res.getString("Novell_Portal"));

        scheme.setSettings(settings);

        // gadget assignments...
        Vector vAssignments = new Vector();

        GadgetAssignment gad  = new GadgetAssignment();
        // An empty DN marks this assignment as built in, not tied to a configured gadget.
        gad.setGadgetDN("");
        gad.setAssignmentName(m_res.getString("Authenticator"));
        gad.setColumn("Column 1");
        // Each call creates a new assignment ID, so two default schemes never share assignment
        // IDs.
        gad.setGadgetAssignmentID(getGUIDAsInt());
        gad.setGadgetInstanceClass("com.novell.vo.authentication.Authenticator");
        gad.setHasFrame(false);
        if ((sLoggedInDN == null) || (sLoggedInDN.length() == 0) || sLoggedInDN.equalsIgnoreCase(getPublicUserName()))
            gad.setLocation("Body");
        else
            gad.setLocation("Header");
        gad.setPriority("2");
        gad.setScheme(scheme);
        vAssignments.add(gad);

        scheme.setGadgetAssignments(vAssignments);

        return scheme;
    }


    public static Vector getGadgetDNList()
    {
        // With no PCO loaded, the list holds only the SDKGadget DN. getGadget still returns null
        // for it, so lookups over the list find nothing.
        if (m_pco != null) return m_pco.getGadgetDNList();

        String gadget = "SDKGadget"; // special DN used when no PCO is loaded
        Vector vGadgetDNs = new Vector();
        vGadgetDNs.add(gadget);
        return vGadgetDNs;
    }

    public static GadgetConfig getGadget(String sDN)
    {
    	if (m_pco != null) return m_pco.getGadgetConfig(sDN);
    	else return null;
    }

    public static GadgetConfig getGadgetByServiceName(String sName)
    {
       Vector eduGadgets = getGadgetDNList();
        String service;
        GadgetConfig    gadget = null;

       for (int i = 0; eduGadgets != null && i < eduGadgets.size(); i++)
        {
            gadget = getGadget((String)eduGadgets.elementAt(i));
            if (gadget != null)
            {
                service = gadget.getServiceName();
                // Service names compare ignoring case. Instance classes in lookupGadget compare
                // exactly. A null sName throws once a gadget has a service name.
                if (service != null && sName.equalsIgnoreCase(service))
                            return gadget;
            }
        }

        return null;
    }

    public static GadgetConfig lookupGadget(String sInstanceClass)
    {
        Vector eduGadgets = getGadgetDNList();
        String instanceClass;
        GadgetConfig    gadget = null;

        for (int i = 0; eduGadgets != null && i < eduGadgets.size(); i++)
        {
            gadget = getGadget((String)eduGadgets.elementAt(i));
            if (gadget != null)

            {
                instanceClass = gadget.getGadgetInstanceClass();
                if (instanceClass != null && sInstanceClass.equals(instanceClass))
                            return gadget;
            }
        }

        return null;
    }

    public static Vector getLocationList()
    {
        if (m_pco != null) return m_pco.getLocation();
        return new Vector();
    }

    public static String[] getPortalLocations(boolean bIncludeMyLocation, HttpServletRequest request)
    {
        // check for the need to resolve the location from the request.
        if (needToResolveLocationUsingRequest && (request != null))
        {
            resolveLocation(request);
            needToResolveLocationUsingRequest = false; // stops us from resolving again
        }

        // now return the appropriate list of locations.
        if (bIncludeMyLocation)
           return locationsWithMyLocation;

        return locationsWithoutMyLocation;
    }

    public static String getMyLocation(HttpServletRequest request)
    {
        // check for the need to resolve the location from the request.
        if (needToResolveLocationUsingRequest && (request != null))
        {
            resolveLocation(request);
            needToResolveLocationUsingRequest = false; // stops us from resolving again
        }

        return m_sMyLocation;
    }

    public static boolean isLocalURL(HttpServletRequest request, String url)
    {
        boolean result = false;
        if (url != null)
        {
            // ensure that my location has been retrieved
            getMyLocation(request);

            // now compare if this location matches me.
            if ((m_sMyLocation != null) && (url.compareTo(m_sMyLocation) == 0))
                result = true;
        }

        return result;
    }

    /**
     * Resolves this instance's location again without a request and rebuilds
     * the cached location lists.
     */
    public static void updateLocalPortalLocation()
    {
        // Passing null leaves the request-based override unused, even if it is pending.
        resolveLocation(null);
    }


    static void resolveLocation(HttpServletRequest request )
    {
        // check for override
        String sInstanceIP = System.getProperty("com.novell.vo.instanceIP", System.getProperty("com.novell.vo.instanceIPAddress"));

        String sProtocol = "http";

        // local variables for building the location.
        String                  location = null;
        String                  servletPath = WebappUtil.getContext() + "/servlet/portal";
        InetAddress[]           addressesToMatch = null;

        try
        {
            if (null == sInstanceIP)  // default the instance IP
            {
                // get this machine's host name 'A' record.
                addressesToMatch = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());

                // make it a list
                Vector tmpList = new Vector(Arrays.asList(addressesToMatch));

                // add localhost to the list.
                tmpList.add(InetAddress.getByName("127.0.0.1"));

                // now make into an array to pass into get matching urls.
                addressesToMatch = (InetAddress[])tmpList.toArray(new InetAddress[tmpList.size()]);
            }
            else // use the override IP.
            {
                addressesToMatch = new InetAddress[1];
                addressesToMatch[0] = InetAddress.getByName(sInstanceIP);
            }

            String sPort = System.getProperty("com.novell.vo.directHttpPort");
            String propertyPort = sPort;
            if (needToResolveLocationUsingRequest && (request != null))
            {   // use the address and port of this request.
                // A request's server name replaces both the NIC list and the override IP. This
                // happens only while an earlier pass left the location ambiguous or unmatched.
                addressesToMatch = new InetAddress[1]; // override NIC addresses with the address used for this request.
                addressesToMatch[0] = InetAddress.getByName(request.getServerName());

                // A directHttpPort property still wins over the request's port when the two
                // differ. The mismatch is only logged.
                if (sPort == null) // directPort not found
                    sPort = String.valueOf(request.getServerPort());
                else if (!sPort.equalsIgnoreCase(String.valueOf(request.getServerPort())))
                    // if it's found, check the port against the request.
                    Debug.log("ConfigManager", 1, "Ports on request and in directHttpPort don't match.  Using directHttpPort:" + propertyPort);
                // set the protocol using the protocol for this request.
                sProtocol = request.getScheme();
            }

            String possibleMatches[] = getMatchingURLs(addressesToMatch, sPort);
            if (possibleMatches.length > 1) // too many matches!!!
            {
                String allFoundList = possibleMatches[0];
                for (int i = 1; i < possibleMatches.length; i++)
                    allFoundList = allFoundList + "; " + possibleMatches[i];
                Debug.log("ConfigManager", 1, "The server("+addressesToMatch[0]+":"+sPort+") resolved to multiple locations in the location list:  " + allFoundList);
                // Setting this flag makes the next call that carries a request run resolution
                // again, using that request's host and port to narrow the choice.
                needToResolveLocationUsingRequest = true;

                // pick the first one
                myLocationFoundInList = true;
                // With several matches, the first in location-list order is used until a
                // request-based pass replaces it.
                location = possibleMatches[0];

                Debug.log("ConfigManager", 1, "Using Location: " + location);
                Debug.log("ConfigManager", 1, "To specify more clearly which location corresponds to this instance set java properties com.novell.vo.directHttpPort, and/or com.novell.vo.instanceIP.  See documentation for more information.");
            }
            else if (possibleMatches.length < 1) // no matches found!
            {
                Debug.log("ConfigManager", 1, "no matching locations were found in the location list.");
                // Without any match, this instance is kept out of the configured list.
                // setupLocationLists then appends the location built below as an extra entry.
                needToResolveLocationUsingRequest = true;
                myLocationFoundInList = false;

                // we will make up our own definition.
                if (null == sPort)
                {
                    // port still unknown, build the URL without a port.
                    if (null == propertyPort)
                        location = new URL(sProtocol, addressesToMatch[0].getHostAddress(), servletPath).toString();
                    // port is specified in the overrideProperty
                    else
                        location = new URL(sProtocol, addressesToMatch[0].getHostAddress(), Integer.valueOf(propertyPort).intValue(), servletPath).toString();
                }
                else
                    location = new URL(sProtocol, addressesToMatch[0].getHostAddress(), Integer.valueOf(sPort).intValue(), servletPath).toString();

                Debug.log("ConfigManager", 1, "Using " + location + " as the location for this server.");
                Debug.log("ConfigManager", 1, "To specify more clearly which location corresponds to this instance set java properties com.novell.vo.directHttpPort, and/or com.novell.vo.instanceIPAddress.  See documentation for more information.");
            }
            else // only one match was found.
            {
                myLocationFoundInList = true;
                location = possibleMatches[0];
            }
            // m_sMyLocation must be set before setupLocationLists, which reads it. On an
            // UnknownHostException or MalformedURLException, both it and the lists keep their
            // earlier values.
            m_sMyLocation = location;
            setupLocationLists();
        }
        catch (UnknownHostException e)
        {
            Debug.log("ConfigManager",1, e.getLocalizedMessage());
            Debug.log("ConfigManager",2, e);
        }
        catch (MalformedURLException e)
        {
            Debug.log("ConfigManager",1, e.getLocalizedMessage());
            Debug.log("ConfigManager",2, e);
        }
    }

    /**
     * helper method that sets up the two members <code>locationsWithoutMyLocation</code> and
     * <code>locationsWithMyLocation</code>, based on m_sMyLocation.
     */
    static void setupLocationLists()
    {
        Vector possibles = getLocationList();

        // now, if m_sMyLocation was found in the list, we'll want to remove it from the list for one set and add it to the list for the other.
        if (myLocationFoundInList)
        {
            int indexToRemove = possibles.indexOf(m_sMyLocation);
            if (indexToRemove >= 0)
            {
                // set the list of all locations
                locationsWithMyLocation = (String[])possibles.toArray(new String[possibles.size()]);

                // set the list of non-myLocations
                int len = possibles.size();
                // With only one location, and that one this instance's, the array keeps one slot.
                // The loop never fills it, so it stays null.
                if (len > 1) len--; // keep at least one slot
                locationsWithoutMyLocation = new String[len]; // create array of correct length

                int locWithitr = 0;
                // Copies every entry except the one at indexToRemove, keeping list order. For
                // example, [a, me, b] gives [a, b].
                for (int locWithoutitr = 0; locWithoutitr < possibles.size(); locWithoutitr++)
                    if (locWithoutitr != indexToRemove)
                        locationsWithoutMyLocation[locWithitr++] = (String)possibles.elementAt(locWithoutitr);
            }
            else
            {
                Debug.log("ConfigManager",1, "Error locating url("+m_sMyLocation+") in locations list.");
                // Clearing the flag before recursing means the second call takes the else branch.
                // The recursion is therefore only one level deep.
                myLocationFoundInList = false;
                setupLocationLists(); // use this same method to construct the list
            }
        }
        else // m_sMyLocation was not found in the list
        {
            // very simple setup
            // set the list of non-myLocation
            locationsWithoutMyLocation = (String[])possibles.toArray(new String[possibles.size()]);

            // set the list with my location
            locationsWithMyLocation = (String[])possibles.toArray(new String[possibles.size()+1]);
            locationsWithMyLocation[possibles.size()] = m_sMyLocation; // set the last element to be my location.
        }
    }

    /**
     *
     * @return array of URL Strings that match the given addresses and port.
     */
    static String[] getMatchingURLs(InetAddress[] addressesToMatch, String port)
    {
        // for each location determine if the address matches.
        // get all of the locations
        Vector locations = getLocationList();

        // convert locations into URLs and make a list...
        URL[] locationURLs = new URL[locations.size()];

        for (int i = 0; i < locationURLs.length; i++)
        {
            // A malformed entry leaves a null slot, so indexes still line up with the locations
            // Vector.
            try{ locationURLs[i] = new URL((String)locations.elementAt(i)); }
            catch (MalformedURLException e)
            {
                Debug.log("ConfigManager",1, "Malformed URL:"+locations.elementAt(i));
                Debug.log("ConfigManager",2, e);
            }
        }

        // now create a list to fill in with the matches
        Vector matches = new Vector();
        for (int addressItr = 0; addressItr < addressesToMatch.length; addressItr++)
            for (int locationURLItr = 0; locationURLItr < locationURLs.length; locationURLItr++)
                if (null != locationURLs[locationURLItr])  // ignore locations for which a URL can't be constructed.
                    try
                    {
                        // Each location host goes through a DNS lookup, once for every address
                        // being matched.
                        InetAddress[] adressesForThisURL = InetAddress.getAllByName(locationURLs[locationURLItr].getHost());
                        for (int i = 0; i < adressesForThisURL.length; i++)
                        {
                            Debug.log("ConfigManager",3, "Comparing "+
                                addressesToMatch[addressItr]+" and  "+ adressesForThisURL[i]+ " for location:"+locations.elementAt(locationURLItr));
                            if (addressesToMatch[addressItr].equals(adressesForThisURL[i]))
                            {
                                // we found a match now, if there is a port, and they ports don't match, then don't add the location to the matches.
                                if (port != null)
                                {
                                    // A non-numeric port throws NumberFormatException here. Only
                                    // UnknownHostException is caught.
                                    int matchPort = Integer.valueOf(port).intValue();
                                    Debug.log("ConfigManager",3, "comparing ports: "+port+" to "+locationURLs[locationURLItr].getPort());
                                    // URL.getPort() returns -1 when the location gives no explicit
                                    // port, so such a location never matches a given port.
                                    if (matchPort == locationURLs[locationURLItr].getPort())
                                    {
                                        Debug.log("ConfigManager",3, "Match found!");
                                        matches.add(locations.elementAt(locationURLItr));
                                    }
                                } else
                                {
                                    Debug.log("ConfigManager",3, "Port unavailable for comparison");
                                    Debug.log("ConfigManager",3, "Considered a match!");
                                    matches.add(locations.elementAt(locationURLItr));
                                }
                                // Only one match is recorded per address/location pair, however
                                // many addresses the host resolves to.
                                break;
                            }
                        }
                    } catch (UnknownHostException e) {
                        Debug.log("ConfigManager",1, "Unable to getHost for: "+locationURLs[locationURLItr]+" from location: "+locations.elementAt(locationURLItr));
                        Debug.log("ConfigManager",1, e.getLocalizedMessage());
                        Debug.log("ConfigManager",2, e);
                    }

        // convert back into a String array.
        String[] stringMatches = new String[matches.size()];
        return (String[])matches.toArray(stringMatches);
    }

    public static Object[] getObjectSetting(String sSettingKey)
    {
        if (m_pco != null)
               return m_pco.getConfigSettings().getObjectSetting(sSettingKey);
        else
            return null;
    }

    public static Object getSingleObjectSetting(String sSettingKey)
    {
        if (m_pco != null)
               return m_pco.getConfigSettings().getSingleObjectSetting(sSettingKey);
        else
            return null;
    }

    public static String[] getSetting(String sSettingKey)
    {
        if (m_pco != null)
           return m_pco.getConfigSettings().getSetting(sSettingKey);
        else
            return null;
    }

    public static String getSingleSetting(String sSettingKey)
    {
        if (m_pco != null)
            return m_pco.getConfigSettings().getSingleSetting(sSettingKey);
        else
            return null;
    }

    public static String getSingleSettingDisplayValue(String sSettingKey, PortalSession portalSession)
    {
        if (m_pco != null)
            return m_pco.getConfigSettings().getSingleSettingDisplayValue(sSettingKey, portalSession);
        else
            return null;
    }

    public static String getSettingValueDisplayValue(String sSettingKey, String sValue, PortalSession portalSession)
    {
        if (m_pco != null)
            return m_pco.getConfigSettings().getSettingValueDisplayValue(sSettingKey, sValue, portalSession);
        else
            return null;
    }

    public static int getSingleIntSetting(String sSettingKey)
    {
        if (m_pco != null)
            return m_pco.getConfigSettings().getSingleIntSetting(sSettingKey);
        else
            return 0;
    }

    public static int getSingleIntSetting(String sSettingKey, int nDefault)
    {
        if (m_pco != null)
            return m_pco.getConfigSettings().getSingleIntSetting(sSettingKey, nDefault);
        else
            return nDefault;
     }

    public static String getSingleSetting(String sSettingKey, String sDefault)
    {
        if (m_pco != null)
            return m_pco.getConfigSettings().getSingleSetting(sSettingKey, sDefault);
        else
            return sDefault;
    }

    public static Setting getSingleSettingObject(String sSettingKey)
    {
        if (m_pco != null)
            return m_pco.getConfigSettings().getSingleSettingObject(sSettingKey);
        else
            return null;
    }

    public static String getPCOID()
    {
        if (m_pco != null)
            return m_pco.getGUID();   

        return null;
    }
    
    /**
     * Gets fully-distinguished name of PCO.
     */
    public static String getPCOFDN()
    {
        if (m_pco != null)
            return m_pco.getFDN();   

        return null;
    }

    public static String getPortalDirectory()
    {
        String dir = "";

        // iterate through all available servers in round-robin fashion
        if (m_vDirectoryAddrs.size() > 0)    // good servers
        {
            // The size was checked outside the lock, so it is checked again inside, because
            // another thread may have moved servers to the bad list meanwhile.
            synchronized (m_vDirectoryAddrs)
            {
                // The index can point past the end after servers were removed. It wraps to the
                // first server.
                if (m_iCurrentDirectory >= m_vDirectoryAddrs.size()) m_iCurrentDirectory = 0;
                if (m_vDirectoryAddrs.size() > 0)
                {
                    dir = (String)m_vDirectoryAddrs.elementAt(m_iCurrentDirectory);

                    // update the index if more than 1 good server and in round-robin mode
                    if (!m_bFailoverOnly && (m_vDirectoryAddrs.size() > 1))
                        m_iCurrentDirectory++;
                }
            }
        }
        else if (m_vBadDirectoryAddrs.size() > 0)    // bad servers
        {
            // When no server is marked good, the first bad one is still returned, so callers get
            // an address rather than "".
            dir = (String)m_vBadDirectoryAddrs.elementAt(0);
        }

        return dir;
    }

    public static String getNextPortalDirectory(String sLastTried)
    {
        String sContains = null;
        String sRetVal = null;

            // if match, then mark as bad and remove from good list
        sContains = PortalConnection.containsString(m_vDirectoryAddrs, sLastTried);
        // The server that failed moves from the good list to the bad list. This changes what
        // getPortalDirectory hands out from now on.
        if (sContains != null)
        {
            m_vDirectoryAddrs.remove(sContains);
            m_vBadDirectoryAddrs.add(sContains);

            if (Debug.isLoggable(1))
                Debug.log(1, "ConfigManager", "Bad server found: [" + sLastTried + "]");
        }
        else
            sContains = PortalConnection.containsString(m_vBadDirectoryAddrs, sLastTried);

         // if we've lost any servers
        if (m_vBadDirectoryAddrs.size() > 0)
        {
                // Any server on the bad list starts the check thread if it is not running. A
                // Thread can only be started once, so start() fails if the thread has already
                // finished.
                if (!m_thServerCheck.isAlive())
                m_thServerCheck.start();
            }

        // the server was known, so hand out the first good one, if any
        if (sContains != null)
        {
            if (m_vDirectoryAddrs.size() > 0)
                sRetVal = (String)m_vDirectoryAddrs.elementAt(0);
        }

        return sRetVal;
    }


    public static Vector getDirectoryAddresses()
    {
        if (m_vDirectoryAddrs != null)
            return (Vector)m_vDirectoryAddrs.clone();
        else
            return null;
    }


    public static Vector getDownDirectoryAddresses()
    {
        if (m_vBadDirectoryAddrs != null)
            return (Vector)m_vBadDirectoryAddrs.clone();
        else
            return null;
    }


    public static boolean getFailoverFlag()
    {
        return m_bFailoverOnly;
    }

    public static String getGadgetClass(String sGadgetDN)
    {
        String sGadgetClass = null;
        if ((sGadgetDN == null) || (sGadgetDN.length() == 0))
            return sGadgetClass;

        GadgetConfig eduGadget = getGadget(sGadgetDN);
        if (eduGadget != null)
        {
            sGadgetClass = eduGadget.getGadgetClass();
        }

        return sGadgetClass;
    }

    public static String[] getGadgetArgs(String sGadgetDN)
    {
        String[] sGadgetArgs = null;
        if ((sGadgetDN == null) || (sGadgetDN.length() == 0))
            return sGadgetArgs;

        GadgetConfig eduGadget = getGadget(sGadgetDN);
        if (eduGadget != null)
        {
            sGadgetArgs = eduGadget.getGadgetArgs();
        }

        return sGadgetArgs;
    }

    public static String getGadgetInstanceClass(String sGadgetDN)
    {
        String sInstanceClass = null;
        if (m_pco != null)
        {
            if ((sGadgetDN == null) || (sGadgetDN.length() == 0))
                return sInstanceClass;

            GadgetConfig eduGadget = getGadget(sGadgetDN);
            if (eduGadget != null)
                sInstanceClass = eduGadget.getGadgetInstanceClass();
        }
        else if ((sGadgetDN != null) && sGadgetDN.equals("SDKGadget"))
            sInstanceClass = getPortalSetting("GADGETCODE", "HelloWorld");

        return sInstanceClass;
    }

    public static String[] getGadgetInstanceArgs(String sGadgetDN)
    {
        String[] sInstanceArgs = null;

        if ((sGadgetDN == null) || (sGadgetDN.length() == 0))
            return sInstanceArgs;

        GadgetConfig eduGadget = getGadget(sGadgetDN);
        if (eduGadget != null)
        {
            sInstanceArgs = eduGadget.getGadgetInstanceArgs();
        }

        return sInstanceArgs;
    }


    public void loginEvent(PortalSession portalSession)
    {
        // Inherited settings and the cached private services are dropped on both login and logout.
        // That way nothing from the previous identity carries over into the session.
        removeSavedInheritance(portalSession);
        portalSession.removeAttribute( "PrivateServices" );

        setLoggedInUsersSessionTimeout(portalSession);
    }


    public void preLogoutEvent(PortalSession portalSession)
    {
    }


    public void postLogoutEvent(PortalSession portalSession)
    {
        removeSavedInheritance(portalSession);
        portalSession.removeAttribute( "PrivateServices" );

        setLoggedOutUsersSessionTimeout(portalSession);
    }
}
