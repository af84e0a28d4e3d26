package com.novell.vo.configManager.directoryConfig;

import com.novell.service.ndssdk.jndi.ldap.ext.GetEffectiveRightsRequest;
import com.novell.service.ndssdk.jndi.ldap.ext.GetEffectiveRightsResponse;
import com.novell.vo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.naming.AuthenticationNotSupportedException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.ExtendedResponse;
import javax.naming.ldap.InitialLdapContext;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.http.HttpServletRequest;

/**
* DirectoryConfigAuthenticate.  This class controls the authentication of the user
*  to the LDAP directory server.
*       
*/
public class DirectoryConfigAuthenticate implements  DirectoryConfigInterface
{
  static final String ACTION				= "Authenticate";
  static final String ACTION_CONTINUE 		= "QueryContinue";
  private static final String XSL_FILE		= "/portal/services/com.novell.vo.configManager.directoryConfig.DirectoryConfigWizard/skins/default/devices/default/DirectoryConfigAuthenticate.xsl";
  private static final String	SUBMIT_NEXT	= "NEXT";

  private static final String PARAMETER_SERVER_LDAP			= "PARAMETER_SERVER_LDAP";
  private static final String PARAMETER_SERVER_LDAP_PORT	= "PARAMETER_SERVER_LDAP_PORT";
  private static final String PARAMETER_SERVER_LDAP_SSL		= "PARAMETER_SERVER_LDAP_SSL";	
  private static final String PARAMETER_ADMIN_DN			= "PARAMETER_ADMIN_DN";
  private static final String PARAMETER_ADMIN_PASSWORD		= "PARAMETER_ADMIN_PASSWORD";
  private static final String PARAMETER_PSP					= "PARAMETER_PSP";
  private static final String PARAMETER_SERVER_LDAP_PORT_DEFAULT= "PARAMETER_SERVER_LDAP_PORT_DEFAULT";	
  private static final String PARAMETER_SERVER_LDAP_PORT_SSL	= "PARAMETER_SERVER_LDAP_PORT_SSL";	


  private static final String	XML_TAG_ERROR					= "ERROR";
  private static final String	ERROR_ADMIN_DN					= "ERROR_ADMIN_DN";
  private static final String	ERROR_ADMIN_PASSWORD			= "ERROR_ADMIN_PASSWORD";
  private static final String	ERROR_LDAP_ACCESS				= "ERROR_LDAP_ACCESS";
  private static final String	ERROR_LDAP_SSL					= "ERROR_LDAP_SSL";
  private static final String	ERROR_LDAP_SERVER_ACCESS		= "ERROR_LDAP_SERVER_ACCESS";
  private static final String	ERROR_LDAP_UNSUPPORTED_ACCESS	= "ERROR_LDAP_UNSUPPORTED_ACCESS";
  private static final String	ERROR_LDAP_AUTHENTICATION_FAIL	= "ERROR_LDAP_AUTHENTICATION_FAIL";
  private static final String	ERROR_INSUFFICIENT_RIGHTS		= "ERROR_INSUFFICIENT_RIGHTS";
  private static final String	SERVER_LDAP_PORT_DEFAULT	= "389";
  private static final String	SERVER_LDAP_PORT_SSL_DEFAULT= "636";
  private static final String   SERVER_LDAP_DEFAULT_PORT    = "636";
  private static final int		RIGHTS_REQUIRED				= 6;
  private static final String	CONTEXT_NAME				= "TLS";
  private static final String 	SERVLET_PROPERTIES_FILE_PATH	= "WEB-INF/PortalServlet.properties";
  public  static final String 	ALL_ATTRIBUTES_RIGHTS		= "[All Attributes Rights]";
  private static final String 	SYSTEM_PROPERTY_TRUSTSTORE_FILE = "javax.net.ssl.trustStore";
  private static final String 	TRUSTSTORE_FILE_OVERRIDE	= "/lib/security/jssecacerts";
  private static final String 	TRUSTSTORE_FILE_DEFAULT  	= "/lib/security/cacerts";
  private static final String 	SYSTEM_PROPERTY_KEYSTORE_PASSWORD = "javax.net.ssl.trustStorePassword";
  private static final String 	KEYSTORE_PASSWORD_DEFAULT	= "changeit";
  private static final String   NETWARE_KEYSTORE_PASSWORD_DEFAULT = "apache";
  private static final String   DT							= "DirectoryConfigAuthenticate";
  
  String m_sError			 = null;
  String m_sServerLDAP 		 = null;
  String m_sPortServerLDAP	 = SERVER_LDAP_PORT_SSL_DEFAULT;
  /**
   * Compares two equal constants, so SSL starts enabled together with port 636.
   */
  boolean m_bUseSSLServerLDAP= SERVER_LDAP_PORT_SSL_DEFAULT.equalsIgnoreCase(SERVER_LDAP_DEFAULT_PORT);
  String m_sAdminDN			 = "";
  String m_sAdminPassword	 = null;
  String m_sPSPServerLDAP	 = null;
  String m_sPSPPortServerLDAP= null;
  boolean m_bPSPSSLServerLDAP= false;
  String m_sPSPPCODN		 = null;

  // cached class object, resolved on first use
  static Class classDirectoryConfigAuthenticate;

  public String[] getActionNames()
  {
    return new String[] { ACTION };
  }

