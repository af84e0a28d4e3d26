package com.novell.vo.serviceProviders;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.configManager.ConfigSettings;
import com.novell.vo.configManager.GadgetConfig;
import com.novell.vo.configManager.NPSVersion;
import com.novell.vo.debug.Debug;
import com.novell.vo.gadgetManager.GadgetInstall;
import com.novell.vo.i18n.XliffUtil;
import com.novell.vo.utils.Log;
import com.novell.vo.utils.NPSClassLoader;
import com.novell.xml.parser.SAXParserImpl;
import com.novell.xml.parser.XMLParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
* This class manipulates a gadget package.
*
*/
public class UnZipGadget
{
	/**
	* Takes a package and prepares it for extraction.
	*/
	public UnZipGadget(String aPackageName) throws IOException
	{
		currentPackage = aPackageName;
		setupConfig = getGadgetSetupConfig();
	}

	/**
	* Method to add an additional path / jar for the Class loader.
	*/
	public void addAdditionalPaths(String path)
	{
		m_vPaths.add(path);
	}

	/**
	* Method to obtain the additional paths / jars for the Class loader.
	*/
	public Enumeration getAdditionalPaths()
	{
		return m_vPaths.elements();
	}

	/**
	* Receives a ZipEntry and a directory and extracts the ZipEntry into the location
	* provided by the directory.
	*/
	public void extractFile(ZipEntry aZip, String aDir)
	{
		try
		{
			InputStream inFile = null;
			FileOutputStream out = null;
			// create the file
			File fDir = null;
			try
			{
				fDir = new File(aDir);
			}
			catch(NullPointerException ex1)
			{
			}

			// if the name of the resource ends in a '/' then it is a directory and not a
			// file and we must just create the directory rather than the file
			if(aDir.lastIndexOf("/") == (aDir.length() - 1))
			{
				fDir.mkdirs();
			}
			// otherwise we can assume we are dealing with a file
			else
			{
				out = null;
				try
				{
					// Opening fails when the parent directory does not exist yet, because zip
					// entries may arrive before their directory entries; the retry creates the
					// parents.
					out = new FileOutputStream(fDir);
				}
				catch(Exception ex5)
				{
					// if can not find the dir, make one up.
					File folderDir = new File(fDir.getParent());
					folderDir.mkdirs();
					out = new FileOutputStream(fDir);
				}
				// open up an inputstream to read from the zip file
				inFile = zipFile.getInputStream(aZip);
				byte buf[] = new byte[ 10240 ];
				int len = 0;
				// use a while statement here to write to the stream
				while ((len = inFile.read( buf )) != -1)
				{
					out.write( buf, 0, len );
				}
				// On a read or write error the streams are left open; the exception is logged
				// and passed on to the caller.
				out.close();
				out.flush();
			}
		}
		catch (Exception ex)
		{
			Debug.log("UnZipGadget", 1, ex);
			throw new RuntimeException(ex);
		}
	}

	/**
	* Receives a gadget entry and extracts it into the directories locations in the base directory.
	*/
	public void extractGadget(ZipEntry aZip, String aBaseDir)
	{
		// create the name of the resource
		String name = aZip.getName();
		// compose the filename
		// we start from the 4th character to begin with to crop the src/ part of the package resource
		// the result is that the same directories are maintained within the destination
		// an example being src/main/file.java will result in baseDir/main/file.java being extracted
		String filename = aBaseDir + "/" + name.substring(4);
		filename = filename.replace('\\', '/');
		// Backslashes are normalised first so the canonical-path check sees the same separators
		// that extractFile uses to decide between directory and file.
		if (!isWithinDir(aBaseDir, filename))
		{
			Debug.log("UnZipGadget", "Skipping entry outside target directory: " + name);
			return;
		}
		extractFile(aZip, filename);
	}

	/**
	* Receives a Jar entry and extracts it into the directories locations in the base directory.
	*/
	public void extractJar(ZipEntry aZip, String aBaseDir)
	{
		// create the name of the resource
		String name = aZip.getName();
		// Cuts seven characters and adds no separator, so "bin/lib/x.jar" becomes aBaseDir +
		// "/x.jar"; the leading slash of the remainder supplies the separator.
		String filename = aBaseDir + name.substring(7);
		filename = filename.replace('\\', '/');
		if (!isWithinDir(aBaseDir, filename))
		{
			Debug.log("UnZipGadget", "Skipping entry outside target directory: " + name);
			return;
		}
		extractFile(aZip, filename);
	}

