package com.novell.vo.rendering;

import com.novell.vo.sessionManager.PortalSession;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * A rendering tool.
 *
 */
public interface Renderer {

    /** Set this to make the renderer reload all the stylesheets every time they are used. */
    public static final String DONT_CACHE_STYLESHEETS = "System.renderer.DontCacheStylesheets";


    /**
     * Property key in the same "System.renderer." namespace as DONT_CACHE_STYLESHEETS. Nothing in
     * this interface reads it, so its effect depends on the implementation.
     */
    public static final String USE_JAXP = "System.renderer.UseJAXP";


    /**
     * Resets the renderer's stylesheet caching.
     */
    public void resetCacheStylesheets();

    /**
     * Applies a stylesheet.
     * @param xml string containing the xml data
     * @param stylesheetURL String containing the URL of the style sheet to apply to the xml file.
     * @param extraParams String containing any extra interpreter parameters
     * @param outputStream OutputStream where the rendered content will be written.
     * @param session The session object for which content is being rendered.
     * @param request The HttpServletRequest responsible for the content.
     */
    public void applyStyleSheet(String xml, String stylesheetURL, String extraParams, OutputStream outputStream, PortalSession session, HttpServletRequest request);

    /**
     * When stylesheet caching is turned on (property DONT_CACHE_STYLESHEETS is set to FALSE), then the
     * renderer will cache stylesheets.  By calling this method the renderer will flush that cache.
     */
    public void clearStylesheetCache();

    /**
     * Tells the renderer whether to print times.
     */
    public void setPrintTimes(boolean b);
}
