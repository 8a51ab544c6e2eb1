/*
 * Exercises GnAudioFile's extension check, its WAV path through the native reader and the
 * MediaPlayer it opens for an MP3. sourceInit has to run before the format getters and getData,
 * and returns 0 on success and 1 for a file it cannot open. After a failed init the getters and
 * getData give 0, and getData also gives 0 after sourceClose.
 */
package com.ixdavan.gnsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** GnAudioFile over the SDK's native WAV reader (stubs/native/gnmc_decoder, loaded from java.library.path). */
@RunWith(RobolectricTestRunner.class)
public class GnAudioFileTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void formatIsJudgedByExtensionOnly() {
    // The check ignores case and whatever path comes before the name, so .M4A counts.
    assertTrue(GnAudioFile.isFileFormatSupported("/music/Song.M4A"));
    assertTrue(GnAudioFile.isFileFormatSupported("a.mp3"));
    assertTrue(GnAudioFile.isFileFormatSupported("a.wav"));
    assertFalse(GnAudioFile.isFileFormatSupported("a.flac"));
    // A bare wav with no dot has no extension, and null is answered false rather than throwing.
    assertFalse(GnAudioFile.isFileFormatSupported("wav"));
    assertFalse(GnAudioFile.isFileFormatSupported(null));
  }

  @Test
  public void failedWavOpenIsReportedAsFailure() throws IOException {
    File bad = tmp.newFile("bad.wav");
    Files.write(bad.toPath(), new byte[] {1, 2, 3});
    GnAudioFile audio = new GnAudioFile(bad);
    assertEquals(1, audio.sourceInit());
    assertEquals(0, audio.samplesPerSecond());
    assertEquals(0, audio.getData(ByteBuffer.allocate(16), 16));
  }

  @Test
  public void wavPcmIsHandedOutInRequestedChunksThenClosedOnce() throws IOException {
    byte[] pcm = new byte[10000];
    for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) i;
    // A 44-byte WAV header for 16-bit stereo at 44100 Hz, with byte rate 44100 * 4 and block size
    // 4, then 10000 bytes holding the low byte of each index.
    ByteBuffer wav = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
    wav.putInt(0x46464952).putInt(36 + pcm.length).putInt(0x45564157).putInt(0x20746d66).putInt(16)
        .putShort((short) 1).putShort((short) 2).putInt(44100).putInt(44100 * 4).putShort((short) 4)
        .putShort((short) 16).putInt(0x61746164).putInt(pcm.length).put(pcm);
    File file = tmp.newFile("tone.wav");
    Files.write(file.toPath(), wav.array());

    GnAudioFile audio = new GnAudioFile(file);
    assertEquals(0, audio.sourceInit());
    assertEquals(44100, audio.samplesPerSecond());
    assertEquals(16, audio.sampleSizeInBits());
    assertEquals(2, audio.numberOfChannels());
    ByteBuffer out = ByteBuffer.allocate(pcm.length);
    ByteBuffer chunk = ByteBuffer.allocate(4096);
    // 10000 bytes asked for 4096 at a time arrive as 4096, 4096 and the remaining 1808, then 0;
    // each chunk's position tells how many bytes to append.
    for (long expected : new long[] {4096, 4096, 1808, 0}) {
      chunk.clear();
      assertEquals(expected, audio.getData(chunk, 4096));
      out.put(chunk.array(), 0, chunk.position());
    }
    assertArrayEquals(pcm, out.array());
    // Closing twice must not throw, and getData after close returns 0.
    audio.sourceClose();
    audio.sourceClose();
    assertEquals(0, audio.getData(chunk, 4096));
  }

  @Test
  public void safeModeCheckReleasesItsMediaPlayer() throws IOException {
    File mp3 = tmp.newFile("song.mp3");
    Files.write(mp3.toPath(), new byte[] {1, 2, 3});
    // Registers the file with Robolectric as a 1000 ms clip with no preparation delay, so a player
    // can load it despite its three bytes.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
    List<ShadowMediaPlayer> players = new ArrayList<>();
    // Collects the shadow of each MediaPlayer created while sourceInit runs.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    new GnAudioFile(mp3).sourceInit();
    assertEquals(1, players.size());
    // END is the state a MediaPlayer enters after release, so the single player made was released.
    assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
  }
}
