package com.novell.vo.configManager;

import com.novell.vo.serviceProviders.NPSMacroParser;
import com.novell.vo.sessionManager.PortalSession;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A setting is a data object for a single configuration value. It consists of
 * the setting name, display name, list of values and several flags describing
 * characteristics of this setting.
 * 
 * 
 */

public class Setting implements Comparator, Cloneable, Serializable
{

  // The following define the allowed types of a setting.
  /**
   * Text String setting type - a one line string of text.
   */
  final public static int TYPE_STRING = 0; // String type (one line)

  /**
   * String Password setting type - a one line string of text, to be shown as *
   * instead of characters.
   */
  final public static int TYPE_STRING_PASSWORD = 1; // String type - to be
                                                    // masked (one line).

  /**
   * Positive Integer setting type - a string of integer numbers.
   */
  final public static int TYPE_INT = 2; // Integer setting type.

  /**
   * Boolean setting type - values are true or false.
   */
  final public static int TYPE_BOOLEAN = 3; // Boolean setting type - values
                                            // are true or false.

  /**
   * On/Off setting type - values are on or off.
   */
  final public static int TYPE_ON_OFF = 4; // on/off setting type.

  /**
   * Select setting type - user must select one value from the available values.
   */
  final public static int TYPE_SELECT = 5; // Setting where user must select
                                            // between a set of available
  // values.

  /**
   * Wizard setting type - user must select one value from the available values.
   * When the user selects this setting, a helpful "Wizard" presents itself to
   * assist them with selecting a correct value.
   */
  final public static int TYPE_WIZARD = 6; // Setting where user must select

  // between a set of available
  // values.

  /**
   * Text String setting type - a one line string of text.
   */
  final public static int TYPE_ESCAPED_STRING = 7; // Escaped String type (one
                                                    // line)

  /**
   * String Password setting type - a one line string of text, to be shown as *
   * instead of characters.
   */
  final public static int TYPE_ESCAPED_STRING_PASSWORD = 8; // Escaped String
                                                            // type - to be
  // masked (one line).

  /**
   * Text String setting type - a multiple line string of text.
   */
  final public static int TYPE_MULTIPLE_LINE_STRING = 9; // multi-line String
                                                          // type

  /**
   * Specifies that no order value was specified.
   */
  final public static int NO_ORDER = Integer.MAX_VALUE; // Specifies that no
                                                        // order value was
                                                        // specified.

  // The following Strings define the XML tag keys
  public static final String NAME = "name";
  public static final String DISPLAY_NAME = "displayname";
  public static final String VALUE = "value";
  public static final String DISPLAY_VALUE = "displayvalue";
  public static final String DISPLAY_LANGUAGE = "language";
  public static final String ACTUAL_VALUE = "actualvalue";
  public static final String OVERWRITEABLE = "overwriteable";
  public static final String CUMULATIVE = "cumulative";
  public static final String DESCRIPTION = "description";
  public static final String RANGE_DESCRIPTION = "rangedescription";
  public static final String MINIMUM_RANGE = "minimumrange";
  public static final String MAXIMUM_RANGE = "maximumrange";
  public static final String TYPE = "type";
  public static final String AVAILABLE_VALUE = "availablevalue";
  public static final String ALLOW_MULTIPLE_VALUES = "allowmultiplevalues";
  public static final String ORDER = "order";
  public static final String ADVANCED = "advanced";
  public static final String BASIC = "basic";
  public static final String REQUIRED = "required";
  public static final String USER_CONFIGURABLE = "userconfigurable";
  public static final String ADMIN_CONFIGURABLE = "adminconfigurable";
  public static final String HIDE_FROM_USER = "hidefromuser";
  public static final String HIDE_FROM_ADMIN = "hidefromadmin";
  public static final String PARSE_MACROS = "parsemacros";
  public static final String TRANSLATABLE_VALUES = "translatablevalues";
  public static final String USER_CHANGED = "userchanged";
  public static final String DISPLAY_NAME_KEY = "display-name-key";
  public static final String RESOURCE_PROPERTIES_FILE = "resource-properties-file";

