package com.novell.vo.authentication.sso;

import com.novell.vo.authentication.BasicCredentials;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.sessionManager.PortalSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Default AuthSSProvider, over CMStore: each secret is a Java-serialized object, encrypted with
 * XORCrypt and kept as a config record on the user's directory object (session forms) or on the
 * named object (connection forms).
 * The session forms encrypt with the user's portal password, given at login to
 * initializeAuthMgr; syncStorage re-encrypts the store when the password changes. The connection
 * forms encrypt with the password passed in as their last argument (ConfigManager passes the
 * portal's System.Password). Shared secrets are kept in the same store under the key SS_CredSet
 * and the shared secret's name; over a connection they are encrypted with the object's DN, since
 * reading them takes no password.
 */
public class PortalSecretStoreImpl implements AuthSSProvider {

	/**
	 * Session attribute for the auth flags. When it is absent, initializeAuthMgr treats its call
	 * as the session's first.
	 */
	private static final String flagsTag = new String("SSFlags");
	/**
	 * Shared secrets use this as the key and their own name as the subkey, so they sit among the
	 * user's secrets and deleteSS and syncStorage reach them too.
	 */
	private static final String sharedKey = "SS_CredSet";

	private CryptSS crypt = new XORCrypt();

	public Object getCredentials(PortalSession inSession, String inKey, String inSubKey, Object attribs)
		throws SSException {
		byte[] data = getStore().getCredentials(inSession, inKey, inSubKey);
		if (data == null)
			throw new SSException(SSException.SS_CREDENTIAL_NOT_FOUND);
		// The store hands out its cached record, which must stay encrypted.
		data = (byte[])data.clone();
		crypt.decryptCredentials(inSession, data);
		// Bytes decrypted with another key almost always fail the stream header check, which comes
		// out as an SSException carrying the stream's message.
		return toObject(data);
	}

	public Object getCredentials(PortalSession inSession, String inKey, String inSubKey)
		throws SSException {
		return getCredentials(inSession, inKey, inSubKey, null);
	}

	public Object getCredentials(PortalConnection inCon, String inserver, String inKey, String inSubKey, Object enhancedProtectionPassword)
		throws SSException, PortalDirectoryException {
		byte[] data = getStore().getCredentials(inCon, inserver, inKey, inSubKey);
		if (data == null)
			throw new SSException(SSException.SS_CREDENTIAL_NOT_FOUND);
		// Must be the object given to setCredentials for this record; any other gives unreadable
		// bytes.
		crypt.decryptCredentials(enhancedProtectionPassword, data);
		return toObject(data);
	}

	/**
	 * The subkey is not part of a shared secret's name and is ignored.
	 */
	public BasicCredentials getSharedCredentials(PortalSession inSession, String inKey, String inSubKey)
		throws SSException {
		return (BasicCredentials)getCredentials(inSession, sharedKey, inKey);
	}

	public BasicCredentials getSharedCredentials(PortalSession inSession, String inKey)
		throws SSException {
		return getSharedCredentials(inSession, inKey, null);
	}

	public BasicCredentials getSharedCredentials(PortalConnection inCon, String inserver, String inKey, String inSubKey)
		throws SSException, PortalDirectoryException {
		// Reads and writes of shared secrets over a connection both use inserver as the key
		// object, so no password is needed.
		return (BasicCredentials)getCredentials(inCon, inserver, sharedKey, inKey, inserver);
	}

	/**
	 * The store has no enhanced protection, so that password is not used.
	 */
	public void setCredentials(PortalSession inSession, String inKey, String inSubKey,
		Object credentials, Object enhancedProtectionPassword)
		throws SSException {
		StoreSS store = getStore();
		// The size limit is checked on the plain bytes. XOR keeps the length, so the limit holds
		// for the stored bytes too.
		byte[] data = toBytes(credentials, store);
		// The session key is the password given to insertPass, or the user DN when none is set.
		crypt.encryptCredentials(inSession, data);
		store.putCredentials(inSession, inKey, inSubKey, data);
	}

	public void setCredentials(PortalSession inSession, String inKey, String inSubKey, Object credentials)
		throws SSException {
		setCredentials(inSession, inKey, inSubKey, credentials, null);
	}

	/**
	 * Encrypts with enhancedProtectionPassword; getCredentials must be given the same one.
	 */
	public void setCredentials(PortalConnection inCon, String inserver, String inKey, String inSubKey,
		Object credentials, Object enhancedProtectionPassword)
		throws SSException, PortalDirectoryException {
		StoreSS store = getStore();
		byte[] data = toBytes(credentials, store);
		crypt.encryptCredentials(enhancedProtectionPassword, data);
		store.putCredentials(inCon, inserver, inKey, inSubKey, data);
	}

	public void setSharedCredentials(PortalSession inSession, String inKey, BasicCredentials credentials)
		throws SSException {
		setSharedCredentials(inSession, inKey, credentials, null);
	}

	public void setSharedCredentials(PortalSession inSession, String inKey, BasicCredentials credentials,
		String enhancedProtectionPassword)
		throws SSException {
		setCredentials(inSession, sharedKey, inKey, credentials, null);
	}

	public void setSharedCredentials(PortalConnection inCon, String inserver, String inKey,
		BasicCredentials credentials, String enhancedProtectionPassword)
		throws SSException, PortalDirectoryException {
		setCredentials(inCon, inserver, sharedKey, inKey, credentials, inserver);
	}

	public void deleteSS(PortalSession inSession) throws SSException {
		StoreSS store = getStore();
		store.startEnumeration(inSession);
		for (StoreEnumObject element = store.getNextElement(inSession); element != null;
			element = store.getNextElement(inSession)) {
			store.removeElement(inSession, element);
		}
		// The cached records still hold the deleted secrets; drop them.
		store.logout(inSession);
	}

	public void removeSecretStore(PortalSession inSession, String inKey, String subKey) throws SSException {
		getStore().removeCredentials(inSession, inKey, subKey);
	}

	public void removeCredentials(PortalConnection connection, String context, String key, String subKey)
		throws PortalDirectoryException {
		getStore().removeCredentials(connection, context, key, subKey);
	}

	public void removeSharedSecretStore(PortalSession inSession, String inKey) throws SSException {
		getStore().removeCredentials(inSession, sharedKey, inKey);
	}

	public void removeSharedCredentials(PortalConnection connection, String context, String key)
		throws SSException, PortalDirectoryException {
		getStore().removeCredentials(connection, context, sharedKey, key);
	}

	/**
	 * Makes password the session's key when it opens the store, or when this is the session's
	 * first call (at login), so that what is stored while the store is locked uses the login
	 * password. A store none of whose secrets opens with password throws SS_STORE_OUT_OF_SYNC.
	 */
	public void initializeAuthMgr(PortalSession inSession, Object password, int inFlags)
		throws SSException {
		// Read before setAuthFlags sets the attribute; afterwards this would always be false.
		boolean firstCall = (inSession.getAttribute(flagsTag) == null);
		setAuthFlags(inSession, inFlags);
		// A null password becomes the text "null" and is used as such.
		String pass = String.valueOf(password);
		boolean opens = opens(inSession, pass);
		// On a later call, a password that does not open the store leaves the earlier key in
		// place.
		if (opens || firstCall)
			crypt.insertPass(inSession, pass);
		// On a first call the key is already set when this is thrown.
		if (!opens)
			throw new SSException(SSException.SS_STORE_OUT_OF_SYNC);
	}

	/**
	 * Drops the cached records, the session key and the flags. Afterwards the session forms use
	 * the user DN key, and the next initializeAuthMgr is a first call.
	 */
	public void logoutAuthMgr(PortalSession inSession) {
		getStore().logout(inSession);
		crypt.insertPass(inSession, null);
		inSession.removeAttribute(flagsTag);
	}

	/**
	 * Called with the old and the new password: re-encrypts with the new password every secret
	 * that opens with the old one, and makes the new password the session's key.
	 */
	public void syncStorage(PortalSession inSession, String oldPass, String newPass) throws SSException {
		StoreSS store = getStore();
		store.startEnumeration(inSession);
		for (StoreEnumObject element = store.getNextElement(inSession); element != null;
			element = store.getNextElement(inSession)) {
			// Secrets that do not open with oldPass are left as they are.
			byte[] data = open(element.getStoreObject(), oldPass);
			if (data != null) {
				crypt.encryptCredentials(newPass, data);
				element.setData(data);
				store.updateElement(inSession, element);
			}
		}
		// From here on the session forms use newPass, matching the re-encrypted records.
		crypt.insertPass(inSession, newPass);
	}

	public int getAuthFlags(PortalSession inSession) {
		// Throws NullPointerException when the flags were never set or were removed by
		// logoutAuthMgr.
		return ((Integer)inSession.getAttribute(flagsTag)).intValue();
	}

	public void setAuthFlags(PortalSession inSession, int inauthFlags) {
		inSession.setAttribute(flagsTag, new Integer(inauthFlags));
	}

	/**
	 * The store has no master password; the password given must open the store, and becomes the
	 * session's key.
	 */
	public void unlockSecrets(PortalSession inSession, Object masterPassword) throws SSException {
		String pass = String.valueOf(masterPassword);
		if (!opens(inSession, pass))
			throw new SSException(SSException.SS_STORE_OUT_OF_SYNC);
		crypt.insertPass(inSession, pass);
	}

	/**
	 * CMStore keeps enumeration state, so each call gets its own; the records stay cached in the
	 * session.
	 */
	private StoreSS getStore() {
		return new CMStore();
	}

	/**
	 * True when the session user's store is empty or one of its secrets opens with pass.
	 */
	private boolean opens(PortalSession inSession, String pass) {
		StoreSS store = getStore();
		store.startEnumeration(inSession);
		// An empty store opens with any password, so a first login on it never gets
		// SS_STORE_OUT_OF_SYNC.
		StoreEnumObject element = store.getNextElement(inSession);
		if (element == null)
			return true;
		for (; element != null; element = store.getNextElement(inSession)) {
			if (open(element.getStoreObject(), pass) != null)
				return true;
		}
		return false;
	}

	/**
	 * Returns a decrypted copy of data, or null when it does not start as serialized data once
	 * decrypted with key, that is when key is not the one it was encrypted with.
	 */
	private byte[] open(byte[] data, Object key) {
		// Works on a copy so the store's cached record stays encrypted.
		byte[] plain = (byte[])data.clone();
		crypt.decryptCredentials(key, plain);
		try {
			// Only the stream header is read here. A wrong key changes it in all but rare cases,
			// and the rest of the data is not checked.
			new ObjectInputStream(new ByteArrayInputStream(plain)).close();
			return plain;
		}
		catch (IOException e) {
			return null;
		}
	}

	private byte[] toBytes(Object credentials, StoreSS store) throws SSException {
		byte[] data = null;
		try {
			ByteArrayOutputStream outCreds = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(outCreds);
			oos.writeObject(credentials);
			oos.flush();
			data = outCreds.toByteArray();
		}
		catch (IOException ie) {
			throw new SSException(ie.getLocalizedMessage());
		}
		if (data.length > store.getMaxSupportedSize())
			throw new SSException("Secret of " + data.length + " bytes is larger than the store's limit of "
				+ store.getMaxSupportedSize() + " bytes");
		return data;
	}

	private Object toObject(byte[] data) throws SSException {
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		}
		catch (IOException ie) {
			throw new SSException(ie.getLocalizedMessage());
		}
		catch (ClassNotFoundException cn) {
			throw new SSException(cn.getLocalizedMessage());
		}
	}
}
