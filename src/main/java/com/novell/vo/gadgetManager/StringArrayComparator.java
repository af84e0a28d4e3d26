package com.novell.vo.gadgetManager;

import java.util.Comparator;

/**
 *This class implements the compare method of the Comparator when searching through the string array.
 */
public class StringArrayComparator implements Comparator {
	/**
	 * compares two string arrays element by element, then by length
	 * 
	 * @param o1 a String[]
	 * @param o2 a String[]
	 */
	public int compare(Object o1, Object o2) {
		String[] s1 = (String[])o1;
		String[] s2 = (String[])o2;
		for (int i = 0; (i < s1.length) && (i < s2.length); i++) {
			int stringcomp = s1[i].compareTo(s2[i]);
			if (stringcomp != 0)
				return stringcomp;
		}
		// Length difference cannot overflow since array lengths are non-negative.
		return s1.length - s2.length;
	}

	public boolean equals(Object obj) {
		return false;
	}
}
