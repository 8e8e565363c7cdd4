/*
 * Serializes a JSON document into a string of hex digits or of '0'/'1' characters, laid out by a
 * BinarySpec that is either passed in or fetched by name from the metadata service. toBinary
 * appends the head, then each segment in sorted order, then the tail. Each segment's text comes
 * from the "value" string of the matching JSON field and is converted by parseSegment. That
 * conversion uses a custom Java or JavaScript parser, or a math expression followed by
 * jsonStringToBinaryString, and padValue then sizes the result. When the spec has segment tags, a
 * key name and an optional size tag go in front of each emitted segment.
 */
package com.ai.abc.apimapping.service;

import com.ai.abc.apimapping.model.binary.BinaryType;
import com.ai.abc.apimapping.model.binary.BinaryValue;
import com.ai.abc.apimapping.model.binary.ValueDataType;
import com.ai.abc.apimapping.model.binary.BinarySegment;
import com.ai.abc.apimapping.model.binary.BinarySpec;
import com.ai.abc.apimapping.model.binary.BinaryBitSegment;
import com.ai.abc.apimapping.model.binary.MathExpression;
import com.ai.abc.metadata.service.IAiMetaDataService;
import com.ai.abc.util.BinaryUtil;
import com.ai.abc.util.ExeCustomParseUtil;
import com.ai.abc.util.MathExpressionUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service

public class JsonToBinaryConvert {
	
    @Autowired
    private IAiMetaDataService aiMetaDataService;

