/*
 * Handles launch, delegate and return requests for gadgets, then stands in for whichever gadget
 * the request resolved to. Each action handler reads the launcher or returnID parameter and looks
 * up that gadget instance in the session through GadgetManager. It stores the gadget to show in
 * m_proxyRedirect, or the authentication or error service when the user is logged out or the
 * gadget is not found. The rendering methods (data type, stylesheets, assignment, root delegator,
 * callGetData) forward to m_proxyRedirect when it is set and is not this instance, and otherwise
 * fall back to the base behaviour. callGetData clears that state, so a handler must run before
 * rendering and its choice lasts for one request.
 */
package com.novell.vo.gadgetManager;

import com.novell.vo.PortalException;
import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.configManager.GadgetAssignment;
import com.novell.vo.debug.Debug;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

public class LaunchService extends BaseGadgetInstance{
	
/**
 * Tag passed to Debug.log by the catch blocks below.
 */
static final String DT = "Launch Service";
/**
 * Set when a return request carries a Task.frameLevel; it stops getData from writing the
 * close-window tag and is reset by callGetData.
 */
private boolean m_bReturnFrameLevelsURL = false;
/**
 * Gadget chosen by the last action handler; rendering calls forward to it while it is non-null and
 * not this instance, and callGetData sets it back to null.
 */
GadgetInstance m_proxyRedirect = null;

	/**
	 * Runs the base init first, then registers this instance for five action names, each matching
	 * an on<Name>Action handler below.
	 */
	public void init(String[] initData){
		super.init(initData);

		addActionListener(this, "Launch");
		addActionListener(this, "Delegate");
		addActionListener(this, "ReturnFromDelegate");
		addActionListener(this, "ReturnFromLaunch");
		addActionListener(this, "Return");
	}
	
	
	public void onDelegateAction(HttpServletRequest httpRequest){
		{
			// A logged-out session is sent to the authentication service with the full request
			// URL, query string included, saved under System.AuthServiceRedirect, so the same
			// delegation can be requested again after login.
			if (AuthenticationManager.getAuthenticationState(session).equals("StateLoggedOut"))
			{
				// Go to authentication service and remember where to launch this
				// new item to when done with the authentication process.
				String uri = httpRequest.getRequestURL().toString();
				if (null != httpRequest.getQueryString())
					uri += "?" + httpRequest.getQueryString();
				session.setAttribute("System.AuthServiceRedirect", uri);
				m_proxyRedirect = GadgetManager.getAuthService(session);
				return;
			}	
			String arg = httpRequest.getParameter("delegate");
			String launcherId = httpRequest.getParameter("launcher");
			String lifeCycle = httpRequest.getParameter("lifecycle");
			String repeatParam = httpRequest.getParameter("repeatable");
			int lifeCycleType =  getLifecycleTypeFromString(lifeCycle);
			GadgetInstance launchingGadget =  GadgetManager.getExactGadgetInstance(launcherId, session);
			if (launchingGadget != null) {
				// The instance found can have an ID that differs from the requested launcherId
				// (compared ignoring case). In that case delegation proceeds from its primary, and
				// returnToDelegator is first called on the original instance with the return
				// parameter.
				if (!launcherId.equalsIgnoreCase(launchingGadget.getGadgetInstanceID()))
				{
					// Redirect so we launch from primary if exists. else just proceed from this gadget.
					GadgetInstance originalLaunchingGadget = launchingGadget;
					launchingGadget = launchingGadget.getPrimary();
					GadgetManager.returnToDelegator(originalLaunchingGadget, httpRequest.getParameter("return"), null, httpRequest, true);
				}
				try {
					m_proxyRedirect = GadgetManager.delegateToGadget(launchingGadget, session, httpRequest, arg, lifeCycleType);
					// With repeatable=true the request parameters are copied into a new map and
					// stored on the target as repeat parameters; the copy lets OS. keys be removed
					// without touching the request's own map.
					if (null != repeatParam && repeatParam.equals("true"))
					{
						// remove OS. params when returning to an anchor
						Map params = new HashMap(httpRequest.getParameterMap());
						// The OS.-prefixed keys are dropped only when OS.ReturningToAnchor is
						// present in the request.
						if (null != httpRequest.getParameter("OS.ReturningToAnchor"))
							removeOSParams(params);
						m_proxyRedirect.setRepeatParams(params);
					}
				}
				catch(PortalException pe){
						Debug.log(DT,pe);
				}
				catch(Throwable t){
						Debug.log(DT,t);
				}
			}
			else {
				// Go to the error service and pass in the launcher id.
				m_proxyRedirect = GadgetManager.getErrorService(session,launcherId);
			}
		}
	}
	
