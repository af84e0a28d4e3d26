package com.novell.vo.statistics.statBeans;

import com.novell.vo.event.GadgetHitGadgetEvent;
import com.novell.vo.event.GadgetHitSchemeEvent;
import com.novell.vo.event.PortalEvent;
import com.novell.vo.event.PortalEventListener;
import com.novell.vo.event.PortalEventManager;
import com.novell.vo.event.PortalLoginEvent;
import com.novell.vo.event.PortalLogoutEvent;
import com.novell.vo.statistics.Stat;
import com.novell.vo.statistics.StatBean;
import com.novell.vo.statistics.StatLogFile;
import com.novell.vo.statistics.StatWindow;
import com.novell.vo.statistics.StatWindowSet;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

public class PortalLoggedInUserStatBean extends StatBean implements PortalEventListener
{	
	//The file to write too for Stats logging.
	private static String m_sFile		= "portalstatlog.xml";
	//Creates a StatLogFile object for logging stats
	private StatLogFile StatsFile = new StatLogFile();
	/**
	 * Static and shared. Each construction replaces the writer for every instance.
	 */
	private static PrintWriter m_p = null;	
	
    /**
     * Holds the current one hour window.
     */
    private StatWindow current1hrWindow; 

	/**
     * Holds the current window of the one day set.
     */
    private StatWindow current1dayWindow;
    
    /**
     * Holds all one hour windows
     */
    private StatWindowSet last1hourSet = new StatWindowSet(60 * 60 * 1000);

    /**
     * Holds all one day windows
     */
    private StatWindowSet last1daySet = new StatWindowSet(24 * 60 * 60 * 1000);

    //////////////////////////////////////////////////////////////
    // INSTANCE VARIABLES
    ////////////////////////////////////////////////////////////// 

    // The xml fields.	
    protected Stat loggedInUsersCount = null;
    /**
     * Its value is set to the live theLoggedInUsers table itself, not to a copy, so callers see
     * later logins and logouts.
     */
    protected Stat loggedInUsers = null;
    
    /**
     * Initial capacity and load factor passed to Hashtable.
     */
    protected static int hashTableSize = 20;
    protected static float hashTableGrowThreshold = 0.75f;
    
    // The hashTable used to store logged in users' session information and identification
    protected Hashtable theLoggedInUsers = 
    	new Hashtable(hashTableSize, hashTableGrowThreshold);

    // The xml fields.
    protected static Stat portalStat1hourWindow = null;
    /**
     * Static, so a newer instance's init() replaces the Stats that every instance writes into.
     */
    protected static Stat portalStat1dayWindow = null;
    
//////////////////////////////////////////////////////////////
//PUBLIC METHODS
//////////////////////////////////////////////////////////////	

	public PortalLoggedInUserStatBean() 
	{
		init();
		// init() runs first, so events can arrive before m_p is set. The null checks on m_p skip
		// logging until it is.
		m_sFile = this.StatsFile.getLogFile();
		//Gets a PrintWriter for the logging filename given
		m_p = this.StatsFile.getPrintWriter(m_sFile);
	}

	/**
	 * Initialization routine	 
	 */
	public void init() 
	{
		// Register which portal events this bean will be listening for
		PortalEventManager.registerEventListener(this, "com.novell.vo.event.PortalLogoutEvent");
		// The login and logout registrations here must stay matched by the unregistrations in
		// shutdown().
		PortalEventManager.registerEventListener(this, "com.novell.vo.event.PortalLoginEvent");
		
   		// Register other portal events for Gadget and Scheme hits
		PortalEventManager.registerEventListener(this, "com.novell.vo.event.GadgetHitGadgetEvent");
		// The gadget and scheme registrations must likewise stay matched in shutdown().
		PortalEventManager.registerEventListener(this, "com.novell.vo.event.GadgetHitSchemeEvent");
   		
    	// Initialize the statistical data stores that will be used throughout the life of this object		
        loggedInUsersCount = new Stat("loggedInUsersCount", new Integer(0));
        
        loggedInUsers = new Stat("loggedInUsers", new Hashtable());
        
        portalStat1hourWindow = new Stat("portalStat1hourWindow", new String());
        
        portalStat1dayWindow = new Stat("portalStat1dayWindow", new String());
	}

