package com.novell.vo.configManager;

import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.debug.Debug;
import com.novell.vo.gadgetManager.XmlUtil;
import com.novell.vo.serviceProviders.NPSMacroParser;
import com.novell.vo.sessionManager.PortalSession;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.DOMWriter;
import com.novell.xml.util.XMLUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;

/**
 * AdminAPI represents a set of static methods used by the VO administration
 * web pages.
 */
public class AdminAPI implements Serializable
{
	// debug tag
	public static final String DT = "AdminAPI";
	
	//   The name of the session variable that contains the boolean
	// true or false, indicating whether or not the requester has admin
	// rights.
	public static final String HAS_ADMIN_ACCESS_SESSION_VAR =
		"HasAdminAccessSessionVar";

	//   These integers make it easy to specify function
	// arguments.
	public static final Integer PORTAL_CLASS = new Integer( 0 );
	public static final Integer GADGET_CLASS = new Integer( 1 );
	public static final Integer USER_CLASS = new Integer( 2 );
	public static final Integer GROUP_CLASS = new Integer( 3 );
	public static final Integer CONTAINER_CLASS = new Integer( 4 );
	public static final Integer PORTAL_GROUP_CLASS = new Integer( 5 );
	public static final Integer COMMUNITY_CLASS = new Integer( 6 );
	public static final Integer PAGE_CLASS = new Integer( 7 );
	public static final Integer THEME_CLASS = new Integer( 8 );
	public static final Integer PAGE_SET_CLASS = new Integer( 9 );	
	public static final Integer DYNAMIC_GROUP_CLASS = new Integer( 10 );	
	
	// Constants that specify various types of schemes.
	public static final int PAGE_TYPE = 1;
	public static final int THEME_TYPE = 2;
	
	// Names and tags used in exporting portal categories
	public static final String CATEGORY_TAG = "Category";
	public static final String NAME_TAG = "Name";	
	public static final String ID_TAG = "ID";	
	
	// This is the default admin search limit.
	public static final int DEFAULT_SEARCH_LIMIT = 1000;
	
	//   These settings are used when specifying additional filters for
	// the Page Admin Page.
	public static final String SEARCH_LIMIT_SETTING = "Admin.SearchLimit";
	public static final String NORMAL_PAGES_FILTER = "Normal_Pages_Filter";
	public static final String FILTERS_SETTING = "Filters";
	
	// Category used for gadgets that don't name one.
	public static final String UNCATEGORIZED = "uncategorized";
	
	// The setting key for the uniqueID of the common preferences page.
	public static final String PREFERENCES_PAGE_ID = "Preferences.Page.ID";
	
	//   These integers indicate whether searches should look for all
	// objects in the whole portal, or only users of the portal.
	public static final int SEARCH_BASE_GLOBAL = 1;
	public static final int SEARCH_BASE_USER = 2;
	
	/**
	 * This method makes the passed-in user an owner of a Portal object.
	 * 
	 * @param name The object to which the user should be assigned.
	 * @param session The portal session whose connection is used for the
	 * updates.
	 * @param ownerDN The DN of the user who should be used as the owner.
	 * @throws PortalDirectoryException If an error occurs.
	 */
	public static void assignObject( String name, PortalSession session,
		String ownerDN )
		throws PortalDirectoryException
	{
		// Pass the call along to the connection version.
		AdminAPI.assignObject( AuthenticationManager.getConnection( session ),
			name, ownerDN );
	}
	
	/**
	 * This method makes the passed-in user an owner of the object.
	 * 
	 * @param conn The connection to use for the updates.
	 * @param name The object to which the user should be assigned.
	 * @param ownerDN The DN of the user who should be used as the owner.
	 * @throws PortalDirectoryException If an error occurs.
	 */
	public static void assignObject( PortalConnection conn, String name,
		String ownerDN )
		throws PortalDirectoryException
	{
		// Check for a normalized name.
		if( ( name == null ) || ( name.length() == 0 ) )
		{
			// This shouldn't happen.
			ResourceBundle rb = ConfigManager.getResourceBundle();
			throw new PortalDirectoryException(
				rb.getString( "No_object_name_specified" ) );
		}

		String orginalName = conn.normalizeObjectDN( name );
		String objectType = conn.getObjectType( orginalName );
		
		if( objectType != null )
		{
			// Give the user the needed rights.
			conn.addAuxClass( orginalName, "bhGUIDList" );
			conn.addStringAttributeValue( orginalName, "bhGUIDList", ownerDN );
			conn.addTrustee( orginalName, orginalName, "bhGUIDList", 2,
				false, false );
		
			// Clear any cached inheritances involving the user.
			//   If the object of interest was the portal group or 
			// dynamic group DO, the portal group and/or dynamic group will have to be
			// recreated.
			if( ( objectType.equalsIgnoreCase( "bhPortalGroup" ) ) ||
				( objectType.equalsIgnoreCase( "dynamicGroup" ) ) )
			{
				try
				{
					// Recreate only userGroups and dynamicGroups object.
					ConfigManager.refreshPortalGroup( orginalName );
				}
				catch( PortalDirectoryException ex )
				{
					// report the exception
					if( Debug.isLoggable( 1 ) )
					{
						Debug.log( DT, 1, ex );
					}
				}
			}
			else if( objectType.equalsIgnoreCase( "bhPageSet" ) )
			{
				try
				{
					// Refresh the page set scheme.
					ConfigManager.refreshPortalScheme(orginalName, 
						conn.getObjectGUID( orginalName ) );
				}
				catch( PortalDirectoryException ex )
				{
					// report the exception
					if( Debug.isLoggable( 1 ) )
					{
						Debug.log( DT, 1, ex );
					}
				}			
			}
			else
			{
				// Get rid of old inheritance links for the object of
				// interest.
				ConfigManager.clearInheritCache( orginalName );
			}
		}
	}	
	
	/**
	 * This method determines whether an object is already associated with the
	 * specified user.
	 * 
	 * @param conn A portal connection used to access directory information.
	 * @param objectName The name (FDN, short name, etc.) of the object of
	 * interest.
	 * @param userDN The value of the user for whom the check is being done.
	 * @return true if userDN is an owner of the object in question.
	 * @throws PortalDirectoryException If an error occurs.
	 */
	public static boolean isObjectAssigned( PortalConnection conn,
		String objectName, String userDN )
		throws PortalDirectoryException
	{
		// Check for a normalized name and valid user.
		if( ( objectName == null ) || ( objectName.length() == 0 ) || 
			( userDN == null ) || ( userDN.length() == 0 ) )
		{
			// This shouldn't happen.
			ResourceBundle rb = ConfigManager.getResourceBundle();
			throw new PortalDirectoryException(
				rb.getString( "No_object_name_specified" ) );
		}
		
		String originalName = conn.normalizeObjectDN( objectName );
		String objectType = conn.getObjectType( originalName );

		// Check for a valid type.
		if( objectType == null )
		{
			// Return false because the object doesn't exist.
			return false;
		}
		
		// Get the list of owners for the object.  Compare to the valid user.
		Vector ownerList = conn.readMultiStringAttribute( originalName,
			"bhGUIDList" );
		if( ( ownerList != null ) && ( ownerList.size() != 0 ) )
		{
			String owner = null;

			Enumeration e = ownerList.elements();
			while( e.hasMoreElements() )
			{
				owner = ( String )e.nextElement();
				if( userDN.equalsIgnoreCase( owner ) )
				{
					// The user has ownership of the object.
					return true;
				}
			}
		}

		// Return false -- the user isn't an owner of the object.
		return false;
	}

	
	/**
	 * This method removes a user's ownership of a Portal object.
	 * 
	 * @param name The object from which the user should be removed.
	 * @param session The session in which the action should work.
	 * @param userDN The DN of the user who should be removed.
	 * @throws PortalDirectoryException If an error occurs.
	 */
	public static void unassignObject( String name, PortalSession session,
		String userDN )
		throws PortalDirectoryException
	{
		// Pass the call along to the connection version.
		AdminAPI.unassignObject( name,
			AuthenticationManager.getConnection( session ), userDN );
	}

	
	/**
	 * This method removes a user's ownership of a Portal object.
	 * 
	 * @param name The object from which the user should be removed.
	 * @param conn The connection to use for the updates.
	 * @param userDN The DN of the user who should be removed.
	 * @throws PortalDirectoryException If an error occurs.
	 */
	public static void unassignObject( String name, PortalConnection conn,
		String userDN )
		throws PortalDirectoryException
	{
		
		// This case should never happen.
		if( ( name == null ) || ( name.length() == 0 ) )
		{
			ResourceBundle rb = ConfigManager.getResourceBundle();
			throw new PortalDirectoryException(
				rb.getString( "No_object_name_specified" ) );
		}

		// Get the class of the object passed-in.
		String orginalName = conn.normalizeObjectDN( name );
		String objectType = conn.getObjectType( orginalName );
		if( objectType != null )
		{
			// Remove the ownership from the object passed in.
			conn.removeStringAttribute( orginalName, "bhGUIDList", userDN );
		
			// Check for objects that need to be recreated.
			if( ( objectType.equalsIgnoreCase( "bhPortalGroup" ) ) ||
				( objectType.equalsIgnoreCase( "dynamicGroup" ) ) )
			{
				try
				{
					// Recreate only userGroups and dynamicGroups object.
					ConfigManager.refreshPortalGroup( orginalName );
				}
				catch( PortalDirectoryException ex )
				{
					// report the exception
					if( Debug.isLoggable( 1 ) )
					{
						Debug.log( DT, 1, ex );
					}
				}
			}
			else if( objectType.equalsIgnoreCase( "bhPageSet" ) )
			{
				try
				{
					// Refresh the page set scheme.
					ConfigManager.refreshPortalScheme(orginalName, 
						conn.getObjectGUID( orginalName ) );
				}
				catch( PortalDirectoryException ex )
				{
					// report the exception
					if( Debug.isLoggable( 1 ) )
					{
						Debug.log( DT, 1, ex );
					}
				}			
			}
			else
			{
				// Get rid of old inheritance links for the object of
				// interest.
				ConfigManager.clearInheritCache( orginalName );
			}
		}
	}	

	
	/**
	 * This method is used to remove the DN portion of a fully distinguished
	 * name.
	 * 
	 * @param fdn A Full Distinguished Name in old format.
	 * @return The DN portion of the FDN user name, or null if no DN was found.
	 */
	public static String getDNFromFDN( String fdn )
	{
		String rc = null;
		int ixStart = fdn.indexOf( "cn=" );
		int ixEnd = -1;
		if( ixStart != -1 )
		{
			String div = fdn.substring( ixStart );
			ixStart = div.indexOf( '=' );
			ixEnd = div.indexOf( ',' );
			if( ( ixStart != -1 ) && ( ixEnd != -1 ) )
			{
				rc = div.substring( ixStart + 1, ixEnd ).trim();
			}
		}
		
		return rc;
	}
	
	
	/**
	 * This method saves the settings of the passed-in Scheme object, and all
	 * Gadget assignments related to it.
	 * 
	 * @param pc A portal connection used to write the data.
	 * @param scheme The Scheme to be saved.
	 * @param schemeType The type of Scheme, taken from the defined constants.
	 * @param oldGadgetAssignments A list of GadgetAssignments related to the
	 * passed-in scheme that existed *before* any updates were made.
	 * @throws PortalDirectoryException If an error occurs.
	 */
	public static void savePortalScheme( PortalConnection pc,
		SchemeConfig scheme, int schemeType, Vector oldGadgetAssignments )
		throws PortalDirectoryException
	{
		// Write the updated config settings to the scheme.
		scheme.writeParameters( pc );
		
		// Save the scheme itself, resolving its links.
		AdminAPI.saveScheme( pc, scheme.getScheme(), schemeType,
			oldGadgetAssignments, true );
		
		//   Find any differences in the ownership between the scheme on disk
		// and the in memory version.
		SchemeConfig savedScheme = null;
		Vector removeOwners = new Vector();
		Vector addOwners = new Vector();
		Vector ownerList = null;
		
		savedScheme = new SchemeConfig( pc, scheme.getFDN() );
		ownerList = savedScheme.getOwnerList();
		
		if( ( ownerList != null ) && ( ownerList.size() != 0 ) )
		{
			String dn = null;
			
			Enumeration e = ownerList.elements();
			while( e.hasMoreElements() )
			{
				dn = ( String )e.nextElement();
				if( scheme.isOwner( dn ) == false )
				{
					// The user needs to be removed from the on-disk version.
					removeOwners.add( dn );
				}
			}
		}
		
		ownerList = scheme.getOwnerList();
		if( ( ownerList != null ) && ( ownerList.size() != 0 ) )
		{
			String dn = null;
			
			Enumeration e = ownerList.elements();
			while( e.hasMoreElements() )
			{
				dn = ( String )e.nextElement();
				if( savedScheme.isOwner( dn ) == false )
				{
					// The user needs to be added to the on-disk version.
					addOwners.add( dn );
				}
			}
		}

		// If there were new owners to add, add them.
		if( addOwners.size() != 0 )
		{
			Enumeration e = addOwners.elements();
			while( e.hasMoreElements() )
			{
				// Add the owner to the scheme object.
				scheme.addOwner( pc, ( String )e.nextElement() );
			}
		}

		// If there were owners to remove, remove them.
		if( removeOwners.size() != 0 )
		{
			Enumeration e = removeOwners.elements();
			while( e.hasMoreElements() )
			{
				// Remove the owner from the scheme object.
				scheme.removeOwner( pc, ( String )e.nextElement() );
			}
		}
		
		// Refresh the portal scheme object.
		try
		{
			ConfigManager.refreshPortalScheme( scheme.getFDN(),
				scheme.getGUID() );
		}
		catch( PortalDirectoryException ex )
		{
			ResourceBundle rb = ConfigManager.getResourceBundle();
			if( Debug.isLoggable( 1 ) )
			{
				Debug.log( DT, 1, ex );
			}
			String msg = new MessageFormat(
				rb.getString( "Error_resolving_links" ) ).format(
					new Object[] { ex.getLocalizedMessage() } );
			throw new PortalDirectoryException( msg );
		}
	}

	
	/**
	 * This method saves the settings of the passed-in Scheme object, and all
	 * Gadget assignments related to it.
	 * 
	 * @param pc A portal connection used to write the data.
	 * @param theScheme The Scheme to be saved.
	 * @param schemeType The type of Scheme, taken from the defined constants.
	 * @param oldGadgetAssignments A list of GadgetAssignments related to the
	 * passed-in scheme that existed *before* any updates were made.
	 * @param doResolveLinks resolve links after scheme has been saved.
	 * @throws PortalDirectoryException If an error occurs.
	 */
	public static void saveScheme( PortalConnection pc, Scheme theScheme,
		int schemeType, Vector oldGadgetAssignments, boolean doResolveLinks )
		throws PortalDirectoryException
	{
		// The rest of the code relies on the scheme being valid.
		if( theScheme == null )
		{
			return;
		}
		
		// Save the settings for the scheme.
		ResourceBundle rb = null;
		MessageFormat mf = null;
		String msg = null;
		String pcoDN = ConfigManager.getPCOID();
		try
		{
			theScheme.writeSchemeSettings( pc, pcoDN, schemeType );
		}
		catch( PortalDirectoryException ex )
		{
			rb = ConfigManager.getResourceBundle();
			mf = null;
			if( schemeType == PAGE_TYPE )
			{
				mf = new MessageFormat(
					rb.getString( "Error_writing_page" ) );
			}
			else if( schemeType == THEME_TYPE )
			{
				mf = new MessageFormat(
					rb.getString( "Error_writing_theme" ) );
			}
			
			msg = mf.format( new Object[] { ex.getLocalizedMessage() } );
			throw new PortalDirectoryException( msg );
		}
		
		
		// Get rid of the configuration data for assignments that were removed
		// or changed.
		if( ( oldGadgetAssignments != null ) &&
			( oldGadgetAssignments.isEmpty() == false ) )
		{
			Enumeration assignmentEnum = oldGadgetAssignments.elements();
			GadgetAssignment oldAssignment = null;
			while( assignmentEnum.hasMoreElements() )
			{
				oldAssignment = ( GadgetAssignment )
					assignmentEnum.nextElement();

				try
				{
					// Get rid of the assignment's config settings.
					oldAssignment.deleteConfigSettings( pc,
						theScheme.getFDN(), pcoDN, "bhConfig" );

					// Get rid of the assignment's commander settings.
					oldAssignment.deleteCommanderConfig( pc,
						theScheme.getFDN(), pcoDN, "bhConfig" );
				}
				catch( PortalDirectoryException ex )
				{
					rb = ConfigManager.getResourceBundle();
					if( Debug.isLoggable( 1 ) )
					{
						Debug.log( DT, 1, ex );
					}
					msg = new MessageFormat(
						rb.getString( "Error_deleting_old_assignment_config" ) ).format(
							new Object[] { ex.getLocalizedMessage() } );
					throw new PortalDirectoryException( msg );
				}
			}
		}
		
		// Write the configuration data for each gadget assigned.
		Vector gadgetAssignments = theScheme.getGadgetAssignments();
		if( gadgetAssignments != null )
		{
			Enumeration assignmentEnum = gadgetAssignments.elements();
			GadgetAssignment assignment = null;
			while( assignmentEnum.hasMoreElements() )
			{
				assignment = ( GadgetAssignment )assignmentEnum.nextElement();

				try	
				{
					// Write any settings stored in the config object.
					assignment.writeConfigSettings( pc, pcoDN );
				}
				catch( PortalDirectoryException ex )
				{
					rb = ConfigManager.getResourceBundle();
					if( Debug.isLoggable( 1 ) )
					{
						Debug.log( DT, 1, ex );
					}
					msg = new MessageFormat(
						rb.getString( "Error_writing_new_assignment_config" ) ).format(
							new Object[] { ex.getLocalizedMessage() } );
					throw new PortalDirectoryException( msg );
				}
			}
		}
		
		// Resolve the links related to the scheme.
		try
		{
			if ( doResolveLinks ) ObjectConfig.resolveLinks( pc, theScheme.getFDN() );
		}
		catch( PortalDirectoryException ex )
		{
			rb = ConfigManager.getResourceBundle();
			if( Debug.isLoggable( 1 ) )
			{
				Debug.log( DT, 1, ex );
			}
			msg = new MessageFormat(
				rb.getString( "Error_resolving_links" ) ).format(
					new Object[] { ex.getLocalizedMessage() } );
			throw new PortalDirectoryException( msg );
		}
	}
	
	
	/**
	 * This method determines whether the requesting user has the ability to
	 * administer the portal object.  It "caches" the result of the lookup
	 * to avoid having to do an extra LDAP search.
	 * 
	 * @param session The session of the requesting user.
	 * @return true if the user can administer the portal.
	 */
	public static boolean hasAdminAccess( PortalSession session )
	{
		boolean rc = false;
		PortalConnection pc =
			AuthenticationManager.getConnection( session );
		
		//   First check the session variable.  If it is defined, work from
		// there.  If it isn't defined, get the information from LDAP.
		String sAdminAccess = ( String )
			session.getAttribute( HAS_ADMIN_ACCESS_SESSION_VAR );
		
		if( ( sAdminAccess == null ) || ( sAdminAccess.length() == 0 ) )
		{
			// Get the DN of the user of interest.
			String userDN = null;
			try
			{
				userDN = pc.normalizeObjectDN( session.getUserDN() );
				rc = PCO.getAdminAccess( pc, ConfigManager.getPCOFDN(), userDN );
				if( rc )
				{
					sAdminAccess = "true";
				}
				else
				{
					sAdminAccess = "false";
				}
				
				// Cache the value.
				session.setAttribute( HAS_ADMIN_ACCESS_SESSION_VAR, sAdminAccess );
			}
			catch( PortalDirectoryException ex )
			{
				// Just deny all administration access.
				rc = false;
			}
		}
		else
		{
			if( sAdminAccess.equalsIgnoreCase( "true" ) )
			{
				rc = true;
			}
		}
		
		return( rc );
	}
	
