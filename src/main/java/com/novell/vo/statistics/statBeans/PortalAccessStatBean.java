package com.novell.vo.statistics.statBeans;

import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;
import com.novell.vo.event.PortalAveAccessThresholdEvent;
import com.novell.vo.event.PortalEvent;
import com.novell.vo.event.PortalEventListener;
import com.novell.vo.event.PortalEventManager;
import com.novell.vo.event.PortalRequestBeginEvent;
import com.novell.vo.event.PortalRequestEndEvent;
import com.novell.vo.sessionManager.PortalSession;
import com.novell.vo.sessionManager.PortalSessionTimeoutEvent;
import com.novell.vo.statistics.EntityProperty;
import com.novell.vo.statistics.Stat;
import com.novell.vo.statistics.StatBean;
import com.novell.vo.statistics.StatWindow;
import com.novell.vo.statistics.StatWindowSet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Gets the statistics on access to the portal
 */

/**
 * PortalAccessStatBean gathers statistics on users' accesses to the portal.
 * <p>
 * This bean checks for a 'threshold event', meaning that the average access time to the
 * portal has gone above or below the configured threshold, and posts a
 * PortalAveAccessThresholdEvent when that happens.
 * <p>
 * <b>STATISTICS:</b>  The statistics that pertain to a users' access to the portal are:
 * <ul>
 *   <li>The <i>average access</i> time to the portal.</li>
 *   <li>A user-by-user report of the user's average access time to the portal based on their session. The report will contain...</li>
 *   	  <ul> 
 * 	         <li>The user's DN</li>
 *   		 <li>The user's IP address</li>
 *   		 <li>The user's last access time to the portal</li>
 *   		 <li>The user's minimum access time to the portal</li>
 *   		 <li>The user's maximum access time to the portal</li>
 *           <li>The user's number of accesses to the portal</li>
 *           <li>The user's average access time to the portal</li>
 *         </ul>	 
 *   <li>An XML report of the <b>last five minutes</b> of average access times to the portal (based on a sliding window).  The XML report will contain, per line...</li>
 *       <ul>
 *         <li>Average access times for each minute of the portal's existance</li>
 *         <li>Number of accesses for each minute of the portal's existance</li>
 *       </ul>  
 *   <li>The <i>total number of accesses</i> to the portal</li>
 * </ul>
 *    
 * <p>
 * <b>Available Properties:</b><br>
 * The properties that can be configured through this module are:
 * <ul> 
 *  <li>The portal's average access time threshold in milliseconds</li>
 * 	<li>The delay in milliseconds until the next threshold check</li>
 *  <li>A true or false value for whether the portal's average access time should be checked</li> 
 * </ul>
 */

public class PortalAccessStatBean extends StatBean implements PortalEventListener
{
    //////////////////////////////////////////////////////////////
    // INSTANCE VARIABLES
    //////////////////////////////////////////////////////////////
	
	/**
	 * Thread that handles a portal's access to the system by checking to see if the 
	 * statistics for this bean exceed their threshold value
	 */
	transient ThresholdChecker threshChecker = null;
    /**
     * A new Thread is made on every init(), but only the first one is started while runThread is
     * false.
     */
    transient Thread thread;
    /**
     * Static and shared by every instance. Only the first bean to reach init() starts a checker,
     * and shutdown() of any instance stops the checker for all of them.
     */
    protected static boolean runThread = false;
    
    /** Debug Tag */
    protected static final String DT = "PortalStatsAccessBean:";

    /**
     * Keeps track of whether this module's statistics has exceeded the configurable threshold for the
     * statistic
     */
    protected boolean aboveThreshold = true;
    
    /**
     * Holds the five-minute window
     */
    private StatWindow currentWindow;
    
    /**
     * Holds all the five-minute windows of the portal's existance
     */
    private StatWindowSet lastFiveMinSet = new StatWindowSet();
    
    /**
     * Hashtable of all PortalSession objects that represent a logged in user
     */
    private static Hashtable portalSessions = new Hashtable();
    
