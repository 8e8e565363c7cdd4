package com.ai.abc.util;

import com.ai.abc.apimapping.model.binary.BinaryValue;

// a segment's own parsing of its JSON value to the message text, named by its customParseToBinaryClassName
public interface CustomParseToBinary {
    String parseToBinary(BinaryValue definition, String value) throws Exception;
}
