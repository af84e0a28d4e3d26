/*
 * Flushes the shared email cache whenever a RefreshPortalGadgetDataEvent arrives; constructing an
 * instance registers it as the listener, and other events are ignored.
 */
package com.novell.vo.gadgetManager;

import com.novell.vo.configManager.RefreshPortalGadgetDataEvent;
import com.novell.vo.event.PortalEvent;
import com.novell.vo.event.PortalEventListener;
import com.novell.vo.event.PortalEventManager;

public class EmailCacheRefreshListener implements PortalEventListener {

	public EmailCacheRefreshListener() {
		PortalEventManager.registerEventListener(this, RefreshPortalGadgetDataEvent.class.getName());
	}

	public void onPortalEvent(PortalEvent event) {
		if ( event instanceof RefreshPortalGadgetDataEvent )
		{
			BaseEmailGadgetInstance.flushEmailCache();
		}
	}

}
