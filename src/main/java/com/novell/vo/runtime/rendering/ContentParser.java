/*
 * Contract for objects that copy HTML from a stream to a writer, rewriting its URLs for a session
 * and remote provider.
 */
package com.novell.vo.runtime.rendering;

import com.novell.vo.runtime.http.RemoteProvider;
import com.novell.vo.sessionManager.PortalSession;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;

public interface ContentParser
{
	void init(RemoteProvider remoteProvider);
    void parseURL(BufferedWriter writer, InputStream stream, PortalSession session, RemoteProvider remoteProvider) throws IOException;
}
