// Stand-in for the outside XSLT processor library (not available): the processor hands on to JAXP (javax.xml.transform).
package com.novell.xsl;

/**
 * A stylesheet could not be loaded or applied.
 */
public class XSLException extends Exception
{
    public XSLException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
