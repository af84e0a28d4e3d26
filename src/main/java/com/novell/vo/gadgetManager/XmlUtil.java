package com.novell.vo.gadgetManager;

import com.novell.vo.debug.Debug;
import com.novell.xml.util.XMLUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A set of Static utilities for writing and processing xml
 * 
 *
 */
public class XmlUtil {
	///////////////////////////////////////////////////////////////////////////////
	// Utilities for writing XML
	///////////////////////////////////////////////////////////////////////////////

	/**
	 * write out an xml tag without any properties or child tags
	 */
	public static void writeTag(String tagName, String tagValue,
			BufferedWriter buf) throws IOException {
		writeTag(tagName, null, tagValue, buf);
	}

	/**
	 * write out an xml tag without any properties with the tag value written as
	 * CDATA
	 */
	public static void writeCDataTag(String tagName, String tagValue,
			BufferedWriter buf) throws IOException {
		writeTag(tagName, null, tagValue, buf, true);
	}

	/**
	 * write out an xml tag without any child tags
	 */
	public static void writeTag(String tagName, Properties props, String tagValue,
			BufferedWriter buf) throws IOException {
		writeTag(tagName, props, tagValue, buf, false);
	}

	/**
	 * write out an xml tag without any child tags
	 * 
	 * @param asCData
	 *            to make the tag data into a CData section
	 */
	public static void writeTag(String tagName, Properties props, String tagValue,
			BufferedWriter buf, boolean asCData) throws IOException {
		// A null tag name or buffer writes nothing at all.
		if ((null == tagName) || (null == buf)) {
			return;
		}
		writeStartTag(tagName, props, buf);
		if (null != tagValue) {
			if (asCData) {
				// The value is escaped before the CDATA markers are written so its own "]]>"
				// cannot end the section early.
				tagValue = encodeCDataString(tagValue);
				buf.write(XmlUtil.CDATA_START);
			}
			// Without asCData the value is written as given, with no XML escaping.
			buf.write(tagValue);
			if (asCData)
				buf.write(XmlUtil.CDATA_END);
		}
		writeEndTag(tagName, buf);
	}
	/**
	 * write out the start tag without any properties
	 * 
	 * @param tagName
	 *            the xml tag name of the start element
	 */
	public static void writeStartTag(String tagName, BufferedWriter buf) throws IOException {
		writeStartTag(tagName, null, buf);
	}

	/**
	 * write out the start tag and it's properties
	 * 
	 * @param tagName
	 *            the xml tag name of the start element
	 * @param props
	 *            may be null
	 */
	public static void writeStartTag(String tagName, Properties props, BufferedWriter buf)
			throws IOException {
		if ((null != tagName) && (null != buf)) {
			buf.write("<");
			buf.write(tagName);
			if (null != props) {
				// Attribute values are XML-escaped, names are not; properties with a null value
				// are skipped.
				Enumeration e = props.propertyNames();
				while (e.hasMoreElements()) {
					String n = (String) e.nextElement();
					String v = props.getProperty(n);
					if (null != v) {
						buf.write(" ");
						buf.write(n);
						buf.write("=\"");
						buf.write(XMLUtil.escape(v));
						buf.write("\"");
					}
				}
			}
			buf.write(">");
		}
	}

	/**
	 * write out the end tag for the given tag name
	 * 
	 * @param tagName
	 *            the tag name of the end tag
	 */
	public static void writeEndTag(String tagName, BufferedWriter buf) throws IOException {
		// No null check here, unlike writeStartTag; a null buffer throws.
		buf.write("</");
		buf.write(tagName);
		buf.write(">");
	}

	/**
	 * write out an xml tag without any properties or child tags
	 */
	public static void writeTag(String tagName, String tagValue, StringBuffer buf) {
		writeTag(tagName, null, tagValue, buf);
	}

	/**
	 * write out an xml tag without any properties with the tag value written as
	 * CDATA
	 */
	public static void writeCDataTag(String tagName, String tagValue, StringBuffer buf) {
		writeTag(tagName, null, tagValue, buf, true);
	}

