/*
 * Declares encryption and decryption of credential byte arrays with no return value, keyed by a
 * portal session or a separate key object, plus insertPass.
 */
package com.novell.vo.authentication.sso;

import com.novell.vo.sessionManager.PortalSession;

public interface CryptSS {

	public void encryptCredentials(PortalSession inSession, byte[] toEncrypt);
		
	public void decryptCredentials(PortalSession inSession, byte[] toDecrypt);

	public void encryptCredentials(Object keyObject, byte[] toEncrypt);
		
	public void decryptCredentials(Object keyObject, byte[] toDecrypt);	
	
	public void insertPass(PortalSession inSession, String thePass);
}
