package com.novell.vo.sdk.ldap;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class pTree implements liTree, Serializable
{
	// schema validation and syntax translation
	private boolean checkSchema = true;
	private boolean translate = false;

	private boolean dirty = false;

	// tree of objects
	private pTreeObject rootDSE;
	private pTreeSchema schema;

	public static final int EQUALITY_MATCH = 0;
	public static final int SUBSTRING_MATCH = 1;
	public static final int ORDERING_MATCH  = 2;
	public static final int EQUAL           = 1;
	public static final int LESS_EQUAL      = -1;
	public static final int GREATER_EQUAL   = 1;

	public pTree()
	{
		rootDSE = new pTreeObject();
		rootDSE.setDN("");
		schema = new pTreeSchema();
	}

	public void setCheckSchema(boolean value)
	{
		checkSchema = value;
	}

	public boolean getCheckSchema()
	{
		return checkSchema;
	}

	public void setTranslate(boolean value)
	{
		translate = value;
	}

	public boolean getTranslate()
	{
		return translate;
	}

	public void setSchema(pTreeSchema schema)
	{
		this.schema = schema;
	}

	public pTreeSchema getSchema()
	{
		return schema;
	}

	/** Replaces the root DSE node of the tree.
	 */
	public void setRoot(pTreeObject value)
	{
		rootDSE = value;
	}

	public pTreeObject getRoot()
	{
		return rootDSE;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public void toggleDirty()
	{
		dirty = !dirty;
	}

	/** getParent is a utility used by other routines to deal with DNs. It
	  * splits the DN (in <em>dn</em>) into its RDN, which is stored as the
	  * DN of <em>parent</em>, and the RDNs of its ancestors, which are added
	  * to <em>parent</em> as parents. Escaped commas are kept inside the RDN.
	  * An empty DN stands for the root.
	  *
	  * <b>return</b> the tree node that holds the requested entry, or null
	  * if any ancestor on the path is missing.
	  */
	private pTreeObject getParent(String dn, pTreeObject parent)
	{
		if (parent == null)
			parent = new pTreeObject();
		pTreeObject current = rootDSE;

		StringTokenizer attributes = new StringTokenizer(dn, ",");
		while (attributes.hasMoreTokens())
		{
			String attr = attributes.nextToken();
			// A token ending in a backslash had its comma escaped, so the next token is joined
			// back on. For example, "cn=a\,b,o=x" gives the RDN "cn=a\,b" and the parent "o=x".
			while (attr.endsWith("\\") && attributes.hasMoreTokens())
			{
				attr += "," + attributes.nextToken();
			}
			attr = attr.trim();
			// The first RDN becomes the node's DN, and the later ones are ancestors; addParent
			// puts each at the front, so they are stored root to leaf.
			if (parent.getDN() == null)
				parent.setDN(attr);
			else
				parent.addParent(attr);
		}

		// The parents are looked up from index 0, the one nearest the root, starting at the root.
		// For example, "cn=a,ou=b,o=c" looks up "o=c" under the root and then "ou=b" under that.
		for (int loop = 0; loop < parent.getParents().size(); loop++)
		{
			current = current.getChild(
				(String)parent.getParents().elementAt(loop));
			if (current == null)
				return null;
		}

		// When dn has no tokens, as with "", the empty string is kept as the DN and the root is
		// returned.
		if (parent.getDN() == null)
			parent.setDN(dn);
		return current;
	}

	public boolean isAttributePresent(String dn, String attType)
	{
		pTreeObject node = new pTreeObject();
		pTreeObject parent = getParent(dn, node);
		if (parent == null)
			return false;

		pTreeObject target;
		if (dn.equals(""))
			target = parent;
		else
			target = parent.getChild(node.getDN());
		if (target == null)
			return false;

		if (target.getAttribute(attType) != null)
			return true;

		// also accept any subtype of the attribute
		Vector subs = schema.getSubtypes(attType);
		// When the named attribute is absent, any subtype value present also counts as presence.
		for (int loop = 0; loop < subs.size(); loop++)
		{
			if (target.getAttribute((String)subs.elementAt(loop)) != null)
				return true;
		}
		return false;
	}

	/** match() receives the match type (EQUALITY_MATCH = 0,
	  * SUBSTRING_MATCH = 1, ORDERING_MATCH = 2), the DN of the entry, the
	  * attribute name, the assertion value, and for ordering matches the
	  * direction (LESS_EQUAL or GREATER_EQUAL). If the entry lacks the
	  * attribute, its subtypes are tried.
	  *
	  * <b>return</b> true if there is a match, false if not
	  */
	public boolean match(int type, String dn, String attType,
		ldapString assertion, int ordering)
	{
		pTreeObject node = new pTreeObject();
		pTreeObject parent = getParent(dn, node);
		if (parent == null)
			return false;
		pTreeObject target = parent.getChild(node.getDN());
		if (target == null)
			return false;

		Vector atts = new Vector();
		pTreeAttribute att = target.getAttribute(attType);
		// Subtypes are tried only when the exact attribute is absent.
		if (att != null)
			atts.addElement(att);
		else
		{
			Vector subs = schema.getSubtypes(attType);
			for (int loop = 0; loop < subs.size(); loop++)
			{
				att = target.getAttribute((String)subs.elementAt(loop));
				if (att != null)
					atts.addElement(att);
			}
		}

		boolean result = false;
		for (int loop = 0; loop < atts.size(); loop++)
		{
			att = (pTreeAttribute)atts.elementAt(loop);
			switch (type)
			{
				case EQUALITY_MATCH:
					result = matchEquality(att, assertion);
					break;
				case SUBSTRING_MATCH:
					result = matchSubstring(att, assertion);
					break;
				case ORDERING_MATCH: 
					result = matchOrdering(att, assertion, ordering);
					break;
			}
			// The search stops at the first attribute that matches.
			if (result)
				break;
		}

		return result;
	}

	private boolean matchEquality(pTreeAttribute att, ldapString assertion)
	{
		String matchingRule = schema.getAttributeEqualityRule(att.getName());
		if (matchingRule == null)
			matchingRule = "caseIgnoreMatch";

		pTreeValue value[] = att.getValues();
		int match;
		for (int loop = 0; loop < value.length; loop++)
		{
			match = match(new ldapString(value[loop].getValue()),
				assertion, matchingRule);
			// For an unknown rule, match returns 99, which never equals EQUAL, so the value does
			// not match.
			if (match == EQUAL)
				return true;
		}
		return false;
	}

	private boolean matchSubstring(pTreeAttribute att, ldapString assertion)
	{
		String matchingRule = schema.getAttributeSubstringRule(att.getName());
		if (matchingRule == null)
			matchingRule = "caseIgnoreSubstringsMatch";

		pTreeValue value[] = att.getValues();
		int match;
		for (int loop = 0; loop < value.length; loop++)
		{
			match = match(new ldapString(value[loop].getValue()),
				assertion, matchingRule);
			if (match == EQUAL)
				return true;
		}
		return false;
	}

	private boolean matchOrdering(pTreeAttribute att, ldapString assertion,
		int ordering)
	{
		String matchingRule = schema.getAttributeOrderingRule(att.getName());
		if (matchingRule == null)
			matchingRule = "caseIgnoreOrderingMatch";

		pTreeValue value[] = att.getValues();
		int match;
		for (int loop = 0; loop < value.length; loop++)
		{
			match = match(new ldapString(value[loop].getValue()),
				assertion, matchingRule);

			// Match 0 counts as equal here, since ordering rules return a compareToIgnoreCase
			// result and not EQUAL. A value that does not satisfy the ordering falls through to
			// the next value.
			switch(ordering)
			{
				case LESS_EQUAL:
					if (match <= 0)
						return true;
					break;
				case GREATER_EQUAL:
					if (match >= 0)
						return true;
					break;
			}
		}
		return false;
	}

	/** This match() receives the DN of the entry, the attribute name, the
	  * assertion value, and the name of the matching rule. It tries all
	  * the values of the attribute (or of its subtypes) and returns if
	  * there is any match. It doesn't do range comparisons.
	  *
	  * <b>return</b> true if there is a match, false if not
	  */
	public boolean match(int dummy, String dn, String attType,
		ldapString assertion, String matchingRule)
	{
		pTreeObject node = new pTreeObject();
		pTreeObject parent = getParent(dn, node);
		if (parent == null)
			return false;
		pTreeObject target = parent.getChild(node.getDN());
		if (target == null)
			return false;

		Vector atts = new Vector();
		pTreeAttribute att = target.getAttribute(attType);
		if (att != null)
			atts.addElement(att);
		else
		{
			Vector subs = schema.getSubtypes(attType);
			for (int loop = 0; loop < subs.size(); loop++)
			{
				att = target.getAttribute((String)subs.elementAt(loop));
				if (att != null)
					atts.addElement(att);
			}
		}

		for (int loop = 0; loop < atts.size(); loop++)
		{
			att = (pTreeAttribute)atts.elementAt(loop);
			pTreeValue value[] = att.getValues();
			for (int loop1 = 0; loop1 < value.length; loop1++)
			{
				int match = match(new ldapString(value[loop1].getValue()),
					assertion, matchingRule);
				if (match == EQUAL)
					return true;
			}
		}
		return false;
	}

	/** Compares two values with the named matching rule.
	  *
	  * <b>return</b> 1 on a match and 0 otherwise, the comparison result
	  * for ordering rules, or 99 for an unknown rule.
	  */
	private int match(ldapString atty, ldapString target, String matchingRule)
	{
		if (matchingRule.equals("objectIdentifierMatch"))
			return objectIdentifierMatch(atty, target);
		else if (matchingRule.equals("distinguishedNameMatch"))
			return distinguishedNameMatch(atty, target);
		else if (matchingRule.equals("caseIgnoreMatch"))
			return caseIgnoreMatch(atty, target);
		else if (matchingRule.equals("caseIgnoreOrderingMatch"))
			return caseIgnoreOrderingMatch(atty, target);
		else if (matchingRule.equals("caseIgnoreSubstringsMatch"))
			return caseIgnoreSubstringsMatch(atty, target);
		else if (matchingRule.equals("numericStringMatch"))
			return numericStringMatch(atty, target);
		else if (matchingRule.equals("numericStringSubstringsMatch"))
			return numericStringSubstringsMatch(atty, target);
		else if (matchingRule.equals("caseIgnoreListMatch"))
			return caseIgnoreListMatch(atty, target);
		else if (matchingRule.equals("integerMatch"))
			return integerMatch(atty, target);
		else if (matchingRule.equals("bitStringMatch"))
			return bitStringMatch(atty, target);
		else if (matchingRule.equals("octetStringMatch"))
			return octetStringMatch(atty, target);
		else if (matchingRule.equals("telephoneNumberMatch"))
			return telephoneNumberMatch(atty, target);
		else if (matchingRule.equals("telephoneNumberSubstringsMatch"))
			return telephoneNumberSubstringsMatch(atty, target);
		else if (matchingRule.equals("presentationAddressMatch"))
			return presentationAddressMatch(atty, target);
		else if (matchingRule.equals("uniqueMemberMatch"))
			return uniqueMemberMatch(atty, target);
		else if (matchingRule.equals("protocolInformationMatch"))
			return protocolInformationMatch(atty, target);
		else if (matchingRule.equals("generalizedTimeMatch"))
			return generalizedTimeMatch(atty, target);
		else if (matchingRule.equals("generalizedTimeOrderingMatch"))
			return generalizedTimeOrderingMatch(atty, target);
		else if (matchingRule.equals("integerFirstComponentMatch"))
			return integerFirstComponentMatch(atty, target);
		else if (matchingRule.equals("objectIdentifierFirstComponentMatch"))
			return objectIdentifierFirstComponentMatch(atty, target);
		else if (matchingRule.equals("caseExactIA5Match"))
			return caseExactIA5Match(atty, target);
		else if (matchingRule.equals("caseIgnoreIA5Match"))
			return caseIgnoreIA5Match(atty, target);
		return 99;
	}

	private int objectIdentifierMatch(ldapString atty, ldapString target)
	{
		if (atty.equals(target))
			return EQUAL;
		return 0;
	}

	private int distinguishedNameMatch(ldapString atty, ldapString target)
	{
		if (atty.equals(target))
			return EQUAL;
		return 0;
	}

	private int caseIgnoreMatch(ldapString atty, ldapString target)
	{
		if (atty.toString().equalsIgnoreCase(target.toString()))
			return EQUAL;
		return 0;
	}

	private int caseIgnoreOrderingMatch(ldapString atty, ldapString target)
	{
		return atty.toString().compareToIgnoreCase(target.toString());
	}

	private int caseIgnoreSubstringsMatch(ldapString atty, ldapString target)
	{
		String name = atty.toString();
		String assertion = target.toString();
		StringTokenizer sub = new StringTokenizer(assertion, "*");
		int first = 0;

		// process initial
		if (!assertion.startsWith("*") && (sub.hasMoreTokens()))
		{
			String initial = sub.nextToken();	
			if (name.length() - first >= initial.length())
			{
				if (name.substring(
					first, initial.length()).equalsIgnoreCase(initial))
					first = initial.length();
				else return 0;
			}
			else return 0;
		}

		// process middle
		String token = "";
		while (sub.hasMoreTokens())
		{
			token = sub.nextToken();
			// The middle parts are found in order, each after the end of the last, ignoring case.
			// For example, name "abcabc" with the assertion "*bc*bc" gives first 3 and then 6.
			first = name.toLowerCase().indexOf(token.toLowerCase(), first);
			if (first == -1)
				return 0;
			first += token.length();
		}

		// process final
		if (!assertion.endsWith("*"))
		{
			int index = name.length() - token.length();
			if (index >= 0)
			{
				String ending = name.substring(index);
				if (!ending.equalsIgnoreCase(token))
					return 0;
			}
		}

		return EQUAL;
	}

	private int numericStringMatch(ldapString atty, ldapString target)
	{
		if (atty.equals(target))
			return EQUAL;
		return 0;
	}

	private int numericStringSubstringsMatch(ldapString atty,
		ldapString target)
	{
		return caseIgnoreSubstringsMatch(atty, target);
	}

	private int caseIgnoreListMatch(ldapString atty, ldapString target)
	{
		String name = atty.toString();
		String assertion = target.toString();
		StringTokenizer toks = new StringTokenizer(assertion);
		Vector list = new Vector();
		parseSequence(toks, list);
		for (int loop = 0; loop < list.size(); loop++)
		{
			if (name.equalsIgnoreCase((String)list.elementAt(loop)))
				return EQUAL;
		}
		return 0;
	}

	private int integerMatch(ldapString atty, ldapString target)
	{
		if (atty.equals(target))
			return EQUAL;
		return 0;
	}

	private int bitStringMatch(ldapString atty, ldapString target)
	{
		if (atty.equals(target))
			return EQUAL;
		return 0;
	}

	private int octetStringMatch(ldapString atty, ldapString target)
	{
		if (atty.equals(target))
			return EQUAL;
		return 0;
	}

	private int telephoneNumberMatch(ldapString atty, ldapString target)
	{
		if (atty.equals(target))
			return EQUAL;
		return 0;
	}

	private int telephoneNumberSubstringsMatch(ldapString atty,
		ldapString target)
	{
		return caseIgnoreSubstringsMatch(atty, target);
	}

	private int presentationAddressMatch(ldapString atty, ldapString target)
	{
		if (atty.equals(target))
			return EQUAL;
		return 0;
	}

	private int uniqueMemberMatch(ldapString atty, ldapString target)
	{
		if (atty.equals(target))
			return EQUAL;
		return 0;
	}

	private int protocolInformationMatch(ldapString atty, ldapString target)
	{
		if (atty.equals(target))
			return EQUAL;
		return 0;
	}

	private int generalizedTimeMatch(ldapString atty, ldapString target)
	{
		if (atty.equals(target))
			return EQUAL;
		return 0;
	}

	private int generalizedTimeOrderingMatch(ldapString atty,
		ldapString target)
	{
		return caseIgnoreOrderingMatch(atty, target);
	}

	private int integerFirstComponentMatch(ldapString atty, ldapString target)
	{
		return integerMatch(atty, target);
	}

	private int objectIdentifierFirstComponentMatch(ldapString atty,
		ldapString target)
	{
		return objectIdentifierMatch(atty, target);
	}

	private int caseExactIA5Match(ldapString atty, ldapString target)
	{
		if (atty.equals(target))
			return EQUAL;
		return 0;
	}

	private int caseIgnoreIA5Match(ldapString atty, ldapString target)
	{
		return caseIgnoreMatch(atty, target);
	}

	private void parseSequence(StringTokenizer toks, Vector seq)
	{
		// A list is either a single token or a "(" ... ")" group split on whitespace, with "$"
		// separators dropped. Input that is empty or has no closing ")" throws
		// NoSuchElementException.
		String next = toks.nextToken();
		if (next.equals("("))
		{
			next = toks.nextToken();
			while (!next.equals(")"))
			{
				if (!next.equals("$"))
					seq.addElement(next);
				next = toks.nextToken();
			} // next is ")"
		}
		else
			seq.addElement(next);
	}

	/** bind() takes two parameters: the DN and password. It returns 0 if
	  * the bind succeeds, 32 if the entry doesn't exist, or 49 if the
	  * password doesn't match.
	  */
	public int bind(String dn, String password)
	{
		// An empty DN binds anonymously without checking the password.
		if (dn.length() == 0)
			return 0; // anonymous bind

		pTreeObject node = new pTreeObject();
		pTreeObject parent = getParent(dn, node);
		if (parent == null)
			return 32; // no such object
		pTreeObject target = parent.getChild(node.getDN());
		if (target == null)
			return 32; // no such object
		int result = 49; // invalid credentials
		pTreeAttribute att = target.getAttribute("userPassword");

		if (att == null)
			return result; // no password stored

		pTreeValue[] values = att.getValues();
		// Only the first stored password value is compared, exactly as stored in its translated
		// form.
		if (values.length > 0)
		{
			String answer = values[0].getTranslatedValue(
				att.getType(), att.getName());
			if (answer.equals(password))
				result = 0;
		}

		return result;
	}

	/** addObject() receives a string of the DN of the object to be
	  * added and a vector of attributes that make up the rest of the
	  * object. It returns an LDAP result code, 0 if OK.
	  */
	public int addObject(String dn, Vector att, String creatorsName)
	{
		int status = 0;

		pTreeObject node = new pTreeObject();
		pTreeObject parent = getParent(dn, node);
		if (parent == null)
			return 32; // no such object
		if (parent.getChild(node.getDN()) != null)
			return 68; // entry already exists

		// Adding stops at the first value whose addValue returns a nonzero status, and that status
		// is returned.
		for (int loop = 0; (loop < att.size()) && 
			(status == 0); loop++)
		{
			Attribute ldapAtt = (Attribute)att.elementAt(loop);
			pTreeAttribute pTreeAtt = new pTreeAttribute();
			pTreeAtt.setName(ldapAtt.type.toString());
			pTreeAtt.setType(schema.getAttributeSyntax(
				ldapAtt.type.toString()));

			for (int loop1 = 0; (loop1 < ldapAtt.vals.size()) &&
				(status == 0); loop1++)
			{
				ldapString value = (ldapString)(ldapAtt.vals.elementAt(loop1));

				pTreeValue attValue = new pTreeValue();
				if (translate)
					attValue.setTranslatedValue(
						pTreeAtt.getType(), value.toString(),	pTreeAtt.getName());
				else
					attValue.setValue(value.getBytes());
				status = pTreeAtt.addValue(attValue);
			}
			node.addAttribute(pTreeAtt);
		}
		if (status != 0)
			return status;

		// spawning structure, structuralObjectClass, and superior object 
		// classes.

		// get structuralObjectClass from the objectClass attribute
		pTreeAttribute attValue = node.getAttribute("objectClass");
		if (attValue == null)
			return 65; // object class violation
		pTreeValue value[] = attValue.getValues();
		if (value.length == 0)
			return 65; // object class violation
		// The first objectClass value is taken as the structural class.
		node.setStructuralObjectClass(value[0].getTranslatedValue(
			attValue.getType(), attValue.getName()));

		// Spawn structuralObjectClass attribute
		pTreeAttribute structuralObjectClass = new pTreeAttribute();
		structuralObjectClass.setName("structuralObjectClass");
		// The structuralObjectClass attribute is created with this fixed syntax OID.
		structuralObjectClass.setType("1.3.6.1.4.1.1466.115.121.1.3");
		pTreeValue structValue = new pTreeValue(structuralObjectClass.getType(), 
			node.getStructuralObjectClass(), structuralObjectClass.getName());
		structuralObjectClass.addValue(structValue);
		node.addAttribute(structuralObjectClass);

		// Spawn superior objectClass values
		Vector superiors = new Vector();
		schema.getSuptypes(node.getStructuralObjectClass(), superiors);
		for (int loop = 0; loop < superiors.size(); loop++)
		{
			// Superior classes are appended as raw bytes from getBytes, whatever translate is set
			// to.
			attValue.addValue(
				new pTreeValue(((String)superiors.elementAt(loop)).getBytes()));
		}

		// The schema check sees the added structuralObjectClass and the superior classes too. The
		// entry is linked into the tree only after it passes.
		if (checkSchema)
			status = schema.checkAddedObject(node);
		if (status != 0)
			return status;

		node.setCreationTime();
		node.setModifyTime();
		node.setCreator(creatorsName);
		node.setModifier(creatorsName);
		parent.addChild(node);
		dirty = true;

		return 0;
	}

	/** delObject() deletes an object from the tree and removes its DN from
	  * the DN-valued attributes of all other entries. It receives a string
	  * of the DN of the object to be deleted. It returns an LDAP result
	  * code, 0 if OK.
	  */
	public int delObject(String dn)
	{
		pTreeObject node = new pTreeObject();
		pTreeObject parent = getParent(dn, node);
		if (parent == null)
			return 32; // no such object
		// The entry must exist and have no children. It is unlinked before the walk, so the walk
		// no longer reaches it.
		pTreeObject target = parent.getChild(node.getDN());
		if (target == null)
			return 32; // no such object
		if (target.getChildren().size() > 0)
			return 66; // not allowed on non-leaf
		parent.deleteChild(node.getDN());

		// make a list of all the attributes holding DNs
		Vector dnlist = new Vector();
		// This is the only value removed from the DN-valued attributes, matched as it was given in
		// the request.
		dnlist.addElement(new ldapString(dn));
		Vector syntaxList = schema.getAttributesWithSyntax(
			"1.3.6.1.4.1.1466.115.121.1.12");

		// ACL values also refer to DNs
		syntaxList.addElement("ACL");

		// traverse the tree and delete the dn from the above attributes
		Vector search = new Vector();
		Vector searchStack = new Vector();
		Object sr = startSearch("", true, new int[1]);
		if (sr != null)
		{
			search.addElement(sr);
			searchStack.addElement(new Integer(0));
		}
		// The search and searchStack vectors are kept in step: index 0 is the current level's
		// search object and the tick for the next child. A found entry pushes its own level in
		// front, so the walk is depth first, and a null result pops the level.
		while (search.size() > 0)
		{
			sr = search.elementAt(0);
			int tick = ((Integer)searchStack.elementAt(0)).intValue();
			pTreeObject entry = getNextSearchObject(sr, tick);
			// The tick is advanced before the entry is handled, so the level resumes past this
			// entry after its subtree is done.
			searchStack.remove(0);
			searchStack.add(0, new Integer(++tick));
			if (entry == null)
			{
				// no more in this level, back up a level
				search.remove(0);
				searchStack.remove(0);
			}
			else
			{
				sr = startSearch(entry.getFullDN(), true, new int[1]);
				if (sr != null)
				{
					search.add(0, sr);
					searchStack.add(0, new Integer(0));
				}

				for (int loop = 0; loop < syntaxList.size(); loop++)
				{
					String type = (String)syntaxList.elementAt(loop);
					// ACL values go through the four-argument delValue with abortType true. Its
					// meaning is left to pTreeAttribute.delValue.
					if (type.equalsIgnoreCase("ACL"))
						delValue(entry, type, dnlist, true);
					else
						delValue(entry, type, dnlist);
				}
			}
		}

		dirty = true;
		return 0;
	}

	/** modObject() applies a vector of modifications to the named entry.
	  * The modifications are first checked on a copy of the entry.
	  * It returns an LDAP result code, 0 if OK.
	  */
	public int modObject(String dn, Vector mod, String modifiersName)
	{
		int status = 0;

		pTreeObject required = new pTreeObject();
		pTreeObject requiredParent = getParent(dn, required);
		if (requiredParent == null)
			return 32; // no such object
		pTreeObject requiredNode = requiredParent.getChild(required.getDN());
		if (requiredNode == null)
			return 32; // no such object

		pTreeObject node;
		// required's DN is set by getParent whenever dn is not null, so the first branch is the
		// one normally taken.
		if (required.getDN() != null)
			node = requiredParent.getChild(required.getDN());
		else
			node = requiredParent;

		// copy of the node to check the modifications against
		pTreeObject cache = new pTreeObject(node);

		// check for mod error using cache object
		for (int loop = 0; (loop < mod.size()) && 
			(status == 0); loop++)
		{
			Modification ldapmod = (Modification)mod.elementAt(loop);
			String attType = ldapmod.modification.getType().toString();
			Vector attval = ldapmod.modification.getValues();

			// Operation codes are 0 add, 1 delete and 2 replace. Any other code is skipped in both
			// passes.
			switch (ldapmod.operation)
			{
				case 0: // add
					status = addValue(cache, attType, attval);
					break;
				case 1: // delete
					status = delValue(cache, attType, attval);
					break;
				case 2: // replace
					status = repValue(cache, attType, attval);
			}
		}
		if (status != 0)
			return status;

		// no errors, do the actual mod on node
		for (int loop = 0; loop < mod.size(); loop++)
		{
			Modification ldapmod = (Modification)mod.elementAt(loop);
			String attType = ldapmod.modification.getType().toString();
			Vector attval = ldapmod.modification.getValues();
			switch (ldapmod.operation)
			{
				case 0: // add
					addValue(node, attType, attval);
					break;
				case 1: // delete
					delValue(node, attType, attval);
					break;
				case 2: // replace
					repValue(node, attType, attval);
			}
		}

		node.setModifyTime();
		node.setModifier(modifiersName);

		// When the schema entry itself is modified, the in-memory schema is rebuilt from it, so
		// later checks use the new definitions.
		if (node.getFullDN().equalsIgnoreCase(schema.getDN()))
		{
			schema.clearSchema();
			schema.init(node);
		}

		dirty = true;
		return status;
	}

	private int addValue(pTreeObject node, String attType, Vector attval)
	{
		int status = 0;
		pTreeAttribute attValue = node.getAttribute(attType);
		for (int loop1 = 0; (loop1 < attval.size()) &&
			(status == 0); loop1++)
		{
			ldapString value = (ldapString)attval.elementAt(loop1);
			if (attValue == null)
			{
				// add new attribute
				attValue = new pTreeAttribute();
				attValue.setName(attType);
				attValue.setType(schema.getAttributeSyntax(attType));

				// Schema permission is checked only when the attribute is new to the node. Values
				// added to an existing attribute are not checked again.
				if (checkSchema)
				{
					if (!schema.mayObjectContainAttribute(
						node.getStructuralObjectClass(), attType))
						return 65; // object class violation
				}

				node.addAttribute(attValue);
			}

			pTreeValue attVal = new pTreeValue();
			if (translate)
				attVal.setTranslatedValue(attValue.getType(),
					value.toString(), attValue.getName());
			else
				attVal.setValue(value.getBytes());
			status = attValue.addValue(attVal);
		}
		return status;
	}

	private int delValue(pTreeObject node, String attType, Vector attval)
	{
		return delValue(node, attType, attval, false);
	}

	private int delValue(pTreeObject node, String attType, Vector attval,
		boolean abortType)
	{
		int status = 0;
		pTreeAttribute attValue = node.getAttribute(attType);
		if (attValue == null)
			return status;

		if (attval.size() == 0)
		{
			// The attribute is removed before the must-contain check, so on a 65 result the
			// attribute stays deleted. modObject relies on its trial pass over the copy.
			node.deleteAttribute(attType);

			if (checkSchema)
			{
				if (schema.mustObjectContainAttribute(
					node.getStructuralObjectClass(), attType))
					return 65; // object class violation
			}

			return status;
		}

		for (int loop1 = 0; (loop1 < attval.size()) && 
			(status == 0); loop1++)
		{
			ldapString value = (ldapString)attval.elementAt(loop1);

			pTreeValue attVal = new pTreeValue();
			if (translate)
				attVal.setTranslatedValue(attValue.getType(),
					value.toString(), attValue.getName());
			else
				attVal.setValue(value.getBytes());
			status = attValue.delValue(attVal, abortType);

			// drop the attribute once it has no values left
			if (attValue.getValues().length == 0)
			{
				node.deleteAttribute(attType);
				if (checkSchema)
				{
					if (schema.mustObjectContainAttribute(
						node.getStructuralObjectClass(), attType))
						return 65; // object class violation
				}
				break;
			}
		}

		return status;
	}

	private int repValue(pTreeObject node, String attType, Vector attval)
	{
		int status = 0;
		pTreeAttribute attValue = node.getAttribute(attType);

		// An empty replace deletes the whole attribute through the empty-vector path in delValue.
		if (attval.size() == 0)
			// no values is the same as delete
			return delValue(node, attType, attval);

		// wipe out attribute and re-add the values
		if (attValue != null)
			attValue.resetValues();
		status = addValue(node, attType, attval);

		return status;
	}

	/** Starts a search at the given DN. Without <em>listChildren</em> it
	  * returns a pTreeSearchResult for the entry itself; with it, it
	  * returns the entry node, whose children are then fetched one by one
	  * by getNextSearchResult(). If the entry doesn't exist, status[0] is
	  * set to 32 and null is returned.
	  */
	public Object startSearch(String dn, boolean listChildren, int[] status)
	{
		if (dn == null)
			return null;

		pTreeObject node = new pTreeObject();
		pTreeObject parent = getParent(dn, node);
		if (parent == null)
		{
			status[0] = 32; // no such object
			return null;
		}

		if (!listChildren)
		{
			if (dn.equals(""))
			{
				// With dn "" the root node is returned. This returns null only when the root's DN
				// is null.
				if (parent.getDN() == null)
					return null;
				return new pTreeSearchResult(parent);
			}
			else
			{
				if (parent.getChild(node.getDN()) == null)
				{
					status[0] = 32; // no such object
					return null;
				}
				
				return new pTreeSearchResult(parent.getChild(node.getDN()));
			}
		}
		else
		{
			pTreeObject node1;
			if (dn.equals(""))
				node1 = parent;
			else
				node1 = parent.getChild(node.getDN());

			if (node1 == null)
			{
				status[0] = 32; // no such object
				return null;
			}

			// This test compares entrySet() with null, which assumes getChildren() returns a Map.
			if (node1.getChildren().entrySet() == null)
				return null;

			return node1;
		}
	}

	public pTreeSearchResult getNextSearchResult(Object search, int tick)
	{
		int currentTick = tick;
		pTreeSearchResult result = new pTreeSearchResult();

		// isInstance against a fresh pTreeSearchResult tells a single-entry result from
		// startSearch apart from a node returned for child listing.
		if (search.getClass().isInstance(result))
		{
			result = (pTreeSearchResult)search;
			if (result.name == null)
				return null;

			// deep copy the pTreeSearchResult
			pTreeSearchResult search2 = new pTreeSearchResult(result);

			// set the name to null
			result.name = null;
			return search2;
		}

		// not a pTreeSearchResult, must be a pTreeObject
		pTreeObject node = (pTreeObject)search;
		Enumeration children = node.getChildren().elements();
		// The tick is the number of children to skip. Each call walks the enumeration again from
		// the start, so fetching n children costs about n squared over 2 steps. For example, tick
		// 2 returns the third child.
		while (children.hasMoreElements() && (currentTick >= 0))
		{
			pTreeObject child = (pTreeObject)children.nextElement();
			if (currentTick == 0)
				return new pTreeSearchResult(child);
			currentTick--;
		}

		return null;
	}

	private pTreeObject getNextSearchObject(Object search, int tick)
	{
		int currentTick = tick;
		pTreeObject result = new pTreeObject();

		// Only a node returned by startSearch for child listing is walked here; its children are
		// returned one by one by tick.
		if (!search.getClass().isInstance(result))
			return null;

		pTreeObject node = (pTreeObject)search;
		Enumeration children = node.getChildren().elements();
		while (children.hasMoreElements() && (currentTick >= 0))
		{
			pTreeObject child = (pTreeObject)children.nextElement();
			if (currentTick == 0)
				return child;
			currentTick--;
		}

		return null;
	}

}
