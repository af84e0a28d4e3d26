package com.novell.vo.event;

import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;
import com.novell.vo.gadgetManager.BaseGadgetInstance;
import com.novell.vo.gadgetManager.GadgetInstanceException;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;


/**
 * Receives events posted by other servers' dispatchers and re-posts them to this server's event
 * manager.
 */
public class PortalEventGadgetService extends BaseGadgetInstance 
{
	public static final String ACTION_POST_EVENT = "postEvent";
	public static final String PARAM_PORTAL_EVENT = "portalEvent";

	private static final String DEBUG_TAG = "PortalEventGadgetService";
	
	/**
	 * The MIME decoder skips line breaks and other characters outside the alphabet, so it also
	 * accepts the basic encoding the dispatcher sends.
	 */
	private static java.util.Base64.Decoder decoder = java.util.Base64.getMimeDecoder();
	
	public PortalEventGadgetService()
	{
	}
	
	public void init(String[] params) 
	{
		// Must match the NPAction value the dispatcher posts.
		addActionListener(this, ACTION_POST_EVENT);
	}

	public void onPostEventAction(HttpServletRequest request) throws GadgetInstanceException 
	{
		String encodedPortalEvent = null;
		
		//Fetch the serialized Portal Event from the request and decode it into an actual object
		// _IF_ it actually exists
		encodedPortalEvent = request.getParameter(PARAM_PORTAL_EVENT);
		// This is the first check: the sender's address must resolve from some listed location. A
		// request without the parameter is ignored without logging.
		if(encodedPortalEvent != null && !isKnownPortalServerAddress(request.getRemoteAddr()))
		{
			StringBuffer msg = new StringBuffer("Received a Portal Event from an address that does not belong to a listed Portal Server: \"");
			msg.append(request.getRemoteAddr());
			msg.append("\"  Verify that this server is listed in the PCO's bhLocation attribute.");
			Debug.log(DEBUG_TAG, 3, msg.toString());
		}
		else if(encodedPortalEvent != null)
		{
			PortalEvent portalEvent = null;
			try
			{
				ByteArrayInputStream baInStream = new ByteArrayInputStream(decoder.decode(encodedPortalEvent));
				ObjectInputStream objInStream = new ObjectInputStream(baInStream);
				// Only the address check has run at this point. A failed decode, a bad stream or a
				// failed cast lands in the catch and is only logged.
				portalEvent = (PortalEvent) objInStream.readObject();
				baInStream.close();
        
        // This is the second check: the event's own origin must be listed and must resolve to this
        // same sender address.
        if (portalEvent == null || !isPortalEventValid(request, portalEvent))
        {
        	StringBuffer msg = new StringBuffer("Received a null Portal Event or Portal Event was sent by an invalid Portal Server: \"");
        	if (portalEvent != null)
        		msg.append(portalEvent.getOriginServerID());
          msg.append("\"  Verify that this server is listed in the PCO's bhLocation attribute.");
          Debug.log(DEBUG_TAG, 3, msg.toString());
        }
        else
        {
          //Make sure that remote events do _not_ originate again!!!
        
        	StringBuffer msg = new StringBuffer("Received remote PortalEvent from server \"");
          msg.append(portalEvent.getOriginServerID());
          msg.append("\": ");
          msg.append(portalEvent.getClass().getName());
          Debug.log(DEBUG_TAG, 3, msg.toString());
          
          // Clearing the routing fields before re-posting stops the event from being forwarded
          // again, so servers do not bounce it back and forth. Events sent through a target list
          // still arrive with isLocalEvent true.
          portalEvent.setSendToAllServers(false);
          portalEvent.setSendToServers(null);
          PortalEventManager.postEvent(portalEvent);
      	}
      }//end outer try
			catch (Exception e)
			{
				Debug.log(DEBUG_TAG, 1, e);
			}
		}
	}//end onPostEventAction
	
