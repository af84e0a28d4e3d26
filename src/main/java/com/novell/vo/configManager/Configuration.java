package com.novell.vo.configManager;

import com.novell.vo.debug.Debug;
import com.novell.vo.gadgetManager.GadgetInstance;
import com.novell.vo.gadgetManager.GadgetInstanceException;
import com.novell.vo.gadgetManager.ResourceSetMap;
import com.novell.vo.gadgetManager.StylesheetSetMap;
import com.novell.vo.gadgetManager.XmlUtil;
import com.novell.vo.sessionManager.PortalSession;
import com.novell.xml.util.XMLUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* Utility class for generating configuration dialogs for the ConfigManager.
* You must have a configuration class implement the ConfigurationComplete
* interface; this provides callbacks so that Configuration knows how
* it's being used.<P>
* Creates an XML document that can be used to create an XSL form for end
* user configuration of services
*
* @see ConfigurationComplete
*/
public class Configuration implements ConfigurationComplete, Serializable
{
		private static final String DT = "Configuration";
		private static final String WIZARD = "wizard:";
		private static final String NEW_TAG = "New:";
		private static final String RETYPE_TAG = "Retype:";
		private static final String LANGUAGES = "Languages:";
		private static final String NEW_SETTING_NAME = "NewSettingName";
		private static final String NEW_SETTING_VALUE = "NewSettingValue";
		private static final String USER_CONFIGURING = "UserConfiguring";
		private static final String SHOW_DESCRIPTIONS = "ShowDescriptions";
		private static final String SHOW_HEADERS = "ShowColumnHeaders";
		private static final String STATE_WIZARD = "StateWizard";
		private static final String STATE_LANGUAGES = "StateLanguages";
		private static final String STATE_NEW_LANGUAGE = "StateNewLanguage";

		private ConfigurationComplete m_configComplete;
		private ConfigData m_availableSettings;
		private ConfigData m_mergedConfig; // includes user and admin
		private ConfigData m_currentConfig; //current data that user has entered recently
		private Hashtable  m_numEntries; // number of entries for a particular multiple value setting
		private Configurable m_configurableGadget;
		private boolean		m_bAdminConfiguring;
		private boolean      m_bAdvanced;
		private boolean		m_bShowingOverwriteable;
		private boolean		m_bShowingCumulative;
		private boolean		m_bShowingHeaders;
		private boolean		m_bShowingDescriptions;
		private transient ResourceBundle	 m_res;
		private PortalSession	m_session;
	 private String				m_state;
	 private Setting				m_currentSetting;
		private SettingValue		m_currentSettingValue;

		/**
		 * this method creates a Configuration.  If the config value needs to
		 * be an instance of Configurable, it is the responsibilty of the calling
		 * method to handle this.
		 *
		 * @param	complete		pointer to the implent of ConfigurationComplete that will
		 *						be notified when configuration has completed
		 * @param availableSettings
		 * @param currentSettings
		 * @param bAdminConfiguring	true if settings are being configured by Administrator, false if being configured
		 *							by a regular user
		 * @see Configurable
		 * @see ConfigurationComplete
		 */
		public Configuration(ConfigurationComplete complete, ConfigData availableSettings, ConfigData currentSettings,
									boolean bAdminConfiguring, PortalSession session)
		{
				m_configComplete = null;
				m_availableSettings = null;
				m_mergedConfig = null;
				m_currentConfig = null;
				m_configurableGadget = null;
				m_bAdvanced = false;
				m_bShowingOverwriteable = false;
				m_bShowingCumulative = false;
				m_bShowingHeaders = true;  //show them by default
				m_bShowingDescriptions = false; //don't show them by default
				m_session = null;
				m_res = null;
				m_state = null;
				m_currentSetting = null;
				m_currentSettingValue = null;

				m_numEntries = new Hashtable();

				setupConfiguration(complete, availableSettings, currentSettings, bAdminConfiguring, session);
		}

		/**
		 * this method creates a Configuration that uses a Configurable to handle specific
		 * settings if necessary.
		 *
		 * @param	complete		pointer to the implent of ConfigurationComplete that will
		 *						be notified when configuration has completed
		 * @param availableSettings
		 * @param currentSettings
		 * @param bAdminConfiguring	true if settings are being configured by Administrator, false if being configured
		 *							by a regular user
		 * @param gadget	a pointer to an object which implements Configurable and which
		 *								will be used to configure individual settings
		 * @see Configurable
		 * @see ConfigurationComplete
		 */
		public Configuration(ConfigurationComplete complete, ConfigData availableSettings, ConfigData currentSettings,
									boolean bAdminConfiguring, Configurable gadget, PortalSession session)
		{
				// The gadget is set after setup, so setupConfiguration runs with no Configurable.
				this(complete, availableSettings, currentSettings, bAdminConfiguring, session);
				m_configurableGadget = gadget;
		}


		/**
		 * this method creates a Configuration whose Configurable is an instance
		 * of the named proxy class, set up as a GadgetInstance with the given id.
		 *
		 */
		public Configuration(ConfigurationComplete complete, ConfigData availableSettings, ConfigData currentSettings,
									boolean bAdminConfiguring, String serviceID, String sProxyCLassName, PortalSession session)
		{
				this(complete, availableSettings, currentSettings, bAdminConfiguring, session);

				//passed in the name of the service to load - if loaded, make it a Configurable
				// so that Configurable defaults can be overridden
				if (sProxyCLassName != null)
				{
						GadgetInstance gadget = null;
						try
						{
								Class proxyClass = Class.forName(sProxyCLassName);
								m_configurableGadget = (Configurable)proxyClass.newInstance();
								gadget = (GadgetInstance)m_configurableGadget;
								gadget.setSession(m_session);
								// getLocale asks m_configComplete, so this must run after
								// setupConfiguration has set it.
								gadget.setLocale(getLocale());  //requires m_configComplete be set
								gadget.setGadgetInstanceID(serviceID);
								// A blank assignment is given so the gadget does not hold a null
								// assignment during init.
								gadget.setGadgetAssignment(new GadgetAssignment()); //create a dummy just so not null
								gadget.init(null);
								//tell service that it's being asked for config data
								gadget.setState("ShowUserConfig");
						}
						catch (ClassNotFoundException e)
						{
								if (Debug.isLoggable(1))
										Debug.log(DT, 1, e);
						}
						catch(InstantiationException e)
						{
								if (Debug.isLoggable(1))
										Debug.log(DT, 1, e);
						}
						catch(IllegalAccessException e)
						{
								if (Debug.isLoggable(1))
										Debug.log(DT, 1, e);
						}
						catch(ClassCastException e)
						{
								if (Debug.isLoggable(1))
										Debug.log(DT, 1, e);
						}
				}
		}


