/*
 * Has two paths. The first constructor sets default field values and ends with writeDescriptor,
 * which serializes the body through toBuffer and passes it to the tag for CRC and checksum;
 * toSequenceBuffer then joins the 16-byte tag and the 496-byte body into 512 bytes. The byte-array
 * constructor reads back only the tag identifier, the sequence number and the volume identifier.
 */
package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import v2.UdfStructure;

/**
 * Builds or parses a primary volume descriptor; the body is serialized little-endian after a
 * separately built tag.
 */
public class PrimaryVolumeDescriptor extends UdfStructure {
	/**
	 * Fields other than tag are declared in the order toBuffer writes them.
	 */
	class PrimaryVolumeBody {
		public DescriptorTag tag;
		public int sequenceNumber;
		public int primaryVolumeNumber;
		public char volumeSequenceNumber;				/* 1 */
		public char maxVolumeSequenceNumber;				/* 1 */
		public char interchangeLevel;					/* 2 */
		public char maxInterchangeLevel;						/* 2 */
		public int characterSetList;					/* 1 */
		public int maxCharacterSetList;				/* 1 */
		public byte[] volumeId = new byte[32];
		public CharSpec descriptorCharset;
		public byte[] volumeSetIdentifier = new byte[128];
		public CharSpec explanatoryCharset;
		public Extent volumeAbstract;
		public Extent copyrightNotice;
		public EntityIdentifier applicationIdentifier;
		public Timestamp timestamp;
		public EntityIdentifier implementationId;
		public byte[] implementationUse = new byte[64];	/* Zeroed */
		public int predecessorSequenceLocation;
		public char flags;
		public byte[] reserved = new byte[22];		/* Zeroed */
	}
	
	PrimaryVolumeBody body = new PrimaryVolumeBody();
	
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
		body.explanatoryCharset = new CharSpec();
		body.volumeAbstract = new Extent();
		body.copyrightNotice = new Extent();
		body.applicationIdentifier = new EntityIdentifier();
		body.implementationId = new EntityIdentifier();
		
		body.timestamp = timestamp;
		body.sequenceNumber = 1;
		body.volumeSequenceNumber = 1;
		body.maxVolumeSequenceNumber = 1;
		body.interchangeLevel = 2;
		body.maxInterchangeLevel = 2;
		body.characterSetList = 1;
		body.maxCharacterSetList = 1;
		
		// The volume set identifier is written byte by byte.
		body.volumeSetIdentifier[0] = 8;
		body.volumeSetIdentifier[1] = 0x30;	// NOTE: 0x30 = "0"
		body.volumeSetIdentifier[2] = 0x43;	// NOTE: 0x43 = "C"
		
		body.volumeSetIdentifier[3] = 0x46;	// NOTE: 0x46 = "F"
		body.volumeSetIdentifier[4] = 0x45;	// NOTE: 0x45 = "E"
		body.volumeSetIdentifier[5] = 0x39;	// NOTE: 0x39 = "9" 
		
		body.volumeSetIdentifier[6] = 0x30;	// NOTE: 0x30 = "0"
		body.volumeSetIdentifier[7] = 0x43;	// NOTE: 0x43 = "C"
		body.volumeSetIdentifier[8] = 0x42;	// NOTE: 0x42 = "B"
		
		body.volumeSetIdentifier[127] = 9;
		
		body.descriptorCharset.type = 0;
		body.explanatoryCharset.type = 0;
		// Both character-set names go into the 63-byte set arrays of their CharSpec.
		writeString(body.descriptorCharset.set, "OSTA Compressed Unicode");
		writeString(body.explanatoryCharset.set, "OSTA Compressed Unicode");
		body.implementationId.flags = 0;
		clearIdentifier(body.implementationId.identifier);
		body.implementationId.identifierSuffix[0] = 0;
		body.implementationId.identifierSuffix[6] = 0;
		// Must come after every field is set, because the CRC is taken over the serialized body;
		// changing a field later needs another writeDescriptor call before toSequenceBuffer.
		writeDescriptor();
	}
	
	// Constructor from raw bytes
	public PrimaryVolumeDescriptor(byte[] bytes) {
		// The array must be at most 2048 bytes, and at least 56 bytes to reach the end of the
		// volume identifier, or a put, read or copy throws.
		ByteBuffer buf = ByteBuffer.allocate(2048);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put(bytes);
		buf.flip();
		
		body.tag = new DescriptorTag();
		body.tag.tagIdentifier = buf.getChar();
		// Offsets follow toBuffer shifted by the 16-byte tag: the sequence number is at 16, the
		// primary volume number at 20 and the volume identifier at 24 to 55.
		buf.position(16);
		body.sequenceNumber = buf.getInt();
		System.arraycopy(bytes, 24, body.volumeId, 0, 32);
	}
			
	public void writeDescriptor() {
		ByteBuffer buf = PrimaryVolumeDescriptor.this.toBuffer();
		// 0x01F0 is 496, the size of the buffer toBuffer returns.
		body.tag.calculateCrc(buf, (char)0x01F0, location);
		body.tag.calculateChecksum();
	}
		
	public ByteBuffer toBuffer() {
		// The fixed-size fields total 420 bytes, leaving 76 for the two entity identifiers and the
		// timestamp; a larger total overflows.
		ByteBuffer buf = ByteBuffer.allocate(16 + 480);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(body.sequenceNumber);
		buf.putInt(body.primaryVolumeNumber);
		buf.put(body.volumeId, 0, 32);
		buf.putChar(body.volumeSequenceNumber);
		buf.putChar(body.maxVolumeSequenceNumber);
		buf.putChar(body.interchangeLevel);
		buf.putChar(body.maxInterchangeLevel);
		buf.putInt(body.characterSetList);
		buf.putInt(body.maxCharacterSetList);
		buf.put(body.volumeSetIdentifier, 0, 128);
		buf.put(body.descriptorCharset.toBuffer());
		buf.put(body.explanatoryCharset.toBuffer());
		buf.put(body.volumeAbstract.toBuffer());
		buf.put(body.copyrightNotice.toBuffer());
		buf.put(body.applicationIdentifier.serialize());
		buf.put(body.timestamp.toBuffer());
		buf.put(body.implementationId.serialize());
		buf.put(body.implementationUse, 0, 64);
		buf.putInt(body.predecessorSequenceLocation);
		buf.putChar(body.flags);
		buf.put(body.reserved, 0, 22);
		
		buf.rewind();
		return buf;
	}

	public ByteBuffer toSequenceBuffer() {
		// 512 bytes is the 16-byte tag plus the 496-byte body.
		ByteBuffer buf = ByteBuffer.allocate(512);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put(body.tag.toBuffer());
		buf.put(toBuffer());
		buf.rewind();
		return buf;
	}
	
	/**
	 * Valid for both constructors, since the byte-array constructor reads this field.
	 */
	public int getSequenceNumber() {
		return body.sequenceNumber;
	}
}
