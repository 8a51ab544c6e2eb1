package app.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drive.atapi.CommandService;
import filesystem.Device;
import filesystem.DeviceVariant;
import filesystem.FileNode;
import kr.co.obbelix.disclink.platinum.service.DiscLinkServerService;
import standin.StandInDrive;
import usb.UsbPermissionManager;

/** Data discs made by genisoimage, read through DiscExplorer, DiscImageInputStream and HttpDiscServer over the stand-in drive. */
@RunWith(RobolectricTestRunner.class)
public class DiscServerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private StandInDrive drive;
    private File src;
    private byte[] song, clip;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        drive = StandInDrive.plug(context);
        src = tmp.newFolder("src");
        File music = new File(src, "Music Folder");
        new File(music, "Clips of 2024").mkdirs();
        // Fixed seeds 1, 2 and 3 give the same contents on every run; 70000 bytes span 35 sectors
        // of 2048 bytes, enough for the multi-sector skips and the truncation in
        // readErrorsFailTheCopyAndTheStream.
        song = write(new File(music, "Song With A Long Name.mp3"), 70000, 1);
        clip = write(new File(music, "Clips of 2024/clip.mp4"), 5000, 2);
        write(new File(src, "readme.txt"), 2048, 3);
    }

    @After
    public void tearDown() {
        UsbPermissionManager.getInstance(context).clear();
        StandInDrive.unplug(context);
    }

    private static byte[] write(File file, int size, long seed) throws IOException {
        byte[] b = new byte[size];
        new Random(seed).nextBytes(b);
        Files.write(file.toPath(), b);
        return b;
    }

    /** Makes an image of src with genisoimage and the given options, and puts it in the drive. */
    private DiscExplorer insert(String... options) throws IOException, InterruptedException {
        // Every call writes the same disc.iso, so a second insert in one test replaces the image
        // left by the first, including one the test has truncated.
        File image = new File(tmp.getRoot(), "disc.iso");
        ArrayList<String> cmd = new ArrayList<>(Arrays.asList("genisoimage", "-quiet", "-V", "DATA DISC", "-o", image.getPath()));
        cmd.addAll(Arrays.asList(options));
        cmd.add(src.getPath());
        // genisoimage must be on the PATH; start() throws if it is missing, and a non-zero exit
        // fails the test before the drive gets the image.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        drive.insert(StandInDrive.Disc.image(image));
        return new DiscExplorer(new CommandService(context));
    }

    /**
     * A directory gets a trailing slash and, when it has children, its own bracketed list; the ../
     * entries print bare because they have no children.
     */
    private static String names(Device dir) {
        StringBuilder s = new StringBuilder();
        for (Device d : dir.children) {
            s.append(d.getName()).append(d.isFile() ? "" : "/").append(d.children.isEmpty() ? "" : names(d)).append(' ');
        }
        return "[" + s.toString().trim() + "]";
    }

    private static Device child(Device dir, String name) {
        for (Device d : dir.children) {
            if (d.getName().equals(name)) return d;
        }
        return null;
    }

    private void listsAndCopies(DiscExplorer explorer, DiscExplorer.FileSystemType type) throws IOException {
        Device root = explorer.getRoot();
        assertEquals(type, DiscExplorer.fileSystemType);
        assertEquals("[../ Music Folder/[../ Clips of 2024/[../ clip.mp4] Song With A Long Name.mp3] readme.txt]", names(root));
        Device music = child(root, "Music Folder");
        // The folder size counts both nested files, 70000 + 5000 = 75000, and the delta lets it
        // fall anywhere from 70904 to 79096.
        assertEquals(song.length + clip.length, music.getSize(), 4096);

        File out = tmp.newFolder(type.name());
        explorer.copyItemToPath(child(music, "Song With A Long Name.mp3"), null, out.getPath(), context);
        assertArrayEquals(song, Files.readAllBytes(new File(out, "Song With A Long Name.mp3").toPath()));
        explorer.copyItem(music, null, out.getPath(), context);
        assertArrayEquals(song, Files.readAllBytes(new File(out, "Music Folder/Song With A Long Name.mp3").toPath()));
        assertArrayEquals(clip, Files.readAllBytes(new File(out, "Music Folder/Clips of 2024/clip.mp4").toPath()));

        // skips that leave the stream inside a sector, a read shorter than that offset, reads to the end
        DiscImageInputStream in = new DiscImageInputStream(explorer);
        in.open(child(music, "Song With A Long Name.mp3"));
        byte[] b = new byte[40000];
        int pos = 0;
        // Traced on the 70000-byte song: skip 100 and read 50 end at 150, read 4000 ends at 4150,
        // skip 3000 and read 40000 end at 47150, and the last 40000 request gets only the
        // remaining 22850.
        for (int[] step : new int[][] {{100, 50}, {0, 4000}, {3000, 40000}, {0, 40000}}) {
            assertEquals(step[0], in.skip(step[0]));
            pos += step[0];
            int n = readFully(in, b, step[1]);
            assertEquals(Math.min(step[1], song.length - pos), n);
            assertArrayEquals(Arrays.copyOfRange(song, pos, pos + n), Arrays.copyOf(b, n));
            pos += n;
        }
        assertEquals(-1, in.read(b, 0, 1));
    }

    private static int readFully(InputStream in, byte[] b, int want) throws IOException {
        int total = 0;
        for (int n; total < want && (n = in.read(b, total, want - total)) > 0; ) total += n;
        return total;
    }

    @Test
    public void listsAndCopiesJolietIso() throws Exception {
        listsAndCopies(insert("-J"), DiscExplorer.FileSystemType.ISO9660);
    }

    @Test
    public void listsAndCopiesUdf() throws Exception {
        listsAndCopies(insert("-udf"), DiscExplorer.FileSystemType.UDF);
    }

    @Test
    public void extractsByPathAndNothingForAPathNotOnTheDisc() throws Exception {
        DiscExplorer explorer = insert("-J");
        String path = explorer.extractToTempFile("/DATA DISC/Music Folder/Song With A Long Name.mp3", context);
        assertArrayEquals(song, Files.readAllBytes(new File(path).toPath()));
        assertThrows(FileNotFoundException.class, () -> explorer.extractToTempFile("/DATA DISC/Music Folder/Other.mp3", context));
    }

    /** A sector the drive cannot read fails the copy and the stream, on either file system. */
    @Test
    public void readErrorsFailTheCopyAndTheStream() throws Exception {
        for (String fs : new String[] {"-J", "-udf"}) {
            DiscExplorer explorer = insert(fs);
            Device file = child(child(explorer.getRoot(), "Music Folder"), "Song With A Long Name.mp3");
            // A UDF FileNode keeps its first extent relative to the partition, so the partition
            // offset is added to get the absolute sector; an ISO 9660 entry gives its sector
            // directly.
            int start = file instanceof FileNode ? ((FileNode) file).fileEntry.getExtents().get(0).location + explorer.getPartitionOffset() : file.getSector();
            File image = drive.disc().getFile();
            try (RandomAccessFile f = new RandomAccessFile(image, "rw")) {
                // Cutting the image right after the song's first sector leaves its other 34
                // sectors unreadable, so any read past the first 2048 bytes of the song must fail.
                f.setLength((start + 1) * 2048L);
            }
            drive.insert(StandInDrive.Disc.image(image));
            assertThrows(IOException.class, () -> explorer.copyItemToPath(file, null, tmp.newFolder().getPath(), context));
            DiscImageInputStream in = new DiscImageInputStream(explorer);
            in.open(file);
            assertThrows(IOException.class, () -> in.read(new byte[8192], 0, 8192));
        }
    }

    /** Data of a small file kept in its UDF file entry (ICB flags 3), as many UDF writers keep it. */
    @Test
    public void copiesAndStreamsAFileEmbeddedInItsEntry() throws Exception {
        byte[] tiny = write(new File(src, "tiny.txt"), 99, 4);
        DiscExplorer explorer = insert("-udf");
        File image = drive.disc().getFile();
        ByteBuffer disc = ByteBuffer.wrap(Files.readAllBytes(image.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Steps through whole 2048-byte sectors until one starts with the 16-bit value 0x105 and
        // holds, as the 64-bit value at byte 56, 99, the tiny file's length.
        int s = 0;
        while (disc.getShort(s) != 0x105 || disc.getLong(s + 56) != tiny.length) s += 2048;
        // All bits of the 16-bit field at byte 34 are kept except the low three, which become 3,
        // the flag value named in the comment on this test.
        disc.putShort(s + 34, (short) (disc.getShort(s + 34) & ~7 | 3));
        disc.putInt(s + 172, tiny.length);
        // The embedded bytes go at byte 176 plus the length stored at byte 168, after the 99
        // written into byte 172 as the data length.
        disc.position(s + 176 + disc.getInt(s + 168));
        disc.put(tiny);
        Files.write(image.toPath(), disc.array());

        Device file = child(explorer.getRoot(), "tiny.txt");
        File out = tmp.newFolder("out");
        explorer.copyItemToPath(file, null, out.getPath(), context);
        assertArrayEquals(tiny, Files.readAllBytes(new File(out, "tiny.txt").toPath()));
        DiscImageInputStream in = new DiscImageInputStream(explorer);
        in.open(file);
        byte[] b = new byte[200];
        // Skipping 9 of the 99 embedded bytes leaves 90, so the 200-byte request stops at 90 with
        // the slice from 9 to 99.
        assertEquals(9, in.skip(9));
        assertEquals(90, readFully(in, b, 200));
        assertArrayEquals(Arrays.copyOfRange(tiny, 9, 99), Arrays.copyOf(b, 90));
    }

    @Test
    public void udfWithABadLogicalVolumeDescriptorHasNoRoot() throws Exception {
        DiscExplorer explorer = insert("-udf");
        try (RandomAccessFile f = new RandomAccessFile(drive.disc().getFile(), "rw")) {
            // the anchor at sector 256 gives the main descriptor sequence; zero the LVD's sequence number
            f.seek(256 * 2048 + 20);
            int s = Integer.reverseBytes(f.readInt());
            // RandomAccessFile reads big-endian while the disc stores little-endian values, hence
            // reverseBytes; the loop walks one sector at a time until a sector begins with the
            // value 6.
            for (f.seek(s * 2048L); Short.reverseBytes(f.readShort()) != 6; f.seek(++s * 2048L)) ;
            f.seek(s * 2048L + 16);
            // Four zero bytes at offset 16 of that sector clear the 32-bit value; zero reads the
            // same in either byte order, so no reversal is needed.
            f.writeInt(0);
        }
        assertNull(explorer.getRoot());
    }

    @Test
    public void serverServiceTellsWhetherTheServerStarted() throws Exception {
        DiscExplorer explorer = insert("-J");
        DiscLinkServerService service = Robolectric.setupService(DiscLinkServerService.class);
        // Holding port 8081 on the loopback address keeps the service's server from binding there,
        // so startStreamServer must return false.
        try (ServerSocket taken = new ServerSocket(8081, 1, InetAddress.getLoopbackAddress())) {
            assertFalse(service.startStreamServer(explorer, false));
        }
        // Once the try block has closed the socket the same call succeeds, and the server is
        // stopped so the port is free again.
        assertTrue(service.startStreamServer(explorer, false));
        service.stopStreamServer(true);
    }

    private static HttpURLConnection get(String path, String range) throws IOException {
        StringBuilder url = new StringBuilder("http://127.0.0.1:8081/DiscLink");
        // Each segment is encoded alone so the slashes stay separators; URLEncoder writes spaces
        // as +, so DATA DISC goes out as DATA+DISC and the server must match it as a space.
        for (String part : path.split("/")) url.append('/').append(URLEncoder.encode(part, "utf-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        if (range != null) c.setRequestProperty("Range", range);
        return c;
    }

    private static byte[] body(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return out.toByteArray();
        }
    }

    @Test
    public void servesFilesWholeAndInRanges() throws Exception {
        HttpDiscServer server = new HttpDiscServer(insert("-J"));
        try {
            String path = "DATA DISC/Music Folder/Song With A Long Name.mp3";
            HttpURLConnection c = get(path, null);
            assertEquals(200, c.getResponseCode());
            assertEquals("audio/mpeg", c.getContentType());
            assertArrayEquals(song, body(c));

            // HTTP ranges include both ends, so 1000-4999 is 4000 bytes, the same as
            // copyOfRange(song, 1000, 5000).
            c = get(path, "bytes=1000-4999");
            assertEquals(206, c.getResponseCode());
            assertEquals("bytes 1000-4999/" + song.length, c.getHeaderField("Content-Range"));
            assertArrayEquals(Arrays.copyOfRange(song, 1000, 5000), body(c));

            // A range starting at 70000, one past the last byte, cannot be served: 416 with the
            // total size in Content-Range.
            c = get(path, "bytes=" + song.length + "-");
            assertEquals(416, c.getResponseCode());
            assertEquals("bytes */" + song.length, c.getHeaderField("Content-Range"));

            assertEquals(404, get("DATA DISC/readme", null).getResponseCode());
        } finally {
            server.stop();
        }
    }

    @Test
    public void servesTheWholeDiscAsOneFile() throws Exception {
        DiscExplorer explorer = insert("-udf");
        // a DVD-ROM's data area is whole 16-sector blocks; this one is 512 sectors
        File image = drive.disc().getFile();
        try (RandomAccessFile f = new RandomAccessFile(image, "rw")) {
            // Pads or cuts the image to exactly 512 sectors, 1048576 bytes, before it is
            // reinserted.
            f.setLength(512 * 2048);
        }
        drive.insert(StandInDrive.Disc.image(image).on(0x10));
        HttpDiscServer server = new HttpDiscServer(explorer);
        try {
            DeviceVariant disc = new DeviceVariant();
            disc.setName(explorer.getRoot().getName());
            assertEquals("DATA DISC.iso", disc.getName());
            HttpURLConnection c = get("DATA DISC/" + disc.getName(), null);
            assertEquals(200, c.getResponseCode());
            assertArrayEquals(Files.readAllBytes(image.toPath()), body(c));
        } finally {
            server.stop();
        }
    }
}
