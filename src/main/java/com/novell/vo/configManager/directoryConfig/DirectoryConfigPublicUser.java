package com.novell.vo.configManager.directoryConfig;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.authentication.PortalObjectAttribute;
import com.novell.vo.configManager.ObjectConfig;
import com.novell.vo.configManager.ObjectConfigRecord;
import com.novell.vo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

//------------------------------------------------------------------------------
// Class			:	DirectoryConfigPublicUser
//
// Description	:	Implements DirectoryConfigInterface
//
// Description	: If the Wizard is performing an upgrade, the information for this
//				: step is mostly obtained from the PCO. This information is not
//				: written to the Wizard's context unless it is updated. If the
//				 : user is updating the public user information, or creating a 
//				: new one, the user's dn, password, etc. is written to the Wizard's
//				: context
//------------------------------------------------------------------------------
public class DirectoryConfigPublicUser implements DirectoryConfigInterface {

	// Progress and summary keys
	private static final String KEY_PROGRESS = "Progress_PublicUser";
	private static final String KEY_SUMMARY = "Summary_PublicUser";
	
	// Parameters
	private static final String PARAMETER_ACTION = "ACTION";


	// Actions
	private static final String ACTION = "PublicUser";
	private static final String ACTION_CREATE_PUBLIC_USER = "QueryCreate";
	private static final String ACTION_CREATE_CONTEXT = "QueryCreateContext";

	private static final String XSL_FILE = "/portal/services/com.novell.vo.configManager.directoryConfig.DirectoryConfigWizard/skins/default/devices/default/DirectoryConfigPublicUser.xsl";

	// Submits
	private static final String SUBMIT_NEXT = "NEXT";


	// Settings parameters
	private static final String PARAMETER_PUBLIC_USER_DN = "PARAMETER_PUBLIC_USER_DN";
	private static final String PARAMETER_PUBLIC_USER_CONTAINER_DN = "PARAMETER_PUBLIC_USER_CONTAINER_DN";
	private static final String PARAMETER_PUBLIC_USER_PASSWORD = "PARAMETER_PUBLIC_USER_PASSWORD";

	// Errors
	private static final String ERROR_NO_PUBLIC_USER_DN = "ERROR_NO_PUBLIC_USER_DN";
	private static final String ERROR_NO_PUBLIC_USER_PASSWORD = "ERROR_NO_PUBLIC_USER_PASSWORD";
	private static final String ERROR_ACCESSING_DIRECTORY = "ERROR_ACCESSING_DIRECTORY";
	private static final String ERROR_BAD_CONTEXT = "ERROR_BAD_CONTEXT";
	private static final String ERROR_BAD_DN_FORMAT = "ERROR_BAD_DN_FORMAT";
	private static final String ERROR_WRONG_PASSWORD = "ERROR_WRONG_PASSWORD";
	private static final String ERROR_DN_CONFLICTS = "ERROR_DN_CONFLICTS";
	private static final String ERROR_CREATING_PUBLIC_USER = "ERROR_CREATING_PUBLIC_USER";

	// Error queries in place of errors. generate different UI widgets
	private static final String QUERY_CREATE_CONTEXT = "QUERY_CREATE_CONTEXT";
	private static final String QUERY_CREATE_USER = "QUERY_CREATE_USER";

	// Other
	private static final String XML_TAG_ERROR = "ERROR";

	// LDAP attributes
	public static final String ATTR_USER_PASSWORD = "userPassword";
	public static final String ATTR_SURNAME = "sn";

	// Public user's CN
	public static final String CN_PUBLIC_USER_CN_DEFAULT = "cn=publicUser";

	// Public.xml file
	private static final String PUBLIC_USER_CONFIG_FILE = "portal/public.xml";

	// debug tag
	private static final String DT = "DirectoryConfigPublicUser";

	// Error is valid when displaying the xml to the page otherwise it is null
	String m_sError = null;

