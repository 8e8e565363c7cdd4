/*
 * Copies fields from a source JSON object into a new or supplied destination JSON object,
 * following a ClassMapping loaded for the source and destination type names. copy walks the field
 * mappings and resolves dotted source and destination paths with findSourceField and
 * findDestField. copyToObject writes scalar values or default values. Fields listed among the
 * mapping's JSON list names go through copyList, which rebuilds each object element with
 * innerObjectConvert, and that in turn recurses into copy with the child mappings.
 */
package com.ai.abc.apimapping.service;

import com.ai.abc.apimapping.model.DestFieldMapping;
import com.ai.abc.apimapping.model.ClassMapping;
import com.ai.abc.apimapping.model.FieldMapping;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.stereotype.Service;

@Service
public class JsonToJsonApiConvert extends AbstractInOutApiConvert {

    /**
     * With no destination content the copy starts from an empty object.
     */
    public String toDestObject(String jsonTypeName, String jsonContentString, String destJsonTypeName)
            throws Exception {
       JSONObject inObject = new JSONObject(jsonContentString);
        return toDestObject(jsonTypeName, inObject, destJsonTypeName, null);
    }

    /**
     * The destination content is parsed and written into, so its unmapped keys survive in the
     * result.
     */
    public String toDestObject(String jsonTypeName, String jsonContentString, String destJsonTypeName, String destJsonContentString)
            throws Exception {
        JSONObject inObject = new JSONObject(jsonContentString);
        JSONObject destObject = new JSONObject(destJsonContentString);
        return toDestObject(jsonTypeName, inObject, destJsonTypeName, destObject);
    }

    private String toDestObject(String jsonTypeName, JSONObject inObject, String destJsonTypeName, JSONObject destObject)
            throws Exception {

        ClassMapping mapping = loadConfigFile(jsonTypeName, destJsonTypeName);
        if (null == destObject) {
            destObject = new JSONObject();
        }
        copy(inObject, destObject, mapping.getFields(), mapping.getJsonListFieldNames());
        return destObject.toString();
    }

    // recursive function to copy field by field to dest object
    private void copy(JSONObject source, JSONObject dest, List<FieldMapping> fieldMappingList, List<String> jsonListFieldNames) throws Exception {
        for (FieldMapping fieldMapping : fieldMappingList) {
            // Mappings skipped here are reached later through getMemberObjectFieldMappings inside
            // innerObjectConvert, when their parent list element is converted.
            if (hasFieldMapping(fieldMapping, fieldMappingList)) { // skip nonPrimary value field mapping to avoid
                // duplicate process with parent (obj or array) field
                // mapping;
                continue;
            }
            String sourceField = null;
            JSONObject targetSource = source;
            JSONObject targetDest = dest;
            String destField = null;
            
            // The map acts as in/out state: each find helper reads the starting nodes from it and
            // returns a map holding the narrowed node and leaf field name, which are then read
            // back.
            Map<String, Object> sourceDestFieldMap = new HashMap<String, Object>();
            sourceDestFieldMap.put("targetSource", targetSource);
            sourceDestFieldMap.put("sourceField", sourceField);
            sourceDestFieldMap.put("targetDest", targetDest);
            sourceDestFieldMap.put("destField", destField);

            // source field mapping can be embedded, for example:a.b.c
            sourceDestFieldMap = findSourceField(fieldMapping, sourceDestFieldMap, jsonListFieldNames);
            targetSource = (JSONObject)sourceDestFieldMap.get("targetSource");
            sourceField = (String)sourceDestFieldMap.get("sourceField");

            // Dest Fields mapping, can be embedded, like:x.y.z
            sourceDestFieldMap = findDestField(fieldMapping, sourceDestFieldMap, jsonListFieldNames);
            targetDest = (JSONObject)sourceDestFieldMap.get("targetDest");
            destField = (String)sourceDestFieldMap.get("destField");
            if (null != sourceField && null != destField) {

                // A key in the destination node that carries the source field's name is removed
                // before copying. When the source and destination nodes are equal, the source is
                // first snapshotted, so the value can still be read after removal. Mapping "a" to
                // "b" within one node therefore leaves only "b".
                if (targetDest.length() > 0 && targetDest.has(sourceField)) {
                    Object existDestField = targetDest.get(sourceField);
                    if (null != existDestField) {

                        if (targetSource.equals(targetDest)) {
                            targetSource = new JSONObject(targetDest.toString());
                        }

                        targetDest.remove(sourceField);
                    }
                }
                copyToObject(targetSource, targetDest, sourceField, destField, fieldMapping, fieldMappingList, jsonListFieldNames);
            }
        }
    }

