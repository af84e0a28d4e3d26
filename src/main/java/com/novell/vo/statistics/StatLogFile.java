/*
 * Writes portal statistics into an XML log file and rotates it to a new numbered file once a day.
 * The instance holds only the configured file name. The static side is shared: a table of open
 * PrintWriters keyed by full file name, the rotation counter, the base path, and the birth time of
 * the current file. getPrintWriter must run before writeToPrintWriter, because it records the base
 * path that rotation builds new names from. shutdown writes the closing root tag to every open
 * writer and closes it.
 */
package com.novell.vo.statistics;

import com.novell.vo.WebappUtil;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletContext;

public class StatLogFile implements Serializable
{

    public  static final String LOGFILE_FOR_STATS_PCO     = "StatBeansLogFile";
    /**
     * init looks this key up first and falls back to the single setting named
     * LOGFILE_FOR_STATS_PCO.
     */
    public  static final String LOGFILE_FOR_STATS_PROPERTIES = "Statistics."+LOGFILE_FOR_STATS_PCO;
    protected String logFile = "portalstatlog.xml";
    
    //Hashtable containing the PrintWriters for every logFile
    private static transient java.util.Hashtable printWriters = null;
    /**
     * Suffix appended to the base path; rotation cycles it through 0 to 8.
     */
    private static int logFileCounter = 0; 
    /**
     * Base path stored by the last getPrintWriter call, without the counter suffix.
     */
    private static String filepathstr = "";
        
    static long birthTime = System.currentTimeMillis();
    
    //Create a log file for each day appended with a counter thereby causing the log to rotate.
    static long lifeTimeof1day = 86400000;

    public StatLogFile ()
    {
      init();
    }

    public StatLogFile (String fn)
    {
        // Skips init, so the configuration is not consulted.
        logFile = fn;
    }

    public void init()
    {
    	String fileSet = null;
    	fileSet = ConfigManager.getProperty(LOGFILE_FOR_STATS_PROPERTIES);
	    // Default portalstatlog.xml applies when neither setting is present.
	    if (fileSet == null) fileSet = ConfigManager.getSingleSetting(LOGFILE_FOR_STATS_PCO,"portalstatlog.xml");
	    logFile = fileSet;

    }

    public void shutdown()
    {
        Enumeration en = printWriters.elements();
        if (en != null) {
            while( en.hasMoreElements() ) {
                PrintWriter printWriter = (PrintWriter)en.nextElement();
                if (printWriter != null) {
                    // Ends the root element opened when the file was started.
                    printWriter.println("</PortalStatLog>");
                    printWriter.close();
                }
            }
        }
    }

    public void refreshSettings ()
    {

    }

    public void setLogFile (String ln)
    {
        logFile = ln;
    }

    public String getLogFile ()
    {
      return logFile;
    }

    public static PrintWriter getPrintWriter(String logFile) {
        PrintWriter printWriter = null;
        Date now = new Date();
  	    String absoluteLogFile = null;
  	    ServletContext servletContext = WebappUtil.getStaticServletContext();
  	    FileWriter fw = null;
  	    
  	    // Example: with a servlet context and counter 0, "portalstatlog.xml" becomes the real path
  	    // of /WEB-INF, a separator, then "portalstatlog.xml0".
  	    if (servletContext != null) {
            //Grab real path of our Portal app
  	    	absoluteLogFile = (WebappUtil.getRealPath("/WEB-INF") + File.separator + logFile);
        } else {
        	//Without a servlet context the given path is used as is
        	absoluteLogFile = logFile;
        }
  	    
        if (printWriters == null) {
        	printWriters = new java.util.Hashtable();
        }
       
        StringBuffer filenamebuf = new StringBuffer();
        filenamebuf.append(absoluteLogFile);
        filepathstr = filenamebuf.toString();
        
        StringBuffer buf = new StringBuffer();
        buf.append(absoluteLogFile);
	    buf.append(Integer.toString(logFileCounter));
	    String logFileName = buf.toString();
	        	
       	// Cached per full name, so repeated calls for the same file share one open stream.
       	printWriter = (PrintWriter)printWriters.get(logFileName);
       	
      	if (printWriter == null) {
      	    try {    		
        		// Append mode keeps earlier content when the file already exists.
        		fw = new FileWriter(logFileName, true);
        		printWriter = new PrintWriter(fw);
        		
        		//If the file is empty then be sure to start with the proper XML data
          		if (new File(logFileName).length() == 0) {
          			printWriter.println("<?xml version=\"1.0\"?>");
          			printWriter.println("<PortalStatLog>");
          			printWriter.println("<StartDateString>");
          			printWriter.println(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(now));
          			printWriter.println("</StartDateString>");
          		}
          	} catch (IOException e) {
                Debug.log("PortalStatLogBean",2,e);
                // The failure is logged and nothing is cached, so the next call tries to open the
                // file again.
                return null;
            }
            printWriters.put(logFileName,printWriter);
          }
      	return printWriter;
    }
    
    
    /**
     * Synchronized on the class. It returns the writer to use next, which after rotation is a
     * different one, because the passed-in writer is closed.
     */
    synchronized public static PrintWriter writeToPrintWriter(PrintWriter printWriter, String stats) {
        Date now = new Date();
        FileWriter fw2 = null;
        
        // Rotation happens on the first write after the current file is more than a day old.
        if ( (System.currentTimeMillis() - birthTime) > lifeTimeof1day) {
      	    if (printWriter != null) {
                printWriter.println("<EndDateString>");
                printWriter.println(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(now));
                printWriter.println("</EndDateString>");
                printWriter.println("</PortalStatLog>");
                printWriter.close();
                if (printWriters == null) {
                	printWriters = new java.util.Hashtable();
                }
                // Drops the closed writer under the same key getPrintWriter stored it with.
                printWriters.remove(new StringBuffer().append(filepathstr).append(Integer.toString(logFileCounter)).toString());
        	}
      	    // Post-increment: 7 becomes 8; 8 compares greater than 7 and resets to 0. That gives
      	    // nine suffixes.
      	    if (logFileCounter++ > 7) {
      	    	logFileCounter = 0;
      	    }
      	    String logFileName = new StringBuffer().append(filepathstr).append(Integer.toString(logFileCounter)).toString();
    	    
    	    if (printWriters == null) {
            	printWriters = new java.util.Hashtable();
            }
    	    printWriter = (PrintWriter)printWriters.get(logFileName);
    	    
        	if (printWriter == null) {
        		try {
        			File f = new File(logFileName);
        			// Deletes the file that was last written at this suffix, so the new day starts
        			// an empty file instead of appending.
        			f.delete();
            		
            		fw2 = new FileWriter(logFileName, true);
            		printWriter = new PrintWriter(fw2);
            		
            		//If the file is empty then be sure to start with the proper XML data
              		if (f.length() == 0) {
              			printWriter.println("<?xml version=\"1.0\"?>");
              			printWriter.println("<PortalStatLog>");
              			printWriter.println("<StartDateString>");
              			printWriter.println(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(now));
              			printWriter.println("</StartDateString>");
              			
              			//Reset the birthtime for the new file
              			birthTime = System.currentTimeMillis(); 
              		}
              	} catch (IOException e) {
                    Debug.log("PortalStatLogBean",2,e);
                    // FileWriter threw before printWriter was set, so this returns null and the
                    // stats line is not written.
                    return printWriter;
                }
                printWriters.put(logFileName,printWriter);
        	}
        	printWriter.println(stats);
    	} else {
        	// Within the day, the line goes to the writer the caller passed in.
        	printWriter.println(stats);
        }
        return printWriter;
    }
}
