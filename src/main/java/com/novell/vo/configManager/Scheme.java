/*
 * Holds one scheme's configuration: its directory names and IDs, a settings bag, optional custom
 * settings, and an ordered list of gadget assignments. setData fills an instance from an
 * ObjectConfigRecord, reading the settings, then the custom config, then each gadget_assignment
 * element. While the assignments are read, it also picks a default assignment. The write methods
 * go the other way: they build a new ObjectConfigRecord from these fields, add the assignment
 * settings to its DOM, turn it into XML, and pass it to an ObjectConfig to write or delete. The
 * static get*ConfigSettings methods build localized Setting definitions that describe which
 * settings a scheme offers in each editing context.
 */
package com.novell.vo.configManager;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.sessionManager.PortalSession;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * clone returns copy(), which builds a new assignment list and calls copy() on both settings
 * objects, so a clone does not share that list with its source.
 */
public class Scheme implements Cloneable, Comparator, Serializable
{
	/**
	 * Key of the setting that carries the scheme's directory name inside a stored record. Readers
	 * move its value into m_szFDN and m_szSettingsFDN and remove it from the settings, so write
	 * methods that need it must add it back explicitly.
	 */
	public final static String OBJECT_FDN = "Object FDN";
	public static final String PORTAL_TITLE = "Portal Title";
	
	/**
	 * Holds the same text as SCHEME_TYPE, so both constants address one setting key.
	 */
	public final static String BA_SCHEME_TYPE = "Scheme Type";
	public final static String SCHEME_TYPE_1_COL = "1 Column";
	public final static String SCHEME_TYPE_2_COL = "2 Column";
	public final static String SCHEME_TYPE_3_COL = "3 Column";
	public final static String SCHEME_TYPE_PAGED = "Paged";
	
	public static final String BRANDING_AREA_XSL_FILE = "Branding Area XSL File";
	public static final String SKIN_NAME = "Skin Name";
	public static final String DEFAULT_BRANDING_AREA_XSL_FILE = "default/main.xsl";
	public static final String DEFAULT_SKIN_NAME = "default";
	
	/**
	 * The IA_POSITION_* values below are the stored values of the IA_POSITION setting.
	 * getPositionNumber ranks them case-insensitively when choosing a default assignment.
	 */
	public static final String IA_SCHEME_TYPE = "Inherited Area Scheme Type";
	public static final String IA_DEFAULT_OBJECT_SCHEME = "Default Scheme";
	public static final String IA_POSITION = "Inherited Area Scheme Position";
	public static final String IA_POSITION_HEADER = "Header";
	public static final String IA_POSITION_COL1 = "Column 1";
	public static final String IA_POSITION_COL2 = "Column 2";
	public static final String IA_POSITION_COL3 = "Column 3";
	public static final String IA_POSITION_FOOTER = "Footer";
	public static final String IA_PRIORITY = "Inherited Area Priority";
	
	public static final String SCHEME_PRIORITY = "Scheme Priority";
	public static final String SCHEME_NAME = "Name";
	public static final String SCHEME_DESCRIPTION = "Description";
	public static final String SERVICE_NAME = "ServiceName";
	public static final String SCHEME_PATH = "Path";
	public static final String SCHEME_TYPE = "Scheme Type";
	
	public static final String USERS_CAN_ADD_GADGETS = "Users Can Add Gadgets";
	/**
	 * Stored as text; canUserAddRemoveAssignments treats anything other than a case-insensitive
	 * "true" as false, which matches this default.
	 */
	public static final String USERS_CAN_ADD_GADGETS_DEFAULT = "false";
	public static final String DEFAULT_GADGET_ASSIGNMENT = "Scheme Default Gadget Assignment";
	
	public static final String SCHEME_CATEGORY_COMMUNITY = "Community";
	public static final String SCHEME_USER_FILTER_STRING = "User Filter String";
	public static final String SCHEME_ADMIN_FILTER_STRING = "Admin Filter String";
	public static final String COMMUNITY_GUID = "Community GUID";
	
	/**
	 * The literal is the stored key, so any change to its text would stop existing records from
	 * matching this setting.
	 */
	public static final String SHOW_PAGE_IN_HIERARCHY = "Show Page in Heirarchy";
	
	/**
	 * Cached result of isCommunity; null means it has not been computed yet. Neither
	 * emptySchemeData nor the filter-string setters reset it, so once computed, the first answer
	 * stays in place.
	 */
	private Boolean m_boolIsComm = null;
	
	/**
	 * Set from the Object FDN setting by setData and readSettings; the no-argument
	 * writeSchemeSettings uses it as the target DN.
	 */
	protected String m_szFDN = null;
	/**
	 * Receives the same value as m_szFDN when a record is read; it is what write methods put back
	 * into the OBJECT_FDN setting.
	 */
	protected String m_szSettingsFDN = null;
	/**
	 * Vector of GadgetAssignment in record order; null until readGadgetAssignments or
	 * setGadgetAssignments runs, and every reader checks for null before using it.
	 */
	protected Vector m_gadgetAssignments = null;
	protected ConfigData m_settings = null;
	protected ConfigData m_CustomConfigSettings = null;
	/**
	 * Held as a long, but every record builder casts it to int, so values outside the int range
	 * are truncated when written.
	 */
	protected long m_schemeID = 0;
	protected String m_objectID = null;
	protected String m_portalID = null;
	protected int m_schemeType = 0;
	/**
	 * Reset by emptySchemeData and carried over by copy.
	 */
	protected boolean m_bUserAddedScheme = false;
	
	/**
	 * The assignment of this gadget that is used when translating
	 * a scheme to a handheld friendly format. Needed for PDA because
	 * only one gadget can appear on a page for a handheld device, so the
	 * first gadget is used.
	 */
	protected GadgetAssignment defaultGadgetAssignment;
	
	/**
	 * The name of the first gadget assignment for the Shortcut Manager in the aggregator config file
	 */
	protected String defaultGadgetAssignmentName;

	/**
	 * A boolean flag to show that we've read the first gadget assignment name from the
	 * aggregator config file.  If set to false, that means we've got the defaultGadgetAssignmentName
	 * set to whatever was in the aggregator config file when the Scheme was read from the portal
	 * object.  If it's true, that means we're still looking for the name.
	 */
	protected boolean bReadDefaultGadgetAssignmentName = true;
	
	/**
	 * A boolean flag to say whether or not the defaultGadgetAssignmentName was used when
	 * constructing the Scheme from the portal objects.  If this flag is false, we need to 
	 * search the available Gadgets for a gadget that can be the default Gadget.
	 */
	protected boolean bDefaultGadgetAssignmentNameUsed;
	
	public String getFDN()
	{
		return m_szFDN;
	}

	public String getSettingsFDN()
	{
		return m_szSettingsFDN;
	}
	
	public void setFDN(String fdn)
	{
		m_szFDN = fdn;
	}
	
	public void setSettingsFDN(String fdn)
	{
		m_szSettingsFDN = fdn;
	}
	
	public ConfigData getSettings()
	{
		return m_settings;
	}
	
	public void setSettings(ConfigData settings)
	{
		m_settings = settings;
	}
	
	public ConfigData getCustomConfigSettings()
	{
		return m_CustomConfigSettings;
	}
	
	public void setCustomConfigSettings(ConfigData customSettings)
	{
		m_CustomConfigSettings = customSettings;
	}
	
	public Vector getGadgetAssignments()
	{
		return m_gadgetAssignments;
	}
	
	/**
	 * Stores the caller's Vector as given; setScheme is not called on the elements, so the
	 * assignments keep whatever scheme reference they already had.
	 */
	public void setGadgetAssignments(Vector v)
	{
		m_gadgetAssignments = v;
	}
	
	public long getSchemeID()
	{
		return m_schemeID;
	}
	
	public void setSchemeID(long id)
	{
		m_schemeID = id;
	}
	
	public int getSchemeType()
	{
		return m_schemeType;
	}
	
	public void setSchemeType(int type)
	{
		m_schemeType = type;
	}
	
