/*
 * Expands %name% macros in portal strings. parseMacroString scans for pairs of % signs and passes
 * each inner name to getMacroValue. That method turns an empty name into a literal %, sends names
 * starting with * to getPortalMacro for built-in values such as credentials, DNs, version, server
 * host and address, and Macro portal settings, and reads any other name as a directory attribute
 * through the session's connection. Attribute results, including placeholders for misses, are
 * cached per session, or in one static table shared by every session whose state is set and not
 * StateLoggedIn. The static initializer registers a listener that clears the per-session cache.
 */
package com.novell.vo.serviceProviders;

import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.authentication.LDAPCredentials;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.configManager.NPSVersion;
import com.novell.vo.debug.Debug;
import com.novell.vo.gadgetManager.GadgetManager;
import com.novell.vo.sessionManager.PortalSession;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Hashtable;

public class NPSMacroParser
{
		
	static NPSMacroLogoutMethod logout = null;
	
	/**
	 * Attribute cache shared by every session whose state is set and not StateLoggedIn;
	 * resetPublicCache swaps it for an empty one.
	 */
	static Hashtable publicUserHash = new Hashtable();
	
	
	/**
	 * Runs once when the class loads, so the cache-clearing listener is registered a single time.
	 */
	static
	{
		logout = new NPSMacroLogoutMethod();
		AuthenticationManager.addAuthenticationListener(logout);
	}
		
	/**
	 * Finds and replaces portal macro variables embedded in macro string.
	 * 		 
	 * @param value The macro string	 
	 * @param session The requesters PortalSession	
	 * @param returnPasswordIfPortalPassMacro if set to false will not returns password in macro parsing
	 * @return String returns the portal string with portal variables replaced
	 */

	public static String parseMacroString(String value, PortalSession session, boolean returnPasswordIfPortalPassMacro)
	{		
		int startMacro;
		int endMacro;
		String macroValue;	

		if (value != null)
		{			
			if ((startMacro = value.indexOf("%")) != -1)
			{																	
				// For example, "Hi %*portaluser%!" for user bob gives start 3 and end 15, and the
				// inner "*portaluser" resolves to "bob", so the result is "Hi bob!".
				do {																	
					if ((endMacro = value.indexOf("%", startMacro + 1)) != -1)
					{								
						
						macroValue = getMacroValue(value.substring(startMacro + 1, endMacro), session, returnPasswordIfPortalPassMacro);						
													
						// A null result leaves the text unchanged; the next search then begins at
						// its closing %, which becomes the next candidate opening.
						if (macroValue != null)
						{
							if (endMacro < value.length())
							{
								value = value.substring(0, startMacro) + macroValue + value.substring(endMacro + 1);							
							}				
							else
							{
								value = value.substring(0, startMacro) + macroValue;
							}						
						}
					}					
				} while (((startMacro + 1 < value.length()) && (startMacro = value.indexOf("%", startMacro + 1)) != -1));				
			} 	
		}												
		return value;		
	}
	
