package com.novell.vo.authentication;

import java.util.Vector;

/**
 * The PortalObjectAttribute object is a container object used to express an
 * entry in the PortalDirectory attributes list.
 */
public class PortalObjectAttribute
{
	/**
	 * The type is stored as given and is never checked against the Vector's contents; picking the
	 * matching getter is the caller's job.
	 */
	public static final int	ATTR_TYPE_STRING			= 1;
	public static final int	ATTR_TYPE_MULTI_STRING		= 2;
	public static final int	ATTR_TYPE_BYTE_ARRAY		= 3;
	public static final int	ATTR_TYPE_MULTI_BYTE_ARRAY	= 4;

	private String			m_sName			= null;
	private int				m_iType			= 0;
	/**
	 * Null after the two-argument constructor. Both constructors and setData store the caller's
	 * Vector itself, so later changes to it show up here.
	 */
	private Vector			m_vData			= null;
	/**
	 * Neither constructor sets this flag; it changes only through setClearFlag.
	 */
	private boolean			m_bWriteClear	= false;

	/**
	 * This is the constructor for construction of an empty PortalObjectAttribute.
	 * 
	 * @param sName
	 *            The name of the attribute to be held in the object.
	 * @param iType
	 *            The PortalObjectAttribute constant which defines the type of
	 *            data this object will hold.
	 */
	public PortalObjectAttribute(String sName, int iType)
	{
		m_sName = sName;
		m_iType = iType;
	}

	/**
	 * This is the constructor for construction of a PortalObjectAttribute
	 * that will be used to write to the directory. The data values should be
	 * stored as Strings if the value is a String or an array of Strings. The
	 * value should be stored as byte[] data if the value is a byte array or an
	 * array of byte arrays.
	 * 
	 * @param sName
	 *            The name of the attribute to be held in the object.
	 * @param iType
	 *            The PortalObjectAttribute constant which defines the type of
	 *            data this object will hold.
	 * @param vData
	 *            A Vector containing data for the Attribute to the held in the
	 *            object.
	 */
	public PortalObjectAttribute(String sName, int iType, Vector vData)
	{
		m_sName = sName;
		m_iType = iType;
		m_vData = vData;
	}

	/**
	 * This retrieves the name of the attribute held in this object.
	 * 
	 * @return The name of the attribute held in this object.
	 */
	public String getName()
	{
		return m_sName;
	}

	/**
	 * This retrieves the type of data the Vector holds from the object. The
	 * type constants are <B> ATTR_TYPE_STRING ATTR_TYPE_MULTI_STRING
	 * ATTR_TYPE_BYTE_ARRAY ATTR_TYPE_MULTI_BYTE_ARRAY </B>
	 * 
	 * @return an integer that represents the type of data the Vector holds from
	 *         the object
	 */
	public int getType()
	{
		return m_iType;
	}

	/**
	 * This retrieves the data from the object. All strings and arrays of
	 * strings are stored as a Strings in the Vector. Byte arrays and multi byte
	 * arrays are stored as byte[]'s in the Vector.
	 * 
	 * @return The Vector from inside the object which holds the attribute data.
	 */
	public Vector getData()
	{
		return m_vData;
	}

	/**
	 * Set the values for the PortalObjectAttribute.
	 * 
	 * @param vData
	 *            The Vector from inside the object which holds the attribute
	 *            data.
	 */
	public void setData(Vector vData)
	{
		m_vData = vData;
	}

	/**
	 * This retrieves the clear flag status held in this object.
	 * 
	 * @return The clear flag status held in this object.
	 */
	public boolean getClearFlag()
	{
		return m_bWriteClear;
	}

	/**
	 * Set the clear flag status.
	 * 
	 * @param bWriteClear
	 *            the clear flag status.
	 */
	public void setClearFlag(boolean bWriteClear)
	{
		m_bWriteClear = bWriteClear;
	}

	/**
	 * This is a convenience method for retrieving a String attribute value.
	 * 
	 * @return the data for the attribute as a String. Null is returned if there
	 *         is no element for the attribute.
	 */
	public String getStringValue()
	{
		String sTemp = null;

		if (m_vData != null && m_vData.size() > 0)
		{
			// Elements must be Strings; a byte[] element makes this cast throw ClassCastException.
			sTemp = (String) m_vData.elementAt(0);
		}

		return sTemp;
	}

