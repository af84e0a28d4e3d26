package com.novell.vo.utils;

import com.novell.vo.debug.Debug;
import com.novell.vo.i18n.ResourceFileManager;
import com.novell.vo.sessionManager.PortalSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.zip.InflaterInputStream;

import javax.mail.internet.MimeUtility;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 Utility methods that are useful when writing JSPs and servlets.
 */
public class Utils {
	public static final String EMPTY_STRING = new String("");
	static final byte[] s_hexTable = { '0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f' };   
	
	// Hmmm... should this be a trusted utility that caches the session up?
	//		   probably
	protected HttpServletRequest m_req;
	
	/**
	 Construct a new Utils object that will act on behalf of req.
	 @param req
	 */
	public Utils(HttpServletRequest req) {
		m_req = req;
	}
	
	/**
	 Return the inflated content of the given stream as a byte array
	 @param is InputStream
	 @return byte array
	 @throws IOException
	 */
	public static final byte[] getByteArray(InputStream is) throws IOException {
		InputStream strm = null;
		// The stream must hold zlib-format deflate data. Other input makes read throw a
		// ZipException, which is an IOException.
		InflaterInputStream in = new InflaterInputStream(is);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		
		//This code reads to buffer and writes to buffer in chunks as per buffer size.
		int offset = 0; 
		while ( (offset = in.read(buffer)) != -1 ) {
			out.write(buffer, 0, offset);
		}	
		
		return out.toByteArray();
	} // getByteArray

	/**
	 Get the url to the servlet container application module start page.
	 @return  the url to the servlet container application module start page
	 */
	public final String getModulesUrl() {
		// The context path is "" for the root context, giving "/portal/modules", or
		// "/app/portal/modules" under "/app".
		String baseUrl = m_req.getContextPath();
		return baseUrl + "/portal/modules";  //++ reference PortalServlet.CONTEXT_PATH 
	}
	
