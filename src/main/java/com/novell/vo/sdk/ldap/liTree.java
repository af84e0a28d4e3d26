package com.novell.vo.sdk.ldap;

import java.util.Vector;

/**
 * Tree operations by DN key. The int returns appear to be LDAP result codes, as in ldapResult.
 */
public interface liTree {
	public int addObject(String key, Vector values, String className);
	public int delObject(String key);
	public int modObject(String key, Vector values, String className);
	public Object startSearch(String base, boolean scope, int[] count);
	public pTreeSearchResult getNextSearchResult(Object obj, int mode);
	public boolean match(int type, String attName, String sexpr, ldapString ldapServ, int mode);
}
