/*
 * Rewrites an HTML page while copying it from an InputStream to a BufferedWriter, so that hrefs,
 * url= values, srcs and form actions become absolute or are routed through a servlet. parseURL
 * runs a character loop; inside each tag it passes certain letters to a doLetter handler, which
 * reads ahead through LookupArray, writes any replacement and returns the next character for the
 * loop to write. All handlers share one HTMLParserConfig, whose firstTime flag defers the tag's
 * '<' and whose host, protocol, pathString, encoding and form fields are changed by base, meta and
 * form tags.
 */
package com.novell.vo.serviceProviders;

import com.novell.vo.serviceProviders.web.PortalURLException;
import com.novell.vo.sessionManager.PortalSession;

import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;

public class HTMLParser {

    /**
     * Escapes the five characters that could end or break a quoted HTML attribute value, and
     * returns an empty string for null. For example a&b<c becomes a&amp;b&lt;c. Here it is applied
     * only to the form URL placed in the hidden URL input.
     */
    private static String escapeAttribute(String value) {
        if (value == null)
            return "";
        StringBuffer buf = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }

    protected static boolean addSlash(int curCount, String LookupString, String pathString, int nextValue, HTMLParserConfig config, Writer out, String _myPage) throws IOException {
    	boolean returnValue = false;
        // Only add if we are looking up a relative reference
        if ((!LookupString.substring(curCount, curCount + 5).equals("http:")) 
        		&& (!LookupString.substring(curCount, curCount+6).equals("https:"))
        		&& (!LookupString.substring(curCount, curCount + 4).equals("ftp:"))) {
        	if (nextValue != 47) {
        		boolean goUp = false;
        		if (LookupString.substring(curCount, curCount + 3).endsWith("../")) {
        			out.write(pathString.substring(0, pathString.lastIndexOf("/") + 1));
        			goUp = true;
        		}
        		else
        			out.write(pathString);
        		if (!goUp && !pathString.substring(pathString.length() - 1).equals("/"))
        			out.write("/");
    		
        		// For an anchor (#) prefix the reference with the current page name
        		if (nextValue == 35 && _myPage != null) {
        			out.write(_myPage.substring(_myPage.lastIndexOf("/") + 1, _myPage.length()));
       			}
        	}
        	else {
        		StringBuffer ourBuf = new StringBuffer();
        		ourBuf.append(config.protocol);
        		ourBuf.append("://");
        		ourBuf.append(config.host);
        		out.write(ourBuf.toString());
        		returnValue = true;
        	}
        }
        return returnValue;
    }
    // When an 'h' character is encountered look for href= and rewrite
    // relative links
    public static int doLetterH(int LookupValue, int nextValue, LookupArray LRArray, HTMLParserConfig config, String _myPage) throws IOException {
        int LookupIndex = 0;
        BufferedWriter out = config.out;
        // Check for a href.added extra dot check i.e ..href
        char[] lookupValues = null;
        // A '.' right before the h, as in ..href, leaves the h and all that follows unchanged.
        if (LookupValue != '.') {
            // If first lookup fails that get old value
            LookupValue = nextValue;
            nextValue = LRArray.getNextValue();
            switch (nextValue) {
                case 82:
                case 114:
                    // Get Lookup String
                    String LookupString = LRArray.getLookupString();
                    if (LookupString != null) {
                        // These pass through untouched: anything not starting with ef=, a quoted
                        // protocol-relative //host, mailto links, and lookahead containing
                        // javascript:. In those cases only the h is written here, and the returned
                        // r and everything after it are copied as they are.
                        if (!LookupString.substring(0, 3).equalsIgnoreCase("ef=")
                                || LookupString.substring(4, 6).equalsIgnoreCase("//")
                                || LookupString.substring(0, 10).equalsIgnoreCase("ef=\"mailto")
                                // Any references to a javascript will not be
                                // modified
                                || (LookupString.indexOf("javascript:") != -1)) {
                            // The tag's '<' is still owed if the h is the first output of the tag,
                            // so it must come before the h.
                            if (config.firstTime) {
                                out.write("<");
                                config.firstTime = false;
                            }
                            out.write(LookupValue);
                        } else {
                            // target="_blank" is inserted ahead of the rewritten href so the link
                            // opens in a new window.
                            if (config.launchInSepWin)
                                out.write("target=\"_blank\" ");

                            // Get the delimiter which could be ' " or none at
                            // all
                            char z = LRArray.lookupValues[3];
                            if (z == '"' || z == '\'') {
                                // If starts with quote add quote back to
                                // servlet string and start removal from 4th
                                // character.Also assume it will end with a
                                // quote so leave last character
                                if (z == '"') {
                                    out.write("href=\"");
                                    LookupIndex = 4;
                                } else {
                                    out.write("href='");
                                    LookupIndex = 4;
                                }
                            } else {
                                // if not redirecting urls do not append url=
                                if (config.redirURL) {
                                	StringBuffer strBuf = new StringBuffer();
                                	strBuf.append("href=http://");
                                	strBuf.append(config.baseDomain);
                                    out.write(strBuf.toString());
                                } else
                                    out.write("href=");
                                LookupIndex = 3;
                            }
                            // Get the character to start copying the URL
                            lookupValues = LRArray.lookupValues;
                            // nextValue becomes the URL's first character, which addSlash examines
                            // and the caller writes. For href="x", LookupIndex is 4 and
                            // lookupCount is 5.
                            nextValue = lookupValues[LookupIndex];
                            // If we are going to need to redirect then use
                            // portal servlet. lookupCount needs to be set
                            // correctly
                            LRArray.lookupCount = LookupIndex + 1;
                            // Redirection writes servletPath?GI_ID=<id> and ends with &URL=, so
                            // the absolute URL that follows becomes that parameter. Wizard entry
                            // takes precedence and adds the wizard state parameters. Otherwise
                            // linkFullPage adds &FULLPAGE=branding.
                            if (config.redirURL) {
                            	String linkString = null;
                                if (config.linkFullPage) {
                                	StringBuffer strBuf2 = new StringBuffer();
                                	strBuf2.append("&");
                                	strBuf2.append("FULLPAGE");
                                	strBuf2.append("=branding");
                                    linkString = strBuf2.toString();
                                }
                                if (config.wizardEntry) {
                                	StringBuffer strBuf3 = new StringBuffer();
                                	strBuf3.append(config.servletPath);
                                	strBuf3.append("?");
                                	strBuf3.append("GI_ID");
                                	strBuf3.append("=");
                                	strBuf3.append(config.gadgetInstanceID);
                                	strBuf3.append("&STATE=WIZARD&WIZARD_STATE=RECORD&NPAction=ShowUserConfig&URL=");
                                    out.write(strBuf3.toString());
                                } else if (linkString != null){
                                	StringBuffer strBuf4 = new StringBuffer();
                                	strBuf4.append(config.servletPath);
                                	strBuf4.append("?");
                                	strBuf4.append("GI_ID");
                                	strBuf4.append("=");
                                	strBuf4.append(config.gadgetInstanceID);
                                	strBuf4.append(linkString);
                                	strBuf4.append("&URL=");
                                    out.write(strBuf4.toString());
                                } else {
                                	StringBuffer strBuf5 = new StringBuffer();
                                	strBuf5.append(config.servletPath);
                                	strBuf5.append("?");
                                	strBuf5.append("GI_ID");
                                	strBuf5.append("=");
                                	strBuf5.append(config.gadgetInstanceID);
                                	strBuf5.append("&URL=");
                                    out.write(strBuf5.toString());
                                }
                            }
                            // This applies only without redirection, so at most one servlet prefix
                            // is ever written. It adds FULLPAGE=branding and
                            // CUSTOM_CONTENT_TYPE=yes before &URL=.
                            if ((config.forwardCookies) && (!config.redirURL)) {
                            	StringBuffer strBuf6 = new StringBuffer();
                            	strBuf6.append("&");
                            	strBuf6.append("FULLPAGE");
                            	strBuf6.append("=");
                            	strBuf6.append("branding");
                            	strBuf6.append("&");
                            	strBuf6.append("CUSTOM_CONTENT_TYPE");
                            	strBuf6.append("=");
                            	strBuf6.append("yes");
                                String linkString2 = strBuf6.toString();
                                
                                StringBuffer strBuf7 = new StringBuffer();
                                strBuf7.append(config.servletPath);
                                strBuf7.append("?");
                                strBuf7.append("GI_ID");
                                strBuf7.append("=");
                                strBuf7.append(config.gadgetInstanceID);
                                strBuf7.append(linkString2);
                                strBuf7.append("&URL=");
                                out.write(strBuf7.toString());
                            }
                            addSlash(LookupIndex, LookupString, config.pathString, nextValue, config, out, _myPage);
                        }
                    }// End look up !=null
                    break;
                // No href here: write the deferred '<' if this is the tag's first output, then the
                // h. The returned character is written by the caller and is not itself checked as
                // a handler letter.
                default:
                    if (config.firstTime) {
                        out.write("<");
                        config.firstTime = false;
                    }
                    out.write(LookupValue);
                    break;
            }// End switch
        }// End Lookup !='.'
        return nextValue;
    }

