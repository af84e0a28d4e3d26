/*
 * Pairs a parameter name with a value object in package-visible fields.
 */
package com.novell.vo.gadgetManager;

	public class GadgetParamInfo {

	    String paramName = null;
	    Object param = null;
	    
		public GadgetParamInfo(String aName, Object aParam){
		    paramName = aName;
		    param = aParam;
		}
	}