	// Local vars for public user information
	String m_sPublicUserDN = "";
	String m_sPublicUserPassword = null;

	// locale
	private static Locale m_locale = null;

	
	
	//------------------------------------------------------------------------------
	// Name				:	getActionNames()
	//
	// Description	:	Get the actionNames that this class uses
	//
	// Parameters	:	none
	//
	// Returns		:	String[]
	//------------------------------------------------------------------------------
public String[]  getActionNames()
	{
		return new String[]{
		ACTION	
		};
	}

	//------------------------------------------------------------------------------
	// Name			:	getData()
	//
	// Description	:	Implements DirectoryConfigInterface.getData()
	//
	// Parameters	:	request, settings
	//
	// Returns		: String
	//------------------------------------------------------------------------------
	public String getData(HttpServletRequest request, Hashtable settings)
		{
		// Set the locale
		if (null != request)
			{
				m_locale = request.getLocale();
			}
		// Return object
		String sXML = null;

		// If request is null fill in the information for the
		// public user
		if (null == request)
			{
						// Only do this if we are not doing an upgrade
						if (false == DirectoryConfigPCO.upgradingPCO(null, settings))
							{


							// If the DN and password have not been set in the settings
							// generate the DN and password and put them into settngs
							if ((null == m_sPublicUserDN) || (0 == m_sPublicUserDN.length()))
								{
								// The default DN places the public user beside the PCO, e.g. a PCO
								// at "cn=pco,o=portal" gives "cn=publicUser,o=portal".
								m_sPublicUserDN = CN_PUBLIC_USER_CN_DEFAULT + "," + PortalConnection.getObjectParent(DirectoryConfigPCO.getPCODN(settings));
									// Write to context
									settings.put(PARAMETER_PUBLIC_USER_DN, m_sPublicUserDN);
								}

							// Only a null password triggers generation; an empty string left by
							// reset() or the form is kept as is.
							if (null == m_sPublicUserPassword)
								{
									m_sPublicUserPassword = DirectoryConfigLDAP.generateRandomPassword();
									// Write to context
									settings.put(PARAMETER_PUBLIC_USER_PASSWORD, m_sPublicUserPassword);
								}

							// See if the object exists, if not create
							PortalConnection portalConnection = DirectoryConfigLDAP.getPortalConnection(settings);

							// A failed GUID lookup is taken to mean the user is absent, so any
							// lookup error leads to a create attempt.
							try
								{
								// Attempt to access the public user's GUID
								portalConnection.getObjectGUID(m_sPublicUserDN);
								}
							// If it fails then create the public user
							catch (Exception ep)
								{
								// A create failure here is only logged; the UI pass still
								// validates the DN and can offer another user.
								try
									{
									createUser(portalConnection,
														 m_sPublicUserDN,
														 m_sPublicUserPassword);
									}
								catch (Exception ee)
									{
									// User will still have the opportunity to specify a different
									// user from the UI if this fails
									Log.log(DT, 1, "Failed to create public user: " + m_sPublicUserDN);
									// This logs the lookup exception ep, not the create exception
									// ee.
									Log.log(DT, 1, ep);
									}
								}
							}
			}
		// If the user clicked a link
		else
			{
				// Each request starts with no error, so a stale error never shows on a fresh page.
				m_sError = null;

					// If we are upgrading
					if (true == DirectoryConfigPCO.upgradingPCO(null, settings))
						{
							// On upgrade only the DN is read from the PCO; the password field and
							// the settings are left untouched.
							try
								{
								// Just read the information in from the PCO
								m_sPublicUserDN = DirectoryConfigPCO.getPCO(settings).getPublicUserName();
								}
							catch (Exception e)
								{
									Log.log(DT, 1, e);
								}
						}
					// If the user clicked next
					else if (null != request.getParameter(SUBMIT_NEXT))
						{

						// The UI sends the QueryCreate action after the QUERY_CREATE_USER prompt,
						// so the user fields already hold the validated DN and password.
						if (ACTION_CREATE_PUBLIC_USER.equals(request.getParameter(PARAMETER_ACTION)))
							{
							try
								{
								// Get the PortalConnection
								PortalConnection portalConnection = DirectoryConfigLDAP.getPortalConnection(settings);

								// Attempt to create the public user
								createUser(portalConnection,
													 m_sPublicUserDN,
													 m_sPublicUserPassword);

								// Set the new DN in the settings
								setSettings(settings);
								}
							// If we fail to create the public user, then prompt the user to
							// enter new credentials in the UI
							catch (Exception e)
								{
								Log.log(DT, 1, "Failed to create public user: " + m_sPublicUserDN);

								Log.log(DT, 1, e);

								// The page is shown again with the error, letting the user enter
								// other credentials.
								m_sError = ERROR_CREATING_PUBLIC_USER;
								// Query the user for create
								sXML = getXML();
								}
							}
						else if (ACTION_CREATE_CONTEXT.equals(request.getParameter(PARAMETER_ACTION)))
							{
								// Get the PortalConnection
								PortalConnection portalConnection = DirectoryConfigLDAP.getPortalConnection(settings);

								// Create the container
								if (DirectoryConfigLDAP.createContext(portalConnection, PortalConnection.getObjectParent(m_sPublicUserDN )  ))
									{
										// Validate the new information
										if (false == validateParameters(settings))
											{
												// createContext succeeded, but the user may still be
												// absent or mismatched, so the page reappears with
												// the new query or error.
												sXML = getXML();
											}
										else
											{
												setSettings(settings);
											}
									}
								else
									{
										// Set the error value so the UI can prompt the user
										m_sError = ERROR_BAD_CONTEXT;

										sXML = getXML();
									}
							}
						else
							{
							// Reads the form and normalizes the DN before validation compares it
							// against the directory.
							getParameters(request, settings);

							// Validate the new information
							if (false == validateParameters(settings))
							{
								sXML = getXML();
							}
						else
							{
								setSettings(settings);
							}
							}
						}
				// Otherwise the page was not submitted
					else
						{
						// The public user's credentials are auto generated
						m_sPublicUserDN = CN_PUBLIC_USER_CN_DEFAULT + "," + PortalConnection.getObjectParent(DirectoryConfigPCO.getPCODN(settings));
						// Every unsubmitted visit makes fresh credentials, replacing any values
						// restored by reset().
						m_sPublicUserPassword = DirectoryConfigLDAP.generateRandomPassword();

						// For a typical install, try to create the public user
							if (DirectoryConfigType.TYPE_TYPICAL.equals(DirectoryConfigType.getConfigType(settings)))
								{
										// Get the PortalConnection
										PortalConnection portalConnection = DirectoryConfigLDAP.getPortalConnection(settings);

										try
											{
											// Attempt to create the public user
											createUser(portalConnection,
																 m_sPublicUserDN,
																 m_sPublicUserPassword);
											}
										catch (Exception e)
											{
											Log.log(DT, 1, "Failed to create public user: " + m_sPublicUserDN);
											// Throws NullPointerException if PARAMETER_ADMIN_DN is
											// absent from settings.
											Log.log(DT, 1, "   with user: " + settings.get("PARAMETER_ADMIN_DN").toString());
											Log.log(DT, 1, "   on tree: " + DirectoryConfigAuthenticate.getLDAPServer(settings) + ":" + DirectoryConfigAuthenticate.getLDAPServerPort(settings));
											Log.log(DT, 1, e);
											}

											// Settings are written even when creation failed, so a
											// typical install never shows this page.
											setSettings(settings);
								}
							else
								{
									// A custom install shows the page with the generated
									// credentials for the user to confirm or change.
									sXML = getXML();
								}
						}
			}
		
		// Null tells the wizard this step needs no page and it may move on.
		return sXML;
	}
	
