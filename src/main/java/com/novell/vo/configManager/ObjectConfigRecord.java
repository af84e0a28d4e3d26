package com.novell.vo.configManager;

import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.debug.Debug;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.DOMWriter;
import com.novell.xml.parser.SAXParserImpl;
import com.novell.xml.parser.XMLParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class defines an object configuration record.
 *
 */
public class ObjectConfigRecord implements Serializable
{
	/* Debug File Title */
	private static final  String  DT	= "ObjectConfigRecord";

	// maximum length of the Portal and Object Identifier
	public static final int GUID_LEN = 38;

	/**
	 * Binary record layout, in order: type (4), portal GUID (38, NUL padded), object GUID (38, NUL
	 * padded), scheme ID (4), gadget ID (4), length (4), then length bytes of data.
	 */
	private int      m_iType;        // type of record
	private String   m_sPortalGUID;  // GUID of associated identity
	private String   m_sObjectGUID;  // GUID of associated object
	private int      m_iSchemeID;    // the scheme this record is part of
	private int      m_iGadgetID;    // the gadget ID
	private int      m_iLength;      // length of the object data
	private byte[]   m_bRecordData;  // the object configuration record data
	private File     m_File;         // the file storing the raw data
	private boolean  m_bIsValid;     // true if the data read correctly
	/**
	 * Not serialized, so after deserialization the DOM is null and findFirstElement rebuilds it
	 * from m_bRecordData when that is non-empty.
	 */
	private transient Document  m_dom;

	/**
	 * Constructor for an object configuration record.
	 */
	public ObjectConfigRecord()
	{
		m_sPortalGUID = null;
		m_sObjectGUID = null;
		m_bRecordData = null;
		m_File = null;
		m_bIsValid = false;
		m_dom = null;
	}

	/**
	 * Constructor taking a ConfigSettings object. Assumes ownership of the
	 * ConfigSettings object.
	 *
	 * @param settings the new configuration settings
	 */
	public ObjectConfigRecord(
			ConfigSettings settings)
	{
		m_dom = null;
		if (settings != null)
		{
			// The record keeps the settings' DOM reference itself, so later changes through either
			// object are seen by both.
			m_dom = settings.getDOM();
			if (m_dom != null)
			{
				m_bIsValid = true;
			}
		}
	}

	/**
	 *	Constructor taking a reader containing XML data.
	 *
	 *	@param reader reader containing the XML data.
	 */
	public ObjectConfigRecord(StringReader reader)
	{
		readInput(reader);
	}

	/**
	 *	Constructor taking a stream containing XML data.
	 *
	 *	@param text stream containing the XML data.
	 */
	public ObjectConfigRecord(InputStream text)
	{
		readInputStream(text);
	}

	/**
	 *	Constructor taking a document object.
	 *
	 *	@param dom Fully populated document object.
	 */
	public ObjectConfigRecord(Document dom)
	{
		m_dom = dom;
		if (m_dom != null)
			m_bIsValid = true;
	}

	/**
	 * Constructor for an object configuration record.
	 *
	 * @param objectGUID the object to which the configuration data applies
	 * @param schemeID the scheme identifier this configuration data applies to
	 * @param gadgetID the gadget identifier this configuration data applies to
	 * @param length the length of the data for the configuration settings
	 */
	public ObjectConfigRecord(
		String      objectGUID,
		int         schemeID,
		int         gadgetID,
		int         length)
	{
		// The portal GUID always comes from ConfigManager here; only the object GUID is supplied
		// by the caller.
		m_sPortalGUID = ConfigManager.getPCOID();
		m_sObjectGUID = objectGUID;
		m_iSchemeID = schemeID;
		m_iGadgetID = gadgetID;
		m_iLength = length;
	}

