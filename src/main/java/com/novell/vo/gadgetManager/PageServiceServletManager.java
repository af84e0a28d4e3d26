/*
 * Writes the servlet URLs a page needs into the response as a <Servlets> element, followed by the
 * portal's resource string. The Normal entry points back at the current servlet with the page ID,
 * while FullPage and CustomContent are fixed servlet paths under the context path; the built
 * markup is also kept in the static PageServlets_STRING.
 */
package com.novell.vo.gadgetManager;

import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.sessionManager.PortalSession;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

public class PageServiceServletManager implements Serializable, RequestServletManager {
	
	static String PageServlets_STRING = null;
	
	public void overrideFullpageRequest(HttpServletRequest httpRequest) {
		httpRequest.getAttribute("NPFullpage");
	}
	
	public void writeWebAppInfo(HttpServletRequest httpRequest, PortalSession session, BufferedWriter bufWriter) throws IOException {
		bufWriter.write("<Servlets>");
		
		try {	
			// The string is built for each request, so context path and page id come from the
			// current request.
			String pageServlets;
			{
				// The capacity is only a size hint: room for the fixed tags and paths plus three
				// copies of the context path.
				StringBuffer sb = new StringBuffer(90 + 3*httpRequest.getContextPath().length());
				
				sb.append("<Normal>");
				sb.append(getNormalServletReference(httpRequest, session));
				sb.append("</Normal>");
				
				sb.append("<FullPage>");
				sb.append(httpRequest.getContextPath());
				sb.append("/servlet/fullpageservice?");
				sb.append("</FullPage>");
				
				sb.append("<CustomContent>");
				sb.append(httpRequest.getContextPath());
				sb.append("/servlet/customcontentservice?");
				sb.append("</CustomContent>");
				
				
				pageServlets = sb.toString();
				PageServlets_STRING = pageServlets;
			}
			bufWriter.write(pageServlets);
		} finally {
			// The closing tag is written in finally, so the element is closed even if building the
			// string throws.
			bufWriter.write("</Servlets>");
		}
		// The resource string follows </Servlets>; it comes from the portal setting, with
		// GadgetManager.Resources_STRING as the default.
		bufWriter.write(ConfigManager.getPortalSetting("Resource String", GadgetManager.Resources_STRING));
	}
	/**
	 * Builds context path, servlet path, ?NPPage=<id> and a trailing &, for example
	 * /ctx/main?NPPage=3& for page 3, so callers can append more parameters directly.
	 */
	public String getNormalServletReference(HttpServletRequest req, PortalSession session) {
		StringBuffer sb = new StringBuffer(20 + 3*req.getContextPath().length());
			
		sb.append(req.getContextPath());
		sb.append(req.getServletPath());
		sb.append("?NPPage=");
		sb.append(String.valueOf(GadgetManager.getPageID(req)));
		sb.append("&");
	
		return sb.toString();	
	}
	public String getFullPageServletReference(HttpServletRequest req,
			PortalSession session) {
		throw new UnsupportedOperationException("Method getFullPageServletReference() not yet implemented.");
	}
	public String getCustomContentServletReference(HttpServletRequest req,
			PortalSession session) {
		throw new UnsupportedOperationException("Method getCustomContentServletReference() not yet implemented.");
	}
	
}
