package com.novell.vo.gadgetManager;

import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.sessionManager.PortalSession;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * the class that manages creation and retrieval of data for use between the XMLPage client and this portal server.
 * 
 *
 */
public class XMLPageServiceServletManager implements Serializable, RequestServletManager {
	/**
	 * drops the full page marker from the request
	 */
	public void overrideFullpageRequest(HttpServletRequest request) {
		request.removeAttribute("NPFullpage");
	}
	/*
	 * writes the servlet references (built for each request) and the resource string
	 */
	public void writeWebAppInfo(HttpServletRequest request, PortalSession session, BufferedWriter lbuf) throws IOException {
		lbuf.write("<Servlets>");
		try {
			// The servlet block is built for each request from its own context path, servlet
			// path and page ID.
			// Capacity covers the fixed text plus several copies of the context path, avoiding
			// regrowth in the common case.
			StringBuffer strBuf = new StringBuffer(90 + 4 * request.getContextPath().length());
			strBuf.append("<Normal>");
			strBuf.append(request.getContextPath());
			strBuf.append(request.getServletPath());
			strBuf.append("?NPPage=");
			strBuf.append(String.valueOf(GadgetManager.getPageID(request)));
			strBuf.append("&amp;</Normal>");
			strBuf.append("<FullPage>");
			strBuf.append(request.getContextPath());
			strBuf.append(XmlFullPageinPageServletAndEndTag_STRING);
			strBuf.append("<CustomContent>");
			strBuf.append(request.getContextPath());
			strBuf.append("/servlet/customcontentservice?</CustomContent>");
			lbuf.write(strBuf.toString());
		}
		finally {
			lbuf.write("</Servlets>");
		};
		// The resource string comes from the portal setting, falling back to GadgetManager's
		// default.
		lbuf.write(ConfigManager.getPortalSetting("Resource String", GadgetManager.Resources_STRING));
		
	}
	public String getNormalServletReference(HttpServletRequest request, PortalSession session) {
		// The trailing "&" lets callers append further query parameters directly.
		StringBuffer strBuf = new StringBuffer(20 + 3 * request.getContextPath().length());
		strBuf.append(request.getContextPath());
		strBuf.append(request.getServletPath());
		strBuf.append("?NPPage=");
		strBuf.append(String.valueOf(GadgetManager.getPageID(request)));
		strBuf.append("&");
		return strBuf.toString();
	}
	public String getFullPageServletReference(HttpServletRequest request, PortalSession session) {
		throw new UnsupportedOperationException("Method getFullPageServletReference() not yet implemented.");
	}
	public String getCustomContentServletReference(HttpServletRequest request, PortalSession session) {
		throw new UnsupportedOperationException("Method getCustomContentServletReference() not yet implemented.");
	}
	
	static String XmlPageServlets_STRING = null;
	static final String XmlFullPageinPageServletAndEndTag_STRING = "/servlet/xmlfullpageservice?</FullPage>";
}
