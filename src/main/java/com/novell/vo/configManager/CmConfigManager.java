package com.novell.vo.configManager;

import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.debug.Debug;
import com.novell.vo.file.NPSFile;
import com.novell.vo.file.NPSFileInputStream;
import com.novell.vo.file.NPSFileOutputStream;
import com.novell.vo.sessionManager.PortalSession;

import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

public class CmConfigManager implements Serializable 
{
    private static final String DT = "CmConfigManager";
    transient protected ResourceBundle m_resUser = null;
    protected PortalConnection m_pcPortal = null;
    protected CommunityConfig m_cmConfig = null;

	public static final String ALL_USER_DEFAULTS = "All_USER_DEFAULTS";
	
	//  Class names and IDs of the Community gadgets
	public static final String CM_MANAGER_GADGET_CLASS = "com.novell.vo.gadgets.cmManager.CmManagerGadget";  
		
	public static final String MESSAGE_GADGET_CLASS = "com.novell.vo.gadgets.message.MessageGadget";
	public static final int MESSAGE_GADGET_ID = 10;
	public static final String BOOKMARK_GADGET_CLASS = "com.novell.vo.gadgets.bookmark.BookmarkGadget";
	public static final int BOOKMARK_GADGET_ID = 20;
	public static final String DISCUSSION_GADGET_CLASS = "com.novell.vo.gadgets.cmDiscussion.CmDiscussionGadget";
	public static final int DISCUSSION_GADGET_ID = 30;
	public static final String CHAT_GADGET_CLASS = "com.novell.vo.gadgets.chat.ChatGadget";
	public static final int CHAT_GADGET_ID = 40;
	public static final String FILE_GADGET_CLASS = "com.novell.vo.gadgets.cmFileSharing.CmFileSharingGadget";
	public static final int FILE_GADGET_ID = 50;
	public static final String CALENDAR_GADGET_CLASS = "com.novell.vo.gadgets.cmCalendar.CmCalendarGadget";
	public static final int CALENDAR_GADGET_ID = 60;
	
	Properties m_pCmFlags = null;
		
    /**
     * Constructor
     *
     * @param pc PortalConnection of the user
     * @param cmConfig community associated with the configuration manager
     */
    public CmConfigManager(PortalConnection pc, CommunityConfig cmConfig) 
    {
        m_pcPortal = pc;
        m_cmConfig = cmConfig;
    }

    /**
     * Returns community guid
     * @return  String
     */
    public String getGUID()
    {
        return m_cmConfig.getGUID();
    }
    /**
     * Returns community fdn
     * @return  String
     */
    public String getFDN()
    {
        return m_cmConfig.getFDN();
    }
    

    /**
     * Returns community type
     * @return  int
     */
    public int getType()
    {
        return m_cmConfig.getType();
    }

    /**
     * Return community name
     * @return  String
     */
    public String getName()
    {
        return m_cmConfig.getName();
    }

    /**
     * Returns community description
     * @return  String
     */
    public String getDescription()
    {
        return m_cmConfig.getDescription();
    }

    /**
     * Returns Vector consisting user FDNs
     * @return Vector 
     */
    public Vector getOwnerList()
    {
        Vector ret = new Vector();
        if (m_cmConfig != null)
        {
            Vector owners = m_cmConfig.getOwnerList();
            if (owners != null)
                ret.addAll(owners);
        } 
        return ret;
    }

    /**
     * Returns Vector consisting user FDNs
     * @param session 
     * @return Vector
     */
    public Vector getExcludedUsersList(PortalSession session)
    {
        Vector ret = new Vector();
        if (m_cmConfig != null)
        {
            Vector excluded = m_cmConfig.getExcludeList();
            if (excluded != null)
                ret.addAll(excluded);
        } 
        return ret;
    }

    /**
     * Returns Vector consisting user FDNs
     * @param session 
     * @return Vector
     * @throws PortalDirectoryException 
     */
    public Vector getMemberList(PortalSession session) throws PortalDirectoryException
    {
        return getMemberList(session, null);
    }

