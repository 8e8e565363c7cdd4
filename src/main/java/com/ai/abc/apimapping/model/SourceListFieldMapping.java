package com.ai.abc.apimapping.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class SourceListFieldMapping.
 */
public class SourceListFieldMapping extends FieldMapping {
	
	/** The mapping values. */
	private List< KeyValueMapping > mappingValues = new ArrayList<>();

	/**
	 * Gets the mapping values.
	 *
	 * @return the mapping values
	 */
	public List< KeyValueMapping > getMappingValues() {
		// Each entry picks the list element whose key field holds the given value and writes it to
		// its own destination field. The live list is returned, so entries are added in place.
		return mappingValues;
	}

	/**
	 * Sets the mapping values.
	 *
	 * @param mappingValues the new mapping values
	 */
	public void setMappingValues( final List< KeyValueMapping > mappingValues ) {
		this.mappingValues = mappingValues;
	}
}