    /**
     * <p>
     * When a 'u' character is encountered look for url= and rewrite the
     * referenced link.
     * </p>
     * 
     * @param LookupValue :
     *            The value that was read.
     * @param nextValue :
     *            The value to use when writing out the next character.
     * @param LRArray :
     *            LookupArray used to keep track of values read from input
     *            stream.
     */
    public static int doLetterU(int LookupValue, int nextValue, LookupArray LRArray, HTMLParserConfig config) throws IOException {
        int LookupIndex = 0;
        BufferedWriter out = config.out;
        // Check for a url .added extra dot check i.e ..url
        char[] lookupValues = null;
        if (LookupValue != '.') {
            // If first lookup fails that get old value
            LookupValue = nextValue;
            nextValue = LRArray.getNextValue();
            switch (nextValue) {
                case 82:
                case 114:
                    // Get Lookup String
                    String LookupString = LRArray.getLookupString();
                    if (LookupString != null) {
                        // Looking for the url=
                        if (!LookupString.substring(0, 2).equalsIgnoreCase("l=")) {
                            if (config.firstTime) {
                                out.write("<");
                                config.firstTime = false;
                            }
                            out.write(LookupValue);
                        } else {
                            // The u and r were consumed without being written, so url= is written
                            // here in full, ahead of any servlet prefix.
                            out.write("url=");
                            lookupValues = LRArray.lookupValues;
                            LookupIndex = 2;
                            nextValue = lookupValues[LookupIndex];
                            // Example: url=x.css gives nextValue 'x' from index 2 and a
                            // lookupCount of 3.
                            LRArray.lookupCount = LookupIndex + 1;
                            // The servlet prefix rules are the same as in doLetterH: wizard entry
                            // first, then linkFullPage, then the plain GI_ID prefix.
                            if (config.redirURL) {
                            	String linkString = null;
                                if (config.linkFullPage) {
                                	StringBuffer strBuf2 = new StringBuffer();
                                	strBuf2.append("&");
                                	strBuf2.append("FULLPAGE");
                                	strBuf2.append("=");
                                	strBuf2.append("branding");
                                    linkString = strBuf2.toString();
                                }
                                if (config.wizardEntry) {
                                	StringBuffer strBuf3 = new StringBuffer();
                                	strBuf3.append(config.servletPath);
                                	strBuf3.append("?");
                                	strBuf3.append("GI_ID");
                                	strBuf3.append("=");
                                	strBuf3.append(config.gadgetInstanceID);
                                	strBuf3.append("&STATE=WIZARD&WIZARD_STATE=RECORD&NPAction=ShowUserConfig&URL=");
                                    out.write(strBuf3.toString());
                                } else if (linkString != null) {
                                	StringBuffer strBuf4 = new StringBuffer();
                                	strBuf4.append(config.servletPath);
                                	strBuf4.append("?");
                                	strBuf4.append("GI_ID");
                                	strBuf4.append("=");
                                	strBuf4.append(config.gadgetInstanceID);
                                	strBuf4.append(linkString);
                                	strBuf4.append("&URL=");
                                    out.write(strBuf4.toString());
                                } else {
                                	StringBuffer strBuf5 = new StringBuffer();
                                	strBuf5.append(config.servletPath);
                                	strBuf5.append("?");
                                	strBuf5.append("GI_ID");
                                	strBuf5.append("=");
                                	strBuf5.append(config.gadgetInstanceID);
                                	strBuf5.append("&URL=");
                                    out.write(strBuf5.toString());
                                }
                            }
                            if ((config.forwardCookies) && (!config.redirURL)) {
                            	StringBuffer strBuf6 = new StringBuffer();
                            	strBuf6.append("&");
                            	strBuf6.append("FULLPAGE");
                            	strBuf6.append("=");
                            	strBuf6.append("branding");
                            	strBuf6.append("&");
                            	strBuf6.append("CUSTOM_CONTENT_TYPE");
                            	strBuf6.append("=");
                            	strBuf6.append("yes");
                                String linkString2 = strBuf6.toString();
                                StringBuffer strBuf6a = new StringBuffer();
                                strBuf6a.append(config.servletPath);
                                strBuf6a.append("?");
                                strBuf6a.append("GI_ID");
                                strBuf6a.append("=");
                                strBuf6a.append(config.gadgetInstanceID);
                                strBuf6a.append(linkString2);
                                strBuf6a.append("&URL=");
                                out.write(strBuf6a.toString());
                            }
                            addSlash(LookupIndex, LookupString, config.pathString, nextValue, config, out, null);
                        }
                    }
                    break;
                default:
                    if (config.firstTime) {
                        out.write("<");
                        config.firstTime = false;
                    }
                    out.write(LookupValue);
                    break;
            }
        }
        return nextValue;
    }

