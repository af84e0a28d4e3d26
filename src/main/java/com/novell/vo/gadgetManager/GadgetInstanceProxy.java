package com.novell.vo.gadgetManager;

import java.util.Collection;

/**
 * A gadget that stands in for other gadget instances and exposes the
 * gadget instances it proxies.
 */
public interface GadgetInstanceProxy {	
	
	/**
	 * Active instances are expected to be a subset of all proxied ones.
	 */
	Collection getActiveProxiedGadgetInstances();
	
	Collection getAllProxiedGadgetInstances();
	
}
