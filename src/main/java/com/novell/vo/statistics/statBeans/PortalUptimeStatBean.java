/*
 * Reports portal uptime both in milliseconds and as a dd:hh:mm:ss string, measured from the
 * timestamp of the PortalStartupEvent this bean listens for. The startup time is static, so
 * whichever instance receives the event sets it for all instances. Until that happens, both
 * getters log a notice and return 0 or null.
 */
package com.novell.vo.statistics.statBeans;

import com.novell.vo.debug.Debug;
import com.novell.vo.event.PortalEvent;
import com.novell.vo.event.PortalEventListener;
import com.novell.vo.event.PortalEventManager;
import com.novell.vo.statistics.Stat;
import com.novell.vo.statistics.StatBean;

/**
* This statistics tracking bean tracks and manages the uptime information about
* the portal.
*/
public class PortalUptimeStatBean extends StatBean implements PortalEventListener {
	private static long portalStartupTime = 0;  // Set from the portal startup event; 0 while unknown.
	protected Stat portalUptime = null;
	protected Stat portalUptimeString = null;

	public PortalUptimeStatBean() {
		init();
	}

	public void init() {
		
		// The listener is registered under the event's class name, and shutdown must pass the same
		// name to unregister it.
		PortalEventManager.registerEventListener(this, "com.novell.vo.event.PortalStartupEvent");
		portalUptime  = new Stat("portalUptime", new Long(0));
		portalUptimeString  = new Stat("portalUptimeString", new String());
	}
	
	public void shutdown() {
		PortalEventManager.unRegisterEventListener(this, "com.novell.vo.event.PortalStartupEvent");
	}


	/*
	* Set this portal's uptime in milliseconds.
	*/
	public Stat getPortalUptime(){
		if(portalStartupTime == 0) {
			Debug.log("PortalUptimeStatBean",2,  "\n The Portal Startup Time is not available.");
			this.portalUptime.value = new Long(0);
		}
		else {
			this.portalUptime.value = new Long(System.currentTimeMillis() - portalStartupTime);
		}
		return this.portalUptime;
	}

	/*
	* Set this portal's uptime as a dd:hh:mm:ss string.
	*/
	public Stat getPortalUptimeString(){
		if(portalStartupTime == 0) {
			Debug.log("PortalUptimeStatBean",2,  "\n The Portal Startup Time is not available.");
			this.portalUptimeString.value = null;
		}
		else {
			// Goes through getPortalUptime, so the numeric Stat is refreshed as well.
			long lUptimeInMS = ((Long)this.getPortalUptime().value).longValue();
	
			// Days are not wrapped and can run past two digits. For example, 90061000 ms gives 1
			// day, 1 hour, 1 minute and 1 second, which becomes "01:01:01:01".
			long lDays = lUptimeInMS/1000/60/60/24;
			long lHours = (lUptimeInMS/1000/60/60) % 24;
			long lMinutes = (lUptimeInMS/1000/60) % 60;
			long lSeconds = (lUptimeInMS/1000) % 60;

			String sDays = String.valueOf(lDays);
			String sHours = String.valueOf(lHours);
			String sMinutes = String.valueOf(lMinutes);
			String sSeconds = String.valueOf(lSeconds);

			// Only single-digit parts are padded to two characters.
			if(sDays.length() == 1) {
				 sDays = "0" + sDays;
			}

			if(sHours.length() == 1) {
				 sHours = "0" + sHours;
			}

			if(sMinutes.length() == 1) {
				sMinutes = "0" + sMinutes;
			}

			if(sSeconds.length() == 1) {
				sSeconds = "0" + sSeconds;
			}

			StringBuffer uptimeString = new StringBuffer();
			uptimeString.append(sDays);
			uptimeString.append(":");
			uptimeString.append(sHours);
			uptimeString.append(":");
			uptimeString.append(sMinutes);
			uptimeString.append(":");
			uptimeString.append(sSeconds);
			this.portalUptimeString.value = uptimeString.toString();
		}
		return this.portalUptimeString;
	}

	public void onPortalEvent(PortalEvent pe){
	    // Every delivered event overwrites the start time, so a later startup event restarts the
	    // uptime count.
	    portalStartupTime = pe.getTimeStamp();
	}
}
