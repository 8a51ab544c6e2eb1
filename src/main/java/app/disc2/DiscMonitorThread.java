/*
 * Polls an optical drive through CommandService and turns command results and sense data into
 * media, blank, pending, ready and error flags. When started as a thread, run tests for media once
 * a second and stops itself once a present disc reads as blank. checkMedia and checkDiscReady are
 * called directly by other code: each repeats testUnitReady, then either inspects sense bytes or
 * queries disc status and configuration, and records the outcome in the pending, ready and error
 * fields that isPending, isReady and hasError return. A pending state left by one call changes how
 * the next call classifies a missing medium, so results depend on call order. The remaining
 * methods issue single queries for recordability, presence and data size, and formatSize turns a
 * byte count into text.
 */
package app.disc2;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;

import kr.co.obbelix.disclink.platinum.HLDS;

import drive.atapi.CommandResult;
import drive.atapi.CommandService;
import drive.atapi.DriveValues;

/**
 * Call start() to run the polling loop; the check methods run on the caller's thread and share the
 * flag fields with it.
 */
public class DiscMonitorThread extends Thread
{
    CommandService drive;
    /**
     * Written only by updateMediaPresent, from the result of testUnitReady.
     */
    boolean mediaPresent;
    /**
     * Only checkBlank writes this: true when the masked disc status is zero, false when
     * readDiscStatus fails, and unchanged otherwise.
     */
    boolean blank;
    boolean stopped;
    DriveValues driveValues;
    byte[] buffer = null;

    /**
     * Set when sense shows key 2 with codes 0x04/0x01; a later medium-absent result that finds it
     * still set is reported as an error.
     */
    boolean pending = false;
    boolean ready = false;
    boolean error = false;
    /**
     * Loop flag for run; it is cleared when a blank disc is found or the sleep is interrupted.
     */
    boolean running;

    public DiscMonitorThread(CommandService drive)
    {
        this.drive = drive;
        driveValues = new DriveValues();
        mediaPresent = false;
        blank = false;
        stopped = false;
    }

    private void checkBlank()
    {
        CommandResult res = drive.readDiscStatus();
        if (res.isSuccess())
        {
            byte[] data = res.getData();
            // Only the low four bits of byte 2 decide blankness, e.g. 0x20 & 15 = 0 counts as
            // blank while 0x21 does not.
            byte status = (byte) (data[2] & 15);
            if (status == 0)
            {
                blank = true;  // Blank
            }
        }
        else
        {
            // The sense is fetched after a failed status read, but its data is not inspected.
            res = drive.requestSense();
            blank = false;
        }
    }

    /**
     * Units step by 1024; B, KB and MB are rounded to whole numbers while GB keeps up to two
     * decimals, e.g. 1536 gives "2KB" and 1610612736 gives "1.5GB".
     */
    public static String formatSize(double v)
    {
        DecimalFormat format = new DecimalFormat("####.##");
        if (v < (double) 1024)
            return Math.round(v) + "B";
        if (v / (double) 1024 < (double) 1024)
            return Math.round(v / (double) 1024) + "KB";
        if (v / (double) 1024 / (double) 1024 < (double) 1024)
            return Math.round(v / (double) 1024 / (double) 1024) + "MB";
        return format.format(v / 1073741824) + "GB";
    }

    private void updateMediaPresent()
    {
        // The test result alone sets mediaPresent; requestSense follows every test and its result
        // is discarded.
        boolean i = drive.testUnitReady();
        drive.requestSense();
        if (i == true)
        {
            mediaPresent = true;
        }
        else
        {
            mediaPresent = false;
        }
    }

