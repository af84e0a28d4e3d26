/*
 * Keeps byte-array credentials as records in the "bhConfigSecretStore" attribute of a directory
 * object, each record identified by the "SecretStore" id plus the hash codes of key and subkey.
 * Session-based methods work on an ObjectConfig from getConfigMgr, which is cached in the session
 * or, for logged-out sessions, shared statically. Connection-based methods build a fresh
 * ObjectConfig on the named server object for each call. Enumeration is stateful: startEnumeration
 * must run before getNextElement, and the cursor lives in this instance.
 */
package com.novell.vo.authentication.sso;

import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.configManager.ObjectConfig;
import com.novell.vo.configManager.ObjectConfigRecord;
import com.novell.vo.sessionManager.PortalSession;

import java.util.Vector;

public class CMStore implements StoreSS {
	/**
	 * Reassigned on every session-based call, so it holds the config of whichever session called
	 * last.
	 */
	private ObjectConfig configMgr = null;
	/**
	 * Enumeration snapshot and cursor; startEnumeration sets both, and getNextElement advances
	 * enumCount.
	 */
	private Vector theRecords = null;  // for enumeration
	private int enumCount = 0;
	/**
	 * Shared by every logged-out session; getConfigMgr builds it once, from the user DN of the
	 * first such session.
	 */
	public static ObjectConfig m_publicConfigMgr = null;
	
	public void putCredentials(PortalSession inSession, String inKey, String inSubKey, byte[] credentials){
		configMgr = getConfigMgr(inSession);
		// Only hash codes of the key strings identify a record; a null key or subkey throws
		// NullPointerException here.
		ObjectConfigRecord record = new ObjectConfigRecord(ssID, inKey.hashCode(), inSubKey.hashCode(), 0);
		record.setRecordData(credentials);
		PortalConnection connection = AuthenticationManager.getConnection(inSession);
		
		try {
				
			configMgr.writeRecord(connection, record);
			// Reloads the cached config after the write so later getRecord calls on it see the new
			// data.
			configMgr.read(connection);
	
		}
		catch (PortalDirectoryException e) {}
	}

	public void putCredentials(PortalConnection connection, String inserver, String inKey, String inSubKey, byte[] credentials) throws PortalDirectoryException {
		
		ObjectConfigRecord record = new ObjectConfigRecord(ssID, inKey.hashCode(), inSubKey.hashCode(), 0);
		record.setRecordData(credentials);
		ObjectConfig configMgr = new ObjectConfig(ConfigManager.getPCOID(), inserver, ssAttr);
		// Adds the store's auxiliary class to the server object before writing, so the attribute
		// can be held there.
		connection.addAuxClass(inserver, ssAttr);
		configMgr.writeRecord(connection, record);
	}

	public byte[] getCredentials(PortalSession inSession, String inKey, String inSubKey){
		configMgr = getConfigMgr(inSession);
		ObjectConfigRecord record = new ObjectConfigRecord(ssID, inKey.hashCode(), inSubKey.hashCode(), 0);
		// The probe record carries only identifiers; the match is made against the records already
		// loaded into the cached config, with no directory read here.
		ObjectConfigRecord rcd = configMgr.getRecord(record);
		
		if (rcd != null) {
			return rcd.getRecordData();
		}
		return null;
	}
	public byte[] getCredentials(PortalConnection connection, String inserver, String inKey, String inSubKey) throws PortalDirectoryException {
		
		ObjectConfigRecord record = new ObjectConfigRecord(ssID, inKey.hashCode(), inSubKey.hashCode(), 0);
		ObjectConfig configMgr = new ObjectConfig(ConfigManager.getPCOID(), inserver, ssAttr);
		// The config was just created, so it must be read before getRecord can find anything.
		configMgr.read(connection);
		
		ObjectConfigRecord rcd = configMgr.getRecord(record);
		
		if (rcd != null) {
			return rcd.getRecordData();
		}
		return null;
	}
	public void removeCredentials(PortalSession inSession, String inKey, String inSubKey) {
		PortalConnection connection = AuthenticationManager.getConnection(inSession);
		configMgr = getConfigMgr(inSession);
		ObjectConfigRecord record = new ObjectConfigRecord(ssID, inKey.hashCode(), inSubKey.hashCode(), 0);
		
		try {
				
			configMgr.deleteRecord(connection, record);
			// Reloads after the delete so the cached config no longer returns the removed record.
			configMgr.read(connection);

		}
		catch (PortalDirectoryException e) {}	
		
	}
	
