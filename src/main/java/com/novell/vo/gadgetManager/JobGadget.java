/*
 * Hands a request to an initiator gadget and then runs a chain of further gadgets one after
 * another. init takes the initiator and chain either from the assignment's job initiator
 * assignment or from the "initiator" and "Chain" config settings. processRequest delegates to the
 * initiator once; each time a delegated gadget returns, processSecondaryGadgetResults advances
 * m_currentIndex and delegates to the next chain entry, and after the last one it returns to its
 * own primary. Its JobData is what JobData.getJobData gives gadgets whose primary is this job.
 */
package com.novell.vo.gadgetManager;

import com.novell.vo.PortalException;
import com.novell.vo.configManager.GadgetAssignment;
import com.novell.vo.debug.Debug;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

/**
 * A gadget that performs a "job", delegating some work on behalf of itself to 
 * other "worker" gadgets.
 * 
 *
 */
public class JobGadget extends BaseGadgetInstance
{
    /**
     * Set after the first delegation so later requests only log instead of delegating again.
     */
    private boolean m_bDelegated;
    private static String DT = "JobGadget";
    /**
     * Count of returns seen from delegated gadgets; chain entry m_currentIndex-1 is delegated to
     * next.
     */
    int m_currentIndex;
    String[] m_saChainedGadgets;
    String m_sInitiatorName;
    GadgetAssignment m_initiatorAssignment;
    GadgetInstance m_initiatorInstance;
    JobData m_jobData;


    public JobGadget() {
        m_jobData = new JobData();
    }
    
    /**
     * Needs the gadget assignment set beforehand, as it is dereferenced here. In the
     * config-settings path the initiator instance stays null until processRequest fills it.
     */
    public void init(String[] initargs)
    {
        super.init(initargs);
        GadgetAssignment ga = this.getGadgetAssignment();
        m_initiatorAssignment = ga.getJobInitiatorAssignment();

        //as a back pointer, set the job as the initiator assignment's
        //jobassignment
        if ( m_initiatorAssignment != null )
            m_initiatorAssignment.setJobAssignment(ga);
        
        if ( m_initiatorAssignment != null )
        {
            m_initiatorInstance= GadgetManager.createGadgetInstance(m_initiatorAssignment,this.getSession());
            List coll = m_initiatorAssignment.getChainedServices();
            m_saChainedGadgets = (String [])coll.toArray(new String[coll.size()]);
        }
        else
        {
            m_sInitiatorName = getConfigSetting("initiator");
            m_saChainedGadgets = getConfigSettings("Chain");
        }
        // Passes the initiator instance, null in the config-settings path, as this job's
        // redirection.
        setRedirectionOrSelf(m_initiatorInstance);

    }
	
	public void handleAction(String action, HttpServletRequest request)
	throws GadgetInstanceException
	{
		// Forwarded to the initiator when an initiator instance exists.
		if ( m_initiatorInstance != null )
			m_initiatorInstance.handleAction(action,request);		
	}

	public void processRequest(HttpServletRequest request)
			throws GadgetInstanceException
	{
		try {
			
			// In the config-settings path m_initiatorInstance starts null, so the first request
			// always delegates.
			if (m_initiatorInstance != null && m_bDelegated){
				Debug.log("Returning from delegation.");
			}
			else {
				// Uses the assignment's service name, or the configured initiator name. Failures are
				// only logged, so m_bDelegated stays false and the next request tries to delegate again.
				m_initiatorInstance = GadgetManager.delegateToGadget(this,session,request,m_initiatorAssignment != null ? m_initiatorAssignment.getServiceName() : m_sInitiatorName, LIFECYCLE_TYPE_EXISTING);
				m_bDelegated = true;
			}
			
		} catch (PortalException e) {
			Debug.log(DT, 1, e);
		}
	}

	public void callGetData(GadgetInstance arg0, HttpServletRequest arg1, BufferedWriter arg2, Document arg3)
			throws GadgetInstanceException
	{
		super.callGetData(arg0, arg1, arg2, arg3);
	}

	public void getData(HttpServletRequest arg0, BufferedWriter arg1, Document arg2)
			throws GadgetInstanceException
	{
		super.getData(arg0, arg1, arg2);
	}

	public void getStylesheetAndResourceSets(HttpServletRequest arg0, StylesheetSetMap arg1, ResourceSetMap arg2)
	{
		// Stylesheets and resources come from the initiator when it exists, else from this gadget.
		if ( m_initiatorInstance != null )
			m_initiatorInstance.getStylesheetAndResourceSets(arg0, arg1, arg2);
		else
			super.getStylesheetAndResourceSets(arg0, arg1, arg2);
	}
	
	public void getListData(HttpServletRequest arg1, BufferedWriter bw, Document userMetaData)
    throws GadgetInstanceException
	{
        try {
            // Only the chain start tag is written; a write failure is logged and not rethrown.
            XmlUtil.writeStartTag("chain",bw);

        } catch ( IOException error )
        {
            Debug.log(DT, 1, error);
        }
  	}

    public void processSecondaryGadgetResults(
            HttpServletRequest request,
            GadgetInstance gi, String exitStatus, Object returnedObject) {
      processReturnFromChainedGadget(request,gi,exitStatus,returnedObject);
    }


    public void processReturnFromChainedGadget(HttpServletRequest request,
            GadgetInstance gi, String exitStatus, Object returnedObject)
    {
        // On abort the job returns to its primary and the chain goes no further.
        if ( RETURN_STATUS_ERROR_ABORT.equals(exitStatus) )
        {
            try {
                returnToPrimary(request,returnedObject);
            } catch (GadgetInstanceException e) {
                Debug.log(DT, 1, e);
            }
            return;
        }
        else if ( RETURN_STATUS_ERROR_CONTINUE.equals(exitStatus) )
        {
        }
        
        m_currentIndex ++;
        
        // For a chain [A, B]: the initiator's return makes the index 1 and delegates to A, A's
        // return makes it 2 and delegates to B, and B's return makes it 3, which ends the job.
        // ERROR_CONTINUE advances the same way as success.
        if ( m_currentIndex < m_saChainedGadgets.length + 1 )
        {
            try
            {
                // Delegation failures are only logged, and the index stays advanced.
                GadgetManager.delegateToGadget(this,session,request,m_saChainedGadgets[m_currentIndex-1],LIFECYCLE_TYPE_NEW);
            }
            catch (PortalException e)
            {
                Debug.log(DT, 1, e);
            }
        }
        else
        {
            Debug.log("Returning from service chain");
            Debug.log("status = "+exitStatus);
            try {
                // The chain's end returns null to the primary, unlike the abort path that passes
                // the returned object.
                returnToPrimary(request,null);
            } catch (GadgetInstanceException e) {
               Debug.log(DT, 1, e);
            }
        }

    }
    
    public JobData getJobData()
    {
        return m_jobData;
    }
}
