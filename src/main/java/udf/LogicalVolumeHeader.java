/*
 * Serializes a logical volume header into a fixed 460-byte little-endian buffer. It writes the
 * character set, the 128-byte volume identifier, three 36-byte identifiers, the domain identifier
 * and the 128-byte implementation-use area in that order, then rewinds the buffer for the caller.
 */
package udf;

import v2.UdfStructure;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LogicalVolumeHeader extends UdfStructure
{
    public byte[] volumeIdentifier = new byte[128];
    public byte[] identifierA = new byte[36];
    public byte[] identifierB = new byte[36];
    public byte[] identifierC = new byte[36];
    public byte[] implementationUse = new byte[128];
    public CharSpec charSet = new CharSpec();
    public EntityIdentifier domainId = new EntityIdentifier();

    public LogicalVolumeHeader()
    {

    }

    public ByteBuffer toBuffer()
    {
        ByteBuffer buf = ByteBuffer.allocate(460);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        buf.put(charSet.toBuffer());
        // Each array put copies exactly its declared length, so a replacement array shorter than
        // that throws IndexOutOfBoundsException.
        buf.put(volumeIdentifier, 0, 128);
        buf.put(identifierA, 0, 36);
        buf.put(identifierB, 0, 36);
        buf.put(identifierC, 0, 36);
        buf.put(domainId.serialize());
        buf.put(implementationUse, 0, 128);
        ((Buffer) buf).rewind();
        return buf;
    }
}
