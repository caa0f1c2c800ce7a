package com.zalbenia.mobile.net.cookie;

/**
 * A cookie as a response set it; the domain falls back to the host that sent it.
 */
public class Cookie
{
    private String name;
    private String value;
    private String domain;

    public Cookie(String name, String value, String domain)
    {
        this.name = name;
        this.value = value;
        this.domain = domain;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public String getDomain()
    {
        return domain;
    }
}
