/*
 * Keeps a table of child gadget instances for an abstract container and writes them all into one
 * XML stream. getData rereads the subclass's getGadgetAssignments only when the page inheritance
 * reports a last-changed time newer than lastChangeTime. It then splits the children three ways:
 * some are rendered inline on the request thread, some are started on GadgetGetDataThread workers
 * and collected through a GadgetGetDataThreadList, and the rest are reported with a timed-out tag.
 * processRequest applies window-state request parameters, stores them in the user's scheme
 * settings and can drop a child from the shared gadgetInfos table.
 */
package com.novell.vo.gadgetManager;

import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.configManager.GadgetAssignment;
import com.novell.vo.configManager.Inheritance;
import com.novell.vo.configManager.Scheme;
import com.novell.vo.debug.Debug;
import com.novell.vo.event.GetDataBeginEvent;
import com.novell.vo.event.GetDataEndEvent;
import com.novell.vo.event.PortalEventManager;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

/**
 *  This class needs to be redefined by classes that actually want to hold
 *  other Gadget Instances.
 */
abstract public class ContainerGadget extends BaseGadgetInstance 
{
	static final String DEBUG_ID = "ContainerGadget";
	
	public final static String CONTAINED_GADGETS = "ContainedGadgets";

	/**
	 * Names of the request parameters read by processRequest. Each value is passed to
	 * GadgetManager.getExactGadgetInstance, the same lookup createGadgetInfos does with a service
	 * name.
	 */
	public final static String MAXIMIZE_GADGET_PARAM = "maxWnd";
	public final static String MINIMIZE_GADGET_PARAM = "minWnd";
	public final static String REMOVE_GADGET_PARAM = "remWnd";
	public final static String FORCE_GADGET_READ_PARAM = "ForceRead";
	
	/**
	 * Written inside a child's Gadget element in place of its data when that child's worker thread
	 * timed out, either during this request or during an earlier one.
	 */
	public final static String TIMEDOUT_ERROR_TAG = "<TimedOutError/>";  

	protected String schemeType = null;
    protected String schemeSelectionType = null;
    protected String schemeSelectionPosition = null;
    protected String [] schemeColumnWidths = null;

    protected String headerLayout = null;
    protected String headerAlignment = null;
    protected String footerLayout = null;
    protected String footerAlignment = null;
		
	/**
	 * Table of the contained gadgets' GadgetInfos, keyed by service name.
	 */
	protected transient Hashtable gadgetInfos     = null;
	/**
	 * The inheritance last-changed time seen at the last build or refresh of gadgetInfos. For
	 * example, with 100 stored, a reported 120 rereads the assignments and stores 120, while a
	 * reported 100 keeps the table as it is.
	 */
	long lastChangeTime = 0;

	public void init(String[] arguments) {}

	/**
	 *	Call this method to destroy all active gadget threads.
	 */
	
	public void destroyActiveGadgetThreads() 
	{
		// Only threads saved on a GadgetInfo are reached here, and getData saves a thread only
		// after it times out. A table that was never built means there is nothing to stop.
		if( gadgetInfos != null )
		{
			Enumeration enumeration = gadgetInfos.elements();
			while( enumeration.hasMoreElements() )
			{
				GadgetGetDataThread gdt = ((GadgetInfo)enumeration.nextElement()).getSavedGadgetGetDataThread();
				if( gdt != null && gdt.isAlive() )
				{
					Debug.log( DEBUG_ID, 1, "Destroying Thread: " + gdt.getName() );
					gdt.stop();
				}
			}
		}
	}
	
