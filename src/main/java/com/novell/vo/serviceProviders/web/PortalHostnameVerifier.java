package com.novell.vo.serviceProviders.web;

import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;
import com.novell.vo.sessionManager.DefaultPortalRequest;

import java.net.InetAddress;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * This class is used to verify the certificate name is the same as a DNS name.
 * This helps prevent spoofing of certificates.
 */
public class PortalHostnameVerifier implements HostnameVerifier
{
    private static String DT = "PortalHostNameVerifier";
    
    /**
     * Verify that the hostname we are connecting to matches the name
     * in the certificate.
     * @param urlHostName the name we are connecting to.
     * @param peerSession the SSL session holding the server's certificate chain.
     * @return true is TRUSTED.
     */
    public boolean verify ( String urlHostName, SSLSession peerSession )
    {
        try
        {
            // Only the first certificate in the chain, the server's own, is checked. Any failure,
            // such as an empty chain, rejects the connection.
            String dn = peerSession.getPeerCertificateChain()[0].getSubjectDN().getName();
            return verify ( urlHostName, dn );
        }
        catch ( Exception e )
        {
            Debug.log ( DT, e );
            return false;
        }
    }
    
    /**
     * Accepts on the first check that passes, in this order: config override, registered host
     * name, CN match, port-stripped match, suffix match, IP match.
     */
    public boolean verify ( String urlHostName, String certificateName )
    {
        // first check is the override is set.
        String setting = ConfigManager.getPortalSetting ( "System.OverrideHostNameVerifier", "false" );
        if ( setting.equalsIgnoreCase ( "true" ) )
            return true;
        
        // Secondly - check against our registered hostnames.
        if ( DefaultPortalRequest.isThisNameMyHostName ( urlHostName ) )
            return true;
        
        // Lastly - try to verify it in other ways.
        int cnIndex = certificateName.indexOf("CN=");
        if ( cnIndex > -1 )
        {
            // Pull out the common name.
            int onIndex = certificateName.indexOf(",", cnIndex );
            if ( onIndex == -1 )
                onIndex = certificateName.length();
            // Example: "CN=host.example.com, O=Org" leaves "host.example.com". Without "CN=", the
            // whole certificate name is compared.
            certificateName = certificateName.substring(cnIndex + 3, onIndex );
        }
        // first up - do a plain match
        if ( certificateName.equalsIgnoreCase( urlHostName ) )
            return true;
        
        
        // Then - pull out the host name from the full name.
        // Now - check it out
        String smallHostName = null;
        // Drops any port, so "host:8443" becomes "host".
        int colon = urlHostName.indexOf(":");
        if ( colon != -1 )
        {
            smallHostName = urlHostName.substring(0, colon );
        }
        else
            smallHostName = urlHostName;
        
        
        if ( certificateName.equalsIgnoreCase( smallHostName ) )
        {
            return true;
        }
        if ( smallHostName.endsWith ( certificateName ) )
            return true;

        // next up - check with a more DNS look-up
        try
        {
            // Only a dotted-number host gets past this loop. A part like "www" fails parseInt, and
            // more than four parts overflow the array. Both are caught below and return false. The
            // cast keeps the low byte, so 200 becomes -56, the same octet. Missing parts stay 0,
            // so "10.1" becomes 10.1.0.0.
            byte IP[] = new byte[4];
            int index = 0;
            StringTokenizer t = new StringTokenizer ( smallHostName, "." );
            while ( t.hasMoreElements() )
            {
                String ipString = (String)t.nextElement();
                int ipNumber = Integer.parseInt ( ipString );
                IP [ index++ ] = (byte)ipNumber;
            }
            
            InetAddress internetAddress = InetAddress.getByAddress ( IP );

            // now check the other IP
            InetAddress [] addresses = InetAddress.getAllByName ( certificateName );
            // Accepts if any address the certificate name resolves to equals the host's address.
            for ( int i=0; i<addresses.length; i++ )
            {
                // Find a match and return true
                if ( internetAddress.equals ( addresses[i] ) )
                {
                    return true;
                }
            }
        }
        catch ( Exception e )
        {
            Debug.log ( DT, e );
            return false;
        }

            return false;
    }
}