    private static final String BEGIN_ACCESS_TIME = "System.BeginAccessTime";
    private static final String LAST_ACCESS_TIME = "System.LastAccessTime";
    private static final String AVE_ACCESS_TIME = "System.AverageAccessTime";
    private static final String NUM_OF_ACCESSES = "System.NumOfAccesses";
    private static final String MIN_ACCESS_TIME = "System.MinAccessTime";
    private static final String MAX_ACCESS_TIME = "System.MaxAccessTime";
    
    /**
     * These Stats are static, so each construction replaces the ones seen by all instances and by
     * any checker already running.
     */
    protected static Stat portalAvgAccessTime = null;
    protected static Stat portalAccessCount = null;
    protected static Stat userAvgPortalAccessTimes = null;
    protected static Stat portalAccessWindow = null;

//////////////////////////////////////////////////////////////
// PUBLIC METHODS
//////////////////////////////////////////////////////////////
    
    /**
     * Default Constructor.
     * <p>
     * Initializes the statistical data stores that
     * will be used throughout the life of this object.
     * <p>
     * Also, it registers itself for the statistic-related portal events.
     */
    public PortalAccessStatBean()
    {
    	init();
    }

    /**
     * Initializes the statistical data stores that
     * will be used throughout the life of this object.
     * <p>
     * Also, it registers itself for the statistic-related portal events.
     */
    public void init()
    {
    	ResourceBundle configBundle = ConfigManager.getResourceBundle();
    	
    	// Register which portal events this bean will be listening for
    	PortalEventManager.registerEventListener(this, "com.novell.vo.event.PortalRequestBeginEvent");
    	PortalEventManager.registerEventListener(this, "com.novell.vo.event.PortalRequestEndEvent");
    	PortalEventManager.registerEventListener(this, "com.novell.vo.sessionManager.PortalSessionTimeoutEvent");

    	// Initialize the statistical data stores that will be used throughout the life of this object       	
    	portalAvgAccessTime = new Stat("portalAvgAccessTime", new Long(0));
        
    	// Default threshold is 2000 ms. checkPortalAveAccessTimeThreshold() reads the value as a
    	// Long, so whatever replaces it must stay a Long.
    	portalAvgAccessTime.statConfigs.put(
        		"ThresholdInMs", 
            	new EntityProperty(
            			"ThresholdInMs", 
            			new Long(2000), 
            			new Long(2000),
            			configBundle.getString("Zeroto1million"),
            			configBundle.getString("ThresholdInMsDescription")));

        // Default delay between threshold checks is 60 * 1000 = 60000 ms, read back as a Long.
        portalAvgAccessTime.statConfigs.put(
        		"ThresholdCheckDelayInMs",
            	new EntityProperty(
            			"ThresholdCheckDelayInMs",
            			new Long(60 * 1000),
            			new Long(60 * 1000),
            			configBundle.getString("Zeroto1million"),
            			configBundle.getString("ThresholdCheckDelayInMsDescription")));

        // Read back as a Boolean. When false, the threshold check returns false at once and posts
        // nothing.
        portalAvgAccessTime.statConfigs.put(
        		"DoThresholdCheck", 
                new EntityProperty(
                		"DoThresholdCheck", 
                		new Boolean(true),
                		new Boolean(true),
                		configBundle.getString("YesOrNo"),
                		configBundle.getString("DoThresholdCheckDescription")));
    	
        // Must hold an Integer. recordPortalAccess() casts it.
        portalAccessCount = new Stat("portalAccessCount", new Integer(0));
        portalAccessWindow = new Stat("portalAccessWindow", new String());
        userAvgPortalAccessTimes = new Stat("userAvgPortalAccessTimes", new Vector());
        
        threshChecker = new ThresholdChecker(this);		
		
		if (threshChecker != null)
		{
			thread = new Thread(threshChecker);	

			try
			{
				// A restarted bean only gets a new checker after shutdown() has cleared runThread.
				// Setting the flag before start() keeps the new thread from seeing false and
				// exiting at once.
				if (thread != null && !runThread) 
				{
					runThread = true; 
					thread.start();
				} 
			}
			catch (IllegalThreadStateException e)
			{  
	        	Debug.log("PortalAccessStatBean", 2, e);
	        	Debug.log("PortalAccessStatBean", 2, "\nThe class PortalAccessStatBean had an Illegal Thread State exception.");
			}		
		}
    }

