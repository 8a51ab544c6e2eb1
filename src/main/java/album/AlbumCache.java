/*
 * Saves looked-up CD albums under a disc key and reads them back. saveAlbum first writes the cover
 * PNG, then stores one JSON string in the preferences. load parses that string, fills in localized
 * defaults for missing names and decodes the cover file the string names. Each getInstance call
 * builds a new object, but they all share one preferences file and the files directory.
 */
package album;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import kr.co.obbelix.disclink.platinum.R;
import metadata.AlbumInfo;
import metadata.TrackInfo;

/**
 * Keeps the albums looked up for audio CDs in app storage, keyed by the disc key: the album as
 * JSON in the "AlbumCache" preferences, its cover as a PNG in the files directory.
 */
public class AlbumCache {
    private final Context context;
    private final SharedPreferences prefs;

    private AlbumCache(Context context) {
        // The application context is kept, so a cache that outlives an activity does not hold on
        // to that activity.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("AlbumCache", Context.MODE_PRIVATE);
    }

    public static AlbumCache getInstance(Context context) {
        return new AlbumCache(context);
    }

    public boolean contains(String key) {
        return key != null && prefs.contains(key);
    }

    /** Remembers a disc with no album chosen: only its track lengths. */
    public void saveTracks(String key, ArrayList<Integer> seconds) {
        AlbumInfo album = new AlbumInfo();
        for (int i = 0; i < seconds.size(); i++)
            album.tracks.add(new TrackInfo(i, null, null, seconds.get(i), ""));
        saveAlbum(key, album);
    }

    /** Stores the album (and its cover, setting imageFile) under the disc key. */
    public void saveAlbum(String key, AlbumInfo album) {
        try {
            if (album.cover != null) {
                // The file name is the key's hash in hex, e.g. a hash of 255 gives album_ff.png,
                // so saving the same key again overwrites its cover file.
                album.imageFile = "album_" + Integer.toHexString(key.hashCode()) + ".png";
                try (FileOutputStream out = context.openFileOutput(album.imageFile, Context.MODE_PRIVATE)) {
                    album.cover.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            // The cover is written first, so a failed cover write skips the JSON and leaves the
            // disc uncached. A null value given to put removes the key, so a null imageFile or a
            // null name is left out, and load then gives its default.
            JSONObject json = new JSONObject();
            json.put("title", album.title);
            json.put("artist", album.artist);
            json.put("imageFile", album.imageFile);
            JSONArray tracks = new JSONArray();
            for (TrackInfo t : album.tracks)
                tracks.put(new JSONObject().put("title", t.title).put("artist", t.artist).put("seconds", t.seconds));
            json.put("tracks", tracks);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so contains sees the key right after this call.
            prefs.edit().putString(key, json.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The album stored under the disc key, with default names for what the lookup did not give. */
    public AlbumInfo load(String key) {
        String text = prefs.getString(key, null);
        if (text == null)
            return null;
        try {
            JSONObject json = new JSONObject(text);
            AlbumInfo album = new AlbumInfo();
            String unknownArtist = context.getString(R.string.player_unknown_artist);
            album.title = json.optString("title", context.getString(R.string.burner_unknown_album));
            album.artist = json.optString("artist", unknownArtist);
            // getJSONArray throws when tracks is missing, and the outer catch turns that into
            // null. optString and optInt give their defaults instead, with 0 for seconds.
            JSONArray tracks = json.getJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject t = tracks.getJSONObject(i);
                // The default title is the track word plus the 1-based number in two digits, e.g.
                // the third track ends in 03.
                album.tracks.add(new TrackInfo(i, t.optString("artist", unknownArtist),
                        t.optString("title", context.getString(R.string.burner_track) + String.format("%02d", i + 1)),
                        t.optInt("seconds"), ""));
            }
            if (json.has("imageFile")) {
                album.imageFile = json.getString("imageFile");
                // This catch is separate, so a missing or unreadable cover does not lose the
                // album. decodeStream returns null for data it cannot decode, so cover may still
                // be null.
                try (FileInputStream in = context.openFileInput(album.imageFile)) {
                    album.cover = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return album;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
