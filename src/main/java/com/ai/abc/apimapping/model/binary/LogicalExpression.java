package com.ai.abc.apimapping.model.binary;

/**
 * The Class LogicalExpression.
 */
public class LogicalExpression {
	
	/** The true value. */
	private String trueValue;
	
	/** The false value. */
	private String falseValue;

	/**
	 * Gets the true value.
	 *
	 * @return the true value
	 */
	public String getTrueValue() {
		return trueValue;
	}

	/**
	 * Sets the true value.
	 *
	 * @param trueValue the new true value
	 */
	public void setTrueValue( String trueValue ) {
		this.trueValue = trueValue;
	}

	/**
	 * Gets the false value.
	 *
	 * @return the false value
	 */
	public String getFalseValue() {
		return falseValue;
	}

	/**
	 * Sets the false value.
	 *
	 * @param falseValue the new false value
	 */
	public void setFalseValue( String falseValue ) {
		this.falseValue = falseValue;
	}
}