	/**
	 * Follows the same flow as onDelegateAction, but reads the target from the launch parameter
	 * and calls launchGadget. It does not switch to a primary launcher, and it catches only
	 * PortalException.
	 */
	public void onLaunchAction(HttpServletRequest httpRequest) {
		{
			if (AuthenticationManager.getAuthenticationState(session).equals("StateLoggedOut"))
			{
				// Go to authentication service and remember where to launch this
				// new item to when done with the authentication process.
				String url = httpRequest.getRequestURL().toString();
				if (null != httpRequest.getQueryString())
					url += "?" + httpRequest.getQueryString();
				session.setAttribute("System.AuthServiceRedirect", url);
				m_proxyRedirect = GadgetManager.getAuthService(session);
				return;
			}
			String arg = httpRequest.getParameter("launch");
			String e = httpRequest.getParameter("launcher");
			String lifecycle = httpRequest.getParameter("lifecycle");
			int lifecycleType =  getLifecycleTypeFromString(lifecycle);
			GadgetInstance ges = GadgetManager.getExactGadgetInstance(e, session);
			String repeatParam = httpRequest.getParameter("repeatable");
			if (ges != null) {
				try {
					m_proxyRedirect = GadgetManager.launchGadget(ges, session, httpRequest, arg,lifecycleType);
					if (null != repeatParam && repeatParam.equals("true"))
					{
						// remove OS. params when returning to an anchor
						Map params = new HashMap(httpRequest.getParameterMap());
						if (null != httpRequest.getParameter("OS.ReturningToAnchor"))
							removeOSParams(params);
						m_proxyRedirect.setRepeatParams(params);
					}
				}
				catch(PortalException pe){
						Debug.log(DT,pe);
				}	
			}
			else {
				// Go to the error service and pass in the launcher id.
				m_proxyRedirect = GadgetManager.getErrorService(session,e);
			}
		}
	}
	/**
	 * Collects the OS.-prefixed keys first and removes them in a second pass, because removing
	 * entries while iterating the key set would throw ConcurrentModificationException. For
	 * example, {OS.x, OS.y, task} leaves {task}; null keys are skipped.
	 */
	private void removeOSParams(Map params){
		Set keySet = params.keySet();
		List osParams = new ArrayList();
		Iterator itr = keySet.iterator();
		while(itr.hasNext()){
			String key = (String)itr.next();
			if (key != null){
				if (key.startsWith("OS.")){
					osParams.add(key);
				}
			}
		}
		itr = osParams.iterator();
		while(itr.hasNext()){
			String key = (String)itr.next();
			params.remove(key);
		}
	}
	
	/**
	 * Matches exact, case-sensitive names; null, empty or any other value such as "new" gives
	 * LIFECYCLE_TYPE_RECREATE.
	 */
	int getLifecycleTypeFromString(String lifecycle) {
		if (lifecycle == null || lifecycle.length() == 0)
			return LIFECYCLE_TYPE_RECREATE;
		if (lifecycle.equals("New"))
			return LIFECYCLE_TYPE_NEW;
		if (lifecycle.equals("Reuse"))
			return LIFECYCLE_TYPE_REUSE;
		if (lifecycle.equals("Reset"))
			return LIFECYCLE_TYPE_RESET;
		if (lifecycle.equals("Existing"))
			return LIFECYCLE_TYPE_EXISTING;
		return LIFECYCLE_TYPE_RECREATE;
	}
	
