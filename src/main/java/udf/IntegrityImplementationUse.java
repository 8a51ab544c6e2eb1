package udf;

import v2.UdfStructure;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The implementation use area of a logical volume integrity descriptor: implementation
 * identifier, file and directory counts and UDF revisions in a fixed 46-byte record.
 */
public class IntegrityImplementationUse extends UdfStructure
{
    public EntityIdentifier implementationIdentifier;
    public int fileCount;
    public int directoryCount;
    public char minReadRevision;
    public char minWriteRevision;
    public char maxWriteRevision;

    /**
     * The identifier is created here so toBuffer never meets a null one; counts and revisions
     * start at zero.
     */
    public IntegrityImplementationUse()
    {
        implementationIdentifier = new EntityIdentifier();
    }

    /**
     * Returns a 46-byte little-endian buffer rewound to 0. An identifier longer than 32 bytes
     * would make a later put overflow, since the other fields take the remaining 14.
     */
    public ByteBuffer toBuffer()
    {
        // The identifier and 14 bytes of counts and revisions must total 46.
        ByteBuffer buf = ByteBuffer.allocate(46);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        buf.put(implementationIdentifier.serialize());
        buf.putInt(fileCount);
        buf.putInt(directoryCount);
        buf.putChar(minReadRevision);
        buf.putChar(minWriteRevision);
        buf.putChar(maxWriteRevision);
        ((Buffer) buf).rewind();
        return buf;
    }
}
