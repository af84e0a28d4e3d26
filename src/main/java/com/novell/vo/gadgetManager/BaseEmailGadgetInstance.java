/*
 * Gives a portal gadget the ability to email members of a community. It writes the compose form's
 * recipient list as XML, handles the send action, and hands each message to a background thread
 * that resolves recipients to addresses. A static initializer logs in one shared directory
 * connection, which is used to read each member's mail or GUID attribute. A static cache maps DNs
 * and GUIDs to addresses and is replaced when it expires. The SetEmail action saves the current
 * state and shows "NPSEmail". NPSSendMessage then sends, and returns to either the post-mail state
 * or the saved state, clearing both.
 */
package com.novell.vo.gadgetManager;

import com.novell.vo.PortalException;
import com.novell.vo.WebappUtil;
import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.authentication.LoginException;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.configManager.AdminAPI;
import com.novell.vo.configManager.CmConfigManager;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;
import com.novell.vo.serviceProviders.NPSMacroParser;
import com.novell.vo.serviceProviders.NPSMailService;
import com.novell.vo.sessionManager.PortalSession;

import java.io.BufferedWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

public class BaseEmailGadgetInstance extends BaseSSGadgetInstance
{
	static public String EMAIL_TAG = "EmailService"; 
	/**
	 * Tag passed to every Debug.log call in this class.
	 */
	static public String DT = "BaseEmailGadget";
	/**
	 * State the gadget was in before the compose view was shown; restored and cleared after the
	 * send action.
	 */
	private String savedState = "";
	private String m_postMailState = "";

	/**
	 * Shared by all instances for directory reads; it is assigned only after a successful login,
	 * so it stays null if any setting is missing or the login fails.
	 */
	private static PortalConnection su = null;
	private static long lCacheTimeStamp = System.currentTimeMillis();
	private static int DEFAULT_CACHE_TIME = (1000*60*60);   // 1 hour
	/**
	 * Cache lifetime in milliseconds; the default is 1000*60*60 = 3,600,000, and
	 * System.EmailCacheTime replaces it when that setting exists.
	 */
	private static long lCACHE_AGE = (long)DEFAULT_CACHE_TIME; // 1 hour
	private static EmailCacheRefreshListener m_refreshListener = null;
	/**
	 * Key of the community whose member list supplies recipients.
	 */
	public String m_sCurrentCmGUID = "GlobalCmGUID";

	private String m_subject = null;
	private String m_messageBody = null;


	static
	{
		String portaldir = ConfigManager.getPortalDirectory();
		Properties props = new Properties();

		props.setProperty("Directory", portaldir );
		
		// Each nested check needs the one before it, so the connection is attempted only when the
		// DN, password and GUID are all configured.
		String sObjectDN = ConfigManager.getProperty("System.PortalConfigurationObjectDN");
		if (sObjectDN != null) {
			props.setProperty("Username", sObjectDN );
			String sPW = ConfigManager.getProperty("System.Password");
			if (sPW != null) {
				props.setProperty("Password", sPW );

				// get the GUIDs from the AppPortal configuration
				String sGUID = ConfigManager.getProperty("System.GUID");
				if (sGUID != null) {
					props.setProperty("GUID", sGUID );

					// SSL is requested only when the configured directory is marked for it.
					if(ConfigManager.useDirectorySSL(props.getProperty("Directory")))
					{
						props.setProperty("UseSSL", "true");
					}

					PortalConnection conn = new PortalConnection();
					conn.setProperties( props );
					try
					{
						conn.login();
						su = conn;
					}
					catch(LoginException e)
					{
						Debug.log(DT, e);
					}
				}
			}
		}                                                   

		String sCacheAge = com.novell.vo.configManager.ConfigManager.getPortalSetting("System.EmailCacheTime");
		if (sCacheAge != null)
		{
			// The setting is read as milliseconds, the same unit as the timestamp comparison in
			// getEmailList.
			lCACHE_AGE = Long.parseLong(sCacheAge);
		}
		Debug.log(DT, "System.EmailCacheTime: "+lCACHE_AGE);
	
		if (m_refreshListener == null)
			m_refreshListener = new EmailCacheRefreshListener();
	}

