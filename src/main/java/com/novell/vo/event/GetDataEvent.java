/*
 * Event holding a GadgetInfo given at construction and returned by getGadgetInfo; the no-argument
 * constructor leaves it null, as subclasses may do.
 */
package com.novell.vo.event;

import com.novell.vo.gadgetManager.GadgetInfo;

public class GetDataEvent extends DefaultPortalEventImpl
{
	protected GadgetInfo gadgetInfo = null;
	
	public GetDataEvent(GadgetInfo gadgetInfo)
	{
		super();
		this.gadgetInfo = gadgetInfo;
	}
	
	public GetDataEvent()
	{
		super();
	}
	
	public GadgetInfo getGadgetInfo()
	{
		return gadgetInfo;
	}

}
