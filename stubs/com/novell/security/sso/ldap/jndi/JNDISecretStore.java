// Stand-in for the secret-store sign-in service's client library (not available): the store
// implementation over a JNDI LDAP context, named by callers in the environment. The store's owner
// is the object the context is on, or else the user the context is bound as.
package com.novell.security.sso.ldap.jndi;

import com.novell.security.sso.SSException;
import com.novell.security.sso.SecretStore;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;

public class JNDISecretStore extends SecretStore
{
	/** Environment key of the LDAP context the store is opened over. */
	public static final String HANDLE = "com.novell.sso.handle";

	protected String ownerOf(Hashtable env)
	{
		Object handle = env.get(HANDLE);
		if (!(handle instanceof DirContext))
			throw new SSException("No directory context under " + HANDLE, SSException.BAD_ENVIRONMENT);
		try {
			DirContext cx = (DirContext) handle;
			String dn = cx.getNameInNamespace();
			if (dn == null || dn.length() == 0) {
				Object principal = cx.getEnvironment().get(Context.SECURITY_PRINCIPAL);
				dn = principal == null ? "" : principal.toString();
			}
			return dn;
		}
		catch (NamingException e) {
			throw new SSException(e.toString(), SSException.BAD_ENVIRONMENT);
		}
	}
}
