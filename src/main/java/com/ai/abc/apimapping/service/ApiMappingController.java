/*
 * Exposes HTTP endpoints under /apimapping/binaryToJson that create, update, delete and read
 * binary layout specifications. Create and update parse the posted JSON text into a BinarySpec
 * with its segments and nested bit segments, then hand it to the injected converter, while delete
 * passes only the name. Open fetches the stored object by name from the metadata service and
 * writes it back as JSON, using the same field names the parser reads. Every endpoint catches any
 * exception, logs its message, sets status 417 and returns that message as the body; success sets
 * status 200.
 */
package com.ai.abc.apimapping.service;

import com.ai.abc.apimapping.model.binary.BinaryBitSegment;
import com.ai.abc.apimapping.model.binary.BinarySegment;
import com.ai.abc.apimapping.model.binary.BinarySpec;
import com.ai.abc.apimapping.model.binary.BinaryType;
import com.ai.abc.apimapping.model.binary.BinaryValue;
import com.ai.abc.apimapping.model.binary.LogicalExpression;
import com.ai.abc.apimapping.model.binary.MathExpression;
import com.ai.abc.apimapping.model.binary.ValueDataType;
import com.ai.abc.metadata.exception.MetaDataDefinitionNotFoundException;
import com.ai.abc.metadata.service.IAiMetaDataService;
import com.ai.abc.util.serializer.JsonUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/apimapping")
public class ApiMappingController {
	/**
	 * Used only to log exception messages inside the endpoint catch blocks.
	 */
	private static final Logger log = LoggerFactory.getLogger(ApiMappingController.class);

	/**
	 * Receives the parsed specs; create and update pass it the fixed strings "api convert" and
	 * "binary" ahead of the spec.
	 */
	@Autowired
	private BinaryToJsonConvert binaryToJsonConvert;
	
	/**
	 * Used by open to look up a stored spec by name; the result is cast to BinarySpec, so a stored
	 * object of another type fails with a ClassCastException that ends as a 417.
	 */
	@Autowired
	private IAiMetaDataService aiMetaDataService;
	
