package com.novell.vo.resourceSet;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stream handler for the dexResource protocol. Every connection it opens reads through the single
 * resource set given at construction.
 */
public class ResourceURLHandler 
   extends URLStreamHandler
   {
   public static final String RESOURCE_PROTOCOL = "dexResource";

   ResourceSet m_resourceSet = null;
   
public ResourceURLHandler(ResourceSet m_resourceSet) 
   {
   this.m_resourceSet = m_resourceSet;
   }
/**
 * This is the guts of the Custom URL handler. It creates custom connections,
 * which define the actual relationship between URL and resource within the
 * ResourceSet.
 */
protected URLConnection openConnection(URL url) 
   {
   return new ResourceURLConnection(m_resourceSet, url);
   }
}
