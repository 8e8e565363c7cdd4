/*
 * Decodes fixed-layout messages, written either as hex-digit text or as bit-character text, into
 * JSON strings using a BinarySpec layout kept through IAiMetaDataService, and creates, updates and
 * deletes those specs. toJson and toJsonList look up the spec and pass each message to
 * toJsonByText, which strips the head and tail and then walks the segments either by key tag or by
 * position. parseSegment decodes each cut-out segment and puts a field object into one JSONObject
 * per message. Math expressions read earlier fields back from that same object, so segment order
 * matters. hexToBinaryFile rewrites hex messages as bit text and writes them to a file.
 */
package com.ai.abc.apimapping.service;

import com.ai.abc.apimapping.SegmentNotFoundException;
import com.ai.abc.apimapping.model.binary.BinaryType;
import com.ai.abc.apimapping.model.binary.BinaryValue;
import com.ai.abc.apimapping.model.binary.ValueDataType;
import com.ai.abc.apimapping.model.binary.BinarySegment;
import com.ai.abc.apimapping.model.binary.BinarySpec;
import com.ai.abc.apimapping.model.binary.BinaryBitSegment;
import com.ai.abc.apimapping.model.binary.MathExpression;
import com.ai.abc.metadata.exception.MetaDataDefinitionAlreadyExistException;
import com.ai.abc.metadata.exception.MetaDataDefinitionNotFoundException;
import com.ai.abc.metadata.service.IAiMetaDataService;
import com.ai.abc.util.BinaryUtil;
import com.ai.abc.util.ExeCustomParseUtil;
import com.ai.abc.util.MathExpressionUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A Spring bean whose only state is the injected metadata service, so all per-message data lives
 * in method locals.
 */
@Service
public class BinaryToJsonConvert {

    /**
     * Store of named spec objects; every lookup, save and delete goes through it by the spec's
     * name.
     */
    @Autowired
    private IAiMetaDataService  aiMetaDataService;

    /**
     * Looks the name up first and throws MetaDataDefinitionAlreadyExistException if anything is
     * stored under it, so create never replaces an existing spec.
     */
    public void createBinarySpec(String category, String subject, BinarySpec binarySpec) throws Exception {
        Object old = this.aiMetaDataService.getMetaDataObject(binarySpec.getName());
        if (null != old) {
            throw new MetaDataDefinitionAlreadyExistException(binarySpec.getName());
        }
        this.aiMetaDataService.saveMetaData(binarySpec.getName(), category, subject, binarySpec);
    }

    /**
     * Saves with no existence check, so this both replaces a spec of the same name and creates one
     * that is absent.
     */
    public void updateBinarySpec(String category, String subject, BinarySpec binarySpec) throws Exception {
        this.aiMetaDataService.saveMetaData(binarySpec.getName(), category, subject, binarySpec);
    }

    public void deleteBinarySpec(String binarySpecName) throws Exception {
        this.aiMetaDataService.deleteMetaData(binarySpecName);
    }

    /**
     * Resolves the spec by name and throws MetaDataDefinitionNotFoundException when none is
     * stored, then decodes as the overload taking a spec does.
     */
    public List<String> toJsonList(String binaryMetaDataSpecName, String binaryText) throws Exception {
        BinarySpec binarySpec = (BinarySpec) this.aiMetaDataService.getMetaDataObject(binaryMetaDataSpecName);
        if (null == binarySpec) {
            throw new MetaDataDefinitionNotFoundException(binaryMetaDataSpecName);
        }
        return toJsonList(binarySpec, binaryText);
    }

    /**
     * Treats the text as a run of messages separated by the tail marker and returns one JSON
     * string per piece, in input order.
     */
    public List<String> toJsonList(BinarySpec binarySpec, String binaryText) throws Exception {
        List<String> retList = new ArrayList<String>();
        String tailName = binarySpec.getTail();
        // The tail is configured in hex characters; for bit text each hex character becomes four
        // bit characters, so a two-character tail is matched as 8 bit characters.
        if (binarySpec.getBinaryType().equals(BinaryType.Binary)) {
            tailName = BinaryUtil.hexToBinary(tailName, tailName.length() * 4);
        }
        // String.split reads the tail as a regular expression, removes every occurrence and drops
        // trailing empty strings, so a text ending with the tail yields no empty last message.
        String[] binaryTextContents = binaryText.split(tailName);
        if (null != binaryTextContents && binaryTextContents.length > 0) {
            for (String binaryTextContent : binaryTextContents) {
                retList.add(toJsonByText(binarySpec, binaryTextContent));
            }
        }
        return retList;
    }