  public String getData(HttpServletRequest request, Hashtable ctxt)
  {
    String ret = null;
   
    // A null request marks the final pass rather than a form submit. The stored values are checked
    // once more and written to the context even when the check fails; the failure is only logged.
    if (null == request)
    {
      // Prep work
      if (!verifyParameters())
        Log.log(DT, 1, "Credentials did not validate!!! (" + m_sError + ")");
    
      setSettings(ctxt);
    }
    else
    {
      // Reset the error
      m_sError = null;
    
      // so, we are processing a request...what a what?
      if (null != request.getParameter(SUBMIT_NEXT))
      {
        // Get parameters if they are there
        getParameters(request);

        // verify the pieces, if it doesn't work, send error
        if (verifyParameters())
        {
          // on the way out the door a little closer
          setSettings(ctxt);
        }
        else
          ret = getXML();
      }
      else  // we have not been here before
      {
        // Get the current settings from the properties, unless
        // the underlying datastore is started here.
        if ((null == m_sServerLDAP))
        {
          // go pick up the values from the PSP
          URL		 patchURL = getClass().getClassLoader().getResource(SERVLET_PROPERTIES_FILE_PATH);
    
          if (null != patchURL)
          {
            Properties props  = null;
      
            try
            {
              props = new Properties();
              InputStream is = patchURL.openStream();
              props.load(is);
              is.close();
            
              String vds = props.getProperty("System.StartDatastore");
            
              // Values are taken from the file only when System.StartDatastore is absent. The
              // m_sPSP fields are filled along with them, which makes getParameters keep the
              // file's server settings and adds PARAMETER_PSP to the XML.
              if (null == vds)
              {
                String directoryAddress = props.getProperty("System.DirectoryAddress");
                // System.DirectoryAddress must be "host:port" and is split at the first colon.
                // Without a colon indexOf gives -1 and substring throws; the catch below then
                // leaves the fields unset, so the local address is used.
                int Port = directoryAddress.indexOf(':');
                m_sServerLDAP = m_sPSPServerLDAP = directoryAddress.substring(0, Port);
                m_sPortServerLDAP = m_sPSPPortServerLDAP = directoryAddress.substring(Port + 1);
 				// Anything but "true", in any case, parses as false, including a missing property.
 				m_bUseSSLServerLDAP = m_bPSPSSLServerLDAP = new Boolean(props.getProperty("System.DirectorySSL")).booleanValue();
  			    m_sPSPPCODN = props.getProperty("System.PortalConfigurationObjectDN");
              }
            }
            catch(Exception excp) 
            {
              Log.log(DT, 2, excp);
            }
          }
        }
      
        // Pick up the local address
        if (null == m_sServerLDAP)
          m_sServerLDAP = DirectoryConfigWelcome.getLocalAddress(request);
      
        // Set ourself up for success
        ret = getXML();
      }
    }
    Log.flush();
    return ret;
  }

  public SummaryItem doConfig(Hashtable ctxt)
  {
    // Returns null because this screen writes its settings into the context from getData.
    return null; 
  }

  public String getProgress()
  {
    return null;
  }

  public void reset(Hashtable ctxt)
  {
	 Log.log(DT, 3, "reset()");
	 Log.flush();
	 m_sError = null;
	 m_sServerLDAP = null;
	 m_sPortServerLDAP = SERVER_LDAP_PORT_SSL_DEFAULT;
	 // As in the field initialisers, this is always true.
	 m_bUseSSLServerLDAP	 = SERVER_LDAP_PORT_SSL_DEFAULT.equalsIgnoreCase("636");
	 m_sAdminDN = "";
	 m_sAdminPassword = null;
	 
  	 // Context values from an earlier pass override the defaults one by one; a key missing from
  	 // the context keeps its default.
  	 String tValue = (String) ctxt.get(PARAMETER_SERVER_LDAP);
 	 if (null != tValue)
	   m_sServerLDAP = tValue;
	 
	 tValue = (String) ctxt.get(PARAMETER_SERVER_LDAP_PORT);
	 if (null != tValue)
	   m_sPortServerLDAP = tValue;	 
	 
	 tValue = (String) ctxt.get(PARAMETER_SERVER_LDAP_SSL);
	 if (null != tValue)
	   m_bUseSSLServerLDAP = new Boolean(tValue).booleanValue();	
	   
	 tValue = (String) ctxt.get(PARAMETER_ADMIN_DN);
	 if (null != tValue)
	   m_sAdminDN = tValue;
							   							   	
	 tValue = (String) ctxt.get(PARAMETER_ADMIN_PASSWORD);
	 if (null != tValue)
	   m_sAdminPassword = tValue;
		
     // With SSL on and a server known, the LDAP server's certificate is imported up front so the
     // later bind can complete its handshake.
     if (m_bUseSSLServerLDAP &&
         (null != m_sServerLDAP) &&
         (0 < m_sServerLDAP.length()))
     {
       importLDAPCertificate();
     }
	
	 // check if we're running on https
	 if ("https".equals(DirectoryConfigWizard.getWebServerScheme(ctxt)))
	 {
	   Log.log(DT, 3, "Running on https, verifying local webserver certificate in keystore");
	   importWebServerCertificate(ctxt);
	 }

  }  
 
