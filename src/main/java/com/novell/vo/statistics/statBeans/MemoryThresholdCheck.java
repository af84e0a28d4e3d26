package com.novell.vo.statistics.statBeans;

import com.novell.vo.debug.Debug;
import com.novell.vo.statistics.EntityProperty;

/**
 * Background loop for the portal's free memory statistics. While
 * PortalMemoryStatBean.runThread is set, it sleeps for the configured
 * ThresholdCheckDelayInMs (or 60 seconds when no configuration is present)
 * and stops as soon as the flag is cleared.
 * 
 * Pre-Conditions:
 * - portalStatsMemoryBean instantiated
 */
class MemoryThresholdCheck implements Runnable
{
	/**
	 * Instance variable that contains PortalMemoryStatBean
	 */
	public PortalMemoryStatBean accessInfo;
	
	/**
	 * Keeps the bean so each pass can re-read its current configuration, so a changed delay
	 * applies from the next sleep.
	 */
	public MemoryThresholdCheck(PortalMemoryStatBean pmsb)
	{
		accessInfo = pmsb;
	}
		
	public void run() {
		for (;;) 
		{
			if (PortalMemoryStatBean.runThread) 
			{ 
				try 
				{           
					if (accessInfo.portalFreeMemoryPercent.statConfigs != null
							&& accessInfo.portalFreeMemoryPercent.statConfigs.get("ThresholdCheckDelayInMs") != null) 
					{
						// The value under "ThresholdCheckDelayInMs" must be an EntityProperty
						// holding a Long. If the key is missing the default 60 second delay is used.
						Thread.sleep(((Long)((EntityProperty)(accessInfo.portalFreeMemoryPercent.statConfigs.get("ThresholdCheckDelayInMs"))).getValue()).longValue()); 
					} 
					else 
					{
						Thread.sleep(60000);
					}
				} 
				catch (InterruptedException e) 
				{
					Debug.log("MemoryThresholdCheck", 2, e);
					Debug.log("MemoryThresholdCheck", 2, "\nThe class MemoryThresholdCheck had a thread interrupted exception.");
            	} 
            	catch (NullPointerException ne) 
            	{
            		Debug.log("'run' method in MemoryThresholdCheck class", 2, ne);
            		Debug.log("'run' method in MemoryThresholdCheck class", 2, "\nThe method, 'run', had a null pointer exception.");
            	}
            }
            else 
            {
            	// The flag is only checked between sleeps, so the thread can outlive the cleared
            	// flag by up to one full delay.
            	return;
            }
		}
	}
}
