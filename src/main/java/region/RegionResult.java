package region;

/**
 * The drive's DVD region state (RPC phase II). driveRegion is the drive's region mask (the bit of
 * region n, bit n-1, cleared) or -1 while no region is set; discRegion is the disc's mask of the
 * regions it may not play in.
 */
public class RegionResult {
    public boolean success;
    public int driveRegion = -1;
    public int discRegion;
    /**
     * Stays 0 on success. It is -1 when the drive is missing or a command fails.
     */
    public int errorCode;
    /** Region changes the user has left. */
    public int remainingChanges;
}
