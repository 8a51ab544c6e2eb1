package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import v2.UdfStructure;

/**
 * Serialized as length (bytes) then location (block), the field declaration order.
 */
public class Extent extends UdfStructure {
	public int length;
	public int location;
	
	public ByteBuffer toBuffer() {
		ByteBuffer buf = ByteBuffer.allocate(8);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(length);
		buf.putInt(location);
		buf.rewind();
		return buf;
	}
}
