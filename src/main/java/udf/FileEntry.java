/*
 * Parses a raw file entry of at most 2048 bytes into its tag identifier, ICB tag, lengths and one
 * allocation source, then answers EntryData queries from it. When the low three ICB flag bits
 * equal 3, file type 0 reads a short table and file type -8 reads a long table, each starting at
 * 216 plus the extended attribute length; every other case decodes an extent list. getBlockAt
 * reads whichever table is set, and setAllocationTable can replace that table later.
 */
package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import v2.EntryData;
import v2.UdfStructure;

public class FileEntry extends UdfStructure implements EntryData
{
	class FileEntryBody
	{
		public DescriptorTag tag;
		
		public IcbTag icbTag;

		public long uniqueId;
		
		// bytes 0xC8..0xCF
		public long infoLength;

		// bytes 0xD0..0xD7
		public int extendedAttrLength;
		public int allocDescriptorsLength;

		public IntegerListDescriptor shortAdTable;
		public AllocationDescriptors longAdTable;

		ArrayList<Extent> extents = new ArrayList<Extent>();
	}

	FileEntryBody body;
	private int lastValue;
	private int entryCount;

    public FileEntry(byte[] dataBytes)
    {
		body = new FileEntryBody();

		// Input longer than 2048 bytes makes put throw BufferOverflowException; after flip the
		// limit is the input length.
		ByteBuffer buffer = ByteBuffer.allocate(2048);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(dataBytes);
		buffer.flip();

		body.tag = new DescriptorTag();
		body.tag.tagIdentifier = buffer.getChar(); // byte 0

		byte[] icbBytes = new byte[20];
		System.arraycopy(dataBytes, 16, icbBytes, 0, 20);
		body.icbTag = new IcbTag(icbBytes);

		buffer.position(56);
        body.uniqueId = buffer.getLong();
		
		// 200 is 0xC8, and the two int lengths that follow end at 215, which is why later offsets
		// start from 216.
		buffer.position(16 + 24 + 160);
		body.infoLength = buffer.getLong();

		body.extendedAttrLength = buffer.getInt();
		body.allocDescriptorsLength = buffer.getInt();

		// With flag type 3 the table is embedded after the extended attributes
		if ((body.icbTag.icbFlags & 0x07) == 3)
			buffer.position(216 + body.extendedAttrLength);
		if ((body.icbTag.fileType == 0) &&
			((body.icbTag.icbFlags & 0x07) == 3))
		{
			body.shortAdTable = IntegerListDescriptor.fromBuffer(buffer);
		}
		else if ((body.icbTag.fileType == -8) &&
				 ((body.icbTag.icbFlags & 0x07) == 3))
		{
			body.longAdTable = AllocationDescriptors.fromBuffer(buffer);
		}
		else
		{
			// Long arithmetic keeps the sum from wrapping; for example, a 2048-byte entry with
			// extended attribute length 2000 and descriptor length 40 needs 2256 bytes and is
			// rejected.
			if (body.extendedAttrLength < 0 || body.allocDescriptorsLength < 0 ||
				216L + body.extendedAttrLength + body.allocDescriptorsLength > buffer.limit())
			{
				throw new IllegalArgumentException("File entry lengths exceed descriptor size");
			}

			// Skip the extended attributes
			buffer.position(216 + body.extendedAttrLength);

			// Flag type 1 entries are 16 bytes long, all others 8
			int l_ad = ((body.icbTag.icbFlags & 0x07) == 1) ? (body.allocDescriptorsLength / 16) : (body.allocDescriptorsLength / 8);

			// Integer division drops any remainder: a length of 40 gives 2 entries with flag 1 and
			// 5 entries otherwise.
			this.entryCount = l_ad;

			for (int i = 0; i < l_ad; i++)
			{
				Extent extent = new Extent();
				extent.length = buffer.getInt();
				extent.location = buffer.getInt();

				// With flag 1 each entry carries 8 more bytes, read and discarded into lastValue
				// so that the next entry starts 16 bytes on.
				if ((body.icbTag.icbFlags & 0x07) == 1)
				{
					lastValue = buffer.getInt();
					lastValue = buffer.getInt();
				}

				this.body.extents.add(extent);
			}
		}
    }

	/**
	 * Needs the matching table, set by the flag-3 parse or by setAllocationTable; other file types
	 * return 0.
	 */
	@Override
	public int getBlockAt(int index)
	{
		if (body.icbTag.fileType == 0)
		{
			return body.shortAdTable.get(index);
		}
		else if (body.icbTag.fileType == -8)
		{
			return body.longAdTable.getEntry(index);
		}
		else
		{
			return 0;
		}
	}

	@Override
	public IcbTag getIcbTag()
	{
		return body.icbTag;
	}

	@Override
	public long getSize()
	{
		return body.uniqueId;
	}

	@Override
	public int getDataOffset()
	{
		return 216 + body.extendedAttrLength;
	}

	@Override
	public void setAllocationTable(byte[] data)
	{
		// Other file types ignore the data.
		if (body.icbTag.fileType == 0)
		{
			body.shortAdTable = IntegerListDescriptor.fromBytes(data);
		}
		else if (body.icbTag.fileType == -8)
		{
			body.longAdTable = AllocationDescriptors.fromBytes(data);
		}
	}

	@Override
	public ArrayList<Extent> getExtents()
	{
		return body.extents;
	}
}
