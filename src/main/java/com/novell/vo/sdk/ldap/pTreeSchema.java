package com.novell.vo.sdk.ldap;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
  *
  * This provides an internal schema structure.  This class parses regular
  *     schema attributes into an internal schema structure.
  *     This does not try to implement an entire directory schema.
  *     It is mainly a way to determine the syntax of a particular attribute.
  *
  */
public class pTreeSchema implements java.io.Serializable
{
	private String dn = "";
	private Hashtable objectClasses = new Hashtable();
	private Hashtable attributeTypes = new Hashtable();
	private Hashtable matchingRules = new Hashtable();
	private Hashtable matchingRuleUse = new Hashtable();
	private Hashtable ldapSyntaxes = new Hashtable();

	/**
	  * A parsed objectClasses schema definition.
	  */
	private class objectClass implements java.io.Serializable
	{
		public int ABSTRACT = 0;
		public int STRUCTURAL = 1;
		public int AUXILIARY = 2;
		public String numericoid = null;
		public String name = null;
		public String desc = null;
		public boolean obsolete = false;
		public Vector sup = new Vector();
		/**
		 * If no kind keyword appears, the class counts as STRUCTURAL. If more than one appears,
		 * the last one wins.
		 */
		public int type = STRUCTURAL;
		public Vector must = new Vector();
		public Vector may = new Vector();
		public Vector extNames = new Vector();
	
		public void parse(String schemaString)
		{
			// Splitting is on whitespace only, so every "(", ")", "$" and quoted word must be
			// space separated. A quoted DESC with spaces keeps only its first word, minus the
			// opening quote; for "DESC 'a b'" desc becomes "a" and the token "b'" is skipped as
			// unknown.
			StringTokenizer st = new StringTokenizer(schemaString);

			/* Skip the leading "(" */
			st.nextToken();
			// The token after "(" is taken as the OID even if it is a keyword. An empty string
			// throws NoSuchElementException.
			numericoid = st.nextToken();
			while (st.hasMoreTokens())
			{
				String token = st.nextToken();
				// Keywords are case sensitive. Tokens that are not recognized, including extension
				// keys and their values, are skipped one at a time.
				if (token.equals("NAME"))
				{
					pTreeSchema.parseQdesc(st, extNames);
				}
				if (token.equals("DESC"))
				{
					String value = st.nextToken();
					// Strips the surrounding quotes; "'x'" gives "x". A token shorter than two
					// characters throws.
					desc = value.substring(1, value.length()-1);
				}
				if (token.equals("OBSOLETE"))
				{
					obsolete = true;
				}
				if (token.equals("SUP"))
				{
					pTreeSchema.parseOids(st, sup);
				}
				if (token.equals("ABSTRACT"))
				{
					type = ABSTRACT;
				}
				if (token.equals("STRUCTURAL"))
				{
					type = STRUCTURAL;
				}
				if (token.equals("AUXILIARY"))
				{
					type = AUXILIARY;
				}
				if (token.equals("MUST"))
				{
					pTreeSchema.parseOids(st, must);
				}
				if (token.equals("MAY"))
				{
					pTreeSchema.parseOids(st, may);
				}
			}
		}
	
		public String toString()
		{
			String s = "( "+numericoid;
			// name is set only by addSchemaValue, so NAME is written only after the definition has
			// been stored.
			if (name != null)
			{
				s += pTreeSchema.makeQdescString(extNames);
			}
			if (desc != null)
			{
				s += " DESC '"+desc+"'";
			}
			if (obsolete == true)
			{
				s += " OBSOLETE";
			}
			s += pTreeSchema.makeOidsString("SUP", sup);
			if (type == ABSTRACT)
			{
				s += " ABSTRACT";
			}
			if (type == STRUCTURAL)
			{
				s += " STRUCTURAL";
			}
			if (type == AUXILIARY)
			{
				s += " AUXILIARY";
			}
			String tstr = pTreeSchema.makeOidsString("MUST", must);
			s += tstr;
			tstr = pTreeSchema.makeOidsString("MAY", may);
			s += tstr; 
			return s+" )";
		}
	}

	/**
	  * A parsed attributeTypes schema definition.
	  */

