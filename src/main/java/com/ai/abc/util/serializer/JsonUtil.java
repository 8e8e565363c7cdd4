package com.ai.abc.util.serializer;

import org.json.JSONObject;

public class JsonUtil {
    // the value as text, numbers too; null when absent or empty
    public static String getNotEmptyStringValue(JSONObject json, String key)
    {
        String value = json.optString(key);
        return value.isEmpty() ? null : value;
    }

    // 0 when absent or empty
    public static int getIntValue(JSONObject json, String key)
    {
        return json.optInt(key);
    }

    // null when absent
    public static Object getValue(JSONObject json, String key)
    {
        Object value = json.opt(key);
        return JSONObject.NULL.equals(value) ? null : value;
    }
}
