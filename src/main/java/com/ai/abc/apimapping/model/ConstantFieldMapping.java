package com.ai.abc.apimapping.model;

/**
 * The Class ConstantFieldMapping.
 */
public class ConstantFieldMapping extends FieldMapping {
}
