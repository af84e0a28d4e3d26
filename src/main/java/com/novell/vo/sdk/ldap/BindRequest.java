/*
 * Decodes and encodes an LDAP bind request (version, DN and simple password). When processed, it
 * checks the credentials against the directory tree. A successful bind sets lc.boundName, using
 * "anonymous" for an empty DN; AddRequest passes that name to the tree. A nonzero bind result
 * clears lc.isClientConnected, and every path queues a BindResponse carrying the request's message
 * ID.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

//BindRequest ::= [APPLICATION 0] SEQUENCE {
//                version                 INTEGER(1 .. 127),
//                name                    LdapDN,
//                authentication          AuthenticationChoice }

public class BindRequest extends ProtocolOp {
  private int version = 0;
  private ldapString name = new ldapString();
  private ldapString authentication = new ldapString();


  public void setVersion(int version) {
    this.version = version;
  }

  public int getVersion() {
    return version;
  }

  public void setName(ldapString name) {
    this.name = name;
  }

  public ldapString getName() {
    return name;
  }

  public void setAuthentication(ldapString authentication) {
    this.authentication = authentication;
  }

  public ldapString getAuthentication() {
    return authentication;
  }

  public int parse(BerDecoder ber) throws Exception {
    int peek = ber.parseByte();
    if (peek != (0x60 | BINDREQUEST)) {
      String expectedOp = super.toString();
      throw(new Exception("Expected " + expectedOp + " - got " + Integer.toHexString(peek)));
    }

    // len is the content length of the whole request and is what parse returns.
    int len = ber.parseLength();
    // get version
    version = ber.parseInt();

        int [] seqSize = new int[1];
    // get name
    name = new ldapString(ber.parseOctetString(4, seqSize));

    // get the simple authentication value if present
    int contextespecific = ber.peekByte();
    if (contextespecific == 128) {
      authentication = new ldapString(ber.parseOctetString(contextespecific, seqSize));
    }

    return len;
  }

  public void process() throws Exception {
    int result = 0;
    String boundTo;

    try {
      // try to authenticate the dn/pass with the server
      result = lc.ls.myTree.bind(name.toString(), authentication.toString());

      if (result != 0) {
        // bind failed, the result code is returned to the client
        lc.isClientConnected = false;
      }
      else {
        // set boundName to updated value
        boundTo = name.toString();
        if (name.length() == 0)
          boundTo = "anonymous";
        lc.boundName = boundTo;
      }
    }
    catch (Exception e) {
      // An exception from bind is reported as result 1 and leaves both boundName and the
      // connection flag untouched.
      result = 1;
    }
    finally {
      // send the result message to the client
      ldapMessage m = new ldapMessage();
      m.setMessageID(messageID);
      BindResponse bindRes = new BindResponse();
      bindRes.setResultCode(result);
      m.setProtocolOp(bindRes);
      m.encode();
      lc.sendMsgQueue.addElement(m);
    }
  }

  public void encode(BerEncoder ber) throws Exception {
    int opID = 0x60 | BINDREQUEST;

    ber.beginSeq(opID);
    ber.encodeInt(version);
    ber.encodeOctetString(name.getBytes(), 4);
    // The credential is always written with tag 128 as simple authentication, even when it is
    // empty.
    ber.encodeOctetString(authentication.getBytes(), 128);
    ber.endSeq();
  }

  public String toString() {
    String out = super.toString();
    out += "\n  Version = " + version;
    out += "\n  Name = " + name.toString();
    out += "\n  Authentication = " + authentication.toString();
    return out;
  }
}
