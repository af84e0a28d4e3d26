/*
 * Extends the XSLT renderer so that, when the request's remote provider supplies a content parser,
 * the page is first transformed into memory and then passed through that parser to the caller's
 * stream. With no provider or no parser it renders straight to the stream, and it does the same
 * after any exception in the buffered path.
 */
package com.novell.vo.runtime.rendering;

import com.novell.vo.debug.Debug;
import com.novell.vo.rendering.NxslRendererImpl;
import com.novell.vo.runtime.http.RemoteManager;
import com.novell.vo.runtime.http.RemoteProvider;
import com.novell.vo.sessionManager.PortalSession;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.servlet.http.HttpServletRequest;

public class Renderer extends NxslRendererImpl
{
    public Renderer()
    {
        super();
    }
    
    public void applyStyleSheet(String xmlFileName,
			                    String xslFileName,
			                    String defaultActionUrl,
			                    OutputStream stream,
			                    PortalSession session,
			                    HttpServletRequest request)
    {
    	RemoteProvider remoteProvider = RemoteManager.getRemoteProvider(request, session);

        if (remoteProvider != null)
        {
            ContentParser parser = remoteProvider.getParser();
        	if (parser != null)
        	{
        	    try
        	    {
	        		// The whole transformed page is held in memory because the parser reads it
	        		// back as an InputStream.
	        		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	                super.applyStyleSheet(xmlFileName, xslFileName, defaultActionUrl, baos, session, request);
	                baos.close();
	                ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
	            	// OutputStreamWriter here uses the platform default charset; closing bw
	            	// flushes its buffer into the caller's stream and closes that stream too.
	            	BufferedWriter bw= new BufferedWriter(new OutputStreamWriter(stream));
	            	parser.parseURL(bw, bais, session, remoteProvider);
	            	bw.close();
	                return;
        	    }
        	    catch (Exception e)
        	    {
        	        // After logging, control falls to the plain render below, which transforms the
        	        // page again.
        	        Debug.log("Renderer", e);
        	    }
	        }
        }

        super.applyStyleSheet(xmlFileName, xslFileName, defaultActionUrl, stream, session, request);
    }
}
