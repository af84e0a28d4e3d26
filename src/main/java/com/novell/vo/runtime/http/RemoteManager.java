package com.novell.vo.runtime.http;

import com.novell.vo.gadgetManager.GadgetManager;
import com.novell.vo.sessionManager.PortalSession;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteManager
	{
	public static final String REMOTE_PROVIDER = "REMOTE_PROVIDER";	
		
	/**
	 * Only the exact, case-sensitive value "TIBCO" creates a provider. Any other value, or none,
	 * returns null. A returned provider has already been initialized.
	 */
	public static RemoteProvider getRemoteProvider(HttpServletRequest request, PortalSession session)
		{
		String remoteParam = request.getParameter(RemoteManager.REMOTE_PROVIDER);
		RemoteProvider provider = null;

		//  If the remote param is TIBCO, instantiate a provider for that type.
		if ((remoteParam != null) && remoteParam.equals("TIBCO"))
			{
			provider = new TibcoProvider();
			}
		
		//  A provider should be created by now, if it is expected.
		//  Initialize it.
		if (provider != null)
			provider.init(session, request);
		
		return provider;
		}
		
	/**
	 * Stores a remote provider in the session when the request asks for one.
	 */

	public void setSessionProvider(HttpServletRequest request, HttpServletResponse response, PortalSession session)
		{
		RemoteProvider remote = null;
		
		// When no provider is requested, the session attribute is left alone, so a provider stored
		// by an earlier request stays in place.
		if ((remote = getRemoteProvider(request, session)) != null)
			session.setAttribute(RemoteManager.REMOTE_PROVIDER, remote);
		}
			
	public void processRequest(HttpServletRequest request, HttpServletResponse response,
			PortalSession session, GadgetManager manager)
		throws ServletException, IOException
		{
		//  Set the RemoteProvider on the session.
		setSessionProvider(request, response, session);
		
		// The provider is stored before the gadget manager runs, so it can be read from the
		// session during this same request.
		manager.processRequest(request, response, session);	
		}
	}
