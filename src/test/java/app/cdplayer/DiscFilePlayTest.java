/*
 * Builds an ISO image with genisoimage from a folder holding Music/song.wav, launches the app on
 * that image, and serves it through the disc server's stream server. The file can then be reached
 * by an HTTP URL on the local host. One test plays that URL in the CD tab's embedded player. The
 * other reads the same URL through the player's data source at chosen offsets and compares the
 * result with the file's bytes. tearDown stops the stream server before the activity and drive go
 * away.
 */
package app.cdplayer;

import static host.AppHost.launch;
import static host.AppHost.runFor;
import static host.AppHost.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.server.DiscExplorer;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;
import kr.co.obbelix.disclink.platinum.service.AudioFilePlayService;
import kr.co.obbelix.disclink.platinum.service.DiscLinkServerService;
import mediainfo.PlayerFragment;
import standin.StandInDrive;

/** A music file on a data disc, played in the CD tab's embedded player over the app's HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class DiscFilePlayTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ActivityController<ContainerActivity> controller;
    private DiscLinkServerService server;
    private DiscExplorer explorer;
    /**
     * The whole WAV file, header included, as written before imaging; the data-source reads are
     * compared against it.
     */
    private byte[] song;
    private String url;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).edit().putBoolean("ONBOARD_DONE", true).commit();
        server = AudioCdPlayerFragmentTest.bindServices(app);
        File src = tmp.newFolder("src");
        File music = new File(src, "Music");
        music.mkdirs();
        song = Files.readAllBytes(AudioCdPlayerFragmentTest.wav(new File(music, "song.wav"), 2).toPath());
        File image = new File(tmp.getRoot(), "disc.iso");
        // Needs genisoimage on the PATH. -J and -r add Joliet and Rock Ridge names, -V sets the
        // volume label, and a nonzero exit fails setup.
        assertEquals(0, new ProcessBuilder("genisoimage", "-quiet", "-J", "-r", "-V", "DATA DISC", "-o", image.getPath(), src.getPath())
                .inheritIO().start().waitFor());
        controller = launch(image.getPath());
        // Both the tab's view and the activity's command service must exist before the explorer is
        // built on that service.
        assertTrue(runUntil(() -> controller.get().getPlayerFragment() != null && controller.get().getPlayerFragment().getView() != null
                && controller.get().atapiService != null, 30000));
        explorer = new DiscExplorer(controller.get().atapiService);
        // The server must be serving the explorer's files before either test requests the URL.
        server.startStreamServer(explorer, false);
        // as the Explorer names it: the disc root, then the path
        url = "http://127.0.0.1:8081/DiscLink/" + URLEncoder.encode(explorer.getRoot().getName(), "utf-8") + "/Music/song.wav";
    }

    @After
    public void tearDown() throws InterruptedException {
        server.stopStreamServer(true);
        controller.pause().stop().destroy();
        StandInDrive.unplug(app);
        runFor(300);
    }

    @Test
    public void playsDiscFileOverHttpInTheEmbeddedPlayer() throws Exception {
        AudioCdPlayerFragment cdTab = controller.get().getPlayerFragment();
        // The explorer is passed along with the URL, so the player reads the disc file through it.
        cdTab.playFiles(new ArrayList<>(Arrays.asList(url)), explorer);
        // The embedded player is found by its container id among the tab's child fragments.
        PlayerFragment player = (PlayerFragment) cdTab.getChildFragmentManager().findFragmentById(R.id.container_audio_player);
        TextView title = player.getView().findViewById(R.id.tvPlayerAlbumTitle);
        assertTrue(runUntil(() -> player.isServicePlaying() && title.getText().toString().equals("song.wav"), 10000));
        // The 2 s WAV shows an end time of 0:02.
        assertEquals("0:02", ((TextView) player.getView().findViewById(R.id.tvPlayerPlayEndTime)).getText().toString());
    }

    @Test
    public void discDataSourceReadsAtTheCallersOffsetAndStopsAtTheEnd() throws Exception {
        AudioFilePlayService.DisLinkDataSource source = new AudioFilePlayService.DisLinkDataSource(url, explorer);
        byte[] buffer = new byte[50000];
        // Reading 40000 bytes from offset 1000 into the buffer at index 7 fills buffer[7..40006]
        // with song[1000..40999].
        assertEquals(40000, source.readAt(1000, buffer, 7, 40000));
        assertArrayEquals(Arrays.copyOfRange(song, 1000, 41000), Arrays.copyOfRange(buffer, 7, 40007));
        // backwards: the stream is opened again
        assertEquals(100, source.readAt(10, buffer, 0, 100));
        assertArrayEquals(Arrays.copyOfRange(song, 10, 110), Arrays.copyOfRange(buffer, 0, 100));
        // Near the end the read is short: asking for 100 bytes at length − 20 returns the 20 that
        // remain.
        assertEquals(20, source.readAt(song.length - 20, buffer, 0, 100));
        // At the exact end the read returns -1, the end-of-stream mark.
        assertEquals(-1, source.readAt(song.length, buffer, 0, 100));
        source.close();
    }
}