	/**
	 *  Handles a request to "Maximize", "Minimize", "Remove" or force a read of
	 *  a given gadget instance in this container gadget.
	 *
	 *  @param	req	the request holding the gadget instance parameters
	 */
	public void processRequest( HttpServletRequest req ) throws GadgetInstanceException 
	{

		// At most one of the four parameters takes effect per request, checked in the order
		// maximize, minimize, remove, read. If both maxWnd and minWnd are sent, only the maximize
		// runs.
		String maxWnd = req.getParameter( MAXIMIZE_GADGET_PARAM );
		String minWnd = req.getParameter( MINIMIZE_GADGET_PARAM );
		String remWnd = req.getParameter( REMOVE_GADGET_PARAM );
		String read = req.getParameter( FORCE_GADGET_READ_PARAM );

		if ( maxWnd != null )
		{
			GadgetInstance gadgetI = GadgetManager.getExactGadgetInstance(maxWnd, session );
			if ( gadgetI != null )
			{
				// On a single-gadget device the window state is left unchanged. Only an
				// ObjectSchemeGadget container records the chosen instance, and other containers
				// only update the stored assignment below.
				if ( session.isSingleGadgetDevice() )
				{
					// A single gadget device shows only the selected gadget instance
					if ( this instanceof ObjectSchemeGadget )
						((ObjectSchemeGadget) this).setSingleGadgetInstance( gadgetI );
				}
				else
				{
					gadgetI.setWindowState("max");
				}
				// The in-memory window state has already changed by this point. The minimized flag
				// is stored in the directory only when the assignment may be overwritten.
				GadgetAssignment ga = gadgetI.getGadgetAssignment();
				if ( ga.isAssignmentOverwriteable() )
				{
					ga.setMinimized( false );
					Scheme scheme = ga.getScheme();
                    try {
                        // Uses the session's directory connection and user DN. A
                        // PortalDirectoryException is logged and the request goes on with the
                        // in-memory change kept.
                        scheme.writeUserRWSchemeSettings( AuthenticationManager.getConnection(session ), session.getUserDN(), 5 );
                    } catch( PortalDirectoryException pde ) {
                        Debug.log( DEBUG_ID, 3, pde );
                    }
				}
			}
		}
		else if ( minWnd != null )
		{
			GadgetInstance gadgetI = GadgetManager.getExactGadgetInstance(minWnd, session );
			if ( gadgetI != null )
			{
				gadgetI.setWindowState("min");
				GadgetAssignment ga = gadgetI.getGadgetAssignment();
				if ( ga.isAssignmentOverwriteable() )
				{
					ga.setMinimized( true );
					Scheme scheme = ga.getScheme();
                    try {
                        scheme.writeUserRWSchemeSettings( AuthenticationManager.getConnection(session ), session.getUserDN(), 5 );
                    } catch( PortalDirectoryException pde ) {
                        Debug.log( DEBUG_ID, 3, pde );
                    }
				}
			}
		}
		else if ( remWnd != null )
		{
			GadgetInstance gadgetI = GadgetManager.getExactGadgetInstance(remWnd, session );
			if ( gadgetI != null )
			{
				// Removal hides the assignment by moving it to the "Hidden" location and
				// minimizing it, stores that, then drops the child from this container's table.
				// Unlike maximize and minimize, this path does not check
				// isAssignmentOverwriteable.
				gadgetI.setWindowState("min");
				try 
				{
					GadgetAssignment ga = gadgetI.getGadgetAssignment();
					ga.setLocation( "Hidden" );
					ga.setMinimized( true );
					Scheme scheme = ga.getScheme();
                    try {
                        scheme.writeUserRWSchemeSettings( AuthenticationManager.getConnection(session ), session.getUserDN(), 5 );
                    } catch( PortalDirectoryException pde ) {
                        Debug.log( DEBUG_ID, 3, pde );
                    }
					removeContainedGadgetInstance(gadgetI);
				} 
				catch (GadgetInstanceException e) 
				{
                    // A GadgetInstanceException here comes from a child that is not in this
                    // container's table. It is only logged.
                    Debug.log( DEBUG_ID, 1, e );
				}
			}
		}
		else if ( read != null )
		{
            GadgetInstance gadgetI = GadgetManager.getExactGadgetInstance(read, session );
			if ( gadgetI != null )
			{
				// The flag is read by getData, where it sends an asynchronous child that timed out
				// earlier back to the inline path instead of the timed-out tag.
				gadgetI.setForceRead( true );
			}	
		}
	}


	protected void minimizeAllGadgets() 
	{
		// getContainedGadgets refreshes the table first. Only the in-memory window state changes
		// here, and nothing is written to the scheme.
		Vector gadgets = getContainedGadgets();
		if ( gadgets != null ) 
		{
			for (int i = 0; i < gadgets.size(); i++ )
			{
				GadgetInstance gadgetI = (GadgetInstance) gadgets.elementAt(i);
				if ( gadgetI != null )
				{
					gadgetI.setWindowState( "min" );
				}
			}
		}
	}