    /**
     * All resources deactivated.
     * <p>
     * Also un-registers itself for the statistic-related portal events
     * and tells the threshold checker thread to stop.
     * 
     */
    public void shutdown()
    {
    	// Unregister this event with the Portal Event Manager
    	PortalEventManager.unRegisterEventListener(this, "com.novell.vo.event.PortalRequestBeginEvent");
    	PortalEventManager.unRegisterEventListener(this, "com.novell.vo.event.PortalRequestEndEvent");
    	PortalEventManager.unRegisterEventListener(this, "com.novell.vo.sessionManager.PortalSessionTimeoutEvent");
    	// The checker does not stop at once. It sees the flag only after its current sleep ends.
    	runThread = false;
    }

    /**
     * Obtains the average access time to the portal for all users.
     * 
     * @return the average access time to the portal for all users
     */    
    public Stat getPortalAvgAccessTime()
    {
        // The check runs on every read, so reading the statistic can post a threshold event.
        checkPortalAveAccessTimeThreshold();
        
        // Return the average access time to the portal
        return portalAvgAccessTime;
    }

    /**
     * Determines whether the average access time for all users has breached the 
     * configurable threshold value.  If the threshold is crossed in either direction then it
     * posts a PortalAveAccessThresholdEvent (PortalEventManager.postEvent(event)).  Otherwise, it
     * does nothing.
     * 
     * @return <code>false</code> if the threshold check is turned off, otherwise whether the
     * average access time is currently considered above the threshold
     */     
    protected boolean checkPortalAveAccessTimeThreshold()
    {
        if (portalAvgAccessTime.statConfigs != null) 
        {
        	EntityProperty threshCfg = null;
            EntityProperty doThresh = (EntityProperty)portalAvgAccessTime.statConfigs.get("DoThresholdCheck");
            
            if ((doThresh != null) && (!((Boolean)doThresh.getValue()).booleanValue()))
            {
            	return false;
            }
            
            threshCfg = (EntityProperty)portalAvgAccessTime.statConfigs.get("ThresholdInMs");

			//If the average access time to the portal is no longer above the configured threshold...
            if (aboveThreshold && (threshCfg != null)) 
            {
                if (((Long)portalAvgAccessTime.value).longValue() < ((Long)threshCfg.getValue()).longValue()) 
                {               	
                    aboveThreshold = false;
                    
                	// Notify anyone who cares that the portal's average access time has come from 
                	// above the threshold to below the threshold
                	PortalAveAccessThresholdEvent pttce = new PortalAveAccessThresholdEvent();
                    pttce.aboveThreshold = false;
                    pttce.eventTriggerValue = ((Long)portalAvgAccessTime.value).longValue();
                    pttce.thresholdValue = ((Long)threshCfg.getValue()).longValue();
					PortalEventManager.postEvent(pttce);
                }
            } 
            else if (threshCfg != null) 
            {
            	// if the average access time to the portal hasexceeded the 
            	// configured threshold...
            	
                if (((Long)portalAvgAccessTime.value).longValue() > ((Long)threshCfg.getValue()).longValue()) 
                {                 
                	aboveThreshold = true;

                	// Notify anyone who cares that the portal's average access time has come 
                	// from below the threshold to above the threshold
                	PortalAveAccessThresholdEvent pttce = new PortalAveAccessThresholdEvent();
                    pttce.aboveThreshold = true;
                    pttce.eventTriggerValue = ((Long)portalAvgAccessTime.value).longValue();
                    pttce.thresholdValue = ((Long)threshCfg.getValue()).longValue();					
                    PortalEventManager.postEvent(pttce);
                }
            }
        }

        // Also returned when no configuration or no threshold is present, so the result can be the
        // initial true without any check having taken place.
        return aboveThreshold;
    }
    
