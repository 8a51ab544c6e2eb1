package filesystem;

import udf.FileIdentifierEntry;
import udf.FileEntryReader;

/**
 * A file or folder of a UDF disc: its file identifier (name, characteristics, ICB) and its file
 * entry (size, extents) once read.
 */
public class FileNode extends Device {
    public FileIdentifierEntry entry;
    public FileEntryReader fileEntry;
    /** A folder's size: the sum of its children's sizes. */
    public long size;

    @Override
    public int getSector() {
        // For UDF nodes, sector and block are the same number.
        return getBlockNumber();
    }

    @Override
    public String getName() {
        return entry.getFileName();
    }

    @Override
    public long getSize() {
        // A file's size comes from its file entry, which must be read first. A folder uses the
        // summed size field.
        return isFile() ? fileEntry.getSize() : size;
    }

    @Override
    public boolean isFile() {
        // Bit 0x02 of the file characteristics marks a directory.
        return (entry.getFileCharacteristics() & 0x02) == 0;
    }

    @Override
    public int getBlockNumber() {
        return entry.getIcbLocation().extentLocation.partitionReference;
    }
}
