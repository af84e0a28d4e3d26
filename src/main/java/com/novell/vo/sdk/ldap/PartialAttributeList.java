/*
 * Collects attributes and their values in one flat vector of alternating description and
 * value-vector entries. Values can be added as whole attributes or one at a time. encode and parse
 * write and read the same nested layout: an outer sequence of per-attribute sequences, each
 * holding the description and a set of string values.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.util.Vector;

public class PartialAttributeList extends ldapBase {
        // alternating entries: attribute description, then a Vector of its values
        private Vector list = new Vector();


        public void setList(Vector list) {
          this.list = list;
        }

        public Vector getList() {
          return this.list;
        }

	/**
	 * Appends without checking for an existing pair, so a repeated type yields two pairs. encode
	 * later casts attribute.vals to a Vector of ldapString.
	 */
	public void addAttribute(Attribute attribute) {
		list.addElement(attribute.type);
                list.addElement(attribute.vals);
	}

        /**
         * Appends the value to every pair whose description equals attribute, and adds a new pair
         * with a one-value vector only when none matches. For example, adding cn then a, and then
         * cn then b, gives the pair cn with values a and b.
         */
        public void addPartialAttributeValue(ldapString attribute,ldapString attributeValue) {
          boolean added=false;

          for(int i=0; i < list.size(); i+=2) {
            if(attribute.equals((ldapString) list.elementAt(i))) {
              added=true;
              Vector vals = (Vector) list.elementAt(i+1);
              vals.addElement(attributeValue);
            }
          }

          if(!added) {
            list.addElement(attribute);
            Vector vals = new Vector();
            vals.addElement(attributeValue);
            list.addElement(vals);
          }
        }

	public void encode(BerEncoder enc) throws Exception {
		// Tag 48 (0x30) opens the SEQUENCE around all attributes and around each attribute; tag 49
		// (0x31) opens the SET of that attribute's values.
		enc.beginSeq(48);

                for(int i=0; i < list.size();i+=2) {
                	enc.beginSeq(48);
                        enc.encodeOctetString(((ldapString) list.elementAt(i)).getBytes(),4);

                        enc.beginSeq(49);

                        Vector vals = (Vector) list.elementAt(i+1);
                          for(int j =0; j < vals.size();j++) {
                            ldapString attributeValue = (ldapString) vals.elementAt(j);
                            enc.encodeOctetString(attributeValue.getBytes(),4);
                        }

                        enc.endSeq();
                        enc.endSeq();
                }


		enc.endSeq();
	}

	/**
	 * Appends to the existing list rather than replacing it, and returns the content length of the
	 * outer sequence.
	 */
	public int parse(BerDecoder dec) throws Exception {
		int[] seqlen = new int[1];
		dec.parseSeq(seqlen);

		int pos=dec.getParsePosition();
		int curPos=pos;

		while((curPos-pos) < seqlen[0]) {
			int[] len2 = new int[1];
			dec.parseSeq(len2);
			int[] len = new int[1];
                        ldapString attribute = new ldapString(dec.parseOctetString(4,len));
                        list.addElement(attribute);

                        Vector vals = new Vector();
                        // Skips the value-set tag without checking it, then reads its length to
                        // bound the loop over values.
                        dec.parseByte();
                        int l = dec.parseLength();
                        int pos1 = dec.getParsePosition();
                        int curPos1=pos1;
                        while((curPos1-pos1) < l) {
                          int[] len4 = new int[1];
                          ldapString attributeValue = new ldapString(dec.parseOctetString(4,len4));
                          vals.addElement(attributeValue);
                          curPos1=dec.getParsePosition();
                        }
                        list.addElement(vals);
			curPos=dec.getParsePosition();
		}
		return seqlen[0];
	}

	public String toString() {
		String str = "";
                for(int i=0; i < list.size(); i+=2) {
                  str += "\n  Attribute Description = " + list.elementAt(i);
                  Vector vals = (Vector) list.elementAt(i+1);
                  for(int j=0; j < vals.size(); j++) {
                    ldapString val = (ldapString) vals.elementAt(j);
                    str += "\n    Value = " + val.toString();
                  }
                }
		return str;
	}
}
