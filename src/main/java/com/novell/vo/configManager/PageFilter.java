package com.novell.vo.configManager;

/**
 * This class defines the page filter.
 *
 */
public class PageFilter
{
	/**
	 * All three fields start null, and the setters accept null.
	 */
	private String  m_sUserFilter;		// the user filter
	private String  m_sAdminFilter;		// the admin filter
	private String  m_sName;			// the name of the filter

	/**
	 * Constructor.
	 */
	public PageFilter()
	{
		m_sUserFilter = null;
		m_sAdminFilter = null;
		m_sName = null;
	}

	/**
	 * Get the user filter.
	 *
	 * @return the user filter
	 */
	public String getUserFilter()
	{
		return m_sUserFilter;
	}

	/**
	 * Set the user filter.
	 *
	 * @param filter the user filter
	 */
	public void setUserFilter( String filter )
	{
		m_sUserFilter = filter;
	}

	/**
	 * Get the admin filter.
	 *
	 * @return the admin filter
	 */
	public String getAdminFilter()
	{
		return m_sAdminFilter;
	}

	/**
	 * Set the admin filter.
	 *
	 * @param filter the admin filter
	 */
	public void setAdminFilter( String filter )
	{
		m_sAdminFilter = filter;
	}

	/**
	 * Get the filter name.
	 *
	 * @return the filter name
	 */
	public String getName()
	{
		return m_sName;
	}

	/**
	 * Set the filter name.
	 *
	 * @param name the filter name
	 */
	public void setName( String name )
	{
		m_sName = name;
	}
}
