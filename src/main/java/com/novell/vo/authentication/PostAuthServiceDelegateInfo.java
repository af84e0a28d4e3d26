package com.novell.vo.authentication;

/**
 * Holds a delegate's service name and life cycle. Neither value is validated: the name may be null
 * and any int is accepted.
 */
public class PostAuthServiceDelegateInfo {

  private String m_serviceName;
  private int m_lifeCycle;

  /**
   * Constructor that specifies the service name; the life cycle defaults to 5
   * @param serviceName
   */
  public PostAuthServiceDelegateInfo(String serviceName) {
    // The constructors go through the public setters, so a subclass override of a setter runs
    // during construction.
    setServiceName(serviceName);
    setLifeCycle(5);
  }

  /**
   * Constructor that specifies all params
   * @param serviceName
   * @param lifeCycle
   */
  public PostAuthServiceDelegateInfo(String serviceName, int lifeCycle) {
    setServiceName(serviceName);
    setLifeCycle(lifeCycle);
  }

  /**
   * Gets the life cycle
   * @return
   */
  public int getLifeCycle() {
    return m_lifeCycle;
  }

  /**
   * Gets the service Name
   * @return
   */
  public String getServiceName() {
    return m_serviceName;
  }

  /**
   * Sets the life cycle
   * @param i
   */
  public void setLifeCycle(int i) {
    m_lifeCycle = i;
  }

  /**
   * Sets the service name
   * @param string
   */
  public void setServiceName(String string) {
    m_serviceName = string;
  }

}
