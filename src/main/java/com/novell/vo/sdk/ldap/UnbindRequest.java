/*
 * Decodes and encodes an unbind request, whose tag uses the application primitive bits 0x40 and
 * which has no content; process clears the connection's connected flag, so its loop exits after
 * the current pass and closes the socket.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

/**
 * Unbind request; ends the client connection.
 */
public class UnbindRequest extends ProtocolOp {
  public int parse(BerDecoder decoder) throws Exception {
    int byteValue = decoder.parseByte();
    if (byteValue != (0x40 | UNBINDREQUEST)) {
      throw new Exception("Expected " + super.toString() + " - got " + Integer.toHexString(byteValue));
    }
    int messageLength = decoder.parseLength();
    return messageLength;
  }
  
  public void encode(BerEncoder encoder) throws Exception {
    encoder.beginSeq(0x40 | UNBINDREQUEST);
    encoder.endSeq();
  }
  
  public void process() throws Exception {
    lc.isClientConnected = false;
  }
}
