/*
 * Stand-in for the phone's media framework under Robolectric: Robolectric's MediaPlayer only plays
 * sources it has media information for. This gives it, for each data source the app opens (file
 * path, file descriptor, content or http URI), the real duration read from the file itself: WAV
 * from its header, other formats through jaudiotagger. File descriptors are traced back to their
 * file through /proc/self/fd (Linux).
 */
package host;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.jaudiotagger.audio.AudioFileIO;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class MediaHost {
    private MediaHost() {
    }

    /** From now on every MediaPlayer data source gets its duration from its file. */
    public static void install() {
        DataSource.setFileDescriptorTransform((fd, offset) -> pathOf(fd) + (offset == 0 ? "" : "@" + offset));
        // The 0 is the preparation delay, so prepare finishes at once, where a device's
        // MediaPlayer takes time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationOf(nameOf(source)), 0));
    }

    private static String nameOf(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The file an open descriptor refers to, read from /proc/self/fd/<n>. */
    private static String pathOf(FileDescriptor fd) {
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object unsafe = theUnsafe.get(null);
            long offset = (long) unsafeClass.getMethod("objectFieldOffset", Field.class)
                    .invoke(unsafe, FileDescriptor.class.getDeclaredField("fd"));
            int n = (int) unsafeClass.getMethod("getInt", Object.class, long.class).invoke(unsafe, fd, offset);
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + n)).toString();
        } catch (ReflectiveOperationException | IOException e) {
            return fd.toString();
        }
    }

    /** Duration in ms of the media named by a data source, 0 when it can't be read. */
    static int durationOf(String name) {
        try {
            byte[] data;
            if (name.startsWith("http:")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(name).openConnection();
                connection.setRequestProperty("hlds", "player");
                try (InputStream in = connection.getInputStream()) {
                    data = readAll(in);
                }
            } else if (name.startsWith("content:") || name.startsWith("file:")) {
                InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(name));
                data = readAll(in);
                try {
                    in.close();
                } catch (RuntimeException e) {
                    // Robolectric's ParcelFileDescriptor close needs java.io opened to it on JDK 17+
                }
            } else {
                data = Files.readAllBytes(Paths.get(name));
            }
            if (data.length > 44 && new String(data, 0, 4, "US-ASCII").equals("RIFF")) {
                return wavDuration(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
            }
            String suffix = name.substring(name.lastIndexOf('.'));
            File copy = File.createTempFile("media", suffix);
            try {
                Files.write(copy.toPath(), data);
                return (int) Math.round(AudioFileIO.read(copy).getAudioHeader().getPreciseTrackLength() * 1000);
            } finally {
                copy.delete();
            }
        } catch (Exception e) {
            // An unreadable source gets a 0 ms duration instead of the playback error a device's
            // MediaPlayer reports.
            return 0;
        }
    }

    /** Walks the RIFF chunks: data bytes * 1000 / byte rate of the fmt chunk. */
    private static int wavDuration(ByteBuffer wav) {
        int byteRate = 0;
        for (int pos = 12; pos + 8 <= wav.limit(); ) {
            String id = new String(new byte[]{wav.get(pos), wav.get(pos + 1), wav.get(pos + 2), wav.get(pos + 3)});
            int size = wav.getInt(pos + 4);
            if (id.equals("fmt ")) byteRate = wav.getInt(pos + 16);
            if (id.equals("data") && byteRate > 0) return (int) (size * 1000L / byteRate);
            pos += 8 + size + (size & 1);
        }
        return 0;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
