package com.novell.vo.authentication;

import com.novell.vo.PortalException;
import com.novell.vo.sessionManager.PortalSession;

import java.util.List;

/**
 * This class provides the methods necessary
 * for Post Authentication extensions to work.
 */
public class PostAuthService {

  /**
   * Meant for subclassing. Every hook here does nothing, so a subclass overrides only the ones it
   * needs.
   */
  public PostAuthService() {
    
  }

  public void init() throws PortalException {

  }

  public void destroy() throws PortalException {

  }
  
  /**
   * This method returns a list of delegate objects to instantiate.  Extending classes
   * implement functionality needed to determine whether or not the delegate should
   * be added to the list returned.
   * 
   * @param sess The PortalSession.
   * @param conn The PortalConnection object.
   * @return List This method returns a List (java.util.List) containing an object that is an
   * instance of PostAuthServiceDelegateInfo; this base implementation returns null.
   * @throws PostAuthServiceException
   */
  public List getPostAuthServiceDelegates(PortalSession sess, PortalConnection conn) throws PostAuthServiceException {
    
    // User will provide the delegate list via an extended class
     return null;
  }
}
