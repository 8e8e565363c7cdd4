package com.ai.abc.apimapping;

/**
 * The Class SegmentNotFoundException.
 */
public class SegmentNotFoundException extends Exception {

	/**
	 * Instantiates a new segment not found exception.
	 *
	 * @param keyName the key name
	 */
	public SegmentNotFoundException( final String keyName ) {
		// The key name follows the colon directly, e.g. "Binary Segment Not Defined :09" for an
		// unknown key 09.
		super( "Binary Segment Not Defined :" + keyName );
	}

}
