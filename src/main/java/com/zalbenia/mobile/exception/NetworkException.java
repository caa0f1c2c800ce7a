/*
 * Checked exception from a cause or message; HttpUtility.readTextResponse throws it on length
 * mismatches.
 */
package com.zalbenia.mobile.exception;

public class NetworkException extends Exception
{
    private static final long serialVersionUID = -8409391872402225536L;

    public NetworkException(Exception ex)
    {
        super(ex);
    }

    public NetworkException(String errMessage)
    {
        super(errMessage);
    }
}