	//------------------------------------------------------------------------------
	// Name			:	doConfig()
	//
	// Description	:	implements	DirectoryConfigInterface.doConfig()
	//
	// Parameters	:	settings
	//
	// Returns		:	none
	//------------------------------------------------------------------------------
	public SummaryItem doConfig(Hashtable settings)
		{
		// If we are not upgrading
		if (null == DirectoryConfigPCO.getOldPCOVersion(settings))
			{
				// The config data is read from portal/public.xml under the install path.
				File file = new File(DirectoryConfigWizard.getInstallPath(settings),PUBLIC_USER_CONFIG_FILE);

				// Add the config node to portal directory
				addPublicUserSettings(DirectoryConfigLDAP.getPortalConnection(settings),
															m_sPublicUserDN,
															DirectoryConfigPCO.getPCOGUID(settings),
															file);
			}


		// No summary item is returned; setSettings already added the summary entry.
		return null;
	}

	//------------------------------------------------------------------------------
	// Name			:	getProgress()
	//
	// Description	: implements DirectoryConfigInterface.getProgress()
	//
	// Parameters	:	none
	//
	// Returns		:	String
	//------------------------------------------------------------------------------
	public String getProgress()
		{
		// Return the progress string
		return getResourceString(KEY_PROGRESS);
		}

