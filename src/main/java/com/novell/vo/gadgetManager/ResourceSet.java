/*
 * A HashSet of keys that also carries a locator string and an optional skin and locale. Each
 * constructor fills the set from a given collection or starts it empty, and records the three
 * fields through the setters.
 */
package com.novell.vo.gadgetManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;

/**
 * A HashSet of resource keys grouped under a locator, with an optional skin
 * and locale.
 */
public class ResourceSet extends HashSet {
	public ResourceSet(String url, String skin, Locale loc, Collection c) {
		super(c);
		setLocator(url);
		setSkin(skin);
		setLocale(loc);
	}
	public ResourceSet(String url, String skin, Locale loc) {
		super();
		setLocator(url);
		setSkin(skin);
		setLocale(loc);
	}
	/**
	 * Skin and locale stay null here, so callers and clone must allow for them.
	 */
	public ResourceSet(String url) {
		super();
		setLocator(url);
	}
	public ResourceSet(String url, Collection c) {
		super(c);
		setLocator(url);
	}
	/**
	 * HashSet.clone copies only element references; the fields then get fresh copies. Locator has
	 * no null check, so it must be set before cloning.
	 */
	public Object clone() {
		ResourceSet s = (ResourceSet)super.clone();
		s.locator = new String(locator);
		if (null != skin)
			s.skin = new String(skin);
		if (null != locale)
			s.locale = (Locale)locale.clone();
		return s;
	}
	public String getLocator() {
		return locator;
	}
	public void setLocator(String locator) {
		this.locator = locator;
	}
	public String getSkin() {
		return skin;
	}
	public void setSkin(String skin) {
		this.skin = skin;
	}
	public Locale getLocale() {
		return locale;
	}
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	
	private String locator;
	private String skin;
	private Locale locale;
}
