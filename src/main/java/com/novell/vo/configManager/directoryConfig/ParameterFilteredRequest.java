package com.novell.vo.configManager.directoryConfig;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Request handed on to the next wizard step (or portal module) once the current one has taken
 * its form: it has no parameters, so the next step shows its page instead of reading the
 * previous step's submit. Everything else comes from the wrapped request.
 */
public class ParameterFilteredRequest extends HttpServletRequestWrapper {

	public ParameterFilteredRequest(HttpServletRequest request)
		{
		super(request);
		}

	/**
	 * All four parameter accessors report the same emptiness, whichever one a step calls: no
	 * value, no values, no names, an empty map.
	 */
	public String getParameter(String name)
		{
		return null;
		}

	public String[] getParameterValues(String name)
		{
		return null;
		}

	public Enumeration getParameterNames()
		{
		return Collections.enumeration(Collections.EMPTY_LIST);
		}

	/**
	 * Collections.EMPTY_MAP is immutable, so a caller that puts into it gets
	 * UnsupportedOperationException.
	 */
	public Map getParameterMap()
		{
		return Collections.EMPTY_MAP;
		}
}
