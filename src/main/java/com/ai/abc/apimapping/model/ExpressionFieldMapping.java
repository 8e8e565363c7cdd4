package com.ai.abc.apimapping.model;

/**
 * The Class ExpressionFieldMapping.
 */
public class ExpressionFieldMapping extends FieldMapping {
}
