/*
 * Wraps a byte array and gives String-like search, slicing and joining on raw bytes. String
 * arguments become bytes with the platform default charset, while toString decodes as UTF-8. The
 * array passed in is kept as is and getBytes returns it, so no copy is made.
 */
package com.novell.vo.sdk.ldap;

import java.io.UnsupportedEncodingException;

public class ldapString {
	byte[] data = null;
	
	public ldapString() { data = new byte[0]; }
	public ldapString(byte[] newData) { data = newData; }
	public ldapString(String newData) { data = newData.getBytes(); }
	
	public boolean equals(String bytes) { return equals(bytes.getBytes()); }
	public boolean equals(ldapString bytes) { return equals(bytes.getBytes()); }
	public boolean equals(byte[] bytes) {
		if(data.length != bytes.length) return false;
		for(int x = 0; x < data.length; x++) if(data[x] != bytes[x]) return false;
		return true;
	}
	
	public int indexOf(String bytes) { return indexOf(bytes.getBytes()); }
	public int indexOf(String bytes, int x) { return indexOf(bytes.getBytes(), x); }
	public int indexOf(ldapString bytes) { return indexOf(bytes.getBytes(), 0); }
	public int indexOf(ldapString bytes, int x) { return indexOf(bytes.getBytes(), x); }
	public int indexOf(byte[] sub) { return indexOf(sub, 0); }
	/**
	 * Scans from x for a byte equal to sub's first byte, then compares a slice of sub's length;
	 * near the end the slice is cut short and fails on length. Example: in "abcab", searching
	 * "abc" from 1 finds 'a' at 3, the slice is "ab", so the result is -1. sub must be non-empty.
	 */
	public int indexOf(byte[] sub, int x) {
		for(; x < data.length; x++) {
			if(data[x] == sub[0]) {
				if(subbstring(x, x + sub.length).equals(sub)) return x;
			}
		}
		return -1;
	}

	public int lastIndexOf(String bytes) { return lastIndexOf(bytes.getBytes()); }
	public int lastIndexOf(ldapString bytes) { return lastIndexOf(bytes.getBytes()); }
	/**
	 * Uses the same test as indexOf but scans backward from the last byte, so the highest matching
	 * start is returned.
	 */
	public int lastIndexOf(byte[] sub) {
		for(int x = data.length - 1; x >= 0; x--) {
			if(data[x] == sub[0]) {
				if(subbstring(x, x + sub.length).equals(sub)) return x;
			}
		}
		return -1;
	}
	
	public boolean startsWith(String str) { return startsWith(new ldapString(str)); }
	public boolean startsWith(byte[] str) { return startsWith(new ldapString(str)); }
	/**
	 * A str longer than this string gives a shorter slice, so the result is false.
	 */
	public boolean startsWith(ldapString str) {
		if(subbstring(0, str.length()).equals(str)) return true;
		return false;
	}
	
	public ldapString subbstring(int start) { return subbstring(start, data.length); }
	/**
	 * end is clamped to the length; start is not checked, and a start past end gives a negative
	 * array size.
	 */
	public ldapString subbstring(int start, int end) { 
		if(end > length()) end = length();
		byte[] retVal = new byte[end - start];
		for(int x = 0; x < retVal.length; x++) {
			retVal[x] = data[x + start];
		}
		return new ldapString(retVal);
	}

	public int length() { return data.length; }
	public byte[] getBytes() {return data; }
	
	public ldapString concat(String str) { return concat(new ldapString(str)); }
	public ldapString concat(byte[] bytes) { return concat(new ldapString(bytes)); }
	/**
	 * Builds a new array, leaving both operands unchanged.
	 */
	public ldapString concat(ldapString bytes) { 
		byte[] newArray = bytes.getBytes();
		byte[] retVal = new byte[data.length + newArray.length];
		for(int x = 0; x < retVal.length; x++) {
			if(x < data.length) retVal[x] = data[x];
			else retVal[x] = newArray[x - data.length];
		}
		return new ldapString(retVal);
	}
	
	public String toString() {
		try { return new String(data, "UTF-8"); }
		catch(UnsupportedEncodingException ouch) { }
		return new String(data);
	}
}
