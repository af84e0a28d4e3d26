package com.novell.vo.gadgetManager;

import com.novell.vo.configManager.AdminAPI;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

public class ErrorGadget extends BaseGadgetInstance
{
	public static String ERROR_GADGET_BAD_INSTANCE_ID = "ErrorGadgetBadInstanceID";
	public static String ERROR_GADGET_MESSAGE = "ErrorGadgetMessage";

	/**
	 * Writes the error message stored in the session, or a "service not found" error.
	 * @param request the Http request
	 * @param out the output stream to write the xml to (the gadget is responsible for its xml data)
	 * @param gadgetRequest the gadget's portion of the request (if available)
	 */
	public void getData(HttpServletRequest request, BufferedWriter out, Document gadgetRequest) throws GadgetInstanceException
	{
		try
		{
			String toDisplay = (String) session.getAttribute(ERROR_GADGET_MESSAGE);
			if ((toDisplay == null) || (0 == toDisplay.length()))
			{
				ResourceBundle bundle = ConfigManager.getUserResourceBundle(session);
				String badInstanceID = (String) session.getAttribute(ERROR_GADGET_BAD_INSTANCE_ID);
				if ((badInstanceID != null) && (0 != badInstanceID.length()))
				{
					toDisplay = bundle.getString("Service_Not_Found") + "("+badInstanceID+")";
					Debug.log(1, "ErrorGadget", "Task or Service Not Found: " + badInstanceID);
				}
				else
				{
					toDisplay = bundle.getString("Service_Not_Found");
				}
				AdminAPI.writeErrorData(out, toDisplay, null, 0);
				session.removeAttribute(ERROR_GADGET_BAD_INSTANCE_ID);
			}
			else
			{
				AdminAPI.writeErrorData(out, toDisplay, null, 0);
				session.removeAttribute(ERROR_GADGET_MESSAGE);
			}
		}
		catch ( IOException e )
		{
		}
	}

	
}