    /**
     * Same lookup and not-found rule as toJsonList, but the whole text is decoded as one message.
     */
    public String toJson(String binaryMetaDataSpecName, String binaryText) throws Exception {
        BinarySpec binarySpec = (BinarySpec) this.aiMetaDataService.getMetaDataObject(binaryMetaDataSpecName);
        if (null == binarySpec) {
            throw new MetaDataDefinitionNotFoundException(binaryMetaDataSpecName);
        }
        return toJsonByText(binarySpec, binaryText);
    }

    public String toJson(BinarySpec binarySpec, String binaryText) throws Exception {
        return toJsonByText(binarySpec, binaryText);
    }

    /**
     * Head length is counted in hex characters: the configured headLength wins, otherwise the
     * length of the head string, otherwise nothing is cut. With head "AA55" and headLength 0, four
     * characters are cut from hex text and 16 from bit text.
     */
    private String removeHead(BinarySpec binarySpec, String binaryText) {
        int headLength = binarySpec.getHeadLength();
        if (headLength <= 0) {
            String head = binarySpec.getHead();
            if (null != head && !head.isEmpty()) {
                headLength = head.length();
            }
        }
        if (headLength > 0) {
            if (binarySpec.getBinaryType().equals(BinaryType.Binary)) {
                headLength = headLength * 4;
            }
            // A text shorter than the head length makes substring throw
            // StringIndexOutOfBoundsException.
            binaryText = binaryText.substring(headLength);
        }
        return binaryText;
    }

    /**
     * Strips the tail only when the text ends with it; since endsWith holds, lastIndexOf finds
     * that final copy.
     */
    private String removeTail(BinarySpec binarySpec, String binaryText) {
        String tailName = binarySpec.getTail();
        if (null != tailName && !tailName.isEmpty()) {
            if (binarySpec.getBinaryType().equals(BinaryType.Binary)) {
                tailName = BinaryUtil.hexToBinary(tailName, tailName.length() * 4);
            }
            if (binaryText.endsWith(tailName)) {
                int idx = binaryText.lastIndexOf(tailName);
                // The idx > 0 test leaves a text that consists of nothing but the tail unchanged.
                if (idx > 0) {
                    binaryText = binaryText.substring(0, idx);
                }
            }
        }
        return binaryText;
    }

    /**
     * Builds the lookup used while walking: keyed specs map each segment's key text, and
     * positional specs map "0", "1", "2" and so on.
     */
    private Map<String, BinarySegment> segmentToMap(BinarySpec binarySpec) {
        Map<String, BinarySegment> segmentMap = new HashMap<String, BinarySegment>();
        for (BinarySegment segment : binarySpec.getSegments()) {
            if (binarySpec.isUseKeyName()) {
                String keyName = segment.getKeyName();
                if (binarySpec.getBinaryType().equals(BinaryType.Binary)) {
                    // Keys are configured in hex, so for bit text they are widened to
                    // keyNameLength * 4 bit characters to match the key read from the message.
                    keyName = BinaryUtil.hexToBinary(keyName, binarySpec.getKeyNameLength() * 4);
                }
                // Two segments with the same key leave only the later one in the map.
                segmentMap.put(keyName, segment);
            } else {
                // The map size before insertion gives consecutive positional keys in list order.
                String keyName = String.valueOf(segmentMap.size());
                segmentMap.put(keyName, segment);
            }
        }
        return segmentMap;
    }

