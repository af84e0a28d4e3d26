package com.novell.vo.snmp.snmpBeans;

import com.novell.vo.event.DefaultPortalEventImpl;
import com.novell.vo.event.PortalEvent;
import com.novell.vo.event.PortalEventManager;
import com.novell.vo.snmp.PortalSnmpAgent;

import java.io.Serializable;

/**
 * Bean to handle gadget initialization failures via SNMP traps
 */
public class GadgetInitFailureSnmpBean extends PortalSnmpBean implements Serializable {

    /**
     * Event class names this bean listens for; init and shutdown pass this same array, so an entry
     * added here is both registered and later unregistered.
     */
    public final static String[] GadgetInitFailureEvents =
    {  "com.novell.vo.event.GadgetInitFailureClassNotFoundEvent",
       "com.novell.vo.event.GadgetInitFailureIllegalAccessEvent",
       "com.novell.vo.event.GadgetInitFailureInstantiationEvent"
    };

  /**
   * The constructor registers the bean at once, so each new instance adds another listener until
   * shutdown is called on it.
   */
  public GadgetInitFailureSnmpBean()
  { init(); }

  /**
   * initialize this bean - registering the event listeners for the affected Events
   */
  public void init()
  {
    PortalEventManager.registerEventListener
                (this, GadgetInitFailureEvents);
  }

  /**
   * shutdown this bean - unregistering the event  listeners for the affected Events
   */
  public void shutdown()
  {
    // Must be given the same array as init so every registration made there is undone.
    PortalEventManager.unRegisterEventListener
               (this, GadgetInitFailureEvents);
  }

  /**
   * Method to act on PortalEvent
   */
  public void onPortalEvent(PortalEvent e) {
    ((DefaultPortalEventImpl) e).SendTrap(PortalSnmpAgent.getTargetAddress());
  }
}