  /*
  * Get the XML representation of this screen for presentation.
  * @return the XML.
  */
  private String getXML()
  {
    // Values are wrapped in CDATA so characters such as '<' and '&' in a DN need no escaping. A
    // null field appears as the text "null", and the password is never written out.
    String xml = "<?xml version=\"1.0\"?>" + 
      "<?xml-stylesheet type=\"text/xsl\" href=\"" + XSL_FILE   + "\"?>" + 
      "<" + DirectoryConfigAuthenticate.ACTION + ">";
      
      
    if (null != m_sError)
    {
      xml += "<" +  XML_TAG_ERROR + "><![CDATA[" + m_sError + "]]></" + XML_TAG_ERROR + ">";
    }       

    if (null != m_sPSPServerLDAP)
    {
      xml += "<" + PARAMETER_PSP + "><![CDATA[" + "true" + "]]></" + PARAMETER_PSP + ">";
    }

    xml += 
    			"<" + PARAMETER_SERVER_LDAP + "><![CDATA[" + m_sServerLDAP + "]]></" + PARAMETER_SERVER_LDAP + ">" +
    			"<" + PARAMETER_SERVER_LDAP_PORT + ">" +  "<![CDATA[" + m_sPortServerLDAP 	+ "]]></" + PARAMETER_SERVER_LDAP_PORT  + ">" +
    			"<" + PARAMETER_SERVER_LDAP_SSL	 + ">" +  "<![CDATA[" + m_bUseSSLServerLDAP + "]]></" + PARAMETER_SERVER_LDAP_SSL	   + ">" +
                "<" +  PARAMETER_ADMIN_DN + ">" +    "<![CDATA[" + m_sAdminDN 	 				 + "]]></" +  PARAMETER_ADMIN_DN      + ">" +
                "<" +  PARAMETER_SERVER_LDAP_PORT_DEFAULT + ">" +   "<![CDATA[" + SERVER_LDAP_PORT_DEFAULT + "]]></" +  PARAMETER_SERVER_LDAP_PORT_DEFAULT      + ">" +
                "<" +  PARAMETER_SERVER_LDAP_PORT_SSL + ">" +   "<![CDATA[" + SERVER_LDAP_PORT_SSL_DEFAULT 	+ "]]></" +   PARAMETER_SERVER_LDAP_PORT_SSL     + ">"
  			+ "</" + DirectoryConfigAuthenticate.ACTION + ">";    			
    
    return xml;
  }

  
  /**
  * Get all the parameters we might expect to see from the request.
  * @param request the request to parse
  */
  private void getParameters(HttpServletRequest request)
  {
    // get the parameters
	if (null == m_sPSPServerLDAP)
	{
      // When the server came from the properties file, server, port and SSL are not read back from
      // the form, so the file's values stand. DN and password are always taken from the request.
      m_sServerLDAP =		 DirectoryConfigWizard.getParameter(request, PARAMETER_SERVER_LDAP);
	  m_sPortServerLDAP = 	 DirectoryConfigWizard.getParameter(request, PARAMETER_SERVER_LDAP_PORT);
	  String tSSL = 		 DirectoryConfigWizard.getParameter(request, PARAMETER_SERVER_LDAP_SSL);
                                                                                                                                                                                         
      // A missing SSL parameter is treated as an unchecked box and turns SSL off.
      if (null != tSSL)
      {
        m_bUseSSLServerLDAP =	 new Boolean(tSSL).booleanValue();
      }                                                                                              
      else
        m_bUseSSLServerLDAP = false;
	}

	m_sAdminDN =			 DirectoryConfigWizard.getParameter(request, PARAMETER_ADMIN_DN);
	m_sAdminPassword = 		 DirectoryConfigWizard.getParameter(request, PARAMETER_ADMIN_PASSWORD);
 
   }

  /**
  * Get all the settings to store for later use.  These will be combined into a cohesive whole and
  * placed in a local database. 
  * @param ctxt the current context.
  */
  private void setSettings(Hashtable ctxt)
  {
    // stuff the context
    ctxt.put(PARAMETER_SERVER_LDAP,			m_sServerLDAP);
    ctxt.put(PARAMETER_SERVER_LDAP_PORT,	m_sPortServerLDAP);
    // SSL is stored as the string "true" or "false"; getLDAPServerSSL parses it back.
    ctxt.put(PARAMETER_SERVER_LDAP_SSL,		new Boolean(m_bUseSSLServerLDAP).toString());
    ctxt.put(PARAMETER_ADMIN_DN,			m_sAdminDN);
    ctxt.put(PARAMETER_ADMIN_PASSWORD,		m_sAdminPassword);
 }

