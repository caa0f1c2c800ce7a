package com.zalbenia.mobile.utilss;

public class StringHelper
{
    /**
     * True when s holds more than white space.
     */
    public static boolean isNotBlank(String s)
    {
        return s != null && s.trim().length() > 0;
    }
}
