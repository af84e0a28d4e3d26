package com.novell.vo.debug;

import com.novell.vo.WebappUtil;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.event.PortalEvent;
import com.novell.vo.event.PortalEventListener;
import com.novell.vo.event.PortalEventManager;
import com.novell.vo.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;

/**
 * Record logging and exception information for debugging.  This class is used
 * to post debug messages, warnigs, and runtime exceptions to the system log.
 * <BR><BR>
 * If the Debug class hasn't been properly initialized and started, these methods
 * won't do anything.  They will simply return after testing that the proper flags
 * are set.
 * <BR><BR>
 * Debug output is available in the following formats:<BR>
 * <UL>
 *  <LI>xml file stored in WEB-INF/logs directory
 *  <LI>output to system err mechanism
 *  <LI>output to system out mechanism
 *  <LI>output to the installer log
 * </UL>
 * <BR><BR>
 * These properties control debug behavior:
 * <UL>
 *  <LI>System.Logging.Modules - comma separated list of modules to display
 *  <LI>System.Logging - whether debug output is active
 *  <LI>System.Logging.Priority - this controls the debug message priority that is displayed in the debug log
 *  <LI>System.Logging.File - the debug log file name
 *  <LI>System.Logging.Output - controls whether debugging information is displayed to stdout, stderr and/or if it goes inside file. Can have any combination of respective terms 'out', 'err' and 'file'
 * </UL>
 * <BR><BR>
 * Useage example:<BR>
 * <CODE>Debug.log("ActionServlet.service()", 1, "Here comes the exception!");<BR>
 * </CODE> 
 */
