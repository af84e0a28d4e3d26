package com.novell.vo.configManager;

import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.debug.Debug;
import com.novell.vo.gadgetManager.XmlUtil;
import com.novell.vo.sessionManager.PortalSession;
import com.novell.xml.dom.DocumentFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * 
 * This Object contains a container for a set of settings.
 * It contains hash of settings objects.
 *
 */
public class ConfigSettings implements ConfigData, Cloneable, Serializable{
	//XML Tags
	public static final String CONFIG = "config";
	public static final String SETTING = "setting";
	public static final String OBJECT_STRING_START = "ACED00057372";
	// Stored values hold the portal's own beans and the Java types they carry; no other class is read.
	private static final ObjectInputFilter STORED_CLASSES = ObjectInputFilter.Config.createFilter("java.**;com.novell.vo.**;!*");
	private static final String DT = "ConfigSettings";
	private static final String EXT_PROPERTIES = ".properties";
	
	private HashMap m_hmSettings = null;
	private ObjectConfigRecord m_ocr = null;
	private String m_searchElement = null;
	private String m_creationElement = null;
	private String m_sPath = null;
	
	public ConfigSettings(){
		m_hmSettings = new HashMap();
		m_ocr = null;
		StringBuffer sb = new StringBuffer(17);
		sb.append(ConfigSettings.CONFIG).append("\\").append(ConfigSettings.SETTING);
		m_searchElement = sb.toString();
		m_creationElement = ConfigSettings.CONFIG;
	}
	
	public ConfigSettings(Hashtable settings) {
	    this();
	    m_hmSettings = new HashMap(settings);
	}
	
	/**
	 * This method is used to initialize this record with an ocr that managed it's load.
	 * 
	 * @param ocr
	 */
	public ConfigSettings(ObjectConfigRecord ocr){
		m_hmSettings = new HashMap();
		m_ocr = ocr ;
		StringBuffer sb = new StringBuffer(17);
		sb.append(ConfigSettings.CONFIG).append("\\").append(ConfigSettings.SETTING);
		m_searchElement = sb.toString();
		m_creationElement = ConfigSettings.CONFIG;
	}
	
	public ConfigSettings(ObjectConfigRecord ocr, String creationElement){
		StringBuffer sb = new StringBuffer(30);
		m_hmSettings = new HashMap();
		m_ocr = ocr;
		if(creationElement == null || creationElement.length() == 0){
			sb.append(ConfigSettings.CONFIG).append("\\").append(ConfigSettings.SETTING);
			m_searchElement = sb.toString();
			m_creationElement = ConfigSettings.CONFIG;
		}
		else{
			sb.append(ConfigSettings.CONFIG).append("\\").append(creationElement).append("\\").append(ConfigSettings.SETTING);
			m_searchElement = sb.toString();
			m_creationElement = creationElement;
		}
	}
	
    public void setFileSystemPath(String path){
	    m_sPath = path;
	}
	
    public String getFileSystemPath(){
	    return m_sPath;
	}

	/**
	 * 
	 * This method returns an array of the all the settings names that this config contains.
	 * 
	 * @return String[]
	 */
	public String[] getSettingNames(){
		if(m_hmSettings == null)
			return null;
		
		String[] names = null;
		synchronized(m_hmSettings){
			Set keys = m_hmSettings.keySet();
			if(keys != null){
				names = new String[keys.size()];
				keys.toArray(names);
			}
		}
		return names;
	}
	
	/**
	 * 
	 * This method gets all of the settings on a setting.  Return is an array of the settings values.
	 * If the setting is of type String, then a String[] is returned.
	 * If the setting is of type int, then a String[] is returned with numeric values.
	 * If the setting is of type Object, then a String[] is returned containing it's hexstring values.
	 * To retrieve the object call getObjectSetting.
	 * 
	 * @param settingName
	 * @return String[] or null if not found.
	 */
	public String[] getSetting(String settingName){
		if(settingName == null)
			return null;
		
		String[] retVals = null;
		
		Setting setting = (Setting)m_hmSettings.get(settingName);
		if(setting != null){
			Vector vals = setting.getValues();
			if(vals != null && vals.size() != 0){
				retVals = new String[vals.size()];
				Enumeration enumeration = null;
				enumeration = vals.elements();
				int i = 0;
				while(enumeration.hasMoreElements()){
					retVals[i] =((SettingValue)enumeration.nextElement()).getValue();
					i++;
				}
			}
		}
		return retVals;
	}

