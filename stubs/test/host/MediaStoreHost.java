/*
 * Stand-in for the phone's media store under Robolectric (content://media): the audio, images and video tables
 * hold the files of their kind found on the phone's shared storage when asked, each row with its _id, _data (path),
 * title and artist (from the file's tags, else its name and "<unknown>") and duration (MediaHost.durationOf).
 * A selection "_data LIKE ?" picks the row of one path; content://media/external/<table>/media/<id> the row of an id.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class MediaStoreHost extends ContentProvider {
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "flac", "m4a", "aac", "ogg", "wma");
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEO = Arrays.asList("mp4", "m4v", "3gp", "mkv", "avi", "webm", "mov");
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.MediaColumns.DURATION};

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    /**
     * insert, delete and update change nothing here and report no row, unlike the Android media
     * store, which writes to its table.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

    /**
     * Unlike the Android media store, rows are rebuilt by scanning shared storage on each query,
     * ids follow sorted path order, sortOrder is ignored, and any selection other than "_data LIKE
     * ?" gives no rows; that one is matched as an exact path, not as a pattern.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        List<String> segments = uri.getPathSegments();
        List<String> kind = segments.size() < 2 ? null
                : segments.get(1).equals("audio") ? AUDIO : segments.get(1).equals("images") ? IMAGES : segments.get(1).equals("video") ? VIDEO : null;
        if (kind == null) return cursor;
        List<File> files = new ArrayList<>();
        scan(Environment.getExternalStorageDirectory(), kind, files);
        for (int id = 1; id <= files.size(); id++) {
            File file = files.get(id - 1);
            if (segments.size() > 3 && !segments.get(3).equals(String.valueOf(id))) continue;
            if (selection != null && !(selection.equals(MediaStore.MediaColumns.DATA + " LIKE ?") && file.getPath().equals(args[0]))) continue;
            cursor.addRow(row(id, file, columns));
        }
        return cursor;
    }

    private static void scan(File folder, List<String> kind, List<File> files) {
        File[] list = folder.listFiles();
        if (list == null) return;
        Arrays.sort(list);
        for (File file : list) {
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isDirectory()) scan(file, kind, files);
            else if (kind.contains(name.substring(name.lastIndexOf('.') + 1))) files.add(file);
        }
    }

    private static Object[] row(int id, File file, String[] columns) {
        String name = file.getName();
        String title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        String artist = MediaStore.UNKNOWN_STRING;
        List<String> asked = Arrays.asList(columns);
        if (asked.contains(MediaStore.MediaColumns.TITLE) || asked.contains(MediaStore.Audio.Media.ARTIST)) {
            try {
                Tag tag = AudioFileIO.read(file).getTag();
                if (tag != null && !tag.getFirst(FieldKey.TITLE).isEmpty()) title = tag.getFirst(FieldKey.TITLE);
                if (tag != null && !tag.getFirst(FieldKey.ARTIST).isEmpty()) artist = tag.getFirst(FieldKey.ARTIST);
            } catch (Exception e) {
                // no tags read: the name stands for the title
            }
        }
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            switch (columns[i]) {
                case MediaStore.MediaColumns._ID: row[i] = id; break;
                case MediaStore.MediaColumns.DATA: row[i] = file.getPath(); break;
                case MediaStore.MediaColumns.TITLE: row[i] = title; break;
                case MediaStore.Audio.Media.ARTIST: row[i] = artist; break;
                case MediaStore.MediaColumns.DURATION: row[i] = MediaHost.durationOf(file.getPath()); break;
                // Columns this stub does not fill read as 0.
                default: row[i] = 0;
            }
        }
        return row;
    }
}
