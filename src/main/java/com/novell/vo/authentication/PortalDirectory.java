/*
 * Declares the operations a portal directory backend supplies: a connection life cycle of
 * authenticate, unauthenticate and disconnect with state checks, plus attribute reads and writes
 * in string and byte-array, single- and multi-valued forms. It also covers searches, object
 * creation, deletion and renaming, schema definitions and effective rights. Failures surface as
 * PortalDirectoryException, whose error code the caller can read. Only isAuthenticated,
 * isDisconnected and addBinaryAttributes declare no checked exception.
 */
package com.novell.vo.authentication;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This interface implements generic interface to a portal directory service.
 */
public interface PortalDirectory
{

	public void authenticate(String sDirectory, String sUsername,
			String sPassword, boolean bUseSSL)
			throws PortalDirectoryException;

	public void unauthenticate() throws PortalDirectoryException;

	public void disconnect() throws PortalDirectoryException;

	public boolean isAuthenticated();

	public boolean isDisconnected();

	public boolean isValid() throws PortalDirectoryException;

	public String readStringAttribute(String sObjectDN, String sAttribute)
			throws PortalDirectoryException;

	public Vector readMultiStringAttribute(String sObjectDN, String sAttribute)
			throws PortalDirectoryException;

	public byte[] readByteArrayAttribute(String sObjectDN, String sAttribute)
			throws PortalDirectoryException;

	public Vector readMultiByteArrayAttribute(String sObjectDN,
			String sAttribute) throws PortalDirectoryException;

	/**
	 * There are three overloads. The first two take a caller-supplied Vector or Hashtable and
	 * return void, so any result must come back through that argument. The third returns a
	 * Hashtable instead.
	 */
	public void readAttributes(String sObjectDN, Vector vAttributes)
			throws PortalDirectoryException;

	public void readAttributes(String sObjectDN, Hashtable htAttributes)
			throws PortalDirectoryException;

	public Hashtable readAttributes(String sObjectDN)
			throws PortalDirectoryException;

	public void writeStringAttribute(String sObjectDN, String sAttribute,
			String sValue) throws PortalDirectoryException;

	/**
	 * bClear travels with the values; the Vector form for byte arrays below takes the same flag.
	 */
	public void writeMultiStringAttribute(String sObjectDN, String sAttribute,
			String[] saValue, boolean bClear) throws PortalDirectoryException;

	public void writeByteArrayAttribute(String sObjectDN, String sAttribute,
			byte[] baValue) throws PortalDirectoryException;

	public void writeMultiByteArrayAttribute(String sObjectDN,
			String sAttribute, Vector vValues, boolean bClear)
			throws PortalDirectoryException;

	public void writeAttributes(String sObjectDN, Vector vAttributes)
			throws PortalDirectoryException;

	public void deleteStringAttributeValue(String sObjectDN,
			String sAttributeName, String sAttributeValue)
			throws PortalDirectoryException;

	public void deleteByteArrayAttributeValue(String sObjectDN,
			String sAttribute, byte[] baValue) throws PortalDirectoryException;

	/**
	 * Both replace methods take the old value and the new one, the string form as Strings and the
	 * binary form as byte arrays.
	 */
	public void replaceStringAttributeValue(String sObjectDN,
			String sAttributeName, String sAttributeValueOld,
			String sAttributeValueNew) throws PortalDirectoryException;

	public void replaceByteArrayAttributeValue(String sObjectDN,
			String sAttributeName, byte[] baAttributeValueOld,
			byte[] baAttributeValueNew) throws PortalDirectoryException;

	/**
	 * This is the first of three searchDirectory overloads and returns a Vector. The next adds
	 * attributes to return plus size and time limits, and returns a Hashtable. The last adds an
	 * offset, a sort Vector and a PortalVirtualSearch. PortalDirectoryException defines
	 * EC_SIZE_LIMIT_EXCEEDED and EC_TIME_LIMIT_EXCEEDED codes.
	 */
	public Vector searchDirectory(String sStartDN, String sFilter, int iScope)
			throws PortalDirectoryException;

	public Hashtable searchDirectory(String sSearchBaseDN, String sFilter,
			int iScope, Vector vReturnAttributes, int iSizeLimit,
			int iTimeLimit) throws PortalDirectoryException;

	public void removeStringAttribute(String sObjectDN, String sAttribute,
			String sValue) throws PortalDirectoryException;

	public void createObject(String sObjectContext, String sObjectClass,
			Vector vAttributes) throws PortalDirectoryException;

	public void deleteObject(String sObjectDN) throws PortalDirectoryException;

	public void renameObject(String sObjectDN, String sNewRDN)
			throws PortalDirectoryException;

	public String normalizeObjectDN(String sObjectDN)
			throws PortalDirectoryException;

	public boolean compareStringAttribute(String sObjectDN,
			String sAttributeName, String sCompareValue)
			throws PortalDirectoryException;

	public boolean compareMultiStringAttribute(String sObjectDN,
			String sAttributeName, Vector vCompareValue)
			throws PortalDirectoryException;

	public void setObjectPassword(String sObjectDN, String sOldPassword,
			String sNewPassword) throws PortalDirectoryException;

	/**
	 * Declared as Object, so a caller needing the underlying connection must cast it to the type
	 * the implementation uses.
	 */
	public Object getBaseConnection() throws PortalDirectoryException;

	public Hashtable getSchemaClassDefinition(String className)
			throws PortalDirectoryException;

	public void setSchemaClassDefinition(String className, Hashtable definition)
			throws PortalDirectoryException;

	public Hashtable getSchemaAttributeDefinition(String attributeName)
			throws PortalDirectoryException;

	public void setSchemaAttributeDefinition(String attributeName, Hashtable definition)
			throws PortalDirectoryException;

	/**
	 * Rights come back as an int, the same type PortalACL keeps for the rights it grants.
	 */
	public int getEffectiveRights(String sObjectDN, String sTrusteeDN,
			String sAttributeName) throws PortalDirectoryException;

	/**
	 * The PortalVirtualSearch comments mark list size and target offset as request fields. They
	 * mark the before and after counts as reply fields, valid only after a successful search.
	 */
	public Vector searchDirectory(String sSearchBaseDN, String sFilter,
			int iScope, int iOffset, Vector vReturnAttributes, Vector vSort,
			PortalVirtualSearch pvs) throws PortalDirectoryException;

	/**
	 * Add a list specifying which attributes are binary. This is only valid if
	 * the implementing object is caching directory data and thus needs to know
	 * when an attribute is coming as a binary.
	 * 
	 * @param vAttributeList
	 *            Vector containing a list of binary attributes.
	 */
	public void addBinaryAttributes(Vector vAttributeList);
}
