package com.ai.abc.apimapping.model;

/**
 * The Class BaseField.
 */
public class BaseField {

	/** The field name. */
	private String fieldName;

	/** The dest field name. */
	private String destFieldName;

	/** The default value. */
	private String defaultValue;

	/** The child class full name. */
	private String childClassFullName;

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
	 * Gets the dest field name.
	 *
	 * @return the dest field name
	 */
	public String getDestFieldName() {
		return destFieldName;
	}

	/**
	 * Sets the dest field name.
	 *
	 * @param destFieldName the new dest field name
	 */
	public void setDestFieldName( final String destFieldName ) {
		this.destFieldName = destFieldName;
	}

	/**
	 * Gets the default value.
	 *
	 * @return the default value
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Sets the default value.
	 *
	 * @param defaultValue the new default value
	 */
	public void setDefaultValue( final String defaultValue ) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Gets the child class full name.
	 *
	 * @return the child class full name
	 */
	public String getChildClassFullName() {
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
}
