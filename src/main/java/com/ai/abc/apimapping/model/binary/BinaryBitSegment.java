package com.ai.abc.apimapping.model.binary;

/**
 * The Class BinaryBitSegment.
 */
public class BinaryBitSegment extends BinaryValue {
}
