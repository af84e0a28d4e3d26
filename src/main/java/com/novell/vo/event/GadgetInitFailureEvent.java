/*
 * Event base for gadget-initialization failures, holding the gadget DN that getDN returns; null
 * after the no-argument constructor.
 */
package com.novell.vo.event;

public class GadgetInitFailureEvent extends DefaultPortalEventImpl
{
	protected String gadgetDN = null;
	
	public GadgetInitFailureEvent()
	{
		super();		
	}
	
	public GadgetInitFailureEvent(String gadgetDN)
	{
		super();		
		this.gadgetDN = gadgetDN;
	}
	public String getDN()
	{
		return gadgetDN;
	}

}