	private class attributeType implements java.io.Serializable
	{
		public int SINGLE_VALUE = 0;
		public int MULTI_VALUED = 1;
		public int USERAPPLICATIONS = 0;
		public int DIRECTORYOPERATION = 1;
		public int DISTRIBUTEDOPERATION = 2;
		public int DSAOPERATION = 3;
		public String numericoid = null;
		public String name = null;
		public String desc = null;
		public boolean obsolete = false;
		public Vector sup = new Vector();
		public String equality = null;
		public String ordering = null;
		public String substr = null;
		public String syntax = null;
		/**
		 * The attribute stays multi-valued unless SINGLE-VALUE is present.
		 */
		public int type = MULTI_VALUED;
		public boolean collective = false;
		public boolean modifiable = true;
		public int usage = USERAPPLICATIONS;
		public Vector extNames = new Vector();
	
		public void parse(String schemaString)
		{
			StringTokenizer st = new StringTokenizer(schemaString);
	
			/* Skip the leading "(" */
			st.nextToken();
			numericoid = st.nextToken();
			while (st.hasMoreTokens())
			{
				String token = st.nextToken();
				if (token.equals("NAME"))
				{
					pTreeSchema.parseQdesc(st, extNames);
				}
				if (token.equals("DESC"))
				{
					String value = st.nextToken();
					desc = value.substring(1, value.length()-1);
				}
				if (token.equals("OBSOLETE"))
				{
					obsolete = true;
				}
				if (token.equals("SUP"))
				{
					pTreeSchema.parseOids(st, sup);
				}
				if (token.equals("EQUALITY"))
				{
					equality = st.nextToken();
				}
				if (token.equals("ORDERING"))
				{
					ordering = st.nextToken();
				}
				if (token.equals("SUBSTR"))
				{
					substr = st.nextToken();
				}
				if (token.equals("SYNTAX"))
				{
					syntax = st.nextToken();
				}
				if (token.equals("SINGLE-VALUE"))
				{
					type = SINGLE_VALUE;
				}
				if (token.equals("COLLECTIVE"))
				{
					collective = true;
				}
				if (token.equals("NO-USER-MODIFICATION"))
				{
					modifiable = false;
				}
				if (token.equals("USAGE"))
				{
					// An unrecognized USAGE value leaves usage as userApplications.
					String value = st.nextToken();
					if (value.equals("userApplications"))
					{
						usage = USERAPPLICATIONS;
					}
					if (value.equals("directoryOperation"))
					{
						usage = DIRECTORYOPERATION;
					}
					if (value.equals("distributedOperation"))
					{
						usage = DISTRIBUTEDOPERATION;
					}
					if (value.equals("dSAOperation"))
					{
						usage = DSAOPERATION;
					}
				}
			}
		}
	
		public String toString()
		{
			String s = "( "+numericoid;
			if (name != null)
			{
				s += pTreeSchema.makeQdescString(extNames);
			}
			if (desc != null)
			{
				s += " DESC '"+desc+"'";
			}
			if (obsolete == true)
			{
				s += " OBSOLETE";
			}
			String tstr = pTreeSchema.makeOidsString("SUP", sup);
			s += tstr;
			if (equality != null)
			{
				s += " EQUALITY "+equality;
			}
			if (ordering != null)
			{
				s += " ORDERING "+ordering;
			}
			if (substr != null)
			{
				s += " SUBSTR "+substr;
			}
			if (syntax != null)
			{
				s += " SYNTAX "+syntax;
			}
			if (type == SINGLE_VALUE)
			{
				s += " SINGLE-VALUE";
			}
			if (collective == true)
			{
				s += " COLLECTIVE";
			}
			if (modifiable == false)
			{
				s += " NO-USER-MODIFICATION";
			}
			// userApplications is the default, so it is never written back out.
			if (usage != USERAPPLICATIONS)
			{
				s += " USAGE";
				if (usage == DIRECTORYOPERATION)
				{
					s += " directoryOperation";
				}
				if (usage == DISTRIBUTEDOPERATION)
				{
					s += " distributedOperation";
				}
				if (usage == DSAOPERATION)
				{
					s += " dSAOperation";
				}
			}
			return s+" )";
		}
	}

	private class matchingRule implements java.io.Serializable
	{
		public String numericoid = null;
		public String name = null;
		public String desc = null;
		public boolean obsolete = false;
		public String syntax = null;
		public Vector extNames = new Vector();
	
