package usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import i3.UsbSession;

/**
 * The one owner of the attached optical drive: finds it in UsbManager, asks for and reports the
 * USB permission, and holds the session CommandService talks through (i3.UsbSessionProvider
 * hands this object out).
 */
public class UsbPermissionManager {
    /**
     * Scoped with the app package so that only this app's receiver matches the action.
     */
    private static final String ACTION_USB_PERMISSION = "kr.co.obbelix.disclink.platinum.USB_PERMISSION";
    private static UsbPermissionManager instance;
    private final Context context;
    private final UsbManager manager;
    private UsbSession session;
    private UsbDevice device;

    private UsbPermissionManager(Context context) {
        this.context = context.getApplicationContext();
        manager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Rebuilt when the application context changes, dropping the old session and device.
     */
    public static synchronized UsbPermissionManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new UsbPermissionManager(context);
        }
        return instance;
    }

    /** The attached drive, or null; kept until clear(), so that a detach can still be matched to it. */
    public synchronized UsbDevice getDevice() {
        // Looked up once and then cached. A drive attached later is not seen until clear() runs.
        if (device == null) device = UsbDeviceHelper.getInstance(context).findDrive();
        return device;
    }

    public boolean hasPermission() {
        UsbDevice device = getDevice();
        return device != null && manager.hasPermission(device);
    }

    public void requestPermission() {
        UsbDevice device = getDevice();
        if (device == null) return;
        // setPackage makes the broadcast explicit, delivered only to this app.
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
        // From API S on, a PendingIntent must declare its mutability. It is mutable so UsbManager
        // can add its extras to the result.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, flags));
    }

    /** The session of the attached drive; a new one when the drive changed since the last. */
    public synchronized UsbSession session() {
        UsbDevice device = getDevice();
        // Compared by device name rather than by object. With no drive attached, a session with a
        // null device is built on every call.
        if (session == null || device == null || session.getDevice() == null
                || !device.getDeviceName().equals(session.getDevice().getDeviceName())) {
            // The old session is closed first, so only one is ever open.
            if (session != null) session.close();
            session = new UsbSession(manager, device);
        }
        return session;
    }

    /** Closes the drive's session; the next session() opens it again. */
    public synchronized void clear() {
        // device is reset as well, so the next getDevice searches for a drive again.
        if (session != null) session.close();
        session = null;
        device = null;
    }
}
