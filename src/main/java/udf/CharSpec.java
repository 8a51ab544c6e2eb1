/*
 * Serializes the type byte followed by the 63 set bytes into a rewound 64-byte little-endian
 * buffer.
 */
package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import v2.UdfStructure;

public class CharSpec extends UdfStructure {
	public byte type;
	public byte[] set = new byte[63];
	
	public ByteBuffer toBuffer() {
		ByteBuffer buf = ByteBuffer.allocate(64);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put(type);
		buf.put(set, 0, 63);
		buf.rewind();
		return buf;
	}
}
