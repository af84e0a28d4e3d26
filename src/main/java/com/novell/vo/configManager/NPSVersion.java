package com.novell.vo.configManager;

import com.novell.vo.debug.Debug;
import com.novell.vo.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class provides a way of storing portal
 * version information conveniently.
 *
 */
public class NPSVersion implements Serializable
{
  /**
   * Main function used for testing
   */
  public static void main( String[] args )
  {
    NPSVersion version = NPSVersion.getPortalVersion();
    System.out.println( "Version: " + version.toString() );
  }

  /**
   * Construct this class
   */
  public NPSVersion( int major, int minor, int revision, String info )
  {
    construct( major, minor, revision, info );
  }

  /**
   * Construct this class.
   * Format is major dot minor dot revision space -or- dot -or-
   * dot space info
   * Example: 1.2.3
   *          1.2.3_BETA
   *          1.2.3.Beta 1
   *          1.2.3.SP1
   */
  public NPSVersion( String version )
  {
    construct( version );
  }

  /**
   * Construct this class.
   */
  public NPSVersion( InputStream stream )
  {
    construct( stream );
  }

  /**
   * Construct this class.
   */
  public NPSVersion( ZipFile zipFile ) throws IOException
  {
    construct( zipFile );
  }

  /**
   * Construct this class.
   */
  public NPSVersion( File file ) throws IOException
  {
    construct( file );
  }

  /**
   * Construct this class.
   */
  public NPSVersion( ZipFile zipFile, ZipEntry zipEntry ) 
    throws IOException
  {
    construct( zipFile, zipEntry );
  }

  /**
   * Construct this class.
   */
  private void construct( int major, int minor, int revision, String info )
  {
    m_iMajor = major;
    m_iMinor = minor;
    m_iRevision = revision;
    m_sInfo = info;
  }

  /**
   * Construct this class.
   */
  private void construct( String major, String minor, String revision, 
      String info )
  {
    int iMajor = 0;
    int iMinor = 0;
    int iRevision = 0;
    // A missing or non-numeric part becomes 0 instead of failing, so "1.x.3" reads as 1.0.3.
    try { iMajor = Integer.parseInt( major ); } catch( Exception exception ) {}
    try { iMinor = Integer.parseInt( minor ); } catch( Exception exception ) {}
    try { iRevision = Integer.parseInt( revision ); } catch( Exception exception ) {}
    construct( iMajor, iMinor, iRevision, info );
  }

  /**
   * Construct this class.
   */
  private void construct( String version )
  {
    String major = "";
    String minor = "";
    String revision = "";
    String info = "";
    try
    {
      // The tokenizer is built with no delimiters so that each nextToken call below can pass its
      // own set, which then becomes the active set for later calls.
      StringTokenizer tokenizer = 
          new StringTokenizer( version.trim(), "" );
      // Each part is parsed on its own, so a short string such as "1.2" still yields major and
      // minor, leaving revision and info empty.
      try 
      { major = tokenizer.nextToken( NPS_VERSION_MAJOR_VERSION_DELIMITERS ); }
      catch( Exception exception ) {}

      try 
      { minor = tokenizer.nextToken( NPS_VERSION_MINOR_VERSION_DELIMITERS ); }
      catch( Exception exception ) {}

      try 
      { revision = tokenizer.nextToken( NPS_VERSION_REVISION_VERSION_DELIMITERS ); }
      catch( Exception exception ) {}

      // A delimiter that cannot occur in the text takes the rest of the string as one token, and
      // substring(1) drops the separator left in front of it. For "1.2.3_BETA" the info becomes
      // "BETA".
      try 
      { info = tokenizer.nextToken( "\uffff" ).substring( 1 ); }
      catch( Exception exception ) {}
    }
    catch( Exception exception )
    {
      //ignore the exception
    }
    construct( major, minor, revision, info );
  }

  /**
   * Construct this class.
   */
  private void construct( InputStream stream )
  {
    String content = new String();
    try
    {
      byte[] buffer = new byte[4096];
      // The stream is read to its end and decoded with the default charset. A read error keeps
      // whatever was gathered so far.
      int read = stream.read( buffer );
      while( -1 != read )
      {
        content += new String( buffer, 0, read );
        read = stream.read( buffer );
      }
    }
    catch( Exception exception )
    {
      //do nothing
    }
    construct( content );
  }

