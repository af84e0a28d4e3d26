/*
 * GetDataEvent subtype with no added state; its distinct class name gives it separate listeners.
 */
package com.novell.vo.event;

import com.novell.vo.gadgetManager.GadgetInfo;

public class GetDataEndEvent extends GetDataEvent {

	public GetDataEndEvent(GadgetInfo gadgetInfo)
	{
		super(gadgetInfo);
	}
	
	public GetDataEndEvent()
	{
		super();
	}
	
}
