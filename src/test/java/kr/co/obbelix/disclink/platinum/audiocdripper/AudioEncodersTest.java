/*
 * Encodes two seconds of a 440 Hz stereo tone with the FLAC, MP3 and M4A rippers and the WAV
 * exporter, then reads each result back with jaudiotagger and decodes it with AudioPcmEncoder to
 * compare it with the source. setUp writes the raw samples as 1.bin and starts a handler thread
 * that records every message. It also saves an album with an 8 by 8 red cover under the key the
 * overridden DiscController returns, so the encoders can find artwork and tags. Code 10 ends a run
 * and releases the latch the tests wait on.
 */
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
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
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
    /**
     * The handler thread fills this list while the test thread reads it, so it is synchronized;
     * reads happen only after done.await, which orders them after the writes.
     */
    private final List<int[]> messages = Collections.synchronizedList(new ArrayList<>());
    private final CountDownLatch done = new CountDownLatch(1);
    private final TrackInfo track = new TrackInfo(0, "The Artist", "First Song", 2, "");
    /**
     * getDiscKey returns DISC, the key setUp saves the album under, so lookups by this controller
     * reach that album.
     */
    private final DiscController disc = new DiscController(null) {
        @Override public String getDiscKey() { return DISC; }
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
        // 44100 Hz × 2 channels × 2 bytes × 2 s = 352800 bytes of PCM.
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
        // Index i advances once per 16-bit value, so i / channels is the frame number and both
        // channels of a frame get the same sample; the loop stops when the buffer is full.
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
        // Code 7 must carry pcm.length + 44 in arg2, and the last code 8 must carry the raw length
        // in arg1; if no code 8 arrives, total stays -1 and the check below fails.
        for (int[] m : messages) {
            if (m[0] == 7) assertEquals(pcm.length + 44, m[2]);
            if (m[0] == 8) total = m[1];
        }
        assertEquals(pcm.length, total);
        File file = new File(tmp.getRoot(), "01 First Song." + ext);
        AudioFile audio = AudioFileIO.read(file);
        assertEquals(44100, audio.getAudioHeader().getSampleRateAsNumber());
        String channels = audio.getAudioHeader().getChannels();
        // Accepts either a channel count of 2 or a description ending in Stereo.
        assertTrue(channels, channels.equals("2") || channels.endsWith("Stereo"));
        assertEquals(2.0, audio.getAudioHeader().getPreciseTrackLength(), 0.1);
        assertEquals("The Artist", audio.getTag().getFirst(FieldKey.ARTIST));
        assertEquals("First Song", audio.getTag().getFirst(FieldKey.TITLE));
        assertNotNull(audio.getTag().getFirstArtwork());
        File decoded = new File(tmp.getRoot(), "decoded.pcm");
        // Decodes the encoded file back to raw CD audio so it can be compared with pcm.
        new AudioPcmEncoder(null).encode(file.getPath(), decoded.getPath());
        return Files.readAllBytes(decoded.toPath());
    }

    @Test
    public void ripsToFlac() throws Exception {
        new PcmToFlacEncoder(handler, 16, track, context, disc).startEncoding(input(), output(), null);
        // FLAC is lossless, so the decoded bytes must equal the source exactly.
        assertArrayEquals(pcm, encodedBack("flac"));
    }

    @Test
    public void ripsToMp3() throws Exception {
        new PcmToMp3Encoder(handler, 192, track, context, disc).startEncoding(input(), output(), null);
        // Lossy output only has to match in length, within 2048 × 4 = 8192 bytes, which is 2048
        // stereo 16-bit frames.
        assertEquals(pcm.length, encodedBack("mp3").length, 2048 * 4);
    }

    @Test
    public void ripsToM4a() throws Exception {
        new PcmToM4aEncoder(handler, 128, track, context, disc).startEncoding(input(), output(), null);
        assertEquals(pcm.length, encodedBack("m4a").length, 2048 * 4);
    }

    @Test
    public void reripToWavReplacesTheFile() throws Exception {
        // Rewrites the input before each of the two exports; a final size of exactly 44 +
        // pcm.length shows the second export replaced the file instead of appending to it.
        for (int i = 0; i < 2; i++) {
            Files.write(ripped.toPath(), pcm);
            new WavExporter(null).export(input(), output(), null);
        }
        assertEquals(44 + pcm.length, new File(tmp.getRoot(), "01 First Song.wav").length());
    }

    /** Starts an encoder on the handler with the inputs, output names and stream given. */
    interface Start { void run(Handler h, ArrayList<File> in, ArrayList<String> out, OutputStream card); }

    /**
     * Index 3 is the WAV exporter, and reportsFailedTracks relies on this order to leave it out of
     * the missing-folder case.
     */
    private final Start[] encoders = {
        (h, in, out, card) -> new PcmToMp3Encoder(h, 128, track, context, disc).startEncoding(in, out, card),
        (h, in, out, card) -> new PcmToFlacEncoder(h, 16, track, context, disc).startEncoding(in, out, card),
        (h, in, out, card) -> new PcmToM4aEncoder(h, 128, track, context, disc).startEncoding(in, out, card),
        (h, in, out, card) -> new WavExporter(h).export(in, out, card)};

    /** Runs the encoder on n equal tracks, written anew as in/1.bin, in/2.bin..., up to code 10; returns the codes sent. */
    private List<Integer> codes(Start encoder, int n, ArrayList<String> out, OutputStream card) throws Exception {
        ArrayList<File> in = new ArrayList<>();
        // The result of mkdir is ignored, so a second call within one test reuses the folder and
        // overwrites the numbered files.
        new File(tmp.getRoot(), "in").mkdir();
        for (int i = 1; i <= n; i++) in.add(Files.write(new File(tmp.getRoot(), "in/" + i + ".bin").toPath(), pcm).toFile());
        List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch end = new CountDownLatch(1);
        HandlerThread thread = new HandlerThread("codes");
        thread.start();
        // Each run gets its own handler thread and latch, so the shared messages list and done
        // latch are untouched; the thread is quit once code 10 has arrived.
        encoder.run(new Handler(thread.getLooper()) {
            @Override public void handleMessage(Message msg) {
                codes.add(msg.what);
                if (msg.what == 10) end.countDown();
            }
        }, in, out, card);
        assertTrue(end.await(60, TimeUnit.SECONDS));
        thread.quit();
        return codes;
    }

    /** Each format streams both tracks into the one card stream: it holds the same file twice. */
    @Test
    public void streamsEveryTrackToTheCard() throws Exception {
        ArrayList<String> names = new ArrayList<>(Arrays.asList(tmp.getRoot() + "/01", tmp.getRoot() + "/02"));
        for (Start encoder : encoders) {
            File card = tmp.newFile();
            codes(encoder, 2, names, new FileOutputStream(card));
            byte[] b = Files.readAllBytes(card.toPath());
            assertTrue(b.length > 1000);
            // Two identical tracks streamed back to back make both halves equal, and the size
            // floor keeps a near-empty stream from passing trivially.
            assertArrayEquals(Arrays.copyOf(b, b.length / 2), Arrays.copyOfRange(b, b.length / 2, b.length));
        }
    }

    /** A track that can't reach a full card, or can't be encoded as its folder is gone, is reported with code 15. */
    @Test
    public void reportsFailedTracks() throws Exception {
        ArrayList<String> gone = new ArrayList<>(Collections.singletonList(tmp.getRoot() + "/gone/01"));
        for (int i = 0; i < encoders.length; i++) {
            // Writes to /dev/full fail for lack of space, so every encoder must report code 15;
            // the never-created gone folder is tried only for indexes 0 to 2.
            assertTrue(String.valueOf(i), codes(encoders[i], 1, output(), new FileOutputStream("/dev/full")).contains(15));
            if (i < 3) assertTrue(String.valueOf(i), codes(encoders[i], 1, gone, null).contains(15));
        }
    }

    @Test
    public void decodesWavToCdAudio() throws Exception {
        byte[] mono = tone(22050, 1, 1);
        File in = Wav.write(tmp.newFile("mono.wav"), mono, 22050, 1);
        File out = new File(tmp.getRoot(), "mono.pcm");
        new AudioPcmEncoder(null).encode(in.getPath(), out.getPath());
        // One second of 22050 Hz mono must come out as 44100 stereo 16-bit frames, which is 176400
        // bytes, within 64 frames.
        assertEquals(44100 * 4, out.length(), 64 * 4);
    }
}
