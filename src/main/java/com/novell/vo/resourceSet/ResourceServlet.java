/*
 * Runs another servlet whose class is named by an init parameter and loaded through
 * ResourceSetClassLoader. init wraps the container's config in a ResourceServletConfig and loads
 * the servlet at once. Each request sets the thread's context class loader and forwards to that
 * servlet. If no servlet is held, each request tries to load it again and writes an error message
 * when that fails. The same wrapped config is handed to the inner servlet, so it sees the resource
 * set through its ServletContext.
 */
package com.novell.vo.resourceSet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An existing servlet located in a ResourceSet jar file 
 */
public class ResourceServlet
    extends HttpServlet
{
    /**
     * This gets called once when we are told what servlet to run
     */
    public void init(ServletConfig config)
        throws ServletException
    {
        // The wrapped config must exist before loadServlet runs, since loadServlet reads the class
        // name from it and passes it to the inner servlet.
        m_config = new ResourceServletConfig(config, ResourceSetClassLoader.getClassLoader().getResourceSet());
        super.init(m_config);
        loadServlet();
    }

    /**
     * This gets called once per request. 
     */
    public void service(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
    	// Set before delegating, so code in the inner servlet that uses the context class loader
    	// finds classes in the resource set.
    	Thread.currentThread().setContextClassLoader( ResourceSetClassLoader.getClassLoader() );
        if (null != m_servlet)
        {
            // Last time around, everything seemed to go o.k.
            m_servlet.service(request, response);
        }
        else
        {
            // Last time around, something went wrong.  Try again
            try
            {
                // A successful retry stores the servlet in m_servlet, so later requests take the
                // direct path.
                loadServlet().service(request, response);
            }
            catch (Throwable e)
            {
                displayError(response, e);
            }
        }
    }

    private void displayError(HttpServletResponse response, Throwable e)
        throws IOException
    {
        Writer out = response.getWriter();
        // The message text comes from this class's resource bundle under the key BAD_SERVLET.
        out.write(resourceBundle.getString(BAD_SERVLET));
        PrintWriter pw = new PrintWriter(out);
        pw.println();
        e.printStackTrace();
        pw.flush();
        out.flush();
    }

    /**
     * Returns the new instance and keeps it in m_servlet; failures come back as ServletException,
     * with a missing class reported as UnavailableException.
     */
    private HttpServlet loadServlet()
        throws ServletException
    {
        try
        {
            String servletClassName = m_config.getInitParameter(XML_TAG_RESOURCE_CLASS);
            ClassLoader cl = ResourceSetClassLoader.getClassLoader();
            if (null == cl)
            {
                throw new ServletException("Could not find ResourceSetClassLoader");
            }
            // loadClass throws ClassNotFoundException rather than returning null when the class is
            // absent.
            Class servletClass = cl.loadClass(servletClassName);
            if (null == servletClass)
            {
                throw new ServletException("Could not load servlet class: " + servletClassName);
            }
            // The class needs a public no-argument constructor and must be an HttpServlet, or this
            // fails and is wrapped below.
            m_servlet = (HttpServlet)servletClass.newInstance();
            m_servlet.init(m_config);
        }
        catch (ClassNotFoundException e)
        {
            throw new UnavailableException(e.toString(), 0);
        }
        catch (Throwable e)
        {
            throw new ServletException(e);
        }
        return m_servlet;
    }

    // ==================================================================
    private static final String BAD_SERVLET = "BAD_SERVLET";
    /**
     * Name of the init parameter that names the servlet class to load
     */
    public static final String XML_TAG_RESOURCE_CLASS = "resource-servlet-class";
    public static final String RESOURCE_SET_CONFIG_CLASS = "com.novell.vo.resourceset.ResourceServletConfig";

    /**
     * Stays null until a load succeeds; service uses null to decide whether to retry.
     */
    HttpServlet m_servlet = null;
    ServletConfig m_config;
    /**
     * Loaded when the class is initialized; a missing bundle fails there.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(ResourceServlet.class.getName());
}
