package com.novell.vo.gadgetManager;

import java.util.Enumeration;
import java.util.Properties;

/**
 * One quick-action icon for a gadget, serialized to XML by toXML. The setters and constructor
 * ignore null, so a field can never be set back to null once it has a value.
 */
public class GadgetInstanceActionIcon {
	
    // the name for the icon (usually for hovering over)
	private String name = null;
	
	// the url for the icon's image 
	private String href = null;
	
	// a list of <ActionName, ActionCallParams>
	private Properties actions = null;
	
	// a numeric priority for the icons
	private int priority = 0;
	
	/**
	 * Private, so every icon is built with the full constructor.
	 */
	private GadgetInstanceActionIcon(){
		//shouldnt be used (see constructors on the next lines)
	}

    /**
     * constructor
     */
    public GadgetInstanceActionIcon(String name, String href, Properties actions, int priority){
        // A null argument leaves the field at its default null.
        if(name != null)
            this.name = name;
        if(href != null)
            this.href = href;
        if(actions != null)
            this.actions = actions;
        this.priority = priority;
    }    

    /**
     * sets the name field of this object
     */
    public void setName(String name){
        if(name != null)
            this.name = name;
    }

    /**
     * sets the href field of this object
     */
    public void setHref(String href){
        if(href != null)
            this.href = href;
    }

    /**
     * sets the actions field of this object
     */    
    public void setActions(Properties actions){
        if(actions != null)
            this.actions = actions;
    }

    /**
     * sets the priority field of this object
     */
    public void setPriority(int priority){
        this.priority = priority;
    }

    /**
     * returns the name field of this object
     */  
    public String getName(){
        return this.name;
    }

    /**
     * returns the href field of this object
     */
    public String getHref(){
        return this.href;
    }

    /**
     * returns the actions field of this object
     */
    public Properties getActions(){
        return this.actions;
    }
    
    /**
     * returns the priority field of this object
     */
    public int getPriority(){
        return this.priority;
    }

	
	/**
	 * Builds the XML by plain concatenation; attribute and element values are not escaped.
	 * Example: name "Edit", priority 2, no href and no actions gives <Icon name="Edit"
	 * priority="2"><actions></actions></Icon>.
	 */
	public String toXML(){
        StringBuffer sb = new StringBuffer();
		sb.append("<Icon");
		
		if(name != null){
			sb.append(" name=\"");
		    sb.append(name);
		    sb.append("\"");
		}
		if(href != null){
			sb.append(" href=\"");
		    sb.append(href);
		    sb.append("\"");
		}
		
	    // Priority is always written because it is an int and has no null case.
	    sb.append(" priority=\"");
	    sb.append(String.valueOf(priority));
	    sb.append("\"");

		sb.append("><actions>");

		if(actions != null){
		    // Goes over the keys of the Properties table itself; defaults chained into the
		    // Properties are not listed.
		    Enumeration e = actions.keys();
		    while(e.hasMoreElements()){
		        String actionName =  (String)e.nextElement();
		        if(actionName != null){
		            sb.append("<action name=\"");
		            sb.append(actionName);
		            sb.append("\">");
		            
		            // getProperty also looks in defaults, so a key found here can still map to
		            // null and then produces an empty action element.
		            String actionCallParams = actions.getProperty(actionName);
		            if(actionCallParams != null){
		                sb.append(actionCallParams);
		            }
		            sb.append("</action>");
		        }
		    }
		}
		
        sb.append("</actions></Icon>");
		return sb.toString();
	}
	
}
