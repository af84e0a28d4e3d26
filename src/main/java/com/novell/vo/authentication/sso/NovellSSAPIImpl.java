package com.novell.vo.authentication.sso;

import com.novell.security.sso.Secret;
import com.novell.security.sso.SecretStore;
import com.novell.security.sso.SharedEntry;
import com.novell.security.sso.SharedSecret;
import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.authentication.BasicCredentials;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.sessionManager.PortalSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;

/**
 * AuthSSProvider backed by the Novell SecretStore over the user's LDAP connection. Each secret is
 * named by key concatenated with subkey, so "ab"+"c" and "a"+"bc" name the same secret.
 */
public class NovellSSAPIImpl implements AuthSSProvider {

	private static final String				flagsTag					= new String("SSFlags");
	private static boolean bUseEnhanced = true;
	static{
		// Read once at class load; changing the setting needs a restart. Affects only
		// setCredentials, since shared secrets always use enhanced protection.
		bUseEnhanced = Boolean.parseBoolean(ConfigManager.getPortalSetting("System.UseEnhancedProtection", "true"));
	}

	/**
	 * Retrieves credentials from the secret store.
	 * 
	 * @param inSession PortalSession object associated with the user
	 * @param inKey Key holding credentials
	 * @param inSubKey The SubKey entry to authenticate
	 * @param oldPassword password in cleartext if its going to be 
	 *                   used to decrypt the secret, or null
	 * 
	 * @return Object that holds the java credentials
	 * 
	 * @throws SSException If the secret cannot be read or decoded.
	 * 
	 */

	public Object getCredentials(PortalSession inSession, String inKey, String inSubKey, Object oldPassword)
		throws SSException {
		// Every failure, including a missing secret, is rethrown as this package's SSException
		// with only the message kept.
		try {
			SecretStore store = getSecretStore(inSession);
			return getCredentialsObject(store, inKey, inSubKey, oldPassword);
		}
		catch (Exception re) {
			throw new SSException(re.getLocalizedMessage());
		}
	}

	public Object getCredentials(PortalSession inSession, String inKey, String inSubKey)
		throws SSException {
		return getCredentials(inSession, inKey, inSubKey, null);
	}
	
	/**
	 * Only store errors are wrapped; directory errors pass through unchanged.
	 */
	public Object getCredentials(PortalConnection inCon, String inserver, String inKey, String inSubKey, Object oldPassword)
	throws SSException, PortalDirectoryException {
	try {	
		SecretStore store = getSecretStore(inCon, inserver);
	return getCredentialsObject(store, inKey, inSubKey, oldPassword);
	}
	catch (com.novell.security.sso.SSException re) {
		throw new SSException(re.getLocalizedMessage());
	}
}

	private Object getCredentialsObject(SecretStore store, String inKey, String inSubKey, Object oldPassword)
	throws SSException, com.novell.security.sso.SSException
	{
		// A non-null oldPassword is applied as the enhanced protection password before the value
		// is read.
		Secret secret = store.getSecret(inKey + inSubKey);
		if (oldPassword != null)
			secret.setEnhancedProtectionPassword(oldPassword.toString().toCharArray());

		// The stored value is a Java-serialized object, matching what setCredentialsObject writes.
		byte[] credentials = secret.getValue();
		if (credentials != null)
		{
			try {
				ByteArrayInputStream inCreds = new ByteArrayInputStream(credentials);
				ObjectInputStream oos = new ObjectInputStream(inCreds);
				Object obj = oos.readObject();
				oos.close();
				inCreds.close();
				return obj;
			} catch (IOException ie) {
				throw new SSException(ie.getLocalizedMessage());     		
			} catch (ClassNotFoundException cn) {
				throw new SSException(cn.getLocalizedMessage());
			}
		}
		else
			throw new SSException(SSException.SS_CREDENTIAL_NOT_FOUND);    			
	}

	/**
	 * Same as the three-argument form with a null subkey; the subkey is ignored by
	 * getSharedCredentialsObject anyway.
	 */
	public BasicCredentials getSharedCredentials(PortalSession inSession, String inKey)
	throws SSException {
		return getSharedCredentials(inSession, inKey, null);
	}	
	
