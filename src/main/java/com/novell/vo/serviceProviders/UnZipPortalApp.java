/*
 * Opens a portal application archive (a ZIP file), reads its resources, and drives its
 * installation. Text, images and streams come first from an installer class, which is created
 * lazily from the class named on the manifest's Main-Class line. If the installer gives nothing,
 * they come from locale-specific archive entries. installPortalApp runs fixed phases in order:
 * installer init and pre-install, extraction of the Additional/ files, extraction and installation
 * of each chosen gadget package, layout import, then post-install. Each phase reports its failures
 * to the installer's error hooks and lets later phases run. Paths added through addAdditionalPaths
 * are passed on to every gadget installation.
 */
package com.novell.vo.serviceProviders;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.configManager.LayoutSettings;
import com.novell.vo.debug.Debug;
import com.novell.vo.utils.NPSClassLoader;

import java.awt.Frame;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;

public class UnZipPortalApp
{
	/** directory constant for gadgets */
	final public static String	FOLDER_GADGETS				=	"Gadgets/";
	/** directory constant for additional files */
	final public static String	FOLDER_ADDITIONAL_FILES		=	"Additional/";
	
	/** package gadget extension */
	final public static String	EXTENSION_GADGET			=	".npg";
	
	/**
	 * The Main-Class value in this manifest is read as the name of the installer class to load,
	 * not as a program entry point.
	 */
	private static final String MANIFEST					=	"META-INF/MANIFEST.MF";
	private static final String MARKER_APP_INSTALLER		=	"Main-Class:";
	
	/** gadget entry table: the class name index */
	public static int INDEX_CLASSNAME		= 0;
	/** gadget entry table: the package name index */
	public static int INDEX_PACKAGE_NAME	= 1;
	/** gadget entry table: the DN index */
	public static int INDEX_DN				= 2;
	
	/** mapping between the "keys" and the ZIP entries */
	private static final Object[][] ZIP_ENTRIES =
	{
		{ new Integer( AppInstaller.INDEX_IMAGE_ICON ), "Resources/Icon.gif" },
		{ new Integer( AppInstaller.INDEX_IMAGE_BANNER ), "Resources/Banner.gif" },
		{ new Integer( AppInstaller.INDEX_STREAM_EULA ), "Resources/EULA.html" },
		{ new Integer( AppInstaller.INDEX_STREAM_PAGE_LAYOUT ), "Resources/Layout.xml" }
	};
	
	/** ZIP entry of the text bundle */
	private static final String ZIP_FILE_BUNDLE = "Resources/TextBundle.properties";
	/** mapping between the "keys" and the text bundle properties */
	private static final Object[][] ZIP_FILE_BUNDLE_PROPERITES =
	{
		{ new Integer( AppInstaller.INDEX_STRING_NAME ), "INDEX_STRING_NAME" },
		{ new Integer( AppInstaller.INDEX_STRING_TITLE ), "INDEX_STRING_TITLE" },
		{ new Integer( AppInstaller.INDEX_STRING_WELCOME ), "INDEX_STRING_WELCOME" },
		{ new Integer( AppInstaller.INDEX_STRING_URL ), "INDEX_STRING_URL" },
		{ new Integer( AppInstaller.INDEX_STRING_COPYRIGHT ), "INDEX_STRING_COPYRIGHT" },
		{ new Integer( AppInstaller.INDEX_STRING_SUMMARY_PRE ), "INDEX_STRING_SUMMARY_PRE" },
		{ new Integer( AppInstaller.INDEX_STRING_SUMMARY_POST ), "INDEX_STRING_SUMMARY_POST" }
	};
	
