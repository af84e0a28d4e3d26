package com.novell.vo.statistics;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Class helper to convert a Stat object to its configuration object
 * when serializing and deserializing it.<br>
 * Only the value of the Stat's properties (i.e the configuration
 * of the Bean) is kept here.
 */

public class StatConfigStat implements Serializable {

    /** The stat unique name in the context of the Stat Bean it is
     * related to */
    protected String statName;
    
    /**
     * Initial capacity and load factor; the table is replaced by the constructor anyway.
     */
    protected static final int hashTableSize = 10;
    protected static final float hashTableGrowThreshold = 0.75f;

    /** The stat's configurable properties mapped by their name. */
    protected Hashtable statConfigs = new Hashtable(hashTableSize,hashTableGrowThreshold); 

    /**
     * Constructs new StatConfigStat object.
     * @param aStatNameParam is the name of the stat.
     * @param aStatConfigsParam is the stat's configurable properties mapped by their name.
     */

    public StatConfigStat(String aStatNameParam, Hashtable aStatConfigsParam) {
        statName = aStatNameParam;
        // Stored as given, not copied, so the caller's table and this one are the same object.
        statConfigs = aStatConfigsParam;
    }

    /** Returns the unique (in the context of the StatBean this
      * stat is related to) name identifying the stat
      * @return the stat name.
      */
    public String getName() {
        return statName;
    }

    /**
     * Sets the given name as this stat name
     * @param value is the name to set
     */
    public void setName(String value) {
        statName = value;
    }

    /**
     * Returns the Hashtable containing the stat's configurable 
     * properties and their corresponding values. They're indexed 
     * by their names.
     * @return the stat's configurable properties and their corresponding values
     */
    public Hashtable getStatConfigs() {
        // Returns the stored table itself; changes made by the caller affect this object.
        return statConfigs;
    }
  
    /** Sets the configurable properties and their values. 
     * @param value the configurable properties and their values to set.
     */
    public void setStatConfigs(Hashtable value) {
        statConfigs = value;
    }  
}
