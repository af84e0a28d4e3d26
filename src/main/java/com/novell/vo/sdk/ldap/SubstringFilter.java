/*
 * Decodes, encodes and evaluates a substring filter. Parts are kept flat in one vector, a kind
 * number followed by its value, and parse, encode, apply and toString all walk it in steps of two.
 * parse keeps the low five bits of each part's context tag as its kind, and encode rebuilds the
 * tag as 0x80 plus the kind. apply turns the parts into a wildcard pattern and asks the server's
 * tree to match it, so setServer must have been called first.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Substring search filter; substrings holds pairs of (type, value).
 */
public class SubstringFilter extends ldapBase {
  private ldapString type = null;
  private Vector substrings = null;
  
  public SubstringFilter() {
    type = new ldapString();
    substrings = new Vector();
  }
  
  public void setType(ldapString v) {
    type = v;
  }
  
  public ldapString getType() {
    return type;
  }
  
  public void setSubstrings(Vector v) {
    substrings = v;
  }
  
  public Vector getSubstrings() {
    return substrings;
  }
  
  /**
   * Both elements are added together so that even positions stay kinds and odd positions stay
   * values.
   */
  public void addSubstring(int type, ldapString s) {
    substrings.addElement(new Integer(type));
    substrings.addElement(s);
  }
  
  public int parse(BerDecoder decoder) throws Exception {
    int[] length = new int[1];
    length[0] = 0;
    
    // Reads the outer filter header; its content length is what this method returns.
    decoder.parseSeq(length);

    type = new ldapString(decoder.parseOctetString(4, new int[1]));

    int[] slength = new int[1];
    slength[0] = 0;
    decoder.parseSeq(slength);
    
    int start = decoder.getParsePosition();
    int pos = start;
    while ((pos - start) < slength[0]) {
      // The tag is peeked so that parseOctetString accepts this context tag; 0x81, for example, is
      // stored as kind 1.
      int peek = decoder.peekByte();
      ldapString str = new ldapString(decoder.parseOctetString(peek, new int[1]));
      substrings.addElement(new Integer(peek & 0x1F));
      substrings.addElement(str);
      pos = decoder.getParsePosition();
    }
    
    return length[0];
  }
  
  /**
   * Writes the contents only; the caller (Filter.encode) writes the outer [4] sequence.
   */
  public void encode(BerEncoder encoder) throws Exception {
    encoder.encodeOctetString(type.getBytes(), 4);
    encoder.beginSeq(48);
    for (int i = 0; i < substrings.size(); i += 2) {
      int type = ((Integer)substrings.elementAt(i)).intValue();
      encoder.encodeOctetString(((ldapString)substrings.elementAt(i + 1)).getBytes(), 0x80 | type);
    }
    encoder.endSeq();
  }
  
  public boolean apply(ldapString dn) {
    // Kinds 0, 1 and 2 are the initial, any and final parts of an LDAP substring filter. Initial
    // ab, one any part c and final d give ab*c*d, and initial ab alone gives ab*. A repeated
    // initial or final part keeps only the last one.
    String s1 = "";
    String s2 = "*";
    String s3 = "";
    
    // build a wildcard pattern: initial, any parts and final
    for (int i = 0; i < substrings.size(); i += 2) {
      int type = ((Integer)substrings.elementAt(i)).intValue();
      String s = ((ldapString)substrings.elementAt(i + 1)).toString();
      if (type == 0) {
        s1 = s;
      }
      if (type == 1) {
        s2 = s2 + s + "*";
      }
      if (type == 2) {
        s3 = s;
      }
    }
    
    String sFull = s1 + s2 + s3;
    ldapString comp = null;
    try {
      comp = new ldapString(sFull.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return false;
    }
    // The pattern, the DN and this filter's attribute description go to the tree's match call,
    // whose answer becomes the filter result.
    return getServer().myTree.match(1, dn.toString(), this.type.toString(), comp, 1);
  }
  
  public String toString() {
    String ret = "";
    ret += "Attribute Description = " + type.toString();
    for (int i = 0; i < substrings.size(); i += 2) {
      ret += "\n    Type = " + substrings.elementAt(i).toString();
      ret += " - " + substrings.elementAt(i + 1).toString();
    }
    return ret;
  }
}
