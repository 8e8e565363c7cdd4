package com.ai.abc.apimapping.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class DefaultValueField.
 */
public class DefaultValueField extends Field {
	
	/** The default values. */
	private List< DefaultValue > defaultValues = new ArrayList<>();

	/**
	 * Gets the default values.
	 *
	 * @return the default values
	 */
	public List< DefaultValue > getDefaultValues() {
		return defaultValues;
	}

	/**
	 * Sets the default values.
	 *
	 * @param defaultValues the new default values
	 */
	public void setDefaultValues( final List< DefaultValue > defaultValues ) {
		this.defaultValues = defaultValues;
	}
}
