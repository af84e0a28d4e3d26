package com.novell.vo.gadgetManager;

import com.novell.vo.configManager.GadgetAssignment;
import com.novell.vo.configManager.GadgetConfig;
import com.novell.vo.sessionManager.PortalSession;

/**
 * A kind of gadget. It is configured once, then makes one GadgetInstance per assignment and
 * session.
 */
public interface Gadget
{

	//config string definitions
	public static final String CLASS_NAME = "ClassName";

	/**
	 * method to initialize the gadget with any configuration it needs
	 */
	public void init(GadgetConfig parameters);

	/**
	 * create a GadgetInstance object.
	 */
	public GadgetInstance createGadgetInstance(GadgetAssignment assign, PortalSession pSession);

	/**
	 * get the GadgetDN property.
	 */
	public String getGadgetDN();

	/**
	 * set the GadgetDN property.
	 * @param newGadgetDN the new DN for the gadget
	 */
	public void setGadgetDN(String newGadgetDN);

}
