package com.novell.vo.authentication;

import com.novell.vo.WebappUtil;
import com.novell.vo.authentication.sso.SSException;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;
import com.novell.vo.event.PortalEventManager;
import com.novell.vo.event.PortalLoginFailedBadCredentialsEvent;
import com.novell.vo.event.PortalLoginFailedBadCredentialsNullPasswordEvent;
import com.novell.vo.gadgetManager.BaseGadgetInstance;
import com.novell.vo.gadgetManager.GadgetInstance;
import com.novell.vo.gadgetManager.GadgetInstanceException;
import com.novell.vo.gadgetManager.GadgetManager;
import com.novell.vo.gadgetManager.ResourceSetMap;
import com.novell.vo.gadgetManager.StylesheetSet;
import com.novell.vo.gadgetManager.StylesheetSetMap;
import com.novell.vo.gadgetManager.XmlUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

//Inherit a BaseGadgetInstance
public class Authenticator extends BaseGadgetInstance
{

  private ResourceBundle m_res = null;
  private final static String DT = "Authenticator"; // Debugging Tag
  
  /* A set object allows the GadgetManager to locate the stylesheets and
   * resources for this Gadget. */
  static StylesheetSet normalSet;
  /**
   * All three sets are static and rebuilt by every constructor call, so each new Authenticator
   * replaces the sets that earlier instances render with.
   */
  static StylesheetSet fullpageSet;
  static StylesheetSet SystemSet;

  static final String PARAM_USERNAME = "username";
  static final String PARAM_PASSWORD = "password";
  static final String PARAM_LOGIN_BUTTON = "loginButton";
  static final String PARAM_LOGOUT_BUTTON = "logoutButton";
  
  static final String PARAM_DELETE_SS_BUTTON = "deleteSS";
  static final String PARAM_UNLOCK_SS_BUTTON = "unlockSS";
  static final String PARAM_DISPLAY_PROMPT_BUTTON = "displayPrompts";
  static final String PARAM_NEW_PASSWORD = "newpw";
  static final String PARAM_NEW_PASSWORD2 = "newpw2";
  static final String PARAM_OLD_PASSWORD = "oldpw";

  static final String TAG_BEGIN_ERROR = "<ERROR>";
  static final String TAG_END_ERROR = "</ERROR>";
  static final String TAG_BEGIN_USER_DNS = "<USER_DN_LIST>";
  static final String TAG_END_USER_DNS = "</USER_DN_LIST>";
  static final String TAG_USER_DN = "USER_DN";
	
  // true when this gadget delegates its work to the authentication service
  private boolean m_bDelegateToAuthService;

  // Authentication Control Attributes
  public static final String ATTRIB_ERR_STR = "Gadget.Authenticator.ErrorString";
  public static final String ATTRIB_ERR_STR_EX = "Gadget.Authenticator.ErrorStringEx";
  public static final String CTX_LOGIN_PW = "CTX_LOGIN_PW";

  /**
   * Shared by all instances. Null means the setting has not been read yet; the first constructor
   * call fills it.
   */
  static Boolean allowWildcard = null;

  public static final String ICS_SSO = "ICS_SSO";
  
  /**
   * This is a public contructor for this Gadget, which is called by
   * the GadgetManager.
   */
  public Authenticator()
  {
    // set a new stylesheet object containing the html output stylesheet.
    normalSet = new StylesheetSet(this.getClass().getName());
    normalSet.add("main.xsl");     // Render stylesheet.
    normalSet.add("main_lang.xsl"); // Localization stylesheet.

    fullpageSet = new StylesheetSet(this.getClass().getName());
    fullpageSet.add("fullpage.xsl");     // Render stylesheet.
    fullpageSet.add("main_lang.xsl"); // Localization stylesheet.

    // Add special stylesheets.
    SystemSet = new StylesheetSet("System.ResourceFileMap", "default", null);
    SystemSet.add("main.xsl"); // Renders necessary form elements in the browser.
    SystemSet.add("main_lang.xsl"); // Localization stylesheet.

  	// Only the first instance reads Authentication.AllowWildcard. Later changes to the setting are
  	// not seen while this class stays loaded.
  	if(allowWildcard == null)
  	{
  	  // set allowWildcard to true or false
  	  String strAllowWildcard = ConfigManager.getSingleSetting("Authentication.AllowWildcard", "false");
  	  // Any value other than "true" (in any case) counts as false, and so does the default.
  	  if(strAllowWildcard.equalsIgnoreCase("true"))
  	  {
    		allowWildcard = new Boolean(true);  		
  	  }    
  	  else
  	  {
    		allowWildcard = new Boolean(false);  		  	    
  	  }
  	}

  }

