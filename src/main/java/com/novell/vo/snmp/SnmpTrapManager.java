package com.novell.vo.snmp;

import com.novell.vo.PortalBean;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;
import com.novell.vo.snmp.snmpBeans.PortalSnmpBean;
import com.novell.vo.statistics.CannotInstantiateBeanException;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Keeps one table of SNMP beans keyed by class name, so at most one bean per class is held.
 */
public class SnmpTrapManager
{
	/**
	 * The Snmp.TrapTargetAddress is the name of the key in the property file that specifies
	 * the address where all SNMP traps will be forwarded.
	 */
	public static final String SNMP_TRAP_ADDR_FROM_PROPERTIES = "Snmp.TrapTargetAddress";

	/**
	 * The Snmp.TrapTargetPort is the name of the key in the property file that specifies
	 * the port # to send all snmp traps.
	 */
	public static final String SNMP_TRAP_PORT_FROM_PROPERTIES = "Snmp.TrapTargetPort";

	/**
	 * The Snmp.TrapBeans is the name of the key in the property file that specifies
	 * a list of SNMP bean class names that will be invoked.
	 */
	public static final String SNMP_TRAP_BEANS_FROM_PROPERTIES = "Snmp.TrapBeans";

	/**
	 *	The TrapTargetAddress is the name of the setting that specifies
	 *	the address to send all snmp traps.
	 */
	public static final String SNMP_TRAP_ADDR_FROM_PCO = "TrapTargetAddress";

	/**
	 *	The TrapTargetPort is the name of the setting that specifies
	 *	the port # to send all snmp traps.
	 */
	public static final String SNMP_TRAP_PORT_FROM_PCO = "TrapTargetPort";

	public static String[] trapEvents;

	//this is the time that indicates when our instance of the daemon was spawned
	//it will be queried everytime snmp traps are generated to indicate our uptime
	private static long portalStartupTime = 0;
	/**
	 * The table starts at 20 slots and grows when three quarters full.
	 */
	protected static int hashTableSize = 20;
	protected static float hashTableGrowThreshold = 0.75f;
	protected static Hashtable snmpBeanTable = new Hashtable(hashTableSize, hashTableGrowThreshold);

	public SnmpTrapManager()
	{
		// Falls back to Localhost and port 162 when the properties are absent.
		PortalSnmpAgent.setTargetAddress(ConfigManager.getProperty(SNMP_TRAP_ADDR_FROM_PROPERTIES, "Localhost"));
		PortalSnmpAgent.setTargetPort(ConfigManager.getIntProperty(SNMP_TRAP_PORT_FROM_PROPERTIES, 162));

		//store the startup time
		portalStartupTime = System.currentTimeMillis();

		//get the snmp repository itself and create instances of the beans requested.
		//if there is an error with bean creation, capture it and try to continue.
		String beanList[] = ConfigManager.getProperties(SNMP_TRAP_BEANS_FROM_PROPERTIES);

		// Without a configured bean list, no beans are created, but the target and start time are
		// still set.
		if (beanList == null)
		{
			return;
		}
		invokeSnmpBeans(Arrays.asList(beanList));
	}

	public void updateSnmpTrapManager()
	{
		// A property value takes precedence; the named setting is consulted only when the property
		// is absent.
		String newTargetAddress = ConfigManager.getProperty(SNMP_TRAP_ADDR_FROM_PROPERTIES);
		if (newTargetAddress == null)
		{
			newTargetAddress = ConfigManager.getSingleSetting(SNMP_TRAP_ADDR_FROM_PCO, "localhost");
		}
		
		PortalSnmpAgent.setTargetAddress(newTargetAddress);

		int newTrapPort = ConfigManager.getIntProperty(SNMP_TRAP_PORT_FROM_PROPERTIES);
		// -1 means the port property is unset.
		if (newTrapPort == -1)
		{
			newTrapPort = ConfigManager.getSingleIntSetting(SNMP_TRAP_PORT_FROM_PCO, 162);
		}
		
		PortalSnmpAgent.setTargetPort(newTrapPort);

		// clear out all old snmp beans and repopulate with new ones.
		String[] newSnmpBeans = ConfigManager.getProperties(SNMP_TRAP_BEANS_FROM_PROPERTIES);

		// if there are no snmp beans in the new list, the old list is kept.
		if (newSnmpBeans != null)
		{
			//clear all the entries that are currently in the snmpBeans.
			shutdownAndRemoveSnmpBeans(new Vector(snmpBeanTable.keySet()));
			invokeSnmpBeans(Arrays.asList(newSnmpBeans));
		}
		//now invoke the configured beans.
		invokeSnmpBeans();

	}

