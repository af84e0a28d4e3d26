package com.novell.vo.logging.logBeans;

import com.novell.vo.PortalBean;
import com.novell.vo.WebappUtil;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;
import com.novell.vo.event.PortalEvent;
import com.novell.vo.event.PortalEventListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Hashtable;

import javax.servlet.ServletContext;

/**
 * This is the base bean which supports getting a print writer and 
 * writing to it.  This is the mechanism which is used by all
 * logging beans throughout the portlet.
 */
public class PortalLogBean
	implements PortalEventListener, Serializable, PortalBean
{
	/**
	 * Shared by every logging bean and keyed by resolved file path, so beans naming the same file
	 * append through one writer; it is created on first use.
	 */
	private static transient Hashtable printWriters = null;
	// the name of the logging LogFile context parameter
	public final static String LOGFILE_FOR_BEANS_PCO = "LoggerBeansLogFile";
	/**
	 * Properties key checked first; the PCO setting of the same name is the fallback.
	 */
	public final static String LOGFILE_FOR_BEANS_PROPERTIES = "Logger."+LOGFILE_FOR_BEANS_PCO;
	
	// the time we starting up to calculate uptime
	private static long portalStartupTime = 0;
	
	// the filename that all logged events will go to.
	protected String logFile = "portallog.xml";
	
	/**
	 * the default constructor looks up the logging LogFile
	 * context parameter to set the logFile
	 */
	public PortalLogBean() {
		// Overridden in subclasses, so this call runs the subclass init before the subclass
		// constructor body runs.
		init();
	}
	
	/**
	 * Sets the logFile to the given filename
	 * @param logFile	The filename that the logging events will be written to.
	 */
	public PortalLogBean(String logFile) {
		this.logFile = logFile;
	}


	public void init() {
		// Retrieve the file name for the data fields.
		String filename = ConfigManager.getProperty(LOGFILE_FOR_BEANS_PROPERTIES);
		if (filename == null) {
			// Falls back to "portallog.xml" when neither setting is present.
			filename = ConfigManager.getSingleSetting(LOGFILE_FOR_BEANS_PCO, "portallog.xml");
		}
		this.logFile = filename;
	}
	

	public void refreshSettings() {
	}


	/**
	 * set the name of the logfile
	 * @param logFile
	 */
	public void setLogFile( String logFile ) {
		this.logFile = logFile;
		return;
	}
	
	/**
	 * 
	 * @return the name of the logfile
	 */
	public String getLogFile() {
		return this.logFile;
	}

	/**
	 * this method is used by other beans to grab a file handle.
	 * 
	 * @param logFile	The file we'll open for write access.
	 * @return a PrintWriter
	 */
	public static PrintWriter getPrintWriter(String logFile) {

		String realPath;
		// With a servlet context the file goes under WEB-INF, e.g. "portallog.xml" becomes
		// "<webapp>/WEB-INF/portallog.xml"; without one the name is used as given.
		ServletContext sc = WebappUtil.getStaticServletContext();
		if ( sc != null ) {
			realPath = WebappUtil.getRealPath("/WEB-INF");
			realPath += File.separator+logFile;
		} else {
			realPath = logFile;
		}

		// This lazy creation and the get/put below are not synchronized.
		if ( printWriters == null ) {
			printWriters = new Hashtable();
		}
		PrintWriter out = (PrintWriter)printWriters.get(realPath);
		if ( out == null ) {
			try {
				// Opened in append mode, so entries from earlier runs are kept.
				FileWriter realFile = new FileWriter(realPath, true);
				out = new PrintWriter( realFile );
				
				// If the LogFile is new, we'll put the xml declaration
				// and the opening root element on it
				if (( new File( realPath ) ).length() == 0 ) {
					out.println("<?xml version=\"1.0\"?>");
					out.println("<PortalLog>");
				}
			}
			catch( IOException e ) {
				Debug.log("PortalLogBean", 2, e);
				// Callers get null on failure and must check before writing.
				return null;
			}
			// Cached only after a successful open, so a failed path is retried on the next call.
			printWriters.put( realPath, out );
		}

		return out;
	}
	
	/**
	 * this method allows other beans to write objects to a PrintWriter
	 * that the PortalLogBean has retrieved for them.
	 * 
	 * @param out The PrintWriter we are writing to
	 * @param s	The string selected for write. 
	 */
	public synchronized static void writeToPrintWriter(PrintWriter out, String s) {
		// Synchronized on the class, so lines from different beans sharing a writer do not
		// interleave.
		out.println(s);
	}

	/**
	 * 
	 * @return the millisecond uptime
	 */
	public synchronized long getPortalUptime() {
		// Nothing here sets the startup time, so it stays 0 unless set elsewhere, and uptime then
		// reports 0.
		if (portalStartupTime == 0) {
			Debug.log("PortalLogBean", 2, "The Portal Startup Time is not available.");
			return 0;
					
		}
		return (System.currentTimeMillis() - portalStartupTime);
	}

	
	public void shutdown() {
	}

	
	public void onPortalEvent(PortalEvent pe) {
	}
}
