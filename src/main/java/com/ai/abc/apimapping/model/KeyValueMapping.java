package com.ai.abc.apimapping.model;

/**
 * The Class KeyValueMapping.
 */
public class KeyValueMapping {

	/** The key field name. */
	private String keyFieldName;

	/** The key field value. */
	private String keyFieldValue;

	/** The dest field name. */
	private String destFieldName;

	/**
	 * Gets the key field name.
	 *
	 * @return the key field name
	 */
	public String getKeyFieldName() {
		return keyFieldName;
	}

	/**
	 * Sets the key field name.
	 *
	 * @param keyFieldName the new key field name
	 */
	public void setKeyFieldName( final String keyFieldName ) {
		this.keyFieldName = keyFieldName;
	}

	/**
	 * Gets the key field value.
	 *
	 * @return the key field value
	 */
	public String getKeyFieldValue() {
		return keyFieldValue;
	}

	/**
	 * Sets the key field value.
	 *
	 * @param keyFieldValue the new key field value
	 */
	public void setKeyFieldValue( final String keyFieldValue ) {
		this.keyFieldValue = keyFieldValue;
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
}
