// Stand-in for the outside XSLT processor library (not available): the processor hands on to JAXP (javax.xml.transform).
package com.novell.xsl.parser;

import com.novell.xsl.XSLException;

/**
 * A stylesheet could not be compiled.
 */
public class XSLTParserException extends XSLException
{
    public XSLTParserException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
