package com.novell.vo.utils;

import com.novell.vo.WebappUtil;
import com.novell.vo.debug.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 
* A simple logger to help with debugging.
* 
* <p>
* This logger has the ability to:
* <ul>
*  <li>direct output to a storage location of your choice</li>
*  <li>echo logging information to standard stdout when a logging level is set.</li>
* </ul>
* 
* <p>
* You can direct the logs to any resource you choose with
* {@link Log#setOutput(PrintStream)} or {@link Log#setOutput(OutputStream)}.
* The default is System.err.
*
* <p>This class is entirely static, so that you can do things like the following:
* <pre>{@code
* private static final String DT = ServletExtension.class.getName();
* 
* Log.log(DT, Log.LOG_HIGH, "ServletExtension.init(servletConfig) called");
* }</pre>
*/
public class Log {
  /**
   * These values index LOG_STRINGS.
   */
  public final static int LOG_NONE = 0;
  public final static int LOG_HIGH = 1;
  public final static int LOG_MED =  2;
  public final static int LOG_LOW =  3;

  /**
   * Strings which matches the above log-level constants.
   */
  private final static String LOG_STRINGS[] = 
  new String[] {"LOG_NONE","LOG_HIGH","LOG_MED","LOG_LOW"};
  
  /**
   * The current log level.
   * Any level other than LOG_NONE also echoes output to System.out.
   */
  private static int m_iDebugLevel = LOG_NONE;

  private static PrintStream m_printstreamDebugOut = System.err;
  
  private static DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.MEDIUM);
  
  private static boolean logging = false;
  
  /**
   * Sets the level of logging to perform.
   * 
   * Values
   * @param level a level number or one of
   *  <dl>
   *    <dt>LOG_NONE</dt><dd>output only to the configured stream (default)</dd>
   *    <dt>LOG_HIGH</dt><dd>only the most essential items are emitted</dd>
   *    <dt>LOG_MED</dt><dd>emits LOG_HIGH, plus some additionals</dd>
   *    <dt>LOG_LOW</dt><dd>emits everything you wish</dd>
   *  </dl>
   *
   */
  public static void setLevel(String level) {
	  // Tries a number first, then a level name in any case. Unknown names leave the level
	  // unchanged, and null is ignored.
	  if (null!=level) {
	    try {
	      setLevel(Integer.parseInt(level));
	    }
	    catch (Exception e) {
	      for (int i=0;i<LOG_STRINGS.length;i++) {
	        if (LOG_STRINGS[i].equalsIgnoreCase(level)) {
	          setLevel(i);
	          break;
	        }
	      }
	    }
	  }
  }
  
  public static void setLevel(int level) {
    m_iDebugLevel = level;
    // The ldl argument does not filter output, so this line is written at every level.
    log("Logging",level,
      "Level set to: "+(((m_iDebugLevel<LOG_STRINGS.length) && (m_iDebugLevel>=0))?LOG_STRINGS[m_iDebugLevel]:Integer.toString(m_iDebugLevel)));
    // Passes the same level on to Debug.
    Debug.initForInstall();
    Debug.setLoggingLevel(m_iDebugLevel);
    log("Logging",level,"com.novell.vo.debug.Debug.log() turned on");
  }
  
  /**
   * Returns the PrintStream to which we send our output messages.
   * Default is System.err.
   */
  public static PrintStream getOutput() {
    return m_printstreamDebugOut;
  }

  /**
   * Sets the PrintStream to which all logging is emitted.
   * 
   * By default, we send all logging to System.err.
   * 
   * @param ps the emitter of your log info
   */
  public static void setOutput(PrintStream ps) {
    m_printstreamDebugOut = ps;
  }
  
  public static void setOutput(OutputStream os) {
    // Auto-flush is on, so each println reaches the stream at once.
    setOutput(new PrintStream(os,true));
  }

  public static void setOutput(File dest) throws FileNotFoundException {
    setOutput(new FileOutputStream(dest));
  }
  
  /**
   * Sets the log file. A bare file name is placed under WEB-INF/logs when a
   * servlet context is available; an empty name gets a timestamped default.
   */
  public static void setOutput(String initParam) throws FileNotFoundException {
	String logFileName = initParam;
	if(logFileName == null || logFileName.length() == 0) {
		// The default name carries a 14-digit timestamp, so each call gets a new file.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		logFileName = "directoryConfigDebug" + timeFormat.format(new Date()) + ".xml";
	}
	
	// Only names without '/' are moved under WEB-INF/logs. Without a servlet context they resolve
	// against the working directory.
	if(logFileName.indexOf("/") == -1) {
		if(WebappUtil.getStaticServletContext() != null) {
			logFileName = WebappUtil.getRealPath("/WEB-INF") + File.separator + "logs" + File.separator + logFileName;
		}
	}
	else {
		if(WebappUtil.getStaticServletContext() != null) {
			
		}
	}

	setOutput(new File(logFileName));
	// Only this overload marks logging as on.
	logging = true;
  }

  public static boolean isLogging() {
    return logging;
  }

  /**
   * Flushes the logging output.
   * 
   * It shouldn't be necessary to flush the output (setOutput() sets 
   * auto-flush to true), but go for it already...
   */
  public static void flush() {
    m_printstreamDebugOut.flush();
  }
  
  /**
   * The logging method we all love and adore.
   * @param dt often (this.getClass().getName()) - the name of the calling Class
   * @param ldl the desired level defined by this class
   * @param message the String to emit
   * @param t a Throwable including a stack trace, if desired
   */
  public synchronized static void log(String dt, int ldl, String message, Throwable t) {
	  // Every message is written to the configured stream. It is echoed to System.out only when
	  // the level is non-zero.
	  if (null==dt) dt="";
      m_printstreamDebugOut.print("---("+df.format(new Date())+") "+dt+": ");
      if (m_iDebugLevel!=LOG_NONE) {
        System.out.print("---("+df.format(new Date())+") "+dt+": ");
      }
      if (null!=message) {
        m_printstreamDebugOut.println(message);
        if (m_iDebugLevel!=LOG_NONE) {
          System.out.println(message);
        }
      }
      else {
        m_printstreamDebugOut.println();
        if (m_iDebugLevel!=LOG_NONE) {
          System.out.println();
        }
      }
      if (t!=null) {
          m_printstreamDebugOut.println(t.getLocalizedMessage());        
          t.printStackTrace(m_printstreamDebugOut);
          if (m_iDebugLevel!=LOG_NONE) {
            System.out.println(t.getLocalizedMessage());        
            t.printStackTrace(System.out);
          }
      }
  }

  public synchronized static void log(String dt, int ldl, String message) {
    log(dt,ldl,message,null);
  }
  
  public synchronized static void log(String dt, int ldl, Throwable t) {
    log(dt,ldl,null,t);
  }
}