	public void removeCredentials(PortalConnection connection, String inserver, String inKey, String inSubKey) throws PortalDirectoryException {
		
		ObjectConfigRecord record = new ObjectConfigRecord(ssID, inKey.hashCode(), inSubKey.hashCode(), 0);
		ObjectConfig configMgr = new ObjectConfig(ConfigManager.getPCOID(), inserver, ssAttr);			
		// No reload follows, because this ObjectConfig is discarded after the call.
		configMgr.deleteRecord(connection, record);
	
		
	}
	public void startEnumeration(PortalSession inSession){
		configMgr = getConfigMgr(inSession);
		// Takes the record list once; records written later are not seen until enumeration
		// restarts.
		theRecords = configMgr.getRecords();  
		enumCount = 0;
	}

	public StoreEnumObject getNextElement(PortalSession inSession) {
		// Returns null past the last record, and also when startEnumeration was never called.
		if ((theRecords != null) && (enumCount < theRecords.size())) {
			ObjectConfigRecord ocr = (ObjectConfigRecord)theRecords.get(enumCount);
			enumCount++;
			// The wrapper keeps the record itself, so updateElement and removeElement act on that
			// same record.
			return new CMStoreEnum(ocr);
		}
		return null;
	}


	public void updateElement(PortalSession inSession, StoreEnumObject enumObj){
		CMStoreEnum se = (CMStoreEnum)enumObj;
		PortalConnection connection = AuthenticationManager.getConnection(inSession);
		configMgr = getConfigMgr(inSession);
		try {
			// Writes back the wrapped record, including any data changed through setData; unlike
			// putCredentials, it does not reload afterwards.
			configMgr.writeRecord(connection, se.theRecord);
		}
		catch (PortalDirectoryException e) {}
	}

	public void removeElement(PortalSession inSession, StoreEnumObject enumObj){
		CMStoreEnum se = (CMStoreEnum)enumObj;
		PortalConnection connection = AuthenticationManager.getConnection(inSession);
		configMgr = getConfigMgr(inSession);
		try {
			configMgr.deleteRecord(connection, se.theRecord);
		}
		catch (PortalDirectoryException e) {}
	}

	public int getMaxSupportedSize(){
		// 64,000 bytes, using a decimal thousand rather than 1024.
		return 64 * 1000;
	}

	/**
	 * Logout the user tree user
	 * 
	 * @param inSession PortalSession Object associated with the user.
	 */
	public void logout(PortalSession inSession) {
		// Clears only the per-session cache; the static config for logged-out sessions stays.
		inSession.removeAttribute(ssID);			
	}



	private static final String ssAttr = "bhConfigSecretStore";
	/**
	 * Serves as the record type id and as the session attribute name for the cached config.
	 */
	private static final String ssID = new String("SecretStore");

	public ObjectConfig getConfigMgr(PortalSession inSession) {
		ObjectConfig configMgr = null;
		
		// Picks the shared static config when the session's authentication state is
		// "StateLoggedOut".
		if (AuthenticationManager.getAuthenticationState(inSession).equals("StateLoggedOut"))
		{
			if (m_publicConfigMgr == null)
			{
				PortalConnection connection = AuthenticationManager.getConnection(inSession);
				m_publicConfigMgr = new ObjectConfig(ConfigManager.getPCOID(), inSession.getUserDN(), ssAttr);
				
				try {
					m_publicConfigMgr.read(connection);
		
				}
				catch (PortalDirectoryException e) {}
			}
			configMgr = m_publicConfigMgr;
		}
		else
		{
			configMgr = (ObjectConfig)inSession.getAttribute(ssID);
			if (configMgr == null) {
				PortalConnection connection = AuthenticationManager.getConnection(inSession);
				configMgr = new ObjectConfig(ConfigManager.getPCOID(), inSession.getUserDN(), ssAttr);
				
				try {
					configMgr.read(connection);
		
				}
				catch (PortalDirectoryException e) {}
				// Cached in the session even if the read failed, so that session keeps the config
				// as it was first loaded.
				inSession.setAttribute(ssID, configMgr);
			}
		}
		return configMgr;
	}
}