    /**
     * <p>
     * When a 's' character is encountered look for a src= and rewrite
     * relative references.
     * </p>
     * 
     * @param LookupValue :
     *            The value that was read.
     * @param nextValue :
     *            The value to use when writing out the next character.
     * @param LRArray :
     *            LookupArray used to keep track of values read from input
     *            stream.
     */
    protected static int doLetterS(int LookupValue, int nextValue, LookupArray LRArray, HTMLParserConfig config) throws IOException {
        int LookupIndex = 0;
        BufferedWriter out = config.out;
        char[] lookupValues = null;
        // If first lookup fails that get old value
        LookupValue = nextValue;
        nextValue = LRArray.getNextValue();
        switch (nextValue) {
            case 82:
            case 114:
                // Get Lookup String
                String LookupString = LRArray.getLookupString();
                if (LookupString != null) {
                    // Look for src=, skipping references that start with //
                    if (!LookupString.substring(0, 2).equalsIgnoreCase("c=")
                            || LookupString.substring(3, 5).equalsIgnoreCase("//")) {
                        out.write(LookupValue);
                    } else {
                        // Get the delimiter which could be ' " or none at
                        // all
                        char z = LRArray.lookupValues[2];
                        if (z == '"' || z == '\'') {
                            // If starts with quote add quote back to
                            // servlet string and start removal from 4th
                            // character.Also assume it will end with a
                            // quote so leave last character
                            if (z == '"') {
                                out.write("src=\"");
                                LookupIndex = 3;
                            } else {
                                out.write("src='");
                                LookupIndex = 3;
                            }
                        } else {
                            out.write("src=");
                            LookupIndex = 2;
                        }
                        // Get the character to start copying the URL
                        lookupValues = LRArray.lookupValues;
                        nextValue = lookupValues[LookupIndex];
                        LRArray.lookupCount = LookupIndex + 1;
                        // Sources get no servlet prefix. Only the absolute base from addSlash is
                        // added, so they load straight from the remote host.
                        addSlash(LookupIndex, LookupString, config.pathString, nextValue, config, out, null);
                    }
                }
                break;
            default:
                if (config.firstTime) {
                    out.write("<");
                    config.firstTime = false;
                }
                out.write(LookupValue);
                break;
        }
        return nextValue;
    }

