package drive.atapi;

/**
 * Contains predefined ATAPI command templates and a few drive-related values.
 */
public class CommandTemplates {
    /**
     * Every template is a shared mutable array returned by reference, so bytes a caller writes
     * persist into the next use of the same getter or builder.
     */
    private final byte[] zeroPad = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] dataRead = {0x12, 0, 0, 0, 0x60, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] readTemplate = {0x28, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Thirteen bytes long; CommandService copies command.length bytes after cdbStart, so this
     * still fits the 31-byte block.
     */
    private final byte[] extendedTemplate = {-66, 4, 0, 0, 0, 0, 0, 0, 0, -16, 0, 0, 0};
    private final byte[] senseTemplate = {3, 0, 0, 0, 0x12, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] seekTemplate = {67, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] readTocTemplate = {93, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] statusTemplate = {0x55, 0x10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] unlockTemplate = {4, 17, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] writeTemplate = {42, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] readBufferTemplate = {0x35, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] setTemplate = {-69, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] rawTemplate = {0x54, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] ejectTemplate = {81, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] startTemplate = {60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] playTemplate = {0x1B, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] readSectorTemplate = {0x4A, 1, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0};
    private final byte[] readTrackTemplate = {0x52, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0};
    private final byte[] modeSelectTemplate = {-3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] testUnitTemplate = {-95, 17, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] lockTemplate = {0x5B, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] scanTemplate = {0x1E, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] subchannelTemplate = {-83, 0, 0, 0, 0, 0, 0, 1, 0, 8, 0, 0};
    private final byte[] trackInfoTemplate = {-92, 0, 0, 0, 0, 0, 0, 1, 0, 8, 0, 0};
    private final byte[] bufferTemplate = {-93, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0};
    private final byte[] capacityTemplate = {0x46, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Bytes per raw CD sector, matching the 2352 multiplier in CommandService.readSector.
     */
    private final int sectorSize = 2352;
    public int readSpeed = 18;
    public int errorCode = 0;
    public int mediaType = 0;
    public int trackCount = 1;
    public int bufferSize = 1764;
    public int stepCount = 4234;

    private final byte[] defaultPayload = {1, 0, 0, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 2, 0};


    /**
     * Writes into extendedTemplate itself, not a copy, so two callers holding the result see each
     * other's address and size. Address is big-endian in bytes 2-5 and size in bytes 6-8, e.g.
     * size 0x010203 gives 01 02 03; higher bits are dropped.
     */
    public byte[] buildExtendedCommand(long address, long size) {
        byte[] command = extendedTemplate;
        command[2] = (byte) (address >> 24);
        command[3] = (byte) (address >> 16);
        command[4] = (byte) (address >> 8);
        command[5] = (byte) (address >> 0);
        command[6] = (byte) (size >> 16);
        command[7] = (byte) (size >> 8);
        command[8] = (byte) (size >> 0);
        return command;
    }

    /**
     * Also mutates the shared readTemplate. The count is 16-bit big-endian in bytes 7-8, so a
     * count of 70000 wraps to 4464.
     */
    public byte[] buildReadCommand(long address, int count) {
        byte[] command = readTemplate;
        command[2] = (byte) (address >> 24);
        command[3] = (byte) (address >> 16);
        command[4] = (byte) (address >> 8);
        command[5] = (byte) (address >> 0);
        command[7] = (byte) (count >> 8);
        command[8] = (byte) (count >> 0);
        return command;
    }

    /**
     * Only the low byte of address is stored; 300 becomes 44.
     */
    public byte[] buildSeekCommand(int address) {
        byte[] command = seekTemplate;
        command[2] = (byte) address;
        return command;
    }

    /**
     * Unlike the builders above, this returns a fresh copy, so concurrent callers do not share
     * bytes.
     */
    public byte[] buildSetCommand(int address, int value) {
        byte[] command = new byte[12];
        System.arraycopy(setTemplate, 0, command, 0, setTemplate.length);
        command[2] = (byte) (address >> 8);
        command[3] = (byte) address;
        command[4] = (byte) (value >> 8);
        command[5] = (byte) value;
        return command;
    }

    /**
     * Fresh copy. Byte 1 becomes 1 only for mediaType 1; qual keeps its low byte only.
     */
    public byte[] buildPlayCommand(int mediaType, int qual) {
        byte[] command = new byte[12];
        System.arraycopy(playTemplate, 0, command, 0, playTemplate.length);
        if (mediaType == 1) command[1] = 1;
        command[4] = (byte) qual;
        return command;
    }

    public byte[] getTestUnitTemplate() {
        return testUnitTemplate;
    }

    public byte[] getLockTemplate() {
        return lockTemplate;
    }

    public byte[] getUnlockTemplate() {
        return unlockTemplate;
    }

    public byte[] getReadSectorTemplate() {
        return readSectorTemplate;
    }

    public byte[] getCapacityTemplate() {
        return capacityTemplate;
    }

    public byte[] getDataRead() {
        return dataRead;
    }

    public byte[] getModeSelectTemplate() {
        return modeSelectTemplate;
    }

    public byte[] getStatusTemplate() {
        return statusTemplate;
    }

    public byte[] getScanTemplate() {
        return scanTemplate;
    }

    public byte[] getStartTemplate() {
        return startTemplate;
    }

    public byte[] getSubchannelTemplate() {
        return subchannelTemplate;
    }

    public byte[] getEjectTemplate() {
        return ejectTemplate;
    }

    public byte[] getReadTrackTemplate() {
        return readTrackTemplate;
    }

    public byte[] getTrackInfoTemplate() {
        return trackInfoTemplate;
    }

    public byte[] getSenseTemplate() {
        return senseTemplate;
    }

    public byte[] getReadTocTemplate() {
        return readTocTemplate;
    }

    public byte[] getBufferTemplate() {
        return bufferTemplate;
    }

    public byte[] getReadBufferTemplate() {
        return readBufferTemplate;
    }

    public byte[] getZeroPad() {
        return zeroPad;
    }


    public byte[] getWriteTemplate() {
        return writeTemplate;
    }

}
