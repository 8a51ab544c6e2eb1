/*
 * Builds or parses a logical volume descriptor: a tag followed by a 510-byte body holding the
 * sequence number, character set, label with checksum, block count, identifiers, contents-use
 * descriptor, map counts, integrity extent and a type 1 partition map. The sizing constructor
 * fills every field and calls write, which hands the body from toBuffer to the tag's CRC and
 * checksum routines; toSectorBuffer puts the tag's bytes before that body. The byte constructor
 * reads only selected offsets and leaves the character set and identifiers unset, so toBuffer,
 * write and toSectorBuffer need an instance from the sizing constructor.
 */
package udf;

import v2.UdfStructure;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LogicalVolumeDescriptor extends UdfStructure
{
    class LogicalVolumeData
    {
        public DescriptorTag tag;
        public int volumeDescriptorSequenceNumber;
        public CharSpec descriptorCharSet;
        public byte[] logicalVolumeIdentifier = new byte[128];
        public int blockCount;
        public EntityIdentifier domainIdentifier;
        public LongDescriptor logicalVolumeContentsUse;
        public int mapTableLength;
        public int numberOfPartitionMaps;
        public EntityIdentifier implementationIdentifier;
        public byte[] implementationUse = new byte[128];
        public Extent integritySequenceExtent;
        public Type1PartitionMap partitionMapType1;
        public Type2PartitionMap partitionMapType2;
    }

    LogicalVolumeData data;

    // To create an LVD manually
    public LogicalVolumeDescriptor(int blockSize, int blockCount, String label)
    {
        data = new LogicalVolumeData();
        // blockSize is later passed as the third argument of the tag's calculateCrc in write.
        super.blockSize = blockSize;
        data.tag = new DescriptorTag();
        data.tag.tagIdentifier = 0x06;
        data.descriptorCharSet = new CharSpec();
        data.domainIdentifier = new EntityIdentifier();
        data.logicalVolumeContentsUse = new LongDescriptor();
        data.implementationIdentifier = new EntityIdentifier();
        data.integritySequenceExtent = new Extent();
        data.partitionMapType1 = new Type1PartitionMap();
        data.partitionMapType2 = new Type2PartitionMap();

        data.volumeDescriptorSequenceNumber = 4;
        data.descriptorCharSet.type = 0;
        writeString(data.descriptorCharSet.set, "OSTA Compressed Unicode");
        writeDString(data.logicalVolumeIdentifier, label);
        // Index 127, the last byte, carries computeChecksum of the label that writeDString stored.
        data.logicalVolumeIdentifier[127] = computeChecksum(label);
        data.blockCount = blockCount;
        data.domainIdentifier.flags = 0;
        writeString(data.domainIdentifier.identifier, "*OSTA UDF Compliant");
        data.domainIdentifier.identifierSuffix[0] = 0;
        data.domainIdentifier.identifierSuffix[1] = 2;
        data.logicalVolumeContentsUse.extentLength = 4096;
        data.logicalVolumeContentsUse.extentLocation.partitionReference = 0;
        data.logicalVolumeContentsUse.extentLocation.partitionNumber = 0;
        // 6 matches the bytes the parser consumes for a type 1 map: type byte, version byte and
        // two chars.
        data.mapTableLength = 6;
        data.numberOfPartitionMaps = 1;
        data.implementationIdentifier.flags = 0;
        writeImplementationId(data.implementationIdentifier.identifier);
        data.implementationIdentifier.identifierSuffix[0] = 0;
        data.implementationIdentifier.identifierSuffix[6] = 0;
        // The integrity sequence is blockCount times 4 bytes long at block 64; for example 1000
        // gives length 4000.
        data.integritySequenceExtent.length = blockCount << 2;
        data.integritySequenceExtent.location = 0x40;
        // reserved holds the map type byte, since the parser stores that byte here, so 1 marks a
        // type 1 map.
        data.partitionMapType1.reserved = 1;
        data.partitionMapType1.version = 6;
        data.partitionMapType1.identifierValue = 1;
        data.partitionMapType1.extentCount = 0;

        write();
    }

    public LogicalVolumeDescriptor(byte[] buffer)
    {
        ByteBuffer buf;
        byte[] table;

        data = new LogicalVolumeData();
        buf = ByteBuffer.allocate(2048);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(buffer);
        ((Buffer) buf).flip();

        data.tag = new DescriptorTag();
        data.tag.tagIdentifier = buf.getChar();
        ((Buffer) buf).position(16);
        data.volumeDescriptorSequenceNumber = buf.getInt();

        ((Buffer) buf).position(248);
        data.logicalVolumeContentsUse = new LongDescriptor();
        // 248 is where toBuffer places logicalVolumeContentsUse, after the tag, when CharSpec
        // writes 64 bytes: 16 + 4 + 64 + 128 + 4 + 32. Only its length and the next int, stored as
        // partitionReference, are read.
        data.logicalVolumeContentsUse.extentLength = buf.getInt();
        data.logicalVolumeContentsUse.extentLocation.partitionReference = buf.getInt();

        ((Buffer) buf).position(264);
        // 264 = 248 plus a 16-byte LongDescriptor.
        data.mapTableLength = buf.getInt();
        data.numberOfPartitionMaps = buf.getInt();

        ((Buffer) buf).position(432);

        data.integritySequenceExtent = new Extent();
        // 432 = 264 + 4 + 4 + 32 + 128 under the same layout; the 8-byte extent ends at 440, where
        // the map loop begins.
        data.integritySequenceExtent.length = buf.getInt();
        data.integritySequenceExtent.location = buf.getInt();

        byte typeBuf;
        // A zero or negative count reads no maps, and reading past the input's end throws
        // BufferUnderflowException. Each map replaces the earlier one of its type, so only the
        // last of each type is kept, and an unknown type byte consumes just that one byte.
        for (int i = 0; i < data.numberOfPartitionMaps; i++)
        {
            typeBuf = buf.get();
            if (typeBuf == 0x01)
            {
                data.partitionMapType1 = new Type1PartitionMap();
                data.partitionMapType1.reserved = typeBuf;
                data.partitionMapType1.version = buf.get();
                data.partitionMapType1.identifierValue = buf.getChar();
                data.partitionMapType1.extentCount = buf.getChar();
            }
            else if (typeBuf == 0x02)
            {
                table = new byte[64];
                // The copy starts one byte back to include the type byte: a map at 440 copies
                // bytes 440 to 503 from the raw input, and the position then moves from 441 to
                // 504.
                System.arraycopy(buffer, buf.position() - 1, table, 0, 64);
                data.partitionMapType2 = new Type2PartitionMap(table);
                // move past the rest of this 64 byte map
                ((Buffer) buf).position(buf.position() + 63);
            }
        }
    }

    public void write()
    {
        ByteBuffer buf = toBuffer();
        // calculateCrc receives the current body, so call write again after changing a field to
        // pass the new body.
        data.tag.calculateCrc(buf, (char) 510, blockSize);
        data.tag.calculateChecksum();
    }

    public ByteBuffer toBuffer()
    {
        ByteBuffer buffer = ByteBuffer.allocate(510);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putInt(data.volumeDescriptorSequenceNumber);
        buffer.put(data.descriptorCharSet.toBuffer());
        buffer.put(data.logicalVolumeIdentifier, 0, 128);
        buffer.putInt(data.blockCount);
        buffer.put(data.domainIdentifier.serialize());
        buffer.put(data.logicalVolumeContentsUse.toBuffer());
        buffer.putInt(data.mapTableLength);
        buffer.putInt(data.numberOfPartitionMaps);
        buffer.put(data.implementationIdentifier.serialize());
        buffer.put(data.implementationUse, 0, 128);
        buffer.put(data.integritySequenceExtent.toBuffer());
        buffer.put(data.partitionMapType1.toBuffer());

        ((Buffer) buffer).rewind();
        return buffer;
    }

    public ByteBuffer toSectorBuffer()
    {
        ByteBuffer buf;

        // 526 leaves 16 bytes for the tag ahead of the 510-byte body.
        buf = ByteBuffer.allocate(526);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(data.tag.toBuffer());
        buf.put(toBuffer());
        ((Buffer) buf).rewind();
        return buf;
    }

    /**
     * Get the identifier of the type 2 partition map, or null if there is none
     */
    public byte[] getImplUse()
    {
        if (data.partitionMapType2 != null)
            return data.partitionMapType2.header.identifier;
        else
            return null;
    }

    public Extent getExtent()
    {
        return data.integritySequenceExtent;
    }

    public LongDescriptor getPartitionTable()
    {
        return data.logicalVolumeContentsUse;
    }

    public int getNumber()
    {
        return data.volumeDescriptorSequenceNumber;
    }

}
