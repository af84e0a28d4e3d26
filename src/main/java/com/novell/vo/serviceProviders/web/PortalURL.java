/*
 * Fetches web resources for a portal session through java.net.HttpURLConnection. Each request
 * carries header properties kept in the session, an optional Accept-Language value, and cookies
 * stored per domain in the session's "SESSION_COOKIES" table. openGet and openPost record the
 * request type and parameters in fields and then call the private openConnection. That method
 * checks BadDomainCache, lets a SecretStoreConnection provider supply the connection when it
 * claims the URL, writes any POST body, parses the status and follows 301/302 redirects itself.
 * Set-Cookie headers from each response become CookieEx objects saved in the session, so later
 * requests on the same session send them back. Most non-success statuses become PortalURLException
 * values, and openGet and redirects replace the url field, so one instance tracks one request at a
 * time.
 */
package com.novell.vo.serviceProviders.web;

import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;
import com.novell.vo.serviceProviders.BadDomainCache;
import com.novell.vo.sessionManager.PortalSession;

import java.io.CharArrayWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.http.Cookie;

public class PortalURL {
    /**
     * Current target address; openGet and every followed redirect replace it, so getRealURL
     * reports the last address actually requested.
     */
    protected URL url = null;
    private PortalSession currentSession;
    private String requestType = null; // POST or anything else = GET
    /**
     * "name=value" Strings set by openGet or openPost and read by buildQueryString; the public
     * openConnection variants clear it.
     */
    private Set gParams = null;
    /**
     * When set, sent as the Accept-Language header on every connection built by setURLValues.
     */
    private String gLanguages = null;
    /**
     * Passed unchanged to the URLProvider's doYouOwnThisURL and getConnection; constructors
     * without a tag leave it null.
     */
    private String gTag = null;
    /**
     * Tag passed to every Debug.log call in this class.
     */
    private static final String DT = "PortalURL";
    // Redirects followed for one request before it fails, as a loop of redirects never ends.
    private static final int MAX_REDIRECTS = 20;

    /*
     * This section is for HTTPS
     */
    static {
        // Both settings are process-wide: the protocol handler property and the default hostname
        // verifier apply to every later HTTPS connection in the JVM, not only to this class.
        System.setProperty("java.protocol.handler.pkgs", "javax.net.ssl");
        HttpsURLConnection.setDefaultHostnameVerifier(new PortalHostnameVerifier());
        // Builds and discards an HttpURLConnection to the loopback address; openConnection does
        // not contact the host, and any exception is dropped so class initialisation cannot fail
        // here.
        try {
            HttpURLConnection c = null;
            URL url = new URL("http://127.0.0.1");
            c = (HttpURLConnection) url.openConnection();
            c.disconnect();
        } catch(Exception drop){}
    }

    public PortalURL() {
    }

    public PortalURL(PortalSession session, String spec) throws IOException, PortalURLException {
        currentSession = session;
        url = new URL(fixup(spec));
    }

    private String fixup(String spec) {
		int idx = spec.indexOf("//") ;
		if (idx > 0) {
			idx = spec.indexOf("/",idx+2) ;
			if (idx == -1) {
				StringBuffer buff = new StringBuffer(spec).append("/") ;
				return new String(buff) ;
			}
		}
		return spec ;
    }

    /**
     * Takes the secret tag used by the URLProvider.
     */
    public PortalURL(PortalSession session, String secretTag, String spec) throws 
            IOException, PortalURLException {
        currentSession = session;
        url = new URL(fixup(spec));
        gTag = secretTag;
    }

    public PortalURL(PortalSession session, String secretTag, PortalURL context, String spec) throws
            IOException, PortalURLException {
        currentSession = session;
        // Resolves spec relative to the context's current address by java.net.URL rules, so a
        // context that was redirected resolves against its final location.
        url = new URL(context.getRealURL(),fixup(spec));
        gTag = secretTag;
    }

    public PortalURL(PortalSession session, String secretTag, String protocol, String host, int port,
            String file) throws IOException, PortalURLException {
        currentSession = session;
        url = new URL(protocol, host, port, file);
        gTag = secretTag;
    }

    public PortalURL(PortalSession session, String secretTag, String protocol, String host, 
                      String file) throws IOException, PortalURLException {
        currentSession = session;
        url = new URL(protocol, host, file);
        gTag = secretTag;
    }

    public int getPort() {
        return url.getPort();
    }

    public String getProtocol() {
        return url.getProtocol();
    }

    public String getHost() {
        return url.getHost();
    }

