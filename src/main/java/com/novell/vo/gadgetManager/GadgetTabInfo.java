/*
 * Holds the layout options of one gadget view tab: view and function names, header, footer, tab,
 * visibility and resize flags, and a column span.
 */
package com.novell.vo.gadgetManager;

public class GadgetTabInfo{

	public String viewName = null;
	public String functionName = null;
	public boolean usesHeader = true;
	public boolean usesFooter = true;
	public boolean showTabs = true;
	public boolean isVisibleAsTab = true;
	public boolean doesResize = true;
	/**
	 * Neither constructor sets colspan, so it stays 1 unless assigned directly.
	 */
	public int colspan = 1;

	
	public GadgetTabInfo(String aViewName, String aFunctionName){
		viewName = aViewName;
		functionName = aFunctionName;
	}
	
	public GadgetTabInfo(String aViewName, String aFunctionName, boolean aUsesHeader, boolean aUsesFooter,
						 boolean aShowTabs, boolean aIsVisibleAsTab, boolean aDoesResize){
		viewName = aViewName;
		functionName = aFunctionName;
		usesHeader = aUsesHeader;
		usesFooter = aUsesFooter;
		showTabs = aShowTabs;
		isVisibleAsTab = aIsVisibleAsTab;
		doesResize = aDoesResize;
	}	
}
