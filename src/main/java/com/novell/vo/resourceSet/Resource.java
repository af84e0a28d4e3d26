/*
 * Describes one resource file or jar entry by a custom URL, and caches that resource's size and
 * modification time. The URL's host carries the jar path in square brackets ("[]" for a plain
 * file) and its path carries the entry name or file path. getHost strips the brackets again, so
 * getInputStream and refresh can choose between opening the jar and reading the file. The two
 * constructors record the size and time once, and refresh re-reads them.
 */
package com.novell.vo.resourceSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * A logical resource (file, in a parent, or something from a jar file)
 */
public class Resource
{
    /**
     * Stores the jar's file name as the host, so later reads reopen the jar by that name.
     */
    Resource(ResourceSet parent, JarFile jar, JarEntry jarEntry)
        throws IOException
    {
        m_lLastModified = jarEntry.getTime();
        m_lLength = jarEntry.getSize();
        m_URL = getURL(parent, jar.getName(), jarEntry.getName());
    }

    /**
     * The empty host becomes "[]" in the URL, which getHost turns back into "" so readers take the
     * plain-file branch.
     */
    Resource(ResourceSet parent, java.io.File file)
        throws IOException
    {
        m_lLastModified = file.lastModified();
        m_lLength = file.length();
        m_URL = getURL(parent, "", file.getAbsolutePath());
    }

    public URL getResource()
    {
        return m_URL;
    }

    public long getLastModified()
    {
        return m_lLastModified;
    }

    /**
     * The long length is cast to int, so sizes above Integer.MAX_VALUE wrap; a jar entry of
     * unknown size reports -1.
     */
    public int getLength()
    {
        return (int)m_lLength;
    }

    /**
     * Returns null rather than throwing when the jar, entry or file cannot be opened, because
     * every exception is swallowed below.
     */
    public InputStream getInputStream()
    {
        InputStream is = null;
        try
        {
            String path = m_URL.getPath();
            String host = getHost(m_URL);
            if ((null != host) && (0 < host.length()))
            {
                // The jar stays open for as long as the stream is in use, so the caller must close
                // the stream to release it.
                final JarFile jar = new JarFile(host);
                try
                {
                    is = new FilterInputStream(jar.getInputStream(jar.getEntry(path)))
                    {
                        // Closing the wrapper closes the entry stream first and the jar
                        // afterwards, even if the first close fails.
                        public void close() throws IOException
                        {
                            try
                            {
                                super.close();
                            }
                            finally
                            {
                                jar.close();
                            }
                        }
                    };
                }
                catch (Exception ex)
                {
                    // Closes the jar when wrapping fails, for example when getEntry finds no
                    // entry; the rethrown exception then ends in the outer catch, which swallows
                    // it.
                    jar.close();
                    throw ex;
                }
            }
            else
            {
                is = new FileInputStream(path);
            }
        }
        catch (Exception e)
        {
        }
        return is;
    }

    /**
     * Returns false if any step fails, for example when the entry is gone and getJarEntry returns
     * null.
     */
    boolean refresh()
        throws IOException
    {
        boolean bRC = true;
        try
        {
            String path = m_URL.getPath();
            String host = getHost(m_URL);
            if ((null != host) && (0 < host.length()))
            {
                JarFile file = new JarFile(host);
                try
                {
                    JarEntry entry = file.getJarEntry(path);
                    m_lLastModified = entry.getTime();
                    m_lLength = entry.getSize();
                }
                finally
                {
                    file.close();
                }
            }
            else
            {
                File file = new File(path);
                m_lLastModified = file.lastModified();
                m_lLength = file.length();
            }
        }
        catch (Exception e)
        {
            bRC = false;
        }
        return bRC;
    }

    /**
     * Appends one HTML list item of the form "url: length (lastModified)".
     */
    void dump(StringBuffer sb)
    {
        sb.append("<LI>")
          .append(m_URL.toExternalForm())
          .append(": ")
          .append(m_lLength)
          .append(" (").append(m_lLastModified).append(")")
          .append("</LI>");
    }

    // ==================================================================
    /**
     * Return a Resource Set URL
     */
    static URL getURL(ResourceSet parent, String host, String path)
        throws MalformedURLException
    {
        // Example: jar "/lib/a.jar" gives the host "[/lib/a.jar]"; the parent's handler serves
        // streams for the "dexResource" scheme.
        return new URL("dexResource",
                       "[" + host + "]",
                       -1, path,
                       parent.getURLHandler()
                       );
    }

    static String getHost(URL url)
    {
        String strJarFile = null;
        String hostFromURL = url.getHost();

        // Strips the brackets only when both are present, so "[/lib/a.jar]" yields "/lib/a.jar"
        // and "[]" yields "".
        if (hostFromURL.startsWith("[") && hostFromURL.endsWith("]"))
        {
            strJarFile = hostFromURL.substring(1, hostFromURL.length() - 1);
        }
        else
        {
            strJarFile = hostFromURL;
        }
        return strJarFile;
    }

    /**
     * Refreshed only by refresh; getLength truncates it to an int.
     */
    private long    m_lLength;
    private long    m_lLastModified;
    private URL     m_URL;
}
