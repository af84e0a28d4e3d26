/*
 * Collects GadgetGetDataThreads for one request: addWaiting registers each thread, threads call
 * changeToReady as they finish, and a consumer pulls them with getNextReady until isFinished. One
 * deadline, measured from construction, bounds the wait. Once it has passed, isTimedOut snapshots
 * the still-waiting threads for hasMoreTimedOut and getNextTimedOut.
 */
package com.novell.vo.gadgetManager;

import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class GadgetGetDataThreadList
{
	private Hashtable waitingSet = new Hashtable();
	private Vector readyList = new Vector();
	private Iterator timedOutList;
	private int currentReadyIndex = 0;
	private int totalThreads = 0;
	private long timeOut;
	private long startTime = System.currentTimeMillis();
	private boolean timedOut = false;

	public GadgetGetDataThreadList()
	{
		timeOut = ConfigManager.getIntPortalSetting("Gadget Timeout", GadgetManager.DEFAULT_GADGET_TIMEOUT_VALUE);
	}

	public void addWaiting(GadgetGetDataThread ggdt)
	{
		// The deadline only grows: the portal default is raised to the largest per-gadget timeout
		// added.
		long to = ggdt.getTimeOut();
		if (to > timeOut)
			timeOut = to;
		waitingSet.put(ggdt.getName(), ggdt);
		++totalThreads;
	}

	public void changeToReady(GadgetGetDataThread ggdt)
	{
		waitingSet.remove(ggdt.getName());
		synchronized ( readyList )
		{
			readyList.addElement(ggdt);
			readyList.notify();
		}
	}

	public GadgetGetDataThread getNextReady()
	{
		synchronized ( readyList )
		{
			if (currentReadyIndex >= readyList.size())
			{
				try
				{
					// Waits only for the time left, e.g. a 5000 ms timeout with 3000 ms gone waits
					// up to 2000 ms, and returns null if the deadline has passed or nothing
					// arrived.
					long thisTimeOut = (timeOut - (System.currentTimeMillis() - startTime));
					if (thisTimeOut <= 0)
					{
						return null;
					}
					readyList.wait(thisTimeOut);
					if (isTimedOut())
					{
						return null;
					}
				}
				catch ( InterruptedException e )
				{
					Debug.log("GadgetGetDataThreadList", 1, e);
					return null;
				}
			}
			if (currentReadyIndex >= readyList.size())
			{
				return null;
			}
			return (GadgetGetDataThread) readyList.elementAt(currentReadyIndex++);
		}
	}

	public boolean isFinished()
	{
		// Done when as many threads were handed out as were added, or when nothing is ready and
		// time is up.
		return (currentReadyIndex >= totalThreads) || ((!moreReady()) && isTimedOut());
	}

	public boolean moreReady()
	{
		boolean retval;
		synchronized ( readyList )
		{
			retval = currentReadyIndex < readyList.size();
		}
		return retval;
	}

	public boolean isTimedOut()
	{
		if (!timedOut)
		{
			// Latches: once true it stays true for the life of the list.
			timedOut = System.currentTimeMillis() - startTime > timeOut;
		}
		if (timedOut)
		{
			if (null == timedOutList)
			{
				// The timed-out iterator is taken once, at the first timeout check. It walks a
				// copy of waitingSet, so threads finishing later do not disturb it.
				timedOutList = new Vector(waitingSet.values()).iterator();
			}
		}
		return timedOut;
	}

	public boolean hasMoreTimedOut()
	{
		if (null == timedOutList)
		{
			return false;
		}
		return timedOutList.hasNext(); // Will return false here if waitingSet is empty.
	}

	public GadgetGetDataThread getNextTimedOut()
	{
		return (GadgetGetDataThread) timedOutList.next();
	}
}
