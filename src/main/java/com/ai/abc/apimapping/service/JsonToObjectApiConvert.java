/*
 * Fills a Java object by reflection from a JSON object, following a ClassMapping loaded for the
 * JSON type name and destination class. The copy, copyToObject, copyList and innerObjectConvert
 * chain mirrors the JSON-to-JSON converter, but destination fields are reflective Field handles.
 * Each value passes through DataTypeCast to the field's declared type. List elements take their
 * class from the field's generic type argument. An object element with no child mappings is
 * deserialized with Jackson instead of being mapped field by field.
 */
package com.ai.abc.apimapping.service;

import com.ai.abc.apimapping.model.ConstantFieldMapping;
import com.ai.abc.apimapping.model.DestFieldMapping;
import com.ai.abc.apimapping.model.ClassMapping;
import com.ai.abc.apimapping.model.ExpressionFieldMapping;
import com.ai.abc.apimapping.model.FieldMapping;
import com.ai.abc.util.datatype.DataTypeCast;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.stereotype.Service;

@Service
public class JsonToObjectApiConvert extends  AbstractInOutApiConvert{

	/**
	 * The destination instance is created by buildDestObj from the mapping.
	 */
	public Object toDestObject(String jsonTypeName, String jsonContentString, String destClassFullName ) throws Exception {
		JSONObject inObject = new JSONObject(jsonContentString);
		return toDestObject(jsonTypeName, inObject, destClassFullName);	
    }
	
	/**
	 * The mapping is looked up by the runtime class name of the supplied object, which is filled
	 * in place and returned.
	 */
	public Object  toDestObject(String jsonTypeName, String jsonContentString, Object destObject ) throws Exception {
		JSONObject inObject = new JSONObject(jsonContentString);
    	ClassMapping mapping = loadConfigFile(jsonTypeName, destObject.getClass().getName());	
		copy(inObject, destObject, mapping.getFields(), mapping.getJsonListFieldNames());	
    	return destObject;
    }

	private Object toDestObject(String jsonTypeName, JSONObject inObject, String destClassFullName) throws Exception {

    	ClassMapping mapping = loadConfigFile(jsonTypeName, destClassFullName);	
        Object destObject = null;
        // When no mapping is found, no object is built and null is returned.
        if ( null != mapping) {
        	destObject = buildDestObj(mapping, inObject);
        }
    	
        if (null != destObject) {
        	copy(inObject,  destObject, mapping.getFields(), mapping.getJsonListFieldNames());
        }
    	return destObject;
    }

	
	
	
	// recursive function to copy field by field to dest object
	private void copy(JSONObject source, Object dest, List<FieldMapping> fieldMappings, List<String> jsonListFieldNames) throws Exception {		
		for (FieldMapping fieldMapping : fieldMappings) {
			// Unlike the JSON converter, constant and expression mappings are never skipped, even
			// when hasFieldMapping matches them.
			if ( !(fieldMapping instanceof ConstantFieldMapping) && !(fieldMapping instanceof ExpressionFieldMapping) && 
			     hasFieldMapping(fieldMapping, fieldMappings) ) { // skip nonPrimary value field mapping to avoid duplicate process with parent (obj or array) field mapping;	    
				continue;
			}			
			String sourceField = null;
			JSONObject targetSource = source;
			Object targetDest = dest;
			Field destField = null;
            // The map carries in/out state for the two find helpers; here destField holds a
            // reflective Field rather than a name.
            Map<String, Object> sourceDestFieldMap = new HashMap<String, Object>();
            sourceDestFieldMap.put("targetSource", targetSource);
            sourceDestFieldMap.put("sourceField", sourceField);
            sourceDestFieldMap.put("targetDest", targetDest);
            sourceDestFieldMap.put("destField", destField);	
           
            // source field mapping can be embedded, for example:a.b.c
            sourceDestFieldMap = findSourceField(fieldMapping, sourceDestFieldMap, jsonListFieldNames);
            
            // Dest Fields mapping, can be embedded, like:x.y.z
            sourceDestFieldMap = findDestField(fieldMapping, sourceDestFieldMap, jsonListFieldNames);
            targetSource = (JSONObject)sourceDestFieldMap.get("targetSource");
            sourceField = (String)sourceDestFieldMap.get("sourceField");
            targetDest = sourceDestFieldMap.get("targetDest");
            destField = (Field)sourceDestFieldMap.get("destField");
    		if (null != sourceField && null != destField) {
    			copyToObject(targetSource, targetDest, sourceField, destField, fieldMapping,  fieldMappings,  jsonListFieldNames);
    		}
		}
	}
	
