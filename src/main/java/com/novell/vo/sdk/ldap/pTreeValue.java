/*
 * Wraps one raw attribute value and converts it to and from text, picking a converter by syntax
 * OID and attribute name. getTranslatedValue and setTranslatedValue look the OID up in the syntax
 * table, adjust the choice with the static checkTranslate flag and the two name lists, then call
 * the chosen public method by reflection. Each converter has two modes: a null argument reads
 * value as a string, and a non-null one rewrites value. The flag and lists are static, so changing
 * them affects every instance.
 */
package com.novell.vo.sdk.ldap;

import com.novell.vo.configManager.ObjectConfigRecord;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

public class pTreeValue implements Serializable {


	/* attributes that need attribute translation
	 */
	public static String[] TRANSLATE_NAME = {"bhConfig", "bhConfigRW"};
	/**
	 * Names are matched case-insensitively; with checkTranslate on, names outside this list are
	 * forced to type3 unless TRANSLATE_NAME overrides them.
	 */
	public static String[] TRANSLATE_NEVER = {"bhConfigSecretStore"};

	/* does it want to translate the xml tags
	 */
	public static boolean checkTranslate = false;

	/* if to translate or not
	*/	
	private boolean translate(String attrName){
		for(int i = 0; i < TRANSLATE_NAME.length;i++){
			if(attrName.equalsIgnoreCase(TRANSLATE_NAME[i]))
				return true;
		}
		return false;
	
	
    
	}
	
	private boolean nevertranslate(String attrName){
		for(int i = 0; i < TRANSLATE_NEVER.length;i++){
			if(attrName.equalsIgnoreCase(TRANSLATE_NEVER[i]))
				return true;
		}
		return false;
	
	
    
	}
	
    public pTreeValue() {
		value = null;
    }
	public pTreeValue(byte[] newValue) {
		value = newValue;
    }
    public pTreeValue(String syntaxOID, String newValue, String attrName) {
		setTranslatedValue(syntaxOID, newValue, attrName);
    }
    public void setValue(byte[] newValue) {
		value = newValue;
    }
    public byte[] getValue() {
		return value;
    }
	private byte[] value = null;


