/*
 * Holds one media file's title, length and artist as non-null strings. The title is fixed, while
 * length and artist can be replaced through setters, which also reject null. Equality, hash and
 * text form cover all three fields.
 */
package mediainfo;

import kotlin.jvm.internal.Intrinsics;

public final class MediaFilePlayInfo {
    private final String title;
    private String length;
    private String artist;

    public MediaFilePlayInfo(String title, String length, String artist) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(length, "length");
        Intrinsics.checkNotNullParameter(artist, "artist");
        this.title = title;
        this.length = length;
        this.artist = artist;
    }

    public final String getArtist() {
        return artist;
    }

    public final String getLength() {
        return length;
    }

    public final String getTitle() {
        return title;
    }

    public final void setArtist(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        artist = str;
    }

    public final void setLength(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        length = str;
    }

    /**
     * Two instances are equal only when title, length and artist all match by String equality; the
     * instanceof check also returns false for null.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaFilePlayInfo)) {
            return false;
        }
        MediaFilePlayInfo mediaFilePlayInfo = (MediaFilePlayInfo) obj;
        if (!Intrinsics.areEqual(this.title, mediaFilePlayInfo.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.length, mediaFilePlayInfo.length)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.artist, mediaFilePlayInfo.artist)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Combines the fields with the usual multiplier 31. No null guard is needed because the
        // constructor and setters refuse null, and changing length or artist changes the hash.
        return (((this.title.hashCode() * 31) + this.length.hashCode()) * 31) + this.artist.hashCode();
    }

    public String toString() {
        return "MediaFilePlayInfo(title=" + this.title + ", length=" + this.length + ", artist=" + this.artist + ')';
    }
}
