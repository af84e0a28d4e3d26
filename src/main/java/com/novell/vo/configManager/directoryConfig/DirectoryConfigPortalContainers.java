package com.novell.vo.configManager.directoryConfig;

import com.novell.vo.authentication.PortalACL;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.configManager.PCO;
import com.novell.vo.utils.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
*********************************************************************************************************************
* Collects the portal containers and grants rights on them.
* This information is stored in the PCO.
*
*/

public class DirectoryConfigPortalContainers implements DirectoryConfigInterface
{

    //---------------------------------------------------------------------------------------------------------------------
    // Class Data
  
    private static final String KEY_PROGRESS = "Progress_PortalContainers";
    private static final String KEY_SUMMARY = "Summary_PortalContainers"; 	// resource file key for locales
    private static final String PARAMETER_ACTION = "ACTION"; 				// HTTP parameter name
    static final String ACTION = "Containers"; 							// XSL call-back
    private static final String XSL_FILE = "/portal/services/com.novell.vo.configManager.directoryConfig.DirectoryConfigWizard/skins/default/devices/default/DirectoryConfigPortalContainers.xsl"; // portal XSL page
    private static final String PARAMETER_PORTAL_CONTAINERS = "PARAMETER_PORTAL_CONTAINERS"; 	// installation parameter key
    private static final String ERROR_CANNOT_EXPAND = "ERROR_CANNOT_EXPAND"; 				// error key
    private static final String ERROR_NO_CONTAINERS = "ERROR_NO_CONTAINERS";
    private static final String ERROR_NONE_SELECTED = "ERROR_NONE_SELECTED"; 				// error key
    private static final String CONTAINER = "CONTAINER"; 									// HTTP parameter name
    private static final String PORTAL_CONTAINER = "PORTAL_CONTAINER";
    private static final char HSPACE = '\u00A0';
    private static final String BLANK_LINE = "" + HSPACE + HSPACE + HSPACE + HSPACE + HSPACE + HSPACE + HSPACE + HSPACE +
                                             HSPACE + HSPACE + HSPACE + HSPACE + HSPACE + HSPACE + HSPACE + HSPACE +
                                             HSPACE + HSPACE + HSPACE + HSPACE + HSPACE + HSPACE + HSPACE + HSPACE +
                                             HSPACE + HSPACE + HSPACE + HSPACE + HSPACE + HSPACE + HSPACE + HSPACE +
                                             HSPACE + HSPACE + HSPACE + HSPACE + HSPACE + HSPACE + HSPACE + HSPACE +
                                             HSPACE + HSPACE + HSPACE + HSPACE;
    private static final String SUBMIT_EXPAND = "EXPAND";
    private static final String SUBMIT_ADD = "ADD"; 			// HTTP submit parameter name
    private static final String SUBMIT_REMOVE = "REMOVE";		// HTTP submit parameter name
    private static final String XML_TAG_ERROR = "ERROR";
    private static final String DT = "DirectoryConfigPortalContainers";
    private static final String [] CONTAINER_TYPES =
    {
        "organizationalUnit",
        "organization",
        "country",
        "domain",
        "locality"
    };

    //---------------------------------------------------------------------------------------------------------------------
    // Data Members

    String m_sError = null;
    Vector m_vPortalContainers = new Vector();
    Vector m_vContainers = null;
    private static Locale m_locale = null;

    //---------------------------------------------------------------------------------------------------------------------
    // DirectoryConfigInterface implementation


    /**
    *	Gets the list of action names called by this object.  This is used to
    *	dispatch into the data collection phase, giving this object the opportunity
    *	to collect data.
    *
    *	@return A list of action names.
    */
    public String [] getActionNames()
    {
        // "PortalContainers" is accepted as well as ACTION, so the wizard's own dispatch reaches
        // this object; getData tells the two apart by comparing the ACTION parameter with ACTION
        // only.
        return new String [] {ACTION, "PortalContainers"};
    }


