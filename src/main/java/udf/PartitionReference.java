/*
 * Serializes the int reference and then the char number into a rewound 6-byte little-endian
 * buffer; IcbTag and LongDescriptor parse the same order by hand.
 */
package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import v2.UdfStructure;

public class PartitionReference extends UdfStructure {
	public int partitionReference;
	public char partitionNumber;
	
	public ByteBuffer toBuffer() {
		ByteBuffer buf = ByteBuffer.allocate(6);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(partitionReference);
		buf.putChar(partitionNumber);
		buf.rewind();
		return buf;
	}
}