		public void parse(String schemaString)
		{
			StringTokenizer st = new StringTokenizer(schemaString);


			/* Skip the leading "(" */
			st.nextToken();
			numericoid = st.nextToken();
			while (st.hasMoreTokens())
			{
				String token = st.nextToken();
				if (token.equals("NAME"))
				{
					pTreeSchema.parseQdesc(st, extNames);
				}
				if (token.equals("DESC"))
				{
					String value = st.nextToken();
					desc = value.substring(1, value.length()-1);
				}
				if (token.equals("OBSOLETE"))
				{
					obsolete = true;
				}
				if (token.equals("SYNTAX"))
				{
					syntax = st.nextToken();
				}
			}
		}
	
		public String toString()
		{
			String s = "( "+ numericoid;
			if (name != null)
			{
				s += pTreeSchema.makeQdescString(extNames);
			}
			if (desc != null)
			{
				s += " DESC '"+desc+"'";
			}
			if (obsolete == true)
			{
				s += " OBSOLETE";
			}
			if (syntax != null)
			{
				s += " SYNTAX "+syntax;
			}
			return s+" )";
		}
	}

	private class matchingRuleUseDescription implements java.io.Serializable
	{
		public String numericoid = null;
		public String name = null;
		public String desc = null;
		public boolean obsolete = false;
		public Vector applies = new Vector();
		public Vector extNames = new Vector();
	
		public void parse(String schemaString)
		{
			StringTokenizer st = new StringTokenizer(schemaString);
	
			/* Skip the leading "(" */
			st.nextToken();
			numericoid = st.nextToken();
			while (st.hasMoreTokens())
			{
				String token = st.nextToken();
				if (token.equals("NAME"))
				{
					pTreeSchema.parseQdesc(st, extNames);
				}
				if (token.equals("DESC"))
				{
					String value = st.nextToken();
					desc = value.substring(1, value.length()-1);
				}
				if (token.equals("OBSOLETE"))
				{
					obsolete = true;
				}
				if (token.equals("APPLIES"))
				{
					pTreeSchema.parseOids(st, applies);
				}
			}
		}
	
		public String toString()
		{
			String s = "( "+ numericoid;
			if (name != null)
			{
				s += pTreeSchema.makeQdescString(extNames);
			}
			if (desc != null)
			{
				s += " DESC '"+desc+"'";
			}
			if (obsolete == true)
			{
				s += " OBSOLETE";
			}
			String tstr = pTreeSchema.makeOidsString("APPLIES", applies);
			s += tstr;
			return s+" )";
		}
	}

	private class ldapSyntax implements java.io.Serializable
	{
		public String numericoid = null;
		public String desc = null;
	
		public void parse(String schemaString)
		{
			StringTokenizer st = new StringTokenizer(schemaString);
	
			/* Skip the leading "(" */
			st.nextToken();
			numericoid = st.nextToken();
			while (st.hasMoreTokens())
			{
				String token = st.nextToken();
				if (token.equals("DESC"))
				{
					String value = st.nextToken();
					desc = value.substring(1, value.length()-1);
				}
			}
		}
	
		public String toString()
		{
			String s = "( "+numericoid;
			if (desc != null)
			{
				s += " DESC '"+desc+"'";
			}
			return s+" )";
		}
	}

	public void setDN(String dn)
	{
		this.dn = dn;
	}

	public String getDN()
	{
		return dn;
	}