 /**
  * Verify the parameters for success.
  */
  private boolean verifyParameters()
  {
    boolean fRet = false;
    
    // an admin DN is required
    if ((null != m_sAdminDN) &&
    
        (0 < m_sAdminDN.length()))
    {
      if ((null != m_sAdminPassword) && (0 < m_sAdminPassword.length()))
      {
        try
        {
           // so, we need to see if we can login as the admin.
          Log.log(DT, 3, "Verifying credentials.");

          // A failed certificate import is swallowed so the bind is still tried. A handshake
          // failure then surfaces below as a CommunicationException.
          try
          {
            if (m_bUseSSLServerLDAP)
            {
              Log.log(DT, 3, "SSL Requested, get certificates.");
              importLDAPCertificate();
            }
			else
			{
              Log.log(DT, 3, "Not using SSL");
			}
          }
          catch (Throwable e)
          {
          }
          
          // Catch order matters below. CommunicationException, AuthenticationNotSupportedException
          // and AuthenticationException all extend NamingException and would otherwise land in its
          // retry branch.
          try
          {
            // try it...we seem to run into eccentricities
			if (validateCredentials(m_sAdminDN, m_sAdminPassword, m_sServerLDAP + ":" + m_sPortServerLDAP, m_bUseSSLServerLDAP, m_sPSPPCODN))
              fRet = true;
            else
            {
              // they do not have sufficient rights
              m_sError = ERROR_INSUFFICIENT_RIGHTS;
              Log.log(DT, 3, "Insufficient Rights!");
            }
          }
		  catch (CommunicationException exception)
		  {
			  // A TLS/SSL mismatch shows up as a javax.net.ssl.SSLHandshakeException
              // wrapped in a CommunicationException, e.g.
              // javax.naming.CommunicationException: simple bind failed: <host>:<port> [Root exception is javax.net.ssl.SSLHandshakeException: Unsupported or unrecognized SSL message]
              // This code trys to handle both scenarios if possible
			  Throwable t = exception.getRootCause();
			  // The root cause is matched by class-name prefix, so only an SSLHandshakeException
			  // maps to ERROR_LDAP_SSL. A null cause or any other cause reports the server as
			  // unreachable.
			  if (t == null || !t.toString().startsWith("javax.net.ssl.SSLHandshakeException"))
			  {
		        m_sError = ERROR_LDAP_SERVER_ACCESS;
		        Log.log(DT, 2, "javax.naming.CommunicationException: Error logging into LDAP directory: " + exception.getLocalizedMessage());				  
			  }
			  else
			  {
			    m_sError = ERROR_LDAP_SSL;
		        Log.log(DT, 2, "javax.net.ssl.SSLHandshakeException: Error logging into LDAP directory: " + exception.getLocalizedMessage());
			    Log.log(DT, 2, exception);
			  }
          } 
		  catch (AuthenticationNotSupportedException exception)
		  {
		    m_sError = ERROR_LDAP_UNSUPPORTED_ACCESS;
			Log.log(DT, 2, "Error logging into LDAP directory: " + exception.getLocalizedMessage());				  
		  }
		  catch (AuthenticationException exception)
		  {
			// If authentication fails, just try to map the
			// DN to LDAP format and try authenticating
			Log.log(DT, 3, "Authentication Failed. Convert notation and try again.");
			// Retries the bind with the dotted name converted to LDAP form. On success m_sAdminDN
			// is replaced, so the converted DN is what gets stored. The log in the catch below
			// reports the first failure's message, not the retry's.
			String tAdminDN = getLDAPDN(m_sAdminDN, m_sServerLDAP + ":" + m_sPortServerLDAP, m_bUseSSLServerLDAP);
            try 
            { 
				if (validateCredentials(tAdminDN, m_sAdminPassword, m_sServerLDAP + ":" + m_sPortServerLDAP, m_bUseSSLServerLDAP, m_sPSPPCODN))
		  		{
		  		  m_sAdminDN = tAdminDN;
		  		  fRet = true;
		  		}
		  		else
		  		{
		            // they do not have sufficient rights
		            m_sError = ERROR_INSUFFICIENT_RIGHTS;
		            Log.log(DT, 3, "Insufficient Rights!");
		  		}
            } catch (Throwable e)
            {
		        m_sError = ERROR_LDAP_AUTHENTICATION_FAIL;
		        Log.log(DT, 2, "Error logging into LDAP directory: " + exception.getLocalizedMessage());
            }
		  }           
		  catch (NamingException exception)
		  {
		  	
			// If the lookup fails, just try to map the
			// DN to LDAP format and try authenticating
			Log.log(DT, 3, "NamingException. Convert notation and try again.");
			// Same conversion and retry as for an AuthenticationException, here for other naming
			// errors.
			String tAdminDN = getLDAPDN(m_sAdminDN, m_sServerLDAP + ":" + m_sPortServerLDAP, m_bUseSSLServerLDAP);
            try 
            { 
				if (validateCredentials(tAdminDN, m_sAdminPassword, m_sServerLDAP + ":" + m_sPortServerLDAP, m_bUseSSLServerLDAP, m_sPSPPCODN))
		  		{
		  		  m_sAdminDN = tAdminDN;
		  		  fRet = true;
		  		}
		  		else
		  		{
		            // they do not have sufficient rights
		            m_sError = ERROR_INSUFFICIENT_RIGHTS;
		            Log.log(DT, 3, "Insufficient Rights!");
		  		}
            } catch (Throwable e)
            {
		        m_sError = ERROR_LDAP_AUTHENTICATION_FAIL;
		        Log.log(DT, 2, "Error logging into LDAP directory: " + exception.getLocalizedMessage());
            }
		  }           
          catch (Exception e)
          {
            // tell them the error
            m_sError = ERROR_LDAP_ACCESS;
            Log.log(DT, 2, "Error logging into LDAP directory: " + e.getLocalizedMessage());
          }
        }
        catch (Throwable exception)
        {
            // user doesn't exist, or who knows what
            m_sError = ERROR_LDAP_ACCESS;
            Log.log(DT, 2, exception);
        }		
      }
      else
      {
        // no password, they must enter it
        m_sError = ERROR_ADMIN_PASSWORD;
      }
    }
    else
    {
      // no ID, they must enter it
      m_sError = ERROR_ADMIN_DN;
    }
    return fRet;
  }
  /**    
   * importLDAPCertificate(). make sure the certificate is installed in the keystore.
   */  
  private void importLDAPCertificate()
  {
    try 
    {
      Log.log(DT, 3, "Import the certificate for the LDAP server: " + m_sServerLDAP + ":" + m_sPortServerLDAP);
      // A non-numeric port throws NumberFormatException, which is logged, so callers carry on
      // without the import.
      importCertificate(m_sServerLDAP, Integer.parseInt(m_sPortServerLDAP));
      Log.log(DT, 3, "\tDone importing the certificate for the LDAP server: " + m_sServerLDAP + ":" + m_sPortServerLDAP);
    } catch (Exception e)
    {
      Log.log(DT, 1, e);
    }
  }
  /**    
   * importWebServerCertificate(). make sure the web server certificate is installed in the keystore.
   */  
  private void importWebServerCertificate(Hashtable ictxt)
  {
    try 
    {
      Log.log(DT, 3, "Import the certificate for the web server: " + DirectoryConfigWizard.getWebServer(ictxt) + ":" + DirectoryConfigWizard.getWebServerPort(ictxt));
      // The web server port from the context must parse as an int; otherwise the error is logged
      // and the import is skipped.
      importCertificate(DirectoryConfigWizard.getWebServer(ictxt), Integer.parseInt(DirectoryConfigWizard.getWebServerPort(ictxt)));
      Log.log(DT, 3, "\tDone importing the certificate for the web server: " + DirectoryConfigWizard.getWebServer(ictxt) + ":" + DirectoryConfigWizard.getWebServerPort(ictxt));
    } catch (Exception e)
    {
      Log.log(DT, 1, e);
    }
  }
    /**    
   * importCertificate(). make sure then certificate is installed in the keystore.
   * This only works for https addresses of the form https://<host>:<port>
   * @param sURL the URL to import the Certificate from.
   * @throws NoSuchAlgorithmException
   * @throws KeyManagementException
   * @throws IOException
	*/  
  static void importCertificate(String sURL) throws NoSuchAlgorithmException, KeyManagementException, IOException
  {
    int Start = sURL.indexOf("://") + "://".length();
    int End   = sURL.indexOf('/', Start + 1);
    sURL      = sURL.substring(Start, End);         // shorten to <host>:<port>

    Start  = sURL.indexOf(':');
    importCertificate(sURL.substring(0, Start), Integer.parseInt(sURL.substring(Start+1)));
  }
    /**    
   * importCertificate(). make sure then certificate is installed in the keystore.
   * @param sServer the server
   * @param iPort the port to talk to.
   * @throws NoSuchAlgorithmException
   * @throws KeyManagementException
   * @throws IOException
	*/  
  static void importCertificate(String sServer, int iPort) throws NoSuchAlgorithmException, KeyManagementException, IOException
  {
    Log.log(DT, 3, "importCertificate(" + sServer + "," + iPort + ")");
    Log.log(DT, 3, "Get an SSL context and initialize it.");
    SSLContext context = SSLContext.getInstance(CONTEXT_NAME);
    
    // create a special trust manager that imports the certificate
    
    TrustManager[] tm = { new InternalTrustManager() };
    
    // just open something here...
    context.init(null, tm, null );
    
    Log.log(DT, 3, "Open a socket to the host: " + sServer + ":" + iPort);
    SSLSocketFactory factory = context.getSocketFactory();

    SSLSocket ss = null;
    
    // A refused connection is only logged and the method returns. Other I/O errors, such as an
    // unknown host, propagate to the caller.
    try
    {
      ss = (SSLSocket) factory.createSocket(sServer, iPort);
    }
    catch (ConnectException e)
    {
      Log.log(DT, 3, "Warning: Connection refused to " + sServer + ":" + iPort);
    }
    
    if (ss != null)
    {
      Log.log(DT, 3, "Get a session. TrustManager will import the certificate.");
      // getSession starts the handshake, during which checkServerTrusted receives and imports the
      // chain. The socket is not used further.
      ss.getSession();
    }
  }
  
  
  /**    
   * importCertificate(). make sure then certificate is installed in the keystore.
   * @param certificate the http server certificate
   * @throws KeyStoreException
   * @throws IOException
   * @throws NoSuchAlgorithmException
   * @throws CertificateException
	*/  
  static void importCertificate(X509Certificate certificate) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException
  {
    // NOTE: we overwrite any certificate of the same name.  
  
    // look to see if we can get the keystore from the system, otherwise we go to our file
    // look where we can find the sucker, if they have one installed.
    File     keyStoreFile = findTrustStore();
              
    // Hmm, need to manage this better. I might not have what is expected
    char[]   pass         = findTrustStorePassword();

    // load the keystore    
    Log.log(DT, 3, "Reading in keystore: " + keyStoreFile.getAbsolutePath());
    KeyStore ks           = KeyStore.getInstance(KeyStore.getDefaultType());
    FileInputStream fis   = new FileInputStream(keyStoreFile);
    
     boolean bFound = true;
     try
     {
      // Loads with the system or default password first. An IOException, as from a wrong password,
      // triggers a reload on a fresh stream, because the first one has been consumed. If the
      // second load fails too, its exception propagates.
      ks.load(fis, pass);
	  Log.log(DT, 3, "Successfully loaded keystore with default keystore password");
     } catch (IOException ioe)
     {
     	// try to load it again with netware keystore password
     	bFound = false;
        Log.log(DT, 3, "Exception importing certificate " +ioe.getLocalizedMessage());
     }
     
     if (!bFound)
     {
     	// load the keystore    
        fis   = new FileInputStream(keyStoreFile);
        // pass is reassigned so the store is written back with the password that opened it.
        pass         = NETWARE_KEYSTORE_PASSWORD_DEFAULT.toCharArray();
        ks.load(fis, pass);
	    Log.log(DT, 3, "Successfully loaded keystore with NetWare keystore password");
     }
	
     // and go at adding the certificate
     try
	 {
      // it doesn't matter what it is expected to be called, who cares?
      // we will rename the certificate so that it just works.
      // there is no point in doing this again...
      String sAlias = ks.getCertificateAlias(certificate);
      
      // OK, I could add it
      if (null == sAlias)
      {        
        
        Log.log(DT, 3, "Certificate is not already there.");
        
        // The alias joins issuer and subject with ':'. A different certificate with the same pair
        // replaces the stored entry.
        sAlias = getAlias(certificate);
        
        // and go save the cert
        Log.log(DT, 3, "Add certificate to keystore as alias: " + sAlias);
        ks.setCertificateEntry(sAlias, certificate);
        
        Log.log(DT, 3, "Now write keystore back out.");
        FileOutputStream fos = new FileOutputStream(keyStoreFile);
        ks.store(fos, pass);
        fos.flush();
        fos.close();
        
        // Update the cache of the HttpsURLConnection SocketFactory
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, null, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
      }
      else
        Log.log(DT, 3, "Certificate is there as alias: " + sAlias);
    }    
    catch (Throwable e)
    {
      Log.log(DT, 3, "Error importing certificate", e);
    }
  }

