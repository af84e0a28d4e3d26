/*
 * Event base for gadget-creation failures, holding the gadget DN that getDN returns; it stays null
 * after the no-argument constructor.
 */
package com.novell.vo.event;

public class GadgetCreateFailureEvent extends DefaultPortalEventImpl 
{
	protected String gadgetDN = null;
	
	public GadgetCreateFailureEvent()
	{
		super();		
	}
	
	public GadgetCreateFailureEvent(String gadgetDN)
	{
		super();		
		this.gadgetDN = gadgetDN;
	}
	
	public String getDN()
	{
		return gadgetDN;
	}

}
