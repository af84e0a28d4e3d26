package com.novell.vo.authentication;

import com.novell.vo.PortalException;

/**
 * The PortalDirectoryException is thrown when a PortalDirectory function fails
 * in some way.
 */
public class PortalDirectoryException extends PortalException
{
	/**
	 * We need some access to the error codes.
	 */
	public final static int	EC_PROTOCOL_ERROR							= 2;
	/**
	 * The positive values follow the standard LDAP result code numbering, so they can be compared
	 * directly with codes an LDAP library reports.
	 */
	public final static int	EC_TIME_LIMIT_EXCEEDED						= 3;
	public final static int	EC_SIZE_LIMIT_EXCEEDED						= 4;
	public final static int	EC_AUTH_METHOD_NOT_SUPPORTED					= 7;
	public final static int	EC_STRONG_AUTH_REQUIRED						= 8;
	public final static int	EC_ADMIN_LIMIT_EXCEEDED						= 11;
	public final static int	EC_UNAVAILABLE_CRITICAL_EXTENSION				= 12;
	public final static int	EC_NO_SUCH_ATTRIBUTE							= 16;
	public final static int	EC_UNDEFINED_ATTRIBUTE_TYPE					= 17;
	public final static int	EC_INAPPROPRIATE_MATCHING						= 18;
	public final static int	EC_CONSTRAINT_VIOLATION						= 19;
	public final static int	EC_ATTRIBUTE_OR_VALUE_EXISTS					= 20;
	public final static int	EC_NO_SUCH_OBJECT							= 32;
	public final static int	EC_INVALID_DN_SYNTAX							= 34;
	public final static int	EC_INSUFFICIENT_ACCESS_RIGHTS					= 50;
	public final static int	EC_BUSY									= 51;
	public final static int	EC_OBJECT_CLASS_VIOLATION						= 65;
	public final static int	EC_NOT_ALLOWED_ON_NONLEAF					= 66;
	public final static int	EC_ENTRY_ALREADY_EXISTS						= 68;
	/**
	 * Portal-specific codes are negative, so they can never collide with the positive LDAP range.
	 */
	public static final int	EC_CM_Create_Comm_Disabled				= -6001;
	public static final int	EC_CM_Community_Not_Found				= -6002;
	public static final int	EC_CM_Scheme_Not_In_Comm				= -6003;
	public static final int	EC_CM_User_Is_Blocked						= -6004;
	public static final int	EC_CM_No_Community_Invitation			= -6005;
	public static final int	EC_CM_Not_Community_Member				= -6006;
	public static final int	EC_CM_Not_Community_Owner				= -6007;
	public static final int	EC_CM_Cannot_Remove_Assigned_Communities		= -6008;

	/**
	 * Stays 0 when no code was given. Only the two-argument constructor and setErrorCode change
	 * it.
	 */
	private int	m_iErrorCode	= 0;

	/**
	 * Constructs a PortalDirectoryException with no detail message.
	 */
	public PortalDirectoryException()
	{
		super();
	}

	/**
	 * Constructs a PortalDirectoryException with the specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public PortalDirectoryException(String msg)
	{
		super(msg);
	}

	/**
	 * Constructs a PortalDirectoryException with the specified detail message
	 * and error code.
	 * 
	 * @param msg
	 *            the detail message.
	 * @param iErrorCode
	 *            the error code associated with the exception.
	 */
	public PortalDirectoryException(String msg, int iErrorCode)
	{
		// The superclass receives only the message; the code is kept solely in this class.
		super(msg);
		m_iErrorCode = iErrorCode;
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