    /**
     * Returns Vector consisting user FDNs
     * @param session
     * @param filter
     * @return  Vector
     * @throws PortalDirectoryException
     */
    public Vector getMemberList(PortalSession session, String filter) throws PortalDirectoryException
    {
        // Only members may list members; a caller who is not authenticated counts as a non-member
        // and gets -6006.
        if (Debug.isLoggable(3)) 
            Debug.log(DT, 3, "getMemberList");

        if (!isMember(session))
            throw new PortalDirectoryException(getUserString(session,
                "Not_Community_Member"), -6006);

        Vector members = new Vector();

        // The 65 is headroom for the fixed attribute text around the GUID. StringBuffer grows past
        // it if needed, so a longer user class name is still handled.
        StringBuffer buf = new StringBuffer(65+m_cmConfig.getGUID().length());
        // Builds
        // (&(objectClass=<userClass>)(|(bhCmAcceptList=<guid>)(bhCmAssignList=<guid>))<filter>),
        // which matches users who joined or were assigned. With guid "g1" and no filter the result
        // is "(&(objectClass=U)(|(bhCmAcceptList=g1)(bhCmAssignList=g1)))".
        buf.append("(&");
            buf.append("(");
                buf.append("objectClass").append("=");
                buf.append(PortalConnection.getUserClass());
            buf.append(")");
            buf.append("(|");
                buf.append("(");
                buf.append("bhCmAcceptList").append("=");
                buf.append(m_cmConfig.getGUID());
                buf.append(")");
                buf.append("(");
                buf.append("bhCmAssignList").append("=");
                buf.append(m_cmConfig.getGUID());
                buf.append(")");
            buf.append(")");
            if (filter != null) 
            {
                // The caller's text is appended inside the outer "(&...)". Checking that it is
                // whole components keeps it from closing that AND group or adding a term outside
                // it, which would widen the search beyond this community.
                if (!isFilterComponent(filter))
                    throw new IllegalArgumentException("Malformed search filter");
                buf.append(filter);
            }
        buf.append(")");
        String query = buf.toString();

        members = AdminAPI.searchPortal( m_pcPortal, 2, query, 2);

        // Dynamic groups assigned to this community add their uniqueMember values to the result.
        // These are not matched by the caller's filter and are not removed as duplicates, so a
        // user can appear twice.
        Vector dynamicGroupList = ConfigManager.getDynamicGroupsList();
        Vector dynamicGroups = null;

        for (int i=0; i<dynamicGroupList.size(); i++)
        {
            DynamicGroupConfig currGroup = (DynamicGroupConfig)dynamicGroupList.elementAt(i);
            if (currGroup.isCommunityAssigned(m_cmConfig.getGUID()))
            {
                members.addAll(m_pcPortal.readMultiStringAttribute(currGroup.getFDN(), "uniqueMember"));
            }
        }

        return members;
    }

    /**
     * Determines whether the given text consists only of complete,
     * parenthesized filter components.
     * @param filter
     * @return boolean
     */
    private static boolean isFilterComponent(String filter)
    {
        // Walks the text once, tracking parenthesis depth, and accepts it only if every
        // non-whitespace character sits inside a balanced group. A backslash skips the next
        // character, so an escaped parenthesis does not change the depth. For example,
        // "(cn=a)(sn=b)" passes, while "cn=a", ")(" and "(cn=a" are rejected. An empty string
        // passes and adds nothing to the query.
        int depth = 0;
        for (int i = 0; i < filter.length(); i++)
        {
            char c = filter.charAt(i);
            if (c == '\\')
                i++;
            else if (c == '(')
                depth++;
            else if (c == ')')
            {
                depth--;
                // A closing parenthesis with no open one before it would close the enclosing "(&"
                // early, so it fails at once.
                if (depth < 0)
                    return false;
            }
            else if (depth == 0 && !Character.isWhitespace(c))
                return false;
        }
        return depth == 0;
    }

    /**
     * Returns Vector consisting FDNs of users 
     *    invited to join the Community.
     * @param session 
     * @return  Vector
     * @throws PortalDirectoryException
     */
    public Vector getInvitationList(PortalSession session) throws PortalDirectoryException
    {
        if (!isOwner(session))
            throw new PortalDirectoryException(getUserString(session,
                "Not_Community_Owner"), -6007);

        return getInvitationList(m_pcPortal);
    }

    /**
     * Returns Vector consisting FDNs of users 
     * invited to join the Community.
     * @param connection 
     * @return  Vector
     * @throws PortalDirectoryException 
     */
    public Vector getInvitationList(PortalConnection connection) throws PortalDirectoryException
    {
        Vector inviteList = new Vector();

        StringBuffer buf = new StringBuffer(65+m_cmConfig.getGUID().length());
        buf.append("(&");
            buf.append("(objectClass=").append(PortalConnection.getUserClass()).append(")");
            buf.append("(").append("bhCmInviteList").append("=");
            buf.append(m_cmConfig.getGUID()).append(")");
        buf.append(")");
        String query = buf.toString();

         return AdminAPI.searchPortal( connection, 2, query, 2);
    }

    /**
     * Returns Vector consisting user FDNs with knowledge of Community
     * @param session
     * @return Vector
     * @throws PortalDirectoryException
     */
    public Vector getAssignList(PortalSession session) throws PortalDirectoryException
    {
        if (!isOwner(session))
            throw new PortalDirectoryException(getUserString(session, "Not_Community_Owner"), 
                        -6007);

        return  getAssignList(m_pcPortal);
    }

    /**
     * Returns Vector consisting user FDNs with knowledge of Community
     * @param connection
     * @return   Vector
     * @throws PortalDirectoryException 
     */
    public Vector getAssignList(PortalConnection connection) throws PortalDirectoryException
    {
        Vector assignList = new Vector();

        StringBuffer buf = new StringBuffer(65+m_cmConfig.getGUID().length());
        buf.append("(&");
            buf.append("(");
                buf.append("objectClass").append("=");
                buf.append(PortalConnection.getUserClass());
            buf.append(")");
            buf.append("(").append("bhCmAssignList").append("=");
            buf.append(m_cmConfig.getGUID()).append(")");
        buf.append(")");
        String query = buf.toString();

        assignList = AdminAPI.searchPortal( connection, 2, query, 2);

        Vector dynamicGroupList = ConfigManager.getDynamicGroupsList();
        Vector dynamicGroups = null;

        // Here the assigned dynamic group's own FDN is listed, not its members, unlike
        // getMemberList.
        for (int i=0; i<dynamicGroupList.size(); i++)
            {
            DynamicGroupConfig currGroup = (DynamicGroupConfig)dynamicGroupList.elementAt(i);
            if (currGroup.isCommunityAssigned(m_cmConfig.getGUID()))
                assignList.add(currGroup.getFDN());
        }

        return assignList;
    }

