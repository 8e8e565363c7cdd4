package com.ai.abc.util;

import com.ai.abc.apimapping.model.binary.BinaryValue;

import org.json.JSONObject;

// a segment's own parsing of its value to JSON, named by its customParseClassName
public interface CustomParse {
    JSONObject parse(BinaryValue definition, String value) throws Exception;
}
