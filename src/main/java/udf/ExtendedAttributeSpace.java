/*
 * Builds a fixed attribute descriptor: the constructor fills the body fields with preset values,
 * then writeHeader computes the tag CRC and checksum from the attribute type and implementation
 * location. toBuffer writes the body into a 116-byte little-endian buffer, and toSequenceBuffer
 * puts the 16-byte tag in front of it.
 */
package udf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import v2.UdfStructure;

public class ExtendedAttributeSpace extends UdfStructure {
	
	/**
	 * Fields are declared in the order toBuffer writes them; tag is not part of that body and is
	 * written only by toSequenceBuffer.
	 */
	class AttributeBody {
		public DescriptorTag tag;  /* id = 0x0106 */
		public int attributeType;
		public byte attrSubtype;
		public byte[] reserved1 = new byte[3];

		public int attrLength;

		public int implAttrLocation;
		public int implUseLength;
		public int implUseFlags;
		public EntityIdentifier implIdent;

		public char strategyFlags;
		public char strategyParam;
		public int maxEntries;
		public byte fileType;
		public byte[] reserved2 = new byte[3];
		public int priorEntry;
		public int nextEntry;

		public EntityIdentifier nameIdent;
		public char nameFlags;
		public byte nameLength;
		public byte nameType;
		public int bodyLength;
	}
	
	private char headerSize;
	private char bodySize;
    
    AttributeBody body = new AttributeBody();

	public ExtendedAttributeSpace(int location) {
		headerSize = 16;
		// The fixed-size fields written by toBuffer take 52 bytes, so the two serialized
		// identifiers must fit in the remaining 64 or the put overflows.
		bodySize = 116;
		this.location = location;
		body.tag = new DescriptorTag();
		body.tag.tagIdentifier = 0x0106;
		body.implIdent = new EntityIdentifier();
		body.nameIdent = new EntityIdentifier();
		body.attributeType = 24;
		body.implAttrLocation = -1;
		body.attrLength = 2048; /* Actual length is 116 */
		body.attrSubtype = 1;
		body.implUseLength = 52;
		body.implUseFlags = 4;
		writeString(body.implIdent.identifier, "*UDF FreeEASpace");
		body.implIdent.identifierSuffix[0] = 0;
		body.implIdent.identifierSuffix[1] = 2;		
		body.strategyFlags = (char)0x0560;
		body.strategyParam = 0;
		body.maxEntries = 2048;
		body.fileType = 1;
		body.priorEntry = 56;
		body.nextEntry = 8;
		writeString(body.nameIdent.identifier, "*UDF DVD CGMS Info");
		body.nameIdent.identifierSuffix[0] = 0;
		body.nameIdent.identifierSuffix[1] = 2;		
		body.nameFlags = (char)0x0548;
		body.nameLength = 0;
		body.nameType = 0;
		body.bodyLength = 0;
		
		// Runs last so the CRC sees the final attributeType and implAttrLocation; changing either
		// later needs another writeHeader call.
		writeHeader();
	}

	public void writeHeader() {
		ByteBuffer buf = ByteBuffer.allocate(8);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(body.attributeType);
		buf.putInt(body.implAttrLocation);
		// The length passed, 8, matches the two ints just written.
		body.tag.calculateCrc(buf, (char)0x0008, location);
		body.tag.calculateChecksum();

	}
	
	public ByteBuffer toBuffer() {
		ByteBuffer buf = ByteBuffer.allocate(bodySize);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(body.attributeType);
		buf.putInt(body.implAttrLocation);
		buf.putInt(body.attrLength);
		buf.put(body.attrSubtype);
		buf.put(body.reserved1, 0, 3);
		buf.putInt(body.implUseLength);
		buf.putInt(body.implUseFlags);
		
		buf.put(body.implIdent.serialize());
		
		buf.putChar(body.strategyFlags);
		buf.putChar(body.strategyParam);
		buf.putInt(body.maxEntries);
		buf.put(body.fileType);
		buf.put(body.reserved2, 0, 3);
		buf.putInt(body.priorEntry);
		buf.putInt(body.nextEntry);

		buf.put(body.nameIdent.serialize());
		buf.putChar(body.nameFlags);
		buf.put(body.nameLength);
		buf.put(body.nameType);
		buf.putInt(body.bodyLength);
		
		buf.rewind();
		return buf;
	}
		
	public ByteBuffer toSequenceBuffer() {
		// 132 bytes, so the tag buffer must be no more than 16 bytes for the body to fit.
		ByteBuffer buf = ByteBuffer.allocate(headerSize + bodySize);
		buf.order(ByteOrder.LITTLE_ENDIAN);

		buf.put(body.tag.toBuffer());
		buf.put(toBuffer());
		buf.rewind();
		return buf;
	}	
}
