package com.ai.abc.apimapping.model.binary;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class BinaryValue.
 */
public abstract class BinaryValue implements Comparable {
	
	/** The field name. */
	private String fieldName;

	/** The description. */
	private String description;

	/** The start position. */
	private int startPosition;

	/** The size. */
	private int size;

	/** The value data type. */
	private ValueDataType valueDataType = ValueDataType.Binary;
	
	/** The value text map. */
	private Map< String, String > valueTextMap = new HashMap<>();
	
	/** The unit. */
	private String unit;
	
	/** The math expression. */
	private MathExpression mathExpression;
	
	/** The to binary math expression. */
	private MathExpression toBinaryMathExpression;

	private String invalidValue;
	
	private String invalidText;
	
	/** Custom Parse. */
	private CustomParseLanguage customParseLanguage;
	
	private String customParseJSContent;
	
	private String customParseClassName;
	
	private String customParseToBinaryJSContent;
	
	private String customParseToBinaryClassName;

	private PadStyle padStyle = PadStyle.LEFT;
	private String padSymbol = "0";


	/**
	 * Gets the to binary math expression.
	 *
	 * @return the to binary math expression
	 */
	public MathExpression getToBinaryMathExpression() {
		return toBinaryMathExpression;
	}

	/**
	 * Sets the to binary math expression.
	 *
	 * @param toBinaryMathExpression the new to binary math expression
	 */
	public void setToBinaryMathExpression( MathExpression toBinaryMathExpression ) {
		this.toBinaryMathExpression = toBinaryMathExpression;
	}

	/**
	 * Gets the custom parse to binary JS content.
	 *
	 * @return the custom parse to binary JS content
	 */
	public String getCustomParseToBinaryJSContent() {
		return customParseToBinaryJSContent;
	}

	/**
	 * Sets the custom parse to binary JS content.
	 *
	 * @param customParseToBinaryJSContent the new custom parse to binary JS content
	 */
	public void setCustomParseToBinaryJSContent( String customParseToBinaryJSContent ) {
		this.customParseToBinaryJSContent = customParseToBinaryJSContent;
	}

	/**
	 * Gets the custom parse to binary class name.
	 *
	 * @return the custom parse to binary class name
	 */
	public String getCustomParseToBinaryClassName() {
		return customParseToBinaryClassName;
	}

	/**
	 * Sets the custom parse to binary class name.
	 *
	 * @param customParseToBinaryClassName the new custom parse to binary class name
	 */
	public void setCustomParseToBinaryClassName( String customParseToBinaryClassName ) {
		this.customParseToBinaryClassName = customParseToBinaryClassName;
	}

	public PadStyle getPadStyle() {
		return padStyle;
	}

	public void setPadStyle( PadStyle padStyle ) {
		this.padStyle = padStyle;
	}

	public String getPadSymbol() {
		return padSymbol;
	}

	public void setPadSymbol( String padSymbol ) {
		this.padSymbol = padSymbol;
	}

	/**
	 * Gets the custom parse JS content.
	 *
	 * @return the custom parse JS content
	 */
	public String getCustomParseJSContent() {
		return customParseJSContent;
	}

	/**
	 * Sets the custom parse JS content.
	 *
	 * @param customParseJSContent the new custom parse JS content
	 */
	public void setCustomParseJSContent( String customParseJSContent ) {
		this.customParseJSContent = customParseJSContent;
	}

	/**
	 * Gets the custom parse language.
	 *
	 * @return the custom parse language
	 */
	public CustomParseLanguage getCustomParseLanguage() {
		return customParseLanguage;
	}

	/**
	 * Sets the custom parse language.
	 *
	 * @param customParseLanguage the new custom parse language
	 */
	public void setCustomParseLanguage( CustomParseLanguage customParseLanguage ) {
		this.customParseLanguage = customParseLanguage;
	}

	/**
	 * Gets the invalid value.
	 *
	 * @return the invalid value
	 */
	public String getInvalidValue() {
		return invalidValue;
	}

