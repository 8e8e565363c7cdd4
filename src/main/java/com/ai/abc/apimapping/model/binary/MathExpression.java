package com.ai.abc.apimapping.model.binary;

/**
 * The Class MathExpression.
 */
public class MathExpression {

	/** The expression. */
	private String expression;

	/** The precision. */
	private int precision;

	/** The logical expression. */
	private LogicalExpression logicalExpression;

	/**
	 * Gets the expression.
	 *
	 * @return the expression
	 */
	public String getExpression() {
		return expression;
	}

	/**
	 * Sets the expression.
	 *
	 * @param expression the new expression
	 */
	public void setExpression( String expression ) {
		this.expression = expression;
	}

	/**
	 * Gets the precision.
	 *
	 * @return the precision
	 */
	public int getPrecision() {
		return precision;
	}

	/**
	 * Sets the precision.
	 *
	 * @param precision the new precision
	 */
	public void setPrecision( int precision ) {
		this.precision = precision;
	}

	/**
	 * Gets the logical expression.
	 *
	 * @return the logical expression
	 */
	public LogicalExpression getLogicalExpression() {
		return logicalExpression;
	}

	/**
	 * Sets the logical expression.
	 *
	 * @param logicalExpression the new logical expression
	 */
	public void setLogicalExpression( LogicalExpression logicalExpression ) {
		this.logicalExpression = logicalExpression;
	}
}
