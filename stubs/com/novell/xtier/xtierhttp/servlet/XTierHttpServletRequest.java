// Stand-in for a single sign-on front end's servlet library (not available): the request wrapper
// through which its client agent would hand the user's credential to the web application. No such
// agent exists here, so the wrapper passes the request through unchanged and adds no credential.
package com.novell.xtier.xtierhttp.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

public class XTierHttpServletRequest extends HttpServletRequestWrapper
{
	public XTierHttpServletRequest(HttpServletRequest request, HttpServletResponse response)
	{
		super(request);
	}
}
