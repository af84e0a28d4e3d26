package com.novell.vo.authentication;

/**
 * Interface for authentication providers.<p>
 * The following static members name the login credentials.<p>
 * Members:
 * <pre><code>
 *     USERNAME
 *     PASSWORD
 *     DIRECTORY
 *     CONTEXT
 *     USE_SSL
 *     GUID
 * </code></pre>
 */
public interface Authenticatable
{
	/**
	 * These strings name the login credentials; implementations look values up by these keys, so
	 * changing one breaks any stored or submitted credentials keyed by the old name.
	 */
	public static final String USERNAME              = "Username";
	public static final String PASSWORD              = "Password";
	public static final String DIRECTORY             = "Directory";
	public static final String CONTEXT               = "Context";
	public static final String USE_SSL               = "UseSSL";
	public static final String GUID                  = "GUID";

/**
 * Implementors of this method must do whatever is necessary to log a user out
 * in their authentication domain.
 */
	public void logout()
    throws LogoutException;
}