	/**
	* Returns whether the given file name resolves to a location inside the given directory.
	*/
	private static boolean isWithinDir(String aBaseDir, String aFileName)
	{
		try
		{
			String base = new File(aBaseDir).getCanonicalPath();
			String target = new File(aFileName).getCanonicalPath();
			// The separator is appended so a sibling such as "/base2" is not accepted as lying
			// inside "/base".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			// The base directory itself counts as inside, which lets a "src/" directory entry map
			// onto aGadDir.
			return target.equals(base) || target.startsWith(prefix);
		}
		catch (IOException ex)
		{
			Debug.log("UnZipGadget", 1, ex);
			return false;
		}
	}

	/**
	* Receives a stylesheet entry and extracts it into the directories locations in the stylesheet directory.
	*/
	public void extractStylesheet(ZipEntry aZip, String aBaseDir) throws Exception
	{
		// create the name of the resource
		String name = aZip.getName();
		String filename = "";
		// entries under bin/resources are placed directly in the gadget code directory,
		// all others keep their full path below it
		if((name.indexOf("bin/resources")) != -1 )
		{
			// A leading '/' shifts "bin/resources" by one, hence 14 versus 13; the remainder keeps
			// its own leading slash, so "bin/resources/a.xsl" becomes aBaseDir/code/a.xsl.
			if(name.charAt(0)=='/')
				filename = aBaseDir + "/" + getGadgetCode() + name.substring(14);
			else
				filename = aBaseDir + "/" + getGadgetCode() + name.substring(13);
		}
		else
		{
			filename = aBaseDir + "/" + getGadgetCode() + "/" + name;
		}
		filename = filename.replace('\\', '/');
		if (!isWithinDir(aBaseDir, filename))
		{
			Debug.log("UnZipGadget", "Skipping entry outside target directory: " + name);
			return;
		}
		extractFile(aZip, filename);
	}

	/**
	* Extracts an entry into the destination folder described by the argument.
	*/
	public void extractEntry(ZipEntry aZip,
			String aGadDir,
			String aStyleSheetDir,
			String aLibDir) throws Exception
	{
		// determine if the resource is a global directory (jars)
		// or a template specific gadget resource
		String filename = aZip.getName();
		// Throws StringIndexOutOfBoundsException for entry names shorter than four characters; the
		// caller gets it because this method declares Exception.
		String prefix = filename.substring(0, 4);
		if ( prefix.equals("src/") )
		{
			extractGadget(aZip, aGadDir);
		}
		else if ((filename.indexOf("bin/lib/")) != -1 )// jar file
		{
			extractJar(aZip, aLibDir);
		}
		else // stylesheet file
		{
			extractStylesheet(aZip, aStyleSheetDir);
		}
	}

	/**
	* Extracts a package from a gadget archive.
	* Takes the directory for the sources, the directory to deploy the
	* gadget resources to and the directory for any required libraries.
	* The stylesheet type is not used.
	*
	*/
	public void unZip(String aClassDir,
			String aGadgetDeployDir,
			String aLibDir,
			int aStylesheetType) throws Exception
	{
		// The field is shared with the stream getters; unZip overwrites it and closes it at the
		// end.
		zipFile = null;
		try
		{
			// create a zip file with the archive name
			File inFile = new File(currentPackage);
			// if we can not parse the zip file then dont.
			if (inFile.canRead() == true )
			{
				// Only IOException is caught here; a runtime or other exception from extractEntry
				// propagates and skips the close below.
				zipFile = new ZipFile(inFile);
				// acquire the enumeration of elements
				Enumeration entries = zipFile.entries();
				while (entries.hasMoreElements())
				{
					// for each entry
					ZipEntry entry = (ZipEntry) entries.nextElement();
					// handle it.
					extractEntry( entry,
							aClassDir,
							aGadgetDeployDir,
							aLibDir );
				}
			}
		}
		catch (IOException ex)
		{
			Debug.log("UnZipGadget", 1, ex);
		}
		// close the zip file once the entries are handled
		if (zipFile != null)
		{
			try
			{
				zipFile.close();
			}
			catch (IOException ex2)
			{
				Debug.log("UnZipGadget", 1, ex2);
			}
		}
	}

	/**
	* Returns the name of the gadget code as described in the package.
	*/
	public String getGadgetCode()
	{
		return setupConfig.getProperty("GADGETCODE");
	}

	/**
	* Returns the name of the gadget as described in the package.
	*/
	public String getGadgetName()
	{
		return setupConfig.getProperty("GADGETNAME");
	}