    /**
     * Obtains an XML report of the last five minutes of the portal's average access times 
     * (based on a sliding window).
     * <p>
     * The XML report will contain, per line...:
     *   <ul>
     *     <li>Average access times for each minute of the portal's existance</li>
     *     <li>Number of accesses for each minute of the portal's existance</li>
     *   </ul>
     * 
     * @return A Stat object, which holds an XML report of the last five minutes 
     * of the portal's average access times 
     * in both avg access time and # of access time
     */    
    public Stat getPortalAccessWindow()
    {
    	// Rebuilt on every call from the window set. The Stat is shared, so concurrent callers
    	// overwrite each other's value.
    	portalAccessWindow.value = lastFiveMinSet.getStats().getXMLData("PortalAccessWindow");
    	return portalAccessWindow;
    }
    
    /**
     * Obtains a user-by-user report of the user's average access time to the portal
     * based on their session.
     * <p>
     * The report will contain...
     * <ul> 
     *   <li>The user's DN</li>
     *   <li>The user's IP address</li>
     *   <li>The user's last access time to the portal</li>
     *   <li>The user's minimum access time to the portal</li>
     *   <li>The user's maximum access time to the portal</li>
     *   <li>The user's number of accesses to the portal</li>
     *   <li>The user's average access time to the portal</li>
     * </ul>	 
     * 
     * @return A Stat object, which holds a user-by-user report of the user's 
     * average access time to the portal based on their session.
     */            
    public Stat getUserAvgPortalAccessTimes()
    {       
        // A fresh Vector replaces the old report rather than clearing it, so a report handed out
        // earlier stays unchanged.
        userAvgPortalAccessTimes.value = new Vector();
        
        synchronized (portalSessions) 
        {       
	        Enumeration e = portalSessions.elements();
	        while (e.hasMoreElements()) 
	        {
	            PortalSession session = (PortalSession)e.nextElement();
	            if (session != null) 
	            { 
	            	// Slots are: 0 DN, 1 IP, 2 last, 3 min, 4 max, 5 count, 6 average. Slots 2 to
	            	// 4 show "Unknown" for a session that has not yet finished a request.
	            	String[] userAccessStats = new String[7]; 
	            	
	                userAccessStats[0] = session.getUserDN();
	                userAccessStats[1] = AuthenticationManager.getUserIPAddress(session);

	                userAccessStats[2] = (session.getAttribute(LAST_ACCESS_TIME) != null) ? session.getAttribute(LAST_ACCESS_TIME).toString() : "Unknown";
	                userAccessStats[3] = (session.getAttribute(MIN_ACCESS_TIME) != null) ? session.getAttribute(MIN_ACCESS_TIME).toString() : "Unknown";
	                userAccessStats[4] = (session.getAttribute(MAX_ACCESS_TIME) != null) ? session.getAttribute(MAX_ACCESS_TIME).toString() : "Unknown";
	                userAccessStats[5] = (((Integer)session.getAttribute(NUM_OF_ACCESSES)).toString());
	                	                
	                Object aveTime = session.getAttribute(AVE_ACCESS_TIME);
	                
	                long lAveTime = 0;
	                
	                if (aveTime != null) 
	                {
	                    lAveTime = ((Long)aveTime).longValue();
	                	
	                }
	                
	                // An average of 0 or less, including a missing one, is shown as "Unknown".
	                if (lAveTime > 0) 
	                {
	                	userAccessStats[6] = String.valueOf(lAveTime);
	                }
	                else 
	                {
	                    userAccessStats[6] = "Unknown";
	                }
	            	
	            	((Vector)userAvgPortalAccessTimes.value).addElement(userAccessStats);
	            }
	        }        
        }
        
        return userAvgPortalAccessTimes;
        
    }

