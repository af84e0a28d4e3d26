package com.novell.vo.i18n;

import com.novell.xml.parser.SAXParserImpl;
import com.novell.xml.parser.XMLParser;
import com.novell.xsl.DefaultErrorHandler;
import com.novell.xsl.DefaultMessageHandler;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.parser.XSLTParserException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XliffUtil
{
	private static XMLParser xmlParser = new SAXParserImpl();
	private static Stylesheet xliffToNativeStylesheet = null;

    /** The name of the node that contains the language-specific XLIFF data */
    private final static String XLIFF_FILE_NODE = "file";

    /** The attribute that contains the file path in the XLIFF file node */
    private final static String XLIFF_FILE_ORIGINAL_ATTRIB =
                                                               "original";

	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("\n\nUsage: XliffUtil <XLIFF File> <XSL Transform> [Optional Base Path]");
			System.err.println("\nTypically, specify the root of Novell Portal Services' Webapp for");
			System.err.println("the output path.  Otherwise, the output files will be created in the");
			System.err.println("current directory.");
			System.exit(-1);
		}

		try {
			setupStylesheet(args[1]);
			
			File xliffFile =  new File(args[0]);
			if (xliffFile != null) {
				String basePath = "./";
				if (args.length == 3)
					basePath = args[2];
				convertXliffToNative(xliffFile.getAbsolutePath(), basePath);
			}
		} catch (Exception exception) {
			System.err.println(exception.getLocalizedMessage());
			System.exit(-1);
		}
	}
	
	public static void setupStylesheet(String xslFilePath) throws Exception
	{
		if (xslFilePath != null) {
			Document xslt = getDOM(xslFilePath);
			if (xslt != null) {
	            // Set up the Stylesheet
				DefaultErrorHandler errorHandler = new DefaultErrorHandler();
	            errorHandler.setLogErrors(true);
	            errorHandler.setLogWarnings(true);
	            DefaultMessageHandler msgHandler = new DefaultMessageHandler();			

	            xliffToNativeStylesheet = new Stylesheet();
	            xliffToNativeStylesheet.setErrorHandler(errorHandler);
	            xliffToNativeStylesheet.setMessageHandler(msgHandler);
			
				if (xliffToNativeStylesheet != null) {
					try {
						// The base URI is built from the raw path, so relative imports in the XSL
						// resolve against the stylesheet's own location.
						xliffToNativeStylesheet.setBaseURI("file:" + xslFilePath);						
						xliffToNativeStylesheet.load(xslt);					
					} catch (XSLTParserException xsltpe) {
						throw new Exception(xsltpe.getLocalizedMessage());						
					}
					catch (Exception e) {
						throw new Exception(e.getLocalizedMessage());
					}
				}
			}
		}
	}
	
	public static void convertXliffToNative(String xliffFilePath, String basePath) throws Exception {
		// First, load the XLIFF Document Object Model
		Document xliff = getDOM(xliffFilePath);
		if (xliff != null) {
			
			// Traverse from children of <xliff> node - search for a <file> node
			Element xliffRoot = xliff.getDocumentElement();
			if (xliffRoot != null) {
				NodeList children = xliffRoot.getChildNodes();
				if (children != null) {
					// Because each matched node is moved out by performXliffTransform, getLength()
					// drops and the following sibling shifts to index i, so the index steps back.
					for (int i = 0; i < children.getLength(); i++) {
						Node child = children.item(i);
						if (isFileNode(child)) {
							performXliffTransform(child, basePath);
							if (child.getParentNode() != xliffRoot)
								i--;
						}
					}
				}
			}
		}

	}	
	
	private static boolean isFileNode(Node file) {
		boolean isFileNode = false;
		
		if (file != null &&
				file.getNodeType() == Node.ELEMENT_NODE &&
				XLIFF_FILE_NODE.equalsIgnoreCase(file.getNodeName()))
				isFileNode = true;
		
		return isFileNode;
	}
	
    /**
     * Returns the path to the output file from the the XLIFF
     * file node passed in.
     * 
     * @param file The <file> node within the XLIFF subtree
     * @return Returns null if anything fails, else returs
     * the path (original=) stored within the XLIFF file node
     * data
     */
    private static String getPathFromFileNode(Node file)
    {
    	String path = null;
    	
		// Look for original="<path>" attribute of the file
		NamedNodeMap attributes = file.getAttributes();
		if (attributes != null) {
			Node orig = attributes.getNamedItem(XLIFF_FILE_ORIGINAL_ATTRIB);
			if (orig != null)
				path = orig.getNodeValue();
		}
    	
    	return path;
    }	
    
    /**
     * Performs the XSL transformation based on the input stylesheet, and
     * generated outputFilePath (the basePath is prepended if not null)
     * 
     * @param file The <file> node in the DOM passed into the transformer.
     * You should pass in only such nodes as determined by isFileNode()
     * @param basePath An optional basePath.  If you pass in "/tmp/mydir" then
     * all files appear in subdirectories of this path (including '/'.
     * @throws Exception 
     */
    private static void performXliffTransform(Node file, String basePath) throws Exception
    {
    	if (xliffToNativeStylesheet != null) {
    		// The stylesheet and its serializer stream are shared static state; holding its lock
    		// keeps one transform from redirecting another's output.
    		synchronized(xliffToNativeStylesheet) {
	        	ByteArrayOutputStream  memOut = new ByteArrayOutputStream();
	        	BufferedOutputStream outStream = new BufferedOutputStream(memOut);
	
	        	// Output is collected in memory first, so no file is created until process() has
	        	// returned without an exception.
	        	xliffToNativeStylesheet.setSerializerStream(outStream);
	
	        	DocumentFragment df = 
	        		file.getOwnerDocument().createDocumentFragment();
	        	
	        	df.appendChild(file);
	        	try {
					xliffToNativeStylesheet.process(df, xliffToNativeStylesheet.getBaseURI(), false);
				} catch (IllegalAccessError nsxEx) {
					throw new Exception("Stylesheet.process error: "+nsxEx.getLocalizedMessage());
				}

	        	// Store the output to the outputFileName
	        	writeOutputToFile(file, basePath, memOut);
			}
    	}
    }
    
	private static void writeOutputToFile(Node file, String basePath, ByteArrayOutputStream memOut) throws Exception {
    	String outputFileName = getPathFromFileNode(file);
    	// Backslashes become forward slashes so that Windows-style paths in original= resolve on
    	// any platform.
    	outputFileName = outputFileName.replace('\\', '/');
    	
    	int indexBeginSlash = 0;
    	// Throws StringIndexOutOfBoundsException on an empty original= and NullPointerException
    	// when the attribute is missing.
    	if (outputFileName.charAt(0) == '/')
    		indexBeginSlash = 1;

    	// Build up the output path if they passed in a basePath
		try {
			if (basePath != null) {
				basePath = basePath.replace('\\', '/');
				// Exactly one slash is kept at the join: base "/tmp/" + "/a/b.xml" gives
				// "/tmp/a/b.xml", and base "/tmp" + "a/b.xml" gives the same.
				if (basePath.endsWith("/")) {
					if (indexBeginSlash == 1)
						outputFileName = new StringBuffer(basePath).append(outputFileName.substring(1)).toString();
					else
						// basePath already has terminating slash
						outputFileName = new StringBuffer(basePath).append(outputFileName).toString();
				} else {
					if (indexBeginSlash == 1)
						outputFileName = new StringBuffer(basePath).append(outputFileName).toString();
					else
						outputFileName = new StringBuffer(basePath).append("/").append(outputFileName).toString();					
				}
			}
			
			File outputFile = new File(outputFileName);
			File realParent = outputFile.getParentFile();

			// Parent directories are created as needed; the result of mkdirs() is not checked, so
			// a failure surfaces as FileNotFoundException below.
			if (realParent != null)
				realParent.mkdirs();
			
			BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(outputFile));
			if (outStream != null) {
				memOut.writeTo(outStream);
				
				outStream.close();
			}
		} catch (FileNotFoundException fnfe) {
			throw new Exception("Could not create the output file \"" + outputFileName + "\" specified in the < file> tag "+fnfe.getLocalizedMessage());
		} catch (IOException io) {
			throw new Exception("Could not create the output file \"" + outputFileName + "\". "+io.getLocalizedMessage());
		}
	}

    private static Document getDOM (String filePath) throws Exception
    {
        Document tempDOM = null;
        
        if (filePath != null) {
        	// The parser is a shared static instance and its error state is read after parse(), so
        	// parsing and checking must happen under the same lock.
        	synchronized(xmlParser) {
	        	tempDOM = xmlParser.parse(filePath);
	        	if (xmlParser.anyErrors())
	            {
	                throw new Exception(xmlParser.getErrorMsgString());
	            }
        	}
        }

        return tempDOM;
    }	    
    
	/**
	 * A convenience function to display an error key (see nxsl_messages.properties) to the system error device
	 * @param key - key from the properties file
	 * @param param - parameter to pass to the error key
	 */
	public static void showError(String key, String param)
	{
		System.err.println(constructMessage(key, new String[]{param}));
	}

	/**
	 * Constructs a message given a key and list of parameters
	 * @return The formatted message (or just the key string if the key
	 * 		   couldn't be found
	 */
	public static String constructMessage(String key, Object parms[])
	{
		// Any key missing from the bundle is returned unchanged rather than throwing; a missing
		// bundle itself still throws.
		ResourceBundle messageBundle = ResourceBundle.getBundle("com.novell.xsl.nxsl_messages");
		try {
			key = messageBundle.getString(key);
		}
		catch (MissingResourceException mrx){
			return key;
		}
		if (null == parms)
			return (key);
		// MessageFormat treats single quotes in the bundle text as escapes, so literal apostrophes
		// must be doubled there.
		return MessageFormat.format(key, parms);
	}

}
