/*
 * Tracks one gadget instance's response times, whether its data is fetched asynchronously, a
 * timeout flag and a saved data thread. delegate swaps in another instance and pushes the current
 * one on a stack, and returnToDelegator pops it back. Calls must therefore pair up in that order.
 */
package com.novell.vo.gadgetManager;

import com.novell.vo.configManager.ConfigManager;

import java.util.Stack;

public class GadgetInfo
{
	private Stack delegatorStack; // Stack of GadgetInstances.
	private GadgetInstance gadgetInstance = null;
	private long averageResponseTime = 0,
		lastResponseTime = 0,
		accessCount = 0;
	private boolean asynchronous = false;
	private boolean timedOut = false;
	private GadgetGetDataThread savedGGDThread;

	public GadgetInfo(GadgetInstance gadgetInstance)
	{
		this.gadgetInstance = gadgetInstance;
		// Non-container gadgets start asynchronous; container gadgets never become asynchronous.
		if (!(gadgetInstance instanceof ContainerGadget))
		{
			asynchronous = true;
		}
	}

	private GadgetInfo()
	{
		// Not usable without a gadget instance.
	}

	public GadgetInstance getGadgetInstance()
	{
		return gadgetInstance;
	}

	public long getAverageResponseTime()
	{
		return averageResponseTime;
	}

	public long getLastResponseTime()
	{
		return lastResponseTime;
	}

	public void setLastResponseTime( long lastResponseTime )
	{
		this.lastResponseTime = lastResponseTime;
		// Running mean by integer division: an average of 100 over 3 calls and a last time of 300
		// gives (100*3+300)/4 = 150.
		averageResponseTime = ( averageResponseTime * accessCount + this.lastResponseTime ) / ++accessCount;
		if ( !( getGadgetInstance() instanceof ContainerGadget ) )
		{
			long gadgetGetDataThreshold = ConfigManager.getSingleIntSetting( "System.GadgetGetDataAsynchThreshold", 500 );
			// After each timing, a non-container gadget stays asynchronous only while its last
			// response exceeds the threshold setting, 500 ms by default.
			asynchronous = this.lastResponseTime > gadgetGetDataThreshold;
		}
	} // setLastResponseTime()

	/**
	 * Returns a string representation of the object with its instance ID and response times.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "GadgetInstanceID: " );
		sb.append( gadgetInstance.getGadgetInstanceID() );
		sb.append( "\nLast Response Time (ms): " );
		sb.append( String.valueOf( this.lastResponseTime ) );
		sb.append( "\nAverage Response Time (ms): " );
		sb.append( String.valueOf( this.averageResponseTime ) );
		return sb.toString();
	} // toString()

	public String getLayoutXMLString()
	{
		return "";
	}

	public boolean isAsynchronous()
	{
		return asynchronous;
	}

	public boolean isTimedOut()
	{
		return timedOut;
	}

	public void setTimedOut(boolean timedOut)
	{
		this.timedOut = timedOut;
	}

	public GadgetGetDataThread getSavedGadgetGetDataThread()
	{
		return savedGGDThread;
	}

	public void saveTimedOutGadgetGetDataThread( GadgetGetDataThread savedGGDThread )
	{
		this.savedGGDThread = savedGGDThread;
	}
	
	// Delegate this GadgetInstance to another kind of GadgetInstance.
	public void delegate( GadgetInstance delegatee )
	{
		if ( delegatorStack == null )
		{
			delegatorStack = new Stack();
		}
		delegatorStack.push( gadgetInstance );
		// The delegatee takes over the current instance's parent before it replaces that instance.
		delegatee.setParentInstance(gadgetInstance.getParentInstance()); 
		gadgetInstance = delegatee;
	}
	
	// Return to the delegating GadgetInstance.
	public void returnToDelegator( ContainerGadget p )
	{
		// Gives the instance being left the parent p, then restores the delegator; it must follow
		// a delegate call, which creates and fills the stack.
		gadgetInstance.setParentInstance(p); 
		gadgetInstance = (GadgetInstance) delegatorStack.pop();
	}
}
