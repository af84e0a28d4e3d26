package com.novell.vo.serviceProviders.web;

import javax.servlet.http.Cookie;

/**
 * A cookie class that maintains the expires on each cookie that is used in
 * portal.
 */
public class CookieEx extends Cookie
{
    /**
     * Expiry time for this cookie; -1 means no expiry has been set. The unit is whatever the
     * caller passes to setExpires.
     */
    private long    expires = -1; // expires time, -1 when not set.

    /**
      * Creates a CookieEx Cookie of the specified type.
      * @param name Cookie name
      * @param value Cookie value
    **/
    public CookieEx ( String name, String value )
    {
        super(name, value);
    }
    
    /**
      * Sets the expires for this cookie.
      * @param expire The expires time.
    **/
    public void setExpires ( long expire )
    {
        expires = expire;
    }
    
    /**
      * Gets the expires of this cookie.
      * @return The expires time for this cookie
    **/
    public long getExpires()
    {
        return expires;
    }
}