    /**
     * <p>
     * When a 'b' character is encountered look for the 'body' tag of an html
     * doc.
     * </p>
     * 
     * @param LookupValue :
     *            The value that was read.
     * @param nextValue :
     *            The value to use when writing out the next character.
     * @param LRArray :
     *            LookupArray used to keep track of values read from input
     *            stream.
     */
    protected static int doLetterB(int LookupValue, int nextValue, LookupArray LRArray, HTMLParserConfig config) throws IOException {
        BufferedWriter out = config.out;
        // If first lookup fails that get old value
        LookupValue = nextValue;
        nextValue = LRArray.getNextValue();
        switch (nextValue) {
            // 72 and 104 are H and h, so this branch is for bh. A lookahead starting with '>'
            // means the tag is exactly <bh>.
            case 72:
            case 104:
               // SKIP PAST body string
                if (LRArray.getLookupString().substring(0,1).equals(">")) {
                    // Clearing firstTime without writing drops the tag's '<'. Two characters are
                    // skipped, and the text up to the next '<' is collected and expanded by
                    // NPSMacroParser.parseMacroString with the session.
                    config.firstTime = false;
                    StringBuffer bodybuf = new StringBuffer();
                    nextValue = LRArray.getNextValue();
                    nextValue = LRArray.getNextValue();
                    int char1 = nextValue;
                    while (char1 != '<' && char1 != -1) {
                       bodybuf.append((char) char1);
                       char1 = LRArray.getNextValue();
                    }
                    // Check the body content for macros
                    out.write(NPSMacroParser.parseMacroString(bodybuf.toString(), config.session, false));
                    // Five more characters are read and discarded, and only the last becomes the
                    // return value.
                    nextValue = LRArray.getNextValue();
                    nextValue = LRArray.getNextValue();
                    nextValue = LRArray.getNextValue();
                    nextValue = LRArray.getNextValue();
                    nextValue = LRArray.getNextValue();
                } else {
                    if (config.firstTime) {
                        out.write("<");
                        config.firstTime = false;
                    }
                    out.write(LookupValue);
                }
                break;
            case 79:
            case 111:
                String LookupString4 = LRArray.getLookupString();
                // A body start tag counts only while it is still the tag's first output. The rest
                // of it up to '>' is read and nothing of it is written.
                if ((LookupString4.substring(0, 2).compareToIgnoreCase("dy") == 0) && config.firstTime
                        || (LookupString4.substring(0, 3).compareToIgnoreCase("dy>") == 0) && config.firstTime) {
                    int charr = LRArray.getNextValue();
                    while (charr != '>' && charr != -1) {
                        charr = LRArray.getNextValue();
                    }
                    nextValue = LRArray.getNextValue();
                    // If the stream ends right after the body tag, a space is returned instead of
                    // -1, and the caller writes it.
                    if (nextValue == -1)
                        nextValue = ' ';
                    config.firstTime = false;
                } else {
                    if (config.firstTime) {
                        out.write("<");
                        config.firstTime = false;
                    }
                    out.write(LookupValue);
                }
                break;
            case 65:
            case 97:
                String LookupString = LRArray.getLookupString();
                // Base tag. The second test has no firstTime check, so se> matches even after
                // output for the tag has begun.
                if ((LookupString.substring(0, 2).compareToIgnoreCase("se") == 0) && config.firstTime
                        || (LookupString.substring(0, 3).compareToIgnoreCase("se>") == 0)) {
                    // Build param string
                    StringBuffer ourString = new StringBuffer();
                    // The first character read is not kept, and the final '>' is appended. That
                    // lets the end of the href be found at a space or at that '>'.
                    int charr = LRArray.getNextValue();
                    while (charr != '>' && charr != -1) {
                        charr = LRArray.getNextValue();
                        ourString.append((char) charr);
                    }
                    String param = ourString.toString();
                    int hrefIndex = param.indexOf("href=");
                    int hrefEnd = param.indexOf(" ", hrefIndex);
                    // If no space found then must have end of tag
                    if (hrefEnd == -1)
                        hrefEnd = param.indexOf(">", hrefIndex);
                    if ((hrefEnd != -1) && (hrefIndex != -1)) {
                        String startDoc = ourString.substring(hrefIndex + 5, hrefEnd);
                        // The stripping drops the first and last characters, so it relies on the
                        // value being wrapped in a pair of quotes.
                        if ((startDoc.charAt(0) == '"') || (startDoc.charAt(0) == '\'')) {
                            startDoc = startDoc.substring(1, startDoc.length() - 1);
                        }
                       // Get the hostname from URL here if absolute
                        URL u = new URL(startDoc);
                        // Update configuration
                        config.host = u.getHost();
                        config.protocol = u.getProtocol();
                        config.pathString = startDoc;
                    }
                    // Nothing of the base tag is written, and the character after its '>' is
                    // returned.
                    nextValue = LRArray.getNextValue();
                    config.firstTime = false;
                } else {
                    if (config.firstTime) {
                        out.write("<");
                        config.firstTime = false;
                    }
                    out.write(LookupValue);
                }
                break;
            default:
                if (config.firstTime) {
                    out.write("<");
                    config.firstTime = false;
                }
                out.write(LookupValue);
                break;
        }
        return nextValue;
    }

