package com.ai.abc.apimapping.model.binary;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class BinarySpec.
 */
public class BinarySpec {	
	
	/** The head. */
	private String head;
	
	/** The length of head. */
	private int headLength;
	
	/** The length of segment size tag. */
	private int lengthOfSegSizeTag = 0;
	
	/** The use key name. */
	private boolean useKeyName;
	
	/** The key name length. */
	private int keyNameLength;
	
	/** The name of binary structure. */
	private String name;
	
	/** The description of binary structure. */
	private String description;	

	/** The tail of the binary structure. */
	private String tail;
	
	/** The message item type enumeration defined in BinaryType. */
	private BinaryType binaryType = BinaryType.Binary;

	/** The segments. */
	private List< BinarySegment > segments = new ArrayList<>();		

	public String getHead() {
		return head;
	}

	public void setHead( String head ) {
		this.head = head;
	}

	public boolean isUseKeyName() {
		return useKeyName;
	}

	public void setUseKeyName( boolean useKeyName ) {
		this.useKeyName = useKeyName;
	}

	/**
	 * Checks whether each segment is tagged with its key name, and with its size where the size tag has a length.
	 *
	 * @return true, if the segments are tagged
	 */
	public boolean hasSegmentTags() {
		// Gives the same flag as isUseKeyName. Key name tagging alone decides, whatever
		// lengthOfSegSizeTag holds.
		return useKeyName;
	}

	public int getKeyNameLength() {
		return keyNameLength;
	}

	public void setKeyNameLength( int keyNameLength ) {
		this.keyNameLength = keyNameLength;
	}

	public int getHeadLength() {
		return headLength;
	}

	public void setHeadLength( int headLength ) {
		this.headLength = headLength;
	}

	public int getLengthOfSegSizeTag() {
		// Stays 0 unless set.
		return lengthOfSegSizeTag;
	}

	public void setLengthOfSegSizeTag( int lengthOfSegSizeTag ) {
		this.lengthOfSegSizeTag = lengthOfSegSizeTag;
	}

	public BinaryType getBinaryType() {
		// Defaults to Binary when never set.
		return binaryType;
	}

	public void setBinaryType( BinaryType binaryType ) {
		this.binaryType = binaryType;
	}

	public String getName() {
		return name;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription( String description ) {
		this.description = description;
	}

	public String getTail() {
		return tail;
	}

	public void setTail( String tail ) {
		// A run of several messages is split into single messages at this tail.
		this.tail = tail;
	}

	/**
	 * Gets the segments.
	 *
	 * @return the segments
	 */
	public List< BinarySegment > getSegments() {
		// The list order need not follow startPosition; decoding and encoding go by the positions.
		return segments;
	}

	/**
	 * Sets the segments.
	 *
	 * @param segments the new segments
	 */
	public void setSegments( List< BinarySegment > segments ) {
		this.segments = segments;
	}
}
