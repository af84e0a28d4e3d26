// Stand-in for the JDK's old com.sun.net.ssl API (removed from the JDK): the base type of trust
// managers, a javax.net.ssl.TrustManager.
package com.sun.net.ssl;

public interface TrustManager extends javax.net.ssl.TrustManager
{
}
