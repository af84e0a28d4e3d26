/*
 * Encodes and decodes a delete response, which is the parent's result fields wrapped in tag
 * 0x60|11 = 0x6B.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

public class DelResponse extends ldapResult {
    public void encode(BerEncoder enc) throws Exception {
        enc.beginSeq(0x60|ProtocolOp.DELRESPONSE);
        super.encode(enc);
        enc.endSeq();
    }
    
    public int parse(BerDecoder dec) throws Exception {
        int type;
        if ((type = dec.parseByte()) != (0x60|ProtocolOp.DELRESPONSE))
            throw new Exception("Expected " + super.toString() + " - got " + Integer.toHexString(type));
        
        // This is the content length after the tag, read before the parent decodes the result
        // fields, and parse returns it.
        int l = dec.parseLength();

        super.parse(dec);
        return l;
    }
}