	/**
	* Returns a vector of strings with the name of all categories a gadget belongs to as described in
	* the package.
	*/
	public Vector getGadgetCategories()
	{
		Vector retVector = new Vector(10);
		String cats = setupConfig.getProperty("GADGETCATEGORIES");
		if(cats!=null)
		{
			StringTokenizer st = new StringTokenizer(cats, ",;");
			// Both ',' and ';' separate categories, and empty tokens are dropped, so "a,,b;c"
			// gives three entries.
			while((st!=null) && (st.hasMoreElements()))
			{
				retVector.add(st.nextToken());
			}
		}
		return retVector;
	}

	/**
	* Returns the version of the gadget as described in the package.
	*/
	public String getGadgetVersion()
	{
		return setupConfig.getProperty("GADGETVERSION");
	}

	/**
	* Returns the custom install class of the gadget as described in the package.
	*/
	public String getGadgetInstallClass()
	{
		return setupConfig.getProperty("GADGETINSTALLCLASS");
	}

	/**
	* Returns whether the gadget should use property instancing.
	*/
	public boolean getGadgetIsUsingInit()
	{
		boolean retval = false;
		String retStr = setupConfig.getProperty("GADGETUSINGINIT");
		if((retStr != null) && (retStr.equalsIgnoreCase("true")))
		{
			retval = true;
		}
		return retval;
	}

	/**
	* Obtains an InputStream to the AvailableSettings file in the gadget package.
	* The zip file stays open while the stream is in use.
	*/
	public InputStream getAvailableSettingsStream()
	{
		zipFile = null;
		try
		{
			File inFile = new File(currentPackage);
			if (inFile.canRead() == true)
			{
				zipFile = new ZipFile(inFile);
				ZipEntry zipEntry = zipFile.getEntry("AvailableSettings.xml");
				// Returns the stream while the archive stays open; the caller must close zipFile
				// afterwards, which installGadget does for the settings stream.
				return zipFile.getInputStream(zipEntry);
			}
		}
		catch (Exception ex)
		{
			// ignored, no stream is returned
		}

		// close the zip file if the stream could not be obtained
		if (zipFile != null)
		{
			try
			{
				zipFile.close();
			}
			catch (IOException ex2)
			{
				Debug.log("UnZipGadget", 1, ex2);
			}
		}
		return null;
	}

	/**
	* Returns the SupportsFullFrame property stored in the package.
	*/
	public String getSupportsFullFrame()
	{
		return setupConfig.getProperty("SUPPORTSFULLFRAME");
	}

	/**
	* Returns the Supports Table Data property stored in the package.
	*/
	public String getSupportsTableData()
	{
		return setupConfig.getProperty("SUPPORTSTABLEDATA");
	}

	/**
	* Returns the Assignable property stored in the package.
	*/
	public String getAssignableGadget()
	{
		return setupConfig.getProperty("ASSIGNABLEGADGET");
	}
	/**
	* Obtains an InputStream to the settings file in the gadget package.
	* The zip file stays open while the stream is in use.
	*/
	public InputStream getSettingsStream()
	{
		zipFile = null;
		try
		{
			File inFile = new File(currentPackage);
			if (inFile.canRead() == true)
			{
				zipFile = new ZipFile(inFile);
				ZipEntry zipEntry = zipFile.getEntry("/bin/resources/GadgetSettings.xml");
				// if it cannot find the entry, then try without the leading slash
				if (zipEntry == null)
					zipEntry = zipFile.getEntry("bin/resources/GadgetSettings.xml");
				// A null entry throws and ends up in the catch below, so a missing settings file
				// yields null with the archive closed.
				return zipFile.getInputStream(zipEntry);
			}
		}
		catch (Exception ex)
		{
			// ignored, no stream is returned
		}

		// close the zip file if the stream could not be obtained
		if (zipFile != null)
		{
			try
			{
				zipFile.close();
			}
			catch (IOException ex2)
			{
				Debug.log("UnZipGadget", 1, ex2);
			}
		}
		return null;
	}

	/**
	* Exposes the gadget setup document.
	*/
	public Properties getGadgetSetupConfig() throws IOException
	{
		Properties retConf = null;
		Document gadsetupDOM = null;
		// Runs from the constructor, so setupConfig depends on the package existing and containing
		// GadgetSetup.xml.
		zipFile = null;
		if(null == currentPackage)
		{
			throw new IOException("Package is null.");
		}
		File f = new File(currentPackage);
		if ((f == null) || (f.exists() == false))
		{
			throw new IOException("Package does not exist.");
		}
		File inFile = new File(currentPackage);
		if (inFile.canRead() == true)
		{
			zipFile = new ZipFile(inFile);
			ZipEntry zipEntry = zipFile.getEntry("GadgetSetup.xml");
			XMLParser parser = new SAXParserImpl();
			// If the package cannot be read, gadsetupDOM stays null and domToProperties throws a
			// NullPointerException.
			gadsetupDOM = parser.parse(zipFile.getInputStream(zipEntry));
			try
			{
				zipFile.close();
			}
			catch (IOException ex2)
			{
				Debug.log("UnZipGadget", 1, ex2);
			}
		}
		// Get Properties from dom
		retConf = domToProperties(gadsetupDOM);
		return retConf;
	}