    /**
     * <p>
     * When a 'm' character is encountered look for the charset= in the meta
     * tag and switch the input stream to that encoding.
     * </p>
     * 
     * @param LookupValue :
     *            The value that was read.
     * @param nextValue :
     *            The value to use when writing out the next character.
     * @param LRArray :
     *            LookupArray used to keep track of values read from input
     *            stream.
     */
    protected static int doLetterM(int LookupValue, int nextValue, LookupArray LRArray, HTMLParserConfig config) throws IOException {
        BufferedWriter out = config.out;
        // If first lookup fails that get old value
        LookupValue = nextValue;
        nextValue = LRArray.getNextValue();
        switch (nextValue) {
        // 69 and 101 are E and e. me followed by ta and then a space or '>' is treated as a meta
        // tag.
        case 69:
        case 101:
                String LookupString = LRArray.getLookupString();
                if ((LookupString.substring(0, 3).compareToIgnoreCase("ta ") == 0) && config.firstTime
                        || (LookupString.substring(0, 3).compareToIgnoreCase("ta>") == 0)) {
                    // Build param string
                    StringBuffer ourString = new StringBuffer();
                    // As in the base case, the first character read is dropped and the final '>'
                    // is appended.
                    int charr = LRArray.getNextValue();
                    while (charr != '>' && charr != -1) {
                        charr = LRArray.getNextValue();
                        ourString.append((char) charr);
                    }
                    String param = ourString.toString();
                    // The closing quote is searched from nine past charset=, one past the value's
                    // first character, so a value that opens with a quote still finds its closer.
                    // Example: content="text/html; charset=UTF-8" yields UTF-8. charset="UTF-8"
                    // yields "UTF-8, and its leading quote is removed below.
                    int hrefIndex = param.indexOf("charset=");
                    int hrefEnd = param.indexOf("\"", hrefIndex + 9);
                    // If no quote found then must have end of tag
                    if (hrefEnd == -1)
                        hrefEnd = param.indexOf(">", hrefIndex);
                    if ((hrefEnd != -1) && (hrefIndex != -1)) {
                        String charset = ourString.substring(hrefIndex + 8, hrefEnd);
                        // A double-quoted value was already cut at its closing quote, so only the
                        // opening one is removed. A single-quoted value ends at '>' and still has
                        // both quotes, so both are dropped.
                        if (charset.charAt(0) == '"') {
                           charset = charset.substring(1);
                        } else if (charset.charAt(0) == '\'') {
                           charset = charset.substring(1, charset.length() - 1);
                        }
                        // Just get the charset and change the lookupArray
                        LRArray.resetEncoding(charset);
                        // Update config with new encoding
                        config.encoding = charset;
                    }
                    // Nothing of the meta tag is written, and the character after its '>' is
                    // returned.
                    nextValue = LRArray.getNextValue();
                    config.firstTime = false;
                } else {
                    if (config.firstTime) {
                        out.write("<");
                        config.firstTime = false;
                    }
                    out.write(LookupValue);
                }
                break;
            default:
                if (config.firstTime) {
                    out.write("<");
                    config.firstTime = false;
                }
                out.write(LookupValue);
                break;
        }
        return nextValue;
        }