	//------------------------------------------------------------------------------
	// Class			:	reset()
	//
	// Description	: implements DirectoryConfigInterface.reset()
	//
	// Parameters	:	settings
	//
	// Returns		: none
	//------------------------------------------------------------------------------
	public void reset(Hashtable settings)
		{
		// Reset the local variables;
		m_sError = null;
		// An empty DN, not null, is the unset state, matching the length check in getData.
		m_sPublicUserDN = "";
		m_sPublicUserPassword = null;

		// Settings win over defaults so values carry across wizard restarts.
		String sPublicUserDN = (String) settings.get(PARAMETER_PUBLIC_USER_DN);
		// If the public user DN is set
		if (null != sPublicUserDN)
			{
			m_sPublicUserDN = sPublicUserDN;
			}

		String sPublicUserPassword = (String) settings.get(PARAMETER_PUBLIC_USER_PASSWORD);
		// If the public user password is set
		if (null != sPublicUserPassword)
			{
			m_sPublicUserPassword = sPublicUserPassword;
			}
		}

	//------------------------------------------------------------------------------
	// Class			:	getXML()
	//
	// Description	: Returns the page XML
	//
	// Parameters	:	none
	//
	// Returns		:	String
	//------------------------------------------------------------------------------
	private String getXML()
		{
		String sXML = null;

		String sXStyleSheet = XSL_FILE;

		// Prep the XML string
		sXML = "<?xml version=\"1.0\"?>";
		sXML += "<?xml-stylesheet type=\"text/xsl\" href=\"" + sXStyleSheet +  "\"?>";

		// Open this page's ACTION tag
		sXML += "<" + ACTION + ">";

		// If there is an error display it
		if (null != m_sError)
			{
			// The error key goes out raw; the stylesheet maps keys such as QUERY_CREATE_CONTEXT to
			// widgets and text.
			sXML += "<" + XML_TAG_ERROR + "><![CDATA[" + m_sError + "]]></" + XML_TAG_ERROR + ">";

			// If the error is that the path does not exist
			// prepopulate the text field with the invalid path
			if (QUERY_CREATE_CONTEXT.equals(m_sError))
				{
				// For a missing container the parent of the entered DN is prefilled so the user
				// can confirm creating it.
				sXML += "<" + PARAMETER_PUBLIC_USER_CONTAINER_DN + "><![CDATA[" + PortalConnection.getObjectParent(m_sPublicUserDN) + "]]></" + PARAMETER_PUBLIC_USER_CONTAINER_DN + ">";

				}
			}

		// Show the public user dn
		sXML += "<" + PARAMETER_PUBLIC_USER_DN + "><![CDATA[" + m_sPublicUserDN + "]]></" +PARAMETER_PUBLIC_USER_DN+ ">";

		// Show the public user password
		sXML += "<" + PARAMETER_PUBLIC_USER_PASSWORD + "><![CDATA[" + m_sPublicUserPassword + "]]></" +PARAMETER_PUBLIC_USER_PASSWORD+ ">";


		// Close the ACTION tag
		sXML += "</" + ACTION + ">";

		// Return the XML
		return sXML;
		}