    /**
    *	Provides the XML page to the portal.
    *
    *	@param req The request from the portal.
    *	@param aParameters Installation parameters that must be maintained between calls
    *	@return The XML page to display through the portal
    */
    public String getData(HttpServletRequest req, Hashtable aParameters)
    {

        String strXML = null;
        // The locale is static, so the last request to arrive sets it for every instance's
        // resource lookups, including summaries built later without a request.
        if (null != req) m_locale = req.getLocale();

        // For creation of PCO, summary panel

        if (null == req)
        {
            // Are we upgrading the PCO?
            if (!DirectoryConfigPCO.upgradingPCO(null, aParameters))
            {
                // Add admin user's container to the list
                if (m_vPortalContainers.isEmpty())
                {
                    // With no request there is no user input, so when nothing was picked the admin
                    // user's parent container becomes the only portal container, keeping the list
                    // non-empty.
                    PortalConnection c = DirectoryConfigLDAP.getPortalConnection(aParameters);
                    String sAdminUserDN = c.getProperties().getProperty("Username");


                    String sBaseUserContainer = PortalConnection.getObjectParent(sAdminUserDN);
                    Log.log(DT, 3, "No portal containers were specified, adding admin user's container");
                    m_vPortalContainers.add(sBaseUserContainer);
                }
                // The settings are saved even when containers were already present, so the summary
                // panel always reflects the current list.
                setSettings(aParameters);
            }
        }
        else
        {
            // A call in response to user input
            m_sError = null;

            // A missing ACTION parameter gives null, which never equals ACTION, so such a request
            // is treated as coming from the wizard rather than the XSL page.
            String sAction = req.getParameter(PARAMETER_ACTION);
            if (ACTION.equals(sAction))
            {
                // This is from the XSL
                if (null != req.getParameter(SUBMIT_ADD))
                {
                    // Adding a container
                    addContainer(req);
                    // Add, remove and expand always redraw the panel, whether or not they set an
                    // error.
                    strXML = getXML();
                }
                else if (null != req.getParameter(SUBMIT_REMOVE))
                {
                    // Removing a container
                    removeContainer(req);
                    strXML = getXML();
                }
                else if (null != req.getParameter(SUBMIT_EXPAND))
                {
                    // Expanding the tree
                    expandContainer(req, aParameters);
                    strXML = getXML();
                }
                else if (verifyParameters())
                {
                    // User pressed 'next'
                    setSettings(aParameters);
                }
                else
                {
                    // verifyParameters has set ERROR_NO_CONTAINERS, so the redrawn panel shows
                    // that error.
                    strXML = getXML();	// Back to the panel
                }
            }
            else if(!DirectoryConfigPCO.upgradingPCO(null, aParameters))
            {
                // This is from the wizard
                if (null == m_vContainers)
                {
                    // Initialize the tree
                    m_vContainers = getContainers("", aParameters);

                    // Grab the admin user's container, make sure it is in the PortalContainers list first
                    PortalConnection c = DirectoryConfigLDAP.getPortalConnection(aParameters);
                    String sAdminUserDN = c.getProperties().getProperty("Username");
                    String sAdminUserContainer = PortalConnection.getObjectParent(sAdminUserDN);

                    // The match is case-insensitive, so a differently cased copy of the admin
                    // container is not added twice.
                    if (null == findEntry(m_vPortalContainers, sAdminUserContainer))
                    {
                        // Add the admin user's container to the summary panel too
                        m_vPortalContainers.add(sAdminUserContainer);
                    }

                    // Remove admin user's context from tree of containers
                    String sPortalContainer = findEntry(m_vContainers, sAdminUserContainer);
                    // Taking the admin container out of the browse tree means it appears only once
                    // on the panel, on the portal side.
                    if (null != sPortalContainer)
                    {
                        m_vContainers.remove(sPortalContainer);
                    }
                }

                // If it is typical install then we don't need to go to the panel.  We gather this information from the
                // LDAP directory and not by the user.
                String sTypeOfInstall = DirectoryConfigType.getConfigType(aParameters);
                // For a typical install no page is returned; a null result lets the wizard move
                // past this panel.
                if ("TYPE_TYPICAL".equals(sTypeOfInstall))
                {
                    setSettings(aParameters);
                }
                else
                {
                    strXML = getXML();
                }
            }
        }

        // Null means the wizard may go on; a string is a page to show again.
        return strXML;
    }


