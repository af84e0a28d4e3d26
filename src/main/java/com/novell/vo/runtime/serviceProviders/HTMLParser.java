/*
 * Rewrites URLs in an HTML stream while copying it to a writer, so href, action and url= values
 * point through the portal and, with a remote provider, carry session parameters. parseURL reads
 * one character at a time from a LookupArray; on each '<' it walks the tag and passes the letters
 * it meets to the do* handlers. Each handler peeks at the lookahead string and either rewrites a
 * value through addSessionInfo and addSlash or writes the pending "<" and its letter unchanged.
 * All of them share one HTMLParserConfig per call: firstTime means the current tag's "<" is still
 * unwritten, so a handler that clears it without writing drops the tag, and finishWhile ends the
 * tag loop. The head section, html tags and closing body tags are removed this way.
 */
package com.novell.vo.runtime.serviceProviders;

import com.novell.vo.runtime.http.RemoteProvider;
import com.novell.vo.serviceProviders.LookupArray;
import com.novell.vo.serviceProviders.web.PortalURLException;
import com.novell.vo.sessionManager.PortalSession;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

public class HTMLParser extends com.novell.vo.serviceProviders.HTMLParser
{
	/**
	 * check to see if slash is before the url. If so, then add the address of
	 * the portal where the content is from. addSlash is used in parsing urls
	 */
	protected static boolean addSlash(int index,
			                          String nextString,
			                          String pathString,
			                          int currval,
			                          HTMLParserConfig config,
			                          Writer mainOut) throws IOException
	{
		// True only for a root-relative URL whose scheme and host were written here; it tells
		// addSessionInfo to replace the path.
		boolean rc = false;
		boolean customContent = false;

		// Needs at least six characters after index, or substring throws.
		if (   !(nextString.substring(index, index+5).equals("http:"))
		    && !(nextString.substring(index, index+6).equals("https:")))
		{
			// "CUSTOM_CONTENT" anywhere in the lookahead makes the prefix use the portal protocol
			// and host instead of the remote ones.
			if (nextString.indexOf("CUSTOM_CONTENT") != -1)
			{
				customContent = true;
			}

			if (currval != '/')
			{
				mainOut.write(pathString);

				int length = pathString.length();
				if (!(pathString.substring(length - 1)).equals("/"))
				{
					mainOut.write("/");
				}
			}
			else
			{
				StringBuffer urlBuffer = new StringBuffer();
				if ((config.remoteProvider != null)
					&& customContent == false)
				{
					urlBuffer.append(config.remoteProvider.getRemoteProtocol());
					urlBuffer.append("://");
					urlBuffer.append(config.remoteProvider.getRemoteHostname());

					if (config.remoteProvider.getRemotePort() != 0
						&& config.remoteProvider.getRemotePort() != 80)
					{
						urlBuffer.append(":");
						urlBuffer.append(config.remoteProvider.getRemotePort());
					}
				}
				else
				{
					// config.host may already hold a port, as BaseContentParser passes
					// "hostname:port".
					urlBuffer.append(config.protocol);
					urlBuffer.append("://");
					urlBuffer.append(config.host);
				}
				mainOut.write(urlBuffer.toString());

				rc = true;
			}
		}

		return rc;
	}

