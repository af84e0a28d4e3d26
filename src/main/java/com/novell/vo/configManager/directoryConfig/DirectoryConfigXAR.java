/*
 * Lets a wizard user pick an archive ending in .xar, or upload one, and checks it. It shows the
 * archive's license page and deploys it, either on a background thread or straight away for silent
 * configuration. getData is the entry point: with no request it deploys m_sXAR to the install path
 * at once; with a request it branches on the EULA, NEXT and ACTION parameters and returns an XML
 * page that points at one XSL stylesheet. The instance fields carry the chosen archive, the error
 * or query key, the archive list and the deploy thread from one request to the next. Only reset
 * sets m_verExisting, which validation and the directory search read, so reset is expected to run
 * first. RequestHandler parses multipart uploads into a temp file, DeployThread compares
 * WEB-INF/lib timestamps before and after deploying to decide whether a restart is needed, and
 * main XOR-encodes a file with the same routine that decodes upgrade entries.
 */
package com.novell.vo.configManager.directoryConfig;

import com.novell.vo.configManager.NPSVersion;
import com.novell.vo.resourceSet.ResourceSet;
import com.novell.vo.resourceSet.ResourceSetClassLoader;
import com.novell.vo.utils.Log;
import com.novell.vo.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

public class DirectoryConfigXAR implements DirectoryConfigInterface
	{
	private static final String KEY_VERSION             ="Version";
	private static final String PARAMETER_ACTION        ="ACTION";
	/**
	 * Package-private; it is both the only action name returned and the root element name of every
	 * XML document built here.
	 */
	static final String ACTION                 			="XAR";
	private static final String ACTION_SELECT_XAR       ="SelectXAR";
	private static final String ACTION_ACCEPT_EULA      ="AcceptEULA";
	private static final String ACTION_WAIT             ="WAIT";
	private static final String PARAMETER_WEB_APP_SERVER_CONTEXT_PATH  = "PARAMETER_WEB_APP_SERVER_CONTEXT_PATH";
    private static final String XSL_FILE                ="/portal/services/com.novell.vo.configManager.directoryConfig.DirectoryConfigWizard/skins/default/devices/default/DirectoryConfigXAR.xsl";
    private static final String SUBMIT_NEXT             ="NEXT";
    private static final String PARAMETER_SERVLET_CONTEXT="PARAMETER_SERVLET_CONTEXT";
    private static final String PARAMETER_XAR           ="PARAMETER_XAR";
    private static final String PARAMETER_XAR_FILE      ="PARAMETER_XAR_FILE";
    private static final String PARAMETER_XAR_DESCRIPTION="PARAMETER_XAR_DESCRIPTION";
    private static final String PARAMETER_XAR_TARGET    ="PARAMETER_XAR_TARGET";
    private static final String PARAMETER_EULA          ="EULA";
    private static final String PARAMETER_ACCEPT        ="ACCEPT";
    private static final String PARAMETER_RESTART       ="RESTART";
    private static final String XML_TAG_ERROR           ="ERROR";
    private static final String QUERY_ACCEPT_EULA       ="QUERY_ACCEPT_EULA";
    private static final String ERROR_NO_SELECTION      ="ERROR_NO_SELECTION";
    private static final String ERROR_FILE_DOESNT_EXIST ="ERROR_FILE_DOESNT_EXIST";
    private static final String ERROR_INVALID_XAR_FILE  ="ERROR_INVALID_XAR_FILE";
    private static final String ERROR_CANNOT_READ   	="ERROR_CANNOT_READ";
    private static final String ERROR_UPGRADE_ONLY   	="ERROR_UPGRADE_ONLY";
    private static final String XML_TAG_XAR_PATHS       ="XML_TAG_XAR_PATHS";
    private static final String XML_TAG_XAR_PATH        ="XML_TAG_XAR_PATH";
    /**
     * validateParameters compares this with endsWith, so the match is case-sensitive and a name
     * ending in ".XAR" is rejected.
     */
    private static final String FILE_EXT_XAR            =".xar";
    /**
     * getEULA splits this at its first '.', giving root "EULA/EULA" and extension ".html", and
     * builds locale variants such as "EULA/EULA_en_US.html" from them.
     */
    private static final String FILE_NAME_EULA          ="EULA/EULA.html";
    private static final String SYS_PARAMETER_USER_HOME ="user.home";
    private static final String SYS_PARAMETER_USER_DIR  ="user.dir";
    private static final String SYS_PARAMETER_PATH_CLASS="java.class.path";
    private static final String SYS_PARAMETER_PATH_LIB  ="java.library.path";
    /**
     * encode XORs every byte with this mask; XOR twice with the same value restores the byte,
     * which is why decode just calls encode.
     */
    private static final int    MASK                    =0xA5;
	
	private static final String DT="DirectoryConfigXAR";

	/**
	 * Holds either an error key or QUERY_ACCEPT_EULA; getXML treats the query key as a request to
	 * show the license instead of the error and archive list.
	 */
	private String m_sError         = null;
    private String m_sEULA          = null;
    /**
     * Filled by findXARs and rendered by getXML; stays null until the first visit without NEXT or
     * EULA parameters.
     */
    private String[] m_saXAR        = null;
    /**
     * Path of the archive to deploy; set by reset from settings or by getParameters from the
     * request, and written back by setSettings.
     */
    private String m_sXAR           = null;
    private NPSVersion m_verExisting= null;
    /**
     * Assigned only by asyncDeployXAR; while it is null, getDeployingXML returns null.
     */
    private DeployThread m_deployThread = null;
    
    /**
     * Static, so it is shared by all instances and holds the locale of the latest request;
     * getResourceString falls back to the default locale while it is null.
     */
    private static Locale m_locale = null;

	public DirectoryConfigXAR()
	{
	}
	
	public String[] getActionNames()
	{
		return new String[]{ACTION};
	}
	
    public String getData(HttpServletRequest request, java.util.Hashtable settings)
    {
    	// The locale is captured before branching so that getDescription, through
    	// getResourceString, formats labels for this request's locale.
    	if (null != request)
    		m_locale = request.getLocale();
    	
    	String sXML = null;
        
		// Cleared on every call so an error from an earlier page does not reappear;
		// validateParameters may set it again.
		m_sError = null;

    	if (null == request)
    	{
    		/*
    		 * Silent Configure 
    		 */

    		Log.log(DT, 3, "Executing Silent configure");

    		// Silent path: deploys synchronously on the calling thread into the install folder
    		// taken from settings, and returns null XML.
    		DeployThread.deployXAR(m_sXAR, DirectoryConfigWizard.getInstallPath(settings), canUpgrade());
    	}
    	else
    	{
    		/*
    		 * Wizard
    		 */

    		Log.log(DT, 3, "Not Silent configure");

            // Parameters are read through the handler so multipart uploads and plain forms are
            // looked up the same way.
            RequestHandler handler = new RequestHandler(request);

            /**
             * Show the EULA if it was requested
             */

            if (null != handler.getParameter(PARAMETER_EULA))
                sXML = getEULA(request);
            else if (null != handler.getParameter(SUBMIT_NEXT))
                {
                // A EULA parameter wins over NEXT. Under NEXT the ACTION value decides the step,
                // and an unrecognised action leaves sXML null. With neither parameter, the archive
                // list is rebuilt.
                String sAction = handler.getParameter(PARAMETER_ACTION);
        		if (ACTION_ACCEPT_EULA.equals(sAction))
                    {
    				boolean bAccept = false;
    				// Boolean.valueOf yields true only for "true" in any letter case; a missing or
    				// other value counts as declining.
    				String sAccept = request.getParameter(PARAMETER_ACCEPT);
    				if (null != sAccept)
    					bAccept = Boolean.valueOf(sAccept).booleanValue();
                    if (bAccept)
                        {
                        // The settings are updated before the thread starts, so the chosen path is
                        // stored even while deployment runs.
                        setSettings(settings);
        				asyncDeployXAR();
                        sXML = getDeployingXML(request);
                        }
                    else
                        {
                        // Declining clears the query so getXML shows the selection page again
                        // instead of the license.
                        m_sError  = null;
                        m_sEULA   = null;
                        sXML = getXML(request);
                        }
                    }
                else if (ACTION_SELECT_XAR.equals(sAction))
                    {
					// Rejects the case where XAR is present but empty, which selects the typed or
					// uploaded file, while XAR_FILE is missing or blank; e.g. XAR="" and
					// XAR_FILE="  " gives ERROR_INVALID_XAR_FILE.
					if (null != handler.getParameter(PARAMETER_XAR) && 0 >= handler.getParameter(PARAMETER_XAR).length()
						&& (null == handler.getParameter(PARAMETER_XAR_FILE) || 0 >= handler.getParameter(PARAMETER_XAR_FILE).trim().length()))
	                    {
	                    m_sError = ERROR_INVALID_XAR_FILE;
	                    sXML = getXML(request);
	                    }
                    else
                        {
                        getParameters(handler);
                        // True only for an accepted upgrade archive; otherwise getXML shows the
                        // error or the license query that validation left in m_sError.
                        boolean bPerformUpgrade = validateParameters(request);
                        if (bPerformUpgrade)
                            {
                            setSettings(settings);
            				asyncDeployXAR();
                            sXML = getDeployingXML(request);
                            }
                        else
                            sXML = getXML(request);
                        }
                    }
                else if (ACTION_WAIT.equals(sAction))
                    sXML = getDeployingXML(request);
                }
            else
                {
                // First visit: scans the candidate directories so getXML can list the archives
                // found.
                findXARs();
                sXML = getXML(request);
                }
    	}

        // Null when ACTION is unrecognised, or when getDeployingXML finds no running or
        // restart-requiring thread.
        return sXML;
    	}
    
    public SummaryItem doConfig(java.util.Hashtable settings)
    	{
    	return null;
    	}
    
    public String getProgress()
    	{
    	return null;
    	}
    
	/**
	 *  This method is called to initialize the config object before use
	 */
	public void reset(java.util.Hashtable settings)
	{
        Log.log(DT, 3, "reset()");
        // Reads the same settings key that setSettings writes, so a silent run can supply the
        // archive path through settings.
        String newxar = (String)settings.get(PARAMETER_XAR);
        Log.log(DT, 3, "Using Xar file: "+newxar);

        // Net effect is that m_sXAR always mirrors the settings value, null included.
        if( newxar != null ) {
            if( !newxar.equals( m_sXAR) ) {
                m_sXAR   = newxar;
            }
        } else {
           m_sXAR = null;
        }
        // The existing version is refreshed only when a class loader is available; otherwise the
        // previous value stays, which is null on a new instance.
        if (ResourceSetClassLoader.getClassLoader() != null)
            m_verExisting = new NPSVersion(ResourceSetClassLoader.getClassLoader().getResourceSetVersion());
	}

    /**
     * Get parameters from the request.
     * @param handler The RequestHandler object whose getParameter(name)
     * will work accross single and multi part requests.
     */
    private void getParameters(RequestHandler handler)
        {
        // XAR absent gives null; XAR empty takes XAR_FILE, which for an upload is the temp-file
        // path stored by RequestHandler; any other value is a path picked from the list.
        String s = handler.getParameter(PARAMETER_XAR);

        if (null == s)
            m_sXAR = null;
        else if (0 == s.length())
            m_sXAR = handler.getParameter(PARAMETER_XAR_FILE);
        else
            m_sXAR = s;
        }

    /**
     * Validate request paramters.
     * @return <i>true</i> if the new xar file specified in the request contains an /upgrade entry
     * that applies to the existing version.
     */
    private boolean validateParameters(HttpServletRequest request)
        {
        // Cheap file checks run in order (exists, plain file with .xar extension, readable) before
        // the archive is opened as a zip.
        boolean answer = false;
        m_sError = null;
        m_sEULA  = null;

        if (null == m_sXAR)
            m_sError = ERROR_NO_SELECTION;
        else
            {
            File f = new File(m_sXAR);
            if (!f.exists())
                m_sError = ERROR_FILE_DOESNT_EXIST;
            else if (f.isDirectory() || !f.getName().endsWith(FILE_EXT_XAR))
                m_sError = ERROR_INVALID_XAR_FILE;
            else if (!f.canRead())
                m_sError = ERROR_CANNOT_READ;
            else
                {
                try
                    {
                ZipFile zFile = new ZipFile(f);
                try
                    {
                    // An "upgrade" entry marks an upgrade archive. It is accepted when compareTo
                    // against "4.1.0" returns zero or less, otherwise ERROR_UPGRADE_ONLY is set;
                    // an exception here leaves both answer and m_sError unchanged.
                    ZipEntry zEntry = zFile.getEntry("upgrade");
                    if (null != zEntry)
                        {
                        if (0 >= m_verExisting.compareTo("4.1.0"))
                            answer = true;
                        else
                            m_sError = ERROR_UPGRADE_ONLY;
                        }
                    }
                catch (Exception e)
                    {
                    }

				// Reached whenever no error was set, including after an accepted upgrade, so
				// m_sError ends as the license query or an invalid-file error in that case too.
				if (null == m_sError)
                    {
                    try
                        {
                        ZipEntry zEULA = getEULA(zFile, request.getLocale());

                        // An archive with no license entry for any locale fallback counts as
                        // invalid; one with a license sets the query, so the next page asks for
                        // ACCEPT.
                        if (null != zEULA)
                            m_sError = QUERY_ACCEPT_EULA;
                        else
                            m_sError = ERROR_INVALID_XAR_FILE;
                        }
                    catch (Exception e)
                        {
                        Log.log(DT, 1, e);
                        }
                    }

                zFile.close();
                    }
                catch (IOException e)
                    {
                    // A failure to open or close the zip is reported as an invalid archive.
                    Log.log(DT, 1, e);
                    m_sError = ERROR_INVALID_XAR_FILE;
                    }
                }
            }

        return answer;
        }

	/**
	 * Stores the path under the key that reset reads back.
	 */
	private void setSettings(java.util.Hashtable settings)
		{
        settings.put(PARAMETER_XAR, m_sXAR);
		}

	private String getXML(HttpServletRequest request)
		{
		String sXML;
		// The context path and the target folder are placed in plain elements; values below go in
		// CDATA sections so that paths and license text need no escaping.
		sXML = "<?xml version=\"1.0\"?><?xml-stylesheet type=\"text/xsl\" href=\"" + XSL_FILE + "\"?><" + ACTION + ">" +
            "<" + PARAMETER_SERVLET_CONTEXT + ">" + request.getContextPath() + "</" + PARAMETER_SERVLET_CONTEXT + ">" +
			"<" + PARAMETER_XAR_TARGET + ">" + ResourceSetClassLoader.getClassLoader().getResourceSetFolder().getAbsolutePath() + "</" + PARAMETER_XAR_TARGET + ">";
		
        // When the license query is pending only the EULA element is emitted; the error, archive
        // list and search paths are left out.
        if (QUERY_ACCEPT_EULA.equals(m_sError))
            sXML = sXML + "<" + PARAMETER_EULA + "><![CDATA[" + m_sEULA + "]]></" + PARAMETER_EULA + ">";
        else
            {
            if (null != m_sError)
    			sXML = sXML + "<" + XML_TAG_ERROR + "><![CDATA[" + m_sError + "]]></" + XML_TAG_ERROR + ">";

            if (null != m_saXAR)
                for (int i = 0; i < m_saXAR.length; i++)
                    sXML = sXML  + 
                        "<" + PARAMETER_XAR + "><" + PARAMETER_XAR_FILE + "><![CDATA[" + m_saXAR[i] + "]]>" + "</" + PARAMETER_XAR_FILE + ">" +
                        "<" + PARAMETER_XAR_DESCRIPTION + ">" + "<![CDATA[" + getDescription(m_saXAR[i]) + "]]>" + "</" + PARAMETER_XAR_DESCRIPTION + ">" +
                        "</" + PARAMETER_XAR + ">";

            // Search paths are recomputed on each render, not cached with m_saXAR.
            String[] sapaths = findXARPaths();
            sXML = sXML + "<" + XML_TAG_XAR_PATHS + ">";
            for (int i = 0; i < sapaths.length; i++)
				sXML = sXML + "<" + XML_TAG_XAR_PATH + "><![CDATA[" + sapaths[i] + "]]>" + "</" + XML_TAG_XAR_PATH + ">";
			sXML = sXML + "</" + XML_TAG_XAR_PATHS + ">";
			}

        sXML = sXML + "</" + ACTION + ">";

		return sXML;
		}

	/**
	 * Three outcomes: thread still running gives a WAIT page with the context path so the page can
	 * poll again; thread done with changed libraries gives a RESTART page; no thread, or done
	 * without changes, gives null.
	 */
	private String getDeployingXML(HttpServletRequest request)
		{
		String sXML = null;

		if (null != m_deployThread)
			{
			if (!m_deployThread.isDone())
				{
        			sXML = "<?xml version=\"1.0\"?><?xml-stylesheet type=\"text/xsl\" href=\"" + XSL_FILE + "\"?>" +
                    		"<" + ACTION + ">" +
					"<" + ACTION_WAIT + "/>" +
					"<" + PARAMETER_WEB_APP_SERVER_CONTEXT_PATH + ">" + request.getContextPath() + "</" + PARAMETER_WEB_APP_SERVER_CONTEXT_PATH + ">" +
					"</" + ACTION + ">";
				}
			else if (m_deployThread.restart())
				{
	            sXML="<?xml version=\"1.0\"?><?xml-stylesheet type=\"text/xsl\" href=\"" + XSL_FILE + "\"?>" +
	                    "<" + ACTION + ">" +
	                    "<" + PARAMETER_RESTART + "/>" +
	                    "<" + PARAMETER_SERVLET_CONTEXT + ">" + request.getContextPath() + "</" + PARAMETER_SERVLET_CONTEXT + ">" +
	                    "</" + ACTION + ">";
				}
			}
		return sXML;
		}

    /**
     * Returns the license text read with ZipUtils.readEntry, or a two-space string when the file
     * is unreadable, has no license entry, or any step throws.
     */
    private String getEULA(HttpServletRequest request)
        {
        String sEULA = "  ";

        try
            {
            File f = new File(m_sXAR);
            if (f.canRead())
                {
                ZipFile zFile = new ZipFile(f);
                ZipEntry zEULA = getEULA(zFile, request.getLocale());

                if (null != zEULA)
                    sEULA = ZipUtils.readEntry(zFile, zEULA);
                zFile.close();
                }
            }
        catch (Exception e)
            {
            Log.log(DT, 1, e);
            }

        return sEULA;
        }

    /**
     * Lookup order for Locale en_US: "EULA/EULA_en_US.html", then "EULA/EULA_en.html", then
     * "EULA/EULA.html"; null when none exists.
     */
    private ZipEntry getEULA(ZipFile zFile, Locale loc)
        {
        String sRoot      = FILE_NAME_EULA.substring(0, FILE_NAME_EULA.indexOf('.'));
        String sExtension = FILE_NAME_EULA.substring(FILE_NAME_EULA.indexOf('.'));
        ZipEntry zEULA = zFile.getEntry(sRoot + "_" +
            loc.toString() + sExtension);
        if (null == zEULA)
            {
            zEULA = zFile.getEntry(sRoot + "_" +
                loc.getLanguage() + sExtension);
            if (null == zEULA)
                zEULA = zFile.getEntry(FILE_NAME_EULA);
            }

        return zEULA;
        }

	/**
	 * Linear, case-insensitive scan, so two paths that differ only in letter case count as the
	 * same archive.
	 */
	private boolean foundXAR(String sXAR, Vector vXARs)
		{
        boolean bFound = false;
		for (Enumeration e = vXARs.elements(); e.hasMoreElements();)
			if (((String)e.nextElement()).equalsIgnoreCase(sXAR))
				{
                bFound = true;
				break;
				}
        return bFound;
		}

	/**
	 * A null array, which find returns when nothing matched, adds nothing; order of first
	 * appearance is kept.
	 */
	private void addXARs(String[] sXARs, Vector vXARs)
		{
        if (null != sXARs)
            for (int i = 0; i < sXARs.length; i++)
                if (!foundXAR(sXARs[i], vXARs))
                    vXARs.add(sXARs[i]);
		}

	/**
	 * Merges the archives from each search path in path order and drops case-insensitive
	 * duplicates; m_saXAR becomes an empty array rather than null when nothing is found.
	 */
	private boolean findXARs()
		{
		Vector vXARs = new Vector();

		String[] sapaths = findXARPaths();
		for (int i = 0; i < sapaths.length; i++)
            {
            // find splits each candidate on ';', so class and library path values separated by ';'
            // are searched entry by entry.
            String[] sXARs = find(sapaths[i], m_verExisting);
            addXARs(sXARs, vXARs);
            }

        m_saXAR = (String[])vXARs.toArray(new String[0]);

		return 0 < m_saXAR.length;
		}

    /**
     * Order: the web app's real root and its parent (only when getRealPath returns non-null), then
     * the absolute current directory, user.home, user.dir, java.class.path and java.library.path.
     * Later entries are skipped when they exactly equal an earlier one.
     */
    private String[] findXARPaths()
        {
        Vector vPaths = new Vector();

        ServletContext context = ResourceSetClassLoader.getClassLoader().getServletContext();
        String sRealPath = null;
        if (null != context.getRealPath("/"))
            {
            sRealPath = context.getRealPath("/");
            vPaths.add(sRealPath);
            vPaths.add(new File(sRealPath).getParent());
            }

		// getAbsolutePath keeps the trailing ".", e.g. "/opt/app/.", so this usually differs from
		// user.dir "/opt/app" and both are kept.
		String s = new File(".").getAbsolutePath();
        if (!duplicateEntry(vPaths, s))
			vPaths.add(s);

		s = System.getProperty(SYS_PARAMETER_USER_HOME);
        if (!duplicateEntry(vPaths, s))
			vPaths.add(s);

		s = System.getProperty(SYS_PARAMETER_USER_DIR);
        if (!duplicateEntry(vPaths, s))
			vPaths.add(s);

		s = System.getProperty(SYS_PARAMETER_PATH_CLASS);
        if (!duplicateEntry(vPaths, s))
			vPaths.add(s);

		s = System.getProperty(SYS_PARAMETER_PATH_LIB);
        if (!duplicateEntry(vPaths, s))
			vPaths.add(s);

		return (String[])vPaths.toArray(new String[0]);
        }

	/**
	 * Exact, case-sensitive comparison by toString, unlike the case-insensitive test in foundXAR.
	 */
	private boolean duplicateEntry(Vector v, String s)
		{
		boolean bDuplicate = false;

		for (Enumeration e = v.elements(); e.hasMoreElements();)
			if (e.nextElement().toString().equals(s))
				{
				bDuplicate = true;
				break;
				}

		return bDuplicate;
		}

	/**
	 * Each call replaces m_deployThread, so getDeployingXML reports only the most recently started
	 * deployment.
	 */
	private void asyncDeployXAR()
		{
		m_deployThread = new DeployThread(m_sXAR, canUpgrade());
		m_deployThread.start();
		}

	private boolean canUpgrade()
		{
        // False when no existing version is known; true only for versions equal to "4.1.0" or
        // "4.1.1" under NPSVersion.equals.
        return null != m_verExisting && (m_verExisting.equals("4.1.0") || m_verExisting.equals("4.1.1"));
		}

    public static String getDescription(ZipFile zFile)
    	{
    	String sDescription = "";
    	
    	try
    		{
			
			sDescription = (new File(zFile.getName())).getName() 
						 	+ "- " + getResourceString(KEY_VERSION) + ": " 
						   		+ new NPSVersion(zFile).toString();
			
    		}
    	catch (Exception e)
    		{
    		Log.log(DT, 1, e);
    		}
    	
    	return sDescription;
    	}
    	
    /**
     * An unreadable file or a failure to open it gives ""; the zip is closed after the description
     * is built.
     */
    public static String getDescription(File f)
        {
        String sDescription = "";

        try
            {
            if (f.canRead())
                {
                ZipFile zFile = new ZipFile(f);
                sDescription = getDescription(zFile);
                zFile.close();
                }
            }
        catch (Exception e)
        	{
        	Log.log(DT, 1, e);
        	}

        return sDescription;
        }

	/**
	 * Path form used by getXML for each listed archive.
	 */
	public static String getDescription(String path)
		{
		return getDescription(new File(path));
		}
	
    /**
     * Searches paths for xars returns the array of results.
     * @param paths paths separated by ';'.
     * @param existingVersion 
     * @return Array of absolute xar file names.
     */
	public static String[] find(String paths, NPSVersion existingVersion)
        {
        String[] sResults = null;

        StringTokenizer st = new StringTokenizer(paths, ";");
        while (st.hasMoreTokens())
		    {
            String sPath = st.nextToken();
            String[] saXARs = find(new File(sPath), existingVersion);
            if (null != saXARs)
				if (null == sResults)
					sResults = saXARs;
				else
                    {
					String[] sTemp = new String[sResults.length + saXARs.length];
					System.arraycopy(sResults, 0, sTemp, 0, sResults.length);
					System.arraycopy(saXARs, 0, sTemp, sResults.length, saXARs.length);
                    sResults = sTemp;
                    }
		    }

        return sResults;
        }

	/**
     * Searches given file/directory for xars returns the array of results.
     * @param dir File/directory to be searched.
     * @param existingVersion 
     * @return Array of absolute xar file names.
	 */
    public static String[] find(File dir, NPSVersion existingVersion)
        {
        String[] answer = null;
        if (dir.exists() && dir.isDirectory())
            {
            File[] files = dir.listFiles(new ResourceSet.XARFilenameFilter(existingVersion.toString()));
            if (0 < files.length)
                {
                answer = new String[files.length];
                for (int i = 0; i < files.length; i++)
                    try
                        {
                        answer[i] = files[i].getCanonicalPath();
                        }
                    catch (Throwable e)
                        {
                        answer[i] = files[i].getAbsolutePath();
                        }
                }
            }

        return answer;
        }

    /**
     * The bundle base name is this class's fully qualified name; the Class object is loaded once
     * and cached in directoryConfigXARClass. A missing key throws, which getDescription catches.
     */
    private static String getResourceString(String resource)
        {        
        if (null == m_locale)
            m_locale = Locale.getDefault();        
         
        return ResourceBundle.getBundle(directoryConfigXARClass != null ? directoryConfigXARClass.getName() : (directoryConfigXARClass = 
        	loadClass("com.novell.vo.configManager.directoryConfig.DirectoryConfigXAR")).getName(),
            m_locale).getString(resource);
        }
    
    /**
     * Inner class bound to the enclosing wizard. For a non-multipart request m_mapParameters stays
     * null and lookups go to the request; a multipart body is consumed once, in the constructor.
     */
    private class RequestHandler
        {
        private static final String TAG_TYPE_MULTIPART_FORM="multipart/form-data";
        private static final String TAG_MULTIPART_FORM_DATA_BOUNDARY="boundary=";
        private static final String TAG_ENTRY_NAME="name=\"";
        private static final String TAG_FILE_NAME="filename=\"";


        private HttpServletRequest m_request  = null;

        /**
         * A map of parameter names to their string values.
         */
        private HashMap m_mapParameters = null;

        RequestHandler(HttpServletRequest request)
            {
			Log.log(DT, 3, "Creating RequestHandler");

            m_request  = request;

			if (isMultiPart())
				{
				Log.log(DT, 3, "\tIs Multipart");
				getMultiPartParameters();
				}
            }

        /**
         * Get the value of a request paramters.
         * @param name Name of the parameter to get.
         * @return A String representation of the parameter or null if the parameter doesn't exist.
         */
        public String getParameter(String name)
            {
            String s = null;
            if (null != m_mapParameters)
                s = (String)m_mapParameters.get(name);
            else
                s = m_request.getParameter(name);
            return s;
            }

        /**
         * Prefix test on the lower-cased content type, so "Multipart/Form-Data; boundary=x" also
         * matches.
         */
        private boolean isMultiPart()
            {
            boolean bIsMultiPart = false;

            String sContentType = m_request.getContentType();

            if (null != sContentType &&
                sContentType.toLowerCase().startsWith(TAG_TYPE_MULTIPART_FORM))
                bIsMultiPart = true;

            return bIsMultiPart;
            }

        /**
         * Parse request parameter into m_mapParameters.
         */
        private void getMultiPartParameters()
            {
            // The map is created before reading, so getParameter uses it even when parsing stops
            // early, and absent names then return null instead of falling back to the request.
            String sMultiParmsBoundary = getMultiPartParameterBoundary();

            try
            	{
	            m_mapParameters = new HashMap();

		        ServletInputStream sis = m_request.getInputStream();
		        byte[] ba = new byte[4096];
		        // Discards the opening boundary line so that getEntry starts at a part's header.
		        sis.readLine(ba, 0, ba.length);

			    // getEntry returns false once an exception occurs in its header parsing, which
			    // ends this loop.
			    while(getEntry(sis, sMultiParmsBoundary))
			        ;
            	}
            catch (Exception e)
            	{
				Log.log(DT, 3, "Done reading entries in Multipart parameters request.");
            	}
            }

        private String getMultiPartParameterBoundary()
            {
            String sContentType = m_request.getContentType();
            // Takes everything after "boundary=" and prefixes "--", as multipart delimiters
            // require; e.g. "multipart/form-data; boundary=abc" gives "--abc".
            return "--" + sContentType.substring(sContentType.indexOf(TAG_MULTIPART_FORM_DATA_BOUNDARY) + 
                TAG_MULTIPART_FORM_DATA_BOUNDARY.length());
            }

        /**
         * Handles one part, from its Content-Disposition line to the next boundary. An exception
         * while reading the header or name returns false and stops the caller; an exception while
         * reading the value is logged, no value is stored for that part, and true is still
         * returned.
         */
        private boolean getEntry(ServletInputStream sis, String sBoundary)
            {
            boolean bAnswer = true;

            try
                {
                /*
                 * Check version of servlet engine.
                 * The UTF-8 encoding line reading is only supported by ver >= 2.3,
                 * so don't use it if this is older or equivalent servlet engine.
                 */
                ServletContext sc = ResourceSetClassLoader.getClassLoader().getServletContext();
                int iMajorVer     = sc.getMajorVersion();
                int iMinorVer     = sc.getMinorVersion();
                String sEncoding  = null;
                // UTF-8 line decoding is used only for servlet API versions above 2.2 (major above
                // 2, or 2 with minor above 2); otherwise the platform default charset is used.
                if (2 < iMajorVer || (2 == iMajorVer && 2 < iMinorVer))
                    sEncoding  = "UTF-8";

                byte[] ba = new byte[4096];
                sis.readLine(ba, 0, ba.length);
                String sLine = null;
                if (null != sEncoding)
	                sLine = new String(ba, sEncoding);
                else
	                sLine = new String(ba);
        	    // Extracts the text between name=" and the next quote; e.g. `form-data;
        	    // name="ACTION"` gives "ACTION".
        	    String sName = sLine.substring(sLine.indexOf(TAG_ENTRY_NAME) + TAG_ENTRY_NAME.length(),
            	                                sLine.indexOf('\"', sLine.indexOf(TAG_ENTRY_NAME) + TAG_ENTRY_NAME.length()));

                try
                    {
        	        StringBuffer sbValue = new StringBuffer();
            		if (-1 != sLine.indexOf(TAG_FILE_NAME))
	                    {
	        	        String sfName = sLine.substring(sLine.indexOf(TAG_FILE_NAME) + TAG_FILE_NAME.length(),
                                               sLine.indexOf('\"', sLine.indexOf(TAG_FILE_NAME) + TAG_FILE_NAME.length()));

		                // A non-empty filename means a file was uploaded; its temp-file path
		                // becomes the parameter value, which getParameters later uses as XAR_FILE.
		                if (0 < sfName.length())
		               		sbValue.append(uploadFile(sfName, sis, sEncoding).getAbsolutePath());
		                else
		                    {
	                        // An empty filename means the file input was left blank; the part's
	                        // lines are skipped up to the boundary and the value stays "".
	                        if (null != sEncoding)
	                        	sLine = new String(ba, 0, sis.readLine(ba, 0, ba.length), sEncoding);
	                        else
	                        	sLine = new String(ba, 0, sis.readLine(ba, 0, ba.length));
		                    while (!sLine.startsWith(sBoundary))
		                        {
		                        if (null != sEncoding)
		                        	sLine = new String(ba, 0, sis.readLine(ba, 0, ba.length), sEncoding);
		                        else
		                        	sLine = new String(ba, 0, sis.readLine(ba, 0, ba.length));
			                    }
		                    }

	                    }
                    else
                        {
                        // The first line read is the blank line after the headers; it trims to
                        // empty and is not appended.
                        if (null != sEncoding)
                        	sLine = new String(ba, 0, sis.readLine(ba, 0, ba.length), sEncoding);
                        else
                        	sLine = new String(ba, 0, sis.readLine(ba, 0, ba.length));
	                    while (!sLine.startsWith(sBoundary))
	                        {
							// Strips CRLF, or a lone CR or LF; lines of a multi-line value are
							// then joined with no separator, so "a\r\nb" becomes "ab".
							if (sLine.endsWith("\r\n"))
								sLine = sLine.substring(0, sLine.length() - 2);
							else if (sLine.endsWith("\r") || sLine.endsWith("\n"))
								sLine = sLine.substring(0, sLine.length() - 1);
	                        if (0 < sLine.length())
	                            sbValue.append(sLine);
	                        if (null != sEncoding)
	                        	sLine = new String(ba, 0, sis.readLine(ba, 0, ba.length), sEncoding);
	                        else
	                        	sLine = new String(ba, 0, sis.readLine(ba, 0, ba.length));
		                    }
                        }

                    // A later part with the same name overwrites the earlier value.
                    m_mapParameters.put(sName, sbValue.toString());
                    }
                catch (Exception e)
                    {
                    Log.log(DT, 1, e);
	                }
                }
            catch (Exception e)
                {
                bAnswer = false;
                }

            return bAnswer;
            }

        /**
         * Open input stream and copy data to temp file, then return the temp file.
         * @param sis The InputStream from where to read the xar.
         * @return Temp file to which the upload was copied.
         * */
        private File uploadFile(String sOriginalName, ServletInputStream sis, String sEncoding) throws IOException
            {
            /*
             * Create temporary file to copy the upload to.
             * */
            File f = null;

            // Keeps only the text after the last separator of the server's platform, so a
            // client-side directory prefix written with that separator is dropped.
            sOriginalName = sOriginalName.substring(sOriginalName.lastIndexOf(File.separatorChar) + 1);

            int iDotLoc = sOriginalName.lastIndexOf('.');
            String sExt = "";
            if (0 < iDotLoc)
                sExt = sOriginalName.substring(iDotLoc);
            String sRoot = "";
            // File.createTempFile needs a prefix of at least three characters, so a shorter root
            // is replaced by "dex"; e.g. "a.xar" gives a temp file named "dex", generated digits,
            // then ".xar".
            if (3 <= iDotLoc)
                sRoot = sOriginalName.substring(0, iDotLoc);
            else
                sRoot = "dex";

            try
                {
                // Falls back first to a "dex" prefix with the same extension, then to "dex" with
                // ".tmp"; an exception from the last attempt propagates to getEntry.
                f=(null==f)?File.createTempFile(sRoot, sExt):f;
                }
            catch (Exception e)
                {
                Log.log(DT, 2, "Couldn't create temp file: " + sRoot + sExt + " (Try something else).");
                try
                    {
                    /*
                     * Fall back to "dex*.ext"
                     */
                    f=(null==f)?File.createTempFile("dex", sExt):f;
                    }
                catch (Exception e2)
                    {
                    Log.log(DT, 2, "Couldn't create temp file: dex*" + sExt + " (Try something else).");
                    try
                        {
                        /*
                         * Fall back to "dex*.tmp"
                         */
                        f=(null==f)?File.createTempFile("dex", ".tmp"):f;
                        }
                    finally
                        {
                        if (null == f)
	                        Log.log(DT, 2, "Couldn't create temp file: dex*.tmp (Giving up).");
                        }
                    }
                }

            OutputStream os = new FileOutputStream(f);

            String sBoundary = getMultiPartParameterBoundary();

            byte buf[] = new byte[65536];
            int  iLength = 0;
            // Skips the part's Content-Type line and the blank line that precede the file bytes.
            sis.readLine(buf, 0, buf.length);
			sis.readLine(buf, 0, buf.length);
            boolean bIsCrLf = false;
           	while (-1 != (iLength = sis.readLine(buf, 0, buf.length)))
				{
                String sLine = "";
				// Only lines beginning with "--" are decoded and tested against the boundary,
				// which ends the copy.
				if (2 < iLength && (buf[0] == '-' && buf[1] == '-'))
					{
                    if (null != sEncoding)
                    	sLine = new String(buf, 0, iLength, sEncoding);
                    else
                    	sLine = new String(buf, 0, iLength);
					if (sLine.startsWith(sBoundary))
						break;
					}

                // The CRLF withheld from the previous line is written only once another content
                // line follows.
                if (bIsCrLf)
                    {
                    os.write('\r');
                    os.write('\n');
                    bIsCrLf = false;
                    }

				// A line's trailing CRLF is held back rather than written, so the CRLF that
				// belongs to the closing delimiter never reaches the file.
				if (2 <= iLength && 13 == buf[iLength - 2] && 10 == buf[iLength - 1])
					{
					iLength -= 2;
					bIsCrLf = true;
					}

            	os.write(buf, 0, iLength);
				}

            os.flush();
            os.close();

            try
                {
                // The uploaded copy is removed when the JVM exits.
                f.deleteOnExit();
                }
            catch (Exception e)
                {
                Log.log(DT, 2, e);
                }

            return f;
            }
        }

    /**
     * Static nested thread; getDeployingXML polls isDone and restart from the request thread.
     */
    private static class DeployThread extends Thread
    	{
    	private String m_sXAR = null;
    	private boolean m_bUpgrade = false;
    	private boolean m_bIsDone = false;
    	private boolean m_bRestart = true;

    	DeployThread(String sXAR, boolean bUpgrade)
    		{
    		m_sXAR    = sXAR;
			m_bUpgrade= bUpgrade;
    		}

    	/**
    	 * Snapshots name-to-lastModified for WEB-INF/lib in the resource set folder, deploys, then
    	 * compares. Only files listed before deploying are checked; one removed by deployment
    	 * reports lastModified 0 and so also sets restart.
    	 */
    	public void run()
    		{
    		m_bIsDone   = false;
			m_bRestart = false;

			File[] files = null;
			Hashtable h = null;
			try
				{
				files = (new File(ResourceSetClassLoader.getClassLoader().getResourceSetFolder(), "/WEB-INF/lib")).listFiles();
				if (null != files)
					{
					h = new Hashtable();
					for (int i = 0; i < files.length; i++)
						try
							{
							h.put(files[i].getName(), new Long(files[i].lastModified()));
							}
						catch (Throwable t2) {}
					}
				}
			catch (Throwable t) {}

			try
				{
    			deployXAR(m_sXAR, m_bUpgrade);
				}
			catch (Throwable t)
				{
				Log.log(DT, 3, "Exception thrown deploying xar");
				Log.log(DT, 3, t);
				}

			if (null != h)
				for (int i = 0; i < files.length; i++)
					try
						{
						if (((Long)h.get(files[i].getName())).longValue() != files[i].lastModified())
							m_bRestart = true;
						}
					catch (Throwable t2) {}

    		// Set after the restart decision is computed.
    		m_bIsDone   = true;
    		}

    	public boolean isDone()
    		{
    		return m_bIsDone;
    		}

		public boolean restart()
			{
			return m_bRestart;
			}

		/**
		 * A null install folder makes deployXAR update the running class loader instead of a
		 * folder.
		 */
		private static void deployXAR(String sXAR, boolean bUpgrade)
			{
			deployXAR(sXAR, null, bUpgrade);
			}

		/**
		 * Utility method to deploy a .xar archive.
		 * @param sXARPath The path to the .xar archive to deploy.
		 * @param sInstallFolder Install or upgrade in this folder (null means update the running resource set).
		 */
		static void deployXAR(String sXARPath, String sInstallFolder, boolean bUpgrade)
			{
			Log.log(DT, 3, "deploying xar " + sXARPath + " to folder " + sInstallFolder);

			try
				{
				if (null != sXARPath)
					{
					File f = new File(sXARPath);
					ZipFile zFile = new ZipFile(f);
					ZipFile zFileUpgrade = zFile;
					File   fUpgrade = null;

					/*
					 * First check if we're installing upgrade or install
					 */
					ZipEntry zEntry = zFile.getEntry("upgrade");
					if (null != zEntry)
						{
						/*
						 * Upgrade, proceed only if allowed
							*/
						zFileUpgrade = null;
						if (bUpgrade)
							{
							/*
							 * OK, create unzipped archive and change working reference
								*/
							try
								{
								fUpgrade = extract(zFile, zEntry);
								// A failed extraction returns null or an unreadable file; either
								// way zFileUpgrade stays null and nothing is deployed.
								if (fUpgrade.canRead())
									zFileUpgrade = new ZipFile(fUpgrade);
								}
							catch (Throwable t)
								{
								Log.log(DT, 1, "Error working with upgrade zip file.", t);
								}
							}

						// The outer archive is closed before the decoded one is deployed.
						zFile.close();
						zFile      = zFileUpgrade;
						}

					if (null != zFile)
						{
						try
							{
							if (null != sInstallFolder)
								{
								ResourceSet.deploy(new File(sInstallFolder), zFile);
								Log.log(DT, 3, "deployed " + sXARPath + " to " + sInstallFolder);
								}
							else
								ResourceSetClassLoader.getClassLoader().update(zFile);
							}
						catch (Exception e)
							{
							Log.log(DT, 1, e);
							}
						finally
							{
							/*
							 * Close zip file, then delete if necessary
								*/
							zFile.close();
							// The decoded temp file is deleted after deploying, or marked for
							// deletion at exit when deletion fails.
							if (null != fUpgrade)
								{
								if (!fUpgrade.delete())
									/*
									 * Couldn't delete - mark on exit, so at least it gets deleted at that point
										*/
			    					fUpgrade.deleteOnExit();
								}
							}
						}
					else
						Log.log(DT, 3, "Specified .XAR is for upgrade only!!!");
					}
				else
					Log.log(DT, 3, "No .xar file was specified for deployment.");
				}
			catch (Throwable t)
				{
	    		Log.log(DT, 1, t);
				}
			}

		/**
		 * Identical to encode because XOR with the same mask is its own inverse.
		 */
		private static void decode(InputStream is, OutputStream os) throws java.io.IOException
			{
			encode(is, os);
			}

		private static void encode(InputStream is, OutputStream os) throws java.io.IOException
			{
			byte[] ba = new byte[4096];
			// Reads in 4096-byte blocks and masks only the i bytes actually read.
			for (int i = is.read(ba); -1 != i; i = is.read(ba))
				{
				for (int j = 0; j < i; j++)
					ba[j] ^= MASK;
				os.write(ba, 0, i);
				}
			}

		/**
		 * Writes the decoded entry to a temp file with prefix "tmp" and the default ".tmp" suffix.
		 * The file is returned whenever its output stream was opened and closed, even if decoding
		 * stopped early.
		 */
		private static File extract(ZipFile zFile, ZipEntry zEntry)
			{
			File answer = null;

			File fUpgrade = null;
			FileOutputStream fos = null;
			InputStream is = null;
			try
				{
				fUpgrade = File.createTempFile("tmp", null);
				fos = new FileOutputStream(fUpgrade);
				is = zFile.getInputStream(zEntry);
				decode(is, fos);
				}
			catch (Throwable t)
				{
				Log.log(DT, 1, "Could not decode archive for upgrade.", t);
				}
			finally
				{
				try
					{
					if (null != fos)
						{
						fos.close();
						answer = fUpgrade;
						}
					if (null != is)
						is.close();
					}
				catch (Throwable t2) {}
				}

			return answer;
			}
    	}

	/**
	 * Cache for getResourceString; filled lazily on the first bundle lookup.
	 */
	static Class directoryConfigXARClass;

    static Class loadClass(String s)
    	{
    	try {
    		return Class.forName(s);
    	} catch(ClassNotFoundException classnotfoundexception) {
    		// Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError.
    		throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    	}
    	}

    /**
     * Writes an XOR-encoded copy of args[0] to args[1], the form that extract decodes from an
     * "upgrade" entry. Any failure, including missing arguments, is logged and exits with status
     * 1.
     */
    public static void main(String args[])
    	{
    	FileInputStream   sis = null;
    	FileOutputStream sos = null;

    	try
    		{
    		sis = new FileInputStream(args[0]);
    		sos = new FileOutputStream(args[1]);
    		DeployThread.encode(sis, sos);
    		}
    	catch (Throwable t)
    		{
    		Log.log(DT, 3, t);
    		System.exit(1);
    		}
    	finally
    		{
    		try
    			{
    			if (null != sos)
    				sos.close();
    			}
    		catch (Throwable t2) {}
    		try
    			{
    			if (null != sis)
    				sis.close();
    			}
    		catch (Throwable t2) {}
    		}
    	}
    }
