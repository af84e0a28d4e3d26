/*
 * Daemon thread that drains the shared event queue from PortalEventManager and routes each event.
 * run waits on the list's monitor until it has entries, removes the first under that lock, and
 * dispatches after releasing it so posters are not blocked while listeners run. dispatchEvent
 * delivers to an explicit server list if one is set, otherwise to local listeners and, when
 * flagged, to every portal location returned by ConfigManager. Remote delivery serializes the
 * event, Base64-encodes it and POSTs it to PortalEventGadgetService at the target.
 */
package com.novell.vo.event;

import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;
import com.novell.vo.serviceProviders.web.PortalURL;
import com.novell.vo.sessionManager.DefaultPortalSession;
import com.novell.vo.sessionManager.PortalSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Properties;


public class PortalEventDispatcher extends Thread
{
	/**
	 * One session shared by every remote POST, built in the constructor with a null argument.
	 */
	private PortalSession m_session = null;
	static final String DT = "PortalEventDispatcher";
	private PortalEventManager portalEventMgr;
	
	/**
	 * Basic encoder emits no line breaks; the receiving service's MIME decoder also accepts this
	 * form.
	 */
	private static java.util.Base64.Encoder encoder = java.util.Base64.getEncoder();
	
	public PortalEventDispatcher(final PortalEventManager portalEventMgr)
	{
		super("PortalEventDispatcher");
		this.portalEventMgr = portalEventMgr;
		// Daemon so the endless run loop does not keep the JVM alive on shutdown.
		setDaemon(true);
		if (m_session == null)
			m_session = new DefaultPortalSession(null);
	}
	
	public void run()
	{
    PortalEvent portalEvent = null;
    LinkedList eventList = null;
		while (true)
		{
			eventList = PortalEventManager.getEventList();
			portalEvent = null;
			synchronized (eventList)
			{
				// Re-checking in a loop covers spurious wakeups and the swallowed interrupts;
				// removeFirst then cannot find the list empty while the lock is held.
				while (eventList.isEmpty())
				{
					try
					{
						eventList.wait();
					}
					catch (InterruptedException ie)
					{
					}
				}
				
				try
				{
					portalEvent = (PortalEvent) eventList.removeFirst();
				}
				catch (NoSuchElementException nsme)
				{
					Debug.log(DT, 1, nsme);
				}
      }
			// Any exception from dispatch is logged here so a single bad event cannot end the
			// thread.
			if (portalEvent != null)
			{
				try
				{
					dispatchEvent(portalEvent);
        }
				catch (Exception e)
				{
					Debug.log(DT, 1, e.getLocalizedMessage());
					Debug.log(DT, 2, e);
				}
      }
    }
  }//end run routine

	void dispatchEvent(PortalEvent portalEvent){
		// An explicit list wins over getSendToAllServers; for a list {B, local} the event is
		// POSTed to B and then given to local listeners.
		if(portalEvent.getSendToServers() != null){
			portalEvent.setOriginServerID(ConfigManager.getMyLocation(null));
			// Read into a local first because sendEventToServer clears the event's own list during
			// the loop.
			String[] saSendToServers = portalEvent.getSendToServers();
			int iLength = saSendToServers.length;
			for(int i=0; i < iLength; i++){
				if(!ConfigManager.isLocalURL(null, saSendToServers[i]))
					sendEventToServer(portalEvent, saSendToServers[i]);
				else
					sendToLocalListeners(portalEvent);
			}
    }
		else{
			// Local listeners see the event before setLocal(false) marks it as non-local for the
			// remote copies.
			sendToLocalListeners(portalEvent);
			
			if(portalEvent.getSendToAllServers()){
				portalEvent.setLocal(false);
				sendEventToRemoteServers(portalEvent);
			}
    }//end else
  }//end dispatchEvent routine

	void sendToLocalListeners(PortalEvent portalEvent){
		PortalEventListener portalEventListener = null;
		
		Hashtable eventObservers = PortalEventManager.getEvents();
		HashSet eventSet = null;
		if(eventObservers != null){
			// Lookup uses the exact runtime class name, so a listener registered for a superclass
			// such as GadgetHitEvent does not get subclass events.
			eventSet = (HashSet) eventObservers.get(portalEvent.getClass().getName());
		}
		if (eventSet != null){
			Iterator portalEventListenerList = eventSet.iterator();
			while (portalEventListenerList.hasNext())
			{
				// Per-listener try so one throwing listener does not stop delivery to the rest.
				try
				{
					portalEventListener = (PortalEventListener) portalEventListenerList.next();
					portalEventListener.onPortalEvent(portalEvent);
				}
				catch(Exception e)
				{
					Debug.log(DT, 1, e);
				}
			}
    }
	}//end sendToLocalListeners routine

	void sendEventToRemoteServers(PortalEvent portalEvent){
		String[] saLocations = ConfigManager.getPortalLocations(false, null);
		if(saLocations != null){//do servers exist other than the local?
			portalEvent.setOriginServerID(ConfigManager.getMyLocation(null));
			int iLength = saLocations.length;
			for(int i=0; i < iLength; i++){
				sendEventToServer(portalEvent, saLocations[i]);
			}
		}
	}//end sendEventToRemoteServers

	void sendEventToServer(PortalEvent portalEvent, String location){
		if(location == null)
			return; //nothing to do
			
		try{
			// Clearing the routing fields before serializing keeps the receiver from forwarding
			// again; it changes the caller's event, so later reads see null and false.
			portalEvent.setSendToServers(null);
			portalEvent.setSendToAllServers(false);
			String encodedPortalEvent = encodePortalEvent(portalEvent);
			Properties props = new Properties();
			props.put("NPService", "PortalEventGadgetService");
			props.put("NPAction", PortalEventGadgetService.ACTION_POST_EVENT);
			// If encoding returned null, Properties.put throws NullPointerException, which none of
			// the catches below handles, so it reaches the catch in run.
			props.put(PortalEventGadgetService.PARAM_PORTAL_EVENT, encodedPortalEvent);
			// The response stream is opened and closed only to complete the request; its body is
			// ignored.
			new PortalURL(m_session, location).openPost(props).getInputStream().close();
		}
		catch(NotSerializableException nse)	{
			Debug.log(DT, 1, nse);
		}
		catch(InvalidClassException ice){
			Debug.log(DT, 1, ice);
		}
		catch(IOException ioe){
			Debug.log(DT, 1, ioe);
		}
	}//end sendEventToServer routine

	String encodePortalEvent(PortalEvent portalEvent) throws  InvalidClassException, NotSerializableException
	{
		ByteArrayOutputStream baos = null;
		ObjectOutputStream objOutStream = null;
		String base64EncodedObj = null;
		byte[] byteArray = null;
		
		try
		{
			baos = new ByteArrayOutputStream();
			objOutStream = new ObjectOutputStream(baos);
			// Writes the whole reachable object graph, so every non-transient field of the event
			// must be Serializable; failures are IOExceptions caught below, ending in a null
			// return instead of the declared throws.
			objOutStream.writeObject(portalEvent);
			baos.close();
			byteArray = baos.toByteArray();
			base64EncodedObj = encoder.encodeToString(byteArray);
		}
		catch(IOException e)
		{
			base64EncodedObj = null;
			Debug.log(DT, 1, e);
		}
		
		return base64EncodedObj;
	}//end encodePortalEvent routine

}