	/**
	 * Keys are member DNs (filled by getEmailList) or member GUIDs (filled by getEmailAddrByGuid),
	 * and values are mail addresses; one table is shared by every instance.
	 */
	private static Hashtable htEmailCache = new Hashtable();
	/**
	 * Looked up lazily and kept once found, so later sends skip the settings lookup.
	 */
	private static String m_sSMTPServer = null;

	public BaseEmailGadgetInstance()
	{
	      	// Registers this instance for the two actions that open the compose view and send from
	      	// it.
	      	this.addActionListener(this, "NPSSendMessage");
	      	this.addActionListener(this, "SetEmail");
	}

    	/**
    	 * Emits an EmailService element holding a ToUser entry per community member, the prefilled
    	 * subject, and the body as TEXTDATA only when one was set; any exception is discarded,
    	 * leaving whatever was already written.
    	 */
    	public void getNPSEmailData( HttpServletRequest request, BufferedWriter writer, Document reqDoc) throws GadgetInstanceException
	{
		try{
			XmlUtil.writeStartTag(EMAIL_TAG, writer);
			XmlUtil.writeStartTag("ToList", writer);
			//sendto List
			      writeSendToUserList(writer, true);
			XmlUtil.writeEndTag("ToList",writer);

			XmlUtil.writeCDataTag("Subject", m_subject, writer);

			XmlUtil.writeStartTag("MsgData",writer);
				if (m_messageBody != null)
					XmlUtil.writeCDataTag("TEXTDATA",m_messageBody,writer);
			XmlUtil.writeEndTag("MsgData",writer);

			XmlUtil.writeEndTag(EMAIL_TAG, writer);
		}catch(Exception e){}

	}

    	public void onSetEmailAction( HttpServletRequest request )
	{
		// Save current state
		setEmailState();
    	}

	public void setEmailState()
	{
		// The state is saved before switching so the send action can return the gadget to it.
		savedState = this.getState();
		this.setState("NPSEmail");
	}

	public void setPostMailState(String state)
	{
		// Overrides the saved state for the next send only; onNPSSendMessageAction clears it
		// afterwards.
		m_postMailState = state;
	}

	/**
	 * Prefills the compose form written by getNPSEmailData.
	 */
	public void setMessageInfo( String subject, String messageBody )
	{
		m_subject = subject;
		m_messageBody = messageBody;
	}
	
	public String getPageURL(String maximizedID)
	{
		String sServer = GadgetManager.getPortalHostname(session);
		String sContext = WebappUtil.getContext();
		String sGID = "";
		
		// With no maximized ID, the part after the last colon of the instance ID is dropped, e.g.
		// "abc:def:1" gives "maxWnd=abc:def".
		if(maximizedID != null)
			sGID = "GI_ID=System.InheritableArea&maxWnd="+maximizedID;
		else
		{
			sGID = this.getGadgetInstanceID();
			int ind = sGID.lastIndexOf(":");
			sGID = sGID.substring(0, ind);
			sGID = "GI_ID=System.InheritableArea&maxWnd="+sGID;
		}

		String sURL = "";
		//try to append URL to message
		if (sServer != null && sContext != null && sGID != null)
		{
			// A host already carrying a scheme is used as is; otherwise a host containing "443"
			// after its first character, such as "portal:443", gets https, and any other host gets
			// http.
			if (sServer.startsWith("http"))
			{
				sURL = sServer + sContext + "/servlet/portalservice?"+sGID;
			}
			else
			{
				if (sServer.indexOf("443") > 0)
				{
					sURL = "https://" + sServer + sContext + "/servlet/portalservice?"+sGID;
				}
				else
				{
					sURL = "http://" + sServer + sContext + "/servlet/portalservice?"+sGID;
				}
			}
		}
		else
		{
			Debug.log(DT,"sServer: "+sServer);
			Debug.log(DT,"sContext: "+sContext);
			Debug.log(DT,"sGID: "+sGID);
		}
		return sURL;
	}

