/*
 * Runs one gadget's getData call on its own thread, collecting the output in a StringWriter. The
 * constructor records whether the creating thread already holds the gadget instance's lock, and
 * run picks the no-lock or locking GadgetManager call to match. run then times the call, stores
 * the time in GadgetInfo and hands itself to GadgetGetDataThreadList.changeToReady. The thread is
 * named after the assignment, the key the list uses for waiting threads.
 */
package com.novell.vo.gadgetManager;

import com.novell.vo.debug.Debug;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

public class GadgetGetDataThread extends Thread
{
	private static final String DT = "GadgetGetDataThread";
	private GadgetGetDataThreadList ggdtList;
	private GadgetInfo gadgetInfo;

	private HttpServletRequest httpRequest;

	private boolean gadgetAlreadyLocked = false;
	/**
	 * Complete only after run closes the BufferedWriter around it, which flushes the buffered
	 * output; finished is set right after.
	 */
	private StringWriter stringWriter = new StringWriter();
	private Document domTree;
	private boolean finished = false;

	public GadgetGetDataThread(GadgetGetDataThreadList ggdtList, GadgetInfo gadgetInfo,
			HttpServletRequest httpRequest)
	{
		super(gadgetInfo.getGadgetInstance().getGadgetAssignment().getAssignmentName());
		domTree = null;
		this.ggdtList = ggdtList;
		this.gadgetInfo = gadgetInfo;
		this.httpRequest = httpRequest;
		// Look up Thread.holdsLock(Object) reflectively to see whether the creating thread holds the gadget's lock.
		Class threadClass = Thread.currentThread().getClass();
		Class classes[] =
		{ null };
		String method = "holdsLock";
		try
		{
			classes[0] = Class.forName("java.lang.Object");
		}
		catch ( ClassNotFoundException e )
		{
			Debug.log(DT, e);
			return;
		}
		Method m = null;
		try
		{
			m = threadClass.getMethod(method, classes);
		}
		catch ( Exception e )
		{
			// If the method cannot be found, the gadget is treated as already locked, so run takes
			// the no-lock path.
			Debug.log(DT, 2, "Recommend upgrading to JDK1.4");
			gadgetAlreadyLocked = true;
			return;
		}
		try
		{
			// holdsLock is static and checks the current thread, so the answer concerns the thread
			// running this constructor, not the new thread; the receiver given to invoke is
			// ignored.
			gadgetAlreadyLocked = ((Boolean) m.invoke(threadClass, new Object[]
			{ gadgetInfo.getGadgetInstance() })).booleanValue();
			return;
		}
		catch ( IllegalAccessException e )
		{
			// On this and the other invoke failures the flag stays false, so run takes the locking
			// path.
			Debug.log(DT, e);
			return;
		}
		catch ( IllegalArgumentException e )
		{
			Debug.log(DT, e);
			return;
		}
		catch ( InvocationTargetException e )
		{
			Debug.log(DT, e);
			return;
		}
	}

	public void run()
	{
		GadgetInstance gadgetInstance = gadgetInfo.getGadgetInstance();
		long start = System.currentTimeMillis();
		BufferedWriter out = new BufferedWriter(stringWriter);
		try
		{
			if (gadgetAlreadyLocked)
			{
				GadgetManager.callGetDataNoLock(gadgetInstance, httpRequest, out, domTree);
			}
			else
			{
				GadgetManager.callGetData(gadgetInstance, httpRequest, out, domTree);
			}
		}
		catch ( GadgetInstanceException e )
		{
			// A failing getData is only logged; the thread still closes the writer, records its
			// time and reports itself ready.
			Debug.log(DT, 1, e);
		}
		try
		{
			out.close();
		}
		catch ( IOException e )
		{
			Debug.log(DT, 1, e);
		}
		finished = true;
		long stop = System.currentTimeMillis();
		gadgetInfo.setLastResponseTime(stop - start);
		ggdtList.changeToReady(this);
	}

	public StringWriter getStringWriter()
	{
		return stringWriter;
	}

	public Document getDomTree()
	{
		return domTree;
	}

	public GadgetInstance getGadgetInstance()
	{
		return gadgetInfo.getGadgetInstance();
	}

	public GadgetInfo getGadgetInfo()
	{
		return gadgetInfo;
	}

	/**
	 * Per-gadget timeout from the assignment's config; addWaiting uses it to raise the list's
	 * overall timeout.
	 */
	public int getTimeOut()
	{
		return gadgetInfo.getGadgetInstance().getGadgetAssignment().getGadgetConfig().getSingleIntSetting(
				"Gadget Timeout");
	}

	public boolean isFinished()
	{
		return finished;
	}

	public void setGadgetGetDataThreadList( GadgetGetDataThreadList ggdtList )
	{
		this.ggdtList = ggdtList;
	}
	
	public void setRequest( HttpServletRequest httpRequest)
	{
		this.httpRequest = httpRequest;
	}
}