	/**
	 * Retrieves credentials from the secret store.
	 * 
	 * @param inSession PortalSession object associated with the user
	 * @param inKey Key holding credentials
	 * @param inSubKey The SubKey entry to authenticate
	 * 
	 * @return Object that holds the java credentials
	 * 
	 * @throws SSException 
	 */
	public BasicCredentials getSharedCredentials(PortalSession inSession, String inKey,
		String inSubKey)
		throws SSException {
		try {
			SecretStore store = getSecretStore(inSession);
			return getSharedCredentialsObject(store, inKey, inSubKey);
		}
		catch (PortalDirectoryException re) {
			throw new SSException(re.getLocalizedMessage());
		}
	}

	public BasicCredentials getSharedCredentials(PortalConnection inCon, String inserver, String inKey,
			String inSubKey)
			throws SSException, PortalDirectoryException {
			try {
				SecretStore store = getSecretStore(inCon, inserver);
				return getSharedCredentialsObject(store, inKey, inSubKey);
			}
			catch (com.novell.security.sso.SSException re) {
				throw new SSException(re.getLocalizedMessage());
			}
		}

	/**
	 * Needs both the Username and the Password entries; if either is missing it reports that the
	 * credential was not found.
	 */
	private BasicCredentials getSharedCredentialsObject(SecretStore store, String inKey,
			String inSubKey)
			throws SSException, com.novell.security.sso.SSException, PortalDirectoryException
			{
		SharedSecret shareSecret = new SharedSecret(store, "SS_CredSet", inKey);
		SharedEntry userID = shareSecret.getEntry("Username");
		SharedEntry passWd = shareSecret.getEntry("Password");
		if (userID != null && passWd != null)
		{
			return new BasicCredentials(userID.getValue(), passWd.getValue());
		}
		else
		{
			throw new SSException(SSException.SS_CREDENTIAL_NOT_FOUND);
		}

			}



	/**
	 * Stores credentials into the secret store.
	 * 
	 * @param inSession PortalSession object associated with the user
	 * @param inKey Key holding credentials
	 * @param inSubKey The SubKey entry
	 * @param credentials Object that is to be encrypted and stored
	 * @param enhancedProtectionPassword not used; the secret is stored
	 *                without an enhanced protection password
	 * 
	 * @throws SSException if it cannot perform the operation successfully
	 */
	public void setCredentials(PortalSession inSession, String inKey, String inSubKey,
		Object credentials, Object enhancedProtectionPassword)
		throws SSException {
		// The enhancedProtectionPassword argument is ignored; null is always passed on.
		try {
			SecretStore store = getSecretStore(inSession);
			setCredentialsObject(store, inKey, inSubKey, credentials, null);
		}
		catch (com.novell.security.sso.SSException re) {
			throw new SSException(re.getLocalizedMessage());
		}
		catch (Exception re) {
			throw new SSException(re.getLocalizedMessage());
		}
	}

	/**
	 * Stores credentials into the secret store.
	 * 
	 * @param inSession PortalSession object associated with the user
	 * @param inKey Key holding credentials
	 * @param inSubKey The SubKey entry
	 * @param credentials Object that is to be encrypted and stored
	 * 
	 * @throws SSException if it cannot perform the operation successfully
	 */

	public void setCredentials(PortalSession inSession, String inKey, String inSubKey, Object credentials)
		throws SSException {
		setCredentials(inSession, inKey, inSubKey, credentials, null);
	}

	public void setCredentials(PortalConnection inCon, String inserver, String inKey, String inSubKey,
		Object credentials, Object enhancedProtectionPassword)
		throws SSException, PortalDirectoryException {
		try {
			// Adds the secret-store aux class to the target object before the store is opened, so
			// the secret can be written there.
			inCon.addAuxClass(inserver, "bhConfigSecretStore");
			SecretStore store = getSecretStore(inCon, inserver);
			setCredentialsObject(store, inKey, inSubKey, credentials, enhancedProtectionPassword);
		}
		catch (PortalDirectoryException e) {
			throw new SSException(e.getLocalizedMessage());
		}
		catch (com.novell.security.sso.SSException re) {
			throw new SSException(re.getLocalizedMessage());
		}
	}

