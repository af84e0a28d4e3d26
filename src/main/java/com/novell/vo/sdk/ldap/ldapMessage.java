/*
 * Represents one LDAP message, made of an ID, an operation and optional controls, together with
 * its raw bytes. On input, parse reads the header and body from the stream, decodes the ID, picks
 * an operation handler from the tag, and lets that handler and a Controls object parse the rest;
 * process then runs the handler. On output, the ID and operation are set, encode writes the BER
 * SEQUENCE into data, and the connection thread sends those bytes.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;

/**
 * The LDAP core object used to represent an LDAP operation.
 */
public class ldapMessage {
  private int messageID = 0;
  private ProtocolOp protocolOp = null;
  private Controls controls = null;
  
  private byte[] data = null;
  private InputStream is = null;
  
  private ldapConnection lc = null;
  
  public ldapMessage() {
  }
  
  public void setMessageID(int v) {
    messageID = v;
  }
  
  public int getMessageID() {
    return messageID;
  }
  
  public void setProtocolOp(ProtocolOp v) {
    protocolOp = v;
  }
  
  public ProtocolOp getProtocolOp() {
    return protocolOp;
  }
  
  public void setControls(Controls v) {
    controls = v;
  }
  
  public Controls getControls() {
    return controls;
  }
  
  public void setData(byte[] v) {
    data = v;
  }
  
  public byte[] getData() {
    return data;
  }
  
  public void setInputStream(InputStream v) {
    is = v;
  }
  
  public InputStream getInputStream() {
    return is;
  }
  
  public void setConnection(ldapConnection v) {
    lc = v;
  }
  
  public ldapConnection getConnection() {
    return lc;
  }
  
  /**
   * Reads one message from the stream when data is available or nothing is
   * waiting to be sent; returns the message length, or 0 if nothing was read.
   */
  public int parse(ldapConnection lc) throws Exception {
    int bytesRead = 0;
    if (is != null) {
      // Reading only when input is waiting or no reply is queued keeps the connection from
      // blocking in read while replies are pending; otherwise 0 is returned and nothing is
      // consumed.
      if (is.available() != 0 || lc.sendMsgQueue.size() <= 0) {
        // Holds the tag, the first length byte and up to eight further length bytes.
        data = new byte[10];

        bytesRead = is.read(data, 0, 2);
        // long form length: the low bits give the number of length bytes
        if ((0xFF & (int)data[1]) > 127) {
          // The buffer leaves eight bytes for the length: 0x84 reads four bytes into positions 2
          // to 5, while 0x89 asks for nine and is rejected.
          if ((data[1] & 0x7F) > data.length - 2) {
            throw new Exception("Unsupported message length of " + (data[1] & 0x7F) + " bytes");
          }
          for (int i = 0; i < (data[1] & 0x7F); i++) {
            bytesRead = is.read(data, i + 2, 1);
          }
        }

        // Only the header buffer is decoded here; parseSeq reads the tag and length and stores the
        // content length.
        BerDecoder decoder = new BerDecoder(data, 0, data.length);
        int [] length = new int[1];
        length[0] = 0;
        decoder.parseSeq(length);

        if (length[0] < 0) {
          throw new Exception("Invalid message length " + length[0]);
        }

        // buffer grows with the bytes actually received, not the announced length
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int remaining = length[0];
        // The body is read until the announced count arrives, at most 4096 bytes per read, so a
        // 10000 byte body takes at least three reads; end of stream before that throws
        // EOFException.
        while (remaining > 0) {
          bytesRead = is.read(chunk, 0, Math.min(chunk.length, remaining));
          if (bytesRead < 0) {
            throw new EOFException("Connection closed before the message was complete");
          }
          body.write(chunk, 0, bytesRead);
          remaining -= bytesRead;
        }
        // data now holds only the outer SEQUENCE's content, so the second decoder starts at the
        // message ID.
        data = body.toByteArray();
        
        BerDecoder msdecoder = new BerDecoder(data, 0, data.length);
        messageID = msdecoder.parseInt();
        
        // The low five bits of the operation tag pick the handler, so 0x63 and 0x43 both select
        // number 3. With no handler, the operation and controls stay unparsed, process does
        // nothing, and the length is still returned.
        protocolOp = ProtocolOp.getHandler(msdecoder.peekByte() & 0x1F);
        if (protocolOp != null) {
          // The ID and connection are set before parsing so that the handler's process can reply
          // on this connection under the same ID.
          protocolOp.setMessageID(messageID);
          protocolOp.setConnection(lc);
          protocolOp.parse(msdecoder);
          controls = new Controls();
          controls.parse(msdecoder);
        }
        // The content length is returned, so a message with empty content yields 0 and the
        // connection treats it as nothing read.
        return length[0];
      }
    }
    return 0;
  }
  
  /**
   * Must run before the message is queued, because the connection sends getData and skips a null
   * buffer; 48 wraps the ID, the operation and the optional controls in one SEQUENCE.
   */
  public void encode() throws Exception {
    BerEncoder encoder = new BerEncoder();
    encoder.beginSeq(48);
    encoder.encodeInt(messageID);
    if (protocolOp != null) {
      protocolOp.encode(encoder);
    }
    if (controls != null) {
      controls.encode(encoder);
    }
    encoder.endSeq();
    data = encoder.getTrimmedBuf();
  }
  
  public void process() throws Exception {
    if (protocolOp != null) {
      protocolOp.process();
    }
  }
  
  public String toString() {
    String ret = "";
    ret += "\nMessage ID = " + messageID;
    if (protocolOp != null) {
      ret += "\nOperation: " + protocolOp.toString();
    }
    if (controls != null) {
      ret += "\nControls: " + controls.toString();
    }
    return ret;
  }
}
