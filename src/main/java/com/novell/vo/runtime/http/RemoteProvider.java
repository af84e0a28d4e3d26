package com.novell.vo.runtime.http;

import com.novell.vo.runtime.rendering.ContentParser;
import com.novell.vo.sessionManager.PortalSession;

import javax.servlet.http.HttpServletRequest;

/**
 * Describes both ends of a tunnelled request: the portal side, taken from the current request, and
 * the remote side. Hostnames, paths, protocols and query strings may be null, and the base
 * implementation defaults each port to 80.
 */
public interface RemoteProvider
	{
	public void init(PortalSession session, HttpServletRequest request);
	
	/**
	 * The base URL of the portal for images.
	 */
	public String getImagePath();
	
	/**
	 * The target for the post to return to your provider.
	 */
	public String getReturnPath();
	
	/**
	 * This is the name of the provider, usually static for form
	 * fields and interfaces which must be "known".
	 * E.g., "TIBCO"
	 */
	public String getProviderName();
	
	/**
	 * This is an optional string name for the configuration sent
	 * to your provider. Usually you will not have to change a configuration,
	 * but in some cases you may have to service many different providers
	 * which have the same interface.
	 */
	public String getProviderConfig();
	
	public String getPortalHostname();
	
	public int getPortalPort();
	
	public String getPortalPath();
	
	public String getPortalQueryString();
	
	public String getPortalProtocol();
	
	public String getRemoteHostname();
	
	public int getRemotePort();
	
	public String getRemotePath();
	
	public String getRemoteQueryString();

	public String getRemoteProtocol();
	
	/**
	 * The provider may support this, but some may not. When true, the portal will
	 * display configuration controls for "which gadgets can be configured remotely".
	 */
	public boolean supportsRemoteConfig();
	
	/**
	 * Return a non-null parser if you would like us to do something
	 * with the content you are returning.	
	 */
	public ContentParser getParser();
	}
