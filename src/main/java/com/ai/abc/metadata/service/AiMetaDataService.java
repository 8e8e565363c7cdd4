package com.ai.abc.metadata.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * The Class AiMetaDataService: keeps the meta data objects in memory by id.
 */
@Service
public class AiMetaDataService implements IAiMetaDataService {

	/** The meta data objects by id. */
	private final Map< String, Object > metaDataObjects = new ConcurrentHashMap<>();

	@Override
	public Object getMetaDataObject( final String id ) {
		return metaDataObjects.get( id );
	}

	@Override
	public void saveMetaData( final String id, final String category, final String subject, final Object object ) {
		metaDataObjects.put( id, object );
	}

	@Override
	public void deleteMetaData( final String id ) {
		metaDataObjects.remove( id );
	}
}
