package com.novell.vo.gadgetManager;

import com.novell.vo.debug.Debug;

import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

/**
 *
 * BaseTabGadgetInstance is an extension of <code>BaseSSGadgetInstance</code>
 * that includes support for tabbed gadgets.
 *
 *@see         com.novell.vo.gadgetManager.GadgetInfo
 *@see         com.novell.vo.gadgetManager.BaseSSGadgetInstance
 *@see         com.novell.vo.gadgetManager.GadgetInstance
 */
public abstract class BaseTabGadgetInstance extends BaseSSGadgetInstance {
    /**
     * These names wrap the tab output, so printTabStartXML and printTabEndXML must open and close
     * them in reverse order.
     */
    private final static String BASE_TAG = "com.novell.vo.gadgetManager.BaseTabGadgetInstance.BaseItem";
    private final static String CONTENT_TAG = "com.novell.vo.gadgetManager.BaseTabGadgetInstance.Content";
    private final static String FOOTER_TAG = "com.novell.vo.gadgetManager.BaseTabGadgetInstance.FOOTER";
    private final static String HEADER_TAG = "com.novell.vo.gadgetManager.BaseTabGadgetInstance.HEADER";
    /**
     * This is the index into getTabList(), not a tab name. It is 0 until a request or a callback
     * changes it.
     */
    private int currentSelection = 0;
    /**
     * WIDTH and HEIGHT keep their last request values across requests. They are escaped on output
     * because they come straight from request parameters.
     */
    private String width="";
    private String height="";
    private Hashtable m_htTabState = new Hashtable();

    public BaseTabGadgetInstance() {
		super();
        // This routes the DOTAB action to onDOTABAction.
        addActionListener(this, "DOTAB");
    } 

    /**
     * Initialize this instance.
     *
     * @param   initData_ the initialization data passed on to the parent class
     */
    public synchronized void init( String[] initData_)
    {   
		super.init( initData_);
	} //init


    /**
       Prints the tab container start, the data of the current tab and the
       tab container end.

       @param request_ the HttpServletRequest for the GadgetInstance
       @param out_ the BufferedWriter to which the Gadget will print its data
       @param doc_ the Document assigned to this view
       @throws        GadgetInstanceException if there is an error getting data for the assigned gadget
      */
	public void getTabData( HttpServletRequest request_, BufferedWriter out_, Document doc_)
		  throws GadgetInstanceException
	{
		// The order matters: the start writes an open CONTENT_TAG that only printTabEndXML closes,
		// and the tab body must land between them.
		printTabStartXML(request_, out_, doc_);

		// Any Tab specific data is retrieved and printed
		getCurrentData( request_, out_, doc_);

		printTabEndXML(request_, out_, doc_);

	} //getTabData

	
	/**
	 * This method overwrites BaseSSGadgetInstance's getData() and prints the
	 * tabbed data of this gadget.
	 *
     * @param request_ the HttpServletRequest for the GadgetInstance
     * @param out_ the BufferedWriter to which the gadget will print its data
     * @param doc_ the Document assigned to this view
     * @throws GadgetInstanceException if there is an error getting data for the assigned gadget
	 * @see #getTabData
	 */
	public void getData( HttpServletRequest request_, BufferedWriter out_, Document doc_)
		throws GadgetInstanceException
	{
		getTabData( request_, out_, doc_);
	} //getData


    /* BaseTabGadgetInstance gadgets should NOT overwrite this method.
	*/
	
    public void processRequest( HttpServletRequest request_)
        throws GadgetInstanceException
    {
        // Any failure is reported as the same "I/O Error", including a non-numeric TabGadgetState
        // from setCurrentTab and anything thrown by formPostProcessing.
        try
        {

			// Try to manage the height and width of the tabbed foreground gadget
			if (null != request_.getParameter("WIDTH"))
				width = request_.getParameter("WIDTH");
			// Tab selection happens before the tab action, so the action and later rendering see
			// the newly chosen tab.
			if (null != request_.getParameter("HEIGHT"))
				height = request_.getParameter("HEIGHT");

            // Check if any tab state has changed
            setCurrentTab(request_);

            // Process Any Tab State Changes Again Need Function Names + State
            processCurrentTabAction(request_);

            // Do any state stuff.
            formPostProcessing(request_);

        }
        catch (Exception ex_)
        {
            throw new GadgetInstanceException("I/O Error");
        }
    } //processRequest

