package com.zalbenia.mobile.net;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A status line and the keyed header entries, in the order they were added; keys may repeat.
 */
public class Header
{
    private String topLine;
    private ArrayList<HeaderEntry> entries = new ArrayList<HeaderEntry>();

    public void setTopLine(String topLine)
    {
        this.topLine = topLine;
    }

    public void add(String key, String value)
    {
        entries.add(new HeaderEntry(key, value));
    }

    public boolean isEmpty()
    {
        return entries.isEmpty();
    }

    public Iterator iterator()
    {
        return entries.iterator();
    }
}