    public String getFile() {
        return url.getFile();
    }

    public String getRef() {
        return url.getRef();
    }

    /**
     * Equality and hashing delegate to java.net.URL, whose equals and hashCode may resolve host
     * names.
     */
    public boolean equals(Object obj) {
        return (obj instanceof PortalURL) && url.equals(((PortalURL) obj).getRealURL());
    }

    public int hashCode() {
        return url.hashCode();
    }

    public boolean sameFile(PortalURL other) {
        return url.sameFile(other.getRealURL());
    }

    public String toString() {
        return url.toString();
    }

    public String toExternalForm() {
        return url.toExternalForm();
    }

    /**
     * Opens a connection using the "POST" method to the URL and returns
     * an URLConnection Object.
     *
     * @param props name/value pairs to be passed along in the message
     *      body using the POST method.
     */
    public URLConnection openPost( Properties props) throws IOException,
            PortalURLException {
        // Delegates with no extra headers; the same holds for the three shorter open methods
        // below.
        return openPost( props, null) ;
    }

    /**
     * Opens a connection using the "POST" method to the URL and returns
     * an URLConnection Object.
     *
     * @param postParams Set of "name=value" Strings to be passed along in
     *      the message body using the POST method.
     */
    public URLConnection openPost(Set postParams) throws IOException, PortalURLException {
        return openPost( postParams, null) ;
    }

    /**
     * Opens a connection using the "GET" method to the URL and returns
     * an URLConnection Object.
     *
     * @param getParams Set of "name=value" Strings to be passed along in
     *      the query string using the GET method.
     */
    public URLConnection openGet(Set getParams) throws IOException, PortalURLException {
        return openGet( getParams, null) ;
    }

    /**
     * Opens a connection using the "GET" method to the URL and returns
     * an URLConnection Object.
     *
     * @param props name/value pairs to be passed along in the query
     *      string using the GET method.
     */
    public URLConnection openGet( Properties props) throws IOException,
            PortalURLException {
        return openGet( props, null) ;
    }

    /**
     * Opens a connection using the "POST" method to the URL and returns
     * an URLConnection Object.
     *
     * @param props name/value pairs to be passed along in the message
     *      body using the POST method.
     * @param postParams Header attributes which should be passed along
     *      with the request.
     */
    public URLConnection openPost( Properties props, Properties postParams) throws IOException,
            PortalURLException {
        // The Properties are turned into "name=value" Strings first, so both POST forms end up in
        // the Set variant.
        return openPost( convertPropertiesToSet(props), postParams) ;
    }

    /**
     * Opens a connection using the "POST" method to the URL and returns
     * an URLConnection Object.
     *
     * @param postParams Set of "name=value" Strings to be passed along in
     *      the message body using the POST method.
     * @param props Header attributes which should be passed along with
     *      the request.
     */
    public URLConnection openPost( Set postParams, Properties props) throws IOException,
            PortalURLException {
        // Type and parameters are stored before openConnection is called with dontResetGlobals
        // true, so they survive into attachPostInfo and into getNewURLCon during redirects.
        requestType = "POST" ;
        gParams = postParams ;
        return openConnection( props, true) ;
    }

	/**
	 * Percent-escapes only '/', '&', '?', ':' and '='; other characters are copied unchanged, so
	 * "a/b=c" becomes "a%2Fb%3Dc". A null source gives "".
	 */
	public static String convertParam(String source) throws IOException {
		CharArrayWriter tmp = new CharArrayWriter() ;
		if (source != null) {
			for (int i = 0; i < source.length(); i++) {
				char c = source.charAt(i);
				switch (c) {
					case '/':
						tmp.write("%2F");
						break ;
					case '&':
						tmp.write("%26");
						break ;
					case '?':
						tmp.write("%3F");
						break ;
					case ':':
						tmp.write("%3A");
						break ;
					case '=':
						tmp.write("%3D");
						break ;
					default:
						tmp.write(c);
				}
			}
		}
		String ret = tmp.toString();
		tmp.flush();
		tmp.close();

		return ret;
	}

    /**
     * Opens a connection using the "GET" method to the URL and returns
     * an URLConnection Object.
     *
     * @param getParams Set of "name=value" Strings to be passed along in
     *      the query string using the GET method.
     * @param props Header attributes which should be passed along with
     *      the request.
     */
    public URLConnection openGet( Set getParams, Properties props) throws IOException,
            PortalURLException {
        requestType = "GET" ;
        gParams = getParams ;
        StringBuffer newURL = new StringBuffer(url.toString()) ;
        if (gParams != null) {
            if (newURL.indexOf( "=") == -1) {
                newURL.append( '?') ;
            } else {
                newURL.append( '&') ;
            }
            newURL.append( buildQueryString()) ;
            url = new URL( newURL.toString()) ;
        }

        return openConnection( props, true) ;
    }

