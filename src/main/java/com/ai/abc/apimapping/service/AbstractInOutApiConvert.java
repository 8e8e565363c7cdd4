/*
 * Converts objects between an input type and an output type using ClassMapping definitions kept in
 * an IAiMetaDataService under the id "<inSimpleName>To<outSimpleName>". The public methods create,
 * update, delete and load those definitions, and a lookup by object falls back along the
 * superclass chain. The protected helpers let subclasses resolve dotted field paths on plain Java
 * objects, through reflection and PropertyUtil, or on org.json JSONObjects. Resolved owners and
 * fields travel in a shared map under the keys targetSource, sourceField, targetDest and
 * destField, and findSourceField has to run before findDestField because destination list handling
 * reads the source entries from that map. List segments go through recursive helpers that either
 * copy keyed list elements into flat fields or append a flat value as a new list element.
 */
package com.ai.abc.apimapping.service;

import com.ai.abc.apimapping.model.ConstructorField;
import com.ai.abc.apimapping.model.FieldDefaultValue;
import com.ai.abc.apimapping.model.ClassMapping;
import com.ai.abc.apimapping.model.DestListFieldMapping;
import com.ai.abc.apimapping.model.SourceListFieldMapping;
import com.ai.abc.apimapping.model.KeyValueMapping;
import com.ai.abc.apimapping.model.FieldMapping;
import com.ai.abc.metadata.exception.MetaDataDefinitionAlreadyExistException;
import com.ai.abc.metadata.exception.MetaDataDefinitionNotFoundException;
import com.ai.abc.metadata.service.IAiMetaDataService;
import com.ai.abc.util.PropertyUtil;
import com.ai.abc.util.datatype.DataTypeCast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public abstract
class AbstractInOutApiConvert {

	/**
	 * Store for ClassMapping definitions, injected by Spring; every id used here comes from the
	 * simple class names joined by "To".
	 */
	@Autowired
	private IAiMetaDataService aiMetaDataService;


	/**
	 * Registers a new definition and refuses to overwrite it: if anything is already stored under
	 * the derived id, MetaDataDefinitionAlreadyExistException is thrown before saveMetaData runs.
	 */
	public
	void createConfigFile(String category,String subject, ClassMapping classMapping) throws Exception {
		String metaDataId = getMetaDataId(classMapping);

		Object old = aiMetaDataService.getMetaDataObject(metaDataId);
		if (null != old) {
			throw new MetaDataDefinitionAlreadyExistException(metaDataId);
		}
		aiMetaDataService.saveMetaData(metaDataId, category, subject, classMapping);
	}

	/**
	 * Counterpart of createConfigFile: the id must already hold a definition, otherwise
	 * MetaDataDefinitionNotFoundException is thrown, and only then is it overwritten.
	 */
	public
	void updateConfigFile(String category,String subject, ClassMapping classMapping) throws Exception {
		String metaDataId = getMetaDataId(classMapping);

		Object old = aiMetaDataService.getMetaDataObject(metaDataId);
		if (null == old) {
			throw new MetaDataDefinitionNotFoundException(metaDataId);
		}
		aiMetaDataService.saveMetaData(metaDataId, category, subject, classMapping);
	}

	/**
	 * Builds the id without stripping packages, so callers must pass simple names; full names
	 * would give an id that the other methods never produce.
	 */
	public
	void deleteConfigFile(String inSimpleName, String outSimpleName) throws Exception {
		aiMetaDataService.deleteMetaData(inSimpleName + "To" + outSimpleName);
	}


	/**
	 * lastIndexOf gives -1 when there is no dot, and adding 1 turns that into 0, so an unqualified
	 * name is kept whole; for example "com.x.Order" and "com.y.OrderDto" give "OrderToOrderDto".
	 */
	private
	String getMetaDataId(ClassMapping classMapping) {
		String inObjectSimpleName = classMapping.getInClassFullName();
		int dotIdx = inObjectSimpleName.lastIndexOf(".");
		dotIdx = dotIdx + 1;
		inObjectSimpleName = inObjectSimpleName.substring(dotIdx);

		String outObjectSimpleName = classMapping.getDestClassFullName();
		dotIdx = outObjectSimpleName.lastIndexOf(".");
		dotIdx = dotIdx + 1;
		outObjectSimpleName = outObjectSimpleName.substring(dotIdx);
		return inObjectSimpleName + "To" + outObjectSimpleName;
	}

