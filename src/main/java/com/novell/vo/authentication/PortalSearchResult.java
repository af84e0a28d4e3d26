package com.novell.vo.authentication;

import java.util.Hashtable;

/**
 * This class implements a generic portal search result object.
 */
public class PortalSearchResult {
  private String m_sObjectDN = null;
  /**
   * The Hashtable is kept by reference, not copied, and may be null.
   */
  private Hashtable m_htAttrs = null;

  /**
   * Constructor.
   * 
   * @param sObjectDN
   *          the full DN of the object.
   * @param htAttrs
   *          the object attributes.
   */
  public PortalSearchResult(String sObjectDN, Hashtable htAttrs) {
    // No null checks: either argument may be null, and the setters can replace both later.
    m_sObjectDN = sObjectDN;
    m_htAttrs = htAttrs;
  }

  /**
   * Get the DN of the object.
   * 
   * @return the DN of the object.
   */
  public String getDN() {
    return m_sObjectDN;
  }

  /**
   * Set the DN of the object.
   * 
   * @param sObjectDN
   *          the DN of the object.
   */
  public void setDN(String sObjectDN) {
    m_sObjectDN = sObjectDN;
  }

  /**
   * Get the object attributes.
   * 
   * @return the object attributes.
   */
  public Hashtable getAttrs() {
    return m_htAttrs;
  }

  /**
   * Set the object attributes.
   * 
   * @param htAttrs
   *          the object attributes.
   */
  public void setAttrs(Hashtable htAttrs) {
    m_htAttrs = htAttrs;
  }

}
