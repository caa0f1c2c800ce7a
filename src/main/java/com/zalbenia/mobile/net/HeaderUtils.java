package com.zalbenia.mobile.net;

import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Iterator;

/**
 * Utility class to transfer header from/to URLconnection.
 */
public final class HeaderUtils
{
    private HeaderUtils() {
    }

    /**
     * Extract header from a URLConnection object.
     *
     * @exception IllegalArgumentException
     *        When null URLConnection object is passed.
     * @param  uc | Not null URLConnection object.
     * @return Header object extracted.
     */
    public static Header extractHeaders(URLConnection uc) {
        if (uc == null)
            throw new IllegalArgumentException("Null URLConnection");

        Header h = new Header();
        // Index 0 is the keyless status line, e.g. "HTTP/1.1 200 OK", so it is kept apart from
        // keyed entries.
        h.setTopLine(uc.getHeaderField(0));
        // The first null key ends the scan.
        for (int i = 1; uc.getHeaderFieldKey(i) != null; ++i)
            h.add(uc.getHeaderFieldKey(i), uc.getHeaderField(i));

        return h;
    }

    /**
     * Set header to a URLConnection.
     *
     * @exception IllegalArgumentException
     *        When null URLConnection object is passed.
     * @param  uc | Not null URLConnection object.
     * @param  h  | Header object; nothing is set when null or empty.
     */
    public static void setHeaders(URLConnection uc, Header h) {
        if (uc == null)
            throw new IllegalArgumentException("Null URLConnection");
        if (h == null || h.isEmpty())
            return;

        HeaderEntry he;
        for (Iterator iter = h.iterator(); iter.hasNext(); ) {
            he = (HeaderEntry)iter.next();
            // setRequestProperty replaces an earlier value, so for a repeated key only the last is
            // sent.
            uc.setRequestProperty(he.getKey(), he.getValue());
        }
    }
    
    
    /**
     * Picked at compile time when the argument's static type is HttpURLConnection.
     */
    public static void setHeaders(HttpURLConnection uc, Header h) {
        if (uc == null)
            throw new IllegalArgumentException("Null URLConnection");
        if (h == null || h.isEmpty())
            return;

        HeaderEntry he;
        for (Iterator iter = h.iterator(); iter.hasNext(); ) {
            he = (HeaderEntry)iter.next();
            // addRequestProperty keeps every value, so repeated keys are all sent.
            uc.addRequestProperty(he.getKey(), he.getValue());
        }
    }
    
}
