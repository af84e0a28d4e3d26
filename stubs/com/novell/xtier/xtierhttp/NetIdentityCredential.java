// Stand-in for a single sign-on front end's servlet library (not available): the credential its
// client agent leaves in the HTTP session (attribute NETIDENTITY_CREDENTIAL): the user's name in
// dotted form and password.
package com.novell.xtier.xtierhttp;

public class NetIdentityCredential implements java.io.Serializable
{
	private final String username;
	private final String password;

	public NetIdentityCredential(String username, String password)
	{
		this.username = username;
		this.password = password;
	}

	public String GetSessionUsername()
	{
		return username;
	}

	public String GetSessionPassword()
	{
		return password;
	}
}
