/*
 * Builds or parses a 512-byte descriptor: a 16-byte tag, then a sequence number, a 32-byte
 * implementation identifier and a LogicalVolumeHeader. The location constructor fills every field
 * and calls write, which hands the 496-byte body and location to the tag's CRC and checksum
 * routines; serialize puts the tag's bytes before a fresh body. The byte constructor reads only
 * the tag identifier, sequence number and identifier suffix, and never sets implementationUse, so
 * buildBody, write and serialize need an instance built by the other constructor.
 */
package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import v2.UdfStructure;

/**
 * Implementation Use Volume Descriptor
 */

public class ImplUseVolumeDescriptor extends UdfStructure
{
	class ImplUseBody
	{
		// offset 0 length 16
		public DescriptorTag tag;

		public int sequenceNumber;
		
		public EntityIdentifier implementationId;
		public LogicalVolumeHeader implementationUse;
	}

	ImplUseBody body;
	
	public ImplUseVolumeDescriptor(int location, String volumeIdentifier)
	{
		this.body = new ImplUseBody();
		
		this.location = location;
		
		body.sequenceNumber = 2;
		
		body.tag = new DescriptorTag();
		body.tag.tagIdentifier = (char)0x0004;
		
		body.implementationId = new EntityIdentifier();
		
		body.implementationUse = new LogicalVolumeHeader();
		
		// Implementation Identifier
		body.implementationId.flags = 0;
		writeString(body.implementationId.identifier, "*UDF LV Info");
		body.implementationId.identifierSuffix[0] = 0;
		body.implementationId.identifierSuffix[1] = 0x02;
		
		body.implementationUse.charSet.type = 0;
		writeString(body.implementationUse.charSet.set, "OSTA Compressed Unicode");
		
		writeDString(body.implementationUse.volumeIdentifier, volumeIdentifier);
		// Index 127, the last byte, carries computeChecksum of the same string that writeDString
		// stored.
		body.implementationUse.volumeIdentifier[127] = computeChecksum(volumeIdentifier);
		
		body.implementationUse.domainId.flags = 0;
		clearIdentifier(body.implementationUse.domainId.identifier);
		body.implementationUse.domainId.identifierSuffix[0] = 0x00;
		body.implementationUse.domainId.identifierSuffix[6] = 0x00;
		
		write();
	}
	
	public ImplUseVolumeDescriptor(byte[] bytes)
	{
		body = new ImplUseBody();
		
		ByteBuffer buffer = ByteBuffer.allocate(2048);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(bytes);
		buffer.flip();

		body.tag = new DescriptorTag();
		body.tag.tagIdentifier = buffer.getChar(); // byte 0

		buffer.position(16);
		
		body.sequenceNumber = buffer.getInt();
		
		body.implementationId = new EntityIdentifier();

		// Identifier suffix of the implementation identifier
		byte[] data = new byte[8];
		// 44 = 16-byte tag + 4-byte sequence number + 1 flag byte + 23 identifier bytes, so the
		// suffix is bytes 44 to 51.
		System.arraycopy(bytes, 16 + 4 + 24, data, 0, 8);
		body.implementationId.identifierSuffix = data;
	}
	
	public void write()
	{
		ByteBuffer buffer = this.buildBody();
		
		body.tag.calculateCrc(buffer, (char)(512 - 16), location);
		body.tag.calculateChecksum();		
	}

	public ByteBuffer buildBody()
	{
		// After 4 + 32 bytes, 460 remain for implementationUse.toBuffer(); unused space stays
		// zero, and anything longer throws BufferOverflowException.
		ByteBuffer buffer = ByteBuffer.allocate((512 - 16));
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		buffer.putInt(body.sequenceNumber);
		buffer.put(body.implementationId.serialize());
		buffer.put(body.implementationUse.toBuffer());
		
		buffer.rewind();
		
		return buffer;
	}

	public ByteBuffer serialize()
	{
		ByteBuffer buffer = ByteBuffer.allocate(512);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(body.tag.toBuffer());
		buffer.put(buildBody());
		buffer.rewind();
		return buffer;
	}

	public byte[] getIdentifierSuffix()
	{
		return body.implementationId.identifierSuffix;
	}
	
	public int getSequenceNumber()
	{
		return body.sequenceNumber;
	}
}
