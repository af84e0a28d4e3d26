package com.novell.vo.configManager;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Design Pattern: Value Object
 *   This class handles ACLs in the form
 *   rights#type#objectName#attribute.
 *
 */

public class ACL implements Serializable {

    private String m_sObjectName;
    private String m_sAttribute;
    private String m_sType;
    private int m_iRights;
    
    public final static String TYPE_ENTRY = "entry";
    public final static String TYPE_SUBTREE = "subtree";
    
    /**
     * Constructor
     */
    public ACL() {
        m_sObjectName = null;
        m_sAttribute = null;
        m_sType = null;
        m_iRights = 0;
    }
    
    /**
     * Construct an ACL from a string.
     * @param data
     */
    public ACL(String data) {
        String s;
    	
    	// With exactly four '#'-separated fields each token maps by position; StringTokenizer
    	// skips empty fields, so "7##CN=a#x" counts only three tokens and takes the substring path
    	// below.
    	StringTokenizer st = new StringTokenizer (data, "#");
	    if (st.countTokens () == 4) {
	    	int i = 0;
			while (st.hasMoreTokens()) {	
				s = st.nextToken();
    		
				switch (i) {
				case 0:
					// string to int
					m_iRights = Integer.parseInt(s);
					break;
				case 1:
					m_sType = s;
					break;
				case 2:
					m_sObjectName = s;
					break;
				case 3:
					m_sAttribute = s;
					break;
				}
				i++;
			}
        }
        else{
        	// Split on the first two and the last '#', so the object name may contain '#'
        	int pos1,pos2,pos3;
        	// With no '#' at all pos1 is -1 and substring throws.
        	pos1=data.indexOf('#');
        	m_iRights=Integer.parseInt(data.substring(0, pos1));

        	pos2=data.indexOf('#', pos1+1);
        	m_sType=data.substring(pos1+1, pos2);

        	// For "7#entry#CN=a#b#loc" pos3 is 12, so the attribute is "loc" and the object name
        	// "CN=a#b".
        	pos3=data.lastIndexOf('#');
       		m_sAttribute=data.substring(pos3+1);

        	// If the input has only two '#', pos3 equals pos2 and the object name is empty.
        	m_sObjectName=data.substring(pos2+1, pos3);
        }
    }

    /**
     * Creates a string representation of the ACL
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        
        // Fields are written in the same order the string constructor reads them; a null field is
        // written as "null".
        sb.append(m_iRights);
        sb.append("#");
        sb.append(m_sType);
        sb.append("#");
        sb.append(m_sObjectName);
        sb.append("#");
        sb.append(m_sAttribute);
       
        return sb.toString();
    }
    
    /**
     * Get the Object Name.
     * @return string - object name (CN=admin)
     */
    public String getObjectName() {
        return m_sObjectName;
    }
    /**
     * Set the Object Name.
     * @param objectName - String (CN=admin)
     */
    public void setObjectName(String objectName) {
        m_sObjectName = objectName;
    }
    
    /**
     * Get the Attribute.
     * @return string - attribute (location)
     */
    public String getAttribute() {
        return m_sAttribute;
    }
    /**
     * Set the Attribute.
     * @param attribute - Attribute (location)
     */
    public void setAttribute(String attribute) {
        m_sAttribute = attribute;
    }
    
    /**
     * Get the type: 
     *  subtree or entry
     * @return
     */
    public String getType() {
        return m_sType;
    }
    /**
     * Set the type:  
     *  subtree or entry
     * @param type -  (String) subtree or entry
     */
    public void setType(String type) {
        m_sType = type;
    }
    
    /**
     * Get the perms (int)
     * @return int - perms (7)
     */
    public int getRights() {
        return m_iRights;
    }
    /**
     * Set the Rights. 
     * @param rights (int)
     */
    public void setRights(int rights) {
        m_iRights = rights;
    }

}
