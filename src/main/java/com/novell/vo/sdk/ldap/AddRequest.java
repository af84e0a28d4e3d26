/*
 * Decodes and encodes an LDAP add request, made of an entry DN and an attribute list. When
 * processed, it adds the entry to the directory tree under the client's bound name. parse reads
 * the DN and then hands the decoder to AttributeList.parse; encode writes the same two parts
 * inside one constructed application sequence. process queues an AddResponse with the same message
 * ID, using result 1 when the add throws.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

//AddRequest ::= [APPLICATION 8] SEQUENCE {
//               entry           LDAPDN,
//               attributes      AttributeList }

public class AddRequest extends ProtocolOp {
  private ldapString entry = new ldapString();
  private AttributeList attributes = null;

  public void setEntry(ldapString entry) {
    this.entry = entry;
  }

  public ldapString getEntry() {
    return entry;
  }

  public void setAttributes(AttributeList attributes) {
    this.attributes = attributes;
  }

  public AttributeList getAttributes() {
    return attributes;
  }

  public int parse(BerDecoder ber) throws Exception {
    int peek = ber.parseByte();
    if (peek != (0x60 | ADDREQUEST)) {
      String expectedOp = super.toString();
      throw(new Exception("Expected " + expectedOp + " - got " + Integer.toHexString(peek)));
    }

    int len = ber.parseLength();

    int [] seqSize = new int[1];
    // get ldapDN
    entry = new ldapString(ber.parseOctetString(4, seqSize));
    
    // get attributes
    attributes = new AttributeList();
    // This reads the nested SEQUENCE from the current decoder position, so the DN must already
    // have been consumed.
    attributes.parse(ber);

    // Returns the content length from the tag header, which may differ from the bytes actually
    // consumed.
    return len;
  }

  public void encode(BerEncoder ber) throws Exception {
    int opID = 0x60 | ADDREQUEST;
    ber.beginSeq(opID);
    ber.encodeOctetString(entry.getBytes(), 4);
    attributes.encode(ber);
    ber.endSeq();
  }

  public void process()
      throws Exception {
    int result = 0;

    try {
      result = lc.ls.myTree.addObject(entry.toString(), attributes.getAttributeList(), lc.boundName);
    }
    catch (Exception e) {
      System.out.println(e.getLocalizedMessage());
      e.printStackTrace();
      result = 1;   // OPERATIONSERROR
    }

    finally {
      // send the result message to the client
      ldapMessage m = new ldapMessage();
      // The reply reuses the request's message ID so the client can pair them, and it is queued
      // even after a failure because it sits in the finally block.
      m.setMessageID(messageID);
      AddResponse addRes = new AddResponse();
      addRes.setResultCode(result);
      m.setProtocolOp(addRes);
      m.encode();
      lc.sendMsgQueue.addElement(m);
    }
  }

  public String toString() {
    String value = "";
    value += super.toString();
    value += "\n  Entry = " + entry.toString();
    value += "\n  Attributes:";
    value += "\n  " + attributes.toString();
    return value;
  }
}
