/*
 * Checked exception carrying no message or cause, only its type.
 */
package com.zalbenia.mobile.exception;

public class TimeoutException extends Exception
{

    public TimeoutException()
    {
        super();
    }
}
