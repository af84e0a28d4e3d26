/*
 * Reentrant lock for serializing requests, active only when the System.SyncRequests setting, read
 * once at class load, is true; otherwise lock and unlock do nothing.
 */
package com.novell.vo;

import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;

/**
 *	<p>
 *	maintains a lock and reentrancy counter
 */

public class ServiceSyncLock {
	private int lockCount = 0;
	private Thread lockedThread = null;
	private static boolean sync = Boolean.valueOf(ConfigManager.getPortalSetting("System.SyncRequests","false")).booleanValue();

	public synchronized void lock() {
		if (sync) {
			while (lockCount > 0) {
				try {
					// The thread that last took the lock passes straight through and adds to the
					// count, so nested calls do not wait on themselves.
					if (lockedThread == Thread.currentThread()) {
						break;
					} else {
						wait();
					}
				} catch (Exception e) {
					Debug.log("ServiceSynchLock", e);
				}
			}
			lockCount++;
			lockedThread = Thread.currentThread();
		}
	}

	public synchronized void unlock() {
		if (sync) {
			lockCount--;
			if (lockCount <= 0) {
				notify();
			}
		}
	}
}
