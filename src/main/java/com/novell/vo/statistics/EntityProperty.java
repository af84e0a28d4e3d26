package com.novell.vo.statistics;

import java.io.Serializable;

/**
 * One configurable property of a stat: its name and value, a sample of the value's type, and
 * texts describing the allowed range and the property for display.
 */

public class EntityProperty implements Serializable {

    /** The property name */
    protected String name;
    /** The property value */
    protected Object value;
    /** A sample of the value's type (the default value), or null when unknown */
    protected Object type;
    /** Text describing the allowed values */
    protected String range;
    /** Text describing the property */
    protected String description;

    /**
     * Constructs an EntityProperty.
     * @param name is the property name.
     * @param value is the property value.
     * @param type is a sample of the value's type, or null.
     * @param range is a text describing the allowed values.
     * @param description is a text describing the property.
     */
    public EntityProperty(String name, Object value, Object type, String range, String description) {
        // No argument is checked and any may be null. The value is not compared with type or range
        // here; range and description are display text only.
        this.name = name;
        this.value = value;
        this.type = type;
        this.range = range;
        this.description = description;
    }

    /**
     * Returns the property value.
     * @return the property value.
     */
    public Object getValue() {
        // Returned as stored, with no copy, so changing a mutable value through this reference
        // changes the property.
        return value;
    }
}
