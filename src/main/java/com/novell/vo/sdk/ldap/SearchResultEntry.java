/*
 * Carries one search hit, its DN and attribute list, converts it to and from BER, and queues it
 * for sending. SearchRequest.process fills a new instance, copies its connection and message ID
 * onto it, and calls process. process wraps the entry in an ldapMessage, encodes it and appends it
 * to the connection's send queue.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

/**
 * A single entry returned by a search operation.
 */
public class SearchResultEntry extends ProtocolOp {
  public ldapString objectName = null;
  public PartialAttributeList attributes = null;
  
  public SearchResultEntry() {
    objectName = new ldapString();
    attributes = new PartialAttributeList();
  }
  
  public void setObjectName(ldapString v) {
    objectName = v;
  }
  
  public ldapString getObjectName() {
    return objectName;
  }
  
  public void setAttributes(PartialAttributeList v) {
    attributes = v;
  }
  
  public PartialAttributeList getAttributes() {
    return attributes;
  }
  
  public int parse(BerDecoder decoder) throws Exception {
    int byteValue = decoder.parseByte();
    if (byteValue != (0x60 | SEARCHRESULTENTRY)) {
      throw new Exception("Expected " + super.toString() + " - got " + Integer.toHexString(byteValue));
    }
    int messageLength = decoder.parseLength();
    objectName = new ldapString(decoder.parseOctetString(4, new int[1]));
    // Attribute data is parsed into the list object currently held, which is the one the
    // constructor created unless setAttributes replaced it.
    attributes.parse(decoder);
    return messageLength;
  }
  
  public void encode(BerEncoder encoder) throws Exception {
    encoder.beginSeq(0x60 | ProtocolOp.SEARCHRESULTENTRY);
    encoder.encodeOctetString(objectName.getBytes(), 4);
    attributes.encode(encoder);
    encoder.endSeq();
  }
  
  /**
   * Needs the connection and message ID set first; encoding here fills the message's data, which
   * the connection thread later writes out.
   */
  public void process() throws Exception {
    ldapMessage msg = new ldapMessage();
    msg.setMessageID(messageID);
    msg.setProtocolOp(this);
    msg.encode();
    lc.sendMsgQueue.addElement(msg);
  }
  
  public String toString() {
    String ret = "";
    ret += super.toString();
    ret += "\n  Type = " + objectName.toString();
    ret += attributes.toString();
    return ret;
  }
}