    /**
     * Returns Vector consisting user FDNs who were accepted as Community members
     * @param session 
     * @return   Vector
     * @throws PortalDirectoryException
     */
    public Vector getAcceptList(PortalSession session) throws PortalDirectoryException
    {
        if (!isMember(session))
            throw new PortalDirectoryException(getUserString(session, "Not_Community_Member"), -6006);
        return getAcceptList(m_pcPortal);
    }

    /**
     * Returns Vector consisting user FDNs who were accepted as Community members
     * @param connection
     * @return   Vector
     * @throws PortalDirectoryException
     */
    public Vector getAcceptList(PortalConnection connection) throws PortalDirectoryException
    {
        Vector acceptList = new Vector();

        // Unlike the other list queries, this one has no objectClass term, so any object carrying
        // the GUID in bhCmAcceptList matches.
        StringBuffer buf = new StringBuffer(65+m_cmConfig.getGUID().length());
        buf.append("(").append("bhCmAcceptList").append("=");
        buf.append(m_cmConfig.getGUID()).append(")");
        String query = buf.toString();

        return AdminAPI.searchPortal( connection, 2, query, 2);

    }

    /**
     * Returns Vector consisting user FDNs who have requested Community membership 
     * @param session 
     * @return Vector
     * @throws PortalDirectoryException
     */
    public Vector getRequestList(PortalSession session) throws PortalDirectoryException
    {
        if (!isOwner(session))
            throw new PortalDirectoryException(getUserString(session,
                "Not_Community_Owner"), -6007);

        return getRequestList(m_pcPortal);
    }

    /**
     * Returns Vector consisting user FDNs who have requested Community membership 
     * @param connection 
     * @return   Vector
     * @throws PortalDirectoryException
     */
    public Vector getRequestList(PortalConnection connection) throws PortalDirectoryException
    {
        // Requests live on the community object itself, while invitations, approvals and
        // memberships live on each user's entry.
        return connection.readMultiStringAttribute(m_cmConfig.getFDN(), "bhRequestList");
    }

    /**
     * Method to assign users as approved or denied for membership
     * @param session 
     * @param dn
     * @param approved 
     * @throws PortalDirectoryException 
     */
    public void routeRequest(PortalSession session, String dn, boolean approved) 
        throws PortalDirectoryException
    {
        if (!isOwner(session))
            throw new PortalDirectoryException(getUserString(session,
                "Not_Community_Owner"), -6007);

        routeRequest(m_pcPortal, dn, approved);
    }

    /**
     * Method to assign users as approved or denied for membership
     * @param connection
     * @param dn
     * @param approved
     * @throws PortalDirectoryException 
     */
    public void routeRequest(PortalConnection connection, String dn, boolean approved)
        throws PortalDirectoryException
    {
        String oClass = null;

        if (approved)
            oClass = "bhCmApprovedList";
        else
            oClass = "bhCmDeniedList";

        // The compare check keeps the GUID from being written twice. The aux class is added before
        // the write, presumably so the entry is allowed to hold the attribute.
        if (!connection.compareStringAttribute(dn, oClass, m_cmConfig.getGUID()))
        {
            connection.addAuxClass(dn, oClass);
            connection.writeMultiStringAttribute(dn, oClass, new String[]{m_cmConfig.getGUID()}, false);
        }

    }

    /**
     * Method to removes users who have requested Community membership from request list 
     * after being approved or denied.  
     * @param session  
     * @param dn
     * @throws PortalDirectoryException 
     */
    public void removeRequest(PortalSession session, String dn) 
        throws PortalDirectoryException
    {
        if (!isOwner(session))
            throw new PortalDirectoryException(getUserString(session,
                "Not_Community_Owner"), -6007);

        removeRequest(m_pcPortal, dn);
    }

    /**
     * Method to removes users who have requested membership from request list 
     * after being approved or denied.  
     * @param connection
     * @param dn
     * @throws PortalDirectoryException 
     */
    public void removeRequest(PortalConnection connection, String dn) 
        throws PortalDirectoryException
    {
        connection.removeStringAttribute(m_cmConfig.getFDN(), "bhRequestList", dn);
    }

    /**
     * Method to removes the Community GUID from a user's bhCmApprovedList
     *  or bhCmDeniedList after requesting membership and receiving a 
     *  response from the owner.
     * @param session
     * @param approved
     * @throws PortalDirectoryException
     */
    public void removeProcessedRequest(PortalSession session, boolean approved) 
        throws PortalDirectoryException
    {

        // The entry changed is the caller's own, found from the session. The write itself goes
        // through the manager's connection, not the user's.
        PortalConnection pc = AuthenticationManager.getConnection(session);
        if (!pc.isAuthenticated())
            return;

        String oClass = null;

        if (approved)
            oClass = "bhCmApprovedList";
        else
            oClass = "bhCmDeniedList";

        m_pcPortal.removeStringAttribute(pc.getUsername(), oClass, m_cmConfig.getGUID());
    }

    /**
     * Returns config file settings of community
     * @return  ConfigSettings
     */
    public ConfigSettings getSettings()
    {
        if (m_cmConfig != null)
        {
            // A copy is returned so that changes by the caller do not reach the stored settings
            // until setSettings is called.
            ConfigSettings temp = m_cmConfig.getConfigSettings();

            if (temp != null)
                return (ConfigSettings) temp.copy();

        }
        return null;
    }

