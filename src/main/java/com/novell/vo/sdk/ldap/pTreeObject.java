/*
 * Builds directory entries that keep their attributes and children in case-insensitive tables and
 * render their full distinguished name from their own name and their ancestors. Each new entry
 * gets four operational attributes (creationTimeStamp, modifyTimeStamp, creatorsName and
 * modifiersName), stored both as fields and as single-valued attributes. The copy constructor
 * makes a shallow copy that shares the attribute table but not the children.
 */
package com.novell.vo.sdk.ldap;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

/**
 * A directory entry. Attributes and children are keyed by lower-cased name, so lookups ignore
 * case. parents holds ancestor RDNs, root first.
 */
public class pTreeObject implements Serializable
{
    /**
     * Holds only this entry's own name component; getFullDN adds the ancestors, and addChild keys
     * the child by it.
     */
    private String dn=null;
    private String structuralObjectClass;
    private Hashtable attributes;
    private Hashtable children;
    private String creationTime=null;
    private String modifyTime=null;
    private String creatorsName=null;
    private String modifiersName=null;
    private Vector parents;

    /**
     * Stamps the current UTC minute into both timestamps and sets creator and modifier to "root".
     */
    public pTreeObject()
    {
        dn = null;
        attributes = new Hashtable();
        children = new Hashtable();
        creationTime = null;
        modifyTime = null;
        creatorsName = null;
        modifiersName = null;
        parents = new Vector();
        addReadOnlyAttributes();
    }

    private void addReadOnlyAttributes()
    {
        setCreationTime();
        setModifyTime();
        setCreator("root");
        setModifier("root");
    }

    public void setCreationTime()
    {
        Date theDate = new Date();
        // Minute precision, UTC, suffixed "Z", e.g. "202401011230Z" shape. Calling this
        // again replaces the whole attribute.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        creationTime = (new StringBuffer()).append(sdf.format(theDate)).append("Z").toString();

        // Built fresh with one value; addAttribute then replaces any earlier attribute with the
        // same lower-cased name.
        pTreeAttribute patt = new pTreeAttribute();
        patt.setName("creationTimeStamp");
        patt.setType("1.3.6.1.4.1.1466.115.121.1.3");
        pTreeValue pval = new pTreeValue("1.3.6.1.4.1.1466.115.121.1.3", creationTime, "creationTimeStamp");
        patt.addValue(pval);
        addAttribute(patt);
        return;
    }

    /**
     * Uses the same format and replacement behaviour as setCreationTime, for modifyTimeStamp.
     */
    public void setModifyTime()
    {
        Date theDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        modifyTime = (new StringBuffer()).append(sdf.format(theDate)).append("Z").toString();

        pTreeAttribute patt = new pTreeAttribute();
        patt.setName("modifyTimeStamp");
        patt.setType("1.3.6.1.4.1.1466.115.121.1.3");
        pTreeValue pval = new pTreeValue("1.3.6.1.4.1.1466.115.121.1.3", modifyTime, "modifyTimeStamp");
        patt.addValue(pval);
        addAttribute(patt);
        return;
    }

    public void setCreator(String value)
    {
        // A null name is ignored, leaving both the field and the attribute as they were.
        if (value == null) return;
        creatorsName = value;
        
        pTreeAttribute patt = new pTreeAttribute();
        patt.setName("creatorsName");
        patt.setType("1.3.6.1.4.1.1466.115.121.1.3");
        pTreeValue pval = new pTreeValue("1.3.6.1.4.1.1466.115.121.1.3", creatorsName, "creatorsName");
        patt.addValue(pval);
        addAttribute(patt);
        return;
    }
    
    public void setModifier(String value)
    {
        if (value == null) return;
        modifiersName = value;
        
        pTreeAttribute patt = new pTreeAttribute();
        patt.setName("modifiersName");
        patt.setType("1.3.6.1.4.1.1466.115.121.1.3");
        pTreeValue pval = new pTreeValue("1.3.6.1.4.1.1466.115.121.1.3", modifiersName, "modifiersName");
        patt.addValue(pval);
        addAttribute(patt);
        return;
    }
    