	/**
	 * Finds the gadget named by returnID. If it has a primary, the primary becomes the target and
	 * returnToDelegator is called on the original gadget with the return parameter; otherwise the
	 * gadget itself is the target.
	 */
	public void onReturnFromDelegateAction(HttpServletRequest httpRequest)
		throws GadgetInstanceException
	{
		GadgetInstance target = null;
		String e = httpRequest.getParameter("returnID");
		target = GadgetManager.getExactGadgetInstance(e, session);
		if (target != null) {
			m_proxyRedirect = target.getPrimary();
			if (m_proxyRedirect != null)
			{
				// Redirect so we return to primary if exists. else just proceed from this gadget.
				GadgetInstance originalGadget = target;
				String arg = httpRequest.getParameter("return");
				GadgetManager.returnToDelegator(originalGadget, arg, null, httpRequest);
			}
			else
				m_proxyRedirect = target;
		}
		//if there is a frame level we need to redirect to a new page and pass the task id
		String frameLevel=httpRequest.getParameter("Task.frameLevel");
		if(frameLevel!=null&&frameLevel.length()!=0)
		{
			// The target's instance ID is passed as the task id. m_proxyRedirect is then cleared,
			// so the processRequest step below is skipped and rendering falls back to this
			// instance with the GoPostUrl stylesheet.
			redirectForFrameLevel(httpRequest, this,
					m_proxyRedirect.getGadgetInstanceID());
			 m_bReturnFrameLevelsURL=true;
			m_proxyRedirect=null;
		}
		
		// Otherwise the target's redirection, or the target itself, processes the request.
		if (m_proxyRedirect != null) {
			m_proxyRedirect.getRedirectionOrSelf().processRequest(httpRequest);
		}
	}
	/**
	 * Prepares a self-posting page. GoPostUrl_action is set to context path plus servlet path plus
	 * ?taskId=<id>, for example /ctx/main?taskId=T1; the remaining request parameters go into
	 * GoPostUrl_params (name to value array) and their names into GoPostUrl_keys. The module
	 * stylesheet fw/GoPostUrl.jsp renders them.
	 */
	static void redirectForFrameLevel(HttpServletRequest httpRequest,
			BaseGadgetInstance modBase,String taskId) {

		// Set the URL and params that will trigger focus for the
		// newly delegated gadget.
		StringBuffer sb = new StringBuffer(200);
		sb.append(httpRequest.getContextPath());
		sb.append(httpRequest.getServletPath());
		sb.append("?");
		sb.append("taskId");
		sb.append("=");
		sb.append(taskId);
		httpRequest.setAttribute(
				"GoPostUrl_action", sb.toString());

		// Pass all the post parameters except for the ones that
		// we don't want to resend to an available gadget.
		Properties params = new Properties();
		Enumeration e = httpRequest.getParameterNames();
		String s = null;
		if (e != null) {
			while (e.hasMoreElements()) {
				s = (String) e.nextElement();
				// Names are compared ignoring case, so for example RETURNID is left out just like
				// returnID, while Task.frameLevel is passed on.
				if (s.equalsIgnoreCase("GI_ID")
						|| s.equalsIgnoreCase("NPService")
						|| s.equalsIgnoreCase("taskId")
						|| s.equalsIgnoreCase("NPAction")
						|| s.equalsIgnoreCase("NPState")
						|| s.equalsIgnoreCase("returnID")) {
					// Don't pass these along. Just continue on in the loop
					// and get the next one.
					continue;
				}
				String vals[] = httpRequest.getParameterValues(s);
				// Parameters with no values are skipped; the Properties entry holds the whole
				// String[] as its value.
				if (vals != null && vals.length > 0)
					params.put(s, vals);
			}
		}

		modBase.setModuleStylesheet("fw/GoPostUrl.jsp");
		httpRequest.setAttribute(
				"GoPostUrl_params", params);
		httpRequest.setAttribute("GoPostUrl_keys",
				params.keys());
	}
/**
 * Works like onReturnFromDelegateAction but has no frame-level handling. With a primary,
 * returnToLauncher is called and the primary is not asked to process the request; without one, the
 * gadget processes the request directly.
 */
public void onReturnFromLaunchAction(HttpServletRequest httpRequest)
		throws GadgetInstanceException
	{
		GadgetInstance target = null;
		String e = httpRequest.getParameter("returnID");
		target = GadgetManager.getExactGadgetInstance(e, session);
		if (target != null) {
			m_proxyRedirect = target.getPrimary();
			if (m_proxyRedirect != null)
			{
				// Redirect so we return to primary if exists. else just proceed from this gadget.
				GadgetInstance originalGadget = target;
				String arg = httpRequest.getParameter("return");
				GadgetManager.returnToLauncher(originalGadget, arg, null, httpRequest);
			}
			else
			{
				m_proxyRedirect = target;
				m_proxyRedirect.getRedirectionOrSelf().processRequest(httpRequest);
			}
		} 
	}
	