  // The following define the default values for each of the boolean
  // flags that can be set on an individual setting.
  public static final boolean OVERWRITEABLE_DEFAULT = true;
  public static final boolean CUMULATIVE_DEFAULT = false;
  public static final boolean MULTIPLE_VALUES_DEFAULT = true;
  public static final boolean ADVANCED_DEFAULT = false;
  public static final boolean REQUIRED_DEFAULT = false;
  public static final boolean USER_CONFIGURABLE_DEFAULT = true;
  public static final boolean ADMIN_CONFIGURABLE_DEFAULT = true;
  public static final boolean USER_CHANGED_DEFAULT = false;
  public static final boolean HIDE_FROM_USER_DEFAULT = false;
  public static final boolean HIDE_FROM_ADMIN_DEFAULT = false;

  // Should this setting be parsed for macros?
  public static final boolean PARSE_MACROS_DEFAULT = true;

  // Are the setting values translatable names?
  public static final boolean TRANSLATABLE_VALUES_DEFAULT = false;

  // Name of the setting.
  private String m_szName = null;

  // Display Name of the setting.
  private String m_szDisplayName = null;

  // Set of values.
  private Vector m_values = null;

  // Is it possible to overwrite this value.
  private boolean m_bOverwriteable = true;

  // Is the value a cumulative setting?
  private boolean m_bCumulative = false;

  // Should multiple values be allowed for this setting?
  private boolean m_bAllowMultipleValues = true;

  // Description of the range of values for this setting.
  private String m_szRangeDescription = null;

  // Maximum value allowed for this setting.
  private int m_maxrange = 0;

  // Minimum value allowed for this setting.
  private int m_minrange = 0;

  // Description of this setting.
  private String m_szDescription = null;

  // Setting type - valid types are:
  // TYPE_STRING - String type (one line)
  // TYPE_STRING_PASSWORD - String type - to be masked (one line).
  // TYPE_INT - Integer setting type.
  // TYPE_BOOLEAN - Boolean setting type - values are true or false.
  // TYPE_SELECT - Setting where user must select between a set of available
  // values.
  private int m_type = TYPE_STRING;

  // Set of available values. Only if type is TYPE_SELECT
  private Vector m_availableValues = null;

  // The order of this setting.
  private int m_order = NO_ORDER;

  // Specifies if this setting for an advanced user only.
  private boolean m_bAdvanced = false;

  // Specifies if this setting is required or not.
  private boolean m_bRequired = false;

  // Specifies if this setting is configurable by an end user or not.
  private boolean m_bUserConfigurable = true;

  // Specifies if this setting is configurable by a Portal Administrator.
  private boolean m_bAdminConfigurable = true;

  // A flag that is set when this setting is changed by the user.
  private boolean m_bUserChanged = false;

  // Specifies if this setting is shown to an end user or not.
  private boolean m_bHideFromUser = false;

  // Specifies if this setting is shown to a Portal Administrator or not.
  private boolean m_bHideFromAdmin = false;

  // Should this setting be parsed for macros?
  private boolean m_bParseMacros = true;

  // Are the setting values translatable names?
  private boolean m_bTranslatableValues = false;

  // Comparator interface: this comparator is never equal to another object
  public boolean equals(Object obj)
  {
    // Always returning false means no two Setting instances are ever equal, not even an instance
    // compared with itself. Hash-based collections therefore treat every instance as distinct, and
    // contains() or remove() by equality never finds an element.
    return false;
  }

  // Comparator interface: default to compare by order field
  public int compare(Object o, Object o1)
  {
    // The casts throw ClassCastException for anything that is not a Setting, and a null argument
    // throws NullPointerException. Settings without an order keep NO_ORDER (Integer.MAX_VALUE), so
    // they sort after every ordered setting, and two unordered settings compare as equal.
    Setting s1 = (Setting) o;
    Setting s2 = (Setting) o1;
    // Explicit comparisons are used instead of subtraction, so extreme orders cannot overflow. For
    // example, subtracting NO_ORDER from -1 would wrap around to a positive result.
    if (s1.getOrder() < s2.getOrder())
      return -1;
    else if (s1.getOrder() == s2.getOrder())
      return 0;
    else
      return 1;
  }

