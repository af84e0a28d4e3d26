package com.novell.vo.authentication.sso;

import com.novell.vo.authentication.BasicCredentials;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.sessionManager.PortalSession;

/**
 * Contract for a per-user secret store. Session overloads act on the store of the logged-in user's
 * connection; connection overloads act on the store held by the named directory object.
 */
public interface AuthSSProvider {
	/**
	 * Value passed as inFlags to initializeAuthMgr and kept as the user's auth flags.
	 */
	public static final int PORTALLOGIN			= 1;
	
	// retrieval
	/**
	 * Retrieves credentials from the secret store.
	 * @param inSession info about user
	 * @param inKey identifier for credentials
	 * @param inSubKey sub identifier
	 * @param attribs flags for lookup	 
	 * @return credentials
	 */	
	
	public Object getCredentials(PortalSession inSession, String inKey, String inSubKey, Object attribs) throws SSException;

	/**
	 * Retrieves credentials from the secret store.
	 * @param inSession info about user
	 * @param inKey identifier for credentials
	 * @param inSubKey sub identifier
	 * @return credentials
	 */
	public Object getCredentials(PortalSession inSession, String inKey, String inSubKey) throws SSException;
	
	/**
	 * Retrieves credentials from the secret store.
	 * @param inCon connection to the directory
	 * @param inserver the object holding the secret store
	 * @param inKey identifier for credentials
	 * @param inSubKey sub identifier
	 * @param inFlags flags for lookup
	 * @return credentials
	 */	
	public Object getCredentials(PortalConnection inCon, String inserver, String inKey, String inSubKey, Object inFlags) throws SSException, PortalDirectoryException;
	
	/**
	 * Retrieves credentials from the shared secret store.
	 * @param inSession info about user
	 * @param inKey identifier for credentials
	 * @param inSubKey sub identifier
	 * @return credentials
	 */
	public BasicCredentials getSharedCredentials(PortalSession inSession, String inKey, String inSubKey) throws SSException;	
	
	/**
	 * Same as the three-argument form with a null sub identifier.
	 */
	public BasicCredentials getSharedCredentials(PortalSession inSession, String inKey) throws SSException;	
			
	/**
	 * Reads a shared secret from the store held by the object named inserver, using the given
	 * directory connection instead of a session.
	 */
	public BasicCredentials getSharedCredentials(PortalConnection inCon, String inserver, String inKey, String inSubKey) throws SSException, PortalDirectoryException;
	
	
	// storing
	/**
	 * Stores credentials into the secret store.
	 * @param inSession info about user
	 * @param inKey identifier for credentials
	 * @param inSubKey sub identifier
	 * @param attribs flags for storage 
	 * @param enhancedProtectionPassword the enhancedProtectionPassword to store the secret with
	 */	
	public void setCredentials(PortalSession inSession, String inKey, String inSubKey, Object attribs, Object enhancedProtectionPassword) throws SSException;
	
	/**
	 * Stores credentials into the secret store.
	 * @param inSession info about user
	 * @param inKey identifier for credentials
	 * @param inSubKey sub identifier
	 * @param attribs flags for storage
	 */	
	public void setCredentials(PortalSession inSession, String inKey, String inSubKey, Object attribs) throws SSException;
	
	/**
	 * Stores credentials into the secret store.
	 * @param inCon connection to the directory
	 * @param inserver the object holding the secret store
	 * @param inKey identifier for credentials
	 * @param inSubKey sub identifier
	 * @param attribs flags for storage 
	 * @param enhancedProtectionPassword the enhancedProtectionPassword to store the secret with
	 */	
	public void setCredentials(PortalConnection inCon, String inserver, String inKey, String inSubKey, Object attribs, Object enhancedProtectionPassword) throws SSException, PortalDirectoryException;
	
