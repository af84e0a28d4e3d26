/*
 * Holds the per-call settings and mutable parse state that parseURL fills and the HTMLParser
 * handlers read and change while rewriting one page.
 */
package com.novell.vo.serviceProviders;

import com.novell.vo.sessionManager.PortalSession;

import java.io.BufferedWriter;
import java.io.InputStream;

public class HTMLParserConfig {
    public BufferedWriter out;
	public String urlString;
	public InputStream in;
	public String servletPath;
	public String gadgetInstanceID;
	public String protocol;
	public String host;
	public String baseDomain;
	public String encoding;
	public boolean launchInSepWin;
	public boolean redirURL;
	public boolean linkFullPage;
	public boolean wizardEntry;
	public boolean forwardCookies;
	public PortalSession session;
	public String pathString;
	public boolean doForm = false;
	public String formURL;
	/**
	 * True while the current tag's '<' is still unwritten.
	 */
	public boolean firstTime = false;
	public boolean finishWhile = false;
}
