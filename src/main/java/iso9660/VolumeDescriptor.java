package iso9660;

import java.nio.ByteBuffer;

/**
 * An ISO 9660 volume descriptor (one 2048-byte sector from 16 on): primary (type 1),
 * supplementary such as Joliet (type 2) or set terminator (type 255).
 */
public class VolumeDescriptor {
    public byte type;
    public byte[] standardId = new byte[5];
    public byte version;
    public byte[] volumeId = new byte[32];
    public byte[] escapeSequences = new byte[32];
    public DirectoryRecord rootRecord;
    public byte structureVersion;

    /**
     * The sector must be at least 882 bytes long; a full 2048-byte sector always is.
     */
    public VolumeDescriptor(byte[] sector) {
        type = sector[0];
        System.arraycopy(sector, 1, standardId, 0, standardId.length);
        version = sector[6];
        System.arraycopy(sector, 40, volumeId, 0, volumeId.length);
        // Escape sequences (bytes 88-119) are what tell a Joliet supplementary descriptor apart.
        System.arraycopy(sector, 88, escapeSequences, 0, escapeSequences.length);
        // The root directory record is read in place at byte 156 of the wrapped sector.
        rootRecord = new DirectoryRecord(ByteBuffer.wrap(sector), 156);
        structureVersion = sector[881];
    }
}