	/**
	  * Add a schema element to the schema.
	  *
	  * @param schemaAttribute The name of the Schema attribute.
	  * @param schemaValue The value of the Schema attribute.
	  */
	public void addSchemaValue(String schemaAttribute, String schemaValue)
	{
		if (schemaAttribute.equals("objectClasses"))
		{
			objectClass obj = new objectClass();
			obj.parse(schemaValue);
			// Every NAME alias is a key into the same objectClass instance, so obj.name ends up as
			// the last alias. Keys are lowercased, so lookups must lowercase too. If there is no
			// NAME, nothing is stored.
			for (int i = 0; i < obj.extNames.size(); i++)
			{
				obj.name = (String)obj.extNames.elementAt(i);
				objectClasses.put(obj.name.toLowerCase(), obj);
			}
		}
		if (schemaAttribute.equals("attributeTypes"))
		{
			attributeType att = new attributeType();
			att.parse(schemaValue);
			for (int i = 0; i < att.extNames.size(); i++)
			{
				// As with object classes, each alias maps to one shared attributeType whose name
				// is left as the last alias. A later definition with the same alias replaces the
				// earlier entry.
				att.name = (String)att.extNames.elementAt(i);
				attributeTypes.put(att.name.toLowerCase(), att);
			}
		}
		if (schemaAttribute.equals("matchingRules"))
		{
			matchingRule mr = new matchingRule();
			mr.parse(schemaValue);
			// Only the first NAME is kept. The rule is keyed by numeric OID, not by name, so
			// lookups here are case sensitive and exact. A definition without NAME throws here,
			// because elementAt(0) on an empty vector fails.
			mr.name = (String)mr.extNames.elementAt(0);
			matchingRules.put(mr.numericoid, mr);
		}
		if (schemaAttribute.equals("matchingRuleUse"))
		{
			matchingRuleUseDescription mdr = new matchingRuleUseDescription();
			mdr.parse(schemaValue);
			// Same as matchingRules: the first alias becomes the name, the key is the OID, and an
			// empty NAME list throws.
			mdr.name = (String)mdr.extNames.elementAt(0);
			matchingRuleUse.put(mdr.numericoid, mdr);
		}
		if (schemaAttribute.equals("ldapSyntaxes"))
		{
			ldapSyntax syntax = new ldapSyntax();
			syntax.parse(schemaValue);
			// Syntaxes have no NAME, so they are stored only under their OID.
			ldapSyntaxes.put(syntax.numericoid, syntax);
		}
	}

	/**
	  * Build the schema from an object(entry) that has been read
	  * from the directory.
	  *
	  * @param subschemaEntry The entry with all the schema attributes in it.
	  */

	public void init(pTreeObject subschemaEntry)
	{
		Hashtable atts = subschemaEntry.getAttributes();
		Iterator it = atts.keySet().iterator();

		// This relies on atts.size() matching the iterator's length. The map must not change while
		// the loop runs.
		for(int i = 0; i < atts.size(); i++)
		{
			String key = (String)it.next();
			pTreeAttribute att = (pTreeAttribute)atts.get(key);
			pTreeValue vs[] = att.getValues();
			for (int j = 0; j < vs.length; j++)
			{
				// The attribute name picks the table; values of attributes that are not schema
				// attributes are parsed by nothing and ignored.
				addSchemaValue(att.getName(), 
						vs[j].getTranslatedValue(att.getType(), att.getName()));
			}
		}
	}

	/**
	  * Remove all parsed schema definitions.
	  */
	public void clearSchema()
	{
		objectClasses.clear();
		attributeTypes.clear();
		matchingRules.clear();
		matchingRuleUse.clear();
		ldapSyntaxes.clear();
	}

	/**
	  * This builds up a list of all the supertypes of an object class.
	  *
	  * @param type The type to start with.
	  * @param result The vector to hold the results.
	  */
	public void getSuptypes(String type, Vector result)
	{
		objectClass oc = (objectClass)objectClasses.get(type.toLowerCase());
		if (oc == null)
		{
			return;
		}
		if (oc.sup == null)
		{
			return;
		}
		// The result is in depth-first order, and a class reached by more than one path appears
		// more than once. A SUP cycle recurses until the stack overflows. Names are looked up
		// lowercased, and unknown supertypes end the walk quietly.
		result.addAll(oc.sup);
		for (int i = 0; i < oc.sup.size(); i++)
		{
			getSuptypes((String)oc.sup.elementAt(i), result);
		}
	}

	/**
	  * This builds up a list of all the attribute types that name a type as supertype.
	  *
	  * @param type The type to start with.
	  */
	public Vector getSubtypes(String type)
	{
		Vector result = new Vector();
		attributeType at = null;

		// Each alias is its own key, so one type with several aliases is visited once per alias,
		// and its name can be added several times. The comparison with type is exact and case
		// sensitive.
		Iterator it = attributeTypes.keySet().iterator();
		while (it.hasNext())
		{
			String key = (String)it.next();
			at = (attributeType)attributeTypes.get(key.toLowerCase());
			for (int i = 0; i < at.sup.size(); i++)
			{
				if (((String)at.sup.elementAt(i)).equals(type))
				{
					result.addElement(at.name);
				}
			}
		}
		return result;
	}

