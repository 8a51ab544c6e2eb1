/*
 * Holds a tag and 496 data bytes, which are left zero. The new-descriptor constructor computes the
 * tag CRC and checksum over those bytes, and toSequenceBuffer writes the tag and then the data as
 * 512 bytes. The byte-array constructor only reads the tag identifier, so data stays zero.
 */
package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import v2.UdfStructure;

public class TerminatingDescriptor extends UdfStructure {
	class RawBody {
		public DescriptorTag tag;				// id = 0x0008
		public byte[] data = new byte[496];
	}
	
	RawBody body = new RawBody();
	
	// Make a new, blank descriptor
	public TerminatingDescriptor(int location) {
		this.location = location;
		body.tag = new DescriptorTag();
		body.tag.tagIdentifier = 0x0008;
		writeDescriptor();
	}
	
	// Construct from byte array. Set tag. Not much else to do.
	public TerminatingDescriptor(byte[] bytes) {
		ByteBuffer buf = ByteBuffer.allocate(2048);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put(bytes);
		buf.flip();	
		
		body.tag = new DescriptorTag();
		body.tag.tagIdentifier = buf.getChar();
	}
		
	public void writeDescriptor() {
		ByteBuffer buf = TerminatingDescriptor.this.toBuffer();
		// 0x01F0 is 496, the length of the data buffer.
		body.tag.calculateCrc(buf, (char)0x01F0, location);
		body.tag.calculateChecksum();
	}
	
	public ByteBuffer toBuffer() {
		ByteBuffer buf = ByteBuffer.allocate(496);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put(body.data);
		buf.rewind();
		return buf;
	}
	
	/**
	 * Writes body.data directly, the same bytes toBuffer returns.
	 */
	public ByteBuffer toSequenceBuffer() {
		ByteBuffer buf = ByteBuffer.allocate(512);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put(body.tag.toBuffer());
		buf.put(body.data, 0, 496);
		buf.rewind();
		return buf;
	}
}
