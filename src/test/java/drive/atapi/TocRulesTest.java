/*
 * Feeds a fixed READ TOC answer to TableOfContents and checks track numbers, start sectors, audio
 * flags and the title string, then checks DriveValues' byte, frame and error conversions.
 */
package drive.atapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TocRulesTest {

    /** A READ TOC answer: two audio tracks, a data track, the lead-out at LBA 300000 (0x0493E0). */
    private static byte[] toc() {
        return new byte[] {
                0, 34, 1, 3,
                0, 0x10, 1, 0, 0, 0, 0, 0,
                0, 0x10, 2, 0, 0, 0, (byte) 0x9C, 0x40,
                0, 0x14, 3, 0, 0, 2, 0x49, (byte) 0xF0,
                0, 0x10, (byte) 0xAA, 0, 0, 4, (byte) 0x93, (byte) 0xE0,
                0x7F, 0x7F};
    }

    @Test
    public void parsesTracksLeadOutAndKey() {
        TableOfContents contents = new TableOfContents(toc());
        assertEquals(1, contents.getFirstTrack());
        assertEquals(3, contents.getLastTrack());
        // Entry indexes count from 0: index 1 is the second track at 40000 and index 3 is the
        // lead-out at 300000.
        assertEquals(40000, contents.getTrackStart(1));
        assertEquals(300000, contents.getTrackStart(3));
        assertTrue(contents.isAudioTrack(1));
        assertFalse(contents.isAudioTrack(2));
        // Each of the four starts, 0, 40000, 150000 and 300000, appears plus 150, separated by
        // spaces; a second parse of the same bytes must give the same title.
        assertEquals("150 40150 150150 300150", contents.getTitle());
        assertEquals(contents.getTitle(), new TableOfContents(toc()).getTitle());
    }

    @Test
    public void convertsFramesBytesAndSense() {
        DriveValues values = new DriveValues();
        assertEquals(255, values.toInt((byte) 0xFF));
        // At 75 frames a second, 75 * 137 frames is 137 seconds, 2 minutes 17 seconds; the extra
        // 74 frames in the next check stay short of another second.
        assertEquals(2, values.framesToMinutes(75 * 137));
        assertEquals(17, values.framesToSeconds(75 * 137 + 74));
        assertTrue(values.describeError(new byte[] {5, 0x30, 5}).startsWith("05/30/05"));
    }
}
