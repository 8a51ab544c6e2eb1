/*
 * Reads and writes a 20-byte little-endian ICB tag: a four-byte count, three chars, two bytes, a
 * 6-byte partition reference and a char of flags. The byte constructor reads them in the same
 * order toBuffer writes them.
 */
package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import v2.UdfStructure;

public class IcbTag extends UdfStructure {
	public int priorDirectCount;
	public char strategyType;
	public char strategyParameter;
	public char maxEntries;
	public byte fileType;
	public byte reserved;
	public PartitionReference parentIcbLocation;
	public char icbFlags;
	

	public IcbTag() {
		parentIcbLocation = new PartitionReference();
	}

	/**
	 * bytes must be at most 20 long or put overflows; with a shorter array, the later reads hit
	 * the limit set by flip and throw.
	 */
	public IcbTag(byte[] bytes) {
		ByteBuffer buf = ByteBuffer.allocate(20);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put(bytes);
		buf.flip();
		priorDirectCount = buf.getInt();
		strategyType = buf.getChar();
		strategyParameter = buf.getChar();
		maxEntries = buf.getChar();
		// Reads reserved before fileType, matching toBuffer's write order.
		reserved = buf.get();
		fileType  = buf.get();
		parentIcbLocation = new PartitionReference();
		parentIcbLocation.partitionReference = buf.getInt();
		parentIcbLocation.partitionNumber = buf.getChar();
		icbFlags = buf.getChar();
	}

	public ByteBuffer toBuffer() {
		ByteBuffer buf = ByteBuffer.allocate(20);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(priorDirectCount);
		buf.putChar(strategyType);
		buf.putChar(strategyParameter);
		buf.putChar(maxEntries);
		buf.put(reserved);
		buf.put(fileType);
		buf.put(parentIcbLocation.toBuffer());
		buf.putChar(icbFlags);
		buf.rewind();
		return buf;
	}
}
