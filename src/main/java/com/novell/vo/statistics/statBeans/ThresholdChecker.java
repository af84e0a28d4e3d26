package com.novell.vo.statistics.statBeans;

import com.novell.vo.debug.Debug;
import com.novell.vo.statistics.EntityProperty;

class ThresholdChecker implements Runnable {
	
	public PortalAccessStatBean accessInfo;
	
	public ThresholdChecker(PortalAccessStatBean accessStatBean){
		this.accessInfo = accessStatBean;
	}
	
    public void run() {

		// The flag is read only between sleeps, so a stop request takes effect within one delay.
		while(accessInfo.runThread == true) {
			// Keep running until the access stat bean asks the thread to stop...
			try {
				// Get threshold check info
				EntityProperty thresholdCheckDelay;
				if(accessInfo.portalAvgAccessTime.statConfigs != null
						&& accessInfo.portalAvgAccessTime.statConfigs.get("ThresholdCheckDelayInMs") != null) {
					thresholdCheckDelay = (EntityProperty) accessInfo.portalAvgAccessTime.statConfigs.get("ThresholdCheckDelayInMs");
					// ThresholdCheckDelayInMs holds a Long; without it the default delay is used.
					java.lang.Thread.currentThread().sleep(((Long)thresholdCheckDelay.getValue()).longValue());
				}
				else java.lang.Thread.currentThread().sleep(60000); // default to checking every minute
			}
			catch(InterruptedException e) {
				Debug.log("AccessThresholdCheck",2,e);
				Debug.log("AccessThresholdCheck", 2,"\nThe class AveAccessTimeThresholdCheck had a thread interrupted exception.");
			}
		}
	}
}