	/**
	 * Writes the URL prefix through addSlash and, when that returns true and a remote provider is
	 * set, swaps the original path for the remote path plus session parameters; returns the
	 * character the caller should go on from.
	 */
	private static int addSessionInfo(int index, String nextString, String pathString,
										   int currval, HTMLParserConfig config,
										   Writer mainOut, LookupArray lookupArray) throws IOException
	{
		boolean customContent = false;

		if (addSlash(index, nextString, pathString, currval, config, mainOut) )
		{
			if (config.remoteProvider != null)
			{
				if (nextString.indexOf("CUSTOM_CONTENT") != -1)
				{
					customContent = true;
				}

				// append the "?" and the rest of the session information onto the url.
				//
				while (currval != '?' && currval != '\'' && currval != '"' && currval != ' ' && currval != '>' && currval != -1)
					currval = lookupArray.getNextValue();

				// The original path has just been skipped, so e.g. "/a/b?x=1" becomes
				// remotePath?FULLPAGE=branding&NPSID=<session id>&REMOTE_PROVIDER=<name>&x=1.
				if (customContent == true)
				{
            		mainOut.write("/vo/servlet/runtime?FULLPAGE=branding&NPSID=" +config.session.getId() +"&REMOTE_PROVIDER="+config.remoteProvider.getProviderName());
				}
				else
				{
					mainOut.write(config.remoteProvider.getRemotePath() + "?FULLPAGE=branding&NPSID=" + config.session.getId() + "&REMOTE_PROVIDER="+config.remoteProvider.getProviderName());					
	   	            	if (config.remoteProvider.getRemoteQueryString() != null)
	                	{
	            			mainOut.write("&" + config.remoteProvider.getRemoteQueryString());
	                	}
				}

			
				// An original query is kept: its '?' is replaced by "&" and skipped, so its
				// parameters follow the added ones.
				if (currval == '?')
				{
            		mainOut.write("&");
					currval = lookupArray.getNextValue();
				}
			}
		}
		// Without a remote provider this is still the leading '/', which the main loop writes
		// after the scheme and host.
		return currval;
	}