	private static String getMacroValue(String value, PortalSession session, boolean returnPassword)
	{
		String macroValue = null;			
		
		if (value.length() == 0)
		{
			macroValue = "%";
		}
		else if (value.substring(0,1).equals("*"))
		{
			macroValue = getPortalMacro(value.substring(1), session, returnPassword);			
		}
		else
		{	
			String state = null;
			if (session != null)
			{
				state = (String)session.getAttribute("System.CurrentState");			
			}
			
			Hashtable cacheHash = null;
			
			// A missing state counts as logged in; such a session with no cache yet gets a new
			// table below.
			if (state == null || state.equals("StateLoggedIn"))
			{
				if (session != null)
				{
					cacheHash = (Hashtable)session.getAttribute("NPSMACROCACHE");
				}
			}
			else
			{
				cacheHash = publicUserHash;
			}							
							
			if (cacheHash != null)
			{				
				macroValue = (String)cacheHash.get(value);								
			}
					
			
			if (macroValue == null)
			{
				//objectName is literal macro adapter name
				String objectName = null;
				String attributeName = null;
	
				//If there is a ";" in the attribute name then an adapter name is specified
				int adapterNameIndex = value.indexOf(";");
				// Text before the first ; is the DN of the object to read; without a ;, the index
				// is -1 and substring(0) keeps the whole name as an attribute of the user's own
				// entry.
				if (adapterNameIndex != -1)
				{
					objectName = value.substring(0, adapterNameIndex);
					attributeName = value.substring(adapterNameIndex + 1);	
				}
				else
				{
					// no adapter name, the attribute is read from the user's own object
					objectName = null;
					attributeName = value.substring(adapterNameIndex + 1);
				}				
				
				macroValue = getMacroAttribute(objectName, attributeName, session);
				
				if (session != null)
				{
					if (cacheHash == null)
					{
						cacheHash = new Hashtable();						
					}
					
					// Misses are stored as the literal "%name%", so this call returns null but
					// later hits return the unchanged macro text.
					if (macroValue != null)
					{
						cacheHash.put(value, macroValue);
					}
					else
					{
						cacheHash.put(value, "%" + value + "%");
					}
					
					// The shared table is changed in place; only a per-session table needs storing
					// in the session.
					if (cacheHash != publicUserHash)
					{
						session.setAttribute("NPSMACROCACHE", cacheHash);
					}
				}								
			}
		}
										
		return macroValue;					
	}
	
