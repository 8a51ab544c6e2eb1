/*
 * Builds and parses file entry descriptors that occupy one 2048-byte sector. One building
 * constructor describes file data split into extents of at most 512MB; the other describes a
 * directory whose information length is summed from the names it lists. Both call initFields first
 * and size the body and a padding remainder so that tag, body and remainder fill the sector. Both
 * finish with write(), which gives the body to the tag for CRC and checksum. The parsing
 * constructor reads sizes, the ICB tag and allocation data, choosing the format by file type and
 * flag bits.
 */
package udf;

import v2.EntryData;
import v2.UdfStructure;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class UdfFileEntry extends UdfStructure implements EntryData
{
    /**
     * Field holder; toBuffer writes icbTag through extendedAttributes in declaration order, then
     * the extents. remainder is used only by toSectorBuffer, and integerList and
     * allocationDescriptors only by parsing.
     */
    class FileEntryData
    {
        public DescriptorTag tag;
        public IcbTag icbTag;
        public int uid;
        public int gid;
        public int permissions;
        public char fileLinkCount;
        public byte recordFormat;
        public byte recordDisplayAttributes;
        public int recordLength;
        public long informationLength;
        public long logicalBlocks;
        public Timestamp accessTime;
        public Timestamp modificationTime;
        public Timestamp attributeTime;
        public int checkpoint;
        public LongDescriptor extendedAttributeIcb;
        public EntityIdentifier implementationIdentifier;
        public long uniqueId;
        public int lengthOfExtendedAttributes;
        public int lengthOfAllocationDescriptors;
        public ExtendedAttributeSpace extendedAttributes;
        public byte[] remainder;
        public IntegerListDescriptor integerList;
        public AllocationDescriptors allocationDescriptors;

        ArrayList<Extent> extents = new ArrayList<Extent>();
    }

    /**
     * Number of 2048-byte blocks the file data needs; only the file-building constructor sets it,
     * so directories and parsed entries report 0.
     */
    private long blockCount;

    /**
     * Set only while parsing, as the allocation descriptor length divided by the descriptor size.
     */
    private int extentCount;

    /**
     * Receives the two extra ints of each 16-byte descriptor; each read overwrites the previous
     * value.
     */
    private int linkLocation;

    /**
     * Body length serialized by toBuffer, without the tag. The remainder formula reserves 16 bytes
     * for the tag. A char holds it because the tag's CRC call takes a char length.
     */
    private char bufferSize;

    FileEntryData data = new FileEntryData();

    public UdfFileEntry(int blockSize, long length, Timestamp modificationTime, long uniqueId, int startBlock)
    {
        int i;
        this.blockSize = blockSize;
        // initFields passes blockSize to ExtendedAttributeSpace, so blockSize must be assigned
        // first.
        initFields();
        // Rounds up to whole 2048-byte blocks: 5000 bytes gives ceil(2.44) = 3.
        blockCount = (long) Math.ceil(length / 2048.0);

        // icbTag group
        data.icbTag.strategyType = 4;
        data.icbTag.maxEntries = 1;
        data.icbTag.fileType = 5;
        data.icbTag.icbFlags = 0x20;

        data.uid = -1;
        data.gid = -1;
        data.permissions = 0x7fff;
        data.fileLinkCount = 1;

        data.informationLength = length;
        data.logicalBlocks = blockCount;
        data.modificationTime = modificationTime;
        data.checkpoint = 1;
        data.uniqueId = uniqueId;
        writeImplementationId(data.implementationIdentifier.identifier);
        data.implementationIdentifier.identifierSuffix[0] = 0;
        data.implementationIdentifier.identifierSuffix[6] = 0;
        data.lengthOfExtendedAttributes = 132;

        // An empty file still gets one zero-length extent at startBlock, so the allocation
        // descriptor area is never empty.
        if (length == 0)
        {
            Extent ent = new Extent();
            ent.length = 0;
            ent.location = startBlock;
            data.extents.add(ent);
        }
        else
        {
            // create multiple extents representing 512MB maximum space each
            i = 0;
            // For 1,200,000,000 bytes the loop makes extents of 536870912, 536870912 and 126258176
            // bytes at startBlock, startBlock + 262144 and startBlock + 524288. Those locations
            // are contiguous, since 262144 × 2048 = 536870912.
            while (length > 0)
            {
                Extent ent = new Extent();
                // Each extent carries at most 536870912 bytes (512MB).
                ent.length = length > 536870912L ? 536870912 : (int) length;
                // each 512MB extent spans 262144 blocks of 2048 bytes
                ent.location = startBlock + (i * 262144);
                data.extents.add(ent);
                length -= 536870912L;
                i++;
            }
        }
        // Each extent is written as an 8-byte descriptor, so three extents give 24.
        data.lengthOfAllocationDescriptors = data.extents.size() * 8;

        // remainder is required to pad the length of this tag out to the full sector size
        bufferSize = (char) (16 + 276 + data.lengthOfAllocationDescriptors);
        // With one extent, bufferSize is 300 and the remainder is 2048 − 316 = 1732. Above 217
        // extents, bufferSize + 16 exceeds 2048 and the array size goes negative, which throws
        // NegativeArraySizeException.
        data.remainder = new byte[2048 - (bufferSize + 16)];

        // fields are set, now update the descriptor tag
        write();
    }

    public UdfFileEntry(int blockSize, Timestamp modificationTime, int fileLinks, ArrayList<String> filenames,
        long uniqueId, int startBlock)
    {
        int fidSize;
        int padding;
        int totalSize;
        String filename;
        this.blockSize = blockSize;
        // blockSize is assigned first because initFields uses it.
        initFields();

        // icbTag group
        data.icbTag.strategyType = 4;
        data.icbTag.maxEntries = 1;
        data.icbTag.fileType = 4;
        data.icbTag.icbFlags = 0x20;

        data.uid = -1;
        data.gid = -1;
        data.permissions = 0x7fff;
        // The char cast keeps only the low 16 bits of fileLinks.
        data.fileLinkCount = (char) fileLinks;

        // compute total length of FIDs for length-of-information
        totalSize = 0;
        for (int i = 0; i < filenames.size(); i++)
        {
            filename = filenames.get(i);
            // Keeps the text after the last separator; a name with no separator gives index −1 + 1
            // = 0, so the whole string is kept.
            filename = filename.substring(filename.lastIndexOf(File.separator) + 1);
            // Two bytes per char plus 39 fixed bytes: "readme.txt" gives 20 + 39 = 59, and the
            // padding below adds (4 − 59 % 4) % 4 = 1, for 60.
            fidSize = filename.length() * 2 + 38 + 1;
            totalSize += fidSize;
            // each identifier is padded to a multiple of 4 bytes
            padding = (4 - fidSize % 4) % 4;
            totalSize += padding;
        }
        // Added once after the loop, so an empty list still gives an information length of 40.
        totalSize += 40;
        data.informationLength = totalSize;
        // only one block is used for the entire directory, regardless of how many files it lists
        data.logicalBlocks = 1;
        data.modificationTime = modificationTime;
        data.checkpoint = 1;
        data.implementationIdentifier.flags = 0;
        writeImplementationId(data.implementationIdentifier.identifier);
        data.implementationIdentifier.identifierSuffix[0] = 0;
        data.implementationIdentifier.identifierSuffix[6] = 0;
        data.uniqueId = uniqueId;
        data.lengthOfExtendedAttributes = 132;
        // One extent, written as one 8-byte descriptor.
        data.lengthOfAllocationDescriptors = 8;

        // only one extent is used for a directory
        Extent ent = new Extent();
        ent.length = totalSize;
        ent.location = startBlock;
        data.extents.add(ent);

        // remainder is required to pad the length of this tag out to the full sector size
        bufferSize = (char) (16 + 276 + data.lengthOfAllocationDescriptors);
        // With the single 8-byte descriptor, bufferSize is 300 and the remainder is 1732 bytes.
        data.remainder = new byte[2048 - (bufferSize + 16)];

        // fields are set, now update the descriptor tag
        write();
    }

    public UdfFileEntry(byte[] buffer)
    {
        int allocDescriptorSize;
        ByteBuffer buf;
        byte[] allocDescriptorsBytes;

        // Input longer than 2048 bytes throws BufferOverflowException.
        buf = ByteBuffer.allocate(2048);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(buffer);
        ((Buffer) buf).flip();

        data.tag = new DescriptorTag();
        data.tag.tagIdentifier = buf.getChar();

        allocDescriptorsBytes = new byte[20];
        // The ICB tag is copied from the raw array at bytes 16 to 35, so the input must hold at
        // least 36 bytes.
        System.arraycopy(buffer, 16, allocDescriptorsBytes, 0, 20);
        data.icbTag = new IcbTag(allocDescriptorsBytes);

        ((Buffer) buf).position(56);
        // informationLength is a little-endian long at sector offset 56.
        data.informationLength = buf.getLong();

        ((Buffer) buf).position(160);
        // uniqueId sits at offset 160, followed by the two length ints at 168 and 172. The
        // allocation data then begins at 176 plus the extended attribute length, the same offset
        // getDataOffset reports.
        data.uniqueId = buf.getLong();
        data.lengthOfExtendedAttributes = buf.getInt();
        data.lengthOfAllocationDescriptors = buf.getInt();

        ((Buffer) buf).position(data.lengthOfExtendedAttributes + 176);

        // The file type of the ICB tag selects how the allocation data is stored; only 0 and
        // 0xf8 with flag type 3 read a separate table.
        if (data.icbTag.fileType == 0 && (data.icbTag.icbFlags & 0x07) == 0x03)
        {
            data.integerList = IntegerListDescriptor.fromBuffer(buf);
        }
        else if (data.icbTag.fileType == (byte) 0xf8 && (data.icbTag.icbFlags & 0x07) == 0x03)
        {
            data.allocationDescriptors = AllocationDescriptors.fromBuffer(buf);
        }
        else
        {
            // The low three flag bits choose the descriptor width: 1 means 16-byte descriptors,
            // and any other value in this branch means 8-byte descriptors.
            if ((data.icbTag.icbFlags & 0x07) == 0x01)
                allocDescriptorSize = 0x10;
            else
                allocDescriptorSize = 0x08;

            // For example, 32 bytes of descriptors give 2 extents with flag 1, or 4 with 8-byte
            // descriptors; any leftover bytes are ignored by the integer division.
            extentCount = data.lengthOfAllocationDescriptors / allocDescriptorSize;

            Extent ent;
            for (int i = 0; i < extentCount; i++)
            {
                ent = new Extent();
                ent.length = buf.getInt();
                ent.location = buf.getInt();
                if ((data.icbTag.icbFlags & 0x07) == 1)
                {
                    // long descriptors carry two more fields, which are read but not used
                    linkLocation = buf.getInt(); // prevlocation
                    linkLocation = buf.getInt(); // nextlocation
                }
                data.extents.add(ent);
            }
        }
    }

    /**
     * Creates the components that both building constructors share and sets the tag identifier.
     * modificationTime is not created here because each constructor assigns it from its argument.
     */
    private void initFields()
    {
        data.tag = new DescriptorTag();
        data.tag.tagIdentifier = 0x105;
        data.icbTag = new IcbTag();
        data.extendedAttributes = new ExtendedAttributeSpace(blockSize);
        data.implementationIdentifier = new EntityIdentifier();
        data.extendedAttributeIcb = new LongDescriptor();
        data.accessTime = new Timestamp();
        data.attributeTime = new Timestamp();
    }

    @Override
    public int getBlockAt(int index)
    {
        // Needs integerList or allocationDescriptors set first, from parsing or
        // setAllocationTable, for the matching file type; other entries return 0.
        if (data.icbTag.fileType == 0)
            return data.integerList.get(index);
        else if (data.icbTag.fileType == (byte) 0xf8)
            return data.allocationDescriptors.getEntry(index);
        else
            return 0;
    }

    @Override
    public IcbTag getIcbTag()
    {
        return data.icbTag;
    }

    /**
     * Get the size of the information specified by this file entry
     */
    @Override
    public long getSize()
    {
        return data.informationLength;
    }

    @Override
    public int getDataOffset()
    {
        // 176 plus the extended attribute length: with the 132 bytes the building constructors
        // set, the data starts at sector offset 308.
        return (16 + 160 + data.lengthOfExtendedAttributes);
    }

    @Override
    public void setAllocationTable(byte[] table)
    {
        // A table is stored only for file types 0 and 0xf8; for any other value the call does
        // nothing.
        if (data.icbTag.fileType == 0)
            data.integerList = IntegerListDescriptor.fromBytes(table);
        else if (data.icbTag.fileType == (byte) 0xf8)
            data.allocationDescriptors = AllocationDescriptors.fromBytes(table);
    }

    @Override
    public ArrayList<Extent> getExtents()
    {
        // Returns the live list, so changes a caller makes are seen by toBuffer.
        return data.extents;
    }

    public void write()
    {
        ByteBuffer buf;

        buf = toBuffer();
        // The CRC length is bufferSize, the same size toBuffer allocates.
        data.tag.calculateCrc(buf, bufferSize, blockSize);
        data.tag.calculateChecksum();
    }

    public long getBlockCount()
    {
        return blockCount;
    }

    public ByteBuffer toBuffer()
    {
        ExtendedAttributeSpace space;
        Extent ent;
        ByteBuffer buffer;

        // Sized from bufferSize, which only the building constructors set.
        buffer = ByteBuffer.allocate(bufferSize);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.put(data.icbTag.toBuffer());
        buffer.putInt(data.uid);
        buffer.putInt(data.gid);
        buffer.putInt(data.permissions);
        buffer.putChar(data.fileLinkCount);
        buffer.put(data.recordFormat);
        buffer.put(data.recordDisplayAttributes);
        buffer.putInt(data.recordLength);
        buffer.putLong(data.informationLength);
        buffer.putLong(data.logicalBlocks);
        buffer.put(data.accessTime.toBuffer());
        buffer.put(data.modificationTime.toBuffer());
        buffer.put(data.attributeTime.toBuffer());
        buffer.putInt(data.checkpoint);
        buffer.put(data.extendedAttributeIcb.toBuffer());
        buffer.put(data.implementationIdentifier.serialize());
        buffer.putLong(data.uniqueId);
        buffer.putInt(data.lengthOfExtendedAttributes);
        buffer.putInt(data.lengthOfAllocationDescriptors);
        space = data.extendedAttributes;
        buffer.put(space.toSequenceBuffer());

        // Writes lengthOfAllocationDescriptors / 8 extents as 8-byte descriptors, so the extent
        // list must hold at least that many entries.
        for (int i = 0, len = data.lengthOfAllocationDescriptors / 8; i < len; i++)
        {
            ent = data.extents.get(i);
            buffer.put(ent.toBuffer());
        }

        ((Buffer) buffer).rewind();
        return buffer;
    }

    public ByteBuffer toSectorBuffer()
    {
        ByteBuffer buf;

        // The tag, the bufferSize body and the remainder add up to exactly 2048 bytes, as sized in
        // the constructors.
        buf = ByteBuffer.allocate(2048);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(data.tag.toBuffer());
        buf.put(toBuffer());
        buf.put(data.remainder);
        ((Buffer) buf).rewind();
        return buf;
    }
}
