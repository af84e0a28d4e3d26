package com.novell.vo.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
* A collection of utility methods dealing with Document Object Model (DOM) 
* objects.
*/
public class DOMUtil 
{
	
	/*****************************
	* Constants
	*
	*****************************
	*/
	
	/**
	* Outputs a document in XML format.
	*/
	public static final String METHOD_XML = "xml";
	
	/**
	* Outputs a document in HTML format.
	*/
	public static final String METHOD_HTML = "html";
	
	/**
	* Node name identifying an XSL stylesheet.
	*/
	private static final String MARKER_STYLESHEET	= "xsl:stylesheet";
	
	/**
	* Transforms an XML document back to an XML string.
	*
	* @param	node		Node to serialize.
	* @param	indent	Whether to indent the XML code.
	* @return				XML string.
	*/
	public static String DOMToXML(Node node, boolean indent)
	throws TransformerException
	{
		return ( DOMToXML(node, indent, METHOD_XML) );
	}
	
	/**
	* Transforms an XML document back to a desired representation string.
	*
	* @param	node		Node to serialize.
	* @param	indent	Whether to indent the XML code.
	* @param	method	The desired output method.
	* @return				XML string.
	*/
	public static String DOMToXML(Node node, boolean indent, String method)
	throws TransformerException
	{
		// A transformer with no stylesheet copies the node unchanged into text.
		Transformer trans = TransformerFactory.newInstance().newTransformer();
		Properties op = new Properties();
		op.put("method",method);
		op.put("indent",(indent ? "yes" : "no"));
		trans.setOutputProperties(op);
		
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		Source src = new DOMSource(node);
		trans.transform(src, result);
		
		return ( writer.toString() );
	}
	
	/**
	* Transforms an XML document back to an HTML string.
	*
	* @param	node		Document to transform.
	* @param	style		XSL stylesheet Node to match.
	* @param	indent	Whether to indent the XML code.
	* @return				HTML string.
	*/
	public static String Transform(Node node, Node style, boolean indent)
	throws TransformerException
	{
		return ( Transform(node, style, indent, METHOD_HTML) );
	}
	
	/**
	* Transforms an XML document back to a desired representation string.
	*
	* @param	node		Document to transform.
	* @param	style		XSL stylesheet Node to match.
	* @param	indent	Whether to indent the XML code.
	* @param	method	The desired output method.
	* @return				XML string.
	*/
	public static String Transform(Node node, Node style, boolean indent, String method)
	throws TransformerException
	{
		// The style node must hold an XSL stylesheet. A new factory and transformer are built on
		// every call.
		Transformer trans = TransformerFactory.newInstance().newTransformer(new DOMSource(style));
		Properties op = new Properties();
		op.put("method",method);
		op.put("indent",(indent ? "yes" : "no"));
		trans.setOutputProperties(op);
		
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		Source src = new DOMSource(node);
		trans.transform(src, result);
		
		return ( writer.toString() );
	}
	
	/**
	* Transforms an XML string back to an XML document.
	*
	* @param	is	  InputStream XML source stream.
	* @param	sEncoding Character encoding of is.
	* @return			 XML Document Node.
	*/
	public static Document XMLToDOM(InputStream is, String sEncoding)
		throws ParserConfigurationException, FactoryConfigurationError, SAXException, IOException
	{
		// An unknown encoding name throws UnsupportedEncodingException, which is an IOException.
		return ( XMLToDOM(new InputStreamReader(is, sEncoding)) );
	}
	
	/**
	* Transforms an XML string back to an XML document.
	*
	* @param	src		String XML source.
	* @return			XML Document Node.
	*/
	public static Document XMLToDOM(String src)
	throws ParserConfigurationException, SAXException, IOException
	{
		return ( XMLToDOM(new StringReader(src)) );
	}
	
