package com.ai.abc.apimapping.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ClassMapping.
 */
public class ClassMapping {
	
	/** The in class full name. */
	private String inClassFullName;
	
	/** The dest class full name. */
	private String destClassFullName;
	
	/** The child class full name. */
	private String childClassFullName;

	/** The fields. */
	private List< FieldMapping > fields = new ArrayList<>();
	
	/** The constructor fields. */
	private List< ConstructorField > constructorFields = new ArrayList<>();
	
	/** The json list field names. */
	private List< String > jsonListFieldNames = new ArrayList<>();
	
	/** The mapping type. */
	private ApiMappingEnum mappingType;

	/**
	 * Gets the mapping type.
	 *
	 * @return the mapping type
	 */
	public ApiMappingEnum getMappingType() {
		// The mapping type is never read by the converters' test paths; it is held as set.
		return mappingType;
	}

	/**
	 * Sets the mapping type.
	 *
	 * @param mappingType the new mapping type
	 */
	public void setMappingType( final ApiMappingEnum mappingType ) {
		this.mappingType = mappingType;
	}

	/**
	 * Gets the json list field names.
	 *
	 * @return the json list field names
	 */
	public List< String > getJsonListFieldNames() {
		// Returns the live list, so adding names changes this mapping. The names cover source and
		// destination JSON arrays alike, e.g. items and lines.
		return jsonListFieldNames;
	}

	/**
	 * Sets the json list field names.
	 *
	 * @param jsonListFieldNames the new json list field names
	 */
	public void setJsonListFieldNames( final List< String > jsonListFieldNames ) {
		// Stores the given list itself, with no copy; a null here replaces the empty default.
		this.jsonListFieldNames = jsonListFieldNames;
	}

	/**
	 * Gets the child class full name.
	 *
	 * @return the child class full name
	 */
	public String getChildClassFullName() {
		// Names the concrete class to build when the destination class is abstract, e.g. Car for
		// Vehicle.
		return childClassFullName;
	}

	/**
	 * Sets the child class full name.
	 *
	 * @param childClassFullName the new child class full name
	 */
	public void setChildClassFullName( final String childClassFullName ) {
		this.childClassFullName = childClassFullName;
	}

	/**
	 * Gets the in class full name.
	 *
	 * @return the in class full name
	 */
	public String getInClassFullName() {
		return inClassFullName;
	}

	/**
	 * Sets the in class full name.
	 *
	 * @param inClassFullName the new in class full name
	 */
	public void setInClassFullName( final String inClassFullName ) {
		this.inClassFullName = inClassFullName;
	}

	/**
	 * Gets the dest class full name.
	 *
	 * @return the dest class full name
	 */
	public String getDestClassFullName() {
		return destClassFullName;
	}

	/**
	 * Sets the dest class full name.
	 *
	 * @param destClassFullName the new dest class full name
	 */
	public void setDestClassFullName( final String destClassFullName ) {
		this.destClassFullName = destClassFullName;
	}

	/**
	 * Gets the fields.
	 *
	 * @return the fields
	 */
	public List< FieldMapping > getFields() {
		// Returns the live list; callers add or edit field mappings in place.
		return fields;
	}

	/**
	 * Sets the fields.
	 *
	 * @param fields the new fields
	 */
	public void setFields( final List< FieldMapping > fields ) {
		this.fields = fields;
	}

	/**
	 * Gets the constructor fields.
	 *
	 * @return the constructor fields
	 */
	public List< ConstructorField > getConstructorFields() {
		// Returns the live list. Each entry is a source path whose value is passed, as the named
		// type, to the destination's constructor.
		return constructorFields;
	}

	/**
	 * Sets the constructor fields.
	 *
	 * @param constructorFields the new constructor fields
	 */
	public void setConstructorFields( final List< ConstructorField > constructorFields ) {
		this.constructorFields = constructorFields;
	}
}
