/*
 * Stand-in for the USB optical drive (an MMC CD/DVD writer behind a USB mass-storage bridge),
 * which these machines don't have. plug() adds it to Robolectric's UsbManager with permission;
 * ShadowDriveConnection carries the bulk-only transfers to execute(), which answers the MMC
 * commands drive.atapi.CommandService sends from the disc in the tray: an image file, a folder
 * of WAV files (audio CD), or a blank CD-R/DVD+R/CD-RW/DVD+RW that records what is written.
 * The disc comes from the system property standin.disc (image path | WAV folder | blank-cdr |
 * blank-dvdr | rw | rw-cd | none) or from a test's insert().
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public final class StandInDrive {
    public static final String DISC_PROPERTY = "standin.disc";
    public static final String PRODUCT_ID_PROPERTY = "standin.productid";
    static final int CD_CAPACITY = 359849, DVD_CAPACITY = 2295104, PREGAP = 150;
    private static final int[] PROFILES = {0x1B, 0x1A, 0x10, 0x0A, 0x09, 0x08};
    private static final Set<Integer> NEEDS_DISC = Set.of(0x00, 0x04, 0x28, 0x2A, 0x35, 0x43, 0x51, 0x52, 0x5B, 0x5D, 0xA1, 0xAD, 0xBE);
    private static final byte[] NONE = new byte[0];
    private static StandInDrive current;

    public final UsbDevice device;
    private Disc disc;
    private boolean trayOpen, prevented, ejectPressed;
    private int senseKey, asc, ascq, speed;
    private int regionMask = 0xFF, regionChanges = 5;
    private String vendor = "STANDIN", product = "DVD-RW " + System.getProperty(PRODUCT_ID_PROPERTY, "GPM2MK10"), revision = "1.00";

    private StandInDrive(UsbDevice device) {
        this.device = device;
    }

    /**
     * Plugs a drive (class 8/6/0x50, bulk IN 0x81 + OUT 0x02) into the UsbManager with permission, with the disc
     * standin.disc names, and broadcasts USB_DEVICE_ATTACHED as Android does.
     */
    public static StandInDrive plug(Context context) {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbInterface intf = new UsbInterface(0, 0, "Bulk-Only", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 0x50);
        intf.setEndpoints(new Parcelable[] {in, out});
        UsbConfiguration config = new UsbConfiguration(1, null, 0x80, 250);
        config.setInterfaces(new Parcelable[] {intf});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1209, 0x0001, 0, 0, 0, "StandIn",
                "USB optical drive", "1.00", new UsbConfiguration[] {config}, "STANDIN0001",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "STANDIN0001";
                    }
                });
        current = new StandInDrive(device);
        current.disc = Disc.parse(System.getProperty(DISC_PROPERTY, "none"));
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        return current;
    }

    public static void unplug(Context context) {
        if (current == null) return;
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(current.device);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, current.device));
        current = null;
    }

    /** The drive plugged in as this device, or null. */
    public static StandInDrive of(UsbDevice device) {
        StandInDrive drive = current;
        return drive != null && device != null && drive.device.getDeviceName().equals(device.getDeviceName()) ? drive : null;
    }

    public static StandInDrive current() {
        return current;
    }

    /** Puts the disc in the tray (null: empty tray) and closes it. */
    public synchronized StandInDrive insert(Disc disc) {
        this.disc = disc;
        trayOpen = false;
        return this;
    }

    /** Opens the tray, as START STOP UNIT eject does: no disc until insert() or a load. */
    public synchronized StandInDrive eject() {
        trayOpen = true;
        return this;
    }

    /** The eject button: the next GET EVENT STATUS (media) reports EjectRequest once. */
    public synchronized void pressEjectButton() {
        ejectPressed = true;
    }

    public synchronized StandInDrive identify(String vendor, String product, String revision) {
        this.vendor = vendor;
        this.product = product;
        this.revision = revision;
        return this;
    }

    public synchronized Disc disc() {
        return disc;
    }

    /** The read speed the last SET CD SPEED asked for. */
    public synchronized int getSpeed() {
        return speed;
    }

    private byte[] fail(int key, int code, int qualifier) {
        senseKey = key;
        asc = code;
        ascq = qualifier;
        return null;
    }

    /** Executes one command block; returns the data-in answer (empty if none) or null for CHECK CONDITION. */
    synchronized byte[] execute(byte[] c, byte[] out) {
        int op = c[0] & 0xFF;
        if (op != 0x03) fail(0, 0, 0);
        Disc d = trayOpen ? null : disc;
        if (d == null && NEEDS_DISC.contains(op)) return fail(2, 0x3A, trayOpen ? 2 : 1);
        try {
            switch (op) {
                case 0xBB: // SET CD SPEED
                    // Only the read speed in bytes 2-3 is kept. The write speed in bytes 4-5 is
                    // ignored, and no transfer gets faster or slower.
                    speed = be(c, 2, 2);
                    return NONE;
                case 0x00: // TEST UNIT READY
                case 0x35: // SYNCHRONIZE CACHE: ends an SAO recording once the lead-out is reached
                // The MODE SELECT parameter list is ignored here; a real drive applies the mode
                // pages it carries.
                case 0x55: // MODE SELECT(10): the sector size of each WRITE tells data from audio
                case 0xFD: // vendor specific
                    if (op == 0x35 && d.cueLeadOut > 0 && d.leadOut >= d.cueLeadOut) d.close();
                    return NONE;
                case 0x03: { // REQUEST SENSE
                    byte[] r = new byte[18];
                    r[0] = 0x70;
                    r[2] = (byte) senseKey;
                    r[7] = 10;
                    r[12] = (byte) asc;
                    r[13] = (byte) ascq;
                    fail(0, 0, 0);
                    return r;
                }
                case 0x12: { // INQUIRY
                    byte[] r = new byte[96];
                    r[0] = 5;
                    r[1] = (byte) 0x80;
                    r[3] = 0x32;
                    r[4] = 91;
                    text(r, 8, vendor, 8);
                    text(r, 16, product, 16);
                    text(r, 32, revision, 4);
                    return r;
                }
                case 0x1B: // START STOP UNIT: [4] 2 eject, 3 load
                    if ((c[4] & 3) == 2) {
                        if (prevented) return fail(5, 0x53, 2);
                        trayOpen = true;
                    } else if ((c[4] & 3) == 3) trayOpen = false;
                    return NONE;
                case 0x1E: // PREVENT / ALLOW MEDIUM REMOVAL
                    prevented = (c[4] & 1) != 0;
                    return NONE;
                case 0x4A: { // GET EVENT STATUS NOTIFICATION, polled, media class
                    if ((c[1] & 1) == 0) return fail(5, 0x24, 0);
                    byte[] r = new byte[8];
                    r[1] = 6;
                    r[2] = 4;
                    r[3] = 0x10;
                    r[4] = (byte) (ejectPressed ? 1 : 0);
                    r[5] = (byte) ((trayOpen ? 1 : 0) | (disc != null ? 2 : 0));
                    ejectPressed = false;
                    return r;
                }
                case 0x46: { // GET CONFIGURATION: header + profile list feature
                    int profile = d == null ? 0 : d.profile;
                    byte[] r = new byte[12 + 4 * PROFILES.length];
                    put(r, 0, r.length - 4);
                    r[6] = (byte) (profile >> 8);
                    r[7] = (byte) profile;
                    r[10] = 3;
                    r[11] = (byte) (4 * PROFILES.length);
                    for (int i = 0; i < PROFILES.length; i++) {
                        r[13 + 4 * i] = (byte) PROFILES[i];
                        r[14 + 4 * i] = (byte) (PROFILES[i] == profile ? 1 : 0);
                    }
                    return r;
                }
                case 0x28: { // READ(10)
                    int lba = be(c, 2, 4), n = be(c, 7, 2);
                    if (d.audio()) return fail(5, 0x64, 0);
                    if (lba < 0 || lba + n > d.leadOut) return fail(5, 0x21, 0);
                    return d.read(lba, n);
                }
                case 0xBE: { // READ CD
                    int lba = be(c, 2, 4), n = be(c, 6, 3);
                    if (!d.audio()) return fail(5, 0x64, 0);
                    if (lba < 0 || lba + n > d.leadOut) return fail(5, 0x21, 0);
                    return d.read(lba, n);
                }
                case 0x43: return readToc(d, c);
                case 0x51: return discInformation(d);
                case 0x52: return trackInformation(d, c);
                case 0xAD: { // READ DISC STRUCTURE (DVD only): 0 physical format, 1 copyright
                    if (d.profile < 0x10) return fail(5, 0x30, 2);
                    if (c[7] == 1) return new byte[] {0, 6, 0, 0, 0, 0, 0, 0};
                    if (c[7] != 0) return fail(5, 0x24, 0);
                    byte[] r = new byte[2052];
                    r[0] = 8;
                    r[1] = 2;
                    r[4] = (byte) (d.profile == 0x10 ? 0x01 : d.profile == 0x1A ? 0x92 : 0xA1);
                    r[6] = (byte) (d.profile == 0x10 ? 1 : d.profile == 0x1A ? 4 : 2);
                    put(r, 8, 0x30000);
                    put(r, 12, 0x30000 + (d.status == 2 ? d.leadOut : d.capacity) - 1);
                    return r;
                }
                case 0xA4: { // REPORT KEY: format in [10] low 6 bits
                    int format = c[10] & 0x3F;
                    if (format == 63) return NONE;
                    if (format != 0 && format != 5 && format != 8) return fail(5, 0x6F, 0);
                    byte[] r = new byte[8];
                    r[1] = 6;
                    if (format == 8) {
                        int type = regionMask == 0xFF ? 0 : regionChanges > 1 ? 1 : regionChanges == 1 ? 2 : 3;
                        r[4] = (byte) (type << 6 | 4 << 3 | regionChanges);
                        r[5] = (byte) regionMask;
                        r[6] = 1;
                    }
                    return r;
                }
                case 0xA3: // SEND KEY: format 6 sets the drive region
                    if ((c[10] & 0x3F) != 6) return fail(5, 0x6F, 0);
                    if (regionChanges == 0) return fail(5, 0x6F, 5);
                    regionMask = out[4] & 0xFF;
                    regionChanges--;
                    return NONE;
                case 0x5D: // SEND CUE SHEET: 8-byte entries CTL/ADR, TNO, INDEX, form, SCMS, MIN, SEC, FRAME
                    d.cue = new ArrayList<>();
                    for (int i = 0; i + 8 <= out.length; i += 8) {
                        int lba = ((out[i + 5] & 0xFF) * 60 + (out[i + 6] & 0xFF)) * 75 + (out[i + 7] & 0xFF) - PREGAP;
                        int track = out[i + 1] & 0xFF;
                        if (track == 0xAA) d.cueLeadOut = lba;
                        else if (track >= 1 && track <= 99 && out[i + 2] == 1) d.cue.add(new int[] {lba, (out[i] >> 4) & 0x0F});
                    }
                    return NONE;
                case 0x2A: { // WRITE(10): 2048-byte data sectors, or 2352-byte audio sectors from LBA -150
                    int lba = be(c, 2, 4), n = be(c, 7, 2);
                    if (n == 0) return NONE;
                    int size = out.length / n;
                    if (d.capacity == 0 || (d.status == 2 && d.profile != 0x1A)) return fail(5, 0x30, 5);
                    if (d.status != 0 && size != d.sectorSize) return fail(5, 0x64, 0);
                    if (lba < (size == 2352 ? -PREGAP : 0) || lba + n > d.capacity) return fail(5, 0x21, 0);
                    d.write(lba, out, size);
                    return NONE;
                }
                case 0x5B: // CLOSE TRACK/SESSION: function 1 closes the track, 2 and up the session
                    if ((c[2] & 7) >= 2 && d.status == 1) d.close();
                    return NONE;
                case 0x04: // FORMAT UNIT
                case 0xA1: // BLANK
                    if (d.profile != 0x0A && d.profile != 0x1A) return fail(5, 0x30, 5);
                    d.erase();
                    return NONE;
                default:
                    return fail(5, 0x20, 0);
            }
        } catch (IOException e) {
            return fail(3, 0x11, 0);
        }
    }

    private byte[] readToc(Disc d, byte[] c) {
        int format = c[2] & 0x0F, first = Math.max(1, c[6] & 0xFF), n = d.tracks.size();
        boolean msf = (c[1] & 2) != 0;
        if (n == 0 || (format != 0 && format != 1)) return fail(5, 0x24, 0);
        List<int[]> entries = new ArrayList<>();
        for (int t = format == 1 ? 1 : first; t <= (format == 1 ? 1 : n); t++) {
            entries.add(new int[] {t, d.tracks.get(t - 1)[1], d.tracks.get(t - 1)[0]});
        }
        if (format == 0) entries.add(new int[] {0xAA, d.tracks.get(n - 1)[1], d.leadOut});
        byte[] r = new byte[4 + 8 * entries.size()];
        r[0] = (byte) ((r.length - 2) >> 8);
        r[1] = (byte) (r.length - 2);
        r[2] = 1;
        r[3] = (byte) (format == 1 ? 1 : n);
        for (int i = 0; i < entries.size(); i++) {
            int[] e = entries.get(i);
            r[5 + 8 * i] = (byte) (0x10 | e[1]);
            r[6 + 8 * i] = (byte) e[0];
            int lba = e[2];
            if (msf) lba = ((lba + PREGAP) / 4500 << 16) | ((lba + PREGAP) / 75 % 60 << 8) | (lba + PREGAP) % 75;
            put(r, 8 + 8 * i, lba);
        }
        return r;
    }

    private byte[] discInformation(Disc d) {
        byte[] r = new byte[32];
        boolean open = d.capacity > 0 && d.status != 2;
        r[1] = 30;
        r[2] = (byte) ((d.status == 0 ? 0 : d.status == 1 ? 0x05 : 0x0E) | (d.profile == 0x0A || d.profile == 0x1A ? 0x10 : 0));
        r[3] = 1;
        r[4] = 1;
        r[5] = 1;
        r[6] = (byte) Math.max(1, d.tracks.size() + (open ? 1 : 0));
        r[7] = 0x20;
        Arrays.fill(r, 16, 24, (byte) 0xFF);
        if (open) {
            put(r, 16, d.leadOut);
            put(r, 20, d.capacity);
        }
        return r;
    }

    /** Address type 1: track number (0xFF the invisible track); 0: LBA. An open writable disc ends in an invisible track. */
    private byte[] trackInformation(Disc d, byte[] c) {
        int n = d.tracks.size(), value = be(c, 2, 4), t = value;
        boolean open = d.capacity > 0 && d.status != 2;
        if ((c[1] & 3) == 0) for (t = 1; t < n && d.tracks.get(t)[0] <= value; t++) ;
        if ((c[1] & 3) == 0 && (n == 0 || value >= d.leadOut)) t = n + 1;
        if (t == 0xFF) t = n + 1;
        if (t < 1 || t > n + (open ? 1 : 0)) return fail(5, 0x24, 0);
        byte[] r = new byte[32];
        r[1] = 30;
        r[2] = (byte) t;
        r[3] = 1;
        if (t <= n) {
            int start = d.tracks.get(t - 1)[0], end = t < n ? d.tracks.get(t)[0] : d.leadOut;
            r[5] = (byte) d.tracks.get(t - 1)[1];
            r[6] = (byte) (d.audio() ? 0x0F : 0x01);
            put(r, 8, start);
            put(r, 24, end - start);
            put(r, 28, end - 1);
        } else {
            r[6] = 0x41;
            r[7] = 1;
            put(r, 8, d.leadOut);
            put(r, 12, d.leadOut);
            put(r, 16, d.capacity - d.leadOut);
            put(r, 24, d.capacity - d.leadOut);
        }
        return r;
    }

    static int be(byte[] b, int offset, int length) {
        int v = 0;
        for (int i = 0; i < length; i++) v = v << 8 | (b[offset + i] & 0xFF);
        return v;
    }

    static void put(byte[] b, int offset, int value) {
        for (int i = 0; i < 4; i++) b[offset + i] = (byte) (value >> (24 - 8 * i));
    }

    private static void text(byte[] b, int offset, String s, int length) {
        byte[] bytes = String.format("%-" + length + "s", s).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, b, offset, length);
    }

    /**
     * A disc: sectors in a file (2048 bytes from LBA 0, or 2352-byte audio sectors from LBA -150),
     * tracks as {start LBA, CONTROL}, status 0 blank / 1 incomplete / 2 complete; capacity > 0 if writable.
     */
    public static final class Disc {
        int profile, status, leadOut, capacity, sectorSize = 2048, cueLeadOut = -1;
        final List<int[]> tracks = new ArrayList<>();
        List<int[]> cue;
        private File file;
        private RandomAccessFile store;
        private boolean readOnly;

        private Disc(int profile) {
            this.profile = profile;
        }

        /** A data disc from an ISO 9660/UDF image: CD-ROM if it fits a CD, else DVD-ROM. */
        public static Disc image(File image) throws IOException {
            Disc d = new Disc(image.length() <= CD_CAPACITY * 2048L ? 0x08 : 0x10);
            d.file = image;
            d.store = new RandomAccessFile(image, "r");
            d.readOnly = true;
            d.status = 2;
            d.leadOut = (int) ((image.length() + 2047) / 2048);
            d.tracks.add(new int[] {0, 4});
            return d;
        }

        /** An audio CD from the folder's .wav files (44.1 kHz 16-bit stereo), one track each in name order. */
        public static Disc audio(File folder) throws IOException {
            Disc d = new Disc(0x08);
            d.sectorSize = 2352;
            d.status = 2;
            File[] wavs = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".wav"));
            Arrays.sort(wavs);
            for (File wav : wavs) {
                byte[] pcm = pcm(wav);
                d.tracks.add(new int[] {d.leadOut, 0});
                d.writeAt(d.leadOut, pcm);
                d.leadOut += (pcm.length + 2351) / 2352;
            }
            return d;
        }

        /** An empty writable disc: 0x09 CD-R, 0x0A CD-RW, 0x1B DVD+R, 0x1A DVD+RW. */
        public static Disc blank(int profile) {
            return new Disc(profile).on(profile);
        }

        /** image path | WAV folder | blank-cdr | blank-dvdr | rw (DVD+RW) | rw-cd (CD-RW) | none */
        public static Disc parse(String spec) {
            try {
                switch (spec) {
                    case "none": case "": return null;
                    case "blank-cdr": return blank(0x09);
                    case "blank-dvdr": return blank(0x1B);
                    case "rw": return blank(0x1A);
                    case "rw-cd": return blank(0x0A);
                    default: return new File(spec).isDirectory() ? audio(new File(spec)) : image(new File(spec));
                }
            } catch (IOException e) {
                throw new IllegalArgumentException(spec, e);
            }
        }

        /** The same content on other media, e.g. on(0x1A) a DVD+RW holding the image, on(0x10) a DVD-ROM. */
        public Disc on(int profile) {
            this.profile = profile;
            capacity = profile == 0x09 || profile == 0x0A ? CD_CAPACITY : profile == 0x1B || profile == 0x1A ? DVD_CAPACITY : 0;
            return this;
        }

        public int getProfile() {
            return profile;
        }

        public boolean isComplete() {
            return status == 2;
        }

        /** The file holding the sectors (for a written disc: the recording). */
        public File getFile() {
            return file;
        }

        /** Track start LBAs, track 1 first. */
        public int[] getTrackStarts() {
            return tracks.stream().mapToInt(t -> t[0]).toArray();
        }

        public int getLeadOut() {
            return leadOut;
        }

        boolean audio() {
            return sectorSize == 2352;
        }

        private long offset(int lba) {
            return (long) (lba + (audio() ? PREGAP : 0)) * sectorSize;
        }

        byte[] read(int lba, int n) throws IOException {
            byte[] b = new byte[n * sectorSize];
            store.seek(offset(lba));
            for (int pos = 0, got; pos < b.length && (got = store.read(b, pos, b.length - pos)) > 0; pos += got) ;
            return b;
        }

        private void writeAt(int lba, byte[] data) throws IOException {
            if (store == null || readOnly) {
                File recording = File.createTempFile("standin", ".disc");
                recording.deleteOnExit();
                if (store != null) java.nio.file.Files.copy(file.toPath(), recording.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                file = recording;
                store = new RandomAccessFile(recording, "rw");
                readOnly = false;
            }
            store.seek(offset(lba));
            store.write(data);
        }

        void write(int lba, byte[] data, int size) throws IOException {
            if (status == 0) sectorSize = size;
            writeAt(lba, data);
            leadOut = Math.max(leadOut, lba + data.length / size);
            if (status == 2) return;
            status = 1;
            if (tracks.isEmpty()) tracks.add(new int[] {0, audio() ? 0 : 4});
        }

        /** Closes the session: the disc becomes what was written, audio tracks as the cue sheet gave them. */
        void close() {
            status = 2;
            if (cue != null && !cue.isEmpty()) {
                tracks.clear();
                tracks.addAll(cue);
                if (cueLeadOut > 0) leadOut = cueLeadOut;
            }
            cue = null;
            cueLeadOut = -1;
        }

        void erase() throws IOException {
            if (store != null) store.close();
            store = null;
            file = null;
            status = leadOut = 0;
            sectorSize = 2048;
            tracks.clear();
        }

        /** The PCM bytes of a WAV file's data chunk. */
        private static byte[] pcm(File wav) throws IOException {
            byte[] b = java.nio.file.Files.readAllBytes(wav.toPath());
            for (int pos = 12; pos + 8 <= b.length; ) {
                int size = (b[pos + 4] & 0xFF) | (b[pos + 5] & 0xFF) << 8 | (b[pos + 6] & 0xFF) << 16 | (b[pos + 7] & 0xFF) << 24;
                if (new String(b, pos, 4, StandardCharsets.US_ASCII).equals("data")) {
                    return Arrays.copyOfRange(b, pos + 8, Math.min(b.length, pos + 8 + size));
                }
                pos += 8 + size + (size & 1);
            }
            throw new IOException("no data chunk in " + wav);
        }
    }
}
