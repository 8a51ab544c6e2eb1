/*
 * Drives the audio-CD classes through CommandService against StandInDrive, which is plugged with a
 * two-track disc made of random WAV files. Tests check the drive identity and USB permission, the
 * TOC and sector reads against the source PCM, a rip exported back to an identical WAV, and the
 * status reports with no disc, after eject and after the eject button. tearDown clears the
 * UsbPermissionManager singleton's session before unplugging, so each test opens a fresh one.
 */
package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.audio.playback.DiscController;
import app.audio.ripping.TocReader;
import app.audio.ripping.TrackRipper;
import app.audio.ripping.WavExporter;
import drive.atapi.CommandService;
import drive.atapi.DriveValues;
import drive.atapi.TrackRange;
import kr.co.obbelix.disclink.platinum.util.Utils;
import standin.StandInDrive;
import usb.UsbPermissionManager;
import testdata.Wav;

/** The audio-CD layer through CommandService over the stand-in drive. */
@RunWith(RobolectricTestRunner.class)
public class AudioCdDriveTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private StandInDrive drive;
    private CommandService service;
    private DiscController controller;
    private StandInDrive.Disc cd;
    private File[] wavs;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        File folder = tmp.newFolder("cd");
        // track 1: 50 sectors, track 2: 40 sectors of 2352 bytes
        wavs = new File[] {wav(new File(folder, "01.wav"), 50, 1), wav(new File(folder, "02.wav"), 40, 2)};
        cd = StandInDrive.Disc.audio(folder);
        // The drive is plugged and loaded before CommandService is built on it.
        drive = StandInDrive.plug(context).insert(cd);
        service = new CommandService(context);
        controller = new DiscController(service);
    }

    @After
    public void tearDown() {
        UsbPermissionManager.getInstance(context).clear();
        StandInDrive.unplug(context);
    }

    /**
     * Fixed seeds make the PCM repeatable and different per track.
     */
    private static File wav(File file, int sectors, long seed) throws IOException {
        byte[] pcm = new byte[sectors * 2352];
        new Random(seed).nextBytes(pcm);
        return Wav.write(file, pcm);
    }

    private byte[] pcm(int track) throws IOException {
        byte[] b = Files.readAllBytes(wavs[track].toPath());
        // Skips the 44-byte header before the PCM so the data compares with raw sector reads.
        return Arrays.copyOfRange(b, 44, b.length);
    }

    @Test
    public void readsInquiryIdentityOfTheDrive() {
        // The permission manager finds the plugged drive by itself and already has access.
        assertEquals(drive.device.getDeviceName(), UsbPermissionManager.getInstance(context).getDevice().getDeviceName());
        assertTrue(UsbPermissionManager.getInstance(context).hasPermission());
        String productId = controller.readDiscId(false);
        assertEquals("GPM2MK10", productId);
        assertTrue(Utils.isMediaProduct(productId));
        // Bytes 8 to 15 of INQUIRY data are the 8-character vendor identification.
        assertEquals("STANDIN ", new String(service.inquiry().getData(), 8, 8));
        // after the drive's session is dropped, the service opens it again
        UsbPermissionManager.getInstance(context).clear();
        assertTrue(service.inquiry().isSuccess());
    }

    @Test
    public void readsTocAndTrackPcm() throws IOException {
        assertTrue(controller.checkStatus(false));
        controller.loadToc();
        assertEquals(1, controller.getFirstTrack());
        assertEquals(2, controller.findLastAudioTrack());
        // Values are LBAs: the 40-sector file starts at 50 and the disc ends at 90; the disc key
        // adds the 150-frame offset to 0, 50 and 90.
        assertEquals(50, controller.getTrackStart(1));
        assertEquals(90, controller.getTrackStart(2));
        assertEquals("150 200 240", controller.getDiscKey());
        // DiscController.loadToc leaves the drive at the play speed, while TocReader below sets
        // the rip speed.
        assertEquals(new DriveValues().playSpeed, drive.getSpeed());
        // pcm(1) is the 40-sector file, read here from LBA 50.
        assertArrayEquals(pcm(1), service.readSector(50, 40).getData());
    }

    @Test
    public void ripsTrackIntoEqualWav() throws IOException {
        TocReader toc = new TocReader(service);
        toc.loadToc();
        assertEquals(new DriveValues().ripSpeed, drive.getSpeed());
        File dir = tmp.newFolder("rip");
        // Sectors 50 to 90 cover the 40-sector file, which the rip saves as 1.bin.
        TrackRange range = new TrackRange(1, toc.getTrackStart(1), toc.getTrackStart(2));
        TrackRipper ripper = new TrackRipper(service);
        ripper.prepare(new Handler(Looper.getMainLooper()), dir.getPath(), new Vector<>(Arrays.asList(range)));
        assertTrue(ripper.ripTrack(range));

        File bin = new File(dir, "1.bin");
        String dest = new File(dir, "track02").getPath();
        new WavExporter(null).export(new ArrayList<>(Arrays.asList(bin)), new ArrayList<>(Arrays.asList(dest)), null);
        // Byte-for-byte equality shows the exporter writes the same header and data as Wav.write.
        assertArrayEquals(Files.readAllBytes(wavs[1].toPath()), Files.readAllBytes(new File(dest + ".wav").toPath()));

        // onto a full disk the rip fails
        File full = tmp.newFolder("full");
        // Writing through /dev/full fails with no space left, so the test needs a host that has
        // that device.
        Files.createSymbolicLink(new File(full, "1.bin").toPath(), new File("/dev/full").toPath());
        // The same ripper is prepared again for the new folder.
        ripper.prepare(new Handler(Looper.getMainLooper()), full.getPath(), new Vector<>(Arrays.asList(range)));
        assertFalse(ripper.ripTrack(range));
    }

    @Test
    public void noDiscAndEjectButtonReachStatusChecks() {
        // Inserting null empties the tray: status fails, the drive reports busy and a disc error
        // is set.
        drive.insert(null);
        assertFalse(controller.refreshStatus());
        assertTrue(controller.isBusy());
        assertFalse(controller.checkStatus(false));
        assertTrue(controller.hasDiscError());

        drive.eject();
        assertFalse(controller.refreshStatus());
        assertTrue(controller.isBusy());

        drive.insert(cd);
        assertFalse(controller.isDiscReady());
        // The button press is reported once: isDiscReady is true on the next call and false again
        // after it.
        drive.pressEjectButton();
        assertTrue(controller.isDiscReady());
        assertFalse(controller.isDiscReady());
    }
}
