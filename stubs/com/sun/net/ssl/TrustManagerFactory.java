// Stand-in for the JDK's old com.sun.net.ssl API (removed from the JDK): a trust manager factory
// that hands on to javax.net.ssl.TrustManagerFactory and offers its X.509 trust managers as
// com.sun.net.ssl.X509TrustManager.
package com.sun.net.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Unlike the JDK class, this stub has no getAlgorithm or getProvider method and no getInstance
 * overload naming a provider. Its only constructor is private and takes a javax.net.ssl factory,
 * where the JDK's is protected and takes a TrustManagerFactorySpi.
 */
public class TrustManagerFactory
{
	// The old yes/no methods carry no key exchange type; this one asks for no particular key usage.
	private static final String AUTH_TYPE = "UNKNOWN";

	private final javax.net.ssl.TrustManagerFactory factory;

	private TrustManagerFactory(javax.net.ssl.TrustManagerFactory factory)
	{
		this.factory = factory;
	}

	public static TrustManagerFactory getInstance(String algorithm) throws NoSuchAlgorithmException
	{
		return new TrustManagerFactory(javax.net.ssl.TrustManagerFactory.getInstance(algorithm));
	}

	public void init(KeyStore ks) throws KeyStoreException
	{
		factory.init(ks);
	}

	public TrustManager[] getTrustManagers()
	{
		javax.net.ssl.TrustManager[] managers = factory.getTrustManagers();
		TrustManager[] result = new TrustManager[managers.length];
		for (int i = 0; i < managers.length; i++)
		{
			javax.net.ssl.TrustManager m = managers[i];
			if (m instanceof TrustManager)
				result[i] = (TrustManager) m;
			else if (m instanceof javax.net.ssl.X509TrustManager)
				result[i] = new X509Adapter((javax.net.ssl.X509TrustManager) m);
			else
				result[i] = new TrustManager() {};
		}
		return result;
	}

	private static final class X509Adapter implements X509TrustManager
	{
		private final javax.net.ssl.X509TrustManager tm;

		X509Adapter(javax.net.ssl.X509TrustManager tm)
		{
			this.tm = tm;
		}

		public boolean isClientTrusted(X509Certificate[] chain)
		{
			try {
				tm.checkClientTrusted(chain, AUTH_TYPE);
				return true;
			}
			catch (CertificateException | IllegalArgumentException e) {
				return false;
			}
		}

		public boolean isServerTrusted(X509Certificate[] chain)
		{
			try {
				tm.checkServerTrusted(chain, AUTH_TYPE);
				return true;
			}
			catch (CertificateException | IllegalArgumentException e) {
				return false;
			}
		}

		public X509Certificate[] getAcceptedIssuers()
		{
			return tm.getAcceptedIssuers();
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			tm.checkClientTrusted(chain, authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			tm.checkServerTrusted(chain, authType);
		}
	}
}