  /**
    * <p>
    * When a 'n' character is encountered look for body of noframes
    * tag just in case.
    * </p>
    *
    * @param LookupValue :
    *            The value that was read.
    * @param nextValue :
    *            The value to use when writing out the next character.
    * @param LRArray :
    *            LookupArray used to keep track of values read from input
    *            stream.
    */
   protected static int doLetterN(int LookupValue, int nextValue, LookupArray LRArray, HTMLParserConfig config) throws IOException {
       BufferedWriter out = config.out;
       // If first lookup fails that get old value
       LookupValue = nextValue;
       nextValue = LRArray.getNextValue();
       switch (nextValue) {
           // 80 and 112 are P and p. np followed by s> is the nps tag.
           case 80:
           case 112:
               String LookupString1 = LRArray.getLookupString();
               if ((LookupString1.substring(0, 2).equalsIgnoreCase("s>"))) {
                   config.firstTime = false;
                   StringBuffer bodybuf = new StringBuffer();
                   nextValue = LRArray.getNextValue();
                   nextValue = LRArray.getNextValue();
                   int char1 = LRArray.getNextValue();
                   while (char1 != '<' && char1 != -1) {
                      bodybuf.append((char) char1);
                      char1 = LRArray.getNextValue();
                   }
                   // Now parse body tag for macros
                   out.write(NPSMacroParser.parseMacroString(bodybuf.toString(), config.session, false));
                   nextValue = LRArray.getNextValue();
                   nextValue = LRArray.getNextValue();
                   nextValue = LRArray.getNextValue();
                   nextValue = LRArray.getNextValue();
                   nextValue = LRArray.getNextValue();
                   // Set before the last read so the tag loop in parseURL stops as soon as this
                   // call returns.
                   config.finishWhile = true;
                   nextValue = LRArray.getNextValue();
               } else {
                   if (config.firstTime) {
                       out.write("<");
                       config.firstTime = false;
                   }
                   out.write(LookupValue);
               }
               break;
           default:
               if (config.firstTime) {
                   out.write("<");
                   config.firstTime = false;
               }
               out.write(LookupValue);
               break;
             }
             return nextValue;
   }

    /**
     * <p>
     * When a 'a' character is encountered look for the action field in the
     * form.
     * </p>
     * 
     * @param LookupValue :
     *            The value that was read.
     * @param nextValue :
     *            The value to use when writing out the next character.
     * @param LRArray :
     *            LookupArray used to keep track of values read from input
     *            stream.
     */
    public static int doLetterA(int LookupValue, int nextValue, LookupArray LRArray, HTMLParserConfig config) throws IOException {
        int LookupIndex = 0;
        char[] lookupValues = null;
        BufferedWriter out = config.out;
        // If first lookup fails that get old value
        LookupValue = nextValue;
        nextValue = LRArray.getNextValue();
        switch (nextValue) {
            // 67 and 99 are C and c, so ac followed by tion= is action=.
            case 67:
            case 99:
                // Get Lookup String
                String LookupString = LRArray.getLookupString();
                if (LookupString != null) {
                    // Looking for the action=
                    if (!LookupString.substring(0, 5).equalsIgnoreCase("tion=")) {
                        if (config.firstTime) {
                            out.write("<");
                            config.firstTime = false;
                        }
                        out.write(LookupValue);
                    } else {
                        // Index 5 follows tion=, so a quoted action starts at index 6. Example:
                        // action="post.cgi" gives LookupIndex 6 and nextValue 'p'.
                        char z = LRArray.lookupValues[5];
                        if (config.launchInSepWin)
                            out.write("target=\"_blank\" ");
                        if (z == '"' || z == '\'') {
                            if (z == '"') {
                                out.write("action=\"");
                                LookupIndex = 6;
                            } else {
                                out.write("action='");
                                LookupIndex = 6;
                            }
                        } else {
                            out.write("action=");
                            LookupIndex = 5;
                        }
                        lookupValues = LRArray.lookupValues;
                        nextValue = lookupValues[LookupIndex];
                        LRArray.lookupCount = LookupIndex + 1;
                        if (config.wizardEntry) {
                        	StringBuffer strBuf3 = new StringBuffer();
                        	strBuf3.append(config.servletPath);
                        	strBuf3.append("?");
                        	strBuf3.append("GI_ID");
                        	strBuf3.append("=");
                        	strBuf3.append(config.gadgetInstanceID);
                        	strBuf3.append("&STATE=WIZARD&WIZARD_STATE=RECORD&NPAction=ShowUserConfig&URL=");
                            out.write(strBuf3.toString());
                            addSlash(LookupIndex, LookupString, config.pathString, nextValue, config,
                                    out, null);
                        } else if (config.redirURL) {
                            // doForm tells parseURL to write the hidden GI_ID, FULLPAGE and URL
                            // inputs once the form tag closes.
                            config.doForm = true;
                            out.write(config.servletPath);
		            // The absolute prefix goes into a buffer rather than to out, so the original
		            // address does not appear in the action attribute.
		            CharArrayWriter urlBuffer = new CharArrayWriter();
                            addSlash(LookupIndex, LookupString,
                                    config.pathString, nextValue, config, urlBuffer, null);
                            // Now, just copy over the rest of the URL
                            while (nextValue != '"' && nextValue != ' ' && nextValue != '>' && nextValue != -1 && !(z == '\'' && nextValue == '\'')) {
                                urlBuffer.write(nextValue);
                                nextValue = LRArray.getNextValue();
                            }
                            // formURL is escaped when parseURL writes it into the hidden URL
                            // input.
                            config.formURL = urlBuffer.toString();
			    urlBuffer.flush();
			    urlBuffer.close();
                        } else {
                            addSlash(LookupIndex, LookupString, config.pathString, nextValue, config,
                                    out, null);
                        }
                    }
                }
                break;
            default:
                if (config.firstTime) {
                    out.write("<");
                    config.firstTime = false;
                }
                out.write(LookupValue);
                break;
        }// End Switch
        return nextValue;
    }

