/*
 * Wraps the SunX509 trust manager built from a given key store. Server and client chain checks are
 * passed to it, and getAcceptedIssuers lists the store's X509 certificate entries. When the
 * factory yields no X509TrustManager, both chain checks return false.
 */
package com.novell.vo.serviceProviders.web;

import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.TrustManagerFactory;
import com.sun.net.ssl.X509TrustManager;

import java.security.AccessController;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;

import sun.security.action.GetPropertyAction;

final class X509TrustManagerNovell implements X509TrustManager
{
	static {
		String DEBUG = (String)AccessController.doPrivileged(
			           new GetPropertyAction("DEBUG"));
	}
	
    /*
     * Source of the accepted issuers.
     */
    private KeyStore ks = null;

    /*
     * Trust manager of the JSSE provider that checks chains against ks.
     */
    private X509TrustManager defaultTrustManager = null;


    X509TrustManagerNovell(KeyStore ks) throws KeyStoreException
    {
        super();
        this.ks = ks;
        
        try
        {
            // Builds a SunX509 factory over the same store; the first X509TrustManager it returns
            // becomes the delegate, and later entries are ignored.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
            tmf.init(ks);
            TrustManager[] managers = tmf.getTrustManagers();
            for (int i = 0; managers != null && i < managers.length; i++)
            {
                if (managers[i] instanceof X509TrustManager)
                {
                    defaultTrustManager = (X509TrustManager)managers[i];
                    break;
                }
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            // A missing algorithm is rethrown as KeyStoreException, the only checked exception the
            // constructor declares.
            throw new KeyStoreException(e.getMessage());
        }
    }

    public boolean isClientTrusted (X509Certificate[] chain)
    {
        return defaultTrustManager != null && defaultTrustManager.isClientTrusted(chain);
    }
    /**
     * A certificate chain sent by the server is trusted when it chains
     * to a certificate authority in the key store.
     *
     */
    public boolean isServerTrusted(X509Certificate[] certs)
    {
        return defaultTrustManager != null && defaultTrustManager.isServerTrusted(certs);
    }

    public X509Certificate[] getAcceptedIssuers ()
    {
        // Keyed by the certificate itself, so a certificate stored under several aliases appears
        // once, since Certificate equality compares encoded forms.
        HashMap m = new HashMap();
        X509Certificate[] list = null;
        try
        {
            Enumeration e = ks.aliases();
            while (e.hasMoreElements())
            {
                String alias = (String)e.nextElement();
                if (ks.isCertificateEntry(alias))
                {
                    Certificate cert = ks.getCertificate(alias);
                    if (cert instanceof X509Certificate)
                    {
                        m.put(cert, cert);
                    }
                }
            }

            // Any failure before this array is built, such as a null or unloaded store, leaves
            // list null, and null is returned.
            list = new X509Certificate[m.size()];
            m.values().toArray(list);
        }
        catch (Exception ignore)
        {
            
        }
        
        return list;
    }
}
