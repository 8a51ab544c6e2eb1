package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * ECMA-167 timestamp (1/7.3), 12 bytes little-endian; TimestampDecoder fills it.
 */
public class Timestamp {
	/** Type in the top 4 bits (1 = local time), time zone offset in minutes in the low 12. */
	public char typeAndTimezone;
	/**
	 * Held as a char, so year is an unsigned 16-bit value, 0 to 65535.
	 */
	public char year;
	public byte month;
	public byte day;
	public byte hour;
	public byte minute;
	public byte second;
	public byte centiseconds;
	public byte hundredsOfMicroseconds;
	public byte microseconds;

	public ByteBuffer toBuffer() {
		ByteBuffer buf = ByteBuffer.allocate(12);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		// Two 2-byte fields, then eight 1-byte fields: 4 + 8 = 12, filling the buffer exactly.
		buf.putChar(typeAndTimezone);
		buf.putChar(year);
		buf.put(month);
		buf.put(day);
		buf.put(hour);
		buf.put(minute);
		buf.put(second);
		buf.put(centiseconds);
		buf.put(hundredsOfMicroseconds);
		buf.put(microseconds);
		buf.rewind();
		return buf;
	}
}
