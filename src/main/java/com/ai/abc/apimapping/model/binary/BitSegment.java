package com.ai.abc.apimapping.model.binary;

/**
 * The Class BitSegment.
 */
public class BitSegment extends BinaryValue {
}
