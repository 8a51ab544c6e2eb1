/*
 * Holds a 512-byte descriptor made of a 16-byte tag, two extents and a 480-byte tail, either built
 * from fixed values or parsed from raw bytes. write builds the 496-byte body and hands it, with
 * location, to the tag's CRC and checksum routines. serialize puts the tag's bytes before a
 * freshly built body but does not call write, so after changing an extent through a getter, call
 * write first.
 */
package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import v2.UdfStructure;

public class AnchorVolumeDescriptorPointer extends UdfStructure
{
	Record record;
	
	class Record
	{
		private DescriptorTag	header;
		
		private Extent 			first;
		private Extent 			second;

		private byte[]			body = new byte[480];
	}

	/**
	 * Builds a new record with tag 0x0002 and two fixed 32768-byte extents at blocks 32 and 48,
	 * then writes the tag.
	 */
	public AnchorVolumeDescriptorPointer(int location)
	{
		this.location = location;

		record = new Record();

		record.header = new DescriptorTag();
		record.header.tagIdentifier = (char)0x0002;

		record.first = new Extent();
		record.second = new Extent();

		record.first.location = 32;
		record.first.length = 32768;

		record.second.location = 48;
		record.second.length = 32768;

		write();
	}

	/**
	 * Reads only the tag identifier and both extents; location is not set and the tail stays zero.
	 * Input longer than 512 bytes makes put throw BufferOverflowException.
	 */
	public AnchorVolumeDescriptorPointer(byte[] bytes)
	{
		record = new Record();

		ByteBuffer buffer = ByteBuffer.allocate(512);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(bytes);
		buffer.flip();

		record.header = new DescriptorTag();
		record.header.tagIdentifier = buffer.getChar(); // byte 0

		record.first = new Extent();
		// Extents start after the 16-byte tag; each is read as length first, then location.
		buffer.position(16);
		record.first.length = buffer.getInt();
		record.first.location = buffer.getInt();

		record.second = new Extent();
		record.second.length = buffer.getInt();
		record.second.location = buffer.getInt();	
	}

	public void write()
	{
		ByteBuffer buffer = this.buildBody();

		record.header.calculateCrc(buffer, (char)(512 - 16), location);
		record.header.calculateChecksum();
	}

	public ByteBuffer buildBody()
	{
		ByteBuffer buffer = ByteBuffer.allocate((512 - 16));
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(record.first.toBuffer());
		buffer.put(record.second.toBuffer());
		// 480 is 496 minus two 8-byte extents and is the whole tail array, so the buffer fills
		// exactly when each Extent.toBuffer yields 8 bytes.
		buffer.put(record.body, 0, 512 - 16 - 8 - 8);
		buffer.rewind();
		return buffer;
	}

	public ByteBuffer serialize()
	{
		ByteBuffer buffer = ByteBuffer.allocate(512);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(record.header.toBuffer());
		buffer.put(buildBody());
		buffer.rewind();
		return buffer;
	}

	public Extent getFirstExtent()
	{
		return record.first;
	}

	public Extent getSecondExtent()
	{
		return record.second;
	}
	
	public char getIdentifier()
	{
		return this.record.header.tagIdentifier;
	}
	
}
