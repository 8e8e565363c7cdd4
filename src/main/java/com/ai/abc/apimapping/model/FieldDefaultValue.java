package com.ai.abc.apimapping.model;

/**
 * The Class FieldDefaultValue.
 */
public class FieldDefaultValue {

	/** The field name. */
	private String fieldName;

	/** The field default value. */
	private String fieldDefaultValue;

	/**
	 * Gets the field name.
	 *
	 * @return the field name
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Sets the field name.
	 *
	 * @param fieldName the new field name
	 */
	public void setFieldName( final String fieldName ) {
		this.fieldName = fieldName;
	}

	/**
	 * Gets the field default value.
	 *
	 * @return the field default value
	 */
	public String getFieldDefaultValue() {
		return fieldDefaultValue;
	}

	/**
	 * Sets the field default value.
	 *
	 * @param fieldDefaultValue the new field default value
	 */
	public void setFieldDefaultValue( final String fieldDefaultValue ) {
		this.fieldDefaultValue = fieldDefaultValue;
	}
}
