package com.ai.abc.apimapping.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class MappingField.
 */
public class MappingField extends Field {
	
	/** The mapping values. */
	private List< MappingValue > mappingValues = new ArrayList<>();

	/**
	 * Gets the mapping values.
	 *
	 * @return the mapping values
	 */
	public List< MappingValue > getMappingValues() {
		return mappingValues;
	}

	/**
	 * Sets the mapping values.
	 *
	 * @param mappingValues the new mapping values
	 */
	public void setMappingValues( final List< MappingValue > mappingValues ) {
		this.mappingValues = mappingValues;
	}
}
