/*
 * Holds the command blocks that CommandService fills in and sends over USB, plus public values it
 * reads as request settings. The get methods return the stored arrays themselves. The read, read
 * CD and read TOC builders also write straight into their stored array, so fields set by one call
 * stay in the template until a later call overwrites them. Only buildSetCommand and
 * buildStartStopCommand work on a fresh 12-byte copy.
 */
package drive.atapi;

/**
 * Contains predefined ATAPI command templates and a few drive-related values.
 */
public class CommandTemplates {
    /**
     * Each array is final only as a reference. Its bytes can still be changed through the getters,
     * and CommandService does change them before sending.
     */
    private final byte[] testUnitReadyTemplate = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] inquiryTemplate = {0x12, 0, 0, 0, 0x60, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] readTemplate = {0x28, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] readCdTemplate = {-66, 4, 0, 0, 0, 0, 0, 0, 0, -16, 0, 0, 0};
    private final byte[] senseTemplate = {3, 0, 0, 0, 0x12, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] readTocTemplate = {67, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] sendCueSheetTemplate = {93, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] modeSelectTemplate = {0x55, 0x10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] formatUnitTemplate = {4, 17, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] writeTemplate = {42, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] synchronizeCacheTemplate = {0x35, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] setTemplate = {-69, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] rawTemplate = {0x54, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] discInformationTemplate = {81, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] readBufferTemplate = {60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] startStopTemplate = {0x1B, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] eventStatusTemplate = {0x4A, 1, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0};
    private final byte[] readTrackTemplate = {0x52, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0};
    private final byte[] vendorTemplate = {-3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] blankTemplate = {-95, 17, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] closeTrackSessionTemplate = {0x5B, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] preventRemovalTemplate = {0x1E, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] discStructureTemplate = {-83, 0, 0, 0, 0, 0, 0, 1, 0, 8, 0, 0};
    private final byte[] reportKeyTemplate = {-92, 0, 0, 0, 0, 0, 0, 1, 0, 8, 0, 0};
    private final byte[] sendKeyTemplate = {-93, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0};
    private final byte[] configurationTemplate = {0x46, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final int sectorSize = 2352;
    /**
     * CommandService.requestSense uses this as its read length, so changing it changes every later
     * sense read.
     */
    public int senseLength = 18;
    /**
     * CommandService.readTableOfContents passes this to buildReadTocCommand, which stores it in
     * byte 2. The default 0 leaves that byte zero.
     */
    public int tocFormat = 0;
    public int mediaType = 0;
    public int trackCount = 1;
    public int bufferSize = 1764;
    public int stepCount = 4234;

    private final byte[] defaultPayload = {1, 0, 0, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 2, 0};


    /**
     * Writes into readCdTemplate itself, not a copy, so two callers holding the result see each
     * other's address and size. Address is big-endian in bytes 2-5 and size in bytes 6-8, e.g.
     * size 0x010203 gives 01 02 03; higher bits are dropped.
     */
    public byte[] buildReadCdCommand(long address, long size) {
        byte[] command = readCdTemplate;
        // Address 0x00012345 gives bytes 2-5 = 00 01 23 45.
        command[2] = (byte) (address >> 24);
        command[3] = (byte) (address >> 16);
        command[4] = (byte) (address >> 8);
        command[5] = (byte) (address >> 0);
        command[6] = (byte) (size >> 16);
        command[7] = (byte) (size >> 8);
        command[8] = (byte) (size >> 0);
        return command;
    }

    public byte[] buildReadCommand(long address, int count) {
        // Writes into readTemplate itself. readBlocks passes its block count here and then asks
        // readData for count * 2048 bytes.
        byte[] command = readTemplate;
        command[2] = (byte) (address >> 24);
        command[3] = (byte) (address >> 16);
        command[4] = (byte) (address >> 8);
        command[5] = (byte) (address >> 0);
        // The count is two big-endian bytes, so 300 (0x012C) gives 01 2C, and counts above 65535
        // lose their high bits.
        command[7] = (byte) (count >> 8);
        command[8] = (byte) (count >> 0);
        return command;
    }

    /**
     * Only the low byte of format is stored; 300 becomes 44.
     */
    public byte[] buildReadTocCommand(int format) {
        // Because the template array is returned, readTableOfContents sets bytes 7-8 on this same
        // array for both its 8-byte length probe and the full read.
        byte[] command = readTocTemplate;
        command[2] = (byte) format;
        return command;
    }

    public byte[] buildSetCommand(int address, int value) {
        // A new array on each call, so the caller may edit it freely and setTemplate keeps its
        // bytes.
        byte[] command = new byte[12];
        System.arraycopy(setTemplate, 0, command, 0, setTemplate.length);
        // Address 0x0102 and value 0x0304 give bytes 2-5 = 01 02 03 04. Only the low 16 bits of
        // each are kept.
        command[2] = (byte) (address >> 8);
        command[3] = (byte) address;
        command[4] = (byte) (value >> 8);
        command[5] = (byte) value;
        return command;
    }

    public byte[] buildStartStopCommand(int mediaType, int qual) {
        byte[] command = new byte[12];
        System.arraycopy(startStopTemplate, 0, command, 0, startStopTemplate.length);
        // The parameter shadows the public mediaType field. Only a value of 1 sets byte 1; any
        // other value leaves the template's 0. Byte 4 takes the low byte of qual.
        if (mediaType == 1) command[1] = 1;
        command[4] = (byte) qual;
        return command;
    }

    /**
     * Like the getters below, this returns the stored array. blankDisc sets byte 1 on it, and that
     * value stays for the next caller.
     */
    public byte[] getBlankTemplate() {
        return blankTemplate;
    }

    public byte[] getCloseTrackSessionTemplate() {
        return closeTrackSessionTemplate;
    }

    public byte[] getFormatUnitTemplate() {
        return formatUnitTemplate;
    }

    public byte[] getEventStatusTemplate() {
        return eventStatusTemplate;
    }

    public byte[] getConfigurationTemplate() {
        return configurationTemplate;
    }

    public byte[] getInquiryTemplate() {
        return inquiryTemplate;
    }

    public byte[] getVendorTemplate() {
        return vendorTemplate;
    }

    public byte[] getModeSelectTemplate() {
        return modeSelectTemplate;
    }

    public byte[] getPreventRemovalTemplate() {
        return preventRemovalTemplate;
    }

    public byte[] getReadBufferTemplate() {
        return readBufferTemplate;
    }

    public byte[] getDiscStructureTemplate() {
        return discStructureTemplate;
    }

    public byte[] getDiscInformationTemplate() {
        return discInformationTemplate;
    }

    public byte[] getReadTrackTemplate() {
        return readTrackTemplate;
    }

    public byte[] getReportKeyTemplate() {
        return reportKeyTemplate;
    }

    public byte[] getSenseTemplate() {
        return senseTemplate;
    }

    public byte[] getSendCueSheetTemplate() {
        return sendCueSheetTemplate;
    }

    public byte[] getSendKeyTemplate() {
        return sendKeyTemplate;
    }

    public byte[] getSynchronizeCacheTemplate() {
        return synchronizeCacheTemplate;
    }

    public byte[] getTestUnitReadyTemplate() {
        return testUnitReadyTemplate;
    }


    /**
     * writeData and writePregap both overwrite bytes 2-5 and 8 of this shared array before each
     * send, so those bytes never carry over from one write to the next.
     */
    public byte[] getWriteTemplate() {
        return writeTemplate;
    }

}
