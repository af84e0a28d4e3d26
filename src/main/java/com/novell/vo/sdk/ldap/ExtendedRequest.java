/*
 * Decodes an LDAP extended request from BER, answers it by queueing an ExtendedResponse on the
 * connection, and can re-encode and print it. parse records the request name and, when bytes
 * remain inside the sequence, the request value; process then reads both, so parse must run before
 * process. The response carries the request's message ID, and messageID and lc are inherited from
 * ProtocolOp.
 */
package com.novell.vo.sdk.ldap;

import com.novell.service.ndssdk.jndi.ldap.ext.GetEffectiveRightsHandler;
import com.novell.service.ndssdk.jndi.ldap.ext.GetEffectiveRightsRequest;
import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

//ExtendedRequest ::= [APPLICATION 23] SEQUENCE {
//     requestName      [0] LDAPOID,
//     requestValue     [1] OCTET STRING OPTIONAL }
// This server serves the effective-rights operation (GetEffectiveRightsRequest.OID) through its
// handler; any other request name is answered with protocolError, the answer RFC 4511 gives to a
// request name the server does not recognize.

public class ExtendedRequest extends ProtocolOp {
  private ldapString requestName = new ldapString();
  private byte[] requestValue = null;

  public int parse(BerDecoder ber) throws Exception {
    int peek = ber.peekByte();
    if (peek != (0x60 | EXTENDEDREQUEST)) {
      String expectedOp = super.toString();
      throw(new Exception("Expected " + expectedOp + " - got " + Integer.toHexString(peek)));
    }

    int []len = new int[1];
    ber.parseSeq(len);
    // end is an absolute decoder position, since the sequence length counts from just after the
    // length octets; comparing the parse position with it is how the optional value field is
    // detected.
    int end = ber.getParsePosition() + len[0];
    requestName = new ldapString(ber.parseOctetString(0x80, null));
    if (ber.getParsePosition() < end) {
      // When the value field is absent, requestValue stays null and is passed to the handler as
      // null.
      requestValue = ber.parseOctetString(0x81, null);
    }
    return len[0];
  }

  public void encode(BerEncoder ber) throws Exception {
    ber.beginSeq(0x60 | EXTENDEDREQUEST);
    ber.encodeOctetString(requestName.getBytes(), 0x80);
    ber.endSeq();
  }

  public void process() throws Exception {
    ldapMessage m = new ldapMessage();
    m.setMessageID(messageID);
    ExtendedResponse extRes = new ExtendedResponse();
    if (GetEffectiveRightsRequest.OID.equals(requestName.toString())) {
      extRes.setResponseValue(GetEffectiveRightsHandler.answer(requestValue, lc.ls.myTree));
    }
    else {
      // Only the result code and message are set here, so the response goes out without a response
      // value.
      extRes.setResultCode(ldapResult.PROTOCOLERROR);
      extRes.setErrorMessage(new ldapString("Extended operation not supported: " + requestName.toString()));
    }
    m.setProtocolOp(extRes);
    m.encode();
    lc.sendMsgQueue.addElement(m);
  }

  public String toString() {
    String out = "";
    out += super.toString();
    out += "\n  RequestName = " + requestName.toString();
    return out;
  }
}
