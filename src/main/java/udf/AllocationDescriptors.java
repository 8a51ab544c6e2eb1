/*
 * Parses a little-endian header of two chars, 128 padding bytes, three ints and four chars, then a
 * run of int entries, from either a byte array or a caller's buffer. getEntry then looks the
 * entries up by index.
 */
package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class AllocationDescriptors {
	ArrayList<Integer> entries = new ArrayList<>();
	char headerLength;
	char descriptorType;
	byte[] padding = new byte[128];
	int fileLength;
	int entryCount;
	int lastOffset;
	char strategyType;
	char strategyParameter;
	char maxEntries;
	char fileTypeFlags;
	
	private AllocationDescriptors(ByteBuffer buf) {
		readFields(buf);
	}
	
	private AllocationDescriptors(byte[] bytes) {
		ByteBuffer buf = ByteBuffer.allocate(bytes.length);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put(bytes);
		buf.flip();
		readFields(buf);
	}
	
	private void readFields(ByteBuffer buf) {
		int startPos = buf.position();
		headerLength = buf.getChar();
		descriptorType = buf.getChar();
		buf.get(padding);
		fileLength = buf.getInt();
		entryCount = buf.getInt();
		lastOffset = buf.getInt();
		strategyType = buf.getChar();
		strategyParameter = buf.getChar();
		maxEntries = buf.getChar();
		fileTypeFlags = buf.getChar();
		// Jumps to headerLength bytes past the start, so any header bytes beyond the 152 parsed
		// above are skipped; e.g. headerLength 160 starts the entries 8 bytes later.
		buf.position(startPos + headerLength);
		// e.g. entryCount 3 and lastOffset 0 read four ints.
		int numEntries = entryCount + lastOffset + 1;
		for (int i = 0; i < numEntries; i++) {
			entries.add(buf.getInt());
		}
	}
	
	public static AllocationDescriptors fromBuffer(ByteBuffer buf) {
		return new AllocationDescriptors(buf);
	}
	
	public static AllocationDescriptors fromBytes(byte[] bytes) {
		return new AllocationDescriptors(bytes);
	}
	
	/**
	 * Returns 0, after printing the stack trace, when i is out of range.
	 */
	public int getEntry(int i) {
		int addr = 0;
		try {
			addr = entries.get(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addr;
	}
}
