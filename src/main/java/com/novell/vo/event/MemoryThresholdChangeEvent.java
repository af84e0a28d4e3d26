/*
 * Event with public trigger value, threshold and above flag that callers set directly.
 */
package com.novell.vo.event;

public class MemoryThresholdChangeEvent extends DefaultPortalEventImpl
{
	public long eventTriggerValue;
	public long thresholdValue;
	public boolean aboveThreshold;
}
