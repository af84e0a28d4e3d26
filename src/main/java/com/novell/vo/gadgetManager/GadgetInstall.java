/*
 * Declares one install operation taking a portal connection, credentials, file name, context and a
 * flag.
 */
package com.novell.vo.gadgetManager;

import com.novell.vo.authentication.PortalConnection;

public interface GadgetInstall 
{
	public void installGadget(PortalConnection pc, String username, String password, String fileName, String context, boolean nab);
}
