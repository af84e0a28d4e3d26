package com.novell.vo.configManager;

import java.io.Serializable;

/**
 * This class manages the storage of dynamic group filters internally.
 * The dynamic group filter is represented by a tree of GroupFilterNode
 * objects, with four possible configurations, which are designated by 
 * the constants at the top of the file:
 * 	COMPARE_AND	- an and of all child nodes
 * 	COMPARE_OR	- an or of all child nodes
 * 	COMPARE_NOT	- a not of the only child node ( {0} means ~ child-filter )
 * 	COMPARE_ITEM - the m_item string holds an item to be evaluated
 */
public class GroupFilterNode implements Serializable
{
	/**
	 * new String gives distinct instances, so compare types by equals, not by ==.
	 */
	public static final String COMPARE_AND = new String("and");
	public static final String COMPARE_OR = new String("or");
	public static final String COMPARE_NOT = new String("not");
	public static final String COMPARE_ITEM = new String("item");
	
	/**
	 * One of the COMPARE_ constants; decides whether m_nodes or m_item holds the content.
	 */
	public String m_compareType = null;
	public GroupFilterNode m_parent = null;
	public GroupFilterNode[] m_nodes = null;
	public String m_item = null;
	
	public int m_id = 0;
	/**
	 * Shared counter giving each node a unique m_id in creation order; it is not synchronized and
	 * not persisted, so ids can repeat after deserialization or concurrent creation.
	 */
	public static int g_id = 0;	
	
	public GroupFilterNode(String ct, GroupFilterNode parent)
	{
		m_compareType = ct;
		m_parent = parent;
		m_id = g_id++;
	}
}
