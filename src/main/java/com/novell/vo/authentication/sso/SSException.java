package com.novell.vo.authentication.sso;

/**
 * Thrown by a secret store provider when a secret cannot be read, stored or removed. Callers
 * tell the cases apart by comparing getMessage() with the constants below.
 */
public class SSException extends Exception {

	/**
	 * No secret is stored under the key and subkey asked for.
	 */
	public static final String SS_CREDENTIAL_NOT_FOUND = "Secret store credential not found";

	/**
	 * The store was encrypted with another password than the one given, as after a password
	 * change made outside the portal.
	 */
	public static final String SS_STORE_OUT_OF_SYNC = "Secret store out of sync";

	/**
	 * Callers compare getMessage() with the constants, so these cases need the constant itself as
	 * the message.
	 */
	public SSException(String message) {
		super(message);
	}
}