	public String getPortalID()
	{
		return m_portalID;
	}
	
	public void setPortalID(String portalID)
	{
		m_portalID = portalID;
	}

	public String getObjectID()
	{
		return m_objectID;
	}
	
	public void setObjectID(String objectID)
	{
		m_objectID = objectID;
	}

	/**
	 * Order matters: emptySchemeData clears old values first, then the settings are read, then
	 * custom config, then gadget assignments. emptySchemeData does not touch m_objectID,
	 * m_portalID, m_schemeType or the default-assignment fields, so those carry over when setData
	 * runs again on the same instance.
	 */
	public void setData(ObjectConfigRecord recordData)
	{
		emptySchemeData();
		m_settings = new ConfigSettings(recordData);
		m_settings.readSettings();
		// Only when the record has an Object FDN are both FDN fields replaced. Otherwise they stay
		// null, because emptySchemeData has just cleared them.
		String fdn = m_settings.getSingleSetting(OBJECT_FDN);
		if(fdn != null)
		{
			m_szFDN = fdn;
			m_szSettingsFDN = fdn;
			// Removing the key keeps the FDN out of the ordinary settings. A later
			// writeSchemeSettings call re-adds it only for type 5.
			m_settings.removeSetting(OBJECT_FDN);
		}
		
		// Builds the path text "config\custom_config", with a backslash between the parent and
		// child element names.
		StringBuffer elementName = new StringBuffer(25);
		elementName.append("config");
		elementName.append("\\");
		elementName.append("custom_config");
		Node customConfigNode = recordData.findFirstElement(elementName.toString());
		if(customConfigNode != null)
		{
			// Only the first setting element under custom_config is handed on;
			// readCustomConfigSettings reads from that node with type 1.
			Node settingNode = recordData.findFirstElement(customConfigNode, "setting");
			if(settingNode != null)
				readCustomConfigSettings(settingNode, 1);
		}
		//Build the gadget assignments array.
		readGadgetAssignments(recordData);
	}
	
	/**
	 * Unlike setData, this replaces only the settings and the FDN fields; assignments and custom
	 * settings are left as they are.
	 */
	public void readSettings(Node settingNode, int type)
	{
		m_settings = new ConfigSettings();
		((ConfigSettings)m_settings).readSettings(settingNode,type);
		String fdn = m_settings.getSingleSetting(OBJECT_FDN);
		if(fdn != null)
		{
			m_szFDN = fdn;
			m_szSettingsFDN = fdn;
			m_settings.removeSetting(OBJECT_FDN);
		}
	}
	
	public void readCustomConfigSettings(Node settingNode, int type)
	{
		// A null node leaves any existing custom settings in place instead of clearing them.
		if(settingNode != null)
		{
			m_CustomConfigSettings = new ConfigSettings();
			((ConfigSettings)m_CustomConfigSettings).readSettings(settingNode, 1);
		}
	}
	
	/**
	 * Replaces m_gadgetAssignments with a new Vector and walks the gadget_assignment elements one
	 * after another. Each element becomes a GadgetAssignment pointing back to this scheme. It is
	 * kept or dropped depending on its IDs, as a kept entry it may become defaultGadgetAssignment,
	 * and its own custom_config is read onto it.
	 */
	public void readGadgetAssignments(ObjectConfigRecord recordData)
	{
		int iCount = 0;
		StringBuffer elementName = new StringBuffer(25);
		elementName.append("config");
		elementName.append("\\");
		elementName.append("gadget_assignment");
		Node n = recordData.findFirstElement(elementName.toString());
		Node settingNode = null;
		Node customConfigNode = null;
		GadgetAssignment a = null;
		GadgetConfig g = null;
		
		m_gadgetAssignments = new Vector();
		ConfigManager cm = null;
		ConfigSettings cs = null;
		boolean keepGadgetAssignment = false;
		
		//load the gadget assignments from the object config record.
		while(n != null)
		{
			// Reset for each element so that one element's decision cannot leak into the next.
			keepGadgetAssignment = false;
			settingNode = recordData.findFirstElement(n, "setting");
			a = new GadgetAssignment();
			a.readSettings(settingNode);
			// The back-reference is set before any branch, so dropped assignments also point at
			// this scheme.
			a.setScheme(this);
			
			/*
			 * For this, any gadget assignment that has a gadget ID will necessarily also have
			 * a Gadget DN set, because that's how we link the gadget assignments to the gadgets available.
			 * So, if we can't find the Gadget in the available gadgets, we need to discard this
			 * gadget assignment.
			 */
			if(a.getGadgetAssignmentID() == 0)
			{
				//TODO: this means that this record is only to keep custom assignment properties
				//around.  We need to deal with this.
			}
			else if (a.getGadgetDN() == null || a.getGadgetID() == null)
			{
				/*
				 * If we have no gadget DN or ID, we need to see if the assignment has a Gadget
				 * Instance Class set.  If so, this assignment is to be shown in the Aggregator,
				 * but not shown in the Shortcut Manager (the Aggregator needs some information
				 * to preserve the location of custom elements like the help box).
				 */
				String gadgetInstanceClass = a.getGadgetInstanceClass();
				// An assignment with no gadget DN or gadget ID is kept only when its instance
				// class is non-null and non-empty; otherwise it is dropped.
				if(gadgetInstanceClass != null && gadgetInstanceClass.length() != 0)
				{
					keepGadgetAssignment = true;
				}
			}
			else
			{
				// Looks the gadget up by DN through ConfigManager and copies its class names,
				// arguments and full-frame and table-data flags onto the assignment. This makes
				// the assignment usable without another lookup.
				g = ConfigManager.getGadget(a.getGadgetDN());
				if(g != null)
				{
					a.setGadgetInstanceClass(g.getGadgetInstanceClass());
					a.setGadgetClass(g.getGadgetClass());
					a.setGadgetInstanceArgs(g.getGadgetInstanceArgs());
					a.setGadgetArgs(g.getGadgetArgs());
					a.setSupportsFullFrame(g.getSupportsFullFrame());
					a.setSupportsTableData(g.getSupportsTableData());
					keepGadgetAssignment = true;
				}
				else
				{
					/*
					 * Set the instance class and class to be empty and keep the gadget assignment
					 */
					a.setGadgetInstanceClass("");
					// A gadget DN that finds no gadget still keeps the assignment, with empty
					// class names instead of null, so the record survives a later write.
					a.setGadgetClass("");
					keepGadgetAssignment = true;
				}
			}
			
			//only add the gadget assignment to the MASTER gadget assignment list in the scheme
			//object if we should keep it.
			if(keepGadgetAssignment == true)
			{
				// Kept assignments are appended in record order, which is also the order the write
				// methods emit them.
				m_gadgetAssignments.addElement(a);
				if(bReadDefaultGadgetAssignmentName)
				{
					/*
					 * A gadget assignment has now been kept, so we're no longer
					 * looking for the first one.
					 */
					bReadDefaultGadgetAssignmentName = false;
				}
				
				// A name match beats position ranking. Once a kept assignment's name equals
				// defaultGadgetAssignmentName (ignoring case), the flag blocks any later change.
				// Example: name "News", kept A at Header, then B named "News" at Column 2. A first
				// becomes default through isDefaultGadget, then B replaces it by name, and later
				// assignments are no longer considered.
				if(bDefaultGadgetAssignmentNameUsed == false)
				{
					if(defaultGadgetAssignmentName != null && 
							defaultGadgetAssignmentName.equalsIgnoreCase(a.getAssignmentName()))
					{
						//If it matched, then let's make the assignment.
						defaultGadgetAssignment = a;
						bDefaultGadgetAssignmentNameUsed = true;
					}
					else if(isDefaultGadget(a))
					{
						//Hmm...the default Gadget Assignment name was null, or didn't match this
						//gadget.  So, let's check to see if this specific assignment should be
						//assigned as the default gadget.
						defaultGadgetAssignment = a;
					}//close else if(isDefaultGadget(assignment)
				}//close if(bDefaultGadgetAssignmentNameUsed == false)
			}//close if(keepGadgetAssignment == true)
			
			//Read the custom config of the assignment, so that properties set on it
			//(boxing, width, height, etc.) are retained.
			customConfigNode = recordData.findFirstElement(n, "custom_config");
			// Custom config is read even for assignments that were not kept; those objects are
			// discarded when the loop moves on.
			if(customConfigNode != null)
			{
				Node internalSettingNode = recordData.findFirstElement(customConfigNode, "setting");
				if(internalSettingNode != null)
				{
					ConfigSettings cd = new ConfigSettings();
					cd.readSettings(internalSettingNode, 1);
					a.setCustomAssignmentConfig(cd);
				}
			}
			
			// Moves to the next gadget_assignment element; the loop ends when findNextElement
			// returns null.
			n = recordData.findNextElement(n);
		}//close while(n != null)
	}
	
