package app.model;

import android.hardware.usb.UsbDevice;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A row of a storage list: a file or folder by path, a document of a granted tree, a storage
 * volume, or the ".." row (no path, or the parent folder's path or document).
 */
public class MediaItem {
    public String name;
    public String path;
    public DocumentFile documentFile;
    public UsbDevice usbDevice;
    public boolean checked;
    /** A video thumbnail was loaded for the row, so the movie overlay can be shown again. */
    public boolean hasThumbnail;

    public MediaItem(String name) {
        this.name = name;
    }

    public MediaItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public MediaItem(String name, DocumentFile documentFile) {
        this.name = name;
        this.documentFile = documentFile;
    }

    public void toggle() {
        checked = !checked;
    }

    /**
     * A document takes precedence over a path. A row with neither, or with a missing path, sorts
     * as a file.
     */
    boolean isDirectory() {
        if (documentFile != null) {
            return documentFile.isDirectory();
        }
        return path != null && new File(path).isDirectory();
    }

    /** Keeps ".." first, then folders before files, each by name ignoring case. */
    public static void sort(ArrayList<MediaItem> items) {
        Collections.sort(items, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem first, MediaItem second) {
                // Matched by name alone, so any row named ".." sorts first.
                boolean firstUp = "..".equals(first.name);
                boolean secondUp = "..".equals(second.name);
                if (firstUp != secondUp) {
                    return firstUp ? -1 : 1;
                }
                // Each comparison asks the file system or document provider again.
                boolean firstDir = first.isDirectory();
                boolean secondDir = second.isDirectory();
                if (firstDir != secondDir) {
                    return firstDir ? -1 : 1;
                }
                // String.valueOf turns a null name into "null", so an unnamed row sorts under that
                // text instead of throwing.
                return String.valueOf(first.name).compareToIgnoreCase(String.valueOf(second.name));
            }
        });
    }
}