    /**
     * Method to set the configuration settings for a community
     * @param session
     * @param cs ConfigSettings of community to set
     */
    public void setSettings(PortalSession session, ConfigSettings cs)
    {
        // When the caller is not an owner, the call is ignored silently; no exception is thrown.
        if (isOwner(session) && m_cmConfig != null)
        {
            m_cmConfig.setSettings(cs);
        }
    }

    /**
     * Method to join authenticated user to Community
     * @param session  PortalSession of user
     * @throws PortalDirectoryException
     */
    public void join(PortalSession session)
        throws PortalDirectoryException
    {
        Debug.log(DT, 3, "join::Start");
        
        if (m_cmConfig == null)
        {
            throw new PortalDirectoryException(getUserString(session,
                "Community_Not_Found"), -6002);
        } // !m_community
    
        //  owners skip the exclusion and invitation checks
    
        PortalConnection pc = AuthenticationManager.getConnection(session);
        // Owners skip both the exclusion check and the invitation check, so an owner can always
        // join.
        if (!m_cmConfig.isOwner(pc.getUsername()))
        {
            //  then, see if they are excluded
            if (m_cmConfig.isUserExcluded(pc.getUsername()))
            {
                throw new PortalDirectoryException(getUserString(session,
                    "User_Is_Blocked"), -6004);
            } // m_community.isUserExcluded
                
            //  then see if they have been invited or approved
            //  if this is an open group, no invite is required
            
            int communityType = m_cmConfig.getType();
            // Types 2 and 3 require an invitation or an approval; all other types let anyone who
            // is not excluded join.
            if (communityType == 2 ||
                communityType == 3)
            {
                if (!m_pcPortal.compareStringAttribute(
                    pc.getUsername(), "bhCmInviteList", 
                    m_cmConfig.getGUID()))
                {
                 if (!m_pcPortal.compareStringAttribute(
                            pc.getUsername(), "bhCmApprovedList", 
                            m_cmConfig.getGUID()))
                 {
                        throw new PortalDirectoryException(getUserString(session,
                            "No_Community_Invitation"), -6005);
                 }
                }
            } // !invited
        } // !owner
            
        //  make sure they're not already a member
    
        if (!m_pcPortal.compareStringAttribute(
            pc.getUsername(), "bhCmAcceptList", 
            m_cmConfig.getGUID()))
        {
            //  then re-add them
            
            m_pcPortal.addAuxClass(
                pc.getUsername(), "bhCmAcceptList");
            m_pcPortal.writeMultiStringAttribute(
                pc.getUsername(), "bhCmAcceptList", 
                new String[]{m_cmConfig.getGUID()}, false);
    
            //  this config is no longer valid
    
            ConfigManager.removeSavedInheritance(session);
        } // !accept
        Debug.log(DT, 3, "join::End");
    }

    /**
     * Method to add community invitation to user
     * @param session
     * @param dn  
     * @throws PortalDirectoryException 
     */
    public void addInvitation(PortalSession session, String dn) 
        throws PortalDirectoryException
    {
        if (!isOwner(session))
            throw new PortalDirectoryException(getUserString(session,
                "Not_Community_Owner"), -6007);

        addInvitation(m_pcPortal, dn);
    }

    /**
     * Method to add community invitation to user
     * @param connection
     * @param dn 
     * @throws PortalDirectoryException 
     */
    public void addInvitation(PortalConnection connection, String dn) 
        throws PortalDirectoryException
    {
        if (!connection.compareStringAttribute(dn, "bhCmInviteList", m_cmConfig.getGUID()))
        {
            connection.addAuxClass(dn, "bhCmInviteList");
            connection.writeMultiStringAttribute(dn, "bhCmInviteList", new String[]{m_cmConfig.getGUID()}, false);
        }

    }

    /**
     * Method to remove community invitation from authenticated user
     * @param session
     * @throws PortalDirectoryException 
     */
    public void removeInvitation(PortalSession session) 
        throws PortalDirectoryException
    {
        // No owner check is made, because the entry changed is always the caller's own.
        PortalConnection pc = AuthenticationManager.getConnection(session);
        m_pcPortal.removeStringAttribute(pc.getUsername(), "bhCmInviteList", m_cmConfig.getGUID());
    }

    /**
     * Method to remove community invitation from user
     * @param session 
     * @param dn
     * @throws PortalDirectoryException 
     */
    public void removeInvitation(PortalSession session, String dn) 
        throws PortalDirectoryException
    {
        if (!isOwner(session))
            throw new PortalDirectoryException(getUserString(session,
                "Not_Community_Owner"), -6007);

        removeInvitation(m_pcPortal, dn);
    }

    /**
     * Method to remove community invitation from user
     * @param connection
     * @param dn  
     * @throws PortalDirectoryException 
     */
    public void removeInvitation(PortalConnection connection, String dn) 
        throws PortalDirectoryException
    {
        connection.removeStringAttribute(dn, "bhCmInviteList", m_cmConfig.getGUID());
    }

