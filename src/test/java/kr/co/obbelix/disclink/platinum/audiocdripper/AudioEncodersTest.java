package kr.co.obbelix.disclink.platinum.audiocdripper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import album.AlbumCache;
import app.audio.playback.DiscController;
import app.audio.ripping.WavExporter;
import kr.co.obbelix.disclink.platinum.audioburner.AudioPcmEncoder;
import metadata.AlbumInfo;
import metadata.TrackInfo;
import testdata.Wav;

/** Rips a track of raw CD audio to WAV, FLAC, MP3 and M4A and decodes the files back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioEncodersTest {
    private static final String DISC = "disc-key";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<int[]> messages = Collections.synchronizedList(new ArrayList<>());
    private final CountDownLatch done = new CountDownLatch(1);
    private final TrackInfo track = new TrackInfo(0, "The Artist", "First Song", 2, "");
    private final DiscController disc = new DiscController(null) {
        @Override public String getDiscTitle() { return DISC; }
    };
    private Handler handler;
    private byte[] pcm;
    private File ripped;

    @Before
    public void setUp() throws Exception {
        HandlerThread thread = new HandlerThread("encoder");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override public void handleMessage(Message msg) {
                messages.add(new int[] {msg.what, msg.arg1, msg.arg2});
                if (msg.what == 10) done.countDown();
            }
        };
        pcm = tone(44100, 2, 2);
        ripped = new File(tmp.getRoot(), "1.bin");
        Files.write(ripped.toPath(), pcm);
        AlbumInfo album = new AlbumInfo();
        album.title = "The Album";
        album.cover = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        album.cover.eraseColor(Color.RED);
        AlbumCache.getInstance(context).saveAlbum(DISC, album);
    }

    /** 16-bit little-endian samples of a 440 Hz tone. */
    static byte[] tone(int rate, int channels, int seconds) {
        ByteBuffer b = ByteBuffer.allocate(rate * channels * 2 * seconds).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; b.hasRemaining(); i++)
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * (i / channels) / rate)));
        return b.array();
    }

    private ArrayList<File> input() {
        return new ArrayList<>(Collections.singletonList(ripped));
    }

    private ArrayList<String> output() {
        return new ArrayList<>(Collections.singletonList(tmp.getRoot() + "/01 First Song"));
    }

    /** Checks progress, format and tags of the encoded file and returns it decoded to CD audio. */
    private byte[] encodedBack(String ext) throws Exception {
        assertTrue(done.await(60, TimeUnit.SECONDS));
        int total = -1;
        for (int[] m : messages) {
            if (m[0] == 7) assertEquals(pcm.length + 44, m[2]);
            if (m[0] == 8) total = m[1];
        }
        assertEquals(pcm.length, total);
        File file = new File(tmp.getRoot(), "01 First Song." + ext);
        AudioFile audio = AudioFileIO.read(file);
        assertEquals(44100, audio.getAudioHeader().getSampleRateAsNumber());
        String channels = audio.getAudioHeader().getChannels();
        assertTrue(channels, channels.equals("2") || channels.endsWith("Stereo"));
        assertEquals(2.0, audio.getAudioHeader().getPreciseTrackLength(), 0.1);
        assertEquals("The Artist", audio.getTag().getFirst(FieldKey.ARTIST));
        assertEquals("First Song", audio.getTag().getFirst(FieldKey.TITLE));
        assertNotNull(audio.getTag().getFirstArtwork());
        File decoded = new File(tmp.getRoot(), "decoded.pcm");
        new AudioPcmEncoder(null).encode(file.getPath(), decoded.getPath());
        return Files.readAllBytes(decoded.toPath());
    }

    @Test
    public void ripsToFlac() throws Exception {
        new PcmToFlacEncoder(handler, 16, track, context, disc).startEncoding(input(), output(), null);
        assertArrayEquals(pcm, encodedBack("flac"));
    }

    @Test
    public void ripsToMp3() throws Exception {
        new PcmToMp3Encoder(handler, 192, track, context, disc).startEncoding(input(), output(), null);
        assertEquals(pcm.length, encodedBack("mp3").length, 2048 * 4);
    }

    @Test
    public void ripsToM4a() throws Exception {
        new PcmToM4aEncoder(handler, 128, track, context, disc).startEncoding(input(), output(), null);
        assertEquals(pcm.length, encodedBack("m4a").length, 2048 * 4);
    }

    @Test
    public void reripToWavReplacesTheFile() throws Exception {
        for (int i = 0; i < 2; i++) {
            Files.write(ripped.toPath(), pcm);
            new WavExporter(null).export(input(), output(), null);
        }
        assertEquals(44 + pcm.length, new File(tmp.getRoot(), "01 First Song.wav").length());
    }

    @Test
    public void decodesWavToCdAudio() throws Exception {
        byte[] mono = tone(22050, 1, 1);
        File in = Wav.write(tmp.newFile("mono.wav"), mono, 22050, 1);
        File out = new File(tmp.getRoot(), "mono.pcm");
        new AudioPcmEncoder(null).encode(in.getPath(), out.getPath());
        assertEquals(44100 * 4, out.length(), 64 * 4);
    }
}
