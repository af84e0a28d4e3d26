/*
 * main prints the part of sValue after the first occurrence of sComapre, here pass, since the
 * match starts at 0 and is 14 characters long, then lists the system properties. isAttributeInList
 * repeats SearchRequest's case-insensitive attribute matching over a static list; while that list
 * is empty it accepts every attribute.
 */
package com.novell.vo.sdk.ldap;

import java.util.Vector;

/**
 * Simple class for running unit tests/play when debugging
 */
public class UnitTest {
  static Vector attributes = new Vector();
  
  public static void main(String[] args) {
    String sValue = "This is a testpass";
    String sComapre = "This is a test";
    String result = sValue;
    int start = result.indexOf(sComapre);
    if (start != -1) {
      result = sValue.substring(start + sComapre.length());
    }

    System.out.println(result);
    
    System.getProperties().list(System.out); 
  }
  
  private static boolean isAttributeInList(Attribute a) {
    if (attributes.size() == 0) {
      return true;
    }
    
    for (int i = 0; i < attributes.size(); i++) {
      ldapString ls = (ldapString)attributes.elementAt(i);
      if (ls.toString().equalsIgnoreCase(a.type.toString())) {
        a.type = ls;
        return true;
      }
    }
    return false;
  }
}