	/**
	 * On success the body is the literal text "true"; on failure it is the exception message
	 * instead.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/binaryToJson/create")
	@ResponseBody
	public String createBinarySpec(@RequestBody String binarySpecString,
			HttpServletResponse response) {
		try {
			BinarySpec binarySpec = createBinarySpecFromJson(binarySpecString);
			binaryToJsonConvert.createBinarySpec("api convert", "binary", binarySpec);
			response.setStatus(HttpServletResponse.SC_OK);
			return "true";

		} catch (Exception e) {
			log.error(e.getMessage());
			// Parse errors and converter errors both map to this one status, so a caller can tell
			// them apart only by the message text.
			response.setStatus(HttpServletResponse.SC_EXPECTATION_FAILED);
			return e.getMessage();
		}
	}
	
	/**
	 * Runs the same parsing path as create and differs only in the converter method it calls.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/binaryToJson/update")
	@ResponseBody
	public String updateBinarySpec(@RequestBody String binarySpecString,
			HttpServletResponse response) {
		try {
			BinarySpec binarySpec = createBinarySpecFromJson(binarySpecString);
			binaryToJsonConvert.updateBinarySpec("api convert", "binary", binarySpec);
			response.setStatus(HttpServletResponse.SC_OK);
			return "true";

		} catch (Exception e) {
			log.error(e.getMessage());
			response.setStatus(HttpServletResponse.SC_EXPECTATION_FAILED);
			return e.getMessage();
		}
	}

	/**
	 * The ".+" pattern keeps dots inside the name, which Spring would otherwise treat as a file
	 * extension and cut off.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/binaryToJson/delete/{binarySpecName:.+}")
	@ResponseBody
	public String deleteBinarySpec(@PathVariable String binarySpecName,
			HttpServletResponse response) {
		try {
			binaryToJsonConvert.deleteBinarySpec(binarySpecName);
			response.setStatus(HttpServletResponse.SC_OK);
			return "true";

		} catch (Exception e) {
			log.error(e.getMessage());
			response.setStatus(HttpServletResponse.SC_EXPECTATION_FAILED);
			return e.getMessage();
		}
	}

	/**
	 * Plain text fields are set only when JsonUtil returns non-null, so otherwise the BinarySpec
	 * keeps its own default, while integer fields are always set from JsonUtil.getIntValue.
	 */
	private BinarySpec createBinarySpecFromJson(String binarySpecString)
			throws Exception {
		// Malformed JSON text throws here, before any field is read.
		JSONObject binarySpecJson = new JSONObject(binarySpecString);
		BinarySpec binarySpec = new BinarySpec();

		String name = JsonUtil.getNotEmptyStringValue(binarySpecJson,
				"binarySpecName");
		if (null != name) {
			binarySpec.setName(name);
		}

		String description = JsonUtil.getNotEmptyStringValue(binarySpecJson,
				"description");
		if (null != description) {
			binarySpec.setDescription(description);
		}

		int headLength = JsonUtil.getIntValue(binarySpecJson, "headLength");
		binarySpec.setHeadLength(headLength);

		// The value must be a JSON boolean, because it is cast straight to Boolean; a quoted
		// "true" would fail the cast.
		Object isUseKeyName = JsonUtil.getValue(binarySpecJson, "isUseKeyName");
		if (null != isUseKeyName) {
			binarySpec.setUseKeyName((Boolean) isUseKeyName);
			if ((Boolean) isUseKeyName) {
				// Read as text and converted with Integer.parseInt, so "8" gives 8 and non-digit
				// text throws; the length is read only when isUseKeyName is true.
				String keyNameLength = JsonUtil.getNotEmptyStringValue(
						binarySpecJson, "keyNameLength");
				if (null != keyNameLength) {
					binarySpec.setKeyNameLength(Integer.parseInt(keyNameLength));
				}
			}
		}

		int lengthOfSegSizeTag = JsonUtil.getIntValue(binarySpecJson,
				"lengthOfSegSizeTag");
		binarySpec.setLengthOfSegSizeTag(lengthOfSegSizeTag);

		String tail = JsonUtil.getNotEmptyStringValue(binarySpecJson, "tail");
		if (null != tail) {
			binarySpec.setTail(tail);
		}

		String binaryType = JsonUtil.getNotEmptyStringValue(binarySpecJson,
				"binaryType");
		if (null != binaryType) {
			// valueOf needs the exact, case-sensitive constant name and throws
			// IllegalArgumentException for any other text.
			binarySpec.setBinaryType(BinaryType.valueOf(binaryType));
		}

		// getJSONArray throws when the key is missing or is not an array, so the request must
		// carry "segments".
		JSONArray segments = binarySpecJson.getJSONArray("segments");
		if (null != segments && segments.length() > 0) {
			// Each element must be a JSON object for the cast; the segment is added before its
			// fields are complete, which is harmless because the list holds the same reference.
			for (Object segmentObj : segments) {
				JSONObject segmentJson = (JSONObject) segmentObj;
				BinarySegment segment = new BinarySegment();
				getBinaryValueFromJson(segment, segmentJson);
				binarySpec.getSegments().add(segment);
				String keyName = JsonUtil.getNotEmptyStringValue(segmentJson,
						"keyName");
				if (null != keyName) {
					segment.setKeyName(keyName);
				}

				// Bit segments are optional per segment and are parsed with the same field rules
				// as their parent.
				if (segmentJson.has("bitSegments")) {
					JSONArray bitSegments = segmentJson
							.getJSONArray("bitSegments");
					if (null != bitSegments && bitSegments.length() > 0) {
						for (Object bitObj : bitSegments) {
							JSONObject bitSegmentJson = (JSONObject) bitObj;
							BinaryBitSegment bitSegment = new BinaryBitSegment();
							segment.getBitSegments().add(bitSegment);
							getBinaryValueFromJson(bitSegment, bitSegmentJson);
						}
					}
				}
			}
		}

		return binarySpec;
	}

