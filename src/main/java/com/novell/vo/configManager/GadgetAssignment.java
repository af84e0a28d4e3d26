package com.novell.vo.configManager;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.serviceProviders.NPSMacroParser;
import com.novell.vo.sessionManager.PortalSession;
import com.novell.xml.util.XMLUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Node;

/** <p>This class encapsulates the gadget assignment data.  It
 * implements a Comparator interface so that a list of GadgetAssignment
 * objects may be sorted using Collections.sort().  It is sorted by 
 * priority (the order in which the gadgets are drawn on the page, with
 * a lower priority the higher and a higher priority the lower on the page).  
 * The Cloneable interface and Serializable interfaces 
 * help if there is a need to copy or serialize the object.
 */
public class GadgetAssignment
		implements Comparator, java.lang.Cloneable, Serializable 
{
	/** The XML tag used to store and retrieve the XML when persisting the
	 * GadgetAssignment object. */
	public static final String 	GADGET_ASSIGNMENT_XML_TAG = "gadget_assignment";

	/** Assignment name configuration record key. */
	public static final String ASSIGNMENT_NAME = "Assignment Name";
	/** Assignment ID configuration record key. */
	public static final String ASSIGNMENT_ID = "Assignment ID";
	/** Service name key. */
	public static final String SERVICE_NAME = "Service Name";
	/** Gadget ID configuration record key. */
	public static final String GADGET_ID = "Gadget GUID";
	/** Gadget DN configuration record key. */
	public static final String GADGET_DN = "Gadget DN";
	/** Gadget Instance Class configuration record key. */
	public static final String GADGET_INSTANCE_CLASS = "Gadget Instance Class";
	/** Place on page layout configuration record key. */
	public static final String LOCATION = "Location";
	/** Page location header configuration record key. */
	public static final String LOCATION_HEADER = "Header";
	/** Page location body configuration record key. */
	public static final String LOCATION_BODY = "Body";
	/** Page location footer configuration record key. */
	public static final String LOCATION_FOOTER = "Footer";
	/** Page location hidden configuration record key. */
	public static final String LOCATION_HIDDEN = "Hidden";
	/** Configuration record key of column assignment default. */
	public static final String COLUMN = "Column";
	public static final String COLUMN1 = "Column 1";
	public static final String COLUMN2 = "Column 2";
	public static final String COLUMN3 = "Column 3";
	/** Priority of which gadget assignment is drawn on the page
     * (lower priority is 'higher' on the page). 
     */
	public static final String PRIORITY = "Priority";
	/** Length of the gadget assignment priority in the configuration
     * record (fixed length of space allocated for priority).
     */
	public static final int PRIORITY_LENGTH = 10;
	/** Indicates whether the gadget is inside a frame or not.  The gadget
     * itself controls its outside style if it is not contained within a
     * frame.
     */
	public static final String HAS_FRAME = "Has Frame";
	/** Default value for "has frame" */
	public static final boolean HAS_FRAME_DEFAULT = true;
	/** Indicates whether the gadget assignment characteristics can be
     * overwritten by payloads.  These include the assignment name,
     * location, column, has frame, and any overwritable properties in
     * the gadget assignment record.  These values are set for the entire
     * service.
     */
	public static final String ASSIGNMENT_OVERWRITEABLE = "Assignment Overwriteable";
	/** Default value for "assignment overwriteable" */
	public static final boolean ASSIGNMENT_OVERWRITEABLE_DEFAULT = false;
	/** Indicates whether the gadget properties are
     * user configurable.  Values are stored for the receiving user.
     */
	public static final String ASSIGNMENT_USER_CONFIGURABLE = "Assignment User Configurable";
	/** Default value for "assignment user configurable" */
	public static final boolean ASSIGNMENT_USER_CONFIGURABLE_DEFAULT = false;
	/** Indicates whether this assignment is built from a service or the
     * client created it (and is sending it as a payload for the user).
     */
	public static final String SERVICE_ASSIGNMENT = "Service Assignment";
	/** Default value for "service assignment" */
	public static final boolean SERVICE_ASSIGNMENT_DEFAULT = true;	

	/** Indicates whether this assignment is minimized or not. */
	public static final String MINIMIZED = "Minimized";
	/** Minimized default. */
	public static final boolean MINIMIZED_DEFAULT = false;
	public static final String ALLOW_TEARAWAY = "AllowTearaway";
	public static final boolean ALLOW_TEARAWAY_DEFAULT = false;

	/** Tear-away width configuration record key. */
	public static final String TEARAWAY_WIDTH = "TearawayWidth";
	/** Tear-away height configuration record key. */
	public static final String TEARAWAY_HEIGHT = "TearawayHeight";
	
	public static final int UNLIMITED = 0;
	public static final int NO_GADGET_ID = 0;
	public static final int NO_ASSIGNMENT_ID = 0;
	
	/** The value in the configuration is a
     * "unique id" which can be used to identify the gadget assignment
	 * in which the current gadget is the "parent gadget."  This way
     * when it replicates itself, it can instantiate the same "parent
     * assignment" for each replicated copy of the gadget.
     */
	public static final String PARENT_ASSIGNMENT_ID = "ParentAssignmentID";
	/** Any new custom assignment configuration settings besides the main fields */
	public static final String CUSTOM_CONFIG_XML_TAG = "custom_config";
	
	public static final String REGISTRATION_KEY = "RegistrationKey";
    
	/** Gadget dn.  The dn for this gadget is the dn of the gadget
	 * that implements the gadget assignment object.  The serviceName refers
	 * to the gadget ID which is an alias. */
	private String m_szGadgetDN = null;
	/** gadget GUID used for lookup of gadget dn. */
	private String m_gadgetID = null;
	/** This is the assignment ID in the Gadget_Assignment table. */
	private long m_gadgetAssignmentID = NO_ASSIGNMENT_ID;
	/** Place on the page to show gadget.  These values should
     * correspond to the enumeration above. 
     */
	private String m_location = LOCATION_BODY;
	/** Column on which the gadget resides. */
	private String m_column = COLUMN1;
	/** Priority by which the gadget is drawn on the page. */
	private int m_priority = Integer.MAX_VALUE;
	/** Collection of SystemConfig.Setting objects */
	private ConfigData m_gadgetConfig = new ConfigSettings();
	/** Flag indicating whether a gadget is inside a frame or not */
	private boolean m_bHasFrame = HAS_FRAME_DEFAULT;
	/** Scheme containing this gadget assignment object. */
	private Scheme m_parentScheme = null;
	/** Assignment name.  Note this is only used when the gadget assignment
     * has been put on its own line (it does not correspond to the
     * gadget name).  The assignment name corresponds to the customer or
     * integrator naming the assignment (i.e. "Company News")
     */
	private String m_assignmentName = null;

	/** HashMap of assignment display values by language */
	private HashMap m_hmAssignmentDisplayValues = null;
	/** Used to cache values of the assignment name which
     * have macros processed (to avoid reparsing a reread macro -- 
     * more efficient).
     */
	private String m_sProcessedAssignmentName = null;

	/** Service name saved with this assignment.  If this value
     * exists, it wil be used to send to the client.
     */
	private String m_serviceName = null;
	/** This value is used to map original service name of this service
     * to its new value in the case when the service has copies under
     * different aliases.
     */
	private String m_originalServiceName = null;
	/** Indicates whether this gadget was added by the user or was added
     * by the system.
     */
	private boolean m_bGadgetAddedByUser = false;
	/** Indicates whether the assignment characteristics can be overwritten
     * by the client payload.
     */
	private boolean m_bAssignmentOverwriteable = false;
	/** Indicates whether an assignment is user configurable. */
	private boolean m_bIsUserConfigurable = false;
	/** Indicates whether this assignment was built from a service. */
	private boolean m_bServiceAssignment = SERVICE_ASSIGNMENT_DEFAULT;	

	private boolean m_bMinimized = MINIMIZED_DEFAULT;
	private boolean m_bAllowTearaway = ALLOW_TEARAWAY_DEFAULT;
	/** "Tear away" gadget width characteristic. */
	private int m_iTearawayWidth = UNLIMITED;
	/** "Tear away" gadget height characteristic. */
	private int m_iTearawayHeight = UNLIMITED;
	
	/** The parent assignment ID related replicated gadget belongs to.  This is saved so
     * that when the gadget gets replicated, it will have the same assignment ID as its
     * "parent gadget" so the assignment's settings can be used for that gadget (like 
     * assignment name, location, column, priority, etc).
     */
	private String m_sParentAssignmentID = null;
	/** The location where the custom assignment config properties are stored. */
	private ConfigData m_customAssignmentConfig = new ConfigSettings();
	/** All gadget instances support table data */
	private String	  m_bSupportsTableData = "true";
	/** Most gadget instances do not support a full height technique */
	private String	  m_bSupportsFullFrame = "false";
	/** This is the Java class that can generate the HTML data for the gadget instance. */
	private String	  m_gadgetInstanceClass = null;
	/** Instance arguments for the gadget. */
	private String[] m_gadgetInstanceArgs = null;
	/** The class name of the iManager Gadget */
	private String   m_gadgetClass = null;
	/** Class arguments of the iManager Gadget */
	private String[]  m_gadgetArgs  = null;
	/** This is a list of device types for which this assignment
	 * may be displayed.
	 */
	private ArrayList m_supportedDevices = null;
	
	/** Registration key */
	private String m_sRegistrationKey = null;	
	
	/** A list of services this service is chained to. */
	private List m_chainedServices = null; 				
	/** A reference to the gadget assignment that helps initialize this job. */	
	private GadgetAssignment m_jobInitiatorAssignment = null; 
	/** A reference to the job assignment */
	private GadgetAssignment m_jobAssignment = null;
	
	/** Comparator interface to allow collections to sort on priority.
	 * @param o1	First GadgetAssignemnt to be compared
	 * @param o2	Second GadgetAssignment to be compared
	 * @return	-1 if the Priority of the first item is less than the second
	 * 	0  if the Priorities are same
	 *  1 if the Priority in the first item is greater than priority of second
     */
	public int compare(Object o1, Object o2) 
	{
		GadgetAssignment ga1;
		GadgetAssignment ga2;
		
		ga1 = (GadgetAssignment)o1;
		ga2 = (GadgetAssignment)o2;
		
		// Ties return 0, so Collections.sort keeps equal priorities in their existing order, since
		// it is a stable sort.
		if(ga1.getIntPriority() < ga2.getIntPriority()) {
			return -1;		
		} else if(ga1.getIntPriority() == ga2.getIntPriority()) {
			return 0;
		}
		
		return 1;
	} 
	
	/** Function that is used to compare two objects of type Gadget Assignment
	 */
	public boolean equals(Object o) 
	{
		// Equality rests only on the unique id, compared ignoring case; assignments without a
		// scheme both yield "Invalid" and so compare equal. A non-GadgetAssignment argument throws
		// ClassCastException rather than returning false.
		GadgetAssignment ga1;
		ga1 = (GadgetAssignment)o;
		String sID1 = ga1.getUniqueID();
		String sID2 = this.getUniqueID();
		if(sID1 != null && sID2 != null) {
			if(sID2.equalsIgnoreCase(sID1)) {
				return true;
			}
		}
		return false;
	}
	
	/** Retrieve the distinguished name of the gadget attached to this assignment.
	 * @return a String containing the distinguished name.
	 */
	public String getGadgetDN()
	{
		return m_szGadgetDN;
	}
	
	/** Set the distinguished name of the gadget attached to this assignment.
	 * @param szDN	Distinguished name of the gadget.
	 */
	public void setGadgetDN(String szDN)
	{
		m_szGadgetDN = szDN;
	}
	
	/** Retrieve the gadget ID attached to this assignment.
	 * @return the gadget ID
     */
	public String getGadgetID()
	{
		return m_gadgetID;
	}
	
	/** Set the gadget ID attached to this assignment.
	 * @param szGadgetID	ID of the new gadget associated to this assignment.
     */
	public void setGadgetID(String szGadgetID)
	{
		m_gadgetID = szGadgetID;
	}
	
	/** Retrieve the location of this gadget (using the enumeration values).
	 * @return Location value
     */
	public String getLocation()
	{
		return m_location;
	}
	
	/** Set the location of the gadget attached to this assignment. 
	 * @param aLocation	Location of new gadget version of gadget
     */
	public void setLocation(String aLocation)
	{
		m_location = aLocation;
	}
	
	/** Retrieve the column number of the gadget which pertains to the
     * column.  Note that there is a legacy setting in the record which
     * deals with the column number (the column is concatenated 10
     * spaces to position to insert in gadget assignment table).  The
     * return value does not reflect this.
     * @return Column location of the gadget
     */
	public String getColumn()
	{
		return m_column;
	}
	
	/** Set the column number of the gadget which pertains to the
     * column.  Note that there is a legacy setting in the record which
     * deals with the column number (the column is concatenated 10
     * spaces to position to insert in gadget assignment table).  The
     * return value does not reflect this.
     * @param col	new column number of the gadget
     */
	public void setColumn(String col)
	{
		m_column = col;
	}
	
	/** Retrieve the priority of the gadget assignment (where, within
     * any column, this gadget assignment will be drawn on the screen
     * -- lower priority is 'higher' on the screen).
     * @return gadget assignment priority.
     */
	public int getIntPriority()
	{
		return m_priority;
	}
	
	/** Set the priority of the gadget assignment (where, within
     * any column, this gadget assignment will be drawn on the screen
     * -- lower priority is 'higher' on the screen).
     * @param pri gadget assignment priority.
     */
	public void setIntPriority(int pri)
	{
		m_priority = pri;
	}
	
	/** Retrieve the priority of the gadget assignment (where, within
     * any column, this gadget assignment will be drawn on the screen
     * -- lower priority is 'higher' on the screen).
     * @return gadget assignment priority.
     */
	public String getPriority()
	{
		return String.valueOf(m_priority);
	}
	
	/** Set the priority of the gadget assignment (where, within
     * any column, this gadget assignment will be drawn on the screen
     * -- lower priority is 'higher' on the screen).
     * @param pri gadget assignment priority.
     */
	public void setPriority(String pri)
	{
		// A null or non-numeric priority sorts the assignment last by using Integer.MAX_VALUE, for
		// example "x1" becomes 2147483647.
		if ( null != pri ) {
			try
			{
				m_priority = Integer.parseInt(pri);
			}
			catch(NumberFormatException e)
			{
				m_priority = Integer.MAX_VALUE;		
			}
		}
		else
		{
			m_priority = Integer.MAX_VALUE;		
		}
	}

	/** Retrieve the ID of the gadget assignment in the records.
     * It is used to retrieve the custom assignment properties.
     * @return Gadget Assignment ID.
     */
	public long getGadgetAssignmentID()
	{
		return m_gadgetAssignmentID;
	}
	
	/** Set the ID of the gadget assignment in the records.
     * It is used to retrieve the custom assignment properties.
     * @param id Gadget Assignment ID.
     */
	public void setGadgetAssignmentID(long id)
	{
		m_gadgetAssignmentID = id;
	}
	
	/** Retrieve the gadget config reference.  This object is used for
     * presenting gadget config properties.
     * @return gadget configuration data.  
     */
	public ConfigData getGadgetConfig()
	{
		return m_gadgetConfig;
	}
	
	/** Set the gadget config reference.
     * This object is used for presenting the gadget config info.
     */
	public void setGadgetConfig(ConfigData settings)
	{
		m_gadgetConfig = settings;
	}

	/** Retrieve the custom assignment config record.  This object is used for
     * presenting custom assignment config info.
     * @return custom assignment config record.
     */
	public ConfigData getCustomAssignmentConfig()
	{
		return m_customAssignmentConfig;
	}
	
	/** Set he custom assignment config record.
     * This object is used for presenting the custom config info.
     */
	public void setCustomAssignmentConfig(ConfigData settings)
	{
		m_customAssignmentConfig = settings;
	}

	/** Retrieve the gadget instance value as to whether the gadget
     * has a frame around it or not.
     * @return "true" if the gadget is contained inside a frame, "false" if not.
     */
	public boolean hasFrame()
	{
		return m_bHasFrame;
	}
	
	/** Set whether the gadget instance has a frame around it or not.
     * @param flag "true" if the gadget instance is contained inside a frame,
     *   "false if not"
     */
	public void setHasFrame(boolean flag)
	{
		m_bHasFrame = flag;
	}
	
	/** Retrieve the gadget instance value as to whether the gadget 
     * is minimized or not.
     * @return "true" if the gadget is minimized, "false" if not.
     */

	public boolean getMinimized()
	{
		return m_bMinimized;
	}

	
	/** Set the gadget instance minimized setting.
     * @param flag "true" if the gadget instance is minimized, "false" if visible.
	 */
	public void setMinimized(boolean flag)
	{
		m_bMinimized = flag;
	}

	public boolean allowTearaway()
	{
		return m_bAllowTearaway;
	}

	public void setAllowTearaway(boolean flag)
	{
		m_bAllowTearaway = flag;
	}

	public int getTearawayWidth()
	{
		return m_iTearawayWidth;
	}

	public void setTearawayWidth(int iWidth)
	{
		m_iTearawayWidth = iWidth;
	}

	public int getTearawayHeight()
	{
		return m_iTearawayHeight;
	}

	public void setTearawayHeight(int iHeight)
	{
		m_iTearawayHeight = iHeight;
	}


	/** Get the scheme this gadget assignment belongs to.
     * @return scheme containing the gadget assignment.
     */
	public Scheme getScheme()
	{
		return m_parentScheme;
	}
	
	/** Set the scheme this gadget assignment belongs to.
     * @param sch scheme the gadget assignment belongs to.
     */
	public void setScheme(Scheme sch)
	{
		m_parentScheme = sch;
	}
	
	/** Get the GadgetInstance Class (the java class that can generate
     * the data).
     */
	public String getGadgetInstanceClass()
	{
		return m_gadgetInstanceClass;
	}
	
	/** Set GadgetInstance Class
     * @param GadgetInstanceClass the java class that can generate
     * the data.
     */
	public void setGadgetInstanceClass(String GadgetInstanceClass)
	{
		m_gadgetInstanceClass = GadgetInstanceClass;
	}
	
	/** Retrieve the name of the Gadget Definition Class.
     */
	public String getGadgetClass()
	{
		return m_gadgetClass;
	}
	
	/** Set the name of a new Gadget Class.  This value
     * is the name of the Gadget Definition Class.
     */
	public void setGadgetClass(String GadgetClass)
	{
		m_gadgetClass = GadgetClass;
	}
	
	/** Retrieve the gadget class instance arguments (those used
     * by the Java instance).  This will be an array of property string
     * initializers. 
     */
	public String[] getGadgetInstanceArgs()
	{
		return m_gadgetInstanceArgs;
	}
	
	/** Set the gadget class instance arguments (those used
     * by the Java instance).  This will be an array of property string
     * initializers. 
     */
	public void setGadgetInstanceArgs(String [] GadgetInstanceArgs)
	{
		m_gadgetInstanceArgs = GadgetInstanceArgs;
	}
	
	/** Retrieve the gadget class definition arguments (those used
     * by the static Gadget Class). This will be an array of property string
     * initializers. 
     */	
	public String[] getGadgetArgs()
	{
		return m_gadgetArgs;
	}
	
	/** Set the gadget class definition arguments (those used
     * by the static Gadget Class). This will be an array of property string
     * initializers. 
     */
	public void setGadgetArgs(String[] GadgetArgs)
	{
		m_gadgetArgs = GadgetArgs;
	}

	/** Retrieve the optional assignment name given to the gadget at
     * its assignment point (i.e. "Alerts from Org A").
     */
	public String getAssignmentName()
	{
		return m_assignmentName;
	}
	
	/** Retrieve the optional assignment name given to the gadget at its
     * assignment point (i.e. "Alerts from Org A"). This function
     * defaults to the assignment name if no display is found for the
     * assignment.
     * @param session session to get user locales to pull out
     * the correct client display name.
     */
	public String getAssignmentDisplayName(PortalSession session)
	{
		String sDisplayName = null;
		// With no display map the plain assignment name is used without looking at locales.
		if((null == m_hmAssignmentDisplayValues) ||
				0 == m_hmAssignmentDisplayValues.size())
		{
			sDisplayName = m_assignmentName;
		} 
		else
		{
			// Else look through the languages
			Locale [] userLocales = null;
			if(null != session)
			{
				userLocales = session.getLocales();
			}
			if((null == userLocales) || (0 == userLocales.length))
			{
				sDisplayName = m_assignmentName;
			} 
			else
			{
				String sLangCode = null;
				String sOutput = null;
				// Locales are tried in the user's preference order and the first non-empty
				// translation wins; with no match the plain name is returned.
				for(int i = 0; i < userLocales.length; i++)
				{
					// Have to see if there is an appropriate language for the user
					// preferred locale
					sLangCode = ConfigManager.getLanguageCode(userLocales[i]);
					sOutput = (String)m_hmAssignmentDisplayValues.get(sLangCode);
					if(null != sOutput && 0 != sOutput.length())
					{
						return sOutput;
					}
				}
				// else, just return the standard assignment name
				sDisplayName = m_assignmentName;
			}
			
		}
		return sDisplayName;
	}
	
	/** Retrieve a HashMap mapping assignment display values for different languages.  
    */
	public HashMap getAssignmentDisplayNameMap() { return m_hmAssignmentDisplayValues; }
	
	
	/** Will get the assignment name with macros parsed.  The processed name will
     * get cached, so subsequent requests for the processed assignment 
     * name will not reparse.  The parsed assignment name is also XML escaped.
     * @param session user session
     * @return parsed cached assignment name
     */
	public String getProcessedAssignmentName(PortalSession session)
	{
		// The cached result is built once per name, using the first session seen; later calls with
		// other sessions or locales get the same string until setAssignmentName clears it. A null
		// name is never cached, so each call tries again.
		if(null == m_sProcessedAssignmentName)
		{
			if(null != m_assignmentName)
			{
				// Have to get the name to display
				
				// Handle parsing the NPS macros
				String sTempDisplayValue = getAssignmentDisplayName(session);
				sTempDisplayValue = NPSMacroParser.parseMacroString(sTempDisplayValue, session, false);
				m_sProcessedAssignmentName = XMLUtil.escape(sTempDisplayValue);
			}
		}
		return m_sProcessedAssignmentName;
	}
	
	/** Set the optional assignment name given to the gadget at
     * its assignment point (i.e. "Alerts from Org A").  (This function
     * also resets the cached value for the processed assignment name.)
     */
	public void setAssignmentName(String asname)
	{
		// The cache is cleared so the next getProcessedAssignmentName reparses the new name;
		// setting the display map does not clear it.
		m_sProcessedAssignmentName = null;
		m_assignmentName = asname;
	}
	
	/**
     * Set the assignment name map.
     */
	public void setAssignmentDisplayNameMap(HashMap newMap) { m_hmAssignmentDisplayValues = newMap;}
	
	/** Retrieve the service name of the gadget.  Falls back to the
     * unique ID when no service name is set.
     * @return Gadget Name.
     */
	public String getServiceName()
	{
		// An empty service name is treated like null and falls back to the unique id.
		if ( null != m_serviceName && m_serviceName.length() !=0 )
		{
			return m_serviceName;
		}
		else
			return getUniqueID();
	}
	
	/** Set the new service name (id) of the gadget.
     * @param name Service name.
     */
	public void setServiceName(String name)
	{
		m_serviceName = name;
	}

	/** This function will return the "old" service name associated
     * with this assignment (kept when the service name gets renumbered).
     */
	public String getOriginalServiceName() { return m_originalServiceName; }
	
	/** Set the original service name.
     */
	public void setOriginalServiceName(String orgServiceName)
	{ 
		m_originalServiceName = orgServiceName; 
	}
	
	/** Has the gadget been added by the user (user can add gadgets to the page)?
     * @return "true" if the gadget was added by the user, "false" if not. 
     */
	public boolean getGadgetAddedByUser() { return m_bGadgetAddedByUser; }
	
	/** Set whether the gadget has been added by the user.
     * @param flag "true" if the gadget was user-added, "false" if it was system added.
     */
	public void setGadgetAddedByUser(boolean flag) { m_bGadgetAddedByUser = flag; }
	
	/** Get the boolean indicating whether the assignment characteristics
     * can be overwritten by a client payload.
     * @return boolean indicating whether assignment characteristics can
     * be overwritten.
     */
	public boolean isAssignmentOverwriteable() { return m_bAssignmentOverwriteable; }
	
	/** Set whether the assignment characteristics can be overwritten
     * by a client payload.
     * @param flag indicating whether assignment characteristics can
     * be overwritten. 
     */
	public void setIsAssignmentOverwriteable(boolean flag) { m_bAssignmentOverwriteable = flag; }
	
	/** Get the boolean indicating whether user assignments are user configurable.
     * @return boolean indicating whether user assignments are user configurable.
	 */
	public boolean getIsUserConfigurable() { return m_bIsUserConfigurable; }

	/** Get the boolean indicating whether user assignments are user configurable.
     * For community schemes only the community owner may configure.
     * @return boolean indicating whether user assignments are user configurable.
	 */
	public boolean getIsUserConfigurable(PortalSession session) 
	{
		boolean bRtn = m_bIsUserConfigurable;
		
		// This needs a parent scheme when the flag is set; in a community scheme only the owner
		// may configure, and with no community GUID the stored flag stands.
		if (m_bIsUserConfigurable && m_parentScheme.isCommunity() )
		{
			String com_id = m_parentScheme.getCommunityGUID();
			if (com_id != null) {
			 	CmConfigManager cmngr = ConfigManager.getCommunity(com_id);
				boolean isOwner = cmngr.isOwner(session);
				if ( isOwner ) {
					bRtn = true;
				} else{
					bRtn = false;
				}
			}
		}
		return bRtn;
	}
	/** Set whether user assignments are user configurable.
     * @param flag indicating whether user assignments are user configurable
     * or not.  If user configured, then values are stored per user.
     */
	public void setIsUserConfigurable(boolean flag) { m_bIsUserConfigurable = flag; }

	/** Get the boolean indicating whether this is a service assignment or not. 
     * @return boolean indicating whether was built from a service or payload.
     */
	public boolean getIsServiceAssignment() { return m_bServiceAssignment; }
	
	/** Set whether this is built from a service or from a payload.
     * @param flag indicating whether was built from a service or payload.
     */
	public void setIsServiceAssignment(boolean flag) { m_bServiceAssignment = flag; }
	
	/** Does the assignment have a configuration set?
     * @return "true" if it has custom configuration attributes, "false" if not.
     */
	public boolean hasGadgetConfig()
	{
		if(null == m_gadgetConfig || m_gadgetConfig.isEmpty())
		{
			return false;
		}
		return true;
	}
	
	/** Write all the settings (currently saved as XML).  Settings without
	 * values are dropped before writing.
	 * @param pconnection Portal Connection
	 * @param szFDN PCO identifier of the record being written
	 * @throws PortalDirectoryException if directory failure occurs
	 */
	public void writeConfigSettings(PortalConnection pconnection, String szFDN) throws PortalDirectoryException
	{
		// The settings are copied before empty settings are removed, so the pruning never alters
		// m_gadgetConfig held by this assignment.
		ConfigSettings settings = (ConfigSettings)m_gadgetConfig.copy(); // have to do a pass-by-value or setting will be wrong
		Vector vSettingsToRemove = new Vector();
		Setting s = null;
		
		// Get the config settings
		Iterator e = settings.getSettingsCollection().iterator();
	
		// Settings are gathered first and removed after the loop because removing by name while
		// iterating the live collection could upset the iterator.
		while(e.hasNext()) {
			s = (Setting)e.next();
			Vector v = s.getValues();
			// A setting whose value vector is null is kept here, unlike the user read/write
			// writer, which drops it.
			if(v != null) {
				if(v.isEmpty()) {
					vSettingsToRemove.add(s);	
				}
			}
		}

		if(!vSettingsToRemove.isEmpty()) {
			Enumeration enumToRemove = vSettingsToRemove.elements();	
			Setting sToRemove = null;
			while (enumToRemove.hasMoreElements()) {
				sToRemove =  (Setting)enumToRemove.nextElement();
				settings.removeSetting(sToRemove.getName());		
			}
		}
		
		ObjectConfigRecord orec = new ObjectConfigRecord(settings);
		// The scheme's FDN is passed as the record FDN and szFDN as the PCO id, which is the
		// reverse of the user read/write call below.
		writeConfigSettings(settings, orec, pconnection, m_parentScheme.getFDN(), szFDN, "bhConfig");
		
	}
	
	/**
	 * Writes the user read/write settings.  For non-community schemes the
	 *   inherited values are stripped before writing; community schemes are
	 *   written through the community manager.
     */
	public void writeUserRWConfigSettings(PortalConnection pconnection, String szFDN, PortalSession userSession) throws PortalDirectoryException
	{
		// Community schemes (context 1) skip the inherited-value stripping and are saved through
		// the community manager instead of the directory.
		int iComRWContext = 0;
		if (m_parentScheme.isCommunity()) {
			iComRWContext = 1;
		}
		
		ConfigSettings settings = (ConfigSettings)m_gadgetConfig.copy(); // have to do a pass-by-value or setting will be wrong
		
		if (iComRWContext == 0) {
		
			Vector vSettingsToRemove = new Vector();
			Setting s = null;
		
			// Get the config settings
			Iterator e = settings.getSettingsCollection().iterator();
	
			while(e.hasNext()) {
				s = (Setting)e.next();
				Vector v = s.getValues();
				if(v != null) {
					if(v.isEmpty()) {
						vSettingsToRemove.add(s);	
					} else {
				
						boolean bCumulative = s.getCumulative();
						boolean bAllInherited = true;
						// Cumulative settings keep their local values and lose only inherited
						// ones; for example values {A inherited, B local} are written as {B}.
						if (bCumulative) {
							// remove only the inherited values
							Vector vSettingValuesToRemove = new Vector();
							Enumeration enumSVTR = v.elements();
							while (enumSVTR.hasMoreElements()) {
								SettingValue sv = (SettingValue)enumSVTR.nextElement();
								if (sv.getInheritedFromParent() == true) {
									vSettingValuesToRemove.add(sv);
								}							
							}
							// now remove inherited values from Setting s;
							if (!vSettingValuesToRemove.isEmpty()) {
								v.removeAll(vSettingValuesToRemove);
								s.setValues(v);
								
							}
						} else {
							// check whether all of these values are inherited
							bAllInherited = true;							
							Enumeration enumSVTR = v.elements();
							while (enumSVTR.hasMoreElements()) {
								SettingValue sv = (SettingValue)enumSVTR.nextElement();
								if (sv.getInheritedFromParent() == false) {
									bAllInherited = false;
									break;
								}							
							}
							// if bAllInherited, then we want to remove the entire setting object
							if (bAllInherited) {
								vSettingsToRemove.add(s);
							
							}
						
						
						}
					
					}
				
						
				} else {
					vSettingsToRemove.add(s);
				}
			}

			if(!vSettingsToRemove.isEmpty()) {
				Enumeration enumToRemove = vSettingsToRemove.elements();	
				Setting sToRemove = null;
				while (enumToRemove.hasMoreElements()) {
					sToRemove =  (Setting)enumToRemove.nextElement();
					settings.removeSetting(sToRemove.getName());		
				}
			}
		}
		
		ObjectConfigRecord orec = new ObjectConfigRecord(settings);
	
		if (iComRWContext == 1) {
			
			// The long assignment and scheme ids are narrowed to int for the record; values past
			// the int range wrap.
			orec.setGadgetID((int)m_gadgetAssignmentID);
			orec.setObjectGUID(m_parentScheme.getObjectID());
			orec.setPCO(ConfigManager.getPCOID());
			orec.setSchemeID((int)m_parentScheme.getSchemeID());
			orec.setType(3);
			// The community manager is told there is nothing to save when the live config is
			// empty, judged before pruning and not on the copy.
			boolean bNothingToSave = true;
			if ((m_gadgetConfig != null) && !m_gadgetConfig.isEmpty()) {
				bNothingToSave = false;
			}

			String my_szCommunityGuid = m_parentScheme.getCommunityGUID();
			// Without a community GUID nothing is written for a community scheme and no error is
			// raised.
			if (my_szCommunityGuid != null) {
			 	CmConfigManager cmngr = ConfigManager.getCommunity(my_szCommunityGuid);
				cmngr.writeSchemeGadgetSettings(userSession, cmngr.lookupScheme(m_parentScheme.getObjectID()), orec, bNothingToSave);
			 
			}

		} else {
			writeConfigSettings(settings, orec, pconnection, szFDN, ConfigManager.getPCOID(), "bhConfigRW");
		}
		
	}

	/** Write all the settings (currently saved as XML) for another object.
	 * @param pconnection Portal Connection to access directory data
	 * @param szFDN FDN of the configuration record
	 * @param pcoID requested PCO
	 * @throws PortalDirectoryException if directory failure occurs
	 */
	public void writeOtherObjectConfigSettings(PortalConnection pconnection, String szFDN, 
				String pcoID) throws PortalDirectoryException{
		// This writes the live settings object without pruning empty values, and casts it, so
		// m_gadgetConfig must be a ConfigSettings.
		writeConfigSettings(new ObjectConfigRecord((ConfigSettings)m_gadgetConfig), pconnection, szFDN, pcoID, "bhConfig");
	}
	
	/** Write all custom gadget assignment configuration settings.  Empty
     * settings cause the record to be deleted.
     * @param orec ObjectConfigRecord
	 * @param pconnection Portal Connection
     * @param szFDN FDN of the PCO
	 * @throws PortalDirectoryException if directory failure occurs
     */
	public void writeConfigSettings(ObjectConfigRecord orec, 
		PortalConnection pconnection, String szFDN, String pcoID, String xmlTag) throws PortalDirectoryException
	{
		writeConfigSettings((ConfigSettings)m_gadgetConfig, orec, pconnection, szFDN, pcoID, xmlTag);
	}
	
	  
    /** Write all custom gadget assignment configuration settings.  Empty
     * settings cause the record to be deleted.
     * @param settings SystemConfig.ConfigSettings
     * @param orec ObjectConfigRecord
     * @param pconnection Portal Connection
     * @param szFDN FDN of the PCO
     * @throws PortalDirectoryException if directory failure occurs
     */	
	public void writeConfigSettings(ConfigSettings settings, ObjectConfigRecord orec, 
		PortalConnection pconnection, String szFDN, String pcoID, String xmlTag) throws PortalDirectoryException
	{		
		
		orec.setGadgetID((int)m_gadgetAssignmentID);
		orec.setObjectGUID(m_parentScheme.getObjectID());
		orec.setPCO(pcoID);
		orec.setSchemeID((int)m_parentScheme.getSchemeID());
		
		// Type 3 marks scheme gadget config records; deleteCommanderConfig uses type 8 for
		// commander records.
		orec.setType(3);

		// Covert domDocument into XML before saving records
		orec.convertDOMtoXML();
		
		// Delete the record if there are no settings, otherwise write it
		ObjectConfig ocfg = new ObjectConfig(pcoID, szFDN, xmlTag);
		
		// An empty or null settings object deletes the record, so writing a config with no
		// remaining values clears it from the directory.
		if ((settings == null) || settings.isEmpty())
		{
			ocfg.deleteRecord(pconnection, orec);			
		}
		else
		{
			ocfg.writeRecord(pconnection, orec);
		}
	}
	
	/** Function to delete scheme-based configuration settings (from the directory).
     * @param pconnection PortalConnection object with the directory.
     * @param szFDN PCO identifier of the record
     */
	public void deleteConfigSettings(PortalConnection pconnection, String szFDN)
		throws PortalDirectoryException
	{
		deleteConfigSettings(pconnection, m_parentScheme.getFDN(), szFDN, "bhConfig");
	}
    
    /** This function deletes the user read/write configuration. */
    public void deleteUserRWConfigSettings(PortalConnection pconnection, String szFDN)
	throws PortalDirectoryException  {
        deleteConfigSettings(pconnection, szFDN, ConfigManager.getPCOID(), "bhConfigRW"  );
    }

	/** This function deletes configuration for other objects. */
	public void deleteOtherObjectConfigSettings(PortalConnection pconnection, String szFDN, String szpcoID)
		throws PortalDirectoryException
	{
		deleteConfigSettings(pconnection, szFDN, szpcoID, "bhConfig");
	}

	/** Function to delete configuration settings from the directory.  This
     * can also delete user configuration.
     * @param pconnection PortalConnection object with the directory.
     * @param szFDN string containing the FDN of the property record
	 * @param pcoID PCO
     */
	public void deleteConfigSettings(PortalConnection pconnection, String szFDN, String pcoID, String xmlTag)
		throws PortalDirectoryException
	{
		ObjectConfigRecord orec = new ObjectConfigRecord();
		orec.setGadgetID((int)m_gadgetAssignmentID);
		orec.setObjectGUID(m_parentScheme.getObjectID());
		orec.setPCO(pcoID);
		orec.setSchemeID((int)m_parentScheme.getSchemeID());
		
		orec.setType(3);
		
		ObjectConfig ocfg = new ObjectConfig(pcoID, szFDN, xmlTag);
		ocfg.deleteRecord(pconnection, orec);
	}
	
	
	/** Function to delete commander-based configuration settings (from the directory).
     * @param pconnection PortalConnection object with the directory.
     * @param szFDN string containing the FDN of the property record
	 * @param pcoID PCO
     */
	public void deleteCommanderConfig(PortalConnection pconnection, String szFDN, String pcoID, String xmlTag)
		throws PortalDirectoryException
	{
		ObjectConfigRecord orec = new ObjectConfigRecord();
		orec.setGadgetID((int)m_gadgetAssignmentID);
		orec.setObjectGUID(m_parentScheme.getObjectID());
		orec.setPCO(pcoID);
		orec.setSchemeID((int)m_parentScheme.getSchemeID());
		
		orec.setType(8);
		
		ObjectConfig ocfg = new ObjectConfig(pcoID, szFDN, xmlTag);
		ocfg.deleteRecord(pconnection, orec);
	}
	
	/** Function to obtain a list of all of this gadget assignment properties
     * in the form of a ConfigData object that can be presented to the
     * user.
     * @return ConfigData object containing gadget specific settings
     */
	public ConfigData getAssignmentProperties()
	{
		ConfigData settings = new ConfigSettings();
		return getAssignmentProperties(settings);
	}
	
	/** Function to obtain a list of all of this gadget assignment properties
     * in the form of a ConfigData object that can be presented to the
     * user.
     * @param orec configuration record to build the settings from
     * @return ConfigData object containing gadget specific settings
     */
	public ConfigData getAssignmentProperties(ObjectConfigRecord orec)
	{
		ConfigData settings = new ConfigSettings(orec, "gadget_assignment");
		return getAssignmentProperties(settings);
	}
	/** Function to obtain a list of all of this gadget assignment properties
     * in the form of a ConfigData object that can be presented to the
     * user.
     * @param settings ConfigData object pre-existing list of settings (to be overwritten)
     * @return ConfigData object containing gadget specific settings
     */
	public ConfigData getAssignmentProperties(ConfigData settings)
	{
		// Obtain the assignment details
		if((null == m_hmAssignmentDisplayValues) ||
				0 == m_hmAssignmentDisplayValues.size())
		{
			settings.addSettingValue(ASSIGNMENT_NAME, m_assignmentName);
		} 
		else
		{
			Vector vValues = new Vector();
			vValues.add(new SettingValue(m_assignmentName, m_hmAssignmentDisplayValues));
			settings.addNewSetting(ASSIGNMENT_NAME, vValues,
					true /* dynamic gadget name */, false /* not seq data */);
		}
		
		settings.addSettingValue(SERVICE_NAME, getServiceName());
		settings.addSettingIntValue(ASSIGNMENT_ID, (int)m_gadgetAssignmentID);
		// Assignments tied to a gadget DN store the DN and id; otherwise the instance class and
		// support flags are stored with id "0" so the assignment can be rebuilt without a gadget
		// record.
		if(null != m_szGadgetDN && m_szGadgetDN.length() !=0 )
		{
			settings.addSettingValue(GADGET_DN, m_szGadgetDN);
			settings.addSettingValue(GADGET_ID, m_gadgetID);
		} 
		else
		{
			settings.addSettingValue(GADGET_DN, "");
			settings.addSettingValue(GADGET_ID, String.valueOf(NO_GADGET_ID));
			settings.addSettingValue(GADGET_INSTANCE_CLASS, m_gadgetInstanceClass);
		
			if(m_bSupportsFullFrame != null && m_bSupportsFullFrame.length()!=0)
			{
				settings.addSettingValue("SupportsFullFrame", m_bSupportsFullFrame);
			}
			if(m_bSupportsTableData != null && m_bSupportsTableData.length()!=0)
			{
				settings.addSettingValue("SupportsTableData", m_bSupportsTableData);
			}
		}
		settings.addSettingValue(LOCATION, m_location);
		settings.addSettingValue(COLUMN, m_column);
		settings.addSettingIntValue(PRIORITY, m_priority);

		// Booleans are stored as "1" or "0"; readSettings treats any non-zero integer as true.
		if(m_bHasFrame)
		{
			settings.addSettingValue(HAS_FRAME, "1");
		} 
		else
		{
			settings.addSettingValue(HAS_FRAME, "0");
		}
		if(m_bAssignmentOverwriteable)
		{
			settings.addSettingValue(ASSIGNMENT_OVERWRITEABLE, "1");
		} 
		else
		{
			settings.addSettingValue(ASSIGNMENT_OVERWRITEABLE, "0");
		}
		if(m_bIsUserConfigurable)
		{
			settings.addSettingValue(ASSIGNMENT_USER_CONFIGURABLE, "1");
		} 
		else
		{
			settings.addSettingValue(ASSIGNMENT_USER_CONFIGURABLE, "0");
		}
		
		if(m_bMinimized)
		{
			settings.addSettingValue(MINIMIZED, "1");
		} 
		else
		{
			settings.addSettingValue(MINIMIZED, "0");
		}

		if(m_bAllowTearaway)
		{
			settings.addSettingValue(ALLOW_TEARAWAY, "1");
		} 
		else
		{
			settings.addSettingValue(ALLOW_TEARAWAY, "0");
		}

		// Tear-away sizes of 0 mean unlimited and are left out, and readSettings defaults them
		// back to 0.
		if(m_iTearawayWidth != UNLIMITED)
		{
			settings.addSettingIntValue(TEARAWAY_WIDTH, m_iTearawayWidth);
		}

		if(m_iTearawayHeight != UNLIMITED)
		{
			settings.addSettingIntValue(TEARAWAY_HEIGHT, m_iTearawayHeight);
		}

		// For the parent assignment ID, if m_sParentAssignmentID != null
		// then add the property.  (That indicates this current gadget
		// was replicated from another gadget and this current gadget is the
		// child gadget.)
		if ( m_sParentAssignmentID != null && m_sParentAssignmentID.length()!=0 )
		{
			settings.addSettingValue(PARENT_ASSIGNMENT_ID,m_sParentAssignmentID);
		}
		if(m_sRegistrationKey != null && m_sRegistrationKey.length() != 0)
		{
			settings.addSettingValue(REGISTRATION_KEY, m_sRegistrationKey);
		}
				
		return settings;
	}
	
	/** Function to create a copy of the same object and all of its data.
	 * @return a copy of the object (new object in a new memory space with same values).
	 */
	public GadgetAssignment copy()
	{
		GadgetAssignment newGA = new GadgetAssignment();

		if(m_assignmentName  != null)
		{
			newGA.setAssignmentName(m_assignmentName);
		}
		if(null != m_hmAssignmentDisplayValues)
		{
			// The display map, chained services and job assignments are shared with the copy, not
			// copied; changes through either object show in both.
			newGA.setAssignmentDisplayNameMap(m_hmAssignmentDisplayValues);
		}
		if(m_serviceName != null)
		{
			newGA.setServiceName(m_serviceName);
		}

		if(m_column != null)
		{
			newGA.setColumn(m_column);
		}

		if(m_gadgetArgs != null)
		{
			// Argument arrays and the device list are cloned shallowly, so the copy can replace
			// elements without touching the source.
			newGA.setGadgetArgs((String[])m_gadgetArgs.clone());
		}
		
		newGA.setGadgetAssignmentID(m_gadgetAssignmentID);
		if(m_gadgetClass != null)
		{
			newGA.setGadgetClass(m_gadgetClass);
		}

		if(m_gadgetConfig != null)
		{
			newGA.setGadgetConfig(m_gadgetConfig.copy());
		}

		if (m_customAssignmentConfig!=null)
		{
			newGA.setCustomAssignmentConfig(m_customAssignmentConfig.copy());
		}

		if(m_szGadgetDN != null)
		{
			newGA.setGadgetDN(m_szGadgetDN);
		}

		if(m_gadgetID != null)
		{
			newGA.setGadgetID(m_gadgetID);
		}

		if(m_gadgetInstanceArgs != null)
		{
			newGA.setGadgetInstanceArgs((String[])m_gadgetInstanceArgs.clone());
		}
		if(m_gadgetInstanceClass != null)
		{
			newGA.setGadgetInstanceClass(m_gadgetInstanceClass);
		}
		newGA.setHasFrame(m_bHasFrame);
		if(m_location != null)
		{
			newGA.setLocation(m_location);
		}
		// The priority goes through its string form, which keeps the value, since any int parses
		// back to itself.
		newGA.setPriority(String.valueOf(m_priority));
		newGA.setScheme(m_parentScheme);
		newGA.setIsAssignmentOverwriteable(m_bAssignmentOverwriteable);
		newGA.setIsUserConfigurable(m_bIsUserConfigurable);
		newGA.setIsServiceAssignment(m_bServiceAssignment);
		newGA.setGadgetAddedByUser(m_bGadgetAddedByUser);
		newGA.setMinimized(m_bMinimized);
		newGA.setAllowTearaway(m_bAllowTearaway);
		newGA.setTearawayWidth(m_iTearawayWidth);
		newGA.setTearawayHeight(m_iTearawayHeight);

		// refer to description of m_sParentAssignmentID.
		if(null != m_sParentAssignmentID)
		{	
			newGA.setParentAssignmentID(m_sParentAssignmentID);
		}
		
		newGA.setSupportsFullFrame(this.getSupportsFullFrame());
		newGA.setSupportsTableData(this.getSupportsTableData());
		
		// Set the original service name
		if(null != m_originalServiceName)
		{
			newGA.setOriginalServiceName(m_originalServiceName);
		}
		
		if(null != m_supportedDevices)
		{
			newGA.setSupportedDevices((ArrayList)m_supportedDevices.clone());
		}
		
		newGA.setRegistrationKey(m_sRegistrationKey);
		
		if(null != m_chainedServices) 
		{	
			newGA.setChainedServices(m_chainedServices);
		}
		if(null != m_jobInitiatorAssignment)
		{	
			newGA.setJobInitiatorAssignment(m_jobInitiatorAssignment);
		}
		if(null != m_jobAssignment)
		{	
			newGA.setJobAssignment(m_jobAssignment);
		}
        
		return newGA;
	}
	
	/**
	 * clone returns copy(), a hand-built copy, rather than Object.clone.
	 */
	protected Object clone() throws CloneNotSupportedException 
	{
		return copy();
	}
	
	/** Make a unique identifier of the GadgetAssignment (from the
     * schemeID objectID (guid) and the gadget assignment id). 
     * @return the unique ID of the gadgetAssignment.
     */
	public String getUniqueID()
	{
		// this is where we need the object guid, scheme id, and the gadget assignment id
		String szID = "Invalid";
		// The id has the form objectID:schemeID:assignmentID, for example "abc:12:7"; without a
		// parent scheme it is the literal "Invalid".
		if(m_parentScheme != null)
		{
			StringBuffer iDBuffer = new StringBuffer( 60 );
			iDBuffer.append( m_parentScheme.getObjectID() ).append(":");
			iDBuffer.append( m_parentScheme.getSchemeID()).append(":");
			iDBuffer.append( m_gadgetAssignmentID );
			
			szID = iDBuffer.toString();
		}
		return szID;
	}
	
	/** The opposite of getAssignmentProperties: this function will read the
     * properties from the settings.
     * @param settingNode node containing the settings
     */
	public void readSettings(Node settingNode)
	{
		String szTemp = null;
		int iTemp = 0;	
		ConfigSettings settings = new ConfigSettings();
		// The settings are parsed from the node with mode 1, and every field is then reset from
		// them, so fields missing from the node fall back to defaults rather than keeping old
		// values.
		settings.readSettings(settingNode, 1);

	
		Setting s;
		//Get the assignment name with locale information
		s = settings.getSingleSettingObject(ASSIGNMENT_NAME);
		Vector vSettingValues;
		if(null != s)
		{
			vSettingValues = s.getValues();
			if(null != vSettingValues && 0 != vSettingValues.size())
			{
				// Only the first value of the assignment name setting is used.
				SettingValue sV = (SettingValue)vSettingValues.elementAt(0);
				this.setAssignmentName(sV.getValue());
				this.setAssignmentDisplayNameMap(sV.getDisplayValueMap());
			}
		} 
		setServiceName(settings.getSingleSetting(SERVICE_NAME));
		szTemp = settings.getSingleSetting( ASSIGNMENT_ID);
		if(null == szTemp)
		{
			setGadgetAssignmentID(NO_ASSIGNMENT_ID);
		} 
		else
		{
			// A non-numeric assignment id throws NumberFormatException out of readSettings, unlike
			// the flags below, which fall back to defaults.
			setGadgetAssignmentID( Long.parseLong( szTemp ));		
		}
		
		setGadgetDN(settings.getSingleSetting( GADGET_DN));
		// Support the gadget id
		setGadgetID(settings.getSingleSetting(GADGET_ID));
		setGadgetInstanceClass(settings.getSingleSetting(GADGET_INSTANCE_CLASS));
		setLocation(settings.getSingleSetting( LOCATION, LOCATION_BODY));	//enumerated lookup, 
		setColumn(settings.getSingleSetting( COLUMN, COLUMN1));
		setPriority(settings.getSingleSetting( PRIORITY));
		szTemp = settings.getSingleSetting( HAS_FRAME);
		if(null == szTemp)
		{
			// A missing or unparsable "Has Frame" reads as true to match HAS_FRAME_DEFAULT, while
			// the other flags default to false.
			setHasFrame( true );
		} 
		else
		{
			try
			{
				iTemp = Integer.parseInt(szTemp);
				if(0 == iTemp)
				{
					setHasFrame(false);
				} else
				{
					setHasFrame(true);
				}
			} 
			catch(NumberFormatException e)
			{
				setHasFrame(true);
			}
		}

		// Determine whether the assignment characteristics can be overwritten by
		// client payloads
		szTemp = settings.getSingleSetting(ASSIGNMENT_OVERWRITEABLE);
		if(null == szTemp)
		{
			setIsAssignmentOverwriteable(false);
		} 
		else
		{
			try
			{
				iTemp = Integer.parseInt(szTemp);
				if(0 == iTemp)
				{
					setIsAssignmentOverwriteable(false);
				} else
				{
					setIsAssignmentOverwriteable(true);
				}
			} 
			catch(NumberFormatException e)
			{
				setIsAssignmentOverwriteable(false);
			}
		}

		// Determine whether the assignment is user configurable
		szTemp = settings.getSingleSetting(ASSIGNMENT_USER_CONFIGURABLE);
		if(null == szTemp)
		{
			setIsUserConfigurable(false);
		} 
		else
		{
			try
			{
				iTemp = Integer.parseInt(szTemp);
				if(0 == iTemp)
				{
					setIsUserConfigurable(false);
				} else
				{
					setIsUserConfigurable(true);
				}
			} 
			catch(NumberFormatException e)
			{
				setIsUserConfigurable(false);
			}
		}

		// Determine whether the assignment is minimized
		szTemp = settings.getSingleSetting(MINIMIZED);
		if(null == szTemp)
		{
			setMinimized(false);
		} 
		else
		{
			try
			{
				iTemp = Integer.parseInt(szTemp);
				if(0 == iTemp)
				{
					setMinimized(false);
				} else
				{
					setMinimized(true);
				}
			} 
			catch(NumberFormatException e)
			{
				setMinimized(false);
			}
		}

		szTemp = settings.getSingleSetting(ALLOW_TEARAWAY);
		if(null == szTemp)
		{
			setAllowTearaway(false);
		} 
		else
		{
			try
			{
				iTemp = Integer.parseInt(szTemp);
				if(0 == iTemp)
				{
					setAllowTearaway(false);
				} else
				{
					setAllowTearaway(true);
				}
			} 
			catch(NumberFormatException e)
			{
				setAllowTearaway(false);
			}

		}

		setTearawayWidth(settings.getSingleIntSetting(
				TEARAWAY_WIDTH, UNLIMITED));

		setTearawayHeight(settings.getSingleIntSetting(
				TEARAWAY_HEIGHT, UNLIMITED));

		// If there is a ParentAssignmentID, the setting in this record
		// is for the current gadget derived from a "parent gadget."
		setParentAssignmentID(settings.getSingleSetting(PARENT_ASSIGNMENT_ID));
		
		setRegistrationKey(settings.getSingleSetting(REGISTRATION_KEY));		
		
		// Load supports table and fullframe values, if they exist.
		szTemp = settings.getSingleSetting("SupportsFullFrame");
		// The support flags change only when present and non-empty, so a missing value keeps the
		// field's current text.
		if(null != szTemp && szTemp.length() != 0 )
		{
			if(szTemp.equalsIgnoreCase("true"))
			{
				setSupportsFullFrame(true);
			} else
			{
				setSupportsFullFrame(false);
			}
		}

		szTemp = settings.getSingleSetting("SupportsTableData");
		if(null != szTemp && szTemp.length() != 0 )
		{
			if(szTemp.equalsIgnoreCase("true"))
			{
				setSupportsTableData(true);
			} 
			else
			{
				setSupportsTableData(false);
			}
		}
		
	}
	
	/** Mutator function for getting the parent assignment ID.
     * @return String containing parent assignment ID
     */
	public String getParentAssignmentID() 
	{
		return m_sParentAssignmentID;
	}
	
	/** Mutator function for setting the parent assignment ID.
     * @param s String containing parent assignment ID.
     */
	public void setParentAssignmentID(String s)
	{
		m_sParentAssignmentID = s;
	}
	
	/** Retrieves whether this gadget instance supports table data.
	 */
	public boolean getSupportsTableData()
	{
		// Try to load.  Doesn't matter whether it exists or not -- will default to true
		if(m_bSupportsTableData == null && m_szGadgetDN != null &&
				m_szGadgetDN.length() !=0 )
		{
			GadgetConfig g = ConfigManager.getGadget(m_szGadgetDN);
			if(g != null)
			{
				if(g.getSupportsTableData())
				{
					m_bSupportsTableData = "true";
				} 
				else
				{
					m_bSupportsTableData = "false";
				}
			}
		}
		// Verify just in case we found the GadgetConfig above but it had no SupportsTableData attribute set
		if(m_bSupportsTableData == null)
		{
			m_bSupportsTableData = "true";
		}
		// A null or any value other than "false" (case ignored) counts as true, so "no", "0" or an
		// empty string all report support for table data.
		if(m_bSupportsTableData.equalsIgnoreCase("false"))
		{
			return false;
		}
		return true;
	}
   	
	/** Sets whether this gadget supports table data.
	 * @param newValue <code>true</code> for gadgets supporting table data
	 */
	public void setSupportsTableData(boolean newValue)
	{
		if(newValue)
		{
			m_bSupportsTableData = "true";
		} 
		else
		{
			m_bSupportsTableData = "false";
		}
	}
	
	/** Retrieves whether this gadget instance supports full frame data.
	 */
	public boolean getSupportsFullFrame()
	{
		// Try to load.  Doesn't matter whether it exists or not -- will default to false
		if(m_bSupportsFullFrame == null && m_szGadgetDN != null &&
				m_szGadgetDN.length() !=0 )
		{
			GadgetConfig g = ConfigManager.getGadget(m_szGadgetDN);
			if(g != null)
			{
				if(g.getSupportsFullFrame())
				{
					m_bSupportsFullFrame = "true";
				} 
				else
				{
					m_bSupportsFullFrame = "false";
				}
			}
		}
		// Verify just in case we found the GadgetConfig above but it had no attribute set
		if(m_bSupportsTableData == null)
		{
			m_bSupportsTableData = "true";
		}
		if(m_bSupportsFullFrame == null)
		{
			m_bSupportsFullFrame = "false";
		}
		// Only "false" (case ignored) reads as false; any other stored text, such as "yes" or "",
		// reports full-frame support.
		if(m_bSupportsFullFrame.equalsIgnoreCase("false"))
		{
			return false;
		}
		return true;
	}
	
	/** Sets whether this gadget supports full frame data.
	 * @param newValue <code>true</code> for gadgets supporting full frame data
	 */
	public void setSupportsFullFrame(boolean newValue)
	{
		if(newValue)
		{
			m_bSupportsFullFrame = "true";
		} 
		else
		{
			m_bSupportsFullFrame = "false";
		}
	}
        
	/** Set the devices supported by this assignment.
     * @param supportedDevices
    */
	public void setSupportedDevices(ArrayList supportedDevices)
	{
		m_supportedDevices = supportedDevices;
	}

	/** Returns the devices supported by this assignment */
	public ArrayList getSupportedDevices()
	{
		return m_supportedDevices;
	}
	
	/** Mutator function for returning registration key value. */
	public String getRegistrationKey() {
		return m_sRegistrationKey;
	}
	/** Mutator function for setting registration key. */
	public void setRegistrationKey(String registrationKey) {
		m_sRegistrationKey = registrationKey;
	}
	/**
	 * Sets chained services for a service
	 * @param chainedServices A list of assignment services chained to this assignment, if any
	 */
	public void setChainedServices(List chainedServices)
	{	
		m_chainedServices = chainedServices;
	}
	/**
	 * Retrieves the list of services for this gadget assignment
	 * @return A list of assignment services chained to this assignment, if any
	 */
	public List getChainedServices()
	{	
		return m_chainedServices;
	}
	/**
	 * Sets the originator assignment for this assignment
	 * @param jobInitiatorAssignment the initiator of this assignment if any
	 */
	public void setJobInitiatorAssignment(GadgetAssignment jobInitiatorAssignment)
	{	
		m_jobInitiatorAssignment = jobInitiatorAssignment;
	}
	
	/**
	 * @return gets the originator assignment for this assignment
	 */
	public GadgetAssignment getJobInitiatorAssignment()
	{	
		return m_jobInitiatorAssignment;
	}
	/**
	 * Sets the job assignment for this assignment
	 * @param jobAssignment the job of this assignment if any
	 */
	public void setJobAssignment(GadgetAssignment jobAssignment)
	{	
		m_jobAssignment= jobAssignment;
	}
	
	/**
	 * @return gets the job assignment for this assignment
	 */
	public GadgetAssignment getJobAssignment()
	{	
		return m_jobAssignment;
	}	

};