    // helper function to copy source field value to dest object field, if itis a
    // object/List, will call
    // innerObjectConvert

    private void copyToObject(JSONObject source, JSONObject dest, String sourceField, String destField,
            DestFieldMapping destFieldMapping, List<FieldMapping> fieldMappingList, List<String> jsonListFieldNames) throws Exception {

        // The list path is taken only when both field names are declared as list fields; otherwise
        // an array is copied as a single value.
        if (jsonListFieldNames.contains(sourceField) && jsonListFieldNames.contains(destField)) {
            copyList(source, dest, sourceField, destField, fieldMappingList, jsonListFieldNames);

        } else {

            Object value = null;
            try {
                // A missing key throws and is treated as absent. An explicit JSON null comes back
                // as JSONObject.NULL, which is not null, and is copied as a value.
                value = source.get(sourceField);
            } catch (JSONException e) {
                value = null;
            }

            if (value != null) {

                dest.put(destField, value);
            } else {

                if (null != destFieldMapping) {
                    String defaultValue = destFieldMapping.getDefaultValue();
                    // A blank default writes nothing, leaving the destination key absent.
                    if (null != defaultValue && !defaultValue.trim().equals("")) {
                        dest.put(destField, defaultValue);
                    }
                }
            }

        }

    }

    // helper function to copy a list value to a list, maybe need to new inner
    // object
    // For each element of the list, will find corresponding childFieldMappings, use
    // recursive function copy
    private void copyList(JSONObject source, JSONObject dest, String sourceField, String destField,
            List<FieldMapping> fieldMappingList, List<String> jsonListFieldNames) throws Exception {

        // A missing or non-array source field leaves sourceList null, so nothing is written. A
        // missing destination key starts a new array, while an existing array is appended to.
        JSONArray sourceList = null;
        try {
            sourceList = source.getJSONArray(sourceField);
        } catch (JSONException e) {
            sourceList = null;
        }
        JSONArray destList = null;
        try {
            destList = (JSONArray) dest.get(destField);
        } catch (JSONException e) {
            destList = new JSONArray();
        }

        if (null != sourceList && sourceList.length() > 0) {
            
            // Object elements are remapped one by one; scalar elements are appended unchanged
            // after any existing destination elements.
            for (int i = 0; i < sourceList.length(); i++) {
                
                
                 Object obj = sourceList.get(i);

                if ( obj != null ) {
                    if(obj instanceof JSONObject) {
                        String newDest =  innerObjectConvert(sourceField, (JSONObject)obj, destField, null, fieldMappingList, jsonListFieldNames);
                        destList.put(new JSONObject(newDest));
                    }
                    else {
                        destList.put(obj);
                    }
                }
            }

            // The array is stored only when the source list is non-empty, so an empty source
            // leaves the destination untouched.
            dest.put(destField, destList);
        }
    }

    // helper function innerObject to object copy
    // will get new fieldMappingList under object (sourceField,destField) to
    // recursive call copy to copy inObject to destClass
    private String innerObjectConvert(String sourceFieldName,  JSONObject inObject, String destFieldName,
             JSONObject destObject, List<FieldMapping> fieldMappingList, List<String> jsonListFieldNames) throws Exception {

        // copyList always passes null here, so each element gets a fresh object.
        if (destObject == null) {
            destObject = new JSONObject();
        }
        // Child mappings are selected by the source and destination field pair. With none, the
        // element is deep-copied through a serialize-and-parse round trip.
        List<FieldMapping> newFieldMappings = getMemberObjectFieldMappings(fieldMappingList, sourceFieldName, destFieldName);
        if (newFieldMappings.size() > 0) {
            copy(inObject, destObject, newFieldMappings, jsonListFieldNames);
        } else {
            destObject = new JSONObject(inObject.toString());
        }
        // The result is returned as text, which copyList parses back into an object.
        return destObject.toString();
    }



}
