package drive.atapi;

/**
 * One track to rip: its number (the index in the ripper's track list), its first sector and the
 * sector after its last one.
 */
public class TrackRange {
    private final int number;
    private final long start;
    private final long end;

    /**
     * end is exclusive, so end - start is the track's sector count.
     */
    public TrackRange(int number, long start, long end) {
        this.number = number;
        this.start = start;
        this.end = end;
    }

    public int getNumber() {
        return number;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