    /**
     * Returns true only when the unit answers ready, the masked disc status is zero and
     * configuration byte 7 is one of six listed values; every other path returns false and reports
     * through pending, ready and error instead.
     */
    public boolean checkMedia(boolean autoClose, boolean requireEmpty)
    {
        // 리셋 5회
        drive.testUnitReady();
        drive.testUnitReady();
        drive.testUnitReady();
        drive.testUnitReady();

        // Only the fifth test's result counts; the first four return values are ignored.
        boolean success = drive.testUnitReady();
        boolean isEmpty = false;

        if (!success)
        {
            CommandResult sense = drive.requestSense();
            byte[] data = sense.getData();
            // Bytes 2, 12 and 13 are the sense key, additional sense code and qualifier of
            // fixed-format SCSI sense data.
            byte check = data[2];
            if (check == 2 && data[12] == (byte) 0x3a)
            {
                if ((data[13] == 1 || data[13] == 2))
                {
                    isEmpty = false;
                    ready = true;
                    // A pending state left by an earlier call that now ends in this result is
                    // reported as an error, so the outcome depends on the previous call.
                    if (pending == true)
                    {
                        error = true;
                    }
                    else
                    {
                        error = false;
                    }
                    pending = false;
                }
                else
                {
                    pending = false;
                }
            }
            else if (check == 2 && data[12] == (byte) 0x04 && data[13] == 0x01)
            {
                // Marks the unit pending and clears any error; ready is left as it was.
                pending = true;
                error = false;
            }
            else
            {
                pending = false;
            }
        }
        else
        {
            pending = false;
            // A unit that answers ready clears ready here, so after this branch isReady is true
            // only through the autoClose case below.
            ready = false;

            CommandResult res = drive.readDiscStatus();
            if (res.isSuccess())
            {
                byte[] data = res.getData();
                // Only the low two bits of byte 2 are tested here, unlike the four bits checkBlank
                // uses.
                byte status = (byte) (data[2] & 3);
                if (status == 0)
                {
                    CommandResult res2 = drive.getConfiguration();
                    if (res2.isSuccess())
                    {
                        byte[] data2 = res2.getData();
                        // Byte 7 of the configuration data is matched against a fixed list; any
                        // other value, or a failed command at any step, sets error.
                        byte check2 = data2[7];
                        if (check2 == 9 || check2 == 10 || check2 == 0x11 || check2 == 0x15 || check2 == 27 || check2 == 0x2b)
                        {
                            error = false;
                            isEmpty = true;
                        }
                        else
                        {
                            error = true;
                        }
                    }
                    else
                    {
                        error = true;
                    }
                }
                else
                {
                    error = true;
                }
            }
            else
            {
                res = drive.requestSense();

                error = true;
            }
            // With autoClose, an error found in this branch is still reported as ready and not
            // pending.
            if (autoClose == true && error == true)
            {
                ready = true;
                pending = false;
            }
        }
        return isEmpty;
    }

    /**
     * Returns 0 unless the masked disc status is zero and readTrack succeeds; on a failed command
     * the sense is fetched and discarded.
     */
    public long getDataSize()
    {
        long dataSize = 0;
        byte[] buffer = new byte[4];
        CommandResult res = drive.readDiscStatus();
        if (res.isSuccess())
        {
            byte[] data = res.getData();
            byte status = (byte) (data[2] & 3);
            if (status == 0)
            {
                res = drive.readTrack((byte) 0x01, 1, 32);
                if (res.isSuccess())
                {
                    data = res.getData();
                    for (int i = 0; i < 4; i++)
                    {
                        // Bytes 16 to 19 of the track data are read as a big-endian int,
                        // ByteBuffer's default order, and counted as 2048-byte blocks.
                        buffer[i] = data[16 + i];
                    }
                    ByteBuffer b = ByteBuffer.wrap(buffer);
                    // Multiplying by 2048L widens to long first, so large counts cannot overflow
                    // int; e.g. 0x00001000 blocks gives 4096 * 2048 = 8388608 bytes.
                    dataSize = b.getInt() * 2048L;
                }
                else
                {
                    res = drive.requestSense();
                }
            }
        }
        else
        {
            res = drive.requestSense();
        }
        return dataSize;
    }

    /**
     * True only when byte 4 of the status read for argument 0x10 equals exactly 1; this is the
     * only synchronized check in the class.
     */
    public synchronized boolean isRecordable()
    {
        CommandResult result = drive.readStatus((byte) 0x10);
        byte[] data = result.getData();

        if (data[4] == 1)
        {
            return true;
        }
        return false;
    }