	/**
	* This method will copy the key-values in dom into a property set.
	*/
	public Properties domToProperties(Document gadsetupDOM)
	{
		Properties retSet = new Properties();
		// Get the base element
		Node root = gadsetupDOM.getFirstChild();
		Node child = root.getFirstChild();
		// Iterate through the root children.
		while(child!=null)
		{
			// The first child holds the value.
			Node valnam = child.getFirstChild();
			// Elements with no content are skipped, so their getters return null.
			if( valnam != null )
			{
				// Add it to the Properties set.
				retSet.setProperty(child.getNodeName(), valnam.getNodeValue());
			}
			// Go to the next key value pair.
			child = child.getNextSibling();
		}
		return retSet;
	}

	/**
	* This method copies all the configuration and code (gadget java, jsp, servlet, stylesheet) into the
	* appropriate directories under portal home.
	* Used when creating a gadget.
	*
	* @param aConnection a valid PortalConnection object
	*
	*/
	public boolean installGadget( PortalConnection aConnection,
			String aServletTag,
			String aRootPath,
			String aGadgetDN,
			String aBaseContainer)
			throws PortalDirectoryException, Exception
	{
		return installGadget(aConnection, aServletTag, aRootPath, aGadgetDN, aBaseContainer, true, true);
	}

	/**
	* This method copies all the configuration and code (gadget java, jsp, servlet, stylesheet) into the
	* appropriate directories under portal home.
	* The flag is not used; the gadget object is always installed and the location added.
	*
	* @param aConnection a valid PortalConnection object
	*
	*/
	public boolean installGadget( PortalConnection aConnection,
			String aServletTag,
			String aRootPath,
			String aGadgetDN,
			String aBaseContainer,
			boolean bFlag)
			throws PortalDirectoryException, Exception
	{
		return installGadget(aConnection, aServletTag, aRootPath, aGadgetDN, aBaseContainer, true, true);
	}