	/**
	 * Relative paths handed to every UnZipGadget created in installGadget, in the order they were
	 * added.
	 */
	private Vector				m_vPaths				=	new Vector();	
	/**
	 * Stays null when the constructor was given a missing file or a directory.
	 */
	private ZipFile				m_zipFile				=	null;
	private Frame				m_frameOwner			=	null;
	 	String					m_sPortalAppName		=	null;
	/**
	 * Created on first use by loadAppInstaller; stays null when the manifest names no class or
	 * loading fails.
	 */
	AppInstaller				m_installer				=	null;

	
	/**
	 * Construct the package
	 * @param file	(File) the portal application archive
	 * @param frame (Frame) owner object
	 * @see  java.awt.Frame
	 */
	public UnZipPortalApp( File file, Frame frame )
		throws IOException
	{
		m_frameOwner = frame;
		if( file.exists() && !file.isDirectory() )
		{
			m_zipFile = new ZipFile( file );
			// Drops the last four characters as the extension, so "Sales.npa" gives the name
			// "Sales".
			m_sPortalAppName = file.getName().substring( 0, file.getName().length() - ".npa".length() );
		}
	}
	
	/**
	 * Get the package name
	 * @return (String) package name
	 */
	public String getName( )
	{
		return m_sPortalAppName;
	}
	
	/**
	 * Get the installer embedded with the portal application
	 * @return (AppInstaller) package instaler object
	 */
	public AppInstaller getInstaller()
	{
		// A failed load leaves the field null, so every later call tries to load the installer
		// again.
		if( null == m_installer )
			loadAppInstaller( m_frameOwner );
		return m_installer;
	}
	
	public String getText( int key )
	{
		String text = null;
		try
		{
			// A value the installer returns takes precedence; the text bundle is read only when
			// the installer is absent or returns null for this key.
			AppInstaller installer = getInstaller();
			if( null != installer )
				text = (String)installer.getData( key );
			if( null == text )
			{
				ZipEntry entry = getLocalizedEntry( ZIP_FILE_BUNDLE );
				if( null != entry )
				{
					Properties properties = new Properties();
					// The properties are read again from the archive on each call; nothing is
					// cached.
					properties.load( m_zipFile.getInputStream( entry ) );
					// An unknown key maps to the property name "", so the lookup normally yields
					// null.
					text = properties.getProperty( getPropertyName( key ) );
				}
			}
		}
		catch( Throwable t ) { }
		return text;
	}
	
	public Image getImage( int key )
	{
		Image image = null;
		try
		{
			AppInstaller installer = getInstaller();
			if( null != installer )
				image = (Image)installer.getData( key );
			if( null == image )
			{
				// For a key not in ZIP_ENTRIES, getZipEntry returns null and getLocalizedEntry
				// turns that into a null entry, so no image is read.
				ZipEntry entry = getLocalizedEntry( getZipEntry( key ) );
				if( null != entry )
				{
					InputStream stream = m_zipFile.getInputStream( entry );
					byte[] data = new byte[(int)entry.getSize()];
					// A single read may return fewer bytes, so this loops until the whole buffer
					// is full; for a 5000-byte entry, reads of 4096 and then 904 bytes end the
					// loop.
					for( int offset = 0; data.length > offset; )
						offset += stream.read( data, offset, (int)entry.getSize() - offset );
					image = new ImageIcon( data ).getImage();
				}
			}
		}
		catch( Throwable t ) { }
		return image;
	}
	
	public InputStream getStream( int key )
	{
		InputStream stream = null;
		try
		{
			AppInstaller installer = getInstaller();
			if( null != installer )
				stream = (InputStream)installer.getData( key );
			if( null == stream )
			{
				ZipEntry entry = getLocalizedEntry( getZipEntry( key ) );
				if( null != entry )
					stream = m_zipFile.getInputStream( entry );
			}
		}
		catch( Throwable t ) { }
		return stream;
	}
	
	private String getZipEntry( int key )
	{
		String entry = null;
		for( int i = 0; i < ZIP_ENTRIES.length; i++ )
			if( ( (Integer)ZIP_ENTRIES[ i ][ 0 ] ).intValue() == key )
			{
				entry = (String)ZIP_ENTRIES[ i ][ 1 ];
				break;
			}
		return entry;
	}
	
	private String getPropertyName( int key )
	{
		// Starts as "" rather than null so the Properties lookup in getText always gets a string.
		String property = "";
		for( int i = 0; i < ZIP_FILE_BUNDLE_PROPERITES.length; i++ )
			if( ( (Integer)ZIP_FILE_BUNDLE_PROPERITES[ i ][ 0 ] ).intValue() == key )
			{
				property = (String)ZIP_FILE_BUNDLE_PROPERITES[ i ][ 1 ];
				break;
			}
		return property;
	}
	
