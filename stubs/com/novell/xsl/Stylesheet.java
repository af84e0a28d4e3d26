// Stand-in for the outside XSLT processor library (not available): hands on to JAXP (javax.xml.transform).
package com.novell.xsl;

import com.novell.xsl.parser.XSLTParserException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A compiled XSLT stylesheet. load() compiles a stylesheet DOM into JAXP Templates, with
 * xsl:include and xsl:import resolved against the base URI; process() applies it to a DOM and
 * writes the result to the serializer stream, flushing it at the end.
 */
public class Stylesheet
{
    private Templates templates;
    private String baseURI;
    private OutputStream out;
    private DefaultErrorHandler errorHandler;
    private DefaultMessageHandler messageHandler;

    public void setErrorHandler(DefaultErrorHandler errorHandler)
    {
        this.errorHandler = errorHandler;
    }

    public void setMessageHandler(DefaultMessageHandler messageHandler)
    {
        this.messageHandler = messageHandler;
    }

    /** The URI of the stylesheet itself; relative references in it resolve against this. */
    public void setBaseURI(String baseURI)
    {
        this.baseURI = baseURI;
    }

    public String getBaseURI()
    {
        return baseURI;
    }

    /** Where process() writes its output. */
    public void setSerializerStream(OutputStream out)
    {
        this.out = out;
    }

    /** Compiles the stylesheet document. */
    public void load(Document xsl) throws XSLException
    {
        TransformerFactory factory = TransformerFactory.newInstance();
        if (errorHandler != null)
            factory.setErrorListener(errorHandler);
        try
        {
            templates = factory.newTemplates(new DOMSource(xsl, baseURI));
        }
        catch (TransformerException e)
        {
            throw new XSLTParserException("Cannot compile stylesheet " + baseURI + ": "
                                          + e.getMessageAndLocation(), e);
        }
    }

    /**
     * Applies the stylesheet to a source tree whose relative references resolve against
     * sourceURI. The flag tells whether the source's whitespace was already stripped; JAXP
     * applies xsl:strip-space itself, so it changes nothing here.
     */
    public void process(Node source, URL sourceURI, boolean alreadyStripped) throws XSLException
    {
        process(source, sourceURI.toExternalForm(), alreadyStripped);
    }

    /**
     * As above, with the URI as a string. A document fragment is processed as a document
     * holding copies of its element, comment and processing-instruction children.
     */
    public void process(Node source, String sourceURI, boolean alreadyStripped) throws XSLException
    {
        if (templates == null)
            throw new XSLException("No stylesheet loaded", null);
        try
        {
            if (source.getNodeType() == Node.DOCUMENT_FRAGMENT_NODE)
                source = toDocument(source);
            Transformer transformer = templates.newTransformer();
            transformer.setErrorListener(new Listener());
            transformer.transform(new DOMSource(source, sourceURI), new StreamResult(out));
            out.flush();
        }
        catch (TransformerException e)
        {
            throw new XSLException("Cannot apply stylesheet " + baseURI + ": "
                                   + e.getMessageAndLocation(), e);
        }
        catch (IOException e)
        {
            throw new XSLException("Cannot write output of stylesheet " + baseURI, e);
        }
    }

    private static Document toDocument(Node fragment) throws TransformerException
    {
        Document doc = com.novell.xml.dom.DocumentFactory.newDocument();
        for (Node child = fragment.getFirstChild(); child != null; child = child.getNextSibling())
        {
            short type = child.getNodeType();
            if (type == Node.ELEMENT_NODE || type == Node.COMMENT_NODE
                || type == Node.PROCESSING_INSTRUCTION_NODE)
                doc.appendChild(doc.importNode(child, true));
        }
        return doc;
    }

    /**
     * JAXP hands xsl:message text to the listener as a warning with no location and no cause;
     * those go to the message handler, everything else to the error handler.
     */
    private class Listener implements ErrorListener
    {
        public void warning(TransformerException e) throws TransformerException
        {
            if (messageHandler != null && e.getLocator() == null && e.getCause() == null)
                messageHandler.message(e.getMessage());
            else if (errorHandler != null)
                errorHandler.warning(e);
        }

        public void error(TransformerException e) throws TransformerException
        {
            if (errorHandler != null)
                errorHandler.error(e);
        }

        public void fatalError(TransformerException e) throws TransformerException
        {
            if (errorHandler != null)
                errorHandler.fatalError(e);
            throw e;
        }
    }
}
