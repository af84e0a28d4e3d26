package com.novell.vo.runtime.serviceProviders;

import com.novell.vo.runtime.http.RemoteProvider;

/**
 * Adds the remote provider that URL rewriting reads to the shared settings.
 */
public class HTMLParserConfig extends com.novell.vo.serviceProviders.HTMLParserConfig
{
	public RemoteProvider remoteProvider;
}