  /**
   * Gadget initialization method, which is called when first called by
   * the GadgetManager.
   */
  public void init(String[] instanceNames)
  {
    // m_res stays null until init runs, so every path that reads a message needs init to have been
    // called first.
    m_res = ResourceBundle.getBundle("com.novell.vo.authentication.AuthenticationRes", getLocale());

    // A null service name also fails this test, so such an instance delegates as well. Delegating
    // instances forward actions, stylesheets and data to the session's authentication service.
    if (!"AuthenticationService".equals(this.getGadgetAssignment().getServiceName()))
    {
      m_bDelegateToAuthService=true;
    }
  }

  /**
   *
   * handleAction
   *
   * Performs the action requested for this gadget.
   *
   * @param action String indicating the action to be performed
   * @param request The http request object
   * @exception GadgetInstanceException
   * @return void
   */
public
  void handleAction(String action, HttpServletRequest request)
  throws GadgetInstanceException
  {
    if(m_bDelegateToAuthService)
    {
      GadgetManager.getAuthService(session).getRedirectionOrSelf().handleAction(action, request);
    }
    else 
    {
    	super.handleAction(action, request);
    } 
  }

public
  void processRequest(HttpServletRequest request, HttpServletResponse response)
  {
    // The login, logout and password-change work runs first, so the session flags checked below
    // already reflect this request.
    processRequest(request);
    
	String logoutPageId = request.getParameter("ICSLogoutPage");
    String bICSSSOStatus = (String)session.getAttribute("ICS_SSO");
    
    // The ICS logout redirect needs all three: ICS_SSO set to "true", a non-empty ICSLogoutPage,
    // and a URL that isSameHostUrl accepts (relative, or a known host).
    if((bICSSSOStatus != null) && bICSSSOStatus.equalsIgnoreCase("true") &&
    		(logoutPageId != null) && (logoutPageId.length() > 0) &&
    		isSameHostUrl(request, logoutPageId))
    {
    	try
    	{
			// The SSO markers are cleared before redirecting, so later requests no longer take
			// this branch.
			session.removeAttribute("ICS_SSO");
    		session.removeAttribute("PORTAL_SESSION");
    		response.sendRedirect(logoutPageId);
    		return;
    	}
        catch (IOException ioe)
        {
          // If the logout redirect fails, control falls through to the normal portal redirect
          // below.
          Debug.log(DT, 1, ioe);        
        }
    }

    // Every request that did not take the logout redirect ends with a redirect to the static
    // servlet.
    try
    {
      // Send the user to the portal page.
      response.sendRedirect(WebappUtil.getStaticServletName());
    }
    catch (IOException ioe)
    {
      Debug.log(DT, 1, ioe);
    }  
  }

public
  void processRequest(HttpServletRequest request)
  {
    String button = getParam(request, PARAM_LOGIN_BUTTON);
    String logoutbutton = getParam(request, PARAM_LOGOUT_BUTTON);
    String changePasswordReq = getParam(request,"PasswordChangeRequest");
    
    
      
    // Read once here. The login branch reads the state again after a possible logout.
    String AuthProcState = AuthenticationManager.getAuthenticationState(session);

    String ssState = (String)session.getAttribute("SS.CurrentState");
    if(ssState != null)
    {
      // The secret-store buttons are handled only in the locked states. In any other state the
      // request falls through to login, logout or password change.
      if(ssState.equals("SSLocked") || ssState.equals("SSLockedPrompt"))
      {
        String deleteSSButton = getParam(request,PARAM_DELETE_SS_BUTTON);
        String unLockSSButton = getParam(request,PARAM_UNLOCK_SS_BUTTON);
        String displayPrompts = getParam(request,PARAM_DISPLAY_PROMPT_BUTTON);
        String passwordNewPW = request.getParameter(PARAM_NEW_PASSWORD);
        String passwordNewPW2 = request.getParameter(PARAM_NEW_PASSWORD2);

        // Show-prompts is checked before unlock and delete. It only changes the state and ends the
        // request.
        if(displayPrompts != null)
        {
          session.setAttribute("SS.CurrentState", "SSLockedPrompt");
          return;
        }
        if(unLockSSButton != null)
        {
          String passwd = request.getParameter(PARAM_OLD_PASSWORD);
          //The password should always be present.
          if(passwd.length() > 0)
          {

            // An empty new password skips the match check and is passed on as is. Here the two
            // entries are compared ignoring case.
            if(passwordNewPW.length() > 0 && !passwordNewPW.equalsIgnoreCase(passwordNewPW2))
            {
              session.setAttribute("SS_MESSAGE", m_res.getString("New_passwords_do_not"));
              return;
            }
            unLockSS(passwd, passwordNewPW);
          }
          // Returns whether or not an unlock was attempted, so an unlock request never continues
          // to the login handling.
          return;
        }
        if(deleteSSButton != null)
        {
          // The state is reset to SSOkay after deleteSS, whatever deleteSS did.
          deleteSS(passwordNewPW);
          session.setAttribute("SS.CurrentState", "SSOkay");
          return;
        }
      }
    }

    if (button != null)
    {
      // proccess login attempt
      String username = request.getParameter(PARAM_USERNAME);
      String password = request.getParameter(PARAM_PASSWORD);

      // Serializes login attempts within one session, so a logout followed by a login here is not
      // interleaved with another submit.
      synchronized(session)
      {

        if(AuthProcState.equals("StateLoggedIn"))
        {
          // If you're changing the username then this has the same effect as a
          // logout followed by a login.  So, we will perform a logout first. 
          String currentUser = session.getUserDN();
          boolean sameUser;
          
          // A name without a comma matches the value of the first RDN or the whole first RDN.
          // Example: current "cn=admin,o=org" gives eq=2 and end=8, so "admin" or "cn=admin" both
          // match, ignoring case and outer spaces.
          if (username.indexOf(',') == -1)
          {
            int eq = currentUser.indexOf('=');
            int end = currentUser.indexOf(',');
            if (end == -1)
            {
              end = currentUser.length();
            }
            sameUser = (eq != -1) && (eq < end)
              && (currentUser.substring(eq + 1, end).trim().equalsIgnoreCase(username.trim())
                || currentUser.substring(0, end).trim().equalsIgnoreCase(username.trim()));
          }
          else
          {
            // A name containing a comma must equal the full current DN exactly, case included.
            sameUser = currentUser.equals(username);
          } 
          
          // A matching name returns without checking the password again.
          if (sameUser) 
          { 
            // The user seems to match.  Therefore, we will do nothing.
            return;
          }

          // Logout the current user if we are trying to login as a new user.
          // Because of the if statement above, this will only occur if
          // something does not match.
          performLogout(request);
          // A logout resets the secret-store state, as the logout button path does.
          session.setAttribute("SS.CurrentState", "SSOkay");
        }

        // Re-read after the logout. A session that is still logged in ends here.
        if(AuthenticationManager.getAuthenticationState(session).equals("StateLoggedIn"))
        {
          // If we are still logged in then we will do nothing.  This check
          // should catch users that are logged in and hit the login 
          // button again.
          return;
        }

        // Now log the user in, fetch the full user dn.
        String userDN = null;
        try
        {
          // With several matching entries the password is parked in CTX_LOGIN_PW, and the request
          // ends so getData can write the CTX_LOGIN_USER_DNS list.
          userDN = AuthenticationManager.getFullLdapDN(username, session);
        }
        catch (MultipleLdapObjectsException e)
        {
           // Store the password in the session so that we can
           // get to it by choosing a name from the list.
           if (password != null)
           {
             session.setAttribute(CTX_LOGIN_PW, password);
           }

           // Stop here so that the list of names can be displayed for the
           // user to choose from. 
           return;
        }
        
        // Because a multiple entry list may have been displayed, the password may have been lost.
        // Reset the password from the session, since the login completion will reuse it.
        Collection ctxEntriesFromLDAP = (Collection)session.getAttribute("CTX_LOGIN_USER_DNS");
        // After a choice from the list, the parked password replaces whatever the request sent. If
        // none was parked, password becomes null and the empty-password branch runs.
        if(ctxEntriesFromLDAP != null)
        {
           password = (String)session.getAttribute(CTX_LOGIN_PW);
        }
 
        // Initialize the directory to null.
        String directory = null;
          
        // Try with the current connection.
        PortalConnection currentConnection = AuthenticationManager.getConnection(session);
        if (currentConnection != null)
        {
          // The current connection's Directory property wins; otherwise the portal's configured
          // directory is used.
          directory = currentConnection.getProperties().getProperty("Directory");
        }
        if (directory == null)
        {
          directory = ConfigManager.getPortalDirectory();          
        }
            
        // If the password is not null and the length is > 0, then attempt login
        if ((password != null) && (password.length() > 0))
        {
     	    // beginLogin reports failures in the session instead of throwing. Success is therefore
     	    // judged from System.AuthProcessState just below.
     	    beginLogin(request, userDN, password, directory);

          // If login was successful. Check the session attribute state of System.AuthProcessState
          // If state is valid, set up the post request actions.

          if ("StateLoggedIn".equals(session.getAttribute("System.AuthProcessState")))
          {
           	String bRemember=request.getParameter("REMEMBER_ME");
           	if(null!=bRemember)
           	{
           	  // Any REMEMBER_ME value, even an empty one, asks for the cookie.
           	  request.setAttribute("NPPostRequestActions","SET_COOKIE");
           	  session.setAttribute("SET_COOKIE", "true");
           	}
            if (null!=session.getAttribute("System.AuthServiceRedirect"))
            {
              // This overwrites SET_COOKIE in the request attribute. The cookie is still set,
              // because handlePostRequestActions checks the session attribute instead.
              request.setAttribute("NPPostRequestActions","redirect");
            }
          }
        }
        else
        {
          // Invalid login, get login error string and set the session attribute
          String ErrTxt = m_res.getString("Login_failed_You_must");
          if (null!=ErrTxt)
          {
            session.setAttribute(ATTRIB_ERR_STR,ErrTxt);
          }
          // need to clear out any previous password error
          session.removeAttribute(ATTRIB_ERR_STR_EX);
            
     	  PortalEventManager.postEvent(new PortalLoginFailedBadCredentialsNullPasswordEvent(userDN));
        }
        
        // The list-selection attributes are cleared after one attempt, whether it succeeded or
        // failed.
        if(ctxEntriesFromLDAP != null)
        {
          session.removeAttribute(CTX_LOGIN_PW);    
          session.removeAttribute("CTX_LOGIN_USER_DNS"); 	
        }
        return;
      }
    }
    else if ((null != logoutbutton)
      && AuthProcState.equals("StateLoggedIn"))
    {
      // Reached only when the login button is absent and the session is logged in.
      performLogout(request);
	  session.setAttribute("SS.CurrentState", "SSOkay");
      // if we are doing Post Logout URL, make this technique request a self-redirect
      String postLogoutURL = getConfigSetting("PostLogoutURL");
      
	  // Here PostLogoutURL is tried first. This only decides whether the post-logout redirect
	  // happens; handlePostRequestActions picks the URL.
	  if(postLogoutURL == null)
	  {
        postLogoutURL = getConfigSetting("ICSPostLogoutURL");
	  }

      if(null!=postLogoutURL)
      {
        request.setAttribute("NPPostRequestActions","PostLogoutURL");
      }
    }
    else if (changePasswordReq != null)
    {
       String passwordOldPW = request.getParameter(PARAM_OLD_PASSWORD);
       String passwordNewPW = request.getParameter(PARAM_NEW_PASSWORD);
       String passwordNewPW2 = request.getParameter(PARAM_NEW_PASSWORD2);

       // The password should always be present.  There is a check on the client as well.
       if(passwordOldPW.length() > 0)
       {
          // If new passwords present then they MUST match.  There is a check on the client as well.
          if(passwordNewPW.length() > 0 && !passwordNewPW.equals(passwordNewPW2))
          {
            session.setAttribute("CHANGEPASSWORD_MESSAGE",m_res.getString("New_passwords_do_not"));
            return;
          }

          AuthenticationManager.getConnection(session);
          try
          {
            // Success sets PASSWORD_CHANGED, and a failure sets CHANGEPASSWORD_MESSAGE.
            // getFullPageData shows either once and then removes it.
            AuthenticationManager.portalChangePassword(session, passwordOldPW, passwordNewPW, true);        
            session.setAttribute("PASSWORD_CHANGED","true");    
         }
          catch(PortalDirectoryException pde)
          {
            session.setAttribute("CHANGEPASSWORD_MESSAGE",pde.getLocalizedMessage());  
          }
       }
    }

  }
  
/**
 * Returns true when a redirect was issued or attempted. The order is: cookie, ICS logout page,
 * post-logout URL, then auth-service redirect.
 */
public
  boolean handlePostRequestActions(HttpServletRequest request, HttpServletResponse response)
  throws GadgetInstanceException
  {
	// The cookie is added before any redirect below, so it is sent with whichever response goes
	// out.
	if(null!=session.getAttribute("SET_COOKIE"))
	{
	  GadgetManager.setCookie(response, session);
	}
	
	String logoutPageId = request.getParameter("ICSLogoutPage");    
    String bICSSSOStatus = null;

	if(logoutPageId != null)
	{
		bICSSSOStatus = (String)session.getAttribute("ICS_SSO");
	}
    
    if((bICSSSOStatus != null) && bICSSSOStatus.equalsIgnoreCase("true") &&
    		(logoutPageId != null) && (logoutPageId.length() > 0) &&
    		isSameHostUrl(request, logoutPageId))
    {
    	try
    	{
			session.removeAttribute("ICS_SSO");
    		session.removeAttribute("PORTAL_SESSION");
    		response.sendRedirect(logoutPageId);
    		return true;
    	}
        catch (IOException ioe)
        {
        	Debug.log(DT, 1, ioe);        
        }
    }

    if(request.getAttribute("NPPostRequestActions").equals("PostLogoutURL"))
    {
	    // With ICS_SSO "true", the configured ICSPostLogoutURL replaces the page id. PostLogoutURL
	    // is used only if that leaves it null.
	    bICSSSOStatus = (String)session.getAttribute("ICS_SSO");
	    if((bICSSSOStatus != null) && bICSSSOStatus.equalsIgnoreCase("true"))
	    {
	      logoutPageId = getConfigSetting("ICSPostLogoutURL");
	    }

		if(logoutPageId == null)
        {
		  logoutPageId= getConfigSetting("PostLogoutURL");
	    }
	    
	    if(logoutPageId != null)
		{
	      try
	      {
	        // The SSO markers are cleared before redirecting, as in processRequest.
	        session.removeAttribute("ICS_SSO");
			session.removeAttribute("PORTAL_SESSION");
		    response.sendRedirect(logoutPageId);
		    return true;
		  }
	      catch(IOException ioe)
	      {
	      	Debug.log(DT, 1, ioe);
	      }
		}
    }
    String authServiceURL=(String)session.getAttribute("System.AuthServiceRedirect");
    if(null!=authServiceURL)
    {
      try
      {
        response.sendRedirect(authServiceURL);
	    // The attribute is removed only after sendRedirect succeeds. True is returned even when
	    // the redirect threw.
	    session.removeAttribute("System.AuthServiceRedirect");
      }
      catch(IOException ioe)
      {
      	Debug.log(DT, 1, ioe);
      }
      return true;      
    }
    return false;
  }
 
public
  void getStylesheetAndResourceSets(HttpServletRequest request, 
                                    StylesheetSetMap stylesheetSets, 
                                    ResourceSetMap resourceSets)
  {
    if(m_bDelegateToAuthService)
    {
      GadgetManager.getAuthService(session).getRedirectionOrSelf().getStylesheetAndResourceSets(request, stylesheetSets, resourceSets);
    }
	String fullPageState = request.getParameter("NPState");
	// The full-page state adds this gadget's fullpage and System sets whether or not it delegates.
	if(fullPageState!=null && fullPageState.equalsIgnoreCase("fullpage"))
	{
		stylesheetSets.put(fullpageSet);
		stylesheetSets.put(SystemSet);
	}
	else // Normal state
	{
    	if(m_bDelegateToAuthService)
    	{
      		GadgetManager.getAuthService(session).getRedirectionOrSelf().getStylesheetAndResourceSets(request, stylesheetSets, resourceSets);
    		return;
    	} 
      
      stylesheetSets.put(normalSet);
    }
  }

public
  void getData(HttpServletRequest request, BufferedWriter output, Document viewDoc)
  throws GadgetInstanceException
  {
    if(m_bDelegateToAuthService)
    {
      GadgetManager.getAuthService(session).getRedirectionOrSelf().getData(request, output, viewDoc);
      return;
    }
    

    try
    {
      // Full-page data is written only for a logged-in, fully branded request. A null request
      // always gets the XML path.
      if ((request != null) 
        && (GadgetManager.isFullBranding(request, session))
          && AuthenticationManager.getAuthenticationState(session)
                .equalsIgnoreCase("StateLoggedIn"))
      {
        getFullPageData(request, output, viewDoc);
      }
      else
      {
        // XML output        
        // Need to add a valid XML element for this gadget xml output.
        // Currently there is no error checking to see if the Stylesheet 
        // will correctly render the data fetched in this method.
        // An error to avoid would be nested elements with the same name.
        writeGadgetXMLStartTag(output);

        String state = AuthenticationManager.getAuthenticationState(session);
        // A NetIdentity login is reported as its own state instead of StateLoggedIn.
        if(session.getAttribute("NETIDENTITY_CREDENTIAL") != null
            && AuthenticationManager.getAuthenticationState(session)
                  .equalsIgnoreCase("StateLoggedIn"))
        {
          state = "NetIdentityLogin";
        }


        // Next, write the current authentication state.
        output.write("<State><![CDATA[");
        output.write(state);
        output.write("]]></State>");
        // Remember-me is offered only when the cookie timeout is positive.
        if(GadgetManager.getCookieTimeout()<=0)
        {
          output.write("<ShowRememberMe>false</ShowRememberMe>");
        }
        else
        {
          output.write("<ShowRememberMe>true</ShowRememberMe>");
        }
        	
        // Write the state of secret store
        String currState = (String)session.getAttribute("SS.CurrentState");
        if(currState != null)
        {
          output.write("<SS_State>");
          output.write(currState);
          output.write("</SS_State>");
        }

        // Write the password expiration info, if any.
        PortalConnection currentConnection = AuthenticationManager.getConnection(session);
        if(currentConnection.isPasswordExpired())
        {
          XmlUtil.writeCDataTag("PasswordExpired", "true", output);
          XmlUtil.writeCDataTag("GraceRemaining", currentConnection.getGraceRemaining(), output);
        }

        // Now if there was a login processing error, write out the error
        // message by accessing the error string attribute from the session.
        if (null!=session.getAttribute(ATTRIB_ERR_STR))
        {
          // An error takes precedence over user info and the DN list. writeErrorString clears it,
          // so it shows once.
          writeErrorString(request,output);
        }
        else
        {
          // If there was no error processing a login, then there might be some
          // additional information, such as the username list to choose from.
          Collection userList = (Collection)session.getAttribute("CTX_LOGIN_USER_DNS");
          // "NetIdentityLogin" fails this test, so that state gets no USERINFO. The DN list is
          // written only when not logged in.
          if (state.equals("StateLoggedIn"))
          {
            writeLoggedInInfo(request,output);
          }
          else if (userList != null)
          {
            writeUserDNs(output, userList);            
          }
        }

        writeGadgetXMLEndTag(output);
      }
    }
    catch (IOException ioe)
    {
    	Debug.log(DT, 1, ioe);        
    } 
  }

public
  void getFullPageData(HttpServletRequest request, BufferedWriter output, Document viewDoc)
  throws IOException    
  {
    // Write the above tag.
    writeGadgetXMLStartTag(output);

    String passwordChangePrompt = request.getParameter("PasswordChangePrompt");
    String passwordChangeRequest = request.getParameter("PasswordChangeRequest");
    // Either password parameter switches the page to password-change output instead of
    // secret-store output.
    if(passwordChangePrompt != null || passwordChangeRequest != null)
    {
      String pwc = (String)session.getAttribute("PASSWORD_CHANGED");
      if(pwc != null)
      {
        XmlUtil.writeCDataTag("PasswordChanged", "true", output);
        session.removeAttribute("PASSWORD_CHANGED");
      }
      else
      {
        PortalConnection currentConnection = AuthenticationManager.getConnection(session);
        XmlUtil.writeCDataTag("GI_ID", getGadgetInstanceID(), output);
        XmlUtil.writeCDataTag("PasswordExpired", "true", output);
        // The grace count and info text are written only when the connection reports a grace
        // value. That value fills {0} in PasswordExpiredInfoText.
        if(currentConnection.getGraceRemaining()!=null)
        {
          XmlUtil.writeCDataTag("GraceRemaining", currentConnection.getGraceRemaining(), output);

          MessageFormat mf=new MessageFormat(m_res.getString("PasswordExpiredInfoText"));
          String[] args=new String[1];
          args[0]=currentConnection.getGraceRemaining();
          XmlUtil.writeCDataTag("PasswordExpiredInfoText", mf.format(args), output);
        }

        String changePasswordMessage = (String)session.getAttribute("CHANGEPASSWORD_MESSAGE");
	    if(changePasswordMessage != null)
	    {
	    	
	      XmlUtil.writeCDataTag("CHANGEPASSWORD_MESSAGE", changePasswordMessage, output);
          // Removed after writing, so the message is shown on one page only.
          session.removeAttribute("CHANGEPASSWORD_MESSAGE");
        }
      }
    }
    else
    {
      // No password change parameters are present.
      // Use information from the session to write the secret store data fields
      // to output for use in the stylesheet.
      String currState = (String)session.getAttribute("SS.CurrentState");
      if(currState != null)
      {
        output.write("<SS_State>");
        output.write(currState);
        output.write("</SS_State>");
        output.write("<GI_ID>");
        output.write(getGadgetInstanceID());
        output.write("</GI_ID>");
        String ssMessage = (String)session.getAttribute("SS_MESSAGE");
        if(ssMessage != null)
        {
          XmlUtil.writeCDataTag("SS_MESSAGE",ssMessage, output);  
          // Removed after writing, so the message is shown on one page only.
          session.removeAttribute("SS_MESSAGE");
        }
      }
    }

    writeGadgetXMLEndTag(output);
  }