  /**
   * Get name.
   * 
   * @return name
   */
  public String getName()
  {
    return m_szName;
  }

  /**
   * Set name.
   * 
   * @param value
   *          name value.
   */
  public void setName(String value)
  {
    m_szName = value;
  }

  /**
   * Get display name.
   * 
   * @return display name
   */
  public String getDisplayName()
  {
    return m_szDisplayName;
  }

  /**
   * Set display name.
   * 
   * @param value
   *          display name value.
   */
  public void setDisplayName(String value)
  {
    m_szDisplayName = value;
  }

  /**
   * Get setting values.
   * 
   * @return Vector of SettingValue objects.
   */
  public Vector getValues()
  {
    return m_values;
  }

  /**
   * Set setting values. Make sure that there are no SettingValues with the same
   * value. We will place the SettingValues in the Vector in the same order as
   * they appear and leave out any duplicates that we encounter.
   * 
   * @param value
   *          Vector of SettingValue objects.
   */
  public void setValues(Vector value)
  {
    SettingValue sValue = null;
    Hashtable values = null; // In here we will collect all of the different
    // values.

    if (value == null)
    {
      // A null argument clears the values outright and is never deduplicated. An empty Vector, by
      // contrast, becomes a new empty Vector.
      m_values = value;
      return;
    }

    // Keyed by the value string, this records which values have already been seen. The first
    // SettingValue for each string wins and later duplicates are dropped. Example: values "a",
    // "b", "a" produce "a", "b", with the first "a" instance kept.
    values = new Hashtable();
    Vector cleanValues = new Vector();
    Enumeration e = value.elements();

    while (e.hasMoreElements())
    {
      sValue = (SettingValue) e.nextElement();
      // SettingValues whose value is null are silently dropped, because Hashtable cannot take a
      // null key.
      if (sValue.getValue() != null)
      {
        if (values.get(sValue.getValue()) == null)
        {
          // The caller's Vector is never stored. m_values always refers to this freshly built
          // Vector, so later changes to the argument are not seen here.
          cleanValues.add(sValue);
          values.put(sValue.getValue(), sValue);
        }
      }
    }
    m_values = cleanValues;

    return;
  } // end setValues

  /**
   * Get setting value.
   * 
   * @param value
   *          Value to be searched for.
   * 
   * @return SettingValue object.
   */
  public SettingValue getSettingValue(String value)
  {
    SettingValue sValue = null;
    Enumeration e = null;

    // Null or empty search strings never match, even when a stored value is empty.
    if (value == null || value.length() == 0)
      return null;

    if (m_values == null || m_values.isEmpty())
      return null;

    e = m_values.elements();

    while (e.hasMoreElements())
    {
      sValue = (SettingValue) e.nextElement();
      // The match is exact and case-sensitive, and the first match is returned.
      // getSettingValueDisplayValue, by contrast, compares ignoring case.
      if (value.equals(sValue.getValue()))
        return sValue;
    }

    return null;
  } // end getSettingValue

  /**
   * Get overwriteable setting.
   * 
   * @return true if this setting can be overwritten, false otherwise.
   */
  public boolean getOverwriteable()
  {
    return m_bOverwriteable;
  }

  /**
   * Set overwriteable setting.
   * 
   * @param value
   *          true if this setting can be overwritten, false otherwise.
   */
  public void setOverwriteable(boolean value)
  {
    m_bOverwriteable = value;
  }

  /**
   * Get cumulative setting.
   * 
   * @return true if this setting is cumulative, false otherwise.
   */
  public boolean getCumulative()
  {
    return m_bCumulative;
  }

  /**
   * Set cumulative setting.
   * 
   * @param value
   *          true if this setting is cumulative, false otherwise.
   */
  public void setCumulative(boolean value)
  {
    m_bCumulative = value;
  }

  /**
   * Get allow multiple values setting.
   * 
   * @return true if this setting allows multiple values, false otherwise.
   */
  public boolean getAllowMultipleValues()
  {
    return m_bAllowMultipleValues;
  }

