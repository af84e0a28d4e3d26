// Stand-in for the secret-store sign-in service's client library (not available): a user's (or a
// directory object's) store of named secrets. Secrets are kept in memory in this JVM, one store per
// owner DN; the owner is found by the implementation class named in the environment.
package com.novell.security.sso;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

public abstract class SecretStore
{
	/** Environment key naming the SecretStore implementation class. */
	public static final String STORE_CLASS = "com.novell.sso.secretstore";

	/** One stored secret. */
	static final class Stored
	{
		byte[] value;
		boolean enhanced;
		char[] protectionPassword;
	}

	// owner DN -> (secret ID -> secret)
	private static final Map<LdapName, Map<String, Stored>> stores = new HashMap<LdapName, Map<String, Stored>>();

	private LdapName owner;
	private char[] masterPassword;

	/**
	 * Opens the store of the owner that the implementation class named under STORE_CLASS finds in
	 * the environment.
	 */
	public static SecretStore getInstance(Hashtable env) throws ClassNotFoundException
	{
		String impl = (String) env.get(STORE_CLASS);
		if (impl == null)
			throw new SSException("No " + STORE_CLASS + " in the environment", SSException.BAD_ENVIRONMENT);
		Class c = Class.forName(impl);
		SecretStore store;
		try {
			store = (SecretStore) c.getDeclaredConstructor().newInstance();
			store.owner = new LdapName(store.ownerOf(env));
		}
		catch (ReflectiveOperationException | ClassCastException | InvalidNameException e) {
			throw new SSException(impl + ": " + e, SSException.BAD_ENVIRONMENT);
		}
		return store;
	}

	/** Returns the DN of the object whose secrets this store holds. */
	protected abstract String ownerOf(Hashtable env);

	/** A handle to the secret with this ID; it need not exist yet. */
	public Secret getSecret(String secretID)
	{
		return new Secret(this, secretID);
	}

	/** Removes every secret of the owner. */
	public void removeSecretStore()
	{
		synchronized (stores) {
			stores.remove(owner);
		}
	}

	public void setMasterPassword(char[] password)
	{
		masterPassword = password.clone();
	}

	public void unsetMasterPassword()
	{
		masterPassword = null;
	}

	/** Secrets are never locked in this stand-in, so unlocking always succeeds. */
	public void unlockSecretStore()
	{
	}

	/** Secrets are never locked in this stand-in, so unlocking always succeeds. */
	public void unlockSecretStore(int flags, char[] password)
	{
	}

	Stored read(String secretID)
	{
		synchronized (stores) {
			Map<String, Stored> m = stores.get(owner);
			return m == null ? null : m.get(secretID);
		}
	}

	void write(String secretID, Stored s)
	{
		synchronized (stores) {
			Map<String, Stored> m = stores.get(owner);
			if (m == null) {
				m = new HashMap<String, Stored>();
				stores.put(owner, m);
			}
			m.put(secretID, s);
		}
	}

	boolean remove(String secretID)
	{
		synchronized (stores) {
			Map<String, Stored> m = stores.get(owner);
			return m != null && m.remove(secretID) != null;
		}
	}
}