	protected void setCredentialsObject(SecretStore store, String inKey, String inSubKey,
		Object credentials, Object enhancedProtectionPassword)
	throws SSException, PortalDirectoryException {

			// Auto-create lets this store a secret that does not exist yet.
			Secret secret = store.getSecret(inKey + inSubKey);
			secret.setEnhancedProtectedPolicy(bUseEnhanced);
			secret.setAutoCreateIDPolicy(true);	
			if (enhancedProtectionPassword != null)
			secret.setEnhancedProtectionPassword(enhancedProtectionPassword.toString().toCharArray());
			try {
					ByteArrayOutputStream outCreds = new ByteArrayOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(outCreds);
					oos.writeObject(credentials);
					oos.flush();
					secret.setValue(outCreds.toByteArray());
				} catch (IOException ie) {
							throw new SSException(ie.getLocalizedMessage()); 
				}

	}
	
	public void setSharedCredentials(PortalSession inSession, String inKey,
			BasicCredentials credentials)
			throws SSException {
			setSharedCredentials(inSession, inKey, credentials, null);
		}

			
	public void setSharedCredentials(PortalSession inSession, String inKey,
			BasicCredentials credentials, String enhancedProtectionPassword)
			throws SSException {
			try {
				SecretStore store = getSecretStore(inSession);
				setSharedCredentialsObject(store, inKey, credentials, enhancedProtectionPassword);
			}
			catch (Exception re) {
				throw new SSException(re.getLocalizedMessage());
			}
		}
	public void setSharedCredentials(PortalConnection inCon, String inserver, String inKey,
			BasicCredentials credentials, String enhancedProtectionPassword)
			throws SSException, PortalDirectoryException {
			try {
				inCon.addAuxClass(inserver, "bhConfigSecretStore");
				SecretStore store = getSecretStore(inCon, inserver);
				setSharedCredentialsObject(store, inKey, credentials, enhancedProtectionPassword);
			}
			catch (PortalDirectoryException e) {
				throw new SSException(e.getLocalizedMessage());
			}
			catch (com.novell.security.sso.SSException re) {
				throw new SSException(re.getLocalizedMessage());
			}
		}

    protected void setSharedCredentialsObject(SecretStore store, String inKey,
            BasicCredentials credentials, String enhancedProtectionPassword)
            throws SSException, PortalDirectoryException {
				SharedSecret shareSecret = new SharedSecret(store,"SS_CredSet", inKey);
				shareSecret.setEnhancedProtectedPolicy(true);
				shareSecret.setAutoCreateIDPolicy(true);	
				shareSecret.addEntry(new SharedEntry("Username", credentials.getUserName()));
				shareSecret.addEntry(new SharedEntry("Password", credentials.getPassword()));
				// Commits the entries added above; no other value is written.
				shareSecret.setValue(null);
							
			}
			
    /**
     * deletes the secretstore
     * 
     * @param inSession PortalSession object associated with the user
     * 
     */
            public void deleteSS(PortalSession inSession) throws SSException{		
      
            		try {
            			SecretStore store = getSecretStore(inSession);
            			store.removeSecretStore();
		            }
		            catch(PortalDirectoryException e) {
		                throw new SSException(e.getLocalizedMessage());
					}

		    }

	/**
	 * removes the secret specified by the given key
	 * 
	 * @param inSession PortalSession object associated with the user
	 * @param inKey the key of the secret
	 * @param subKey the subkey appended to the key
	 * 
	 */

      public void removeSecretStore(PortalSession inSession, String inKey, String subKey) throws SSException {		
      
      		try {
      			SecretStore store = getSecretStore(inSession);
      			Secret secret = store.getSecret(inKey + subKey);
		        secret.delete();
      		}
      		catch (com.novell.security.sso.SSException e) {
      			throw new SSException(e.getLocalizedMessage());
      		}
      		catch(Exception e){
      			throw new SSException(e.getLocalizedMessage());
      		}
      }
      
