package com.novell.vo.serviceProviders;

import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;
import com.novell.vo.sessionManager.PortalSession;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Maps each service name to the class that provides it and keeps one provider instance per session
 * and class.
 */
public class ServiceManager {

    private static Hashtable serviceProviders = new Hashtable();
    private static Hashtable serviceProvidersConfig = new Hashtable();
    private static Hashtable availableServices = new Hashtable();
    private static Hashtable defaultServicesProvidedByProvider = new Hashtable();

    public static final String DEFAULT_DIRECTORY_PROVIDER = "System.DefaultDirectoryProvider";
    public static final String SESSION_DIRECTORY_PROVIDER = "System.SessionDirectoryProvider";

    public static void init() {
        // Get config data
        String[] providers = ConfigManager.getSetting("ServiceProviders");
        if (providers != null) {
            // Record the services of each provider
            for (int i = 0; i < providers.length; i++) {
                // Get config data for Provider
                String[] services = ConfigManager.getSetting(providers[i]);
                // A provider with no setting of its own gives null here, and the loop below then
                // throws.
                serviceProvidersConfig.put(providers[i], services);
                
                // Services this provider supplies by default
                Vector providersServices = new Vector();

                for (int j = 0; j < services.length; j++) {
                    // A service already claimed keeps its first provider in configuration order.
                    if (!availableServices.containsKey(services[j])) {
                  
                        String specifiedServiceProvider = ConfigManager.getSingleSetting(services[j]);
                        
                        // A provider takes a service only if the service's own setting names it,
                        // so listing a service under a provider is not enough.
                        if(specifiedServiceProvider.equals(providers[i])) {
                        
                            availableServices.put(services[j], providers[i]);
                            providersServices.addElement(services[j]);
                        }
                    }
                }
                defaultServicesProvidedByProvider.put(providers[i], providersServices);
            }
        }
    }

  	/**
  	 * Errors during loading, construction or init are logged and give null, which is what the
  	 * caller receives.
  	 */
  	static ServiceProvider createAndAssignServiceProviderInstance(PortalSession session, String providerClass){
  	  ServiceProvider obj = null;
    	try {
          	// Provider doesn't exsist, create it
      		Class aClass = Class.forName(providerClass);
       		obj = (ServiceProvider) aClass.newInstance();
       		obj.init(session);
    
       		// Register Provider in the session
       		session.setAttribute("ServiceProvider." + providerClass, obj);
    
      		// Loop through all serviced provided by this Provider, and register those in the session
      		Vector services = (Vector)defaultServicesProvidedByProvider.get(providerClass);
      		// Every default service of the provider is bound to this same instance, so later
      		// lookups of those services skip creation.
      		for (int i = 0; null != services && i < services.size(); i++) {
        		String aService = (String)services.elementAt(i);
        		session.setAttribute("Service." + aService, obj);
      		}
    	} catch (Exception e) {
      		Debug.log("Servicemanager", 1, e);
      		obj = null;
    	}
    
    	return obj;
    }

    public static ServiceProvider getServiceProvider(String service, PortalSession session) {
        ServiceProvider obj = (ServiceProvider) session.getAttribute("Service." + service);

        // Session hasn't seen this Service before, find its provider
        //  , and then cache the information into the session
        if (null == obj) {
        
            // An unknown service gives a null class name, which Class.forName rejects; the error
            // is logged and null returned.
            obj=createAndAssignServiceProviderInstance(session,(String) availableServices.get(service));
        }
    
        // Get an instance of the provider
        return obj;
    }
    
    // Returns the session's instance of the given provider class, creating
    //  and registering it if the session doesn't have one yet.
    public static ServiceProvider getSpecificServiceProvider(String provider, PortalSession session)
    {
        ServiceProvider obj = (ServiceProvider)session.getAttribute("ServiceProvider." + provider);
        
         if (null == obj) {
         
             obj=createAndAssignServiceProviderInstance(session,provider);
         }
         
         return(obj);
        
    }

    /**
     * serviceProviders is never filled in this class, so this enumeration is empty unless
     * something else adds to it.
     */
    public static Enumeration getProviders(PortalSession session) {
        // Return enumeration of all providers
        return serviceProviders.elements();
    }

}