    /**
     * <p>
     * When a 'f' character is encountered check for a frameset, which is
     * reported by throwing an IOException.
     * </p>
     * 
     * @param LookupValue :
     *            The value that was read.
     * @param nextValue :
     *            The value to use when writing out the next character.
     * @param LRArray :
     *            LookupArray used to keep track of values read from input
     *            stream.
     */
    protected static int doLetterF(int LookupValue, int nextValue, LookupArray LRArray, HTMLParserConfig config) throws IOException {
        BufferedWriter out = config.out;
        // If first lookup fails that get old value
        LookupValue = nextValue;
        nextValue = LRArray.getNextValue();
        switch (nextValue) {
            case 82:

            case 114:
                String LookupString = LRArray.getLookupString();
                // The frameset must be followed by a space, so a bare <frameset> with no
                // attributes is copied through.
                if (LookupString.substring(0, 7).equalsIgnoreCase("ameset ")) {
                    throw new IOException("FRAMES");
                } else {
                    if (config.firstTime) {
                        out.write("<");
                        config.firstTime = false;
                    }
                    out.write(LookupValue);
                }
                break;
            default:
                if (config.firstTime) {
                    out.write("<");
                    config.firstTime = false;
                }
                out.write(LookupValue);
        }
        return nextValue;
    }

