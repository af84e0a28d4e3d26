/*
 * Decodes and encodes an LDAP delete request, a bare DN under an application primitive tag. When
 * processed, it deletes that entry from the directory tree. process queues a DelResponse with the
 * request's message ID, using result 1 if the delete throws.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

//DelRequest ::= [APPLICATION 10] LDAPDN

public class DelRequest extends ProtocolOp {
  private ldapString ldapDN = new ldapString();

  public void setLdapDN(ldapString ldapDN) {
    this.ldapDN = ldapDN;
  }

  public ldapString getLdapDN() {
    return ldapDN;
  }

  public int parse(BerDecoder ber) throws Exception {
    // The tag is only peeked, because parseOctetString below reads it again as its expected tag.
    int peek = ber.peekByte();
    if (peek != (0x40 | DELREQUEST)) {
      String expectedOp = super.toString();
      throw(new Exception("Expected " + expectedOp + " - got " + Integer.toHexString(peek)));
    }

    int []len = new int[1];
    ldapDN = new ldapString(ber.parseOctetString(peek, len));
    return len[0];
  }

  public void encode(BerEncoder ber) throws Exception {
    ber.encodeOctetString(ldapDN.getBytes(), 0x40 | DELREQUEST);
  }

  public void process()
      throws Exception {
    int result = 0;

    try {
      // The tree's return value is sent unchanged as the response's result code.
      result = lc.ls.myTree.delObject(ldapDN.toString());
    }
    catch (Exception e) {
      System.out.println(e.getLocalizedMessage());
      e.printStackTrace();
      result = 1;   // OPERATIONSERROR
    }

    finally {
      // send the result message to the client
      ldapMessage m = new ldapMessage();
      m.setMessageID(messageID);
      DelResponse delRes = new DelResponse();
      delRes.setResultCode(result);
      m.setProtocolOp(delRes);
      m.encode();
      lc.sendMsgQueue.addElement(m);
    }
  }

  public String toString() {
    String out = "";
    out += super.toString();
    out += "\n  LdapDN = " + ldapDN.toString();
    return out;
  }
}
