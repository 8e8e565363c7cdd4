/*
 * Copies field values by reflection from one object into another, matching by name through
 * PropertyUtil's superclass lookup; references are assigned as they are, so nested objects end up
 * shared.
 */
package com.ai.abc.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.springframework.util.ClassUtils;

public class DeepCopy {
    // copies each field of the source into the destination's field of the same name and a type that takes it
    public static void copySameNameFields(Object from, Object to) throws Exception
    {
        // Walks up from the source's class so inherited private fields are copied too.
        for (Class<?> current = from.getClass(); null != current; current = current.getSuperclass())
        {
            for (Field fromField : current.getDeclaredFields())
            {
                Field toField = PropertyUtil.findFieldByName(to.getClass(), fromField.getName());
                // Names the destination lacks are skipped, as are static fields on either side.
                if (null == toField || Modifier.isStatic(fromField.getModifiers()) || Modifier.isStatic(toField.getModifiers()))
                {
                    continue;
                }
                fromField.setAccessible(true);
                Object value = fromField.get(from);
                // Nulls never overwrite the destination, and values its field type cannot hold are
                // left out.
                if (null != value && ClassUtils.isAssignableValue(toField.getType(), value))
                {
                    toField.set(to, value);
                }
            }
        }
    }
}