	/**
	* This method copies all the configuration and code (gadget java, jsp, servlet, stylesheet) into the
	* appropriate directories under portal home. <br>
	* Used when creating a gadget.
	*
	* @param aConnection a valid PortalConnection object
	*
	*/
	public boolean installGadget( PortalConnection aConnection,
			String aServletTag,
			String aRootPath,
			String aGadgetDN,
			String aBaseContainer,
			boolean bInstallGadgetObject,
			boolean bAddLocation)
			throws PortalDirectoryException, Exception
	{
		ConfigSettings gadSettings = null;
		m_webAppBase = aServletTag;
		// Ensures a trailing separator so the "WEB-INF" and "portal/gadgets" concatenations below
		// form valid paths.
		if ( (m_webAppBase.endsWith("\\") == false) &&
				(m_webAppBase.endsWith("/") == false) )
		{
			m_webAppBase += "/";
		}

		// See if we need to over-write this gadget or not
		try {
			if((aGadgetDN != null) && (aGadgetDN.length() != 0))
			{
				String currVersion = aConnection.readStringAttribute(aGadgetDN, "bhVersion");
				Log.log("UnZipGadget", 3, "existing gadget found, version=" + currVersion );
				// Read errors from the directory are treated as a missing gadget; only
				// PortalDirectoryException is caught.
				NPSVersion curVer = new NPSVersion(currVersion);
				String gver = getGadgetVersion();
				if( gver != null ) {
					NPSVersion gdsVer = new NPSVersion(gver);
					// Installation stops when the package version compares greater than the stored
					// version.
					if(gdsVer.compareTo(curVer) > 0) {
						Debug.log( "UnZipGadget", "The gadget object has a newer version.  Not installing " + aGadgetDN);
						return false;
					}
				}
			}
		}
		catch(PortalDirectoryException ex) {
			// May not be present at all and that's okay
		}

		// install the package onto the filesystem.  Send the location of the classes
		// and gadget directories to the package object.
		if (null != currentPackage )
		{
			String classLocation = m_webAppBase;
			String gadgetLocation = classLocation;

			classLocation = classLocation + "WEB-INF";
			classLocation = classLocation + "/";

			this.unZip(classLocation  + "classes",
					gadgetLocation + "portal/gadgets",
					classLocation  + "lib",
					1);
		}

		// This is the gadget definition on the server.
		// not attached to a container.
		GadgetConfig newGad = null;
		if ( true == bInstallGadgetObject )
		{
			newGad = new GadgetConfig();
			String gname = getGadgetCode();
			// Install the gadget
			newGad.setGadgetInstanceClass(gname);
			if ( getGadgetIsUsingInit() )
			{
				newGad.setGadgetClass(gname);
			}
			newGad.setGadgetName(getGadgetName());
			newGad.setVersion(getGadgetVersion());
			Vector retVec = getGadgetCategories();
			if((retVec!=null) && (retVec.size() > 0))
			{
				String[] retVal = new String[retVec.size()];
				retVec.toArray(retVal);
				gadSettings = newGad.getGadgetObjectSettings();
				if(null == gadSettings)
				{
					gadSettings = new ConfigSettings();
				}
				gadSettings.setSetting("Categories", retVal);
				newGad.setGadgetObjectSettings(gadSettings);
			}
			// may not have a settings file
			InputStream stream = getSettingsStream();
			if(null != stream)
			{
				newGad.setConfigSettings(stream);
				// Closes the archive that getSettingsStream left open, after setConfigSettings has
				// consumed the stream.
				zipFile.close(); // close the package once the settings are read
			}
			String temp = getSupportsFullFrame();
			if(temp!=null)
			{
				if(temp.equalsIgnoreCase("true"))
				{
					newGad.setSupportsFullFrame( true );
				}
				else if(temp.equalsIgnoreCase("false"))
				{
					newGad.setSupportsFullFrame( false );
				}
			}
			temp = getSupportsTableData();
			if(temp!=null)
			{
				if(temp.equalsIgnoreCase("true"))
				{
					newGad.setSupportsTableData( true );
				}
				else if(temp.equalsIgnoreCase("false"))
				{
					newGad.setSupportsTableData( false );
				}
			}
			temp = getAssignableGadget();
			if(temp!=null)
			{
				if(temp.equalsIgnoreCase("true"))
				{
					newGad.setIsAssignable( true );
				}
				else if(temp.equalsIgnoreCase("false"))
				{
					newGad.setIsAssignable( false );
				}
			}

			newGad.createObject(
					aConnection,
					aGadgetDN,
					aBaseContainer);
		}
		else // just updating exist one.
		{
			newGad = new GadgetConfig(aConnection, aGadgetDN, aConnection.getObjectGUID(aBaseContainer));
			aConnection.writeStringAttribute(aGadgetDN, "bhVersion", getGadgetVersion());
		}

		// add the location
		int sindex = currentPackage.lastIndexOf('/')+1;
		int sindex2 = currentPackage.lastIndexOf('\\')+1;
		if(sindex2>sindex)
		{
			sindex = sindex2;
		}
		String pkgName = currentPackage.substring(sindex);
		String pkgLocation = "http://"+aRootPath+"/"+ "packages" + "/"+ pkgName;
		if ( true == bAddLocation )
		{
			try
			{
				newGad.addLocation(aConnection, pkgLocation, false);
			}
			// we ignore this if it fails
			catch(PortalDirectoryException pde)
			{
			}
		}

		// Call any custom install classes
		String instClass = getGadgetInstallClass();
		if(null != instClass)
		{
			GadgetInstall inst = null;
			// Support optional application class location.
			try
			{
				Class installClass = null;
				// Without extra paths, the install class must be visible to the default class
				// loader.
				if(0 == m_vPaths.size())
				{
					installClass = Class.forName(instClass);
				}
				else
				{
					installClass = (new NPSClassLoader(m_vPaths, this.getClass().getClassLoader())).loadClass(instClass);
				}
				inst = (GadgetInstall)installClass.newInstance();
				inst.installGadget(aConnection, m_webAppBase, aRootPath, aGadgetDN, aBaseContainer, bInstallGadgetObject);
			}
			catch(Exception ex)
			{
				Log.log("UnZipGadget", 3, ex.getLocalizedMessage());
			}
		}

		return true;
	}


	public static final String		PACKAGES_DIR = "packages";

	// THe package of interest (gadget+).
	String							currentPackage;
	// The Zip file that is the current package file
	ZipFile							zipFile;
	// Config of the package
	Properties						setupConfig;
	// I18N locale specific information
	XliffUtil						m_xliff = null;
	// To store web application base path
	String							m_webAppBase = "";
	// Optional paths for the class loader.
	Vector							m_vPaths = new Vector();

	// Different types of zipfiles.
	public static int STYLESHEETFILE = 1;
	public static int GADGETFILE = 2;
	public static int JARFILE = 3;
}
