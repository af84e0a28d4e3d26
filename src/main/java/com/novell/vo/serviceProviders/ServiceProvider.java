package com.novell.vo.serviceProviders;

import com.novell.vo.authentication.Authenticatable;
import com.novell.vo.sessionManager.PortalSession;

/**
 * A provider of one or more services, instantiated once per session.
 */
public interface ServiceProvider extends Authenticatable
{
    /**
     * Called by ServiceManager right after construction, before the instance is stored in the
     * session.
     */
    public void init(PortalSession session);
    public void init();



}