	/**
	* Transforms an XML string back to an XML document.
	*
	* @param	reader	Reader XML source reader.
	* @return			  XML Document Node.
	*/
	public static Document XMLToDOM(Reader reader)
	throws ParserConfigurationException, FactoryConfigurationError, SAXException, IOException
	{
		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		// Namespace-aware parsing, so prefixed names are bound to their namespaces.
		dbfactory.setNamespaceAware(true);
		// Do not resolve external entities or DTDs, where the parser supports it
		try {
			// A parser that lacks one of these features throws. The exception is ignored, so
			// parsing still goes ahead with the parser's defaults.
			dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
		}
		DocumentBuilder dbuilder = dbfactory.newDocumentBuilder();
		InputSource insource = new InputSource(reader);
		return ( dbuilder.parse(insource) );
	}

	
	public static void mergeNode(Node parent, Node child) {
		Document doc = parent.getOwnerDocument();
		// A node from another document cannot be appended directly. A deep import copies it and
		// leaves the child where it was.
		Node imported = doc.importNode(child, true);
		parent.appendChild(imported);
	}

	/**
	* Copies the children of the first node into the second node.
	*/
	public static void mergeNodeChildren(Node parent, Node mixin) {
		// Copies from the first argument into the second. Importing leaves the source list
		// unchanged while the loop walks it.
		NodeList children = parent.getChildNodes();
		for(int i=0; i<children.getLength(); i++) {
			mergeNode(mixin, children.item(i));
		}
	}

	public static void replaceNode(Node node, Document content) {
		Node parent = node.getParentNode();
		NodeList children = content.getChildNodes();
		for(int i=0; i<children.getLength(); i++) {
			Node child = children.item(i);
			// Only top-level children named xsl:stylesheet (any case) are merged. Their children
			// go to the end of node's parent, not to node's position.
			if (MARKER_STYLESHEET.equalsIgnoreCase(child.getNodeName())) {
				mergeNodeChildren(child, parent );
			}
		}
		// node is removed even when nothing was merged.
		parent.removeChild(node);
	}
	
	/**
	* Resolves a string of node names and uses them to navigate down a Node's
	* children, one level at a time, until the end of the path is reached
	* and a string representation of the subsequent node's value or data
	* value is returned. If the end of the path is not reached, null is returned.
	*
	* @param	node	Starting Node of depth-traversion.
	* @param	name	Full path of relative node names to traverse.
	* @return			Results of traversion.
	*/
	public static String getDescendantNodeValue(Node node, String name)
	{
		// Stays null when the path is not found or no text is present.
		String data = null;
		
		// if name param is null or the length of the name param is 0
		// else path has been traversed to the end
		if( (null == name) || (0 == name.length()) )
		{
			// if the value of node is null
				// loop over nodes children grabing first value or data value
			// else set nodes value as data
			data = node.getNodeValue();
			if(null == data)
			{
				NodeList children = node.getChildNodes();
				int cnt = children.getLength();
				for(int i = 0; (null == data) && (i < cnt); i++)	// continues looping over children
				{																						// until data is found
					Node child = children.item(i);
					// if the nodes type is CDATA or TEXT
					if( (Node.CDATA_SECTION_NODE == child.getNodeType()) || (Node.TEXT_NODE == child.getNodeType()) )
						data = child.getNodeValue();
				}	// end for loop
			}	// end if
		}
		else
		{	// the end of the path has not been reached yet, so continue processing...
			String npart = null;					// will be name of next node in the path
			String spart = null;					// will be the remaining path elements
			// For example, "a/b/c" gives npart "a" and spart "b/c". On the last part spart is
			// null, which ends the recursion in the branch above.
			int i = name.indexOf('/');		// parse path
			if (-1 == i) npart = name;			// if no additional search paths exist,
			else {										// i.e. name contains no '/' but is still the seach criteria
				npart = name.substring(0, i);	// seperate this nodes name from it's path children
				spart = name.substring(i + 1);
			}
			// loop over children
				// if the first child's name matches the next specified path name in name
					// recursively call this method on child
			NodeList children = node.getChildNodes();
			int cnt = children.getLength();
			for (i = 0; i < cnt; i++) {		// loops thru children
				Node child = children.item(i);
				// Follows only the first child with a matching name; same-named siblings after it
				// are never searched.
				if(npart.equals(child.getNodeName()))
					return ( getDescendantNodeValue(child, spart) );
			}	// end loop over children
		}	// end else name  not 0
		return data;
	}	// end nodeValue(Node,String)

}
