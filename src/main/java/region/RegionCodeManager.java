package region;

import android.content.Context;

import drive.atapi.CommandResult;
import drive.atapi.CommandService;

/**
 * Reads and sets the drive's DVD region through REPORT KEY / SEND KEY with key format 8 / 6 (RPC
 * state / set region).
 */
public class RegionCodeManager {
    private static final int KEY_RPC_STATE = 8;
    private static final int KEY_SET_REGION = 6;

    private final CommandService drive;
    private final Context context;

    public RegionCodeManager(CommandService drive, Context context) {
        this.drive = drive;
        this.context = context;
    }

    /**
     * REPORT KEY RPC state: byte 4 = type code (bits 7-6), vendor resets (5-3), user changes left
     * (2-0); byte 5 = region mask. The disc's mask is byte 5 of READ DISC STRUCTURE format 1
     * (copyright information: regions the disc may not play in); 0 where the disc has none.
     */
    public RegionResult readRegion() {
        RegionResult result = new RegionResult();
        if (drive == null) {
            result.errorCode = -1;
            return result;
        }
        CommandResult answer = drive.reportKey(0, 0, KEY_RPC_STATE);
        byte[] data = answer.getData();
        if (!answer.isSuccess() || data == null || data.length < 6) {
            result.errorCode = -1;
            return result;
        }
        result.success = true;
        // The low three bits of byte 4. Example: 0x4A gives 2 changes left.
        result.remainingChanges = data[4] & 0x07;
        int mask = data[5] & 0xFF;
        // 0xFF has every region bit set, which means no region is chosen yet. It is reported as
        // -1.
        result.driveRegion = mask == 0xFF ? -1 : mask;
        CommandResult copyright = drive.readDiscStructure(1, 0);
        byte[] info = copyright.getData();
        result.discRegion = copyright.isSuccess() && info != null && info.length > 5 ? info[5] & 0xFF : 0;
        return result;
    }

    /** SEND KEY set region with the mask, then the state read back. */
    public RegionResult writeRegion(int mask) {
        // Only the low eight bits of mask are sent.
        if (drive == null || !drive.sendKey(0, 0, KEY_SET_REGION, new byte[]{(byte) mask})) {
            RegionResult result = new RegionResult();
            result.errorCode = -1;
            return result;
        }
        // The returned state is read back from the drive after the send.
        return readRegion();
    }

    public boolean isRegionSet() {
        RegionResult result = readRegion();
        // A failed read counts as not set.
        return result.success && result.driveRegion != -1;
    }
}