  /**
   * Construct this class.
   */
  private void construct( ZipFile zipFile ) throws IOException
  {
    Properties properties = new Properties();
    // The manifest is loaded as a properties file, so "Implementation-Version: 1.6.2" gives key
    // and value. A jar with no manifest entry throws here, and callers take that as a version that
    // cannot be read. A jar with no version key fails in version.trim(), and that failure is
    // swallowed, leaving 0.0.0 with empty info.
    properties.load( zipFile.getInputStream( zipFile.getEntry(
            ZIP_ENTRY_MANIFEST ) ) );
    construct( properties.getProperty( KEY_MODULE_VERSION ) );
  }

  /**
   * Construct this class.
   */
  private void construct( File file ) throws IOException
  {
    // An unreadable file leaves every field at its default, with 0.0.0 and a null info, and throws
    // nothing.
    if( file.canRead() )
    {
      ZipFile zipFile = new ZipFile( file );
      try
      {
        construct( zipFile );
      }
      finally
      {
        zipFile.close();
      }
    }
  }

  /**
   * Construct this class.
   */
  private void construct( ZipFile zipFile, ZipEntry zipEntry ) 
    throws IOException
  {
    //create the temp file to hold the zip entry
    File file = null;
    // The temp file is named after the last part of the entry name, with its extension kept as the
    // suffix. For "lib/a.jar" the prefix is "a", padded to three characters, and the suffix ".jar".
    String prefix = zipEntry.getName();
    int index = prefix.lastIndexOf( '/' );
    if( -1 != index )
    {
      prefix = prefix.substring( index + 1 );
    }
    String suffix = "";
    index = prefix.lastIndexOf( '.' );
    if( -1 != index )
    {
      suffix = prefix.substring( index );
      prefix = prefix.substring( 0, index );
    }

    while( prefix.length() < 3 )
    {
      prefix += "_";
    }
    file = File.createTempFile( prefix, suffix );

    //extract the zip entry out to the temp file
    ZipUtils.extractFile( zipFile, zipEntry, file );

    //construct this from the file
    try
    {
      construct( file );
    }
    finally
    {
      //clean up the temp file
      boolean deleted = file.delete();
      if( !deleted )
      {
        file.deleteOnExit();
      }
    }
  }

  /**
   * Get the portal version
   */
  static public NPSVersion getPortalVersion()
  {
    return sm_currentVersion;
  }

  /**
   * Get the major version
   */
  public int getMajor()
  {
    return m_iMajor;
  }

  /**
   * Set the major version
   */
  public void setMajor( int major )
  {
    m_iMajor = major;
  }

  /**
   * Get the minor version
   */
  public int getMinor()
  {
    return m_iMinor;
  }

  /**
   * Set the minor version
   */
  public void setMinor( int minor )
  {
    m_iMinor = minor;
  }

  /**
   * Get the revision version
   */
  public int getRevision()
  {
    return m_iRevision;
  }

  /**
   * Set the revision version
   */
  public void setRevision( int revision )
  {
    m_iRevision = revision;
  }

  /**
   * Get the version information or string that may
   * have been appended to the NPS version string value.
   */
  public String getInformation()
  {
    return m_sInfo;
  }

  /**
   * Set the version information or string that may
   * be appended to the NPS version string value.
   */
  public void setInformation( String info )
  {
    m_sInfo = info;
  }

  /**
   * Get the numeric version as a string
   */
  public String getNumericVersion()
  {
    // The first character of each delimiter set is used when joining, so the output is always
    // dot-separated, for example "1.6.2".
    return Integer.toString( m_iMajor ) +
        NPS_VERSION_MAJOR_VERSION_DELIMITERS.charAt( 0 ) +
        Integer.toString( m_iMinor ) +
        NPS_VERSION_MINOR_VERSION_DELIMITERS.charAt( 0 ) +
        Integer.toString( m_iRevision );
  }

  /**
   * Is the specified version string equal?
   */
  public boolean equals( String version )
  {
    return equals( new NPSVersion( version ) );
  }

  /**
   * Are the version numbers of the specified object equal?
   */
  public boolean equals( Object object )
  {
    boolean bReturn = false;
    // Classes are compared by name, so a subclass instance is never equal. Only the numbers are
    // compared and info is ignored. A null argument throws here.
    if( object.getClass().getName().equals( getClass().getName() ) )
    {
      bReturn = 
          (
             m_iMajor == ( (NPSVersion)object ).getMajor() &&
             m_iMinor == ( (NPSVersion)object ).getMinor() && 
             m_iRevision  == ( (NPSVersion)object ).getRevision()
          );
    }
    return bReturn;
  }