	/**
	 * write out an xml tag without any child tags
	 */
	public static void writeTag(String tagName, Properties props, String tagValue,
			StringBuffer buf) {
		writeTag(tagName, props, tagValue, buf, false);
	}

	/**
	 * write out an xml tag without any child tags
	 * 
	 * @param asCData
	 *            to make the tag data into a CData section
	 */
	public static void writeTag(String tagName, Properties props, String tagValue,
			StringBuffer buf, boolean asCData) {
		if ((null == tagName) || (null == buf)) {
			return;
		}
		writeStartTag(tagName, props, buf);
		if (null != tagValue) {
			if (asCData) {
				tagValue = encodeCDataString(tagValue);
				buf.append(XmlUtil.CDATA_START);
			}
			buf.append(tagValue);
			if (asCData)
				buf.append(XmlUtil.CDATA_END);
		}
		writeEndTag(tagName, buf);
	}
	/**
	 * write out the start tag without any properties
	 * 
	 * @param tagName
	 *            the xml tag name of the start element
	 */
	public static void writeStartTag(String tagName, StringBuffer buf) {
		writeStartTag(tagName, null, buf);
	}

	/**
	 * write out the start tag and it's properties
	 * 
	 * @param tagName
	 *            the xml tag name of the start element
	 * @param props
	 *            may be null
	 */
	public static void writeStartTag(String tagName, Properties props, StringBuffer buf) {
		if ((null != tagName) && (null != buf)) {
			buf.append("<");
			buf.append(tagName);
			if (null != props) {
				Enumeration e = props.propertyNames();
				while (e.hasMoreElements()) {
					String n = (String) e.nextElement();
					String v = props.getProperty(n);
					if (null != v) {
						buf.append(" ");
						// Attribute values are XML-escaped, names are not, as in the
						// BufferedWriter version, so output matches it for the same
						// properties.
						buf.append(n);
						buf.append("=\"");
						buf.append(XMLUtil.escape(v));
						buf.append("\"");
					}
				}
			}
			buf.append(">");
		}
	}

	/**
	 * write out the end tag for the given tag name
	 * 
	 * @param tagName
	 *            the tag name of the end tag
	 */
	public static void writeEndTag(String tagName, StringBuffer buf) {
		buf.append("</");
		buf.append(tagName);
		buf.append(">");
	}
	/*
	 * make sure it isn't possible that you can break out of CDATA section by
	 * inserting a terminating ']]>' string in the text string
	 */
	private static String encodeCDataString(String s) {
		// Each "]]>" is split after "]]" by closing and reopening the section, for example "a]]>b"
		// becomes "a]]]]><![CDATA[>b", which rejoins to the original text when parsed.
		int fromIndex = 0;
		int count2 = XmlUtil.CDATA_END.length() - 1;
		int i;
		while ((i = s.indexOf(XmlUtil.CDATA_END, fromIndex)) != -1) {
			String s1 = s.substring(0, i + count2);
			String s2 = s.substring(i + count2);
			s = s1 + XmlUtil.CDATA_END + XmlUtil.CDATA_START + s2;
			// Searching resumes past the inserted markers so the same terminator is not found
			// again.
			fromIndex = i + XmlUtil.CDATA_END.length() + XmlUtil.CDATA_START.length();
		}
		return s;
	}