  /**
   * Set allow multiple values setting.
   * 
   * @param value
   *          true if this setting allows multiple values, false otherwise.
   */
  public void setAllowMultipleValues(boolean value)
  {
    m_bAllowMultipleValues = value;
  }

  /**
   * Get maximum range.
   * 
   * @return maximum range.
   */
  public int getMaximumRange()
  {
    return m_maxrange;
  }

  /**
   * Set maximum range.
   * 
   * @param value
   *          maximum range value.
   */
  public void setMaximumRange(int value)
  {
    m_maxrange = value;
  }

  /**
   * Get minimum range.
   * 
   * @return minimum range.
   */
  public int getMinimumRange()
  {
    return m_minrange;
  }

  /**
   * Set minimum range.
   * 
   * @param value
   *          minimum range value.
   */
  public void setMinimumRange(int value)
  {
    m_minrange = value;
  }

  /**
   * Get range description.
   * 
   * @return range description.
   */
  public String getRangeDescription()
  {
    return m_szRangeDescription;
  }

  /**
   * Set range description.
   * 
   * @param value
   *          range description value.
   */
  public void setRangeDescription(String value)
  {
    m_szRangeDescription = value;
  }

  /**
   * Get description.
   * 
   * @return description.
   */
  public String getDescription()
  {
    return m_szDescription;
  }

  /**
   * Set description.
   * 
   * @param value
   *          description value.
   */
  public void setDescription(String value)
  {
    m_szDescription = value;
  }

  /**
   * Get type.
   * 
   * @return type.
   */
  public int getType()
  {
    return m_type;
  }

  /**
   * Set type.
   * 
   * @param value
   *          type value.
   */
  public void setType(int value)
  {
    m_type = value;
  }

  /**
   * Get available values.
   * 
   * @return Vector of available values.
   */
  public Vector getAvailableValues()
  {
    return m_availableValues;
  }

  /**
   * Set available values.
   * 
   * @param value
   *          Vector of SettingValue's.
   */
  public void setAvailableValues(Vector value)
  {
    m_availableValues = value;
  }

  /**
   * Get order.
   * 
   * @return order.
   */
  public int getOrder()
  {
    return m_order;
  }

  /**
   * Set order.
   * 
   * @param value
   *          order value.
   */
  public void setOrder(int value)
  {
    m_order = value;
  }

  /**
   * Get advanced setting.
   * 
   * @return true if this setting is advanced setting, false otherwise.
   */
  public boolean getAdvanced()
  {
    return m_bAdvanced;
  }

  /**
   * Set advanced setting.
   * 
   * @param value
   *          true if this setting is advanced setting, false otherwise.
   */
  public void setAdvanced(boolean value)
  {
    m_bAdvanced = value;
  }

  /**
   * Get required setting.
   * 
   * @return true if this setting is required setting, false otherwise.
   */
  public boolean getRequired()
  {
    return m_bRequired;
  }

  /**
   * Set required setting.
   * 
   * @param value
   *          true if this setting is required setting, false otherwise.
   */
  public void setRequired(boolean value)
  {
    m_bRequired = value;
  }

  /**
   * Get user configurable setting.
   * 
   * @return true if this setting is user configurable setting, false otherwise.
   */
  public boolean getUserConfigurable()
  {
    return m_bUserConfigurable;
  }

  /**
   * Set user configurable setting.
   * 
   * @param value
   *          true if this setting is user configurable setting, false
   *          otherwise.
   */
  public void setUserConfigurable(boolean value)
  {
    m_bUserConfigurable = value;
  }

  /**
   * Get administrator configurable setting.
   * 
   * @return true if this user is administrator configurable setting, false
   *         otherwise.
   */
  public boolean getAdminConfigurable()
  {
    return m_bAdminConfigurable;
  }

  /**
   * Set administrator configurable setting.
   * 
   * @param value
   *          true if this setting is administrator configurable setting, false
   *          otherwise.
   */
  public void setAdminConfigurable(boolean value)
  {
    m_bAdminConfigurable = value;
  }

