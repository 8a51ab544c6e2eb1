package app.disc2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.documentfile.provider.DocumentFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.BackupEntry;
import app.server.DiscExplorer;
import drive.atapi.CommandResult;
import drive.atapi.CommandService;
import filesystem.Device;
import standin.StandInDrive;
import usb.UsbPermissionManager;

/** Data backup (BackupWriter) and the blank/rewritable checks (DiscMonitorThread) over the stand-in drive. */
@RunWith(RobolectricTestRunner.class)
public class DataBackupTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private StandInDrive drive;
    /**
     * The service the tests inspect the drive through; a burn may go through a wrapping service
     * instead.
     */
    private CommandService service;
    private File docs, big;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        drive = StandInDrive.plug(context);
        service = new CommandService(context);
        // docs/{a.txt, sub/{b.bin, c.bin}} and big.bin, written last on the disc, a whole number of 32 KiB chunks
        docs = tmp.newFolder("docs");
        File sub = new File(docs, "sub");
        sub.mkdir();
        random(new File(docs, "a.txt"), 5000, 1);
        random(new File(sub, "b.bin"), 40000, 2);
        random(new File(sub, "c.bin"), 2048, 3);
        // 65536 bytes is exactly two 32 KiB chunks.
        big = random(tmp.newFile("big.bin"), 65536, 4);
    }

    @After
    public void tearDown() {
        UsbPermissionManager.getInstance(context).clear();
        StandInDrive.unplug(context);
    }

    /** The drive's answer to TEST UNIT READY: not ready, tray open (02/3A/02). */
    private boolean trayOpen() {
        // Byte 13 of fixed-format sense data is the additional sense code qualifier; a 2 there
        // after a failed TEST UNIT READY is taken as the open tray.
        return !service.testUnitReady() && service.requestSense().getData()[13] == 2;
    }

    private static File random(File file, int size, long seed) throws IOException {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * Written from the slow source's read on a writer thread; volatile, so the test thread sees
     * the written value.
     */
    private static volatile Thread.State watchdog;
    /**
     * Raised by each trickle stream created and lowered on close; the first test expects 0 after
     * the burn, so every stream was closed.
     */
    private static int open;

    /** Hands out at most 1000 bytes a read, as a pipe does; a slow source first waits 1.5 s and notes the watchdog's state. */
    private static InputStream trickle(File file, boolean slow) {
        try {
            return new FilterInputStream(new FileInputStream(file)) {
                // Only the first read of a slow stream waits, because the flag is cleared before
                // the sleep.
                boolean waiting = slow;
                { open++; }

                @Override
                public void close() throws IOException {
                    open--;
                    super.close();
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    if (waiting) {
                        waiting = false;
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            // An interrupted sleep is turned into an I/O error, the form a stream
                            // reader can receive.
                            throw new InterruptedIOException();
                        }
                        // Scans every live thread for a run frame of an anonymous class
                        // BackupWriter$N, and records that thread's state while the read is
                        // stalled.
                        Thread.getAllStackTraces().forEach((thread, stack) -> {
                            for (StackTraceElement frame : stack) {
                                if (frame.getClassName().matches("app\\.disc2\\.BackupWriter\\$\\d+") && frame.getMethodName().equals("run")) {
                                    watchdog = thread.getState();
                                }
                            }
                        });
                    }
                    // Caps each read at 1000 bytes, so a 40000-byte file takes at least 40 reads.
                    return super.read(b, off, Math.min(len, 1000));
                }
            };
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A drive whose write at lba fails once with 2/04/08 (not ready, long write in progress), then runs then. */
    private CommandService busyAt(long lba, Runnable then) {
        return new CommandService(context) {
            // failed makes the failure happen only once, and busy counts the sense requests still
            // to be answered as busy.
            boolean failed;
            int busy;

            @Override
            public synchronized boolean writeData(long at, byte[] data, int blocks) {
                // Writes at other addresses, and any write after the first failure, go to the real
                // drive.
                if (at != lba || failed) return super.writeData(at, data, blocks);
                failed = true;
                busy = 2;
                // then runs before the failure is reported, for example to eject the disc while
                // the drive still answers busy.
                then.run();
                return false;
            }

            @Override
            public synchronized CommandResult requestSense() {
                // After two busy answers, the drive's own sense is returned again.
                if (busy == 0) return super.requestSense();
                busy--;
                byte[] sense = new byte[18];
                // Fixed-format sense: the sense key is at byte 2, the additional sense code at 12
                // and the qualifier at 13.
                sense[2] = 2;
                sense[12] = 4;
                sense[13] = 8;
                return new CommandResult(true, sense);
            }
        };
    }

    /** Checks the blank disc as the fragment does, burns the list through via and reads the closed disc back. */
    private DiscExplorer burn(StandInDrive.Disc blank, ArrayList<BackupEntry> list, CommandService via) throws InterruptedException {
        // 118 is the done message; the disc must also be closed and the tray open.
        assertEquals(Integer.valueOf(118), write(blank, list, via));
        assertTrue(blank.isComplete());
        assertTrue(trayOpen());

        // Reinserting the written disc lets a new DiscExplorer read its file system through the
        // plain service.
        drive.insert(blank);
        return new DiscExplorer(service);
    }

    /** Checks the blank disc and burns the list through via; returns the last message: 118 done, 119 failed, null none in 60 s. */
    private Integer write(StandInDrive.Disc blank, ArrayList<BackupEntry> list, CommandService via) throws InterruptedException {
        drive.insert(blank);
        DiscMonitorThread monitor = new DiscMonitorThread(service);
        // The blank must pass the same check the fragment makes and report a data size above 1 <<
        // 20 = 1048576 bytes.
        assertTrue(monitor.checkMedia(true, true));
        assertTrue(monitor.getDataSize() > 1 << 20);

        LinkedBlockingQueue<Integer> messages = new LinkedBlockingQueue<>();
        HandlerThread thread = new HandlerThread("backup");
        thread.start();
        // Every message's what is queued on the handler thread and taken off on the test thread.
        Handler handler = new Handler(thread.getLooper(), msg -> messages.add(msg.what));
        BackupWriter writer = new BackupWriter(via);
        writer.prepare(list, handler, "BACKUP");
        writer.startWrite();
        Integer what;
        // Progress messages are skipped. Each poll waits up to 60 s, so null means 60 s passed
        // with no message at all.
        do {
            what = messages.poll(60, TimeUnit.SECONDS);
        } while (what != null && what != 118 && what != 119);
        // The handler thread is quit on every outcome, timeout included.
        thread.quit();
        return what;
    }

    /** Each file and folder of dir is in node, with the same bytes. */
    private static void assertHolds(DiscExplorer explorer, Device node, File... files) {
        // The ".." entry is not counted, so the count must equal the number of source entries.
        int count = 0;
        for (Device d : node.children) {
            if (!d.getName().equals("..")) count++;
        }
        assertEquals(files.length, count);
        for (File file : files) {
            Device item = null;
            // Items are matched by name, so their order on the disc does not matter.
            for (Device d : node.children) {
                if (d.getName().equals(file.getName())) item = d;
            }
            assertNotNull(file.getName(), item);
            assertEquals(file.getName(), file.isFile(), item.isFile());
            if (file.isFile()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    // Reads the item's whole content off the disc into memory for the comparison.
                    explorer.writeItem(item, null, out);
                    assertArrayEquals(file.getName(), Files.readAllBytes(file.toPath()), out.toByteArray());
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            } else {
                // Folders recurse into their directory listing.
                assertHolds(explorer, item, file.listFiles());
            }
        }
    }

    @Test
    public void backsUpFilesAndFoldersOntoBlankDiscs() throws Exception {
        ArrayList<BackupEntry> list = new ArrayList<>();
        list.add(new BackupEntry(big.getPath()));
        list.add(new BackupEntry(docs.getPath()));
        // Paths first: big.bin, then the docs folder.
        DiscExplorer explorer = burn(StandInDrive.Disc.blank(0x1B), list, service);
        assertHolds(explorer, explorer.getRoot(), big, docs);

        // CD-R, the entries picked as DocumentFiles, read through streams that hand out less than asked as pipes do
        for (File file : new File[] {big, new File(docs, "a.txt"), new File(docs, "sub/b.bin"), new File(docs, "sub/c.bin")}) {
            // Only c.bin is slow, so its single 1.5 s stall happens during the burn.
            boolean slow = file.getName().equals("c.bin");
            // Each file's Uri gets a fresh trickle stream every time it is opened through the
            // content resolver.
            shadowOf(context.getContentResolver()).registerInputStreamSupplier(Uri.fromFile(file), () -> trickle(file, slow));
        }
        list = new ArrayList<>();
        // DocumentFiles this time, in the reverse order of the path run; the disc must still hold
        // the same tree.
        list.add(new BackupEntry(DocumentFile.fromFile(docs)));
        list.add(new BackupEntry(DocumentFile.fromFile(big)));
        explorer = burn(StandInDrive.Disc.blank(0x09), list, service);
        assertHolds(explorer, explorer.getRoot(), big, docs);
        assertEquals(0, open);
        // the 60 s watchdog sleeps between its checks while a slow source is read
        assertEquals(Thread.State.TIMED_WAITING, watchdog);
    }

    @Test
    public void writesChunkAgainOnceDriveIsReadyAndFailsOnOtherErrors() throws Exception {
        ArrayList<BackupEntry> list = new ArrayList<>();
        list.add(new BackupEntry(big.getPath()));
        list.add(new BackupEntry(docs.getPath()));
        // the first chunk of file data (after the 1312-block image) meets a busy drive
        DiscExplorer explorer = burn(StandInDrive.Disc.blank(0x1B), list, busyAt(1312, () -> {}));
        // After the busy answers the chunk is written again, and the disc holds every file.
        assertHolds(explorer, explorer.getRoot(), big, docs);
        // the disc is taken out while the drive is busy
        assertEquals(Integer.valueOf(119), write(StandInDrive.Disc.blank(0x1B), list, busyAt(16, drive::eject)));
        // a source that fails while it is read
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(Uri.fromFile(big), () -> new InputStream() {
            @Override
            public int read() throws IOException {
                // InputStream's default bulk read calls this single-byte read, so any read of the
                // stream throws.
                throw new IOException("card removed");
            }
        });
        // Replacing the path entry with a DocumentFile makes big.bin be read through the failing
        // stream.
        list.set(0, new BackupEntry(DocumentFile.fromFile(big)));
        assertEquals(Integer.valueOf(119), write(StandInDrive.Disc.blank(0x1B), list, service));
    }

    @Test
    public void refusesDiscThatIsNotBlank() throws Exception {
        DiscMonitorThread monitor = new DiscMonitorThread(service);
        // 100 random 2048-byte blocks are put as an image on a disc of type 0x09, the CD-R named
        // in the comment below.
        drive.insert(StandInDrive.Disc.image(random(tmp.newFile("disc.iso"), 100 * 2048, 5)).on(0x09));
        // The check refuses the disc and flags an error, while the drive still reports ready.
        assertFalse(monitor.checkMedia(true, true));
        assertTrue(monitor.hasError());
        assertTrue(monitor.isReady());
        // nor can a CD-R be erased: it is ejected
        assertFalse(monitor.checkDiscReady());
        assertTrue(trayOpen());
    }

    @Test
    public void erasesRewritableDiscToBlank() throws Exception {
        DiscMonitorThread monitor = new DiscMonitorThread(service);
        drive.insert(StandInDrive.Disc.image(random(tmp.newFile("disc.iso"), 100 * 2048, 5)).on(0x0A));
        // A written rewritable disc fails the blank check at first.
        assertFalse(monitor.checkMedia(true, true));
        // the steps of BurnerDataBackupFragment.startErase
        assertTrue(monitor.checkDiscReady());
        service.setLock(1);
        assertTrue(monitor.hasDisc());
        assertTrue(monitor.isDiscPresent());
        service.setLock(0);
        // After those steps the erased disc passes the blank check.
        assertTrue(monitor.checkMedia(true, true));
    }
}
