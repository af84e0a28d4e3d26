package com.novell.vo.authentication;

import com.novell.vo.PortalException;

/**
 * Only a no-message constructor exists, so no detail text is ever attached.
 */
public class MultipleLdapObjectsException extends PortalException {	
	/**
	 * This exception occurs if the user clicks on forgot password and more than
	 * one object comes back from the search for the string the user entered in
	 * on the forgot password section (i.e. multiple people have the same last
	 * name fred)
	 */
	public MultipleLdapObjectsException() {
		super();
	}
}
