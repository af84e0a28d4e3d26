package com.novell.vo.snmp.snmpBeans;

import com.novell.vo.event.DefaultPortalEventImpl;
import com.novell.vo.event.PortalEvent;
import com.novell.vo.event.PortalEventManager;
import com.novell.vo.snmp.PortalSnmpAgent;

import java.io.Serializable;

/**
 * class to handle the initial login failed events.
 */

public class PortalInitLoginFailedSnmpBean extends PortalSnmpBean implements Serializable {

    /**
     * Event class names for the initial login failures; init and shutdown share this array, so
     * registration and unregistration stay symmetric.
     */
    public final static String[] PortalLoginFailedEvents =
    {  "com.novell.vo.event.PortalInitLoginFailedEvent",
       "com.novell.vo.event.PortalInitLoginPublicFailedEvent"
    };

  /**
   * The constructor registers the bean at once, so each new instance adds another listener until
   * shutdown is called on it.
   */
  public PortalInitLoginFailedSnmpBean()
  { init(); }

 /**
  * initialize this bean - registering the event listeners for the affected Events
  */
  public void init()
  {
    PortalEventManager.registerEventListener
                (this, PortalLoginFailedEvents);
  }

  /**
   * shutdown this bean - unregistering the event
   * listeners for the affected Events
   */
  public void shutdown()
  {
    // Must be given the same array as init so every registration made there is undone.
    PortalEventManager.unRegisterEventListener
                (this, PortalLoginFailedEvents);
  }

  /**
   * Method to act on PortalEvent
   */
  public void onPortalEvent(PortalEvent e) {
    ((DefaultPortalEventImpl) e).SendTrap(PortalSnmpAgent.getTargetAddress());
  }
  
}
