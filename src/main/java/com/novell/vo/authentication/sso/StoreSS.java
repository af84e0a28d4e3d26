package com.novell.vo.authentication.sso;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.sessionManager.PortalSession;

/**
 * Raw byte store of secrets under a key and subkey. Session overloads act on the store of the
 * session's user; connection overloads act on the store held by the named directory object. The
 * bytes are kept as given, so encryption is up to the caller.
 */
public interface StoreSS {

	/**
	 * PortalSecretStoreImpl checks the length against getMaxSupportedSize before calling.
	 */
	public void putCredentials(PortalSession inSession, String inKey, String inSubKey, byte[] credentials);

	public void putCredentials(PortalConnection connection, String inserver, String inKey, String inSubKey, byte[] credentials) throws PortalDirectoryException;

	/**
	 * Returns null when nothing is stored under the key and subkey.
	 */
	public byte[] getCredentials(PortalSession inSession, String inKey, String inSubKey);

	/**
	 * Returns null when nothing is stored under the key and subkey.
	 */
	public byte[] getCredentials(PortalConnection connection, String inserver, String inKey, String inSubKey) throws PortalDirectoryException;

	public void removeCredentials(PortalSession inSession, String inKey, String inSubKey);

	public void removeCredentials(PortalConnection connection, String inserver, String inKey, String inSubKey) throws PortalDirectoryException;

	/**
	 * Rewinds the enumeration of the session user's secrets; call before getNextElement.
	 */
	public void startEnumeration(PortalSession inSession);

	/**
	 * Returns null once every secret has been handed out.
	 */
	public StoreEnumObject getNextElement(PortalSession inSession);

	/**
	 * Writes back the data set with setData on an element from getNextElement.
	 */
	public void updateElement(PortalSession inSession, StoreEnumObject enumObj);

	/**
	 * deleteSS calls this for each element between getNextElement calls.
	 */
	public void removeElement(PortalSession inSession, StoreEnumObject enumObj);

	/**
	 * Largest number of bytes one secret may hold.
	 */
	public int getMaxSupportedSize();

	/**
	 * Forgets what the store keeps for the session's user.
	 */
	public void logout(PortalSession inSession);
}
