/*
 * Encodes and decodes one LDAP control: an OID string, an optional criticality flag and an
 * optional value. parse fills each optional field only when the next tag matches its type. encode
 * writes criticality only when it is true, relying on the BOOLEAN DEFAULT FALSE rule, and process
 * does nothing.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

public class Control extends ldapBase {
  // Control ::= SEQUENCE {
  //       controlType             LDAPOID,
  //       criticality             BOOLEAN DEFAULT FALSE,
  //       controlValue            OCTET STRING OPTIONAL }
  private ldapString controlType = new ldapString();
  private boolean criticality = false;
  private ldapString controlValue = new ldapString();

  public void setControlType(ldapString controlType) {
    this.controlType = controlType;
  }

  public ldapString getControlType() {
    return controlType;
  }

  public void setCriticality(boolean criticality) {
    this.criticality = criticality;
  }

  public boolean getCriticality() {
    return criticality;
  }

  public void setControlValue(ldapString controlValue) {
    this.controlValue = controlValue;
  }

  public ldapString getControlValue() {
    return controlValue;
  }

  public int parse(BerDecoder ber) throws Exception {
    int [] seqSize = new int[1];
    ber.parseSeq(seqSize);

    // get control type
    controlType = new ldapString(ber.parseOctetString(4, new int[1]));

    // If a peek or parse here throws, the exception is swallowed and the remaining fields keep
    // their defaults.
    try {
      // Tag 1 is BER BOOLEAN and tag 4 is OCTET STRING; a field that is absent keeps its default,
      // either false or an empty string.
      if (ber.peekByte() == 1) {
        // get criticality
        criticality = ber.parseBoolean();
      }
      // get control value
      if (ber.peekByte() == 4) {
        controlValue = new ldapString(ber.parseOctetString(4, new int[1]));
      }
    }
    catch (Exception e) {
      // criticality and value are optional
    }

    // Returns the declared SEQUENCE length rather than the bytes actually read.
    return seqSize[0];
  }

  public void encode(BerEncoder ber) throws Exception {
    // create outer seq
    ber.beginSeq(48);

    // encode control type
    ber.encodeOctetString(controlType.getBytes(), 4);

    // encode criticality
    if (criticality) {
      ber.encodeBoolean(criticality);
    }

    // encode control value
    ber.encodeOctetString(controlValue.getBytes(), 4);

    ber.endSeq();
  }

  public void process() {
  }

  public String toString() {
    String out = "";
    out += "Type = " + controlType.toString();
    out += "  -  Criticality = " + criticality;
    out += "  -  Value = " + controlValue.toString();
    return out;
  }
}
