/*
 * Holds one header key and its value, fixed at construction. Header keeps these in the order
 * added, and CookieClient reads them back by key.
 */
package com.zalbenia.mobile.net;

/**
 * One keyed header line.
 */
public class HeaderEntry
{
    private String key;
    private String value;

    public HeaderEntry(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }
}