	/**
	 * Stores a shared secret into the secret store. This gives multiple entities read/write access.
	 * 
	 * @param inSession info about user
	 * @param inKey identifier for credentials
	 * @param credentials credentials to be stored.
	 */	
	public void setSharedCredentials(PortalSession inSession, String inKey, BasicCredentials credentials) throws SSException;
	
		
	/**
	 * Stores a shared secret into the secret store. This gives multiple entities read/write access.
	 * 
	 * @param inSession info about user
	 * @param inKey identifier for credentials
	 * @param credentials credentials to be stored.
	 * @param enhancedProtectionPassword the enhancedProtectionPassword to store the secret with
	 */	
	public void setSharedCredentials(PortalSession inSession, String inKey, BasicCredentials credentials, String enhancedProtectionPassword) throws SSException;
	
	/**
	 * Stores a shared secret into the secret store. This gives multiple entities read/write access.
	 * 
	 * @param inCon connection to the directory
	 * @param inserver the object holding the secret store
	 * @param inKey identifier for credentials
	 * @param credentials credentials to be stored.
	 * @param enhancedProtectionPassword the enhancedProtectionPassword to store the secret with
	 */	
	public void setSharedCredentials(PortalConnection inCon, String inserver, String inKey, BasicCredentials credentials, String enhancedProtectionPassword) throws SSException, PortalDirectoryException;
	
	/**
	 * Removes the whole secret store of the session's user, not a single secret.
	 */
	public void deleteSS(PortalSession inSession) throws SSException;
	/**
	 * removes the secret specified by the given key
	 * 
	 * @param inSession info about user
	 * @param inKey the key on the secret to be removed
	 * @param subKey subkey
	 */ 
	
	public void removeSecretStore(PortalSession inSession, String inKey, String subKey) throws SSException;
	
		/**
		 * Removes one secret from the store held by the object named context. Unlike the session
		 * form, failures surface as PortalDirectoryException.
		 */
		public void removeCredentials(PortalConnection connection, String context, String key, String subKey) throws PortalDirectoryException;
	
	/**
	 * removes the secret specified by the given key
	 * @param inSession info about user
	 * @param inKey identifier for credentials
	 */ 


	public void removeSharedSecretStore(PortalSession inSession, String inKey) throws SSException;
	
	/**
	 * Removes a shared secret from the secret store.
	 * 
	 * @param connection connection to the directory
	 * @param context the object holding the secret store
	 * @param key identifier for credentials 
	 */	
 
	public void removeSharedCredentials(PortalConnection connection, String context, String key) throws SSException, PortalDirectoryException;

	// operations
	/**
	 * Initializes the secret store provider.
	 * @param inSession info about user
	 * @param attribs attributes for initialization
	 * @param inFlags flags like PORTALLOGIN
	 */	
	public void initializeAuthMgr(PortalSession inSession, Object attribs, int inFlags) throws SSException;
	
	/**
	 * Cleanup any resources held by the secret store provider for the given user.
	 * @param inSession info about user 
	 */	
	public void logoutAuthMgr(PortalSession inSession);
	/**
	 * Synchronizes the secret store.
	 * @param inSession info about user
	 * @param inKey identifier for credentials
	 * @param inSubKey sub identifier
	 */	
	
	public void syncStorage(PortalSession inSession, String inKey, String inSubKey) throws SSException;
	/**
	 * Gets the AuthFlags set for the portal user obtained from the inSession
	 * @param inSession info about user 
	 */	
	public int getAuthFlags(PortalSession inSession);
	
	/**
	 * Sets auth flag set for the portal user obtained from the inSession
	 * @param inSession info about user
	 * @param inauthFlags flags like PORTALLOGIN
	 */	
	public void setAuthFlags(PortalSession inSession, int inauthFlags);

	/**
	 * Unlockthe secret store.
	 * @param inSession info about user
	 * @param masterPassword the masterpassword for unlocking the store
	 */	
	public void unlockSecrets(PortalSession inSession, Object masterPassword) throws SSException;
}
