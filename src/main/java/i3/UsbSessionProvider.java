package i3;

import android.content.Context;

import usb.UsbPermissionManager;

/**
 * CommandService's name for the drive's owner: the UsbPermissionManager, whose session() is the
 * session of the attached drive.
 */
public final class UsbSessionProvider {
    /**
     * Static access only; the class is never instantiated.
     */
    private UsbSessionProvider() {
    }

    public static UsbPermissionManager obtain(Context context) {
        return UsbPermissionManager.getInstance(context);
    }
}