	/**
	 * Add relative paths to be used in package installation process
	 * @param string (String) path with slashes - paths relative to the installation directory
	 */
	public void addAdditionalPaths( String string )
	{
		m_vPaths.add( string );
	}
	
	/**
	 * Get additional paths
	 * @return (Enumeration) of Strings
	 */
	public Enumeration getAdditionalPaths()
	{
		return m_vPaths.elements();
	}
	
	/**
	 * Get the list of gadgets in the package
	 * @return (ZipEntry[]) entries list
	 */
	public ZipEntry[] getGadgetEntries()
	{
		Vector vGadgets = new Vector();
		Enumeration enumeration = m_zipFile.entries();
		while( enumeration.hasMoreElements() )
		{
			ZipEntry entry = (ZipEntry)enumeration.nextElement();
			if( entry.getName().startsWith( FOLDER_GADGETS ) &&
				entry.getName().endsWith( EXTENSION_GADGET ) )
				vGadgets.add( entry );				
		}
		// The empty array only supplies the element type; toArray allocates one of the right size.
		return (ZipEntry[])vGadgets.toArray( new ZipEntry[] {} );
	}
	
	/**
	 * Get the list of gadget names in the package
	 * @return (String[]) gadget names list
	 */
	public String[] getGadgetNames()
	{
		ZipEntry[] entries = getGadgetEntries();
		String[] gadgets = new String[entries.length];
		for( int i = 0; i < entries.length; i++ )
			gadgets[ i ] = entries[ i ].getName().substring( FOLDER_GADGETS.length() );
		
		return gadgets;
	}
	
	public ZipEntry getGadgetEntry( String name )
	{
		return m_zipFile.getEntry( FOLDER_GADGETS + name );
	}
		
	public ZipEntry getManifestEntry()
	{
		return m_zipFile.getEntry( MANIFEST );
	}
	
	public void installPortalApp( PortalConnection connection, String name, String container, String dn, File tmpDirFiles, String[][] gadgets, boolean bShowPortalApp, int installFlags )
	{
		AppInstaller installer = getInstaller();
		
		if( null != installer )
		{
			// init runs before the two setData calls and before any hook, so the installer knows
			// the name, DN and working directory first.
			installer.init( name, dn, tmpDirFiles );
			// install flags
			installer.setData( 4096, new Integer( installFlags ) );
			// show portal application flag
			installer.setData( 4352, new Boolean( bShowPortalApp ) );
		}
		
		try
		{
			if( null != installer )
				installer.preInstall( connection );
		}
		catch( Exception e )
		{
			if( null != installer )
				installer.errorInstall( e, connection );
		}
		try
		{
			// If preFilesInstall throws, file extraction and postFilesInstall are skipped and the
			// outer catch reports through errorInstall; if extraction itself fails,
			// errorFilesInstall is used instead.
			if( null != installer )
				installer.preFilesInstall( tmpDirFiles );
			try
			{
				installFiles( tmpDirFiles );
				if( null != installer )
					installer.postFilesInstall( tmpDirFiles );
			}
			catch( Exception e )
			{
				if( null != installer )
					installer.errorFilesInstall( e, tmpDirFiles );
			}
		}
		catch( Exception e )
		{
			if( null != installer )
				installer.errorInstall( e, connection );
		}
		try
		{
			for( int i = 0; i < gadgets.length; i++ )
			{
				// Each selected row names its package entry under Gadgets/ and is unpacked into
				// the "packages" folder of the working directory.
				File file = extractFile( getGadgetEntry( gadgets[ i ][ UnZipPortalApp.INDEX_PACKAGE_NAME ] ), new File( tmpDirFiles, "packages" ) );
				if( null != installer )
					installer.preGadgetInstall( connection, file, container, gadgets[ i ][ UnZipPortalApp.INDEX_DN ] );
				try
				{
					installGadget( file, connection, tmpDirFiles, container, gadgets[ i ][ UnZipPortalApp.INDEX_DN ], dn );
					if( null != installer )
						installer.postGadgetInstall( connection, file, container, gadgets[ i ][ UnZipPortalApp.INDEX_DN ] );
				}
				catch( Exception e )
				{
					if( null != installer )
						installer.errorGadgetInstall( e, connection, file, container, gadgets[ i ][ UnZipPortalApp.INDEX_DN ] );
				}
				try
				{
					// The unpacked package file is deleted whether or not its installation
					// succeeded.
					file.delete();
				}
				catch( Exception ignore ) { }
			}
		}
		catch( Exception e )
		{
			if( null != installer )
				installer.errorInstall( e, connection );
		}
		try
		{
			// 513: layout entry
			( new LayoutSettings( connection, dn ) ).importSettings( getStream( AppInstaller.INDEX_STREAM_PAGE_LAYOUT ) );
		}
		catch( Exception e )
		{
			if( null != installer )
				installer.errorInstall( e, connection );
		}
		try
		{
			if( null != installer )
				installer.postInstall( connection );
		}
		catch( Exception e )
		{
			installer.errorInstall( e, connection );
		}
	}
	
