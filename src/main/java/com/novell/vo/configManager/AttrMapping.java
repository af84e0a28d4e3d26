package com.novell.vo.configManager;

import java.io.Serializable;

/**
 *  The attribute mapper linking an attribute to its class.
 */
public class AttrMapping implements Serializable {
    
    public String m_sClass = null;
    public String m_sAttr  = null;
	
    public AttrMapping (String attrname, String classname) {
        // Fields are public and read directly by AttrMapper.
        m_sAttr  = attrname;
        m_sClass = classname;
    }

}