    /**
    *	Does the actual configuration, or installation, of this portion of the app.
    *	The component-relevant information is in the parameters and will be
    *	gathered from them.
    *
    *	@param aParameters Installation parameters and status information.
    *	@return Summary of the configuration step.
    */
    public SummaryItem doConfig(Hashtable aParameters)
    {
        // Add rights to the portal containers
        PortalConnection c = DirectoryConfigLDAP.getPortalConnection(aParameters);
        // doConfig grants rights on m_vPortalContainers, so reset or getData must have filled that
        // list first.
        grantRights(c, m_vPortalContainers, DirectoryConfigPCO.getPCO(aParameters), DirectoryConfigPublicUser.getPublicUserDN(aParameters));
        return null;
    }

    public String getProgress()
    {
        return getResourceString(KEY_PROGRESS);
    }

    //---------------------------------------------------------------------------------------------------------------------
    // Public methods

    /**
    *	Resets this object
    *
    *	@param aParameters installation parameters
    */
    public void reset(Hashtable aParameters)
    {
        m_sError = null;
        m_vPortalContainers = new Vector();
        // Null for m_vContainers marks the browse tree as not yet loaded; getData reloads it from
        // the directory on the next wizard call.
        m_vContainers = null;

        // Pick up the previously saved containers
        // When reading and saving settings, this must be set to the same parameter
        // name that is set in the settings part.
        String [] s = (String [])aParameters.get(DirectoryConfigPortalContainers.PARAMETER_PORTAL_CONTAINERS);
        // With no saved parameter the list stays empty, and getData later falls back to the admin
        // user's container.
        if (null != s)
        {
            for (int i=0;i<s.length;i++)
            {
                m_vPortalContainers.add(s[i]);
            }
        }
    }

    /**
    *	Gets the XML page
    *
    *	@return XML page
    */
    private String getXML()
    {
        String strXML = "<?xml version=\"1.0\"?><?xml-stylesheet type=\"text/xsl\" href=\"" + XSL_FILE
                        + "\"?><Containers>";

        // Add the error if there is one
        if (null != m_sError)
        {
            // The error is a resource key, not localized text; the stylesheet is expected to turn
            // it into a message.
            strXML += "<" + XML_TAG_ERROR + "><![CDATA[" + m_sError + "]]></" + XML_TAG_ERROR + ">";
        }

        // Add the list of available containers
        Enumeration e = m_vContainers.elements();
        while (e.hasMoreElements())
        {
            strXML += "<" + CONTAINER + " DN=\"" + escapeAttribute(e.nextElement().toString()) + "\"/>";
        }

        // A blank row of 44 non-breaking spaces ends each list so the XSL can give it a width; the
        // handlers ignore it when it is posted back.
        strXML += "<" + CONTAINER + " DN=\"" + BLANK_LINE + "\"/>";

        // Add the list of portal containers
        e = m_vPortalContainers.elements();
        while (e.hasMoreElements())
        {
            strXML += "<" + PORTAL_CONTAINER + " DN=\"" + escapeAttribute(e.nextElement().toString()) + "\"/>";
        }

        strXML += "<" + PORTAL_CONTAINER + " DN=\"" + BLANK_LINE + "\"/>";

        // Close the document
        strXML += "</Containers>";
        return strXML;
    }

