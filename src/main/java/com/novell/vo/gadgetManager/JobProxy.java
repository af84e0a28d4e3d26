package com.novell.vo.gadgetManager;

import java.io.BufferedWriter;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

/**
 * A gadget instance which can be used to return data via the job gadget.
 */
public class JobProxy extends BaseGadgetInstance {

    /**
     * Never assigned within this class.
     */
    JobGadget m_jobGadget;
    

    public JobProxy() {}

    /**
     * Writes nothing, and ignores secondary gadget results.
     */
    public void getData(HttpServletRequest request, BufferedWriter bw, Document userMetaData)
    throws GadgetInstanceException
    {}
    
    public void processSecondaryGadgetResults(HttpServletRequest request, GadgetInstance gi, 
    										  String exitStatus, Object returnedObject) {}
}
