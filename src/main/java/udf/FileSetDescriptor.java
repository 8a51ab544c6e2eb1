/*
 * Builds and reads the ECMA-167 File Set Descriptor, tag identifier 256. The writing constructor
 * fills VolumeBody with fixed UDF values and the given identifier, then write() computes the tag's
 * CRC over the 496-byte body from buildBody and then the tag checksum. serialize joins the 16-byte
 * tag and that body into 512 bytes. The reading constructor takes back only the tag identifier,
 * the volume identifier and the root directory ICB, which the getters return.
 */
package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import v2.UdfStructure;

/**
 * File Set Descriptor
 */

public class FileSetDescriptor extends UdfStructure
{
	VolumeBody body;

	class VolumeBody
	{
		public DescriptorTag tag;
		
		public Timestamp recordingTime;

		public char interchangeLevel;
		public char maxInterchangeLevel;
		public int volumeSequenceNumber;
		public int maxVolumeSequenceNumber;
		public int volumeIndex;
		public int volumeCount;

		public CharSpec primaryVolume;
		public byte[] volumeIdentifier;
		public CharSpec secondaryVolume;
		public byte[] volumeSetIdentifier;
		public byte[] copyrightFile;
		public byte[] abstractFile;

		public LongDescriptor rootDirectoryIcb;

		public EntityIdentifier domainId;
		public LongDescriptor fileSetExtent;
		
		public LongDescriptor rootExtent;
		
		public byte[] reserved;

		/**
		 * buildBody copies 128 and 32 bytes from these arrays, so their lengths must stay at least
		 * that.
		 */
		public VolumeBody()
		{
			volumeIdentifier = new byte[128];
			volumeSetIdentifier = new byte[32];

			copyrightFile = new byte[32];
			abstractFile = new byte[32];
			
			reserved = new byte[32];
		}
	}

	/**
	 * The tag is stamped last by write(), so every body value must be set before that call.
	 */
	public FileSetDescriptor(int location, Timestamp recordingTime, String volumeIdentifier)
	{
		body = new VolumeBody();

		this.location = location;

		body.tag = new DescriptorTag();
		body.tag.tagIdentifier = (char)0x0100;

		body.primaryVolume = new CharSpec();
		body.secondaryVolume = new CharSpec();
		
		body.rootDirectoryIcb = new LongDescriptor();

		body.domainId = new EntityIdentifier();
		body.fileSetExtent = new LongDescriptor();
		
		body.rootExtent = new LongDescriptor();

		body.recordingTime = recordingTime;
		body.interchangeLevel = 3;
		body.maxInterchangeLevel = 3;
		body.volumeSequenceNumber = 1;
		body.maxVolumeSequenceNumber = 1;
		body.volumeIndex = 0;
		body.volumeCount = 0;

		body.primaryVolume.type = 0;
		writeString(body.primaryVolume.set, "OSTA Compressed Unicode");
		
		// For "DISC" the field starts with 8, then D, I, S, C, and its last byte gets 5, the bytes
		// used.
		writeDString(body.volumeIdentifier, volumeIdentifier);
		body.volumeIdentifier[127] = computeChecksum(volumeIdentifier);

		body.secondaryVolume.type = 0;
		writeString(body.secondaryVolume.set, "OSTA Compressed Unicode");
		
		writeDString(body.volumeSetIdentifier, volumeIdentifier);
		body.volumeSetIdentifier[31] = computeChecksum(volumeIdentifier);
		
		body.rootDirectoryIcb.extentLength = 2048;
		body.rootDirectoryIcb.extentLocation.partitionReference = 2;
		body.rootDirectoryIcb.extentLocation.partitionNumber = 0;

		body.domainId.flags = 0;
		writeString(body.domainId.identifier, "*OSTA UDF Compliant");
		// Suffix bytes 0 and 1 hold the UDF revision little-endian, here 0x0200.
		body.domainId.identifierSuffix[0] = 0x00;
		body.domainId.identifierSuffix[1] = 0x02;
		body.domainId.identifierSuffix[2] = 0x03;

		write();
	}

	// Read an existing descriptor
	public FileSetDescriptor(byte[] bytes)
	{
		// Fields not read below, such as recordingTime, stay null or zero.
		body = new VolumeBody();

		// Inputs longer than 512 bytes make put throw; only the tag, the identifier and the
		// root directory ICB are read back.
		ByteBuffer buffer = ByteBuffer.allocate(512);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// The input must hold at least 408 bytes: flip sets the limit to its length, so a shorter
		// array makes position(400) or getInt throw.
		buffer.put(bytes);
		buffer.flip();

		body.tag = new DescriptorTag();
		body.tag.tagIdentifier = buffer.getChar(); // byte 0

		// Copies the whole 128-byte field with its used-length byte, which getVolumeIdentifier
		// needs to decode it.
		System.arraycopy(bytes, 112, body.volumeIdentifier, 0, 128);

		body.rootDirectoryIcb = new LongDescriptor();
		// The root directory ICB is read from byte 400 as length first, then
		// partitionReference.
		buffer.position(400);
		body.rootDirectoryIcb.extentLength = buffer.getInt();
		body.rootDirectoryIcb.extentLocation.partitionReference = buffer.getInt();
	}

	public void write()
	{
		ByteBuffer buffer = this.buildBody();

		// The CRC comes first because the checksum sums the tag bytes, the CRC included.
		body.tag.calculateCrc(buffer, (char)(512 - 16), location);
		body.tag.calculateChecksum();
	}

	public ByteBuffer buildBody()
	{
		// The parts must fit in 496 bytes or put throws BufferOverflowException; unused bytes stay
		// zero.
		ByteBuffer buffer = ByteBuffer.allocate((512 - 16));
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(body.recordingTime.toBuffer());
		buffer.putChar(body.interchangeLevel);
		buffer.putChar(body.maxInterchangeLevel);

		buffer.putInt(body.volumeSequenceNumber);
		buffer.putInt(body.maxVolumeSequenceNumber);
		buffer.putInt(body.volumeIndex);
		buffer.putInt(body.volumeCount);

		buffer.put(body.primaryVolume.toBuffer());
		buffer.put(body.volumeIdentifier, 0, 128);
		
		buffer.put(body.secondaryVolume.toBuffer());
		buffer.put(body.volumeSetIdentifier, 0, 32);
		buffer.put(body.copyrightFile, 0, 32);
		buffer.put(body.abstractFile, 0, 32);
		buffer.put(body.rootDirectoryIcb.toBuffer());

		buffer.put(body.domainId.serialize());
		buffer.put(body.fileSetExtent.toBuffer());
		buffer.put(body.rootExtent.toBuffer());
		buffer.put(body.reserved, 0, 32);

		buffer.rewind();
		return buffer;
	}

	/**
	 * Uses the tag as last computed, so write() must run after any body change or the stored CRC
	 * no longer matches the body.
	 */
	public ByteBuffer serialize()
	{
		ByteBuffer buffer = ByteBuffer.allocate(512);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(body.tag.toBuffer());
		buffer.put(buildBody());
		buffer.rewind();
		return buffer;
	}
	
	public String getVolumeIdentifier()
	{
		return readString(body.volumeIdentifier);
	}
	
	public LongDescriptor getRootDirectoryIcb()
	{
		return body.rootDirectoryIcb;
	}
	
	public char getTagIdentifier()
	{
		return body.tag.tagIdentifier;
	}
}
