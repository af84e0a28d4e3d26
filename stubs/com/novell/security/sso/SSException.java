// Stand-in for the secret-store sign-in service's client library (not available): the error it
// raises. Unchecked, as its callers let it pass through methods that do not declare it.
package com.novell.security.sso;

public class SSException extends RuntimeException
{
	/** The named secret does not exist (and may not be created). */
	public static final int SECRET_NOT_FOUND = -1;
	/** An enhanced-protected secret was read without its protection password or with another one. */
	public static final int BAD_PROTECTION_PASSWORD = -2;
	/** The store could not be opened from the environment given. */
	public static final int BAD_ENVIRONMENT = -3;

	private final int errorCode;

	public SSException(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