	/**
	 * Handles a letter 'h' in a tag: drops "<head" sections and "<html" tags and rewrites href
	 * values. After a '.' it writes nothing and returns the 'h' for the main loop to write.
	 */
	public static int doLetterH(int lastval, int firstval,
							    LookupArray lookupArray,
							    HTMLParserConfig config) throws IOException
	{
	    BufferedWriter mainOut = config.out;

	    String nextString = null;
		int currentNum = firstval;

		if (lastval != '.')
		{
			// From here the lookahead string holds the text after this second letter, e.g. "ad>"
			// for "<head>".
			currentNum = lookupArray.getNextValue(); //reads the next letter

			switch (currentNum)
			{
				case 'e':
				case 'E':  //strips the head section.
					nextString = lookupArray.getLookupString();

					// Only at the start of a tag (firstTime), so "head" inside other tag text is
					// written through.
					if ((nextString.substring(0,2).compareToIgnoreCase("ad") == 0)
					      && config.firstTime == true
						||
						(nextString.substring(0,3).compareToIgnoreCase("ad>") == 0)
						      && config.firstTime == true
						)
					{
						// Drops everything up to "</head>", or to the end of input, then eight more
						// reads step past the tag and the following char.
						while (nextString.substring(0,7).compareToIgnoreCase("</head>") != 0 && currentNum != -1)
						{
							currentNum = lookupArray.getNextValue();
							nextString = lookupArray.getLookupString();
						}
						for (int i = 0; i < 8; i++)
						{
							currentNum = lookupArray.getNextValue();
						}
						// firstTime is cleared without writing "<", so the head section leaves no
						// trace in the output.
						config.firstTime = false;
					}
					else
					{
						// Not a head tag: write the pending "<" and the 'h'; the main loop writes
						// the returned 'e'.
						if (config.firstTime == true)
						{
							mainOut.write("<");
							config.firstTime = false;
						}
						mainOut.write(firstval);
					}
					break;
				case 't':
				case 'T':
					nextString = lookupArray.getLookupString();
					if ((nextString.substring(0,2).compareToIgnoreCase("ml") == 0)
					      && config.firstTime == true
					       ||
						 (nextString.substring(0,3).compareToIgnoreCase("ml>") == 0)
					     )
					{
						// Skips the html tag up to its '>' and then one character past it.
						while ((currentNum = lookupArray.getNextValue()) != '>' && currentNum != -1)
						{
						}
						currentNum = lookupArray.getNextValue();
						config.firstTime = false;
					}
					else
					{
						if (config.firstTime == true)
						{
							mainOut.write("<");
							config.firstTime = false;
						}
						mainOut.write(firstval);
					}
					break;
				case 'r':
				case 'R':
				    nextString = lookupArray.getLookupString();/* the following lines check to see if the url is */

	                if (nextString != null)                                        /* relative or absolute. */
	                {
	                    char currChar;
	                    int index = 0;

	                    // Rewrites only href= values that aren't mailto links and only when
	                    // "javascript:" appears nowhere in the lookahead; the checks need at least
	                    // ten lookahead characters.
	                    if (nextString.substring(0, 3).equalsIgnoreCase("ef=") &&
	                        !nextString.substring(0, 10).equalsIgnoreCase("ef=\"mailto") &&
	                        !(nextString.indexOf("javascript:") != -1))
	                    {
	                    if (config.launchInSepWin)
	                    {
	                        mainOut.write("target=\"_blank\" ");
	                    }

	                    // Index 3 of the lookahead is the character just after "ef=", either a
	                    // quote or the first URL character.
	                    currChar = lookupArray.lookupValues[3];

	                    if ((currChar == '\"') || (currChar == '\''))
	                    {
	                        if (currChar == '\"')
	                        {
	                            mainOut.write("href=\"");
	                            index = 4;
	                        }
	                        else
	                        {
	                            mainOut.write("href='");
	                            index = 4;
	                        }
	                    }
	                    else
	                    {
	                        if (config.redirURL == true)
	                        {
	                            StringBuffer tempStringBuffer = new StringBuffer();
	                            tempStringBuffer.append("href=");
	                            tempStringBuffer.append("http://");
	                            tempStringBuffer.append(config.baseDomain);
	                            mainOut.write(tempStringBuffer.toString());
	                        }
	                        else
	                        {
	                            mainOut.write("href=");
	                        }
	                        index = 3;
	                    }

	                    // Moves the lookahead cursor to the URL's first character, so the next
	                    // read continues after it; e.g. for ef="/x" currentNum becomes '/' and
	                    // lookupCount 5.
	                    currentNum = lookupArray.lookupValues[index];

	                    lookupArray.lookupCount = index + 1;

	                    // this is the method that adds the session information to the url.
	                    //
	                    currentNum = addSessionInfo(index, nextString, config.pathString, currentNum, config, mainOut, lookupArray);
	                }
	                else
	                {
	                    // Any other attribute starting "hr": write the pending "<" and the 'h'.
	                    if (config.firstTime == true)
	                    {
	                        mainOut.write("<");
	                        config.firstTime = false;
	                    }
	                    mainOut.write(firstval);
	                }
	            }
	            break;
				default:
					if (config.firstTime == true)
					{
						mainOut.write("<");
						config.firstTime = false;
					}
					mainOut.write(firstval);
					break;
			}
		}


		return currentNum;
	}

	/**
	 * Only directly after '<' (firstTime) does this drop a closing html or body tag whole and
	 * return the character after its '>'; otherwise the '/' is returned for the main loop to
	 * write.
	 */
	public static int doSlash(int lastNum, int firstNum,
			                  LookupArray lookupArray,
			                  HTMLParserConfig config) throws IOException
	{
		String nextString = null;
		int currentNum = firstNum;

	if (config.firstTime == true)
	{
		nextString = lookupArray.getLookupString();

		if ( (nextString.substring(0,5).compareToIgnoreCase("html>") == 0)
				 || (nextString.substring(0,5).compareToIgnoreCase("body>") == 0))
		{
			while (currentNum != '>' && currentNum != -1)
			{
				currentNum = lookupArray.getNextValue();
			}

			if (currentNum != -1)
			{
			    currentNum = lookupArray.getNextValue();
			}

			if (currentNum == -1)
			{
			    // Input ended right after the dropped tag, so the tag loop stops without writing
			    // anything more.
			    config.finishWhile = true;
			}
			config.firstTime = false;
		}
	}

		return currentNum;
	}