	/**
	 * Clear the cached hasAdminAccess value.
	 * 
	 * @param session The portal session.
	 */
	public static void clearCachedHasAdminAccess( PortalSession session )
	{
		session.removeAttribute( HAS_ADMIN_ACCESS_SESSION_VAR );
	}
	
	
	/**
	 * This method is used to get the GadgetAssignment that matches the
	 * passed-in assignment ID.  It uses the assignment ID because there may
	 * be multiple assignments for the same gadget in the Scheme.
	 * 
	 * @param scheme A Scheme object assumed to contain the assignment we want.
	 * @param gadgetAssignmentID The ID of the assignment of interest.
	 * @return The desired GadgetAssignment or null if none was found.
	 */
	public static GadgetAssignment getSelectedGadgetAssignment(
		Scheme scheme, long gadgetAssignmentID )
	{
		GadgetAssignment rc = null;
		Vector gadgetAssignments = scheme.getGadgetAssignments();
		if( ( gadgetAssignments != null ) &&
			( gadgetAssignments.size() != 0 ) )
		{
			// Look for the assignment.
			Enumeration assignmentEnum = gadgetAssignments.elements();
			GadgetAssignment curr = null;
			while( assignmentEnum.hasMoreElements() )
			{
				curr = ( GadgetAssignment )
					assignmentEnum.nextElement();

				if( curr.getGadgetAssignmentID() == gadgetAssignmentID )
				{
					// Use the current assignment.
					rc = curr;
					break;
				}
			}
		}
		
		return( rc );
	}
	
	
	/**
	 * This method is used to get a copy of the GadgetAssignment that matches
	 * a complex assignment ID.  The ID format is assumed to be scheme object
	 * ID, scheme ID and assignment ID, separated by colons.
	 *  
	 * @param inherit The Inheritance whose assignments are searched.
	 * @param gadgetAssignmentIDs The complex assignment ID of interest.
	 * @return The desired GadgetAssignment or null if none was found.
	 */
	public static GadgetAssignment getSelectedGadgetAssignment(
		Inheritance inherit, String gadgetAssignmentIDs )
	{
		GadgetAssignment rc = null;
		if( ( gadgetAssignmentIDs == null ) ||
				( gadgetAssignmentIDs.length() == 0 ) )
		{
			return rc;
		}
		
		// Iterate through the properly formatted pieces of the ID.
		String itemID = null;
		String schemeID = null;
		String assignmentID = null;
		long schemeIDNumber = 0;
		long assignmentIDNumber = 0;
		
		int firstColon = 0;
		int secondColon = 0;
		
		int startIx = 0;
		
		int provisionalLast =
			( firstColon = gadgetAssignmentIDs.indexOf( ':' ) );
		if( provisionalLast == -1 )
		{
			return( null );
		}

		try
		{
			itemID = gadgetAssignmentIDs.substring( startIx, provisionalLast );
		}
		catch( StringIndexOutOfBoundsException ex )
		{
			return( null );
		}

		startIx = firstColon + 1;

		//   The next number to worry about is the schemeID within the
		// object.
		provisionalLast =
			( secondColon = gadgetAssignmentIDs.indexOf( ':', startIx ) );
		if( provisionalLast == -1 )
		{
			return( null );
		}

		try
		{
			schemeID = gadgetAssignmentIDs.substring( startIx, provisionalLast );
		}
		catch( StringIndexOutOfBoundsException ex )
		{
			return( null );
		}

		startIx = secondColon + 1;
		
		// The assignment ID within the scheme is needed as well.
		try
		{
			assignmentID = gadgetAssignmentIDs.substring( startIx );
		}
		catch( StringIndexOutOfBoundsException ex )
		{
			return( null );
		}
		
		if( ( itemID == null ) || ( schemeID == null ) ||
				( assignmentID == null ) )
		{
			// Something went wrong.
			return( null );
		}

		// Parse the scheme ID into a number.
		schemeIDNumber = Long.parseLong( schemeID );
		// Parse the assignment ID into a number.
		assignmentIDNumber = Long.parseLong( assignmentID );

		//   Try to locate the exact match -- itemID, schemeID, and
		// assignmentID.
		Vector gadgetAssignments = inherit.getGadgetAssignments();
		if( ( gadgetAssignments != null ) && ( gadgetAssignments.isEmpty() == false ) )
		{
			// Look for the assignment.
			Enumeration assignmentEnum = gadgetAssignments.elements();
			GadgetAssignment curr = null;
			Scheme currScheme = null;
			while( assignmentEnum.hasMoreElements() )
			{
				curr = ( GadgetAssignment )
					assignmentEnum.nextElement();
				currScheme = curr.getScheme();

				if( ( itemID.equalsIgnoreCase( currScheme.getObjectID() ) ) &&
					( schemeIDNumber == currScheme.getSchemeID() ) &&
					( assignmentIDNumber == curr.getGadgetAssignmentID() ) )
				{
					// Found an exact match -- save the settings.
					rc = curr.copy();
					break;
				}
			}
		}
		
		return( rc );
	}
	
	
	/**
	 * This method returns a copy of the first assignment whose service name
	 * matches the passed-in name.
	 *  
	 * @param inherit The Inheritance of interest.
	 * @param serviceName The simple service's name of interest.
	 * @return the desired GadgetAssignment if there's a match, null if there's no match.
	 */
	public static GadgetAssignment getSelectedServiceAssignment(
		Inheritance inherit, String serviceName )
	{
		GadgetAssignment rc = null;
		if( ( inherit == null ) || (serviceName == null) ||
			( serviceName.length() == 0 ) )
		{
			return( rc );
		}

		// Find the exact match for the serviceName
		Vector gadgetAssignments = inherit.getAllGadgetAssignments();
		if( ( gadgetAssignments != null ) && ( gadgetAssignments.isEmpty() == false ) )
		{
			// Look for the assignment.
			Enumeration assignmentEnum = gadgetAssignments.elements();
			GadgetAssignment curr = null;
			while( assignmentEnum.hasMoreElements() )
			{
				curr = ( GadgetAssignment )
					assignmentEnum.nextElement();
				if( serviceName.equalsIgnoreCase( curr.getServiceName() ) == true )
				{
					// Found an exact match -- save the settings.
					rc = curr.copy();
					break;
				}
			}
		}

		return( rc );
	}	
	
	
	/**
	 * This method iterates through the list of themes and returns the one
	 * involved in the current request.
	 * 
	 * @param inherit The Inheritance whose themes are searched.
	 * @param schemeIDs The object ID and scheme ID, separated by a colon.
	 * @return A copy of the matching Scheme, or null if none matched.
	 */
	public static Scheme getSelectedTheme( Inheritance inherit, String schemeIDs )
	{
		Scheme rc = null;
		
		// Validate the passed-in string.
		if( ( schemeIDs == null ) || ( schemeIDs.length() == 0 ) )
		{
			return( rc );
		}
		
		// Iterate through the properly formatted pieces of the ID.
		String itemID = null;
		String schemeID = null;
		long schemeIDNumber = 0;
		
		int provisionalLast =
			schemeIDs.indexOf( ':' );
		if( provisionalLast == -1 )
		{
			return( null );
		}

		try
		{
			itemID = schemeIDs.substring( 0, provisionalLast );
			schemeID = schemeIDs.substring( provisionalLast + 1 );
		}
		catch( StringIndexOutOfBoundsException ex )
		{
			return( null );
		}
		
		if( ( itemID == null ) || ( schemeID == null ) )
		{
			// Something went wrong.
			return( null );
		}

		// Parse the scheme ID into a number.
		schemeIDNumber = Long.parseLong( schemeID );
	
		// Find the exact match for the selected Theme.
		Vector barScheme = inherit.getBrandingAreaSchemes();
		if( ( barScheme != null ) && ( barScheme.isEmpty() == false ) )
		{
			// Look for the Theme among the BAR Schemes.
			Enumeration barEnum = barScheme.elements();
			Scheme curr = null;
			while( barEnum.hasMoreElements() )
			{
				curr = ( Scheme )barEnum.nextElement();
				if( ( itemID.equalsIgnoreCase( curr.getObjectID() ) ) &&
						( schemeIDNumber == curr.getSchemeID() ) )
				{
					// Found an exact match -- save the settings.
					rc = curr.copy();
					break;
				}
			}
		}
		
		return( rc );
	}

	
	/**
	 * This method iterates through the list of pages and returns the one
	 * involved in the current request.
	 * 
	 * @param inherit The Inheritance whose pages are searched.
	 * @param schemeIDs The object ID and scheme ID, separated by a colon.
	 * @return A copy of the matching Scheme, or null if none matched.
	 */
	public static Scheme getSelectedPage( Inheritance inherit, String schemeIDs )
	{
		Scheme rc = null;
		
		// Validate the passed-in string.
		if( ( schemeIDs == null ) || ( schemeIDs.length() == 0 ) )
		{
			return( rc );
		}
		
		// Iterate through the properly formatted pieces of the ID.
		String itemID = null;
		String schemeID = null;
		long schemeIDNumber = 0;
		
		int provisionalLast =
			schemeIDs.indexOf( ':' );
		if( provisionalLast == -1 )
		{
			return( null );
		}

		try
		{
			itemID = schemeIDs.substring( 0, provisionalLast );
			schemeID = schemeIDs.substring( provisionalLast + 1 );
		}
		catch( StringIndexOutOfBoundsException ex )
		{
			return( null );
		}
		
		if( ( itemID == null ) || ( schemeID == null ) )
		{
			// Something went wrong.
			return( null );
		}

		// Parse the scheme ID into a number.
		schemeIDNumber = Long.parseLong( schemeID );
	
		// Find the exact match for the selected page.
		Vector objectSchemes = inherit.getObjectSchemes();
		if( ( objectSchemes != null ) && ( objectSchemes.isEmpty() == false ) )
		{
			// Look for the page among the object Schemes.
			Enumeration barEnum = objectSchemes.elements();
			Scheme curr = null;
			while( barEnum.hasMoreElements() )
			{
				curr = ( Scheme )barEnum.nextElement();
				if( ( itemID.equalsIgnoreCase( curr.getObjectID() ) ) &&
						( schemeIDNumber == curr.getSchemeID() ) )
				{
					// Found an exact match -- save the settings.
					rc = curr.copy();
					break;
				}
			}
		}
		
		return( rc );
	}

	/**
	 * This method returns the first valid page that matches
	 * the service name.
	 * 
	 * @param inherit An object representing the user's various schemes.
	 * @param serviceName The name of the Simple Service of interest for a valid page.
	 * @return :: The first matched Scheme, if not found return null.
	 */	
	public static Scheme getSelectedPageByServiceName( Inheritance inherit,
		String serviceName )
	{		
		Scheme rc = null;
		
		// Validate the passed-in string.
		if( ( serviceName == null ) || ( serviceName.length() == 0 ) )
		{
			return( rc );
		}

		// Find the exact match for the service name.
		Vector objectSchemes = inherit.getObjectSchemes();
		if( ( objectSchemes != null ) && ( objectSchemes.isEmpty() == false ) )
		{
			// Look for the page among the object Schemes.
			Enumeration barEnum = objectSchemes.elements();
			Scheme curr = null;
			while( barEnum.hasMoreElements() )
			{
				curr = ( Scheme )barEnum.nextElement();
				if( serviceName.equalsIgnoreCase( curr.getServiceName() ) )
				{
					// Found an exact match -- save the settings.
					rc = curr.copy();
					break;
				}
			}
		}

		return( rc );
	}	
	
	
	/**
	 * This method is used to get the object ID that represents the passed-in
	 * gadget as long as it is a valid gadget.  This is done by comparing the
	 * passed-in gadget against the master list of gadgets.
	 * @param gadgetDN A String containing the object name to be checked.
	 * @return The object ID of gadget if it checks out OK, or null.
	 */
	public static String getGuidIfValidGadget( String gadgetDN )
	{
		if( ( gadgetDN == null ) || ( gadgetDN.length() == 0 ) )
		{
			return( null );
		}
		String rc = null;
		GadgetConfig gadget = ConfigManager.getGadget( gadgetDN );
		if( gadget != null )
		{
			// Use the gadget's GUID.
			rc = gadget.getGUID();
		}
		return( rc );
	}


	/**
	 * This is the wrapper that gets a list of the valid assignable gadgets
	 * from disk.
	 * 
	 * @param catList
	 *            :: A Vector of approved category objects (currently
	 *            <code>String</code>s).
	 * @return A Vector of the gadget FDNs.
	 */
	public static Vector getAvailableGadgets( Vector catList )
	{
		return( AdminAPI.getGadgets( catList, true ) );
	}

	
	/**
	 * This method is used to get a list of all the gadgets from disk,
	 * whether or not they are assignable.
	 * 
	 * @param catList
	 *            :: A Vector of approved category objects (currently
	 *            <code>String</code>s).
	 * @return A Vector of the gadget FDNs.
	 */
	public static Vector getAllGadgets( Vector catList )
	{
		return( AdminAPI.getGadgets( catList, false ) );
	}


