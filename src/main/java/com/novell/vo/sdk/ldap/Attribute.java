/*
 * Holds one attribute's type and its Vector of ldapString values.
 */
package com.novell.vo.sdk.ldap;

import java.util.Vector;

class Attribute {
  public ldapString type = null;
  public Vector vals = new Vector();
}