    /**
     *  This method gets all the data using a GadgetInstance state to define
     *  if data is to be read serially or asynchronously.  
     *
     *  The synchronous method gets the data of the contained gadget
     *  for this container using the same thread.
     *
     *  The asynchronous method gets the data of the contained gadget
     *  using its own thread.  See the GadgetGetDataThread class for more
     *  information.
     */
	public void getData( 
        HttpServletRequest request, 
        BufferedWriter writer, 
        Document dataDocument
    ) throws GadgetInstanceException {
		
		// Holds the buffered output of each worker thread as it is collected.
		StringWriter xmlw = null;
		try
		{
			// The container's start tag comes first. IO failures on the start or end tag are only
			// logged, and the children are still written.
			writeGadgetXMLStartTag(writer);
		}
		catch (IOException ioex)
		{
			Debug.log( DEBUG_ID, 1, ioex );
		}
		
		long startTime;
		Vector syncGadgets = new Vector();
		Vector timedOutGadgets = new Vector();
		GadgetGetDataThreadList waitingGadgets = new GadgetGetDataThreadList();
        GadgetInfo gadgetInfo;
        GadgetInstance gadgetInstance;
		long changedTime = 0;
        // The container's own filter selects the page inheritance that gives the change timestamp.
        // A null inheritance leaves changedTime at 0, so an existing table is not refreshed.
        Inheritance inh = ConfigManager.buildMyPage(session, getFilter() );
        if ( null != inh ) 
			changedTime = inh.getLastChangedTime();
		
		if ( null == gadgetInfos ) 
		{
			Vector gadgets = getGadgetAssignments();
			if ( gadgets != null ) 
				createGadgetInfos(gadgets);
			// Set even when the subclass returns no assignments. In that case gadgetInfos stays
			// null and the next call tries to build it again.
			lastChangeTime = changedTime;
		} 
		else if( changedTime > lastChangeTime ) 
		{ 
			Vector gadgets = getGadgetAssignments();
			if ( gadgets != null ) 
			{ 
				updateGadgetInfos(gadgets);
				lastChangeTime = changedTime;
			} 
		}


		if (null != gadgetInfos) 
        {            
			Enumeration enumeration = gadgetInfos.elements();
			while (enumeration.hasMoreElements()) 
			{
				gadgetInfo = (GadgetInfo)enumeration.nextElement();
				// Asynchronous and maximized children get a worker thread unless they timed out
				// earlier. Every other child, synchronous or not maximized, is rendered inline. A
				// minimized inline child gets only its tags and action icons, because callGetData
				// runs only for "max".
				if ( gadgetInfo.isAsynchronous() &&
                    gadgetInfo.getGadgetInstance().getWindowState().equals("max") ) 
				{
					if ( gadgetInfo.isTimedOut() )  
					{
						if ( gadgetInfo.getGadgetInstance().isForceRead() ) 
						{
							syncGadgets.addElement(gadgetInfo);
						}

						else if ( gadgetInfo.getGadgetInstance().getDataFromLastTry())
						{   
							// the data of the earlier thread is not written here
							GadgetGetDataThread gadgetDataThread  = gadgetInfo.getSavedGadgetGetDataThread();
							if( gadgetDataThread.isFinished() )
							{
							}
						}
						else
						{
							// a timed out thread without a forced read: the page
							// only reports that the gadget timed out
							timedOutGadgets.add( gadgetInfo );
						}
					}
					else 
					{
						// Every worker is created and started before any inline child is rendered,
						// so the threads run while the inline loop writes. The thread is
						// registered with the list only after start.
						GadgetGetDataThread gadgetThread = getGadgetGetDataThread( waitingGadgets, gadgetInfo, request );
						gadgetThread.start();
						waitingGadgets.addWaiting(gadgetThread);
					}
				}
				else 
				{
					syncGadgets.addElement(gadgetInfo);
				}
			}

			for (int i = 0; i < syncGadgets.size(); i++) 
			{
				gadgetInfo = (GadgetInfo)syncGadgets.elementAt(i);
				gadgetInstance = gadgetInfo.getGadgetInstance();
				startTime = System.currentTimeMillis();
				StringBuffer sb = new StringBuffer(40);
				sb.append("Getting data for ");
				sb.append(gadgetInstance.getGadgetAssignment().getAssignmentName());
				Debug.log(DEBUG_ID, 3, sb.toString());

				try {
					// Each child is wrapped in its own Gadget element: the start tag, any custom
					// assignment config tags, the action icons, then the data.
					writer.write( GadgetManager.createGadgetXMLStartTag(gadgetInstance, request, session ) );
					String xmlConfigData = GadgetManager.createCustomAssignmentConfigTags(gadgetInstance );
					if ( xmlConfigData != null &&  xmlConfigData.length()!= 0 )
						writer.write( xmlConfigData );
					
					try {

						String gadgetActions = GadgetManager.getGadgetInstanceActionIconsXML(request, gadgetInstance);
						if ( gadgetActions != null )
							writer.write(gadgetActions);
                        
						if ( gadgetInstance.getWindowState().equals("max") ) 
						{
                            // post a GetDataBegin Event
					        PortalEventManager.postEvent( new GetDataBeginEvent( gadgetInfo ) );
                            // GetDataBeginEvent is posted before the call. If callGetData throws,
                            // the catch below takes over and no GetDataEndEvent is posted for that
                            // child.
                            GadgetManager.callGetData(gadgetInstance, request, writer, dataDocument);
                            // post a GetDataEnd Event
					        PortalEventManager.postEvent( new GetDataEndEvent( gadgetInfo ) );
						}
					} 
					catch ( Exception e) {
                        Debug.log( DEBUG_ID, 1, e );
					}
					finally {
						// The finally block closes the child's element even when fetching its data
						// failed, so the XML stays balanced.
						writer.write("</Gadget>");
					}
				} 
				catch (IOException e) {
                    Debug.log( DEBUG_ID, 1, e );
				}
				catch ( Exception e) {
                    Debug.log( DEBUG_ID, 1, e );
				}
				
                // timerTrack for this gadget
				long elapsedTime = System.currentTimeMillis() - startTime;
				gadgetInfo.setLastResponseTime(elapsedTime);
				StringBuffer sb2 = new StringBuffer(60);
				sb2.append("GetData for ");
				sb2.append(gadgetInstance.getGadgetAssignment().getAssignmentName());
				sb2.append(" took ");
				sb2.append(gadgetInfo.getLastResponseTime());
				Debug.log( DEBUG_ID, 3, sb2.toString());
			}
			
			// process non-timed out threads
			while (!waitingGadgets.isFinished()) 
			{
				GadgetGetDataThread  gadgetDataThread  = waitingGadgets.getNextReady();
				if( null != gadgetDataThread ) 
				{
					xmlw  = gadgetDataThread.getStringWriter();
					gadgetInfo = gadgetDataThread.getGadgetInfo();
					gadgetInstance = gadgetInfo.getGadgetInstance();
					try {
						writer.write(GadgetManager.createGadgetXMLStartTag(gadgetInstance, request, session));
						String xmlConfigData = GadgetManager.createCustomAssignmentConfigTags(gadgetInstance );
						if ( xmlConfigData != null &&  xmlConfigData.length()!= 0 )
							writer.write( xmlConfigData );	
						String gadgetActions = GadgetManager.getGadgetInstanceActionIconsXML(request, gadgetInstance);
						if ( gadgetActions != null )
							writer.write(gadgetActions);
						try {
							// Copies the worker's buffered output into the response inside the
							// child's element.
							writer.write( xmlw.toString() );
						} 
						catch ( Exception e) {
							Debug.log( DEBUG_ID, 1, e );
						}
						finally {
							writer.write("</Gadget>");
						}
					} 
					catch (IOException ioex) {
						Debug.log( DEBUG_ID, 1, ioex );
					}
				}
			}
			
			//  list timed out threads
			while( waitingGadgets.hasMoreTimedOut() ) 	
			{
				// Each worker that timed out during this request is marked and saved on its
				// GadgetInfo. On the next request the child goes to timedOutGadgets, or inline if
				// a read is forced, and destroyActiveGadgetThreads can reach the thread.
				GadgetGetDataThread  gadgetDataThread  = waitingGadgets.getNextTimedOut();
				gadgetInfo = gadgetDataThread.getGadgetInfo() ;
				gadgetInfo.setTimedOut( true );
				gadgetInfo.saveTimedOutGadgetGetDataThread( gadgetDataThread );
				gadgetInstance = gadgetInfo.getGadgetInstance();
				try {
						writer.write(GadgetManager.createGadgetXMLStartTag(gadgetInstance, request, session));
						String xmlConfigData = GadgetManager.createCustomAssignmentConfigTags(gadgetInstance );
						if ( xmlConfigData != null &&  xmlConfigData.length()!= 0 )
							writer.write( xmlConfigData );	
						try {
							writer.write( TIMEDOUT_ERROR_TAG );
						} 
						catch ( Exception e) {
							Debug.log( DEBUG_ID, 1, e );
						}
						finally {
							writer.write("</Gadget>");
						}
						
				}
				catch ( Exception e) { 
						Debug.log( DEBUG_ID, 1, e );
				}
			}

			// Children that had already timed out before this request and were not forced to read
			// again get only config tags and the timed-out tag, with no action icons.
			for( int k = 0; k < timedOutGadgets.size(); k++ ) 
			{
				gadgetInstance = ((GadgetInfo)timedOutGadgets.elementAt(k)).getGadgetInstance();
				try {
						writer.write(GadgetManager.createGadgetXMLStartTag(gadgetInstance, request, session));
						String xmlConfigData = GadgetManager.createCustomAssignmentConfigTags(gadgetInstance );
						if ( xmlConfigData != null &&  xmlConfigData.length()!= 0 )
							writer.write( xmlConfigData );
							
						try {
							writer.write( TIMEDOUT_ERROR_TAG );
						} 
						catch ( Exception e) {
							Debug.log( DEBUG_ID, 1, e );
						}
						finally {
							writer.write("</Gadget>");
						}
				}
				catch ( Exception e) {
					Debug.log( DEBUG_ID, 1, e );
				}
			} 
		}
		
		try
		{
			writeGadgetXMLEndTag( writer );
		}
		catch (IOException ioex)
		{
			Debug.log( DEBUG_ID, 1, ioex );
		}
	}
	
