package iso9660;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class IsoUtil {
    /** Value of an ISO 9660 both-byte-order field: its little-endian half. */
    public static int parseBothEndian(byte[] both) {
        // Reads only the first four, little-endian, bytes: 00 08 00 00 gives 2048.
        return ByteBuffer.wrap(both, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }
}