	/**
	 * Rewrites url= values like addSessionInfo does for href, with no quote handling: the URL is
	 * taken to begin right after "l=". A preceding '.' leaves the 'u' for the main loop.
	 */
	public static int doLetterU(int lastNum, int firstNum,
			                    LookupArray lookupArray,
			                    HTMLParserConfig config)
	throws IOException
	{
	    BufferedWriter mainOut = config.out;

	    String nextString = null;
		int currentNum = firstNum;

		if (lastNum != '.') //a preceding period means this is not the start of a url attribute
		{
			currentNum = lookupArray.getNextValue();

			if (currentNum == 'r' || currentNum == 'R')
			{
				nextString = lookupArray.getLookupString();
				int index = 0;
				if (nextString != null)        //do the check to see if we are dealing with an absolute or relative url.
				{
					// Lookahead index 2 is the character after "l=", where the URL starts.
					if (nextString.substring(0,2).equalsIgnoreCase("l="))
					{
						mainOut.write("url=");
						index = 2;
					}
					else
					{
						if (config.firstTime == true)
						{
							mainOut.write("<");
							config.firstTime = false;
						}
						mainOut.write(firstNum);
						return currentNum;
					}

					currentNum = lookupArray.lookupValues[index];

					lookupArray.lookupCount = index + 1;

					// this is the method that adds the session information to the url.
					currentNum = addSessionInfo(index, nextString, config.pathString, currentNum, config, mainOut, lookupArray);
				}
			}
			else
			{
				if (config.firstTime == true)
				{
					mainOut.write("<");
					config.firstTime = false;
				}
				mainOut.write(firstNum);
			}
		}

		return currentNum;
	}
	
	/**
	 * Rewrites action= values with the same quote handling as href. Unlike the 'h' and 'u'
	 * handlers it has no '.' check, and it always reads one character, which the main loop writes
	 * when nothing matches.
	 */
	public static int doLetterA(int lastNum, int firstNum, LookupArray lookupArray,
			                    HTMLParserConfig config)
	throws IOException
	{
	    BufferedWriter mainOut = config.out;
	    String nextString = null;
		int currentNum = firstNum;
		currentNum = lookupArray.getNextValue();

		if (currentNum == 'c' || currentNum == 'C')
		{
			nextString = lookupArray.getLookupString();
			if (nextString != null)        //do the check to see if we are dealing with an absolute or relative url.
			{
				int index = 0;
				char currChar;
				// Quoted values start at lookahead index 6, unquoted at 5, just after "tion=" and
				// its quote.
				if (nextString.substring(0,5).equalsIgnoreCase("tion="))
				{
					currChar = lookupArray.lookupValues[5];

					if ( (currChar == '\"') || (currChar == '\'') )
					{
						if (currChar == '\"')
						{
							mainOut.write("action=\"");
							index = 6;
						}
						else
						{
							mainOut.write("action='");
							index = 6;
						}
					}
					else
					{
						mainOut.write("action=");
						index = 5;
					}

					currentNum = lookupArray.lookupValues[index];

					lookupArray.lookupCount = index + 1;

					// this is the method that adds the session information to the url.
					currentNum = addSessionInfo(index, nextString, config.pathString, currentNum, config, mainOut, lookupArray);
					}
				else
				{
					if (config.firstTime == true)
				{
					mainOut.write("<");
					config.firstTime = false;
					}
					mainOut.write(firstNum);
				}
			}
		}
		else
		{
			if (config.firstTime == true)
			{
				mainOut.write("<");
				config.firstTime = false;
			}
			mainOut.write(firstNum);
		}

		return currentNum;
	}