	/**
	 *  Inserts all gadgetInfos with their proper gadget instances.
	 */
	protected void createGadgetInfos(Vector gadgets)
	{
		if (null != gadgets) 
		{
			GadgetInstance gadgetInstance  = null;
			
			// Each call replaces the whole table, so earlier entries are dropped. If two
			// assignments share a service name, the later one overwrites the earlier entry.
			gadgetInfos = new Hashtable();

			for (int i = 0; i < gadgets.size(); i++) 
			{
				GadgetAssignment ga = (GadgetAssignment) gadgets.elementAt(i);
				if (null != ga) 
				{
					// An instance the session already holds for this service name is reused, and a
					// new one is created only when none exists. In both cases this container
					// becomes its parent.
					gadgetInstance = GadgetManager.getExactGadgetInstance(ga.getServiceName(), session );
					if (null == gadgetInstance)
					{
						gadgetInstance = GadgetManager.createGadgetInstance(ga,session );
					}
					if (null != gadgetInstance) 
					{         
                        gadgetInstance.setParentInstance(this);
                        GadgetInfo gadgetInfo = new GadgetInfo(gadgetInstance);
						if (null != gadgetInfo) 
						{
							// The service name is set as the key in the Hashtable since that is the unique identifier
							gadgetInfos.put(ga.getServiceName(), gadgetInfo );
						} 
						else 
						{
							StringBuffer sb = new StringBuffer(70);
							sb.append("Could not create a GadgetInfo for: ");
							sb.append(ga.getGadgetDN());
                            Debug.log( DEBUG_ID, 1, sb.toString());
						}
					} 
					else 
					{
						StringBuffer sb = new StringBuffer(70);
						sb.append("Could not create a GadgetInstance for:  ");
						sb.append(ga.getGadgetInstanceClass());
                        Debug.log( DEBUG_ID, 1, sb.toString());
					}
				} 
				else 
				{
                    Debug.log( DEBUG_ID, 1, "Could not get Gadget Assignment inside ContainerGadget.createGadgetInfos()");
				}
			}
		}
	}

