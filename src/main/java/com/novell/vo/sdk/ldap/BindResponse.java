/*
 * Carries a bind result as an LDAPResult inside the bind-response application tag, along with an
 * optional server SASL credential that only toString uses. parse checks the tag and lets
 * ldapResult read the body; process does nothing.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

// BindResponse ::= [APPLICATION 1] SEQUENCE {
//                  COMPONENTS OF LDAPResult,
//                  serverSaslCreds    [7] OCTET STRING OPTIONAL }

public class BindResponse extends ldapResult {
  /**
   * Null means the credential is absent, and toString prints it only when it is set.
   */
  private ldapString serverSaslCred = null;

  public void setServerSaslCred(ldapString serverSaslCred) {
    this.serverSaslCred = serverSaslCred;
  }

  public ldapString getServerSaslCred() {
    return serverSaslCred;
  }

  public void encode(BerEncoder ber) throws Exception {
    int appID = 0x60 | BINDRESPONSE;
    ber.beginSeq(appID);
    super.encode(ber);
    if (serverSaslCred != null) {
      // serverSaslCred is not encoded
    }
    ber.endSeq();
  }

  public int parse(BerDecoder ber) throws Exception {
    int peek = ber.parseByte();
    if (peek != (0x60 | BINDRESPONSE)) {
      String expectedOp = super.toString();
      throw(new Exception("Expected " + expectedOp + " - got " + Integer.toHexString(peek)));
    }
    int len = ber.parseLength();
    super.parse(ber);
    // Returns the header's content length; no SASL credential is read from the body.
    return len;
  }

  public void process() throws Exception {
  }

  public String toString() {
    String out = "";
    out += super.toString();
    if (serverSaslCred != null) {
      out += "\n  ServerSaslCred = " + serverSaslCred.toString();
    }
    return out;
  }
}
