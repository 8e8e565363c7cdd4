/*
 * Copies field values from one Java object into another according to a ClassMapping found for the
 * source object and the destination class name. The public methods load the mapping, then copy
 * iterates the field mappings and resolves source and destination fields through the inherited
 * findSourceField and findDestField. Each resolved pair goes to the field-level copy, which
 * converts mismatched types with DataTypeCast and applies defaults. That step routes list-to-list
 * fields to copyList, whose elements of a differing class are rebuilt by innerObjectConvert using
 * either the member's own mappings or DeepCopy.copySameNameFields.
 */
package com.ai.abc.apimapping.service;

import com.ai.abc.apimapping.model.ClassMapping;
import com.ai.abc.apimapping.model.ConstantFieldMapping;
import com.ai.abc.apimapping.model.CustomFieldMapping;
import com.ai.abc.apimapping.model.DestFieldMapping;
import com.ai.abc.apimapping.model.FieldMapping;
import com.ai.abc.util.DeepCopy;
import com.ai.abc.util.datatype.DataTypeCast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ObjectToObjectApiConvert extends AbstractInOutApiConvert {
    /**
     * When buildDestObj yields null, the input object itself becomes the destination, so mapped
     * values are written back onto inObject and it is returned; with no mapping at all, inObject
     * is returned unchanged.
     */
    public Object toDestObject(Object inObject, String destClassFullName) throws Exception
    {
        Object destObject = null;
        ClassMapping mapping = loadConfigFile(inObject, destClassFullName);
        if (null != mapping)
        {
            destObject = buildDestObj(mapping, inObject);
        }
        if (null == destObject)
        {
            destObject = inObject;
        }
        if (null != mapping)
        {
            copy(inObject, destObject, mapping.getFields());
        }
        return destObject;
    }

    /**
     * Fills a caller-supplied destination in place, looking the mapping up by its runtime class
     * name; destObject must be non-null.
     */
    public Object toDestObject(Object inObject, Object destObject) throws Exception
    {
        ClassMapping mapping = loadConfigFile(inObject, destObject.getClass().getName());
        if (null != mapping)
        {
            copy(inObject, destObject, mapping.getFields());
        }
        return destObject;
    }

    private void copy(Object source, Object dest, List<FieldMapping> fieldMappingList) throws Exception
    {
        for (FieldMapping fieldMapping : fieldMappingList)
        {
            // Constant and custom mappings are always processed; other mappings only when
            // hasFieldMapping is false for them.
            if ((fieldMapping instanceof ConstantFieldMapping) ||
                    (fieldMapping instanceof CustomFieldMapping) ||
                    !hasFieldMapping(fieldMapping, fieldMappingList))
            {
                Field sourceField = null;
                Field destField = null;
                Object targetSource = source;
                Object targetDest = dest;
                // The map carries the resolved source object, fields and destination object into
                // and back out of the two finder calls.
                Map<String, Object> sourceDestFieldMap = new HashMap<String, Object>();
                sourceDestFieldMap.put("targetSource", targetSource);
                sourceDestFieldMap.put("sourceField", sourceField);
                sourceDestFieldMap.put("targetDest", targetDest);
                sourceDestFieldMap.put("destField", destField);

                sourceDestFieldMap = findSourceField(fieldMapping, sourceDestFieldMap, null);
                sourceDestFieldMap = findDestField(fieldMapping, sourceDestFieldMap, null);

                targetSource = sourceDestFieldMap.get("targetSource");
                sourceField = (Field)sourceDestFieldMap.get("sourceField");
                targetDest = sourceDestFieldMap.get("targetDest");
                destField = (Field)sourceDestFieldMap.get("destField");

                // Static destination fields are never written, and pairs that did not resolve are
                // skipped.
                if (null != sourceField && null != destField && !Modifier.isStatic(destField.getModifiers()))
                {
                    copy(targetSource, targetDest, sourceField, destField, fieldMapping, fieldMappingList);
                }
            }
        }
    }

    private void copy(Object source, Object dest, Field sourceField, Field destField, DestFieldMapping destFieldMapping,
                      List<FieldMapping> fieldMappingList) throws Exception
    {
        sourceField.setAccessible(true);
        destField.setAccessible(true);
        // Element-wise copying happens only when both fields are declared as List; a List copied
        // to a non-List field goes through the scalar path and DataTypeCast.
        if (List.class.isAssignableFrom(sourceField.getType()) && List.class.isAssignableFrom(destField.getType()))
        {
            copyList(source, dest, sourceField, destField, destFieldMapping, fieldMappingList);
        }
        else
        {
            Object value = sourceField.get(source);
            if (value != null)
            {
                // The check uses declared field types, not the runtime value's class; e.g. an
                // Integer field copied to a String field is cast, while an Integer field copied to
                // an Object field is set directly.
                if (!destField.getType().isAssignableFrom(sourceField.getType()))
                {
                    value = DataTypeCast.cast(value, sourceField.getType(), destField.getType());
                }
                destField.set(dest, value);
            }
            else
            {
                // A null source value leaves the destination field as it is unless a non-blank
                // default exists, which is cast from String to the destination field's type.
                if (null != destFieldMapping)
                {
                    String defaultValue = destFieldMapping.getDefaultValue();
                    if (null != defaultValue && !defaultValue.trim().equals(""))
                    {
                        destField.set(dest, DataTypeCast.cast(defaultValue, String.class, destField.getType()));
                    }
                }
            }
        }
    }

    private void copyList(Object source, Object dest, Field sourceField, Field destField,
                          DestFieldMapping destFieldMapping, List<FieldMapping> fieldMappingList) throws Exception
    {
        List sourceList = (List)sourceField.get(source);
        // New elements are appended to the destination's existing list, so repeated copies
        // accumulate; a fresh ArrayList is used only when the field is null.
        List destList = null == destField.get(dest) ? new ArrayList() : (List)destField.get(dest);
        if (null != sourceList)
        {
            for (Object obj : sourceList)
            {
                if (obj != null && null != destList)
                {
                    // Both fields must be declared with a concrete class type argument such as
                    // List<Foo>; these casts fail for a raw List or a wildcard.
                    ParameterizedType classType = (ParameterizedType)destField.getGenericType();
                    Class<?> classInList = (Class<?>)(classType.getActualTypeArguments())[0];
                    ParameterizedType sourceClassType = (ParameterizedType)sourceField.getGenericType();
                    Class<?> sourceClassInList = (Class<?>)(sourceClassType.getActualTypeArguments())[0];
                    // With matching element classes both lists hold the same element instances;
                    // otherwise each element is rebuilt as classInList.
                    if (sourceClassInList.equals(classInList))
                    {
                        destList.add(obj);
                    }
                    else
                    {
                        Object newDest = innerObjectConvert(sourceField, obj, destField, null, classInList, destFieldMapping, fieldMappingList);
                        destList.add(newDest);
                    }

                }
            }
            // Not reached when the source list is null, so a null destination list then stays
            // null.
            destField.set(dest, destList);
        }
    }

    private Object innerObjectConvert(Field sourceField, Object inObject, Field destField, Object destObject,
                                      Class<?> destClass, DestFieldMapping destFieldMapping, List<FieldMapping> fieldMappingList) throws Exception
    {
        if (null == destObject)
        {
            // Building a fresh element reads the child class name from destFieldMapping, so it
            // must not be null on this path.
            destObject = buildDestObj(destClass, destFieldMapping.getChildClassFullName());
        }
        List<FieldMapping> newFieldMappings = getMemberObjectFieldMappings(fieldMappingList, sourceField.getName(), destField.getName());
        if (newFieldMappings.size() > 0)
        {
            copy(inObject, destObject, newFieldMappings);
        }
        else
        {
            DeepCopy.copySameNameFields(inObject, destObject);
        }
        return destObject;
    }

}