	protected void updateGadgetInfos(Vector gadgets)
	{
		if ( null != gadgets) 
		{
            GadgetInstance gadgetInstance  = null;
			if (null != gadgetInfos) 
			{
				Enumeration enumeration = gadgets.elements();
				while (enumeration.hasMoreElements()) 
				{
					GadgetAssignment ga = (GadgetAssignment)enumeration.nextElement();
					// For an existing entry the instance is kept, and its assignment is swapped
					// only when it is a different object (reference comparison), so per-instance
					// state such as the window state survives the refresh.
					GadgetInfo gadgetInfo = (GadgetInfo) gadgetInfos.get(ga.getServiceName());                        
					if (null != gadgetInfo) 
					{
						gadgetInstance = gadgetInfo.getGadgetInstance();
						if ( gadgetInstance.getGadgetAssignment() != ga )
							gadgetInstance.setGadgetAssignment( ga );
					} 		
					else 
					{
						// New assignments are added the same way createGadgetInfos adds them.
						gadgetInstance = GadgetManager.getExactGadgetInstance(ga.getServiceName(), session );
						if (null == gadgetInstance)
						{
                            gadgetInstance = GadgetManager.createGadgetInstance(ga,session );
						}
						if (null != gadgetInstance) 
						{
							gadgetInstance.setParentInstance(this);
                            gadgetInfo = new GadgetInfo(gadgetInstance);
							if (null != gadgetInfo) 
							{
								gadgetInfos.put(ga.getServiceName(), gadgetInfo);
							} 
						} 
					}
				}
			} 
			else 
			{
				createGadgetInfos(gadgets);
			}

			if (null != gadgetInfos) 
			{
				Enumeration enumeration = gadgetInfos.elements();
				while (enumeration.hasMoreElements())  
				{
					GadgetInfo gadgetInfo = (GadgetInfo)enumeration.nextElement();
					gadgetInstance = gadgetInfo.getGadgetInstance();
					GadgetAssignment ga = gadgetInstance.getGadgetAssignment();
					// The second pass drops entries whose assignment is no longer in the new list,
					// using Vector.contains and so equals. An assignment whose gadget DN matches
					// this fixed value is always kept.
					if ( !gadgets.contains(ga ) && !ga.getGadgetDN().equals("System.GadgetManagerInheritableAreaGadgetInstanceClass"))
                        try {
                            removeContainedGadgetInstance(gadgetInstance);
                        } catch (GadgetInstanceException gie) {
                            Debug.log( DEBUG_ID, 1, gie);
                        }
				}
			}
		}
	}

