package com.novell.vo.sdk.ldap;

/**
 * operation stays -1 and modification stays null until one of them is filled by parse or
 * addModificationOperation.
 */
class Modification {

  /*
   * 0 is ADD, 1 is DELETE, and 2 is REPLACE
   */
  public int operation = -1;
  public AttributeTypeAndValues modification = null;
}