	/**
	 * Matches by class name, not by instance.
	 */
	private static boolean foundInList(Object[] newList, Object snmpObject)
	{
		for (int i = 0; i < newList.length; i++)
		{
			if (newList[i].getClass().getName() == snmpObject.getClass().getName())
				return true;
		}
		return false;
	}

	public static void refreshGlobalSnmpSettings()
	{
		String newTargetAddress = ConfigManager.getProperty(SNMP_TRAP_ADDR_FROM_PROPERTIES);
		if (newTargetAddress == null)
		{
			newTargetAddress = ConfigManager.getSingleSetting(SNMP_TRAP_ADDR_FROM_PCO, "localhost");
		}
		
		PortalSnmpAgent.setTargetAddress(newTargetAddress);

		int newTrapPort = ConfigManager.getIntProperty(SNMP_TRAP_PORT_FROM_PROPERTIES);
		if (newTrapPort == -1)
		{
			newTrapPort = ConfigManager.getSingleIntSetting(SNMP_TRAP_PORT_FROM_PCO, 162);
		}
		
		PortalSnmpAgent.setTargetPort(newTrapPort);

	}

	/**
	 * Beans are matched by class name, so a newly configured object of a class already in the
	 * table is only refreshed and the old instance is kept.
	 */
	public static void refresh()
	{
		//update global snmp settings
		//only remove and shutdown the snmp beans that are no longer configured.
		//only add new snmp beans to the table.
		//for existing beans in the table that have not been removed, then refresh their config values

		Object[] newSnmpBeansList = ConfigManager.getObjectSetting("snmpBeans");

		// if there are no snmp beans in the new list, then we should shutdown all existing beans.
		if (newSnmpBeansList == null || newSnmpBeansList.length == 0)
		{
			SnmpBean snmpBeanEntry = null;
			Enumeration existingSnmpEnum = snmpBeanTable.elements();
			while (existingSnmpEnum.hasMoreElements())
			{
				snmpBeanEntry = (SnmpBean) existingSnmpEnum.nextElement();
				if (snmpBeanEntry != null)
					shutdownAndRemoveSnmpBean(snmpBeanEntry.snmpBeanInstance);
			}
			return;
		}

		refreshGlobalSnmpSettings();

		//first, remove all beans that appear in the table but not in the provided config list

		//traverse through the existing snmp beans list
		SnmpBean snmpBeanEntry = null;
		Enumeration existingSnmpEnum = snmpBeanTable.elements();
		while (existingSnmpEnum.hasMoreElements())
		{
			snmpBeanEntry = (SnmpBean) existingSnmpEnum.nextElement();
			if (snmpBeanEntry != null)
			{
				//if the existing snmp bean is not within the new list, then remove it and shutdown
				// the bean
				if (!foundInList(newSnmpBeansList, snmpBeanEntry.snmpBeanInstance))
				{
					shutdownAndRemoveSnmpBean(snmpBeanEntry.snmpBeanInstance);
				}
			}
		}

		//now, go through entries provided and determine if we have to add, refresh or do
		// nothing.
		//traverse through the provided list
		for (int i = 0; i < newSnmpBeansList.length; i++)
		{
			if (newSnmpBeansList[i] != null)
			{
				//this bean does not appear in the table, so add it.
				if (!snmpBeanTable.containsKey(newSnmpBeansList[i].getClass().getName()))
				{
					if (newSnmpBeansList[i] instanceof PortalBean)
					{
						((PortalBean) newSnmpBeansList[i]).init();
					}
					snmpBeanEntry = new SnmpBean(newSnmpBeansList[i].getClass().getName(), newSnmpBeansList[i]);

					snmpBeanTable.put(newSnmpBeansList[i].getClass().getName(), snmpBeanEntry);
				}
				else
				{
					//this bean appears in the table, so just refresh it.
					if (newSnmpBeansList[i] instanceof PortalSnmpBean)
					{
						// it is a portal snmp bean. send it the refresh command.
						((PortalSnmpBean) newSnmpBeansList[i]).refreshSettings();
					}
				}
			}
		}
	}

