package com.zalbenia.mobile.net.cookie;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Cookies by name; a later cookie of the same name replaces the earlier one.
 */
public class CookieJar
{
    private LinkedHashMap<String, Cookie> cookies = new LinkedHashMap<String, Cookie>();

    public void add(Cookie cookie)
    {
        cookies.remove(cookie.getName());
        cookies.put(cookie.getName(), cookie);
    }

    public Iterator iterator()
    {
        return cookies.values().iterator();
    }

    public int size()
    {
        return cookies.size();
    }

    /**
     * The text of the Cookie request header: "n1=v1; n2=v2".
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (Cookie cookie : cookies.values())
        {
            if (sb.length() > 0)
                sb.append("; ");
            sb.append(cookie.getName()).append('=').append(cookie.getValue());
        }
        return sb.toString();
    }
}
