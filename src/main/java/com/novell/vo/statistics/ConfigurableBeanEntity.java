package com.novell.vo.statistics;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The configurable part of one stat of a bean: the stat's name and its properties
 * (<code>EntityProperty</code> objects mapped by their name).
 */

public class ConfigurableBeanEntity implements Serializable {

    /** The stat unique name */
    protected String name;
    /** The stat's properties mapped by their name */
    protected Hashtable properties;

    /**
     * Constructs a ConfigurableBeanEntity.
     * @param name is the stat name.
     * @param properties is the stat's properties mapped by their name; stored as given.
     */
    public ConfigurableBeanEntity(String name, Hashtable properties) {
        // Neither argument is checked, so a null name or table is kept as is. Later changes the
        // caller makes to the table show through this entity.
        this.name = name;
        this.properties = properties;
    }
}
