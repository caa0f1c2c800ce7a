package com.zalbenia.mobile.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were put; a null value is sent as an empty one.
 */
public class RequestParams
{
    private LinkedHashMap<String, String> m_dicParams = new LinkedHashMap<String, String>();

    public void put(String key, String value)
    {
        m_dicParams.put(key, value);
    }

    /**
     * UTF-8 form encoding, "k1=v1&k2=v2", for request bodies and query strings alike.
     */
    public String toSimpleString()
    {
        StringBuilder sb = new StringBuilder();
        try
        {
            for (Map.Entry<String, String> entry : m_dicParams.entrySet())
            {
                if (sb.length() > 0)
                    sb.append('&');
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null)
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
