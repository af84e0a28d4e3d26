/*
 * Checks that LDAPCredentials does not return the password as plain bytes from encrypt, and that
 * encrypt gives the same bytes for the same password whichever user the credentials belong to.
 * After Java serialization and deserialization, the copy still gives the short user name taken
 * from the DN's first cn value, the full DN and the clear password.
 */
package com.novell.vo.authentication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class LDAPCredentialsTest {

	@Test
	public void credentialsAreKeptEncryptedAndComeBackFromAnotherCopy() throws Exception {
		LDAPCredentials creds = new LDAPCredentials("cn=alice,ou=users,o=nps", "s3cret");

		byte[] encrypted = creds.encrypt("s3cret");
		assertFalse(java.util.Arrays.equals("s3cret".getBytes("UTF-8"), encrypted));
		// Credentials for a different user give identical bytes, so the result depends only on the
		// password.
		assertArrayEquals(encrypted, new LDAPCredentials("cn=bob,o=nps", "s3cret").encrypt("s3cret"));

		// as kept in a session that is stored and read back, e.g. across a restart
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(creds);
		out.close();
		LDAPCredentials read = (LDAPCredentials)new ObjectInputStream(
			new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertEquals("alice", read.getUserName());
		assertEquals("cn=alice,ou=users,o=nps", read.getFullLdapUserName());
		assertEquals("s3cret", read.getPassword());
	}
}
