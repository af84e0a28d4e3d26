package com.novell.vo.serviceProviders;

import com.novell.vo.authentication.LogoutException;
import com.novell.vo.sessionManager.PortalSession;

/**
*This class implements the ServiceProvider interface 
*to provide the basic functionality for a ServiceProvider.
*@see com.novell.vo.serviceProviders.ServiceProvider
*/
public class BaseServiceProvider implements ServiceProvider {

	/**
	 * Both init methods and logout do nothing here, so subclasses override the ones they need.
	 */
	public void init() {
		
	}

	public void init(PortalSession session){
		return;
	}

	/**
	 * Returns null, so no instance is provided by default.
	 */
	public ServiceProvider getServiceProviderInstance(){
		return null;
	}

	public void logout() throws LogoutException {
	}
	
}
