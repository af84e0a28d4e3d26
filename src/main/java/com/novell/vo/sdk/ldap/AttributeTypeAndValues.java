package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.util.Vector;

/**
 * One attribute type with its values, in the same wire shape as each element of AttributeList.
 */
public class AttributeTypeAndValues extends ldapBase {
  //AttributeTypeAndValues ::= SEQUENCE {
  //     type    AttributeType,
  //     vals    SET of AttributeValue }

  private ldapString type = new ldapString();
  /**
   * parse appends to this Vector, so parsing twice into one object accumulates values.
   */
  private Vector values = new Vector();

  public void setType(ldapString type) {
    this.type = type;
  }

  public ldapString getType() {
    return type;
  }

  public void setValues(Vector values) {
    this.values = values;
  }

  public Vector getValues() {
    return values;
  }

  /**
   * The SET tag byte is skipped unchecked. Values are read until valLen bytes are consumed.
   * Returns the outer sequence length.
   */
  public int parse(BerDecoder ber) throws Exception {
    int [] seqSize = new int[1];
    ber.parseSeq(seqSize);

    // get type
    type = new ldapString(ber.parseOctetString(4, new int[1]));

    // get values
    ber.parseByte();
    int valLen = ber.parseLength();
    int parsePositionStartSub = ber.getParsePosition();
    for (int j = parsePositionStartSub; j - parsePositionStartSub < valLen; j = ber.getParsePosition()) {
      ldapString value = new ldapString(ber.parseOctetString(4, new int[1]));
      values.addElement(value);
    }
    return seqSize[0];
  }

  /**
   * An empty values Vector still produces an empty SET.
   */
  public void encode(BerEncoder ber) throws Exception {
    // create the outer sequence
    ber.beginSeq(48);

    // add the type
    ber.encodeOctetString(type.getBytes(), 4);

    // begin inner set
    ber.beginSeq(49);

    // add all the values of this type
    for (int i = 0; i < values.size(); i++) {
      ber.encodeOctetString(((ldapString)values.elementAt(i)).getBytes(), 4);
    }

    // end the inner set
    ber.endSeq();

    // end the outer sequence
    ber.endSeq();
  }

  public String toString() {
    String out = "";
    out += "\n    Type = " + type.toString();
    out += "\n    Values = ";
    for (int i = 0; i < values.size(); i++) {
      out += "\n      " + values.elementAt(i).toString();
    }
    return out;
  }
}