    /**
     * Walks one message from left to right, consuming an optional key tag, an optional length tag
     * and then the segment value, and collects all fields into one JSONObject.
     */
    private String toJsonByText(BinarySpec binarySpec, String binaryText) throws Exception {
        binaryText = removeHead(binarySpec, binaryText);
        binaryText = removeTail(binarySpec, binaryText);
        JSONObject jsonObject = new JSONObject();
        List<BinarySegment> segments = binarySpec.getSegments();
        if (null != segments && segments.size() > 0) {
            // Sorts the segment list in place by BinarySegment's natural order before the map is
            // built, so positional keys follow the sorted order.
            Collections.sort(segments);
            Map<String, BinarySegment> segmentMap = segmentToMap(binarySpec);
            int currentIdx = 0;
            int currentSegmentIdx = 0;
            int lengthOfSegmentSize = 0;
            int keyNameLength = binarySpec.getKeyNameLength();
            boolean isUseKeyName = binarySpec.isUseKeyName();
            // Key and length tag lengths are hex-character counts and are scaled by four for bit
            // text; in positional mode the length tag width stays 0.
            if (isUseKeyName) {
                lengthOfSegmentSize = binarySpec.getLengthOfSegSizeTag();
                if (binarySpec.getBinaryType().equals(BinaryType.Binary)) {
                    keyNameLength = keyNameLength * 4;
                    lengthOfSegmentSize = lengthOfSegmentSize * 4;
                }
            }
            int totalTextLength = binaryText.length();
            int segmentSize = segmentMap.size();
            // Keyed mode runs until the text is used up; positional mode runs once per mapped
            // segment.
            while (isContinue(isUseKeyName, currentIdx, totalTextLength, currentSegmentIdx, segmentSize)) {
                BinarySegment segment = null;
                if (binarySpec.isUseKeyName()) {
                    // Stops when fewer characters than a full key remain, so trailing bytes
                    // shorter than a key are ignored.
                    if (currentIdx + keyNameLength > totalTextLength) {
                        break;
                    }
                    String keyName = binaryText.substring(currentIdx, currentIdx + keyNameLength);
                    // An unknown key gives no segment; only the key is consumed and the next pass
                    // reads the next key straight after it.
                    segment = segmentMap.get(keyName);
                    currentIdx += keyName.length();
                } else {
                    segment = segmentMap.get(String.valueOf(currentSegmentIdx));
                }
                if (null != segment) {
                    // The length tag is skipped, not read: the value width always comes from the
                    // configured size. In positional mode this substring is empty and consumes
                    // nothing.
                    String lengthString = binaryText.substring(currentIdx, currentIdx + lengthOfSegmentSize);
                    currentIdx += lengthString.length();

                    // Size is in bytes: two hex characters or eight bit characters each, so size 4
                    // spans 8 hex or 32 bit characters.
                    int size = segment.getSize();
                    if (binarySpec.getBinaryType().equals(BinaryType.Hex)) {
                        size = size * 2;
                    } else {
                        size = size * 8;
                    }
                    int endIdx = currentIdx + size;
                    // A segment that would run past the end stops the walk, and fields already put
                    // stay in the result.
                    if (currentIdx > totalTextLength || endIdx > totalTextLength) {
                        break;
                    }
                    String segmentValue = binaryText.substring(currentIdx, endIdx);
                    if (null != segmentValue) {
                        // Passing the shared jsonObject lets later segments' expressions read the
                        // values of fields decoded before them.
                        parseSegment(binarySpec, segment, segmentValue, jsonObject);
                        currentIdx += segmentValue.length();
                    }
                }
                currentSegmentIdx++;
            }
        }
        return jsonObject.toString();
    }

