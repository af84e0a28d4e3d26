/*
 * RMI server object that answers statistics queries by reading values from StatBroker. init binds
 * a new instance under the StatsReader interface name; a failure there is only logged.
 */
package com.novell.vo.statistics;

import com.novell.vo.debug.Debug;
import com.novell.vo.rmi.RMIBroker;
import com.novell.vo.sessionManager.PortalSession;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class StatsReaderImpl extends UnicastRemoteObject implements StatsReader
{

  public StatsReaderImpl () throws RemoteException { }

  public static void init ()
  {
    try
    {
      RMIBroker.rebindRemoteObject("com.novell.vo.statistics.StatsReader",new StatsReaderImpl());
    } catch (Exception e) {
      Debug.log("StatsReaderImpl", 2,"RMI Unavailable for Stats.");
    }
  }

  public Object getCurrentStatValue (String statName) throws RemoteException
  {
    return StatBroker.getCurrentStatValue(statName);
  }

  public Collection getLoggedInUsers () throws RemoteException
  {
    // Expects the "loggedInUsers" stat to be a Hashtable whose values are PortalSessions.
    Hashtable dummyLoggedInUsers = (Hashtable)StatBroker.getCurrentStatValue("loggedInUsers");
    Collection l = dummyLoggedInUsers.values();
    // Stays null when there are no users, so an empty table returns null rather than an empty
    // Vector.
    Vector vec = null;
    Iterator it = l.iterator();
    while (it.hasNext()) {
      if (vec == null) vec = new Vector();
      PortalSession ps = (PortalSession)it.next();
      Date loginTime = ps.getLoginTime();

      SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy hh:mm:ss a z");
      String loginTimeStr = df.format(loginTime);
      String lastAccessTime = df.format(new Date(ps.getLastAccessedTime()));
      // Each row is the user DN, the login time and the last access time, formatted as
      // month/day/year with 12-hour time and zone.
      String[] userLoginAccess = new String[3];
      userLoginAccess[0] = ps.getUserDN();
      userLoginAccess[1] = loginTimeStr;
      userLoginAccess[2] = lastAccessTime;
      vec.addElement(userLoginAccess);
    }
    return vec;
  }
}