    /**
     * Method to disassociate authenticate user from community
     * @param session 
     * @throws PortalDirectoryException
     */
    public void removeMembership(PortalSession session) 
    throws PortalDirectoryException
    {
        PortalConnection pc = AuthenticationManager.getConnection(session);

        // A membership by assignment cannot be left by the user. If the user is neither accepted
        // nor assigned, nothing happens.
        if (m_pcPortal.compareStringAttribute(pc.getUsername(), "bhCmAcceptList", m_cmConfig.getGUID()))
        {
            m_pcPortal.removeStringAttribute(pc.getUsername(), "bhCmAcceptList", m_cmConfig.getGUID());
            ConfigManager.removeSavedInheritance(session);
        }
        else if (m_pcPortal.compareStringAttribute(
            pc.getUsername(), "bhCmAssignList", m_cmConfig.getGUID()))
        {
            throw new PortalDirectoryException(getUserString(session, 
                            "Cannot_Remove_Assigned_Communities"), -6008);
        }
    }

    /**
     * Method to disassociate user from community
     * @param session
     * @param dn 
     * @throws PortalDirectoryException 
     */
    public void removeMembership(PortalSession session, String dn) 
        throws PortalDirectoryException
    {
        if (!isOwner(session))
            throw new PortalDirectoryException(getUserString(session, 
                            "Not_Community_Owner"), -6007);

        m_pcPortal.removeStringAttribute(dn, "bhCmAcceptList", 
            m_cmConfig.getGUID());
    }

    /**
     * Method to assign community to user
     * @param session 
     * @param dn
     * @throws PortalDirectoryException 
     */
    public void addAssignment(PortalSession session, String dn) 
        throws PortalDirectoryException
    {
        if (!isOwner(session))
            throw new PortalDirectoryException(getUserString(session,
                "Not_Community_Owner"), -6007);

        addAssignment(m_pcPortal, dn);
    }

    /**
     * Method to assign community to user
     * @param connection
     * @param dn 
     * @throws PortalDirectoryException 
     */
    public void addAssignment(PortalConnection connection, String dn) 
        throws PortalDirectoryException
    {
        if (!connection.compareStringAttribute(dn, "bhCmAssignList", m_cmConfig.getGUID()))
        {
            connection.addAuxClass(dn, "bhCmAssignList");
            connection.writeMultiStringAttribute(dn, "bhCmAssignList", new String[]{m_cmConfig.getGUID()}, false);
        }

    }

    /**
     * Method to add community association to user
     * @param connection
     * @param dn
     * @throws PortalDirectoryException
     */
    public void addMembership(PortalConnection connection, String dn) 
        throws PortalDirectoryException
    {
        if (!connection.compareStringAttribute(dn, "bhCmAcceptList", m_cmConfig.getGUID()))
        {
            connection.addAuxClass(dn, "bhCmAcceptList");
            connection.writeMultiStringAttribute(dn, "bhCmAcceptList", new String[]{m_cmConfig.getGUID()}, false);
        }
    }

    /**
     * Method to remove community assignment from a user
     * @param session
     * @param dn  
     * @throws PortalDirectoryException
     */
    public void removeAssignment(PortalSession session, String dn)
            throws PortalDirectoryException
    {
        if (!isOwner(session))
            throw new PortalDirectoryException(getUserString(session,
                "Not_Community_Owner"), -6007);

        removeAssignment(m_pcPortal, dn);
    }

    /**
     * Method to remove community assignment from a user
     * @param connection
     * @param dn
     * @throws PortalDirectoryException
     */
    public void removeAssignment(PortalConnection connection, String dn) 
        throws PortalDirectoryException
    {
        connection.removeStringAttribute(dn, "bhCmAssignList", m_cmConfig.getGUID());
    }

    /**
     * Method to remove community association from a user
     * @param connection
     * @param dn
     * @throws PortalDirectoryException
     */
    public void removeMembership(PortalConnection connection, String dn) 
        throws PortalDirectoryException
    {
        connection.removeStringAttribute(dn, "bhCmAcceptList", m_cmConfig.getGUID());
    }

    /**
     * Method to write modified community configuration
     * @param session 
     * @throws PortalDirectoryException 
     */
    public void writeSettings(PortalSession session)
        throws PortalDirectoryException
    {
        if (!isOwner(session))
            throw new PortalDirectoryException(getUserString(session, 
                            "Not_Community_Owner"), -6007);
        m_cmConfig.writeConfigSettings(m_pcPortal);
    }

    /**
     * Determines if user is owner of community 
     * @param session
     * @return  boolean
     */
    public boolean isOwner(PortalSession session)
    {
        boolean ret = false;
        if (m_cmConfig != null)
        {
            // Unauthenticated connections and a null community both count as "not owner".
            PortalConnection pc = AuthenticationManager.getConnection(session);
            if (pc.isAuthenticated())
            {
                String username = pc.getUsername();
                ret = m_cmConfig.isOwner(username);
            } // conn
        } // m_community
        return ret;
    }

    /**
     * Determines if user is member of community 
     * @param session
     * @return boolean
     * @throws PortalDirectoryException 
     */
    public boolean isMember(PortalSession session) 
        throws PortalDirectoryException
    {
        boolean ret = false;
        if (m_cmConfig != null)
        {
            PortalConnection pc = AuthenticationManager.getConnection(session);
            if (pc.isAuthenticated())
            {
                String username = pc.getUsername();
                ret = m_cmConfig.isMember(m_pcPortal, username);
            } // conn
        } // m_community
        return ret;
    }