	/**
	 * When the lookahead after "we" begins "bacc?action=", the value is copied unchanged up to its
	 * closing quote, space, '>' or end of input, so no other handler rewrites its "action=".
	 */
	public static int doLetterW(int lastNum, int firstNum, LookupArray lookupArray,
			                    HTMLParserConfig config)
	throws IOException
	{
	    BufferedWriter mainOut = config.out;
	    String nextString = null;
		int currentNum = firstNum;

		currentNum = lookupArray.getNextValue();

		if (currentNum == 'e' || currentNum == 'E')
		{
			nextString = lookupArray.getLookupString();

			if (nextString != null)
			{
				if (nextString.substring(0,12).equalsIgnoreCase("bacc?action="))
				{
					mainOut.write(firstNum);
					while (currentNum != '\''
							&& currentNum != '\"'
							&& currentNum != ' '
							&& currentNum != '>'
							&& currentNum != -1)
					{
						mainOut.write(currentNum);
						currentNum = lookupArray.getNextValue();
					}
				}
				else
				{
					if (config.firstTime == true)
				{
					mainOut.write("<");
					config.firstTime = false;
					}
					mainOut.write(firstNum);
				}
			}
		}
		else
		{
			if (config.firstTime == true)
			{
				mainOut.write("<");
				config.firstTime = false;
			}
			mainOut.write(firstNum);
		}

		return currentNum;
	}

