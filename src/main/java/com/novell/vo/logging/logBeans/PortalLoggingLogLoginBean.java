/*
 * Logs portal logins and logouts as XML LogEntry lines and adds how long each session stayed
 * logged in. On a login event, the session id is stored with the user name and login time in
 * loggedInUsers, and then the entry is written. On a logout, the entry is written first, using the
 * stored time to compute LoginDuration, and only then is the session removed. The writer comes
 * from PortalLogBean.getPrintWriter and is static, so it is shared by every instance of this
 * class.
 */
package com.novell.vo.logging.logBeans;

import com.novell.vo.event.PortalEvent;
import com.novell.vo.event.PortalEventManager;
import com.novell.vo.event.PortalLoginEvent;
import com.novell.vo.event.PortalLogoutEvent;

import java.io.PrintWriter;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * <p>The LoggingLogLoginBean logs successful logins into the portal and
 * the matching logouts. This bean reads the logfile from the PortalLogBean.</p>
 * <p>Every login session is tracked by its session id and as such can be tied
 * to specific login durations. That information is also logged to the file.</p>
 * 
 * <p>The logfile name is read from the LoggerBeansLogFile setting.</p>
 * 
 * <p>Logout entries contain a field called LoginDuration.  
 * This is the time in milliseconds the user was logged in.</p>
 */

public class PortalLoggingLogLoginBean extends PortalLogBean
	implements Serializable {
		
	/**
	 * Maps each session id to its UserInfo; every call to init() replaces it with an empty table,
	 * which drops any sessions recorded so far.
	 */
	private transient Hashtable loggedInUsers;	
	private static String m_sFile = "PortalLog.xml";
	private static PrintWriter m_p = null;
	
	private static String[] PortalLoginEvents = {
		"com.novell.vo.event.PortalLoginEvent",
		"com.novell.vo.event.PortalLogoutEvent"		
	};

	public PortalLoggingLogLoginBean() {
		// super() already dispatches to this class's init(), so init() runs twice here and the
		// second run replaces loggedInUsers again.
		super();
		init();
	}
	
	public void init() {
		PortalEventManager.registerEventListener(this, PortalLoginEvents);		
		loggedInUsers = new Hashtable();
		super.init();
		this.m_sFile = super.getLogFile();
		this.m_p = this.getPrintWriter ( this.m_sFile );
	}	
	

	public void refreshSettings() {
		super.init();
		this.m_sFile = super.getLogFile();
		this.m_p = this.getPrintWriter ( this.m_sFile );
	}
	
	public void shutdown() {
		PortalEventManager.unRegisterEventListener(this, PortalLoginEvents);
	}
	
	protected void writeLoginEvent ( PortalLoginEvent e) {
		Date theDate = new Date();
		String theLong = new Long ( theDate.getTime()).toString();
		DateFormat nf = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
		
		if ( this.m_p != null ) {
			StringBuffer sb = new StringBuffer();
			sb.append("<LogEntry>");
			sb.append("<DateString>");
			sb.append(nf.format(theDate));
			sb.append("</DateString>");
			sb.append("<DateLong>");
			sb.append(theLong);
			sb.append("</DateLong>");
			sb.append("<UserName>");
			// The login line takes the user DN from the session, while the logout line uses the
			// name stored from the login event, so the two may differ in form.
			sb.append(e.getPortalSession().getUserDN());
			sb.append("</UserName>");
			sb.append("<Event>");
			sb.append("PortalLoginEvent");
			sb.append("</Event>");
			sb.append("</LogEntry>");
			super.writeToPrintWriter( this.m_p, sb.toString());
			this.m_p.flush();
		}
		
		
	}

	protected void writeLogoutEvent ( PortalLogoutEvent e) {
		Date theDate = new Date();
		Long theLong = new Long ( theDate.getTime());
		String theLongString = theLong.toString();
		DateFormat nf = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
		long duration = 0;
		String userName = "";
		UserInfo info = null;
		// Hashtable.get is itself synchronized, so this read needs no outer lock.
		info = (UserInfo)loggedInUsers.get(e.getPortalSession().getId());
		
		if (info != null) {
			long loginLong = info.loginTime.getTime();
			// Example: a login at 1000 and a logout at 61000 give a LoginDuration of 60000 ms.
			duration = theLong.longValue() - loginLong;
			userName = info.userName;
		}
		else {
			duration = 0;
			userName = "unknown";
		}			

		if ( this.m_p != null ) {
			StringBuffer sb = new StringBuffer();
			sb.append("<LogEntry>");
			sb.append("<DateString>");
			sb.append(nf.format(theDate));
			sb.append("</DateString>");
			sb.append("<DateLong>");
			sb.append(theLongString);
			sb.append("</DateLong>");
			sb.append("<UserName>");
			sb.append(userName);
			sb.append("</UserName>");
			sb.append("<Event>");
			sb.append("PortalLogoutEvent");
			sb.append("</Event>");
			sb.append("<LoginDuration>");
			sb.append(duration);
			sb.append("</LoginDuration>");
			sb.append("</LogEntry>");
			super.writeToPrintWriter( this.m_p, sb.toString());
			this.m_p.flush();
		}
	}
	
	protected void recordUserLogin( PortalLoginEvent e ) {
		synchronized (loggedInUsers) {
			loggedInUsers.put( e.getPortalSession().getId(), 
							   new UserInfo(e.getUserName(), e.getPortalSession().getLoginTime()));
		}
	}
	
	protected void recordUserLogout( PortalLogoutEvent e ) {
		synchronized (loggedInUsers) {
			loggedInUsers.remove(e.getPortalSession().getId());	
		}
	}
	
	public void onPortalEvent(PortalEvent e) {
		if ( e instanceof PortalLoginEvent ) {
			recordUserLogin((PortalLoginEvent) e );
			writeLoginEvent ( (PortalLoginEvent) e );
		} else {
			if ( e instanceof PortalLogoutEvent ) {
				// Writing before removal matters, because removing first would make every logout
				// look unknown with a duration of 0.
				writeLogoutEvent( (PortalLogoutEvent) e );
				recordUserLogout( ( PortalLogoutEvent ) e);
			}
		}
	}
	
	/**
	 * Holds the name and login time recorded for one session until that session logs out.
	 */
	class UserInfo {
		String userName;
		Date loginTime;
		
		UserInfo(String userName, Date loginTime) {
			this.userName = userName;
			this.loginTime = loginTime;
		}	

	}
	
}
