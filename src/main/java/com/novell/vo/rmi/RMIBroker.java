package com.novell.vo.rmi;

import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.Vector;

/**
 * This class is responsible for binding remote objects
 * in the local RMI registry and for
 * looking up and storing them from other servers
 * to provide an interface into their capabilities.
 *
 */
public class RMIBroker
   {
   public static String STATS_RMI_PORT        = "Stats RMI Port";

   private static final String   DT = "RMIBroker";

   /**
    * Set only by rebindRemoteObject. getRemoteObject uses whatever value it holds, which is null
    * until a rebind has run.
    */
   static String rmiPort;
   
   public static void rebindRemoteObject(String id, Remote ro)
      throws MalformedURLException, RemoteException
      {
	  // Defaults to 3333 when the setting is absent. A non-numeric value makes Integer.valueOf
	  // throw, and that is caught below and only logged.
	  rmiPort = ConfigManager.getPortalSetting( STATS_RMI_PORT, "3333" );

	  try {
		  //  To be safe, try to create a registry to be sure one is
		  //  running.  If one is running, we'll get an exception,
		  //  so that failure can be ignored.
		  LocateRegistry.createRegistry( Integer.valueOf(rmiPort).intValue() );
	  } catch( Exception eCreate ) {
		  Debug.log( DT, 1, "Unable to start RMI on port: " + rmiPort + ".  This may be because the port is already in use or that you have multiple instances of the portal running on the same machine. Only one server is needed per machine.  This case is not a problem.");
	  }

      //  If ... we were able to locate the location in the locations list, we'll use that URL as our key.
      URL myLocation = getMyLocationURL();
      if( null != myLocation ) {
          //  Rebind the remote object.
          String serverURL = "//localhost:" + rmiPort + "/" + id + myLocation.getPort();
          Debug.log( DT, 3, "Attempting to bind " + id + " in local RMI Registry on port: " + rmiPort + " with url: " + serverURL);
          Naming.rebind( serverURL, ro );
          Debug.log( DT, 3, id + " bound in local RMI Registry on port: " + rmiPort );
          
      } else {
          Debug.log( DT, 1, "This server must be added to the locations list for it to participate in Stats.");
      }
      }

   /**
    * Get a URL for this location.
    *
    */
   static URL getMyLocationURL()
      {
      URL accessURL = null;

      try
         {
         // Null means this server has no entry in the locations list.
         String myLocation = ConfigManager.getMyLocation( null );
         if( null != myLocation )
            {
            //  Create a URL to the remote server.
            accessURL = new URL( myLocation );
            }
         }
      catch( MalformedURLException e )
         {
         Debug.log( DT, 1, e );
         }

      return accessURL;
      }

   /**
    * Look for remote objects bound at this URL
    * in all the other servers.
    *
    */
   public static Vector getRemoteObjects( String[] locations, String id )
      {
      Remote remote = null;
      // Servers that are unreachable or have no binding are skipped, so the result may be empty
      // but is never null.
      Vector allInstances = new Vector();
      
      //  Only process if the arguments are provided.
      if( ( locations != null ) && ( id != null ) )
         {
         //  Loop thru the servers looking for the remote service.
         for( int ix = 0; ix < locations.length; ix++ )
            {
            remote = getRemoteObject( locations[ix], id );
            if( remote != null )
               allInstances.addElement( remote );
            }
         }
      
      return allInstances;
      }

   /**
    * Look up the remote object bound under this id on the given server.
    */
   public static Remote getRemoteObject( String locationURL, String id )
      {
      Remote remote = null;

      if( ( locationURL != null ) && ( id != null ) )
         {
            try
            {
            //  Create a URL to the remote server.
            URL remoteServer = new URL( locationURL );
            // Builds the same name as rebindRemoteObject: the location's host, the stored RMI
            // port, then the id plus that location's HTTP port.
            StringBuffer serverURL = new StringBuffer( "//" );
            serverURL.append( remoteServer.getHost() );
            serverURL.append( ":" );
            serverURL.append( rmiPort );
            serverURL.append( "/" );
            serverURL.append( id );
            serverURL.append( remoteServer.getPort() );
            remote = Naming.lookup( serverURL.toString() );
            }
            catch( Exception e )
            {
            // A lookup failure is logged and yields null for this server.
            Debug.log( DT, 3, e );
            }
         }

      return remote;
      }
   }
