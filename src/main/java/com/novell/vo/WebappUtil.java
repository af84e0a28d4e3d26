package com.novell.vo;

import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.resourceSet.ResourceSetClassLoader;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

/**
 * This is used as a way to interface with the servlet context declared in the web.xml file.  It uses
 * the portal servlet to get to these things.
 *
 */
public class WebappUtil {

	/**
	 * Stays null until init is called; the static getters throw before that.
	 */
	private static HttpServlet portalServlet = null;

	/**
	 * Be sure to call this once PortalServlet is loaded, before you need to call anything else in this class.
	 *
	 */
	public static void init(HttpServlet thePortalServlet) {
		portalServlet = thePortalServlet;
	}

	/**
	 * this gets the real path of a resource inside the resource set folder.
	 * @param subpath a sub path starting with a slash into the resource set folder.
	 * @return the resource set path with the sub path appended.
	 */
	public static String getRealPath(String subpath) {
		String result = null;

		String resourceSetPath = getResourceSetPath();

		if (null != resourceSetPath) {
			result = resourceSetPath;

			if (null != subpath) {
				result = result + subpath;
			}
		}

		return result;
	}

	public static HttpServlet getPortalServlet() {
		return portalServlet;
	}

	public static String getStaticServletName(){
		return portalServlet.getServletName();
	}

	public static ServletContext getStaticServletContext(){
		return portalServlet.getServletContext();
	}

	public static ServletConfig getStaticServletConfig() {
		return portalServlet.getServletConfig();
	}

	/**
	 * Falls back to "/vo" when the WebApp setting is not configured.
	 */
	public static String getContext(){
		return ConfigManager.getPortalSetting("WebApp", "/vo");
	}

	/**
	 * An absolute path, not a canonical one, so ".." segments are kept.
	 */
	public static String getResourceSetPath(){
		return getResourceSetFile().getAbsolutePath();
	}

	public static File getResourceSetFile() {
		return ResourceSetClassLoader.getClassLoader().getResourceSetFolder();
	}

	public static boolean isCompressedWar() {
		return isCompressedWar(getStaticServletContext());
	}

	/**
	 * A packed war has no real filesystem path for the context root.
	 */
	public static boolean isCompressedWar(ServletContext servletContext) {
		// a packed war has no real path for the context root
		return null == servletContext.getRealPath("/");
	}


}