	/**
	 * Returns true when the candidate should replace the current default. Candidates are ranked by
	 * position, then by numeric priority, then by assignment name. The first candidate always wins
	 * because there is no default yet.
	 */
	protected boolean isDefaultGadget(GadgetAssignment a)
	{
		boolean bDefaultGadget = false;
		if(defaultGadgetAssignment == null)
		{
			//if we haven't set it yet, set it!
			bDefaultGadget = true;
		}
		else
		{
			//Otherwise, compare with the default gadgetAssignment.
			//If it's a better position, let it be this gadgetAssignment.
			int iDiff = comparePosition(a.getLocation());
			// Example: default at "Column 1" (rank 1), candidate at "Header" (rank 0);
			// comparePosition returns -1, so the candidate becomes the default.
			if(iDiff < 0)
			{
				bDefaultGadget = true;
			}
			else if (iDiff == 0)
			{
				//Same location. We need to now compare priority.  A lower number
				//indicates the gadget assignment happens first.
				int iA = Integer.parseInt(a.getPriority());
				// Both priorities must parse as integers: Integer.parseInt throws
				// NumberFormatException on null or non-numeric text, and that ends the whole read.
				// Example: same column, candidate "3" against default "5" gives 3 < 5, so the
				// candidate wins.
				int iB = Integer.parseInt(defaultGadgetAssignment.getPriority());
				if(iA < iB)
				{
					bDefaultGadget = true;
				}
				else if (iA == iB)
				{
					//if we have the same order, we need to resort to using
					//the gadget assignment name.  So, let's compare the
					//name of the gadget assignment with that of the default.
					//If this gadget assignment has a string that is small
					//than the default, then it makes sense for this to become
					//the new default.  We'll break ties with gadget assignment
					//name.  It doesn't matter if this is case sensitive, so
					//we'll default that.
					if(a.getAssignmentName().compareTo(defaultGadgetAssignment.getAssignmentName()) < 0)
					{
						// String.compareTo is case-sensitive, so "alpha" sorts after "Beta" here.
						// Example: equal priority 5, "Alpha" against "Beta" gives a negative
						// value, so "Alpha" becomes default. A null assignment name would throw
						// NullPointerException.
						bDefaultGadget = true;
					}
				}
			}
		}//close else of if(defaultGadgetAssignment == null)
		
		return bDefaultGadget;
	}
	
	/**
	 * @param assignmentLocation
	 * @return 0 for same location, -1 for first, 1 for second, or 0 for equal
	 */
	protected int comparePosition(String assignmentLocation)
	{
		if(assignmentLocation == null)
		{
			return 0;
		}
		else if(defaultGadgetAssignment == null)
		{
			//assume a null defaultGadgetAssignment has
			//a lower priority
			return -1;
		}
		else if(defaultGadgetAssignment.getLocation() == null)
		{
			return 0;
		}
		
		// Example: "Column 2" against "column 1" gives ranks 2 and 1, so the result is 1 and the
		// candidate is not preferred on position.
		int iFirstPos = getPositionNumber(assignmentLocation);
		int iSecondPos = getPositionNumber(defaultGadgetAssignment.getLocation());
		
		if(iFirstPos < iSecondPos)
		{
			return -1;
		}
		else if (iFirstPos > iSecondPos)
		{
			return 1;
		}
		return 0;
	}
	
	/**
	 * Ranks locations case-insensitively: Header 0, Column 1 to 3 as 1 to 3, and every other
	 * value, Footer included, 4. Footer and unknown values therefore tie. The caller must not pass
	 * null, since equalsIgnoreCase is called on the argument.
	 */
	protected int getPositionNumber(String assignmentLocation)
	{
		if(assignmentLocation.equalsIgnoreCase(IA_POSITION_HEADER))
		{
			return 0;
		}
		else if(assignmentLocation.equalsIgnoreCase(IA_POSITION_COL1))
		{
			return 1;
		}
		else if(assignmentLocation.equalsIgnoreCase(IA_POSITION_COL2))
		{
			return 2;
		}
		else if(assignmentLocation.equalsIgnoreCase(IA_POSITION_COL3))
		{
			return 3;
		}
		else
		{
			return 4;
		}		
	}

	/**
	 * Clears the stored data and the user-added flag. The object and portal IDs, the scheme type,
	 * the community cache and the default-assignment fields are left untouched.
	 */
	public void emptySchemeData()
	{
		m_szFDN = null;
		m_szSettingsFDN = null;
		m_gadgetAssignments = null;
		m_settings = null;
		m_CustomConfigSettings = null;
		m_schemeID = 0;
		m_bUserAddedScheme = false;
	}
	