  /**
   * Compare with the specified version string
   */
  public int compareTo( String version )
  {
    return compareTo( new NPSVersion( version ) );
  }

  /**
   * Compare with the version read from the stream
   */
  public int compareTo( InputStream stream )
  {
    return compareTo( new NPSVersion( stream ) );
  }

  /**
   * Compare with the version of the zip file
   */
  public int compareTo( ZipFile zipFile )
    throws IOException
  {
    return compareTo( new NPSVersion( zipFile ) );
  }

  /**
   * Compare with the version of the file
   */
  public int compareTo( File file )
    throws IOException
  {
    return compareTo( new NPSVersion( file ) );
  }

  /**
   * Compare the version numbers only
   */
  public int compareTo( NPSVersion version )
  {
    return compareTo( version, false );
  }

  /**
   * Comparator.  Compares version numbers, and the information
   * string if requested.
   * positive = the specified version is more recent than this one
   * negative = the specified version is not as recent as this one
   * 0 = same version
   */
  public int compareTo( NPSVersion version, boolean bCompareInformation )
  {
    int nReturn = 0;
    if( m_iMajor != version.getMajor() )
    {
      // The result is a difference of ints, not just -1, 0 or 1, and it can overflow for extreme
      // values.
      nReturn = version.getMajor() - m_iMajor;
    }
    else
    {
      if( m_iMinor != version.getMinor() )
      {
        nReturn = version.getMinor() - m_iMinor;
      }
      else
      {
        if( m_iRevision != version.getRevision() )
        {
          nReturn = version.getRevision() - m_iRevision;
        }
        else if( bCompareInformation )
        {
          // A null info on either side is caught here and logged, and the result stays 0.
          try
          {
            String information = version.getInformation();
            nReturn = information.compareTo( m_sInfo );
          }
          catch( Exception exception )
          {
            Debug.log( "NPSVersion", 3, exception );
          }
        }
      }
    }
    return nReturn;
  }

  /**
   * Does this object have any values?
   */
  public boolean isEmpty()
  {
    // A null info throws here, which can happen after reading an unreadable file.
    boolean bResult = false;
    if( 0 == getMajor() &&
        0 == getMinor() &&
        0 == getRevision() &&
        0 == getInformation().length() )
    { 
      bResult = true;
    }
    return bResult;
  }

  /**
   * Convert this object to a string
   */
  public String toString()
  {
    String sReturn = getNumericVersion();
    if( null != m_sInfo && 0 < m_sInfo.length() )
    {
      sReturn += NPS_VERSION_REVISION_INFO_DELIMITERS + m_sInfo;
    }
    return sReturn;
  }

  // The following constants identify the
  // major, minor, and revision numbers, as
  // well as the information string.
  private static final int NPS_CURRENT_MAJOR = 1;
  private static final int NPS_CURRENT_MINOR = 6;
  private static final int NPS_CURRENT_REVISION = 2;
  private static final String NPS_CURRENT_INFO = "20060815";
  /**
   * This is the fixed version reported by getPortalVersion().
   */
  private static final NPSVersion sm_currentVersion = new NPSVersion( 
      NPS_CURRENT_MAJOR,
      NPS_CURRENT_MINOR,
      NPS_CURRENT_REVISION,
      NPS_CURRENT_INFO
      );

  // various constants
  private static final String ZIP_ENTRY_MANIFEST = "META-INF/MANIFEST.MF";
  private static final String KEY_MODULE_VERSION = "Implementation-Version";
  private static final String NPS_VERSION_MAJOR_VERSION_DELIMITERS = ".";
  private static final String NPS_VERSION_MINOR_VERSION_DELIMITERS = ".";
  /**
   * The revision may end with '.', '_', '-' or a space. That character is then dropped from the
   * info.
   */
  private static final String NPS_VERSION_REVISION_VERSION_DELIMITERS = "._- ";
  private static final String NPS_VERSION_REVISION_INFO_DELIMITERS = ".";

  // Member variables
  int m_iMajor;
  int m_iMinor;
  int m_iRevision;
  String m_sInfo;
}