  /**
   * Build a somewhat unique ID for the certificate, but one that is longer than just the hashcode.
   * @param certificate The certificate to build the ID for.
   */
  private static String getAlias(X509Certificate certificate)
  {
    return certificate.getIssuerDN().toString() + ":" + certificate.getSubjectDN().toString();
  }
  
  /**    
   * findTrustStore(). for now return the default truststore from the SDK used to run JXM.
   * @return File that represents the trust store in use.
	*/  
  private static File findTrustStore()
  {
    File     fRet			= null;
    
    // first check the magic store
    String sTrustStoreFile = System.getProperty(SYSTEM_PROPERTY_TRUSTSTORE_FILE);
    
    // The system property wins even when its file is missing; that is only logged and then fails
    // on load. Otherwise jssecacerts under java.home is used if it is a file, else cacerts, whose
    // existence is not checked.
    if (null != sTrustStoreFile)
    {
    	fRet = new File(sTrustStoreFile);
    	if (!fRet.exists())
    	{
		  Log.log(DT, 2, "The specified keystore does not exist: " + sTrustStoreFile);	
    	}
    }
    else
    {
      // if it is not there, we first check the override store
      String   sJavaHome  		 = System.getProperty("java.home");
      StringBuffer sbTrustStoreFile   = new StringBuffer(sJavaHome);
      
      sbTrustStoreFile.append(TRUSTSTORE_FILE_OVERRIDE);
      File    fTrustStoreJava = new File(sbTrustStoreFile.toString());
      
      if (fTrustStoreJava.isFile())
      {
        fRet = fTrustStoreJava;
      }
      else
      {
        // check for the default trust store
        StringBuffer sbTrustStoreFileDefault   = new StringBuffer(sJavaHome);
      
        sbTrustStoreFileDefault.append(TRUSTSTORE_FILE_DEFAULT);
        fRet = new File(sbTrustStoreFileDefault.toString());
      }
    }
    return fRet;
  }  

  
  /**    
   * findTrustStorePassword(). for now return the default truststore password from the SDK used to run JXM.
   * @return the password for the store
	*/  
  private static char[] findTrustStorePassword()
  {
    char[] 	 fRet			= null;
    
    // first check the magic store
    String sTrustStorePassword = System.getProperty(SYSTEM_PROPERTY_KEYSTORE_PASSWORD);
    
    // A password set as a system property is used as given; otherwise KEYSTORE_PASSWORD_DEFAULT.
    if (null != sTrustStorePassword)
    {
    	fRet = sTrustStorePassword.toCharArray();
    }
    else
    {
    	fRet = KEYSTORE_PASSWORD_DEFAULT.toCharArray();
    }
    return fRet;
  }  
//-------------------------------------------
  public static boolean validateCredentials(String username, String password)
  {
	boolean isValidated = false;
	Properties props = null;
    try
    {
      props = new Properties();
      // The class object is resolved once and cached in the static field. The properties file must
      // be on the class path; any failure here returns false.
      InputStream is = (classDirectoryConfigAuthenticate == null ? (classDirectoryConfigAuthenticate = classForName("com.novell.vo.configManager.directoryConfig.DirectoryConfigAuthenticate")) : classDirectoryConfigAuthenticate).getClassLoader().getResource(SERVLET_PROPERTIES_FILE_PATH).openStream();
	  props.load(is);
	  is.close();
	  // Here System.DirectoryAddress is used whole, as "host:port", for the provider URL.
	  String tServerLDAP = props.getProperty("System.DirectoryAddress");
	  boolean tUseSSLServerLDAP = new Boolean(props.getProperty("System.DirectorySSL")).booleanValue();
	  String tPCODN = props.getProperty("System.PortalConfigurationObjectDN");
	  isValidated = validateCredentials(username, password, tServerLDAP, tUseSSLServerLDAP, tPCODN);
    }
    catch(Exception excp) 
    {
     Log.log(DT, 3, "Creditials did not validate.", excp);
    }
    return isValidated;
  }
//-------------------------------------------
  private static boolean validateCredentials(String username, String password, String tServerLDAP, boolean tUseSSLServerLDAP, String tPCODN) throws NamingException, IOException
  {
	 InitialLdapContext ctx = null;
	 boolean isValidated = false;
	 Hashtable fLDAPConfig = null;
	 
 	 // most probably want to run this over ldapS.
	 fLDAPConfig = new Hashtable();
	 fLDAPConfig.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
	 fLDAPConfig.put("java.naming.ldap.derefAliases", "never");
	 fLDAPConfig.put(Context.SECURITY_AUTHENTICATION, "simple");
	 fLDAPConfig.put(Context.PROVIDER_URL,			  "ldap://" + tServerLDAP);
	 
	 if (tUseSSLServerLDAP)
	   fLDAPConfig.put(Context.SECURITY_PROTOCOL,	  "ssl");
	   
	 // set up the authentication and create a new LDAP connection
	 fLDAPConfig.put(Context.SECURITY_PRINCIPAL, username);
	 fLDAPConfig.put(Context.SECURITY_CREDENTIALS, password);
	 
 	 Log.log(DT, 3, "Opening the connection");
 	 // A failed bind throws from here, so the callers' catch blocks, not the return value,
 	 // separate bad credentials from missing rights. A false return always means the bind worked
 	 // but the rights check failed.
 	 ctx = new InitialLdapContext(fLDAPConfig, null);
	   
 	 // OK, if we got here, I need to see if I have the proper rights.
     Log.log(DT, 3, "Checking rights.");
     isValidated = true;
     // Without a configuration object DN, a successful bind alone counts as validated. With one,
     // the user must also hold the rights checked below on that object.
     if (null != tPCODN)
     {                      
       isValidated = false;
       ExtendedResponse rsp = ctx.extendedOperation(
              new GetEffectiveRightsRequest(tPCODN, username, ALL_ATTRIBUTES_RIGHTS));  
       GetEffectiveRightsResponse eRsp = (GetEffectiveRightsResponse) rsp; 
      
       // Every bit of RIGHTS_REQUIRED must be present, and extra bits are ignored. Rights 7 gives
       // 7 & 6 = 6 and passes; rights 4 gives 4 & 6 = 4 and fails.
       if ((eRsp.getRights().getRights() & RIGHTS_REQUIRED) == RIGHTS_REQUIRED)
       {
         isValidated = true;
       }
     }
 
     Log.log(DT, 3, "Closing connection.");
     ctx.close();
     return isValidated;
  }
  
