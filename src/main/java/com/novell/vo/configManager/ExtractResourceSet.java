/*
 * Servlet that copies the web application's own resources out to a folder on disk, but only when
 * WebappUtil reports a compressed WAR. GET and POST both run the same extraction, ignore the
 * request's contents and write nothing to the response. createResourceSet is public and static, so
 * it can also run without a request. It first makes the fixed empty folders under the resource-set
 * root. Then it walks each configured resource path recursively, mirroring folders and copying
 * files that are missing or out of date.
 */
package com.novell.vo.configManager;

import com.novell.vo.WebappUtil;
import com.novell.vo.debug.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExtractResourceSet extends HttpServlet
{
	static private final String DT = "ExtractResourceSet";
	
	/**
	 * Handle the POST HTTP method.
	 *
	 * @param			req Request
	 * @param			resp Response
	 * @exception		IOException, ServletException
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
		throws IOException, ServletException
	{
		processRequest(req, resp);
	}

	/**
	 * Handle the GET HTTP method.
	 *
	 * @param			req Request
	 * @param			resp Response
	 * @exception		IOException, ServletException
	 */
	public void doGet (HttpServletRequest req, HttpServletResponse resp)
		 throws IOException, ServletException
	{
		processRequest(req, resp);
	}

	private void processRequest(HttpServletRequest req, HttpServletResponse resp)
		throws IOException, ServletException
	{
		ServletContext ctx = getServletContext();
		createResourceSet(ctx);
	}
	
	/**
	 * Roots of the resource trees to mirror. The trailing slash marks each one as a folder, so
	 * extractResource recurses into it.
	 */
	private static final String[] ms_sResourcePaths = 
	{
		"/portal/",
		"/packages/"
	};

	/**
	 * These folders are only created empty; nothing is copied into them here.
	 */
	private static final String[] ms_sResourceFolders = 
	{
		"/WEB-INF/lib",
		"/WEB-INF/classes",
	};
	
	
	public static void createResourceSet(ServletContext ctx)
	{
		if(WebappUtil.isCompressedWar(ctx))
		{
			File f = WebappUtil.getResourceSetFile();
			createEmptyFolders(f);
			extractResources(f, ctx);
		}
	}
	
	private static void createEmptyFolders(File ResourceRoot)
	{
		for(int i = 0; i < ms_sResourceFolders.length; i++)
		{
			File f = new File(ResourceRoot, ms_sResourceFolders[i]);
			f.mkdirs();
		}	
	}
	
	private static void extractResources(File ResourceRoot, ServletContext ctx)
	{
		for(int i = 0; i < ms_sResourcePaths.length; i++)
		{
			extractResource(ResourceRoot, ctx, ms_sResourcePaths[i]);
		}
	}
	
	private static void extractResource(File ResourceRoot, ServletContext ctx, String sResource)
	{
		// Paths ending in a slash are folders, in the form returned by getResourcePaths; every
		// other path is copied as a file.
		if (!sResource.endsWith("/"))
		{
			try
			{
				// Stays -1 when looking up the resource or opening its connection throws, and a -1
				// forces the file to be copied.
				long lZipDate = -1;
				try
				{
					URL u = ctx.getResource(sResource);
					URLConnection conn = u.openConnection();
					lZipDate = conn.getLastModified();
				}
				catch(Exception e)
				{}
			
				File f = new File(ResourceRoot, sResource);
				// extract when missing, when the resource date is unknown, or when the resource is newer
				if(!f.exists() || -1 == lZipDate || lZipDate > f.lastModified())
				{
					InputStream inRes = ctx.getResourceAsStream(sResource);
					FileOutputStream outRes = new FileOutputStream(f);
					byte[] buf = new byte[4*1024];
					int bytesRead;
					// read returns -1 at the end of the stream, which ends the loop; each pass
					// copies at most 4 KB.
					while ((bytesRead = inRes.read(buf)) > 0)
					{
						outRes.write(buf, 0, bytesRead);
					}
					inRes.close();
					outRes.flush();
					outRes.close();
					// Stamping the copy with the resource's date means the next run skips it until
					// the resource changes, since the check above needs a strictly newer date.
					if(-1 != lZipDate)
						f.setLastModified(lZipDate);
				}
			}
			catch(Exception e)
			{
				// A failure skips only this file; the caller's loop carries on with the remaining
				// entries.
				Debug.log(DT,1,e);
			}
		}
		else
		{
			File f = new File(ResourceRoot, sResource);
			f.mkdirs();
			Set paths = ctx.getResourcePaths(sResource);
			// A folder with no listed entries stops here, after it has been created on disk.
			if (paths == null)
				return;
			Object[] resources = paths.toArray();
			for(int i = 0; i < resources.length; i++)
			{
				extractResource(ResourceRoot, ctx, resources[i].toString());
			}
			
		}
	}
	
}
