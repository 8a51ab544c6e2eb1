package app.disc;

import drive.atapi.CommandService;

/** Asks the drive for its status on request; the explorer refreshes it when a disc is ready. */
public class DriveStatusPoller {
    private final CommandService drive;
    private boolean ready;

    public DriveStatusPoller(CommandService drive) {
        this.drive = drive;
    }

    /** Sends SYNCHRONIZE CACHE and returns whether the drive answered ready. */
    public boolean refresh() {
        // With no drive it reports not ready without sending a command.
        ready = drive != null && drive.synchronizeCache();
        return ready;
    }

    public boolean isReady() {
        // The result of the last refresh; false until refresh has run once.
        return ready;
    }
}
