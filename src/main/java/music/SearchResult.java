package music;

import android.graphics.Bitmap;

/**
 * One candidate album of a lookup with several matches. The key is the disc key the lookup was
 * made with.
 */
public class SearchResult {
    public String key;
    public Bitmap icon;
    public String text;

    /**
     * Note the argument order: key, text, icon, which differs from the field order.
     */
    public SearchResult(String key, String text, Bitmap icon) {
        this.key = key;
        this.text = text;
        this.icon = icon;
    }

    @Override
    public String toString() {
        return text;
    }
}