    	public void onNPSSendMessageAction( HttpServletRequest request )
	{
        	Debug.log(DT, "Send Message Called");
        	// Only a request carrying SENDBTTN sends mail, but the state is restored either way,
        	// so cancelling also leaves the compose view.
        	if(getParam(request, "SENDBTTN") !=null)
		{
			Debug.log(DT, 3, "Sending Email");
			try
			{
               			sendMessage(request);
			}
			catch(Exception e)
			{
				Debug.log(DT,e);
			}
        	}

		if (m_postMailState != null && m_postMailState.length() > 0)
			this.setState(m_postMailState);
		else
			this.setState(savedState);

		m_postMailState = "";
	  	savedState = "";

 	}

   	private void sendMessage(HttpServletRequest request)
	{
		// Recipients are DNs posted from the ToList field; any DN not in the current community's
		// member list is logged and dropped rather than mailed.
		String arrTo[] = request.getParameterValues("ToList");
		String subject = request.getParameter("SUBJECT");
		String messageBody = request.getParameter("MSGBODY");
   		StringBuffer sbBody = new StringBuffer(messageBody);
		Vector vMembers = getCurrentMemberDns();
		Vector to = new Vector();
		for (int ii=0;ii < arrTo.length;ii++)
		{
			if (vMembers != null && vMembers.contains(arrTo[ii]))
				to.add(arrTo[ii]);
			else
				Debug.log(DT, "Recipient not in community: "+arrTo[ii]);
		}
		try
		{
			// The page link is not appended here, because bAppendURL is false.
			sendAsyncMessage(to, subject, sbBody, null, false);
		}
		catch(PortalException e)
		{
			Debug.log(DT,e);
		}
   	}

	private Vector getCurrentMemberDns()
	{
		CmConfigManager config = ConfigManager.getCommunity(m_sCurrentCmGUID);
		// Null means the community is unknown or its member list could not be read; sendMessage
		// then drops every recipient.
		if (config == null)
			return null;
		try
		{
			return config.getMemberList(session);
		}
		catch (Exception e)
		{
			Debug.log(DT,e);
		}
		return null;
	}

	public static Vector getAllMemberEmailAddrs(PortalSession session, String sCmGuid)
	{
		return getEmailAddrsOrGuids(session, sCmGuid, true, false);
	}

	private static Vector getAllMemberGuids(PortalSession session, String sCmGuid)
	{
		return getEmailAddrsOrGuids(session, sCmGuid, true, true);
	}

	
	
	
	
   public void writeSendToUserList( BufferedWriter writer, boolean bAll)
   {              
	CmConfigManager config = ConfigManager.getCommunity(m_sCurrentCmGUID);
	if (config != null)
	{
   		try
        	{                
		 	// Writes each member DN along with the preferred display name for that DN.
		 	Vector vMemberDns = config.getMemberList(session);
			if(vMemberDns != null)
			{
				for(int ii=0; ii < vMemberDns.size(); ii++)
				{
					XmlUtil.writeStartTag("ToUser", writer);
					XmlUtil.writeCDataTag("DN", (String) vMemberDns.get(ii), writer);
					XmlUtil.writeCDataTag("CN",  this.getPreferredName((String) vMemberDns.get(ii)) , writer);
					 
					XmlUtil.writeEndTag("ToUser", writer);
				}
			}
        	}
		catch (Exception e)
        	{                
       			Debug.log(DT,e);
        	}
	}

   }


	public static Vector getEmailAddrsOrGuids(PortalSession session, String sCmGuid, boolean members, boolean getGuids)
	{
		CmConfigManager config = ConfigManager.getCommunity(sCmGuid);
		if (config != null)
		{
			try
			{
				Vector vMemberDns, vEmails;	
				// The members flag chooses the member list or the owner list, and getGuids chooses
				// whether GUIDs or mail addresses are returned; an unknown community, a null list,
				// or any error gives null.
				if (members)
					vMemberDns = config.getMemberList(session);
				else
					vMemberDns = config.getOwnerList();
				if (vMemberDns == null)
					return null;
				if (getGuids)
					vEmails = getGuidList(vMemberDns);
				else
					vEmails = getEmailList(vMemberDns); 
				return vEmails;
			}
			catch (Exception e)
			{
				Debug.log(DT,e);
			}
		}

		return null;
	}

