/*
 * Serves resources looked up through a resource-set-backed servlet context over HTTP GET and POST.
 * init builds that context once. Each request then joins servlet path and path info, strips the
 * resource servlet prefix, normalizes the path and checks it against the filters, then resolves it
 * to a URL and streams its bytes back. Missing or folder URLs get 404, refused paths get 403, and
 * a matching If-Modified-Since gets 304. A DUMP parameter instead returns the class loader dump as
 * HTML.
 */
package com.novell.vo.resourceSet;

import com.novell.vo.utils.Log;
import com.novell.vo.utils.ServletUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResourceSetServlet
   extends HttpServlet
   {
   /**
    * Stripped from the joined request path, so "/servlet/resource/img/a.gif" is looked up as
    * "/img/a.gif".
    */
   private static final String PREFIX_RESOURCE_SERVLET = "/servlet/resource";

   private static final String PARAMETER_DUMP = "DUMP";

   private static final String HEADER_LAST_MODIFIED = "Last-Modified";

   private static final String HEADER_QUERY_LAST_MODIFIED = "If-Modified-Since";

   private static final String DT = "ResourceSetServlet";

   /**
    * Set once in init and read by every request afterwards.
    */
   private ServletContext m_context = null;

   /**
    * Path prefixes that may be served; null allows all.
    */
   private String[] m_saFilterIn = null;

   /**
    * Path prefixes that must never be served.
    */
   private String[] m_saFilterOut =
   {
      "/WEB-INF",
   };

   /**
    * File suffixes that may be served; null allows all but the not allowed ones.
    */
   private String[] m_saTypeAllowed = null;

   /**
    * File suffixes that must never be served.
    */
   private String[] m_saTypeNotAllowed =
   {
      ".class",
      ".lib",
      ".properties",
   };

   public void init(ServletConfig config)
      throws ServletException
      {
      Log.log(DT, 3, "init");

      super.init(config);               

      try
         {
         // Wraps the container context with one whose lookups use the resource set of a class
         // loader built from the container context and this class's own loader.
         m_context = new ResourceServletContext(
            config.getServletContext(),
            ResourceSetClassLoader.createClassLoader(
               null,
               config.getServletContext(),
               getClass().getClassLoader()).getResourceSet());
         System.gc();
         }
      catch (Throwable e)
         {
         // Any Throwable, errors included, is wrapped so that init fails as a ServletException.
         throw new ServletException(e);
         }
      }

   public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
      {
      processRequest(request, response);
      }

   public void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
      {
      processRequest(request, response);
      }

   private void processRequest(HttpServletRequest request,
      HttpServletResponse response)
      throws ServletException, IOException
      {
      // The parameter only has to be present; its value is ignored, even when empty.
      if (null != request.getParameter(PARAMETER_DUMP))
         {
         String s = ResourceSetClassLoader.dumpAll();
         response.setContentType("text/html");
         Writer writer = new OutputStreamWriter(response.getOutputStream());
         writer.write(s);
         writer.flush();
         writer.close();
         }
      else
         {
         String s = request.getServletPath();
         String pathInfo = request.getPathInfo();
         if (null != pathInfo)
            {
            s = s + pathInfo;
            }
         if (s.startsWith(PREFIX_RESOURCE_SERVLET))
            {
            s = s.substring(PREFIX_RESOURCE_SERVLET.length());
            }
         // Normalizing comes before allowed so the filters see the resolved path, for example
         // "/img/../WEB-INF/x" becomes "/WEB-INF/x". A null result, which means the path climbed
         // above the root, is answered with 403.
         s = normalizePath(s);
         if ((null != s) && allowed(s))
            {
            try
               {
               URL url = null;
               try
                  {
                  // A lookup that throws is treated like a missing resource and ends in 404.
                  url = m_context.getResource(s);
                  }
               catch (Throwable e)
                  {
                  url = null;
                  }
               // isFolder opens its own connection and stream to probe the URL. A URL whose stream
               // cannot be opened counts as a folder and gets 404.
               if ((null == url) || (isFolder(url)))
                  {
                  response.sendError(response.SC_NOT_FOUND);
                  }
               else
                  {
                  URLConnection urlconnection = url.openConnection();
                  // This one Date serves both the 304 comparison and the Last-Modified header.
                  Date date = new Date(urlconnection.getLastModified());
                  String ifModifiedSince = request.getHeader(HEADER_QUERY_LAST_MODIFIED);
                  if ((null != ifModifiedSince) && (0 < ifModifiedSince.length()))
                     {
                     Date sinceDate = ServletUtils.parseHttpDate(ifModifiedSince, request.getLocale());
                     // Only exact equality with the parsed header date yields 304. An unparsable
                     // header, which gives null, or any other date falls through to a full
                     // response.
                     if ((null != sinceDate) && (sinceDate.equals(date)))
                        {
                        response.setStatus(response.SC_NOT_MODIFIED);
                        // Returning here sends no body and no Last-Modified header.
                        return;
                        }
                     }
                  // The content type is set only when the connection reports a non-empty one;
                  // otherwise none is set here.
                  String contentType = urlconnection.getContentType();
                  if ((null != contentType) && (0 < contentType.length()))
                     {
                     response.setContentType(contentType);
                     }
                  response.setHeader(HEADER_LAST_MODIFIED,
                     ServletUtils.formatHttpDate(date, null, null));
                  InputStream inputstream = urlconnection.getInputStream();
                  OutputStream outputstream = response.getOutputStream();
                  // Copies in 64 KiB chunks until read returns -1, writing only the j bytes read
                  // each time.
                  byte[] buffer = new byte[65536];
                  int j;
                  while (-1 != (j = inputstream.read(buffer)))
                     {
                     outputstream.write(buffer, 0, j);
                     }
                  outputstream.flush();
                  outputstream.close();
                  inputstream.close();
                  }
               }
            catch (Exception _ex)
               {
               Log.log(DT, 1, _ex);
               // Any failure after the URL is found is logged at level 1 and rethrown to the
               // container.
               throw new ServletException(_ex);
               }
            }
         else
            {
            response.sendError(response.SC_FORBIDDEN);
            }
         }
      }

   /**
    * Collapses repeated separators and resolves "." and ".." segments;
    * returns null when the path climbs above its root.
    */
   private static String normalizePath(String path)
      {
      // An empty path is returned unchanged and still goes on to allowed.
      if (0 == path.length())
         {
         return path;
         }
      Vector segments = new Vector();
      // Both '/' and '\\' separate segments. StringTokenizer skips the empty tokens produced by
      // repeated separators.
      StringTokenizer tokenizer = new StringTokenizer(path, "/\\");
      while (tokenizer.hasMoreTokens())
         {
         String segment = tokenizer.nextToken();
         if (".".equals(segment))
            {
            continue;
            }
         if ("..".equals(segment))
            {
            // A ".." with nothing left to drop, as in "/a/../../b", climbs above the root and
            // turns the whole path into null.
            if (segments.isEmpty())
               {
               return null;
               }
            segments.removeElementAt(segments.size() - 1);
            }
         else
            {
            segments.addElement(segment);
            }
         }
      StringBuffer result = new StringBuffer();
      for (int i = 0; i < segments.size(); i++)
         {
         result.append('/');
         result.append((String) segments.elementAt(i));
         }
      // A trailing separator is kept, and a path with no segments left becomes "/". For example,
      // "//a\\b/./" yields "/a/b/" and "/a/.." yields "/".
      char last = path.charAt(path.length() - 1);
      if ((0 == result.length()) || ('/' == last) || ('\\' == last))
         {
         result.append('/');
         }
      return result.toString();
      }

   /**
    * Checks the path against the prefix filters and the file type lists.
    */
   private boolean allowed(String s)
      {
      // The path passes three stages, with case ignored throughout. First it must start with some
      // m_saFilterIn prefix, or any prefix when that list is null. Next it must not start with an
      // m_saFilterOut prefix. Last it must end with an allowed suffix, or, when no allowed list
      // exists, must not end with a forbidden one.
      boolean flag = false;
      if (null != m_saFilterIn)
         {
         for (int i = 0; i < m_saFilterIn.length; i++)
            {
            if (m_saFilterIn[i].equalsIgnoreCase(s.substring(0, m_saFilterIn[i].length())))
               {
               flag = true;
               break;
               }
            }
         }
      else
         {
         flag = true;
         }
      if (flag)
         {
         if (null != m_saFilterOut)
            {
            for (int j = 0; j < m_saFilterOut.length; j++)
               {
               // A match needs the path to be longer than the prefix. Case is ignored, so
               // "/web-inf/web.xml" is refused.
               if ((s.length() > m_saFilterOut[j].length()) && (m_saFilterOut[j].equalsIgnoreCase(s.substring(0, m_saFilterOut[j].length()))))
                  {
                  flag = false;
                  break;
                  }
               }
            }
         if (flag)
            {
            if (null != m_saTypeAllowed)
               {
               // With an allowed-suffix list, a path ending in none of the suffixes is refused,
               // and the not-allowed list is never consulted.
               flag = false;
               for (int k = 0; k < m_saTypeAllowed.length; k++)
                  {
                  if ((s.length() > m_saTypeAllowed[k].length()) && (m_saTypeAllowed[k].equalsIgnoreCase(s.substring(s.length() - m_saTypeAllowed[k].length()))))
                     {
                     return true;
                     }
                  }
               }
            else if (null != m_saTypeNotAllowed)
               {
               for (int l = 0; l < m_saTypeNotAllowed.length; l++)
                  {
                  // The suffix test ignores case, so "/conf/App.PROPERTIES" ends in ".properties"
                  // and is refused.
                  if ((s.length() > m_saTypeNotAllowed[l].length()) && (m_saTypeNotAllowed[l].equalsIgnoreCase(s.substring(s.length() - m_saTypeNotAllowed[l].length()))))
                     {
                     return false;
                     }
                  }
               }
            }
         }
      return flag;
      }

   /**
    * A URL counts as a folder when no input stream can be opened on it.
    */
   public static boolean isFolder(URL url)
      {
      // Starts as true, so an exception, a null connection or a null stream all report a folder.
      boolean flag = true;
      try
         {
         URLConnection urlconnection = url.openConnection();
         if (null != urlconnection)
            {
            InputStream inputstream = urlconnection.getInputStream();
            if (null != inputstream)
               {
               flag = false;
               // The probe stream is closed at once; processRequest opens its own stream.
               inputstream.close();
               }
            }
         }
      catch (Throwable _ex)
         {
         }
      return flag;
      }
   }