      public void removeCredentials(PortalConnection connection, String serverDN, String key, String subKey) throws PortalDirectoryException {		
    	      
    		try {
    			SecretStore store = getSecretStore(connection, serverDN);
    			Secret secret = store.getSecret(key + subKey);
		        secret.delete();
    		}
    		catch(Exception e){
    			throw new PortalDirectoryException(e.getLocalizedMessage());
    		}
		 
		   }

	/**
	 * removes the sharedsecret specified by the given key
	 * 
	 * @param inSession PortalSession object associated with the user
	 * @param inKey the key of the shared secret
	 * 
	 */

      public void removeSharedSecretStore(PortalSession inSession, String inKey) throws SSException {		
      		try {
      			SecretStore store = getSecretStore(inSession);
      			SharedSecret sharesecret= new SharedSecret(store,"SS_CredSet",inKey);
      			sharesecret.delete();
      		}
      		
      		catch(Exception e){
      			throw new SSException(e.getLocalizedMessage());
      		}
      }
      
	public void removeSharedCredentials(PortalConnection connection, String serverDN, String key) throws SSException, PortalDirectoryException {		

		try {
			SecretStore store = getSecretStore(connection, serverDN);
			SharedSecret sharesecret = new SharedSecret(store, "SS_CredSet", key);
			sharesecret.delete();
		} catch (com.novell.security.sso.SSException e) {
			throw new PortalDirectoryException(e.getLocalizedMessage());
		}

	}      


	/**
	 * initialize the auth manager
	 * 
	 * @param inSession PortalSession object associated with the user
	 * @param oldPassword not used
	 * @param inFlags auth flags stored for the user
	 * 
	 */
	    public void initializeAuthMgr(PortalSession inSession, Object oldPassword, int inFlags)
		    throws SSException {
			setAuthFlags(inSession, inFlags);
	    }

	public void logoutAuthMgr(PortalSession inSession){
		

	}

	public void syncStorage(PortalSession inSession, String inKey, String inSubKey) throws SSException{

	}

    public int  getAuthFlags(PortalSession inSession) {
		return ((Integer)inSession.getAttribute(flagsTag)).intValue();
		
    }

    public void setAuthFlags(PortalSession inSession, int inFlag) {
		// Kept on the session, so getAuthFlags throws NullPointerException if this was never
		// called for the session.
		inSession.setAttribute(flagsTag, new Integer(inFlag));

    }

	public void unlockSecrets(PortalSession inSession, Object masterPassword) throws SSException {
		try{
			SecretStore store = getSecretStore(inSession);
			// A null masterPassword throws NullPointerException here.
			char[] mhash = masterPassword.toString().toCharArray();
			try {
				store.setMasterPassword(mhash);
				store.unlockSecretStore();
			}
			catch (com.novell.security.sso.SSException e) {
				// Drop the master password; unless the error is -844,
				// retry unlocking with the given password.
				store.unsetMasterPassword();
				// On failure the master password is cleared. Unless the error code is -844,
				// unlocking is retried with the same characters.
				if (e.getErrorCode() != -844) {
					store.unlockSecretStore(0, mhash);
				}
			}
		}
		catch (PortalDirectoryException e) {
			throw new SSException(e.getLocalizedMessage());
		}

	}
 
	SecretStore getSecretStore(PortalSession inSession) throws PortalDirectoryException,SSException {

		PortalConnection connection = AuthenticationManager.getConnection(inSession);
		// A null server uses the connection's own context.
		return getSecretStore(connection, null);
	}

	SecretStore getSecretStore(PortalConnection connection, String server) throws PortalDirectoryException,SSException {
		try {
			LdapContext context = (LdapContext)connection.getBaseConnection(); 
			if (server != null)
			context  = (LdapContext)context.lookup(server);
			Hashtable env = new Hashtable();
			env.put("com.novell.sso.handle", context );
			env.put("com.novell.sso.secretstore",
					"com.novell.security.sso.ldap.jndi.JNDISecretStore");
			return SecretStore.getInstance(env);	
		} 
		catch(ClassNotFoundException e) {
			throw new SSException(e.getLocalizedMessage());
		}
		catch(NamingException e) {
			throw new SSException(e.getLocalizedMessage());
		}
	}
}
