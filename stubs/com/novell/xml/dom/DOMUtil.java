// Stand-in for the outside XML DOM library (not available): works on JAXP's DOM (org.w3c.dom in java.xml).
package com.novell.xml.dom;

import org.w3c.dom.Node;

/**
 * DOM helpers.
 */
public class DOMUtil
{
    /**
     * Removes, from the whole tree under the node, every text node holding only whitespace.
     * CDATA sections are kept.
     */
    public static void stripWhitespace(Node node)
    {
        Node child = node.getFirstChild();
        while (child != null)
        {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE)
            {
                if (child.getNodeValue().trim().length() == 0)
                    node.removeChild(child);
            }
            else
            {
                stripWhitespace(child);
            }
            child = next;
        }
    }
}