    public boolean isDiscPresent()
    {
        // Presence is inferred solely from whether readDiscStatus succeeds; on failure the sense
        // is fetched and discarded before returning false.
        CommandResult sense = drive.readDiscStatus();
        if (!sense.isSuccess())
        {
            sense = drive.requestSense();
            return false;
        }
        else
        {
            return true;
        }
    }

    public boolean isPending()
    {
        return pending;
    }

    public boolean hasDisc()
    {
        // Both test results and the sense are discarded; the answer is whatever blankDisc returns
        // for 0x11.
        drive.testUnitReady();
        drive.testUnitReady();

        CommandResult sense = drive.requestSense();
        return drive.blankDisc((byte) 0x11);
    }

    public boolean isReady()
    {
        return ready;
    }

    /**
     * Uses the same sense handling as checkMedia, but when the unit answers ready it does not
     * clear ready, accepts a different list of configuration values, and on failure runs the
     * unlock and restart sequence below.
     */
    public boolean checkDiscReady()
    {
        boolean isReady = false;
        // RST 5
        drive.testUnitReady();
        drive.testUnitReady();
        drive.testUnitReady();
        drive.testUnitReady();

        boolean success = drive.testUnitReady();
        if (!success)
        {
            CommandResult sense = drive.requestSense();
            byte[] data = sense.getData();
            byte check = data[2];
            if (check == 2 && data[12] == (byte) 0x3a)
            {
                if ((data[13] == 0x01 || data[13] == 0x02))
                {
                    ready = true;
                    if (pending == true)
                    {
                        error = true;
                        pending = false;
                    }
                    else
                    {
                        error = false;
                    }

                    // Only qualifier 0x01 is logged as a rewritable disc; 0x02 sets the same flags
                    // without logging.
                    if (data[13] == 0x01)
                    {
                        HLDS.log("BackupPreparation", "RewritableDiscReady");   //rewritable
                    }
                }
                else
                {
                    pending = false;
                }
            }
            else if (check == 2 && data[12] == (byte) 0x04 && data[13] == 0x01)
            {
                pending = true;
                error = false;
            }
            else
            {
                pending = false;
            }
        }
        else
        {
            pending = false;

            CommandResult res = drive.readDiscStatus();
            if (res.isSuccess())
            {
                // The disc status data is fetched but not inspected; only the command's success
                // matters here.
                res.getData();
                res = drive.getConfiguration();
                if (res.isSuccess())
                {
                    byte[] data2 = res.getData();
                    byte check2 = data2[7];

                    // This list differs from the one in checkMedia; only these values make the
                    // method return true.
                    if (check2 == 0xa || check2 == 0x12 || check2 == 0x13 || check2 == 0x14 || check2 == 0x1a)
                    {
                        isReady = true;
                        error = false;
                    }
                    else
                    {
                        error = true;
                    }
                }
                else
                {
                    error = true;
                }
            }
            else
            {
                res = drive.requestSense();
                error = true;
            }

            // On any error the drive lock is released and startStopUnit is issued twice, 2 seconds
            // apart, after which the unit is reported ready and not pending.
            if (error)
            {
                drive.setLock(0);
                drive.startStopUnit(1, 0);
                try
                {
                    // sleep is Thread's static method, so it blocks whichever thread called
                    // checkDiscReady, not necessarily this monitor thread.
                    sleep(2000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                drive.startStopUnit(1, 2);

                ready = true;
                pending = false;
            }
        }
        return isReady;
    }

    public boolean hasError()
    {
        return error;
    }

    /**
     * Polls once a second: each pass tests for media and, when media is present, checks blankness;
     * the first blank disc ends the loop with stopped set, and an interrupt during the sleep also
     * ends it.
     */
    @Override
    public void run()
    {
        running = true;
        while (running)
        {
            updateMediaPresent();
            if (mediaPresent)
            {
                checkBlank();
                if (blank)
                {
                    stopped = true;
                    running = false;
                    HLDS.log("BackupPreparation", "Disc Check is false");
                }
            }

            try
            {
                sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                running = false;
            }
        }
    }
}
