/*
 * Probes a drive with status and sense commands and keeps the findings in flags that the getters
 * return. checkStatus is the full probe: after testUnitReady it either classifies the sense data
 * or checks disc status, media configuration and, for one media code, the table of contents. It
 * then either reloads the disc or reads the disc structure. checkStatusWithRetry runs only the
 * readiness and sense part, and getCapacity reads the disc structure on its own. Flags persist
 * across calls, so each getter reflects the latest probe that touched its flag, and some branches
 * depend on the previous value of blankDisc.
 */
package app.server;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import drive.atapi.CommandResult;
import drive.atapi.CommandService;

public class DiscStatus {
    /**
     * Last computed capacity in sectors; getCapacity returns it unchanged when the read fails, so
     * it is 0 until a read succeeds.
     */
    int capacity = 0;
    byte mediaType = 0;
    CommandService drive;
    boolean checked;

    boolean blankDisc = false;
    boolean writeReady = false;
    boolean readReady = false;
    boolean dataTrack = false;
    boolean error = false;

    public DiscStatus(CommandService drive) {
        this.drive = drive;
        checked = false;
    }

    /**
     * Maps byte 7 of the configuration response to a stored code, folding 0x16 into 0x15 and 0x42
     * into 0x41. Any other value, including 0x0A or 0x12, which checkStatus accepts, leaves
     * mediaType at its previous value.
     */
    private byte detectMediaType(byte[] capacity) {
        switch (capacity[7]) {
            case 0x08:
                mediaType = 0x08;
                break;
            case 0x09:
                mediaType = 0x09;
                break;
            case 0x10:
                mediaType = 0x10;
                break;
            case 0x11:
                mediaType = 0x11;
                break;
            case 0x15:
            case 0x16:
                mediaType = 0x15;
                break;
            case 0x1B:
                mediaType = 0x1B;
                break;
            case 0x2B:
                mediaType = 0x2B;
                break;
            case 0x40:
                mediaType = 0x40;
                break;
            case 0x41:
            case 0x42:
                mediaType = 0x41;
                break;
            default:
        }
        return mediaType;
    }

    /**
     * True only when byte 4 of the status response equals 1; the response must hold at least 5
     * bytes.
     */
    public synchronized boolean isLoaded() {
        CommandResult cmdRes = drive.readStatus((byte) 16);
        byte[] a_cmdRes = cmdRes.getData();
        return a_cmdRes[4] == 0x01;
    }

    public boolean isCopyProtected() {
        return readReady;
    }

    public boolean getBlankDisc() {
        return blankDisc;
    }