	/**
	 * Looks up by name; a not-found exception from the store is printed and rethrown, otherwise
	 * whatever the store holds for the id is returned.
	 */
	public
	ClassMapping loadConfigFile(String inClassFullName, String outClassFullName) throws Exception {
		try {

			return findClassMapping(inClassFullName, outClassFullName);

		} catch (MetaDataDefinitionNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Uses the runtime class of inObject, so a definition registered for a superclass also serves
	 * its subclasses; inObject must not be null.
	 */
	public
	ClassMapping loadConfigFile(Object inObject, String outClassFullName) throws Exception {
		try {
			return findClassMapping(inObject.getClass(), outClassFullName);

		} catch (MetaDataDefinitionNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
	}


	// Falls back to the superclass chain when no mapping exists for the class itself
	private
	ClassMapping findClassMapping(Class inClass, String outClassFullName) throws Exception {
		// Only the simple name is used, so two classes with the same simple name in different
		// packages share one definition; e.g. Child extends Base tries ChildToDto, then BaseToDto,
		// then ObjectToDto, and returns null once getSuperclass yields null.
		ClassMapping mapping = findClassMapping(inClass.getSimpleName(), outClassFullName);
		if (null == mapping) {
			Class parentInClass = inClass.getSuperclass();
			if (null != parentInClass) {
				return findClassMapping(parentInClass, outClassFullName);
			}
		}
		return mapping;
	}

	private
	ClassMapping findClassMapping(String inClassFullName, String outClassFullName) throws Exception {
		// The input name may be simple or fully qualified; the indexOf check above 0 leaves a name
		// that starts with a dot unstripped, while the output name is always cut after its last
		// dot.
		String inSimpleName = inClassFullName;
		if (inSimpleName.indexOf(".") > 0) {
			int idx = inSimpleName.lastIndexOf(".") + 1;
			inSimpleName = inSimpleName.substring(idx);
		}

		int dotIdx = outClassFullName.lastIndexOf(".") + 1;
		String outSimpleName = outClassFullName.substring(dotIdx);
		String id = inSimpleName + "To" + outSimpleName;
		return (ClassMapping) aiMetaDataService.getMetaDataObject(id);
	}


	/**
	 * Result: targetSource becomes the object that owns the last path segment and sourceField
	 * becomes a String key for JSON or a reflective Field for plain objects. A missing
	 * intermediate sets targetSource to null, and a SourceListFieldMapping does its copying right
	 * away and leaves both entries unchanged.
	 */
	protected
	Map<String, Object> findSourceField(FieldMapping fieldMapping, Map<String, Object> sourceDestFieldMap, List<String> jsonListFieldNames) throws Exception {
		Object targetSource = sourceDestFieldMap.get("targetSource");
		Object sourceField = sourceDestFieldMap.get("sourceField");
		Object targetDest = sourceDestFieldMap.get("targetDest");

		// Marks a path that broke on a missing intermediate value, so the final segment is not
		// looked up on a null owner.
		boolean withoutProperty = false;
		if (fieldMapping.getFieldName().contains(".")) {
			String[] fieldNames = fieldMapping.getFieldName().split(Pattern.quote("."));
			if (!(fieldMapping instanceof SourceListFieldMapping)) {
				int count = 0;
				// Descends one segment per pass but reads values only for the non-last segments.
				// It stops early at a list segment, named in jsonListFieldNames for JSON or typed
				// as List for objects, and returns that owner and segment so the caller handles
				// the list; e.g. "customer.address.city" ends with address as owner and city as
				// field.
				Object parentObject = targetSource;
				for (String fieldName : fieldNames) {
					if (parentObject instanceof JSONObject) {
						if (jsonListFieldNames.contains(fieldName)) {
							targetSource = parentObject;
							sourceField = fieldName;
							break;
						} else if (count < fieldNames.length - 1) {
							try {
								parentObject = ((JSONObject)parentObject).get(fieldName);
							} catch (JSONException e) {
								targetSource = null;
								withoutProperty = true;
								break;
							}
						}
					} else {
						Field objField = PropertyUtil.findFieldByName(parentObject.getClass(), fieldName);
						if (List.class.isAssignableFrom(objField.getType())) {
							targetSource = parentObject;
							sourceField = objField;
							break;
						} else if (count < fieldNames.length - 1) {
							parentObject = objField.get(parentObject);
							if (null == parentObject) {
								targetSource = null;
								withoutProperty = true;
								break;
							}
						}
					}
					count ++;
				}

				// The last segment is resolved only when no list segment stopped the walk and
				// sourceField was still null on entry, so callers must pass the map with
				// sourceField unset.
				if(null == sourceField && !withoutProperty){
					targetSource = parentObject;
					if(targetSource instanceof JSONObject){
						sourceField = fieldNames[fieldNames.length - 1];
					} else {
						sourceField = PropertyUtil.findFieldByName(targetSource.getClass(), fieldNames[fieldNames.length - 1]);
					}
				}
			} else {
				// List sources are written straight into targetDest by the recursion, keyed
				// element by keyed element.
				dealWithSourceList(targetDest, targetSource, fieldNames, 0, fieldNames.length, (SourceListFieldMapping) fieldMapping, jsonListFieldNames);
			}
		} else {
			// Single-segment names resolve against targetSource itself: a plain key for JSON, a
			// Field lookup otherwise.
			if (targetSource instanceof JSONObject) {
				sourceField = fieldMapping.getFieldName();
			} else {
				sourceField = PropertyUtil.findFieldByName(targetSource.getClass(), fieldMapping.getFieldName());
			}
		}
		sourceDestFieldMap.put("targetSource", targetSource);
		sourceDestFieldMap.put("sourceField", sourceField);
		return sourceDestFieldMap;
	}

	/**
	 * Mirrors findSourceField for the destination path but builds missing intermediates instead of
	 * giving up. DestListFieldMapping paths are written immediately, using the targetSource and
	 * sourceField already placed in the map.
	 */
	protected
	Map<String, Object> findDestField(FieldMapping fieldMapping, Map<String, Object> sourceDestFieldMap, List<String> jsonListFieldNames) throws Exception {
		Object targetSource = sourceDestFieldMap.get("targetSource");
		Object sourceField = sourceDestFieldMap.get("sourceField");
		Object targetDest = sourceDestFieldMap.get("targetDest");
		Object destField = sourceDestFieldMap.get("destField");
		if (fieldMapping.getDestFieldName().contains(".")) {
			String[] fieldNames = fieldMapping.getDestFieldName().split(Pattern.quote("."));
			if (!(fieldMapping instanceof DestListFieldMapping)) {
				int count = 0;
				Object parentObject = targetDest;
				for (String fieldName : fieldNames) {
					// The branch depends on the type of the root destination, because targetDest
					// is only reassigned when the loop breaks.
					if (targetDest instanceof JSONObject) {
						if (jsonListFieldNames.contains(fieldName)) {
							destField = fieldName;
							targetDest = parentObject;
							break;
						} else if (count < fieldNames.length - 1) {
							try {
								Object fieldValue = ((JSONObject)parentObject).get(fieldName);
								// A string value is parsed as JSON text into a new JSONObject,
								// which becomes the next parent.
								if(fieldValue instanceof String){
									parentObject = new JSONObject((String) fieldValue);
								}else if(fieldValue instanceof JSONObject){
									parentObject = fieldValue;
								}
								}catch (Exception e){
								JSONObject newObject = new JSONObject();
								 ((JSONObject)parentObject).put(fieldName, newObject);
								parentObject = newObject;
							}
						}
					} else {
						Field objField = PropertyUtil.findFieldByName(parentObject.getClass(), fieldName);
						if (List.class.isAssignableFrom(objField.getType())) {
							destField = objField;
							targetDest = parentObject;
							break;
						} else if (count < fieldNames.length - 1) {
							// A null intermediate field is filled with a new instance of its
							// declared type; getDeclaredConstructor needs a no-argument
							// constructor, and setAccessible allows a private one.
							if(null == objField.get(parentObject)) {
								Constructor constructor = objField.getType().getDeclaredConstructor();
								constructor.setAccessible(true);
								Object newObject = constructor.newInstance();
								objField.set(parentObject, newObject);
								parentObject = newObject;
							} else {
								parentObject = objField.get(parentObject);
							}

						}
					}
					count ++;
				}

				// As in findSourceField, the last segment is resolved only if no list segment was
				// found and destField was null on entry.
				if(null == destField){
					targetDest = parentObject;
					if(targetDest instanceof JSONObject){
						destField = fieldNames[fieldNames.length - 1];
					} else {
						destField = PropertyUtil.findFieldByName(targetDest.getClass(), fieldNames[fieldNames.length - 1]);
					}
				}
			} else {
				// These writes need targetSource and sourceField from an earlier findSourceField
				// call on the same map.
				if (!(targetDest instanceof JSONObject)) {
					dealWithObjDestList(targetSource, sourceField, targetDest, fieldNames, 0, fieldNames.length, (DestListFieldMapping) fieldMapping);
				} else {
					dealWithJsonDestList(targetSource, sourceField, (JSONObject) targetDest, fieldNames, 0, fieldNames.length, (DestListFieldMapping) fieldMapping, jsonListFieldNames);
				}
			}
		} else {
			if (targetDest instanceof JSONObject) {
				destField = fieldMapping.getDestFieldName();
			} else {
				destField = PropertyUtil.findFieldByName(targetDest.getClass(), fieldMapping.getDestFieldName());
			}
		}
		sourceDestFieldMap.put("targetDest", targetDest);
		sourceDestFieldMap.put("destField", destField);
		return sourceDestFieldMap;
	}


	/**
	 * Applies every configured default to a freshly created list element: JSON receives the raw
	 * string, and objects get it converted by DataTypeCast to the field's type.
	 */
	protected
	void setFlatToListDefaultValue(Object dest, DestListFieldMapping fieldMapping) throws Exception {
		List<FieldDefaultValue> defaultValues = fieldMapping.getDefaultValues();
		for (FieldDefaultValue defaultValue : defaultValues) {
			String fieldName = defaultValue.getFieldName();
			String value = defaultValue.getFieldDefaultValue();
			if (dest instanceof JSONObject) {
				((JSONObject)dest).put(fieldName, value);
			} else {
				Field destField = PropertyUtil.findFieldByName(dest.getClass(), fieldName);
				destField.set(dest, DataTypeCast.cast(value, String.class, destField.getType()));
			}
		}
	}

	/**
	 * Walks the source path recursively, with currentPosition indexing fieldNames. At the
	 * second-to-last segment each reached object goes to copyObjInListToFlat, which reads the last
	 * segment as the value. List segments fan out over every non-null element and other segments
	 * descend into one object; e.g. for "phones.number" position 0 is totalCount-2, so every phone
	 * element is copied.
	 */
	public
	void dealWithSourceList(Object dest, Object parentObject, String[] fieldNames, int currentPosition, int totalCount, SourceListFieldMapping fieldMapping, List<String> jsonListFieldNames) throws Exception {
		// Reaching the last segment means the value field itself, which only copyObjInListToFlat
		// reads, so the recursion stops there.
		if (currentPosition == totalCount - 1) {
			return;
		}
		if (parentObject instanceof JSONObject) {
			Object currentObject = ((JSONObject)parentObject).get(fieldNames[currentPosition]);
			if (jsonListFieldNames.contains(fieldNames[currentPosition])) {
				JSONArray currentObjectList = ((JSONArray) currentObject);
				for (int i = 0; i < currentObjectList.length(); i++) {
					Object obj = currentObjectList.get(i);
					if (obj != null) {
						if (currentPosition == totalCount - 2) {
							copyObjInListToFlat(dest, obj, fieldMapping);
						} else {
							dealWithSourceList(dest, obj, fieldNames, currentPosition + 1, totalCount, fieldMapping, jsonListFieldNames);
						}
					}
				}
			} else {
				if (currentPosition == totalCount - 2) {
					copyObjInListToFlat(dest, currentObject, fieldMapping);
				} else {
					dealWithSourceList(dest, currentObject, fieldNames, currentPosition + 1, totalCount, fieldMapping, jsonListFieldNames);
				}
			}
		} else {
			Field objField = PropertyUtil.findFieldByName(parentObject.getClass(), fieldNames[currentPosition]);
			Object currentObject = objField.get(parentObject);
			if (List.class.isAssignableFrom(objField.getType())) {
				List currentObjectList = (List) currentObject;
				for (Object obj:currentObjectList){
					if(null == obj){
						continue;
					}
					if (currentPosition == totalCount - 2) {
						copyObjInListToFlat(dest, obj, fieldMapping);
					} else {
						dealWithSourceList(dest, obj, fieldNames, currentPosition + 1, totalCount, fieldMapping, jsonListFieldNames);
					}
				}
			} else {
				if (currentPosition == totalCount - 2) {
					copyObjInListToFlat(dest, currentObject, fieldMapping);
				} else {
					dealWithSourceList(dest, currentObject, fieldNames, currentPosition + 1, totalCount, fieldMapping, jsonListFieldNames);
				}
			}
		}
	}

	// Copies the value of the first list element whose key field matches a configured key value
	private
	void copyObjInListToFlat(Object dest, Object obj, SourceListFieldMapping fieldMapping) throws Exception {
		// Within one element, the KeyValueMappings are tried in order: the element's key field is
		// converted to String and compared with keyFieldValue. The first match copies the value
		// field into destFieldName and returns, so later mappings do not run for that element;
		// e.g. with {type,"HOME",homePhone} and {type,"WORK",workPhone}, an element
		// {type:"WORK",number:"123"} sets workPhone to "123".
		List<KeyValueMapping> mappingValues = fieldMapping.getMappingValues();
		String sourceFieldName = fieldMapping.getFieldName();
		int dotIdx = sourceFieldName.lastIndexOf(".") + 1;
		// The value field is the last segment of the source path, e.g. "number" in
		// "phones.number".
		String valueFieldName = sourceFieldName.substring(dotIdx);
		for (KeyValueMapping mappingValue : mappingValues) {
			String keyFieldName = mappingValue.getKeyFieldName();
			String keyFieldValue = mappingValue.getKeyFieldValue();
			String destFieldName = mappingValue.getDestFieldName();
			Object sourceKeyValue;
			if (obj instanceof JSONObject) {
				sourceKeyValue = ((JSONObject)obj).get(keyFieldName);
			}else {
				Field sourceKeyField = PropertyUtil.findFieldByName(obj.getClass(), keyFieldName);
				sourceKeyValue = sourceKeyField.get(obj);
			}
			if (null != sourceKeyValue && DataTypeCast.cast(sourceKeyValue, sourceKeyValue.getClass(), String.class).equals(keyFieldValue)) {
				Object value;
				if (obj instanceof JSONObject) {
					value = ((JSONObject)obj).get(valueFieldName);
				} else {
					Field valueField = PropertyUtil.findFieldByName(obj.getClass(), valueFieldName);
					value = valueField.get(obj);
				}
				// A JSON destination receives the value even when it is null, while an object
				// destination is set only for a non-null value, converted from its runtime class
				// to the field type.
				if (dest instanceof JSONObject) {
					((JSONObject)dest).put(destFieldName, value);
				} else if (null != value) {
					Field destField = PropertyUtil.findFieldByName(dest.getClass(), destFieldName);
					destField.set(dest, DataTypeCast.cast(value, value.getClass(), destField.getType()));
				}
				return;
			}
		}

	}

	/**
	 * With constructor fields configured, each entry supplies a parameter type name and a source
	 * path read from inObject, and the destination is built by the declared constructor whose
	 * parameter types match that order exactly. Without them, the no-argument constructor is used,
	 * switching to childClassFullName when the destination class is abstract.
	 */
	protected
	Object buildDestObj(ClassMapping mapping, Object inObject) throws Exception {
		Class destClass = Class.forName(mapping.getDestClassFullName());

		Object destObject;
		List<ConstructorField> constructorFields = mapping.getConstructorFields();
		if (constructorFields.size() > 0) {
			Class<?>[] parameterTypes = new Class[constructorFields.size()];
			Object[] parameters = new Object[constructorFields.size()];
			int count = 0;
			Object paramObj = null;
			Field field = null;
			for (ConstructorField fieldConfig : constructorFields) {
				if (null == fieldConfig) {
					continue;
				}
				Class<?> parameterType = Class.forName(fieldConfig.getDestFieldTypeFullName());
				parameterTypes[count] = parameterType;

				String configFieldName = fieldConfig.getFieldName();
				if (configFieldName.contains(".")) {
					String[] fieldNames = configFieldName.split(Pattern.quote("."));
					int dotCount = 0;
					Object parentObject = inObject;
					for (String fieldName : fieldNames) {
						// Only the non-last segments are walked here; once parentObject becomes
						// null the remaining segments are skipped, and the argument ends up null.
						if (dotCount < fieldNames.length - 1) {
							if (parentObject instanceof JSONObject) {
								parentObject = ((JSONObject)parentObject).get(fieldName);
							} else if (null != parentObject) {
								Field objField = PropertyUtil.findFieldByName(parentObject.getClass(), fieldName);
								parentObject = objField.get(parentObject);
							}
						}
						dotCount ++;
					}
					// A missing last JSON key or a missing field yields a null argument rather
					// than an exception.
					if (parentObject instanceof JSONObject) {
						try {
							paramObj = ((JSONObject)parentObject).get(fieldNames[fieldNames.length - 1]);
						} catch (JSONException e) {
							 paramObj = null;
						}
					} else if (null == parentObject) {
						paramObj = null;
					} else {
						field =  PropertyUtil.findFieldByName(parentObject.getClass(), fieldNames[fieldNames.length - 1]);
						if(null != field){
							paramObj = field.get(parentObject);
						}else {
							paramObj = null;
						}

					}
				} else {
					if (inObject instanceof JSONObject) {
						try {
							paramObj = ((JSONObject)inObject).get(configFieldName);
						} catch (JSONException e) {
							paramObj = null;
						}
					} else {
						field = PropertyUtil.findFieldByName(inObject.getClass(), configFieldName);
						if(null != field){
							paramObj = field.get(inObject);
						}else {
							paramObj = null;
						}
					}
				}
				
				// Non-null arguments are converted to the parameter type, starting from the
				// field's declared type when a field was read and from the runtime class
				// otherwise.
				if(null != paramObj) {
					if(null!=field) {
						paramObj = DataTypeCast.cast(paramObj, field.getType(), parameterType);
					}else {
						paramObj = DataTypeCast.cast(paramObj, paramObj.getClass(), parameterType);
					}
				}
				parameters[count] = paramObj;
				count ++;
			}
			// getDeclaredConstructor plus setAccessible also allows non-public constructors; with
			// no constructor of exactly these parameter types it throws NoSuchMethodException.
			Constructor constructor = destClass.getDeclaredConstructor(parameterTypes);
			constructor.setAccessible(true);
			destObject = constructor.newInstance(parameters);
		} else {
			// An abstract destination is swapped for the configured child class only if one is
			// set.
			if (Modifier.isAbstract(destClass.getModifiers())) {
				String destChildObjName = mapping.getChildClassFullName();
				if (null != destChildObjName && !destChildObjName.isEmpty())
					destClass = Class.forName(destChildObjName);
			}
			Constructor constructor = destClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			destObject = constructor.newInstance();
		}
		return destObject;
	}   

	/**
	 * Creates an instance through the no-argument constructor; the given name replaces destClass
	 * only when destClass is abstract and the name is non-empty.
	 */
	protected
	Object buildDestObj(Class<?> destClass, String destClassFullName) throws Exception {
		if (Modifier.isAbstract(destClass.getModifiers())) {
			if (null != destClassFullName && !destClassFullName.isEmpty())
				destClass = Class.forName(destClassFullName);
		}
		Constructor constructor = destClass.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}
	
	/**
	 * Writes one source value into a list on the destination object graph. Null intermediate
	 * objects and lists are created on the way, and a list above the second-to-last segment reuses
	 * its first element, creating one if empty. At the second-to-last segment a new element of the
	 * list's generic element type is appended and its last-segment field is set; e.g. "items.sku"
	 * on List<Item> appends an Item whose sku is the converted source value.
	 */
	protected
	void dealWithObjDestList(Object source, Object sourceField, Object dest, String[] fieldNames, int currentPosition, int totalCount, DestListFieldMapping fieldMapping) throws Exception {
		if (currentPosition == totalCount - 1) {
			return;
		}
		Field objField = PropertyUtil.findFieldByName(dest.getClass(), fieldNames[currentPosition]);
		Object currentObject = objField.get(dest);
		boolean withoutProperty = false;
		if (List.class.isAssignableFrom(objField.getType())) {
			List currentObjectList = (List) currentObject;
			Object newObject = null;
			// A null or empty list is replaced with a new ArrayList stored on the field, so later
			// appends land in the object's own list.
			if (null == currentObjectList || currentObjectList.isEmpty()) {
				currentObjectList = new ArrayList();
				objField.set(dest, currentObjectList);
			}
			if (currentPosition == totalCount - 2) {
				// The element type comes from the field's generic declaration, so the field has to
				// be declared as a parameterized List such as List<Item>.
				ParameterizedType classType = (ParameterizedType) objField.getGenericType();
				Class<?> classInList = (Class) classType.getActualTypeArguments()[0];
				Constructor constructor = classInList.getDeclaredConstructor();
				constructor.setAccessible(true);
				newObject = constructor.newInstance();
				currentObjectList.add(newObject);
				Field destField = PropertyUtil.findFieldByName(newObject.getClass(), fieldNames[totalCount - 1]);
				// For a JSON source with a missing key, the new element stays appended with its
				// field unset and no defaults applied.
				if (source instanceof JSONObject) {
					try {
						Object sourceValue = ((JSONObject)source).get((String) sourceField);
						destField.set(newObject, DataTypeCast.cast(sourceValue, sourceValue.getClass(), destField.getType()));
					} catch (JSONException e) {
						withoutProperty = true;
					}
				} else {
					destField.set(newObject, DataTypeCast.cast(((Field)sourceField).get(source), ((Field)sourceField).getType(),destField.getType()));
				}
				if (!withoutProperty) {
					setFlatToListDefaultValue(newObject, fieldMapping);
				}
			} else {
				if (currentObjectList.isEmpty()) {
					ParameterizedType classType = (ParameterizedType) objField.getGenericType();
					currentObjectList.add(buildDestObj((Class<?>) classType.getActualTypeArguments()[0], null));
				}
				newObject = currentObjectList.get(0);
				dealWithObjDestList(source, sourceField, newObject, fieldNames, currentPosition + 1, totalCount, fieldMapping);
			}
		} else {
			if (null == currentObject) {
				currentObject = buildDestObj(objField.getType(), null);
				objField.set(dest, currentObject);
			}
			dealWithObjDestList(source, sourceField, currentObject, fieldNames, currentPosition + 1, totalCount, fieldMapping);
		}
	}

	/**
	 * JSON version of dealWithObjDestList. A missing segment is created as a JSONArray holding one
	 * new JSONObject when its name is in jsonListFieldNames, otherwise as a JSONObject. At the
	 * second-to-last segment the source value goes under the last segment name, either in the
	 * element just created or in a newly appended one, followed by the defaults; deeper arrays
	 * reuse their first element.
	 */
	protected
	void dealWithJsonDestList(Object source, Object sourceField, JSONObject dest, String[] fieldNames, int currentPosition, int totalCount, DestListFieldMapping fieldMapping, List<String> jsonListFieldNames) throws Exception {
		if (currentPosition == totalCount - 1) {
			return;
		}
		String destFieldName = fieldNames[currentPosition];
		Object currentObject = null; JSONObject newObject = null;
		try {
			currentObject = dest.get(destFieldName);
		} catch (JSONException e) {
			if (jsonListFieldNames.contains(destFieldName)) {
				currentObject = new JSONArray();
				newObject = new JSONObject();
				((JSONArray)currentObject).put(newObject);
			} else {
				currentObject = new JSONObject();
			}
			dest.put(destFieldName, currentObject);
		}
		if (currentObject instanceof JSONArray) {
			if (currentPosition == totalCount - 2) {
				if (null == newObject) {
					newObject = new JSONObject();
					((JSONArray)currentObject).put(newObject);
				}
				Object sourceValue;
				// sourceField is a reflective Field when the source is a plain object and a JSON
				// key when it is a JSONObject, matching what findSourceField stores.
				if (sourceField instanceof Field) {
					 sourceValue = ((Field)sourceField).get(source);
				}else {
					 sourceValue = ((JSONObject) source).get((String) sourceField);
				}
				newObject.put(fieldNames[totalCount - 1], sourceValue);
				setFlatToListDefaultValue(newObject, fieldMapping);
			} else {
				if (null == newObject) {
					if (((JSONArray)currentObject).isEmpty()) {
						((JSONArray)currentObject).put(new JSONObject());
					}
					newObject = ((JSONArray)currentObject).getJSONObject(0);
				}
				dealWithJsonDestList(source, sourceField, newObject, fieldNames, currentPosition + 1, totalCount, fieldMapping, jsonListFieldNames);
			}
		} else {
			dealWithJsonDestList(source, sourceField, (JSONObject)currentObject, fieldNames, currentPosition + 1, totalCount, fieldMapping, jsonListFieldNames);
		}
	}


	/**
	 * Rebases mappings onto a nested member. Each mapping whose source path contains
	 * sourceFieldName plus a dot and whose destination path contains destFieldName plus a dot is
	 * copied with everything up to and including that prefix removed, keeping its default value
	 * and child class name; e.g. "order.customer.name" to "buyer.name" with prefixes customer and
	 * buyer gives "name" to "name". The copies are plain FieldMapping instances, so list-specific
	 * settings are not carried over.
	 */
	protected
	List<FieldMapping> getMemberObjectFieldMappings(List<FieldMapping> fieldMappingList, String sourceFieldName, String destFieldName) {
		List<FieldMapping> newFieldMappings = new ArrayList<>();
		for (FieldMapping fieldMapping : fieldMappingList) {
			if (fieldMapping.getFieldName().contains(sourceFieldName + ".") && fieldMapping.getDestFieldName().contains(destFieldName + ".")) {
				FieldMapping newNormalFieldMapping = new FieldMapping();
				newNormalFieldMapping.setDefaultValue(fieldMapping.getDefaultValue());
				int idx = fieldMapping.getFieldName().indexOf(sourceFieldName + ".") + sourceFieldName.length() + 1;
				String newSourceFieldName = fieldMapping.getFieldName().substring(idx);
				idx = fieldMapping.getDestFieldName().indexOf(destFieldName + ".") + destFieldName.length() + 1;
				String newDestFieldName = fieldMapping.getDestFieldName().substring(idx);
				newNormalFieldMapping.setFieldName(newSourceFieldName);
				newNormalFieldMapping.setDestFieldName(newDestFieldName);

				newNormalFieldMapping.setChildClassFullName(fieldMapping.getChildClassFullName());

				newFieldMappings.add(newNormalFieldMapping);
			}
		}
		return newFieldMappings;
	}

	/**
	 * Returns true when a proper prefix of the dotted source path, such as "a" or "a.b" for
	 * "a.b.c", is itself the exact source name of a mapping in the list; single-segment names
	 * always give false.
	 */
	protected
	boolean hasFieldMapping(FieldMapping fieldMapping, List<FieldMapping> fieldMappingList) throws Exception {
		if (fieldMapping.getFieldName().contains(".")) {
			String[] fieldNames = fieldMapping.getFieldName().split("\\.");
			boolean hasFieldMapping = false;
			String fieldName = "";
			for (int i = 0; i < fieldNames.length - 1; i ++) {
				if (i == 0) {
					fieldName = fieldNames[i];
				}else {
					fieldName = fieldName + "." + fieldNames[i];
				}
				
				if (hasFieldMapping(fieldName, fieldMappingList)) {
					hasFieldMapping = true;
					break;
				}
			}
			return hasFieldMapping;
		} else {
			return false;
		}
	}

	/**
	 * Exact, case-sensitive match on the source field name only; an empty list gives false.
	 */
	protected
	boolean hasFieldMapping(String fieldName, List<FieldMapping> fieldMappingList) {
		boolean returnValue = false;
		for (FieldMapping fieldMapping : fieldMappingList) {
			if (fieldMapping.getFieldName().equals(fieldName)) {
				returnValue = true;
				break;
			}
		}
		return returnValue;
	}

}
