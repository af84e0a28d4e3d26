/*
 * Base class for each LDAP operation. It defines the application tag numbers, which subclasses OR
 * with 0x60 to form their BER tag, and the parse, encode and process methods each operation
 * implements. An operation carries its message ID and the connection it belongs to. getHandler
 * turns a decoded tag number into a new, unparsed operation object.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

public abstract class ProtocolOp extends ldapBase {
    /**
     * These are application tag numbers; for example, MODIFYREQUEST 6 ORed with 0x60 gives 0x66.
     */
    public static int BINDREQUEST = 0;
    public static int BINDRESPONSE = 1;
    public static int UNBINDREQUEST = 2;
    public static int SEARCHREQUEST = 3;
    public static int SEARCHRESULTENTRY = 4;
    public static int SEARCHRESUTLREFERENCE = 19;
    public static int SEARCHRESULTDONE = 5;
    public static int MODIFYREQUEST = 6;
    public static int MODIFYRESPONSE = 7;
    public static int ADDREQUEST = 8;
    public static int ADDRESPONSE = 9;
    public static int DELREQUEST = 10;
    public static int DELRESPONSE = 11;
    public static int MODIFYDNREQUEST = 12;
    public static int MODIFYDNRESPONSE = 13;
    public static int COMPAREREQUEST = 14;
    public static int COMPARERESPONSE = 15;
    public static int ABANDONREQUEST = 16;
    public static int EXTENDEDREQUEST = 23;
    public static int EXTENDEDRESPONSE = 24;

    /**
     * process copies this ID into its response message, as ModifyRequest does; it defaults to 0.
     */
    protected int messageID = 0;
    protected ldapConnection lc = null;

    public abstract int parse(BerDecoder dec) throws Exception;
    public abstract void encode(BerEncoder enc) throws Exception;
    public abstract void process() throws Exception;

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public int getMessageID() {
        return this.messageID;
    }

    /**
     * Also sets the server from the connection's ls, so lc must not be null. process
     * implementations reach everything through lc, so this must be called before process.
     */
    public void setConnection(ldapConnection lc) {
        this.lc = lc;
        this.setServer(this.lc.ls);
    }

    public ldapConnection getConnection() {
        return this.lc;
    }

    /**
     * MODIFYDNREQUEST and EXTENDEDRESPONSE print a message and return null, so callers must check
     * for null. Any number without a branch, such as 7, 11 or 19, falls through to a new
     * AbandonRequest.
     */
    public static ProtocolOp getHandler(int javaTag) {
        if(javaTag == ProtocolOp.BINDREQUEST)
            return new BindRequest();
        if(javaTag == ProtocolOp.BINDRESPONSE)
            return new BindResponse();

        if(javaTag == ProtocolOp.UNBINDREQUEST)
            return new UnbindRequest();

        if(javaTag == ProtocolOp.SEARCHREQUEST)
            return new SearchRequest();

        if(javaTag == ProtocolOp.SEARCHRESULTENTRY) {
            return new SearchResultEntry();
        }

        if(javaTag == ProtocolOp.SEARCHRESULTDONE)
            return new SearchResultDone();

        if(javaTag == ProtocolOp.MODIFYREQUEST)
          return new ModifyRequest();

        if(javaTag == ProtocolOp.ADDREQUEST)
            return new AddRequest();

        if(javaTag == ProtocolOp.DELREQUEST)
            return new DelRequest();

        if(javaTag == ProtocolOp.MODIFYDNREQUEST)
        {
            System.out.println("ModifyDNRequest not handled!");
            return null;
        }

        if(javaTag == ProtocolOp.COMPAREREQUEST)
            return new CompareRequest();

        if(javaTag == ProtocolOp.ABANDONREQUEST)
            return new AbandonRequest();

        if(javaTag == ProtocolOp.EXTENDEDREQUEST)
            return new ExtendedRequest();

        if(javaTag == ProtocolOp.EXTENDEDRESPONSE)
          {
              System.out.println("ExtendedResponse not handled!");
              return null;
          }

        return new AbandonRequest();
    }

    /**
     * Strips the package name, so com.novell.vo.sdk.ldap.ModifyRequest becomes ModifyRequest;
     * subclasses such as ModifyRequest reach this through super.toString() in their parse error
     * messages.
     */
    public String toString() {
        String str = this.getClass().getName();
        int j = str.lastIndexOf('.');
        if (j != -1) {
            str = str.substring(j+1);
        }
        return str;
    }


}
