/*
 * Produces a module's UI string from a request and token table.
 */
package com.novell.vo.serviceProviders;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public interface PortalModuleUI {
    public String getData(HttpServletRequest req, Hashtable portalTokens);

}