	/**
	 * This method is used to get a list of the approved gadgets from disk.
	 * 
	 * @param catList
	 *            :: A Vector of approved category objects (currently
	 *            <code>String</code>s).
	 * @param enabled
	 *            true if only assignable gadgets should be returned.
	 * @return A Vector of the valid gadget FDNs.
	 */
	public static Vector getGadgets( Vector catList, boolean enabled )
	{
		// Create a new Vector to hold the return data.
		Vector rc = new Vector();

		// Get the gadget DN list, and walk it to compare the categories.
		Vector gadgetDNList = ConfigManager.getGadgetDNList();
		if( gadgetDNList == null )
		{
			// Return the default.  This shouldn't happen.
			return( rc );
		}

		String gadgetDN = null;
		GadgetConfig gadget = null;
		for( int ix = 0; ix < gadgetDNList.size(); ix++ )
		{
			gadgetDN = ( String )gadgetDNList.elementAt( ix );
			gadget = ConfigManager.getGadget( gadgetDN );
			if( ( gadget.isCategoryMatch( catList ) == true ) &&
				( ( enabled == false ) ||
					( ( enabled == true ) &&
						( gadget.getIsAssignable() == true ) ) ) )
			{
				// Save the name on the list.
				rc.add( gadgetDN );
			}
		}

		return( rc );
	}


	/**
	 * This method gets a list of the modules whose categories match.
	 * 
	 * @param catList
	 *            :: A Vector of approved category objects (currently
	 *            <code>String</code>s).
	 * @return A Vector of the module objects.
	 */
	public static Vector getAvailableModules( Vector catList )
	{
		// Create a new Vector to hold the return data.
		Vector rc = new Vector();

		// Get the modules list, and walk it to compare the categories.
		Vector modulesList = ConfigManager.getModulesList();
		if( modulesList == null )
		{
			// Return the default.
			return( rc );
		}

		ModuleConfig m = null;
		for( int ix = 0; ix < modulesList.size(); ix++ )
		{
			m = ( ModuleConfig )modulesList.elementAt( ix );
			if( m.isCategoryMatch( catList ) == true )
			{
				// Save the module on the list.
				rc.add( m );
			}
		}

		return( rc );
	}


	/**
	 * This method writes the list of assignable gadgets and their unique names
	 * to the writer in a machine-readable format. The selectedDN will be
	 * highlighted in the output.
	 * 
	 * @param bw
	 *            A BufferedWriter instance used to write the data.
	 * @param gadgetDNList
	 *            The Vector containing DN's of assignable gadgets.
	 * @param selectedDN
	 *            The DN of the selected gadget.
	 * @throws IOException
	 *             If there is a problem writing the data.
	 */
	public static void writeAvailableGadgets( BufferedWriter bw,
		Vector gadgetDNList, String selectedDN )
		throws IOException
	{
		if( ( gadgetDNList == null ) || ( gadgetDNList.isEmpty() == true ) )
		{
			return;
		}

		// Create variables needed to iterate through the vector.
		String gadgetDN = null;
		GadgetConfig gadget = null;
		String gadgetName = null;
		String gadgetDescription = null;

		String tag = "AvailableGadget";
		Properties attrs = new Properties();
		attrs.setProperty( "Selected", "true" );
		// Output the data.
		for( int ix = 0; ix < gadgetDNList.size(); ix++ )
		{
			gadgetDN = ( String )gadgetDNList.elementAt( ix );
			gadget = ConfigManager.getGadget( gadgetDN );
			if( gadget != null )
			{
				gadgetName = gadget.getGadgetName();
				gadgetDescription = gadget.getGadgetDescription();

				// Write the start tag.
				if( ( selectedDN != null ) &&
					( gadgetDN.equalsIgnoreCase( selectedDN ) == true ) )
				{
					XmlUtil.writeStartTag( tag, attrs, bw );
				}
				else
				{
					XmlUtil.writeStartTag( tag, bw );
				}

				// Write the FDN.
				XmlUtil.writeCDataTag( "FDN", gadgetDN, bw );

				// Write the display name.
				if( ( gadgetName == null ) || ( gadgetName.length() == 0 ) )
				{
					gadgetName = gadgetDN;
				}
				XmlUtil.writeCDataTag( "Name", gadgetName, bw );

				// Write the description.
				if( ( gadgetDescription != null ) &&
					( gadgetDescription.length() != 0 ) )
				{
					XmlUtil.writeCDataTag( "Description", gadgetDescription, bw );
				}

				// Write the end tag.
				XmlUtil.writeEndTag( tag, bw );
			}
		}
	}


	/**
	 * This method writes the list of assignable modules and their unique names
	 * to the writer in a machine-readable format. The selectedFDN will be
	 * highlighted in the output.
	 * 
	 * @param writer
	 *            A BufferedWriter instance used to write the data.
	 * @param modulesList
	 *            The Vector containing the list of modules.
	 * @param selectedFDN
	 *            The DN of the selected module.
	 * @throws IOException
	 *             If there is a problem writing the data.
	 */
	public static void writeAvailableModules( BufferedWriter writer,
		Vector modulesList, String selectedFDN )
		throws IOException
	{
		if( ( modulesList == null ) || ( modulesList.isEmpty() == true ) )
		{
			return;
		}

		// Create variables needed to iterate through the vector.
		ModuleConfig module = null;
		String moduleFDN = null;
		String moduleName = null;
		String moduleDescription = null;

		String tag = "AvailableModule";
		Properties attrs = new Properties();
		attrs.setProperty( "Selected", "true" );

		// Output the data.
		for( int ix = 0; ix < modulesList.size(); ix++ )
		{
			module = ( ModuleConfig )modulesList.elementAt( ix );
			if( module != null )
			{
				moduleName = module.getName();
				moduleDescription = module.getDescription();
				moduleFDN = module.getFDN();

				// Write the start tag.
				if( ( selectedFDN != null ) &&
					( moduleFDN.equalsIgnoreCase( selectedFDN ) == true ) )
				{
					XmlUtil.writeStartTag( tag, attrs, writer );
				}
				else
				{
					XmlUtil.writeStartTag( tag, writer );
				}

				// Write the FDN.
				XmlUtil.writeCDataTag( "FDN", moduleFDN, writer );

				// Write the display name.
				if( ( moduleName == null ) || ( moduleName.length() == 0 ) )
				{
					moduleName = moduleFDN;
				}
				XmlUtil.writeCDataTag( "Name", moduleName, writer );

				// Write the description.
				if( ( moduleDescription != null ) &&
					( moduleDescription.length() != 0 ) )
				{
					XmlUtil.writeCDataTag( "Description", moduleDescription,
						writer );
				}

				// Write the end tag.
				XmlUtil.writeEndTag( tag, writer );
			}
		}
	}
	
	
	/**
	 * Write Portal Groups to the writer passed-in.
	 * 
	 * @param writer
	 *            The writer used to write the groups.
	 * @param pgList
	 *            The vector containing the valid portal groups.
	 * @param selectedFDN
	 *            The FDN of the portal group to be highlighted.
	 * @param catList
	 *            :: A Vector of approved category objects (currently
	 *            <code>String</code>s).                 
	 * @throws IOException
	 *             If there is a problem writing the data.
	 */
	public static void writeAvailablePortalGroups( BufferedWriter writer,
		Vector pgList, String selectedFDN, Vector catList )
		throws IOException
	{
		if( ( pgList == null ) || ( pgList.isEmpty() == true ) )
		{
			return;
		}

		// Create variables needed to iterate through the vector.
		PortalGroupConfig group = null;
		String groupFDN = null;
		String groupName = null;
		String groupDescription = null;

		String tag = "PortalGroup";
		Properties attrs = new Properties();
		attrs.setProperty( "Selected", "true" );

		// Output the data.
		for( int ix = 0; ix < pgList.size(); ix++ )
		{
			group = ( PortalGroupConfig )pgList.elementAt( ix );
			if( group != null )
			{
				groupFDN = group.getFDN();
				groupName = group.getName();
				groupDescription = group.getDescription();

				if (group.isCategoryMatch(catList) == true)
				{				
					// Write the start tag.
					if( ( selectedFDN != null ) &&
						( groupFDN.equalsIgnoreCase( selectedFDN ) == true ) )
					{
						XmlUtil.writeStartTag( tag, attrs, writer );
					}
					else
					{
						XmlUtil.writeStartTag( tag, writer );
					}
	
					// Write the FDN.
					XmlUtil.writeCDataTag( "FDN", groupFDN, writer );
	
					// Write the display name.
					if( ( groupName == null ) || ( groupName.length() == 0 ) )
					{
						groupName = groupFDN;
					}
	
					XmlUtil.writeCDataTag( "Name", groupName, writer );
	
					// Write the description.
					if( ( groupDescription != null ) &&
						( groupDescription.length() != 0 ) )
					{
						XmlUtil.writeCDataTag( "Description", groupDescription, writer );
					}
	
					// Write the end tag.
					XmlUtil.writeEndTag( tag, writer );
				}				
			}
		}
	}

	/**
	 * Write Dynamic Groups to the writer passed-in.
	 * 
	 * @param writer
	 *            The writer used to write the groups.
	 * @param dgList
	 *            The vector containing the valid dynamic groups.
	 * @param selectedFDN
	 *            The FDN of the dynamic group to be highlighted.
	 * @param catList
	 *            :: A Vector of approved category objects (currently
	 *            <code>String</code>s).                 
	 * @throws IOException
	 *             If there is a problem writing the data.
	 */
	public static void writeAvailableDynamicGroups( BufferedWriter writer,
		Vector dgList, String selectedFDN, Vector catList )
		throws IOException
	{
		if( ( dgList == null ) || ( dgList.isEmpty() == true ) )
		{
			return;
		}

		// Create variables needed to iterate through the vector.
		DynamicGroupConfig group = null;
		String groupFDN = null;
		String groupName = null;
		String groupDescription = null;

		String tag = "DynamicGroup";
		Properties attrs = new Properties();
		attrs.setProperty( "Selected", "true" );

		// Output the data.
		for( int ix = 0; ix < dgList.size(); ix++ )
		{
			group = ( DynamicGroupConfig )dgList.elementAt( ix );
			if( group != null )
			{
				groupFDN = group.getFDN();
				groupName = group.getName();
				groupDescription = group.getDescription();

				if (group.isCategoryMatch(catList) == true)
				{				
					// Write the start tag.
					if( ( selectedFDN != null ) &&
						( groupFDN.equalsIgnoreCase( selectedFDN ) == true ) )
					{
						XmlUtil.writeStartTag( tag, attrs, writer );
					}
					else
					{
						XmlUtil.writeStartTag( tag, writer );
					}
	
					// Write the FDN.
					XmlUtil.writeCDataTag( "FDN", groupFDN, writer );
	
					// Write the display name.
					if( ( groupName == null ) || ( groupName.length() == 0 ) )
					{
						groupName = groupFDN;
					}
	
					XmlUtil.writeCDataTag( "Name", groupName, writer );
	
					// Write the description.
					if( ( groupDescription != null ) &&
						( groupDescription.length() != 0 ) )
					{
						XmlUtil.writeCDataTag( "Description", groupDescription, writer );
					}
	
					// Write the end tag.
					XmlUtil.writeEndTag( tag, writer );
				}				
			}
		}
	}
	
	
	/**
	 * Write Page Sets to the writer passed-in.
	 * 
	 * @param writer
	 *            The writer used to write the page sets.
	 * @param pgList
	 *            The vector containing the valid page sets.
	 * @param selectedFDN
	 *            The FDN of the page set to be highlighted.
	 * @param catList
	 *            :: A Vector of approved category objects (currently
	 *            <code>String</code>s).   
	 * @param session
	 * 			   The connection information for the user.
	 * @throws IOException
	 *             If there is a problem writing the data.
	 */
	public static void writeAvailablePageSets( BufferedWriter writer,
		Vector pgList, String selectedFDN, Vector catList, PortalSession session )
		throws IOException
	{
		if( ( pgList == null ) || ( pgList.isEmpty() == true ) )
		{
			return;
		}

		// Create variables needed to iterate through the vector.
		PageSetConfig pageSet = null;
		String dirFDN = null;
		String displayName = null;
		String displayDescription = null;

		String tag = "PageSet";
		Properties attrs = new Properties();
		attrs.setProperty( "Selected", "true" );

		// Output the data.
		for( int ix = 0; ix < pgList.size(); ix++ )
		{
			pageSet = ( PageSetConfig )pgList.elementAt( ix );
			if( pageSet != null )
			{
				dirFDN = pageSet.getFDN();
				displayName = pageSet.getName( session );
				displayDescription = pageSet.getDescription( session );

				if (pageSet.isCategoryMatch(catList) == true)
				{				
					// Write the start tag.
					if( ( selectedFDN != null ) &&
						( dirFDN.equalsIgnoreCase( selectedFDN ) == true ) )
					{
						XmlUtil.writeStartTag( tag, attrs, writer );
					}
					else
					{
						XmlUtil.writeStartTag( tag, writer );
					}
	
					// Write the FDN.
					XmlUtil.writeCDataTag( "FDN", dirFDN, writer );
	
					// Write the display name.
					if( ( displayName == null ) || ( displayName.length() == 0 ) )
					{
						displayName = dirFDN;
					}
	
					XmlUtil.writeCDataTag( "Name", displayName, writer );
	
					// Write the description.
					if( ( displayDescription != null ) &&
						( displayDescription.length() != 0 ) )
					{
						XmlUtil.writeCDataTag( "Description", displayDescription, writer );
					}
	
					// Write the end tag.
					XmlUtil.writeEndTag( tag, writer );
				}				
			}
		}
	}
	

	/**
	 * This method is used to write categories from the category tree object as
	 * this tree is crafted in the ConfigManager object.
	 * 
	 * @param writer
	 *            The writer used to write the categories.
	 * @param categories
	 *            A Hashtable containing mappings between category IDs and
	 *            names.
	 * @param selectedID
	 *            The ID of the selected category.
	 */
	public static void writeAvailableCategories( BufferedWriter writer,
		Hashtable categories, String selectedID )
		throws IOException
	{
		String categoryName = null;
		String categoryID = null;

		// Construct the attribute list used for marking the selected node.
		Properties startAttr = new Properties();
		startAttr.setProperty( "Selected", "true" );

		// Output the categories.
		Enumeration categoryEnum = categories.keys();
		while( categoryEnum.hasMoreElements() )
		{
			// Get the current category ID and category name.
			categoryID = ( String )categoryEnum.nextElement();
			categoryName = ( String )categories.get( categoryID );

			// Generate the output
			if( ( categoryID != null ) &&
				( categoryID.equalsIgnoreCase( selectedID ) == true ) )
			{
				XmlUtil.writeStartTag( CATEGORY_TAG, startAttr, writer );
			}
			else
			{
				XmlUtil.writeStartTag( CATEGORY_TAG, writer );
			}

			// Write the name.
			XmlUtil.writeCDataTag( NAME_TAG, categoryName, writer );

			// Write the ID.
			XmlUtil.writeCDataTag( ID_TAG, categoryID, writer );

			// Wrap up this entry.
			XmlUtil.writeEndTag( CATEGORY_TAG, writer );
		}
	}


	/**
	 * This method puts the passed-in assignment into the scheme, replacing
	 * any assignment that has the same assignment ID.
	 * 
	 * @param scheme The scheme to be updated.
	 * @param assignment The assignment to be put into the scheme.
	 */
	public static void putGadgetAssignmentIntoScheme( Scheme scheme,
		GadgetAssignment assignment )
	{
		Vector gadgetAssignments = scheme.getGadgetAssignments();
		boolean found = false;
		GadgetAssignment curr = null;
		if( gadgetAssignments != null )
		{
			// Look for an assignment with the same ID.
			Enumeration assignmentEnum = gadgetAssignments.elements();
			while( assignmentEnum.hasMoreElements() )
			{
				curr = ( GadgetAssignment )assignmentEnum.nextElement();
				if( curr.getGadgetAssignmentID() ==
					assignment.getGadgetAssignmentID() )
				{
					found = true;
					break;
				}
			}
		}
		else
		{
			gadgetAssignments = new Vector();
		}

		// Replace the old assignment, if there was one.
		if( found == true )
		{
			gadgetAssignments.remove( curr );
		}
		gadgetAssignments.add( assignment );
		scheme.setGadgetAssignments( gadgetAssignments );
	}


