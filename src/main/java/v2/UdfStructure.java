package v2;

import java.nio.charset.StandardCharsets;

/**
 * Base of the ECMA-167 / UDF structures in package udf. Holds the tag location of a descriptor
 * (some descriptors keep it in blockSize) and the string helpers for identifiers (regid, charspec:
 * plain d-characters) and dstrings (OSTA CS0: compression id, characters, used length in the last
 * byte).
 */
public class UdfStructure {

	/** Tag location (logical sector) of the descriptor. */
	public int location;

	/** Tag location for the descriptors that take it as "blockSize" in their constructors. */
	public int blockSize;

	/** Regid identifier of the app as the implementation that wrote a structure. */
	private static final String IMPLEMENTATION_ID = "*DiscLink";

	/** Writes the characters of value as single bytes at the start of field, the rest zeroed. */
	public void writeString(byte[] field, String value) {
		clearIdentifier(field);
		byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
		// ISO-8859-1 gives one byte per character; characters above U+00FF become '?'. Longer
		// values are cut to the field.
		System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, field.length));
	}

	/**
	 * Writes value as the characters of a dstring with compression id 8; the last byte of the
	 * field (the used length, computeChecksum) is left for the caller.
	 */
	public void writeDString(byte[] field, String value) {
		clearIdentifier(field);
		// An empty value leaves the field all zero, with no compression id.
		if (value.isEmpty()) {
			return;
		}
		field[0] = 8;
		byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
		// field.length - 2 keeps byte 0 for the id and the last byte for the length, so a 32-byte
		// field takes 30 characters.
		System.arraycopy(bytes, 0, field, 1, Math.min(bytes.length, field.length - 2));
	}

	/** Last byte of a dstring holding value as written by writeDString: the bytes used, 0 if empty. */
	public byte computeChecksum(String value) {
		// For example, "ABC" gives 4: the id byte plus three characters.
		return (byte) (value.isEmpty() ? 0 : value.length() + 1);
	}

	public void clearIdentifier(byte[] field) {
		java.util.Arrays.fill(field, (byte) 0);
	}

	public void writeImplementationId(byte[] identifier) {
		writeString(identifier, IMPLEMENTATION_ID);
	}

	/** Reads a dstring: the used length is in the last byte of the field. */
	public String readString(byte[] field) {
		// & 0xFF reads the length byte unsigned, as 0 to 255.
		return readString(field, field[field.length - 1] & 0xFF);
	}

	/**
	 * Reads length bytes of OSTA CS0 characters: a compression id (8: one byte per character, 16:
	 * two bytes, big-endian) followed by the characters.
	 */
	public String readString(byte[] data, int length) {
		// A length of 0 or less gives "".
		if (length < 1) {
			return "";
		}
		if (data[0] == 16) {
			// (length - 1) & ~1 drops an odd trailing byte: length 6 reads 4 bytes, two
			// characters.
			return new String(data, 1, (length - 1) & ~1, StandardCharsets.UTF_16BE);
		}
		// Any other id, including 8, reads one byte per character.
		return new String(data, 1, length - 1, StandardCharsets.ISO_8859_1);
	}
}
