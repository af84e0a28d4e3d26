/*
 * Holds a matching-rule assertion (an optional rule, an optional attribute type, a match value and
 * a dnAttributes flag) and converts it between BER form and fields. parse reads the context-tagged
 * elements from a decoder, encode writes them into a sequence the caller has already opened, and
 * apply tests an entry through the server's tree.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

public class MatchingRuleAssertion extends ldapBase {
    private ldapString matchingRule = new ldapString();
    private ldapString type = new ldapString();
    private ldapString matchValue = new ldapString();
    private boolean dnAttributes=false;

    public void setMatchingRule(ldapString matchingRule) {
        this.matchingRule = matchingRule;
    }

    public ldapString getMatchingRule() {
        return this.matchingRule;
    }

    public void setType(ldapString type) {
        this.type = type;
    }

    public ldapString getType() {
        return this.type;
    }

    public void setMatchValue(ldapString matchValue) {
        this.matchValue = matchValue;
    }

    public ldapString getMatchValue() {
        return this.matchValue;
    }

    public void setDnAttributes(boolean dnAttributes) {
        this.dnAttributes = dnAttributes;
    }

    public boolean getDnAttributes() {
        return this.dnAttributes;
    }

    public int parse(BerDecoder dec) throws Exception {
        int[] seqsize = new int[1];
        dec.parseSeq(seqsize);
        // end marks where the sequence content stops, so the optional trailing element can be
        // detected by position.
        int end = dec.getParsePosition() + seqsize[0];

        // 129 is context tag [1]. The rule and type are optional, so each is read only when its
        // tag comes next; otherwise the field keeps its previous value.
        if(dec.peekByte() == 129) {
            int[] len1 =new int[1];
            matchingRule = new ldapString(dec.parseOctetString(129, len1));
        }

        if(dec.peekByte() == 130) {
            int[] len1 =new int[1];
            type = new ldapString(dec.parseOctetString(130, len1));
        }

        int[] len2 =new int[1];
        // The match value, tag [3], is read unconditionally.
        matchValue = new ldapString(dec.parseOctetString(131, len2));

        if(dec.getParsePosition() < end) {
            // Tag [4] is read only if bytes remain before end, and any nonzero first content byte
            // counts as true.
            dnAttributes = dec.parseOctetString(132, new int[1])[0] != 0;
        }

        // Returns the sequence's content length, which excludes its own tag and length bytes.
        return seqsize[0];
    }

    // Filter.encode has opened the [9] sequence that holds these fields.
    public void encode(BerEncoder enc) throws Exception {
        // Empty fields are omitted, and dnAttributes is written only when true, matching parse's
        // default of false.
        if(matchingRule.length() > 0)
            enc.encodeOctetString(matchingRule.getBytes(),129);

        if(type.length() > 0) {
            enc.encodeOctetString(type.getBytes(),130);
        }
        if(matchValue.length() > 0)
           enc.encodeOctetString(matchValue.getBytes(),131);

        if(dnAttributes) {
            enc.encodeBoolean(dnAttributes, 132);
        }
    }

    public boolean apply(ldapString entry) {
        // Without both a rule and a type, no entry ever matches.
        if(matchingRule.length()==0 || type.length()==0)
            return false;

        return this.getServer().myTree.match(0,entry.toString(),type.toString(),matchValue,matchingRule.toString());
    }
}
