package com.novell.vo.statistics;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class encapsulates the configuration of a Stat Bean.<br>
 * It contains the Bean's name and its corresponding configurable stats (stat types
 * and their corresponding names, properties'names, properties' values).<br>
 * The StatBoker accesses this object for looking up the most updated configuration for
 * a Stat Bean.<br>
 */

public class StatBeanConfiguration implements Serializable {

    /** The unique name of this bean */
    protected String statBeanName;
    /** The corresponding stats of this stat bean. This member must be access in a synchronized way. */
    protected ArrayList stats = null;
    
    /**
     * Constructs an instance of StatBeanConfiguration
     * @param statBeanName is the bean's name 
     * @param stats is the stat bean's corresponding configurable stats
     */
    public StatBeanConfiguration(String statBeanName, ArrayList stats) { 
        this.statBeanName = statBeanName;
        // The list is stored as given, not copied.
        this.stats = stats;
    }

    /**
     * Returns the bean name.     
     * @return a String representing the bean name.
     */
    public String getStatBeanName() {
        return statBeanName;
    }

    /**
     * Sets the bean name.
     * @param value is the bean name.
     */
    public void setStatBeanName(String value) {
        statBeanName = value;  
    }   

    /**
     * Returns a list with the elements of type <code>StatConfigStat</code> for this
     * Stat Bean configuration.
     * @return a list with the elements of type <code>StatConfigStat</code> for this
     * Stat Bean configuration.
     */
    public ArrayList getStats() {
            // Elements are StatConfigStat; StatBroker turns them into a BeanConfiguration before
            // use.
            return stats;
    }
    
    /**
     * Sets the elements of type <code>StatConfigStat</code> for this
     * Stat Bean configuration.
     */
    public void setStats(ArrayList stats) {
            this.stats = stats;
    }  
}
