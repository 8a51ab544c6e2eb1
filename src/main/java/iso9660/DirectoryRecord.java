package iso9660;

import java.nio.ByteBuffer;

/**
 * An ISO 9660 directory record read from a directory's data at the given offset. Bytes past the
 * end of the buffer read as zero.
 */
public class DirectoryRecord {
    public int length;
    public byte[] extent = new byte[8];
    public byte[] dataLength = new byte[8];
    public byte flags;
    public int identifierLength;
    public byte[] identifier;

    public DirectoryRecord(ByteBuffer buf, int offset) {
        // Byte 0 is the record's length. Zero there means no record starts at this offset.
        length = byteAt(buf, offset) & 0xFF;
        for (int i = 0; i < 8; i++) {
            // Extent location (bytes 2-9) and data length (10-17) are both-byte-order fields;
            // IsoUtil.parseBothEndian reads them.
            extent[i] = byteAt(buf, offset + 2 + i);
            dataLength[i] = byteAt(buf, offset + 10 + i);
        }
        // Byte 25 holds the file flags. Byte 32 holds the identifier length, and the identifier
        // follows from byte 33.
        flags = byteAt(buf, offset + 25);
        identifierLength = byteAt(buf, offset + 32) & 0xFF;
        identifier = new byte[identifierLength];
        for (int i = 0; i < identifierLength; i++) {
            identifier[i] = byteAt(buf, offset + 33 + i);
        }
    }

    private static byte byteAt(ByteBuffer buf, int index) {
        // Absolute read, so the buffer's position never moves.
        return index < buf.limit() ? buf.get(index) : 0;
    }
}