	/**
	 * This method is used to get the other assignments of the scheme that
	 * share the passed-in assignment's location (and column, in the body).
	 * 
	 * @param scheme The scheme whose assignments are checked.
	 * @param assignment The assignment whose location is used.
	 * @param includeLocked true if assignments that can't be overwritten
	 * should be included too.
	 * @return A Vector of the matching assignments.
	 */
	public static Vector getGadgetsInSameLocation( Scheme scheme,
		GadgetAssignment assignment, boolean includeLocked )
	{
		Vector rc = new Vector();
		Vector gadgetAssignments = scheme.getGadgetAssignments();
		if( gadgetAssignments != null )
		{
			Enumeration assignmentEnum = gadgetAssignments.elements();
			GadgetAssignment curr = null;
			while( assignmentEnum.hasMoreElements() )
			{
				curr = ( GadgetAssignment )assignmentEnum.nextElement();
				if( ( assignment.getGadgetAssignmentID() ==
						curr.getGadgetAssignmentID() ) ||
					( assignment.getLocation().equalsIgnoreCase(
						curr.getLocation() ) == false ) )
				{
					// Skip the assignment itself and other locations.
					continue;
				}

				if( assignment.getLocation().equalsIgnoreCase( "Body" ) &&
					assignment.getColumn().equalsIgnoreCase( curr.getColumn() ) )
				{
					// Same body column.
					if( curr.isAssignmentOverwriteable() || includeLocked )
					{
						rc.addElement( curr );
					}
					continue;
				}

				if( ( assignment.getLocation().equalsIgnoreCase( "Header" ) ||
						assignment.getLocation().equalsIgnoreCase( "Footer" ) ||
						assignment.getLocation().equalsIgnoreCase( "Hidden" ) ) &&
					( curr.isAssignmentOverwriteable() || includeLocked ) )
				{
					rc.addElement( curr );
				}
			}
		}
		
		return( rc );
	}


	/**
	 * This method gives the passed-in assignment a priority below all the
	 * other assignments in the list.
	 * 
	 * @param assignments The assignments to compare against.
	 * @param assignment The assignment to be moved.
	 * @return The new priority.
	 */
	public static int putGadgetAtBottom( Vector assignments,
		GadgetAssignment assignment )
	{
		return( AdminAPI.putGadgetAtBottom( assignments, assignment, 0 ) );
	}


	/**
	 * This method gives the passed-in assignment a priority below all the
	 * other assignments in the list, and at least below startPriority.
	 * 
	 * @param assignments The assignments to compare against.
	 * @param assignment The assignment to be moved.
	 * @param startPriority The lowest priority to start from.
	 * @return The new priority.
	 */
	public static int putGadgetAtBottom( Vector assignments,
		GadgetAssignment assignment, int startPriority )
	{
		Enumeration e = assignments.elements();
		GadgetAssignment curr = null;
		int currPriority = 0;
		int topPriority = startPriority;
		while( e.hasMoreElements() )
		{
			curr = ( GadgetAssignment )e.nextElement();

			// Skip the assignment being moved.
			if( assignment.getGadgetAssignmentID() != curr.getGadgetAssignmentID() )
			{
				currPriority = curr.getIntPriority();
				if( currPriority > topPriority ) topPriority = currPriority;
			}
		}
		
		if( topPriority != Integer.MAX_VALUE )
			topPriority++;
		
		assignment.setIntPriority( topPriority );
		return( topPriority );
	}


	/**
	 * This method gives the passed-in scheme a priority below all the
	 * other schemes in the list.
	 * 
	 * @param schemes The schemes to compare against.
	 * @param scheme The scheme to be moved.
	 */
	public static void putSchemeAtBottom( Vector schemes, Scheme scheme )
	{
		Scheme currScheme = null;
		int currPriority = 0;
		int topPriority = 0;
		
		if( ( schemes != null ) && ( schemes.size() != 0 ) )
		{
			Enumeration e = schemes.elements();
			while( e.hasMoreElements() )
			{
				currScheme = ( Scheme )e.nextElement();
				ConfigData settings = currScheme.getSettings();

				// Skip the scheme being moved.
				if( ( settings != null ) &&
					( currScheme.getSchemeID() != scheme.getSchemeID() ) )
				{
					currPriority = settings.getSingleIntSetting( "Scheme Priority" );
					if( currPriority > topPriority ) topPriority = currPriority;
				}
			}
		}
		
		if( topPriority != Integer.MAX_VALUE )
			topPriority++;
		
		scheme.getSettings().setIntSetting( "Scheme Priority", topPriority );
	}


	/**
	 * This method is used to write a Portal object's configuration settings in
	 * a machine-readable format.
	 * 
	 * @param settings
	 *            The settings whose data should be written.
	 * @param request
	 *            The HTTP request asking for the exported data.
	 * @param response
	 *            The HTTP response to use when exporting data.
	 * @throws IOException
	 *             If there is a problem writing the data.
	 */
	public static void exportConfig( ConfigSettings settings,
		HttpServletRequest request, HttpServletResponse response )
		throws IOException
	{
		// Get rid of whitespace in the settings.
		Document dom = settings.getDOM();
		DOMUtil.stripWhitespace( dom );

		// Export the data, making sure that the downloaded file is XML.
		response.setContentType( "text/xml" );

		// Use DOMWriter to write the XML document
		Writer writer = new BufferedWriter( new OutputStreamWriter(
			response.getOutputStream(), "UTF8" ));
		DOMWriter domw = new DOMWriter( dom, writer );
		domw.setWriteDeclaration( true );

		//   Use the setIndent method to make the XML data print
		// "pretty".  This means that it has reasonable indenting.
		domw.setIndent( true );
		domw.write();
		domw.flush();
		writer.close();
	}


	/**
	 * This method is used to write a Scheme's configuration settings in a
	 * machine-readable format.
	 * 
	 * @param pc
	 *            The connection used to read the settings.
	 * @param scheme
	 *            The scheme whose data should be written.
	 * @param request
	 *            The HTTP request asking for the exported data.
	 * @param response
	 *            The HTTP response to use when exporting data.
	 * @throws IOException
	 *             If there is a problem writing the data.
	 */
	public static void exportSchemeConfig( PortalConnection pc,
		SchemeConfig scheme, HttpServletRequest request,
		HttpServletResponse response )
		throws IOException
	{
		// Use the methods that get the current format for exporting data.
		LayoutSettings layoutSettings = new LayoutSettings( pc,
			ConfigManager.getPCOFDN() );
		Document domDoc = layoutSettings.exportSettings( scheme );
		if( domDoc != null )
		{
			// Get rid of whitespace in the settings.
			DOMUtil.stripWhitespace( domDoc );

			// Export the data making sure that the downloaded file is XML.
			response.setContentType( "text/xml" );

			// Use DOMWriter to write the XML document.
			Writer writer = new BufferedWriter( new OutputStreamWriter(
				response.getOutputStream(), "UTF8" ) );
			DOMWriter domw = new DOMWriter( domDoc, writer );
			domw.setWriteDeclaration( true );

			//   Use the setIndent method to make the XML data print
			// "pretty".  This means that it has reasonable indenting.
			domw.setIndent( true );
			domw.write();
			domw.flush();
			writer.close();
		}
	}
	
	/**
	 * This method is used to write a page set's configuration settings in a
	 * machine-readable format.
	 * 
	 * @param pc
	 *            The connection used to read the settings.
	 * @param pageSet
	 *            The page set whose data should be written.
	 * @param request
	 *            The HTTP request asking for the exported data.
	 * @param response
	 *            The HTTP response to use when exporting data.
	 * @throws IOException
	 *             If there is a problem writing the data.
	 */
	public static void exportPageSetConfig( PortalConnection pc,
		PageSetConfig pageSet, HttpServletRequest request,
		HttpServletResponse response )
		throws IOException
	{
		// Use the methods that get the current format for exporting data.
		LayoutSettings layoutSettings = new LayoutSettings( pc,
			ConfigManager.getPCOFDN() );
		Document domDoc = layoutSettings.exportSettings( pageSet );
		if( domDoc != null )
		{
			// Get rid of whitespace in the settings.
			DOMUtil.stripWhitespace( domDoc );

			// Export the data making sure that the downloaded file is XML.
			response.setContentType( "text/xml" );

			// Use DOMWriter to write the XML document.
			Writer writer = new BufferedWriter( new OutputStreamWriter(
				response.getOutputStream(), "UTF8" ) );
			DOMWriter domw = new DOMWriter( domDoc, writer );
			domw.setWriteDeclaration( true );

			//   Use the setIndent method to make the XML data print
			// "pretty".  This means that it has reasonable indenting.
			domw.setIndent( true );
			domw.write();
			domw.flush();
			writer.close();
		}
	}	

	/**
	 * This method is used to add the relevants bits of a page's config state
	 * to the hierarchical tree passed-in, building the hierarchy of nodes as
	 * required.
	 * 
	 * @param pagesTreeRoot
	 *            The root node of the tree.
	 * @param currPage
	 *            The page to be added to the tree.
	 */
	public static void addPageToHierarchy( DefaultMutableTreeNode pagesTreeRoot,
		PageConfig currPage )
	{
		// Test the relevant parameters.
		if( pagesTreeRoot == null )
		{
			return;
		}

		// Do a sanity test on the page name -- this is the tree key.
		String nodeKey = currPage.getName();
		if( ( nodeKey == null ) || ( nodeKey.length() == 0 ) )
		{
			// Can't process if there's nothing to examine.
			return;
		}
		
		// Do a sanity test on the current page's scheme ID.
		String currSchemeID = currPage.getScheme().getUniqueID();
		if( ( currSchemeID == null ) || ( currSchemeID.length() == 0 ) )
		{
			return;
		}

		//   Start at the root node, and iterate through the path described
		// in the page's display path.
		DefaultMutableTreeNode workingNode = pagesTreeRoot;
		DefaultMutableTreeNode childNode = null;

		int ix = 0;

		// Storage used by the enumeration.
		Enumeration childEnum = null;
		boolean foundNodeKey = false;
		
		//   Variables used to iterate through the list of children and
		// look for a node with the desired display name.
		PageConfig existingPage = null;
		String existingDisplayName = null;
		String[] displayPath = currPage.getDisplayPath();
		// Walk the display path, creating any missing nodes.
		if( ( displayPath != null ) && ( displayPath.length != 0 ) )
		{
			for( ix = 0; ix < displayPath.length; ix++ )
			{
				// Test all the children to see if one matches the next step.
				foundNodeKey = false;
				childEnum = workingNode.children();
				while( childEnum.hasMoreElements() )
				{
					childNode = ( DefaultMutableTreeNode )childEnum.nextElement();
					existingPage = ( PageConfig )childNode.getUserObject();
					if( existingPage == null )
					{
						// go to the next object.
						continue;
					}
					
					//   Get the page name.  If it is the same as the current
					// path element, this is the node to work with.
					existingDisplayName = existingPage.getName();
					if( ( existingDisplayName != null ) &&
						( existingDisplayName.equals( displayPath[ ix ] ) ) )
					{
						// This is the node to continue with.
						foundNodeKey = true;
						break;
					}
				}
				
				if( foundNodeKey == false )
				{
					//   The desired node wasn't found, so make one.  The
					// name is set in the new page config, and that in the
					// node.
					childNode = new DefaultMutableTreeNode();
					PageConfig placeholder = new PageConfig();
					ConfigData configSettings =
						new ConfigSettings();

					configSettings.setSetting( "Name",
						displayPath[ ix ] );
					Scheme scheme = new Scheme();
					scheme.setSettings( configSettings );
					placeholder.setScheme( scheme );
					childNode.setUserObject( placeholder );
					workingNode.add( childNode );
				}
				
				// Work with this node.
				workingNode = childNode;
			}
		}

		//   The workingNode now represents the place in the page hierarchy
		// where currPage belongs.  See if any of the children have the
		// current page's name.
		existingPage = null;
		existingDisplayName = null;
		String existingUniqueID = null;
		boolean replacePage = false;
		childEnum = workingNode.children();
		while( childEnum.hasMoreElements() )
		{
			childNode = ( DefaultMutableTreeNode )childEnum.nextElement();
			existingPage = ( PageConfig )childNode.getUserObject();
			if( existingPage == null )
			{
				// go to the next object.
				continue;
			}
			
			//   Get the page name.  If it is the same as the current
			// page's name, compare the unique IDs.
			existingDisplayName = existingPage.getName();
			if( ( existingDisplayName != null ) &&
				( existingDisplayName.equals( nodeKey ) ) )
			{
				existingUniqueID = existingPage.getScheme().getUniqueID();
				if( existingUniqueID == null )
				{
					//   The node has no unique ID (e.g. a placeholder), so
					// just replace what is there.
					replacePage = true;
					break;
				}

				if( existingUniqueID.equals( currSchemeID ) == true )
				{
					// The page is already in the tree.
					return;
				}
			}
		}
		
		//   The endpoint of the current node has been reached, so add it
		// at this position.  At this point, the value of replacePage is
		// true if the found node should be updated.
		if( replacePage == true )
		{
			// Put the page into the found node.
			childNode.setUserObject( currPage );
		}
		else
		{
			// The page wasn't found, so add it..
			childNode = new DefaultMutableTreeNode();
			childNode.setUserObject( currPage );
			workingNode.add( childNode );
		}
	}


	/**
	 * This method is used to write a portion of a page hierarchy without a
	 * selected node.
	 * 
	 * @param pageNode
	 *            The the current node whose data should be written.
	 * @param tag
	 *            The XML tag for this subtree.
	 * @param bw
	 *            The writer that will be used to write the tree.
	 * @param session
	 *            The session of the current user.
	 */
	public static void outputNodeHierarchy(
		DefaultMutableTreeNode pageNode, String tag, BufferedWriter bw,
		PortalSession session )
		throws IOException
	{
		outputNodeHierarchy(
				pageNode, tag, bw, null, session);	
	}
	
	/**
	 * This method is used to write a portion of a page hierarchy.  This
	 * method is called only when the hierarchy given in the passed-in node
	 * already exists.  It is used to display the full hierarchy with or
	 * without a selected node.
	 * 
	 * @param pageNode
	 *            The the current node whose data should be written.
	 * @param tag
	 *            The XML tag for this subtree.
	 * @param bw
	 *            The writer that will be used to write the tree.
	 * @param selectedPage
	 *            The page that is highlighted.  This should be null if no
	 *            page is selected.
	 * @param session
	 *            The session of the current user.
	 */
	public static void outputNodeHierarchy(
		DefaultMutableTreeNode pageNode, String tag, BufferedWriter bw,
		PageConfig selectedPage, PortalSession session )
		throws IOException
	{
		// Check the relevant parameters.
		if( pageNode == null )
		{
			return;
		}
		PageConfig currPage = ( PageConfig )pageNode.getUserObject();
		if( currPage == null )
		{
			return;
		}

		// Write the tags for the current page.
		if( ( selectedPage != null ) && 
			( currPage.getFDN() != null &&
			( currPage.getFDN().equalsIgnoreCase(
				selectedPage.getFDN() ) ) ) )
		{
			Properties attrs = new Properties();
			attrs.setProperty( "Selected", "true" );
			XmlUtil.writeStartTag( tag, attrs, bw );
		}
		else
		{
			XmlUtil.writeStartTag( tag, bw );
		}

		String pageName = currPage.getName(session);
		//   If the current node doesn't have a name (it is a node with
		// children only), the FDN is the only identifier.
		if( ( pageName == null ) || ( pageName.length() == 0 ) )
		{
			pageName = currPage.getFDN();
		}
		
		if( pageName != null )
		{
			pageName = XMLUtil.escape( pageName );
		}

		//   Output a prefix for the name that matches the current indent
		// depth of the node.
		int depth = pageNode.getLevel();
		StringBuffer indentBuff = new StringBuffer( 25 * depth + pageName.length() );
		for( int ix = 1; ix < depth; ix++ )
		{
			// Make the page show up where it belongs in the hierarchy.
			indentBuff.append( "&#160;&#160;&#160;&#160;" );
		}
		indentBuff.append( pageName );
		pageName = indentBuff.toString();

		String pageDescription = currPage.getDescription(session);
		if ( pageDescription != null )
		{
			pageDescription = XMLUtil.escape(pageDescription);
		}
        
		int priority = currPage.getIntPriority();

		XmlUtil.writeCDataTag( "FDN", currPage.getFDN(), bw );
		XmlUtil.writeTag( "Name", pageName, bw );
		if( ( pageDescription != null ) && ( pageDescription.length() != 0 ) )
		{
			XmlUtil.writeTag( "Description", pageDescription, bw );
		}
		XmlUtil.writeTag( "Priority", String.valueOf( priority ), bw );

		// Output the child tags.
		DefaultMutableTreeNode childNode = null;
		Enumeration childEnum = pageNode.children();
		while( childEnum.hasMoreElements() )
		{
			childNode = ( DefaultMutableTreeNode )childEnum.nextElement();
			outputNodeHierarchy( childNode, tag, bw, selectedPage, session );
		}

		// Write the end tag for this node.
		XmlUtil.writeEndTag( tag, bw );
	}


