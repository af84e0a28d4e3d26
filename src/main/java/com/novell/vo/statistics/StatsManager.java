/*
 * Listens for portal events and keeps process-wide statistics in static fields. These hold the
 * startup time, the sessions of logged-in users, the sessions seen by requests, and a running mean
 * of request duration. A request-begin event stamps its start time on the session and increments
 * that session's request count. The matching request-end event turns the stamp into a duration,
 * then folds it into the session's average and the global average. Static getters read these
 * tables for reports.
 */
package com.novell.vo.statistics;

import com.novell.vo.event.GetDataBeginEvent;
import com.novell.vo.event.GetDataEndEvent;
import com.novell.vo.event.PortalEvent;
import com.novell.vo.event.PortalEventListener;
import com.novell.vo.event.PortalEventManager;
import com.novell.vo.event.PortalLoginEvent;
import com.novell.vo.event.PortalLogoutEvent;
import com.novell.vo.event.PortalRequestBeginEvent;
import com.novell.vo.event.PortalRequestEndEvent;
import com.novell.vo.event.PortalStartupEvent;
import com.novell.vo.sessionManager.PortalSession;
import com.novell.vo.sessionManager.PortalSessionTimeoutEvent;

import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class StatsManager implements PortalEventListener
{
  /**
   * onPortalEvent dispatches on the same types by instanceof.
   */
  public final static String [] myEvents =
     { "com.novell.vo.event.PortalLoginEvent",
       "com.novell.vo.event.PortalLogoutEvent",
       "com.novell.vo.event.PortalStartupEvent",
       "com.novell.vo.event.GetDataBeginEvent",
       "com.novell.vo.event.GetDataEndEvent",
       "com.novell.vo.event.PortalRequestBeginEvent",
       "com.novell.vo.event.PortalRequestEndEvent",
       "com.novell.vo.sessionManager.PortalSessionTimeoutEvent" };

  private static long portalStartupTime = 0;
  private static Hashtable loggedInUsers = new Hashtable();
  private static Hashtable portalSessions = new Hashtable();
  private static Long avePortalAccessTime = new Long(0L);
  /**
   * Boxed values are replaced on every update, so this field and avePortalAccessTime are
   * guarded by accessLock, one fixed monitor.
   */
  private static Integer portalAccessCount = new Integer(0);
  private static final Object accessLock = new Object();
  private static final String BEGIN_ACCESS_TIME = "System.BeginAccessTime";
  private static final String LAST_ACCESS_TIME = "System.LastAccessTime";
  private static final String AVE_ACCESS_TIME = "System.AverageAccessTime";
  private static final String NUM_OF_ACCESSES = "System.NumOfAccesses";

  public StatsManager ()
  {
    // The constructor both subscribes this listener and binds the remote reader.
    PortalEventManager.registerEventListener(this,myEvents);
    StatsReaderImpl.init();
  }

  public void onPortalEvent (PortalEvent e)
  {
    Date when = new Date(e.getTimeStamp());

    if (e instanceof GetDataBeginEvent)
    {
      // Registered but ignored.
      return;
    }
    if (e instanceof GetDataEndEvent)
    {
      recordGetDataEndEvent((GetDataEndEvent)e);
      return;
    }
    if (e instanceof PortalRequestBeginEvent)
    {
      recordPortalRequestBeginEvent((PortalRequestBeginEvent)e);
      return;
    }
    if (e instanceof PortalRequestEndEvent)
    {
      recordPortalRequestEndEvent((PortalRequestEndEvent)e);
      return;
    }
    if (e instanceof PortalLoginEvent)
    {
      recordUserLogin((PortalLoginEvent)e);
      return;
    }
    if (e instanceof PortalLogoutEvent)
    {
      recordUserLogout((PortalLogoutEvent)e);
      return;
    }
    if (e instanceof PortalStartupEvent)
    {
      // Uptime counts from here; before this event portalStartupTime is 0, so the uptime equals
      // the current epoch milliseconds.
      portalStartupTime = e.getTimeStamp();
      return;
    }
    if (e instanceof PortalSessionTimeoutEvent)
    {
      recordSessionTimeout ((PortalSessionTimeoutEvent)e);
      return;
    }
    return;
  }

  protected void recordGetDataEndEvent (GetDataEndEvent e)
  {
  }

  protected void recordPortalRequestBeginEvent (PortalRequestBeginEvent e)
  {
    if (e != null)
    {
      PortalSession session = e.getSession();
      if (session != null)
      {
        // The request-end event reads this stamp back to compute the duration.
        session.setAttribute(BEGIN_ACCESS_TIME, new Long(e.getTimeStamp()));
        Integer numOfAccessesInt = (Integer)session.getAttribute(NUM_OF_ACCESSES);
        int numOfAccesses = 0;
        if (numOfAccessesInt != null) numOfAccesses = numOfAccessesInt.intValue();
        // Counted at request begin, so the end event divides by a count that includes this
        // request.
        numOfAccesses++;
        session.setAttribute(NUM_OF_ACCESSES, new Integer(numOfAccesses));
        // The session stays in this table until a timeout event removes it.
        synchronized (portalSessions) { portalSessions.put(e.getSession().getId(), session); }
      }
    }
  }

  protected void recordPortalRequestEndEvent (PortalRequestEndEvent e)
  {
    if (e != null)
    {
      PortalSession session = e.getSession();
      if (session != null)
      {
        Long beginAccessTimeLong = (Long)session.getAttribute(BEGIN_ACCESS_TIME);
        if (beginAccessTimeLong != null)
        {
          long accessTime = (e.getTimeStamp() - beginAccessTimeLong.longValue());
          session.setAttribute(LAST_ACCESS_TIME, new Long(accessTime));

          Integer numOfAccessesInt = (Integer)session.getAttribute(NUM_OF_ACCESSES);
          if (numOfAccessesInt != null)
          {
            int numOfAccesses = numOfAccessesInt.intValue();
            Long avePortalAccessTimeLong = (Long)session.getAttribute(AVE_ACCESS_TIME);
            long avePortalAccessTime = 0L;
            if (avePortalAccessTimeLong != null) avePortalAccessTime = avePortalAccessTimeLong.longValue();
            // Running mean: with a previous average of 100 over one request, a count of 2 and an
            // access time of 200, the result is (100*1+200)/2 = 150. Long division truncates.
            avePortalAccessTime = ((avePortalAccessTime*(numOfAccesses-1)) + accessTime)/numOfAccesses;
            session.setAttribute(AVE_ACCESS_TIME, new Long( avePortalAccessTime));
            // The global average is fed with the raw access time of this request.
            recordPortalAccess(accessTime);
          }
        }
      }
    }
  }

  protected void recordPortalAccess (long portalAccessTime)
  {
    int localAccessCount = 0;
    synchronized (accessLock)
    {
      if (portalAccessCount != null) localAccessCount = portalAccessCount.intValue();
      localAccessCount++;
      portalAccessCount = new Integer(localAccessCount);

      long localAvePortalAccessTime = 0L;
      if (avePortalAccessTime != null) localAvePortalAccessTime = avePortalAccessTime.longValue();
      // Same running-mean formula as the per-session one, using the count taken just
      // above.
      localAvePortalAccessTime = ((localAvePortalAccessTime*(localAccessCount-1)) + portalAccessTime)/localAccessCount;
      // Example: count 4 after the increment, old average 10 and new time 14 give (10*3+14)/4 =
      // 11.
      avePortalAccessTime = new Long(localAvePortalAccessTime);
    }
  }

  public static long getAveragePortalAccessTime ()
  {
    long localAvePortalAccessTime = 0L;
    synchronized (accessLock)
    {
      if (avePortalAccessTime != null) localAvePortalAccessTime = avePortalAccessTime.longValue();
    }
    return localAvePortalAccessTime;
  }

  public static int getPortalAccessCount ()
  {
    int localAccessCount = 0;
    synchronized (accessLock)
    {
      if (portalAccessCount != null) localAccessCount = portalAccessCount.intValue();
    }
    return localAccessCount;
  }

  /**
   * Returns String pairs of user DN and average access time, one for each tracked session.
   */
  public static Collection getAveragePortalAccessTimes ()
  {
    Vector times = new Vector();
    synchronized (portalSessions)
    {
      Enumeration en = portalSessions.elements();
      while (en.hasMoreElements())
      {
        PortalSession ps = (PortalSession)en.nextElement();
        if (ps != null)
        {
          String[] userDNavePortalAccessTime = new String[2];
          userDNavePortalAccessTime[0] = ps.getUserDN();

          Long avePortalAccessTime = (Long)ps.getAttribute(AVE_ACCESS_TIME);
          long ave = 0L;
          if (avePortalAccessTime != null) ave = avePortalAccessTime.longValue();
          // An average of exactly 0 is reported as "Unknown", just like a missing one.
          if (ave != 0L)
          {
            userDNavePortalAccessTime[1] = String.valueOf(ave);
          } else {
            userDNavePortalAccessTime[1] = "Unknown";
          }
          times.addElement(userDNavePortalAccessTime);
        }
      }
    }

    return times;
  }

  protected void recordUserLogin (PortalLoginEvent e)
  {
    // Keyed by session id, so a second login with the same session replaces the entry.
    synchronized (loggedInUsers) { loggedInUsers.put(e.getPortalSession().getId(), e.getPortalSession()); }
  }

  protected void recordUserLogout (PortalLogoutEvent e)
  {
    synchronized (loggedInUsers) { loggedInUsers.remove(e.getPortalSession().getId()); }
  }

  public static int getLoggedInUsersCount ()
  {
    synchronized (loggedInUsers) { return loggedInUsers.size(); }
  }

  public static Collection getLoggedInUsers ()
  {
    // Returns the table's values view, so it reflects later logins and logouts.
    synchronized (loggedInUsers) { return loggedInUsers.values(); }
  }

  public static long getPortalUptime ()
  {
    return (System.currentTimeMillis()-portalStartupTime);
  }

  public static String getPortalUptimeString ()
  {
    long uptime = getPortalUptime();
    long seconds = uptime/1000;
    long minutes = ((seconds/60)%60);
    long hours = ((seconds/60/60)%24);
    // Example: 90061000 ms gives "01:01:01:01".
    long days = (seconds/60/60/24);
    seconds = (seconds%60);

    String days_h_m_s="",
	   hours_h_m_s="",
	   minutes_h_m_s="",
	   seconds_h_m_s="";

    days_h_m_s = String.valueOf(days);
    hours_h_m_s = String.valueOf(hours);
    minutes_h_m_s = String.valueOf(minutes);
    seconds_h_m_s = String.valueOf(seconds);

    // Each field with one digit gets a leading zero; days above 99 print all their digits.
    if (days_h_m_s.length() == 1)
        days_h_m_s = "0" + days_h_m_s;
    if (hours_h_m_s.length() == 1)
	hours_h_m_s = "0" + hours_h_m_s;
    if (minutes_h_m_s.length() == 1)
	minutes_h_m_s = "0" + minutes_h_m_s;
    if (seconds_h_m_s.length() == 1)
	seconds_h_m_s = "0" + seconds_h_m_s;

    StringBuffer buf = new StringBuffer();
    buf.append(days_h_m_s);
    buf.append(":");
    buf.append(hours_h_m_s);
    buf.append(":");
    buf.append(minutes_h_m_s);
    buf.append(":");
    buf.append(seconds_h_m_s);
    return buf.toString();
  }

  protected void recordSessionTimeout (PortalSessionTimeoutEvent e)
  {
    // Only the request-tracking table is cleaned; loggedInUsers is changed only by logout events.
    portalSessions.remove(e.getSession().getId());
  }
}
