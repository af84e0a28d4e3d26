/*
 * Represents a modify request: the target DN plus an ordered list of Modification records, each
 * pairing an operation code with the attribute values it applies to. parse fills these from BER,
 * and encode writes them back in the same layout. process hands the list to the server's tree and
 * queues a ModifyResponse that carries the resulting code under the same message ID.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.util.Vector;

public class ModifyRequest extends ProtocolOp {
    private ldapString object = new ldapString();
    private Vector modification= new Vector();

    public void setObject(ldapString object) {
        this.object = object;
    }

    public ldapString getObject() {
        return this.object;
    }

    public void setModification(Vector modification) {
        this.modification = modification;
    }

    /**
     * Returns the vector of Modification records that this object holds, not a copy.
     */
    public Vector getModificationOperation() {
        return this.modification;
    }

    public void addModificationOperation(int operation,AttributeTypeAndValues mod) {
        Modification modification = new Modification();
        modification.operation = operation;
        modification.modification = mod;
        this.modification.addElement(modification);
    }

    /**
     * Expects tag 0x60|6 = 0x66, followed by the DN as a universal octet string (tag 4) and a
     * sequence of modifications. The returned l is the length after the outer tag.
     */
    public int parse(BerDecoder dec) throws Exception {
        int type;
        if((type = dec.parseByte()) != (0x60|ProtocolOp.MODIFYREQUEST))
            throw new Exception("Expected " + super.toString() + " - got " + Integer.toHexString(type));

        int l = dec.parseLength();

        int[] len = new int[1];
        object = new ldapString(dec.parseOctetString(4, len));

        int[] len2 = new int[1];
        dec.parseSeq(len2);

        int pos=dec.getParsePosition();
        int curPos=pos;

        // The loop stops once the bytes consumed reach the length of the modifications sequence.
        while((curPos-pos) < len2[0]) {
            Modification mod = new Modification();
            int[] len3 = new int[1];
            // Each item's own sequence length is not checked; the loop relies on the enumeration
            // and AttributeTypeAndValues decoding consuming exactly that item.
            dec.parseSeq(len3);
            mod.operation = dec.parseEnumeration();
            mod.modification = new AttributeTypeAndValues();
            mod.modification.parse(dec);
            modification.addElement(mod);
            curPos = dec.getParsePosition();
        }
        return l;
    }

    public void encode(BerEncoder enc) throws Exception {
        enc.beginSeq(0x60|ProtocolOp.MODIFYREQUEST);
        enc.encodeOctetString(object.getBytes(),4);
        // Tag 48 is a universal SEQUENCE (0x30), and each modification gets its own. The operation
        // is written under tag 10, ENUMERATED, which matches parseEnumeration on the decode side.
        enc.beginSeq(48);

        for(int i =0; i < modification.size();i++) {
            Modification mod = (Modification) modification.elementAt(i);
            enc.beginSeq(48);
            enc.encodeInt(mod.operation,10);
            mod.modification.encode(enc);
            enc.endSeq();
        }
        enc.endSeq();
        enc.endSeq();
    }

    /**
     * setConnection must have been called first, because the tree, the bound name and the send
     * queue are all reached through lc.
     */
    public void process() throws Exception {

        int resultCode = 0;

        try {

          // Modify the object in the tree.
          resultCode = lc.ls.myTree.modObject(object.toString(),modification,lc.boundName);

        }
        catch(Exception e) {
          // Modifying the object failed; report an operations error
          resultCode = 1;
          // The return does not skip the finally block, so a ModifyResponse with code 1 is still
          // queued.
          return;
        }
        finally {
                // This runs on both paths, so one response is queued whether or not modObject
                // succeeded. It is encoded before it is appended to the connection's send queue.
                ldapMessage msg = new ldapMessage();
                msg.setMessageID(this.messageID);

                ModifyResponse response = new ModifyResponse();
                response.setResultCode(resultCode);
                msg.setProtocolOp(response);

                msg.encode();
                lc.sendMsgQueue.addElement(msg);
        }
    }

    /**
     * The header is ProtocolOp.toString, which gives the bare class name.
     */
    public String toString() {
        String str = "";
        str += super.toString();
        str += "\n  LdapDN = " + object.toString();
        str += "\n  Modification:";
        for(int i = 0; i < modification.size(); i++) {
            Modification mod = (Modification) modification.elementAt(i);
            str += "\n    Operation = " + mod.operation;
            str += "\n    Values = " + mod.modification.toString();
        }
        return str;
    }
}
