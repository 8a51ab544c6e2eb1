/*
 * Reads and writes a 16-byte little-endian descriptor: int length, 6-byte partition reference, two
 * implementation-use bytes and int flags.
 */
package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import v2.UdfStructure;

public class LongDescriptor extends UdfStructure {
	public int extentLength;
	public PartitionReference extentLocation;
	public byte[] implUseBytes = new byte[2];
	public int flags;

	public LongDescriptor() {
		extentLocation = new PartitionReference();
	}

	public LongDescriptor(byte[] bytes) {
		ByteBuffer buf = ByteBuffer.allocate(16);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put(bytes);
		buf.flip();

		extentLength = buf.getInt();
		extentLocation = new PartitionReference();
		extentLocation.partitionReference = buf.getInt();
		extentLocation.partitionNumber = buf.getChar();
		// The implementation-use bytes start at offset 10, after the 4-byte length and the 6-byte
		// reference, and are copied from the array rather than read through buf.
		System.arraycopy(bytes, 10, implUseBytes, 0, implUseBytes.length);
		// skip the implementation-use bytes copied above
		buf.position(buf.position() + implUseBytes.length);
		// Flags are read from offset 12.
		flags = buf.getInt();
	}

	public ByteBuffer toBuffer() {
		ByteBuffer buf = ByteBuffer.allocate(16);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(extentLength);
		buf.put(extentLocation.toBuffer());
		
		buf.put(implUseBytes, 0, 2);

		buf.putInt(flags);
		buf.rewind();
		return buf;
	}
}
