/*
 * Holds one LDAP operation result (result code, matched DN, diagnostic message and referral list)
 * and moves it to and from BER with the JNDI encoder and decoder. parse and encode handle the same
 * three fields in the same order: an enumerated code, then two octet strings. Callers fill the
 * referral Vector through setReferral or addReferral. toString prints the three fields after the
 * base class text.
 */
package com.novell.vo.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.util.Vector;

public class ldapResult extends ProtocolOp{
    /**
     * Starts at 0, which is SUCCESS, so a result whose code is never set reports success.
     */
    private int resultCode = 0;
    private ldapString matchedDN = new ldapString();
    private ldapString errorMessage = new ldapString();
    private Vector referral = new Vector();
    
	/**
	 * These are the numeric values of the LDAP resultCode enumeration; gaps such as 9 or 15 have
	 * no constant here.
	 */
	public static int SUCCESS = 0;
	public static int OPERATIONSERROR = 1;
	public static int PROTOCOLERROR = 2;
	public static int TIMELIMITEXCEEDED = 3;
	public static int SIZELIMITEXCEEDED = 4;
	public static int COMPAREFALSE = 5;
	public static int COMPARETRUE = 6;
	public static int AUTHMETHODNOTSUPPORTED = 7;
	public static int STRONGAUTHREQUIRED = 8;
	public static int REFERRAL = 10;
	public static int ADMINLIMITEXCEEDED = 11;
	public static int UNAVAILABLECRITICALEXTENSION = 12;
	public static int CONFIDENTIALITYREQUIRED = 13;
	public static int SASLBINDINPROGRESS = 14;
	public static int NOSUCHATTRIBUTE = 16;
	public static int UNDEFINEDATTRIBUTETYPE = 17;
	public static int INAPPROPRIATEMATCHING = 18;
	public static int CONSTRAINTVIOLATION = 19;
	public static int ATTRIBUTEORVALUEEXISTS = 20;
	public static int INVALIDATTRIBUTESYNTAX = 21;
	public static int NOSUCHOBJECT = 32;
	public static int ALIASPROBLEM = 33;
	public static int INVALIDDNSYNTAX = 34;
	public static int ALIASDEREFERENCINGPROBLEM = 36;
	public static int INAPPROPRIATEAUTHENTICATION = 48;
	public static int INVALIDCREDENTIALS = 49;
	public static int INSUFFICIENTACCESSRIGHTS = 50;
	public static int BUSY = 51;
	public static int UNAVAILABLE = 52;
	public static int UNWILLINGTOPERFORM = 53;
	public static int LOOPDETECT = 54;
	public static int NAMINGVIOLATION = 64;
	public static int OBJECTCLASSVIOLATION = 65;
	public static int NOTALLOWEDONNONLEAF = 66;
	public static int NOTALLOWEDONRDN = 67;
	public static int ENTRYALREADYEXISTS = 68;
	public static int OBJECTCLASSMODSPROHIBITED = 69;
	public static int AFFECTSMULTIPLEDSAS = 71;
	public static int OTHER = 80;
    
    public ldapResult()
    {
    }
    public void setResultCode(int Code)
    {
        resultCode = Code;
    }

    public int getResultCode()
    {
        return resultCode;
    }

    public void setMatchedDN(ldapString DN)
    {
        matchedDN = DN;
    }

    public ldapString getMatchedDN()
    {
        return matchedDN;
    }

    public void setErrorMessage(ldapString ErrorMessage)
    {
        errorMessage = ErrorMessage;
    }

    public ldapString getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * Stores the caller's Vector itself, so later addReferral calls and the caller's own changes
     * reach the same list.
     */
    public void setReferral(Vector Referral)
    {
        referral = Referral;
    }

    public Vector getReferral()
    {
        return referral;
    }

    public void addReferral(ldapString URL)
    {
        referral.addElement(URL);
    }

    /**
     * Reads the code as an enumeration, then matchedDN and errorMessage as octet strings with tag
     * 4 (universal OCTET STRING). The one-element int array receives the read length, which is
     * ignored. Always returns 0.
     */
    public int parse(BerDecoder berdecoder) throws Exception
    {
        resultCode = berdecoder.parseEnumeration();
        matchedDN = new ldapString(berdecoder.parseOctetString(4, new int[1]));
        errorMessage = new ldapString(berdecoder.parseOctetString(4, new int[1]));
        return 0;
    }

    public void encode(BerEncoder berencoder) throws Exception
    {
        // Tag 10 is the universal ENUMERATED tag, matching parseEnumeration in parse; the field
        // order here must stay the same as the order parse reads.
        berencoder.encodeInt(resultCode, 10);
        berencoder.encodeOctetString(matchedDN.getBytes(), 4);
        berencoder.encodeOctetString(errorMessage.getBytes(), 4);
        if(referral.size() > 0);
    }

    public void process()
        throws Exception
    {
    }

    public String toString()
    {
        // Each line starts with a newline and two spaces, so the fields show indented below the
        // base class text, e.g. "\n  Response Code = 32".
        String s = (new StringBuffer()).append("").append(super.toString()).toString();
        s = (new StringBuffer()).append(s).append("\n  Response Code = ").append(resultCode).toString();
        s = (new StringBuffer()).append(s).append("\n  Matched DN = ").append(matchedDN.toString()).toString();
        s = (new StringBuffer()).append(s).append("\n  Error Message = ").append(errorMessage.toString()).toString();
        return s;
    }
}
