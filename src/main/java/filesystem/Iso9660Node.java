/*
 * Holds what a disc reader sets from an ISO 9660 directory record and returns it unchanged through
 * Device's getters. The name defaults to empty and the other fields to zero until their setters
 * run.
 */
package filesystem;

/**
 * A file or folder of an ISO 9660 disc, from its directory record.
 */
public class Iso9660Node extends Device {
    private String name = "";
    private int sector;
    private long size;
    private byte flags;

    public void setName(String name) {
        this.name = name;
    }

    public void setSector(int sector) {
        this.sector = sector;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    @Override
    public int getSector() {
        return sector;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public boolean isFile() {
        // Bit 0x02 of the file flags marks a directory: flags 0x02 or 0x03 give a folder, 0x00 a
        // file.
        return (flags & 0x02) == 0;
    }
}
