package drive.atapi;

/**
 * The disc's table of contents, parsed from a READ TOC (format 0, LBA addresses) response: a
 * 4-byte header (length, first track, last track) and one 8-byte descriptor per track, the last
 * one being the lead-out. Track starts are indexed by descriptor, 0 for the first track, so the
 * index after the last track gives the lead-out start.
 */
public class TableOfContents {
    private final int firstTrack;
    private final int lastTrack;
    private final int[] control;
    private final long[] trackStarts;

    public TableOfContents(byte[] toc) {
        // The length field counts only the bytes after itself, so 2 is added. 0x0012 gives 20
        // bytes: the header and two descriptors, one track plus the lead-out.
        int length = ((toc[0] & 0xFF) << 8) + (toc[1] & 0xFF) + 2;
        // Descriptors are counted from the smaller of the stated and received lengths, so a short
        // response is never read past its end.
        int count = (Math.min(length, toc.length) - 4) / 8;
        if (count < 0) count = 0;
        firstTrack = toc[2] & 0xFF;
        lastTrack = toc[3] & 0xFF;
        control = new int[count];
        trackStarts = new long[count];
        for (int i = 0; i < count; i++) {
            int p = 4 + i * 8;
            // CONTROL is the low nibble of byte 1; the ADR nibble above it is dropped.
            control[i] = toc[p + 1] & 0x0F;
            // Bytes 4-7 hold the big-endian LBA. The top byte is widened to long first, so a high
            // bit there does not make the start negative.
            trackStarts[i] = ((long) (toc[p + 4] & 0xFF) << 24) | ((toc[p + 5] & 0xFF) << 16)
                    | ((toc[p + 6] & 0xFF) << 8) | (toc[p + 7] & 0xFF);
        }
    }

    /**
     * The first track number (TOC byte 2); callers count tracks as getLastTrack() + 1 - this.
     */
    public int getFirstTrack() {
        return firstTrack;
    }

    public int getLastTrack() {
        return lastTrack;
    }

    /** An audio track has the data bit (0x04) of its CONTROL nibble clear. */
    public boolean isAudioTrack(int index) {
        return (control[index] & 0x04) == 0;
    }

    public long getTrackStart(int index) {
        return trackStarts[index];
    }

    public void setTrackStart(int index, long start) {
        trackStarts[index] = start;
    }

    /**
     * The disc's key: each descriptor's start in frames from 00:00:00 (LBA + 150), lead-out last,
     * separated by spaces.
     */
    public String getTitle() {
        StringBuilder title = new StringBuilder();
        for (int i = 0; i < trackStarts.length; i++) {
            if (i > 0) title.append(' ');
            // Adding the 150-frame (2 s) offset writes LBA 0 as 150.
            title.append(trackStarts[i] + 150);
        }
        return title.toString();
    }
}
