package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import v2.UdfStructure;

/**
 * Unallocated space descriptor; only the sequence number and descriptor count are serialized, so allocationDescriptor is
 * never written.
 */
public class UnallocatedSpaceDescriptor extends UdfStructure {
	class UnallocatedSpaceBody {
		public DescriptorTag tag;					/* With id = 0x0007 */
		public int sequenceNumber;
		public int allocationDescriptorCount;					/* Usually 0 */
		public Extent allocationDescriptor;
	}
	
	UnallocatedSpaceBody body = new UnallocatedSpaceBody();
	
	// New Empty Descriptor
	public UnallocatedSpaceDescriptor(int location) {
		// The tag location the CRC covers.
		this.location = location;
		body.tag = new DescriptorTag();
		body.tag.tagIdentifier = 0x0007;
		body.allocationDescriptor = new Extent();
		body.sequenceNumber = 5;
		body.allocationDescriptorCount = 0;
		
		// Runs last so the tag covers the fields set above.
		writeDescriptor();
	}
	
	// Construct from byte array. Set tag. Not much else to do.
	public UnallocatedSpaceDescriptor(byte[] bytes) {
		// Input over 2048 bytes throws on put; the reads below need at least 20 bytes.
		ByteBuffer buf = ByteBuffer.allocate(2048);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put(bytes);
		buf.flip();	
	
		body.tag = new DescriptorTag();
		body.tag.tagIdentifier = buf.getChar();

		// The sequence number sits right after the 16-byte tag.
		buf.position(16);
		body.sequenceNumber = buf.getInt();
	}
			
	public void writeDescriptor() {
		ByteBuffer buf = UnallocatedSpaceDescriptor.this.toBuffer();
		// 0x0008 is 8, the body length from toBuffer.
		body.tag.calculateCrc(buf, (char)0x0008, location);
		body.tag.calculateChecksum();
	}
	
	public ByteBuffer toBuffer() {
		// Body is two little-endian ints, 8 bytes.
		ByteBuffer buf = ByteBuffer.allocate(8);
		buf.order(ByteOrder.LITTLE_ENDIAN);		
		buf.putInt(body.sequenceNumber);
		buf.putInt(body.allocationDescriptorCount);
		buf.rewind();
		return buf;
	}
	
	public ByteBuffer toSequenceBuffer() {
		// 24 bytes is the 16-byte tag plus the 8-byte body.
		ByteBuffer buf = ByteBuffer.allocate(24);
		buf.order(ByteOrder.LITTLE_ENDIAN);

		// Tag first, then the body. The tag is as the last writeDescriptor left it.
		buf.put(body.tag.toBuffer());
		buf.put(toBuffer());
		buf.rewind();
		return buf;
	}
	
	public int getSequenceNumber() {
		return body.sequenceNumber;
	}
}
