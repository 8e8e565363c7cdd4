/*
 * Serializes a Java object into a JSON string according to a ClassMapping loaded for the object
 * and a target type name, optionally merging the result into existing JSON content. Each public
 * entry point loads the mapping, then copy walks its field mappings, using the inherited
 * findSourceField and findDestField to resolve the source object, source Field, destination
 * JSONObject and destination key. copyToJson writes scalar values or defaults. List fields named
 * in the mapping's JSON list names go to copyToJsonList, which converts complex elements through
 * innerObjectConvert. innerObjectConvert recurses into copy with the member's own mappings, or
 * serializes the element with Jackson when there are none.
 */
package com.ai.abc.apimapping.service;

import com.ai.abc.apimapping.model.ClassMapping;
import com.ai.abc.apimapping.model.ConstantFieldMapping;
import com.ai.abc.apimapping.model.CustomFieldMapping;
import com.ai.abc.apimapping.model.DestFieldMapping;
import com.ai.abc.apimapping.model.FieldMapping;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class ObjectToJsonApiConvert extends AbstractInOutApiConvert {
    /**
     * Returns the input JSON unchanged, possibly null, when no mapping is loaded; otherwise keys
     * written by the mapping overwrite same-named keys in the parsed content while other keys are
     * kept.
     */
    public String objectToJson(Object inObject, String jsonTypeFullName, String jsonContentString) throws Exception
    {
        ClassMapping mapping = loadConfigFile(inObject, jsonTypeFullName);
        if (null != mapping)
        {
            // Null or empty content is treated as an empty object so the JSONObject constructor
            // has something to parse.
            if (null == jsonContentString || jsonContentString.isEmpty())
            {
                jsonContentString = "{}";
            }
            JSONObject destJsonObj = new JSONObject(jsonContentString);
            copy(inObject, destJsonObj, mapping.getFields(), mapping.getJsonListFieldNames());

            jsonContentString = destJsonObj.toString();
        }
        return jsonContentString;
    }

    /**
     * Unlike the three-argument form, returns null rather than an empty object when no mapping is
     * found.
     */
    public String objectToJson(Object inObject, String jsonTypeFullName) throws Exception
    {
        String jsonContentString = null;
        ClassMapping mapping = loadConfigFile(inObject, jsonTypeFullName);
        if (null != mapping)
        {
            JSONObject destJsonObj = new JSONObject();
            copy(inObject, destJsonObj, mapping.getFields(), mapping.getJsonListFieldNames());

            jsonContentString = destJsonObj.toString();
        }
        return jsonContentString;
    }

    private void copy(Object source, JSONObject jsonObjDest, List<FieldMapping> fieldMappingList, List<String> jsonListFieldNames) throws Exception
    {
        for (FieldMapping fieldMapping : fieldMappingList)
        {
            // Constant and custom mappings are always processed; other mappings only when
            // hasFieldMapping reports false for them against the whole list.
            if ((fieldMapping instanceof ConstantFieldMapping) ||
                    (fieldMapping instanceof CustomFieldMapping) ||
                    !hasFieldMapping(fieldMapping, fieldMappingList))
            {
                Field sourceField = null;
                Object targetSource = source;
                JSONObject targetDest = jsonObjDest;
                String destField = null;
                // The four resolution values travel through this map so findSourceField and
                // findDestField can replace them, for example with a nested source object or
                // destination JSONObject; they are read back after both calls.
                Map<String, Object> sourceDestFieldMap = new HashMap<String, Object>();
                sourceDestFieldMap.put("targetSource", targetSource);
                sourceDestFieldMap.put("sourceField", sourceField);
                sourceDestFieldMap.put("targetDest", targetDest);
                sourceDestFieldMap.put("destField", destField);

                sourceDestFieldMap = findSourceField(fieldMapping, sourceDestFieldMap, jsonListFieldNames);
                sourceDestFieldMap = findDestField(fieldMapping, sourceDestFieldMap, jsonListFieldNames);

                targetSource = sourceDestFieldMap.get("targetSource");
                sourceField = (Field)sourceDestFieldMap.get("sourceField");
                targetDest = (JSONObject)sourceDestFieldMap.get("targetDest");
                destField = (String)sourceDestFieldMap.get("destField");

                // A mapping whose source field or destination key cannot be resolved is skipped
                // without error.
                if (null != sourceField && null != destField)
                {
                    copyToJson(targetSource, targetDest, sourceField, destField, fieldMapping, fieldMappingList, jsonListFieldNames);
                }
            }
        }
    }

    private void copyToJson(Object source, JSONObject dest, Field sourceField, String destFieldName, DestFieldMapping destFieldMapping,
                            List<FieldMapping> fieldMappingList, List<String> jsonListFieldNames) throws Exception
    {
        sourceField.setAccessible(true);
        // A List field takes the array path only if its destination key is listed in
        // jsonListFieldNames; any other list is put as a single value.
        if (List.class.isAssignableFrom(sourceField.getType()) && jsonListFieldNames.indexOf(destFieldName) >= 0)
        {
            copyToJsonList(source, dest, sourceField, destFieldName, fieldMappingList, jsonListFieldNames);
        }
        else
        {
            Object value = sourceField.get(source);
            if (value != null)
            {
                dest.put(destFieldName, value);
            }
            else
            {
                // A null value writes nothing unless the mapping has a non-blank default, which is
                // put as a String and not converted to another type.
                if (null != destFieldMapping)
                {
                    String defaultValue = destFieldMapping.getDefaultValue();
                    if (null != defaultValue && !defaultValue.trim().equals(""))
                    {
                        dest.put(destFieldName, defaultValue);
                    }
                }
            }
        }
    }

    private void copyToJsonList(Object source, JSONObject dest, Field sourceField, String destFieldName,
                                List<FieldMapping> fieldMappingList, List<String> jsonListFieldNames) throws Exception
    {
        // A null source list leaves the destination untouched.
        List sourceList = (List)sourceField.get(source);
        if (null != sourceList)
        {
            JSONArray destList;
            // org.json's get throws JSONException for a missing key, so an existing array under
            // this key is appended to and a missing one starts empty; e.g. existing [1] and source
            // [2, null] give [1, 2].
            try
            {
                destList = (JSONArray)dest.get(destFieldName);
            }
            catch (JSONException e)
            {
                destList = new JSONArray();
            }
            for (Object obj : sourceList)
            {
                if (obj != null && null != destList)
                {
                    // Non-simple elements are converted to a JSON string and parsed back into an
                    // object; simple values such as numbers and strings are appended as they are.
                    if (!BeanUtils.isSimpleValueType(obj.getClass()))
                    {
                        String newDest = innerObjectConvert(sourceField.getName(), obj, destFieldName, null, fieldMappingList, jsonListFieldNames);
                        destList.put(new JSONObject(newDest));
                    }
                    else
                    {
                        destList.put(obj);
                    }
                }
            }
            dest.put(destFieldName, destList);
        }
    }

    private String innerObjectConvert(String sourceFieldName, Object inObject, String destFieldName, JSONObject destObject,
                                      List<FieldMapping> fieldMappingList, List<String> jsonListFieldNames) throws Exception
    {
        if (null == destObject)
        {
            destObject = new JSONObject();
        }
        // Member mappings are looked up by the source field name and destination key; when none
        // exist, Jackson's default serialization of the whole element is used instead.
        List<FieldMapping> newFieldMappings = getMemberObjectFieldMappings(fieldMappingList, sourceFieldName, destFieldName);
        if (newFieldMappings.size() > 0)
        {
            copy(inObject, destObject, newFieldMappings, jsonListFieldNames);
        }
        else {
            ObjectMapper objectMapper = new ObjectMapper();
            destObject = new JSONObject(objectMapper.writeValueAsString(inObject));
        }
        return destObject.toString();
    }

}
