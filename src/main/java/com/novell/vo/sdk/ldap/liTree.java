/*
 * Declares a keyed tree store: add, delete and modify return int status codes, and a search
 * started with startSearch is read through getNextSearchResult with the returned handle.
 */
package com.novell.vo.sdk.ldap;

import java.util.Vector;

public interface liTree {
	public int addObject(String key, Vector values, String creatorsName);
	public int delObject(String key);
	public int modObject(String key, Vector values, String modifiersName);
	public Object startSearch(String base, boolean listChildren, int[] status);
	public pTreeSearchResult getNextSearchResult(Object obj, int tick);
	public boolean match(int type, String key, String attType, ldapString assertion, int ordering);
}
