package com.novell.vo.resourceSet;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * This is a custom URL connection. It will call into the resource set
 * to return connection/stream related information.
 */
public class ResourceURLConnection extends URLConnection
   {
   ResourceSet m_resourceSet = null;

public ResourceURLConnection(ResourceSet m_resourceSet, URL url) {
  super(url);
  this.m_resourceSet = m_resourceSet;
}
/**
 * From URLConnection, must be overridden.
 */
public void connect() throws IOException {}
/**
 * From URLConnection, we can safely override that too.
 */
public java.lang.String getContentType() {
    // The servlet context's MIME mapping wins. The name-based guess is only a fallback, and it may
    // still return null, which the servlet then skips.
    String mimeType = m_resourceSet.getContext().getMimeType(getURL().getPath());

    if (null == mimeType)
       {
       mimeType = guessContentTypeFromName(this.getURL().getPath());
       }

    return mimeType;
}
public synchronized InputStream getInputStream() 
   throws java.io.IOException 
   {
   // Each call asks the resource set for a stream for this URL, so each call gets its own stream.
   return m_resourceSet.getInputStream(getURL());
   }
/**
 * From URLConnection, we can safely override that too.
 */
public int getContentLength()
   {
   return m_resourceSet.getContentLength(getURL());
   }
/**
 * From URLConnection, we can safely override that too.
 */
public long getLastModified()
   {
   return m_resourceSet.getLastModified(getURL());
   }
}
