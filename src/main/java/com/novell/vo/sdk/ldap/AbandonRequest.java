/*
 * Reads and writes an LDAP abandon operation, which is a bare message ID under an application
 * primitive tag. When processed, it drops any queued outgoing message that carries that ID. parse
 * and encode mirror each other; process only touches the send queue and sends no reply.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.util.Enumeration;

// AbandonRequest ::= [APPLICATION 16] MessageID
public class AbandonRequest extends ProtocolOp {
  /**
   * Stays -1 until parse or the setter assigns a real ID.
   */
  private int abandonMessageID = -1;

  public void setAbandonMessageID(int abandonMessageID) {
    this.abandonMessageID = abandonMessageID;
  }

  public int getAbandonMessageID() {
    return abandonMessageID;
  }

  public int parse(BerDecoder ber) throws Exception {
    int peek = ber.parseByte();
    if (peek != (0x40 | ABANDONREQUEST)) {
      String expectedOp = super.toString();
      throw new Exception("Expected " + expectedOp + " - got " + Integer.toHexString(peek));
    }
    int len = ber.parseLength();
    // the message ID is a primitive integer, read it byte by byte
    abandonMessageID = 0;
    // The ID is built big-endian: content bytes 0x01 0x05 give (0<<8)+1 = 1, then (1<<8)+5 = 261.
    for (int i = 0; i < len; i++) {
      abandonMessageID = (abandonMessageID << 8) + ber.parseByte();
    }
    return len;
  }

  public void encode(BerEncoder ber) throws Exception {
    // 0x40 marks an application-class primitive tag, the same tag parse checks for.
    int opID = 0x40 | ABANDONREQUEST;
    ber.encodeInt(abandonMessageID, opID);
  }

  public void process() {
    int msgID = -1;
    Enumeration e = lc.sendMsgQueue.elements();
    while (e.hasMoreElements()) {
      ldapMessage m = (ldapMessage)e.nextElement();
      msgID = m.getMessageID();
      if (abandonMessageID == msgID) {
        // remove the response message from the queue
        lc.sendMsgQueue.remove(m);
      }
    }
  }

  public String toString() {
    String out = super.toString();
    out += "\n  Abandon Message ID = " + abandonMessageID;
    return out;
  }
}
