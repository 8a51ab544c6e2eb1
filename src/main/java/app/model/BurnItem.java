package app.model;

/**
 * One track of the audio-CD burn list, as the file picker found it: title, artist, length in
 * seconds (from the file's metadata) and the file path or document URI.
 */
public class BurnItem {
    public String title;
    public String artist;
    public long seconds;
    public String path;
    /** CD sectors (2352 bytes) of the decoded audio; 0 until the burner has decoded the file. */
    public int sectors;
    /** The length as m:ss, shown in the picker and the burn list. */
    public String durationText;

    public BurnItem(String title, String artist, long seconds, String path, int sectors) {
        this.title = title;
        this.artist = artist;
        this.seconds = seconds;
        this.path = path;
        this.sectors = sectors;
        // Set only here, so changing seconds later leaves the text stale. 125 seconds gives
        // "2:05". Minutes do not wrap into hours: 3725 gives "62:05".
        this.durationText = seconds / 60 + ":" + String.format("%02d", seconds % 60);
    }
}
