/*
 * Event carrying the user name, gadget assignment and action of a gadget hit, all fixed at
 * construction and read back through getters; the no-argument constructor leaves all three null.
 */
package com.novell.vo.event;

import com.novell.vo.configManager.GadgetAssignment;

public class GadgetHitEvent extends DefaultPortalEventImpl 
{
	protected String userName;
	protected GadgetAssignment gadgetAssignment = null;
	protected String gadgetAction = null;
	
	public GadgetHitEvent()
	{
		super();		
	}
	
	public GadgetHitEvent(String userName, GadgetAssignment gadgetAssignment, String gadgetAction)
	{
		super();
		this.userName = userName;
		this.gadgetAssignment = gadgetAssignment; 
		this.gadgetAction = gadgetAction;
	}
	
	public String getAction()
	{
		return gadgetAction;
	}
	
	public String getUserName()
	{
		return userName;
	}
	
	public GadgetAssignment getAssignment()
	{
		return gadgetAssignment;
	}	
}
