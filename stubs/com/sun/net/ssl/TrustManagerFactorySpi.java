// Stand-in for the JDK's old com.sun.net.ssl API (removed from the JDK): the provider side of a
// trust manager factory. It is a javax.net.ssl.TrustManagerFactorySpi, so a subclass registered in
// a security provider serves javax.net.ssl.TrustManagerFactory too (init with a KeyStore only).
package com.sun.net.ssl;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.net.ssl.ManagerFactoryParameters;

public abstract class TrustManagerFactorySpi extends javax.net.ssl.TrustManagerFactorySpi
{
	protected abstract void engineInit(KeyStore ks) throws KeyStoreException;

	protected abstract TrustManager[] engineGetTrustManagers();

	protected void engineInit(ManagerFactoryParameters spec) throws InvalidAlgorithmParameterException
	{
		throw new InvalidAlgorithmParameterException("Only a KeyStore can initialize this factory");
	}
}