	/**
	 * Fills the fields that segments and bit segments share, so both kinds obey the same parsing
	 * rules.
	 */
	private void getBinaryValueFromJson(BinaryValue binaryValue,
			JSONObject segmentJson) throws Exception {
		String fieldName = JsonUtil.getNotEmptyStringValue(segmentJson,
				"fieldName");
		if (null != fieldName) {
			binaryValue.setFieldName(fieldName);
		}

		String description = JsonUtil.getNotEmptyStringValue(segmentJson,
				"description");
		if (null != description) {
			binaryValue.setDescription(description);
		}

		int startPosition = JsonUtil.getIntValue(segmentJson, "startPosition");
		binaryValue.setStartPosition(startPosition);

		int size = JsonUtil.getIntValue(segmentJson, "size");
		binaryValue.setSize(size);

		String unit = JsonUtil.getNotEmptyStringValue(segmentJson, "unit");
		if (null != unit) {
			binaryValue.setUnit(unit);
		}

		String valueDataType = JsonUtil.getNotEmptyStringValue(segmentJson,
				"valueDataType");
		if (null != valueDataType) {
			binaryValue.setValueDataType(ValueDataType.valueOf(valueDataType));
		}

		// Expects an array of {value, displayValue} objects, flattened into the map; a repeated
		// value keeps the last pair, for example two entries for "0" with "off" then "idle" leave
		// "0" mapped to "idle", and getString throws if either key is missing.
		if (segmentJson.has("valueTextMap")) {
			Object valueTextMap = JsonUtil.getValue(segmentJson, "valueTextMap");
			if (null != valueTextMap) {
				JSONArray valueTextMapJson = (JSONArray) valueTextMap;
				if (valueTextMapJson.length() > 0) {
					for (Object valueText : valueTextMapJson) {
						JSONObject valueTextJson = (JSONObject) valueText;
						binaryValue.getValueTextMap().put(
								valueTextJson.getString("value"),
								valueTextJson.getString("displayValue"));
					}
				}
			}
		}

		// The MathExpression is attached only when its expression text is non-null; precision and
		// the logical part are still filled on the object, but they are dropped with it when no
		// expression is given.
		if (segmentJson.has("mathExpression")) {
			JSONObject mathExpression = segmentJson
					.getJSONObject("mathExpression");
			if (null != mathExpression) {
				String expression = JsonUtil.getNotEmptyStringValue(
						mathExpression, "expression");
				MathExpression mathExpressionObj = new MathExpression();
				if (null != expression) {
					binaryValue.setMathExpression(mathExpressionObj);
				}
				mathExpressionObj.setExpression(expression);

				int precision = JsonUtil.getIntValue(mathExpression,
						"precision");
				mathExpressionObj.setPrecision(precision);

				// getBoolean throws if the key is missing, so every mathExpression object must
				// carry isLogicalExpression; org.json also accepts the strings "true" and "false"
				// here.
				boolean isLogicalExpression = mathExpression
						.getBoolean("isLogicalExpression");
				if (isLogicalExpression) {
					LogicalExpression logicalExpression = new LogicalExpression();
					mathExpressionObj.setLogicalExpression(logicalExpression);
					logicalExpression.setTrueValue(JsonUtil
							.getNotEmptyStringValue(mathExpression,
									"trueValue"));
					logicalExpression.setFalseValue(JsonUtil
							.getNotEmptyStringValue(mathExpression,
									"falseValue"));
				}
			}
		}
	}

