package com.ai.abc.metadata.service;

/**
 * The Interface IAiMetaDataService: the store of binary specs and class mappings.
 */
public interface IAiMetaDataService {

	/**
	 * Gets the meta data object.
	 *
	 * @param id the meta data id
	 * @return the stored object, null when none is stored under the id
	 * @throws Exception the exception
	 */
	Object getMetaDataObject( String id ) throws Exception;

	/**
	 * Saves the meta data object under its id, replacing the one stored before.
	 *
	 * @param id the meta data id
	 * @param category the category
	 * @param subject the subject
	 * @param object the object
	 * @throws Exception the exception
	 */
	void saveMetaData( String id, String category, String subject, Object object ) throws Exception;

	/**
	 * Deletes the meta data object.
	 *
	 * @param id the meta data id
	 * @throws Exception the exception
	 */
	void deleteMetaData( String id ) throws Exception;
}
