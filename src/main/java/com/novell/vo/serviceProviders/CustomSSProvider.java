package com.novell.vo.serviceProviders;

import com.novell.vo.authentication.BasicCredentials;

/**
 * This interface is to be implemented by service providers that 
 * provide a custom secret store.
 */

public interface CustomSSProvider {

	/**
	 * Get credentials associated with the given object, scheme and gadget.
	 * @param objDN LDAP DN of the object
	 * @param objGuid GUID of the object
	 * @param schemeId scheme id
	 * @param gadgetId gadget id
	 * @return BasicCredentials BasicCredentials for the given combination of LDAP
	 * DN, GUID, Scheme Id and Gadget Id.
	 */
	public BasicCredentials getCredentials(String objDN, String objGuid, String schemeId,
			String gadgetId);

	/**
	 * Set credentials associated with the given object, scheme and gadget.
	 * @param objDN LDAP DN of the object
	 * @param objGuid GUID of the object
	 * @param bcreds BasicCredentials for the given combination of LDAP
	 * DN, GUID, Scheme Id and Gadget Id.
	 * @param schemeId scheme id
	 * @param gadgetId gadget id
	 */
	public void setCredentials(String objDN, String objGuid, BasicCredentials bcreds,
			String schemeId, String gadgetId);

	/**
	 * Reset credentials associated with the given object and scheme.
	 * @param objDN LDAP DN of the object
	 * @param objGuid GUID of the object
	 * @param schemeId scheme id
	 */
	public void resetSecret(String objDN, String objGuid, String schemeId);

}