	/**
	 * Returns the spec as JSON text in the same field layout that create and update read.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/binaryToJson/open/{binarySpecName:.+}", produces = "application/json;charset=utf-8")
	@ResponseBody
	public String openBinarySpec(@PathVariable String binarySpecName,
			HttpServletResponse response) {
		try {
			BinarySpec binarySpec = (BinarySpec) aiMetaDataService.getMetaDataObject(binarySpecName);
			if(null == binarySpec){
				// A missing spec becomes an exception so that it takes the same 417 path as every
				// other failure.
				throw new MetaDataDefinitionNotFoundException(binarySpecName);
			}
			
			// org.json drops a key whose value is null, so unset spec fields are left out of the
			// output rather than written as null.
			JSONObject retData = new JSONObject();
			retData.put("binarySpecName", binarySpec.getName());
			retData.put("description", binarySpec.getDescription());
			retData.put("headLength", binarySpec.getHeadLength());
			retData.put("isUseKeyName", binarySpec.isUseKeyName());
			retData.put("keyNameLength", binarySpec.getKeyNameLength());
			retData.put("lengthOfSegSizeTag", binarySpec.getLengthOfSegSizeTag());
			retData.put("tail", binarySpec.getTail());
			retData.put("binaryType", binarySpec.getBinaryType());
			
			List<BinarySegment> segments = binarySpec.getSegments();
			// The "segments" key appears only when the spec has at least one segment.
			if(null != segments && segments.size() > 0){
				JSONObject segmentJson;
				JSONArray segmentJsons = new JSONArray();
				retData.put("segments", segmentJsons);
				for(BinarySegment segment:segments){
					segmentJson = getJSONObjectFromBinaryValue(segment);
					// keyName is added only for top-level segments; bit segments go through the
					// same helper without it.
					segmentJson.put("keyName", segment.getKeyName());
					segmentJsons.put(segmentJson);
					
					List<BinaryBitSegment> bitSegments = segment.getBitSegments();
					if(null != bitSegments && bitSegments.size() > 0){
						JSONObject bitSegmentJson;
						JSONArray bitSegmentJsons = new JSONArray();
						segmentJson.put("bitSegments", bitSegmentJsons);
						for(BinaryBitSegment bitSegment:bitSegments){
							bitSegmentJson = getJSONObjectFromBinaryValue(bitSegment);
							bitSegmentJsons.put(bitSegmentJson);
						}
					}
				}
			}
						
			response.setStatus(HttpServletResponse.SC_OK);
			return retData.toString();

		} catch (Exception e) {
			log.error(e.getMessage());
			response.setStatus(HttpServletResponse.SC_EXPECTATION_FAILED);
			return e.getMessage();
		}
	}
	
	/**
	 * Builds the JSON form of the fields shared by segments and bit segments, mirroring
	 * getBinaryValueFromJson.
	 */
	private JSONObject getJSONObjectFromBinaryValue(BinaryValue binaryValue) throws Exception{
		JSONObject json = new JSONObject();
		
		json.put("fieldName", binaryValue.getFieldName());
		json.put("description", binaryValue.getDescription());
		json.put("startPosition", binaryValue.getStartPosition());
		json.put("size", binaryValue.getSize());
		json.put("unit", binaryValue.getUnit());
		json.put("valueDataType", binaryValue.getValueDataType());
		
		// Written back as an array of {value, displayValue} pairs, in the map's key iteration
		// order.
		Map valueTextMap = binaryValue.getValueTextMap();
		if(!valueTextMap.isEmpty()){
			JSONObject valueText;
			JSONArray valueTextMapJson = new JSONArray();
			json.put("valueTextMap", valueTextMapJson);
			for(Object key : valueTextMap.keySet()){
				valueText = new JSONObject();
				valueText.put("value", key);
				valueText.put("displayValue", valueTextMap.get(key));
				valueTextMapJson.put(valueText);
			}
		}
		
		MathExpression mathExpression = binaryValue.getMathExpression();
		// The "mathExpression" object is always written, so readers find it even when the value
		// has none.
		JSONObject mathExpressionJson = new JSONObject();
		if(null != mathExpression){
			mathExpressionJson.put("expression", mathExpression.getExpression());
			mathExpressionJson.put("precision", mathExpression.getPrecision());
			LogicalExpression logicalExpression = mathExpression.getLogicalExpression();
			if(null != logicalExpression){
				mathExpressionJson.put("isLogicalExpression", true);
				mathExpressionJson.put("trueValue", mathExpression.getLogicalExpression().getTrueValue());
				mathExpressionJson.put("falseValue", mathExpression.getLogicalExpression().getFalseValue());
			}
			else{
				mathExpressionJson.put("isLogicalExpression", false);
			}
		}
		else{
			// Without an expression, empty strings and isLogicalExpression false act as
			// placeholders for every field.
			mathExpressionJson.put("expression", "");
			mathExpressionJson.put("precision", "");
			mathExpressionJson.put("isLogicalExpression", false);
			mathExpressionJson.put("trueValue", "");
			mathExpressionJson.put("falseValue", "");
		}
		json.put("mathExpression", mathExpressionJson);
		
		return json;
	}
	
}
