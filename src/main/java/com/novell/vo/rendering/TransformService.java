package com.novell.vo.rendering;

import com.novell.vo.debug.Debug;
import com.novell.vo.gadgetManager.BaseGadgetInstance;
import com.novell.vo.gadgetManager.GadgetInstanceException;
import com.novell.vo.gadgetManager.GadgetManager;
import com.novell.vo.serviceProviders.web.PortalURL;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class    TransformService
	extends BaseGadgetInstance
{
    public static final String DT             = "Transform Service";

    public static final String TRANSFORM_ACTION = "Transform";
	String currentAction = TRANSFORM_ACTION;	// The current action.
    public static final String FILE_URL_PARAM = "FileURL";
    public static final String STYLESHEET_URL_PARAM = "StylesheetURL";


	/** Returns the action chosen for this request.  */
    public String getAction(HttpServletRequest request)
    {
        return currentAction;
    }


	/**
	 * Service the GadgetInstance.  Redirects to the file on this host when the client supports xsl,
	 * otherwise applies the stylesheet here and writes the result to the response.
	 */
    public void processRequest(HttpServletRequest request, HttpServletResponse response)
        throws GadgetInstanceException
	{

        // Get the parameters for the file to transform and for the stylesheet.
        String fileURLParam = request.getParameter(FILE_URL_PARAM);
        if ((fileURLParam == null) || (fileURLParam.length() < 1))
        {
			try
			{
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No File specified");
			}
			catch (java.io.IOException ex)
			{
	    		Debug.log(DT, 1, ex);
	    		throw new GadgetInstanceException(ex.getLocalizedMessage());
			}
			return;
        }

        // See if the client supports xsl.
        if (session.isXSLSupported())
        {
            try
            {
                // Only a file on the host the client asked this portal by is redirected to.
                URL fileURL = new URL(new URL(request.getRequestURL().toString()), fileURLParam);
                if (fileURL.getHost().equalsIgnoreCase(request.getServerName()))
                    response.sendRedirect(fileURL.toString());
                else
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "File not on this server");
            }
            catch (java.io.IOException ex)
            {
                Debug.log(DT, 1, ex);
                throw new GadgetInstanceException(ex.getLocalizedMessage());
            }
            
        }
        else
        {
            // The client does not support xsl transforms.  We need to do it here.
            String stylesheetURLParam = request.getParameter(STYLESHEET_URL_PARAM);
            Renderer renderer = GadgetManager.getRenderer();
            
            try
            {
                PortalURL fileURL = new PortalURL(this.session, fileURLParam);
                InputStream inStream = fileURL.openStream();
                String fileStr;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                BufferedInputStream stream = new BufferedInputStream(inStream);
                try
                {
                    byte[] buf = new byte[1024];
                    int len = stream.read(buf, 0, 1024);
                    while(len > 0)
                    {
                        baos.write(buf, 0, len);
                        len = stream.read(buf, 0, 1024);
                    }
                }
                finally
                {
                    stream.close();
                }
                
                // Get the file
                fileStr = baos.toString("UTF-8");
                
                // Set the content type.
                response.setContentType("text/html");

                // Render it and write it to the output stream.
                renderer.applyStyleSheet(fileStr, stylesheetURLParam, "", response.getOutputStream(), this.session, request);
            }
            catch (java.io.IOException ex)
            {
                Debug.log(DT, 1, ex);
                throw new GadgetInstanceException(ex.getLocalizedMessage());
            }
        }
    }
}