    /**
     * Get the StylesheetSet and ResourceSet for the base Tab Gadget. Overwrites BaseSSGadgetInstance's
	 * method so that the base tab's container xsl and lang files are included if child gadgets wire in and use the names.
     *
     * @see com.novell.vo.web.Stylesheet
     * @see com.novell.vo.web.Resource
     * @see StylesheetSet
     * @see ResourceSet
     * @see        GadgetInstance#getStylesheetSet
     * @see        GadgetInstance#getResourceSet
     */
	public void getStylesheetAndResourceSets( HttpServletRequest request_, StylesheetSetMap stylesheetSets_,
												ResourceSetMap resourceSets_)
    {
		// The parent's sets are registered first, then the tab container set is added under its
		// own locator.
		super.getStylesheetAndResourceSets( request_, stylesheetSets_, resourceSets_);

        StylesheetSet tabSheetSet = new StylesheetSet( "com.novell.vo.gadgetManager.BaseTabGadgetInstance");
		
		// base tab container stylesheet included for child gadget to use
		tabSheetSet.add( "tabGadget.xsl");
		// tab gadget language file
		tabSheetSet.add( "tabGadget_lang.xsl");

		stylesheetSets_.put( tabSheetSet.getLocator( ), tabSheetSet);
    } //getTabStylehseetAndResourceSets

    /**
     * Handles the DOTAB action by processing the request.
     *
     * @param request_ the HttpServletRequest for the Gadget
     */
    public void onDOTABAction( HttpServletRequest request_) throws GadgetInstanceException
    { 
        // Perform All the Tab Related Setup Based on State & Tab Action
        processRequest(request_);
    } //onTABACTIONAction

    /**
	 * Tab container processing - basic tab container XML is produced.
	 *
     * @param request_ HttpServletRequest for the GadgetInstance
     * @param out_ the BufferedWriter for which the gadget should
     * print out its data
     * @param doc_ the Document assigned to this view
     * @throws GadgetInstanceException if there is an error getting data for the assigned gadget
     */
    public void printTabStartXML( HttpServletRequest request_, BufferedWriter out_, Document doc_)
        throws GadgetInstanceException
    {
        try
        {
			// The current tab must be a valid index into getTabList(), or getTabInfo fails here
			// before any output is written.
			GadgetTabInfo t_currentTabInfo = getTabInfo(getCurrentTab());

			// Determine item name for the title bar
			XmlUtil.writeTag("ITEMNAME", getItemName(request_), out_);

			XmlUtil.writeStartTag( BASE_TAG, out_);
	
			// The last 8 characters of the instance ID make the form name unique
			String t_GadgetInstanceDN = getGadgetInstanceID();
			// This needs an instance ID of at least 8 characters. For an ID ending "...A1B2C3D4",
			// FORMID becomes "formItemA1B2C3D4".
			XmlUtil.writeTag( "FORMID", "formItem" + t_GadgetInstanceDN.substring( t_GadgetInstanceDN.length() - 8), out_);
	
			XmlUtil.writeTag( "HEIGHT", escapeXmlText(height), out_);
			XmlUtil.writeTag( "WIDTH", escapeXmlText(width), out_);
	
	
			// Tabs, header and footer are written only when the current tab's showTabs flag is
			// set. CURRENTPAGE is written either way.
			boolean t_bdisplayTabs = displayTabs(request_);
			//Print the base information about the UI
			if (t_bdisplayTabs)	
			{
				writeTabs(out_);
				XmlUtil.writeTag("SHOWTABS", "true", out_);
			} //if
	
			XmlUtil.writeStartTag("CURRENTPAGE", out_);
			writeTabTag(getTabInfo(getCurrentTab()), getCurrentTab(), out_, false);
			XmlUtil.writeEndTag("CURRENTPAGE", out_);
			XmlUtil.writeTag("FULLPAGE", (new Boolean(isFullPage())).toString() , out_);
	
			//Add the optional header and footer
			if (t_currentTabInfo.usesHeader && t_bdisplayTabs)
			{
				String headerStr = getHeaderXML(request_);
				// The header is skipped when getHeaderXML returns null, which happens for an empty
				// item name.
				if (headerStr != null)
				{
					XmlUtil.writeTag(HEADER_TAG, headerStr, out_);
				} //if
			} //if
			
			if (t_currentTabInfo.usesFooter && t_bdisplayTabs)
				XmlUtil.writeTag(FOOTER_TAG, getFooterXML(request_), out_);
	
			// This stays open on purpose. The current tab's data is written inside it, and
			// printTabEndXML closes it.
			XmlUtil.writeStartTag(CONTENT_TAG, out_);
        }
        catch (IOException ex_)
        {
             throw new GadgetInstanceException("I/O Error");
        }
    } //printTabStartXML