    /** 
	 * Asks this ContainerGadget if it has been assigned a GadgetAssignment.
	 */
    boolean isContainedGadgetAssignment(GadgetAssignment ga)
	{
		if (null != gadgetInfos) 
		{
			// Membership is by service name, the table's key. The result is false before the table
			// has been built.
			return gadgetInfos.containsKey(ga.getServiceName());
		}
		return false;
	}
	
	public void delegate(GadgetInstance ask, GadgetInstance ans) 
	{
		((GadgetInfo) gadgetInfos.get(ask.getGadgetInstanceID())).delegate(ans);
	}
	
	public void restoreDelegator(GadgetInstance ask) 
	{
		((GadgetInfo) gadgetInfos.get(ask.getPrimary().getGadgetInstanceID()))
		  .returnToDelegator(this);
	}
	
	public String getFilter() 
	{
		// Reads the user filter string from this container's own scheme. It is the argument given
		// to ConfigManager.buildMyPage when checking for changes.
		return getGadgetAssignment().getScheme().getUserFilterString();
	}
	
	public void setFilter(String filter)
	{
	    getGadgetAssignment().getScheme().setUserFilterString(filter);
	}


	/**
	 *	Returns a vector of GadgetAssignment objects which will represent
	 *  all the subordinate gadgets for this container.
	 */
	public abstract Vector getGadgetAssignments();
	
	public GadgetGetDataThread getGadgetGetDataThread(GadgetGetDataThreadList waitingGadgets,
                                                      GadgetInfo gadgetInfo,
                                                      HttpServletRequest req) 
	{
		// Returns an unstarted thread bound to the shared wait list. Subclasses can override this
		// to supply another thread type, and getData starts it.
		return new GadgetGetDataThread(waitingGadgets, gadgetInfo, req); 
	}

