package com.novell.vo.statistics;

import com.novell.vo.PortalBean;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

/** gets the list of stats being tracked and when asked, returns
  * current stat values
  */
public class StatBroker {

    protected static int hashTableSize = 20;
    protected static float hashTableGrowThreshold = 0.75f;

    /**
     * Maps stat name to StatBeanStat; stat names are global, so the same property name in two
     * beans keeps only the later entry.
     */
    protected static Hashtable statBeanStatTable =
        new Hashtable(hashTableSize,hashTableGrowThreshold);
    /**
     * Maps bean class name to the list of stat names it registered.
     */
    protected static Hashtable statBeanClassNameAndStatNameTable =
        new Hashtable(hashTableSize,hashTableGrowThreshold);
    /**
     * Class names already instantiated, used to avoid creating a bean twice.
     */
    protected static HashSet statBeanClassesSet =
        new HashSet(hashTableSize,hashTableGrowThreshold);

    /**
     * Retrieves current configuration (stats, stat values, properties' values)
     * for the Stat Beans which names are passed as arguments !
     * @param beanNames is a list of name of statistics beans for which the configuration
     * is asked for.
     * @return a vector containing the instances of BeanConfiguration class, each those objects being
     * relative to one Bean.
     */
    public static synchronized Vector CreateStatBeanInstances(List beanNames)
            throws CannotInstantiateBeanException {

        // Stays null when the list is null or empty.
        Vector currentBeanConfigurations = null;
        if (beanNames != null && beanNames.size() != 0) {
            currentBeanConfigurations = new Vector(beanNames.size());
            int i = 0;
            while (i < beanNames.size()) {
                // Only instantiates beans not yet loaded; a bean already known is reused.
                if (!statBeanClassesSet.contains((String)beanNames.get(i)))
                    addStatBeanConfig((String)beanNames.get(i));

                BeanConfiguration currentStatBeanCfg =
                                                    getCurrentStatBeanConfig((String)beanNames.get(i));

                // Null when the bean has no recorded stats, e.g. introspection failed and it was
                // never fully registered.
                if (currentStatBeanCfg == null) {
                    Debug.log("StatBroker", 2, "\nStat Bean instantiation error occured for " + beanNames.get(i));        
                    ResourceBundle mb = ConfigManager.getResourceBundle();                        
                    MessageFormat mf = new MessageFormat(mb.getString("Unable_instantiate_statistics_bean"));
                    // Aborts the whole request; configurations collected so far are discarded.
                    throw new CannotInstantiateBeanException(mf.format(new Object [] {beanNames.get(i)}));
                }
                                            
                currentBeanConfigurations.add(currentStatBeanCfg);
                i++;
            } 
        } 
        return currentBeanConfigurations;
    }

  /**
   * Re-reads the Stat Bean configuration.
   */
  public static void refresh() {  
        manageStatBeans();
  }

  public void init()
  { 
    // Beans must be loaded before the stats reader starts.
    manageStatBeans();
    StatsReaderImpl.init();
  }