    /**
     * Method to add owner to owner list
     * @param session
     * @param dn
     * @throws PortalDirectoryException
     */
    public void addOwner(PortalSession session, String dn) 
        throws PortalDirectoryException
    {
        if (!isOwner(session))
            throw new PortalDirectoryException(getUserString(session, 
                            "Not_Community_Owner"), -6007);

        if (m_cmConfig != null)
        {
            m_cmConfig.addOwner(m_pcPortal, dn);
            // A new owner who is not yet a member gets an invitation, so they can join even a type
            // 2 or type 3 community.
            if (!m_cmConfig.isMember(m_pcPortal, dn))
                addInvitation(session, dn);
        }        
    }

    /**
     * Method to remove owner from owner list
     * @param session 
     * @param dn
     * @throws PortalDirectoryException
     */
    public void removeOwner(PortalSession session, String dn) 
        throws PortalDirectoryException
    {
        if (!isOwner(session))
            throw new PortalDirectoryException(getUserString(session, 
                            "Not_Community_Owner"), -6007);

        if (m_cmConfig != null)
            m_cmConfig.removeOwner(m_pcPortal, dn);
    }

    /**
     * Method to add fdn of user to community discriminator excluded list
     * @param session
     * @param dn
     * @throws PortalDirectoryException
     */
    public void addExcludedUser(PortalSession session, String dn) 
        throws PortalDirectoryException
    {
        if (!isOwner(session))
            throw new PortalDirectoryException(getUserString(session, 
                "Not_Community_Owner"), -6007);

        if (m_cmConfig != null)
            m_cmConfig.addExcludedUser(m_pcPortal, dn);
    }

    /**
     * Method to remove fdn of user from community discriminator excluded list
     * @param session 
     * @param dn
     * @throws PortalDirectoryException
     */
    public void removeExcludedUser(PortalSession session, String dn) 
        throws PortalDirectoryException
    {
        if (!isOwner(session))
            throw new PortalDirectoryException(getUserString(session, 
                "Not_Community_Owner"), -6007);

        if (m_cmConfig != null)
            m_cmConfig.removeExcludedUser(m_pcPortal, dn);

    }

    /**
     * Method to write community default scheme
     * @param session
     * @param config
     * @throws PortalDirectoryException
     */
    public void writeScheme(PortalSession session, SchemeConfig config)
        throws PortalDirectoryException
    {
        if (!isOwner(session))
            throw new PortalDirectoryException(getUserString(session, 
                            "Not_Community_Owner"), -6007);

        writeScheme(m_pcPortal, session, config);
    }

    /**
     * Method to write community default scheme
     * @param pc
     * @param session
     * @param config
     * @throws PortalDirectoryException
     */
    public void writeScheme(PortalConnection pc, PortalSession session, SchemeConfig config)
        throws PortalDirectoryException
    {
        long curTime = 0;
        if (Debug.isLoggable(3))
        {
            curTime = System.currentTimeMillis();
            Debug.log(DT, 3, "writeScheme::Start");
        } // debug

            // An empty community container means community scheme creation is turned off; that
            // case is checked before the null-community return.
            String schemeLoc = ConfigManager.getCommunityContainer();
    
            if ((schemeLoc == null) || (schemeLoc.length() == 0))
                throw new PortalDirectoryException(getUserString(session, 
                            "Create_Comm_Disabled"), -6001);

            if (m_cmConfig == null)
            {
                return;
            } // !m_community

            // The scheme is tagged with this community's GUID before it is written.
            ConfigData configData = config.getSchemeProperties();
            if(configData != null) {
                configData.setSetting("Admin Filter String", "Community");
                configData.setSetting("Community GUID", getGUID());
            }

            String schemeFDN = null;
            // A null GUID means a new scheme. Its object is created under a unique DN with a
            // "Page" or "Theme" prefix, and only then does config.getGUID() hold a value to store
            // on the Scheme and the community.
            if (config.getGUID() == null)
            {
                String prefix = "";
                String name = config.getName();
                if (config instanceof PageConfig)
                    prefix = "Page";
                else if (config instanceof ThemeConfig)
                    prefix = "Theme";

                schemeFDN = pc.getUniqueDN(prefix + name, schemeLoc);
                if (config instanceof PageConfig)
                    ((PageConfig)config).createObject(pc, schemeFDN, ConfigManager.getPCOFDN());
                else if (config instanceof ThemeConfig)
                    ((ThemeConfig)config).createObject(pc, schemeFDN, ConfigManager.getPCOFDN());

                Scheme pageScheme = config.getScheme();
                if (pageScheme != null)
                {
                    pageScheme.setFDN(schemeFDN);
                    pageScheme.setObjectID(config.getGUID());
                    config.writeScheme(pc);
                    GadgetConfig gadgetConfig = null;

                    Vector gadgets = pageScheme.getGadgetAssignments();

                    if (gadgets != null)
                        for (int loop=0; loop<gadgets.size(); loop++)
                        {
                            GadgetAssignment ga = (GadgetAssignment) gadgets.elementAt(loop);
                            if (ga.hasGadgetConfig())
                                ga.writeConfigSettings(pc, pageScheme.getPortalID());
                        } //for j
                } //if

                // Rights are granted to the PCO object on the scheme; the same grant is repeated
                // on every update.
                pc.addTrustee(schemeFDN, ConfigManager.getPCOFDN(), "[All Attributes Rights]",
                    6, false, false);

                ObjectConfig.resolveLinks(pc, schemeFDN);
                ConfigManager.refreshPortalScheme(schemeFDN, config.getGUID());

                // now add the scheme to the community
                if(m_cmConfig.getFDN() != null) {
                    // The scheme is linked to the community only when the community has a
                    // directory FDN.
                    m_cmConfig.addSchemeGUID(pc, config.getGUID());
                }

            }
            else
            {
                Scheme pageScheme = config.getScheme();
                if (pageScheme != null)
                {
                    pageScheme.setFDN(config.getFDN());
                    pageScheme.setObjectID(config.getGUID());
                    config.writeScheme(pc);
                    GadgetConfig gadgetConfig = null;

                    Vector gadgets = pageScheme.getGadgetAssignments();

                    if (gadgets != null)
                        for (int loop=0; loop<gadgets.size(); loop++)
                        {
                            GadgetAssignment ga = (GadgetAssignment) gadgets.elementAt(loop);
                            if (ga.hasGadgetConfig())
                                ga.writeConfigSettings(pc, pageScheme.getPortalID());
                        } //for j
                } //if

                pc.addTrustee(config.getFDN(), ConfigManager.getPCOFDN(), "[All Attributes Rights]",
                    6, false, false);

                ObjectConfig.resolveLinks(pc, config.getFDN());
                ConfigManager.refreshPortalScheme(config.getFDN(), config.getGUID());

           } // !guid

        if (Debug.isLoggable(3))
        {
            StringBuffer out = new StringBuffer(50);
            out.append("writeScheme::End ");
            out.append(System.currentTimeMillis() - curTime);
            out.append("ms");

            Debug.log(DT, 3, out.toString());

            out.append(System.currentTimeMillis() - curTime);
        } // debug
    }

