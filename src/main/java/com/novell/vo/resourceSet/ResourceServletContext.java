/*
 * Wraps the container's ServletContext so resource lookups try the resource set before the web
 * application. getResource and getResourceAsStream consult the set first, and getRealPath resolves
 * against the set's folder. Every other method forwards to the parent context unchanged.
 */
package com.novell.vo.resourceSet;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * Given an incoming ServletContext, augment with a resource set
 */
public class ResourceServletContext
    implements ServletContext
{
    public ResourceServletContext(ServletContext parent, ResourceSet resourceSet)
    {
        m_contextParent = parent;
        m_resourceSet = resourceSet;
    }

    /**
     * The resource set wins over the parent; the parent is asked only when the set returns null
     * for the path.
     */
    public URL getResource(String path)
        throws MalformedURLException
    {
        URL url = null;
        url = m_resourceSet.getResource(path);
        if (null == url)
        {
            url = m_contextParent.getResource(path);
        }
        return url;
    }

    /**
     * Returns null on any failure, including when neither source has the path and openStream is
     * called on a null URL.
     */
    public InputStream getResourceAsStream(String path)
    {
        InputStream is = null; 
        try
        {
            is = getResource(path).openStream();
        }
        catch (Exception e)
        {
            // Ignore errors
        }
        return is;
    }


    /**
     * Lists only the parent's paths, so entries present only in the resource set are not
     * enumerated.
     */
    public Set getResourcePaths(String param1)
    {
        // This ignores the ResourceSets.
        return m_contextParent.getResourcePaths(param1);
    }

    /**
     * Does not check that the file exists: folder "/x" and "a/b.xsl" give "/x/a/b.xsl" even if
     * nothing is there.
     */
    public String getRealPath(String file)
    {
        File folder = m_resourceSet.getResourceSetFolder();
        return new File(folder, file).getAbsolutePath();
    }

    /**
     * Returns the Servlet Context for a particular path. 
     */
    @Override
    public ServletContext getContext(String uripath)
    {
        return m_contextParent.getContext(uripath);
    }

    /**
     * This method and the rest below forward straight to the parent context without looking at the
     * resource set.
     */
    @Override
    public int getMajorVersion()
    {
        return m_contextParent.getMajorVersion();
    }

    @Override
    public int getMinorVersion()
    {
        return m_contextParent.getMinorVersion();
    }

    @Override
    public String getMimeType(String file)
    {
        return m_contextParent.getMimeType(file);
    }

    @Override
    public RequestDispatcher getRequestDispatcher(String urlpath)
    {
        return m_contextParent.getRequestDispatcher(urlpath);
    }

    @Override
    public RequestDispatcher getNamedDispatcher(String name)
    {
        return m_contextParent.getNamedDispatcher(name);
    }

    @Override
    public Servlet getServlet(String name)
        throws ServletException
    {
        return m_contextParent.getServlet(name);
    }

    @Override
    public Enumeration getServlets()
    {
        return m_contextParent.getServlets();
    }

    @Override
    public Enumeration getServletNames()
    {
        return m_contextParent.getServletNames();
    }

    /**
     * Log output goes to the container's log, the same as for any other servlet.
     */
    @Override
    public void log(String msg)
    {
        m_contextParent.log(msg);
    }

    @Override
    public void log(Exception ex, String msg)
    {
        m_contextParent.log(ex, msg);
    }

    @Override
    public void log(String message, Throwable throwable)
    {
        m_contextParent.log(message, throwable);
    }

    @Override
    public String getServerInfo()
    {
        return m_contextParent.getServerInfo();
    }

    @Override
    public String getInitParameter(String name)
    {
        return m_contextParent.getInitParameter(name);
    }

    @Override
    public Enumeration getInitParameterNames()
    {
        return m_contextParent.getInitParameterNames();
    }

    /**
     * Attributes live in the parent context, so they are shared with the rest of the web
     * application.
     */
    @Override
    public Object getAttribute(String name)
    {
        return m_contextParent.getAttribute(name);
    }

    @Override
    public Enumeration getAttributeNames()
    {
        return m_contextParent.getAttributeNames();
    }

    @Override
    public void setAttribute(String name, Object object)
    {
        m_contextParent.setAttribute(name, object);
    }

    @Override
    public void removeAttribute(String name)
    {
        m_contextParent.removeAttribute(name);
    }

    @Override
    public String getServletContextName()
    {
        return m_contextParent.getServletContextName();
    }


    // ==================================================================
    ResourceSet m_resourceSet;
    /**
     * The container's own context, to which all non-resource calls are delegated.
     */
    ServletContext m_contextParent;
}