    /**
     * Obtains the total number of accesses to the portal since it's re-start.
     * 
     * @return A Stat object, which holds the total number of accesses to the portal 
     * since it's re-start.
     */              
    public Stat getPortalAccessCount()
    {      
        return portalAccessCount;
    }

    
    /**
     * Checks to see if the incoming portal event is one that this module should be concerned with.
     * If so, then depending on the portal event type, accordingly delegates what needs to be done to handle
     * the event
     * 
     * @param event The incoming portal event that this module is registered to listen for         
     */
    public void onPortalEvent(PortalEvent event)
    {   	
    	if (event instanceof com.novell.vo.event.PortalRequestBeginEvent) 
        	this.recordPortalRequestBeginEvent((PortalRequestBeginEvent) event);
    	else if (event instanceof com.novell.vo.event.PortalRequestEndEvent)
    		this.recordPortalRequestEndEvent((PortalRequestEndEvent) event);
    	else if (event instanceof com.novell.vo.sessionManager.PortalSessionTimeoutEvent)
    		this.recordSessionTimeout((PortalSessionTimeoutEvent) event);
    }

//////////////////////////////////////////////////////////////
// PROTECTED METHODS
//////////////////////////////////////////////////////////////     
    
    /** 
     * Add times to the current up time stats of a users access to the portal
     * 
     * @param accessTime Duration of a user's time on the portal  
     */
    protected void recordPortalAccess(long accessTime)
    {
    	// Increment the total number of accesses to the portal
    	int portalAccessCountTemp = 0;
        
        // The count and the average are updated under one class-wide lock, so each average uses
        // the count taken for it.
        synchronized(PortalAccessStatBean.class)
        {
        	if (portalAccessCount.value != null)
        		portalAccessCountTemp = ((Integer)portalAccessCount.value).intValue();
        	
            ++portalAccessCountTemp;
            
            if (portalAccessCount != null)
            	portalAccessCount.value = new Integer(portalAccessCountTemp);
            else
            	Debug.log("PortalAccessStatBean", 3, "portalAccessCount is not instantiated and can't be updated.");

        // Update the average time they spent on the portal
        {
            long portalAvgAccessTimeTemp = 0;
            
            if (portalAvgAccessTime.value != null) 
            {
            	portalAvgAccessTimeTemp = ((Long)portalAvgAccessTime.value).longValue();
            }
            
            // Running mean: new = (old * (n-1) + x) / n, using integer division. Example: old 100,
            // n 3, x 160 gives (200 + 160) / 3 = 120. n must be at least 1, and n is the count
            // taken just above.
            portalAvgAccessTimeTemp = (portalAvgAccessTimeTemp * (portalAccessCountTemp  - 1) + accessTime) / portalAccessCountTemp;

            if (portalAvgAccessTime != null)
            	portalAvgAccessTime.value = new Long(portalAvgAccessTimeTemp);
            else
            	Debug.log("PortalAccessStatBean", 3, "portalAvgAccessTime is not instantiated and can't be updated.");
        }
        }

        // Opens a new window when none exists or the current one has expired. Each access is then
        // added to the newest window.
        if (null == currentWindow || currentWindow.isExpired())
        {
            currentWindow = new StatWindow();
            lastFiveMinSet.update(currentWindow);
        }
        currentWindow.add(accessTime);
    }
    
    /**
     * Records the current begin access time of the user's access to the portal.
     * 
     * @param brre the incoming request begin event
     */
    protected void recordPortalRequestBeginEvent(PortalRequestBeginEvent brre)
    {
    	// Make sure that the incoming event is not null
    	if (brre != null)
    	{
    		PortalSession session = brre.getSession();
    		
    		// Make sure that the event has a session associated with it
    		if (session != null)
    		{
   	            // Overwritten on each begin, so overlapping requests in one session measure from
   	            // the latest begin only.
   	            session.setAttribute(BEGIN_ACCESS_TIME, new Long(brre.getTimeStamp()));
   	            
   	            // Increment the # of accesses for the current session
   	            int numOfAccesses = 0;
   	            Object o = session.getAttribute(NUM_OF_ACCESSES);
   	            
   	            if (o != null)
   	            	numOfAccesses = ((Integer)o).intValue();
   	            
   	            // The per-session count is raised at the begin of a request, while the average is
   	            // updated at its end. The end handler therefore uses this count as n.
   	            ++numOfAccesses;
   	            session.setAttribute(NUM_OF_ACCESSES, new Integer(numOfAccesses));
   	            
   	            // Add the session to the collection of user sessions that is used for
   	            // obtaining the statistics in the function call, getUserAvgPortalAccessTimes().
   	            portalSessions.put(brre.getSession().getId(), session);
    		}
    		else
            	Debug.log("PortalAccessStatBean", 3, "Portal Request Begin Event's Portal Session is null.");
    	}
    	else
        	Debug.log("PortalAccessStatBean", 3, "Portal Request Begin Event is null.");
    }
    