	/**
	  * This gets an attribute's syntax OID.
	  *
	  * @param attrName The attribute you want the syntax of.
	  */
	public String getAttributeSyntax(String attrName)
	{
		attributeType at = (attributeType)attributeTypes.get(attrName.toLowerCase());
		if (at != null)
		{
			if (at.syntax != null)
			{
				return at.syntax;
			}
		}
		/* Default syntax when the attribute or its syntax is unknown */
		return "1.3.6.1.4.1.1466.115.121.1.3";
	}

	/**
	  * This returns all the attributes that have a specific syntax.
	  *
	  * @param syntax The syntax to look for.
	  */
	public Vector getAttributesWithSyntax(String syntax)
	{
		Vector attrs = new Vector();
		Iterator i = attributeTypes.keySet().iterator();
		while (i.hasNext())
		{
			attributeType at = 
				(attributeType)attributeTypes.get((String)i.next());
			if (at.syntax != null)
			{
				// The match is exact, so a syntax with a length suffix does not match the bare
				// OID. Aliases also produce duplicate names here.
				if (at.syntax.equals(syntax))
				{
					attrs.addElement(at.name);
				}
			}
		}
		return attrs;
	}

	/**
	  * This returns all the attributes that have a specific set of syntaxes.
	  *
	  * @param syntaxes The syntaxes to look for.
	  */
	public Vector getAttributesWithSyntaxes(String[] syntaxes)
	{
		Vector attrs = new Vector();
		for (int i = 0; i < syntaxes.length; i++)
		{
			Vector v = getAttributesWithSyntax(syntaxes[i]);
			// The results are concatenated without removing duplicates.
			attrs.addAll(v);
		}
		return attrs;
	}

	/**
	  * Check an addable object to see if it follows the schema rules.
	  * Returns 0 if it does, 65 otherwise.
	  *
	  * @param obj An object that is going to be added.
	  */
	public int checkAddedObject(pTreeObject obj)
	{
		int errorcode = 0;

		/* First collect the required and optional attributes into must and may */
		Vector must = new Vector();
		Vector may = new Vector();

		pTreeAttribute oc = obj.getAttribute("objectClass");
		if (oc != null)
		{
			pTreeValue vs[] = oc.getValues();
			for (int i = 0; i < vs.length; i++)
			{
				String a = vs[i].getTranslatedValue(oc.getType(), oc.getName());
				// Superclasses are not expanded; only the listed classes contribute MUST and MAY.
				// The vectors are filled with addAll, so the schema's own lists are not changed by
				// the removals below.
				objectClass val = (objectClass)objectClasses.get(a.toLowerCase());
				if (val == null)
				{
					errorcode = 65;
					return errorcode;
				}
				else
				{
					// Names shared by several classes appear more than once, so one attribute only
					// clears one copy per match pass.
					must.addAll(val.must);
					may.addAll(val.may);
				}
			}
		}
		else
		{
			return 65;
		}
		Hashtable atts = obj.getAttributes();
		Iterator it = atts.keySet().iterator();
		/* Make sure the object class specified has a strict match 
		 * to the attributes requested.
		 */
		for(int i = 0; i < atts.size(); i++)
		{
			boolean legalAtt = false;
			String key = (String)it.next();
			pTreeAttribute att = (pTreeAttribute)atts.get(key);
			// Removing at c shifts the next element into c, which the loop then skips. A duplicate
			// that sits right after a match survives.
			for (int c = 0; c < must.size(); c++)
			{
				String mustKey = (String)must.elementAt(c);
				if (att.getName().equalsIgnoreCase(mustKey))
				{
					legalAtt = true;
					must.remove(c);
				}
			}
			if (legalAtt == false)
			{
				/* Must not have matched the must list, try the optional list */
				for (int c = 0; c < may.size(); c++)
				{
					String mayKey = (String)may.elementAt(c);
					if (att.getName().equalsIgnoreCase(mayKey))
					{
						legalAtt = true;
						break;
					}
				}
			}
			// These operational attributes are always allowed, whether or not the classes list
			// them.
			if (att.getName().equalsIgnoreCase("objectClass") ||
				att.getName().equalsIgnoreCase("structuralObjectClass") || 
				att.getName().equalsIgnoreCase("ACL"))
			{
				legalAtt = true;
			}
			if (legalAtt == false)
			{
				errorcode = 65;
				return errorcode;
			}
		}
		// Exactly one unmet MUST is taken to be the naming attribute. It is taken from the first
		// RDN of the DN, and only when the DN contains a comma. For "cn=x,o=y" this gives name
		// "cn" and value "x".
		if (must.size() == 1)
		{
			/* This is a naming attribute.  We just need to add it to the
			 * forming attributes.
			 */
			String dn = obj.getDN();
			String fa = null;
			pTreeAttribute attr = null;
			int index = dn.indexOf(",");
			if (index != -1)
			{
				fa = dn.substring(0, index);
			}
			if (fa != null)
			{
				index = fa.indexOf("=");
				if (index != -1)
				{
					String value = fa.substring(index+1);
					String name = fa.substring(0, index);
					attr = new pTreeAttribute();
					attr.setName(name);
					// Bytes use the platform default charset. The attribute is added even when its
					// name does not match the remaining MUST.
					attr.addValue(new pTreeValue(value.getBytes()));
					String mustKey = (String)must.elementAt(0);
					// This comparison ignores case, like the equalsIgnoreCase checks above.
					if (name.equalsIgnoreCase(mustKey))
					{
						must.remove(0);
					}
					obj.addAttribute(attr);
				}
			}
		}
		if (must.size() != 0)
		{
			errorcode = 65;
			return errorcode;
		}
		return errorcode;
	}

