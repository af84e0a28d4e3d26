package com.novell.vo.configManager.directoryConfig;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.utils.Log;

import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Verifies the directory connection and extends the schema.
 * 
 * 
 */
public class DirectoryConfigLDAP
	implements DirectoryConfigInterface
{
	private static final String
		KEY_PROGRESS = "Progress_LDAP",
		KEY_FINAL_SUMMARY_SUCCESS = "FinalSummary_LDAP_Success",
		KEY_FINAL_SUMMARY_ERROR = "FinalSummary_LDAP_Error";
	private static final String
		PARAMETER_ACTION = "ACTION";
	static final String
		ACTION = "LDAP";
	private static final String
		XSL_FILE = "/portal/services/com.novell.vo.configManager.directoryConfig.DirectoryConfigWizard/skins/default/devices/default/DirectoryConfigLDAP.xsl",
		XML_TAG_ERROR = "ERROR",
		ERROR_DIRECTORY_VERSION = "ERROR_DIRECTORY_VERSION",
		ERROR_PORTAL_CONNECTION = "ERROR_PORTAL_CONNECTION",
		SETTING_PORTAL_CONNECTION = "SETTING_PORTAL_CONNECTION";
	protected static final String
		PARAMETER_ADMIN_DN = "PARAMETER_ADMIN_DN";
	private static final String
		PARAMETER_ADMIN_PASSWORD = "PARAMETER_ADMIN_PASSWORD",
		QUERY_CONTINUE = "QueryContinue";
	private static final String
		DT = "DirectoryConfigLDAP";
	
	/**
	 * This stays null unless the connection was made and the version check passed. doConfig relies
	 * on it.
	 */
	PortalConnection
		m_portalConn = null;
	private String
		m_sError = null;
	/**
	 * Bounds for generateRandomPassword.
	 */
	private static final int
		PASSWORD_LENGTH_MINIMUM = 10,
		PASSWORD_LENGTH_MAXIMUM = 32;
	private static java.util.Locale
		m_locale = null;
	
	/**
	 * Returns the names of the actions this component supports.
	 * This is an action list to support one component that supports more than one action in the event we want to add additional components for those actions.
	 * 
	 * @return A String array containing the action names that this component supports.
	 */
	public String[] getActionNames()
	{
		return new String[] { ACTION };
	}//end getActionNames()
	
	/**
	 * Connects to the directory and verifies its version. If m_portalConn is null, then authentication to the directory has failed.
	 * 
	 * @param request HttpServletRequest for the JSP request, or null to only reload the connection.
	 * @param h Hashtable containing the user-entered values.
	 * 
	 * @return String containing an XML document describing the error, or null if no error occurred.
	 */
	public String getData(HttpServletRequest request, Hashtable h)
	{
		String
			returnVal = null;
		if(null != request)
			m_locale = request.getLocale();
		// A null request only reloads the connection from the hashtable. No version check is done
		// and no error XML is produced.
		if(null == request)
		{
			m_portalConn = getPortalConnection(h);
		}//end if
		else
		{
			// On the "continue anyway" action, earlier errors are ignored and the connection is
			// loaded again from the entered values.
			if(QUERY_CONTINUE.equals(request.getParameter(PARAMETER_ACTION)))
				m_portalConn = getPortalConnection(h);//we don't care about errors!
			else
			{
				try
				{
					// State is cleared first so that a failed retry leaves no stale connection
					// from a previous attempt.
					m_sError = null;
					m_portalConn = null;
					PortalConnection
						portalConn = null;
					// Any Throwable, including class-loading errors, is treated the same as a
					// missing connection.
					try
					{
						portalConn = getPortalConnection(h);
					}//end try
					catch(java.lang.Throwable t)
					{
					}//end catch()
					
					if(null == portalConn)
					{
						m_sError = ERROR_PORTAL_CONNECTION;	
						Log.log(DT, 1, "Error loading PortalConnection code. Must abort!");
					}//end if
					else
					{
						try
						{
							Log.log(DT, 3, "Verifying supported directory version");
							portalConn.validateDirectoryVersion();
							// The connection is stored only after validation, so an unsupported
							// directory leaves the field null.
							m_portalConn=portalConn;
						}//end try
						catch(Exception e)
						{
							m_sError = ERROR_DIRECTORY_VERSION;	
							Log.log(DT, 1, e);
						}//end catch()
					}//end if
				}//end try
				catch(Exception e)
				{
					Log.log(DT, 1, e);
				}//end catch()
				
				if(null != m_sError)
					returnVal = getXML();
			}//end else
		}//end else

		return returnVal;
	}//end getData(HttpServletRequest, Hashtable)
	
	/**
	 * Executes the action specified by the action type code.
	 * 
	 * @param h Hashtable containing the user-entered values.
	 * 
	 * @return SummaryItem containing the results of the action for display on the final summary sheet.
	 */
	public SummaryItem doConfig(Hashtable h)
	{
		String
			resultString,
			sResult = (null != m_portalConn) ? updateSchema(m_portalConn) : ERROR_PORTAL_CONNECTION;
		if(null == sResult)
			resultString = getResourceString(KEY_FINAL_SUMMARY_SUCCESS);
		else
			resultString = getResourceString(KEY_FINAL_SUMMARY_ERROR)+" "+sResult;
		SummaryItem
			returnVal = new SummaryItem(ACTION, resultString);
		return returnVal;
	}//end doConfig(Hashtable)
	
	/**
	 * Returns the text string for the installation progress.
	 * 
	 * @return String containing the progress text.
	 */
	public String getProgress()
	{
		return getResourceString(KEY_PROGRESS);
	}//end getProgress()
	
	/**
	 * Logs out of the current connection and reloads the connection from the session hashtable.
	 * 
	 * @param h Hashtable containing the user-entered values.
	 * 
	 */
	public void reset(Hashtable h)
	{
		// The old session is logged out before reloading. A logout failure is logged and the
		// connection is still dropped.
		if(null != m_portalConn)
		{
			try
			{
				m_portalConn.logout();
			}//end try
			catch(Exception e)
			{
				Log.log(DT, 1, e);
			}//end catch()
			h.remove(SETTING_PORTAL_CONNECTION);
			m_portalConn = null;
		}//end if
		m_portalConn = getPortalConnection(h);
	}//end reset(Hashtable)
	
	//---------Private methods--------------------//
	private String getXML()
	{
		// Produces a document whose root element is "LDAP", with an optional ERROR child holding
		// the error key. The document is styled by XSL_FILE.
		String
			returnVal = new String("<?xml version=\"1.0\"?><?xml-stylesheet type=\"text/xsl\" href=\""+XSL_FILE+"\"?><"+ACTION+">");
		
		if(null != m_sError)
			returnVal += "<"+XML_TAG_ERROR+"><![CDATA["+m_sError+"]]></"+XML_TAG_ERROR+">";
		
		returnVal += "</"+ACTION+">";
		return returnVal;
	}//end getXML()
	
	/**
	 * Checks whether the schema defines the given attribute type.
	
	@param portalConn
	@param sAttributeName - the name of the attribute to check
	@return boolean indicating if the attribute exists
	 */	
	private static boolean attributeExists(PortalConnection portalConn, String sAttributeName)
	{
		boolean returnVal = false;
		
		java.util.Vector vector = null;
		try 	
		{
			// Finds the subschema entry that lists this attribute type. Any directory error counts
			// as "not present".
			vector = portalConn.searchDirectory("cn=schema" , "(&(objectClass=subschema)(attributeTypes="+sAttributeName+"))", PortalConnection.SEARCH_SCOPE_BASE);
			if(vector!=null && vector.size()>0)
				returnVal = true;
		}//end try
		catch(PortalDirectoryException pde)
		{
		}//end catch()
		return returnVal;
	}//end attributeExists(PortalConnection, String)
	
	/**
	 * Extends the schema, then gets the class definition for bhPortalConfigSecretStore, adding the correct atributes to MAY:
	SAS:SecretStore
	SAS:SecretStoreKey
	SAS:SecretStoreData
	sssServerPolicyOverrideDN
	 * 
	 * @param portalConn
	 * @return the error message if extending the schema failed, otherwise null
	 */
	private static String updateSchema(PortalConnection portalConn)
	{
		String
			returnVal = null;
		try
		{
			Log.log(DT, 3, "Extending the schema (if necessary)");
			portalConn.extendSchema();
			//only update the class if all the attributes exist in the schema:
			if(attributeExists(portalConn, "SAS:SecretStore") && attributeExists(portalConn, "SAS:SecretStoreKey") && attributeExists(portalConn, "SAS:SecretStoreData") && attributeExists(portalConn, "sssServerPolicyOverrideDN"))
			{
				try
				{
					//get bhPortalConfigSecretStore:
					String 
						sClassName = "bhPortalConfigSecretStore";
					Hashtable
						ht = portalConn.getSchemaClassDefinition(sClassName);
					//get the MAY attributes:
					Vector
						vMay = (Vector)ht.get("MAY");
					
					//add our attributes:
					vMay.add("SAS:SecretStore");
					vMay.add("SAS:SecretStoreKey");
					vMay.add("SAS:SecretStoreData");
					vMay.add("sssServerPolicyOverrideDN");
					
					//put our updated MAY vector back into the hashtable:
					ht.put("MAY", vMay);
					
					//save the updated class in the schema:
					portalConn.setSchemaClassDefinition(sClassName, ht);
				}//end try
				catch(Exception e)
				{
					Log.log(DT, 1, e);
				}//end catch()
			}//end if
		}//end try
		catch(PortalDirectoryException pde)
		{
			returnVal = pde.getLocalizedMessage();
			Log.log(DT, 1, pde);
		}//end catch()
		
		return returnVal;
	}//end updateSchema(PortalConnection)
	
	public static String generateRandomPassword()
	{
		Log.log(DT, 3, "Generating random password");
		String
			returnVal = new String();
		Random
			r = new SecureRandom();
		int
			iIndex,
			iLength = PASSWORD_LENGTH_MINIMUM+r.nextInt(PASSWORD_LENGTH_MAXIMUM-PASSWORD_LENGTH_MINIMUM);
		for (int i = 0; iLength > i; i++)
		{
			// Each character is a lowercase letter, 'a' plus 0..24.
			iIndex = r.nextInt(25);
			returnVal += (char)('a' + iIndex);
		}//end for
		return returnVal;
	}//end generateRandomPassword()
	
	/**
	 * Creates an organizationalUnit, first creating missing parents recursively, up to the first
	 * ancestor found. Returns false if the parent chain fails or this create fails. An existing
	 * context also returns false, but it is logged only as informational.
	 */
	public static boolean createContext(PortalConnection portalConn, String sContext)
	{
		boolean
			bReturn = true;
		Log.log(DT, 3, "Creating context: "+sContext);
		//get the parent of the context:
		String
			sContextParent = PortalConnection.getObjectParent(sContext);
		try
		{
			portalConn.getObjectType(sContextParent);
		}//end try
		catch(PortalDirectoryException pde)
		{
			//the parent object doesn't exist, so create it:
			Log.log(DT, 3, "Parent context ("+sContextParent+") doesn't exist, so create it.");
			bReturn = createContext(portalConn, sContextParent);
		}//end catch()
		if(bReturn)
		{
			//try to create the context:
			try
			{
				portalConn.createObject(sContext, "organizationalUnit", null);
				Log.log(DT, 3, "\tSuccess creating: "+sContext);
			}//end try
			catch(Exception e)
			{
				bReturn = false;
				// "-606" and "error code 68" both mean the entry already exists.
				if(-1 != e.getLocalizedMessage().indexOf("-606") || -1 != e.getLocalizedMessage().indexOf("error code 68"))
					Log.log(DT, 3, "Context \""+sContext+"\" already exists.");
				else
					Log.log(DT, 1, e);
			}//end catch()
		}//end if
		return bReturn;
	}//end createContext(PortalConnection, String)
	
	/**
	 * Get the Portal connection that was either passed in the Hashtable, or new one created and stored in the Hashtable:
	 * 
	 * @param h Hashtable containing the user-entered values.
	 */
	public static PortalConnection getPortalConnection(Hashtable h)
	{
		PortalConnection
			portalConn = null;
		//first see if we've already created a PortalConnection:
		Object
			oConn = h.get(SETTING_PORTAL_CONNECTION);
		//if the session object either doesn't exist, or it's not a PortalConnection, then create a connection:
		if(null != oConn && oConn instanceof PortalConnection)
			portalConn = (PortalConnection)oConn;
		else
		{
			try
			{
				//make the connection:
				String
					sServer = DirectoryConfigAuthenticate.getLDAPServer(h),
					sPort = DirectoryConfigAuthenticate.getLDAPServerPort(h);
				if(null != sServer && null != sPort)
				{
					boolean
						bSSL = DirectoryConfigAuthenticate.getLDAPServerSSL(h);
					// A missing admin DN or password throws here. The catch below then returns
					// null.
					String
						sAdminDN = h.get(PARAMETER_ADMIN_DN).toString(),
						sAdminPassword = h.get(PARAMETER_ADMIN_PASSWORD).toString();
					PortalConnection
						newConn = new PortalConnection(sServer+":"+sPort, sAdminDN, sAdminPassword, bSSL);
					//log in with the admin credentials:
					newConn.login();
					//save the object:
					h.put(SETTING_PORTAL_CONNECTION, newConn);
					portalConn = newConn;
				}//end if
			}//end try
			catch(java.lang.Throwable t)
			{
				// The entry is removed on failure so that the next call tries a fresh connection.
				h.remove(SETTING_PORTAL_CONNECTION);
				Log.log(DT, 1, t);
			}//end catch()
		}//end else
		return portalConn;
	}//end getPortalConnection(Hashtable)
	
	private static String getResourceString(String sKey)
	{
		if(null == m_locale)
			m_locale = java.util.Locale.getDefault();
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com.novell.vo.configManager.directoryConfig.DirectoryConfig",m_locale);
		return bundle.getString(sKey);
	}//end getResourceString(String)
}//end class
