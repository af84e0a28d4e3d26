/*
 * Keeps a user's DN, password and the short name cut from the DN as byte arrays run through
 * XORCrypt. The key is the password's hash code. Decrypt turns each array back into a string on
 * request.
 */
package com.novell.vo.authentication;

import com.novell.vo.authentication.sso.CryptSS;
import com.novell.vo.authentication.sso.XORCrypt;
import com.novell.vo.debug.Debug;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class LDAPCredentials implements Serializable 
{
   Hashtable currentUser = new Hashtable(); 	
	private byte[] usernameValue = null;
    private byte[] passwordValue = null;
    private byte[] shortnameValue = null;
    private Integer encryptKey = new Integer(568);
	
	public byte[] encrypt( String stringConvert )
    {
        CryptSS cs = new XORCrypt();        //try going from string to a byte array
        byte[] data = new byte[ 0 ];
        try
        {
            data = stringConvert.getBytes( "UTF-8" );
        }
        catch( UnsupportedEncodingException uee )
        {
        	Debug.log("LDAPCredentials", 1, uee);
        }
        cs.encryptCredentials( encryptKey, data );
        return data;
    }
    
    public String decrypt( byte[] data )
    {
        CryptSS cs = new XORCrypt();
        // Decrypts a clone, so the stored field is never handed to decryptCredentials. Returns
        // null if UTF-8 decoding fails.
        byte[] tmpData = ( byte[] )data.clone();
        cs.decryptCredentials( encryptKey, tmpData );
        String retVal = null;
        try
        {
            retVal = new String( tmpData, "UTF-8" );
        }
        catch( UnsupportedEncodingException uee )
        {
        	Debug.log("LDAPCredentials", 1, uee);
        }
        return retVal;
    }
    
    public LDAPCredentials( String userdn, String password )
    {
        // The key must be set before the encrypt calls below, because encrypt reads encryptKey.
        // This replaces the 568 default.
        encryptKey = new Integer( password.hashCode() );
        usernameValue = encrypt( userdn );
        passwordValue = encrypt( password );
        // Takes the text between the first '=' and the first ','; for "cn=jdoe,o=org" that gives
        // "jdoe". A DN with no ',' after its '=' makes substring throw.
        shortnameValue = encrypt( userdn.substring( userdn.indexOf( "=" ) + 1, userdn.indexOf( "," ) ) );
    }

    public String getUserName()
    {
        return decrypt( shortnameValue );
    }
    public String getFullLdapUserName()
    {
        return decrypt( usernameValue );
    }
    public String getPassword()
    {
        return decrypt( passwordValue );
    }
}