	/**
	  * Check to see if an attribute can occur in an object.
	  *
	  * @param objectClass The object class that will contain this attribute.
	  * @param attr The Attribute that you are trying to add
	  * @return Whether or not the attribute may occur.
	  */
	public boolean mayObjectContainAttribute(String objectClass, String attr)
	{
		Vector v = getObjectMay(objectClass);

		for (int i = 0; i < v.size(); i++)
		{
			// Only the class's own MAY list is searched; inherited attributes are not.
			String s = (String)v.elementAt(i);
			if (s.equalsIgnoreCase(attr))
			{
				return true;
			}
		}
		return false;
	}

	/**
	  * Check if an attribute must occur in an object.
	  *
	  * @param objectClass The object class that is trying to contain this attribute.
	  * @param attr The Attribute that you are trying to add
	  * @return Whether or not the attribute must occur.
	  */
	public boolean mustObjectContainAttribute(String objectClass, String attr)
	{
		Vector v = getObjectMust(objectClass);

		for (int i = 0; i < v.size(); i++)
		{
			String s = (String)v.elementAt(i);
			if (s.equalsIgnoreCase(attr))
			{
				return true;
			}
		}
		return false;
	}
	/**
	  * This returns the type of equality rule your attribute uses. 
	  *
	  * @param attrName The attribute to get the equality rule for.
	  */
	public String getAttributeEqualityRule(String attrName)
	{
		attributeType at = (attributeType)attributeTypes.get(attrName.toLowerCase());
		if (at != null)
		{
			return at.equality;
		}
		return null;
	}
	/**
	  * This returns the type of substring rule your attribute uses. 
	  *
	  * @param attrName The attribute to get the substring rule for.
	  */
	public String getAttributeSubstringRule(String attrName)
	{
		attributeType at = (attributeType)attributeTypes.get(attrName.toLowerCase());
		if (at != null)
		{
			return at.substr;
		}
		return null;
	}

	/**
	  * This returns the type of ordering rule your attribute uses.
	  *
	  * @param attrName The attribute to get the ordering rule for.
	  */
	public String getAttributeOrderingRule(String attrName)
	{
		attributeType at = (attributeType)attributeTypes.get(attrName.toLowerCase());
		if (at != null)
		{
			return at.ordering;
		}
		return null;
	}

	/**
	  * This method tells you if this is a structural object class.
	  *
	  * @param objectClass The objectClass to test for structural type.
	  */
	public boolean isStructural(String objectClass)
	{
		objectClass oc = (objectClass)objectClasses.get(objectClass.toLowerCase());
		if ((oc != null) && (oc.type == oc.STRUCTURAL))
		{
			return true;
		}
		return false;
	}