    /**
     * Method to write gadget settings for a default Community scheme.  
     * @param session  
     * @param config
     * @param gadgetConfig
     * @param deleteOnly
     * @throws PortalDirectoryException 
     */
    public void writeSchemeGadgetSettings (PortalSession session, SchemeConfig config,
        ObjectConfigRecord gadgetConfig, boolean deleteOnly)
        throws PortalDirectoryException
    {
        if (!isOwner(session))
            throw new PortalDirectoryException(getUserString(session, 
                            "Not_Community_Owner"), -6007);

        Vector m_pages = null;

        m_pages = m_cmConfig.getPageList();
        if (m_pages == null)
            return;

        //  make sure this is one of our schemes

        if (!m_pages.contains(config))
            return;

        if (gadgetConfig == null)
            return;
        
        // The DOM is serialized to XML before the record is written or deleted.
        gadgetConfig.convertDOMtoXML();
        ObjectConfig oc = new ObjectConfig(gadgetConfig.getObjectGUID(), config.getFDN(), "bhConfig");

        if (deleteOnly)
            oc.deleteRecord(m_pcPortal, gadgetConfig);
        else
            oc.writeRecord(m_pcPortal, gadgetConfig);

        ConfigManager.refreshPortalScheme(config.getFDN(), config.getGUID());
    }

    /**
     * Method to remove a default community configration
     * @param session
     * @param schemeGUID
     * @throws PortalDirectoryException 
     */
    public void removeScheme(PortalSession session, String schemeGUID) 
        throws PortalDirectoryException
    {
        if (!isOwner(session))
            throw new PortalDirectoryException(getUserString(session, 
                            "Not_Community_Owner"), -6007);

        // see if we own this page, first
        if (m_cmConfig != null)
        {
            String schemeFDN = null;
            // A GUID that is not in the community's list raises -6003. A known GUID that no longer
            // resolves to a Page or Theme is ignored.
            if (PortalConnection.containsString(m_cmConfig.getGUIDList(), schemeGUID) != null)
            {
                Object config = ConfigManager.lookupPortalScheme(schemeGUID);
                if (config != null)
                {
                    if (config instanceof PageConfig)
                        schemeFDN = ((PageConfig)config).getFDN();
                    else if (config instanceof ThemeConfig)
                        schemeFDN = ((ThemeConfig)config).getFDN();

                    // just found our page; let's get rid of it!
                    if (schemeFDN != null)
                    {
                        m_pcPortal.deleteObject(schemeFDN);
                        ConfigManager.refreshPortalScheme(schemeFDN, schemeGUID);

                        m_cmConfig.removeSchemeGUID(m_pcPortal, schemeGUID);
                    }
                }
            }
            else
                throw new PortalDirectoryException(getUserString(session,
                    "Scheme_Not_In_Comm"), -6003);
        } // m_community
    }

    /**
     * Method adds pre-approval community membership request to 
     *   non-members post-login
     * @param session
     * @throws PortalDirectoryException 
     */
      public void addRequest(PortalSession session) 
        throws PortalDirectoryException
    /* Adds the user to the community's list of
     * membership requests.  
     */
    {
        //  verify input
        PortalConnection pc = AuthenticationManager.getConnection(session);

        // Requests only apply to type 2 communities; for any other type this is a no-op.
        if (m_cmConfig == null || m_cmConfig.getType() != 2)
            return;
    
        String FDN = pc.getUsername();
        String COMM_FDN = m_cmConfig.getFDN();

        //  verify that they are not blocked

        if (m_cmConfig.isUserExcluded(FDN))
           throw new PortalDirectoryException(getUserString(session, 
                "User_Is_Blocked"), -6004);

        //  now check to see if they have already added it
    
        if (!m_pcPortal.compareStringAttribute(COMM_FDN, "bhRequestList", FDN))
        {
            //  if they have not, add them to the list
            String[] temp = new String[1];
            temp[0] = FDN;
            m_pcPortal.writeMultiStringAttribute(COMM_FDN, "bhRequestList", temp, false);
        }
    
        return;
    }

