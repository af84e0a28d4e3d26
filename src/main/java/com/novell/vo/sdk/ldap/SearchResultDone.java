/*
 * Encodes and decodes the final search response by wrapping the fields handled by ldapResult in
 * the application constructed tag 0x60 plus the done number; parse rejects any other first byte
 * and returns the header's content length.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

/**
 * Final response of a search operation.
 */
public class SearchResultDone extends ldapResult {
  public void encode(BerEncoder encoder) throws Exception {
    encoder.beginSeq(0x60 | ProtocolOp.SEARCHRESULTDONE);
    super.encode(encoder);
    encoder.endSeq();
  }
  
  public int parse(BerDecoder decoder) throws Exception {
    int byteValue = decoder.parseByte();
    if (byteValue != (0x60 | SEARCHRESULTDONE)) {
      throw new Exception("Expected " + super.toString() + " - got " + Integer.toHexString(byteValue));
    }
    int messageLength = decoder.parseLength();
    super.parse(decoder);
    return messageLength;
  }
}