    /**
     * The attribute table is the same Hashtable object, so attribute changes show in both entries,
     * while parents is cloned, so parent changes do not. Children start empty and the four time
     * and name fields stay null, though the shared table still holds those attributes.
     */
    public pTreeObject(pTreeObject value)
    {
        children = new Hashtable();
        dn = value.getDN();
        structuralObjectClass = value.getStructuralObjectClass();
        attributes = value.getAttributes();
        parents = (Vector)value.getParents().clone();
    }

    public void setDN(String value)
    {
        dn = value;
    }

    public String getDN()
    {
        return dn;
    }

    public Hashtable getAttributes()
    {
        return attributes;
    }

    public void addAttribute(pTreeAttribute value)
    {
        // Keyed by lower-cased name, so an attribute named "CN" replaces one named "cn"; the name
        // must be non-null.
        attributes.put(value.getName().toLowerCase(), value);
    }

    public pTreeAttribute getAttribute(String name)
    {
        return (pTreeAttribute)attributes.get(name.toLowerCase());
    }

    public void deleteAttribute(String name)
    {
        attributes.remove(name.toLowerCase());
    }

    public void clearAttributes()
    {
        attributes.clear();
    }

    public Hashtable getChildren()
    {
        return children;
    }

    public void addChild(pTreeObject value)
    {
        // Keyed by the child's lower-cased dn, so dn must be set before adding, and a second child
        // with the same name replaces the first.
        children.put(value.getDN().toLowerCase(), value);
    }

    public pTreeObject getChild(String name)
    {
        return (pTreeObject)children.get(name.toLowerCase());
    }

    public void deleteChild(String name)
    {
        children.remove(name.toLowerCase());
    }

    /**
     * Inserts at the front, meaning the farthest ancestor so far; addParentEnd appends the nearest one.
     */
    public void addParent(String value)
    {
        parents.add(0, value);
    }

    public void addParentEnd(String value)
    {
        parents.add(value);
    }

    public Vector getParents()
    {
        return parents;
    }

    public String getStructuralObjectClass()
    {
        return structuralObjectClass;
    }

    public void setStructuralObjectClass(String value)
    {
        structuralObjectClass = value;
    }

    /**
     * Walks parents from nearest to root, appending each with a comma and skipping empty entries.
     * Example: dn "cn=a" with parents ["o=org", "ou=x"] gives "cn=a,ou=x,o=org".
     */
    public String getFullDN()
    {
        String value = dn;
        for(int x = parents.size() - 1; x >= 0; x--)
            if(!((String)parents.elementAt(x)).equals(""))
                value = (new StringBuffer()).append(value).append(",").append((String)parents.elementAt(x)).toString();
        return value;
    }

    /**
     * Returns each attribute's stored name in its own case, not the lower-cased key, in Hashtable
     * order.
     */
    public String[] getAttributeNames()
    {
        String[] values = new String[attributes.size()];
        Iterator keys = attributes.keySet().iterator();
        for(int x = 0; x < values.length; x++)
            values[x] = ((pTreeAttribute)attributes.get(keys.next())).getName();
        return values;
    }

    /**
     * Works the same way for children, returning their dn values.
     */
    public String[] getChildNames()
    {
        String[] values = new String[children.size()];
        Iterator keys = children.keySet().iterator();
        for(int x = 0; x < values.length; x++)
            values[x] = ((pTreeObject)children.get(keys.next())).getDN();
        return values;
    }

    public boolean isAttributePresent(String name)
    {
        // The lookup ignores case, like getAttribute.
        pTreeAttribute pta = (pTreeAttribute)attributes.get(name.toLowerCase());
        if(pta == null)
            return false;
        else
            return true;
    }
}
