package com.novell.vo.event;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;

/*
 *  PortalEventManager
 *
 *          This class manages registering and posting events to the event manager.
 */
public class PortalEventManager
{
    /**
     * The dispatcher is created and started in the static block below, so it runs as soon as this
     * class is loaded.
     */
    private static Thread dispatchThread; 
    private static Hashtable events = new Hashtable();
    private static LinkedList eventList = new LinkedList();
    private static PortalEventManager thePortalEventManager = new PortalEventManager();
	
    static{
        // Start event dispatcher thread
        dispatchThread = new PortalEventDispatcher(thePortalEventManager);
        dispatchThread.start();
        // The priority is raised only after start(), so the thread may run briefly at its default
        // priority.
        dispatchThread.setPriority(Thread.NORM_PRIORITY + 2);
    }

    /**
     * Get the event queue
     *
     * @return the event queue
     */
    public static LinkedList getEventList (){
        // This returns the live queue rather than a copy; callers that touch it must synchronize
        // on it, as postEvent does.
        return eventList;
    }
	
    /**
     * Post an event for processing
     *
     * @param event Portal event
     */
    public static void postEvent(PortalEvent event){
        // Add event to the list to be processed
    	if(event != null) {
    		// The timestamp is the time of posting, not of dispatch; null events are dropped
    		// silently.
    		event.setTimeStamp(System.currentTimeMillis());
    		
            // Adding and notifying share one lock, so a waiting dispatcher wakes for each event it
            // is told about.
            synchronized(eventList) {
                eventList.addLast(event);
                eventList.notify();
            }
    	}
    }
	
    /**
     * Post an event for processing, optionally sending it to all servers
     *
     * @param event Portal event
     * @param sendToAll boolean
     */
    public static void postEvent(PortalEvent event, boolean sendToAll){
    	// A null event is ignored, so the flag is never set on nothing.
    	if(event != null) {
    		event.setSendToAllServers(sendToAll);
            postEvent(event);
    	}
    }
	
    /**
     * Post an event for processing, sending it to the given servers
     *
     * @param event Portal event
     * @param serverName String[]
     */
    public static void postEvent(PortalEvent event, String[] serverName){
        if(event != null) {
    		// The server array is handed over as given; this class does not check it for null or
    		// empty.
    		event.setSendToServers(serverName);
            postEvent(event);
    	}
    }
	
    /**
     * Register an event listener with the event manager.
     *
     * @param eventListener Portal event listener
     * @param eventName The event name to listen for. Must have the full package name so to be unique.<br>
     * Example: com.novell.vo.event.PortalStartupEvent
     */
    public static void registerEventListener(PortalEventListener eventListener, String eventName){
        // Listeners are keyed by event name in a HashSet, so registering the same listener twice
        // for one name has no extra effect.
        if(eventListener != null && eventName != null) {
            // The get and the put are not done as one atomic step, so two registrations racing on
            // a new name can lose one set.
            HashSet listeners = (HashSet)events.get(eventName);
			if (listeners == null)
				listeners = new HashSet();
				
			listeners.add(eventListener);
			events.put(eventName, listeners);
    	}
    }
	
    /**
     * Un Register an event listener with the event manager.
     *
     * @param eventListener Portal event listener
     * @param eventName The event name to listen for. Must have the full package name so to be unique.<br>
     * Example: com.novell.vo.event.PortalStartupEvent
     */
    public static void unRegisterEventListener(PortalEventListener eventListener, String eventName){
        if(eventListener != null && eventName != null) {
	        HashSet listeners = (HashSet)events.get(eventName);
			// Unregistering a listener from a name that was never registered does nothing, and an
			// empty set stays in the table.
			if (listeners != null) {
				listeners.remove(eventListener);
				events.put(eventName, listeners);
			}
    	}
	}
	
    /**
     * Register an event listener with the event manager.
     *
     * @param eventListener Portal event listener
     * @param eventNames String array of event names. Must have the full package names so they are unique.<br>
     * Example: com.novell.vo.event.PortalStartupEvent
     */
    public static void registerEventListener(PortalEventListener eventListener, String[] eventNames){
        // Each name is registered independently; a null entry in the array is skipped by the
        // single-name overload.
        if(eventListener != null && eventNames != null) {
	        for (int i = 0; i < eventNames.length; i++){
	        	registerEventListener( eventListener, eventNames[i]);
        	}
    	}
    }
	
    /**
     * Un register an event listener with the event manager.
     *
     * @param eventListener Portal event listener
     * @param eventNames String array of event names. Must have the full package names so they are unique.<br>
     * Example: com.novell.vo.event.PortalStartupEvent
     */
    public static void unRegisterEventListener(PortalEventListener eventListener, String[] eventNames){
        if(eventListener != null && eventNames != null) {
	        for (int i = 0; i < eventNames.length; i++){
	        	unRegisterEventListener( eventListener, eventNames[i]);
        	}
    	}
    }

    /**
     * Getter for property events.
     *
     * @return Value of property events.
     */
    public static Hashtable getEvents (){
        // This returns the live table of event name to listener set, not a copy.
        return events;
    }    
}