	/**
	 * Chooses the return path by how the returnID gadget was started: LAUNCH_TYPE_DELEGATE goes to
	 * the delegate return and any other type to the launch return. Nothing happens when the ID
	 * finds no gadget.
	 */
	public void onReturnAction(HttpServletRequest httpRequest)
		throws GadgetInstanceException
	{
		GadgetInstance target = null;
		String e = httpRequest.getParameter("returnID");
		target = GadgetManager.getExactGadgetInstance(e, session);
		if (target != null) {
			// launch type 2 is a delegation
			if (target.getLaunchType() == LAUNCH_TYPE_DELEGATE)
				onReturnFromDelegateAction(httpRequest);
			else
				onReturnFromLaunchAction(httpRequest);
			target.setRepeatParams(null); // remove repeat params so it does not get repeated again.
		}
	}
	
	/**
	 * Returns from the gadget named by returnID, then launches or delegates again with the same
	 * request, choosing by the launch type of the gadget looked up before the return.
	 */
	public void onRepeatAction(HttpServletRequest httpRequest)
		throws GadgetInstanceException
	{
		GadgetInstance target = null;
		String e = httpRequest.getParameter("returnID");
		target = GadgetManager.getExactGadgetInstance(e, session);
		onReturnAction(httpRequest);
		if (target.getLaunchType() == LAUNCH_TYPE_DELEGATE)
			onDelegateAction(httpRequest);
		else
			onLaunchAction(httpRequest);
	}	

	/**
	 * Renders the forwarded gadget's redirection, or this instance through the base class. It then
	 * resets the per-request state, so the next request starts with no target, no frame-level flag
	 * and no module stylesheet.
	 */
	public void callGetData(GadgetInstance ges, HttpServletRequest req, 
			BufferedWriter bufWriter, Document baseDoc) 
		throws GadgetInstanceException
	{
		if (m_proxyRedirect != null && m_proxyRedirect != this)
			m_proxyRedirect.getRedirectionOrSelf().callGetData(m_proxyRedirect.getRedirectionOrSelf(), req, bufWriter, baseDoc);
		else
			super.callGetData(ges, req, bufWriter, baseDoc);
		m_proxyRedirect = null;
		m_bReturnFrameLevelsURL = false;
		m_moduleStylesheet = null;
	}
	
	
	public void getStylesheetAndResourceSets(HttpServletRequest req, StylesheetSetMap sSets, ResourceSetMap rSets) {
		if (m_proxyRedirect != null && m_proxyRedirect != this)
			m_proxyRedirect.getRedirectionOrSelf().getStylesheetAndResourceSets(req, sSets, rSets);
		else
			super.getStylesheetAndResourceSets(req, sSets, rSets);
	}	
	
	
	/**
	 * Unlike the other forwarders, this asks m_proxyRedirect directly and not its
	 * getRedirectionOrSelf().
	 */
	public String getRootDelegator() 
	{
		if (m_proxyRedirect != null && m_proxyRedirect != this)
			return m_proxyRedirect.getRootDelegator();
		else
			return super.getRootDelegator();
	}
	/**
	 * Output for this instance itself: the close-window tag, unless a frame-level return set the
	 * flag. An IOException is rethrown as a GadgetInstanceException carrying its message.
	 */
	public void getData(HttpServletRequest httpRequest,
		BufferedWriter bufWriter, Document baseDoc) throws GadgetInstanceException 
	{
		try {
			if(!(m_bReturnFrameLevelsURL))XmlUtil.WriteCloseMyWindowTag(bufWriter);
		}
		catch(IOException ioe) {
			throw new GadgetInstanceException(ioe.getLocalizedMessage());
		}
	}
	

	public String getPreferredDataType()
	{
		if (m_proxyRedirect != null && m_proxyRedirect != this)
			return m_proxyRedirect.getRedirectionOrSelf().getPreferredDataType();
		else
			return super.getPreferredDataType();
	}
	
	public void setRequestedDataType(String mode) {
		if (m_proxyRedirect != null && m_proxyRedirect != this)
			m_proxyRedirect.getRedirectionOrSelf().setRequestedDataType(mode);
		else
			super.setRequestedDataType(mode);
	}


	/**
	 * Returns the forwarded gadget's assignment, or else this instance's own gadgetAssignment
	 * field.
	 */
	public GadgetAssignment getGadgetAssignment() {
		if (m_proxyRedirect != null && m_proxyRedirect != this)
			return m_proxyRedirect.getRedirectionOrSelf().getGadgetAssignment();
		else
			return gadgetAssignment;
	}
}