	/**
	 * This method is used to get a list of the pages at the same hierarchical
	 * level in the tree as a supplied page, including the supplied page.
	 * 
	 * @param pagesTreeRoot
	 *            The root node of the tree.
	 * @param currPage
	 *            The page whose level is of interest.
	 * @return A Vector containing the PageConfig objects at that level, or
	 * null if the level can't be found or has no children.
	 */
	public static Vector getPagesAtSameHierarchyLevel(
		DefaultMutableTreeNode pagesTreeRoot, PageConfig currPage )
	{
		// Test the relevant parameters.
		if( pagesTreeRoot == null )
		{
			return( null );
		}

		// Do a sanity test on the page name -- this is the tree key.
		String nodeKey = currPage.getName();
		if( ( nodeKey == null ) || ( nodeKey.length() == 0 ) )
		{
			// Can't process if there's nothing to examine.
			return( null );
		}

		// Do a sanity test on the current page's scheme ID.
		String currSchemeID = currPage.getScheme().getUniqueID();
		if( ( currSchemeID == null ) || ( currSchemeID.length() == 0 ) )
		{
			return( null );
		}

		// Start at the root node, and iterate through the path description.
		// The workingNode represents the place in the page hierarchy
		// where currPage belongs.
		DefaultMutableTreeNode workingNode = pagesTreeRoot;
		DefaultMutableTreeNode childNode = null;

		//   Variables used to iterate through the list of children and
		// look for the node whose children should be added to the return
		// vector.
		PageConfig existingPage = null;
		String existingDisplayName = null;
		String[] displayPath = currPage.getDisplayPath();
		if( ( displayPath != null ) && ( displayPath.length != 0 ) )
		{
			// Storage used by the enumeration.
			Enumeration childEnum = null;
			boolean foundNodeKey = false;

			// Walk the display path.
			for( int ix = 0; ix < displayPath.length; ix++ )
			{
				foundNodeKey = false;
				childEnum = workingNode.children();
				while( childEnum.hasMoreElements() )
				{
					childNode = ( DefaultMutableTreeNode )childEnum.nextElement();
					existingPage = ( PageConfig )childNode.getUserObject();
					if( existingPage == null )
					{
						// go to the next object.
						continue;
					}

					//   Get the page name.  If it is the same as the current
					// path element, this is the node to work with.
					existingDisplayName = existingPage.getName();
					if( ( existingDisplayName != null ) &&
						( existingDisplayName.equals( displayPath[ ix ] ) ) )
					{
						// This is the node to continue with.
						foundNodeKey = true;
						break;
					}
				}

				// At no point should the steps not be found.
				if( foundNodeKey == false )
				{
					// Error.
					return( null );
				}

				//   The desired node was found, so continue processing
				// from here.
				workingNode = childNode;
			}
		}

		//   The endpoint of the current node has been reached, so create a
		// Vector of the children.
		Vector rc = null;
		PageConfig workingPage = null;

		Enumeration childEnum = workingNode.children();
		while( childEnum.hasMoreElements() )
		{
			// Make sure the vector exists.
			if( rc == null )
			{
				rc = new Vector();
			}
			
			childNode = ( DefaultMutableTreeNode )childEnum.nextElement();
			workingPage = ( PageConfig )childNode.getUserObject();
			if( workingPage == null )
			{
				// go to the next object.
				continue;
			}

			// Add the validated child to the list that will be returned.
			rc.add( workingPage );
		}

		return( rc );
	}
	

	/**
	 * This method gives the passed-in page a priority below all the other
	 * pages in the list.
	 * 
	 * @param pages The pages to compare against.
	 * @param page The page to be moved.
	 */
	public static void putPageAtBottom( Vector pages, PageConfig page )
	{
		PageConfig currPage = null;
		Enumeration e = null;
		Scheme scheme = null;
		Scheme currScheme = null;
		int currPriority = 0;
		int topPriority = 0;		

		// get scheme from page to save scheme ID.
		scheme = page.getScheme();
		
		if ( pages == null || pages.size() == 0 )
			topPriority = 0;
		else
		{
			// Look for the highest priority.
			e = pages.elements();
			while ( e.hasMoreElements() )
			{		                
				currPage = ( ( PageConfig )e.nextElement() );
				currScheme = currPage.getScheme();
				ConfigData gadgetSettings = currScheme.getSettings();
				if ( gadgetSettings != null )
				{
					// skip page being moved.
					if ( currScheme.getUniqueID() == null ||
					     !currScheme.getUniqueID().equals( scheme.getUniqueID() ) )					
					{
						currPriority = 
							gadgetSettings.getSingleIntSetting( "Scheme Priority" );	                    
						if ( currPriority > topPriority ) topPriority = currPriority;					
					}
				}				
			}
		}
		
		if ( topPriority != Integer.MAX_VALUE )
			topPriority++;
		
		ConfigData gadgetSettings = scheme.getSettings();
	    gadgetSettings.setIntSetting( "Scheme Priority", topPriority );
	}

	
	/**
	 * This method is used to get the tree node of a page in
	 * the hierarchical tree passed-in.
	 * 
	 * @param pagesTreeRoot
	 *            The root node of the tree.
	 * @param currPage
	 *            The page to be found in the tree.
	 * @return The node of the page, or null if it wasn't found.
	 */
	public static DefaultMutableTreeNode getPageTreeNode(
		DefaultMutableTreeNode pagesTreeRoot, PageConfig currPage )
	{
		// Test the relevant parameters.
		if( pagesTreeRoot == null )
		{
			return( null );
		}

		// Do a sanity test on the page name -- this is the tree key.
		String nodeKey = currPage.getName();
		if( ( nodeKey == null ) || ( nodeKey.length() == 0 ) )
		{
			// Can't process if there's nothing to examine.
			return( null );
		}
		
		// Do a sanity test on the current page's scheme ID.
		String currSchemeID = currPage.getScheme().getUniqueID();
		if( ( currSchemeID == null ) || ( currSchemeID.length() == 0 ) )
		{
			return( null );
		}

		//   Start at the root node, and iterate through the path described
		// in the page's display path.
		DefaultMutableTreeNode workingNode = pagesTreeRoot;
		DefaultMutableTreeNode childNode = null;

		// Storage used by the enumeration.
		Enumeration childEnum = null;
		boolean foundNodeKey = false;
		
		//   Variables used to iterate through the list of children and
		// look for a node with the desired display name.
		PageConfig existingPage = null;
		String existingDisplayName = null;
		String[] displayPath = currPage.getDisplayPath();
		// Walk the display path.
		if( ( displayPath != null ) && ( displayPath.length != 0 ) )
		{
			for( int ix = 0; ix < displayPath.length; ix++ )
			{
				// Test all the children to see if one matches the next step.
				foundNodeKey = false;
				childEnum = workingNode.children();
				while( childEnum.hasMoreElements() )
				{
					childNode = ( DefaultMutableTreeNode )childEnum.nextElement();
					existingPage = ( PageConfig )childNode.getUserObject();
					if( existingPage == null )
					{
						// go to the next object.
						continue;
					}
					
					//   Get the page name.  If it is the same as the current
					// path element, this is the node to work with.
					existingDisplayName = existingPage.getName();
					if( ( existingDisplayName != null ) &&
						( existingDisplayName.equals( displayPath[ ix ] ) ) )
					{
						// This is the node to continue with.
						foundNodeKey = true;
						break;
					}
				}
				
				// At no point should the steps not be found.
				if( foundNodeKey == false )
				{
					// Error.
					return( null );
				}
				
				// The desired node was found, so continue processing from here.
				workingNode = childNode;
			}
		}

		//   The workingNode now represents the place in the page hierarchy
		// where currPage belongs.  See if any of the children have the
		// current page's name and unique ID.
		existingPage = null;
		existingDisplayName = null;
		String existingUniqueID = null;

		childEnum = workingNode.children();
		while( childEnum.hasMoreElements() )
		{
			childNode = ( DefaultMutableTreeNode )childEnum.nextElement();
			existingPage = ( PageConfig )childNode.getUserObject();
			if( existingPage == null )
			{
				// go to the next object.
				continue;
			}
			
			//   Get the page name.  If it is the same as the current
			// page's name, compare the unique IDs.
			existingDisplayName = existingPage.getName();
			if( ( existingDisplayName != null ) &&
				( existingDisplayName.equals( nodeKey ) ) )
			{
				existingUniqueID = existingPage.getScheme().getUniqueID();
				if( ( existingUniqueID != null ) &&
					( existingUniqueID.equals( currSchemeID ) == true ) )
				{
					// found node, set setting as return object.
					return( childNode );
				}
			}
		}
		return( null );
	}
		

	
	/**
	 * This method is used to rename a page in a hierarchical tree,
	 * modifying the passed-in parameters as required.
	 * 
	 * @param connection
	 *            The connection used to write page settings.
	 * @param pageNode
	 *            The node of the page.
	 * @param newDisplayName
	 *            The new display name.
	 */
	public static void renamePageInHierarchy( PortalConnection connection,
		DefaultMutableTreeNode pageNode, String newDisplayName )
		throws PortalDirectoryException
	{
		// Check the relevant parameters.
		if( pageNode == null )
		{
			return;
		}
		PageConfig currPage = ( PageConfig )pageNode.getUserObject();
		if( currPage == null )
		{
			return;
		}
		
		// Rename uses the standard method without changing the path.
		AdminAPI.changePageInHierarchy( connection, pageNode,
			currPage.getDisplayPath(), newDisplayName );
	}
	

	/**
	 * This method is used to move a page in a hierarchical tree,
	 * modifying the passed-in parameters as required.
	 * 
	 * @param connection
	 *            The connection used to write page settings.
	 * @param pageNode
	 *            The node of the page.
	 * @param newDisplayPath
	 *            The new display path.
	 */
	public static void movePageInHierarchy( PortalConnection connection,
		DefaultMutableTreeNode pageNode, String[] newDisplayPath )
		throws PortalDirectoryException
	{
		// Check the relevant parameters.
		if( pageNode == null )
		{
			return;
		}
		PageConfig currPage = ( PageConfig )pageNode.getUserObject();
		if( currPage == null )
		{
			return;
		}
		
		// Move uses the standard method without changing the display name.
		AdminAPI.changePageInHierarchy( connection, pageNode,
			newDisplayPath, currPage.getName() );
	}

	
	/**
	 * This method is used to move or rename a page in a hierarchical tree,
	 * modifying the passed-in parameters as required.
	 * 
	 * @param connection
	 *            The connection used to write page settings.
	 * @param pageNode
	 *            The node of the page.
	 * @param newDisplayPath
	 *            The new display path.
	 * @param newDisplayName
	 *            The new display name.
	 */
	public static void changePageInHierarchy( PortalConnection connection,
		DefaultMutableTreeNode pageNode, String[] newDisplayPath,
		String newDisplayName )
		throws PortalDirectoryException
	{
		// Check the relevant parameters.
		if( pageNode == null )
		{
			return;
		}
		PageConfig currPage = ( PageConfig )pageNode.getUserObject();
		if( currPage == null )
		{
			return;
		}
		
		//   See  if there's an actual change.  If not, leave (e.g. don't
		// write to disk again).
		String[] oldDisplayPath = currPage.getDisplayPath();
		String oldDisplayName = currPage.getName();
		boolean nameMatch = false;
		boolean nodePathMatch = false;
		
		// Check to see if the current page name matches the new one.
		if( oldDisplayName.equals( newDisplayName ) == true )
		{
			nameMatch = true;
		}
		
		if( ( oldDisplayPath == null ) && ( newDisplayPath == null ) )
		{
			nodePathMatch = true;
		}
		else if( ( oldDisplayPath != null ) && ( newDisplayPath != null ) )
		{
			// See if that paths are the same length.
			if( oldDisplayPath.length == newDisplayPath.length )
			{
				// See if all the old paths match the new paths.
				int ix = 0;
				while( ix < oldDisplayPath.length )
				{
					if( oldDisplayPath[ ix ].equals(
						newDisplayPath[ ix ] ) == false )
					{
						break;
					}
					ix++;
				}
				if( ix == oldDisplayPath.length )
				{
					nodePathMatch = true;
				}
			}
		}
		
		// Return if the new settings don't involve a change.
		if( ( nameMatch == true ) && ( nodePathMatch == true ) )
		{
			return;
		}

		// The display object is in the process of changing, so deal with it.
		ConfigData currSettings = currPage.getSchemeProperties();
		if( nameMatch == false )
		{
			// Set the new display name.
			currSettings.setSetting( "Name", newDisplayName );
		}
		
		if( nodePathMatch == false )
		{
			// Set the new node display path.
			if( ( newDisplayPath == null ) || ( newDisplayPath.length == 0 ) )
			{
				currSettings.removeSetting( "Path" );
			}
			else
			{
				currSettings.setSetting( "Path", newDisplayPath );
			}
		}
		
		// Write the updated page to disk.
		currPage.writeScheme( connection );
		
		//   Walk through the remaining pages to make them reflect the
		// new hierarchy.
		Object currPageObject = null;
		PageConfig currPage2 = null;
		Enumeration pageNodeEnum = pageNode.depthFirstEnumeration();
		ConfigData settings = null;
		while( pageNodeEnum.hasMoreElements() )
		{
			currPageObject = ( ( DefaultMutableTreeNode )
				pageNodeEnum.nextElement() ).getUserObject();
			if( currPage.getFDN().equals(
				( ( PageConfig )currPageObject ).getFDN() ) )
			{
				// Found the current page -- do nothing.
				continue;
			}

			// The current node is a different page, so assign the properties.
			currPage2 = ( PageConfig )currPageObject;
			String[] currPath2 = currPage2.getDisplayPath();

			//   If currPage2 has never been written to disk, don't do
			// anything to it on disk.  The dn is only set if the page
			// has already been written.
			if( ( currPage2.getFDN() == null ) ||
					( currPage2.getFDN().length() == 0 ) )
			{
				// go on to the next object.
				continue;
			}

			// Compute the number of new elements on the current path.
			int currPathNewSize = 0;
			if( newDisplayPath != null )
			{
				currPathNewSize = newDisplayPath.length;
			}
			
			if( oldDisplayPath == null )
			{
				currPathNewSize += currPath2.length;
			}
			else
			{
				// Drop the elements of the old prefix.
				currPathNewSize += currPath2.length - oldDisplayPath.length;
			}
	
			// Create the new hierarchy path, using the above length.
			String[] newPath2 = new String[ currPathNewSize ];
			int currentPathOffset = 0;
			int index = 0;

			// Update the beginning part of the new path.
			if( newDisplayPath != null )
			{
				for( index = 0; index < newDisplayPath.length; index++ )
				{
					newPath2[ index ] = newDisplayPath[ index ];
				}
			}

			//   Now include currPage2's new element for the moved
			// page -- the name of currPage.
			newPath2[ index ] = newDisplayName;
			index++;
			
			//   Add in the segments of currPage2 that didn't change, skipping
			// the old elements for currPage.
			if( oldDisplayPath == null )
			{
				currentPathOffset = 1;
			}
			else
			{
				// Offset past the old, overwritten elements.
				currentPathOffset = oldDisplayPath.length + 1;
			}
			for( int h = currentPathOffset; h < currPath2.length; h++, index++ )
			{
				newPath2[ index ] = currPath2[ h ];
			}
			
			// Update currPage2's settings to match the new location.
			settings = currPage2.getSchemeProperties();
			settings.setSetting( "Path", newPath2 );

			// Write currPage2 to disk.
			currPage2.writeScheme( connection );
		}
	}

	
	/**
	 * This method is used to write a GadgetAssignment's layout settings
	 * in a machine-readable format.
	 * 
	 * @param gadgetAssignments
	 *            The list of assignments whose data should be written.
	 * @param activeGadgetAssignment
	 *            The active assignment.
	 * @param writer
	 *            The writer used to write the settings.
	 * @param readOnly
	 *            true if the assignments should not be marked as enabled.
	 */
	public static void writeGadgetLayout( Vector gadgetAssignments, 
		GadgetAssignment activeGadgetAssignment, BufferedWriter writer,
		boolean readOnly )
	{
		try
		{
			if( gadgetAssignments != null )
			{
				Enumeration assignmentEnum = gadgetAssignments.elements();
				GadgetAssignment gadgetAssignment = null;
	
				while( assignmentEnum.hasMoreElements() )
				{
					gadgetAssignment = ( GadgetAssignment )
						assignmentEnum.nextElement();
				
					Properties attrs = new Properties();
					if( "Header".equalsIgnoreCase(
						gadgetAssignment.getLocation() ) == true )
					{
						// Mark anything that will be written at the header.
						attrs.setProperty( "Position", "Header" );
					}	
					else if( "Footer".equalsIgnoreCase(
						gadgetAssignment.getLocation() ) == true )
					{
						// Mark anything that will be written at the footer.
						attrs.setProperty( "Position", "Footer" );
					}
					else if( "Hidden".equalsIgnoreCase(
						gadgetAssignment.getLocation() ) == true )
					{
						// Mark anything that will be written at a hidden position.
						attrs.setProperty( "Position", "Hidden" );
					}
					else if( "Body".equalsIgnoreCase(
						gadgetAssignment.getLocation() ) == true )
					{
						// If it is in the body, mark the appropriate column.
						if( "Column 1".equalsIgnoreCase(
							gadgetAssignment.getColumn() ) == true )
						{
							attrs.setProperty( "Position", "Column 1" );
						}
						else if( "Column 2".equalsIgnoreCase(
							gadgetAssignment.getColumn() ) == true )
						{
							attrs.setProperty( "Position", "Column 2" );
						}
						else if( "Column 3".equalsIgnoreCase(
								gadgetAssignment.getColumn() ) == true )
							{
								attrs.setProperty( "Position", "Column 3" );
							}
					}
			
					// Mark the current gadget as enabled.
					if (readOnly == false)
					{
						attrs.setProperty( "Enabled", "true" );						
					}
			
					// The current gadget's priority will also be needed.
					attrs.setProperty( "priority",
						gadgetAssignment.getPriority() );

					if( ( activeGadgetAssignment != null ) &&
						( activeGadgetAssignment.getGadgetAssignmentID() ==
							gadgetAssignment.getGadgetAssignmentID() ) )
					{
						//   This is the assignment of interest.  Be sure to
						// mark this node as selected.
						attrs.setProperty( "Selected", "true" );
					}				   
					XmlUtil.writeStartTag( "GadgetAssignmentLayout", attrs, writer );
					if( ( gadgetAssignment.getAssignmentName() != null ) &&
						( gadgetAssignment.getAssignmentName().length()
							!= 0 ) )
					{
						XmlUtil.writeCDataTag( "AssignmentName",
							gadgetAssignment.getAssignmentName(), writer );
					}
					XmlUtil.writeCDataTag( "GadgetDN",
						gadgetAssignment.getGadgetDN(), writer );
					XmlUtil.writeCDataTag( "AssignmentID",
						gadgetAssignment.getGadgetAssignmentID() + "",
						writer );
					XmlUtil.writeEndTag( "GadgetAssignmentLayout", writer );
				}
			}
		}
		catch ( IOException e )
		{
			// Write errors are ignored.
		}
	}


