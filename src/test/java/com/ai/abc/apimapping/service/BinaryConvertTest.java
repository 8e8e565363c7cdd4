/*
 * Round-trips messages between hex or bit text and JSON through BinaryToJsonConvert and
 * JsonToBinaryConvert. Specs are built in code from a head, a tail and segments, then either
 * stored by name with createBinarySpec or passed directly. Decoding gives one JSON object per
 * field holding value and, where mapped, displayValue or name. The tests check decoded values
 * against numbers worked from the message and, where they encode, that encoding the JSON rebuilds
 * the message. They also cover messages split by the tail, key-named segments with size tags,
 * writing bit text to a file, expressions over other fields, invalid values and custom parsers.
 */
package com.ai.abc.apimapping.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ai.abc.apimapping.ParseNotImplementedException;
import com.ai.abc.apimapping.SegmentNotFoundException;
import com.ai.abc.apimapping.model.binary.BinaryBitSegment;
import com.ai.abc.apimapping.model.binary.BinarySegment;
import com.ai.abc.apimapping.model.binary.BinarySpec;
import com.ai.abc.apimapping.model.binary.BinaryType;
import com.ai.abc.apimapping.model.binary.BinaryValue;
import com.ai.abc.apimapping.model.binary.LogicalExpression;
import com.ai.abc.apimapping.model.binary.MathExpression;
import com.ai.abc.apimapping.model.binary.ValueDataType;
import com.ai.abc.metadata.exception.MetaDataDefinitionNotFoundException;
import com.ai.abc.util.BinaryUtil;
import com.ai.abc.util.CustomParse;
import com.ai.abc.util.CustomParseToBinary;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class BinaryConvertTest {

	/** head aa55, temp 00d2, voltage 0835, state 1a, name 414243, ratio 41a80000, flags ab, raw 0f, tail 7e */
	static final String HEX_MESSAGE = "aa5500d208351a41424341a80000ab0f7e";

	@Autowired
	private BinaryToJsonConvert binaryToJsonConvert;

	@Autowired
	private JsonToBinaryConvert jsonToBinaryConvert;

	/**
	 * Segments follow one another in startPosition order, not at byte offsets: in meterSpec, raw
	 * at 7 comes right after flags at 5. For bit segments, startPosition counts bits within the
	 * segment.
	 */
	static < T extends BinaryValue > T value( T value, String fieldName, int startPosition, int size, ValueDataType type ) {
		value.setFieldName( fieldName );
		value.setStartPosition( startPosition );
		value.setSize( size );
		value.setValueDataType( type );
		return value;
	}

	/**
	 * precision is the number of decimals kept: voltage 2101 / 100 with 2 gives 21.01, and temp
	 * 210 / 10 with 0 gives 21.
	 */
	static MathExpression expression( String expression, int precision ) {
		MathExpression mathExpression = new MathExpression();
		mathExpression.setExpression( expression );
		mathExpression.setPrecision( precision );
		return mathExpression;
	}

	/** The segments are listed out of their start position order. */
	static BinarySpec meterSpec( String name, BinaryType binaryType ) {
		BinarySpec spec = new BinarySpec();
		spec.setName( name );
		spec.setBinaryType( binaryType );
		spec.setHead( "aa55" );
		spec.setTail( "7e" );
		BinarySegment raw = value( new BinarySegment(), "raw", 7, 1, ValueDataType.Binary );
		BinarySegment temp = value( new BinarySegment(), "temp", 0, 2, ValueDataType.Decimal );
		// temp 00d2 is 210, so 210 / 10 decodes to 21; the to-binary expression multiplies the
		// decoded value, named value, by 10 to get 210 back.
		temp.setMathExpression( expression( "${temp} / 10", 0 ) );
		temp.setToBinaryMathExpression( expression( "${value} * 10", 0 ) );
		BinarySegment voltage = value( new BinarySegment(), "voltage", 1, 2, ValueDataType.Decimal );
		voltage.setMathExpression( expression( "${voltage} / 100", 2 ) );
		voltage.setToBinaryMathExpression( expression( "${value} * 100", 0 ) );
		BinarySegment state = value( new BinarySegment(), "state", 2, 1, ValueDataType.Hex );
		// The decoded text 0x1a maps to the display value on.
		state.getValueTextMap().put( "0x1a", "on" );
		BinarySegment flags = value( new BinarySegment(), "flags", 5, 1, ValueDataType.Binary );
		// Bit positions count from the low bit of flags ab, 10101011: alarm, bit 0, is 1; mode,
		// bits 1 to 3, is 101 or 5; code, bits 4 to 7, is 1010 or 0x0a.
		flags.getBitSegments().add( value( new BinaryBitSegment(), "code", 4, 4, ValueDataType.Hex ) );
		flags.getBitSegments().add( value( new BinaryBitSegment(), "alarm", 0, 1, ValueDataType.Binary ) );
		flags.getBitSegments().add( value( new BinaryBitSegment(), "mode", 1, 3, ValueDataType.Decimal ) );
		spec.getSegments().add( raw );
		spec.getSegments().add( temp );
		spec.getSegments().add( voltage );
		spec.getSegments().add( state );
		spec.getSegments().add( value( new BinarySegment(), "name", 3, 3, ValueDataType.Ascii ) );
		// ratio 41a80000 is the IEEE 754 single-precision float 21.0.
		spec.getSegments().add( value( new BinarySegment(), "ratio", 4, 4, ValueDataType.Float ) );
		spec.getSegments().add( flags );
		return spec;
	}

	/**
	 * Turns hex text into bit text, four bits per hex digit, for specs of the Binary type.
	 */
	static String bits( String hexText ) {
		return BinaryUtil.hexToBinary( hexText, hexText.length() * 4 );
	}

	static String valueOf( JSONObject json, String fieldName ) {
		return json.getJSONObject( fieldName ).getString( "value" );
	}

	static void assertMeterValues( String jsonText ) {
		JSONObject json = new JSONObject( jsonText );
		assertEquals( "21", valueOf( json, "temp" ) );
		assertEquals( "21.01", valueOf( json, "voltage" ) );
		assertEquals( "0x1a", valueOf( json, "state" ) );
		assertEquals( "on", json.getJSONObject( "state" ).getString( "displayValue" ) );
		assertEquals( "ABC", valueOf( json, "name" ) );
		assertEquals( "21.0", valueOf( json, "ratio" ) );
		assertEquals( "1", valueOf( json, "alarm" ) );
		assertEquals( "5", valueOf( json, "mode" ) );
		assertEquals( "0x0a", valueOf( json, "code" ) );
		// A bit segment's name joins its segment's field name and its own.
		assertEquals( "flags_code", json.getJSONObject( "code" ).getString( "name" ) );
		// A Binary segment decodes to its bits, 0f giving 00001111.
		assertEquals( "00001111", valueOf( json, "raw" ) );
	}

	@Test
	void hexMessageDecodesAndEncodesBack() throws Exception {
		// The spec is stored under its name and used by that name; encoding the decoded JSON must
		// rebuild the exact message, head and tail included.
		binaryToJsonConvert.createBinarySpec( "api convert", "binary", meterSpec( "meterHex", BinaryType.Hex ) );
		String json = binaryToJsonConvert.toJson( "meterHex", HEX_MESSAGE );
		assertMeterValues( json );
		assertEquals( HEX_MESSAGE, jsonToBinaryConvert.toBinary( "meterHex", json ) );
	}

	@Test
	void binaryMessageDecodesAndEncodesBack() throws Exception {
		BinarySpec spec = meterSpec( "meterBinary", BinaryType.Binary );
		// The spec object is passed directly, without being stored.
		String json = binaryToJsonConvert.toJson( spec, bits( HEX_MESSAGE ) );
		assertMeterValues( json );
		assertEquals( bits( HEX_MESSAGE ), jsonToBinaryConvert.toBinary( spec, json ) );
	}

	@Test
	void severalMessagesSplitByTheTail() throws Exception {
		// The second message differs only in temp, 00dc or 220, which decodes to 22.
		String second = HEX_MESSAGE.replace( "00d2", "00dc" );
		// The two messages are joined with nothing between them; the tail 7e ending each one
		// splits them into two JSON results.
		List< String > hexJsons = binaryToJsonConvert.toJsonList( meterSpec( "listHex", BinaryType.Hex ), HEX_MESSAGE + second );
		List< String > binaryJsons = binaryToJsonConvert.toJsonList( meterSpec( "listBinary", BinaryType.Binary ),
				bits( HEX_MESSAGE + second ) );
		for ( List< String > jsons : List.of( hexJsons, binaryJsons ) ) {
			assertEquals( 2, jsons.size() );
			assertMeterValues( jsons.get( 0 ) );
			assertEquals( "22", valueOf( new JSONObject( jsons.get( 1 ) ), "temp" ) );
		}
	}

	/**
	 * Each segment is written as its two-digit key name, a two-digit size tag and its value, with
	 * no head and the tail 7e.
	 */
	static BinarySpec keyNamedSpec( String name, BinaryType binaryType ) {
		BinarySpec spec = new BinarySpec();
		spec.setName( name );
		spec.setBinaryType( binaryType );
		spec.setUseKeyName( true );
		spec.setKeyNameLength( 2 );
		spec.setLengthOfSegSizeTag( 2 );
		spec.setTail( "7e" );
		BinarySegment temp = value( new BinarySegment(), "temp", 0, 2, ValueDataType.Decimal );
		temp.setKeyName( "01" );
		BinarySegment name2 = value( new BinarySegment(), "name", 1, 2, ValueDataType.Ascii );
		name2.setKeyName( "02" );
		spec.getSegments().add( temp );
		spec.getSegments().add( name2 );
		return spec;
	}

	@Test
	void keyNamedMessagesTagEachSegment() throws Exception {
		String json = "{\"temp\":{\"value\":\"300\"},\"name\":{\"value\":\"OK\"}}";
		// 01 key, 02 size, 012c or 300 for temp; 02 key, 02 size, 4f4b or OK for name; then the
		// tail. With no math expression temp stays 300.
		String hexMessage = "0102012c02024f4b7e";
		assertEquals( hexMessage, jsonToBinaryConvert.toBinary( keyNamedSpec( "keyHex", BinaryType.Hex ), json ) );
		assertEquals( bits( hexMessage ), jsonToBinaryConvert.toBinary( keyNamedSpec( "keyBinary", BinaryType.Binary ), json ) );
		for ( String decoded : List.of( binaryToJsonConvert.toJson( keyNamedSpec( "keyHex", BinaryType.Hex ), hexMessage ),
				binaryToJsonConvert.toJson( keyNamedSpec( "keyBinary", BinaryType.Binary ), bits( hexMessage ) ) ) ) {
			assertEquals( "300", valueOf( new JSONObject( decoded ), "temp" ) );
			assertEquals( "OK", valueOf( new JSONObject( decoded ), "name" ) );
		}
	}

	@Test
	void hexMessagesToBinaryTextFile( @TempDir Path dir ) throws Exception {
		binaryToJsonConvert.createBinarySpec( "api convert", "binary", keyNamedSpec( "keyFile", BinaryType.Hex ) );
		Path file = dir.resolve( "messages.txt" );
		// Two key-named messages, the second holding only temp 000a; the file receives the bit
		// text of both.
		String messages = "0102012c02024f4b7e0102000a7e";
		binaryToJsonConvert.hexToBinaryFile( "keyFile", messages, file.toString() );
		assertEquals( bits( messages ), Files.readString( file ) );

		// Key 09 matches no segment of the spec, so the conversion throws.
		assertThrows( SegmentNotFoundException.class,
				() -> binaryToJsonConvert.hexToBinaryFile( "keyFile", "0902012c7e", file.toString() ) );
		assertThrows( MetaDataDefinitionNotFoundException.class,
				() -> binaryToJsonConvert.hexToBinaryFile( "noSuchSpec", messages, file.toString() ) );
	}

	@Test
	void expressionsOnOtherFieldsLogicalExpressionsAndInvalidValues() throws Exception {
		// No head or tail, so the message is just the four one-byte segments in order.
		BinarySpec spec = new BinarySpec();
		spec.setBinaryType( BinaryType.Hex );
		spec.getSegments().add( value( new BinarySegment(), "level", 0, 1, ValueDataType.Decimal ) );
		BinarySegment twice = value( new BinarySegment(), "twice", 1, 1, ValueDataType.Decimal );
		// An expression can read other segments: with level 19, which is 25, and twice 02, twice
		// becomes 2 * 25 = 50.
		twice.setMathExpression( expression( "${twice} * ${level}", 0 ) );
		BinarySegment hot = value( new BinarySegment(), "hot", 2, 1, ValueDataType.Decimal );
		// hot applies a logical expression to level, not to its own byte 00: 25 > 20 gives the
		// true value yes.
		MathExpression hotExpression = expression( "${level} > 20", 0 );
		hotExpression.setLogicalExpression( new LogicalExpression() );
		hotExpression.getLogicalExpression().setTrueValue( "yes" );
		hotExpression.getLogicalExpression().setFalseValue( "no" );
		hot.setMathExpression( hotExpression );
		BinarySegment sensor = value( new BinarySegment(), "sensor", 3, 1, ValueDataType.Decimal );
		// sensor ff is 255, equal to the invalid value, so the raw 255 is kept instead of the
		// expression result and displayValue shows broken.
		sensor.setInvalidValue( "255" );
		sensor.setInvalidText( "broken" );
		sensor.setMathExpression( expression( "${sensor} / 10", 0 ) );
		spec.getSegments().add( twice );
		spec.getSegments().add( hot );
		spec.getSegments().add( sensor );

		JSONObject json = new JSONObject( binaryToJsonConvert.toJson( spec, "190200ff" ) );
		assertEquals( "50", valueOf( json, "twice" ) );
		assertEquals( "yes", valueOf( json, "hot" ) );
		assertEquals( "255", valueOf( json, "sensor" ) );
		assertEquals( "broken", json.getJSONObject( "sensor" ).getString( "displayValue" ) );
		// A name with no stored spec throws not found.
		assertThrows( MetaDataDefinitionNotFoundException.class, () -> binaryToJsonConvert.toJson( "noSuchSpec", "00" ) );
	}

	/**
	 * Decodes hex by adding 1000 and encodes by subtracting it again; the encoder returns hex
	 * without leading zeros.
	 */
	public static class OffsetParse implements CustomParse, CustomParseToBinary {

		@Override
		public JSONObject parse( BinaryValue definition, String value ) {
			return new JSONObject().put( "value", String.valueOf( Integer.parseInt( value, 16 ) + 1000 ) );
		}

		@Override
		public String parseToBinary( BinaryValue definition, String value ) {
			return Integer.toHexString( Integer.parseInt( value ) - 1000 );
		}
	}

	@Test
	void customParsingByJavaClassAndJavaScript() throws Exception {
		BinarySpec spec = new BinarySpec();
		spec.setBinaryType( BinaryType.Hex );
		// java covers 000a, which is 10 and decodes to 1010; encoding gives a, and the round trip
		// below shows it comes back as 000a.
		BinarySegment java = value( new BinarySegment(), "java", 0, 2, ValueDataType.Decimal );
		java.setCustomParseLanguage( BinaryValue.CustomParseLanguage.JAVA );
		java.setCustomParseClassName( OffsetParse.class.getName() );
		java.setCustomParseToBinaryClassName( OffsetParse.class.getName() );
		BinarySegment script = value( new BinarySegment(), "script", 1, 1, ValueDataType.Decimal );
		script.setCustomParseLanguage( BinaryValue.CustomParseLanguage.JAVA_SCRIPT );
		// The script receives the segment definition and its hex value: 0c or 12 doubles to 24,
		// and name comes from getFieldName.
		script.setCustomParseJSContent( "function parse(definition, value) {"
				+ " return JSON.stringify({ name: definition.getFieldName(), value: String(parseInt(value, 16) * 2) }); }" );
		// The to-binary script also defines a function named parse; 24 / 2 gives c, which comes
		// back as 0c.
		script.setCustomParseToBinaryJSContent( "function parse(definition, value) { return (parseInt(value) / 2).toString(16); }" );
		spec.getSegments().add( java );
		spec.getSegments().add( script );

		String json = binaryToJsonConvert.toJson( spec, "000a0c" );
		assertEquals( "1010", valueOf( new JSONObject( json ), "java" ) );
		assertEquals( "24", valueOf( new JSONObject( json ), "script" ) );
		assertEquals( "script", new JSONObject( json ).getJSONObject( "script" ).getString( "name" ) );
		assertEquals( "000a0c", jsonToBinaryConvert.toBinary( spec, json ) );

		// String is not a CustomParse, so decoding throws ParseNotImplementedException.
		java.setCustomParseClassName( String.class.getName() );
		assertThrows( ParseNotImplementedException.class, () -> binaryToJsonConvert.toJson( spec, "000a0c" ) );
	}
}