  /**
   * Set the user changed flag - this flag will be used to indicate when this
   * setting has been changd by the current user.
   * 
   * @param value
   *          true if the setting should be considered to be changed by us, false
   *          otherwise.
   */
  public void setUserChanged(boolean value)
  {
    m_bUserChanged = value;
  }

  /**
   * Get hide from user setting.
   * 
   * @return true if this setting can be shown to an end user, false otherwise.
   */
  public boolean getHideFromUser()
  {
    return m_bHideFromUser;
  }

  /**
   * Set hide from user setting.
   * 
   * @param value
   *          true if this setting can be shown to an end user, false otherwise.
   */
  public void setHideFromUser(boolean value)
  {
    m_bHideFromUser = value;
  }

  /**
   * Get hide from administrator setting.
   * 
   * @return true if this setting can be shown to a Portal Administrator, false
   *         otherwise.
   */
  public boolean getHideFromAdmin()
  {
    return m_bHideFromAdmin;
  }

  /**
   * Set hide from administrator setting.
   * 
   * @param value
   *          true if this setting can be shown to a Portal Administrator, false
   *          otherwise.
   */
  public void setHideFromAdmin(boolean value)
  {
    m_bHideFromAdmin = value;
  }

  /**
   * Get user changed flag.
   * 
   * @return true if this setting has been changed by the current user, false
   *         otherwise.
   */
  public boolean getUserChanged()
  {
    return m_bUserChanged;
  }

  /**
   * Sets all the values for this setting that they have been inherited from a
   * parent theme.
   * 
   * @param value
   *          True, if the value is inherited from another theme, false
   *          otherwise.
   */
  public void setFromParent(boolean value)
  {
    SettingValue v = null;
    Enumeration e = null;

    // Only the current values are flagged. Values added later through setValues keep their own
    // inherited flag.
    if (m_values == null || m_values.isEmpty())
      return;

    e = m_values.elements();
    while (e.hasMoreElements())
    {
      v = (SettingValue) e.nextElement();
      v.setInheritedFromParent(value);
    }

    return;
  } // end setFromParent

  /**
   * Get the flag that indicates if this Setting's values should be parsed for
   * Macros.
   * 
   * @return true if this Setting's values should be parsed false otherwise.
   */
  public boolean getParseMacros()
  {
    return m_bParseMacros;
  }

  /**
   * Set the flag that indicates if this Setting's values should be parsed for
   * Macros.
   * 
   * @param parseMacros
   *          whether to parse macros.
   */
  public void setParseMacros(boolean parseMacros)
  {
    m_bParseMacros = parseMacros;
  }

  /**
   * Get the flag that indicates if this Setting's values are tranlatable names
   * or not.
   */
  public boolean getTranslatableValues()
  {
    return m_bTranslatableValues;
  }

  /**
   * Set the flag that indicates if this Setting's values are tranlatable names
   * or not.
   */
  public void setTranslatableValues(boolean translatableValues)
  {
    m_bTranslatableValues = translatableValues;
  }

  /**
   * Empty the Setting object - reset all fields except the available values
   * to their defaults.
   */
  public void empty()
  {
    // Name of the setting.
    m_szName = null;

    // Display Name of the setting.
    m_szDisplayName = null;

    // Set of values.
    m_values = null;

    // Is it possible to overwrite this value.
    m_bOverwriteable = true;

    // Is the value a cumulative setting?
    m_bCumulative = false;

    // Should multiple values be allowed for this setting?
    m_bAllowMultipleValues = true;

    // Description of the range of values for this setting.
    m_szRangeDescription = null;

    // Maximum value allowed for this setting.
    m_maxrange = 0;

    // Minimum value allowed for this setting.
    m_minrange = 0;

    // Description of this setting.
    m_szDescription = null;

    // Setting type - valid types are:
    // TYPE_STRING - String type (one line)
    // TYPE_STRING_PASSWORD - String type - to be masked (one line).
    // TYPE_INT - Integer setting type.
    // TYPE_BOOLEAN - Boolean setting type - values are true or false.
    // TYPE_SELECT - Setting where user must select between a set of available
    // values.
    m_type = TYPE_STRING;

    // The order of this setting.
    m_order = NO_ORDER;

    // Specifies if this setting for an advanced user only.
    m_bAdvanced = false;

    // Specifies if this setting is required or not.
    m_bRequired = false;

    // Specifies if this setting is configurable by an end user or not.
    m_bUserConfigurable = true;

    // Specifies if this setting is configurable by a Portal Administrator.
    m_bAdminConfigurable = true;

    // A flag that is set when this setting is changed by the user.
    m_bUserChanged = false;

    // Specifies if this setting is shown to an end user or not.
    m_bHideFromUser = false;

    // Specifies if this setting is shown to a Portal Administrator or not.
    m_bHideFromAdmin = false;

    // Should this setting be parsed for macros?
    m_bParseMacros = PARSE_MACROS_DEFAULT;

    // Are the setting values translatable names?
    m_bTranslatableValues = TRANSLATABLE_VALUES_DEFAULT;
  } // end empty

