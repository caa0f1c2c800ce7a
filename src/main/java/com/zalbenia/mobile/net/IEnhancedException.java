/*
 * Contract for exceptions exposing their origin class and method, a code, data and a cause.
 */
package com.zalbenia.mobile.net;

public interface IEnhancedException
{
    String getOriginClass();

    String getOriginMethod();

    String getCode();

    Object getDataObject();

    Exception getCausalException();

    void removeDataObject();
}
