package com.novell.vo.authentication;

import com.novell.vo.PortalException;

/**
 * The error code starts at 0 with either constructor and changes only through setErrorCode; the
 * message never carries it.
 */
public class LogoutException extends PortalException
{
	private int m_iErrorCode = 0;

	/**
	 * Constructs a LogoutException with no detail message.
	 */
	public LogoutException()
	{
		super();
	}

	/**
	 * Constructs a LogoutException with the specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public LogoutException(String msg)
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
