package com.zalbenia.mobile.utilss.json;

import com.zalbenia.mobile.exception.JsonSeriallizeException;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

public class JsonUtility
{
    /**
     * A new instance of the given class with each field set from the same-named key of the JSON
     * object; scalar values are coerced to the field's type, unknown keys are ignored and missing
     * keys leave the field's default. Null or blank text gives null; other text that is no JSON
     * object throws JsonSeriallizeException.
     */
    public static Object createStrongObjectFromJSON(Type type, String json)
    {
        if (json == null || json.trim().length() == 0)
            return null;
        try
        {
            JSONObject objJson = new JSONObject(json);
            Class<?> clazz = (Class<?>) type;
            Object obj = clazz.getDeclaredConstructor().newInstance();
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass())
            {
                for (Field field : c.getDeclaredFields())
                {
                    if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())
                            || !objJson.has(field.getName()) || objJson.isNull(field.getName()))
                        continue;
                    field.setAccessible(true);
                    field.set(obj, toFieldType(field.getType(), objJson.get(field.getName())));
                }
            }
            return obj;
        } catch (Exception ex)
        {
            throw new JsonSeriallizeException(ex);
        }
    }

    private static Object toFieldType(Class<?> type, Object value)
    {
        String text = String.valueOf(value);
        if (type == String.class)
            return text;
        if (type == int.class || type == Integer.class)
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text.trim());
        if (type == long.class || type == Long.class)
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text.trim());
        if (type == double.class || type == Double.class)
            return Double.parseDouble(text.trim());
        if (type == float.class || type == Float.class)
            return Float.parseFloat(text.trim());
        if (type == boolean.class || type == Boolean.class)
            return value instanceof Boolean ? value : "1".equals(text) || Boolean.parseBoolean(text);
        return value;
    }
}