		private void setupConfiguration(ConfigurationComplete config, ConfigData availableSettings,
											ConfigData currentSettings, boolean bAdminConfiguring,
											PortalSession session)
		{
				m_session = session;
				m_res = ConfigManager.getUserResourceBundle(m_session);

				m_configComplete = config;
				// With no available settings an empty set is used, so the merged config is never
				// null.
				if (availableSettings == null)
				{
						m_availableSettings = new ConfigSettings();
				}
				else
				{
						m_availableSettings = availableSettings;
				}

				// The merged config starts from a copy so merging current settings leaves the
				// available settings unchanged.
				m_mergedConfig = m_availableSettings.copy();
				m_mergedConfig.mergeConfig(currentSettings, false, true); //merge currently configured settings onto available
				// The current config refers to the same object as the merged config until the
				// first form submission replaces it.
				m_currentConfig = m_mergedConfig; //until we get new ones.

				m_bAdminConfiguring = bAdminConfiguring;
		}

	// writeConfigDataXML					write out the property objects and their elements as an XML document with the root
	//										element of ConfigData
	//
	// request								standard request object
	// writer								standard writer
	// bShowOverwriteable					whether the entire set of flags should appear
	// bShowCumulative						whether the entire set of flags should appear
	public void writeConfigDataXML(HttpServletRequest request, BufferedWriter writer)
												throws GadgetInstanceException
	{
		writeConfigDataXML(request, writer, false, false, true);
	}

	public void writeConfigDataXML(HttpServletRequest request, BufferedWriter writer, boolean bShowOverwriteable, boolean bShowCumulative)
												throws GadgetInstanceException
	{
		writeConfigDataXML(request, writer, bShowOverwriteable, bShowCumulative, true);
	}

