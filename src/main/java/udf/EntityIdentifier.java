/*
 * Holds a 32-byte identifier laid out as one flag byte, 23 identifier bytes and an 8-byte suffix.
 * The byte constructor copies fields out of that layout, and serialize writes them back in the
 * same order.
 */
package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import v2.UdfStructure;

/**
 * Entity Identifier
 */

public class EntityIdentifier extends UdfStructure
{
    public byte flags;
    public byte[] identifier = new byte[23];
    public byte[] identifierSuffix = new byte[8];
    
    public EntityIdentifier()
    {
    	
    }

    public EntityIdentifier(byte[] bytes)
    {
    	flags = bytes[0];
    	System.arraycopy(bytes, 1, identifier, 0, identifier.length);
    	// 24 = 1 + 23, so the input needs at least 32 bytes.
    	System.arraycopy(bytes, 24, identifierSuffix, 0, identifierSuffix.length);
    }
    
    public ByteBuffer serialize()
    {
    	ByteBuffer buffer = ByteBuffer.allocate(32);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(flags);
		buffer.put(identifier, 0, 23);
		buffer.put(identifierSuffix, 0, 8);
		buffer.rewind();
    	return buffer;
    }
}
