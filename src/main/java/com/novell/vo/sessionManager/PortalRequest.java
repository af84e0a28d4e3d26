package com.novell.vo.sessionManager;

/**
 *  The Portal Server Request.
 *
 */
public interface PortalRequest 
    extends javax.servlet.http.HttpServletRequest
{
    
}
