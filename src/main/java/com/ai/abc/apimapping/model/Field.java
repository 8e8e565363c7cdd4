package com.ai.abc.apimapping.model;

/**
 * The Class Field.
 */
public class Field extends BaseField {
}