	private static Vector getGuidList(Vector vMemberDns)
	{
		Vector vGuids = new Vector();
		for(int ii=0; ii < vMemberDns.size(); ii++)
		{
			try
			{
				// DNs whose read fails or returns null are skipped, so the result can be shorter
				// than the input and its positions need not match.
				String sGuid = su.readStringAttribute(((String) vMemberDns.get(ii) ), "bhObjectGUID");
				if (sGuid != null)
					vGuids.add(sGuid);
			}
			catch (Exception e)
			{
		        	Debug.log(DT, e);
			}
		}
		return vGuids;
	}
	
	public static void flushEmailCache()
	{
		synchronized(htEmailCache)
		{
			// Replacing the table and resetting the timestamp starts a fresh cache lifetime.
			htEmailCache = new Hashtable();
			lCacheTimeStamp = System.currentTimeMillis();
		}
	}
	
	private static Vector getEmailList(Vector vMemberDns)
	{
		synchronized (htEmailCache)
		{
			// With the default age, a call made 3,600,001 ms after the timestamp discards every
			// cached address before the lookup.
			if (System.currentTimeMillis() - lCacheTimeStamp  > lCACHE_AGE)
			{
				htEmailCache = new Hashtable();
				lCacheTimeStamp = System.currentTimeMillis();
			}
		
			Vector vEmails = new Vector();
			for(int ii=0; ii < vMemberDns.size(); ii++)
			{
				//Get from cache
				if (null != htEmailCache.get((String) vMemberDns.get(ii)))
				{
					vEmails.add(htEmailCache.get((String) vMemberDns.get(ii)));
				}
				else
				//Find email, add to cache
				{
					try
					{
						// Only non-null addresses are cached, so a DN without a mail attribute is
						// read from the directory again on every call.
						String sMail = su.readStringAttribute(((String) vMemberDns.get(ii) ), "mail");
						if (sMail != null)
						{
							htEmailCache.put((String) vMemberDns.get(ii), sMail);
							vEmails.add(sMail);
						}
					}
					catch(Exception e)
					{
						Debug.log(DT, e);
					}
				}
			}
			return vEmails;
		}
	}
    
   	public final static int NOTIFY_DISCUSSIONS = 0x01;
   	public final static int NOTIFY_MY_DISCUSSION = 0x02;  
	/**
	 * All bits except NOTIFY_MY_DISCUSSION; masking with it strips that bit, e.g. 0x03 &
	 * NOT_MY_DISCUSSION = 0x01.
	 */
	private final static int NOT_MY_DISCUSSION = 0xFFFFFFFD;  
   	public final static int NOTIFY_EVENTS = 0x04;
	public final static int NOTIFY_EVENTS_DELETED = 0x08;  // notify on deletion of events
   	public final static int NOTIFY_FILES = 0x10;

	/**
	 * Event-driven send: a send that is not for the whole community and has event type 0 returns
	 * without mailing, but only after the SMTP check.
	 */
	public void sendAsyncMessage(boolean bAllCommunity, int iEventType, String sSubject, StringBuffer sbMessageBody, Vector vAttachedFiles, Vector theadListGuids)
   	throws PortalException
   	{   
		if(m_sSMTPServer == null)
			m_sSMTPServer = ConfigManager.getPortalSetting("Email SMTP Server");

		if (m_sSMTPServer == null)
		{
			throw new PortalException("No SMTP Server");
		}

		if (bAllCommunity == false && iEventType == 0)
			return;
          
        	// The caller's buffer is modified in place, with the page link after a blank line (two
        	// CRLFs) when the body is not empty, and the same buffer is then handed to the thread.
        	if(sbMessageBody.length() > 0)
	    	  sbMessageBody.append("\r\n\r\n" +  this.getPageURL(null));
        	else
			sbMessageBody.append( this.getPageURL(null));

        	// The sender address comes from the current user's %mail% macro, and the sender name
        	// is the preferred name of the logged-in username.
        	String sFromAddr = NPSMacroParser.parseMacroString("%mail%", session, false);//parse macro;
        	String sFromCN = this.getPreferredName((AuthenticationManager.getConnection(session)).getUsername());

		new SendMessageThread(this, bAllCommunity, iEventType, sFromAddr, sFromCN, sSubject, sbMessageBody, vAttachedFiles, theadListGuids).start();
	}	
  
