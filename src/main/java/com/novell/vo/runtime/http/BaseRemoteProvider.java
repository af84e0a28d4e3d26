/*
 * Implements RemoteProvider with methods that do nothing or return defaults. Every string getter
 * returns null, both ports return 80, remote configuration is false and the parser is a new
 * BaseContentParser. TibcoProvider extends it, overrides the getters it fills in its own init and
 * inherits getProviderConfig, supportsRemoteConfig and getParser.
 */
package com.novell.vo.runtime.http;

import com.novell.vo.runtime.rendering.BaseContentParser;
import com.novell.vo.runtime.rendering.ContentParser;
import com.novell.vo.sessionManager.PortalSession;

import javax.servlet.http.HttpServletRequest;

public class BaseRemoteProvider implements RemoteProvider
	{
	public BaseRemoteProvider()
		{
		}
	
	/**
	 * Does nothing here, so the defaults below stay in effect whatever session and request are
	 * passed.
	 */
	public void init(PortalSession session, HttpServletRequest request)
		{
		}
	
	public String getImagePath()
		{
		return null;
		}
	
	public String getReturnPath()
		{
		return null;
		}
	
	public String getProviderName()
		{
		return null;
		}
	
	public String getProviderConfig()
		{
		return null;
		}
		
	public boolean supportsRemoteConfig()
		{
		return false;
		}

	/**
	 * A new parser is created on every call, so callers never share one instance.
	 */
	public ContentParser getParser()
		{
		//  Use the base style insertion parser by default.
		return new BaseContentParser();
		}

	public String getPortalPath()
		{
		return null;
		}
	
	public int getPortalPort()
		{
		return 80;
		}
	
	public String getPortalHostname()
		{
		return null;
		}
	
	public String getPortalProtocol()
		{
		return null;
		}
	
	public String getRemotePath()
		{
		return null;
		}

	public int getRemotePort()
		{
		return 80;
		}
		
	public String getRemoteHostname()
		{
		return null;
		}
		
	public String getRemoteProtocol()
		{
		return null;
		}
	
	public String getPortalQueryString()
		{
		return null;
		}

	public String getRemoteQueryString()
		{
		return null;
		}
	}