	public void shutdown() 
	{
		// Unregister portal events associated with login & logout
		PortalEventManager.unRegisterEventListener(this, "com.novell.vo.event.PortalLogoutEvent");
		PortalEventManager.unRegisterEventListener(this, "com.novell.vo.event.PortalLoginEvent");
	
        // Unregister other portal events for Gadget and Scheme hits
        PortalEventManager.unRegisterEventListener(this, "com.novell.vo.event.GadgetHitGadgetEvent");
        PortalEventManager.unRegisterEventListener(this, "com.novell.vo.event.GadgetHitSchemeEvent");
	}

    /**
     * Obtains the total number of logged-in users at this point in time of the portal
     * 
     * @return A Stat object, which contains the total number of logged-inusers at this 
     * point in time of the portal.
     */    
	public Stat getLoggedInUsersCount() 
	{
		// Update the Stat object that contains the total number of logged in 
		// users at this point in the execution of the program
		synchronized (loggedInUsers) 
		{
			// This locks on loggedInUsers, while the writers lock on theLoggedInUsers. The size
			// itself is read from the synchronized Hashtable.
			loggedInUsersCount.value = new Integer(theLoggedInUsers.size());
		}
 		return loggedInUsersCount;
	}
	
    /**
     * Obtains a hashtable, which contains a user-by-user report of the logged in users 
     * of the portal.
     * 
     * @return A Stat object, which a user-by-user report of the logged in users of the portal.
     */    
	public Stat getLoggedInUsers() 
	{
		// Update the Stat object that contains the logged in users
		// at this point in the execution of the program
		synchronized (theLoggedInUsers) 
		{
			loggedInUsers.value = theLoggedInUsers;
		}

       	// Return loggedInUsers Stat object	
		return loggedInUsers;
	}

	//////////////////////////////////////////////////////////////
	// EVENT HANDLER METHODS
	//////////////////////////////////////////////////////////////

	/**
	 * Checks to see if the incoming portal event is one that this module should be concerned with.
	 * If so, then depending on the portal event type, accordingly delegates what needs to be done to handle
	 * the event
	 * 
	 * @param pe The incoming portal event that this module is registered to listen for         
	 */
	public void onPortalEvent(PortalEvent pe)
	{
	    if (pe instanceof com.novell.vo.event.PortalLoginEvent)
	        this.recordUserLogin((PortalLoginEvent)pe);
	    else if (pe instanceof com.novell.vo.event.PortalLogoutEvent)
	        this.recordUserLogout((PortalLogoutEvent)pe);
	    else if (pe instanceof com.novell.vo.event.GadgetHitGadgetEvent)
	    	this.recordGadgetHit((GadgetHitGadgetEvent)pe);
	    else if (pe instanceof com.novell.vo.event.GadgetHitSchemeEvent)
	    	this.recordSchemeHit((GadgetHitSchemeEvent)pe);
	}

//////////////////////////////////////////////////////////////
// PROTECTED METHODS
//////////////////////////////////////////////////////////////

	/** 
	 * Add stats for gadget hits
	 * 
	 * @param ghge  incoming event
	 */
	protected void recordGadgetHit(GadgetHitGadgetEvent ghge) {

		Date CurrentDateTime = new java.util.Date();
		
		// Count the gadget hit in the current one hour window.
		if (null == current1hrWindow || current1hrWindow.isExpired())
		{
			current1hrWindow = new StatWindow();
			last1hourSet.update(current1hrWindow);
		}
		current1hrWindow.incGadgetHits();
		
		// Count the gadget hit in the current window of the one day set.
		if (null == current1dayWindow || current1dayWindow.isExpired())
		{
			// The day set's windows each span one hour: 1000 * 60 * 60 = 3,600,000 ms. The set
			// holds 24 * 60 * 60 * 1000 = 86,400,000 ms.
			current1dayWindow = new StatWindow(1000L * 60L * 60L);
			last1daySet.update(current1dayWindow);
		}
		current1dayWindow.incGadgetHits();

		//This is where the GadgetHitEvent gets logged
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
				DateFormat.MEDIUM);
				