	/**
	 * @param vToDns
	 * @param vAttachedFiles can be null
	 */
	public void sendAsyncMessage(Vector vToDns, String sSubject, StringBuffer sbMessageBody, Vector vAttachedFiles, boolean bAppendURL)
	throws PortalException
	{
		// A null list is ignored silently, before the SMTP server is checked.
		if (vToDns == null)
			return;

		if(m_sSMTPServer == null)
			m_sSMTPServer = ConfigManager.getPortalSetting("Email SMTP Server");

		if (m_sSMTPServer == null)
		{
			throw new PortalException("No SMTP Server");
		}

		if (bAppendURL)
		{
			if(sbMessageBody.length() > 0)
				sbMessageBody.append("\r\n\r\n" +  this.getPageURL(null));
			else
				sbMessageBody.append( this.getPageURL(null));
		}

   	   	String sFromAddr = NPSMacroParser.parseMacroString("%mail%", session, false);//parse macro;
   	   	String sFromCN = this.getPreferredName((AuthenticationManager.getConnection(session)).getUsername());
		new SendMessageThread(this, vToDns, sFromAddr, sFromCN, sSubject, sbMessageBody, vAttachedFiles).start();
   	}

	/**
	 * Resolves recipients and sends off the request thread, so directory lookups and mail delivery
	 * do not hold up the caller.
	 */
	private static class SendMessageThread extends Thread
	{
		private BaseEmailGadgetInstance outer;
		private boolean bAllCommunity = false;
		private int iEventType = 0;
		private String sFromAddr = null;
		private String sFromCN = null;
		private Vector vToAddrs = null;
		private Vector vToDNs = null;
		private String sSubject = null;
		private StringBuffer sbMessageBody = null;
		private Vector vAttachedFiles = null;
		private Vector theadListGuids = null;

		/**
		 * Event mode: vToDNs stays null, so buildSendToList chooses recipients from notification
		 * flags.
		 */
		private SendMessageThread(BaseEmailGadgetInstance parent, boolean bAllCommunity, int iEventType, String sFromAddr, String sFromCN, String sSubject, StringBuffer sbMessageBody, Vector vAttachedFiles, Vector theadListGuids)
		{
			outer = parent;
			this.bAllCommunity = bAllCommunity;
			this.iEventType = iEventType;
			this.sFromAddr = sFromAddr;
			this.sFromCN = sFromCN;
			this.sSubject= sSubject;
			this.sbMessageBody = sbMessageBody;
			this.vAttachedFiles = vAttachedFiles;
			this.theadListGuids = theadListGuids;
		}

		private SendMessageThread(BaseEmailGadgetInstance parent, Vector vToDNs, String sFromAddr, String sFromCN, String sSubject, StringBuffer sbMessageBody, Vector vAttachedFiles)
		{
			outer = parent;
			// The DN list is cloned, so changes the caller makes to its Vector after start do not
			// alter the recipients.
			this.vToDNs = (Vector)vToDNs.clone();
			this.sFromAddr = sFromAddr;
			this.sFromCN = sFromCN;
			this.sSubject= sSubject;
			this.sbMessageBody = sbMessageBody;
			this.vAttachedFiles = vAttachedFiles;
		}

		public void run()
		{
			if (bAllCommunity == false)
			{
				vToAddrs = buildSendToList();
			}
			else
			{
				vToAddrs = getEmailAddrsOrGuids(outer.session, outer.m_sCurrentCmGUID, true, false);
			}

			// A null and an empty recipient list are treated alike: nothing is sent.
			if (vToAddrs == null || vToAddrs.size() == 0)
			{
				Debug.log(DT,"No Email Addresses Found");
				return;
			}
			try
			{
				NPSMailService.sendMessage(sFromAddr, sFromCN, null, null, vToAddrs,
						sSubject, sbMessageBody, vAttachedFiles);
			}
			catch (Exception e)
			{
				Debug.log(DT,e);
			}
		}

