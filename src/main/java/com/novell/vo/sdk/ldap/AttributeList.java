/*
 * Encodes and decodes a BER SEQUENCE of attributes, each a SEQUENCE of a type string and a SET of
 * octet-string values. parse appends Attribute objects to the held Vector. encode accepts either
 * Attribute objects or alternating type and Vector pairs, while toString expects Attribute objects
 * only.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.util.Vector;

public class AttributeList extends ldapBase {
  //AttributeList ::= SEQUENCE of AttributeTypeAndValues
  private Vector attributeList = new Vector();

  public void setAttributeList(Vector attributeList) {
    this.attributeList = attributeList;
  }

  public Vector getAttributeList() {
    return attributeList;
  }

  public int parse(BerDecoder ber) throws Exception {
    int [] seqSize = new int[1];
    ber.parseSeq(seqSize);

    Attribute attrib = null;
    int parsePositionStart = ber.getParsePosition();
    // The loop is driven by byte offset: with seqSize 20 and a start position of 10, attributes
    // are read until the decoder position reaches 30.
    for (int i = parsePositionStart; i - parsePositionStart < seqSize[0]; i = ber.getParsePosition()) {

      // get the attribute
      attrib = new Attribute();

      int [] varseqSize = new int[1];
      ber.parseSeq(varseqSize);

      // get the attribute type
      attrib.type = new ldapString(ber.parseOctetString(4, new int[1]));

      // skip the SET tag and read the values
      ber.parseByte();
      // Values are read until subListLen bytes past the SET header have been consumed, so an empty
      // SET yields an Attribute with no values.
      int subListLen = ber.parseLength();
      int parsePositionStartSub = ber.getParsePosition();
      for (int j = parsePositionStartSub; j - parsePositionStartSub < subListLen; j = ber.getParsePosition()) {
        ldapString subValue = new ldapString(ber.parseOctetString(4, new int[1]));
        attrib.vals.addElement(subValue);
      }
      attributeList.addElement(attrib);
    }
    // Returns the declared content length of the outer SEQUENCE.
    return seqSize[0];
  }

  public void encode(BerEncoder ber) throws Exception {
    // create the outer sequence
    ber.beginSeq(48);

    for (int i = 0; i < attributeList.size(); i++) {
      Object element = attributeList.elementAt(i);
      ldapString type;
      Vector subSet;
      if (element instanceof Attribute) {
        type = ((Attribute)element).type;
        subSet = ((Attribute)element).vals;
      } else {
        type = (ldapString)element;
        subSet = (Vector)attributeList.elementAt(++i);
      }

      // begin the inner sequence
      ber.beginSeq(48);

      // add the attribute type
      ber.encodeOctetString(type.getBytes(), 4);

      // begin the set of values
      ber.beginSeq(49);

      for (int j = 0; j < subSet.size(); j++) {
        ber.encodeOctetString(((ldapString)subSet.elementAt(j)).getBytes(), 4);
      }
      ber.endSeq();
      ber.endSeq();
    }
    // end the sequence
    ber.endSeq();
  }

  public String toString() {
    String out = "";
    for (int i = 0; i < attributeList.size(); i++) {
      Attribute attrib = (Attribute)attributeList.elementAt(i);

      out += "\nAttribute Description = " + attrib.type.toString();

      Vector vals = attrib.vals;
      for (int j = 0; j < vals.size(); j++) {
        out += "\n  Attribute Value = " + vals.elementAt(j).toString();
      }
    }

    return out;
  }
}
