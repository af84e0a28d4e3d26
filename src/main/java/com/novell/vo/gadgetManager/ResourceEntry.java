/*
 * A resource reference made of a value, a type and a priority, with integer type codes for
 * JavaScript, stylesheets and text and a free-form type name for anything else.
 */
package com.novell.vo.gadgetManager;

import java.io.Serializable;

public class ResourceEntry implements Serializable {
	public 	static final int TYPE_OTHER							= 0;
	public 	static final int TYPE_JAVASCRIPT					= 1;
	public  static final int TYPE_CASCADING_STYLESHEET	= 2;
	public  static final int TYPE_TEXT 							= 3;
	
	private String value = null;
	private String otherType = null;
	/**
	 * The String-typed constructors always set TYPE_OTHER here and keep the name in otherType.
	 */
	private int type = 0;
	/**
	 * Stays 0 when a constructor without a priority is used.
	 */
	private int priority = 0;

	
	public ResourceEntry(String resource, int resourceType) {
		value = resource;
		type = resourceType;
	}
	/**
	 * This constructor stores the given priority, which getPriority returns.
	 */
	public ResourceEntry(String resource, int resourceType, int priority) {
		value = resource;
		type = resourceType;
		this.priority = priority;
	}

	public ResourceEntry(String resource, String resourceType) {
		value = resource;
		type = TYPE_OTHER;
		otherType = resourceType;
	}
	public ResourceEntry(String resource, String resourceType, int priority) {
		value = resource;
		type = TYPE_OTHER;
		otherType = resourceType;
		this.priority = priority;
	}
	/**
	 * Entries are equal when value and type code match and, for TYPE_OTHER, the type names match
	 * too; priority is ignored, so the same script with priorities 1 and 5 gives two equal
	 * entries.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof ResourceEntry) {
			ResourceEntry re = (ResourceEntry)obj;
			if (re.getValue().equals(value) && re.getType() == type) {
				if(type == TYPE_OTHER)	
					return otherType.equals(re.getOtherType()); 
				return true;
			}
		}
		return false;
	}
	private ResourceEntry() {
		// Standard initialization not allowed
	}
	public String getValue() {
		return value;
	}
	public String getOtherType() {
		return otherType;
	}
	public int getType() {
		return type;
	}
	public int getPriority() {
		return priority;
	}
	
}
