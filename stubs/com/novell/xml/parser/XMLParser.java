// Stand-in for the outside XML parser library (not available): hands on to JAXP (javax.xml.parsers).
package com.novell.xml.parser;

import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;

import org.w3c.dom.Document;

/**
 * Parses XML into a DOM. A parse does not throw: it returns null when the document could not be
 * built and keeps the parser's messages, which anyErrors() and the report methods give.
 */
public interface XMLParser
{
    /** Parses a document read from the reader. */
    Document parse(Reader reader);

    /** Parses a document read from the stream. */
    Document parse(InputStream stream);

    /** Parses the document at a URL or, when the string has no URL scheme, a file path. */
    Document parse(String uri);

    /** Whether the last parse reported an error or a fatal error. */
    boolean anyErrors();

    /** Prints the last parse's messages, one a line. */
    void reportErrorMsgs(PrintStream out);

    /** The last parse's messages, one a line. */
    String getErrorMsgString();
}
