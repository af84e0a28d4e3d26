package com.novell.vo.configManager;

import java.io.Serializable;

/**
 * This class holds mappings for specific ldap attributes to 
 * the class that stores them.
 *  
 */
public class AttrMapper  implements Serializable {
    
    // support processing of attribute names with this map
    private static AttrMapping ama[] = 
        {
			new AttrMapping("bhConfig", 		"bhPortalConfig"),
			new AttrMapping("bhConfigRW", 		"bhPortalConfigRW"),
			new AttrMapping("bhConfigSecretStore", 	"bhPortalConfigSecretStore"),
			new AttrMapping("bhObjectList",		"bhPortalConfig"),
			new AttrMapping("bhObjectGUID",		"bhPortalConfig"),
			new AttrMapping("bhGUIDList",		"bhPortalConfig"),
			new AttrMapping("bhCmAcceptList",	"bhCommunityMembership"),
			new AttrMapping("bhCmInviteList",	"bhCommunityMembership"),
			new AttrMapping("bhCmAssignList",	"bhCommunityMembership"),
			new AttrMapping("bhCmApprovedList",	"bhCommunityMembership"),
			new AttrMapping("bhCmDeniedList",	"bhCommunityMembership"),
			new AttrMapping("bhGroupList",		"bhPortalGroupList")
        };

    public AttrMapper() {
    }

    /**
     * Find the class mapped to an attribute.
     * @param attrname
     * @return the class name, or null if the attribute is not mapped
     */
    public String findClass (String attrname) {
        // Returns the first match in table order; unknown names yield null.
        String theClassName = null;		
        for (int i=0; i < ama.length; i++) {
            // A null attrname throws NullPointerException here.
            if (attrname.equals(ama[i].m_sAttr)) {
                theClassName = ama[i].m_sClass;				
                break;
			}
        }		
        return theClassName;
	}

}