	private void loadAppInstaller( Frame frame )
	{
		String className = null;
		try
		{
			ZipEntry entry = getManifestEntry();
			InputStream is = m_zipFile.getInputStream( entry );
			BufferedReader br = new BufferedReader( new InputStreamReader ( is ) );
			// Only the first line starting with the marker counts; its text after the colon,
			// trimmed, is the class name.
			for( String line = br.readLine(); null != line; line = br.readLine() )
				if( line.startsWith( MARKER_APP_INSTALLER ) )
				{
					className = line.substring( MARKER_APP_INSTALLER.length() ).trim();
					break;
				}
		    br.close();
		}
		catch( Throwable t ) { }
		if( null != className )
			try
			{
				// newInstance needs a public no-argument constructor; the loader is built from the
				// archive path, with this class's loader as its parent.
				m_installer = (AppInstaller)( new NPSClassLoader( m_zipFile.getName(), getClass().getClassLoader() ) ).loadClass( className ).newInstance();
				// construct receives the owner frame and the archive file; any failure here or in
				// loading is swallowed, so getInstaller just returns null.
				m_installer.construct( frame, new File( m_zipFile.getName() ) );
			}
			catch( Throwable t ) { }
	}
	
	/**
	 * Install one of the gadget from the given gadget package file; errors are rethrown as unchecked exceptions
	 * @param file (File)
	 * @param pConn (PortalConnection)
	 * @param root (File)
	 * @param container (String)
	 * @param dn (String)
	 * @param appDN (String)
	 */
	public void installGadget( File file, PortalConnection pConn, File root, String container, String dn, String appDN )
	{
		try
		{
			UnZipGadget un = new UnZipGadget( file.getAbsolutePath() );
			Enumeration paths = m_vPaths.elements();
			while( paths.hasMoreElements() )
				un.addAdditionalPaths( (String)paths.nextElement() );			
			un.installGadget( pConn, root.getAbsolutePath(), container, dn, appDN );
		}
		catch( Throwable t ) { throw new RuntimeException( t ); }
	}

	/**
	 * Extract the additional files of the package into the given directory
	 */
	public void installFiles( File root )
	{
		extractFiles( m_zipFile, FOLDER_ADDITIONAL_FILES, root );
	}
	
	public static void extractFiles( ZipFile zipFile, String folder, File tmpDir )
	{
		try
		{
			Enumeration entries = zipFile.entries();
			while( entries.hasMoreElements() )
			{
				ZipEntry entry = (ZipEntry)entries.nextElement();
				// Only entries under the given folder are unpacked; the folder prefix is removed,
				// so "Additional/lib/a.jar" lands in tmpDir/lib/a.jar.
				if( entry.getName().startsWith( folder ) )
					if( entry.isDirectory() )
					{
						File dir = new File( tmpDir, entry.getName().substring( folder.length() ) );
						// Directory entries that would resolve outside tmpDir are skipped
						// silently, while such file entries make extractFile return null and
						// abort.
						if( isWithin( tmpDir, dir ) )
							dir.mkdirs();
					}
					else if( null == extractFile( zipFile, entry, tmpDir ) )
						throw new IOException( "Could not extract " + entry.getName() );
			}
		}
		catch( Throwable t ) { throw new RuntimeException( t ); }
	}
	
