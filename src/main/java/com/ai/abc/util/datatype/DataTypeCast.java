/*
 * Converts a value to a requested type, keeping it when already assignable and otherwise parsing
 * its trimmed text.
 */
package com.ai.abc.util.datatype;

import java.math.BigDecimal;

import org.springframework.util.ClassUtils;

public class DataTypeCast {
    // the value as the destination type: unchanged when the type takes it, else from its text to a String, number or boolean
    public static Object cast(Object value, Class<?> fromType, Class<?> toType)
    {
        if (null == value || ClassUtils.isAssignableValue(toType, value))
        {
            return value;
        }
        String text = String.valueOf(value).trim();
        // Primitive targets resolve to their wrappers, so int and Integer take the same branch.
        Class<?> type = ClassUtils.resolvePrimitiveIfNecessary(toType);
        if (type == String.class)
        {
            return text;
        }
        if (type == Boolean.class)
        {
            // True only for "true" in any case; any other text gives false.
            return Boolean.valueOf(text);
        }
        if (type == Integer.class)
        {
            // Parsing through BigDecimal lets decimal text reach Integer with the fraction cut
            // off, e.g. "12.9" -> 12.
            return new BigDecimal(text).intValue();
        }
        if (type == Long.class)
        {
            return new BigDecimal(text).longValue();
        }
        if (type == Double.class)
        {
            return Double.valueOf(text);
        }
        if (type == Float.class)
        {
            return Float.valueOf(text);
        }
        if (type == BigDecimal.class)
        {
            return new BigDecimal(text);
        }
        // Any other target type gets the original value back unconverted.
        return value;
    }
}