  //-------------------------------------------
  /**
  * getLDAPDN.  Get the DN in LDAP format from the dotted DN.
  * @param tDN the DN we are to convert.
  * @param server the server to get it from
  * @param useSSL whether to use SSL or not
  * @throws Exception
  */
  public static String getLDAPDN(String tDN, String server, boolean useSSL) throws Exception
  {
    String fRet = "";
   
    Log.log(DT, 3, "Try converting " + tDN + " to LDAP format");
    
    try
    {
      Vector segments = getDNSegments(tDN);
      
      InitialLdapContext login = null;
     
      // open an anonymous connection for the lookups
      try
      {
        Hashtable fLDAPConfig = new Hashtable();
        fLDAPConfig.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        fLDAPConfig.put("java.naming.ldap.derefAliases", "never");
        fLDAPConfig.put(Context.SECURITY_AUTHENTICATION, "simple");
        fLDAPConfig.put(Context.PROVIDER_URL,			  "ldap://" + server);
        
        if (useSSL)
          fLDAPConfig.put(Context.SECURITY_PROTOCOL,	  "ssl");
          
        // set up the authentication and create a new LDAP connection
        fLDAPConfig.put(Context.SECURITY_PRINCIPAL, "anonymous");
        fLDAPConfig.put(Context.SECURITY_CREDENTIALS, "");

        login = new InitialLdapContext(fLDAPConfig, null);
      } catch (Exception e) 
      {
      }
      
      // Builds the DN from the top down. Each segment is looked up one level under the DN built so
      // far, then prefixed to it. If a lookup fails, the type is guessed by position, so
      // "admin.ou1.org" becomes "o=org", then "ou=ou1,o=org", then "cn=admin,ou=ou1,o=org". A
      // single segment gets "o=" because index 0 is tested first.
      for (int i = 0; i < segments.size(); i++)
      {
        String sOneSegment = (String) segments.elementAt(i);

        try
        {
          // peek at the thing to figure out what it is
          sOneSegment = getTypedSegment(sOneSegment, fRet, login);
            
        } catch (NamingException e)
        {
          Log.log(DT, 2, "Could not find the segment type. Guessing.", e);
          
          if (0 == i)
          {
            // we can assume the first guy (bottom of the list) is an o;
            sOneSegment = "o=" + sOneSegment;          
          }
          else if (((segments.size() - 1) == i))
          {
            // for now, guy at the top is always a cn, may not be
            sOneSegment = "cn=" + sOneSegment;
          }
          else
          {
            // next lowest levels
            sOneSegment = "ou=" + sOneSegment;
          }
        }
        // throw it all together
        if (0 == i)
        {
            fRet = sOneSegment;
        }
        else
        {
          fRet = sOneSegment + "," + fRet;
        }
      }
    }
    catch (Throwable e)
    {
      Log.log(DT, 1, "Couldn't convert NDS name!", e);
      // Any failure returns null rather than a partial DN, and verifyParameters then retries the
      // bind with that null as the principal.
      fRet = null;
    }
    Log.log(DT, 3, "LDAP format: " + fRet);
    return fRet;
  }
  