    /**
     * Chooses the loop condition: remaining text in keyed mode, remaining segment count in
     * positional mode.
     */
    private boolean isContinue(boolean useKeyName, int currentIdx, int totalTextLength, int currentSegmentIdx,
            int segmentSize) {
        if (useKeyName) {
            if (currentIdx < totalTextLength) {
                return true;
            }
        } else {
            if (currentSegmentIdx < segmentSize) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns one segment's raw text into entries: one per bit segment when bit segments exist,
     * otherwise a single entry for the whole segment.
     */
    private void parseSegment(BinarySpec binarySpec, BinarySegment segment, String segmentValue, JSONObject jsonObject)
            throws Exception {
        List<BinaryBitSegment> bitSegments = segment.getBitSegments();
        String stringValue = "";
        String fieldName = segment.getFieldName();
        if (null != bitSegments && bitSegments.size() > 0) {
            // Sorts bit segments in place by their natural order, which sets the order their
            // entries are put.
            Collections.sort(bitSegments);
            String bitSegmentValue = segmentValue;
            // A hex segment declared as Binary is expanded to size * 8 bit characters so bit
            // offsets count real bits; in every other case offsets index the raw text characters.
            if (binarySpec.getBinaryType().equals(BinaryType.Hex)
                    && segment.getValueDataType().equals(ValueDataType.Binary)) {
                int segmentBitSize = segment.getSize() * 8;
                bitSegmentValue = BinaryUtil.hexToBinary(segmentValue, segmentBitSize);
            }
            for (BinaryBitSegment bitSegment : bitSegments) {

                // bit positions are counted from the rightmost bit
                int bitSize = bitSegment.getSize();
                // With 8 characters, size 3 and start position 2, the start is 8 - 3 - 2 = 3 and
                // the end 6, giving bits 4 down to 2.
                int bitStartIdx = bitSegmentValue.length() - bitSize - bitSegment.getStartPosition();
                int bitEndIdx = bitStartIdx + bitSize;
                String bitString = bitSegmentValue.substring(bitStartIdx, bitEndIdx);

                String bitFieldName = bitSegment.getFieldName();
                String bitDesc = bitSegment.getDescription();
                // Description falls back to the bit field name and is then prefixed with the
                // segment description; the name gets the segment field name as its prefix.
                if (null == bitDesc || bitDesc.isEmpty()) {
                    bitDesc = bitSegment.getFieldName();
                }
                String segDesc = segment.getDescription();
                if (null != segDesc && !segDesc.isEmpty()) {
                    bitDesc = segDesc + "_" + bitDesc;
                }

                if (null != fieldName && !fieldName.isEmpty()) {
                    bitFieldName = fieldName + "_" + bitFieldName;
                }
                String displayValue = "";

                // Custom parsing replaces all built-in handling: no invalid-value check,
                // expression or display lookup, and the returned object is stored as it is under
                // the bare bit field name.
                Enum customParseLanguage = bitSegment.getCustomParseLanguage();
                if (null != customParseLanguage) {
                    JSONObject retValue = null;
                    if (customParseLanguage.equals(BinaryValue.CustomParseLanguage.JAVA)) {
                        String customParseClassName = bitSegment.getCustomParseClassName();
                        // The Java path needs a class name and the script path needs script
                        // content; either one missing raises an exception that aborts the whole
                        // message.
                        if (null == customParseClassName || customParseClassName.isEmpty()) {
                            throw new Exception("自定义解析类名不能为空!");
                        }
                        retValue = ExeCustomParseUtil.exeJavaCustomParse(customParseClassName, bitSegment, bitString);
                    } else {
                        String customParseJavaScriptContent = bitSegment.getCustomParseJSContent();
                        if (null == customParseJavaScriptContent || customParseJavaScriptContent.isEmpty()) {
                            throw new Exception("自定义解析JavaScript内容不能为空!");
                        }
                        retValue = ExeCustomParseUtil.exeJavaScriptCustomParse(customParseJavaScriptContent, bitSegment,
                                bitString);
                    }
                    if (null != retValue) {
                        jsonObject.put(bitSegment.getFieldName(), retValue);
                    }
                } else {

                    // Hex bits become hex text with 0x and at least two digits; other non-binary
                    // types are read as a base-2 byte and printed as a signed decimal; Binary
                    // keeps the bit string.
                    if (!bitSegment.getValueDataType().equals(ValueDataType.Binary)) {

                        if (bitSegment.getValueDataType().equals(ValueDataType.Hex)) {
                            stringValue = BinaryUtil.binaryToHex(bitString);
                            if (stringValue.length() < 2) {
                                stringValue = "0" + stringValue;
                            }
                            stringValue = "0x" + stringValue;
                        } else {
                            Byte byteValue = BinaryUtil.bitStringToByte(bitString, 2);
                            stringValue = Byte.toString(byteValue.byteValue());
                        }
                    } else {
                        stringValue = bitString;
                    }

                    String invalidValue = bitSegment.getInvalidValue();
                    // The invalid marker matches case-insensitively; the stored value takes the
                    // configured spelling, and the display shows invalidText when set, otherwise
                    // the marker.
                    if (null != invalidValue && !invalidValue.isEmpty() && invalidValue.equalsIgnoreCase(stringValue)) {
                        stringValue = invalidValue;
                        displayValue = invalidValue;
                        String invalidText = bitSegment.getInvalidText();
                        if (null != invalidText && !invalidText.isEmpty()) {
                            displayValue = invalidText;
                        }
                    } else {
                        // The expression runs before the display lookup, so valueTextMap is keyed
                        // by the computed value here.
                        MathExpression expression = bitSegment.getMathExpression();
                        if (null != expression && null != expression.getExpression()
                                && !expression.getExpression().isEmpty()) {
                            stringValue = getValueFromExpression(jsonObject, bitSegment.getFieldName(), stringValue,
                                    expression);
                        }
                        displayValue = getDisplayValue(stringValue, bitSegment.getValueTextMap());
                    }


                    // The JSON key is the bare bit field name while "name" inside holds the
                    // prefixed one, so equal bit names in two segments make the later entry
                    // replace the earlier.
                    jsonObject.put(bitSegment.getFieldName(), createFieldJsonObject(bitFieldName, bitDesc, stringValue,
                            displayValue, bitSegment.getUnit()));
                }
            }
        } else {

            // Whole-segment path: a single entry under the segment's field name.
            stringValue = "";
            String displayValue = "";
            BinaryValue.CustomParseLanguage customParseLanguage = segment.getCustomParseLanguage();
            if (null != customParseLanguage) {
                JSONObject retValue = null;
                // Unlike the bit path, class name and script content are passed on without an
                // emptiness check.
                if (customParseLanguage.equals(BinaryValue.CustomParseLanguage.JAVA)) {
                    retValue = ExeCustomParseUtil.exeJavaCustomParse(segment.getCustomParseClassName(), segment,
                            segmentValue);
                } else {
                    retValue = ExeCustomParseUtil.exeJavaScriptCustomParse(segment.getCustomParseJSContent(), segment,
                            segmentValue);
                }
                if (null != retValue) {
                    jsonObject.put(segment.getFieldName(), retValue);
                }
            } else {


                // Hex text is decoded per data type; Decimal, Ascii and Float go through the
                // matching BinaryUtil hex conversions.
                if (binarySpec.getBinaryType().equals(BinaryType.Hex)) {
                    if (segment.getValueDataType().equals(ValueDataType.Decimal)) {
                        stringValue = BinaryUtil.hexToDecimal(segmentValue);
                    } else if (segment.getValueDataType().equals(ValueDataType.Ascii)) {
                        stringValue = BinaryUtil.hexToAscii(segmentValue);
                    } else if (segment.getValueDataType().equals(ValueDataType.Float)) {
                        stringValue = BinaryUtil.hexToFloat(segmentValue);
                    } else {
                        // Binary and Hex types are expanded to size * 8 bit characters;
                        // binaryToString returns them as they are, since neither is Decimal.
                        if (segment.getValueDataType().equals(ValueDataType.Binary) || segment.getValueDataType().equals(ValueDataType.Hex)) {
                            int segmentBitSize = segment.getSize() * 8;
                            segmentValue = BinaryUtil.hexToBinary(segmentValue, segmentBitSize);
                        }
                        stringValue = binaryToString(segment.getValueDataType(), segmentValue);
                    }
                } else if (binarySpec.getBinaryType().equals(BinaryType.Binary)) {
                    if (segment.getValueDataType().equals(ValueDataType.Decimal)) {

                        stringValue = BinaryUtil.binaryToDecimal(segmentValue);
                    } else if (segment.getValueDataType().equals(ValueDataType.Ascii)) {
                        stringValue = BinaryUtil.binaryToAscii(segmentValue);
                    } else if (segment.getValueDataType().equals(ValueDataType.Float)) {
                        stringValue = BinaryUtil.binaryToFloat(segmentValue);
                    } else {
                        stringValue = segmentValue;
                    }
                }
                // For the Hex type the bits from either branch become hex text, so a one-character
                // result such as A is stored as 0x0A.
                if (segment.getValueDataType().equals(ValueDataType.Hex)) {
                    stringValue = BinaryUtil.binaryToHex(stringValue);
                    if (stringValue.length() < 2) {
                        stringValue = "0" + stringValue;
                    }
                    stringValue = "0x" + stringValue;
                }

                String invalidValue = segment.getInvalidValue();
                // Same case-insensitive invalid-value rule as the bit path.
                if (null != invalidValue && !invalidValue.isEmpty() && invalidValue.equalsIgnoreCase(stringValue)) {
                    stringValue = invalidValue;
                    displayValue = invalidValue;
                    String invalidText = segment.getInvalidText();
                    if (null != invalidText && !invalidText.isEmpty()) {
                        displayValue = invalidText;
                    }
                } else {
                    // Here the display lookup uses the decoded value before the expression runs,
                    // so valueTextMap is keyed by the raw value in this path.
                    displayValue = getDisplayValue(stringValue, segment.getValueTextMap());
                    MathExpression expression = segment.getMathExpression();
                    if (null != expression) {
                        if (null != expression.getExpression() && !expression.getExpression().isEmpty()) {
                            stringValue = getValueFromExpression(jsonObject, segment.getFieldName(), stringValue,
                                    expression);
                        }
                    }
                }
                // Unlike bit entries, the description is used without fallback or prefix.
                jsonObject.put(segment.getFieldName(), createFieldJsonObject(segment.getFieldName(),
                        segment.getDescription(), stringValue, displayValue, segment.getUnit()));
            }
        }
    }

    /**
     * Fills each ${name} placeholder with a field value and evaluates the expression; the current
     * field uses its own value.
     */
    private String getValueFromExpression(JSONObject jsonObject, String fieldName, String fieldValue,
            MathExpression expression) throws Exception {
        // Matches ${ followed by the shortest run of non-whitespace characters up to the first
        // closing brace.
        String patternString = "\\$\\{\\S*?}";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(expression.getExpression());
        Map<String, String> parameters = new HashMap<String, String>();
        while (matcher.find()) {
            String paramName = matcher.group();
            // Parameters are keyed by the full placeholder text, while the bare name is used for
            // the lookup.
            String realParamName = paramName.replace("${", "").replace("}", "");
            if (realParamName.trim().equals(fieldName)) {
                parameters.put(paramName, fieldValue);
            } else {
                // Any other field must already be in jsonObject as an object with a "value" key;
                // otherwise org.json's getJSONObject or getString throws JSONException.
                parameters.put(paramName, jsonObject.getJSONObject(realParamName).getString("value"));
            }
        }
        String calculatedValue = MathExpressionUtil.exeMathExpression(expression, parameters);
        // A null or empty result keeps the value as it was. Example: "${temp}*0.1" for field temp
        // with value "250" sends {"${temp}": "250"}.
        if (null != calculatedValue && !calculatedValue.isEmpty()) {
            fieldValue = calculatedValue;
        }
        return fieldValue;
    }

    /**
     * Returns null when the map is null or empty or has no entry for the value;
     * createFieldJsonObject then leaves displayValue out.
     */
    private String getDisplayValue(String value, Map<String, String> valueTextMap) throws Exception {
        String displayValue = null;
        if (null != valueTextMap && valueTextMap.size() > 0) {
            displayValue = valueTextMap.get(value);
        }
        return displayValue;
    }

    /**
     * Builds the per-field object; displayValue and unit appear only when non-empty, and
     * org.json's put drops a key whose value is null.
     */
    private JSONObject createFieldJsonObject(String fieldName, String description, String value, String displayValue,
            String unit) throws Exception {
        JSONObject valueObject = new JSONObject();
        valueObject.put("name", fieldName);
        valueObject.put("description", description);
        valueObject.put("value", value);
        if (null != displayValue && !displayValue.isEmpty()) {
            valueObject.put("displayValue", displayValue);
        }
        if (null != unit && !unit.isEmpty()) {
            valueObject.put("unit", unit);
        }
        return valueObject;
    }

    /**
     * Decimal text is parsed as a base-2 long; over 63 significant bits or any character other
     * than 0 or 1 throws NumberFormatException.
     */
    private String binaryToString(ValueDataType dataType, String binaryText) throws Exception {
        if (dataType.equals(ValueDataType.Decimal)) {
            return String.valueOf(Long.parseLong(binaryText, 2));
        }
        return binaryText;
    }

    /**
     * Converts a run of hex messages to one bit string and writes it to fileName, replacing any
     * existing content.
     */
    public void hexToBinaryFile(String binaryMetaDataSpecName, String binaryText, String fileName) throws Exception {
        StringBuffer stringValue = new StringBuffer();
        BinarySpec binarySpec = (BinarySpec) this.aiMetaDataService.getMetaDataObject(binaryMetaDataSpecName);
        if (null == binarySpec) {
            throw new MetaDataDefinitionNotFoundException(binaryMetaDataSpecName);
        }
        String tailName = binarySpec.getTail();
        // The raw hex tail is used to split, and it is added back to every piece, the last one
        // included, so hexToBinaryText emits a tail for each message.
        String[] binaryTextContents = binaryText.split(tailName);
        if (null != binaryTextContents && binaryTextContents.length > 0) {
            for (String binaryTextContent : binaryTextContents) {
                stringValue.append(hexToBinaryText(binarySpec, (binaryTextContent + tailName)));
            }
        }
        BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));
        writer.write(stringValue.toString());
        writer.close();
    }

