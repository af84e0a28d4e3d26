// Stand-in for the secret-store sign-in service's client library (not available): one named
// secret of a SecretStore, read and written as bytes.
package com.novell.security.sso;

public class Secret
{
	private final SecretStore store;
	private final String secretID;
	private boolean enhancedPolicy;
	private boolean autoCreate;
	private char[] protectionPassword;

	Secret(SecretStore store, String secretID)
	{
		this.store = store;
		this.secretID = secretID;
	}

	/** Whether a value written from now on needs its protection password to be read back. */
	public void setEnhancedProtectedPolicy(boolean enhanced)
	{
		enhancedPolicy = enhanced;
	}

	/** Whether writing a secret that does not exist creates it. */
	public void setAutoCreateIDPolicy(boolean create)
	{
		autoCreate = create;
	}

	/** The password an enhanced-protected secret is written with, or must be read with. */
	public void setEnhancedProtectionPassword(char[] password)
	{
		protectionPassword = password == null ? null : password.clone();
	}

	/** The stored value, or null when the secret does not exist. */
	public byte[] getValue()
	{
		SecretStore.Stored s = store.read(secretID);
		if (s == null)
			return null;
		if (s.enhanced && s.protectionPassword != null
				&& !java.util.Arrays.equals(s.protectionPassword, protectionPassword))
			throw new SSException("Wrong protection password for " + secretID, SSException.BAD_PROTECTION_PASSWORD);
		return s.value == null ? null : s.value.clone();
	}

	public void setValue(byte[] value)
	{
		if (!autoCreate && store.read(secretID) == null)
			throw new SSException("No secret " + secretID, SSException.SECRET_NOT_FOUND);
		SecretStore.Stored s = new SecretStore.Stored();
		s.value = value == null ? null : value.clone();
		s.enhanced = enhancedPolicy;
		s.protectionPassword = enhancedPolicy ? protectionPassword : null;
		store.write(secretID, s);
	}

	public void delete()
	{
		if (!store.remove(secretID))
			throw new SSException("No secret " + secretID, SSException.SECRET_NOT_FOUND);
	}
}
