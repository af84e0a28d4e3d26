// Stand-in for the outside XML DOM library (not available): hands on to JAXP (javax.xml.transform).
package com.novell.xml.dom;

import java.io.IOException;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Writes a DOM as XML text to a writer, through an identity transform. The XML declaration
 * names UTF-8: callers hand in a UTF-8 writer.
 */
public class DOMWriter
{
    private final Node node;
    private final Writer writer;
    private boolean writeDeclaration;
    private boolean indent;

    public DOMWriter(Node node, Writer writer)
    {
        this.node = node;
        this.writer = writer;
    }

    /** Whether to write the XML declaration first (off by default). */
    public void setWriteDeclaration(boolean writeDeclaration)
    {
        this.writeDeclaration = writeDeclaration;
    }

    /** Whether to indent nested elements (off by default). */
    public void setIndent(boolean indent)
    {
        this.indent = indent;
    }

    public void write() throws IOException
    {
        try
        {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, writeDeclaration ? "no" : "yes");
            t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
            if (indent)
                t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            t.transform(new DOMSource(node), new StreamResult(writer));
        }
        catch (TransformerException e)
        {
            IOException io = new IOException(e.getMessageAndLocation());
            io.initCause(e);
            throw io;
        }
    }

    public void flush() throws IOException
    {
        writer.flush();
    }
}