    /**
     * Returns true only from the ready branch, when disc status, media code and, for code 0x08,
     * the table of contents all pass; the not-ready branch never sets present. recover asks for
     * the reload sequence when an error is found.
     */
    public boolean checkStatus(boolean recover) {
        boolean present = false;
        // The first four readiness probes are discarded; only the fifth decides the branch.
        drive.testUnitReady();
        drive.testUnitReady();
        drive.testUnitReady();
        drive.testUnitReady();
        if (drive.testUnitReady() == false) {
            CommandResult cmdRes_ReadBufferCapacity = drive.requestSense();
            byte[] a_cmdRes_ReadBufferCapacity = cmdRes_ReadBufferCapacity.getData();
            // Bytes 2, 12 and 13 of the sense data select the case. This case sets dataTrack and
            // marks an error only when the previous probe had set blankDisc, which it then clears.
            if (a_cmdRes_ReadBufferCapacity[2] == (byte) 0x02 && a_cmdRes_ReadBufferCapacity[12] == (byte) 0x3A && (a_cmdRes_ReadBufferCapacity[13] == (byte) 0x01 || a_cmdRes_ReadBufferCapacity[13] == (byte) 0x02)) {
                dataTrack = true;
                if (blankDisc) {
                    error = true;
                    blankDisc = false;
                } else {
                    error = false;
                }
            } else if (a_cmdRes_ReadBufferCapacity[2] == (byte) 0x02 && a_cmdRes_ReadBufferCapacity[12] == (byte) 0x04 && a_cmdRes_ReadBufferCapacity[13] == (byte) 0x01) {
                blankDisc = true;
                error = false;
            } else if (a_cmdRes_ReadBufferCapacity[2] == (byte) 0x02 && a_cmdRes_ReadBufferCapacity[12] == (byte) 0x30 && a_cmdRes_ReadBufferCapacity[13] == (byte) 0x00) {
                error = true;
                blankDisc = false;
            } else {
                // Unmatched sense data clears blankDisc but keeps error and dataTrack from earlier
                // calls.
                blankDisc = false;
            }
        } else {
            dataTrack = false;
            blankDisc = false;
            CommandResult cmdRes_ReadDiskStatus = drive.readDiscStatus();
            if (cmdRes_ReadDiskStatus.isSuccess() == false) {
                drive.requestSense();
                error = true;
            } else {
                byte[] a_cmdRes_ReadDiskStatus = cmdRes_ReadDiskStatus.getData();
                // Masks byte 2 in place to its low two bits; only the values 1 and 2 continue, and
                // any other value sets error.
                a_cmdRes_ReadDiskStatus[2] = (byte) (a_cmdRes_ReadDiskStatus[2] & 0x03); // Disc Status
                if (a_cmdRes_ReadDiskStatus[2] == (byte) 0x01 || a_cmdRes_ReadDiskStatus[2] == (byte) 0x02) {
                    CommandResult cmdRes_ReadBlockHeader = drive.getConfiguration();
                    if (cmdRes_ReadBlockHeader.isSuccess()) {
                        byte[] a_cmdRes_ReadBlockHeader = cmdRes_ReadBlockHeader.getData();
                        mediaType = detectMediaType(a_cmdRes_ReadBlockHeader);
                        // The accepted codes are a superset of those detectMediaType stores; an
                        // unlisted code sets error.
                        if(a_cmdRes_ReadBlockHeader[7] == 0x08 ||
                                a_cmdRes_ReadBlockHeader[7] == 0x09 ||
                                a_cmdRes_ReadBlockHeader[7] == 0x0A ||
                                a_cmdRes_ReadBlockHeader[7] == 0x10 ||
                                a_cmdRes_ReadBlockHeader[7] == 0x11 ||
                                a_cmdRes_ReadBlockHeader[7] == 0x12 ||
                                a_cmdRes_ReadBlockHeader[7] == 0x13 ||
                                a_cmdRes_ReadBlockHeader[7] == 0x14 ||
                                a_cmdRes_ReadBlockHeader[7] == 0x15 ||
                                a_cmdRes_ReadBlockHeader[7] == 0x16 ||
                                a_cmdRes_ReadBlockHeader[7] == 0x1A ||
                                a_cmdRes_ReadBlockHeader[7] == 0x1B ||
                                a_cmdRes_ReadBlockHeader[7] == 0x2B ||
                                a_cmdRes_ReadBlockHeader[7] == 0x40 ||
                                a_cmdRes_ReadBlockHeader[7] == 0x41 ||
                                a_cmdRes_ReadBlockHeader[7] == 0x42) {
                            error = false;
                            if (a_cmdRes_ReadBlockHeader[7] == 0x08) {
                                CommandResult cmdRes_ReadTOC = drive.readTableOfContents();
                                if (cmdRes_ReadTOC.isSuccess()) {
                                    byte[] a_cmdRes_ReadTOC = cmdRes_ReadTOC.getData();
                                    // Only the low nibble of byte 5 is tested: 0 to 3 and 8 to 11
                                    // mark an error, so 0x14, for example, masks to 4 and counts
                                    // as present.
                                    a_cmdRes_ReadTOC[5] = (byte) (a_cmdRes_ReadTOC[5] & 0x0F);
                                    if ((a_cmdRes_ReadTOC[5] >= 0x00 && a_cmdRes_ReadTOC[5] <= 0x03) || ((a_cmdRes_ReadTOC[5] >= 0x08 && a_cmdRes_ReadTOC[5] <= 0x0B))) {
                                        error = true;
                                    } else {
                                        error = false;
                                        present = true;
                                    }
                                } else {
                                    error = true;
                                }
                            } else {
                                present = true;
                            }
                        } else {
                            error = true;
                        }
                    } else {
                        error = true;
                    }
                } else {
                    error = true;
                }
            }
            // Runs for both outcomes of the ready branch. With error and recover set, the drive is
            // unlocked, sent two startStopUnit commands with a blocking 2 second pause between
            // them, and the flags are reset. Otherwise the disc structure is read, and byte 4 sets
            // readReady for 1 or writeReady for 2.
            if (error && recover) {
                drive.setLock(0);
                drive.startStopUnit(1, 0);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                drive.startStopUnit(0, 2);
                dataTrack = true;
                blankDisc = false;
                readReady = false;
            } else {
                blankDisc = false;
                CommandResult cmdRes_ReadSubChannel = drive.readDiscStructure(1, 0);
                if (cmdRes_ReadSubChannel.isSuccess()) {
                    byte[] a_cmdRes_ReadSubChannel = cmdRes_ReadSubChannel.getData();
                    if (a_cmdRes_ReadSubChannel[4] == (byte) 0x01) {
                        readReady = true;
                    } else if (a_cmdRes_ReadSubChannel[4] == (byte) 0x02) {
                        // Setting writeReady leaves readReady from an earlier call unchanged, and
                        // setting readReady leaves writeReady unchanged.
                        writeReady = true;
                    } else {
                        readReady = false;
                        writeReady = false;
                    }
                } else {
                    // On a failed read the sense data is fetched and discarded, leaving both flags
                    // unchanged.
                    cmdRes_ReadSubChannel = drive.requestSense();
                }
            }
        }
        return present;
    }

