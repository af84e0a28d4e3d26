/*
 * Remote interface for reading a current statistic by name and the logged-in user list.
 */
package com.novell.vo.statistics;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;

public interface StatsReader extends Remote
{

  public Object getCurrentStatValue (String statName) throws RemoteException;
  public Collection getLoggedInUsers () throws RemoteException;
}
