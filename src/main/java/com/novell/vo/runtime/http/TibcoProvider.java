package com.novell.vo.runtime.http;

import com.novell.vo.sessionManager.PortalSession;

import java.net.URL;

import javax.servlet.http.HttpServletRequest;

public class TibcoProvider extends BaseRemoteProvider implements RemoteProvider
	{
	/**
	 * Public fields, filled only by init.
	 */
	public String tunnelURL = null;	
	public String thisURL = null;
	public String imageURL = null;
	
	public String portalProtocol = null;
	public String portalHostname = null;
	public String portalPath = null;
	public String portalQuery = null;
	public int portalPort = 80;

	public String tibcoProtocol = null;
	public String tibcoHostname = null;
	public String tibcoPath = null;
	public String tibcoQuery = null;
	public int tibcoPort = 80;
	
	public TibcoProvider()
		{
		}
	
	/**
	 * The remote side comes from the TUNNELURL parameter. Every portal-side value comes from the
	 * current request.
	 */
	public void init(PortalSession session, HttpServletRequest request)
		{
		//  The tunnelURL is the location to the provider.
		tunnelURL = request.getParameter("TUNNELURL");
				
		//  Initialize the Portal side of things.
		portalProtocol = request.getScheme();
		portalHostname = request.getServerName();
		portalPath = request.getContextPath() + request.getServletPath();
		portalPort = request.getServerPort();
		portalQuery = request.getQueryString();
		
		//  Initialize the Tibco side of things. (Parse the TUNNELURL).
		if (tunnelURL != null)
			{
			// A malformed tunnel URL is ignored. The remote fields keep their defaults, null and
			// 80, while tunnelURL still holds the raw text, so the fallback below does not apply.
			try
				{
				//  Create a URL to the remote server.
				URL url = new URL(tunnelURL);
				tibcoProtocol = url.getProtocol();
				tibcoHostname = url.getHost();
				tibcoPath = url.getPath();
				// Without an explicit port the protocol default is used, e.g. 443 for https.
				tibcoPort = (url.getPort() == -1) ? url.getDefaultPort() : url.getPort();
				tibcoQuery = url.getQuery();
				}
			catch (Exception e) {}
			}

		//  Construct the base URL of the portal for images.
		imageURL = portalProtocol + "://" + request.getServerName() + ":" + portalPort;
				
		//  Construct the URL back to this portal page, carrying the portal session.
		thisURL = imageURL + portalPath + "?" + "PORTAL_SESSION" +
			"=" + session.getId();
		
		//  If they didn't give us the TUNNELURL, use our location.
		if (tunnelURL == null)
			{
			tunnelURL = thisURL;
			tibcoProtocol = portalProtocol;
			tibcoHostname = portalHostname;
			tibcoPath = portalPath;
			tibcoPort = portalPort;			
			}
		}
		
	public String getImagePath()
		{
		return imageURL;
		}
	
	public String getReturnPath()
		{
		return tunnelURL;
		}
	
	public String getCustomContentURL()
		{
		return thisURL;
		}
	
	/**
	 * This is the name of the provider, usually static for form
	 * fields and interfaces which must be "known".
	 * E.g., "TIBCO"
	 */
	public String getProviderName()
		{
		return "TIBCO";
		}

	public String getPortalPath()
		{
		return portalPath;
		}

	public int getPortalPort()
		{
		return portalPort;
		}

	public String getPortalHostname()
		{
		return portalHostname;
		}

	public String getPortalProtocol()
		{
		return portalProtocol;
		}

	public String getRemotePath()
		{
		return tibcoPath;
		}

	public int getRemotePort()
		{
		return tibcoPort;
		}

	public String getRemoteHostname()
		{
		return tibcoHostname;
		}

	public String getRemoteProtocol()
		{
		return tibcoProtocol;
		}

	public String getPortalQueryString()
		{
		return portalQuery;
		}
	
	public String getRemoteQueryString()
		{
		return tibcoQuery;
		}
	}