  /**
   * Reconfigures the current configuration of the Stat Beans.
   */
  public static synchronized void manageStatBeans() {
    Object [] statBeansList = ConfigManager.getObjectSetting("statBeans");

    // No configured beans means every known bean is removed and shut down.
    if (statBeansList == null || statBeansList.length < 1) {
        Debug.log("StatBroker", 3, "\n No entries in the Stat Configuration List to invoke.");
            
        if (statBeanClassNameAndStatNameTable != null && statBeanClassNameAndStatNameTable.size() > 0) {
            // removeStatBeanConfig removes entries from this table while its key enumeration is in
            // progress.
            Enumeration e = (statBeanClassNameAndStatNameTable.keys());
            while (e.hasMoreElements())
                removeStatBeanConfig((String)e.nextElement());
        }       
        return;
    }

    int i = 0;
    // Step 0. Convert the BeansConfiguration object to the newest StatBroker compatible class if necessary.
    while (i < statBeansList.length) {
        // Older StatBeanConfiguration entries become BeanConfiguration, so later steps can cast
        // every non-null entry.
        statBeansList[i] = convertToNewestBeanConfigurationClass(statBeansList[i]);
        i++;
    }

    i = 0;
    while (i < statBeansList.length) {            

        if (statBeansList[i] != null && !(statBeansList[i] instanceof StatBeanConfiguration)) {
    
            // Known beans only get their settings refreshed; unknown beans are created first, then
            // configured.
            if (statBeanClassesSet.contains(((BeanConfiguration)statBeansList[i]).name))
                // Update the current Stat bean properties' value.
                updateStatBeanConfig((BeanConfiguration)statBeansList[i]);
            else
                try { 
                    addStatBeanConfig(((BeanConfiguration)statBeansList[i]).name);
                    updateStatBeanConfig((BeanConfiguration)statBeansList[i]);
                } catch (CannotInstantiateBeanException e) {}                
        }

        i++;
    }      

        // Remove the beans that are no longer referenced by any BeanConfiguration
        Enumeration keys = statBeanClassNameAndStatNameTable.keys();
        if (keys != null) {
            String nextKey = null;

            while (keys.hasMoreElements()) {
                nextKey = (String)keys.nextElement();
                boolean relatedEntryFound = false;
                i = 0;

                while (i < statBeansList.length) {

                    // Names are compared exactly, case included.
                    if (statBeansList[i] != null && !(statBeansList[i] instanceof StatBeanConfiguration)
                            && ((BeanConfiguration)statBeansList[i]).name.compareTo(nextKey) == 0) {
                        relatedEntryFound = true;
                        break;
                    }
                    i++;
                }

                if (relatedEntryFound == false)
                    removeStatBeanConfig(nextKey);
            }
        }
    }

  static Object getStat(StatBeanStat s) {
    Object[] args = {};
    Object   result = null;

    try {
      // Calls the property getter again, so the value is current, not the one read at
      // registration.
      result = s.statGetMethod.invoke(s.statBeanInstance, args);
    } catch(IllegalAccessException iae) {
        Debug.log("StatBroker",2,iae);
        Debug.log("StatBroker",2,"\nThe 'getMethod' " + s.statGetMethod.toString() + ": IllegalAccessException error occurred.");        
        return null;
    } catch(java.lang.reflect.InvocationTargetException ite) {
        Debug.log("StatBroker",2,ite);
        Debug.log("StatBroker",2,"\nThe 'getMethod' " + s.statGetMethod.toString() + ": InvocationTargetException error occurred.");
        return null;
    }
    // The getter must return a Stat; any other type fails this cast.
    Stat currentStat = (Stat) result;

    return currentStat.value;
  }

  /** Retrieves current value of Stat statName */
  public static Object getCurrentStatValue(String statName) {
    Object   result = null;
    StatBeanStat s  = (StatBeanStat) statBeanStatTable.get(statName);

    if (s == null)
        return null;

    result = getStat(s);

    return result;
  }

  
  /** method to return list of currently active stats
   */
 public static String[] getStatList() {
     String[] stats = null;

     // Returns null, not an empty array, when nothing is tracked.
     if (statBeanStatTable.size() == 0)
         return null;

     stats = new String[statBeanStatTable.size()];

     int i = 0;

     // Order follows the hashtable, not registration order.
     Enumeration e = statBeanStatTable.keys();
     while (e.hasMoreElements()) {              
        stats[i] = (String) e.nextElement();
        i++;
     }
     return stats;
  }