  protected void unLockSS(String passwd, String newPasswordStr)
  {
      // A null password makes no unlock call.
      if(passwd != null)
      {
        AuthenticationManager.unlockSS(passwd, newPasswordStr, session);
      }
  }

  protected void deleteSS(String newPasswordStr)
  {
    AuthenticationManager.deleteSS(session, newPasswordStr);
  }

  /**
   * beginLogin
   *
   * Attempts to authenticate the given user to the given directory. Errors are
   * stored in the session. No exceptions are thrown by this method
   * in case of failure.
   *
   * @param request The http request
   * @param userDN The fully qualified dn of the user.
   * @param password The password used to access the directory.
   * @param directory The directory (normally an LDAP address) to be authenticated.
   * @return void
   */
  public void beginLogin(HttpServletRequest request, 
                         String userDN, String password, String directory)
  {
    // Construct DirectoryProperties object which contains the properties to
    // perform a login.
    Properties props = new Properties();
    
    // Add each parameter to the properties if it is valid.
    if ((userDN != null) && (userDN.length() > 0 ))
    {
      String normalizedDN = null;
      PortalConnection currentConnection = AuthenticationManager.getConnection(session);

      try
      {
    	// The DN is normalized through the current connection. If that fails, the DN is used as
    	// given.
    	normalizedDN = currentConnection.normalizeObjectDN(userDN);
      }
      catch(PortalDirectoryException pde)
      {
    	normalizedDN = userDN;
      }

      // Only non-empty values become properties; missing ones are left out of props entirely.
      props.setProperty("Username", normalizedDN);
    }
    if ((password != null) && (password.length() > 0 ))
    {
      props.setProperty("Password", password);
    }
    if ((directory != null) && (directory.length() > 0 ))
    {
      props.setProperty("Directory", directory);
    } 
    
    // The debug line holds the DN and directory, never the password.
    if(Debug.isLoggable(1))
    {
        // Display login attempt debugging message.
        StringBuffer message = new StringBuffer();
        message.append("Login as user: [");
        message.append(userDN);
        message.append("] to [");
        message.append(directory);
        message.append("]");
        Debug.log(DT, 1, message.toString());    
    }

    try
    {
      AuthenticationManager.beginPortalLogin(props, session);

      // The login is finished only when the post-authentication delegates report done. Otherwise
      // processSecondaryGadgetResults finishes it later.
      if(AuthenticationManager.delegateToPostAuthServiceDelegates(request, session, this))
      {
        finishLogin();
      }
    }
    catch (LoginException le)
    {
      // Getting localized messages...
      String ErrTxt = m_res.getString("Login_failed_Please");
      String ErrTxtEx = le.getLocalizedMessage();      

      if (null!=ErrTxt)
      {
        session.setAttribute(ATTRIB_ERR_STR, ErrTxt);    
      }
      if (null!=ErrTxtEx)
      {
        session.setAttribute(ATTRIB_ERR_STR_EX, ErrTxtEx);    
      }
     
      // A failed login is reported through the Portal Event System.

      try
      {
        // A failed address lookup is ignored, so the failure event is still posted.
        props.put("BROWSER_ADDR", AuthenticationManager.getUserIPAddress(session));
      }
      catch (Exception e){}

      PortalEventManager.postEvent(new PortalLoginFailedBadCredentialsEvent(props));
      Debug.log(DT, 1, "[Authenticator] A login has failed");
      Debug.log(DT, 1, le);   
    }
    catch (SSException ssException)
    {
        // Only the out-of-sync message is logged; other SSException messages pass without action.
        if(ssException.getMessage().equals(SSException.SS_STORE_OUT_OF_SYNC))
        {
    		Debug.log(DT, 1, "ssException is not being handled...Secret Store needs init.");
        }
    }
    	
    // Logged whether the login succeeded or failed.
    Debug.log(DT, 1, "Login completed");        
  }

