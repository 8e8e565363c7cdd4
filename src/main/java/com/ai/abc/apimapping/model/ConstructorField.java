package com.ai.abc.apimapping.model;

/**
 * The Class ConstructorField.
 */
public class ConstructorField extends BaseField {

	/** The dest field type full name. */
	private String destFieldTypeFullName;

	/**
	 * Gets the dest field type full name.
	 *
	 * @return the dest field type full name
	 */
	public String getDestFieldTypeFullName() {
		return destFieldTypeFullName;
	}

	/**
	 * Sets the dest field type full name.
	 *
	 * @param destFieldTypeFullName the new dest field type full name
	 */
	public void setDestFieldTypeFullName( final String destFieldTypeFullName ) {
		this.destFieldTypeFullName = destFieldTypeFullName;
	}

}
