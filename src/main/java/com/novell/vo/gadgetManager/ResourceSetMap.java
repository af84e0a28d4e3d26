package com.novell.vo.gadgetManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps a locator to a ResourceSet.
 * 
 * Putting a set under a locator that already has one merges the entries of the
 * previous set into the new one.
 */
public class ResourceSetMap extends HashMap {
	public ResourceSet put(ResourceSet set) {
		return (ResourceSet)put(set.getLocator(), set);
	}
	public void put(ResourceSetMap m) {
		putAll(m);
	}
	/**
	 * The new set absorbs the entries of the set it replaces, so keys accumulate across puts under
	 * one locator; the previous set object is returned unchanged.
	 */
	public Object put(Object key, Object value) {
		// merge the replaced set into the new one
		ResourceSet oldValue = null;
		Object rval = super.put(key, value);
		// Every value stored here must be a ResourceSet or this cast fails.
		if (null != (oldValue = (ResourceSet)rval)) {
			((ResourceSet)value).addAll(oldValue);
		}
		return rval;
	}
	/**
	 * Keys of m are ignored; each set is re-keyed by its own locator and merged through put.
	 */
	public void putAll(Map m) {
		// put each set using our definition of put
		Iterator iter = m.values().iterator();
		while(iter.hasNext()) {
			put((ResourceSet)iter.next());
		}
	}
}
