// Stand-in for the directory's side of the effective-rights extended operation (a directory
// server's access control, not available). The portal's LDAP server hands it the value of a
// GetEffectiveRightsRequest and sends back the value GetEffectiveRightsResponse reads. The rights
// come from the directory's own ACL values, "rights#scope#trustee#attribute" as
// PortalConnection.addTrustee writes them: those on the entry (scope entry or subtree) and on each
// container above it (scope subtree) that name the trustee or [Public], for the attribute asked for
// or [All Attributes Rights], OR'ed together. No such value gives 0.
package com.novell.service.ndssdk.jndi.ldap.ext;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.sdk.ldap.pTree;
import com.novell.vo.sdk.ldap.pTreeAttribute;
import com.novell.vo.sdk.ldap.pTreeObject;
import com.novell.vo.sdk.ldap.pTreeValue;
import com.sun.jndi.ldap.Ber;
import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.io.IOException;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

public class GetEffectiveRightsHandler
{
	private static final String PUBLIC = "[Public]";

	/**
	 * @param requestValue the BER value of a GetEffectiveRightsRequest
	 * @param tree the directory's entries
	 * @return the BER value of the answer, SEQUENCE { rights INTEGER }
	 */
	public static byte[] answer(byte[] requestValue, pTree tree) throws IOException, InvalidNameException
	{
		BerDecoder ber = new BerDecoder(requestValue, 0, requestValue.length);
		ber.parseSeq(null);
		LdapName entry = new LdapName(ber.parseString(true));
		LdapName trustee = new LdapName(ber.parseString(true));
		String attribute = ber.parseString(true);

		// from the top container down to the entry
		int rights = 0;
		pTreeObject node = tree.getRoot();
		for (int i = 0; i < entry.size() && node != null; i++)
		{
			node = node.getChild(entry.get(i));
			pTreeAttribute acl = (node == null) ? null : node.getAttribute("ACL");
			if (acl != null)
				for (pTreeValue value : acl.getValues())
					rights |= granted(new String(value.getValue(), "UTF-8"), i == entry.size() - 1, trustee, attribute);
		}

		BerEncoder answer = new BerEncoder();
		answer.beginSeq(Ber.ASN_SEQUENCE | Ber.ASN_CONSTRUCTOR);
		answer.encodeInt(rights);
		answer.endSeq();
		return answer.getTrimmedBuf();
	}

	// the rights one ACL value gives the trustee to the attribute, 0 where it doesn't apply
	private static int granted(String acl, boolean onEntry, LdapName trustee, String attribute)
	{
		String[] parts = acl.split("#", 3);
		int last = (parts.length == 3) ? parts[2].lastIndexOf('#') : -1;
		if (last == -1)
			return 0;
		String scope = parts[1];
		String aclTrustee = parts[2].substring(0, last);
		String aclAttribute = parts[2].substring(last + 1);

		boolean inScope = scope.equalsIgnoreCase("subtree") || (onEntry && scope.equalsIgnoreCase("entry"));
		boolean forTrustee = aclTrustee.equalsIgnoreCase(PUBLIC) || sameDN(aclTrustee, trustee);
		boolean forAttribute = aclAttribute.equalsIgnoreCase(attribute) || aclAttribute.equalsIgnoreCase(PortalConnection.ALL_ATTRIBUTES_RIGHTS);
		return (inScope && forTrustee && forAttribute) ? Integer.parseInt(parts[0]) : 0;
	}

	private static boolean sameDN(String dn, LdapName name)
	{
		try
		{
			return new LdapName(dn).equals(name);
		}
		catch (InvalidNameException e)
		{
			return false;
		}
	}
}
