package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * ECMA-167 descriptor tag (3/7.2), 16 bytes: identifier, version, checksum, serial number, CRC of
 * the descriptor body, CRC length and the tag location.
 */
public class DescriptorTag {
	public char tagIdentifier;
	public char descriptorVersion = 3;
	public byte tagChecksum;
	public char tagSerialNumber;
	public char descriptorCrc;
	public char descriptorCrcLength;
	public int tagLocation;

	/**
	 * Sets the CRC of the first crcLength bytes of body (the descriptor without its tag) and the tag
	 * location; call calculateChecksum afterwards.
	 */
	public void calculateCrc(ByteBuffer body, char crcLength, int location) {
		descriptorCrcLength = crcLength;
		tagLocation = location;
		int crc = 0;
		// Also stops at the buffer limit, so a shorter body gives the CRC of fewer bytes while the
		// recorded length stays crcLength.
		for (int i = 0; i < crcLength && i < body.limit(); i++) {
			crc ^= (body.get(i) & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				// CRC-16 with polynomial 0x1021 and initial value 0, computed bit by bit, high bit
				// first.
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		// Only the low 16 bits are kept; the shifts let crc grow past them.
		descriptorCrc = (char) crc;
	}

	/** Tag checksum: sum modulo 256 of the tag bytes except byte 4, the checksum itself. */
	public void calculateChecksum() {
		tagChecksum = 0;
		byte[] bytes = toBuffer().array();
		int sum = 0;
		for (int i = 0; i < 16; i++) {
			if (i != 4) {
				sum += bytes[i] & 0xFF;
			}
		}
		// The sum is taken modulo 256. Example: 0x1A3 stores 0xA3.
		tagChecksum = (byte) sum;
	}

	public ByteBuffer toBuffer() {
		ByteBuffer buf = ByteBuffer.allocate(16);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putChar(tagIdentifier);
		buf.putChar(descriptorVersion);
		buf.put(tagChecksum);
		// Byte 5 is reserved and always written as 0.
		buf.put((byte) 0);
		buf.putChar(tagSerialNumber);
		buf.putChar(descriptorCrc);
		buf.putChar(descriptorCrcLength);
		buf.putInt(tagLocation);
		buf.rewind();
		return buf;
	}
}
