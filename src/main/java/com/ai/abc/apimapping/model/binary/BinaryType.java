package com.ai.abc.apimapping.model.binary;

/**
 * The Enum BinaryType.
 */
public enum BinaryType {
	Binary, Hex,
}
