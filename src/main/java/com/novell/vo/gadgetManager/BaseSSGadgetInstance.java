package com.novell.vo.gadgetManager;

import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.authentication.BasicCredentials;
import com.novell.vo.authentication.SecretStoreGadget;
import com.novell.vo.debug.Debug;
import com.novell.vo.serviceProviders.CustomSSProvider;
import com.novell.vo.sessionManager.PortalSession;

import java.io.BufferedWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class BaseSSGadgetInstance extends BaseGadgetInstance implements SecretStoreGadget
{
   boolean usesSecretStore = false;
   
   String currentSecretSite;
   /**
    * Credentials kept only for this instance, keyed by host or entry name; they do not survive
    * logout and login.
    */
   Hashtable secrets = new Hashtable();

   static final String RESET_GADGETSS = "ResetGadgetSS";
   static final String SS_USERNAME = "PresetUsername";
   static final String SS_PASSWORD = "PresetPassword";

   protected static String SHARED_SECRET_NAME = "SharedSecretName";
   
   /**
    * Shared by all instances, with one provider object per class name for the whole class loader.
    */
   private static Hashtable m_htCustomInstances = new Hashtable();
   private static String DT = "BaseSSGadgetInstance";
   private static String CUSTOM_SS_PROVIDER = "CustomSSClass";
   
 //---------------------------------------------------------
 //---------------------------------------------------------
 //    CONSTRUCTORS
 //---------------------------------------------------------
 //
   public BaseSSGadgetInstance()
   {
      // Registers this instance as the handler of the RESET_GADGETSS action.
      addActionListener(this, RESET_GADGETSS);
   }
   
 //---------------------------------------------------------
 //---------------------------------------------------------
 //    METHODS
 //---------------------------------------------------------
 //
   /**
    * Preset Username specified in preferences
    */
   public String getSSUsername()
   {
      // A missing setting becomes "" so the login form never shows "null".
      if(getConfigSetting(SS_USERNAME) == null)
         return "";
      else
         return getConfigSetting(SS_USERNAME);
   }
   /**
    * Preset Password specified in preferences
    */
   public String getSSPassword()
   {
      if(getConfigSetting(SS_PASSWORD) == null)
         return "";
      else
         return getConfigSetting(SS_PASSWORD);
   }
   /**
    * Set Info for a name/password login
    */
   public void setUserInformation(String username, String password, String host)
      throws GadgetInstanceException
   {
      setUserInformation(username,password,host,false,true,null);
   }

   /**
    * Set the user's information within the secret store. It can be a Basic
    * Information or based on a URL. This method allows you store the shared secrets
    * to be available in the shared secrets schema
    *
    * @param username The Username entered by the user in the form.
    * @param password The password entered by the user in the form
    * @param host  The url host or a custom name to send on the secretstore
    * @param basic Indicates if its a basic Login
    * @param storePassword Indicates if the password can be stored in a secretstore
    * or only in a sessionattribute
    */
   public void setUserInformation(String username, String password, String host, boolean basic,boolean storePassword,String target)
      throws GadgetInstanceException
   {
      BasicCredentials creds = new BasicCredentials(username, password);
      String sharedSecretName = getConfigSetting(SHARED_SECRET_NAME, "");

      try
      {
         // Store precedence: custom provider, then shared secret, then generic "Basic", then this
         // gadget's own store.
         if ( storePassword )
         {
            String ssClass = getConfigSetting(CUSTOM_SS_PROVIDER);
            if(null != ssClass)
            {
               CustomSSProvider svcProv = getCustomClass(ssClass);
               if(null != svcProv)
               {
                  svcProv.setCredentials(session.getUserDN(), session.getUserCN(), creds, host,target);
                  usesSecretStore = true;
               }
               // When a provider class is configured, no other store is written, even if the class
               // could not be loaded.
               return;
            }

            if (sharedSecretName.length() > 0)
            {
               AuthenticationManager.setSharedCredentials(session, sharedSecretName, creds, target);
               this.currentSecretSite = sharedSecretName;
               usesSecretStore = true;
            }
            else if ( basic )
            {
               // This branch sets neither currentSecretSite nor usesSecretStore, so removeSecret()
               // without a site name does not reach this entry.
               AuthenticationManager.setCredentials(session, "Basic", host, creds, null);
            }
            else
             {
               AuthenticationManager.setCredentials(session, this, host, creds, target);
               this.currentSecretSite = host;
               usesSecretStore = true;
            }
         }
         else
            {
            // We will just use the session and not the secret store, so it
            // will not survive logout and login.
               this.secrets.put(host, creds);
            // The session attribute holds only the latest credentials, while the map keeps one
            // entry per host.
            session.setAttribute("BasicInfo", creds);
            currentSecretSite = host;
         }
      }
      catch (Exception e)
      {
         // Every failure, including one from the provider, surfaces as the same exception without
         // its cause.
         throw new GadgetInstanceException();
      }
   }

   /**
    * Reads the login form parameters from the request and stores the
    * user's information when they belong to this gadget instance.
    */
   public void setUserInformation(HttpServletRequest request, String host, String target) throws GadgetInstanceException
   {
      boolean basic = false;
      boolean optional = false;

      if (request != null)
      {
         if(null == getParam(request, "SSLogin"))
            return;
         String name = request.getParameter("GADGETINSTANCE");
         // Forms posted for another gadget instance are ignored. ENTRY, when present, replaces
         // host as the storage key.
         if ( name != null && name.equals(getGadgetInstanceID()) )
         {
            if ((name = request.getParameter("ENTRY")) == null)
            {
               name = host;
            }
            if ("true".equals(request.getParameter("BASIC")))
               basic = true;

            // Any value of savePWD, even empty, enables the secret store. Without it the
            // credentials stay in the session only.
            String opt = request.getParameter("savePWD");
            if (opt != null)
               optional = true;

            // don't hit the validate unless there was data entered
            String userName = request.getParameter("username");
            // An empty username stores nothing; the password may still be null.
            if(null != userName && userName.length() > 0)
               setUserInformation(request.getParameter("username"),
                  request.getParameter("password"), name, basic, optional, target);
         }
      }
   }
   /**
    * Get Credentials
    */
   public BasicCredentials getUserInformation(String secretSite) throws GadgetInstanceException
	{
		return getUserInformation(null, secretSite, null);
	}


	/**
	 * Try to get a set of username/password information from the session or
	 * the secret store. It can contain a Basic Information or URL.
	 *
	 * @exception GadgetInstanceException when no credentials could be found,
	 * 			  meaning that authentication is required.
	 */
	public BasicCredentials getUserInformation(HttpServletRequest request, String host, String target) throws GadgetInstanceException
	{
      // figure if the information was entered and store it in the secret store.
      setUserInformation(request, host, target);
      String sharedSecretName = getConfigSetting(SHARED_SECRET_NAME, "");

		Object authCreds = null;
      // Lookup order: session map by host, session map by the URL's host name, shared or gadget
      // store, "Basic" entry for host, "Basic" entry for the URL's host, then the custom provider.
      // Each later step runs only when the one before threw; a store that returns null without
      // throwing ends the search.
      BasicCredentials creds = (BasicCredentials)secrets.get(host);
      // Set before the lookup, so removeSecret() clears this site even when no credentials are
      // found.
      currentSecretSite = host;
      if (creds == null)
      {
         try
         {
            // check if the host is a url. If it is get its hostname.
            URL url = new URL(host);
            creds = (BasicCredentials)secrets.get(url.getHost());
         }
         catch (Exception e){}
      }
      if (creds == null)
		{
			try
			{
            // Look in the shared secret store if one is configured,
            // otherwise in this gadget's secret store
            if (sharedSecretName.length() > 0)
            {
               creds = AuthenticationManager.getSharedCredentials(session, sharedSecretName, target);
            }
            else
            {
               authCreds = AuthenticationManager.getCredentials(session, this, host, target);
               creds = (BasicCredentials) authCreds;
            }
            // Set even when the store returned null.
            usesSecretStore = true;
			}
			catch(Exception e)
			{
				try
				{
               // try a "generic" basic entry for the site
               authCreds = AuthenticationManager.getCredentials(session, "Basic", host, target);
					creds = (BasicCredentials) authCreds;
               usesSecretStore = true;
				}
				catch(Exception ex)
				{
               // try a "generic" basic entry for the host of the url
               try
               {
                  URL url = new URL(host);
                  authCreds = AuthenticationManager.getCredentials(session, "Basic", url.getHost(), target);
                  creds = (BasicCredentials) authCreds;
                  usesSecretStore = true;
               }
               catch(Exception exe)
               {
                  // There wasn't any secretstore nor common basic.
                  // Fall back to the custom secret store provider, if one is configured.
                  authCreds = null;
                  String ssClass = getConfigSetting(CUSTOM_SS_PROVIDER);
                  if(null == ssClass)
                     throw new GadgetInstanceException();
                  else
                  {
                     // With a provider configured, the write-back goes through the provider branch
                     // of setUserInformation, so it is stored with the provider again, not in the
                     // portal secret store.
                     creds = getCustomCredentials(session, ssClass, host, target);
                     // take them and put it in the secret store for later use
                     if(null != creds)
                        setUserInformation(creds.getUserName(), creds.getPassword(), host, false,true,target);
                  }
               }
				}
			}
		}
      if(null != creds)
         return (creds);
      else
         throw new GadgetInstanceException();
	}

   private BasicCredentials getCustomCredentials(PortalSession session, String className, String host, String target)
   {
      BasicCredentials cred = null;

      Debug.log(DT, "GetCustomCredentials");
      CustomSSProvider svcProv = getCustomClass(className);
      if(null != svcProv)
         cred = svcProv.getCredentials(session.getUserDN(), session.getUserCN(), host, target);

      return cred;
   }

   /**
    * A class that fails to load or instantiate is logged and not cached, so every later call tries
    * again and gets null.
    */
   private CustomSSProvider getCustomClass(String className)
   {
      CustomSSProvider svcProv = (CustomSSProvider)m_htCustomInstances.get(className);
      if(null == svcProv)
      {
         try
         {
            // The provider class needs a public no-argument constructor.
            svcProv = (CustomSSProvider) Class.forName(className).newInstance();
            m_htCustomInstances.put(className, svcProv);
         }
         catch(ClassNotFoundException ex)
         {
            Debug.log(DT, 1, ex);
         }
         catch(Exception ex)
         {
            Debug.log(DT, 1, ex);
         }
      }
      return svcProv;
   }

   public void displayGetCredentials(BufferedWriter bufferedWriter, String prompt)
   {
      displayGetCredentials(bufferedWriter, prompt, null, false, false);
   }

   public void displayGetCredentials(BufferedWriter bufferedWriter, String prompt, String tag, boolean basic, boolean fullPage)
   {
      displayGetCredentials(bufferedWriter, prompt, tag, basic, fullPage, null, null);
   }

   public void displayGetCredentials(BufferedWriter bufferedWriter, String prompt, String tag,
         boolean basic, boolean fullPage, Properties params)
   {
      displayGetCredentials(bufferedWriter, prompt, tag, basic, fullPage, null, params);
   }

   /**
    * Writer to Display the authentication form
    * 
    * @param bufferedWriter
    * @param prompt
    * @param tag
    * @param basic
    * @param fullPage
    * @param preset if not null, its username and password are written instead
    * of the preset ones from the configuration
    * @param params
    */
   public void displayGetCredentials(BufferedWriter bufferedWriter, String prompt, String tag,
         boolean basic, boolean fullPage, BasicCredentials preset, Properties params)
   {
      try
      {
         bufferedWriter.write("<DISPLAY_LOGIN>");
         bufferedWriter.write("<GADGET_INSTANCE>"+getGadgetInstanceID()+"</GADGET_INSTANCE>");
         if (tag != null)
            bufferedWriter.write("<ENTRYTAG><![CDATA["+tag+"]]></ENTRYTAG>");
         bufferedWriter.write("<PROMPT><![CDATA["+prompt+"]]></PROMPT>");
         bufferedWriter.write("<BASIC>"+basic+"</BASIC>");
         if (fullPage)
            bufferedWriter.write("<FULLPAGE>yes</FULLPAGE>");

         // Explicitly given credentials take precedence over the preset
         // username and password from the configuration
         if(null != preset)
         {
            // A null username or password drops the element entirely, while the configuration path
            // always writes both elements.
            if ( preset.getUserName() != null )
               bufferedWriter.write("<USERNAME>"+preset.getUserName()+"</USERNAME>");

            if (preset.getPassword() != null )
               bufferedWriter.write("<PASSWORD>"+preset.getPassword()+"</PASSWORD>");
         }
         else
         {
            bufferedWriter.write("<USERNAME>"+getSSUsername()+"</USERNAME>");
            bufferedWriter.write("<PASSWORD>"+getSSPassword()+"</PASSWORD>");
         }

         if(null != params)
         {
            Enumeration enm = params.keys();
            bufferedWriter.write("<PARAMS>");
            while(enm.hasMoreElements())
            {
               String key = (String)enm.nextElement();
               bufferedWriter.write("<PARAM>");
               bufferedWriter.write("<NAME>"+key+"</NAME>");
               bufferedWriter.write("<VALUE>"+params.get(key)+"</VALUE>");
               bufferedWriter.write("</PARAM>");
            }
            bufferedWriter.write("</PARAMS>");
         }

         bufferedWriter.write("</DISPLAY_LOGIN>");
      }
      catch (IOException e)
      {
         // Output written before the failure stays in the writer; the error is only logged.
         Debug.log(DT, e);
      }
   }

   /**
    * This will remove the entries from the secret store for the given siteName
    *
    * @param siteName the site to remove from the secret store
    */
   public void removeSecret(String siteName) throws GadgetInstanceException
   {
      String ssClass = getConfigSetting(CUSTOM_SS_PROVIDER); 
      if(null != ssClass) {
         CustomSSProvider svcProv = getCustomClass(ssClass);
         if(null != svcProv)
            svcProv.resetSecret(session.getUserDN(), session.getUserCN(), siteName);
      }
      String sharedSecretName = getConfigSetting(SHARED_SECRET_NAME, "");
      
      // With a shared secret name configured, the whole shared entry is removed, not only
      // siteName.
      if (sharedSecretName.length() > 0) 
      {
         AuthenticationManager.removeSharedSecretStore(session, sharedSecretName);
      }
      else 
      {
         AuthenticationManager.removeSecretStore(session, this, siteName);
      }
		// be sure to remove any basic generic info

      if ( siteName.startsWith("http"))
      {
         try
         {
               URL url = new URL(siteName);
            AuthenticationManager.removeSecretStore(session, "Basic", url.toString());
            AuthenticationManager.removeSecretStore(session, "Basic", url.getHost());
         }
         catch (Exception e) {Debug.log("Reset Secrets", e);}
      }
		// A new map replaces the old one, so every host's session credentials go, not only
		// siteName's.
		secrets = new Hashtable();
		session.removeAttribute("BasicInfo");

      usesSecretStore = false;
	}


   /**
    * This will remove the whatever secret information is present
    */
   public void removeSecret() throws GadgetInstanceException
   {
      // With no recorded site, only the session map is cleared, and the BasicInfo attribute
      // remains.
      if ( currentSecretSite != null )
         removeSecret(currentSecretSite);

      // Needed for the case where no site was recorded.
      secrets = new Hashtable();
   }

   public void onResetGadgetSSAction(HttpServletRequest req) throws GadgetInstanceException
   {
      removeSecret();
   }

   public boolean usesSecretStore()
   {
      return usesSecretStore;
   }
}