	/**
	 * Builds the full list of setting definitions for one scheme, with display text from the
	 * user's resource bundle. bLiveDS changes three things: the description becomes translatable,
	 * Show Page in Hierarchy is added, and the scheme name is hidden with order 99 instead of
	 * shown first with order 1. Entries with order 99 and both hide flags are stored values that
	 * no editor shows.
	 */
	public static ConfigSettings getAllAvailableOSConfigSettings(PortalSession session, boolean bLiveDS){
		
		ConfigSettings configSettings = new ConfigSettings();
		Setting set = null;
		StringBuffer sb = null;
		String hideSettingFromConfigMgr = null;
		Vector values = null;
		
		ResourceBundle resourceBundle = ConfigManager.getUserResourceBundle(session);
		
		set = new Setting();
		set.setName(SCHEME_DESCRIPTION);
		set.setDisplayName(resourceBundle.getString("Scheme_Description"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("Scheme_Description_Description"));
		set.setRangeDescription(resourceBundle.getString("Unlimited"));
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(2);
		if(bLiveDS)
		{
		    set.setTranslatableValues(true);
		}
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(SCHEME_PRIORITY);
		set.setDisplayName(resourceBundle.getString("Scheme_priority_display_name"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("The_priority_of_this"));
		set.setRangeDescription(resourceBundle.getString("0to_2_147_483_647"));
		// The range 0 to Integer.MAX_VALUE keeps the priority within what Integer.parseInt in
		// isDefaultGadget can read.
		set.setMaximumRange(Integer.MAX_VALUE);
		set.setMinimumRange(0);
		set.setType(2);
		set.setOrder(3);
		configSettings.setSingleSettingObject(set);
		
		if(bLiveDS)
        {
            set = new Setting();
            set.setName(SHOW_PAGE_IN_HIERARCHY);
            set.setDisplayName(resourceBundle.getString("Show_page_in_hierarchy_display_name"));
            set.setOverwriteable(true);
            set.setAllowMultipleValues(false);
            set.setDescription(resourceBundle.getString("Show_page_in_hierarchy_description"));
            set.setRangeDescription(resourceBundle.getString("true_or_false"));
            set.setType(3);
            set.setOrder(4);
            configSettings.setSingleSettingObject(set);
        }
		
		set = new Setting();
		set.setName(SERVICE_NAME);
		set.setDisplayName(resourceBundle.getString("Service_Name"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("Service_Name_Description"));
		set.setRangeDescription(resourceBundle.getString("Unlimited"));
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(9);
		set.setAdvanced(true);
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(BA_SCHEME_TYPE);
		set.setDisplayName(resourceBundle.getString("Scheme_type_display_name"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("Select_whether_the"));
		// The range description is the three localized column labels joined by "<BR/>" for
		// display, while the available values below pair each stored constant with the same label.
		sb = new StringBuffer(50);
		sb.append(resourceBundle.getString("1_Column"));
		sb.append("<BR/>");
		sb.append(resourceBundle.getString("2_Column"));
		sb.append("<BR/>");
		sb.append(resourceBundle.getString("3_Column"));
		set.setRangeDescription(sb.toString());
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(5);
		values = new Vector();
		values.add(new SettingValue(SCHEME_TYPE_1_COL, resourceBundle.getString("1_Column")));
		values.add(new SettingValue(SCHEME_TYPE_2_COL, resourceBundle.getString("2_Column")));
		values.add(new SettingValue(SCHEME_TYPE_3_COL, resourceBundle.getString("3_Column")));
		set.setAvailableValues(values);
		set.setOrder(10);
		set.setAdvanced(true);
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(USERS_CAN_ADD_GADGETS);
		set.setDisplayName(resourceBundle.getString("Users_can_add_gadgets_display_name"));
		values = new Vector();
		// Gives the setting a preset value of "false".
		values.add(new SettingValue(USERS_CAN_ADD_GADGETS_DEFAULT));
		set.setValues(values);
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("Specifies_whether_the"));
		set.setRangeDescription(resourceBundle.getString("true_BR_false"));
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(3);
		set.setOrder(11);
		set.setAdvanced(true);
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(DEFAULT_GADGET_ASSIGNMENT);
		set.setDisplayName(resourceBundle.getString("Default_gadget_assignment_display_name"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("PDA_Stylesheet_ONLY"));
		set.setRangeDescription(resourceBundle.getString("Must_be_the_name_of"));
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(12);
		set.setAdvanced(true);
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(SCHEME_USER_FILTER_STRING);
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(99);
		set.setHideFromAdmin(true);
		set.setHideFromUser(true);
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(SCHEME_ADMIN_FILTER_STRING);
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(99);
		set.setHideFromAdmin(true);
		set.setHideFromUser(true);
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(COMMUNITY_GUID);
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(99);
		set.setHideFromAdmin(true);
		set.setHideFromUser(true);
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(SCHEME_PATH);
		set.setDisplayName(resourceBundle.getString("Scheme_Path"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(true);
		set.setDescription(resourceBundle.getString("Scheme_Path_Description"));
		set.setRangeDescription(resourceBundle.getString("Unlimited"));
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(99);
		set.setHideFromAdmin(true);
		set.setHideFromUser(true);
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(SCHEME_NAME);
		set.setDisplayName(resourceBundle.getString("Scheme_name_display_name"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("The_name_of_the_page"));
		set.setRangeDescription(resourceBundle.getString("Unlimited"));
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		// With a live directory the name is stored but hidden from both admin and user views.
		if(bLiveDS)
		{
			set.setOrder(99);
			set.setHideFromAdmin(true);
			set.setHideFromUser(true);	
		}
		else
		{
			set.setOrder(1);
		}
		configSettings.setSingleSettingObject(set);

		// Category
		set = new Setting();
		set.setName("Categories");
		set.setOverwriteable(true);
		set.setAllowMultipleValues(true);
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(99);
		set.setHideFromAdmin(true);
		set.setHideFromUser(true);
		configSettings.setSingleSettingObject(set);
		
		// The last entry is supplied by ConfigManager rather than built here.
		set = ConfigManager.getHideImportTagAvailableSetting();
		configSettings.setSingleSettingObject(set);
		
		return configSettings;
	}
	
	/**
	 * Returns just the name (required, translatable, order 1) and description (translatable, order
	 * 2) definitions.
	 */
	public static ConfigSettings getCreatePageOverlayConfigSettings(PortalSession session){
		
		ConfigSettings configSettings = new ConfigSettings();
		Setting set = null;
		StringBuffer sb = null;
		Vector values = null;
		
		ResourceBundle resourceBundle = ConfigManager.getUserResourceBundle(session);
		
		set = new Setting();
		set.setName(SCHEME_NAME);
		set.setDisplayName(resourceBundle.getString("Scheme_name_display_name"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("The_name_of_the_page"));
		set.setRangeDescription(resourceBundle.getString("Unlimited"));
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(1);
		set.setRequired(true);
		set.setTranslatableValues(true);
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(SCHEME_DESCRIPTION);
		set.setDisplayName(resourceBundle.getString("Scheme_Description"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("Scheme_Description_Description"));
		set.setRangeDescription(resourceBundle.getString("Unlimited"));
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(2);
		set.setTranslatableValues(true);
		configSettings.setSingleSettingObject(set);

		return configSettings;
	}
	
/**
 * Builds the same two definitions as getCreatePageOverlayConfigSettings, name first and required,
 * then description.
 */
public static ConfigSettings getAllAvailablePageOverlayConfigSettings(PortalSession session){
		
		ConfigSettings configSettings = new ConfigSettings();
		Setting set = null;
		StringBuffer sb = null;
		Vector values = null;
		
		ResourceBundle resourceBundle = ConfigManager.getUserResourceBundle(session);
		
		set = new Setting();
		set.setName(SCHEME_NAME);
		set.setDisplayName(resourceBundle.getString("Scheme_name_display_name"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("The_name_of_the_page"));
		set.setRangeDescription(resourceBundle.getString("Unlimited"));
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(1);
		set.setRequired(true);
		set.setTranslatableValues(true);
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(SCHEME_DESCRIPTION);
		set.setDisplayName(resourceBundle.getString("Scheme_Description"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("Scheme_Description_Description"));
		set.setRangeDescription(resourceBundle.getString("Unlimited"));
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(2);
		set.setTranslatableValues(true);
		configSettings.setSingleSettingObject(set);

		return configSettings;
	}
	
	/**
	 * Definitions used when creating: a required translatable name, a translatable description,
	 * Show Page in Hierarchy preset to "true", and a hidden multi-valued path.
	 */
	public static ConfigSettings getCreateOSConfigSettings(PortalSession session){
		
		ConfigSettings configSettings = new ConfigSettings();
		Setting set = null;
		StringBuffer sb = null;
		String hideSettingFromConfigMgr = null;
		Vector values = null;
		
		ResourceBundle resourceBundle = ConfigManager.getUserResourceBundle(session);
		
		set = new Setting();
		set.setName(SCHEME_NAME);
		set.setDisplayName(resourceBundle.getString("Scheme_name_display_name"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("The_name_of_the_page"));
		set.setRangeDescription(resourceBundle.getString("Unlimited"));
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setRequired(true);
		set.setOrder(1);
		set.setTranslatableValues(true);
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(SCHEME_DESCRIPTION);
		set.setDisplayName(resourceBundle.getString("Scheme_Description"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("Scheme_Description_Description"));
		set.setRangeDescription(resourceBundle.getString("Unlimited"));
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(2);
		set.setTranslatableValues(true);
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(SHOW_PAGE_IN_HIERARCHY);
		// The preset "true" matches what showPageInHierarchy returns when the setting is absent.
		SettingValue val = new SettingValue("true");
		values = new Vector();
		values.add(val);
		set.setValues(values);
		set.setDisplayName(resourceBundle.getString("Show_page_in_hierarchy_display_name"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("Show_page_in_hierarchy_description"));
		set.setRangeDescription(resourceBundle.getString("true_or_false"));
		set.setType(3);
		set.setOrder(4);
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(SCHEME_PATH);
		set.setDisplayName(resourceBundle.getString("Scheme_Path"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(true);
		set.setDescription(resourceBundle.getString("Scheme_Path_Description"));
		set.setRangeDescription(resourceBundle.getString("Unlimited"));
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(99);
		set.setHideFromAdmin(true);
		set.setHideFromUser(true);
		configSettings.setSingleSettingObject(set);
		
		return configSettings;
	}
	
	/**
	 * Only the required, translatable name setting.
	 */
	public static ConfigSettings getRenamePageSettings(PortalSession session){
		
		ConfigSettings configSettings = new ConfigSettings();
		Setting set = null;
		
		ResourceBundle resourceBundle = ConfigManager.getUserResourceBundle(session);
		
		set = new Setting();
		set.setName(SCHEME_NAME);
		set.setDisplayName(resourceBundle.getString("Scheme_name_display_name"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("The_name_of_the_page"));
		set.setRangeDescription(resourceBundle.getString("Unlimited"));
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setRequired(true);
		set.setOrder(1);
		set.setTranslatableValues(true);
		configSettings.setSingleSettingObject(set);
		
		return configSettings;
	}
	
	public static ConfigSettings getAllAvailableBAConfigSettings(PortalSession session){
		// Without a flag the live-directory variant is used.
		return getAllAvailableBAConfigSettings(session, true);
	}
	
	/**
	 * Builds the definitions for the second group of scheme settings, named by the BA_ constants.
	 * When bLiveDS is false, name, description and portal title become translatable. Default
	 * Scheme then allows several values with type 6 instead of a single value with type 0. The
	 * rest is the same in both modes: skin, priority, the two layout type choices, position and
	 * priority of the inherited area, and the hidden filter, GUID and category entries.
	 */
	public static ConfigSettings getAllAvailableBAConfigSettings(PortalSession session, boolean bLiveDS){
		
		ConfigSettings configSettings = new ConfigSettings();
		Setting set = null;
		StringBuffer sb = null;
		String hideSettingFromConfigMgr = null;
		Vector values = null;
		
		ResourceBundle resourceBundle = ConfigManager.getUserResourceBundle(session);
		
		set = new Setting();
		set.setName(SCHEME_NAME);
		set.setDisplayName(resourceBundle.getString("Scheme_name_display_name"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("The_name_of_the_theme"));
		set.setRangeDescription(resourceBundle.getString("Unlimited"));
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(1);
		if(!bLiveDS)
		{
		    set.setTranslatableValues(true);
		}
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(SCHEME_DESCRIPTION);
		set.setDisplayName(resourceBundle.getString("Scheme_Description"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("Scheme_Description_Description"));
		set.setRangeDescription(resourceBundle.getString("Unlimited"));
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(2);
		if(!bLiveDS)
		{
		    set.setTranslatableValues(true);
		}
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(PORTAL_TITLE);
		set.setDisplayName(resourceBundle.getString("Portal_title_display_name"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("This_is_the_title_of"));
		set.setRangeDescription(resourceBundle.getString("Unlimited"));
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(3);
		if(!bLiveDS)
		{
		    set.setTranslatableValues(true);
		}
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(SKIN_NAME);
		set.setDisplayName(resourceBundle.getString("Skin_name_display_name"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("This_is_the_main_skin"));
		// Skin name has an empty range description rather than a resource-bundle string.
		set.setRangeDescription("");
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(6);
		set.setOrder(5);
		configSettings.setSingleSettingObject(set);

		set = new Setting();
		set.setName(SCHEME_PRIORITY);
		set.setDisplayName(resourceBundle.getString("Scheme_priority_display_name"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("Branding_Scheme_priority"));
		set.setRangeDescription(resourceBundle.getString("0to_2_147_483_647"));
		set.setMaximumRange(Integer.MAX_VALUE);
		set.setMinimumRange(0);
		set.setType(2);
		set.setOrder(6);
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(IA_DEFAULT_OBJECT_SCHEME);
		set.setDisplayName(resourceBundle.getString("Default_object_scheme_display_name"));
		set.setOverwriteable(true);
		if(!bLiveDS)
		{
			set.setAllowMultipleValues(true);
		}
		else
		{
			set.setAllowMultipleValues(false);
		}
		set.setDescription(resourceBundle.getString("Specify_which_Object"));
		set.setRangeDescription(resourceBundle.getString("Unlimited"));
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		if(!bLiveDS)
		{
			set.setType(6);
			set.setOrder(7);
		}
		else
		{
			set.setType(0);
			set.setOrder(7);
		}
		set.setAdvanced(false);
		configSettings.setSingleSettingObject(set);
		
		//TODO: need to add IA_DBTYPE information...this means that we need 
		//to be using the OS from the live directory to provide info about
		//both the DB OS, as well as available objects in the same container
		//for this to work.
		set = new Setting();
		// Uses the same key as the scheme type in getAllAvailableOSConfigSettings, with a
		// different bundle text for the description.
		set.setDisplayName(resourceBundle.getString("BA_scheme_type_display_name"));
		set.setName(BA_SCHEME_TYPE);
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("Select_whether_the1"));
		sb = new StringBuffer(50);
		sb.append(resourceBundle.getString("1_Column"));
		sb.append("<BR/>");
		sb.append(resourceBundle.getString("2_Column"));
		sb.append("<BR/>");
		sb.append(resourceBundle.getString("3_Column"));
		set.setRangeDescription(sb.toString());
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(5);
		values = new Vector();
		values.add(new SettingValue(SCHEME_TYPE_1_COL, resourceBundle.getString("1_Column")));
		values.add(new SettingValue(SCHEME_TYPE_2_COL, resourceBundle.getString("2_Column")));
		values.add(new SettingValue(SCHEME_TYPE_3_COL, resourceBundle.getString("3_Column")));
		set.setAvailableValues(values);
		set.setOrder(10);
		set.setAdvanced(true);
		configSettings.setSingleSettingObject(set);
		
		// Unlike BA_SCHEME_TYPE, this choice list adds a fourth value, Paged.
		set = new Setting();
		set.setName(IA_SCHEME_TYPE);
		set.setDisplayName(resourceBundle.getString("IA_scheme_type_display_name"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("Select_whether_the2"));
		sb = new StringBuffer(50);
		sb.append(resourceBundle.getString("1_Column"));
		sb.append("<BR/>");
		sb.append(resourceBundle.getString("2_Column"));
		sb.append("<BR/>");
		sb.append(resourceBundle.getString("3_Column"));
		sb.append("<BR/>");
		sb.append(resourceBundle.getString("Paged"));
		set.setRangeDescription(sb.toString());
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(5);
		values = new Vector();
		values.add(new SettingValue(SCHEME_TYPE_1_COL, resourceBundle.getString("1_Column")));
		values.add(new SettingValue(SCHEME_TYPE_2_COL, resourceBundle.getString("2_Column")));
		values.add(new SettingValue(SCHEME_TYPE_3_COL, resourceBundle.getString("3_Column")));
		// SCHEME_TYPE_PAGED serves both as the stored value and as the resource-bundle key of its
		// label.
		values.add(new SettingValue(SCHEME_TYPE_PAGED, resourceBundle.getString(SCHEME_TYPE_PAGED)));
		set.setAvailableValues(values);
		set.setOrder(11);
		set.setAdvanced(true);
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(IA_POSITION);
		set.setDisplayName(resourceBundle.getString("IA_position_display_name"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("Specify_the_position"));
		sb = new StringBuffer(50);
		sb.append(resourceBundle.getString("Header"));
		sb.append("<BR/>");
		sb.append(resourceBundle.getString("Column_1"));
		sb.append("<BR/>");
		sb.append(resourceBundle.getString("Column_2"));
		sb.append("<BR/>");
		sb.append(resourceBundle.getString("Column_3"));
		sb.append("<BR/>");
		sb.append(resourceBundle.getString("Footer"));
		set.setRangeDescription(sb.toString());
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(5);
		// Each stored position value matches a string that getPositionNumber ranks.
		values = new Vector();
		values.add(new SettingValue(IA_POSITION_HEADER, resourceBundle.getString("Header")));
		values.add(new SettingValue(IA_POSITION_COL1, resourceBundle.getString("Column_1")));
		values.add(new SettingValue(IA_POSITION_COL2, resourceBundle.getString("Column_2")));
		values.add(new SettingValue(IA_POSITION_COL3, resourceBundle.getString("Column_3")));
		values.add(new SettingValue(IA_POSITION_FOOTER, resourceBundle.getString("Footer")));
		set.setAvailableValues(values);
		set.setOrder(12);
		set.setAdvanced(true);
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(IA_PRIORITY);
		set.setDisplayName(resourceBundle.getString("IA_priority_display_name"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("The_priority_of_the"));
		set.setRangeDescription(resourceBundle.getString("Anumber_from_0_to_2"));
		set.setMaximumRange(Integer.MAX_VALUE);
		set.setMinimumRange(0);
		set.setType(2);
		set.setOrder(13);
		set.setAdvanced(true);
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(SCHEME_USER_FILTER_STRING);
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(99);
		set.setHideFromAdmin(true);
		set.setHideFromUser(true);
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(SCHEME_ADMIN_FILTER_STRING);
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(99);
		set.setHideFromAdmin(true);
		set.setHideFromUser(true);
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(COMMUNITY_GUID);
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(99);
		set.setHideFromAdmin(true);
		set.setHideFromUser(true);
		configSettings.setSingleSettingObject(set);
		
		// Category
		set = new Setting();
		set.setName("Categories");
		set.setOverwriteable(true);
		set.setAllowMultipleValues(true);
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(99);
		set.setHideFromAdmin(true);
		set.setHideFromUser(true);
		configSettings.setSingleSettingObject(set);
		
		set = ConfigManager.getHideImportTagAvailableSetting();
		configSettings.setSingleSettingObject(set);
		
		return configSettings;
	}
	
/**
 * Creation dialog: only the translatable name and description definitions.
 */
public static ConfigSettings getCreateBAConfigSettings(PortalSession session){
		
		ConfigSettings configSettings = new ConfigSettings();
		Setting set = null;
		
		ResourceBundle resourceBundle = ConfigManager.getUserResourceBundle(session);
		
		set = new Setting();
		set.setName(SCHEME_NAME);
		set.setDisplayName(resourceBundle.getString("Scheme_name_display_name"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("The_name_of_the_theme"));
		set.setRangeDescription(resourceBundle.getString("Unlimited"));
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(1);
		set.setTranslatableValues(true);
		configSettings.setSingleSettingObject(set);
		
		set = new Setting();
		set.setName(SCHEME_DESCRIPTION);
		set.setDisplayName(resourceBundle.getString("Scheme_Description"));
		set.setOverwriteable(true);
		set.setAllowMultipleValues(false);
		set.setDescription(resourceBundle.getString("Scheme_Description_Description"));
		set.setRangeDescription(resourceBundle.getString("Unlimited"));
		set.setMaximumRange(0);
		set.setMinimumRange(0);
		set.setType(0);
		set.setOrder(2);
		set.setTranslatableValues(true);
		configSettings.setSingleSettingObject(set);
		
		return configSettings;
	}

	/**
	 * Writes this scheme's assignments into the record identified by schemeGUID and pco, under
	 * gadgetDN's "bhConfig" entry. The record holds only the scheme name and Object FDN plus one
	 * block per assignment with its custom config. With no assignments, or a null list, the record
	 * is deleted instead of written.
	 */
	public void writeGadgetAssignmentsToAnotherScheme(PortalConnection connection, String pco, String gadgetDN, String schemeGUID)
	throws PortalDirectoryException
	{
		StringBuffer recordName = null;
		ConfigSettings scs = (ConfigSettings)m_settings;
		// A fresh ConfigSettings, seeded from the current settings' getOCR(), receives only the
		// two settings below. Other scheme settings are not carried into this record.
		ConfigSettings cs = new ConfigSettings(scs.getOCR());
		cs.setSetting(SCHEME_NAME, scs.getSetting(SCHEME_NAME));
		cs.setSetting(OBJECT_FDN, m_szSettingsFDN);
		ObjectConfigRecord r = new ObjectConfigRecord(cs);
		r.setGadgetID(0);
		r.setObjectGUID(schemeGUID);
		r.setPCO(pco);
		// The cast keeps only the low 32 bits of m_schemeID.
		r.setSchemeID((int)m_schemeID);
		r.setType(5);
		Node root = null;
		Node node = null;
		ObjectConfig oc = null;
		boolean deleteOnly = true;
		Document doc = r.getDOM();
		
		if(m_gadgetAssignments != null && m_gadgetAssignments.isEmpty() == false)
		{
			deleteOnly = false;
			Enumeration enum1 = m_gadgetAssignments.elements();
			GadgetAssignment a = null;
			ConfigSettings gcs = null;
			Element e = null;
			Node custom_config = null;
			
			while(enum1.hasMoreElements())
			{
				a = (GadgetAssignment)enum1.nextElement();
				// getAssignmentProperties is given the record, and addSettingsToDOM returns the
				// node it built, so custom config can be nested under that assignment's node. A
				// null node skips the custom config.
				gcs = (ConfigSettings)a.getAssignmentProperties(r);
				node = gcs.addSettingsToDOM();
				if(node != null)
				{
					ConfigSettings cd = (ConfigSettings)a.getCustomAssignmentConfig();
					if(cd != null && cd.isEmpty() == false)
					{
						e = doc.createElement("custom_config");
						node.appendChild(e);
						cd.addSettingsToDOMAtNode(doc, e);
					}//close if(cd != null)
				}// close if(node != null)
			}// close while(enum1.hasMoreElements())
		} // close if(m_gadgetAssignments.isEmpty() == false)
	    
		// The DOM must be turned into XML after all nodes are added; changes made to the DOM after
		// this call are not part of what the record carries.
		r.convertDOMtoXML();
		oc = new ObjectConfig(pco, gadgetDN, "bhConfig");
		if(deleteOnly == true)
		{
			oc.deleteRecord(connection, r);
		}
		else
		{
			oc.writeRecord(connection, r);
		}
	}
	
	/**
	 * Writes the user read/write record for this scheme: the scheme type (if it is
	 * overwriteable), the default scheme for tenant schemes, the settings FDN and the
	 * overwriteable gadget assignments.
	 */
	public void writeUserRWSchemeSettings(PortalConnection connection, String schemeDN, int type)
	throws PortalDirectoryException
	{
		ConfigSettings scs = (ConfigSettings)m_settings;
		ConfigSettings cs = new ConfigSettings(scs.getOCR());
		// The scheme type is copied only when its setting is overwriteable; otherwise the record
		// leaves it out.
		if(scs.isSettingOverwriteable(BA_SCHEME_TYPE))
		{
			cs.setSetting(BA_SCHEME_TYPE, scs.getSetting(BA_SCHEME_TYPE));
		}
		// Type 2 records also carry the Default Scheme setting.
		if(type == 2)
		{
			cs.setSetting(IA_DEFAULT_OBJECT_SCHEME, scs.getSetting(IA_DEFAULT_OBJECT_SCHEME));
		}
		cs.setSetting(OBJECT_FDN, m_szSettingsFDN);
		
		ObjectConfigRecord r = new ObjectConfigRecord(cs);
		r.setGadgetID(0);
		r.setObjectGUID(m_objectID);
		r.setPCO(ConfigManager.getPCOID());
		r.setSchemeID((int)m_schemeID);
		r.setType(type);
		Element parentElement = null;
		
		if(m_gadgetAssignments != null && m_gadgetAssignments.isEmpty() == false)
		{
			Enumeration enum1 = m_gadgetAssignments.elements();
			GadgetAssignment a = null;
			Node node = null;
			ConfigSettings gcs = null;
			Element e = null;
			Node custom_config = null;

			while(enum1.hasMoreElements())
			{
				a = (GadgetAssignment)enum1.nextElement();
				// Only overwriteable assignments are written, and their custom config is not
				// included in this record.
				if(a.isAssignmentOverwriteable() == true)
				{
					gcs = (ConfigSettings)a.getAssignmentProperties(r);
					node = gcs.addSettingsToDOM();
				}
			}
		} // close if(m_gadgetAssignments.isEmpty() == false)
	    
		r.convertDOMtoXML();
		//Here is the issue...if we've appended a lot of configuration data, we can run into problems because we
		//have a max data size restriction on a single DirectoryAttribute.  If that's the case, we need to
		//include that in the Exception we're throwing back, so that we can tell the user.
		if(r.getSize() > 64512)
		{
		    // Reached when the serialized record is larger than 64512; no write is attempted, and
		    // the caller gets a PortalDirectoryException with a localized message.
		    ResourceBundle rb = ConfigManager.getResourceBundle();
		    throw new PortalDirectoryException(rb.getString("Too_much_content_on_page"));
		}
		
		// Uses the PCO from ConfigManager and the "bhConfigRW" entry on schemeDN, matching the PCO
		// already set on the record.
		ObjectConfig oc = new ObjectConfig(ConfigManager.getPCOID(), schemeDN, "bhConfigRW");
		oc.writeRecord(connection, r);
	}

	public void writeSchemeSettings(PortalConnection connection, String gadgetDN, int type)
	throws PortalDirectoryException
	{
		// Writes to this scheme's own FDN through the "bhConfig" entry.
		writeSchemeSettings(connection, m_szFDN, gadgetDN, type, "bhConfig");
	}
	
	public void writeSchemeSettings(PortalConnection connection, String schemeDN, String gadgetDN, int type, String cmsMethodToUse)
	throws PortalDirectoryException
	{
		// Works on a copy so the OBJECT_FDN added for type 5 does not end up in m_settings.
		ConfigSettings cs = (ConfigSettings)m_settings.copy();
		if(type == 5)
		{
			cs.setSetting(OBJECT_FDN, m_szSettingsFDN);
		}

		ObjectConfigRecord r = new ObjectConfigRecord(cs);
		r.setGadgetID(0);
		r.setObjectGUID(m_objectID);//This may be null, but that's ok!
		r.setPCO(gadgetDN);
		r.setSchemeID((int)m_schemeID);
		r.setType(type);
		Document doc = r.getDOM();
		Node root = null;
		Element e = null;
		Node node = null;
		ObjectConfig oc = null;

		// Equivalent to "not (bhConfigRW and type 5)": scheme custom config is left out only for a
		// type 5 record written through bhConfigRW. Example: bhConfigRW with type 2 includes it,
		// while bhConfig includes it for every type.
		if(!"bhConfigRW".equalsIgnoreCase(cmsMethodToUse) || (
				"bhConfigRW".equalsIgnoreCase(
						cmsMethodToUse) && (type != 5)))
		{
			if(m_CustomConfigSettings != null && m_CustomConfigSettings.isEmpty() == false)
			{
				// Assumes the record's DOM already has a config element; appendChild on a null
				// node would throw NullPointerException.
				node = r.findFirstElement("config");
				e = doc.createElement("custom_config");
				node.appendChild(e);
				((ConfigSettings)m_CustomConfigSettings).addSettingsToDOMAtNode(doc, e);
			}
		}
		
		if(m_gadgetAssignments != null && m_gadgetAssignments.isEmpty() == false)
		{
			Enumeration enum1 = m_gadgetAssignments.elements();
			GadgetAssignment a = null;
			ConfigSettings gcs = null;
			Element cc = null;
			Node custom_config = null;
			
			while(enum1.hasMoreElements())
			{
				a = (GadgetAssignment)enum1.nextElement();
				gcs = (ConfigSettings)a.getAssignmentProperties(r);
				node = gcs.addSettingsToDOM();
				if(node != null)
				{
					// Per-assignment custom config is written only when the method is not
					// bhConfigRW, whatever the type.
					if(!"bhConfigRW".equalsIgnoreCase(cmsMethodToUse))
					{
						ConfigSettings cd = (ConfigSettings)a.getCustomAssignmentConfig();
						if(cd != null && cd.isEmpty() == false)
						{
							cc = doc.createElement("custom_config");
							node.appendChild(cc);
							cd.addSettingsToDOMAtNode(doc, cc);
						}//close if(cd != null)
					}
				}
			}// close while(enum1.hasMoreElements())
		} // close if(m_gadgetAssignments.isEmpty() == false)

		r.convertDOMtoXML();
		//Here is the issue...if we've appended a lot of configuration data, we can run into problems because we
		//have a max data size restriction on a single DirectoryAttribute.  If that's the case, we need to
		//include that in the Exception we're throwing back, so that we can tell the user.
		if(r.getSize() > 64512)
		{
		    // Same limit as in writeUserRWSchemeSettings: an oversized record is refused before
		    // writeRecord is called.
		    ResourceBundle rb = ConfigManager.getResourceBundle();
		    throw new PortalDirectoryException(rb.getString("Too_much_content_on_page"));
		}
		
		// gadgetDN is both the record's PCO and the first ObjectConfig argument, and schemeDN
		// picks the target entry.
		oc = new ObjectConfig(gadgetDN, schemeDN, cmsMethodToUse);
		oc.writeRecord(connection, r);
	}
	
	/**
	 * Deletes the scheme record matching this object ID, scheme ID, type and configDN, then
	 * deletes the gadget config and commander config of every assignment that has gadget config.
	 * If the first delete throws, the assignments are not touched.
	 */
	public void deleteScheme(PortalConnection connection, String configDN, String schemeDN, int schemeType, String deleteMethod)
	throws PortalDirectoryException
	{
		StringBuffer recordName = null;
		ConfigSettings cs = null;
		ObjectConfigRecord r = new ObjectConfigRecord();
		r.setGadgetID(0);
		r.setObjectGUID(m_objectID);
		r.setPCO(configDN);
		r.setSchemeID((int)m_schemeID);
		r.setType(schemeType);
		ObjectConfig oc = null;
		Node node = null;

		oc = new ObjectConfig(configDN, schemeDN, deleteMethod);
		oc.deleteRecord(connection, r);
		
		// Uses the getter, so a subclass override of getGadgetAssignments would change which
		// assignments are cleaned up.
		Vector assignments = getGadgetAssignments();
		if(assignments != null && assignments.isEmpty() == false)
		{
			Enumeration enum1 = null;
			GadgetAssignment a = null;
			
			enum1 = assignments.elements();
			Object cc = null;
			while(enum1.hasMoreElements())
			{
				a = (GadgetAssignment)enum1.nextElement();
				//Gadget based settings are only writen out for full gadgets.
				if(a.hasGadgetConfig() == true)
				{
					a.deleteConfigSettings(connection, schemeDN, configDN, deleteMethod);
					a.deleteCommanderConfig(connection, schemeDN, configDN, deleteMethod);
				}
			}
		}
	}
	
	/**
	 * Deletes the type 8 record keyed by this object ID, scheme ID and pco, from gadgetDN through
	 * the given method.
	 */
	public void deleteCommanderConfig(PortalConnection connection, String gadgetDN, String pco, String deleteMethod)
	throws PortalDirectoryException
	{
		StringBuffer recordName = null;
		ConfigSettings cs = null;
		ObjectConfigRecord r = new ObjectConfigRecord();
		r.setGadgetID(0);
		r.setObjectGUID(m_objectID);
		//TODO: This needs to change...it is saving Commander based stuff that is not related to a particular 
		//scheme in the scheme based area.
		r.setPCO(pco);
		r.setSchemeID((int)m_schemeID);
		r.setType(8);
		ObjectConfig oc = null;
		Node node = null;

		oc = new ObjectConfig(pco, gadgetDN, deleteMethod);
		oc.deleteRecord(connection, r);
	}
	
	/**
	 * Copies the IDs, FDNs, type and portal ID. Each settings object is copied with copy(), and
	 * each assignment is copied and re-pointed to the new scheme. The default-assignment fields
	 * and flags and the community cache are not copied, so the copy starts without a chosen
	 * default.
	 */
	public Scheme copy()
	{
		Scheme s = new Scheme();
		if(m_szFDN != null)
		{
			s.setFDN(m_szFDN);
		}
		if(m_szSettingsFDN != null)
		{
			s.setSettingsFDN(m_szSettingsFDN);
		}
		if(m_objectID != null)
		{
			s.setObjectID(m_objectID);
		}
		s.setSchemeID(m_schemeID);
		s.setSchemeType(m_schemeType);
		s.setPortalID(m_portalID);
		if(m_settings != null)
		{
			s.setSettings(m_settings.copy());
		}
		if(m_CustomConfigSettings != null)
		{
			s.setCustomConfigSettings(m_CustomConfigSettings.copy());
		}
		if(m_gadgetAssignments != null)
		{
			Enumeration em = null;
			GadgetAssignment ga = null;
			em = m_gadgetAssignments.elements();
			Vector v = new Vector();
			while(em.hasMoreElements())
			{
				ga = (GadgetAssignment)em.nextElement();
				GadgetAssignment nga = ga.copy();
				// Without this the copied assignments would still refer to the source scheme.
				nga.setScheme(s);
				v.addElement(nga);
			}
			s.setGadgetAssignments(v);
		}//close if(m_gadgetAssignments != null)
		
		s.setUserAddedScheme(m_bUserAddedScheme);
		return s;
	}
	
	protected Object clone() throws CloneNotSupportedException
	{
		return copy();
	}
	
	public GadgetAssignment getDefaultGadgetAssignment() {
		return defaultGadgetAssignment;
	}
	
	/*
	 * We now want to expose some of the properties of the scheme.  This way they're easier to remember...
	 */
	
	public String getName ()
	{
		// Returns the raw stored name; null when there are no settings or no name.
		String szName = null;
		if(m_settings != null)
		{
			szName = m_settings.getSingleSetting(Scheme.SCHEME_NAME);
		}
		return szName;
	}
	
	/**
	 * Returns the display value for the session, which may differ from the raw value for
	 * translatable names.
	 */
	public String getName (PortalSession session)
	{
		String szName = null;
		if(m_settings != null)
		{
			szName = m_settings.getSingleSettingDisplayValue(Scheme.SCHEME_NAME, session);
		}
		return szName;
	}

	public String getDescription()
	{
		String szDescription = null;
		if(m_settings != null)
		{
			szDescription = m_settings.getSingleSetting(Scheme.SCHEME_DESCRIPTION);
		}
		return szDescription;
	}
	
	public String getDescription(PortalSession session)
	{
		String szDescription = null;
		if(m_settings != null)
		{
			szDescription = m_settings.getSingleSettingDisplayValue(Scheme.SCHEME_DESCRIPTION, session);
		}
		return szDescription;
	}
	
	/**
	 * An empty or missing service name falls back to getUniqueID. With no settings at all the
	 * result is null without that fallback.
	 */
	public String getServiceName()
	{
		String szServiceName = null;
		if(m_settings != null)
		{
			szServiceName = m_settings.getSingleSetting(Scheme.SERVICE_NAME);
			if(szServiceName == null || szServiceName.length() == 0)
			{
				return getUniqueID();
			}
		}
		return szServiceName;
	}
	
	/**
	 * A missing priority reads as "0"; with no settings the result is null.
	 */
	public String getPriority()
	{
		String priority = null;
		if(m_settings != null)
		{
		    priority = m_settings.getSingleSetting(Scheme.SCHEME_PRIORITY, "0");
		}
		return priority;
	}
	
	/**
	 * Only a case-insensitive "false" hides the page; a missing setting, no settings at all, or
	 * any other text gives true.
	 */
	public boolean showPageInHierarchy()
	{
		String value = "true";
		if(m_settings != null)
		{
		    value = m_settings.getSingleSetting(Scheme.SHOW_PAGE_IN_HIERARCHY, "true");
		}
		if(value.equalsIgnoreCase("false"))
		{
		    return false;
		}
		else
		{
		    return true;
		}		
	}

	/**
	 * Builds "objectID:schemeID", for example object ID "abc" and scheme ID 42 give "abc:42". A
	 * null or empty object ID gives null, and getServiceName and equals rely on that.
	 */
	public String getUniqueID()
	{
		String uid = null;
		if(getObjectID() == null || getObjectID().length() == 0)
		{
			return null;
		}
		else
		{
			StringBuffer sb = new StringBuffer(60);
			sb.append(getObjectID());
			sb.append(":");
			sb.append(getSchemeID());
			uid = sb.toString();
		}
		return uid;
	}
	
	/**
	 * Returns true if the scheme has the admin filter string set for community
	 */
	public boolean isCommunity()
	{
		boolean isComm = false;
		// Computed once: true only when the admin filter string equals "Community", ignoring case.
		// Later calls return the cached answer even if the settings have changed since.
		if(m_boolIsComm == null)
		{
			if(m_settings != null)
			{
			    String filterString = m_settings.getSingleSetting(SCHEME_ADMIN_FILTER_STRING);
			    if(filterString != null)
			    {
			        isComm = filterString.equalsIgnoreCase(SCHEME_CATEGORY_COMMUNITY);
			    }
			}
			m_boolIsComm = new Boolean(isComm);
		}
		else
		{
			isComm = m_boolIsComm.booleanValue();
		}
		return isComm;
	}
	
	public String getCommunityGUID()
	{
		String communityGUID = null;
		if(m_settings != null)
		{
		    communityGUID = m_settings.getSingleSetting(COMMUNITY_GUID);
		}
		return communityGUID;
	}
	
	public boolean canUserAddRemoveAssignments()
	{
		// Only a case-insensitive "true" allows changes; a missing setting or no settings give
		// false.
		if(m_settings != null && (m_settings.getSingleSetting(USERS_CAN_ADD_GADGETS) != null && 
				(m_settings.getSingleSetting(USERS_CAN_ADD_GADGETS)).equalsIgnoreCase("true")))
		{
			return true;
		}
		return false;
	}
	
	public String getUserFilterString ()
	{
		String szString = null;
		if(m_settings != null)
		{
			szString = m_settings.getSingleSetting(SCHEME_USER_FILTER_STRING);
		}
		return szString;
	}

	public void setUserFilterString (String szString)
	{
		// Creates an empty settings object when none exists, so the setter also works on a scheme
		// that was never read.
		if(m_settings == null)
		{
			m_settings = new ConfigSettings();
		}
		// Null or empty text removes the setting instead of storing an empty value.
		if(szString == null || szString.length() == 0)
		{
			m_settings.removeSetting(SCHEME_USER_FILTER_STRING);
		}
		else
		{
			m_settings.setSetting(SCHEME_USER_FILTER_STRING, szString);
		}
	}
	
	public String getAdminFilterString ()
	{
		String szString = null;
		if(m_settings != null)
		{
			szString = m_settings.getSingleSetting(SCHEME_ADMIN_FILTER_STRING);
		}
		return szString;
	}

	public void setAdminFilterString (String szString)
	{
		if(m_settings == null)
		{
			// Like setUserFilterString. The cached isCommunity result is not updated by this
			// change.
			m_settings = new ConfigSettings();
		}
		if(szString == null || szString.length() == 0)
		{
			m_settings.removeSetting(SCHEME_ADMIN_FILTER_STRING);
		}
		else
		{
			m_settings.setSetting(SCHEME_ADMIN_FILTER_STRING, szString);
		}
	}
	
	public int compare(Object o1, Object o2)
	{
		int iCompare = 0;
		Scheme s1 = (Scheme)o1;
		Scheme s2 = (Scheme)o2;
		return iCompare;
	}
	
	/**
	 * Equality compares unique IDs ignoring case, so two copies of one scheme are equal. A scheme
	 * without an object ID has a null unique ID, so it equals only itself.
	 */
	public boolean equals(Object o)
	{
		if(o == null)
		{
			return false;
		}
		
		// Any non-null object that is not a Scheme causes a ClassCastException here.
		Scheme s = (Scheme)o;
		if(getUniqueID() == null)
		{
			return this == o;
		}
		// When the other scheme has a null unique ID, equalsIgnoreCase(null) returns false.
		return getUniqueID().equalsIgnoreCase(s.getUniqueID());
	}
	
	public boolean getUserAddedScheme()
	{
		return m_bUserAddedScheme;
	}
	
	public void setUserAddedScheme(boolean bUserAddedScheme)
	{
		// Copied by copy() and cleared by emptySchemeData.
		m_bUserAddedScheme = bUserAddedScheme;
	}
}
