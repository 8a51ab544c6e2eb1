package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import v2.UdfStructure;

/**
 * File ID Entry
 */

public class FileIdentifierEntry extends UdfStructure
{
	private char headerLength = 0x10;
	
	private char bodyLength = 0x18;

	FileIdBody body;
	
	class FileIdBody
	{
		public DescriptorTag tag;
		
		public short fileVersion;
		public byte fileCharacteristics;

		public byte fileIdLength;
		public LongDescriptor icbLocation;
		public short implUseLength;
		public byte[] data;

		public FileIdBody()
		{
			data = new byte[0xD2];
		}
	}
	
	public FileIdentifierEntry(byte[] bytes)
	{
		body = new FileIdBody();
		
		// The buffer has the same size as the input, so short input makes the fixed reads below
		// throw BufferUnderflowException.
		ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(bytes);
		buffer.flip();
		
		body.tag = new DescriptorTag();
		body.tag.tagIdentifier = buffer.getChar();

		// Skip header
		buffer.position(headerLength);
		
		body.fileVersion = buffer.getShort();
		
		body.fileCharacteristics = buffer.get();
		body.fileIdLength = buffer.get();

		// ICB - 16 bytes
		byte[] icbBytes = new byte[16];
		// The ICB descriptor sits at bytes 20 to 35, right after the 16-byte tag and four bytes of
		// fields.
		System.arraycopy(bytes, 20, icbBytes, 0, 16);
		body.icbLocation = new LongDescriptor(icbBytes);
		
		// Read implementation usage size (36)
		buffer.position(36);
		body.implUseLength = buffer.getShort();
		
		// Rejects negative or oversized lengths before the name copy, so arraycopy cannot read
		// past the input.
		if (body.implUseLength < 0 ||
			38 + body.implUseLength + getFileIdLength() > bytes.length)
		{
			throw new IllegalArgumentException("File identifier lengths exceed descriptor size");
		}

		// The record is the 38 fixed bytes, the implementation use and the name, padded to 4 bytes
		int l = 38 + body.implUseLength + getFileIdLength();
		bodyLength = (char)((l + ((4 - (l % 4)) % 4)) - headerLength);
	
		// Get filename; data holds what buildBody writes after the 22 fixed bytes
		if (bodyLength - 22 > 210)
		{
			body.data = new byte[bodyLength - 22];
		}

		System.arraycopy(bytes, (38 + body.implUseLength), body.data, 0, getFileIdLength());
	}
	
	/**
	 * Create a new entry for a file on the volume
	 * 
	 * @param name Name of the file
	 * @param flags Stored in the flags of the ICB location
	 * @param isFile
	 *     True for a file, false for a directory
	 */
	public FileIdentifierEntry(
			int location,
			String name,
			int partitionRef,
			long flags,
			boolean isFile,
			boolean isParent)
	{
		body = new FileIdBody();
		
		this.location = location;
		
		body.tag = new DescriptorTag();
		
		body.tag.tagIdentifier = (char)0x0101;
		
		body.icbLocation = new LongDescriptor();
		
		body.fileVersion = 1;

		if(isParent)
		{
			// Parent directory entry
			body.fileCharacteristics = 0x0A;

			// A parent entry keeps fileIdLength 0 only when its name is empty; otherwise it stays
			// at its default of 0 as well.
			if(name.equals(""))
			{
				body.fileIdLength = 0;
			}
		}
		else
		{
			// 0x00 for a file, 0x02 for a directory
			body.fileCharacteristics = (isFile == true) ? (byte)0x00 : (byte)0x02;
			
			// value includes within field the space that's used by the next
			// byte representing the start of the OSTA compressed unicode string
			body.fileIdLength = (byte)(1 + name.length() * 2);
		}
		
		body.icbLocation.extentLength = 2048;
		body.icbLocation.extentLocation.partitionReference = partitionRef;
		body.icbLocation.extentLocation.partitionNumber = 0;
		
		body.icbLocation.flags = (int)flags;
		
		// Names longer than 104 characters need more than the 210 bytes, padding included
		if (name.length() > 104)
		{
			body.data = new byte[name.length() * 2 + 4];
		}

		// OSTA Compressed Unicode
		body.data[0] = 16;
		
		for (int i = 0; i < name.length(); i++)
		{
			ByteBuffer buffer = ByteBuffer.allocate(2);
			buffer.order(ByteOrder.BIG_ENDIAN);
			buffer.putChar(name.charAt(i));
			buffer.rewind();

			byte[] bytes = buffer.array();

			for (int j = 0; j < 2; j++)
			{
				body.data[(i * 2) + 1 + j] = bytes[j];
			}
		}

		if (!isParent)
		{
			// Example: a 3-character name gives l = 38 + 6 + 1 = 45, padded to 48, so bodyLength =
			// 32.
			int l = 38 + (name.length() * 2) + 1;
			bodyLength = (char)((l + ((4 - (l % 4)) % 4)) - headerLength);
		}
		
		// (headerLength + bodyLength) % 4 == 0
		
		write();
	}

	public void write()
	{
		ByteBuffer buffer = buildBody();
		body.tag.calculateCrc(buffer, bodyLength, location);
		body.tag.calculateChecksum();		
	}
	
	public ByteBuffer buildBody()
	{
		ByteBuffer buffer = ByteBuffer.allocate(bodyLength);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putShort(body.fileVersion);
		buffer.put(body.fileCharacteristics);
		buffer.put(body.fileIdLength);
		buffer.put(body.icbLocation.toBuffer());
		buffer.putShort(body.implUseLength);
		
		// A parent entry writes only 2 zero bytes after the 22 fixed bytes, which fits the default
		// bodyLength of 24.
		if (body.fileCharacteristics == 0x0A)
		{
			// Reserved
			buffer.putShort((short)0);
		}
		else
		{
			// The fixed fields take 2 + 1 + 1 + 16 + 2 = 22 bytes; data fills the rest of the
			// body.
			buffer.put(body.data, 0, bodyLength - 22);
		}

		buffer.rewind();
		
		return buffer;
	}

	public int getRecordLength()
	{
		return bodyLength + headerLength;
	}

	public ByteBuffer serialize()
	{
		ByteBuffer buffer = ByteBuffer.allocate(bodyLength + headerLength);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(body.tag.toBuffer());
		buffer.put(buildBody());
		buffer.rewind();
		return buffer;
	}

	public byte getFileCharacteristics()
	{
		return body.fileCharacteristics;
	}
	
	public String getFileName()
	{
		if (body.fileIdLength == 0)
		{
			return "";
		}

		return readString(this.body.data, getFileIdLength());
	}

	public LongDescriptor getIcbLocation()
	{
		return body.icbLocation;
	}

	public int getFileIdLength()
	{
		// Masks so lengths from 128 to 255 are not negative.
		return (int)(body.fileIdLength & 0xFF);
	}
	
	public int getImplUseLength()
	{
		// Keeps only the low byte of the 16-bit field.
		return (int)(body.implUseLength & 0xFF);
	}
}
