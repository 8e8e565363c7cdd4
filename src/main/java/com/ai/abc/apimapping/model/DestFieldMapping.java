package com.ai.abc.apimapping.model;

/**
 * The Interface DestFieldMapping.
 */
public interface DestFieldMapping {

	/**
	 * Gets the default value.
	 *
	 * @return the default value
	 */
	String getDefaultValue();

	/**
	 * Gets the child class full name.
	 *
	 * @return the child class full name
	 */
	String getChildClassFullName();
}
