/*
 * Holds one search result as a name plus a Vector of Attribute entries, which can start empty, be
 * copied from another result, or be built from a pTreeObject.
 */
package com.novell.vo.sdk.ldap;

import java.util.Vector;

public class pTreeSearchResult {
  public ldapString name;

  public Vector attributes;

public pTreeSearchResult() {
  attributes = new Vector();
}
public pTreeSearchResult(pTreeSearchResult oSearchResult) {
  attributes = new Vector();
  name = new ldapString(oSearchResult.name.getBytes());
  // The Vector is new, but its elements are the same Attribute objects as the source's, so
  // changing one Attribute shows in both results.
  for (int i = 0; i < oSearchResult.attributes.size(); i++) {
    attributes.addElement(oSearchResult.attributes.elementAt(i));
  }
}
/**
 * Each attribute becomes an Attribute whose type is its name and whose vals hold one ldapString
 * per raw value.
 */
public pTreeSearchResult(pTreeObject obj) {
  attributes = new Vector();
  name = new ldapString(obj.getFullDN());
  String[] attrNames = obj.getAttributeNames();
  pTreeAttribute attr;
  pTreeValue[] values;
  for (int i = 0; i < attrNames.length; i++) {
    attr = obj.getAttribute(attrNames[i]);
    values = attr.getValues();
    Attribute tempAttr = new Attribute();
    tempAttr.type = new ldapString(attr.getName());
    for (int j = 0; j < values.length; j++) {
      tempAttr.vals.addElement(new ldapString(values[j].getValue()));
    }
    attributes.addElement(tempAttr);
  }
}
}
