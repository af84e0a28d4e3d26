package com.novell.vo.configManager;

import com.novell.vo.authentication.LogoutException;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.debug.Debug;

import java.util.Vector;

/**
 * <b>ServerCheckThread</b> is the background thread that periodically checks 
 * whether directory servers that are marked as down are back up and running.
 */
public class ServerCheckThread extends Thread
{
	public static final String DT = "ServerCheckThread";

	private Vector m_vDirectoryAddrs = null;		// String[LDAP host:port]
	private Vector m_vBadDirectoryAddrs = null;		// String[LDAP host:port]
	
	private boolean m_bIsReady = false;
	
	public ServerCheckThread(Vector vDirectoryAddrs, Vector vBadDirectoryAddrs)
	{
		super(DT);
		
		m_vDirectoryAddrs = vDirectoryAddrs;
		m_vBadDirectoryAddrs = vBadDirectoryAddrs;
		
		setDaemon(true);
	}

	public void run()
	{
		String sHost = null;
		
		PortalConnection testCon = null;
		Vector vTmpAddrs = new Vector();				// String[LDAP host:port]
		
		// The loop, and with it the thread, ends once no bad servers remain. Until then the thread
		// wakes up every interval.
		while (m_vBadDirectoryAddrs.size() > 0)
		{			
			// Iteration uses a snapshot, because hosts that recover are removed from the shared
			// list inside the loop.
			vTmpAddrs.addAll(m_vBadDirectoryAddrs);
			
			for (int i = 0; i < vTmpAddrs.size(); i++)
			{
				sHost = (String)vTmpAddrs.elementAt(i);
				
				try
				{
					// Perform the simplest possible check
					testCon = new PortalConnection(sHost, null, null, ConfigManager.useDirectorySSL(sHost));
					testCon.rawAuthenticate();
					
					if ( PortalConnection.containsString(m_vDirectoryAddrs, sHost) == null )
					{
						m_vDirectoryAddrs.add(sHost);
						if (Debug.isLoggable(1))
						{
							StringBuffer buf = new StringBuffer();
							buf.append("Server: [");
							buf.append(sHost);
							buf.append("] is back!");
							
							Debug.log(1, DT, buf.toString());
						}
					}
					
					// Any successful check marks the thread ready right away, so waiters do not
					// have to wait for the full pass to finish.
					synchronized (this)
					{
						m_bIsReady = true;
						notifyAll();
					}
					
					m_vBadDirectoryAddrs.remove(sHost);
					
					testCon.logout();
					testCon = null;
				}
				catch (PortalDirectoryException de)
				{
					// The server is still down; drop it from the list of good servers
					String test = null;
					// A host that still fails is dropped from the good list so it is not used. Its
					// entry stays in the bad list for the next pass.
					if ( (test = PortalConnection.containsString(m_vDirectoryAddrs, sHost)) != null )
					{
						m_vDirectoryAddrs.remove(test);
					}
				}
				catch (LogoutException le)
				{
					// Do nothing
				}
				
			}
			
			vTmpAddrs.clear();
			
			// Readiness is signalled after every pass, even when no server recovered, so waiters
			// are never blocked for longer than one pass.
			synchronized (this)
			{
				m_bIsReady = true;
				notifyAll();
			}
			
			try
			{
				// The interval defaults to 180000 ms, which is 3 minutes. An interrupt simply
				// starts the next pass early.
				sleep(ConfigManager.getIntPortalSetting("System.ServerCheckInterval", 180000));
			}
			catch (InterruptedException ie)
			{
			}
			
		} // end-while

	}
	
	/**
	 * @return True if the thread has completed one iteration; false otherwise.
	 */
	public synchronized boolean isReady()
	{
		return m_bIsReady;
	}
}
