package com.novell.vo.configManager.directoryConfig;

import java.util.Arrays;
import java.util.Vector;

/**
 * One row of the wizard's summary: the key of the step that made it, a description, and
 * optional detail lines.
 */
public class SummaryItem {

	private String m_sKey;
	private String m_sDesc;
	private Vector m_vItems = null;

	public SummaryItem(String key, String desc)
		{
		m_sKey = key;
		m_sDesc = desc;
		}

	public String getKey()
		{
		return m_sKey;
		}

	public String getDesc()
		{
		return m_sDesc;
		}

	public void setItems(String[] items)
		{
		// The elements are copied into a new Vector, so later writes to the array do not show
		// here. Each call replaces earlier items, and a null array throws NullPointerException.
		m_vItems = new Vector(Arrays.asList(items));
		}

	// Null when no items were set
	public Vector getItems()
		{
		return m_vItems;
		}
}