    /**
     * Opens a connection using the "GET" method to the URL and returns
     * an URLConnection Object.
     *
     * @param props name/value pairs to be passed along in the query
     *      string using the GET method.
     * @param postParams Header attributes which should be passed along
     *      with the request.
     */
    public URLConnection openGet( Properties props, Properties postParams) throws IOException,
            PortalURLException {
        return openGet( convertPropertiesToSet(props), postParams) ;
    }

    /**
     * Each property becomes a request header; setRequestProperty replaces an earlier value of the
     * same name, so later calls win.
     */
    private void setProperties(HttpURLConnection con, Properties props) {
        Enumeration e = props.propertyNames() ;
        String prop = null ;
        while(e.hasMoreElements()) {
            prop = (String) e.nextElement() ;
           con.setRequestProperty(prop,props.getProperty(prop)) ;
        }
    }

    private void setURLValues(HttpURLConnection con, Properties props) {
		// This static switch turns off automatic redirects for every HttpURLConnection created
		// afterwards in the JVM. openConnection relies on it to see each 301/302 itself and store
		// that hop's cookies.
		HttpURLConnection.setFollowRedirects(false);
		// Order matters: session headers first, then Accept-Language, then cookies, and the
		// caller's props last. A caller header with the same name therefore overrides the others.
		Properties headerProps = (Properties) currentSession.getAttribute("REQUEST_HEADER") ;

		if (headerProps != null) {
			setProperties(con, headerProps) ;
		}
		if (gLanguages != null) {
			con.setRequestProperty( "Accept-Language", gLanguages) ;
		}
		addCookies( con) ;

        if (props != null) {
            setProperties(con, props) ;
        }
    }

    /**
     * Does nothing unless requestType is "POST". It must run before the response is read, since
     * writing the body sends the request; write errors are logged and not thrown.
     */
    private void attachPostInfo(HttpURLConnection con) {
        if ((requestType != null) && requestType.equals( "POST")) {
            try {
                con.setRequestMethod( "POST") ;
            } catch (Exception e) {
				Debug.log(DT, 1, e);
			}

            StringBuffer postParams = buildQueryString() ;
            if (postParams.length() != 0) {
                try {
                    con.setDoOutput( true) ;
                    DataOutputStream out = new DataOutputStream( con.getOutputStream()) ;
                    // writeBytes keeps only the low byte of each char; the values are URL-encoded
                    // by buildQueryString, but parameter names are written as given.
                    out.writeBytes( postParams.toString()) ;
                    out.flush() ;
                    out.close() ;
                } catch (IOException e) {
                	Debug.log(DT, 1, e);
				}
            }
        }
    }