	public void writeConfigDataXML(HttpServletRequest request, BufferedWriter writer, boolean bShowOverwriteable, boolean bShowCumulative, boolean bShowHeaders)
												throws GadgetInstanceException
	{
		 String sValue = null;
		 String selectedValue = null; //current value of a select setting
		 Vector values = null;
		 Vector availableValues = null;
		 Enumeration enumerator = null;
		 boolean evenSetting = true; //whether this is an even indexed setting
		 String s= null;

		 m_bShowingOverwriteable = bShowOverwriteable;
		 m_bShowingCumulative = bShowCumulative;
		 m_bShowingHeaders = bShowHeaders;

		 // the setting is using a wizard, so hand it off to the Configurable
		 try
		 {
				// In wizard state the whole output comes from the Configurable; an admin gets it
				// wrapped in a Configuration element carrying the gadget id.
				if (m_state != null && m_state.equals(STATE_WIZARD))
				{
						if (m_bAdminConfiguring)
						{
								GadgetInstance gadget = (GadgetInstance)m_configurableGadget;
								Properties props = new Properties();
								props.put("id", gadget.getGadgetInstanceID());
								XmlUtil.writeStartTag("Configuration", props, writer);
						}

						m_configurableGadget.getConfigData(request, writer, null);

						if (m_bAdminConfiguring)
							XmlUtil.writeEndTag("Configuration", writer);

						return;
				}
				else if (m_state != null && m_state.equals(STATE_LANGUAGES))
				{
						XmlUtil.writeStartTag("ConfigDataLanguages", writer);
						// The language states cast m_configComplete to GadgetInstance to read its
						// id, so they need the callback object to be one.
						XmlUtil.writeCDataTag("ID", ((GadgetInstance)m_configComplete).getGadgetInstanceID(), writer);

						Vector values2 = m_currentSetting.getValues();
						HashMap displayValues = null;
						int i= 0;

						if (values2 != null && values2.size() != 0)
						{
								sValue = null;
								Enumeration values2enum = values2.elements();

								while (values2enum.hasMoreElements())
								{
										SettingValue settingValue = (SettingValue)values2enum.nextElement();
										displayValues = null;
										displayValues = settingValue.getDisplayValueMap();

										XmlUtil.writeStartTag("SettingValue", writer);
										XmlUtil.writeCDataTag("ActualValue", settingValue.getValue(), writer);
										XmlUtil.writeCDataTag("Number", String.valueOf(i++), writer);

										//get languages for translation > default languages
										String[] supportedLangs = ConfigManager.getSetting("LanguagesForTranslation");

										// if the setting hasn't been set or it's empty then
										// use the default set of languages
										if (supportedLangs == null || supportedLangs.length == 0)
											supportedLangs = PCO.LANGUAGES_FOR_TRANSLATION_DEFAULT;

										Vector supportedLangsVector = new Vector();
										for (int k=0; k < supportedLangs.length; k++)
											supportedLangsVector.add(supportedLangs[k]);
										String langCode = null;

										Enumeration enum3 = supportedLangsVector.elements();
										while (enum3.hasMoreElements())
										{
												langCode = (String)enum3.nextElement();
												XmlUtil.writeStartTag("DisplayValue", writer);
												XmlUtil.writeCDataTag("LanguageCode", langCode, writer);
												XmlUtil.writeCDataTag("LanguageString", ConfigManager.getLanguageString(getLocale(), langCode), writer);

												// Every supported language gets a DisplayValue
												// entry, with a Value only when one is stored for
												// it.
												if (displayValues != null && displayValues.size() != 0)
												{
														if (displayValues.get(langCode) != null)
														{
																s = (String)displayValues.get(langCode);
																XmlUtil.writeCDataTag("Value", s, writer);
														}
												}
												XmlUtil.writeEndTag("DisplayValue", writer);
										}
										// Stored display values for languages outside the
										// supported list are written too; a null or empty language
										// code is marked extra, and supported codes are skipped as
										// already written.
										if (displayValues != null && displayValues.size() != 0)
										{
											Iterator keys = displayValues.keySet().iterator();
											while (keys.hasNext())
											{
													langCode = (String)keys.next();
													sValue = (String)displayValues.get(langCode);

													if (langCode == null || langCode.length() == 0)
													{
														Properties props = new Properties();
														props.put("extra", "true");
														XmlUtil.writeStartTag("DisplayValue", props, writer);
														XmlUtil.writeCDataTag("LanguageCode", langCode, writer);
														XmlUtil.writeCDataTag("LanguageString", ConfigManager.getLanguageString(getLocale(), langCode), writer);
														XmlUtil.writeCDataTag("Value", sValue, writer);
														XmlUtil.writeEndTag("DisplayValue", writer);
														continue;
													}
													else //don't write out if this is an option
														if (supportedLangsVector.contains(langCode))
															continue;

													XmlUtil.writeStartTag("DisplayValue", writer);
													XmlUtil.writeCDataTag("LanguageCode", langCode, writer);
													XmlUtil.writeCDataTag("LanguageString", ConfigManager.getLanguageString(getLocale(), langCode), writer);
													XmlUtil.writeCDataTag("Value", sValue, writer);
													XmlUtil.writeEndTag("DisplayValue", writer);
											}
										}
										XmlUtil.writeEndTag("SettingValue", writer);
								}
						}
						XmlUtil.writeEndTag("ConfigDataLanguages", writer);
				}
				else if (m_state != null && m_state.equals(STATE_NEW_LANGUAGE))
				{
						XmlUtil.writeStartTag("ConfigDataNewLanguage", writer);
						XmlUtil.writeCDataTag("ID", ((GadgetInstance)m_configComplete).getGadgetInstanceID(), writer);

						String[] languages = PCO.ALL_LANGUAGES_FOR_TRANSLATION;

						for (int i=0; i < languages.length; i++)
						{
								XmlUtil.writeStartTag("AllLanguageSource", writer);
								XmlUtil.writeCDataTag("ActualName", languages[i], writer);
								XmlUtil.writeCDataTag("DisplayName", ConfigManager.getLanguageString(getLocale(), languages[i]), writer);
								XmlUtil.writeEndTag("AllLanguageSource", writer);
						}
						XmlUtil.writeEndTag("ConfigDataNewLanguage", writer);
				}
				else //write out normal config form
				{
						Properties props = new Properties();
						props.put("InternalConfigData", "true");
						if (m_bShowingOverwriteable)
							props.put("overwriteable", "true");
						if (m_bShowingCumulative)
							props.put("cumulative", "true");
						if (m_bAdvanced)
								props.put("advanced", "true");
						if (!m_bAdminConfiguring)
							props.put(USER_CONFIGURING, "true");
						if (m_bShowingDescriptions)
							props.put(SHOW_DESCRIPTIONS, "true");
						if (m_bShowingHeaders)
							props.put(SHOW_HEADERS, "true");

						XmlUtil.writeStartTag("ConfigData", props, writer);
						if (!m_mergedConfig.isEmpty())
						{
								int i=0;


								/* sort by order */
								Collection c = m_mergedConfig.getSettingsCollection();
								Setting[] settingObjects = new Setting[c.size()];
								c.toArray(settingObjects);
								// Sorting uses a Setting instance as the comparator so settings
								// appear in their configured order.
								Arrays.sort(settingObjects, new Setting());


								for (i = 0; i < settingObjects.length; i++)
								{
										/***** PROCESS EXTENDED & USER ******/
										//if an extra configuration check to make sure we're showing this setting
										if (m_bAdvanced == false && settingObjects[i].getAdvanced() == true)
												continue;

										if (m_bAdminConfiguring == false && settingObjects[i].getUserConfigurable()==false)
												continue;

										if (m_bAdminConfiguring == true && settingObjects[i].getAdminConfigurable()==false)
												continue;

										if (m_bAdminConfiguring == false && settingObjects[i].getHideFromUser()==true)
												continue;

										if (m_bAdminConfiguring == true && settingObjects[i].getHideFromAdmin()==true)
												continue;


										/***** ADD THE PROPS ******/
										//write out the attributes for this property
										props.clear();

										if (settingObjects[i].getAdvanced()==true)
											props.put("advanced", "true");
										else
											props.put("advanced", "false");
										// Alternates the AlternateColor attribute over the
										// settings actually written, so skipped settings do not
										// break the striping.
										if (evenSetting == true)
										{
											props.put("AlternateColor", "true");
											evenSetting = false;
										}
										else
											evenSetting = true;

										if (settingObjects[i].getAllowMultipleValues()==true)
												props.put("Multiple", "true");
										// Maximum range sets a field Length only for types 0 and
										// 1; for type 9 it is handled below, where minimum range
										// also sets the Width.
										if (settingObjects[i].getMaximumRange() != 0 &&
												(settingObjects[i].getType() == 0 || settingObjects[i].getType() == 1))
										{
												String len = String.valueOf(settingObjects[i].getMaximumRange());
												props.put("Length", len);
										}
										// the setting type decides which kind of field the form shows
										if (settingObjects[i].getType() == 1)
											props.put("Password", "true");
										else if (settingObjects[i].getType() == 8)
											props.put("Password", "true");
										else if (settingObjects[i].getType() == 5)
										{
											props.put("Select", "true");
										}
										else if (settingObjects[i].getType() == 3)
										{
											props.put("Boolean", "true");
										}
										else if (settingObjects[i].getType() == 4)
										{
											props.put("OnOff", "true");
										}
										else if (settingObjects[i].getType() == 6)
										{
											props.put("Wizard", "true");
										}
										else if (settingObjects[i].getType() == 9)
											props.put("MultipleLineString", "true");
										if (settingObjects[i].getType() == 9
												&& settingObjects[i].getMaximumRange() != 0)
										{
												String length = String.valueOf(settingObjects[i].getMaximumRange());
												props.put("Length", length);
										}

										//if this is a multiple line string, specify what the width is
										if (settingObjects[i].getType() == 9
												&& settingObjects[i].getMinimumRange() != 0)
										{
												String width = String.valueOf(settingObjects[i].getMinimumRange());
												props.put("Width", width);
										}

										if (settingObjects[i].getTranslatableValues() == true)
											props.put("TranslatableValues", "true");


										/***** WRITE OUT THE PROPERTY ******/
										//write out the setting information
										XmlUtil.writeStartTag("Property", props, writer);
										XmlUtil.writeCDataTag("Name", settingObjects[i].getName(), writer);

										//if no display name, display the name
										if (settingObjects[i].getDisplayName() != null &&
											settingObjects[i].getDisplayName().length() != 0)
												XmlUtil.writeCDataTag("DisplayName", settingObjects[i].getDisplayName(), writer);
										else
												XmlUtil.writeCDataTag("DisplayName", settingObjects[i].getName(), writer);


										if (settingObjects[i].getRangeDescription() != null)
												XmlUtil.writeCDataTag("Range", settingObjects[i].getRangeDescription(), writer);

										if (settingObjects[i].getDescription() != null)
												XmlUtil.writeCDataTag("Description", settingObjects[i].getDescription(), writer);

										//write whether this setting is overwriteable
										if (settingObjects[i].getOverwriteable())
											s = "true";
										else
											s = "false";
										XmlUtil.writeCDataTag("overwriteable", s, writer);

										//write whether this setting is cumulative
										if (settingObjects[i].getCumulative())
												s = "true";
										else
												s = "false";
										XmlUtil.writeCDataTag("cumulative", s, writer);

										/* write values for the setting
										* a select lists its available values and marks the current one as selected,
										* a wizard shows the textual representation from the Configurable,
										* otherwise every value is written as its own field
										*/
										/*** WRITE VALUES **/
										availableValues = null;
										values = null;
										selectedValue = null;

										// For a select (type 5) the options come from the
										// available values and only the first current value is
										// marked Selected, compared ignoring case.
										if (settingObjects[i].getType() == 5)
										{
												/* if we have a select, only the first
												* current value is marked as selected
												*/
												values = settingObjects[i].getValues();
												if (values != null && !values.isEmpty())
													selectedValue = ((SettingValue)(values.firstElement())).getValue();
												availableValues = settingObjects[i].getAvailableValues();
										}
										else
											availableValues = settingObjects[i].getValues();

										props.clear();

										if (availableValues != null)
										{
												enumerator = availableValues.elements();
												int iNumValues = 0;

												/* the first value is written as a Value element,
												* the rest as ExtraValue elements
												*/
												if (enumerator.hasMoreElements())
												{
														SettingValue obj = (SettingValue)enumerator.nextElement();
														sValue = obj.getValue();

														/*
														 * if we have a select, then we need to set the "Selected" prop on
														 * the VALUE element that corresponds to the current value
														 */
														if (settingObjects[i].getType() == 5)
														{
															if (selectedValue != null && selectedValue.equalsIgnoreCase(sValue))
															{
																	props.clear();
																	props.put("Selected", "true");
																	XmlUtil.writeStartTag("Value", props, writer);
															}
															else
																XmlUtil.writeStartTag("Value", writer);

															XmlUtil.writeCDataTag("ActualValue", sValue, writer);
															s = obj.getDisplayValue(m_session);

															if (s != null && s.length() != 0)
																XmlUtil.writeCDataTag("DisplayValue",	s, writer);
															else
																XmlUtil.writeCDataTag("DisplayValue", sValue, writer);

															XmlUtil.writeEndTag("Value", writer);
														}
														else if (settingObjects[i].getType() == 6)
														{
															// A wizard setting shows only the Configurable's
															// text for it; later values of a wizard setting are
															// not written.
															if (m_configurableGadget != null)
															{
																s = m_configurableGadget.getTextualRepresentationOfSetting(
																							settingObjects[i].getName(),
																							m_mergedConfig, m_bAdminConfiguring);
																XmlUtil.writeCDataTag("Value", s, writer);
															}
														}
														else if (settingObjects[i].getType() == 7
														|| settingObjects[i].getType() == 8)
														{
															// a user sees inherited values marked as such
															if (m_bAdminConfiguring == false &&
																obj.getInheritedFromParent() == true )
															{
																	props.clear();
																	props.put("Inherited", "true");
																	XmlUtil.writeTag("Value", props, sValue, writer, true);
															}
															else
																XmlUtil.writeCDataTag("Value", sValue, writer);
														}
														else
														{
																// a user sees inherited values marked as such
																if (m_bAdminConfiguring == false &&
																	obj.getInheritedFromParent() == true)
																{
																		props.clear();
																		props.put("Inherited", "true");
																		XmlUtil.writeTag("Value", props, sValue, writer, true);
																}
																else
																	XmlUtil.writeCDataTag("Value", sValue, writer);
														}
														//update our counter
														iNumValues++;
												}

												/* update the rest of the values
												*/
												while (enumerator.hasMoreElements())
												{
														SettingValue obj = (SettingValue)enumerator.nextElement();
														sValue = obj.getValue();


														if (settingObjects[i].getType() == 5)
														{
															if (selectedValue != null && selectedValue.equalsIgnoreCase(sValue))
															{	props.clear();
																props.put("Selected", "true");
																XmlUtil.writeStartTag("Value", props, writer);
															}
															else
																XmlUtil.writeStartTag("Value", writer);

															XmlUtil.writeCDataTag("ActualValue", sValue, writer);
															s = obj.getDisplayValue(m_session);

															if (s != null && s.length() != 0)
																XmlUtil.writeCDataTag("DisplayValue",	s, writer);
															else
																XmlUtil.writeCDataTag("DisplayValue", sValue, writer);

															XmlUtil.writeEndTag("Value", writer);
														}
														//don't handle wizard obj's here
														else if (settingObjects[i].getType() == 6)
														{
														}
														else if (settingObjects[i].getType() == 7
														|| settingObjects[i].getType() == 8)
														{
															// a user sees inherited values marked as such
															if (m_bAdminConfiguring == false &&	obj.getInheritedFromParent() == true )
															{
																	props.clear();
																	props.put("Inherited", "true");
																	XmlUtil.writeTag("ExtraValue", props, sValue, writer, true);
															}
															else
																XmlUtil.writeCDataTag("ExtraValue", sValue, writer);
														}
														else
														{
																// a user sees inherited values marked as such
																if (m_bAdminConfiguring == false &&
																	obj.getInheritedFromParent() == true)
																{
																		props.clear();
																		props.put("Inherited", "true");
																		XmlUtil.writeTag("ExtraValue", props, sValue, writer, true);
																}
																else
																	XmlUtil.writeCDataTag("ExtraValue", sValue, writer);
														}
														//update our counter
														iNumValues++;
												}

												/*
												if the setting allows more than one value, then
												we need to give the user the option to add an extra value
												as many times as they want
												*/
												if (settingObjects[i].getAllowMultipleValues())
												{
														// m_numEntries remembers how many fields to show for
														// a multiple-value setting across page refreshes;
														// the first time it is the number of current values,
														// or 1 when there are none.
														Integer value = (Integer)m_numEntries.get(settingObjects[i].getName());

														if (value == null)
														{
															Vector settingValues = settingObjects[i].getValues();
															if (settingValues == null || settingValues.size() == 0)
																value = new Integer(1); //add one additional field
															else
																value = new Integer(settingValues.size()); //add as many as exist to the page

															m_numEntries.put(settingObjects[i].getName(), value);
														}

														//write out as many empty nodes as needed
														for (int k=0; k < (value.intValue()-iNumValues); k++)
														{
																XmlUtil.writeStartTag("ExtraValue", writer);
																XmlUtil.writeEndTag("ExtraValue", writer);
														}
												}
										}
										else if (settingObjects[i].getType() == 6
											&& m_configurableGadget != null)
										{
											/* in case of wizard setting, we need to put in the textual
											*		representation of the current data
											*/
												s = m_configurableGadget.getTextualRepresentationOfSetting(
																							settingObjects[i].getName(),
																							m_mergedConfig, m_bAdminConfiguring);
												if (s != null && s.length() != 0)
													XmlUtil.writeCDataTag("Value", s, writer);
										}

										XmlUtil.writeEndTag("Property", writer); // end the xml section for this setting
								}
						}
						XmlUtil.writeEndTag("ConfigData", writer);
				}
		}
		catch (IOException e) { }
	}