	/* translation of values.
	 */
    public String getTranslatedValue(String syntaxOID, String attrName) {
		if (value == null) {
			return null;
		}
		try {
			int index = -1;
			for (int i = 0; i < syntax.length; i++) {
				if (syntax[i][0].equals(syntaxOID)) {
					index = i;
					break;
				}
			}
			// Unknown OIDs fall back to row 0, so they are read as UTF-8 text by type3.
			if (index == -1) {
				index = 0;
			}
			Class partypes[] = new Class[1];
			partypes[0] = Class.forName("java.lang.String");
			String translationType = syntax[index][2];
			// TRANSLATE_NAME is checked last, so it wins: with checkTranslate on, bhConfig under
			// Octet String becomes type9p5, while other names not in TRANSLATE_NEVER become type3.
			if(checkTranslate && !nevertranslate(attrName)){
				translationType = "type3";
			}
			if(translate(attrName) && checkTranslate){
				translationType = syntax[index][2] + "p5";
			}
			// getMethod finds only public methods taking one String; if no method has the built
			// name, the catch returns null.
			Method meth = getClass().getMethod(translationType, partypes);
			Object arglist[] = new Object[1];
			arglist[0] = null;
			return (String)meth.invoke(this, arglist);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    }
    public void setTranslatedValue(String syntaxOID, String newValue, String attrName) {
		try {
			int index = -1;
			for (int i = 0; i < syntax.length; i++) {
				if (syntax[i][0].equals(syntaxOID)) {
					index = i;
					break;
				}
			}
			if (index == -1) {
				index = 0;
			}
			Class partypes[] = new Class[1];
			partypes[0] = Class.forName("java.lang.String");
			String translationType = syntax[index][2];
			if(checkTranslate && !nevertranslate(attrName)){
				translationType = "type3";
			}
			if(translate(attrName) && checkTranslate){
				translationType = syntax[index][2] + "p5";
			}
			Method meth = getClass().getMethod(translationType, partypes);
			Object arglist[] = new Object[1];
			arglist[0] = newValue;
			// The converter runs in write mode and stores into value; its return is ignored, and
			// failures are only printed.
			meth.invoke(this, arglist);
		} catch (java.lang.Exception e) {
			e.printStackTrace();
		}
    }

    // Syntax OIDs, names, and the names of the methods that translate them
    private static String[][] syntax = {
		// Type 3 - attribute type description
		{"1.3.6.1.4.1.1466.115.121.1.3",	"Attribute Type Description",	"type3"},
		// Type 9 - octet string
		{"1.3.6.1.4.1.1466.115.121.1.40",	"Octet String",					"type9"}
    };

    /**
     * With a null argument this reads value as UTF-8 text. Otherwise it stores
     * the argument as UTF-8 bytes and returns null.
     */
    public String type3(String args) {
		if (args == null){
			try {
				return new String(value, "UTF-8");
			} catch(UnsupportedEncodingException e) {
				e.printStackTrace();
				// Falls back to the platform default charset.
				return new String(value);
			}
		}
		try {
			value =  args.getBytes("UTF-8");
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}


    public String type9(String args) {
		if (args == null){
		  String value1 = "";
		  for(int i = 0; i < value.length; i++){
			// Bytes below 16 get a leading zero, so each byte yields two uppercase hex digits;
			// bytes 0x0A, 0xFF give "0AFF".
			if ((value[i] & 0xFF) < 16)
			{
			  value1 = value1 + "0" + Integer.toHexString(value[i]
			  & 0xFF).toUpperCase();
			}
			else
			{
			  value1 = value1 + Integer.toHexString(value[i] & 0xFF).toUpperCase();
			}

		  }
		  return value1;
		}
		int len = args.length();
    	// Writing reverses this: each digit pair becomes one byte, so "0AFF" gives two bytes, with
    	// 0xFF stored as -1.
    	value = new byte[len/2];

	    byte data[] = value;
	    for ( int i = 0, j = 0; i < len; i+= 2 ) {
			int f = Character.digit(args.charAt(i), 16) << 4;
			f = f + Character.digit(args.charAt(i+1), 16);
			data[j++] = (byte)f;
    	}

		return null;
    }
	/* type9 with more processing of the XML
	 */
	public String type9p5(String args){
		if(args == null){
			String value1 = ""; ObjectConfigRecord conf;
			// Read mode parses value as an ObjectConfigRecord and joins type, PCO, GUID, scheme
			// ID, gadget ID and UTF-8 record data with "|".
			ByteArrayInputStream is = new ByteArrayInputStream(value);
			conf = new ObjectConfigRecord();
			conf.read(new BufferedInputStream(is));
			value1 = (new StringBuffer()).
			append(conf.getType()).append("|").
			append(conf.getPCO()).append("|").
			append(conf.getObjectGUID()).append("|").
			append(conf.getSchemeID()).append("|").
			append( conf.getGadgetID()).append("|").
			append(new String(conf.getRecordData(), java.nio.charset.StandardCharsets.UTF_8)
			).toString();
			return value1;
		}
		
		// Write mode splits off five fields at "|"; everything after the fifth separator is record
		// data, so "1|p|g|2|3|a|b" gives "a|b".
		int line = args.indexOf("|");
		String type = "";
		String rest = "";
		
		String pco = "";
		String objectGuid = "";
		String schemeId = "";
		String gadgetId = "";
		String recordData = "";
		// With fewer than five separators, substring throws before value changes.
		type = args.substring(0, line);
		rest = args.substring(line+1);
		
		line = rest.indexOf("|");
		pco = rest.substring(0, line);
		rest = rest.substring(line+1);
		
		line = rest.indexOf("|");
		objectGuid = rest.substring(0, line);
		rest = rest.substring(line+1);

		line = rest.indexOf("|");
		schemeId = rest.substring(0, line);
		rest = rest.substring(line+1);

		line = rest.indexOf("|");
		gadgetId = rest.substring(0, line);
		rest = rest.substring(line+1);
		
		recordData = rest;
		
		ObjectConfigRecord conf;
		
		conf = new ObjectConfigRecord();
		// Type, scheme ID and gadget ID must be decimal integers, or Integer.valueOf throws.
		conf.setType(Integer.valueOf(type));
		conf.setPCO(pco);
		conf.setObjectGUID(objectGuid);
		conf.setSchemeID(Integer.valueOf(schemeId));
		conf.setGadgetID(Integer.valueOf(gadgetId));
		conf.setRecordData(recordData.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		conf.convertDOMtoXML();
		try{
			value = conf.write();
		} catch (Exception e){
			// If writing fails, value becomes an empty array rather than keeping the old bytes.
			value = new byte[0];
		}
		
		return null;
    }
}
