package com.novell.vo.snmp.snmpBeans;

import com.novell.vo.event.DefaultPortalEventImpl;
import com.novell.vo.event.PortalEvent;
import com.novell.vo.event.PortalEventManager;
import com.novell.vo.snmp.PortalSnmpAgent;

import java.io.Serializable;

/**
 * Bean to handle gadget Instantiation Failures via SNMP traps
 */
public class GadgetCreateFailureSnmpBean extends PortalSnmpBean implements Serializable {

    /**
     * Event class names this bean listens for; init and shutdown pass this same array, so an entry
     * added here is both registered and later unregistered.
     */
    public final static String[] GadgetCreateFailureEvents =
    {  "com.novell.vo.event.GadgetCreateFailureClassNotFoundEvent",
       "com.novell.vo.event.GadgetCreateFailureIllegalAccessEvent",
       "com.novell.vo.event.GadgetCreateFailureInstantiationEvent"
    };

  /**
   * The constructor registers the bean at once, so each new instance adds another listener until
   * shutdown is called on it.
   */
  public GadgetCreateFailureSnmpBean()
  { init(); }

  /**
   * initialize this bean - registering the event listeners for the affected Events
   */

  public void init()
  {
    PortalEventManager.registerEventListener
                (this, GadgetCreateFailureEvents);
  }

  /**
   * shutdown this bean - unregistering the event listeners for the affected Events
   */
  public void shutdown()
  {
    // Must be given the same array as init so every registration made there is undone.
    PortalEventManager.unRegisterEventListener
                (this, GadgetCreateFailureEvents);
  }

  /**
   * Method to act on PortalEvent
   */
  public void onPortalEvent(PortalEvent e) {
    ((DefaultPortalEventImpl) e).SendTrap(PortalSnmpAgent.getTargetAddress());
  }
}