		if (null != this.m_p)
		{
			StringBuffer EventEntry = new StringBuffer();
			
			EventEntry.append("<LogEntry>");
			EventEntry.append("<DateString>");
			EventEntry.append(df.format(CurrentDateTime));
			EventEntry.append("</DateString>");
			
			EventEntry.append("<UserName>");
			EventEntry.append(ghge.getUserName());
			EventEntry.append("</UserName>");
				
			EventEntry.append("<GadgetAssingmentName>");
			// Assumes the event has an assignment; a null one throws here, after the hit was
			// already counted.
			EventEntry.append(ghge.getAssignment().getAssignmentName());
			EventEntry.append("</GadgetAssingmentName>");
			
			EventEntry.append("<GadgetAssingmentDN>");
			EventEntry.append(ghge.getAssignment().getGadgetDN());
			EventEntry.append("</GadgetAssingmentDN>");
			
			EventEntry.append("<Service>");
			EventEntry.append(ghge.getAssignment().getServiceName());
			EventEntry.append("</Service>");
			
			EventEntry.append("<Event>");
			EventEntry.append("GadgetHitEvent");
			EventEntry.append("</Event>");

			EventEntry.append("</LogEntry>");
			     
			// The writer returned by writeToPrintWriter replaces the static one for all instances.
			this.m_p = this.StatsFile.writeToPrintWriter(this.m_p, EventEntry.toString());
			this.m_p.flush();
		}
		
	}
	
	/** 
	 * Add stats for scheme hits
	 * 
	 * @param ghse  incoming event
	 */
	protected void recordSchemeHit(GadgetHitSchemeEvent ghse) {
        
        // Scheme hits are recorded as page hits
        Date CurrentDateTime = new java.util.Date();
				
		if (null == current1hrWindow || current1hrWindow.isExpired())
		{
			current1hrWindow = new StatWindow();
			last1hourSet.update(current1hrWindow);
		}
		current1hrWindow.incPageHits();
		
		if (null == current1dayWindow || current1dayWindow.isExpired())
		{
			current1dayWindow = new StatWindow(1000L * 60L * 60L);
			last1daySet.update(current1dayWindow);
		}
		current1dayWindow.incPageHits();

		//This is where the SchemeHitEvent gets logged
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
				DateFormat.MEDIUM);
				
		if (null != this.m_p)
		{
			StringBuffer EventEntry = new StringBuffer();
			
			EventEntry.append("<LogEntry>");
			EventEntry.append("<DateString>");
			EventEntry.append(df.format(CurrentDateTime));
			EventEntry.append("</DateString>");
			
			EventEntry.append("<UserName>");
			EventEntry.append(ghse.getUserName());
			EventEntry.append("</UserName>");
				
			EventEntry.append("<GadgetAssingmentName>");
			EventEntry.append(ghse.getAssignment().getAssignmentName());
			EventEntry.append("</GadgetAssingmentName>");
			
			EventEntry.append("<GadgetAssingmentDN>");
			EventEntry.append(ghse.getAssignment().getGadgetDN());
			EventEntry.append("</GadgetAssingmentDN>");
			
			EventEntry.append("<PageName>");
			// Also needs a scheme on the assignment, which is used as the page name.
			EventEntry.append(ghse.getAssignment().getScheme().getName());
			EventEntry.append("</PageName>");
			
			EventEntry.append("<Service>");
			EventEntry.append(ghse.getAssignment().getServiceName());
			EventEntry.append("</Service>");
			
			EventEntry.append("<Event>");
			EventEntry.append("SchemeHitEvent");
			EventEntry.append("</Event>");

			EventEntry.append("</LogEntry>");
			     
			this.m_p = this.StatsFile.writeToPrintWriter(this.m_p, EventEntry.toString());
			this.m_p.flush();
		}        
    }
	
	/** 
	 * Add stats on an individual user by adding the user's login name to the list of logged-in users 
	 * that have information about their session.
	 * 
	 * @param ple Incoming event
	 */
	protected void recordUserLogin(PortalLoginEvent ple) {

		// Add the user to the list of logged in users:
		//   Each user can be uniquely identified in the hashtable by their session ID.
		//   When they log in, their session ID is passed.
		synchronized (theLoggedInUsers) 
		{
			// Keyed by session ID, so logging in again with the same session replaces the entry
			// instead of adding a second one.
			theLoggedInUsers.put(ple.getPortalSession().getId(), ple.getPortalSession());
		}

        // Login handling to support windows statistics
		if (null == current1hrWindow || current1hrWindow.isExpired())
		{
			current1hrWindow = new StatWindow();
			last1hourSet.update(current1hrWindow);
		}
		current1hrWindow.incLogins();
		
		if (null == current1dayWindow || current1dayWindow.isExpired())
		{
			current1dayWindow = new StatWindow(1000L * 60L * 60L);
			last1daySet.update(current1dayWindow);
		}
		current1dayWindow.incLogins();

		//This is where the PortalLoginEvent gets logged
		Date CurrentDateTime = new java.util.Date();
		
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
				DateFormat.MEDIUM);
				
		if (null != this.m_p)
		{
			StringBuffer EventEntry = new StringBuffer();
			
			EventEntry.append("<LogEntry>");
			EventEntry.append("<DateString>");
			EventEntry.append(df.format(CurrentDateTime));
			EventEntry.append("</DateString>");
			
			EventEntry.append("<UserName>");
			EventEntry.append(ple.getPortalSession().getUserDN());
			EventEntry.append("</UserName>");
				
			EventEntry.append("<OriginServerID>");
			EventEntry.append(ple.getOriginServerID());
			EventEntry.append("</OriginServerID>");
			
			EventEntry.append("<OriginBrowser>");
			EventEntry.append(ple.getBrowserAddr());
			EventEntry.append("</OriginBrowser>");
			
			EventEntry.append("<Event>");
			EventEntry.append("PortalLoginEvent");
			EventEntry.append("</Event>");

			EventEntry.append("</LogEntry>");
			     
			this.m_p = this.StatsFile.writeToPrintWriter(this.m_p, EventEntry.toString());
			this.m_p.flush();
		}
	}

	/** 
	 * Removes the logged in user's information from the hashtable based on the their unique session ID.
	 * 
	 * @param ple Incoming event
	 */
	protected void recordUserLogout(PortalLogoutEvent ple) 
	{
		synchronized (theLoggedInUsers) 
		{
			// Only the table is updated here. Window counters and the log file are untouched on
			// logout.
			theLoggedInUsers.remove(ple.getPortalSession().getId());
		}
	}
	
    /**
     * Obtains a enumeration of hits to the log in page broken down 
     * into an enumeration of one hour windows.
     * 
     * @return A Stat object, which holds a enumeration of hits to the log in page broken down 
     * into an enumeration of one hour windows.
     */    
	public Stat getLoginPageHit1hourWindow(){
		// The value is replaced on each call with the XML for the hourly set.
		portalStat1hourWindow.value = this.last1hourSet.getLoginPageHitStats().getLoginHitsXMLData("portalStat1hourWindow");
		return portalStat1hourWindow;
	}

    /**
     * Obtains a enumeration of hits to the log in page broken down 
     * into an enumeration of one day windows.
     * 
     * @return A Stat object, which holds a enumeration of hits to the log in page broken down 
     * into an enumeration of one day windows.
     */    
	public Stat getLoginPageHit1dayWindow(){
		portalStat1dayWindow.value = this.last1daySet.getLoginPageHitStats().getLoginHitsXMLData("portalStat1dayWindow");
		return portalStat1dayWindow;
	}
}
