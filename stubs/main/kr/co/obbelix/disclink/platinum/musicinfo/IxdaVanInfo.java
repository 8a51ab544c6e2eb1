package kr.co.obbelix.disclink.platinum.musicinfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import metadata.AlbumInfo;
import metadata.TrackInfo;

/**
 * Stand-in for the IxdaVan online music database (the Gracenote-backed CD lookup the app queries
 * with a disc key and the track lengths). It answers from an album data file, a JSON array named
 * by the system property {@value #DATA_FILE}:
 * [{"key": "...", "title": "...", "artist": "...", "cover": "cover.png" (beside the data file),
 *   "tracks": [{"title": "...", "artist": "...", "seconds": 215}, ...]}, ...].
 * An album matches when its key is the disc key or its track lengths equal the disc's (within 1 s).
 */
public class IxdaVanInfo {
    public static final String DATA_FILE = "disclink.albumdata";

    public static class Result {
        private final AlbumInfo albumInfo;
        private final Bitmap cover;

        public Result(AlbumInfo albumInfo, Bitmap cover) {
            this.albumInfo = albumInfo;
            this.cover = cover;
        }

        public Bitmap getCover() { return cover; }

        public AlbumInfo getAlbumInfo() { return albumInfo; }
    }

    /** All albums of the data file matching the disc; empty when none does or no file is set. */
    public static ArrayList<Result> lookup(String discKey, List<Integer> trackSeconds) throws IOException, JSONException {
        ArrayList<Result> found = new ArrayList<>();
        String path = System.getProperty(DATA_FILE);
        if (path == null)
            return found;
        File file = new File(path);
        JSONArray albums = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < albums.length(); i++) {
            JSONObject a = albums.getJSONObject(i);
            JSONArray tracks = a.getJSONArray("tracks");
            if (!a.optString("key").equals(discKey) && !sameLengths(tracks, trackSeconds))
                continue;
            AlbumInfo album = new AlbumInfo();
            album.title = a.optString("title");
            album.artist = a.optString("artist");
            for (int t = 0; t < tracks.length(); t++) {
                JSONObject track = tracks.getJSONObject(t);
                album.tracks.add(new TrackInfo(t, track.optString("artist", album.artist),
                        track.optString("title"), track.optInt("seconds"), ""));
            }
            if (a.has("cover")) {
                byte[] png = Files.readAllBytes(new File(file.getParentFile(), a.getString("cover")).toPath());
                album.cover = BitmapFactory.decodeByteArray(png, 0, png.length);
            }
            found.add(new Result(album, album.cover));
        }
        return found;
    }

    private static boolean sameLengths(JSONArray tracks, List<Integer> seconds) throws JSONException {
        if (seconds == null || seconds.size() != tracks.length())
            return false;
        for (int t = 0; t < tracks.length(); t++) {
            if (Math.abs(tracks.getJSONObject(t).optInt("seconds") - seconds.get(t)) > 1)
                return false;
        }
        return true;
    }
}