	/**
	 * The cast requires the metadata object registered under this name to be a BinarySpec,
	 * otherwise a ClassCastException is thrown.
	 */
	public String toBinary(final String binaryMetaDataSpecName, final String jsonString) throws Exception {
		
		BinarySpec binarySpec = (BinarySpec)aiMetaDataService.getMetaDataObject(binaryMetaDataSpecName);   
		return toBinary(binarySpec, jsonString);

   }
	
	
	public String toBinary(BinarySpec binarySpec, final String jsonString) throws Exception {
		
	    StringBuilder retBuff  = new StringBuilder();
	    
		String head = binarySpec.getHead();
		
        // With no head text but a positive head length, the head is built by left-padding an empty
        // string with zeros to that length. Because it is then treated as hex like any other head,
        // a length of 2 becomes 8 zero bits in Binary mode.
        if (null == head || head.isEmpty()) {
        	int cHeadLength = binarySpec.getHeadLength();
        	if (cHeadLength > 0) {
        		head = BinaryUtil.leftPadWithZero("", cHeadLength);
        	} 
		}
		
        if (null != head && !head.isEmpty()) {
			int headLength = head.length();
			// The head is written as hex, so in Binary mode each hex character expands to 4 bits;
			// a 4-character head becomes 16 bits.
			if (binarySpec.getBinaryType().equals(BinaryType.Binary)) {
    	        head = BinaryUtil.hexToBinary(head, headLength*4);	
			} 
    	    
    	    retBuff.append(head);			
		}

        
        // Each mapped JSON field must be an object carrying a string "value"; a field that is a
        // plain scalar fails the cast below.
        JSONObject inputJson = new JSONObject(jsonString);
        List<BinarySegment>  segments = binarySpec.getSegments();
		if (null != segments && segments.size() >0) {
			// Sorting happens in place on the spec's own list, so output order follows
			// BinarySegment's natural ordering, not the order the spec was built in.
			Collections.sort(segments);
			for (BinarySegment segment : segments) {
				String segmentValue = "";
		    	List<BinaryBitSegment > bitSegments = segment.getBitSegments();	
		    	if (null != bitSegments && bitSegments.size() > 0) {
		    		Collections.sort(bitSegments);	
				    ArrayList<String> bitValueList = new ArrayList<String>();
		    		for (BinaryBitSegment bitSegment  : bitSegments) {
		    			String fieldName = bitSegment.getFieldName();
		    			// An absent field emits nothing for this bit segment, not even zero
		    			// padding, so the remaining bits shift down.
		    			if (!inputJson.has(fieldName)) {
		    				continue;
		    			}								
		    			String value = ((JSONObject)inputJson.get(fieldName)).getString("value");
		    			// Bit segments are always parsed as Binary regardless of the spec type,
		    			// and their size counts bits, not bytes. Size 3 with value "1" pads to
		    			// "001"; a longer result is not truncated.
		    			String bitSerialValue =  parseSegment(BinaryType.Binary,  bitSegment, value);
		    			if (bitSerialValue.length() < bitSegment.getSize()) {
			    			bitSerialValue =  BinaryUtil.leftPadWithZero(bitSerialValue, bitSegment.getSize());
		    			}
		    	    	bitValueList.add(bitSerialValue);	 		    			
		    		}
		    		
			    	// If none of the bit fields are present, the whole segment is skipped,
			    	// including its key and size tags.
			    	if (bitValueList.isEmpty()) {
			    		continue;
			    	}
			    	
					String bitValueString = "";
			    	// The list is joined in reverse, so the first sorted bit segment ends up in
			    	// the rightmost bits. For A="01" and B="110", the result is "110" + "01" =
			    	// "11001".
			    	for (int i = bitValueList.size()-1; i >=0; i--) {
			    		bitValueString = bitValueString + bitValueList.get(i);
			    	}	
			    	
			     	// Only a segment declared as Binary is converted to hex in a Hex spec; any
			     	// other value type keeps the raw bit string before padding.
			     	if (segment.getValueDataType().equals(ValueDataType.Binary) && binarySpec.getBinaryType().equals(BinaryType.Hex)) { 
			     		bitValueString = BinaryUtil.binaryToHex(bitValueString);
			     	}	
			     	segmentValue = padValue(binarySpec.getBinaryType(), segment, bitValueString);	    		
		    		
		    		
		    	} else {
		    		// A plain segment with no JSON field is dropped entirely, including its tags,
		    		// so later segments move forward in the output.
		    		if (!inputJson.has(segment.getFieldName())) {
		    			continue;
		    		}
		    		 
			    	String value = ((JSONObject)inputJson.get(segment.getFieldName())).getString("value");
	
			    	segmentValue = parseSegment(binarySpec.getBinaryType(), segment, value);
			    	segmentValue = padValue(binarySpec.getBinaryType(), segment, segmentValue);
	
		    	}
			    
		    	// for sequential bits/hex tagged size info
 		    	if (binarySpec.hasSegmentTags()) {
		    		
		        	// Key names are hex; in Binary mode both the key and its width are expanded at
		        	// 4 bits per character. In Hex mode the key is appended as-is.
		        	String keyName = segment.getKeyName();
		        	int keyNameLength = binarySpec.getKeyNameLength();
		        	if (binarySpec.getBinaryType().equals(BinaryType.Binary)) {
		        		keyNameLength = keyNameLength *4;
		        		keyName = BinaryUtil.hexToBinary(keyName, keyNameLength);
		        	}	    		
		            if (null != keyName && !keyName.trim().isEmpty()) {
		            	retBuff.append(keyName);
		            }
		            
		       		// The size tag carries segment.getSize() as decimal digits. In Hex mode size 8
		       		// with tag length 2 gives "08". In Binary mode those digits are passed to
		       		// hexToBinary at 4 bits per tag character.
		       		int lengthOfSegSizeTag = binarySpec.getLengthOfSegSizeTag();
		       		if (lengthOfSegSizeTag > 0) {
		 				int segmentLength = segment.getSize();
			        	if (binarySpec.getBinaryType().equals(BinaryType.Binary)) {
			        		lengthOfSegSizeTag = lengthOfSegSizeTag *4;
		        			String strLengthOfSegSizeTag = BinaryUtil.hexToBinary(String.valueOf(segmentLength), lengthOfSegSizeTag );
		                    retBuff.append(strLengthOfSegSizeTag);
		                } else {
		                    retBuff.append(BinaryUtil.leftPadWithZero(String.valueOf(segmentLength), lengthOfSegSizeTag));
		                }
		       		}					
		    	}			    			    	
		
		    	retBuff.append(segmentValue);
		    }
		}
		
		// The tail mirrors the head's hex-to-bits expansion but, unlike the head, has no
		// length-based default.
		String tail = binarySpec.getTail();
		if (null != tail && !tail.isEmpty()) {
			int tailLength = tail.length();
			if (binarySpec.getBinaryType().equals(BinaryType.Binary)) {
    	         tail = BinaryUtil.hexToBinary(tail, tailLength*4);
			} 			
			retBuff.append(tail);
		}

		return retBuff.toString();
	}

	
	
	
	