    /**
     * Rewrites one hex message as bit text: head, then key, length tag and value for each segment,
     * then tail, each hex character becoming four bits.
     */
    private String hexToBinaryText(BinarySpec binarySpec, String binaryText) throws Exception {
        StringBuffer target = new StringBuffer();
        int headLength = binarySpec.getHeadLength();
        // Only the configured headLength counts here; unlike removeHead, the head string is never
        // used as a fallback.
        if (headLength > 0) {
            String head = binaryText.substring(0, headLength);
            target.append(BinaryUtil.hexToBinary(head, headLength * 4));
            binaryText = binaryText.substring(binarySpec.getHeadLength());
        }
        String tailName = binarySpec.getTail();
        String tail = "";
        if (null != tailName && !tailName.isEmpty()) {
            // The tail is cut off before the walk and kept so it can be appended, converted, after
            // all segments.
            if (binaryText.endsWith(tailName)) {
                int idx = binaryText.lastIndexOf(tailName);
                tail = binaryText.substring(idx);
                binaryText = binaryText.substring(0, idx);
            }
        }

        Map<String, BinarySegment> segmentMap = segmentToMap(binarySpec);
        List<BinarySegment> segments = binarySpec.getSegments();
        if (null != segments && segments.size() > 0) {
            int currentIdx = 0;
            // The walk is always keyed, whatever isUseKeyName says, and lengths are in hex
            // characters.
            while (currentIdx < binaryText.length()) {
                int keyNameLength = binarySpec.getKeyNameLength();
                int lengthOfSegmentSize = binarySpec.getLengthOfSegSizeTag();
                String keyName = binaryText.substring(currentIdx, currentIdx + keyNameLength);
                BinarySegment segment = segmentMap.get(keyName);
                // An unknown key throws SegmentNotFoundException, whereas toJsonByText skips it.
                if (null == segment) {
                    throw new SegmentNotFoundException(keyName);
                }
                currentIdx += keyName.length();
                String lengthString = binaryText.substring(currentIdx, currentIdx + lengthOfSegmentSize);
                currentIdx += lengthString.length();
                // Key and length tag are written back as bits, four per hex character.
                target.append(BinaryUtil.hexToBinary(keyName, binarySpec.getKeyNameLength() * 4));
                target.append(BinaryUtil.hexToBinary(lengthString, binarySpec.getLengthOfSegSizeTag() * 4));

                // With size 3, six hex characters are read and written as 24 bits.
                int size = segment.getSize() * 2;
                String segmentValue = binaryText.substring(currentIdx, currentIdx + size);
                if (null != segmentValue) {
                    currentIdx += segmentValue.length();
                    segmentValue = BinaryUtil.hexToBinary(segmentValue, segment.getSize() * 8);
                    int bitSize = segment.getSize() * 8;
                    // Left-pads with zeros to exactly size * 8 bits so every value keeps its full
                    // byte width.
                    if (segmentValue.length() < bitSize) {
                        segmentValue = BinaryUtil.leftPadWithZero(segmentValue, bitSize);
                    }
                    target.append(segmentValue);
                }
            }
        }
        // The saved tail is written last, four bits per hex character.
        if (null != tail && !tail.isEmpty()) {
            target.append(BinaryUtil.hexToBinary(tail, tail.length() * 4));
        }
        return target.toString();
    }

}