	//------------------------------------------------------------------------------
	// Class			:	getParameters()
	//
	// Description	:	Gets the parameters from the request into local variables
	//
	// Parameters	:	request,
	//							settings
	//
	// Returns		:	none
	//------------------------------------------------------------------------------
	private void getParameters(HttpServletRequest request, Hashtable settings)
		{
		// Always defined
		m_sPublicUserDN = DirectoryConfigWizard.getParameter(request, PARAMETER_PUBLIC_USER_DN);

		// Get the PortalConnection
		try
			{
			// Normalization is best effort; on failure the DN stays as typed.
			PortalConnection portalConnection = DirectoryConfigLDAP.getPortalConnection(settings);
			if (null != portalConnection)
				{
					m_sPublicUserDN = portalConnection.normalizeObjectDN(m_sPublicUserDN);
				}
			}
		catch (Exception e)
			{
			Log.log(DT, 1, e);
			}
		// The password is taken as entered, with no trimming or check here.
		m_sPublicUserPassword = DirectoryConfigWizard.getParameter(request, PARAMETER_PUBLIC_USER_PASSWORD);
		}

	//------------------------------------------------------------------------------
	// Class			:	setSettings()
	//
	// Description	:	Write the local variables to the settings
	//
	// Parameters	:	settings
	//
	// Returns		:	none
	//------------------------------------------------------------------------------
	private void setSettings(Hashtable settings)
		{
		// Settings keep the password in plain text for later steps.
		settings.put(PARAMETER_PUBLIC_USER_DN, m_sPublicUserDN);
		settings.put(PARAMETER_PUBLIC_USER_PASSWORD, m_sPublicUserPassword);

		// Add to the summary
		DirectoryConfigWizard.addSummaryItem(settings,
																				 ACTION,
																				 getResourceString(KEY_SUMMARY),
																				 m_sPublicUserDN);
		}

