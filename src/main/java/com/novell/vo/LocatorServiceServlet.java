package com.novell.vo;

import com.novell.vo.i18n.ResourceFileManager;
import com.novell.vo.sessionManager.DefaultPortalRequest;
import com.novell.vo.sessionManager.PortalSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class provides services for returning static resources. <br>
 * This class might be used by gadget implementation that utilize the 
 * LocatorContext to find static resources.<br>
 */
public class LocatorServiceServlet extends PortalServlet 
{
	/**
	 * Streams a static, locale-resolved module resource from the resource set folder back to the
	 * client.
	 */
	void processRequest(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
        // Initialize the request objects with this caller.
        DefaultPortalRequest portalRequest = new DefaultPortalRequest(req, resp, true);
		PortalSession portalSession = portalRequest.getPortalSession(true); 

		// A null path info, for example a request to the servlet root, makes the following
		// substring call throw.
		String resource = req.getPathInfo();
		// resolve the module's resource file for the request locale
		resource = ResourceFileManager.getModuleResourceFile(portalSession,portalRequest.getLocale(),resource.substring(1));
		
		
		// The If-Modified-Since header is compared below with the date sent as Last-Modified.
		String s = req.getHeader("If-Modified-Since");
	
	
		// Stream the resource file to the client
		try
		{
			// The resolved name is appended to the resource set folder path, so it is expected to
			// start with a separator.
			resource = WebappUtil.getRealPath(resource);
				
			File file = new File(resource);
			// Canonical paths resolve "..", so a path that climbs out of the resource set folder
			// is answered with 404.
			if (!isInsideFolder(WebappUtil.getResourceSetFile(), file))
			{
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			if(s!=null && s.length()>0 && file.isFile() && s.equals(String.valueOf(file.lastModified())))
			{
				resp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
				return;
			}
			InputStream in = new FileInputStream(file);
			try
			{
				// Sends the raw millisecond value as the header value, not as an HTTP date string.
				resp.setHeader("Last-Modified", String.valueOf(file.lastModified()));
			
				// The cast truncates files larger than Integer.MAX_VALUE bytes.
				resp.setContentLength( (int) file.length());
				resp.setContentType(WebappUtil.getStaticServletContext().getMimeType(resource));
				OutputStream out = resp.getOutputStream();
				int r = 0;
				byte[] b = new byte[BUFFER_SIZE];
				boolean done = false;
				while (!done)
				{
					r = 0;
					r = in.read(b);
					if (-1 == r)
					{
						done = true;
					}
					else
					{
						out.write(b, 0, r);
					}
				}
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException ex)
		{
			// An I/O failure is logged and answered with an error status unless the response is
			// already partly written.
			ex.printStackTrace();
			if (!resp.isCommitted())
			{
				resp.sendError(ex instanceof FileNotFoundException ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}

	/**
	 * True when the file is the folder itself or lies beneath it. The separator is appended so
	 * that /res does not match /resources/x.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	private static final int BUFFER_SIZE = 10000;
}
