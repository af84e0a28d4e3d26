/*
 * Wraps an LDAPResult in the compare-response application tag when encoding. parse checks that tag
 * before letting ldapResult read the body, and returns the content length from the header.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

// CompareResponse ::= [APPLICATION 15] LDAPResult


public class CompareResponse extends ldapResult {
  public void encode(BerEncoder ber) throws Exception {
    int opID = 0x60 | ProtocolOp.COMPARERESPONSE;
    ber.beginSeq(opID);
    super.encode(ber);
    ber.endSeq();
  }

  public int parse(BerDecoder ber) throws Exception {
    int peek = ber.parseByte();
    if (peek != (0x60 | COMPARERESPONSE)) {
      String expectedOp = super.toString();
      throw(new Exception("Expected " + expectedOp + " - got " + Integer.toHexString(peek)));
    }
    int len = ber.parseLength();
    super.parse(ber);
    return len;
  }
}
