/*
 * Serializable key-value store shared by gadgets working on one job: getJobData finds it on the
 * caller's primary gadget, and the object-name array sits under a fixed key next to arbitrary
 * entries.
 */
package com.novell.vo.gadgetManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A storage for data that needs to be shared across gadgets that work on a common "job".
 * 
 */
public class JobData implements Serializable {
    private static final String OBJECT_NAMES_KEY = "ObjectNames";

    private Map m_map;

    public JobData() {
    	m_map = new HashMap();
    }
    
    /**
     * Returns null unless the given gadget's primary is a JobGadget.
     */
    public static JobData getJobData(GadgetInstance arg)
    {
        JobData jobData = null;
        GadgetInstance primary = arg.getPrimary();
        if (primary != null) {
        	if (primary instanceof JobGadget)
        	{
        		jobData = ((JobGadget)primary).getJobData();
        	}
        }
        return jobData;
    }
    
    public String [] getObjectNames()
    {
        // Throws ClassCastException if something other than a String array was put under the same
        // key.
        return (String[])m_map.get(OBJECT_NAMES_KEY);
    }
    
    public void setObjectNames(String [] objectNames)
    {
        m_map.put(OBJECT_NAMES_KEY, objectNames);
    }
    
    public Object get(Object key) {
    	return m_map.get(key);
    }
    
    public void put(Object key, Object value) {
    	m_map.put(key, value);
    }
}
