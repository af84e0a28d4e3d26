package com.novell.vo.authentication;

import com.novell.vo.gadgetManager.GadgetInstance;
import com.novell.vo.gadgetManager.GadgetInstanceException;

import java.io.BufferedWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is used to get login credentials for the given user
 */
public interface SecretStoreGadget extends GadgetInstance {
    
    /**
     * Called on signin where credentials are needed
     * After the credentials have been return a call is made to the doSignin method
     * to effect a signin.
     * 
     * @param request - the servlet request
     * @param userName - the user
     * @param passphrase - passphrase to open the store
     * @return User information from the secret store for the given user if the passphrase
     * is valid - otherwise the user will be warned and given another chance.
     */
    public BasicCredentials getUserInformation(HttpServletRequest request, String userName, String passphrase) throws GadgetInstanceException;
    
    /**
     * Called from a web page and writes HTML for display on signin to retrieve user credentials
     *  
     * @param out - a buffered writer to write the web response
     * @param userName - the user
     */
    public void displayGetCredentials(BufferedWriter out, String userName);
    
    /**
     * Same as above with passphrase display and force passphrase display.
     * 
     * @param out - a buffered writer to write the web response
     * @param userName - the user
     * @param maskedPassphrase - a masked passphrase to display - ***** 
     * @param isReadOnly - whether the passphrase is editable
     * @param isForcePassphraseDisplay - whether the passphrase is required private attribute
     */
    public void displayGetCredentials(BufferedWriter out, String userName, String maskedPassphrase, boolean isReadOnly, boolean isForcePassphraseDisplay);
    
    /**
     * Removes the given secret info from the secret store
     * @param userName - the user name to remove
     * @throws GadgetInstanceException
     */
    public void removeSecret(String userName) throws GadgetInstanceException;
    
    /**
     * returns whether or not the gadget uses the secret store
     * @return returns true if the gadget uses the secret store; false otherwise
     */
    public boolean usesSecretStore();
}