  protected void finishLogin()
  {
    // Errors are cleared only after finishAuthentication returns.
    AuthenticationManager.finishAuthentication(session);
    
    // need to clear out any errors
    session.removeAttribute(ATTRIB_ERR_STR);    
    session.removeAttribute(ATTRIB_ERR_STR_EX);    
  }

  /**
   * performLogout
   *
   * Will attempt to logout the current user.  No results expected since
   * a logout should always succeed (i.e., no exceptions will be thrown).
   *
   * @param request The http request
   * @return void
   */
  protected void performLogout(HttpServletRequest request)
  {
    // Log the logout attempt.
    StringBuffer message = new StringBuffer();
    message.append("Logout user: [");
    message.append(session.getUserDN());
    message.append("]");
    Debug.log(DT, 1, message.toString());    

    try
    {
      // If portalLogout throws, the error attributes stay and redirectLogout is not set.
      AuthenticationManager.portalLogout(session);
      
      if(request.getParameter("ICSLogoutPage")!=null)
      {
          request.setAttribute("NPPostRequestActions", "redirectLogout");
      }
      
      // need to clear out any errors
      session.removeAttribute(ATTRIB_ERR_STR);    
      session.removeAttribute(ATTRIB_ERR_STR_EX);    

    }
    catch (LogoutException le)
    {
      // Exception logging the user out of the SSO service provider.
          Debug.log(DT, 1, "A logout has failed");
    	  Debug.log(DT, 1, le);
    }
  }

/**
 *
 * writeLoggedInInfo
 *
 * Writes user information to the http reponse object.
 *
 * @param request The http request 
 * @param out The output writer for this gadget
 * @exception IOException
 * @return void
 */
protected
  void writeLoggedInInfo(HttpServletRequest request, BufferedWriter out)
  throws IOException
  {
    // The cn of the current user is made available to this
    // gadget's stylesheet.

    String userDN = session.getUserDN();
    
    if(null != userDN)
    {
      // Write the XML start element for Authentication State.
      out.write("<USERINFO>");
      out.write("<CN><![CDATA[");
      
      // The search is case-sensitive and takes the first "cn=". Example: "ou=x,cn=admin,o=org"
      // gives "admin". A DN without "cn=" is written whole, and one with no comma after it keeps
      // the "cn=" prefix.
      int po = userDN.indexOf("cn=");
      if (po != -1)
      {
        userDN = userDN.substring(po);    

        int p1 = userDN.indexOf('=');
        int p2 = userDN.indexOf(',');
        if ((p1 != -1) && (p2 != -1))
        {
          userDN = userDN.substring(p1+1, p2).trim();
        }
      }
      out.write(userDN);
      out.write("]]></CN>");
      out.write("</USERINFO>");
    }
    else
    {
      Debug.log(DT, 3, "[Authenticator] Could not get current username from Session.");
    }
}

/**
 *
 * writeErrorString
 *
 * Writes out the error string passed out from AuthenticationManager
 *
 * @param request The http request
 * @param out The writer for the xml output
 * @exception IOException
 */
protected
  void writeErrorString(HttpServletRequest request, BufferedWriter out)
  throws IOException
  {
    // Write the XML start element that contains the error string.
    String ErrTxt = (String)session.getAttribute(ATTRIB_ERR_STR);
    if(null!=ErrTxt)
    {
      out.write(TAG_BEGIN_ERROR);
      out.write(ErrTxt);
      out.write(TAG_END_ERROR);
      // Removed after writing, so an error is shown once.
      session.removeAttribute(ATTRIB_ERR_STR);
    }
 

    String bShowError = ConfigManager.getPortalSetting("Show Extended Authentication Errors", "0");
    // Only "1" or "true" shows extended errors. Otherwise ErrorStringEx stays in the session.
    if(bShowError.equalsIgnoreCase("1") || bShowError.equalsIgnoreCase("true"))
    {
      String ErrTxtEx = (String)session.getAttribute(ATTRIB_ERR_STR_EX); 
        if(null!=ErrTxtEx)
        {
          XmlUtil.writeCDataTag("ErrorEx", ErrTxtEx, out);
          session.removeAttribute(ATTRIB_ERR_STR_EX);
        }    
    }

  }

