package usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import kr.co.obbelix.disclink.platinum.HLDS;

/**
 * Looks at the attached USB devices: which one is the optical drive (a mass-storage interface of
 * class 8, subclass 6 (SCSI), protocol 0x50 (bulk-only)), and where a USB storage is mounted.
 */
public class UsbDeviceHelper {
    private static UsbDeviceHelper instance;
    private final Context context;
    private final UsbManager manager;

    private UsbDeviceHelper(Context context) {
        // Keeps the application context, so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
        manager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Rebuilt when the application context differs from the cached one, so the held UsbManager
     * always belongs to the current context.
     */
    public static synchronized UsbDeviceHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new UsbDeviceHelper(context);
        }
        return instance;
    }

    public Collection<UsbDevice> getDevices() {
        // A new list, so callers can change it without touching the manager's map.
        return new ArrayList<>(manager.getDeviceList().values());
    }

    /** The first attached drive, or null. */
    public UsbDevice findDrive() {
        // Returns the first match in the map's iteration order.
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (isDiscDevice(device)) return device;
        }
        return null;
    }

    public static boolean isDiscDevice(UsbDevice device) {
        // Null-safe. A device matches when any one of its interfaces has the drive class, subclass
        // and protocol.
        return device != null && findDriveInterface(device) != null;
    }

    /**
     * The device must be non-null; isDiscDevice checks that before calling.
     */
    public static UsbInterface findDriveInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (intf.getInterfaceClass() == 8 && intf.getInterfaceSubclass() == 6
                    && intf.getInterfaceProtocol() == 0x50) {
                return intf;
            }
        }
        return null;
    }

    /**
     * The root of the mounted removable storage for a mass-storage device, or "" when there is
     * none. Android does not tell which volume belongs to which device, so the first removable
     * volume is taken.
     */
    public static String getMountPath(UsbDevice device) {
        if (!isDiscDevice(device)) return "";
        // Static, so it uses the application context from HLDS rather than an instance's.
        for (File dir : HLDS.getAppContext().getExternalFilesDirs(null)) {
            if (dir == null || !Environment.isExternalStorageRemovable(dir)) continue;
            String path = dir.getPath();
            // Example: "/storage/ABCD-1234/Android/data/app/files" gives "/storage/ABCD-1234".
            int end = path.indexOf("/Android/");
            // Returns at the first removable directory; later volumes are never checked.
            return end < 0 ? path : path.substring(0, end);
        }
        return "";
    }
}
