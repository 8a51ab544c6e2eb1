package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import v2.UdfStructure;

/**
 * Builds or parses a primary volume descriptor; the body is serialized little-endian after a
 * separately built tag.
 */
public class PrimaryVolumeDescriptor extends UdfStructure {
	class LogicalVolumeBody {
		public DescriptorTag tag;
		public int sequenceNumber;
		public int volumeCount;
		public char charsetVersion;				/* 1 */
		public char volumeSetVersion;				/* 1 */
		public char maxVolumes;					/* 2 */
		public char maxParts;						/* 2 */
		public int mapTableLength;					/* 1 */
		public int partitionMapCount;				/* 1 */
		public byte[] volumeId = new byte[32];
		public CharSpec descriptorCharset;
		public byte[] descriptorCharsetBytes = new byte[128]; /* Manually added CharSet byte array */
		public CharSpec explicitCharset;
		public Extent fileSetExtent;
		public Extent integrityExtent;
		public EntityIdentifier domain;
		public Timestamp timestamp;
		public EntityIdentifier implementationId;
		public byte[] implementationUse = new byte[64];	/* Zeroed */
		public int uniqueIdCount;
		public char checksum;
		public byte[] reserved = new byte[22];		/* Zeroed */
	}
	
	LogicalVolumeBody body = new LogicalVolumeBody();
	
	// New Empty Descriptor
	public PrimaryVolumeDescriptor(int location, Timestamp timestamp, String name) {
		this.location = location;
		body.tag = new DescriptorTag();
		body.tag.tagIdentifier = 0x0001;
		writeDString(body.volumeId, name);
		// The last byte of the 32-byte identifier holds the used length of the name, so
		// writeDString must leave byte 31 free.
		body.volumeId[31] = computeChecksum(name);
		body.descriptorCharset = new CharSpec();
		body.explicitCharset = new CharSpec();
		body.fileSetExtent = new Extent();
		body.integrityExtent = new Extent();
		body.domain = new EntityIdentifier();
		body.implementationId = new EntityIdentifier();
		
		body.timestamp = timestamp;
		body.sequenceNumber = 1;
		body.charsetVersion = 1;
		body.volumeSetVersion = 1;
		body.maxVolumes = 2;
		body.maxParts = 2;
		body.mapTableLength = 1;
		body.partitionMapCount = 1;
		
		// Doing charset byte array manually!
		body.descriptorCharsetBytes[0] = 8;
		body.descriptorCharsetBytes[1] = 0x30;	// NOTE: 0x30 = "0"
		body.descriptorCharsetBytes[2] = 0x43;	// NOTE: 0x43 = "C"
		
		body.descriptorCharsetBytes[3] = 0x46;	// NOTE: 0x46 = "F"
		body.descriptorCharsetBytes[4] = 0x45;	// NOTE: 0x45 = "E"
		body.descriptorCharsetBytes[5] = 0x39;	// NOTE: 0x39 = "9" 
		
		body.descriptorCharsetBytes[6] = 0x30;	// NOTE: 0x30 = "0"
		body.descriptorCharsetBytes[7] = 0x43;	// NOTE: 0x43 = "C"
		body.descriptorCharsetBytes[8] = 0x42;	// NOTE: 0x42 = "B"
		
		body.descriptorCharsetBytes[127] = 9;
		
		body.descriptorCharset.type = 0;
		body.explicitCharset.type = 0;
		writeString(body.descriptorCharset.set, "OSTA Compressed Unicode");
		writeString(body.explicitCharset.set, "OSTA Compressed Unicode");
		body.implementationId.flags = 0;
		clearIdentifier(body.implementationId.identifier);
		body.implementationId.identifierSuffix[0] = 0;
		body.implementationId.identifierSuffix[6] = 0;
		writeDescriptor();
	}
	
	// Constructor from raw bytes
	public PrimaryVolumeDescriptor(byte[] bytes) {
		// Input longer than 2048 bytes throws BufferOverflowException on put.
		ByteBuffer buf = ByteBuffer.allocate(2048);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put(bytes);
		buf.flip();
		
		body.tag = new DescriptorTag();
		body.tag.tagIdentifier = buf.getChar();
		buf.position(16);
		body.sequenceNumber = buf.getInt();
		System.arraycopy(bytes, 24, body.volumeId, 0, 32);
	}
			
	public void writeDescriptor() {
		// Tag fields derive from the serialized body, so any field change needs another call here
		// before output.
		ByteBuffer buf = PrimaryVolumeDescriptor.this.toBuffer();
		body.tag.calculateCrc(buf, (char)0x01F0, location);
		body.tag.calculateChecksum();
	}
		
	/**
	 * Fixed 496 bytes; the fields must fill it in this order or a put overflows.
	 */
	public ByteBuffer toBuffer() {
		ByteBuffer buf = ByteBuffer.allocate(16 + 480);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(body.sequenceNumber);
		buf.putInt(body.volumeCount);
		buf.put(body.volumeId, 0, 32);
		buf.putChar(body.charsetVersion);
		buf.putChar(body.volumeSetVersion);
		buf.putChar(body.maxVolumes);
		buf.putChar(body.maxParts);
		buf.putInt(body.mapTableLength);
		buf.putInt(body.partitionMapCount);
		buf.put(body.descriptorCharsetBytes, 0, 128);	// NOTE - wrote out charset bytes manually
		buf.put(body.descriptorCharset.toBuffer());
		buf.put(body.explicitCharset.toBuffer());
		buf.put(body.fileSetExtent.toBuffer());
		buf.put(body.integrityExtent.toBuffer());
		buf.put(body.domain.serialize());
		buf.put(body.timestamp.toBuffer());
		buf.put(body.implementationId.serialize());
		buf.put(body.implementationUse, 0, 64);
		buf.putInt(body.uniqueIdCount);
		buf.putChar(body.checksum);
		buf.put(body.reserved, 0, 22);
		
		buf.rewind();
		return buf;
	}

	public ByteBuffer toSequenceBuffer() {
		// 512 bytes is the 16-byte tag buffer plus the 496-byte body.
		ByteBuffer buf = ByteBuffer.allocate(512);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put(body.tag.toBuffer());
		buf.put(toBuffer());
		buf.rewind();
		return buf;
	}
	
	public int getSequenceNumber() {
		return body.sequenceNumber;
	}
}
