package com.ai.abc.apimapping.model;

/**
 * The Class CustomFieldMapping.
 */
public class CustomFieldMapping extends FieldMapping {
}