    public boolean getDataTrack() {
        return dataTrack;
    }

    /**
     * Sends the reset command three times with 10ms pauses and evaluates the sense data if the last one fails.
     */
    public boolean checkStatusWithRetry() {

        // Only the first probe is guarded against exceptions; the third probe's result is returned
        // and decides whether sense data is examined.
        try {
            drive.testUnitReady();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        drive.testUnitReady();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        boolean present = drive.testUnitReady();
        if (!present) {
            CommandResult cmdRes_ReadBufferCapacity = drive.requestSense();
            byte[] a_cmdRes_ReadBufferCapacity = cmdRes_ReadBufferCapacity.getData();
            // Same sense cases as checkStatus, except that this one also clears readReady, and the
            // third case also unlocks the drive and sends two startStopUnit commands with no
            // pause.
            if (a_cmdRes_ReadBufferCapacity[2] == (byte) 0x02 && a_cmdRes_ReadBufferCapacity[12] == (byte) 0x3A && (a_cmdRes_ReadBufferCapacity[13] == (byte) 0x01 || a_cmdRes_ReadBufferCapacity[13] == (byte) 0x02)) {
                dataTrack = true;
                readReady = false;
                if (blankDisc) {
                    error = true;
                    blankDisc = false;
                } else {
                    error = false;
                }
            } else if (a_cmdRes_ReadBufferCapacity[2] == (byte) 0x02 && a_cmdRes_ReadBufferCapacity[12] == (byte) 0x04 && a_cmdRes_ReadBufferCapacity[13] == (byte) 0x01) {
                //blankdisc
                blankDisc = true;
                error = false;
            } else if (a_cmdRes_ReadBufferCapacity[2] == (byte) 0x02 && a_cmdRes_ReadBufferCapacity[12] == (byte) 0x30 && a_cmdRes_ReadBufferCapacity[13] == (byte) 0x00) {
                error = true;
                blankDisc = false;
                drive.setLock(0);
                drive.startStopUnit(1, 0);
                drive.startStopUnit(1, 2);
            } else {
                blankDisc = false;
            }
        }
        return present;
    }

    public boolean getError() {
        return error;
    }

    /**
     * Reads bytes 12 to 15 of the disc structure as a big-endian int. Example: 0x030105 minus
     * 0x030000 is 261, plus 15 is 276, and masking with ~15 gives 272. blankDisc is cleared even
     * when the read fails.
     */
    public int getCapacity() {
        blankDisc = false;
        CommandResult cmdRes_ReadSubChannel = drive.readDiscStructure(0, 0);

        if (cmdRes_ReadSubChannel.isSuccess()) {
            byte[] startByte = new byte[4];
            System.arraycopy(cmdRes_ReadSubChannel.getData(), 12, startByte, 0, 4);
            ByteBuffer b = ByteBuffer.allocate(4);
            b.order(ByteOrder.BIG_ENDIAN);
            b.put(startByte);
            ((Buffer)b).flip();
            // end sector of the data area, less its start 0x30000, rounded up to a 16-sector block
            capacity = (b.getInt() - 0x030000 + 15) & ~15;
        } else {
            cmdRes_ReadSubChannel = drive.requestSense();
        }
        return capacity;
    }
}