	/**
	* this method must be called on every page refresh to check if the user has started a configuration
	*/
	public void processRequest(HttpServletRequest request, HttpServletResponse response) throws GadgetInstanceException
	{
			// exporting the config, set the response to be the saved scheme
			if ((request.getParameter("ExportConfig") != null||
					request.getParameter("ExportConfig.x") != null) && m_currentConfig != null)
			{
					try
					{
							AdminAPI.exportConfig((ConfigSettings)m_currentConfig, request, response);
					}
					catch(Exception e)
					{
						if (Debug.isLoggable(1))
							Debug.log(DT, 1, e);
						throw new GadgetInstanceException(m_res.getString("Error_exporting"));
					}
			}

			// In wizard state the request is also passed to the Configurable when it is a
			// GadgetInstance.
			if (m_state != null && m_state.equals(STATE_WIZARD) &&
					m_configurableGadget instanceof GadgetInstance)
			{
					((GadgetInstance)m_configurableGadget).processRequest(request, response);
			}
	}

		/**
		* This method must be called on each page refresh so that Configuration
		* can parse any avaialable configuration information.
		* This method checks whether any settings should be affected by the user
		* having pressed a particular button.
		*/
		public void processRequest(HttpServletRequest request)
				throws GadgetInstanceException, ConfigurationException
		{
			 String wizardSetting = null;
			 String newLanguageSetting = null;
			 Setting currObj = null;
			 String[] retypeValues = null;
			 Vector vector = null;
			 String sValue = null;
			 String singleValue = null;
			 String sValue2 = null;
			 int i = 0;

			// Requests without the main form, or any request while in wizard state, are handled
			// here and never reach the form parsing below.
			if ( (m_state != null && m_state.equals(STATE_WIZARD)) ||
					 request.getParameter("ConfigDataForm") == null)
			{
				if (request.getParameter("ConfigDataLanaguageForm") != null)
				{
						//cancel button, handle it here
						if (request.getParameter("Cancel") != null || request.getParameter("Cancel.x") != null)
						{
							m_state = null;
							m_currentSetting = null;
							return;
						}

						/* we iterate through all the values of the setting;
						*  this must parallel the order in which the config data is written
						*/
						Vector values = m_currentSetting.getValues();
						Enumeration valuesEnum = values.elements();

						SettingValue settingValue = null;
						String[] languages = null;
						String[] dispValues = null;
						int pos = 0;

						while (valuesEnum.hasMoreElements())
						{
								settingValue = (SettingValue)valuesEnum.nextElement();

								settingValue.getValue();
								languages = request.getParameterValues(LANGUAGES+ String.valueOf(pos)); //languages:0, languages:1 etc.
								dispValues = request.getParameterValues("DisplayValue:" + String.valueOf(pos++)); //displayvalue:0, displayvalue:1

								//if languages[i] has a parallel element in dispValues, then we know
								//	we're ok, otherwise we don't know what went wrong
								if (languages != null && dispValues != null &&
										dispValues.length == languages.length)
								{
										//save the language+displayvalue to the settingValue
										HashMap map = new HashMap();

										String langCode = null;
										String dispValue = null;

										for (i=0; i < languages.length; i++)
										{
												langCode = languages[i];
												dispValue = dispValues[i];

												if (langCode != null && dispValue != null)
													map.put(langCode, dispValue);
										}

										//for translation
										if (map.size() != 0)
											settingValue.setDisplayValueMap(map);
										else
											settingValue.setDisplayValueMap(null);
								}
						}

						//the ok button, if we got this, we should reset the setting
						if (request.getParameter("OK") != null || request.getParameter("OK.x") != null)
						{
							m_mergedConfig.setSingleSettingObject(m_currentSetting);
							m_state = null;
							m_currentSetting = null;
							return;
						}

						/* this should be the otherwise case,
						* switch to adding a language if a new one was requested for a value
						*/
						Enumeration enum2 = request.getParameterNames();
						sValue = null;
						singleValue= null;

						i=0;
						while (enum2.hasMoreElements())
						{
								sValue = (String)enum2.nextElement();

								// "New:<n>" here is a value index, for example "New:2.x" picks the
								// third value for adding a language; names that do not parse are
								// skipped.
								if (sValue.startsWith(NEW_TAG) == true)
								{
										singleValue = sValue.substring(NEW_TAG.length());

										if (singleValue.endsWith(".x") ==true)
												singleValue = singleValue.substring(0, singleValue.length()-2);

										int num = 0;
										try
										{
												num = Integer.parseInt(singleValue);
										}
										catch (NumberFormatException e)
										{
											continue; //skip to the next one
										}

										SettingValue obj = (SettingValue)m_currentSetting.getValues().elementAt(num);
												if (obj != null)
												{
														m_currentSettingValue = obj;
														m_state = STATE_NEW_LANGUAGE; //into language editing mode
														return;
												}

								}
						}

						return;
				}
				else if (request.getParameter("ConfigDataNewLanguageForm") != null)
				{
						//cancel button, handle it here
						if (request.getParameter("Cancel") != null || request.getParameter("Cancel.x") != null)
						{
							// Cancelling the new-language page returns to the language list, not
							// to the main form.
							m_state = STATE_LANGUAGES;
							return;
						}

						// add button
						else if (request.getParameter("Add") != null || request.getParameter("Add.x") != null)
						{
								String[] names2 = request.getParameterValues("AllLanguageSource");
								String actualName = null;
								String newLangCode = null;

								// When nothing is picked from the list, the typed code in
								// NewLanguageCode is used; with neither, the request fails.
								if (names2 == null || names2.length == 0 ||
										names2[0] == null || names2[0].length() == 0)
								{
										//check textfield to see if we have a value
										actualName = request.getParameter("NewLanguageCode");

										if (actualName != null && actualName.length() != 0)
											newLangCode = actualName;
										else
											throw new ConfigurationException(m_res.getString("Nothing_is_selected_to_add"));

								}

								HashMap map = m_currentSettingValue.getDisplayValueMap();
								if (map == null)
									map = new HashMap();
								if (newLangCode != null)
								{
										// A new language is added with a null value that the
										// language page fills in later; an existing entry is kept
										// as it is.
										if (!map.containsKey(newLangCode))
												map.put(newLangCode, null);
								}
								else
								{
									for (int k=0; k < names2.length; k++)
									{
											if (names2[k] == null || names2 [k].length() == 0)
												continue;

											map.put(names2[k], null); //we'll get the values later
									}
								}
								m_currentSettingValue.setDisplayValueMap(map);
								m_state = STATE_LANGUAGES;
								return;
						}
				}

				else if (m_state != null && m_state.equals(STATE_WIZARD) && m_configurableGadget != null)
				{
						m_configurableGadget.onConfigAction(request);
				}
				return;
			}

			// Reaching here means the main form was posted, so any wizard state is ended.
			m_state = null; // created a new config data list below, so we are done with using the wizard

			ConfigSettings settings = new ConfigSettings();
			String values[] = null;
			Enumeration enum_p = request.getParameterNames();
			currObj = null;

			/* add all the values that we might be interested in
			* first do the normal ones
			*/
			while (enum_p.hasMoreElements())
			{
				sValue = (String)enum_p.nextElement();
				// see if it's a config setting
				currObj = m_mergedConfig.getSingleSettingObject(sValue);
				// Wizard settings (type 6) are never taken from the form because the Configurable
				// owns them, and a setting outside the current mode is ignored even when its name
				// is posted.
				if (currObj != null && 6 != currObj.getType() && isConfigurableInCurrentMode(currObj))
				{
					vector = new Vector();
					values = null;
					values = request.getParameterValues(sValue);
					if (values == null || values.length == 0)
					{
						continue;
					}
					/* a single empty value clears the setting
					*/
					if (values.length == 1 && values[0].length() == 0)
					{
						currObj.setValues(null);
						settings.setSingleSettingObject(currObj);
						continue;
					}

					// if the type is password, check what was retyped against password
					if (currObj.getType() == 1 ||
						currObj.getType() == 8)
					{
						// look for retyped values
						retypeValues = request.getParameterValues(RETYPE_TAG + sValue);
					}
					// we have a set of values, so let's put them into a vector, then add
					// the setting
					for (i=0; i < values.length; i++)
					{
							//if value is null no value was given
							if (values[i] == null || values[i].length() == 0)
								continue;

							// if the pwd was provided and its empty, or doesn't match retyped pwd then throw an exception
							if (currObj.getType() == 1 ||
								currObj.getType() == 8)
							{
									// make sure that the parallel value for the retyped pwd exists
									//	and that they're the same
									if (retypeValues == null || retypeValues.length != values.length )
									{
											// Thrown when no retyped values came back at all or
											// their count differs from the submitted values, since
											// each value is checked against the retyped value at
											// the same index.
											MessageFormat mf = new MessageFormat(m_res.getString("Retyped_password_doesnt_match_for_setting_0"));
											String displayName =  currObj.getDisplayName();
											if (displayName == null || displayName.length() == 0)
													displayName = currObj.getName();
											throw new ConfigurationException(mf.format(new Object[]{displayName}));
									}
									// make sure we have a retyped value, that we aren't accidentally
									// setting a blank value
									else if (retypeValues[i] == null || retypeValues[i].length() == 0)
									{
											MessageFormat mf = new MessageFormat(m_res.getString("Retyped_password_doesnt_match_for_setting_0"));
											String displayName =  currObj.getDisplayName();
											if (displayName == null || displayName.length() == 0)
													displayName = currObj.getName();
											throw new ConfigurationException(mf.format(new Object[]{displayName}));
									}
									else if (values[i].equals(retypeValues[i]) == false)
									{
											MessageFormat mf = new MessageFormat(m_res.getString("Retyped_password_doesnt_match_for_setting_0"));
											String displayName =  currObj.getDisplayName();
											if (displayName == null || displayName.length() == 0)
													displayName = currObj.getName();
											throw new ConfigurationException(mf.format(new Object[]{displayName}));
									}
							}

							//the value
							// escape the values of types 7 and 8
							if (currObj.getType() == 7
							|| currObj.getType() == 8)
							{
									// Types 7 and 8 are stored XML-escaped here, and the form
									// writes them back with writeTag and writeCDataTag, so
									// escaping happens once, on the way in.
									sValue2 = XMLUtil.escape(values[i]);
							}
							else
									sValue2 = values[i];

							// An existing SettingValue with the same text is reused so that data
							// already attached to it, such as a display value map, carries over;
							// otherwise a bare SettingValue is made.
							SettingValue obj = currObj.getSettingValue(sValue2);

							if (obj != null)
									vector.add(obj);
							else
								vector.add(new SettingValue(sValue2));
					}
					currObj.setValues(vector);
					settings.setSingleSettingObject(currObj);
				} // end if != WIZARD
			} //end while()


			// since we're not showing ALL the settings, add the settings that may
			//	not have come with the request

			// all WIZARD settings are added since they have
			//	their own UI for getting and handling the setting

			Collection c = m_mergedConfig.getSettingsCollection();
			Iterator iter = c.iterator();

			// The request only carries the settings shown on the page, so every wizard setting and
			// every setting configurable in this mode is also added from the merged config; when
			// the form sent the same name, addNewSetting decides which survives.
			while (iter.hasNext())
			{
				currObj = (Setting)iter.next();
				if (6 == currObj.getType())
				{
						settings.addNewSetting(currObj.getName(), currObj.getValues(),
															currObj.getOverwriteable(), currObj.getCumulative());
				}
				else if (m_bAdminConfiguring == false && currObj.getUserConfigurable())
				{
						settings.addNewSetting(currObj.getName(), currObj.getValues(),
															currObj.getOverwriteable(), currObj.getCumulative());
				}
				else if (m_bAdminConfiguring == true && currObj.getAdminConfigurable())
				{
						settings.addNewSetting(currObj.getName(), currObj.getValues(),
															currObj.getOverwriteable(), currObj.getCumulative());
				}
			}

			// if the basic UI is being shown we also need to keep the
			// advanced values we are not changing
			if (m_bAdvanced  == false)
			{
				iter = c.iterator();

				while (iter.hasNext())
				{
						currObj = (Setting)iter.next();
						// if this is an advanced setting, check whether it should
						// be kept
						if (currObj.getAdvanced())
						{
							if (m_bAdminConfiguring == false && currObj.getUserConfigurable())
							{
									settings.addNewSetting(currObj.getName(), currObj.getValues(),
															currObj.getOverwriteable(), currObj.getCumulative());
							}
							else if (m_bAdminConfiguring == true && currObj.getAdminConfigurable())
							{
									settings.addNewSetting(currObj.getName(), currObj.getValues(),
															currObj.getOverwriteable(), currObj.getCumulative());
							}
						}
				}
			}

			/* look for overwriteableness or cumulativeness flags
			* if we are showing them
			* Each flag is saved to the current ConfigData object
			*/

			String[] flags = null;
			Setting setting = null;

			if (m_bShowingOverwriteable || m_bShowingCumulative)
			{
				enum_p = request.getParameterNames();

				while (enum_p.hasMoreElements())
				{
					sValue = (String)enum_p.nextElement();

					// check if it's overwriteable
					if (sValue.startsWith("overwriteable:"))
					{
						// Strips the "overwriteable:" prefix, for example "overwriteable:Color"
						// gives "Color"; flags only apply to settings already collected above.
						setting = settings.getSingleSettingObject(sValue.substring ("overwriteable".length() +1)); // pull off flag
						if (setting != null)
						{
							flags = request.getParameterValues(sValue);
							// A missing or empty flag leaves the setting as it is; any value other
							// than "true", in any case, clears the flag.
							if (flags == null || flags.length == 0 || flags[0].length() == 0)
								continue;
							if ("true".equalsIgnoreCase(flags[0]) == true)
								setting.setOverwriteable(true);
							else
								setting.setOverwriteable(false);
						}
					}
					// check if it's cumulative
					else if (sValue.startsWith("cumulative:"))
					{
						// Strips the "cumulative:" prefix, for example "cumulative:Color" gives
						// "Color".
						setting = settings.getSingleSettingObject(sValue.substring ("cumulative".length() +1)); // pull off "cumulative:"
						if (setting != null)
						{
							flags = request.getParameterValues(sValue);
							if (flags == null || flags.length == 0 || flags[0].length() == 0)
								continue;
							if ("true".equalsIgnoreCase(flags[0]) == true)
								setting.setCumulative(true);
							else
								setting.setCumulative(false);
						}
					}
				}
			}//end if showingoverwriteable

			/* user has started creating a new setting to add the end of the
			* list, so check whether the user is actually trying to add one
			*/
			String settingName = request.getParameter(NEW_SETTING_NAME);
			String settingValue = request.getParameter(NEW_SETTING_VALUE);
			Setting existingSetting = null;
			if (settingName != null && settingName.length() != 0)
				existingSetting = m_mergedConfig.getSingleSettingObject(settingName);
			// A new name/value pair is added only when both are non-empty and the name is either
			// unknown or editable in this mode, so a user cannot create a setting that replaces an
			// admin-only one.
			if (settingName != null && settingName.length() != 0 &&
				settingValue != null && settingValue.length() != 0 &&
				(existingSetting == null || isConfigurableInCurrentMode(existingSetting)))
			{
					vector = new Vector();
					vector.add(new SettingValue(settingValue));
					m_mergedConfig.addNewSetting(settingName, vector, true, false);  // overwriteable, not cumulative
			}

			// merge the submitted settings into the merged config
			m_mergedConfig.mergeConfig(settings, true, true);

			// save to our current config for later use
			m_currentConfig = settings;

			// advanced now ON
			if ( request.getParameter("advanced") != null ||
					request.getParameter("advanced" + ".x") != null)
			{
				m_bAdvanced = true;
			}
			// advanced OFF
			else if (request.getParameter("basic") != null ||
					 request.getParameter("basic" + ".x") != null)
			{
				m_bAdvanced = false;
			}
			else if (request.getParameter("showdescriptions") != null ||
					 request.getParameter("showdescriptions" + ".x") != null)
			{
				m_bShowingDescriptions = true;
			}
			else if (request.getParameter("hidedescriptions") != null ||
					 request.getParameter("hidedescriptions" + ".x") != null)
			{
				m_bShowingDescriptions = false;
			}
			// got a request to save changes, so let's handle this
			else if (request.getParameter("ConfigurableSubmit") != null ||
					 request.getParameter("ConfigurableSubmit" + ".x") != null ||
					 request.getParameter("SaveScheme") != null ||
					 request.getParameter("SaveScheme" + ".x") != null
					 )
			{
					//check to see if the new config contains everything required
					c = m_mergedConfig.getSettingsCollection();
					if (c != null)
					{
							Iterator iter2 = c.iterator();
							currObj = null;

							while (iter2.hasNext())
							{
									currObj = (Setting)iter2.next();
									// A required setting fails if it has no values or its first
									// value is null or empty; only the first value is checked.
									if (currObj.getRequired())
									{
											Vector vals = currObj.getValues();

											if (vals == null || vals.size() == 0)
											{
													MessageFormat mf = new MessageFormat(m_res.getString("A_value_is_required_for_setting_0"));
													String displayName = currObj.getDisplayName();
													if (displayName == null || displayName.length() == 0)
														displayName = currObj.getName(); //default is just name
													
													throw new ConfigurationException(mf.format(new Object[]{displayName}));
											}
											else
											{
													SettingValue sv = (SettingValue)(vals.elementAt(0));
													if (sv == null || sv.getValue() == null || sv.getValue().length() == 0)
													{
															MessageFormat mf = new MessageFormat(m_res.getString("A_value_is_required_for_setting_0"));
															String displayName = currObj.getDisplayName();
															if (displayName == null || displayName.length() == 0)
																displayName = currObj.getName(); //default is just name
														
															throw new ConfigurationException(mf.format(new Object[]{displayName}));
													}
											}
									}

									/*check to see if this number is within range
									* do this only if attribute range is NOT same
									*/
									if (currObj.getType() == 2)
									{
											Vector values2 = currObj.getValues();
											if (values2 != null && values2.size() != 0)
											{
													int num=0;
													sValue = null;
													Enumeration enum2 = values2.elements();

													while (enum2.hasMoreElements())
													{
															SettingValue obj = (SettingValue)enum2.nextElement();
															sValue = obj.getValue();
															if (sValue==null)
																continue;

															try
															{
																num = Integer.parseInt(sValue);
															}
															catch (NumberFormatException e)
															{
																MessageFormat mf = new MessageFormat(m_res.getString("Invalid_number"));
																String displayName = currObj.getDisplayName();
																if (displayName == null || displayName.length() == 0)
																	displayName = currObj.getName(); //default is just name
																throw new ConfigurationException(mf.format(new Object[]{displayName}));
															}

															int max = currObj.getMaximumRange();
															int min = currObj.getMinimumRange();
															if (max != min)
															{
																if (num < min || num > max)
																{
																 MessageFormat mf = new MessageFormat(m_res.getString("Number_out_of_range_for_setting_0"));
																 String displayName = currObj.getDisplayName();
																 if (displayName == null || displayName.length() == 0)
																		displayName = currObj.getName(); //default is just name
																 // The range message gets three arguments: display
																 // name, minimum and maximum, for example {0}="Port",
																 // {1}="1", {2}="65535".
																 throw new ConfigurationException(mf.format(
																												new Object[]{displayName,
																														String.valueOf(min),
																														String.valueOf(max)}));
																}
															}
													}//end while()
											}
									}//end if type()
							}//end while()
					}
					// The new set gets the merged config's file system path before it goes to the
					// callback, so the caller can save it in the same place.
					settings.setFileSystemPath(m_mergedConfig.getFileSystemPath());
					m_configComplete.configureComplete(settings);
			} // end if submitting
			// check to see if the user is attempting to add a new value
			else if (request.getParameter("NewSetting")!=null ||
					 request.getParameter("NewSetting" + ".x")!=null )
			{
				// currently taken care of above
			}
			//check to see if user wants to add a field, open the wizard dialog or translate values
			else
			{
					i=0;
					enum_p = request.getParameterNames();
					currObj = null;

					while (enum_p.hasMoreElements())
					{
							sValue = (String)enum_p.nextElement();

							// "New:<name>" (or "New:<name>.x" from an image button) adds one more
							// empty field; the first click on a setting with no stored count sets
							// it to 2.
							if (sValue.startsWith(NEW_TAG)==true)
							{
									singleValue = sValue.substring(NEW_TAG.length());

									if (singleValue.endsWith(".x")==true)
										singleValue = singleValue.substring(0, singleValue.length()-2);

									currObj = m_mergedConfig.getSingleSettingObject(singleValue);
									if (currObj != null)
									{
										// increase the number of entries for this setting
										Integer temp2 = (Integer)m_numEntries.get(currObj.getName());
										Integer temp1 = null;
										if (temp2 == null)
												temp1=new Integer(2);
										else
												temp1 = new Integer(temp2.intValue()+1);
										m_numEntries.put(currObj.getName(), temp1);
									}
							}
							else if (sValue.startsWith(WIZARD)==true)
							{
								wizardSetting = sValue.substring(WIZARD.length());

								if (wizardSetting.endsWith(".x")==true)
									wizardSetting = wizardSetting.substring(0, wizardSetting.length()-2);

								//set the state
								currObj = m_mergedConfig.getSingleSettingObject(wizardSetting);
								if (currObj != null)
								{
										/* if we have a ConfigurableGadget then we hand the setting to it,
										* otherwise report an error
										*/
										if (m_configurableGadget != null)
										{
												m_state = STATE_WIZARD;
												m_configurableGadget.configureSetting(wizardSetting, m_mergedConfig,
																m_bAdminConfiguring, this);

												return;
										}
										else
										{
												throw new ConfigurationException(m_res.getString("Cannot_load_the"));
										}
								}
								continue;
							}
							else if (sValue.startsWith(LANGUAGES)==true)  //languages:
							{
									newLanguageSetting = sValue.substring(LANGUAGES.length());

									if (newLanguageSetting.endsWith(".x")==true)
										newLanguageSetting = newLanguageSetting.substring(0, newLanguageSetting.length()-2);

									//set the state if the setting is a value
									currObj = m_mergedConfig.getSingleSettingObject(newLanguageSetting);
									if (currObj != null)
									{
											vector = currObj.getValues();
											// Translation needs at least one value, since the
											// language page lists display values per value.
											if (vector == null || vector.size() == 0 ||
												vector.elementAt(0) == null)
											{
												throw new ConfigurationException(m_res.getString("Cannot_translate_without_value"));
											}
											m_currentSetting = currObj.copy(); //clone it
											m_state = STATE_LANGUAGES; //into language editing mode
											return;
									}
							}
					}
			}
		}