	/**
	 *	Read an object configuration xml file into the object.
	 *
	 *	@param	stream	This object contains the xml which defines the
	 *	config manager settings.
	**/
	public void readInputStream(InputStream stream)
	{
		if (stream == null)
		{
			// A null stream clears the DOM but leaves m_bIsValid unchanged.
			m_dom = null;
			return;
		}

		Reader reader = null;

		try
		{
			reader = new InputStreamReader(stream, "UTF8");
		}
		catch (UnsupportedEncodingException e)
		{
			if(Debug.isLoggable(1))
				Debug.log ("Unsupported Encoding", e);
			// On failure the DOM is left as it was and the reader is never created, so there is
			// nothing to close.
			return;
		}

		readInput(reader);

		try
		{
			// Closing the reader also closes the caller's stream, so the stream cannot be reused
			// after this call.
			reader.close();
		}
		catch (IOException e)
		{
			if(Debug.isLoggable(1))
				Debug.log("IOException closing reader" + e);
		}
	}
	/**
	 * Parses XML into m_dom; m_bIsValid is set true on success but never reset to false on a parse
	 * error.
	 */
	public void readInput(Reader reader)
	{

		// Use a SAX parser. We then have a DOM.
		XMLParser xmlParser = new SAXParserImpl();
		m_dom = xmlParser.parse(reader);
		if ( xmlParser.anyErrors() )
		{
			if(Debug.isLoggable(1))
				Debug.log(DT, 3, "Error parsing XML");
			xmlParser.reportErrorMsgs(System.err);
			// A DOM with parse errors is discarded so callers never see a partial tree.
			m_dom = null;
		}

		// Now get rid of all the empty text node children.
		if (m_dom != null)
		{
			// Whitespace-only text nodes are removed so that item(0) lookups in getNodeValue and
			// getNodeValues reach the real text child.
			DOMUtil.stripWhitespace(m_dom);
			m_bIsValid = true;
		}
	}

	/**
	 * Set the record type.
	 *
	 * @param type record type
	 */
	public void setType(
		int         type)
	{
		m_iType = type;
	}

	/**
	 * Get the record type.
	 *
	 * @return the record type
	 */
	public int getType()
	{
		return m_iType;
	}

	/**
	 * Set the Portal identifier.
	 *
	 * @param portalGUID the Portal identifier
	 */
	public void setPCO(
		String      portalGUID)
	{
		m_sPortalGUID = portalGUID;
	}

	/**
	 * Get the Portal identifier.
	 *
	 * @return the Portal identifier
	 */
	public String getPCO()
	{
		return m_sPortalGUID;
	}

	/**
	 * Set the object identifier.
	 *
	 * @param objectGUID the object identifier
	 */
	public void setObjectGUID(
		String      objectGUID)
	{
		m_sObjectGUID = objectGUID;
	}

	/**
	 * Get the object identifier.
	 *
	 * @return the object identifier
	 */
	public String getObjectGUID()
	{
		return m_sObjectGUID;
	}

	/**
	 * Set the scheme identifier.
	 *
	 * @param schemeID the scheme identifier
	 */
	public void setSchemeID(
		int         schemeID)
	{
		m_iSchemeID = schemeID;
	}

	/**
	 * Get the scheme identifier.
	 *
	 * @return the scheme identifier
	 */
	public int getSchemeID()
	{
		return m_iSchemeID;
	}

	/**
	 * Set the gadget identifier.
	 *
	 * @param gadgetID the gadget identifier
	 */
	public void setGadgetID(
		int         gadgetID)
	{
		m_iGadgetID = gadgetID;
	}

	/**
	 * Get the gadget identifier.
	 *
	 * @return the gadget identifier
	 */
	public int getGadgetID()
	{
		return m_iGadgetID;
	}

	/**
	 * Get the file name.
	 *
	 * @return the file name
	 */
	public File getFileName()
	{
		return m_File;
	}

	/**
	 * Return the size of the record.
	 *
	 * @return the size of the record
	 */
	public int getSize()
	{
		int size = 0;
		// Each int is budgeted as its widest decimal form (10 characters), not its 4-byte binary
		// size; with no data the result is 4*10 + 2*38 = 116.
		int lenLen = String.valueOf(Integer.MAX_VALUE).length();  // 10
		size += lenLen;		// m_iType
		size += GUID_LEN;	// m_sPortalGUID
		size += GUID_LEN;	// m_sObjectGUID
		size += lenLen;		// m_iSchemeID
		size += lenLen;		// m_iGadgetID
		size += lenLen; 	// m_iLength
		if (m_bRecordData != null)
		{
			size += m_bRecordData.length;
		}
		return size;
	}

