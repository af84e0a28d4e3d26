/*
 * An IOException subtype for errors on the server connection, carrying either no message or a
 * given one, plus four fixed message texts for known failure kinds.
 */
package com.novell.vo.serviceProviders.web;

import java.io.IOException;

/**
 * This exception is thrown and parsed for returning errors associated with
 * the server connection.
 */

public class PortalURLException extends IOException
{

    /**
     * Each constant is a distinct String instance, built with the String constructor rather than
     * taken from a literal.
     */
    public static final String  UNKNOWN_CONNECTION_FAILURE = new String ( "Unknown Connection Failure" );
    public static final String  BASIC_REQUIRED = new String ( "Basic Required" );
    public static final String  SERVICE_UNAVAILABLE = new String ( "Service can not be reached" );
    public static final String  PAGE_NOT_MODIFIED = new String ( "304 - Page Not Modified" );

    public PortalURLException ()
    {
        super();
    }

    public PortalURLException ( String newMessage )
    {
        super ( newMessage );
    }


}
