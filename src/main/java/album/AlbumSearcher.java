package album;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import kr.co.obbelix.disclink.platinum.musicinfo.IxdaVanInfo;
import metadata.AlbumInfo;
import music.SearchResult;

/**
 * Looks up the album of an audio CD and reports to the caller's handler: 100 several matches
 * (ArrayList of SearchResult), 101 one album (IxdaVanInfo.Result), 102 none, or, for a disc already
 * in the AlbumCache and no forced lookup, 123123 the cached album then 234234 its cover.
 */
public class AlbumSearcher {
    public static final int SEVERAL_MATCHES = 100;
    public static final int ALBUM_FOUND = 101;
    public static final int NO_MATCH = 102;
    public static final int LOAD_ALBUM_INFO = 123123;
    public static final int SET_COVER_IMAGE = 234234;

    private final AlbumCache cache;

    private AlbumSearcher(Context context) {
        cache = AlbumCache.getInstance(context);
    }

    public static AlbumSearcher getInstance(Context context) {
        return new AlbumSearcher(context);
    }

    /**
     * Runs the lookup on its own thread. choice 0 is a first search; n picks the n-th (1-based)
     * of the matches a previous search reported with 100. forced skips the cached album.
     */
    public void search(final String key, final Handler handler, final ArrayList<Integer> trackSeconds,
                       final int choice, final boolean forced) {
        // A new thread per call. Results arrive only through the handler, on that handler's
        // looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only an unforced first search reads the cache. Picking one of several matches
                // always runs a fresh lookup.
                if (!forced && choice == 0 && cache.contains(key)) {
                    // load can return null for a broken entry. Message 123123 then carries null
                    // and no cover message follows.
                    AlbumInfo album = cache.load(key);
                    handler.sendMessage(handler.obtainMessage(LOAD_ALBUM_INFO, album));
                    if (album != null && album.cover != null)
                        handler.sendMessage(handler.obtainMessage(SET_COVER_IMAGE, album.cover));
                    return;
                }
                ArrayList<IxdaVanInfo.Result> results;
                try {
                    results = IxdaVanInfo.lookup(key, trackSeconds);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed lookup is reported as no match.
                    results = new ArrayList<>();
                }
                // A choice beyond the result count, such as 3 of 2, also reports no match.
                if (results.isEmpty() || choice > results.size()) {
                    handler.sendEmptyMessage(NO_MATCH);
                } else if (choice == 0 && results.size() > 1) {
                    ArrayList<SearchResult> list = new ArrayList<>();
                    for (IxdaVanInfo.Result r : results) {
                        AlbumInfo a = r.getAlbumInfo();
                        list.add(new SearchResult(key, a.artist + " - " + a.title, r.getCover()));
                    }
                    handler.sendMessage(handler.obtainMessage(SEVERAL_MATCHES, list));
                } else {
                    // choice 0 with a single result takes index 0; choice 2 takes index 1.
                    IxdaVanInfo.Result result = results.get(Math.max(choice, 1) - 1);
                    // Cached before the message is sent, so a later unforced search finds it.
                    cache.saveAlbum(key, result.getAlbumInfo());
                    handler.sendMessage(handler.obtainMessage(ALBUM_FOUND, result));
                }
            }
        }).start();
    }

    /** The album cached for the disc key, or null. */
    public AlbumInfo loadAlbum(String key) {
        return cache.load(key);
    }
}
