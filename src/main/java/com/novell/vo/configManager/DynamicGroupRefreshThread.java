/*
 * Refreshes one dynamic group's members on its own thread. run reads the multi-valued uniqueMember
 * attribute of the group's directory entry through the given connection and hands the values to
 * the group config as its new membership list.
 */
package com.novell.vo.configManager;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.debug.Debug;

import java.util.Vector;

public class DynamicGroupRefreshThread extends Thread
{
	static private final String DT = "DynamicGroupRefreshThread";
	private PortalConnection m_pc = null;
	private DynamicGroupConfig m_dgc = null;
	
	public DynamicGroupRefreshThread(PortalConnection pc, DynamicGroupConfig dgc)
	{
		m_pc = pc;
		m_dgc = dgc;
	}
	
	public void run()
	{
		try
		{
			Vector members = m_pc.readMultiStringAttribute(m_dgc.getFDN(), "uniqueMember" );
			m_dgc.resetMembershipList(members);
		}
		catch (PortalDirectoryException e)
		{
			// On a directory error resetMembershipList is never reached, so the group keeps the
			// membership list it already had.
			if (Debug.isLoggable(1))
			{
				Debug.log(DT,1,"Error reading Unique Member Attribute for Dynamic Group "+m_dgc.getFDN());
				Debug.log(DT,1,e);
			}
		}
	}
}
