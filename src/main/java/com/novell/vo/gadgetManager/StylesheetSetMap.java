package com.novell.vo.gadgetManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps a locator to a StylesheetSet.
 * 
 * Putting a set under a locator that already has one merges the entries of the
 * previous set into the new one.
 */
public class StylesheetSetMap extends HashMap {
	public StylesheetSet put(StylesheetSet set) {
		return (StylesheetSet)put(set.getLocator(), set);
	}
	public void put(StylesheetSetMap m) {
		putAll(m);
	}
	/**
	 * The new set absorbs the entries of the set it replaces, so keys accumulate across puts under
	 * one locator; the previous set object is returned unchanged.
	 */
	public Object put(Object key, Object value) {
		// merge the replaced set into the new one
		StylesheetSet oldValue = null;
		Object rval = super.put(key, value);
		// Every value stored here must be a StylesheetSet or this cast fails.
		if (null != (oldValue = (StylesheetSet)rval)) {
			((StylesheetSet)value).addAll(oldValue);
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
			put((StylesheetSet)iter.next());
		}
	}
}
