/*
 * GetDataEvent subtype with no added state; its own class name lets listeners subscribe to it
 * separately.
 */
package com.novell.vo.event;

import com.novell.vo.gadgetManager.GadgetInfo;

public class GetDataBeginEvent extends GetDataEvent 
{
	public GetDataBeginEvent(GadgetInfo gadgetInfo)
	{
		super(gadgetInfo);
	}

	public GetDataBeginEvent()
	{
		super();
	}
	
}
