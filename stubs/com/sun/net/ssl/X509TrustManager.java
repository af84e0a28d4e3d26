// Stand-in for the JDK's old com.sun.net.ssl API (removed from the JDK): a trust manager for X.509
// chains that answers yes or no. It is also a javax.net.ssl.X509TrustManager whose check methods
// throw when the yes/no methods answer no, so an implementation can be used with javax.net.ssl.
package com.sun.net.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public interface X509TrustManager extends TrustManager, javax.net.ssl.X509TrustManager
{
	boolean isClientTrusted(X509Certificate[] chain);

	boolean isServerTrusted(X509Certificate[] chain);

	X509Certificate[] getAcceptedIssuers();

	/**
	 * authType is ignored here; the old com.sun.net.ssl interface had no check methods.
	 */
	default void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		if (!isClientTrusted(chain))
			throw new CertificateException("Client certificate chain not trusted");
	}

	default void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		if (!isServerTrusted(chain))
			throw new CertificateException("Server certificate chain not trusted");
	}
}
