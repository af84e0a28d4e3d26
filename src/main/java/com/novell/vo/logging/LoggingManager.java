package com.novell.vo.logging;

import com.novell.vo.PortalBean;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;
import com.novell.vo.logging.logBeans.PortalLogBean;
import com.novell.vo.statistics.CannotInstantiateBeanException;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * <p>Manages the case where a user of Novell
 * Portal Services has defined loggingBean objects
 * in the Java Properties File
 *  
 */

public class LoggingManager
{
    protected static class LogBean
    {
        protected String logName;
        protected Object logBeanInstance;

        LogBean(String logName, Object logBeanInstance)
        {
            this.logName = logName;
            this.logBeanInstance = logBeanInstance;
        }
    }

    private static long portalStartupTime = 0L;
    protected static int hashTableSize = 20;
    protected static float hashTableGrowThreshold = (float) 0.75;

    // An hash table of all the logger beans instantaited (name of log and bean object instance).
    protected static Hashtable logBeanTable = new Hashtable(
                    hashTableSize, hashTableGrowThreshold);

    public LoggingManager()
    {
        // Each new LoggingManager resets the shared static start time, so uptime counts from the
        // most recent construction.
        portalStartupTime = System.currentTimeMillis();
        invokeLogBeans();
    }


    /**
     * Returns true if an object of the same class as log can be found within objects.
     * 
     * @param objects List of objects to search
     * @param log The item to find (compares based on class name)
     */    
    private static boolean foundInList(Object[] objects, Object log)
    {
        for (int i = 0; i < objects.length; i++)
        {
            // Class names are compared with ==, which relies on getName() returning the same
            // interned String for the same class.
            if (objects[i].getClass().getName() == log.getClass().getName())
                return true;
        }
        return false;
    }

    /**
     * Used to notify this broker of configuration changes.
     * Notifies all active log beans that a refresh is needed.
     * Instantiates any class instances that are new to the list.
     * Removes any classes not found within the properties match.
     */
    public static void refresh()
    {
        Object[] logBeans = ConfigManager
                        .getObjectSetting("loggerBeans");

         if (logBeans == null || logBeans.length == 0)
         {
             LogBean container = null;
             Enumeration logBeansEnum = logBeanTable.elements();
             while (logBeansEnum.hasMoreElements())
             {
                 container = (LogBean) logBeansEnum.nextElement();
                 if (container != null)
                     shutdownAndRemoveLogBean(container.logBeanInstance);
             }
             return;
         }

        LogBean container = null;

        // remove any no longer defined within the properties file
        Enumeration logBeansEnum = logBeanTable.elements();
        // Removal while enumerating a Hashtable's elements() is tolerated because its Enumeration
        // is not fail-fast.
        while (logBeansEnum.hasMoreElements())
        {
            container = (LogBean) logBeansEnum.nextElement();
            if (container != null && !foundInList(logBeans, container.logBeanInstance))
            {
                // It existed the last time through, but not now, so
                // remove it.
                shutdownAndRemoveLogBean(container.logBeanInstance);
            }
        }

        // For each entry in the List of names of loggingBeans coming
        // from the Portal Configuration Properties File...
        for (int i = 0; i < logBeans.length; i++)
        {
            // See if the loggingBean is already instantiated
            // i.e. in the logBeanTable and if NOT...
            // Add non-null objects from the properties to the hash table
            if (logBeans[i] != null && !logBeanTable.containsKey(logBeans[i].getClass().getName()))
            {
                // Then, place an object in the log Bean Table with it's name
                // as one member, and it's instantiated class as the other.
                if (logBeans[i] instanceof PortalBean)
                    ((PortalBean)logBeans[i]).init();
                container = new LogBean(logBeans[i].getClass().getName(), logBeans[i]);
                logBeanTable.put(logBeans[i].getClass().getName(), container);
            }
            else 
                // If the Log Bean is a Portal Bean, let it know that is should refresh its properties file
                if (logBeans[i] instanceof PortalLogBean)
                    ((PortalLogBean)logBeans[i]).refreshSettings();
        }
    }
    
    protected static void shutdownAndRemoveLogBean(Object bean)
    {
        if (bean instanceof PortalBean)
        {
            ((PortalBean)bean).shutdown();
            // Only PortalBean instances are shut down and removed; any other bean stays in
            // logBeanTable even after it drops out of the configuration.
            logBeanTable.remove(bean.getClass().getName());
        }
    }

