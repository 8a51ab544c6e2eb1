/*
 * Keeps the structure type byte and the five-byte standard identifier copied from the start of a
 * raw descriptor, and returns them through two getters.
 */
package udf;

/**
 * Volume Structure Descriptor Data Class
 */

public class VolumeStructureDescriptor
{
	/**
	 * Only structureType and standardIdentifier are filled in, from bytes 0 to 5; every other field stays zeroed.
	 */
	private byte structureType;
	private byte[] standardIdentifier = new byte[5];

	private byte[] name = new byte[32];
	private byte[] fileSetId = new byte[32];

	private byte[] timestamp = new byte[8];
	private byte[] tagChecksum = new byte[8];
	private byte[] crc = new byte[8];
	private byte[] extentData = new byte[8];

	private byte[] pathA = new byte[128];
	private byte[] pathB = new byte[128];
	private byte[] pathC = new byte[128];
	private byte[] pathD = new byte[128];
	private byte[] pathE = new byte[128];

	private byte[] descriptorA = new byte[37];
	private byte[] descriptorB = new byte[37];
	

	private byte[] tableA = new byte[17];
	private byte[] tableB = new byte[17];
	private byte[] tableC = new byte[17];
	private byte[] tableD = new byte[17];

	private byte[] buffer = new byte[512];

	private byte[] reserved = new byte[653];
	
	public VolumeStructureDescriptor(byte[] bytes)
	{
		this.structureType = bytes[0];
		// The input must hold at least 6 bytes, or arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(bytes, 1, standardIdentifier, 0, 5);
	}

	public byte[] getStandardIdentifier()
	{
		// Returns the internal array itself, so changes made by a caller show up in this object.
		return standardIdentifier;
	}

	public byte getStructureType()
	{
		return structureType;
	}

}
