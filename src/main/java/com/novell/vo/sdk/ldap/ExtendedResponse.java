package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

// ExtendedResponse ::= [APPLICATION 24] SEQUENCE { COMPONENTS OF LDAPResult, ... }; this server
// sends only the LDAPResult part.
public class ExtendedResponse extends ldapResult {
    public void encode(BerEncoder enc) throws Exception {
        enc.beginSeq(0x60|ProtocolOp.EXTENDEDRESPONSE);
        super.encode(enc);
        enc.endSeq();
    }

    public int parse(BerDecoder dec) throws Exception {
        int type;
        if ((type = dec.parseByte()) != (0x60|ProtocolOp.EXTENDEDRESPONSE))
            throw new Exception("Expected " + super.toString() + " - got " + Integer.toHexString(type));

        int l = dec.parseLength();

        super.parse(dec);
        return l;
    }
}
