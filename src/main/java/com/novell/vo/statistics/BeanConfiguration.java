package com.novell.vo.statistics;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class encapsulates the configuration of a Bean.<br>
 * It contains the Bean's name and its corresponding configurable entities (Stat types
 * and their corresponding names, properties'names, properties' values, and property
 * types).<br>
 * The StatBoker accesses this object for looking up the most updated configuration for
 * a bean.<br>
 */

public class BeanConfiguration implements Serializable {

    /** The unique name of this bean */
    protected String name;
    /** The corresponding entities of this bean. This member must be access in a synchronized way. */
    protected ArrayList configurableBeanEntities = null;
    
    /**
     * Constructs an instance of BeanConfiguration
     * @param name is the bean's name 
     * @param configurableBeanEntities is the bean's corresponding configurable entities(Stat types
     * and their corresponding names, properties'names, properties' values, and property   
     * types).
     */
    public BeanConfiguration(String name, ArrayList configurableBeanEntities) { 
        this.name = name;
        // The list is stored as given, so changes made through the caller's reference are seen
        // here.
        this.configurableBeanEntities = configurableBeanEntities;
    }

    /**
     * Returns the bean name.     
     * @return a String representing the bean name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the bean name.
     * @param value is the bean name.
     */
    public void setName(String value) {
        name = value;  
    }   

    /**
     * Returns a list with the elements of type <code>ConfigurableBeanEntity</code> for this
     * bean configuration.
     * @return a list with the elements of type <code>ConfigurableBeanEntity</code> for this
     * bean configuration.
     */
    public ArrayList getConfigurableBeanEntities() {
            // Returns the stored list itself; callers that change it change this configuration.
            return configurableBeanEntities;
    }
    
    /**
     * Sets the elements of type <code>ConfigurableBeanEntity</code> for this
     * bean configuration.
     */
    public void setConfigurableBeanEntities(ArrayList values) {
            configurableBeanEntities = values;
    }

}
