// Stand-in for the secret-store sign-in service's client library (not available): one named
// entry of a SharedSecret.
package com.novell.security.sso;

public class SharedEntry
{
	final String name;
	private final String value;

	public SharedEntry(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