    /**
     * Adds current stats of the Bean 'classNameParam' relying on its property Introspection.<br>
     * Each stat is wrapped in a StatBeanStat object containing information of the stat
     * (statObject and its corresponding get property method).
     * The StatBeanStat objects are inserted in the Hashtable statBeanStatTable indexed
     * by the stats' names.<br>
     */
  protected static void addStatBeanConfig(String classNameParam)
                                throws CannotInstantiateBeanException 
  {
      Object currentClassInstance = null;
      Class statBeanClass = null;    
   
      try {
          // The configured name must be a fully qualified class reachable by Class.forName.
          statBeanClass = Class.forName(classNameParam);       
      } catch (java.lang.ClassNotFoundException e) {
          Debug.log("StatBroker",2,e);
          Debug.log("StatBroker",2,"\nThe class " + classNameParam + " does not exist.");
          ResourceBundle mb = ConfigManager.getResourceBundle();                        
          MessageFormat mf = new MessageFormat(mb.getString("Unable_find_statistics_bean"));
          throw new CannotInstantiateBeanException(mf.format(new Object [] {classNameParam}));
      }
      
      try {
            // Needs an accessible no-argument constructor.
            currentClassInstance = statBeanClass.newInstance();
      } catch (java.lang.InstantiationException e) {
          Debug.log("StatBroker",2,e);
          Debug.log("StatBroker",2,"\nstatBean instantiation error occurred for "
                                                                            + classNameParam);
          ResourceBundle mb = ConfigManager.getResourceBundle();                        
          MessageFormat mf = new MessageFormat(mb.getString("Unable_instantiate_statistics_bean"));
          throw new CannotInstantiateBeanException(mf.format(new Object [] {classNameParam}));            

      } catch (java.lang.IllegalAccessException e) {
          Debug.log("StatBroker",2,e);
          Debug.log("StatBroker",2,"\nstatBean IllegalAccessException error occurred for "
                                                                                + classNameParam);
          ResourceBundle mb = ConfigManager.getResourceBundle();                        
          MessageFormat mf = new MessageFormat(mb.getString("Illegal_access_statistics_bean"));
          throw new CannotInstantiateBeanException(mf.format(new Object [] {classNameParam}));               
      }
      
      java.beans.BeanInfo beanInfo = null;

      try {
        // Stops at Object so getClass is not treated as a stat property; the Object class is
        // looked up once and cached.
        beanInfo = Introspector.getBeanInfo
          (currentClassInstance.getClass(), (objectClass == null?objectClass = classForName("java.lang.Object"):objectClass));
      } catch (java.beans.IntrospectionException e) {
          Debug.log("StatBroker",2,e);
          Debug.log("StatBroker",2,"\nThe introspection for class "
                    + currentClassInstance.getClass().getName() + " failed.");
          // On failure the class is not marked as loaded, so a later call will try to create it
          // again.
          return;
      }
      
      // Recorded only after every property has been read, so a getter failure leaves the class
      // unmarked and a later call will try to create it again.
      
      PropertyDescriptor[] statBeanProps = beanInfo.getPropertyDescriptors();
      
      ArrayList statNames = new ArrayList();

      for (int i = 0; i < statBeanProps.length; i++) {
          // Every readable property becomes a stat; a write-only property has no read method here.
          Method statBeanMethod = statBeanProps[i].getReadMethod();
          if (statBeanMethod == null)
              continue;
          String statName = statBeanProps[i].getName();
          statNames.add(statName);

          Object[] args = {};
          Object   result = null;

          try {
              result = statBeanMethod.invoke(currentClassInstance, args);
          } catch(IllegalAccessException iae) {
              Debug.log("StatBroker",2,iae);
              Debug.log("StatBroker",2,"\nThe 'getMethod' " + statBeanMethod.toString() + ": IllegalAccessException error occurred.");          
              if (currentClassInstance instanceof PortalBean) ((PortalBean)currentClassInstance).shutdown();
              return;
          } catch(java.lang.reflect.InvocationTargetException ite) {
              Debug.log("StatBroker",2,ite);
              Debug.log("StatBroker",2,"\nThe 'getMethod' " + statBeanMethod.toString() + ": InvocationTargetException error occurred.");          
              if (currentClassInstance instanceof PortalBean) ((PortalBean)currentClassInstance).shutdown();
              return;
          }

          // Stat name is the property name, global across beans; a clash overwrites the earlier
          // bean's stat.
          statBeanStatTable.put(statName, new StatBeanStat(currentClassInstance, result, statBeanMethod));
      }

      // Record the stat names of this bean class

      statBeanClassNameAndStatNameTable.put(classNameParam, statNames);
      statBeanClassesSet.add(currentClassInstance.getClass().getName());
  }  

