package com.ai.abc.apimapping.model;

/**
 * The Class FieldMapping.
 */
public class FieldMapping extends BaseField implements DestFieldMapping {
}