	/**
	 * An admin edits settings that are admin-configurable; a user edits those that are
	 * user-configurable.
	 */
	private boolean isConfigurableInCurrentMode(Setting setting)
	{
		if (m_bAdminConfiguring)
			return setting.getAdminConfigurable();
		return setting.getUserConfigurable();
	}

	/**
	 * Called back by the Configurable when its wizard finishes; its settings replace the merged
	 * config and wizard state ends.
	 */
	public void configureComplete(ConfigData settings)
	{
		m_mergedConfig = settings;
		m_state = null;
	}

	/**
	 * Applies settings from the Configurable but stays in wizard state.
	 */
	public void configureApply(ConfigData settings)
	{
			m_mergedConfig = settings;
	}

	public void configureCancel()
	{
		m_state = null;
	}

	/**
	* this is used by services that want to know
	* if they should bother collecting
	* stylesheet and rs information
	* @return bUseWizard
	*/
	public boolean getUsingWizard()
	{
			boolean b = false;

			if (m_state != null)
			{
					if (m_state.equals(STATE_WIZARD) ||
						 (m_state.equals(STATE_LANGUAGES)) ||
						 (m_state.equals(STATE_NEW_LANGUAGE)))
					{
							b = true;
					}
			}

			return b;
	}

	public void getStylesheetAndResourceSets(HttpServletRequest request,
                              StylesheetSetMap styleSetMap, ResourceSetMap rsMap)
	{
			// Stylesheets and resource sets come from the Configurable only in wizard state, and
			// it must be a GadgetInstance.
			if (m_configurableGadget != null && m_state != null && m_state.equals(STATE_WIZARD))
			{
					((GadgetInstance)m_configurableGadget).getStylesheetAndResourceSets(request, styleSetMap, rsMap);
			}
	}

	/**
		* this is used by services that want to know
		*  what locale is currently being used by Configuration
		*/
	public Locale getLocale()
	{
		return m_configComplete.getLocale();
	}

	/** gets the unique id of the gadget this Configuration
			* is representing
			*/
	public String getConfiguredUniqueID()
	{
		return m_configComplete.getConfiguredUniqueID();
	}
}