	/**
	 * Sets the invalid value.
	 *
	 * @param invalidValue the new invalid value
	 */
	public void setInvalidValue( String invalidValue ) {
		this.invalidValue = invalidValue;
	}

	/**
	 * Gets the invalid text.
	 *
	 * @return the invalid text
	 */
	public String getInvalidText() {
		return invalidText;
	}

	/**
	 * Sets the invalid text.
	 *
	 * @param invalidText the new invalid text
	 */
	public void setInvalidText( String invalidText ) {
		this.invalidText = invalidText;
	}

	/**
	 * Gets the custom parse class name.
	 *
	 * @return the custom parse class name
	 */
	public String getCustomParseClassName() {
		return customParseClassName;
	}

	/**
	 * Sets the custom parse class name.
	 *
	 * @param customParseClassName the new custom parse class name
	 */
	public void setCustomParseClassName( String customParseClassName ) {
		this.customParseClassName = customParseClassName;
	}

	/**
	 * Gets the math expression.
	 *
	 * @return the math expression
	 */
	public MathExpression getMathExpression() {
		return mathExpression;
	}

	/**
	 * Sets the math expression.
	 *
	 * @param mathExpression the new math expression
	 */
	public void setMathExpression( MathExpression mathExpression ) {
		this.mathExpression = mathExpression;
	}

	/**
	 * Gets the unit.
	 *
	 * @return the unit
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * Sets the unit.
	 *
	 * @param unit the new unit
	 */
	public void setUnit( String unit ) {
		this.unit = unit;
	}

	/**
	 * Gets the field name.
	 *
	 * @return the field name
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Sets the field name.
	 *
	 * @param fieldName the new field name
	 */
	public void setFieldName( String fieldName ) {
		this.fieldName = fieldName;
	}

	/**
	 * Gets the description.
	 *
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 *
	 * @param description the new description
	 */
	public void setDescription( String description ) {
		this.description = description;
	}

	/**
	 * Gets the start position.
	 *
	 * @return the start position
	 */
	public int getStartPosition() {
		return startPosition;
	}

	/**
	 * Sets the start position.
	 *
	 * @param startPosition the new start position
	 */
	public void setStartPosition( int startPosition ) {
		this.startPosition = startPosition;
	}

	/**
	 * Gets the size.
	 *
	 * @return the size
	 */
	public int getSize() {
		return size;
	}

	/**
	 * Sets the size.
	 *
	 * @param size the new size
	 */
	public void setSize( int size ) {
		this.size = size;
	}

	/**
	 * Gets the value data type.
	 *
	 * @return the value data type
	 */
	public ValueDataType getValueDataType() {
		return valueDataType;
	}

	/**
	 * Sets the value data type.
	 *
	 * @param valueType the new value data type
	 */
	public void setValueDataType( ValueDataType valueType ) {
		this.valueDataType = valueType;
	}

	/**
	 * Gets the value text map.
	 *
	 * @return the value text map
	 */
	public Map< String, String > getValueTextMap() {
		return valueTextMap;
	}

	/**
	 * Sets the value text map.
	 *
	 * @param valueTextMap the value text map
	 */
	public void setValueTextMap( Map< String, String > valueTextMap ) {
		this.valueTextMap = valueTextMap;
	}
	
	/**
	 * Compare by start position.
	 *
	 * @param compareBinaryValue the compare binary value
	 * @return the int
	 */
	public int compareByStartPosition( BinaryValue compareBinaryValue ) {
		int compareStartPos = compareBinaryValue.getStartPosition();
		return this.startPosition - compareStartPos;
	}
	
	/**
	 * Compare to.
	 *
	 * @param o the o
	 * @return the int
	 */
	@Override
	public int compareTo( Object o ) {
		return compareByStartPosition( ( BinaryValue ) o );
	}
	
	/**
	 * The Enum CustomParseLanguage.
	 */
	public static enum CustomParseLanguage {
		JAVA, JAVA_SCRIPT,
	}

	public static enum PadStyle {
		LEFT, RIGHT,
	}

}
