/*
 * Serializes UDF descriptors, checks their tags byte by byte, and parses the bytes back to compare
 * fields. The descriptors covered are the anchor pointer, the file entry, a directory entry with
 * its file identifiers, the file set and logical volume descriptors, and timestamps made from
 * epoch seconds. assertTag recomputes the checksum itself and relies only on calculateCrc, which
 * crcIsTheCrcOfEcma167 ties to a known value.
 */
package udf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class UdfDescriptorTest {

    /** ECMA-167 3/7.2: byte 4 is the sum of the other 15 tag bytes, the CRC covers the body. */
    private static void assertTag(byte[] sector, int id, int location, int bodyLength) {
        // The tag is read little-endian: identifier at 0, CRC at 8, CRC length at 10 and location
        // at 12; the checksum is the byte sum truncated to one byte.
        ByteBuffer tag = ByteBuffer.wrap(sector).order(ByteOrder.LITTLE_ENDIAN);
        int sum = 0;
        for (int i = 0; i < 16; i++) {
            if (i != 4) sum += sector[i] & 0xFF;
        }
        assertEquals(id, tag.getChar(0));
        assertEquals((byte) sum, sector[4]);
        assertEquals(bodyLength, tag.getChar(10));
        assertEquals(location, tag.getInt(12));
        DescriptorTag crc = new DescriptorTag();
        // The CRC covers only the bodyLength bytes after the 16-byte tag.
        crc.calculateCrc(ByteBuffer.wrap(Arrays.copyOfRange(sector, 16, 16 + bodyLength)), (char) bodyLength, 0);
        assertEquals(crc.descriptorCrc, tag.getChar(8));
    }

    private static byte[] bytes(ByteBuffer buf) {
        byte[] out = new byte[buf.remaining()];
        buf.get(out);
        return out;
    }

    @Test
    public void crcIsTheCrcOfEcma167() {
        DescriptorTag tag = new DescriptorTag();
        // the worked example of ECMA-167 3/7.2.6
        tag.calculateCrc(ByteBuffer.wrap(new byte[] {0x70, 0x6A, 0x77}), (char) 3, 0);
        assertEquals(0x3299, tag.descriptorCrc);
    }

    @Test
    public void anchorKeepsExtentsAsLengthThenLocation() {
        byte[] sector = bytes(new AnchorVolumeDescriptorPointer(256).serialize());
        // A body length of 496 plus the 16-byte tag covers 512 bytes.
        assertTag(sector, 2, 256, 496);
        ByteBuffer buf = ByteBuffer.wrap(sector).order(ByteOrder.LITTLE_ENDIAN);
        // Length comes before location. The second extent starts at 48, 16 sectors after 32, which
        // matches 32768 bytes at 2048 per sector.
        assertEquals(32768, buf.getInt(16));
        assertEquals(32, buf.getInt(20));

        AnchorVolumeDescriptorPointer read = new AnchorVolumeDescriptorPointer(sector);
        assertEquals(32768, read.getFirstExtent().length);
        assertEquals(32, read.getFirstExtent().location);
        assertEquals(48, read.getSecondExtent().location);
    }

    @Test
    public void fileEntryRoundTrip() {
        Timestamp time = new TimestampDecoder().decode(new Timestamp(), 1440571892, 0);
        byte[] sector = bytes(new UdfFileEntry(300, 600L * 1024 * 1024, time, 77, 1055).toSectorBuffer());
        assertTag(sector, 0x105, 300, 16 + 276 + 16);

        FileEntryReader reader = new FileEntryReader();
        assertEquals(true, reader.parse(sector));
        assertEquals(600L * 1024 * 1024, reader.getSize());
        assertEquals(5, reader.getIcbTag().fileType);
        // 600 MiB is split into a 512 MiB extent at block 1055 and an 88 MiB extent 262144 blocks
        // later, since 262144 × 2048 is the 512 MiB before it.
        ArrayList<Extent> extents = reader.getExtents();
        assertEquals(2, extents.size());
        assertEquals(1055, extents.get(0).location);
        assertEquals(536870912, extents.get(0).length);
        assertEquals(1055 + 262144, extents.get(1).location);
        assertEquals(88 * 1024 * 1024, extents.get(1).length);
    }

    @Test
    public void directoryEntryAndIdentifiersRoundTrip() {
        ArrayList<String> names = new ArrayList<>(Arrays.asList("a.txt", "Music"));
        UdfFileEntry dir = new UdfFileEntry(2, new Timestamp(), 2, names, 16, 3);
        UdfFileEntry read = new UdfFileEntry(bytes(dir.toSectorBuffer()));
        // FIDs of 49 and 51 bytes padded to 52 each, plus the parent entry
        assertEquals(40 + 52 + 52, read.getSize());
        assertEquals(3, read.getExtents().get(0).location);
        // The directory's single extent at block 3 covers exactly the 144 bytes of its
        // identifiers.
        assertEquals(144, read.getExtents().get(0).length);

        FileIdentifierEntry fid = new FileIdentifierEntry(3, "Music", 5, 16, false, false);
        byte[] record = bytes(fid.serialize());
        assertTag(record, 0x101, 3, record.length - 16);
        FileIdentifierEntry readFid = new FileIdentifierEntry(record);
        assertEquals("Music", readFid.getFileName());
        assertEquals(2, readFid.getFileCharacteristics());
        assertEquals(5, readFid.getIcbLocation().extentLocation.partitionReference);
        assertEquals(record.length, readFid.getRecordLength());
        // The bytes from 16 on must survive a parse and reserialization unchanged; the tag is left
        // out of the comparison.
        assertArrayEquals(Arrays.copyOfRange(record, 16, record.length), Arrays.copyOfRange(bytes(readFid.serialize()), 16, record.length));
    }

    @Test
    public void identifierOfTheLongestNameRoundTrip() {
        // 127 characters at 2 bytes each, plus one leading byte, give the 255 bytes the test
        // treats as the longest name.
        String name = "n".repeat(127);
        byte[] record = bytes(new FileIdentifierEntry(3, name, 5, 16, true, false).serialize());
        // 38 + 1 + 254 bytes padded to 296
        assertTag(record, 0x101, 3, 280);
        FileIdentifierEntry read = new FileIdentifierEntry(record);
        assertEquals(name, read.getFileName());
        // 296 is the padded record length, so this comparison covers the whole body.
        assertArrayEquals(Arrays.copyOfRange(record, 16, 296), Arrays.copyOfRange(bytes(read.serialize()), 16, 296));
    }

    @Test
    public void volumeDescriptorsRoundTrip() {
        Timestamp time = new Timestamp();
        FileSetDescriptor fsd = new FileSetDescriptor(0, time, "BACKUP");
        FileSetDescriptor readFsd = new FileSetDescriptor(bytes(fsd.serialize()));
        assertEquals("BACKUP", readFsd.getVolumeIdentifier());
        assertEquals(0x100, readFsd.getTagIdentifier());

        byte[] lvdSector = bytes(new LogicalVolumeDescriptor(35, 2048, "BACKUP").toSectorBuffer());
        assertTag(lvdSector, 6, 35, 510);
        LogicalVolumeDescriptor lvd = new LogicalVolumeDescriptor(lvdSector);
        assertEquals(64, lvd.getExtent().location);
        assertEquals(8192, lvd.getExtent().length);
    }

    @Test
    public void timestampFromEpochSeconds() {
        Timestamp ts = new TimestampDecoder().decode(new Timestamp(), 1440571892, 123456);
        // Bytes 0 and 1 hold 0x1000 little-endian for type and offset, bytes 2 and 3 hold the year
        // 0x07DF = 2015, then come month to second, then 12, 34 and 56 split from the 123456
        // microseconds.
        byte[] b = bytes(ts.toBuffer());
        // 2015-08-26 06:51:32.123456, type 1 (local time), offset 0
        assertEquals("[0, 16, -33, 7, 8, 26, 6, 51, 32, 12, 34, 56]", Arrays.toString(b));

        // 2016-02-29 23:59:59 (leap day) and 2017-03-01 00:00:00
        ts = new TimestampDecoder().decode(new Timestamp(), 1456790399, 0);
        assertEquals("2016-2-29 23:59:59", (int) ts.year + "-" + ts.month + "-" + ts.day + " " + ts.hour + ":" + ts.minute + ":" + ts.second);
        ts = new TimestampDecoder().decode(new Timestamp(), 1488326400, 0);
        assertEquals("2017-3-1 0:0:0", (int) ts.year + "-" + ts.month + "-" + ts.day + " " + ts.hour + ":" + ts.minute + ":" + ts.second);
    }
}
