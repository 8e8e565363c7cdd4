package com.ai.abc.metadata.exception;

/**
 * The Class MetaDataDefinitionAlreadyExistException.
 */
public class MetaDataDefinitionAlreadyExistException extends Exception {

	/**
	 * Instantiates a new meta data definition already exist exception.
	 *
	 * @param id the meta data id
	 */
	public MetaDataDefinitionAlreadyExistException( final String id ) {
		super( "MetaData Definition Already Exist :" + id );
	}

}
