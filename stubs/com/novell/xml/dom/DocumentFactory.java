// Stand-in for the outside XML DOM library (not available): hands on to JAXP (javax.xml.parsers).
package com.novell.xml.dom;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Makes DOM documents.
 */
public class DocumentFactory
{
    /** A new, empty, namespace-aware document. */
    public static Document newDocument()
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try
        {
            return factory.newDocumentBuilder().newDocument();
        }
        catch (ParserConfigurationException e)
        {
            throw new IllegalStateException(e.toString());
        }
    }
}