	/**
	 * Only PortalBean instances are shut down and removed; any other object stays in the table.
	 */
	protected static void shutdownAndRemoveSnmpBean(Object snmpBeanInstance)
	{
		if (snmpBeanInstance instanceof PortalBean)
		{
			((PortalBean) snmpBeanInstance).shutdown();

			snmpBeanTable.remove(snmpBeanInstance.getClass().getName());
		}
	}

	protected static void shutdownAndRemoveSnmpBeans(List beanList)
	{
		// A null or empty list leaves the table unchanged.
		if (beanList == null || beanList.size() == 0)
		{
			return;
		}
		for (int i = 0; i < beanList.size(); i++)
		{
			// The list holds class names, which are the table keys.
			SnmpBean tempBean = (SnmpBean) snmpBeanTable.get(beanList.get(i));
			if (tempBean == null)
				continue;

			try
			{
				PortalBean snmpWorker = (PortalBean) tempBean.snmpBeanInstance;
				if (snmpWorker instanceof PortalBean)
				{
					snmpWorker.shutdown();

					snmpBeanTable.remove((String) beanList.get(i));
				}
			}
			catch (ClassCastException e)
			{
				Debug.log("snmpManager", 2, e);
				Debug.log("snmpManager", 2, "The class " + beanList.get(i) + " could not be cast.");
			}
		}
	}

	/**
	 * Returns null for a null or empty list. The first failure throws; beans created before it
	 * stay in the table.
	 */
	public synchronized static Vector CreateSnmpBeanInstances(List beanList) throws CannotInstantiateBeanException
	{
		SnmpBean tempBean = null;
		Class beanClass = null;
		Object newBeanInstance = null;

		if (beanList == null || beanList.size() == 0)
			return null;

		Vector v = new Vector(beanList.size());
		for (int i = 0; i < beanList.size(); i++)
		{
			try
			{
				beanClass = Class.forName((String) beanList.get(i));
			}
			catch (ClassNotFoundException e)
			{
				Debug.log("snmpManager", 2, e);
				Debug.log("snmpManager", 2, "The class " + beanList.get(i) + " does not exist.");
				ResourceBundle res = ConfigManager.getResourceBundle();
				MessageFormat mf = new MessageFormat(res.getString("Unable_find_snmp_bean"));
				throw new CannotInstantiateBeanException(mf.format(new Object[] { (String) beanList.get(i)}));
			}
			try
			{
				newBeanInstance = beanClass.newInstance();
				tempBean = new SnmpBean(newBeanInstance.getClass().getName(), newBeanInstance);
				// A second entry of the same class replaces the earlier table entry.
				snmpBeanTable.put(newBeanInstance.getClass().getName(), tempBean);

			}
			catch (InstantiationException e)
			{
				Debug.log("snmpManager", 2, e);
				Debug.log("snmpManager", 2, "snmpBean instantiation error occurred for " + beanClass.toString());
				ResourceBundle res = ConfigManager.getResourceBundle();
				MessageFormat mf = new MessageFormat(res.getString("Unable_find_snmp_bean"));
				throw new CannotInstantiateBeanException(mf.format(new Object[] { (String) beanList.get(i)}));
			}
			catch (IllegalAccessException e)
			{
				Debug.log("snmpManager", 2, e);
				Debug.log("snmpManager", 2, "snmpBean IllegalAccessException error occurred for " + beanClass.toString());
				ResourceBundle res = ConfigManager.getResourceBundle();
				MessageFormat mf = new MessageFormat(res.getString("Illegal_access_snmp_bean"));
				throw new CannotInstantiateBeanException(mf.format(new Object[] { (String) beanList.get(i)}));
			}

			v.add(newBeanInstance);

		}

		return v;
	}

	/**
	 * Measured from when the manager was constructed; before that, the start time is 0 and the
	 * value counts from the epoch.
	 */
	public static long getPortalUptime()
	{
		//the time is stored in milliseconds.  the snmp uptime variable reflects
		//hundredths of seconds.  convert the uptime to be correct when returning value
		long uptimeHundredthsOfSeconds = (System.currentTimeMillis() - portalStartupTime) / 10;
		return uptimeHundredthsOfSeconds;
	}