	/**
	 * Extract one file from archive
	 * @param entry	(ZipEntry)
	 * @return (File) created file
	 */
	public File extractFile( ZipEntry entry, File tmpDir )
	{
		return extractFile( m_zipFile, entry, tmpDir );
	}
	
	/**
	 * Extract one file from archive
	 * @param entry	(ZipEntry)
	 * @return (File) created file
	 */
	public static File extractFile( ZipFile zipFile, ZipEntry entry, File tmpDir )
	{
		File tmpFile = null;
		try
		{
			// The gadgets prefix is cut from gadget entries and the additional-files prefix from
			// every other entry name.
			String name = entry.getName();
			File target = new File( tmpDir, name.substring( name.startsWith( FOLDER_GADGETS ) ? FOLDER_GADGETS.length() : FOLDER_ADDITIONAL_FILES.length() ) );
			// Resolving the target against tmpDir and checking it stops names such as
			// "Additional/../x" from writing outside the target directory.
			if( !isWithin( tmpDir, target ) )
				throw new IOException( "Entry is outside of the target directory: " + entry.getName() );
			tmpFile = extractFile( zipFile.getInputStream( entry ), target );
		}
		catch( Exception e )
		{
			// Errors are logged, not thrown, so callers detect failure only by the null result.
			Debug.log( "UnZipPortalApp", 1, e );
		}
		return tmpFile; 
	}
	
	private static boolean isWithin( File base, File file ) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String path = file.getCanonicalPath();
		// Adding the separator keeps a sibling such as "/tmp/ab" from passing as inside the base
		// "/tmp/a"; comparing canonical paths resolves ".." and links first.
		String prefix = basePath.endsWith( File.separator ) ? basePath : basePath + File.separator;
		return path.equals( basePath ) || path.startsWith( prefix );
	}
	
	/**
	 * Extract one file from input stream
	 * @param is InputStream
	 * @param file File for extract
	 * @return (File) created file
	 */
	public static File extractFile( InputStream is, File file )
	{
		File getFile = null;
		
		try
		{
			FileOutputStream fos = new FileOutputStream( file );
			byte[] buf = new byte[ 1024 * 4 ];
			// Copies in 4 KB chunks until read reports end of stream with -1.
			for( int size = is.read( buf ); size != -1; size = is.read( buf ) )
				fos.write( buf, 0, size );
			fos.flush();
			fos.close();
			// The file is returned only after the whole stream has been written and closed; on any
			// error the result is null.
			getFile = file;
		}
		catch( Exception e )
		{
			Debug.log( "UnZipPortalApp", 1, e );
		}
		return getFile; 
	}
	
	private ZipEntry getLocalizedEntry( String entryName )
	{
		ZipEntry entry = null;
		try
		{
			String postfix = "";
			String baseName = entryName;
			int pos = entryName.lastIndexOf( '.' );
			// A dot counts as the extension separator only when it lies in the last path segment,
			// so "Resources/Layout.xml" splits into "Resources/Layout" and ".xml".
			if( pos > entryName.lastIndexOf( '/' ) )
			{
				postfix = entryName.substring( pos );
				baseName = entryName.substring( 0, pos );
			}
			Locale locale = Locale.getDefault();
			// For the locale en_US this tries "Resources/Layout_en_US.xml", then
			// "Resources/Layout_en.xml", and finally the unsuffixed name.
			entry = m_zipFile.getEntry( baseName + "_" + locale.toString() + postfix );
			if( null == entry )
			{
				entry = m_zipFile.getEntry( baseName + "_" + locale.getLanguage() + postfix );
				if( null == entry )
					entry = m_zipFile.getEntry( entryName );
			}
		}
		catch( Throwable t ) { }
		return entry;
	}
}