	// helper function to copy source field value to dest object field, if itis a object/List, will call
	// innerObjectConvert
	private void copyToObject(JSONObject source, Object dest, String sourceField, Field destField, DestFieldMapping destFieldMapping,  List<FieldMapping> fieldMappings, List<String> jsonListFieldNames) throws Exception {
		
		// Making the field accessible lets private members of the destination class be set.
		destField.setAccessible(true);
		
		// The list path needs the source name among the declared list fields and a destination
		// field type assignable to List.
		if (jsonListFieldNames.contains(sourceField) && List.class.isAssignableFrom(destField.getType()) ) {
	        copyList(source, dest, sourceField, destField, destFieldMapping,  fieldMappings , jsonListFieldNames);
		} else {

			Object value = null;
			try {
				// A missing key throws and is treated as absent. JSON null arrives as
				// JSONObject.NULL, which is non-null and is handed to the cast.
				value = source.get(sourceField);
			} catch(JSONException e) {
				value =null;
			}
			
			if ( value != null) {
				// The cast converts from the value's runtime class to the field's declared type,
				// for example a JSON Integer into a long field.
				value = DataTypeCast.cast(value, value.getClass(), destField.getType());
				destField.set(dest, value);
				
			} else {
				
				if (null != destFieldMapping) {
					String defaultValue = destFieldMapping.getDefaultValue();
					if (null != defaultValue && !defaultValue.trim().equals("")) {
						// A non-blank default string is cast to the field type in the same way as
						// a real value.
						destField.set(dest, DataTypeCast.cast(defaultValue, defaultValue.getClass(), destField.getType()));
					}	
				}
			}
	
		}

	}

	
 	// helper function to copy a list value to a list, maybe need to new inner object
	// For each element of the list, will find corresponding childFieldMappings, use recursive function copy
	private void copyList(JSONObject source, Object dest, String sourceField, Field destField, DestFieldMapping destFieldMapping,  List<FieldMapping> fieldMappingList, List<String> jsonListFieldNames) throws Exception {
		
		// A missing or non-array source field returns at once, leaving the destination field
		// untouched.
		JSONArray sourceList = null;
        try {
        	sourceList = source.getJSONArray(sourceField);
        }catch(JSONException e) {
        	return;
        }
        
        // An existing list on the object is reused and appended to; only a null field gets a new
        // ArrayList.
        List destList = (List) destField.get(dest);
		if (null == destList) {
			destList = new  ArrayList();
		} 
		if (null != sourceList && sourceList.length() > 0) {
			for (int i = 0; i < sourceList.length(); i++) {
				 Object obj =  sourceList.get(i);
                 if ( obj != null) {
                	  // The element class comes from the first generic argument, so the field must
                	  // be declared with a concrete class argument, as in List<Foo>.
                	  ParameterizedType  classType = (ParameterizedType) destField.getGenericType();
                      Class<?> classInList = (Class<?>) classType.getActualTypeArguments()[0];
                      if (obj instanceof JSONObject) {
                    	  Object newDest = innerObjectConvert(sourceField, (JSONObject)obj, destField, null, classInList, destFieldMapping, fieldMappingList, jsonListFieldNames);
						      destList.add(newDest);
                      } else {
                          destList.add(DataTypeCast.cast(obj, obj.getClass(), classInList));
                      }
                 }
			}
			// The list is assigned only for a non-empty source, so a newly created empty list is
			// never set on the object.
			destField.set(dest, destList);
		}
	}

 	// helper function innerObject to object copy
 	//   will get new fieldMappingList under object (sourceField,destField) to recursive call copy to copy inObject to destClass
 	private Object innerObjectConvert(String sourceField,  JSONObject inObject, Field destField, 
 			Object destObject, Class<?> destClass, DestFieldMapping destFieldMapping, List<FieldMapping> fieldMappingList, List<String> jsonListFieldNames) throws Exception {
 		// A new element is built from the list's element class and the mapping's child class name,
 		// so destFieldMapping must be non-null here.
 		if (null == destObject) {
 			destObject = buildDestObj(destClass,destFieldMapping.getChildClassFullName());			
 		}
		// Child mappings are matched on the JSON field name together with the Java field's name.
		List<FieldMapping> newFieldMappings = getMemberObjectFieldMappings(fieldMappingList, sourceField, destField.getName());
		if (newFieldMappings.size() > 0) {
			copy(inObject, destObject, newFieldMappings, jsonListFieldNames);
			return destObject;
		} else {
    		// Without child mappings, Jackson binds the element by property names, using only the
    		// class of the object built above; the instance itself is discarded.
    		ObjectMapper objectMapper = new ObjectMapper();
    		return objectMapper.readValue(inObject.toString(), destObject.getClass());   			
		}
	}

}
