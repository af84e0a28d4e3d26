package com.novell.vo.gadgetManager;

import com.novell.vo.debug.Debug;
import com.novell.vo.i18n.ResourceFileManager;
import com.novell.vo.i18n.ResourceFileMap;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

/**
 * This is the gadget implemented when using the skin switcher.  It should be
 * in the normal state and offering commands for selecting additional skins
 *
 */
public class SkinSwitcher extends BaseGadgetInstance {
	public static final String DT = "SkinSwitcher";
	
	/**
	 * initState is ignored; the gadget always starts in the normal state and listens only for the
	 * set-skin action.
	 */
	public void init(String[] initState) {
		setState(STATE_NORMAL);
		addActionListener(this,ACTION_SET_SKIN);
	}

	/**
	 * get the gadget content, which is only the gadget start tag with its
	 * state followed by the end tag
	 */
	public void getNormalData(HttpServletRequest request, BufferedWriter buf, Document doc) throws GadgetInstanceException {
		getData(request, buf, doc);
	}
	/**
	 * Same output as getNormalData, under a lower-case name.
	 */
	public void getnormalData(HttpServletRequest request, BufferedWriter buf, Document doc) throws GadgetInstanceException {
		getData(request, buf, doc);
	}
	/**
	 * Output is only the start tag, with state when present, followed by the end tag; I/O failures
	 * become GadgetInstanceException carrying the message.
	 */
	public void getData(HttpServletRequest request, BufferedWriter buf, Document doc) throws GadgetInstanceException {
		try {
			writeGadgetXMLStartTagWithState(buf);
			writeGadgetXMLEndTag(buf);
		}
		catch (IOException e) {
			throw new GadgetInstanceException(e.getLocalizedMessage());
		}
	}
	///////////////////////////////////////////////////////////////////////////
	/**
	 * include the state if the gadget has one in the XML start tag
	 * 
	 * @param buf
	 * @throws IOException
	 */
	public void writeGadgetXMLStartTagWithState(BufferedWriter buf) throws IOException {
		// The tag name is the fully qualified class name, so subclasses write their own name.
		StringBuffer sBuf = new StringBuffer(60);
		sBuf.append("<");
		sBuf.append(this.getClass().getName());
		
		String state = getState();
		// With no state the tag is written bare, for example
		// "<com.novell.vo.gadgetManager.SkinSwitcher>".
		if (null != state) {
			sBuf.append(" state=\"");
			sBuf.append(state);
			sBuf.append("\"");
		}
		sBuf.append(">");
		buf.write(sBuf.toString());
	}	
	///////////////////////////////////////////////////////////////////////////
	// ACTION_SET_SKIN
	///////////////////////////////////////////////////////////////////////////
	public void onSetSkinAction(HttpServletRequest request) throws GadgetInstanceException {
		String skin = request.getParameter(PARAM_SKIN_NAME);
		// The skin is changed only when named in the request and listed by the system resource
		// file map; the override flag is set in the session so the choice is kept as an explicit
		// override.
		if ((null != skin) && (isValidSkin(skin))) {
			session.setSkin(skin);
			session.setAttribute(SESSION_SKIN_OVERRIDE, "true");
		}
		else {
			// An invalid or missing skin leaves the session unchanged and is only logged.
			if (Debug.isLoggable(1))
				Debug.log(DT, "The skin specified ("+skin+") is not a valid skin available to the portal.");
		}
	}
	
	public void processRequest(HttpServletRequest request) throws GadgetInstanceException {
		onSetSkinAction(request);
	}
	/**
	 * check to see if the skin is valid and available
	 * @param skin
	 * @return true if the skin is available in the resource file manager
	 */
	private boolean isValidSkin(String skin) {
		// A missing map or skin list means no skin is valid.
		ResourceFileMap rfgMap = ResourceFileManager.getSystemResourceFileMap();
		if (null != rfgMap) {
			Collection col = rfgMap.getAvailableSkins();
			if ((null != col) && (col.contains(skin)))
				return true;
		}
		return false;
	}
	
	public static final String PARAM_SKIN_NAME = "name";
	
	public static final String ACTION_SET_SKIN = "setSkin";
	
	public static final String STATE_NORMAL = "normal";
	
	public static final String SESSION_SKIN_OVERRIDE = "SkinSwitcher.SkinOverride";
}
