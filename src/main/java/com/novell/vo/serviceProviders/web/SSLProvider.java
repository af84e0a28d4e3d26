package com.novell.vo.serviceProviders.web;

import java.security.Provider;
import java.security.Security;

/**
 * Security provider that registers the Novell trust manager factory
 * at the top of the JVM's provider list.
 */

public final class SSLProvider extends Provider
{
    private static boolean isInstalled = false;
    
    public SSLProvider()
    {
        super("SSLProvider", 1.0, "My Sample TrustManager Provider");
        put("TrustManagerFactory.NovellJSSE", "com.novell.vo.serviceProviders.web.TrustManagerFactoryImpl");
        // Any construction marks the provider installed. Position 1 in install() gives it the
        // highest preference.
        isInstalled = true;
   }
    

    
    public static synchronized void install()
    {
        if ( !isInstalled )
            Security.insertProviderAt(new SSLProvider(), 1);
    }
    

}
