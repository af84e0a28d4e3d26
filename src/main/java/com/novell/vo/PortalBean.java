package com.novell.vo;

/**
 * <p>Lifecycle interface for JavaBeans running inside of the portal.
 * Portal beans can make their initial setup in <code>init()</code>.
 */

public interface PortalBean
{
     /**
      * Called once for the bean's initial setup.
      */
     public void init();
     
     /**
      * Counterpart of init, for releasing what the bean holds.
      */
     public void shutdown();
}