	/**
	 * Set the configuration data.
	 *
	 * @param data the configuration data
	 */
	public void setRecordData(
		byte[]       data)
	{
		// A null array throws NullPointerException here, before any field changes.
		m_iLength = data.length;
		m_bRecordData = new byte[m_iLength];
		Arrays.fill(m_bRecordData, (byte)0);
		// A private copy is stored, so later changes to the caller's array do not affect the
		// record.
		System.arraycopy(data, 0,  m_bRecordData, 0, m_iLength);
	}

	/**
	 * Get the configuration data.
	 *
	 * @return the data
	 */
	public byte[] getRecordData()
	{
		return m_bRecordData;
	}

	/**
	 * Read an object configuration record from an array of bytes
	 *
	 * @param data the input data
	 */
	public void read(
		byte[]       data)
	{
		read(new BufferedInputStream(new ByteArrayInputStream(data)));
	}

	/**
	 * Read an object configuration record from a file
	 *
	 * @param filename the file name
	 */
	public void read(
		File        filename)
	{
		try
		{
			read(new BufferedInputStream(new FileInputStream(filename.getPath())));
			// m_File is only set when the file could be opened; a missing file leaves both it and
			// the validity flag unchanged.
			m_File = filename;
		}
		catch (FileNotFoundException e)
		{
			// NOTE: FileNotFoundException is a sub-class of an IOException
			// The record is not valid so just return. Nothing to read.
		}
		catch (IOException e)
		{
			// The record is not valid, just return.
		}
	}

	public void read(
		BufferedInputStream stream)
	{
		DataInputStream input = null;
		// Cleared first so that every early return below leaves the record invalid.
		m_bIsValid = false;
		try
		{
			input = new DataInputStream(stream);

			// read the object record type
			int iRecType = input.readInt();
			m_iType = iRecType;

			// read in the Portal identifier of the object associated with configuration file
			byte[] acRead = new byte[GUID_LEN];
			// read may return fewer than GUID_LEN bytes without signalling end of stream; only -1
			// is treated as a failure here.
			if (input.read(acRead) == -1)
			{
				input.close();
				return;
			}
			String temp = new String(acRead);
			// GUIDs shorter than GUID_LEN are NUL padded on write, so the string is cut at the
			// first NUL.
			int i = temp.indexOf((char)0);
			if (i != -1)
			{
				temp = temp.substring(0, i);
			}
			m_sPortalGUID = temp;

			// read in the object identifier of the object associated with configuration file
			acRead = new byte[GUID_LEN];
			if (input.read(acRead) == -1)
			{
				input.close();
				return;
			}
			temp = new String(acRead);
			i = temp.indexOf((char)0);
			if (i != -1)
			{
				temp = temp.substring(0, i);
			}
			m_sObjectGUID = temp;

			// read in the scheme id
			int iSchemeID = input.readInt();
			m_iSchemeID = iSchemeID;

			// read in the gadget id
			int iGadgetID = input.readInt();
			m_iGadgetID = iGadgetID;

			// read in the configuration file size
			int iLength = input.readInt();
			m_iLength = iLength;
			// Lengths above 64 KiB or below zero are rejected before allocating, but m_iLength
			// already holds the bad value.
			if (iLength > 65536)
			{
				input.close();
				return;
			}
			if (iLength < 0)
			{
				input.close();
				return;
			}

			// read in the configuration file contents
			m_bRecordData = new byte[iLength];
			// A short read is not detected; the unread tail of the buffer stays zero.
			if (input.read(m_bRecordData) == -1)
			{
				input.close();
				return;
			}

			// Also closes the caller's stream; the record is valid only when every field was read.
			input.close();
			m_bIsValid = true;
		}
		catch (IOException e)
		{
			m_bIsValid = false;
		}
	}

