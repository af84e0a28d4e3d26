/*
 * Keeps one attribute's name, type and ordered list of pTreeValue objects. Values are compared as
 * UTF-8 text: exact equality when adding or deleting, and containment in search mode. addValue and
 * delValue report LDAP result codes: 20 for a value that already exists, 16 when none is found, 0
 * for success.
 */
package com.novell.vo.sdk.ldap;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class pTreeAttribute implements Serializable
{
    private String name;
    private Vector values;
    private String type;

    public void setName(String Name)
    {
        name = Name;
    }

    public String getName()
    {
        return name;
    }

    public void setType(String Type)
    {
        type = Type;
    }

    public String getType()
    {
        return type;
    }

    public void resetValues()
    {
        values.clear();
    }

    /**
     * Returns a new array on each call, but the pTreeValue objects in it are the stored ones.
     */
    public pTreeValue[] getValues()
    {
        pTreeValue retVal[] = new pTreeValue[values.size()];
        for(int x = 0; x < values.size(); x++)
        {
            retVal[x] = (pTreeValue)values.elementAt(x);
        }

        return retVal;
    }

    /**
     * Returns the index of the first stored value whose text equals the given one, or in search
     * mode contains it. For example, a stored "Smith" matches a search for "mit". Returns -1 when
     * nothing matches.
     */
    public int findValue(pTreeValue value, boolean isSearch)
    {
        for(int x = 0; x < values.size(); x++)
        {
            pTreeValue thisValue = (pTreeValue)values.elementAt(x);
            String valueA = "";
            String valueB = "";
            try
            {
                valueA = new String(thisValue.getValue(), "UTF-8");
                valueB = new String(value.getValue(), "UTF-8");
            }
            catch(UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            if(isSearch)
            {
                if(valueA.indexOf(valueB) != -1)
                    return x;
                continue;
            }
            if(valueA.equals(valueB))
                return x;
        }

        return -1;
    }

    /**
     * In search mode it removes every value containing the given text; otherwise only the first
     * equal value. Returns 16 (NOSUCHATTRIBUTE) when no value matches, otherwise 0.
     */
    public int delValue(pTreeValue value, boolean isSearch)
    {
        int x = -1;
        // The status comes from a first lookup, made before any removal changes the list.
        int status = findValue(value, isSearch) == -1 ? 16 : 0;
        do
        {
            x = findValue(value, isSearch);
            if(x != -1)
                values.remove(x);
        } while(x != -1 && isSearch);
        return status;
    }

    public int addValue(pTreeValue value)
    {
        // 20 is ldapResult.ATTRIBUTEORVALUEEXISTS; a duplicate is rejected and the list is left
        // unchanged.
        if(findValue(value, false) != -1)
        {
            return 20;
        } else
        {
            values.addElement(value);
            return 0;
        }
    }

    public pTreeAttribute()
    {
        values = new Vector();
    }
}