	/**
	  * This method tells you which attributes are required for an objectClass.
	  *
	  * @param objectClass The objectClass which you want to find the required attributes for.
	  * @return A vector of strings for all the required attributes.
	  */
	public Vector getObjectMust(String objectClass)
	{
		objectClass oc = (objectClass)objectClasses.get(objectClass.toLowerCase());
		if (oc != null)
		{
			// Returns the live internal vector, so changes by the caller alter the schema.
			return oc.must;
		}
		return new Vector();
	}

	/**
	  * This method tells you which attributes are optional for an objectClass.
	  *
	  * @param objectClass The objectClass which you want to find the optional attributes for.
	  * @return A vector of strings for all the optional attributes.
	  */
	public Vector getObjectMay(String objectClass)
	{
		objectClass oc = (objectClass)objectClasses.get(objectClass.toLowerCase());
		if (oc != null)
		{
			return oc.may;
		}
		return new Vector();
	}

	/**
	 * Takes either one OID or a "( a $ b )" list. A missing ")" runs past the end and throws.
	 */
	private static void parseOids(StringTokenizer st, Vector result)
	{
		String numericoid = st.nextToken();
		if (numericoid.equals("("))
		{
			String token = st.nextToken();
			while (!token.equals(")"))
			{
				if (!token.equals("$"))
				{
					result.addElement(token);
				}
				token = st.nextToken();
			}
		}
		else
		{
			result.addElement(numericoid);
		}
	}

	private static void parseQdesc(StringTokenizer st, Vector result)
	{
		String name = st.nextToken();
		if (name.equals("("))
		{
			String token = st.nextToken();
			while (!token.equals(")"))
			{
				// Each name keeps its text between the quotes; "'cn'" becomes "cn".
				result.addElement(token.substring(1, token.length()-1));
				token = st.nextToken();
			}
		}
		else
		{
			result.addElement(name.substring(1, name.length()-1));
		}
	}

	private static String makeOidsString(String name, Vector oids)
	{
		String s = "";
		if (oids.size() > 0)
		{
			s += " "+name+" ";
			// A single OID is written bare and more than one as a "$"-separated list, so parseOids
			// can read the output again.
			if (oids.size() > 1)
			{
				s += "( ";
			}
			for (int i = 0; i < oids.size(); i++)
			{
				String val = (String)oids.elementAt(i);
				s += val+" ";
				if (oids.size() > 1)
				{
					if (i+1 != oids.size())
					{
						s += "$ ";
					}
				}
			}
			if (oids.size() > 1)
			{
				s += ")";
			}
		}
		return s;
	}

	private static String makeQdescString(Vector qdesc)
	{
		String s = "";
		if (qdesc.size() > 0)
		{
			s += " NAME ";
			if (qdesc.size() > 1)
			{
				s += "( ";
			}
			for (int i = 0; i < qdesc.size(); i++)
			{
				String val = (String)qdesc.elementAt(i);
				// Unlike makeOidsString, no "$" is placed between names, which matches qdescs
				// syntax.
				s += "'"+val+"' ";
			}
			if (qdesc.size() > 1)
			{
				s += ")";
			}
		}
		return s;
	}

	/**
	  * This method will return the String representation of the
	  * internal state of the schema.
	  *
	  * @return String The string representation of the schema.
	  */
	public String toString()
	{
		String value = "Schema\n";

		value += "objectClasses\n";
		Iterator i = objectClasses.entrySet().iterator();
		while (i.hasNext())
		{
			// Entries print as key=definition, and a definition appears once for each of its
			// aliases.
			value += "  "+((Map.Entry)i.next()).toString()+"\n";
		}
		value += "attributeTypes\n";
		i = attributeTypes.entrySet().iterator();
		while (i.hasNext())
		{
			value += "  "+((Map.Entry)i.next()).toString()+"\n";
		}
		value += "matchingRules\n";
		i = matchingRules.entrySet().iterator();
		while (i.hasNext())
		{
			value += "  "+((Map.Entry)i.next()).toString()+"\n";
		}
		value += "matchingRuleUse\n";
		i = matchingRuleUse.entrySet().iterator();
		while (i.hasNext())
		{
			value += "  "+((Map.Entry)i.next()).toString()+"\n";
		}
		value += "ldapSyntaxes\n";
		i = ldapSyntaxes.entrySet().iterator();
		while (i.hasNext())
		{
			value += "  "+((Map.Entry)i.next()).toString()+"\n";
		}
		return value;
	}
}