	// Encodes plain text for use as XML element content.
	private static String escapeXmlText(String value_)
	{
		// A null value becomes an empty element, not the text "null".
		if (value_ == null)
			return "";
		StringBuffer sb = new StringBuffer(value_.length());
		for (int i = 0; i < value_.length(); i++)
		{
			char c = value_.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	} //escapeXmlText

    /**
	 * Call method to get the current tab gadgets data
	 *
     * @param request_ the HttpServletRequest for the GadgetInstance
     * @param out_ the BufferedWriter for which the gadget should
	 * print out its data
     * @param doc_ the Document assigned to this view
     * @throws GadgetInstanceException if there is an error getting data for the assigned gadget
     */
	public void getCurrentData( HttpServletRequest request_, BufferedWriter out_, Document doc_)
		throws GadgetInstanceException
	{
		// The name of the method called is built from the current tab. For a tab with functionName
		// "General" and no state set, it becomes "getGeneralDataXML". With state "Edit", it
		// becomes "getGeneralEditDataXML".
		GadgetTabInfo t_currentTabInfo = getTabInfo( getCurrentTab());

		String tabStateString = getTabState( t_currentTabInfo.functionName);
		// Invoke the correct version of the method. Semantics are:
		//     get <<Name of the Tab being viewed>> <<curent tab state in that particular Tab>> DataXML
		String methodName = "get" + t_currentTabInfo.functionName + tabStateString + "DataXML";

		GadgetParamInfo[] parms = new GadgetParamInfo[3];
		parms[ 0] = new GadgetParamInfo( "javax.servlet.http.HttpServletRequest", request_);
		parms[ 1] = new GadgetParamInfo( "java.io.BufferedWriter", out_);
		parms[ 2] = new GadgetParamInfo( "org.w3c.dom.Document", doc_);
		// A missing or non-public method is only logged by invokeMethod, so the tab then renders
		// with an empty content area.
		invokeMethod( this, methodName, parms);
	} //getCurrentData

    /**
	 * Base Tab gadgets need to support actions occuring in any tab that has
	 * a function display (>2 states).  Invoke
	 * processAction on the corresponding baseTabGadget.
	 *
     * @param request_ the HttpServletRequest for the GadgetInstance
     */
    public void processCurrentTabAction( HttpServletRequest request_)
        throws GadgetInstanceException
    {
        // With TABACTION "Save", this calls "processSaveTabAction(HttpServletRequest)". With no
        // TABACTION, nothing is called.
        String t_TabAction = request_.getParameter("TABACTION");

        if (t_TabAction != null)
        {
			String methodName = "process" + t_TabAction + "TabAction";

	        GadgetParamInfo[] parms = new GadgetParamInfo[1];
		    parms[0] = new GadgetParamInfo("javax.servlet.http.HttpServletRequest",
															request_);
			try
			{
				getClass().getMethod(methodName, new Class[] { HttpServletRequest.class }).invoke(this, new Object[] { request_ });
			}
			catch (InvocationTargetException ex_)
			{
				Debug.log("BaseTabGadgetInstance", ex_);
				throw new GadgetInstanceException("I/O Error");
			}
			catch (Exception ex_)
			{
				// Lookup and access failures are only logged, by invokeMethod.
				invokeMethod( this, methodName, parms);
			}
        }
    } //processCurrentTabAction

    /**
	 * Basic tab container XML is closed for current tab gadget.
	 *
     * @param request_ HttpServletRequest for the GadgetInstance
     * @param out_ the BufferedWriter for which the gadget should
     * print out its data
     * @param doc_ the Document assigned to this view
     */
    public void printTabEndXML( HttpServletRequest request_, BufferedWriter out_, Document doc_)
        throws GadgetInstanceException
    {
        try
        {
            // This closes tags in reverse of printTabStartXML. CONTENT_TAG must close before
            // BASE_TAG.
            XmlUtil.writeEndTag( CONTENT_TAG, out_);
            XmlUtil.writeEndTag( BASE_TAG, out_);
        }
        catch (IOException ex_)
        {
            throw new GadgetInstanceException( "I/O Error");
        } //try
    } //printTabEndXML

	/** 
	 *invokes given method, with parameters, on given object
	 */
	protected static Object invokeMethod(GadgetInstance obj_, String methodName_, GadgetParamInfo[] param_info)
	{		
		Object retObj = null;
		// Parameter types are resolved by class name, and getMethod matches exactly, so the target
		// must be public and declare exactly these parameter types.
		Class arguments[] = new Class[param_info.length];
		Object values[] = new Object[param_info.length];
		
		try{
			for(int i = 0; i < param_info.length; i++){
				arguments[i] = Class.forName(param_info[i].paramName);
			}
			Method m = obj_.getClass().getMethod(methodName_, arguments);
			
			for(int i = 0; i < param_info.length; i++){
				values[i] = param_info[i].param;
			}
			// Any failure, including an exception thrown inside the target method, is logged at
			// level 2 and yields null. It is never rethrown to the caller.
			retObj = m.invoke(obj_, values);
		}
		catch(Exception e){
		Debug.log("TabGadget: Couldn't get " + methodName_ + 
                   " for " + obj_.getGadgetAssignment().getAssignmentName() + 
                   "because of excecption:" + e.getLocalizedMessage(),
                  2, e);
		}
		return(retObj);
		
	} //invokeMethod

	
	// Tab Specific State Related Methods
	//===================================	

    /**
	 * Check if any tab state has changed
	 *
     * @param request_ the HttpServletRequest for the GadgetInstance
     */
    public void setCurrentTab( HttpServletRequest request_)
    {
	    String stateParam = request_.getParameter("TabGadgetState");

		if (stateParam != null && !stateParam.equals(""))
		{
			// A non-numeric value throws NumberFormatException, and processRequest turns that into
			// a GadgetInstanceException. An empty value leaves the selection unchanged.
			currentSelection = (new Integer(stateParam)).intValue();
        } //if

    } // setCurrentTab

	/**
	 * Sets the Tab state to the identifier passed in. This will ultimately cause the function name
	 * coded with that identifier to be invoked.
	 *
	 * @param	tabName_ the name of the current tab
	 * @param	tabState_ the tab state that should now be current for the given tab
	 */
	public void setTabState(String tabName_, String tabState_)
	{
		// Null names and states are ignored because Hashtable rejects nulls.
		if ((tabName_ != null) && (tabState_ != null))
			m_htTabState.put(tabName_, tabState_);
	}  //setTabState

	/**
	 * Get the tab state for the tab name that was passed in.
	 *
	 * @param tabName_ the name of the current tab
	 * @return the tab state
	 */
	public String getTabState(String tabName_)
	{	
		// A tab with no recorded state yields "", so the plain "get<Name>DataXML" method is
		// chosen.
		if (m_htTabState.get(tabName_) != null)
			return((String)m_htTabState.get(tabName_));
		else
			return("");
	} //getTabState

    // * Basic Utility Methods
    // *=============================!!!=====================================


    /**
	 * A call back used to set the current visible tab
	 *
     * @param whichTab_ the tab to make current
     */
    public void setCurrentTab( int whichTab_)
    {
	    currentSelection = whichTab_;
    } // setCurrentTab

     /**
	 * a call back for setting current visible tab
	 *
     * @param tabName_ the name if the tab to set as current.
     */
	public void setCurrentTab(String tabName_)
	{
		if ( tabName_ == null)
			return;

		// The first tab whose viewName matches wins. An unknown name leaves the selection
		// unchanged.
		Vector GadgetTabList =  this.getTabList();
		for ( int t=0; t<GadgetTabList.size();t++)
		{
			if ( ((GadgetTabInfo)GadgetTabList.elementAt(t)).viewName.equals(tabName_))
			{
				currentSelection=t;
				break;
			} //
		} //for loop
	} //setCurrentTab


    /**
	 * Call back for getting the current tab
	 *
     * @return the identifier of the current tab.
     */
    public int getCurrentTab()
    {
        return currentSelection;
    } // getCurrentTab

    /**
	 * Call back for getting the name of the current tab
	 *
     * @return the name of the current tab.
     */
    public String getCurrentTabName()
    {
        return( getTabInfo(getCurrentTab()).viewName);
    } //getCurrentTabName

     //Formatting Methods***************************
     //**********************************************
    public void writeTabs(BufferedWriter out_)
	  throws GadgetInstanceException 
	{
		// colspan is set on the objects of this one list, and writeTabTag reads it back from the
		// same objects, so the list must not be fetched again in between.
		Vector GadgetTabList = this.getTabList();
		int NO_OF_COLUMNS = 5;
		int numberOfTabs = GadgetTabList.size();
		int remainder = numberOfTabs;
		int remainderStart = 0, remainderEnd = 0;
		//Initiliaze each cols to be 1 in the first place
		for ( int t=0; t<numberOfTabs;t++)
		{
			((GadgetTabInfo)GadgetTabList.elementAt(t)).colspan=1;
		} //for loop
		
		
		//Check whether it is a multi tab configuration - more than no of cols
		if(numberOfTabs > NO_OF_COLUMNS)
		{
			//Compute the remainder
			remainder = numberOfTabs % NO_OF_COLUMNS;
			// The remainder is the size of the first row written, which is the last tabs in the
			// list. A remainder of 0 means a full row of 5. A remainder of 1 would leave a lone
			// tab, so it becomes 6 instead. For 11 tabs, the rows are tabs 5–10, then 0–4.
			if(remainder == 0)
				remainder = NO_OF_COLUMNS;
			else if(remainder == 1)
				remainder = NO_OF_COLUMNS + 1;		
			
			if(remainder > NO_OF_COLUMNS)
			{
				// This branch only runs for a 6-wide row. Walking back in steps of 5 marks the
				// last tab of each earlier full row with colspan 3. For 11 tabs, only index 4 is
				// marked.
				for(int t = numberOfTabs-remainder; t > 0 ; t = t - NO_OF_COLUMNS)
				{
					((GadgetTabInfo)GadgetTabList.elementAt(t - 1)).colspan=3;
				} //for loop
			} //if
			else 
			{
				// Short rows widen their last tabs. For 7 tabs, the remainder is 2, so tab 6 gets
				// colspan 5 and tab 5 gets colspan 3. For 10 tabs, every colspan stays 1.
				if(remainder == 4)
				{
					((GadgetTabInfo)GadgetTabList.elementAt(numberOfTabs-1)).colspan=3;	
				}
				else if(remainder == 3)
				{
					((GadgetTabInfo)GadgetTabList.elementAt(numberOfTabs-1)).colspan=3;	
					((GadgetTabInfo)GadgetTabList.elementAt(numberOfTabs-2)).colspan=3;	
				}
				else if(remainder == 2)
				{
					((GadgetTabInfo)GadgetTabList.elementAt(numberOfTabs-1)).colspan=5;	
					((GadgetTabInfo)GadgetTabList.elementAt(numberOfTabs-2)).colspan=3;	
				}
			}
		} //if
		try
		{
			// Rows are written from the end of the list backwards. When 5 or fewer tabs remain,
			// the remainder equals numberOfTabs and min becomes 0.
			while(numberOfTabs > 0)
			{
				int min = numberOfTabs - remainder;
				int max = numberOfTabs;
				
				//Check if it is in the remainder - move it to the end
				if((GadgetTabList.size() > NO_OF_COLUMNS) && (min > 0) && (currentSelection >= min) && (currentSelection < max))
				{
					remainderStart = min;
					remainderEnd = max;
					numberOfTabs = numberOfTabs - remainder;
					remainder = NO_OF_COLUMNS;
					continue;
				} //if
				
				out_.write("<TABROW>");
				for ( int t=min; t< max ;t++)
				{
					if (showTab(t))
					{
						GadgetTabInfo gt = ((GadgetTabInfo)GadgetTabList.elementAt(t));
						boolean isNewRow=false;
						if(t==min)
						{
							if(GadgetTabList.size()>NO_OF_COLUMNS)
							{
								isNewRow=true;
							} //if
						} //if
						writeTabTag(gt, t, out_, isNewRow);
					} //if
				} //for loop
				out_.write("</TABROW>");
				numberOfTabs = numberOfTabs - remainder;
				remainder = NO_OF_COLUMNS;
			} //while
			// remainderStart is above 0 only when a row was deferred above, so this writes that
			// row last.
			if(remainderStart != 0)
			{
				out_.write("<TABROW>");
				for ( int t=remainderStart; t< remainderEnd ;t++)
				{
					if(showTab(t))
					{
						GadgetTabInfo gt = ((GadgetTabInfo)GadgetTabList.elementAt(t));
						writeTabTag( gt, t, out_, false);
					} //if
				} //for loop
				out_.write("</TABROW>");
			}  //if
		}
		catch(IOException e)
		{
			// Write errors here are only logged, so the caller still goes on to write SHOWTABS and
			// the rest.
			Debug.log("BaseTabGadgetInstance", e);
		}
	} //writeTabs

    public void writeTabTag( GadgetTabInfo gadgetTabInfo_, int iterator_, BufferedWriter out_, boolean isNewRow_)
    {
        try
        {
			out_.write("<TAB>");
			out_.write("<NAME>" + gadgetTabInfo_.viewName + "</NAME>");
			out_.write("<STATE>" + iterator_ + "</STATE>");
			out_.write("<VISIBLE>" + showTab( iterator_) + "</VISIBLE>");
			out_.write("<COLS>" + gadgetTabInfo_.colspan + "</COLS>");
		  
			if(isNewRow_)
			{
				out_.write("<NEWROW>y</NEWROW>");
			} //if		
			// Only the selected tab carries its functionName as ACTION.
			if ( iterator_==currentSelection)
			{
			out_.write("<SELECTED>y</SELECTED>");	
			out_.write("<ACTION>" + gadgetTabInfo_.functionName + "</ACTION>");
			} //if
			out_.write("</TAB>");
        }
        catch(IOException x)
        {
            Debug.log("BaseTabGadgetInstance", x);
        } //try
    } //writeTag

    public GadgetTabInfo getTabInfo(int tabIndex_)
    {
          // Because the base getTabList builds a new Vector on each call, objects returned here
          // are not the ones writeTabs set colspan on.
          return((GadgetTabInfo) getTabList().elementAt(tabIndex_));
    } //getTabInfo

	// Default tab list with a single "General" tab; derived classes
	// provide their own tabs.
   public Vector getTabList()
   {
     // Collect the GadgetTabInfo objects for this contextList
	 Vector contextList = new Vector();
     // The base class has exactly one tab, so only index 0 is valid unless a subclass overrides
     // this method.
     contextList.add( new GadgetTabInfo("General", "General"));		
     return contextList;	   		  	
   } //getTabList
  
    public boolean showTab(int tabIndex_)
    {
         return(getTabInfo(tabIndex_).isVisibleAsTab);
    } //showTab

 
 	
    // Header/Footer Methods
    // **************************************************
	// handle per-tab headers and footers.
	protected String getHeaderXML(HttpServletRequest request_)
	{
		StringBuffer sb = new StringBuffer();
		String itemName = getItemName(request_);
		// A null or empty item name gives null, not an empty header element.
		if ((itemName != null) && (itemName.length() > 0))
		{
			XmlUtil.writeStartTag("com.novell.vo.gadgetManager.BaseTabGadgetInstance.HeaderXML", sb);
			XmlUtil.writeCDataTag("ItemName", itemName, sb);
			XmlUtil.writeEndTag("com.novell.vo.gadgetManager.BaseTabGadgetInstance.HeaderXML", sb);
			return sb.toString();
		} //if
		else
			return null;
	} //getHeaderXML

    protected String getFooterXML(HttpServletRequest request_)
	{
		StringBuffer sb = new StringBuffer();
		XmlUtil.writeTag("com.novell.vo.gadgetManager.BaseTabGadgetInstance.FooterXML", "", sb);
		return sb.toString();
	} //getFooterXML

    public boolean isFullPage()
    {
		return( true);
    } //isFullPage

    /**
     * The method should be overwritten by a given Tab Gadget as needed.
	 * It peforms any gadget specific state changes after the tab state processing
	 * is complete.
     */
	protected void formPostProcessing( HttpServletRequest request_)
	{
	} //formPostProcessing

    public boolean displayTabs(HttpServletRequest request_)
    {
		// This is looked up per current tab, so one tab can hide the tab strip while others show
		// it.
		return( this.getTabInfo(this.getCurrentTab()).showTabs);
    } //showTabs

    public String getItemName(HttpServletRequest request_)
    {
		return( "Base Item");
    } //getItemName
} //BaseTabGadgetInstance
