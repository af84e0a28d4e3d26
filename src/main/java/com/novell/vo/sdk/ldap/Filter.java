/*
 * Holds one search filter node and can decode it from BER, encode it again, and test it against an
 * entry. The node's kind is kept in type and its operands in filters. For AND, OR and NOT the
 * operands are child Filter nodes; for every other kind there is a single assertion, substring
 * filter or attribute name. parse builds the tree recursively and passes this node's server to
 * each child it creates. apply walks the same tree, and PRESENT checks are handed to the server's
 * tree.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.util.Vector;

public class Filter extends ldapBase {

    private int type;
    private Vector filters = new Vector();

    /**
     * Filter kinds match the low five bits of the context tag. For example, 0xA3 & 0x1F gives 3,
     * which is EQUALITYMATCH, and 0x87 gives 7, which is PRESENT.
     */
    public static int AND = 0;
    public static int OR =1;
    public static int NOT = 2;
    public static int EQUALITYMATCH = 3;
    public static int SUBSTRINGS = 4;
    public static int GREATEROREQUAL = 5;
    public static int LESSOREQUAL =6;
    public static int PRESENT = 7;
    public static int APPROXMATCH = 8;
    public static int EXTENSIBLEMATCH = 9;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    /**
     * apply, encode and toString cast the elements by type, so the vector must hold the operand
     * kinds that the current type expects.
     */
    public void setFilters(Vector filters) {
        this.filters = filters;
    }

    public Vector getFilters() {
        return this.filters;
    }

    public void addFilter(Object filter) {
        this.filters.addElement(filter);
    }

    /**
     * The tag is only peeked here. The AND, OR and NOT branches consume the tag and length
     * themselves, while the other branches leave the tag for the operand's own parse. Operands are
     * appended to filters, so parsing into a Filter that was already used keeps its old operands.
     */
    public int parse(BerDecoder dec) throws Exception {
        int l = 0;

        // the filter choice is in the low five bits of the tag
        type = dec.peekByte()&0x1F;

        if(type == AND || type == OR) {
            dec.parseByte();
            l = dec.parseLength();
            int pos=dec.getParsePosition();
            int curPos=pos;
            // Children are parsed until the bytes consumed since the set began reach its declared
            // length; an empty set adds no children.
            while((curPos-pos) < l) {
                Filter f = new Filter();
                f.setServer(this.getServer());
                f.parse(dec);
                filters.addElement(f);
                curPos = dec.getParsePosition();
            }
        }

        if(type ==NOT) {
            dec.parseByte();
            l = dec.parseLength();
            Filter f = new Filter();
            f.setServer(this.getServer());
            f.parse(dec);
            filters.addElement(f);
        }

        // The length returned is whatever the assertion's parse reports, not one read in this
        // method.
        if(type == EQUALITYMATCH || type == GREATEROREQUAL || type == LESSOREQUAL ||type == APPROXMATCH) {
            AttributeValueAssertion ava = new AttributeValueAssertion();
            ava.setServer(this.getServer());
            l = ava.parse(dec);
            filters.addElement(ava);
        }

        if(type == SUBSTRINGS) {
            SubstringFilter sf = new SubstringFilter();
            sf.setServer(this.getServer());
            l = sf.parse(dec);
            filters.addElement(sf);
        }

        if(type ==PRESENT) {
            // The peeked tag is passed as the expected tag, so the attribute name is read as a
            // primitive string under that context tag, and len2 receives its length.
            int[] len2 = new int[1];
            int val = dec.peekByte();
            ldapString attr = new ldapString(dec.parseOctetString(val, len2));
            l = len2[0];
            filters.addElement(attr);
        }

        if(type == EXTENSIBLEMATCH) {
            MatchingRuleAssertion mra = new MatchingRuleAssertion();
            mra.setServer(this.getServer());
            l = mra.parse(dec);
            filters.addElement(mra);
        }

        return l;
    }

    /**
     * A type that matches no branch gives false. AND starts true and any failing child clears it,
     * so an empty AND is true. OR starts false, so an empty OR is false. Every child is evaluated.
     */
    public boolean apply(ldapString entry) {
        boolean valid =false;

        if(type == AND) {
            valid = true;
            for(int i = 0; i < filters.size(); i++) {
                if(!((Filter) filters.elementAt(i)).apply(entry))
                    valid = false;
            }
        }
        if(type == OR) {
            for(int i = 0; i < filters.size(); i++) {
                if(((Filter) filters.elementAt(i)).apply(entry))
                    valid = true;
            }
        }
        // NOT inverts its only child, element 0.
        if(type == NOT) {
            if(!((Filter) filters.elementAt(0)).apply(entry))
                valid = true;
        }
        if(type == SUBSTRINGS) {
            valid = ( (SubstringFilter) filters.elementAt(0)).apply(entry);
        }
        if(type == EQUALITYMATCH || type == GREATEROREQUAL || type == LESSOREQUAL || type == APPROXMATCH) {
            // The filter kind is passed along, so one assertion class serves all four comparison
            // kinds.
            valid = ( (AttributeValueAssertion) filters.elementAt(0)).apply(entry,type);
        }
        if(type == PRESENT) {
            ldapString attr = (ldapString) filters.elementAt(0);
            // Presence is decided by the server's tree, using the entry's string form and the
            // attribute name.
            valid = (this.getServer().myTree.isAttributePresent(entry.toString(),attr.toString()));
        }

        if(type == EXTENSIBLEMATCH) {
            valid = ((MatchingRuleAssertion) filters.elementAt(0)).apply(entry);

        }

        return valid;
    }

    /**
     * Mirrors parse. Constructed kinds get tag 0xA0|type, so AND becomes 0xA0 and EXTENSIBLEMATCH
     * becomes 0xA9. PRESENT writes its name as a primitive string tagged 0x87. A type from 10 to
     * 31 writes nothing.
     */
    public void encode(BerEncoder enc) throws Exception {
        if(type == AND || type == OR) {
            enc.beginSeq(0xa0|type);
            for(int i =0; i < filters.size();i++) {
                ((Filter) filters.elementAt(i)).encode(enc);
            }
            enc.endSeq();
        }

        if(type ==NOT) {
            enc.beginSeq(0xa0|type);
            ((Filter) filters.elementAt(0)).encode(enc);
            enc.endSeq();
        }

        if(type == EQUALITYMATCH || type == GREATEROREQUAL || type == LESSOREQUAL ||type == APPROXMATCH) {
            enc.beginSeq(0xa0|type);
            ((AttributeValueAssertion) filters.elementAt(0)).encode(enc);
            enc.endSeq();
        }

        if(type == SUBSTRINGS) {
            enc.beginSeq(0xa0|type);
            ((SubstringFilter) filters.elementAt(0)).encode(enc);
            enc.endSeq();
        }

        if(type ==PRESENT) {
            enc.encodeOctetString(((ldapString) filters.elementAt(0)).getBytes(),0x80|type);
        }

        if(type == EXTENSIBLEMATCH) {
            enc.beginSeq(0xa0|type);
            ((MatchingRuleAssertion) filters.elementAt(0)).encode(enc);
            enc.endSeq();
        }
    }

    /**
     * Prints the type number and then each operand on its own line; the PRESENT branch prints only
     * the first operand.
     */
    public String toString() {
        String str = "";
        str += "\n    Type = " + type;
        if(type == PRESENT)
            str += "\n    " + ((ldapString) filters.elementAt(0)).toString();
        else
            for(int i =0; i < filters.size();i++) {
                str += "\n    " + filters.elementAt(i).toString();
            }
        return str;
    }
}
