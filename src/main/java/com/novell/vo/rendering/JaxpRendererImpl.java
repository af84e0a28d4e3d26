package com.novell.vo.rendering;

import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;
import com.novell.vo.sessionManager.PortalSession;
import com.novell.xsl.util.Timer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;

/** Renderer implementation for JAXP XSL compatible processors.
 *   a static hash of stylsheet objects is maintained that is continually 
 *   re-used for better transform performance.  Use clearStylesheetCache() 
 *   to clear the cache if changes are made to a stylesheet.
 **/ 
 
public class JaxpRendererImpl

implements Renderer {

	/**
	 * Index slots into times; TIMES_ARRAY_SIZE is the length.
	 */
	private static final int        TIMES_SOURCE_PARSE=0,
					TIMES_XSL_PARSE=1,
					TIMES_COMPILE=2,
					TIMES_PROCESS=3,
					TIMES_TOTAL=4,
					TIMES_ARRAY_SIZE=5;
	private static final String		DT="JAXP-Renderer";
	/**
	 * When true, compiled pools are built for each call and not kept in the cache.
	 */
	private boolean dontCacheStylesheets = false;


	/**
	 * Keys looked up in the message bundle; an unknown key is printed as the key itself.
	 */
	private static final String
	  TIMER_HEADER = "tm1",
	  TIMER_PARSE = "tm2", 
	  TIMER_COMPILE = "tm3", 
	  TIMER_PROCESS = "tm4", 
	  TIMER_TOTAL = "tm5";

	/**
	 * Per-instance timing state, overwritten on each render.
	 */
	long [] times = new long[TIMES_ARRAY_SIZE];
	
	Timer timer; 
	boolean printTimes=true;
	/**
	 * Static and shared by all instances, keyed by baseURI plus stylesheet name.
	 */
	static HashMap stylesheets=new HashMap();

	public void resetCacheStylesheets() {
		// "true" in any case disables caching; any other value keeps it on.
		String cacheProp=ConfigManager.getPortalSetting("System.renderer.DontCacheStylesheets","false");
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
		synchronized ( stylesheets ) {
			stylesheets.clear();
		}
	}
	
	public TransformerPool getTransformerPool ( String stylesheetFile, String baseURI ) 
		throws IOException, javax.xml.transform.TransformerConfigurationException {
		TransformerPool trans=null;
		
		/** first determine if we have already cached the stylesheet
		 */
		Object obj;
		synchronized ( stylesheets ) {
			obj = stylesheets.get ( baseURI + stylesheetFile );
		}
		// Fast path with a brief lock on the cache; the synchronized build checks the cache again.
		if ( obj == null ) {
			trans = constructTransformerPool ( stylesheetFile, baseURI );
		} else {
			trans = (TransformerPool) obj;
		}
		
		return trans;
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
		
		String xslPathname = baseURI + xslSheet;
		
		try {
		
			/** Reinitialize our timers:
			 */
			if ( printTimes == true ) {
				// Timing is reset only when printing is on; otherwise timer may remain null.
				for ( int i =0; i<times.length; i++ ) times[i]=0;
				timer = new Timer();
			}
	
			TransformerPool pool = getTransformerPool ( xslSheet, baseURI );
			javax.xml.transform.Transformer trans = pool.getTransformer();

			if ( printTimes == true ) {
				// Measured from the timer's start, so this lap includes the stylesheet compile
				// when it was not cached.
				times[TIMES_COMPILE] = timer.getLapTime();
			}

			java.io.StringReader sr = new java.io.StringReader ( src );
			javax.xml.transform.stream.StreamSource source = new javax.xml.transform.stream.StreamSource ( sr );

			javax.xml.transform.stream.StreamResult result = new javax.xml.transform.stream.StreamResult ( out );

			if ( printTimes == true ) {
				times[TIMES_SOURCE_PARSE] = timer.getLapTime();
			}

			trans.transform ( source, result );
			
			// Returned only after a successful transform; on an exception the transformer is not
			// put back.
			pool.releaseTransformer(trans);

			if ( printTimes == true ) {
				times[TIMES_PROCESS] = timer.getLapTime();
				times[TIMES_TOTAL] = timer.getTotalTime();

 
       /** print time summary
        */
       showMessage (TIMER_HEADER, null);
       showMessage (TIMER_PARSE,
                    new String[] { timer.millisToString(times[TIMES_SOURCE_PARSE]),
                                   "XML data Stream"});
       showMessage (TIMER_PARSE,
                    new String[] { timer.millisToString(times[TIMES_XSL_PARSE]),
                                   "XSL file: " + xslPathname});
       showMessage (TIMER_COMPILE,
                    new String[] { timer.millisToString(times[TIMES_COMPILE])}); 
       showMessage (TIMER_PROCESS,
                    new String[] { timer.millisToString(times[TIMES_PROCESS])}); 
       showMessage (TIMER_TOTAL,
                    new String[] { timer.millisToString(times[TIMES_TOTAL])});

			}
			
		} catch ( java.io.IOException e ) {
			// Errors are logged and not rethrown, so callers cannot tell a failed render.
			Debug.log ( DT, 1, e);
		} catch ( javax.xml.transform.TransformerException e ) {
			Debug.log ( DT, 1, e);
		}
	}

    public void applyStyleSheet(Reader xmlSource, Reader xsl, Writer out) {
    }

	/** Create a TransformerPool given the stylesheet and baseURI
	 * @param xsl Stylesheet name
	 * @param baseURI Base URI for this document
	 * @exception javax.xml.transform.TransformerConfigurationException Thrown
	 *                         when the stylesheet cannot be compiled.
	 */
	private synchronized TransformerPool constructTransformerPool ( String xsl, String baseURI ) 
		throws javax.xml.transform.TransformerConfigurationException {
		javax.xml.transform.stream.StreamSource sheet = null;
		javax.xml.transform.Templates sheetCompiled = null;
		TransformerPool trans = null;
		
		// baseURI needs a trailing "/", e.g. "file:/x/" + "a.xsl".
		String xslPathname = baseURI + xsl;
		
		// Checked again under the lock so two threads missing the cache at once build only one
		// pool.
		Object obj;
		synchronized ( stylesheets ) {
			obj = stylesheets.get ( xslPathname );
		}
		
		if ( obj == null ) {

			sheet = new javax.xml.transform.stream.StreamSource( xslPathname );
			javax.xml.transform.TransformerFactory fac = javax.xml.transform.TransformerFactory.newInstance();
			sheetCompiled = fac.newTemplates(sheet);

			if ( printTimes == true ) {
				times[TIMES_XSL_PARSE] = timer.getLapTime();
			}


			// Starts with 10 transformers.
			trans = new TransformerPool ( sheetCompiled, 10, 20 );
			if(!dontCacheStylesheets)
				synchronized ( stylesheets ) {
					stylesheets.put ( xslPathname, trans);
				}
		} else {
			trans = (TransformerPool) obj;
		}
		return trans;
	}
	
	/** Write our standard output message
	 */
	public static void showMessage ( String key, Object [] params ) {
		Debug.log ( DT, 3, constructMessage(key,params));
	}
	
	/** Construct standard output message
	 */
	public static String constructMessage ( String key, Object [] params ) {
		ResourceBundle messages;
		String message;
		
		// The bundle is looked up on every call.
		messages = ResourceBundle.getBundle("com.novell.xsl.nxsl_messages" ) ;
		try {
			message = messages.getString ( key );
		} catch ( MissingResourceException e ) {
			return key;
		}
		
		if ( params == null ) {
			return message;
		} else {
			return MessageFormat.format ( message, params ); 
		}
	}

	/**
	 * Reuses Transformers from one compiled Templates, because a Transformer is not meant for
	 * concurrent use.
	 */
	class TransformerPool {

		Stack pool; 

		javax.xml.transform.Templates templates;
		/**
		 * max is stored but not used to limit growth; total counts every transformer created.
		 */
		int max, total;

		TransformerPool( javax.xml.transform.Templates t, int initialSize, int maxSize ) 
			throws javax.xml.transform.TransformerConfigurationException {
			pool= new Stack();
			templates=t;
			max=maxSize;
			for(int i=0; i<initialSize; i++) {
				pool.push(templates.newTransformer());
				total++;
			}
		}

		javax.xml.transform.Transformer getTransformer() 
			throws javax.xml.transform.TransformerConfigurationException {
			javax.xml.transform.Transformer t=null;
			// An empty pool creates a new transformer instead of waiting.
			while(null==t){
				if(!pool.isEmpty())
					try {
						t=(javax.xml.transform.Transformer)pool.pop();
					} catch (java.util.EmptyStackException ese) {
						// Another thread may empty the stack between isEmpty and pop; the loop
						// then tries again.
						continue;
					}
				else {
					t=templates.newTransformer();
					total++;
				}
			}
			return t;
		}

		void releaseTransformer(javax.xml.transform.Transformer t) {
			pool.push(t);
		}
	}
}
