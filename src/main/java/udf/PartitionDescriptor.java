/*
 * Builds or parses a partition descriptor. The building constructor sets fixed values and places
 * the partition at block 257, covering the rest of the volume. It then calls write(), which
 * serializes the 496-byte body and gives it to the descriptor tag for CRC and checksum.
 * toSectorBuffer writes the tag followed by the body into a 512-byte image, and the parsing
 * constructor reads back the tag identifier, sequence number, start and length from a sector.
 */
package udf;

import v2.UdfStructure;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PartitionDescriptor extends UdfStructure
{
    /**
     * Field holder; toBuffer writes all fields except the tag in declaration order.
     */
    class PartitionData
    {
        private DescriptorTag tag;
        private int sequenceNumber;
        private char partitionFlags;
        private char partitionAccess;

        private EntityIdentifier partitionContents;
        private byte[] partitionContentsUse = new byte[128];
        private int accessType;
        private int start;
        private int length;
        private EntityIdentifier implementationIdentifier;
        private byte[] implementationUse = new byte[128];
        private byte[] reserved = new byte[156];
    }



    PartitionData data;

    public PartitionDescriptor(int blockSize, int blockCount)
    {
        data = new PartitionData();
        // blockSize must be set before write() at the end, which passes it to the tag's CRC
        // calculation.
        super.blockSize = blockSize;
        data.tag = new DescriptorTag();
        data.tag.tagIdentifier = 0x05;
        data.partitionContents = new EntityIdentifier();
        data.implementationIdentifier = new EntityIdentifier();
        data.sequenceNumber = 3;
        data.partitionFlags = 1;
        data.partitionAccess = 0;
        data.partitionContents.flags = 0;
        writeString(data.partitionContents.identifier, "+NSR03");
        data.partitionContents.identifierSuffix[0] = 0;
        data.partitionContents.identifierSuffix[1] = 0;
        data.partitionContents.identifierSuffix[2] = 0;
        data.accessType = 1;
        data.start = 257;
        // Length is what remains after the first 257 blocks. A blockCount of 1000 gives start 257
        // and length 743, and any blockCount below 257 gives a negative length.
        data.length = blockCount - 257;
        data.implementationIdentifier.flags = 0;
        writeImplementationId(data.implementationIdentifier.identifier);
        data.implementationIdentifier.identifierSuffix[0] = 0;
        data.implementationIdentifier.identifierSuffix[6] = 0;

        write();
    }

    public PartitionDescriptor(byte[] buffer)
    {
        data = new PartitionData();
        // Input longer than 2048 bytes throws BufferOverflowException; every field read here lies
        // within the first 196 bytes.
        ByteBuffer buf = ByteBuffer.allocate(2048);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(buffer);
        ((Buffer) buf).flip();

        data.tag = new DescriptorTag();
        data.tag.tagIdentifier = buf.getChar();
        ((Buffer) buf).position(16);
        // The sequence number is the first int after the tag area, matching its place first in
        // toBuffer's body.
        data.sequenceNumber = buf.getInt();

        ((Buffer) buf).position(188);
        // Only these four values are read; partitionContents and implementationIdentifier stay
        // null.
        data.start = buf.getInt();
        data.length = buf.getInt();
    }

    public void write()
    {
        ByteBuffer buf = toBuffer();
        // 496 matches the body buffer allocated in toBuffer.
        data.tag.calculateCrc(buf, (char) 496, blockSize);
        data.tag.calculateChecksum();
    }

    public ByteBuffer toBuffer()
    {
        ByteBuffer buffer = ByteBuffer.allocate(496);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putInt(data.sequenceNumber);
        buffer.putChar(data.partitionFlags);
        buffer.putChar(data.partitionAccess);
        buffer.put(data.partitionContents.serialize());
        buffer.put(data.partitionContentsUse, 0, 128);

        buffer.putInt(data.accessType);
        buffer.putInt(data.start);
        buffer.putInt(data.length);
        buffer.put(data.implementationIdentifier.serialize());
        buffer.put(data.implementationUse, 0, 128);
        buffer.put(data.reserved, 0, 156);

        ((Buffer) buffer).rewind();
        return buffer;
    }

    public ByteBuffer toSectorBuffer()
    {
        ByteBuffer buf;

        // 512 bytes leaves 16 bytes for the tag ahead of the 496-byte body.
        buf = ByteBuffer.allocate(512);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(data.tag.toBuffer());
        buf.put(toBuffer());
        ((Buffer) buf).rewind();
        return buf;
    }

    /**
     * Get the length of this partition
     */
    public int getLength()
    {
        return data.length;
    }

    /**
     * Get the offset in blocks that this partition starts at
     */
    public int getStart()
    {
        return data.start;
    }

    /**
     * Get the sequence number of this descriptor
     */
    public int getNumber()
    {
        return data.sequenceNumber;
    }
}
