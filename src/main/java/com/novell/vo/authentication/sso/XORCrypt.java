package com.novell.vo.authentication.sso;

import com.novell.vo.sessionManager.PortalSession;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encrypts a buffer in place by XOR with a key made from a key object: the SHA-1 digest of this
 * class's name and the object's string form, repeated over the buffer. XOR is its own inverse,
 * so decrypting runs the same operation, and the buffer keeps its length. The key depends only on
 * the key object's string form, so what was encrypted stays readable across requests and
 * restarts.
 * The session forms use the password handed to insertPass for that session, so they give the
 * same bytes as the Object forms called with that password. A session without one uses its user
 * DN instead.
 */
public class XORCrypt implements CryptSS {

	/**
	 * Session attribute holding the key bytes from makeKey, never the password itself.
	 */
	private static final String SESSION_KEY = "XORCrypt.Key";

	public void encryptCredentials(PortalSession inSession, byte[] toEncrypt) {
		xor(getSessionKey(inSession), toEncrypt);
	}

	public void decryptCredentials(PortalSession inSession, byte[] toDecrypt) {
		xor(getSessionKey(inSession), toDecrypt);
	}

	public void encryptCredentials(Object keyObject, byte[] toEncrypt) {
		xor(makeKey(keyObject), toEncrypt);
	}

	public void decryptCredentials(Object keyObject, byte[] toDecrypt) {
		xor(makeKey(keyObject), toDecrypt);
	}

	/**
	 * Keeps the key made from thePass in the session, not the password itself. A null password
	 * drops the session's key.
	 */
	public void insertPass(PortalSession inSession, String thePass) {
		if (thePass == null)
			inSession.removeAttribute(SESSION_KEY);
		else
			inSession.setAttribute(SESSION_KEY, makeKey(thePass));
	}

	private byte[] getSessionKey(PortalSession inSession) {
		byte[] key = (byte[])inSession.getAttribute(SESSION_KEY);
		// With no password inserted, as before login or after logout, the user DN gives the key;
		// secrets stored then need that same DN key to open.
		if (key == null)
			key = makeKey(inSession.getUserDN());
		return key;
	}

	private static byte[] makeKey(Object keyObject) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			// The class name goes into the digest ahead of the key object, so renaming or moving
			// this class changes every key and leaves stored secrets unreadable.
			digest.update(XORCrypt.class.getName().getBytes("UTF-8"));
			return digest.digest(String.valueOf(keyObject).getBytes("UTF-8"));
		}
		catch (NoSuchAlgorithmException e) {
			// every Java platform has SHA-1
			throw new IllegalStateException(e.getLocalizedMessage());
		}
		catch (UnsupportedEncodingException e) {
			// every Java platform has UTF-8
			throw new IllegalStateException(e.getLocalizedMessage());
		}
	}

	private static void xor(byte[] key, byte[] data) {
		// The 20-byte digest repeats over the data: byte 25 uses key byte 25 % 20 = 5.
		for (int i = 0; i < data.length; i++)
			data[i] ^= key[i % key.length];
	}
}
