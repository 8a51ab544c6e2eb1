package filesystem;

import java.util.ArrayList;

/**
 * A node of a data disc's tree: a file or folder of the disc's file system, the disc's root, or
 * the whole disc as one file. Folders hold their entries in children; ".." entries have no parent.
 */
public abstract class Device {
    /**
     * Folders list their entries here; files leave it empty.
     */
    public ArrayList<Device> children = new ArrayList<>();
    public Device parent;
    public boolean selected;

    /** First sector (LBA) of the node's data on the disc. */
    public abstract int getSector();

    public abstract String getName();

    /** Size in bytes; a folder counts its own entries and everything below it. */
    public abstract long getSize();

    /** True for a regular file, false for a folder. */
    public abstract boolean isFile();

    /** Number of bytes a stream of this node delivers. */
    public long getLength() {
        return getSize();
    }

    /** Sector where a stream of this node starts. */
    public int getLocation() {
        return getSector();
    }

    /** Logical block of the node's UDF file entry. */
    public int getBlockNumber() {
        // FileNode's getSector calls this method, so an override there must not call getSector
        // back.
        return getSector();
    }
}
