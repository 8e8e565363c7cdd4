package com.ai.abc.util;

import java.lang.reflect.Field;

public class PropertyUtil {
    // the field declared by the class or one of its superclasses, made accessible; null when there is none
    public static Field findFieldByName(Class<?> clazz, String fieldName)
    {
        for (Class<?> current = clazz; null != current; current = current.getSuperclass())
        {
            try
            {
                Field field = current.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            }
            catch (NoSuchFieldException e)
            {
                // look in the superclass
            }
        }
        return null;
    }
}
