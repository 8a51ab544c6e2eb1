package filesystem;

/**
 * The root folder of a data disc, for both readers: ISO 9660 sets its directory's sector and
 * size, UDF the logical block of its file entry.
 */
public class DiscRoot extends FileNode {
    private String name = "";
    private int rootSector;
    private int rootLocation;

    public void setRootSector(int sector) {
        rootSector = sector;
    }

    public void setRootSize(int size) {
        // Kept in the inherited FileNode size field. FileNode.getSize returns that field here
        // because isFile is false.
        this.size = size;
    }

    public void setRootLocation(int block) {
        rootLocation = block;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getSector() {
        // Overrides FileNode's version, so the root never needs a file identifier entry.
        return rootSector;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isFile() {
        return false;
    }

    @Override
    public int getBlockNumber() {
        return rootLocation;
    }
}
