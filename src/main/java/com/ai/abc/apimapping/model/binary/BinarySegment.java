package com.ai.abc.apimapping.model.binary;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class BinarySegment.
 */
public class BinarySegment extends BinaryValue {

	private String keyName;
	    
	/** The bit segments. */
	private List< BinaryBitSegment > bitSegments = new ArrayList<>();

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName( String keyName ) {
		this.keyName = keyName;
	}

	/**
	 * Gets the bit segments.
	 *
	 * @return the bit segments
	 */
	public List< BinaryBitSegment > getBitSegments() {
		return bitSegments;
	}

	/**
	 * Sets the bit segments.
	 *
	 * @param bitSegments the new bit segments
	 */
	public void setBitSegments( List< BinaryBitSegment > bitSegments ) {
		this.bitSegments = bitSegments;
	}

}
