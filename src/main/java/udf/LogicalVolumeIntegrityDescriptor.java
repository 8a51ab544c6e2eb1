/*
 * Builds or parses a logical volume integrity descriptor. The building constructor fills the
 * nested data holder and then calls write(), which serializes the 118-byte body and hands it to
 * the descriptor tag for its CRC and checksum. toSectorBuffer prepends the tag to the same body to
 * form a 134-byte sector image. The parsing constructor reads only selected fields back from such
 * an image.
 */
package udf;

import v2.UdfStructure;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The logical volume integrity descriptor.
 */
public class LogicalVolumeIntegrityDescriptor extends UdfStructure
{
    /**
     * Field holder; toBuffer writes every field except the tag in declaration order, and
     * toSectorBuffer puts the tag ahead of them.
     */
    class IcbRootData
    {
        public DescriptorTag tag;
        public Timestamp recordingTime;
        public int integrityType;
        public Extent nextIntegrityExtent;
        public byte[] logicalVolumeContentsUse = new byte[32];
        public int numberOfPartitions;
        public int lengthOfImplementationUse;
        public int freeSpaceTable;
        public int sizeTable;
        public IntegrityImplementationUse implementationUse;

    }

    IcbRootData data;

    public LogicalVolumeIntegrityDescriptor(int blockSize, Timestamp recordingTime, int fileCount)
    {
        data = new IcbRootData();
        // blockSize must be set before the closing write() call, which passes it to the tag's CRC
        // calculation.
        super.blockSize = blockSize;

        data.tag = new DescriptorTag();
        data.tag.tagIdentifier = 0x09;
        data.nextIntegrityExtent = new Extent();

        data.recordingTime = recordingTime;
        data.integrityType = 1;
        data.logicalVolumeContentsUse[0] = 0x12;
        data.numberOfPartitions = 1;
        data.lengthOfImplementationUse = 46;
        // 0xffffffff is -1 as an int; putInt writes it as four 0xff bytes.
        data.sizeTable = 0xffffffff;
        data.implementationUse = new IntegrityImplementationUse();
        data.implementationUse.implementationIdentifier.flags = 0;
        writeImplementationId(data.implementationUse.implementationIdentifier.identifier);
        data.implementationUse.implementationIdentifier.identifierSuffix[0] = 0;
        data.implementationUse.implementationIdentifier.identifierSuffix[6] = 0;
        data.implementationUse.fileCount = fileCount;
        data.implementationUse.directoryCount = 1;
        data.implementationUse.minReadRevision = (char) 0x200;
        data.implementationUse.minWriteRevision = (char) 0x200;
        data.implementationUse.maxWriteRevision = (char) 0x200;

        // Runs last so the tag is computed over the fully populated body.
        write();
    }

    public LogicalVolumeIntegrityDescriptor(byte[] buffer)
    {
        data = new IcbRootData();
        // Input longer than 134 bytes overflows this buffer and throws BufferOverflowException.
        // After flip, a shorter input sets the limit to its length, so reads past that point throw
        // BufferUnderflowException.
        ByteBuffer buf = ByteBuffer.allocate(134);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(buffer);
        ((Buffer) buf).flip();

        data.tag = new DescriptorTag();
        data.tag.tagIdentifier = buf.getChar();

        // the recording time is skipped

        ((Buffer) buf).position(72);
        // Sector offsets 72 to 87 hold four consecutive little-endian ints. recordingTime,
        // integrityType and nextIntegrityExtent are not read and stay null or zero.
        data.numberOfPartitions = buf.getInt();
        data.lengthOfImplementationUse = buf.getInt();
        data.freeSpaceTable = buf.getInt();
        data.sizeTable = buf.getInt();

        ((Buffer) buf).position(120);

        data.implementationUse = new IntegrityImplementationUse();
        // File and directory counts are read as two ints at sector offset 120; the other
        // implementation-use fields keep their defaults.
        data.implementationUse.fileCount = buf.getInt();
        data.implementationUse.directoryCount = buf.getInt();

    }

    public void write()
    {
        ByteBuffer buf = toBuffer();

        // 0x76 is 118, the body length toBuffer allocates, so the CRC length matches the
        // serialized body.
        data.tag.calculateCrc(buf, (char) 0x76, blockSize);
        data.tag.calculateChecksum();
    }

    public ByteBuffer toBuffer()
    {
        ByteBuffer buf = ByteBuffer.allocate(118);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        buf.put(data.recordingTime.toBuffer());
        buf.putInt(data.integrityType);
        buf.put(data.nextIntegrityExtent.toBuffer());
        buf.put(data.logicalVolumeContentsUse, 0, 32);
        buf.putInt(data.numberOfPartitions);
        buf.putInt(data.lengthOfImplementationUse);
        buf.putInt(data.freeSpaceTable);
        buf.putInt(data.sizeTable);
        // array() takes the whole backing array of the returned buffer, regardless of its
        // position.
        buf.put(data.implementationUse.toBuffer().array());
        ((Buffer) buf).rewind();
        return buf;
    }

    public ByteBuffer toSectorBuffer()
    {
        ByteBuffer buf;

        // 134 bytes leaves 16 bytes for the tag ahead of the 118-byte body.
        buf = ByteBuffer.allocate(134);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(data.tag.toBuffer());
        buf.put(toBuffer());
        ((Buffer) buf).rewind();
        return buf;
    }

    public IntegrityImplementationUse getImplementationUse()
    {
        return data.implementationUse;
    }

    public int getImplementationUseLength()
    {
        return data.lengthOfImplementationUse;
    }

    public int getNumberOfPartitions()
    {
        return data.numberOfPartitions;
    }

    public int getSizeTable()
    {
        return data.sizeTable;
    }

    /**
     * Returns the identifier of this descriptor's tag
     */
    public char getTagIdentifier()
    {
        return data.tag.tagIdentifier;
    }
}