	/**
	 * A custom parser is used only when a language is set and its class name or script text is
	 * non-empty. Otherwise, or if that text is missing, the value goes through the optional math
	 * expression and then the type conversion.
	 */
	private String parseSegment(BinaryType binaryType, BinaryValue segment, String value) throws Exception {

		    	
		BinaryValue.CustomParseLanguage customParseLanguage = segment.getCustomParseLanguage();
		String retValue = null;
		boolean custParsed = false;
		if (null != customParseLanguage) { // if customParse defined, will skip Math expression and data converting
			if (customParseLanguage.equals(BinaryValue.CustomParseLanguage.JAVA)) {
				String claName = segment.getCustomParseToBinaryClassName();
				if (null != claName && !claName.isEmpty()) {
					retValue = ExeCustomParseUtil.exeJavaCustomParseToBinary(claName, segment, value);
					custParsed = true;
				}
				
			} else {
				String jsCont = segment.getCustomParseToBinaryJSContent();
				if (null != jsCont && !jsCont.isEmpty()) {
					retValue = ExeCustomParseUtil.exeJavaScriptCustomParseToBinary(jsCont, segment, value);
					custParsed = true;
				}
				
			}
		}
		if (!custParsed) {

			MathExpression toBinaryMathExpression = segment.getToBinaryMathExpression();
			if (null != toBinaryMathExpression) {
				Map<String, String> parameters = new HashMap<>();
				// The expression refers to the input through the literal placeholder ${value}.
				parameters.put("${value}", value);
				value = MathExpressionUtil.exeMathExpression(toBinaryMathExpression, parameters);
			}
			
			retValue = jsonStringToBinaryString(binaryType, segment.getValueDataType(), value);
			
		}		
		
		
		return retValue;
	}

	
	/**
	 * Segment size is in bytes, so the target width is size×8 characters in Binary mode or size×2
	 * in Hex mode; size 4 gives 32 or 8. A pad style other than LEFT or RIGHT returns the value
	 * unpadded and unchecked.
	 */
	private String padValue(BinaryType binaryType, BinaryValue segment, String value) {
		
		int length = segment.getSize();
		if (binaryType.equals(BinaryType.Binary)) {
			length = length * 8;
		} else {
			length = length *2;
		}
		
		BinaryValue.PadStyle padStyle = segment.getPadStyle();
		if (padStyle.equals(BinaryValue.PadStyle.LEFT)) {
			value = BinaryUtil.leftPadWith(value, segment.getPadSymbol(), length);
		} else if (padStyle.equals(BinaryValue.PadStyle.RIGHT)) {
			value = BinaryUtil.rightPadWith(value, segment.getPadSymbol(), length);
		}
		
		return value;
		
	}
	
	
	/**
	 * Hex input has its first two characters dropped before use. In Binary mode "0x1F" becomes
	 * BigInteger "11111", and the lost leading zeros come back only through padding. Decimal input
	 * goes through Long.parseLong, so text beyond long range throws. In a Hex spec an unlisted
	 * value type yields null, while in a Binary spec it passes through unchanged.
	 */
	private String jsonStringToBinaryString(BinaryType specBinaryType, ValueDataType valueDataType, String jsonStringValue) throws Exception {
		String retValue = null;
		if (valueDataType.equals(ValueDataType.Hex)) {
			String newValue = StringUtils.substring(jsonStringValue, 2, jsonStringValue.length());	
			retValue = specBinaryType.equals(BinaryType.Hex) ? newValue : new BigInteger(newValue, 16).toString(2);
		} else if (specBinaryType.equals(BinaryType.Hex)) {
			if (valueDataType.equals(ValueDataType.Decimal)) {
				retValue = Long.toHexString(Long.parseLong(jsonStringValue)); 
			} else if (valueDataType.equals(ValueDataType.Ascii)) {
				retValue = BinaryUtil.asciiToHex(jsonStringValue);
			} else if (valueDataType.equals(ValueDataType.Float)) {
				retValue = BinaryUtil.floatToHex(jsonStringValue);
			} else if (valueDataType.equals(ValueDataType.Binary)) {
				retValue = BinaryUtil.binaryToHex(jsonStringValue);
			}
		} else if (specBinaryType.equals(BinaryType.Binary)) {
			if (valueDataType.equals(ValueDataType.Decimal)) {
				retValue = Long.toBinaryString(Long.parseLong(jsonStringValue)); 
			} else if (valueDataType.equals(ValueDataType.Ascii)) {
				retValue = BinaryUtil.asciiToBinary(jsonStringValue);
			} else if (valueDataType.equals(ValueDataType.Float)) {
				retValue = BinaryUtil.floatToBinary(jsonStringValue);
			} else {
				retValue = jsonStringValue;
			}
		}
			
		
		return retValue;
		
	}	

}
