package udf;

import v2.UdfStructure;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A single ICB pointer serialized into a fixed 46-byte record.
 */
public class IcbEntry extends UdfStructure
{
    public EntityIdentifier implementationIdentifier;
    public int location;
    public int entryCount;
    public char fileSize;
    public char logicalBlockSize;
    public char bufferSize;

    public IcbEntry()
    {
        implementationIdentifier = new EntityIdentifier();
    }

    public ByteBuffer toBuffer()
    {
        // The identifier and 14 bytes of counts and sizes must total 46.
        ByteBuffer buf = ByteBuffer.allocate(46);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        buf.put(implementationIdentifier.serialize());
        buf.putInt(location);
        buf.putInt(entryCount);
        buf.putChar(fileSize);
        buf.putChar(logicalBlockSize);
        buf.putChar(bufferSize);
        ((Buffer) buf).rewind();
        return buf;
    }
}