    /**
     * Discovers the Stat Configuration of the Bean classNameParam
     * @param className is the class name of the Bean for which the stat configuration
     * is retrieved.
     * @return the current stat configuration as an instance of BeanConfiguration type,
     * or null if the Bean's stats are not registered.
     */
  protected static BeanConfiguration getCurrentStatBeanConfig(String className) { 
   
      ArrayList entities = new ArrayList();
      ArrayList statNames = (ArrayList) statBeanClassNameAndStatNameTable.get(className);

      if (statNames == null)
          return null;
            
      for (int i = 0; i < statNames.size(); i++) { 
          // Assumes each stat name is still in the stat table and its stored value is a Stat.
          Stat currentStat =
                ((Stat)((StatBeanStat)statBeanStatTable.get(statNames.get(i))).statObject);
    
          // Shares the Stat's property table rather than copying it.
          entities.add(new ConfigurableBeanEntity(currentStat.name, currentStat.statConfigs));
      } 

      return new BeanConfiguration(className, entities);
  }
  
    /**
     * Unregisters the Stat Bean Class from its related Stat Bean.
     * if the related bean is a PortalBean instance, it called the shutdown method of the Bean
     * prior to get unregistred.
     * @param className is the class name of the Bean to get unregistred.
     */
  protected static void removeStatBeanConfig(String className) { 
   
      boolean beanShutDown = false;
      ArrayList relatedStats = (ArrayList)statBeanClassNameAndStatNameTable.get(className);
    
    if (relatedStats != null) {
        for (int i = 0; i < relatedStats.size(); i++) { 
            // Shuts the bean down once, using the first stat whose entry still belongs to this bean.
            if (relatedStats.get(i) != null && beanShutDown == false) { 
                StatBeanStat sbs = (StatBeanStat)statBeanStatTable.get((String)relatedStats.get(i));
                if (sbs != null && sbs.statBeanInstance.getClass().getName().equals(className)
                        && sbs.statBeanInstance instanceof PortalBean) {
                    ((PortalBean)sbs.statBeanInstance).shutdown();
                    beanShutDown = true;
                }
            } 
        } 
    }
    
    // The stat entries in statBeanStatTable still owned by this bean are removed.
    if (relatedStats != null) {
        for (int i = 0; i < relatedStats.size(); i++) {
            if (relatedStats.get(i) == null)
                continue;
            StatBeanStat owned = (StatBeanStat)statBeanStatTable.get((String)relatedStats.get(i));
            if (owned != null && owned.statBeanInstance.getClass().getName().equals(className))
                statBeanStatTable.remove((String)relatedStats.get(i));
        }
    }
    statBeanClassNameAndStatNameTable.remove(className);
    statBeanClassesSet.remove(className);
  }
  
    /**
     * Updates the Stat Bean's corresponding stat table Hashtable entries
     * with information stored in the BeanConfiguration obj passed in parameter.
     * The BeanConfiguration object corresponds to the most updated configuration information
     * for a Bean present in the statBeanStatTable.
     * @param currentStatConfig is the Bean configuration
     */

  protected static void updateStatBeanConfig(BeanConfiguration currentStatConfig) {
      String statBeanStatName = null;
      Hashtable entityProps = null;

      // Stats missing from the table are logged and skipped, not added.
      for (int i = 0; i < currentStatConfig.configurableBeanEntities.size(); i++) {
          statBeanStatName = ((ConfigurableBeanEntity)currentStatConfig.configurableBeanEntities.get(i)).name;
          Object currentEntry = statBeanStatTable.get(statBeanStatName);
            
          if (currentEntry == null) {
              Debug.log("StatBroker", 2, "\nThe stat to reconfigure"
                            + statBeanStatName + " not found in the Stat Bean Stat Table.");
              continue;
          }
        
          entityProps = ((ConfigurableBeanEntity)currentStatConfig.configurableBeanEntities.get(i)).properties;
          ((Stat)((StatBeanStat)currentEntry).statObject).statConfigs = entityProps; 
      }   
  }

