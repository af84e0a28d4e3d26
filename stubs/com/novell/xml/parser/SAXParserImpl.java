// Stand-in for the outside XML parser library (not available): hands on to JAXP (javax.xml.parsers).
package com.novell.xml.parser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Namespace-aware, non-validating parser building a DOM through a JAXP DocumentBuilder.
 * Whitespace and comments are kept.
 */
public class SAXParserImpl implements XMLParser
{
    private final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    private final List messages = new ArrayList();
    private boolean errors;

    public SAXParserImpl()
    {
        factory.setNamespaceAware(true);
    }

    public Document parse(Reader reader)
    {
        return parse(new InputSource(reader));
    }

    public Document parse(InputStream stream)
    {
        return parse(new InputSource(stream));
    }

    public Document parse(String uri)
    {
        return parse(new InputSource(toSystemId(uri)));
    }

    public boolean anyErrors()
    {
        return errors;
    }

    public void reportErrorMsgs(PrintStream out)
    {
        for (int i = 0; i < messages.size(); i++)
            out.println(messages.get(i));
    }

    public String getErrorMsgString()
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < messages.size(); i++)
        {
            if (i > 0)
                buf.append('\n');
            buf.append(messages.get(i));
        }
        return buf.toString();
    }

    private Document parse(InputSource source)
    {
        messages.clear();
        errors = false;
        try
        {
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new Collector());
            return builder.parse(source);
        }
        catch (SAXParseException e)
        {
            // Already recorded by the collector.
        }
        catch (SAXException e)
        {
            addError(e.getMessage());
        }
        catch (IOException e)
        {
            addError(e.toString());
        }
        catch (ParserConfigurationException e)
        {
            addError(e.toString());
        }
        return null;
    }

    /** A string with a URL scheme (two letters or more, so not a drive letter) is a URL. */
    private static String toSystemId(String uri)
    {
        int colon = uri.indexOf(':');
        if (colon > 1 && uri.substring(0, colon).matches("[A-Za-z][A-Za-z0-9+.-]*"))
            return uri;
        return new File(uri).toURI().toString();
    }

    private void addError(String message)
    {
        errors = true;
        messages.add("Error: " + message);
    }

    private static String describe(SAXParseException e)
    {
        return (e.getSystemId() != null ? e.getSystemId() + " " : "")
            + "line " + e.getLineNumber() + ", column " + e.getColumnNumber() + ": " + e.getMessage();
    }

    private class Collector implements ErrorHandler
    {
        public void warning(SAXParseException e)
        {
            messages.add("Warning: " + describe(e));
        }

        public void error(SAXParseException e)
        {
            addError(describe(e));
        }

        public void fatalError(SAXParseException e) throws SAXException
        {
            addError(describe(e));
            throw e;
        }
    }
}
