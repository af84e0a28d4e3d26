/*
 * Passes the name and init parameters through to the container's config unchanged, but replaces
 * the ServletContext with one that also looks in the resource set. That context is built on first
 * request and reused afterwards.
 */
package com.novell.vo.resourceSet;

import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * Given an incoming ServletConfig, create a ServletContext replacement
 */
public class ResourceServletConfig
    implements ServletConfig
{
    public ResourceServletConfig(ServletConfig parent, ResourceSet resourceSet)
    {
        m_scParent = parent;
        m_resourceSet = resourceSet;
    }
    public String getServletName()
    {
        return m_scParent.getServletName();
    }

    public String getInitParameter(String _strName)
    {
        return m_scParent.getInitParameter(_strName);
    }

    public Enumeration getInitParameterNames()
    {
        return m_scParent.getInitParameterNames();
    }

    /**
     * Built lazily on first call; later calls return the same object.
     */
    public ServletContext getServletContext()
    {
        if (null == m_context)
        {
            m_context = new ResourceServletContext(m_scParent.getServletContext(), m_resourceSet);
        }
        return m_context;
    }

    // ==================================================================
    ResourceSet m_resourceSet;
    ServletConfig m_scParent;
    ServletContext m_context = null;
}
