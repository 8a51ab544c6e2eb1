package app.cache;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.model.BurnItem;

/**
 * The audio-CD burn list: the tracks the file picker added, in order, read back by the burner
 * tab. One list for the whole app (not the album lookup cache, which is album.AlbumCache).
 */
public class BurnTrackList {
    private static BurnTrackList instance;

    private final ArrayList<BurnItem> tracks = new ArrayList<>();

    /**
     * The context is not used. There is one list per process, shared by the picker and the burner
     * tab.
     */
    public static synchronized BurnTrackList getInstance(Context context) {
        if (instance == null) instance = new BurnTrackList();
        return instance;
    }

    public synchronized void addTracks(List<BurnItem> list) {
        tracks.addAll(list);
    }

    /** A copy of the list, first track first. */
    public synchronized ArrayList<BurnItem> getTracks() {
        // A copy, so the caller can iterate while the picker adds tracks.
        return new ArrayList<>(tracks);
    }

    public synchronized void clear() {
        tracks.clear();
    }
}