	/**
	 * This is a convenience method for retrieving a multi String attribute
	 * value.
	 * 
	 * @return the data for the attribute as an array of Strings. Null is
	 *         returned if there is no element for the attribute.
	 */
	public String[] getStringValues()
	{
		String[] saTemp = null;

		if (m_vData != null && m_vData.size() > 0)
		{
			saTemp = new String[m_vData.size()];
			// toArray fills the exact-size array it is given, so element order is kept.
			m_vData.toArray(saTemp);
		}

		return saTemp;
	}

	/**
	 * This is a convenience method for retrieving a binary attribute value.
	 * 
	 * @return the data for the attribute as a byte[]. Null is returned if there
	 *         is no element for the attribute.
	 */
	public byte[] getByteArrayValue()
	{
		byte[] baTemp = null;

		if (m_vData != null && m_vData.size() > 0)
		{
			// Elements must be byte[]; a String element makes this cast throw.
			baTemp = (byte[]) m_vData.elementAt(0);
		}

		return baTemp;
	}

	/**
	 * This is a convenience method for retrieving a multi binary attribute
	 * value.
	 * 
	 * @return the data for the attribute as an array of byte[]. Null is
	 *         returned if there is no element for the attribute.
	 */
	public byte[][] getByteArrayValues()
	{
		byte[][] baaTemp = null;

		if (m_vData != null && m_vData.size() > 0)
		{
			baaTemp = new byte[m_vData.size()][];
			m_vData.toArray(baaTemp);
		}

		return baaTemp;
	}

	/**
	 * This is a convenience method for retrieving a boolean attribute value.
	 * 
	 * @param bDefaultValue
	 *            a fallback boolean value to use.
	 * @return the data for the attribute as a Boolean. The fallback value is
	 *         returned if there is no element for the attribute or the value
	 *         is not "true".
	 */
	public boolean getBooleanValue(boolean bDefaultValue)
	{
		boolean bTemp = bDefaultValue;

		if (m_vData != null && m_vData.size() > 0)
		{
			// let's check the value.
			String sValue = (String) m_vData.elementAt(0);
			// Only a case-insensitive "true" yields true; any other value returns the default.
			// With a default of true, a stored "false" still returns true.
			if (sValue.equalsIgnoreCase("true"))
			{
				bTemp = true;
			}
		}

		return bTemp;
	}

	/**
	 * This is a convenience method for retrieving a multi boolean attribute
	 * value.
	 * 
	 * @return the data for the attribute as an array of booleans. Null is
	 *         returned if there is no element for the attribute.
	 */
	public boolean[] getBooleanValues()
	{
		boolean baTemp[] = null;

		if (m_vData != null && m_vData.size() > 0)
		{
			String sValue = null;

			baTemp = new boolean[m_vData.size()];
			for (int i = 0; i < m_vData.size(); i++)
			{
				sValue = (String) m_vData.elementAt(i);
				// There is no default here: every element that is not "true" in any case becomes
				// false. Elements must be non-null.
				if (sValue.equalsIgnoreCase("true"))
				{
					baTemp[i] = true;
				}
				else
				{
					baTemp[i] = false;
				}
			}
		}

		return baTemp;
	}

	/**
	 * This is a convenience method for retrieving an integer attribute value.
	 * 
	 * @param iDefaultValue
	 *            a fallback int value to use.
	 * @return the data for the attribute as an int. The fallback value is
	 *         returned if there is no element for the attribute.
	 */
	public int getIntValue(int iDefaultValue)
	{
		int iTemp = iDefaultValue;

		if (m_vData != null && m_vData.size() > 0)
		{
			// let's check the value.
			String sValue = (String) m_vData.elementAt(0);
			// The default applies only when there is no element. A non-numeric value such as "abc"
			// throws NumberFormatException instead of falling back.
			iTemp = Integer.parseInt(sValue);
		}

		return iTemp;
	}

	/**
	 * This is a convenience method for retrieving a multi integer attribute
	 * value.
	 * 
	 * @return the data for the attribute as an array of integers. Null is
	 *         returned if there is no element for the attribute.
	 */
	public int[] getIntValues()
	{
		int iaTemp[] = null;

		if (m_vData != null && m_vData.size() > 0)
		{
			String sValue = null;

			iaTemp = new int[m_vData.size()];
			for (int i = 0; i < m_vData.size(); i++)
			{
				sValue = (String) m_vData.elementAt(i);
				// One unparseable element throws and no array is returned.
				iaTemp[i] = Integer.parseInt(sValue);
			}
		}

		return iaTemp;
	}
}
