package com.novell.vo.gadgetManager;

import com.novell.vo.WebappUtil;
import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.configManager.ConfigData;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.configManager.ConfigSettings;
import com.novell.vo.configManager.Configurable;
import com.novell.vo.configManager.Configuration;
import com.novell.vo.configManager.ConfigurationComplete;
import com.novell.vo.configManager.ConfigurationException;
import com.novell.vo.configManager.GadgetAssignment;
import com.novell.vo.configManager.GadgetConfig;
import com.novell.vo.configManager.Setting;
import com.novell.vo.configManager.SettingValue;
import com.novell.vo.debug.Debug;
import com.novell.vo.i18n.ResourceFileMap;
import com.novell.vo.sessionManager.DefaultPortalRequest;
import com.novell.vo.sessionManager.PortalSession;
import com.novell.vo.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * \addtogroup GADGETMANAGER
 * @{
 */

public class BaseGadgetInstance implements GadgetInstance,ConfigurationComplete, Serializable
{
   public static final String CONFIGURABLE = "Configurable";

   // State definitions for the object configuration wizard
   public static final String STATE_SHOW_USER_CONFIG       = "ShowUserConfig";
   public static final String STATE_USER_CONFIG_COMPLETE   = "UserConfigComplete";
   public static final String HANDLE_ACTION_ERROR_STATE    = "HandleActionErrorState";

   /**
    * Parameters kept for repeated requests.
    */
   private Map m_repeatParams;
   int m_lifeCycleType = LIFECYCLE_TYPE_EXISTING;
   int m_launchType = LAUNCH_TYPE_LAUNCH;
	
   /**
    * If non-null this object is the primary to which control returns
    */
   GadgetInstance m_primary;
   
   /**
    * ID of the root delegator; if null, this instance's own ID is used.
    */
   String m_rootDelegatorID;
	
   /**
    * This field is for tracking redirections due to nested instances being created.
    */
   GadgetInstance m_redirectionOrSelf =  this;
   
   protected String state;
   StylesheetSetMap stylesheetSets;
   protected String m_moduleStylesheet = null;
   GadgetInstance m_parent;
   
   private Hashtable actionsMethodNames = new Hashtable(10);   
   private Hashtable regActions = new Hashtable(10);
   static Class[] actionListenerParameterClasses = new Class[1];
   protected String helpURL;

   /**
    * Flag to indicate if processRequest() may be called asynchronously
    * on this gadget instance.
    */
   private boolean m_processRequestAsync = false;

   static 
   {
      try
      {
         actionListenerParameterClasses[0] =
	    Class.forName("javax.servlet.http.HttpServletRequest");
      }
      catch ( Exception e ) 
      {
         Debug.log("Error initializing action handling", 1, e);
      }
   }
    

   protected Locale myLocale = new Locale("en", "");

   /**
    * This is the DN of the gadget assignment object.
    */
   protected String gadgetAssignmentDN = null;

   /**
    * This is the ID string of this gadget instance.
    */
   protected String gadgetInstanceID = null;

   /**
    * Code of the gadget.
    */
   protected String gadgetCode = "default";

   static Properties gadgetStylesheetMappings;

   public static final int GETDATA = 1;
   public static final int PROCESSREQUEST = 2;

   protected GadgetAssignment gadgetAssignment;

   protected String windowState = "max";

   /**
    * Implementation PortalSession member.
    */
   protected PortalSession session;

   /**
    * Returns the PortalSession of this gadget instance.
    */
   public PortalSession getSession()
   {
      return session;
   }

   /**
    * Set the PortalSession for this gadget instance.
    */
   public void setSession( PortalSession session )
   {
      this.session = session;
   }

   protected ResourceBundle resBundle;

   // for constructing xml data
   protected Document m_doc = null;

   // available settings merged for the user configuration screen
   private ConfigData m_mergedConfig = null;

   // true if a setting of the user wizard type exists for this gadget
   private boolean m_bUserWizardConfig = false;

   // the Configuration object used in the user configuration screen
   private Configuration m_userConfiguration = null;

   // the state of the gadget if we need to revert back
   protected String m_previousState = null;

   // force a read of the data
   private boolean forceRead = false;

   // gadgets running too long can time out 
   private boolean timedOut = false;

   // should this gadget get last received document? 
   private boolean getLastData = false;

   private static String debugTag = "BaseGadgetInstance";

   /**
    * Requested data type for this gadget
    */
   private String m_sRequestedDataType = "text/xml";

   public boolean repeatable = true;

   /**
    * Thrown error for actions handling
    */
   private Throwable m_tError = null;

   public BaseGadgetInstance()
   {
   }

   /**
    * onPortalInit(); does nothing by default.
    * @param  config GadgetConfig object containing Gadget configuration information
    * @see    GadgetConfig
    */
   public void onPortalInit( GadgetConfig config)
   {
      return;
   }

   /**
    * Gets the GadgetAssignment object, which contains:
    * <UL>
    * <LI>GadgetConfig for this GadgetAssignment</LI>
    * <LI>GadgetClass and GadgetDN for this Gadget</LI>
    * </UL>
    */
   public GadgetAssignment getGadgetAssignment()
   {
      return gadgetAssignment;
   }

   /**
    * Set the DN of the gadget assignment.
    */
   public void setGadgetAssignmentDN( String val )
   {
      gadgetAssignmentDN = val;
   }

   /**
    * Get the DN of the gadget assignment.
    */
   public String getGadgetAssignmentDN()
   {
      return gadgetAssignmentDN;
   }

   /**
    * Get the configuration data for this GadgetInstance.
    *
    * @return       the config of the gadget assignment, or empty settings
    *               if there is no assignment
    */ 
   public ConfigData getConfig()
   {
      if ( gadgetAssignment != null )
      {
         return gadgetAssignment.getGadgetConfig();
      }
      return new ConfigSettings();
   }

   /**
    * Writes the data of this instance.  By default the document built
    * in m_doc, if any, is written without an XML declaration.
    * When deriving from BaseGadgetInstance, override getData() method.
    */
   public void getData(
      HttpServletRequest request, 
      BufferedWriter bw,
      Document to
   ) throws GadgetInstanceException {
      // Without a built document nothing is written. Transformer errors are only logged, so the
      // output may be partial.
      if( null != m_doc )
      {
         try
         {
            Transformer t =
                    TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" );
            t.transform( new DOMSource( m_doc ), new StreamResult( bw ) );
         }
         catch (TransformerException e)
         {
            Debug.log(debugTag,e);
         }
         catch ( TransformerFactoryConfigurationError e )
         {
            Debug.log(debugTag,e.getMessage());
         }
      }
   }
   /**
    * Reset the GadgetInstance to its initial state
    */
   public void reset()
   {
      // reset only clears the redirection; state, configuration and the document are kept.
      m_redirectionOrSelf = this;
   }

   /**
    * Allows the derived Gadget instance to close data access resources
    */
   public void release()
   {
      // Implement if needed
   }
	
   /**
    * Return the GadgetInstance's Life Cycle
    *
    * @return 	the Instance's lifecycle
    */
   public int getLifeCycleType()
   {
      return m_lifeCycleType;
   }
	
   /**
    * Sets the Instance's lifecycle
    *
    * @param 	lifeCycleType 		the lifecycle to be set
    */
   public void setLifeCycleType(int lifeCycleType)
   {
      m_lifeCycleType = lifeCycleType;
   }
	
   /** Return the GadgetInstance's Launch Type
    *
    * @return		the GadgetInstance's launch type
    */
   public int getLaunchType()
   {
      return m_launchType;
   }
	
   /** Sets the Instance's launch type
    *
    * @param	launchType		the launch type to be set
    */
   public void setLaunchType(int launchType)
   {
      m_launchType = launchType;
   }
	
   /**
    * Returns control to the primary instance, then lets the primary process the request.
    * @param request		An HttpServletRequest object
    * @param parameterObject	Results passed back to the primary, or null
    */
   public void returnToPrimary(HttpServletRequest request, Object parameterObject) throws GadgetInstanceException
   {
      GadgetInstance primary = getPrimary();

      // Without a primary nothing is returned and processRequest is not called.
      if (primary == null)
         return;

      String returnStatus = getReturnStatus(request);

      // Return to the caller using the correct method
      if (getLaunchType() == PROCESSREQUEST)
         GadgetManager.returnToDelegator(this, returnStatus, parameterObject, request);
      else
         GadgetManager.returnToLauncher(this, returnStatus, parameterObject, request);

      // If a frame level has been specified, redirect for it
      String frameLevel = request.getParameter("Task.frameLevel");
      if (frameLevel == null || frameLevel.length() == 0)
         frameLevel = (String)request.getAttribute("Task.frameLevel");
      if (frameLevel != null && frameLevel.length() != 0)
      {
         LaunchService.redirectForFrameLevel(request, this, primary.getGadgetInstanceID());
         setRedirectionOrSelf(this);
      }
      primary.processRequest(request);
   }
	
   public Map getRepeatParams()
   {
      return m_repeatParams;
   }
	
   public void setRepeatParams(Map parameterObject)
   {
      m_repeatParams = parameterObject;
   }

   /**
    * Return-status from any prior handlers
    *
    * @param	request		An HttpServletRequest object
    * @return	the return status, "finished" if none is given
    */
   public String getReturnStatus(HttpServletRequest request)
   {
      // The request attribute takes precedence over the request parameter
      String returnStatus = (String)request.getAttribute("return");
      // An empty attribute counts as absent, so the parameter is consulted next, and "finished" is
      // used when both are empty.
      if (returnStatus == null || returnStatus.length() == 0)
      {
         returnStatus = request.getParameter("return");
         if (returnStatus == null || returnStatus.length() == 0)
            returnStatus = "finished";
      }
      return returnStatus;
   }
	
   /**
    * Returns the primary Gadget instance to which control returns.
    */
   public GadgetInstance getPrimary()
   {
      return m_primary;
   }
	
   /**
    * Sets the primary Gadget instance to which control returns.
    */
   public void setPrimary(GadgetInstance primary)
   {
      m_primary = primary;
   }
   
   /**
    * Sets the root delegator ID of this instance.
    */
   public void setRootDelegator(String rootDelegatorID)
   {
      m_rootDelegatorID = rootDelegatorID;
   }
   
   /**
    * Returns the root delegator ID, or this instance's ID if none is set.
    * @see setRootDelegator.
    */
   public String getRootDelegator()
   {
      if (m_rootDelegatorID == null)
         return getGadgetInstanceID();
      else
         return m_rootDelegatorID;
   }
   
   public GadgetInstance getRedirectionOrSelf()
   {
      // The chain is followed recursively until an instance that redirects to itself, or has no
      // redirection, is reached. A cycle between two different instances would never terminate.
      if (m_redirectionOrSelf == null)
         return this;
      else if (m_redirectionOrSelf.equals(this))
         return m_redirectionOrSelf;
      else
         return m_redirectionOrSelf.getRedirectionOrSelf();
   }
   
   public void setRedirectionOrSelf(GadgetInstance redirection)
   {
      m_redirectionOrSelf = redirection;
   }
   
   public void processSecondaryGadgetResults(
      HttpServletRequest request,
      GadgetInstance 	 secondaryGadgetInstance,
      String 			 returnStatus,
      Object			 secondaryGadgetResults) 
   {
	   
   }
	
   /**
    * Allows this <code>GadgetInstance</code> to process the propagated 
    * <code>HttpServletRequest</code>.
    * When deriving from BaseGadgetInstance, override processRequest() method.
    * @param		request			An HttpServletRequest object
    * @throws		GadgetInstanceException
    */
   public void processRequest(HttpServletRequest request) throws GadgetInstanceException
   {
      // This is implemented by the derived Gadget instance or UIRequestHandlers
   }
   

   /** 
    * Does nothing by default.
    * @see GadgetInstance
    */
   public void processRequest(HttpServletRequest request, HttpServletResponse response) throws GadgetInstanceException
   {
      // This is implemented by the derived Gadget instance or UIRequestHandlers handler
   }


   /** 
    * handlePostRequestActions().
    * @return     true if the GadgetInstance wrote to the HttpServletResponse's OutputStream,
    *				false otherwise; false by default
    */
   public boolean handlePostRequestActions(HttpServletRequest request, HttpServletResponse response) throws GadgetInstanceException
   {
      // This is implemented by the derived Gadget instance or UIRequestHandler
      return false;
   }

   /** 
    * onConfigurableAction() implementation
    *
    * Event handler to display the user configuration
    */
   public void onConfigurableAction(HttpServletRequest request)
      throws GadgetInstanceException
   {
      // new copy even if currently one is defined
      ConfigData gadgetConfigAvailableSettings = null;
      // This assumes gadgetAssignment is set, otherwise a NullPointerException is thrown. The
      // available settings are copied so that the merges below do not alter the gadget's shared
      // config.
      if (gadgetAssignment.getGadgetDN() != null)
      {
         GadgetConfig gadgetConfig = ConfigManager.getGadget(gadgetAssignment.getGadgetDN());
         if (gadgetConfig != null)
            gadgetConfigAvailableSettings = gadgetConfig.getAvailableConfigSettings(session);

         // copy stuff to new object
         if (gadgetConfigAvailableSettings == null)
            m_mergedConfig = new ConfigSettings();
         else
            m_mergedConfig = gadgetConfigAvailableSettings.copy();
      }
      else
      {
         // get the available Settings from the gadget instance class
         GadgetConfig gadgetConfig = new GadgetConfig();
         gadgetConfig.setGadgetInstanceClass(gadgetAssignment.getGadgetInstanceClass());

         if (gadgetConfig != null)
            gadgetConfigAvailableSettings = gadgetConfig.getAvailableConfigSettings(session);

         // copy stuff to new object
         if (gadgetConfigAvailableSettings == null)
            m_mergedConfig = new ConfigSettings();
         else
            m_mergedConfig = gadgetConfigAvailableSettings.copy();
      }
      // These four portal-wide settings are always added to the merged set, whatever the gadget
      // declares.
      m_mergedConfig.setSingleSettingObject(ConfigManager.getGadgetTimeoutAvailableSetting(session));
      m_mergedConfig.setSingleSettingObject(ConfigManager.getHasHelpAvailableSetting(session));
      m_mergedConfig.setSingleSettingObject(ConfigManager.getAllowCopyingInPreferencesAvailableSetting(session));
      m_mergedConfig.setSingleSettingObject(ConfigManager.getHideImportTagAvailableSetting());

      // create the proper type of Configuration object
      m_bUserWizardConfig = false;
      Object obj = null;

      for (Iterator it = m_mergedConfig.getSettingsCollection().iterator(); it.hasNext();)
      {
         Setting setting = (Setting) it.next();
         // Setting type 6 marks a wizard-type user setting. Only then is this instance passed as
         // Configurable, and only if it implements that interface.
         if (setting.getType() == Setting.TYPE_WIZARD)
         {
            m_bUserWizardConfig = true;
            break;
         }
      }

      if (m_bUserWizardConfig)
      {
         if (this instanceof Configurable)
            m_userConfiguration = new Configuration(this, m_mergedConfig, getConfig(), false, (Configurable)this, session);
         else
            m_userConfiguration = new Configuration(this, m_mergedConfig, getConfig(), false, session);
      }
      else
         m_userConfiguration = new Configuration(this, m_mergedConfig, getConfig(), false, session);

      // The previous state is not overwritten with ShowUserConfig itself, so cancel or complete
      // never returns to the config screen. If the instance was already in ShowUserConfig, the
      // return state becomes null.
      m_previousState = getState();
      if (m_previousState != null && m_previousState.equalsIgnoreCase(STATE_SHOW_USER_CONFIG))
         m_previousState = null;

      setState(STATE_SHOW_USER_CONFIG);

   }

   /**
    * prepare() NOOP.
    */
   public void prepare(HttpServletRequest request, HttpServletResponse response) throws GadgetInstanceException 
   {
      // NOOP
   }

   /**
    * getShowUserConfigData()
    * <P>
    */
   public void getShowUserConfigData(
      HttpServletRequest request, 
      BufferedWriter bw,
      Document to
   ) throws GadgetInstanceException {
      PrintWriter out = new PrintWriter(bw);

      if (m_userConfiguration != null)
      {
         // prep xml
         if (!m_userConfiguration.getUsingWizard())
            out.println("\t<ShowUserConfig>");

         m_userConfiguration.writeConfigDataXML(request, bw, false, false);

         if (!m_userConfiguration.getUsingWizard())
            out.println("\t</ShowUserConfig>");
		
      }
      else
      {
         // problem cancel out
         setState(m_previousState);
      }

   }
	

   /**
    * onShowUserConfigAction() implementation
    */
   public void onShowUserConfigAction(HttpServletRequest request)
      throws GadgetInstanceException
   {
      // if the Cancel button on this canned page was clicked we need to return to the prior state
      if ( request.getParameter("ConfigurableCancel") != null  ||
           request.getParameter("ConfigurableCancel.x") != null )
      {
         // After a cancel the configuration is null, so the request is not passed on. A
         // ConfigurationException from processing is swallowed and the state is left unchanged.
         m_userConfiguration = null;
         setState(m_previousState);
      }

      // send it to configuration for processing
      if (m_userConfiguration != null)
      {
         try
         {
            m_userConfiguration.processRequest(request);
         }
         catch (ConfigurationException e)
         {
         }
      }
   }

   /**
    * getUserConfigCompleteData()
    * <p>
    * Return a small XML segment to the caller.
    */
   public void getUserConfigCompleteData(
      HttpServletRequest request, 
      BufferedWriter bw,
      Document to
   ) throws GadgetInstanceException {
      PrintWriter out = new PrintWriter(bw);

      out.println("\t<UserConfigComplete>");
      out.println("\t</UserConfigComplete>");
   }

   /**
    * onUserConfigCompleteAction()
    */
   public void onUserConfigCompleteAction(HttpServletRequest request)
      throws GadgetInstanceException
   {
      // if the Submit button on this canned page was clicked we return to the prior state
      if ( request.getParameter("Submit") != null  ||
           request.getParameter("Submit.x") != null )
      {
         // Only Submit leaves the complete screen; any other request keeps UserConfigComplete.
         m_userConfiguration = null;
         setState(m_previousState);
      }
   }

   public void getHandleActionErrorStateData(
      HttpServletRequest request, 
      BufferedWriter bw,
      Document to
   ) throws GadgetInstanceException {
      try
      {
         XmlUtil.writeStartTag(HANDLE_ACTION_ERROR_STATE, bw);
         if(m_tError!=null)
         {
            // getLocalizedMessage may return null for exceptions built without a message.
            XmlUtil.writeCDataTag("ThrownError",
               m_tError.getLocalizedMessage(),bw );
            java.io.StringWriter sw = new java.io.StringWriter();
            m_tError.printStackTrace(new PrintWriter(sw));
            XmlUtil.writeCDataTag("StackTrace", sw.toString(), bw);
         }
         XmlUtil.writeEndTag(HANDLE_ACTION_ERROR_STATE, bw);
      }
      catch (IOException e){}
   }
   

   /**
    * outputHTMLError
    * Writes a simple HTML error page for the given exception: an error image
    * whose alt text holds the escaped localized message, followed by that message.
    * The stack trace is logged.
    * Nothing is written if the exception is null.
    */
   public void outputHTMLError(HttpServletRequest request,BufferedWriter bw, Exception e)
   {
      if(e!=null)
      {
         PrintWriter out = new PrintWriter(bw);
         out.println("<html><body>");
         out.println("<table border='0' cellpadding='3' cellspacing='0'>");
         out.println("<tr>");
         out.println("<div>");
         out.println("<td>");
         out.println("<img ALIGN='absmiddle' alt='");
         Debug.log(debugTag, e);
         out.println(Utils.toTag(e.getLocalizedMessage()));
         out.println("' border='0' src='"+
           WebappUtil.getContext()
           +"/portal/stylesheets/skins/default/images/Error32.gif'/>");
         out.println("</td>");
         out.println("<td>");
         out.println(Utils.toTag(e.getLocalizedMessage()));
         out.println("</td>");
         out.println("</div>");
         out.println("</tr>");
         out.println("</table>");
         out.println("</body></html>");
      }
   }
   


   /**
    * Sets the current state of this instance.
    * @param state		the new state
    */
   public void setState(String state)
   {
      this.state = state;
   }

   /**
    * @return          State set by setState().
    */
   public String getState()
   {
      return state;
   }

   /**
    * Override to return the action for the request.
    * @param request		An HttpServletRequest object.
    * @return          null by default
    */
   public String getAction( HttpServletRequest request )
   {
      // By default we do not need to return anything
      return null;

   }

   /**
    * Returns "branding" while the user configuration is shown, null otherwise.
    *
    * @param request		An HttpServletRequest object.
    */
   public String getFullPageMode( HttpServletRequest request )
   {
      if( getState() != null && getState().equalsIgnoreCase(STATE_SHOW_USER_CONFIG))
         return "branding";
      else
         return null;
   }

   /**
    * Returns the published resource path of this gadget class,
    * relative to the context.
    */
   public String getResourcePathBase()
   {
      StringBuffer sb = new StringBuffer(60);
      sb.append(GadgetManager.getPublishedResourcePathRelToCX());
      sb.append("/gadgets");
      sb.append("/");
      sb.append(getClass().getName());
      return sb.toString();
   }

   /**
    * Adds the stylesheet sets required by the gadget to the front end map.
    * <p>
    * Without a module stylesheet, a set named after the class with main.xsl and
    * main_lang.xsl is used; this set is built once.  With a module stylesheet
    * ("module/file.xsl"), a set for the module with the file and main_lang.xsl
    * plus a "dev" set with main_lang.xsl are built on each call.
    *
    * @param request		An HttpServletRequest object
    * @param sssFrontEnd  The map the stylesheet sets are added to
    * @param bagBackEnd	The resources required by the gadget; not used here
    */

   public void getStylesheetAndResourceSets(
   
	   HttpServletRequest request,
	   StylesheetSetMap   sssFrontEnd,
       ResourceSetMap     bagBackEnd
   )
   {
       // The cached set is reused only while no module stylesheet is set. With a module stylesheet
       // the map is rebuilt on every call, so a later change to m_moduleStylesheet takes effect.
       if ( stylesheetSets != null && m_moduleStylesheet == null  ) {
           sssFrontEnd.putAll(stylesheetSets);
           return;
       }
       stylesheetSets = new StylesheetSetMap();
       StylesheetSet css;
       if ( m_moduleStylesheet == null )
       {
           // Make the default stylesheet set.
           css = new StylesheetSet(getClass().getName());
           css.add("main.xsl");
           css.add("main_lang.xsl");
           stylesheetSets.put(css);
       }
       else
       {
           // For "mymod/view.xsl" the module is "mymod" and the file is "view.xsl". Without a '/',
           // the module lookup fails and is logged, so only the "dev" set is added.
           String moduleName = getModuleFromModuleStylesheet(m_moduleStylesheet);
           String moduleFile = getStylesheetFromModuleStylesheet(m_moduleStylesheet);
           if ( moduleName != null && moduleFile != null )
           {
               css = new StylesheetSet(moduleName);
               css.add(moduleFile);
               css.add("main_lang.xsl");
               stylesheetSets.put(css);
           }
           // Add a default.
           css = new StylesheetSet("dev");
           css.add("main_lang.xsl");
           stylesheetSets.put(css);
       }
       sssFrontEnd.putAll(stylesheetSets);
   } 

   /**
    * Merges the source map into the master map.  Where a key exists in both,
    * the master's set is added to the source's set before the source
    * entries replace those of the master.
    *
    * @param sssMaster       The cumulative <code>StylesheetSetMap</code>
    *
    * @param sssSource       The <code>StylesheetSetMap</code> to add.
    */
   void combineStylesheetSets( HashMap sssMaster, HashMap sssSource )
   {
      if ( null != sssSource )
      {
         StylesheetSet ssCollision;
         Iterator it = sssSource.keySet().iterator();
         while ( it.hasNext() )
         {
            String key = (String) it.next();
            // On a key collision the master's entries are merged into the source's set. putAll
            // then stores that combined set, so nothing from the master is lost.
            if (   null != ( ssCollision = ((StylesheetSet) sssMaster.get(key)) ))
            {
               ((StylesheetSet) sssSource.get(key)).addAll(ssCollision);
            }
         }
         sssMaster.putAll(sssSource);
      }
   }
   

   public void setModuleStylesheet(String sModuleStylesheet)
   {
      if ( sModuleStylesheet == null || sModuleStylesheet.length() == 0 ) {
          m_moduleStylesheet = null;
      }
      else
      {
          // Only a single leading '/' is stripped, so "/mod/a.xsl" is stored as "mod/a.xsl". Null
          // or empty input clears the module stylesheet.
          if ( sModuleStylesheet.startsWith("/") ) {
              m_moduleStylesheet = sModuleStylesheet.substring(1);
          } else {
              m_moduleStylesheet = sModuleStylesheet;
          }
      }
   } 

   static String getModuleFromModuleStylesheet(String sModuleStylesheet)
   {
      String name = null;
      if ( sModuleStylesheet == null || sModuleStylesheet.length() == 0 ) {
          return name;
      }
      try
      {
          // A missing '/' makes indexOf return -1, and substring(0,-1) throws; this is caught and
          // null is returned.
          name = sModuleStylesheet.substring(0, sModuleStylesheet.indexOf('/'));
      } catch (StringIndexOutOfBoundsException ex) {
          Debug.log(debugTag,1,"moduleStylesheet invalid: "+sModuleStylesheet);
      }
      return name;
   } 

   static String getStylesheetFromModuleStylesheet(String sModuleStylesheet)
   {
      String name = null;
      if ( sModuleStylesheet == null || sModuleStylesheet.length() == 0 ) {
          return name;
      }
      try
      {
          // Without a '/', indexOf+1 is 0, so the whole string is returned as the file name and no
          // exception occurs.
          name = sModuleStylesheet.substring(sModuleStylesheet.indexOf('/') + 1);
      } catch (StringIndexOutOfBoundsException ex) {
          Debug.log(debugTag,1,"moduleStylesheet invalid: "+sModuleStylesheet);
      }
      return name;
   } 


   /**
    * Returns the start tag of the gadget's root node.
    * @see    getGadgetXMLEndTag()
    * @see    writeGadgetXMLStartTag()
    * @see    writeGadgetXMLEndTag()
    */
   public String getGadgetXMLStartTag()
   {
      // Capacity is the name length plus 2 for the angle brackets. The end tag uses the same
      // getRootNodeName.
      StringBuffer sb = new StringBuffer(getRootNodeName().length() + 3);
      sb.append("<");
      sb.append(getRootNodeName());
      sb.append(">");
      return sb.toString();
   }
   

   /**
    * Returns the name of the root node, the class name by default.
    * @see    getGadgetXMLStartTag()
    */
   public String getRootNodeName()
   {
      return this.getClass().getName();
   }
   
   
   /**
    * Returns the end tag of the gadget's root node, built from the root node name.
    * @see    getGadgetXMLStartTag()
    * @see    writeGadgetXMLStartTag()
    * @see    writeGadgetXMLEndTag()
    */
   public String getGadgetXMLEndTag()
   {
      StringBuffer sb = new StringBuffer(getRootNodeName().length() + 4);
      sb.append("</");
      sb.append(getRootNodeName());
      sb.append(">");
      return sb.toString();
   }
   

   /**
    * Writes the Gadget's XML start tag, for the <code>Gadget</code> root tag.
    * @param out		A BufferedWriter object
    * @see    getGadgetXMLStartTag()
    * @see    writeGadgetXMLEndTag()
    */
   public void writeGadgetXMLStartTag( BufferedWriter out ) throws IOException
   {
      out.write(getGadgetXMLStartTag());
   }
   

   /**
    * Writes the Gadget's XML end tag, for the <code>Gadget</code> root tag.
    * @param out		A BufferedWriter object
    * @see    getGadgetXMLEndTag()
    * @see    writeGadgetXMLStartTag()
    */
   public void writeGadgetXMLEndTag( BufferedWriter out ) throws IOException
   {
      out.write(getGadgetXMLEndTag());
   }

   /**
    * return the first or only setting for this gadget instance,
    * but get the setting from the assignment version of the config
    *
    * @param key the key/name of the setting to be returned
    * @return    the value of the setting - null if none found
    */
   public SettingValue getConfigSettingValue(String key)
   {
      if (key == null)
         return null;

      // Use the Gadget Assignment config, not the Gadget's config
      Setting setting = getConfig().getSingleSettingObject(key);
      if (setting == null)
         return null;
		
      Vector vSettingValues = setting.getValues();
      if (vSettingValues == null || vSettingValues.size() == 0)
         return null;
		
      // Values are assumed to be SettingValue instances; another element type would cause a
      // ClassCastException.
      return (SettingValue)vSettingValues.elementAt(0);
   }

   /**
    * return the multiple settings for this gadget instance,
    * but get the setting from the assignment version of the config
    *
    * @param key the key/name of the setting to be returned
    * @return    the array of values of the setting - null if none found
    */
   public SettingValue[] getConfigSettingValues(String key)
   {
      if (key == null)
         return null;

      // Use the Gadget Assignment config, not the Gadget's config
      Setting setting = getConfig().getSingleSettingObject(key);
      if (setting == null)
         return null;

      Vector vSettingValues = setting.getValues();
      if (vSettingValues == null || vSettingValues.size() == 0)
         return null;

      return (SettingValue[])vSettingValues.toArray(new SettingValue[0]);
   }


   /**
    * Return a single setting for this gadget instance.
    *
    * @param sKey key of the value
    * @param sDefault default value to return if no value is found
    * @return the found value
    */

   public String getConfigSetting( String sKey, String sDefault )
   {
      return getConfig().getSingleSetting(sKey, sDefault);
   }
   

   /**
    * Return multiple settings for this gadget instance.
    *
    * @param sKey key of the values
    * @return array of found values
    */
   public String[] getConfigSettings(String sKey)
   {
      return getConfig().getSetting(sKey);
   }
   

   /**
    * Return a single object setting for this gadget instance.
    *
    * @param sKey key of the value
    * @return the found object value
    */

   public Object getConfigObjectSetting(String sKey)
   {
      return getConfig().getSingleObjectSetting(sKey);
   }
   

   /**
    * Return multiple object settings for this gadget instance.
    *
    * @param sKey key of the values
    * @return array of found object values
    */
   public Object[] getConfigObjectSettings(String sKey)
   {
      return getConfig().getObjectSetting(sKey);
   }
   

   /**
    * Is the setting found in the Assignment config overwriteable.
    *
    * @param	sKey key of the setting of interest
    */

   public boolean isConfigSettingOverwriteable(String sKey)
   {
      return getConfig().isSettingOverwriteable(sKey);
   }
   

   /**
    * Is the setting found in the Assignment config cumulative.
    *
    * @param	sKey key of the setting of interest
    */
   public boolean isConfigSettingCumulative(String sKey)
   {
      return getConfig().isSettingCumulative(sKey);
   }
   

   /**
    * Sets a config setting in the LOCAL copy of the configuration.
    * You must call writeConfig() to have it written.
    * @see #getConfigSetting(String, String)
    * @param sKey key of the value.
    * @param sValue value of the key.
    */
   public void setConfigSetting(String sKey, String sValue)
   {
      // The change goes to the config object returned by getConfig. Without an assignment that
      // object is a new, discarded ConfigSettings, so the value is lost.
      getConfig().setSetting(sKey, sValue);
   }
   

   /**
    * Sets a multi-valued config setting in the LOCAL copy of the configuration.
    * You must call writeConfig() to have it written.
    * @see #getConfigSettings(String)
    * @param sKey key of the value.
    * @param sValues array of values for the key.
    */

   public void setConfigSetting(String sKey, String[] sValues)
   {
      getConfig().setSetting(sKey, sValues);
   }
   
   
   /**
    * Return an integer single setting for this gadget instance.
    *
    * @param sKey key of the value
    * @param iDefault default value to return if no value is found or there is a problem
    * @return                the found value
    */
   public int getIntConfigSetting(String sKey, int iDefault)
   {
      return getConfig().getSingleIntSetting(sKey, iDefault);
   }

   /**
    * getConfigSetting
    *
    * Return a single setting for this gadget instance.
    *
    * @param sKey key of the value
    * @return the found value
    */
   public String getConfigSetting( String sKey )
   {
      return getConfig().getSingleSetting(sKey);
   }
   

   /**
    * Returns the proxy server Setting from the Portal system.
    *
    * @return Proxy Server name, or an empty string if none is set
    */
   public String getProxyServer()
   {
      // A missing or empty proxy setting yields "" so callers never get null.
      String proxyServer = ConfigManager.getSingleSetting("ProxyServer");
      if ( null != proxyServer && proxyServer.length() > 0 )
      {
         return proxyServer;
      }
      return "";
   }
   
   /**
    * <p>
    * Initialize the GadgetInstance.  Implement as the GadgetInstance requirements merit.
    * <p>
    * @param		args			initialization arguments
    */
   public void init(String[] args)
   {
      // By default we do not do anything
   }
	
   /** Set the GadgetAssignment object for this <code>GadgetInstance</code>.
    */
   public void setGadgetAssignment(GadgetAssignment ga)
   {
      gadgetAssignment = ga;
   }


   /**
    * Returns the current Gadget Instance ID of this instance.
    * @see    setGadgetInstanceID
    */
   public String getGadgetInstanceID()
   {
      return gadgetInstanceID;
   }
	
   /**
    * Sets the current Gadget instance id of this Gadget instance.
    * @see    getGadgetInstanceID
    */
   public void setGadgetInstanceID(String instance_id)
   {
      gadgetInstanceID = instance_id;
   }
   
	
   /**
    * If this gadget instance was created from another gadget instance,
    * this method will return the parent GadgetInstance that spawned this object
    *
    * @return    the parent GadgetInstance or null if no parent exists
    */
   public GadgetInstance getParentInstance()
   {
      return m_parent;
   }
   

   /**
    * Set this gadget instance's parent.
    *
    * @param parent the gadget instance of the parent gadget
    */
   public void setParentInstance(GadgetInstance parent)
   {
      m_parent = parent;
   }


   /**
    * <p>
    * Writes the configuration of this <code>GadgetInstance</code>
    * for its gadget assignment.
    * @throws GadgetInstanceException
    */
   public void writeConfig() throws GadgetInstanceException
	{
      // Without an assignment the settings written are empty and the assignment passed is null.
      getConfig().writeSettings(gadgetAssignment, session);
	}

   /**
    * <p>
    * set the window state of the gadget instance; values other than
    * "max" and "min" are ignored.
    */
   public void setWindowState(String state)
   {
      // A null state throws a NullPointerException here.
      if (state.equals("max") || state.equals("min"))
         windowState = state;
   }

   /**
    * <p>
    * get the window state of the gadget instance.
    * @return      The window state ("max" or "min").
    */
   public String getWindowState()
   {
      return windowState;
   }
  
   /**
    * Returns whether the gadget has timed out.
    */
   public boolean isTimedOut()
   {
      return timedOut;
   }

   /**
    * Sets whether the gadget has timed out.
    */
   public void setTimedOut(boolean val)
   {
      timedOut = val;
   }

   /**
    * Returns whether a read is forced.
    */
   public boolean isForceRead()
   {
      return forceRead;
   }
  
   /**
    * Sets whether a read is forced.
    */
   public void setForceRead(boolean val)
   {
      forceRead = val;
   }
   
   /**
    * Returns whether the data from the last try should be used.
    */
   public boolean getDataFromLastTry()
   {
      return getLastData;
   }
  
   /**
    * Sets whether the data from the last try should be used.
    */
   public void setGetDataFromLastTry(boolean val)
   {
      getLastData = val;
   }

   /**
    * Calls the getData for the specified state.
    * @param gadgetInstance current gadget instance
    * @param request PortalServlet request
    * @param bw State specific output that may consume data from the request.
    * @param to Document of this instance
    * @see {@link com.novell.vo.gadgetManager.GadgetManager#getState(GadgetInstance, HttpServletRequest)}
    */
   public void callGetData(GadgetInstance gadgetInstance,
      HttpServletRequest request, 
      BufferedWriter bw,
      Document to
   ) throws GadgetInstanceException {
      // Every failure, including a missing assignment when an error message is being built, ends
      // in writing the error-state XML into bw instead of propagating. Output already written
      // before the failure stays in bw ahead of the error block.
      try {
         // Output OS.Returned Data if any          
         String returningToAnchor = request.getParameter("OS.ReturningToAnchor");
         // The OS return block is emitted before any state data, and only when
         // OS.ReturningToAnchor equals "true", ignoring case.
         if ( returningToAnchor != null &&
              returningToAnchor.equalsIgnoreCase("true"))
            outputOSReturnParameters(request, bw);
         
         // Find out if a state specific call should be made
         String state = GadgetManager.getState(gadgetInstance,request);
         // A state supplied by GadgetManager for this request takes precedence over the instance's
         // stored state.
         if(state == null) // by default use the gadget's state
            state = gadgetInstance.getState();         

         // Try to find a state specific method
         Method getData = null;
         // A state such as "ShowUserConfig" resolves to a method like getShowUserConfigData. If no
         // such method exists, the plain getData is used.
         if (state != null)
            getData = GadgetManager.getGetDataMethod(gadgetInstance, state);

         // If no state specific method was found use the default method
         if (getData == null) {             
            gadgetInstance.getData(request, bw, to);
         } else { // use the state specific method
            Object[] args = { request, bw, to };

            try {
               getData.invoke(gadgetInstance, args);
            } catch (InvocationTargetException ite) {
               // For an InvocationTargetException only a generic message is recorded. The cause
               // thrown inside the state method is neither logged nor kept.
               String gadgetName = gadgetInstance.getGadgetAssignment().getAssignmentName();
               m_tError = new GadgetInstanceException("Exception thrown in call to get"+state+"Data method on "+gadgetName);
               getHandleActionErrorStateData(request,bw,to);
            } catch (IllegalAccessException iae) {
               String gadgetName = gadgetInstance.getGadgetAssignment().getAssignmentName();
               GadgetInstanceException gie = new GadgetInstanceException("Unable to call get"+state+"Data method on "+gadgetName);
               Debug.log("BaseGadgetInstance: ",gie);
               m_tError = gie;
               getHandleActionErrorStateData(request,bw,to);
            }
         }
      } catch ( Throwable e ) {
         Debug.log("BaseGadgetInstance: ",e);
         m_tError = e;
         getHandleActionErrorStateData(request,bw,to);
      }
   }

   /**
    * Retrieves the OS portal parameters and outputs them.
    */
   private void outputOSReturnParameters(HttpServletRequest request, BufferedWriter bw)
   {
      try 
      {
         /*
          * Returning from OS anchor.  Output the data from OS
          * so that the portal can call the proper method with the information.
          */
         XmlUtil.writeStartTag("OS.ReturnedData", bw);
                      
         // Retrieve the return data and scriptize it
         String returningToAnchor = Utils.toScript(request.getParameter("OS.ReturningToAnchor"));
         String callBack = Utils.toScript(request.getParameter("OS.CallBack"));
         String control = Utils.toScript(request.getParameter("OS.Control"));
         String results= Utils.toScript(request.getParameter("OS.Results"));
         String anchorDocState = Utils.toScript(request.getParameter("OS.AnchorDocState"));                        
               
         // Output the OS parameters as CDATA
         if(returningToAnchor!=null&&returningToAnchor.length()!=0)
         {
            XmlUtil.writeCDataTag("OS.ReturningToAnchor",
                                  returningToAnchor, bw);
         }
         else
         {
            XmlUtil.writeTag("OS.ReturningToAnchor","", bw);
         }

         if(callBack!=null&&callBack.length()!=0)
         {
            XmlUtil.writeCDataTag("OS.CallBack",
                                  callBack, bw);
         }
         else
         {
            XmlUtil.writeTag("OS.CallBack","", bw);
         }

         if(control!=null&&control.length()!=0)
         {
            XmlUtil.writeCDataTag("OS.Control",
                                  control, bw);
         }
         else
         {
            XmlUtil.writeTag("OS.Control","", bw);
         }

         if(results!=null&&results.length()!=0)
         {
            XmlUtil.writeCDataTag("OS.Results",
                                  results, bw);
         }
         else
         {
            XmlUtil.writeTag("OS.Results","", bw);
         }

         if(anchorDocState!=null&&anchorDocState.length()!=0)
         {
            XmlUtil.writeCDataTag("OS.AnchorDocState",
                                  anchorDocState, bw);
         }
         else
         {
            XmlUtil.writeTag("OS.AnchorDocState","", bw);
         }
         XmlUtil.writeEndTag("OS.ReturnedData", bw);
      }
      catch (IOException e)
      {
         // Just Log
         Debug.log("BaseGadgetInstance",e);
      }
   }
	
   /**
    * An action was sent from a button tag on the form.
    * @param action name of the button tag pressed
    * @throws GadgetInstanceException
    */
   public void handleAction(String action,HttpServletRequest request) throws	GadgetInstanceException
   {
      if ( action == null || action.length() == 0 )
      {
         // Any Throwable from processRequest switches the instance to HANDLE_ACTION_ERROR_STATE.
         // The module stylesheet is dropped so the default stylesheet set renders the error, and
         // the error is kept for getHandleActionErrorStateData.
         try
         {
            processRequest(request);
         }
         catch ( Throwable e )
         {
            Debug.log("BaseGadgetInstance: ",e);
            setState(HANDLE_ACTION_ERROR_STATE);
            setModuleStylesheet(null);
            m_tError = e;
         }
         // There is no action so just process request
         return;
      }

      // If no listener is registered for a non-empty action, the request falls back to
      // processRequest, exactly as when there is no action at all.
      Vector vect = (Vector)regActions.get(action);
      if ( vect == null || vect.size() == 0 )
      {
         try
         {
            processRequest(request);
         }
         catch ( Throwable e )
         {
            Debug.log("BaseGadgetInstance: ",e);
            setState(HANDLE_ACTION_ERROR_STATE);
            setModuleStylesheet(null);
            m_tError = e;
         }
         // There are no actions listening so process request
         return;
      }

      // Get the name of the method used to process the event
      String methodName = (String)actionsMethodNames.get(action);
      // Handler names are built once per action and cached; the first character is upper-cased and
      // "on"/"Action" wrapped around it, so "save" maps to onSaveAction and "myCfg" to
      // onMyCfgAction.
      if ( methodName == null )
      {
         // Build the action event method name from this action name
         // and store it for later
         String firstCharacter = Character.toUpperCase(action.charAt(0))+"";
         String endOfName = action.substring(1);
         String finalName = firstCharacter+endOfName;
         methodName = "on"+finalName+"Action";
         actionsMethodNames.put(action, methodName);
      }

      // For every listener to this action get an event handler method
      // of the form onFooAction and call it
      for(int i = 0; i < vect.size(); i++)
      {
         Object o = vect.elementAt(i);
         Class oClass = o.getClass();
         Object[] actionArgs = {request};
         try
         {
            // The lookup only finds public methods taking exactly one HttpServletRequest. If the
            // static initializer failed, the parameter array holds null and every lookup fails.
            Method actionMethod =
               oClass.getMethod(methodName, actionListenerParameterClasses);
            // At this point we have the actual method used to handle this
            // action event of this object
            try 
            {
               actionMethod.invoke(o, actionArgs);
            }
            catch (Exception e)
            {
               Debug.log("BaseGadgetInstance actionHandler: "+o.getClass().getName(),e);
               setState(HANDLE_ACTION_ERROR_STATE);
               setModuleStylesheet(null);
               m_tError = (e instanceof InvocationTargetException) ? ((InvocationTargetException)e).getTargetException() : e;
            }
         }
         catch (Exception e)
         {
            Debug.log("BaseGadgetInstance actionHandler: "+o.getClass().getName(),e);
         }
      }
   }
	
   /**
    * Add an action listener
    * 
    * @param l the listener
    * @param action the action
    */
   public void addActionListener(Object l, String action)
   {
      Vector vect = (Vector)regActions.get(action);
      // Listeners are kept in per-action Vectors. The same listener can be added twice and is then
      // invoked twice per action.
      if(vect == null)
      {
         vect = new Vector();
         regActions.put(action, vect);
      }
      vect.add(l);
   }
	
   /**
    * Remove an action listener
    * 
    * @param l the listener
    * @param action the action
    */   
   public void removeActionListener(Object l, String action)
   {
      Vector vect = (Vector)regActions.get(action);
      if(vect!=null)
      {
         // Only the first matching registration is removed.
         vect.remove(l);
      }
   }

   /**
    * Get the action icons for this instance
    * 
    * @param request				request object
    * @return						null by default
    */
   public GadgetInstanceActionIcon[] getActionIcons(HttpServletRequest request)
   {
      return null;
   }
	
   /**
    * Gets the gadget's help ability.
    * @return true if the configuration setting "Has Help" is "true".
    */   
   public boolean hasHelp()
   {
      // Only the exact lower-case string "true" enables help.
      return "true".equals(getConfigSetting("Has Help"));
   }


   /**
    * Gets the localized URL for the help file
    * @param   request Reference to the HttpServletRequest
    * @return URL as string
    */
   public String getLocHelpURL(HttpServletRequest request) throws MissingResourceException
   {

      String RESOURCE_NAME = "MainHelp";
      // The help URL is resolved once and cached for the life of the instance, so later locale or
      // content type changes do not alter it.
      if(null==helpURL)
      {
         // The file suffix is the subtype of the session's content type
         String contentType = session.getContentType();
         // With content type "text/html; charset=UTF-8" the subtype is "html", so the resource
         // becomes "MainHelp.html". Without a ';', the rest of the string is used.
         int idxStart = contentType.indexOf("/") + 1;
         int idxEnd = contentType.indexOf(";",idxStart);
         if ( idxEnd < idxStart )
         {
            idxEnd = contentType.length();
         }
         String contentSubType = "."+contentType.substring(idxStart,idxEnd);
         ResourceFileMap rfm =
                 GadgetManager.getGadgetResourceFileMap(
                         this
                 );
         helpURL = rfm.getLocalizedPath(RESOURCE_NAME + contentSubType, session, this);
   }
      return helpURL;
   }

   /**
    * Sets the resource bundle of this gadget instance.
    */
   public void setResourceBundle(ResourceBundle rb)
   {
      resBundle = rb;
   }

   /**
    * getResourceBundle()
    */
   public ResourceBundle getResourceBundle()
   {
      return resBundle;
   } 

   /**
    * called when user has completed the configuration of this gadget instance.
    *
    * @param configData
    */
   public void configureComplete(ConfigData configData)
   {
      // now, we need to write the config
      configureWriteConfig(configData, true);
   }

   /**
    * called to write to the config
    *
    * @param configData
    */
   public void configureApply(ConfigData configData)
   {
      // now, we need to write the config
      configureWriteConfig(configData, false);
   }

   /**
    * called when the user has canceled out of configuration.
    */
   public void configureCancel()
   {
      m_userConfiguration = null;
      setState(m_previousState);
   }

   /**
    * called internally by either configureComplete or configureApply 
    *
    * @param configData
    */
   private void configureWriteConfig(ConfigData configData, boolean bReturnOut)
   {

      // merge the new data into the current config
      ConfigData currentConfig = getConfig();
      currentConfig.mergeConfig(configData, false, false);
      gadgetAssignment.setGadgetConfig(currentConfig);

      // Only completion leaves the config screen; apply writes the settings but stays in it. A
      // write failure is logged and not reported to the caller.
      if (bReturnOut)
      {
         // we clear out the user configuration, and 
         // spin back into the prior state
         m_userConfiguration = null;
         setState(m_previousState);
      }

      // now, we need to write the config
      try
      {
         writeConfig();
      }
      catch (GadgetInstanceException e)
      {
         Debug.log("BaseGadgetInstance", e);
      }
   }

   /**
    * return the unique ID of the gadget assignment of this gadget instance
    *
    * @return the unique ID, or null if there is no assignment
    */

   public String getConfiguredUniqueID()
   {
      if(gadgetAssignment!=null)
      {
         return gadgetAssignment.getUniqueID();
      }
      return null;
   }

   /**
    * getParam()
    * Convenience method to get a parameter; if it is missing, the
    * parameter with ".x" appended (as sent by image buttons) is used.
    */
   public String getParam( HttpServletRequest request, String name )
   {
      String retVal=request.getParameter(name);
      // Falls back to "name.x" because image buttons submit coordinates rather than the plain
      // name.
      if(retVal==null)
      {
         StringBuffer sb = new StringBuffer(name);
         sb.append(".x");
         retVal=request.getParameter(sb.toString());
      }
      return retVal;
   }

   /**
    * setLocale()
    */
   public void setLocale(Locale locale)
   {
      myLocale = locale;
   }

   public Locale getLocale()
   {
      return myLocale;
   }
   

   /**
    * getDocument(); creates the document if needed.
    * 
    * @return the document of this instance
    */
   public Document getDocument()
   {
      // The document is created lazily with the root node name. If parser setup fails, m_doc stays
      // null and null is returned.
      if ( null == m_doc )
      {
         createDocument(getRootNodeName());
      }
      return m_doc;
   }
   

   /**
    * @param rootNodeName
    * @return the new document with a root element of the given name
    */
   public Document createDocument(String rootNodeName)
   {
      org.w3c.dom.Document doc = null;
      //Obtain an instance of a factory for parsers.
      javax.xml.parsers.DocumentBuilderFactory dbf =
         javax.xml.parsers.DocumentBuilderFactory.newInstance();
      try
      {
         // Use the factory to create a new parser (DOM Parser) 
         javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
         doc = db.newDocument();
         org.w3c.dom.Node root = doc.createElement(rootNodeName);
         doc.appendChild(root);
         m_doc = doc;
      }
      catch (ParserConfigurationException e)
      {
         Debug.log(this.getClass().getName(), e);
      }
      
      // On failure the previous m_doc, possibly null, is returned instead of a new document.
      return m_doc;
   }
   

   /**
    * clearDocument().
    */
   public void clearDocument()
   {
      m_doc = null;
   } 
         


   /**
    * getPreferredName() of the session's user.
    */
   public String getPreferredName()
   {
      return getPreferredName(session.getUserDN());
   }
   
   /**
    * getPreferredName().
    *
    * @param userDN
    */
   public String getPreferredName(String userDN)
   {
      // Get the parts we need to create the name.  All this stuff is "best effort".
      // A missing attribute does not throw a fatal error.  We can still post a
      // reasonable name even without one or more of these attributes.
      String lastName = null;
      // Names are tried in this order: preferred name with surname, given name with surname, full
      // name, common name, then the login name (only when the DN is the session's own user).
      // Directory read errors are ignored at every step.
      String result = new String("");

      PortalConnection pc = AuthenticationManager.getConnection(session);
   
      // The last name is needed to build a name from a first or preferred name.
      try
      {
         lastName = pc.readStringAttribute(userDN, "sn");
      }
      catch (PortalDirectoryException e) { }

      if ((lastName != null) && (lastName.length() > 0))
      {
         // Try to get the optional preferred name attribute.
         String firstNameWork = null;
         try
         {
            firstNameWork = pc.readStringAttribute(userDN, "preferredName");
         }
         catch (PortalDirectoryException pde) { }

         if ((firstNameWork != null) && (firstNameWork.length() > 0))
         {
            return firstNameWork + " " + lastName;
         }

         // No preferred name.  Try to get the first name.
         try
         {
            firstNameWork = pc.readStringAttribute(userDN, "givenName");
         }
         catch (PortalDirectoryException pde) { }

         if ((firstNameWork != null) && (firstNameWork.length() > 0))
         {
            return firstNameWork + " " + lastName;
         }
      }

      // No first or preferred name.  Try to get the full name. 
      try
      {
         result = pc.readStringAttribute(userDN, "fullName");
      }
      catch (PortalDirectoryException e) { }
      if ((result != null) && (result.length() > 0))
         return result;

      // No full name.  Try to get the common name.
      try
      {
         result = pc.readStringAttribute(userDN, "cn");
      }
      catch (PortalDirectoryException ex) { }
      if ((result != null) && (result.length() > 0))
         return result;

      // No full name or common name.  Use whatever we have if this is the
      // user name in the authentication session.
      if (userDN.equalsIgnoreCase(session.getUserDN()))
      {
         return (AuthenticationManager.getCurrentCredentials(session)).getUserName();
      }
   
      // Unable to obtain any form of name from the user object.
      return "";
   }
   

   /**
    * @see com.novell.vo.gadgetManager.GadgetInstance#onPageMaximize()
    */
   public void onPageMaximize()
   {
   }
   

   /**
    * @see com.novell.vo.gadgetManager.GadgetInstance#onPageMinimize()
    */
   public void onPageMinimize()
   {
   }
   

   /**
    * Parses the multipart request data.
    *
    * Should be called as a first step if you handle multipart form data.
    */
   public final void parseMultipartFormData(
      HttpServletRequest request, 
      String boundary
   )
   {
      // The cast assumes the request is a DefaultPortalRequest, otherwise a ClassCastException is
      // thrown.
      DefaultPortalRequest pr = (DefaultPortalRequest)request;
      pr.parseMultipartRequest(boundary);
   }
   

   /**
    *
    * Original Service Name for Gadget Assignment
    *
    * @return the original service name of the gadget assignment, or null
    *         if there is no assignment
    */
   public String getOriginalServiceName()
   {
      if (gadgetAssignment != null)
      {
         return gadgetAssignment.getOriginalServiceName();
      }
      return null;
   }



   /**
    * Returns the preferred data type: text/html if the module stylesheet
    * ends with ".jsp", otherwise text/xml.
    */
   public String getPreferredDataType()
   {
      // The ".jsp" test ignores case; every other case yields text/xml.
      if ( m_moduleStylesheet != null && 
         m_moduleStylesheet.length() != 0 )
      {
         if ( m_moduleStylesheet.toLowerCase().endsWith(".jsp") )
            return "text/html";
      }
      else
      {   // default return type for xml
         return "text/xml";
      }

      // Finally, just return text/xml ( the default is xml )
      return "text/xml";
   }

   /**
    * Sets the <i>requesting</i> data type
    *
    * @param contentType The MIME types text/xml, text/html, etc.
    */
   public void setRequestedDataType( String contentType )
   {
      m_sRequestedDataType = contentType;
   } 

/**
     * Throws an Exception if the device specified in the request does not support
     * one or more of the given characteristics.
     *
     * @param request The device request.
     * @param caps A Comma delimited set of characteristics. 
     * ie. color,htmlScreenSize(320,480)
     */
   public static void supportsDeviceCharacteristics(HttpServletRequest request, String caps) throws Exception {
        GadgetManager.supportsDeviceCharacteristics(request, caps);
    }    
   
   /**
    * Returns the PortalConnection of the session.  Can be overridden by
    * derived classes.
    */
   public PortalConnection getPortalConnection()
   {
      PortalConnection portalconn = null;
      // Both branches obtain the same session connection. A missing gadget assignment throws a
      // NullPointerException here.
      if(getGadgetAssignment().getRegistrationKey()==null)
      {
         portalconn = AuthenticationManager.getConnection(session);
      }
      else
      {
          portalconn = AuthenticationManager.getConnection(session);
      }
      return portalconn;
   }

   /**
    * getAllowProcessRequestAsync
    */
   public boolean getAllowProcessRequestAsync()
   {
      return m_processRequestAsync;
   }

   /**
    * setAllowProcessRequestAsync
    *
    * @param flag   whether processRequest() may be called asynchronously
    */
   public void setAllowProcessRequestAsync(boolean flag)
   {
      m_processRequestAsync = flag;
   }

   /**
    * FilenameFilter for filenames that match resource name.
    * Returns true only if file starts with resource name.
    */
   class ResourceFilenameFilter
      implements FilenameFilter {

      String resourceName;

      ResourceFilenameFilter(String resourceName) {
         this.resourceName = resourceName;
      }

      public boolean accept(File dir, String name) {
         // Only the file name prefix is compared; the directory is ignored.
         if (name.startsWith(resourceName))
            return true;
         else
            return false;
      }
   }
   
}
/** @}*/
