// Stand-in for the outside XML utility library (not available): plain Java beside JAXP (java.xml).
package com.novell.xml.util;

/**
 * XML text helpers.
 */
public class XMLUtil
{
    /**
     * Escapes a string for use as XML character data or an attribute value:
     * &amp; &lt; &gt; &quot; &apos;.
     */
    public static String escape(String s)
    {
        StringBuffer buf = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
            case '&': buf.append("&amp;"); break;
            case '<': buf.append("&lt;"); break;
            case '>': buf.append("&gt;"); break;
            case '"': buf.append("&quot;"); break;
            case '\'': buf.append("&apos;"); break;
            default: buf.append(c);
            }
        }
        return buf.toString();
    }
}
