package drive.atapi;

/**
 * Drive values shared by the controllers: unsigned byte reading, CD frame times, the SET CD SPEED
 * values for playing and ripping, the backup writer's state ids and the text of a sense code.
 */
public class DriveValues {
    /** CD frames (sectors) per second of audio. */
    private static final int FRAMES_PER_SECOND = 75;

    /** SET CD SPEED read speed in kB/s while playing: 4x (176.4 kB/s per 1x). */
    public int playSpeed = 706;
    /** SET CD SPEED read speed while ripping: 0xFFFF asks the drive for its fastest speed. */
    public int ripSpeed = 0xFFFF;

    /**
     * The backup writer's state ids, numbered 0 to 12 in the order listed.
     */
    public int stateStart = 0;
    public int stateReady = 1;
    public int stateCheck = 2;
    public int stateLock = 3;
    public int stateError = 4;
    public int stateWrite = 5;
    public int stateEject = 6;
    public int stateSetup = 7;
    public int stateTrack = 8;
    public int stateCheckRead = 9;
    public int stateRead = 10;
    public int stateDone = 11;
    public int stateFailed = 12;

    /**
     * Reads a byte as unsigned: (byte) 0xF0 gives 240, not -16.
     */
    public int toInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Whole minutes only: 10000 frames are 133 s, which gives 2.
     */
    public int framesToMinutes(long frames) {
        return (int) (frames / FRAMES_PER_SECOND / 60);
    }

    /** Seconds within the minute. */
    public int framesToSeconds(long frames) {
        // 10000 frames are 133 s, which gives 13.
        return (int) (frames / FRAMES_PER_SECOND % 60);
    }

    /**
     * Text for the sense key, ASC and ASCQ bytes of a failed command, e.g. "05/30/05 cannot write
     * medium".
     */
    public String describeError(byte[] sense) {
        // Only the low nibble of byte 0 is the sense key, so the upper flag bits are masked off.
        int key = toInt(sense[0]) & 0x0F;
        int asc = toInt(sense[1]);
        int ascq = toInt(sense[2]);
        String text;
        // ASC matches are tested before the key, so 3A reads "medium not present" under any key.
        // The key alone decides only for unlisted codes. 30/05 must stay ahead of the plain 30
        // test.
        if (asc == 0x3A) text = "medium not present";
        else if (asc == 0x04 && ascq == 0x01) text = "becoming ready";
        else if (asc == 0x04 && ascq == 0x08) text = "long write in progress";
        else if (asc == 0x30 && ascq == 0x05) text = "cannot write medium";
        else if (asc == 0x30) text = "incompatible medium";
        else if (asc == 0x0C) text = "write error";
        else if (asc == 0x21) text = "address out of range";
        else if (key == 0x06) text = "unit attention";
        else if (key == 0x03) text = "medium error";
        else if (key == 0x04) text = "hardware error";
        else if (key == 0x05) text = "illegal request";
        else text = "error";
        // Two hex digits each. For example, key 6 with ASC 29 and ASCQ 00 gives "06/29/00 unit
        // attention".
        return String.format("%02X/%02X/%02X %s", key, asc, ascq, text);
    }
}
