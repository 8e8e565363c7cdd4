package com.ai.abc.apimapping;

/**
 * The Class InvalidCustomParseClassException.
 */
public class InvalidCustomParseClassException extends Exception {

	/**
	 * Instantiates a new invalid custom parse class exception.
	 */
	public InvalidCustomParseClassException() {
		super( "Custom parse class must implements CustomParse interface." );
	}

}
