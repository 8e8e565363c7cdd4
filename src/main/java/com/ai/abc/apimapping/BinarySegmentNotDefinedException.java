package com.ai.abc.apimapping;

/**
 * The Class BinarySegmentNotDefinedException.
 */
public class BinarySegmentNotDefinedException extends Exception {

	/**
	 * Instantiates a new binary segment not defined exception.
	 *
	 * @param keyName the key name
	 */
	public BinarySegmentNotDefinedException( final String keyName ) {
		super( "Binary Segment Not Defined :" + keyName );
	}

}