    public static Object convertToNewestBeanConfigurationClass(Object statBean) {

        // We are making a conversion if the statBean is reconstituning a StatBeanConfiguration.
        if (statBean instanceof StatBeanConfiguration) {  
            StatBeanConfiguration statBeanCfg = (StatBeanConfiguration)statBean;
            ResourceBundle mb = ConfigManager.getResourceBundle();

            ArrayList stats = statBeanCfg.getStats();
            ArrayList beanEntities = new ArrayList();
            Hashtable statConfigProperties = null, newStatConfigProperties = null;
        
            for (int i = 0; i < stats.size(); i++) {
                statConfigProperties = ((StatConfigStat)stats.get(i)).getStatConfigs();
                // Each old value gets a new EntityProperty with no type and placeholder range and
                // description texts.
                newStatConfigProperties = new Hashtable(hashTableSize, hashTableGrowThreshold);                
                
                Enumeration e = statConfigProperties.keys();
                String currentPropName = null;
            
                while (e.hasMoreElements()) {             
                    currentPropName = (String)e.nextElement();
                    newStatConfigProperties.put(currentPropName, new EntityProperty(currentPropName, statConfigProperties.get(currentPropName),
                                                                                            null, mb.getString("No_range_available"), mb.getString("No_description_available"))); 
                }            
        
                beanEntities.add(new ConfigurableBeanEntity(((StatConfigStat)stats.get(i)).getName(),
                                                            newStatConfigProperties));         
            }
        
            // Anything other than a StatBeanConfiguration is returned unchanged.
            statBean = new BeanConfiguration(((StatBeanConfiguration)statBean).getStatBeanName(), beanEntities);        
        }

        return statBean;
    }
  
  public static void main(String[] args) {

    // No beans are loaded here, so unless they were loaded earlier the stat list is empty.
    new StatBroker();     

    String[] stats = getStatList();

    if (stats == null) {
        System.out.println("\n Stat List is empty (no stats being tracked)!");
        return;
    }

    for (int i = 0; i < stats.length; i++) {
        System.out.println("\n Stat name = " + stats[i]);
    
        Object currentStatValue = getCurrentStatValue(stats[i]);

        if (currentStatValue == null) {
                System.out.println("\nERROR: stat is null!");
                continue;
            }

        if (currentStatValue != null)
            System.out.println("\nCurrent Stat Value: " + currentStatValue);
        else
            System.out.println("\nERROR: Current Stat Value is null!");

        if (currentStatValue != null)
            System.out.println("\nCurrent Stat type is: " + currentStatValue.getClass().getName());
        else
            System.out.println("\nERROR: Current Stat Type is null!");
    }
  }
  
  static Class classForName(String className) {
      try {
          return Class.forName(className);
      } catch (java.lang.ClassNotFoundException cnf) {
          // Turns a missing class into an Error, since java.lang.Object must always exist.
          throw new NoClassDefFoundError(cnf.getMessage());
      }
  }

  /**
   * Cache for the Introspector stop class, filled on first use.
   */
  static Class objectClass;

  /** wrapper class to the individual data objects that will
    * be returned as individual 'stats'
    */

  protected static class StatBeanStat {
    /**
     * The bean instance whose getter is invoked for the stat's current value.
     */
    protected Object statBeanInstance;
    protected java.lang.reflect.Method statGetMethod;
    /**
     * The value read at registration; its configuration is updated, but live values come through
     * statGetMethod.
     */
    protected Object statObject;
    
    StatBeanStat(Object aStatBeanInstanceParam, Object aStatObjectParam, 
                 java.lang.reflect.Method aPropertyGetMethodParam) {
        statBeanInstance = aStatBeanInstanceParam;
        statObject = aStatObjectParam;
        statGetMethod = aPropertyGetMethodParam;
    }
  }
}