	/**
	 * Write an object configuration record. The object record should be read in
	 * with a portal identifier, object identifier, and data in order for this method to
	 * write.
	 * 
	 * @exception PortalDirectoryException thrown if write fails
	 */
	public byte[] write() throws PortalDirectoryException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The buffered stream is flushed by the close in write(stream); without it toByteArray
		// would return nothing.
		write(new BufferedOutputStream(out));
		return out.toByteArray();
	}

	/**
	 * Write an object configuration record. The object record should be read in
	 * with a portal identifier, object identifier, and data in order for this method to
	 * write.
	 * 
	 * @param filename the output file name
	 * @exception PortalDirectoryException thrown if write fails
	 */
	public void write(
		File        filename) throws PortalDirectoryException
	{
		try
		{
			write(new BufferedOutputStream(new FileOutputStream(filename.getPath())));
		}
		catch (FileNotFoundException e)
		{
			// The file could not be opened, so report the failure.
			throw new PortalDirectoryException(e.getMessage());
		}
	}

	public void write(BufferedOutputStream stream) throws PortalDirectoryException
	{

		// The Portal identifier is not valid
		if (m_sPortalGUID == null)
		{
			ResourceBundle resBundle = ConfigManager.getResourceBundle();
			throw new PortalDirectoryException(resBundle.getString("Portal_GUID_is_not"));
		}

		// The object identifier is not valid
		if (m_sObjectGUID == null)
		{
			ResourceBundle resBundle = ConfigManager.getResourceBundle();
			throw new PortalDirectoryException(resBundle.getString("Object_GUID_is_not"));
		}

		// The record data is not valid
		if (m_bRecordData == null)
		{
			ResourceBundle resBundle = ConfigManager.getResourceBundle();
			throw new PortalDirectoryException(resBundle.getString("Record_data_is_not"));
		}

		try
		{
			// Header order must match read(BufferedInputStream) exactly, or records written here
			// cannot be read back.
			DataOutputStream output = new DataOutputStream(stream);
			// write out m_iType
			output.writeInt(m_iType);

			// write out m_sPortalGUID
			int iLen = Math.min(GUID_LEN, m_sPortalGUID.length());
			byte[] acBuffer = new byte[GUID_LEN];
			Arrays.fill(acBuffer, (byte)0);
			// Longer GUIDs are truncated to 38 bytes and shorter ones NUL padded, giving a
			// fixed-width field.
			System.arraycopy(m_sPortalGUID.getBytes(), 0, acBuffer, 0, iLen);
			output.write(acBuffer);

			// write out m_sObjectGUID
			iLen = Math.min(GUID_LEN, m_sObjectGUID.length());
			acBuffer = new byte[GUID_LEN];
			Arrays.fill(acBuffer, (byte)0);
			System.arraycopy(m_sObjectGUID.getBytes(), 0, acBuffer, 0, iLen);
			output.write(acBuffer);

			// write out m_iSchemeID
			output.writeInt(m_iSchemeID);

			// write out m_iGadgetID
			output.writeInt(m_iGadgetID);

			// write out m_iLength
			output.writeInt(m_iLength);

			// write out m_bRecordData
			output.write(m_bRecordData);

			// close the output stream
			output.close();
		}
		catch (IOException e)
		{
			throw new PortalDirectoryException(e.getMessage());
		}
	}

	/**
	 * Writes the DOM for the data in xml format to the specified file.
	 *
	 * @param  file Destination file where the DOM should be written
	 * as XML.
	 * @exception FileNotFoundException thrown if specified <code>File</code>
	 * does not exist.
	 * @exception IOException If some other <code>IOException</code> occurs.
	 */
	public void writeDomData(File file)
	throws FileNotFoundException, IOException
	{
		// With no DOM nothing is written and no file is created.
		if (m_dom == null)
			return;

		// Eliminate all Text nodes in the DOM that have nothing but
		// whitespace in them.
		DOMUtil.stripWhitespace(m_dom);

		// This is the buffer we're going to write the DOM info too.
		FileOutputStream fileStream = new FileOutputStream(file.getPath());
		Writer fileWriter = new BufferedWriter(
									new OutputStreamWriter(
										fileStream, "UTF8"));
		DOMWriter writer = new DOMWriter(m_dom, fileWriter);
		writer.setWriteDeclaration(true);
		writer.setIndent(true);
		writer.write();
		writer.flush();
		// If any step throws, the file stream is not closed.
		fileWriter.close();
	}

	/**
	 *	Find the first node that matches the path of elements specified by the
	 *	'elementPath' parameter.
	 *
	 *	@param	elementPath	The element path (as an element and its ancestors)
	 *	to traverse the tree and find.  Each element is separated by a '\'
	 *	character.  For example, "mygadget\foo\goah".  If the global node does
	 *	not match the first element, then the search will fail.
	 *
	 *	@return	Node	If successful, this is the node that matched the path
	 *	specified.  Otherwise, null.
	 */
	public Node findFirstElement(
		String elementPath)
	{
		Node global = null;
		Document dom = null;

		// If we already have a DOM (i.e., have read the raw data already), then
		// no need to read it again.
		if (m_dom != null)
		{
			// A cached DOM always wins over m_bRecordData, even if setRecordData has since
			// replaced the data.
			dom = m_dom;
		}
		// Otherwise, build a DOM of the raw data in this record and cache
		// that DOM.
		else if ((m_bRecordData != null) && (m_bRecordData.length > 0))
		{
			// These vars are used for reading data from the byte array.
			ByteArrayInputStream byteStream =
					new ByteArrayInputStream(m_bRecordData);
			XMLParser xmlParser = new SAXParserImpl();
			Reader reader = null;

			try
			{
				reader = new InputStreamReader(byteStream, "UTF8");
			}
			catch (UnsupportedEncodingException e)
			{
				if(Debug.isLoggable(1))
					Debug.log ("Unsupported Encoding - findFirstElement", e);
				return null;
			}

			// Use a SAX parser.  We then have a DOM.
			m_dom = xmlParser.parse(reader);
			if (xmlParser.anyErrors())
			{
				if(Debug.isLoggable(3))
					Debug.log(DT, 3, "Error parsing XML");
				xmlParser.reportErrorMsgs(System.err);
				// A parse failure leaves m_dom null, so the parse is tried again on the next call.
				m_dom = null;
			}

			// Now get rid of all the empty text node children.
			if (m_dom != null)
			{
				DOMUtil.stripWhitespace(m_dom);
			}

			dom = m_dom;
		}

		// At this point, if a DOM was built (i.e., the resource is non-empty)
		// then find the first occurence of the path specified.
		if (m_dom != null)
		{
			global = findNode(dom, elementPath);
		}

		return global;
	}

	/**
	 * Finds the first element in the configuration file that matches
	 * the given name starting at the root node indicated.
	 *
	 * @param globalRoot  Starting point for searching for the element.
	 * @param elementPath Name of the element to find.
	 *
	 * @return The found element. If not found return null.
	 */
	public Node findFirstElement(Node globalRoot, String elementPath)
	{
		Node element = null;
		// The starting node's own name is prefixed because traverseFind matches the first path
		// element against that node, so the caller passes a path relative to globalRoot.
		StringBuffer path = new StringBuffer(globalRoot.getNodeName().length()
											 + elementPath.length() + 2);
		path.append(globalRoot.getNodeName());
		path.append("\\");
		path.append(elementPath);
		element = findNode(globalRoot, path.toString());
		return element;
	}

	/**
	 * Finds the next <code>Node</code> of the same type and name.
	 *
	 * @param node Node used for the name and type of the sibling
	 * that is to be found.
	 *
	 * @return The next sibling element with the same name, or null
	 * if there is none.
	 */
	public static Node findNextElement(Node node)
	{
		// Any elements next to it have to be the same name and same type.
		// We're looking for the next element so start with the next.
		Node nextElement = node;
		do
		{
			// Only later siblings are scanned; text, comment and other non-element nodes are
			// skipped.
			nextElement = nextElement.getNextSibling();
		} while ((nextElement != null) &&
				(((nextElement.getNodeType() !=
					Node.ELEMENT_NODE)) ||
				!nextElement.getNodeName().equals(
						node.getNodeName())));

		return nextElement;
	}

	/**
	 * Returns a <code>Hashtable</code> with all of the node settings
	 * as values in the <code>Hashtable</code> for each child setting
	 * on the <code>Node</code>. As each node could have more than one
	 * of each setting, the value for each key in the <code>Hashtable</code>
	 * is a <code>Vector</code> containing all possible values for that
	 * particular node setting. The <code>Node</code> is assumed to be
	 * structured similar to this:<br>
	 * <code><pre>
	 *  &lt;SampleNode&gt;
	 *		&lt;Setting1&gt;value1 for setting one&lt;/Setting1&gt;
	 *		&lt;Setting2&gt;value for setting two&lt;/Setting2&gt;
	 *		&lt;Setting3&gt;
	 *			value 1 for setting three
	 *		&lt;/Setting3&gt;
	 *		&lt;Setting3&gt;
	 *			value 2 for setting three
	 *		&lt;/Setting3&gt;
	 *	&lt;/SampleNode&gt;
	 * </pre></code> This example could be used for reading
	 * in the GlobalData node and all objects on that node. In that
	 * case the node passed in would be SampleNode.
	 *
	 */
	public static Hashtable getNodeSettingsTable(Node node)
	{
		Hashtable settings = new Hashtable();

		String  settingName = null;
		Vector  currentSettingValues = null;
		Node    currentNode = null;
		Node    currentNodeChild = null;
		String  currentNodeChildValue = null;

		NodeList nodeList = node.getChildNodes();

		if (nodeList != null)
		{
			int nodeLength = nodeList.getLength();

			for (int i = 0; i < nodeLength; i++)
			{
				currentNode = nodeList.item(i);
				// Only element children become settings; text directly under the node is ignored.
				if (currentNode.getNodeType() != Node.ELEMENT_NODE)
				{
					continue;
				}
				settingName = currentNode.getNodeName();

				if (null != settingName)
				{
					NodeList nodeChildList = currentNode.getChildNodes();

					if (nodeChildList != null)
					{
						int length = nodeChildList.getLength();

						for (int j = 0; j < length; j++)
						{
							currentNodeChild = nodeChildList.item(j);
							// Every non-blank text-bearing child is added, so an element with
							// several text pieces contributes several values.
							currentNodeChildValue = currentNodeChild.getNodeValue();
							if ((null != currentNodeChildValue) &&
								(0 < currentNodeChildValue.trim().length()))
							{
								currentSettingValues = (Vector)settings.get(settingName);
								if (currentSettingValues != null)
								{
									// Adding another setting to the vector.
									// Fill in the hashtable as we go.
									currentSettingValues.add(currentNodeChildValue);
								}
								else
								{
									// must create a vector of values for this setting.
									currentSettingValues = new Vector();
									currentSettingValues.add(currentNodeChildValue);
									// Keys keep document order in each Vector but the Hashtable
									// itself has no order.
									settings.put(settingName, currentSettingValues);
								}
							}
						}
					}
				}
			}
		}
		return settings;
	}

	/**
	 * Gets the value for the settings indicated. When not found, this method
	 * returns null.
	 *
	 * @param node Where to start looking for the name.
	 * @param settingPath The path to the setting that you're looking for. For
	 * example, if settingName &lt;Setting1&gt; is a child
	 * of &lt;SampleNode&gt; then SampleNode\Setting1 might
	 * be a path.
	 *
	 * @return The value of this indicated setting. Null, if
	 * that setting does not exist.
	 *
	 */
	public static String getNodeValue(Node node, String settingPath)
	{
		String value = null;
		Node  foundNode = null;
		Node  settingChild = null;
		NodeList childNodeList = null;
		StringBuffer path =
				new StringBuffer(node.getNodeName().length() +
								 settingPath.length() + 2);

		path.append(node.getNodeName());
		path.append("\\");
		path.append(settingPath);

		foundNode = ObjectConfigRecord.findNode(node, path.toString());

		if (foundNode != null)
		{
			childNodeList = foundNode.getChildNodes();
			if (childNodeList != null && childNodeList.getLength() > 0)
			{
			// Only the first child is read; for an element whose first child is another element,
			// getNodeValue is null and the String constructor throws.
			settingChild = childNodeList.item(0);
			// Found the node, get the value.
				value = new String(settingChild.getNodeValue());
			}
		}

		return value;
	}

	/**
	 * Gets the values for the settings indicated. When not found, this method
	 * returns an empty vector.
	 *
	 * @param node Where to start looking for the name.
	 * @param settingPath The path to the setting that you're looking for. For
	 * example, if settingName &lt;Setting1&gt; is a child
	 * of &lt;SampleNode&gt; then SampleNode\Setting1 might
	 * be a path.
	 *
	 * @return The values of this indicated settings. Empty, if
	 * no setting exists that fill that description.
	 *
	 */
	public static Vector getNodeValues(Node node, String settingPath)
	{
		Vector values = new Vector();
		Node  currentNode = null;
		Node  settingChild = null;
		NodeList nodeChildlist = null;
		StringBuffer path =
				new StringBuffer(node.getNodeName().length() +
								 settingPath.length() + 2);

		path.append(node.getNodeName());
		path.append("\\");
		path.append(settingPath);

		currentNode = ObjectConfigRecord.findNode(node, path.toString());

		// Found the first node, get the rest.
		while (null != currentNode)
		{
			nodeChildlist = currentNode.getChildNodes();
			// Found the node, pull out the value.
			if (nodeChildlist != null && nodeChildlist.getLength() > 0 )
			{
			settingChild = nodeChildlist.item(0);

			values.addElement(new String(settingChild.getNodeValue()));
			}
			// Repeated siblings with the same name are collected in order, for example several
			// Setting3 elements.
			currentNode = ObjectConfigRecord.findNextElement(currentNode);
		}

		return values;
	}

	//--------------------------------------------------------------------------
	// Helper methods for finding a name in a DOM.
	//--------------------------------------------------------------------------
	/**
	 * Looks through the DOM starting at the root <code>Node</code> indicated
	 * for the item indicated by the path..
	 *
	 * @param node The root node of the DOM to search.
	 * @param path The parent hierarchy to search with the
	 * elements separated by "\" charcters. For example,
	 * in the DOM configuration file for the global user
	 * attribute scheme the entire DOM looks like this:<br>
	 * <code>
	 *  &lt;GlobalData&gt;
	 *		&lt;Locale&gt;
	 *			&lt;SchemeID&gt;
	 *		&lt;/Locale&gt;
	 *		&lt;User Attributes&gt;
	 *			&lt;Attribute Name&gt;
	 *				&lt;LDAP Name&gt;
	 *				&lt;Presentation Name&gt;
	 *				&lt;Will Appear&gt;
	 *				&lt;Is Searchable&gt;
	 *				&lt;Is Browsable&gt;
	 *				&lt;Should Sort&gt;
	 *			&lt;/Attribute Name&gt;
	 *		&lt;/User Attributes&gt;
	 *		&lt;Attribute Name&gt;
	 *				&lt;LDAP Name&gt;
	 *				&lt;Presentation Name&gt;
	 *				&lt;Will Appear&gt;
	 *				&lt;Is Searchable&gt;
	 *				&lt;Is Browsable&gt;
	 *				&lt;Should Sort&gt;
	 *			&lt;/Attribute Name&gt;
	 *	&lt;/GlobalData&gt;
	 * </code><br>
	 * To get the value for the root element
	 * of &lt;Locale&gt; the path would be
	 * "GlobalData\Locale". To get the values of the individual schemes
	 * for the node &lt;User Attributes&gt; the path would be
	 * "GlobalData\User Attributes".
	 *
	 * @return The first Node found after searching the tree
	 * with the hierarchy pattern found in path. A null is
	 * returned if this hierarchy cannot be found within
	 * the tree.
	 */
	private static Node findNode(Node node, String path)
	{
		Node foundNode = null;

		short type = node.getNodeType();
		// Document or element are the only two types that
		// this method will be searching on.
		if (type == Node.DOCUMENT_NODE)
		{
			// Get the root element of the document and set
			// this as our new root.
			Document document = (Document)node;
			// For a Document the search starts at its root element, so the path's first element
			// must name that root.
			foundNode = traverseFind(document.getDocumentElement(),
									 path, 0);
		}
		else if (type == Node.ELEMENT_NODE)
		{
			foundNode = traverseFind(node, path, 0);
		}
		return (foundNode);
	}

	/**
	 * This method recursively looks through the tree
	 * until it finds the item indicated in the path if
	 * there is one. The behavior of this method relies on the '\'
	 * character being used to demarcate parent/child relationships.
	 *
	 * @param node The current node.
	 * @param path The parent/child path to the item that
	 * this method is looking for.
	 * @param level The current level in the DOM for the
	 * <code>Document</code>. The root element of the document
	 * tree has a level of '0'.
	 *
	 * @return The found Node. Null is the default if none found.
	 */
	private static Node traverseFind(Node node, String path, int level)
	{
		Node foundNode = null;
		Node child = null;
		String pathElement;
		String extrapolatedPath = null;

		if (node == null)
		{
			return foundNode;
		}

		short type = node.getNodeType();
		String elementName;
		NodeList list = null;

		if (type == Node.ELEMENT_NODE)
		{
			// Split off the first path element; the rest is matched
			// against the children.
			int delim = path.indexOf('\\');
			// "A\B\C" splits into "A" for this node and "B\C" for its children.
			if (delim != -1)
			{
				pathElement = path.substring(0, delim);
				extrapolatedPath = path.substring(delim + 1, path.length());
			}
			else
			{
				pathElement = new String(path);
			}
			elementName = node.getNodeName();

			if (elementName.equals(pathElement))
			{
				if (extrapolatedPath == null)
				{
					// The last path element matched, so this node is the result.
					return node;
				}
				list = node.getChildNodes();
				if (list != null)
				{
					// Walk through each child
					int length = list.getLength();
					// Depth first over children, stopping at the first match, so only the earliest
					// match in document order is returned.
					for ( int i = 0; ((i < length) && (foundNode == null) ); i++ )
					{
						child = list.item(i);
						foundNode = traverseFind(child,
												 extrapolatedPath,
												 level + 1);
					}
				}
			}
		}

		return (foundNode);
	}

	/**
	 * 	Converts our internal DOM into the corresponding xml byte stream
	 */
	public void convertDOMtoXML()
	{
		if (m_dom == null)
			return;

		// Remove any extra spaces from the XML tree.
		DOMUtil.stripWhitespace(m_dom);

		// This is the byte array stream where the data will be written.
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		Writer outWriter = null;

		try
		{
			outWriter = new BufferedWriter(
					new OutputStreamWriter(byteStream, "UTF8"));
		}
		catch (UnsupportedEncodingException e)
		{
			if(Debug.isLoggable(1))
				Debug.log ("Unsupported Encoding", e);
			return;
		}

		DOMWriter domWriter = new DOMWriter(m_dom, outWriter);
		domWriter.setWriteDeclaration(true);
		domWriter.setIndent(true);

		try
		{
			domWriter.write();
			domWriter.flush();
			outWriter.close();

			// Set the record data to the UTF-8 byte array
			this.setRecordData(byteStream.toByteArray());
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Returns true if the data read correctly.
	 *
	 * @return true if the data read correctly
	 */
	public boolean isValid()
	{
		return m_bIsValid;
	}

	/**
	 * Returns the data read as a Document object.
	 *
	 * @return the DOMDocument
	 */
	public Document getDOM()
	{
		return m_dom;
	}
}
