/*
 * Robolectric tests drive the CD Ripper tab of ContainerActivity against a disc folder of two
 * generated WAV tracks, optionally with an album data file for lookup. setUp marks onboarding
 * done, grants media permissions, prepares phone storage and binds the server and play services.
 * start then launches the activity, waits for the audio disc and switches the pager to the ripper
 * tab. chooseType and ripTo walk the start, type, option and folder dialogs in that order, and the
 * tests check files under external storage and notification 1234. tearDown stops the stream
 * server, destroys the activity, unplugs the drive and clears the data-file property, so every
 * test starts from a fresh disc.
 */
package app.disc3;

import static host.AppHost.bind;
import static host.AppHost.findFragment;
import static host.AppHost.launch;
import static host.AppHost.phoneStorage;
import static host.AppHost.runFor;
import static host.AppHost.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;
import kr.co.obbelix.disclink.platinum.audioburner.AudioPcmEncoder;
import kr.co.obbelix.disclink.platinum.musicinfo.IxdaVanInfo;
import kr.co.obbelix.disclink.platinum.service.AudioFilePlayService;
import kr.co.obbelix.disclink.platinum.service.DiscLinkServerService;
import standin.StandInDrive;
import testdata.Wav;

/** The CD Ripper tab in ContainerActivity with an audio CD of two tracks (2 s, 3 s) in the stand-in drive. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RipperFragmentTest {
    /**
     * Holds the disc folder, cover image, album JSON and decoded outputs; JUnit deletes it after
     * each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ActivityController<ContainerActivity> controller;
    private ContainerActivity activity;
    private RipperFragment ripper;
    /**
     * Raw PCM of each track, indexed from 0 for track 01, against which ripped and decoded output
     * is compared.
     */
    private byte[][] pcm;
    /**
     * Kept so tearDown can stop its stream server before the activity is destroyed.
     */
    private DiscLinkServerService server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the flag is already stored when start launches the
        // activity.
        app.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).edit().putBoolean("ONBOARD_DONE", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        phoneStorage(); // the phone's primary volume, which the Explorer tab names
        server = bind(DiscLinkServerService.class);
        bind(AudioFilePlayService.class);
    }

    @After
    public void tearDown() throws InterruptedException {
        // The stream server is stopped first, then the activity torn down, the drive unplugged and
        // the lookup property cleared so the next test without lookup finds no album; the final
        // runFor lets background work settle.
        server.stopStreamServer(true);
        if (controller != null) controller.pause().stop().destroy();
        StandInDrive.unplug(app);
        System.clearProperty(IxdaVanInfo.DATA_FILE);
        runFor(500);
    }

    // --- helpers


    /** CD audio (44.1 kHz 16-bit stereo) of a tone (with noise: an AAC encoder meets its bitrate), whole 2352-byte sectors long. */
    private static byte[] tone(int seconds, double hz, int noise) {
        // Seeded with the length in seconds, so each track's noise, and thus its bytes, is the
        // same on every run.
        java.util.Random random = new java.util.Random(seconds);
        // 2352 bytes per sector times 75 sectors per second is 176400 bytes per second (44100 Hz ×
        // 2 channels × 2 bytes), so 2 s gives 352800 bytes.
        ByteBuffer b = ByteBuffer.allocate(2352 * 75 * seconds).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; b.hasRemaining(); i++)
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * (i / 2) / 44100) + noise * random.nextGaussian()));
        return b.array();
    }

    private static void wav(File file, byte[] data) throws IOException {
        Wav.write(file, data);
    }

    /** Starts the app with the CD (and, with lookup, an album for it) and opens the ripper tab once its track list is filled. */
    private void start(boolean lookup) throws Exception {
        File cd = tmp.newFolder("cd");
        // Track 01 is a clean 440 Hz tone, track 02 a 660 Hz tone with noise 3000.
        pcm = new byte[][] {tone(2, 440, 0), tone(3, 660, 3000)};
        wav(new File(cd, "01.wav"), pcm[0]);
        wav(new File(cd, "02.wav"), pcm[1]);
        if (lookup) {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
            image.setRGB(3, 4, 0xff0000);
            javax.imageio.ImageIO.write(image, "png", new File(tmp.getRoot(), "cover.png"));
            File data = new File(tmp.getRoot(), "albums.json");
            // One album whose two track lengths, 2 and 3 seconds, match the generated tracks;
            // cover names the PNG written beside it.
            Files.write(data.toPath(), ("[{\"title\": \"Test Album\", \"artist\": \"The Band\", \"cover\": \"cover.png\", \"tracks\": ["
                    + "{\"title\": \"First Song\", \"seconds\": 2}, {\"title\": \"Second Song\", \"seconds\": 3}]}]").getBytes(StandardCharsets.UTF_8));
            // Cleared again in tearDown.
            System.setProperty(IxdaVanInfo.DATA_FILE, data.getPath());
        }
        controller = launch(cd.getPath());
        activity = controller.get();
        // Waits up to 30 s until the disc is ready and read as an audio CD.
        assertTrue(runUntil(() -> activity.discReady && activity.getDiscType() == DiscMode.AUDIO_PLAY, 30000));
        // Page index 2 of the pager is the ripper tab.
        pager(activity.getWindow().getDecorView()).setCurrentItem(2);
        // The lambda stores the fragment as it finds it; with lookup it also waits for "Test
        // Album" in the album title, so the tagging tests see the looked-up names.
        assertTrue(runUntil(() -> (ripper = findFragment(activity.getSupportFragmentManager(), RipperFragment.class)) != null && ripper.tracks != null
                && ripper.tracks.size() == 2 && (!lookup || "Test Album".contentEquals(ripper.albumTitleView.getText())), 20000));
    }

    /**
     * Depth-first search of the view tree for the first ViewPager; null when none is found.
     */
    private static ViewPager pager(View view) {
        if (view instanceof ViewPager) return (ViewPager) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewPager pager = pager(((ViewGroup) view).getChildAt(i));
            if (pager != null) return pager;
        }
        return null;
    }

    private View row(int track) {
        // Builds a fresh row from the adapter, so it reflects the current selection and done state
        // rather than a row on screen.
        return ripper.trackListView.getAdapter().getView(track, null, ripper.trackListView);
    }

    private void click(int track) {
        // Position and id are both the track index.
        ripper.trackListView.performItemClick(row(track), track, track);
    }

    /** Start button, file type (and the bitrate / bit depth choice, option 0: none) up to the output folder dialog. */
    private void chooseType(int type, int option, int optionOk) throws InterruptedException {
        // The pause lets the type dialog appear before its radio buttons are used.
        ripper.startButton.performClick();
        runFor(200);
        ((RadioButton) ripper.fileTypeDialog.findViewById(type)).setChecked(true);
        ripper.fileTypeDialog.findViewById(R.id.radioDialogRipperTypeSelect).performClick();
        // Option 0 means the chosen type asks for no second dialog, as with WAV; otherwise the
        // latest dialog is the bitrate or bit depth choice.
        if (option != 0) {
            Dialog options = ShadowDialog.getLatestDialog();
            ((RadioButton) options.findViewById(option)).setChecked(true);
            options.findViewById(optionOk).performClick();
        }
        runFor(200);
        assertTrue(ripper.folderDialog.isShowing());
    }

    /** Names the album, starts the rip, sees the app kept busy, and waits for the completion notification. */
    private void ripTo(String album) throws InterruptedException {
        ((EditText) ripper.folderDialog.findViewById(R.id.editRipperAlbumName)).setText(album);
        ripper.folderDialog.findViewById(R.id.btnRipperFolderOK).performClick();
        // The progress dialog shows as soon as OK is clicked, before any audio is read.
        assertTrue(ripper.progressDialog.isShowing());
        assertTrue(runUntil(() -> activity.busy, 10000));
        // Up to 60 s for encoding: done when the progress dialog has closed and notification 1234
        // carries the completion title.
        assertTrue(runUntil(() -> !ripper.progressDialog.isShowing()
                && app.getString(R.string.ripper_completed).equals(notificationTitle()), 60000));
    }

    private String notificationTitle() {
        // Returns null when nothing is posted under 1234 or it has no title, which the cancel test
        // relies on.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1234);
        CharSequence title = n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE);
        return title == null ? null : title.toString();
    }

    private static File ripped(String album, String name) {
        // An empty name gives the album folder itself, which the cancel test lists.
        return new File(Environment.getExternalStorageDirectory(), "DiscLink/" + album + "/" + name);
    }

    /** The file once its tags are written: format, tags and cover checked, its audio decoded back. */
    private AudioHeader checkTagged(File file, String title, int track) throws Exception {
        // Polls up to 20 s until the tag has artwork, since the file can exist before its tags are
        // written; any read error counts as not ready yet.
        assertTrue(file.getName(), runUntil(() -> {
            try {
                Tag tag = AudioFileIO.read(file).getTag();
                return tag != null && tag.getFirstArtwork() != null;
            } catch (Exception e) {
                return false;
            }
        }, 20000));
        AudioFile audio = AudioFileIO.read(file);
        assertEquals("The Band", audio.getTag().getFirst(FieldKey.ARTIST));
        assertEquals(title, audio.getTag().getFirst(FieldKey.TITLE));
        assertEquals(44100, audio.getAudioHeader().getSampleRateAsNumber());
        // Length in seconds is bytes / 176400, e.g. 352800 / 176400 = 2.0 for track 01, within 0.1
        // s.
        assertEquals(pcm[track].length / 176400.0, audio.getAudioHeader().getPreciseTrackLength(), 0.1);
        File decoded = tmp.newFile();
        // Decodes the file back to raw PCM; its size must lie within 8192 bytes (2048 stereo
        // 16-bit frames) of the source, allowing codec padding.
        new AudioPcmEncoder(null).encode(file.getPath(), decoded.getPath());
        assertEquals(pcm[track].length, decoded.length(), 2048 * 4);
        return audio.getAudioHeader();
    }

    // --- jobs

    /** Only the selected track is ripped, to WAV under its edited title; the progress and completion notifications show. */
    @Test
    public void ripsSelectedTrackToWavUnderEditedTitle() throws Exception {
        start(true);
        // Row titles are the two-digit track number, two spaces, then the looked-up title.
        assertEquals("01  First Song", row(0).<TextView>findViewById(R.id.tvRipperTrackTitle).getText().toString());
        click(1);
        // A long click opens the title edit dialog for track 02, which becomes the latest dialog.
        ripper.trackListView.getOnItemLongClickListener().onItemLongClick(ripper.trackListView, null, 1, 1);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editRipperTrackTitle)).setText("New: Title");
        edit.findViewById(R.id.btnDialogRipperTitleChange).performClick();

        chooseType(R.id.radioTypeWav, 0, 0);
        ((EditText) ripper.folderDialog.findViewById(R.id.editRipperAlbumName)).setText("My Album");
        ripper.folderDialog.findViewById(R.id.btnRipperFolderOK).performClick();
        // The progress notification is posted synchronously on OK, with a maximum of 100.
        Notification progress = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1234);
        assertNotNull(progress);
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertTrue(runUntil(() -> !ripper.progressDialog.isShowing()
                && app.getString(R.string.ripper_completed).equals(notificationTitle()), 60000));

        // The colon in "New: Title" becomes "-" in the file name, prefixed by "02 ".
        File wav = ripped("My Album", "02 New- Title.wav");
        byte[] bytes = Files.readAllBytes(wav.toPath());
        // Past the 44-byte WAV header the data equals the source PCM byte for byte.
        assertArrayEquals(pcm[1], Arrays.copyOfRange(bytes, 44, bytes.length));
        // The folder holds one file, so the unselected track 01 was not ripped.
        assertEquals(1, wav.getParentFile().list().length);
        // Track 02's row shows the done mark.
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.img_ripping_done).getVisibility());
    }

    /** FLAC 24-bit, MP3 320 kbit/s and M4A 192 kbit/s, each tagged with the looked-up artist, title and cover. */
    @Test
    public void ripsToFlacMp3AndM4a() throws Exception {
        start(true);
        click(0);
        chooseType(R.id.radioTypeFlac, R.id.radio24, R.id.radioDialogRipperBitdepthSelect);
        ripTo("Flac");
        assertEquals(24, checkTagged(ripped("Flac", "01 First Song.flac"), "First Song", 0).getBitsPerSample());

        ripper.collapseIfTv(); // a page change clears the done marks
        click(0);
        chooseType(R.id.radioTypeMp3, R.id.radio320, R.id.radioDialogRipperBitrateSelect);
        ripTo("Mp3");
        assertEquals(320, checkTagged(ripped("Mp3", "01 First Song.mp3"), "First Song", 0).getBitRateAsNumber());

        ripper.collapseIfTv();
        click(1);
        chooseType(R.id.radioTypeM4a, R.id.radio192, R.id.radioDialogRipperBitrateSelect);
        ripTo("M4a");
        long kbps = checkTagged(ripped("M4a", "02 Second Song.m4a"), "Second Song", 1).getBitRateAsNumber();
        // AAC bitrate drifts around the chosen 192 kbit/s, so a band from 150 to 240 is accepted.
        assertTrue(String.valueOf(kbps), kbps > 150 && kbps < 240);
    }

    /** The folder picked in the picker takes the files and stays the output folder for the next disc. */
    @Test
    public void choosesOutputFolder() throws Exception {
        start(false);
        // Created first so the picker lists it.
        File rips = new File(Environment.getExternalStorageDirectory(), "DiscLink/Rips");
        assertTrue(rips.mkdirs());
        click(0);
        chooseType(R.id.radioTypeWav, 0, 0);
        ripper.folderDialog.findViewById(R.id.btnFolderSelect).performClick();
        runFor(500);
        FileSelectFragment picker = (FileSelectFragment) activity.getSupportFragmentManager().findFragmentByTag("FileSelectDlg");
        int row = 0;
        while (!picker.items.get(row).name.equals("Rips")) row++;
        ListView list = picker.rootView.findViewById(R.id.myExplorerListView);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        picker.rootView.findViewById(R.id.btnExplorerOK).performClick();
        runFor(500);
        // The chosen folder, with a trailing slash, shows in the dialog and is saved under "path"
        // in the AudioCDRipperFragment preferences.
        assertEquals(rips.getPath() + "/", ripper.folderDialog.folderText.getText().toString());
        assertEquals(rips.getPath() + "/", app.getSharedPreferences("AudioCDRipperFragment", Context.MODE_PRIVATE).getString("path", null));
        ripTo("Album");
        // Without lookup a track is named by its number, a space, the burner_track text and the
        // two-digit number again.
        assertTrue(new File(rips, "Album/01 " + app.getString(R.string.burner_track) + "01.wav").isFile());

        // NODISC followed by updateContent reloads the tab as after a disc change, but the saved
        // folder stays.
        ripper.setDiscMode(DiscMode.NODISC);
        ripper.updateContent();
        click(0);
        chooseType(R.id.radioTypeWav, 0, 0);
        // The reopened dialog shows the saved folder as "/Rips", relative to external storage
        // rather than as the full path.
        assertEquals("/Rips", ripper.folderDialog.folderText.getText().toString());
    }

    /** Cancel stops the rip: no file, the progress notification is removed, no threads pile up meanwhile. */
    @Test
    public void cancelStopsRip() throws Exception {
        start(false);
        // Both tracks are selected, so the rip lasts long enough to cancel.
        ripper.selectAllCheck.performClick();
        chooseType(R.id.radioTypeWav, 0, 0);
        ((EditText) ripper.folderDialog.findViewById(R.id.editRipperAlbumName)).setText("Cancelled");
        ripper.folderDialog.findViewById(R.id.btnRipperFolderOK).performClick();
        assertNotNull(notificationTitle());
        // Started-thread count before cancelling; fewer than 20 new threads may start until the
        // rip has stopped.
        long threads = ManagementFactory.getThreadMXBean().getTotalStartedThreadCount();
        ripper.progressDialog.findViewById(R.id.btnDialogRipperProgressDialogCancel).performClick();
        // ripThread returns to null once the rip has ended.
        assertTrue(runUntil(() -> ripper.ripThread == null, 20000));
        runFor(500);
        threads = ManagementFactory.getThreadMXBean().getTotalStartedThreadCount() - threads;
        assertTrue(String.valueOf(threads), threads < 20);
        assertFalse(ripper.progressDialog.isShowing());
        assertNull(notificationTitle());
        String[] files = ripped("Cancelled", "").list();
        // The album folder is missing or empty.
        assertTrue(files == null || files.length == 0);
    }

    /** The completion notification still posts when the screen goes within its one-second wait. */
    @Test
    public void notificationPostsAfterScreenGoes() throws Exception {
        start(false);
        ripper.showNotification(app.getString(R.string.ripper_completed));
        controller.pause().stop().destroy();
        controller = null;
        // Waits up to 5 s, well past the one-second wait, with the activity already gone.
        assertTrue(runUntil(() -> app.getString(R.string.ripper_completed).equals(notificationTitle()), 5000));
    }

    /** Before it is attached the fragment takes a visibility hint; a disc change cancels its MP3 encoder too. */
    @Test
    public void unattachedFragmentTakesHintAndDiscChange() {
        // Never added to an activity, so these calls run with no context or views.
        RipperFragment bare = new RipperFragment();
        bare.setUserVisibleHint(true);
        // An encoder at 128 kbit/s with null arguments except the application; only its cancelled
        // flag is checked.
        bare.mp3Encoder = new kr.co.obbelix.disclink.platinum.audiocdripper.PcmToMp3Encoder(null, 128, null, app, null);
        bare.setDiscMode(DiscMode.NODISC);
        assertTrue(bare.mp3Encoder.cancelled);
    }
}