public class Debug
implements PortalEventListener
{
	private static final String LOGGING = "System.Logging";
	private static final String LOGGING_PRIORITY = "System.Logging.Priority";
	private static final String LOGGING_FILE = "System.Logging.File";
	private static final String LOGGING_OUTPUT = "System.Logging.Output";
	private static final String LOGGING_MODULES = "System.Logging.Modules";
	public static final int LOG_HIGH = 1;
	public static final int LOG_MED = 2;
	public static final int LOG_LOW = 3;
	public static final int INFO_HIGH = LOG_HIGH;
	public static final int INFO_MED = LOG_MED;
	public static final int INFO_LOW = LOG_LOW;

	private static final String DEFAULT_LOGGING_OUTPUT = "file";
	private static final String DEFAULT_TAG = "Unknown";


	private static boolean m_bLog = false;
	private static boolean m_bOutputFile = false;
	private static boolean m_bOutputErr = false;
	private static boolean m_bOutputOut = true;
	private static boolean m_bOutputInstallLog = false;

	private static int m_iLevel = LOG_HIGH;

	private static String m_sFile = null;
	private static File m_fLog = null;

	private static PrintWriter m_p = null;
	

	private static HashMap m_hmModules = null;

	private static Debug theDebugInstance = null;


	/**
	 * Initialize the debugging facility.  This determines the filename as well as
	 * all debug options.  If this method is not called, the package level static
	 * methods will do nothing.
	 */
	public static void init()
	{
		String sValue = null;

		// Only the first call builds the listener instance and registers it for DebugLogEvent, so
		// calling init again re-reads the configuration without adding a second listener that
		// would write every event twice.
		if( theDebugInstance == null )
		{
			theDebugInstance = new Debug();

			// set event listener
			com.novell.vo.event.PortalEventManager.registerEventListener( theDebugInstance, "com.novell.vo.debug.DebugLogEvent" );
		}

		// determine the file name for the log data
		sValue = ConfigManager.getProperty( LOGGING_FILE );
		if( sValue != null )
		{
			m_sFile = sValue;
		}

		// get the servlet context to get the war file location
		javax.servlet.ServletContext sc = WebappUtil.getStaticServletContext();
		
		sValue = null;

		// A configured file name wins. Otherwise the name is built from the current time, so a
		// call at 14:30:05 on the 2nd of March 2024 gives "debug20240302143005.xml".
		if(m_sFile == null)
		{
			// name the file after the current time
			SimpleDateFormat f = new SimpleDateFormat( "yyyyMMddHHmmss" );
			m_sFile = new StringBuffer()
				.append( "debug" )
				.append( f.format( new Date() ) )
				.append( ".xml" )
				.toString();
		}
		// if the servlet context isn't null, then use real path to determine the debug file
		String sPath;
		// With no servlet context the bare file name is used, so the log file is resolved against
		// the working directory of the process.
		if(sc != null)
		{
			sPath = new StringBuffer()
				.append( WebappUtil.getRealPath( "/WEB-INF" ) )
				.append( File.separator )
				.append( "logs" )
				.append( File.separator )
				.append( m_sFile )
				.toString();				
		}
		else
		{
			sPath = m_sFile;
		}
		m_fLog = new File( sPath );



		// Modules may be separated by commas, spaces or both, so "Portal, Admin" yields the two
		// keys "Portal" and "Admin". A value with no tokens leaves an empty map, which
		// setLoggingModules turns into null, meaning all modules are logged.
		sValue = ConfigManager.getProperty( LOGGING_MODULES );
		if( sValue != null )
		{
			StringTokenizer st = null;
			HashMap modules = null;
			String token = null;

			modules = new HashMap();

			st = new StringTokenizer( sValue, ", " );
			while( st.hasMoreTokens() )
			{
				token = st.nextToken();
				modules.put( token, token );
			}
			setLoggingModules( modules );
		}

		// If this flag is not "true", init returns without calling start, and every log call does
		// nothing because m_bLog stays false.
		sValue = ConfigManager.getProperty( LOGGING, "false" );

		if( sValue.equalsIgnoreCase( "true" ) == true )
		{
			m_bLog = true;
			
			sValue = ConfigManager.getProperty( LOGGING_PRIORITY );
			// An unrecognised priority string is ignored, so the level already held (LOG_HIGH by
			// default) is kept.
			if( sValue != null )
			{
				if( sValue.equalsIgnoreCase( "low" ) == true )
				{
					m_iLevel = LOG_LOW;
				}
				else
				if( sValue.equalsIgnoreCase( "medium" ) == true ||
				    sValue.equalsIgnoreCase( "med" ) == true )
				{
					m_iLevel = LOG_MED;
				}
				else
				if( sValue.equalsIgnoreCase( "high" ) == true )
				{
					m_iLevel = LOG_HIGH;
				}
			} // if sValue != null
			
			// determine logging output destinations (case sensitive)
			sValue = ConfigManager.getProperty( LOGGING_OUTPUT );
			// Each destination is found by substring match, so "file,err" turns on the file and
			// stderr and turns off stdout. Any value that contains "out" turns stdout on.
			if(sValue == null)
			{
				sValue = DEFAULT_LOGGING_OUTPUT;
			}
			if(sValue.indexOf("file") != -1)
			{
				m_bOutputFile = true;
			}
			else
			{
				m_bOutputFile = false;
			}
			if(sValue.indexOf("err") != -1)
			{
				m_bOutputErr = true;
			}
			else
			{
				m_bOutputErr = false;
			}
			if(sValue.indexOf("out") != -1)
			{
				m_bOutputOut = true;
			}
			else
			{
				m_bOutputOut = false;
			}
			
			// there's a possibility that this file was overwritten
			// delete the old file out so we don't append repeatedly
			if( m_bOutputFile == true )
			{
				// The file is deleted before start opens it in append mode. That keeps one file
				// from a previous run from growing each time init is called.
				m_fLog.delete();
			}
			
			// start must run after m_bOutputFile and m_fLog are set, because it reads both of them
			// to decide whether to open the writer and where.
			start();
			
		} // if true

	} // init()
	

	
	/**
	 * limited initailization specifically for install.
	 */
	public static void initForInstall()
	{
		String sValue = null;
	
		if( theDebugInstance == null )
		{
			theDebugInstance = new Debug();

			// set event listener
			com.novell.vo.event.PortalEventManager.registerEventListener( theDebugInstance, "com.novell.vo.debug.DebugLogEvent" );
		}

		// determine the file name for the log data
		try
		{
			// A NoClassDefFoundError is caught here so the installer can still run when the config
			// classes cannot be loaded. sValue then stays null and the default file name is kept.
			sValue = ConfigManager.getProperty( LOGGING_FILE );
		}
		catch(NoClassDefFoundError e)
		{
			System.out.println(e.getLocalizedMessage());
		}
		if( sValue != null )
		{
			m_sFile = sValue;
		}
		
		// sValue still holds the file name read above, so if this lookup throws, that file name is
		// split into module names.
		try
		{
			sValue = ConfigManager.getProperty( LOGGING_MODULES );
		}
		catch(NoClassDefFoundError e)
		{
		}
		if( sValue != null )
		{
			StringTokenizer st = null;
			HashMap modules = null;
			String token = null;

			modules = new HashMap();

			st = new StringTokenizer( sValue, ", " );
			while( st.hasMoreTokens() )
			{
				token = st.nextToken();
				modules.put( token, token );
			}
			setLoggingModules( modules );
		}

		// for the installer, log everything
		setLoggingLevel( LOG_LOW );
		setLoggingToFile( false );
		setLoggingToErr( false );
		setLoggingToOut( false );
		setLoggingToInstallLog( true );
		

		// The flag is set last, so no event passes the m_bLog checks until the destinations are
		// configured.
		setLoggingFlag( true );
		
			
	} // initForInstall()



	/**
	 * Log a debug message.  Use this when you want to record the fact that an
	 * exception occurred.
	 * @param sTag the tag that identifies where the exception occurred
	 * @param e the exception that occurred
	 */
	public static void log( String sTag, Throwable e )
	{
		// The check is made before the event is built, so a disabled logger costs no allocation.
		// Filtering by level happens later, in writeDebugLogEvent.
		if( m_bLog )
		{
			PortalEventManager.postEvent( new DebugLogEvent( LOG_LOW, sTag, null, e ) );
		}

	} // log( String, Throwable )



	/**
	 * Log an exception for the given tag.
	 */
	public static void log( String sTag, Exception e )
	{
		if( m_bLog )
		{
			PortalEventManager.postEvent( new DebugLogEvent( LOG_LOW, sTag, null, e ) );
		}

	} // log( String, Exception )



	/**
	 * Log a debug message
	 * @param sTag tag for message's origin
	 * @param sDebug debug message to be posted
	 */
	public static void log( String sTag, String sDebug )
	{
		if( m_bLog )
		{
			PortalEventManager.postEvent( new DebugLogEvent( LOG_LOW, sTag, sDebug, null ) );
		}

	} // log( String, String )



	/**
	 * Log a debug message
	 * @param sDebug debug message to be posted and use DEFAULT_TAG for message
	 *               source
	 */
	public static void log(String sDebug)
	{
		if( m_bLog )
		{
			PortalEventManager.postEvent( new DebugLogEvent( LOG_LOW, DEFAULT_TAG, sDebug, null ) );
		}

	} // log( String )




	/**
	 * Log a debug message
	 * @param sTag tag for message's origin
	 * @param iDebugLevel the debug level
	 * @param sDebug debug message to be posted
	 */
	public static void log( String sTag, int iDebugLevel, String sDebug )
	{
		if( m_bLog )
		{
			PortalEventManager.postEvent( new DebugLogEvent( iDebugLevel, sTag, sDebug, null ) );
		}

	} // log( String, int, String )


	
	/**
	 * Log a debug message
	 * @param sTag tag for message's origin
	 * @param iDebugLevel the debug level
	 * @param sDebug debug message to be posted
	 */
	public static void log( int iDebugLevel, String sTag, String sDebug )
	{
		if( m_bLog )
		{
			PortalEventManager.postEvent( new DebugLogEvent( iDebugLevel, sTag, sDebug, null ) );
		}

	} // log( int, String, String )



	/**
	 * Log a debug message
	 * @param sTag tag for exceptions origin
	 * @param iDebugLevel the debug level
	 * @param e the exception to post
	 */
	public static void log( String sTag, int iDebugLevel, Throwable e )
	{
		if( m_bLog )
		{
			PortalEventManager.postEvent( new DebugLogEvent( iDebugLevel, sTag, null, e ) );
		}

	} // log( String, int, Throwable )



	/**
	 * Log a debug message
	 * @param sTag tag for exceptions origin
	 * @param sDebug debug message to post
	 * @param e the exception to post
	 */
	public static void log( String sTag, String sDebug, Throwable e )
	{
		if( m_bLog )
		{
			PortalEventManager.postEvent( new DebugLogEvent( LOG_LOW, sTag, sDebug, e ) );
		}

	} // log( String, String, Throwable )



	/**
	 * Specify the exception to post
	 * @param sTag tag for exceptions origin
	 * @param iDebugLevel the debug level
	 * @param e the exception to post
	 */
	public static void log( String sTag, int iDebugLevel, Exception e )
	{
		if( m_bLog )
		{
			PortalEventManager.postEvent( new DebugLogEvent( iDebugLevel, sTag, null, e ) );
		}

	} // log( String, int, Exception )



	/**
	 * An assertion is a test for a condition that must be true for the code 
	 * to function properly. When logging is on and the given boolean expression
	 * is false, a debug event carrying an "Assert" exception is posted; nothing
	 * is thrown.
	 * @param bExpression the expression that must be true for the assertion to 
	 * succeed.
	 * @param sTag tag for the exceptions origin
	 * @param iDebugLevel the debug level description for the exception
	 * @param sDebug the debug message to post along with the exception
	 */
	public static void assrt( boolean bExpression,
	                          String sTag,
	                          int iDebugLevel,
	                          String sDebug )
	{
		// Nothing is posted when the expression holds or when logging is off. The "Assert"
		// exception only supplies a stack trace; it is never thrown.
		if( ( m_bLog == true ) &&
		    ( bExpression == false ) )
		{
			PortalEventManager.postEvent( new DebugLogEvent( iDebugLevel, sTag, sDebug, new Exception( "Assert" ) ) );
		}

	} // assert



	/**
	 * Writes a debug event to the activated output streams
	 * @param event Debug event that has just been posted
	 */
	protected void writeDebugLogEvent( DebugLogEvent event )
	{
		// isLoggable checks m_bLog again here, so events still waiting to be delivered are dropped
		// once deinit has cleared the flag.
		if( isLoggable(event.getDebugLevel()) == true )
		{
			String sTag = null;
			String sDebug = null;
			StringBuffer sb = null;


			// get the tag first
			sTag = event.getSourceTag();
			sDebug = event.toString();

			// if certain modules are specified to be logged, then filter them accordingly
			if( (m_hmModules == null) || 
				(m_hmModules.size()<=0) ||
				(m_hmModules.get(sTag)!=null))
			{

				// The null check on m_p covers the case where the file flag is on but start was
				// never called or failed to open the file.
				if( m_bOutputFile == true &&
				    m_p != null )
				{
					sb = new StringBuffer();
					// The tag goes into the attribute unescaped, and the message goes into CDATA.
					// A quote in the tag, or "]]>" in the message, makes the entry invalid XML.
					sb.append( "<entry src=\"" )
					  .append( sTag )
					  .append( "\"><![CDATA[" )
					  .append( sDebug )
					  .append( "]]></entry>" );

					m_p.println( sb.toString() );

					// if there is a throwable, write it
					Throwable t = event.getException();
					if( t != null )
					{
						sb = new StringBuffer();
						sb.append( "<entry src=\"" )
						  .append( sTag )
						  .append( "\"><![CDATA[" );

						m_p.print( sb.toString() );

						// send the exception to the file
						t.printStackTrace( m_p );

						m_p.println( "]]></entry>" );
					}
				}

				if( m_bOutputInstallLog )
				{
					// The installer log gets the text without a date and is handed the level of
					// the event.
					Log.log( sTag, event.getDebugLevel(), event.toStringNoDate() );
				}

				if( m_bOutputErr == true )
				{
					sb = new StringBuffer();
					sb.append( sTag )
					  .append( "::" )
					  .append( sDebug );

					// error
					System.err.println( sb.toString() );

					// exception
					Throwable t = event.getException();
					if( t != null )
					{
						t.printStackTrace( System.err );
					}

				}

				if( m_bOutputOut == true )
				{
					sb = new StringBuffer();
					sb.append( sTag )
					  .append( "::" )
					  .append( sDebug );
	
					// out
					System.out.println( sb.toString() );
	
					// exception
					Throwable t = event.getException();
					if( t != null )
					{
						t.printStackTrace( System.out );
					}
	
				}
			}
		}

	} // writeDebugLogEvent(..)



	/**
	 * Opens the debug log file for appending when logging to file is on.
	 */
	public static void start()
	{
		if( m_bOutputFile == true )
		{
			// file
			try
			{
				// The file is opened in append mode and written as UTF-8. The header below is
				// written only when the file has length zero.
				FileOutputStream fos = new FileOutputStream( m_fLog.getPath(), true );
		    	// use UTF8
				m_p = new PrintWriter(new OutputStreamWriter(fos, "UTF8"));

				// output XML header if this is a new file
				if( m_fLog.length() == 0L )
				{
					m_p.println( "<?xml version=\"1.0\"?>" );
					m_p.println( "<!--  To view this file with Internet Explorer, add the closing" );
					m_p.println( "      </log> tag at the end of the file and then open it.  You" );
					m_p.println( "      must have the MSXML Parser installed for the browser to" );
					m_p.println( "      perform an XSLT transform. -->" );
					m_p.println( "<?xml-stylesheet type=\"text/xsl\" href=\"debug.xsl\"?>" );
					// The root element is never closed here or in stop, so the file stays unclosed
					// XML, as the header comment says.
					m_p.println( "<log>" );
				}
			}
			catch( java.io.IOException e )
			{
				// If the file cannot be opened, file output is turned off, so later events go only
				// to the other destinations.
				m_bOutputFile = false;

				System.err.println( "Unable to open logging file:" );
				System.err.print( e.toString() );
			}
	
		}

	} // start()



	/**
	 * Flushes and closes the debug log file.
	 */
	public static void stop()
	{
		// The writer is closed only while m_bLog is true. deinit depends on this order: it calls
		// stop before it clears the flag.
		if( m_bLog == true )
		{
			if( m_p != null )
			{
				m_p.flush();
				m_p.close();
				m_p = null;
			}
		}

	} // stop()

	/**
	 * Called to flush debug log
	 */
	public static void flush()
	{
		if( m_bLog == true )
		{
			if( m_p != null )
			{

				m_p.flush();
			}
		}

	} // flush()




	/**
	 * Stops logging and turns the logging flag off.
	 */
	public static void deinit()
	{
		stop();

		m_bLog = false;
	}



	/**
	 * Called when a debug event is posted.
	 */
	public void onPortalEvent( PortalEvent event )
	{
		writeDebugLogEvent( (DebugLogEvent) event );

	} // onPortalEvent(..)



	/**
	 * Gets the state of the logging flag.  If logging is turned on,
	 * debug events will be posted.
	 */
	public static boolean getLoggingFlag()
	{
		return( m_bLog );
	}

	/**
	 * Called inside all log behaviours to determine whether to log
	 * the message or not.
	 * @param iDebugLevel constant value as represented as a debug level
	 * @return true if logging is permitted, false if otherwise
	 */
	public static boolean isLoggable(int iDebugLevel)
	{
		boolean bLoggable = false;
		
		// if logging is activated
		if( m_bLog == true ) 
		{
			// and debug level is inside limits			
			if(iDebugLevel <= m_iLevel)
			{
				bLoggable = true;
			}			
		}
		return bLoggable;
	}

	/**
	 * Sets the state of the logging flag.  If logging is turned on,
	 * debug events will be posted.
	 * @param bLogState the new state for the logging flag
	 */
	public static void setLoggingFlag( boolean bLogState )
	{
		m_bLog = bLogState;
	}



	/**
	 * Gets the state of the log to file flag.  If logging to file is turned on,
	 * debug events will be written to the debug file.  Otherwise, they won't.
	 */
	public static boolean getLoggingToFile()
	{
		return( m_bOutputFile );
	}



	/**
	 * Sets the state of the log to file flag.  If logging to file is turned on,
	 * debug events will be written to the debug file.  Otherwise, they won't.
	 * @param bLoggingToFileState flag specifying whether debug events are written to file (true) or not (false)
	 */
	public static void setLoggingToFile( boolean bLoggingToFileState )
	{
		m_bOutputFile = bLoggingToFileState;
	}



	/**
	 * Gets the state of the log to error flag.  If logging to error is turned on,
	 * debug events will be written to the stderr stream.  Otherwise, they won't.
	 */
	public static boolean getLoggingToErr()
	{
		return( m_bOutputErr );
	}



	/**
	 * Sets the state of the log to error flag.  If logging to error is turned on,
	 * debug events will be written to the stderr stream.  Otherwise, they won't.
	 * @param bLoggingState flag specifying whether debug events are written to stderr (true) or not (false)
	 */
	public static void setLoggingToErr( boolean bLoggingState )
	{
		m_bOutputErr = bLoggingState;
	}



	/**
	 * Gets the state of the log to out flag.  If logging to out is turned on,
	 * debug events will be written to the stdout stream.  Otherwise, they won't.
	 */
	public static boolean getLoggingToOut()
	{
		return( m_bOutputOut );
	}



	/**
	 * Sets the state of the log to out flag.  If logging to out is turned on,
	 * debug events will be written to the stdout stream.  Otherwise, they won't.
	 * @param bLoggingState flag specifying whether debug events are written to stdout (true) or not (false)
	 */
	public static void setLoggingToOut( boolean bLoggingState )
	{
		m_bOutputOut = bLoggingState;
	}



	/**
	 * Gets the state of the log to installer log flag.  If true, log info messages
	 * into the installer log.
	 */
	public static boolean getLoggingToInstallLog()
	{
		return( m_bOutputInstallLog );
	}




	/**
	 * Sets the flag to log debug events into the installer log file.
	 * @param bOutputInstallLog the flag
	 */
	public static void setLoggingToInstallLog( boolean bOutputInstallLog )
	{
		m_bOutputInstallLog = bOutputInstallLog;
	}



	/**
	 * Gets the state of the log level flag.  Debug messages that are above the
	 * logging level are not logged.  Refer to LOGGING constants for level values.
	 */
	public static int getLoggingLevel()
	{
		return( m_iLevel );
	}



	/**
	 * Sets the state of the log level flag.  Debug messages that are above the
	 * logging level are not logged.  Refer to LOGGING constants for level values.
	 * @param iLoggingLevel new value for the log level flag.
	 */
	public static void setLoggingLevel( int iLoggingLevel )
	{
		m_iLevel = iLoggingLevel;
	}




	/**
	 * Gets the path+name of the current debug log file
	 */
	public static String getLogFileName()
	{
		if( m_fLog != null )
		{
			return( m_fLog.getPath() );
		}

		return( null );
	}



	/**
	 * Gets the size of the current debug log file
	 */
	public static long getLogFileSize()
	{
		if( m_fLog != null )
		{
			// The writer is flushed first, so the length includes entries still held in its
			// buffer.
			flush();

			return( m_fLog.length() );
		}

		return( 0 );
	}



	/**
	 * Gets the modules that are logged into debug.
	 * A null value means that all modules are logged.
	 * @return the list of modules to include into debug
	 */
	public static HashMap getLoggingModules()
	{

		HashMap hm = null;
		if( m_hmModules != null )
		{
			// A copy is returned, so changes the caller makes do not affect filtering.
			hm = new HashMap( m_hmModules );
		}
		return( hm );
		
	}




	/**
	 * Sets the modules that we want to debug and do not want others to log information
	 * A null value means that all modules are logged.
	 * @param hmModules the list of modules to set
	 */
	public static void setLoggingModules( HashMap hmModules )
	{
		// The map is copied, and an empty or null map is stored as null, so "no filter" has a
		// single representation.
		if( hmModules != null && hmModules.size() > 0 )
		{
			m_hmModules = new HashMap( hmModules );
		}
		else
		{
			m_hmModules = null;
		}

	}



} // class Debug
