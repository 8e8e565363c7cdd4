package com.ai.abc.apimapping.model.binary;

/**
 * The Enum ValueDataType.
 */
public enum ValueDataType {
	Binary, Hex, Decimal, Ascii, Float,
}