  /**
   * Make a copy of this object.
   * 
   * @return new instance of object that is exact copy of this object.
   */
  public Setting copy()
  {
    Setting newSetting = null;

    // Fields left null here stay at their constructor defaults. Because those defaults are also
    // null, the null checks below do not change the result.
    newSetting = new Setting();

    // Allow multiple values flag.
    newSetting.setAllowMultipleValues(m_bAllowMultipleValues);

    // Set of available values.
    if (m_availableValues != null)
    {
      SettingValue value = null;
      Enumeration e = null;
      Vector vValues = null;

      e = m_availableValues.elements();
      vValues = new Vector();

      while (e.hasMoreElements())
      {
        value = (SettingValue) e.nextElement();
        // Each available value is copied, so changing a copy's available values does not affect
        // this Setting. The display-value map, however, is shared, as SettingValue.copy shows.
        vValues.addElement(value.copy());
      }

      newSetting.setAvailableValues(vValues);
    }

    // cumulative flag.
    newSetting.setCumulative(m_bCumulative);

    // Description of this setting.
    if (m_szDescription != null)
      newSetting.setDescription(m_szDescription);

    // Maximum value allowed for this setting.
    newSetting.setMaximumRange(m_maxrange);

    // Minimum value allowed for this setting.
    newSetting.setMinimumRange(m_minrange);

    // Name of the setting.
    if (m_szName != null)
      newSetting.setName(m_szName);

    // Display name of the setting.
    if (m_szDisplayName != null)
      newSetting.setDisplayName(m_szDisplayName);

    // Is it possible to overwrite this value.
    newSetting.setOverwriteable(m_bOverwriteable);

    // Description of the range of values for this setting.
    if (m_szRangeDescription != null)
      newSetting.setRangeDescription(m_szRangeDescription);

    // Setting type.
    newSetting.setType(m_type);

    // Set of values.
    if (m_values != null)
    {
      SettingValue sValue = null;
      SettingValue newValue = null;
      Enumeration e = null;
      Vector vValues = null;

      e = m_values.elements();
      vValues = new Vector();

      while (e.hasMoreElements())
      {
        sValue = (SettingValue) e.nextElement();
        newValue = sValue.copy();
        vValues.addElement(newValue);
      }

      // setValues deduplicates again and drops null values. A copy can therefore hold fewer values
      // than the original if duplicates were added to m_values directly.
      newSetting.setValues(vValues);
    }

    // The order of this setting.
    newSetting.setOrder(m_order);

    // Specifies if this setting for an advanced user only.
    newSetting.setAdvanced(m_bAdvanced);

    // Specifies if this setting is required or not.
    newSetting.setRequired(m_bRequired);

    // Specifies if this setting is configurable by an end user or not.
    newSetting.setUserConfigurable(m_bUserConfigurable);

    // Specifies if this setting is configurable by a Portal Administrator.
    newSetting.setAdminConfigurable(m_bAdminConfigurable);

    // The userchanged flag.

    newSetting.setUserChanged(m_bUserChanged);

    // Specifies if this setting is shown to an end user or not.
    newSetting.setHideFromUser(m_bHideFromUser);

    // Specifies if this setting is shown to a Portal Administrator or not.
    newSetting.setHideFromAdmin(m_bHideFromAdmin);

    // Should this setting be parsed for macros?
    newSetting.setParseMacros(m_bParseMacros);

    // Are the setting values translatable names?
    newSetting.setTranslatableValues(m_bTranslatableValues);

    return newSetting;

  } // end copy

