/*
 * Serializes the two bytes and then the two chars, in declaration order, into a rewound 6-byte
 * little-endian buffer.
 */
package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import v2.UdfStructure;

public class Type1PartitionMap extends UdfStructure {
	public byte reserved;
	public byte version;
	public char identifierValue;
	public char extentCount;
	
	public ByteBuffer toBuffer() {
		ByteBuffer buf = ByteBuffer.allocate(6);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put(reserved);
		buf.put(version);
		buf.putChar(identifierValue);
		buf.putChar(extentCount);
		buf.rewind();
		return buf;
	}
}