    /**
     * Delegates with a null page name, so '#' references get only the directory path in front of
     * them.
     */
    public static void parseURL(BufferedWriter out, InputStream in, String servletPath, String gadgetInstanceID,
            String protocol, String host, String pathString, String baseDomain, String encoding, 
            boolean launchInSepWin, boolean redirURL, boolean linkFullPage, boolean wizardEntry, 
            boolean forwardCookies, PortalSession session)
            throws IOException, PortalURLException {
    	parseURL(out, in, servletPath, gadgetInstanceID, protocol, host, pathString, baseDomain, encoding, launchInSepWin, redirURL, linkFullPage,
    			wizardEntry, forwardCookies, session, null);
    }
    public static void parseURL(BufferedWriter out, InputStream in, String servletPath, String gadgetInstanceID,
            String protocol, String host, String pathString, String baseDomain, String encoding, 
            boolean launchInSepWin, boolean redirURL, boolean linkFullPage, boolean wizardEntry, 
            boolean forwardCookies, PortalSession session, String _myPage)
            throws IOException, PortalURLException {
        int currentChar = 0;
        // Create configuration object
        HTMLParserConfig config = new HTMLParserConfig();
        config.out = out;
        config.servletPath = servletPath;
        config.gadgetInstanceID = gadgetInstanceID;
        config.protocol = protocol;
        config.host = host;
        config.launchInSepWin = launchInSepWin;
        config.redirURL = redirURL;
        config.linkFullPage = linkFullPage;
        config.wizardEntry = wizardEntry;
        config.forwardCookies = forwardCookies;
        config.session = session;
        config.baseDomain = baseDomain;
        config.encoding = encoding;
        if (pathString != null) {
        	StringBuffer strBuf1 = new StringBuffer();
        	strBuf1.append(protocol);
            strBuf1.append("://");
            strBuf1.append(host);
            strBuf1.append(pathString);
            config.pathString = strBuf1.toString();
        }
        else {
        	StringBuffer strBuf2 = new StringBuffer();
            strBuf2.append(protocol);
            strBuf2.append("://");
            strBuf2.append(host);
            config.pathString = strBuf2.toString();
        }
        // Setup lookup array
        LookupArray LRArray = new LookupArray(in, config.encoding);
        // Read from the input stream
        currentChar = LRArray.getNextValue();
        // Last character written inside a tag
        int previousChar = 0;
        // previousChar keeps its value across tags and is not reset at each '<'. doLetterH checks
        // it for '.', and action= needs it to be a space.
        while (currentChar != -1) {
            if (currentChar == '<') {
                int ncount = 1;
                // firstTime means the tag's '<' has not been written yet. Handlers that drop a tag
                // clear it without writing. Otherwise the '<' goes out with the tag's first
                // output.
                config.firstTime = true;
                config.finishWhile = false;
                // Get character after <
                currentChar = LRArray.getNextValue();
                // For <! constructs such as comments or doctypes, only the '<' is written here,
                // and the rest is copied as ordinary text by the copy at the end of the loop.
                if (currentChar != '!' && currentChar != -1) {
                    // ncount is set to 1 and never lowered, so this loop ends only on '>', end of
                    // stream or finishWhile.
                    while ((currentChar != '>') && (ncount != 0) && (currentChar != -1) && !config.finishWhile) {
                        // A new < starts the tag over again
                        if (currentChar == '<') {
                            ncount = 1;
                            config.firstTime = true;
                            config.finishWhile = false;
                            // get character after <
                            currentChar = LRArray.getNextValue();
                        }
                        // Only the listed letters reach a handler, and every other character goes
                        // to the plain write below. Each handler returns the next character to
                        // write.
                        switch (currentChar) {
                            case 72:
                            case 104:
                                currentChar = doLetterH(previousChar, currentChar, LRArray, config, _myPage);
                                break;
                            case 65:
                            case 97:
                                // Check for action command which must have a space
                                // before it
                                if (previousChar == 32)
                                    currentChar = doLetterA(previousChar, currentChar, LRArray, config);
                                break;
                            case 70:
                            case 102:
                                currentChar = doLetterF(previousChar, currentChar, LRArray, config);
                                break;
                            case 83:
                            case 115:
                                currentChar = doLetterS(previousChar, currentChar, LRArray, config);
                                break;
                            case 85:
                            case 117:
                                currentChar = doLetterU(previousChar, currentChar, LRArray, config);
                                break;
                            case 66:
                            	case 98:
                                currentChar = doLetterB(previousChar, currentChar, LRArray, config);
                                break;
                            case 77:
                            	case 109:
                                currentChar = doLetterM(previousChar, currentChar, LRArray, config);
                                break;
                            case 78:
                            case 110:
                                currentChar = doLetterN(previousChar, currentChar, LRArray, config);
                                break;
                        }// End Switch Statement//

                        // Write the deferred '<' now if no handler has written or dropped it.
                        if (config.firstTime) {
                            out.write("<");
                            config.firstTime = false;
                        }
                        // The closing '>' is left for the final copy or the form block.
                        // finishWhile means doLetterN has already consumed the rest of the tag.
                        if ((currentChar != '>') && !config.finishWhile && currentChar != -1) {
                            out.write(currentChar);
                            // Remember the last written character
                            previousChar = currentChar;
                            currentChar = LRArray.getNextValue();
                        }
                    }// End while
                     // If a form action was rewritten, add the hidden fields
                     // after the form tag
                    if (config.doForm) {
                        // currentChar is normally the '>' that ends the form tag. Writing it first
                        // puts the hidden inputs inside the form, right after its start tag.
                        out.write(currentChar);
                        currentChar = LRArray.getNextValue();
                        StringBuffer writeBuf1 = new StringBuffer();
						// Example output: <input type="hidden" name="GI_ID" value="7"/>, then the
						// optional FULLPAGE input, then the URL input carrying formURL.
						writeBuf1.append("<input type=\"hidden\" name=\"");
						writeBuf1.append("GI_ID");
						writeBuf1.append("\" value=\"");
						writeBuf1.append(gadgetInstanceID);
						writeBuf1.append("\"/>");
                        out.write(writeBuf1.toString());
                        // linkFullPage adds FULLPAGE=branding here as a hidden field, just as it
                        // does to rewritten links.
                        if (linkFullPage) {
                        	StringBuffer writeBuf2 = new StringBuffer();
                        	writeBuf2.append("<input type=\"hidden\" name=\"");
                        	writeBuf2.append("FULLPAGE");
                        	writeBuf2.append("\" value=\"");
                        	writeBuf2.append("branding\"/>");
                            out.write(writeBuf2.toString());
                        }
                        StringBuffer writeBuf3 = new StringBuffer();
                        writeBuf3.append("<input type=\"hidden\" name=\"URL\" value=\"");
                        writeBuf3.append(escapeAttribute(config.formURL));
                        writeBuf3.append("\"/>");
                        out.write(writeBuf3.toString());
                        // Reset so that only this form receives the inputs.
                        config.doForm = false;
                    }
                } else {
                    // Check for end of stream
                    if (currentChar == -1)
                        break;
                    out.write("<");
                }
            }// End for '<' and '!'
            // Copies the current character and moves on. That may be text, the '>' ending a tag,
            // or a character a handler returned after dropping its tag.
            if (currentChar != -1) {
                out.write(currentChar);
                currentChar = LRArray.getNextValue();
            }
        }// End While
    }// End Parser//

}
