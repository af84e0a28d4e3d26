package com.novell.vo.sdk.ldap;

/**
 *  Base class so every LDAP object has access to the server
 */
public abstract class ldapBase {
  protected ldapServer server = null;
  
  public ldapBase() {
  }
  
  /**
   * Provide link between LDAP processing and the server
   */
  public void setServer(ldapServer v) {
    server = v;
  }
  
  public ldapServer getServer() {
    return server;
  }
}