	//------------------------------------------------------------------------------
	// Class			:	validateParameters()
	//
	// Description	: Validates that the public user is correctly configured
	//
	// Parameters	:	settings
	//
	// Returns		:	boolean
	//------------------------------------------------------------------------------
	private boolean validateParameters(Hashtable settings)
		{
		// Any path that doesn't set bValid leaves exactly one error key in m_sError.
		boolean bValid = false;

		// Make sure the public user DN is specified
		if ((null != m_sPublicUserDN) && (0 < m_sPublicUserDN.length()))
			{
			// Make sure public user password is specified
			if ((null != m_sPublicUserPassword) && (0 < m_sPublicUserPassword.length()))
				{
				// Get the PortalConnection
				try
					{
					PortalConnection portalConnection = DirectoryConfigLDAP.getPortalConnection(settings);

					// A DN with no parent yields null or empty and is reported as a bad DN format.
					String sParentContext	=	PortalConnection.getObjectParent(m_sPublicUserDN);

					if ((null != sParentContext) && (0 < sParentContext.length()))
						{
						try
							{
							// Throws if the parent context does not exist
							portalConnection.getObjectType(sParentContext);
							
									// Reaching here means the container exists; next the user
									// entry itself is checked.
									try
										{
										// Check to see if an entry exists at the public user's dn
										String sType = portalConnection.getObjectType(m_sPublicUserDN);

										// if the object is a generic inetOrgPerson
										if ("inetOrgPerson".equals(sType))
											{
												// if the password is correct)
												if (true == portalConnection.verifyPassword(m_sPublicUserDN, m_sPublicUserPassword, null))
													{
													// An existing inetOrgPerson is reused only if the
													// given password binds.
													bValid = true;
													}
												// The password is wrong
												else
													{
														m_sError = ERROR_WRONG_PASSWORD;
													}
											}
										// Else they entry conflicts with public user
										else
											{
											// Any other object type at this DN can't serve as the
											// public user.
											m_sError = ERROR_DN_CONFLICTS;
											}
										}
									// An entry does not exist
									catch (Exception e)
										{
											// Check to see if the user dn conflicts with the pco
											if (DirectoryConfigPCO.getPCODN(settings).equalsIgnoreCase(m_sPublicUserDN))
												{
												// A public user DN equal to the PCO DN would collide
												// once the PCO is created, even though it doesn't
												// exist yet.
												m_sError = ERROR_DN_CONFLICTS;
												}
											else
												{
												// Prompt user to create user
												m_sError = QUERY_CREATE_USER;
												}
										}


							}
						catch (Exception e)
							{
							// Every failure of the parent lookup counts as a missing container,
							// not only absence.
							Log.log(DT, 1, e);
							// Container does not exist prompt to create
							m_sError = QUERY_CREATE_CONTEXT;
							}
					}
				else
					{
					m_sError = ERROR_BAD_DN_FORMAT;
					}
			}
		catch (Exception e)
			{
			Log.log(DT, 1, e);


				// This covers failures getting the connection or parsing the DN.
				m_sError = ERROR_ACCESSING_DIRECTORY;


			}
			}
			else
				{
				m_sError = ERROR_NO_PUBLIC_USER_PASSWORD;
				}
			}
		else
			{
			m_sError = ERROR_NO_PUBLIC_USER_DN;
			}

		return bValid;
		}


	private static void addPublicUserSettings(PortalConnection portalConnection, 
																								String sPublicUserDN, 
																								String sPCOGUID, 
																								File fPublicUserConfig)
		{
			try
				{
				// Normalization failure is tolerated at level 2; the raw DN is used.
				sPublicUserDN = portalConnection.normalizeObjectDN(sPublicUserDN);
				}
			catch (Exception e)
				{
					Log.log(DT, 2, e);
				}

			try
				{
				// Get the Public user's GUID
				String sGUID = portalConnection.setObjectGUID(sPublicUserDN);

				// Create a new object config to be used with the bhConfig data
				ObjectConfig objectConfig = new ObjectConfig(sPCOGUID, sPublicUserDN, "bhConfig");

				// Create the ObjectConfigRecord
				ObjectConfigRecord objectConfigRecord = getbhConfig(sGUID, sPCOGUID, fPublicUserConfig);
																								
				// Write the bhConfig to ldap
				objectConfig.writeRecord(portalConnection, objectConfigRecord);

				}
			catch (Exception e)
				{
				// Errors are only logged, so doConfig never fails the wizard over this record.
				Log.log(DT,	1,	e);
				}
		}