	/**
	 * Returns null when source is null or serialization fails; failures are only logged. Output is
	 * decoded as UTF-8.
	 */
	public static String domToXML(org.w3c.dom.Document source, boolean prettyFormat, boolean includeXMLDecl) {
		String xmlStr = null;
		//Create an output stream
		if (source != null) {
			ByteArrayOutputStream outXMLStream = new ByteArrayOutputStream();
		
			// Use a Transformer for output
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer theTransformer;
			try {
				theTransformer = tFactory.newTransformer();
				theTransformer.setOutputProperty(OutputKeys.INDENT, prettyFormat?"yes":"no");    
				theTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
						includeXMLDecl?"no":"yes");					
				theTransformer.setOutputProperty(OutputKeys.METHOD, "xml");
				
				DOMSource theDomSource = new DOMSource(source);
				StreamResult result = new StreamResult(outXMLStream);
				try {
					theTransformer.transform(theDomSource, result);
					xmlStr = outXMLStream.toString("UTF-8");
				} catch (TransformerException e) {
					Debug.log(DT, e);
				} catch (UnsupportedEncodingException e) {
					Debug.log(DT, e);
				}
			} catch (TransformerConfigurationException e) {
				Debug.log(DT, e);
			}
		}
		return xmlStr;
	}
	
	public static Node findFirstElement(Document doc, String name) {
		Node node = null;
		if (doc != null) {
			node = findNode(doc, name);
		}
		return node;
	}
	/**
	 * find a node relative to another.
	 **/
	public static Node findFirstElement(Node relativeTo, String name) {
		Node node = null;
		StringBuffer str = new StringBuffer(relativeTo.getNodeName());
		str.append("\\");
		str.append(name);
		node = findNode(relativeTo, str.toString());
		return node;
	}
	/**
	 * Skips to the next sibling element with the same name as node, or returns null when none
	 * follows.
	 */
	public static Node findNextElement(Node node) {
		Node next = node;
		do {
			next = next.getNextSibling();
		} while ((next != null) && ((Node.ELEMENT_NODE != next.getNodeType()) || !next.getNodeName().equals(node.getNodeName())));
		return next;
	}
	///////////////////////////////////////////////////////////////////////////
	// utilities for reading XML
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Given a node and an attribute name associated with that node, return the value of the attribute.
	 */
	public static String getNodeAttributeValue(Node configNode, String attrName) {
		// Null or empty names and nodes without attributes yield null rather than an exception.
		if ((configNode == null) || (attrName == null) || (attrName.length() == 0))
			return null;
		String attrValue = null;
		NamedNodeMap connectorAttrs = null;
		connectorAttrs = configNode.getAttributes();
		if( !((connectorAttrs == null) || (connectorAttrs.getLength() == 0)) ) {
			Node connectorAttr = connectorAttrs.getNamedItem(attrName);
			if (connectorAttr != null) {
				attrValue = connectorAttr.getNodeValue();
			}
		}
		return attrValue;
	}
	/**
	 * Get all the data off child nodes of a node as <childNodeName, <vector of childNodeData> >.
	 * 
	 * @param configNode
	 * @return Hashtable<childNodeName, Vector<childNodeData> > - not for attributes, only for element child nodes.
	 */
	public static Hashtable getNodeSettingsTable(Node configNode) {
		Hashtable settings = new Hashtable();
		Vector settingStrings = null;
		String str = null;
		NodeList knownNodes = null;
		Node knownItem = null;
		String itemName = null;
		Node itemNameNode = null;
		knownNodes = configNode.getChildNodes();
		if (null != knownNodes) {
			int len = knownNodes.getLength();
			for (int i=0; i < len; i++) {
				knownItem = knownNodes.item(i);
				// only deal with element nodes
				if (Node.ELEMENT_NODE == knownItem.getNodeType()) {
					itemName = knownItem.getNodeName();
					itemNameNode = knownItem.getFirstChild();
					if ((null != itemNameNode) && (null != (str = itemNameNode.getNodeValue())) ) {
						if (null != itemName && null != str) {
							settingStrings = (Vector)settings.get(itemName);
							if (null != settingStrings) {
								settingStrings.add(str);
							}
							else {
								settingStrings = new Vector();
								settingStrings.add(str);
								settings.put(itemName, settingStrings);
							}
						}
					}
				}
			}
		}
		return settings;
	}
	/**
	 * get node value of an element which has only one child text node
	 * 
	 * @param parentNode
	 * @param path
	 * @return
	 */
	public static String getNodeValue(Node parentNode, String path) {
		String result = null;
		StringBuffer pathBuf = new StringBuffer(parentNode.getNodeName());
		pathBuf.append("\\");
		pathBuf.append(path);
		Node resultNode = findNode(parentNode, pathBuf.toString());
		NodeList childNodeList = null;
		Node childNode = null;
		if (null != resultNode) {
			childNodeList = resultNode.getChildNodes();
			if ((null != childNodeList) && (1 <= childNodeList.getLength())) {
				childNode = childNodeList.item(0);
				// make a copy so the find document is immediately reclaimable
				result = new String(childNode.getNodeValue());
			}
		}
		return result;
	}
	/**
	 * get the values of a set of nodes from a given path relative to a parent node.
	 * 
	 */
	public static Vector getNodeValues(Node parentNode, String path) {
		Vector result = new Vector();
		StringBuffer pathBuf = new StringBuffer(parentNode.getNodeName());
		pathBuf.append("\\");
		pathBuf.append(path);
		Node resultNode = findNode(parentNode, pathBuf.toString());
		NodeList childNodeList = null;
		Node childNode = null;
		while (null != resultNode) {
			childNodeList = resultNode.getChildNodes();
			if ((null != childNodeList) && (1 <= childNodeList.getLength())) {
				childNode = childNodeList.item(0);
				// make a copy so the find document is immediately reclaimable
				result.addElement(new String(childNode.getNodeValue()));
			}
			resultNode = findNextElement(resultNode);
		}
		return result;
	}
	private static Node findNode(Node node, String name) {
		Node targetNode = null;
		short nodeType = node.getNodeType();
		if (nodeType == Node.DOCUMENT_NODE) {
			targetNode = traverseFind(((Document)node).getDocumentElement(), name, 0);
		}
		else if (nodeType == Node.ELEMENT_NODE) {
			targetNode = traverseFind(node, name, 0);
		}
		return targetNode;
	}
	/**
	 * The first segment must match this node's own name; children are searched depth first and the
	 * first full match wins. _pathPos is carried along but not used.
	 */
	private static Node traverseFind(Node _node, String _name, int _pathPos) {
		Node targetNode = null;
		// the path segments in _name are separated by '\'
		if (null == _node) {
			return targetNode;
		} 
		else if (_node.getNodeType() == Node.ELEMENT_NODE) {
			String thisPathSegment = null;
			String remainingPath = null;
			int delimPos = _name.indexOf('\\');
			if (delimPos != -1) {
				thisPathSegment = _name.substring(0, delimPos);
				remainingPath = _name.substring(delimPos+1, _name.length());
			}
			else {
				thisPathSegment = new String(_name);
			}

			if (_node.getNodeName().equals(thisPathSegment)) {
				// we found it so return it
				if (remainingPath == null) {
					targetNode = _node;
				}
				else {
					// descend into children
					NodeList children = _node.getChildNodes();
					if (null != children) {
						for (int i = 0, size = children.getLength(); (i < size) && (targetNode == null); i++) {
							targetNode = traverseFind(children.item(i), remainingPath, _pathPos+1);
						}
					}
				}
			}
		}
		return targetNode;
	}

	///////////////////////////////////////////////////////////////////////////

	public static String stripWhiteSpace(String str) {
		if (null == str)
			return null;
		if (str.length() == 0)
			return str;
		try {
			boolean somethingWasStripped = true;
			while(somethingWasStripped == true) {
				somethingWasStripped = false;
				if (str.startsWith('\n'+"")) {
					somethingWasStripped = true;
					str = str.substring(str.indexOf('\n'+"")+1);
				}
				else if (str.startsWith('\r'+"")) {
					somethingWasStripped = true;
					str = str.substring(str.indexOf('\r'+"")+1);
				}
				else if (str.startsWith(' '+"")) {
					somethingWasStripped = true;
					str = str.substring(str.indexOf(' '+"")+1);
				}
			}
		} catch (Exception ex){
			str = null;
		}
		return str;
	}
	
	//////////////////////////////////////////////////////////////////////////
	// client actions
	//////////////////////////////////////////////////////////////////////////
	/**
	 * 
	 * @param buf
	 * @throws IOException
	 */
	public static void WriteCloseMyWindowTag(BufferedWriter buf) throws IOException {
		// Writes an empty close-window element that the client acts on.
		XmlUtil.writeTag("com.novell.vo.close-my-window", null, buf);
	}
	//////////////////////
	public static final String DT = "XmlUtil";
	public static final String CDATA_START = "<![CDATA[";
	public static final String CDATA_END = "]]>";
}
