/*
 * Result record: state holds an HTTP status or a client-side code, and result holds its text.
 */
package com.zalbenia.mobile.net;

public class HttpCallResult
{
    public int state;
    public String result;
    public Object objReturnProperty;
}