	/**
	 * Parses a html file and redirects a URL for the purpose of the slash issue.
	 * @param out BufferedWriter object
	 * @param servletPath - Path of the servlet
	 * @param gadgetInstanceID - The id of the gadget instance
	 * @param protocol - The protocol of the connection
	 * @param host - The address of the host including the port number
	 * @param basePath base path of the url
	 * @param baseDomain - base domain
	 * @param encoding - the character encoding to use for parsing
	 * @param launchInSepWin - should links be launched in a separate window
	 * @param redirURL - should links be rewritten to appear to originate from remote host
	 * @param session - the session
	 * @param remoteProvider part of the remotesearch proxy implementation
	 */
	public static void parseURL(BufferedWriter out,
								InputStream is,
								String servletPath,
								String gadgetInstanceID,
								String protocol,
								String host,
								String basePath,
								String baseDomain,
								String encoding,
								boolean launchInSepWin,
								boolean redirURL,
								boolean linkFullPage,
								boolean wizardEntry,
								boolean forwardCookies,
								PortalSession session,
								RemoteProvider remoteProvider)
	throws IOException, PortalURLException
	{
		// lastNum is the last character written inside a tag; the 'h' and 'u' handlers test it for
		// '.'.
		int currentNum = 0;
		int lastNum = 0;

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
		config.remoteProvider = remoteProvider;

		//build the path string to use later on.
		if (basePath != null)
		{
		    StringBuffer tempStringBuffer = new StringBuffer();
		    tempStringBuffer.append(protocol);
		    tempStringBuffer.append("://");
		    tempStringBuffer.append(host);
		    tempStringBuffer.append(basePath);
		    config.pathString = tempStringBuffer.toString();
		}
		else
		{
		    StringBuffer tempStringBuffer = new StringBuffer();
		    tempStringBuffer.append(protocol);
		    tempStringBuffer.append("://");
		    tempStringBuffer.append(host);
		    config.pathString = tempStringBuffer.toString();
		}

		LookupArray lookupArray = new LookupArray(is, config.encoding);
		currentNum = lookupArray.getNextValue();

		while (currentNum != -1)
		{
			if (currentNum == '<')  //we are first checking if this is the < (tag start) char.
			{
				int depth = 1;
				// Each tag starts with its "<" unwritten, so a handler can still drop the tag.
				config.firstTime = true;
				config.finishWhile = false;
				currentNum = lookupArray.getNextValue();

				// "<!" tags such as comments and doctypes are not walked; the else branch writes
				// "<" and the rest is copied as plain text.
				if ((currentNum != '!') && (currentNum != -1))
				{
					while (currentNum != '>' && depth != 0 && currentNum != -1 && !config.finishWhile)
					{
						/* check for another starting < in the tag */

						if (currentNum == '<') {
							// A second '<' inside a tag restarts the pending state for a new tag.
							depth = 1;
							config.firstTime = true;
							config.finishWhile = false;
							currentNum = lookupArray.getNextValue();
						}

						// Each handler returns the next character to process; any other character
						// is left as is.
						switch (currentNum) {
							case '/':
								currentNum = doSlash(lastNum, currentNum,
										lookupArray, config);
								break;
							case 'A':
							case 'a':
								currentNum = doLetterA(lastNum, currentNum,
										lookupArray, config);
								break;
							case 'B':
							case 'b':
								currentNum = doLetterB(lastNum, currentNum,
										lookupArray, config);
								break;
							case 'H':
							case 'h':
								currentNum = doLetterH(lastNum, currentNum,
										lookupArray, config);
								break;
							case 'M':
							case 'm':
								currentNum = doLetterM(lastNum, currentNum,
										lookupArray, config);
								break;
							case 'S':
							case 's':
								currentNum = doLetterS(lastNum, currentNum,
										lookupArray, config);
								break;
							case 'U':
							case 'u':
								currentNum = doLetterU(lastNum, currentNum, lookupArray, config);
								break;
							case 'W':
							case 'w':
								currentNum = doLetterW(lastNum, currentNum,
										lookupArray, config);
								break;
							default:
				    			break;
						}

			    		// No handler wrote or dropped the "<", so it is written before the tag's
			    		// first character.
			    		if (config.firstTime == true)
						{
				    		out.write("<");
				    		config.firstTime = false;
			    		}

			    		// '>' and end of input end the loop, '<' is kept for the next pass, and
			    		// finishWhile means the handler already consumed the tag.
			    		if (currentNum != '>'
			        	    && !config.finishWhile
			        		&& currentNum != '<'
			        		&& currentNum != -1)
						{
			    			out.write(currentNum);
			    			lastNum = currentNum;
			    			currentNum = lookupArray.getNextValue();
			    		}
					}

					// When a handler has set doForm, hidden GI_ID, FULLPAGE (only with
					// linkFullPage) and URL inputs are written just after the tag's closing
					// character.
					if (config.doForm)
					{
						out.write(currentNum);
						currentNum = lookupArray.getNextValue();

						StringBuffer tempStringBuffer = new StringBuffer();
						tempStringBuffer.append("<input type=\"hidden\" name=\"");
						tempStringBuffer.append("GI_ID");
						tempStringBuffer.append("\" value=\"");
						tempStringBuffer.append(gadgetInstanceID);
						tempStringBuffer.append("\"/>");
						out.write(tempStringBuffer.toString());

						if (linkFullPage)
						{
							tempStringBuffer = new StringBuffer();
							tempStringBuffer.append("<input type=\"hidden\" name=\"");
							tempStringBuffer.append("FULLPAGE");
							tempStringBuffer.append("\" value=\"branding\"/>");
							out.write(tempStringBuffer.toString());
						}

						tempStringBuffer = new StringBuffer();
						tempStringBuffer.append("<input type=\"hidden\" name=\"");
						tempStringBuffer.append("URL");
						tempStringBuffer.append("\" value=\"");
						tempStringBuffer.append(config.formURL);
						tempStringBuffer.append("\"/>");
						out.write(tempStringBuffer.toString());

						config.doForm = false;
					}
				}
				else
				{
                    // Input ended right after '<', so that '<' is not written.
                    if (currentNum == -1)
                    {
				        return;
                    }
                    else
                    {
				        out.write("<");
                    }
				}
			}

			// Writes the '>' that closes a tag, or a plain text character outside tags.
			if (currentNum != -1)
			{
				out.write(currentNum);
				currentNum = lookupArray.getNextValue();
			}
		}
	}

}
