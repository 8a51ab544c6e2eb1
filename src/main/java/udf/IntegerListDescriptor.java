/*
 * Collects ints from a buffer or byte array until a -1, which ends the list and is not stored; get
 * then returns them by index.
 */
package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class IntegerListDescriptor {

	ArrayList<Integer> values = new ArrayList<>();
	
	private IntegerListDescriptor(ByteBuffer buf) {
		readValues(buf);
	}
	
	private IntegerListDescriptor(byte[] bytes) {
		ByteBuffer buf = ByteBuffer.allocate(bytes.length);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put(bytes);
		buf.flip();		
		readValues(buf);
	}
	
	// Reads ints until the -1 terminator
	private void readValues(ByteBuffer buf) {
		buf.position(buf.position());
		for (;;) {
			// Without a -1 before the limit, getInt throws BufferUnderflowException.
			int val = buf.getInt();
			if (val == -1) break;
			values.add(val);
		}
	}
	
	public static IntegerListDescriptor fromBuffer(ByteBuffer buf) {
		return new IntegerListDescriptor(buf);
	}
	
	public static IntegerListDescriptor fromBytes(byte[] bytes) {
		return new IntegerListDescriptor(bytes);
	}
	
	/**
	 * An out-of-range i throws, unlike AllocationDescriptors.getEntry, which returns 0.
	 */
	public int get(int i) {
		return values.get(i);
	}
}
