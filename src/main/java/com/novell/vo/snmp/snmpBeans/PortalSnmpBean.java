package com.novell.vo.snmp.snmpBeans;

import com.novell.vo.PortalBean;
import com.novell.vo.debug.Debug;
import com.novell.vo.event.PortalEvent;
import com.novell.vo.event.PortalEventListener;

import java.io.Serializable;

/**
 * Base class for most of the PortalSnmpBeans
 */

public class PortalSnmpBean implements PortalEventListener, Serializable, PortalBean {

    /**
     * Default trap target; subclasses send traps to PortalSnmpAgent.getTargetAddress() rather than
     * to this field.
     */
    protected String targetAddress = "localHost";
    protected long trapPort = 162;
    /**
     * Shared by all beans; set when the class loads, as the first bean is made at portal start
     * (subclasses override init() without calling it).
     */
    private static long portalStartupTime = System.currentTimeMillis();

  public PortalSnmpBean() {

  }

  public PortalSnmpBean(String targetAddress, long trapPort) {
      this.targetAddress = targetAddress;
      this.trapPort = trapPort;
  }

  public void init() {
  }

  public void shutdown() {
  }

  public void refreshSettings() {
  }

  /** method to return uptime of portal in milliseconds */
  public synchronized long getPortalUptime() {
      // With no startup time recorded, report zero uptime instead of the current epoch time.
      if (portalStartupTime == 0) {
          Debug.log("PortalSnmpBean", 3, "The Portal Startup Time is not available.");
          return 0;
      } else {
          // Elapsed milliseconds, e.g. startup at 1000 and now 61000 gives 60000.
          return System.currentTimeMillis() - portalStartupTime;
      }
  }

  /**
   * Method to act on PortalEvent
   */
  public void onPortalEvent(PortalEvent e) {
  }

  /** Accessors for the target address and trap port */
  public String getTargetAddress() { return targetAddress; }

  public long getTrapPort() { return trapPort; }

  public void setTargetAddress(String targetAddress) {
      this.targetAddress = targetAddress;
  }

  public void setTrapPort(long trapPort) {
      this.trapPort = trapPort;
  }

}
