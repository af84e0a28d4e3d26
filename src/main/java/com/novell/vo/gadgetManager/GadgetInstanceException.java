/*
 * Checked exception for gadget instance operations, with optional message.
 */
package com.novell.vo.gadgetManager;

import com.novell.vo.PortalException;

public class GadgetInstanceException extends PortalException {

	public GadgetInstanceException() {
		super();
	}

	public GadgetInstanceException(String s) {
		super(s);
	}

}
