package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

// ExtendedResponse ::= [APPLICATION 24] SEQUENCE { COMPONENTS OF LDAPResult,
//     responseName [10] LDAPOID OPTIONAL, responseValue [11] OCTET STRING OPTIONAL }; this server
// sends the LDAPResult part and the response value when there is one.
public class ExtendedResponse extends ldapResult {
    private byte[] responseValue = null;

    public void setResponseValue(byte[] responseValue) {
        this.responseValue = responseValue;
    }

    public void encode(BerEncoder enc) throws Exception {
        // Same tag scheme as the request: 0x60 marks APPLICATION and constructed on the
        // EXTENDEDRESPONSE tag number.
        enc.beginSeq(0x60|ProtocolOp.EXTENDEDRESPONSE);
        super.encode(enc);
        // 0x8B is the primitive context tag [11], responseValue; with no value set, the sequence
        // holds only the LDAPResult fields.
        if (responseValue != null)
            enc.encodeOctetString(responseValue, 0x8b);
        enc.endSeq();
    }

    public int parse(BerDecoder dec) throws Exception {
        int type;
        if ((type = dec.parseByte()) != (0x60|ProtocolOp.EXTENDEDRESPONSE))
            throw new Exception("Expected " + super.toString() + " - got " + Integer.toHexString(type));

        int l = dec.parseLength();

        // Only the LDAPResult fields are parsed; the returned length is the one read from the
        // header.
        super.parse(dec);
        return l;
    }
}