  protected void writeUserDNs(BufferedWriter output, Collection userList)
  throws IOException
  {
    // Return if nothing passed in.
    if (output == null || userList == null)
    {
      // A null writer or list writes nothing. An empty list writes an empty USER_DN_LIST element.
      return;      
    }

    // Find a valid user.    
    Iterator users =  userList.iterator();
    if (users == null)
    {
      return; 
    }    

    // Write the begin tag for the list of user DNs.    
    output.write(TAG_BEGIN_USER_DNS);    


    // Write each user DN tag if the value is not null.
    while (users.hasNext())
    {
      String userDN = (String)users.next();
      // Null entries are skipped.
      if (userDN != null)
      {
        XmlUtil.writeTag(TAG_USER_DN, userDN, output);
      }
    }

    // Write the end tag for the list of user DNs.    
    output.write(TAG_END_USER_DNS);  
  }

  /**
   * True for a relative URL, or an http(s) URL on this server's host or on the host of the
   * configured ICSPostLogoutURL or PostLogoutURL (another host of the same SSO setup).
   */
  private boolean isSameHostUrl(HttpServletRequest request, String url)
  {
    try
    {
      URI uri = new URI(url);
      if (uri.getScheme() == null)
      {
        // Without a scheme, only a value with no authority passes. A relative path passes, while a
        // scheme-relative value such as //host/page fails.
        return uri.getAuthority() == null;
      }
      String host = uri.getHost();
      // Only http and https pass. Hosts compare ignoring case and ports are not compared. An unset
      // logout setting yields null, which matches no host.
      return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
        && host != null && (host.equalsIgnoreCase(request.getServerName())
          || host.equalsIgnoreCase(hostOf(getConfigSetting("ICSPostLogoutURL")))
          || host.equalsIgnoreCase(hostOf(getConfigSetting("PostLogoutURL"))));
    }
    catch (URISyntaxException e)
    {
      return false;
    }
  }

  private static String hostOf(String url)
  {
    try
    {
      // The configured URL is trimmed first. A null or unparsable value yields null.
      return (url == null) ? null : new URI(url.trim()).getHost();
    }
    catch (URISyntaxException e)
    {
      return null;
    }
  }

  public void processSecondaryGadgetResults(HttpServletRequest request, GadgetInstance subInstance, String returnType, Object returnedResults)
  {
    // Runs the post-authentication delegates again after a secondary gadget returns, finishing the
    // login once they report done.
    if(AuthenticationManager.delegateToPostAuthServiceDelegates(request, session, this))
    {
      finishLogin();
    }    
  }
}
