// Stand-in for the outside XSLT processor library (not available): a JAXP ErrorListener (javax.xml.transform).
package com.novell.xsl;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

/**
 * Reports stylesheet compile and run-time problems on System.err. Errors and warnings are
 * printed only when logging of each is turned on; a fatal error always ends the transform.
 */
public class DefaultErrorHandler implements ErrorListener
{
    private boolean logErrors;
    private boolean logWarnings;

    public void setLogErrors(boolean logErrors)
    {
        this.logErrors = logErrors;
    }

    public void setLogWarnings(boolean logWarnings)
    {
        this.logWarnings = logWarnings;
    }

    public void warning(TransformerException e)
    {
        if (logWarnings)
            System.err.println("XSL warning: " + e.getMessageAndLocation());
    }

    public void error(TransformerException e)
    {
        if (logErrors)
            System.err.println("XSL error: " + e.getMessageAndLocation());
    }

    public void fatalError(TransformerException e) throws TransformerException
    {
        if (logErrors)
            System.err.println("XSL fatal error: " + e.getMessageAndLocation());
        throw e;
    }
}
