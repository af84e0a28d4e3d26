/*
 * GadgetHitEvent subtype adding no state; listeners are looked up by exact class name, so it
 * reaches only its own subscribers.
 */
package com.novell.vo.event;

import com.novell.vo.configManager.GadgetAssignment;

public class GadgetHitSchemeEvent extends GadgetHitEvent
{
	public GadgetHitSchemeEvent(String userName, GadgetAssignment gadgetAssignment, String gadgetAction)
	{
		super(userName, gadgetAssignment, gadgetAction);
	}
}