	private static String getPortalMacro(String macroName, PortalSession session, boolean returnPassword)
	{
		String macroValue = null;	
		
		// Credentials need a session; portalpass yields the password only when returnPassword is
		// true, and otherwise stays null.
		if (session != null && (macroName.equals("portaluser") || macroName.equals("portalpass")))
		{			
			LDAPCredentials creds = AuthenticationManager.getCurrentCredentials(session);
						
			if (creds == null)
			{
				return null;
			}
					
			if (macroName.equals("portalpass") && returnPassword)
			{												
				macroValue = creds.getPassword();																	
			}
			else if (macroName.equals("portaluser"))
			{				
				macroValue = creds.getUserName();						
			}
		}
		else if (macroName.equals("systemtime"))
		{
			macroValue = new Date().toString();	
		}
		else if (macroName.equals("communitypagename"))
		{			
			macroValue = ConfigManager.getCommunityPageName(session);	
		}
		else if (macroName.equals("userdn") || macroName.equals("fullldapuserdn"))
		{									
			PortalConnection portalCon = AuthenticationManager.getConnection(session);
			
			if (portalCon != null)
			{
				macroValue = portalCon.getUsername();
			}		
		}
		else if (macroName.equals("fullndsuserdn"))
		{									
			PortalConnection portalCon = AuthenticationManager.getConnection(session);
			
			if (portalCon != null)
			{
				// Dots replace every comma of the full DN, so cn=bob,ou=sales gives
				// cn=bob.ou=sales.
				macroValue = portalCon.getUsername().replace(',','.');
			}		
		}		
		else if (macroName.equals("ndsuserdn") || macroName.equals("ldapuserdn"))
		{									
			// Keeps only the value after each = and joins the values with . or ,:
			// cn=bob,ou=sales,o=acme gives bob.sales.acme or bob,sales,acme; when userdn is null,
			// the macro name itself is returned.
			String fqdn = getPortalMacro("userdn", session, false);
			if (fqdn == null) macroValue = macroName;
			else
			{
				String delimITer = ".";
				if (macroName.equals("ldapuserdn"))
		        {
				   delimITer = ",";
		        }
				int indexStart = fqdn.indexOf("=") ;
				int indexEnd = fqdn.indexOf(",");

				macroValue = fqdn.substring(indexStart+1, indexEnd);

				// Each pass finds the next = after the last comma; when no comma follows, the rest
				// of the DN becomes the final value and the loop ends.
				while (indexEnd != -1)
				{
					indexStart=fqdn.indexOf("=", indexEnd);
					indexEnd = fqdn.indexOf(",", indexStart);

					if (indexEnd == -1)
					{
						macroValue += delimITer+fqdn.substring(indexStart+1, fqdn.length());
						break;
					}
					macroValue += delimITer+fqdn.substring(indexStart+1, indexEnd);			
				}
			}						
		}
		else if (macroName.equals("versionmajor"))
		{
			macroValue = String.valueOf(NPSVersion.getPortalVersion().getMajor());					
		}
		else if (macroName.equals("versionminor"))
		{
			macroValue = String.valueOf(NPSVersion.getPortalVersion().getMinor());
		}
		else if (macroName.equals("versionrevision"))
		{
			macroValue = String.valueOf(NPSVersion.getPortalVersion().getRevision());
		}
		else if (macroName.equals("versioninfo"))
		{
			macroValue = NPSVersion.getPortalVersion().getInformation();			
		}
		else if (macroName.equals("portalversion"))
		{
			macroValue = (NPSVersion.getPortalVersion().toString());							
		}
		else if (macroName.equals("serverdns"))
		{			
			macroValue = GadgetManager.getPortalHostname(session);			
		}
		else if (macroName.equals("serverdnsnoport") || macroName.equals("reqservername"))
		{			
			macroValue = getServerName(session);			
		}
		else if (macroName.equals("serverip"))
		{
			try
			{
				String addrStr = InetAddress.getLocalHost().getHostAddress();
				// A loopback address is not used; the lookup then falls through to the configured
				// location.
				if (addrStr != null && !addrStr.equalsIgnoreCase("127.0.0.1"))
				{
					macroValue = addrStr;
				}
			}
			catch (UnknownHostException e)
			{
			}
			
			if (macroValue == null)
			{
				String addrStr = ConfigManager.getMyLocation(null);
				if ((addrStr != null) && (addrStr.indexOf("127.0.0.1") == -1))
				{
					// Take the host part of the location URL
					int start = addrStr.indexOf("//") + 2;
					int end = addrStr.indexOf(":", start);

					if (end == -1)
					{
						end = addrStr.indexOf("/", start);
					}
					
					if (end != -1)
					{												
						macroValue = addrStr.substring(start, end);
					}
					else
					{
						macroValue = addrStr.substring(start);
					}
				}
				else
				{			 
					// As a last resort, the portal hostname, minus any port, is resolved through
					// DNS.
					try
					{
						InetAddress address = InetAddress.getByName(getServerName(session));

						macroValue = address.getHostAddress();
					}
					catch (java.net.UnknownHostException e)
					{
						Debug.log("NPSMacroParser", e);
					}
				}
			}
		}		
		
		// Any name starting with Macro that matched nothing above is read as the portal setting of
		// that exact name.
		if (macroValue == null && macroName.startsWith("Macro"))
		{		
			macroValue = ConfigManager.getPortalSetting(macroName);								
		}

		return macroValue;		
	}

	private static String getServerName(PortalSession session)
	{
		String value = GadgetManager.getPortalHostname(session);			

		// Strips a port, so host:8080 gives host; a colon at index 0 is kept.
		if ((value != null) && (value.indexOf(":") > 0))
		{
			value = value.substring(0,value.indexOf(":"));
		}
		return value;	
	}

	private static String getMacroAttribute(String objectName, String attribute, PortalSession session)
	{
		if (session == null)
		{
			return null;
		}
	
		String accountDN = objectName;		
		
		// With no object DN, the attribute is read from the session user's DN.
		if (accountDN == null)
		{					
			accountDN = session.getUserDN();			
		}
		
		String macroValue = null;		
		PortalConnection portalCon = AuthenticationManager.getConnection(session);		
		
		try
		{
			// Without a connection, or when the directory read fails, the result is null, which
			// the caller caches as a miss.
			if (portalCon != null)
			{
				macroValue = portalCon.readStringAttribute(accountDN, attribute);
			}
		}
		catch (PortalDirectoryException de)
		{
			Debug.log("NPSMacroParser - failed to find attribute", de);
		}		

		return macroValue;		
	}
	
	public static void resetPublicCache()
	{
		// Replaces the table rather than clearing it; per-session caches are untouched.
		publicUserHash = new Hashtable();
	}
}