	/**
	 * Formats the uptime as dd:hh:mm:ss, zero-padded to two digits.
	 */
	public static String getPortalUptimeString()
	{
		long uptime = getPortalUptime();

		//we have to convert from hundredths of seconds to seconds, minutes, hours and days to make string
		// more readable
		long daysOfUptime = uptime / 100 / 60 / 60 / 24;
		long hoursOfUptime = (uptime / 100 / 60 / 60) % 24;
		long minutesOfUptime = (uptime / 100 / 60) % 60;
		long secondsOfUptime = (uptime / 100) % 60;

		String daysOfUptimeString = String.valueOf(daysOfUptime);

		String hoursOfUptimeString = String.valueOf(hoursOfUptime);
		String minutesOfUptimeString = String.valueOf(minutesOfUptime);
		String secondsOfUptimeString = String.valueOf(secondsOfUptime);

		if (daysOfUptimeString.length() == 1)
			daysOfUptimeString = "0" + daysOfUptimeString;
		if (hoursOfUptimeString.length() == 1)
			hoursOfUptimeString = "0" + hoursOfUptimeString;
		if (minutesOfUptimeString.length() == 1)
			minutesOfUptimeString = "0" + minutesOfUptimeString;
		if (secondsOfUptimeString.length() == 1)
			secondsOfUptimeString = "0" + secondsOfUptimeString;

		StringBuffer sb = new StringBuffer();
		sb.append(daysOfUptimeString).append(":").append(hoursOfUptimeString).append(":").append(minutesOfUptimeString).append(":").append(secondsOfUptimeString);

		return sb.toString();
	}

	//initializes the configured snmp beans that are not yet in the table and adds them to it
	public synchronized void invokeSnmpBeans()
	{
		// Beans here come as ready-made objects from the configuration, not as class names.
		Object[] beanList = ConfigManager.getObjectSetting("snmpBeans");

		if (beanList == null || beanList.length == 0)
		{
			Debug.log("snmpBroker", 3,"\n No entries in the snmp Bean List to invoke.");
			return;
		}

		SnmpBean tempBean = null;
		//if this entry in the beanList does not already exist as it may be reused across multiple dns domains
		//	initialize it and add it to the list

		for (int i = 0; i < beanList.length; i++)
		{
			if (beanList[i] != null)
			{
				// Only classes not yet in the table are initialised, so a bean already held is
				// never initialised twice.
				if (!snmpBeanTable.containsKey(beanList[i].getClass().getName()))
				{
					//New snmp Bean, just add it.
					if (beanList[i] instanceof PortalBean)
					{
						((PortalBean) beanList[i]).init();
					}

					String beanname = beanList[i].getClass().getName();
					tempBean = new SnmpBean(beanname, beanList[i]);
					snmpBeanTable.put(beanname, tempBean);
				}
			}
		}

	}

	/**
	 * Failures for one class are logged and skipped so the remaining classes still load. Beans
	 * created here are not initialised.
	 */
	public synchronized void invokeSnmpBeans(List beanList)
	{

		SnmpBean tempBean = null;
		Class beanClass = null;
		Object newBeanInstance = null;

		if (beanList == null || beanList.size() == 0)
		{
			Debug.log("snmpBroker", 3,"\n No entries in the snmp Bean List to invoke.");
			return;
		}

		//load each class and create an object instance for it

		for (int i = 0; i < beanList.size(); i++)
		{

			try
			{
				beanClass = Class.forName((String) beanList.get(i));
			}
			catch (ClassNotFoundException e)
			{
				Debug.log("snmpManager", 2, e);
				Debug.log("snmpManager", 2, "\nThe class " + beanList.get(i) + " does not exist.");

				continue;
			}
			try
			{
				newBeanInstance = beanClass.newInstance();
				tempBean = new SnmpBean(newBeanInstance.getClass().getName(), newBeanInstance);
				// A repeated class name replaces the earlier instance in the table.
				snmpBeanTable.put(newBeanInstance.getClass().getName(), tempBean);

			}
			catch (InstantiationException e)
			{
				Debug.log("snmpManager", 2, e);
				Debug.log("snmpManager", 2, "\nsnmpBean instantiation error occurred for " + beanClass.toString());

				continue;
			}
			catch (IllegalAccessException e)
			{
				Debug.log("snmpManager", 2, e);
				Debug.log("snmpManager", 2, "\nsnmpBean IllegalAccessException error occurred for " + beanClass.toString());

				continue;
			}

			if (beanList.get(i) == null)
				continue;

			if (snmpBeanTable.contains(beanList.get(i).getClass().getName()))
				continue;
		}

	}

	/**
	 * Table entry pairing a bean's class name with its instance.
	 */
	protected static class SnmpBean
	{
		protected String snmpName;
		protected Object snmpBeanInstance;

		SnmpBean(String name, Object instance)
		{
			snmpName = name;
			snmpBeanInstance = instance;
		}
	}

}