  /* (non-Javadoc)
   * @see com.novell.vo.gadgetManager.BaseGadgetInstance#getData(javax.servlet.http.HttpServletRequest, java.io.BufferedWriter, org.w3c.dom.Document)
   */
  public void getData(HttpServletRequest request, BufferedWriter writer, Document doc)
          throws GadgetInstanceException {
    try
    {
      // Only a status reply. A write failure is ignored.
      writer.write("<PortalEventGadgetService status='ok' />");
    }
    catch (IOException ioe)
    {
      
    }
  }//end getData
  
	//------------------------------------------------------------------------------------------------------------
  // Helper methods
  //------------------------------------------------------------------------------------------------------------

  /**
   * Need to verify/validate that the event originated from a valid Portal Server.
   * To do this, we need to compare that the origin server of the event matches one of the 
   * those listed in the list on PCOs bhLocation attribute, and that the request came
   * from one of the origin server's addresses.
   *
   */
  boolean isPortalEventValid(HttpServletRequest request, PortalEvent portalEvent)
  {
  	boolean bResult = false;  //assume that event is invalid until proven otherwise
  	
  	//Up front - do quick string-based comparisons
  	
  	//a) get the list of valid Portal Servers
  	Vector portalLocationList = ConfigManager.getLocationList();
  	
  	//b) grab who the originator of the event was
  	String originServerID = portalEvent.getOriginServerID();
  	
  	//Perform the comparison
  	if(portalLocationList != null && originServerID != null && portalLocationList.contains(originServerID))
  	{
		  // Resolve the origin server's host and check that the request's remote
		  // address is one of its IP addresses.
      String remoteAddr = request.getRemoteAddr();
      if (remoteAddr != null)
      {
				try
				{
					URL url = new URL(originServerID);
					// Resolved for each event. A host with several addresses passes if any one of
					// them equals the remote address as a string.
					InetAddress[] addrArray = InetAddress.getAllByName(url.getHost());
					for (int i=0; i < addrArray.length; i++)
					{
						String id = addrArray[i].getHostAddress();
						if(id != null && id.compareTo(remoteAddr) == 0)  
						{
							bResult = true;
							break;
						}
					}
				}
				catch (MalformedURLException e)
				{
					//an unparseable origin is treated as invalid
				}
				catch (UnknownHostException e)
				{
					StringBuffer logMsg = new StringBuffer("Could not verify/validate the origin server ( ");
					logMsg.append(originServerID);
					logMsg.append(" ).  The event will not be processed.");
					Debug.log(DEBUG_TAG, 3, logMsg.toString());
				}
      }
      else
      {
				StringBuffer logMsg = new StringBuffer("Could not verify/validate the origin server ( ");
				logMsg.append(originServerID);
				logMsg.append(" ).  The event will not be processed.");
				Debug.log(DEBUG_TAG, 3, logMsg.toString());
      }
  	}
  	
  	return bResult;
  }//end isPortalEventValid

  /**
   * Checks that the given remote address belongs to one of the Portal Servers
   * listed on the PCO's bhLocation attribute.
   */
  private boolean isKnownPortalServerAddress(String remoteAddr)
  {
  	Vector portalLocationList = ConfigManager.getLocationList();
  	// A null address or a null list means unknown.
  	if (remoteAddr == null || portalLocationList == null)
  		return false;
  	for (int i=0; i < portalLocationList.size(); i++)
  	{
  		Object location = portalLocationList.elementAt(i);
  		if (location == null)
  			continue;
  		// Malformed or unresolvable entries are skipped and do not end the scan.
  		try
  		{
  			URL url = new URL(location.toString());
  			InetAddress[] addrArray = InetAddress.getAllByName(url.getHost());
  			for (int j=0; j < addrArray.length; j++)
  			{
  				if (remoteAddr.equals(addrArray[j].getHostAddress()))
  					return true;
  			}
  		}
  		catch (MalformedURLException e)
  		{
  		}
  		catch (UnknownHostException e)
  		{
  		}
  	}
  	return false;
  }//end isKnownPortalServerAddress
}
