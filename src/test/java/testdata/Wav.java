/*
 * Builds a RIFF/WAVE file in memory, a 44-byte header followed by the samples, and writes it out
 * in one call.
 */
package testdata;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** Writes the tests' WAV files: 16-bit PCM behind a 44-byte header. */
public final class Wav {
    private Wav() {
    }

    public static File write(File file, byte[] pcm, int rate, int channels) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size excludes its own 8-byte header, hence 36 + data; for 44.1 kHz stereo the
        // byte rate is 176400 and the block align is 4.
        b.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) channels).putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2))
                .putShort((short) 16).put("data".getBytes()).putInt(pcm.length).put(pcm);
        Files.write(file.toPath(), b.array());
        return file;
    }

    /** CD audio: 44.1 kHz stereo. */
    public static File write(File file, byte[] pcm) throws IOException {
        return write(file, pcm, 44100, 2);
    }
}
