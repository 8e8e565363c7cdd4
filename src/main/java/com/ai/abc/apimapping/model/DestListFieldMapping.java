package com.ai.abc.apimapping.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class DestListFieldMapping.
 */
public class DestListFieldMapping extends FieldMapping {
	
	/** The default values. */
	private List< FieldDefaultValue > defaultValues = new ArrayList<>();

	/**
	 * Gets the default values.
	 *
	 * @return the default values
	 */
	public List< FieldDefaultValue > getDefaultValues() {
		return defaultValues;
	}

	/**
	 * Sets the default values.
	 *
	 * @param defaultValues the new default values
	 */
	public void setDefaultValues( final List< FieldDefaultValue > defaultValues ) {
		this.defaultValues = defaultValues;
	}
}
