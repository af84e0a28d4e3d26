package com.novell.vo.event;

/**
 * This interface declares all the capabilities that must be implemented by any
 * class trying to listen for PortalEvents.  It should really just be thought
 * of as a callback interface used as a simple form of IPC.
 * <p>
 * To use this simply declare that your class implements this interface; then
 * implement the <code>onPortalEvent()</code> method, and finally register your 
 * listener with the PortalEventManager.
 *
 */
public abstract interface PortalEventListener
{
	/**
	 * Runs on the dispatcher thread, so slow work delays every later event. Exceptions are logged
	 * and the next listener still runs.
	 */
	public void onPortalEvent(PortalEvent portalEvent);
}
