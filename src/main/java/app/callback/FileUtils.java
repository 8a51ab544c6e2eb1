/*
 * Static helpers for local files and content uris: recursive delete, display name lookup by uri,
 * name sanitizing used by the DocumentFileUtils path walk, and in-place sorting by modification
 * time.
 */
package app.callback;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import kr.co.obbelix.disclink.platinum.HLDS;

public class FileUtils {

    /**
     * Children are deleted before the directory because a non-empty directory cannot be deleted. A
     * null listFiles (not a directory, or an I/O error) just falls through to deleting the file
     * itself.
     */
    public static void deleteRecursively(File file) {
        if(!file.isFile() && file.listFiles() != null){
            for(File child : file.listFiles()){
                if(!child.isFile()) {
                    deleteRecursively(child);
                }
                child.delete();
            }

        }
        file.delete();
    }

    public static String getDisplayName(Uri uri) {
        String ret = "";
        String[] projection = {MediaStore.MediaColumns.DISPLAY_NAME};
        // No cursor or no row (the item is gone) leaves the name empty.
        try (Cursor cursor = HLDS.getAppContext().getContentResolver().query(uri, projection,null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Throws if the provider's cursor lacks the display name column.
                int idx = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                ret  = cursor.getString(idx);
            }
        }

        return ret;
    }

    // Replaces characters that are not allowed in file names with '_'
    public static String sanitizeFileName(String name) {
        String ret = name.replaceAll("[\\\\/:*?\"<>|]", "_");
        return ret;
    }

    /**
     * Newest first, sorting the array in place; Arrays.sort on objects is stable, so files with
     * equal times keep their order.
     */
    public static void sortByModifiedDesc(File[] files) {
        Arrays.sort(files, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                    return -1;
                } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }
}
