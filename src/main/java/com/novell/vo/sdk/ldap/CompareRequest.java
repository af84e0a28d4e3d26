/*
 * Decodes and encodes an LDAP compare request, made of an entry DN and an attribute value
 * assertion. It answers the request by testing the assertion against the entry through the
 * directory tree. process maps that equality test to result 6 or 5, or to 1 on an exception, and
 * queues a CompareResponse with the request's message ID.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

//CompareRequest ::= [APPLICATION 14] SEQUENCE {
//                   entry           LDAPDN,
//                   ava             AttributeValueAssertion }

public class CompareRequest extends ProtocolOp {
  private ldapString entry = new ldapString();
  private AttributeValueAssertion ava = null;

  public void setEntry(ldapString entry) {
    this.entry = entry;
  }

  public ldapString getEntry() {
    return entry;
  }

  public void setAttributeValueAssertion(AttributeValueAssertion ava) {
    this.ava = ava;
  }

  public AttributeValueAssertion getAttributeValueAssertion() {
    return ava;
  }

  public int parse(BerDecoder ber) throws Exception {
    int peek = ber.parseByte();

    if (peek != (0x60 | COMPAREREQUEST)) {
      String expectedOp = super.toString();
      throw(new Exception("Expected " + expectedOp + " - got " + Integer.toHexString(peek)));
    }

    int len = ber.parseLength();

    // get the entry
    entry = new ldapString(ber.parseOctetString(4, new int[1]));

    // get the ava
    ava = new AttributeValueAssertion();
    // This must happen before process, because apply reaches the directory tree through
    // getServer().
    ava.setServer(getServer());
    ava.parse(ber);

    // Returns the content length from the header.
    return len;
  }

  public void encode(BerEncoder ber) throws Exception {
    // create outer collection
    ber.beginSeq(0x60 | COMPAREREQUEST);

    // encode the entry
    ber.encodeOctetString(entry.getBytes(), 4);

    // encode the ava as a SEQUENCE, which parse expects
    ber.beginSeq(0x30);
    // AttributeValueAssertion.encode writes only its two octet strings, so the enclosing 0x30
    // SEQUENCE is added here to match the parseSeq its parse performs.
    ava.encode(ber);
    ber.endSeq();

    ber.endSeq();
  }

  public void process() throws Exception {
    int result = 0;

    try {
      // Compare always uses equality matching, whatever the asserted attribute is.
      if (ava.apply(entry, Filter.EQUALITYMATCH)) result = 6;   // COMPARETRUE
      else result = 5;   // COMPAREFALSE
    }
    catch (Exception e) {
      result = 1;
    }
    finally {
      // send the result message to the client
      ldapMessage m = new ldapMessage();
      m.setMessageID(messageID);
      CompareResponse compRes = new CompareResponse();
      compRes.setResultCode(result);
      m.setProtocolOp(compRes);
      m.encode();
      lc.sendMsgQueue.addElement(m);
    }
  }

  public String toString() {
    String value = "";
    value += super.toString();
    value += "\n  Entry = " +  entry.toString();
    value += "\n  AttributeValueAssertion:";
    value += "\n    " + ava.toString();
    return value;
  }
}
