package com.zalbenia.mobile.net.cookie;

import com.zalbenia.mobile.net.Header;
import com.zalbenia.mobile.net.HeaderEntry;
import com.zalbenia.mobile.net.HeaderUtils;

import java.net.HttpURLConnection;
import java.util.Iterator;

/**
 * Reads the cookies a response sets and sends a jar back with a request.
 */
public class CookieClient
{
    /**
     * Sets one Cookie request header; call before the connection is opened.
     */
    public void setCookies(HttpURLConnection conn, CookieJar jar)
    {
        Header header = new Header();
        header.add("Cookie", jar.toString());
        HeaderUtils.setHeaders(conn, header);
    }

    /**
     * Every Set-Cookie and Set-Cookie2 line of the response, in a new jar (empty if none).
     */
    public CookieJar getCookies(HttpURLConnection conn)
    {
        CookieJar jar = new CookieJar();
        Header header = HeaderUtils.extractHeaders(conn);
        for (Iterator iter = header.iterator(); iter.hasNext(); )
        {
            HeaderEntry he = (HeaderEntry) iter.next();
            if (!"Set-Cookie".equalsIgnoreCase(he.getKey()) && !"Set-Cookie2".equalsIgnoreCase(he.getKey()))
                continue;
            String[] parts = he.getValue().split(";");
            int eq = parts[0].indexOf('=');
            if (eq <= 0)
                continue;
            String domain = conn.getURL().getHost();
            for (int i = 1; i < parts.length; i++)
            {
                String attr = parts[i].trim();
                if (attr.regionMatches(true, 0, "domain=", 0, 7) && attr.length() > 7)
                    domain = attr.substring(7);
            }
            jar.add(new Cookie(parts[0].substring(0, eq).trim(), parts[0].substring(eq + 1).trim(), domain));
        }
        return jar;
    }
}
