/*
 * Contract for the servlet URLs that page markup refers to: writing the servlet block into the
 * response, and building references to the normal, full-page and custom-content servlets for a
 * request and portal session.
 */
package com.novell.vo.gadgetManager;

import com.novell.vo.sessionManager.PortalSession;

import java.io.BufferedWriter;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

public interface RequestServletManager {
	public void overrideFullpageRequest(HttpServletRequest httpRequest); 
	public void writeWebAppInfo(HttpServletRequest httpRequest, PortalSession session, BufferedWriter bufWriter) throws IOException;
	public String getNormalServletReference(HttpServletRequest httpRequest, PortalSession session);
	public String getFullPageServletReference(HttpServletRequest httpRequest, PortalSession session);
	public String getCustomContentServletReference(HttpServletRequest httpRequest, PortalSession session);
 		
}