	/**
	 * This method is used to determine if a string, once its {, } and :
	 * characters are removed, contains a character that
	 * <code>URLEncoder.encode</code> would change.
	 * 
	 * @param theString 
	 * 		  The string that needs to be checked for unsupported chars.
	 * @return true if the string contains an unsupported character, or 
	 * 		   false, if it doesn't.
	 */
	public static boolean checkForUnsupportedCharacters( String theString )
	{
		// Validate the operation.
		if( theString == null )
		{
			return( false );
		}
		
		String newString1 = null;
		String newString2 = null;
		String newString3 = null;		
		
		StringBuffer tempBuffer = null;
		
		// Remove the {'s.
		tempBuffer = new StringBuffer( theString.length() );
		
		int lastMatch = 0;
		int nextMatch = 0;
		while( nextMatch != -1 )
		{
			nextMatch = theString.indexOf( "{", lastMatch );
			if( ( nextMatch != -1 ) && ( lastMatch != nextMatch ) )
			{
				// Keep the text before the separator and look for the next one.
				tempBuffer.append( theString.substring( lastMatch, nextMatch ) );
				lastMatch = nextMatch + 1;
			}
			else if( lastMatch == nextMatch )
			{
				// The separator is right here -- skip it and try again.
				lastMatch = nextMatch + 1;
			}
		}
		
		// If there's any left over, take it.
		if( lastMatch < theString.length() )
		{
			tempBuffer.append(
				theString.substring( lastMatch, theString.length() ) );
		}
		newString1 = tempBuffer.toString();

		// Remove the }'s.
		tempBuffer = new StringBuffer( theString.length() );
		
		lastMatch = 0;
		nextMatch = 0;
		while( nextMatch != -1 )
		{
			nextMatch = newString1.indexOf( "}", lastMatch );
			if( ( nextMatch != -1 ) && ( lastMatch != nextMatch ) )
			{
				// Keep the text before the separator and look for the next one.
				tempBuffer.append(
					newString1.substring( lastMatch, nextMatch ) );
				lastMatch = nextMatch + 1;
			}
			else if( lastMatch == nextMatch )
			{
				// The separator is right here -- skip it and try again.
				lastMatch = nextMatch + 1;
			}
		}
		
		// If there's any left over, take it.
		if( lastMatch < newString1.length() )
		{
			tempBuffer.append( newString1.substring( lastMatch,
				newString1.length() ) );
		}
		newString2 = tempBuffer.toString();

		// Remove the :'s.
		tempBuffer = new StringBuffer( theString.length() );
		
		lastMatch = 0;
		nextMatch = 0;
		while( nextMatch != -1 )
		{
			nextMatch = newString2.indexOf( ":", lastMatch );
			if( ( nextMatch != -1 ) && ( lastMatch != nextMatch ) )
			{
				// Keep the text before the separator and look for the next one.
				tempBuffer.append(
					newString2.substring( lastMatch, nextMatch ) );
				lastMatch = nextMatch + 1;
			}
			else if( lastMatch == nextMatch )
			{
				// The separator is right here -- skip it and try again.
				lastMatch = nextMatch + 1;
			}
		}
		
		// If there's any left over, take it.
		if( lastMatch < newString2.length() )
		{
			tempBuffer.append( newString2.substring( lastMatch,
				newString2.length() ) );
		}
		newString3 = tempBuffer.toString();

		// Compare after escaping
		String tempString = URLEncoder.encode( newString3 );
		if( ( tempString == null ) ||
			( tempString.equalsIgnoreCase( newString3 ) == false ) )
		{
			return( true );
		}
		return( false );
	}


	/**
	 * This method removes the passed-in GUID from the bhGUIDList attribute
	 * of every portal object that holds it.
	 * 
	 * @param conn The connection to use to access the directory data.
	 * @param theGUID The GUID to be removed.
	 */
	public static void clearObjectGUIDFromInheritance( PortalConnection conn,
		String theGUID )
	{
		Vector scope = null;

		//   Construct a filter matching all bhGUIDList attribute values that
		// should get edited.
		String filter = null;
		StringBuffer filterBuffer = new StringBuffer(
			15 + theGUID.length() );
		filterBuffer.append( "(" );
		filterBuffer.append( "bhGUIDList" );
		filterBuffer.append( "=" );
		filterBuffer.append( AdminAPI.escapeFilterValue( theGUID, false ) );
		filterBuffer.append( ")" );
		filter = filterBuffer.toString();

		// Find all the objects that hold the GUID.
		try
		{
			scope = AdminAPI.searchPortal( conn,
				AdminAPI.SEARCH_BASE_GLOBAL, filter, PortalConnection.SEARCH_SCOPE_SUB );
		}
		catch( PortalDirectoryException ex )
		{
			if( Debug.isLoggable( 1 ) == true )
			{
				Debug.log( DT, 1, ex );
			}
		}
		
		// There's something to do if scope is not null.
		String objectID = null;
		if( scope != null )
		{
			Enumeration e = scope.elements();
			while( e.hasMoreElements() )
			{
				objectID = ( String )e.nextElement();
				
				// Do the work.
				try
				{
					// Remove the GUID from the object.
					conn.removeStringAttribute( objectID,
						"bhGUIDList", theGUID );
				}
				catch( PortalDirectoryException ex )
				{
					// Report the error.
					if( Debug.isLoggable( 1 ) == true )
					{
						Debug.log( DT, 1, ex );
					}
				}
			}
		}

		return;
	}

	
	/**
	 * This method is used to retreive a single page config given a UUID
	 * path, a display path and the name of the page.
	 * 
	 * @param uuidPath 
	 *        UUID path to the page to retreive.
	 * @param pathArray
	 *        The display path of the page.
	 * @param name 
	 * 		  The name of the page.
	 * @return The matching page config or null if the page does not exist
	 */	
	public static PageConfig getPageFromPath( String uuidPath, String[] pathArray, String name )
	{
		// Validate the operation.
		if( ( name == null ) || ( name.length() == 0 ) )
		{
			return( null );
		}
		
		PageConfig pc = null;
		Vector pageVector = ConfigManager.getCompleteUserPageList( uuidPath );
		
		if( pageVector == null || pageVector.size()==0 )
		{
			return( null ); //no pages in this path
		}
		else
		{
			PageConfig currentPage = null;
			String[] currentPath = null;				
			
			Enumeration e = pageVector.elements();

			while( e.hasMoreElements() )
			{
				currentPage = ( PageConfig )e.nextElement();
			
				if( currentPage.isPageOverlay() == true )
				{
					// move on to the next page
					continue;
				}
				
				currentPath = currentPage.getDisplayPath();
			
				if( name.equals( currentPage.getName() ) == false )
				{
					// move on to the next page
					continue;
				}

				// Take advantage of a shortcut on the path comparison.
				if( ( pathArray == null ) && ( currentPath == null ) )
				{
					// We have a hit, return the current page object.
					return( currentPage );					
				}
				else if( ( pathArray != null ) && ( currentPath != null ) &&
					( pathArray.length == currentPath.length ) )
				{						
					if(pathArray.length == 0)
					{
						return( currentPage );					
					}

					// This is the loop that compares element to element.
					int match = 0;
					for( ; match < pathArray.length; match++ )
					{
						if( pathArray[ match ].equals( currentPath[ match ] ) == false )
						{
							break;
						}
					}

					// Check to see if the path ended when everything compared.
					if( match == pathArray.length )
					{
						// We have a hit, return the current page object.
						return( currentPage );
					}
				}				
			}
		}
		
		return( pc );			
	}

	
	/**
	 * This method is used to write an error message in XML format.
	 * 
	 * @param bw
	 *            The stream to use when writing the results.
	 * @param systemMessage
	 *            The untranslated system message.
	 * @param userMessage
	 *            The translated message for the user, or null.
	 * @param errCode
	 *            The error code.
	 */
	public static void writeErrorData( BufferedWriter bw, String systemMessage,
		String userMessage, int errCode )
		throws IOException
	{
		XmlUtil.writeStartTag( "com.novell.vo.ErrorMessage", bw );
		XmlUtil.writeCDataTag( "SystemMessage", systemMessage, bw );
		if( userMessage != null )
		{
			XmlUtil.writeCDataTag( "UserMessage", userMessage, bw );
		}
		XmlUtil.writeCDataTag( "ErrorCode", Integer.toString( errCode ),
			bw );
		XmlUtil.writeEndTag( "com.novell.vo.ErrorMessage", bw );
	}
	
	
	/**
	 * This method is used to get the display name of an object that might be
	 * involved in an assignment.  Dynamic groups, portal groups and page sets
	 * are looked up; other objects use their DN.
	 * 
	 * @param pc The portal connection used to access the object.
	 * @param objectDN The DN of the object.
	 * @param session The session used to access the object.
	 * @return The valid display name, or the DN (if the object isn't
	 * one of the looked up types or wasn't found).
	 * @throws PortalDirectoryException 
	 */
	public static String getDisplayName( PortalConnection pc, String objectDN,
		PortalSession session )
		throws PortalDirectoryException
	{
		String rc = objectDN;
		
		// Get the type of the object.
		String objectType = pc.getObjectType( objectDN );
		if( objectType == null )
		{
			return( rc );
		}
		
		// Check for the group and page set types.
		if( objectType.equalsIgnoreCase( "dynamicGroup" ) )
		{
			Vector groups = ConfigManager.getDynamicGroupsList();
			DynamicGroupConfig group = null;
			for( int ix = 0; ix < groups.size(); ix++ )
			{
				// Get the current group, and compare the DNs.
				group = ( DynamicGroupConfig )groups.elementAt( ix );
				if( objectDN.equalsIgnoreCase( group.getFDN() ) == true )
				{
					// Found the group -- get the name.
					rc = group.getName();
					break;
				}
			}
		}
		else
		if( objectType.equalsIgnoreCase( "bhPortalGroup" ) )
		{
			Vector groups = ConfigManager.getPortalGroupsList();
			PortalGroupConfig group = null;
			for( int ix = 0; ix < groups.size(); ix++ )
			{
				// Get the current group, and compare the DNs.
				group = ( PortalGroupConfig )groups.elementAt( ix );
				if( objectDN.equalsIgnoreCase( group.getFDN() ) == true )
				{
					// Found the group -- get the name.
					rc = group.getName();
					break;
				}
			}
		}
		else
		if( objectType.equalsIgnoreCase( "bhPageSet" ) )
		{
			Vector pageSets = ConfigManager.getPageSetList();
			PageSetConfig pageSet = null;
			for( int ix = 0; ix < pageSets.size(); ix++ )
			{
				// Get the current page set, and compare the DNs.
				pageSet = ( PageSetConfig )pageSets.elementAt( ix );
				if( objectDN.equalsIgnoreCase( pageSet.getFDN() ) == true )
				{
					// Found the page set -- get the name.
					rc = pageSet.getName( session );
					break;
				}
			}
		}
		
		return( rc );
	}
	
	
	/**
	 * This method is used to get the description of an object that might be
	 * involved in an assignment.  Dynamic groups, portal groups and page sets
	 * are looked up.
	 * 
	 * @param pc The portal connection used to access the object.
	 * @param objectDN The DN of the object.
	 * @param session The session used to access the object.
	 * @return The valid description, or null, if it is absent or the object
	 * has a type that isn't looked up.
	 * @throws PortalDirectoryException 
	 */
	public static String getDescription( PortalConnection pc, String objectDN,
		PortalSession session )
		throws PortalDirectoryException
	{
		String rc = null;
		
		// Get the type of the object.
		String objectType = pc.getObjectType( objectDN );
		if( objectType == null )
		{
			return( rc );
		}
		
		// Check for the group and page set types.
		if( objectType.equalsIgnoreCase( "dynamicGroup" ) )
		{
			Vector groups = ConfigManager.getDynamicGroupsList();
			DynamicGroupConfig group = null;
			for( int ix = 0; ix < groups.size(); ix++ )
			{
				// Get the current group, and compare the DNs.
				group = ( DynamicGroupConfig )groups.elementAt( ix );
				if( objectDN.equalsIgnoreCase( group.getFDN() ) == true )
				{
					// Found the group -- get the description.
					rc = group.getDescription();
					break;
				}
			}
		}
		else
		if( objectType.equalsIgnoreCase( "bhPortalGroup" ) )
		{
			Vector groups = ConfigManager.getPortalGroupsList();
			PortalGroupConfig group = null;
			for( int ix = 0; ix < groups.size(); ix++ )
			{
				// Get the current group, and compare the DNs.
				group = ( PortalGroupConfig )groups.elementAt( ix );
				if( objectDN.equalsIgnoreCase( group.getFDN() ) == true )
				{
					// Found the group -- get the description.
					rc = group.getDescription();
					break;
				}
			}
		}
		else
			if( objectType.equalsIgnoreCase( "bhPageSet" ) )
			{
				Vector pageSets = ConfigManager.getPageSetList();
				PageSetConfig pageSet = null;
				for( int ix = 0; ix < pageSets.size(); ix++ )
				{
					// Get the current page set, and compare the DNs.
					pageSet = ( PageSetConfig )pageSets.elementAt( ix );
					if( objectDN.equalsIgnoreCase( pageSet.getFDN() ) == true )
					{
						// Found the page set -- get the description.
						rc = pageSet.getDescription( session );
						break;
					}
				}
			}
		
		return( rc );
	}


	/**
	 * This method is used to get the portal global search limit, if one is
	 * defined.
	 * 
	 * @return The search limit.
	 */
	public static int getSearchLimit()
	{
		// Just get the setting and convert it to an integer.
		int rc = DEFAULT_SEARCH_LIMIT;
		String settingValue =
			ConfigManager.getPortalSetting( SEARCH_LIMIT_SETTING );
		if( settingValue != null )
		{
			try 
			{
				rc = Integer.parseInt ( settingValue );
			}
			catch ( NumberFormatException e )
			{
				// A bad number is silently replaced with the default.
			}
		}
		
		return( rc );
	}