    /**
     * Called to create instances of the list of LoggingBean objects passed in
     * within the List (assuming their class names as Strings!)
     * 
     * @param loggingBean list The names of the loggingBeans String objects
     *            within the List
     * @exception CannotInstantiateBeanException
     */
    public static synchronized Vector CreateLoggingBeanInstances(List loggingBean)
                    throws CannotInstantiateBeanException
    {
        if (loggingBean == null || loggingBean.size() == 0)
            return null;

        Class tempClass = null;
        Object tempObject = null; // Note, needs to be generic as there is no
        // LoggingBean interface
        Vector logBeanInstances = new Vector(loggingBean.size());
        // for each loggingBean class name in the passed in List...
        for (int i = 0; i < loggingBean.size(); i++)
        {
            // Try to get the class itself given it's name (Note: this may not
            // find library classes)
            try
            {
                // Names resolve through this class's class loader; a class visible only to another
                // loader fails here.
                tempClass = Class.forName((String) loggingBean.get(i));
            }
            catch (ClassNotFoundException CNFE)
            {
                // Couldn't find it, so throw an exception back to the caller.
                Debug.log("logManager", 2, CNFE);
                Debug.log("logManager", 2,
                                "\nThe class " + loggingBean.get(i)
                                                             + " does not exist.");
                ResourceBundle bundle = ConfigManager.getResourceBundle();
                MessageFormat msf = new MessageFormat(bundle
                    .getString("Unable_to_find_the"));
                String msgText = msf.format(new Object[] { loggingBean.get(i) });

                throw new CannotInstantiateBeanException(msgText);
            }
            // Class is found, so create an instance of it ...
            try
            {
                // Place Object in list of Objects (for clients) and log Name
                // and Class Name as String in Hashtable
                tempObject = tempClass.newInstance();
                LogBean container = new LogBean(tempObject.getClass().getName(), tempObject);
                // The table entry is added before the instance joins the returned Vector, so a
                // later failure in the list leaves the earlier beans registered.
                logBeanTable.put(tempObject.getClass().getName(), container);
            }
            catch (InstantiationException IE)
            {
                Debug.log("logManager", 2, IE);
                Debug.log("logManager", 2,
                                "\nlogBean instantiation error occurred for "
                                                 + tempClass.toString());
                ResourceBundle bundle = ConfigManager.getResourceBundle();
                MessageFormat msf = new MessageFormat(bundle
                    .getString("Unable_to_instantiate"));
                String msgText = msf.format(new Object[] { loggingBean.get(i) });

                throw new CannotInstantiateBeanException(msgText);
            }
            catch (IllegalAccessException IAE)
            {
                Debug.log("logManager", 2, IAE);
                Debug.log("logManager", 2,
                    "\nlogBean IllegalAccessException error occurred for "
                                    + tempClass.toString());
                ResourceBundle bundle = ConfigManager.getResourceBundle();
                MessageFormat msf = new MessageFormat(bundle
                    .getString("Illegal_access_when"));
                String msgText = msf.format(new Object[] { loggingBean.get(i) });

                throw new CannotInstantiateBeanException(msgText);
            }
            logBeanInstances.add(tempObject);
        }
        return logBeanInstances;
    }

    /**
     * Returns the number of 'ticks', 1 per 10 milliseconds the portal has been
     * running.
     * 
     * @return The number of ticks the portal has been running
     */
    public static long getPortalUptime()
    {
        // Ticks are 10 ms, so 1,000 ms of uptime is 100 ticks; before any LoggingManager is built
        // the start time is 0 and this returns time since the epoch.
        return ((System.currentTimeMillis()) - portalStartupTime) / 10;
    }

    /**
     * Formats the portal uptime in the format DD:HH:MM:SS and returns it as a
     * String.
     * 
     * @return A String containing the portal uptime of format DD:HH:MM:SS
     * 
     */
    public static String getPortalUptimeString()
    {

        // Ticks are 10 milliseconds each
        long time = getPortalUptime() * 10;
        long days;
        long hours;
        long min;
        long sec;

        // Example: 90,061,000 ms gives 1 day, 25 hours, 1,501 minutes and 90,061 seconds before
        // the modulo steps, so the result is "01:01:01:01".
        days = ((((time / 1000) / 60) / 60) / 24);
        hours = (((time / 1000) / 60) / 60);
        min = ((time / 1000) / 60);
        sec = (time / 1000);
        hours %= 24;
        min %= 60;
        sec %= 60;

        String sDays = String.valueOf(days);
        String sHours = String.valueOf(hours);
        String sMin = String.valueOf(min);
        String sSec = String.valueOf(sec);

        // Padding only ever adds one digit, so days beyond 99 print in full, for example
        // "123:04:05:06".
        if (sDays.length() == 1)
            sDays = "0" + sDays;
        if (sHours.length() == 1)
            sHours = "0" + sHours;
        if (sMin.length() == 1)
            sMin = "0" + sMin;
        if (sSec.length() == 1)
            sSec = "0" + sSec;

        StringBuffer sb = new StringBuffer();
        sb.append(sDays);
        sb.append(":");
        sb.append(sHours);
        sb.append(":");
        sb.append(sMin);
        sb.append(":");
        sb.append(sSec);

        return (sb.toString());
    }

    /**
     * Invokes (instantiates) the log bean objects defined in the
     * 'loggerBeans' object setting for the configManager properties. It then
     * adds an instance of each loggingBean class to the logBeanTable (log object hash table).
     */

    public synchronized void invokeLogBeans()
    {
        // Get the list of loggingBeans from the Portal Properties File
        // via the ConfigManager
        Object[] loggingBeanObjects = ConfigManager.getObjectSetting("loggerBeans");

        if (loggingBeanObjects == null || loggingBeanObjects.length == 0)
        {
            Debug.log("logBroker", 3,
                            "\n No entries in the log Bean List to invoke.");
            return;
        }
        // Add the loggingBeans to the Hashtable if they aren't already there

        Object tempObject;
        Class tempClass;
        String tempString;

        // for each loggingBean object in the passed in List...
        for (int i = 0; i < loggingBeanObjects.length; i++)
        {
            tempObject = loggingBeanObjects[i];
            if (tempObject != null)
            {
                tempClass = tempObject.getClass();
                if (tempClass != null)
                {
                    // Note: the current ConfigManager has already created an instance of each Bean       
                    // Place Object in list of Objects (for clients) and log Name
                    // and Class Name as String in Hashtable
                    
                    tempString = tempClass.getName();
                    // init() is called only on the first sighting of a class; a class already in
                    // the table is neither re-initialised nor replaced.
                    if (loggingBeanObjects[i] != null && !logBeanTable.containsKey(tempString))
                    {
                        // At this point, if this is an instance of a PortalBean, then we need to call its init() method
                        if (loggingBeanObjects[i] instanceof PortalBean)
                            ((PortalBean)loggingBeanObjects[i]).init();
                        LogBean container = new LogBean(tempString, loggingBeanObjects[i]);
                        logBeanTable.put(tempString, container);
                    }           
                }
            }
        }
    }
}
