package com.novell.vo.configManager;

import com.novell.vo.sessionManager.PortalSession;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

/**
 * A SettingValue is a data object for a single value of a Setting. It provides
 * the name and display name of the setting value.
 * 
 * 
 */

public class SettingValue implements Cloneable, Serializable
{
  // Value.
  private String m_sValue = null;

  // Display value.
  private String m_sDisplayValue = null;

  // Map of language codes to display values.
  private HashMap m_hmDisplayValues = null;

  private boolean m_bInherited = false;

  // May be used to hold the object value that this SettingValue represents
  private Object m_object = null;

  /**
   * The constructor for this class.
   * 
   * @param value
   *          short name of value.
   */
  public SettingValue(String value)
  {
    // The single-argument form has no display text, so getDisplayValue falls back to the value
    // itself.
    setValue(value);
    m_sDisplayValue = null;
    m_hmDisplayValues = null;
  }

  /**
   * The constructor for this class.
   * 
   * @param value
   *          short name of value.
   * @param displayValue
   *          display name of value.
   */
  public SettingValue(String value, String displayValue)
  {
    m_sDisplayValue = displayValue;
    m_hmDisplayValues = null;
    setValue(value);
  }

  /**
   * The constructor for this class.
   * 
   * @param value
   *          short name of value.
   * @param displayValues
   *          map of language codes to display values.
   */
  public SettingValue(String value, HashMap displayValues)
  {
    m_sDisplayValue = null;
    m_hmDisplayValues = displayValues;
    setValue(value);
  }

  /**
   * Get value.
   * 
   * @return value.
   */
  public String getValue()
  {
    return m_sValue;
  }

  /**
   * Set value.
   * 
   * @param value
   *          value.
   */
  public void setValue(String value)
  {
    m_sValue = value;
  }

  /**
   * Are there display values present.
   * 
   * @return true if so, false otherwise.
   */
  public boolean areDisplayValuesPresent()
  {
    if (m_sDisplayValue != null && m_sDisplayValue.length() != 0)
      return true;

    if (m_hmDisplayValues == null || m_hmDisplayValues.size() == 0)
      return false;
    else
      return true;

  } // areDisplayValuesPresent

  /**
   * Get display value.
   * 
   * @param session
   *          - PortalSession associated with the user context.
   * 
   * @return display value in specified display language.
   */
  public String getDisplayValue(PortalSession session)
  {
    // A non-empty language map takes precedence over the single display value. When there is no
    // map, the display value is used if present, and otherwise the raw value.
    if (m_hmDisplayValues == null || m_hmDisplayValues.size() == 0)
    {
      if (m_sDisplayValue != null && m_sDisplayValue.length() != 0)
        return m_sDisplayValue;

      return m_sValue;
    }

    // Get the user's preferred locales.
    Locale[] sPreferredLocales = null;
    if (session != null)
      sPreferredLocales = session.getLocales();

    // With no session or no locales, the raw value is returned, not the plain display value.
    if (sPreferredLocales == null || sPreferredLocales.length == 0)
    {
      return m_sValue;
    }
    // Loop through the user's preferred locales looking for a locale with
    // a configued display value. If we have anything other than one of the
    // locales specified the basic language will not be found. We must find
    // the correct display language.

    String szValue = null;
    // Locales are tried in preference order, and the first one with a non-empty entry wins.
    // Example: with preferences de then en and only an en entry, the en text is returned.
    for (int i = 0; i < sPreferredLocales.length; i++)
    {
      szValue = ( String ) (m_hmDisplayValues
          .get(ConfigManager
              .getLanguageCode(sPreferredLocales[i])));

      if (szValue != null && szValue.length() != 0)
      {
        return szValue;
      }
    } // end for()

    // No defined locale found - return actual value
    return m_sValue;
  } // end getDisplayValue

  /**
   * Get display value map.
   * 
   * @return display value map.
   */
  public HashMap getDisplayValueMap()
  {
    return m_hmDisplayValues;
  }

  /**
   * Set display value.
   * 
   * @param value
   *          display value.
   */
  public void setDisplayValue(String value)
  {
    m_sDisplayValue = value;
    // A plain display value and a language map are mutually exclusive. Setting either one clears
    // the other.
    m_hmDisplayValues = null;
  }

  /**
   * Set display value map.
   * 
   * @param map
   *          map of language codes to display values.
   */
  public void setDisplayValueMap(HashMap map)
  {
    m_sDisplayValue = null;
    m_hmDisplayValues = map;
  }

  /**
   * Get inherited from parent.
   * 
   * @return true if inherited, false otherwise.
   */
  public boolean getInheritedFromParent()
  {
    return m_bInherited;
  }

  /**
   * Set from parent.
   * 
   * @param value
   *          true if parent, false otherwise.
   */
  public void setInheritedFromParent(boolean value)
  {
    m_bInherited = value;
  }

  /**
   * Get Object value.
   * 
   * @return Object
   */
  public Object getObjectValue()
  {
    return m_object;
  }

  /**
   * Set object value.
   * 
   * @param value
   *          Object value.
   */
  public void setObjectValue(Object value)
  {
    m_object = value;
  }

  /**
   * Make a copy of this object.
   * 
   * @return new instance of object that is exact copy of this object.
   */
  public SettingValue copy()
  {
    SettingValue newValue = null;
    // An empty display value counts as absent, so the copy holds null instead of "".
    if (m_sDisplayValue != null && m_sDisplayValue.length() != 0)
      newValue = new SettingValue(m_sValue, m_sDisplayValue);
    else if (m_hmDisplayValues != null && m_hmDisplayValues.size() != 0)
      newValue = new SettingValue(m_sValue, m_hmDisplayValues);
    else
      newValue = new SettingValue(m_sValue);
    newValue.setInheritedFromParent(m_bInherited);
    // The object value is shared by reference as well.
    newValue.setObjectValue(m_object);
    return newValue;
  }

  /**
   * Make a copy of this object.
   * 
   * @return new instance of object that is exact copy of this object.
   */
  protected Object clone() throws CloneNotSupportedException
  {
    return copy();
  }
} // end class SettingValue