    public void getStylesheetAndResourceSets(HttpServletRequest request,
											 StylesheetSetMap gadgetStylesheets,
											 ResourceSetMap gadgetResourceBundles)
	{ 
		GadgetInfo gadgetInfo;
		GadgetInstance gadgetInstance;
		// Refreshes the table first, then gathers stylesheets and resources only from maximized
		// children.
		updateGadgetInfos();
		if (null != gadgetInfos) 
		{
            Enumeration enumeration = gadgetInfos.elements();
            while (enumeration.hasMoreElements()) 
            {
                gadgetInfo = (GadgetInfo)enumeration.nextElement();
                gadgetInstance = gadgetInfo.getGadgetInstance();
                if (gadgetInstance.getWindowState() == "max") 
                	gadgetInstance.getStylesheetAndResourceSets(request, gadgetStylesheets, gadgetResourceBundles);
            }
		}
	} 
	
	//  be sure gadgetInfos is initialized
    void updateGadgetInfos()
	{
        // Shared by getStylesheetAndResourceSets, getContainedGadgets and setRequestedDataType. It
        // follows the same timestamp rule as getData: build when absent, reread only when strictly
        // newer.
        if (null == gadgetInfos) 
		{
			createGadgetInfos(getGadgetAssignments());
			Inheritance inh = ConfigManager.buildMyPage(session, getFilter());
			if ( null != inh ) 
				lastChangeTime = inh.getLastChangedTime();
		}
		else 
		{
			long changedTime = 0;
			Inheritance inh = ConfigManager.buildMyPage(session, getFilter() );
			if ( null != inh ) 
				changedTime = inh.getLastChangedTime();
			if ( changedTime > lastChangeTime ) 
			{ 
				Vector gadgets = getGadgetAssignments();
				if ( gadgets != null ) 
				{ 
					updateGadgetInfos(gadgets);
					lastChangeTime = changedTime;
				} 
			}
        }  
	}
	
	Vector getContainedGadgets() 
	{
		// Returns a new Vector of instances in Hashtable enumeration order, not assignment order,
		// or null when no table exists.
		Vector gadgets = null;
        updateGadgetInfos();
		if (null != gadgetInfos) 
		{
			gadgets = new Vector();
			Enumeration enumeration = gadgetInfos.elements();
			while (enumeration.hasMoreElements()) 
			{
				gadgets.addElement( ( (GadgetInfo) enumeration.nextElement()).getGadgetInstance());
			}
		}
		return gadgets; 
	}

    // like getContainedGadgets, but without updating the gadget infos first
	Vector getContainedGadgetsAlreadyLoaded()
	{
		// Reads the current table as it stands, so it may hold assignments that changed since the
		// last refresh.
		Vector gadgets = null;
		if (null != gadgetInfos) 
		{
			gadgets = new Vector();
			Enumeration enumeration = gadgetInfos.elements();
			while (enumeration.hasMoreElements()) 
			{
				gadgets.addElement( ( (GadgetInfo) enumeration.nextElement()).getGadgetInstance());
			}
		}
		return gadgets; 
	}

    public String getSchemeType() 
	{
        // When unset, the default "1 Column" is stored and returned from then on.
        if (schemeType == null)
            schemeType =  "1 Column";
        return schemeType;
    }

	public void removeContainedGadgetInstance(GadgetInstance instance) throws GadgetInstanceException { 

		// Throws when the table is absent, the instance is null or its service name is not a key.
		// Removing the same instance twice therefore throws the second time.
		if( null == gadgetInfos  || null == instance || 
            ! gadgetInfos.containsKey( instance.getGadgetAssignment().getServiceName()) ) {
			// the instance was not defined as a contained gadget.
			throw new GadgetInstanceException();
		}
		else  { 
			gadgetInfos.remove( instance.getGadgetAssignment().getServiceName() );
		} 
	}

	public void setRequestedDataType(String requestedDataType) 
	{
        // assure the current state of subordinate gadgets
		updateGadgetInfos();
        // The data type is passed only to maximized children after a refresh, then set on the
        // container itself.
        if (null != gadgetInfos) 
		{
            Enumeration enumeration = gadgetInfos.elements();
            while (enumeration.hasMoreElements()) 
			{
                GadgetInstance gadgetInstance = ((GadgetInfo)enumeration.nextElement()).getGadgetInstance();
                if (gadgetInstance.getWindowState() == "max") 
				{
                    gadgetInstance.setRequestedDataType(requestedDataType);
                }
            }
        }
        super.setRequestedDataType( requestedDataType);
	}
}
