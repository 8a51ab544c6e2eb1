package metadata;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * An audio CD's album as found by the album lookup: titles, artist, tracks and cover.
 */
public class AlbumInfo {
    public String title;
    public String artist;
    /**
     * Starts empty rather than null, so tracks can be added without a check.
     */
    public ArrayList<TrackInfo> tracks = new ArrayList<>();
    /** Name of the cover PNG in the app's files directory (read with openFileInput), or null. */
    public String imageFile;
    public Bitmap cover;
}