    /**
     * Method to get SchemeConfig based on known GUID
     * @param schemeGUID
     * @return SchemeConfig
     */
    public SchemeConfig lookupScheme(String schemeGUID)
    {
        SchemeConfig scheme = null;

        if (m_cmConfig != null)
        {
            Object config = ConfigManager.lookupPortalScheme(schemeGUID);

            //  check ownership
    
            if (config != null && config instanceof SchemeConfig &&
                m_cmConfig.getPageList() != null &&
                (m_cmConfig.getPageList()).contains(config))
            {
                scheme = (SchemeConfig)config;
            }
        }
        return scheme;
    }

    /**
     * Method to return vector of user pages for global community configuration
     * @param session
     * @return Vector
     * @throws PortalDirectoryException 
     */
    public Vector getPageList(PortalSession session)
        throws PortalDirectoryException
    {
        if (!isOwner(session))
            throw new PortalDirectoryException(getUserString(session,
                "Not_Community_Owner"), -6007);

    
        Vector ret = null;
        if (m_cmConfig != null)
            ret =  m_cmConfig.getPageList();

        return ret;
    }

    /**
     * Method to get list of Community Categories
     * @return   Vector
     */
    public Vector getCategoryList()
    {       
        return m_cmConfig.getCategoryList();
    }

    /**
     * Method to get the Community Notification Flags.
     * @return Properties, a setting for each notification
     */
    public Properties getNotificationFlags()
    {
        // The flags are loaded lazily and cached. A missing or unreadable file gives empty flags,
        // and all lookups then fall back to 0.
        if (m_pCmFlags == null)
        {
            try
            {
               NPSFileInputStream InStrm = 
                    new NPSFileInputStream(getGUID(), m_cmConfig.getConfigSettings(), "/flags/flags.properties"); 
               Properties fProps = new Properties();
               fProps.load(InStrm);
               InStrm.close();
               m_pCmFlags = fProps;
            }
            catch (IOException ex)   // either here or in "load"
            {
                m_pCmFlags = new Properties();
            }
        }
        return m_pCmFlags;
     }
    
    /**
     * Method to query the table of notification flags
     * @param key the notification key,
     *   or "All_USER_DEFAULTS" for the initial defaults
     * @return int value of the flag
     * @throws java.io.IOException
     */
    public int getNotificationFlags(String key) throws java.io.IOException
    {
        Properties props = getNotificationFlags();
        // Lookup order is the key itself, then ALL_USER_DEFAULTS, then 0. A value that is not
        // numeric throws NumberFormatException.
        if (props != null) 
        {
            String sFlagsNow = ((String) props.get(key));
            if (sFlagsNow != null)
            {
                return Integer.parseInt(sFlagsNow);                
            }
            else
            {
                // Try to get a global default, if any 
                sFlagsNow = (String) props.get(ALL_USER_DEFAULTS);
                if (sFlagsNow != null)
                {
                    return Integer.parseInt(sFlagsNow);
                }
            }
        }
        return 0;   // if we get here by default 0 means "ALL Off"
    } 

    /**
     * Method to set an individual, per key, notification flag
     * @param key the notification key,
     *   or "All_USER_DEFAULTS" for the initial defaults
     * @param value int value of the flag
     * @throws IOException 
     */
    public void setNotificationFlags(String key, int value) throws java.io.IOException
    {
        // The cached Properties is changed and then written at once; after the write the cache is
        // cleared, so the next read reloads from the file.
        getNotificationFlags().put(key, String.valueOf(value));
        writeNotificationFlags();   // always write after a set
    }

     /**
     * Method to write the Community Notification Flags.
     * @throws java.io.IOException
     */
    private void writeNotificationFlags() throws java.io.IOException
    {

        NPSFileOutputStream outStrm = null;
        try 
        {
            outStrm = new NPSFileOutputStream(getGUID(), 
                m_cmConfig.getConfigSettings(), "/flags/flags.properties");
        } 
        catch (Exception ex) // create the flags directory and retry
        {
            (new NPSFile(getGUID(), m_cmConfig.getConfigSettings(), "/flags")).mkdirs();
            outStrm = new NPSFileOutputStream(getGUID(), 
                m_cmConfig.getConfigSettings(), "/flags/flags.properties");
        }
        m_pCmFlags.store(outStrm, null);
        outStrm.close();
        // Clearing the cache forces the next read to reload from what was just stored.
        m_pCmFlags = null;
    }
    
    public void resetNotificationFlags(String key) throws java.io.IOException {
        getNotificationFlags().remove(key);
        writeNotificationFlags();

    }
    
    protected String getUserString(PortalSession session, String key)
    {
        String ret = null;
    
        //  get the resource bundle
        ResourceBundle res = null;

        // The bundle chosen for the first session is kept for this instance, so later sessions get
        // that same locale. With no session, the global bundle is used each time and is not
        // cached.
        if (m_resUser == null)
        {
            if (session != null)
            {
                m_resUser = ConfigManager.getUserResourceBundle(session);
                res = m_resUser; //OK to pass null
            } //if
            else
                res = ConfigManager.getResourceBundle(); //OK to pass null
        } // resUser == null
        else
            res = m_resUser;

        if (res != null)
            ret = res.getString(key);

        return ret;
    }
}
