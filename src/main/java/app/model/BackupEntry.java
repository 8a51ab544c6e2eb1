package app.model;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;

/**
 * One file or folder of the data backup list (BurnerDataBackupFragment) and a node of the UDF tree
 * that BackupWriter builds from it. The source is either a DocumentFile or a plain path; the root
 * node BackupWriter makes has neither and only holds the listed entries as children.
 */
public class BackupEntry {
    public DocumentFile source;
    private String path;
    private ArrayList<BackupEntry> children = new ArrayList<>();
    private ArrayList<String> childNames = new ArrayList<>();
    /**
     * 0 means no "(n)" suffix is added to the name.
     */
    private int duplicateIndex;
    private boolean selected;
    private boolean movieOverride;

    // UDF layout, set by BackupWriter.prepare
    private int linkCount;
    private int blockCount;
    private int writeOffset;
    private long uniqueId;
    private long parentUniqueId;

    // Totals of the tree below a folder, counted on first use
    private boolean counted;
    private long size;
    private int fileCount;
    private int folderCount;

    public BackupEntry() {
    }

    public BackupEntry(DocumentFile source) {
        this.source = source;
    }

    public BackupEntry(String path) {
        this.path = path;
    }

    /** The file path, or for a DocumentFile the text of its Uri; null for the root. */
    public String getPath() {
        if (source != null) return source.getUri().toString();
        return path;
    }

    /** The name written to the disc: an entry with duplicate index n > 0 gets "(n)" before its extension. */
    public String getName() {
        String name;
        if (source != null) {
            name = source.getName();
        } else if (path != null) {
            // A path without '/' gives lastIndexOf -1, so the whole path becomes the name.
            name = path.substring(path.lastIndexOf('/') + 1);
        } else {
            // The root returns an empty name and never gets a duplicate suffix.
            return "";
        }
        if (duplicateIndex > 0 && name != null) {
            // Only files split off an extension. With index 2, "photo.jpg" becomes "photo(2).jpg"
            // and folder "a.b" becomes "a.b(2)".
            int dot = isFile() ? name.lastIndexOf('.') : -1;
            // No dot, or only a leading one as in ".hidden", puts the suffix at the end:
            // ".hidden(2)".
            if (dot <= 0) dot = name.length();
            name = name.substring(0, dot) + "(" + duplicateIndex + ")" + name.substring(dot);
        }
        return name;
    }

    /** True for a plain file, false for a folder and for the root. */
    public boolean isFile() {
        if (source != null) return source.isFile();
        // A path that no longer exists is not a file, so it counts as an empty folder of size 0.
        return path != null && new File(path).isFile();
    }

    /** Bytes of the file, or of all files below the folder. */
    public long getSize() {
        count();
        return size;
    }

    /** 1 for a file; for a folder the number of files and folders below it. */
    public int getFileCount() {
        count();
        return fileCount;
    }

    /** 0 for a file; for a folder the number of folders below it. */
    public int getFolderCount() {
        count();
        return folderCount;
    }

    private void count() {
        if (counted) return;
        // Set before recursing, and never reset, so totals are read once. Later disk changes, or
        // setChildren on the root after a count, are not seen.
        counted = true;
        if (isFile()) {
            size = source != null ? source.length() : new File(path).length();
            fileCount = 1;
            return;
        }
        ArrayList<BackupEntry> list = new ArrayList<>();
        if (source != null) {
            for (DocumentFile child : source.listFiles()) list.add(new BackupEntry(child));
        } else if (path != null) {
            File[] files = new File(path).listFiles();
            // listFiles gives null for an unreadable folder, which then counts as empty.
            if (files != null) {
                for (File child : files) list.add(new BackupEntry(child.getAbsolutePath()));
            }
        } else {
            // Only the root counts its children list. Other folders count fresh entries listed
            // from disk, so their children list is not used here.
            list = children;
        }
        for (BackupEntry child : list) {
            size += child.getSize();
            if (child.isFile()) {
                fileCount++;
            } else {
                // Subfolders count as files too. A folder with two files and a subfolder holding
                // one file gives fileCount 4 and folderCount 1.
                fileCount += 1 + child.getFileCount();
                folderCount += 1 + child.getFolderCount();
            }
        }
    }

    public void setDuplicateIndex(int duplicateIndex) {
        this.duplicateIndex = duplicateIndex;
    }

    public boolean isSelected() {
        return selected;
    }

    public void toggleSelected() {
        selected = !selected;
    }

    public boolean hasMovieOverride() {
        return movieOverride;
    }

    public void setMovieOverride(boolean movieOverride) {
        this.movieOverride = movieOverride;
    }

    public ArrayList<BackupEntry> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<BackupEntry> children) {
        this.children = children;
    }

    public ArrayList<String> getChildNames() {
        return childNames;
    }

    public void setChildNames(ArrayList<String> childNames) {
        this.childNames = childNames;
    }

    /** UDF link count of a folder: 1 plus its subfolders. */
    public int getLinkCount() {
        return linkCount;
    }

    public void setLinkCount(int linkCount) {
        this.linkCount = linkCount;
    }

    /** Blocks the folder's identifier list takes beyond its first block. */
    public int getBlockCount() {
        return blockCount;
    }

    public void setBlockCount(int blockCount) {
        this.blockCount = blockCount;
    }

    /** Partition block of the entry's File Entry. */
    public int getWriteOffset() {
        return writeOffset;
    }

    public void setWriteOffset(int writeOffset) {
        this.writeOffset = writeOffset;
    }

    /** UDF unique id. */
    public long getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    /** Unique id of the parent folder. */
    public long getParentUniqueId() {
        return parentUniqueId;
    }

    public void setParentUniqueId(long parentUniqueId) {
        this.parentUniqueId = parentUniqueId;
    }
}
