// Stand-in for the outside XSLT processor library (not available): the processor hands on to JAXP (javax.xml.transform).
package com.novell.xsl;

/**
 * Receives the text of xsl:message instructions and prints it on System.err.
 */
public class DefaultMessageHandler
{
    public void message(String text)
    {
        System.err.println(text);
    }
}