    /**
     * Records the current end access time of the user's access to the portal.
     * 
     * @param brre the incoming request end event
     */
    protected void recordPortalRequestEndEvent(com.novell.vo.event.PortalRequestEndEvent brre)
    {
    	// Make sure that the incoming event is not null
    	if (brre != null)
    	{
    		PortalSession session = brre.getSession();
    		
    		// Make sure that the event has a session associated with it
    		if (session != null)
    		{
	            Object o = session.getAttribute(BEGIN_ACCESS_TIME);
	
	            if (o != null) 
	            {
	                long lBeginTime = ((Long)o).longValue();
	                // Duration in ms is the end stamp minus the stored begin stamp. If the clocks
	                // disagree this can be negative.
	                long lAccessTime = brre.getTimeStamp() - lBeginTime;
	                
	                session.setAttribute(LAST_ACCESS_TIME, new Long(lAccessTime));  
	                
	                o = session.getAttribute(MIN_ACCESS_TIME);
	                
	                if (null == o || ((Long)o).longValue() > lAccessTime)
	                    session.setAttribute(MIN_ACCESS_TIME, new Long(lAccessTime));
			            
	                o = session.getAttribute(MAX_ACCESS_TIME);
	                
	                if (null == o || ((Long)o).longValue() < lAccessTime) 
	                    session.setAttribute(MAX_ACCESS_TIME, new Long(lAccessTime));            
	                
	                int numOfAccesses = 0;
	                
	                o = session.getAttribute(NUM_OF_ACCESSES);
	                
	                if (o != null) 
	                {
	                    numOfAccesses = ((Integer)o).intValue();
	                }
	                
	                o = session.getAttribute(AVE_ACCESS_TIME);
	                
	                long lAveAccessTime = 0;
	                
	                if (o != null) 
	                {
	                    lAveAccessTime = ((Long)o).longValue();
	                }

	                // Same running mean as in recordPortalAccess(), with n taken from the count
	                // raised at begin. Example: average 50, n 2, access 70 gives (50 + 70) / 2 =
	                // 60. If several begins come before one end, n is larger than the number of
	                // finished requests.
	                long aveAccessTime = (lAveAccessTime * (numOfAccesses - 1) + lAccessTime) / numOfAccesses;	               
	                session.setAttribute(AVE_ACCESS_TIME, new Long(aveAccessTime)); 
					                
	                recordPortalAccess(lAccessTime);
	            } 
	            else 
	            {
	            	Debug.log("PortalAccessStatBean", 3, "Portal Request End Event's Portal Session's BEGIN_ACCESS_TIME was not found.");
	            }	
    		}
    		else
            	Debug.log("PortalAccessStatBean", 3, "Portal Request End Event's Portal Session is null.");
    	}
    	else
        	Debug.log("PortalAccessStatBean", 3, "Portal Request End Event is null.");
    }
    
    /**
     * Removes the session from the list of active sessions since it has been removed 
     * by the portal session manager.
     * 
     * @param pste the incoming session timeout event
     */
    protected void recordSessionTimeout(PortalSessionTimeoutEvent pste)
    {
    	if (null != pste)
    	{
    		// Sessions stay in the table until they time out, so ended but unexpired sessions
    		// still appear in the per-user report.
    		portalSessions.remove(pste.getSession().getId());
    	}
    }
}
