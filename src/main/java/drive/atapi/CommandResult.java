/*
 * Pairs a drive command's pass/fail outcome with its received bytes, which CommandService returns
 * even when the command fails.
 */
package drive.atapi;

/**
 * A wrapper class for command results.
 */
public class CommandResult {
    private boolean success;
    private byte[] data;

    public CommandResult(boolean success, byte[] data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public byte[] getData() {
        return data;
    }
}
