package com.novell.vo.authentication;

/**
 * PortalCommunicationException (extends PortalDirectoryException) this
 * exception signals a communication failure in the portal
 */

public class PortalCommunicationException extends PortalDirectoryException
{

	/**
	 * As a PortalDirectoryException subclass it is caught by any handler for directory errors. The
	 * error code stays 0 unless the two-argument constructor or setErrorCode supplies one.
	 */
	public PortalCommunicationException()
	{
		super();
	}

	/**
	 * Constructs a {@link PortalCommunicationException} with the specified
	 * detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public PortalCommunicationException(String msg)
	{
		super(msg);
	}

	/**
	 * Constructs a {@link PortalCommunicationException} with the specified
	 * detail message and error code.
	 * 
	 * @param msg
	 *            the detail message.
	 * @param iErrorCode
	 *            the error code associated with the exception.
	 */
	public PortalCommunicationException(String msg, int iErrorCode)
	{
		super(msg, iErrorCode);
	} // end PortalCommunicationException()

}
