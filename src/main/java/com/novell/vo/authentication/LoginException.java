package com.novell.vo.authentication;

import com.novell.vo.PortalException;

/**
 * Both constructors leave the error code at 0; only setErrorCode attaches one, independent of the
 * message.
 */
public class LoginException extends PortalException
{
	private int m_iErrorCode = 0;

	/**
	 * Constructs a LoginException with no detail message.
	 */
	public LoginException()
	{
		super();
	}

	/**
	 * Constructs a LoginException with the specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public LoginException(String msg)
	{
		super(msg);
	}

	/**
	 * Get the error code associated with the exception.
	 */
	public int getErrorCode()
	{
		return m_iErrorCode;
	}

	/**
	 * Set the error code associated with the exception.
	 */
	public void setErrorCode(int iErrorCode)
	{
		m_iErrorCode = iErrorCode;
	}
}
