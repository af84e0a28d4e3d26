package com.novell.vo.authentication;

import com.novell.vo.PortalException;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;
import com.novell.vo.sessionManager.PortalSession;

import java.util.Collection;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Searches the portal containers for objects matching an id on the configured login attributes.
 */
public class ObjectContextSearch 
 {         
	private static final String DT = "ObjectContextSearch";

	/**
   * Private constructor provided
   */
  private ObjectContextSearch() {}
  
    /**
      * This method finds the full Dn(provided the objects exist in the Portal Container(s)) based on the
      * list of named input attributes ( such as cn, uid, mail...etc.) and the attribute value
      */
  	public static Collection getObjectFullDNList( String idtoSearchfor, PortalSession sess ) throws PortalException
	{
	
		// Returns null, not an empty collection, when either argument is null.
		if( idtoSearchfor == null || sess == null)
		{			
            return null;			  
		}	
		Collection objectList;
		PortalConnection portalConn = AuthenticationManager.getConnection( sess ); 
		// A session with no login time and no authenticated connection gets its public connection
		// replaced before searching.
		if (portalConn.isAuthenticated() == false && sess.getLoginTime() == null)
        {
            // We need to make a new public connection.
			AuthenticationManager.clearPublicConnection( sess );
            portalConn = AuthenticationManager.getConnection( sess );
        } 
		
		// The id is escaped so characters in it cannot change the filter's structure.
		String searchIDStr = (PortalConnection.escapeFilterStringValue( idtoSearchfor ));
		objectList =  null;	
		String filter = null;
		StringBuffer filterBuf = new StringBuffer();
		// With login attributes cn and mail and id fred, this builds (&(objectClass=<user
		// class>)(|(cn=fred)(mail=fred))).
		filterBuf.append("(&(objectClass=");
		filterBuf.append( PortalConnection.getUserClass());
		filterBuf.append(")");
		filterBuf.append("(|");
		String[] attrIDstoSearch = ConfigManager.getLoginAttributes(); 
		for(int i=0; i < attrIDstoSearch.length; i++){
		  filterBuf.append("(");
		  filterBuf.append(attrIDstoSearch[i]);
		  filterBuf.append("=");
		  filterBuf.append(searchIDStr);
		  filterBuf.append(")");		  	  
		}
		filterBuf.append(")");
		filterBuf.append(")");
		filter = filterBuf.toString();	
        Debug.log(DT,3,filter);
		//iterate through each context to search for the id
		Vector ldapObjDNs = null;
		Vector containers = ConfigManager.getPortalContainers();
		        
		// With no configured containers, one search runs with an empty base DN.
		if ( (containers == null) || (containers.size() == 0) )
		{
			containers = new Vector();
			containers.add("");
		}		
                             
                                   
		ldapObjDNs = null;
		// A TreeSet drops a DN found in more than one container and keeps the result sorted.
		objectList =  new TreeSet();	
        for(int i =0; i < containers.size();i++)
        {
            String currctx = (String) containers.elementAt( i );
        	try	
        	{
                        Debug.log(DT,3,currctx);
        		ldapObjDNs = portalConn.searchDirectory( currctx, filter, true );
        		for( Enumeration x = ldapObjDNs.elements(); x.hasMoreElements(); )
        		{
        		  String objDN = (String) x.nextElement();
        		  objectList.add(objDN);
                        
        		}
        	}
        	catch ( PortalDirectoryException pex)	
        	{
        	        Debug.log(DT,3,"Search error:");
        		Debug.log(DT,3,pex);				
        	}
        }
        //return the sorted set containing the objects' DNs
        return objectList;
        
        }
 			
	

}