	/**
	 * This method is used to get the filters that are used on the portal's
	 * Page Admin.
	 * 
	 * @param allPagesLabel
	 *            The label used for the page that shows the complete list of
	 *            portal pages.
	 * @param session
	 *            The session representing the current user's connection.
	 * @return A HashMap containing name-filter mappings, or null if no
	 * filters are defined.
	 */
	public static HashMap getPageFilterList( String allPagesLabel,
		PortalSession session )
	{
		HashMap rc = null;
		
		// These will be set if the filters list is found.
		String[] definedKeys = null;
		
		//   Get the page filter list.  The definition of the defaults are in
		// the directory.  Start by getting the PageAdmin object, and
		// proceed through the structure defined to hold these defaults.
		GadgetConfig pageAdmin = ConfigManager.lookupGadget(
			"com.novell.vo.gadgets.admin.PageAdmin" );
		if( pageAdmin != null )
		{
			// Get the settings, then walk through the defining data.
			ConfigSettings defaultSettings = pageAdmin.getConfigSettings();
			if( defaultSettings != null )
			{
				definedKeys = defaultSettings.getSetting( FILTERS_SETTING );
				String definition = null;
				if( ( definedKeys != null ) && ( definedKeys.length != 0 ) )
				{
					rc = new HashMap();

					for( int ix = 0; ix < definedKeys.length; ix++ )
					{
						// Get the admin filter for the current key.
						definition = defaultSettings.getSingleSetting( definedKeys[ ix ] );
						if( ( definition != null ) && ( definition.length() != 0 ) )
						{
							//   Save the admin filter that has a given name.  The
							// same filter will be used for admins and users.
							PageFilter pf = new PageFilter();
							pf.setName( defaultSettings.getSettingValueDisplayValue(
								FILTERS_SETTING, definedKeys[ ix ], session ) );
							pf.setUserFilter( definition );
							pf.setAdminFilter( definition );
							rc.put( pf.getName(), pf );
						}
					}
					
					// Create the page filter object used for non-filtered pages.
					if( rc.size() != 0 )
					{
						PageFilter pf = new PageFilter();
						pf.setName( allPagesLabel );
						pf.setUserFilter( null );
						pf.setAdminFilter( null );
						rc.put( pf.getName(), pf );
					}
				}
			}
		}

		return( rc );
	}


	/**
	 * This method is used to get a unique ID for a new gadget
	 * assignment to be added to a scheme.
	 * 
	 * @param scheme The scheme whose assignment IDs should be checked.  Only
	 * the top-level assignments will be checked against the newly generated
	 * assignment.
	 * @return The new assignment ID.
	 */
	public static long getNewAssignmentID( Scheme scheme )
	{
		// Define use local to this function.
		long rc = 0;
		
		// Get the assignment list that is currently defined for the scheme.
		Vector assignments = scheme.getGadgetAssignments();
		
		// Make sure the list is non-null.
		if( assignments == null )
		{
			assignments = new Vector();
		}
		
		// Get the first key, and test it against the current assignments.
		rc = ConfigManager.getGUIDAsInt();
		
		// Get ready to check for membership in the current list of assignments.
		Enumeration e = null;
		long currAssignmentID = 0;
		
		// Test until we get an unused ID.
		boolean newRC = true;
		do
		{
			// Assume that the current return code is good.
			newRC = true;
			
			// Test the generated number.
			e = assignments.elements();
			while( e.hasMoreElements() )
			{
				// Get the assignment ID and test it.
				currAssignmentID =
					( ( GadgetAssignment )e.nextElement() ).getGadgetAssignmentID();
				if( rc == currAssignmentID )
				{
					// The current number isn't unique.
					newRC = false;
					break;
				}
			}
			
			if( newRC == false )
			{
				// The rc number is in the assignment list, so make a new one.
				rc = ConfigManager.getGUIDAsInt();
			}
		} while( newRC == false );
		
		return( rc );
	}

	
	/** This method is used to write the page selector data.
	 * 
	 * @param session The session of the current user.
	 * @param inherit The inheritance used to fill in the data.
	 * @param chosenScheme The scheme that should be marked as selected.
	 * @param writer The writer where the data should be sent.
	 * @param assignableOnly true if only schemes to which the user can add
	 * assignments should be written.
	 */
	public static void displayPageSelector( PortalSession session,
		Inheritance inherit, Scheme chosenScheme, BufferedWriter writer,
		boolean assignableOnly )
	{
		try
		{
			// Get the scheme list.
			Vector allSchemes = inherit.getObjectSchemes();
			if( ( allSchemes == null ) || ( allSchemes.isEmpty() == true ) )
			{
				// Everything is OK -- just nothing to write.
				return;
			}
			
			// Properties used to mark the selected and added schemes.
			Properties attrs = null;
			
			Enumeration objectSchemeEnum = allSchemes.elements();
			Scheme currScheme = null;
	
			String schemeName = null;
			String processedName = null;
			
			// The tag used to write each object.
			String tag = "Scheme";
			String schemeID = null;
	
			// Visit each scheme, and print them.
			while( objectSchemeEnum.hasMoreElements() )
			{
				currScheme = ( Scheme )objectSchemeEnum.nextElement();

				// Test the scheme to ensure that it is pageworthy.
				if( AdminAPI.isSelectableScheme( currScheme ) == false )
				{
					continue;
				}
				
				// Check filters.
				if( ( assignableOnly == false ) ||
					( ( assignableOnly == true ) &&
							( currScheme.canUserAddRemoveAssignments() == true ) ) )
				{
					schemeName = currScheme.getName(session);
					if( ( schemeName == null ) || ( schemeName.length() == 0 ) )
					{
						// This is edge case trouble -- go on.
						continue;
					}
					
					processedName = NPSMacroParser.parseMacroString(
						schemeName, session, false );
	
					attrs = new Properties();
					if( ( chosenScheme.getSchemeID() == currScheme.getSchemeID() ) &&
							( chosenScheme.getFDN().equalsIgnoreCase( currScheme.getFDN() ) ) )
					{
						// Mark the scheme on disk as selected.
						attrs.setProperty( "Selected", "true" );
					}
					if( currScheme.getUserAddedScheme() )
					{
						// Mark the current scheme as user-added.
						attrs.setProperty( "UserAdded", "true" );
					}

					// Write all the data to the writer.
					if( attrs.isEmpty() )
					{
						XmlUtil.writeStartTag( tag, writer );
					}
					else
					{
						XmlUtil.writeStartTag( tag, attrs, writer );
					}
					XmlUtil.writeCDataTag( "Name", processedName, writer );
					
					// Create the scheme ID using the object ID, and the ID for the page.
					schemeID = currScheme.getObjectID() +
						":" + String.valueOf(
							currScheme.getSchemeID() );
	
					XmlUtil.writeTag( "ID", schemeID, writer );
					XmlUtil.writeEndTag( tag, writer );
				}
			}
		}
		catch( IOException ioe )
		{
			// Do nothing.
		}
	}

	
	/**
	 * This method is used to determine whether the passed-in scheme should
	 * be included in the list of page-ish schemes.  It must not be a
	 * community, and the user must be able to add assignments or move one.
	 * 
	 * @param testScheme The scheme whose status should be checked.
	 * @return true if the scheme can be displayed on the main page selector,
	 * or false, if it should be suppressed.
	 */
	public static boolean isSelectableScheme( Scheme testScheme )
	{
		boolean rc = false;
		
		// Return false value if testScheme is null.
		if( testScheme == null )
		{
			return( rc );
		}
	
		if( testScheme.isCommunity() == true )
		{
			// false for community.
			return( rc );
		}
		
		if( testScheme.canUserAddRemoveAssignments() == true )
		{
			// It is selectable if the user can add gadgets to it
			rc = true;
		}
		else
		{
			//   Also check for gadgets that the user can move even if he
			// can't add them.
			Vector gadgetAssignments = testScheme.getGadgetAssignments();
			
			// Return false value if the vector is null or empty
			if( gadgetAssignments == null ||
				gadgetAssignments.size() == 0 )
			{
				return( rc );
			}
			
			Enumeration gadgets = gadgetAssignments.elements();
			GadgetAssignment assignment = null;
			while( gadgets.hasMoreElements() )
			{
				assignment = ( GadgetAssignment )gadgets.nextElement();
				if( assignment.isAssignmentOverwriteable() == true )
				{
					// It is selectable if the user can move gadgets
					rc = true;
					break;
				}
			}
		}
		
		// return true for non-community page with overwriteable gadgets
		return( rc );
	}
	
	/**
	 * This method is used to write Scheme data to a user-owned directory location.
	 * 
	 * @param session :: Session information for a user.
	 * @param currentScheme :: the Scheme obeject containing data to be written to
	 * the user.rw portal page container.
	 */
	public static void writeSchemeToUserRW( PortalSession session,
		Scheme currentScheme ) throws PortalDirectoryException 
	{
		// Write the scheme data to the user rw layout object.
		currentScheme.writeUserRWSchemeSettings(
				AuthenticationManager.getConnection( session ),
				session.getUserDN(), Inheritance.REC_TYPE_OSOV );
		// Clear the saved inheritance so that the written scheme is picked up.
		ConfigManager.removeSavedInheritance( session );
	}
	
	/**
	 * Add the gadget assignments to the category HashMap passed-in.
	 * 
	 * @param sorted
	 *            the sorted gadgets hashtable to user
	 * @param selectedGadgetAssignments
	 *            the selected gadget assignments to sort
	 */
	public static void addGadgetsToCategoryHashMap( HashMap sorted,
		HashMap selectedGadgetAssignments )
	{
		// short circuit if objects are null
		if ( sorted == null || selectedGadgetAssignments == null )
		{
			return;
		}
		
		// Loop through each gadget assignment's gadget.
		Vector gadgetCategoryList = null;
		String gadgetLowerCaseCategory = null;
		GadgetAssignment assignment = null;
		GadgetConfig gadgetConfig = null;
		Set gadgetAssignmentSet = selectedGadgetAssignments.keySet();
		Iterator iter = gadgetAssignmentSet.iterator();
		HashMap assignmentsInCategoryHashMap = null;
	
		String nextKey = null;
		while( iter.hasNext() )
		{
			nextKey = ( String )iter.next();
			assignment = ( GadgetAssignment )selectedGadgetAssignments.get( nextKey );
			
			// skip community and child gadget assignments
			if ( assignment.getScheme().isCommunity() == false 
				&& assignment.getParentAssignmentID() == null )
			{			
				gadgetConfig = ConfigManager.getGadget( assignment.getGadgetDN() );
				
				if ( gadgetConfig != null )
				{
					// Get the list of gadget categories
					gadgetCategoryList = gadgetConfig.getCategoryList();

					// Add the input gadgets to the category.
					if ( gadgetCategoryList == null || 
						 gadgetCategoryList.size() == 0 )
					{
						gadgetLowerCaseCategory = AdminAPI.UNCATEGORIZED;
					}
					else
					{
						// get first category of list.
						gadgetLowerCaseCategory = 
							( String)gadgetCategoryList.elementAt( 0 );
						
						if ( gadgetLowerCaseCategory == null || 
							 gadgetLowerCaseCategory.length() == 0 )
						{
							gadgetLowerCaseCategory = AdminAPI.UNCATEGORIZED;
						}
						else
						{
							gadgetLowerCaseCategory = gadgetLowerCaseCategory.toLowerCase();
						}
					}
					
					assignmentsInCategoryHashMap = 
							( HashMap )sorted.get( gadgetLowerCaseCategory );
					
					if ( assignmentsInCategoryHashMap == null )
					{
						assignmentsInCategoryHashMap = new HashMap();
					}

					// check key for a null return	
					if( assignmentsInCategoryHashMap.get( assignment.getUniqueID() ) == null )
					{
						assignmentsInCategoryHashMap.put( assignment.getUniqueID(), assignment );
						sorted.put( gadgetLowerCaseCategory, assignmentsInCategoryHashMap );
					}					
				}
			}			
		}		
	}

	/**
	 * Create a HashMap that has the unique IDs as the key and the assignment object
	 * as the value.
	 * 
	 * @param selectedGadgetAssignments :: List of GadgetAssignments as a Vector of objects.
	 * @return A HashMap where the unique ID is the key and theGadgetAssignment is the value.
	 */
	public static HashMap getAssignmentsHashMap( Vector selectedGadgetAssignments )
	{
		HashMap rc = new HashMap();
		if ( selectedGadgetAssignments != null )
		{
			if ( selectedGadgetAssignments.size() != 0 )
			{
				// iterate over the vector and add to hashmap.
				GadgetAssignment gadgetAssignment = null;
				Enumeration assignmentEnum = selectedGadgetAssignments.elements ();
				while( assignmentEnum.hasMoreElements() )
				{
					gadgetAssignment = ( GadgetAssignment )assignmentEnum.nextElement();
					rc.put( gadgetAssignment.getUniqueID(), gadgetAssignment );
				}
			}
		}
		return rc;
	}
	
	
	/**
	 * This method is used to find the first selectable scheme.  If
	 * assignableFirst is true, only schemes to which the user can add
	 * assignments are returned.
	 * 
	 * @param inherit An object representing the user's various schemes.
	 * @param assignableFirst If this argument is true, require fully
	 * editable pages, otherwise, don't check whether or not gadgets can
	 * be added to the page.
	 * @return A copy of the first matching Scheme, or null.
	 */
	public static Scheme getFirstSelectableScheme( Inheritance inherit,
		boolean assignableFirst )
	{
		if( inherit == null )
		{
			return( null );
		}
		
		Vector schemes = inherit.getObjectSchemes();
		
		if( schemes == null || schemes.size() == 0 )
		{
			return( null );
		}
		
		Scheme scheme = null;
		Enumeration schemeEnum = schemes.elements();
		while( schemeEnum.hasMoreElements() )
		{
			scheme = ( Scheme )schemeEnum.nextElement();
			if( isSelectableScheme( scheme ) == true )
			{
				if( ( assignableFirst == true ) &&
					( scheme.canUserAddRemoveAssignments() == true ) )
				{
					//   This is the first page that suits a user's desire
					// to add new gadgets to the page, so return a copy.
					return( scheme.copy() );
				}
				else if ( assignableFirst == false )
				{
					// Take the first available page without regard to writeability.
					return( scheme.copy() );
				}
			}
		}

		return null;
	}
	
	/**
	 * This method is used to get the scheme that matches the passed-in
	 * service name.  The first scheme with the service name is checked
	 * against the selectable and assignable rules.
	 * 
	 * @param inherit The inherit to examine for the scheme.
	 * @param serviceName Name to link the scheme with.
	 * @param assignableFirst If this argument is true, require fully
	 * editable pages, otherwise, don't check whether or not gadgets can
	 * be added to the page.
	 * @return A copy of the matching Scheme, or null.
	 */
	public static Scheme getSchemeForEditing( Inheritance inherit,
		String serviceName, boolean assignableFirst )
	{
		if( ( inherit == null ) || ( serviceName == null ) ||
			( serviceName.length() == 0 ) )
		{
			return( null );
		}
		
		Vector schemes = inherit.getObjectSchemes();
		if( ( schemes == null ) || ( schemes.size() == 0 ) )
		{
			return( null );
		}
		
		Scheme scheme = null;
		Enumeration schemeEnum = schemes.elements();
		while( schemeEnum.hasMoreElements() )
		{
			scheme = ( Scheme )schemeEnum.nextElement();
			if( serviceName.equalsIgnoreCase( scheme.getServiceName() ) == true )
			{
				//   OK -- these match, but the scheme still must be "legal"
				// with respect to the lookup.  If it does, return a copy of
				// it, otherwise return null.
				if( isSelectableScheme( scheme ) == false )
				{
					// There is no "OK" match for the passed-in service name.
					return( null );
				}
				if( ( assignableFirst == true ) &&
					( scheme.canUserAddRemoveAssignments() == true ) )
				{
					//   This is the first page that suits a user's desire
					// to add new gadgets to the page, so return a copy.
					return( scheme.copy() );
				}
				
				if( assignableFirst == false )
				{
					// Take the first available page without regard to writeability.
					return( scheme.copy() );
				}
				
				// The matching page can't be added to.
				return( null );
			}
		}

		return( null );
	}

	
	/**
	 * This method is used to set the ability to remove gadgets on every
	 * gadget to true, except for the CmManagerGadget assignments.
	 * 
	 * @param page The page whose assignments are being changed.
	 */
	public static void unlockGadgetsExceptcmManager( PageConfig page )
	{
		Vector assignments =
			page.getScheme().getGadgetAssignments();

		if( ( assignments != null ) && ( assignments.size() != 0 ) )
		{
			Enumeration e = assignments.elements();
			GadgetAssignment currAssignment = null;
			while( e.hasMoreElements() )
			{
				currAssignment = ( GadgetAssignment )e.nextElement();

    			// Skip the protected gadget.
				if( "com.novell.vo.gadgets.cmManager.CmManagerGadget".equalsIgnoreCase( 
					currAssignment.getGadgetInstanceClass() ) == true )
				{
					continue;
				}

				// Set the overwrite ability to true.
				currAssignment.setIsAssignmentOverwriteable( true );
			}
		}
	}
	
	
	/**
	 * This method is used to set the ability to remove gadgets on every
	 * gadget to false.
	 * 
	 * @param page The page whose assignments are being changed.
	 */
	public static void lockAllGadgets( PageConfig page )
	{
		Vector assignments =
			page.getScheme().getGadgetAssignments();

		if( ( assignments != null ) && ( assignments.size() != 0 ) )
		{
			// Loop through the gadget assignments and set the overwrite
			// Ability to false.
			Enumeration e = assignments.elements();
			while( e.hasMoreElements() )
			{
				( ( GadgetAssignment )e.nextElement() ).
					setIsAssignmentOverwriteable( false );
			}
		}
	}


