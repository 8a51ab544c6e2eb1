package app.disc3;

import static host.AppHost.findFragment;
import static host.AppHost.launch;
import static host.AppHost.runFor;
import static host.AppHost.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import app.audio.playback.DiscController;
import app.cache.BurnTrackList;
import drive.atapi.CommandService;
import drive.atapi.TableOfContents;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;
import kr.co.obbelix.disclink.platinum.audioburner.AudioPcmEncoder;
import kr.co.obbelix.disclink.platinum.audiocdripper.PcmToFlacEncoder;
import kr.co.obbelix.disclink.platinum.audiocdripper.PcmToMp3Encoder;
import metadata.TrackInfo;
import standin.StandInDrive;
import testdata.Wav;

/** The audio-CD burner tab over the stand-in drive: picking WAV, FLAC and MP3 files, the list, burning a blank CD-R. */
@RunWith(RobolectricTestRunner.class)
public class BurnerAudioCDFragmentTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ActivityController<ContainerActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).edit().putBoolean("ONBOARD_DONE", true).commit();
        // Granted before any launch, covering both the newer audio permission and the older
        // storage one.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws InterruptedException {
        if (controller != null) controller.pause().stop().destroy();
        StandInDrive.unplug(app);
        BurnTrackList.getInstance(app).clear();
        runFor(500);
    }

    /** The file decoded to CD audio, as the burner decodes it. */
    static byte[] decode(File file) {
        try {
            File pcm = File.createTempFile("decoded", ".pcm");
            // Decodes into a temp file with the burner's encoder; the bytes returned are what the
            // disc is compared against.
            new AudioPcmEncoder(null).encode(file.getPath(), pcm.getPath());
            byte[] bytes = Files.readAllBytes(pcm.toPath());
            pcm.delete();
            return bytes;
        } catch (IOException e) {
            // I/O failures surface unchecked, so callers inside assertions need no handling.
            throw new IllegalStateException(e);
        }
    }

    /** CD audio (44.1 kHz 16-bit stereo, little-endian) of a tone. */
    private static byte[] tone(double seconds, int hz) {
        // 44100 frames a second at 4 bytes each: 2.5 s gives 110250 frames, or 441000 bytes, with
        // the frame count truncated by the int cast.
        ByteBuffer b = ByteBuffer.allocate((int) (44100 * seconds) * 4).order(ByteOrder.LITTLE_ENDIAN);
        // i counts 16-bit samples, so i / 2 is the frame index and both channels of a frame get
        // the same value; the amplitude of 8000 stays well inside the 16-bit range.
        for (int i = 0; b.hasRemaining(); i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * (i / 2) / 44100.0)));
        return b.array();
    }

    private static void wav(File file, byte[] pcm) throws IOException {
        Wav.write(file, pcm);
    }

    /** Encodes the PCM with the app's FLAC or MP3 encoder and moves the file into folder. */
    private File encode(byte[] pcm, String name, String ext, File folder) throws Exception {
        File raw = tmp.newFile(name + ".bin");
        Files.write(raw.toPath(), pcm);
        // The latch opens when the handler gets message 10 from the encoder, and the test waits up
        // to 60 s for it.
        CountDownLatch done = new CountDownLatch(1);
        HandlerThread thread = new HandlerThread("encoder");
        thread.start();
        Handler handler = new Handler(thread.getLooper()) {
            @Override public void handleMessage(Message msg) {
                if (msg.what == 10) done.countDown();
            }
        };
        TrackInfo track = new TrackInfo(0, "Tester", name, 0, "");
        // A disc controller with a fixed key, since no real disc is involved.
        DiscController disc = new DiscController(null) {
            @Override public String getDiscKey() { return "burner-test"; }
        };
        ArrayList<File> in = new ArrayList<>(Collections.singletonList(raw));
        // The output name has no extension; the encoded file is then expected at the temp root as
        // name plus ext, where the move below takes it.
        ArrayList<String> out = new ArrayList<>(Collections.singletonList(tmp.getRoot() + "/" + name));
        if (ext.equals("flac")) new PcmToFlacEncoder(handler, 16, track, app, disc).startEncoding(in, out, null);
        else new PcmToMp3Encoder(handler, 192, track, app, disc).startEncoding(in, out, null);
        assertTrue(done.await(60, TimeUnit.SECONDS));
        thread.quit();
        File file = new File(folder, name + "." + ext);
        Files.move(new File(tmp.getRoot(), name + "." + ext).toPath(), file.toPath());
        return file;
    }

    private static void click(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // The position also serves as the item id.
        list.performItemClick(row, position, position);
    }

    private static void clickName(FileSelectFragment picker, ListView list, String name) {
        // List positions are taken from the index in picker.items, so the two must line up; every
        // item with that name is clicked.
        for (int i = 0; i < picker.items.size(); i++) {
            if (picker.items.get(i).name.equals(name)) click(list, i);
        }
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds the row fresh and reads one of its TextViews.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private ContainerActivity startWithBlankCd() throws InterruptedException {
        controller = launch("blank-cdr");
        ContainerActivity activity = controller.get();
        // Waits until the activity has recognised the blank disc and switched to burner mode.
        assertTrue(runUntil(() -> activity.getDiscType() == DiscMode.BURNER, 20000));
        return activity;
    }

    /** Adds the named files of the storage's Music folder to the burner through the picker. */
    private static void pick(ContainerActivity activity, BurnerAudioCDFragment burner, String... names) throws InterruptedException {
        burner.rootView.findViewById(R.id.btnBurnerAdd).performClick();
        // The pauses let the dialog and its folder listing update between clicks.
        runFor(500);
        FileSelectFragment picker = (FileSelectFragment) activity.getSupportFragmentManager().findFragmentByTag("FileSelectDlg");
        ListView folders = picker.getView().findViewById(R.id.myExplorerListView);
        // Opens the first row, then Music within it.
        click(folders, 0);
        runFor(200);
        clickName(picker, folders, "Music");
        runFor(200);
        for (String name : names) clickName(picker, folders, name);
        picker.getView().findViewById(R.id.btnExplorerOK).performClick();
        runFor(200);
    }

    @Test
    public void burnsPickedFilesOntoBlankCdAsAudioTracks() throws Exception {
        ContainerActivity activity = startWithBlankCd();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        // b.flac and c.mp3, tones of 3.5 s and 1.5 s, are encoded first; a.wav is written once the
        // array exists.
        File[] files = {new File(music, "a.wav"), encode(tone(3.5, 523), "b", "flac", music), encode(tone(1.5, 660), "c", "mp3", music)};
        wav(files[0], tone(2.5, 440));

        BurnerAudioCDFragment burner = findFragment(activity.getSupportFragmentManager(), BurnerAudioCDFragment.class);
        pick(activity, burner, "a.wav", "b.flac", "c.mp3");

        // Whole seconds, truncated: 2.5, 3.5 and 1.5 s show as 0:02, 0:03 and 0:01.
        String[] lengths = {"0:02", "0:03", "0:01"};
        for (int i = 0; i < 3; i++) {
            // text1 holds the number and the file name without its extension.
            assertEquals((i + 1) + ". " + "abc".charAt(i), rowText(burner.listView, i, android.R.id.text1));
            assertTrue(rowText(burner.listView, i, android.R.id.text2).endsWith(lengths[i]));
        }
        // The total of 0:06 equals the sum of the shown whole seconds, 2 + 3 + 1, and is shown
        // next to the 80:00 capacity.
        assertEquals(app.getString(R.string.audiocd_burner_total, 3, "0:06", "80:00"), burner.totalView.getText().toString());

        burner.rootView.findViewById(R.id.btnBurnerStart).performClick();
        // Allows up to 120 s for the burn to finish.
        assertTrue(runUntil(() -> !burner.burning, 120000));
        assertEquals(app.getString(R.string.audiocd_burner_done), shadowOf(burner.progressDialog).getMessage().toString());

        StandInDrive drive = StandInDrive.current();
        assertTrue(drive.disc().isComplete());
        // Reinserting lets the command service read the written table of contents.
        drive.insert(drive.disc());
        CommandService service = activity.atapiService;
        TableOfContents toc = new TableOfContents(service.readTableOfContents().getData());
        assertEquals(3, toc.getLastTrack());
        for (int i = 0; i < 3; i++) {
            assertTrue(toc.isAudioTrack(i));
            // A track's length in sectors is the gap between its start and the next one's.
            int sectors = (int) (toc.getTrackStart(i + 1) - toc.getTrackStart(i));
            byte[] pcm = decode(files[i]);
            // One CD audio sector holds 2352 bytes and the last one is padded, so the count rounds
            // up: 441000 bytes would take 188 sectors.
            assertEquals((pcm.length + 2351) / 2352, sectors);
            // Arrays.copyOf pads the decoded PCM with zeros to whole sectors, so the padding on
            // the disc must be zeros as well.
            assertArrayEquals(Arrays.copyOf(pcm, sectors * 2352), service.readSector(toc.getTrackStart(i), sectors).getData());
        }
    }

    @Test
    public void titlesFileMissingFromMediaStoreByItsTitleTag() throws Exception {
        ContainerActivity activity = startWithBlankCd();
        File file = new File(Environment.getExternalStorageDirectory(), "Music/d.mid");
        file.getParentFile().mkdirs();
        // 64 zero bytes are enough, because the metadata retriever shadow answers with the tags
        // registered for this path.
        Files.write(file.toPath(), new byte[64]);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");

        BurnerAudioCDFragment burner = findFragment(activity.getSupportFragmentManager(), BurnerAudioCDFragment.class);
        pick(activity, burner, "d.mid");
        // The row title comes from the title tag, not from the file name.
        assertEquals("1. Song", rowText(burner.listView, 0, android.R.id.text1));
    }

    @Test
    public void refusesTracksLongerThanTheDisc() throws Exception {
        ContainerActivity activity = startWithBlankCd();
        BurnerAudioCDFragment burner = findFragment(activity.getSupportFragmentManager(), BurnerAudioCDFragment.class);
        File file = new File(tmp.getRoot(), "long.wav");
        wav(file, tone(1, 440));
        // 80 × 60 + 1 = 4801 s, one second over the 80:00 capacity; the track goes straight into
        // the shared list without using the picker.
        BurnTrackList.getInstance(app).addTracks(Collections.singletonList(new app.model.BurnItem("long", "x", 80 * 60 + 1, file.getPath(), 0)));
        bus.BusProvider.getInstance().post(true);

        burner.rootView.findViewById(R.id.btnBurnerStart).performClick();
        runFor(500);
        assertEquals(app.getString(R.string.audiocd_burner_too_long), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The refusal leaves the burner idle and writes no track to the disc.
        assertTrue(!burner.burning && StandInDrive.current().disc().getTrackStarts().length == 0);
    }
}
