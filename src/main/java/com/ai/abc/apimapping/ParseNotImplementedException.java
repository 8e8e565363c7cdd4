package com.ai.abc.apimapping;

/**
 * The Class ParseNotImplementedException.
 */
public class ParseNotImplementedException extends Exception {

	/**
	 * Instantiates a new parse not implemented exception.
	 */
	public ParseNotImplementedException() {
		// The message is fixed and names no class, so it does not tell which segment's parse class
		// failed.
		super( "Custom parse class must implements CustomParse interface." );
	}

}
