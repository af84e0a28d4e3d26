package com.novell.vo.event;

import com.novell.vo.sessionManager.PortalSession;

/** 
 * PortalRequestEvent
 * 
 * This class can be extended by handler to react to request events 
 */
public class PortalRequestEvent extends DefaultPortalEventImpl 
{
	/**
	 * The name theSession differs from the session field used by the authentication events, so the
	 * two classes do not share it.
	 */
	protected PortalSession theSession = null;

	
    /** Creates new PortalRequestEvent */
    public PortalRequestEvent(PortalSession sess) 
    {
	    // Going through the setter lets a subclass override how the session is stored.
	    setSession(sess);
    }
    
    public PortalRequestEvent() 
    {}
    
    /**
     * Setter for property session.
     * @param theSession New value of property session.
     */
    public void setSession (PortalSession theSession)
    {
        this.theSession = theSession;
    }    

    /**
     * Getter for property session.
     * @return Value of property session.
     */
	 
    public PortalSession getSession()
    {
        return theSession;
    }
	
}