		private Vector buildSendToList()
		{
			// In direct mode the given DNs are turned into addresses, and the notification flags
			// are not consulted.
			if (vToDNs != null)
				return getEmailList(vToDNs);

			Vector vToAddrs = new Vector();
			CmConfigManager config = ConfigManager.getCommunity(outer.m_sCurrentCmGUID);
			Properties props = new Properties();
			try
			{
				// If the flags cannot be read, props stays empty, no member qualifies, and null is
				// returned.
				props = config.getNotificationFlags();
			}
			catch(Exception e)
			{
				Debug.log(DT, e);
			}

			Debug.log(DT, "SubscriberList");
			// Notification flags are keyed by member GUID, so membership checks compare GUIDs.
			Vector vMembers = getAllMemberGuids(outer.session, outer.m_sCurrentCmGUID);
			if (vMembers != null)
			{
			Debug.log(DT, 3, "# of member guids: "+vMembers.size());
			}
			if (vMembers == null)
				return null;
			//if user wants to be notified of messages in discussions they participate
			if (theadListGuids != null)
			{
				Debug.log(DT, "Discussion Thread List");

				//look at discussion thread list, these are guids for messages with email to refs
				for(Enumeration e =theadListGuids.elements();e.hasMoreElements();)
				{
					String s = (String)e.nextElement();
					//make sure they are someone of this community
					if (!vMembers.contains(s))
						continue;
					int iFlags = 0;
					try
					{
						String sFlags = (String)props.get(s);
						if (sFlags == null)
						{
							sFlags = (String)props.get("All_USER_DEFAULTS");
						}
						if (sFlags != null)
							iFlags = Integer.parseInt(sFlags);
						if (iFlags > 0)
						{
							if ((iFlags & NOTIFY_MY_DISCUSSION) > 0)
							{
								String sEmail = (String)htEmailCache.get(s);
								if (sEmail == null)
									sEmail = outer.getEmailAddrByGuid(s);

								if (sEmail != null)
								{
									vToAddrs.add(sEmail);
									Debug.log(DT, sEmail);
								}
							}
						}
					}
					catch(Exception ex){Debug.log(DT,ex);}
				}
				Debug.log(DT, "Discussion Thread List: Done");
			}

			// event flags without the my-discussion bit
			int iCheckFlag = (iEventType & NOT_MY_DISCUSSION);
			Enumeration e =vMembers.elements();

			while(e.hasMoreElements())
			{
				String s = (String)e.nextElement();
				String sFlags = (String)props.get(s);
				if (sFlags == null)
					sFlags = (String)props.get("All_USER_DEFAULTS");
				if (sFlags == null)
					continue;

				int iPrefFlags = Integer.parseInt(sFlags);
				if ((iPrefFlags & iCheckFlag) > 0)
				{
					String sEmail = (String)htEmailCache.get(s);
					if (sEmail == null)
						sEmail = outer.getEmailAddrByGuid(s);

					// The contains check keeps a participant added by the discussion loop from
					// being mailed twice.
					if (sEmail != null && !vToAddrs.contains(sEmail))
					{
						vToAddrs.add(sEmail);
						Debug.log(DT, 3, "notify of event: "+sEmail);
					}
				}
			}

			if (vToAddrs.size() > 0)
				return vToAddrs;
			else
				return null;
		}
	}

    	/**
    	 * Resolves a member GUID through the shared cache first, then by a directory search on
    	 * bhObjectGuid that reads the mail attribute of the first match. A found address is cached
    	 * under the GUID, so repeat lookups skip the directory until the cache is replaced.
    	 */
    	public String getEmailAddrByGuid(String sGuid)
    	{
    		String sEmail = (String)htEmailCache.get(sGuid);
    		if (sEmail == null)
    		{
    			 try
    			 {
			 	Vector vecDns = AdminAPI.searchPortal(su,1,"(bhObjectGuid="+sGuid+")",2);
			 	if (vecDns != null && vecDns.size() > 0)
			 	{
				 	sEmail = su.readStringAttribute((String)vecDns.get(0), "mail");
				 	if (sEmail != null)
				 	{
				 		Debug.log(DT, "Found Addr: "+sEmail);
				 		htEmailCache.put(sGuid, sEmail);
				 	}
			 	}
			 }
			 catch(Exception e)
			 {
			 	Debug.log(DT,e);
			 }
    		}
    		return sEmail;
    	}

}
