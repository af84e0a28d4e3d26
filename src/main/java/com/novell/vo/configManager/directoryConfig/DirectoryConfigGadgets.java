package com.novell.vo.configManager.directoryConfig;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.configManager.PCO;
import com.novell.vo.serviceProviders.UnZipGadget;
import com.novell.vo.utils.Log;

import java.io.File;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Wizard component that installs every readable ".npg" package found in the "packages" folder of
 * the install path. It also serves as its own FilenameFilter for that folder listing.
 */
public class DirectoryConfigGadgets 
	implements DirectoryConfigInterface, java.io.FilenameFilter
{
	private static final String 
		KEY_PROGRESS = "Progress_Gadgets",
		KEY_SUMMARY = "Summary_Gadgets",
		KEY_FINAL_SUMMARY = "FinalSummary_Gadgets";
	static final String
		ACTION = "Gadgets";
	private static final String
		FILE_EXT_GADGET = ".npg",
		FILENAME_GADGET_SETUP = "GadgetSetup.xml",
		TAG_OPEN_GADGET_CLASS_NAME = "<GADGETCODE>",
		TAG_CLOSE_GADGET_CLASS_NAME = "</GADGETCODE>";
	private static final int
		INDEX_GADGET_FILE_PATH = 0,
		INDEX_GADGET_DN = 1;
	private static final String
		DT = "DirectoryConfigGadgets";
	
	/**
	 * Each row is {absolute file path, target DN}, indexed by INDEX_GADGET_FILE_PATH and
	 * INDEX_GADGET_DN. It stays null until getGadgets fills it, and reset clears it.
	 */
	private String[][]
		m_saaGadgets = null;
	/**
	 * Index of the gadget being installed, read by getProgress. -1 means no install is running.
	 */
	private int
		m_iGadget = -1;
	/**
	 * Shared by all instances and set from the last request seen. getResourceString falls back to
	 * the JVM default when it is null.
	 */
	private static java.util.Locale
		m_locale = null;
	
	/**
	 * Returns the names of the actions this component supports.
	 * This is an action list to support one component that supports more than one action in the event we want to add additional components for those actions.
	 * 
	 * @return A String array containing the action names that this component supports.
	 */
	public String[] getActionNames()
	{
		return new String[] { ACTION };
	}//end getActionNames()
	
	/**
	 * Collects the gadget packages to install and adds them to the summary.
	 * 
	 * @param request HttpServletRequest for the JSP request, used for the locale.
	 * @param h Hashtable containing the user-entered values.
	 * 
	 * @return Always null.
	 */
	public String getData(HttpServletRequest request, Hashtable h)
	{
		String
			returnVal = null;
		// A null request leaves the previously stored locale in place.
		if(null != request)
			m_locale = request.getLocale();
		
		//get the gadgets to install:
		getGadgets(h);
		// getGadgets reports no errors, so returnVal is always null here and the settings are
		// always written.
		if(null == returnVal)
			//we don't have an error, so put our data into the settings for the next page:
			setSettings(h);
		
		return returnVal;
	}//end getData(HttpServletRequest, Hashtable)
	
	/**
	 * Executes the action specified by the action type code.
	 * 
	 * @param h Hashtable containing the user-entered values.
	 * 
	 * @return SummaryItem containing the results of the action for display on the final summary sheet.
	 */
	public SummaryItem doConfig(Hashtable h)
	{
		SummaryItem
			returnVal = null;
		
		PortalConnection
			portalConn = DirectoryConfigLDAP.getPortalConnection(h);
		PCO
			pco = DirectoryConfigPCO.getPCO(h);
		String
			sInstallPath = DirectoryConfigWizard.getInstallPath(h);
		String 
			sAddress = DirectoryConfigWizard.getHost(h);		
		//strip off the http:// garbage:
		int
			iIndex = sAddress.indexOf("//");
		if(0 <= iIndex)
			sAddress = sAddress.substring(iIndex+"//".length());
		sAddress += DirectoryConfigPCO.getWebAppServerContextPath(h);
		
		// This returns the cached list when getData already built it, so the DNs resolved then are
		// reused.
		String
			saaGadgets[][] = getGadgets(h);
		if(null != saaGadgets && 0 < saaGadgets.length)
		{
			returnVal = new SummaryItem(ACTION, getResourceString(KEY_FINAL_SUMMARY));
			//install the gadgets:
			String[]
				saSummary = new String[saaGadgets.length];
			// The loop counter is the field itself, so getProgress, called during the install, can
			// report which package is current.
			for(m_iGadget=0; m_iGadget<saaGadgets.length; m_iGadget++)
				saSummary[m_iGadget] = installGadget(saaGadgets[m_iGadget][INDEX_GADGET_FILE_PATH], saaGadgets[m_iGadget][INDEX_GADGET_DN], portalConn, pco, sInstallPath, sAddress)+", ";
			
			// The gadget configuration is refreshed once after all packages are installed, not
			// once per package.
			try
			{
				if(null != pco)
					pco.refreshGadgetConfig(portalConn);
			}//end try
			catch(PortalDirectoryException ex)
			{
				Log.log(DT, 1, ex);
			}//end catch()
			
			// The index is cleared only after the loop, so progress stays visible until the
			// refresh is done.
			m_iGadget = -1;
			returnVal.setItems(saSummary);
		}//end if
		return returnVal;
	}//end doConfig(Hashtable)
	
	/**
	 * Returns the text string for the installation progress.
	 * 
	 * @return String containing the progress text, or null if nothing.
	 */
	public String getProgress()
	{
		String
			returnVal = null;
		// The bounds check keeps this safe when reset runs or the list changes while an install is
		// underway.
		if(-1 != m_iGadget && null != m_saaGadgets && m_iGadget<m_saaGadgets.length)
		{
			int
				iIndex = m_saaGadgets[m_iGadget][INDEX_GADGET_FILE_PATH].lastIndexOf(File.separatorChar);
			if(0 <= iIndex)
			{
				Object[]
					oaParms = new Object[] { m_saaGadgets[m_iGadget][INDEX_GADGET_FILE_PATH].substring(iIndex) };
				returnVal = MessageFormat.format(getResourceString(KEY_PROGRESS), oaParms);
			}//end if
		}//end if
		return returnVal;
	}//end getProgress()
	
	/**
	 * Forgets the gadget list and the install progress.
	 * 
	 * @param h Hashtable containing the user-entered values.
	 * 
	 */
	public void reset(Hashtable h)
	{
		m_saaGadgets = null;
		m_iGadget = -1;
	}//end reset(Hashtable)
	
	//-------------Filename Filter Methods----------//
	/**
	 * Accepts only readable gadget package (".npg") files.
	 * (required method)
	 * 
	 * @param f File for the directory containing the file.
	 * @param sName String containing the filename.
	 */
	public boolean accept(File f, String sName) 
	{
		boolean
			returnVal = false;
		if(sName.endsWith(FILE_EXT_GADGET))
		{
			File
				fClass = new File(f, sName);
			if(fClass.isFile() && fClass.canRead())
				returnVal = true;
		}//end if
		return returnVal;
	}//end accept(File, String)

	//---------Private methods--------------------//
	private void setSettings(Hashtable h)
	{
		if(null != m_saaGadgets && 0 < m_saaGadgets.length)
		{
			String[]
				saSummary = new String[m_saaGadgets.length];
			for(int i=0; i<m_saaGadgets.length; i++)
				saSummary[i] = m_saaGadgets[i][INDEX_GADGET_FILE_PATH];
			DirectoryConfigWizard.addSummaryItem(h, ACTION, getResourceString(KEY_SUMMARY), saSummary);
		}//end if
	}//end setSettings(Hashtable)
	
	/**
	 * Builds the list lazily, only once per reset. When the folder is missing or empty, the list
	 * stays null and the folder is scanned again on the next call.
	 */
	private String[][] getGadgets(Hashtable h)
	{
		//only populate the array if it's null, so we don't do it more than once:
		if(null == m_saaGadgets)
		{
			try
			{
				//get the package files from the "packages" folder of the install path:
				File[]
					fGadgets = (new File(DirectoryConfigWizard.getInstallPath(h), "packages")).listFiles(this);
				if(null != fGadgets && 0 < fGadgets.length)
				{
					PortalConnection
						portalConn = DirectoryConfigLDAP.getPortalConnection(h);
					String
						sPCODN = DirectoryConfigPCO.getPCODN(h);
					PCO
						pco = DirectoryConfigPCO.getPCO(h);
					
					//get the container by chopping off the 1st RDN from the FDN:
					String
						sDefaultContext = sPCODN.substring(sPCODN.indexOf(',')+1);
					
					//create the array:
					m_saaGadgets = new String[fGadgets.length][2];
					for(int i=0; i<fGadgets.length; i++)
					{
						try
						{
							//get the file path:
							m_saaGadgets[i][INDEX_GADGET_FILE_PATH] = fGadgets[i].getAbsolutePath();
							//get the DN to use:
							m_saaGadgets[i][INDEX_GADGET_DN] = (null == pco) ? null : getGadgetDN(portalConn, fGadgets[i], pco, sDefaultContext);
						}//end try
						catch(Exception e)
						{
							Log.log(DT, 1, e);
						}//end catch()
					}//end for
				}//end if
			}//end try
			catch(Exception e)
			{
				Log.log(DT, 1, e);
			}//end catch()
		}//end if
		return m_saaGadgets;
	}//end getGadgets(Hashtable)
	
	/**
	 * 
	 * Loop through each of the gadgets that this PCO references.
	 * If one of the gadgets has the same class name as the gadget in the package file, use its DN.
	 * Otherwise, generate a unique DN in the given default context.
	 */
	private String getGadgetDN(PortalConnection portalConn, File f, PCO pco, String sDefaultContext)
	{
		String
			returnVal = null;
		//look through the PCO and try to find a gadget reference that has the same class name:
		try
		{
			//get the gadget class name from this file:
			String
				sGadgetClassName = getPackageClassName(f);		
			
			Enumeration
				vectGadgets = pco.getGadgetDNList().elements();
			String
				sGadget;
			while(vectGadgets.hasMoreElements())
			{
				sGadget = vectGadgets.nextElement().toString();
				//see if this is the same class:
				if(getGadgetClassName(portalConn, sGadget).equals(sGadgetClassName))
				{
					returnVal = sGadget;
					break;
				}//end if
			}//end while
		}//end try
		catch(Exception e)
		{
			Log.log(DT, 1, e);
		}//end catch()
		
		//if we have no match, create a new entry:
		if(null == returnVal)
		{
			try
			{
				String
					sName = f.getName();
				// Uses the file name without ".npg" as the base name. For "news.npg" the unique DN
				// is requested for "news" in the default context.
				returnVal = portalConn.getUniqueDN(sName.substring(0, sName.length()-FILE_EXT_GADGET.length()),sDefaultContext);
			}//end try
			catch(Exception e)
			{
				Log.log(DT, 1, e);
			}//end catch()
		}//end if
		return returnVal;
	}//end getGadgetDN(PortalConnection, File, PCO, String)
	
	/**
	 * Reads the text between the GADGETCODE tags in GadgetSetup.xml inside the package. Returns
	 * null when the file can't be read.
	 */
	public static String getPackageClassName(File f)
		throws
			java.io.IOException
	{
		String
			returnVal = null;
		if(f.canRead())
		{
			java.util.zip.ZipFile
				zip = new java.util.zip.ZipFile(f);
			java.util.zip.ZipEntry
				entry = zip.getEntry(FILENAME_GADGET_SETUP);
			
			String
				contents = "";
			java.io.InputStream
				in = zip.getInputStream(entry);
			byte [] 
				outbuf = new byte[4096];
			int
				n = in.read(outbuf);
			while(-1 != n)
			{
				//add outbuf to contents:
				contents += new String(outbuf, 0, n);
				//loop:
				n = in.read(outbuf);
			}//end while
			//get the class name data:
			int
				iStart = contents.indexOf(TAG_OPEN_GADGET_CLASS_NAME)+TAG_OPEN_GADGET_CLASS_NAME.length(),
				iEnd = contents.indexOf(TAG_CLOSE_GADGET_CLASS_NAME);
			returnVal = contents.substring(iStart, iEnd);
		}//end if
		return returnVal;
	}//end getPackageClassName(File)

	/**
	 * Get the class name of the gadget with the specified DN
	 */
	public String getGadgetClassName(PortalConnection portalConn, String sDN)
		throws
			PortalDirectoryException
	{
		// The class name is stored in the bhInstanceClassName attribute of the gadget entry.
		return portalConn.readStringAttribute(sDN, "bhInstanceClassName");
	}//end getGadgetClassName(PortalConnection, String)
	
	/**
	 * Returns the path as a summary line: "(path)" when the unzip step declines the package, or
	 * "path: message" on any Throwable.
	 */
	private String installGadget(String sGadgetPath, String sGadgetDN, PortalConnection portalConn, PCO pco, String sInstallPath, String sAddress)
	{
		String
			returnVal = sGadgetPath;
		try
		{
			//now install the gadget:
			UnZipGadget
				unzip = new UnZipGadget(sGadgetPath);
			//get the gadget DN:
			if(null == sGadgetDN || 0 == sGadgetDN.length())
			{
				//get the container by chopping off the 1st RDN from the FDN:
				String
					sDefaultContext = pco.getFDN().substring(pco.getFDN().indexOf(',')+1);
				sGadgetDN = getGadgetDN(portalConn, new File(sGadgetPath), pco, sDefaultContext);
			}//end if
			if(!unzip.installGadget(portalConn, sInstallPath, sAddress, sGadgetDN, pco.getFDN()))
			{
				Log.log(DT, 2, "The gadget \""+returnVal+"\" did not install. (Probably an old version.)");
				returnVal = "("+returnVal+")";
			}//end if
		}//end try
		catch(java.lang.Throwable e)
		{
			returnVal += ": "+e.getLocalizedMessage();
		}//end catch()
		return returnVal;
	}//end installGadget(String, String, PortalConnection, PCO, String, String)

	/**
	 * The bundle is looked up on every call, using the shared locale.
	 */
	private static String getResourceString(String sKey)
	{
		if(null == m_locale)
			m_locale = java.util.Locale.getDefault();
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com.novell.vo.configManager.directoryConfig.DirectoryConfig",m_locale);
		return bundle.getString(sKey);
	}//end getResourceString(String)
}//end class