	/**
	 * This method is used to get a service from the request and add or remove
	 * it to the Vector passed-in.
	 * 
	 * @param request The incoming request.
	 * @param refresh The list of services to modify.
	 * @param serviceName The name of the service to add to refresh.
	 */
	public static void toggleService( HttpServletRequest request,
		Vector refresh, String serviceName )
	{
		String currServiceName = null;
		if( request.getParameter( serviceName ) != null )
		{
			if( PortalConnection.containsString( refresh, serviceName ) == null )
			{
				refresh.add( serviceName );
			}
		}
		else
		{
			currServiceName = PortalConnection.containsString(
				refresh, serviceName );
			if( currServiceName != null )
			{
				refresh.remove( currServiceName );
			}
		}
	}

	
	/**
	 * This method is used to move a single gadget assignment into or out of
	 * the hidden position based on its presence in a list.  If the
	 * name is in the list, the gadget should be shown, otherwise the gadget
	 * should be hidden.
	 * 
	 * @param gadgetAssignment The assignment that should change.
	 * @param visibleList The list of services to show.
	 * @param serviceName The name corresponding to the current assignment.
	 */
	public static void toggleAssignment(
		GadgetAssignment gadgetAssignment, Vector visibleList,
		String serviceName )
	{
		// Check for hidden or visible assignments.
		if( PortalConnection.containsString( visibleList, serviceName ) != null )
		{
			//   The service should be shown, so put it in its valid place,
			// restoring the saved location, column and priority values.
			String locationValue = null;
    	    String columnValue = null;
	        String priorityValue = null; 		
            ConfigData customAssignmentConfigData = gadgetAssignment.getCustomAssignmentConfig();
            if (customAssignmentConfigData != null)
            {
        	    locationValue = customAssignmentConfigData.getSingleSetting( "Location" );
                columnValue = customAssignmentConfigData.getSingleSetting( "Column" );
                priorityValue = customAssignmentConfigData.getSingleSetting( "Priority" );
            }
            
            if( ( locationValue != null ) && ( locationValue.length () != 0 ) &&
                ( columnValue != null ) && ( columnValue.length () != 0 ) &&
                ( priorityValue != null ) && ( priorityValue.length () != 0 ))
            {
                 // Restore the saved column, location and priority values.
                 gadgetAssignment.setLocation( locationValue );
                 gadgetAssignment.setColumn( columnValue );
                 gadgetAssignment.setPriority( priorityValue );
                 customAssignmentConfigData.removeSetting( "Location" );
                 customAssignmentConfigData.removeSetting( "Column" );
                 customAssignmentConfigData.removeSetting( "Priority" );
            }
            else
            {                                      
    			switch( ( int)gadgetAssignment.getGadgetAssignmentID() )
    			{	
	                case 10:
	    			case 20:
	    			case 30:
	    			case 40:
                    case 60:
	                    // All these items should be displayed in the body.
    					gadgetAssignment.setLocation ( "Body" );
                        gadgetAssignment.setMinimized( false );
    					break;
	
	                case 50:
	                    // This item should be displayed in the footer.
    					gadgetAssignment.setLocation( "Footer" );
                        gadgetAssignment.setMinimized( false );
	                    break;
	                   
	                default:
						break;
				}
    		}    			
		}
		else
		{
		    //   The service should be hidden, so put it in the hidden
			// place after saving the location, column and priority values.
    	    ConfigData customAssignmentConfigData = gadgetAssignment.getCustomAssignmentConfig();
            if (customAssignmentConfigData == null)
            {
				// Create placeholder for settings.
				customAssignmentConfigData = new ConfigSettings();
            }       
                        
            // Save the current location, column and priority values.            
            customAssignmentConfigData.setSetting( "Location",
                gadgetAssignment.getLocation() );
            
            customAssignmentConfigData.setSetting( "Column",
                gadgetAssignment.getColumn() );           
               
			customAssignmentConfigData.setSetting( "Priority",
			    gadgetAssignment.getPriority() );
			    
			gadgetAssignment.setCustomAssignmentConfig( customAssignmentConfigData );

			gadgetAssignment.setLocation( "Hidden" );
            gadgetAssignment.setMinimized( true );
		}
	}
	
	
	/**
	 * This method is used to get a list of objects that match a specified
	 * filter.
	 * 
	 * @param conn The connection passed-in by the caller.
	 * @param base The base to search.  The current allowed values are
	 * SEARCH_BASE_GLOBAL and SEARCH_BASE_USER.
	 * @param filter The filter for which the search should be done.
	 * @param searchDepth The value indicating whether a shallow or deep
	 * search is needed.
	 * @return The DNs for the objects that match the filter.  This
	 * might be empty, if nothing matched.
	 * @throws PortalDirectoryException If an error occurs.
	 */
	public static Vector searchPortal( PortalConnection conn, int base,
		String filter, int searchDepth )
		throws PortalDirectoryException
	{
		Vector searchBases = null;
		
		// Determine which base should be searched.
		if( base == SEARCH_BASE_GLOBAL )
		{
			String limitGlobalSearches =
				ConfigManager.getPortalSetting( "Limit Global Portal Searches", "false" );
			if( limitGlobalSearches.equalsIgnoreCase( "true" ) )
			{
				// Global searches are limited to the portal containers.
				searchBases = ConfigManager.getPortalContainers();
			}
			else
			{
				// Search the whole directory with a zero-length base.
				searchBases = new Vector();
				searchBases.add( "" );
			}
		}
		else if( base == SEARCH_BASE_USER )
		{
			// Search the portal containers.
			searchBases = ConfigManager.getPortalContainers();
		}
		else
		{
			// Any other base searches the portal containers.
			searchBases = ConfigManager.getPortalContainers();
		}
		
		Vector rc = new Vector();
		
		// Iterate through all the search bases.
		String base2 = null;
		Vector matches = null;
		for( int base2Ix = 0; base2Ix < searchBases.size(); base2Ix++ )
		{
			// Do the search.
			matches = conn.searchDirectory(
				( String )searchBases.elementAt( base2Ix ), filter, searchDepth );
			
			//   Transfer the matches to the return value if and only if
			// they aren't already present.
			if( matches != null )
			{
				for( int matchIx = 0; matchIx < matches.size(); matchIx++ )
				{
					base2 = ( String )matches.elementAt( matchIx );
					// Update the return object as required.
					if( PortalConnection.containsString( rc, base2 ) == null )
					{
						rc.add( base2 );
					}
				}
			}
		}
		
		return( rc );
	}
	

	/**
	 * This method is used to determine if the currently logged in user is
	 * in one of the portal containers.
	 * 
	 * @param session The current session.
	 * @return true only if the user's name ends with a portal container.
	 */
	public static boolean isPortalContainerUser( PortalSession session )
	{
		// Pass along the call using the user's name.
		PortalConnection conn =
			AuthenticationManager.getConnection( session );
		return( isPortalContainerUser( conn.getUsername() ) );
	}


	/**
	 * This method is used to determine if the given username is in one of
	 * the portal containers.
	 * 
	 * @param username The user name.
	 * @return true only if the user name ends with a portal container.
	 */
	public static boolean isPortalContainerUser( String username )
	{
		// Set a sensible default for the return code.
		boolean hasAccess = false;
		
		Vector containers = null;
		
		// See if the user is in any of the portal containers.
		username = username.toLowerCase();		
		containers = ConfigManager.getPortalContainers();
		
		if( containers != null )
		{
			//   Loop through each container and compare the current user to the
			// container's name.
			for( int ix = 0; ix < containers.size(); ix++ )
			{
				// See if the user is a member of the container.
				if ( username.endsWith( ( ( String ) containers.elementAt( ix ) ).toLowerCase() ) )
				{
					// Leave as soon as a match is found.
					hasAccess = true;
					break;
				}
			}
		}
		
		return( hasAccess );
	}


	/**
	 * This method is used to get a list of server locations.  This list is
	 * built from the list of locations used at the portal.  Note that this
	 * method will add the local server to the list if it is not present.
	 * 
	 * @param request The request being processed by the portal.
	 * @return An array of zero or more server locations.
	 */
	public static String[] getServerArray( HttpServletRequest request )
	{
		String[] rc = null;
		
		//   By default, the local server location needs to be added.
		// If its location is in the list, it needn't be.
		boolean localFound = false;

		// Get the list of locations used by the portal.
		Vector locations = ConfigManager.getLocationList();
		if( locations != null )
		{
			// Loop through all of the locations to see which are local.
			for( int ix = 0; ix < locations.size(); ix++ )
			{
				// Test the local address against the current location.
				if( ConfigManager.isLocalURL( request,
					( String )locations.elementAt( ix ) ) == true )
				{
					// The local server was found.
					localFound = true;
				}
			}
		}

		//   The local server was not found, so add the local location.  If
		// the locations vector doesn't exist, create it for the add.
		if( localFound == false )
		{
			if( locations == null )
			{
				locations = new Vector();
			}
			locations.add( ConfigManager.getMyLocation( request ) );
		}

		// Copy the locations vector into the array to be returned.
		rc = new String[ locations.size() ];
		for( int ix = 0; ix < locations.size(); ix++ )
		{
			// Add the location to the array.
			rc[ ix ] = ( String )locations.get( ix );
		}


		return( rc );
	}


	/**
	 * This method is used to search the portal directory, and bring back
	 * FDNs that meet the specified criteria.
	 * 
	 * @param conn The portal connection used to do the search.
	 * @param searchBaseDN The DN of the object above which the search
	 * should occur.
	 * @param objectClass The object class to be searched.
	 * @param filter The string used as the search filter.  If this is null,
	 * any object whose class is of objectClass will be returned.  For
	 * containers the attributes searched are l, st, o, ou and dc, and the
	 * c attribute as well if the search string has at most two characters. 
	 * @param recurse true if all children of searchBaseDN should be searched,
	 * or false if only one level should be searched.
	 * @return A Vector containing the DNs of the results whose classes
	 * matched.
	 * @throws PortalDirectoryException If an error occurs.
	 */
	public static Vector searchDirectory( PortalConnection conn, String searchBaseDN,
		Integer objectClass, String filter, boolean recurse )
		throws PortalDirectoryException
	{
		//   Create a return object.  This approach is used to ensure there
		// will always be an object to use.
		Vector find = new Vector();

		//   Name out the classes and attributes that should be involved in
		// the search.
		String[] clazz = null;
		String[] names = null;
		switch( objectClass.intValue() )
		{
			case 0:
				clazz = new String[ 1 ];
				clazz[ 0 ] = "bhPortal";
				names = new String[ 1 ];
				names[ 0 ] = "cn";
				break;
				
			case 1:
				clazz = new String[ 1 ];
				clazz[ 0 ] = "bhGadget";
				names = new String[ 1 ];
				names[ 0 ] = "cn";
				break;
				
			case 2:
				//   The class relies on the configuration attribute
				// of Portal.
				clazz = new String[ 1 ];
				clazz[ 0 ] = PortalConnection.getUserClass();
				names = new String[ 1 ];
				names[ 0 ] = "cn";
				break;	
				
			case 3:
				clazz = new String[ 1 ];
				clazz[ 0 ] = "groupOfNames";
				names = new String[ 1 ];
				names[ 0 ] = "cn";
				break;
			
			case 4:
				clazz = new String[ 5 ];
				clazz[ 0 ] = "organization";
				clazz[ 1 ] = "organizationalUnit";
				clazz[ 2 ] = "country";
				clazz[ 3 ] = "locality";
				clazz[ 4 ] = "domain";
				// The names depend on the length of the filter.
				if( filter != null )
				{
					if( filter.length() <= 2 )
					{
						names = new String[ 6 ];
					}
					else
					{
						names = new String[ 5 ];
					}
					names[ 0 ] = "l";
					names[ 1 ] = "st";
					names[ 2 ] = "o";
					names[ 3 ] = "ou";
					names[ 4 ] = "dc";
					if( filter.length() <= 2 )
					{
						names[ 5 ] = "c";
					}
				}
				break;

			case 5:
				clazz = new String[ 1 ];
				clazz[ 0 ] = "bhPortalGroup";
				names = new String[ 1 ];
				names[ 0 ] = "cn";
				break;

			case 6:
				clazz = new String[ 1 ];
				clazz[ 0 ] = "bhCommunity";
				names = new String[ 1 ];
				names[ 0 ] = "cn";
				break;

			case 7:
				clazz = new String[ 1 ];
				clazz[ 0 ] = "bhPage";
				names = new String[ 1 ];
				names[ 0 ] = "cn";
				break;

			case 8:
				clazz = new String[ 1 ];
				clazz[ 0 ] = "bhTheme";
				names = new String[ 1 ];
				names[ 0 ] = "cn";
				break;

			case 9:
				clazz = new String[ 1 ];
				clazz[ 0 ] = "bhPageSet";
				names = new String[ 1 ];
				names[ 0 ] = "cn";
				break;

			case 10:
				clazz = new String[ 1 ];
				clazz[ 0 ] = "dynamicGroup";
				names = new String[ 1 ];
				names[ 0 ] = "cn";
				break;
				
			default:
				// Anything else is searched as a user.
				clazz = new String[ 1 ];
				clazz[ 0 ] = PortalConnection.getUserClass();
				names = new String[ 1 ];
				names[ 0 ] = "cn";
				break;
		}
		
		// Build up a search filter that will obey all rules implied above.
		StringBuffer filterBuff = new StringBuffer();
		filterBuff.append( "(&" );
		
		// First, add in the object classes.
		filterBuff.append( "(|" );
		for( int ix = 0; ix < clazz.length; ix++ )
		{
			filterBuff.append( "(objectClass=" );
			filterBuff.append( clazz[ ix ] );
			filterBuff.append( ")" );
		}
		filterBuff.append( ")" );

		// Add in the search string, comparing it to each of the attributes.
		if( ( filter != null ) && ( names != null ) )
		{
			String filterValue = AdminAPI.escapeFilterValue( filter, true );
			filterBuff.append( "(|" );
			for( int ix = 0; ix < names.length; ix++ )
			{
				filterBuff.append( "(" );
				filterBuff.append( names[ ix ] );
				filterBuff.append( "=" );
				filterBuff.append( filterValue );
				filterBuff.append( ")" );
			}
			filterBuff.append( ")" );
		}
		
		// Wrap up the search filter.
		filterBuff.append( ")" );

		String filter2 = filterBuff.toString();
		
		// Do the search: 1 is a one level search, 2 a deep one.
		int scope = PortalConnection.SEARCH_SCOPE_ONE;
		if( recurse == true )
		{
			scope = PortalConnection.SEARCH_SCOPE_SUB;
		}
		Hashtable e = conn.searchDirectory( searchBaseDN, filter2, scope,
			new Vector(), AdminAPI.getSearchLimit() , 0 );
		
		// Transfer the matches to the return value.
		Enumeration objectEnum = null;
		if( e != null )
		{
			objectEnum = e.keys();
			while( objectEnum.hasMoreElements() )
			{
				find.add( objectEnum.nextElement() );
			}
		}

		// Return the data that was found.
		return( find );
	}


	/**
	 * This method escapes the characters of a value that have a special
	 * meaning in an LDAP search filter.
	 * 
	 * @param value The value to be placed in a filter.
	 * @param allowWildcards true if '*' should keep its wildcard meaning.
	 * @return The escaped value.
	 */
	private static String escapeFilterValue( String value,
		boolean allowWildcards )
	{
		StringBuffer buff = new StringBuffer( value.length() + 8 );
		for( int ix = 0; ix < value.length(); ix++ )
		{
			char c = value.charAt( ix );
			switch( c )
			{
				case '\\':
					buff.append( "\\5c" );
					break;
				case '(':
					buff.append( "\\28" );
					break;
				case ')':
					buff.append( "\\29" );
					break;
				case '\u0000':
					buff.append( "\\00" );
					break;
				case '*':
					buff.append( allowWildcards ? "*" : "\\2a" );
					break;
				default:
					buff.append( c );
					break;
			}
		}
		return( buff.toString() );
	}
}
