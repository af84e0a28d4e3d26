package com.novell.vo.authentication;

import java.io.Serializable;

/**
 * This class implements a generic portal ACL object.
 */
public class PortalACL implements Serializable
{
	/**
	 * All five fields are set only by the constructor and have no setters, so an instance does not
	 * change after construction.
	 */
	private String	m_sObject	= null;
	private String	m_sAttribute	= null;
	/**
	 * The rights value is stored as given; no range or flag check is done here.
	 */
	private int	m_iRights	= 0;
	/**
	 * Both flags are overwritten by the constructor, so the false defaults never show through a
	 * getter.
	 */
	private boolean	m_bSubtree	= false;
	private boolean	m_bOverwrite	= false;

	/**
	 * Constructor.
	 * 
	 * @param sObject
	 *            the full DN of the object.
	 * @param sAttribute
	 *            the name of the attribute.
	 * @param iRights
	 *            the rights to grant the object on the attribute.
	 * @param bSubtree
	 *            subtree effect
	 * @param bOverwrite
	 *            overwrite previous ACLs
	 */
	public PortalACL(String sObject, String sAttribute, int iRights,
			boolean bSubtree, boolean bOverwrite)
	{
		m_sObject = sObject;
		m_sAttribute = sAttribute;
		m_iRights = iRights;
		m_bSubtree = bSubtree;
		m_bOverwrite = bOverwrite;
	}

	/**
	 * Get the DN of the object for which rights are granted.
	 * 
	 * @return the object DN.
	 */
	public String getObject()
	{
		return m_sObject;
	}

	/**
	 * Get the name of the attribute to which the rights are applied.
	 * 
	 * @return the attribute name.
	 */
	public String getAttribute()
	{
		return m_sAttribute;
	}

	/**
	 * Get the rights to grant to the object for the attribute.
	 * 
	 * @return the rights.
	 */
	public int getRights()
	{
		return m_iRights;
	}

	/**
	 * Get the subtree effect.
	 * 
	 * @return the subtree effect.
	 */
	public boolean getSubtree()
	{
		return m_bSubtree;
	}

	/**
	 * Get the overwrite flag.
	 * 
	 * @return the overwrite flag.
	 */
	public boolean getOverwrite()
	{
		return m_bOverwrite;
	}
}
