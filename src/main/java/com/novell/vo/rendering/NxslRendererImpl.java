package com.novell.vo.rendering;

import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;
import com.novell.vo.sessionManager.PortalSession;
import com.novell.xml.parser.SAXParserImpl;
import com.novell.xml.parser.XMLParser;
import com.novell.xsl.DefaultErrorHandler;
import com.novell.xsl.DefaultMessageHandler;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.XSLException;
import com.novell.xsl.util.Timer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

/** Renderer implementation for NXSL
 *   a static hash of stylsheet objects is maintained that is continually 
 *   re-used for better transform performance.  Use clearStylesheetCache() 
 *   to clear the cache if changes are made to a stylesheet.
 **/ 
public class NxslRendererImpl
implements Renderer {

	private boolean dontCacheStylesheets = false;

	/**
     * Compile errors;
     */
	private static final String PARSE_ERRORS    = "e2";

    /**
     * Header for timer info.
     */
    private static final String TIMER_HEADER = "tm1";

    /**
     * Indicate time for parsing.
     */
     private static final String TIMER_PARSE = "tm2";

    /**
     * Indicate time to compile.
     */
     private static final String TIMER_COMPILE = "tm3";

    /**
     * Indicate time to process.
     */
     private static final String TIMER_PROCESS = "tm4";

    /**
     * Total time.
     */
    private static final String TIMER_TOTAL = "tm5";

    /**
     * Shared parsers; each source parse is done under the parser's lock.
     */
    private static XMLParser xmlParser = new SAXParserImpl();
    private static XMLParser xmlStylesheetParser = new SAXParserImpl();
    private static final int
       TIMES_SOURCE_PARSE = 0,
       TIMES_XSL_PARSE = 1,
       TIMES_COMPILE = 2,
       TIMES_PROCESS = 3,
       TIMES_TOTAL = 4,	
       TIMES_ARRAY_SIZE = 5;
	
	long [] times = new long[TIMES_ARRAY_SIZE];
	Timer timer; 

	boolean printTimes=true;
	/**
	 * Reset to false before each render and passed to process unchanged.
	 */
	boolean alreadyStripped = false;
    /**
     * Static cache keyed by the full stylesheet path (baseURI plus stylesheet name).
     */
    static Hashtable stylesheets=new Hashtable();

	public void resetCacheStylesheets() {
		// "true" in any case turns caching off.
		String cacheProp=ConfigManager.getProperty("System.renderer.DontCacheStylesheets","false");
		dontCacheStylesheets="true".equalsIgnoreCase(cacheProp);
	}

	/** Set whether or not the timings for the render should be printed to the
	 *     log (false will turn the printing off)
	 */
	public void setPrintTimes ( boolean setting ) {
		printTimes=setting;
	}
	
	/** Clear the stylesheet cache if you have made any changes to the
	 *   cache (for example if the stylesheet has changed)
	 */
	public void clearStylesheetCache() {
		stylesheets.clear();
	}
	
	public Stylesheet getStylesheet( String xsl, String baseURI ) 
		throws XSLException, IOException { 
		Stylesheet sheet=null;
		
		/* first determine if we have already cached the stylesheet
		 */
		if ( (sheet= (Stylesheet)stylesheets.get ( baseURI + xsl )) == null ) {
			sheet = constructStylesheet ( xsl, baseURI );
		}
		
		return sheet;
	}
	
	/** Render XML source data stream to an output data stream
	 * @param src XML data stream to be transformed to HTML
	 * @param xslSheet Name and location of the stylesheet relative to
	 *                 the baseURI
	 * @param baseURI The base URI for this document, the xslSheet is
	 *                used relative to the baseURI.  baseURI must include
	 *                a trailing /
     * @param out The output stream for the transformed data
     * @param session 
     * @param remoteRequest
	 */
	public void applyStyleSheet ( String src, String xslSheet, String baseURI, 
		OutputStream out, PortalSession session, HttpServletRequest remoteRequest ) {
		
		Stylesheet sheet = null;
		String xslPathname = baseURI + xslSheet;
		
		try {
		
       // Instance state, so concurrent renders on one instance share it.
       alreadyStripped = false;
			/** Reinitialize our timers:
			 */
			if ( printTimes == true ) {
				// Timer is created only when printing is on.
				for ( int i =0; i<times.length; i++ ) times[i]=0;
				timer = new Timer();
			}
	
			sheet = getStylesheet ( xslSheet, baseURI );

			java.io.StringReader sr = new java.io.StringReader ( src );

			org.w3c.dom.Document doc = null;
			
			// Parsing is locked, but the error check below runs after the lock is released.
			synchronized(xmlParser) {
				doc = xmlParser.parse ( sr );
			}
			
			if ( printTimes == true ) {
				times[TIMES_SOURCE_PARSE] = timer.getLapTime();
			}

			if ( xmlParser.anyErrors() ) {
           showError ( PARSE_ERRORS, "XML Data Stream" );
           xmlParser.reportErrorMsgs ( System.err );
			}

			// One cached Stylesheet serves all requests, so the output stream is set and used
			// under its lock.
			synchronized(sheet) {
				sheet.setSerializerStream(out); 
				// Relative references in the stylesheet resolve against this URL.
				sheet.process(doc, new java.net.URL ( xslPathname ), alreadyStripped);
			}
			
			if ( printTimes == true ) {
				times[TIMES_PROCESS] = timer.getLapTime();
				times[TIMES_TOTAL] = timer.getTotalTime();

 
       /** print time summary
        */
       showMessage ( TIMER_HEADER, null);
       showMessage ( TIMER_PARSE,
                    new String[] { timer.millisToString(times[TIMES_SOURCE_PARSE]),
                                   "XML data Stream"});
       showMessage ( TIMER_PARSE,
                    new String[] { timer.millisToString(times[TIMES_XSL_PARSE]),
                                   "XSL file: " + xslPathname});
       showMessage ( TIMER_COMPILE,
                    new String[] { timer.millisToString(times[TIMES_COMPILE])}); 
       showMessage ( TIMER_PROCESS,
                    new String[] { timer.millisToString(times[TIMES_PROCESS])}); 
       showMessage ( TIMER_TOTAL,
                    new String[] { timer.millisToString(times[TIMES_TOTAL])});

			}
			
		} catch ( java.io.IOException e ) {
       // Exceptions are logged and not rethrown.
       Debug.log ( "Rendering IO Error:", 1, e);
		} catch ( XSLException e2 ) {
       Debug.log ( "Rendering XSL Error:", 1, e2);
		}
	}


    public void applyStyleSheet(Reader xmlSource, Reader xsl, Writer out) {
    }


	/** Create a Stylesheet object given the stylesheet and baseURI
	 * @param xsl Stylesheet name
	 * @param baseURI Base URI for this document
	 * @exception XSLException Thrown in accordance to specification of the
	 *                         stylesheet processor used.
	 * @exception IOException Thrown in accordance to specification of the
	 *                        stylesheet
	 */
	private synchronized Stylesheet constructStylesheet ( String xsl, String baseURI ) throws XSLException, IOException {
		Stylesheet sheet = null;
		String xslPathname = baseURI + xsl;
		Document xslSource;

		// Checked again under the lock to avoid loading the stylesheet twice.
		Object obj= stylesheets.get ( xslPathname );
		
		if ( obj == null ) {

			// This parse is not done under the parser's own lock; the method's instance lock
			// covers only calls on this renderer.
			xslSource = xmlStylesheetParser.parse(xslPathname);
			if ( printTimes == true ) {
				times[TIMES_XSL_PARSE] = timer.getLapTime();
			}
			if ( xmlStylesheetParser.anyErrors() ) {
          showError ( PARSE_ERRORS, xsl );
          xmlStylesheetParser.reportErrorMsgs ( System.out);
			}
	 
      /** Initialize the NXSL classes
       */
			DefaultErrorHandler err = new DefaultErrorHandler();
			err.setLogErrors(true);
			err.setLogWarnings(true);

			DefaultMessageHandler msg = new DefaultMessageHandler();
			sheet = new Stylesheet();
			sheet.setErrorHandler(err);
			sheet.setMessageHandler(msg);


			// When the parse gives no document, an empty Stylesheet is returned and not cached.
			if ( xslSource != null ) {
				sheet.setBaseURI(xslPathname);
				sheet.load(xslSource);
				if(!dontCacheStylesheets)
					stylesheets.put ( xslPathname, sheet);
			}

			if ( printTimes == true ) {
				times[TIMES_COMPILE] = timer.getLapTime();
			}
		} else {
			sheet = (Stylesheet) obj;
		}

		return sheet;
	}

	/** Display Error Messages
	 */
	public static void showError ( String key ) {
		System.err.println(constructMessage(key,null));
	}

	public static void showError ( String key, String param ) {
		System.err.println(constructMessage(key, new String[] {param}));
	}

	/** Write our standard output message
	 */
	public static void showMessage ( String key, Object [] params ) {
		Debug.log ( "Renderer", 3, constructMessage(key,params));
	}
	
	/** Construct standard output message
	 */
	public static String constructMessage ( String key, Object [] params ) {
		ResourceBundle messages;
		String message;
		
		messages = ResourceBundle.getBundle("com.novell.xsl.nxsl_messages" ) ;
		try {
			message = messages.getString ( key );
		} catch ( MissingResourceException e ) {
			// An unknown key is returned as the message itself.
			return key;
		}
		
		if ( params == null ) {
			return message;
		} else {
			return MessageFormat.format ( message, params ); 
		}
	}

}