	//------------------------------------------------------------------------------
	// Name				: getbhConfig()
	//
	// Description	: Creates an ObjectConfigRecord for the bhConfig
	//
	// Parameters	:	sGUID						Public user's GUID
	//							sPCOGUID				PCO pubic guid
	//							fPublicUserConfig	The public.xml file
	//
	// Returns		: ObjectConfigRecord
	//------------------------------------------------------------------------------
	private static ObjectConfigRecord getbhConfig(String sGUID, String sPCOGUID, File fPublicUserConfig)
		{

		// Create the new ObjectConfigRecord
		ObjectConfigRecord objectConfigRecord = new ObjectConfigRecord();

		// Type of bhConfig
		objectConfigRecord.setType(7);

		// Add the PCO public
		objectConfigRecord.setPCO(sPCOGUID);

		// Add the publicUser's GUID
		objectConfigRecord.setObjectGUID(sGUID);

		// Gadget ID not used
		objectConfigRecord.setGadgetID(0);

		// Scheme ID not used
		objectConfigRecord.setSchemeID(0);

		// Add the config data
    try
    	{
    	// Create a file stream for the config file
      FileInputStream fileInputStream = new FileInputStream(fPublicUserConfig);

      // Get the size of the file
      int iBytesToRead =(int)fPublicUserConfig.length();
      // Sized from File.length(); a file of 2 GB or more overflows the int cast.
      byte[] bB = new byte[iBytesToRead];

      // Read the file
      fileInputStream.read(bB);

      // Add the data to the ObjectConfigRecord
      objectConfigRecord.setRecordData(bB);
    	}
    catch (Exception e)
    	{
      // A missing or unreadable public.xml still returns a record, just without data.
      Log.log(DT, 1, e);
    	}

		// A single read() call may return fewer bytes than requested, leaving the tail zeroed.
		return objectConfigRecord;
		}


	//------------------------------------------------------------------------------
	// Name				:	createUser()
	//
	// Description	:	Creates the parent context if necessary
	//							Creates the public user object
	//
	// Parameters	:	portalConnection, sPublicUserDN, sPublicUserPassword
	//
	// Returns		:	none
	//------------------------------------------------------------------------------
	static void createUser(PortalConnection portalConnection,
														String sPublicUserDN,
														String sPublicUserPassword)
														throws	PortalDirectoryException
		{
			// Create the container
			DirectoryConfigLDAP.createContext(portalConnection, PortalConnection.getObjectParent(sPublicUserDN));

			// Add the password
	  	Vector vAttributes = new Vector();
			Vector vUserPassword = new Vector();
			byte[] pPasswordBytes;
			try
				{
					// UTF-8 bytes are sent because userPassword is stored as an octet string.
					pPasswordBytes = sPublicUserPassword.getBytes("UTF-8");
				}
			catch (Exception e)
				{
					Log.log(DT, 2, "Problem converting PublicUser password from string to array of UTF-8 bytes. (Doing without UTF-8)", e);
					pPasswordBytes = sPublicUserPassword.getBytes();
				}

			vUserPassword.add(pPasswordBytes);

			// Octet string syntax
			vAttributes.add(new PortalObjectAttribute(
				ATTR_USER_PASSWORD,
				PortalObjectAttribute.ATTR_TYPE_BYTE_ARRAY,
				vUserPassword));

			// Add sn attribute - required
			Vector vSurname = new Vector();
			// inetOrgPerson requires sn, so a fixed surname is supplied.
			vSurname.add("Portal Public User");

			vAttributes.add(new PortalObjectAttribute(
				ATTR_SURNAME,
				PortalObjectAttribute.ATTR_TYPE_STRING,
				vSurname));


			// Create the object
			portalConnection.createObject(sPublicUserDN, "inetOrgPerson", vAttributes);

			// Parent creation failure is not checked; createObject then throws
			// PortalDirectoryException.
			Log.log(DT, 3, "Created Public user: " + sPublicUserDN);
		}


	/**
	 * Returns null until this step has stored a DN.
	 */
	public static String getPublicUserDN(Hashtable settings)
		{
		return (String)settings.get(PARAMETER_PUBLIC_USER_DN);
		}

	public static String getPublicUserPassword(Hashtable settings)
		{
		return (String)settings.get(PARAMETER_PUBLIC_USER_PASSWORD);
		}
		
	private static String getResourceString(String sKey)
		{
			// m_locale is static, so the last request's locale serves all instances.
			if (null == m_locale)
				{
					// Get the server default
					m_locale = Locale.getDefault();
				}

			ResourceBundle rb = ResourceBundle.getBundle("com.novell.vo.configManager.directoryConfig.DirectoryConfig", m_locale);

			return rb.getString(sKey);
		}

	}
