package com.novell.vo.runtime.rendering;

import com.novell.vo.runtime.http.RemoteProvider;
import com.novell.vo.runtime.serviceProviders.HTMLParser;
import com.novell.vo.sessionManager.PortalSession;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;

/**
 * Content parser that rewrites relative urls in rendered pages so they point at the portal host
 * taken from the remote provider.
 */
public class BaseContentParser implements ContentParser
{
	private RemoteProvider remoteProvider;

	public void init(RemoteProvider remoteProvider)
	{
		this.remoteProvider = remoteProvider;
	}
	
	/**
	 * Identifies and alters all urls in the page which are relative with the
	 * portal site's url.
	 */
	public void parseURL(BufferedWriter out, InputStream stream, PortalSession session, RemoteProvider remoteProvider) throws IOException
	{
		// Host and base domain get the "hostname:port" value and the base path is the folder of
		// the portal servlet, so relative paths resolve against the portal page; the remaining
		// flags are off.
		HTMLParser.parseURL(out,
							stream,
							null,
							"0",
							remoteProvider.getPortalProtocol(),
							new String(remoteProvider.getPortalHostname() + ":" + remoteProvider.getPortalPort()), //$NON-NLS-1$
							remoteProvider.getPortalPath().substring(0, remoteProvider.getPortalPath().lastIndexOf('/')),
							new String(remoteProvider.getPortalHostname() + ":" + remoteProvider.getPortalPort()), //$NON-NLS-1$
							null,
							false,
							false,
							false,
							false,
							false,
							session,
							remoteProvider);
	}
}
