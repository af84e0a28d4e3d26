/*
 * Adds a Basic Authorization header to outbound HTTP connections. doYouOwnThisURL must run first.
 * It looks up Basic credentials for the full URL, then for its host, then in a legacy session
 * attribute, and stores the result in the basicCred field. getConnection then reads that field to
 * build the header. The field belongs to the instance, so credentials found by one lookup are used
 * by the next getConnection call on the same object.
 */
package com.novell.vo.serviceProviders.web;

import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.authentication.BasicCredentials;
import com.novell.vo.debug.Debug;
import com.novell.vo.sessionManager.PortalSession;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;


/**
 * URL provider that adds a Basic Authorization header to the connection
 * when Basic credentials are known for the requested URL.
 */

public class SecretStoreConnection implements URLProvider
{
    /**
     * Set by doYouOwnThisURL and read by getConnection; null means no credentials were found.
     */
    private BasicCredentials basicCred = null;
    private static final String  DT = "SecretStoreConnection";
    
    public SecretStoreConnection()
    {};
    
    public URLConnection getConnection ( PortalSession session, URLConnection conn,
                                         String urlToGetTo )
    {
        // The cast requires an HttpURLConnection; any other connection type throws
        // ClassCastException.
        HttpURLConnection httpConn = (HttpURLConnection)conn;
        BasicCredentials bv = basicCred;
        if ( ( bv != null ) )
        {
            try
            {
                // Builds user:password and Base64-encodes it with the platform default charset,
                // e.g. user "a" and password "b" give "a:b" and the header "Basic YTpi".
                StringBuffer  sb = new StringBuffer ();
                sb.append( bv.getUserName() );
                sb.append( ":" );
                sb.append( bv.getPassword() );
            
                String userInfo = new String ( sb );  
                String encodedUserPwd = java.util.Base64.getEncoder().encodeToString ( userInfo.getBytes() );
                
                // The buffer is emptied and reused to build the header value.
                sb.setLength( 0 );
                
                sb.append( "Basic " );
                sb.append( encodedUserPwd );
                
                httpConn.setRequestProperty ( "Authorization", new String(sb) );
            }
            catch ( IllegalArgumentException iae )
            {
                Debug.log( DT, 3, iae );
            }
        }
        return httpConn;
    }
    
    private BasicCredentials getBasicObject ( PortalSession session,
                                              URL subURL, String urlToGetTo  )
    {
        Object basicVariable = null;
        
        // First try the full URL.
        try
        {
            // Lookup failures are swallowed, so an exception falls through to the next source just
            // as a null result does.
            basicVariable = (BasicCredentials)AuthenticationManager.getCredentials( session, "Basic", subURL.toString(), urlToGetTo );
        }
        // ignore
        catch ( Exception e)
        {}
        
        
        // Then try the host portion
        if ( basicVariable == null )
        {
            try
            {
                basicVariable = (BasicCredentials)AuthenticationManager.getCredentials( session, "Basic", subURL.getHost(), urlToGetTo );
            }
            // ignore
            catch ( Exception e)
            {}
        }
        
        // Now, try the legacy, look on the session method
        if ( basicVariable == null )
        {
            // The legacy attribute is removed once it is read, so it serves only a single lookup.
            basicVariable = session.getAttribute( "BasicInfo" );
            if ( basicVariable != null )
                session.removeAttribute( "BasicInfo" );
        }   
        
        // Now check the type
        if ( ( basicVariable != null ) &&
             ( !basicVariable.getClass().getName().equals( "com.novell.vo.authentication.BasicCredentials" ) ) )
            basicVariable = null;
        
        // Any value whose class is not exactly BasicCredentials, including a subclass, was set to
        // null above, so this cast only sees null or that class.
        return (BasicCredentials)basicVariable;
    }
	
    public boolean doYouOwnThisURL ( PortalSession session , URL subURL, String urlToGetTo)
    {
        // Overwrites basicCred on each call, so a miss clears credentials left by an earlier URL.
        basicCred = getBasicObject ( session, subURL, urlToGetTo );
        if ( basicCred != null )
            return true;
        return false;
    }

}
