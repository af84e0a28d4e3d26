/*
 * Reports the portal's free memory as a whole percentage of the JVM's current total heap, and
 * posts a MemoryThresholdChangeEvent when that percentage crosses a configured threshold. init
 * builds the Stat with its Threshold, ThresholdCheckDelayInMs and DoThresholdCheck configs, then
 * starts a MemoryThresholdCheck thread guarded by the static runThread flag; shutdown clears that
 * flag. Each call to getPortalFreeMemoryPercent samples the Runtime and then runs the threshold
 * check. The check keeps aboveThreshold between calls, so an event is posted only when the reading
 * moves to the other side of the threshold.
 */
package com.novell.vo.statistics.statBeans;

import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;
import com.novell.vo.event.MemoryThresholdChangeEvent;
import com.novell.vo.event.PortalEventManager;
import com.novell.vo.statistics.EntityProperty;
import com.novell.vo.statistics.Stat;
import com.novell.vo.statistics.StatBean;

import java.io.IOException;
import java.io.Serializable;
import java.util.ResourceBundle;

/**
* This statistics tracking bean tracks and manages information about the memory
* resources consumed by the portal.
*/
public class PortalMemoryStatBean extends StatBean implements Serializable {

	protected long amountOfFreeMemory = 0;
	protected long totalMemory = 0;
	protected Stat portalFreeMemoryPercent = null;
	/**
	 * Starts true, so the first reading below the threshold posts a "below" event.
	 */
	protected boolean aboveThreshold = true;
	/**
	 * Static, so every instance shares it: once one instance has started its thread, later
	 * instances build a thread but do not start it until shutdown sets this back to false.
	 */
	protected static boolean runThread = false;
 
	transient MemoryThresholdCheck memThreshChecker = null;
	transient Thread thread;

	public PortalMemoryStatBean() {
		init();
	}

	public void init() {
		ResourceBundle resourceBundle = ConfigManager.getResourceBundle();
		portalFreeMemoryPercent  = new Stat("portalFreeMemoryPercent", new Long(0));
		
		// Each EntityProperty is given the same value for both Long arguments, and its range and
		// description text come from the resource bundle, so getString throws if the bundle lacks
		// these keys.
		portalFreeMemoryPercent.statConfigs.put("Threshold", new EntityProperty(
		"Threshold", new Long(10), new Long(10),	resourceBundle.getString("1to100percent"), 
		resourceBundle.getString("ThresholdDescription")));

		portalFreeMemoryPercent.statConfigs.put("ThresholdCheckDelayInMs", new EntityProperty(
		"ThresholdCheckDelayInMs", new Long(60000), new Long(60000), 
		resourceBundle.getString("Zeroto1million"), 
		resourceBundle.getString("ThresholdCheckDelayInMsDescription")));
		
		portalFreeMemoryPercent.statConfigs.put("DoThresholdCheck", new EntityProperty(
		"DoThresholdCheck", new Boolean(true), new Boolean(true), 
		resourceBundle.getString("YesOrNo"), resourceBundle.getString("DoThresholdCheckDescription")));

		// Start a thread that monitors the free memory threshold (only one runs at a time)...
		if (memThreshChecker == null) {
			memThreshChecker = new MemoryThresholdCheck(this);

			if (memThreshChecker != null) {
				thread = new Thread(memThreshChecker);

				if (thread != null) {
					try {
						if (runThread == false) {
							runThread = true;
							thread.start();
						}
					}
					catch (IllegalThreadStateException e) {
						Debug.log("PortalMemoryStatBean", 2,e);
						Debug.log("PortalMemoryStatBean", 2, "\nThe class PortalMemoryStatBean had an Illegal Thread State exception.");
					}
				}
			}
		}
	}

	public void shutdown() {
		runThread = false;	
	}

	/*
	* Set percentage of free memory in the portal.
	*/
	public Stat getPortalFreeMemoryPercent() {
		Runtime theRuntime = Runtime.getRuntime();
		// The cast truncates toward zero: 32 MB free of 128 MB total gives 25.0 and so 25. The
		// threshold check must run after this so it compares the fresh value.
		portalFreeMemoryPercent.value = new Long((long)
		(100.0f * ((float)theRuntime.freeMemory()/(float)theRuntime.totalMemory())));
		
		checkPortalPercentOfFreeMemThreshold();
		return portalFreeMemoryPercent;
	}
	
     /**
      * Returns false at once when DoThresholdCheck is false, leaving aboveThreshold unchanged;
      * otherwise returns the side the reading is on after any change.
      */
     protected boolean checkPortalPercentOfFreeMemThreshold () {
		 
        if(this.portalFreeMemoryPercent.statConfigs != null) {
			// See if we need to do a threshold check...
			EntityProperty doThreshholdCheck = (EntityProperty) this.portalFreeMemoryPercent.statConfigs.get("DoThresholdCheck");
			if(doThreshholdCheck != null)
				if(!((Boolean)doThreshholdCheck.getValue()).booleanValue()) 
					return false;	
				
           EntityProperty thresholdValue = (EntityProperty) this.portalFreeMemoryPercent.statConfigs.get("Threshold");

            if (thresholdValue != null) {
                // An equal value never changes the side. With a threshold of 10, a reading of 9
                // posts "below", a later 10 posts nothing, and 11 posts "above".
                if(this.aboveThreshold) {
                    if(((Long) this.portalFreeMemoryPercent.value).longValue() < ((Long) thresholdValue.getValue()).longValue()) {
                        //threshold has been crossed.
                        this.aboveThreshold = false;

                        // Now post event
                        MemoryThresholdChangeEvent portalThresholdEvent = new MemoryThresholdChangeEvent();
                        portalThresholdEvent.aboveThreshold = false;
                        portalThresholdEvent.eventTriggerValue = ((Long)this.portalFreeMemoryPercent.value).longValue();
                        portalThresholdEvent.thresholdValue =((Long)thresholdValue.getValue()).longValue();
                        PortalEventManager.postEvent(portalThresholdEvent);
                    }
                }
                else if(((Long) this.portalFreeMemoryPercent.value).longValue() > ((Long) thresholdValue.getValue()).longValue()) {
                        //threshold has been crossed.
                        this.aboveThreshold = true;
    
                        // Now post event
                        MemoryThresholdChangeEvent portalThresholdEvent = new MemoryThresholdChangeEvent();
                        portalThresholdEvent.aboveThreshold = true;
                        portalThresholdEvent.eventTriggerValue = ((Long)this.portalFreeMemoryPercent.value).longValue();
                        portalThresholdEvent.thresholdValue =((Long)thresholdValue.getValue()).longValue();
                        PortalEventManager.postEvent(portalThresholdEvent);
                }
            }
        }
        return this.aboveThreshold;
    }
	
    //main is present for debugging only.
    public static void main(String args[]) {
		// Constructing the bean also starts the checker thread, so main waits for input and then
		// calls shutdown to clear runThread.
		PortalMemoryStatBean thestats = new PortalMemoryStatBean();

        // Get total percent free memory...
        System.out.println("\nPercent of total mem that is currently free = " + thestats.getPortalFreeMemoryPercent().value);

        // Keep app running until user hits enter to shutdown.
        System.out.println("\n\nPress the return key to shut down the thread.");

        try {
            System.in.read();
        }
        catch (IOException ee){
        }
        System.out.println("\n About to shut down.");
        thestats.shutdown();
    }
}
