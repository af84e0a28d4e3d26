// Stand-in for a directory vendor's LDAP extension library (not available): the answer to
// GetEffectiveRightsRequest. The response value is BER: SEQUENCE { rights INTEGER }, the rights
// being a bit mask.
package com.novell.service.ndssdk.jndi.ldap.ext;

import com.sun.jndi.ldap.BerDecoder;

import java.io.IOException;

import javax.naming.NamingException;
import javax.naming.ldap.ExtendedResponse;

public class GetEffectiveRightsResponse implements ExtendedResponse
{
	/** The rights read, as a bit mask. */
	public static class Rights
	{
		private final int rights;

		Rights(int rights)
		{
			this.rights = rights;
		}

		public int getRights()
		{
			return rights;
		}
	}

	private final String id;
	private final byte[] value;
	private final Rights rights;

	GetEffectiveRightsResponse(String id, byte[] berValue, int offset, int length) throws NamingException
	{
		if (berValue == null)
			throw new NamingException("Effective rights response has no value");
		this.id = id;
		this.value = java.util.Arrays.copyOfRange(berValue, offset, offset + length);
		try {
			BerDecoder ber = new BerDecoder(value, 0, value.length);
			ber.parseSeq(null);
			rights = new Rights(ber.parseInt());
		}
		catch (IOException e) {
			NamingException ne = new NamingException("Bad effective rights response: " + e.getMessage());
			ne.setRootCause(e);
			throw ne;
		}
	}

	public Rights getRights()
	{
		return rights;
	}

	public String getID()
	{
		return id;
	}

	public byte[] getEncodedValue()
	{
		return value.clone();
	}
}
