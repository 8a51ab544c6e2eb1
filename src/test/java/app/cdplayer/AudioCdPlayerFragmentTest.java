package app.cdplayer;

import static host.AppHost.findFragment;
import static host.AppHost.launch;
import static host.AppHost.runFor;
import static host.AppHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import album.AlbumCache;
import app.disc3.DiscMode;
import app.disc3.RipperFragment;
import host.AppHost;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;
import kr.co.obbelix.disclink.platinum.audiocdplayer.RemoteControlReceiver;
import kr.co.obbelix.disclink.platinum.musicinfo.IxdaVanInfo;
import kr.co.obbelix.disclink.platinum.service.AudioService;
import kr.co.obbelix.disclink.platinum.service.DiscLinkServerService;
import kr.co.obbelix.disclink.platinum.util.Utils;
import mediainfo.PlayerFragment;
import standin.StandInDrive;
import testdata.Wav;

/** The audio CD tab over the stand-in drive with a CD of two WAV tracks (3 s and 2 s), and its embedded file player. */
@RunWith(RobolectricTestRunner.class)
public class AudioCdPlayerFragmentTest {
    /**
     * Prefix of the intent actions that the service's onStartCommand takes; the tests append the
     * verbs next, play and close.
     */
    private static final String ACTION = "kr.co.obbelix.disclink.platinum.service.AudioService.action.";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private File cd;
    /**
     * Stays null until start() launches the activity, which is why tearDown checks it before
     * destroying.
     */
    private ActivityController<ContainerActivity> controller;
    /**
     * Bound in setUp; its stream server is stopped in tearDown whether or not a test started it.
     */
    private DiscLinkServerService server;
    /**
     * Set from inside start()'s wait condition, so it stays null until the activity has created
     * the tab.
     */
    private AudioCdPlayerFragment player;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Committed before any launch, so the activity sees the flag when it starts.
        app.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).edit().putBoolean("ONBOARD_DONE", true).commit();
        server = bindServices(app);
        cd = tmp.newFolder("cd");
        // The two tracks have different lengths so the rows can tell them apart: 3 s and 2 s show
        // as 0:03 and 0:02.
        wav(new File(cd, "01.wav"), 3);
        wav(new File(cd, "02.wav"), 2);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Cleared first so that album data written by one test never reaches the lookup of the
        // next.
        System.clearProperty(IxdaVanInfo.DATA_FILE);
        server.stopStreamServer(true);
        if (controller != null) controller.pause().stop().destroy();
        StandInDrive.unplug(app);
        // Gives background threads time to wind down before the next test starts.
        runFor(300);
    }

    // --- helpers

    /** The phone's primary storage volume, and the services the tabs bind to as on a device; returns the disc server. */
    static DiscLinkServerService bindServices(Application app) {
        AppHost.phoneStorage();
        return AppHost.bind(DiscLinkServerService.class);
    }

    /** A 44.1 kHz 16-bit stereo WAV of the given seconds. */
    static File wav(File file, int seconds) throws IOException {
        // 44100 frames × 2 channels × 2 bytes = 176400 bytes a second, so 3 s gives 529200 bytes
        // of PCM.
        byte[] pcm = new byte[seconds * 176400];
        // A byte ramp that steps by seconds, so files of different lengths hold different data;
        // the cast wraps each value to the byte range.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (i * seconds);
        return Wav.write(file, pcm);
    }

    /** The album data file of the lookup stand-in: one album per title, tracks of 3 and 2 s. */
    private void albums(String... titles) throws IOException {
        // An 8×8 cover filled with opaque red, 0xffff0000, which the single-match test reads back
        // at pixel (4, 4).
        Bitmap cover = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        cover.eraseColor(0xffff0000);
        try (FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "cover.png"))) {
            cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder json = new StringBuilder("[");
        for (String title : titles) {
            // The comma is added only once the builder holds more than the opening bracket. For
            // "Blue", "Green" this yields two album objects: Blue with tracks "Blue One" (3 s) and
            // "Blue Two" (2 s), then Green likewise. Titles go into the JSON text unchanged.
            json.append(json.length() > 1 ? "," : "").append("{\"title\":\"").append(title).append("\",\"artist\":\"Band\",\"cover\":\"cover.png\",")
                    .append("\"tracks\":[{\"title\":\"").append(title).append(" One\",\"seconds\":3},{\"title\":\"").append(title).append(" Two\",\"seconds\":2}]}");
        }
        File data = new File(tmp.getRoot(), "albums.json");
        Files.write(data.toPath(), json.append("]").toString().getBytes("UTF-8"));
        // The lookup reads the data file named by this property.
        System.setProperty(IxdaVanInfo.DATA_FILE, data.getPath());
    }

    /** Starts the app with the CD and waits for the track list and autoplay. */
    private void start() throws InterruptedException {
        controller = launch(cd.getPath());
        // player is assigned inside the condition, so after the wait it refers to the tab that was
        // checked. That tab has two track items and a bound service that is playing, all within 30
        // s.
        assertTrue(runUntil(() -> (player = controller.get().getPlayerFragment()) != null && player.trackItems != null
                && player.trackItems.size() == 2 && player.audioService != null && player.audioService.isPlaying(), 30000));
    }

    /** Texts of each row the adapter of the list makes. */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        // Each row is built fresh with a null convertView, and its texts are joined with " / ".
        // For example, "01  Track 01 / 0:03 | Unknown artist" comes from two TextViews.
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts.add(String.join(" / ", texts(list.getAdapter().getView(i, null, list))));
        return texts;
    }

    /**
     * Depth-first: a view's own text comes before its children's, in child order.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private String text(int id) {
        // Looks the id up in the CD tab's own view, not in the whole activity.
        return ((TextView) player.getView().findViewById(id)).getText().toString();
    }

    // --- the CD

    @Test
    public void insertedCdListsTocTracksAndPlaysTheFirst() throws Exception {
        start();
        assertEquals(Arrays.asList("01  Track 01 / 0:03 | Unknown artist", "02  Track 02 / 0:02 | Unknown artist"), rows(player.trackList));
        assertEquals("2 tracks", text(R.id.tvPlayerAlbumTrackCount));
        assertEquals(0, player.currentTrackIndex);
        // no album data: the lookup reports none
        assertTrue(runUntil(() -> app.getString(R.string.gn_noData).equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void transportControlsDriveTheService() throws Exception {
        start();
        AudioService service = player.audioService;
        // Autoplay is on after start(), so the first click pauses and the second resumes.
        player.playButton.performClick();
        assertFalse(service.isPlaying());
        player.playButton.performClick();
        assertTrue(service.isPlaying());

        player.nextButton.performClick();
        assertEquals(1, player.currentTrackIndex);
        // The track start comes from the disc controller, and the position must have reached it
        // after the skip.
        long second = player.getDiscController().getTrackStart(1);
        assertTrue(service.getSectorPosition() >= second);
        player.prevButton.performClick();
        assertEquals(0, player.currentTrackIndex);

        // Passing fromUser true makes the listener seek. The assertion reads progress 100 as 100
        // sectors past the first track's start, still before the second track.
        player.seekBarListener.onProgressChanged(player.seekBar, 100, true);
        assertTrue(service.getSectorPosition() >= player.getDiscController().getTrackStart(0) + 100 && service.getSectorPosition() < second);

        player.muteButton.performClick();
        assertTrue(player.muted);
        player.muteButton.performClick();
        assertFalse(player.muted);

        // The toggle switches between the large layout and the listing layout; the large title
        // joins number and name with one space.
        player.largeViewToggle.performClick();
        assertEquals(View.VISIBLE, player.getView().findViewById(R.id.layoutPlayerLargeType).getVisibility());
        assertEquals("01 Track 01", text(R.id.tvPlayerLargeViewTitle));
        player.largeViewToggle.performClick();
        assertEquals(View.VISIBLE, player.getView().findViewById(R.id.layoutPlayerListingType).getVisibility());
    }

    @Test
    public void notificationActionsAndMediaKeys() throws Exception {
        start();
        AudioService service = player.audioService;
        // The player notification is looked up by id 1234 in the shadow NotificationManager and
        // must carry four actions.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1234);
        assertNotNull(notification);
        assertEquals(4, notification.actions.length);

        // Each verb intent is delivered straight to onStartCommand: next moves the tab to track 1,
        // and play toggles the running playback to paused.
        service.onStartCommand(new Intent(ACTION + "next"), 0, 1);
        assertEquals(1, player.currentTrackIndex);
        service.onStartCommand(new Intent(ACTION + "play"), 0, 2);
        assertFalse(service.isPlaying());

        // a media button: RemoteControlReceiver opens the activity with the key, which broadcasts it to the player
        new RemoteControlReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)));
        // Robolectric records started activities instead of running them, so the intent the
        // receiver started is fed back to the running activity as a new intent.
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        runFor(200);
        // Previous from track 1 returns to track 0, and playback is running again after the
        // earlier pause.
        assertEquals(0, player.currentTrackIndex);
        assertTrue(service.isPlaying());

        service.onStartCommand(new Intent(ACTION + "close"), 0, 3);
        assertFalse(service.isPlaying());
    }

    // --- album lookup

    @Test
    public void oneMatchFillsTitlesCoverAndRipper() throws Exception {
        albums("Blue");
        start();
        // The lookup finishes after start(), so the row is polled for up to 10 s; its title and
        // artist come from albums("Blue").
        assertTrue(runUntil(() -> rows(player.trackList).get(0).startsWith("01  Blue One / 0:03 | Band"), 10000));
        assertEquals("Blue", text(R.id.tvPlayerAlbumTitle));
        // The drawable must be a BitmapDrawable, and its centre pixel must equal the red written
        // by albums().
        Bitmap cover = ((BitmapDrawable) ((ImageView) player.getView().findViewById(R.id.ivPlayerCoverImage)).getDrawable()).getBitmap();
        assertEquals(0xffff0000, cover.getPixel(4, 4));
        // The lookup result also reaches the ripper tab's list, whose second row must name the
        // second track.
        RipperFragment ripper = findFragment(controller.get().getSupportFragmentManager(), RipperFragment.class);
        ListView ripperList = (ListView) find(ripper.getView(), ListView.class);
        assertTrue(rows(ripperList).get(1).contains("Blue Two"));
    }

    private static View find(View view, Class<?> type) {
        // Depth-first, returning the first match with the view itself included; null when there is
        // none.
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the choice dialog that several matches open. */
    private TrackListDialog choiceDialog() throws InterruptedException {
        // A one-element array, so the lambda can store the fragment it found.
        TrackListDialog[] dialog = new TrackListDialog[1];
        // Waits up to 10 s until the dialog fragment exists and has a view.
        assertTrue(runUntil(() -> (dialog[0] = findFragment(controller.get().getSupportFragmentManager(), TrackListDialog.class)) != null
                && dialog[0].getView() != null, 10000));
        return dialog[0];
    }

    @Test
    public void severalMatchesOpenTheChoiceDialog() throws Exception {
        albums("Blue", "Green");
        start();
        TrackListDialog dialog = choiceDialog();
        ListView list = dialog.getView().findViewById(R.id.dialog_listView_gn_info);
        // One row per album, as "artist - title", in data file order.
        assertEquals(Arrays.asList("Band - Blue", "Band - Green"), rows(list));
        // Clicking row 1 picks Green, and the tab then renames its second track "Green Two".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(runUntil(() -> rows(player.trackList).get(1).startsWith("02  Green Two"), 10000));
    }

    @Test
    public void dismissingTheChoiceDialogCachesTheTrackLengths() throws Exception {
        albums("Blue", "Green");
        start();
        TrackListDialog dialog = choiceDialog();
        // Dismissing without a choice must still store an entry under the disc's key in the album
        // cache.
        dialog.getView().findViewById(R.id.btnGnDelete).performClick();
        assertTrue(AlbumCache.getInstance(app).contains(player.getDiscController().getDiscKey()));
    }

    @Test
    public void aNewDiscKeepsOnePositionPoll() throws Exception {
        start();
        // Runs the steps of a new disc again on the same tab.
        player.setDiscMode(DiscMode.AUDIO_PLAY);
        player.connectAudioService();
        // Counts threads, not frames. A thread counts once if any frame of its stack belongs to an
        // inner class of the fragment, and only one such thread may be left.
        assertEquals(1, Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(AudioCdPlayerFragment.class.getName() + "$"))).count());
    }

    // --- the embedded file player

    @Test
    public void playsFilesAndContentUrisInTheEmbeddedPlayer() throws Exception {
        start();
        File song = wav(new File(tmp.newFolder("Music"), "song.wav"), 2);
        // A null explorer: the list is a plain local path.
        player.playFiles(new ArrayList<>(Arrays.asList(song.getPath())), null);
        PlayerFragment files = findFragment(player.getChildFragmentManager(), PlayerFragment.class);
        TextView title = files.getView().findViewById(R.id.tvPlayerAlbumTitle);
        // The embedded player takes over: it plays and shows the file name, while the CD layout is
        // hidden and the CD service stops.
        assertTrue(runUntil(() -> files.isServicePlaying() && title.getText().toString().equals("song.wav"), 10000));
        assertTrue(files.isVisible());
        assertEquals(View.GONE, player.getView().findViewById(R.id.layout_audio_cd_player).getVisibility());
        assertFalse(player.audioService.isPlaying());

        // Paused before switching to a content Uri, which must start playback again.
        files.pausePlayback();
        assertFalse(files.isServicePlaying());
        // A content Uri for a file in the app's files directory, built by Utils.
        Uri uri = Utils.getUriForFile(app, wav(new File(app.getFilesDir(), "tune.wav"), 2));
        player.playUris(new ArrayList<>(Arrays.asList(uri)), null);
        assertTrue(runUntil(() -> files.isServicePlaying() && title.getText().toString().equals("tune.wav"), 10000));
        // the track ends after its 2 s and the player goes on with the first of the list again
        runFor(2200);
        // After 2.2 s the 2 s track has ended, and playback must be running again.
        assertTrue(runUntil(files::isServicePlaying, 5000));
        // one progress updater is left of the three tracks
        assertTrue(runUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof PlayerFragment.ProgressUpdater).count() == 1, 3000));

        // a local file name with a lone percent sign
        File percent = wav(new File(tmp.getRoot(), "100% tune.mp3"), 2);
        // The file holds WAV data under an .mp3 name. A lone '%' is not a valid percent-escape, so
        // the title must show the name unchanged rather than in any decoded form.
        player.playFiles(new ArrayList<>(Arrays.asList(percent.getPath())), null);
        assertTrue(runUntil(() -> files.isServicePlaying() && title.getText().toString().equals("100% tune.mp3"), 10000));
    }
}
