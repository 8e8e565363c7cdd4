/*
 * Four constants pairing JSON or object as a mapping's source and destination.
 */
package com.ai.abc.apimapping.model;

/**
 * The Enum ApiMappingEnum.
 */
public enum ApiMappingEnum {
	JSON_TO_JSON, JSON_TO_OBJECT, OBJECT_TO_JSON, OBJECT_TO_OBJECT,
}
