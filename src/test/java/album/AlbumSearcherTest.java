/*
 * Runs AlbumSearcher against a small JSON album file named through a system property and checks
 * the Handler messages it sends: 101 for a single match, 100 with a list for several, 102 for
 * none, and 123123 then 234234 when an album is served from AlbumCache. Each test reads the
 * messages from a queue filled on a separate looper thread, and the cached data is then read back
 * through loadAlbum.
 */
package album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kr.co.obbelix.disclink.platinum.musicinfo.IxdaVanInfo;
import metadata.AlbumInfo;
import music.SearchResult;

/** The album lookup of an inserted audio CD against the stand-in album data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumSearcherTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();
    private final AlbumSearcher searcher = AlbumSearcher.getInstance(context);
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        HandlerThread thread = new HandlerThread("lookup");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            // Message.obtain copies the message, since the looper recycles the original once
            // handleMessage returns.
            @Override public void handleMessage(Message msg) { messages.add(Message.obtain(msg)); }
        };
        try (FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "one.png"))) {
            // A 4×3 image, so the widths and heights checked later prove this cover was loaded.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File data = new File(tmp.getRoot(), "albums.json");
        // Single quotes become double quotes; DISC-B appears twice so its key yields two matches.
        Files.write(data.toPath(), ("["
                + "{'key':'DISC-A','title':'One','artist':'Solo','cover':'one.png','tracks':[{'title':'Intro','seconds':215},{'title':'Outro','seconds':180}]},"
                + "{'key':'DISC-B','title':'Two','artist':'Duo','tracks':[{'title':'A','seconds':100}]},"
                + "{'key':'DISC-B','title':'Two (Deluxe)','artist':'Duo','tracks':[{'title':'A','seconds':100},{'title':'B','seconds':50}]}"
                + "]").replace('\'', '"').getBytes());
        // tearDown clears the property so no other test reads this file.
        System.setProperty(IxdaVanInfo.DATA_FILE, data.getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty(IxdaVanInfo.DATA_FILE);
    }

    private Message next(int what) throws InterruptedException {
        // Waits up to 10 seconds; a timeout gives null and fails the test, as does a message of
        // another kind.
        Message msg = messages.poll(10, TimeUnit.SECONDS);
        assertNotNull(msg);
        assertEquals(what, msg.what);
        return msg;
    }

    @Test
    public void oneMatchGivesTheAlbumAndCachesIt() throws Exception {
        // matched on the track lengths (within a second), the TOC key being unknown to the data
        searcher.search("TOC-KEY", handler, new ArrayList<>(Arrays.asList(214, 180)), 0, false);
        // 214 is within a second of 215 and 180 matches exactly, so only DISC-A fits.
        IxdaVanInfo.Result result = (IxdaVanInfo.Result) next(101).obj;
        assertEquals("One", result.getAlbumInfo().title);
        assertEquals(4, result.getCover().getWidth());

        // The result is cached under the searched key, not under the data's DISC-A.
        assertTrue(AlbumCache.getInstance(context).contains("TOC-KEY"));
        AlbumInfo cached = searcher.loadAlbum("TOC-KEY");
        assertEquals("Outro", cached.tracks.get(1).title);
        assertEquals(3, cached.cover.getHeight());

        // With the album cached, empty track lengths still find it: the album comes first, then
        // its cover.
        searcher.search("TOC-KEY", handler, new ArrayList<>(), 0, false);
        assertEquals("Solo", ((AlbumInfo) next(123123).obj).artist);
        assertEquals(4, ((Bitmap) next(234234).obj).getWidth());
    }

    @Test
    public void severalMatchesOfferAChoice() throws Exception {
        searcher.search("DISC-B", handler, new ArrayList<>(), 0, false);
        // Both DISC-B entries are listed in file order.
        @SuppressWarnings("unchecked")
        ArrayList<SearchResult> results = (ArrayList<SearchResult>) next(100).obj;
        assertEquals(2, results.size());
        assertEquals("DISC-B", results.get(0).key);
        // A result shows as artist, dash, title.
        assertEquals("Duo - Two (Deluxe)", results.get(1).toString());

        // Passing 2 picks the second listed result instead of returning the list.
        searcher.search("DISC-B", handler, new ArrayList<>(), 2, false);
        assertEquals("Two (Deluxe)", ((IxdaVanInfo.Result) next(101).obj).getAlbumInfo().title);
    }

    @Test
    public void noMatchAndAClosedChoiceKeepTheTrackLengths() throws Exception {
        ArrayList<Integer> seconds = new ArrayList<>(Arrays.asList(61, 62, 63));
        searcher.search("DISC-C", handler, seconds, 0, false);
        // Neither the key nor the track lengths match, so only the no-match message is sent.
        next(102);

        AlbumCache.getInstance(context).saveTracks("DISC-C", seconds);
        // loadAlbum makes one track per saved length, titled with a two-digit number.
        AlbumInfo album = searcher.loadAlbum("DISC-C");
        assertEquals(3, album.tracks.size());
        assertEquals("Track 02", album.tracks.get(1).title);
        assertEquals(63, album.tracks.get(2).seconds);
    }
}
