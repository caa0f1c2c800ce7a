package com.zalbenia.mobile.utilss;

import android.util.Log;

/**
 * Where the library writes its debug messages.
 */
public class RuntimeContext
{
    public static void writeDebugMsg(String tag, String msg)
    {
        Log.d(tag, msg);
    }
}