  /**
  * getDNSegments()  Splits the segments up in a Vecgor for easier parsing.
  * @param tDN The Directory Name to split into segments.
  * @returns a Vector of the segments, topmost first.
  */
  public static Vector getDNSegments(String tDN)
  {
    Vector vRet = new Vector();
    // break it up in to segments
    int dotIndex = 0;
    
    // skip a leading '.'
    int offset = '.' == tDN.charAt(0) ? 1 : 0;
    
    // Splits a dotted name into segments, inserting each at the front so the result runs topmost
    // first: "admin.ou1.org" gives [org, ou1, admin]. A dot preceded by a backslash does not
    // split, and the backslash stays in the segment, so "a\.b.c" gives [c, a\.b]. A trailing dot
    // yields an empty topmost segment.
    while (dotIndex != -1)
    {
      // find the next dot that is not escaped with '\'
      int searchFrom = offset;
      while (((dotIndex = tDN.indexOf('.',searchFrom)) != -1) && ('\\' == tDN.charAt(dotIndex - 1)))
        searchFrom = dotIndex + 1;
       
      String sOneSegment;
      
      if (-1 == dotIndex)
      {
        sOneSegment = tDN.substring(offset);
      }
      else
      {
        sOneSegment = tDN.substring(offset, dotIndex);
      }
      Log.log(DT, 3, "\t" + sOneSegment);
      vRet.add(0, sOneSegment);
      offset = dotIndex + 1;
    }
    return vRet;
  }
  
