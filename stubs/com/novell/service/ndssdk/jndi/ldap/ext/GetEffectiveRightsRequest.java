// Stand-in for a directory vendor's LDAP extension library (not available): the extended
// operation that asks the directory what rights a trustee has to an entry's attribute. The request
// value is BER: SEQUENCE { entryDN OCTET STRING, trusteeDN OCTET STRING, attributeName OCTET STRING }.
// The OID is this stand-in's own (under the documentation enterprise number 32473). The portal's
// LDAP server answers it through GetEffectiveRightsHandler.
package com.novell.service.ndssdk.jndi.ldap.ext;

import com.sun.jndi.ldap.Ber;
import com.sun.jndi.ldap.BerEncoder;

import java.io.IOException;

import javax.naming.NamingException;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;

public class GetEffectiveRightsRequest implements ExtendedRequest
{
	public static final String OID = "1.3.6.1.4.1.32473.1.1";

	private final byte[] value;

	/**
	 * @param entryDN the entry the rights are read on
	 * @param trusteeDN the object whose rights are asked for
	 * @param attributeName the attribute, or "[Entry Rights]" for the entry's own rights
	 * @throws IOException when the value cannot be BER-encoded
	 */
	public GetEffectiveRightsRequest(String entryDN, String trusteeDN, String attributeName) throws IOException
	{
		BerEncoder ber = new BerEncoder();
		ber.beginSeq(Ber.ASN_SEQUENCE | Ber.ASN_CONSTRUCTOR);
		ber.encodeString(entryDN, true);
		ber.encodeString(trusteeDN, true);
		ber.encodeString(attributeName, true);
		ber.endSeq();
		value = ber.getTrimmedBuf();
	}

	public String getID()
	{
		return OID;
	}

	public byte[] getEncodedValue()
	{
		return value.clone();
	}

	public ExtendedResponse createExtendedResponse(String id, byte[] berValue, int offset, int length)
		throws NamingException
	{
		return new GetEffectiveRightsResponse(id, berValue, offset, length);
	}
}