    /**
     * Walks headers by index until getHeaderField returns null. Index 0 is the status line, with a
     * null key. Only set-cookie headers, matched case-insensitively, are parsed and handed to
     * saveCookie.
     */
    private void updateCookieValues( HttpURLConnection con) {
        int c = 0 ;

        String headerValue = con.getHeaderField( c) ;
        String headerKey = con.getHeaderFieldKey( c) ;
        int start = 0 ;
        int end = 0 ;
        while (headerValue != null) {
            if ((headerKey != null) && headerKey.equalsIgnoreCase( "set-cookie")) {
                // Need to process the cookie attributes.
                end = headerValue.indexOf( ";") ;
                if (end < 0) {
                    end = headerValue.length() ;
                }
                // Name is the text before the first "=", value runs to the first ";": "sid=abc;
                // path=/app; domain=.ex.com" gives name "sid" and value "abc".
                CookieEx cookie = new CookieEx( headerValue.substring( 0, headerValue.indexOf( "=")),
                        headerValue.substring( headerValue.indexOf( "=") + 1, end)) ;

                // Cycle through all attributes of the cookie
                start = headerValue.indexOf( "domain") ;
                if (start > 0) {
                    end = headerValue.indexOf( "=", start) ;
                    start = headerValue.indexOf( ";", start) ;
                    if (start == -1) {
                        start = headerValue.length() ;
                    }
                    // The value lies between the "=" after the keyword and the next ";" or the
                    // end, so the earlier example yields domain ".ex.com".
                    cookie.setDomain( headerValue.substring( end + 1, start)) ;
                }
                start = headerValue.indexOf( "path") ;
                if( -1 == start)
                {
                    start = headerValue.indexOf("Path");
                }
                if (start > 0) {
                    end = headerValue.indexOf( "=", start) ;
                    start = headerValue.indexOf( ";", start) ;
                    if (start == -1) {
                        start = headerValue.length() ;
                    }
                    cookie.setPath( headerValue.substring( end + 1, start)) ;
                } else {
                    String savedURL = url.toString() ;
                    if ((savedURL != null) 
			&&
                        (savedURL.indexOf( "/") != savedURL.lastIndexOf( "/"))) {
                        cookie.setPath(
                            savedURL.substring( 0, savedURL.lastIndexOf( "/"))) ;
                    } else {
                        cookie.setPath( "/") ;
                    }
                }

                start = headerValue.indexOf( "expires") ;
                if( -1 == start)
                {
                	start = headerValue.indexOf("Expires");
                }
                if (start > 0) {
                    end = headerValue.indexOf( "=", start) ;
                    start = headerValue.indexOf( ";", start) ;
                    if (start == -1) {
                        start = headerValue.length() ;
                    }
                    try {
                        // Expects the "Weekday, dd-Mon-yyyy hh:mm:ss zone" form. A date that does
                        // not parse is logged at level 3 and the cookie keeps its existing expiry.
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "EEEEEEEEE, dd-MMM-yyyy hh:mm:ss zzz") ;
                        Date theDate = formatter.parse( headerValue.substring( end + 1,
                                start)) ;
                        cookie.setExpires( theDate.getTime()) ;
                        if (Debug.isLoggable(3)) {
                        	Debug.log(3,"PortalURL","Date: " + theDate.toString()) ;
						}
                    } catch (Exception e) {
                    	Debug.log(DT, 3, e);
					}
                }
                saveCookie( currentSession, con, cookie) ;
            }
            c++ ;
            headerValue = con.getHeaderField( c) ;
            headerKey = con.getHeaderFieldKey( c) ;
        }
    }

    /**
     * Clears requestType and gParams, so a plain call sends a request with no parameters and no
     * body.
     */
    public URLConnection openConnection() throws IOException, PortalURLException {
        return openConnection(null, false) ;
    }

    public URLConnection openConnection( Properties props) throws IOException,
            PortalURLException {
        return openConnection( props, false) ;
    }

    /**
     * Each call builds a fresh connection to the current url. The method is set only when a
     * request type is known, and headers and cookies are then added through setURLValues.
     */
    private HttpURLConnection getNewURLCon( Properties props) throws IOException {
        HttpURLConnection rc = (HttpURLConnection) url.openConnection() ;
        if (requestType != null) {
            rc.setRequestMethod( requestType) ;
        }
        setURLValues( rc, props) ;
        return rc ;
    }

    /**
     * Returns the connection after it has been sent and its final status checked. Redirects are
     * followed here, and response cookies are stored before returning or throwing.
     */
    private URLConnection openConnection(Properties props, boolean dontResetGlobals)
                            throws IOException, PortalURLException {
        URLConnection rc = null ;
        HttpURLConnection nullRC = null ;
        HttpURLConnection notNullRC = null ;

        // A host already in BadDomainCache fails at once with SERVICE_UNAVAILABLE before any
        // network traffic.
        if (BadDomainCache.isDomainBad(url.getHost())) {
            throw new PortalURLException(PortalURLException.SERVICE_UNAVAILABLE) ;
        }

        if (!dontResetGlobals) {
            requestType = null ;
            gParams = null ;
        }

		// The provider first decides whether it handles this URL for the session and tag. When it
		// returns a connection, the POST body goes to nullRC, the connection passed to it; when it
		// returns null, that prepared connection is disconnected and a plain one is built.
		URLProvider urlProvider = new SecretStoreConnection();

		if (urlProvider.doYouOwnThisURL(currentSession, url, gTag)) {
			nullRC = getNewURLCon( props) ;
			rc = (HttpURLConnection) urlProvider.getConnection(currentSession, 
						nullRC, gTag);
			if (rc != null) {
				attachPostInfo( nullRC) ;
			}
		}
		if (rc == null) {
			if (nullRC != null) {
				nullRC.disconnect() ;
			}
			rc = getNewURLCon( props) ;
			attachPostInfo( (HttpURLConnection) rc) ;
		}

		int retVal = 0;
		// Reading header 0 sends the request. The code is taken from the three characters after
		// the spaces that follow the first space, so "HTTP/1.1 302 Found" gives 302; a parse
		// failure leaves 0, which reaches the default branch.
		String status = rc.getHeaderField( 0);
		if (status == null) {
			retVal = ((HttpURLConnection) rc).getResponseCode();
		} else {
			try {
				int space = status.indexOf(' ');
				// Skip the spaces in front of the status code.
				while (status.charAt(space) == ' ') {
					space++;
				}
				retVal = Integer.parseInt(status.substring(space, space + 3));
			} catch (Exception e) {
			}
		}
switch_label:
        switch (retVal){
            // 200 passes, and so does -1, which getResponseCode returns when the response is not
            // valid HTTP.
            case 200:
            case -1:
                break switch_label;
            case 302:
            case 301: {
                // On each hop, the current response's cookies are stored before its Location
                // header is followed, so cookies set by intermediate redirects are kept.
                int redirects = 0;
                do {
                        if (++redirects > MAX_REDIRECTS) {
                            throw new PortalURLException(
                                PortalURLException.UNKNOWN_CONNECTION_FAILURE + " :" + String.valueOf(retVal)) ;
                        }
                        updateCookieValues( (HttpURLConnection) rc) ;
                        String newURL = rc.getHeaderField( "Location") ;
                        if ((newURL.length() < 5)
				|| 
			(!newURL.substring(0, 4).equals("http"))) {
                            if ((newURL.substring(0, 1).equals("/"))
				||
				(newURL.substring(0, 1).equals("\\"))) {
				StringBuffer tmp = new StringBuffer();
				tmp.append(url.getProtocol());
				tmp.append("://");
				tmp.append(url.getHost());
				if (url.getPort() != -1) {
					tmp.append(":");
					tmp.append(url.getPort());
				}
				if (newURL.length() > 1) {
					tmp.append(newURL);
				}
				url = new URL(tmp.toString());
                            } else {
				if (url.getRef() != null) {
					// Just append the new directory string
					StringBuffer tmp = new StringBuffer();
					tmp.append(url.getRef());
					tmp.append("/");
					tmp.append(newURL);
					url = new URL(tmp.toString());
				} else {
					if ( url.getFile( ) != null ) {
						int index = url.getFile().lastIndexOf("/");
						if (index != -1) {
							StringBuffer tmp = new StringBuffer();
							tmp.append(url.getProtocol());
							tmp.append("://");
							tmp.append(url.getHost());
							tmp.append(url.getFile().substring(0, index));
							tmp.append("/");
							tmp.append(newURL);
							url = new URL(tmp.toString());
						} else {
							StringBuffer tmp = new StringBuffer();
							tmp.append(url.getProtocol());
							tmp.append("://");
							tmp.append(url.getHost());
							tmp.append("/");
							tmp.append(newURL);
							url = new URL(tmp.toString());
						}
					} else {
						StringBuffer tmp = new StringBuffer();
						tmp.append(url.getProtocol());
						tmp.append("://");
						tmp.append(url.getHost());
						tmp.append("/");
						tmp.append(newURL);
						url = new URL(tmp.toString());
					}
				}
                            }
                        } else {
				// Means a true redirect, use it.
				url = new URL(newURL);
                        }

			// Every redirect target is checked against BadDomainCache again, so a hop to a known
			// bad host stops the request.
			if (BadDomainCache.isDomainBad(url.getHost())) {
				throw new PortalURLException(PortalURLException.SERVICE_UNAVAILABLE) ;
			}

			if (urlProvider.doYouOwnThisURL(currentSession, url, gTag)) {
				Debug.log(DT,3,"Adding BASIC during Redirect");
				Debug.log(DT,3,url.getHost() + url.getPath());
				notNullRC = getNewURLCon( props) ;
				rc = (HttpURLConnection) urlProvider.getConnection(currentSession, 
						notNullRC, gTag);
				if (rc != null) {
					attachPostInfo( notNullRC) ;
				}
			} else {
				// This branch sets neither a request method nor a body, so the hop goes out with
				// the connection's default GET.
				rc = (HttpURLConnection) url.openConnection() ;
				setURLValues( (HttpURLConnection) rc, props) ;
			}
			// notNullRC is set here because a null rc can only come from the provider branch
			// above.
			if (rc == null) {
				notNullRC.disconnect() ;
				rc = getNewURLCon( props) ;
				attachPostInfo( (HttpURLConnection) rc) ;
			}

						// getResponseCode sends the hop's request, and the loop repeats while the
						// answer is another 301 or 302.
						retVal = ((HttpURLConnection) rc).getResponseCode() ;

		} while ((retVal == 302) || (retVal == 301)) ;


                // After the redirects, only a final 401 throws; any other final code leaves the
                // switch and its connection is returned.
                if  ((retVal == 401)) {
                    Debug.log(DT, 3, "Throwing 401");
                    updateCookieValues( (HttpURLConnection) rc) ;
                    throw new PortalURLException(PortalURLException.BASIC_REQUIRED) ;
                }
                break switch_label;
            }
            case 401: {
                updateCookieValues( (HttpURLConnection) rc) ;
                throw new PortalURLException(PortalURLException.BASIC_REQUIRED) ;
            }
            // 304 still stores the response's cookies before PAGE_NOT_MODIFIED is thrown.
            case 304: {
                updateCookieValues( (HttpURLConnection) rc) ;
                Debug.log(DT, 3, "Throwing 304");
                throw new PortalURLException(PortalURLException.PAGE_NOT_MODIFIED) ;
            }
            default: {
                // Codes below 200, including 0 from an unparsed status line, and codes of 500 or
                // more mark the host bad, so later requests fail fast. Other 3xx and 4xx codes
                // only throw.
                if (retVal < 200 || retVal >= 500) {
                    BadDomainCache.addBadDomain(url.getHost()) ;
                }
                Debug.log(DT, 1, "Connect to " + url.getHost() + " failed: "
				+ retVal) ;
                throw new PortalURLException(
                    PortalURLException.UNKNOWN_CONNECTION_FAILURE + " :" + 
		    String.valueOf(retVal)) ;
            }
        }

        // Stores the cookies of the returned response; after redirects this is the final hop's
        // response.
        if (rc != null) {
            updateCookieValues( (HttpURLConnection) rc) ;
        }

        return rc ;
    }

    /**
     * Goes through the public openConnection, so requestType and gParams are cleared first.
     */
    public InputStream openStream() throws IOException, PortalURLException {
        URLConnection con = openConnection() ;
        if (con != null) {
            return con.getInputStream() ;
        } else {
            return null ;
        }
    }

    public Object getContent() throws IOException, PortalURLException {
        return openConnection().getContent() ;
    }

    public URL getRealURL() {
        return url ;
    }

    public void setLanguages(String language) {
        gLanguages = language;
    }

    public Vector getCookies() {
        CookieEx cookie = null ;
        Vector ret = new Vector() ;
        String usedURL = getHost() ;
        Vector vect = getUrlCookies( usedURL) ;
        int i = 0 ;
        if (vect == null) {
            return ret ;
        }
        long curTime = (new Date( System.currentTimeMillis())).getTime() ;
        while (true) {
            if (vect != null) {
                Enumeration e = vect.elements() ;
                while (e.hasMoreElements()) {
                    cookie = (CookieEx) e.nextElement() ;
                    // A positive expiry earlier than the current time counts as expired; zero or
                    // negative values are always returned.
                    if ((cookie.getExpires() > 0L)
                            && ((curTime - cookie.getExpires()) > 0)) {
                        Debug.log(DT, 3, "Cookie Expired");
                    } else {
                        ret.addElement( cookie) ;
                    }
                }
            }
            i = usedURL.indexOf( ".") ;
            if (i == 0) {
                i = usedURL.indexOf( ".", 1) ;
            }
            if (i == -1) {
                break;
            }
            usedURL = usedURL.substring( i, usedURL.length()) ;
            vect = getUrlCookies( usedURL) ;
        }
        return ret ;
    }

    /**
     * Removes only the entry keyed by the exact host, so cookies stored under parent domains stay.
     * The table read belongs to this object's session; the session argument is only checked for
     * null.
     */
    public void removeURLCookies(PortalSession session, PortalURL url) {
		if (session == null || url == null)		return;
		String key = url.getHost();
		if (key == null)		return;

		Hashtable urlCookies = (Hashtable)currentSession.getAttribute("SESSION_COOKIES") ;
		if (urlCookies != null) {
			urlCookies.remove(key);
		}
    }

    /**
     * Case-insensitive and ignores one leading dot: "a.ex.com" matches ".ex.com" and "ex.com", but
     * "badex.com" does not match "ex.com".
     */
    private static boolean domainMatches(String host, String domain) {
        String h = host.toLowerCase() ;
        String d = domain.toLowerCase() ;
        if (d.startsWith(".")) {
            d = d.substring(1) ;
        }
        return h.equals(d) || h.endsWith("." + d) ;
    }

    /**
     * A cookie without a domain attribute is keyed by the current url host. One with a domain is
     * kept only if that domain matches the host of the connection that set it, and it is keyed by
     * the domain text as given, e.g. ".ex.com".
     */
    private void saveCookie(PortalSession currentSession, URLConnection con, CookieEx cookie) {
		if (Debug.isLoggable(3)) {
			Debug.log(3,DT," Saving Cookie: " + cookie.getName()) ;
			Debug.log(3,DT,"        Domain: " + cookie.getDomain()) ;
			Debug.log(3,DT,"       Expires: " + cookie.getExpires()) ;
			Debug.log(3,DT,"          Path: " + cookie.getPath()) ;
		}
		String domain = null ;

		domain = cookie.getDomain() ;
		if (domain == null) {
			domain = url.getHost() ;
		} else {
			if (!domainMatches(con.getURL().getHost(), domain)) {
				return ;
			}
		}

		Vector vect = getUrlCookies( domain) ;
		if (vect != null) {
			Enumeration e = vect.elements() ;
			CookieEx temp = null ;
			while (e.hasMoreElements()) {
				temp = (CookieEx) e.nextElement() ;
				Debug.log(DT,3,"Comparing " + cookie.getName() +" to " + temp.getName() ) ;
				// A stored cookie with the same name and path, compared case-insensitively, is
				// updated in place: value, comment and expiry are copied, while its domain and
				// path stay as they were.
				if (cookie.getName().equalsIgnoreCase( 
					temp.getName()) && cookie.getPath().equalsIgnoreCase( 
					temp.getPath()) ) {
					Debug.log(DT, 3, "Updating Cookie Attributes");
					temp.setValue( cookie.getValue()) ;
					temp.setComment( cookie.getComment()) ;
					temp.setExpires( cookie.getExpires()) ;
					return ;
				}
			}
		}
		if (vect != null) {
			vect.addElement( cookie) ;
		} else {
			vect = new Vector() ;
			vect.addElement( cookie) ;
			Hashtable cookies = null ;

			cookies = (Hashtable) currentSession.getAttribute("SESSION_COOKIES") ;

			if (cookies == null) {
				cookies = new Hashtable() ;
				currentSession.setAttribute("SESSION_COOKIES",cookies) ;
			}
			cookies.put( domain, vect) ;
		}
    }

    /**
     * Returns null both when the session has no cookie table and when the domain has no entry;
     * callers test for null.
     */
    private Vector getUrlCookies(String domain) {
        Vector vect = null ;
        Hashtable cookies = null ;

		cookies = (Hashtable)currentSession.getAttribute("SESSION_COOKIES") ;
		if (cookies != null) {
			vect = (Vector) cookies.get( domain) ;
			if (vect != null) {
				return vect ;
			}
		}
		return null ;
    }

    /**
     * Uses the same suffix walk as getCookies. It sends cookies whose expiry is -1 or not yet
     * passed, and whose path, when set, occurs anywhere in the connection's URL text, joined as
     * "name=value" with "; ".
     */
    private void addCookies(URLConnection con) {
        StringBuffer cookieString = new StringBuffer() ;
        Vector vect = null ;
        CookieEx cookie ;

        String s = null ;
        s = url.getHost() ;
        vect = getUrlCookies( s) ;
        int i = 0 ;
        boolean first = true ;

        long date = System.currentTimeMillis() ;

        while (true) {
            if (vect != null) {
                Enumeration e = vect.elements() ;
                while (e.hasMoreElements()) {
                    cookie = (CookieEx) e.nextElement() ;
					if (Debug.isLoggable(3)) {
						Debug.log(3,DT,"Testing :Cookie: " + cookie.getName()) ;
						Debug.log(3,DT,"        :Domain: " + cookie.getDomain()) ;
						Debug.log(3,DT,"        :Expires: " + cookie.getExpires()) ;
						Debug.log(3,DT,"        :Path: " + cookie.getPath()) ;
					}
                    long date2 = cookie.getExpires() ;
					if (date2 == -1
						|| // return never expiring
					    (date2 - date >= 0)) {
						if (cookie.getPath() != null) {
							if (con.getURL().toString().indexOf( 
									cookie.getPath()) >= 0) {
								StringBuffer tmp = new StringBuffer() ;

								tmp.append(cookie.getName()) ;
								tmp.append("=") ;
								tmp.append(cookie.getValue()) ;
								if (first) {
									cookieString.append( tmp.toString()) ;
									first = false ;
								} else {
									cookieString.append( "; ") ;
									cookieString.append( tmp.toString()) ;
								}
							}
						} else {
							StringBuffer tmp = new StringBuffer() ;

							tmp.append(cookie.getName()) ;
							tmp.append("=") ;
							tmp.append(cookie.getValue()) ;
							if (first) {
								cookieString.append( tmp.toString()) ;
								first = false ;
							} else {
								cookieString.append( "; ") ;
								cookieString.append( tmp.toString()) ;
							}
						}
					}
                }
            }

            i = s.indexOf( ".") ;
            if (i == 0) {
                i = s.indexOf( ".", 1) ;
            }
            if (i == -1) {
                    break;
            }
            s = s.substring( i, s.length()) ;
            vect = getUrlCookies( s) ;
        }
		// This allows the client to send a copy of their own cookie through
		// the proxy.
		if ((ConfigManager.getPortalSettings( "System.PassBrowserCookie") != null) && (currentSession.getAttribute("BROWSER_COOKIES") != null)) {
			String [] str = ConfigManager.getPortalSettings("System.PassBrowserCookie") ;
			Cookie [] bCookies = (Cookie[])currentSession.getAttribute("BROWSER_COOKIES") ;

			for(int t=0; t<str.length; t++) {
				String cookieFilter = str[t] ;
				for (int p=0; p < bCookies.length; p++) {
					Cookie passCk = bCookies[p] ;
					if (cookieFilter.equalsIgnoreCase(passCk.getName())) {
						if (first) {
							cookieString.append(passCk.getName()) ;
							cookieString.append("=") ;
							cookieString.append(passCk.getValue()) ;
							first = false ;
						} else {
							cookieString.append("; ") ;
							cookieString.append(passCk.getName()) ;
							cookieString.append("=") ;
							cookieString.append(passCk.getValue()) ;
						}
					}
				}
			}
		}
		// The Cookie header is set only when at least one pair was built, since any pair is longer
		// than one character.
		if ((cookieString != null) && (cookieString.length() > 1)) {
			con.setRequestProperty( "Cookie", cookieString.toString());
			if (Debug.isLoggable(3)) {
				Debug.log(3,DT, "Adding Cookies to PortalURL Request to " + s.toString());
			}
		}
    }

    // Helper method for converting a Properties Object to a Set Object
    private Set convertPropertiesToSet(Properties props) {
        // We need to change the Properties Object to be a Set of Strings each having a name=value format
        if (props == null) {
            // A null Properties gives a null Set, so openGet adds no query string and openPost
            // sends no body.
            return null ;
        }

        // HashSet order is unspecified, so the order of parameters in the query string or body is
        // arbitrary.
        Set s = new HashSet() ;

        Enumeration e = props.propertyNames() ;
        String tempName = null ;
        String value = null ;

        while (e.hasMoreElements()) {
            tempName = (String) e.nextElement() ;
            value = props.getProperty( tempName) ;
            s.add( new StringBuffer().append( tempName).append( '=').
                    append( value).toString()) ;
        }

        return s ;
    }

    /**
     * Each String with an "=" is split at its first "=": the name is copied as given and the rest
     * is URL-encoded as UTF-8, so "q=a b&c" gives "q=a+b%26c". Other elements are skipped.
     */
    private StringBuffer buildQueryString() {
        StringBuffer qs = new StringBuffer() ;

        if (gParams != null) {
            Iterator si = gParams.iterator() ;

            Object tempObj = null ;
            int index = -1 ;
            String t = null ;

            while (si.hasNext()) {
                tempObj = si.next() ;
                if (tempObj instanceof String) {
                    t = (String) tempObj ;
                    index = t.indexOf( '=') ;
                    if (index != -1) {
                        qs.append( t.substring( 0, index)).append( '=') ;
                        try {
                            qs.append( URLEncoder.encode( t.substring( index +
                                    1, t.length()), "UTF-8")) ;
                        } catch (UnsupportedEncodingException ue) {
                            // Falls back to the platform default encoding; this path runs only if
                            // the UTF-8 name is rejected.
                            qs.append( URLEncoder.encode( t.substring( index +
                                    1, t.length()))) ;
                            Debug.log(DT, ue) ;
                        }
                        if (si.hasNext()) {
                            qs.append( '&') ;
                        }
                    }
                }
            }
        }
        return qs ;
    }
}
