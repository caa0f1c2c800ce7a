package com.zalbenia.mobile.utilss.reflection;

import java.lang.reflect.Type;

public class ReflectionUtils
{
    /**
     * The type JsonUtility builds: exactly the class given.
     */
    public static Type discoverType(Class<?> clazz)
    {
        return clazz;
    }
}
