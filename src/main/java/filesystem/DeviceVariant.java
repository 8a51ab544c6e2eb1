package filesystem;

/**
 * The whole disc as one file, streamed from sector 0; its name is the disc's name with an
 * ".iso" extension.
 */
public class DeviceVariant extends Device {
    private String name = "";
    private long length;

    public static String toFileName(String rootName) {
        // Surrounding spaces are dropped first: " DISC " gives "DISC.iso".
        return rootName.trim() + ".iso";
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLength(long length) {
        this.length = length;
    }

    @Override
    public int getSector() {
        // The image always starts at the disc's first sector.
        return 0;
    }

    @Override
    public String getName() {
        return toFileName(name);
    }

    @Override
    public long getSize() {
        return length;
    }

    @Override
    public boolean isFile() {
        return true;
    }
}
