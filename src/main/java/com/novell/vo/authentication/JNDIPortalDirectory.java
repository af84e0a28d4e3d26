package com.novell.vo.authentication;

import com.novell.service.ndssdk.jndi.ldap.ext.GetEffectiveRightsRequest;
import com.novell.service.ndssdk.jndi.ldap.ext.GetEffectiveRightsResponse;
import com.novell.vo.debug.Debug;
import com.sun.jndi.ldap.ctl.SortControl;
import com.sun.jndi.ldap.ctl.VirtualListViewControl;
import com.sun.jndi.ldap.ctl.VirtualListViewResponseControl;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.naming.AuthenticationNotSupportedException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.InvalidNameException;
import javax.naming.LimitExceededException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.OperationNotSupportedException;
import javax.naming.ServiceUnavailableException;
import javax.naming.SizeLimitExceededException;
import javax.naming.TimeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidAttributeIdentifierException;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SchemaViolationException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class JNDIPortalDirectory implements PortalDirectory, java.io.Serializable {

	private final static String DT = "JNDIPortalDirectory";

	/*	The authenticated state of the user's credentials. */
	private boolean m_bAuthenticated;

	/*	The disconnected state. */
	private boolean m_bDisconnected;

	/* The username. */
	private String m_sUsername;

	/* The base directory context. */
	private transient DirContext m_cx;

	/* The directory subcontext for the schema. */
	private transient DirContext m_cxSchema;

	/*	Hashtable list of user defined binary attributes. */
	private Hashtable m_htBinaryAttrs;

	/* The distinguished name for the schema. */
	private String m_sSchemaDN;

	/**
	 * Provider property holding the space-separated names of attributes to return as byte[].
	 */
	private static final String ENV_BINARY_ATTRS =
		"java.naming.ldap.attributes.binary";

	/**
	 * The maximum length of attribute values when writing to the
	 * directory.
	 */
	private final static int MAX_WRITE_SIZE = 63 * 1024;

	public JNDIPortalDirectory() {
		super();

		m_bAuthenticated = false;
		m_bDisconnected = false;
		m_sUsername = null;
		m_cx = null;
		m_cxSchema = null;
		m_htBinaryAttrs = new Hashtable();
		m_sSchemaDN = null;
	}

	/**
	 *  Authenticate to the directory using the provided username and
	 * password.
	 * 
	 * @param sHost The host name and optional port in the format "hostname"
	 * or "hostname:port".
	 * @param sUsername The LDAP distinguished name to bind the Directory with.
	 * @param sPassword The password credential needed to bind with the
	 * directory.
	 * @param bSSL True if SSL is to be used.
	 * @exception PortalDirectoryException If the authentication fails
	 */
	public void authenticate(
		String sHost,
		String sUsername,
		String sPassword,
		boolean bSSL)
		throws PortalDirectoryException {

		Hashtable environment = new Hashtable();

		environment.put(
			Context.INITIAL_CONTEXT_FACTORY,
			"com.sun.jndi.ldap.LdapCtxFactory");
		environment.put(
			Context.PROVIDER_URL,
			new StringBuffer().append("ldap://").append(sHost).toString());
		environment.put(Context.SECURITY_AUTHENTICATION, "simple");
		// With no principal or password, those keys are left out, and the provider binds with
		// whatever it is given.
		if (sUsername != null) {
			environment.put(Context.SECURITY_PRINCIPAL, sUsername);
		}
		if (sPassword != null) {
			environment.put(Context.SECURITY_CREDENTIALS, sPassword);
		}
		// Aliases are never dereferenced, so names always refer to the entries themselves.
		environment.put("java.naming.ldap.derefAliases", "never");

		if (bSSL == true) {
			environment.put(Context.SECURITY_PROTOCOL, "ssl");
		}
		try {
			// The connection is made before any state changes, so a failed bind leaves the earlier
			// fields as they were.
			if ((sUsername != null) && (sUsername.length() > 0)
				&& ((sPassword == null) || (sPassword.length() == 0))) {
				throw new AuthenticationException("No password supplied");
			}
			m_cx = new InitialLdapContext(environment, null);
			m_sUsername = sUsername;
			m_bAuthenticated = true;
			m_bDisconnected = false;

			// Pass the known binary attributes to the new connection.
			setBinaryAttributes();
		}
		catch (CommunicationException e) {
			ResourceBundle rb = AuthenticationManager.getResourceBundle();
			
			String exceptionName = e.getClass().getName();
			String sErrorMsg =
				new MessageFormat(
					rb.getString("authenticate_0_1_2_")).format(
						new Object[] {
							sUsername,
							exceptionName,
							e.getLocalizedMessage()});
			Debug.log(DT, 1,sErrorMsg);
			throw new PortalCommunicationException(
				sErrorMsg,
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			ResourceBundle rb = AuthenticationManager.getResourceBundle();
		
			String exceptionName = e.getClass().getName();
			String sErrorMsg =
				new MessageFormat(
					rb.getString("authenticate_0_1_2_")).format(
						new Object[] {
							sUsername,
							exceptionName,
							e.getLocalizedMessage()});
			Debug.log(DT, 1,sErrorMsg);
			throw new PortalDirectoryException(
				sErrorMsg,
				mapExceptionErrorCodes(e));
		}

		return;

	}

	/**
	 *  Unauthenticate the previously authenticated state.
	 * 
	 * @exception PortalDirectoryException If the unauthentication fails
	 */
	public void unauthenticate() throws PortalDirectoryException {

		try {
			// If close throws, the fields below keep their values and the instance stays
			// authenticated.
			if (m_cx != null) {
				m_cx.close();
			}
			m_sUsername = null;
			m_bAuthenticated = false;
			m_bDisconnected = false;
			m_htBinaryAttrs.clear();
			m_cx = null;
			m_cxSchema = null;
			m_sSchemaDN = null;
		}
		catch (NamingException e) {
			ResourceBundle resourceBundle =
				AuthenticationManager.getResourceBundle();

			String exceptionName = e.getClass().getName();
			String sErrorMsg =
				new MessageFormat(
					resourceBundle.getString("unauthenticate_0_1_2_")).format(
						new Object[] {
							m_sUsername,
							exceptionName,
							e.getLocalizedMessage()});
			Debug.log(DT, 1,sErrorMsg);
			throw new PortalDirectoryException(
				sErrorMsg,
				mapExceptionErrorCodes(e));
		}

		return;

	}

	/**
	 * Disconnect from the directory connection.  The instance will maintain
	 * its authenticated state to allow a later connection.
	 * 
	 * @exception PortalDirectoryException
	 */
	public void disconnect() throws PortalDirectoryException {

		try {
			if (m_cx != null) {
				m_cx.close();
			}
			// The username, the binary list and the schema context are kept, so a later
			// authenticate can resume.
			m_cx = null;
			m_bDisconnected = true;

		}  catch (NamingException e) {
			ResourceBundle resourceBundle =
				AuthenticationManager.getResourceBundle();

			String exceptionName = e.getClass().getName();
			String sErrorMsg =
				new MessageFormat(
					resourceBundle.getString("unauthenticate_0_1_2_")).format(
						new Object[] {
							m_sUsername,
							exceptionName,
							e.getLocalizedMessage()});
			Debug.log(DT, 1,sErrorMsg);
			throw new PortalDirectoryException(
				sErrorMsg,
				mapExceptionErrorCodes(e));
		}

		return;

	}

	/**
	 *  Check if this object has been authenticated to a directory service.
	 * 
	 * @return boolean True if authenticated.
	 */
	public boolean isAuthenticated() {

		return m_bAuthenticated;
	}

	/**
	 *  Check if this object is disconnected from a directory service.
	 * 
	 * @return boolean True if disconnected.
	 */
	public boolean isDisconnected() {

		return m_bDisconnected;
	}

	/**
	 *  Check whether the previous authentication can still be used by
	 * reading the object classes of the authenticated user.
	 * 
	 * @return boolean True if the user's credentials can still be used.
	 * @exception PortalDirectoryException
	 */
	public boolean isValid() throws PortalDirectoryException {

		boolean bValid = false;

		// Any PortalDirectoryException, including a lost connection, makes the credentials count
		// as invalid.
		if (m_bAuthenticated && (m_sUsername != null)) {
			try {

				Vector vObjectClass =
					readMultiStringAttribute(m_sUsername, "objectClass");

				if ((vObjectClass != null) && (vObjectClass.size() > 0)) {
					bValid = true;
				}

			}
			catch (PortalDirectoryException e) {
				bValid = false;
			}
		}
		else {
			bValid = false;
		}

		return bValid;
	}

	/**
	 *  Read a single value string attribute from a directory object.
	 * 
	 * @param sDN The distinguished name of the object.
	 * @param sAttribute The name of the attribute.
	 * @return String The values of the attribute read.
	 * @exception PortalDirectoryException
	 */
	public String readStringAttribute(String sDN, String sAttribute)
		throws PortalDirectoryException {

		String sValue = null;

		try {
			String[] sAttrs = new String[1];
			sAttrs[0] = sAttribute;

			Attributes attrs = m_cx.getAttributes(sDN, sAttrs);
			Attribute attr = attrs.get(sAttribute);

			if (attr != null) {
				try {
					// Values returned as byte[] are decoded with the platform's default charset.
					sValue = (String) attr.get();
				}
				catch (ClassCastException e) {
					byte[] baValue = (byte[])attr.get();
					sValue = new String(baValue);
				}
			}
		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();

			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();

			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();

			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NoSuchElementException e) {
			String sErrorMsg = e.getLocalizedMessage();

			throw new PortalDirectoryException(
				sErrorMsg,
				mapExceptionErrorCodes(e));
		}

		return sValue;
	}

	/**
	 * Read a multi-value string attribute from a directory object.
	 * 
	 * @param sDN The distinguished name of the object.
	 * @param sAttribute The name of the attribute.
	 * @return Vector A vector of string values read.
	 * @exception PortalDirectoryException
	 */
	public Vector readMultiStringAttribute(String sDN, String sAttribute)
		throws PortalDirectoryException {

		Vector vValues = new Vector();

		try {
			String[] sAttrs = new String[1];
			sAttrs[0] = sAttribute;

			Attributes attrs = m_cx.getAttributes(sDN, sAttrs);
			Attribute attr = attrs.get(sAttribute);

			if (attr != null) {
				NamingEnumeration eValues = attr.getAll();
				String sValue = null;
				byte[] baValue = null;

				while (eValues.hasMoreElements()) {
					Object oValue = eValues.nextElement();
					try {
						sValue = (String) oValue;
					}
					catch (ClassCastException e) {
						baValue = (byte[]) oValue;
						sValue = new String(baValue);
					}

					vValues.add(sValue);
				}
			}

		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NoSuchElementException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return vValues;
	}

	/**
	 * Read a single value byte array attribute from a directory object.
	 * 
	 * @param sDN The distinguished name of the object.
	 * @param sAttribute The name of the attribute.
	 * @return byte[] The value of the attribute read.
	 * @exception PortalDirectoryException
	 */
	public byte[] readByteArrayAttribute(String sDN, String sAttribute)
		throws PortalDirectoryException {

		byte[] baValue = null;

		addBinaryAttr(sAttribute);

		try {
			String[] sAttrs = new String[1];
			sAttrs[0] = sAttribute;

			Attributes attrs = m_cx.getAttributes(sDN, sAttrs);
			Attribute attr = attrs.get(sAttribute);

			if (attr != null) {
				try {
					// If the provider still returns a String, it is encoded with the platform's
					// default charset.
					baValue = (byte[]) attr.get();
				}
				catch (ClassCastException e) {
					String sValue = (String)attr.get();
					baValue = sValue.getBytes();
				}
			}
		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();

			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();

			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();

			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NoSuchElementException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();

			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return baValue;
	}

	/**
	 * Read a multi-value byte array attribute from a directory object.
	 * 
	 * @param sDN The distinguished name of the object.
	 * @param sAttribute The name of the attribute.
	 * @return Vector A vector of byte[] values read.
	 * @exception PortalDirectoryException
	 */
	public Vector readMultiByteArrayAttribute(String sDN, String sAttribute)
		throws PortalDirectoryException {

		Vector vValues = new Vector();

		addBinaryAttr(sAttribute);

		try {
			String[] sAttrs = new String[1];
			sAttrs[0] = sAttribute;

			Attributes attrs = m_cx.getAttributes(sDN, sAttrs);
			Attribute attr = attrs.get(sAttribute);

			if (attr != null) {
				NamingEnumeration eValues = attr.getAll();
				byte[] baValue = null;
				String sValue = null;

				while (eValues.hasMoreElements()) {
					Object oValue = eValues.nextElement();
					try {
						baValue = (byte []) oValue;
					}
					catch (ClassCastException e) {
						sValue = (String) oValue;
						baValue = sValue.getBytes();
					}

					vValues.add(baValue);
				}
			}

		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NoSuchElementException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return vValues;
	}

	/**
	 *  Read attribute values into the value objects of a vector of attributes
	 * from a directory object.
	 * 
	 * @param sDN The distinguished name of the object.
	 * @param vObjectAttrs A vector of PortalObjectAttribute objects.  The
	 * objects must have a proper name and type mapping.
	 * @exception PortalDirectoryException
	 */
	public void readAttributes(String sDN, Vector vObjectAttrs)
		throws PortalDirectoryException {

		String[] sAttrNames = null;
		PortalObjectAttribute objectAttr = null;
		int type;

		// Determine which of these are really binary attributes so we 
		// may inform the provider to read them as binary attributes.
		// This must be done before calling getAttributes(...);
		Enumeration eAttrs = vObjectAttrs.elements();
		while (eAttrs.hasMoreElements()) {
			objectAttr = (PortalObjectAttribute) eAttrs.nextElement();
			type = objectAttr.getType();
			// 3 and 4 are the binary and binary array types
			if ((type == 3) || (type == 4)) {
				addBinaryAttr(objectAttr.getName());
			}
		}

		// Now build an array of the names from the vector so we can get them
		// all from the provider in one call.
		sAttrNames = new String[vObjectAttrs.size()];
		for (int i = 0; i < sAttrNames.length; i++) {
			objectAttr = (PortalObjectAttribute) vObjectAttrs.elementAt(i);
			sAttrNames[i] = objectAttr.getName();			
		}

		try {
			// Read all attributes in the array.			
			Attributes attrs = m_cx.getAttributes(sDN, sAttrNames);
			Attribute attr = null;
			Vector vValues = null;

			eAttrs = vObjectAttrs.elements();
			while (eAttrs.hasMoreElements()) {
				objectAttr = (PortalObjectAttribute) eAttrs.nextElement();
				attr = attrs.get(objectAttr.getName());
				if (attr != null) {
					NamingEnumeration eAttrValues = attr.getAll();
					vValues = new Vector();
					while (eAttrValues.hasMoreElements()) {
						vValues.add(eAttrValues.nextElement());
					}
					objectAttr.setData(vValues);
				}
			}
		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NoSuchElementException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return;
	}

	/**
	 * Read attribute values specified in the name-valued pairs in the
	 * Hashtable from a directory object.
	 * 
	 * @param htObjectAttrs The name-valued Hashtable.
	 * @param sDN The distinguished name of the object.
	 * @exception PortalDirectoryException
	 */
	public void readAttributes(String sDN, Hashtable htObjectAttrs)
		throws PortalDirectoryException {

		String[] sAttrNames = null;
		// Build an array string of all attribute names from the Hashtable
		// of PortalObjectAttribute objects
		PortalObjectAttribute objectAttr = null;
		int type;

		sAttrNames = new String[htObjectAttrs.size()];

		// Determine which of these are really binary attributes so we 
		// may inform the provider to read them as binary attributes.
		// This must be done before calling getAttributes(...);
		Enumeration esValues = htObjectAttrs.elements();
		int i = 0;

		while (esValues.hasMoreElements()) {
			objectAttr = (PortalObjectAttribute) esValues.nextElement();
			sAttrNames[i++] = objectAttr.getName();
			type = objectAttr.getType();
			// 3 and 4 are the binary and binary array types
			if ((type == 3) || (type == 4)) {
				addBinaryAttr(objectAttr.getName());
			}
		}

		try {
			// Read all attributes in the array.			
			Attributes attrs = m_cx.getAttributes(sDN, sAttrNames);
			Attribute attr = null;
			Vector vValues = null;

			// Returned attributes are matched by the ID the server sends, using an exact-case
			// Hashtable lookup. A key spelled with different case is not filled.
			NamingEnumeration eAttrs = attrs.getAll();

			while (eAttrs.hasMoreElements()) {
				attr = (Attribute) eAttrs.nextElement();
				objectAttr =
					(PortalObjectAttribute) htObjectAttrs.get(attr.getID());
				if (objectAttr != null) {
					NamingEnumeration eAttrValues = attr.getAll();
					vValues = new Vector();
					while (eAttrValues.hasMoreElements()) {
						vValues.add(eAttrValues.nextElement());
					}
					objectAttr.setData(vValues);
				}
			}
		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NoSuchElementException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return;
	}

	/**
	 * Read all attribute values for a directory object.  The returned
	 * Hashtable consists of PortalObjectAttribute objects keyed by the
	 * attribute name.  The PortalObjectAttribute objects have the same
	 * name and type of the attribute.
	 *
	 * @param sDN The distinguished name of the object.
	 * @return Hashtable A list of Portal object attributes read key'd by
	 * the name of the attribute.
	 * @exception PortalDirectoryException
	 */
	public Hashtable readAttributes(String sDN)
		throws PortalDirectoryException {
		Hashtable attrs = new Hashtable();

		try {
			Attributes jndiAttrs = m_cx.getAttributes(sDN);
			attrs = extractAttributeInfo(jndiAttrs);
		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NoSuchElementException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return attrs;
	}

	/**
	 * Write a single value string attribute to a directory object.
	 * 
	 * @param sDN The distinguished name of the object.
	 * @param sAttribute The name of the attribute.
	 * @param sValue The value to write.
	 * @exception PortalDirectoryException
	 */
	public void writeStringAttribute(
		String sDN,
		String sAttribute,
		String sValue)
		throws PortalDirectoryException {

		ModificationItem[] mods = new ModificationItem[1];

		mods[0] =
			new ModificationItem(
				DirContext.REPLACE_ATTRIBUTE,
				new BasicAttribute(sAttribute, sValue));

		try {
			m_cx.modifyAttributes(sDN, mods);
		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return;

	}

	/**
	 * Write a multi-value string attribute to a directory object.  The
	 * values are written in chunks of at most MAX_WRITE_SIZE characters,
	 * so the operation is not atomic when more than one chunk is needed.
	 * 
	 * @param sDN The distinguished name of the object.
	 * @param sAttribute The name of the attribute.
	 * @param sValues The values to write.
	 * @param bClear True to replace all current values with these,
	 * false to add these to the current values.
	 * @exception PortalDirectoryException
	 */
	public void writeMultiStringAttribute(
		String sDN,
		String sAttribute,
		String[] sValues,
		boolean bClear)
		throws PortalDirectoryException {

		int startIndex = 0;
		int iLen = 0;
		if (sValues != null)
			iLen = sValues.length;
		ModificationItem[] mods = new ModificationItem[1];
		BasicAttribute ba = new BasicAttribute(sAttribute);
		String value = null;
		int bytesWritten = 0;
		int modType =
			(bClear
				? DirContext.REPLACE_ATTRIBUTE
				: DirContext.ADD_ATTRIBUTE);
		boolean bLoopAgain = true;

		while (bLoopAgain) {

			bLoopAgain = false;
			ba.clear();

			for (int i = startIndex; i < iLen; i++) {
				value = sValues[i];
				// A value that would push this chunk over the limit ends the chunk. The value is
				// left for the next pass, unless the chunk is still empty.
				if ((bytesWritten + value.length()) <= MAX_WRITE_SIZE) {
					bytesWritten += value.length();
					value = null;
					ba.add(sValues[i]);
				}
				else {
					// A single value larger than the limit is sent alone in its own chunk.
					// startIndex moves past it so the loop cannot repeat it forever. bytesWritten
					// stays 0, so the next chunk starts empty.
					if (bytesWritten == 0) {
						// just add it and let the error happen
						startIndex = i + 1;
						ba.add(value);
					}
					else {
						// Resume at this value on the next pass, starting a fresh size count.
						startIndex = i;
						bytesWritten = 0;
					}
					bLoopAgain = true;
					break;
				}

			}

			// When sValues is null or empty, the chunk holds no values. A REPLACE with no values
			// removes the attribute, while an ADD with no values changes nothing.
			mods[0] = new ModificationItem(modType, ba);

			// Only the first chunk may replace. Later chunks must add, or each pass would wipe out
			// the values written by the pass before.
			if (modType == DirContext.REPLACE_ATTRIBUTE)
				modType = DirContext.ADD_ATTRIBUTE;

			// If a later chunk fails, the chunks already written stay in the directory.
			try {
				m_cx.modifyAttributes(sDN, mods);
			}
			catch (CommunicationException e) {
				String exceptionName = e.getClass().getName();
				String sErrorMsg = e.getLocalizedMessage();
				StringBuffer sbExtra =
					new StringBuffer().append(exceptionName).append(
						"::").append(
						sErrorMsg);

				throw new PortalCommunicationException(
					sbExtra.toString(),
					mapExceptionErrorCodes(e));
			}
			catch (ServiceUnavailableException e) {
				String exceptionName = e.getClass().getName();
				String sErrorMsg = e.getLocalizedMessage();
				StringBuffer sbExtra =
					new StringBuffer().append(exceptionName).append(
						"::").append(
						sErrorMsg);

				throw new PortalCommunicationException(
					sbExtra.toString(),
					mapExceptionErrorCodes(e));
			}
			catch (NamingException e) {
				String exceptionName = e.getClass().getName();
				String sErrorMsg = e.getLocalizedMessage();
				StringBuffer sbExtra =
					new StringBuffer().append(exceptionName).append(
						"::").append(
						sErrorMsg);

				throw new PortalDirectoryException(
					sbExtra.toString(),
					mapExceptionErrorCodes(e));
			}
		} // while

		return;
	}

	/**
	 * Write a single value byte[] attribute to a directory object.
	 * 
	 * @param sDN The distinguished name of the object.
	 * @param sAttribute The name of the attribute.
	 * @param baValue The byte array value of the attribute.
	 * @exception PortalDirectoryException
	 */
	public void writeByteArrayAttribute(
		String sDN,
		String sAttribute,
		byte[] baValue)
		throws PortalDirectoryException {

		addBinaryAttr(sAttribute);

		ModificationItem[] mods = new ModificationItem[1];

		mods[0] =
			new ModificationItem(
				DirContext.REPLACE_ATTRIBUTE,
				new BasicAttribute(sAttribute, baValue));

		try {
			m_cx.modifyAttributes(sDN, mods);
		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return;

	}

	/**
	 * Write a multi-value byte[] attribute to a directory object.  The
	 * values are written in chunks of at most MAX_WRITE_SIZE bytes, so the
	 * operation is not atomic when more than one chunk is needed.
	 * 
	 * @param sDN The distinguished name of the object.
	 * @param sAttribute The name of the attribute.
	 * @param vValues The vector of byte[] values.
	 * @param bClear True to replace all current values with these,
	 * false to add these to the current values.
	 * @exception PortalDirectoryException
	 */
	public void writeMultiByteArrayAttribute(
		String sDN,
		String sAttribute,
		java.util.Vector vValues,
		boolean bClear)
		throws PortalDirectoryException {

		addBinaryAttr(sAttribute);

		int startIndex = 0;
		int iLen = 0;
		if (vValues != null)
			iLen = vValues.size();
		ModificationItem[] mods = new ModificationItem[1];
		BasicAttribute ba = new BasicAttribute(sAttribute);
		byte[] baValue = null;
		int bytesWritten = 0;
		int modType =
			(bClear
				? DirContext.REPLACE_ATTRIBUTE
				: DirContext.ADD_ATTRIBUTE);
		boolean bLoopAgain = true;

		// Same chunking as writeMultiStringAttribute, but sizes are counted in array bytes. The
		// first chunk replaces when bClear is true, and the rest always add.
		while (bLoopAgain) {

			bLoopAgain = false;
			ba.clear();

			for (int i = startIndex; i < iLen; i++) {
				baValue = (byte[]) vValues.elementAt(i);
				if ((bytesWritten + baValue.length) <= MAX_WRITE_SIZE) {
					bytesWritten += baValue.length;
					baValue = null;
					ba.add(vValues.elementAt(i));
				}
				else {
					// An oversized single array is sent alone. startIndex skips past it so the
					// loop always ends.
					if (bytesWritten == 0) {
						// just add it and let the error happen
						startIndex = i + 1;
						ba.add(baValue);
					}
					else {
						startIndex = i;
						bytesWritten = 0;
					}
					bLoopAgain = true;
					break;
				}
			}

			mods[0] = new ModificationItem(modType, ba);
			// Switch to ADD after the first chunk so earlier chunks are kept.
			if (modType == DirContext.REPLACE_ATTRIBUTE)
				modType = DirContext.ADD_ATTRIBUTE;

			try {
				m_cx.modifyAttributes(sDN, mods);
			}
			catch (CommunicationException e) {
				String exceptionName = e.getClass().getName();
				String sErrorMsg = e.getLocalizedMessage();
				StringBuffer sbExtra =
					new StringBuffer().append(exceptionName).append(
						"::").append(
						sErrorMsg);

				throw new PortalCommunicationException(
					sbExtra.toString(),
					mapExceptionErrorCodes(e));
			}
			catch (ServiceUnavailableException e) {
				String exceptionName = e.getClass().getName();
				String sErrorMsg = e.getLocalizedMessage();
				StringBuffer sbExtra =
					new StringBuffer().append(exceptionName).append(
						"::").append(
						sErrorMsg);

				throw new PortalCommunicationException(
					sbExtra.toString(),
					mapExceptionErrorCodes(e));
			}
			catch (NamingException e) {
				String exceptionName = e.getClass().getName();
				String sErrorMsg = e.getLocalizedMessage();
				StringBuffer sbExtra =
					new StringBuffer().append(exceptionName).append(
						"::").append(
						sErrorMsg);

				throw new PortalDirectoryException(
					sbExtra.toString(),
					mapExceptionErrorCodes(e));
			}
		} // while

		return;
	}

	/**
	 * Write the attribute values held in a vector of PortalObjectAttribute
	 * objects to a directory object.
	 * 
	 * @param sDN The distinguished name of the object.
	 * @param vAttrs The attributes to be written.
	 * @exception PortalDirectoryException
	 */
	public void writeAttributes(String sDN, Vector vAttrs)
		throws PortalDirectoryException {
		ModificationItem[] modList = null;
		String sAttrName = null;
		int sAttrType = -1;
		Vector vAttrValues = null;
		BasicAttribute jndiAttribute = null;
		PortalObjectAttribute objectAttr = null;
		Vector vModList = new Vector();

		for (int i = 0; i < vAttrs.size(); i++) {
			objectAttr = (PortalObjectAttribute) vAttrs.elementAt(i);
			sAttrName = objectAttr.getName();
			sAttrType = objectAttr.getType();
			vAttrValues = objectAttr.getData();

			// Attributes with null or empty data are skipped, not cleared.
			if ((vAttrValues != null) && (vAttrValues.size() > 0)) {
				jndiAttribute = new BasicAttribute(sAttrName);

				// 3: binary, 4: binary array
				if (sAttrType == 3) {
					addBinaryAttr(sAttrName);
				}
				else if (sAttrType == 4) {
					addBinaryAttr(sAttrName);					
				}

				for (int j = 0; j < vAttrValues.size(); j++) {
					jndiAttribute.add(vAttrValues.elementAt(j));
				}

				// Types 1 and 3 always replace. Types 2 and 4 add to the current values unless the
				// clear flag is set.
				int writeMethod = DirContext.REPLACE_ATTRIBUTE;
				// 2: string array, 4: binary array
				if ((sAttrType == 2)
					|| (sAttrType == 4)) {
					if (objectAttr.getClearFlag() == true) {
						writeMethod = DirContext.REPLACE_ATTRIBUTE;
					}
					else {
						writeMethod = DirContext.ADD_ATTRIBUTE;
					}
				}
				else {
					writeMethod = DirContext.REPLACE_ATTRIBUTE;
				}

				vModList.add(
					new ModificationItem(writeMethod, jndiAttribute));
			}
		}

		try {

			// All changes go in one request, so the server applies all of them or none.
			modList = new ModificationItem[vModList.size()];
			vModList.toArray(modList);
			m_cx.modifyAttributes(sDN, modList);

		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return;
	}

	/**
	 * Delete a single string attribute value
	 * 
	 * @param sDN The distinguished name of the object.
	 * @param sAttribute The name of the attribute.
	 * @param sValue The string value to delete.
	 * @exception PortalDirectoryException
	 */	
	public void deleteStringAttributeValue(
		String sDN,
		String sAttribute,
		String sValue)
		throws PortalDirectoryException {

		ModificationItem[] mods = new ModificationItem[1];

		mods[0] =
			new ModificationItem(
				DirContext.REMOVE_ATTRIBUTE,
				new BasicAttribute(sAttribute, sValue));

		try {
			m_cx.modifyAttributes(sDN, mods);
		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return;
	}

	/**
	 *  Delete a single byte array value.
	 * 
	 * @param sDN The distinguished name of the object.
	 * @param sAttribute The name of the attribute.
	 * @param baValue The byte array value of the attribute.
	 * @exception PortalDirectoryException
	 */
	public void deleteByteArrayAttributeValue(
		String sDN,
		String sAttribute,
		byte[] baValue)
		throws PortalDirectoryException {

		addBinaryAttr(sAttribute);

		ModificationItem[] mods = new ModificationItem[1];

		mods[0] =
			new ModificationItem(
				DirContext.REMOVE_ATTRIBUTE,
				new BasicAttribute(sAttribute, baValue));

		try {
			m_cx.modifyAttributes(sDN, mods);
		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return;
	}

	/**
	 * Replace (substitute) a single string attriubte value for another.
	 * 
	 * @param sDN The distinguished name of the object.
	 * @param sAttribute The name of the attribute.
	 * @param oldValue The current string value.
	 * @param newValue The replacement string value.
	 * @exception PortalDirectoryException
	 */
	public void replaceStringAttributeValue(
		String sDN,
		String sAttribute,
		String oldValue,
		String newValue)
		throws PortalDirectoryException {

		try {

			// If the old and new values together are larger than the
			// maximum write size then we do separate operations that are
			// not in a transaction.

			if ((oldValue.length() + newValue.length()) > MAX_WRITE_SIZE) {
				ModificationItem[] mods1 = new ModificationItem[1];				
				mods1[0] =
					new ModificationItem(
						DirContext.REMOVE_ATTRIBUTE,
						new BasicAttribute(sAttribute, oldValue));
				m_cx.modifyAttributes(sDN, mods1);

				mods1[0] =
					new ModificationItem(
						DirContext.ADD_ATTRIBUTE,
						new BasicAttribute(sAttribute, newValue));
				m_cx.modifyAttributes(sDN, mods1);

			}
			else {

				// Under the limit, both changes go in one request, so the server applies both or
				// neither.
				ModificationItem[] mods2 = new ModificationItem[2];
				mods2[0] =
					new ModificationItem(
						DirContext.REMOVE_ATTRIBUTE,
						new BasicAttribute(sAttribute, oldValue));
				mods2[1] =
					new ModificationItem(
						DirContext.ADD_ATTRIBUTE,
						new BasicAttribute(sAttribute, newValue));

				m_cx.modifyAttributes(sDN, mods2);
			}
				
		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return;
	}

	/**
	 * Replace (substitute) a single byte array value for another.
	 * 
	 * @param sDN The distinguished name of the object.
	 * @param sAttribute The name of the attribute.
	 * @param oldValue The byte array value of the current value.
	 * @param newValue The byte array value of the replacement.
	 * @exception PortalDirectoryException
	 */
	public void replaceByteArrayAttributeValue(
		String sDN,
		String sAttribute,
		byte[] oldValue,
		byte[] newValue)
		throws PortalDirectoryException {

		addBinaryAttr(sAttribute);

		try {

			// If the old and new values together are larger than the
			// maximum write size then we do separate operations that are
			// not in a transaction.

			if ((oldValue.length + newValue.length) > MAX_WRITE_SIZE) {
				ModificationItem[] mods1 = new ModificationItem[1];				
				mods1[0] =
					new ModificationItem(
						DirContext.REMOVE_ATTRIBUTE,
						new BasicAttribute(sAttribute, oldValue));
				m_cx.modifyAttributes(sDN, mods1);

				mods1[0] =
					new ModificationItem(
						DirContext.ADD_ATTRIBUTE,
						new BasicAttribute(sAttribute, newValue));
				m_cx.modifyAttributes(sDN, mods1);

			}
			else {

				ModificationItem[] mods2 = new ModificationItem[2];
				mods2[0] =
					new ModificationItem(
						DirContext.REMOVE_ATTRIBUTE,
						new BasicAttribute(sAttribute, oldValue));
				mods2[1] =
					new ModificationItem(
						DirContext.ADD_ATTRIBUTE,
						new BasicAttribute(sAttribute, newValue));

				m_cx.modifyAttributes(sDN, mods2);
			}		
			
		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return;
	}	

	/**
	 * Search a portion of a directory for objects with the given filter
	 * expression.
	 * 
	 * @param sBaseDN The distinguished name to start the search.
	 * @param sFilter The filter expression in the LDAP format.
	 * @param iSearchScope 0 for object scope, 1 for one level or 2 for
	 * subtree.
	 * @return Vector A list of Distinguished names of all matching objects.
	 * @exception PortalDirectoryException
	 */
	public Vector searchDirectory(
		String sBaseDN,
		String sFilter,
		int iSearchScope)
		throws PortalDirectoryException {

		Vector vDns = new Vector();

		try {

			SearchControls cons = new SearchControls();

			// For efficiency lets ask for no attributes.
			String[] attrIDs = {
			};
			cons.setReturningAttributes(attrIDs);

			// Set the search scope to the user's requested value
			if (iSearchScope == 0) {
				cons.setSearchScope(SearchControls.OBJECT_SCOPE);
			}
			else if (iSearchScope == 2) {
				cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
			}
			else if (iSearchScope == 1) {
				cons.setSearchScope(SearchControls.ONELEVEL_SCOPE);
			}

			SearchResult sr = null;
			String srDN = null;

			NamingEnumeration eResults =
				m_cx.search(sBaseDN, sFilter, cons);

			while (eResults.hasMoreElements()) {
				sr = (SearchResult) eResults.nextElement();
				srDN = sr.getName();
				// Result names come back relative to sBaseDN and are turned into full DNs here.
				// Example: "cn=a" under "o=org" gives "cn=a,o=org". An object-scope hit has an
				// empty name and yields "o=org".
				if (sBaseDN.length() > 0) {
					StringBuffer sb = new StringBuffer();
					if (srDN.length() > 0) {
						sb.append(srDN);
						sb.append(",");
					}
					sb.append(sBaseDN);
					vDns.add(sb.toString());
				}
				else {
					vDns.add(srDN);
				}
			}
		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (IllegalStateException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return vDns;
	}

	/**
	 * Search a portion of a directory for objects with the given filter
	 * expression.
	 * 
	 * @param sBaseDN The distinguished name to start the search.
	 * @param sFilter The filter expression in the LDAP format.
	 * @param iSearchScope 0 for object scope, 1 for one level or 2 for
	 * subtree.
	 * @param vReturningAttrs The list of attributes to return.
	 * @param iReturningLimit Sets the maximum desired number of items to
	 * return. Specify 0 for no limit.
	 * @param iTimeLimit The time limit of the search.
	 * @return A Hashtable keyed by the distinguished name of each matching
	 * object, holding a Hashtable of its PortalObjectAttribute objects.
	 * @exception PortalDirectoryException
	 */
	public Hashtable searchDirectory(
		String sBaseDN,
		String sFilter,
		int iSearchScope,
		Vector vReturningAttrs,
		int iReturningLimit,
		int iTimeLimit)
		throws PortalDirectoryException {

		Hashtable vSearchResults = new Hashtable();

		SearchControls cons = null;

		try {

			cons = new SearchControls();
			PortalObjectAttribute attr = null;
			String[] attrIDs = null;

			// Set attributes to return
			if (vReturningAttrs != null) {
				attrIDs = new String[vReturningAttrs.size()];
				for (int i = 0; i < vReturningAttrs.size(); i++) {
					attr = (PortalObjectAttribute) vReturningAttrs.elementAt(i);
					attrIDs[i] = attr.getName();
					int type = attr.getType();
					// 3 and 4 are the binary and binary array types
					if ((type == 3) || (type == 4)) {
						addBinaryAttr(attr.getName());
					}
				}
				cons.setReturningAttributes(attrIDs);
			}

			// Set the search limits
			cons.setCountLimit(iReturningLimit);
			cons.setTimeLimit(iTimeLimit);

			// Set the search scope to the user's requested value
			if (iSearchScope == 0) {
				cons.setSearchScope(SearchControls.OBJECT_SCOPE);
			}
			else if (iSearchScope == 2) {
				cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
			}
			else if (iSearchScope == 1) {
				cons.setSearchScope(SearchControls.ONELEVEL_SCOPE);
			}

			SearchResult searchResult = null;
			String strSearchResultDN = null;
			String strDN = null;

			NamingEnumeration eResults =
				m_cx.search(sBaseDN, sFilter, cons);

			while (eResults.hasMoreElements()) {
				searchResult = (SearchResult) eResults.nextElement();
				strSearchResultDN = searchResult.getName();
				if (sBaseDN.length() > 0) {
					StringBuffer sbDN = new StringBuffer();
					if (strSearchResultDN.length() > 0) {
						sbDN.append(strSearchResultDN);
						sbDN.append(",");
					}
					sbDN.append(sBaseDN);
					strDN = sbDN.toString();
				}
				else {
					strDN = strSearchResultDN;
				}
				// Results are keyed by DN, so a repeated DN would overwrite the earlier entry.
				vSearchResults.put(
					strDN,
					extractAttributeInfo(searchResult.getAttributes()));
			}
		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (IllegalStateException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return vSearchResults;

	}

	/**
	 * Search a portion of a directory for objects with the given filter
	 * expression.
	 * 
	 * @param sBaseDN The distinguished name to start the search.
	 * @param sFilter The filter expression in the LDAP format.
	 * @param iSearchScope 0 for object scope, 1 for one level or 2 for
	 * subtree.
	 * @param iTimeLimit Sets the maximum time before the search
	 * operation times out.
	 * @param vSortBy The list of sort keys to sort on.  This is an ordered list.
	 * @param vReturningAttrs The list of attributes to return.
	 * @param listControls Set this to provide information about virtual
	 * list view ranges.
	 * @return A list of PortalSearchResult objects which hold object attributes
	 * for each object that replies.
	 * @exception PortalDirectoryException
	 */
	public Vector searchDirectory(
		String sBaseDN,
		String sFilter,
		int iSearchScope,
		int iTimeLimit,
		Vector vSortBy,
		Vector vReturningAttrs,
		PortalVirtualSearch listControls)
		throws PortalDirectoryException {

		Vector vSearchResults = new Vector();
		SearchControls cons = null;

		try {

			cons = new SearchControls();
			PortalObjectAttribute attr = null;
			String[] attrIDs = null;

			// Set attributes to return
			if (vReturningAttrs != null) {
				attrIDs = new String[vReturningAttrs.size()];
				for (int i = 0; i < vReturningAttrs.size(); i++) {
					attr = (PortalObjectAttribute) vReturningAttrs.elementAt(i);
					attrIDs[i] = attr.getName();
					int type = attr.getType();
					// 3 and 4 are the binary and binary array types
					if ((type == 3) || (type == 4)) {
						addBinaryAttr(attr.getName());
					}					
				}
				cons.setReturningAttributes(attrIDs);
			}

			// Set the search limits
			cons.setTimeLimit(iTimeLimit);

			// Set the search scope to the user's requested value
			if (iSearchScope == 0) {
				cons.setSearchScope(SearchControls.OBJECT_SCOPE);
			}
			else if (iSearchScope == 2) {
				cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
			}
			else if (iSearchScope == 1) {
				cons.setSearchScope(SearchControls.ONELEVEL_SCOPE);
			}

			SearchResult searchResult = null;
			String strSearchResultDN = null;
			String strDN = null;
			
			// The search runs in a new LdapContext that carries the request
			// controls, since controls are not inherited from their
			// originators.
			LdapContext cxNew = null;
			int iControlCount = 0;
			SortControl sortCtl = null;
			VirtualListViewControl vlvCtl = null;
			
			if (vSortBy != null) {
				iControlCount++;
				String[] sSorts = new String[vSortBy.size()];
				vSortBy.toArray(sSorts);
				// Controls marked critical make the server reject the whole search if it cannot
				// sort or page. The search is not silently left unsorted.
				sortCtl = new SortControl(sSorts, Control.CRITICAL);				
			}			
			if (listControls != null) {
				iControlCount++;			
				vlvCtl =
					new VirtualListViewControl(
						listControls.getTargetOffset(),
						listControls.getListSize(),
						listControls.getBeforeCount(),
						listControls.getAfterCount(),
						Control.CRITICAL);
			}

			// The context made by newInstance starts without request controls. Setting controls on
			// it leaves m_cx unchanged for other calls.
			cxNew = ((LdapContext)m_cx).newInstance(null);					
			
			if (iControlCount > 0) {				
				Control[] controls = new Control[iControlCount];
				int j = 0;				
				// The sort control goes first when both are present. The count above sizes the
				// array exactly.
				if (sortCtl != null) controls[j++] = sortCtl;
				if (vlvCtl != null) controls[j++] = vlvCtl;
				cxNew.setRequestControls(controls);
			}
						
			NamingEnumeration eResults =
				cxNew.search(sBaseDN, sFilter, cons);

			while (eResults.hasMoreElements()) {
				searchResult = (SearchResult) eResults.nextElement();
				strSearchResultDN = searchResult.getName();
				if (sBaseDN.length() > 0) {
					StringBuffer sbDN = new StringBuffer();
					if (strSearchResultDN.length() > 0) {
						sbDN.append(strSearchResultDN);
						sbDN.append(",");
					}
					sbDN.append(sBaseDN);
					strDN = sbDN.toString();
				}
				else {
					strDN = strSearchResultDN;
				}
				Hashtable attrValues = extractAttributeInfo(searchResult.getAttributes());

				vSearchResults.add(new PortalSearchResult(strDN, attrValues));
			}			

			// Get the context controls that we need
			Control[] jndiResponse = cxNew.getResponseControls();
			VirtualListViewResponseControl vc = null;
			if (jndiResponse != null) {				
				for (int j = 0; j < jndiResponse.length; j++) {					
					if (jndiResponse[j] instanceof VirtualListViewResponseControl) {					
						if (listControls != null) {						
							vc = (VirtualListViewResponseControl)jndiResponse[j];
							listControls.setResultCode(vc.getResultCode());
							listControls.setContextID(vc.getContextID());
							listControls.setTargetOffset(vc.getTargetOffset());
							listControls.setListSize(vc.getListSize());
						}
					}
				}
			}

		}
		catch (IOException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (IllegalStateException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return vSearchResults;

	}   

	/**
	 * Remove a string value from a multiple value attribute.
	 * 
	 * @param sDN The distinguished name of the object.
	 * @param sAttrName The name of the attribute.
	 * @param sObjectDN The string value to remove.
	 * @exception PortalDirectoryException
	 */
	public void removeStringAttribute(
		String sDN,
		String sAttrName,
		String sObjectDN)
		throws PortalDirectoryException {

		ModificationItem[] mods = new ModificationItem[1];

		mods[0] =
			new ModificationItem(
				DirContext.REMOVE_ATTRIBUTE,
				new BasicAttribute(sAttrName, sObjectDN));

		try {
			m_cx.modifyAttributes(sDN, mods);
		}
		catch (NoSuchAttributeException e) {
			// Do nothing - we don't really need to be told that
			// this was already gone.
		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return;
	}

	/**
	 * Create a new object by its distinguished name and object class using
	 * all attributes present.  To create an object with only an object class
	 * attribute set the vAttrs parameter to null.
	 * 
	 * @param sDN The distinguished name of the object.
	 * @param sObjectClass
	 * @param vAttrs The list of attributes to set.
	 * @exception PortalDirectoryException
	 */
	public void createObject(String sDN, String sObjectClass, Vector vAttrs)
		throws PortalDirectoryException {

		try {

			// The true argument makes attribute IDs case-insensitive. An "objectClass" attribute
			// of type 1 or 3 would therefore replace the oc attribute put here.
			Attributes atts = new BasicAttributes(true);
			Attribute jndiAttr = null;
			BasicAttribute oc = new BasicAttribute("objectClass");
			oc.add(sObjectClass);
			atts.put(oc);

			int type = -1;
			Enumeration eAttrs = null;
			String sName = null;
			Vector vValues = null;
			String sValue = null;


			if (vAttrs != null) {
				eAttrs = vAttrs.elements();
			}
			else {
				eAttrs = new Vector().elements();
			}

			while (eAttrs.hasMoreElements()) {
				PortalObjectAttribute attr = (PortalObjectAttribute) eAttrs.nextElement();
				sName = attr.getName();
				type = attr.getType();
				vValues = attr.getData();

				switch (type) {
					// Single-valued types use only the first value. An empty data Vector throws
					// ArrayIndexOutOfBoundsException here.
					case 1 : // string
						sValue = (String) vValues.elementAt(0);
						atts.put(new BasicAttribute(sName, sValue));
						break;
					case 3 : // binary
						byte[] bValue = (byte[]) vValues.elementAt(0);
						atts.put(new BasicAttribute(sName, bValue));
						break;
					case 2 : // string array
						{
							Enumeration values = vValues.elements();
							// String-array values named objectClass are merged into oc, so
							// sObjectClass is kept alongside them.
							if (sName.equalsIgnoreCase("objectClass")) {
								while (values.hasMoreElements()) {
									sValue = (String) values.nextElement();
									oc.add(sValue);
								}
							}
							else {
								jndiAttr = new BasicAttribute(sName);
								while (values.hasMoreElements()) {
									sValue = (String) values.nextElement();
									jndiAttr.add(sValue);
								}
								atts.put(jndiAttr);
							}
							break;
						}
					case 4 : // binary array
					{
						Enumeration values = vValues.elements();
						jndiAttr = new BasicAttribute(sName);
						while (values.hasMoreElements()) {
							byte[] baValue = (byte[]) values.nextElement();
							jndiAttr.add(baValue);
						}
						atts.put(jndiAttr);
						break;
					}
					// An unknown type stops the method before createSubcontext, so nothing is
					// created.
					default :
						ResourceBundle resourceBundle =
							AuthenticationManager.getResourceBundle();
						throw new PortalDirectoryException(
							new MessageFormat(
								resourceBundle.getString("Invalid_type_0_")).format(
								new Object[] { new Integer(type) }));
				} // switch (type)
			}

			m_cx.createSubcontext(sDN, atts);
		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return;

	}

	/**
	 * Delete an object by its distinguished name.
	 * 
	 * @param sDN The distinguished name of the object.
	 * @exception PortalDirectoryException If the object could not be deleted
	 * from the directory.
	 */
	public void deleteObject(String sDN) throws PortalDirectoryException {

		try {
			m_cx.destroySubcontext(sDN);
		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return;

	}

	/**
	 * Rename an object by its distinguished name.
	 * 
	 * @param sOldDN The current distinguished name of the object.
	 * @param sNewDN The new distinguished name of the object.
	 * @exception PortalDirectoryException If the object could not be renamed 
	 * in the directory.
	 */
	public void renameObject(String sOldDN, String sNewDN)
		throws PortalDirectoryException {

		try {
			m_cx.rename(sOldDN, sNewDN);
		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return;

	}

	/**
	 * Returns the normalized string form of the provided object distinguished
	 * name.  The name is parsed and rebuilt from its components, joined with
	 * commas, so that distinguished names may be compared as Strings.
	 * A null or empty name is returned unchanged.
	 *
	 * @param sDN The distinguished name of the object to check.
	 * @return String The normalized distinguished name.
	 * @exception PortalDirectoryException If the distinguished name cannot be
	 * normalized or if there is an error.
	 */
	public String normalizeObjectDN(String sDN)
		throws PortalDirectoryException {

		String result = null;
		javax.naming.Name jndiName = null;

		// This check must run before m_cx is used, so null and "" are returned as they are, even
		// with no connection.
		if ((sDN == null) || (sDN.length() == 0)) {
			result = sDN;
		}
		else {
			try {
				
				jndiName = m_cx.getNameParser("").parse(sDN);

				// Rebuild the name starting from its last component
				StringBuffer sb = new StringBuffer();
				// The parsed name holds the rightmost RDN at index 0, so walking down from size-1
				// rebuilds the name left to right. Example: "CN=a, O=org" becomes "CN=a,O=org",
				// dropping the space after the comma.
				for (int i = jndiName.size() - 1; i >= 0; i--) {
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(jndiName.get(i));
				}

				result = sb.toString();
			}
			catch (CommunicationException e) {
				String exceptionName = e.getClass().getName();
				String sErrorMsg = e.getLocalizedMessage();
				StringBuffer sbExtra =
					new StringBuffer().append(exceptionName).append(
						"::").append(
						sErrorMsg);

				throw new PortalCommunicationException(
					sbExtra.toString(),
					mapExceptionErrorCodes(e));
			}
			catch (ServiceUnavailableException e) {
				String exceptionName = e.getClass().getName();
				String sErrorMsg = e.getLocalizedMessage();
				StringBuffer sbExtra =
					new StringBuffer().append(exceptionName).append(
						"::").append(
						sErrorMsg);

				throw new PortalCommunicationException(
					sbExtra.toString(),
					mapExceptionErrorCodes(e));
			}
			catch (NamingException e) {
				String exceptionName = e.getClass().getName();
				String sErrorMsg = e.getLocalizedMessage();
				StringBuffer sbExtra =
					new StringBuffer().append(exceptionName).append(
						"::").append(
						sErrorMsg);

				throw new PortalDirectoryException(
					sbExtra.toString(),
					mapExceptionErrorCodes(e));
			}

		}

		return result;

	}

	/**
	 * Compare the value to that held by the attribute in the directory.
	 * This method may do a server side comparison of the value and it
	 * may do a local comparison.  No assumption should be made if the
	 * comparison is local or remote in nature.
	 * 
	 * @param sDN The distinguished name of the object.
	 * @param sAttrName The name of the attribute that holds the value to
	 * compare.
	 * @param sObjectDN The string value.
	 * @return boolean True if the value is present in the attribute.
	 * @exception PortalDirectoryException
	 */
	public boolean compareStringAttribute(
		String sDN,
		String sAttrName,
		String sObjectDN)
		throws PortalDirectoryException {

		boolean bResult = false;

		String sDirDN = null;

		try {

			// Perform a search
			
			SearchControls cons = new SearchControls();
			cons.setSearchScope(SearchControls.OBJECT_SCOPE);
			String[] attrIDs = {
			};
			cons.setReturningAttributes(attrIDs);

			// The value is passed as a filter argument so that it is escaped.
			StringBuffer sbFilter = new StringBuffer("(");
			sbFilter.append(sAttrName);
			sbFilter.append("=");
			sbFilter.append("{0}");
			sbFilter.append(")");

			String sFilter = sbFilter.toString();	
			
			// With object scope, a match means the object at sDN holds the value. No entry
			// returned means no match.
			NamingEnumeration eResults =
				m_cx.search(sDN, sFilter, new Object[] { sObjectDN }, cons);
			if (eResults.hasMoreElements() == true) {
				bResult = true;
			}	
			
		}
		catch (NamingException ne) {
			// Fall back to reading the values and comparing them locally
			Vector vDNs = readMultiStringAttribute(sDN, sAttrName);
			if ((vDNs == null) || (vDNs.size() == 0)) {
				bResult = false;
			}
			else {
				// Our normalized object DN must match one of the values
				// for the attribute.
				sDirDN = containsString(vDNs, normalizeObjectDN(sObjectDN));

				if (sDirDN == null) {
					bResult = false;
				}
				else {
					bResult = true;
				}
			}

		}

		return bResult;

	}

	/**
	 * Compare the values to that held by the attribute in the directory.
	 * This method may do a server side comparison of the value and it
	 * may do a local comparison.  No assumption should be made if the
	 * comparison is local or remote in nature.
	 * 
	 * @param sDN The distinguished name of the object.
	 * @param sAttrName The name of the attribute that holds the value to
	 * compare.
	 * @param vObjectDNs The string values.
	 * @return boolean True if all values are present in the attribute.
	 * @exception PortalDirectoryException
	 */
	public boolean compareMultiStringAttribute(
		String sDN,
		String sAttrName,
		Vector vObjectDNs)
		throws PortalDirectoryException {

		boolean bResult = false;

		String sValue = null;
		
		try {

			SearchControls cons = new SearchControls();
			cons.setSearchScope(SearchControls.OBJECT_SCOPE);
			String[] attrIDs = {
			};
			cons.setReturningAttributes(attrIDs);

			// The values are passed as filter arguments so that they are
			// escaped.
			StringBuffer sbFilter = new StringBuffer("(&");
			Object[] filterArgs = new Object[vObjectDNs.size()];

			for (int idx = 0; idx < vObjectDNs.size(); idx++) {
				sValue = (String) vObjectDNs.elementAt(idx);
				filterArgs[idx] = sValue;
				sbFilter.append("(");
				sbFilter.append(sAttrName);
				sbFilter.append("={");
				sbFilter.append(idx);
				sbFilter.append("})");
			}
			sbFilter.append(")");

			String sFilter = sbFilter.toString();
			
			NamingEnumeration eResults =
				m_cx.search(sDN, sFilter, filterArgs, cons);
			if (eResults.hasMoreElements() == true) {
				bResult = true;
			}

		}
		catch (NamingException ne) {
			bResult = false;	
		}

		return bResult;

	}

	/**
	 * Set a password object value for an object in the directory.
	 * 
	 * @param sDN The current distinguished name of the object.
	 * @param sOldPassword The old password text value to replace.  If this
	 * value is null then the password is set using the new value and no
	 * authentication is required.  This latter style requires some type
	 * of administrative credential. 
	 * @param sNewPassword The new password text value.
	 * @exception PortalDirectoryException
	 */
	public void setObjectPassword(
		String sDN,
		String sOldPassword,
		String sNewPassword)
		throws PortalDirectoryException {

		ModificationItem[] mods = null;

		if (sOldPassword != null) {
			// Removing the old value and adding the new one in the same request makes the server
			// check the old password.
			mods = new ModificationItem[2];
			mods[0] =
				new ModificationItem(
					DirContext.REMOVE_ATTRIBUTE,
					new BasicAttribute("userPassword", sOldPassword));

			mods[1] =
				new ModificationItem(
					DirContext.ADD_ATTRIBUTE,
					new BasicAttribute("userPassword", sNewPassword));
		}
		else {
			mods = new ModificationItem[1];
			// With no old value, the new one replaces all current values. This needs rights that
			// allow writing userPassword without knowing the current value.
			mods[0] =
				new ModificationItem(
					DirContext.REPLACE_ATTRIBUTE,
					new BasicAttribute("userPassword", sNewPassword));

		}

		try {
			m_cx.modifyAttributes(sDN, mods);
		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return;

	}

	/**
	 * Return the native connection handle.
	 * 
	 * @return Object An object that represents the native connection object,
	 * here the JNDI directory context.
	 * @exception PortalDirectoryException
	 */
	public Object getBaseConnection() throws PortalDirectoryException {
		return m_cx;
	}

	/**
	 * Read the schema definition for an object class.  Passing "*" returns
	 * the names of all classes under the key "SUP".
	 * 
	 * @param sClassName The name of the schema class.
	 * @return Hashtable The schema class definition Hashtable which holds
	 * attribute values keyed by the attribute name.  This latest is one of
	 * the following:
	 * Name Type Description
	 * NAME Vector of String Required
	 * DESC Vector of String Required
	 * OBSOLETE Vector of String Present if the attribute is obsolete
	 * MUST Vector of String Required
	 * MAY Vector of String Present if there are optional attributes for the
	 *		schema class. 
	 * XName Vector of String Extensions such as: X-NOVELL-DEFAULT-BASE Type or
	 * X-NOVELL-NAMING-ATTR to name the more popular extensions.
	 * @exception PortalDirectoryException Catch this method and examine the
	 * error return code to get details under why this method may fail.  
	 */
	public Hashtable getSchemaClassDefinition(String sClassName)
		throws PortalDirectoryException {

		Hashtable htResult = null;

		try {
			// The schema context is fetched once and cached. unauthenticate clears it, but
			// disconnect keeps it.
			if (m_cxSchema == null) {
				m_cxSchema = m_cx.getSchema("");
			}

			// "*" returns only the class names, under the key "SUP", and never the definitions.
			if (sClassName.equals("*")) {
				// Asking for just the class names
				htResult = new Hashtable();
				NamingEnumeration eNames = m_cxSchema.list("ClassDefinition");
				Vector vNames = new Vector();
				NameClassPair item = null;

				while (eNames.hasMore()) {
					item = (NameClassPair) eNames.next();
					vNames.add(item.getName());
				}

				htResult.put("SUP", vNames);
			}
			else {
				DirContext cxClassDef =
					(DirContext) m_cxSchema.lookup(
						"ClassDefinition/" + sClassName);				
				htResult =
					buildSchemaAttributesTable(cxClassDef);
			}
		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return htResult;

	}

	/**
	 * Read the definition of an attribute in the LDAP schema.
	 * 
	 * @param sAttributeName The name of the schema attribute.
	 * @return Hashtable The schema attribute definition Hashtable which holds
	 * attribute values keyed by the attribute name.  This latter is one of
	 * the following:
	 * Name Type Description
	 * NAME Vector of String Required
	 * OBSOLETE Vector of String Present if the attribute is obsolete
	 * NUMERICOID Vector of String The OID in numeric form
	 * SYNTAX Vector of String The LDAP syntax of the attribute 
	 * SUP Vector of String
	 * DESC Vector of String
	 * EQUALITY Vector of String
	 * ORDERING Vector of String
	 * SUBSTR Vector of String
	 * X-NAME Vector of String
	 * where X-NAME is one of X-ORDERED or X-NDS_*.
	 * @exception PortalDirectoryException Catch this method and examine the
	 * error return code to get details under why this method may fail.  
	 */
	public Hashtable getSchemaAttributeDefinition(String sAttributeName)
		throws PortalDirectoryException {

		Hashtable htResult = null;

		try {
			if (m_cxSchema == null) {
				m_cxSchema = m_cx.getSchema("");
			}

			DirContext cxAttributeDef =
				(DirContext) m_cxSchema.lookup(
					"AttributeDefinition/" + sAttributeName);

			htResult = buildSchemaAttributesTable(cxAttributeDef);

		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return htResult;

	}

	/**
	 * Write out a definition of an attribute in the LDAP schema.  The 
	 * method will do nothing if the attribute already exists.
	 * 
	 * @param sAttributeName The name of the schema attribute.
	 * @param htAttrDef The schema attribute definition Hashtable which holds
	 * attribute values keyed by the attribute name.  This latest is one of
	 * the following:
	 * Name Type Description
	 * NAME Vector of String Required
	 * OBSOLETE Vector of String Present if the attribute is obsolete
	 * NUMERICOID Vector of String The OID in numeric form
	 * SYNTAX Vector of String The LDAP syntax of the attribute 
	 * SUP Vector of String
	 * DESC Vector of String
	 * EQUALITY Vector of String
	 * ORDERING Vector of String
	 * SUBSTR Vector of String
	 * X-Name Vector of String
	 * where X-Name is one of X-Ordered or X-NDS_*.
	 * @exception PortalDirectoryException Catch this method and examine the
	 * error return code to get details under why this method may fail.  
	 */
	public void setSchemaAttributeDefinition(
		String sAttributeName,
		Hashtable htAttrDef)
		throws PortalDirectoryException {

		String sAttrDefName = "AttributeDefinition/" + sAttributeName;
		Attributes inAttrs = null;

		try {
			if (m_cxSchema == null) {
				m_cxSchema = m_cx.getSchema("");
			}

			// An existing attribute definition is left untouched. htAttrDef is used only when the
			// lookup fails with NameNotFoundException.
			try {
				m_cxSchema.lookup(sAttrDefName);

				// If we made it here then the attribute already exists.
			}
			catch (NameNotFoundException ne) {
				// create the attribute
				
				inAttrs = new BasicAttributes(true);
				Attribute jndiAttribute = null;
				String sName = null;
				Vector vValues = null;
				Enumeration enumNames = htAttrDef.keys();

				while (enumNames.hasMoreElements()) {
					sName = (String) enumNames.nextElement();
					vValues = (Vector) htAttrDef.get(sName);
					// Keys with null values are left out of the new definition.
					if (vValues != null) {
						jndiAttribute = new BasicAttribute(sName);
						for (int idx = 0; idx < vValues.size(); idx++) {
							jndiAttribute.add(vValues.elementAt(idx));
						}
						inAttrs.put(jndiAttribute);
					}
				}


				m_cxSchema.createSubcontext(sAttrDefName, inAttrs);
			}

		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return;

	}

	/**
	 * Write (set) or merge a class definition due to a object class being
	 * added in or through an application installation.  The names
	 * of the class definition are given below as well as name-value pair
	 * types and values.  The schema class definition Hashtable which holds
	 * attribute values keyed by the attribute name.  This latest is one of
	 * the following:
	 * Name Type Description
	 * NAME Vector of String Required
	 * DESC Vector of String Required
	 * OBSOLETE Vector of String Present if the attribute is obsolete
	 * MUST Vector of String Required
	 * MAY Vector of String Present if there are optional attributes for the
	 *		schema class. 
	 * X-Name Vector of String Extensions such as: X-Novell-Default-Base Type 
	 *	or X-Novell-Naming-Attr to name the more popular extensions.
	 * 
	 * @param sClassName The object class name to be added or merged.
	 * @param htClassDef The definition of the class to set.
	 * @exception PortalDirectoryException Catch this method and examine the
	 * error return code to get details under why this method may fail.  
	 */
	public void setSchemaClassDefinition(
		String sClassName,
		Hashtable htClassDef)
		throws PortalDirectoryException {

		String sClassDefName = "ClassDefinition/" + sClassName;

		try {
			if (m_cxSchema == null) {
				m_cxSchema = m_cx.getSchema("");
			}

			// If the class exists, the merged definition replaces the old value in objectClasses
			// on the schema entry.
			try {
				DirContext cxClassDef =
					(DirContext) m_cxSchema.lookup(sClassDefName);

				// If we made it here then the class already exists.
				// Read and merge the definitions if possible.

				Hashtable htOldClassDef =
					buildSchemaAttributesTable(cxClassDef);

				Hashtable htNewClassDef =
					mergeSchemaClass(htOldClassDef, htClassDef);

				// If the two are equal then just let it go
				if (isEqualSchema(htOldClassDef, htNewClassDef) == false) {

					String sOldClassDef =
						buildSchemaClassString(htOldClassDef);
					String sNewClassDef =
						buildSchemaClassString(htNewClassDef);

					// Replace the old class definition value with the new one
					// in the operational attribute 'objectClasses'.  The
					// removal of the old value fails if the definition held
					// in the directory no longer matches what was read.
					replaceStringAttributeValue(
						getSchemaDN(),
						"objectClasses",
						sOldClassDef,
						sNewClassDef);

				}

			}
			catch (NameNotFoundException ne) {
				// Add the new definition string to the server

				// Convert the class definition Hashtable into a Class Definition
				// string
				String sInClassDef = buildSchemaClassString(htClassDef);
				String sSchemaDN = getSchemaDN();

				String[] sInClassDefs = new String[1];
				sInClassDefs[0] = sInClassDef;

				writeMultiStringAttribute(
					sSchemaDN,
					"objectClasses",
					sInClassDefs,
					false);

			}

		}
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return;

	}

	/**
	 * Returns the effective rights that the trustee has to the named
	 * object's named attribute.  The attribute field should be set 
	 * to "[Entry Rights]" for the representation of the object-level rights.
	 *
	 * @param sEntryDN The distinguished name of the object to read the
	 * rights on.
	 * @param sAttributeName The name of the attriubte to read the rights
	 * on.  Set to "[Entry Rights]" for object-level rights.
	 * @param sTrusteeDN The distinguished name of the object to return
	 * rights about.
	 * @return int The bitwise-OR of all rights present.
	 * @exception PortalDirectoryException Catch this method and examine the
	 * error return code to get details under why this method may fail.  
	 */
	public int getEffectiveRights(
		String sEntryDN,
		String sTrusteeDN,
		String sAttributeName)
		throws PortalDirectoryException {

		int iRights = 0;

		try {
			
			GetEffectiveRightsRequest req = 
				new GetEffectiveRightsRequest(sEntryDN, sTrusteeDN, sAttributeName);
			
			GetEffectiveRightsResponse resp = 
				(GetEffectiveRightsResponse)((LdapContext)m_cx).extendedOperation(req);
				
			iRights = resp.getRights().getRights();
			
		}	    	
		catch (IOException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}		
		catch (CommunicationException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (ServiceUnavailableException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalCommunicationException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}
		catch (NamingException e) {
			String exceptionName = e.getClass().getName();
			String sErrorMsg = e.getLocalizedMessage();
			StringBuffer sbExtra =
				new StringBuffer().append(exceptionName).append("::").append(
					sErrorMsg);

			throw new PortalDirectoryException(
				sbExtra.toString(),
				mapExceptionErrorCodes(e));
		}

		return iRights;

	}

	/*
	 * Add a vector of attribute names to the binary set of attributes.  
	 */
	public void addBinaryAttributes(Vector vAttributeNames) {
		if (vAttributeNames != null) {
			for (int i = 0; i < vAttributeNames.size(); i++) {
				addBinaryAttr((String) vAttributeNames.elementAt(i));
			}			
		}
		return;
	}
	
	/*
	 * Adds the supplied attribute name to the binary list
	 * of attributes if it is not already there.  The provider
	 * is also informed of the name of the attribute so it may
	 * be read in as a binary value.
	 */
	private void addBinaryAttr(String sAttrName) {
		// Names are registered at most once. If addToEnvironment throws, the name is not recorded
		// either, so a later call tries again.
		if (m_htBinaryAttrs.get(sAttrName) == null) {
			try {
				// With no context yet, the name is only recorded. setBinaryAttributes passes it to
				// the provider on the next authenticate.
				if (m_cx != null) {
					// Grab the current list of attributes (if any)
					String sAttrs =
						(String) m_cx.getEnvironment().get(ENV_BINARY_ATTRS);
					if (sAttrs == null) {
						sAttrs = "";
					}
					// The provider reads this property as a space-separated list. Example: "" and
					// "photo" give " photo", and then " photo jpeg" after adding "jpeg".
					StringBuffer sBuf = new StringBuffer(sAttrs);
					sBuf.append(" ");
					sBuf.append(sAttrName);
					sAttrs = sBuf.toString();
					m_cx.addToEnvironment(ENV_BINARY_ATTRS, sAttrs);
				}

				// Now note it in our own internal list
				m_htBinaryAttrs.put(sAttrName, sAttrName);
			}
			catch (NamingException e) {
				// Ignored; the attribute is simply not registered.
				;
			}
		}

		return;
	}
	
	/*
	 * Passes all binary attributes of the internal list to the provider
	 * in one call, replacing the provider's current list.
	 */
	private void setBinaryAttributes() {
		try {
			if (m_cx != null) {
				StringBuffer sb = new StringBuffer();
				// Rebuilds the whole space-separated list from the table. An empty table sets "",
				// which replaces any list the provider had.
				Enumeration eNames = m_htBinaryAttrs.keys();
				while (eNames.hasMoreElements()) {
					sb.append(" ");
					sb.append((String) eNames.nextElement());
				}
				m_cx.addToEnvironment(ENV_BINARY_ATTRS, sb.toString());
			}
		}
		catch (NamingException e) {
			// Ignored; the binary attributes are simply not set.
			;
		}

		return;
	}
	
	/*
	 * Create a Hashtable of object values keyed by the object
	 * attribute name.  All values are Vectors of Strings.
	 */
	private Hashtable buildSchemaAttributesTable(DirContext cx)
		throws NamingException {

		Hashtable htAttrData = new Hashtable();

		// Every schema value is cast to String, and null values are dropped.
		Attributes attrs = cx.getAttributes("");
		Attribute attr = null;
		String sId = null;
		NamingEnumeration eAttrs = null;
		Vector vValues = null;
		String s = null;

		eAttrs = attrs.getAll();
		while (eAttrs.hasMore()) {
			attr = (Attribute) eAttrs.next();
			sId = attr.getID();

			vValues = new Vector();
			for (int idx = 0; idx < attr.size(); idx++) {
				s = (String) attr.get(idx);
				if (s != null) {
					vValues.add(s);
				}
			}

			htAttrData.put(sId, vValues);
		}

		return htAttrData;

	}

	/*
	 * Compares two schema definitions: both must have the same keys, and for
	 * each key the value Vectors must have the same size and the first must
	 * contain all values of the second.
	 * Note:  the DESC values are only compared by size since comparing text
	 * descriptions is not a good check.
	 */
	private boolean isEqualSchema(Hashtable ht1, Hashtable ht2) {

		boolean bEqual = true;
		String s = null;
		Enumeration eKeys = null;
		Vector vValues1 = null;
		Vector vValues2 = null;

		// Equal sizes plus containsAll is the test. With duplicate values, [a, a] and [a, b] count
		// as different, but [a, b] and [a, a] count as equal.
		if (ht1.size() != ht2.size()) {
			bEqual = false;
		}
		else {
			eKeys = ht1.keys();
			while (eKeys.hasMoreElements()) {
				s = (String) eKeys.nextElement();
				vValues1 = (Vector) ht1.get(s);
				vValues2 = (Vector) ht2.get(s);
				if ((vValues1 == null) || (vValues2 == null)) {
					bEqual = false;
				}
				else if (vValues1.size() != vValues2.size()) {
					bEqual = false;
				}
				else if (s.equals("DESC") == false) {
					if (vValues1.containsAll(vValues2) == false) {
						bEqual = false;
					}
				}

				if (bEqual == false) {
					break;
				}
			}
		}

		return bEqual;
	}

	/*
	 * Translates a schema class definition Hashtable of Vector of String
	 * into a single String as expressed in the provider.
	 */
	private String buildSchemaClassString(Hashtable htSchemaClassDef) {
		StringBuffer sbClass = new StringBuffer();
		Vector vValues = null;
		String sEntry = null;
		String sAttrName = null;

		// Builds the schema text in the fixed order NUMERICOID NAME DESC OBSOLETE SUP kind MUST
		// MAY extensions. Example: "( 1.2.3 NAME 'x' SUP top STRUCTURAL MUST ( cn $ sn ) )". This
		// string must match the server's stored value exactly for the later remove of the old
		// definition to succeed.
		sbClass.append("( ");

		vValues = (Vector) htSchemaClassDef.get("NUMERICOID");
		if (vValues != null) {
			// Only the first OID is written. The same holds for DESC below.
			sbClass.append((String) vValues.elementAt(0));
			sbClass.append(" ");
		}

		vValues = (Vector) htSchemaClassDef.get("NAME");
		if (vValues != null) {
			// One name is written as NAME 'a'. Several names are written as NAME ( 'a' 'b' ).
			if (vValues.size() == 1) {
				sbClass.append("NAME '");
				sbClass.append((String) vValues.elementAt(0));
				sbClass.append("' ");
			}
			else {
				sbClass.append("NAME (");
				for (int j = 0; j < vValues.size(); j++) {
					sEntry = (String) vValues.elementAt(j);
					sbClass.append(" '");
					sbClass.append(sEntry);
					sbClass.append("'");
				}
				sbClass.append(" ) ");
			}
		}

		vValues = (Vector) htSchemaClassDef.get("DESC");
		if (vValues != null) {
			sbClass.append("DESC '");
			sbClass.append((String) vValues.elementAt(0));
			sbClass.append("' ");
		}

		// OBSOLETE and the class kinds are flags. Only the key's presence matters, not its values.
		if ((Vector) htSchemaClassDef.get("OBSOLETE") != null) {
			sbClass.append("OBSOLETE ");
		}

		vValues = (Vector) htSchemaClassDef.get("SUP");
		if (vValues != null) {
			appendOidList(sbClass, "SUP", vValues);
		}

		if ((Vector) htSchemaClassDef.get("ABSTRACT") != null) {
			sbClass.append("ABSTRACT ");
		}
		if ((Vector) htSchemaClassDef.get("STRUCTURAL") != null) {
			sbClass.append("STRUCTURAL ");
		}
		if ((Vector) htSchemaClassDef.get("AUXILIARY") != null) {
			sbClass.append("AUXILIARY ");
		}

		vValues = (Vector) htSchemaClassDef.get("MUST");
		if (vValues != null) {
			appendOidList(sbClass, "MUST", vValues);
		}

		vValues = (Vector) htSchemaClassDef.get("MAY");
		if (vValues != null) {
			appendOidList(sbClass, "MAY", vValues);
		}

		// Build any extensions
		Enumeration enumNames = htSchemaClassDef.keys();
		// Extensions come out in Hashtable key order, which is not fixed. Two builds from equal
		// tables may therefore order the X- parts differently.
		while (enumNames.hasMoreElements()) {
			sAttrName = (String) enumNames.nextElement();
			if (sAttrName.startsWith("X-") == true) {
				vValues = (Vector) htSchemaClassDef.get(sAttrName);
				if (vValues == null) {
					continue;
				}
				else if (vValues.size() == 1) {
					sbClass.append(sAttrName);
					sbClass.append(" '");
					sbClass.append((String) vValues.elementAt(0));
					sbClass.append("' ");
				}
				else {
					sbClass.append(sAttrName);
					sbClass.append(" (");
					for (int j = 0; j < vValues.size(); j++) {
						sEntry = (String) vValues.elementAt(j);
						sbClass.append(" '");
						sbClass.append(sEntry);
						sbClass.append("'");
					}
					sbClass.append(" ) ");
				}
			}
		}

		sbClass.append(")");

		return sbClass.toString();
	}

	/*
	 * Appends an unquoted list of names to a schema class string, using the
	 * "( a $ b )" form unless there is exactly one value.
	 */
	private static void appendOidList(
		StringBuffer sbClass,
		String sAttrName,
		Vector vValues) {

		// Example: [cn] gives "MUST cn ", and [cn, sn] gives "MUST ( cn $ sn ) ". An empty Vector
		// gives "MUST ( ) ".
		if (vValues.size() == 1) {
			sbClass.append(sAttrName);
			sbClass.append(" ");
			sbClass.append((String) vValues.elementAt(0));
			sbClass.append(" ");
		}
		else {
			sbClass.append(sAttrName);
			sbClass.append(" (");
			for (int j = 0; j < vValues.size(); j++) {
				if (j == 0) {
					sbClass.append(" ");
				}
				else {
					sbClass.append(" $ ");
				}
				sbClass.append((String) vValues.elementAt(j));
			}
			sbClass.append(" ) ");
		}
	}

	/*
	 * Merges a new schema class definition into a copy of an old one.  The
	 * standard singleton attributes keep the old values when present; for
	 * the standard multiple attributes and the X- extensions the values of
	 * the new definition that are missing are added.
	 */
	private Hashtable mergeSchemaClass(Hashtable htOld, Hashtable htNew) {
		Hashtable htReturnClass = new Hashtable();

		String[] sStdSingletonAttrs = {
			"NUMERICOID", 
			"DESC", 
			"OBSOLETE", 
			"ABSTRACT", 
			"STRUCTURAL", 
			"AUXILIARY" 
		};

		String[] sStdMultipleAttrs = {
			"NAME", 
			"SUP", 
			"MUST", 
			"MAY" 
		};

		String sAttrName = null;
		Enumeration enumNames = null;
		Vector vOldValues = null;
		Vector vNewValues = null;
		Vector vReturnValues = null;
		String sValue = null;

		// Take all old definitions
		enumNames = htOld.keys();
		while (enumNames.hasMoreElements()) {
			sAttrName = (String) enumNames.nextElement();
			vOldValues = (Vector) htOld.get(sAttrName);
			// The clone is shallow, so the merged table gets new Vectors holding the same String
			// values. Vectors taken from htNew below are put in by reference and are shared with
			// the caller's table.
			vReturnValues = (Vector) vOldValues.clone();
			htReturnClass.put(sAttrName, vReturnValues);
		}

		// Check if the standard singletons are present - if they aren't then
		// simply take the new values.
		for (int i = 0; i < sStdSingletonAttrs.length; i++) {
			sAttrName = sStdSingletonAttrs[i];
			vReturnValues = (Vector) htReturnClass.get(sAttrName);
			if (vReturnValues == null) {
				vNewValues = (Vector) htNew.get(sAttrName);
				if (vNewValues != null) {
					htReturnClass.put(sAttrName, vNewValues);
				}
			}
		}

		// Check if the standard multiples are present - if they
		// are not then take them.  If they are already present 
		// then only add in the ones that are not already present.
		for (int i = 0; i < sStdMultipleAttrs.length; i++) {
			sAttrName = sStdMultipleAttrs[i];
			vReturnValues = (Vector) htReturnClass.get(sAttrName);
			if (vReturnValues == null) {
				vNewValues = (Vector) htNew.get(sAttrName);
				if (vNewValues != null) {
					htReturnClass.put(sAttrName, vNewValues);
				}
			}
			else {
				vNewValues = (Vector) htNew.get(sAttrName);
				if (vNewValues != null) {
					for (int j = 0; j < vNewValues.size(); j++) {
						sValue = (String) vNewValues.elementAt(j);
						// Union without duplicates, using an exact, case-sensitive match. Example:
						// old MAY [cn] and new MAY [cn, sn] give [cn, sn].
						if (containsString(vReturnValues, sValue) == null) {
							vReturnValues.add(sValue);
						}
					}
				}
			}
		}

		// Now do our extensions
		enumNames = htNew.keys();
		while (enumNames.hasMoreElements()) {
			sAttrName = (String) enumNames.nextElement();
			if (sAttrName.startsWith("X-") == true) {
				vReturnValues = (Vector) htReturnClass.get(sAttrName);
				if (vReturnValues == null) {
					// copy all the values over for this attribute
					vNewValues = (Vector) htNew.get(sAttrName);
					if (vNewValues != null) {
						htReturnClass.put(sAttrName, vNewValues);
					}
				}
				else {
					// add any values from the new defintion not yet present
					vNewValues = (Vector) htNew.get(sAttrName);
					if (vNewValues != null) {
						for (int j = 0; j < vNewValues.size(); j++) {
							sValue = (String) vNewValues.elementAt(j);
							if (containsString(vReturnValues, sValue)
								== null) {
								vReturnValues.add(sValue);
							}
						}
					}
				}
			}
		} // while (enumNames.hasMoreElements()) {

		return htReturnClass;
	}

	/*
	 * Returns the distinguished name for the schema.  This method uses internal
	 * caching prior to calling read to obtain the schema DN of the root.
	 */
	private String getSchemaDN() throws PortalDirectoryException {
		// Read once from the root entry and cached until unauthenticate.
		if (m_sSchemaDN == null) {
			m_sSchemaDN =
				readStringAttribute("", "subschemaSubentry");
		}

		return m_sSchemaDN;

	}

	/*
	 * Extracts the JNDI attributes list into a Hashtable keyed by the
	 * Attribute Name and contained is a PortalObjectAttribute object.
	 */
	private Hashtable extractAttributeInfo(Attributes attrs)
		throws NamingException {
		Hashtable htAttributes = new Hashtable();
		if (attrs != null) {
			NamingEnumeration eAttrs = attrs.getAll();
			Attribute sourceAttr = null;
			PortalObjectAttribute targetAttr = null;
			String sId = null;
			NamingEnumeration enumValues = null;
			Vector vValues = null;
			Object value = null;

			while (eAttrs.hasMoreElements()) {
				sourceAttr = (Attribute) eAttrs.nextElement();
				sId = sourceAttr.getID();

				enumValues = sourceAttr.getAll();
				vValues = new Vector();
				while (enumValues.hasMoreElements()) {
					value = enumValues.nextElement();
					vValues.add(value);
				}

				// Types: 1 string, 2 string array, 3 binary, 4 binary array
				int attributeType = 1;
				boolean bStringValues = true;
				if (vValues.size() > 0) {
					if (vValues.elementAt(0) instanceof String) {
						bStringValues = true;
					}
					else {
						bStringValues = false;
					}

					if (vValues.size() > 1) {
						if (bStringValues) {
							attributeType = 2;
						}
						else {
							attributeType = 4;
						}
					}
					else {
						if (bStringValues) {
							attributeType = 1;
						}
						else {
							attributeType = 3;
						}
					}
				}

				targetAttr =
					new PortalObjectAttribute(sId, attributeType, vValues);
				htAttributes.put(targetAttr.getName(), targetAttr);

			}
		}

		return htAttributes;
	}

	/*
	 * Translates the JNDI exception into a PortalDirectory error code.
	 */
	private int mapExceptionErrorCodes(Exception e) {
		int iCode = 0;

		// The numbers follow LDAP result codes. SizeLimitExceededException and
		// TimeLimitExceededException are subclasses of LimitExceededException, so they must be
		// tested before it. Any exception not listed maps to 0.
		if (e instanceof AttributeInUseException) {
			iCode = 20;
		}
		else if (e instanceof AuthenticationNotSupportedException) {
			iCode = 7;
		}
		else if (e instanceof NameAlreadyBoundException) {
			iCode = 68;
		}
		else if (e instanceof AuthenticationException) {
			iCode = 8;
		}
		else if (e instanceof InvalidSearchFilterException) {
			iCode = 18;
		}
		else if (e instanceof NoPermissionException) {
			iCode = 50;
		}
		else if (e instanceof InvalidAttributeValueException) {
			iCode = 19;
		}
		else if (e instanceof NoSuchAttributeException) {
			iCode = 16;
		}
		else if (e instanceof NameNotFoundException) {
			iCode = 32;
		}
		else if (e instanceof SchemaViolationException) {
			iCode = 65;
		}
		else if (e instanceof ContextNotEmptyException) {
			iCode = 66;
		}
		else if (e instanceof CommunicationException) {
			iCode = 2;
		}
		else if (e instanceof SizeLimitExceededException) {
			iCode = 4;
		}
		else if (e instanceof TimeLimitExceededException) {
			iCode = 3;
		}
		else if (e instanceof OperationNotSupportedException) {
			iCode = 12;
		}
		else if (e instanceof ServiceUnavailableException) {
			iCode = 51;
		}
		else if (e instanceof InvalidAttributeIdentifierException) {
			iCode = 17;
		}
		else if (e instanceof LimitExceededException) {
			iCode = 11;
		}
		else if (e instanceof InvalidNameException) {
			iCode = 34;
		}

		return iCode;

	}

	private static String containsString(Vector vString, String s) {
		String sRetVal = null;
		String sTest = null;
		Enumeration eStrings = null;

		eStrings = vString.elements();
		if (eStrings != null) {
			while (eStrings.hasMoreElements()) {
				sTest = (String) eStrings.nextElement();
				// Exact, case-sensitive match. The first equal element is returned, or null if
				// none is found.
				if (sTest.equals(s) == true) {
					sRetVal = sTest;
					break;
				}
			}
		}

		return sRetVal;
	}
	
	/*
	 * Customized de-serializer which resets the internal disconnected state
	 * to false and does not connect to the directory.
	 */
	private void readObject(java.io.ObjectInputStream ois) 
		throws java.io.IOException {
		
		try {
			ois.defaultReadObject();
		}
		catch (ClassNotFoundException e) {
			Debug.log(DT, 1, e);
		}
		// m_cx is transient and comes back null, yet the state is reported as connected. The
		// caller must authenticate before use.
		m_bDisconnected = false;
		
		return;
	}

}
