package com.novell.vo.authentication;

/**
 * This class implements a portal virtual search object.
 */
public class PortalVirtualSearch
{
	/**
	 * The caller sets the target offset and list size before a search. The counts and result code
	 * hold values from the reply.
	 */
	private int m_iTargetOffset = 0; // 1-based offset in the result set
	private int m_iListSize = 0; // Size of the resulting list
	private int m_iBeforeCount = 0; // Count resulting objects before the
									// targetOffset
	private int m_iAfterCount = 0; // Count resulting objects after the
									// targetOffset
	private int m_iResultCode = 0; // Result code from the search
	/**
	 * Null until setContextID is called; the array is stored and returned by reference.
	 */
	private byte[] m_baContextID = null; // Used by the client to refer to the
											// search

	/**
	 * Gets the target offset. If set, the server will move to the
	 * startPosition+ targetOffset before processing the results. This field can
	 * be copied from the targetOffset field of a previous LDAPVirtualList(). In
	 * this case, target should not contain the field.
	 * 
	 * @return the target offset
	 */
	public int getTargetOffset()
	{
		return m_iTargetOffset;
	}

	/**
	 * Sets the target offset. If set, the server will move to the
	 * startPosition+ targetOffset before processing the results. This field can
	 * be copied from the targetOffset field of a previous LDAPVirtualList(). In
	 * this case, target should not contain the field.
	 * 
	 * @param iTargetOffset
	 *            target offset.
	 */
	public void setTargetOffset(int iTargetOffset)
	{
		// No validation is done. The default 0 lies outside the 1-based range, and negative values
		// are accepted.
		m_iTargetOffset = iTargetOffset;
	}

	/**
	 * Gets the list size.
	 * 
	 * @return list size.
	 */
	public int getListSize()
	{
		return m_iListSize;
	}

	/**
	 * Sets the list size. For every PAGED SEARCH, the caller must set the size
	 * of the list it wants. This field should not be used as part of a target.
	 * 
	 * @param iListSize
	 *            the list size.
	 */
	public void setListSize(int iListSize)
	{
		// Any int is accepted, including 0 and negatives.
		m_iListSize = iListSize;
	}

	/**
	 * Gets the number of objects that come before the targetOffset.
	 * <ul>
	 * <li>This field is valid only if the search operation is successful.</li>
	 * <li>This field is used only as part of a reply.</li>
	 * </ul>
	 * 
	 * @return the number of objects.
	 */
	public int getBeforeCount()
	{
		// Reads 0 until a reply has set it.
		return m_iBeforeCount;
	}

	/**
	 * Sets the number of objects that come before the targetOffset.
	 * <ul>
	 * <li>This field is valid only if the search operation is successful.</li>
	 * <li>This field is used only as part of a reply.</li>
	 * </ul>
	 * 
	 * @param iBeforeCount
	 *            the number of objects.
	 */
	public void setBeforeCount(int iBeforeCount)
	{
		m_iBeforeCount = iBeforeCount;
	}

	/**
	 * Gets the number of objects that come after the targetOffset.
	 * <ul>
	 * <li>This field is valid only if the search operation is successful.</li>
	 * <li>This field is used only as part of a reply.</li>
	 * </ul>
	 * 
	 * @return the number of objects.
	 */
	public int getAfterCount()
	{
		return m_iAfterCount;
	}

	/**
	 * Sets the number of objects that come after the targetOffset.
	 * 
	 * <ul>
	 * <li>This field is valid only if the search operation is successful.</li>
	 * <li>This field is used only as part of a reply.</li>
	 * </ul>
	 * 
	 * @param iAfterCount
	 *            the number of objects.
	 */
	public void setAfterCount(int iAfterCount)
	{
		m_iAfterCount = iAfterCount;
	}

	/**
	 * Get the search result code.
	 * 
	 * @return the result code.
	 */
	public int getResultCode()
	{
		return m_iResultCode;
	}

	/**
	 * Set the search result code.
	 * 
	 * @param iResultCode
	 *            the result code.
	 */
	public void setResultCode(int iResultCode)
	{
		// Stored as given. The before and after counts are meaningful only when this code reports
		// success.
		m_iResultCode = iResultCode;
	}

	/**
	 * Get the context ID.
	 * 
	 * @return the context ID.
	 */
	public byte[] getContextID()
	{
		return m_baContextID;
	}

	/**
	 * Set the context ID.
	 * 
	 * @param baContextID
	 *            the context ID.
	 */
	public void setContextID(byte[] baContextID)
	{
		m_baContextID = baContextID;
	}

}
