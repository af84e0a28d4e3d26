package com.novell.vo.statistics;

import com.novell.vo.PortalBean;

/**
 * Base class for beans that get incorporated into the StatBroker.
 */
public class StatBean implements PortalBean {

    /**
     * Empty hooks; StatBroker calls shutdown on a PortalBean when its class is removed.
     */
    public void init() {

    }

    public void shutdown() {

    }
}
