package com.novell.vo.serviceProviders.web;

import com.novell.vo.configManager.ConfigManager;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.TrustManagerFactorySpi;
import com.sun.net.ssl.X509TrustManager;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * Novell factory class to manage certificate trust.
 * @see com.sun.net.ssl.TrustManagerFactory#init
 */
public final class TrustManagerFactoryImpl extends TrustManagerFactorySpi
{
    private X509TrustManager sunTrustManager = null;
    private X509TrustManager novellTrustManager;

    /**
     * Initialize this factory with a source of certificate authorities and
     * related trust material.
     * @see com.sun.net.ssl.TrustManagerFactory#init
     */
    protected void engineInit(KeyStore ks) throws KeyStoreException
    {
        // With no key store given, the JVM's cacerts file is loaded as a JKS store without a
        // password.
        if (ks == null)
        {
            // No key store given: fall back to the JVM's cacerts file.
            // If it is missing, the factory stays uninitialized.
            String separator = File.separator;
            try
            {
                
                File inFile = new File ( System.getProperty("java.home")+separator+
                                         "lib"+separator+
                                         "security"+separator+
                                         "cacerts");

                if (! inFile.exists())
                {
                    // Returning here leaves novellTrustManager null.
                    return;
                }
                
                FileInputStream fis = new FileInputStream(inFile);
                ks = KeyStore.getInstance("jks");
                // Load errors are swallowed. If getInstance succeeded first, ks is an unloaded
                // store, and the constructor below receives it.
                ks.load(fis, null);
                fis.close();
                
            }
            catch (Exception e)
            {
            }
        }
        novellTrustManager = new X509TrustManagerNovell(ks);
    }

    /**
     * Returns the Novell trust manager when the portal setting SSLSecurity
     * is OPEN, otherwise null.
     * @see com.sun.net.ssl.TrustManagerFactory#getTrustManagers
     */
    protected TrustManager[] engineGetTrustManagers()
    {
        // Only the exact, case-sensitive value "OPEN" returns a manager. Any other value returns
        // null.
        String sslSecurity = ConfigManager.getPortalSetting ( "SSLSecurity", "OPEN" );
        
        if ( sslSecurity.equals ( "OPEN" ) )
        {
            return new TrustManager[] {novellTrustManager};
        }
        else
        {
            return null;
        }
    }
}