    /**
    *	Encodes a value for use inside a double-quoted XML attribute.
    *
    *	@param s The value
    *	@return The encoded value
    */
    private static String escapeAttribute(String s)
    {
        // Apostrophes are escaped too, so the value also holds when a stylesheet copies it into a
        // single-quoted attribute.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i=0;i<s.length();i++)
        {
            char ch = s.charAt(i);
            switch (ch)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Sets settings in the Hashtable and puts a summary on the summary panel.
     *
     * @param aParameters installation parameters
     */
    private void setSettings(Hashtable aParameters)
    {
        // Save them in the Hashtable
        String [] sSettings = (String [])m_vPortalContainers.toArray(new String[0]);

        // When reading and saving settings, this must be set to the same parameter
        // name that is set in the reset part. (see reset method)
        aParameters.put(DirectoryConfigPortalContainers.PARAMETER_PORTAL_CONTAINERS, sSettings);

        // Show a summary
        DirectoryConfigWizard.addSummaryItem(aParameters, ACTION, getResourceString(KEY_SUMMARY), sSettings);
    }

    /**
    *	Validates parameters.
    *
    *	@return True if valid
    */
    private boolean verifyParameters()
    {
        boolean bSuccess = true;
        // An empty list is the only state rejected; duplicates cannot get in because addContainer
        // checks for them.
        if (1 > m_vPortalContainers.size())
        {
            // Must specify at least one container
            bSuccess = false;
            m_sError = ERROR_NO_CONTAINERS;
        }

        return bSuccess;
    }

    /**
    *	Gets an LDAP query of containers located under the specified container
    *	parameter.
    *
    *	@param sParent Parent container DN
    *	@param p installation parameters
    *	@return The containers found; empty if the search failed
    */
    private Vector getContainers(String sParent, Hashtable p)
    {
        // See what is under the specified parent container
        String sQuery = "(|";
        // Container types are OR'ed, e.g.
        // (|(objectClass=organizationalUnit)(objectClass=organization)...), so one search returns
        // every kind.
        for (int i=0;i<CONTAINER_TYPES.length;i++)
        {
            sQuery += "(objectClass=" + CONTAINER_TYPES[i] + ")";
        }
        sQuery += ")";
        Vector vContainers = null;
        try
        {
            PortalConnection c = DirectoryConfigLDAP.getPortalConnection(p);
            // An empty parent DN searches from the root; false is passed through to
            // searchDirectory as given.
            vContainers = c.searchDirectory(sParent, sQuery, false);
        }
        catch (Exception ex)
        {
            // On failure this returns an empty list, so callers can still call elements() on the
            // result.
            Log.log(DT, 1, ex);
            vContainers = new Vector();
        }
        return vContainers;
    }

    /**
    *	Expands a container in the container browser.  All required HTTP parameters
    *	are sent along.
    *
    *	@param req HTTP request from the portal
    *	@param p installation parameters
    *	@return True if successful
    */
    private boolean expandContainer(HttpServletRequest req, Hashtable p)
    {
        String sNode = DirectoryConfigWizard.getParameter(req, CONTAINER);
        // Selecting the blank filler row counts as selecting nothing.
        if ((null != sNode) && !(BLANK_LINE.equals(sNode)))
        {
            Enumeration e = getContainers(sNode, p).elements();
            if (!e.hasMoreElements())
            {
                m_sError = ERROR_CANNOT_EXPAND;
            }
            else
            {
                while (e.hasMoreElements())
                {
                    String sChild = e.nextElement().toString();
                    // Children already in either list are skipped, so expanding twice adds no
                    // duplicates.
                    if ((null == findEntry(m_vContainers, sChild))&&(null == findEntry(m_vPortalContainers, sChild)))
                        m_vContainers.add(sChild);
                }
            }
        }
        else
        {
            m_sError = ERROR_NONE_SELECTED;
        }

        return (null == m_sError);
    }

    /**
    *	Adds a container to the list of portal containers.  All required HTTP parameters
    *	are sent along.
    *
    *	@param req HTTP request from the portal
    *	@return True if successful
    */
    private boolean addContainer(HttpServletRequest req)
    {
        String [] sNodes = DirectoryConfigWizard.getParameterValues(req, CONTAINER);
        // A lone blank selection is "none selected"; blanks mixed with real entries are skipped
        // one by one below.
        if ((null == sNodes)||((1==sNodes.length)&&(BLANK_LINE.equals(sNodes[0]))))
        {
            m_sError = ERROR_NONE_SELECTED;
        }
        else
        {
            // Since we are future tense, only add the context-- do not grant rights yet.  Rights will be granted
            // when we actually install.
            for (int i=0;i<sNodes.length;i++)
            {
                if (!BLANK_LINE.equals(sNodes[i]))
                {
                    if (null == findEntry(m_vPortalContainers, sNodes[i]))
                        m_vPortalContainers.add(sNodes[i]);

                    // Remove from list of containers
                    m_vContainers.remove(findEntry(m_vContainers, sNodes[i]));
                }
            }
        }

        return (null == m_sError);
    }

    /**
    *	Removes a container from the list of portal containers to be permitted
    *	users access to the portal.
    *
    *	@param req HTTP request from the portal
    *	@return True if successful
    */
    private boolean removeContainer(HttpServletRequest req)
    {
        String [] sNodes = DirectoryConfigWizard.getParameterValues(req, PORTAL_CONTAINER);

        // Only the case of a single blank entry is rejected here; the loop below does not skip
        // blanks.
        if ((null == sNodes)||((1==sNodes.length)&&(BLANK_LINE.equals(sNodes[0]))))
        {
            m_sError = ERROR_NONE_SELECTED;
        }
        else
        {
            // We have what we need
            for (int i=0;i<sNodes.length;i++)
            {
                // Remove from the list of portal containers
                m_vPortalContainers.remove(findEntry(m_vPortalContainers, sNodes[i]));

                // Add to the list of containers
                m_vContainers.add(sNodes[i]);
            }
        }

        return (null == m_sError);
    }

    /**
    *	Finds an entry.
    *
    *	@param v Vector to search
    *	@param sSearchString String to compare
    *	@return String that matched; null if not found
    */
    private String findEntry(Vector v, String sSearchString)
    {
        String sReturn = null;
        // The search runs backwards, so with duplicates that differ only in case the last one
        // added is returned.
        for (int i=v.size()-1;0<=i;i--)
        {
            String sParent = (String)v.elementAt(i);
            // DNs are compared without regard to case, the same way the duplicate checks treat
            // them.
            if (sParent.equalsIgnoreCase(sSearchString))
            {
                sReturn = sParent;
                break;
            }
        }

        return sReturn;
    }


    //---------------------------------------------------------------------------------------------------------------------
    // Static methods

    /**
    *	Grants trustee rights to the portal containers.
    *
    *	@param c connection to the directory
    *	@param v containers
    *	@param pco Handle to the PCO object
    *	@param sPublicUserDN DN of the public user
    */
    private static void grantRights(PortalConnection c, Vector v, PCO pco, String sPublicUserDN)
    {
        Enumeration e = v.elements();
        while (e.hasMoreElements())
        {
            try
            {
                // Set rights on the context
                String sContext = e.nextElement().toString();
                Log.log(DT, 3, "Adding user context: " + sContext);
                PortalACL [] a = new PortalACL [4];
                // Each container gets the same four ACLs: three attributes for the PCO object and
                // cn for the public user.
                a[0] = new PortalACL(pco.getFDN(), "ACL", 6, true, false);
                a[1] = new PortalACL(pco.getFDN(), "objectClass", 6, true, false);
                a[2] = new PortalACL(pco.getFDN(), "bhObjectGUID", 6, true, false);
                a[3] = new PortalACL(sPublicUserDN, "cn", 2, true, false);

                // Set a list of ACL's for the things under the context
                c.addTrustees(sContext, a);
            }
            catch (Exception ex)
            {
                // A failure on one container is logged and the loop moves on, so the rest still
                // get their rights.
                Log.log(DT, 2, "The context probably already has rights: " + ex.getLocalizedMessage());
            }
        }

        // Save the portal DN list in the PCO

        try
        {
            // Do not delete old portal containers, so append to PCO
            Vector a = pco.getPortalContainers();
            // Old PCO containers are appended to the caller's Vector, which is the member list
            // itself, so that list grows here too.
            if (null != a) v.addAll(a);
            pco.setPortalContainers(v);
            pco.writePortalDNList(c);
        }
        catch (Exception e2)
        {
            Log.log(DT, 1, e2);
        }

    }

	private static String getResourceString(String sKey)
	{
		// Without any request the JVM's default locale is used and stays cached in the static
		// field.
		if (null == m_locale) m_locale = Locale.getDefault();
        return ResourceBundle.getBundle("com.novell.vo.configManager.directoryConfig.DirectoryConfig", m_locale).getString(sKey);

	}
}