  //-------------------------------------------
  /**
  * getTypedSegment().  Converts a segment of the DN, to a properly typed segment by looking it up 
  * in the directory.
  */
  public static String getTypedSegment(String segment, 
                                          String baseDN, 
                                          InitialLdapContext login) 
                        throws NamingException
  {
    String ret = null;

    // OK, sometimes, their DN's will already have a type in them, do a quick check, look for =,
    // and if there, strip it off.
    if (-1 != segment.indexOf('='))
    {
      segment = segment.substring(segment.indexOf('=') + 1);
    }

    // ret is always null here, so the search always runs.
    if (null == ret)
    {
      // it is time for the trek
      SearchControls ctls = new SearchControls();
      ctls.setReturningAttributes(new String[] { });
          
      // Do not do the entire subtree, we know it is just below
      ctls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
      
      // the segment is passed as a filter argument so it gets escaped
      String fSearch = "name={0}";
      
      // Passing the segment as a filter argument lets JNDI escape characters such as '*' and '('
      // so the value matches literally. ONELEVEL scope searches only direct children of baseDN;
      // for the topmost segment baseDN is "", the root.
      NamingEnumeration ne = login.search(baseDN, fSearch, new Object[] { segment }, ctls);
      
      if (!ne.hasMoreElements())
      {
        throw new NamingException("Name not found!");        
      }
      
      // returns the typed name relative to the base, e.g. cn=admin
      ret = ((SearchResult) ne.nextElement()).getName();
    }
    return ret;
  }

  /** get friendly method to retrieve the info we need in a safer way
    */
  public static String getLDAPServer(Hashtable ictxt)
  {
    return (String) ictxt.get(PARAMETER_SERVER_LDAP);
  }
  /** get friendly method to retrieve the info we need in a safer way
    */
  public static String getLDAPServerPort(Hashtable ictxt)
  {
    return (String) ictxt.get(PARAMETER_SERVER_LDAP_PORT);
  }
  /** get friendly method to retrieve the info we need in a safer way
    */
  public static boolean getLDAPServerSSL(Hashtable ictxt)
  {
    // A missing key parses as false.
    return Boolean.valueOf((String) ictxt.get(PARAMETER_SERVER_LDAP_SSL)).booleanValue();
  }
  
  static Class classForName(String s)
  {
    // Turns the checked ClassNotFoundException into an Error. Since that is not an Exception, the
    // catch in validateCredentials does not catch it.
    try {return Class.forName(s); } catch (ClassNotFoundException cnfexception) {throw  new NoClassDefFoundError(cnfexception.getMessage());}
  }
   
  /**
   * Private internal trust manager to listen to all the certificates being "outputted" and pick out the 
   * ones of interest to us.
   */
  private static class InternalTrustManager implements X509TrustManager
  {
    /**
     * Allow any client in.
     * @param ia the certificates being passed in.
     * @param authType the type of the cert 
     * @throws CertificateException
     */
    public void checkClientTrusted( X509Certificate[] ia, String authType ) 
                throws CertificateException 
    {
    }
    /**
    * import the server certificate
    * @param ia see above
    * @param string see above
    */
    public void checkServerTrusted(X509Certificate[] ia, String string) 
                throws CertificateException
    {
      // Every certificate in the chain is imported, not only the server's own. Failures are logged
      // per certificate and never rethrown, so the handshake goes on.
      for (int i = 0; i < ia.length; i++)
      {
        try
        {
          importCertificate(ia[i]);
        } catch (IOException e)
        {
         	Log.log(DT, 3, "Exception importing certificate");
         	if (null != e.getLocalizedMessage() &&
         	    e.getLocalizedMessage().length() > 0)
         	  Log.log(DT, 3, e.getLocalizedMessage());
         	else
          	  Log.log(DT, 3, e);
         }
         catch( Throwable e) 
         {
           Log.log(DT, 3, "Exception importing certificate");
           Log.log(DT, 3, e);
         }
       }
    }
    /**
     * Accept any issuers
     */
    public X509Certificate[] getAcceptedIssuers() {
      return null;
    }
  }


} // DirectoryConfigAuthenticate
