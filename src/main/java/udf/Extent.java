package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import v2.UdfStructure;

/**
 * Serialized location before length, opposite to field declaration order.
 */
public class Extent extends UdfStructure {
	public int extentLength;
	public int extentLocation;
	
	public ByteBuffer toBuffer() {
		ByteBuffer buf = ByteBuffer.allocate(8);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(extentLocation);
		buf.putInt(extentLength);
		buf.rewind();
		return buf;
	}
}