	/**
	 * Returns the set of deserialized objects for a multi-valued setting.
	 * 
	 * @param settingName - the setting name to use
	 * @return an object array containing the deserialized required objects
	 * if setting name is null, null is returned
	 * if no setting for name is found then null is returned.
	 */
	public Object[] getObjectSetting(String settingName){
		Object[] result = null;
		SettingValue sVal = null;
		Object objRet = null;
		int settingCount = 0;
		
		if(settingName == null)
			return null;
		
		Setting setting =(Setting)m_hmSettings.get(settingName);
		if(setting != null){
			Vector vals = setting.getValues();
			if(vals != null && vals.size() != 0){
				result = new Object[vals.size()];
				String hexString = null;
				byte[] retArray = null;
				for(int i = 0; i < vals.size(); i++){
					sVal =(SettingValue) vals.elementAt(i);
					objRet = sVal.getObjectValue();
					if(objRet == null){
						if(Debug.isLoggable(3))
							Debug.log(3, DT, "Deserialized Object not found in cache.");
						
						hexString = sVal.getValue();
						if(hexString != null){
							retArray = GUID.HexStringAsByte(hexString);
							if(retArray != null && retArray.length != 0){
								ByteArrayInputStream bais = new ByteArrayInputStream(retArray);
								try{
									ObjectInputStream ois = new ObjectInputStream(bais);
									ois.setObjectInputFilter(STORED_CLASSES);
									result[settingCount] = ois.readObject();
									sVal.setObjectValue(result[settingCount]);
									settingCount++;
								}
								catch(IOException ioe){
									if(Debug.isLoggable(3))
										Debug.log(DT, 3, ioe);
								}
								catch(ClassNotFoundException cne){
									if(Debug.isLoggable(3))
										Debug.log(DT, 3, cne);
								}
							}
						}
					}
					else{
						result[settingCount] = objRet;
						settingCount++;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns a single setting value with the name settingName or null if not found.
	 * @param settingName - the setting name to use
	 * @return the single setting value for the setting specified as a string.
	 * if the setting name is null, null is returned.
	 *
	 */
	public String getSingleSetting(String settingName){
		return getSingleSetting(settingName, null);
	}
	
	/**
	 * 
	 * Returns a single setting or the default return value if not found.
	 * 
	 * @param settingName - the setting name to use
	 * @param defaultRetVal - the setting to return if the name passed in was not found, or empty.
	 * @return the single setting value for the setting specified as a string.
	 * if the setting name is null, default is returned.
	 * if no setting is found, default is returned.
	 * 
	 */
	public String getSingleSetting(String settingName, String defaultRetVal){
		if(settingName == null)
			return defaultRetVal;
		
		Setting setting = (Setting)m_hmSettings.get(settingName);
		if(setting != null){
			Vector values = setting.getValues();
			if(values != null && values.size() != 0)
				return ((SettingValue)values.elementAt(0)).getValue();
		}
		return defaultRetVal;
	}
	
	/**
	 * 
	 * Returns a single setting value with the name settingName or null if not found.
	 * This method will return the translated String if translations are defined.
	 * 
	 * @param settingName - the setting name to use
	 * @param pSession - the PortalSession to use for the language value.
	 * @return String - the display value for the setting value.
	 * 					Returns null if not found or parameters are invalid.
	 */
	public String getSingleSettingDisplayValue(String settingName, PortalSession pSession){
		if(settingName == null || settingName.length() == 0)
			return null;
		
		String retMe = null;
		Setting setting = (Setting)m_hmSettings.get(settingName);
		if(setting != null){
			Vector values = setting.getValues();
			if(values != null && values.size() != 0){
				SettingValue sv = (SettingValue)values.elementAt(0);
				retMe = sv.getDisplayValue(pSession);
				if(retMe == null || retMe.length() == 0)
					retMe = sv.getValue();
			}
		}
		return retMe;
	}
	
	/**
	 * 
	 * Returns a specific setting value's display value.
	 * 
	 * @param settingName - the setting to look at
	 * @param settingValue - the value to retrieve display value for.
	 * @param pSession- the PortalSession object to use for language determination.
	 * 
	 * @return the displayvalue for the language of the session.  
	 * 		   If the setting is not found or parameters are invalid, 
	 * 		   settingValue is returned.
	 */
	public String getSettingValueDisplayValue(String settingName, String settingValue, PortalSession pSession){
		if(settingName == null || settingName.length() == 0 || settingValue == null || settingValue.length() == 0)
			return settingValue;
		
		String retMe = settingValue;
		Setting setting = (Setting)m_hmSettings.get(settingName);
		if(setting != null){
			retMe = setting.getSettingValueDisplayValue(settingValue, pSession);
		}
		return retMe;
	}
	
	/**
	 * This method returns the vector of SettingValues objects attached
	 * to this setting.
	 * 
	 * @param settingName
	 * @return Vector
	 */
	public Vector getSettingValues(String settingName){
		if(settingName == null)
			return null;
		
		Setting setting = (Setting)m_hmSettings.get(settingName);
		if(setting != null){
			return setting.getValues();
		}
		return null;
	}
	
	/**
	 * 
	 * This method returns a single int setting.  If there are multiple settings the first
	 * one is returned.  If there is no setting the return value is 0.
	 * 
	 * @param settingName
	 * @return int
	 */
	public int getSingleIntSetting(String settingName){
		return getSingleIntSetting(settingName, 0);
	}
	/**
	 * 
	 * This method returns a single int setting.  If there are multiple settings the first
	 * one is returned.  If there is no setting defaultRetVal is returned.
	 * 
	 * @param settingName - the setting to look at
	 * @param defaultRetVal - value to return if the setting was not found.
	 * @return int - the first int value for the setting.  If the string value of the setting
	 * 				 is not an int, then defaultRetVal is returned.
	 * 				 If the setting is not found, then defaultRetVal is returned.
	 */
	public int getSingleIntSetting(String settingName, int defaultRetVal){
		int retInt = defaultRetVal;
		String strRet = null;
		
		if(settingName == null)
			return defaultRetVal;
		
		Setting setting = (Setting)m_hmSettings.get(settingName);
		if(setting != null){
			Vector vals = setting.getValues();
			if(vals != null && vals.size() != 0){
				strRet = ((SettingValue)vals.elementAt(0)).getValue();
				if(strRet != null){
					try{
						retInt = Integer.parseInt(strRet);
					}
					catch(NumberFormatException nfe){
						retInt = defaultRetVal;
					}
				}
			}
		}
		return retInt;
	}
	
	/**
	 * This method returns a single object setting.  If there are multiple values
	 * for this setting, the first is used.  If no setting is found, null is returned.
	 * 
	 * @param settingName - the setting that holds the object setting.
	 * @return Object deserialized object that this setting represents.
	 */
	public Object getSingleObjectSetting(String settingName){
		return getSingleObjectSetting(settingName, null);
	}
	
	/**
	 * 
	 * This method returns a single object setting.  If there are multiple values
	 * for this setting, the first is used.
	 * 
	 * @param settingName - the setting name to lookup.
	 * @param defaultRetVal - value to return if the setting was not found.
	 * @return Object deserialized serialized object or defaultretval if not
	 * 			found.
	 * 
	 */
	public Object getSingleObjectSetting(String settingName, Object defaultRetVal){
		Object retObj = defaultRetVal;
		SettingValue sVal = null;
		
		if(settingName == null)
			return defaultRetVal;
		
		Setting setting = (Setting)m_hmSettings.get(settingName);
		if(setting != null){
			Vector vals = setting.getValues();
			if(vals != null && vals.size() != 0){
				sVal =(SettingValue) vals.elementAt(0);
				if(sVal.getObjectValue() == null){
					if(Debug.isLoggable(3))
						Debug.log(3, DT, "Deserialized Object not found in cache.");
					//Not found. Deserialize and return
					String hexString = sVal.getValue();
					if(hexString != null){
						byte[] retArray = GUID.HexStringAsByte(hexString);
						if(retArray != null && retArray.length != 0){
							ByteArrayInputStream bais = new ByteArrayInputStream(retArray);
							try{
								ObjectInputStream ois = new ObjectInputStream(bais);
								ois.setObjectInputFilter(STORED_CLASSES);
								retObj = ois.readObject();
							}
							catch(IOException ioe){
								if(Debug.isLoggable(3))
									Debug.log(DT, 3, ioe);
								return defaultRetVal;
							}
							catch(ClassNotFoundException cne){
								if(Debug.isLoggable(3))
									Debug.log(DT, 3, cne);
								return defaultRetVal;
							}
						}
					}
				}
				else
					retObj = sVal.getObjectValue();
			}
		}
		return retObj;
	}
	
	/**
	 * 
	 * This method erases a setting, but it retains the setting name and attributes.
	 * 
	 * @param settingName
	 */
	public void emptySetting(String settingName){
		if(settingName == null)
			return;
		
		Setting setting = (Setting)m_hmSettings.get(settingName);
		if(setting != null)
			setting.setValues(new Vector());
	}
	
	/**
	 * 
	 * This method will set the values of a setting.  If the setting was already set,
	 * it will be overwritten.  However, existing values that match one of the new
	 * values are reused, so their translations are retained.
	 * 
	 * @param settingName
	 * @param values
	 */
	public void setSetting(String settingName, String[] values){
		if(settingName == null || values == null)
			return;
		
		Setting setting = null;
		setting = (Setting)m_hmSettings.get(settingName);
		HashMap existValues = new HashMap();
		if(setting != null){
			Vector vals = setting.getValues();
			//Maintain the values of the translations.  Then we will just add the translations
			//that are passed in for the new settings.
			if(vals != null && vals.size() != 0){
				Enumeration e = vals.elements();
				while(e.hasMoreElements()){
					SettingValue ve = (SettingValue)e.nextElement();
					existValues.put(ve.getValue(), ve);
				}
			}
			Vector newValues = new Vector();
			for(int i = 0; i < values.length; i++){
				SettingValue ve = (SettingValue)existValues.get(values[i]);
				if(ve == null){
					ve = new SettingValue(values[i]);
					existValues.put(values[i], ve);
				}
				newValues.addElement(ve);
			}
			setting.setValues(newValues);
		}
		else{
			Vector newValues = new Vector();
			for(int i = 0; i < values.length; i++){
				SettingValue ve = (SettingValue)existValues.get(values[i]);
				if(ve == null){
					ve = new SettingValue(values[i]);
					existValues.put(values[i], ve);
				}
				newValues.addElement(ve);
			}
			this.addNewSetting(settingName, newValues, true, false);
		}
	}
	
	/**
	 * 
	 * This method will set a setting to the single value passed in,
	 * replacing its previous values.
	 * 
	 * @param settingName
	 * @param value
	 */
	public void setSetting(String settingName, String value){
		if(settingName == null)
			return;
		
		String[] values = {value};
		setSetting(settingName, values);
	}
	
	/**
	 * 
	 * This method will set all of the values of a setting.
	 * 
	 * @param settingName
	 * @param intValues
	 */
	public void setIntSetting(String settingName, int[] intValues){
		if(settingName == null || intValues == null)
			return;
		
		String[] strings = new String[intValues.length];
		for(int i = 0; i < intValues.length; i++)
			strings[i] = String.valueOf(intValues[i]);
		
		setSetting(settingName, strings);
	}

	/**
	 * 
	 * This method will set an int setting to the single value passed in,
	 * replacing its previous values.
	 * 
	 * @param settingName
	 * @param value
	 */
	public void setIntSetting(String settingName, int value){
		if(settingName == null)
			return;
		
		String[] strings = new String[1];
		strings[0] = String.valueOf(value);
		
		setSetting(settingName, strings);
	}
	
	/**
	 * 
	 * This method will set an object setting to the single value passed in,
	 * replacing its previous values.
	 *
	 * @param settingName
	 * @param value
	 */
	public void setObjectSetting(String settingName, Object value){
		if(settingName == null)
			return;
		
		Object[] strings = new Object[1];
		strings[0] = value;
		
		setObjectSetting(settingName, strings);
	}
	
	/**
	 * 
	 * This method will set all of the values of an object setting.
	 * 
	 * @param settingName
	 * @param objectValues
	 */
	public void setObjectSetting(String settingName, Object[] objectValues){
		if(settingName == null || objectValues == null)
			return;
		
		HashMap existValues = new HashMap();
		Setting setting = (Setting)m_hmSettings.get(settingName);
		if(setting != null){
			Vector values = setting.getValues();
			if(values != null && values.size() != 0){
				Enumeration e = values.elements();
				while(e.hasMoreElements()){
					SettingValue current =(SettingValue)e.nextElement();
					existValues.put(current.getValue(), current);
				}
			}
		}
		Vector valueVector = new Vector();
		SettingValue current;
		for(int i = 0; i < objectValues.length; i++){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try{
				ObjectOutputStream out = new ObjectOutputStream(baos);
				out.writeObject(objectValues[i]);
				out.flush();
			}
			catch(IOException ioe){
				if(Debug.isLoggable(3))
					Debug.log(DT, 3, ioe);
				//next iteration
				continue;
			}
			byte[] bytes = baos.toByteArray();
			StringBuffer hexString = new StringBuffer(bytes.length*2+1);
			for(int j = 0; j < bytes.length; j++)
				hexString.append(GUID.byteAsHexString(bytes[j]));
			
			current = (SettingValue)existValues.get(hexString.toString());
			if(current == null){
				current = new SettingValue(hexString.toString());
				current.setObjectValue(objectValues[i]);
				existValues.put(current.getValue(), current);
			}
			valueVector.addElement(current);
		}
		if(setting != null){
			setting.setValues(valueVector);
		}
		else{
			this.addNewSetting(settingName, valueVector, true, false);
		}
	}
	
	/**
	 * This method will add the String value in settingValue to the setting settingName.
	 * If the setting does not exist yet, it is created with this value.
	 * 
	 * This also, will not add duplicates to the setting.  No need to check before
	 * calling.
	 * 
	 * @param settingName
	 * @param settingValue
	 */
	public void addSettingValue(String settingName, String settingValue){
		if(settingName == null || settingValue == null)
			return;
		
		Setting setting = (Setting)m_hmSettings.get(settingName);
		if(setting != null){
			Vector values = setting.getValues();
			if(values != null){
				//Check for duplicate.
				Enumeration e = values.elements();
				while(e.hasMoreElements()){
					SettingValue v = (SettingValue)e.nextElement();
					if(v.getValue().equalsIgnoreCase(settingValue))
						return;
				}
				//Item does not already exist.  Add it
				values.add(new SettingValue(settingValue));
				setting.setValues(values);
			}
		}
		else{
			setSetting(settingName, settingValue);
		}
	}
	
	/**
	 * This method will add the int value in settingValue to the setting settingName.
	 * If the setting does not exist yet, it is created with this value.
	 * 
	 * This also, will not add duplicates to the setting.  No need to check before
	 * calling.
	 *  
	 * @param settingName
	 * @param settingValue
	 */
	public void addSettingIntValue(String settingName, int settingValue){
		if(settingName == null)
			return;
		
		Setting setting = (Setting)m_hmSettings.get(settingName);
		if(setting != null){
			Vector values = setting.getValues();
			if(values != null){
				String stringValue = String.valueOf(settingValue);
				//Check for duplicate.
				Enumeration e = values.elements();
				while(e.hasMoreElements()){
					SettingValue v = (SettingValue)e.nextElement();
					if(v.getValue().equalsIgnoreCase(stringValue))
						return;
				}
				//Item does not already exist.  Add it
				values.add(new SettingValue(stringValue));
				setting.setValues(values);
			}
		}
		else{
			setIntSetting(settingName, settingValue);
		}
	}
	
	/**
	 * This will remove a settingName from the record.
	 * 
	 * @param settingName
	 */
	public void removeSetting(String settingName){
		if(settingName == null)
			return;
		else{
			synchronized(m_hmSettings){
				m_hmSettings.remove(settingName);
			}
		}
	}
	
	/**
	 * This method will remove the value in settingValue for the setting settingname.
	 * 
	 * @param settingName
	 * @param settingValue
	 */
	public void removeSettingValue(String settingName, String settingValue){
		if(settingName == null || settingValue == null)
			return;
		
		Setting setting =(Setting)m_hmSettings.get(settingName);
		if(setting != null){
			Vector values = setting.getValues();
			if(values != null){
				//Check values present.
				Enumeration e = values.elements();
				while(e.hasMoreElements()){
					SettingValue value = (SettingValue)e.nextElement();
					if(value.getValue().equalsIgnoreCase(settingValue)){
						values.removeElement(value);
						setting.setValues(values);
						break;
					}
				}
			}
		}
	}
	/**
	 * This method will remove the value in settingValue for the setting settingname.
	 * @param settingName
	 * @param settingValue
	 */
	public void removeSettingIntValue(String settingName, int settingValue){
		if(settingName == null)
			return;
		
		Setting setting =(Setting)m_hmSettings.get(settingName);
		if(setting != null){
			Vector values = setting.getValues();
			if(values != null){
				String stringValue = String.valueOf(settingValue);
				//Check values present.
				Enumeration e = values.elements();
				while(e.hasMoreElements()){
					SettingValue value = (SettingValue)e.nextElement();
					if(value.getValue().equalsIgnoreCase(stringValue)){
						values.removeElement(value);
						setting.setValues(values);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * 
	 * This method will do a merge of the ConfigData ipc.
	 * This will do a merge, with the following reduction:
	 * If the setting is not present here, it is added unless skipNotFound is set.
	 * If the setting is cumulative, values will be added.
	 * If the setting is overwriteable then the values will be overwritten.
	 * 
	 * @param ipc
	 * @param skipNotFound
	 * @param forceOverwrite
	 */
	public void mergeConfig(ConfigData ipc, boolean skipNotFound, boolean forceOverwrite){
			if(ipc != null && ipc.getFileSystemPath() != null)
				m_sPath = ipc.getFileSystemPath();
	
			if(ipc == null || ipc.isEmpty())
			//Nothing to merge
				return;
			if(m_hmSettings == null || m_hmSettings.isEmpty()){
			//this object had nothing to start with.
				if(m_hmSettings == null)
					m_hmSettings = new HashMap();
				
				synchronized(m_hmSettings){
					HashMap settingsHash = ipc.getSettingsHashMap();
					if(settingsHash != null)
						m_hmSettings.putAll(settingsHash);
				}
				return;
			}
			
			HashMap settingsHash = ipc.getSettingsHashMap();
			Set keysSet;
			Iterator keysIter;
			String currentSettingName;
			Setting currentSetting;
			Setting thisCurrentSetting;
			Vector valuesVector;
			Hashtable existingValues;
			
			keysSet = settingsHash.keySet();
			keysIter = null;
			currentSettingName = null;
			currentSetting = null;
			thisCurrentSetting = null;
			valuesVector = null;
			existingValues = null;
			
			for(keysIter = keysSet.iterator(); keysIter.hasNext();){
				currentSettingName =(String)keysIter.next();
				currentSetting =(Setting)settingsHash.get(currentSettingName);
				thisCurrentSetting =(Setting)m_hmSettings.get(currentSettingName);
	
				if(thisCurrentSetting == null){
				//Current setting was not found
					if(skipNotFound){
					//Current setting was not found, and we arent supposed to add
					//so go to next iteration.
						continue;
					}
					else{
					//Add current setting
						synchronized(m_hmSettings){
							m_hmSettings.put(currentSettingName, currentSetting);
						}
					}
				}
	
				else if(thisCurrentSetting.getCumulative() && !forceOverwrite){
				//Current setting is in here and is cumulative
					valuesVector = thisCurrentSetting.getValues();
					if(valuesVector == null){
					//no values are defined, so we will create a new vector
						valuesVector = new Vector();
					}
					
					existingValues = new Hashtable();
					//Put existing values into a hashtable
					for(Enumeration e = valuesVector.elements(); e.hasMoreElements();){
						SettingValue val =(SettingValue)e.nextElement();
						existingValues.put(val.getValue(), val);
					}
					Vector checkVector = currentSetting.getValues();
					Enumeration e;
					if(checkVector != null){
						e = checkVector.elements();
						while(e.hasMoreElements()){
						//Iterate through setting values looking to see if they already exist,
						//and if they do not, add them.
							SettingValue check =(SettingValue)e.nextElement();
							if(existingValues.get(check.getValue()) == null){
							//dont have it, add it.
								valuesVector.add(check);
								existingValues.put(check.getValue(), check);
							}
						}
					}
					//set the value vector to the setting.
					thisCurrentSetting.setValues(valuesVector);
					thisCurrentSetting.setCumulative(currentSetting.getCumulative());
					thisCurrentSetting.setOverwriteable(currentSetting.getOverwriteable());
					synchronized(m_hmSettings){
						m_hmSettings.put(currentSettingName, thisCurrentSetting);
					}
				}
				else if(forceOverwrite || thisCurrentSetting.getOverwriteable()){
				//Current setting is not cumulative but is overwriteable.
					thisCurrentSetting.setValues(currentSetting.getValues());
					thisCurrentSetting.setCumulative(currentSetting.getCumulative());
					thisCurrentSetting.setOverwriteable(currentSetting.getOverwriteable());
					synchronized(m_hmSettings){
						m_hmSettings.put(currentSettingName, thisCurrentSetting);
					}
				}
			}
		}
	
	
	/**
	 * This method copies the type and parse macros attributes of the available
	 * settings of the gadget config onto the matching settings of this object.
	 * 
	 * @param gc
	 * @param ps
	 */
	public void setAvailableSettingsTypes(GadgetConfig gc, PortalSession ps){
		if(gc == null)
			return;
		ConfigSettings configAvailable = gc.getAvailableConfigSettings(ps);
		if(configAvailable == null)
			return;
		
		String currentSettingName;
		Set keysSet;
		Iterator keysIter;
		Setting availableSettingTypes;
		Setting current;
		HashMap availableHash;
		
		keysSet = null;
		keysIter = null;
		currentSettingName = null;
		current = null;
		availableSettingTypes = null;
		availableHash = configAvailable.getSettingsHashMap();
		
		for(keysSet = availableHash.keySet(), keysIter = keysSet.iterator(); keysIter.hasNext();){
			currentSettingName =(String)keysIter.next();
			availableSettingTypes =(Setting)availableHash.get(currentSettingName);
			current =(Setting)m_hmSettings.get(currentSettingName);
			if(current != null){
			//we have this setting contained in this configSettings object
				//"re-map" the type info into this new setting.
				current.setType(availableSettingTypes.getType());
				current.setParseMacros(availableSettingTypes.getParseMacros());
				synchronized(m_hmSettings){
					m_hmSettings.put(currentSettingName, current);
				}
			}
		}
		return;
	}
	
	/**
	 * Returns a hashtable containing the hashtable with the settings values.
	 * 
	 * @return Hashtable containing the object values.
	 * 
	 */
	public Hashtable getSettingsHash(){
		Hashtable retvalue = null;
		synchronized(m_hmSettings){
			retvalue = new Hashtable(m_hmSettings);
		}
		return retvalue;
	}
	
	/**
	 * Returns a hashMap containing the hashMap with the settings values.
	 * 
	 * @return HashMap containing the setting objects.
	 * 
	 */
	public HashMap getSettingsHashMap(){
		HashMap retvalue = null;
		synchronized(m_hmSettings){
			retvalue = new HashMap(m_hmSettings);
		}
		return retvalue;
	}
	
	/**
	 * Return true if this object contains no settings.
	 * 
	 * @return boolean
	 */
	public boolean isEmpty(){
		boolean retVal = false;
		if(m_hmSettings.size() == 0)
			retVal = true;
		return retVal;
	}	
	
	/**
	 *  This method returns a collection of the settings objects
	 *  in this settingsHash.
	 * 
	 * @return Collection containing Setting objects.
	 */
	public Collection getSettingsCollection(){
		Collection coll = null;
		synchronized(m_hmSettings){
			coll = m_hmSettings.values();
		}
		return coll;
	}
	
	/**
	 * Replaces all settings of this object with those in the hashtable.
	 * 
	 * @param newHash
	 */
	public void setSettingsHash(Hashtable newHash){
		synchronized(m_hmSettings){
			m_hmSettings.clear();
			m_hmSettings.putAll(newHash);
		}
	}
	
	/**
	 * 
	 * This method will return the Setting object with the name of the parameter.
	 * 
	 * @param settingName
	 * @return Setting or null if not found.
	 */
	public Setting getSingleSettingObject(String settingName){
		if(settingName == null)
			return null;
		return (Setting)m_hmSettings.get(settingName);
	}
	
	/**
	 * This method will store the setting object under its own name.
	 * 
	 * @param sValue
	 */
	public void setSingleSettingObject(Setting sValue){
		if(sValue == null || sValue.getName() == null || sValue.getName().length() == 0)
			return;

		synchronized(m_hmSettings){
			m_hmSettings.put(sValue.getName(), sValue);
		}
	}
	
	public void readSettings(){
		if(m_ocr == null)
			return;
		
	    Node node = m_ocr.findFirstElement(m_searchElement);
	    readSettings(node);
	}
	
	public void readSettings(Node node){
		if(m_ocr == null)
	    	return;
		
		int type = m_ocr.getType();
		readSettings(node, type);
	}
	
	/**
	 * This method will handle parsing this document and creating data objects
	 * based on the data found in the Node.
	 * 
	 * @param node
	 * @param type
	 */
	public void readSettings(Node node, int type){
		
		emptyData();
		
	    if(node == null)
	    	return;
	    
	    Vector settingValues = null;
	    
	    boolean overWriteable = true;
	    String sOverWriteable = null;
	    boolean cumulative = false;
	    String sCumulative = null;
	    
	    Vector tempVals = null;
	    
	    boolean allowMultipleValues = true;
		String sAllowMultipleValues = null;
		boolean advanced = false;
		String sAdvanced = null;
		boolean required = false;
		String sRequired = null;
		boolean userConfigurable = true;
		String sUserConfigurable = null;
		boolean adminConfigurable = true;
		String sAdminConfigurable = null;
		boolean hideFromUser = false;
		String sHideFromUser = null;
		boolean hideFromAdmin = false;
		String sHideFromAdmin = null;
		boolean parseMacros = true;
		String sParseMacros = null;
		boolean translatableValues = false;
		String sTranslatableValues = null;
	    
	    for(;node != null; node = ObjectConfigRecord.findNextElement(node)){
	    	Hashtable t = ObjectConfigRecord.getNodeSettingsTable(node);
	    	Vector vTemp = (Vector)t.get("name");
	    	if(vTemp == null || vTemp.size() == 0)
	    		continue;
	    	Setting setting = new Setting();
	    	setting.setName((String)vTemp.elementAt(0));
	    	settingValues = getSettingValues(node, "value");
	    	if(settingValues != null && settingValues.size() != 0)
	    		setting.setValues(settingValues);
	    	
	    	overWriteable = true;
	    	tempVals = (Vector)t.get("overwriteable");
	    	if(tempVals != null){
	    		sOverWriteable = (String)tempVals.elementAt(0);
	    		if(sOverWriteable != null){
	    			try{
	    				if(Integer.parseInt(sOverWriteable) != 0)
	    					overWriteable = true;
			    		else
			    			overWriteable = false;
	    			}catch(NumberFormatException nfe){
	    				//we couldn't parse it, so set default.
	    				overWriteable = true;
	    			}
	    		}
	    	}
	    	setting.setOverwriteable(overWriteable);
	    	
	    	cumulative = false;
	    	tempVals = null;
	    	tempVals =(Vector) t.get("cumulative");
	    	if(tempVals != null){
	    		sCumulative = (String)tempVals.elementAt(0);
	    		if(sCumulative != null){
	    			try{
	    				if(Integer.parseInt(sCumulative) != 0)
			    			cumulative = true;
			    		else
			    			cumulative = false;
	    			}catch(NumberFormatException nfe){
	    				//we couldn't parse it, so set default.
	    				cumulative = false;
	    			}
	    		}
	    	}
	    	setting.setCumulative(cumulative);
	    	
	    	//record type 6: definitions node, read the extra setting attributes
	    	if(type == 6){
	    	//General settings
	    		//display name
	    		tempVals = (Vector)t.get("displayname");
	    		if(tempVals != null){
	    			setting.setDisplayName((String)tempVals.elementAt(0));
	    		}
	    	//Values and available values
	    		//AvailableValues
	    		tempVals = getSettingValues(node, "availablevalue");
	    		if(tempVals != null && tempVals.size()!= 0){
	    			setting.setAvailableValues(tempVals);
	    		}
	    	//Descriptions
	    		//Description
	    		tempVals =(Vector) t.get("description");
	    		if(tempVals != null){
	    			setting.setDescription((String)tempVals.elementAt(0));
	    		}
	    		//Range Description
	    		tempVals = (Vector)t.get("rangedescription");
	    		if(tempVals != null){
	    			setting.setRangeDescription((String)tempVals.elementAt(0));
	    		}
	    		//Minimum range - for int values, what is the minimum acceptable value
	    		tempVals = (Vector)t.get("minimumrange");
	    		if(tempVals != null){
	    			String sTemp = (String)tempVals.elementAt(0);
	    			int temp = 0;
	    			if(sTemp != null && sTemp.length() != 0){
	    				try{
	    					temp = Integer.parseInt(sTemp);
	    				}catch(NumberFormatException nfe){
	    					temp = 0;
	    				}
	    				setting.setMinimumRange(temp);
	    			}
	    			else
	    				setting.setMinimumRange(0);
	    		}
	    		//Maximum range - for int values, what is the maximum acceptable value
	    		tempVals = (Vector)t.get("maximumrange");
	    		if(tempVals != null){
	    			String sTemp = (String)tempVals.elementAt(0);
	    			int temp = 0;
	    			if(sTemp != null && sTemp.length() != 0){
	    				try{
	    					temp = Integer.parseInt(sTemp);
	    				}catch(NumberFormatException nfe){
	    					temp = 0;
	    				}
	    				setting.setMaximumRange(temp);
	    			}
	    			else
	    				setting.setMaximumRange(0);
	    		}
	    	//Type
	    		tempVals = (Vector)t.get("type");
	    		if(tempVals != null){
	    			String sTemp = (String)tempVals.elementAt(0);
	    			int temp = 0;
	    			if(sTemp != null && sTemp.length() != 0){
	    				try{
	    					temp = Integer.parseInt(sTemp);
	    				}catch(NumberFormatException nfe){
	    					temp = 0;
	    				}
	    				setting.setType(temp);
	    			}
	    			else
	    				setting.setType(0);
	    		}
	    	//Order
	    		tempVals = (Vector)t.get("order");
	    		if(tempVals != null){
	    			String sTemp = (String)tempVals.elementAt(0);
	    			int temp = 0;
	    			if(sTemp != null && sTemp.length() != 0){
	    				try{
	    					temp = Integer.parseInt(sTemp);
	    				}catch(NumberFormatException nfe){
	    					temp = 0;
	    				}
	    				setting.setOrder(temp);
	    			}
	    			else
	    				setting.setOrder(0);
	    		}
	    	//Booleans
	    		//allow multiple values
	    		allowMultipleValues = true;
	    		sAllowMultipleValues = null;
	    		tempVals =(Vector) t.get("allowmultiplevalues");
	    		if(tempVals != null){
	    			sAllowMultipleValues = (String)tempVals.elementAt(0);
	    			if(sAllowMultipleValues != null){
	    				try{
	    					if(Integer.parseInt(sAllowMultipleValues) != 0)
			    				allowMultipleValues = true;
			    			else
	    						allowMultipleValues = false;
	    				}catch(NumberFormatException nfe){
	    					//we couldn't parse it, so set default.
	    					allowMultipleValues = true;
	    				}
	    			}
	    		}
	    		setting.setAllowMultipleValues(allowMultipleValues);
	    		
	    		//is this an advanced setting that can be hidden?
	    		advanced = false;
	    		sAdvanced = null;
	    		tempVals = (Vector)t.get("advanced");
	    		if(tempVals != null){
	    			sAdvanced =(String) tempVals.elementAt(0);
	    			if(sAdvanced != null){
	    				try{
	    					if(Integer.parseInt(sAdvanced) != 0)
			    				advanced = true;
			    			else
	    						advanced = false;
	    				}catch(NumberFormatException nfe){
	    					//we couldn't parse it, so set default.
	    					advanced = false;
	    				}
	    			}
	    		}
	    		setting.setAdvanced(advanced);
	    		
	    		//is this a required setting
	    		required = false;
	    		sRequired = null;
	    		tempVals =(Vector) t.get("required");
	    		if(tempVals != null){
	    			sRequired =(String) tempVals.elementAt(0);
	    			if(sRequired != null){
	    				try{
	    					if(Integer.parseInt(sRequired) != 0)
			    				required = true;
			    			else
	    						required = false;
	    				}catch(NumberFormatException nfe){
	    					//we couldn't parse it, so set default.
	    					required = false;
	    				}
	    			}
	    		}
	    		setting.setRequired(required);
	    		
	    		//is this setting allowed to be set by a user
	    		userConfigurable = true;
	    		sUserConfigurable = null;
	    		tempVals =(Vector) t.get("userconfigurable");
	    		if(tempVals != null){
	    			sUserConfigurable = (String)tempVals.elementAt(0);
	    			if(sUserConfigurable != null){
	    				try{
	    					if(Integer.parseInt(sUserConfigurable) != 0)
			    				userConfigurable = true;
			    			else
	    						userConfigurable = false;
	    				}catch(NumberFormatException nfe){
	    					//we couldn't parse it, so set default.
	    					userConfigurable = true;
	    				}
	    			}
	    		}
	    		setting.setUserConfigurable(userConfigurable);
	    		
	    		//is this setting allowed to be set by an admin
	    		adminConfigurable = true;
	    		sAdminConfigurable = null;
	    		tempVals =(Vector) t.get("adminconfigurable");
	    		if(tempVals != null){
	    			sAdminConfigurable = (String)tempVals.elementAt(0);
	    			if(sAdminConfigurable != null){
	    				try{
	    					if(Integer.parseInt(sAdminConfigurable) != 0)
			    				adminConfigurable = true;
			    			else
	    						adminConfigurable = false;
	    				}catch(NumberFormatException nfe){
	    					//we couldn't parse it, so set default.
	    					adminConfigurable = true;
	    				}
	    			}
	    		}
	    		setting.setAdminConfigurable(adminConfigurable);
	    		
	    		//should this setting be hidden from the user
	    		hideFromUser = false;
	    		sHideFromUser = null;
	    		tempVals =(Vector) t.get("hidefromuser");
	    		if(tempVals != null){
	    			sHideFromUser = (String)tempVals.elementAt(0);
	    			if(sHideFromUser != null){
	    				try{
	    					if(Integer.parseInt(sHideFromUser) != 0)
			    				hideFromUser = true;
			    			else
	    						hideFromUser = false;
	    				}catch(NumberFormatException nfe){
	    					//we couldn't parse it, so set default.
	    					hideFromUser = false;
	    				}
	    			}
	    		}
	    		setting.setHideFromUser(hideFromUser);
	    		
	    		//should this setting be hidden from the admin
	    		hideFromAdmin = false;
	    		sHideFromAdmin = null;
	    		tempVals =(Vector) t.get("hidefromadmin");
	    		if(tempVals != null){
	    			sHideFromAdmin = (String)tempVals.elementAt(0);
	    			if(sHideFromAdmin != null){
	    				try{
	    					if(Integer.parseInt(sHideFromAdmin) != 0)
			    				hideFromAdmin = true;
			    			else
	    						hideFromAdmin = false;
	    				}catch(NumberFormatException nfe){
	    					//we couldn't parse it, so set default.
	    					hideFromAdmin = false;
	    				}
	    			}
	    		}
	    		setting.setHideFromAdmin(hideFromAdmin);
	    		
	    		//should we parse this value for macros?
	    		parseMacros = true;
	    		sParseMacros = null;
	    		tempVals =(Vector) t.get("parsemacros");
	    		if(tempVals != null){
	    			sParseMacros = (String)tempVals.elementAt(0);
	    			if(sParseMacros != null){
	    				try{
	    					if(Integer.parseInt(sParseMacros) != 0)
			    				parseMacros = true;
			    			else
	    						parseMacros = false;
	    				}catch(NumberFormatException nfe){
	    					//we couldn't parse it, so set default.
	    					parseMacros = true;
	    				}
	    			}
	    		}
	    		setting.setParseMacros(parseMacros);
	    		
			//should we try to translate this value for display?
	    		translatableValues = false;
	    		sTranslatableValues = null;
	    		tempVals =(Vector) t.get("translatablevalues");
	    		if(tempVals != null){
	    			sTranslatableValues = (String)tempVals.elementAt(0);
	    			if(sTranslatableValues != null){
	    				try{
	    					if(Integer.parseInt(sTranslatableValues) != 0)
			    				translatableValues = true;
			    			else
	    						translatableValues = false;
	    				}catch(NumberFormatException nfe){
	    					//we couldn't parse it, so set default.
	    					translatableValues = false;
	    				}
	    			}
	    		}
	    		setting.setTranslatableValues(translatableValues);
	    	}
	    	synchronized(m_hmSettings){
	    		m_hmSettings.put(setting.getName(), setting);
	    	}
	    }
	}
	
	/**
	 * This is an implementation of the clone function.
	 * Calls copy.
	 * 
	 * @return Object - the created clone.
	 */
	protected Object clone() throws CloneNotSupportedException{
		return copy();
	}
	
	/**
	 * Use this method to create a copy of this object.
	 * @return ConfigData - the copy.
	 */
	public ConfigData copy(){
		ConfigData toRetCfg = null;
		
		//Determine what we are and crate the appropriate object type.
		if(m_creationElement.equalsIgnoreCase(ConfigSettings.CONFIG))
			toRetCfg = new ConfigSettings(m_ocr);
		else
			toRetCfg = new ConfigSettings(m_ocr, m_creationElement);
		
		
		//if there are any settings then we need to create and add them here.
		if(m_hmSettings != null){
			Setting current = null;
			Collection c = null;

			
			synchronized(m_hmSettings){
				c = m_hmSettings.values();
				if(c != null){
					Iterator cIter = c.iterator();
					while(cIter.hasNext()){
						current =(Setting)cIter.next();
						toRetCfg.setSingleSettingObject(current.copy());
					}
				}
			}
		}
		if(m_sPath != null)
			toRetCfg.setFileSystemPath(m_sPath);
		return toRetCfg;
	}

	/**
	 * Returns a boolean representing whether the setting with name settingName
	 * is overwriteable or not.  If the setting has an overwrite flag set to true
	 * then it is overwriteable.  This will return true if the setting name
	 * is not found.
	 * 
	 * @param settingName
	 * @return boolean
	 */
	public boolean isSettingOverwriteable(String settingName){
		boolean retVal = true;
		Setting sVal = null;
		
		sVal = getSingleSettingObject(settingName);
		if(sVal != null)
			retVal = sVal.getOverwriteable();
		return retVal;
	}
	
	/**
	 * 
	 * Returns a boolean representing whether the setting with name settingName
	 * is cumulative or not.  If the setting is cumulative then all of it's values
	 * represent the entire value set for this setting.  This will return false
	 * if the setting is not found.
	 * 
	 * @param settingName
	 * @return boolean
	 */
	public boolean isSettingCumulative(String settingName){
		boolean retVal = false;
		Setting sVal = null;
		
		sVal = getSingleSettingObject(settingName);
		if(sVal != null)
			retVal = sVal.getCumulative();
		return retVal;
	}
	
	/**
	 * Without a file system path, calls writeUserRWConfigSettings for the assignment
	 * passed in, with the session's user DN.  Otherwise writes the settings to the file
	 * system path.
	 * 
	 * @param assignment
	 * @param pSession
	 */
	public void writeSettings(GadgetAssignment assignment, PortalSession pSession){
		if(m_sPath == null){
			PortalConnection connection = AuthenticationManager.getConnection(pSession);
			try{
				assignment.writeUserRWConfigSettings(connection, pSession.getUserDN(), pSession);
			}catch(PortalDirectoryException pe){
				if(Debug.isLoggable(3))
					Debug.log(DT, 3, pe);
				return;
			}
		}
		else{
			ObjectConfigRecord ocr = new ObjectConfigRecord(this);
			try{
				ocr.writeDomData(new File(m_sPath));
			}catch(IOException ie){
				if(Debug.isLoggable(3))
					Debug.log(DT, 3, ie);
				return;
			}
		}
	}
	
	/**
	 * This method adds a new setting to the settings file.
	 * 
	 * @param settingName
	 * @param vals
	 * @param overWriteable
	 * @param cumulative
	 */
	public void addNewSetting(String settingName, Vector vals, boolean overWriteable, boolean cumulative){
		Setting temp = null;
		
		//see if the setting already exists
		temp = getSingleSettingObject(settingName);
		if(temp == null){
		//This setting currently does not exist.
			//create the setting
			temp = new Setting();
			temp.setName(settingName);
			temp.setValues(vals);
			temp.setOverwriteable(overWriteable);
			temp.setCumulative(cumulative);
		}
		else{
			Vector setValues = temp.getValues();
			if(setValues == null || setValues.size() == 0)
				temp.setValues(vals);
			else if(temp.getAllowMultipleValues() && vals != null)
				setValues.addAll(vals);
		}
		synchronized(m_hmSettings){
			m_hmSettings.put(settingName, temp);
		}
		
	}
	
	/**
	 * This method will clear all data in this object.
	 */
	public void emptyData(){
		synchronized(m_hmSettings){
			m_hmSettings.clear();
		}
	}
	
	public ObjectConfigRecord getOCR(){
		return m_ocr;
	}
	
	public void setOCR(ObjectConfigRecord ocr){
		m_ocr = ocr;
	}

/*##############################################################################################*/
/*###				The following methods are used to write the settings out to a DOM		######*/
/*##############################################################################################*/
	
	/**
	 * This method will create a DOM Document with the root config, that contains
	 * nodes representing this ConfigSetting data.
	 * 
	 * @return Document with root config, that represents the setting Data of this OCR.
	 * 
	 */
	public Document getDOM(){
		Document doc = DocumentFactory.newDocument();
		Element root = doc.createElement(ConfigSettings.CONFIG);
		doc.appendChild(root);
		synchronized(m_hmSettings){
			Collection c = m_hmSettings.values();
			if(c != null){
				Setting[] s = new Setting[c.size()];
				c.toArray(s);
				for(int i = 0; i < s.length; i++)
					addSettingNode(doc, root, s[i]);
			}
		}
		return doc;
	}
	
	/**
	 * This call will add the setting nodes of this object under the given node.
	 * Nothing is added unless the node is an Element.
	 * 
	 * @param doc, the document used to create the nodes.
	 * @param node, the node to place the ConfigSettings data into.
	 */
	public void addSettingsToDOMAtNode(Document doc, Node node){
		if(doc == null || node == null || (node instanceof Element == false))
			return;
		
		synchronized(m_hmSettings){
			Collection c = m_hmSettings.values();
			if(c != null){
				Setting[] s = new Setting[c.size()];
				c.toArray(s);
				for(int i = 0; i < s.length; i++)
					addSettingNode(doc, (Element)node, s[i]);
			}
		}
	}
	/**
	 * Method adds the data links into the m_doc that's held by the ocr.
	 * We must add the data to the doc(not just in memory).
	 * 
	 * This WILL add the settings to the DOM.  If the settings are already in the DOM,
	 * then duplicates will arise.
	 * 
	 * @return the Element that was appended to the config node, or null if there is none.
	 */
	public Node addSettingsToDOM(){
		
		//Get the root.
		Node parent = m_ocr.findFirstElement(ConfigSettings.CONFIG);
		Document doc;
		Collection c;
		
		if(parent != null){
			doc = m_ocr.getDOM();
			Element element = doc.createElement(m_creationElement);
			parent.appendChild(element);
			
			synchronized(m_hmSettings){
				c = m_hmSettings.values();
				if(c != null){
					Setting[] s = new Setting[c.size()];
					c.toArray(s);
					for(int i = 0; i < s.length; i++){
						addSettingNode(doc, element, s[i]);
					}
				}
			}
			return element;
		}
		return null;
	}
	
	
	/**
	 * This method will add a setting node to a given element node.
	 * @param doc
	 * @param forCattr
	 * @param sourceSetting
	 */
	private void addSettingNode(Document doc, Element forCattr, Setting sourceSetting){
		String settingName = sourceSetting.getName();
		Vector values = sourceSetting.getValues();
		if(values == null || values.isEmpty())
		//We have no values, we will not add anything to the DOM
			return;
		
		Element elem = null;
		Element elem2 = null;
		Text text = null;
		SettingValue value = null;
		HashMap displayValues = null;
		String lang = null;
		String val = null;
		
		boolean isCumulative = sourceSetting.getCumulative();
		boolean isOverwriteable = sourceSetting.getOverwriteable();
		elem = doc.createElement(ConfigSettings.SETTING);
		forCattr.appendChild(elem);
			
			//Name
		elem2 = doc.createElement("name");
		elem.appendChild(elem2);
		CDATASection cdata = doc.createCDATASection(settingName);
		elem2.appendChild(cdata);
			
			//values
		for(int i = 0; i < values.size(); i++){
			elem2 = doc.createElement("value");
			elem.appendChild(elem2);
			
			value = (SettingValue)values.elementAt(i);
			if(!value.areDisplayValuesPresent()){
				cdata = doc.createCDATASection(value.getValue());
				elem2.appendChild(cdata);
			}
			else{
				Element currentElement = doc.createElement("actualvalue");
				elem2.appendChild(currentElement);
				cdata = doc.createCDATASection(value.getValue());
				currentElement.appendChild(cdata);
				
				displayValues = value.getDisplayValueMap();
				if(displayValues == null || displayValues.size() == 0){
					//We have no translated values in the object, so write out
					//the default display value only.
					val = value.getDisplayValue(null);
					if(val == null || val.length() == 0)
						continue;
					currentElement = doc.createElement("displayvalue");
					elem2.appendChild(currentElement);
					cdata = doc.createCDATASection(val);
					currentElement.appendChild(cdata);
				}
				else{
					Set keys = displayValues.keySet();
					Iterator keyIter = null;
					if(keys != null)
						keyIter = keys.iterator();
					else
						continue;

					while(keyIter.hasNext()){
						lang =(String)keyIter.next();
						if(displayValues.size() == 1 || (lang != null && lang.length() != 0)){
							val =(String)displayValues.get(lang);
							if(val == null || val.length() == 0)
								continue;
							currentElement = doc.createElement("displayvalue");
							elem2.appendChild(currentElement);
							cdata = doc.createCDATASection(val);
							currentElement.appendChild(cdata);
							if(lang != null && lang.length() != 0)
								currentElement.setAttribute("language", lang);
						}
					}
				}
				
			}
		}
		
		//cumulative
		elem2 = doc.createElement("cumulative");
		elem.appendChild(elem2);
		if(isCumulative)
			text = doc.createTextNode("1");
		else
			text = doc.createTextNode("0");
		elem2.appendChild(text);
			
		//overWriteable
		elem2 = doc.createElement("overwriteable");
		elem.appendChild(elem2);
		if(isOverwriteable)
			text = doc.createTextNode("1");
		else
			text = doc.createTextNode("0");
		elem2.appendChild(text);
	}
	
	/**
	 * This method will mark all settings as overwriteable.
	 */
	public void markAllSettingsOverwriteable(){
		if(m_hmSettings == null)
			return;
		
		synchronized(m_hmSettings){
			Setting[] sArray = null;
			Collection tempColl = m_hmSettings.values();
			if(tempColl != null){
				sArray = new Setting[tempColl.size()];
				tempColl.toArray(sArray);
				for(int i = 0; i < sArray.length; i++){
					sArray[i].setOverwriteable(true);
				}
			}
		}
	}
	
/*################################################################################################*/
/*###			The following methods are used to read data from an Element node				######*/
/*################################################################################################*/
	
    /**
     * This method takes an Element and retrieves the Values and translated values
     *    @param currentNode, the node holding the values
     *    @param valueName, the name of the values to find, i.e. "value" / "availablevalue"
     *    @return Vector of values.
     */
    public Vector getSettingValues(Node currentNode, String valueName){

    	Node n = null;
    	SettingValue value =null;
    	int currentType = 0;
    	String currentName = null;
    	NodeList nl =currentNode.getChildNodes();
    	Node currentChild = null;
    	NodeList currentChildNL = null;
    	Vector retMe = new Vector();
    	String language = null;
    	HashMap availableLanguages = null;
    	String displayName = null;
    	String actualValue = null;
    	String unlabeledDisplayValue = null;
    	
    	if(nl != null){
	    	for(int i = 0, length = nl.getLength(); i < length; i++){
		    	n = nl.item(i);
		    	
		    	currentType = n.getNodeType();
		    	if(currentType == Node.ELEMENT_NODE){
			    	currentName = n.getNodeName();
			    	if(currentName.equalsIgnoreCase(valueName)){
			    	//this is a value node of the requested name
			    		currentChildNL = n.getChildNodes();
			    		if(currentChildNL != null && currentChildNL.getLength() > 0){
			    			value = null;
			    			language = null;
			    			availableLanguages = new HashMap();
			    			displayName = null;
			    			actualValue = null;
			    			unlabeledDisplayValue = null;

			    		//look for the actual value and the display values
			    			for(int j = 0, childLength = currentChildNL.getLength(); j < childLength; j++){
			    				currentChild = currentChildNL.item(j);
			    				if(currentChild.getNodeType() == Node.ELEMENT_NODE){
			    					currentName = currentChild.getNodeName();
			    					if(currentName.equalsIgnoreCase("actualvalue")){
			    						if(actualValue == null || actualValue.length() == 0){
				    						NodeList currrentValueNodes = currentChild.getChildNodes();
				    						if(currrentValueNodes != null && currrentValueNodes.getLength() > 0)
				    							actualValue = currrentValueNodes.item(0).getNodeValue();
				    					}
			    					}
			    					else if(currentName.equalsIgnoreCase("displayvalue")){
			    						//Get the language
			    						language = XmlUtil.getNodeAttributeValue(currentChild, "language");
			    						//check for a resourcePropFile
			    						String resourcePropFile = null;
			    						String displayPropName = null;
			    						displayName = null;
			    						NodeList currentPropNodes = currentChild.getChildNodes();
			    						if(currentPropNodes != null && 
			    								currentPropNodes.getLength() > 0){
			    							Node currentPropNode = null;
			    							for(int k = 0; k < currentPropNodes.getLength(); k++){
			    								currentPropNode = currentPropNodes.item(k);
			    								if(currentPropNode.getNodeType() == Node.ELEMENT_NODE &&
			    										"resource-properties-file".equalsIgnoreCase(currentPropNode.getNodeName())){
			    									NodeList currentPropFileNodes = currentPropNode.getChildNodes();
			    									
			    									if(currentPropFileNodes != null && currentPropFileNodes.getLength() > 0){
			    										resourcePropFile = currentPropFileNodes.item(0).getNodeValue();
			    									}
			    								}
			    								else if(currentPropNode.getNodeType() == Node.ELEMENT_NODE &&
			    										"display-name-key".equalsIgnoreCase(currentPropNode.getNodeName())){
			    									NodeList currentKeyNodes = currentPropNode.getChildNodes();
			    									
			    									if(currentKeyNodes != null && currentKeyNodes.getLength() > 0){
			    										displayPropName = currentKeyNodes.item(0).getNodeValue();
			    									}
			    								}
			    							}
			    							if(displayPropName != null && displayPropName.length() != 0 &&
			    									resourcePropFile != null && resourcePropFile.length() != 0){
			    								String propBase =
			    									resourcePropFile.substring(0, resourcePropFile.length() - EXT_PROPERTIES.length());
			    								final String propFile = propBase.replace('.', '/') + EXT_PROPERTIES;
			    								final Properties props = new Properties();
			    								InputStream in = null;
			    								try{
			    									in = ConfigSettings.class.getClassLoader().getResource(propFile).openStream();
			    								}catch(Throwable t){
			    									//We could not find this in the classes, lets take a look
			    									//out in the webapp directories.
			    									final String sysDir = "SYS:/tomcat/4/webapps/vo/WEB-INF/classes/";
			    									
			    									try{
			    										in = new FileInputStream(sysDir + propFile);
			    									}catch(FileNotFoundException fe){
			    										in = null;
			    									}
			    								}
			    								try{
			    									if(in != null){
			    										int size = in.available();
			    										byte[] bytesBuffer = new byte[size];
			    										in.read(bytesBuffer,0,size);
			    										String sProps = new String(bytesBuffer, 0, size);
			    										props.load(new ByteArrayInputStream(sProps.getBytes()));
			    										in.close();
			    										displayName = props.getProperty(displayPropName);
			    									}
			    									else{
			    										Debug.log(DT, 1, "Cannot find resource file " + propFile);
			    									}
			    								}catch(Throwable t){
			    									Debug.log(DT, 1, "Cannot find resource file " + propFile);
			    								}
			    							}
			    						}
			    						//we couldn't find this string in the resource file, use it's value from the data.
			    						if(displayName == null || displayName.length() == 0){
				    						currentPropNodes = currentChild.getChildNodes();
				    						displayName = null;
				    						if(currentPropNodes != null && currentPropNodes.getLength() > 0){
				    							displayName = currentPropNodes.item(0).getNodeValue();
				    							if(displayName != null && displayName.length() != 0)
				    								displayName = XmlUtil.stripWhiteSpace(displayName);
				    						}
			    						}
			    						if(language != null && language.length() != 0 && displayName != null && displayName.length() != 0)
			    							availableLanguages.put(language, displayName);
			    						else if(displayName != null && displayName.length() != 0 && (language == null || language.length() == 0))
			    							unlabeledDisplayValue = displayName;
			    					}
			    				}
			    			}
			    			
			    			if(actualValue == null || actualValue.length() == 0){
			    				currentChildNL = n.getChildNodes();
			    				if(currentChildNL != null && currentChildNL.getLength() > 0)
			    					actualValue = currentChildNL.item(0).getNodeValue();
			    			}
	    			
			    			if(actualValue != null && actualValue.length() != 0){
			    			//first try to create the display object
			    				if(availableLanguages.size() == 0){
			    					if(unlabeledDisplayValue == null || unlabeledDisplayValue.length() == 0){
			    						value = new SettingValue(actualValue);
				    					retMe.add(value);
			    					}
			    					else{
			    						value = new SettingValue(actualValue, unlabeledDisplayValue);
			    						retMe.add(value);
			    					}
			    				}
			    				else{
			    					value = new SettingValue(actualValue, (HashMap)availableLanguages.clone());
			    					retMe.add(value);
			    				}
			    				
			    				/*At this point determine if the actual value is an object that we can deserialize*/
			    				if(actualValue != null && actualValue.startsWith(OBJECT_STRING_START)){
			    					/*This object begins with a canned value of the start of an object hex string
			    					 * see if it deserialises into an object, and cache.*/
			    					byte[] retArray = GUID.HexStringAsByte(actualValue);
									if(retArray != null && retArray.length != 0){
										ByteArrayInputStream bais = new ByteArrayInputStream(retArray);
										try{
											ObjectInputStream ois = new ObjectInputStream(bais);
											ois.setObjectInputFilter(STORED_CLASSES);
											value.setObjectValue(ois.readObject());
										}
										catch(IOException ioe){
											if(Debug.isLoggable(3))
												Debug.log(DT, 3, ioe);
											value.setObjectValue(null);
										}
										catch(ClassNotFoundException cne){
											if(Debug.isLoggable(3))
												Debug.log(DT, 3, cne);
											value.setObjectValue(null);
										}
									}
			    				}
			    			}
			    		}
		    		}
		    	}
	    	}
    	}
    	return retMe;
    }
    
    /**
     * This method will traverse this configsettings file and remove any settings from a user rw settings
     * file that are a copy of the setting in the parent.  When a file is serailized from a user rw perspective
     * the settings are merged, and lose the origin of where the setting came from.  i.e.   A setting from
     * ResolutionType in ut/ut looks like:
     * name: ResolutionType
     * value: bogus
     * 
     * A setting in a parent proveleges node looks like:
     * name: ResolutionType
     * availablevalue: 800x600<okdfas
     * value: 800x600<klkfss
     * 
     * When merged into the UserGadgetAssignment settings file this ResolutionType will now be in the file:
     * name: ResolutionType
     * availablevalue: 800x600<okdfas
     * value: bogus
     * value: 800x600<klkfss
     * 
     * This method will strip away the inherited value
     * name: ResolutionType
     * availablevalue: 800x600<okdfas
     * value: bogus
     */
    public void removeParentSettingsFromUserRWSettings(){
    	//settings without values are removed.
    	//cumulative settings lose the values inherited from the parent.
    	//other settings are removed when all of their values are inherited from the parent.
    	Vector removedSettings = null;
    	Setting setting = null;
    	Vector values = null;
    	SettingValue value = null;

    	synchronized(m_hmSettings){
			for(Iterator iter = m_hmSettings.values().iterator(); iter.hasNext();){
				setting = (Setting)iter.next();
				values = setting.getValues();
				if(values == null || values.isEmpty()){
					if(removedSettings == null)
						removedSettings = new Vector();
					removedSettings.add(setting);
					continue;
				}
				
				Vector removedVals = null;
				if(setting.getCumulative()){
					//all we need to do is to remove the values that are inherited
					Enumeration enumSettings = values.elements();
					while(enumSettings.hasMoreElements()){
						value = (SettingValue)enumSettings.nextElement();
						if(value.getInheritedFromParent()){
							if(removedVals == null)
								removedVals = new Vector();
							removedVals.add(value);
						}
					}
					if(removedVals != null && !removedVals.isEmpty()){
						values.removeAll(removedVals);
						setting.setValues(values);
						values = null;
					}
					continue;
				}
				else{
					boolean stayAround = false;
					//if this setting is not a cumulative setting, we just check to see if any of the values are not inherited
					Enumeration enumVals = values.elements();
					while(enumVals.hasMoreElements()){
						if(!((SettingValue)enumVals.nextElement()).getInheritedFromParent()){
							//yes, item is used in our config
							stayAround = true;
							break;
						}
					}
					if(!stayAround){
						//we havent modified this setting in the user rw file, remove it.
						if(removedSettings == null)
							removedSettings = new Vector();
						removedSettings.add(setting);
					}
					continue;
				}
			}
			if(removedSettings != null && !removedSettings.isEmpty()){
    			Enumeration removedEnum = removedSettings.elements();
    			while(removedEnum.hasMoreElements()){
    				setting = (Setting)removedEnum.nextElement();
    				removeSetting(setting.getName());
    			}
			}
    	}
    }
    
    /**
	 * Sets whether the setting with name settingName is overwriteable.
	 * Does nothing if the setting is not found.
	 * 
	 * @param settingName
	 * @param overwriteable
	 */
	public void setSettingOverwriteable(String settingName, boolean overwriteable){
		Setting sVal = null;
		
		sVal = getSingleSettingObject(settingName);
		if(sVal != null)
			sVal.setOverwriteable(overwriteable);
	}
	
	/**
	 * 
	 * Sets whether the setting with name settingName is cumulative.
	 * Does nothing if the setting is not found.
	 * 
	 * @param settingName
	 * @param isCumulative
	 */
	public void setSettingCumulative(String settingName, boolean isCumulative){
		Setting sVal = null;
		
		sVal = getSingleSettingObject(settingName);
		if(sVal != null)
			sVal.setCumulative(isCumulative);
	}

}