  /**
   * Make a copy of this object.
   * 
   * @return new instance of object that is exact copy of this object.
   */
  protected Object clone() throws CloneNotSupportedException
  {
    // Delegates to copy() rather than super.clone(), so the result is a rebuilt Setting, not a
    // field-by-field shallow clone.
    return copy();
  } // end clone

  /**
   * Replace any portal macros found in the values of this setting with their
   * parsed values.
   * 
   * @param session
   *          PortalSession associated with this request.
   */
  public void parsePortalMacros(PortalSession session)
  {
    SettingValue sValue = null;
    Enumeration e = null;

    // Turning parsing off leaves every value untouched, regardless of its type.
    if (!m_bParseMacros) // Check to see if we should even try to parse these.
      return;

    // make sure that we won't use this on the boolean, on/off or int types
    if ((m_type == TYPE_BOOLEAN) || (m_type == TYPE_INT)
        || (m_type == TYPE_ON_OFF))
      return;

    // After this point, values are replaced in place. The SettingValue objects are shared with any
    // caller holding getValues(), so those callers see the parsed strings too.
    if (m_values == null || m_values.size() == 0) // no values no work.
      return;

    e = m_values.elements();

    // Look at all of the values in this setting.
    while (e.hasMoreElements())
    {
      sValue = (SettingValue) e.nextElement();
      String szValue = sValue.getValue();
      if (szValue == null || szValue.length() == 0)
        continue;

      // Skip values holding a hex-encoded serialized Java object.
      if (szValue.startsWith("ACED00057372"))
        continue;

      // The unparsed value is overwritten, so calling this twice parses text that has already been
      // parsed once.
      sValue.setValue(NPSMacroParser
          .parseMacroString(szValue, session, true));

    } // end while()
    return;
  }

  /**
   * Remove the SettingValue object with the value provided from the Setting if
   * it is present.
   * 
   * @param value
   *          The string value to search for.
   */
  public void removeSettingValue(String value)
  {
    SettingValue sValue = null;

    if (value == null || value.length() == 0)
      return;

    // getSettingValue performs the same checks. They are repeated here so nothing is searched when
    // there are no values.
    if (m_values == null || m_values.isEmpty())
      return;

    // Only the first exact, case-sensitive match is removed. After setValues there is at most one,
    // but values added directly to the Vector may leave duplicates behind.
    sValue = getSettingValue(value);

    if (sValue != null)
      m_values.remove(sValue);

    return;

  } // end removeSettingValue

  /**
   * Return the display value for the value passed in. The passed in value
   * itself is returned if it isn't found.
   *
   * @param value
   *          The String value to search for.
   *
   * @param session
   *          PortalSession associated with this request.
   *         
   * @return String containing the display value for the value passed in, or the
   *                passed in value if it is not found.
   */
  public String getSettingValueDisplayValue( String value, PortalSession session )
  {
    String displayValue = value;
    SettingValue tsValue = null;
    Enumeration e = null;
    
    // The value is returned as given when nothing matches, including when it is null or empty.
    if (m_values == null || m_values.isEmpty() )
      return displayValue;
    
    if (value == null || value.length() == 0)
      return displayValue;
    
    e = m_values.elements();
    while(e.hasMoreElements())
    {
      tsValue = ( SettingValue ) e.nextElement();
      String tValue = tsValue.getValue();
      
      if (tValue == null || tValue.length() == 0)
        continue;
      // Matching ignores case. The loop does not stop at a match, so if several values differ only
      // in case, the last one decides the display value.
      if( tValue.equalsIgnoreCase(value) )
      {
        displayValue = tsValue.getDisplayValue(session);
      }
    } // end while()
    return displayValue;
  } // end getSettingValueDisplayValue
} // end class Setting
