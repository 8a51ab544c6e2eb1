/*
 * Splits a 64-byte partition map into two leading bytes, two reserved bytes, a 32-byte
 * EntityIdentifier, two little-endian shorts and a 24-byte payload. The no-argument constructor
 * creates only an empty header and leaves the other fields zero.
 */
package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import v2.UdfStructure;

public class Type2PartitionMap extends UdfStructure
{
	// Entity Identifier (bytes 4 - 35)
	EntityIdentifier header;

    byte tagId;
    byte tagRevision;

    byte[] reserved = new byte[2];
	
    short flags;
    short checksum;
	byte[] payload = new byte[24];
	
	public Type2PartitionMap()
	{
		header = new EntityIdentifier();
	}
	
	public Type2PartitionMap(byte[] bytes)
	{
		// The input must be exactly 64 bytes: longer input overflows put, and shorter input makes
		// the payload copy from 40 to 63 throw.
		ByteBuffer buffer = ByteBuffer.allocate(64);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(bytes);
		buffer.flip();

		tagId = buffer.get(); // byte 0
		tagRevision = buffer.get(); // byte 1

		System.arraycopy(bytes, 2, reserved, 0, 2);

		byte[] headerBytes = new byte[32];
        System.arraycopy(bytes, 4, headerBytes, 0, 32);
        this.header = new EntityIdentifier(headerBytes);

        // Continue after the entity identifier
        buffer.position(36);

        // Read two 16-bit values
        this.flags = buffer.getShort();
        this.checksum = buffer.getShort();

        // Payload is 24 bytes
		System.arraycopy(bytes, 40, payload, 0, payload.length);
	}
}
