package com.ai.abc.metadata.exception;

/**
 * The Class MetaDataDefinitionNotFoundException.
 */
public class MetaDataDefinitionNotFoundException extends Exception {

	/**
	 * Instantiates a new meta data definition not found exception.
	 *
	 * @param id the meta data id
	 */
	public MetaDataDefinitionNotFoundException( final String id ) {
		super( "MetaData Definition Not Found :" + id );
	}

}
