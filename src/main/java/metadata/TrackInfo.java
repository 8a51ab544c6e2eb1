package metadata;

/**
 * One track of an audio CD: its index on the disc, artist, title and length in seconds.
 */
public class TrackInfo implements Cloneable {
    /** Index of the track on the disc (0 = first track). */
    public int mediaId;
    /** Identifies the disc the track belongs to. */
    public int discId;
    public String artist;
    public String title;
    public int seconds;
    public String description;

    public TrackInfo(int index, String artist, String title, int seconds, String description) {
        // The index becomes mediaId. discId stays 0 until it is set.
        this.mediaId = index;
        this.artist = artist;
        this.title = title;
        this.seconds = seconds;
        this.description = description;
    }

    @Override
    public TrackInfo clone() throws CloneNotSupportedException {
        // A shallow copy is enough: the fields are primitives and immutable Strings, so the copy
        // shares nothing mutable.
        return (TrackInfo) super.clone();
    }
}