    /**
     Convenience method that returns the result of 
     ResourceFileManager.getModuleResourceFile() for this session.
	 @param path	the path to append to the module paths
	 @return the resource file path, or an empty string on failure
	 */
	public final String getPath(String path) {
		try {
			// Any Throwable, including errors, is printed and turned into an empty result.
			return ResourceFileManager.getModuleResourceFile((PortalSession) m_req.getSession(), Locale.getDefault(), path);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		return ""; 
	}
	
	/**
	 Convenience method that returns the result of 
	 request.getAttribute(name), avoids an if statement in JSP.
	 @return the attribute value as a String, or an empty string if it is not set
	 */
	public final String getReqAttr(String name) {
		// Attributes that are not strings are rendered with toString.
		Object obj = m_req.getAttribute(name);
		if (obj == null)
			return "";
		else
			return obj.toString();
	}
	
	/**
	 Return str with all instances of " ' \ escaped with a preceding \, and CR and LF as \r and \n.  
	 */
	public static String toScript(String str) {
		if (str == null) return EMPTY_STRING;
		StringBuffer sb = new StringBuffer(str);
		try  {
			int len = sb.length();
			int i = 0;
			do {
				switch (sb.charAt(i)) {
					case '"':
					case '\'':
					case '\\':
						// Inserting before the character shifts it to i+1, and the post-increment
						// points i at it. The while's ++i then skips past it instead of escaping
						// it again.
						sb.insert(i++, '\\');
						len++;
						break;
					case '\r':
						sb.insert(i++, '\\');
						// The CR itself, now at i, is overwritten with 'r', so the pair reads \r.
						sb.setCharAt(i, 'r');
						len++;
						break;
					case '\n':
						sb.insert(i++, '\\');
						sb.setCharAt(i, 'n');
						len++;
						break;
					default:
						break;
				}
			}
			while (++i < len);
		} catch(StringIndexOutOfBoundsException e) {
				// Thrown for an empty string; the empty result is returned.
		}
		return sb.toString();
	}
	
	/**
	 URL encode str using encoding.
	 */ 
	public static String urlEncode(String str, String encoding) {
		
		if (str == null) return EMPTY_STRING;

		byte[] in;

		// Bytes come from the requested charset. If that name is not supported, ISO-8859-1 is
		// tried, then the platform default.
		try {
			in = str.getBytes(encoding);
        }
		catch (UnsupportedEncodingException e) {
			try {
				in = str.getBytes("8859_1");
			} catch (UnsupportedEncodingException e2) {
				in = str.getBytes();
            }
        }
		
		// A new array of 3 times the capacity of the one to be encoded
		// is needed since at most three times as many bytes are needed
		// to hold the result of the encoding.
		byte[] out = new byte[in.length*3];

		int inIndex = 0;
		int outIndex = 0;
		int outLength = in.length;

		while (inIndex < outLength) {
			// Check for digits as often as others because we may be
			// dealing with big numbers.
			byte currentByte = in[inIndex++];
			// Only ASCII letters and digits pass through unchanged. Every other byte, including
			// '-', '.', '_' and '*', is percent-encoded.
			if (currentByte >= (byte) '0' && currentByte <= (byte) '9' ||
				currentByte >= (byte) 'A' && currentByte <= (byte) 'Z' ||
				currentByte >= (byte) 'a' && currentByte <= (byte) 'z') {

				out[outIndex++] = currentByte;
			}
			else if (currentByte == (byte)' ') {
				// Space becomes '+', the form-encoding convention.
				out[outIndex++] = (byte)'+';
			}
			else {
				out[outIndex++] = (byte)'%';
				// Masking after the shift drops the sign extension of bytes above 0x7F. Example:
				// 0xC3 is -61 as a byte; -61 >> 4 is -4, and -4 & 0xF is 12, giving 'c'. Hex
				// digits are always lower case, so "é" in UTF-8 becomes "%c3%a9".
				out[outIndex++] = s_hexTable[(currentByte >> 4) & 0xF];
				out[outIndex++] = s_hexTable[currentByte & 0xF];
			}

		}

		// Now convert the byte array to a String and return it.
		try {
			// The output holds only ASCII bytes, so any ASCII-compatible charset gives the same
			// string here.
			return new String(out, 0, outIndex, encoding);
        } catch (UnsupportedEncodingException e) {
        	try {
        		return new String(out,0,outIndex,"8859_1");
			} catch (UnsupportedEncodingException e2) {
				return new String(out,0,outIndex);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// This is only a precaution. The size of the out array should
			// always be large enough to handle the encoded bytes.
			return new String(out,0,outIndex);
        }
	}
	
	public static String urlEncode(String str) {
		return urlEncode(str,"utf-8");
	}
	
  /**
	 URL encode path
	 */ 
	public static String urlEncodePath(String str, String encoding) {
		
		if (str == null) return EMPTY_STRING;

		byte[] in;
		
		try {
			in = str.getBytes(encoding);
        }
		catch (UnsupportedEncodingException e) {
			try {
				in = str.getBytes("8859_1");
			} catch (UnsupportedEncodingException e2) {
				in = str.getBytes();
            }
        }
		
		// A new array of 3 times the capacity of the one to be encoded
		// is needed since at most three times as many bytes are needed
		// to hold the result of the encoding.
		byte[] out = new byte[in.length*3];
		
		int inIndex = 0;
		int outIndex = 0;
		int outLength = in.length;
		
		while (inIndex < outLength) {
			// Check for digits as often as others because we may be
			// dealing with big numbers.
			byte currentByte = in[inIndex++];
			// Same as urlEncode, but '/', '.', '_' and '-' are also kept so path separators
			// survive. Spaces still become '+'.
			if (currentByte >= (byte) '0' && currentByte <= (byte) '9' ||
				currentByte >= (byte) 'A' && currentByte <= (byte) 'Z' ||
				currentByte >= (byte) 'a' && currentByte <= (byte) 'z' ||
				currentByte == (byte)'/' || currentByte == (byte)'.' ||
				currentByte == (byte)'_' || currentByte == (byte)'-' ) {	
				
				out[outIndex++] = currentByte;
			}
			else if (currentByte == (byte)' ') {
				out[outIndex++] = (byte)'+';
			}
			else {
				out[outIndex++] = (byte)'%';
				out[outIndex++] = s_hexTable[(currentByte >> 4) & 0xF];
				out[outIndex++] = s_hexTable[currentByte & 0xF];
			}
			
		}
		
		// Now convert the byte array to a String and return it.
		try {
			return new String(out, 0, outIndex, encoding);
        } catch (UnsupportedEncodingException e) {
        	try {
        		return new String(out,0,outIndex,"8859_1");
			} catch (UnsupportedEncodingException e2) {
				return new String(out,0,outIndex);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// This is only a precaution. The size of the out array should
			// always be large enough to handle the encoded bytes.
			return new String(out,0,outIndex);
        }
	}
	
	public static String urlEncodePath(String str) {
		return urlEncodePath(str,"utf-8");
	}
  
  
	
	/**
	 Sets response headers to send file of filetype to browser of browserType.
	 */
	public static void setFileDownloadHeader(String userAgent, HttpServletResponse resp, String subject)  {
		// IE first.
			String type =  userAgent.toLowerCase();
			// The MSIE test ignores case, but the 5.5 test below searches the original user agent
			// text anywhere in the string.
			boolean msie = (type.indexOf("msie") != -1) ;
			if (msie) {
				if (userAgent.indexOf("5.5") == -1) {
					// Any IE except 5.5
					try {
						// URLEncoder turns spaces into '+', and these are rewritten to %20 so the
						// name keeps its spaces.
						resp.setHeader("Content-Disposition","inline; filename=\"" + URLEncoder.encode(subject, "UTF-8").replaceAll("[+]", "%20") +"\";");
					} catch (UnsupportedEncodingException uee) {
						resp.setHeader("Content-Disposition","inline; filename=\"" +subject +"\";");	
					}
				} else { 
					// IE 5.5	
					try {
						resp.setHeader("Content-Disposition","attachment; filename=\"" + URLEncoder.encode(subject, "UTF-8").replaceAll("[+]", "%20") +"\";");
					} catch (UnsupportedEncodingException uee) {
						resp.setHeader("Content-Disposition","attachment; filename=\"" +subject +"\";");	
					}
				}
				
			} else { // Other browsers
				try {
					// MimeUtility.encodeText leaves pure ASCII text unchanged and turns other text
					// into an RFC 2047 encoded-word. On failure the raw subject is kept.
					subject = MimeUtility.encodeText(subject);
				} catch (UnsupportedEncodingException uee) {
					// Do nothing
				}
				resp.setHeader("Content-Disposition","attachment; filename=\"" +subject +"\";");	
				// Only this branch sets Cache-Control. The IE branches send no cache header.
				resp.setHeader("Cache-Control","no-cache") ;

			}
	}
	
	/**
	 Format pattern with objects in args.
	 This implementation will deal with single quotes accordingly, doubling up single quotes "''" to be output as a single quote in the message String - this differs from normal usage of the java.text.MessageFormat. 
	 If the pattern is a String it should be i18n'd before this method is invoked but the args should be i18n'd after ! 
	 @param pattern	The pattern String
	 @param args		the message values
	 @return formatted pattern String
	 */
	public static String formatMessage(String pattern, Object[] args) {
		
		if (pattern == null) return EMPTY_STRING;
		// Every single quote is doubled so MessageFormat prints it literally, which means quotes
		// cannot escape braces in the pattern. Example: "It's {0}" becomes "It''s {0}" and formats
		// as "It's x". The pattern is also trimmed when it holds a quote.
		pattern = replaceSubString(pattern,"'", "''");  // ';  only need to replace single quote because we use only that to define the quoting denoted in java.util.MessageFormat
		return MessageFormat.format(pattern,args);
	}
	
	/**
	 Replace all occurences of replace by with in str;
	 @param str	the String to be acted upon
	 @param replace	the substring to be replaced
	 @param with		the substring to replace replace
	 return str with all occurences of replace by with
	 */
	public static String replaceWith(String str, String replace, String with)  {
		return (replaceSubstrings(str,replace,with)).toString();
	}
	
	/**
	 Convert String into String that will safely display/look correctly in HTML.
	 @param str	the String to be converted
	 */ 
	public static String toDisplay(String str) {
		return stringToHTMLExt(str);
	}
	
	/**
	 * Replaces non-overlapping matches from left to right. str, replace and with must not be null.
	 */
	private static StringBuffer replaceSubstrings(String str, String replace, String with)  {
		StringBuffer retStrBuffer = new StringBuffer(str.length() + 100);
		
		int replaceLen = replace.length();
		int pos = 0;
		int endOfLastMatch = 0; // The index of the end of the last replaced line.
		
		pos = str.indexOf(replace);
		while (pos != -1) {
			// Append the last chunk of text before the match of prev line.
			retStrBuffer.append(str.substring(endOfLastMatch,pos));
			if (with.length() > 0) retStrBuffer.append(with);
			
			// Mark prev match location.
			endOfLastMatch = pos + replaceLen;
			
			// Look for the next match and start again.
			pos = str.indexOf(replace,endOfLastMatch);
		}
		
		// Append the rest of the data.
		retStrBuffer.append(str.substring(endOfLastMatch));
		
		return retStrBuffer;
	}
	
	/**
	 Replace the substring parameter in the string parameter with the newsub parameter.
	 */
	
	public static String replaceSubString(String base, String substr, String newsub){
       // With no match, base is returned unchanged. With a match, the result is trimmed at both
       // ends.
       if (base.indexOf(substr) == (-1)) {
           return base;
       }
       
       String line = new String(base.trim());
       int count = 0;
	   int posIndex = 0;
       while (-1 != line.indexOf(substr,posIndex)) {
           count++;
		   posIndex = line.indexOf(substr,posIndex) + substr.length();
       }
       if (0 == count) return line;
       
       // This is the exact size of the result. Example: "a'b" with "'" replaced by "''" gives 3 +
       // 1 * (2 - 1) = 4 chars.
       int totalLeng = line.length() + count * (newsub.length() - substr.length());
       char[] chars = new char[totalLeng];
       for (int j=0; j<totalLeng; j++) chars[j] = ' ';
       
       int posBaseStr = 0;
       int posFinalStr = 0;
       posIndex = 0;
       boolean replaceDone = false;
       while (!replaceDone) {
           int replaceIndex = line.indexOf(substr,posIndex);
           if (-1 == replaceIndex) {
               replaceIndex = line.length();
               replaceDone = true;
            }
			for (int ii=posIndex; ii<replaceIndex; ii++) {
               chars[posFinalStr] = line.charAt(ii);
               posFinalStr++;
            }
			if (!replaceDone) {
               for (int jj=0; jj < newsub.length(); jj++) {
                   chars[posFinalStr] = newsub.charAt(jj);
                   posFinalStr++;
               }
            }
			posIndex = replaceIndex + substr.length();
       }
     
	 return (new String(chars)).trim();
	}

	/**
	 Returns an XML safe version of this String, suitable for display with innerXML...
	 */
	public static String xmlEncode(String str) {
		return stringToXML(str);
	}
	
	/**
	 Return str with all instances of >,<,',",&  converted to the html escaped #DD; format.
	 */
	public static String toTag(String str) {
		if (str == null) return EMPTY_STRING;
		StringBuffer sb = new StringBuffer(str);
		for (int i = 0; i < sb.length(); i++) {
			switch (sb.charAt(i)) {
				case '<':
					sb.setCharAt(i++, '&');
					sb.insert(i, "#60;");
					i += 3;
					break;					
				case '>':
					sb.setCharAt(i++, '&');
					sb.insert(i, "#62;");
					i += 3;
					break;
				case '"':
					sb.setCharAt(i++, '&');
					sb.insert(i, "#34;");
					i += 3;
					break;
				case '\'':
					sb.setCharAt(i++, '&');
					sb.insert(i, "#39;");
					i += 3;
					break;
				case '&':
					sb.setCharAt(i++, '&');
					sb.insert(i, "#38;");
					i += 3;
					break;
				case 0x1b:	// esc char, illegal in XML output.
					sb.setCharAt(i++, '&');
					sb.insert(i, "#27;");
					i += 3;
				default:
					break;	
			}
		}
		return sb.toString();
	}	
	
	
	/**
	 XML decode str: numeric character references and the amp, quot, gt, lt and apos entities are replaced.
	 @param str	The string to XML decode
	 @return str(modified)
	 */
	static String xmlDecode(String str) {
		if (str == null) return EMPTY_STRING;

				// construct a maximum size for the char buffer that
				// will hold the entity we're looking for.  Entities
				// are bounded by the '&' and ';' chars.
				// Ex.  amp;
		int maxSize = 10;
		int len = str.length();
		StringBuffer subBuffer = new StringBuffer(maxSize);
		StringBuffer strBuffer = new StringBuffer(str);
		StringBuffer modBuffer = new StringBuffer(len);

		int i                  = 0;
		int charAdded          = 0;
		char c                 = '\0';

		while (i < len) {
			c = strBuffer.charAt(i++);
						// Test if this is a unicode char.
						// Ex:  &#065;
			if (c =='&' && i < len && strBuffer.charAt(i) == '#' ) {
				i++;
				c = (i < len) ? strBuffer.charAt(i++) : ';';
				for (int j=0;c != ';' && j < maxSize;j++,c = (i < len) ? strBuffer.charAt(i++) : ';') {
					subBuffer.append(c);
				}
				String ref = subBuffer.toString();
				subBuffer.setLength(0);
				try {
					if (ref.startsWith("x") || ref.startsWith("X")) {
						c = (char) Integer.parseInt(ref.substring(1), 16);
					} else {
						c = (char) Integer.parseInt(ref);
					}
				} catch (NumberFormatException nfe) {
					// Not a valid numeric reference, so it is copied as written.
					modBuffer.insert(charAdded, "&#" + ref);
					charAdded += ref.length() + 2;
					// A char read past the size limit is read again on the next pass.
					if (c != ';') i--;
					if (c != ';' || strBuffer.charAt(i - 1) != ';') continue;
				}
			} else if (c == '&' && i < len) {
				// An '&' with no later ';' falls through and is copied as itself.
				int matchPos = str.indexOf(";",i);
				if ( matchPos != -1 ) {
					String restOfStr = str.substring(i, matchPos);
					i=matchPos+1;

				if ( restOfStr.equals("amp") ) {
					c = '&';
        } else if ( restOfStr.equals("quot") ) {
					c = '"';
        } else if ( restOfStr.equals("gt") ) {
					c = '>';
        } else if ( restOfStr.equals("lt") ) {
					c = '<';
				} else if ( restOfStr.equals("apos") ) {
					c = '\'';
        } else {
						// If it's not a recognized entity, don't
						// kill it.
					modBuffer.insert(charAdded++,"&");
					modBuffer.insert(charAdded,restOfStr);
					charAdded += restOfStr.length();
					// For an unknown entity, "&" and its name were copied above. Setting c to ';'
					// lets the append below restore the original "&name;" text.
					c = ';';
        } // else
				}
      }
			// charAdded always equals modBuffer's length, so these inserts act as appends.
			modBuffer.insert(charAdded++,c);
    }
		return modBuffer.toString();
  } // xmlDecode
  
	/**
	 Simple HTML encoder: escapes markup characters, converts line breaks to <BR>, repeated spaces and tabs to &nbsp; and chars > 127 to numeric references.
	 */
	protected static String stringToHTMLExt(String str)
	{
		if (str == null) return EMPTY_STRING;
		StringBuffer sb = new StringBuffer(str);
		boolean lastCharWasSpace = false;
		int tabCount = 0;
		for (int i=0; i< sb.length(); i++) {
			if (sb.charAt(i) >= '\u0080') { // char value > 127
				String charValue = Integer.toString((int)sb.charAt(i));
				int len = charValue.length();
				sb.setCharAt(i++, '&');
				sb.insert(i, "#"+charValue+";");
				// Example: char 233 gives "233", len 3. "#233;" is inserted, and i moves 4 to land
				// on its ';'.
				i += len+1;
				tabCount++;
				lastCharWasSpace = false;
			} else {
				switch (sb.charAt(i))	{
					case '<':
						sb.setCharAt(i++, '&');
						sb.insert(i, "lt;");
						// Leaves i on the last inserted character, and the for loop's increment
						// then moves past it, so inserted text is never rescanned. The other cases
						// follow the same rule.
						i += 2;
						tabCount++;
						lastCharWasSpace = false;
						break;					
					case '>':
						sb.setCharAt(i++, '&');
						sb.insert(i, "gt;");
						i += 2;
						tabCount++;
						lastCharWasSpace = false;
						break;
					case '"':
						sb.setCharAt(i++, '&');
						sb.insert(i, "quot;");
						i += 4;
						tabCount++;
						break;
					case '&':
						sb.setCharAt(i++, '&');
						sb.insert(i, "amp;");
						i += 3;
						tabCount++;
						lastCharWasSpace = false;
						break;
					case ' ':
						// The first space of a run is kept as is. Each following space becomes
						// &nbsp; so the browser does not collapse the run.
						if (lastCharWasSpace) {
							sb.setCharAt(i++, '&');
							sb.insert(i, "nbsp;");
							i += 4;
						}
						lastCharWasSpace = true;
						tabCount++;
						break;
					case 13:
					case 10:
						// A CR LF or LF CR pair counts as one line break. Both characters are
						// overwritten and only "R>" is inserted, so the pair becomes a single
						// <BR>.
						if (   ( (i < sb.length() - 1) && (sb.charAt(i) == 10 && sb.charAt(i+1) == 13) )  
								|| ( (i < sb.length() - 1)  && sb.charAt(i) == 13 && sb.charAt(i+1) == 10)) {
							sb.setCharAt(i++, '<');
							sb.setCharAt(i++, 'B');
							sb.insert(i, "R>");
							i += 1;
						} else {
							sb.setCharAt(i++, '<');
							sb.insert(i, "BR>");
							i += 2;
						}
						lastCharWasSpace = false;
						// The column count restarts after a line break, so tabs on the next line
						// line up from its start.
						tabCount = 0;
						break;
					case '$':
						sb.setCharAt(i++, '&');
						sb.insert(i, "#36;");
						i += 3;
						tabCount++;
						lastCharWasSpace = false;
						break;
					case '\t':
						sb.setCharAt(i++, '&');
						sb.insert(i, "nbsp;");
						i += 5;
						tabCount++;
						// Pads with extra &nbsp; until the column count reaches a multiple of
						// four, so a tab fills out to the next tab stop. Example: after one
						// character tabCount becomes 2 on the tab, and two more &nbsp; bring it to
						// 4, three &nbsp; in all.
						while (tabCount == 0 || tabCount%4 != 0) {
							sb.insert(i, "&nbsp;");
							tabCount++;
							i += 6;
						}
						lastCharWasSpace = true;
						// Steps back one so the for loop's increment lands on the first character
						// after the inserted entities.
						i--;
						break;
					case 0x1b:
						sb.setCharAt(i++, '&');
						sb.insert(i, "#27;");
						i += 3;
						tabCount++;
						lastCharWasSpace = false;
						break;
					default:
						lastCharWasSpace = false;
						tabCount++;
						break;
				}
			}
		}
		return sb.toString();
	}
    
    /**
   	 Simple XML encoder, escapes the XML special characters and the esc char.
   	 */
   	protected static String stringToXML(String str)
   	{
   		if (str == null) return EMPTY_STRING;
   		StringBuffer sb = new StringBuffer(str);
   		for (int i=0; i< sb.length(); i++) {
				switch (sb.charAt(i))	{
					case '&':
						sb.setCharAt(i++, '&');
						sb.insert(i, "amp;");
						i += 3;
						break;
					case '<':
						sb.setCharAt(i++, '&');
						sb.insert(i, "lt;");
						i += 2;
						break;					
					case '>':
						sb.setCharAt(i++, '&');
						sb.insert(i, "gt;");
						i += 2;
						break;
					case '"':
						sb.setCharAt(i++, '&');
						sb.insert(i, "quot;");
						i += 4;
						break;
					case '\'':
						sb.setCharAt(i++, '&');
						sb.insert(i, "apos;");
						i += 4;
						break;
					case 0x1b:
						sb.setCharAt(i++, '&');
						sb.insert(i, "#27;");
						i += 3;
						break;
						default:
              break;	
				}
			}
   		return sb.toString();
   	}
	/**
	 Url decode str.
	 NOTE:  if encoding is null or empty, 8859_1 is used.
	 @return the decoded String, or null if encoding is not supported
	 */
	public final static String urlDecode(final String str, String encoding) {
		
		if (encoding == null || encoding.equals("")) encoding="8859_1";
	
		int	c;
	  int	posIn = 0;
		int posOut = 0;
		// str must not be null, and getBytes uses the platform charset, so the input is expected
		// as plain ASCII. Decoded bytes are written back into the same array at posOut, which
		// trails posIn as escapes shrink.
		byte[] strBytes = str.getBytes();
		
		final int strLen = strBytes.length;
	  
	  for (int count=0; count < strLen; count++) {
	    switch (strBytes[posIn]) {
				case '+':
	        strBytes[posOut] = (byte) ' ';
	        break;
	      case '%':
	      	if(strBytes[posIn+1] == (byte) 'u')   // this deals with unicode escaped types.
	      	{
	      		// "%uXXXX" gives one 16-bit char from four hex digits, high byte first. Example:
	      		// "%u00e9" is char 0xE9, written as C3 A9 when encoding is UTF-8.
	      		char uValue = (char)( ( ( Character.digit((char) strBytes[posIn+2],16 ) * 16 + Character.digit((char)strBytes[posIn+3],16 ) & 0xFF)  <<8 ) | ( Character.digit((char)strBytes[posIn+4],16) * 16 + Character.digit((char)strBytes[posIn+5],16) & 0xFF ) );
		      	String value = String.valueOf(uValue);
		      	try {
		      		byte[] valueBytes = value.getBytes(encoding);
		      		for (int i = 0; i < valueBytes.length; i++) 
		    				strBytes[posOut++] = valueBytes[i];	 // need to inc here cos there is potential for more than one byte representation of the 16 bit unicode.
		      		// Undoes one step so the posOut++ at the end of the loop lands right after the
		      		// bytes just written.
		      		posOut--;
		      	} catch (UnsupportedEncodingException eee) {
		      		Debug.log("Unsupported Encoding Exception ("+encoding+")");
					}
		      	// Together with the loop's own increments, this skips all six bytes of "%uXXXX".
		      	posIn += 5;
					count += 5;
	      		break;
	      	}
					c = (char) Character.digit((char) strBytes[posIn + 1], 16) * 16
							+ (char) Character.digit((char) strBytes[posIn + 2], 16);
					// Skips the two hex digits, so with the loop increment three bytes are
					// consumed. Example: "a%20b+c" decodes to "a b c".
					posIn += 2;
	        count += 2;
	        strBytes[posOut] = (byte) c;
	        break;
	      default:
	      	strBytes[posOut] = strBytes[posIn];
	        break;
	    }
	    posIn++;
	    posOut++;
	  }
	  
	  String ret = null;
	  try
	  {
	    // The decoded bytes are read in encoding. If it is unsupported, the error is logged and
	    // null is returned.
	    ret = new String(strBytes, 0, posOut, encoding);
	  }
	  catch (UnsupportedEncodingException e)
	  {
		  Debug.log("Utils:urlDecode", e);
	  }
			return ret;
	}
	
	// Heuristic to figure out if we're looking at a Palm device. 
	public static boolean isPalm(HttpServletRequest req) {
		// getHeader returns null when the request has no User-Agent, and this call then throws
		// NullPointerException.
		return (req.getHeader("User-Agent").indexOf("PalmSource") != -1);
	}
		  
}
