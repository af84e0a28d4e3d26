package com.novell.vo.sessionManager;

/**
 * This class is an event that is posted to the 
 * EventListener in the case of an Application Timeout.
 * Post the event to all the listeners which listen 
 * for 'PortalSessionTimeoutEvent'
 * 
 * @see DefaultPortalSession#valueUnbound(HttpSessionBindingEvent)
 */
public class PortalSessionTimeoutEvent extends com.novell.vo.event.DefaultPortalEventImpl {

    /** internal pointer to the timeout session. */
    protected PortalSession theSession = null;


    /**
     * Creates a session timeout event.
     * @param _session The session which has gone invalid
     */
    public PortalSessionTimeoutEvent(PortalSession _session) 
    {
        // The session is kept so listeners can read its attributes during timeout handling.
        this.setSession(_session);
    }


    /**
     * @return the session which has timed out
     */
    public PortalSession getSession() 
    {
        return theSession;
    }


    /**
     * @param _session - the session which has timed out and needs to be set
     */
    public void setSession(PortalSession _session) 
    {
        this.theSession = _session;
    }
}
